/*
 * Wraps android.util.Log so the project logs through one class. pingTestThread writes the request
 * serial and the current thread's name at debug level under the tag "Log".
 */
package com.midenor.log;

/**
 * The project's logger: forwards to android.util.Log.
 */
public class Log {

	/** When set, the image loader runs with one thread so that its log reads in order. */
	public static final boolean DEBUG_IMAGE_LOADING = false;

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/** Logs the thread that serves the request tagged with serial. */
	public static void pingTestThread(long serial) {
		d("Log", serial + "\tThread:" + Thread.currentThread().getName());
	}
}
