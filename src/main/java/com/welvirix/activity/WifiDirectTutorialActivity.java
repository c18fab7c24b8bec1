/*
 * onCreate reads the extras, starts the network controller and fills the list bar. A tap, or the
 * list bar finding the auto SSID, calls connectCamWifi, which queues a connect task and waits
 * behind a dialog that cannot be cancelled. startCamHome is the only way to a camera home: it runs
 * on every resume and after each connect callback, and finishes this screen when it succeeds.
 * Scanning runs only between onResume and onPause, and the controller is unregistered in
 * onDestroy.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.AutoConnectScanWifiListBar;
import com.welvirix.adapter.ScanWifiListAdapter;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

/**
 * Helps the phone join a camera's Wi-Fi: lists the camera networks in range, joins the one
 * tapped (or the one named by the extra "auto" as soon as it shows up), and opens that camera's
 * home once the phone is on its network. The extra "isupgrade" marks the visit as a firmware
 * upgrade, so the camera home goes on to the upgrade screen. bt_social leads to the online home.
 */
public class WifiDirectTutorialActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "WifiDirectTutorialActivity";

	private AutoConnectScanWifiListBar mListBar;
	private NetworkController mNetworkCtrl;
	private WelvirixLoadingDialog mConnectingDlg;
	private String mAutoSsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(this).inflate(R.layout.activity_wifidirect_tutorial, null);
		setContentView(mContentView);

		Intent intent = getIntent();
		mAutoSsid = intent.getStringExtra("auto");
		// Stored on the app singleton rather than passed in the intent, so the camera home started
		// later can read it. This screen only sets it and never clears it.
		if (intent.getBooleanExtra("isupgrade", false)) {
			WelvirixApp.getInstance().setUpgrade(true);
		}
		if (mAutoSsid != null) {
			((TextView) mContentView.findViewById(R.id.tv_cam_name)).setText(mAutoSsid);
		}

		// Registered here and unregistered in onDestroy, so connect tasks can be added for the
		// whole life of the screen.
		mNetworkCtrl = new NetworkController();
		mNetworkCtrl.registerMessageDetection(this, null);

		mListBar = new AutoConnectScanWifiListBar(this, AutoConnectScanWifiListBar.TYPE_WELVIRIX_CAM);
		((ViewGroup) mContentView.findViewById(R.id.ll_wifi_list)).addView(mListBar.getContentView());
		mListBar.setOnFuncClickListener(new ScanWifiListAdapter.OnFuncClickListener() {
			@Override
			public void onClickItem(View v, ScanResult data) {
				connectCamWifi(data.SSID);
			}
		});
		// Auto-join is set up only when the extra named an SSID; the bar calls onSetOne with the
		// scan result it matched.
		if (mAutoSsid != null) {
			mListBar.SetWifiConnectLS(new AutoConnectScanWifiListBar.OnSetWiFiConnectListener() {
				@Override
				public void onSetOne(ScanResult camWifi) {
					// While a connect is under way (its dialog showing), repeated scan results do
					// not start another one.
					if (mConnectingDlg == null || !mConnectingDlg.isShowing())
						connectCamWifi(camWifi.SSID);
				}

				// Nothing happens on a timeout; the user can still tap a network.
				@Override
				public void onTimeOut() {
				}
			}, mAutoSsid);
		}
		mListBar.initData();
		mContentView.findViewById(R.id.bt_social).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// startCamHome finishes the activity on success, so scanning starts only when this screen
		// stays.
		super.onResume();
		// Joined the camera's network outside the app: go straight to its home.
		if (!startCamHome())
			mListBar.startUpdateWifiList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mListBar.stopUpdateWifiList();
	}

	@Override
	protected void onDestroy() {
		mNetworkCtrl.unRegisterMessageDetection(this);
		super.onDestroy();
	}

	private void connectCamWifi(String ssid) {
		// Each call makes a new dialog. The field keeps the latest one, which the auto-join check
		// and the callback use.
		mConnectingDlg = new WelvirixLoadingDialog(getActivity(), R.string.connect_to_camera);
		mConnectingDlg.setCancelable(false);
		mConnectingDlg.show();
		// Camera networks are joined here with an empty password.
		mNetworkCtrl.addConnectWiFiTask(NetworkStatus.CONNECT_TYPE_CAM, ssid, "",
				new NetworkController.OnModifyNetworkListener() {
					@Override
					public void onModifyNetwork(ErrCode errCode, NetworkStatus curStatus) {
						// Dismissed first, so the failure dialog or the next screen is not covered
						// by it.
						mConnectingDlg.dismiss();
						// A join that succeeded still fails here when the network reached is not
						// one startCamHome recognises.
						if (errCode != ErrCode.SUCCESS || !startCamHome()) {
							AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.connect_camera_fail);
						}
					}
				});
	}

	/**
	 * Opens the home of the camera whose network the phone is on, chosen as WelcomeActivity and
	 * WifiOrSocialActivity choose it. Returns false when the phone is on no camera's network.
	 */
	private boolean startCamHome() {
		// Mobile data, or no connection at all, means no camera: only a connected Wi-Fi network is
		// checked further.
		if (!NetworkUtil.isConnected(this) || NetworkUtil.getCurrentNetworkType(this) != ConnectivityManager.TYPE_WIFI)
			return false;
		Intent intent;
		int gateway = NetworkUtil.getGatewayAddress(this);
		String ssid = NetworkUtil.getCurrentWifiSSID(this);
		// Two gateway values are recognised. For the first, the SSID picks the home class, checked
		// in order, so a name containing both "-" and "Compass" gets WifiDirectHomeAllNewActivity.
		if (gateway == 0x12aa8c0) {
			if (ssid.contains("-"))
				intent = new Intent(this, WifiDirectHomeAllNewActivity.class);
			else if (ssid.contains("Compass"))
				intent = new Intent(this, WifiDirectHomeNewActivity.class);
			else
				intent = new Intent(this, WifiDirectHomeActivity.class);
		} else if (gateway == 18899466) {
			intent = new Intent(this, A9WifiDirectHomeActivity.class);
		} else {
			// An unknown gateway starts nothing and leaves this screen open.
			return false;
		}
		startActivity(intent);
		// Finished so that back from the camera home does not return to this screen.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_social:
			// The saved login session is loaded before the online home starts.
			LoginUtil.loadLoginSession();
			startActivity(new Intent(this, MainBGActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
