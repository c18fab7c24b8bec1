/*
 * Shows the media files on a camera reached over Wi-Fi and lets the user open them in a viewer,
 * delete them one at a time, queue downloads, or leave the screen after clearing pending transfer
 * tasks. To delete, the user confirms and the selected files go into deletingList.
 * loadDeltingProcess sends one delete request through BossController, and the onDelMediaFile
 * callback from mMWReceiverAdapter calls it again until the list is empty. Camera channel events
 * are wrapped into Messages and posted to MyHandler, whose handleMessage shows or dismisses a
 * blocking dialog. The network listener is registered in onResume and unregistered in onDestroy.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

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

public class WifiDirectFilesActivity extends WifiDirectFilesBaseActivity implements HandlerInWeakRef.HandleMessageListener, IChannelListener
{
	private final static String TAG = "WifiDirectHomeActivity";

	protected NetworkController mNetStatusReceiver;

	private HTMLFileViewDialog mPhotoViewBar;

	TitleBar mTitleBar;
	private String cam_ssid;
	private DeviceInfo mDeviceInfo;
	private DownloadManager downloadManager;
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registerMessageDetection call made in onResume.
		mNetStatusReceiver.unRegisterMessageDetection(this);
		// mHandler is only non-null when onCreate subscribed to RemoteCamReceiver, so the channel
		// listener is cleared only in that case.
		if (mHandler != null)
			RemoteCamReceiver.getInstance().setChannelListenerr(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bShowCamLoginFailWarnning = true;
		
		String curSSID = NetworkUtil.getCurrentWifiSSID(this.getActivity());
		// Channel events are subscribed to, and the handler that receives them is created, only
		// when the current SSID contains "Compass".
		if (curSSID.contains("Compass"))
		{
		  RemoteCamReceiver m = RemoteCamReceiver.getInstance();
		  m.setChannelListenerr(this);
		  
		  mHandler = new MyHandler(this);
		}
		
		// Sets up the deletion state before any delete run can start; the dialog's showing state
		// later acts as the flag that a run is active.
		deletingdlg = new WelvirixLoadingDialog(this,R.string.deleting);	
		deletingList = new ArrayList<HTMLFile>();
		downloadManager = WelvirixApp.getInstance().getDownloadManager();
		setOnItemClickListener(onHTMLFileItemClick);

		// Passing mMWReceiverAdapter routes the controller's results, including onDelMediaFile,
		// back to this activity, so this must exist before the first delete request.
		mBoss = new BossController(mMWReceiverAdapter);
		Intent downloadIntent = new Intent("com.galdetec.download.services.IDownloadService");
		downloadIntent.putExtra("task_type", 0);
		downloadIntent.putExtra("cmd_type", 2); 
		// Setting the package makes the service intent explicit, because Android rejects implicit
		// intents passed to startService.
		downloadIntent.setPackage(getPackageName());
		startService(downloadIntent);
		mNetStatusReceiver = new NetworkController();
		// Removes any double quotes around the SSID before it is handed to the photo viewer in
		// onHTMLFileItemClick.
		cam_ssid = NetworkUtil.getCurrentWifiSSID(this).replace("\"", "");		
	}

	protected Activity getActivity()
	{
		return this;
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The network status flag follows window focus: true while the window has focus, false
		// otherwise.
		if (hasFocus)
		{
			setNetStatus(true);
		}
		else
		{
			setNetStatus(false);
		}
	}

	protected void initTitleBar(ViewGroup vp)
	{
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.cam_files, false);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setLeftIconRes( R.drawable.p_arrow_left);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.trans0));
		mTitleBar.showUploadIcon();
		// Title bar clicks go to runner, which handles both the back option and the upload icon.
		mTitleBar.setTitleBarRunner(runner);
	}

	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner()
	{
		public void clickFunc(View v, final int titleOption)
		{
			// titleOption 0 is the left (back) action. If either the upload manager or the
			// download manager still has tasks, the user must confirm. Confirming deletes every
			// task in both managers and then finishes; with no tasks the screen finishes at once.
			switch (titleOption)
			{
			case 0:

				if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() > 0 || WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size() > 0)
				{
					AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.stop_task_to_continue, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() > 0)
							{
								// The task list is fetched again for the loop rather than reusing
								// the size check, so tasks added meanwhile are also deleted.
								for (TaskData iterable_element : WelvirixApp.getInstance().getUploadManager().getTaskDatas(false))
								{
									WelvirixApp.getInstance().getUploadManager().deleteTask(iterable_element.get_id());
								}
							}
							if (WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size() > 0)
							{
								for (TaskData iterable_element : WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false))
								{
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
			default:
				break;
			}
			// This second switch is independent of the first, so every click is also checked
			// against the upload icon's view id.
			switch (v.getId())
			{
			case R.id.rl_upload:
				showTaskDialog();
				break;

			default:
				break;
			}
		}
	};

	// /////////////////////////// filter menu /////////////////////////////////
	private final static int FILTER_MENU_REG_CAM = 0;
	/**
	 * These values are action ids, not positions: the menu adds them in the order REG_CAM,
	 * CAM_SETTING, EXIT, and onFileterMenuClick switches on the id.
	 */
	private final static int FILTER_MENU_EXIT = 1;
	private final static int FILTER_MENU_CAM_SETTING = 2;

	private void popupFilterMenu(View v)
	{
		// The listener is attached after show; each popup gets a fresh QuickAction.
		QuickAction filterMenu = new QuickAction(getActivity(), 2);
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_REG_CAM, getString(R.string.register_camera)));
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_CAM_SETTING, getString(R.string.cam_setting)));

		filterMenu.addActionItem(new ActionItem(FILTER_MENU_EXIT, getString(R.string.disconnect_cam)));

		filterMenu.show(v);
		filterMenu.setOnActionItemClickListener(onFileterMenuClick);
	}

	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener()
	{
		public void onItemClick(QuickAction source, int pos, int actionId)
		{
			switch (actionId)
			{
			case FILTER_MENU_REG_CAM:
				gotoRegCam();
				break;
			// Disconnect calls ActivityUtil.connectAppositeWifi with the current SSID, then
			// returns to WelcomeActivity and closes this screen.
			case FILTER_MENU_EXIT:
				ActivityUtil.connectAppositeWifi(WifiDirectFilesActivity.this, NetworkUtil.getCurrentWifiSSID(WifiDirectFilesActivity.this));
				Intent intent = new Intent(WifiDirectFilesActivity.this, WelcomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case FILTER_MENU_CAM_SETTING:
				Intent i = new Intent(getActivity(), WifiDirectCamSettingActivity.class);	
				// The device info travels under the key EXTRA_DIRECTCAM_INFO_OBJECT, which the
				// settings screen reads.
				i.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mDeviceInfo);
				startActivity(i);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passed to registerMessageDetection in onResume; it takes no action on a status change.
	 */
	private NetworkController.OnNetworkStateChangeListener onNetStatusChange = new NetworkController.OnNetworkStateChangeListener()
	{
		public void onNetworkChange(NetworkStatus status)
		{
		}
	};

	public void onResume()
	{
		super.onResume();
		mNetStatusReceiver.registerMessageDetection(this, onNetStatusChange);
		// A viewer kept from before the pause may still show its loading indicator, so it is
		// closed on return.
		if (mPhotoViewBar != null)
			mPhotoViewBar.closeLoading();
	}

	public void onPause()
	{
		super.onPause();
		// Stops any refresh that is running so the file bar does not keep loading while the
		// activity is paused.
		getHTMLFileBar().forceStopRefreshing();
	}
	
	
	private void gotoRegCam()
	{		
		// Registration needs the autologin preference to be true and device info to be present;
		// each missing condition shows its own failure dialog.
		boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
		if(!bAutoLogin)
		  AlertDialogHelper.showWelvirixFailDialog(this.getActivity(), R.string.no_login_account);
		else if(mDeviceInfo==null)
		  AlertDialogHelper.showWelvirixFailDialog(this.getActivity(), R.string.read_cam_info_fail);
		else
		{
    		String modulename = mDeviceInfo.getModelName();
    		mDeviceInfo.getVersionInt();
    		// Only these seven model names, matched exactly and case-sensitively, may open the
    		// registration screen; any other model gets the not-supported dialog.
    		if(modulename.equals("Ghost S") || modulename.equals("Drift HD GHOST") || modulename.equals("Stealth 2")
    		   || modulename.equals("HD Spider") || modulename.equals("Toshiba A10") || modulename.equals("X1")
    		   || modulename.equals("Compass"))
    		{
    			Intent intent = new Intent(this.getActivity(), RegisterCamActivity.class);
    			startActivity(intent);
    		}
    		else
    			AlertDialogHelper.showWelvirixFailDialog(this.getActivity(), R.string.not_support_this_function);
		}		
	}

	/////////////////////////// other functions /////////////////////////////////
	private GroupListBaseAdapter.OnItemClickListener onHTMLFileItemClick = new GroupListBaseAdapter.OnItemClickListener()
	{
		public void onItemClick(GroupViewItem data, int pos)
		{
			// pos indexes the tapped group's own file list, while the viewer needs an index into
			// the flat list returned by getListData.
			HTMLFile file = (HTMLFile) data.files.get(pos);
			getHTMLFileBar().forceStopRefreshing();
			// Only one viewer is kept: an open one is dismissed before a new one replaces
			// mPhotoViewBar.
			if (mPhotoViewBar != null && mPhotoViewBar.isShowing())
			{
				mPhotoViewBar.dismiss();
			}
			mPhotoViewBar = new HTMLFileViewDialog(getActivity());
			mPhotoViewBar.setNetworkController(mNetStatusReceiver);
			mPhotoViewBar.setCamSSID(cam_ssid);
			mPhotoViewBar.show();
			// Finds the tapped file in the flat list by comparing big-file URLs. If the file is
			// third in that list, _i becomes 2. If no URL matches, _i stays 0 and the viewer
			// starts at the first file.
			int _i = 0;
			List<HTMLFile> data2 = getHTMLFileBar().getListData();
			for(int i=0;i<data2.size();i++)
			{
				HTMLFile item = data2.get(i);
				if(item.getBigFileUrl().equals(file.getBigFileUrl()))
				{
					_i = i; break;
				}
			}
			mPhotoViewBar.playPhotos(getHTMLFileBar().getListData(), _i);
			mPhotoViewBar.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					HTMLFileViewDialog photoViewDlg = (HTMLFileViewDialog) dialog;
					// If the viewer reports changed data, the bar reloads; otherwise it is only
					// re-initialised.
					if (photoViewDlg.isModifiedData())
						getHTMLFileBar().reloadDatas();
					else
						getHTMLFileBar().initData();
				}
			});

		}
	};

	
	/**
	 * Files still waiting to be deleted; the head is the next one sent to the camera.
	 */
	private List<HTMLFile> deletingList;
	WelvirixLoadingDialog deletingdlg;
	private SavedWiFiData mSaveWifiData;
	private BossController mBoss;
	
	private void loadDeltingProcess()
	{
		// If the loading dialog is not showing, no run is active and leftover entries are dropped.
		// Starting a run must therefore show the dialog before calling this.
		if(!deletingdlg.isShowing())
			deletingList.clear();
		else if(deletingList.size() == 0)
		{
			deletingdlg.dismiss();
			AlertDialogHelper.showWelvirixHintDialog(WifiDirectFilesActivity.this,
					R.drawable.p_icon_success, R.string.success);
		}	
		else
		{
			// The message shows how many files remain, including the one about to be sent.
			String msg = String.format(Locale.getDefault(), getString(R.string.deleting_files), deletingList.size());
			deletingdlg.setMessage(msg);
			
			HTMLFile file = deletingList.get(0);
			// The small file URL is used, and the big one only when StringUtil.isNon holds for the
			// small URL.
			String delurl = file.getSamllFileUrl();
			if(StringUtil.isNon(file.getSamllFileUrl()))
				delurl = file.getBigFileUrl();
			// The greedy pattern drops everything through the last "/DCIM/", leaving the path
			// relative to that folder. For example, a/b/DCIM/100MEDIA/IMG1.JPG becomes
			// 100MEDIA/IMG1.JPG.
			delurl = delurl.replaceAll(".*/DCIM/", "");
			mBoss.deleteFileFromHtml(delurl);
			
			List<HTMLFile> deleteItem = new ArrayList<HTMLFile>();
			deleteItem.add(file);
			// The file leaves the displayed list and the queue before the camera answers;
			// onDelMediaFile reloads the bar if the delete fails.
			getHTMLFileBar().removeDatas(deleteItem);
			deletingList.remove(file);
		}		
	}
	
	protected SelectionBar popupHTMLEditionBar(final GroupListHTMLFileBar editCtrl, ViewGroup attachView)
	{
		SelectionBar editionBar = new SelectionBar(getActivity(), editCtrl);
		// Action id 0 is delete and 1 is download; the switch in clickFunc depends on these ids.
		editionBar.addAction(R.drawable.sl_action_delete, R.string.delete, 0, 1);
		editionBar.addAction(R.drawable.sl_action_download, R.string.download, 1, 1);

		editionBar.setTitleBarRunner(new SelectionBar.TitleFunctionRunner()
		{

			public void clickFunc(View v, final int titleOption)
			{
				final List<HTMLFile> list = editCtrl.getAllSelectedFiles();
				// Neither action runs with an empty selection; a hint asks the user to select
				// files.
				if (list.size() == 0)
					AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.please_select_file);
				else
				{
					switch (titleOption)
					{
					case 0:
						AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.sure_delete,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										  // The order matters here. The files are queued, then the
										  // dialog is shown, then the first step runs.
										  // loadDeltingProcess clears the queue when the dialog is
										  // not showing.
										  deletingList.addAll(list);
										  deletingdlg.show();
										  loadDeltingProcess();
									}
								});
						break;
					case 1:
						// Each selected file is queued through TaskUtil, and the task dialog then
						// shows the transfers.
						for (HTMLFile file : list)
						{
							TaskUtil.downloadHTMLFile(WifiDirectFilesActivity.this, file);
						}
						showTaskDialog();
						break;
					}
				}
			}
		});
		editionBar.attachView(attachView);
		return editionBar;
	}

	private WelvirixConfirmDialog mWelvirixConfirmDialog;
	
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Event 0x1020 shows a dialog the user cannot cancel. Its button deletes every upload and
		// download task and then closes the screen.
		case 0x1020 :
			mWelvirixConfirmDialog = AlertDialogHelper.showAlertDialog(this.getActivity(), 
					R.string.recording_stop_task_to_continue, 
					R.string.recording_stop_task_to_continue,
					new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() > 0)
				{
					for (TaskData iterable_element : WelvirixApp.getInstance().getUploadManager().getTaskDatas(false))
					{
						WelvirixApp.getInstance().getUploadManager().deleteTask(iterable_element.get_id());
					}
				}
				if (WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size() > 0)
				{
					for (TaskData iterable_element : WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false))
					{
						WelvirixApp.getInstance().getDownloadManager().deleteTask(iterable_element.get_id());
					}
				}
				finish();
			}
		});
		mWelvirixConfirmDialog.setCancelable(false);
		break;
		// Event 0x1021 closes that dialog if it is still open; if it was never shown, nothing
		// happens.
		case 0x1021 :
			if(mWelvirixConfirmDialog!=null && mWelvirixConfirmDialog.isShowing())
				mWelvirixConfirmDialog.dismiss();
		break;
		
		}
	}
	
	/**
	 * A HandlerInWeakRef given this activity as its HandleMessageListener; onChannelEvent posts
	 * its messages here.
	 */
	static class MyHandler extends HandlerInWeakRef
	{
		public MyHandler(HandleMessageListener obj)
		{
			super(obj);
		}
	}

	private WifiDirectFilesActivity.MyHandler mHandler;
	private boolean bShowCamLoginFailWarnning;
	
	
	/**
	 * Packs a channel event into a Message: the event code goes in what, wparam is stored under
	 * "Object" and the string arguments under "ARRAY", and arg1 is not used. wparam must be
	 * Serializable or null, otherwise the cast throws ClassCastException.
	 */
	public void onChannelEvent(int arg1, int event, Object wparam, String... lparma)
	{	
		Message msg = new Message();
		msg.what = event;
		Bundle bundle = new Bundle();
		bundle.putSerializable("Object", (Serializable) wparam);
		bundle.putStringArray("ARRAY", lparma);
		msg.setData(bundle);
		// Posting the message moves the event from the caller's thread to the handler, where
		// handleMessage acts on it.
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Receives the results of mBoss requests; onDelMediaFile is the only callback here that does
	 * anything.
	 */
	private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter()
	{

		public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo)
		{	
		}

		public void onDelMediaFile(int errCode)
		{
			// Only errCode 1 counts as success. Any other code ends the run: the dialog closes,
			// the queue is emptied and the bar reloads from the camera to show the files actually
			// left.
			if (errCode != 1)
			{
				deletingdlg.dismiss();
				deletingList.clear();
				getHTMLFileBar().reloadDatas();
				return;
			}
			// Success moves to the next queued file, or ends the run with the success dialog when
			// none remain.
			loadDeltingProcess();
		}

		@Override
		public void onGetLatestMedia(boolean bSuccess, int mediaType, LatestMedia value)
		{
		}

		@Override
		public void onResponseError(int errCode)
		{
			
		}

		@Override
		public void onDealtResponse(boolean bSuccess)
		{
			
		}

		@Override
		public void onEnableDLNA(boolean isSuccess, int entry) {
			
		}

		@Override
		public void onGetStreamSetting(int errCode, StreamConfig settings) {
			
		}

		@Override
		public void onGetLatestFileChangeTime(int errCode, String time) {
			
		}

		@Override
		public void onDeleteFile(boolean bSuccess) {
			
		}

		@Override
		public void onGetCameraCapacity(boolean bSuccess) {
			
		}

		@Override
		public void onSetCameraRegisterInfo(boolean bSuccess) {
			
		}
		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
			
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
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
			
		}
		
		@Override
		public void onListFile(int errCode, List<CamFile> array) {
		}
		@Override
		public void onSetPreviewMode(boolean bSuccess, int ret)
		{
			
		}
		@Override
		public void onSetConShootMode(boolean bSuccess, int ret) 
		{
			
		}
		@Override
		public void onSetVideoRes(boolean bSuccess, int ret)
		{
			
		}
		@Override
		public void onSetPhotoRes(boolean bSuccess, int ret)
		{
			
		}
		@Override
		public void onSetDZoom(boolean bSuccess, int ret) 
		{
			
		}
		@Override
		public void onSetVideFramerate(int errCode, int frate) {
			
		}
		@Override
		public void onSetVideoFOV(int errCode, int fov) {
			
		}
		@Override
		public void onSetVideoAntiFlicker(int errCode, int f) {
			
		}
		@Override
		public void onSetPhotoConShooting(int errCode, int interval) {
			
		}
		@Override
		public void onSetPhotoAEMeter(int errCode, int index) {
			
		}
		@Override
		public void onSetPhotoWhiteBalance(int errCode, int index) {
			
		}
		@Override
		public void onSetPhotoContrast(int errCode, int index) {
			
		}
		@Override
		public void onSetPhotoSelftimer(int errCode, int val) {
			
		}
		@Override
		public void onSetGenMicSen(int errCode, int index) {
			
		}
		@Override
		public void onSetGenDate(int errCode) {
			
		}
		@Override
		public void onSetGenCameraOff(int errCode, int index) {
			
		}
		@Override
		public void onSetGenRotaingLens(int errCode, int index) {
			
		}
		@Override
		public void onSetGenLEDIndicator(int errCode, int index) {
			
		}
		@Override
		public void onSetGenBeep(int errCode, int index) {
			
		}
		@Override
		public void onRestoreCameraDefaultSetting(int errCode) {
			
		}
		@Override
		public void onRebootCamera(int errCode) {
			
		}
		@Override
		public void onSetStreamEncodeConfig(boolean bSuccess) {
			
		}
		@Override
		public void onSet_Cam_Settings(int errCode) {
		}
		@Override
		public void onSetStreamRes(int errCode, int resoluton) {
			
		}
		@Override
		public void onSetStreamBitRate(boolean bSuccess, int operation) {
			
		}
		@Override
		public void onSetStreamMode(boolean bSuccess, int operation) {
			
		}
		@Override
		public void onSetStreamGop(boolean bSuccess, int operation) {
		}

		@Override
		public void onResetStream(boolean bSuccess) {
		}
		@Override
		public void onDelMultiMediaFiles(int errCode) {
		}
		@Override
		public void onStartFwDownload(int errCode)
		{
			
		}
		@Override
		public void onStopFwDownload(int errCode)
		{
			
		}

		@Override
		public void onResetTsBuffer(int errCode) {
			
		}

		@Override
		public void onSetCameraSetting1(boolean errCode) {
			
		}

		@Override
		public void onGetCameraStatusCloud(boolean bSuccess,
				CameraStatus camStatus, WifiInfoType info) {
			
		}

		@Override
		public void onSetApSSID(boolean errCode) {
			
		}

	};

	
}
