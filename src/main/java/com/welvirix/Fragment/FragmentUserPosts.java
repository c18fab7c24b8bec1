/*
 * Shows one user's profile as a post list built on AllPostListBar, with intro, navigation and
 * header bars added as list headers and a second navigation bar pinned as the top view. Setters
 * store their value and also push it into the matching bar if it exists, so the host can call them
 * before or after CreateListBar. Tapping a tab on either navigation bar updates both, then shows
 * the introduction with loading off, or shows posts filtered by type -1 (all) or 100 (live).
 * Edit-menu taps are handed to a host-supplied PopupEditMenu, and the fragment has no title bar of
 * its own.
 */
package com.welvirix.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.bar.AllPostListBar;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserPostListHeaderBar;
import com.welvirix.bar.UserPostListIntroductionBar;
import com.welvirix.bar.UserPostListNavigationBar;
import com.welvirix.bar.VideoPlayerBar;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.UserInformation;

import java.util.List;

public class FragmentUserPosts extends FragmentBasePost {
	private static final String TAG = "FragmentUserPosts";
	private AllPostListBar mUserPostBar;
	private UserPostListHeaderBar mHeaderBar;
	private UserPostListNavigationBar mNavigationBar;
	private UserPostListNavigationBar mNavigationBar2;
	private UserPostListIntroductionBar mIntroductionBar;
	private UserPostListHeaderBar.OnClickFunc mOnClickHeadFunc;
	private UserPostListIntroductionBar.OnClickFunc mOnClickIntro;
	private boolean mEnableHeader = true;
	private int mFilter = -1;
	private int mUserIdFilter = -1;
	private UserInfo mUserInfo;
	private boolean isShowHeardView;
	private PopupEditMenu mPopupEditMenuIf;
	private UserInformation mUserDetailInfo;

	/**
	 * Uses the first friend's friend and follower counts and level, and only when code is 1 and
	 * the list is non-empty.
	 */
	NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {

		@Override
		public void onFetchFriendList(int code, List<Friend> list,
				int totalRecords) {
			if (code == 1 && list.size() > 0) {
				mHeaderBar.setLeftRightNum(list.get(0).getFriendsCount(),
						list.get(0).getFollowersCount());
				mHeaderBar.setUserLevel(list.get(0));
			}
		}
	};

	public void setPopupEditMenu(PopupEditMenu ls) {
		mPopupEditMenuIf = ls;
	};

	public void setShowHeaderView(boolean status) {
		isShowHeardView = status;
	}

	public void enableHeader(boolean value) {
		mEnableHeader = value;
	}

	/**
	 * Takes effect right away if the list exists, otherwise when CreateListBar applies
	 * mUserIdFilter.
	 */
	public void setUserIdFilter(int userId) {
		mUserIdFilter = userId;
		if (mUserPostBar != null) {
			mUserPostBar.setUserIdFilter(userId);
		}
	}

	public void setPostFilter(int fliter) {
		mFilter = fliter;
		if (mUserPostBar != null) {
			mUserPostBar.setObjectTypeFilter(mFilter);
		}
	}

	/**
	 * Feeds both the introduction and header bars; CreateListBar passes the stored value only to
	 * the introduction bar.
	 */
	public void setDetailInfo(UserInformation userInfo) {
		mUserDetailInfo = userInfo;
		if (mIntroductionBar != null) {
			mIntroductionBar.setDetailInfo(mUserDetailInfo);
		}
		if(mHeaderBar != null){
			mHeaderBar.setDetailInfo(mUserDetailInfo);
		}
	}

	public void setBaseInfo(UserInfo info) {
		mUserInfo = info;
		if (mHeaderBar != null)
			mHeaderBar.setBaseInfo(mUserInfo);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Local listener that shadows the field of the same name; it hands the fetched list to the
		// introduction bar.
		NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {

			@Override
			public void onFetchFriendList(int code, List<Friend> list,
					int totalRecords) {
				if (code == 1) {
					mIntroductionBar.setAlikeCorades(list);
				}
			}
		};
		// Asks for the logged-in user's follower list, passing the numeric id as a string.
		mNetdisk.findFriendListOfFollower(""
				+ mCloud.getLoginInfo().getUserId(), mOnFetchFollowerListener);
	}

