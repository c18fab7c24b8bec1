/*
 * A paged post list whose source is fixed at construction: the user's favourites, trending posts
 * or friends' posts. absLoadData turns the list offset into a one-based page of 15 posts and calls
 * the matching network controller fetch. Each reply goes to onFetchData with the start offset of
 * its page and the server's total count. Successful favourite pages are also merged into the local
 * favourites list and saved.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.LocalFavList;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;

import java.util.List;
import java.util.Locale;

public class FavListBar extends PostBaseListBar {
	private static final int PAGE_SIZE = 15;
	private int mFavType = TYPE_MY_FAV;
	public static final int TYPE_MY_FAV = 0;
	public static final int TYPE_TRENDS = 1;
	public static final int TYPE_FRIEND_POSTS = 2;
	NetDiskController mNetdisk;

	public FavListBar(Context ct, int favType) {
		super(ct);
		mFavType = favType;
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	}

	@Override
	protected void absLoadData(final int offset) {
		// Integer division gives offset 0 → page 1, 15 → page 2 and 20 → page 2. The offset
		// reported back is (page-1)*15, so a request at 20 is reported at 15.
		final int page = (offset / PAGE_SIZE + 1);
		if (mFavType == TYPE_MY_FAV) {
			mNetdisk.fetchFavouritePostList(page, PAGE_SIZE,
					new NetDiskController.OnFetchPostListListener() {

						@Override
						public void onFetchPostList(int code,
								List<Post> publicfileList, int count) {
							if (code == 1) {
								// Only successful pages are stored locally, but failures are still
								// forwarded to onFetchData below.
								LocalFavList.getInstance().addList(
										publicfileList);
								LocalFavList.getInstance().saveList();
							}
							onFetchData(code, publicfileList,
									(page - 1) * PAGE_SIZE,
									count, null);
						}
					});
		} else if (mFavType == TYPE_TRENDS) {
			
			// The group id defaults to 1 and becomes -1 when the device locale's language matches
			// Locale.CHINESE ("zh").
			int contentManagerGroupId = 1; 
			if(Locale.CHINESE.getLanguage().equals(mContext.getResources().getConfiguration().locale.getLanguage())) {
				contentManagerGroupId = -1;
			}
			mNetdisk.fetchTrendsPostList(page, PAGE_SIZE, contentManagerGroupId, 
					new NetDiskController.OnFetchPostListListener() {
						@Override
						public void onFetchPostList(int code,
								List<Post> publicfileList, int count) {
							onFetchData(code, publicfileList,
									(page - 1) * PAGE_SIZE,
									count, null);
						}
					});
		} else if (mFavType == TYPE_FRIEND_POSTS) {
			// Any favType other than the three constants fetches nothing.
			mNetdisk.fetchFriendPostList(page, PAGE_SIZE, 
					new NetDiskController.OnFetchPostListListener() {
						@Override
						public void onFetchPostList(int code,
								List<Post> publicfileList, int count) {
							onFetchData(code, publicfileList,
									(page - 1) * PAGE_SIZE,
									count, null);
						}
					});
		}
	}
}
