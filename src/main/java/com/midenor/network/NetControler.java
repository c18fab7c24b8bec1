/*
 * Wraps WifiManager and ConnectivityManager calls that are reached by reflection, because these
 * methods are hidden or absent on some phones. openHotPoint and switchToWifi each start a thread
 * that makes the change. The thread then polls every POLL ms until the state is reached or a time
 * limit passes, and posts the result to the main-thread Handler. Reflection failures are logged
 * and read as false or as no change, so callers see only the polled outcome.
 */
package com.midenor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midenor.util.NetworkUtil;
import com.midenor.util.WifiAdmin;

/**
 * Puts the phone on the network a camera streams through: its own hotspot (with mobile data) or
 * a Wi-Fi router. The work runs on a background thread and the results reach the listeners on
 * the main thread.
 */
public class NetControler {
	private static final String TAG = "NetControler";
	/**
	 * Time limits in milliseconds. With POLL at 500 ms, the hotspot is rechecked at most 5000 /
	 * 500 = 10 times and the router at most 20000 / 500 = 40 times.
	 */
	private static final int HOTSPOT_WAIT = 5000;
	private static final int WIFI_WAIT = 20000;
	private static final int POLL = 500;
	private final Context mContext;
	/**
	 * Bound to the main looper, so listener calls run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface onHotPointOpenListener {
		void onOpenListener(boolean mobileDataOpenSuccess, boolean hotPointOPenSuccess);
	}

	public interface onSwitchToWifiListener {
		/**
		 * code 1: the phone is on the router; 0: it did not get there in time.
		 */
		void onSwitchWifi(int code);
	}

	public NetControler(Context context) {
		// Keeping the application context means the threads started here hold no reference to the
		// caller's context.
		mContext = context.getApplicationContext();
	}

	/**
	 * Reads a boolean getter of ConnectivityManager by name, such as "getMobileDataEnabled".
	 * false when the phone does not offer it.
	 */
	public boolean getMobileDataStatus(String getterName) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Any failure, such as a missing method or a null or non-boolean result, is logged and
			// read as false.
			return (Boolean) cm.getClass().getMethod(getterName).invoke(cm);
		} catch (Exception e) {
			Log.e(TAG, getterName + ": " + e);
			return false;
		}
	}

	/**
	 * Turns the phone's hotspot on as name with WPA password pwd, then reports whether mobile data
	 * and the hotspot are on. Phones that do not let apps switch the hotspot report it as the user
	 * left it.
	 */
	public void openHotPoint(final String name, final String pwd, final onHotPointOpenListener ls) {
		new Thread(() -> {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = name;
			config.preSharedKey = pwd;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			setWifiApEnabled(wm, config, true);
			boolean hotPoint = isWifiApEnabled(wm);
			// The first check comes right after the request; after that, each pass sleeps for POLL
			// ms and checks again.
			for (int waited = 0; !hotPoint && waited < HOTSPOT_WAIT; waited += POLL) {
				sleep();
				hotPoint = isWifiApEnabled(wm);
			}
			// Mobile data is only read, never switched on, so a phone with data off reports false
			// here even when the hotspot is on.
			final boolean mobileData = getMobileDataStatus("getMobileDataEnabled");
			final boolean hotPointOpen = hotPoint;
			mHandler.post(() -> ls.onOpenListener(mobileData, hotPointOpen));
		}, TAG).start();
	}

	/**
	 * Turns the hotspot off and joins the router ssid (open when pwd is empty), waiting up to 20 s
	 * for the phone to be connected to it.
	 */
	public void switchToWifi(Context context, final String ssid, final String pwd, final onSwitchToWifiListener ls) {
		final Context appContext = context.getApplicationContext();
		new Thread(() -> {
			// If the phone is already on ssid, nothing is changed, and the check below passes at
			// once.
			if (!isOnWifi(appContext, ssid)) {
				WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				// A null configuration is passed because turning the hotspot off needs none.
				setWifiApEnabled(wm, null, false);
				WifiAdmin admin = new WifiAdmin(appContext);
				// The type argument depends on pwd alone. addNetwork's result is not checked, so a
				// failed add shows up only as code 0 after the wait.
				admin.addNetwork(admin.CreateWifiInfo(ssid, pwd, pwd == null || pwd.length() == 0 ? 1 : 3));
			}
			boolean onWifi = isOnWifi(appContext, ssid);
			for (int waited = 0; !onWifi && waited < WIFI_WAIT; waited += POLL) {
				sleep();
				onWifi = isOnWifi(appContext, ssid);
			}
			final int code = onWifi ? 1 : 0;
			mHandler.post(() -> ls.onSwitchWifi(code));
		}, TAG).start();
	}

	/**
	 * Turns Wi-Fi on (the hotspot off first) or off. Phones that do not let apps switch Wi-Fi
	 * stay as they are.
	 */
	public void wifiSwitch(Context context, boolean enabled) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (enabled) {
			setWifiApEnabled(wm, null, false);
		}
		// The boolean that setWifiEnabled returns is not read, so a refusal goes unreported.
		wm.setWifiEnabled(enabled);
	}

	private static boolean isOnWifi(Context context, String ssid) {
		// A matching SSID without a connection still counts as not on the router, so the wait goes
		// on.
		return ssid.equals(NetworkUtil.getCurrentWifiSSID(context)) && NetworkUtil.isConnected(context);
	}

	/**
	 * WifiManager.setWifiApEnabled exists only on older phones; elsewhere nothing changes.
	 */
	private static void setWifiApEnabled(WifiManager wm, WifiConfiguration config, boolean enabled) {
		try {
			if (enabled) {
				// Wi-Fi is switched off before the hotspot is turned on; when the hotspot is being
				// turned off, Wi-Fi is left as it is.
				wm.setWifiEnabled(false);
			}
			wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(wm, config, enabled);
		} catch (Exception e) {
			Log.e(TAG, "setWifiApEnabled: " + e);
		}
	}

	private static boolean isWifiApEnabled(WifiManager wm) {
		try {
			return (Boolean) wm.getClass().getMethod("isWifiApEnabled").invoke(wm);
		} catch (Exception e) {
			Log.e(TAG, "isWifiApEnabled: " + e);
			return false;
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(POLL);
		} catch (InterruptedException e) {
			// Once the flag is set, each later sleep throws at once, so a polling loop runs
			// through its remaining passes without waiting.
			Thread.currentThread().interrupt();
		}
	}
}
