/*
 * Carries a camera's model name, firmware version and serial number, read from and written to a
 * JSONObject under "model", "fw_ver" and "serial_number", with the same three keys used both ways.
 */
package com.calrirel.remotecam.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 extends JSONObjectHelper implements Serializable{

	private static final long serialVersionUID = 6543955503122321205L;
	private String serial_number;
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("model", ModelName);
			obj.put("fw_ver", Version);
			obj.put("serial_number", serial_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
	private String ModelName;
	private String Version;
	
	public String getModelName() {
		return ModelName;
	}
	public void setModelName(String modelName) {
		ModelName = modelName;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	
	public DeviceInfo2()
	{}
	
	public DeviceInfo2(JSONObject value)
	{
		ModelName = getString(value, "model");
		Version = getString(value, "fw_ver");
		serial_number=getString(value,"serial_number");
	}
	
	/**
	 * Keeps only the digits of Version and parses them, so "v1.2.10" gives 1210. A null Version, a
	 * version with no digits, or a digit run beyond int range leaves the result at 0, and the
	 * parse exception is swallowed.
	 */
	public int getVersionInt() {
		int int_static = 0;
		if (Version != null) {
			String value = Version.trim().replaceAll("\\D", "");
			try {
				int_static = Integer.valueOf(value);
			} catch (Exception e) {
			}
		}
		return int_static;
	}
	public String getSerial_number() {
		return serial_number;
	}
	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}
	
}
