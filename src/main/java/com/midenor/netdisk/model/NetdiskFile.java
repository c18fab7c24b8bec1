/*
 * Parses one net-disk file reply into fields and keeps the whole reply as text in mJson. The
 * constructor copies each field, then builds a VideoMeta for every entry of
 * alernativeVideoSpecList, skipping entries that are not objects. toString starts from mJson and
 * writes the four fields that have setters back over it. A rename, a new download URL or a local
 * path therefore survive the trip through JSON; the other fields have no setters and stay as
 * received.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file in the user's net disk (fetchFileViewList and the music and cover lists). type 2 is a
 * video and 6 a photo; status 0 means it is not synced yet. downloadUrl is absolute and already
 * carries a query. A file built with the no-arg constructor is a local music file (name and
 * localPath only). toString gives the file as JSON, which is how screens hand it on.
 */
public class NetdiskFile extends JSONObjectHelper {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "{}" so that a file built with the no-arg constructor still gives a JSON object
	 * from toString, holding only the four settable fields.
	 */
	private String mJson = "{}";
	/**
	 * Stays -1 when there is no server id, which is the case for a file built with the no-arg
	 * constructor.
	 */
	private int id = -1;
	private String name;
	private String fullName;
	private String ext;
	private int type;
	private long fullSize;
	private long createTime;
	private String createTimeStr;
	private String modifyTimeStr;
	private int status;
	private String downloadUrl;
	private String thumbnailUrl;
	private String artist;
	private int mediaDuration;
	private int mediaWidth;
	private int mediaHeight;
	/**
	 * Filled only by the JSON constructor. The getter hands out this list itself, so a caller that
	 * changes the list changes the file.
	 */
	private final List<VideoMeta> alernativeVideoSpecList = new ArrayList<VideoMeta>();
	private String localPath;

	public NetdiskFile() {
	}

	public NetdiskFile(JSONObject obj) {
		// String.valueOf turns a null obj into the text "null", which toString then fails to parse
		// and returns as it is.
		mJson = String.valueOf(obj);
		id = getInt(obj, "id", -1);
		name = getString(obj, "name");
		fullName = getString(obj, "fullName");
		ext = getString(obj, "ext");
		type = getInt(obj, "type", 0);
		fullSize = getLong(obj, "fullSize", 0);
		createTime = getLong(obj, "createTime", 0);
		createTimeStr = getString(obj, "createTimeStr");
		modifyTimeStr = getString(obj, "modifyTimeStr");
		status = getInt(obj, "status", 0);
		downloadUrl = getString(obj, "downloadUrl");
		thumbnailUrl = getString(obj, "thumbnailUrl");
		artist = getString(obj, "artist");
		mediaDuration = getInt(obj, "mediaDuration", 0);
		mediaWidth = getInt(obj, "mediaWidth", 0);
		mediaHeight = getInt(obj, "mediaHeight", 0);
		localPath = getString(obj, "localPath");
		JSONArray specs = getJSonArray(obj, "alernativeVideoSpecList");
		for (int i = 0; specs != null && i < specs.length(); i++) {
			try {
				alernativeVideoSpecList.add(new VideoMeta(specs.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getExt() {
		return ext;
	}

	public int getType() {
		return type;
	}

	public long getFullSize() {
		return fullSize;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public String getModifyTimeStr() {
		return modifyTimeStr;
	}

	public int getStatus() {
		return status;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getArtist() {
		return artist;
	}

	public int getMediaDuration() {
		return mediaDuration;
	}

	public int getMediaWidth() {
		return mediaWidth;
	}

	public int getMediaHeight() {
		return mediaHeight;
	}

	/** Empty for a local file and for a file with no other encodings. */
	public List<VideoMeta> getAlernativeVideoSpecList() {
		return alernativeVideoSpecList;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public String toString() {
		// Rebuilding from mJson keeps reply keys this class never parses. In org.json, putting a
		// null value removes the key, so an unset localPath leaves no entry.
		try {
			JSONObject obj = new JSONObject(mJson);
			obj.put("name", name);
			obj.put("fullName", fullName);
			obj.put("downloadUrl", downloadUrl);
			obj.put("localPath", localPath);
			return obj.toString();
		} catch (JSONException e) {
			// Reached when mJson is not a JSON object, for example "null"; the values of the
			// settable fields are then lost.
			return mJson;
		}
	}
}
