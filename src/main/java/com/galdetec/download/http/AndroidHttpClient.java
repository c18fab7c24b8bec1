/*
 * Creates preconfigured GET connections and records each one, so that a single close() disconnects
 * them all. After close(), no further connection is opened.
 */
package com.galdetec.download.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens HTTP connections with a fixed user agent and keeps them, so close() can end every
 * transfer it started, also from another thread (a blocked read then fails at once).
 */
public final class AndroidHttpClient {
	/**
	 * Timeouts in milliseconds: 30 seconds to connect and 50 seconds between reads.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 50000;

	private final String mUserAgent;
	private final List<HttpURLConnection> mConnections = new ArrayList<HttpURLConnection>();
	private boolean mClosed = false;

	private AndroidHttpClient(String userAgent) {
		mUserAgent = userAgent;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * Opens a GET connection to url with the given extra headers (may be null). The request is
	 * sent when the caller first asks for the response.
	 */
	public synchronized HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		// Once closed, open refuses, so a task cancelled before its request starts gets an
		// IOException instead of a fresh connection.
		if (mClosed)
			throw new IOException("client closed");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		if (mUserAgent != null)
			conn.setRequestProperty("User-Agent", mUserAgent);
		if (headers != null) {
			// These are applied after the user agent, so a User-Agent entry in headers replaces
			// the fixed one.
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		// open and close share the lock, so a connection is either listed before close()
		// disconnects it or refused afterwards.
		mConnections.add(conn);
		return conn;
	}

	public synchronized void close() {
		mClosed = true;
		for (HttpURLConnection conn : mConnections) {
			conn.disconnect();
		}
		mConnections.clear();
	}
}
