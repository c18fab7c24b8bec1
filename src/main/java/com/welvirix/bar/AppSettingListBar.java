/*
 * Builds the settings screen as a list of SettingItem rows. initListItemCommon rebuilds the whole
 * list from the values known so far and hands it to onFetchData. absLoadData builds the list at
 * once, then asks for the cloud storage quota and the user's camera list; each successful reply
 * stores its value and rebuilds the list. The camera and Wi-Fi rows open their screens only for a
 * logged-in user, and the version row runs an update check.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welvirix.activity.EditCamActivity;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.adapter.SettingItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.SettingItem;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.util.StringUtil2;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class AppSettingListBar extends ListBar<SettingItem> {

	/**
	 * May be null; onSwitcherSettingChange checks it before calling onDataChange.
	 */
	OnChangeSettingListener mOnChangeSettingListener ;
	private ArrayList<CloudCamListItem> mCloudCamList = null;

	public void setOnChangeSettingListener(OnChangeSettingListener ls) {
		mOnChangeSettingListener = ls;
	}

	public interface OnChangeSettingListener {
		public void onDataChange();

		public void onModifyCamName(String name);

		public void onSwitchToDirectMode();

		public void showLoadingUi();

		public void hideLoadingUi();
	}

	public AppSettingListBar(Activity context) {
		super(context, 0);

		mAdapter = new SettingItemAdapter(context);

		setListAdapter(mAdapter);

		// The Activity is used both as the dialog context and to start the camera, Wi-Fi and
		// browser screens.
		mContext = context;

		mAllSettings = new ArrayList<SettingItem>();
	}

	private ArrayList<SettingItem> mAllSettings;
	protected SettingItemAdapter mAdapter;
	Activity mContext;

	/**
	 * Returns null until the quota reply has arrived; afterwards it gives used and total upload
	 * space, each formatted by getSizeStr and joined by "/".
	 */
	private String getCloudStorageInfo() {
		if (mDiskInfo == null) {
			return null;
		}
		return StringUtil2.getSizeStr(mDiskInfo.usedUploadSpace) + "/"
				+ StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
	}

	SettingItemAdapter.SettingCallBackListener onSwitcherSettingChange = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			// Redraws the rows first, then tells the listener, if one is set, that a setting
			// changed.
			notifyDataSetChanged();
			if (mOnChangeSettingListener != null) {
				mOnChangeSettingListener.onDataChange();
			}
		}
	};

	private void initListItemCommon() {
		// Each rebuild makes a new list, leaving the list passed to onFetchData earlier unchanged.
		mAllSettings = new ArrayList<SettingItem>();

		mAllSettings.add(new SettingItem("", R.string.common_setup, new int[][] {
				null }, 0, 0, null));
		
		mAllSettings.add(new SettingItem("", R.string.cloud_space,
				getCloudStorageInfo(), 2, 2, null));

		mAllSettings.add(new SettingItem("", R.string.camera_setup, new int[][] {
				null }, 0, 0, null));

		String savedTimesStr = null;// 获得该用户绑定的摄像机数目
		// Stays null until the camera list reply arrives, so the camera row first shows no count.
		if (mCloudCamList != null) {
			savedTimesStr = mCloudCamList.size() + "";
		}

		mAllSettings.add(new SettingItem("", R.string.camera_manage,
				savedTimesStr, 2,
				openEditCamActivity));

		mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] {null},
				0, 5, null));
	
		
		// The saved Wi-Fi count is read from preferences for the current user id on every rebuild,
		// so it is available at once, unlike the quota and camera count.
		SavedWiFiData data = new SavedWiFiData(WelvirixApp.getInstance()
				.getCloudController().getLoginInfo().getUserId());
		String savedWifiTimesStr = data.getListFromPref().size() + "";// 获得该用户所保存的Wi-Fi设置条目数目
		
		mAllSettings.add(new SettingItem("", R.string.wifi_manage,
				savedWifiTimesStr, 2,
				openSavedWifiListActivity));

		mAllSettings.add(new SettingItem("", R.string.app_setup, new int[][] {
				null }, 0, 0, null));

		mAllSettings.add(new SettingItem("", R.string.notification_option, "",
				2, null));

		mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] {null},
				0, 5, null));
		
		mAllSettings.add(new SettingItem("", R.string.version_info, ActivityUtil.getVersionCode(),
				2, checkUpdateLs));

		// The complete list is reported with code 1 as a single page at offset 0, whose total is
		// its own size.
		onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);

	}

	SettingItemAdapter.SettingCallBackListener checkUpdateLs = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			checkUpdate();
		}
	};

	private void checkUpdate() {
		String curVersion = ActivityUtil.getVersionCode();
		// The check runs on the calling thread and uses getAppModuleName(), so debug and alpha
		// builds compare against the debug module.
		boolean isUpgrade = UpdateCheckerNew.checkExistNewVersion(mContext, WelvirixApp.getInstance().getAppModuleName(),curVersion);
		if (isUpgrade) {
			UpdateCheckerNew.upgradeMsgPopup(mContext,WelvirixApp.getInstance().getAppModuleName(), WelvirixApp.getInstance().getAppModuleName(), curVersion,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm, the latest module info is fetched again and its URL is
							// opened with ACTION_VIEW.
							ModuleInfo info = UpdateCheckerNew.getLatestFirmwareInfo(mContext, WelvirixApp.getInstance().getAppModuleName());
							Uri url = Uri.parse(info.getUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, url);
							mContext.startActivity(it);
						}
					});
		} else {
			// With no newer version, only a message with an OK button is shown.
			alertMessage(R.string.lastest_version_hint);
		}
	}

	private void alertMessage(int strID) {
		new AlertDialog.Builder(mContext).setMessage(strID)
				.setNegativeButton(R.string.ok, null).show();
	}

	private NetDiskSpaceInfo mDiskInfo;
	SettingItemAdapter.SettingCallBackListener openEditCamActivity = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			// Without a login, a failure hint is shown and the camera editor is not opened.
			if (!WelvirixApp.getInstance().isLogin()) {

				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail, R.string.please_login);
				return;
			}

			Intent intent = new Intent(mContext, EditCamActivity.class);
			mContext.startActivity(intent);
		}
	};

	SettingItemAdapter.SettingCallBackListener openSavedWifiListActivity = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			// The same login check as the camera row guards the saved Wi-Fi screen.
			if (!WelvirixApp.getInstance().isLogin()) {
				AlertDialogHelper.showWelvirixHintDialog(mContext,
						R.drawable.p_icon_fail, R.string.please_login);
				return;
			}
			Intent intent = new Intent(mContext, SavedWifiListActivity.class);
			mContext.startActivity(intent);
		}
	};

	/**
	 * These initializers run when the bar is constructed, so WelvirixApp.onCreate must already have
	 * run.
	 */
	NetDiskController mNetdisk = WelvirixApp.getInstance()
			.getNetdiskController();
	private CloudController mCloud = WelvirixApp.getInstance()
			.getCloudController();

	@Override
	protected void absLoadData(int offset) {
		// The list is built straight away with whatever is cached. Replies with code 1 store their
		// data and rebuild, while other codes keep the earlier values. The two replies may arrive
		// in either order; each rebuild reads both stored fields, so the last rebuild reflects
		// every reply received.
		initListItemCommon();
		mNetdisk.getUserFlowQuoteListener(new NetDiskController.OnGetUserFlowQuotaListener() {// 获取数据

					@Override
					public void onGetUserFlowQuota(int code,
							NetDiskSpaceInfo diskInfo) {
						if (code == 1) {
							mDiskInfo = diskInfo;
							initListItemCommon();
						}
					}
				});
		mCloud.camGetCameralist(new CloudController.OnCamGetCameralistListener() {

			@Override
			public void onCamGetCameralist(int code,
					ArrayList<CloudCamListItem> obj) {
				if (code == 1) {
					mCloudCamList = obj;
					initListItemCommon();}
			}
		});
	}

}
