/*
 * A RelativeLayout that first asks an optional PullToFlyListener whether to take a touch from its
 * children. It intercepts when the listener returns true; otherwise, or with no listener,
 * RelativeLayout's own decision applies.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PullToFlyRelativeLayout extends RelativeLayout {
	private PullToFlyListener mPullToFlyListener=null;	
	public PullToFlyRelativeLayout(Context context) {
		super(context);
	}
	public PullToFlyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setOnPullToFlyListener(PullToFlyListener ls) {
		mPullToFlyListener=ls;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The listener receives downs too, even though it declines them, because it needs the down
		// position to measure the pull.
		return mPullToFlyListener != null && mPullToFlyListener.onInterceptTouchEvent(this, ev) ? true : super.onInterceptTouchEvent(ev);
		
	}
}
