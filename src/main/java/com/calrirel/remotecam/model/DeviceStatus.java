/*
 * Holds a camera's current status (resolutions, power, storage figures and recording state) as
 * read from a JSONObject, and rebuilds that object on request. The constructor and toJSONObject
 * use the same nine keys, though the two resolutions sit under "vres" and "pres" instead of their
 * field names. Every other member reads or assigns one field.
 */
package com.calrirel.remotecam.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -578923420511273178L;

	private int video_res;
    private int photo_res; 
    private int adapter;
    private int battery;
    /**
     * Storage figures are kept as text, unlike the other status fields, and passed through
     * unparsed.
     */
    private String available;
    private String capacity;
    private int rec_timelapse;
    private int rec_status;
    private int capture_mode;
    
    public DeviceStatus()
    {
    	
    }
    public DeviceStatus(JSONObject value)
    {
    	// A null value leaves every int 0 and both Strings null.
    	if (value != null) {
			video_res = getInt(value, "vres", 0);
			photo_res = getInt(value, "pres", 0);
			adapter = getInt(value, "adapter", 0);
			battery = getInt(value, "battery", 0);
			available = getString(value, "available");
			capacity = getString(value, "capacity");
			rec_timelapse=getInt(value,"rec_timelapse",0);
			rec_status=getInt(value,"rec_status",0);
			capture_mode=getInt(value,"capture_mode",0);

		}
    }
    
    /**
     * Ints are always written, zeros included, while a null available or capacity makes put drop
     * that key. On JSONException the stack trace is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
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
