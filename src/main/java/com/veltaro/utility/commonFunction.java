/*
 * Static helpers that read settings through appContext, so none of them may run before
 * veltaroApp.onCreate assigns it. The server URL helpers build the addresses for listings,
 * thumbnails and share links.
 */
package com.veltaro.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;

import com.veltaro.R;

/**
 * App-wide values. appContext is set by the application when it starts.
 */
public class commonFunction {
	public static boolean isDEBUG = false;
	/**
	 * Thumbnail edge in pixels, sent as the thumb query value: 96 gives "?thumb=96".
	 */
	public static int ThumbSize = 96;
	public static Context appContext;

	/** The storage server's address from the settings, with no trailing slash. */
	public static String getServerUrl() {
		return appContext.getString(R.string.server_url);
	}

	public static String getAppName() {
		return appContext.getString(R.string.app_name);
	}

	/** The manifest's versionName. */
	public static String getCurrentVersion() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" when the package can't be found.
			return "";
		}
	}

	public static int getMainLogo() {
		return R.drawable.icon;
	}

	/** Large and extra-large screens are tablets. */
	public static boolean isTablet() {
		// The mask keeps only the size bits; both LARGE and XLARGE compare as at least LARGE.
		return (appContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The server's thumbnail of the file at link (an encoded href), at most size pixels wide and high. */
	public static String getWebDavThumb(String user, String password, String token, String link, String size) {
		// link is appended as it is, since it is already encoded; user, password and token are
		// encoded here. Example: link "/My%20Computers/Home%20PC/Photos/a.jpg" with size "96"
		// gives the server address, then that link, then "?thumb=96&user=...".
		return getServerUrl() + link + "?thumb=" + size + "&user=" + Uri.encode(user) + "&pass="
				+ Uri.encode(password) + "&token=" + Uri.encode(token);
	}

	/** A share link is this prefix followed by the share code. */
	public static String getSharePrefixUrl() {
		return getServerUrl() + "/s/";
	}
}
