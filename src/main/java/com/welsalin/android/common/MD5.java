/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents and returns the
 * 16-hex-digit middle part. Both methods get a fresh MessageDigest from newDigest and format the
 * result through toHex16. A null text or an unreadable file throws.
 */
package com.welsalin.android.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex. The "16" forms give the 16-digit MD5: the middle 16 of the 32
 * hex digits (digits 8 to 23).
 */
public class MD5 {

	public static String Encode16(String text) {
		MessageDigest md = newDigest();
		return toHex16(md.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String EncodeFile16(File file) throws IOException {
		MessageDigest md = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// FileInputStream.read with a non-empty buffer returns -1 at the end and otherwise at
			// least one byte, so the loop ends only at the end of the file.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex16(md.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is one of the algorithms every Java platform must provide; the checked exception
			// is rethrown unchecked so callers need no catch.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex16(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The & 0xff turns negative bytes into 0 to 255, so each byte prints as exactly two
			// digits, for example 0xAB as "ab".
			sb.append(String.format("%02x", b & 0xff));
		}
		// 16 bytes give 32 digits; keeping index 8 up to but not including 24 keeps bytes 4 to 11
		// of the digest.
		return sb.substring(8, 24);
	}
}
