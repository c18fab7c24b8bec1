/*
 * Holds one camera setting as text, read from JSON, with a value the caller may change and an
 * option list the caller may attach.
 */
package com.midenor.A9boss.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One setting of the A9 camera, from a /ctrl/get reply {"code":0,"key":K,"value":V}.
 */
public class A9CamSetting extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = 2954153300162251406L;
	private String key;
	private String value;
	/**
	 * The values the setting can take, where the camera's reply does not list them.
	 */
	private String[] opts;

	public A9CamSetting(JSONObject obj) {
		// Only key and value are read; the reply's code is ignored, and opts stays null until
		// setOpts is called.
		key = getString(obj, "key");
		value = getString(obj, "value");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOpts(String[] opts) {
		this.opts = opts;
	}
}
