package com.welvirix.view.swipbackhelper;

import android.app.Activity;

import java.util.Stack;

/**
 * Swipe-back for activities: a page is kept for each activity between onCreate and onDestroy, in
 * the order they were created; getCurrentPage gives the activity's page to configure.
 */
public class SwipeBackHelper {
	private static final Stack<SwipeBackPage> mPageStack = new Stack<SwipeBackPage>();

	public static void onCreate(Activity activity) {
		mPageStack.push(new SwipeBackPage(activity));
	}

	/**
	 * Puts the activity's content into the swipe layout; the content must have been set.
	 */
	public static void onPostCreate(Activity activity) {
		getCurrentPage(activity).onPostCreate();
	}

	public static void onDestroy(Activity activity) {
		mPageStack.remove(getCurrentPage(activity));
	}

	public static SwipeBackPage getCurrentPage(Activity activity) {
		for (int i = mPageStack.size() - 1; i >= 0; i--) {
			if (mPageStack.get(i).mActivity == activity) {
				return mPageStack.get(i);
			}
		}
		throw new IllegalStateException("SwipeBackHelper.onCreate(activity) was not called for " + activity);
	}

	/**
	 * The page created just before this one, or null.
	 */
	static SwipeBackPage getPrePage(SwipeBackPage page) {
		int index = mPageStack.indexOf(page);
		return index > 0 ? mPageStack.get(index - 1) : null;
	}
}
