/*
 * Base class for Wi-Fi direct camera screens that reacts when the camera's Wi-Fi is lost or the
 * camera stops answering. A network listener is active only between onResume and onPause. While
 * NetStatus is true, moving off the configured WifiSSID restarts the app, and a type-1 status that
 * is not connected on type 2 either restarts the app or shows a disconnect dialog. Subclasses pass
 * mOnNoResponseListener to their controllers; it classifies the failure and may run one Wi-Fi scan
 * to blame channel crowding. Every dialog reuses one confirm dialog, is gated by
 * isShowDisconnectDialog, and restarts the app when dismissed.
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

public class WifiDirectBaseActivity extends BaseActivity {

	private static final String TAG = "WifiDirectBaseActivity";
	protected NetworkController mNetStatusReceiver;
	/**
	 * Captured once in onCreate; later SSIDs are compared against it.
	 */
	private String mCurCamSSID; 
	private WelvirixConfirmDialog mErrorDialog;
	/**
	 * When false, every network change event is ignored.
	 */
	private boolean NetStatus = true;
	private boolean autoRestartIfDisconnect = false;
	private boolean isShowDisconnectDialog = true;// whether disconnect and no-response dialogs may be shown

	/** SSID in settings */
	private String WifiSSID = null;

	/**
	 * Leaving this null disables the restart on SSID change.
	 */
	public void setWifiSSID(String wifiSSID) {
		WifiSSID = wifiSSID;
	}

	protected void setAutoRestartIfDisconnect(boolean value) {
		autoRestartIfDisconnect = value;
	}

	protected void setNetStatus(boolean netStatus) {
		NetStatus = netStatus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single dialog instance serves the disconnect and no-response messages alike, so each
		// show replaces the text of the previous one.
		mErrorDialog = new WelvirixConfirmDialog(getActivity(), 1);
		mErrorDialog.setCanceledOnTouchOutside(false);
		mNetStatusReceiver = new NetworkController();
		mCurCamSSID = NetworkUtil.getCurrentWifiSSID(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so no network callbacks arrive while the
		// screen is paused.
		mNetStatusReceiver.registerMessageDetection(getApplicationContext(), onNetStatusChange);
	}
	
	public void setisShowDisconnectDialog(boolean flag){
		isShowDisconnectDialog = flag;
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
			if (NetStatus) {
				// This check runs before the message type is looked at, so an SSID mismatch
				// restarts the app whatever the status says, and the checks below still run
				// afterwards.
				if (WifiSSID != null && !WifiSSID.equals(NetworkUtil.getCurrentWifiSSID(getActivity()))) {
					ActivityUtil.restartApp(getActivity());
				}
				if (status.MsgType == 1) {
					// NetStatus 1 with NetType 2 is treated as connected and takes no action;
					// every other combination for message type 1 counts as a failure.
					if (status.NetStatus == 1 && status.NetType == 2) {

						String curSSID = NetworkUtil.getCurrentWifiSSID(getActivity());

						if (curSSID.equals(mCurCamSSID)) {
							// still on the camera's network
						}
					} else {
						// This means wifi connect fail or have disconnect
						if (autoRestartIfDisconnect) {
							ActivityUtil.restartApp(getActivity());
						} else {
							popupWifiDisconnectDialog();
						}
					}
				}
			}
		}
	};

	protected BossListener.OnNoResponseListener mOnNoResponseListener = new BossListener.OnNoResponseListener() {
		@Override
		public void onNoResponse() {
			// The reason comes back as a string resource id: a Wi-Fi disconnect gets the
			// disconnect dialog, a camera no-response first gets a channel check, and anything
			// else is shown directly.
			int reasonStr = ActivityUtil.checkNoResponseReason(getActivity());
			if (reasonStr == R.string.error_wifi_disconnect) {
				popupWifiDisconnectDialog();
			} else if (R.string.error_cam_noresponse == reasonStr) {
				checkWifiDisturb(reasonStr);
			} else {
				showNoResponseReason(reasonStr);
			}
		}
	};

	private void popupWifiDisconnectDialog() {
		if (isShowDisconnectDialog) {
			mErrorDialog.setData(R.drawable.p_icon_warning, getString(R.string.direct_cam_disconnect_hint), null);
			mErrorDialog.show();
			// The listener is set on each show, and any dismissal, including the retry button,
			// restarts the app.
			mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ActivityUtil.restartApp(getActivity());
				}
			});
		}
	}

	protected void showNoResponseReason(int reasonStr) {
		if (isShowDisconnectDialog) {
			mErrorDialog.setData(R.drawable.p_icon_warning, getString(reasonStr), R.string.retry, null);
			mErrorDialog.show();
			mErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ActivityUtil.restartApp(getActivity());
				}
			});
		}

	}

	/**
	 * Scans nearby networks to decide whether channel crowding explains a camera no-response, then
	 * shows either the crowding message or the original reason. Every failure path falls back to
	 * reasonStr.
	 */
	protected void checkWifiDisturb(final int reasonStr) {
		// 检测wifi信道是否被其他热点分享和干扰
		final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			IntentFilter inf = new IntentFilter();
			inf.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			BroadcastReceiver scanReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// One scan answers this check; later scans are not its business.
					unregisterReceiver(this);
					// Stays 0 when the current SSID is not in the scan results. Wi-Fi frequencies
					// in MHz are far above 20, so then no network counts and reasonStr is shown.
					int curFrequency = 0;
					String ssid = NetworkUtil.getCurrentWifiSSID(getActivity());
					if (ssid != null) {
						List<ScanResult> results = wifiManager.getScanResults();
						for (int i = 0; i < results.size(); i++) {
							ScanResult item = results.get(i);
							if (item.SSID.equals(ssid)) {
								curFrequency = item.frequency;
								break;
							}
						}

						int similarWifi = 0;
						for (int i = 0; i < results.size(); i++) {
							ScanResult item = results.get(i);
							Log.d(TAG, item.SSID + " " + item.frequency);
							// Networks within 20 MHz of the camera's frequency count, including
							// the camera itself. For example, with the camera on 2437, networks on
							// 2437, 2442 and 2452 count but one on 2462 does not.
							if (Math.abs(item.frequency - curFrequency) <= 20 /* Channel interference range */) {
								// calculateSignalLevel with 5 levels returns 0 to 4, so only
								// networks at level 2 or above are counted.
								if (WifiManager.calculateSignalLevel(item.level, 5) >= 2) {
									similarWifi++;
								}
							}
						}
						// Three or more strong networks near the channel, for example the camera
						// plus two neighbours, replace the reason with the Wi-Fi interference
						// message.
						if (similarWifi >= 3) {
							showNoResponseReason(R.string.error_wifi_disturb);
						} else {
							showNoResponseReason(reasonStr);
						}
					} else {
						showNoResponseReason(reasonStr);
					}
				}
			};
			// The receiver is registered before the scan starts, so a fast result is not missed.
			registerReceiver(scanReceiver, inf);
			// If startScan returns false, no scan result is expected, so the receiver is removed
			// and the original reason is shown at once.
			if (!wifiManager.startScan()) {
				unregisterReceiver(scanReceiver);
				showNoResponseReason(reasonStr);
			}
		} else {
			showNoResponseReason(reasonStr);
		}
	}
}
