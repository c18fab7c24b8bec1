/*
 * Draws a whole background bitmap, scaled down to a quarter of the view's height at the view's
 * aspect ratio, into a new RGB_565 bitmap with bitmap filtering. It then returns what
 * FastBlurHelper.doBlur makes of that small copy with radius 14.
 */
package com.welvirix.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CreateBitmapUtil {

	public static Bitmap creatBitmap(Bitmap bkg, View view, boolean mUseRenderScript, Context mContext) {
		float DEFAULT_BLUR_DOWN_SCALE_FACTOR = 4.0f;
		int DEFAULT_BLUR_RADIUS = 14;
		int mBlurRadius = DEFAULT_BLUR_RADIUS;
		float mDownScaleFactor = DEFAULT_BLUR_DOWN_SCALE_FACTOR;
		int topOffset = 0;
		int bottomOffset = 0;
		int rightOffset = 0;
		
		Rect srcRect = new Rect(0, topOffset, bkg.getWidth() - rightOffset, bkg.getHeight()
				- bottomOffset);
		double height = Math.ceil((view.getHeight()-topOffset-bottomOffset) / mDownScaleFactor);
		// Width keeps the view's aspect ratio at the reduced height; a 1080x1920 view gives height
		// 1920/4 = 480 and width 1080*480/1920 = 270.
		double width = Math.ceil((view.getWidth()-rightOffset)*height / (view.getHeight()-topOffset-bottomOffset));
		Bitmap overlay = Bitmap.createBitmap((int) width, (int) height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(overlay);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		RectF destRect = new RectF(0, 0, overlay.getWidth(),overlay.getHeight());
		canvas.drawBitmap(bkg, srcRect, destRect, paint);
		return FastBlurHelper.doBlur(overlay, mBlurRadius, true,mUseRenderScript, mContext);
	}
	
}
