/*
 * Holds camera fields read from a JSON object: camera name and id, create and break times, stream
 * id and an m3u8 playlist address. The JSON constructor reads each field through the inherited
 * getString helper and then derives ts_url from the playlist address. The no-argument constructor
 * and the setters let an entry be built or changed by hand, and the class is Serializable.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Shift extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -534587726848848578L;
	private String camera_name;
	private String camera_id;
	private String create_time;
	private String break_time;
	private String m3u8;
	private String stream_id;
	private String ts_url;
	
	public String getStream_id() {
		return stream_id;
	}
	public void setStream_id(String stream_id) {
		this.stream_id = stream_id;
	}
	public String getTs_url() {
		return ts_url;
	}
	public void setTs_url(String ts_url) {
		this.ts_url = ts_url;
	}
	public Shift( JSONObject json ){
		// With a null object every field stays null.
		if(json != null){
			camera_name = getString(json, "camera_name");
			camera_id = getString(json, "camera_id");
			break_time = getString(json, "break_time");
			create_time = getString(json, "create_time");
			stream_id = getString(json, "stream_id");
			m3u8 = getString(json, "m3u8");
			// Derives the segment address by rewriting the playlist address, e.g. /hls/cam1.m3u8
			// becomes /livestream/cam1.ts. Each replace swaps every occurrence, not just the
			// first.
			ts_url = m3u8.replace("/hls/", "/livestream/").replace(".m3u8", ".ts");
		}
	}
	public Shift() {
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getCamera_id() {
		return camera_id;
	}
	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}
	public String getCamera_name() {
		return camera_name;
	}
	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}
	public String getBreak_time() {
		return break_time;
	}
	public void setBreak_time(String break_time) {
		this.break_time = break_time;
	}
	public String getM3u8() {
		return m3u8;
	}
	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}
	
}
