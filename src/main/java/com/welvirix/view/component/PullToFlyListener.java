/*
 * Detects a pull by comparing the up position with the stored down position. When either axis
 * moves more than 80 px, the larger axis picks the direction and the subclass callback decides
 * whether to intercept.
 */
package com.welvirix.view.component;

import android.view.MotionEvent;
import android.view.View;

public abstract class PullToFlyListener {
	private static final String TAG = "PullToFlyListener";
	public static final int FLY_TO_LEFT = 0;
	public static final int FLY_TO_RIGHT = 1;
	public static final int FLY_TO_BOTTOM = 2;
	public static final int FLY_TO_TOP = 3;
	private static final float EFFECT_DISTANCE = 80;
	private float mLastX = -1;
	private float mLastY = -1;	
	
	public boolean onInterceptTouchEvent(View view, MotionEvent ev) {
		boolean ret = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A value of -1 marks that no down is pending.
			if (mLastX != -1 && mLastY != -1) {
				float distanceX = ev.getX() - mLastX;
				float distanceY = ev.getY() - mLastY;
				if (Math.abs(distanceX) > EFFECT_DISTANCE || Math.abs(distanceY) > EFFECT_DISTANCE) {
					// The stored position is cleared once a pull passes the distance, so one down
					// reports at most once.
					mLastX = mLastY = -1;
					// Worked example: a down at (200,100) and an up at (50,130) give dx −150 and
					// dy 30, so the result is FLY_TO_LEFT. With an up at (130,130), neither axis
					// exceeds 80, so nothing is reported.
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						// a pull to the right is not reported
						if (!(distanceX > 0)) {
							ret = onPullToFlylistener(FLY_TO_LEFT);
						}
					} else {
						if (distanceY > 0) {
							ret = onPullToFlylistener(FLY_TO_BOTTOM);
						} else {
							ret = onPullToFlylistener(FLY_TO_TOP);
						}
					}
				}
			}
			break;
		}
		return ret;
	}
	
	public abstract boolean onPullToFlylistener(final int type);
}
