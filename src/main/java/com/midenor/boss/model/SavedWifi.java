/*
 * Holds one saved network name and password as public fields, optionally read from the JSON keys
 * ssid and password.
 */
package com.midenor.boss.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class SavedWifi extends JSONObjectHelper {
	public SavedWifi() {
	}

	public SavedWifi(JSONObject obj) {
		this.ssid = getString(obj, "ssid");
		this.password = getString(obj, "password");
	}

	public String ssid;
	public String password;
}
