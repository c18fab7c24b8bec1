package com.welvirix.view.swipbackhelper;

import android.app.Activity;

/**
 * The swipe-back settings of one activity; each setter returns the page so calls can be chained.
 * With relate on, the page below moves along with the swipe.
 */
public class SwipeBackPage implements SwipeListener {
	// How far the page below starts to the left, as a share of the width, when relate is on.
	private static final float RELATE_OFFSET = 0.5f;
	final Activity mActivity;
	final SwipeBackLayout mLayout;
	private boolean mRelateEnable;

	SwipeBackPage(Activity activity) {
		mActivity = activity;
		mLayout = new SwipeBackLayout(activity);
		mLayout.addSwipeListener(this);
	}

	void onPostCreate() {
		mLayout.attachToActivity(mActivity);
	}

	public SwipeBackPage setSwipeBackEnable(boolean enable) {
		mLayout.setEnableGesture(enable);
		return this;
	}

	/**
	 * Share of the width, from the left edge, where a swipe may start.
	 */
	public SwipeBackPage setSwipeEdgePercent(float percent) {
		mLayout.setEdgePercent(percent);
		return this;
	}

	/**
	 * Higher values start the swipe and accept a fling sooner.
	 */
	public SwipeBackPage setSwipeSensitivity(float sensitivity) {
		mLayout.setSensitivity(sensitivity);
		return this;
	}

	/**
	 * Share of the width the page must be dragged past for a release to close it.
	 */
	public SwipeBackPage setClosePercent(float percent) {
		mLayout.setClosePercent(percent);
		return this;
	}

	public SwipeBackPage setSwipeRelateEnable(boolean enable) {
		mRelateEnable = enable;
		return this;
	}

	@Override
	public void onScroll(float percent, int edgeFlag) {
		SwipeBackPage pre = SwipeBackHelper.getPrePage(this);
		if (mRelateEnable && pre != null) {
			pre.mLayout.setContentOffset(percent == 0 ? 0 : -mLayout.getWidth() * RELATE_OFFSET * (1 - percent));
		}
	}

	@Override
	public void onScrollToClose() {
		SwipeBackPage pre = SwipeBackHelper.getPrePage(this);
		if (mRelateEnable && pre != null) {
			pre.mLayout.setContentOffset(0);
		}
	}

	@Override
	public void onEdgeTouch() {
	}
}
