/*
 * Tests the share dialog opened from main_tablet on notes.txt. Each entry (0 Facebook, 1 Twitter,
 * 2 email) must end in an intent, post or toast carrying a share code that the StorageServer has
 * recorded for the file. The @Before step opens Home PC, so notes.txt sits at adapter position 2,
 * after the parent row and Photos.
 */
package com.veltaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.veltaro.R;
import com.veltaro.dati.FileNode;
import com.veltaro.utility.commonFunction;
import com.veltaro.widget.simpleShareDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
	private File notes;
	private main_tablet activity;

	@Before
	public void openHomePc() throws Exception {
		notes = new File(homePc(), "notes.txt");
		startServer(folder.getRoot(), "demo-pass");
		activity = start();
		tap(activity, 1);
	}

	/** Taps notes.txt and chooses an entry of the share dialog. */
	private void share(int entry) {
		// Position 2 is notes.txt; open builds the FileNode and stores the dialog in shareDialog.
		activity.folders.performItemClick(null, 2, 2);
		choose(activity.shareDialog, entry);
	}

	private static void choose(simpleShareDialog dialog, int entry) {
		// Idling lets the dialog fragment show, so that its list exists.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView entries = ((AlertDialog) dialog.getDialog()).getListView();
		entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
	}

	/** The link's share code, made by the server for notes.txt. */
	private String code(String text, String before) {
		String link = before + commonFunction.getSharePrefixUrl();
		assertTrue(text, text.startsWith(link));
		// The code is taken as the 8 characters after the prefix and must map, on the server, to
		// the decoded path of notes.txt.
		String code = text.substring(link.length(), link.length() + 8);
		assertEquals("/My Computers/Home PC/notes.txt", server.shares.get(code));
		return code;
	}

	private static Intent started(Activity activity) {
		// The share reply arrives on another thread, so the intent appears only after waiting.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void twitterOpensTheTweetWithTheLink() {
		share(1);
		Intent tweet = started(activity);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		code(tweet.getDataString(), "https://twitter.com/intent/tweet?url=");
	}

	@Test
	public void emailSendsTheLinkAndPassword() {
		share(2);
		Intent email = started(activity);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("notes.txt", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		String code = code(text, "");
		// The text must end with the code, a CRLF, "Password:" and six word characters.
		assertTrue(text, text.matches(".*" + code + "\r\nPassword:\\w{6}"));
	}

	@Test
	public void facebookPostsAtFirstAndLaterUse() {
		// The first share has no open session, so the post waits for the login; the second finds
		// the session open.
		share(0);
		waitFor(() -> activity.facebook.posts.size() == 1);
		share(0);
		waitFor(() -> activity.facebook.posts.size() == 2);
		for (String[] post : activity.facebook.posts) {
			// post[1] must hold a share link and post[3] the file's name.
			code(post[1], "");
			assertEquals("notes.txt", post[3]);
		}
	}

	@Test
	public void facebookFromAnotherActivityOpensTheWebSharer() {
		// A plain Activity rather than main_tablet; there the Facebook entry is expected to open
		// the web sharer instead of posting.
		Activity other = Robolectric.setupActivity(Activity.class);
		simpleShareDialog dialog = simpleShareDialog.getSimpleShareDialog(
				new FileNode("Home%20PC", "notes.txt", true, "notes.txt", ""), activity.app, false);
		dialog.show(other.getFragmentManager(), "share");
		choose(dialog, 0);
		Intent sharer = started(other);
		assertEquals(Intent.ACTION_VIEW, sharer.getAction());
		code(sharer.getDataString(), "https://www.facebook.com/sharer/sharer.php?u=");
	}

	@Test
	public void aLoginEndingAfterTheDialogClosedShowsTheError() {
		share(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the Twitter choice, a late login result sent to this dialog must show share_bad.
		activity.shareDialog.resumeShareFacebook(true);
		assertEquals(activity.getString(R.string.share_bad), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedShareShowsTheError() {
		// Without the file the server refuses the share, and share_error0 is expected as a toast.
		notes.delete();
		share(1);
		String error = activity.getString(R.string.share_error0);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}
}
