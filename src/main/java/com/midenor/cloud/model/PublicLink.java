/*
 * Wraps a share-link reply by storing its text once: String.valueOf(obj) gives "null" for a null
 * obj. toString returns exactly that string.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A share link made for a camera or a video (camera createPublicLink, public makeShareLinkFor*).
 * No screen reads its fields; it keeps the reply, and toString gives it back as JSON.
 */
public class PublicLink extends JSONObjectHelper {
	private final String mJson;

	public PublicLink(JSONObject obj) {
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
