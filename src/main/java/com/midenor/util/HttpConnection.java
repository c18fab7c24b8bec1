/*
 * Fetches URLs with blocking GETs and sends the body either into memory, to be decoded as a
 * picture, or into a file. Both public methods go through get. get treats an answer other than
 * 200, an I/O error or a body whose length differs from Content-Length as failure, and it always
 * disconnects. Connecting may take up to 15 s and each read may wait up to 30 s.
 */
package com.midenor.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP GETs; call them off the main thread.
 */
public class HttpConnection {
	private static final String TAG = "HttpConnection";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Downloads the picture at url and decodes it halved as long as both sides stay at least
	 * width x height. Null on any HTTP error or when the body is no picture.
	 */
	public static Bitmap disposeImage(String url, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole body is held in memory before decoding; sampling reduces only the decoded
		// bitmap.
		if (!get(url, out))
			return null;
		// A width and height of 0 or less leave that side free; with both at 0 or less the picture
		// is decoded at full size.
		return BitmapUtil.decodeBytes(out.toByteArray(), width, height);
	}

	/**
	 * Writes the body of url into file. True only for a 200 answer received completely; on
	 * failure the file may hold part of the body.
	 */
	public static boolean downloadFile(String url, File file) {
		OutputStream out = null;
		try {
			// Opening the stream creates or empties the file before the request is sent, so an
			// existing file is emptied even when the server answers with an error.
			out = new FileOutputStream(file);
			return get(url, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close " + file, e);
				}
			}
		}
	}

	private static boolean get(String url, OutputStream out) {
		if (url == null)
			return false;
		HttpURLConnection conn = null;
		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it is
			// logged and gives false like a network error.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// getResponseCode sends the request and waits for the status line, following redirects
			// within the same protocol by default.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "GET " + url + ": " + code);
				return false;
			}
			// This is -1 when the server sends no Content-Length, for example with chunked
			// transfer; any body length then counts as complete.
			long length = conn.getContentLengthLong();
			long done = 0;
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
				}
			} finally {
				in.close();
			}
			// With Content-Length 50000 and a stream that ends after 32768 bytes, the result is
			// false; with no length given, the same stream would count as complete.
			return length < 0 || done == length;
		} catch (IOException e) {
			Log.w(TAG, "GET " + url + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early return for a status other
				// than 200.
				conn.disconnect();
			}
		}
	}
}
