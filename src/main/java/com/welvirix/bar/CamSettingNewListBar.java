/*
 * Shows and edits a camera's settings as a list, in one of two modes chosen by the constructor.
 * Cloud mode reads a CameraStatus through MWController, and direct mode reads DeviceInfo2 and
 * AllCurrentSettings1 through a RemoteCam session whose channel events arrive in onChannelEvent.
 * In both modes a status reply reaches onCommonGetCameraStatus, which calls initSetting.
 * initSetting picks a list builder by model name, the builder refills mAllSettings, and the rows
 * are handed to the ListBar base. Row callbacks either send one value at once or go through
 * saveSetting. saveSetting collects the rows whose cur_position differs from pre_position and
 * sends them; the reply lands in onSetCamSettingsCommonDeal, which commits the positions and tells
 * the host through OnChangeSettingListener.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavio.remotecam.model.DeviceInfo2;
import com.calrirel.remotecam.RemoteCam;
import com.calrirel.remotecam.connectivity.IChannelListener;
import com.calrirel.remotecam.model.AllCurrentSettings1;
import com.welvirix.activity.AboutActivity;
import com.welvirix.activity.ChannelManageActivity;
import com.welvirix.activity.ComfirmResetWifiHintActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.RegisterCamActivity;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.adapter.SettingItemAdapter;
import com.welvirix.adapter.SettingItemNewAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.RemoteCamReceiver;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.model.SettingItem;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.midenor.boss.ctrl.BossController;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A ListBar of SettingItem rows drawn by mAdapter. It implements IChannelListener so that
 * RemoteCamReceiver can hand it RemoteCam events in direct mode; the other constructor does not
 * register it.
 */
