/*
 * Encodes a string's UTF-8 bytes as standard Base64, with padding and without line breaks; a null
 * text throws NullPointerException.
 */
package com.welsalin.android.common;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a string's UTF-8 bytes.
 */
public class Base64 {

	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
