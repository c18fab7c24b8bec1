/*
 * Wraps a camera's model name, firmware version and serial number read from JSON, and writes them
 * back under the same keys "model", "fw_ver" and "serial_number". getVersionInt reduces the
 * version to a number, and toDevInfo merges this data with a DeviceStatus into a DeviceInfo,
 * naming it through getCamWifiName.
 */
package com.brisavio.remotecam.model;

import com.midenor.boss.model.DeviceInfo;
import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 extends JSONObjectHelper implements Serializable {

	private static final long serialVersionUID = 6543955503122321205L;
	private String ModelName;
	private String Version;
	private String serial_number;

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
	
	public DeviceInfo2() {
		super();
	}

	public DeviceInfo2(JSONObject json) {
		super();
		ModelName = getString(json, "model");
		Version = getString(json, "fw_ver");
		serial_number = getString(json, "serial_number");
	}

	public JSONObject toJSONObject(){
		JSONObject json = new JSONObject();
		try{
			json.put("model", ModelName);
			json.put("fw_ver", Version);
			json.put("serial_number", serial_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Trims, strips every non-digit, then parses, so "1.2.3" becomes 123; a null version, one with
	 * no digits, or one with more digits than an int holds returns 0.
	 */
	public int getVersionInt() {
		int ver = 0;
		if (Version != null) {
			// keep only the digits of the firmware version
			String value = Version.trim().replaceAll("\\D", "");
			try {
				ver = Integer.valueOf(value);
			} catch (Exception e) {
				// no usable number, keep 0
			}
			
		}
		return ver;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}
	
	
	/**
	 * Uses only its arguments, not this instance, and returns null unless both are non-null; the
	 * name is set after model and serial number because getCamWifiName reads them back from info.
	 */
	public DeviceInfo toDevInfo(DeviceInfo2 deviceInfo2, DeviceStatus deviceStatus){
		DeviceInfo info = null;
		if((deviceInfo2 != null)&&(deviceStatus != null)){
			info = new DeviceInfo();
			info.setAvailable(deviceStatus.getAvailable());
			info.setBattery(deviceStatus.getBattery()+"");
			info.setCapacity(deviceStatus.getCapacity());
			info.setModelName(deviceInfo2.getModelName());
			info.setSerialNumber(deviceInfo2.getSerial_number());
			info.setVersion(deviceInfo2.getVersion());
			info.setName(getCamWifiName(info));
			info.setAdapter(deviceStatus.getAdapter());
		}

		return info;
	}

	/**
	 * Joins the model name, an underscore and the last five serial characters, so model "M" with
	 * serial "AB123456" gives "M_23456"; an empty serial returns the initial name, and a serial of
	 * one to four characters makes substring throw.
	 */
	public static String getCamWifiName(DeviceInfo deviceInfo) {
		String serialNumber = deviceInfo.getSerialNumber();
		String name = "";
		final int Length = 5;
		if (serialNumber.length() > 0) {
			if (deviceInfo.getModelName().equals("CompassB")) {
			}
			name = deviceInfo.getModelName()
					+ "_"
					+ serialNumber.substring(serialNumber.length() - Length,
							serialNumber.length());
		}

		return name;
	}
	
}
