/*
 * A FrameLayout that first asks an optional PullToFlyListener whether to take a touch from its
 * children. It intercepts when the listener returns true; otherwise, or with no listener set,
 * FrameLayout's default decision applies.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToFlyFrameLayout extends FrameLayout {
	private PullToFlyListener mPullToFlyListener=null;	
	public PullToFlyFrameLayout(Context context) {
		super(context);
	}
	public PullToFlyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setOnPullToFlyListener(PullToFlyListener ls) {
		mPullToFlyListener=ls;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The listener also sees events that it declines, so it can record the down position it
		// needs later.
		return mPullToFlyListener != null && mPullToFlyListener.onInterceptTouchEvent(this, ev) ? true : super.onInterceptTouchEvent(ev);
	}
}
