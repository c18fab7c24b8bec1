/*
 * Callback through which the native stream source reports a playback status code.
 */
package com.brisavio.streamview;

/**
 * Receives the playback events of the native stream source.
 */
public interface AmbaStreamListener {
	public void onStreamViewEvent(int status);
}
