/*
 * Stores one day entry of a stream reply as its JSON text; a null obj is kept as "null", and
 * toString returns the saved string.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One day of a camera's recorded stream (an entry of getMoveArea's "days").
 * No screen reads its fields; it keeps the reply, and toString gives it back as JSON.
 */
public class StreamDay extends JSONObjectHelper {
	private final String mJson;

	public StreamDay(JSONObject obj) {
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
