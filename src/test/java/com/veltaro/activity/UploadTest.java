/*
 * Drives uploads end to end through the activity and a local server serving the temporary folder,
 * and checks how UploadProvider orders its rows. upload() is the shared path: it answers the
 * picker that the upload button opens, then polls the uploads list. The tests then read its rows,
 * the file the server wrote and the provider's cursor.
 */
package com.veltaro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.veltaro.R;
import com.veltaro.upload.UploadProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UploadTest extends AppTest {
	/** Picks file with the upload button and waits for its row to end in the state given. */
	private List<String> upload(File file, String state) throws Exception {
		homePc();
		startServer(folder.getRoot(), "demo-pass");
		main_tablet activity = start();
		activity.findViewById(R.id.upload).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the picked file back as a file URI with RESULT_OK, as the picker would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ListView uploads = (ListView) activity.findViewById(R.id.uploads);
		// Two rows means the header plus this upload, which sits below the header once it has
		// ended, so index 1 is checked for the final state.
		waitFor(() -> rows(uploads).size() == 2 && rows(uploads).get(1).startsWith(file.getName() + " " + state));
		return rows(uploads);
	}

	@Test
	public void aPickedFileReachesTheServer() throws Exception {
		File file = folder.newFile("photo.txt");
		Files.write(file.toPath(), "some bytes".getBytes());
		assertEquals("Recent uploads", upload(file, "Uploaded @").get(0));
		// The app's PUT lands under My Computers in the served folder.
		assertEquals("some bytes", new String(Files.readAllBytes(new File(folder.getRoot(), "My Computers/photo.txt").toPath())));
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(UploadProvider.CONTENT_URI, null, null, null, null)) {
			cursor.moveToLast();
			// The last row is this upload, and 10 is the length of "some bytes"; status_nr is
			// expected to reach that same 10.
			assertEquals(10, cursor.getInt(cursor.getColumnIndex("file_size")));
			assertEquals(10, cursor.getInt(cursor.getColumnIndex("status_nr")));
		}
	}

	@Test
	public void aFileThatCannotBeReadFails() throws Exception {
		assertEquals("missing.txt Upload failed", upload(new File(folder.getRoot(), "missing.txt"), "Upload failed").get(1));
	}

	@Test
	public void runningUploadsComeFirstThenTheHeaderAndTheEndedOnes() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each row sets one column to 1: finished, failed, or status_nr for the one treated as
		// running.
		String[][] rows = { { "done", "is_finished" }, { "failed", "is_fail" }, { "running", "status_nr" } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("uri", row[0]);
			values.put("file_size", 10);
			values.put(row[1], 1);
			resolver.insert(UploadProvider.CONTENT_URI, values);
		}
		List<String> order = new ArrayList<>();
		try (Cursor cursor = resolver.query(UploadProvider.CONTENT_URI, null, null, null, null)) {
			while (cursor.moveToNext())
				order.add(cursor.getString(1) + cursor.getString(cursor.getColumnCount() - 1));
		}
		// The header row adds only its last column, 1, with an empty column 1, while the other
		// rows have 0 there.
		assertEquals(Arrays.asList("running0", "1", "done0", "failed0"), order);
	}
}
