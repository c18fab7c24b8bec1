/*
 * Runs a live-preview screen for a camera reached over Wi-Fi. A VideoView plays the camera's tcp
 * stream, and on-screen buttons send capture, record, zoom, resolution and mode commands through
 * an A9BossController. UpdateRecordStatus compares each RecordStatus2 with mCurStatus and redraws
 * only the widgets whose values changed, then keeps the new status for checkCardFull and the tap
 * handlers to read later. One handler runs all timed work as delayed messages: status polling, the
 * one-second recording clock, stream refresh, dialog dismissal and session keep-alive. Each
 * scheduler clears its pending message before posting again. Recording and capture need the
 * camera's mode to be "rec" or "cap", so the start handlers first ask the controller to switch
 * when curMode differs.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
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
import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.boss.model.BossDefine;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.util.ApiCompatible;
import com.zenlaren.models.Image;
import com.perfectmemory.camera.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class A9WifiDirectShootActivity extends BaseActivity implements
		HandlerInWeakRef.HandleMessageListener {

	private static final String TAG = "NewShootActivity";
	private static final int ZOOM_BTN_MARGIN = 10;
	private static final int MSG_FADEOUT_MAINUI = 0;
	private static final int MSG_GET_RECORD_STATUS = 1;
	private static final int MSG_UPDATE_TIMELAPSE = 2;
	private static final int MSG_UPDATE_LATEST_PHOTO = 3;
	private static final int MSG_DELAY_DISMISS_DIALOG = 4;
	private static final int MSG_DELAY_RESET_STREAM = 5;
	private static final int MSG_DELAY_REFRESH_STREAM = 7;
	private static final int MSG_KEEP_SESSION_UPDATE = 8;
	/**
	 * Delays and intervals below are in milliseconds, as passed to sendEmptyMessageDelayed;
	 * KEEP_SESSION_TIMEOUT is 50 s.
	 */
	private static final int FADEOUT_MAIN_UI_TIMEOUT = 7000;
	private static final int DELAY_RESET_STREAM_TIMEOUT = 1000;
	private static final int DELAY_REFRESH_STREAM_TIMEOUT = 3000;
	private static final int DELAY_DISSMISS_DIALOG_TIMEOUT = 2000;
	private static final int TIMELAPSE_INTERNAL = 1000;
	private static final int UPDATE_LATEST_FILE_INTERNAL = 2000;
	private static final int RECORD_STATUS_UPDATE_INTERNAL = 5000;
	private static final int KEEP_SESSION_TIMEOUT = 50 * 1000;
	private static final int CAPTURE_VIEW_IMAEG_WIDTH = 68;
	private ImageView iv_res_video;
	private ImageView iv_res_photo;
	private ImageView iv_setting;
	private TextView tv_rec_time;
	private ImageView iv_back;
	private ImageView iv_btn_record_start, iv_btn_record_stop;
	private TextView iv_screentouch;
	private ImageView iv_btn_record_blink;
	private ImageView iv_zoom_bg;
	private ImageView iv_battery;
	private ImageView iv_zoom_btn;
	private ImageView iv_switcher_bg;
	private ImageView iv_switcher;
	private ImageView iv_btn_con_shoot_stop;
	private ImageView iv_con_shoot_setting;
	private RelativeLayout ly_right_bar;
	private VideoView mVideoView;
	private ProgressBar pb_loading;
	private boolean isFirstLoading;
	private A9BossController mBossController;
	private DeviceInfo mCurCam;
	/**
	 * Last status applied by UpdateRecordStatus. onResume replaces it with a fresh RecordStatus2,
	 * and the record start and stop callbacks edit its rec_status locally so checks see the new
	 * state before the next poll.
	 */
	private RecordStatus2 mCurStatus;
	/**
	 * Camera mode prefix taken from the "query" modeSwitch reply, or set to "rec"/"cap" after a
	 * successful switch. It stays "unknow" until then, so the first record or capture tap requests
	 * a switch.
	 */
	private String curMode = "unknow";
	private TextView tv_newshoot_speed;
	private TextView tv_sd;
	private ImageView[] ivs_timelapse = new ImageView[6];
	private LinearLayout ly_video_recording;
	private LinearLayout ly_left_bar;
	private LinearLayout ly_bottom_bar;
	/**
	 * True when the preview mode is 0 (video); set by switchPreviewMode, and it decides which end
	 * of the track the switcher knob sits on.
	 */
	private boolean mIsVideoMode = false;
	/**
	 * Photo preview sub-mode, one of 1, 2 or 3 as set by switchPreviewMode; switchMode sends it
	 * back when leaving video mode.
	 */
	private int mPhotoShootMode = 1;
	private int mResVideo = 0;
	private int mResPhoto = 0;
	private int mBatValue = 0;
	private String SDString = "";
	/**
	 * Camera digital-zoom step, 0 to 9; freshZoomIv puts 9 at the top of the slider and 0 at the
	 * bottom.
	 */
	private int mZoomStep = 0;
	/**
	 * Seconds currently shown on the recording clock; each MSG_UPDATE_TIMELAPSE tick adds one.
	 */
	private int mTimelapse = 0;
	private String mLastestPhoto = "";
	private boolean mIsWatingCaptureView = false;
	/**
	 * Whether the left, right and bottom bars are shown; screen taps toggle it through
	 * setMostViewVisable.
	 */
	private boolean mShowMainUI = true;
	private Bitmap mBmpCapPreview = null;
	private RelativeLayout rl_switcher_bg;
	private ImageView iv_capture_view;
	private ProgressBar pb_capture_view;
	private android.media.MediaPlayer shootMP;
	private ProgressDialog mDialog;
	private ImageView newshoot_capture_photo;
	private ImageView iv_focus;
	private RelativeLayout ly_capture_bg;
	private boolean mIsUpdateRecordStatus = true;

	/**
	 * Most touch and click handlers call this first. Each user action pushes the next status poll
	 * five seconds out, so a poll does not redraw controls while the user is operating them. It
	 * also cancels any pending fade-out of the bars. The view argument is not read, so callers may
	 * pass null.
	 */
	private void onPreClick(View view) {
		delayUpdateRecordStatus();
		mHandler.removeMessages(MSG_FADEOUT_MAINUI);
	}

	private void enableSettingButtons() {
		iv_con_shoot_setting.setEnabled(true);
		iv_res_photo.setEnabled(true);
		iv_res_video.setEnabled(true);
	}

	/**
	 * Clears any queued status poll. It is called before stopping a recording so a poll that
	 * arrives mid-request cannot redraw the screen.
	 */
	private void stopUpdateRecordStatus() {
		mIsUpdateRecordStatus = false;
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
	}

	private void delayUpdateRecordStatus() {
		delayUpdateRecordStatus(RECORD_STATUS_UPDATE_INTERNAL);
	}

	/**
	 * Removing the pending poll before posting keeps at most one MSG_GET_RECORD_STATUS queued, so
	 * repeated calls move the poll later instead of stacking several.
	 */
	private void delayUpdateRecordStatus(int delay_time) {
		mIsUpdateRecordStatus = true;
		mHandler.removeMessages(MSG_GET_RECORD_STATUS);
		mHandler.sendEmptyMessageDelayed(MSG_GET_RECORD_STATUS, delay_time);
	}

	/**
	 * Applies a camera status to the screen. Each field is compared with mCurStatus, and its
	 * widget is redrawn only when the value changed, unless bForceRefresh redraws all of them.
	 * mCurStatus is replaced at the end, so the next call compares against this one.
	 */
	private void UpdateRecordStatus(RecordStatus2 recStatus,
			boolean bForceRefresh) {
		if (mCurStatus.getPhoto_size() != recStatus.getPhoto_size()
				|| bForceRefresh) {
			mResPhoto = recStatus.getPhoto_size();
			freshIvPhotoRes();
		}
		if (mCurStatus.getVideo_res() != recStatus.getVideo_res()
				|| bForceRefresh) {
			mResVideo = recStatus.getVideo_res();
			freshIvVideoRes();
		}
		if (mCurStatus.getBattery() != recStatus.getBattery() || bForceRefresh) {
			mBatValue = recStatus.getBattery();
			freshIvBattery();
		}
		// Grouped as (both non-null and different) or forced: when either memory string is null
		// and no refresh is forced, the SD text keeps its old value.
		if (mCurStatus.getMemory() != null && recStatus.getMemory() != null
				&& !mCurStatus.getMemory().equals(recStatus.getMemory())
				|| bForceRefresh) {
			SDString = recStatus.getMemory();
			freshTvSD();
		}
		if (mCurStatus.getDzoom_step() != recStatus.getDzoom_step()
				|| bForceRefresh) {
			mZoomStep = recStatus.getDzoom_step();
			freshZoomIv();
		}
		// A change of mode or recording state swaps the whole control layout between preview and
		// recording, and stops or starts the stream to match.
		if (mCurStatus.getMode() != recStatus.getMode()
				|| mCurStatus.getRec_status() != recStatus.getRec_status()
				|| bForceRefresh) {
			if (recStatus.getRec_status() == 1) {
				// Below this API version the preview stream is stopped while the camera records;
				// one model instead gets a stream refresh DELAY_REFRESH_STREAM_TIMEOUT later.
				if (ApiCompatible.getApiVersion() < 20130601) {
					stopRTSPStream();
				} else if (ApiCompatible.getModule().equals("Toshiba A10")) {
					mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
							DELAY_REFRESH_STREAM_TIMEOUT);
				}
				switchToRecordingMode(recStatus.getMode());
			} else {
				// The stream is started only when it is not already playing, so a status change
				// does not restart a working preview.
				if (!mVideoView.isPlaying())
					startRTSPStream();
				switchPreviewMode(recStatus.getMode());
			}
			// Video recording (rec_status 1, mode 0) sets the clock from the camera's elapsed
			// seconds plus two; any other state stops the one-second ticks.
			if (recStatus.getRec_status() == 1 && recStatus.getMode() == 0) {
				updateVideoRecTimelapse(recStatus.getRecording_timelapse() + 2);
			} else {
				stopUpdateTimelapseTimer();
			}
		}
		// Runs on every status received while video recording, not only on changes. Each poll
		// therefore resets the clock to the camera's count, hides the loading spinner and restarts
		// the tick chain one second out.
		if (recStatus.getRec_status() == 1 && recStatus.getMode() == 0) {
			pb_loading.setVisibility(View.INVISIBLE);
			updateVideoRecTimelapse(recStatus.getRecording_timelapse() + 2);
			startUpdateTimelapseTimer();
		}
		mCurStatus = recStatus;
	}

	/**
	 * Single dispatch point for the delayed messages posted on mHandler; each case handles one
	 * message code.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_FADEOUT_MAINUI:
			mShowMainUI = false;
			setMostViewVisable(false);
			break;
		case MSG_GET_RECORD_STATUS:
			// A status poll first re-enables the setting buttons that their click handlers
			// disabled, then asks the controller for the current status.
			enableSettingButtons();
			mBossController.getRecordStatus();
			Log.d(TAG, "getRecordStatus") ;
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
		case MSG_UPDATE_TIMELAPSE:
			// Self-rescheduling tick: adds one second to the clock and posts itself again, until
			// stopUpdateTimelapseTimer removes it.
			updateVideoRecTimelapse(mTimelapse + 1);
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
					TIMELAPSE_INTERNAL);
			break;
		case MSG_KEEP_SESSION_UPDATE:
			// Reached only when no dealt response has re-armed keepSessionUpdate for
			// KEEP_SESSION_TIMEOUT; it then requests the session again.
			mBossController.getSession(null);
			break;
		case MSG_UPDATE_LATEST_PHOTO:
			iv_btn_record_start.setEnabled(true);
			mBossController.getLatestMedia(1);
			break;
		}
	}

	/**
	 * At the end of the stream the speed label is zeroed and the spinner hidden; for a fixed set
	 * of camera models the stream is reopened at once.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer arg0) {
			tv_newshoot_speed.setText("0KB/s");
			pb_loading.setVisibility(View.GONE);
			if (ApiCompatible.getModule().equals("Drift HD GHOST")
					|| ApiCompatible.getModule().equals("Toshiba A10")||ApiCompatible.getModule().equals("Ghost S")||ApiCompatible.getModule().equals("X1")) {
				refreshRTSPStream();
			}

		}
	};
	/**
	 * Errors are reported as handled by returning true. The stream is reopened after
	 * DELAY_REFRESH_STREAM_TIMEOUT rather than immediately.
	 */
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
			tv_newshoot_speed.setText("0KB/s");
			pb_loading.setVisibility(View.GONE);
			Log.d(TAG, "MediaPlayer error arg1,arg2:" + arg1 + "," + arg2);
			mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM,
					DELAY_REFRESH_STREAM_TIMEOUT);
			return true;
		}
	};

	MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Pausing when buffering starts and resuming when it ends keeps playback from running
			// on an empty buffer.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

				mp.pause();

			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

				mVideoView.start();

			} else if (what == 901) {
				// extra carries the current download rate in KB/s
				tv_newshoot_speed.setText(extra + "KB/s");
			}

			return true;
		}
	};

	/**
	 * Once the stream is ready, the focus marker is matched to the mode and any progress dialog,
	 * such as the one from the refresh button, is closed.
	 */
	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			Log.d(TAG, "onPrepared();");
			freshIvFocus();

			pb_loading.setVisibility(View.INVISIBLE);
			if (mDialog != null)
				mDialog.dismiss();
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufflistener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer,
				int BufferPercentage) {

		}
	};

	/**
	 * Cancelling a cancelable progress dialog (mode switch or refresh) abandons all pending
	 * controller commands.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			mBossController.cancelAllCommand();
		}
	};

	/**
	 * Vertical zoom slider. The knob is dragged with view.layout inside track bounds measured on
	 * ACTION_DOWN. On release its position is turned into a zoom step and sent to the camera.
	 */
	private View.OnTouchListener IvZoomBtnOnTouchListner = new View.OnTouchListener() {

		private int mPreviousy;
		private int areaTop;
		private int areaBottom;

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			int iAction = motionevent.getAction();
			// getY is relative to the knob itself. Each move shifts the knob by the delta, which
			// brings the finger back to the down point in the knob's coordinates, so comparing
			// against mPreviousy gives the offset since the last move and mPreviousy needs no
			// update.
			int iCurrenty = (int) motionevent.getY();
			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				onPreClick(view);
				mPreviousy = iCurrenty;
				// Allowed range for the knob's top edge: the track inset by ZOOM_BTN_MARGIN at
				// each end, less the knob height at the bottom so the whole knob stays inside.
				areaTop = iv_zoom_bg.getTop() + ZOOM_BTN_MARGIN;
				areaBottom = iv_zoom_bg.getBottom()
						- iv_zoom_btn.getHeight() - ZOOM_BTN_MARGIN;
				break;
			case MotionEvent.ACTION_MOVE:
				int iDelty = iCurrenty - mPreviousy;
				Log.d(TAG, "iDelty:" + iDelty);
				int iLeft = view.getLeft();
				int iTop = view.getTop();
				// Clamp the step so the knob's top stays within areaTop and areaBottom.
				if (iDelty + iTop > areaBottom)
					iDelty = areaBottom - iTop;
				if (iDelty + iTop < areaTop)
					iDelty = areaTop - iTop;
				if (iDelty != 0) {
					Log.d(TAG, "Top" + iTop);
					view.layout(iLeft, iTop + iDelty, iLeft + view.getWidth(),
							iTop + iDelty + view.getHeight());
				}
				break;
			case MotionEvent.ACTION_UP:
				// view.layout lasts only until the next layout pass, so the final top is stored as
				// a margin in fresh layout params to keep the knob there.
				iTop = view.getTop();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, iTop, 0, 0);
				view.setLayoutParams(lp);
				// The top of the track is maximum zoom. With areaTop 20 and areaBottom 220, a top
				// of 20 gives 0 and then 9. A top of 120 gives 5 and then 4. A top of 220 gives 10
				// and then -1, clamped to 0.
				int zoomValue = ((iTop - areaTop) * 10) / (areaBottom - areaTop);
				zoomValue = 9 - zoomValue;
				if (zoomValue > 9)
					zoomValue = 9;
				if (zoomValue < 0)
					zoomValue = 0;
				mBossController.setDZoom(zoomValue);
				Log.d(TAG, "zoomValue:" + zoomValue);
				break;
			}
			return true;
		}
	};

	/**
	 * Messages posted on this handler reach handleMessage of the listener it is constructed with,
	 * here the activity.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener activity) {
			super(activity);
		}
	}

	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Tapping the preview hides the bars; tapping again shows them only while not recording
	 * (rec_status 0).
	 */
	private View.OnClickListener lyScreenBgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onPreClick(view);
			switch (view.getId()) {
			case R.id.newshoot_iv_screentouch:
				if (mShowMainUI) {
					setMostViewVisable(false);
				} else if (mCurStatus.getRec_status() == 0) {
					setMostViewVisable(true);
				}
			default:
				break;
			}
		}

	};

	/**
	 * Tapping the switcher track moves the knob to the other end and requests the opposite mode.
	 */
	private View.OnClickListener rlWwitcherBGClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setIvSwitcher(!mIsVideoMode);
			switchMode();
		}
	};
	private View.OnClickListener IvCaptureViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			if (!mIsWatingCaptureView)
				startViewLastestPhotoGallery();
		}

	};
	/**
	 * Stopping continuous shooting uses a non-cancelable dialog, so the user cannot back out while
	 * the stop request is in flight.
	 */
	private View.OnClickListener IvBtnShootStopClickListener = new View.OnClickListener() {
		@Override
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
	 * The clock and status polling are halted before the stop request so neither redraws the
	 * recording screen mid-stop. The reply always closes the dialog and re-arms polling 1.5 s
	 * later. On success (0) the local status is marked not recording and the preview layout is
	 * restored without waiting for that poll.
	 */
	private View.OnClickListener ivBtnRecordStopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			mDialog.setMessage(getResources().getString(R.string.sending_request));
			mDialog.show();
			mDialog.setCancelable(false);
			stopUpdateTimelapseTimer();
			stopUpdateRecordStatus();
			mBossController.stopRecordVideo(new A9BossController.OnCommonResListener() {

				@Override
				public void onCommonRes(int commonRes) {
					mDialog.dismiss();
					delayUpdateRecordStatus(1500);
					if (commonRes == 0) {
						mCurStatus.setRec_status(0);
						stopUpdateTimelapseTimer();
						switchPreviewMode(0);
						setMostViewVisable(true);
					}
				}
			});
		}
	};
	/**
	 * Horizontal mode switcher, dragged like the zoom knob. On release it snaps to the end
	 * opposite the current mode (left for photo, right for video), however far it was dragged, and
	 * switchMode requests that mode.
	 */
	private View.OnTouchListener IvSwitcherTouchListener = new View.OnTouchListener() {

		private int mPreviousx;
		private int areaLeft;
		private int areaRight;

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			int iAction = motionevent.getAction();
			int iCurrentx = (int) motionevent.getX();
			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				onPreClick(view);
				mPreviousx = iCurrentx;
				areaLeft = iv_switcher_bg.getLeft();
				// Allowed range for the knob's left edge inside the track.
				areaRight = iv_switcher_bg.getRight() - iv_switcher.getWidth();
				break;
			case MotionEvent.ACTION_MOVE:
				int iDeltx = iCurrentx - mPreviousx;
				int iLeft = iv_switcher.getLeft();
				if (iDeltx + iLeft > areaRight)
					iDeltx = areaRight - iLeft;
				if (iDeltx + iLeft < areaLeft)
					iDeltx = areaLeft - iLeft;
				if (iDeltx != 0) {
					Log.d(TAG, "iLeft" + iLeft);
					iv_switcher.layout(iLeft + iDeltx, iv_switcher.getTop(),
							iLeft + iDeltx + iv_switcher.getWidth(),
							iv_switcher.getBottom());
				}
				break;
			case MotionEvent.ACTION_UP:
					// Margins in fresh params keep the snapped position across layout passes, as
					// with the zoom knob.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (mIsVideoMode)
						lp.setMargins(areaLeft, 0, 0, 0);
					else {
						lp.setMargins(areaRight, 0, 0, 0);
					}
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					iv_switcher.setLayoutParams(lp);
					switchMode();
				break;
			}
			return true;
		}
	};

	/**
	 * Places the knob at the right end of the track for video and the left end for photo.
	 * Positions come from the track's current bounds, so they are only right after layout;
	 * onWindowFocusChanged calls this once focus is gained.
	 */
	private void setIvSwitcher(boolean gotoVideo) {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (!gotoVideo)
			lp.setMargins(iv_switcher_bg.getLeft(), 0, 0, 0);
		else
			lp.setMargins(iv_switcher_bg.getRight() - iv_switcher.getWidth(), 0,
					0, 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_switcher.setLayoutParams(lp);
	}

	private void setIvCaptureView() {
		if (mBmpCapPreview != null) {
			final int height = CAPTURE_VIEW_IMAEG_WIDTH;
			final int width = CAPTURE_VIEW_IMAEG_WIDTH;
			iv_capture_view.setImageBitmap(Bitmap.createScaledBitmap(
					mBmpCapPreview, width, height, false));
			ly_capture_bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the mode opposite mIsVideoMode: from video, the last photo sub-mode (1 to 3); from
	 * photo, mode 0. A sub-mode outside 1 to 3 sends nothing, though the dialog still shows.
	 * mIsVideoMode is not changed here; switchPreviewMode sets it.
	 */
	private void switchMode() {
		mDialog.setMessage(getResources().getString(R.string.switching_mode));
		mDialog.show();
		mDialog.setCancelable(true);
		if (mIsVideoMode) {
			switch (mPhotoShootMode) {
			case 1:
				mBossController.setPreviewMode(1, null);
				break;
			case 2:
				mBossController.setPreviewMode(2, null);
				break;
			case 3:
				mBossController.setPreviewMode(3, null);
				break;
			default:
				break;
			}
		} else {
			mBossController.setPreviewMode(0, null);
		}
	}

	/**
	 * Debounced keep-alive: each call pushes the session request KEEP_SESSION_TIMEOUT into the
	 * future, so it is sent only after that long without a dealt response.
	 */
	private void keepSessionUpdate() {
		mHandler.removeMessages(MSG_KEEP_SESSION_UPDATE);
		mHandler.sendEmptyMessageDelayed(MSG_KEEP_SESSION_UPDATE,
				KEEP_SESSION_TIMEOUT);
	}

	/**
	 * Stopping first lets startRTSPStream's isPlaying guard pass, so the stream is reopened even
	 * if it was still playing.
	 */
	private void refreshRTSPStream() {
		stopRTSPStream();
		startRTSPStream();
	}

	/**
	 * Keeps the text before the first underscore: a value such as "rec_1" gives "rec", and text
	 * without an underscore is kept whole.
	 */
	private void anayzeMode(String status) {
		curMode = status.split("_")[0];
	}

	/**
	 * Vitamio's library check gates the player and controller setup, and every dealt response
	 * re-arms the session keep-alive.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_directshoot);
		initWidget();
		initDialog();
		if (LibsChecker.checkVitamioLibs(this)) {
			initVideoView();
			isFirstLoading = true;
			mBossController = new A9BossController();
			mBossController
					.setOnDealtResponseListener(new A9BossController.OnDealtResponseListener() {

						@Override
						public void onDealtResponse(int commonRes) {
							keepSessionUpdate();
						}
					});
		}

	}

	/**
	 * Each resume starts from a fresh RecordStatus2 forced onto every widget. It then queries the
	 * camera's mode for curMode and starts the preview stream.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mCurStatus = new RecordStatus2();
		// The status is compared with itself, so only the forced flag causes the redraw.
		UpdateRecordStatus(mCurStatus, true);
		mBossController.modeSwitch("query",
				new A9BossController.OnCommonResWithStrListener() {

					@Override
					public void onCommonRes(int commonRes, String commonVal) {
						if (commonRes == 0) {
							anayzeMode(commonVal);
						}else{
							AlertDialogHelper.showWelvirixFailDialog(getActivity(),
									R.string.camera_deal_command_fail);
						}
					}
				});
		enableSettingButtons();
		startRTSPStream();

	}

	/**
	 * Stops playback, pending commands, and the fade-out and status-poll messages before the
	 * activity leaves the foreground.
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
	 * Reapplies the player's video layout before the base class handles the configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (mVideoView != null)
			mVideoView.setVideoLayout(1, 0);
		super.onConfigurationChanged(newConfig);
	}

	private void initVideoView() {
		mVideoView = (VideoView) findViewById(R.id.newshoot_surface);
		mVideoView.setVideoQuality(-16);
		mVideoView.setBufferSize(100 * 1024);
		mVideoView.setOnBufferingUpdateListener(mBufflistener);
		mVideoView.setOnPreparedListener(onPreparedListener);
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnInfoListener(mOnInfoListener);
	}

	private void stopRTSPStream() {
		mVideoView.stopPlayback();
	}

	/**
	 * Does nothing while playing. Otherwise it shows the spinner, which the prepared, error and
	 * completion listeners hide, and opens a tcp stream on the host parsed from
	 * A9BossController.host(). The buffer size set here replaces the one set in initVideoView for
	 * each new stream.
	 */
	private void startRTSPStream() {
		if (!mVideoView.isPlaying()) {
			pb_loading.setVisibility(View.VISIBLE);
			// Extra player options passed along with the stream URI.
			Map<String, String> mHeaders = new HashMap<String, String>();
			mHeaders.put("analyzeduration", "200000");
			mVideoView.setBufferSize(1024);
			// The stream is on port 8001 of the A9 camera's host (a9.host or 10.98.32.1).
			String host = Uri.parse(A9BossController.host()).getHost();
			mVideoView.setVideoURI(Uri.parse("tcp://" + host + ":8001"), mHeaders);
		}
	}

	/**
	 * One progress dialog is reused for every request; each caller sets its message and
	 * cancelability before showing it.
	 */
	private void initDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(dialogCancelListener);
	}

	/**
	 * Reverse of the slider's release mapping: step 9 - mZoomStep is scaled over the track in
	 * ninths. With areaTop 20, areaBottom 220 and mZoomStep 4, the step is 5 and the knob's top is
	 * 20 + 200*5/9 = 131 in integer math.
	 */
	private void freshZoomIv() {
		int step = 9 - mZoomStep;
		int areaTop = iv_zoom_bg.getTop() + ZOOM_BTN_MARGIN;
		int areaBottom = iv_zoom_bg.getBottom() - iv_zoom_btn.getHeight()
				- ZOOM_BTN_MARGIN;
		int currentPos = (int) (areaTop + (areaBottom - areaTop) * step / 9);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, currentPos, 0, 0);
		iv_zoom_btn.setLayoutParams(lp);
	}

	/**
	 * The slider and switcher positions depend on measured view bounds, so they are set when the
	 * window gains focus, after layout has run.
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
	 * Hiding also hides the capture thumbnail box; showing leaves that box as it was.
	 */
	private void setMostViewVisable(boolean visiable) {
		mShowMainUI = visiable == true;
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

		newshoot_capture_photo = (ImageView) findViewById(R.id.newshoot_capture_photo);

		tv_newshoot_speed = (TextView) findViewById(R.id.tv_newshoot_speed);

		ly_left_bar = (LinearLayout) findViewById(R.id.newshoot_left_bar);
		ly_right_bar = (RelativeLayout) findViewById(R.id.newshoot_right_bar);
		ly_bottom_bar = (LinearLayout) findViewById(R.id.newshoot_bottom_bar);

		ly_video_recording = (LinearLayout) findViewById(R.id.newshoot_layout_recording);

		iv_btn_record_stop.setOnClickListener(ivBtnRecordStopClickListener);
		iv_res_video.setOnClickListener(onClickRes);
		iv_res_photo.setOnClickListener(IvResPhotoClickListener);
		iv_con_shoot_setting.setOnClickListener(IvConShootSettingClickListener);
		iv_refresh.setOnClickListener(IvRefreshClickListener);
		iv_setting.setOnClickListener(IvSettingClickListener);
		iv_back.setOnClickListener(IvBackClickListener);
		newshoot_capture_photo.setOnClickListener(IvBtnCapturePhotoClickListner);
		iv_btn_record_start.setOnClickListener(IvBtnRecordStartClickListener);
		iv_btn_con_shoot_stop.setOnClickListener(IvBtnShootStopClickListener);
		iv_capture_view.setOnClickListener(IvCaptureViewClickListener);
		iv_switcher.setOnTouchListener(IvSwitcherTouchListener);
		rl_switcher_bg.setOnClickListener(rlWwitcherBGClickListener);
		iv_zoom_btn.setOnTouchListener(IvZoomBtnOnTouchListner);
		iv_screentouch.setOnClickListener(lyScreenBgClickListener);
	}

	/**
	 * Cycles the photo sub-mode 1 to 2 to 1, or 1 to 2 to 3 to 1 on a fixed set of models. The
	 * button stays disabled until the next status poll re-enables it. The local mode changes only
	 * when a status carrying the new mode arrives.
	 */
	private View.OnClickListener IvConShootSettingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onPreClick(v);
			iv_con_shoot_setting.setEnabled(false);
			// Falls back to 1 when mPhotoShootMode is outside 1 to 3.
			int mode = 1;
			switch (mPhotoShootMode) {
			case 1:
				mode = 2;
				break;
			case 2:
				if (ApiCompatible.getModule().equals("Drift HD GHOST") ||
					ApiCompatible.getModule().equals("XTC400")  ||
					ApiCompatible.getModule().equals("Ghost S")  ||
							ApiCompatible.getModule().equals("X1")) {
					mode = 3;
				} else {
					mode = 1;
				}
				break;
			case 3:
				mode = 1;
				break;
			}
			mBossController.setPreviewMode(mode, null);
		}
	};

	private void freshIvRecordStartIcon() {
		if (mIsVideoMode) {
		} else {
			switch (mPhotoShootMode) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			}
		}

	}

	private void freshTvSD() {
		tv_sd.setText(SDString);
	}

	private void freshIvBattery() {
	}

	/**
	 * Codes 0, 1 and 3 have icons; any other code leaves the current icon.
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

	private void freshIvPhotoRes() {
		switch (mResPhoto) {
		case 1:
			break;
		case 0:
			break;
		case 2:
			break;
		}
	}

	private void freshIvConShootSetting() {
		switch (mPhotoShootMode) {
		case 1:
			break;
		case 3:
			break;
		case 2:
			break;
		}
	}

	/**
	 * Video mode shows only the video resolution button, hidden on one model. Photo mode shows the
	 * photo resolution button, plus the continuous-shoot setting when the API version reaches a
	 * threshold and the model is not one excluded model. Some models hide both resolution buttons
	 * in either mode.
	 */
	private void freshLeftBarIcons() {
		if (mIsVideoMode) {
			if (ApiCompatible.getModule().equals("Toshiba A10")) {
				iv_res_video.setVisibility(View.GONE);
			}
			iv_res_photo.setVisibility(View.GONE);
			iv_con_shoot_setting.setVisibility(View.INVISIBLE);
			freshIvVideoRes();
		} else {
			iv_res_video.setVisibility(View.GONE);
			iv_res_photo.setVisibility(View.VISIBLE);
			if (ApiCompatible.getApiVersion() >= 20121101 && !ApiCompatible.getModule().equals("Toshiba A10")) {
				iv_con_shoot_setting.setVisibility(View.VISIBLE);
			} else {
				iv_con_shoot_setting.setVisibility(View.INVISIBLE);
			}
			freshIvPhotoRes();
			freshIvConShootSetting();
		}
		if(ApiCompatible.getModule().equals("Drift HD GHOST") ||
			ApiCompatible.getModule().equals("Ghost S")  ||
					ApiCompatible.getModule().equals("X1")){
			iv_res_video.setVisibility(View.GONE);
			iv_res_photo.setVisibility(View.GONE);
		}
	}

	/**
	 * Recording layout: bars forced visible, start and capture buttons replaced by stop, and the
	 * clock reset to zero and ticking every second.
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
	 * Formats milliseconds as zero-padded hours:minutes:seconds, dropping sub-second time. For
	 * example, 3725000 gives 01:02:05; hours are not wrapped at 24.
	 */
	public String getDuration(long millisecond) {
		DecimalFormat df = new DecimalFormat("00");
		long second = millisecond / 1000;
		StringBuilder sb = new StringBuilder();
		sb.append(df.format(second / 3600));
		sb.append(":");
		sb.append(df.format((second / 60) % 60));
		sb.append(":");
		sb.append(df.format(second % 60));
		return sb.toString();
	}

	/**
	 * Even seconds show the blink icon and odd ones hide it, so it flashes in step with the
	 * one-second tick.
	 */
	private void updateVideoRecTimelapse(int timelapse) {
		tv_rec_time.setText(getDuration(timelapse * 1000L));
		mTimelapse = timelapse;
		if (timelapse % 2 == 0)
			iv_btn_record_blink.setVisibility(View.VISIBLE);
		else
			iv_btn_record_blink.setVisibility(View.INVISIBLE);

	}

	/**
	 * Continuous-shoot layout hides the bars and shows only the stop button and the status text.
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
	 * Only modes 0 and 2 have a recording layout; other modes leave the screen unchanged.
	 */
	private void switchToRecordingMode(int mode) {
		if (mode == 0) {
			switchToRecordingVideo();
		} else if (mode == 2) {
			switchToConShooting();
		}

	}

	/**
	 * Records the mode: 0 is video and 1 to 3 are photo sub-modes, while other values leave both
	 * flags as they were. It then resets the controls to the idle preview layout and redraws the
	 * icons for that mode.
	 */
	private void switchPreviewMode(int mode) {

		if (mode == 0) {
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

	private View.OnClickListener IvSettingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener IvBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onPreClick(arg0);
			finish();
		}
	};

	private View.OnClickListener IvRefreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onPreClick(arg0);
			mDialog.setMessage(getResources().getString(R.string.refresh));
			mDialog.show();
			mDialog.setCancelable(true);
			stopRTSPStream();
			startRTSPStream();

		}
	};

	/**
	 * Steps photo resolution 0 to 1 to 2 to 0; on two models 2 is skipped, so 1 wraps to 0. The
	 * next status poll re-enables the button.
	 */
	private View.OnClickListener IvResPhotoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onPreClick(arg0);
			iv_res_photo.setEnabled(false);
			int value = (mResPhoto + 1) % 3;
			if ((ApiCompatible.getModule().equals("Drift HD GHOST") || ApiCompatible
					.getModule().equals("XTC400")) && value == 2) {
				value = 0;
			}
			mBossController.setPhotoRes(value);
		}
	};

	private View.OnClickListener IvResVideoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onPreClick(arg0);
			iv_res_video.setEnabled(false);
			int value = 1;
			switch (mResVideo) {
			case 1:
				if (ApiCompatible.getModule().equals("XTC400")) {
					value = 3;
				} else {
					value = 0;
				}
				break;
			case 0:
				value = 1;
				break;
			case 3:
				value = 0;
				break;
			}
			mBossController.setVideoRes(value);
		}
	};

	/**
	 * Refuses to start when the card is nearly full. Otherwise it records at once if the camera is
	 * already in "rec" mode, or switches it there first and starts only after the switch succeeds.
	 */
	private View.OnClickListener IvBtnRecordStartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onPreClick(v);
			if (checkCardFull()) {
				showMemCardFullWarning();
				return;
			}
			if (curMode.equals("rec")) {
				startRec();
			} else {
				mBossController.modeSwitch("to_rec",
						new A9BossController.OnCommonResWithStrListener() {

							@Override
							public void onCommonRes(int commonRes,
									String commonVal) {
								if (commonRes == 0) {
									curMode = "rec";
									startRec();
								}else{
									AlertDialogHelper.showWelvirixFailDialog(getActivity(),
											R.string.camera_deal_command_fail);
								}
							}
						});
			}
		}
	};

	/**
	 * The reply posts the dialog dismissal DELAY_DISSMISS_DIALOG_TIMEOUT later whatever the
	 * result. Success marks the local status as recording and switches to the recording layout
	 * without waiting for a poll.
	 */
	private void startRec() {
		mBossController.startRecordVideo(new A9BossController.OnCommonResListener() {

			@Override
			public void onCommonRes(int commonRes) {
				mHandler.sendEmptyMessageDelayed(MSG_DELAY_DISMISS_DIALOG,
						DELAY_DISSMISS_DIALOG_TIMEOUT);
				tv_newshoot_speed.setText("");
				if (commonRes == 0) {
					mCurStatus.setRec_status(1);
					switchToRecordingVideo();
				}else{
					AlertDialogHelper.showWelvirixFailDialog(getActivity(),
							R.string.camera_deal_command_fail);
				}
			}
		});

	}

	/**
	 * Treats the card as full when the memory text ends in "M" with a value under 60. For example,
	 * "45.5M" gives 45.5 and true, "120M" gives false, and null or text in other units such as
	 * "2G" gives false.
	 */
	private boolean checkCardFull() {
		String memory = mCurStatus.getMemory();
		if (memory != null && memory.matches(".*M")) {
			Float mem = Float.valueOf(memory.replaceAll("M", "").trim());
			if (mem < 60) {
				return true;
			}
		}
		return false;
	}

	private void showMemCardFullWarning() {
		AlertDialogHelper.showAlertDialog(getActivity(), R.string.card_full,
				R.string.card_full, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void showWifiCloseWarningPreRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBossController.startRecordVideo(null);
					}
				})
				.setNegativeButton(com.welvirix.allinone.R.string.cancel, null)
				.create().show();
	}

	/**
	 * Removing any queued tick first keeps a single tick chain, so the clock does not advance
	 * twice a second.
	 */
	private void startUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE, 1000);
	}

	private void stopUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
	}

	/**
	 * The focus marker shows only in photo sub-modes other than 2.
	 */
	private void freshIvFocus() {
		if (mIsVideoMode) {
			iv_focus.setVisibility(View.GONE);
		} else if (mPhotoShootMode == 2) {
			iv_focus.setVisibility(View.GONE);
		} else {
			iv_focus.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Refuses to capture on a nearly full card. Otherwise it disables the button until the reply
	 * so a second tap cannot fire another capture, and switches the camera to "cap" mode first
	 * when needed. A failed switch re-enables the button at once.
	 */
	private View.OnClickListener IvBtnCapturePhotoClickListner = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			onPreClick(v);
			if (checkCardFull()) {
				showMemCardFullWarning();
				return;
			}
			v.setEnabled(false);
			// startCap logs v.getTag().toString(), which needs a non-null tag.
			v.setTag("abc");
			setIvFocusOnCaputre(true);
			ly_capture_bg.setVisibility(View.INVISIBLE);
			if (curMode.equals("cap")) {
				startCap(v);
			} else {
				mBossController.modeSwitch("to_cap",
						new A9BossController.OnCommonResWithStrListener() {

							@Override
							public void onCommonRes(int commonRes,
									String commonVal) {
								if (commonRes == 0) {
									curMode = "cap";
									startCap(v);
								} else {
									v.setEnabled(true);
									AlertDialogHelper.showWelvirixFailDialog(getActivity(),
											R.string.camera_deal_command_fail);
								}
							}
						});
			}
		}
	};

	/**
	 * Plays the system shutter sound only when notification volume is non-zero and the sound file
	 * exists; MediaPlayer.create can return null, so start is guarded.
	 */
	public void shootSound() {
		AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) {
			android.media.MediaPlayer clickPlayer = null;
			File file = new File("/system/media/audio/ui/camera_click.ogg");
			if (file.exists()) {
				clickPlayer = android.media.MediaPlayer.create(getActivity(), Uri
						.parse("/system/media/audio/ui/camera_click.ogg"));
			}

			if (clickPlayer != null) {
				clickPlayer.start();
			}
		}
	}

	/**
	 * Any reply re-enables the capture button; success plays the shutter sound and failure shows
	 * the fail dialog.
	 */
	private void startCap(final View v) {
		mBossController.startCapture(new A9BossController.OnCommonResListener() {
			@Override
			public void onCommonRes(int commonRes) {
				v.setEnabled(true);
				Log.d(TAG, v.getTag().toString());
				setIvFocusOnCaputre(false);
				if (commonRes == 0) {
					shootSound();
				}else{
					AlertDialogHelper.showWelvirixFailDialog(getActivity(),
							R.string.camera_deal_command_fail);
				}
			}
		});

	}

	/**
	 * Builds a one-item list for the photo named by mLastestPhoto, with its path under
	 * BossDefine.FILE_PATH, and passes it with position 0 and "local" set to false.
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

	private void setIvFocusOnCaputre(boolean isFocus) {
	}

	private ImageView iv_refresh;

	/**
	 * Video resolution popup: each item's action id is the resolution code sent to the camera, and
	 * a 480P item is added on one model.
	 */
	private View.OnClickListener onClickRes = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onPreClick(v);
			final QuickAction quickAction = new QuickAction(
					A9WifiDirectShootActivity.this, 1);
			quickAction.addActionItem(new ActionItem(1, "1080P"));
			quickAction.addActionItem(new ActionItem(0, "720P"));
			if (ApiCompatible.getModule().equals("XTC400")) {
				quickAction.addActionItem(new ActionItem(3, "480P"));
			}
			quickAction.show(v);
			quickAction.setOnActionItemClickListener(onFileterMenuClick);
		}
	};

	/**
	 * Sends the picked code only when it differs from the current one, disabling the button until
	 * the next status poll; onPreClick accepts null because it ignores its view.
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
}
