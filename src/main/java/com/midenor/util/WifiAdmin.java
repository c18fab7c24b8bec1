/*
 * Wraps the system WifiManager to build Wi-Fi configurations and join networks with them.
 * CreateWifiInfo makes a configuration, and addNetwork registers it if needed and asks the system
 * to switch to it. Results are only logged; nothing is returned to the caller.
 */
package com.midenor.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Joins Wi-Fi networks through WifiManager.
 */
public class WifiAdmin {
	private static final String TAG = "WifiAdmin";
	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context is used so the manager does not hold on to the caller's context,
		// which may be an Activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Connects to the network, adding it first unless it is already configured (networkId set).
	 * Wi-Fi is turned on when off. The connection itself completes later.
	 */
	public void addNetwork(WifiConfiguration config) {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// When addNetwork returns -1, the system has rejected the configuration; the id is used
		// regardless, and the outcome shows only in the log.
		int netId = config.networkId != -1 ? config.networkId : mWifiManager.addNetwork(config);
		// Passing true disables the other configured networks, so the phone moves to this one.
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		Log.d(TAG, "addNetwork " + config.SSID + " id " + netId + " enabled " + enabled);
	}

	/**
	 * A configuration for ssid: type 3 is WPA/WPA2 with the password, any other type an open
	 * network.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Double quotes mark the SSID as plain text rather than hex, so "cam" is stored as
		// "\"cam\"".
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			// The pass phrase is quoted for the same reason, as text rather than a hex key.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			// KeyMgmt.NONE with no WEP keys configures an open network.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}
}
