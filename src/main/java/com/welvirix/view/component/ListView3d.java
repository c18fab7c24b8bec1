/*
 * A ListView that draws each child's cached bitmap through a Camera transform, so rows appear to
 * curve around the list's vertical centre. Rows far from the centre turn more. Each row is also
 * tinted by a lighting filter taken from its turn angle, and both the matrix and the shared paint
 * are set again for every child drawn.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListView3d extends ListView {
	private final Camera mCamera = new Camera();
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static final int MAX_INTENSITY = 0xFF;
	private static final int AMBIENT_LIGHT = 0x37;
	private static final int DIFFUSE_LIGHT = 0xC8;
	private static final float SPECULAR_LIGHT = 70;
	private static final float SHININESS = 200;

	public ListView3d(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The bitmap replaces the child's normal drawing. The drawing cache is built the first
		// time it is needed.
		final Bitmap cache = getChildDrawingCache(child);
		/* 每个Item距离上方的高度 */
		final int top = child.getTop();
		/* 每个Item距离左边的开始位置 */
		final int left = child.getLeft();
		final int h = child.getHeight() / 2;
		final int w = child.getWidth() / 2;
		final int listViewCenter = getHeight() / 2;
		final int childCenter = top + child.getHeight() / 2;
		// This is positive for rows above the list centre and negative for rows below it.
		final int itemCenterDrawingLine = listViewCenter - childCenter;

		final int radius = getHeight() / 2;
		prepareMatrix(mMatrix, itemCenterDrawingLine, radius);
		// The transform first moves the row's centre to the origin, so the rotation pivots about
		// the row's middle, then moves back and shifts to the row's place in the list.
		mMatrix.preTranslate(-w, -h);
		mMatrix.postTranslate(w, h);
		mMatrix.postTranslate(left, top);
		canvas.drawBitmap(cache, mMatrix, mPaint);
		// Returning false tells the caller that no further invalidation is requested from this
		// child.
		return false;
	}

	private void prepareMatrix(Matrix outMatrix, int childCenterY, int radius) {
		// Worked example: with radius 400 and centre offset 240, y is 240 and z is sqrt(160000 −
		// 57600) = 320. The camera moves back 80, acos(0.6) is about 53.13°, so the X rotation is
		// about 36.87°. At the centre, y is 0 and there is no turn. At or beyond the radius, y is
		// clamped and the turn is 90°.
		int y = Math
				.min(radius, Math.abs(childCenterY));

		float sTranslateZ = (float) Math.sqrt(radius * radius
				- (y) * (y));

		double degrees = Math.acos(((float) y) / radius);
		double degreesToRotateY = 90 - 180 / Math.PI * degrees;

		mCamera.save();
		mCamera.translate(0.0f, 0.0f, radius - sTranslateZ);
		mCamera.rotateX((float) degreesToRotateY);
		// Rows below the centre get 360 minus the angle for the Y rotation only, since the X
		// rotation has already been applied. The lighting uses this changed value.
		if (childCenterY < 0) {
			degreesToRotateY = 360 - degreesToRotateY;
		}
		mCamera.rotateY((float) degreesToRotateY);

		mCamera.getMatrix(outMatrix);
		mCamera.restore();
		mPaint.setColorFilter(calculateLight((float) degreesToRotateY));
	}

	private Bitmap getChildDrawingCache(View child) {
		Bitmap cache = child.getDrawingCache();
		if (cache == null) {
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache();
			cache = child.getDrawingCache();
		}
		return cache;
	}

	private LightingColorFilter calculateLight(float angle) {

		// Worked example: at 0°, cos is 1, so the multiply grey is 0x37 + 0xC8 = 255 and the add
		// grey is 70. At about 36.87°, cos is 0.8, so the multiply is 55 + 160 = 215 and 0.8 to
		// the power 200 truncates the add to 0. Rows turned further from the centre are therefore
		// darker.
		double degressArc = Math.PI * angle / 180;
		double cosRadians = Math.cos(degressArc);
		final int ambientLight = AMBIENT_LIGHT;
		final int diffuseLight = (int) (DIFFUSE_LIGHT * cosRadians);
		final int sepcularLight = (int) (SPECULAR_LIGHT * Math.pow(cosRadians,
				SHININESS));

		int multi = ambientLight + diffuseLight;
		int add = sepcularLight;

		if (multi > 255)
			multi = 255;
		if (add > 255)
			add = 255;
		// The multiply colour dims each channel of the bitmap, and the add colour brightens it.
		int mColorMatrix = Color.rgb(multi, multi, multi);
		int mColorMatrixMulti = Color.rgb(add, add, add);

		return new LightingColorFilter(mColorMatrix, mColorMatrixMulti);
	}
}
