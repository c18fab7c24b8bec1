/*
 * One blurred ImageView at a time is held in mBlurredView. onResume builds it and adds it to the
 * decor view, onDismiss detaches it from the field and fades it out, and removeBlurredView takes
 * it away at once. FastBlurHelper blurs a bitmap drawn at a quarter of the window size, and FIT_XY
 * stretches the result back over the window.
 */
package com.welvirix.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Blurs the activity behind a translucent dialog: onResume draws the activity's window, blurs it
 * and lays the result over the window (fading in); onDismiss fades it out and removes it, onDestroy
 * removes it at once.
 */
public class BlurDialogEngine {

	private static final float DOWN_SCALE_FACTOR = 4.0f;
	private static final int FADE_DURATION = 300;
	private Activity mActivity;
	private int mBlurRadius = 8;
	private ImageView mBlurredView;

	public BlurDialogEngine(Activity activity) {
		mActivity = activity;
	}

	/** In pixels of the downscaled picture (a quarter of the screen each way). */
	public void setBlurRadius(int radius) {
		mBlurRadius = radius;
	}

	/** retainedInstance keeps a blur made earlier instead of blurring the screen again. */
	public void onResume(boolean retainedInstance) {
		// A retained instance with a blur still in place keeps it. Otherwise any old blur is
		// removed first, so at most one overlay is held.
		if (mBlurredView != null && retainedInstance) {
			return;
		}
		removeBlurredView();
		View decor = mActivity.getWindow().getDecorView();
		// Example: a 1080 x 1920 window gives a 270 x 480 bitmap.
		int w = (int) (decor.getWidth() / DOWN_SCALE_FACTOR);
		int h = (int) (decor.getHeight() / DOWN_SCALE_FACTOR);
		// Before the window is laid out its size is 0, and no blur is made.
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.scale(1 / DOWN_SCALE_FACTOR, 1 / DOWN_SCALE_FACTOR);
		decor.draw(canvas);
		mBlurredView = new ImageView(mActivity);
		mBlurredView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The bitmap created above is mutable, so the blur runs in place on it.
		mBlurredView.setImageBitmap(FastBlurHelper.doBlur(shot, mBlurRadius, true, false, mActivity));
		((ViewGroup) decor).addView(mBlurredView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(FADE_DURATION);
		mBlurredView.startAnimation(fadeIn);
	}

	public void onDismiss() {
		if (mBlurredView == null) {
			return;
		}
		final ImageView view = mBlurredView;
		// Cleared before the fade, so onResume and onDestroy no longer reach this view and a new
		// blur can be built while it fades.
		mBlurredView = null;
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(FADE_DURATION);
		// Keeps the view transparent from the end of the animation until it is removed.
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removed on the next frame: removing a view inside its own animation callback
				// is not safe.
				view.post(new Runnable() {
					@Override
					public void run() {
						if (view.getParent() != null) {
							((ViewGroup) view.getParent()).removeView(view);
						}
					}
				});
			}
		});
		view.startAnimation(fadeOut);
	}

	public void onDestroy() {
		removeBlurredView();
	}

	private void removeBlurredView() {
		if (mBlurredView != null && mBlurredView.getParent() != null) {
			((ViewGroup) mBlurredView.getParent()).removeView(mBlurredView);
		}
		mBlurredView = null;
	}
}
