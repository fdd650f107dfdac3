/*
 * Application object, created before any activity. It publishes itself to commonFunction, reads
 * the account from string resources into one UserServer, and sets up the global ImageLoader.
 * Activities and requestmanager read the account back through getUserServer.
 */
package com.veltaro.app;

import android.app.Application;
import android.util.Base64;

import com.veltaro.R;
import com.veltaro.utility.commonFunction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the account from the settings and initialises ImageLoader, which every
 * adapter uses.
 */
public class veltaroApp extends Application {
	private UserServer userServer;

	/** The account on the storage server: login is {user, password}. */
	public static class UserServer {
		private final String[] login;

		UserServer(String user, String password) {
			login = new String[] { user, password };
		}

		public String[] getLogin() {
			return login;
		}

		/** The HTTP Basic value of the account. */
		public String getAuthorization() {
			// NO_WRAP keeps the Base64 text on one line, as an HTTP header value needs.
			return "Basic " + Base64.encodeToString((login[0] + ":" + login[1]).getBytes(), Base64.NO_WRAP);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because getServerUrl and the other commonFunction helpers read their
		// resources through this context.
		commonFunction.appContext = this;
		userServer = new UserServer(getString(R.string.server_user), getString(R.string.server_password));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isDebug() {
		return commonFunction.isDEBUG;
	}

	public UserServer getUserServer() {
		return userServer;
	}

	/** The token that share requests send: the account's authorization. */
	public String getUserToken() {
		return userServer.getAuthorization();
	}
}
