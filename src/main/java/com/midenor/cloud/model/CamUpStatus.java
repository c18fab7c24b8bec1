/*
 * Keeps only the text of a JSON reply. The constructor stores String.valueOf(obj), which is "null"
 * for a null obj, and toString returns that text unchanged.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A camera's upload status (camera getUpStatus).
 * No screen reads its fields; it keeps the reply, and toString gives it back as JSON.
 */
public class CamUpStatus extends JSONObjectHelper {
	private final String mJson;

	public CamUpStatus(JSONObject obj) {
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
