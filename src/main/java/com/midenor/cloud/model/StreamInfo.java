/*
 * Reads a single int from a stream reply at construction. Unlike its sibling wrappers it keeps no
 * JSON text, so toString is Object's default.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A live stream's state (public getStreamInfo). actual_bitrate is the bitrate the camera is
 * uploading at; a missing value reads as 0.
 */
public class StreamInfo extends JSONObjectHelper {
	private final int actual_bitrate;

	public StreamInfo(JSONObject obj) {
		actual_bitrate = getInt(obj, "actual_bitrate", 0);
	}

	public int getActual_bitrate() {
		return actual_bitrate;
	}
}
