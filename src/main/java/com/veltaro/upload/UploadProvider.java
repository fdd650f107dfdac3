/*
 * Backs the uploads list with one SQLite table. requestmanager inserts a row per upload and then
 * updates it through its id uri, and every insert or update notifies CONTENT_URI so cursors from
 * query see the change. query always returns the fixed three-part listing, whatever projection,
 * selection or sort order is asked for.
 */
package com.veltaro.upload;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The uploads. A query gives the running ones, then, when there are finished or failed ones, a
 * header row (uri "") and those; the last column is "1" on the header row only.
 */
public class UploadProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://" + UploadProviderAuthorityInstance.CONTENT_AUTHORITY + "/uploads");
	private static final String COLUMNS = "_id, uri, file_size, status_nr, is_finished, is_fail, upload_date";
	private static final String DONE = "is_finished = 1 OR is_fail = 1";
	/**
	 * The part column orders the union: 0 for running rows, 1 for the header, 2 for finished or
	 * failed rows, then _id within each part. Every arm needs nine columns. Example: row 1
	 * running, row 2 finished and row 3 failed come out as 1, header, 2, 3; with nothing done
	 * there is no header.
	 */
	private static final String QUERY = "SELECT " + COLUMNS + ", 0 AS part, '0' AS header FROM uploads WHERE NOT (" + DONE + ")"
			+ " UNION ALL SELECT 0, '', 0, 0, 0, 0, 0, 1, '1' WHERE EXISTS (SELECT 1 FROM uploads WHERE " + DONE + ")"
			+ " UNION ALL SELECT " + COLUMNS + ", 2, '0' FROM uploads WHERE " + DONE + " ORDER BY part, _id";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "uploads.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE uploads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, file_size INTEGER,"
						+ " status_nr INTEGER DEFAULT 0, is_finished INTEGER DEFAULT 0, is_fail INTEGER DEFAULT 0, upload_date INTEGER)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(QUERY, null);
		// Ties the cursor to CONTENT_URI, the uri that changed() notifies.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLite's rowid becomes the last segment of the returned uri, which update later reads
		// back.
		Uri row = ContentUris.withAppendedId(CONTENT_URI, helper.getWritableDatabase().insert("uploads", null, values));
		changed();
		return row;
	}

	/** Updates the row that uri names. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The id comes from the uri's last segment, as insert returned it; selection and its
		// arguments are not used.
		int count = helper.getWritableDatabase().update("uploads", values, "_id = ?", new String[] { uri.getLastPathSegment() });
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
