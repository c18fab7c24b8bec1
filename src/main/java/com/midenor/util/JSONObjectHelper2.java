/*
 * Wraps an org.json JSONObject for subclasses, giving typed reads that fall back to null or a
 * caller's default instead of throwing, and writes that print and swallow JSONException. When
 * parsing fails, the string constructor leaves the wrapped object null, and every reader then
 * returns its fallback.
 */
package com.midenor.util;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectHelper2 implements Serializable {

	private final static String TAG = "JSONObjectHelper";
	// JSONObject is not serializable; subclasses keep what they read from it in their own fields.
	private transient JSONObject josnValue = null;
		
	public JSONObjectHelper2(String json) {
		try {
			// Invalid JSON is only printed, so the object stays null instead of the constructor
			// failing.
			josnValue = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObjectHelper2(JSONObject obj) {
		josnValue = obj;
	}
	
	public JSONObject getJSonObject(String value){
		JSONObject object = null;
		if(josnValue != null)
		try {
			// Returns null when the key is missing or its value is not a JSON object.
			object = josnValue.getJSONObject(value);
		} catch (JSONException e) {
		}
		return object;
		
	}

	protected String getString(String key) {
		
		if (josnValue == null) {
			return null;
		}
		String str = null;
		try {			
			str = josnValue.getString(key);
			if (str == null) {
				return null;
			}
			// org.json reads a JSON null as the text "null", so that text in any letter case is
			// returned as null, just like a missing key.
			if (str.toLowerCase(Locale.getDefault()).equals("null")) {
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
		return str;
	}

	@Override
	public String toString() {
		return josnValue != null ? josnValue.toString() : super.toString();
	}

	protected long getLong(String key, long defaultValue) {
		long value = defaultValue;
		if (josnValue != null) {
			// A missing key, or a value that org.json cannot convert to long, yields defaultValue.
			try {
				value = josnValue.getLong(key);
			} catch (JSONException e) {
				value = defaultValue;
			}
		}
		return value;
	}

	protected int getInt(String key, int defaultValue) {
		int value = defaultValue;
		if (josnValue != null) {
			try {
				value = josnValue.getInt(key);
			} catch (JSONException e) {

				value = defaultValue;
			}
		}
		return value;
	}

	protected void put(String key, String value) {
		try {
			// The put methods assume the object exists: after a failed parse, or once
			// deserialization has cleared the transient field, they throw NullPointerException.
			josnValue.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void put(String key, int value) {
		try {
			josnValue.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void put(String key, long value) {
		try {
			josnValue.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void put(String key, JSONObject value) {
		try {
			josnValue.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
