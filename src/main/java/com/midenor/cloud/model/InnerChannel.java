/*
 * Describes one channel's current camera stream and turns its stream host and stream id into
 * playback and snapshot URLs for RTSP, RTMP, HTTP-TS, FLV and HLS. The data comes from a JSON
 * object with nested current_rel_camera and channel_info objects and a shifts array. The URL
 * methods use the parsed fields directly, so a missing current_rel_camera leaves stream_host and
 * stream_id null, and the URLs then contain the text null. The HTTP and RTMP ports come from
 * system properties that are read once, when the class loads.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerChannel extends JSONObjectHelper implements Serializable{

	private static final long serialVersionUID = 1796572472100142071L;
	private static final String RTSP = "rtsp://";
	private static final String HTTP = "http://";
	/** The stream host's HTTP port; setting stream.http.port, default 5080. */
	private static final String HTTP_PORT = ":" + System.getProperty("stream.http.port", "5080");
	/** The stream host's RTMP port; setting stream.rtmp.port, default 1935. */
	private static final String RTMP_PORT = ":" + System.getProperty("stream.rtmp.port", "1935");
	private static final String PATH = "/livestream/";
	private static final String RTMP = "rtmp://";

	private String stream_host = null;// 视频源服务器地址
	private String stream_id = null;// 摄像视频库ID
	private String programid;// 摄像机所在视频源ID
	private String camera_id;
	private String snapshot;
	private String snapshot_en;
	private int channel_id;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private int status;
	private List<Shift> shifts;

	public InnerChannel() {
	}

	/**
	 * A null argument leaves every field at its default, including shifts, which stays null. A
	 * non-null argument always gets a shifts list.
	 */
	public InnerChannel(JSONObject value) {
		if (value != null) {
			JSONObject current_cam = getJSonObject(value,"current_rel_camera");
			if(current_cam!=null){
				stream_id = getString(current_cam, "streamid");
				stream_host = getString(current_cam, "stream_host");
				camera_id = getString(current_cam,"camera_id");
				status = getInt(current_cam,"status",0);
			}
			JSONObject channel_info=getJSonObject(value,"channel_info");
			if(channel_info!=null){
				snapshot = getString(channel_info, "snapshot");
				snapshot_en= getString(channel_info, "snapshot_en");
				channel_id=getInt(channel_info,"channel_id",0);
			}
			JSONArray shiftsArr = getJSonArray(value, "shifts");
			
			// Created before the null check, so getShifts returns an empty list, not null, when
			// the array is absent.
			shifts = new ArrayList<Shift>();
			
			if (shiftsArr != null) {
				for (int i = 0; i < shiftsArr.length(); i++) {
					try {
						JSONObject item = shiftsArr.getJSONObject(i);
						shifts.add(new Shift(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the internal list itself, so a caller's changes to it change this object.
	 */
	public List<Shift> getShifts(){
		return this.shifts;
	}

	public void setShifts(List<Shift> shifts){
		this.shifts = shifts;
	}
	
	public String getRTSPUrl() {
		return RTSP + stream_host + ":554" + PATH
		+ stream_id;
	}

	/**
	 * The date follows the stream id with no separator, as 14 digits in yyyyMMddHHmmss form,
	 * formatted in the JVM's default time zone.
	 */
	public String getMoveUrl(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String strDate = format.format(date);
		return RTMP + stream_host + RTMP_PORT + PATH + stream_id + strDate;
	}

	public String getTSUrl() {
		return HTTP + stream_host + HTTP_PORT + PATH + stream_id + ".ts";
	}
	
	public String getFlvUrl() {
		return HTTP + stream_host + HTTP_PORT + PATH + stream_id + ".flv";
	}
	public String getRTMP(){
		return RTMP + stream_host + RTMP_PORT + PATH + stream_id ;
	}

	public String getM3u8Url() {
		// Uses /hls/ rather than /livestream/ as the path prefix.
		return HTTP + stream_host + HTTP_PORT + "/hls/" + stream_id + ".m3u8";
	}

	public String getStreamid() {
		return stream_id;
	}

	public void setStreamid(String streamid) {
		this.stream_id = streamid;
	}

	/**
	 * Sends the time-shift snapshot request to the HTTP port; width 320 and height 240 give
	 * size=320x240, and the timestamp uses the same 14-digit form as getMoveUrl.
	 */
	public String getShiftSnapShot(Date date, int width, int height) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String url = HTTP + stream_host + HTTP_PORT + "/api/timeshift/?do=snaptshot&stream=" + stream_id + "&timestamp="
		+ format.format(date) + "&size=" + width + "x" + height;
		return url;
	}

	public String getStream_id() {
		return stream_id;
	}

	public void setStream_id(String stream_id) {
		this.stream_id = stream_id;
	}

	public String getStream_host() {
		return stream_host;
	}

	public void setStream_host(String stream_host) {
		this.stream_host = stream_host;
	}

	public String getProgramid() {
		return programid;
	}

	public void setProgramid(String programid) {
		this.programid = programid;
	}

	public String getCamera_id() {
		return camera_id;
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}

	public int getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getSnapshot_en() {
		return snapshot_en;
	}

	public void setSnapshot_en(String snapshot_en) {
		this.snapshot_en = snapshot_en;
	}

}
