/*
 * Drains an input stream into one byte array, 8 KB per read, and closes the stream even when a
 * read throws.
 */
package com.welvirix.gifutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads GIF data for GifImageView.setBytes.
 */
public class GifDataDownloader {

	/**
	 * All bytes of the stream (e.g. a raw GIF resource); the stream is closed.
	 */
	public static byte[] ISToByte(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// An empty stream yields a zero-length array.
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
