/*
 * Unlike the real SDK, no login dialog opens, the listener never hears a refusal, and nothing is
 * posted anywhere.
 */
package standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's login and posting, a sign-in service that is not rebuilt here: its login
 * is granted at once, and each post is kept and logged with the fields it was given.
 */
public class Facebook {
	public interface LoginListener {
		void onLogin(boolean granted);
	}

	public final List<String[]> posts = new ArrayList<String[]>();
	private boolean open;

	public boolean isSessionOpen() {
		return open;
	}

	public void openSession(LoginListener listener) {
		open = true;
		listener.onLogin(true);
	}

	/** Keeps a post of {thumb, link, text, name}. */
	public void post(String thumb, String link, String text, String name) {
		posts.add(new String[] { thumb, link, text, name });
		Log.i("Facebook", "post " + name + ": " + link);
	}
}
