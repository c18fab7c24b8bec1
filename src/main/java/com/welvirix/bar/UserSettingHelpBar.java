/*
 * Builds the rows of a help screen as a list of UserSettingItem objects and shows them through
 * UserSettingItemAdapter, inside the paging list that ListBar supplies. Rows for direct connection
 * help, camera binding help and the video tutorial each carry a SettingCallBackListener that opens
 * another activity. When ListBar asks for data, absLoadData shows placeholder rows at once, then
 * asks NetDiskController for the user's information. The reply callback rebuilds the list or shows
 * a cloud error. An optional OnChangeUserSettingListener is told when to show and hide a loading
 * indicator.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Intent;

import com.welvirix.activity.EditCamActivity;
import com.welvirix.activity.MenuRightCamSettingSetUrlItem;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.activity.SpecialColumnPostsActivity;
import com.welvirix.activity.UserSettingHelpActivity;
import com.welvirix.adapter.UserSettingItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.UserSettingItem;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.SavedWiFiData;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.midenor.netdisk.model.PortalItem;
import com.midenor.netdisk.model.UserInformation;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Locale;

public class UserSettingHelpBar extends ListBar<UserSettingItem> {
	
	/**
	 * Replaced by a new list on every rebuild rather than cleared, so a list handed out earlier
	 * keeps its old rows.
	 */
	private ArrayList<UserSettingItem> mAllSettings;
	
	OnChangeUserSettingListener mOnChangeSettingListener;
	
	UserInformation mUserInfo = null;
	Activity mContext;
	private NetDiskSpaceInfo mDiskInfo;
	
	protected UserSettingItemAdapter mAdapter;
	
	/**
	 * Opens the saved Wi-Fi list with no extras and no check of login state.
	 */
	UserSettingItemAdapter.SettingCallBackListener openSavedWifiListActivity = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			Intent intent = new Intent(mContext, SavedWifiListActivity.class);
			mContext.startActivity(intent);	
		}
	};
	
	UserSettingItemAdapter.SettingCallBackListener openEditCamActivity = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			Intent intent = new Intent(mContext, EditCamActivity.class);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Opens the direct connection help page, a bundled HTML asset, in
	 * MenuRightCamSettingSetUrlItem with a title and background flag.
	 */
	UserSettingItemAdapter.SettingCallBackListener onDirectCam = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			Intent intent = new Intent(mContext, MenuRightCamSettingSetUrlItem.class);
			String url;
			// Only the language part of the locale is compared, so zh_CN and zh_TW both get the
			// Chinese page while en_US or fr_FR get the _en page.
			if (Locale.CHINESE.getLanguage().equals(mContext.getResources().getConfiguration().locale.getLanguage()))
			{
				url = "file:///android_asset/directcam_help.html";
			}
			else
			{
				url = "file:///android_asset/directcam_help_en.html";
			}
			intent.putExtra("URL", url);
			intent.putExtra("bgColor", 1);
			intent.putExtra("TITLE", 
					mContext.getString(R.string.menu_right_cam_setting_direct_connect));
			mContext.startActivity(intent);
			// Must come right after startActivity so that this transition, not the default, is
			// used for the switch.
			mContext.overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}
	};
	
	/**
	 * Same flow as onDirectCam, but loads the camera registration help page under the register
	 * title.
	 */
	UserSettingItemAdapter.SettingCallBackListener onCamReg = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			Intent intent = new Intent(mContext, MenuRightCamSettingSetUrlItem.class);
			String url;
			if (Locale.CHINESE.getLanguage().equals(mContext.getResources().getConfiguration().locale.getLanguage()))
			{
				url = "file:///android_asset/cloudcam_help.html";
			}
			else
			{
				url = "file:///android_asset/cloudcam_help_en.html";
			}
			intent.putExtra("URL", url);
			intent.putExtra("bgColor", 1);
			intent.putExtra("TITLE", 
					mContext.getString(R.string.menu_right_cam_setting_register));
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}
	};
	
	/**
	 * Fetches the portal item list from the net disk service first, then opens the matching
	 * special column. The row therefore does nothing until the asynchronous reply arrives.
	 */
	UserSettingItemAdapter.SettingCallBackListener onVideoGuide = new UserSettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem item) {
			//video is special column objects
			WelvirixApp.getInstance().getNetdiskController().findPortalItemList(true,1,
					new NetDiskController.OnFindPortalItemListListener(){
						@Override
						public void onListRes(int code, ArrayList<PortalItem> ls) {
							// Any code other than 1 is dropped without a message to the user.
							if (code == 1) {
								for (PortalItem item : ls){
									// The loop does not stop at the first match, so every item
									// with id 24 and object type 0 starts its own
									// SpecialColumnPostsActivity.
									if (item.id == 24 && item.getObjectType() == 0) {
										Intent intent = new Intent(mContext, SpecialColumnPostsActivity.class);
										intent.putExtra("SpecialColumnObjectID", item.getObjectId());
										intent.putExtra("SpecialColumnObjectTITLE", item.getName());
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
									}
								}
							}
						}
					});
		}
		
	};
	
	UserSettingItemAdapter.SettingCallBackListener onClickHelp = new UserSettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(UserSettingItem item) {
			Intent intent = new Intent(mContext, UserSettingHelpActivity.class);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Reply to queryUserInfo issued in absLoadData.
	 */
	public NetDiskController.OnQueryUserInfoListener onGetUserInfo = new NetDiskController.OnQueryUserInfoListener() {
        @Override
        public void onGetUserInfoMessageListener(int errCode, UserInformation info) {
        	// The loading indicator is hidden before the result is checked, so it goes away on
        	// failure as well as success.
        	if (mOnChangeSettingListener != null) {
    			mOnChangeSettingListener.hideLoadingUi();
    		}
        	if (errCode == 1) {
        		mUserInfo = info;
        		// On success the stored info is kept, so later calls to absLoadData skip the
        		// placeholder rebuild.
        		initListItemCommon(info);
        	} else {
        		AlertDialogHelper.showCloudError(mContext, errCode);
        	}
        }
    };
    
	/**
	 * This field initializer runs before the constructor body, so WelvirixApp's instance must
	 * already exist when this bar is created.
	 */
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
    
	/**
	 * The page size passed to ListBar is 0. The adapter is attached before any rows exist; rows
	 * arrive later through initListItemCommon.
	 */
	public UserSettingHelpBar(Activity context) {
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
	 * Rebuilds the full row list from scratch and hands it to ListBar in one call. Rows with icon
	 * 0, R.string.no_comment and a null callback carry no action and only sit between the action
	 * rows.
	 */
	private void initListItemCommon(UserInformation info) {
		mAllSettings = new ArrayList<UserSettingItem>();

		//header
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 5, null));

		new SavedWiFiData(WelvirixApp.getInstance().getCloudController()
				.getLoginInfo().getUserId());

		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 0, null));
		
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 6, null));
		
			// Each action row has an icon, a title, empty detail text and the callback that runs
			// when it is tapped.
			mAllSettings.add(new UserSettingItem("",
					R.drawable.p_setting_direct,
					R.string.setting_help_wifi_direct, "", 2,
					onDirectCam));
		
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 5, null));
		
			mAllSettings.add(new UserSettingItem("",
					R.drawable.p_setting_bind, 
					R.string.setting_help_bind_cam, "", 2, onCamReg));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 5, null));
			
			mAllSettings.add(new UserSettingItem("",
					R.drawable.p_setting_vido_guide, 
					R.string.setting_help_video_tutorial, "", 2, onVideoGuide));
			
			mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
					new int[][] {null}, 0, 6, null));
	
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 0, null));

		//footer
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment,
				new int[][] {null}, 0, 0, null));

		// Passes the whole list, starting at 0 with its full size, so one delivery replaces what
		// ListBar shows.
		onFetchData(1, mAllSettings, 0,
				mAllSettings.size(), null);
	}

	
	
	
	private void alertMessage(int strID) {
		AlertDialogHelper.showWelvirixSuccessDialogWithConfirm(mContext, strID);
	}
	
	/**
	 * Called by ListBar to load a page. The page index is ignored because all rows come in one
	 * batch.
	 */
	@Override
	protected void absLoadData(int pageIndex) {
		// Before the first successful reply, an empty UserInformation is used so rows appear at
		// once instead of an empty list.
		if (mUserInfo == null) {
			initListItemCommon(new UserInformation());
		}
		
		if (mOnChangeSettingListener != null) {
			mOnChangeSettingListener.showLoadingUi();
		}
		
		// Asynchronous; onGetUserInfo rebuilds the list or shows an error.
		mNetdisk.queryUserInfo(onGetUserInfo);
		
        mNetdisk.getUserFlowQuoteListener(new NetDiskController.OnGetUserFlowQuotaListener() {
			
			@Override
			public void onGetUserFlowQuota(int code, NetDiskSpaceInfo info) {
				// The quota is stored only on code 1, so a failed request keeps any earlier value.
				if (code == 1) {
					mDiskInfo = info;
				}
				
			}
		});
	}
	
	/**
	 * Lets the hosting screen drive a loading indicator around the user info request; this bar
	 * itself calls only showLoadingUi and hideLoadingUi.
	 */
	public interface OnChangeUserSettingListener {
		public void onModifyCamName(String camName);
		public void onSwitchToDirectMode();
		
		void showLoadingUi();
		void onDataChange();
		void hideLoadingUi();
	}
}
