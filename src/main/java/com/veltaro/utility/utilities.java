/*
 * Stateless string and Uri helpers: name filtering and type icons for listings, a display name for
 * uploads, and shortening of text.
 */
package com.veltaro.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.veltaro.R;

public class utilities {
	/** Names the listing leaves out: hidden files and the system's own files. */
	private static final String[] HIDDEN_EXT = { ".tmp", ".db", ".ini" };

	/** False for a hidden name (starting with ".") or a system file; the empty name passes. */
	public static boolean ValidExt(String name) {
		// Lower-cased once so extensions match in any case. "Thumbs.DB" is rejected, and so is
		// ".profile"; "" passes because it neither ends in an extension nor starts with ".".
		String lower = name.toLowerCase();
		for (String ext : HIDDEN_EXT) {
			if (lower.endsWith(ext))
				return false;
		}
		return !lower.startsWith(".");
	}

	/** The display name of a content: Uri, else the Uri's last path segment. */
	public static String getUploadFileName(Uri uri, Context context) {
		// Only content: Uris have a display name to ask for. Other schemes, a null cursor or an
		// empty cursor fall back to the last path segment.
		if ("content".equals(uri.getScheme())) {
			Cursor c = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst())
						return c.getString(0);
				} finally {
					c.close();
				}
			}
		}
		return uri.getLastPathSegment();
	}

	/** Cuts text longer than length to length characters, the last three being "...". */
	public static String trimStringToLength(String text, int length) {
		// Example: "abcdefghij" with length 8 becomes "abcde...", eight characters.
		return text.length() <= length ? text : text.substring(0, length - 3) + "...";
	}

	/** The type icon for a file name: folders ("file.folder"), images, and any other file. */
	public static int getIconResource(String name) {
		String lower = name.toLowerCase();
		// ".folder" is tested first, and matching ignores case, so "A.JPG" gets the image icon.
		if (lower.endsWith(".folder"))
			return R.drawable.ic_folder;
		if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".gif"))
			return R.drawable.ic_image;
		return R.drawable.ic_file;
	}
}
