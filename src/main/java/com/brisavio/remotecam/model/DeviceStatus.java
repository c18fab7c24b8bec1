/*
 * Holds a snapshot of a camera's status built from a JSON object: video and photo resolution,
 * adapter and battery values, storage strings, recording and timelapse state, and capture mode.
 * The JSON constructor reads each field with a default of 0 and accepts an alternate key for
 * several fields. toJSONObject writes the fields back under one key each, so a round trip replaces
 * alternate keys with the primary ones.
 */
package com.brisavio.remotecam.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -578923420511273178L;

	private int video_res, photo_res, adapter, battery, rec_timelapse, rec_status,tl_num;

	public int getTl_num() {
		return tl_num;
	}

	public void setTl_num(int tl_num) {
		this.tl_num = tl_num;
	}

	private String available, capacity;
	private int capture_mode;

	public DeviceStatus() {
	}

	/**
	 * A null object leaves every field at its Java default, the same as the no-argument
	 * constructor.
	 */
	public DeviceStatus(JSONObject obj) {
		if (null != obj) {
			video_res = getInt(obj, "vres", 0);
			photo_res = getInt(obj, "pres", 0);
			adapter = getInt(obj, "adapter", 0);
			battery = getInt(obj, "battery", 0);
			// Uses the "available" key unless getString returns null for it, in which case it
			// falls back to "free"; capacity does the same with "total".
			available = (getString(obj, "available") != null) ? getString(obj,
					"available") : getString(obj, "free");
			capacity = (getString(obj, "capacity") != null) ? getString(obj,
					"capacity") : getString(obj, "total");
			// The -1 default works as a presence test: if reading "rec_timelapse" with default -1
			// gives anything else, that key is used, otherwise "tl_int". A stored value of exactly
			// -1 also falls through to "tl_int". capture_mode below follows the same pattern with
			// "cap_mode".
			rec_timelapse = (getInt(obj, "rec_timelapse", -1) != -1) ? getInt(
					obj, "rec_timelapse", 0) : getInt(obj, "tl_int", 0);

			rec_status = getInt(obj, "rec_status", 0);

			tl_num = getInt(obj, "tl_num", 0);
			
			capture_mode = (getInt(obj, "capture_mode", -1) != -1) ? getInt(
					obj, "capture_mode", 0) : getInt(obj, "cap_mode", 0);
		}
	}

	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		// A JSONException from put is printed and swallowed, so the caller gets whichever keys
		// were added before the failure.
		try {
			obj.put("vres", video_res);
			obj.put("rec_status", rec_status);
			obj.put("rec_timelapse", rec_timelapse);
			obj.put("capacity", capacity);
			obj.put("capture_mode", capture_mode);
			obj.put("available", available);
			obj.put("battery", battery);
			obj.put("adapter", adapter);
			obj.put("pres", photo_res);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public int getVideo_res() {
		return video_res;
	}

	public void setVideo_res(int video_res) {
		this.video_res = video_res;
	}

	public int getPhoto_res() {
		return photo_res;
	}

	public void setPhoto_res(int photo_res) {
		this.photo_res = photo_res;
	}

	public int getAdapter() {
		return adapter;
	}

	public void setAdapter(int adapter) {
		this.adapter = adapter;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public int getRec_timelapse() {
		return rec_timelapse;
	}

	public void setRec_timelapse(int rec_timelapse) {
		this.rec_timelapse = rec_timelapse;
	}

	public int getRec_status() {
		return rec_status;
	}

	public void setRec_status(int rec_status) {
		this.rec_status = rec_status;
	}

	public int getCapture_mode() {
		return capture_mode;
	}

	public void setCapture_mode(int capture_mode) {
		this.capture_mode = capture_mode;
	}

}
