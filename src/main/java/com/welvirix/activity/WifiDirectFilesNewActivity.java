/*
 * Lists the files on a camera reached over Wi-Fi, and lets the user view, delete or download them.
 * The title bar holds a photo/video toggle and a back button that may first clear pending transfer
 * tasks. A selection bar starts downloads at once. Deletes run one file per camera round trip:
 * `loadDeltingProcess` sends the head of `deletingList` through `BossController`, and the
 * `onDelMediaFile` callback in `mMWReceiverAdapter` either runs the next step or stops the run.
 * Channel events are packed into `Message`s and posted to `MyHandler`, which is built with this
 * activity as its listener, so codes 4128 and 4129 reach `handleMessage`.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrirel.remotecam.connectivity.IChannelListener;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.GroupListHTMLFileBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.broadcastreceiver.RemoteCamReceiver;
import com.welvirix.dialog.WelvirixConfirmDialog;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.HTMLFileViewDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.util.TaskUtil;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.QuickAction;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.task.DownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds on the base activity for the list and bars, and implements the handler-listener and
 * channel callbacks that feed `handleMessage`.
 */
public class WifiDirectFilesNewActivity extends WifiDirectFilesNewBaseActivity implements HandlerInWeakRef.HandleMessageListener, IChannelListener{
	private static final String TAG = "WifiDirectHomeActivity";
	private SavedWiFiData mSaveWifiData;
	TitleBar mTitleBar;
	private DownloadManager downloadManager;
	
	protected NetworkController mNetStatusReceiver;
	
	private MyHandler mHandler;
	private boolean bShowCamLoginFailWarnning;
	/**
	 * Wi-Fi SSID read once in `onCreate` with its quote marks removed; it is handed to each viewer
	 * dialog.
	 */
	private String cam_ssid;
	/**
	 * Kept so that code 4129 can dismiss the alert that code 4128 opened.
	 */
	private WelvirixConfirmDialog mWelvirixConfirmDialog;
	/**
	 * Whether this dialog is showing also marks whether a delete run is active: if the user
	 * dismisses it, the next step clears the queue and stops.
	 */
	WelvirixLoadingDialog deletingdlg;
	private View titleFunView;
	private ImageView iv_btn_photo;
	private ImageView iv_btn_video;
	private ViewGroup ll_btn_photo;
	private ViewGroup ll_btn_video;
	
