/*
 * doBlur copies the pixels into an int array and runs three rounds of a horizontal box pass
 * followed by a vertical one. Each round writes from pix into tmp and back, so every round ends in
 * pix, which is then written into the bitmap.
 */
package com.welvirix.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java: three box-blur passes each way, close to a Gaussian blur. RenderScript
 * is deprecated since Android 12, so the same Java blur serves when useRenderScript is asked for.
 */
public class FastBlurHelper {

	/**
	 * radius is in pixels of sentBitmap. With canReuseInBitmap and a mutable bitmap the result is
	 * written into sentBitmap itself; otherwise a blurred copy is returned.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, boolean useRenderScript,
			Context context) {
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The box half-width is half the radius, at least 1: radius 8 gives r 4 and a 9-pixel
		// window.
		int r = Math.max(1, radius / 2);
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxPass(pix, tmp, w, h, r, true);
			boxPass(tmp, pix, w, h, r, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One sliding-window average along every row (horizontal) or column, edges repeated. */
	private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int start = horizontal ? l * w : l;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// The first window is centred on pixel 0 with the edge pixel repeated: for r 2 it
			// holds p0 three times plus p1 and p2.
			for (int i = -r; i <= r; i++) {
				int p = src[start + Math.min(Math.max(i, 0), len - 1) * step];
				// Each channel has its own sum, and >>> keeps the alpha sum from turning negative.
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// After pixel i is written the window slides: pixel i - r leaves and pixel i + r +
				// 1 enters, both clamped to the line, so each pixel costs a fixed number of steps.
				int out = src[start + Math.max(i - r, 0) * step];
				int in = src[start + Math.min(i + r + 1, len - 1) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
