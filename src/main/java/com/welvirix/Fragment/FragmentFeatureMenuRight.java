/*
 * Hosts the right-hand menu's camera list and turns taps on its items into actions: joining a
 * camera's Wi-Fi, opening cloud camera screens, toggling auto sync, opening a live post and
 * starting a firmware upgrade. onCreate takes the app's cloud controller and registers network
 * detection, and onDestroy unregisters it. onCreateView builds the CamListBar and wires the
 * listeners into it, and onResume and onPause start and stop its looping updates. A firmware
 * upgrade runs as a chain: the new-firmware listener shows a popup and, on confirm, builds an
 * MWController with a CamReceiver and asks for camera info. CamReceiver then checks card space,
 * starts the download and finally marks the camera in the list, using the shared mDialog,
 * mMWController and mUpgradingCam fields.
 */
package com.welvirix.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.activity.CloudCamHomeActivity;
import com.welvirix.activity.CloudCamTutorialActivity;
import com.welvirix.activity.CreateLiveActivity;
import com.welvirix.activity.SyncCamFileActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.adapter.AbsCamAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.CamListBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.font.FontManager;
import com.welvirix.model.AbsCamData;
import com.welvirix.uihelper.CamListAsyncHelper;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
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

import java.util.List;
import java.util.Locale;

