/*
 * Models one file record of an online camera, with constants for media type and upload status. The
 * record is read from a JSON object and written back by toJSONObject. Both use the same thirteen
 * keys, so a round trip carries fileId, id, the thumbnail and time fields, file_uploaded, Path,
 * Size, upload_status and download_url. The type field is neither read nor written, so only
 * setType sets it.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineCamFile extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -431340009153972874L;
	private int id;
	private String fileId;
	private String thumbnail_url;
	private int thumbnail_uploaded;
	private int has_thumbnail;
	/**
	 * CreateTime and create_time are separate fields filled from separate keys; neither is derived
	 * from the other.
	 */
	private String CreateTime;
	private String create_time;
	private String last_modify;
	private String Path;
	private long Size;
	private int file_uploaded;
	private int upload_status;
	private String download_url;
	private int type;

	public OnLineCamFile() {

	}

	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_PHOTO = 1;

	public static final int STATUS_WAITTING = 1;
	public static final int STATUS_UPLOADING = 2;
	public static final int STATUS_UNLOAD_FINISH = 3;
	public static final int STATUS_PAUSE = 4;
	public static final int STATUS_FAIL = 5;

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public int getUpload_status() {
		return upload_status;
	}

	public void setUpload_status(int upload_status) {
		this.upload_status = upload_status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A null object leaves every field at its Java default of 0 or null. When the object is
	 * present, -1 is passed instead as the default for each numeric field.
	 */
	public OnLineCamFile(JSONObject value) {
		if (value != null) {
			fileId = getString(value, "fileId");
			id = getInt(value, "id", -1);
			thumbnail_url = getString(value, "thumbnail_url");
			download_url = getString(value, "download_url");

			thumbnail_uploaded = getInt(value, "thumbnail_uploaded", -1);
			has_thumbnail = getInt(value, "has_thumbnail", -1);
			create_time = getString(value, "create_time");
			CreateTime = getString(value, "CreateTime");
			last_modify = getString(value, "last_modify");
			file_uploaded = getInt(value, "file_uploaded", -1);
			Path = getString(value, "Path");
			// Size is read as a long, so sizes above 2147483647 bytes fit; -1 is passed as its
			// default, as for the int fields.
			Size = getLong(value, "Size", -1);
			upload_status = getInt(value, "upload_status", -1);
		}
	}

	/**
	 * In org.json, putting a null value removes the key, so any null String field is absent from
	 * the result rather than written as null.
	 */
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("fileId", fileId);
			obj.put("id", id);
		
			obj.put("thumbnail_url", thumbnail_url);
			obj.put("thumbnail_uploaded", thumbnail_uploaded);
			obj.put("create_time", create_time);
			obj.put("has_thumbnail", has_thumbnail);
			obj.put("last_modify", last_modify);
			obj.put("CreateTime", CreateTime);
			obj.put("file_uploaded", file_uploaded);
			obj.put("Path", Path);
			obj.put("Size", Size);
			obj.put("upload_status", upload_status);
			obj.put("download_url", download_url);
		} catch (JSONException e) {

			// The object built so far is returned, so any keys after the failing put are missing.
			e.printStackTrace();
		}
		return obj;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public int getThumbnail_uploaded() {
		return thumbnail_uploaded;
	}

	public void setThumbnail_uploaded(int thumbnail_uploaded) {
		this.thumbnail_uploaded = thumbnail_uploaded;
	}

	public int getHas_thumbnail() {
		return has_thumbnail;
	}

	public void setHas_thumbnail(int has_thumbnail) {
		this.has_thumbnail = has_thumbnail;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getLast_modify() {
		return last_modify;
	}

	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}

	public int getFile_uploaded() {
		return file_uploaded;
	}

	public void setFile_uploaded(int file_uploaded) {
		this.file_uploaded = file_uploaded;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public long getSize() {
		return Size;
	}

	public void setSize(long size) {
		Size = size;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
