/*
 * Describes one camera entry from a camera list: the JSON constructor copies the flat fields,
 * parses the status text into an int, pulls sync counts and the latest finished item from nested
 * objects, and wraps nested channel data and each connect_history element in Channel and
 * ConnectHistory objects. getDevInfo repackages the name, model, firmware and id as a DeviceInfo,
 * and getFw_verInt turns the firmware string into an integer built from its digits.
 */
package com.midenor.cloud.model;

import com.midenor.boss.model.DeviceInfo;
import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机列表记录
 */
public class CloudCamListItem extends JSONObjectHelper implements Serializable {
	
	private static final long serialVersionUID = 3796932182689535619L;
	
	private String camera_id;
	private String camera_name;
	private String url;
	private int    status;
	/**
	 * Not read by the JSON constructor; only setProgram assigns it.
	 */
	private String program;
	private String snapshot;
	private String fileId;
	private String thumbnail;
	private String description;
	/**
	 * Stays 0 only for objects made with the no-argument constructor; the JSON constructor
	 * overwrites it, passing 0 as getInt's fallback.
	 */
	private int    type = 0;
	private int ispublic;
	private String pass;
	private int file_sync;
	private String fw_ver;
	private String model_name;
	private int total;
	private int finished;
	
	/**
	 * Taken from the nested latest_finish object, not from the top-level thumbnail key that fills
	 * thumbnail.
	 */
	private String thumbnailUrl;
	
	private String latestId;
	
	private Channel current_channel_data;
	private Channel private_channel_data;
	private List<ConnectHistory> connect_history;
	
	/**
	 * Values declared for status; the constructor stores whatever integer the JSON holds, so it is
	 * not limited to the range 0 to 6 listed here.
	 */
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_STREAMING = 2;
	public static final int STATUS_UPLOADING = 3;
	public static final int STATUS_RECORDING = 4;
	public static final int STATUS_UPGRADING = 5;
	public static final int STATUS_FILES_SYNCING = 6;
	
	/**
	 * Codes for file_sync; two are negative, and the getInt fallback of 0 used by the constructor
	 * equals FILESYNC_IDLE.
	 */
	public static final int FILESYNC_IDLE = 0; 			//同步未开始
	public static final int FILESYNC_SYNCING = 1;  		//正在同步
	public static final int FILESYNC_SYNCED = 2;   		//同步已完成
	public static final int FILESYNC_SYNC_PAUSE = -1;  	//暂停同步
	public static final int FILESYNC_SYNC_FAIL = -2;  	//同步失败

	public CloudCamListItem() {
	}
	
