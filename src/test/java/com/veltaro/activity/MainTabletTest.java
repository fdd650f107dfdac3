/*
 * End-to-end tests of main_tablet against a served folder tree: going down and back up, grouping
 * images into month albums, the logo and info dialog, and a listing refused because the server's
 * password differs from the account's.
 */
package com.veltaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltaro.R;
import com.veltaro.dati.AlbumNode;
import com.veltaro.server.requestmanager;
import com.veltaro.utility.responseData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainTabletTest extends AppTest {
	@Test
	public void browsesFoldersDownAndUp() throws Exception {
		homePc();
		startServer(folder.getRoot(), "demo-pass");
		main_tablet activity = start();
		assertEquals(Arrays.asList("Home PC"), rows(activity.folders));
		// Home PC is the only visible row yet sits at adapter position 1, so position 0 is a row
		// that rows leaves out.
		tap(activity, 1);
		assertEquals("/My%20Computers/Home%20PC/", activity.currentPath);
		assertEquals(Arrays.asList("..", "Photos"), rows(activity.folders).subList(0, 2));
		// notes.txt's row starts with its name and its size of 5 bytes.
		assertTrue(rows(activity.folders).get(2).startsWith("notes.txt 5 "));
		// Row 0 is the parent row; open cuts the last segment and lists the root again.
		tap(activity, 0);
		assertEquals(Arrays.asList("Home PC"), rows(activity.folders));
	}

	@Test
	public void albumsGroupTheImagesByMonth() throws Exception {
		File photos = new File(homePc(), "Photos");
		// Three images in two months, plus d.txt, which getIconResource does not count as an
		// image, so it makes no album.
		String[][] images = { { "b.png", "2024-07-20" }, { "a.jpg", "2024-07-14" }, { "c.gif", "2024-12-24" }, { "d.txt", "2024-01-01" } };
		for (String[] image : images) {
			File file = new File(photos, image[0]);
			Files.write(file.toPath(), new byte[] { 1 });
			// Noon keeps each date in its month whichever time zone converts it.
			file.setLastModified(java.sql.Timestamp.valueOf(image[1] + " 12:00:00").getTime());
		}
		startServer(folder.getRoot(), "demo-pass");
		main_tablet activity = start();
		// Opens Home PC, then Photos, which sits at position 1 after the parent row.
		tap(activity, 1);
		tap(activity, 1);
		// The TreeMap gives the titles oldest first; the adapter shows them as month names.
		assertEquals(Arrays.asList("July 2024", "December 2024"), rows(activity.albums));
		// July's thumbnail is a.jpg's, the first July image in the listing, even though b.png was
		// written first.
		assertTrue(((AlbumNode) activity.albums.getAdapter().getItem(0)).getThumb().contains("/Photos/a.jpg?thumb=96&"));
	}

	@Test
	public void logoAndInfoOpenTheInfoDialog() {
		main_tablet activity = Robolectric.setupActivity(main_tablet.class);
		for (int id : new int[] { R.id.logo, R.id.info }) {
			((ViewGroup) activity.findViewById(id)).getChildAt(0).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Veltaro", org.robolectric.Shadows.shadowOf(dialog).getTitle());
			assertEquals("1.0", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void aWrongAccountGetsNoListing() throws Exception {
		homePc();
		// The server expects a password other than the account's, so every request fails, the
		// activity's own first listing included.
		startServer(folder.getRoot(), "another-pass");
		main_tablet activity = Robolectric.setupActivity(main_tablet.class);
		AtomicReference<responseData> reply = new AtomicReference<>();
		requestmanager request = new requestmanager(activity, activity.app);
		request.setonEndReading(reply::set);
		request.readFolder(main_tablet.ROOT);
		waitFor(() -> reply.get() != null);
		assertNull(reply.get().RequestData());
		// The failed first listing never set the adapter.
		assertNull(activity.webDavAdapter);
	}
}
