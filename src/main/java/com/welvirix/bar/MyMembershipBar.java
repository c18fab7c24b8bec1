/*
 * Shows the logged-in user's monthly membership statistics as a fixed list of rows. If no user
 * data has arrived yet, each load first shows rows built from an empty Friend. It then asks the
 * netdisk controller for the user's record. On success, the first Friend returned is kept and the
 * rows are rebuilt with its counts. Every rebuild first tells the change listener about the
 * Friend, then publishes all rows as one complete page.
 */
package com.welvirix.bar;

import android.app.Activity;

import com.welvirix.adapter.MembershipItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.UserSettingItem;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class MyMembershipBar extends ListBar<UserSettingItem> {
	/**
	 * Null until the first successful fetch; after that, absLoadData no longer builds the
	 * placeholder rows.
	 */
	Friend mUserInfo = null;
	protected MembershipItemAdapter mAdapter;
	private NetDiskSpaceInfo mDiskInfo;
	NetDiskController mNetdisk;
    private ArrayList<UserSettingItem> mAllSettings;
	public interface OnDataChangeSettingListener {
		void onDataChange(Friend data);
	}

	OnDataChangeSettingListener mOnDataChangeSettingListener;
	/**
	 * Used to read resource strings when building the header row; assigned in the constructor.
	 */
	Activity mContext;
	NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {

		@Override
		public void onFetchFriendList(int code, List<Friend> friendList,
				int totalRecord) {
			// An error code or an empty list leaves the rows already shown unchanged.
			if (code == 1) {
				if (friendList.size() > 0) {
					mUserInfo = friendList.get(0);
					initListItemCommon(mUserInfo);
				}
			}
		}

	};

	public MyMembershipBar(Activity context) {
		super(context, 0);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mAdapter = new MembershipItemAdapter(context);
		setListAdapter(mAdapter);

		mContext= context;
        mAllSettings= new ArrayList<UserSettingItem>();

	}

	public void setOnChangeSettingListener(OnDataChangeSettingListener ls) {
		mOnDataChangeSettingListener = ls;
	}

	private void initListItemCommon(Friend info) {
        // A fresh list on every rebuild keeps rows from piling up across loads.
        mAllSettings= new ArrayList<UserSettingItem>();
		// The listener hears about the placeholder Friend as well as the fetched one.
		if(mOnDataChangeSettingListener != null && info != null)
			mOnDataChangeSettingListener.onDataChange(info);

		  // Header row: the label plus the month's points text, joined with two spaces.
		  mAllSettings
          .add(new UserSettingItem("", 0, R.string.membership_active_degree,
                  0, mContext.getResources().getString( R.string.membership_current_month_points) +"  "+info.getMonthlyRating(),
                  new int[][] { null },
                  0, 0, 0, null));
		  
		 // Six statistic rows follow, each after a filler row. The filler rows end in 6 around the
		 // block and 5 between statistics, and a final one ends in 0, for 15 rows in all.
		 mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,6,null));
		 
		 mAllSettings.add(new UserSettingItem("",R.drawable.p_membership_myinfo_flag, 
				 R.string.membership_totalPostGotViewedCount,""+info.getMonthlyPostGotViewedCount(), 2, 0, R.color.txt_gray_2,null));
		  mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,5,null));
		 
		 mAllSettings.add(new UserSettingItem("",R.drawable.p_membership_myinfo_flag, 
				 R.string.membership_totalPostCount,""+info.getMonthlyPostCount(), 2, 0, R.color.txt_gray_2,null));
		  mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,5,null));
		 
		 mAllSettings.add(new UserSettingItem("",R.drawable.p_membership_myinfo_flag, 
				 R.string.membership_totalPostGotCommentedCount,""+info.getMonthlyPostGotCommentedCount(), 2, 0, R.color.txt_gray_2,null));
		  mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,5,null));
		 
		 mAllSettings.add(new UserSettingItem("",R.drawable.p_membership_myinfo_flag, 
				 R.string.membership_followersCount,""+info.getMonthlyGotFollowedCount(), 2, 0, R.color.txt_gray_2,null));
		  mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,5,null));
		 
		 mAllSettings.add(new UserSettingItem("",R.drawable.p_membership_myinfo_flag, 
				 R.string.membership_totalPostGotFavouredCount,""+info.getMonthlyPostGotFavouredCount(), 2, 0, R.color.txt_gray_2,null));
		  mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,5,null));
		 
		 mAllSettings.add(new UserSettingItem("",R.drawable.p_membership_myinfo_flag, 
				 R.string.membership_post_got_postive_vote,""+info.getMonthlyPostGotPositiveVotedCount(), 2, 0, R.color.txt_gray_2,null));
		  mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,6,null));
		 
		 mAllSettings.add(new UserSettingItem("",0, R.string.no_comment,new int[][]{null}, 0,0,null));
         // Offset 0 with a total equal to the size (15) marks the list as complete, with no
         // further pages.
         onFetchData(1, mAllSettings, 0,
             mAllSettings.size(), null);
	}

	@Override
	protected void absLoadData(final int offset) {
		// Gives the list content right away while the network request is pending.
		if (mUserInfo == null) {
			Friend info = new Friend();
			initListItemCommon(info);
		}
		WelvirixApp foremaApp = WelvirixApp.getInstance();
		CloudController cloudController = foremaApp.getCloudController();
		// Looks up the record by the logged-in user's id; the reply is handled by
		// mOnFetchFollowerListener.
		mNetdisk.fetchUserList(cloudController.getLoginInfo().getUserId(), 1,
				1, mOnFetchFollowerListener);

	}
}
