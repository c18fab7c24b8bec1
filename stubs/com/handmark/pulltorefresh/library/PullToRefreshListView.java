// Stand-in for the Android-PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshListView
// (the fork the app uses, which adds setOnIndexerListener and setIndexerSection for the app's
// fast-scroll bar): a real ListView, returned by getRefreshableView, whose first header view and
// last footer view are the loading layouts, as in the library (so list positions start at 1 for
// the adapter's first row).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/** Told of every scroll of the list, with the list's own positions. */
	public interface OnIndexerListener {
		void onIndexer(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private OnIndexerListener mOnIndexerListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.addHeaderView(mHeaderLayout, null, false);
		listView.addFooterView(mFooterLayout, null, false);
		return listView;
	}

	// The loading layouts are rows of no height while not in use, so the row after the header
	// (or before the footer) may be the first (last) one in view.
	@Override
	protected boolean isReadyForPullStart() {
		View first = mRefreshableView.getChildAt(0);
		return first == null || (mRefreshableView.getFirstVisiblePosition() <= 1 && first.getTop() >= mRefreshableView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return last == null || (mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 2
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom());
	}

	@Override
	protected void showLoadingLayout(Mode mode) {
		mRefreshableView.setSelection(mode == Mode.PULL_FROM_START ? 0 : mRefreshableView.getCount() - 1);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** Called when the list stops scrolling with its last row in view. */
	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnIndexerListener(OnIndexerListener listener) {
		mOnIndexerListener = listener;
	}

	/** Scrolls the list so that adapter position index is at the top. */
	public void setIndexerSection(int index) {
		mRefreshableView.setSelection(index + mRefreshableView.getHeaderViewsCount());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer loading layout is the last row, so the row before it counts as the last.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		if (mOnIndexerListener != null) {
			mOnIndexerListener.onIndexer(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
