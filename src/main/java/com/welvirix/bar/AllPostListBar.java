/*
 * Shows published posts page by page, filtered by user, attached object type, category and search
 * text. absLoadData turns an item offset into a page number and asks the net-disk controller for
 * that page. The reply goes to onFetchData, placed at the offset where that page starts.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;

import java.util.List;

public class AllPostListBar extends PostBaseListBar {

	private static final int PAGE_SIZE = 15;// 默认每次拉取15条pubfile数据
	private boolean mEnableLoadData = true;

	private int mAttachedObjectTypeFilter = -1;// 过滤类型,全部显示就是赋值为-1的情况
	private int mUserIdFilter = -1;
	private int mCategoryId = -1;
	private String searchKey = null;

	/**
	 * Runs at construction, so WelvirixApp.onCreate must already have run.
	 */
	NetDiskController mNetdisk = WelvirixApp.getInstance()
			.getNetdiskController();

	public AllPostListBar(Context ct) {
		super(ct);
	}

	/**
	 * A new search drops the current rows and reloads from scratch with the new key.
	 */
	public void search(String searchStr) {
		searchKey = searchStr;
		clearData();
		refreshAllData();
	}

	public void enableLoadData(boolean value) {
		mEnableLoadData = value;
		// Disabling clears the rows at once, and absLoadData keeps clearing them and fetching
		// nothing until loading is enabled again.
		if (mEnableLoadData == false) {
			super.clearData();
		}
	}

	public void setUserIdFilter(int userId) {
		mUserIdFilter = userId;
	}

	public void setCategoryId(int id) {
		mCategoryId = id;
	}

	/**
	 * 设置过滤的媒体类型
	 * 
	 * @param type
	 */
	public void setObjectTypeFilter(int type) {
		mAttachedObjectTypeFilter = type;
		refreshAllData();
	}

	@Override
	protected void absLoadData(int offset) {
		if(!mEnableLoadData){
			super.clearData();
			return ;
		}
		// Offsets map to 1-based pages of 15: offset 30 gives page 3, and offset 20 gives page 2.
		final int page = (offset / PAGE_SIZE) + 1;// 页面编号，从1开始
		mNetdisk.fetchPublishedPostList(mUserIdFilter,
				mAttachedObjectTypeFilter, searchKey, mCategoryId, page,
				PAGE_SIZE, new NetDiskController.OnFetchPostListListener() {

					@Override
					public void onFetchPostList(int code,
							List<Post> publicfileList, int totalCount) {
						// Results are placed at the page's first item, not the requested offset:
						// for offset 20 that is (2 - 1) * 15 = 15.
						onFetchData(code, publicfileList, (page - 1)
								* PAGE_SIZE, totalCount, null);
					}
				});
	}

}
