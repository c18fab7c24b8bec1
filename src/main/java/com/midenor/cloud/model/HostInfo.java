/*
 * Holds the netdisk and web host names, their IP addresses and a stamp. All are read once from a
 * JSON object in the constructor, and the class offers only getters, so the values cannot change
 * after construction.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class HostInfo extends JSONObjectHelper {
	private String NETDISK_HOST;
	private long CURRENT_STAMP;
	private String NETDISK_HOST_IP;
	private String WEB_HOST;
	private String WEB_HOST_IP;

	public HostInfo(JSONObject obj) {

		NETDISK_HOST=getString(obj,"NETDISK_HOST");
		NETDISK_HOST_IP=getString(obj,"NETDISK_HOST_IP");
		WEB_HOST=getString(obj,"WEB_HOST");
		WEB_HOST_IP=getString(obj,"WEB_HOST_IP");
		// CURRENT_STAMP is the only numeric field, and 0 is passed to getLong as its default.
		CURRENT_STAMP=getLong(obj,"CURRENT_STAMP",0);
	}

	public String getNETDISK_HOST() {
		return NETDISK_HOST;
	}

	public String getNETDISK_HOST_IP() {
		return NETDISK_HOST_IP;
	}

	public String getWEB_HOST() {
		return WEB_HOST;
	}

	public String getWEB_HOST_IP() {
		return WEB_HOST_IP;
	}

	public long getCURRENT_STAMP() {
		return CURRENT_STAMP;
	}

}
