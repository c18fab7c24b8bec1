/*
 * Runs the home screen shown while the phone is joined directly to a camera's own Wi-Fi network.
 * onCreate builds the layout, creates a BossController wired to mMWReceiverAdapter and calls
 * setGenDate; that adapter's onSetGenDate reply calls initDirectCamInfo, which fetches the
 * camera's DeviceInfo, may offer a firmware upgrade, enables the three tiles and asks for cloud
 * registration info. The preview tile opens the shooting screen at once, while the files and
 * settings tiles first query the record status and continue only when it is 0. mDeviceInfo is
 * filled by the camera info reply and read by many later handlers, so it can still be null if they
 * run before that reply arrives.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.CamInfoBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.WifiDirectBar;
import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.WelvirixSwitchtoCloudDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.view.component.QuickAction;
import com.welvirix.view.swipbackhelper.SwipeBackHelper;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.util.ApiCompatible;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.task.DownloadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiDirectHomeActivity extends WifiDirectBaseActivity
		implements View.OnClickListener, HandlerInWeakRef.HandleMessageListener {
	
	
	private static final String TAG = "WifiDirectHome2Activity";
	/**
	 * Message codes handled in handleMessage: the first asks the camera for its update status, and
	 * the other two only dismiss mDialog.
	 */
	private static final int MSG_GET_CAMERA_UPDATE_STATUS = 0;
    private static final int MSG_UPGRADE_SUCCESS = 1;
    private static final int MSG_UPGRADE_FAIL = 2;
    
    /**
     * Action ids matched in onFileterMenuClick against the id of the QuickAction item that was
     * picked.
     */
    private static final int FILTER_MENU_REG_CAM = 0;
    private static final int FILTER_MENU_EXIT = 1;
    private static final int FILTER_MENU_CAM_SETTING = 2;
	
    /**
     * Set to true in onCreate and cleared the first time a registration error alert is built, so
     * that alert appears at most once per activity instance.
     */
    private boolean bShowCamLoginFailWarnning;
    /**
     * mBarView is the root passed to setContentView, while mContentView is inflated separately and
     * handed to WifiDirectBar as its header view.
     */
    protected ViewGroup mBarView;
    protected ViewGroup mContentView;
	
	private TitleBar mTitleBar;
	private ViewGroup ll_content_container;
	private ViewGroup rl_preview;
	private ViewGroup rl_files;
	private ViewGroup rl_settings;
	
	private ImageView iv_preview;
	private ImageView iv_files;
	private ImageView iv_settings;
	
	private TextView tv_preview;
	
	private ImageView iv_preview_bg;
	private ImageView iv_setting_bg;
	WifiDirectBar mWifiDirectBar;
	private ViewGroup wifi_direct_home_container;
	
	private BossController mBoss;
	private WelvirixLoadingDialog mDialog;
	WelvirixLoadingDialog deletingdlg;
    private List<HTMLFile> deletingList;
	private DownloadManager downloadManager;
	/**
	 * Counts title option 1 taps with no time window; it is reset to 0 each time the fifth tap
	 * opens the debug dialog.
	 */
	private int click_cnt = 0;
    /**
     * Filled in onWindowFocusChanged; hasMeasure makes the content height apply only once.
     */
    int statusBarHeight ;
    int contentHeight ;
    boolean hasMeasure = false;
    ViewGroup rl_title_container;
    
    /**
     * Mirrors the "PopupDirectCamInfo" preference; when true, popupCamInfo runs after every
     * successful camera info reply.
     */
    boolean isPopupDevInfo = false;

    /**
     * Replaced by each camera info reply, including failed ones, so it may be null even after a
     * request has finished.
     */
    DeviceInfo mDeviceInfo;

    /**
     * True for two seconds after the first back press; a second press inside that window exits.
     */
    private boolean mIsClickBackOnce;

	/**
	 * Routes posted messages back to handleMessage on this activity through HandlerInWeakRef.
	 */
	private final MyHandler mHandler = new MyHandler(this);

    private CamInfoBar.OnClickFunc onClickCamInfoFunc = new CamInfoBar.OnClickFunc() {

        @Override
        public void onClickAll(View tv) {
        }

        @Override
        public void onClickPhoto(View tv) {
        }

        @Override
        public void onClickVideo(View tv) {
        }

        @Override
        public void onClickExpand() {
        }

        @Override
        public void onClickShot(View v) {
            // Opens the shooting screen without the device info extra that the preview tile
            // attaches.
            Intent intent = new Intent(getActivity(), WifiDirectShootActivity.class);
            startActivity(intent);
        }

        @Override
        public void onClickBroadcast(View v) {
        }
    };

    private boolean test = true;
	
	/**
	 * Declared static, so it keeps no implicit reference to the activity; the listener reaches
	 * HandlerInWeakRef only through the constructor.
	 */
	static class MyHandler extends HandlerInWeakRef{

		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		} 
	}
	
	@Override
	public void handleMessage(Message msg){
		    switch (msg.what) {
            case MSG_GET_CAMERA_UPDATE_STATUS:
                // The reply lands in mOnGetUpdateStatusListener, which posts this message again
                // while isLoopCameraUpdateStatus is true.
                mBoss.getCameraUpdateStatus(mOnGetUpdateStatusListener);
                break;
            case MSG_UPGRADE_SUCCESS:
                // Success and failure take the same path: both close the loading dialog and
                // nothing more.
                mDialog.dismiss();
                break;
            case MSG_UPGRADE_FAIL:
                mDialog.dismiss();
                break;
            default:
                break;
            }
        
	}
	
	@Override
	public void onDestroy(){
	    super.onDestroy();
	}

    /**
     * Works out the height left below the status bar and the title container and fixes
     * ll_content_container to it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    
        super.onWindowFocusChanged(hasFocus);
        // The top edge of the visible display frame equals the status bar height.
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight= frame.top;
        contentHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Example: display height 1920, status bar 72 and title container 168 give 1920 - 72 - 168
        // = 1680 pixels.
        contentHeight   = contentHeight -statusBarHeight - rl_title_container.getMeasuredHeight();
        
        // Applies only the first positive result, so later focus changes never resize the
        // container, and a zero or negative height is ignored until a later focus change gives a
        // positive one.
        if(contentHeight > 0 && !hasMeasure){
            hasMeasure = true;
            ll_content_container.getLayoutParams().height =contentHeight;
        }
    }
	

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		 // Turns off the app-wide nearby-camera search while this direct connection screen is in
		 // use.
		 WelvirixApp.getInstance().setEnableFindNearbyCam(false);
	        //初始化滑动返回
	        SwipeBackHelper.getCurrentPage(this).
	                setSwipeBackEnable(false).
	                setSwipeEdgePercent(0.3f);
	        
	        isPopupDevInfo = PreferenceUtil.getBoolean("PopupDirectCamInfo", false);
	        
	        PreferenceUtil.putBoolean("FirstLoginInSelectSocialOrWifiDirect", false);
	        
	        // Reset here so the registration error alert in onGetDirectCamRegInfoLS can show once
	        // for this instance.
	        bShowCamLoginFailWarnning = true;
	        
	        // Inflated with no parent, because this view becomes the bar's header rather than the
	        // activity's root.
	        mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_wifidirect_home2, null);
	        ll_content_container = (ViewGroup) mContentView
					.findViewById(R.id.ll_content_container);
	        
	        tv_preview = (TextView) mContentView.findViewById(R.id.tv_preview);
	        tv_preview.setText(R.string.camera);
	        rl_preview = (ViewGroup) mContentView.findViewById(R.id.rl_preview);
	        rl_files = (ViewGroup) mContentView.findViewById(R.id.rl_files);
	        rl_settings = (ViewGroup) mContentView.findViewById(R.id.rl_settings);
	        
	        iv_preview = (ImageView) mContentView.findViewById(R.id.iv_preview);
	        iv_files = (ImageView) mContentView.findViewById(R.id.iv_files);
	        iv_settings = (ImageView) mContentView.findViewById(R.id.iv_settings);
	        
	        iv_preview_bg = (ImageView)mContentView.findViewById(R.id.iv_preview_bg);
	        iv_setting_bg = (ImageView)mContentView.findViewById(R.id.iv_setting_bg);
	        

			rl_title_container = (ViewGroup) mContentView.findViewById(R.id.rl_title_container);
			
			// The title bar is attached inside rl_title_container, whose measured height
			// onWindowFocusChanged later subtracts.
			initTitleBar(rl_title_container);
			
			mBarView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bar_wifidirecthome, null);
			
			wifi_direct_home_container = (ViewGroup)mBarView.findViewById(R.id.wifi_direct_home_container);
			
			mWifiDirectBar = new WifiDirectBar(getActivity());
			
			mWifiDirectBar.initData();
			
			wifi_direct_home_container.addView(mWifiDirectBar.getContentView());
			
    		// Returns the same mContentView for every position and ignores convertView, so the
    		// home tiles show as the bar's header.
    		mWifiDirectBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
            	
                @Override
                public View onGetView(int postion, View convertView, ViewGroup parent) {
                    return mContentView;
                }
            });
    		
			setContentView(mBarView);
			
			rl_preview.setOnClickListener(this);
			rl_settings.setOnClickListener(this);
			rl_files.setOnClickListener(this);
	
			// The tiles stay disabled until a successful camera info reply enables them in
			// initDirectCamInfo.
			enableViews(false);
			deletingdlg = new WelvirixLoadingDialog(this, R.string.deleting);

			deletingList = new ArrayList<HTMLFile>();
	        downloadManager = WelvirixApp.getInstance().getDownloadManager();

			// Replies from the camera go to mMWReceiverAdapter, where only onSetGenDate does any
			// work.
			mBoss = new BossController(mMWReceiverAdapter);
			mBoss.setOnNoResponseListener(mOnNoResponseListener);
			
			
			
			String ssid = NetworkUtil.getCurrentWifiSSID(WifiDirectHomeActivity.this);
			
			// The first substring match wins; any other SSID keeps the backgrounds set in the
			// layout.
			if(ssid.contains("X1")){
			    iv_preview_bg.setImageResource(R.drawable.p_preview_x1);
            	iv_setting_bg.setImageResource(R.drawable.p_setting_x1);
			}else if(ssid.contains("Compass")){
			    iv_preview_bg.setImageResource(R.drawable.p_preview_compass);
                iv_setting_bg.setImageResource(R.drawable.p_setting_compass);
			}
			// Starts the setup chain: the reply arrives in onSetGenDate, which calls
			// initDirectCamInfo, so camera info is requested only after this command answers.
			mBoss.setGenDate();

		    //启动download service
	        Intent services = new Intent("com.galdetec.download.services.IDownloadService");
	        services.putExtra("task_type", 0);
	        services.putExtra("cmd_type", 2);
	        // Limits the implicit service intent to this app's own package so that it resolves to
	        // this app's download service.
	        services.setPackage(getPackageName());
	        startService(services);

	        // Deletes the download tasks that the download manager still returns from earlier
	        // sessions.
	        removeLastTasks();
	        
	        // When the app is already marked as upgrading, the upgrade screen opens at once;
	        // initDirectCamInfo checks the same flag and then skips the upgrade prompt.
	        if(WelvirixApp.getInstance().isUpgrade()){
	            
	            Intent i = new Intent(getActivity(),CamFirmwareUpgradeActivity.class);
	            startActivity(i);
	        }
	}
	
	/**
	 * Walks from the last index down to 0 so that index i stays valid even if the returned list
	 * shrinks as tasks are deleted; an empty list does nothing.
	 */
	private void removeLastTasks(){
	    DownloadManager dlManger = WelvirixApp.getInstance().getDownloadManager();
	    List<TaskData> tasks = dlManger.getTaskDatas(false);
	    for(int i = tasks.size() - 1; i >= 0; i--){
	        dlManger.deleteTask(tasks.get(i).get_id());
	    }
	    
	}

	/**
	 * Lets the anonymous listeners in this class reach the activity, since "this" inside them
	 * means the listener object.
	 */
	@Override
    protected Activity getActivity() {
	    
        return this;
    }

    private void initDirectCamInfo(){
		
		// Drops commands still queued on the controller before the new info request is sent.
		mBoss.cancelAllCommand();
		mTitleBar.showProgressBar();
		mBoss.getCameraInfo(new BossListener.OnGetCameraInfoListener() {
			
			@Override
			public void onGetCameraInfo(boolean success, DeviceInfo info) {
	            mTitleBar.hideProgressBar();
	            
	            // Stored before the success check, so a failed reply can leave mDeviceInfo null
	            // for later handlers.
	            mDeviceInfo = info;
	            
	            // Offers the upgrade only for a non-null info that needs one and only when no
	            // upgrade is already running.
	            if(mDeviceInfo != null && UpdateCheckerNew.isNeedUpgrade(mDeviceInfo) && !WelvirixApp.getInstance().isUpgrade()){
	                String res = UpdateCheckerNew.getUpgradeInfo(getActivity(),mDeviceInfo);
                    showFirewareUpgradeDialog(res);
	            }
	            
	            String ssid = NetworkUtil.getCurrentWifiSSID(WifiDirectHomeActivity.this);
                // Module info is set whenever a DeviceInfo object came back, even if success is
                // false; it is set again below on success.
                if (info != null) ApiCompatible.setMoudleInfo(info.getModelName(), info.getVersion());
                if (ssid != null) {
                    ssid.replace("\"", "");
                }
			    if(success){
			        
			        if(isPopupDevInfo){
			            popupCamInfo();
			        }
		            
		            UpdateCheckerNew.addConnectedCamModule(mDeviceInfo);
		            
		            ApiCompatible.setMoudleInfo(mDeviceInfo.getModelName(), mDeviceInfo.getVersion());
		            
		            if (!StringUtil.isNon(info.getBattery())) {
	                    if (info.getVersionInt() >= 2000) {
	                        int power = Integer.valueOf(info.getBattery()).intValue();

	                    } else {
	                        int power = Integer.valueOf(info.getBattery()).intValue();
	                        int powerPercent = power * 100 / 5;
	                    }
	                }
		            
		            // This is the only place the tiles are enabled, so they stay locked after a
		            // failed info reply.
		            enableViews(true);
		            
		            // The result is handled by onGetDirectCamRegInfoLS.
		            mBoss.getCameraRegisterInfo(onGetDirectCamRegInfoLS);
		            
	                // The preference key is built from the serial number, and the flag is stored
	                // as soon as the command is sent, so enableDLNA(0) is sent once per camera and
	                // not retried if that command fails.
	                if (!PreferenceUtil.getBoolean(PreferenceUtil.HasDisableDlna(info.getSerialNumber()), false)) {
	                    mBoss.enableDLNA(0);
	                    PreferenceUtil.putBoolean(PreferenceUtil.HasDisableDlna(info.getSerialNumber()), true);
	                }
			    }
			}
		});
		
		// Runs right after the info request is sent, without waiting for its reply: it loads the
		// login session and builds SavedWiFiData for that user id before syncing from the camera.
		LoginUtil.loadLoginSession();
        int userId = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();

        mSaveWifiData = new SavedWiFiData(userId);

        mSaveWifiData.syncDataFromCam(null);

	}
	
	/**
	 * Switches the root view, the three tiles and their icons together, so a tap on any of them is
	 * blocked or allowed as one.
	 */
	private void enableViews(boolean value){
		
		mContentView.setEnabled(value);
		
		rl_preview.setEnabled(value);
		rl_settings.setEnabled(value);
		rl_files.setEnabled(value);
		
		iv_preview.setEnabled(value);
		iv_files.setEnabled(value);
		iv_settings.setEnabled(value);
	    
	}
	private void initTitleBar(ViewGroup vp){
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.wifi_direct_cam, false);
		mTitleBar.setRightIconRes(R.drawable.p_icon_power);
		// A transparent color is used as the left icon resource, so no visible icon is drawn
		// there.
		mTitleBar.setLeftIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
	}
	

	/**
	 * Handles title bar taps by option number; options other than 1 and 2 do nothing.
	 */
	private TitleBar.TitleFunctionRunner runner= new TitleBar.TitleFunctionRunner(){
		@Override
		public void clickFunc(View v, int titleOption){
			switch(titleOption){
				case 1:
                    // five taps open the production options
                    click_cnt++;
                    if(click_cnt >= 5){
                        popupDebugDialog();
                        click_cnt = 0;
                    }
				    break;

				case 2:
				    //switch to cloud wifi
					WelvirixSwitchtoCloudDialog confirmDlg = new WelvirixSwitchtoCloudDialog(getActivity(), 3);
					// With no device info yet, setSwitchBtnVis is not called and the dialog keeps
					// its own default; two model names hide the switch button and all others show
					// it.
					if(mDeviceInfo != null){
					    if(mDeviceInfo.getModelName().equals("Compass") || mDeviceInfo.getModelName().equals("X1")){
					        confirmDlg.setSwitchBtnVis(View.GONE);
					    }else{
					        confirmDlg.setSwitchBtnVis(View.VISIBLE);
					    }
					}
					
					confirmDlg.setData(R.drawable.p_icon_warning, getResources().getString(R.string.no_comment),
		                        R.string.disconnect_cam_to_cloud, -1, new DialogInterface.OnClickListener() {
		                
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    // which carries the view id of the tapped button, not the usual dialog
		                    // button constants.
		                    switch (which) {
		                    case R.id.tv_comfirm_btn:
		                        // The confirm path marks the app to restart on disconnect, moves
		                        // to another Wi-Fi network starting from the current SSID and
		                        // shows a loading dialog.
		                        setAutoRestartIfDisconnect(true);
		                        ActivityUtil.connectAppositeWifi(WifiDirectHomeActivity.this, NetworkUtil.getCurrentWifiSSID(WifiDirectHomeActivity.this));
		                        WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
		                        dlg.show();
                        	break;
		                        case R.id.tv_switch_button:
		                                // Asks the camera to change to Wi-Fi mode 1; the callback
		                                // reconnects whether or not success is true.
		                                mBoss.switchWifiMode(1, new BossListener.OnSwitchWifiModeListener() {
                                    
                                    @Override
                                    public void onSwitchWifiMode(boolean success) {
                                        setAutoRestartIfDisconnect(true);
                                        ActivityUtil.connectAppositeWifi(WifiDirectHomeActivity.this,  NetworkUtil.getCurrentWifiSSID(WifiDirectHomeActivity.this));
                                    }
                                });
		                                
		                            break;
		                    default:
		                        break;
		                    }
		                }
		            });
		            confirmDlg.show();
					
					break;
				default:
					break;
			}
			
		}
		
	};

    private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            switch (actionId) {
            case FILTER_MENU_REG_CAM:
                gotoRegCam();
                break;
            case FILTER_MENU_EXIT: {
                // Exit reconnects Wi-Fi, opens the welcome screen and finishes this activity.
                ActivityUtil.connectAppositeWifi(WifiDirectHomeActivity.this, NetworkUtil.getCurrentWifiSSID(WifiDirectHomeActivity.this));
                Intent intent = new Intent(WifiDirectHomeActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case FILTER_MENU_CAM_SETTING: {
                Intent intent = new Intent(getActivity(), WifiDirectCamSettingActivity.class);
                // mDeviceInfo may still be null here if the camera info reply has not arrived.
                intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mDeviceInfo);
                startActivity(intent);
                break;
            }

            default:
                break;
            }

        }
    };
    
    /**
     * Set to true only inside loopCameraUpdateStatus's guarded branch and cleared by
     * stopLoopCameraUpdateStatus.
     */
    private boolean isLoopCameraUpdateStatus = false;
    private SavedWiFiData mSaveWifiData;
    

    /**
     * A failed reply keeps the previous mRecStatus and mLastUpdate but still schedules the next
     * poll while looping, so only stopLoopCameraUpdateStatus ends it.
     */
    BossListener.OnGetUpdateStatusListener mOnGetUpdateStatusListener = new BossListener.OnGetUpdateStatusListener() {

        @Override
        public void onGetUpdateStatus(boolean success, int rec_status, Date last_update) {
            if (success) {
                mRecStatus = rec_status;
                mLastUpdate = last_update;
            }
            if (isLoopCameraUpdateStatus) loopCameraUpdateStatus(true);

        }
    };

    /**
     * -1 and null stand for "no successful update status received yet".
     */
    private int mRecStatus = -1;
    private Date mLastUpdate = null;

    /**
     * The flag is cleared before the pending message is removed, so a reply already in flight will
     * not post a new poll.
     */
    private void stopLoopCameraUpdateStatus() {
        isLoopCameraUpdateStatus = false;
        mHandler.removeMessages(MSG_GET_CAMERA_UPDATE_STATUS);
    }

    /**
     * When it runs, removing the pending message first keeps at most one poll queued; delay true
     * waits 5000 ms and delay false posts at once.
     */
    private void loopCameraUpdateStatus(boolean delay) {
        // the status is fixed, so polling never starts
        int status = 3;
        if (status != 3) {
            isLoopCameraUpdateStatus = true;
            mHandler.removeMessages(MSG_GET_CAMERA_UPDATE_STATUS);
            if (delay) {
                mHandler.sendEmptyMessageDelayed(MSG_GET_CAMERA_UPDATE_STATUS, 5000);
            } else {
                mHandler.sendEmptyMessage(MSG_GET_CAMERA_UPDATE_STATUS);
            }
        }
    }
	
	@Override
	public void onResume(){
		super.onResume();

        // Asks for an immediate poll, while later polls from the listener use the delay.
        loopCameraUpdateStatus(false);
	}
    
    @Override
    public void onPause(){
        super.onPause();
        
        // Stops polling while the screen is not in the foreground.
        stopLoopCameraUpdateStatus();
    }
    
    /**
     * Checks in order: the autologin preference, then device info, then the model name, so a user
     * who is not logged in sees the login message even when camera info is present.
     */
    private void gotoRegCam() {
        boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
        
        if (!bAutoLogin) {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.no_login_account);
        } else if (this.mDeviceInfo == null) {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.read_cam_info_fail);
        } else {
            String modulename = mDeviceInfo.getModelName();
            mDeviceInfo.getVersionInt();
            
            // Exact, case-sensitive string matches; any other model name gets the not-supported
            // message.
            if (modulename.equals("Ghost S") || modulename.equals("Drift HD GHOST") || modulename.equals("Stealth 2") || modulename.equals("HD Spider")
                    || modulename.equals("Toshiba A10") || modulename.equals("X1") || modulename.equals("Compass")) {
                Intent intent = new Intent(getActivity(), RegisterCamActivity.class);
                startActivity(intent);
            } else {
                AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.not_support_this_function);
            }
        }
        
        
    }
    
    /**
     * Back must be pressed twice within two seconds: presses at 0 s and 1.5 s exit, but presses at
     * 0 s and 2.5 s only show the toast again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (mIsClickBackOnce) {
            	finish();
            	// Killing the process ends everything running in the app's own process, not just
            	// this screen.
            	android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                mIsClickBackOnce = true;
                mContentView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mIsClickBackOnce = false;
                    }
                }, 2000);
                Toast.makeText(this, R.string.press_back_twice_to_exit, Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            // Only the back key is consumed here; every other key goes to the default handling.
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The preview tile opens without a record-status check and passes mDeviceInfo, which may
        // be null.
        case R.id.rl_preview: {
            Intent intent = new Intent(getActivity(), WifiDirectShootActivity.class);
            intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mDeviceInfo);
            startActivity(intent);
            break;
        }
        case R.id.rl_files:
            // Polling stops and the tiles are locked while the request runs, which blocks repeat
            // taps; they are unlocked in the callback whether or not it succeeded.
            stopLoopCameraUpdateStatus();
            enableViews(false);
            mTitleBar.showProgressBar();
            mBoss.getRecordStatus2(new BossListener.OnGetRecordStatusListener() {

                @Override
                public void onGetRecordStatus(boolean success, RecordStatus2 status) {
                    enableViews(true);
                    mTitleBar.hideProgressBar();
                    // A failed request only unlocks the screen; rec_status 0 opens the file
                    // browser, and any other value shows an alert that uses the same string as
                    // title and message.
                    if (success) {
                        if (status.getRec_status() == 0) {
                            Intent intent = new Intent(getActivity(), WifiDirectFilesActivity.class);
                            startActivity(intent);
                        } else {
                            AlertDialogHelper.showAlertDialog(getActivity(), R.string.stop_record_to_browse,
                                    R.string.stop_record_to_browse, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }
            });
            break;
        case R.id.rl_settings:
            // Same gate as the files tile, but it opens the settings screen and passes the device
            // info along.
            stopLoopCameraUpdateStatus();
            enableViews(false);
            mTitleBar.showProgressBar();
            mBoss.getRecordStatus2(new BossListener.OnGetRecordStatusListener() {

                @Override
                public void onGetRecordStatus(boolean success, RecordStatus2 status) {
                    enableViews(true);
                    mTitleBar.hideProgressBar();
                    if (success) {
                        if (status.getRec_status() == 0) {
                            Intent intent = new Intent(getActivity(), WifiDirectCamSettingActivity.class);
                            intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mDeviceInfo);
                            startActivity(intent);
                        } else {
                            AlertDialogHelper.showAlertDialog(getActivity(), R.string.stop_record_to_browse,
                                    R.string.stop_record_to_browse, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    
    /**
     * Receives every controller reply for this screen; only onSetGenDate has a body, which links
     * setGenDate in onCreate to the camera info request.
     */
    private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter() {

        @Override
        public void onListFile(int errCode, List<CamFile> camFiles) {
        }

        @Override
        public void onDelMediaFile(int errCode) {
        }

        @Override
        public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
        }

        @Override
        public void onSetPreviewMode(boolean bSuccess,int mode) {
        }

        @Override
        public void onSetConShootMode(boolean bSuccess,int mode) {
        }

        @Override
        public void onSetDZoom(boolean bSuccess,int value) {
        }

        @Override
        public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {

        }

        @Override
        public void onGetCameraStatus(boolean bSuccess, final CameraStatus camStatus, final WifiInfoType wifiInfo) {
         
        }

        @Override
        public void onGetCameraStatusCloud(boolean bSuccess, final CameraStatus camStatus, final WifiInfoType wifiInfo) {
           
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
        public void onEnableDLNA(boolean bSuccess,int enable) {
        }

        @Override
        public void onRebootCamera(int bSuccess) {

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

        @Override
        public void onSetGenDate(int errCode) {
            // errCode is not checked, so the camera info request follows even a failed date
            // command.
            initDirectCamInfo();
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

        @Override
        public void onRestoreCameraDefaultSetting(int errCode) {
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
        public void onGetLatestMedia(boolean bSuccess, int parent_id, LatestMedia latestMediaInfo) {

        }

        @Override
        public void onResponseError(int errCode) {

        }

        @Override
        public void onDealtResponse(boolean bSuccess) {

        }

        @Override
        public void onSet_Cam_Settings(int errCode) {

        }

        @Override
        public void onDelMultiMediaFiles(int errCode) {

        }

        @Override
        public void onStartFwDownload(int bSuccess) {

        }

        @Override
        public void onStopFwDownload(int bSuccess) {

        }

        @Override
        public void onResetTsBuffer(int errCode) {

        }

        @Override
        public void onSetCameraSetting1(boolean errCode) {

        }

        @Override
        public void onSetApSSID(boolean errCode) {
        }

    };
    
    /**
     * The preference key adds the camera's firmware version to "ISCLICKCANCEL", so a cancel hides
     * the prompt only for that version string: cancelling at version "1.2" stores ISCLICKCANCEL1.2
     * = "1", and a camera reporting any other version string is asked again.
     */
    public void showFirewareUpgradeDialog(String upgradeInfo) {
        
        String IsClickCancelStr = PreferenceUtil.getString("ISCLICKCANCEL"+mDeviceInfo.getVersion(), "0");
        if(!IsClickCancelStr.equals("1")){
            String name = String.format(getString(R.string.has_new_fireware), mDeviceInfo.getName());
            // The bottom dialog is given mContentView and the upgrade text built from
            // UpdateCheckerNew.
            final BottomConfirmDialog bcd = new BottomConfirmDialog(getActivity(), name, mContentView, upgradeInfo);
            
            bcd.setOnConfirmListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The extra tells the upgrade screen it was opened from this direct-connection
                    // flow.
                    Intent i = new Intent(getActivity(),CamFirmwareUpgradeActivity.class);
                    i.putExtra("EXTRA_ISFROM_INDIRECT", true);
                    // The device info goes to the upgrade screen through WelvirixApp, not the
                    // intent; only the boolean extra is attached.
                    WelvirixApp.getInstance().setmDevInfo(mDeviceInfo);
                    startActivity(i);
                    
                    bcd.dismiss();
                    
                }
            });
            
            bcd.setOnConcellListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // Storing "1" here is what suppresses the prompt at the check above on later
                    // visits.
                    PreferenceUtil.putString("ISCLICKCANCEL"+mDeviceInfo.getVersion(), "1");
                    
                    bcd.dismiss();
                    
                }
            });

            bcd.show();
        }

    }
    
    /**
     * Acts only on success: a nonzero last_errno triggers a one-time alert, and otherwise an empty
     * camera SSID may lead to a registration offer.
     */
    private BossListener.OnGetCameraRegisterInfoListener onGetDirectCamRegInfoLS = new BossListener.OnGetCameraRegisterInfoListener() {
        
        @Override
        public void onGetCameraRegisterInfo(boolean success, CloudRegInfo info) {
            if (success) {
            	
                // Once the flag is spent, a nonzero errno falls through to the else-if branch
                // below instead of being ignored.
                if (info.getLast_errno() != 0 && bShowCamLoginFailWarnning) {
                    bShowCamLoginFailWarnning = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(WifiDirectHomeActivity.this);
                    builder.setTitle(R.string.info);
                    // Codes 1 to 5 pick a message; any other nonzero code shows the title with no
                    // message.
                    switch (info.getLast_errno()) {
                    case 1:
                        builder.setMessage(R.string.wifi_no_ssid_found);
                        break;
                    case 2:
                        builder.setMessage(R.string.wifi_wrong_password);
                        break;
                    case 3:
                        builder.setMessage(R.string.wifi_connect_router_fail);
                        break;
                    case 4:
                        builder.setMessage(R.string.login_unregister);
                        break;
                    case 5:
                        builder.setMessage(R.string.login_unknow_fail);
                        break;

                    default:
                        break;
                    }
                    // A null listener means the neutral button only closes the dialog.
                    builder.setNeutralButton(R.string.known, null);
                    builder.setNegativeButton(R.string.dont_remind, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks the camera to clear its stored error code with no callback, so
                            // the alert stops coming back on later connections.
                            mBoss.clearLastRegisterErrnoFlag(null);
                        }
                    });
                    // Also skipped for two model names, which never get the registration offer
                    // from this branch.
                    builder.show();
                } else if(StringUtil.isNon(info.getSsid()) && !mDeviceInfo.getModelName().equals("X1")&&!mDeviceInfo.getModelName().equals("Compass")){
                    // 如果外置摄像机已在设置中设置登陆账号，则不显示提示。
                    boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
                    // Defaults to true, so the offer appears until the user turns it off with the
                    // checkbox.
                    boolean bRemindRegNextTime = PreferenceUtil.getBoolean("RemindRegNextTime", true);
                    if (bAutoLogin && bRemindRegNextTime) {// 若已登录，则弹出微对话框。提示是否注册当前摄像机。
                                boolean ishidden;
                                String str = getString(R.string.new_camera_hint);

                                final BottomConfirmDialog dialog = new BottomConfirmDialog(getActivity(), str, mContentView);
                                dialog.show();

                                dialog.setCamName(NetworkUtil.getCurrentWifiSSID(getActivity()));

                                ishidden = true;
                                dialog.setCheckBoxVisiable(ishidden);
                                dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // The checkbox state is written straight into
                                        // RemindRegNextTime, which the check above reads on the
                                        // next connection.
                                        PreferenceUtil.putBoolean("RemindRegNextTime", isChecked);
                                    }
                                });

                                dialog.setOnConfirmListener(new android.view.View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // gotoRegCam runs its login, device info and model checks
                                        // again before opening the registration screen.
                                        dialog.dismiss();
                                        gotoRegCam();
                                    }
                                });

                                
                            } 
                    
                }
            }
        }
    };
    
    /**
     * Shows one checkable item that starts from isPopupDevInfo; each toggle is saved to the
     * "PopupDirectCamInfo" preference at once.
     */
    private void popupDebugDialog()
	{
    	String[] mItems=new String[] {"自动弹出摄像机信息"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("生产选项");
    	builder.setMultiChoiceItems(mItems, new boolean[] { isPopupDevInfo }, new DialogInterface.OnMultiChoiceClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
    			switch (whichButton) {
    			case 0:
    				isPopupDevInfo = isChecked;
    				PreferenceUtil.putBoolean("PopupDirectCamInfo", isChecked);
    				
                    // Turning the item on shows the camera info and closes this dialog; turning it
                    // off leaves the dialog open.
                    if(isPopupDevInfo){
                        popupCamInfo();
    	                
    	                dialog.dismiss();
    	            }
    				break;
    			}

    		}
    	});

    	// The positive button has an empty listener, so it only closes the dialog.
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,
    				int which) {

    		}
    	});
    	builder.create().show();
    }
	
	private void popupCamInfo(){
	    String msg;
	    
	    // Nothing is shown until a camera info reply has set mDeviceInfo.
	    if(mDeviceInfo == null) return;
       
       // Builds serial number, MAC address, version and battery lines joined by "\r\n", with a
       // percent sign added after the raw battery value.
       msg = "序列号:"+mDeviceInfo.getSerialNumber()+"\r\n";
       msg += "Mac地址:"+mDeviceInfo.getMACAddress()+"\r\n";
       msg += "版本号:"+mDeviceInfo.getVersion()+"\r\n";
      
       msg += "电量:"+mDeviceInfo.getBattery()+"%\r\n";
       // The same text is passed as both title and message, with no button listener.
       AlertDialogHelper.showAlertDialog(getActivity(), msg,
               msg, null);
              
       
       
   }
    
}
