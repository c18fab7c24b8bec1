/*
 * Runs the live view of one cloud camera, received through the Intent, and the controls for
 * sending it to a private or public channel. On create it asks the cloud to publish the camera; a
 * successful publish callback starts playback, which first fetches the live address from the cloud
 * and then plays its RTMP address in the Vitamio VideoView. When playback completes or fails, a
 * StreamChecker polls the m3u8 address and reports a state that restarts, stops or reports the
 * stream. Delayed retries and the repeating no-stream notice run through one handler whose
 * messages come back to handleMessage. Status text fades through an overlay that playback hides
 * once buffering ends.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.adapter.SelectChannelAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.SelectChannelBar;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.StreamChecker;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.Channel;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.ConnectHistory;
import com.midenor.cloud.model.LiveAddr;
import com.midenor.util.StringUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.List;

/**
 * Receives its own handler messages through HandleMessageListener; mCloud and getActivity come
 * from the base class.
 */
public class ChannelBaseActivity extends WelvirixOnlineBaseActivity implements HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "ChannelBaseActivity";
	private static final int MSG_FADEOUT_MAINUI = 0;
	private static final int MSG_GET_RECORD_STATUS = 1;
	private static final int MSG_UPDATE_TIMELAPSE = 2;

	private static final int MSG_DELAY_DISMISS_DIALOG = 4;
	private static final int MSG_DELAY_RESET_STREAM = 5;
	private static final int MSG_DELAY_PLAY_STREAM = 6;
	private static final int MSG_NO_STREAM = 8;

	private static final int MSG_FORCE_FINISH = 14;
	private static final int MSG_CHECK_DIRECT_STATUS = 15;
	private static final int MSG_CHECK_CONNECT_ROUTER = 16;

	private TextView tv_connect_channel;

	private SelectChannelBar mSelectChannelBar;
	private ViewGroup rl_container;
	private ViewGroup rl_main_container;
	private ViewGroup rl_right_container;
	private TextView tv_channel_name;
	private ViewGroup rl_broasting;
	private ImageView iv_broasting_icon;
	private ViewGroup ll_channel;
	private PopupWindow popupWindow;
	private View popView;
	private int[] loc;
	private ImageView iv_down;
	private ImageView iv_up;
	private ViewGroup rl_channel_bg;
	private ImageView iv_right_container_handle;
	private TextView tv_permission;

	/**
	 * Camera passed in under the "cloudcamobject" extra; it must be present, because onCreate
	 * reads its id right away.
	 */
	private CloudCamListItem mCurCam;
	/**
	 * Channel the screen shows and would connect to; it becomes the camera's current channel only
	 * after a successful connect.
	 */
	private Channel mCurUiChannel;

	private int screenHeight;

	private VideoView mVideoView;

	private StreamChecker mStreamChecker = new StreamChecker();
	/**
	 * Stays null until camGetSee returns an address with a non-empty stream id; startRTSPStream
	 * uses it to choose between fetching and playing.
	 */
	private LiveAddr mLiveAddr = null;

	/**
	 * Mirrors which of the broadcasting sign and the Connect button is visible, and makes the
	 * private/public toggle ignore taps while true.
	 */
	private boolean isConnectingChannel = false;

	/**
	 * State 1 restarts playback and cancels the no-stream notice, state 0 stops playback and
	 * starts that notice, and state 2 only reports a poor network. Playback is stopped before it
	 * is started because startRTSPStream does nothing while the view is playing.
	 */
	private StreamChecker.OnStreamStateChangeListener mStreamStateChange = new StreamChecker.OnStreamStateChangeListener() {
		public void onStreamStateChange(int state) {
			Log.d(TAG, "Stream State Change:"+state);
			switch (state) {
			case 1:
				ChannelBaseActivity.this.removeNoStreamMsg();
				ChannelBaseActivity.this.stopRTSPStream();
				ChannelBaseActivity.this.startRTSPStream();
				break;
			case 0:
				ChannelBaseActivity.this.printLoadingMessage(R.string.cam_has_stop_stream);
				ChannelBaseActivity.this.stopRTSPStream();
				ChannelBaseActivity.this.delaySendNoStreamMsg();
				break;
			case 2:
				ChannelBaseActivity.this.removeNoStreamMsg();
				ChannelBaseActivity.this.printLoadingMessage(R.string.network_not_good);
				break;
			}
		}
	};

	/**
	 * A selected label means the public side is showing, so a tap switches to the private channel.
	 * Otherwise the connect history is scanned and the last entry whose id differs from the
	 * private channel's id becomes the channel; with no such entry it stays null and the public
	 * view offers to create one.
	 */
	private View.OnClickListener clickPermissionLs = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isConnectingChannel) {
				if (tv_permission.isSelected()) {
					mCurUiChannel = mCurCam.getPrivate_channel_data();
					gotoPrivateChannel();
				} else {
					mCurUiChannel = null;
					List<ConnectHistory> history = mCurCam.getConnect_history();
					if (history != null && history.size() > 0) {
						for (int i = 0; i < history.size(); i++) {
							ConnectHistory item = history.get(i);
							if (!item.getChannel_id().equals(mCurCam.getPrivate_channel_data().getId())) {
								mCurUiChannel = new Channel();
								mCurUiChannel.setTitle(item.getTitle());
								mCurUiChannel.setId(item.getChannel_id());
							}
						}
					}
					gotoPublicChannel();
				}
			}
		}
	};

	/**
	 * The icon is disabled until the cloud answers so a second tap cannot send a second request.
	 * Code 1 counts as success and shows Connect again; any other code leaves the broadcasting
	 * state and shows the cloud error.
	 */
	private View.OnClickListener clickDisconnectChannelLs = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			v.setEnabled(false);
			mCloud.disconnectChannel(mCurCam.getCamera_id(), new CloudController.OnCommonResListener() {

				@Override
				public void onCommonRes(int errCode) {
					v.setEnabled(true);
					if (errCode == 1) {
						setIsConnectingChannel(false);
					} else {
						setIsConnectingChannel(true);
						AlertDialogHelper.showCloudError(getActivity(), errCode);
					}
				}
			});
		}
	};

	/**
	 * With no channel chosen it shows a short toast and re-enables the button at once. On code 1
	 * the chosen channel is stored as the camera's current channel; on any other code the Connect
	 * button stays and the error is shown.
	 */
	private View.OnClickListener clickConnectChannelLs = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			v.setEnabled(false);
			if (mCurUiChannel == null) {
				Toast.makeText(getActivity(), "\u8bf7\u5148\u521b\u5efa\u9891\u9053", Toast.LENGTH_SHORT).show();
				v.setEnabled(true);
			} else {
				mCloud.connectChannel(mCurCam.getCamera_id(), mCurUiChannel.getId(), new CloudController.OnCommonResListener() {

					@Override
					public void onCommonRes(int errCode) {
						v.setEnabled(true);
						if (errCode == 1) {
							setIsConnectingChannel(true);
							mCurCam.setCurrent_channel_data(mCurUiChannel);
						} else {
							setIsConnectingChannel(false);
							AlertDialogHelper.showCloudError(getActivity(), errCode);
						}
					}
				});
			}
		}
	};

	/**
	 * Only a publish result of 1 starts playback; this is how playback begins on the first resume.
	 */
	private CloudController.OnCamPublishListener onCamPublishListener = new CloudController.OnCamPublishListener() {

		@Override
		public void onCamPublish(int code) {
			if (code == 1) {
				startRTSPStream();
			}
		}
	};

	/**
	 * Picking a channel from the drop-down only selects it, showing its bare title; connecting
	 * still needs the Connect button. Deleting from the list does nothing here.
	 */
	SelectChannelAdapter.OnFuncClickListener postFuncClick = new SelectChannelAdapter.OnFuncClickListener() {

		@Override
		public void onClickItem(View view, Channel item) {
			mCurUiChannel = item;
			tv_channel_name.setText(item.getTitle());
			popupWindow.dismiss();
		}

		@Override
		public void onDeleteItem(View view, Channel item) {
		}
	};
	
    /**
     * Preparing means the stream answers, so the StreamChecker polling started by a completion or
     * error is stopped.
     */
    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        	mStreamChecker.stopCheckStream();
        	printLoadingMessage(R.string.connect_server_success); 
        }
    };

	/**
	 * Playback is paused while the player buffers and restarted when buffering ends, which is also
	 * when the status overlay is hidden and cleared. Returning true marks each info event as
	 * handled.
	 */
	MediaPlayer.OnInfoListener mOnInfoLs = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mp.pause();
				Log.d(TAG, "MEDIA_INFO_BUFFERING_START...");
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				Log.d(TAG, "MediaPlayer.MEDIA_INFO_BUFFERING_END..............");
				mVideoView.start();
				rl_channel_bg.setVisibility(View.GONE);
				rl_channel_bg.removeAllViews();
			}
			return true;
		}
	};
	
	/**
	 * Every update asks to print a progress line, but printLoadingMessage drops most of them by
	 * its 200 ms limit; only percents ending in 9, such as 9, 19 or 99, are logged.
	 */
	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) { 
			if(percent%10==9){
				Log.d(TAG, "percent:"+percent);
			}
			printLoadingMessage("Loading Video "+percent+"%...");
		}
	};

	/**
	 * Shows the overlay again and hands over to StreamChecker, whose state callback decides
	 * whether to replay. mLiveAddr is set here, because a path is only given to the player once it
	 * is known.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			Log.d(TAG,"onCompletion");
			rl_channel_bg.setVisibility(View.VISIBLE);
			mStreamChecker.startCheckStream(mLiveAddr.getM3u8Url());
		}
	};
	/**
	 * Handled like a completion; returning true marks the error as handled by this listener.
	 */
	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			rl_channel_bg.setVisibility(View.VISIBLE);
			mStreamChecker.startCheckStream(mLiveAddr.getM3u8Url());
			return true;
		}
	};

	/**
	 * Handler
	 */
	@Override
	public void handleMessage(Message msg) {
		// MSG_NO_STREAM reschedules itself, so the stopped-stream notice repeats every 5 s until
		// removeNoStreamMsg cancels it.
		switch (msg.what) {
		case MSG_DELAY_RESET_STREAM:
			stopRTSPStream();
			startRTSPStream();
			break;
		case MSG_DELAY_PLAY_STREAM:
			startRTSPStream();
			break;
		case MSG_NO_STREAM:
			printLoadingMessage(R.string.cam_has_stop_stream);
			delaySendNoStreamMsg();
			break;
		case MSG_FORCE_FINISH:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stops polling and playback and drops pending handler messages so that nothing restarts
		// the stream while the screen is hidden.
		super.onPause();
		mStreamChecker.stopCheckStream();
		stopRTSPStream();
		mHandler.removeMessages(MSG_FADEOUT_MAINUI);
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
		mHandler.removeMessages(MSG_UPDATE_LATEST_PHOTO);
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
		WelvirixApp.getInstance().stopInternetTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume playback starts from the publish callback instead.
		if (mLiveAddr != null) {
			startRTSPStream();
		}
	}

	@Override
	protected void onDestroy() {
		// A closed screen asks the cloud for its live address no more.
		mHandler.removeMessages(MSG_DELAY_PLAY_STREAM);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Half this height serves as the top margin of status text and as the distance the text
		// rises when it fades out.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.activity_channel, null);
		setContentView(view);
		// Must follow setContentView, because initVideoView looks up the video view in the
		// inflated layout.
		initVideoView();
		rl_container = (ViewGroup) findViewById(R.id.rl_container);
		rl_main_container = (ViewGroup) findViewById(R.id.rl_main_container);
		rl_right_container = (ViewGroup) findViewById(R.id.rl_right_container);
		tv_channel_name = (TextView) findViewById(R.id.tv_channel_name);
		ll_channel = (ViewGroup) findViewById(R.id.ll_channel);
		rl_channel_bg = (ViewGroup) findViewById(R.id.rl_channel_bg);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_right_container_handle = (ImageView) findViewById(R.id.iv_right_container_handle);
		iv_broasting_icon = (ImageView) findViewById(R.id.iv_broasting_icon);

		tv_connect_channel = (TextView) findViewById(R.id.tv_connect_channel);
		rl_broasting = (ViewGroup) findViewById(R.id.rl_broasting);
		tv_permission = (TextView) findViewById(R.id.tv_permission);
		tv_permission.setOnClickListener(clickPermissionLs);
		tv_connect_channel.setOnClickListener(clickConnectChannelLs);
		iv_broasting_icon.setOnClickListener(clickDisconnectChannelLs);

		iv_up = (ImageView) findViewById(R.id.iv_up);

		// The broadcasting icon runs its animation from creation on, even while it is hidden.
		AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.an_broadcasting);
		iv_broasting_icon.clearAnimation();
		iv_broasting_icon.startAnimation(animationSet);

		mSelectChannelBar = new SelectChannelBar(getActivity());
		mSelectChannelBar.initData();
		mSelectChannelBar.setFuncListner(postFuncClick);
		popView = mSelectChannelBar.getContentView();

		loc = new int[2];
		ll_channel.getLocationOnScreen(loc);

		CommonAnimation.popPushRightView(rl_right_container, false);
		// With a transparent background and outside touches enabled, a tap outside the drop-down
		// closes it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		mStreamChecker.setOnStreamStatechangeListener(mStreamStateChange);

		// Toggles the channel list; when opening, it takes the width of the channel bar and is
		// shown directly below it.
		ll_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					int width = ll_channel.getWidth();
					int height = ll_channel.getHeight();
					int padding = (popView.getMeasuredWidth() - width) / 2;
					popupWindow.setWidth(width);
					performAnimate(popupWindow.getContentView(), width, popupWindow.getHeight());
					popupWindow.showAsDropDown(ll_channel);
					popupWindow.update();
				}
			}
		});

		iv_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		iv_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		
		iv_right_container_handle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonAnimation.popPushTopView(rl_right_container, true);
			}
		});
		
		// Both hidden until setIsConnectingChannel below shows exactly one of them.
		rl_broasting.setVisibility(View.GONE);
		tv_connect_channel.setVisibility(View.GONE);

		mCurCam = (CloudCamListItem) getIntent().getSerializableExtra("cloudcamobject");
		printLoadingMessage(R.string.publish_cam);
		// Publishing is requested before any channel state is shown; its callback starts the
		// stream.
		mCloud.camPublish(mCurCam.getCamera_id(), onCamPublishListener);
		mCurUiChannel = mCurCam.getCurrent_channel_data();
		if(mCurUiChannel != null){
			// A connected camera shows the broadcasting sign; otherwise Connect shows.
			setIsConnectingChannel(true);
			// The camera's current channel is compared with its private channel to choose which
			// view opens.
			if( mCurUiChannel.getId().equals(mCurCam.getPrivate_channel_data().getId())){
				gotoPrivateChannel();
				printLoadingMessage(R.string.publish_success);
			}else{
				gotoPublicChannel();
				printLoadingMessage(R.string.publish_fail);
			}
		}else{
			setIsConnectingChannel(false);
			gotoPrivateChannel();
		}

		// Result code 11 returns the camera object to the caller under the same key it came in
		// with.
		Intent intent = new Intent();
		// 把返回数据存入Intent
		intent.putExtra("cloudcamobject", mCurCam);
		setResult(11, intent);
	}

	/**
	 * Removing first keeps at most one pending notice, due 5 × 1000 = 5000 ms after the last call.
	 */
	private void delaySendNoStreamMsg() {
		mHandler.removeMessages(MSG_NO_STREAM);
		mHandler.sendEmptyMessageDelayed(MSG_NO_STREAM, 5 * 1000);
	}

	private void removeNoStreamMsg() {
		mHandler.removeMessages(MSG_NO_STREAM);
	}

	private void stopRTSPStream() {
		mVideoView.stopPlayback();
	}

	/**
	 * The private view hides the channel bar and clears the toggle's selected state, which
	 * clickPermissionLs reads as the private side.
	 */
	private void gotoPrivateChannel() {
		CommonAnimation.popPushTopView(ll_channel, false);
		tv_permission.setText(R.string._private);
		tv_permission.setSelected(false);
		CommonAnimation.fadeOutInView(tv_permission, true);
	}

	/**
	 * Shows the channel bar with the current channel's title after the current_channel text, or
	 * the create-channel text when no channel is chosen.
	 */
	private void gotoPublicChannel() {
		CommonAnimation.popPushTopView(ll_channel, true);
		tv_permission.setText(R.string._public);
		if(mCurUiChannel != null){
			tv_channel_name.setText(getString(R.string.current_channel)+mCurUiChannel.getTitle());;
		}else{
			tv_channel_name.setText(R.string.create_channel);
		}
		tv_permission.setSelected(true);
		CommonAnimation.fadeOutInView(tv_permission, true);
	}

	/**
	 * true shows the broadcasting sign and hides Connect; false does the reverse.
	 */
	private void setIsConnectingChannel(boolean value) {
		isConnectingChannel = value;
		if (value) {
			rl_broasting.setVisibility(View.VISIBLE);
			tv_connect_channel.setVisibility(View.GONE);
		} else {
			rl_broasting.setVisibility(View.GONE);
			tv_connect_channel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each ObjectAnimator gets a single value, which is its end value, so width animates to start
	 * and height to end over 200 ms from their current values.
	 */
	private void performAnimate(View view, int start, int end) {
		ViewWrapper wrapper = new ViewWrapper(view);
		ObjectAnimator.ofInt(wrapper, "width", start).setDuration(200).start();
		ObjectAnimator.ofInt(wrapper, "height", end).setDuration(200).start();
	}

	private void initVideoView() {
		mVideoView = (VideoView) findViewById(R.id.newshoot_surface);
		mVideoView.setVideoQuality(-16);
		// 200 × 1024 = 204800 is the size given to the player's buffer.
		mVideoView.setBufferSize(200*1024);
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		mVideoView.setOnInfoListener(mOnInfoLs);
		mVideoView.setOnPreparedListener(mOnPreparedListener);
	}

	private void startRTSPStream() {
		// Returning while playing lets the stream restarts call stop and then start without
		// restarting a healthy stream.
		if (mVideoView.isPlaying()) {
			return;
		}
		Log.d(TAG, "startRTSPStream");
		rl_channel_bg.setVisibility(View.VISIBLE);
		// Fetch the live address first if it is not known yet, then retry
		if (mLiveAddr == null || mLiveAddr.getStreamid().length() == 0) {
			printLoadingMessage(R.string.loading_addr);
			// The callback runs startRTSPStream again once an address is stored; that second call
			// reaches the branch that sets the video path.
			mCloud.camGetSee(mCurCam.getCamera_id(), new CloudController.OnCamLiveAddrListener() {

				@Override
				public void onCamLiveAddr(int code, LiveAddr addr) {
					if (code == 1) {
						// An address with an empty stream id is not stored, so the next call would
						// fetch again instead of playing it.
						if (addr != null && !StringUtil.isNon(addr.getStreamid())) {
							mLiveAddr = addr;
							mStreamChecker.setURL(mLiveAddr.getM3u8Url());
						}
					}
					// Without an address the cloud is asked again in 5 s, not at once in a loop.
					if (mLiveAddr == null) {
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_PLAY_STREAM, 5 * 1000);
					} else {
						startRTSPStream();
					}
				}
			});
		} else {
			// Setting the path opens the RTMP stream; playback then runs through the prepared,
			// info and buffering listeners.
			mVideoView.setVideoPath(mLiveAddr.getRTMP());
		}
	}

	/**
	 * Time of the last printed message, used to drop messages that come within 200 ms of it.
	 */
	private long lastPrintMsgTime = 0;

	private void printLoadingMessage(int resId) {
		printLoadingMessage(getString(resId));
	}

	private void printLoadingMessage(String message) {
		// Messages are printed only while the overlay is visible and at least 200 ms apart: one at
		// 1000 ms is shown, one at 1150 ms is dropped, one at 1200 ms is shown. Each shown message
		// replaces the previous text.
		if (rl_channel_bg.getVisibility() == View.VISIBLE && System.currentTimeMillis() - lastPrintMsgTime >= 200) {
			rl_channel_bg.removeAllViews();
			Log.d(TAG,"Get printLoadingMessage:"+message);
			lastPrintMsgTime = System.currentTimeMillis();
			TextView text = new TextView(this);
			text.setTextSize(20.0f);
			text.setText(message);
			text.setTextColor(getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, screenHeight / 2, 0, 0);

			rl_channel_bg.addView(text, params);
			textAnim(text);
		}
	}

	/**
	 * The text slides up from 300 px below into place while fading in over 500 ms, then from 500
	 * ms fades out over 2500 ms while rising by half the screen height, 3000 ms in all.
	 */
	public void textAnim(View mText) {
		AnimationSet mAnimationSet = new AnimationSet(true);
		TranslateAnimation translate1_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 300, Animation.RELATIVE_TO_SELF, 0);
		translate1_in.setDuration(fadeInSec);

		AlphaAnimation alphaAnimation_in = new AlphaAnimation(0, 1);
		alphaAnimation_in.setDuration(fadeInSec);

		AlphaAnimation alphaAnimation_out = new AlphaAnimation(1, 0);
		alphaAnimation_out.setDuration(fadeOutSec);
		alphaAnimation_out.setStartOffset(fadeInSec);

		TranslateAnimation translate2_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -screenHeight / 2);
		translate2_out.setDuration(fadeOutSec);
		translate2_out.setStartOffset(fadeInSec);

		mAnimationSet.setInterpolator(new LinearInterpolator());
		mAnimationSet.addAnimation(translate1_in);
		mAnimationSet.addAnimation(alphaAnimation_in);
		mAnimationSet.addAnimation(alphaAnimation_out);
		mAnimationSet.addAnimation(translate2_out);

		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Keeps the final, fully transparent frame, so the text stays invisible until the next
		// message removes it.
		mAnimationSet.setFillAfter(true);

		mText.startAnimation(mAnimationSet);
	}

	/**
	 * setDuration and setStartOffset take milliseconds, so these are 500 ms and 2500 ms.
	 */
	private static final int fadeInSec = 500, fadeOutSec = 2500;

	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	private final int MSG_ERROR_START = 10;
	private final int MSG_ERROR_RECORD = 11;
	private final int MSG_CAMERA_STOP = 12;
	private final int MSG_CAMERA_START = 13;
	private static final int MSG_UPDATE_LATEST_PHOTO = 3;
	private static final int MSG_WAIT_STATUS = 9;
	/**
	 * Created with this activity as listener, so every message it receives is passed to
	 * handleMessage above.
	 */
	private final MyHandler mHandler = new MyHandler(this);

}
