/*
 * Shows and edits one camera's settings as a list of SettingItem rows, in one of two modes picked
 * by the constructor: cloud mode drives an MWController for a CloudCamListItem, and direct mode
 * drives an A9BossController and caches the camera's A9CamSetting values by key. getStatus asks
 * the active controller for status. Status replies reaching mwReciever go through
 * onCommonGetCameraStatus to initSetting, which picks a row layout from the model name, and the
 * rows are then handed to the list with onFetchData. Each layout builder replaces mAllSettings,
 * and saving reads that same list: saveSetting sends one batch of the rows whose cur_position
 * differs from pre_position, and a successful reply makes the current positions the new baseline.
 * Row callbacks handle immediate single-setting writes, renaming, auto sync, firmware upgrade,
 * restoring defaults and opening other screens, and they report to the host through
 * OnChangeSettingListener.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.welvirix.activity.ChannelManageActivity;
import com.welvirix.activity.ComfirmResetWifiHintActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.RegisterCamActivity;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.adapter.SettingItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.model.CamSettingOption;
import com.welvirix.model.SettingItem;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.A9boss.model.A9CamSetting;
import com.midenor.A9boss.model.CamInfo;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.SelfRegInfo;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.middleware.ctrl.MWController;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list shown and the list saved are the same object, mAllSettings. A layout builder never
 * edits it in place; it assigns a new ArrayList, so rows from before a rebuild are not the ones
 * processSettingData walks.
 */
public class A9CamSettingListBar extends ListBar<SettingItem> {
    /**
     * Held as an Activity rather than a plain Context because the row handlers build dialogs on it
     * and start activities for a result.
     */
    Activity mContext;
    protected SettingItemAdapter mAdapter;
    /**
     * Host callbacks for loading UI, save outcome, upgrade start and the switch to direct mode. It
     * stays null until setOnChangeSettingListener is called.
     */
    CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;
    NetDiskController mNetdisk;
    private static final int PAGE_SIZE = 30;

    /**
     * Camera edited in cloud mode. Only the cloud constructor sets it, so the rename, firmware and
     * channel handlers that read it belong to cloud mode.
     */
    private CloudCamListItem mSettingCam;
    /**
     * Model name used to choose the layout. It is filled from the first status that carries one
     * and kept afterwards, because initSetting reads the status only while this is still null.
     */
    private String modelName;
    private String pwdStr;
    /**
     * Starts as an empty status object, so the layout builders and absLoadData have something to
     * read before the first status reply replaces it.
     */
    private CameraStatus mCameraStatus = new CameraStatus();

    private SharedPreferences shareInfo;

    private TextView setting_title;
    private TextView finish_setup;

    /**
     * These three flags are read and written through the public accessors near the end of the
     * class. Of the three, only dev_updating is set from inside, when the user acknowledges a
     * started firmware download.
     */
    private boolean video_hd_down = false;
    private boolean photo_hd_down = false;
    private boolean dev_updating = false;

    /**
     * Registration info used in direct mode. Its uid is compared with the logged-in user id to
     * decide which ownership rows appear and whether auto sync and Wi-Fi management are shown.
     */
    private SelfRegInfo mSelfRegInfo;

    private WifiInfoType mWifiInfo = new WifiInfoType();
    /**
     * Selects the controller that actions use: true routes to mBoss and false to mMWController.
     * Each of the two data constructors creates just one of those controllers.
     */
    private boolean mIsDirectMode;
    private MWController mMWController = null;
    private A9BossController mBoss = null;
    private CloudController mCloud = null;
    private CamInfo mCamInfo;
    /**
     * Direct-mode cache of camera settings, keyed by setting name. initListItemCommon builds its
     * rows from it, and mSettingCallBackListener updates an entry after the camera accepts a new
     * value.
     */
    private Map<String, A9CamSetting> mSettingMap;

    private static final String SSID_PREFIX = "Welvirix_";
    /**
     * SSID values used when the camera reports an access-point SSID change: ssid is the network
     * the phone drops and ssid_vaule is the name then stored in mWifiInfo.
     */
    private String ssid;
    private String ssidName;
    private String ssid_vaule;

    /**
     * Shared base setup that both data constructors call first. It creates and attaches the
     * adapter and starts with an empty row list, so a fetch made before any layout is built
     * publishes zero rows. It sets no mode, so on its own mIsDirectMode stays false and neither
     * controller exists.
     */
    public A9CamSettingListBar(Activity context) {
        super(context, 0);
        mAdapter = new SettingItemAdapter(context);
        setListAdapter(mAdapter);
        mContext = context;
        mAllSettings = new ArrayList<SettingItem>();
    }

    /**
     * The same listener is also given to the adapter, so the row widgets and this bar report
     * loading and changes to one host.
     */
    public void setOnChangeSettingListener(CamSettingListBar.OnChangeSettingListener ls) {
        mOnChangeSettingListener = ls;
        mAdapter.setOnChangeSettingListener(ls);
    }

    /**
     * Cloud-mode setup. mwReciever is already non-null when MWController is built here, because
     * field initializers run inside the delegated one-argument constructor right after its super
     * call.
     */
    public A9CamSettingListBar(Activity context, CloudCamListItem mCurCam) {
        this(context);
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mIsDirectMode = false;
        mSettingCam = mCurCam;
        mContext = context;
        mCloud = WelvirixApp.getInstance().getCloudController();
        mMWController = new MWController(mCloud, mwReciever, mSettingCam.getCamera_id());
    }

    /**
     * Direct-mode setup. No MWController is made, so the firmware-upgrade and switch-to-AP paths,
     * which go through mMWController, have nothing to call in this mode.
     */
    public A9CamSettingListBar(Activity context, ArrayList<A9CamSetting> settings, CamInfo caminfo) {
        this(context);
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mContext = context;
        mCamInfo = caminfo;
        mIsDirectMode = true;
        mCloud = WelvirixApp.getInstance().getCloudController();
        mBoss = new A9BossController();
        mSettingMap = new HashMap<String, A9CamSetting>();
        // Keys are unique in the map. If the list repeats a key, the later entry wins because put
        // replaces the earlier one.
        for (int i = 0; i < settings.size(); i++) {
            A9CamSetting item = settings.get(i);
            mSettingMap.put(item.getKey(), item);
        }
    }

    /**
     * initListItem9965 reads this object's uid in direct mode, so it needs to be set before that
     * layout is built.
     */
    public void setSelfRegInfo(SelfRegInfo regInfo) {
        mSelfRegInfo = regInfo;
    }

    /**
     * Picks the layout by exact, case-sensitive model name. HD Spider, Ghost S, Drift HD GHOST, HD
     * Finder, Stealth 2 and Toshiba A10 take the common layout, and X1 takes initListItem9965. Any
     * other name shows an unsupported-device alert and leaves mAllSettings as it was, and a
     * missing name shows a module-failure alert. For example, a status naming Ghost S selects the
     * common rows; in cloud mode initListItemCommon returns early without mSettingMap, so the list
     * stays unchanged.
     */
    private void initSetting(CameraStatus mCamStatus) {
        mCameraStatus = mCamStatus;
        if (modelName == null) {
            modelName = mCameraStatus.getModel_name();
        }
        String dev_model = modelName;
        if (dev_model != null) {
            if (dev_model.equals("HD Spider")) {
                initListItemCommon();
            } else if (dev_model.equals("Ghost S") || dev_model.equals("Drift HD GHOST")) {
                initListItemCommon();
            } else if (dev_model.equals("HD Finder")) {
                initListItemCommon();
            } else if (dev_model.equals("Stealth 2")) {
                initListItemCommon();
            } else if (dev_model.equals("Toshiba A10")) {
                initListItemCommon();
            } else if (dev_model.equals("X1")) {
                initListItem9965();
            } else {
                new AlertDialog.Builder(mContext).setMessage("Not Support This Device:" + dev_model).setNegativeButton(R.string.ok, null).show();
            }
        } else {
            new AlertDialog.Builder(mContext).setMessage("Get Device Module Fail!").setNegativeButton(R.string.ok, null).show();
        }
    }

