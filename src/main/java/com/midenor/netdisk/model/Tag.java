/*
 * Stores the category's JSON as text and returns it unchanged from toString, so a Tag can be
 * passed on as a string and parsed again.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A post category (an entry of findPostCategoryList). No screen reads its fields; it keeps the
 * reply, and toString gives it back as JSON.
 */
public class Tag extends JSONObjectHelper {
	private final String mJson;

	public Tag(JSONObject obj) {
		// A null object is kept as the text "null".
		mJson = String.valueOf(obj);
	}

	@Override
	public String toString() {
		return mJson;
	}
}
