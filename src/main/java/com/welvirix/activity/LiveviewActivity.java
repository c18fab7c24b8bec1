/*
 * Plays a camera's live video in a Vitamio VideoView for the camera id passed in the launching
 * intent. onCreate binds the view and its listeners, onResume starts playback and onPause stops
 * it, so the stream runs only while the screen is in the foreground. When no address is cached,
 * startRTSPStream first asks the cloud controller for the camera's live address. The lookup
 * callback then calls startRTSPStream again to hand the address's RTMP URL to the view. The
 * address stays in mLiveAddr, so later resumes and end-of-stream restarts reuse it without another
 * lookup.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.StreamChecker;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.LiveAddr;
import com.midenor.middleware.ctrl.MWController;
import com.perfectmemory.camera.R;

import io.vov.vitamio.widget.VideoView;

public class LiveviewActivity extends WelvirixOnlineBaseActivity  {

	private static final String TAG = "LiveviewActivity";
	private static final String SSID_PREFIX = "Welvirix_";
	private static final boolean bSimpleFunc = true;

	private static final int CAPTURE_VIEW_IMAEG_WIDTH = 68;
	private static final int DELAY_DISSMISS_DIALOG_TIMEOUT = 2000;
	private static final int DELAY_PLAY_STREAM_TIMEOUT = 3000;
	private static final int DELAY_RESET_STREAM_TIMEOUT = 7000;
	private static final int FADEOUT_MAIN_UI_TIMEOUT = 3000;
	private static final int MSG_CHECK_CONNECT_ROUTER = 16;
	private static final int MSG_CHECK_DIRECT_STATUS = 15;
	private static final int MSG_DELAY_DISMISS_DIALOG = 4;
	private static final int MSG_DELAY_PLAY_STREAM = 6;
	private static final int MSG_DELAY_RESET_STREAM = 5;
	private static final int MSG_FADEOUT_MAINUI = 0;
	private static final int MSG_FORCE_FINISH = 14;
	private static final int MSG_GET_RECORD_STATUS = 1;
	private static final int MSG_NO_STREAM = 8;
	private static final int MSG_UPDATE_LATEST_PHOTO = 3;
	private static final int MSG_UPDATE_TIMELAPSE = 2;
	private static final int MSG_WAIT_STATUS = 9;
	private static final int RECORD_STATUS_UPDATE_INTERNAL = 20000;
	private static final int TIMELAPSE_INTERNAL = 1000;
	private static final int UPDATE_LATEST_FILE_INTERNAL = 2000;
	private static final int ZOOM_BTN_MARGIN = 10;

	private final int MSG_ERROR_START = 10;
	private final int MSG_ERROR_RECORD = 11;
	private final int MSG_CAMERA_STOP = 12;
	private final int MSG_CAMERA_START = 13;
	
	SharedPreferences shareInfo; 
	
	private VideoView mVideoView ;
	private ProgressBar pb_loading;
	private ProgressBar pb_capture_view;
	private ProgressBar pb_setup_loading;
	private ImageView iv_capture_view;
	private ImageView iv_battery; //电池电量
	private ImageView iv_stream_on_off ; //推流开关
	private ImageView iv_con_shoot_setting ;
	private ImageView iv_stream_res; //码率
	private ImageView iv_stream_480p;
	private ImageView iv_stream_720p;
	private ImageView iv_stream_240p;
	private ImageView iv_gohome; //进入主界面
	private ImageView iv_live_shot;
	private TextView tv_stream_res;
	private TextView tv_sd; //SD 卡
	private TextView finish_setup; //完成相机设置
	private LinearLayout ll_stream_popup;
	private LinearLayout ll_stream_set;

	/**
	 * Camera id read from the launching intent in onCreate; it is the only key passed to the cloud
	 * lookup for the live address.
	 */
	private String cam_id;
	private int cmd_type;
	private boolean isdirectCam;
	private ScrollView item_scroll;
	private ImageView iv_back;
	private ImageView iv_btn_con_shoot_stop;
	private ImageView iv_btn_record_start;
	private ImageView iv_center_hint;
	private ImageView iv_focus;
	private ImageView iv_goto_replay;
	private ImageView iv_gotocloud;
	private ImageView iv_refresh;
	private ImageView iv_res_photo;
	private ImageView iv_res_video;
	private TextView iv_screentouch;
	private RelativeLayout iv_setting;
	private ImageView iv_switcher;
	private ImageView iv_switcher_bg;
	private ImageView iv_zoom_bg;
	private ImageView iv_zoom_btn;
	private RelativeLayout ly_bottom_bar;
	private RelativeLayout ly_bottom_bar2;
	private RelativeLayout ly_capture_bg;
	private LinearLayout ly_left_bar;
	private RelativeLayout ly_right_bar;
	private LinearLayout ly_video_recording;
	private CloudCamListItem mCurCam;
	private RecordStatus2 mCurStatus;
	private ProgressDialog mDialog;
	private String modelName;
	private Boolean netSwitch;
	private ImageView newshoot_iv_share;
	private int saveTry;
	private int sele_item;
	private ImageView setup_background;
	private LinearLayout setup_dialog;
	private MediaPlayer shootMP;
	private String ssid_vaule;
	private String strLatestMediaPath;
	private TextView tv_loading;
	private int video_frame;
	private int video_rate;
	private String wanSsid;
	private String wifiname;

	private int[] cam_setup_data = null;
	private int[] cam_setup_data_pre = null;
	private ImageView[] ivs_timelapse = new ImageView[6];
	private boolean mIsVideoMode = false;
	private int mPhotoShootMode = 1;
	private int mResVideo = 0;
	private int mResPhoto = 0;
	private int mBatValue = 0;
	private String SDString = "";
	private int mZoomStep = 0;
	private int mTimelapse = 0;
	private int mResStream = 0;
	private CameraStatus mCameraStatus = new CameraStatus();
	private WifiInfoType mWifiInfo = new WifiInfoType();
	private MWController mMWController = null;
	private BossController mBoss = null;
	private boolean mShowMainUI = true;
	private Bitmap mBmpCapPreview = null;
	private boolean mIsQsetOn = true;
	private int bufPercent = 0;
	private boolean isProgressShow = false;
	/**
	 * Cached live address: null until the first successful lookup and never cleared in this class,
	 * so every later start reuses it.
	 */
	private LiveAddr mLiveAddr = null;
	private boolean cam_status_getflag = false;
	private boolean is_streaming = false;
	private boolean video_hd_down = false;
	private boolean photo_hd_down = false;
	private int mStream_playtype = 0;
	boolean isManualStopStream = false;
	/**
	 * Receives the address's m3u8 URL each time a lookup succeeds with code 1.
	 */
	private StreamChecker mStreamChecker = new StreamChecker();
	private AlertDialog get_fail_log = null;
	private boolean bFirstLoading = true;
	private boolean afterStopRecord = false;
	private boolean isPhoneCameraMode = false;
	private Boolean shortcut_direct = false;

	
	/**
	 * When playback ends the view is no longer playing, so startRTSPStream passes its isPlaying
	 * check and, with mLiveAddr cached, reopens the same RTMP address without another cloud
	 * lookup.
	 */
	private io.vov.vitamio.MediaPlayer.OnCompletionListener onCompletionListener =  
            new io.vov.vitamio.MediaPlayer.OnCompletionListener() {  
            @Override  
            public void onCompletion(io.vov.vitamio.MediaPlayer mp) {  
            	 Log.d(TAG, "onCompletion");
            	 // restart the stream when playback ends
            	 startRTSPStream();
            }  
        };   
        
    /**
     * Returning true reports every playback error as handled, which under the MediaPlayer listener
     * convention keeps the completion listener from running, so an error does not trigger the
     * restart in onCompletion and the stream stays stopped until the next onResume.
     */
    io.vov.vitamio.MediaPlayer.OnErrorListener onErrorListener = new io.vov.vitamio.MediaPlayer.OnErrorListener() {
        @Override
         public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
             return true;
         }
    };
    
    @Override  
    protected void onDestroy() {  
         super.onDestroy();  
    }
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		
		Log.d(TAG, "LiveviewActivity onCreate");
		// setContentView must come before initVideoView, whose findViewById needs the inflated
		// layout.
		setContentView(R.layout.activity_liveview);
		
		// The launching intent must carry extras with a "cam_id" string; getExtras() returns null
		// when there are none, and the call on it would then throw.
		cam_id = intent.getExtras().getString("cam_id");

		initVideoView();
			
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		bFirstLoading = true;
		
		// Playback is requested on every resume, including the first one right after onCreate,
		// because onPause stops it each time.
		startRTSPStream();

	}

	@Override
	public void onPause() {
		super.onPause();			
		
		// Stopping here leaves the view not playing, so the isPlaying guard in startRTSPStream
		// lets the next onResume reopen the stream.
		stopRTSPStream();
		// Also stops the application-wide internet task whenever this screen leaves the
		// foreground.
		WelvirixApp.getInstance().stopInternetTask();
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies one fixed layout mode to the video on every configuration change, before the
		// base class handles the change.
		if (mVideoView != null)
			mVideoView.setVideoLayout(1, 0); 
		
		super.onConfigurationChanged(newConfig);
	}
	
	private void initVideoView()
	{
		 mVideoView = (VideoView) findViewById(R.id.newshoot_surface);
		 
		 mVideoView.setVideoQuality(16);
		 // Player buffer of 128*1024 = 131072 bytes.
		 mVideoView.setBufferSize(128*1024);
		 // Both listeners are attached once here and stay for the activity's life, so each stream
		 // restart reuses them.
		 mVideoView.setOnCompletionListener(onCompletionListener); 
		 mVideoView.setOnErrorListener(onErrorListener);
	}

	private void stopRTSPStream() {
        mVideoView.stopPlayback();  
	}
	
	/**
	 * Does nothing while the view is playing. With no cached address, or one whose stream id is
	 * empty, it starts an asynchronous cloud lookup and returns at once; otherwise it gives the
	 * view the RTMP URL. Example: on the first resume mLiveAddr is null, so a lookup runs; its
	 * callback with code 1 and a non-empty stream id stores the address and calls back in, and
	 * that call takes the else branch and sets the path.
	 */
	private void startRTSPStream() {
		if (!mVideoView.isPlaying()) {
			if (mLiveAddr == null || mLiveAddr.getStreamid().length() == 0) {
				// no live address yet: fetch it from the cloud, then try again
				mCloud.camGetSee(cam_id, new CloudController.OnCamLiveAddrListener() {
					@Override
					public void onCamLiveAddr(int code, LiveAddr addr) {
						
				    	 // Only code 1 replaces mLiveAddr. A failed lookup or an address without a
				    	 // stream id plays nothing; the next resume or completion asks again.
				    	 if (code == 1){
				    		 mLiveAddr = addr;
				    		 mStreamChecker.setURL(mLiveAddr.getM3u8Url());
				    	 }
				    	 if (mLiveAddr != null && mLiveAddr.getStreamid().length() != 0) {
				    		 // This second call finds mLiveAddr with a stream id and takes the
				    		 // else branch, so it cannot start another lookup.
				    		 startRTSPStream();
				    	 }
				     }
				});
			}
			else {
		         Log.d(TAG, "startRTSPStream");  
		         // The view plays the address's RTMP URL; the m3u8 URL only goes to
		         // mStreamChecker.
		         mVideoView.setVideoPath(mLiveAddr.getRTMP()); 
			}
		}
         
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	

}
