/*
 * Shows details for one cloud camera on top of CloudCamSettingBaseActivity, and lets the user open
 * a channel screen or disconnect a broadcast. onCreate registers the info-bar click handler and
 * builds an MWController from the inherited mCloud, the receiver adapter and the camera id. It
 * then requests camera info and shows a loading indicator. The adapter's onGetCameraInfo fills the
 * info bar with an icon picked by model name, the battery percentage and storage figures, and
 * re-requests after failures before giving up. Of the other adapter callbacks, only
 * onStartFwDownload does anything: it marks the camera and closes the screen after an alert.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvirix.bar.CamInfoBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.middleware.ctrl.MWController;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.perfectmemory.camera.R;

import java.util.List;

public class CloudCamSettingActivity extends CloudCamSettingBaseActivity {
	private static final String TAG = "CamInfoHomeActivity";

	private static final int FILTER_MENU_REG_CAM = 0;
	private static final int FILTER_MENU_EXIT = 1;

	private WifiInfoType mWifiInfo;
	private CameraStatus mCameraStatus;
	/**
	 * Middleware controller bound to this camera's id; its replies arrive on mMWReceiverAdapter.
	 */
	private MWController mMWCtrl;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers the info-bar handlers with the base class before the camera info request goes
		// out.
		setOnClickCamInfoFUnc(onClickCamInfoFunc);

		// mMWReceiverAdapter is a field initializer, so it already exists here. The controller
		// must be built before initCamInfo, which calls it.
		mMWCtrl = new MWController(mCloud, mMWReceiverAdapter, mCurCam.getCamera_id());
		initCamInfo();
	}

	/**
	 * Only the shot and broadcast clicks act; the all, photo, video and expand handlers are empty.
	 */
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
			// Sends "reset_stream" with the camera before starting ChannelActivity with request
			// code 4. This is the same order CloudCamHomeActivity uses before its live screen.
			Intent service = new Intent("reset_stream");
			service.putExtra("cloudcamobject", mCurCam);
			sendBroadcast(service);
			Intent intent = new Intent(getActivity(), ChannelActivity.class);
			intent.putExtra("cloudcamobject", mCurCam);
			CloudCamSettingActivity.this.startActivityForResult(intent, 4);
		}

		@Override
		public void onClickBroadcast(final View v) {
			// After the user confirms, disconnects the camera's channel behind a loading dialog. v
			// is final so the callback can reach it.
			AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.rec_stop_stream, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
					loadingDlg.show();
					mCloud.disconnectChannel(mCurCam.getCamera_id(), new CloudController.OnCommonResListener() {
						@Override
						public void onCommonRes(int errCode) {
							loadingDlg.dismiss();
							// An errCode of 1 hides the clicked view with INVISIBLE, so its layout
							// space is kept; any other value shows the cloud error dialog.
							if (1 == errCode) {
								v.setVisibility(View.INVISIBLE);
							} else {
								AlertDialogHelper.showCloudError(getActivity(), errCode);
							}
						}
					});
				}
			});
		}
	};

	private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter() {
		// Counts failed camera-info replies on this adapter instance; each failure increments it,
		// and its value decides between retrying and giving up.
		private int retryGetCamInfo = 0;

		@Override
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {
			String camSSID = "";
			// The loading indicator is hidden on every reply, including a failed one that leads to
			// a retry.
			hideLoading();
			if (bSuccess) {
				// Default icon for any model name not matched below. Names are compared exactly
				// and case-sensitively, and several names share one icon.
				int popIcon = R.drawable.p_user_default_portrait;
				String moduleName = cameraInfo.getModelName();
				if (moduleName.equals("EGO") || moduleName.equals("EGO+")) {
					popIcon = R.drawable.p_ego;
				} else if (moduleName.equals("HD Spider")) {
					popIcon = R.drawable.p_hd_spider;
				} else if (moduleName.equals("Ghost S") || moduleName.equals("Drift HD GHOST")) {
					popIcon = R.drawable.p_hd_ghost;
				} else if (moduleName.equals("HD Finder")) {
					popIcon = R.drawable.p_hd_finder;
				} else if (moduleName.equals("Stealth 2")) {
					popIcon = R.drawable.p_stealth;
				} else if (moduleName.equals("Toshiba A10")) {
					popIcon = R.drawable.p_camileo_x_sports;
				} else if (moduleName.equals("X1")) {
					popIcon = R.drawable.p_x1;
				} else if (moduleName.equals("Compass")) {
					popIcon = R.drawable.p_open_cloudcam_help_compass;
				}				
				// Integer.valueOf parses the battery string, so "85" becomes the text "85%", and a
				// string that is not a plain integer throws NumberFormatException. Storage is
				// shown as available and capacity joined by a slash, such as "12/32".
				int batPercent = Integer.valueOf(cameraInfo.getBattery());
				setDirectCamInfo(popIcon, camSSID, batPercent + "%", cameraInfo.getAvailable() + "/" + cameraInfo.getCapacity());
			} else {
				// Worked count: the first failure sets the counter to 1 and re-requests, and the
				// second sets it to 2 and re-requests. The third reaches 3 and shows the failure
				// dialog instead, so the call from initCamInfo leads to three requests in all.
				retryGetCamInfo++;
				if (retryGetCamInfo >= 3) {
					AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.get_camera_info_fail);
				} else {
					Log.e(TAG, "retryGetCamInfo " + retryGetCamInfo);
					mMWCtrl.getCameraInfo();
				}
			}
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
		public void onStartConShoot(boolean bSuccess) {

		}

		@Override
		public void onStopConShoot(boolean bSuccess) {

		}

		@Override
		public void onListFile(int errCode, List<CamFile> files) {

		}

		@Override
		public void onDelMediaFile(int errCode) {

		}

		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recordStatus) {

		}

		@Override
		public void onEnableDLNA(boolean bSuccess, int result) {

		}

		@Override
		public void onRebootCamera(int ret) {

		}

		@Override
		public void onSetVideoRes(boolean bSuccess, int result) {

		}

		@Override
		public void onSetVideFramerate(int errCode, int result) {

		}

		@Override
		public void onSetVideoFOV(int errCode, int result) {

		}

		@Override
		public void onSetVideoAntiFlicker(int errCode, int result) {

		}

		@Override
		public void onSetPhotoRes(boolean bSuccess, int result) {

		}

		@Override
		public void onSetPhotoConShooting(int errCode, int result) {

		}

		@Override
		public void onSetPhotoAEMeter(int errCode, int result) {

		}

		@Override
		public void onSetPhotoWhiteBalance(int errCode, int result) {

		}

		@Override
		public void onSetPhotoContrast(int errCode, int result) {

		}

		@Override
		public void onSetPhotoSelftimer(int errCode, int result) {

		}

		@Override
		public void onSetGenMicSen(int errCode, int result) {

		}

		@Override
		public void onSetGenDate(int errCode) {

		}

		@Override
		public void onSetGenCameraOff(int errCode, int result) {

		}

		@Override
		public void onSetGenRotaingLens(int errCode, int result) {

		}

		@Override
		public void onSetGenLEDIndicator(int errCode, int result) {

		
		}

		@Override
		public void onSetGenBeep(int errCode, int result) {

		}

		@Override
		public void onRestoreCameraDefaultSetting(int errCode) {

		}

		@Override
		public void onGetCameraStatus(boolean bSuccess, CameraStatus cameraStatus, WifiInfoType wifiInfoType) {

		}

		@Override
		public void onGetStreamSetting(int errCode, StreamConfig settings) {

		}

		@Override
		public void onResetStream(boolean errcode) {

		}

		@Override
		public void onSetStreamRes(int errCode, int result) {

		}

		@Override
		public void onSetStreamBitRate(boolean bSuccess, int result) {

		}

		@Override
		public void onSetStreamMode(boolean bSuccess, int result) {

		}

		@Override
		public void onSetStreamGop(boolean bSuccess, int result) {

		}

		@Override
		public void onSetPreviewMode(boolean bSuccess, int result) {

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
		public void onSetConShootMode(boolean bSuccess, int result) {

		}

		@Override
		public void onDeleteFile(boolean bSuccess) {

		}

		@Override
		public void onSetDZoom(boolean bSuccess, int result) {

		}

		@Override
		public void onGetLatestFileChangeTime(int errCode, String time) {

		}

		@Override
		public void onGetLatestMedia(boolean bSuccess, int mediaType, LatestMedia latestMedia) {

		}

		@Override
		public void onResponseError(int nCmdType) {

		}

		@Override
		public void onDealtResponse(boolean bSuccess) {

		}

		@Override
		public void onSet_Cam_Settings(int nCmdType) {

		}

		@Override
		public void onDelMultiMediaFiles(int errCode) {

		}

		// Runs whatever errCode is. It sets status 5 on the shared mCurCam object, then shows an
		// alert whose button dismisses it and finishes this screen.
		@Override
		public void onStartFwDownload(int errCode) {
			// camera is now downloading a firmware update
			mCurCam.setStatus(5);
			AlertDialogHelper.showAlertDialog(getActivity(), R.string.cam_in_upgrade_process, R.string.cam_in_upgrade_process, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}

		@Override
		public void onStopFwDownload(int errCode) {

		}

		@Override
		public void onResetTsBuffer(int errCode) {

		}

		@Override
		public void onSetCameraSetting1(boolean bSuccess) {

		}

		@Override
		public void onGetCameraStatusCloud(boolean succ, CameraStatus cameraStatus, WifiInfoType wifiInfoType) {

		}
		
		@Override
		public void onSetApSSID(boolean bSuccess) {

		}
		
	};

	/**
	 * Request code 4 covers ChannelActivity. Result 10 is passed up and this screen finishes.
	 * Result 11 is passed up with its data and a "stop_stream" broadcast carrying the camera is
	 * sent, while this screen stays open. When this screen later finishes, CloudCamHomeActivity
	 * receives 11 and unpublishes the camera.
	 */
	@Override
	protected void onActivityResult(int reqCode, int retCode, Intent data) {
		switch (reqCode) {
		case 4:
			switch (retCode) {
			case 10:
				setResult(retCode);
				finish();
				break;
			case 11:
				setResult(retCode, data);
				Intent service = new Intent("stop_stream");
				service.putExtra("cloudcamobject", mCurCam);
				sendBroadcast(service);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns this activity, the context passed to each dialog and intent created here.
	 */
	@Override
	protected Activity getActivity() {
		return this;
	}

	private void initCamInfo() {
		// The request goes out before the loading indicator is shown; onGetCameraInfo hides it on
		// every reply.
		mMWCtrl.getCameraInfo();
		showLoading();
	}

	private BossListener.OnGetCameraRegisterInfoListener onGetDirectCamRegInfoLS = new BossListener.OnGetCameraRegisterInfoListener() {
		@Override
		public void onGetCameraRegisterInfo(boolean succ, CloudRegInfo cloudRegInfo) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
