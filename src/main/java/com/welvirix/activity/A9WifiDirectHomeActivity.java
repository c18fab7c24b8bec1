/*
 * Home screen for a camera reached over a direct Wi-Fi link. onCreate builds the view tree,
 * disables the entry tiles, syncs the camera clock, and asks mBoss for camera info;
 * mOnGetCamInfoListener re-enables the tiles only when a CamInfo arrives. It also starts the
 * background download service and deletes leftover download tasks. Tile clicks go to the shoot
 * screen, the file list, or the settings screen; settings first loads four values from the camera.
 * Five clicks on title option 1 open a hidden debug dialog, and pressing Back twice within two
 * seconds ends the process.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.CamInfoBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.WifiDirectBar;
import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.view.component.QuickAction;
import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.A9boss.model.A9CamSetting;
import com.midenor.A9boss.model.CamInfo;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.task.DownloadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wifi-Direct 二代机主界面
 * 
 */
public class A9WifiDirectHomeActivity extends A9WifiDirectBaseActivity implements View.OnClickListener,
		HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "WifiDirectHome2Activity";

	/**
	 * Hosts the list whose single header row is mContentView, so the home layout scrolls inside
	 * this bar rather than being the activity's content directly.
	 */
	WifiDirectBar mWifiDirectBar;
	/**
	 * The only message code used with mHandler; it is queued by loopCameraUpdateStatus and purged
	 * by stopLoopCameraUpdateStatus.
	 */
	private static final int MSG_GET_CAMERA_UPDATE_STATUS = 0;

	/**
	 * Set to true on every onCreate and read and cleared by onGetDirectCamRegInfoLS.
	 */
	private boolean bShowCamLoginFailWarnning;// 是否显示登录错误信息

	private List<HTMLFile> deletingList;// 删除任务列表
	WelvirixLoadingDialog deletingdlg;// 删除文件时出现的等待对话框

	private DownloadManager downloadManager;// 下载管理器
	/**
	 * Filled only by a successful getInfo reply; until then popupCamInfo shows nothing, and the
	 * settings screen receives null as EXTRA_A9CAM_INFO.
	 */
	private CamInfo mCamInfo;
	/**
	 * Created in onCreate; every camera request in this class (date sync, info read, settings
	 * reads, command cancel, errno clear) goes through this one controller.
	 */
	private A9BossController mBoss;

	/**
	 * mBarView is what setContentView receives, while mContentView is the inflated home layout
	 * placed inside it as a header.
	 */
	protected ViewGroup mBarView;
	protected ViewGroup mContentView;

	private ViewGroup wifi_direct_home_container;
	private ViewGroup rl_preview;// 快拍、视频、文件夹、摄像头设置
	private ViewGroup rl_files;
	private ViewGroup rl_settings;
	private ImageView iv_preview;
	private ImageView iv_files;
	private ImageView iv_settings;
	private ImageView iv_preview_bg;// 快拍、视频、文件夹、摄像头设置 图标
	private ImageView iv_setting_bg;
	private TextView tv_preview;

	/**
	 * Its height is rewritten in onWindowFocusChanged so the tiles fill the space below the title
	 * bar.
	 */
	private ViewGroup ll_content_container;// 存放单列布局的容器
	ViewGroup rl_title_container;// 存放頂部TitleBar的容器

	private TitleBar mTitleBar;
	/**
	 * Reset to zero only after it reaches five, so the five taps can be spread over any length of
	 * time.
	 */
	private int click_cnt = 0;// 连击计数

	/**
	 * Loaded from the PopupDirectCamInfo preference; when true, camera info pops up after each
	 * successful info read and whenever the debug option is ticked.
	 */
	boolean isPopupDevInfo = false;// 是否弹出摄像机设备型号
	/**
	 * Replaced by a new object on each initDirectCamInfo call.
	 */
	private SavedWiFiData mSaveWifiData;
	/**
	 * Passed as EXTRA_DIRECTCAM_INFO_OBJECT to the shoot and camera-setting screens; gotoRegCam
	 * shows read_cam_info_fail when it is null.
	 */
	private DeviceInfo mDeviceInfo;

	/**
	 * Built with this activity as its HandleMessageListener; stopLoopCameraUpdateStatus removes
	 * pending status messages from it.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	/**
	 * True for two seconds after a first Back press; a second press inside that window exits.
	 */
	private boolean mIsClickBackOnce;

	@Override
	public void handleMessage(Message msg) {
		final int what = msg.what;
	}

	/**
	 * Static nested class, so it carries no implicit reference to the enclosing activity; the
	 * listener is handed in explicitly through the constructor.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	/**
	 * statusBarHeight and H are recomputed on every focus change, whether focus is gained or lost.
	 */
	int statusBarHeight;
	int H;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame starts below the status bar, so its top edge equals the status bar
		// height in pixels.
		statusBarHeight = frame.top;
		H = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 1920 px display with a 72 px status bar and a 144 px title bar gives H = 1920
		// - 72 - 144 = 1704 px for the content container.
		H = H - statusBarHeight - rl_title_container.getMeasuredHeight();
		ll_content_container.getLayoutParams().height = H;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the app-wide nearby-camera search flag while this screen is in use.
		WelvirixApp.getInstance().setEnableFindNearbyCam(false);

		isPopupDevInfo = PreferenceUtil.getBoolean("PopupDirectCamInfo", false);
		
		PreferenceUtil.putBoolean("FirstLoginInSelectSocialOrWifiDirect", false);

		// 每进主界面重置一次检验标识
		bShowCamLoginFailWarnning = true;

		// Inflated with no parent, because it is returned later as a header view inside the bar's
		// list instead of being attached here.
		mContentView = (ViewGroup) LayoutInflater.from(A9WifiDirectHomeActivity.this).inflate(
				R.layout.activity_wifidirect_home2,  null);
		ll_content_container = (ViewGroup) mContentView.findViewById(R.id.ll_content_container);
		tv_preview = (TextView)mContentView.findViewById(R.id.tv_preview);
		tv_preview.setText(R.string.camera);
		rl_preview = (ViewGroup)mContentView.findViewById(R.id.rl_preview);
		rl_files = (ViewGroup)mContentView.findViewById(R.id.rl_files);
		rl_settings = (ViewGroup)mContentView.findViewById(R.id.rl_settings);
		iv_preview = (ImageView)mContentView.findViewById(R.id.iv_preview);
		iv_files = (ImageView)mContentView.findViewById(R.id.iv_files);
		iv_settings = (ImageView)mContentView.findViewById(R.id.iv_settings);
		iv_preview_bg = (ImageView)mContentView.findViewById(R.id.iv_preview_bg);//快拍、视频、文件夹、摄像头设置 图标
		iv_setting_bg = (ImageView)mContentView.findViewById(R.id.iv_setting_bg);
		rl_title_container = (ViewGroup) mContentView.findViewById(R.id.rl_title_container);
		// Must run before the mTitleBar.showProgressBar call further down, since mTitleBar is
		// created inside initTitleBar.
		initTitleBar(rl_title_container);
		mBarView = (ViewGroup) LayoutInflater.from(A9WifiDirectHomeActivity.this).inflate(
				R.layout.bar_wifidirecthome,  null);
		wifi_direct_home_container = (ViewGroup)mBarView.findViewById(R.id.wifi_direct_home_container);
		mWifiDirectBar = new WifiDirectBar(A9WifiDirectHomeActivity.this);
		mWifiDirectBar.initData();
		wifi_direct_home_container.addView(mWifiDirectBar.getContentView());
		// The header callback ignores position and convertView and always returns the same
		// mContentView, so the home layout is one fixed header row.
		mWifiDirectBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return mContentView;
			}
		});
		setContentView(mBarView);

		// 添加监听
		rl_preview.setOnClickListener(A9WifiDirectHomeActivity.this);
		rl_settings.setOnClickListener(A9WifiDirectHomeActivity.this);
		rl_files.setOnClickListener(A9WifiDirectHomeActivity.this);

		// 初始化UI
		enableViews(false);

		deletingdlg = new WelvirixLoadingDialog(A9WifiDirectHomeActivity.this,
				R.string.deleting);
		deletingList = new ArrayList<HTMLFile>();

		downloadManager = WelvirixApp.getInstance().getDownloadManager();
		mBoss = new A9BossController();

		// 主页面图标
		iv_preview_bg.setImageResource(R.drawable.p_preview_yihan);
		iv_setting_bg.setImageResource(R.drawable.p_setting_yihan);

		// 第一次到主页面时需要同步相机日期
		mBoss.setDateTime(null);

		// The progress bar is hidden by mOnGetCamInfoListener on both the success and the failure
		// path.
		mTitleBar.showProgressBar();
		mBoss.getInfo(mOnGetCamInfoListener);

		// 启动后台下载服务
		Intent intent = new Intent("com.galdetec.download.services.IDownloadService");
		intent.putExtra("cmd_type", 2);
		intent.putExtra("task_type", 0);
		// Setting the package makes this implicit service intent resolve only inside this app;
		// Android 5.0 and later reject implicit intents passed to startService.
		intent.setPackage(getPackageName());
		startService(intent);

		// 删除之前的下载任务
		removeLastTasks();
	}

	/**
	 * 删除之前下载的任务
	 */
	private void removeLastTasks() {
		DownloadManager dlManger = WelvirixApp.getInstance().getDownloadManager();
		List<TaskData> tasks = dlManger.getTaskDatas(false);
		// Walks from the last index down to zero, deleting each task by its id; an empty list
		// skips the loop.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			dlManger.deleteTask(tasks.get(i).get_id());
		}
	}

	@Override
	protected Activity getActivity() {
		return A9WifiDirectHomeActivity.this;
	}

	private void initDirectCamInfo() {
		// Drops any commands still pending on mBoss before starting the Wi-Fi data sync.
		mBoss.cancelAllCommand();

		mTitleBar.showProgressBar();

		int userId = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();

		// Keys the saved Wi-Fi data to the logged-in cloud user's id, then syncs it from the
		// camera with a null listener.
		mSaveWifiData = new SavedWiFiData(userId);
		mSaveWifiData.syncDataFromCam(null);
	}
	
	/**
	 * Enables or disables the content view, the three tiles and their icons together, so they
	 * never disagree.
	 */
	private void enableViews(boolean value) {
		mContentView.setEnabled(value);
		rl_preview.setEnabled(value);
		rl_settings.setEnabled(value);
		rl_files.setEnabled(value);
		iv_preview.setEnabled(value);
		iv_files.setEnabled(value);
		iv_settings.setEnabled(value);
	}

	/**
	 * 实例化标题ViewGroup
	 * 
	 * @param vp
	 */
	private void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(A9WifiDirectHomeActivity.this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.wifi_direct_cam, false);
		mTitleBar.setRightIconRes(R.drawable.p_icon_power);
		// A transparent colour resource, so the left slot draws nothing visible.
		mTitleBar.setLeftIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
	}

	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
				// Title option 1 is the hidden trigger: each tap adds one, and the fifth tap opens
				// the debug dialog and resets the count.
				case 1:
					// Test mode
					click_cnt++;
					if (click_cnt >= 5) {
						popupDebugDialog();
						click_cnt = 0;
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Wifi-Direct 被隐藏持有的功能,默认不显示
	 */
	private void popupDebugDialog() {
		final CharSequence[] mItems = {
			 "自动弹出摄像机信息",
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("生产选项");
		// The single item's checked state starts from isPopupDevInfo, so the dialog reflects the
		// saved preference.
		builder.setMultiChoiceItems(mItems, new boolean[] { isPopupDevInfo },
			new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int whichButton, boolean isChecked) {
					switch (whichButton) {
						case 0:
							isPopupDevInfo = isChecked;
							// The preference is written at once on each toggle; the OK button does
							// not need to be pressed to save it.
							PreferenceUtil.putBoolean("PopupDirectCamInfo",
											isChecked);
							// Ticking the option also shows the camera info and closes this
							// dialog; unticking leaves the dialog open.
							if (isPopupDevInfo) {
								popupCamInfo();
								dialog.dismiss();
							}
							break;
						default:
							break;
					}
				}
			});

		// An empty handler; AlertDialog closes itself when a button is pressed.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void popupCamInfo() {
		if (mCamInfo != null) {
			// Serial number, MAC address and software version, each on its own line separated by
			// \r\n; the same text is passed as both title and message.
			String msg = "序列号:" + mCamInfo.getSn() + "\r\nMac地址:" + mCamInfo.getMac() + "\r\n版本号:"
					+ mCamInfo.getSw() + "\r\n";
			AlertDialogHelper.showAlertDialog(getActivity(), msg, msg, null);
		}
	}

	A9BossController.OnGetCamInfoListener mOnGetCamInfoListener = new A9BossController.OnGetCamInfoListener() {
		@Override
		public void onGetCamInfo(CamInfo caminfo) {
			mTitleBar.hideProgressBar();
			// A null CamInfo is the failure signal from getInfo; only a non-null value enables the
			// tiles and is stored.
			if (caminfo != null) {
				// 读取成功后启用各功能入口
				enableViews(true);
				mCamInfo = caminfo;
				if (isPopupDevInfo) {
					popupCamInfo();
				}
			} else {
				// Failure path: the tiles stay disabled, and the dialog button only closes the
				// dialog.
				AlertDialogHelper.showAlertDialog(getActivity(), R.string.read_cam_info_fail, R.string.read_cam_info_fail,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			}
		}
	};

	// 录像状态
	private int mRecStatus = -1;
	private Date mLastUpdate = null;

	/**
	 * Of these callbacks, only onClickShot acts, opening the shoot screen with no extras.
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
			Intent intent = new Intent(getActivity(), A9WifiDirectShootActivity.class);
			startActivity(intent);
		}

		@Override
		public void onClickBroadcast(View v) {
		}
	};

	private boolean test = true;

	/**
	 * Every callback here has an empty body except onSetGenDate.
	 */
	private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter() {
		@Override
		public void onListFile(int errCode, List<CamFile> list) {
		}

		public void onDelMediaFile(int errCode) {
		}

		@Override
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
		}

		@Override
		public void onSetPreviewMode(boolean bSuccess, int mediatype) {
		}

		@Override
		public void onSetConShootMode(boolean b, int value) {

		}

		@Override
		public void onSetDZoom(boolean bSuccess, int command) {
		}

		@Override
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo deviceinfo) {
		}

		@Override
		public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {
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
		public void onEnableDLNA(boolean bSuccess, int enable) {
		}

		@Override
		public void onRebootCamera(int errCode) {
		}

		@Override
		public void onSetVideoRes(boolean bSuccess, int command) {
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
		public void onSetPhotoRes(boolean bSuccess, int value) {
		}

		@Override
		public void onSetPhotoConShooting(int errCode, int p) {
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

		// errCode is not checked, so the Wi-Fi data resync runs whether or not setting the date
		// succeeded.
		public void onSetGenDate(int errCode) {
			// 设定相机时间后,重新同步相机中的WiFi设置
			initDirectCamInfo();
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
		public void onGetStreamSetting(int errCode, StreamConfig setting) {
		}

		@Override
		public void onResetStream(boolean bSuccess) {
		}

		@Override
		public void onSetStreamRes(int errCode, int value) {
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
		public void onGetLatestMedia(boolean bSuccess, int result, LatestMedia m) {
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

	/**
	 * Action ids compared against actionId in onFileterMenuClick.
	 */
	private static final int FILTER_MENU_REG_CAM = 0;// 注册新相机
	private static final int FILTER_MENU_EXIT = 1; // 退出相机模式
	private static final int FILTER_MENU_CAM_SETTING = 2;// 相机设置

	// 获取相机注册信息的回调
	private BossListener.OnGetCameraRegisterInfoListener onGetDirectCamRegInfoLS = new BossListener.OnGetCameraRegisterInfoListener() {

		@Override
		public void onGetCameraRegisterInfo(boolean success, CloudRegInfo info) {
			if (success) {

				bShowCamLoginFailWarnning = false;
				if (info.getLast_errno() != 0 && bShowCamLoginFailWarnning) {
					bShowCamLoginFailWarnning = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(A9WifiDirectHomeActivity.this);
					builder.setTitle(R.string.info);

					// Error numbers 1 to 5 each select a message; any other nonzero value leaves
					// the dialog with only its title and buttons.
					switch (info.getLast_errno()) {
					case 1:
						builder.setMessage(R.string.wifi_no_ssid_found);
						break;

					case 2:
						builder.setMessage(R.string.wifi_wrong_password);
						break;

					case 3:
						builder.setMessage(R.string.wifi_connect_router_fail);
						break;

					case 4:
						builder.setMessage(R.string.login_unregister);
						break;

					case 5:
						builder.setMessage(R.string.login_unknow_fail);
						break;

					default:
						break;
					}
					// A null listener means this button just closes the dialog.
					builder.setNeutralButton(R.string.known, null);

					// Asks the camera to clear its stored last-registration error, so the same
					// error is not reported again.
					builder.setNegativeButton(R.string.dont_remind,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//清除标志
									mBoss.clearLastRegisterErrnoFlag(null);
								}
							});
					builder.show();
				} else {
					// When StringUtil.isNon reports the SSID as empty, the camera is treated as
					// not registered.
					if (StringUtil.isNon(info.getSsid())) {// 如果指定的ssid为空即提示没注册相机
						// 已登录账号时提示注册新相机
						boolean bAutoLogin = PreferenceUtil.getBoolean(
								"autologin", false);
						// The registration prompt only appears when the autologin preference is
						// true.
						if (bAutoLogin) {

							String str = getString(R.string.new_camera_hint);
							final BottomConfirmDialog dialog = new BottomConfirmDialog(
									getActivity(), str, mContentView);
							dialog.show();
							// Labels the prompt with the SSID the phone is currently joined to,
							// which in direct mode is the camera's network.
							dialog.setCamName(NetworkUtil.getCurrentWifiSSID(getActivity()));
							dialog.setOnConfirmListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// 打开WiFi注册相机界面
									gotoRegCam();
								}
							});
						}
					}
				}

			}
		}
	};

	/**
	 * 去注册相机
	 */
	private void gotoRegCam() {
		// Three gates in order: the autologin preference, then a non-null mDeviceInfo, then a
		// supported model name.
		boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
		// 登录Boss账号才能注册
		if (!bAutoLogin) {
			AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.no_login_account);
		} else if (mDeviceInfo == null) {
			AlertDialogHelper.showWelvirixFailDialog(getActivity(),
					R.string.read_cam_info_fail);
		}
		else {
			String modulename = mDeviceInfo.getModelName();
			mDeviceInfo.getVersionInt();
			// Exact, case-sensitive matches against six fixed model names; any other name gets the
			// not-supported dialog.
			if (modulename.equals("Ghost S") || modulename.equals("Drift HD GHOST")
					|| modulename.equals("Stealth 2") || modulename.equals("HD Spider")
					|| modulename.equals("Toshiba A10") || modulename.equals("X1")) {
				Intent intent = new Intent(getActivity(), RegisterCamActivity.class);
				startActivity(intent);
			} else {
				AlertDialogHelper.showWelvirixFailDialog(getActivity(),
						R.string.not_support_this_function);
			}
		}
	}

	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			switch (actionId) {
				case FILTER_MENU_REG_CAM:
					// 开启wifi-direct注册
					gotoRegCam();
					break;
				case FILTER_MENU_EXIT:
					// 退出Wifi-direct模式
					ActivityUtil.connectAppositeWifi(A9WifiDirectHomeActivity.this,
							NetworkUtil.getCurrentWifiSSID(A9WifiDirectHomeActivity.this));
					Intent intent = new Intent(A9WifiDirectHomeActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
					finish();
					break;
				case FILTER_MENU_CAM_SETTING:
					// Reuses the intent variable declared in the previous case; Java scopes it to
					// the whole switch block, and this assignment gives it a value before use.
					intent = new Intent(getActivity(), WifiDirectCamSettingActivity.class);
					intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT",
							mDeviceInfo);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * When true, every status reply schedules the next poll.
	 */
	private boolean isLoopCameraUpdateStatus = false;

	private void stopLoopCameraUpdateStatus() {
		isLoopCameraUpdateStatus = false;
		// Clearing the flag first stops mOnGetUpdateStatusListener from queueing a new poll after
		// the queue is purged.
		mHandler.removeMessages(MSG_GET_CAMERA_UPDATE_STATUS);
	}


	BossListener.OnGetUpdateStatusListener mOnGetUpdateStatusListener = new BossListener.OnGetUpdateStatusListener() {
		@Override
		public void onGetUpdateStatus(boolean success, int rec_status, Date last_update) {
			if (success) {
				// Only a successful reply overwrites the cached values; a failed reply keeps the
				// previous ones.
				mRecStatus = rec_status;
				mLastUpdate = last_update;
			}
			if (isLoopCameraUpdateStatus) {
				// 定时刷新状态
				loopCameraUpdateStatus(true);
			}
		}
	};

	private void loopCameraUpdateStatus(boolean delay) {
		// 状态固定为3,不会进入循环刷新
		int status = 3;

		if (status != 3) {
			// 需要循环刷新状态
			isLoopCameraUpdateStatus = true;

			// Removing before sending keeps at most one status message queued; with delay set, the
			// next poll comes 5000 ms later.
			mHandler.removeMessages(MSG_GET_CAMERA_UPDATE_STATUS);
			if (delay) {
				mHandler.sendEmptyMessageDelayed(MSG_GET_CAMERA_UPDATE_STATUS, 5000);
			} else {
				mHandler.sendEmptyMessage(MSG_GET_CAMERA_UPDATE_STATUS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops status polling whenever the screen leaves the foreground.
		stopLoopCameraUpdateStatus();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bool = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Example: Back at t = 0 s sets the flag; Back again at 1.5 s exits; a press at
				// 2.5 s comes after the reset and counts as a first press again.
				if (mIsClickBackOnce) {
					finish();
					// After finish, the whole app process is killed, not just this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					mIsClickBackOnce = true;
					// The reset is posted on mContentView's message queue and clears the flag 2000
					// ms after the first press.
					mContentView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIsClickBackOnce = false;
						}
					}, 2000);
					Toast.makeText(this, R.string.press_back_twice_to_exit, Toast.LENGTH_SHORT)
						.show();
				}
				// Returning true consumes Back, so the default finish-on-Back behaviour never
				// runs.
				return bool;

			default:
				return super.onKeyUp(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		switch (id) {
		case R.id.rl_preview:
			intent = new Intent(getActivity(), A9WifiDirectShootActivity.class);
			// Passes mDeviceInfo as it is, even if it is still null.
			intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT",
						mDeviceInfo);
			startActivity(intent);
			break;
		case R.id.rl_files:
			intent = new Intent(getActivity(), A9WifiDirectFilesActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_settings:
			mTitleBar.showProgressBar();

			// 依次读取各项设置,全部成功后进入设置页面
			String keys[] = new String[] {"movfmt", "hdmi_mode", "output_mode", "rec_timestamp"};
			final ArrayList<A9CamSetting> settings = new ArrayList<A9CamSetting>();
			// A field rather than a local, because the anonymous listener must increment it and
			// Java lambdas and inner classes can only capture effectively final locals; it is
			// reset on every settings click.
			loadData = 0;
			for (int i = 0; i < keys.length; i++) {
				mBoss.getSetting(keys[i], new A9BossController.OnGetA9SettingListener() {
					@Override
					public void onGetA9Setting(int errCode, A9CamSetting value) {
						if (errCode == 0) {
							if (value.getKey().equals("hdmi_mode")) {
								// The camera's own option list for hdmi_mode is replaced by these
								// six fixed values.
								value.setOpts(new String[] {"32","33","34","60","61","62"});// hdmi_mode 使用固定的选项
							}
							settings.add(value);
							loadData++;
						} else {// 错误处理
							// A failed read shows the loading-fail hint, and that read adds
							// nothing to loadData.
							AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.loading_fail);
							mTitleBar.hideProgressBar();
						}
						// Example: four successful replies bring loadData to 4, which equals
						// keys.length and opens the settings screen; if any read fails, the count
						// stops at 3 or less and the screen is not opened.
						if (loadData == keys.length) {
							mTitleBar.hideProgressBar();
							Intent intent = new Intent(getActivity(), A9WifiDirectCamSettingActivity.class);
							intent.putExtra("EXTRA_A9CAM_SETTINGS", settings);
							intent.putExtra("EXTRA_A9CAM_INFO", mCamInfo);
							startActivity(intent);
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	private int loadData = 0;
}
