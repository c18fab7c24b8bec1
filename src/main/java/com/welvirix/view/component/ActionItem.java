package com.welvirix.view.component;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction or QuickEditDialog menu: the id handed back on a click, a title and an
 * optional icon. A sticky item leaves its menu open after the click.
 */
public class ActionItem {
	private int mActionId;
	private String mTitle;
	private Drawable mIcon;
	private boolean mSticky;

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setSticky(boolean sticky) {
		mSticky = sticky;
	}

	public boolean isSticky() {
		return mSticky;
	}
}