	@Override
	PostBaseListBar CreateListBar() {
		mUserPostBar = new AllPostListBar(getActivity());
		mUserPostBar.shouldShowHeaderView(isShowHeardView);
		mUserPostBar.setUserIdFilter(mUserIdFilter);

		mHeaderBar = new UserPostListHeaderBar(getActivity());

		mNavigationBar = new UserPostListNavigationBar(getActivity());
		// A second navigation bar serves as the top view; both get the same tab handler so their
		// selection stays in step.
		mNavigationBar2 = new UserPostListNavigationBar(getActivity());
		mUserPostBar.setTopView(mNavigationBar2.getView(null));

		mIntroductionBar = new UserPostListIntroductionBar(getActivity());
		if (mUserDetailInfo != null) {
			mIntroductionBar.setDetailInfo(mUserDetailInfo);
		}
		// With headers off the three bars are still created, but none is added to the list or
		// given click callbacks.
		if (mEnableHeader) {
			mUserPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
				@Override
				public View onGetView(int position, View convertView,
						ViewGroup parent) {
					return mIntroductionBar.getView(convertView);
				}
			});
			mUserPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
				@Override
				public View onGetView(int position, View convertView,
						ViewGroup parent) {
					return mNavigationBar.getView(convertView);
				}
			});

			mUserPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
				@Override
				public View onGetView(int position, View convertView,
						ViewGroup parent) {
					return mHeaderBar.getView(convertView);
				}
			});
			mHeaderBar.setOnClickFunc(mOnClickHeadFunc);
			if (mUserInfo != null) {
				mHeaderBar.setBaseInfo(mUserInfo);
			}
			mNavigationBar.setOnClickFunc(getOnClickFunc());
			mNavigationBar2.setOnClickFunc(getOnClickFunc());

			mIntroductionBar.setOnClickFunc(mOnClickIntro);
		}
		mUserPostBar.enableLoadData(true);
		// apply the "all" type filter shortly after the list is set up
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the creating thread's looper about 100 ms later.
				mUserPostBar.setObjectTypeFilter(-1);
			}
		}, 100);
		return mUserPostBar;
	}

	@Override
	TitleBar CreateTitleBar() {
		// Null means this fragment supplies no title bar.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEnableAutoRefreshByUploadFinish(false);
	}

	/**
	 * A null friend is ignored; the header bar must already exist.
	 */
	public void freshFriendInfo(Friend friend) {
		if (friend != null) {
			mHeaderBar.setLeftRightNum(friend.getFriendsCount(),
					friend.getFollowersCount());
			mHeaderBar.setIsFriend(friend.isMyFriend());
			mHeaderBar.setUserLevel(friend);
		}
	}

	public void setOnClickHeaderFunc(UserPostListHeaderBar.OnClickFunc onHeaderFunc) {
		this.mOnClickHeadFunc = onHeaderFunc;
		if (mHeaderBar != null) {
			mHeaderBar.setOnClickFunc(mOnClickHeadFunc);
		}
	}

	public void SetOnClickIntroductionFunc(UserPostListIntroductionBar.OnClickFunc onClickIntro) {
		this.mOnClickIntro = onClickIntro;
		if (mIntroductionBar != null) {
			mIntroductionBar.setOnClickFunc(this.mOnClickIntro);
		}
	}

	/**
	 * Returns a new handler on each call; each tab calls initBar on both navigation bars with the
	 * same index (1, 2 or 3).
	 */
	public UserPostListNavigationBar.OnClickFunc getOnClickFunc() {
		return new UserPostListNavigationBar.OnClickFunc() {

			@Override
			public void onClickIntroduction(View v) {
				mNavigationBar.initBar(1);
				mNavigationBar2.initBar(1);
				// Loading is switched off while the introduction shows and back on by the other
				// two tabs.
				mUserPostBar.enableLoadData(false);
				mIntroductionBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickPost(View v) {
				mNavigationBar.initBar(2);
				mNavigationBar2.initBar(2);
				mUserPostBar.enableLoadData(true);
				mIntroductionBar.setVisibility(View.GONE);
				mUserPostBar.setObjectTypeFilter(-1);
			}

			@Override
			public void onClickLive(View v) {
				mNavigationBar.initBar(3);
				mNavigationBar2.initBar(3);
				mUserPostBar.enableLoadData(true);
				mIntroductionBar.setVisibility(View.GONE);
				mUserPostBar.setObjectTypeFilter(100);
			}

		};
	}

	/**
	 * Callback for the host to show its own edit menu for a post.
	 */
	public interface PopupEditMenu {
		public void onPopupEditMenu(View view, Post item);
	}

	@Override
	void popupEditMenu(View view, Post item) {
		// Without a registered listener a long press does nothing.
		if (mPopupEditMenuIf != null) {
			mPopupEditMenuIf.onPopupEditMenu(view, item);
		}
	}
	
	/**
	 * Needs CreateListBar to have run, since mUserPostBar is set there.
	 */
	public void removeData(Post source){
		mUserPostBar.removeData(source);
	}

	@Override
	VideoPlayerBar createVideoPlayerBar() {
		VideoPlayerBar mVideoPlayerBar = new VideoPlayerBar(getActivity(),0);
		return mVideoPlayerBar;
	}
}
