/*
 * Read-only record of the A9 camera's identity, filled once from its JSON reply; every field is
 * kept as text.
 */
package com.midenor.A9boss.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Identity of the A9 camera, from its /info reply {"sn":..,"mac":..,"sw":..}: serial number, MAC
 * address and firmware version.
 */
public class CamInfo extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -8818030930522766377L;
	private String sn;
	private String mac;
	private String sw;

	public CamInfo(JSONObject obj) {
		// There are no setters, so fresh camera data needs a new object.
		sn = getString(obj, "sn");
		mac = getString(obj, "mac");
		sw = getString(obj, "sw");
	}

	public String getSn() {
		return sn;
	}

	public String getMac() {
		return mac;
	}

	public String getSw() {
		return sw;
	}
}
