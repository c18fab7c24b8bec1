/*
 * Shows the account settings screen as a list: section rows, the user's email and contact number
 * from a UserInformation, and a switch-user row. Each load first fills the rows from an empty
 * UserInformation if none is cached, asks the netdisk controller for the user's info, and rebuilds
 * the rows when onGetUserInfo reports code 1. The switch-user row only opens a confirmation
 * dialog; enterLogoutListener then does the actual logout. Calls to the listener set by
 * setOnChangeSettingListener are always null-checked, so the bar works without one.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.welvirix.activity.LoginActivity;
import com.welvirix.adapter.SettingItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.SettingItem;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.UserInformation;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class UserSettingListBar extends ListBar<SettingItem> {

    protected SettingItemAdapter mAdapter;
    Activity mContext;
    UserInformation mUserInfo = null;
    OnChangeUserSettingListener mOnChangeSettingListener;
    private ArrayList<SettingItem> mAllSettings;

    public UserSettingListBar(Activity context) {
        super(context, 0);
        mAdapter = new SettingItemAdapter(context);
        setListAdapter(mAdapter);
        mContext = context;

        mAllSettings = new ArrayList<SettingItem>();
    }

    public void setOnChangeSettingListener(OnChangeUserSettingListener ls) {
        this.mOnChangeSettingListener = ls;
    }

    public interface OnChangeUserSettingListener {

        void onSwitchToDirectMode();

        void onModifyCamName(String name);

        void onDataChange();

        void showLoadingUi();

        void hideLoadingUi();

    }

    /**
     * Starts from a fresh list on every call, so a rebuild with real data never keeps the
     * placeholder rows from an earlier call.
     */
    private void initListItemCommon(UserInformation info) {
        mAllSettings = new ArrayList<SettingItem>();
        mAllSettings.add(new SettingItem("", R.string.base_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("", R.string.email_addr, info.email,
                2, null));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));
        mAllSettings.add(new SettingItem("", R.string.contact, info.mobile_number,
                2, null));
        mAllSettings.add(new SettingItem("", R.string.other, new int[][]{null}, 0, 0, null));
        // Switch User
        mAllSettings
                .add(new SettingItem("", R.string.switch_user, "", 3,
                                     1, onClickLogout));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 0, null));

        // Hands the whole rebuilt list to ListBar in a single call covering index 0 to its size.
        onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
    }

    /**
     * Read when a row is clicked, not when fields are set up, so enterLogoutListener being
     * declared further down is not a problem; it is passed to the dialog as a button handler.
     */
    SettingItemAdapter.SettingCallBackListener onClickLogout = new SettingItemAdapter.SettingCallBackListener() {
        @Override
        public void onSetSomething(SettingItem obj) {
            AlertDialogHelper.showConfirmDialog(
                mContext,
                null,
                mContext.getString(R.string.are_you_sure),
                mContext.getString(R.string.switch_user),
                enterLogoutListener, null, null
            );
        }
    };

    SettingItemAdapter.SettingCallBackListener checkUpdateLs = new SettingItemAdapter.SettingCallBackListener() {
        @Override
        public void onSetSomething(SettingItem obj) {
            checkUpdate();
        }
    };


    /**
     * Compares the installed version code with the newest one known for the app module. If a newer
     * one exists, a popup opens, and its click handler looks up the latest module info and opens
     * its URL in a viewer with ACTION_VIEW. Otherwise a dialog says the app is up to date.
     */
    private void checkUpdate() {

        String versionCode = ActivityUtil.getVersionCode();
        if (UpdateCheckerNew.checkExistNewVersion(mContext, WelvirixApp.getInstance().getAppModuleName(),
                versionCode)) {
            UpdateCheckerNew.upgradeMsgPopup(mContext, WelvirixApp.getInstance().getAppModuleName(),
                                             WelvirixApp.getInstance().getAppModuleName(), versionCode, new DialogInterface.OnClickListener() {

                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {

                                                     ModuleInfo info = UpdateCheckerNew.getLatestFirmwareInfo(mContext, WelvirixApp.getInstance().getAppModuleName());

                                                     Uri url = Uri.parse(info.getUrl());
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
     * Logs out in a set order: drop the QQ account from ShareSDK, both on the platform and in its
     * local store; end the cloud session; clear autologin; reload the session; close this screen;
     * open LoginActivity; then broadcast "action_logout" so other receivers can react.
     */
    DialogInterface.OnClickListener enterLogoutListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            System.out.println("Platform");
            Platform p = ShareSDK.getPlatform(QQ.NAME);
            p.removeAccount();
            p.getDb().removeAccount();
            // Ends the session on the service while its sid is still loaded.
            WelvirixApp.getInstance().getCloudController().userLogout();

            // Cleared before the session is reloaded, so the reload already sees autologin turned
            // off.
            PreferenceUtil.putBoolean("autologin", false);
            LoginUtil.loadLoginSession();

            mContext.finish();
            mContext.overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);

            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);

            mContext.sendBroadcast(new Intent("action_logout"));

        }
    };


    public NetDiskController.OnQueryUserInfoListener onGetUserInfo = new NetDiskController.OnQueryUserInfoListener() {
        @Override
        public void onGetUserInfoMessageListener(int codes, UserInformation info) {
            if (mOnChangeSettingListener != null) {
                mOnChangeSettingListener.hideLoadingUi();
            }
            // Code 1 is success: the info is cached and the rows are rebuilt from it. Any other
            // code goes to the cloud error dialog, and the rows stay as they were.
            if (codes == 1) {
                mUserInfo = info;
                initListItemCommon(info);
            } else {
                AlertDialogHelper.showCloudError(mContext, codes);
            }
        }
    };

    NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();

    @Override
    protected void absLoadData(int offset) {
        // On the first load the rows appear at once, with empty values, before the network
        // answers. Later loads keep the cached rows until the reply arrives.
        if (mUserInfo == null) {
            initListItemCommon(new UserInformation());
        }

        if (mOnChangeSettingListener != null) {
            mOnChangeSettingListener.showLoadingUi();
        }
        // The query is sent on every load, even when info is already cached, so each refresh
        // fetches fresh values.
        mNetdisk.queryUserInfo(onGetUserInfo);

    }


}
