/*
 * Wraps one SharedPreferences file. getPrefs fetches it from the application instance, the key
 * builders make per-user or per-device key names, and the typed getters and setters read and write
 * with commit. A key must be read with the same type it was written with, or SharedPreferences
 * throws ClassCastException.
 */
package com.welvirix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.app.WelvirixApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's "user_info" preferences, the file that LoginActivity,
 * RegisterUserActivity and the setting bars also open directly (for example "user", "pw" and
 * "network" are written on one side and read on the other). Needs WelvirixApp.onCreate to have
 * run, since the application instance is the context.
 */
public class PreferenceUtil {

	private static SharedPreferences getPrefs() {
		// Fetched on every call rather than cached; the platform returns the same instance for a
		// file name, so each call costs only a lookup.
		return WelvirixApp.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** Index of the cached head image of one user and head type. */
	public static String CacheIndex(String userId, int headType) {
		// For example, user "42" with head type 1 gives "CacheIndex_42_1"; each combination is its
		// own entry.
		return "CacheIndex_" + userId + "_" + headType;
	}

	/** Whether the how-to-use page of one type is still to be shown. */
	public static String FirstUse(int typeIndex) {
		return "FirstUse_" + typeIndex;
	}

	public static String HasDisableDlna(String serialNumber) {
		// One flag per camera, keyed by the prefix followed by its serial number.
		return "HasDisableDlna_" + serialNumber;
	}

	public static String HasRemindUpgrade(String serialNumber) {
		return "HasRemindUpgrade_" + serialNumber;
	}

	/** Time of the last change of one user's saved Wi-Fi list. */
	public static String LastModifyTime(int userId) {
		// For example, user 7 gives "LastModifyTime_7"; it pairs with SavedWifiList for the same
		// id.
		return "LastModifyTime_" + userId;
	}

	public static String SavedWifiList(int userId) {
		return "SavedWifiList_" + userId;
	}

	public static String NotificationType(int type) {
		return "NotificationType_" + type;
	}

	/** Null when the key is absent. */
	public static String getString(String key) {
		return getPrefs().getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes to disk before returning, on the caller's thread; its success result is
		// ignored.
		getPrefs().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		getPrefs().edit().putLong(key, value).commit();
	}

	/** Never null; a copy the caller may change, since the stored set must not be modified. */
	public static Set<String> getStringSet(String key) {
		// A missing key gives an empty set.
		return new HashSet<String>(getPrefs().getStringSet(key, new HashSet<String>()));
	}

	public static void putStringSet(String key, Set<String> values) {
		getPrefs().edit().putStringSet(key, values).commit();
	}
}
