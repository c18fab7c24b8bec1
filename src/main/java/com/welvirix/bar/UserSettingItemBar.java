/*
 * Builds the rows of a user settings screen as UserSettingItem objects and shows them through
 * UserSettingItemAdapter inside ListBar's list. The rows are net disk usage, message history,
 * notifications, firmware upgrade, help, version info, and a footer row that switches between
 * logging in and switching user. Most row callbacks first check WelvirixApp's login state and show
 * a "please login" hint instead of opening an activity. absLoadData shows placeholder rows, then
 * requests user info and storage quota from NetDiskController. The user info reply rebuilds the
 * list, while the quota only shows on a later rebuild because getCloudStorageInfo is read at build
 * time.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.welvirix.activity.EditCamActivity;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.MessageActivity;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.activity.UserSettingHelpActivity;
import com.welvirix.adapter.UserSettingItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.UserSettingItem;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.midenor.netdisk.model.UserInformation;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class UserSettingItemBar extends ListBar<UserSettingItem> {
	
	/**
	 * Replaced by a new list on each rebuild, never edited in place.
	 */
	private ArrayList<UserSettingItem> mAllSettings;
	
	OnChangeUserSettingListener mOnChangeSettingListener;
	
	UserInformation mUserInfo = null;
	Activity mContext;
	/**
	 * Written only by the quota callback and read only by getCloudStorageInfo while rows are
	 * built.
	 */
	private NetDiskSpaceInfo mDiskInfo;
	
	protected UserSettingItemAdapter mAdapter;
	
	/**
	 * Login-gated: when logged out, a failure-icon hint dialog is shown and no activity starts.
	 * The next four callbacks follow the same pattern.
	 */
	UserSettingItemAdapter.SettingCallBackListener openSavedWifiListActivity = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			if(WelvirixApp.getInstance().isLogin())
			{
				Intent intent = new Intent(mContext, SavedWifiListActivity.class);
				mContext.startActivity(intent);
			}else
			{
				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail,
						R.string.please_login);
			}
		}
	};
	
	UserSettingItemAdapter.SettingCallBackListener openEditCamActivity = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			if(WelvirixApp.getInstance().isLogin())
			{
				Intent intent = new Intent(mContext, EditCamActivity.class);
				// The "type" extra is a string, "0" here and "1" in firewarmUpgradeLs, so both
				// rows open EditCamActivity and differ only by this value.
				intent.putExtra("type", "0");
				mContext.startActivity(intent);
			}else
			{
				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail,
						R.string.please_login);
			}
		}
	};
	
	UserSettingItemAdapter.SettingCallBackListener firewarmUpgradeLs = new UserSettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(UserSettingItem item) {
			if(WelvirixApp.getInstance().isLogin())
			{
				Intent intent = new Intent(mContext, EditCamActivity.class);
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			}else
			{
				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail,
						R.string.please_login);
			}
		}
	};
	
	UserSettingItemAdapter.SettingCallBackListener onHistoryMsg = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			if(WelvirixApp.getInstance().isLogin())
			{	Intent intent = new Intent(mContext, MessageActivity.class);
				// The "HISTORY" extra is an int, 10001.
				intent.putExtra("HISTORY", 10001);
				mContext.startActivity(intent);
			}else
			{
				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail,
						R.string.please_login);
			}
		}
	};
	
	UserSettingItemAdapter.SettingCallBackListener onClickHelp = new UserSettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(UserSettingItem item) {
			if(WelvirixApp.getInstance().isLogin())
			{
				Intent intent = new Intent(mContext, UserSettingHelpActivity.class);
				mContext.startActivity(intent);
			}else
			{
				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail,
						R.string.please_login);
			}
			
		}
	};
	
	/**
	 * Does not log out directly; it shows a confirm dialog whose positive button runs
	 * enterLogoutListener. The null listener arguments leave the other choices with no action
	 * here.
	 */
	UserSettingItemAdapter.SettingCallBackListener onClickLogout = new UserSettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(UserSettingItem item) {
			AlertDialogHelper.showConfirmDialog(mContext, 
					null, 
					mContext.getString(R.string.are_you_sure), 
				mContext.getString(R.string.switch_user),
				enterLogoutListener, null, null);
			
		}
	};
	
	/**
	 * Not login-gated, since it is the row shown when the user is logged out.
	 */
	UserSettingItemAdapter.SettingCallBackListener onClickLogin = new UserSettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(UserSettingItem item) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("intoMode", "Main");
	        mContext.startActivity(intent);
	        mContext.overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}
	};
	
	UserSettingItemAdapter.SettingCallBackListener checkUpdateLs = new UserSettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(UserSettingItem item) {
			checkUpdate();
		}
			
	};
	
	/**
	 * Runs the full logout in order: clear the QQ account from ShareSDK and its store, end the
	 * cloud session, turn off auto login, remember the last user id, reload the session state, and
	 * then leave this screen for LoginActivity.
	 */
	DialogInterface.OnClickListener enterLogoutListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) { 
			System.out.println("Platform");
	        Platform p = ShareSDK.getPlatform(QQ.NAME);
	        p.removeAccount();
	        // The account is removed both from the platform object and from its local store.
	        p.getDb().removeAccount();
	        // Ends the session on the service while its sid is still loaded.
	        WelvirixApp.getInstance().getCloudController().userLogout();
	        PreferenceUtil.putBoolean("autologin", false);
	        // The user id is read from the login info after userLogout, so it depends on that info
	        // still holding the id at this point.
	        PreferenceUtil.putString("lastLoginId", WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()+"");
	        LoginUtil.loadLoginSession();
			// finish is called before LoginActivity is started; the override after it sets this
			// screen's exit animation.
			mContext.finish();
			mContext.overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
			Intent intent = new  Intent(mContext,LoginActivity.class);
			mContext.startActivity(intent);
	        // Broadcast so other registered components can react to the logout.
	        mContext.sendBroadcast(new Intent("action_logout"));
		}
	};
	
    /**
     * Reply to queryUserInfo from absLoadData: always hides loading, then rebuilds the rows on
     * code 1 or shows a cloud error for any other code.
     */
    public NetDiskController.OnQueryUserInfoListener onGetUserInfo = new NetDiskController.OnQueryUserInfoListener() {
        @Override
        public void onGetUserInfoMessageListener(int errCode, UserInformation info) {
        	if (mOnChangeSettingListener != null) {
    			mOnChangeSettingListener.hideLoadingUi();
    		}
        	if (errCode == 1) {
        		mUserInfo = info;
        		initListItemCommon(info);
        	} else {
        		AlertDialogHelper.showCloudError(mContext, errCode);
        	}
        }
    };
    
	/**
	 * Initialized before the constructor body runs, so WelvirixApp's instance must exist when this
	 * bar is created.
	 */
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
    
	/**
	 * The adapter is attached before any rows exist; rows arrive from initListItemCommon through
	 * onFetchData.
	 */
	public UserSettingItemBar(Activity context) {
		super(context, 0);
		mAdapter = new UserSettingItemAdapter(context);
        this.setListAdapter(mAdapter);
        mContext = context;
        
        mAllSettings = new ArrayList<UserSettingItem>();
	}
	

	public void setOnChangeSettingListener(OnChangeUserSettingListener ls) {
		this.mOnChangeSettingListener = ls;
	}
	
	/**
	 * Rebuilds every row and hands the list to ListBar in one call. Rows with icon 0,
	 * R.string.no_comment and a null callback have no action and only separate the groups. The net
	 * disk row takes its detail text from getCloudStorageInfo at this moment, which is null until
	 * a quota reply has arrived.
	 */
	private void initListItemCommon(UserInformation info) {
		mAllSettings = new ArrayList<UserSettingItem>();

		//header
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 6, null));

			// No callback, so tapping the storage row does nothing; the same holds for the notify
			// row.
			mAllSettings.add(new UserSettingItem("", R.drawable.p_usersetting_netdisk,
					R.string.user_setting_netdisk, getCloudStorageInfo(), 2, null));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 5, null));
			
			mAllSettings.add(new UserSettingItem("", R.drawable.p_usersetting_history,
					R.string.user_setting_history, "", 2, onHistoryMsg));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 5, null));				
			
			mAllSettings.add(new UserSettingItem("", R.drawable.p_usersetting_notify,
					R.string.user_setting_notify, "", 2, null));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 5, null));
			
			mAllSettings.add(new UserSettingItem("", R.drawable.p_setting_fw_uograde,
					R.string.fireware_upgrade, "", 2, 
					firewarmUpgradeLs));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 5, null));
			
			mAllSettings.add(new UserSettingItem("", R.drawable.p_setting_help,
					R.string.setting_help, "", 2, onClickHelp));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 6, null));
	

		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 0, null));

		/*
		 * About
		 */

		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 6, null));
		
		// Shows the current version from ActivityUtil.getVersionCode as detail text; tapping it
		// runs checkUpdate.
		mAllSettings.add(new UserSettingItem("", R.drawable.p_usersetting_version,
				R.string.version_info, ActivityUtil.getVersionCode(), 2, 2, checkUpdateLs));
		
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] {null}, 0,6,null));  
		
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 0, null));

		//footer
		if(WelvirixApp.getInstance().isLogin())
		{
			mAllSettings.add(new UserSettingItem("", 0, R.string.switch_user, "", 3,1, onClickLogout));
		}else
		{
			mAllSettings.add(new UserSettingItem("", 0, R.string.login, "", 7,1, onClickLogin));
		}
		
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 0, null));
		// Delivers all rows at once, from 0 to the list's full size.
		onFetchData(1, mAllSettings, 0,
				mAllSettings.size(), null);
	}

	/**
	 * Checks the app module's version against the newest known one. When a newer one exists, it
	 * shows an upgrade popup whose confirm action opens the download URL. Otherwise it shows a
	 * "latest version" dialog.
	 */
	private void checkUpdate() {
		String currVersionName = ActivityUtil.getVersionCode();
		if (UpdateCheckerNew.checkExistNewVersion(mContext,
				WelvirixApp.getInstance().getAppModuleName(), currVersionName)) {

			UpdateCheckerNew.upgradeMsgPopup(
					mContext,
					WelvirixApp.getInstance().getAppModuleName(),
					WelvirixApp.getInstance().getAppModuleName(),
					currVersionName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialog, int which) {
							// The latest module info is fetched again when the button is pressed,
							// not when the popup is built.
							ModuleInfo module = UpdateCheckerNew
									.getLatestFirmwareInfo(mContext, WelvirixApp
											.getInstance().getAppModuleName());
							Uri url = Uri.parse(module.getUrl());
							// ACTION_VIEW with the parsed URL hands the link to whatever app
							// handles it, such as a browser.
							Intent it = new Intent(Intent.ACTION_VIEW, url);
							mContext.startActivity(it);
						}
					});

		} else {

			alertMessage(R.string.lastest_version_hint);
		}

	}
	
	private void alertMessage(int strID) {
		AlertDialogHelper.showWelvirixSuccessDialogWithConfirm(mContext, strID);
	}
	
	/**
	 * The page index is ignored; all rows come from one rebuild. A first call builds placeholder
	 * rows with an empty UserInformation so the screen is not blank while the request runs.
	 */
	@Override
	protected void absLoadData(int pageIndex) {
		if (mUserInfo == null) {
			initListItemCommon(new UserInformation());
		}
		
		if (mOnChangeSettingListener != null) {
			mOnChangeSettingListener.showLoadingUi();
		}
		
		// The two requests are started together and may finish in either order. Only the user info
		// reply triggers a rebuild.
		mNetdisk.queryUserInfo(onGetUserInfo);
		
        mNetdisk.getUserFlowQuoteListener(new NetDiskController.OnGetUserFlowQuotaListener() {
			
			@Override
			public void onGetUserFlowQuota(int code, NetDiskSpaceInfo info) {
				// Only code 1 updates the stored quota, and nothing is rebuilt here, so new
				// storage text appears on the next rebuild.
				if (code == 1) {
					mDiskInfo = info;
				}
				
			}
		});
	}
	
	/**
	 * Returns null until a quota reply has arrived. After that it returns used and total upload
	 * space, each formatted by StringUtil2.getSizeStr and joined by a slash.
	 */
	private String getCloudStorageInfo() {
		if (mDiskInfo == null) {
			return null;
		}
		
		return StringUtil2.getSizeStr(mDiskInfo.usedUploadSpace) + "/"
				+ StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
	}	
	
	/**
	 * Lets the hosting screen show and hide a loading indicator around the user info request; this
	 * class calls only those two methods.
	 */
	public interface OnChangeUserSettingListener {
		public void onModifyCamName(String camName);
		public void onSwitchToDirectMode();
		
		void showLoadingUi();
		void onDataChange();
		void hideLoadingUi();
	}
}
