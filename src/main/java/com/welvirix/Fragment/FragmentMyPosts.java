/*
 * Shows the logged-in user's own posts in a list, with an introduction panel, two navigation bars
 * and a user header placed above the list. CreateListBar builds the list and every bar, then
 * applies any filter, detail info and click handlers that were stored before the bars existed; the
 * setters also push values straight into the bars once they exist. The navigation handlers switch
 * the list between posts, live entries and the introduction panel, and keep both navigation bars
 * on the same tab. loadInfo runs at list creation and again on every resume, refreshing the header
 * with friend and follower counts from the netdisk controller.
 */
package com.welvirix.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.bar.MyPostListBar;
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

public class FragmentMyPosts extends FragmentBasePost{

	private static final String TAG = "FragmentMyPosts";
	private MyPostListBar mMyPostBar ;
	private UserInfo mUserInfo;
	private UserInformation mUserDetailInfo;
	private UserPostListHeaderBar mHeaderBar;
	private UserPostListNavigationBar mNavigationBar,mNavigationBar2;
	private UserPostListIntroductionBar mIntroductionBar;
	/**
	 * Kept here so a handler set before CreateListBar runs is still applied when the header bar is
	 * built.
	 */
	private UserPostListHeaderBar.OnClickFunc mOnClickHeadFunc;
	private UserPostListIntroductionBar.OnClickFunc mOnClickIntro;
	private  PopupEditMenu mPopupEditMenuIf;
	/**
	 * Read only inside CreateListBar, so enableHeader must be called before the list is created to
	 * have any effect.
	 */
	private boolean mEableHeader = true;

	/**
	 * -1 means no filter was set; CreateListBar then falls back to 100.
	 */
	private  int mFilter = -1;

	public void setPopupEditMenu(PopupEditMenu i)
	{
		mPopupEditMenuIf = i;
	}

	public static interface PopupEditMenu
	{
		void onPopupEditMenu(View v,Post item);
	}

	public void enableHeader(boolean b)
	{
		mEableHeader = b;
	}


	/**
	 * Stores the filter and applies it at once if the list exists, otherwise CreateListBar applies
	 * it later.
	 */
	public void setPostFilter(int fliter)
	{
		mFilter = fliter;
		if(mMyPostBar!=null)
			mMyPostBar.setObjectTypeFilter(mFilter);
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		loadInfo();
	}
	
	/**
	 * The introduction bar also picks up the stored value in CreateListBar, while the header bar
	 * gets it only from this method.
	 */
	public void setDetailInfo(UserInformation userInfo)
	{
		mUserDetailInfo = userInfo;
		if(mIntroductionBar!=null)
			mIntroductionBar.setDetailInfo(mUserDetailInfo);
		if(mHeaderBar!=null)
			mHeaderBar.setDetailInfo(mUserDetailInfo);
	}