	private HTMLFileViewDialog mPhotoViewBar;
	/**
	 * Read by the register and camera-settings menu entries; when it is null, registering shows a
	 * read-failure dialog instead.
	 */
	private DeviceInfo mDeviceInfo;
	/**
	 * Queue of files still to delete; each step deletes and removes only its first element.
	 */
	private List<HTMLFile> deletingList;
	/**
	 * Sends delete commands to the camera; the results come back through `mMWReceiverAdapter`.
	 */
	private BossController mBoss;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mNetStatusReceiver.unRegisterMessageDetection(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bShowCamLoginFailWarnning = true;
		RemoteCamReceiver.getInstance();
		mHandler = new MyHandler(this);
		deletingdlg=new WelvirixLoadingDialog(this,R.string.deleting);
		deletingList=new ArrayList<HTMLFile>();
		downloadManager = WelvirixApp.getInstance().getDownloadManager();
		setOnItemClickListener(onHTMLFileItemClick);
		mBoss=new BossController(mMWReceiverAdapter);

		Intent downloadIntent = new Intent(
				"com.galdetec.download.services.IDownloadService");
		downloadIntent.putExtra("task_type", 0);
		downloadIntent.putExtra("cmd_type", 2);
		// Setting the package makes the service intent explicit, which newer Android versions
		// require before `startService` will accept it.
		downloadIntent.setPackage(getPackageName());
		startService(downloadIntent);
		
		mNetStatusReceiver = new NetworkController();
		
		// Quote characters are stripped, so a value of "CAM" wrapped in quotes is stored as CAM.
		cam_ssid=NetworkUtil.getCurrentWifiSSID(this).replace("\"", "");
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			this.setNetStatus(true);
		}
		else
			this.setNetStatus(false);
	}

	@Override
	protected void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.trans0));
		mTitleBar.showUploadIcon();
		mTitleBar.setTitleBarRunner(runner);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Inflates the photo/video toggle with photo selected at start. The container's selected state
	 * mirrors the photo button, so a selected container means photo mode.
	 */
	private View initBarFun(){
		titleFunView=LayoutInflater.from(getActivity()).inflate(R.layout.bar_btn_photo_video_selector, null);
		iv_btn_photo = (ImageView) titleFunView.findViewById(R.id.iv_btn_photo);
		iv_btn_video = (ImageView) titleFunView.findViewById(R.id.iv_btn_video);
		ll_btn_photo = (ViewGroup) titleFunView.findViewById(R.id.ll_btn_photo);
		ll_btn_video = (ViewGroup) titleFunView.findViewById(R.id.ll_btn_video);
		
		titleFunView.setSelected(true);
		iv_btn_photo.setSelected(true);
		iv_btn_video.setSelected(false);
		
		ll_btn_photo.setOnClickListener(mTitleOnClickListener);
		ll_btn_video.setOnClickListener(mTitleOnClickListener);
		return titleFunView;
	}
	
	/**
	 * A click on the tab that is already selected does nothing. Photos map to `switchFile(0)` and
	 * videos to `switchFile(1)`. The video branch sets force-refresh before switching, so the
	 * switch sees the flag.
	 */
	private View.OnClickListener mTitleOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_btn_photo:
					if (!iv_btn_photo.isSelected()) {
						titleFunView.setSelected(true);
						iv_btn_photo.setSelected(true);
						iv_btn_video.setSelected(false);
						switchFile(0);
					}
					break;
				case R.id.ll_btn_video:
					if (!iv_btn_video.isSelected()) {
						titleFunView.setSelected(false);
						iv_btn_photo.setSelected(false);
						iv_btn_video.setSelected(true);
						setForceRefresh(true);
						switchFile(1);
					}
					break;
			}
		}
	};
	
	/**
	 * The menu shows register, settings and exit in that order; clicks go to `onFileterMenuClick`,
	 * which uses action ids, not positions.
	 */
	private void popupFilterMenu(View v) {
		QuickAction filterMenu = new QuickAction(getActivity(),
				2);
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_REG_CAM,getString(R.string.register_camera)));
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_CAM_SETTING,getString(R.string.cam_setting)));
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_EXIT,getString(R.string.disconnect_cam)));
		filterMenu.show(v);
		filterMenu.setOnActionItemClickListener(onFileterMenuClick);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mNetStatusReceiver.registerMessageDetection(this,onNetStatusChange);
		if (mPhotoViewBar != null)
			mPhotoViewBar.closeLoading();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getHTMLFileBar().forceStopRefreshing();
	}
	
	/**
	 * These ids do not match the display order: exit is shown third but has id 1. The listener
	 * must therefore switch on `actionId`, not `pos`.
	 */
	private static final int FILTER_MENU_REG_CAM = 0;
	private static final int FILTER_MENU_EXIT = 1;
	private static final int FILTER_MENU_CAM_SETTING = 2;
	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener(){
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			switch (actionId){
				case FILTER_MENU_REG_CAM:
					gotoRegCam();
					break;
				case FILTER_MENU_EXIT:
					// Exit calls `connectAppositeWifi` with the current SSID, opens
					// `WelcomeActivity` and finishes this screen.
					ActivityUtil.connectAppositeWifi(
							WifiDirectFilesNewActivity.this,
							NetworkUtil.getCurrentWifiSSID(WifiDirectFilesNewActivity.this));
					Intent intent = new Intent(WifiDirectFilesNewActivity.this,WelcomeActivity.class);
					startActivity(intent);
					finish();
				    break;
				case FILTER_MENU_CAM_SETTING:
					intent = new Intent(getActivity(),WifiDirectCamSettingActivity.class);
					// The settings screen receives the current device info, which may be null,
					// under this extra key.
					intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mDeviceInfo);
					startActivity(intent);
					break;
			}
		};
	};
	
	/**
	 * Checks run in order: an auto-login preference must be set, device info must have been read,
	 * and the model name must exactly match one of the listed names. Only then does
	 * `RegisterCamActivity` open; any failed check shows a fail dialog.
	 */
	private void gotoRegCam(){
		boolean bAutoLogin = PreferenceUtil.getBoolean("autologin",false);
		if (!bAutoLogin) {
			AlertDialogHelper.showWelvirixFailDialog(getActivity(),R.string.no_login_account);
		} else if (mDeviceInfo == null) {
			AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.read_cam_info_fail);
		} else {
			// 只有以下型号的相机支持注册
			String modulename=mDeviceInfo.getModelName();
			mDeviceInfo.getVersionInt();
			if (modulename.equals("Ghost S")||
					modulename.equals("Drift HD GHOST")||
					modulename.equals("Stealth 2")||
					modulename.equals("HD Spider")||
					modulename.equals("Toshiba A10")||
					modulename.equals("X1")||
					modulename.equals("Compass")) {
				Intent intent = new Intent(getActivity(),RegisterCamActivity.class);
				startActivity(intent);
			} else {
				AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.not_support_this_function);
				return;
			}
		}
	}
	
	/**
	 * One step of a delete run. Example with three queued files: the message shows 3, the first
	 * file is sent for deletion and removed from both the list and the queue, and the camera
	 * callback calls this again to show 2. After the last success the queue is empty and the
	 * success hint appears.
	 */
	private void loadDeltingProcess(){
		if (!deletingdlg.isShowing()) {
			//删除被取消
			deletingList.clear();
			return;
		}
		
		if (deletingList.size() == 0) {
			deletingdlg.dismiss();
			AlertDialogHelper.showWelvirixHintDialog(this,R.drawable.p_icon_success, R.string.success);
			return;
		}
		
		// The count includes the file about to be deleted in this step.
		String msg=String.format(Locale.getDefault(), getString(R.string.deleting_files),deletingList.size());
		deletingdlg.setMessage(msg);
		HTMLFile file=deletingList.get(0);
		String deletePath;
		// Prefers the small-file URL and falls back to the big one when the small one is empty.
		if (!StringUtil.isNon(file.getSamllFileUrl())) 
			deletePath=file.getSamllFileUrl();
		else
			deletePath=file.getBigFileUrl();
		deletePath=deletePath.replaceAll(".*/DCIM/", "");
		mBoss.deleteFileFromHtml(deletePath);
		List<HTMLFile> deleteItem = new ArrayList<HTMLFile>();
		deleteItem.add(file);
		// The row is removed from the visible list before the camera replies; a failure reply
		// reloads the list to restore it.
		getHTMLFileBar().removeDatas(deleteItem);
		deletingList.remove(file);
	}
	
	@Override
	protected SelectionBar popupHTMLEditionBar(final GroupListHTMLFileBar editCtrl,ViewGroup attachView){
		SelectionBar editionBar = new SelectionBar(getActivity(),editCtrl);
		editionBar.addAction(R.drawable.sl_action_delete, R.string.delete,0, 1);
		editionBar.addAction(R.drawable.sl_action_download,R.string.download, 1, 1);
		editionBar.setTitleBarRunner(new SelectionBar.TitleFunctionRunner(){
			@Override
			public void clickFunc(View v, int titleOption) {
				final List<HTMLFile> list = editCtrl.getAllSelectedFiles();
				if (list.size()==0){
					AlertDialogHelper.showWelvirixHintDialog(getActivity(),R.string.please_select_file);
					return;
				}
				switch (titleOption) {
				case 0:
					AlertDialogHelper.showConfirmDialog(getActivity(),R.string.title_hint,R.string.sure_delete,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							// The dialog must be showing before the first step runs, because
							// `loadDeltingProcess` treats a hidden dialog as a cancel and empties
							// the queue.
							deletingList.addAll(list);
							deletingdlg.show();
							loadDeltingProcess();
					}});
					break;
				case 1:
					for (HTMLFile htmlFile : list) {
						TaskUtil.downloadHTMLFile(WifiDirectFilesNewActivity.this, htmlFile);
					}
					showTaskDialog();
					break;
				}
			}
		});
		editionBar.attachView(attachView);
		return editionBar;
	}
	
	@Override
	public void onChannelEvent(int statusCode, int oid, Object data, String... args) {
		Message msg=new Message();
		msg.what=oid;
		Bundle bundle=new Bundle();
		bundle.putSerializable("Object", (Serializable) data);
		bundle.putStringArray("ARRAY", args);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 4128: {
			mWelvirixConfirmDialog = AlertDialogHelper.showAlertDialog(
					getActivity(), R.string.recording_stop_task_to_continue,
					R.string.recording_stop_task_to_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() > 0) {
								for (TaskData iterable_element : WelvirixApp
										.getInstance().getUploadManager()
										.getTaskDatas(false)) {
									WelvirixApp
											.getInstance()
											.getUploadManager()
											.deleteTask(iterable_element.get_id());
								}
							}
		
							if (WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size() > 0) {
								for (TaskData iterable_element : WelvirixApp
										.getInstance().getDownloadManager()
										.getTaskDatas(false)) {
									WelvirixApp
											.getInstance()
											.getDownloadManager()
											.deleteTask(iterable_element.get_id());
								}
							}
							finish();
						}
					});
			// Not cancelable, so the alert closes only through its button or a later 4129 event.
			mWelvirixConfirmDialog.setCancelable(false);
		}
		break;
		case 4129: {
			if (mWelvirixConfirmDialog != null && mWelvirixConfirmDialog.isShowing())
				mWelvirixConfirmDialog.dismiss();
			break;
		}
		}
		
	}
	
	@Override
	protected void initTitledBar() {
		((RelativeLayout) mTitleBar.getBar_fun_container()).addView(initBarFun());
	}
	
	/**
	 * Passes this activity as the listener, so posted messages come back to `handleMessage`.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}
	
	/**
	 * Two independent switches run on every click. Option 0 finishes the activity, but first asks
	 * to delete all pending upload and download tasks if any exist. The `rl_upload` view id opens
	 * the task dialog whatever the option is.
	 */
	private TitleBar.TitleFunctionRunner runner=new TitleBar.TitleFunctionRunner(){
		@Override
		public void clickFunc(View v, int titleOption) {
			switch(titleOption){
			case 0:
				if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size()>0
						||				
						WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size()>0){
					// When the user confirms, the tasks are read again before deleting, so tasks
					// added while the dialog was open are also removed.
					AlertDialogHelper.showConfirmDialog(getActivity(),R.string.title_hint, R.string.stop_task_to_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size()>0){
								for (TaskData iterable_element : WelvirixApp.getInstance().getUploadManager().getTaskDatas(false)) {
								    WelvirixApp.getInstance().getUploadManager().deleteTask(iterable_element.get_id());
								}
							}
							
							if (WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size()>0){
								for (TaskData iterable_element : WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false)) {
								    WelvirixApp.getInstance().getDownloadManager().deleteTask(iterable_element.get_id());
								}
							}
							finish();
						}
					});
				}
				else
					finish();
				
				break;
			}
			
			switch(v.getId()) {
				case R.id.rl_upload:
					showTaskDialog();
					break;
			}
		}
		
	};
	
	/**
	 * Registered in `onResume`, but it takes no action when the network status changes.
	 */
	private NetworkController.OnNetworkStateChangeListener onNetStatusChange = new NetworkController.OnNetworkStateChangeListener() {
		@Override
		public void onNetworkChange(NetworkStatus status) {
		}
	};
	
	/**
	 * Opens a fresh viewer on the full list, starting at the clicked file. Refreshing stops first,
	 * and any viewer already open is dismissed and replaced.
	 */
	private GroupListBaseAdapter.OnItemClickListener onHTMLFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(GroupViewItem item,  int pos) {
			HTMLFile htmlFile = (HTMLFile)item.files.get(pos);
			
			getHTMLFileBar().forceStopRefreshing();
			if (mPhotoViewBar != null && mPhotoViewBar .isShowing())
				mPhotoViewBar .dismiss();

			mPhotoViewBar = new HTMLFileViewDialog(getActivity());
			mPhotoViewBar.setNetworkController(mNetStatusReceiver);
			mPhotoViewBar.setCamSSID(cam_ssid);
			mPhotoViewBar .show();
			
			// The start index is found by comparing big-file URLs across the whole list. For
			// example, if the clicked file's URL matches entry 4, the viewer starts at 4. If
			// nothing matches, it starts at 0.
			int position = 0;
			final List<HTMLFile> data = getHTMLFileBar().getListData();
			for (int i=0;i<data.size();i++){
				HTMLFile item1= (HTMLFile)data.get(i);
				if (item1.getBigFileUrl().equals(htmlFile.getBigFileUrl())){
					position=i;
					break;
				}
			}
			
			mPhotoViewBar .playPhotos(getHTMLFileBar().getListData(), position);
			mPhotoViewBar .setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HTMLFileViewDialog dlg = (HTMLFileViewDialog) dialog;
					// If the viewer changed data, such as deleting a file, the list reloads;
					// otherwise it re-initialises.
					if (dlg.isModifiedData()){
						getHTMLFileBar().reloadDatas();
					}
					else{
						getHTMLFileBar().initData();
					}
				}
			});
		}
	};
	
	/**
	 * Camera result callbacks; `onDelMediaFile` is the only one that acts, since it drives the
	 * delete queue.
	 */
	private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter(){

		@Override
		public void onListFile(int errCode, List<CamFile> list) {
		}

		@Override
		public void onDelMediaFile(int errCode) {
			// A refused delete ends the run and reloads the list; otherwise the next queued file
			// follows.
			if (errCode != 1) {
				deletingdlg.dismiss();
				deletingList.clear();
				getHTMLFileBar().reloadDatas();
				return;
			}
			// Success runs the next step. If the user closed the dialog in the meantime, that step
			// clears the queue and the run stops.
			loadDeltingProcess();
		}

		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
		}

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
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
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
		public void onEnableDLNA(boolean bSuccess, int enable) {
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
		public void onGetLatestMedia(boolean bSuccess, int mediaType, LatestMedia value) {
		}

		@Override
		public void onResponseError(int error_code) {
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
		public void onGetCameraStatusCloud(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
		}

		@Override
		public void onSetApSSID(boolean errCode) {
		}
	};
}
