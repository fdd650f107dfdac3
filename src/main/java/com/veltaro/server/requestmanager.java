/*
 * Wraps one shared OkHttpClient. readFolder and shareFileNew build a request and pass it to send,
 * which enqueues it and, on a background thread, turns the reply into a body string or null;
 * deliver then posts that to the UI thread for the listener. uploadFile works apart from this: it
 * records progress in UploadProvider rows from OkHttp's threads and never calls the listener. The
 * listener must be set before a reply arrives, since deliver reads it only when it runs.
 */
package com.veltaro.server;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.veltaro.app.veltaroApp;
import com.veltaro.upload.UploadProvider;
import com.veltaro.utility.commonFunction;
import com.veltaro.utility.responseData;
import com.veltaro.utility.utilities;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Runs each request off the main thread and hands the reply body to the EndReadingListener on the
 * main thread; a failed request hands on null.
 */
public class requestmanager {
	/**
	 * Static, so every instance shares one connection pool and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	private final Activity activity;
	private final veltaroApp app;
	private EndReadingListener listener;

	public requestmanager(Activity activity, veltaroApp app) {
		this.activity = activity;
		this.app = app;
	}

	public void setonEndReading(EndReadingListener listener) {
		this.listener = listener;
	}

	/** Lists the folder at path (an encoded href ending in "/") with PROPFIND, Depth 1. */
	public void readFolder(String path) {
		// Depth 1 asks for the folder itself and its direct children only.
		send(account(commonFunction.getServerUrl() + path).header("Depth", "1").method("PROPFIND", null));
	}

	/** Asks for a share code of path ("/My Computers/<computer>/<path>"); the reply is JSON. */
	public void shareFileNew(String token, String path, boolean mandatory) {
		// addQueryParameter percent-encodes each value, so path may hold spaces; this request
		// carries no Authorization header, only the token.
		HttpUrl url = HttpUrl.parse(commonFunction.getServerUrl() + "/share").newBuilder()
				.addQueryParameter("token", token).addQueryParameter("path", path)
				.addQueryParameter("mandatory", String.valueOf(mandatory)).build();
		send(new Request.Builder().url(url));
	}

	/**
	 * Adds a row for file to the uploads and sends it with PUT into folder, updating the row's
	 * status_nr as the bytes go, then is_finished and upload_date, or is_fail.
	 */
	public void uploadFile(final Uri file, String folder) {
		final ContentResolver resolver = activity.getContentResolver();
		ContentValues row = new ContentValues();
		row.put("uri", file.toString());
		// try-with-resources closes the descriptor; an unreadable file records size 0, and an
		// unknown length is -1.
		try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(file, "r")) {
			row.put("file_size", fd.getLength());
		} catch (IOException e) {
			row.put("file_size", 0);
		}
		// The row exists before the PUT starts, so the uploads list shows it at once.
		final Uri rowUri = resolver.insert(UploadProvider.CONTENT_URI, row);
		// With contentType null no Content-Type is sent, and since no length is given OkHttp
		// streams the body chunked.
		RequestBody body = new RequestBody() {
			public MediaType contentType() {
				return null;
			}

			public void writeTo(BufferedSink sink) throws IOException {
				try (InputStream in = resolver.openInputStream(file)) {
					byte[] buffer = new byte[8192];
					long sent = 0;
					// Streams 8 KB at a time and stores the running total after each chunk: a
					// 20000-byte file records 8192, 16384 and then 20000.
					for (int n; (n = in.read(buffer)) > 0;) {
						sink.write(buffer, 0, n);
						sent += n;
						update(resolver, rowUri, "status_nr", sent);
					}
				}
			}
		};
		// Encoded because it is appended to an already encoded folder href: "my photo.jpg" becomes
		// "my%20photo.jpg".
		String name = Uri.encode(utilities.getUploadFileName(file, activity));
		client.newCall(account(commonFunction.getServerUrl() + folder + name).put(body).build()).enqueue(new Callback() {
			public void onFailure(Call call, IOException e) {
				update(resolver, rowUri, "is_fail", 1);
			}

			public void onResponse(Call call, Response response) {
				// Closing first frees the connection; the status code can still be read after the
				// close.
				response.close();
				if (response.isSuccessful()) {
					// Both columns go in one update, so the row moves to the finished part of the
					// provider's query in a single change.
					ContentValues done = new ContentValues();
					done.put("is_finished", 1);
					done.put("upload_date", System.currentTimeMillis());
					resolver.update(rowUri, done, null, null);
				} else {
					update(resolver, rowUri, "is_fail", 1);
				}
			}
		});
	}

	private static void update(ContentResolver resolver, Uri rowUri, String column, long value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		resolver.update(rowUri, values, null, null);
	}

	private Request.Builder account(String url) {
		return new Request.Builder().url(url).header("Authorization", app.getUserServer().getAuthorization());
	}

	private void send(Request.Builder request) {
		client.newCall(request.build()).enqueue(new Callback() {
			public void onFailure(Call call, IOException e) {
				deliver(null);
			}

			// A non-2xx status counts as a failure; the body is read here, off the main thread.
			public void onResponse(Call call, Response response) throws IOException {
				deliver(response.isSuccessful() ? response.body().string() : null);
			}
		});
	}

	/**
	 * A null body still produces a responseData, so the listener hears back exactly once per
	 * request.
	 */
	private void deliver(final String body) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onEndReading(new responseData(body));
			}
		});
	}
}