    /**
     * Only a successful reply rebuilds and republishes the rows; a failed reply changes nothing
     * and shows nothing.
     */
    private void onCommonGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
        if (bSuccess) {
            mWifiInfo = wifiInfo;
            mCameraStatus = camStatus;
            mWifiInfo = wifiInfo;
            initSetting(camStatus);
            // Publishes the whole list as a single page, starting at offset 0 with its full size
            // as the count.
            onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
        }
    }

    /**
     * Public save entry. processSettingData sends the batch of changed rows, and the outcome comes
     * back through onSetCamSettingsCommonDeal.
     */
    public void saveSetting() {
        processSettingData();
    }

    /**
     * Replaces the frame-rate options of item with those allowed at a resolution position. Each
     * pair is {value sent to the camera, label resource}, and array order is display order, so
     * value 1 (25) is listed before value 0 (30). HD Spider and HD Finder get the same four
     * options whatever pos is. For Stealth 2 at pos 3, the row gets four options with values 1, 0,
     * 4 and 5. A pos outside 0 to 3 on the other two models, or any other model name, leaves item
     * untouched.
     */
    private void initVideoFram(int pos, SettingItem item) {
        String devModel = modelName;
        if (devModel.equals("HD Spider") || devModel.equals("HD Finder")) {
            item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {3, R.string.item_50}, {2, R.string.item_60},});
        } else if (devModel.equals("Ghost S")) {
            switch (pos) {
                case 0:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {4, R.string.item_50}, {2, R.string.item_60},});
                    break;
                case 1:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {3, R.string.item_48}, {4, R.string.item_50}, {2, R.string.item_60}});
                    break;
                case 2:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {4, R.string.item_50}, {2, R.string.item_60}, {5, R.string.item_100}, {6, R.string.item_120},});
                    break;
                case 3:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {4, R.string.item_50}, {2, R.string.item_60}, {5, R.string.item_100}, {6, R.string.item_120}, {7, R.string.item_200}, {8, R.string.item_240},});
                    break;
                default:
                    break;
            }

        } else if (devModel.equals("Stealth 2")) {
            switch (pos) {
                case 0:
                case 1:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30},});
                    break;
                case 2:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {3, R.string.item_50}, {2, R.string.item_60},});
                    break;
                case 3:
                    item.setSelection(new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {4, R.string.item_100}, {5, R.string.item_120},});
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds rows from mSettingMap, so it needs the direct-mode constructor; without it the rows
     * are left as they were. The keys movfmt, output_mode, hdmi_mode and rec_timestamp must all be
     * present, and mCamInfo must be set for the version row.
     */
    private void initListItemCommon() {
        if (mSettingMap == null) {
            return;
        }
        mAllSettings = new ArrayList<SettingItem>();

        A9CamSetting itemData = mSettingMap.get("movfmt");
        // Options here carry string values such as 4KP30, and itemData.getValue() is the camera's
        // current string. A pick on this row is written straight away by mSettingCallBackListener
        // using that string.
        mAllSettings.add(new SettingItem(itemData.getKey(), R.string.video_res, new CamSettingOption[]{new CamSettingOption("4KP30", R.string.item_4KP30),
                new CamSettingOption("4KP25", R.string.item_4KP25),
                new CamSettingOption("4KP24", R.string.item_4KP24),
                new CamSettingOption("2028P30", R.string.item_2028P30),
                new CamSettingOption("2028P25", R.string.item_2028P25),
                new CamSettingOption("1520P60", R.string.item_1520P60),
                new CamSettingOption("1520P50", R.string.item_1520P50),
                new CamSettingOption("1520P48", R.string.item_1520P48),
                new CamSettingOption("1520P30", R.string.item_1520P30),
                new CamSettingOption("1520P25", R.string.item_1520P25),
                new CamSettingOption("1520P24", R.string.item_1520P24),
                new CamSettingOption("1080P120", R.string.item_1080P120),
                new CamSettingOption("1080P60", R.string.item_1080P60),
                new CamSettingOption("1080P50", R.string.item_1080P50),
                new CamSettingOption("1080P30", R.string.item_1080P30),
                new CamSettingOption("1080P25", R.string.item_1080P25),
                new CamSettingOption("720P60", R.string.item_720P60),
                new CamSettingOption("2704P30%20(1:1)", R.string.item_2704P30)},
                itemData.getValue(), 1, mSettingCallBackListener));
        // Separator row with an empty key, no options and no callback. The same kind of row is
        // repeated between setting rows here and in the other layouts.
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));

        A9CamSetting itemData1 = mSettingMap.get("output_mode");
        mAllSettings.add(new SettingItem(itemData1.getKey(), R.string.video_output, new CamSettingOption[]{new CamSettingOption("Off", R.string.item_off),
                new CamSettingOption("cvbs", R.string.item_cvbs),
                new CamSettingOption("hdmi", R.string.item_hdmi)},
                itemData1.getValue(), 1, mSettingCallBackListener));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));

        A9CamSetting itemData2 = mSettingMap.get("hdmi_mode");
        // The camera stores the HDMI mode as a code string, and each code is paired with the
        // resolution label it is shown as.
        mAllSettings.add(new SettingItem(itemData2.getKey(), R.string.hdmi_res, new CamSettingOption[]{new CamSettingOption("32", R.string.item_1080P24),
                new CamSettingOption("33", R.string.item_1080P25),
                new CamSettingOption("34", R.string.item_1080P30),
                new CamSettingOption("60", R.string.item_720P24),
                new CamSettingOption("61", R.string.item_720P25),
                new CamSettingOption("62", R.string.item_720P30)},
                itemData2.getValue(), 1, mSettingCallBackListener));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));

        A9CamSetting itemData3 = mSettingMap.get("rec_timestamp");
        mAllSettings.add(new SettingItem(itemData3.getKey(), R.string.time_stamp, new CamSettingOption[]{new CamSettingOption("Off", R.string.item_off),
                new CamSettingOption("Both", R.string.item_on)}, itemData3.getValue(), 1, mSettingCallBackListener));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));
        // Read-only version row showing mCamInfo.getSw(); it has no callback, so tapping it does
        // nothing.
        mAllSettings.add(new SettingItem("", R.string.version, mCamInfo.getSw(), 2, null));
    }

    /**
     * Lets the user edit a row's SSID text. The new text only changes the row's info and redraws
     * the list; no camera call is made here.
     */
    private SettingItemAdapter.SettingCallBackListener modifyCameraSSIDLs = new SettingItemAdapter.SettingCallBackListener() {
        @Override
        public void onSetSomething(final SettingItem item) {

            AlertDialogHelper.showInputDialog(mContext, R.string.modify_camera_ssid,
                    R.string.modify_camera_ssid, item.info, new OnChangeTextListener() {

                        @Override
                        public void onChangeText(String newText) {
                            item.info = newText;
                            A9CamSettingListBar.this.notifyDataSetChanged();
                        }
                    });

        }
    };

    /**
     * Init itemlist for 9965
     */
    private void initListItem9965() {
        // Rows differ by mode, ownership and firmware version number. Direct mode opens with a
        // registration row and an ownership row, and cloud mode opens with an editable camera
        // name. With getVersionInt() at 2500, for example, cloud mode adds the stream-resolution
        // row (needs 2040), both modes add the prompt-language row (needs 2040), and video
        // resolution keeps its two-option form (the three-option form needs 3000).
        mAllSettings = new ArrayList<SettingItem>();
        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.menu_right_cam_setting_register, "",
                    2, 2, onClickBindingUser));
            // Ownership comes from comparing the registration uid with the logged-in user. Equal
            // gives the registered-by-me row, any other positive uid gives the
            // registered-by-others row, and zero or below gives a blank row.
            if (mSelfRegInfo.getUid() == mCloud.getLoginInfo().getUserId()) {
                mAllSettings.add(new SettingItem("", R.string.registered_by_myself, new int[][]{null}, 0,
                        0, null));
            } else if (mSelfRegInfo.getUid() > 0) {
                mAllSettings.add(new SettingItem("", R.string.registered_by_other_people, new int[][]{null}, 0,
                        0, null));
            } else {
                mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 0,
                        null));
            }
        }

        if (!mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.cam_name, mSettingCam.getCamera_name(),
                    2, 2, onClickCamName));
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0,
                    5, null));
        }

        if (!mIsDirectMode && mCameraStatus.getVersionInt() >= 2040) {
            mAllSettings.add(new SettingItem("sres", R.string.stream_res, new int[][]{{0, R.string.item_240P}, {3, R.string.item_480P},
                    {4, R.string.item_720P}}, mCameraStatus.getStream_resolution(), 1, null));
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));
        }

        mAllSettings.add(new SettingItem("led", R.string.led, new int[][]{{0, 0}, {1, 1}},
                mCameraStatus.getLed_indicator(), 4, null));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));

        // Auto sync is always offered in cloud mode. In direct mode it is offered only when the
        // registration uid matches the logged-in user.
        if (!mIsDirectMode || mSelfRegInfo.getUid() == mCloud.getLoginInfo().getUserId()) {
            mAllSettings.add(new SettingItem("auto_sync", R.string.auto_sync, new int[][]{{0, 0}, {1, 1}},
                    mCameraStatus.getAuto_sync(), 4, mOnChangeAutoSync));
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0,
                    5, null));
        }
        // From 3000 up, video resolution adds 720P60 as value 2 next to 720P30 and 1080P30. Below
        // 3000 it offers only 720P and 1080P.
        if (mCameraStatus.getVersionInt() >= 3000)
            mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][]{{0, R.string.item_720P30}, {2, R.string.item_720P60},
                    {1, R.string.item_1080P30},}, mCameraStatus.getVideo_res(), 1, null));
        else
            mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][]{{0, R.string.item_720P},
                    {1, R.string.item_1080P},}, mCameraStatus.getVideo_res(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));
        mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol, new int[][]{{0, R.string.item_off}, {1, R.string.item_low},
                {2, R.string.item_med}, {3, R.string.item_high}}, mCameraStatus.getSpeaker(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));
        if (mCameraStatus.getVersionInt() >= 2040) {
            mAllSettings.add(new SettingItem("indication_lang", R.string.indication_lang, new int[][]{{0, R.string.item_chinese},
                    {1, R.string.item_english}}, mCameraStatus.getNTC(), 1, null));
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0, 5, null));
        }
        mAllSettings.add(new SettingItem("tl_interval", R.string.shoot_internal, new int[][]{{0, R.string.item_05s},
                {1, R.string.item_1s}, {2, R.string.item_2s}, {3, R.string.item_5s}, {4, R.string.item_10s}, {5, R.string.item_30s},
                {6, R.string.item_60s}}, mCameraStatus.getContinue_shooting(), 1, null));

        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0,
                    5, null));
            mAllSettings.add(new SettingItem("", R.string.format_card, "",
                    2, 2, onClickFormatCard));
        }
        if (mIsDirectMode) {
            // Wi-Fi management appears only for a positive uid equal to the logged-in user. Its
            // text is the count of saved networks; for example, three entries show 3.
            if (mSelfRegInfo != null && mSelfRegInfo.getUid() > 0 &&
                    mSelfRegInfo.getUid() == mCloud.getLoginInfo().getUserId()) {
                mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null},
                        0, 5, null));
                String value2 = "" + mSelfRegInfo.getWifiList().size();
                mAllSettings.add(new SettingItem("", R.string.wifi_manage, value2,
                        2, openSavedWifiListActivity));
            }
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null},
                    0, 5, null));
            // In direct mode this version row is display-only, and a not-owner hint follows it
            // when another user owns the camera. In cloud mode the version row instead opens the
            // firmware check through onCheckVersion.
            mAllSettings.add(new SettingItem("", R.string.version, mCameraStatus.getVersion(),
                    2, null));
            if (mSelfRegInfo != null && mSelfRegInfo.getUid() > 0
                    && mSelfRegInfo.getUid() != mCloud.getLoginInfo().getUserId()) {
                mAllSettings.add(new SettingItem("", R.string.not_owner_cam_hint,
                        new int[][]{null}, 0, 0, null));
            }
        } else {
            mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][]{null}, 0,
                    5, null));
            mAllSettings.add(new SettingItem("", R.string.version, mCameraStatus.getVersion(),
                    2, onCheckVersion));
        }
    }

    /**
     * Init itemlist for 9930
     */
    private void initListItem9930() {
        // Grouped layout in which rows with a heading string and no key start each group. The
        // StreamPlayType row reads its position from local preferences, and processSettingData
        // stores changes to it back there instead of sending them to the camera.
        mAllSettings = new ArrayList<SettingItem>();

        mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("sres", R.string.stream_res, new int[][]{{0, R.string.item_240P}, {3, R.string.item_480P},
                {4, R.string.item_720P}}, mCameraStatus.getStream_resolution(),
                1, null));
        mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate, new int[][]{{1, R.string.item_03M}, {0, R.string.item_04M}, {3, R.string.item_06M}, {4, R.string.item_08M},
                {5, R.string.item_1M}, {6, R.string.item_2M}, {7, R.string.item_3M}, {8, R.string.item_5M},}, mCameraStatus.getStream_bitrate(), 1, null));

        mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype, new int[][]{{0, R.string.smooth},
                {1, R.string.real_time}}, getStreamPlayType(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][]{{2, R.string.item_480P}, {1, R.string.item_720P},
                {0, R.string.item_1080P}}, mCameraStatus.getVideo_res(), 1, null));
        mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate, new int[][]{{2, R.string.item_low}, {1, R.string.item_med},
                {0, R.string.item_high}}, mCameraStatus.getVideoBitrate(), 1, null));
        mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker, new int[][]{{0, R.string.item_auto},
                {1, R.string.item_50HZ}, {2, R.string.item_60HZ}}, mCameraStatus.getFlicker(),
                1, null));

        mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("pres", R.string.photo_res, new int[][]{{2, R.string.item_3MP}, {1, R.string.item_5MP},
                {0, R.string.item_12MP}}, mCameraStatus.getPhoto_res(), 1, null));
        mAllSettings.add(new SettingItem("ae", R.string.mater, new int[][]{{0, R.string.item_center}, {1, R.string.item_average},
                {2, R.string.item_spot}}, mCameraStatus.getMeter_mode(),
                1, null));

        mAllSettings.add(new SettingItem("cntrst", R.string.contrast, new int[][]{{0, R.string.item_soft}, {1, R.string.item_standard},
                {2, R.string.item_hard}}, mCameraStatus.getContrast(),
                1, null));

        mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("mic", R.string.mic_sens, new int[][]{{0, R.string.item_off}, {1, R.string.item_low},
                {2, R.string.item_med}, {3, R.string.item_high}}, mCameraStatus.getMic_sensitivity(),
                1, null));
        mAllSettings.add(new SettingItem("vfov", R.string.fov, new int[][]{{1, R.string.item_90}, {0, R.string.item_135}},
                mCameraStatus.getVideo_fov(), 1, null));

        mAllSettings.add(new SettingItem("wb", R.string.white_balance, new int[][]{{0, R.string.item_auto}, {1, R.string.item_underwater}},
                mCameraStatus.getWhite_balance(), 1, null));
        mAllSettings.add(new SettingItem("off", R.string.camera_off, new int[][]{{0, R.string.item_never}, {1, R.string.item_3min},
                {2, R.string.item_5min}, {3, R.string.item_10min}, {4, R.string.item_20min}}, mCameraStatus.getAuto_shutdown_threshold(),
                1, null));
        mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(),
                2, null));

        mAllSettings.add(new SettingItem("vrotate", R.string.rota_lens, new int[][]{{0, R.string.item_0}, {1, R.string.item_180}},
                mCameraStatus.getVideo_rotation(), 1, null));
        mAllSettings.add(new SettingItem("led", R.string.led, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getLed_indicator(), 1, null));
        mAllSettings.add(new SettingItem("beep", R.string.beep, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getBeep_indicator(), 1, null));
        mAllSettings.add(new SettingItem("dirstream", R.string.direct_stream, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getDirect_streaming(), 1, null));
        mAllSettings.add(new SettingItem("dircloud", R.string.direct_cloud, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getDirect_cloud(), 1, null));
        // The SSID row appears only in direct mode. It shows the SSID from the status's Wi-Fi info
        // and has no callback.
        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
                    mCameraStatus.getmWifiInfo().getWifi_ssid(),
                    2, null));
        }
        mAllSettings.add(new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, null));
        mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, null));
    }

    /**
     * Init itemlist for 9960
     */
    private void initListItem9960() {
        // Like the 9930 layout, plus stream and video frame-rate rows. The video-resolution row
        // carries changeVideoFramItem, so choosing a new resolution re-filters the frame-rate
        // choices.
        mAllSettings = new ArrayList<SettingItem>();
        mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("sres", R.string.stream_res, new int[][]{{0, R.string.item_240P}, {3, R.string.item_480P}, {4, R.string.item_720P}},
                mCameraStatus.getStream_resolution(), 1, null));
        mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate, new int[][]{{1, R.string.item_03M}, {0, R.string.item_04M}, {3, R.string.item_06M},
                        {4, R.string.item_08M}, {5, R.string.item_1M}, {6, R.string.item_2M}, {7, R.string.item_3M}, {8, R.string.item_5M}},
                mCameraStatus.getStream_bitrate(), 1, null));
        mAllSettings.add(new SettingItem("sfr", R.string.stream_framerate, new int[][]{{5, R.string.item_3}, {4, R.string.item_5}, {3, R.string.item_6}, {2, R.string.item_10},
                        {1, R.string.item_15}, {0, R.string.item_30}}, mCameraStatus.getStream_framerate(),
                1, null));
        mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype, new int[][]{{0, R.string.smooth},
                {1, R.string.real_time}}, getStreamPlayType(),
                1, null));
        mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][]{{3, R.string.item_480P}, {2, R.string.item_720P}, {1, R.string.item_960P},
                        {0, R.string.item_1080P}}, mCameraStatus.getVideo_res(),
                1, changeVideoFramItem));
        mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate, new int[][]{{2, R.string.item_low}, {1, R.string.item_med}, {0, R.string.item_high}},
                mCameraStatus.getVideoBitrate(), 1, null));

        mAllSettings.add(new SettingItem("vfr", R.string.video_framerate, new int[][]{{1, R.string.item_25}, {0, R.string.item_30}, {4, R.string.item_50}, {2, R.string.item_60},
                        {5, R.string.item_100}, {6, R.string.item_120}}, mCameraStatus.getVideo_framerate(),
                1, null));
        // Applied to the frame-rate row just added, the last element, so its options match the
        // camera's current resolution before the list is shown.
        initVideoFram(mCameraStatus.getVideo_res(), mAllSettings.get(mAllSettings.size() - 1));

        // The loop-recording rows appear only in direct mode.
        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("cardv", R.string.cycle_shoot, new int[][]{{0, R.string.off}, {1, R.string.on}},
                    mCameraStatus.getCardv_enable(), 1, null));
            mAllSettings.add(new SettingItem("cardv_interval", R.string.cardv_interval, new int[][]{{1, R.string.item_1min}, {2, R.string.item_3min}, {0, R.string.item_5min},
                    {3, R.string.item_10min}, {4, R.string.item_15min}}, mCameraStatus.getCardv_interval(),
                    1, null));
        }

        mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker, new int[][]{{0, R.string.item_auto}, {1, R.string.item_50HZ}, {2, R.string.item_60HZ}},
                mCameraStatus.getFlicker(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("pres", R.string.photo_res, new int[][]{{2, R.string.item_5MP}, {1, R.string.item_8MP},
                {0, R.string.item_12MP}}, mCameraStatus.getPhoto_res(), 1, null));
        mAllSettings.add(new SettingItem("ae", R.string.mater, new int[][]{{0, R.string.item_center}, {1, R.string.item_average}, {2, R.string.item_spot}},
                mCameraStatus.getMeter_mode(), 1, null));
        mAllSettings.add(new SettingItem("cntrst", R.string.contrast, new int[][]{{0, R.string.item_soft}, {1, R.string.item_standard}, {2, R.string.item_hard}},
                mCameraStatus.getContrast(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("mic", R.string.mic_sens, new int[][]{{0, R.string.item_off}, {1, R.string.item_low}, {2, R.string.item_med},
                {3, R.string.item_high}}, mCameraStatus.getMic_sensitivity(), 1, null));
        mAllSettings.add(new SettingItem("vfov", R.string.fov, new int[][]{{2, R.string.item_90}, {1, R.string.item_127}, {0, R.string.item_160}},
                mCameraStatus.getVideo_fov(), 1, null));
        mAllSettings.add(new SettingItem("scene", R.string.scene_mode, new int[][]{{0, R.string.item_normal}, {1, R.string.item_vivid}, {2, R.string.item_lowlight}},
                mCameraStatus.getScene_mode(), 1, null));
        mAllSettings.add(new SettingItem("exposure", R.string.exposure, new int[][]{{4, R.string.item_ng2}, {3, R.string.item_ng1}, {0, R.string.item_0},
                        {1, R.string.item_pl1}, {2, R.string.item_pl2}}, mCameraStatus.getExposure(),
                1, null));
        mAllSettings.add(new SettingItem("off", R.string.camera_off, new int[][]{{0, R.string.item_never}, {1, R.string.item_3min}, {2, R.string.item_5min},
                        {3, R.string.item_10min}, {4, R.string.item_20min}}, mCameraStatus.getAuto_shutdown_threshold(),
                1, null));
        mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(),
                2, null));
        mAllSettings.add(new SettingItem("led", R.string.led, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getLed_indicator(), 1, null));
        mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol, new int[][]{{3, R.string.item_off}, {2, R.string.item_low}, {0, R.string.item_med},
                {1, R.string.item_high}}, mCameraStatus.getSpeaker(), 1, null));
        mAllSettings.add(new SettingItem("stamp", R.string.time_stamp, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getTime_stamp(), 1, null));

        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
                    mCameraStatus.getmWifiInfo().getWifi_ssid(),
                    2, null));
        }
        mAllSettings.add(new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, null));
        mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, null));
    }

    /**
     * Init itemlist for 9961
     */
    private void initListItem9961() {
        // A smaller grouped layout: two video resolutions, no frame-rate row, and two
        // field-of-view options with values 3 and 4.
        mAllSettings = new ArrayList<SettingItem>();

        mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("sres", R.string.stream_res, new int[][]{{0, R.string.item_240P}, {3, R.string.item_480P}, {4, R.string.item_720P}},
                mCameraStatus.getStream_resolution(), 1, null));
        mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate, new int[][]{{1, R.string.item_03M}, {0, R.string.item_04M}, {3, R.string.item_06M},
                        {4, R.string.item_08M}, {5, R.string.item_1M}, {6, R.string.item_2M}, {7, R.string.item_3M}, {8, R.string.item_5M}},
                mCameraStatus.getStream_bitrate(), 1, null));
        mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype, new int[][]{{0, R.string.smooth},
                {1, R.string.real_time}}, getStreamPlayType(),
                1, null));
        mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][]{{2, R.string.item_480P},
                {1, R.string.item_720P}}, mCameraStatus.getVideo_res(),
                1, null));

        mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker, new int[][]{{0, R.string.item_auto},
                {1, R.string.item_50HZ}, {2, R.string.item_60HZ}}, mCameraStatus.getFlicker(),
                1, null));

        mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("ae", R.string.mater, new int[][]{{0, R.string.item_center}, {1, R.string.item_average},
                {2, R.string.item_spot}}, mCameraStatus.getMeter_mode(),
                1, null));

        mAllSettings.add(new SettingItem("cntrst", R.string.contrast, new int[][]{{0, R.string.item_soft}, {1, R.string.item_standard}, {2, R.string.item_hard}},
                mCameraStatus.getContrast(), 1, null));

        mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][]{null}, 0,
                0, null));
        mAllSettings.add(new SettingItem("mic", R.string.mic_sens, new int[][]{{0, R.string.item_off}, {1, R.string.item_low},
                {2, R.string.item_med}, {3, R.string.item_high}}, mCameraStatus.getMic_sensitivity(), 1, null));
        mAllSettings.add(new SettingItem("vfov", R.string.fov, new int[][]{{3, R.string.item_105}, {4, R.string.item_65}},
                mCameraStatus.getVideo_fov(), 1, null));
        mAllSettings.add(new SettingItem("off", R.string.camera_off, new int[][]{{0, R.string.item_never}, {1, R.string.item_3min}, {2, R.string.item_5min},
                {3, R.string.item_10min}, {4, R.string.item_20min}}, mCameraStatus.getAuto_shutdown_threshold(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(), 2, null));

        mAllSettings.add(new SettingItem("vrotate", R.string.rota_lens, new int[][]{{0, R.string.item_0}, {1, R.string.item_180}},
                mCameraStatus.getVideo_rotation(), 1, null));
        mAllSettings.add(new SettingItem("led", R.string.led, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getLed_indicator(), 1, null));
        mAllSettings.add(new SettingItem("beep", R.string.beep, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getBeep_indicator(), 1, null));
        mAllSettings.add(new SettingItem("stamp", R.string.time_stamp, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getTime_stamp(), 1, null));

        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
                    mCameraStatus.getmWifiInfo().getWifi_ssid(),
                    2, null));
        }
        mAllSettings.add(new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, null));
        mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, null));

    }

    /**
     * Init itemlist for 9963
     */
    private void initListItem9963() {
        // Same structure as the 9960 layout, but with a four-option frame-rate row. Its closing
        // row opens the restore-defaults confirmation through restoreDefault.
        mAllSettings = new ArrayList<SettingItem>();
        mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("sres", R.string.stream_res, new int[][]{{0, R.string.item_240P}, {3, R.string.item_480P}, {4, R.string.item_720P}},
                mCameraStatus.getStream_resolution(), 1, null));
        mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate, new int[][]{{1, R.string.item_03M}, {0, R.string.item_04M}, {3, R.string.item_06M},
                        {4, R.string.item_08M}, {5, R.string.item_1M}, {6, R.string.item_2M}, {7, R.string.item_3M}, {8, R.string.item_5M}},
                mCameraStatus.getStream_bitrate(), 1, null));
        mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype, new int[][]{{0, R.string.smooth},
                {1, R.string.real_time}}, getStreamPlayType(),
                1, null));
        mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][]{{3, R.string.item_480P}, {2, R.string.item_720P}, {1, R.string.item_960P},
                        {0, R.string.item_1080P}}, mCameraStatus.getVideo_res(),
                1, changeVideoFramItem));
        mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate, new int[][]{{2, R.string.item_low}, {1, R.string.item_med}, {0, R.string.item_high}},
                mCameraStatus.getVideoBitrate(), 1, null));

        mAllSettings.add(new SettingItem("vfr", R.string.video_framerate, new int[][]{{2, R.string.item_25}, {0, R.string.item_30}, {3, R.string.item_50}, {1, R.string.item_60}},
                mCameraStatus.getVideo_framerate(), 1, null));
        // For the model names that initVideoFram knows, the options just set are replaced straight
        // away. For any other model they stay as listed above.
        initVideoFram(mCameraStatus.getVideo_res(), mAllSettings.get(mAllSettings.size() - 1));

        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("cardv", R.string.cycle_shoot, new int[][]{{0, R.string.off}, {1, R.string.on}},
                    mCameraStatus.getCardv_enable(), 1, null));
            mAllSettings.add(new SettingItem("cardv_interval", R.string.cardv_interval, new int[][]{{1, R.string.item_1min}, {2, R.string.item_3min}, {0, R.string.item_5min},
                    {3, R.string.item_10min}, {4, R.string.item_15min}}, mCameraStatus.getCardv_interval(),
                    1, null));
        }

        mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker, new int[][]{{0, R.string.item_auto}, {1, R.string.item_50HZ},
                {2, R.string.item_60HZ}}, mCameraStatus.getFlicker(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("pres", R.string.photo_res, new int[][]{{2, R.string.item_3MP}, {1, R.string.item_5MP}, {0, R.string.item_12MP}},
                mCameraStatus.getPhoto_res(), 1, null));
        mAllSettings.add(new SettingItem("ae", R.string.mater, new int[][]{{0, R.string.item_center}, {1, R.string.item_average}, {2, R.string.item_spot}},
                mCameraStatus.getMeter_mode(), 1, null));
        mAllSettings.add(new SettingItem("cntrst", R.string.contrast, new int[][]{{0, R.string.item_soft}, {1, R.string.item_standard},
                {2, R.string.item_hard}}, mCameraStatus.getContrast(), 1, null));
        mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][]{null}, 0, 0, null));
        mAllSettings.add(new SettingItem("mic", R.string.mic_sens, new int[][]{{3, R.string.item_off}, {2, R.string.item_low}, {0, R.string.item_med},
                {1, R.string.item_high}}, mCameraStatus.getMic_sensitivity(), 1, null));
        mAllSettings.add(new SettingItem("vfov", R.string.fov, new int[][]{{1, R.string.item_90}, {0, R.string.item_135}}, mCameraStatus.getVideo_fov(),
                1, null));
        mAllSettings.add(new SettingItem("off", R.string.camera_off, new int[][]{{0, R.string.item_never}, {1, R.string.item_2min}, {2, R.string.item_5min},
                        {3, R.string.item_10min}, {4, R.string.item_20min}, {5, R.string.item_30min}}, mCameraStatus.getAuto_shutdown_threshold(),
                1, null));
        mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(), 2, null));
        mAllSettings.add(new SettingItem("led", R.string.led, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getLed_indicator(), 1, null));
        mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol, new int[][]{{3, R.string.item_off}, {2, R.string.item_low}, {0, R.string.item_med},
                {1, R.string.item_high}}, mCameraStatus.getSpeaker(), 1, null));
        mAllSettings.add(new SettingItem("stamp", R.string.time_stamp, new int[][]{{0, R.string.item_off}, {1, R.string.item_on}},
                mCameraStatus.getTime_stamp(), 1, null));

        if (mIsDirectMode) {
            mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
                    mCameraStatus.getmWifiInfo().getWifi_ssid(),
                    2, null));
        }
        mAllSettings.add(new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, null));
        mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, restoreDefault));
    }

    /**
     * Runs when the resolution row changes. It finds the row keyed vfr and rebuilds that row's
     * options from the resolution row's cur_position, which is the index of the chosen option in
     * that row's selection array. In the 9960 layout, picking 1080P, the fourth option, passes 3.
     */
    private SettingItemAdapter.SettingCallBackListener changeVideoFramItem = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {
            for (SettingItem setting_item : mAllSettings) {
                if (setting_item.jsonName.equals("vfr")) {
                    initVideoFram(item.cur_position, setting_item);

                }
                if (setting_item.jsonName.equals("fov")) {
                }
            }
        }
    };

    /**
     * Plain message box with one OK button that only closes it.
     */
    private void alertMessage(int strID) {
        new AlertDialog.Builder(mContext).setMessage(strID).setNegativeButton(R.string.ok, null)
                .show();
    }

    /**
     * Direct-mode immediate write for a single row: the value at cur_position is sent through
     * mBoss. Unlike the batch save, success here is code 0. On success the cached map entry takes
     * the new value, so later rebuilds from mSettingMap show it. refreshAllData runs after either
     * outcome.
     */
    private SettingItemAdapter.SettingCallBackListener mSettingCallBackListener =
            new SettingItemAdapter.SettingCallBackListener() {
        @Override
        public void onSetSomething(final SettingItem item) {
            if (mOnChangeSettingListener != null) {
                mOnChangeSettingListener.showLoadingUi();
            }
            // Read before the asynchronous call, so the value sent and the value cached on success
            // are the same string.
            final String newvalue = item.seletion[item.cur_position].value;
            mBoss.setSetting(item.jsonName, newvalue, new A9BossController.OnCommonResListener() {
                @Override
                public void onCommonRes(int success) {
                    if (mOnChangeSettingListener != null) {
                        mOnChangeSettingListener.hideLoadingUi();
                    }
                    if (success == 0) {
                        AlertDialogHelper.showWelvirixSuccessDialog(mContext,
                                R.string.setup_save_sucess);
                        mSettingMap.get(item.jsonName).setValue(newvalue);
                    } else {
                        AlertDialogHelper.showWelvirixHintDialog(mContext,
                                R.string.loading_fail);
                    }
                    refreshAllData();
                }
            });
        }
    };

    SettingItemAdapter.SettingCallBackListener onClickFormatCard = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {
            AlertDialogHelper.showConfirmDialog(mContext, R.string.format_memory_card_hint,
                    R.string.format_memory_card_hint,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final WelvirixLoadingDialog laodingLdg = new
                                    WelvirixLoadingDialog(mContext, R.string.loading);
                            laodingLdg.show();
                        }
                    });

        }
    };

    /**
     * Registering a camera requires that auto login is stored as on. The autologin preference
     * defaults to false when absent, and in that case a no-account failure is shown instead of
     * opening RegisterCamActivity.
     */
    SettingItemAdapter.SettingCallBackListener onClickBindingUser = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {
            boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
            if(bAutoLogin == false) {
                AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.no_login_account);
                return;
            }
            Intent intent = new Intent(mContext, RegisterCamActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Renames optimistically: the camera object and the row change, and the list redraws before
     * the cloud replies. Any reply code other than 1 shows the cloud error and restores the old
     * name, which was captured before the dialog opened.
     */
    SettingItemAdapter.SettingCallBackListener onClickCamName = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(final SettingItem item) {
            final String oldCamName = mSettingCam.getCamera_name();
            AlertDialogHelper.showInputDialog(mContext, R.string.modify_camname,
                    R.string.modify_camname, oldCamName, new OnChangeTextListener() {
                        @Override
                        public void onChangeText(final String newText) {
                            mOnChangeSettingListener.showLoadingUi();
                            //Change mSettingCam camera name
                            mSettingCam.setCamera_name(newText);
                            item.info = newText;
                            mAdapter.notifyDataSetChanged();
                            mCloud.camSetting(mSettingCam.getCamera_id(), newText, mSettingCam.getIsPublic(),
                                    mSettingCam.getType(), mSettingCam.getDescription(), new CloudController.OnCamSettingListener() {

                                        @Override
                                        public void onCamSetting(int code, JSONObject obj) {
                                            mOnChangeSettingListener.hideLoadingUi();
                                            if (code != 1) {
                                                AlertDialogHelper.showCloudError(mContext, code);
                                                item.info = oldCamName;
                                                mSettingCam.setCamera_name(oldCamName);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });

                        }
                    });
        }
    };

    /**
     * Offers an upgrade only when UpdateCheckerNew reports newer firmware for the current model
     * and version. Before the upgrade prompt it checks free card space from the global record
     * status; under 100 MB it shows the card-full warning instead. With no newer version, it tells
     * the user the firmware is the latest.
     */
    SettingItemAdapter.SettingCallBackListener onCheckVersion = new SettingItemAdapter.SettingCallBackListener() {
        @Override
        public void onSetSomething(SettingItem item) {
            if (mCameraStatus != null && UpdateCheckerNew.checkExistNewVersion(mContext,
                    mCameraStatus.getModel_name(), mCameraStatus.getVersion())) {
                //Check mem card full or not
                if(checkCardFull(MWController.getGlobalRecordStatus().getMemory())) {
                    showMemCardFullWarning();
                }
                else {
                    UpdateCheckerNew.upgradeMsgPopup(mContext,
                        mSettingCam.getCamera_name(), mCameraStatus.getModel_name(),
                        mCameraStatus.getVersion(), oncomfirmls);
                }
            } else {
                alertMessage(R.string.lastest_version_hint);
            }
        }
    };

    /**
     * Runs when the user accepts the upgrade prompt. The camera id is stored under
     * lastUpgradingCamId first, even when no firmware info is found. The download starts only if
     * the latest firmware info for the model is available, using its url, file name and both
     * sizes.
     */
    private DialogInterface.OnClickListener oncomfirmls = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModuleInfo updateInfo = UpdateCheckerNew.getLatestFirmwareInfo(mContext,
                    mCameraStatus.getModel_name());
            PreferenceUtil.putString("lastUpgradingCamId",
                    mSettingCam.getCamera_id());
            if (updateInfo != null) {
                mMWController.startFwDownload(updateInfo.getUrl(), updateInfo.getFilename(),
                        updateInfo.getFilesize(), updateInfo.getUnzipsize());
            }
        }
    };

    /**
     * Receiver handed to MWController in cloud mode. The cloud and local status callbacks both go
     * to onCommonGetCameraStatus, and both save-result callbacks lead to
     * onSetCamSettingsCommonDeal.
     */
    private ReceiverAdapter mwReciever = new ReceiverAdapter() {

        @Override
        public void onGetCameraStatusCloud(boolean bSuccess, CameraStatus camStatus,
                WifiInfoType wifiInfo) {
            onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
        }

        @Override
        public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus,
                WifiInfoType wifiInfo) {
            onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
        }

        // A refused start shows the failure. Status 5 is set as soon as an accepted start is
        // reported. dev_updating becomes true, and onUpgrading fires, only after the user taps OK.
        @Override
        public void onStartFwDownload(int bSuccess) {
            if (bSuccess != 1) {
                AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.send_upgrading_cmd_fail);
                return;
            }
            mSettingCam.setStatus(5);
            new AlertDialog.Builder(mContext).setTitle(R.string.cam_in_upgrade_process)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setDev_updating(true);
                            if (mOnChangeSettingListener != null) {
                                mOnChangeSettingListener.onUpgrading();
                            }
                        }
                    }).create().show();
        }

        // Confirms a time sync and writes the phone's current local time into the status as text.
        // getYear counts from 1900 and getMonth from 0, hence the added 1900 and 1. No field is
        // zero-padded, so five past nine shows as 9:5.
        @Override
        public void onSetGenDate(int errCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.info);
            builder.setMessage(R.string.time_sync_sccuess);
            builder.setPositiveButton(R.string.ok, null);
            builder.create();
            builder.show();
            Calendar calendar = Calendar.getInstance();
            Date nowDate = new Date(calendar.getTimeInMillis());
            String showDate = nowDate.getYear() + 1900 + "-";
            showDate += (nowDate.getMonth() + 1) + "-";
            showDate += +nowDate.getDate() + "  ";
            showDate += nowDate.getHours() + ":";
            showDate += nowDate.getMinutes();
            mCameraStatus.setTime(showDate);
        }

        // true means the camera accepted the new SSID. The new name is then kept in mWifiInfo, the
        // phone drops the old network, and a hint screen opens with pwdStr passed as
        // EXTRA_RESET_WIFI_PWD. false shows the save failure instead.
        @Override
        public void onSetApSSID(boolean errCode) {
            if (errCode) {
                mWifiInfo.setWifi_ssid(ssid_vaule);
                NetworkUtil.disconnectWifi(mContext, ssid);

                Intent intent = new Intent();
                intent.setClass(mContext, ComfirmResetWifiHintActivity.class);
                intent.putExtra("EXTRA_RESET_WIFI_PWD", pwdStr);
                mContext.startActivity(intent);

            } else {
                alertMessage(R.string.save_fail);
            }
        }

        @Override
        public void onSetGenBeep(int errCode, int value) {
        }

        @Override
        public void onSetVideoRes(boolean bSuccess, int res) {
        }

        @Override
        public void onSetVideFramerate(int errCode, int frate) {
        }

        @Override
        public void onSetVideoFOV(int errCode, int fov) {
        }

        @Override
        public void onSetVideoAntiFlicker(int errCode, int flicker) {
        }

        @Override
        public void onSetCameraRegisterInfo(boolean bSuccess) {
        }

        // Turns the boolean reply into the shared code convention: 1 for success, -1 for failure.
        @Override
        public void onSetCameraSetting1(boolean bSuccess) {
            if (bSuccess) {
                onSetCamSettingsCommonDeal(1);
            } else {
                onSetCamSettingsCommonDeal(-1);
            }
        }

        // Hides the loading UI that restoreDefault showed and refreshes the list, whatever errCode
        // holds.
        @Override
        public void onRestoreCameraDefaultSetting(int errCode) {
            if (mOnChangeSettingListener != null) {
                mOnChangeSettingListener.hideLoadingUi();
            }
            refreshAllData();

        }

        // The code is passed on unchanged; only 1 counts as success.
        @Override
        public void onSet_Cam_Settings(int errCode) {
            onSetCamSettingsCommonDeal(errCode);
        }

        @Override
        public void onSetStreamRes(int errCode, int res) {
        }

        @Override
        public void onRebootCamera(int bSuccess) {
        }

        @Override
        public void onStartCapture(boolean bSuccess) {
        }

        @Override
        public void onStartConShoot(boolean bSuccess) {
        }

        @Override
        public void onStartRecordVideo(int bSuccess) {
        }

        @Override
        public void onStopRecordVideo(boolean bSuccess) {
        }

        @Override
        public void onStopConShoot(boolean bSuccess) {
        }

        @Override
        public void onSetPreviewMode(boolean bSuccess, int mode) {
        }

        @Override
        public void onSetConShootMode(boolean bSuccess, int mode) {
        }

        @Override
        public void onSetPhotoRes(boolean bSuccess, int res) {
        }

        @Override
        public void onSetStreamBitRate(boolean bSuccess, int value) {
        }

        @Override
        public void onSetGenRotaingLens(int errCode, int value) {
        }

        @Override
        public void onSetDZoom(boolean bSuccess, int value) {
        }

        @Override
        public void onSetGenCameraOff(int errCode, int value) {
        }

        @Override
        public void onSetGenMicSen(int errCode, int value) {
        }

        @Override
        public void onSetPhotoConShooting(int errCode, int internal) {
        }

        @Override
        public void onSetGenLEDIndicator(int errCode, int value) {
        }

        @Override
        public void onSetStreamMode(boolean bSuccess, int value) {
        }

        @Override
        public void onGetLatestMedia(boolean bSuccess, int mediaType, LatestMedia value) {
        }

        @Override
        public void onDelMediaFile(int errCode) {
        }

        @Override
        public void onGetLatestFileChangeTime(int errCode, String time) {
        }

        @Override
        public void onDeleteFile(boolean bSuccess) {
        }

        @Override
        public void onResponseError(int errCode) {
        }

        @Override
        public void onDealtResponse(boolean bSuccess) {
        }

        @Override
        public void onListFile(int errCode, List<CamFile> list) {
        }

        @Override
        public void onEnableDLNA(boolean bSuccess, int enable) {
        }

        @Override
        public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {
        }

        @Override
        public void onGetCameraCapacity(boolean bSuccess) {
        }

        @Override
        public void onSetStreamEncodeConfig(boolean bSuccess) {
        }

        @Override
        public void onResetStream(boolean bSuccess) {
        }

        @Override
        public void onStopFwDownload(int bSuccess) {
        }

        @Override
        public void onSetStreamGop(boolean bSuccess, int value) {
        }

        @Override
        public void onDelMultiMediaFiles(int errCode) {
        }

        @Override
        public void onSetPhotoAEMeter(int errCode, int value) {
        }

        @Override
        public void onSetPhotoWhiteBalance(int errCode, int value) {
        }

        @Override
        public void onSetPhotoContrast(int errCode, int value) {
        }

        @Override
        public void onSetPhotoSelftimer(int errCode, int value) {
        }

        @Override
        public void onGetStreamSetting(int errCode, StreamConfig settings) {
        }

        @Override
        public void onResetTsBuffer(int errCode) {
        }

        @Override
        public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
        }
    };

    /**
     * Confirmation step before restoring defaults. On Enter, the loading UI is shown and the
     * request goes to mBoss in direct mode or mMWController in cloud mode.
     * onRestoreCameraDefaultSetting in mwReciever is the handler that hides the loading UI and
     * refreshes.
     */
    SettingItemAdapter.SettingCallBackListener restoreDefault = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.info)
                    .setMessage(
                            mContext.getString(R.string.confirm_rest))
                    .setPositiveButton(
                            mContext.getString(R.string.enter), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mOnChangeSettingListener != null) {
                                        mOnChangeSettingListener.showLoadingUi();
                                    }
                                    if(mIsDirectMode) {
                                        mBoss.restoreDefaultSetting();
                                    }
                                    else {
                                        mMWController.restoreCameraDefaultSetting();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(
                            mContext.getString(com.welvirix.allinone.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    };

    /**
     * Ownership is checked again at tap time against the current login, because the row was built
     * earlier. A non-owner gets a warning hint instead of SavedWifiListActivity.
     */
    SettingItemAdapter.SettingCallBackListener openSavedWifiListActivity = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {

            int uid = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();

            if (uid == mSelfRegInfo.getUid()) {
                Intent intent = new Intent(mContext, SavedWifiListActivity.class);
                mContext.startActivity(intent);
            } else {
                AlertDialogHelper
                        .showWelvirixHintDialog(mContext, R.drawable.p_icon_warning,
                                R.string.not_owner_hint);
            }
        }
    };

    /**
     * After confirmation, asks the cloud-mode controller to switch the camera's Wi-Fi to
     * access-point mode. When that call answers, it hides the loading UI and tells the host to
     * switch to direct mode.
     */
    SettingItemAdapter.SettingCallBackListener switchToDirectCam = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {

            AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint,
                    R.string.switch_to_direct_cam_hint,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mOnChangeSettingListener.showLoadingUi();
                            mMWController.switchWifiToAp(new BossListener.OnSwitchWifiModeListener() {
                                @Override
                                public void onSwitchWifiMode(boolean success) {
                                    mOnChangeSettingListener.hideLoadingUi();
                                    if(mOnChangeSettingListener != null) {
                                        mOnChangeSettingListener.onSwitchToDirectMode();
                                    }
                                }
                            });
                        }
                    });
        }
    };

    /**
     * Current rows. The base constructor creates the list empty, and each layout builder replaces
     * it.
     */
    private ArrayList<SettingItem> mAllSettings;

    /**
     * Collects every row whose cur_position differs from pre_position. Three keys are app-side and
     * go to SharedPreferences instead: StreamPlayType, video_mode_ and photo_mode_. Every other
     * changed row adds its key and the value at cur_position. For example, a vres row moved from
     * position 0 to 2, whose option at index 2 has value 1, adds vres and 1 to the batch.
     */
    private void processSettingData() {
        if (mOnChangeSettingListener != null) {
            mOnChangeSettingListener.showLoadingUi();
        }
        ArrayList<String> add_names = new ArrayList<String>();
        ArrayList<String> add_setup_data = new ArrayList<String>();
        for (int i = 0; i < mAllSettings.size(); i++) {
            if (mAllSettings.get(i).pre_position != mAllSettings.get(i).cur_position) {
                if (mAllSettings.get(i).jsonName.equals("StreamPlayType")) {
                    setStreamPlayType(mAllSettings.get(i).cur_position);
                } else if (mAllSettings.get(i).jsonName.equals("video_mode_")) {
                    setVidwoDown(mAllSettings.get(i).cur_position);
                } else if (mAllSettings.get(i).jsonName.equals("photo_mode_")) {
                    setPhotoDown(mAllSettings.get(i).cur_position);
                } else {
                    add_names.add(mAllSettings.get(i).jsonName);
                    add_setup_data.add(mAllSettings.get(i).seletion[mAllSettings.get(i).cur_position].value);
                }
            }
        }
        // Called even when nothing went into the batch, so the host always gets a result.
        _saveCamSettings(add_names, add_setup_data);
    }

    /**
     * Code 1 is success: loading is hidden, each row's pre_position is set to its cur_position so
     * the next save sends only later edits, the list redraws, and the host gets onSaveData. Any
     * other code hides loading, asks the host to reload with onDataChange and shows a save
     * failure. pre_position is left alone then, so the same rows count as changed next time.
     */
    private void onSetCamSettingsCommonDeal(int errCode) {
        if (errCode != 1) {
            if (mOnChangeSettingListener != null) {
                mOnChangeSettingListener.hideLoadingUi();
                mOnChangeSettingListener.onDataChange();
            }
            AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.save_fail);
        } else {
            if (mOnChangeSettingListener != null) {
                mOnChangeSettingListener.hideLoadingUi();
            }
            for (SettingItem item : mAllSettings) {
                item.pre_position = item.cur_position;
            }
            notifyDataSetChanged();
            if (mOnChangeSettingListener != null) {
                mOnChangeSettingListener.onSaveData();
            }
        }
    }

    /**
     * Every changed value is converted to an Integer before sending. If one value is not a plain
     * integer string, the whole batch is dropped: nothing is sent and the save is reported as
     * failed through onSetCamSettingsCommonDeal.
     */
    private void _saveCamSettings(ArrayList<String> add_names, ArrayList<String> add_setup_data) {
        // Sized from the values list. Names and values are added in pairs, so both lists have the
        // same length.
        Integer[] retData = new Integer[add_setup_data.size()];
        try {
            for (int i = 0; i < retData.length; i++) {
                // For example, a value of 3 becomes Integer 3, while a value like 4KP30 throws and
                // ends the whole save as failed.
                retData[i] = Integer.valueOf(add_setup_data.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onSetCamSettingsCommonDeal(-1);
            return;
        }
        String[] retName = new String[add_setup_data.size()];
        add_names.toArray(retName);
        // An empty batch, such as one where only app-side rows changed, reports success at once
        // without contacting the camera.
        if (add_names.size() == 0) {
            onSetCamSettingsCommonDeal(1);
        } else {
            // Both controllers take parallel name and value arrays, where index i of one matches
            // index i of the other.
            if(mIsDirectMode) {
                mBoss.setCameraSetting1(retName, retData);
            }
            else {
                mMWController.setCameraSetting1(retName, retData);
            }
        }
    }

    /**
     * App-side display settings live in the private user_info preferences. Stream play type
     * defaults to 0 when it has never been set.
     */
    private int getStreamPlayType() {
        shareInfo = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return shareInfo.getInt("StreamPlayType", 0);
    }

    public void setStreamPlayType(int type) {
        shareInfo = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the value is stored.
        shareInfo.edit().putInt("StreamPlayType", type).commit();
    }

    private int getVideoDown() {
        shareInfo = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Defaults to 1 when never set; photo_mode_ uses the same default.
        return shareInfo.getInt("video_mode_", 1);
    }

    private void setVidwoDown(int type) {
        shareInfo = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        shareInfo.edit().putInt("video_mode_", type).commit();
    }

    private int getPhotoDown() {
        shareInfo = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return shareInfo.getInt("photo_mode_", 1);
    }

    private void setPhotoDown(int type) {
        shareInfo = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        shareInfo.edit().putInt("photo_mode_", type).commit();
    }


    /**
     * Looks up the current channel's post by id and opens the first result in
     * PlaybackPostActivity. The id string goes through Long.parseLong, so a non-numeric id throws
     * before any request is made. Code 1 with a null or empty list is shown as cloud error -1, and
     * any other code is shown as it is. With request code -1, no result is returned to the
     * activity.
     */
    private SettingItemAdapter.SettingCallBackListener mOpenPost = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {
            final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(mContext, R.string.open_broast_post);
            loadingDlg.show();
            mNetdisk.refreshMyPostList(Long.parseLong(mSettingCam.getCurrent_channel_data().getPost_id()),
                    new NetDiskController.OnFetchPostListListener() {

                        @Override
                        public void onFetchPostList(int code, List<Post> postList, int total) {
                            loadingDlg.dismiss();
                            if (code == 1) {
                                if (postList != null && postList.size() > 0) {
                                    Intent intent = new Intent(mContext, PlaybackPostActivity.class);
                                    intent.putExtra("postobject", postList.get(0));
                                    intent.putExtra("cloudcamobject", mSettingCam);
                                    mContext.startActivityForResult(intent, -1);
                                } else {
                                    AlertDialogHelper.showCloudError(mContext, -1);
                                }
                            } else {
                                AlertDialogHelper.showCloudError(mContext, code);
                            }
                        }
                    });
        }
    };


    /**
     * Broadcasts reset_stream with the camera attached, and after that opens ChannelManageActivity
     * for a result with request code 4, passing the same camera.
     */
    private SettingItemAdapter.SettingCallBackListener mStartChannelManager = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(SettingItem item) {
            Intent intent = new Intent("reset_stream");
            intent.putExtra("cloudcamobject", mSettingCam);
            mContext.sendBroadcast(intent);
            intent = new Intent(mContext, ChannelManageActivity.class);
            intent.putExtra("cloudcamobject", mSettingCam);
            mContext.startActivityForResult(intent, 4);
        }
    };

    public boolean isDev_updating() {
        return dev_updating;
    }

    /**
     * Set to true from the firmware-download confirmation; nothing in this class sets it back to
     * false.
     */
    public void setDev_updating(boolean dev_updating) {
        this.dev_updating = dev_updating;
    }

    public boolean isVideo_hd_down() {
        return video_hd_down;
    }

    public void setVideo_hd_down(boolean video_hd_down) {
        this.video_hd_down = video_hd_down;
    }

    public boolean isPhoto_hd_down() {
        return photo_hd_down;
    }

    public void setPhoto_hd_down(boolean photo_hd_down) {
        this.photo_hd_down = photo_hd_down;
    }

    /**
     * The choice takes effect only after confirmation. The row is first put back to its previous
     * position and redrawn, and only the dialog's OK listener applies the new one. Picking 1
     * reverts the row to 0 and asks to open auto sync; any other position reverts it to 1 and asks
     * to close.
     */
    private SettingItemAdapter.SettingCallBackListener mOnChangeAutoSync = new SettingItemAdapter.SettingCallBackListener() {

        @Override
        public void onSetSomething(final SettingItem item) {
            if (item.cur_position == 1) {//auto sync open
                item.cur_position = 0;
                AlertDialogHelper.showConfirmDialog(mContext, R.string.title_open_auto_sync, R.string.hint_open_auto_sync, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        item.cur_position = 1;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                item.cur_position = 1;
                AlertDialogHelper.showConfirmDialog(mContext, R.string.title_close_auto_sync, R.string.hint_close_auto_sync, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        item.cur_position = 0;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Parses free-space text into megabytes and reports the card as full below 100. The text is
     * lowercased and every non-digit removed. The unit comes from the first letter found, checked
     * in the order m, k, g. For example, 80 MB gives 80 (full), 500 KB gives 0.5 (full) and 32 GB
     * gives 32000 (not full). An empty string, or one with none of those letters, keeps size 0 and
     * counts as full.
     */
    private boolean checkCardFull(String memory) {
        memory = memory.toLowerCase(Locale.getDefault());
        Float size = 0f;
        if(memory != null && memory.length() > 0) {
            if(memory.contains("m")) {
                String tmp = memory.replaceAll("\\D", "");
                size = Float.valueOf(tmp.trim());
            }
            else if(memory.contains("k")) {
                String tmp = memory.replaceAll("\\D", "");
                size = Float.valueOf(tmp.trim());
                size /= 1000.f;
            }
            else if(memory.contains("g")) {
                String tmp = memory.replaceAll("\\D", "");
                size = Float.valueOf(tmp.trim());
                size *= 1000.f;
            }
        }
        return size < 100.f;
    }

    /**
     * Card-full notice shown instead of the upgrade prompt; its OK button only closes it.
     */
    private void showMemCardFullWarning() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.card_full)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Rebuilds with the layout for the known model, or with the common layout in direct mode before
     * any status, and delivers it as one page, whatever the offset.
     */
    @Override
    protected void absLoadData(int offset) {
        if (modelName != null) {
            // Reuses the stored status, so a reload rebuilds the rows without asking the camera
            // again.
            initSetting(mCameraStatus);
        } else if (mIsDirectMode) {
            initListItemCommon();
        }
        onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
    }

    /**
     * Starts a status request on the controller for the current mode. Nothing is rebuilt here; the
     * rows change only when a successful status reply reaches onCommonGetCameraStatus.
     */
    public void getStatus() {
        if (mIsDirectMode) {
            mBoss.getCameraStatusCloud();
        } else {
            mMWController.getCameraStatus();
        }
    }
}
