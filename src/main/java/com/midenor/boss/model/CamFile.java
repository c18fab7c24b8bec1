/*
 * Holds the metadata of one camera media file, read from a JSON object, and can link a
 * higher-definition companion file. The two JSON constructors fill the same fields except Path,
 * and neither sets Name, which only setName assigns. getIntegrateSts and getIntegrateFile use the
 * linked file while this file's status is 0, and toString writes the fields back out as JSON.
 */
package com.midenor.boss.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CamFile extends JSONObjectHelper implements Serializable {
	
	
	private static final long serialVersionUID = 1605465179006602313L;
	private String Name;
	private String Path; 
	private String CreateTime;
	private String Size;
	private String hash;
	private String thumbnail = null;
	private CamFile HDFile = null;
	private int status;
	private String downLoadUrl;
	
	public CamFile() {
		
	}
	
	/**
	 * Path comes from the argument, not from the JSON; with a null json every field keeps its
	 * default, so status stays 0.
	 */
	public CamFile(String path, JSONObject json) {
		if (json != null) {
			Path = path;
			CreateTime = getString(json, "CreateTime");
			Size = getString(json, "Size");
			hash = getString(json, "hash");
			status = getInt(json, "status", 0);
			thumbnail = getString(json, "thumbnail");
			downLoadUrl = getString(json, "downLoadUrl");
		}
	}
	
	public CamFile(JSONObject json) {
		if (json != null) {
			Path = getString(json, "Path");
			CreateTime = getString(json, "CreateTime");
			Size = getString(json, "Size");
			hash = getString(json, "hash");
			status = getInt(json, "status", 0);
			thumbnail = getString(json, "thumbnail");
			downLoadUrl = getString(json, "downLoadUrl");
		}
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		this.Path = path;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		this.Size = size;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	private int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	
	/**
	 * With bLargeFile every "MediaItems" in the URL becomes "MediaItemsLrg", so
	 * "/MediaItems/a.jpg" gives "/MediaItemsLrg/a.jpg"; downLoadUrl must be non-null here.
	 */
	public String getDownLoadUrl(boolean bLargeFile) {
		if (bLargeFile) {
			return downLoadUrl.replace("MediaItems", "MediaItemsLrg");
		} else {
			return downLoadUrl;
		}
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	
	public CamFile getHDFile() {
		return HDFile;
	}

	public void setHDFile(CamFile hDFile) {
		HDFile = hDFile;
	}
	
	/**
	 * A status of 0 on this file defers to the linked file's status; any other status, or no
	 * linked file, returns this file's own status.
	 */
	public int getIntegrateSts() {
		if (status == 0 && HDFile != null) {
			return HDFile.getStatus();
		}
		return status;
	}
	
	public CamFile getIntegrateFile() {
		if (status == 0 && HDFile != null) {
			return HDFile;
		}
		return this;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
	
	/**
	 * Null fields are left out of the JSON, while status is always written.
	 */
	public String toString()
	{
		
		JSONObject json = new JSONObject();
		try {
			if (Name != null) {
				json.put("Name", this.Name);
			}
			if (Path != null) {
				json.put("Path", this.Path);
			}
			if (CreateTime != null) {
				json.put("CreateTime", this.CreateTime);
			}
			if (Size != null) {
				json.put("Size", this.Size);
			}
			if (hash != null) {
				json.put("hash", this.hash);
			}
			if (thumbnail != null) {
				json.put("thumbnail", this.thumbnail);
			}
			if (HDFile != null) {
				json.put("HDFile", this.HDFile);
			}
			if (downLoadUrl != null) {
				json.put("downLoadUrl", this.downLoadUrl);
			}
			json.put("status", this.status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return json.toString();
	}
	
	/**
	 * Joins Name, "_", CreateTime and the URL's text from its last dot, then removes every "-" and
	 * ":"; for example Name "a_thm", CreateTime "12:30" and URL "x.jpg" give "a_thm_1230.jpg", or
	 * "a_1230.jpg" with bLargeFile. downLoadUrl must contain a dot.
	 */
	public String generateSaveFileName(boolean bLargeFile)
	{
		String filename = Name + "_" + CreateTime + downLoadUrl.substring(downLoadUrl.lastIndexOf("."));
		String result = filename.replace("-", "").replace(":", "");
		if (bLargeFile) {
			result = result.replace("_thm", "");
		}
		return result;
	}
}
