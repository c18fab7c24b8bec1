/*
 * Keeps the loaded rows of a paged list in dataProvider and drives the ListBaseBar view from them.
 * Loads go through loadData, which updates the status helper and calls the subclass's absLoadData.
 * The subclass answers through onFetchData, which merges the page at its offset, records the
 * total, sets the status and pushes the list to the adapter. requestMoreData compares the loaded
 * count with that total to choose between the end hint and the next page.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.View;

import com.welvirix.adapter.FastScrollSectionIndexer;
import com.welvirix.uihelper.DefaultListAsyncHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 专门用于加载数据的bar
 * 
 */
public abstract class ListBar<T> extends ListBaseBar<T> {

	List<T> dataProvider = null;
	/**
	 * Total reported by the last successful onFetchData; removeData decrements it so it stays in
	 * step with dataProvider.
	 */
	private int mDataCnt = 0;
	private boolean isInitailData = false;
	/**
	 * Set by refreshAllData and consumed by the next successful onFetchData at offset 0, which
	 * clears the old rows before merging.
	 */
	private boolean isRefreshAllData = false;

	public interface OnRefreshAllDataListener {
		public void beforeRefreshAllData();

		public void afterRefreshAllData();
	}

	private OnRefreshAllDataListener mOnRefreshAllDataListener;

	public void setOnRefreshAllDataListener(OnRefreshAllDataListener ls) {
		mOnRefreshAllDataListener = ls;
	}

	FastScrollSectionIndexer mIndexer;

	
	/**
	 * indexOf compares with equals; when oldItem is absent nothing is replaced, but the adapter is
	 * still notified.
	 */
	public void replaceItem(T oldItem,T newItem){
		int pos =dataProvider.indexOf(oldItem);
		if(pos != -1){
			dataProvider.set(pos, newItem);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list holding the same item references, so callers can add or remove entries
	 * without touching dataProvider.
	 */
	public List<T> getAllData() {
		List<T> data = new ArrayList<T>();
		data.addAll(dataProvider);
		return data;
	}

	public ListBar(Context ct) {
		this(ct, STYLE_SHOW_END_HINT | STYLE_PULL_TO_REFRESH);
	}

	@Override
	public View getContentView() {
		View view = super.getContentView();
		return view;
	}

	/**
	 * setAsyncHelper runs after the super constructor has inflated the view, because it adds the
	 * helper's view to the status container found there.
	 */
	public ListBar(Context ct, int stypeFlag) {
		super(ct, stypeFlag);
		dataProvider = new ArrayList<T>();
		setAsyncHelper(new DefaultListAsyncHelper(ct));
	}

	/**
	 * Only the first call loads from offset 0; later calls just redraw the rows already held.
	 */
	public void initData() {
		if (!isInitailData) {
			isInitailData = true;
			loadData(0);
		} else {
			notifyDataSetChanged();
		}
	}

	protected void clearData() {
		mDataCnt = 0;
		dataProvider.clear();
		asyncHelper.setAsyncStatus(4); // 无数据
		receviceList(dataProvider, 0, mIndexer);
	}

	public void removeData(T item) {
		if (dataProvider.remove(item)) {
			mDataCnt--;
			if (dataProvider.size() == 0) {
				asyncHelper.setAsyncStatus(4); // 无数据
			}
			receviceList(dataProvider, 0, mIndexer);
		}
	}

	@Override
	public void refreshAllData() {
		isInitailData = true;
		isRefreshAllData = true;
		loadData(0);
		if (mOnRefreshAllDataListener != null) {
			mOnRefreshAllDataListener.beforeRefreshAllData();
		}
	}

	/**
	 * 通常用于加载更多数据
	 */
	@Override
	public void requestMoreData() {
		// Example: with 20 rows loaded and a total of 50, the next page loads from offset 20; once
		// 50 are held, the end hint is shown instead.
		if (dataProvider.size() == mDataCnt) {
			showListEndHint();
		} else {
			loadData(dataProvider.size());
		}
	}

	private void loadData(int offset) {
		if (asyncHelper != null) {
			// The status view covers the list only while it is empty, so later loads set the
			// loading status without hiding rows.
			if (dataProvider.size() == 0) {
				asyncHelper.setVisiable(View.VISIBLE);
			} else {
				asyncHelper.setVisiable(View.GONE);
			}
			asyncHelper.setAsyncStatus(1); // 加载中
		}
		absLoadData(offset);
	}

	protected abstract void absLoadData(int offset);

	@Override
	protected void refreshListByManualPull() {
		refreshAllData();
	}

	public void onFetchData(int code, List<T> dataList, int offset, int totalCount, FastScrollSectionIndexer mIndexer) {
		if (code == 1) {
			mDataCnt = totalCount;
			// An offset past the end would leave a gap in dataProvider, so it is rejected with a
			// NullPointerException.
			if (offset > dataProvider.size()) {
				throw new NullPointerException("Offset is out of control");
			}
			if (isRefreshAllData && offset == 0) {
				dataProvider.clear();
				isRefreshAllData = false;
				if (mOnRefreshAllDataListener != null) {
					mOnRefreshAllDataListener.afterRefreshAllData();
				}
			}
			if (asyncHelper != null) {
				asyncHelper.setAsyncStatus(2); // 加载成功
			}
			// Example: offset 20, 10 items and 25 rows held replace rows 20 to 24 and append 5,
			// giving 30.
			for (int i = 0; i < dataList.size(); i++) {
				T item = dataList.get(i);
				int curOffset = i + offset;
				if (curOffset < dataProvider.size()) {
					dataProvider.set(curOffset, item);
				} else {
					dataProvider.add(item);
				}
			}
			if (dataProvider.size() == 0 && asyncHelper != null) {
				asyncHelper.setAsyncStatus(4); // 无数据
			}
		} else {
			// On failure the existing rows are kept and only the status changes.
			if (asyncHelper != null) {
				asyncHelper.setAsyncStatus(3); // 加载失败
			}
		}
		if (asyncHelper != null) {
			if (dataProvider.size() == 0) {
				asyncHelper.setVisiable(View.VISIBLE);
			} else {
				asyncHelper.setVisiable(View.GONE);
			}
		}
		// Stored so clearData and removeData can pass the same indexer back to the adapter.
		this.mIndexer = mIndexer;
		receviceList(dataProvider, totalCount, mIndexer);
	}
}
