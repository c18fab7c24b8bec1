/*
 * Wraps one authUrl string, which can be read from a JSON object, copied from another instance
 * with LoadUrl, or duplicated with clone.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPatryYUrl extends JSONObjectHelper implements Cloneable {

	private String authUrl;

	public ThirdPatryYUrl() {
	}

	/**
	 * Shallow copy through Object.clone; returns null if cloning is refused.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	public ThirdPatryYUrl(JSONObject json) {
		if (json != null) {
			try {
				// A missing authUrl key makes getString throw JSONException; the trace is printed
				// and authUrl stays null.
				setAuthUrl(json.getString("authUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void LoadUrl(ThirdPatryYUrl urlInfo) {
		authUrl = urlInfo.getAuthUrl();
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

}
