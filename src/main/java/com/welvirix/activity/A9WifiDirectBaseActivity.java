/*
 * A base activity that listens for network status changes while it is resumed and reacts when the
 * connection is lost. onCreate records the current SSID. onResume registers the listener and
 * onPause removes it. When a status change leaves the connected case, the activity either restarts
 * the app at once or shows a dialog that restarts the app when it is dismissed. Subclasses can
 * attach mOnNoResponseListener to classify a no-response failure. For a camera no-response, the
 * class runs one Wi-Fi scan to decide whether crowded nearby channels explain the failure.
 */
package com.welvirix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixConfirmDialog;
import com.welvirix.util.ActivityUtil;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import java.util.List;

public class A9WifiDirectBaseActivity extends BaseActivity {
	private static final String TAG = "WifiDirectBaseActivity";
	private WelvirixConfirmDialog mErrorDialog;
	private NetworkController mNetStatusReceiver;
	private String mCurCamSSID;
	/**
	 * Set to false by the instance initializer. Subclasses turn it on through
	 * setAutoRestartIfDisconnect to restart without asking.
	 */
	private boolean autoRestartIfDisconnect;
	
	{
		autoRestartIfDisconnect = false;
	}
	
	protected void setAutoRestartIfDisconnect(boolean value)
	{
		autoRestartIfDisconnect = value;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mErrorDialog = new WelvirixConfirmDialog(getActivity(), 1);
		mErrorDialog.setCanceledOnTouchOutside(false);
		mNetStatusReceiver = new NetworkController();
		// Captured once at creation; later connected events compare the current SSID against this
		// value.
		mCurCamSSID = NetworkUtil.getCurrentWifiSSID(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered with the application context in onResume and unregistered in onPause, so
		// status changes reach onNetStatusChange only between those two calls.
		mNetStatusReceiver.registerMessageDetection(getApplicationContext(), onNetStatusChange);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNetStatusReceiver.unRegisterMessageDetection(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private NetworkController.OnNetworkStateChangeListener onNetStatusChange = new NetworkController.OnNetworkStateChangeListener() {
		
		@Override
		public void onNetworkChange(NetworkStatus status) {
			// Only MsgType 1 is handled. NetStatus 1 with NetType 2 takes the first branch, which
			// does nothing whether or not the SSID matches. Any other status either restarts
			// immediately or shows the disconnect dialog.
			if (status.MsgType == 1) {
				if (status.NetStatus == 1
						&& status.NetType == 2) {
					String curSSID = NetworkUtil.getCurrentWifiSSID(getActivity());
					if(curSSID.equals(mCurCamSSID))
					{
						
					}
				} else if(autoRestartIfDisconnect)
				{
					ActivityUtil.restartApp(getActivity());
				}else
				{
					popupWifiDisconnectDialog();
				}
			}	
		}
	};

	private void popupWifiDisconnectDialog() {
		mErrorDialog.setData(R.drawable.p_icon_warning,
				getString(R.string.direct_cam_disconnect_hint), null);
		mErrorDialog.show();
		// The listener is attached after show(), and it fires on every dismissal, so closing the
		// dialog in any way restarts the app.
		mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ActivityUtil.restartApp(getActivity());
			}
		});
	}
		
	protected BossListener.OnNoResponseListener mOnNoResponseListener = new BossListener.OnNoResponseListener() {
		
		@Override
		public void onNoResponse() {
			// The result is a string resource id. It picks the branch below and also becomes the
			// message shown to the user.
			int reasonStr = ActivityUtil.checkNoResponseReason(getActivity());
			if(reasonStr == R.string.error_wifi_disconnect)
			{
				popupWifiDisconnectDialog();
			}else if (R.string.error_cam_noresponse == reasonStr) {
				checkWifiDisturb(reasonStr);
			} else 
			{
				showNoResponseReason(reasonStr);
			}	
		}
	};

	protected void showNoResponseReason(int reasonStr) {
		mErrorDialog.setData(R.drawable.p_icon_warning,
				getString(reasonStr), R.string.retry, null);
		mErrorDialog.show();
		mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ActivityUtil.restartApp(getActivity());
			}
		});
	}

	/**
	 * Registers a receiver that handles one scan-result broadcast, then starts a scan. If there is
	 * no WifiManager or the scan cannot start, the method reports reasonStr directly.
	 */
	protected void checkWifiDisturb(final int reasonStr) {
		final WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			IntentFilter inf = new IntentFilter();
			inf.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			BroadcastReceiver mWifiScanResultReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// One scan answers this check; later scans are not its business.
					unregisterReceiver(this);
					// Stays 0 when the current SSID is not among the results, so the channel
					// window below is then measured around 0.
					int curFrequency = 0;
					String ssid = NetworkUtil
							.getCurrentWifiSSID(getActivity());
					if (ssid != null) {
						List<ScanResult> results1 = wifiManager
								.getScanResults();
						for (int i = 0; i < results1.size(); i++) {
							ScanResult item = results1.get(i);
							if(item.SSID.equals(ssid))
							{
								curFrequency = item.frequency;
								break;
							}
						}
						// count networks near the current channel with a usable signal
						int similarWifi = 0;
						for (int i = 0; i < results1.size(); i++) {
							ScanResult item = results1.get(i);
							Log.d(TAG, item.SSID + " " + item.frequency);
							// Example: if the current network is on 2437 MHz, a network on 2452
							// (difference 15) with a level of 2 or more on the 0–4 scale counts,
							// while one on 2462 (difference 25) does not. The current network
							// counts too if its signal is strong enough.
							if (Math.abs(item.frequency - curFrequency) <= 20
									&& WifiManager.calculateSignalLevel(
											item.level, 5) >= 2) {
								similarWifi++;
							}
						}
						// Three or more nearby strong networks switch the message to the
						// interference reason. Fewer keep the original reason.
						if (similarWifi < 3) {
							showNoResponseReason(reasonStr);
						} else {
							showNoResponseReason(R.string.error_wifi_disturb);
						}
					} else {
						showNoResponseReason(reasonStr);
					}
				}
			};
			this.registerReceiver(mWifiScanResultReceiver, inf);
			// When startScan returns false no result broadcast is expected, so the receiver is
			// removed here and the original reason is shown right away.
			if(!wifiManager.startScan())
			{
				unregisterReceiver(mWifiScanResultReceiver);
				showNoResponseReason(reasonStr);
			}
		} else {
			showNoResponseReason(reasonStr);
		}
	}


}