public class FragmentFeatureMenuRight extends Fragment implements
		View.OnClickListener {
	private final static String TAG = "FragmentFeatureMenuRight";

	/**
	 * Given an empty click listener in initView, so it takes taps without acting on them.
	 */
	private ViewGroup rl_help;

	private TextView tv_settings;

	private CamListBar mCamListBar;

	/**
	 * Loading dialog shared by the firmware upgrade chain; CamReceiver acts only while it is
	 * showing and dismisses it when the chain ends.
	 */
	private WelvirixLoadingDialog mDialog;
	
	/**
	 * Created in onCreate and used by the type 0 item tap to join a camera's Wi-Fi network.
	 */
	protected NetworkController mNetCtrl;
	private MWController mMWController;
	private CloudController mCloud;
	/**
	 * Camera whose upgrade was last confirmed; onStartFwDownload updates its list row when the
	 * download starts.
	 */
	private AbsCamData mUpgradingCam = null;
	
	/**
	 * Each confirm on the upgrade popup replaces mMWController and mDialog, so only the latest
	 * confirmed camera's callbacks find the current dialog.
	 */
	AbsCamAdapter.OnFindNewFirmwareListener mOnFindNewFirmwareListener = new AbsCamAdapter.OnFindNewFirmwareListener() {
		@Override
		public void onFindNewFirmware(AbsCamData itemdata, String newVersion) {
			CloudCamListItem item = itemdata.getCloudCam();

			UpdateCheckerNew.upgradeMsgPopup(getActivity(), item.getCamera_name(), item.getModel_name(), newVersion,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mMWController = new MWController(mCloud, new CamReceiver(item), item.getCamera_id());
							mDialog = new WelvirixLoadingDialog(getActivity(), R.string.loading);
							mDialog.show();
							mMWController.getCameraInfo();
							
							// Assigned after the info request is sent; CamReceiver reads it only
							// later, in onStartFwDownload.
							mUpgradingCam = itemdata;
						}
					});
		}
	};
	
	AbsCamAdapter.OnFuncClickListener funcClickListener = new AbsCamAdapter.OnFuncClickListener() {

		@Override
		public void onClickSyncIcon(View view, CloudCamListItem item) {
			// The flag is changed locally and redrawn before the cloud call, so the icon switches
			// at once. The periodic refresh is paused so it cannot overwrite this value while the
			// request is pending.
			item.setFile_sync(-1);
			mCamListBar.notifyDataSetChanged();

			mCamListBar.stopLoopUpdateList();
			mCloud.camSetAutoSyncStatus(item.getCamera_id(),
					-1,
					new CloudController.OnCommonResListener() {

						@Override
						public void onCommonRes(int errCode) {
							// errCode is not inspected: the loop restarts and the list updates
							// whether or not the cloud accepted the change.
							mCamListBar.startLoopUpdateList();
							mCamListBar.updateCamList(15000);
							
						}
					});
		}

		@Override
		public void onClickNotSynIcon(View view, CloudCamListItem item) {
			// Same sequence as onClickSyncIcon with the opposite value, 1 instead of -1.
			item.setFile_sync(1);
			mCamListBar.notifyDataSetChanged();

			mCamListBar.stopLoopUpdateList();
			mCloud.camSetAutoSyncStatus(item.getCamera_id(),
					1,
					new CloudController.OnCommonResListener() {

						@Override
						public void onCommonRes(int errCode) {
							mCamListBar.startLoopUpdateList();
							mCamListBar.updateCamList(15000);
							
						}
					});
		}

		@Override
		public void onClickItem(View view, final AbsCamData item) {
			Intent intent;
			switch (item.getType()) {
			case 0:
				AlertDialogHelper.showConfirmDialog(getActivity(),
						R.string.title_hint,
						R.string.to_direct_discon_inter,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelable, so the user can dismiss it. The callback below acts
								// only while it is still showing, so a cancelled attempt reports
								// no failure.
								final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
								dlg.setCancelable(true);
								dlg.show();
								mNetCtrl.addConnectWiFiTask(2,item.getWifiDirectCam().SSID,"",
										new NetworkController.OnModifyNetworkListener(){

											@Override
											public void onModifyNetwork(ErrCode errorCode,NetworkStatus networkStatus) {
												if (dlg.isShowing()){
													dlg.dismiss();
													if (errorCode != ErrCode.SUCCESS) {
														AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.connect_camera_fail);
													}
												}
											}
										});
							}
						});
				break;
			case 3:
				Intent i = new Intent(getActivity(), WifiDirectTutorialActivity.class);
				startActivity(i);
				break;
			case 1:
				// Status 6 opens the file sync screen and any other non-zero status opens the
				// camera home. Status 0 falls through to a tutorial chosen by model name. A null
				// or unlisted model does nothing.
				if (item.getCloudCam().getStatus() == 6) {
					Intent i1 = new Intent(getActivity(),
							SyncCamFileActivity.class);
					i1.putExtra("cloudcamobject", item.getCloudCam());
					startActivity(i1);
				} else if (item.getCloudCam().getStatus() != 0) {
					intent = new Intent(getActivity(),
					CloudCamHomeActivity.class);
					intent.putExtra("cloudcamobject", item.getCloudCam());
					// Request code 4 is the same one onActivityResult checks to refresh the list.
					startActivityForResult(intent, 4);

				}else{
					String model = item.getCloudCam().getModel_name();
					new Intent();
					if (model != null){
						if (model.equals("Ghost S") || model.equals("Stealth 2")){
							Intent i2 = new Intent(getActivity(),
									CloudCamTutorialActivity.class);
							i2.putExtra("cloudcamobject", item.getCloudCam());
							startActivityForResult(i2, 4);
						}
						else if (model.equals("X1") || model.equals("Compass")) {
							Intent i2 = new Intent(
									getActivity(),
									WifiDirectTutorialActivity.class);
							i2.putExtra("auto", item.getCloudCam().getCamera_name());
							i2.putExtra("auto_model", item.getCloudCam().getModel_name());
							startActivity(i2);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onClickShot(View view, CloudCamListItem item) {
			final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(getActivity(), R.string.open_broast_post);
			loadingDlg.show();
			// The post id is parsed as a long, so a non-numeric id throws before the request is
			// sent.
			WelvirixApp.getInstance().getNetdiskController().refreshMyPostList(Long.parseLong(item.getCurrent_channel_data().getPost_id()),
					new NetDiskController.OnFetchPostListListener(){

						@Override
						public void onFetchPostList(int eid, List<Post> resultArray,int total) {
							loadingDlg.dismiss();
							// eid 1 with at least one post opens the first post. An empty result
							// is reported as cloud error -1, and any other eid is reported as
							// itself.
							if(eid == 1) {
								if(resultArray != null && resultArray.size() > 0){
									Intent intent = new Intent(getActivity(),CreateLiveActivity.class);
									intent.putExtra("postobject", resultArray.get(0));
									intent.putExtra("cloudcamobject",item);
									startActivityForResult(intent, 4);
								}else{
									AlertDialogHelper.showCloudError(getActivity(),-1);
								}
							} else {
								AlertDialogHelper.showCloudError(getActivity(),eid);
							}
						}
				
			});
		}
	};

	private void initView(View contentView) {
		rl_help = (ViewGroup) contentView.findViewById(R.id.rl_help);
		tv_settings = (TextView) contentView.findViewById(R.id.tv_settings);
		ViewGroup rl_list_container = (ViewGroup) contentView
				.findViewById(R.id.rl_list_container);
		FontManager.changeFonts(contentView);
		rl_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		tv_settings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without active Wi-Fi the user is offered the system Wi-Fi settings, and "no"
				// just closes the prompt. With Wi-Fi on, the tutorial opens directly.
				if(!NetworkUtil.isWiFiActive(getActivity())){
					AlertDialogHelper.showConfirmDialog(getActivity(),getString(R.string.title_hint),getString(R.string.title_hint_wifi_noenable),getString(R.string.yes),new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							getActivity().startActivity(intent);
						}
					},getString(R.string.no),new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

}
					);
				}else{
					Intent intent = new Intent(getActivity(),
						WifiDirectTutorialActivity.class);
					startActivity(intent);
				}
			}

		});
		// The list bar exists only from here on, which is why onMenuClosed and onMenuOpening check
		// it for null.
		mCamListBar = new CamListBar(getActivity());
		mCamListBar.setFuncListner(funcClickListener);
		mCamListBar.setOnFindNewFirmwareListener(mOnFindNewFirmwareListener);
		mCamListBar.setAsyncHelper(
				new CamListAsyncHelper(getActivity(), R.string.AsyncHelper_tips6));

		rl_list_container.addView(mCamListBar.getContentView());
  }
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with startLoopUpdateList in onResume, so the list only polls while the fragment
		// is in the foreground.
		mCamListBar.stopLoopUpdateList();
		Log.d(TAG, "stopLoopUpdateList");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "startLoopUpdateList");
		mCamListBar.startLoopUpdateList();
		// Loops are started before the data is loaded on each resume.
		mCamListBar.initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every startActivityForResult here uses code 4, so the list is refreshed after any of
		// those screens returns, whatever the result.
		if(4 == requestCode) {
			mCamListBar.refreshAllData();
			switch(resultCode){
				case 11:
					if(data != null){
						// Result code 11 resends the returned intent as a "stop_stream" broadcast,
						// keeping its extras.
						data.setAction("stop_stream");
						this.getActivity().sendBroadcast(data);
					}
					
					break;
				default:
					
					break;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View contentView = inflater.inflate(
				R.layout.fragment_menu_feature_right, null);
		initView(contentView);
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mCloud = WelvirixApp.getInstance().getCloudController();
		Log.d(TAG, "onCreate");
		mNetCtrl = new NetworkController();
		// Uses the application context, and onDestroy unregisters with the same context.
		mNetCtrl.registerMessageDetection(getActivity().getApplicationContext(), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mNetCtrl.unRegisterMessageDetection(getActivity().getApplicationContext());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}



	@Override
	public void onClick(View v) {
	}



	/**
	 * Switches the list to its long update mode while the menu is hidden. Before onCreateView has
	 * run this does nothing.
	 */
	public void onMenuClosed() {
		Log.d(getClass().getName(), "MenuRight onClosed");
		 if(mCamListBar != null){
			 mCamListBar.setLongUpdateList();
		 }
	}



	public void onMenuOpening() {
		Log.d(getClass().getName(), "MenuRight onOpen");
		 if(mCamListBar != null){
			 // Switches to quick updates and refreshes everything at once so the opened menu shows
			 // current data.
			 mCamListBar.setQuickUpdateList();
			 mCamListBar.refreshAllData();
		 }
	}

	/**
	 * Receives MWController callbacks for one camera during an upgrade. Only onGetCameraInfo and
	 * onStartFwDownload act, and every other callback is empty.
	 */
	private class CamReceiver implements ReceiverAdapter {

		private CloudCamListItem mItem;

		public CamReceiver(CloudCamListItem item) {
			mItem = item;
		}

		@Override
		public void onSetPreviewMode(boolean bSuccess, int errCode) {
		}

		@Override
		public void onSetDZoom(boolean bSuccess, int errCode) {
		}

		@Override
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo devInfo) {
			// If the loading dialog was closed, the reply is ignored and the upgrade stops here.
			if (mDialog.isShowing()) {
				if (bSuccess) {
					// A full card ends the chain with a warning. Otherwise the latest firmware for
					// this model is looked up. When no firmware info is found, the dialog just
					// closes with no message.
					if (checkCardFull(devInfo.getAvailable())) {
						mDialog.dismiss();
						showMemCardFullWarning();
					} else {
						ModuleInfo updateInfo = UpdateCheckerNew.getLatestFirmwareInfo(getActivity(), mItem.getModel_name());
						if(updateInfo != null) {
							// The camera id is saved before the download starts, so it is stored
							// even if the start command fails.
							PreferenceUtil.putString("lastUpgradingCamId", mItem.getCamera_id());
							// mDialog stays open here; onStartFwDownload dismisses it when the
							// camera answers.
							mMWController.startFwDownload(updateInfo.getUrl(),
									updateInfo.getFilename(),
									updateInfo.getFilesize(), updateInfo.getUnzipsize());
						} else {
							mDialog.dismiss();
						}
					}
				} else {
					mDialog.dismiss();
					AlertDialogHelper.showWelvirixFailDialog(getActivity(),
							R.string.get_camera_info_fail);
				}
			}
		}

		@Override
		public void onGetCameraStatusCloud(boolean bSuccess,
				CameraStatus camStatus, WifiInfoType wifiInfo) {
		}

		@Override
		public void onGetCameraStatus(boolean bSuccess,
				CameraStatus camStatus, WifiInfoType wifiInfo) {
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
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
		}

		@Override
		public void onEnableDLNA(boolean bSuccess, int err) {
		}

		@Override
		public void onRebootCamera(int errCode) {
		}

		@Override
		public void onStartFwDownload(int errCode) {

     		// Dismissed unconditionally, unlike onGetCameraInfo, which first checks that it is
     		// showing.
     		mDialog.dismiss();
			// Only errCode 1 takes this path; any other code shows the failure message and leaves
			// the list unchanged.
			if (errCode == 1) 
			{
				AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.cam_in_upgrade_process);
				if (mUpgradingCam != null) {
					// mark the cam as upgrading in the list
					mUpgradingCam.getCloudCam().setStatus(5);
					// The item is replaced with itself so the list redraws its row with the new
					// status.
					mCamListBar.replaceItem(mUpgradingCam,mUpgradingCam);
					mCamListBar.updateCamList(15000);
				}
			} else {
				AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.send_upgrading_cmd_fail);
			}
		}

		@Override
		public void onStopFwDownload(int errCode) {
		}

		@Override
		public void onSetVideoRes(boolean bSuccess, int errCode) {
		}

		@Override
		public void onDelMediaFile(int errCode) {
		}

		@Override
		public void onDelMultiMediaFiles(int errCode) {
		}

		@Override
		public void onResponseError(int errCode) {
		}

		@Override
		public void onDealtResponse(boolean bSuccess) {
		}

		@Override
		public void onListFile(int res, List<CamFile> files) {
		}

		@Override
		public void onGetStreamSetting(int errCode, StreamConfig settings) {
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
		public void onSetVideFramerate(int errCode, int value) {
		}

		@Override
		public void onSetVideoFOV(int errCode, int value) {
		}

		@Override
		public void onSetVideoAntiFlicker(int errCode, int value) {
		}

		@Override
		public void onSetPhotoRes(boolean bSuccess, int errCode) {
		}

		@Override
		public void onSetConShootMode(boolean bSuccess, int errCode) {
		}

		@Override
		public void onSetPhotoConShooting(int errCode, int value) {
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
		public void onGetLatestMedia(boolean success, int type,
				LatestMedia media) {
		}

		@Override
		public void onGetLatestFileChangeTime(int errCode, String time) {
		}

		@Override
		public void onSet_Cam_Settings(int errCode) {
		}

		@Override
		public void onResetStream(boolean bSuccess) {
		}

		@Override
		public void onSetStreamRes(int errCode, int value) {
		}

		@Override
		public void onSetStreamBitRate(boolean bSuccess, int errCode) {
		}

		@Override
		public void onSetStreamMode(boolean bSuccess, int errCode) {
		}

		@Override
		public void onSetStreamGop(boolean bSuccess, int errCode) {
		}

		@Override
		public void onGetCameraCapacity(boolean bSuccess) {
		}

		@Override
		public void onResetTsBuffer(int errCode) {
		}

		@Override
		public void onSetStreamEncodeConfig(boolean bSuccess) {
		}

		@Override
		public void onSetCameraSetting1(boolean bSuccess) {
		}

		@Override
		public void onSetApSSID(boolean bSuccess) {
		}

		@Override
		public void onSetCameraRegisterInfo(boolean bSuccess) {
		}

		@Override
		public void onDeleteFile(boolean bSuccess) {
		}
	}

	// free space is parsed into MB; below 100 MB counts as full
	private boolean checkCardFull(String available) {
        // Starts at 0, so a string with no "m", "k" or "g" counts as full. The "m" test comes
        // first, so "512kb" is read as kilobytes: 512 / 1000 = 0.512 MB, full. "1.5gb" gives 1.5 *
        // 1000 = 1500 MB, not full. If nothing numeric is left after stripping, Float.valueOf
        // throws and the exception reaches onGetCameraInfo.
        Float memFree = 0.0f;
        String memFreeStr = available.toLowerCase(Locale.getDefault());
        if (memFreeStr != null && memFreeStr.length() > 0) {
            if (memFreeStr.contains("m")) {
                // Everything except digits and the decimal point is stripped before parsing, for
                // example "2048MB" becomes 2048 and is not full.
                memFree = Float.valueOf(memFreeStr.replaceAll("[^0-9.]", "").trim());
            } else if(memFreeStr.contains("k")) {
                memFree = Float.valueOf(memFreeStr.replaceAll("[^0-9.]", "").trim()) / 1000;
            } else if(memFreeStr.contains("g")) {
                memFree = Float.valueOf(memFreeStr.replaceAll("[^0-9.]", "").trim()) * 1000;
            }
        }
        // Example: "50mb" gives 50, which is below 100, so the card counts as full.
        return (memFree < 100.0f);
    }

	private void showMemCardFullWarning() {
			// Title only, with one OK button that just dismisses the dialog. The upgrade is not
			// retried.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.card_full)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
		}
}
