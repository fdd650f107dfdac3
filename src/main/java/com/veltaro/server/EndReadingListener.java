/*
 * Callback that requestmanager runs on the main thread with each reply, whose body is null on
 * failure.
 */
package com.veltaro.server;

import com.veltaro.utility.responseData;

public interface EndReadingListener {
	void onEndReading(responseData result);
}
