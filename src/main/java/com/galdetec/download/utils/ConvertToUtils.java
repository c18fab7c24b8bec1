/*
 * Static helpers that turn a dp size into whole pixels and turn text into an int without ever
 * throwing.
 */
package com.galdetec.download.utils;

import android.content.Context;

public class ConvertToUtils {

	/**
	 * Converts dp to pixels for the context's screen density, rounded to the nearest pixel.
	 */
	public static int dipToPX(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative results: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Parses a decimal int; null or text that is not a number gives 0.
	 */
	public static int toInt(String str) {
		if (str == null)
			return 0;
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
