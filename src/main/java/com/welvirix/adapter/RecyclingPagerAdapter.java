/*
 * instantiateItem and destroyItem share two structures: a scrap stack of removed views and a use
 * count for each shown view. A view that getView returns for several positions at once is removed
 * and scrapped only when its last page goes.
 */
package com.welvirix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PagerAdapter whose pages come from getView, like a list adapter: a page removed from the pager is
 * kept and offered again as convertView. A view that getView returns while it still sits elsewhere
 * is moved to the new page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ArrayList<View> mScrapViews = new ArrayList<View>();
	private final HashMap<View, Integer> mUseCounts = new HashMap<View, Integer>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view scrapped most recently is reused first.
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		Integer count = mUseCounts.get(view);
		mUseCounts.put(view, count == null ? 1 : count + 1);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		Integer count = mUseCounts.get(view);
		// Example: one view returned for positions 2 and 3 has count 2. Destroying 2 leaves it
		// shown with count 1, and destroying 3 removes and scraps it.
		if (count != null && count > 1) {
			mUseCounts.put(view, count - 1);
			return;
		}
		mUseCounts.remove(view);
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