public class CamSettingNewListBar extends ListBar<SettingItem> implements
		IChannelListener {
	private static final String SSID_PREFIX = "Welvirix_";
	Activity mContext;
	private static final int PAGE_SIZE = 30;
	/**
	 * Assigned only by the cloud-mode constructor, so it stays null in direct mode. The camera
	 * name, post, channel and firmware paths all read it.
	 */
	private CloudCamListItem mSettingCam;
	/**
	 * Assigned only by the direct-mode constructor. onClickCommen, direct-mode saves and getStatus
	 * go through it.
	 */
	private RemoteCam mRemoteCam;
	private SharedPreferences shareInfo;
	private String modelName;
	/**
	 * Replaced by each cloud status reply. Also updated in place after a successful save and by
	 * onSetGenDate. The direct-mode builder still reads its version for the indication language
	 * row.
	 */
	private CameraStatus mCameraStatus = new CameraStatus();
	/**
	 * Direct-mode settings snapshot, replaced by event 4106. Every direct-mode row in
	 * initListItem9965 and initListItem9972 takes its starting position from it.
	 */
	private AllCurrentSettings1 mAllCurrentSettings1 = new AllCurrentSettings1();
	/**
	 * Replaced by event 4113. Its version gates the register, reset-password and upgrade rows, and
	 * AboutActivity receives it.
	 */
	private DeviceInfo2 mDevinfo = new DeviceInfo2();
	/**
	 * Scratch object filled from modelName and mDevinfo's version just before
	 * UpdateCheckerNew.isNeedUpgrade, so the upgrade check gets the model and firmware together.
	 */
	private DeviceInfo mBossDevinfo = new DeviceInfo();
	private boolean video_hd_down = false;
	private boolean photo_hd_down = false;
	/**
	 * Becomes true on any attempted save (onClickCommen or _saveCamSettings) and is never reset
	 * here. The host reads it through isSomethingChange().
	 */
	private boolean isSomethingChange = false;
	/**
	 * Set true only after the user acknowledges the firmware download dialog in onStartFwDownload.
	 */
	private boolean dev_updating = false;
	/**
	 * Wi-Fi info from the last status reply. The direct-mode path passes null here, which is why
	 * onSetApSSID checks it before use.
	 */
	private WifiInfoType mWifiInfo = new WifiInfoType();
	/**
	 * Created only by the cloud-mode constructor. Status requests, multi-value saves, restore, AP
	 * switch and firmware download go through it.
	 */
	private MWController mMWController = null;
	/**
	 * Created only by the direct-mode constructor. AP rename, card format and restore go through
	 * it, and its replies share mwReciever with the cloud controller.
	 */
	private BossController mBoss = null;
	protected SettingItemNewAdapter mAdapter;
	private TextView setting_title, finish_setup;
	/**
	 * The SSID the phone was on when a password reset was confirmed, with quotes stripped.
	 * onSetApSSID disconnects from it after success.
	 */
	private String ssid;
	private String ssid_vaule = null;
	/**
	 * The new AP password kept from onClickResetPwd, so onSetApSSID can pass it to
	 * ComfirmResetWifiHintActivity.
	 */
	private String pwdStr;
	private SelfRegInfo mSelfRegInfo;
	/**
	 * Base constructor used by both mode constructors. It builds the adapter and an empty
	 * mAllSettings, so processSettingData and callbacks that loop over the rows see an empty list
	 * before the first status arrives.
	 */
	public CamSettingNewListBar(Activity context) {
		super(context, 0);
		mAdapter = new SettingItemNewAdapter(context);
		setListAdapter(mAdapter);
		mAdapter.setTitleCorId(R.color.gray_f2);
		mContext = context;
		mAllSettings = new ArrayList<SettingItem>();
	}

	/**
	 * Host callbacks: loading show/hide around network work, save success, save failure, rename,
	 * AP switch and firmware upgrade start.
	 */
	public interface OnChangeSettingListener {
		public void onSaveData();

		public void showLoadingUi();

		public void hideLoadingUi();

		public void onModifyCamName(String camName);

		public void onSwitchToDirectMode();

		public void onDataChange();

        void onUpgrading();
	}

	OnChangeSettingListener mOnChangeSettingListener;

	/**
	 * The same listener goes to the adapter, so rows can call it directly as well as through this
	 * bar.
	 */
	public void setOnChangeSettingListener(OnChangeSettingListener ls) {
		this.mOnChangeSettingListener = ls;
		mAdapter.setOnChangeSettingListener(ls);
	}

	private boolean mIsDirectMode;
	private CloudController mCloud;
	private String ssidName;
	NetDiskController mNetdisk;

	/**
	 * Cloud mode: calls this(context) first so the adapter and list exist. mwReciever is a field
	 * initializer, so it is already set when MWController is bound to this camera's id.
	 */
	public CamSettingNewListBar(Activity context, CloudCamListItem mCurCam) {
		this(context);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mIsDirectMode = false;
		this.mSettingCam = mCurCam;
		this.mContext = context;
		mCloud = WelvirixApp.getInstance().getCloudController();
		mMWController = new MWController(mCloud, mwReciever,
				mSettingCam.getCamera_id());
	}
	/**
	 * Forwards to mBoss, which exists only in direct mode, so this may be called only on a
	 * direct-mode bar.
	 */
	public void setOnNoResponseListener(BossListener.OnNoResponseListener ls) {
		mBoss.setOnNoResponseListener(ls);
	}

	/**
	 * Unregisters from RemoteCamReceiver. It pairs with setChannelListenerr in the direct-mode
	 * constructor and should be called when the bar is left, or events keep arriving here.
	 */
	public void removeCamLs() {
		RemoteCamReceiver.getInstance().removeChannelListener(this);
	}

	/**
	 * Direct mode opens a RemoteCam session and registers this bar with RemoteCamReceiver, which
	 * forwards it the channel's events (RemoteCam has one listener: the receiver's forwarder, which
	 * the home needs too). removeCamLs undoes the registration.
	 */
	public CamSettingNewListBar(Activity context, DeviceInfo2 mCurCam) {
		this(context);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		this.mContext = context;
		mIsDirectMode = true;
		modelName = mCurCam.getModelName();
		// The login session is loaded before the cloud controller is read, because the builders
		// compare the registered uid with getLoginInfo().getUserId().
		LoginUtil.loadLoginSession();
		mCloud = WelvirixApp.getInstance().getCloudController();
		mRemoteCam = WelvirixApp.getInstance().getRemoteCam();
		mRemoteCam.startSession();
		RemoteCamReceiver remoteCamReceiver = RemoteCamReceiver.getInstance();
		remoteCamReceiver.setChannelListenerr(this);
		// BossController reports through the same mwReciever as the cloud controller, so restore,
		// AP rename and save replies in direct mode reach the same handlers.
		mBoss = new BossController(mwReciever);
	}

	/**
	 * Must be set before a direct-mode ULTRA list is built. initListItem9965 calls
	 * mSelfRegInfo.getUid() without a null check when the device version is below 3062, and again
	 * for the auto-sync row.
	 */
	public void setSelfRegInfo(SelfRegInfo regInfo) {
		this.mSelfRegInfo = regInfo;
	}

	/**
	 * Model names compared in both initSetting overloads to choose a list builder.
	 */
	private static final String ULTRA = "X1";
	private static final String COMPASS = "Compass";
	private static final String PARA_SHOOT = "ParaShootPM";

	/**
	 * Cloud-path dispatcher. A model name already set by the constructor wins, else the status's
	 * name is used. The six names in the first test leave mAllSettings as it was, ULTRA builds
	 * initListItem9965, and COMPASS and PARA_SHOOT both build initListItem9972. Any other name, or
	 * no name, shows an alert and leaves the list unchanged.
	 */
	private void initSetting(CameraStatus mCamStatus) {
		this.mCameraStatus = mCamStatus;
		if (modelName == null) {
			modelName = mCameraStatus.getModel_name();
		}
		String dev_model = modelName;
		if (dev_model != null) {
			if (dev_model.equals("HD Spider") ||
					dev_model.equals("Ghost S") ||
					dev_model.equals("Drift HD GHOST") ||
					dev_model.equals("HD Finder") ||
					dev_model.equals("Stealth 2")
					|| dev_model.equals("Toshiba A10")) {
				// these models have no settings list here
			} else if (dev_model.equals(ULTRA)) {
				initListItem9965();
			} else if (dev_model.equals(COMPASS)) {
				initListItem9972();
			} else if (dev_model.equals(PARA_SHOOT)) {
				initListItem9972();
			} else {
				// Returning here keeps the old mAllSettings, so the caller's onFetchData shows the
				// previous rows (none on the first load).
				new AlertDialog.Builder(mContext)
						.setMessage("Not Support This Device:" + dev_model)
						.setNegativeButton(R.string.ok, null).show();
				return;
			}
		} else {
			new AlertDialog.Builder(mContext)
					.setMessage("Get Device Module Fail!")
					.setNegativeButton(R.string.ok, null).show();
			return;
		}
	}

	/**
	 * Direct-path dispatcher with the same model table. The fallback to mCameraStatus only matters
	 * when the direct-mode constructor got no model name from DeviceInfo2.
	 */
	private void initSetting(AllCurrentSettings1 settings) {
		this.mAllCurrentSettings1 = settings;
		if (modelName == null) {
			modelName = mCameraStatus.getModel_name();
		}
		String dev_model = modelName;
		if (dev_model != null) {
			if (dev_model.equals("HD Spider") ||
					dev_model.equals("Ghost S") ||
					dev_model.equals("Drift HD GHOST") ||
					dev_model.equals("HD Finder") ||
					dev_model.equals("Stealth 2")
					|| dev_model.equals("Toshiba A10")) {
				// these models have no settings list here
			} else if (dev_model.equals(ULTRA)) {
				initListItem9965();
			} else if (dev_model.equals(COMPASS)) {
				initListItem9972();
			} else if (dev_model.equals(PARA_SHOOT)) {
				initListItem9972();
			} else {
				new AlertDialog.Builder(mContext)
						.setMessage("Not Support This Device:" + dev_model)
						.setNegativeButton(R.string.ok, null).show();
				return;
			}
		} else {
			new AlertDialog.Builder(mContext)
					.setMessage("Get Device Module Fail!")
					.setNegativeButton(R.string.ok, null).show();
			return;
		}
	}

	/**
	 * Failed replies are dropped silently. On success the list is rebuilt and the whole of
	 * mAllSettings goes to ListBar in a single onFetchData call starting at index 0 with count
	 * size().
	 */
	private void onCommonGetCameraStatus(boolean bSuccess,
			CameraStatus camStatus, WifiInfoType wifiInfo) {
		if (bSuccess) {
			mWifiInfo = wifiInfo;
			mCameraStatus = camStatus;
			mWifiInfo = wifiInfo;
			initSetting(camStatus);
			onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
		}
	}

	/**
	 * Reached from event 4106 with wifiInfo null, so mWifiInfo becomes null in direct mode after
	 * the first settings load.
	 */
	private void onCommonGetCameraStatus(boolean bSuccess,
			AllCurrentSettings1 settings, WifiInfoType wifiInfo) {
		if (bSuccess) {
			mAllCurrentSettings1 = settings;
			mWifiInfo = wifiInfo;
			initSetting(settings);
			onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);

		}
	}

	/**
	 * Public entry point for saving. Rows that save on change call it, and so can the host.
	 */
	public void saveSetting() {
		processSettingData();
	}

	/**
	 * Rebuilt as a new list by every initListItem builder. Callbacks and processSettingData always
	 * read the current list, and items keep their pre_position/cur_position pair until a save
	 * commits it.
	 */
	private ArrayList<SettingItem> mAllSettings;

	/**
	 * Replaces the frame-rate choices of item for resolution index pos. Each row pairs a number
	 * with a string resource id. For a model matched by none of the checks, or an unlisted pos,
	 * the item keeps its current choices. For example, the third model check with pos 3 offers
	 * eight rates, while pos 0 offers four.
	 */
	private void initVideoFram(int pos, SettingItem item) {
		String devModel = modelName;
		if (devModel.equals("HD Spider") || devModel.equals("HD Finder")) {
			item.setSelection(new int[][] {
					{ 1, R.string.item_25 },
							{ 0, R.string.item_30 },
							{ 3, R.string.item_50 },
							{ 2, R.string.item_60 } });
		} else if (devModel.equals("Ghost S")) {
			switch (pos) {
			case 0:

				item.setSelection(new int[][] {
						{ 1, R.string.item_25 },
								{ 0, R.string.item_30 },
								{ 4, R.string.item_50 },
								{ 2, R.string.item_60 } });
				break;

			case 1:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }
								, { 0, R.string.item_30 }
								, { 3, R.string.item_48 }
								, { 4, R.string.item_50 }
								, { 2, R.string.item_60 } });
				break;

			case 2:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }
								, { 0, R.string.item_30 }
								, { 4, R.string.item_50 }
								, { 2, R.string.item_60 }
								, { 5, R.string.item_100 }
								, { 6, R.string.item_120 } });
				break;
			case 3:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }
								, { 0, R.string.item_30 }
								, { 4, R.string.item_50 }
								, { 2, R.string.item_60 }
								, { 5, R.string.item_100 }
								, { 6, R.string.item_120 }
								, { 7, R.string.item_200 }
								, { 8, R.string.item_240 } });
				break;
			default:
				break;
			}
		} else if (devModel.equals("Stealth 2")) {
			// Positions 0 and 1 share one two-rate table by falling through.
			switch (pos) {
			case 0:
			case 1:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 },
								{ 0, R.string.item_30 } });
				break;
			case 2:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 },
								{ 0, R.string.item_30 },
								{ 3, R.string.item_50 },
								{ 2, R.string.item_60 } });
				break;
			case 3:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 },
								{ 0, R.string.item_30 },
								{ 4, R.string.item_100 },
								{ 5, R.string.item_120 } });
				break;
			}
		}
	}

	/**
	 * Changes only the row's displayed text and redraws. Nothing is sent to the camera from here.
	 */
	private SettingItemAdapter.SettingCallBackListener modifyCameraSSIDLs = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(final SettingItem item) {
			AlertDialogHelper.showInputDialog(mContext, R.string.modify_camera_ssid, R.string.modify_camera_ssid, item.info, new OnChangeTextListener() {
				@Override
				public void onChangeText(String newText) {
					item.info = newText;
					notifyDataSetChanged();
				}
			});
		}
	};

	// updates the frame rate choices when the video resolution changes
	private SettingItemAdapter.SettingCallBackListener changeVideoFramItem = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			// The resolution row's cur_position, a list index, is passed as pos. So the frame-rate
			// choices follow the row picked in the list, not the value stored in that row.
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
	 * Builds rows for the ULTRA model. The set depends on mode (direct or cloud) and on firmware
	 * versions. Cloud rows carry null callbacks except the name and version rows. Direct rows save
	 * through onSaveOtherItem or send at once through onClickCommen.
	 */
	private void initListItem9965() {
		mAllSettings = new ArrayList<SettingItem>();

		// mDevinfo is filled by event 4113 before getAllSettings is asked for, so its version is
		// known here. The label that follows is "mine" when the registered uid equals the login
		// uid, "other" for any other positive uid, and no_comment otherwise; for example, uid 0
		// gives no_comment.
		if (mIsDirectMode && mDevinfo.getVersionInt() < 3062) {
			mAllSettings.add(new SettingItem("", R.string.menu_right_cam_setting_register, "", 2, 2, onClickBindingUser));
			if (mSelfRegInfo.getUid() == mCloud.getLoginInfo().getUserId()) {
				mAllSettings.add(new SettingItem("", R.string.registered_by_myself, new int[][] { null }, 0, 0, null));
			} else if (mSelfRegInfo.getUid() > 0) {
				mAllSettings.add(new SettingItem("", R.string.registered_by_other_people, new int[][] { null }, 0, 0, null));
			} else {
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 0, null));
			}
		}

		if (!mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.cam_name, mSettingCam.getCamera_name(), 2, 2, onClickCamName));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
		}

		// Stream resolution appears only in cloud mode and only when the status version is at
		// least 2040; 2039 hides it.
		if (!mIsDirectMode && mCameraStatus.getVersionInt() >= 2040) {
			mAllSettings.add(new SettingItem("sres", R.string.stream_res, new int[][] {
					{ 0, R.string.item_240P }, { 3, R.string.item_480P },
					{ 4, R.string.item_720P }
					},
					mCameraStatus.getStream_resolution(), 1, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
		}

		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.cam_capture_setting, new int[][] { null }, 0, 0, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// Starting positions come from the RemoteCam settings snapshot. A change marks the row
			// and onSaveOtherItem sends it through processSettingData.
			mAllSettings.add(new SettingItem("video_resolution", R.string.video_res,
					new int[][] {
							{ 0, R.string.item_720P30 },
							{ 2, R.string.item_720P60 },
							{ 1, R.string.item_1080P30 } }, mAllCurrentSettings1.getVideo_resolution(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("photo_size", R.string.photo_res,
					new int[][] { { 2, R.string.item_5MP }, { 1, R.string.item_8MP },
							{ 0, R.string.item_12MP }, }, mAllCurrentSettings1.getPhoto_size(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("timelapse_mode", R.string.mode_shoot_internal,
					new int[][] { { 0, R.string.mode_shoot_internal_photo },
							{ 1, R.string.mode_shoot_internal_video } }, mAllCurrentSettings1.getTimelapse_mode(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// This row starts at a fixed position of 1, not a value read from the device.
			// onClickCommen sends its label text straight to RemoteCam.
			mAllSettings.add(new SettingItem("timelapse_interval", R.string.shoot_internal,
					new int[][] { { 1, R.string.item_2s }, { 2, R.string.item_3s }, { 3, R.string.item_5s },
							{ 4, R.string.item_10s }, { 5, R.string.item_30s },
							{ 6, R.string.item_1min }, { 7, R.string.item_5min }, { 8, R.string.item_10min },
							{ 9, R.string.item_60min } }, 1, 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.cam_camera_setting, new int[][] { null }, 0, 0, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// Within direct mode this condition reduces to the registered uid matching the
			// logged-in user, so only the owner sees auto-sync.
			if (mIsDirectMode && (!mIsDirectMode || mSelfRegInfo.getUid() == mCloud.getLoginInfo().getUserId())) {
				mAllSettings.add(new SettingItem("auto_sync", R.string.auto_sync, new int[][] { { 0, 0 }, { 1, 1 } }, mAllCurrentSettings1.getAuto_sync(), 4, mOnChangeAutoSync));
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			}

			mAllSettings.add(new SettingItem(mContext, "led", R.string.led, new int[][] { { 0, 0 }, { 1, 1 } }, mAllCurrentSettings1.getLed(), 4, onSaveOtherItem));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("ap_auto_start", R.string.ap_auto_start, new int[][] { { 0, R.string.off }, { 1, R.string.on } }, mAllCurrentSettings1.getAp_auto_start(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("speaker_volume", R.string.speaker_vol,
					new int[][] {
							{ 0, R.string.item_off }, { 1, R.string.item_low },
							{ 2, R.string.item_med }, { 3, R.string.item_high } },
					mAllCurrentSettings1.getSpeaker_volume(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));

			// The threshold is checked against mCameraStatus's version, not mDevinfo's, even
			// though this is the direct-mode branch.
			if (mCameraStatus.getVersionInt() >= 2040) {
				mAllSettings.add(new SettingItem("indication_lang", R.string.indication_lang, new int[][] {
						{ 0, R.string.item_chinese }, { 1, R.string.item_english } },
						mCameraStatus.getNTC(), 1, onSaveOtherItem));
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			}

		} else {
			mAllSettings.add(new SettingItem(mContext, "led", R.string.led, new int[][] { { 0, 0 }, { 1, 1 } }, mAllCurrentSettings1.getLed(), 4, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// From version 3000 the cloud list offers three resolutions including 60 fps, and
			// below that two. The same "vres" key is used in both, and the save path mirrors it
			// into mCameraStatus.
			if (mCameraStatus.getVersionInt() >= 3000) {
				mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][] {
						{ 0, R.string.item_720P30 },
						{ 2, R.string.item_720P60 },
						{ 1, R.string.item_1080P30 }
				}, mCameraStatus.getVideo_res(), 1, null));
			} else {
				mAllSettings.add(new SettingItem("vres", R.string.video_res, new int[][] {
						{ 0, R.string.item_720P }, { 1, R.string.item_1080P } }, mCameraStatus.getVideo_res(), 1, null));
			}
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol, new int[][] { { 0, R.string.item_off },
					{ 1, R.string.item_low },
					{ 2, R.string.item_med }, { 3, R.string.item_high } }, mCameraStatus.getSpeaker(), 1, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));

			if (mCameraStatus.getVersionInt() >= 2040) {
				mAllSettings.add(new SettingItem("indication_lang", R.string.indication_lang, new int[][] {
						{ 0, R.string.item_chinese }, { 1, R.string.item_english } },
						mCameraStatus.getNTC(), 1, null));
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			}

			// tl_interval is one of the three keys copied back into mCameraStatus after a
			// successful save.
			mAllSettings.add(new SettingItem("tl_interval", R.string.shoot_internal, new int[][] { { 0, R.string.item_05s },
					{ 1, R.string.item_1s }, { 2, R.string.item_2s }, { 3, R.string.item_5s },
					{ 4, R.string.item_10s }, { 5, R.string.item_30s }, { 6, R.string.item_60s } }, mCameraStatus.getContinue_shooting(), 1, null));
		}

		if (mIsDirectMode) {
			
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// The reset-password row needs device firmware 3000 or newer.
			if (mDevinfo.getVersionInt() >= 3000) {
				mAllSettings.add(new SettingItem("", R.string.reset_wifi_pwd, "", 2, 2, onClickResetPwd));
			}
		}

		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.format_card, "", 2, 2, onClickFormatCard));
		}

		// The direct version row gets an upgrade flag from UpdateCheckerNew using modelName and
		// the device version. The cloud version row shows only the status version. Both open
		// AboutActivity through onCheckVersion, which acts only in direct mode.
		if (mIsDirectMode) {
			if (mSelfRegInfo != null && mSelfRegInfo.getUid() > 0
					&& (mSelfRegInfo.getUid() == mCloud.getLoginInfo().getUserId())) {
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
				String s = "" + mSelfRegInfo.getWifiList().size();
			}
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mDevinfo.getVersion(), 2, onCheckVersion);
			mBossDevinfo.setModelName(modelName);
			mBossDevinfo.setVersion(mDevinfo.getVersion());
			item.setNeedShowUpgrade(UpdateCheckerNew.isNeedUpgrade(mBossDevinfo));
			mAllSettings.add(item);
		} else {
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, onCheckVersion);
			mAllSettings.add(item);
		}
	}

	/**
	 * Builds rows for the COMPASS and PARA_SHOOT models. clearData() empties the ListBar before
	 * mAllSettings is replaced, and the method pushes the rows into the list itself at the end. In
	 * cloud mode only the camera name row is shown.
	 */
	private void initListItem9972() {
		clearData();
		mAllSettings = new ArrayList<SettingItem>();

		if (!mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.cam_name, mSettingCam.getCamera_name(), 2, 2, onClickCamName));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
		}

		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.cam_capture_setting, new int[][] { null }, 0, 0, null));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// For these rows jsonName is the key onClickCommen sends to RemoteCam, so the quoted
			// text must match the device's setting names exactly.
			mAllSettings.add(new SettingItem(mContext, "Video settings", R.string.video_res,
					new int[][] { { 0, R.string.item_720P60 }, { 1, R.string.item_720P120 },
							{ 2, R.string.item_1080P30 }, { 3, R.string.item_1080P60 } },
					mAllCurrentSettings1.getVedio_setting(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "FOV", R.string.item_fov,
					new int[][] { { 0, R.string.item_fov_normal }, { 1, R.string.item_fov_wide } },
					mAllCurrentSettings1.getFOV(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "Photo settings", R.string.photo_res,
					new int[][] { { 0, R.string.item_5MP }, { 1, R.string.item_8MP }, { 2, R.string.item_12MP } },
					mAllCurrentSettings1.getPhoto_setting(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "RetroSave", R.string.RetroSave,
					new int[][] { { 0, R.string.item_off }, { 1, R.string.item_n10 }, { 2, R.string.item_n30 },
							{ 3, R.string.item_n60 }, { 4, R.string.item_n120 }, { 5, R.string.item_n180 },
							{ 6, R.string.item_n240 }, { 7, R.string.item_n300 } },
					mAllCurrentSettings1.getRetroSave(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "CAR DVR looping time", R.string.CAR,
					new int[][] { { 0, R.string.item_off }, { 1, R.string.item_n1m }, { 2, R.string.item_n2m },
							{ 3, R.string.item_n5m }, { 4, R.string.item_n10m } },
					mAllCurrentSettings1.getCar_loop_time(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "Upside Down", R.string.UpsideDown,
					new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
					mAllCurrentSettings1.getUpside_down(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "Timer", R.string.Timer,
					new int[][] { { 0, R.string.item_off }, { 1, R.string.item_n1 }, { 2, R.string.item_n2 },
							{ 3, R.string.item_n5 }, { 4, R.string.item_n10 }, { 5, R.string.item_n30 },
							{ 6, R.string.item_n60 }, { 7, R.string.item_n120 } },
					mAllCurrentSettings1.getTimmer(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "Timelapse", R.string.Timelapse,
					new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
					mAllCurrentSettings1.getTimelapse(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			// interval and duration are only offered while timelapse is on
			if (mAllCurrentSettings1.getTimelapse() != null && mAllCurrentSettings1.getTimelapse().contains("ON")) {
				mAllSettings.add(new SettingItem(mContext, "Timelapse Interval", R.string.Timelapse_interval,
						new int[][] { { 0, R.string.item_n1 }, { 1, R.string.item_n2 }, { 2, R.string.item_n5 },
								{ 3, R.string.item_n10 }, { 4, R.string.item_n20 }, { 5, R.string.item_30s } },
						mAllCurrentSettings1.getTimelapse_interval(), 1, onClickCommen));
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
				mAllSettings.add(new SettingItem(mContext, "Timelapse Duration", R.string.Timelapse_Duration,
						new int[][] { { 0, R.string.item_n1m }, { 1, R.string.item_n2m }, { 2, R.string.item_n5m },
								{ 3, R.string.item_n10m }, { 4, R.string.item_n20m }, { 5, R.string.item_30m },
								{ 6, R.string.item_unlimit } },
						mAllCurrentSettings1.getTimelapse_Duration(), 1, onClickCommen));
				mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			}
			mAllSettings.add(new SettingItem(mContext, "Photo quality", R.string.Photo_quality,
					new int[][] { { 0, R.string.item_nHigh }, { 1, R.string.item_nMedinum }, { 2, R.string.item_nLow } },
					mAllCurrentSettings1.getPhoto_quality(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "Video_quality", R.string.Video_quality,
					new int[][] { { 0, R.string.item_nHigh }, { 1, R.string.item_nMedinum }, { 2, R.string.item_nLow } },
					mAllCurrentSettings1.getVideo_quality(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "LED", R.string.led,
					new int[][] { { 0, R.string.item_on }, { 1, R.string.item_off } },
					mAllCurrentSettings1.getLed(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem(mContext, "Camera OFF", R.string.camera_off,
					new int[][] { { 0, R.string.item_never }, { 1, R.string.item_2min }, { 2, R.string.item_5min } },
					mAllCurrentSettings1.getCamera_off(), 1, onClickCommen));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.format_card, "", 2, 2, onClickFormatCard));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.reset_wifi_pwd, "", 2, 2, onClickResetPwd));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.about, "", 2, onCheckVersion));
			mAllSettings.add(new SettingItem("", R.string.no_comment, new int[][] { null }, 0, 5, null));
		}
		// The rows are pushed here, and initSetting's caller pushes the same list again through
		// onFetchData.
		onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
		notifyDataSetChanged();
	}

	/**
	 * Builds a cloud-style list keyed by short status names. Most rows have null callbacks and are
	 * saved together through processSettingData. StreamPlayType is read from local preferences and
	 * written back there, not sent to the camera.
	 */
	private void initListItem9930() {
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,
				new int[][] { { 0, R.string.item_240P }, { 3, R.string.item_480P }, { 4, R.string.item_720P } },
				mCameraStatus.getStream_resolution(), 1, null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { { 1, R.string.item_03M }, { 0, R.string.item_04M }, { 3, R.string.item_06M },
						{ 4, R.string.item_08M }, { 5, R.string.item_1M }, { 6, R.string.item_2M },
						{ 7, R.string.item_3M }, { 8, R.string.item_5M } },
				mCameraStatus.getStream_bitrate(), 1, null));
		mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype,
				new int[][] { { 0, R.string.smooth }, { 1, R.string.real_time } }, getStreamPlayType(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,
				new int[][] { { 2, R.string.item_480P }, { 1, R.string.item_720P }, { 0, R.string.item_1080P } },
				mCameraStatus.getVideo_res(), 1, null));
		mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate,
				new int[][] { { 2, R.string.item_low }, { 1, R.string.item_med }, { 0, R.string.item_high } },
				mCameraStatus.getVideoBitrate(), 1, null));
		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto }, { 1, R.string.item_50HZ }, { 2, R.string.item_60HZ } },
				mCameraStatus.getFlicker(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("pres", R.string.photo_res,
				new int[][] { { 2, R.string.item_3MP }, { 1, R.string.item_5MP }, { 0, R.string.item_12MP } },
				mCameraStatus.getPhoto_res(), 1, null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center }, { 1, R.string.item_average }, { 2, R.string.item_spot } },
				mCameraStatus.getMeter_mode(), 1, null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] { { 0, R.string.item_soft }, { 1, R.string.item_standard }, { 2, R.string.item_hard } },
				mCameraStatus.getContrast(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_low }, { 2, R.string.item_med },
						{ 3, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(), 1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov,
				new int[][] { { 1, R.string.item_90 }, { 0, R.string.item_135 } }, mCameraStatus.getVideo_fov(), 1, null));
		mAllSettings.add(new SettingItem("wb", R.string.white_balance,
				new int[][] { { 0, R.string.item_auto }, { 1, R.string.item_underwater } },
				mCameraStatus.getWhite_balance(), 1, null));
		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never }, { 1, R.string.item_3min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min } },
				mCameraStatus.getAuto_shutdown_threshold(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(), 2, null));
		mAllSettings.add(new SettingItem("vrotate", R.string.rota_lens,
				new int[][] { { 0, R.string.item_0 }, { 1, R.string.item_180 } }, mCameraStatus.getVideo_rotation(), 1, null));
		mAllSettings.add(new SettingItem("led", R.string.led,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getLed_indicator(), 1, null));
		mAllSettings.add(new SettingItem("beep", R.string.beep,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getBeep_indicator(), 1, null));
		mAllSettings.add(new SettingItem("dirstream", R.string.direct_stream,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getDirect_streaming(), 1, null));
		mAllSettings.add(new SettingItem("dircloud", R.string.direct_cloud,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getDirect_cloud(), 1, null));
		// The SSID row reads mCameraStatus's own Wi-Fi info and has no callback.
		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(), 2, null));
		}
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, onCheckVersion);
		mAllSettings.add(item);
		// The restore row passes a null callback here, unlike initListItem9963, which attaches
		// restoreDefault.
		mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, null));
	}

	/**
	 * Same layout style as initListItem9930, with stream frame rate, scene and exposure added. The
	 * resolution row uses changeVideoFramItem, so the frame-rate row must come after it in the
	 * list.
	 */
	private void initListItem9960() {
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,
				new int[][] { { 0, R.string.item_240P }, { 3, R.string.item_480P }, { 4, R.string.item_720P } },
				mCameraStatus.getStream_resolution(), 1, null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { { 1, R.string.item_03M }, { 0, R.string.item_04M }, { 3, R.string.item_06M },
						{ 4, R.string.item_08M }, { 5, R.string.item_1M }, { 6, R.string.item_2M },
						{ 7, R.string.item_3M }, { 8, R.string.item_5M } },
				mCameraStatus.getStream_bitrate(), 1, null));
		mAllSettings.add(new SettingItem("sfr", R.string.stream_framerate,
				new int[][] { { 5, R.string.item_3 }, { 4, R.string.item_5 }, { 3, R.string.item_6 },
						{ 2, R.string.item_10 }, { 1, R.string.item_15 }, { 0, R.string.item_30 } },
				mCameraStatus.getStream_framerate(), 1, null));
		mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype,
				new int[][] { { 0, R.string.smooth }, { 1, R.string.real_time } }, getStreamPlayType(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,
				new int[][] { { 3, R.string.item_480P }, { 2, R.string.item_720P }, { 1, R.string.item_960P },
						{ 0, R.string.item_1080P } },
				mCameraStatus.getVideo_res(), 1, changeVideoFramItem));
		mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate,
				new int[][] { { 2, R.string.item_low }, { 1, R.string.item_med }, { 0, R.string.item_high } },
				mCameraStatus.getVideoBitrate(), 1, null));
		mAllSettings.add(new SettingItem("vfr", R.string.video_framerate,
				new int[][] { { 1, R.string.item_25 }, { 0, R.string.item_30 }, { 4, R.string.item_50 },
						{ 2, R.string.item_60 }, { 5, R.string.item_100 }, { 6, R.string.item_120 } },
				mCameraStatus.getVideo_framerate(), 1, null));
		// The row just added is the frame-rate row. Its choices are trimmed right away for the
		// current resolution value, before any user change.
		initVideoFram(mCameraStatus.getVideo_res(), mAllSettings.get(mAllSettings.size() - 1));
		if (mIsDirectMode) {
			// The loop-recording rows are offered only in direct mode.
			mAllSettings.add(new SettingItem("cardv", R.string.cycle_shoot,
					new int[][] { { 0, R.string.off }, { 1, R.string.on } }, mCameraStatus.getCardv_enable(), 1, null));
			mAllSettings.add(new SettingItem("cardv_interval", R.string.cardv_interval,
					new int[][] { { 1, R.string.item_1min }, { 2, R.string.item_3min }, { 0, R.string.item_5min },
							{ 3, R.string.item_10min }, { 4, R.string.item_15min } },
					mCameraStatus.getCardv_interval(), 1, null));
		}
		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto }, { 1, R.string.item_50HZ }, { 2, R.string.item_60HZ } },
				mCameraStatus.getFlicker(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("pres", R.string.photo_res,
				new int[][] { { 2, R.string.item_5MP }, { 1, R.string.item_8MP }, { 0, R.string.item_12MP } },
				mCameraStatus.getPhoto_res(), 1, null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center }, { 1, R.string.item_average }, { 2, R.string.item_spot } },
				mCameraStatus.getMeter_mode(), 1, null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] { { 0, R.string.item_soft }, { 1, R.string.item_standard }, { 2, R.string.item_hard } },
				mCameraStatus.getContrast(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_low }, { 2, R.string.item_med },
						{ 3, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(), 1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov,
				new int[][] { { 2, R.string.item_90 }, { 1, R.string.item_127 }, { 0, R.string.item_160 } },
				mCameraStatus.getVideo_fov(), 1, null));
		mAllSettings.add(new SettingItem("scene", R.string.scene_mode,
				new int[][] { { 0, R.string.item_normal }, { 1, R.string.item_vivid }, { 2, R.string.item_lowlight } },
				mCameraStatus.getScene_mode(), 1, null));
		mAllSettings.add(new SettingItem("exposure", R.string.exposure,
				new int[][] { { 4, R.string.item_ng2 }, { 3, R.string.item_ng1 }, { 0, R.string.item_0 },
						{ 1, R.string.item_pl1 }, { 2, R.string.item_pl2 } },
				mCameraStatus.getExposure(), 1, null));
		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never }, { 1, R.string.item_3min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min } },
				mCameraStatus.getAuto_shutdown_threshold(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(), 2, null));
		mAllSettings.add(new SettingItem("led", R.string.led,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getLed_indicator(), 1, null));
		mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol,
				new int[][] { { 3, R.string.item_off }, { 2, R.string.item_low }, { 0, R.string.item_med },
						{ 1, R.string.item_high } },
				mCameraStatus.getSpeaker(), 1, null));
		mAllSettings.add(new SettingItem("stamp", R.string.time_stamp,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getTime_stamp(), 1, null));
		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(), 2, null));
		}
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, onCheckVersion);
		mAllSettings.add(item);
		mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, null));
	}

	/**
	 * A smaller variant: two resolutions, no photo resolution, and no frame-rate row to adjust.
	 */
	private void initListItem9961() {
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,
				new int[][] { { 0, R.string.item_240P }, { 3, R.string.item_480P }, { 4, R.string.item_720P } },
				mCameraStatus.getStream_resolution(), 1, null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { { 1, R.string.item_03M }, { 0, R.string.item_04M }, { 3, R.string.item_06M },
						{ 4, R.string.item_08M }, { 5, R.string.item_1M }, { 6, R.string.item_2M },
						{ 7, R.string.item_3M }, { 8, R.string.item_5M } },
				mCameraStatus.getStream_bitrate(), 1, null));
		mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype,
				new int[][] { { 0, R.string.smooth }, { 1, R.string.real_time } }, getStreamPlayType(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,
				new int[][] { { 2, R.string.item_480P }, { 1, R.string.item_720P } }, mCameraStatus.getVideo_res(), 1, null));
		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto }, { 1, R.string.item_50HZ }, { 2, R.string.item_60HZ } },
				mCameraStatus.getFlicker(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center }, { 1, R.string.item_average }, { 2, R.string.item_spot } },
				mCameraStatus.getMeter_mode(), 1, null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] { { 0, R.string.item_soft }, { 1, R.string.item_standard }, { 2, R.string.item_hard } },
				mCameraStatus.getContrast(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_low }, { 2, R.string.item_med },
						{ 3, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(), 1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov,
				new int[][] { { 3, R.string.item_105 }, { 4, R.string.item_65 } }, mCameraStatus.getVideo_fov(), 1, null));
		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never }, { 1, R.string.item_3min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min } },
				mCameraStatus.getAuto_shutdown_threshold(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(), 2, null));
		mAllSettings.add(new SettingItem("vrotate", R.string.rota_lens,
				new int[][] { { 0, R.string.item_0 }, { 1, R.string.item_180 } }, mCameraStatus.getVideo_rotation(), 1, null));
		mAllSettings.add(new SettingItem("led", R.string.led,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getLed_indicator(), 1, null));
		mAllSettings.add(new SettingItem("beep", R.string.beep,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getBeep_indicator(), 1, null));
		mAllSettings.add(new SettingItem("stamp", R.string.time_stamp,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getTime_stamp(), 1, null));
		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(), 2, null));
		}
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, onCheckVersion);
		mAllSettings.add(item);
		mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, null));
	}

	/**
	 * Like initListItem9960, but with a four-rate table, a six-step camera-off list, and a restore
	 * row wired to restoreDefault.
	 */
	private void initListItem9963() {
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,
				new int[][] { { 0, R.string.item_240P }, { 3, R.string.item_480P }, { 4, R.string.item_720P } },
				mCameraStatus.getStream_resolution(), 1, null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { { 1, R.string.item_03M }, { 0, R.string.item_04M }, { 3, R.string.item_06M },
						{ 4, R.string.item_08M }, { 5, R.string.item_1M }, { 6, R.string.item_2M },
						{ 7, R.string.item_3M }, { 8, R.string.item_5M } },
				mCameraStatus.getStream_bitrate(), 1, null));
		mAllSettings.add(new SettingItem("StreamPlayType", R.string.stream_playtype,
				new int[][] { { 0, R.string.smooth }, { 1, R.string.real_time } }, getStreamPlayType(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.video_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,
				new int[][] { { 3, R.string.item_480P }, { 2, R.string.item_720P }, { 1, R.string.item_960P },
						{ 0, R.string.item_1080P } },
				mCameraStatus.getVideo_res(), 1, changeVideoFramItem));
		mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate,
				new int[][] { { 2, R.string.item_low }, { 1, R.string.item_med }, { 0, R.string.item_high } },
				mCameraStatus.getVideoBitrate(), 1, null));
		mAllSettings.add(new SettingItem("vfr", R.string.video_framerate,
				new int[][] { { 2, R.string.item_25 }, { 0, R.string.item_30 }, { 3, R.string.item_50 },
						{ 1, R.string.item_60 } },
				mCameraStatus.getVideo_framerate(), 1, null));
		// Same trimming as in initListItem9960, applied to the frame-rate row just added.
		initVideoFram(mCameraStatus.getVideo_res(), mAllSettings.get(mAllSettings.size() - 1));
		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("cardv", R.string.cycle_shoot,
					new int[][] { { 0, R.string.off }, { 1, R.string.on } }, mCameraStatus.getCardv_enable(), 1, null));
			mAllSettings.add(new SettingItem("cardv_interval", R.string.cardv_interval,
					new int[][] { { 1, R.string.item_1min }, { 2, R.string.item_3min }, { 0, R.string.item_5min },
							{ 3, R.string.item_10min }, { 4, R.string.item_15min } },
					mCameraStatus.getCardv_interval(), 1, null));
		}
		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto }, { 1, R.string.item_50HZ }, { 2, R.string.item_60HZ } },
				mCameraStatus.getFlicker(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.photo_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("pres", R.string.photo_res,
				new int[][] { { 2, R.string.item_3MP }, { 1, R.string.item_5MP }, { 0, R.string.item_12MP } },
				mCameraStatus.getPhoto_res(), 1, null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center }, { 1, R.string.item_average }, { 2, R.string.item_spot } },
				mCameraStatus.getMeter_mode(), 1, null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] { { 0, R.string.item_soft }, { 1, R.string.item_standard }, { 2, R.string.item_hard } },
				mCameraStatus.getContrast(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.gen_setup, new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,
				new int[][] { { 3, R.string.item_off }, { 2, R.string.item_low }, { 0, R.string.item_med },
						{ 1, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(), 1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov,
				new int[][] { { 1, R.string.item_90 }, { 0, R.string.item_135 } }, mCameraStatus.getVideo_fov(), 1, null));
		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never }, { 1, R.string.item_2min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min }, { 5, R.string.item_30min } },
				mCameraStatus.getAuto_shutdown_threshold(), 1, null));
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus.getTime(), 2, null));
		mAllSettings.add(new SettingItem("led", R.string.led,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getLed_indicator(), 1, null));
		mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol,
				new int[][] { { 3, R.string.item_off }, { 2, R.string.item_low }, { 0, R.string.item_med },
						{ 1, R.string.item_high } },
				mCameraStatus.getSpeaker(), 1, null));
		mAllSettings.add(new SettingItem("stamp", R.string.time_stamp,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } }, mCameraStatus.getTime_stamp(), 1, null));
		if (mIsDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(), 2, null));
		}
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus.getVersion(), 2, onCheckVersion);
		mAllSettings.add(item);
		mAllSettings.add(new SettingItem("", R.string.res_def_set, null, 3, restoreDefault));
	}

	/**
	 * Sends one setting at once: the chosen option's label text goes to RemoteCam under the row's
	 * jsonName. Used only by rows built in direct mode, where mRemoteCam exists. The toasts warn
	 * that the other capture modes are switched off whenever the label lacks "OFF".
	 */
	SettingItemAdapter.SettingCallBackListener onClickCommen = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(final SettingItem item) {
			isSomethingChange = true;
			int value_arry_n = item.seletion[item.cur_position].strId;
			String value = mContext.getResources().getString(value_arry_n);
			mRemoteCam.setSetting(item.jsonName, value);
			if (!value.contains("OFF")) {
				if (item.jsonName.equals("RetroSave")) {
					Toast.makeText(mContext,
							"CAR DVR is disabled \n Timelapse is disabled",
							Toast.LENGTH_SHORT).show();
				} else if (item.jsonName.contains("CAR DVR")) {
					Toast.makeText(mContext, "RetroSave is disabled \n Timelapse is disabled", Toast.LENGTH_SHORT).show();
				}else if (item.jsonName.equals("Timelapse")) {
					Toast.makeText(mContext, "CAR DVR is disabled \n RetroSave is disabled", Toast.LENGTH_SHORT).show();
				}
			}
			// One second later device info is asked for again. Its event (4113) triggers
			// getAllSettings, whose reply rebuilds the list, so rows switched off by the camera
			// show up.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRemoteCam.getDevInfo();
				}
			}, 1000);
		}
	};

	/**
	 * Input dialog, then confirm dialog, then setApSSID with the phone's current SSID and the new
	 * password. The reply arrives in mwReciever.onSetApSSID.
	 */
	SettingItemAdapter.SettingCallBackListener onClickResetPwd = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			AlertDialogHelper.showInputDialog(mContext, R.string.change_pwd, R.string.pwd_length_at_least_8, "", R.string.confirm, true, new OnChangeTextListener() {

				@Override
				public void onChangeText(final String newText) {
					AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint, R.string.are_you_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ssid = NetworkUtil.getCurrentWifiSSID(mContext);
							if(ssid!=null){
								// The SSID from the platform may come wrapped in double quotes, so
								// they are removed before the name is sent.
								ssid = ssid.replace("\"", "");
							}
							try {
								mBoss.setApSSID(ssid, "" + newText);
							} catch (Exception e) {

							}
							// Stored even if setApSSID threw, since the exception is ignored
							// above.
							pwdStr = newText;
						}
					});
				}
			});
		}
	};

	/**
	 * Renames the camera AP to a fixed prefix plus the typed text, with a password given inline.
	 * The result also arrives in onSetApSSID.
	 */
	SettingItemAdapter.SettingCallBackListener onClickResetSSid = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			AlertDialogHelper.showInputDialog(mContext, R.string.change_ssid, R.string.pwd_length_at_more_5, "", R.string.confirm, true, new OnChangeTextListener() {

				@Override
				public void onChangeText(final String newText) {
					AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint, R.string.are_you_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(ssid!=null){
								ssid = ssid.replace("\"", "");
							}
							try {
								mBoss.setApSSID("ParaShootPM_" + newText, "1234567890");
							} catch (Exception e) {

							}
						}
					});
				}
			});
		}
	};

	/**
	 * Positions 0 to 3 first show the not-suspend hint. The save runs in every case.
	 */
	SettingItemAdapter.SettingCallBackListener onSelectTlIntervalLs = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			if (item.cur_position < 4) {
				AlertDialogHelper.showAlertDialog(mContext,
						R.string.not_suspend_hint, R.string.not_suspend_hint,
						null);
			}
			saveSetting();
		}
	};

	/**
	 * Confirm, then a loading dialog while mBoss formats the card. The callback always dismisses
	 * the dialog and shows success or fail. Only direct-mode builders add this row, since mBoss is
	 * null in cloud mode.
	 */
	SettingItemAdapter.SettingCallBackListener onClickFormatCard = new SettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(SettingItem item) {
			AlertDialogHelper.showConfirmDialog(mContext, R.string.format_memory_card_hint, R.string.format_memory_card_hint, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final WelvirixLoadingDialog laodingLdg = new WelvirixLoadingDialog(mContext, R.string.loading);
					laodingLdg.show();
					mBoss.formatSDCard(new BossListener.OnCommonResListener() {

						@Override
						public void onCommonRes(boolean success) {
							laodingLdg.dismiss();
							if (success) {
								AlertDialogHelper.showWelvirixSuccessDialog(mContext, R.string.success);
							} else {
								AlertDialogHelper.showWelvirixSuccessDialog(mContext, R.string.fail);
							}
						}
					});
				}
			});
		}
	};

	SettingItemAdapter.SettingCallBackListener onClickBindingUser = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
		    // Registration needs the saved autologin flag. When the key is missing it counts as
		    // false and the user gets the no-login message.
		    boolean bAutoLogin=(PreferenceUtil.getBoolean("autologin",false));
			if (!bAutoLogin) {
				AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.no_login_account);
			} else {
				Intent intent = new Intent(mContext, RegisterCamActivity.class);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Renames optimistically. The row and mSettingCam change first, then the cloud call runs with
	 * the camera's other fields unchanged. Any code other than 1 puts the old name back; for
	 * example, renaming A to B with a reply of 0 shows the error and the row reads A again.
	 */
	SettingItemAdapter.SettingCallBackListener onClickCamName = new SettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(final SettingItem item) {
			final String oldCamName=mSettingCam.getCamera_name();
			AlertDialogHelper.showInputDialog(mContext,R.string.modify_camname,
					R.string.modify_camname, oldCamName, new OnChangeTextListener() {
				@Override
				public void onChangeText(final String newText) {
					mOnChangeSettingListener.showLoadingUi();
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
	 * Opens AboutActivity with the device firmware version in direct mode. In cloud mode a tap
	 * does nothing.
	 */
	SettingItemAdapter.SettingCallBackListener onCheckVersion = new SettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(SettingItem item) {
			if (mIsDirectMode) {
				Intent i = new Intent(mContext, AboutActivity.class);
				i.putExtra("devversion", mDevinfo.getVersion());
				mContext.startActivity(i);
			}
		}
	};
	private SettingItemAdapter.SettingCallBackListener mOpenPost = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {

			final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(mContext, R.string.open_broast_post);
			loadingDlg.show();
			// The current channel's post id must be numeric, or Long.parseLong throws before the
			// request is sent.
			mNetdisk.refreshMyPostList(Long.parseLong(mSettingCam.getCurrent_channel_data().getPost_id()), new NetDiskController.OnFetchPostListListener() {

				@Override
				public void onFetchPostList(int code, List<Post> postList, int total) {
					loadingDlg.dismiss();
					// Code 1 with at least one post opens the first post. Success with an empty
					// list is reported as cloud error -1.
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

	private SettingItemAdapter.SettingCallBackListener mStartChannelManager = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			// The reset_stream broadcast goes out before ChannelManageActivity starts, so
			// receivers get it while this screen is still in front. The activity result comes back
			// with request code 4.
			Intent intent1 = new Intent("reset_stream");
			intent1.putExtra("cloudcamobject", mSettingCam);
			mContext.sendBroadcast(intent1);

			Intent intent2 = new Intent(mContext, ChannelManageActivity.class);
			intent2.putExtra("cloudcamobject", mSettingCam);
			mContext.startActivityForResult(intent2, 4);
		}
	};

	/**
	 * Turning auto-sync on (position 1) first puts the row back to 0. Only the confirm button sets
	 * 1 again, and only for the owner does it open SavedWifiListActivity and save. Turning it off
	 * saves position 0 at once.
	 */
	private SettingItemAdapter.SettingCallBackListener mOnChangeAutoSync = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(final SettingItem item) {
			if (item.cur_position == 1) {
				item.cur_position = 0;
				AlertDialogHelper.showConfirmDialog(mContext, R.string.title_open_auto_sync, R.string.hint_open_auto_sync, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						item.cur_position = 1;
						mAdapter.notifyDataSetChanged();
						int uid = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
						if (uid == mSelfRegInfo.getUid()) {
							Intent intent = new Intent(mContext, SavedWifiListActivity.class);
							intent.putExtra("EXTRA_IS_FROM_SYNCFILE", true);
							mContext.startActivity(intent);
							saveSetting();
						} else {
							AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_warning, R.string.not_owner_hint);
						}
					}
				});
			} else {
				item.cur_position = 1;
				item.cur_position = 0;
				mAdapter.notifyDataSetChanged();
				saveSetting();
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Only the user whose uid matches the self-registration uid may open the saved Wi-Fi list;
	 * others get a warning.
	 */
	SettingItemAdapter.SettingCallBackListener openSavedWifiListActivity = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			int uid = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
			if (uid == mSelfRegInfo.getUid()) {
				Intent intent = new Intent(mContext, SavedWifiListActivity.class);
				mContext.startActivity(intent);
			} else {
				AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_warning, R.string.not_owner_hint);
			}
		}
	};

	SettingItemAdapter.SettingCallBackListener switchToDirectCam = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint, R.string.switch_to_direct_cam_hint, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mOnChangeSettingListener.showLoadingUi();
					// The host is told to switch to direct mode when the reply arrives, whatever
					// the success flag says.
					mMWController.switchWifiToAp(new BossListener.OnSwitchWifiModeListener() {

						@Override
						public void onSwitchWifiMode(boolean success) {
							mOnChangeSettingListener.hideLoadingUi();
							if (mOnChangeSettingListener != null) {
								mOnChangeSettingListener.onSwitchToDirectMode();
							}
						}
					});
				}
			});
		}
	};

	private SettingItemAdapter.SettingCallBackListener onSaveOtherItem = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			saveSetting();
		}
	};

	/**
	 * Looks up the newest firmware for the status's model and records this camera id under
	 * lastUpgradingCamId before starting. When no firmware info is found, only the id is stored.
	 */
	private DialogInterface.OnClickListener oncomfirmls = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModuleInfo updateInfo = UpdateCheckerNew.getLatestFirmwareInfo(mContext, mCameraStatus.getModel_name());
			PreferenceUtil.putString("lastUpgradingCamId", mSettingCam.getCamera_id());
			if (updateInfo != null) {
				mMWController.startFwDownload(updateInfo.getUrl(), updateInfo.getFilename(), updateInfo.getFilesize(), updateInfo.getUnzipsize());
			}
		}
	};
	/**
	 * One receiver serves both controllers. Only status, firmware start, date, restore, save and
	 * AP rename replies act; the other callbacks are empty.
	 */
	private ReceiverAdapter mwReciever = new ReceiverAdapter() {

		@Override
		public void onSetPreviewMode(boolean bSuccess, int mode) {
		}

		@Override
		public void onSetConShootMode(boolean bSuccess, int mode) {
		}

		@Override
		public void onSetDZoom(boolean bSuccess, int value) {
		}

		@Override
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {
		}

		// Cloud and local status replies take the same path, so the list is rebuilt the same way
		// whichever one answers.
		@Override
		public void onGetCameraStatusCloud(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
			onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
		}

		@Override
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
			onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
		}

		@Override
		public void onStartRecordVideo(int bSuccess) {
		}

		@Override
		public void onStopRecordVideo(boolean bSuccess) {

		}

		@Override
		public void onStartCapture(boolean bSuccess) {

		}

		@Override
		public void onStartConShoot(boolean bSuccess) {

		}

		@Override
		public void onStopConShoot(boolean bSuccess) {

		}

		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {

		}

		@Override
		public void onEnableDLNA(boolean bSuccess, int enable) {

		}

		@Override
		public void onRebootCamera(int bSuccess) {

		}

		@Override
		public void onStartFwDownload(int bSuccess) {
			// The camera is marked with status 5 before the dialog shows. bSuccess is not checked.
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

		@Override
		public void onStopFwDownload(int bSuccess) {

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
		public void onSetPhotoRes(boolean bSuccess, int res) {

		}

		@Override
		public void onSetPhotoConShooting(int errCode, int internal) {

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
		public void onSetGenMicSen(int errCode, int value) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onSetGenDate(int errCode) {
			// The success dialog shows whatever errCode is. The shown time is then rebuilt from
			// the phone clock.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.info);
			builder.setMessage(R.string.time_sync_sccuess);
			builder.setPositiveButton(R.string.ok, null);
			builder.create();
			builder.show();

			Calendar calendar = Calendar.getInstance();
			Date nowDate = new Date(calendar.getTimeInMillis());
			String showDate = "";
			// Date.getYear() counts from 1900 and getMonth() from 0, so both are shifted. Minutes
			// are not padded, so five past the hour ends in ":5".
			showDate += nowDate.getYear() + 1900 + "-";
			showDate += (nowDate.getMonth() + 1) + "-";
			showDate += nowDate.getDate() + "  ";
			showDate += nowDate.getHours() + ":";
			showDate += nowDate.getMinutes();
			mCameraStatus.setTime(showDate);

		}

		@Override
		public void onSetGenCameraOff(int errCode, int value) {

		}

		@Override
		public void onSetGenRotaingLens(int errCode, int value) {

		}

		@Override
		public void onSetGenLEDIndicator(int errCode, int value) {

		}

		@Override
		public void onSetGenBeep(int errCode, int value) {

		}

		// Hides loading and reloads everything through ListBar's refreshAllData, which leads back
		// to getStatus and a full rebuild.
		@Override
		public void onRestoreCameraDefaultSetting(int errCode) {
			if (mOnChangeSettingListener != null) {
				mOnChangeSettingListener.hideLoadingUi();
			}
			refreshAllData();
		}

		@Override
		public void onSetCameraSetting1(boolean errCode) {
			// The boolean result is turned into the 1 / -1 codes that onSetCamSettingsCommonDeal
			// expects.
			if (errCode) {
				onSetCamSettingsCommonDeal(1);
			} else {
				onSetCamSettingsCommonDeal(-1);
			}
		}

		@Override
		public void onSetApSSID(boolean errCode) {
			if (errCode) {
				// On success the stored SSID is set from ssid_vaule. The phone leaves the old
				// network, and the confirm screen gets the new password from pwdStr.
				if (mWifiInfo != null) {
					mWifiInfo.setWifi_ssid(ssid_vaule);
				}
				NetworkUtil.disconnectWifi(mContext,ssid);
				Intent intent = new Intent();
				intent.setClass(mContext, ComfirmResetWifiHintActivity.class);
				intent.putExtra("EXTRA_RESET_WIFI_PWD", pwdStr);
				mContext.startActivity(intent);
			} else {
				alertMessage(R.string.save_fail);
			}
		}

		@Override
		public void onGetStreamSetting(int errCode, StreamConfig settings) {

		}

		@Override
		public void onResetStream(boolean bSuccess) {

		}

		@Override
		public void onSetStreamRes(int errCode, int res) {

		}

		@Override
		public void onSetStreamBitRate(boolean bSuccess, int value) {

		}

		@Override
		public void onSetStreamMode(boolean bSuccess, int value) {

		}

		@Override
		public void onSetStreamGop(boolean bSuccess, int value) {

		}

		@Override
		public void onGetCameraCapacity(boolean bSuccess) {

		}

		@Override
		public void onSetStreamEncodeConfig(boolean bSuccess) {

		}

		@Override
		public void onSetCameraRegisterInfo(boolean bSuccess) {

		}

		@Override
		public void onDeleteFile(boolean bSuccess) {

		}

		@Override
		public void onGetLatestFileChangeTime(int errCode, String time) {

		}

		@Override
		public void onDelMediaFile(int errCode) {

		}

		@Override
		public void onDelMultiMediaFiles(int errCode) {

		}

		@Override
		public void onGetLatestMedia(boolean bSuccess, int mediaType, LatestMedia value) {

		}

		@Override
		public void onResponseError(int errCode) {

		}

		@Override
		public void onDealtResponse(boolean bSuccess) {

		}

		@Override
		public void onSet_Cam_Settings(int errCode) {
			// Save replies from the other controller path pass their code straight through; only 1
			// counts as success.
			onSetCamSettingsCommonDeal(errCode);
		}

		@Override
		public void onResetTsBuffer(int errCode) {

		}

		@Override
		public void onListFile(int errCode, List<CamFile> list) {

		}
	};

	/**
	 * After confirmation, direct mode restores through mBoss and cloud mode through mMWController.
	 * Both replies reach onRestoreCameraDefaultSetting, which hides the loading UI shown here.
	 */
	SettingItemAdapter.SettingCallBackListener restoreDefault = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.info)
					.setMessage(mContext.getString(R.string.confirm_rest))
					.setPositiveButton(mContext
							.getString(R.string.enter),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									if (mOnChangeSettingListener != null) {
										mOnChangeSettingListener
												.showLoadingUi();
									}
									if (mIsDirectMode) {
										mBoss.restoreDefaultSetting();
									} else {
										mMWController
												.restoreCameraDefaultSetting();
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							mContext.getString(com.welvirix.allinone.R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							}).show();
		}
	};

	private void alertMessage(int strID) {
		new AlertDialog.Builder(mContext).setMessage(strID)
				.setNegativeButton(R.string.ok, null).show();
	}

	/**
	 * Collects every row whose cur_position differs from pre_position. StreamPlayType, video_mode_
	 * and photo_mode_ are stored in local preferences; every other changed row adds its jsonName
	 * and the value of the chosen option. For example, vres moved from position 0 to 2 adds "vres"
	 * and seletion[2].value.
	 */
	private void processSettingData() {
		if (mOnChangeSettingListener != null) {
			// Loading is shown before anything is checked, so the reply handler or the no-change
			// path must hide it.
			mOnChangeSettingListener.showLoadingUi();
		}
		ArrayList<String> add_names = new ArrayList<String>();
		ArrayList<String> add_setup_data = new ArrayList<String>();
		for (int i = 0; i < mAllSettings.size(); i++) {
			if (mAllSettings.get(i).pre_position != mAllSettings.get(i).cur_position) {
				if(mAllSettings.get(i).jsonName.equals("StreamPlayType")) {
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
		_saveCamSettings(add_names, add_setup_data);
	}

	/**
	 * Code 1 means success. On failure, pre_position is kept, so the same rows count as changed on
	 * the next save, and the host gets onDataChange.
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
			// On success, vres, pres and tl_interval are copied back into mCameraStatus, and every
			// row's pre_position becomes its cur_position, so the next save sends only newer
			// changes.
			for (SettingItem item : mAllSettings) {
				try {
					if (item.jsonName.equals("vres")) {
						mCameraStatus.setVideo_res(Integer.parseInt(item.seletion[item.cur_position].value));
					} else if (item.jsonName.equals("pres")) {
						mCameraStatus.setPhoto_res(Integer.parseInt(item.seletion[item.cur_position].value));
					} else if (item.jsonName.equals("tl_interval")) {
						mCameraStatus.setContinue_shooting(Integer.parseInt(item.seletion[item.cur_position].value));
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "Integer Format Error", Toast.LENGTH_SHORT).show();
				}
				item.pre_position = item.cur_position;
			}
			notifyDataSetChanged();
			if (mOnChangeSettingListener != null) {
				mOnChangeSettingListener.onSaveData();
			}
		}
	}

	public boolean isSomethingChange() {
		return isSomethingChange;
	}

	/**
	 * Every value must parse as an Integer; one that does not aborts the whole save after printing
	 * the stack trace. With no changed rows the save counts as an immediate success. Direct mode
	 * sends only the first pair, wrapped in quotes; cloud mode sends all names and values in one
	 * call.
	 */
	private void _saveCamSettings(ArrayList<String> add_names, ArrayList<String> add_setup_data) {

		Integer[] retData = new Integer[add_setup_data.size()];

		try {
			for (int i = 0; i < retData.length; i++) {
				retData[i] = Integer.valueOf(add_setup_data.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		isSomethingChange = true;
		// The two lists were filled in pairs, so sizing by the value count also fits every name.
		String[] retName = new String[add_setup_data.size()];
		add_names.toArray(retName);
		if (add_names.size() == 0) {
			onSetCamSettingsCommonDeal(1);
		} else {
			if (mIsDirectMode) {
				mRemoteCam.setSetting("\"" + retName[0] + "\"", "\"" + retData[0] + "\"");
			} else {
				mMWController.setCameraSetting1(retName, retData);
			}
		}
	}

	/**
	 * StreamPlayType lives in the app's private user_info preferences and defaults to 0 when it
	 * was never saved.
	 */
	private int getStreamPlayType() {
		shareInfo = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		return shareInfo.getInt("StreamPlayType", 0);
	}

	/**
	 * commit() writes synchronously, so a list rebuilt right after reads the new value.
	 */
	public void setStreamPlayType(int type) {
		shareInfo = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		shareInfo.edit().putInt("StreamPlayType", type).commit();
	}

	/**
	 * The video and photo flags share the user_info file and default to 1. processSettingData
	 * writes them when their rows change.
	 */
	private int getVideoDown() {
		shareInfo = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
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

	public boolean isDev_updating() {
		return dev_updating;
	}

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
	 * Strips every non-digit and scales by the unit letter, counting in megabytes. For example,
	 * "50m" gives 50, which is under 100, so the card counts as full; "2g" gives 2000, so it does
	 * not. A string without m, k or g stays at 0 and also counts as full.
	 */
	private boolean checkCardFull(String memory) {
		memory = memory.toLowerCase(Locale.getDefault());
		Float size = 0.0f;
		if (memory != null && memory.length() > 0) {
			if (memory.contains("m")) {
				size = Float.valueOf(memory.replaceAll("\\D", "").trim());
			} else if (memory.contains("k")) {
				size = Float.valueOf(memory.replaceAll("\\D", "").trim())
						.floatValue() / 1000;
			} else if (memory.contains("g")) {
				size = Float.valueOf(memory.replaceAll("\\D", "").trim())
						.floatValue() * 1000;
			}
		}
		return size < 100;
	}

	private void showMemCardFullWarning() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.card_full)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}


	/**
	 * The offset is ignored, because the whole settings list is always reloaded in one go.
	 */
	@Override
	protected void absLoadData(int offset) {
		getStatus();

	}

	/**
	 * In direct mode the chain is getDevInfo, then event 4113, then getAllSettings, then event
	 * 4106, then the rebuild. In cloud mode a single getCameraStatus reply rebuilds the list.
	 */
	public void getStatus() {
		if (mIsDirectMode) {
			mRemoteCam.getDevInfo();
		} else {
			mMWController.getCameraStatus();
		}
	}

	public CameraStatus getCamerasStatus() {
		return mCameraStatus;
	}

	@Override
	public void onChannelEvent(int rval, final int type, final Object obj,
			String... array) {
		// Events are handed to the content view's queue as a Runnable, so the list and dialogs are
		// touched there and not on the channel's calling thread.
		this.getContentView().post(new Runnable() {
			@Override
			public void run() {
				switch (type) {

				// Event 4113 carries the DeviceInfo2. Full settings are asked for only after it,
				// so the builders see the device version.
				case 4113:
					mDevinfo = (DeviceInfo2) obj;
					mRemoteCam.getAllSettings();
					break;
				case 4106:
					mAllCurrentSettings1 = (AllCurrentSettings1) obj;
					onCommonGetCameraStatus(true, mAllCurrentSettings1, null);
					break;
				// Event 4108 reports a setting result: rval 0 counts as success. Device info is
				// requested again first, so the list is refreshed from the device either way.
				case 4108:
					mRemoteCam.getDevInfo();
					if (rval == 0) {
						onSetCamSettingsCommonDeal(1);
					} else {
						onSetCamSettingsCommonDeal(-1);
					}
					break;
				default:
					break;
				}

			}
		});

	}
}
