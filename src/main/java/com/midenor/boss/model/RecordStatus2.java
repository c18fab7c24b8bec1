/*
 * Builds a device status snapshot from either an XML element or a JSON object, then exposes each
 * field through getters and setters. The XML path walks child elements, maps each known tag to a
 * field and logs unknown tags. The JSON path reads a fixed key list and stops at the first
 * failure. The constructors leave different defaults: only the no-argument one sets memory to
 * empty and battery to 5, and only a complete JSON read sets ntc to 1.
 */
package com.midenor.boss.model;

import android.util.Log;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecordStatus2 {
	private final static String TAG = "RecordStatus2";
	private int capture_mode;
	private int dzoom_step;
	private int rec_status;
	private String memory;
	private int battery;
	private int video_res;
	private int photo_res;
	private int ntc;
	private int rec_timelapse;
	private int streaming;
	private int stream_resolution;
	private int file_uploading;
	private int fw_upgrading;
	
	/**
	 * Defaults for a status not yet read from the device. The XML and JSON constructors do not
	 * apply them, so there battery starts at 0 and memory at null unless they are read.
	 */
	public RecordStatus2(){
		memory = "";
		battery = 5;
	}
	
	/**
	 * Later duplicate tags overwrite earlier ones. A non-numeric value in any integer tag throws
	 * NumberFormatException out of the constructor.
	 */
	public RecordStatus2(Node XMLDevInfo){
		NodeList properties =  XMLDevInfo.getChildNodes();
		
		for (int j = 0; j < properties.getLength(); j++) {
			Node property = properties.item(j);
			
			// Skips empty elements and also text nodes such as whitespace between tags, since
			// neither has children; this keeps getFirstChild() from returning null below.
			if(property.getChildNodes().getLength() == 0){
				continue;
			}
			
			String nodeName = property.getNodeName();
			
			if(nodeName.equals("memory")){
				memory = property.getFirstChild().getNodeValue();
			}
			else if(nodeName.equals("capture_mode")){
				capture_mode = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("mode")){
				capture_mode = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("dzoom_step")){
				dzoom_step = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("rec_status")){
				rec_status = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("battery")){
				battery = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("video_res")){
				video_res = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("photo_res")){
				photo_res = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("ntc")){
				ntc = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("rec_timelapse")){
				rec_timelapse = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("recording_timelapse")){
				rec_timelapse = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("streaming")){
				streaming = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("file_uploading")){
				file_uploading = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("stream_resolution")){
				stream_resolution = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("fw_upgrading")){
				fw_upgrading = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else{
				Log.e(TAG, "Node("+nodeName+":"+property.getFirstChild().getNodeValue()+") not recevie");
			}
		}
	}
	
	/**
	 * Keys are read in order, and the first missing or mistyped key throws JSONException, which is
	 * caught below. Every field after it keeps its default: for example, without "photo_res" the
	 * fields battery through stream_resolution stay 0 or null and ntc stays 0.
	 */
	public RecordStatus2(JSONObject value) {
		try{
			dzoom_step = value.getInt("dzoom_step");
			capture_mode = value.getInt("capture_mode");
			rec_timelapse = value.getInt("rec_timelapse");
			rec_status = value.getInt("rec_status");
			photo_res = value.getInt("photo_res");
			battery = value.getInt("battery");
			memory = value.getString("memory");
			video_res = value.getInt("video_res");
			file_uploading = value.getInt("file_uploading");
			streaming = value.getInt("streaming");
			stream_resolution = value.getInt("stream_resolution");
			// Reached only when every key above parsed, so ntc is 1 only after a complete read.
			ntc = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode accessors read and write capture_mode, the field that both the 'capture_mode' and
	 * 'mode' tags fill.
	 */
	public int getMode() {
		return capture_mode;
	}

	public void setMode(int mode) {
		this.capture_mode = mode;
	}

	public int getDzoom_step() {
		return dzoom_step;
	}

	public void setDzoom_step(int dzoom_step) {
		this.dzoom_step = dzoom_step;
	}

	public int getRec_status() {
		return rec_status;
	}

	public void setRec_status(int rec_status) {
		this.rec_status = rec_status;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public int getVideo_res() {
		return video_res;
	}

	public void setVideo_res(int video_res) {
		this.video_res = video_res;
	}

	/**
	 * Photo size accessors map to the photo_res field.
	 */
	public int getPhoto_size() {
		return photo_res;
	}

	public void setPhoto_size(int photo_size) {
		this.photo_res = photo_size;
	}

	public int getNtc() {
		return ntc;
	}

	public void setNtc(int ntc) {
		this.ntc = ntc;
	}

	/**
	 * Recording timelapse accessors map to the rec_timelapse field.
	 */
	public int getRecording_timelapse() {
		return rec_timelapse;
	}

	public void setRecording_timelapse(int recording_timelapse) {
		this.rec_timelapse = recording_timelapse;
	}

	public int getStreaming() {
		return streaming;
	}

	public void setStreaming(int streaming) {
		this.streaming = streaming;
	}

	public int getFile_uploading() {
		return file_uploading;
	}

	public void setFile_uploading(int file_uploading) {
		this.file_uploading = file_uploading;
	}

	public int getStream_resolution() {
		return stream_resolution;
	}

	public void setStream_resolution(int stream_resolution) {
		this.stream_resolution = stream_resolution;
	}

	public int getFw_upgrading() {
		return fw_upgrading;
	}

	public void setFw_upgrading(int fw_upgrading) {
		this.fw_upgrading = fw_upgrading;
	}
	
	

}
