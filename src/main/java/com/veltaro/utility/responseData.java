/*
 * Immutable holder of one reply body, passed from requestmanager to EndReadingListener on the main
 * thread.
 */
package com.veltaro.utility;

/** The body of a server reply, or null when the request failed. */
public class responseData {
	private final String data;

	public responseData(String data) {
		this.data = data;
	}

	public String RequestData() {
		return data;
	}
}
