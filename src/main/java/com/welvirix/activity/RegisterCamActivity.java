/*
 * Walks the user through binding a camera to their cloud account while the phone is joined to the
 * camera's own Wi-Fi access point. onCreate checks the gateway, loads the login session and
 * fetches camera info; the form enables its register button only once user, camera SSID, camera
 * info and a valid router entry are all present. Registering saves the router to the user's
 * favourites, pushes the list and the registration data to the camera, switches its Wi-Fi mode,
 * then hands off to MainBGActivity. mRegisterStep tracks progress and is read back by onResume and
 * shown as a percentage. A polling path logs in again and scans inbox messages until the camera's
 * registration message arrives or 25000 units of loop time pass.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.ScheduleDialog;
import com.welvirix.dialog.WifilistDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.SavedWifi;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.MessageContent;
import com.midenor.netdisk.model.NetdiskMsg;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.welsalin.android.common.MD5;
import com.perfectmemory.camera.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener and as the HandleMessageListener for mHandler, so polling ticks
 * come back into handleMessage on this instance.
 */
public class RegisterCamActivity extends BaseActivity implements View.OnClickListener, HandlerInWeakRef.HandleMessageListener {
	private EditText dt_ssid_name,dt_pwd_input;
	protected NetworkController mNetCtrl;
	private TextView tv_username , tv_regcam;
	private ImageView iv_user_pic,iv_clear_name,iv_clear_pw, iv_expand_list;
	/**
	 * SSID of the camera access point the phone is on when the screen opens; it stays null when
	 * the gateway check in onCreate fails, which keeps the register button disabled.
	 */
	private String mCamSsid = null;
	private DeviceInfo mDeviceInfo = null;
	private UserInfo mUserInfo = null;
	private BossController mBoss;
	/**
	 * Built at field initialisation with this activity as listener; beginLoopMsg and stopLoopMsg
	 * on it drive the result polling.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	private SavedWiFiData mSavedWiFiData;
	private static final int MSG_QUERY_REG_CAM_RESULT = 0;
	private CloudController mCloud;
	private NetDiskController mNetdisk;
	private ScheduleDialog mScheduleDialog;
	/**
	 * Set only after the user agrees to switch Wi-Fi by hand in system settings; onResume uses it
	 * to resume the flow on return.
	 */
	private boolean mIsManualSwitchWiFi = false;
	/**
	 * Step values double as the progress percentage shown in the schedule dialog, e.g.
	 * STEP_REBOOT_CAM gives the text "20%".
	 */
	private static final int STEP_BEGIN = 0;
	private static final int STEP_SET_CAM_REGISTER_INFO = 10;
	private static final int STEP_REBOOT_CAM = 20;
	private static final int STEP_SWTICH_TO_INTERNET = 40;
	private static final int STEP_LOGIN = 60;
	private static final int STEP_QUERY_MSG_RESULT = 80;
	private int mRegisterStep = STEP_BEGIN;
	private TitleBar mTitleBar;
	private ViewGroup rl_title_container;
	/**
	 * Shared listener for fatal dialogs (anonymous login, camera info failure) that closes the
	 * screen once the user dismisses them.
	 */
	private DialogInterface.OnClickListener mFinishAcitvity = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	/**
	 * Title bar callback; option 0 is the left arrow icon set in initView, which closes the
	 * screen, and other options do nothing.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Shows the SSID clear icon only while the field has text, and re-evaluates the register
	 * button on every edit.
	 */
	TextWatcher editWifiSSidListerner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				iv_clear_name.setVisibility(View.GONE);
			} else {
				iv_clear_name.setVisibility(View.VISIBLE);
			}
			freshRegCamButtonStatus();
		}
	};
	/**
	 * Same pattern for the password field: the clear icon tracks emptiness and the button state is
	 * recomputed after each change.
	 */
	TextWatcher editPwdListerner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String ssidpwd = s.toString();
			if (ssidpwd.length() == 0) {
				iv_clear_pw.setVisibility(View.GONE);
			} else {
				iv_clear_pw.setVisibility(View.VISIBLE);
			}
			freshRegCamButtonStatus();
		}
	};
	/**
	 * Polling tick for the registration result: each tick either ends with a timeout dialog or
	 * issues one more inbox query.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_QUERY_REG_CAM_RESULT:
			// timeout
			if (mHandler.getLoopTime() >= 25000) {
				mScheduleDialog.dismiss();
				mHandler.stopLoopMsg();

				AlertDialogHelper.showWelvirixFailDialog(this,
						R.string.check_msg_timeout);
				return;
			}
			queryRegCamResult();
			break;
		}

	}
	/**
	 * Fetches received messages and looks for a registration message whose camera id equals this
	 * camera's serial number; non-matching or other-type messages are ignored, so polling simply
	 * continues.
	 */
	private void queryRegCamResult() {
		mNetdisk.advanceFetchReceivedMessageList(0, 1, 30, new NetDiskController.OnFetchReceivedMessageListListener() {

			@Override
			public void onFetchReceivedMessageList(int errorCode,
					List<NetdiskMsg> listResult, int totalCount) {
				// A cancelled schedule dialog or a non-success error code drops the response
				// silently; the next tick retries.
				if (mScheduleDialog.isCancel()) return;
				if (errorCode != 1) return;
				for(NetdiskMsg msg : listResult) {
					// 301: camera register message
					if (msg.getType() == 301) {
						MessageContent msgContent = msg.getContent();
						if (msgContent.getCameraId().equals(mDeviceInfo.getSerialNumber())) {
							mScheduleDialog.dismiss();
							mHandler.stopLoopMsg();
							// Registration counts as successful either when the message status is
							// 1 or when the camera reports the current user as its registered
							// owner; otherwise the other owner's username is shown.
							if (msgContent.getStatus() == 1 || mUserInfo.getUserId() == msgContent.getRegistered_uid()) {
								AlertDialogHelper.showAlertDialog(getActivity(), R.string.title_hint, R.string.reg_ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Closes the other activities listening for this broadcast
										// before opening the main screen.
										Intent intent = new Intent("action_finish_all_activity");
										getActivity().sendBroadcast(intent);
										Intent intent2 = new Intent(getActivity(), MainBGActivity.class);
										getActivity().startActivity(intent2);
									}
								});
							} else {
								String hint = String.format(Locale.getDefault(), getString(R.string.registered), msgContent.getRegistered_username());
								AlertDialogHelper.showWelvirixFailDialog(getActivity(), hint);
							}
						}
					}
				}

				
			}
		});
		
	}
	/**
	 * Keeps the screen on while visible so the multi-step registration is not interrupted by
	 * sleep; cleared again in onPause.
	 */
	public void onResume() {
		super.onResume();
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only resumes the flow after the user returned from Wi-Fi settings at the internet-switch
		// step; any other resume is a normal one.
		if (mIsManualSwitchWiFi && (mRegisterStep == STEP_SWTICH_TO_INTERNET)) {
			if (NetworkUtil.checkNetworkConnection(getActivity())) {
				// still on the camera's own access point gateway
				if (NetworkUtil.getGatewayAddress(getActivity()) != 19572928) {
					beginCheckRegisterResult();
				} else {
					AlertDialogHelper.showAlertDialog(getActivity(), R.string.title_hint, R.string.cant_check_register_result, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				}
			} else{
				AlertDialogHelper.showAlertDialog(getActivity(), R.string.title_hint, R.string.cant_check_register_result, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			}

		}
	};

	public void onPause() {
		super.onPause();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is a PullToFlyLinearLayout so a pull gesture can close the screen, wired at the
		// end of onCreate.
		PullToFlyLinearLayout pullToFlyLinearLayout = (PullToFlyLinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.activity_regcam, null);
		setContentView(pullToFlyLinearLayout);
		
		initView();
		mNetCtrl = new NetworkController();
		// Registered here and unregistered in onDestroy; the pair must stay balanced.
		mNetCtrl.registerMessageDetection(getApplicationContext(), null);
 		mBoss = new BossController();
 		mCloud = WelvirixApp.getInstance().getCloudController();
 		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		// only works while connected to the camera's own access point
		if (NetworkUtil.getGatewayAddress(this) == 19572928) {
			mCamSsid = NetworkUtil.getCurrentWifiSSID(getActivity());
			mUserInfo = LoginUtil.loadLoginSession();
			HeadPortraitUtil.loadLatestCache(iv_user_pic, "" + mUserInfo.getUserId());
			tv_username.setText(mUserInfo.getUsername());
			// An anonymous session cannot own a camera, so the screen stops here with a dialog
			// that closes it.
			if (mUserInfo.getUsername().equals("anonymous")) {
				AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.no_login_account, mFinishAcitvity);
				return;
			}

			mSavedWiFiData = new SavedWiFiData(mUserInfo.getUserId());
			// mDeviceInfo is filled asynchronously; the button is not refreshed in this callback,
			// so it is re-evaluated on the next text change or Wi-Fi pick.
			mBoss.getCameraInfo(new BossListener.OnGetCameraInfoListener() {

				@Override
				public void onGetCameraInfo(boolean isSuccess, DeviceInfo info) {
					if (isSuccess && info != null) {
						mDeviceInfo = info;
					} else {
						AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.get_camera_info_fail, mFinishAcitvity);
					}

				}
			});
		} else {
			Toast.makeText(getActivity(), "Not support gateway", Toast.LENGTH_SHORT).show();
			finish();
		}
		mScheduleDialog = new ScheduleDialog(getActivity(), getString(R.string.camera_register));
		// Sets the initial disabled state, since camera info has not arrived yet at this point.
		freshRegCamButtonStatus();

		pullToFlyLinearLayout.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int type) {
				boolean isok = false;
				// Type 1 is the only gesture that closes the screen; returning true reports it as
				// handled, false leaves others to the layout.
				if (type == 1) {
					isok = true;
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				}

				return isok;
			}
		});
	}
	/**
	 * Looks up the form views, hides both clear icons until text is typed, and attaches listeners
	 * and the title bar; must run before any field that uses these views.
	 */
	private void initView(){
		dt_ssid_name = (EditText) findViewById(R.id.dt_ssid_name);
		dt_pwd_input = (EditText) findViewById(R.id.dt_pwd_input);
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_user_pic = (ImageView) findViewById(R.id.iv_user_pic);
		tv_regcam = (TextView) findViewById(R.id.tv_regcam);
		rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		iv_clear_name = (ImageView) findViewById(R.id.iv_clear_name);
		iv_expand_list = (ImageView) findViewById(R.id.iv_expand_list);
	
		
		iv_clear_pw = (ImageView) findViewById(R.id.iv_clear_pw);
		iv_clear_pw.setVisibility(View.GONE);
		iv_clear_name.setVisibility(View.GONE);
		iv_user_pic.setOnClickListener(this);
		dt_pwd_input.addTextChangedListener(editPwdListerner);
		dt_ssid_name.addTextChangedListener(editWifiSSidListerner);
		tv_regcam.setOnClickListener(this);
		iv_clear_pw.setOnClickListener(this);
		iv_clear_name.setOnClickListener(this);
		iv_expand_list.setOnClickListener(this);

		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitle(R.string.camera_register, false);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
	
	}

	/**
	 * Because && binds tighter than ||, the button is disabled when any state is missing, the SSID
	 * is empty, or a non-empty password is under 8 characters. Example: password "abc" (length 3)
	 * disables it, while an empty password enables it and is confirmed later on click.
	 */
	private void freshRegCamButtonStatus() {
		String strWifiName = dt_ssid_name.getText().toString();
		String strWifiPwd = dt_pwd_input.getText().toString();
		if (mUserInfo == null || mCamSsid == null || mDeviceInfo == null
				|| StringUtil.isNon(strWifiName)
				|| !StringUtil.isNon(strWifiPwd) && strWifiPwd.length() < 8) {
			tv_regcam.setEnabled(false);
		} else {
			tv_regcam.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels pending camera commands so their callbacks do not reach dialogs of a destroyed
		// activity.
		mBoss.cancelAllCommand();
		mNetCtrl.unRegisterMessageDetection(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_name:
			dt_ssid_name.setText("");
			break;

		case R.id.iv_expand_list:
			final WifilistDialog wifiDialog = new  WifilistDialog(getActivity(), 4, R.string.wifi_router);
			wifiDialog.getWindow().setWindowAnimations(R.style.CustomDialog);
			wifiDialog.show();
			wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Scan results may carry the SSID in quotes, e.g. "\"HomeNet\"" becomes
					// HomeNet, which is also the key for looking up a saved password.
					ScanResult mRouterSsid = wifiDialog.getSelectedWifi();
					if (mRouterSsid != null ) {
						String ssid = mRouterSsid.SSID.replace("\"", "");
						dt_ssid_name.setText(ssid);
						// A known router pre-fills its saved password; an unknown one leaves the
						// password field as it was.
						SavedWifi drwifi = mSavedWiFiData.getSavedWifi(ssid);
						if (drwifi != null) {
							dt_pwd_input.setText(drwifi.password);
						}
						freshRegCamButtonStatus();
					}
					
				}
			});
			break;
		case R.id.iv_clear_pw:
			dt_pwd_input.setText("");
			break;
		case R.id.tv_regcam:
			String ssidName = dt_ssid_name.getText().toString();
			// Rejects any character above ASCII 127, e.g. 'é' (233) in "Café", before anything is
			// sent to the camera.
			for(int i=0; i<ssidName.length();i++) {
				char ch = ssidName.charAt(i);
				if (ch > 127) {
					AlertDialogHelper.showAlertDialog(getActivity(), R.string.title_hint, R.string.only_support_english_set, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					return ;
				}
			}
			// An empty password is allowed but needs explicit confirmation that the router is
			// open; registration then starts from the dialog instead of directly.
			if (StringUtil.isNon(dt_pwd_input.getText().toString())) {
				AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.sure_the_router_has_no_password, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						beginRegisterCamera2();	
					}
				});
				break;
			}
			beginRegisterCamera2();	
		default:
			break;
		}
	}

	/**
	 * Active registration path: saves the router to favourites, sends the favourites list to the
	 * camera, then the self-register info, then switches Wi-Fi mode, each step only after the
	 * previous callback succeeds.
	 */
	private void beginRegisterCamera2() {
		final WelvirixLoadingDialog loadingDialog = new WelvirixLoadingDialog(this, R.string.loading);
		LoginUtil.loadServerArea();
		mRegisterStep = STEP_SET_CAM_REGISTER_INFO;
		String routerSsid = dt_ssid_name.getText().toString();
		String routerPwd = dt_pwd_input.getText().toString();
		final String cameraSsid = NetworkUtil
				.getCurrentWifiSSID(this);
		
		// The loading dialog is cancelable; every callback checks isShowing first, so cancelling
		// it stops the chain at the next step.
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		SavedWifi drwifi = new SavedWifi();
		drwifi.ssid = routerSsid;
		drwifi.password = routerPwd;
		// Reloads the stored list before adding, so the new entry is merged with what is already
		// saved rather than replacing it.
		mSavedWiFiData.getListFromPref();
		mSavedWiFiData.addFav(drwifi);
		mSavedWiFiData.saveListToPref();
		mBoss.setWifiRouterList(mSavedWiFiData.getListFromPref(),
					mSavedWiFiData.getModifyTime(), new BossListener.OnCommonResListener() {
						
						@Override
						public void onCommonRes(boolean isSuccess) {
							if (!loadingDialog.isShowing()) return;
							if (!isSuccess) {
								loadingDialog.dismiss();
								AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.setup_cam_fail);
								return ;
							}
							// These stay empty strings if encoding throws, and the empty values
							// are then sent to the camera.
							String urlEncodeRouterSsid = "";
							String urlEncodeRouterPassword = "";
							try {
								urlEncodeRouterSsid = URLEncoder.encode(dt_ssid_name.getText().toString(), "utf-8");
								urlEncodeRouterPassword = URLEncoder.encode(dt_pwd_input.getText().toString(), "utf-8");
								
								} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						String host = CloudDefine.getHost() + ":" + CloudDefine.SETTING_PORT;
						final int userId = mUserInfo.getUserId();

						// The second argument is the MD5.Encode16 hash of the user id joined with
						// a fixed string, computed the same way in beginRegisterCamera.
						mBoss.setCameraSelfRegisterInfo(userId,
								MD5.Encode16(userId + "REGISTER_SALT_PLACEHOLDER"), host,
								urlEncodeRouterSsid, urlEncodeRouterPassword,
								new BossListener.OnCommonResListener() {

									@Override
									public void onCommonRes(boolean isSucceed) {
										if (!loadingDialog.isShowing()) return;
										if (!isSucceed) {
											loadingDialog.dismiss();
											AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.setup_cam_fail);
											return;
										}
										mRegisterStep = STEP_REBOOT_CAM;
										mBoss.switchWifiMode(1, new BossListener.OnSwitchWifiModeListener() {

											@Override
											public void onSwitchWifiMode(boolean isSuccess) {
												// The isSuccess flag is not checked here; the flow
												// moves on to reconnecting the phone in either case.
												loadingDialog.dismiss();
												mRegisterStep = STEP_SWTICH_TO_INTERNET;
												ActivityUtil.connectAppositeWifi(RegisterCamActivity.this, cameraSsid);
												AlertDialogHelper.showAlertDialog(getActivity(), R.string.title_hint, R.string.registering_cam_and_wait_mins, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														finish();
														sendBroadcast(new Intent("action_finish_all_activity"));
														// These preferences record the pending registration
														// (user, camera serial, camera SSID, start time) for
														// the main screen opened next.
														PreferenceUtil.putInt("lastRegisterUserId", userId);
														PreferenceUtil.putString("lastRegisterCamId", mDeviceInfo.getSerialNumber());
														PreferenceUtil.putString("lastRegisterCamName", cameraSsid);
														PreferenceUtil.putLong("lastRegisterTime", System.currentTimeMillis());
														PreferenceUtil.putBoolean("isRegisteringCam", true);
														Intent intent = new Intent(RegisterCamActivity.this, MainBGActivity.class);
														startActivity(intent);
													}
												});
											}
										});
									}
								});
							}
					});
		
	
	}

	/**
	 * Alternate flow driven by mScheduleDialog: sets register info, switches Wi-Fi mode, then
	 * moves the phone to the router and polls for the result, updating the percentage at each
	 * step.
	 */
	private void beginRegisterCamera() {
		mScheduleDialog.show();
		mScheduleDialog.setCancelable(false);
		mRegisterStep = STEP_BEGIN;
		int userId = mUserInfo.getUserId();
		LoginUtil.loadServerArea();
		String host = CloudDefine.getHost() + ":" + CloudDefine.SETTING_PORT;
		mRegisterStep = STEP_SET_CAM_REGISTER_INFO;
		mScheduleDialog.setScheNumText(mRegisterStep + "%");
		String urlEncodeRouterSsid = "";
		String urlEncodeRouterPassword = "";
		try {
			urlEncodeRouterSsid = URLEncoder.encode(dt_ssid_name.getText().toString(), "utf-8");
			urlEncodeRouterPassword = URLEncoder.encode(dt_pwd_input.getText().toString(), "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mBoss.setCameraSelfRegisterInfo(userId,
				MD5.Encode16(userId + "REGISTER_SALT_PLACEHOLDER"), host,
				urlEncodeRouterSsid, urlEncodeRouterPassword,
				new BossListener.OnCommonResListener() {

					@Override
					public void onCommonRes(boolean isSucceed) {
						// A cancelled schedule dialog makes every later callback return early,
						// abandoning the remaining steps.
						if (mScheduleDialog.isCancel()) return;
						if (!isSucceed) {
							mScheduleDialog.dismiss();
							AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.setup_cam_fail);
							return;
						}
						mRegisterStep = STEP_REBOOT_CAM;
						mScheduleDialog.setScheNumText(mRegisterStep + "%");
						mBoss.switchWifiMode(1, new BossListener.OnSwitchWifiModeListener() {

							@Override
							public void onSwitchWifiMode(boolean isSuccess) {
								if (mScheduleDialog.isCancel()) return;
								mRegisterStep = STEP_SWTICH_TO_INTERNET;
								mScheduleDialog.setScheNumText(mRegisterStep + "%");
								final String routerSsid = dt_ssid_name.getText().toString();
								String routerPwd = dt_pwd_input.getText().toString();
								mNetCtrl.addConnectWiFiTask(
										1,
										routerSsid,
										routerPwd,
										new NetworkController.OnModifyNetworkListener() {

											@Override
											public void onModifyNetwork(
													ErrCode errorCode,
													NetworkStatus message) {
												if (mScheduleDialog.isCancel()) return;
												if (errorCode == ErrCode.SUCCESS) {
													beginCheckRegisterResult();
												} else if (errorCode != ErrCode.ERR_INTERRUPT_BY_NEWTASK) {
													AlertDialogHelper
															.showAlertDialog(
																	getActivity(),
																	R.string.title_hint,
																	R.string.manual_connect,
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			// Set before opening settings so onResume knows to
																			// continue with result checking when the user comes
																			// back.
																			mIsManualSwitchWiFi = true;
																			Intent intent = new Intent(
																					"android.settings.WIFI_SETTINGS");
																			startActivityForResult(
																					intent,
																					-1);
																		}
																	});

												}
											}
										});
							}

						});
					}
				});
	}

	/**
	 * Logs in again with stored credentials now that the phone should reach the cloud, stores the
	 * new session, then starts the 5*1000 polling loop handled by handleMessage.
	 */
	private void beginCheckRegisterResult() {
		mRegisterStep = STEP_LOGIN;
		mScheduleDialog.setScheNumText(mRegisterStep + "%");
		String userName = PreferenceUtil.getString("user");
		String userLoginPassWord = PreferenceUtil.getString("pw");
		mCloud.userLogin(userName, userLoginPassWord,
				new CloudController.OnUserLoginListener() {

					@Override
					public void onUserLogin(int error_code, String loginInfo) {
						if (mScheduleDialog.isCancel()) return;
						if (error_code != 1) {
							mScheduleDialog.dismiss();
							AlertDialogHelper.showCloudError(getActivity(),
									error_code);
						} else {
							PreferenceUtil.putString(
									"LoginSesion", loginInfo);
							// Checked again because the user may have cancelled while the login
							// was in flight.
							if (mScheduleDialog.isCancel()) return;
							mRegisterStep = STEP_QUERY_MSG_RESULT;
							mScheduleDialog.setScheNumText(mRegisterStep + "%");
							mHandler.beginLoopMsg(MSG_QUERY_REG_CAM_RESULT, 5*1000);
						}
					}
				});
	}
	
	/**
	 * Static nested, so it holds no implicit reference to the activity; the activity is handed to
	 * the base class as the message listener instead.
	 */
	static class MyHandler extends HandlerInWeakRef {

		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}
	
}
