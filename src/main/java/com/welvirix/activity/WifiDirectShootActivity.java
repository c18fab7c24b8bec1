/*
 * Runs the live-view camera screen. It plays the camera's stream in a Vitamio VideoView and sends
 * shooting commands through a BossController: capture, start or stop video recording, stop
 * continuous shooting, preview mode, resolution and digital zoom. Replies arrive in the
 * ReceiverAdapter callbacks, and a recurring record-status poll feeds UpdateRecordStatus, which
 * compares each new RecordStatus2 with mCurStatus, redraws only what changed and then stores it. A
 * handler message queue drives the delayed work: hiding the bars, polling, ticking the recording
 * clock, fetching the latest photo, dismissing the dialog and restarting the stream. onResume
 * starts the stream and the poll and onPause stops them, so onCreate must first build the video
 * view and the controller.
 */
package com.welvirix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.QuickAction;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.BossDefine;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.util.ApiCompatible;
import com.zenlaren.models.Image;
import com.perfectmemory.camera.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements HandleMessageListener so that MyHandler can route every queued message to
 * handleMessage in this activity.
 */
@SuppressLint("HandlerLeak")
public class WifiDirectShootActivity extends WifiDirectBaseActivity implements
		HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "NewShootActivity";
	/**
	 * Delay in ms before MSG_FADEOUT_MAINUI hides the bars. onPreClick removes that pending
	 * message, so after any touch the bars stay up until this timer is scheduled again in
	 * onResume.
	 */
	private static final int FADEOUT_MAIN_UI_TIMEOUT = 7000;
	private static final int DELAY_RESET_STREAM_TIMEOUT = 1000;
	/**
	 * Delay in ms before MSG_DELAY_REFRESH_STREAM stops and restarts the stream. It is used after
	 * recording starts or stops on some modules and after player errors.
	 */
	private static final int DELAY_REFRESH_STREAM_TIMEOUT = 3000;
	private static final int DELAY_DISSMISS_DIALOG_TIMEOUT = 2000;
	/**
	 * Pixel inset kept between each end of the zoom track and the knob, both when freshZoomIv
	 * places the knob and when a drag is clamped.
	 */
	private static final int ZOOM_BTN_MARGIN = 10;
	/**
	 * Edge length in pixels of the square thumbnail that setIvCaptureView scales to.
	 */
	private static final int CAPTURE_VIEW_IMAEG_WIDTH = 68;
	private static final int UPDATE_LATEST_FILE_INTERNAL = 2000;
	/**
	 * Default status-poll period in ms. onStopRecordVideo polls sooner, at 5000 * 3 / 10 = 1500
	 * ms.
	 */
	private static final int RECORD_STATUS_UPDATE_INTERNAL = 5000;
	/**
	 * Message codes dispatched in handleMessage. Each code is distinct, so calling removeMessages
	 * for one code never cancels another.
	 */
	private static final int MSG_FADEOUT_MAINUI = 0;
	private static final int MSG_GET_RECORD_STATUS = 1;
	private static final int MSG_UPDATE_TIMELAPSE = 2;
	private static final int MSG_UPDATE_LATEST_PHOTO = 3;
	private static final int MSG_DELAY_DISMISS_DIALOG = 4;
	private static final int MSG_DELAY_RESET_STREAM = 5;
	private static final int MSG_DELAY_REFRESH_STREAM = 7;
	/**
	 * Period in ms of the recording-clock tick; each tick adds one second to mTimelapse.
	 */
	private static final int TIMELAPSE_INTERNAL = 1000;

	/**
	 * Posts delayed work back to handleMessage in this activity.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	private boolean isFirstLoading;
	private BossController mBossController;
	/**
	 * Camera description read from the launching intent. Its version number chooses the stream
	 * transport, and its model name steers error handling.
	 */
	private DeviceInfo mCurCam;
	/**
	 * The last record status applied to the UI. UpdateRecordStatus diffs against it and
	 * checkCardFull reads its memory string; onResume loads it before any of these run.
	 */
	private RecordStatus2 mCurStatus;
	private VideoView mVideoView;
	/**
	 * Progress dialog shared by mode switches, stop requests and refresh. Cancelling it cancels
	 * all pending controller commands.
	 */
	private ProgressDialog mDialog;
	private MediaPlayer shootMP;

	private LinearLayout ly_bottom_bar;
	private LinearLayout ly_left_bar;
	private RelativeLayout ly_right_bar;
	private LinearLayout ly_video_recording;
	private RelativeLayout ly_capture_bg;
	private RelativeLayout rl_switcher_bg;

	private TextView tv_sd;
	private TextView tv_rec_time;
	private TextView iv_screentouch;
	private ImageView iv_res_video;
	private ImageView iv_res_photo;
	private ImageView iv_con_shoot_setting;
	private ImageView iv_refresh;
	private ImageView iv_battery;
	private ImageView iv_back;
	private ImageView iv_setting;
	private ImageView newshoot_capture_photo;
	private ImageView iv_zoom_btn;
	private ImageView iv_zoom_bg;
	private ImageView iv_focus;
	private ImageView iv_btn_record_start;
	private ImageView iv_btn_record_stop;
	private ImageView iv_btn_record_blink;
	private ImageView iv_btn_con_shoot_stop;
	private ImageView iv_switcher;
	private ImageView iv_switcher_bg;

	private ImageView iv_capture_view;
	private ProgressBar pb_capture_view;
	private TextView tv_newshoot_speed;
	private ImageView[] ivs_timelapse = new ImageView[6];

	private ProgressBar pb_loading;

	// Data
	private boolean mIsVideoMode = false;
	/**
	 * Photo sub-mode, 1 to 3, using the same codes as the preview modes sent to the camera. Code 2
	 * is the mode that continuous shooting returns to and the one that hides the focus marker.
	 */
	private int mPhotoShootMode = 1;
	/**
	 * Video resolution code as sent to the camera. In the resolution menu, 1 is labelled 1080P, 0
	 * is 720P and 3 is 480P.
	 */
	private int mResVideo = 0;
	private int mResPhoto = 0;
	private int mBatValue = 0;
	private String SDString = "";
	/**
	 * Digital zoom step, 0 to 9. Step 9 puts the knob at the top of the track.
	 */
	private int mZoomStep = 0;
	/**
	 * Seconds shown on the recording clock; the handler tick increments it.
	 */
	private int mTimelapse = 0;
	/**
	 * Path of the newest photo the camera reported. A capture is complete once the camera reports
	 * a different path.
	 */
	private String mLastestPhoto = "";
	/**
	 * True while a capture waits for the camera to report a new latest photo. onGetLatestMedia
	 * keeps re-requesting every 2 s until the path changes.
	 */
	private boolean mIsWatingCaptureView = false;
	private boolean mShowMainUI = true;
	private Bitmap mBmpCapPreview = null;
	/**
	 * Receives BossController replies. Most overrides are empty; the rest update fields and
	 * widgets for shooting, resolution, zoom and status.
	 */
	private ReceiverAdapter remoteReciever = new ReceiverAdapter() {
		// Reply to setPreviewMode from switchMode or the continuous-shoot setting button. It
		// dismisses the dialog and re-enables the setting button whatever the outcome; only on
		// success does it redraw the controls for the new mode and place the zoom knob.
		@Override
		public void onSetPreviewMode(boolean bSuccess, int mode) {
			mDialog.dismiss();
			iv_con_shoot_setting.setEnabled(true);
			if (bSuccess) {
				WifiDirectShootActivity.this.switchPreviewMode(mode);
				WifiDirectShootActivity.this.freshZoomIv();
			}
		}

		@Override
		public void onSetConShootMode(boolean bSuccess, int mode) {

		}

		@Override
		public void onListFile(int errCode, List<CamFile> camFiles) {
		}

		// Re-enables the resolution button that the click path disabled, whatever the outcome. The
		// new code is stored and drawn only on success.
		@Override
		public void onSetVideoRes(boolean bSuccess, int res) {
			iv_res_video.setEnabled(true);
			if (bSuccess) {
				mResVideo = res;
				freshIvVideoRes();
			}
		}

		@Override
		public void onGetCameraCapacity(boolean bSuccess) {

		}

		@Override
		public void onSetStreamRes(int errCode, int res) {

		}

		@Override
		public void onSetStreamMode(boolean bSuccess, int value) {

		}

		@Override
		public void onSetStreamBitRate(boolean bSuccess, int value) {

		}

		@Override
		public void onSetStreamEncodeConfig(boolean bSuccess) {

		}

		@Override
		public void onSetStreamGop(boolean bSuccess, int value) {

		}

		@Override
		public void onGetCameraStatusCloud(boolean bSuccess,
				CameraStatus camStatus, WifiInfoType wifiInfo) {

		}

		@Override
		public void onGetStreamSetting(int errCode, StreamConfig settings) {

		}

		// Same pattern as the video resolution reply: re-enable the button always, and store and
		// redraw only on success.
		@Override
		public void onSetPhotoRes(boolean bSuccess, int res) {
			iv_res_photo.setEnabled(true);
			if (bSuccess) {
				mResPhoto = res;
				freshIvPhotoRes();
			}
		}

		@Override
		public void onDelMediaFile(int errCode) {

		}

		@Override
		public void onDelMultiMediaFiles(int errCode) {

		}

		@Override
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {

		}

		@Override
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus,
				WifiInfoType wifiInfo) {

		}

		// The result is an int: 1 and 2 count as success, and any other value shows a failure
		// dialog. The dialog is dismissed 2 s later through the handler. On success the local
		// rec_status is set to 1 before the recording UI is shown, so the next polled status with
		// rec_status 1 is not seen as a change and does not switch the UI again.
		@Override
		public void onStartRecordVideo(int bSuccess) {
			mHandler.sendEmptyMessageDelayed(MSG_DELAY_DISMISS_DIALOG, 2 * 1000);
			tv_newshoot_speed.setText("");
			if (bSuccess == 1 || bSuccess == 2) {
				// Code 2 stops the stream at once. Code 1 stops it too, except on the listed
				// modules, where a stream restart is scheduled after 3 s instead.
				if (bSuccess == 2) {
					stopRTSPStream();
				} else {
					if (ApiCompatible.getModule().equals("Toshiba A10")
							|| ApiCompatible.getModule().equals("Ghost S")
							|| ApiCompatible.getModule().equals("X1")
							|| ApiCompatible.getModule().equals("Compass"))
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
								DELAY_REFRESH_STREAM_TIMEOUT);
					else
						stopRTSPStream();
				}
				// On this one module the screen closes as soon as recording starts.
				if (ApiCompatible.getModule().equals("EGO"))
					finish();
				else {
					mCurStatus.setRec_status(1);
					switchToRecordingVideo();
				}

			} else {
				AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.camera_deal_command_fail);
			}
		}

		// Reschedules the poll at 1500 ms, which also turns polling back on after the stop click
		// disabled it. On success it marks the status idle, stops the clock and returns to video
		// preview (mode 0) with the bars shown. It then restarts the stream: after 3 s on one
		// module, or at once elsewhere if it is not already playing.
		@Override
		public void onStopRecordVideo(boolean bSuccess) {
			mDialog.dismiss();
			delayUpdateRecordStatus(RECORD_STATUS_UPDATE_INTERNAL * 3 / 10);
			if (bSuccess) {
				mCurStatus.setRec_status(0);
				stopUpdateTimelapseTimer();
				switchPreviewMode(0);
				setMostViewVisable(true);
				if (ApiCompatible.getModule().equals("Toshiba A10"))
					mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
							DELAY_REFRESH_STREAM_TIMEOUT);
				else if (!mVideoView.isPlaying())
					startRTSPStream();
			}
		}

		// Re-enables the record-start button that the capture click disabled, even if the capture
		// failed. The click sound plays only on success.
		@Override
		public void onStartCapture(boolean bSuccess) {
			iv_btn_record_start.setEnabled(true);
			if (bSuccess) {
				setIvFocusOnCaputre(false);
				shootSound();
			}
		}

		// Plays the system camera-click sound only when the notification stream volume is non-zero
		// and the sound file exists at that path. A new MediaPlayer is created on each call.
		public void shootSound() {
			AudioManager meng = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			if (volume != 0) {
				MediaPlayer shootMP = null;
				if (shootMP == null) {
					File file = new File(
							"/system/media/audio/ui/camera_click.ogg");
					if (file.exists()) {
						shootMP = MediaPlayer
								.create(getApplicationContext(),
										Uri.parse("/system/media/audio/ui/camera_click.ogg"));
						shootMP.setVolume(1.0f, 1.0f);
					}
				}
				System.out.println("test");
				if (shootMP != null)
					shootMP.start();
			}
		}

		// On success marks the status as recording and shows the continuous-shooting UI with the
		// bars hidden.
		@Override
		public void onStartConShoot(boolean bSuccess) {
			mDialog.dismiss();
			if (bSuccess) {
				mCurStatus.setRec_status(1);
				switchToConShooting();
			}
		}

		// Marks a capture as pending and schedules the first latest-photo request 2 s later;
		// onGetLatestMedia continues the loop from there.
		private void startCaputreView() {
			mIsWatingCaptureView = true;
			updateLatestFile();
		}

		// On success marks the status idle and returns to photo sub-mode 2, with the bars shown.
		@Override
		public void onStopConShoot(boolean bSuccess) {
			mDialog.dismiss();
			if (bSuccess) {
				mCurStatus.setRec_status(0);
				switchPreviewMode(2);
				setMostViewVisable(true);
			}
		}

		@Override
		public void onDeleteFile(boolean bSuccess) {

		}

		// Stores the confirmed step only. The knob was already moved by the drag, so nothing is
		// redrawn here.
		@Override
		public void onSetDZoom(boolean bSuccess, int value) {
			if (bSuccess) {
				mZoomStep = value;
			}
		}

		// Feeds the polled status through the diff without forcing a redraw. This callback does
		// not reschedule the poll; onDealtResponse does that while polling is enabled.
		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
			if (bSuccess) {
				UpdateRecordStatus(recStatus, false);
			}
		}

		@Override
		public void onEnableDLNA(boolean bSuccess, int enable) {

		}

		// In 2 s, MSG_UPDATE_LATEST_PHOTO re-enables the record-start button and asks the camera
		// for its latest media of type 1.
		private void updateLatestFile() {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LATEST_PHOTO, 2 * 1000);
		}

		// Only replies for media type 1 are handled. While a capture is pending, a new path ends
		// the wait, hides the progress bar and shows the thumbnail; the same path triggers another
		// request in 2 s. For example, if the old path is a.jpg, a reply of a.jpg retries and a
		// reply of b.jpg finishes. When nothing is pending, a non-null path is just remembered.
		@Override
		public void onGetLatestMedia(boolean bSuccess, int mediaType,
				LatestMedia path) {
			if (bSuccess && mediaType == 1) {
				if (mIsWatingCaptureView) {
					if (!mLastestPhoto.equals(path.getPath())) {
						mLastestPhoto = path.getPath();
						mIsWatingCaptureView = false;
						pb_capture_view.setVisibility(View.GONE);

						setIvCaptureView();
					} else {
						updateLatestFile();
					}
				} else {
					if (path != null) {
						mLastestPhoto = path.getPath();
					}
				}
			}
		}

		// Keeps the status poll going as a chain of request, response and 5 s delay. The chain
		// breaks once stopUpdateRecordStatus clears the flag.
		@Override
		public void onDealtResponse(boolean bSuccess) {
			Log.d(TAG, "onDealtResponse:" + bSuccess);
			if (mIsUpdateRecordStatus)
				delayUpdateRecordStatus();
		}

		// Restores clicks on the record-start button after a stream reset reply.
		@Override
		public void onResetStream(boolean bSuccess) {
			iv_btn_record_start.setClickable(true);
		}

		@Override
		public void onSet_Cam_Settings(int errCode) {

		}

		@Override
		public void onGetLatestFileChangeTime(int errCode, String fileName) {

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
		public void onResponseError(int errCode) {

		}

		@Override
		public void onResetTsBuffer(int errCode) {

		}

		@Override
		public void onRebootCamera(int bSuccess) {

		}

		@Override
		public void onStartFwDownload(int bSuccess) {

		}

		@Override
		public void onSetCameraRegisterInfo(boolean bSuccess) {

		}

		@Override
		public void onStopFwDownload(int bSuccess) {

		}

		@Override
		public void onSetCameraSetting1(boolean errCode) {

		}

		@Override
		public void onSetApSSID(boolean errCode) {

		}

	};

	/**
	 * Common first step for user input. It pushes the next status poll to 5 s from now, which also
	 * re-enables polling, and cancels the pending hiding of the bars.
	 */
	private void onPreClick(View v) {
		delayUpdateRecordStatus();
		mHandler.removeMessages(MSG_FADEOUT_MAINUI);
	}

	/**
	 * Clearing the flag keeps onDealtResponse from restarting the poll, and removing the message
	 * drops any poll already queued. The stop-record click calls this, and onStopRecordVideo turns
	 * polling back on.
	 */
	private void stopUpdateRecordStatus() {
		mIsUpdateRecordStatus = false;
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
	}

	private void delayUpdateRecordStatus() {
		delayUpdateRecordStatus(RECORD_STATUS_UPDATE_INTERNAL);
	}

	/**
	 * Existing poll messages are removed first, so repeated calls leave a single pending poll. For
	 * example, two clicks 1 s apart leave one poll due 5 s after the second click.
	 */
	private void delayUpdateRecordStatus(final int delay_time) {
		mIsUpdateRecordStatus = true;
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
		mHandler.sendEmptyMessageDelayed(MSG_GET_RECORD_STATUS, delay_time);
	}

	/**
	 * True while the status poll should reschedule itself from onDealtResponse.
	 */
	private boolean mIsUpdateRecordStatus = true;
	/**
	 * Applies a status field by field. Each field is redrawn only when it differs from mCurStatus
	 * or when bForceRefresh is set, and the status is stored at the end. onResume passes the
	 * stored status itself with force, because comparing an object with itself finds no changes.
	 */
	private void UpdateRecordStatus(RecordStatus2 recStatus, boolean bForceRefresh) {
		// Res photo
		if (mCurStatus.getPhoto_size() != recStatus.getPhoto_size()
				|| bForceRefresh) {
			mResPhoto = recStatus.getPhoto_size();
			freshIvPhotoRes();
		}

		// Res video
		if (mCurStatus.getVideo_res() != recStatus.getVideo_res()
				|| bForceRefresh) {
			mResVideo = recStatus.getVideo_res();
			freshIvVideoRes();
		}

		// Battery
		if (mCurStatus.getBattery() != recStatus.getBattery() || bForceRefresh) {
			mBatValue = recStatus.getBattery();
			freshIvBattery();
		}

		// SD
		if ((mCurStatus.getMemory() != null && recStatus.getMemory() != null
				&& !mCurStatus.getMemory().equals(recStatus.getMemory()))
				|| bForceRefresh) {
			// The memory string is compared only when both sides are non-null, so a null on either
			// side updates the SD text only under force.
			SDString = recStatus.getMemory();
			freshTvSD();
		}

		// DZoom Step
		if (mCurStatus.getDzoom_step() != recStatus.getDzoom_step()
				|| bForceRefresh) {
			mZoomStep = recStatus.getDzoom_step();
			freshZoomIv();
		}

		// mode changed or mode record status changed
		if (mCurStatus.getMode() != recStatus.getMode()
				|| mCurStatus.getRec_status() != recStatus.getRec_status()
				|| bForceRefresh) {
			// Entering recording: on API versions below 20130601 the stream is stopped; on one
			// newer module a restart is scheduled instead. Otherwise the stream is restarted if
			// stopped and the preview controls are set for the mode.
			if (recStatus.getRec_status() == 1) {
				if (ApiCompatible.getApiVersion() < 20130601) {
					stopRTSPStream();
				} else {
					if (ApiCompatible.getModule().equals("Toshiba A10"))
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
								DELAY_REFRESH_STREAM_TIMEOUT);
				}
				switchToRecordingMode(recStatus.getMode());
			} else {
				if (!mVideoView.isPlaying())
					startRTSPStream();
				switchPreviewMode(recStatus.getMode());
			}

			if (recStatus.getRec_status() == 1 && recStatus.getMode() == 0) {
				// The clock is set to the camera's elapsed seconds plus 2. For example, a reported
				// 10 shows 00:00:12.
				updateVideoRecTimelapse(recStatus.getRecording_timelapse() + 2);
			} else {
				stopUpdateTimelapseTimer();
			}
		}

		// timelapse
		if (recStatus.getRec_status() == 1 && recStatus.getMode() == 0) {
			// update timelapse
			pb_loading.setVisibility(View.INVISIBLE);
			// This runs on every status received while video is recording (rec_status 1, mode 0),
			// not only on changes. The local 1 s tick is therefore resynchronised to the camera on
			// each poll: a reported 58 shows 00:01:00, and ticking continues from 60.
			updateVideoRecTimelapse(recStatus.getRecording_timelapse() + 2);
			startUpdateTimelapseTimer();
		}

		// Stored last, because every check above reads the previous values.
		mCurStatus = recStatus;

	}

	/**
	 * Reads the camera from the intent extra, builds the widgets and the dialog, and disables the
	 * settings button on the listed models.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mCurCam = (DeviceInfo) getIntent().getSerializableExtra(
				"EXTRA_DIRECTCAM_INFO_OBJECT");
		setContentView(R.layout.activity_directshoot);
		initWidget();
		initDialog();

		if (BossController.getGlobalDeviceInfo().getModelName()
				.equals("Drift HD GHOST")
				|| BossController.getGlobalDeviceInfo().getModelName()
						.equals("Toshiba A10") 
				|| ApiCompatible.getModule().equals("Ghost S") 
				|| ApiCompatible.getModule().equals("X1") 
				|| ApiCompatible.getModule().equals("Compass"))
			iv_setting.setEnabled(false);

		// Returns early when the Vitamio check reports false, leaving mVideoView and
		// mBossController unset.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		initVideoView();
		isFirstLoading = true;
		// Controller replies go to remoteReciever. mOnNoResponseListener is inherited, not
		// declared in this class.
		mBossController = new BossController(remoteReciever);
		mBossController.setOnNoResponseListener(mOnNoResponseListener);
	}

	/**
	 * startRTSPStream does nothing while playing, so stopping first forces a reconnect.
	 */
	private void refreshRTSPStream() {
		stopRTSPStream();
		startRTSPStream();
	}

	/**
	 * Loads the global status before the forced redraw, then requests a fresh status at once,
	 * starts the 5 s poll chain and schedules hiding the bars after 7 s.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mCurStatus = BossController.getGlobalRecordStatus();
		UpdateRecordStatus(mCurStatus, true);
		mBossController.getRecordStatus();
		delayUpdateRecordStatus();
		mHandler.sendEmptyMessageDelayed(MSG_FADEOUT_MAINUI,
				FADEOUT_MAIN_UI_TIMEOUT);
		// On API versions below 20130601 the stream is not opened while video is recording
		// (rec_status 1 with mode 0); newer versions always open it.
		if (ApiCompatible.getApiVersion() < 20130601) {
			if (mCurStatus.getRec_status() != 1 || mCurStatus.getMode() != 0)
				startRTSPStream();
		} else
			startRTSPStream();
	}

	/**
	 * Stops the stream, cancels commands in flight and drops the pending fade and poll messages
	 * before the superclass pause.
	 */
	@Override
	public void onPause() {
		stopRTSPStream();
		mBossController.cancelAllCommand();
		mHandler.removeMessages(MSG_FADEOUT_MAINUI);
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
		super.onPause();
	}

	/**
	 * Reapplies the VideoView layout with the same fixed arguments on every configuration change,
	 * before passing the change to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mVideoView != null)
			mVideoView.setVideoLayout(
					1,
					0);
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Sets low quality, a 100 KB buffer and the listeners. startRTSPStream lowers the buffer to
	 * 1024 bytes for cameras with version 3000 or above.
	 */
	private void initVideoView() {
		mVideoView = (VideoView) findViewById(R.id.newshoot_surface);
		mVideoView
				.setVideoQuality(io.vov.vitamio.MediaPlayer.VIDEOQUALITY_LOW);
		mVideoView.setBufferSize(100 * 1024);
		mVideoView.setOnBufferingUpdateListener(mBufflistener);
		mVideoView.setOnPreparedListener(onPreparedListener);
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnInfoListener(mOnInfoListener);
	}

	/**
	 * Pauses when buffering starts and resumes when it ends. The rate-change event's extra value
	 * is shown as KB/s. Returns true for every event.
	 */
	io.vov.vitamio.MediaPlayer.OnInfoListener mOnInfoListener = new io.vov.vitamio.MediaPlayer.OnInfoListener() {
		public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
			if (what == io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mp.pause();
			} else if (what == io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mVideoView.start();
			} else if (what == io.vov.vitamio.MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {

				tv_newshoot_speed.setText((extra) + "KB/s");
			}
			return true;
		}
	};
	/**
	 * Resets the speed text and hides the spinner. Newer firmware (version 3000 or above) on two
	 * listed models, and a third model at any version, schedules a restart after 3 s. Other
	 * cameras treat codes -111 and 1 as the camera not responding and show that reason; any other
	 * code schedules a restart.
	 */
	private io.vov.vitamio.MediaPlayer.OnErrorListener onErrorListener = new io.vov.vitamio.MediaPlayer.OnErrorListener() {
		public boolean onError(io.vov.vitamio.MediaPlayer mediaPlayer, int arg1, int arg2) {
			tv_newshoot_speed.setText("0KB/s");
			pb_loading.setVisibility(View.GONE);

			Log.d(TAG, "MediaPlayer error arg1,arg2:" + arg1 + "," + arg2);

			if((mCurCam.getVersionInt() >= 3000 && 
					(mCurCam.getModelName().equals("X1") ||
							mCurCam.getModelName().equals("Ghost S"))) ||
							mCurCam.getModelName().equals("Compass"))
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
								DELAY_REFRESH_STREAM_TIMEOUT);
			else {
				switch (arg1) {
				case -111:
					showNoResponseReason(R.string.error_cam_noresponse);
					break;
				case 1:
					showNoResponseReason(R.string.error_cam_noresponse);
					break;
				default:
					mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
							DELAY_REFRESH_STREAM_TIMEOUT);

				}
			}

			return true;
		}
	};

	/**
	 * When the stream ends on the listed modules it is restarted at once. On other modules it
	 * stays stopped.
	 */
	private io.vov.vitamio.MediaPlayer.OnCompletionListener onCompletionListener = new io.vov.vitamio.MediaPlayer.OnCompletionListener() {
		public void onCompletion(io.vov.vitamio.MediaPlayer mediaPlayer) {
			tv_newshoot_speed.setText("0KB/s");
			pb_loading.setVisibility(View.GONE);
			if ((ApiCompatible.getModule().equals("Drift HD GHOST") ||
					ApiCompatible.getModule().equals("Toshiba A10") ||
				ApiCompatible.getModule().equals("Ghost S") ||
				ApiCompatible.getModule().equals("X1") || ApiCompatible
						.getModule().equals("Compass")))
				refreshRTSPStream();
		}

	};

	private void stopRTSPStream() {
		mVideoView.stopPlayback();
	}

	/**
	 * Does nothing while the stream is playing. Cameras with version 3000 or above use raw TCP on
	 * port 8001 with an analyzeduration header and a 1024-byte buffer; for example, version 2999
	 * still gets the RTSP URL. The spinner stays visible until onPrepared hides it.
	 */
	private void startRTSPStream() {
		if (!mVideoView.isPlaying()) {
			pb_loading.setVisibility(View.VISIBLE);

			if(mCurCam.getVersionInt() >= 3000)
			{
				Map<String, String> mHeaders = new HashMap<String, String>();
				mHeaders.put("analyzeduration", "200000");
				mVideoView.setBufferSize(1024);
				mVideoView.setVideoURI(Uri.parse("tcp://" + BossDefine.HOST_NAME + ":8001"),mHeaders);
			}
			else
				mVideoView.setVideoPath("rtsp://" + BossDefine.HOST_NAME + "/AmbaStreamTest");
		}
	}

	/**
	 * Starts playback once at least 3% is buffered and the view is not already playing.
	 */
	private io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener mBufflistener = new io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mediaPlayer,
				int BufferPercentage) {
			if (BufferPercentage >= 3 && !mVideoView.isPlaying()) {
				mVideoView.start();
				if ((ApiCompatible.getModule().equals("Drift HD GHOST") ||
						ApiCompatible.getModule().equals("Ghost S") ||
						ApiCompatible.getModule().equals("X1") ||
						ApiCompatible.getModule().equals("Compass"))) {
				}
			}

		}
	};

	/**
	 * Refreshes the focus marker, hides the spinner and dismisses any progress dialog, such as the
	 * one the refresh button shows.
	 */
	private io.vov.vitamio.MediaPlayer.OnPreparedListener onPreparedListener = new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
			Log.d(TAG, "onPrepared();");

			freshIvFocus();
			pb_loading.setVisibility(View.INVISIBLE);
			if (mDialog != null)
				mDialog.dismiss();
		}
	};

	private void initDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(dialogCancelListener);
	}

	/**
	 * Cancelling the dialog drops every pending controller command, not only the one the dialog
	 * was shown for.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			mBossController.cancelAllCommand();
		}
	};

	/**
	 * Maps zoom step 0 to 9 onto the knob's top margin, inverted so that step 9 is at the top. For
	 * example, with a track top of 100, a track bottom of 280 and step 3, the step becomes 6 and
	 * the margin is 100 + 180 * 6 / 9 = 220. View bounds are 0 before layout, so the call is
	 * repeated once the window gains focus.
	 */
	private void freshZoomIv() {
		int step = 9 - mZoomStep;
		int currentPos;
		int areaTop = iv_zoom_bg.getTop() + ZOOM_BTN_MARGIN;
		int areaBottom = iv_zoom_bg.getBottom() - iv_zoom_btn.getHeight()
				- ZOOM_BTN_MARGIN;
		currentPos = areaTop + (areaBottom - areaTop) * step / 9;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, currentPos, 0, 0);
		iv_zoom_btn.setLayoutParams(lp);
	}

	/**
	 * Once the window has focus the views have real bounds, so the zoom knob and the mode switcher
	 * are placed again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			freshZoomIv();
			setIvSwitcher(mIsVideoMode);
		}

	}

	/**
	 * Hiding the bars also hides the capture thumbnail; showing them does not bring the thumbnail
	 * back.
	 */
	private void setMostViewVisable(boolean visiable) {
		mShowMainUI = visiable;
		if (mShowMainUI) {
			ly_left_bar.setVisibility(View.VISIBLE);
			ly_right_bar.setVisibility(View.VISIBLE);
			ly_bottom_bar.setVisibility(View.VISIBLE);
		} else {
			ly_left_bar.setVisibility(View.INVISIBLE);
			ly_right_bar.setVisibility(View.INVISIBLE);
			ly_bottom_bar.setVisibility(View.INVISIBLE);
			ly_capture_bg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds views by id and attaches listeners. The video resolution button opens the onClickRes
	 * popup menu.
	 */
	private void initWidget() {
		tv_sd = (TextView) findViewById(R.id.newshoot_sd_icon);
		iv_screentouch = (TextView) findViewById(R.id.newshoot_iv_screentouch);
		iv_setting = (ImageView) findViewById(R.id.newshoot_iv_bottom_setting);
		tv_rec_time = (TextView) findViewById(R.id.tv_rec_time);
		iv_back = (ImageView) findViewById(R.id.newshoot_iv_top_back);
		iv_res_video = (ImageView) findViewById(R.id.newshoot_iv_res_video);
		iv_res_photo = (ImageView) findViewById(R.id.newshoot_iv_res_photo);
		iv_con_shoot_setting = (ImageView) findViewById(R.id.newshoot_iv_con_shoot_setting);
		iv_refresh = (ImageView) findViewById(R.id.newshoot_iv_refresh);
		iv_battery = (ImageView) findViewById(R.id.newshoot_battery);
		iv_zoom_btn = (ImageView) findViewById(R.id.newshoot_zoom_btn);
		iv_zoom_bg = (ImageView) findViewById(R.id.newshoot_zoom_bg);
		iv_btn_record_start = (ImageView) findViewById(R.id.newshoot_iv_record_start);
		iv_btn_record_stop = (ImageView) findViewById(R.id.iv_btn_record_stop);
		iv_btn_record_blink = (ImageView) findViewById(R.id.iv_btn_record_blink);
		iv_btn_con_shoot_stop = (ImageView) findViewById(R.id.newshoot_stop_con_shoot);
		iv_focus = (ImageView) findViewById(R.id.newshoot_capture_focus);
		pb_loading = (ProgressBar) findViewById(R.id.newshoot_pb_loading);

		iv_capture_view = (ImageView) findViewById(R.id.newshoot_iv_capture_view);
		pb_capture_view = (ProgressBar) findViewById(R.id.newshoot_capture_progress);
		ly_capture_bg = (RelativeLayout) findViewById(R.id.newshoot_ly_capture);

		iv_switcher_bg = (ImageView) findViewById(R.id.newshoot_iv_mode_switcher_bg);
		rl_switcher_bg = (RelativeLayout) findViewById(R.id.newshoot_rl_switcher_bg);
		iv_switcher = (ImageView) findViewById(R.id.newshoot_iv_mode_switcher);
		newshoot_capture_photo = (ImageView)findViewById(R.id.newshoot_capture_photo);
		
		tv_newshoot_speed = (TextView) findViewById(R.id.tv_newshoot_speed);
		ly_left_bar = (LinearLayout) findViewById(R.id.newshoot_left_bar);
		ly_right_bar = (RelativeLayout) findViewById(R.id.newshoot_right_bar);
		ly_bottom_bar = (LinearLayout) findViewById(R.id.newshoot_bottom_bar);
		ly_video_recording = (LinearLayout) findViewById(R.id.newshoot_layout_recording);

		// add listener
		iv_btn_record_stop.setOnClickListener(ivBtnRecordStopClickListener);
		iv_res_video.setOnClickListener(onClickRes);
		iv_res_photo.setOnClickListener(IvResPhotoClickListener);
		iv_con_shoot_setting.setOnClickListener(IvConShootSettingClickListener);
		iv_refresh.setOnClickListener(IvRefreshClickListener);
		iv_setting.setOnClickListener(IvSettingClickListener);
		iv_back.setOnClickListener(IvBackClickListener);
		newshoot_capture_photo.setOnClickListener(IvBtnCapturePhotoClickListner);
		iv_btn_record_start.setOnClickListener(IvBtnRecordStartClickListener);
		iv_btn_con_shoot_stop
				.setOnClickListener(IvBtnShootStopClickListener);
		iv_capture_view.setOnClickListener(IvCaptureViewClickListener);
		iv_switcher.setOnTouchListener(IvSwitcherTouchListener);
		rl_switcher_bg.setOnClickListener(rlWwitcherBGClickListener);

		iv_zoom_btn.setOnTouchListener(IvZoomBtnOnTouchListner);
		iv_screentouch.setOnClickListener(lyScreenBgClickListener);
	}

	private void freshIvRecordStartIcon() {
		if (!mIsVideoMode) {
			switch (mPhotoShootMode) {
			case 0:

				break;

			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			}
		} else {

		}
	}

	/**
	 * Photo mode puts the knob at the left edge of the track. Video mode puts it at the right edge
	 * minus the knob width.
	 */
	private void setIvSwitcher(boolean gotoVideo) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (gotoVideo == false)
			lp.setMargins(iv_switcher_bg.getLeft(), 0, 0, 0);
		else
			lp.setMargins(iv_switcher_bg.getRight() - iv_switcher.getWidth(),
					0, 0, 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_switcher.setLayoutParams(lp);
	}

	/**
	 * Does nothing while mBmpCapPreview is null. Otherwise it scales to 68 by 68 without filtering
	 * and shows the thumbnail panel.
	 */
	private void setIvCaptureView() {
		int height = CAPTURE_VIEW_IMAEG_WIDTH, width = CAPTURE_VIEW_IMAEG_WIDTH;
		if (mBmpCapPreview != null) {
			iv_capture_view.setImageBitmap(Bitmap.createScaledBitmap(
					mBmpCapPreview, width, height, false));
			ly_capture_bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the mode opposite to the current one: from video, the last photo sub-mode (1 to 3);
	 * from photo, mode 0. The UI changes only when onSetPreviewMode reports success. With a
	 * sub-mode outside 1 to 3 no command is sent, and the dialog stays up until cancelled.
	 */
	private void switchMode() {
		mDialog.setMessage(getResources().getString(R.string.switching_mode));
		mDialog.show();
		mDialog.setCancelable(true);
		if (mIsVideoMode) // switch to photo sub mode
		{
			switch (mPhotoShootMode) {
			case 1:
				mBossController.setPreviewMode(1);
				break;
			case 2:
				mBossController.setPreviewMode(2);
				break;
			case 3:
				mBossController.setPreviewMode(3);
				break;
			default:
				break;
			}
		} else {
			mBossController.setPreviewMode(0);
		}
	}

	private void freshTvSD() {
		tv_sd.setText(SDString);
	}

	private void freshIvBattery() {

	}

	/**
	 * In photo mode the continuous-shoot setting is shown only on API version 20121101 or above
	 * and not on one module. At the end, the listed modules hide both resolution buttons whatever
	 * the mode.
	 */
	private void freshLeftBarIcons() {
		if (mIsVideoMode) {
			if (ApiCompatible.getModule().equals("Toshiba A10"))
				iv_res_video.setVisibility(View.GONE);
			iv_res_photo.setVisibility(View.GONE);
			iv_con_shoot_setting.setVisibility(View.INVISIBLE);
			freshIvVideoRes();

		} else {
			iv_res_video.setVisibility(View.GONE);
			iv_res_photo.setVisibility(View.VISIBLE);

			if (ApiCompatible.getApiVersion() >= 20121101) {
				if (ApiCompatible.getModule().equals("Toshiba A10"))
					iv_con_shoot_setting.setVisibility(View.INVISIBLE);
				else
					iv_con_shoot_setting.setVisibility(View.VISIBLE);
			} else
				iv_con_shoot_setting.setVisibility(View.INVISIBLE);

			freshIvPhotoRes();
			freshIvConShootSetting();
		}

		if (ApiCompatible.getModule().equals("Drift HD GHOST") ||
				ApiCompatible.getModule().equals("Ghost S")
				|| ApiCompatible.getModule().equals("X1")
				|| ApiCompatible.getModule().equals("Compass")) {
			iv_res_video.setVisibility(View.GONE);
			iv_res_photo.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the bars and the recording panel, swaps the start button for stop, and restarts the
	 * clock from 0.
	 */
	private void switchToRecordingVideo() {
		setMostViewVisable(true);
		ly_video_recording.setVisibility(View.VISIBLE);
		iv_btn_con_shoot_stop.setVisibility(View.GONE);
		iv_btn_record_start.setVisibility(View.GONE);
		iv_btn_record_stop.setVisibility(View.VISIBLE);
		newshoot_capture_photo.setVisibility(View.GONE);
		iv_screentouch.setText(R.string.recording);
		updateVideoRecTimelapse(0);
		startUpdateTimelapseTimer();
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each padded to at least two digits. For
	 * example, 3725000 ms is 3725 s, shown as 01:02:05. Hours do not wrap, so 100 h shows as 100.
	 */
	public String getDuration(long millisecond) {
		DecimalFormat df = new DecimalFormat("00");
		long second = millisecond / 1000;
		long hour = second / 3600;
		long min = second / 60 % 60;
		second = second % 60;

		return df.format(hour) + ":" + df.format(min) + ":" + df.format(second);
	}

	/**
	 * Shows the time and stores it as the base for the next tick. The record indicator is visible
	 * on even seconds and hidden on odd ones.
	 */
	private void updateVideoRecTimelapse(final int timelapse) {

		tv_rec_time.setText(getDuration(timelapse * 1000L));
		mTimelapse = timelapse;

		// blink the record indicator every other second
		if (timelapse % 2 == 0) {
			iv_btn_record_blink.setVisibility(View.VISIBLE);
		} else {

			iv_btn_record_blink.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the bars and the focus marker and shows only the continuous-shoot stop button.
	 */
	private void switchToConShooting() {
		setMostViewVisable(false);
		ly_video_recording.setVisibility(View.GONE);
		iv_btn_con_shoot_stop.setVisibility(View.VISIBLE);
		iv_btn_record_start.setVisibility(View.GONE);
		iv_focus.setVisibility(View.GONE);
		iv_screentouch.setText(R.string.continue_shooting);
	}

	/**
	 * Modes other than 0 and 2 leave the UI unchanged.
	 */
	private void switchToRecordingMode(int mode) {
		if (mode == 0) // switch to video mode
			switchToRecordingVideo();
		else if (mode == 2) // switch to conshoot mode
			switchToConShooting();

	}

	/**
	 * Mode 0 selects video and modes 1 to 3 select a photo sub-mode. Any other value keeps the
	 * previous mode but still resets the controls to preview.
	 */
	private void switchPreviewMode(int mode) {
		if (mode == 0) // change to video mode
		{
			mIsVideoMode = true;
		} else if (mode == 1) {
			mIsVideoMode = false;
			mPhotoShootMode = mode;
		} else if (mode == 2) {
			mIsVideoMode = false;
			mPhotoShootMode = mode;
		} else if (mode == 3) {
			mIsVideoMode = false;
			mPhotoShootMode = mode;
		}
		newshoot_capture_photo.setVisibility(View.VISIBLE);
		ly_video_recording.setVisibility(View.GONE);
		iv_btn_con_shoot_stop.setVisibility(View.GONE);
		iv_btn_record_start.setVisibility(View.VISIBLE);
		iv_btn_record_stop.setVisibility(View.GONE);
		ly_capture_bg.setVisibility(View.GONE);
		iv_screentouch.setText(null);

		freshIvRecordStartIcon();
		freshLeftBarIcons();
		freshIvFocus();
	}

	/**
	 * Sends a one-item image list: the camera file prefix plus the latest name, marked not local,
	 * at position 0 with parent 1.
	 */
	private void startViewLastestPhotoGallery() {
		ArrayList<Image> images = new ArrayList<Image>();
		Image image = new Image();
		image.setData(BossDefine.FILE_PATH + mLastestPhoto);
		image.setDisplayName(mLastestPhoto);
		image.setTitle(mLastestPhoto);
		images.add(image);
		boolean isLocal = false;
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("images", images);
		intent.putExtra("local", isLocal);
		intent.putExtra("position", 0);
		intent.putExtra("parent", 1);
		startActivity(intent);
	}

	/**
	 * Shows a non-cancellable dialog, stops the clock and suspends polling until the stop reply
	 * arrives.
	 */
	private View.OnClickListener ivBtnRecordStopClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			mDialog.setMessage(getResources().getString(R.string.sending_request));
			mDialog.show();
			mDialog.setCancelable(false);
			stopUpdateTimelapseTimer();
			stopUpdateRecordStatus();
			mBossController.stopRecordVideo();
		}

	};

	/**
	 * A tap hides the bars. It shows them again only when the stored status is not recording
	 * (rec_status 0).
	 */
	private View.OnClickListener lyScreenBgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			if (v.getId() == R.id.newshoot_iv_screentouch) {
				if (mShowMainUI)
					setMostViewVisable(false);
				else {
					if (mCurStatus.getRec_status() == 0)
						setMostViewVisable(true);
				}
			}
		}
	};

	/**
	 * Flips the knob at once, then requests the mode switch.
	 */
	private View.OnClickListener rlWwitcherBGClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setIvSwitcher(!mIsVideoMode);
			switchMode();
		}
	};

	/**
	 * The knob is dragged horizontally by the distance from the press point, clamped to the track.
	 * For example, with a track of 20 to 120, the knob at 110 and a drag of +30, the move is cut
	 * to +10. On release the knob snaps to the side opposite the current mode and a switch is
	 * requested, whatever the drag distance.
	 */
	private View.OnTouchListener IvSwitcherTouchListener = new View.OnTouchListener() {
		private int mPreviousx;
		private int areaLeft;
		private int areaRight;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int iAction = event.getAction();
			int iCurrentx = (int) event.getX();
			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				onPreClick(v);
				mPreviousx = iCurrentx;
				areaLeft = iv_switcher_bg.getLeft();
				areaRight = iv_switcher_bg.getRight() - iv_switcher.getWidth();
				break;
			case MotionEvent.ACTION_MOVE: {
				int iDeltx = iCurrentx - mPreviousx;

				int iLeft = iv_switcher.getLeft();
				if (iDeltx + iLeft > areaRight)
					iDeltx = areaRight - iLeft;
				if (iDeltx + iLeft < areaLeft)
					iDeltx = areaLeft - iLeft;
				if (iDeltx == 0)
					return true;
				Log.d(TAG, "iLeft" + iLeft);

				iv_switcher.layout(iLeft + iDeltx, iv_switcher.getTop(), iLeft
						+ iDeltx + iv_switcher.getWidth(),
						iv_switcher.getBottom());

				break;
			}
			case MotionEvent.ACTION_UP:
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (mIsVideoMode)
					lp.setMargins(areaLeft, 0, 0, 0);
				else
					lp.setMargins(areaRight, 0, 0, 0);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				iv_switcher.setLayoutParams(lp);

				switchMode();
				break;
			}
			return true;
		}

	};
	/**
	 * The knob is dragged vertically within the track. On release the step is (top - areaTop) * 10
	 * / range, inverted and clamped to 0 to 9. For example, with a track of 100 to 280 and the top
	 * at 190, 90 * 10 / 180 = 5 becomes step 4. At 280 the value 10 becomes -1, clamped to 0; at
	 * 100 it gives 9.
	 */
	private View.OnTouchListener IvZoomBtnOnTouchListner = new View.OnTouchListener() {
		private int mPreviousy;
		private int areaBottom;
		private int areaTop;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int iAction = event.getAction();

			int iCurrenty = (int) event.getY();

			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				onPreClick(v);
				mPreviousy = iCurrenty;
				areaTop = iv_zoom_bg.getTop() + ZOOM_BTN_MARGIN;
				areaBottom = iv_zoom_bg.getBottom() - iv_zoom_btn.getHeight()
						- ZOOM_BTN_MARGIN;
				break;
			case MotionEvent.ACTION_MOVE: {
				int iDelty = iCurrenty - mPreviousy;
				Log.d(TAG, "iDelty:" + iDelty);
				int iLeft = v.getLeft();
				int iTop = v.getTop();

				if (iDelty + iTop > areaBottom)
					iDelty = areaBottom - iTop;
				if (iDelty + iTop < areaTop)
					iDelty = areaTop - iTop;
				if (iDelty == 0)
					return true;
				Log.d(TAG, "Top" + iTop);

				v.layout(iLeft, iTop + iDelty, iLeft + v.getWidth(), iTop
						+ iDelty + v.getHeight());
				break;
			}
			case MotionEvent.ACTION_UP: {
				int iTop = v.getTop();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, iTop, 0, 0);
				v.setLayoutParams(lp);

				int step = (iTop - areaTop) * 10
						/ (areaBottom - areaTop);
				step = 9 - step;
				if (step > 9)
					step = 9;
				if (step < 0)
					step = 0;
				mBossController.setDZoom(step);
				Log.d(TAG, "zoomValue:" + step);
				break;
			}

			}
			return true;
		}

	};

	private View.OnClickListener IvSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener IvBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			finish();
		}
	};

	/**
	 * The refresh dialog is dismissed by onPrepared once the new stream is ready.
	 */
	private View.OnClickListener IvRefreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			mDialog.setMessage(getResources().getString(R.string.refresh));
			mDialog.show();
			mDialog.setCancelable(true);
			stopRTSPStream();
			startRTSPStream();
		}
	};

	/**
	 * Cycles the photo resolution 0, 1, 2, 0. On the two listed modules 2 is skipped, so 1 goes to
	 * 0. The button stays disabled until onSetPhotoRes replies.
	 */
	private View.OnClickListener IvResPhotoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			iv_res_photo.setEnabled(false);
			int value = (mResPhoto + 1) % 3;
			if ((ApiCompatible.getModule().equals("Drift HD GHOST") || ApiCompatible
					.getModule().equals("XTC400")) && value == 2) {
				value = 0;
			}
			mBossController.setPhotoRes(value);
		}
	};

	/**
	 * Cycles the video resolution 0, 1, 0, or 0, 1, 3, 0 on one module. A current value outside
	 * those codes sends 1.
	 */
	private View.OnClickListener IvResVideoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int value = 1;
			onPreClick(v);
			iv_res_video.setEnabled(false);
			switch (mResVideo) {
			case 0:
				value = 1;
				break;
			case 1:
				if (ApiCompatible.getModule().equals("XTC400"))
					value = 3;
				else
					value = 0;
				break;
			case 3:
				value = 0;
				break;
			}
			mBossController.setVideoRes(value);
		}
	};

	/**
	 * Cycles the photo sub-mode 1, 2, 1, or 1, 2, 3, 1 on the listed modules. Any other current
	 * value sends 1.
	 */
	private View.OnClickListener IvConShootSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			iv_con_shoot_setting.setEnabled(false);
			int mode = 1;
			switch (mPhotoShootMode) {
			case 1:
				mode = 2;
				break;
			case 2:
				if (ApiCompatible.getModule().equals("Drift HD GHOST") ||
						ApiCompatible.getModule().equals("XTC400")
						|| ApiCompatible.getModule().equals("Ghost S")
						|| ApiCompatible.getModule().equals("X1")
						|| ApiCompatible.getModule().equals("Compass")) {
					mode = 3;
				} else {
					mode = 1;
				}
				break;
			case 3:
				mode = 1;
				break;
			}
			mBossController.setPreviewMode(mode);
		}
	};

	/**
	 * Builds a popup whose action ids are the camera's video resolution codes. The 480P entry is
	 * added on one module only.
	 */
	private View.OnClickListener onClickRes = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			QuickAction quickAction = new QuickAction(
					WifiDirectShootActivity.this, 1);
			ActionItem addItem = new ActionItem(1, "1080P");
			quickAction.addActionItem(addItem);

			addItem = new ActionItem(0, "720P");
			quickAction.addActionItem(addItem);

			if (ApiCompatible.getModule().equals("XTC400")) {
				addItem = new ActionItem(3, "480P");
				quickAction.addActionItem(addItem);
			}

			quickAction.show(v);
			quickAction.setOnActionItemClickListener(onFileterMenuClick);
		}
	};

	/**
	 * Sends the code only when it differs from the current one. onSetVideoRes re-enables the
	 * button.
	 */
	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			Log.d(TAG, "actionId:" + actionId);
			if (mResVideo != actionId) {
				onPreClick(null);
				iv_res_video.setEnabled(false);
				mBossController.setVideoRes(actionId);
			}
		}
	};

	private View.OnClickListener IvBtnCapturePhotoClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			// Refuses to capture when checkCardFull reports under 60 MB free.
			if (checkCardFull()) {
				showMemCardFullWarning();
			} else {
				// The record button stays disabled until the camera answers the capture or the
				// latest-photo request fires.
				iv_btn_record_start.setEnabled(false);
				mBossController.startCapture();
				setIvFocusOnCaputre(true);
				ly_capture_bg.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * After the card check, the reply is handled in onStartRecordVideo.
	 */
	private View.OnClickListener IvBtnRecordStartClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			if (checkCardFull()) {
				showMemCardFullWarning();
			} else {
				mBossController.startRecordVideo();
			}
		}
	};

	/**
	 * Shows a non-cancellable dialog until onStopConShoot dismisses it.
	 */
	private View.OnClickListener IvBtnShootStopClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			mDialog.setMessage(getResources().getString(
					R.string.stoping_continue_shoot));
			mDialog.show();
			mDialog.setCancelable(false);
			mBossController.stopConShoot();
		}
	};

	/**
	 * The gallery opens only when no capture is waiting for a new latest-photo path.
	 */
	private View.OnClickListener IvCaptureViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreClick(v);
			if (!mIsWatingCaptureView)
				startViewLastestPhotoGallery();
		}
	};

	/**
	 * Any pending tick is removed first, so at most one is queued. Each tick reposts itself in
	 * handleMessage.
	 */
	private void startUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
				TIMELAPSE_INTERNAL);
	}

	private void stopUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
	}

	/**
	 * The focus marker shows only in photo sub-modes other than 2.
	 */
	private void freshIvFocus() {
		if (this.mIsVideoMode) {
			iv_focus.setVisibility(View.GONE);
		} else {
			if (mPhotoShootMode == 2)
				iv_focus.setVisibility(View.GONE);
			else
				iv_focus.setVisibility(View.VISIBLE);
		}
	}

	private void freshIvPhotoRes() {
		switch (mResPhoto) {
		case 0:
			break;
		}
	}

	private void setIvFocusOnCaputre(boolean isFocus) {
	}

	/**
	 * Codes 0, 1 and 3 each set a drawable. Any other code leaves the image unchanged.
	 */
	private void freshIvVideoRes() {
		switch (mResVideo) {
		case 0:
			iv_res_video.setImageResource(io.vov.vitamio.R.drawable.p_playback_res720);
			break;
		case 1:
			iv_res_video.setImageResource(io.vov.vitamio.R.drawable.p_playback_res320);
			break;
		case 3:
			iv_res_video.setImageResource(io.vov.vitamio.R.drawable.p_playback_res480);
			break;
		}
	}

	private void freshIvConShootSetting() {
		switch (mPhotoShootMode) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

	/**
	 * Only memory strings ending in M are parsed. For example, 45.5M gives 45.5, below 60, so the
	 * card counts as full; 2.1G or null counts as not full. A remainder that is not a number makes
	 * Float.valueOf throw NumberFormatException.
	 */
	private boolean checkCardFull() {
		String memory = mCurStatus.getMemory();
		if (memory != null && memory.matches(".*M")) {
			if (Float.valueOf(memory.replaceAll("M", "").trim()) < 60)
				return true;
		}
		return false;
	}

	/**
	 * Uses the same string resource for the title and the message.
	 */
	private void showMemCardFullWarning() {
		AlertDialogHelper.showAlertDialog(getActivity(),
				R.string.card_full, R.string.card_full,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * OK starts recording; Cancel only closes the dialog.
	 */
	private void showWifiCloseWarningPreRecord() {
		new AlertDialog.Builder(WifiDirectShootActivity.this)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mBossController.startRecordVideo();
							}
						})
				.setNegativeButton(com.welvirix.allinone.R.string.cancel,
						null).create().show();
	}

	// Handler Lifecycle
	static class MyHandler extends HandlerInWeakRef {
		/**
		 * Hands the activity to the HandlerInWeakRef base, and its handleMessage receives this
		 * handler's messages.
		 */
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	/**
	 * Runs the queued work. The timelapse tick reposts itself until stopUpdateTimelapseTimer
	 * removes it. The status poll only sends a request, and onDealtResponse schedules the next
	 * one. The latest-photo message also re-enables the record-start button that the capture click
	 * disabled.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_FADEOUT_MAINUI:
			mShowMainUI = false;
			setMostViewVisable(false);
			break;
		case MSG_GET_RECORD_STATUS:
			mBossController.getRecordStatus();
			Log.d(TAG, "getRecordStatus");
			break;
		case MSG_UPDATE_TIMELAPSE:
			updateVideoRecTimelapse(mTimelapse + 1);
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
					TIMELAPSE_INTERNAL); // update UI each 1 sec
			break;
		case MSG_UPDATE_LATEST_PHOTO:
			iv_btn_record_start.setEnabled(true);
			mBossController.getLatestMedia(1);
			break;
		case MSG_DELAY_DISMISS_DIALOG:
			mDialog.dismiss();
			break;
		case MSG_DELAY_RESET_STREAM:
			mBossController.resetStream();
			break;
		case MSG_DELAY_REFRESH_STREAM:
			refreshRTSPStream();
			break;
		}
	}

}
