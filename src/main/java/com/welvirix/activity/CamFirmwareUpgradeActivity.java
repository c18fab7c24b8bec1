/*
 * Drives a camera firmware update in two stages from one button: first it uploads the downloaded
 * firmware file to the camera while a progress ring fills, then it tells the camera to apply it.
 * On create, it takes the device info held by the app singleton, clears it there, and asks the
 * camera for fresh info. Before uploading, the button checks for an SD card, free space and power,
 * then runs the upload on a worker thread. Progress comes back through a listener and is posted to
 * the main-thread handler, and at 100 the button switches to starting the update.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixConfirmDialog;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.RoundProgressBar;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.util.FileUtil;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.Locale;

public class CamFirmwareUpgradeActivity extends WifiDirectBaseActivity {

	private DeviceInfo mCurDevInfo;
	private String TAG = CamFirmwareUpgradeActivity.class.getSimpleName();

	private TitleBar mTitleBar;
	private ViewGroup rl_title_container;
	private BossController mBoss;
	private TextView tv_upgrade_notify, tv_uploading, tv_upload_firmware;
	private RoundProgressBar pb_roundProgress;
	/**
	 * isUploadComplete picks what the button does; only the handler sets it, when progress reaches
	 * exactly 100.
	 */
	private boolean isComeFromInderect = false, isUploadComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_firmware_upgrade);
		bindViews();
		initTitleBar();
		initData();
	}

	private void initData() {
		mBoss = new BossController(null);
		mBoss.setOnNoResponseListener(mOnNoResponseListener);
		// The info is taken and then cleared from the singleton. If it was null and the camera
		// query below fails, the button does nothing.
		mCurDevInfo = WelvirixApp.getInstance().getmDevInfo();
		WelvirixApp.getInstance().setUpgrade(false);
		WelvirixApp.getInstance().setmDevInfo(null);
		isComeFromInderect = getIntent().getBooleanExtra("EXTRA_ISFROM_INDIRECT", false);
		// Swipe-back stays enabled only when the screen was opened with the indirect extra set.
		if (!isComeFromInderect) {
			disAbleSwipeBack();
		}
		// On failure the value taken from the singleton is kept.
		mBoss.getCameraInfo(new BossListener.OnGetCameraInfoListener() {

			@Override
			public void onGetCameraInfo(boolean success, DeviceInfo devInfo) {

				if (success) {
					mCurDevInfo = devInfo;
				}
			}
		});
	}

	public void initTitleBar() {
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(R.string.fireware_upgrade, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.no_comment);
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitleBarRunner(runner);
	}

	private void bindViews() {
		rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		tv_upgrade_notify = (TextView) findViewById(R.id.tv_upgrade_notify);
		pb_roundProgress = (RoundProgressBar) findViewById(R.id.pb_roundProgress);
		pb_roundProgress.setTextSize(30);
		pb_roundProgress.setProgress(0);
		tv_uploading = (TextView) findViewById(R.id.tv_uploading);
		tv_upload_firmware = (TextView) findViewById(R.id.tv_upload_firmware);
		tv_upload_firmware.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isUploadComplete) {
					startUpgrade();
				} else {
					beginUploadFirmWare();
				}

			}
		});

	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View paramView, int titleOption) {
			// Only option 0 acts, and it leaves the screen; every other option is ignored.
			switch (titleOption) {
			case 0:
				back();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Disconnect dialogs are switched off for the command, and switched back on only when it
	 * fails.
	 */
	public void startUpgrade() {
		mTitleBar.showProgressBar();
		tv_upload_firmware.setEnabled(false);

		setisShowDisconnectDialog(false);
		// This is the same lookup the upload used, so the size sent below is that of the file
		// already on the camera.
		final ModuleInfo mLastDeviceInfo = UpdateCheckerNew.getLatestFirmwareInfo(getActivity(),mCurDevInfo.getModelName());

		String firmwareName = UpdateCheckerNew.getDownloadFileName(mLastDeviceInfo);
		File mLastFirmWare = new File(FileUtil.getDownloadPath() + "/" + firmwareName);
		// The camera-side name is the latest module's name with spaces turned to underscores, e.g.
		// "Cam X2" becomes "Cam_X2.zip".
		String name = mLastDeviceInfo.getModal_name().replace(" ", "_") + ".zip";

		// Both sizes go as strings: the local file length in bytes and the unzipped size recorded
		// for the current model.
		mBoss.setCamreaUpgradeCmd(name, "" + mLastFirmWare.length(),""+UpdateCheckerNew.getModuleInfo(mCurDevInfo.getModelName()).getUnzipsize(), new BossListener.OnSetCameraUpgradeListener() {

			@Override
			public void onSetCameraUpgradeListener(boolean success) {
				mTitleBar.hideProgressBar();
				tv_upload_firmware.setEnabled(true);
				if (!success) {
					// The camera stays as it was, so its disconnect dialogs are wanted again.
					setisShowDisconnectDialog(true);
					AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.fail);
					return;
				}
				// The new version is recorded locally only after the camera accepts the command.
				mCurDevInfo.setVersion(mLastDeviceInfo.getVersion());
				UpdateCheckerNew.addConnectedCamModule(mCurDevInfo);
				WelvirixConfirmDialog confirmDlg = new WelvirixConfirmDialog(getActivity(), 1);
				confirmDlg.setData(R.drawable.p_icon_warning, getString(R.string.cam_will_upgrade), null);
				confirmDlg.setCanceledOnTouchOutside(false);
				confirmDlg.show();
				confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing the dialog calls the Wi-Fi helper with the current SSID, then
						// opens the welcome screen.
						ActivityUtil.connectAppositeWifi(getActivity(),NetworkUtil.getCurrentWifiSSID(getActivity()));
						Intent i = new Intent(getActivity(),WelcomeActivity.class);
						startActivity(i);
					}
				});
			}
		});

	}

	// 升级进度回调
	public static int msg_update_progress = 0x110;
	/**
	 * Created with the activity, so it handles messages on the main thread, where the views may be
	 * touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == msg_update_progress) {
				int progress = (Integer) msg.obj;
				pb_roundProgress.setProgress(progress);
				// The switch needs exactly 100; a report that skips from 99 to 101 would leave the
				// button stuck on upload.
				if (progress == 100) {
					isUploadComplete = true;
					tv_upload_firmware.setEnabled(true);
					tv_uploading.setVisibility(View.GONE);
					tv_upload_firmware.setText(R.string.start_upgrade);
				}
			}
		}
	};

	/**
	 * Called on the upload thread, so it only forwards the value as a boxed Integer to the
	 * handler.
	 */
	BossListener.UploadStatusListener listener = new BossListener.UploadStatusListener() {

		@Override
		public void onUploadStatusChange(int progress) {
			Log.e(TAG, "" + progress);
			mHandler.sendMessage(mHandler.obtainMessage(msg_update_progress, progress));
		}
	};

	public void beginUploadFirmWare() {
		// Nothing happens while no device info is held.
		if (mCurDevInfo != null) {
			boolean bigMem = checkCardFull(mCurDevInfo.getAvailable());
			boolean hasSDCard = checkCameraHaveSd(mCurDevInfo.getCapacity());
			// The card check comes first, because a missing card reads as 0, which would also pass
			// the under-100 space test.
			if (!hasSDCard) {
				AlertDialogHelper.showAlertDialog(getActivity(), R.string.note, R.string.insert_sdcard, null);
			} else if (bigMem) {
				// No enough space
				AlertDialogHelper.showAlertDialog(getActivity(), R.string.note, R.string.no_enthough_space, null);
			} else {
				if (!UpdateCheckerNew.checkPowerEnable(mCurDevInfo)) {
					AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.low_power_notify);
				} else {
					final ModuleInfo mLastDeviceInfo = UpdateCheckerNew.getLatestFirmwareInfo(getActivity(),mCurDevInfo.getModelName());
					String firmwareName = UpdateCheckerNew.getDownloadFileName(mLastDeviceInfo);
					final File mLastFirmWare = new File(FileUtil.getDownloadPath() + "/" + firmwareName);
					
					tv_upload_firmware.setEnabled(false);
					tv_uploading.setVisibility(View.VISIBLE);
					// The upload runs off the main thread. The reminder flag is set once
					// startUploadSoftWare returns, whatever the outcome. An upload that ended
					// short of 100 shows the failure on a screen still open and gives the button
					// back for a retry.
					new Thread() {

						@Override
						public void run() {
							super.run();
							mBoss.startUploadSoftWare(mLastFirmWare, mCurDevInfo.getModelName(), listener);
							// The reminder flag is stored under a key built from the camera serial
							// number.
							PreferenceUtil.putBoolean(PreferenceUtil.HasRemindUpgrade(mCurDevInfo.getSerialNumber()),true);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// Progress messages were queued on this handler before this
									// post, so a reported 100 has already set isUploadComplete by
									// the time this runs.
									if (!isUploadComplete && !isFinishing()) {
										tv_upload_firmware.setEnabled(true);
										tv_uploading.setVisibility(View.GONE);
										AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.fail);
									}
								}
							});
						}
					}.start();
				}
			}
		}
	}

	/**
	 * True when available space is under 100 MB: "80M" gives 80, which is full, while "1G" gives
	 * 1024, which is not.
	 */
	private static boolean checkCardFull(String serverCapacity) {
		Float capacity = getCameraSize(serverCapacity);
		return capacity < 100 ? true : false;
	}

	/**
	 * Only exactly zero counts as no card, and a null or "null" capacity gives zero.
	 */
	private static boolean checkCameraHaveSd(String serverCapacity) {
		Float capacity = getCameraSize(serverCapacity);
		return capacity != 0 ? true : false;
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Both branches finish the screen the same way.
	 */
	private void back() {
		if (isComeFromInderect) {
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Converts a size string to megabytes by its unit letter, checked in the order m, k, g: "300M"
	 * gives 300, "512K" gives 0.5 and "2G" gives 2048. A string with none of these letters gives
	 * 0. Once the letter is removed, a remainder that is not a number makes Float.valueOf throw
	 * NumberFormatException.
	 */
	public static Float getCameraSize(String size) {
		if (size == null || size.equalsIgnoreCase("null")) {
			return 0f;
		}
		float capcity = 0;
		String currSize = size.toLowerCase(Locale.getDefault());
		if (currSize != null && currSize.length() > 0) {
			if (currSize.contains("m")) {
				currSize = currSize.replaceAll("m", "").trim();
				capcity = Float.valueOf(currSize);
			} else if (currSize.contains("k")) {
				currSize = currSize.replaceAll("k", "").trim();
				capcity = Float.valueOf(currSize);
				capcity /= 1024;
			} else if (currSize.contains("g")) {
				currSize = currSize.replaceAll("g", "").trim();
				capcity = Float.valueOf(currSize);
				capcity *= 1024;
			}
		}
		return capcity;
	}
}
