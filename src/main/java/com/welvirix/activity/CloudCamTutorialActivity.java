/*
 * Walks the user through setting up a camera, one step at a time, as fragments stacked in a single
 * container. Most steps send their button clicks to the activity's onClick. onClick hides the top
 * fragment, adds the next one under a step tag, and pushes a back-stack entry, and the tag picks
 * the title. While the activity is in front, a handler asks for the camera list every five
 * seconds. Once the current camera reports a non-zero status, it opens the camera home screen. The
 * router path goes through these steps: pick a nearby router, enter its password, then let
 * DirectCamScanFragment find the camera's own network, join it, register the router with the
 * camera, and rejoin the previous router.
 */
package com.welvirix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.adapter.ScanWifiListAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.ScanWifiListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.ViewWifiListBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.SavedWiFiData;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.SavedWifi;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.welsalin.android.common.MD5;
import com.perfectmemory.camera.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both the click target shared by the step fragments and the message listener for
 * mHandler, so each step change and each poll runs on this one instance.
 */
public class CloudCamTutorialActivity extends WelvirixOnlineBaseActivity
		implements View.OnClickListener, HandlerInWeakRef.HandleMessageListener {

	/**
	 * Also used as the log tag by the nested static fragments.
	 */
	private static final String TAG = "CloudCamTutorialActivity";
	/**
	 * Each tag names one step. It is the fragment's tag in the container and the key that
	 * setTitleByTag switches on, so a new step needs a tag here, a case there and a transaction
	 * that adds it.
	 */
	private static final String FRAGMENT_FUNC_CHOOSE = "FRAGMENT_FUNC_CHOOSE";
	private static final String FRAGMENT_CLOUDCAM_HELP = "FRAGMENT_CLOUDCAM_HELP";
	private static final String FRAGMENT_WIFIDIRECT_HELP = "FRAGMENT_WIFIDIRECT_HELP";
	private static final String FRAGMENT_CLOUDCAM_OPEN = "FRAGMENT_CLOUDCAM_OPEN";
	private static final String FRAGMENT_TRY_CONNECTING = "FRAGMENT_TRY_CONNECTING";
	private static final String FRAGMENT_SAVED_ROUTER_LIST = "FRAGMENT_SAVED_ROUTER_LIST";
	private static final String FRAGMENT_ROUTER_LIST_HELP = "FRAGMENT_ROUTER_LIST_HELP";
	private static final String FRAGMENT_SCAN_ROUTER_LIST = "FRAGMENT_SCAN_ROUTER_LIST";
	private static final String FRAGMENT_INPUT_PASSWORD = "FRAGMENT_INPUT_PASSWORD";
	private static final String FRAGMENT_DIRECTCAM_OPEN = "FRAGMENT_DIRECTCAM_OPEN";
	private static final String FRAGMENT_DIRECTCAM_SCANING = "FRAGMENT_DIRECTCAM_SCANING";
	TitleBar mTitleBar;
	ViewGroup ll_wifi_container;
	ViewGroup ll_content_container;
	boolean isFoundWifi = true;
	FragmentManager mFragmentManager;
	boolean isBackBtnVis = false;
	ViewGroup title_container;
	TextView tv_back;
	TextView tv_close;
	TextView tv_title;
	/**
	 * Filled only when the password step is saved. They are passed to DirectCamScanFragment when
	 * the scan step opens and stay null if that step is reached without a save.
	 */
	private String mAddSsid;
	private String mAddPw;
	private View mView;
	/**
	 * Read from the launching intent. The intent must carry extras with this key: getExtras()
	 * returns null without extras, and this field is dereferenced throughout.
	 */
	private CloudCamListItem mCurCam;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4 is the one used to open the camera home screen. When that screen returns,
		// its data goes to this activity's caller with 4 as the result code, and the tutorial
		// closes.
		if (4 == requestCode) {
			this.setResult(requestCode, data);
			finish();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// MSG_UPDATE_LIST drives a poll of the account's camera list. MSG_GOTO_CLOUDCAM opens the
		// home screen once the poll sees the camera come online.
		switch (msg.what) {
			case MSG_UPDATE_LIST:
				mCloud.camGetCameralist(new CloudController.OnCamGetCameralistListener() {
					@Override
					public void onCamGetCameralist(int code,
												   ArrayList<CloudCamListItem> obj) {
						// A reply that arrives after onPause, or after the camera was already
						// found, is dropped without rescheduling. This ends the polling loop.
						if (!isActive) return;

						// Only code 1 gets its list scanned. Any other code falls through to the
						// reschedule below.
						if (code == 1) {
							for (int i = 0; i < obj.size(); i++) {
								CloudCamListItem item = obj.get(i);
								// Matches the tutorial's camera by id. A status of 0 keeps
								// polling, and any other status counts as reached.
								if (mCurCam.getCamera_id().equals(item.getCamera_id())
										&& item.getStatus() != 0) {
									// Clearing isActive stops late replies from scheduling another
									// poll or a second launch while the two-second wait runs.
									isActive = false;
									WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
									dlg.show();
									Log.d(TAG, "testst");
									mHandler.sendEmptyMessageDelayed(MSG_GOTO_CLOUDCAM, 2000);
									return;
								}
							}
						}
						// Removing first keeps at most one pending poll, so replies cannot stack
						// up parallel loops.
						mHandler.removeMessages(MSG_UPDATE_LIST);
						mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, UPDATE_LIST_INERNAL);
					}
				});
				break;
			case MSG_GOTO_CLOUDCAM:
				Intent intent = new Intent(getActivity(), CloudCamHomeActivity.class);
				intent.putExtra("cloudcamobject", mCurCam);
				startActivityForResult(intent, 4);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Its steps are inner fragments the framework cannot re-create, so a restored screen starts
		// again at its first step.
		super.onCreate(null);
		mCurCam = (CloudCamListItem) getIntent().getExtras().getSerializable("cloudcamobject");
		mView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.activity_cloudcam_tutorial, null);
		setContentView(mView);

		title_container = (ViewGroup) mView.findViewById(R.id.ll_title_container);
		ll_content_container = (ViewGroup) mView
				.findViewById(R.id.ll_content_container);
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		tv_back = (TextView) mView.findViewById(R.id.tv_back);
		tv_close = (TextView) mView.findViewById(R.id.tv_close);

		// Hidden on the first step. setTitleByTag fades it in for every other step.
		tv_back.setVisibility(View.GONE);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// popBackStackImmediate returns false when no entry is left to pop, so back on the
				// first step closes the screen.
				if (!getSupportFragmentManager().popBackStackImmediate())
					finish();
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The first step is added without addToBackStack, so it is the root that popping never
		// removes.
		setTitleByTag(FRAGMENT_FUNC_CHOOSE);
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.trans_in_right, R.anim.trans_out_left,
						R.anim.trans_in_left, R.anim.trans_out_right)
				.add(R.id.ll_container, new FuncChooseFragment(getActivity()),
						FRAGMENT_FUNC_CHOOSE).commit();
		// Fires after each push and pop. It reads the tag of the fragment now on top of the
		// container, so after back the title matches the step that is shown again.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				String tag = getSupportFragmentManager()
						.findFragmentById(R.id.ll_container).getTag();
				Log.d(TAG, "onBackStackChanged:" + tag);
				setTitleByTag(tag);
			}
		});
	}

	/**
	 * Switches on a step tag. The root tag fades the back button out, and every other known tag
	 * fades it in and sets that step's title. An unknown tag changes nothing, and a null tag
	 * throws because a switch on a String dereferences it.
	 */
	private void setTitleByTag(String tag) {
		switch (tag) {
			case FRAGMENT_FUNC_CHOOSE:
				CommonAnimation.fadeOutInView(tv_back, false);
				tv_title.setText(R.string.funcion_choose);
				break;
			case FRAGMENT_CLOUDCAM_HELP:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.cloudmode_help);
				break;
			case FRAGMENT_WIFIDIRECT_HELP:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.wifi_direct_help);
				break;
			case FRAGMENT_CLOUDCAM_OPEN:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.set_cam_cloudmode);
				break;
			case FRAGMENT_TRY_CONNECTING:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.camera_is_connecting);

				break;
			case FRAGMENT_SAVED_ROUTER_LIST:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.router_list_in_camera);

				break;
			case FRAGMENT_ROUTER_LIST_HELP:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.one_of_routers_is_nearby);
				break;
			case FRAGMENT_SCAN_ROUTER_LIST:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.nearby_router_list);
				break;
			case FRAGMENT_INPUT_PASSWORD:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.router_pw);
				break;
			case FRAGMENT_DIRECTCAM_OPEN:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.switch_to_add_router);
				break;
			case FRAGMENT_DIRECTCAM_SCANING:
				CommonAnimation.fadeOutInView(tv_back, true);
				tv_title.setText(R.string.search_cam);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first poll runs five seconds after the screen shows. isActive is set so its reply is
		// acted on.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, UPDATE_LIST_INERNAL);
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pending poll still fires, but its reply is ignored because of this flag, so polling
		// stops while the screen is away.
		isActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Pops one entry asynchronously and always reports the key as handled. No shown code calls it.
	 */
	private boolean onKeyBack() {
		Log.d(TAG,
				"getBackStackEntryCount:"
						+ getSupportFragmentManager().getBackStackEntryCount());
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		return true;
	}

	/**
	 * Central router for the step buttons. Each fragment hands its views this activity as
	 * listener. The view id picks the next step, which is usually pushed above the current one.
	 */
	@Override
	public void onClick(View v) {
		// Locale.CHINESE has language "zh". Chinese devices get the plain help files, and all
		// others get the files ending in _en.
		boolean isChinese = false;
		if (Locale.CHINESE.getLanguage().equals(
				getResources().getConfiguration().locale.getLanguage()))
			isChinese = true;
		switch (v.getId()) {
			case R.id.ll_content1:
				setTitleByTag(FRAGMENT_CLOUDCAM_OPEN);
				// hide then add, instead of replace, keeps the earlier step's view and entered
				// state alive, so back reveals it unchanged.
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container))
						.add(R.id.ll_container, new CloudCamOpenHelpFragment(mCurCam),
								FRAGMENT_CLOUDCAM_OPEN).addToBackStack(null)
						.commit();
				break;

			case R.id.ll_content2:
				// The second mode leaves for a separate activity instead of a step here. It passes
				// the camera's name and model.
				Intent intent=new Intent(getActivity(),WifiDirectTutorialActivity.class);
				intent.putExtra("auto",mCurCam.getCamera_name());
				intent.putExtra("auto_model",mCurCam.getModel_name());
				startActivity(intent);
				break;
			case R.id.iv_help1:
				setTitleByTag(FRAGMENT_CLOUDCAM_HELP);
				String cloud_help_file = isChinese ? "cloudcam_help.html"
						: "cloudcam_help_en.html";
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container))
						.add(R.id.ll_container,
								new WebFragment(cloud_help_file),
								FRAGMENT_CLOUDCAM_HELP).addToBackStack(null)
						.commit();
				break;

			case R.id.iv_help2:
				String directcam_help_file = isChinese ? "directcam_help.html"
						: "directcam_help_en.html";
				setTitleByTag(FRAGMENT_WIFIDIRECT_HELP);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container))
						.add(R.id.ll_container,
								new WebFragment(directcam_help_file),
								FRAGMENT_WIFIDIRECT_HELP).addToBackStack(null)
						.commit();
				break;

			case R.id.tv_opened:
				setTitleByTag(FRAGMENT_TRY_CONNECTING);
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right, R.anim.trans_out_left,
								R.anim.trans_in_left, R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(R.id.ll_container))
						.add(R.id.ll_container, new TryingConnectWifiHelpFragment(mCurCam),
								FRAGMENT_TRY_CONNECTING)
						.addToBackStack(null).commit();
				break;

			case R.id.tv_connecting_fail:
				setTitleByTag(FRAGMENT_SAVED_ROUTER_LIST);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container))
						.add(R.id.ll_container,
								new CloudCamSavedRouterListFragment(),
								FRAGMENT_SAVED_ROUTER_LIST).addToBackStack(null)
						.commit();
				break;

			case R.id.tv_include:
				String nearby_router_help_file = isChinese ? "nearby_router_help.html"
						: "nearby_router_help_en.html";
				setTitleByTag(FRAGMENT_ROUTER_LIST_HELP);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container))
						.add(R.id.ll_container,
								new WebFragment(nearby_router_help_file),
								FRAGMENT_ROUTER_LIST_HELP).addToBackStack(null)
						.commit();
				break;

			case R.id.tv_exclude:
				setTitleByTag(FRAGMENT_SCAN_ROUTER_LIST);
				// The listener must be set before the transaction. The fragment applies it in
				// onCreateView only if it is non-null at that moment.
				CloudCamScanRouterListFragment frag = new CloudCamScanRouterListFragment();
				frag.setFuncClickListener(mScanWifiClick);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container)).add(R.id.ll_container, frag, FRAGMENT_SCAN_ROUTER_LIST)
						.addToBackStack(null).commit();
				break;

			case R.id.tv_title3:
				setTitleByTag(FRAGMENT_DIRECTCAM_SCANING);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.trans_in_right,
								R.anim.trans_out_left, R.anim.trans_in_left,
								R.anim.trans_out_right)
						.hide(getSupportFragmentManager().findFragmentById(
								R.id.ll_container))
						.add(R.id.ll_container,
								new DirectCamScanFragment(mCurCam.getCamera_id(), mAddSsid, mAddPw),
								FRAGMENT_DIRECTCAM_SCANING).addToBackStack(null)
						.commit();
				break;

		}
	}

	/**
	 * Lets the password step hand a checked SSID and password back to the activity, which then
	 * opens the next step.
	 */
	public interface OnSaveWifiListener {
		void onSaveWifi(String ssid, String pw);
	}

	/**
	 * On an empty scan list it clears isFoundWifi, and nothing shown sets the flag back to true.
	 */
	ScanWifiListBar.OnGetItemCountListener mOnGetItemCountListener = new ScanWifiListBar.OnGetItemCountListener() {

		@Override
		public void onGetItem(int count) {
			if (count == 0)
				isFoundWifi = false;
		}
	};

	/**
	 * Runs when a nearby router is tapped in the scan step. It opens the password step for that
	 * router.
	 */
	ScanWifiListAdapter.OnFuncClickListener mScanWifiClick = new ScanWifiListAdapter.OnFuncClickListener() {

		@Override
		public void onClickItem(View view, ScanResult item) {
			// go to the router password input
			setTitleByTag(FRAGMENT_INPUT_PASSWORD);
			// Removes any double quotes around the SSID, so a quoted Home becomes Home in the name
			// field.
			InputRouterPwFragment frag = new InputRouterPwFragment(item.SSID.replace("\"", ""));
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.trans_in_right,
							R.anim.trans_out_left, R.anim.trans_in_left,
							R.anim.trans_out_right)
					.hide(getSupportFragmentManager().findFragmentById(
							R.id.ll_container))
					.add(R.id.ll_container, frag, FRAGMENT_INPUT_PASSWORD)
					.addToBackStack(null).commit();
			//save wifi data
			frag.setOnSaveWifiListener(new OnSaveWifiListener() {

				@Override
				public void onSaveWifi(String ssid, String pw) {
					// Stored for the scan step, which receives them when tv_title3 is tapped on
					// the next page.
					mAddSsid = ssid;
					mAddPw = pw;
					setTitleByTag(FRAGMENT_DIRECTCAM_OPEN);
					getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.trans_in_right,
									R.anim.trans_out_left, R.anim.trans_in_left,
									R.anim.trans_out_right)
							.hide(getSupportFragmentManager().findFragmentById(
									R.id.ll_container))
							.add(R.id.ll_container,
									new WifiDirectCamOpenFragment(mCurCam),
									FRAGMENT_DIRECTCAM_OPEN).addToBackStack(null)
							.commit();
				}
			});
		}
	};
	private final static int MSG_UPDATE_LIST = 1;
	/**
	 * Poll period in milliseconds, used both for the first poll and for each reschedule.
	 */
	private final static int UPDATE_LIST_INERNAL = 5000;
	private final static int MSG_GOTO_CLOUDCAM = 2;
	private boolean isActive = false;
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Messages sent through it reach this activity's handleMessage, because the activity passes
	 * itself as the listener.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(
				HandleMessageListener obj) {
			super(obj);
		}
	}

	/**
	 * Shows nearby routers. Taps go to the listener supplied through setFuncClickListener.
	 */
	public static class CloudCamScanRouterListFragment extends Fragment {

		private ScanWifiListBar mListBar;
		private ScanWifiListAdapter.OnFuncClickListener mOnFuncClickListener;

		public void setFuncClickListener(ScanWifiListAdapter.OnFuncClickListener ls) {
			mOnFuncClickListener = ls;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_scan_router_list,
					null);
			ViewGroup rl_router_list_container = (ViewGroup) view
					.findViewById(R.id.rl_router_list_container);
			mListBar = new ScanWifiListBar(getActivity(),
					4);

			rl_router_list_container.addView(mListBar.getContentView());

			if (mOnFuncClickListener != null) {
				mListBar.setOnFuncClickListener(mOnFuncClickListener);
			}
			// Called after the click listener is attached, so the first items already carry it.
			mListBar.initData();
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Scanning updates run only while the step is visible. onPause stops them again.
			mListBar.startUpdateWifiList();
		}

		@Override
		public void onPause() {
			super.onPause();
			mListBar.stopUpdateWifiList();
		}
	}

	/**
	 * Shows the routers stored for the logged-in user. Its two buttons lead either to help or to
	 * scanning for routers nearby.
	 */
	public static class CloudCamSavedRouterListFragment extends Fragment {

		private ViewWifiListBar mListBar;
		private SavedWiFiData mSavedWifiData;
		SavedWiFiData.OnSyncDataListener mOnSyncData = new SavedWiFiData.OnSyncDataListener() {

			@Override
			public void syncResult(int errCode) {
				// Only code 1 refreshes the list. mListBar is null if the sync returns before the
				// view exists, and in that case the refresh is skipped.
				if (errCode == 1) {
					if (mListBar != null)
						mListBar.refreshAllData();
				}
			}

			@Override
			public void beginSyncData() {

			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Needs a logged-in user, because the stored list is keyed by user id.
			mSavedWifiData = new SavedWiFiData(WelvirixApp.getInstance()
					.getCloudController().getLoginInfo().getUserId());
			// Loads the locally stored list before asking the server. The server result refreshes
			// the bar only when it succeeds.
			mSavedWifiData.getListFromPref();
			mSavedWifiData.syncDataFromServer(mOnSyncData);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_saved_router_list,
					null);
			ViewGroup rl_router_list_container = (ViewGroup) view
					.findViewById(R.id.rl_router_list_container);
			TextView tv_include = (TextView) view.findViewById(R.id.tv_include);
			TextView tv_exclude = (TextView) view.findViewById(R.id.tv_exclude);
			// Both choices go to the activity: tv_include opens the nearby-router help, and
			// tv_exclude opens the router scan.
			if (getActivity() instanceof View.OnClickListener) {
				View.OnClickListener ls = (View.OnClickListener) getActivity();
				tv_include.setOnClickListener(ls);
				tv_exclude.setOnClickListener(ls);
			}
			mListBar = new ViewWifiListBar(getActivity());
			rl_router_list_container.addView(mListBar.getContentView());
			mListBar.initData();
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}

	/**
	 * Shows while the camera tries to reach a router. tv_connecting_fail goes on to the
	 * stored-router list.
	 */
	public static class TryingConnectWifiHelpFragment extends Fragment {

		CloudCamListItem mCam;

		public TryingConnectWifiHelpFragment(CloudCamListItem cam) {
			mCam = cam;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.fragment_trying_connect_router_help, null);
			ImageView iv_connecting1 = (ImageView) view
					.findViewById(R.id.iv_connecting1);
			ImageView iv_connecting2 = (ImageView) view
					.findViewById(R.id.iv_connecting2);
			TextView tv_connecting_descript = (TextView) view
					.findViewById(R.id.tv_connecting_descript);
			TextView tv_connecting_fail = (TextView) view.findViewById(R.id.tv_connecting_fail);
			if (getActivity() instanceof View.OnClickListener) {
				View.OnClickListener ls = (View.OnClickListener) getActivity();
				tv_connecting_fail.setOnClickListener(ls);
			}
			// images and hint depend on the camera model
			switch (mCam.getModel_name()) {
				case "X1":
					iv_connecting1.setImageResource(R.drawable.p_connecting1_x1);
					iv_connecting2.setImageResource(R.drawable.p_connecting2_x1);
					tv_connecting_descript.setText(R.string.cloudcam_connecting_hint_x1);
					break;
				case "Ghost S":
					iv_connecting1.setImageResource(R.drawable.p_connecting1_stealth2);
					iv_connecting2.setImageResource(R.drawable.p_connecting2_ghosts);
					tv_connecting_descript.setText(R.string.cloudcam_connecting_hint_ghosts);
					break;
				case "Stealth 2":
					iv_connecting1.setImageResource(R.drawable.p_connecting1_stealth2);
					iv_connecting2.setImageResource(R.drawable.p_connecting2_stealth2);
					tv_connecting_descript.setText(R.string.cloudcam_connecting_hint_stealth2);
					break;
				case "Compass":
					iv_connecting1.setImageResource(R.drawable.p_connecting1_compass);
					iv_connecting2.setImageResource(R.drawable.p_open_cloudcam_help_compass);
					tv_connecting_descript.setText(R.string.cloudcam_connecting_hint_compass);
					break;
			}
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}

	/**
	 * Displays a bundled HTML help page from the app's assets, chosen by file name.
	 */
	public static class WebFragment extends Fragment {

		private String mFileName;

		public WebFragment(String assets_html_name) {
			this.mFileName = assets_html_name;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			WebView webView = new WebView(getActivity());
			WebSettings webSettings = webView.getSettings();
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptEnabled(true);
			// gbk is only the fallback for pages that declare no charset.
			webSettings.setDefaultTextEncodingName("gbk");
			// A background colour of 0 is fully transparent, so the page sits on the screen's own
			// background.
			webView.setBackgroundColor(0);
			webView.loadUrl("file:///android_asset/" + mFileName);
			return webView;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}

	/**
	 * Collects the router password, with the SSID prefilled and still editable. It reports through
	 * OnSaveWifiListener.
	 */
	public static class InputRouterPwFragment extends Fragment {

		public void setOnSaveWifiListener(OnSaveWifiListener ls) {
			mOnSaveWifiListener = ls;
		}

		String mSsid;
		private OnSaveWifiListener mOnSaveWifiListener;

		public InputRouterPwFragment(String ssid) {
			mSsid = ssid;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.fragment_input_router_password, null);
			View tv_save = view.findViewById(R.id.tv_save);
			final EditText dt_ssid_name = (EditText) view
					.findViewById(R.id.dt_ssid_name);
			final EditText dt_pwd_input = (EditText) view
					.findViewById(R.id.dt_pwd_input);
			dt_ssid_name.setText(mSsid);

			tv_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a listener, the save button does nothing.
					if (mOnSaveWifiListener != null) {
						String ssid = dt_ssid_name.getText().toString();
						String pw = dt_pwd_input.getText().toString();
						// Checked in order: an empty SSID first, then length. A 5-character
						// password shows the 8-character hint.
						if (StringUtil.isNon(ssid)) {
							AlertDialogHelper.showWelvirixHintDialog(getActivity(),
									R.string.ssid_name_null);
						} else if (pw.length() < 8) {
							AlertDialogHelper.showWelvirixHintDialog(getActivity(),
									R.string.wifi_pwd_8bit);
						} else if (StringUtil.isNon(pw)) {
							AlertDialogHelper.showWelvirixHintDialog(getActivity(),
									R.string.pwd_null);
						} else {
							//hide keyboard
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									dt_pwd_input.getWindowToken(), 0);
							//save
							mOnSaveWifiListener.onSaveWifi(ssid, pw);
						}
					}
				}
			});

			return view;
		}

		@Override
		public void onResume() {
			super.onResume();

		}

		@Override
		public void onPause() {
			super.onPause();
		}
	}

	/**
	 * Tells the user how to turn on the camera's own Wi-Fi. Its views are filled in onViewCreated,
	 * after inflation.
	 */
	public static class WifiDirectCamOpenFragment extends Fragment {

		CloudCamListItem mCam;

		public WifiDirectCamOpenFragment(CloudCamListItem cam) {
			mCam = cam;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			System.out.println("onViewCreated");

			TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
			TextView tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
			TextView tv_title3 = (TextView) view.findViewById(R.id.tv_title3);

			// Two models share the press-menu text and one image. The other two use the
			// Wi-Fi-button text with an image of their own. Unknown models keep the layout
			// defaults.
			switch (mCam.getModel_name()) {
				case "Ghost S":
					tv_title1.setText(getResources().getString(
							R.string.wifi_direct_tutorial_press_menu_btn_to_open_wifi));
					tv_title2
							.setBackgroundResource(R.drawable.p_wifi_direct_tutorial_ghost_s_ins);
					break;
				case "Stealth 2":
					tv_title1.setText(getResources().getString(
							R.string.wifi_direct_tutorial_press_menu_btn_to_open_wifi));
					tv_title2
							.setBackgroundResource(R.drawable.p_wifi_direct_tutorial_ghost_s_ins);
					break;
				case "X1":
					tv_title1.setText(getResources().getString(
							R.string.wifi_direct_tutorial_press_wifi_btn_to_open_wifi));
					tv_title2
							.setBackgroundResource(R.drawable.p_wifi_direct_tutorial_x1_ins);

					break;
				case "Compass":
					tv_title1.setText(getResources().getString(
							R.string.wifi_direct_tutorial_press_wifi_btn_to_open_wifi));
					tv_title2
							.setBackgroundResource(R.drawable.p_wifi_direct_tutorial_compass_ins);
					break;
			}

			// tv_title3 leads the activity to the scan step, which searches for the camera's
			// network.
			if (getActivity() instanceof View.OnClickListener) {
				View.OnClickListener ls = (View.OnClickListener) getActivity();
				tv_title3.setOnClickListener(ls);
			}

		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			System.out.println("onCreateView");
			View v = inflater.inflate(R.layout.fragment_wifi_directcam_open,
					container, false);

			return v;
		}
	}

	/**
	 * Shows how to put the camera in cloud mode for its model. tv_opened moves on to the
	 * connecting step.
	 */
	public static class CloudCamOpenHelpFragment extends Fragment {

		CloudCamListItem mCam;

		public CloudCamOpenHelpFragment(CloudCamListItem cam) {
			mCam = cam;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.fragment_open_cloudcam_help, null);
			View tv_opened = view.findViewById(R.id.tv_opened);
			TextView tv_opencloud_help = (TextView) view
					.findViewById(R.id.tv_opencloud_help);
			ImageView iv_module = (ImageView) view.findViewById(R.id.iv_module);
			if (getActivity() instanceof View.OnClickListener) {
				View.OnClickListener ls = (View.OnClickListener) getActivity();
				tv_opened.setOnClickListener(ls);
			}

			switch (mCam.getModel_name()) {
				case "X1":
					iv_module.setImageResource(R.drawable.p_open_cloudcam_help_x1);
					tv_opencloud_help.setText(R.string.cloudcam_open_hint_x1);
					break;
				case "Ghost S":
					iv_module.setImageResource(R.drawable.p_open_cloudcam_help_ghosts);
					tv_opencloud_help.setText(R.string.cloudcam_open_hint_ghosts);
					break;
				case "Stealth 2":
					iv_module.setImageResource(R.drawable.p_open_cloudcam_help_stealth2);
					tv_opencloud_help.setText(R.string.cloudcam_open_hint_stealth2);
					break;
				case "Compass":
					iv_module.setImageResource(R.drawable.p_open_cloudcam_help_compass);
					tv_opencloud_help.setText(R.string.cloudcam_open_hint_compass);
					break;
			}
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}

	/**
	 * Polls Wi-Fi scans for the camera's own network. Once it is found, a single chain of
	 * callbacks sets up the camera and returns to the first step.
	 */
	public static class DirectCamScanFragment extends Fragment implements HandlerInWeakRef.HandleMessageListener {

		/**
		 * Sent only through this fragment's own handler, so it never reaches the activity's
		 * handleMessage.
		 */
		private static final int MSG_SCANNING_DIRECT_CAM = 10;
		private String mCloudCamId;
		private String mNewSsid;
		private String mNewPw;

		public DirectCamScanFragment(String id, String ssid, String pw) {
			mCloudCamId = id;
			mNewSsid = ssid;
			mNewPw = pw;
		}

		private BossController mBoss;
		private NetworkController mNetworkCtrl;
		/**
		 * Latches true on the first match. After that, neither handleMessage nor onResume
		 * schedules another scan.
		 */
		private boolean hasFindDirectCam = false;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SCANNING_DIRECT_CAM:
					if (hasFindDirectCam) {
						mDirectCamHandler.removeMessages(MSG_SCANNING_DIRECT_CAM);
					} else {
						Log.d(TAG, "MSG_SCANNING_DIRECT_CAM");
						List<ScanResult> list = getWifi();
						for (ScanResult item : list) {
							// Quotes are stripped, then the SSID is split on underscores. It must
							// give exactly two parts, and the camera id must contain the second.
							// With CAM_12AB, 12AB is checked. A_B_C gives three parts and is
							// skipped.
							String[] splits = item.SSID.replace("\"", "").split("_");
							if (splits != null && splits.length == 2 && mCloudCamId.contains(splits[1])) {
								Log.d(TAG, "onGetScanResult:" + item.SSID);
								hasFindDirectCam = true;
								mDirectCamHandler.removeMessages(MSG_SCANNING_DIRECT_CAM);
								onGetScanResult(item);
								return;
							}
						}
						// No match yet, so the next look comes in three seconds. Removing first
						// keeps a single pending message.
						mDirectCamHandler.removeMessages(MSG_SCANNING_DIRECT_CAM);
						mDirectCamHandler.sendEmptyMessageDelayed(MSG_SCANNING_DIRECT_CAM, 3000);
					}
					break;
			}
		}

		private final MyHandler mDirectCamHandler = new MyHandler(this);

		static class MyHandler extends HandlerInWeakRef {

			public MyHandler(
					HandleMessageListener obj) {
				super(obj);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Created per fragment. onResume and onPause register and unregister network detection
			// on this controller.
			mNetworkCtrl = new NetworkController();
			mBoss = new BossController();
		}

		/**
		 * Loads the stored list before adding the new router, so saving it back keeps the existing
		 * entries.
		 */
		private void saveWifiDatatoPref() {
			//save
			SavedWiFiData savedWifiData = new SavedWiFiData(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId());
			savedWifiData.getListFromPref();

			SavedWifi new_wifi = new SavedWifi();
			new_wifi.ssid = mNewSsid;
			new_wifi.password = mNewPw;
			savedWifiData.addFav(new_wifi);
			savedWifiData.saveListToPref();
		}

		/**
		 * startScan only requests a scan. getScanResults returns the last completed results, so a
		 * new scan shows up on a later poll.
		 */
		public List<ScanResult> getWifi() {
			WifiManager wifiManager = (WifiManager) getActivity()
					.getSystemService(WIFI_SERVICE);
			wifiManager.startScan();
			List<ScanResult> resultList = wifiManager.getScanResults();
			return resultList;
		}

		/**
		 * A no-op dismiss handler for the failure dialogs.
		 */
		DialogInterface.OnClickListener nullLs = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		/**
		 * Runs the setup as nested callbacks. First it joins the camera's network, then saves the
		 * router locally, syncs from the camera and registers the router. Then it switches the
		 * camera's Wi-Fi mode and rejoins the earlier router. Any failure dismisses the dialog and
		 * shows an error.
		 */
		private void onGetScanResult(final ScanResult cam) {
			// Captured before joining the camera, so the phone can return to this router at the
			// end.
			final String curRouterSsid = NetworkUtil.getCurrentWifiSSID(getActivity());
			final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.connect_to_camera);
			// Not cancelable, so the user cannot leave partway through the chain.
			dlg.setCancelable(false);
			dlg.show();
			mNetworkCtrl.addConnectWiFiTask(2, cam.SSID, "",
					new NetworkController.OnModifyNetworkListener() {

						@Override
						public void onModifyNetwork(ErrCode errCode, NetworkStatus status) {
							// A dialog that is no longer showing ends the chain here.
							if (dlg.isShowing()) {
								if (errCode != ErrCode.SUCCESS) {
									Log.d(TAG, "onModifyNetwork:errorCode != ErrCode.SUCCESS");
									dlg.dismiss();

									AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.connect_camera_fail, nullLs);

								} else {
									Log.d(TAG, "onModifyNetwork:errorCode == ErrCode.SUCCESS");
									//save wifi data
									saveWifiDatatoPref();

									dlg.setMessage(R.string.adding_new_wifi);
									//sync from the camera first, then register
									final int userId = WelvirixApp.getInstance()
											.getCloudController()
											.getLoginInfo().getUserId();
									SavedWiFiData mSaveWifiData = new SavedWiFiData(
											userId);
									mSaveWifiData.syncDataFromCam(new SavedWiFiData.OnSyncDataListener() {

										@Override
										public void syncResult(int errCode) {
											if (errCode != 1) {
												dlg.dismiss();
												AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.failed_to_get, nullLs);
											} else {
												//register to cloud after sync
												dlg.setMessage(R.string.registing_to_cloud);
												// These stay empty only if encoding throws. Every
												// Java platform must support UTF-8.
												String encodedRouterSsid = "";
												String encodedRouterPassword = "";
												try {
													// Form-style URL encoding, so a space becomes a
													// plus: my wifi becomes my+wifi.
													encodedRouterSsid = URLEncoder.encode(mNewSsid, "utf-8");
													encodedRouterPassword = URLEncoder.encode(mNewPw, "utf-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// The address handed to the camera is the cloud host
												// joined to the settings port with a colon.
												String host = CloudDefine.getHost() + ":" + CloudDefine.SETTING_PORT;
												// The second argument is a 16-character MD5 digest
												// of the user id followed by a fixed string.
												mBoss.setCameraSelfRegisterInfo(
														userId, MD5.Encode16(userId + "REGISTER_SALT_PLACEHOLDER"),
														host, encodedRouterSsid,
														encodedRouterPassword,
														new BossListener.OnCommonResListener() {

													@Override
													public void onCommonRes(boolean isSuccess) {
														if (dlg.isShowing()) {
															if (!isSuccess) {
																dlg.dismiss();
																AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.setup_cam_fail, nullLs);
															} else {
																dlg.setMessage(R.string.switch_to_internet);
																//switch the camera wifi mode
																mBoss.switchWifiMode(1, new BossListener.OnSwitchWifiModeListener() {

																	@Override
																	public void onSwitchWifiMode(boolean isSuccess) {
																		// The next step runs whether or not the mode switch
																		// reported success.
																		dlg.setMessage(R.string.switch_to_internet);
																		//reconnect to the previous router
																		if (curRouterSsid != null) {
																			mNetworkCtrl
																					.addConnectConfiguredWiFiTask(
																							1,
																							curRouterSsid,
																							new NetworkController.OnModifyNetworkListener() {
																								@Override
																								public void onModifyNetwork(ErrCode errorCode,
																															NetworkStatus status) {
																									dlg.dismiss();
																									//back to the function choose page
																									getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
																								}
																							});
																		} else {
																			// No router to rejoin: the dialog closes and the tutorial is back on its first page.
																			dlg.dismiss();
																			getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
																		}
																	}
																});
															}
														}
													}
												});
											}
										}

										@Override
										public void beginSyncData() {

										}
									});

								}
							}
						}
					});

		}

		@Override
		public void onResume() {
			super.onResume();
			// Registered while visible and unregistered in onPause, so the two calls stay paired.
			mNetworkCtrl.registerMessageDetection(getActivity(), null);
			// The scan poll restarts on each resume until the camera is found. onPause removes it
			// again.
			if (!hasFindDirectCam) {
				mDirectCamHandler.removeMessages(MSG_SCANNING_DIRECT_CAM);
				mDirectCamHandler.sendEmptyMessageDelayed(MSG_SCANNING_DIRECT_CAM, 3000);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			mNetworkCtrl.unRegisterMessageDetection(getActivity());
			mDirectCamHandler.removeMessages(MSG_SCANNING_DIRECT_CAM);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_directcam_scan, null);
			ImageView iv_radar_scan = (ImageView) view
					.findViewById(R.id.iv_radar_scan);
			ImageView iv_radar_star = (ImageView) view
					.findViewById(R.id.iv_radar_star);
			// Spins the radar image around its own centre once every two seconds, without end.
			RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setDuration(2000);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			iv_radar_scan.startAnimation(mRotateAnimation);

			// Fades the star in over one second, then back out, repeating forever.
			AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			mAlphaAnimation.setInterpolator(new LinearInterpolator());
			mAlphaAnimation.setDuration(1000);
			mAlphaAnimation.setRepeatCount(Animation.INFINITE);
			mAlphaAnimation.setRepeatMode(Animation.REVERSE);
			iv_radar_star.startAnimation(mAlphaAnimation);
			return view;
		}
	}

	/**
	 * The first step: two setup modes, each with a help icon. All four views report to the
	 * activity.
	 */
	public static class FuncChooseFragment extends Fragment {

		public FuncChooseFragment(Context con) {
			mCotext = con;
		}

		public ViewGroup ll_wifi_container;
		public TextView tv_title2;
		Context mCotext;

		@Override
		public void onDetach() {
			super.onDetach();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.fragment_cloud_tutorial_funcselect, null);
			View ll_content1 = view.findViewById(R.id.ll_content1);
			View ll_content2 = view.findViewById(R.id.ll_content2);
			View iv_help1 = view.findViewById(R.id.iv_help1);
			View iv_help2 = view.findViewById(R.id.iv_help2);
			// The activity must implement View.OnClickListener. Otherwise the four views stay
			// without click handling.
			if (getActivity() instanceof View.OnClickListener) {
				View.OnClickListener ls = (View.OnClickListener) getActivity();
				iv_help1.setOnClickListener(ls);
				iv_help2.setOnClickListener(ls);
				ll_content1.setOnClickListener(ls);
				ll_content2.setOnClickListener(ls);
			}
			return view;
		}
	}

}
