/*
 * Generic list adapter that lays out rows as head views, then data items (or one empty-view row
 * when there is no data), then an optional loading-more row, then bottom views. Each position is
 * routed to the matching provider, and subclasses supply only getItemView. receiveList replaces
 * the data and the expected total, which decides whether the loading-more row appears. getView
 * also fires OnLastItemShowListener whenever the last position is bound.
 */
package com.welvirix.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFunctionAdapter<T> extends ChoiceBaseAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = "BaseFunctionAdapter";
	
	/**
	 * Fires each time the last position is bound, whatever kind of row it is, so a caller can
	 * react when the end of the list is drawn.
	 */
	public interface OnLastItemShowListener {
		void onLastItemShow();
	}

	private List<T> mData = new ArrayList<T>();
	private List<OnGetViewListener> mAddHeadViews = new ArrayList<OnGetViewListener>();
	private List<OnGetViewListener> mAddBottomViews = new ArrayList<OnGetViewListener>();
	private OnGetViewListener mGetLoadingMoreView = null;
	private OnGetViewListener mGetEmptyView = null;
	private OnLastItemShowListener mOnLastItemShowListener = null;

	public void setOnLastItemShowListener(OnLastItemShowListener ls) {
		mOnLastItemShowListener = ls;
	}

	private FastScrollSectionIndexer sectionIndexer;
	private int totalNumber = 0;

	/**
	 * TsCount is the total number of items expected; while the list holds fewer, a loading-more
	 * row is counted. The list is kept by reference, not copied.
	 */
	public void receiveList(List<T> list, int TsCount,
			FastScrollSectionIndexer mIndexer) {
		totalNumber = TsCount;
		mData = list;
		sectionIndexer = mIndexer;
		notifyDataSetChanged();
	}

	/**
	 * E.g. one head view, one bottom view and a needed loading row give 3.
	 */
	private int getAllSideViewCount() {
		int cnt = 0;
		if (checkLoadingMoreIsNeeded()) {
			cnt++;
		}
		cnt += mAddHeadViews.size();
		cnt += mAddBottomViews.size();
		return cnt;
	}

	/**
	 * Needs a loading view, non-null data and fewer items than the total, e.g. 3 loaded of 10.
	 */
	private boolean checkLoadingMoreIsNeeded() {
		return mGetLoadingMoreView != null && mData != null && mData.size() < totalNumber;
	}

	private boolean checkEmptyViewIsNeeded() {
		return mGetEmptyView != null
				&& (mData == null || mData.size() == 0);
	}

	public final int getHeadViewCount() {
		return mAddHeadViews.size();
	}
	

	/**
	 * E.g. 1 head, 3 items of 10 with a loading view, and 1 bottom give 3 side rows plus 3 items,
	 * so 6.
	 */
	@Override
	public final int getCount() {
		int cnt = 0;
		cnt += getAllSideViewCount();
		if (checkEmptyViewIsNeeded()) {
			cnt++;
		} else if (mData != null) {
			cnt += mData.size();
		}
		return cnt;
	}

	private static final int VIEWTYPE_HEADER = 0;
	private static final int VIEWTYPE_ITEM = 1;
	private static final int VIEWTYPE_EMPTYVIEW = 2;
	private static final int VIEWTYPE_LOADINGMORE = 3;
	private static final int VIEWTYPE_BOTTOM = 4;
	private static final int VIEWTYPE_COUNT = 5;

	/**
	 * The checks run in this order, loading before bottom and empty before header. With the 6-row
	 * example, 0 is the header, 1 to 3 are items, 4 is loading-more and 5 is the bottom view.
	 */
	@Override
	public final int getItemViewType(int pos) {
		if (pos == getCount() - 1 - mAddBottomViews.size()
				&& checkLoadingMoreIsNeeded()) {
			return VIEWTYPE_LOADINGMORE;
		}
		if(pos > (getCount() - 1 - mAddBottomViews.size())){
			return VIEWTYPE_BOTTOM;
		}
		if (pos == mAddHeadViews.size() && checkEmptyViewIsNeeded()) {
			return VIEWTYPE_EMPTYVIEW;
		}
		if (pos < mAddHeadViews.size()) {
			return VIEWTYPE_HEADER;
		}
		return VIEWTYPE_ITEM;
	}

	@Override
	public final int getViewTypeCount() {
		return VIEWTYPE_COUNT;
	}

	/**
	 * Shifts past the head views; returns null for header, empty, loading and bottom positions.
	 */
	@Override
	public final T getItem(int position) {
		int i = position - mAddHeadViews.size();
		if (i >= 0 && mData != null && i < mData.size()) {
			return mData.get(i);
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case VIEWTYPE_HEADER:
			// Headers take the first positions, so the position is used directly as the header
			// index.
			convertView = mAddHeadViews.get(position).onGetView(position,
					convertView, parent);
			break;
		case VIEWTYPE_ITEM:
			convertView = getItemView(convertView, parent, getItem(position),
					sectionIndexer, position);
			break;
		case VIEWTYPE_EMPTYVIEW:
			convertView = mGetEmptyView.onGetView(position, convertView, parent);
			break;
		case VIEWTYPE_LOADINGMORE:
			convertView = mGetLoadingMoreView.onGetView(position, convertView,
					parent);
			break;
		case VIEWTYPE_BOTTOM:{
			// Converts the position to a bottom-view index, e.g. a count of 6 with 1 bottom view
			// gives offset 5, so position 5 maps to index 0.
			int offset = getCount() - mAddBottomViews.size();
			final int bottomViewPos = position - offset;
			convertView = mAddBottomViews.get(bottomViewPos).onGetView(bottomViewPos, convertView, parent);
		}
			break;
		}

		if (position == getCount() - 1) {
			if (mOnLastItemShowListener != null) {
				mOnLastItemShowListener.onLastItemShow();
			}
		}
		return convertView;
	}

	public void setLoadingMoreView(OnGetViewListener ls) {
		mGetLoadingMoreView = ls;
	}

	/**
	 * Inserting at index 0 puts the most recently added header at the top.
	 */
	public void addHeaderView(OnGetViewListener ls) {
		mAddHeadViews.add(0, ls);
	}

	public void addBottomView(OnGetViewListener ls) {
		mAddBottomViews.add(ls);
	}
	
	public void setEmptyView(OnGetViewListener ls) {
		mGetEmptyView = ls;
	}

	abstract public View getItemView(View v, ViewGroup parent, T data,
			FastScrollSectionIndexer mIndexer, int position);

	public interface OnGetViewListener {
		View onGetView(int position, View convertView, ViewGroup parent);
	}
}
