/*
 * Holds a temporary link record parsed from JSON, an id, a numeric expiry, a hash and an
 * extension, each read from the key of the same name and exposed through plain getters and
 * setters.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class TempUrl extends JSONObjectHelper {
	
	private int id;
	private long tempExpire;
	private String tempHash;
	private String ext;
	
	/**
	 * Reads obj through the helper with no null check here; id and tempExpire are read with 0 as
	 * the fallback.
	 */
	public TempUrl(JSONObject obj){
		this.id = getInt(obj, "id", 0);
		this.tempExpire = getLong(obj, "tempExpire", 0);
		this.tempHash = getString(obj, "tempHash");
		this.ext = getString(obj, "ext");
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public long getTempExpire() {
		return tempExpire;
	}
	public void setTempExpire(long tempExpire) {
		this.tempExpire = tempExpire;
	}
	public String getTempHash() {
		return tempHash;
	}
	public void setTempHash(String tempHash) {
		this.tempHash = tempHash;
	}

}
