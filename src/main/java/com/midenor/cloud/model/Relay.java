/*
 * Holds a relay's inuse value and name as strings, read once from a JSON object.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class Relay extends JSONObjectHelper {
	

	private String inuse;
	private String name;

	public Relay(JSONObject obj) {

		inuse=getString(obj,"inuse");
		name=getString(obj,"name");

	}

	public String getInuse() {
		return inuse;
	}

	public String getName() {
		return name;
	}


}
