/*
 * Keeps a Context only to pass it to FastBlurHelper, which does the blurring on each call.
 */
package com.welvirix.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvirix.blur.FastBlurHelper;

/**
 * Gaussian-like blur of a picture, e.g. for blurred backgrounds behind a cover.
 */
public class GBlurPic {

	private Context mContext;

	public GBlurPic(Context context) {
		mContext = context;
	}

	/** Returns a blurred copy; bitmap is left as it is. */
	public Bitmap gBlurBitmap(Bitmap bitmap, int radius) {
		// radius and the two flags are passed to FastBlurHelper unchanged.
		return FastBlurHelper.doBlur(bitmap, radius, false, true, mContext);
	}
}