	@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Looks up the logged-in user's follower list, turning the numeric id into a string;
			// errCode 1 is treated as success, and only then are the friends handed to the
			// introduction bar.
			mNetdisk.findFriendListOfFollower(""+mCloud.getLoginInfo().getUserId(), new NetDiskController.OnFetchFriendListListener() {
				
				@Override
				public void onFetchFriendList(int errCode, List<Friend> friends,
						int totalRecodrd) {
					if(errCode ==1){
						mIntroductionBar.setAlikeCorades(friends);
					}
				}
			});
		}

	@Override
	PostBaseListBar CreateListBar() {
		long startTime = System.currentTimeMillis();  
		mMyPostBar = new MyPostListBar(getActivity());
		mMyPostBar.setIsExceptChannel(1);
		
		mHeaderBar = new UserPostListHeaderBar(getActivity());
		mNavigationBar = new UserPostListNavigationBar(getActivity());
		mNavigationBar2 = new UserPostListNavigationBar(getActivity());
		mIntroductionBar = new UserPostListIntroductionBar(getActivity());
		if(mUserDetailInfo != null)
			mIntroductionBar.setDetailInfo(mUserDetailInfo);

		if (mEableHeader) {
			
			// Header views are added in order: introduction, navigation, then user header.
			mMyPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
				@Override
				public View onGetView(int position, View convertView, ViewGroup parent) {
					return mIntroductionBar.getView(convertView);
				}
			});
			
			mMyPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
				@Override
				public View onGetView(int position, View convertView, ViewGroup parent) {
					return mNavigationBar.getView(convertView);
				}
			});
			
			mMyPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
				@Override
				public View onGetView(int position, View convertView, ViewGroup parent) {
					return mHeaderBar.getView(convertView);
				}
			});
			
			// The second navigation bar is used as the list's top view and gets the same click
			// handler as the first, so the two tabs stay in step.
			mMyPostBar.setTopView(mNavigationBar2.getView(null));
			

			mHeaderBar.setOnClickFunc(mOnClickHeadFunc);
			if (mUserInfo != null) {
				mHeaderBar.setBaseInfo(mUserInfo);
			}
			
			
			mNavigationBar.setOnClickFunc(getOnClickFunc());
			mNavigationBar2.setOnClickFunc(getOnClickFunc());
			mIntroductionBar.setOnClickFunc(mOnClickIntro);
		}
		
		
		mMyPostBar.shouldShowHeaderView(false);
		mMyPostBar.enableLoadData(true);
		
		
		mMyPostBar.setIsExceptChannel(1);
		// A filter of -1 is replaced by 100; for example, setPostFilter(5) before creation gives
		// 5, and no call gives 100.
		mMyPostBar.setObjectTypeFilter(mFilter != -1 ? mFilter : 100);

		// Called here because mHeaderBar now exists; loadInfo dereferences it and relies on this
		// method having run first.
		loadInfo();
		long endTime = System.currentTimeMillis();  
		// Logs how many milliseconds it took to build the list and its bars.
		Log.e(TAG, "use time =" + (endTime - startTime));
		return mMyPostBar;
	}

	@Override
	TitleBar CreateTitleBar() {
		return null;
	}

	//================================================================================================================
	//Header View

	public void setOnClickHeaderFunc(UserPostListHeaderBar.OnClickFunc o)
	{
		mOnClickHeadFunc = o;
		if(mHeaderBar!=null)
			mHeaderBar.setOnClickFunc(o);
	}

	/**
	 * Stores the handler so CreateListBar can attach it later, and attaches it now if the bar
	 * already exists.
	 */
	public void SetOnClickIntroductionFunc(UserPostListIntroductionBar.OnClickFunc o)
	{
		mOnClickIntro = o;
		if(mIntroductionBar !=null)
			mIntroductionBar.setOnClickFunc(mOnClickIntro);
	}


	/**
	 * Each handler calls initBar on both navigation bars with the same index (1 introduction, 2
	 * posts, 3 live) so both show the same tab.
	 */
	public UserPostListNavigationBar.OnClickFunc getOnClickFunc(){
		return new UserPostListNavigationBar.OnClickFunc() {

			@Override
			public void onClickPost(View v) {
				mNavigationBar.initBar(2);
				mNavigationBar2.initBar(2);
				mMyPostBar.enableLoadData(true);
				mMyPostBar.setIsExceptChannel(1);
				mIntroductionBar.setVisibility(View.GONE);
				// Resets the filter to 100, which replaces any value given through setPostFilter.
				mMyPostBar.setObjectTypeFilter(100);
			}

			@Override
			public void onClickLive(View v) {
				mNavigationBar.initBar(3);
				mNavigationBar2.initBar(3);
				mMyPostBar.enableLoadData(true);
				mIntroductionBar.setVisibility(View.GONE);
				// The only difference from onClickPost is the channel flag: 0 here, 1 there.
				mMyPostBar.setIsExceptChannel(0);
				mMyPostBar.setObjectTypeFilter(100);
			}

			@Override
			public void onClickIntroduction(View v) {
				mNavigationBar.initBar(1);
				mNavigationBar2.initBar(1);
				// Turns off list loading while the introduction panel is visible; the other two
				// tabs turn it back on.
				mMyPostBar.enableLoadData(false);
				mIntroductionBar.setVisibility(View.VISIBLE);
			}
		};

	}


	/**
	 * Shows the login info in the header at once, then asks for user data so the callback can fill
	 * in the counts.
	 */
	public void loadInfo(){
		mHeaderBar.setBaseInfo(mCloud.getLoginInfo());
		mNetdisk.fetchUserList(mCloud.getLoginInfo().getUserId(), 1, 1, mOnFetchFollowerListener);

	}

	public void removeData(Post source) {
		mMyPostBar.removeData(source);
	}

	/**
	 * Does nothing on an error or an empty list; otherwise it takes the friend count, the follower
	 * count and the level from the first entry only.
	 */
	NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {
		@Override
		public void onFetchFriendList(int errCode, List<Friend> friends, int totalRecodrd) {
			if(errCode!=1 ||friends.size()<=0 )
				return;
			mHeaderBar.setLeftRightNum(friends.get(0).getFriendsCount(), friends.get(0).getFollowersCount());
			mHeaderBar.setUserLevel(friends.get(0));
		}
	};

	@Override
	VideoPlayerBar createVideoPlayerBar() {
		VideoPlayerBar mVideoPlayerBar = new VideoPlayerBar(getActivity(), 0);
		return mVideoPlayerBar;
	}

	@Override
	void popupEditMenu(View view, Post item) {
		if(mPopupEditMenuIf!=null)
			mPopupEditMenuIf.onPopupEditMenu(view, item);
	}

}
