/*
 * Setters change the layout params and request a layout, since a new param value alone does not
 * relayout. Getters return the param value, which may be MATCH_PARENT or WRAP_CONTENT rather than
 * a size in pixels.
 */
package com.welvirix.activity;

import android.view.View;

/**
 * Exposes a view's layout width and height as properties, so ObjectAnimator can animate them
 * ("width", "height").
 */
public class ViewWrapper {

	private View mTarget;

	public ViewWrapper(View target) {
		mTarget = target;
	}

	public int getWidth() {
		return mTarget.getLayoutParams().width;
	}

	public void setWidth(int width) {
		mTarget.getLayoutParams().width = width;
		mTarget.requestLayout();
	}

	public int getHeight() {
		return mTarget.getLayoutParams().height;
	}

	public void setHeight(int height) {
		mTarget.getLayoutParams().height = height;
		mTarget.requestLayout();
	}
}
