/*
 * Converts density-independent sizes into pixels for code that needs pixel values.
 */
package com.welvirix.util;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels for the screen's density, rounded. */
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15 dp at density 1.5
		// gives 22.5 + 0.5 = 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
