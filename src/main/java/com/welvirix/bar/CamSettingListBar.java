/*
 * Builds and drives the camera settings list: it asks the camera for its status, turns the
 * returned CameraStatus into a model-specific list of SettingItem rows, and sends changed rows
 * back to the camera. The constructor picks the transport, a MWController in cloud mode or a
 * BossController in direct mode, and both report through the shared mwReciever, whose status
 * callbacks lead into onCommonGetCameraStatus and then initSetting. A row's callback either opens
 * a dialog or activity or calls saveSetting, which compares pre_position with cur_position on
 * every row and sends all changed names and integer values in one setCameraSetting1 call. The
 * reply reaches onSetCamSettingsCommonDeal, which on success marks the new positions as saved and
 * notifies the OnChangeSettingListener.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.activity.ChannelManageActivity;
import com.welvirix.activity.ComfirmResetWifiHintActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.RegisterCamActivity;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.adapter.SettingItemAdapter;
import com.welvirix.app.WelvirixApp;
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
 * List bar whose rows are SettingItem objects; the ListBar base class triggers loading through
 * absLoadData and receives the finished rows through onFetchData.
 */
public class CamSettingListBar extends ListBar<SettingItem> {

	/**
	 * Created in the one-argument constructor, which every other constructor chains to, so it
	 * exists before any listener or list is set; row callbacks edit item fields and then call
	 * notifyDataSetChanged on it to redraw.
	 */
	protected SettingItemAdapter mAdapter;

	Activity mContext;
	/**
	 * Most calls on this listener check it for null first, but onClickCamName and
	 * switchToDirectCam call it directly, so it has to be set before those rows can be tapped.
	 */
	OnChangeSettingListener mOnChangeSettingListener;
	/**
	 * Set only by the cloud constructor; supplies the camera id, name, status and channel data
	 * used by the cloud rows, the broadcast rows and the firmware download path.
	 */
	private CloudCamListItem mSettingCam;
	/**
	 * Filled by setSelfRegInfo; the direct-mode list builders read its uid without a null check in
	 * several places, so it must be set before the first status reply arrives.
	 */
	private SelfRegInfo m_selfReginfo;
	private TextView finish_setup;
	private TextView setting_title;
	
	/**
	 * Holds the phone's current Wi-Fi name as read in onClickResetPwd; onSetApSSID later passes it
	 * to NetworkUtil.disconnectWifi.
	 */
	private String ssid ;
	private String ssidName;
	private String ssid_vaule;
	private SharedPreferences shareInfo;
	private static final String SSID_PREFIX = "Welvirix_";
	
	/**
	 * Callbacks to the hosting screen: loading indicator control, save results, camera renaming,
	 * the switch to direct mode and the start of a firmware upgrade.
	 */
	public interface OnChangeSettingListener {
		void onModifyCamName(String name);

		void onSaveData();

		void showLoadingUi();

		void hideLoadingUi();

		void onSwitchToDirectMode();
		
		public void onUpgrading();
		
		void onDataChange();	
	}

	/**
	 * Hands the same listener to the adapter so row-level events and this class report to one
	 * place.
	 */
	public void setOnChangeSettingListener(OnChangeSettingListener ls) {
		mOnChangeSettingListener = ls;
		mAdapter.setOnChangeSettingListener(ls);
	}

	/**
	 * Replaced by a fresh list at the start of each initListItem method; processSettingData,
	 * onSetCamSettingsCommonDeal and changeVideoFramItem always walk whichever list was built
	 * last.
	 */
	private ArrayList<SettingItem> mAllSettings;

	private boolean video_hd_down = false;

	private boolean photo_hd_down = false;

	/**
	 * Turned on only after the user acknowledges the firmware download dialog in
	 * onStartFwDownload; exposed through isDev_updating.
	 */
	private boolean dev_updating = false;

	/**
	 * Overwritten by each successful status reply; onSetApSSID updates its SSID after a successful
	 * access point change.
	 */
	private WifiInfoType mWifiInfo = new WifiInfoType();

	private MWController mMWController = null;
	private BossController mBoss = null;
	NetDiskController mNetdisk;
	private DeviceInfo mDevinfo;
	/**
	 * True only when built from a DeviceInfo; it chooses BossController over MWController in
	 * getStatus, _saveCamSettings and restoreDefault, and decides which rows each list builder
	 * adds.
	 */
	private boolean m_bDirectMode;
	private CloudController mCloud;
	private static final int PAGE_SIZE = 30;

	/**
	 * Chains to the one-argument constructor first, so the adapter, the empty list and all field
	 * initializers, mwReciever included, exist before MWController is created with it. Direct mode
	 * stays off here and mBoss is left null.
	 */
	public CamSettingListBar(Activity context, CloudCamListItem mCurCam) {
		this(context);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		m_bDirectMode = false;
		mSettingCam = mCurCam;
		mContext = context;
		mCloud = WelvirixApp.getInstance().getCloudController();
		mMWController = new MWController(mCloud, mwReciever, mSettingCam.getCamera_id());
	}

	/**
	 * Forwards to mBoss, which only the DeviceInfo constructor creates.
	 */
	public void setOnNoResponseListener(BossListener.OnNoResponseListener ls) {
		mBoss.setOnNoResponseListener(ls);
	}

	private CameraStatus mCameraStatus = new CameraStatus();

	/**
	 * Direct-mode constructor. The model name is taken from the given DeviceInfo, so initSetting
	 * keeps it instead of reading the status's model name. The getCameraInfo reply fills mDevinfo,
	 * which initListItem9965 and the version rows read; until a reply arrives it stays null.
	 */
	public CamSettingListBar(Activity context, DeviceInfo mCurCam) {
		this(context);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mContext = context;
		m_bDirectMode = true;
		modelName = mCurCam.getModelName();
		// Runs before the cloud controller is fetched; that controller's login info supplies the
		// user id every owner check in the list builders compares against.
		LoginUtil.loadLoginSession();
		mCloud = WelvirixApp.getInstance().getCloudController();
		mBoss = new BossController(mwReciever);
		mBoss.getCameraInfo(new BossListener.OnGetCameraInfoListener() {
			@Override
			public void onGetCameraInfo(boolean success, DeviceInfo info) {
				mDevinfo = info;
			}
		});
	}

	public void setSelfRegInfo(SelfRegInfo regInfo) {
		m_selfReginfo = regInfo;
	}

	/**
	 * Shared setup for the other two constructors: creates the adapter and an empty list, so
	 * mAllSettings is never null even before the first status reply. Used on its own it leaves
	 * direct mode off and creates neither controller.
	 */
	public CamSettingListBar(Activity context) {
		super(context, 0);
		mAdapter = new SettingItemAdapter(context);
		setListAdapter(mAdapter);
		mAdapter.setTitleCorId(R.color.gray_f2);
		mContext = context;
		mAllSettings = new ArrayList<SettingItem>();
	}

	private String modelName;

	/**
	 * Chooses the row builder from the model name. modelName is only filled from the status when
	 * still null, so a name from DeviceInfo wins. Six names share initListItemCommon, one goes to
	 * initListItem9965 and one to initListItem9972; any other name, or no name, shows an alert and
	 * leaves mAllSettings as it was, which onCommonGetCameraStatus then shows again.
	 */
	private void initSetting(CameraStatus mCamStatus) {
		// Stored before any builder runs because every builder reads its current values from
		// mCameraStatus.
		mCameraStatus = mCamStatus;
		if (modelName == null)
			modelName = mCameraStatus.getModel_name();

		String dev_model = modelName;
		if (dev_model != null) {
			if (dev_model.equals("HD Spider")) {
				initListItemCommon();
			} else if (dev_model.equals("Ghost S") 
					|| dev_model.equals("Drift HD GHOST")) {
				initListItemCommon();
			} else if (dev_model.equals("HD Finder")) {
				initListItemCommon();
			} else if (dev_model.equals("Stealth 2")) {
				initListItemCommon();
			} else if (dev_model.equals("Toshiba A10")) {
				initListItemCommon();
			} else if (dev_model.equals("X1")) {
				initListItem9965();
			} else if (dev_model.equals("Compass")) {
				initListItem9972();
			} else {
				new AlertDialog.Builder(mContext).setMessage(
						"Not Support This Device:" + dev_model)
						.setNegativeButton(R.string.ok, null).show();
			}
		} else {
			new AlertDialog.Builder(mContext)
					.setMessage("Get Device Module Fail!")
					.setNegativeButton(R.string.ok, null).show();
		}
	}

	/**
	 * Common handler for the cloud and direct status replies. A failed reply changes nothing and
	 * shows no list. On success the status and Wi-Fi info are stored first, because the builders
	 * read them, then the list is rebuilt and passed to the base class.
	 */
	private void onCommonGetCameraStatus(boolean bSuccess,
			CameraStatus camStatus,WifiInfoType wifiInfo) {
		if (bSuccess) {
			mWifiInfo = wifiInfo;
			mCameraStatus = camStatus;
			mWifiInfo = wifiInfo;
			initSetting(camStatus);
			// The whole rebuilt list is handed over in one call, starting at offset 0 with a count
			// equal to its size, so the bar shows a single complete page.
			onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
		}
	}

	/**
	 * Public entry for sending changes; onSaveOtherItem, onSelectTlIntervalLs and
	 * mOnChangeAutoSync call it right after a row changes.
	 */
	public void saveSetting() {
		processSettingData();
	}

