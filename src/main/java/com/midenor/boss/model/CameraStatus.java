/*
 * Keeps every status value as text in one map and converts on read, so keys from either source
 * survive even without a getter, and adding a setting needs only a getter. Setters write decimal
 * text back, keeping the map the single store for both text and number fields. The Wi-Fi part
 * lives apart in mWifiInfo, which starts as a default WifiInfoType and is replaced by either
 * parsing constructor.
 */
package com.midenor.boss.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Camera status and settings. The values are kept as text under their keys, which are the XML
 * tags of the camera's status element and the JSON keys of the cloud reply: model_name, version,
 * time, available and capacity (KB) are text; every other key holds a number, and a missing or
 * non-numeric one reads as 0. The Wi-Fi part is a nested WifiInfo element in XML and flat keys in
 * JSON.
 */
public class CameraStatus implements Serializable {
	private static final long serialVersionUID = 4427003325546829934L;
	/**
	 * Keys go in as they arrive, so a repeated XML tag keeps its last value.
	 */
	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private WifiInfoType mWifiInfo = new WifiInfoType();

	public CameraStatus() {
	}

	/**
	 * Empty elements are skipped; a WifiInfo child fills the Wi-Fi part.
	 */
	public CameraStatus(Node XMLDevInfo) {
		// Text nodes between elements have no children, so the length test below skips them along
		// with empty elements.
		NodeList properties = XMLDevInfo.getChildNodes();
		for (int j = 0; j < properties.getLength(); j++) {
			Node property = properties.item(j);
			// Checked before the length test, because WifiInfo has children and would otherwise be
			// stored as its first child's value.
			if (property.getNodeName().equals("WifiInfo")) {
				mWifiInfo = new WifiInfoType(property);
			} else if (property.getChildNodes().getLength() != 0) {
				// Only the first child's value is kept: <battery>80</battery> stores "80".
				mValues.put(property.getNodeName(), property.getFirstChild().getNodeValue());
			}
		}
	}

	public CameraStatus(JSONObject value) {
		if (value != null) {
			Iterator<String> keys = value.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString stores the text form of any value, so 80 becomes "80" and getInt reads
				// it back as 80.
				mValues.put(key, value.optString(key));
			}
		}
		// Built from the same object, so its flat Wi-Fi keys also sit in mValues.
		mWifiInfo = new WifiInfoType(value);
	}

	/**
	 * A missing key fails on trim and a non-numeric one fails in parseInt; both end in the catch,
	 * so " 7 " gives 7 while null or "7a" gives 0.
	 */
	private int getInt(String key) {
		try {
			return Integer.parseInt(mValues.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Stores the decimal text, so a later getInt returns the same number.
	 */
	private void setInt(String key, int value) {
		mValues.put(key, String.valueOf(value));
	}

	/**
	 * The digits of the version joined into one number: "2.0.4.0" gives 2040. No digits give 0.
	 */
	public int getVersionInt() {
		try {
			// Stripping all non-digits means "v1.2" gives 12; a null version, or one with more
			// digits than an int holds, lands in the catch and gives 0.
			return Integer.valueOf(getVersion().trim().replaceAll("\\D", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public WifiInfoType getmWifiInfo() { return mWifiInfo; }
	public void setmWifiInfo(WifiInfoType wifiInfo) { mWifiInfo = wifiInfo; }

	/**
	 * Text getters return null for an absent key, unlike the numeric ones, which give 0.
	 */
	public String getModel_name() { return mValues.get("model_name"); }
	public String getVersion() { return mValues.get("version"); }
	public String getTime() { return mValues.get("time"); }
	public void setTime(String time) { mValues.put("time", time); }
	public String getAvailable() { return mValues.get("available"); }
	public void setAvailable(String available) { mValues.put("available", available); }
	public String getCapacity() { return mValues.get("capacity"); }
	public void setCapacity(String capacity) { mValues.put("capacity", capacity); }

	public int getApp_type() { return getInt("app_type"); }
	public void setApp_type(int value) { setInt("app_type", value); }
	public int getRec_status() { return getInt("rec_status"); }
	public void setRec_status(int value) { setInt("rec_status", value); }
	public int getBattery() { return getInt("battery"); }
	public void setBattery(int value) { setInt("battery", value); }
	public int getDzoom_step() { return getInt("dzoom_step"); }
	public void setDzoom_step(int value) { setInt("dzoom_step", value); }
	public int getNTC() { return getInt("ntc"); }
	public void setNTC(int value) { setInt("ntc", value); }
	public int getVideo_res() { return getInt("video_res"); }
	public void setVideo_res(int value) { setInt("video_res", value); }
	public int getPhoto_res() { return getInt("photo_res"); }
	public void setPhoto_res(int value) { setInt("photo_res", value); }
	public int getContinue_shooting() { return getInt("continue_shooting"); }
	public void setContinue_shooting(int value) { setInt("continue_shooting", value); }
	/**
	 * From here on there are no setters; these values change only through a constructor.
	 */
	public int getVideo_framerate() { return getInt("video_framerate"); }
	public int getVideoBitrate() { return getInt("video_bitrate"); }
	public int getVideo_fov() { return getInt("video_fov"); }
	public int getVideo_rotation() { return getInt("video_rotation"); }
	public int getFlicker() { return getInt("flicker"); }
	public int getMeter_mode() { return getInt("meter_mode"); }
	public int getWhite_balance() { return getInt("white_balance"); }
	public int getContrast() { return getInt("contrast"); }
	public int getExposure() { return getInt("exposure"); }
	public int getScene_mode() { return getInt("scene_mode"); }
	public int getMic_sensitivity() { return getInt("mic_sensitivity"); }
	public int getSpeaker() { return getInt("speaker"); }
	public int getLed_indicator() { return getInt("led_indicator"); }
	public int getBeep_indicator() { return getInt("beep_indicator"); }
	public int getTime_stamp() { return getInt("time_stamp"); }
	public int getAuto_shutdown_threshold() { return getInt("auto_shutdown_threshold"); }
	public int getAuto_sync() { return getInt("auto_sync"); }
	public int getTimelapse_mode() { return getInt("timelapse_mode"); }
	public int getCardv_enable() { return getInt("cardv_enable"); }
	public int getCardv_interval() { return getInt("cardv_interval"); }
	public int getStream_resolution() { return getInt("stream_resolution"); }
	public int getStream_bitrate() { return getInt("stream_bitrate"); }
	public int getStream_framerate() { return getInt("stream_framerate"); }
	public int getDirect_streaming() { return getInt("direct_streaming"); }
	public int getDirect_cloud() { return getInt("direct_cloud"); }
}
