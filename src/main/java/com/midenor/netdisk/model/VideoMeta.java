/*
 * Reads a single int, quality, from one encoding object, with 0 passed as the default when the key
 * is missing.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One alternative encoding of a video. quality is the resolution id of VideoRes and goes into the
 * download URL as &quality=.
 */
public class VideoMeta extends JSONObjectHelper {
	private static final long serialVersionUID = 1L;
	private final int quality;

	public VideoMeta(JSONObject obj) {
		quality = getInt(obj, "quality", 0);
	}

	public int getQuality() {
		return quality;
	}
}
