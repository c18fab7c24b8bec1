/*
 * Holds a ready flag and a path, filled from the "Ready_flag" and "Path" keys of a JSON object or
 * set through setters; the defaults are 0 and an empty string.
 */
package com.midenor.middleware.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestMedia {

	private int Ready_flag = 0;
	private String path = "";

	public LatestMedia() {
	}

	public LatestMedia(JSONObject jsonObj) {
		try {
			// The keys are read in order. A missing or non-numeric Ready_flag skips Path as well,
			// leaving both defaults.
			Ready_flag = jsonObj.getInt("Ready_flag");
			path = jsonObj.getString("Path");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getReady_flag() {
		return Ready_flag;
	}

	public void setReady_flag(int ready_flag) {
		Ready_flag = ready_flag;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
