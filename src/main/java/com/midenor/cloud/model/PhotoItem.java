/*
 * Keeps a start-screen picture reply only as text: the constructor stores String.valueOf(obj),
 * "null" when obj is null, and toString returns it.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * The picture the service names for the app's start screen (public getAppStart).
 * No screen reads its fields; it keeps the reply, and toString gives it back as JSON.
 */
public class PhotoItem extends JSONObjectHelper {
	private final String mJson;

	public PhotoItem(JSONObject obj) {
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
