/*
 * Gives subclasses typed readers for fields of org.json objects. Each one wraps the throwing
 * getter and turns a null object, a missing key or an unconvertible value into a default. The
 * class implements Serializable, so subclass models can be passed wherever a Serializable is
 * required.
 */
package com.midenor.util;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON models: reads a key of a JSON object without throwing. A null object, an
 * absent key or a value of the wrong type gives the default (null for strings, objects and
 * arrays); a JSON null string is read as null.
 */
public class JSONObjectHelper implements Serializable {

	protected String getString(JSONObject obj, String key) {
		// isNull is true both for an absent key and for an explicit JSON null, so neither case
		// reaches getString.
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		try {
			// getString converts numbers and booleans to text, so {"id": 5} reads as "5".
			return obj.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	protected int getInt(JSONObject obj, String key, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			// getInt also accepts numeric strings and truncates fractions, so "12" and 12.7 both
			// give 12; "abc" gives defaultValue.
			return obj.getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	protected long getLong(JSONObject obj, String key, long defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			// The same coercion as getInt, into a long.
			return obj.getLong(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	protected boolean getBoolean(JSONObject obj, String key, boolean defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			// getBoolean accepts a boolean or the strings "true" and "false" in any case; 1 or 0
			// give defaultValue.
			return obj.getBoolean(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	protected JSONObject getJSonObject(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		try {
			// A key holding a string or an array gives null rather than an exception.
			return obj.getJSONObject(key);
		} catch (JSONException e) {
			return null;
		}
	}

	protected JSONArray getJSonArray(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		try {
			// A key holding a string or an object gives null rather than an exception.
			return obj.getJSONArray(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
