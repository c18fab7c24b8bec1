/*
 * Holds one channel record as ten string fields and converts it from and to an org.json
 * JSONObject, using the same key names in both directions so that a round trip maps each key back
 * to the same field. Objects can also be built empty and filled through setters, and
 * CloudCamListItem builds these from the nested channel objects of a camera entry.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道
 */
public class Channel extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -431340009153972874L;
	
	private String content;
	private String id;
	private String uid;
	private String title;
	private String remark;
	private String create_time;
	
	private String camera_id;
	private String last_modify;
	private String post_id;
	private String is_publish;
	
	public Channel() {
		super();
	}
	
	/**
	 * A null object leaves every field null instead of throwing; CloudCamListItem passes its
	 * private_channel_data lookup here without its own null check, so this guard is what keeps
	 * that call working when the lookup yields null.
	 */
	public Channel(JSONObject channelObj) {
		if (channelObj != null) {
			this.content = this.getString(channelObj, "content");
			this.uid = this.getString(channelObj, "uid");
			this.title = this.getString(channelObj, "title");
			this.camera_id = this.getString(channelObj, "camera_id");
			this.remark = this.getString(channelObj, "remark");
			this.create_time = this.getString(channelObj, "create_time");
			this.last_modify = this.getString(channelObj, "last_modify");
			this.is_publish = this.getString(channelObj, "is_publish");
			this.post_id = this.getString(channelObj, "post_id");
			this.id = this.getString(channelObj, "id");
		}
	}
	
	/**
	 * Builds a new JSONObject on every call; org.json's put removes the key when the value is
	 * null, so fields that were never set are absent from the result rather than present with a
	 * null value.
	 */
	public JSONObject toJSONObject() {
		JSONObject channelObj = new JSONObject();
		
		try {	
			channelObj.put("content", this.content);
			channelObj.put("uid", this.uid);
			channelObj.put("title", this.title);
			channelObj.put("remark", this.remark);
			channelObj.put("create_time", this.create_time);
			channelObj.put("camera_id", this.camera_id);
			channelObj.put("last_modify", this.last_modify);
			channelObj.put("post_id", this.post_id);
			channelObj.put("is_publish", this.is_publish);
			channelObj.put("id", this.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return channelObj;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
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
	public String getLast_modify() {
		return last_modify;
	}
	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}
	public String getPost_id() {
		return post_id;
	}
	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}
	public String getIs_publish() {
		return is_publish;
	}
	public void setIs_publish(String is_publish) {
		this.is_publish = is_publish;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