	/**
	 * Builds a fresh DeviceInfo on each call, with camera_id used as the serial number; changes to
	 * the returned object do not flow back into this item.
	 */
	public DeviceInfo getDevInfo() {
		DeviceInfo devInfo = new DeviceInfo();
		devInfo.setModelName(this.model_name);
		devInfo.setName(this.camera_name);
		devInfo.setVersion(this.fw_ver);
		devInfo.setSerialNumber(this.camera_id);
		return devInfo;
	}
	public CloudCamListItem(JSONObject camJson) {
		this.camera_id   = this.getString(camJson, "camera_id");
		this.camera_name = this.getString(camJson, "camera_name");
		this.url         = this.getString(camJson, "url");
		// status arrives as text and goes through Integer.valueOf, so it must hold a plain decimal
		// integer such as "2"; anything else raises NumberFormatException, which this constructor
		// does not catch.
		this.status	     = Integer.valueOf(this.getString(camJson, "status"));		
		this.type		 = this.getInt(camJson, "type", 0);
		this.description = this.getString(camJson, "description");
		this.snapshot    = this.getString(camJson, "snapshot");
		this.fileId      = this.getString(camJson,"fileId");
		this.ispublic    = this.getInt(camJson, "ispublic", 0);
		this.thumbnail   = this.getString(camJson,"thumbnail");
		this.pass = this.getString(camJson, "pass");
		this.file_sync = this.getInt(camJson, "file_sync", 0);
		this.fw_ver = this.getString(camJson, "fw_ver");
		this.model_name = this.getString(camJson, "model_name");
		
		// Sync progress lives in a nested this_sync_number object; total and finished take 0 as
		// the getInt fallback.
		JSONObject thisSyncNumber = this.getJSonObject(camJson, "this_sync_number");
		this.total = this.getInt(thisSyncNumber, "total", 0);
		this.finished = this.getInt(thisSyncNumber, "finished", 0);
		
		JSONObject latest_finish = this.getJSonObject(camJson, "latest_finish");
		// Without latest_finish, thumbnailUrl and latestId stay null.
		if(latest_finish!=null) {
			this.thumbnailUrl = this.getString(latest_finish, "thumbnailUrl");
			this.latestId = this.getString(latest_finish, "id");
		}
		
		JSONObject currentChannelData = this.getJSonObject(camJson, "current_channel_data");
		// current_channel_data stays null when the lookup finds nothing.
		if (currentChannelData != null) {
			this.current_channel_data = new Channel(currentChannelData);
		}
		
		// Always assigns a Channel, even when the lookup yields null, so right after JSON
		// construction this field is never null; in that case all of the Channel's fields are
		// null.
		private_channel_data = new Channel(this.getJSonObject(camJson, "private_channel_data"));
		JSONArray jsonArr = this.getJSonArray(camJson, "connect_history");
		// With no array the list stays null rather than empty, so callers of getConnect_history
		// must check for null.
		if(jsonArr!=null) {
			this.connect_history = new ArrayList<ConnectHistory>();
			for(int i=0;i<jsonArr.length();i++){
				JSONObject obj;
				// An element that getJSONObject cannot return as an object throws JSONException;
				// it is printed and skipped, so the list keeps source order but may be shorter
				// than the array.
				try {
					obj = jsonArr.getJSONObject(i);
					ConnectHistory ch = new ConnectHistory(obj);
					this.connect_history.add(ch);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getCamera_id() {
		return camera_id;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String programid) {
		this.program = programid;
	}
	
	public String getSnapshot(){
		return this.snapshot;
	}
	
	public void setSnapshot(String snapshot){
		this.snapshot = snapshot;
	}
	
	public String getFileId(){
		return this.fileId;
	}
	
	public void setFileId(String fileId){
		this.fileId = fileId;
	}
	
	public String getThumbnail(){
		return this.thumbnail;
	}
	
	public void setThumbnail(String thumbnail){
		this.thumbnail = thumbnail;
	}
	
	public int getIsPublic() {
		return ispublic;
	}

	public void setIsPublic(int isPublic) {
		this.ispublic = isPublic;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public void setDescription(String desc){
		this.description = desc;
	}
	
	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public int getFile_sync() {
		return file_sync;
	}

	public void setFile_sync(int file_sync) {
		this.file_sync = file_sync;
	}
	
	/**
	 * 返回字符串版本号
	 * @return
	 */
	public String getFw_ver() {
		return fw_ver;
	}
	
	/**
	 * 返回字符串版本号的整型数，如 201514 
	 * @return
	 */
	public int getFw_verInt() {
		int fw_verInt = 0;
		if(fw_ver != null) {
			String temp = fw_ver.trim().replaceAll("\\D", "");
			fw_verInt = Integer.valueOf(temp);
		}
		return fw_verInt;
	}

	public void setFw_ver(String fw_ver) {
		this.fw_ver = fw_ver;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public Channel getCurrent_channel_data() {
		return current_channel_data;
	}

	public void setCurrent_channel_data(Channel current_channel_data) {
		this.current_channel_data = current_channel_data;
	}

	public Channel getPrivate_channel_data() {
		return private_channel_data;
	}

	public void setPrivate_channel_data(Channel private_channel_data) {
		this.private_channel_data = private_channel_data;
	}

	public List<ConnectHistory> getConnect_history() {
		return connect_history;
	}

	public void setConnect_history(List<ConnectHistory> connect_history) {
		this.connect_history = connect_history;
	}
	
}
