/*
 * Shows the logged-in user's account settings as a list and runs the actions behind its rows.
 * absLoadData builds placeholder rows, then asks NetDiskController for the user info and the flow
 * quota. The info callback rebuilds every row from server data and hands the list to the ListBar
 * base through onFetchData. Row callbacks open the phone-binding screen, delegate name changes to
 * OnInfoSettingListener, or run the password dialog, whose input is checked locally, hashed and
 * sent to CloudController. The logout listener clears the QQ login, turns off autologin and
 * returns to LoginActivity.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.welvirix.activity.BindPhoneActivity;
import com.welvirix.activity.LoginActivity;
import com.welvirix.adapter.UserSettingItemAdapter;
import com.welvirix.adapter.UserSettingItemAdapter.SettingCallBackListener;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.UserSettingItem;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetDiskController.OnQueryUserInfoListener;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.midenor.netdisk.model.UserInformation;
import com.welsalin.android.common.MD5;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class UserInfoSettingItemBar extends ListBar<UserSettingItem>{
	protected UserSettingItemAdapter mAdapter;
	Activity mContext;
	private NetDiskSpaceInfo mDiskInfo;
	private ArrayList<UserSettingItem> mAllSettings;
	
	/**
	 * Of these callbacks, the shown code calls only showLoadingUi and hideLoadingUi, around the
	 * user-info query.
	 */
	static public interface OnChangeUserSettingListener {
		void onSwitchToDirectMode();

		void onDataChange();
		
		void showLoadingUi();

		void hideLoadingUi();

		void onModifyCamName(String ssid);
	}

	static public interface OnInfoSettingListener {
		void onUserNameChange();
	}

	OnChangeUserSettingListener mOnChangeSettingListener;

	OnInfoSettingListener mOnInfoSettingListener;

	public UserInfoSettingItemBar(Activity context) {
		super(context, 0);
		mAdapter = new UserSettingItemAdapter(context);
		setListAdapter(mAdapter);
		this.mContext = context;
		mAllSettings = new ArrayList<UserSettingItem>();
		// Login info is read once at construction and is not assigned again here.
		userInfo = WelvirixApp.getInstance().getCloudController().getLoginInfo();
	}

	public void setOnChangeSettingListener(OnChangeUserSettingListener ls) {
		this.mOnChangeSettingListener = ls;
	}

	UserInformation mUserInfo = null;
	UserInfo userInfo;

	public void setOnInfoSettingListener(OnInfoSettingListener ls) {
		mOnInfoSettingListener = ls;
	}

	private void initListItemCommon(UserInformation info) {

		// Each call replaces the whole list, so a rebuild after the server answers does not append
		// to the placeholder rows.
		mAllSettings = new ArrayList<UserSettingItem>();
		
		// Rows labelled R.string.no_comment carry no value and differ only in the 0, 5 or 6 passed
		// before the listener. They sit between and around the labelled rows.
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 0, null));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 6,null));
		
		mAllSettings.add(new UserSettingItem("",0,R.string.user_name,info.user_name,2, modifyNickName));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 5,null));
		
		mAllSettings.add(new UserSettingItem("",0,R.string.email_addr,info.email,2, null));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 5,null));
				
		//若未绑定会返回空字符串
		if(info.mobile_number==null||TextUtils.isEmpty(info.mobile_number.trim())){
			info.mobile_number= mContext.getResources().getString(R.string.bind_phone_number_do_not_bind);
		}
		mAllSettings.add(new UserSettingItem("",0,R.string.contact,info.mobile_number,2, bindPhone));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 5,null));
		
		
		int sexual;
		// Only gender 1 maps to female; 0, 2 or any other value shows male.
		if(info.gender==1){//1为女性
			sexual= R.string.female;
		}else{
			sexual= R.string.male;
		}
		mAllSettings.add(new UserSettingItem("",0,R.string.gender,mContext.getResources().getString(sexual),2, null));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 6,null));
		
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 0, null));
		
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 6,null));
		
		mAllSettings.add(new UserSettingItem("",0,R.string.modi_pwd,"",2, modifyPwdLs));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 5,null));
		
		mAllSettings.add(new UserSettingItem("",0,R.string.user_setting_relate_acconut,"",2, null));
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 6,null));
		
		
		mAllSettings.add(new UserSettingItem("",0,R.string.no_comment,new int[][] {null},0, 0, null));
		
		// Passes the full list from offset 0, so the base receives all 17 rows at once.
		onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
	}
	
	SettingCallBackListener onClickLogout = new SettingCallBackListener() {
		@Override
		public void onSetSomething(UserSettingItem setItem) {
			// Logout runs only from the dialog's confirm button, through enterLogoutListener.
			AlertDialogHelper.showConfirmDialog(mContext, null,
					mContext.getString(R.string.are_you_sure),
					mContext.getString(R.string.switch_user),
					enterLogoutListener, null, null
					);
		}
	};

	SettingCallBackListener checkUpdateLs = new SettingCallBackListener() {

		@Override
		public void onSetSomething(UserSettingItem setItem) {
			checkUpdate();
		}
	};
	
	//修改密码
	SettingCallBackListener modifyPwdLs = new SettingCallBackListener() {

		@Override
		public void onSetSomething(UserSettingItem setItem) {
			changePassword();
		}
	};

	//绑定手机
	SettingCallBackListener bindPhone = new SettingCallBackListener() {

		@Override
		public void onSetSomething(UserSettingItem setItem) {
			Intent intent = new Intent(mContext,
					BindPhoneActivity.class);
			mContext.startActivity(intent);

		}
	};
	
	//修改用户名
	SettingCallBackListener modifyNickName = new SettingCallBackListener() {

		@Override
		public void onSetSomething(UserSettingItem setItem) {
			// Without a registered OnInfoSettingListener, the tap does nothing.
			if(mOnInfoSettingListener != null){
				mOnInfoSettingListener.onUserNameChange();
			}		
		}
	};
	
	
	DialogInterface.OnClickListener enterLogoutListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			System.out.println("Platform");
			// Removes the QQ account from the ShareSDK platform and from its database before
			// autologin is turned off and the login session is reloaded.
			Platform p = ShareSDK.getPlatform(QQ.NAME);
			p.removeAccount();
			p.getDb().removeAccount();
			
			PreferenceUtil.putBoolean("autologin", false);
			LoginUtil.loadLoginSession();
			
			// overridePendingTransition must follow finish directly to replace the exit animation.
			// The login screen is then started, and the action_logout broadcast lets other
			// receivers react.
			mContext.finish(); 
			mContext.overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right); 
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			mContext.sendBroadcast(new Intent("action_logout"));
		}
	};

	private void checkUpdate() {
		// The current version code is checked against the app's own module name. If a newer
		// version exists, the popup's button opens that module's latest URL through ACTION_VIEW;
		// otherwise the latest-version hint is shown.
		String versionCode = ActivityUtil.getVersionCode();
		if (UpdateCheckerNew.checkExistNewVersion(mContext, WelvirixApp
				.getInstance().getAppModuleName(), versionCode)) {
			// 有新版本
			UpdateCheckerNew.upgradeMsgPopup(mContext, WelvirixApp.getInstance()
					.getAppModuleName(), WelvirixApp.getInstance()
					.getAppModuleName(), versionCode,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ModuleInfo info = UpdateCheckerNew
									.getLatestFirmwareInfo(mContext,
											WelvirixApp.getInstance()
													.getAppModuleName());
							Uri url = Uri.parse(info.getUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, url);
							mContext.startActivity(it);
						}
					});
		} else {
			// 无新版本
			alertMessage(R.string.lastest_version_hint);
		}
	}

	private void alertMessage(int strID) {
		// A plain message whose single OK button only dismisses it.
		new AlertDialog.Builder(mContext)
				.setMessage(strID)
				.setNegativeButton(R.string.ok, null)
				.show();
	}
	
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	
	@Override
	protected void absLoadData(int offset) {
		// Until the server answers, rows are built from an empty UserInformation so the list is
		// not blank. Once mUserInfo is set, later loads keep the current rows while the query
		// runs.
		if (mUserInfo == null) {
			initListItemCommon(new UserInformation());
		}
		
		if (mOnChangeSettingListener != null) {
			mOnChangeSettingListener.showLoadingUi();
		}
		// Both queries answer through callbacks. The user-info answer hides the loading UI; the
		// quota answer does not touch it.
		mNetdisk.queryUserInfo(onGetUserInfo);
		
		mNetdisk.getUserFlowQuoteListener(new NetDiskController.OnGetUserFlowQuotaListener() {
			
			@Override
			public void onGetUserFlowQuota(int ret, NetDiskSpaceInfo diskInfo) {
				// Only a ret of 1 stores the quota. Otherwise mDiskInfo keeps its previous value,
				// which may be null.
				if(ret == 1){
					mDiskInfo = diskInfo;
				}
				
			}
		});
	}
	
	public OnQueryUserInfoListener onGetUserInfo = new OnQueryUserInfoListener() {

		@Override
		public void onGetUserInfoMessageListener(int ret, UserInformation userInfo) {
			if (mOnChangeSettingListener != null) {
				mOnChangeSettingListener.hideLoadingUi();
			}

			// 1 means success. Any other code is shown through showCloudError, and the current
			// rows stay as they were.
			if (ret == 1) {
				mUserInfo = userInfo;
				initListItemCommon(mUserInfo);
				
			} else {
				AlertDialogHelper.showCloudError(mContext, ret);
			}
		}
	};

	private String getCloudStorageInfo(){
		
		// Yields null until a quota has been stored; otherwise it yields used/total, each
		// formatted by StringUtil2.getSizeStr.
		return mDiskInfo==null?null:StringUtil2.getSizeStr(mDiskInfo.usedUploadSpace) + "/"+
		StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
	}
	
	
	private void changePassword() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Inflated once per dialog. The confirm handler reads the three fields from this view when
		// it is pressed.
		final View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_password, null);

		builder.setTitle(R.string.modi_pwd);
		builder.setView(textEntryView);
		
		builder.setPositiveButton(R.string.enter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText oldpwd = (EditText) textEntryView
								.findViewById(R.id.edit_oldpwd);
						EditText newpwd = (EditText) textEntryView
								.findViewById(R.id.edit_newpwd);
						EditText enterpwd = (EditText) textEntryView
								.findViewById(R.id.edit_enterpwd);
						
						String oldPwdText=oldpwd.getText().toString();
						String newPwdText=newpwd.getText().toString();
						String enterpwdText=enterpwd.getText().toString();
						// Checks run in order: length first, then match. A 5-character new
						// password gets the length hint even if both entries agree, while 6 to 32
						// characters inclusive passes. The old password is not checked here, and
						// the dialog closes on either failure.
						if(newPwdText.length()<6||newPwdText.length()>32){
							//提示密码的长度
							alertMessage(R.string.password_len_hint);
						}else{
							if(!newPwdText.equals(enterpwdText)){
								//提示两次输入的密码不一致
								alertMessage(R.string.password_not_same);
							}else{
								ToModifyPassword(oldPwdText,
										newPwdText);
								
							}
						}
						
					}
				});

		builder.setNegativeButton(com.welvirix.allinone.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}
	
	
	private void ToModifyPassword(String old_pwd, final String new_pwd){
		// Both passwords are hashed with MD5.Encode16 before sending, so only digests are passed
		// on. The result arrives on OnModifyUserPwd.
		WelvirixApp.getInstance().getCloudController().ModifyUserPwd(MD5.Encode16(old_pwd), MD5.Encode16(new_pwd), OnModifyUserPwd);
	}
	
	private CloudController.OnUserModiPwdListener OnModifyUserPwd = new CloudController.OnUserModiPwdListener() {
			@Override
			public void onUserModiPwd(int errCode) {
				// 1 means success. Every other code is reported as a wrong password, whatever its
				// cause.
				if(errCode==1){
					alertMessage(R.string.modi_sucess);
				}else{
					alertMessage(R.string.pwd_error);
				}
		}
	};
	

}