	/**
	 * Replaces the frame-rate choices of item to suit a video resolution. For two model names the
	 * same four choices are used whatever pos is; for two other names pos 0 to 3 selects the set,
	 * and any other pos or model leaves item unchanged. List builders pass
	 * mCameraStatus.getVideo_res(), while changeVideoFramItem passes the resolution row's
	 * cur_position.
	 */
	private void initVideoFram(int pos,SettingItem item){
		String devModel = modelName;
		if (devModel.equals("HD Spider")||devModel.equals("HD Finder")) {
			// Each row pairs a number with a label resource; the rows are listed by label while
			// the numbers are not in order, for example item_25 carries 1 and comes before item_30
			// carrying 0, so the two columns must be kept together when edited.
			item.setSelection(new int[][] {
					{ 1, R.string.item_25 }, { 0, R.string.item_30 },
					{ 3, R.string.item_50 }, { 2, R.string.item_60 }, });
		}else if(devModel.equals("Ghost S")){
			// For this model the choice set grows with pos: 4 rows for 0, 5 for 1, 6 for 2 and 8
			// for 3.
			switch (pos) {
			case 0:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 4, R.string.item_50 }, { 2, R.string.item_60 } });
				break;
			case 1:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 3, R.string.item_48 }, { 4, R.string.item_50 }, { 2, R.string.item_60 } });
				break;
			case 2:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 4, R.string.item_50 }, { 2, R.string.item_60 }, { 5, R.string.item_100 }, { 6, R.string.item_120 } });
				break;
			case 3:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 4, R.string.item_50 }, { 2, R.string.item_60 }, { 5, R.string.item_100 }, { 6, R.string.item_120 }, { 7, R.string.item_200 }, { 8, R.string.item_240 } });
				break;
			}
		}else if(devModel.equals("Stealth 2")){
			// For this model pos 0 and 1 share a two-row set, pos 2 adds the 50 and 60 entries,
			// and pos 3 adds the 100 and 120 entries, numbered 4 and 5.
			switch (pos) {
			case 0:
			case 1:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 } });
				break;
			case 2:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 3, R.string.item_50 },{ 2, R.string.item_60 }});
				break;
			case 3:
				item.setSelection(new int[][] {
						{ 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 4, R.string.item_100 }, { 5, R.string.item_120 }});
				break;
			}
		}
	}
	
	/**
	 * Returns the status stored by the last successful reply, or the empty CameraStatus created
	 * with the field if no reply has arrived yet.
	 */
	public CameraStatus getCamerasStatus() {
		return mCameraStatus;
	}

	/**
	 * Builds the list for six model names. Both modes then get stream resolution, LED and beep
	 * rows, each saving on change through onSaveOtherItem, and end with a version row flagged by
	 * UpdateCheckerNew.isNeedUpgrade(mDevinfo). The no_comment rows with a null selection sit
	 * between the groups.
	 */
	private void initListItemCommon(){
		mAllSettings = new ArrayList<SettingItem>();

		// Direct mode opens with the registration row, which leads to RegisterCamActivity through
		// onClickBindingUser, followed by one row describing who registered the camera.
		if (m_bDirectMode) {		
			mAllSettings.add(new SettingItem("", R.string.menu_right_cam_setting_register, "",
				2, 2, onClickBindingUser));
			
			// Equality is tested before the positive check: uid 42 with user 42 gives
			// registered_by_myself, uid 42 with user 7 gives registered_by_other_people, and uid 0
			// with user 7 falls to the plain no_comment row; uid 0 with user 0 also counts as
			// registered by myself.
			if(m_selfReginfo.getUid()==mCloud.getLoginInfo().getUserId()) {				
				mAllSettings.add(new SettingItem("", R.string.registered_by_myself, new int[][] { null }, 0, 0, null));				
			}else if(m_selfReginfo.getUid()>0){
				mAllSettings.add(new SettingItem("", R.string.registered_by_other_people, new int[][] { null }, 0, 0, null));
			}else{
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 0, null));
			}			
		}else{	
			// Status 2 together with channel data gives a broadcasting row that opens the current
			// post through mOpenPost; any other status, or missing channel data, gives
			// begin_broadcast, which opens channel management. The null check matters because
			// mOpenPost reads the post id from that channel data.
			if(mSettingCam.getStatus()==2&&mSettingCam.getCurrent_channel_data() != null){
				mAllSettings.add(new SettingItem("", R.string.broadcasting, "",
						2, mOpenPost));
			}else{
				mAllSettings.add(new SettingItem("", R.string.begin_broadcast, "",
					2, mStartChannelManager));
			}
		}		
		
		// Cloud-only rows: renaming through onClickCamName and switching to direct mode through
		// switchToDirectCam.
		if (!m_bDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.cam_name, mSettingCam
					.getCamera_name(), 2,
					2, onClickCamName));
			mAllSettings.add(new SettingItem("", R.string.disconnect_cam, "", 2, 2, switchToDirectCam));
			mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
		}
		
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { { 0, R.string.item_240P },
						{ 3, R.string.item_480P },{ 4, R.string.item_720P },},
						mCameraStatus.getStream_resolution(),1, onSaveOtherItem));
		
		mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
		
		mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {
				{ 0, 0 }, { 1, 1 } }, mCameraStatus.getLed_indicator(),
				4, onSaveOtherItem));
		
		mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
		
		mAllSettings.add(new SettingItem("beep", R.string.beep, new int[][] {
				{ 0, 0 }, { 1, 1 } }, mCameraStatus.getBeep_indicator(),
				4, onSaveOtherItem));
				
		// Auto sync is only offered in direct mode to the registered owner
		if(m_bDirectMode && (m_bDirectMode && m_selfReginfo.getUid() == mCloud.getLoginInfo().getUserId())){
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("auto_sync", R.string.auto_sync, new int[][] {
					{ 0, 0 }, { 1, 1 } }, mCameraStatus.getAuto_sync(),
					4, mOnChangeAutoSync));
		}
		
		// Direct mode: an owner with a positive uid gets one extra separator before the version
		// row, and a different registered user with a positive uid gets not_owner_cam_hint as the
		// last row; a uid of zero or less gets neither.
		if (m_bDirectMode){
			if (m_selfReginfo != null && m_selfReginfo.getUid() > 0
					&& m_selfReginfo.getUid() == mCloud.getLoginInfo().getUserId()) {
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
				
				String wifiSize = "" + m_selfReginfo.getWifiList().size();
			}
				
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mCameraStatus
					.getVersion(), 2, onCheckVersion);
			item.setNeedShowUpgrade(UpdateCheckerNew
					.isNeedUpgrade(mDevinfo));
			mAllSettings.add(item);
			
			if (m_selfReginfo != null && m_selfReginfo.getUid() > 0
					&& m_selfReginfo.getUid() != mCloud.getLoginInfo().getUserId()) {
				mAllSettings.add(new SettingItem("", R.string.not_owner_cam_hint,
						new int[][] { null }, 0, 0, null));
			}

		}else{
			// Cloud mode ends with only a separator and the version row.
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mCameraStatus
					.getVersion(), 2, onCheckVersion);
			item.setNeedShowUpgrade(UpdateCheckerNew.isNeedUpgrade(mDevinfo));
			mAllSettings.add(item);
		}
	}
	
	/**
	 * Builds the list for one model name. getVersionInt is compared as an integer: at least 2040
	 * adds the stream resolution row in cloud mode and the indication language row in both modes,
	 * at least 3000 picks the three-entry video resolution set and, in direct mode, adds the Wi-Fi
	 * password row. Direct rows mostly save on change through onSaveOtherItem; every cloud row
	 * here has a null callback.
	 */
	private void initListItem9965() {
		mAllSettings = new ArrayList<SettingItem>();

		// mDevinfo is null until a getCameraInfo reply arrives, and in that case the registration
		// rows are shown.
		if (m_bDirectMode&&(mDevinfo == null || mDevinfo.getVersionInt() < 3062)) {// 3062之后不需要展示了
			mAllSettings.add(new SettingItem("", R.string.menu_right_cam_setting_register, "",
					2, 2, onClickBindingUser));
			
			if(m_selfReginfo.getUid()==mCloud.getLoginInfo().getUserId()) {				
				mAllSettings.add(new SettingItem("", R.string.registered_by_myself, new int[][] { null }, 0, 0, null));				
			}else if(m_selfReginfo.getUid()>0){
				mAllSettings.add(new SettingItem("", R.string.registered_by_other_people, new int[][] { null }, 0, 0, null));
			}else{
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 0, null));
			}			
		}
		
		if (!m_bDirectMode) {			
			mAllSettings.add(new SettingItem("", R.string.cam_name, mSettingCam
					.getCamera_name(), 2,
					2, onClickCamName));
			mAllSettings.add(new SettingItem("", R.string.disconnect_cam, "", 2, 2, switchToDirectCam));
			mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
		}
		
		if ((!m_bDirectMode) && (mCameraStatus.getVersionInt() >= 2040)) {
			mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { { 0, R.string.item_240P },
							{ 3, R.string.item_480P },{ 4, R.string.item_720P } },
							mCameraStatus.getStream_resolution(),1, null));
			
			mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
		}
				
		// Direct mode groups capture settings (video, photo, shooting mode and interval) under
		// cam_capture_setting and device settings under cam_camera_setting.
		if (m_bDirectMode) {
			mAllSettings.add(new SettingItem("",R.string.cam_capture_setting, new int[][] { null }, 0, 0, null));			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			
			// Of the two video resolution sets only the three-entry one is given a save callback.
			if(mCameraStatus.getVersionInt()>=3000){
				mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 0, R.string.item_720P30 },
						{ 2, R.string.item_720P60 },
						{ 1, R.string.item_1080P30 }},
						mCameraStatus.getVideo_res(),1, onSaveOtherItem));
			}else{
				mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 0, R.string.item_720P }, { 1, R.string.item_1080P } }
						,mCameraStatus.getVideo_res(),1, null));				
			}
			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("pres", R.string.photo_res,new int[][] { 
					{ 2, R.string.item_5MP }, { 1, R.string.item_8MP },	{ 0, R.string.item_12MP }},
					mCameraStatus.getPhoto_res(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));

			// This shooting mode row offers a single photo entry at position 0 and has no
			// callback.
			mAllSettings.add(new SettingItem("", R.string.mode_shoot_internal,new int[][] {{ 0, R.string.mode_shoot_internal_photo } }, 0,	1, null));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			// Seven interval entries numbered 0 to 6 in listed order, saved on change.
			mAllSettings.add(new SettingItem("tl_interval", R.string.shoot_internal, new int[][] {
							{ 0, R.string.item_05s }, { 1, R.string.item_1s },
							{ 2, R.string.item_2s }, { 3, R.string.item_5s },
							{ 4, R.string.item_10s }, { 5, R.string.item_30s },
							{ 6, R.string.item_60s } }, mCameraStatus
							.getContinue_shooting(), 1,
					onSaveOtherItem));
			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("",R.string.cam_camera_setting, new int[][] { null }, 0, 0, null));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			
			// Auto sync is only offered in direct mode to the registered owner
			if(m_bDirectMode && (m_bDirectMode && m_selfReginfo.getUid() == mCloud.getLoginInfo().getUserId())){
				mAllSettings.add(new SettingItem("auto_sync", R.string.auto_sync, new int[][] {
						{ 0, 0 }, { 1, 1 } }, mCameraStatus.getAuto_sync(),
						4, mOnChangeAutoSync));
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			}
			
			mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {	{ 0, 0 }, { 1, 1 } }, mCameraStatus.getLed_indicator(),
							4, onSaveOtherItem));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));

			// The ap_auto_start row takes its current value from getWhite_balance and saves
			// through onSaveOtherItem.
			mAllSettings.add(new SettingItem("ap_auto_start", R.string.ap_auto_start,new int[][] { 
							{ 0, R.string.off }, { 1, R.string.on } }, mCameraStatus
							.getWhite_balance(), 1,
					onSaveOtherItem));		
			mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol,new int[][] {
							{ 0, R.string.item_off },{ 1, R.string.item_low },
							{ 2, R.string.item_med },{ 3, R.string.item_high } },
							mCameraStatus.getSpeaker(), 1, onSaveOtherItem));
			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));

			if(mCameraStatus.getVersionInt() >= 2040){
				mAllSettings.add(new SettingItem("indication_lang", R.string.indication_lang,new int[][] { 
						{ 0, R.string.item_chinese }, { 1, R.string.item_english } }, mCameraStatus.getNTC(),
						1, onSaveOtherItem));			
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			}		
        }else{
			// Cloud mode shows the LED, video resolution, speaker, indication language and
			// interval rows, all with null callbacks.
			mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {
					{ 0, 0 }, { 1, 1 } }, mCameraStatus.getLed_indicator(),
					4, null));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			if(mCameraStatus.getVersionInt()>=3000){
				mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {{ 0, R.string.item_720P30 },
						{ 2, R.string.item_720P60 },
						{ 1, R.string.item_1080P30 }},mCameraStatus.getVideo_res(),1, null));
			}else{
				mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {	{ 0, R.string.item_720P }, { 1, R.string.item_1080P }},
					mCameraStatus.getVideo_res(), 1,null));
			}			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol,new int[][] {
							{ 0, R.string.item_off },{ 1, R.string.item_low },
							{ 2, R.string.item_med },{ 3, R.string.item_high } },
					mCameraStatus.getSpeaker(), 1, null));			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			if(mCameraStatus.getVersionInt()>=2040){
				mAllSettings.add(new SettingItem("indication_lang", R.string.indication_lang,new int[][] { 
						{ 0, R.string.item_chinese }, { 1, R.string.item_english } }, mCameraStatus.getNTC(),
						1, null));				
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			}			
			mAllSettings.add(new SettingItem("tl_interval", R.string.shoot_internal, new int[][] {
					{ 0, R.string.item_05s }, { 1, R.string.item_1s },
					{ 2, R.string.item_2s }, { 3, R.string.item_5s },
					{ 4, R.string.item_10s }, { 5, R.string.item_30s },
					{ 6, R.string.item_60s } }, mCameraStatus
					.getContinue_shooting(), 1,
					null));
			
		}
		
		if (m_bDirectMode){
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			
			// The Wi-Fi password row, handled by onClickResetPwd, only appears when the camera
			// reports version 3000 or higher.
			if (mCameraStatus.getVersionInt() >= 3000) {
				mAllSettings.add(new SettingItem("", R.string.reset_wifi_pwd,
						"", 2,
						2, onClickResetPwd));
			}
		}		
		
		// Formatting the memory card is offered in direct mode only, since it goes through mBoss.
		if (m_bDirectMode) {
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.format_card, "", 2, 2, onClickFormatCard));
		}
		
		// Same ending as initListItemCommon: owner separator, then the version row with its
		// upgrade flag in either mode.
		if (m_bDirectMode){
			if (m_selfReginfo != null && m_selfReginfo.getUid() > 0
					&& m_selfReginfo.getUid() == mCloud.getLoginInfo().getUserId()) {
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
				
				String wifiSize = "" + m_selfReginfo.getWifiList().size();
			}
				
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mCameraStatus
					.getVersion(), 2, onCheckVersion);
			item.setNeedShowUpgrade(UpdateCheckerNew
					.isNeedUpgrade(mDevinfo));
			mAllSettings.add(item);

		}else{
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mCameraStatus
					.getVersion(), 2, onCheckVersion);
			item.setNeedShowUpgrade(UpdateCheckerNew.isNeedUpgrade(mDevinfo));
			mAllSettings.add(item);
		}
	}
	
	/**
	 * Builds the list for another model name. Cloud mode gets name and disconnect rows, a stream
	 * resolution row from version 2040, the LED auto-off row and the version row. Direct mode adds
	 * capture rows, key sensitivity, owner-only auto sync, access point start, auto power-off, the
	 * Wi-Fi password row from version 3000, format card and an about row.
	 */
	private void initListItem9972() {
		mAllSettings = new ArrayList<SettingItem>();
				
		if (!m_bDirectMode) {			
			mAllSettings.add(new SettingItem("", R.string.cam_name, mSettingCam
					.getCamera_name(), 2,
					2, onClickCamName));
			mAllSettings.add(new SettingItem("", R.string.disconnect_cam, "", 2, 2, switchToDirectCam));
			mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
		}
		
		if ((!m_bDirectMode) && (mCameraStatus.getVersionInt() >= 2040)) {
			mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { { 0, R.string.item_240P },
							{ 3, R.string.item_480P },{ 4, R.string.item_720P } },
							mCameraStatus.getStream_resolution(),1, null));
			
			mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
		}
				
		if (m_bDirectMode) {
			
			mAllSettings.add(new SettingItem("",R.string.cam_capture_setting, new int[][] { null }, 0, 0, null));			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));		
						
			// Six resolution entries whose numbers run 2, 3, 4, 5 for the 720P rows and 0, 1 for
			// the 1080P rows listed last.
			mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 2, R.string.item_720P25 },{ 3, R.string.item_720P30 },
						{ 4, R.string.item_720P50 },{ 5, R.string.item_720P60 },
						{ 0, R.string.item_1080P25 },{ 1, R.string.item_1080P30}},
						mCameraStatus.getVideo_res(),1, onSaveOtherItem));
			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("pres", R.string.photo_res,new int[][] { 
					{ 2, R.string.item_5MP }, { 1, R.string.item_8MP },	{ 0, R.string.item_12MP }},
					mCameraStatus.getPhoto_res(), 1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));

			// Unlike initListItem9965, the time-lapse mode here offers photo and video entries and
			// saves on change.
			mAllSettings.add(new SettingItem("timelapse_mode", R.string.mode_shoot_internal,new int[][] {
					{ 0, R.string.mode_shoot_internal_photo }, { 1, R.string.mode_shoot_internal_video }}, 
					mCameraStatus.getTimelapse_mode(),	1, onSaveOtherItem));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			// Nine entries numbered 1 to 9; onSelectTlIntervalLs may show a hint before saving.
			mAllSettings.add(new SettingItem("tl_interval", R.string.shoot_internal, new int[][] {
							{ 1, R.string.item_2s },{ 2, R.string.item_3s },{ 3, R.string.item_5s },
							{ 4, R.string.item_10s },{ 5, R.string.item_30s },{ 6, R.string.item_1min },
							{ 7, R.string.item_5min },{ 8, R.string.item_10min },{ 9, R.string.item_60min } }, 
						mCameraStatus.getContinue_shooting(),
						1,onSelectTlIntervalLs));
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			
			
			
			if (m_bDirectMode){// 在直连模式下
				mAllSettings.add(new SettingItem("",R.string.cam_camera_setting, new int[][] { null }, 0, 0, null));
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
				mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
				// The key sensitivity row takes its current value from getContrast.
				mAllSettings.add(new SettingItem("key_sensitivity", R.string.key_sensitivity,new int[][] { 
						{ 0, R.string.item_low }, { 1, R.string.item_med }, { 2, R.string.item_high } },
						mCameraStatus.getContrast(), 1, onSaveOtherItem));
				mAllSettings.add(new SettingItem("", R.string.no_comment,new int[][] { null }, 0, 5, null));
			}else{
				mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 2, R.string.item_720P25 },{ 3, R.string.item_720P30 },
						{ 4, R.string.item_720P50 },{ 5, R.string.item_720P60 },
						{ 1, R.string.item_1080P25}, { 0, R.string.item_1080P30 }},
						mCameraStatus.getVideo_res(),1, null));
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
				mAllSettings.add(new SettingItem("tl_interval", R.string.shoot_internal, new int[][] {
								{ 0, R.string.item_05s }, { 1, R.string.item_1s },
								{ 2, R.string.item_2s }, { 3, R.string.item_5s },
								{ 4, R.string.item_10s }, { 5, R.string.item_30s },
								{ 6, R.string.item_60s } }, mCameraStatus
								.getContinue_shooting(), 1,
						null));
				mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {	{ 0, 0 }, { 1, 1 } }, mCameraStatus.getLed_indicator(),
						4, null));
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			}
			
			// Auto sync is offered in cloud mode or to the registered owner
			if(!m_bDirectMode||(m_bDirectMode && m_selfReginfo.getUid() == mCloud.getLoginInfo().getUserId())){
				mAllSettings.add(new SettingItem("auto_sync", R.string.auto_sync, new int[][] {
						{ 0, 0 }, { 1, 1 } }, mCameraStatus.getAuto_sync(),
						4, mOnChangeAutoSync));
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			}
		}	
		
		// Added in both modes under the "led" key with a save callback, so in cloud mode too a
		// change is sent through mMWController.
		mAllSettings.add(new SettingItem("led", R.string.led_auto_off, new int[][] { { 0, 0 }, { 1, 1 } }, 
				mCameraStatus.getLed_indicator(),4, onSaveOtherItem));
		
		if (m_bDirectMode){			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("ap_auto_start", R.string.ap_auto_start,new int[][] { 
							{ 0, R.string.off }, { 1, R.string.on } }, mCameraStatus
							.getWhite_balance(), 1,
					onSaveOtherItem));
			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));			
			// Auto power-off with three entries, never, 2 and 5 minutes, numbered 0 to 2.
			mAllSettings.add(new SettingItem("off", R.string.camera_off,
					new int[][] { { 0, R.string.item_never }, { 1, R.string.item_2min }, { 2, R.string.item_5min } },
					mCameraStatus.getAuto_shutdown_threshold(), 1, onSaveOtherItem));
			
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			if (mCameraStatus.getVersionInt() >= 3000) {
				mAllSettings.add(new SettingItem("", R.string.reset_wifi_pwd,"", 2,
						2, onClickResetPwd));
			}
		}		
				
		if (m_bDirectMode){	
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			mAllSettings.add(new SettingItem("", R.string.format_card, "", 2, 2, onClickFormatCard));
		}
				
		if (m_bDirectMode){
			if (m_selfReginfo != null && m_selfReginfo.getUid() > 0
					&& m_selfReginfo.getUid() == mCloud.getLoginInfo().getUserId()) {
				mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
				
				String wifiSize = "" + m_selfReginfo.getWifiList().size();
			}
				
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			// The about row shows the version text and uses onCheckVersion, but no upgrade flag is
			// set on it.
			SettingItem item = new SettingItem("", R.string.about, mCameraStatus
					.getVersion(), 2, onCheckVersion);
			mAllSettings.add(item);
			
			if (m_selfReginfo != null && m_selfReginfo.getUid() > 0
					&& m_selfReginfo.getUid() != mCloud.getLoginInfo().getUserId()) {
				mAllSettings.add(new SettingItem("", R.string.not_owner_cam_hint,
						new int[][] { null }, 0, 0, null));
			}

		}else{
			// Cloud mode keeps the version row with its upgrade flag from UpdateCheckerNew.
			mAllSettings.add(new SettingItem("",R.string.no_comment, new int[][] { null }, 0, 5, null));
			SettingItem item = new SettingItem("", R.string.version, mCameraStatus
					.getVersion(), 2, onCheckVersion);
			item.setNeedShowUpgrade(UpdateCheckerNew.isNeedUpgrade(mDevinfo));
			mAllSettings.add(item);
		}
	}
	
	/**
	 * Builds a grouped list under streaming_setup, video_setup, photo_setup and gen_setup headers.
	 * No row here calls saveSetting itself: the version row uses onCheckVersion and every other
	 * row passes a null callback.
	 */
	private void initListItem9930() {
		// Stream Setup
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { 
						{ 0, R.string.item_240P }, { 3, R.string.item_480P },
						{ 4, R.string.item_720P } }, mCameraStatus
						.getStream_resolution(), 1,
				null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { 
					{ 1, R.string.item_03M }, { 0, R.string.item_04M },
					{ 3, R.string.item_06M }, 
					{ 4, R.string.item_08M }, { 5, R.string.item_1M },
					{ 6, R.string.item_2M }, { 7, R.string.item_3M },
					{ 8, R.string.item_5M } },
				mCameraStatus.getStream_bitrate(), 1,
				null));
		// The StreamPlayType row reads its position from the app's SharedPreferences, not from the
		// camera, and processSettingData writes it back there instead of sending it.
		mAllSettings.add(new SettingItem(
				"StreamPlayType",
				R.string.stream_playtype,
				new int[][] {
						{ 0, R.string.smooth },
						{ 1, R.string.real_time }, },
				getStreamPlayType(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.video_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 2, R.string.item_480P }, { 1, R.string.item_720P },
						{0, R.string.item_1080P} },
				mCameraStatus.getVideo_res(), 1,
				null));
		
		mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate,
				new int[][] { { 2, R.string.item_low },
						{ 1, R.string.item_med }, { 0, R.string.item_high }, },
				mCameraStatus.getVideoBitrate(), 1,
				null));
		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto },
						{ 1, R.string.item_50HZ }, { 2, R.string.item_60HZ }, },
				mCameraStatus.getFlicker(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.photo_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("pres", R.string.photo_res,new int[][] {
						{ 2, R.string.item_3MP }, { 1, R.string.item_5MP },
						{ 0, R.string.item_12MP } },
				mCameraStatus.getPhoto_res(), 1,
				null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center },
						{ 1, R.string.item_average }, { 2, R.string.item_spot }, },
				mCameraStatus.getMeter_mode(), 1,
				null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] {
						{ 0, R.string.item_soft },
						{ 1, R.string.item_standard },
						{ 2, R.string.item_hard },},
				mCameraStatus.getContrast(), 1,
				null));

		mAllSettings.add(new SettingItem("", R.string.gen_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,new int[][] {
						{ 0, R.string.item_off },
						{ 1, R.string.item_low },
						{ 2, R.string.item_med },
						{ 3, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(),
				1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov, new int[][] {
				{ 1, R.string.item_90 }, { 0, R.string.item_135 } },
				mCameraStatus.getVideo_fov(), 1,
				null));
		mAllSettings
				.add(new SettingItem("wb", R.string.white_balance,
						new int[][] {
								{ 0, R.string.item_auto },
								{ 1, R.string.item_underwater },
						}, mCameraStatus.getWhite_balance(),
						1, null));
		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never },
						{ 1, R.string.item_3min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min },
				}, mCameraStatus.getAuto_shutdown_threshold(),
				1, null));
		// Shows the camera time string; onSetGenDate replaces that string in mCameraStatus after a
		// time sync.
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus
				.getTime(), 2, null));

		mAllSettings.add(new SettingItem("vrotate", R.string.rota_lens,
				new int[][] { { 0, R.string.item_0 }, { 1, R.string.item_180 } },
				mCameraStatus.getVideo_rotation(), 1,
				null));
		mAllSettings.add(new SettingItem("led", R.string.led, new int[][] { {
				0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getLed_indicator(), 1,
				null));

		mAllSettings.add(new SettingItem("beep", R.string.beep, new int[][] {
				{ 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getBeep_indicator(), 1,
				null));
		mAllSettings.add(new SettingItem("dirstream", R.string.direct_stream,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getDirect_streaming(),
				1, null));
		mAllSettings.add(new SettingItem("dircloud", R.string.direct_cloud,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getDirect_cloud(), 1,
				null));
		// Only in direct mode, the SSID row shows the Wi-Fi name carried in mCameraStatus and has
		// no callback.
		if (m_bDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(),
					2, null));
		}
		

		SettingItem item = new SettingItem("", R.string.version, mCameraStatus
				.getVersion(), 2, onCheckVersion);
		item.setNeedShowUpgrade(UpdateCheckerNew.isNeedUpgrade(mDevinfo));
		mAllSettings.add(item);
		
		// The reset row is built with null info and no callback here; initListItem9963 wires the
		// same row to restoreDefault.
		mAllSettings.add(new SettingItem("", R.string.res_def_set, null,
				3, null));
		
	}

	/**
	 * Builds a grouped list like initListItem9930, adding a stream frame-rate row, a video
	 * frame-rate row kept in step with the resolution through changeVideoFramItem, direct-only
	 * loop recording rows, and scene, exposure, speaker and time stamp rows.
	 */
	private void initListItem9960() {
		// Stream Setup
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { 
						{ 0, R.string.item_240P }, { 3, R.string.item_480P },
						{ 4, R.string.item_720P } }, mCameraStatus
						.getStream_resolution(), 1,
				null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] {
					{ 1, R.string.item_03M }, { 0, R.string.item_04M },
						{ 3, R.string.item_06M }, 
						{ 4, R.string.item_08M }, { 5, R.string.item_1M },
						{ 6, R.string.item_2M }, { 7, R.string.item_3M },
						{ 8, R.string.item_5M } }, mCameraStatus
						.getStream_bitrate(), 1,
				null));
		mAllSettings.add(new SettingItem("sfr", R.string.stream_framerate,
				new int[][] {
				{ 5, R.string.item_3 },{ 4, R.string.item_5 },{ 3, R.string.item_6 },
				{ 2, R.string.item_10 },{ 1, R.string.item_15 },{ 0, R.string.item_30 }},
				mCameraStatus.getStream_framerate(),
				1, null));
		mAllSettings.add(new SettingItem(
				"StreamPlayType",
				R.string.stream_playtype,
				new int[][] {
						{ 0, R.string.smooth },
						{ 1, R.string.real_time }, },
				getStreamPlayType(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.video_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 3, R.string.item_480P }, { 2, R.string.item_720P },
						{ 1, R.string.item_960P }, { 0, R.string.item_1080P }, },
				mCameraStatus.getVideo_res(), 1,
				changeVideoFramItem));
		mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate,
				new int[][] { { 2, R.string.item_low },
						{ 1, R.string.item_med }, { 0, R.string.item_high }, },
				mCameraStatus.getVideoBitrate(), 1,
				null));
		mAllSettings.add(new SettingItem("vfr", R.string.video_framerate,
				new int[][] { { 1, R.string.item_25 }, { 0, R.string.item_30 },
						{ 4, R.string.item_50 }, { 2, R.string.item_60 },
						{ 5, R.string.item_100 }, {6,R.string.item_120} },
				mCameraStatus.getVideo_framerate(),
				1, null));
		// The frame-rate row was just appended, so size() - 1 addresses it; initVideoFram then
		// narrows its choices for the current model and resolution.
		initVideoFram(mCameraStatus.getVideo_res(),mAllSettings.get(mAllSettings.size()-1));
		
		if (m_bDirectMode){
						
						// Loop recording on/off and its interval exist only in direct mode.
						mAllSettings.add(new SettingItem("cardv",
								R.string.cycle_shoot, new int[][] { { 0, R.string.off },
										{ 1, R.string.on }, },
								mCameraStatus.getCardv_enable(),
								1, null));

						mAllSettings.add(new SettingItem("cardv_interval",
								R.string.cardv_interval, new int[][] {
										{ 1, R.string.item_1min },
										{ 2, R.string.item_3min },
										{ 0, R.string.item_5min },
										{ 3, R.string.item_10min },
										{ 4, R.string.item_15min },
								}, mCameraStatus.getCardv_interval(),
								1, null));

					
		}

		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto },
						{ 1, R.string.item_50HZ }, { 2, R.string.item_60HZ }, },
				mCameraStatus.getFlicker(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.photo_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("pres", R.string.photo_res,new int[][] {
						{ 2, R.string.item_5MP }, { 1, R.string.item_8MP },
						{ 0, R.string.item_12MP } },
				mCameraStatus.getPhoto_res(), 1,
				null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center },
						{ 1, R.string.item_average }, { 2, R.string.item_spot }, },
				mCameraStatus.getMeter_mode(), 1,
				null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] {
						{ 0, R.string.item_soft },
						{ 1, R.string.item_standard },
						{ 2, R.string.item_hard }, },
				mCameraStatus.getContrast(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.gen_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,new int[][] {
						{ 0, R.string.item_off },
						{ 1, R.string.item_low },
						{ 2, R.string.item_med },
						{ 3, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(),
				1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov,
				new int[][] { { 2, R.string.item_90 }, { 1, R.string.item_127 },
						{ 0, R.string.item_160 }, },
				mCameraStatus.getVideo_fov(), 1,
				null));
		mAllSettings.add(new SettingItem("scene", R.string.scene_mode,
				new int[][] { { 0, R.string.item_normal },
						{ 1, R.string.item_vivid },
						{ 2, R.string.item_lowlight }, },
				mCameraStatus.getScene_mode(), 1,
				null));
		mAllSettings.add(new SettingItem("exposure", R.string.exposure,
				new int[][] { { 4, R.string.item_ng2 }, { 3, R.string.item_ng1 },
						{ 0, R.string.item_0 }, { 1, R.string.item_pl1 },
						{ 2, R.string.item_pl2 }, },
				mCameraStatus.getExposure(), 1,
				null));

		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never },
						{ 1, R.string.item_3min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min },
				}, mCameraStatus.getAuto_shutdown_threshold(),
				1, null));
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus
				.getTime(), 2, null));

		mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {
				{ 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getLed_indicator(), 1,
				null));
		// Speaker entries are numbered 3, 2, 0, 1 in listed order, so the off entry carries 3.
		mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol,new int[][] {
				{ 3, R.string.item_off }, { 2, R.string.item_low },
				{ 0, R.string.item_med }, { 1, R.string.item_high } }, mCameraStatus
				.getSpeaker(), 1, null));
		mAllSettings.add(new SettingItem("stamp", R.string.time_stamp,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getTime_stamp(), 1,
				null));

		if (m_bDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(),
					2, null));
		}
		
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus
				.getVersion(), 2, onCheckVersion);
		item.setNeedShowUpgrade(UpdateCheckerNew.isNeedUpgrade(mDevinfo));
		mAllSettings.add(item);
		
		 mAllSettings.add(new SettingItem("", R.string.res_def_set, null,
		 3, null));
	}

	/**
	 * Builds a shorter grouped list: two video resolutions, no photo resolution, a two-entry field
	 * of view numbered 3 and 4, plus rotation, LED, beep and time stamp rows; only the version row
	 * has a callback.
	 */
	private void initListItem9961() {
		// Stream Setup
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { 
						{ 0, R.string.item_240P }, { 3, R.string.item_480P },
						{ 4, R.string.item_720P } }, mCameraStatus
						.getStream_resolution(), 1,
				null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { 
					{ 1, R.string.item_03M }, { 0, R.string.item_04M },
						{ 3, R.string.item_06M }, 
						{ 4, R.string.item_08M }, { 5, R.string.item_1M },
						{ 6, R.string.item_2M }, { 7, R.string.item_3M },
						{ 8, R.string.item_5M } }, mCameraStatus
						.getStream_bitrate(), 1,
				null));
		mAllSettings.add(new SettingItem(
				"StreamPlayType",
				R.string.stream_playtype,
				new int[][] {
						{ 0, R.string.smooth },
						{ 1, R.string.real_time }, },
				getStreamPlayType(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.video_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
				{ 2, R.string.item_480P }, { 1, R.string.item_720P } },
				mCameraStatus.getVideo_res(), 1,
				null));		
		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto },
						{ 1, R.string.item_50HZ }, { 2, R.string.item_60HZ }, },
				mCameraStatus.getFlicker(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.photo_setup,
				new int[][] { null }, 0, 0, null));

		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center },
						{ 1, R.string.item_average }, { 2, R.string.item_spot }, },
				mCameraStatus.getMeter_mode(), 1,
				null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] {
						{ 0, R.string.item_soft },
						{ 1, R.string.item_standard },
						{ 2, R.string.item_hard }, },
				mCameraStatus.getContrast(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.gen_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,new int[][] {
						{ 0, R.string.item_off },
						{ 1, R.string.item_low },
						{ 2, R.string.item_med },
						{ 3, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(),
				1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov,
				new int[][] { {3,R.string.item_105}, {4,R.string.item_65}  },
				mCameraStatus.getVideo_fov(), 1,
				null));

		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never },
						{ 1, R.string.item_3min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min },
				}, mCameraStatus.getAuto_shutdown_threshold(),
				1, null));
		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus
				.getTime(), 2, null));
		mAllSettings.add(new SettingItem("vrotate", R.string.rota_lens,
				new int[][] { { 0, R.string.item_0 }, { 1, R.string.item_180 } },
				mCameraStatus.getVideo_rotation(), 1,
				null));
		mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {
				{ 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getLed_indicator(), 1,
				null));
		mAllSettings.add(new SettingItem("beep", R.string.beep, new int[][] {
				{ 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getBeep_indicator(), 1,
				null));
		
		mAllSettings.add(new SettingItem("stamp", R.string.time_stamp,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getTime_stamp(), 1,
				null));


		if (m_bDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(),
					2, null));
		}
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus
				.getVersion(), 2, onCheckVersion);
		item.setNeedShowUpgrade(UpdateCheckerNew
				.isNeedUpgrade(mDevinfo));
		mAllSettings.add(item);

		 mAllSettings.add(new SettingItem("", R.string.res_def_set, null,
		 3, null));
	}

	/**
	 * Builds a grouped list like initListItem9960 with a four-entry frame-rate set, a 30-minute
	 * power-off choice, mic entries numbered 3, 2, 0, 1, and the reset row wired to
	 * restoreDefault.
	 */
	private void initListItem9963() {
		// Stream Setup
		mAllSettings = new ArrayList<SettingItem>();
		mAllSettings.add(new SettingItem("", R.string.streaming_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("sres", R.string.stream_res,new int[][] { 
						{ 0, R.string.item_240P }, { 3, R.string.item_480P },
						{ 4, R.string.item_720P } }, mCameraStatus
						.getStream_resolution(), 1,
				null));
		mAllSettings.add(new SettingItem("sbr", R.string.stream_bitrate,
				new int[][] { 
					{ 1, R.string.item_03M }, { 0, R.string.item_04M },
						{ 3, R.string.item_06M }, 
						{ 4, R.string.item_08M }, { 5, R.string.item_1M },
						{ 6, R.string.item_2M }, { 7, R.string.item_3M },
						{ 8, R.string.item_5M } },
				mCameraStatus.getStream_bitrate(), 1,
				null));
		mAllSettings.add(new SettingItem(
				"StreamPlayType",
				R.string.stream_playtype,
				new int[][] {
						{ 0, R.string.smooth },
						{ 1, R.string.real_time }, },
				getStreamPlayType(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.video_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("vres", R.string.video_res,new int[][] {
						{ 3, R.string.item_480P }, { 2, R.string.item_720P },
						{ 1, R.string.item_960P }, { 0, R.string.item_1080P }, },
				mCameraStatus.getVideo_res(), 1,
				changeVideoFramItem));
		mAllSettings.add(new SettingItem("vbr", R.string.video_bitrate,
				new int[][] { { 2, R.string.item_low },
						{ 1, R.string.item_med }, { 0, R.string.item_high }, },
				mCameraStatus.getVideoBitrate(), 1,
				null));
		mAllSettings.add(new SettingItem("vfr", R.string.video_framerate,
				new int[][] { { 2, R.string.item_25 }, { 0, R.string.item_30 },
						{ 3, R.string.item_50 }, { 1, R.string.item_60 }, },
				mCameraStatus.getVideo_framerate(),
				1, null));
		// As in initListItem9960, the last row is the frame-rate row just added, adjusted here for
		// the current model and resolution.
		initVideoFram(mCameraStatus.getVideo_res(),mAllSettings.get(mAllSettings.size()-1));

		if (m_bDirectMode){
				mAllSettings.add(new SettingItem("cardv",
								R.string.cycle_shoot, new int[][] { { 0, R.string.off },
										{ 1, R.string.on }, },
								mCameraStatus.getCardv_enable(),
								1, null));
						mAllSettings.add(new SettingItem("cardv_interval",
								R.string.cardv_interval, new int[][] {
										{ 1, R.string.item_1min },
										{ 2, R.string.item_3min },
										{ 0, R.string.item_5min },
										{ 3, R.string.item_10min },
										{ 4, R.string.item_15min },
								}, mCameraStatus.getCardv_interval(),
								1, null));
		}

		mAllSettings.add(new SettingItem("vflk", R.string.anti_flicker,
				new int[][] { { 0, R.string.item_auto },
						{ 1, R.string.item_50HZ }, { 2, R.string.item_60HZ }, },
				mCameraStatus.getFlicker(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.photo_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("pres", R.string.photo_res,new int[][] {
						{ 2, R.string.item_3MP }, { 1, R.string.item_5MP },
						{ 0, R.string.item_12MP } },
				mCameraStatus.getPhoto_res(), 1,
				null));
		mAllSettings.add(new SettingItem("ae", R.string.mater,
				new int[][] { { 0, R.string.item_center },
						{ 1, R.string.item_average }, { 2, R.string.item_spot }, },
				mCameraStatus.getMeter_mode(), 1,
				null));
		mAllSettings.add(new SettingItem("cntrst", R.string.contrast,
				new int[][] {
						{ 0, R.string.item_soft },
						{ 1, R.string.item_standard },
						{ 2, R.string.item_hard }, },
				mCameraStatus.getContrast(), 1, null));

		mAllSettings.add(new SettingItem("", R.string.gen_setup,
				new int[][] { null }, 0, 0, null));
		mAllSettings.add(new SettingItem("mic", R.string.mic_sens,new int[][] {
						{ 3, R.string.item_off }, { 2, R.string.item_low },
						{ 0, R.string.item_med }, { 1, R.string.item_high } },
				mCameraStatus.getMic_sensitivity(),
				1, null));
		mAllSettings.add(new SettingItem("vfov", R.string.fov, new int[][] {
				{ 1, R.string.item_90 }, { 0, R.string.item_135 } },
				mCameraStatus.getVideo_fov(), 1,
				null));
		mAllSettings.add(new SettingItem("off", R.string.camera_off,
				new int[][] { { 0, R.string.item_never },
						{ 1, R.string.item_2min }, { 2, R.string.item_5min },
						{ 3, R.string.item_10min }, { 4, R.string.item_20min },
						{ 5, R.string.item_30min },
				}, mCameraStatus.getAuto_shutdown_threshold(),
				1, null));


		mAllSettings.add(new SettingItem("", R.string.data_time, mCameraStatus
				.getTime(), 2, null));

		mAllSettings.add(new SettingItem("led", R.string.led, new int[][] {
				{ 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getLed_indicator(), 1,
				null));

		mAllSettings.add(new SettingItem("speaker", R.string.speaker_vol,new int[][] {
				{ 3, R.string.item_off }, { 2, R.string.item_low },
				{ 0, R.string.item_med }, { 1, R.string.item_high } }, mCameraStatus
				.getSpeaker(), 1, null));
		mAllSettings.add(new SettingItem("stamp", R.string.time_stamp,
				new int[][] { { 0, R.string.item_off }, { 1, R.string.item_on } },
				mCameraStatus.getTime_stamp(), 1,
				null));

		if (m_bDirectMode) {
			mAllSettings.add(new SettingItem("", R.string.modify_camera_ssid,
					mCameraStatus.getmWifiInfo().getWifi_ssid(),
					2, null));
		}		
		SettingItem item = new SettingItem("", R.string.version, mCameraStatus
				.getVersion(), 2, onCheckVersion);
		item.setNeedShowUpgrade(UpdateCheckerNew
				.isNeedUpgrade(mDevinfo));
		mAllSettings.add(item);

		 mAllSettings.add(new SettingItem("", R.string.res_def_set, null,
		 3, restoreDefault));
	}

	/**
	 * Shows a message resource with a single OK button; onSetApSSID uses it when the access point
	 * change fails.
	 */
	private void alertMessage(int strID) {
		new AlertDialog.Builder(mContext).setMessage(strID)
				.setNegativeButton(R.string.ok, null).show();
	}

	/**
	 * Collects every changed row and sends them in one batch; the loading UI is shown first and
	 * hidden by onSetCamSettingsCommonDeal.
	 */
	private void processSettingData() {
		if (mOnChangeSettingListener != null)
			mOnChangeSettingListener.showLoadingUi();
		ArrayList<String> add_names = new ArrayList<String>();
		ArrayList<String> add_setup_data = new ArrayList<String>();
		for (int i = 0; i < mAllSettings.size(); i++) {
			// A row counts as changed only when its current position differs from the one recorded
			// at the last successful save.
			if (mAllSettings.get(i).pre_position != mAllSettings.get(i).cur_position) {
				// These three keys are kept in the app's SharedPreferences and are not sent to the
				// camera.
				if (mAllSettings.get(i).jsonName.equals("StreamPlayType")) {
					setStreamPlayType(mAllSettings.get(i).cur_position);
				} else if (mAllSettings.get(i).jsonName.equals("video_mode_")) {
					setVidwoDown(mAllSettings.get(i).cur_position);
				} else if (mAllSettings.get(i).jsonName.equals("photo_mode_")) {
					setPhotoDown(mAllSettings.get(i).cur_position);
				} else {
					add_names.add(mAllSettings.get(i).jsonName);
					// The value sent is the selected entry's string; for example, an LED row moved
					// from 0 to 1 adds "led" and seletion[1].value, so both lists stay
					// index-aligned for _saveCamSettings.
					add_setup_data.add(mAllSettings.get(i).seletion[mAllSettings
							.get(i).cur_position].value);
				}
			}
		}

		// Called even when nothing changed; _saveCamSettings then reports success at once so the
		// loading UI still gets hidden.
		_saveCamSettings(add_names, add_setup_data);
	}

	/**
	 * errCode 1 means success. On failure the loading UI is hidden, onDataChange is raised and a
	 * failure dialog shown; rows keep their changed positions, so the next save sends them again.
	 * On success every row's position is marked saved, the list redraws and onSaveData is raised.
	 */
	private void onSetCamSettingsCommonDeal(int errCode) {
		if (errCode != 1) {
			if (mOnChangeSettingListener != null)
				mOnChangeSettingListener.hideLoadingUi();
			if (mOnChangeSettingListener != null)
				mOnChangeSettingListener.onDataChange();
			AlertDialogHelper.showWelvirixFailDialog(
					mContext, R.string.save_fail);
			return;
		} else {
			if (mOnChangeSettingListener != null)
				mOnChangeSettingListener.hideLoadingUi();
			// The vres, pres and tl_interval choices are parsed back into mCameraStatus so a later
			// rebuild shows them; other keys only update pre_position. A parse failure shows a
			// toast but the row is still marked saved.
			for (SettingItem item : mAllSettings) {
				try {
					if (item.jsonName.equals("vres")) {
						mCameraStatus.setVideo_res(Integer
								.parseInt(item.seletion[item.cur_position].value));
					} else if (item.jsonName.equals("pres")) {
						mCameraStatus.setPhoto_res(Integer
								.parseInt(item.seletion[item.cur_position].value));
					} else if (item.jsonName.equals("tl_interval")) {
						mCameraStatus
								.setContinue_shooting(Integer
										.parseInt(item.seletion[item.cur_position].value));
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "Integer Format Error",
							Toast.LENGTH_SHORT).show();
				}
				// Marking each row saved is what makes the next processSettingData send only later
				// changes.
				item.pre_position = item.cur_position;
			}

			notifyDataSetChanged();
			if (mOnChangeSettingListener != null)
				mOnChangeSettingListener.onSaveData();
		}
	}

	/**
	 * Redraws from the current list without asking the camera again.
	 */
	public void onResume() {
		notifyDataSetChanged();
	}
	
	/**
	 * Asks for a new password, then for confirmation, then sends the phone's current Wi-Fi name
	 * unchanged with the new password through mBoss; the outcome arrives in
	 * mwReciever.onSetApSSID.
	 */
	SettingItemAdapter.SettingCallBackListener onClickResetPwd = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			AlertDialogHelper.showInputDialog(mContext, R.string.change_pwd, R.string.pwd_length_at_least_8,
					"", R.string.confirm, true, new OnChangeTextListener() {

						@Override
						public void onChangeText(final String newText) {
							
							AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint, R.string.are_you_sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Android reports Wi-Fi names wrapped in double quotes, so the
									// quotes are stripped in case the name comes back that way; a
									// null name is passed on as is.
									ssid = NetworkUtil.getCurrentWifiSSID(mContext);
									if (ssid != null)
										ssid = ssid.replace("\"", "");
									
									mBoss.setApSSID(ssid, ""+newText);
									// Kept for onSetApSSID, which hands it to
									// ComfirmResetWifiHintActivity.
									pwdStr = newText;
								}
							});
						}

					});

		}
	};
	private String pwdStr;

	/**
	 * After confirmation shows a loading dialog, formats the card through mBoss and reports the
	 * result.
	 */
	SettingItemAdapter.SettingCallBackListener onClickFormatCard = new SettingItemAdapter.SettingCallBackListener() {
		@Override
		public void onSetSomething(SettingItem item) {
			AlertDialogHelper.showConfirmDialog(mContext,
					R.string.format_memory_card_hint, R.string.format_memory_card_hint, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							final WelvirixLoadingDialog laodingLdg = new WelvirixLoadingDialog(mContext, R.string.loading);
							laodingLdg.show();
							
							mBoss.formatSDCard(new BossListener.OnCommonResListener() {

								@Override
								public void onCommonRes(boolean success) {

									// Dismissed before either outcome dialog, so it never stays up
									// after the reply.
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
	

	/**
	 * Opens RegisterCamActivity only when the "autologin" preference is true; it defaults to
	 * false, so a missing preference shows no_login_account.
	 */
	SettingItemAdapter.SettingCallBackListener onClickBindingUser = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
			if (!bAutoLogin) {
				AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.no_login_account);
			} else {
				Intent intent = new Intent(mContext,RegisterCamActivity.class);				
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Renames the cloud camera optimistically: the new name shows at once and is rolled back if
	 * the cloud call fails.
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
							mSettingCam.setCamera_name(newText);
							item.info = newText;
							mAdapter.notifyDataSetChanged();
							
							// camSetting receives the new name along with the camera's current
							// public flag, type and description.
							mCloud.camSetting(mSettingCam.getCamera_id(),
									newText, mSettingCam.getIsPublic(),
									mSettingCam.getType(),
									mSettingCam.getDescription(), new CloudController.OnCamSettingListener() {

										@Override
										public void onCamSetting(int code,
												JSONObject obj) {
											mOnChangeSettingListener
													.hideLoadingUi();
											// Any code other than 1 shows the cloud error and
											// restores the old name in both the camera object and
											// the row.
											if (code != 1) {
												AlertDialogHelper.showCloudError(mContext,	code);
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
	 * After confirmation shows the loading UI and asks the active controller to restore defaults;
	 * mwReciever.onRestoreCameraDefaultSetting hides the loading UI and reloads.
	 */
	SettingItemAdapter.SettingCallBackListener restoreDefault = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			new AlertDialog.Builder(mContext).setTitle(R.string.info)
					.setMessage(mContext.getString(R.string.confirm_rest))
					.setPositiveButton(mContext.getString(R.string.enter),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mOnChangeSettingListener != null)
										mOnChangeSettingListener.showLoadingUi();

									if (m_bDirectMode){
										mBoss.restoreDefaultSetting();												
									}else {										
										mMWController.restoreCameraDefaultSetting();										
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(mContext.getString(com.welvirix.allinone.R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	};

	/**
	 * Positions 0 to 3 show a hint first; the save runs right away either way, without waiting for
	 * the hint to be closed.
	 */
	SettingItemAdapter.SettingCallBackListener onSelectTlIntervalLs = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			if (item.cur_position < 4) {
				AlertDialogHelper.showAlertDialog(mContext, R.string.not_suspend_hint, R.string.not_suspend_hint, null);
			}
			saveSetting();
		}
	};
	
	/**
	 * Edits only the row's text and redraws; nothing is sent to the camera here.
	 */
	private SettingItemAdapter.SettingCallBackListener modifyCameraSSIDLs = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(final SettingItem item) {
			AlertDialogHelper.showInputDialog(mContext, R.string.modify_camera_ssid,R.string.modify_camera_ssid,
					item.info, new OnChangeTextListener() {

						@Override
						public void onChangeText(String newText) {
							item.info = newText;
							notifyDataSetChanged();
						}
					});
		}

	};

	// Refreshes the frame rate choices after the video resolution changes
	private SettingItemAdapter.SettingCallBackListener changeVideoFramItem = new SettingItemAdapter.SettingCallBackListener() {

		// item is the resolution row; every row keyed "vfr" gets its choices rebuilt from that
		// row's new position.
		@Override
		public void onSetSomething(SettingItem item) {
			for(SettingItem setting_item:mAllSettings){
				if (setting_item.jsonName.equals("vfr")) {
					initVideoFram(item.cur_position,setting_item);
				}
				if (setting_item.jsonName.equals("fov")) {
				}
			}	
		}
	};

	private SettingItemAdapter.SettingCallBackListener onCheckVersion = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			if (!m_bDirectMode) {
			}
		}
	};

	/**
	 * Looks up the camera's current broadcast post and opens it in PlaybackPostActivity.
	 */
	private SettingItemAdapter.SettingCallBackListener mOpenPost = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(mContext, R.string.open_broast_post);
			loadingDlg.show();
			
			// The post id is stored as a string and parsed to a long here.
			mNetdisk.refreshMyPostList(Long.parseLong(mSettingCam.getCurrent_channel_data().getPost_id()), new NetDiskController.OnFetchPostListListener() {
				
				@Override
				public void onFetchPostList(int code, List<Post> postList, int total) {
					loadingDlg.dismiss();
					// Code 1 with at least one post opens the first post; code 1 with an empty or
					// null list shows the error for -1, and other codes show their own error.
					if (code == 1) {
						if (postList != null && postList.size() > 0) {
							Intent intent = new Intent(mContext, PlaybackPostActivity.class);
							intent.putExtra("postobject", postList.get(0));
							intent.putExtra("cloudcamobject", mSettingCam);
							// A negative request code makes startActivityForResult behave like
							// startActivity, so no result comes back.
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
	 * Broadcasts "reset_stream" with the camera, then opens ChannelManageActivity; the host
	 * receives its result under request code 4.
	 */
	private SettingItemAdapter.SettingCallBackListener mStartChannelManager = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			Intent intent1 = new Intent("reset_stream");
			intent1.putExtra("cloudcamobject", mSettingCam);
			mContext.sendBroadcast(intent1);	
			
			Intent intent2 = new Intent(mContext, ChannelManageActivity.class);
			intent2.putExtra("cloudcamobject", mSettingCam);
			mContext.startActivityForResult(intent2, 4);
		}
	};
	
	private SettingItemAdapter.SettingCallBackListener onSaveOtherItem = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			saveSetting();
		}
	};
	
	/**
	 * Turning auto sync on needs confirmation and ownership; turning it off saves at once.
	 */
	private SettingItemAdapter.SettingCallBackListener mOnChangeAutoSync = new SettingItemAdapter.SettingCallBackListener() {
		
		@Override
		public void onSetSomething(final SettingItem item) {
			
			if(item.cur_position==1){
				// Reset to off before the dialog, so the row stays off unless the user confirms;
				// the redraw at the end of this method runs immediately and shows that.
				item.cur_position = 0;
				AlertDialogHelper.showConfirmDialog(mContext, R.string.title_open_auto_sync, R.string.hint_open_auto_sync, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						item.cur_position = 1;	
						mAdapter.notifyDataSetChanged();
						int uid = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();

						// Ownership is checked when the dialog is confirmed: the owner opens
						// SavedWifiListActivity flagged as coming from file sync and the change is
						// saved.
						if (uid == m_selfReginfo.getUid()) {
							Intent intent = new Intent(mContext,SavedWifiListActivity.class);
							intent.putExtra("EXTRA_IS_FROM_SYNCFILE", true);
							mContext.startActivity(intent);
							saveSetting();												
						} else {
							// A non-owner sees a warning; the row stays at 1 and nothing is saved.
							AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_warning,	R.string.not_owner_hint);
						}							
					}
				});
				
			}else {				
				// The off path leaves the row at 0, redraws and saves.
				item.cur_position = 1;
				item.cur_position = 0;
				mAdapter.notifyDataSetChanged();
				saveSetting();				
			}
			
			mAdapter.notifyDataSetChanged();									
		}
	};

	/**
	 * Opens SavedWifiListActivity only when the logged-in user id equals the registration uid;
	 * others get the not-owner warning.
	 */
	SettingItemAdapter.SettingCallBackListener openSavedWifiListActivity = new SettingItemAdapter.SettingCallBackListener() {

		@Override
		public void onSetSomething(SettingItem item) {
			int uid = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
			
			if (uid == m_selfReginfo.getUid()) {
				Intent intent = new Intent(mContext,SavedWifiListActivity.class);				
				mContext.startActivity(intent);
			} else {
				AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_warning,
						R.string.not_owner_hint);
			}
		}
	};
	
	/**
	 * After confirmation switches the camera's Wi-Fi to access point mode through mMWController;
	 * the loading UI is hidden and onSwitchToDirectMode is raised whatever success reports.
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
									if(mOnChangeSettingListener!=null)
										mOnChangeSettingListener.onSwitchToDirectMode();
								}
							});
						}
					});
		}
	};

	// Starts the firmware download for the latest module of this camera model
	private DialogInterface.OnClickListener oncomfirmls = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Firmware info is looked up by the status's model name, and the camera id is stored
			// under "lastUpgradingCamId" before the null check, so it is recorded even when no
			// firmware info is found.
			ModuleInfo updateInfo = UpdateCheckerNew.getLatestFirmwareInfo(
					mContext, mCameraStatus.getModel_name());
			PreferenceUtil.putString("lastUpgradingCamId", mSettingCam.getCamera_id());
			if (updateInfo != null) {
				mMWController.startFwDownload(updateInfo.getUrl(),
						updateInfo.getFilename(),
						updateInfo.getFilesize(), updateInfo.getUnzipsize());
			}
		}
	};
	
	/**
	 * Receives replies from whichever controller was built. Only the camera info, both status
	 * forms, both save reply forms, firmware download start, access point change, default restore
	 * and date callbacks act; the rest are empty.
	 */
	private ReceiverAdapter mwReciever = new ReceiverAdapter() {

		@Override
		public void onDealtResponse(boolean bSuccess) {

		}

		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {

		}

		@Override
		public void onStartRecordVideo(int errCode) {

		}

		@Override
		public void onStopRecordVideo(boolean bSuccess) {

		}

		@Override
		public void onStartCapture(boolean bSuccess) {

		}

		@Override
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {
			// Also keeps mDevinfo current for the upgrade flags of later rebuilds.
			mDevinfo = cameraInfo;
		}

		@Override
		public void onRebootCamera(int bSuccess) {

		}

		@Override
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus,WifiInfoType wifiInfo) {
			// Status replies from both transports go through the same handler, so the list builds
			// the same way in either mode.
			onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
		}

		@Override
		public void onSet_Cam_Settings(int errCode) {
			// Integer form of the save reply; onSetCameraSetting1 gives the boolean form.
			onSetCamSettingsCommonDeal(errCode);
		}

		@Override
		public void onListFile(int errCode, List<CamFile> list) {
		}

		@Override
		public void onGetCameraStatusCloud(boolean bSuccess,
				CameraStatus camStatus, WifiInfoType wifiInfo) {
			onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
		}


		@Override
		public void onStartConShoot(boolean bSuccess) {

		}

		@Override
		public void onStopConShoot(boolean bSuccess) {

		}

		@Override
		public void onSetPreviewMode(boolean bSuccess, int mode) {

		}
		@Override
		public void onEnableDLNA(boolean bSuccess, int enable) {

		}

		@Override
		public void onStartFwDownload(int bSuccess) {
			// Status 5 is set at once, before the dialog is closed; dev_updating and onUpgrading
			// wait for the OK tap.
			mSettingCam.setStatus(5);
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.cam_in_upgrade_process)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setDev_updating(true);
							if (mOnChangeSettingListener != null)
								mOnChangeSettingListener.onUpgrading();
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
		public void onSetPhotoRes(boolean bSuccess, int res) {

		}

		@Override
		public void onSetApSSID(boolean bSuccess) {
			// On success the phone disconnects from the network saved in ssid and opens the reset
			// hint screen with the new password from pwdStr.
			if (bSuccess) {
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
		public void onSetStreamRes(int errCode, int res) {
		}

		@Override
		public void onSetStreamBitRate(boolean bSuccess, int value) {

		}

		@Override
		public void onGetCameraCapacity(boolean bSuccess) {

		}

		@Override
		public void onSetStreamMode(boolean bSuccess, int value) {

		}

		@Override
		public void onSetCameraRegisterInfo(boolean bSuccess) {

		}

		@Override
		public void onSetVideoAntiFlicker(int errCode, int flicker) {

		}

		@Override
		public void onSetVideoFOV(int errCode, int fov) {

		}

		@Override
		public void onSetVideFramerate(int errCode, int frate) {

		}

		@Override
		public void onGetLatestFileChangeTime(int errCode, String time) {
		}

		@Override
		public void onSetStreamGop(boolean bSuccess, int value) {

		}

		@Override
		public void onSetConShootMode(boolean bSuccess, int mode) {

		}

		@Override
		public void onSetStreamEncodeConfig(boolean bSuccess) {

		}

		@Override
		public void onDeleteFile(boolean bSuccess) {
		}

		@Override
		public void onDelMediaFile(int errCode) {

		}

		@Override
		public void onRestoreCameraDefaultSetting(int errCode) {
			// Runs whatever errCode says: the loading UI is hidden and all data is reloaded, which
			// brings a new status and a rebuilt list.
			if (mOnChangeSettingListener != null) {
				mOnChangeSettingListener.hideLoadingUi();
			}
			refreshAllData();
		}

		@Override
		public void onSetGenDate(int errCode) {
			// Shows the sync success dialog, then stores the phone's time as the camera time
			// string.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.info);
			builder.setMessage(R.string.time_sync_sccuess);
			builder.setPositiveButton(R.string.ok, null);
			builder.create();
			builder.show();
			Calendar calendar = Calendar.getInstance();
			java.util.Date nowDate = new java.util.Date(calendar.getTimeInMillis());
			// Date getters count years from 1900 and months from 0, hence the +1900 and +1;
			// minutes are not zero-padded, so 7 minutes past 9 gives "9:7".
			String showDate = nowDate.getYear() + 1900 + "-";
			showDate += (nowDate.getMonth() + 1) + "-";
			showDate += nowDate.getDate() + "  ";
			showDate += nowDate.getHours() + ":";
			showDate += nowDate.getMinutes();
			mCameraStatus.setTime(showDate);
		}
		@Override
		public void onSetGenLEDIndicator(int errCode, int value) {
		}

		@Override
		public void onSetGenCameraOff(int errCode, int value) {
		}

		@Override
		public void onSetGenMicSen(int errCode, int value) {
		}

		@Override
		public void onSetGenRotaingLens(int errCode, int value) {

		}

		@Override
		public void onSetGenBeep(int errCode, int value) {
		}

		@Override
		public void onSetPhotoConShooting(int errCode, int internal) {

		}

		@Override
		public void onSetDZoom(boolean bSuccess, int value) {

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
		public void onResetStream(boolean bSuccess) {

		}

		@Override
		public void onGetLatestMedia(boolean bSuccess, int curType,LatestMedia newMedia) {

		}

		@Override
		public void onResetTsBuffer(int errCode) {
		}

		@Override
		public void onSetCameraSetting1(boolean errCode) {
			// Maps the boolean reply onto the shared handler's codes, true to 1 and false to -1.
			if (errCode) {
				onSetCamSettingsCommonDeal(1);
			} else {
				onSetCamSettingsCommonDeal(-1);
			}
		}

		@Override
		public void onResponseError(int errCode) {
		}
		
		@Override
		public void onDelMultiMediaFiles(int errCode) {
		}
	};

	/**
	 * Parses every value to an Integer and sends names and values through the active controller;
	 * the reply comes back through mwReciever.
	 */
	private void _saveCamSettings(ArrayList<String> add_names,
			ArrayList<String> add_setup_data) {

		// For example ["1", "3"] becomes [1, 3]; a value such as "abc" prints a stack trace and
		// returns without sending and without calling onSetCamSettingsCommonDeal.
		Integer[] retData = new Integer[add_setup_data.size()];
		try {
			for (int i = 0; i < retData.length; i++) {
				retData[i] = Integer.valueOf(add_setup_data.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String[] retName = new String[add_setup_data.size()];
		add_names.toArray(retName);

		// Nothing to send is treated as success right away so the loading UI is hidden and rows
		// are marked saved.
		if (add_names.size() == 0) {
			onSetCamSettingsCommonDeal(1);
		}else{
			if (m_bDirectMode){
				mBoss.setCameraSetting1(retName, retData);
			}else {				
				mMWController.setCameraSetting1(retName, retData);				
			}
		}
	}

	/**
	 * Reads the play type from the "user_info" preferences, 0 when it was never stored.
	 */
	private int getStreamPlayType() {
		shareInfo = mContext.getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		return shareInfo.getInt("StreamPlayType", 0);
	}

	public void setStreamPlayType(int type) {
		shareInfo = mContext.getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		// commit writes synchronously, so a read right after sees the new value.
		shareInfo.edit().putInt("StreamPlayType", type).commit();
	}

	private int getVideoDown() {
		shareInfo = mContext.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// Defaults to 1 when never stored; getPhotoDown does the same for its key.
		return shareInfo.getInt("video_mode_", 1);
	}

	private void setVidwoDown(int type) {
		shareInfo = mContext.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		shareInfo.edit().putInt("video_mode_", type).commit();
	}

	private int getPhotoDown() {
		shareInfo = mContext.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		return shareInfo.getInt("photo_mode_", 1);
	}

	private void setPhotoDown(int type) {
		shareInfo = mContext.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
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
	 * Reads a size string in megabytes: "80MB" gives 80 and counts as full, "512M" gives 512 and
	 * does not, "300KB" gives 0.3 and "2G" gives 2000. "m" is tested before "k" and "g", and a
	 * string with none of them keeps size 0, which counts as full.
	 */
	private boolean checkCardFull(String memory) {
		memory = memory.toLowerCase(Locale.getDefault());
		Float size = 0.0f;
		if (memory != null && memory.length() > 0) {
			if (memory.contains("m")) {
				size = Float.valueOf(memory.replaceAll("\\D", "").trim());
			} else if (memory.contains("k")) {
				size = Float.valueOf(memory.replaceAll("\\D", "").trim()) / 1000f;
			} else if (memory.contains("g")) {
				size = Float.valueOf(memory.replaceAll("\\D", "").trim()) * 1000f;
			}
		}
		return size < 100f;
	}

	private void showMemCardFullWarning() {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.card_full)
		.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				})
		.create().show();
	}

	/**
	 * The offset is ignored; every load requests the full status and rebuilds the whole list.
	 */
	@Override
	protected void absLoadData(int offset) {	
		getStatus();
	}
	
	/**
	 * Direct mode asks mBoss and cloud mode asks mMWController; the reply arrives in mwReciever's
	 * status callbacks, which rebuild the list.
	 */
	public void getStatus(){
		if (m_bDirectMode){
			mBoss.getCameraStatusCloud();
		}else {
			mMWController.getCameraStatus();			
		}
	}
	
}
