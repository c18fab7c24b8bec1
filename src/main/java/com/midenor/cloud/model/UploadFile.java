/*
 * Keeps one upload-list entry as text: the constructor saves String.valueOf(obj), "null" for a
 * null obj, and toString returns it unchanged.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One entry of a camera's net-disk upload list (netdisk listUpload).
 * No screen reads its fields; it keeps the reply, and toString gives it back as JSON.
 */
public class UploadFile extends JSONObjectHelper {
	private final String mJson;

	public UploadFile(JSONObject obj) {
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
