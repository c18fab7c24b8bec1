/*
 * Reports whether the device has a connected active network, asking the platform connectivity
 * service on every call rather than caching an answer.
 */
package com.galdetec.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * True when the active network (mobile, home Wi-Fi or a camera's Wi-Fi) is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service counts as offline instead of throwing.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
