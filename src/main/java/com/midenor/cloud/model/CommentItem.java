/*
 * Stores a comment reply as text: String.valueOf(obj) is taken once in the constructor, with a
 * null obj kept as "null", and toString hands it back.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One comment of a net-disk comment list.
 * No screen reads its fields; it keeps the reply, and toString gives it back as JSON.
 */
public class CommentItem extends JSONObjectHelper {
	private final String mJson;

	public CommentItem(JSONObject obj) {
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
