/*
 * Base for the UI tests. Each test builds a folder tree in a TemporaryFolder, serves it with a
 * StorageServer on the port of server_url, starts main_tablet and drives it by tapping rows.
 * Replies come from OkHttp threads and reach the activity through runOnUiThread, so every step
 * uses waitFor, which idles the main looper until a condition holds. The server is stopped after
 * each test.
 */
package com.veltaro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaro.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StorageServer;

/** Runs main_tablet under Robolectric against the storage stand-in on the settings' port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StorageServer server;

	/** Makes the computer "Home PC" in the test's folder, with a folder Photos and notes.txt. */
	protected File homePc() throws Exception {
		// The server root holds "My Computers", so the root listing shows Home PC.
		File computer = new File(folder.getRoot(), "My Computers/Home PC");
		new File(computer, "Photos").mkdirs();
		// Five bytes, the size the listing test expects to see.
		Files.write(new File(computer, "notes.txt").toPath(), "hello".getBytes());
		return computer;
	}

	protected void startServer(File root, String password) throws Exception {
		// Uses the same port as the app's configured server address, so the app's requests reach
		// this server.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		server = new StorageServer(port, root, "demo", password);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/** Starts main_tablet and waits for its first listing. */
	protected static main_tablet start() {
		final main_tablet activity = Robolectric.setupActivity(main_tablet.class);
		// webDavAdapter is assigned only when a listing parses, so a non-null value means the root
		// listing has arrived.
		waitFor(() -> activity.webDavAdapter != null);
		return activity;
	}

	/** Taps a row of the folder list and waits for the folder it opens. */
	protected static void tap(main_tablet activity, int position) {
		// listFolder makes a new adapter for every successful listing, so a change of identity
		// marks the new folder; a failed listing makes this wait fail.
		final Object before = activity.webDavAdapter;
		activity.folders.performItemClick(null, position, position);
		waitFor(() -> activity.webDavAdapter != before);
	}

	protected static void waitFor(BooleanSupplier done) {
		// Up to 250 rounds of 20 ms, about five seconds; idling the main looper runs the deliver
		// calls that were posted.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so that a timeout fails the test.
		assertTrue(done.getAsBoolean());
	}

	/** What each shown row of a list reads: its visible texts. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Only visible rows count, so the list returned need not line up with adapter
			// positions.
			if (row.getVisibility() == View.VISIBLE)
				rows.add(text(row).trim());
		}
		return rows;
	}

	private static String text(View view) {
		String text = "";
		if (view.getVisibility() != View.VISIBLE)
			return text;
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text += text(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
