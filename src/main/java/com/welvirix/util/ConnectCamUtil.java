/*
 * Starts a camera Wi-Fi connection as soon as it is constructed and shows a loading dialog
 * meanwhile. NetworkController reports back through an anonymous listener, which turns
 * ErrCode.SUCCESS into onSuccess and any other code into onFailed. Callers construct it, call
 * setStatusLs, then call closeLoadingDialog once the outcome is handled.
 */
package com.welvirix.util;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;

/**
 * Joins the Wi-Fi of a scanned camera through a registered NetworkController while a loading
 * dialog shows. The result goes to the listener set with setStatusLs; the caller closes the
 * dialog with closeLoadingDialog.
 */
public class ConnectCamUtil {
	public interface OnStatusRes {
		void onSuccess();

		void onFailed();
	}

	private final WelvirixLoadingDialog mDialog;
	/**
	 * Read when the result arrives, not when the task is queued, so it can be set right after
	 * construction.
	 */
	private OnStatusRes mStatusLs;

	/**
	 * Starts at once: a camera network the phone already knows is joined with its saved
	 * configuration, another one as an open network.
	 */
	public ConnectCamUtil(Context context, NetworkController networkController, ScanResult cam) {
		mDialog = new WelvirixLoadingDialog(context, R.string.connect_to_camera);
		// Back cannot close the dialog, so closeLoadingDialog is how it goes away.
		mDialog.setCancelable(false);
		mDialog.show();
		NetworkController.OnModifyNetworkListener ls = new NetworkController.OnModifyNetworkListener() {
			@Override
			public void onModifyNetwork(ErrCode errCode, NetworkStatus curStatus) {
				// A result that arrives before setStatusLs is dropped and never replayed.
				if (mStatusLs == null) {
					return;
				}
				if (errCode == ErrCode.SUCCESS) {
					mStatusLs.onSuccess();
				} else {
					mStatusLs.onFailed();
				}
			}
		};
		if (NetworkUtil.isConfiguredWifi(context, cam.SSID)) {
			networkController.addConnectConfiguredWiFiTask(NetworkStatus.CONNECT_TYPE_CAM, cam.SSID, ls);
		} else {
			// The empty password joins the camera network as an open one.
			networkController.addConnectWiFiTask(NetworkStatus.CONNECT_TYPE_CAM, cam.SSID, "", ls);
		}
	}

	public void setStatusLs(OnStatusRes ls) {
		mStatusLs = ls;
	}

	public void closeLoadingDialog() {
		// Checked so that a second call, or a call after the dialog closed elsewhere, does
		// nothing.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
