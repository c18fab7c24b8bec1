/*
 * Small text helpers: a blank check, compact size labels and play-time labels. All formatting uses
 * Locale.US, so digits and the decimal point do not change with the device language.
 */
package com.midenor.util;

import java.util.Locale;

public class StringUtil {

	/**
	 * True for null and for text that is empty once trimmed (blank input counts as none).
	 */
	public static boolean isNon(String str) {
		// trim removes only characters up to U+0020, so a string of non-breaking spaces does not
		// count as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A compact size for small labels, one decimal below 10 of a unit: 512 gives "512B", 1536
	 * gives "1.5K", 350000000 gives "334M".
	 */
	public static String getShortSizeString(long size) {
		String[] units = { "B", "K", "M", "G", "T" };
		double value = size;
		int unit = 0;
		// Dividing stops at T, so larger sizes stay in terabytes. 350000000 gives 341796.9 K, then
		// 333.8 M, shown as "334M".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Rounding can show the limit itself: 10239 bytes is 9.999 K, which stays below 10 and
		// prints as "10.0K".
		if (unit == 0 || value >= 10)
			return String.format(Locale.US, "%d%s", Math.round(value), units[unit]);
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	/**
	 * A play time in ms as "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05", 3725000
	 * gives "1:02:05". Negative times count as 0.
	 */
	public static String getDuration(long ms) {
		// Milliseconds below a whole second are dropped, so 65999 also gives "01:05".
		long total = Math.max(ms, 0) / 1000;
		long h = total / 3600;
		long m = (total % 3600) / 60;
		long s = total % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
}
