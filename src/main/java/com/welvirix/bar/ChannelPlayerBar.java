/*
 * Drives a video player bar for channel posts and live cameras. It adds speed, replay, zoom and
 * resolution controls on top of the base bar, and chooses between a live stream and a time-shift
 * recording. Entry points such as standbyVideo, playVideo, standbyCam and playCam create controls
 * on first use, fetch the post or camera address asynchronously, and hand the chosen URL to the
 * base player. Internal completion, error and info wrappers update the speed label and restart a
 * StreamChecker on live failures. Fields such as mVideoPath, mVideoName, mCurShift and the speed
 * counters are shared state that these callbacks overwrite.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.TimeShiftsBottomDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.StreamChecker;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.InnerChannel;
import com.midenor.cloud.model.LiveAddr;
import com.midenor.cloud.model.Shift;
import com.midenor.cloud.model.StreamInfo;
import com.midenor.middleware.ctrl.MWController;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import io.vov.vitamio.MediaPlayer;

import java.util.List;

public class ChannelPlayerBar extends VideoPlayerBaseBar {
	
	/**
	 * Uses 1 as the default_interface argument for the base bar.
	 */
	public ChannelPlayerBar(Activity context) {
		this(context, 1);
	}

	public ChannelPlayerBar(Activity context, int default_interface) {
		super(context, default_interface);
		mContext = context;
		
		// The stream checker is wired here once; its listener restarts live playback when the
		// stream comes back. The URL it polls is set later, by startLive or playCam.
		mStreamChecker = new StreamChecker();
		mStreamChecker.setOnStreamStatechangeListener(mOnStreamStateChangeListener);
		
		// Registers the internal wrappers through super, so the overridden setters below, which
		// only store the caller's listener, are bypassed. Each wrapper runs its own live handling
		// first and then forwards to the stored listener.
		super.setOnCompletionListener(_mOnCompletionListener);
		super.setOnErrorListener(_mOnErrorListener);
		super.setOnInfoListener(_mOnInfoListener);
	}

	private static final String TAG = "ChannelPlayerBar";
	
	/**
	 * Caller-supplied listeners kept by the overridden setters and invoked by the internal
	 * wrappers; null means nothing is forwarded.
	 */
	MediaPlayer.OnCompletionListener mOnCompletionListener;
	MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * Speeds below LIMIT_SPEED_LEVEL are drawn red and take first priority in updateSpeed; speeds
     * from LIMIT up to but not including NORMAL come next.
     */
    private static final int            NORMAL_SPEED_LEVEL              = 50;
    private static final int            LIMIT_SPEED_LEVEL               = 30;
	
	/**
	 * Both start at or above NORMAL_SPEED_LEVEL, so until real figures arrive updateSpeed falls
	 * through to showing the download value.
	 */
	private int curUploadSpeed = 10000;
	private int curdownloadSpeed = 50;

	private String mVideoPath;
	private String mVideoName; 

	private TextView tv_speed;
	private TextView tv_replay;
	
	private ImageView	iv_zoom;
	private TextView tv_live;
	private View popView;
	private PopupWindow popupWindow;
	private TextView tv_high;
	private TextView tv_standard;
	private TextView tv_low;
	
	/**
	 * Set by standbyCam and playCam; addResolutionButton reads its camera id, so it must be set
	 * before that button is created.
	 */
	private CloudCamListItem mCurCam;
	
	private MWController mMWController = null;
	/**
	 * The handler is given this bar as its message listener; beginLoopMsg is called on each live
	 * start and stopLoopMsg in stopPlayback.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandleMessageListener obj) {
			super(obj);
		}
	}
	
	private OnClickListener mZoomListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switchOrientation();
		}
	};
	
	OnClickListener resClickLs = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each choice updates the button label and sends the paired sres and sbr values in one
			// setCameraSetting1 call. The camera's reply arrives in
			// mwReciever.onSetCameraSetting1, which shows a failure dialog when it reports false.
			switch(v.getId()){
			case R.id.tv_low:
				tv_live.setText(mContext.getResources().getString(R.string.video_res_low));
				mMWController.setCameraSetting1(new String[]{"sres", "sbr"},   new Integer[]{0, 0});
				break;
			case R.id.tv_standard:
				tv_live.setText(mContext.getResources().getString(R.string.video_res_middle));
				mMWController.setCameraSetting1(new String[]{"sres", "sbr"},   new Integer[]{3, 4});
				break;
			case R.id.tv_high:
				tv_live.setText(mContext.getResources().getString(R.string.video_res_high));
				mMWController.setCameraSetting1(new String[]{"sres", "sbr"}, new Integer[]{4, 9});
				break;
			default:
			    break;
			}
			// The popup is closed after any choice, including an unknown id.
			if(popupWindow.isShowing())
				popupWindow.dismiss();	
		}
	};
	
	private Activity mContext;

	@Override
	public void onConfigureChange() {
		super.onConfigureChange();
		updateZoomButton(getCurOrientation());
	}
	@Override
	protected void setLiveFlag(boolean value) {
		// Zoom is shown only while live; the null check covers calls made before addZoomIcon has
		// created the view.
		super.setLiveFlag(value);
		if (iv_zoom != null) {
			if(value)
				iv_zoom.setVisibility(View.VISIBLE);
			else
				iv_zoom.setVisibility(View.GONE);
		}

	}	

	/**
	 * Picks the icon by resource name at run time: landscape gets the zoom-in drawable, anything
	 * else gets zoom-out.
	 */
	private void updateZoomButton(int screen_ori) {
		if (iv_zoom != null) {
			if (screen_ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 
				iv_zoom.setImageResource(mContext.getResources().getIdentifier("p_playback_zoom_in", "drawable", mContext.getPackageName()));
			else
				iv_zoom.setImageResource(mContext.getResources().getIdentifier("p_playback_zoom_out", "drawable", mContext.getPackageName()));
		}
	}
	
	/**
	 * Derives orientation from the default display size: width greater than height is landscape,
	 * so a square display counts as portrait. Example: 1920 wide by 1080 high gives landscape.
	 */
	private int getCurOrientation(){			
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int h = d.getHeight();
		int w = d.getWidth();		
		return h < w ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Requests the opposite of the current orientation. The icon update here runs before any
	 * configuration change, and onConfigureChange refreshes it again afterwards from the real
	 * display size.
	 */
	private void switchOrientation() {

		int curO = getCurOrientation();
		int switchedO = (curO==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		manualSwitchOrientaion(switchedO);
		updateZoomButton(switchedO);
	}
	
	private void manualSwitchOrientaion(int screen_ori) {
		mContext.setRequestedOrientation(screen_ori);
		updateZoomButton(screen_ori);
	}
		
	private void addZoomIcon() {
		
		// Anchored to the bottom-right corner of the bar. It is hidden at creation when the bar is
		// not live, and setLiveFlag toggles it afterwards.
		iv_zoom = new ImageView(mContext);
		iv_zoom.setBackgroundResource(R.drawable.sl_bg_trans0_and_black_trans12);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		updateZoomButton(getCurOrientation());
		iv_zoom.setOnClickListener(mZoomListener);
		
		if (!getLiveFlag()) {
			iv_zoom.setVisibility(View.GONE);
		}
		
		super.addButton(iv_zoom, params);
	}
	
	/**
	 * Bottom-aligned label for the current transfer rate; it stays blank until setSpeedText first
	 * fills it through updateSpeed.
	 */
	private void addSpeedIcon() {
		tv_speed = new TextView(mContext);
		tv_speed.setShadowLayer(1, 1, 1, R.color.black_trans40);
		tv_speed.setGravity(Gravity.CENTER);
		tv_speed.setCompoundDrawablePadding(8);
		tv_speed.setPadding(15, 0, 0, 15);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		super.addButton(tv_speed, params);
	}
	
	/**
	 * Only the number is set as text, with a download or upload icon on the left and a kbps icon
	 * on the right. A value below LIMIT_SPEED_LEVEL turns text and icons red. Example: download 25
	 * gives red text 25 with the red download icon; upload 40 gives white.
	 */
	private void setSpeedText(boolean isDownload, int speed) {
		if (tv_speed != null) {
			if (isDownload) {
				if(speed >=LIMIT_SPEED_LEVEL) {
					tv_speed.setTextColor(mContext.getResources().getColor(R.color.white));
					tv_speed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_download_speed_white, 0,
							R.drawable.p_kbps_white, 0);
				} else {
					tv_speed.setTextColor(mContext.getResources().getColor(R.color.red));
					tv_speed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_download_speed_red, 0, 
							R.drawable.p_kbps_red, 0);
				}
			} else {
				if(speed >= LIMIT_SPEED_LEVEL) {
					tv_speed.setTextColor(mContext.getResources().getColor(R.color.white));
					tv_speed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_upload_speed_white, 0,
							R.drawable.p_kbps_white, 0);
				} else {
					tv_speed.setTextColor(mContext.getResources().getColor(R.color.red));
					tv_speed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_upload_speed_red, 0, 
							R.drawable.p_kbps_red, 0);
				}
			}
			tv_speed.setText(""+speed);
		}
	}
	
	/**
	 * Top-right button that opens the time-shift dialog; openShiftDialog reads mPostInfo, so it
	 * relies on a post having been set by playVideo or a fetch callback.
	 */
	public void addReplayButton() {
		tv_replay = new TextView(mContext);
		tv_replay.setText(R.string.replay);
		tv_replay.setBackgroundResource(R.drawable.shape_rect_black_trans12_white_edge);
		tv_replay.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_replay.setGravity(Gravity.CENTER);
		tv_replay.setPadding(10, 6, 10, 6);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 15, 15, 0);
		
		super.addButton(tv_replay, params);
		
		tv_replay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShiftDialog();
			}
		});
	}
	
	public void addResolutionButton() {
		
		// The button starts on the standard label, which matches the 3 and 4 values sent further
		// down.
		tv_live = new TextView(mContext);
		tv_live.setText(R.string.item_standard);
		tv_live.setBackgroundResource(R.drawable.shape_rect_black_trans12_white_edge);
		tv_live.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_live.setGravity(Gravity.CENTER);
		tv_live.setPadding(30, 16, 30, 16);
		
		popView = LayoutInflater.from(mContext).inflate(R.layout.item_resolution, null);
		tv_low = (TextView)popView.findViewById(R.id.tv_low);
		tv_standard = (TextView)popView.findViewById(R.id.tv_standard);
		tv_high = (TextView)popView.findViewById(R.id.tv_high);
		
		tv_low.setOnClickListener(resClickLs);
		tv_high.setOnClickListener(resClickLs);
		tv_standard.setOnClickListener(resClickLs);
		
		// The fixed 250 px height is what the click handler subtracts to place the popup. The
		// focusable and outside-touchable settings let a tap outside close it.
		popupWindow = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,250);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000); 
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Depends on iv_zoom already existing, so callers create the zoom icon first; the 80 px
		// right margin keeps this button clear of it.
		params.addRule(RelativeLayout.LEFT_OF, iv_zoom.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, iv_zoom.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 80, 35);
		
		super.addButton(tv_live, params);
		
		// The controller is built for the current camera, which must be non-null here. It pushes
		// the standard resolution right away, so the label and the camera agree.
		mMWController = new MWController(WelvirixApp.getInstance().getCloudController(),
				mwReciever, mCurCam.getCamera_id());
		mMWController.setCameraSetting1(new String[]{"sres", "sbr"},   new Integer[]{3, 4});
		tv_live.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A second tap on the button closes the popup instead of reopening it.
				if (popupWindow.isShowing())
					popupWindow.dismiss();
				else { 
					
					int width = tv_live.getWidth();
				    int height = tv_live.getHeight();
					int xOffSet = (popView.getMeasuredWidth()-width)/2;
					int[] location = new int[2];
                    // Example: a button top at screen y 900 puts the popup's top at 650, because
                    // the popup height is fixed at 250.
                    tv_live.getLocationOnScreen(location);
                    int yOffSet =((popView.getHeight()==0)?0:popView.getHeight()); 
                    // show the popup right above the resolution button
                    popupWindow.showAtLocation(tv_live, Gravity.NO_GRAVITY, location[0], location[1]-popupWindow.getHeight());
                    popupWindow.update(); 
				}
			}
		});
	}
	
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener ls) {
		mOnCompletionListener = ls;
	}
	
	MediaPlayer.OnCompletionListener _mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// While live, a completed stream is treated as a dropped one. Unless stopPlayback set
			// isStopLive, the checker starts polling, and the download rate is zeroed so the label
			// turns red.
			if (getLiveFlag()) {
				if(!isStopLive)
					mStreamChecker.startCheckStream();
				curdownloadSpeed = 0;
				updateSpeed();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};
	
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener ls) {
		mOnErrorListener = ls;
	}

	MediaPlayer.OnErrorListener _mOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// An error restarts polling without consulting isStopLive. The wrapper returns true
			// whatever the caller's listener returns.
			if (getLiveFlag()) {
				mStreamChecker.startCheckStream();
				curdownloadSpeed = 0;
				updateSpeed();
			}
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};
	
	private StreamChecker mStreamChecker;
	private boolean isStopLive = false;

	StreamChecker.OnStreamStateChangeListener mOnStreamStateChangeListener = new StreamChecker.OnStreamStateChangeListener() {

		@Override
		public void onStreamStateChange(int state) {
			// Acts only while live. State 1 stops polling, clears isStopLive and replays the
			// stored path without seeking. States 2 and 0 show the network-error and not-pushing
			// hints, and other states are ignored.
			if (getLiveFlag()) {
				switch (state) {
				case 1:
					mStreamChecker.stopCheckStream();
					isStopLive = false;
					_playNoseekVideo(mVideoName, mVideoPath, -1);
					break;
				case 2:
					popupHint(R.string.network_error);
					break;
				case 0:
					popupHint(R.string.not_pushing_live);
					break;
				}
			}
		}
	};
	
	@Override
	public void standbyVideo(Post file) {
		// Controls are created on first use only, so repeated calls reuse them.
		if (tv_speed == null) {
			addSpeedIcon();
		}
		
		if (tv_replay == null) {
			addReplayButton();
		}
		
		if (iv_zoom == null) {
			addZoomIcon();
		}
		
		InnerChannel channel = file.getChannel();
		String thumbUrl = channel.getSnapshot();
		
		String thumbUrlId = channel.getSnapshot();

		setStandByShot(thumbUrl, thumbUrlId);
		mVideoName = file.getAttachedObjectName();
		
		// This is an initial value from the passed post: a stream id gives a live RTMP path, and
		// no stream id gives nothing to play yet. The refresh below overwrites it.
		if(channel.getStream_id() == null){
			
			mVideoPath = null;	
			
		}else{
			
			mVideoPath = channel.getRTMP();

		}
		
		WelvirixApp.getInstance().getNetdiskController().
		refreshPublishedPost(file.getId(), new NetDiskController.OnFetchPostListListener() {
			
			@Override
			public void onFetchPostList(int code,
					List<Post> publicfileList, int total) {
				
				// Cleared first, so a failed fetch or an empty list ends in the not-pushing hint
				// instead of the earlier value.
				mVideoPath = null;
				if(code == 1 && publicfileList.size() > 0 ) {
					Post post = publicfileList.get(0);
					mPostInfo = post;
					InnerChannel channel = post.getChannel();
					
					mVideoName = post.getAttachedObjectName();
					List<Shift> list = channel.getShifts();
					
					// An empty or null shift list keeps whatever mCurShift held before.
					if (list != null && list.size() > 0) {
						mCurShift = list.get(0);
					}
				
					// Without a stream id the post is treated as recorded: the first shift's m3u8
					// is chosen, or with no shift the path stays null and the hint appears. With a
					// stream id, startLive sets an RTMP path and starts playback itself, and that
					// path is then also passed to _standByVideo.
					if(channel.getStream_id() == null){
						setLiveFlag(false);
						if (mCurShift != null) {
							mVideoPath = mCurShift.getM3u8();
							mVideoName = "Shift";
							tv_replay.setText(R.string.replay);
							tv_speed.setVisibility(View.GONE);
						}else{
							tv_replay.setText("");
							tv_speed.setVisibility(View.GONE);
						}
						
					}
					else{
						startLive();
					}
				}
				if (mVideoPath == null) {
					popupHint(R.string.not_pushing_live);
				} else {
					_standByVideo(mVideoName, mVideoPath, file.getId(), null);
				}
			}
		});
		
	}
	
	/**
	 * Requires mPostInfo, tv_speed and tv_replay to be set. Playback of the RTMP address starts
	 * before the checker learns the channel's m3u8 URL, which it polls if the stream later fails.
	 */
	private void startLive(){
		
		tv_speed.setVisibility(View.VISIBLE);
		tv_replay.setText(R.string.live);
		
		mHandler.beginLoopMsg(0, 5000);
		setDanmaVisible(true);
		
		getDanmaFromServer();
		
		setLiveFlag(true);
		
		InnerChannel channel = mPostInfo.getChannel();
		
		mVideoPath = channel.getRTMP();

		_playNoseekVideo(mContext.getString(R.string.no_comment), mVideoPath, -1);
		
		mStreamChecker.setURL(channel.getM3u8Url());
		
	}
	
	@Override
	public void stopPlayback() {
		// Set before stopping, so a completion raised during the stop does not restart stream
		// polling.
		isStopLive = true;
		super.stopPlayback();
		mStreamChecker.stopCheckStream();
		mHandler.stopLoopMsg();
	}
	
	protected void openShiftDialog() {
		// The presence of a stream id tells the dialog whether a live option applies.
		boolean isLive = (mPostInfo.getChannel().getStream_id() != null);
		
		TimeShiftsBottomDialog dlg =  new TimeShiftsBottomDialog(mContext, 
				mContext.getWindow().getDecorView().findViewById(android.R.id.content), mPostInfo.getChannel().getShifts(),
				mCurShift, isLive);
		
		dlg.show();
		dlg.setOnClickFuncListener(new TimeShiftsBottomDialog.OnClickFuncListener() {
			
			@Override
			public void onClickShift(Shift shift) {
				// Picking a shift leaves live mode, reads the selection back from the dialog
				// rather than from the callback argument, and plays that shift's m3u8 without
				// seeking.
				setLiveFlag(false);
				
				mCurShift = dlg.getCurTimeShift();
				
				mVideoPath = mCurShift.getM3u8();
				mVideoName = "Shift";
				_playNoseekVideo(mVideoName, mVideoPath, -1);
				tv_speed.setVisibility(View.GONE);
				tv_replay.setText(R.string.replay);
	
			}
			
			@Override
			public void onClickLive() {
				startLive();
				
			}
		});
		
	}
	
	/**
	 * Queries stream info for the current camera id (null when no camera is set) and mPostInfo's
	 * stream id. On code 1 the reported bitrate divided by 8 becomes the upload figure; for
	 * example, 400 becomes 50.
	 */
	HandlerInWeakRef.HandleMessageListener handleMsg = new HandlerInWeakRef.HandleMessageListener() {
		
		@Override
		public void handleMessage(Message msg) {
			
			String camera_id = null;
			if (mCurCam != null) {
				camera_id = mCurCam.getCamera_id();
			}
			
			WelvirixApp.getInstance().getCloudController().publicGetStreamInfo(camera_id, mPostInfo.getChannel().getStream_id(), new CloudController.OnPublicGetStreamInfoListener() {
				
				@Override
				public void onPublicGetStreamInfo(int code, StreamInfo stream_info) {
					if(code == 1){
						
						curUploadSpeed = stream_info.getActual_bitrate()/8;
						updateSpeed();
					
					}
				}
			});
			
		}
	};
	/**
	 * Shared by all three fetch paths in playVideo. It re-enables the replay button only on a
	 * successful non-empty result, and plays with the post id, or -1 when no post was found.
	 */
	NetDiskController.OnFetchPostListListener mOnFetchPostListListener = new NetDiskController.OnFetchPostListListener() { 
		public void onFetchPostList(int code, java.util.List<Post> publicfileList, int total) {
			
			mVideoPath = null;

			Post post = null;
			if(code == 1 && publicfileList.size() > 0 ) {
				tv_replay.setEnabled(true);
				post = publicfileList.get(0);
				mPostInfo = post;
				InnerChannel channel = post.getChannel();
				
				mVideoName = post.getAttachedObjectName();
				List<Shift> list = channel.getShifts();
				
				if (list != null && list.size() > 0) {
					mCurShift = list.get(0);
				}
			
				if(channel.getStream_id() == null){
					if (mCurShift != null) {
						mVideoPath = mCurShift.getM3u8();
						mVideoName = "Shift";
						tv_speed.setVisibility(View.GONE);
						tv_replay.setText(R.string.replay);
					}else{
						tv_speed.setVisibility(View.GONE);
						tv_replay.setText("");
					}
					
				}else{
					startLive();
				}
			}
			if (mVideoPath == null) {
				popupHint(R.string.not_pushing_live);
			} else {
				
				_playNoseekVideo(mVideoName, mVideoPath, post == null ? -1 :post.getId());
			}
		}
	};
	
	private MediaPlayer.OnInfoListener _mOnInfoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			
			// Only download-rate changes are used, with extra carrying the new rate. The wrapper
			// returns false whatever the caller's listener returns.
			if (what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {
				curdownloadSpeed = extra; 
				updateSpeed();
			}

			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mp, what, extra);
			}
			
			return false;
		}
	};
	
	/**
	 * Priority order: a red download value, then a red upload value, then a download or upload
	 * value between LIMIT and NORMAL, otherwise download. Examples: download 20 shows 20; download
	 * 60 with upload 25 shows upload 25; download 40 shows 40; download 60 with upload 45 shows
	 * upload 45.
	 */
	private void updateSpeed(){
		
		if(curdownloadSpeed < LIMIT_SPEED_LEVEL){
			
			setSpeedText(true,curdownloadSpeed);
			
		}else{

			if(curUploadSpeed < LIMIT_SPEED_LEVEL){
				
				setSpeedText(false,curUploadSpeed);
					
			}else if(curdownloadSpeed >= LIMIT_SPEED_LEVEL && curdownloadSpeed < NORMAL_SPEED_LEVEL ){
				
				setSpeedText(true,curdownloadSpeed);
				
			}else if(curUploadSpeed >= LIMIT_SPEED_LEVEL && curUploadSpeed < NORMAL_SPEED_LEVEL ){
				
				setSpeedText(false,curUploadSpeed);
				
			}else {
				
				setSpeedText(true,curdownloadSpeed);
				
			}
		}
		
	}
	
	public Shift getCurShift(){
		
		return mCurShift;
		
	}
	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener ls) {
		mOnInfoListener = ls;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener ls) {
		// touch listeners are ignored
	}
	
	/**
	 * Prepares a camera for live play without starting it. The zoom icon is created before the
	 * resolution button, which anchors to it, and mCurCam is set before that button reads its
	 * camera id.
	 */
	public void standbyCam(CloudCamListItem cam, Post post) {
		
		setLiveFlag(true);
		mCurCam = cam;
		if (tv_speed == null) {
			addSpeedIcon();
		}
		if (iv_zoom == null) {
			addZoomIcon();
		}
		
		if(tv_live == null) {
			addResolutionButton();
		}
		
		String thumbUrl = cam.getSnapshot();
		String thumbUrlId = cam.getSnapshot();

		setStandByShot(thumbUrl, thumbUrlId);
		setStandbyUi(true);
	}
	
	/**
	 * Sets mCurCam before addResolutionButton for the same reason as standbyCam, then asks the
	 * cloud controller for the camera's live address.
	 */
	public void playCam(CloudCamListItem cam, final Post post) {
		isStopLive = false;
		setLiveFlag(true);
		if (tv_speed == null) {
			addSpeedIcon();
		}
		if (iv_zoom == null) {
			addZoomIcon();
		}
		mPostInfo = post;
		mHandler.beginLoopMsg(0, 5000);

		mVideoName = mContext.getString(R.string.live);
		mCurCam = cam;
		
		if(tv_live == null) {
			addResolutionButton();
		}
		
		WelvirixApp.getInstance().getCloudController().camGetSee(mCurCam.getCamera_id(), new CloudController.OnCamLiveAddrListener() {

			@Override
			public void onCamLiveAddr(int code, LiveAddr addr) {
				// On code 1 the RTMP address plays and the m3u8 address becomes the checker's poll
				// target; any other code shows a cloud error dialog.
				if (code == 1) {
					Log.e("ChannelPlayerBar",addr.getStreamid());
					mVideoPath = addr.getRTMP();
					mStreamChecker.setURL(addr.getM3u8Url());
					// The post id falls back to 0 here, unlike the -1 used by the post fetch
					// listener.
					_playNoseekVideo(mVideoName, mVideoPath, post == null ? 0 : post.getId());
				} else {
					AlertDialogHelper.showCloudError(mContext, code);
				}
				
			}
		});
	}
	
	public void setLoadingHint(){
		popupHint(R.string.loading);
	}
	
	@Override
	public void playVideo(Post file){
		if (tv_speed == null) {
			addSpeedIcon();
		}
		if (tv_replay == null) {
			addReplayButton();
		}
		if (iv_zoom == null) {
			addZoomIcon();
		}
		
		InnerChannel channel = file.getChannel();
		
		String thumbUrl = channel.getSnapshot();
		
		String thumbUrlId = channel.getSnapshot();
		
		setStandByShot(thumbUrl, thumbUrlId);
		setStandbyUi(false);
		mVideoName = file.getAttachedObjectName();
		
		if(channel.getStream_id() == null){
			
			mVideoPath = null;	
			
		}else{
			
			mVideoPath = channel.getRTMP();
			
		}
		
		// mPostInfo is set now so openShiftDialog has a post before the fetch returns; the replay
		// button stays disabled until the fetch listener enables it.
		mPostInfo = file;
		tv_replay.setEnabled(false);
		popupHint(R.string.loading);
		// Status 1 fetches the published post. Status 0 fetches from the user's own list when the
		// writer is the logged-in user, else from the friend list when the writer is a friend,
		// else shows a no-permission dialog. Other statuses fetch nothing and leave the loading
		// hint showing.
		if (file.getStatus() == 1) {
			WelvirixApp.getInstance().getNetdiskController().
			refreshPublishedPost(file.getId(), mOnFetchPostListListener);
		} else if (file.getStatus() == 0) {
			if (file.getWriterId() == WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()) {
				WelvirixApp.getInstance().getNetdiskController().
				refreshMyPostList(file.getId(), mOnFetchPostListListener);
			} else if(file.isWriterMyFriend()) {
				WelvirixApp.getInstance().getNetdiskController().
				refreshFriendPostList(file.getId(), mOnFetchPostListListener);
			} else {
				AlertDialogHelper.showWelvirixHintDialog(mContext, R.string.no_permission);
			}
		}
		
	}
	/**
	 * Only the two camera-status callbacks and the setting callback do any work; the rest are
	 * empty.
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
		
		@Override
		public void onGetCameraStatusCloud(boolean bSuccess,
				CameraStatus camStatus, WifiInfoType wifiInfo) {
			onCommonGetCameraStatus(bSuccess, camStatus, wifiInfo);
		}
		
		@Override
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus,
				WifiInfoType wifiInfo) {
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
		
		@Override
		public void onSetGenDate(int errCode) {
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
		public void onSetCameraSetting1(boolean errCode) {
			if(!errCode)
				AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.save_fail);
			
		}
		
		@Override
		public void onSetApSSID(boolean errCode) {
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
		public void onListFile(int errCode, List<CamFile> list) {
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
		public void onGetLatestMedia(boolean bSuccess, int mediaType,
				LatestMedia value) {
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
		public void onResetTsBuffer(int errCode) {
		}
	};

	/**
	 * Does nothing on failure or before the replay button exists. Stream resolutions 0, 3 and 4,
	 * the values the resolution menu sends, are written as low, middle and high text on the replay
	 * button. Other values leave it unchanged.
	 */
	private void onCommonGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo){
		if(bSuccess){
			if(tv_replay!=null){
				switch (camStatus.getStream_resolution()) {
				case 0:
					tv_replay.setText(mContext.getResources().getString(R.string.video_res_low));
					break;
				case 3:
					tv_replay.setText(mContext.getResources().getString(R.string.video_res_middle));
					break;
				case 4:
					tv_replay.setText(mContext.getResources().getString(R.string.video_res_high));
					break;
				default:
					break;
				}
			}					
		}
	}

	/** 弹幕添加评论 */
	@Override
	public void addDanmuComment(String sendText) {
		addDanmaKuShowTextAndImage(sendText);
	}

	@Override
	public void danmuSwitcher(boolean isOpen) {
		setDanmaVisible(isOpen);
	}

	@Override
	public void onCommentSuccess(long commentId) {
		// Records the id of the latest posted comment through the base bar.
		setLastCommentId(commentId);
	}
}
