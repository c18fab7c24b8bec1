/*
 * Holds one connection-history entry, which CloudCamListItem builds from each object in its
 * connect_history array; the JSON constructor copies six string keys and one integer key, and the
 * rest is getters and setters. Unlike Channel, it has no method that writes itself back to JSON.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 连接历史
 */
public class ConnectHistory extends JSONObjectHelper implements Serializable {
	
	private static final long serialVersionUID = -431340009153972874L;
	
	private int    current_use;
	private String channel_id;
	private String last_connected_time;
	private String is_publish;
	private String content;
	private String post_id;
	private String title;
	
	public ConnectHistory() {
		super();
	}
	
	public ConnectHistory(JSONObject connHisObj) {
		// A null object leaves current_use at 0 and every string field null.
		if (connHisObj != null) {
			// current_use is the only integer field; 0 is passed as getInt's fallback value.
			this.current_use = this.getInt(connHisObj, "current_use", 0);
			this.content = this.getString(connHisObj, "content");
			this.post_id = this.getString(connHisObj, "post_id");
			this.title = this.getString(connHisObj, "title");
			this.last_connected_time = this.getString(connHisObj, "last_connected_time");
			this.channel_id = this.getString(connHisObj, "channel_id");
			this.is_publish = this.getString(connHisObj, "is_publish");
		}
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	/**
	 * Static accessor for this class's serialVersionUID, which has the same value as Channel's.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getCurrent_use() {
		return current_use;
	}

	public void setCurrent_use(int current_use) {
		this.current_use = current_use;
	}

	public String getLast_connected_time() {
		return last_connected_time;
	}

	public void setLast_connected_time(String last_connected_time) {
		this.last_connected_time = last_connected_time;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	
}
