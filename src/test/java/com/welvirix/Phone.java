/*
 * Sets up the Robolectric application's view of its network and storage by writing into the
 * shadows of ConnectivityManager, WifiManager, WifiInfo and the environment. Both join overloads
 * end in the two-argument one. That one always mounts external storage and rereads the storage
 * options, then either drops the network or connects Wi-Fi with a fixed SSID and DHCP gateway
 * chosen by the network name. Later calls replace the active network set by earlier ones.
 */
package com.welvirix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.midenor.util.StorageOptions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Puts the Robolectric phone on a network: "none", "home" (a home router's Wi-Fi), "camera"
 * (the camera's Wi-Fi, gateway 192.168.42.1) or "a9" (the A9 camera's, gateway 10.98.32.1).
 * Only the phone's view of the network changes; the app's fixed hosts are pointed at this
 * machine by the settings, so nothing is sent to those addresses. The phone's external storage is
 * mounted, as on a phone, and the app keeps its files there (as it chose when it started).
 */
public final class Phone {

	private Phone() {
	}

	public static void join(String network) {
		join(network, null);
	}

	/** As join(network), with the network's SSID given (null: the default one of that network). */
	public static void join(String network, String ssidOrNull) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Storage is mounted before determineStorageOptions runs, on every call including "none",
		// so the options are read with external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageOptions.determineStorageOptions(context);
		// A null network throws here. Any name other than none, camera and a9 falls to the home
		// router branch below.
		if (network.equals("none")) {
			// Sets no active network and turns Wi-Fi off; the SSID and DHCP shadows keep whatever
			// they held before.
			shadowOf(cm).setActiveNetworkInfo(null);
			wm.setWifiEnabled(false);
			return;
		}
		String ssid;
		int gateway;
		if (network.equals("camera")) {
			ssid = "ParaShootPM_1234";
			// The first octet goes in the lowest byte, the order DhcpInfo uses, and shifts bind
			// tighter than |: 192 | 43008 | 2752512 | 16777216 gives 19572928.
			gateway = 192 | 168 << 8 | 42 << 16 | 1 << 24;
		} else if (network.equals("a9")) {
			ssid = "A9_5678";
			gateway = 10 | 98 << 8 | 32 << 16 | 1 << 24;
		} else {
			ssid = "HomeRouter";
			gateway = 192 | 168 << 8 | 1 << 16 | 1 << 24;
		}
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Android reports a named SSID inside double quotes, so the name is wrapped. A given
		// ssidOrNull replaces only the name, not the gateway.
		shadowOf(info).setSSID("\"" + (ssidOrNull != null ? ssidOrNull : ssid) + "\"");
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = gateway;
		shadowOf(wm).setDhcpInfo(dhcp);
	}
}
