/*
 * Adds a recorded item's id, key, duration, title, thumbnail, description and camera id to the
 * live-address model, all read from the same JSON object. The superclass constructor first reads
 * streamid, port and host from that object.
 */
package com.midenor.cloud.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MovItem extends LiveAddr{

	private static final long serialVersionUID = 123234234234L;
		
	private String id;
	private String description;
	private String duration;
	private String valid_key;
	private String thumbnail;	
	private String camera_id;
	private String title;

	/**
	 * Each key is read in its own try block, so a key that getString rejects leaves only that
	 * field null and the remaining keys are still read. A null value throws NullPointerException
	 * in the superclass constructor before any of these reads run.
	 */
	public MovItem(JSONObject value){
		super(value);
		try{
			id = value.getString("id");
		}catch(JSONException e){
		}
		try{
			valid_key = value.getString("valid_key");
		}catch(JSONException e){
		}
		try{
			duration = value.getString("duration");
		}catch(JSONException e){
		}
		try{
			title = value.getString("title");
		}catch(JSONException e){
		}
		try{
			thumbnail = value.getString("thumbnail");
		}catch(JSONException e){
		}
		try{
			description = value.getString("description");
		}catch(JSONException e){
		}
		try{
			camera_id = value.getString("camera_id");
		}catch(JSONException e){
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValid_key() {
		return valid_key;
	}

	public void setValid_key(String valid_key) {
		this.valid_key = valid_key;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCamera_id() {
		return camera_id;
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
