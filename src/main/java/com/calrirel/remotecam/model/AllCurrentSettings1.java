/*
 * Holds one snapshot of a camera's settings, filled from a JSONObject and turned back into one.
 * The constructor reads two families of keys: underscored names such as "video_resolution" for the
 * first fields, and spaced labels such as "Photo settings" for the rest. The timelapse interval is
 * accepted under either kind of key. toJSONObject writes back the underscored fields plus led and
 * FOV, so more is read than written. The other members are single-field accessors, and only the
 * int overload of setTimelapse_interval converts its value.
 */
package com.calrirel.remotecam.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCurrentSettings1 extends JSONObjectHelper implements Serializable {
	/**
	 * Fixed so that instances serialized with this class can still be read after compatible edits
	 * to it.
	 */
	private static final long serialVersionUID = -7669893977984233924L;
	private String stream_out_type;
	private String ap_password;
	private int video_resolution;
	private int photo_size;
	/**
	 * Held as text, unlike the int fields around it; the int setter converts its argument to text
	 * before storing it.
	 */
	private String timelapse_interval;  
	private int timelapse_mode;
	private int key_sensitivity;
	private int ap_auto_start;
	private int camera_auto_off;
	private int auto_sync;
	private int speaker_volume;
	private String led;
	private String FOV;

	/**
	 * Leaves every String null and every int 0, for filling through the setters.
	 */
	public AllCurrentSettings1()
	{
		
	}
	/**
	 * Reads every field except wifi_password, which only its setter fills.
	 */
	public AllCurrentSettings1(JSONObject value)
	{
		// A null value skips all reads, giving the same defaults as the no-arg constructor.
		if (value != null) {
			stream_out_type = getString(value, "stream_out_type");
		    ap_password = getString(value, "ap_password");
		    video_resolution = getInt(value, "video_resolution", 0);
		    photo_size = getInt(value, "photo_size", 0);
		    // the key the app sets (WifiDirectHomeAllNewActivity, the X1 settings list)
		    timelapse_interval = getString(value, "timelapse_interval");
		    timelapse_mode = getInt(value, "timelapse_mode", 0);
		    key_sensitivity = getInt(value, "key_sensitivity", 0);
		    ap_auto_start = getInt(value, "ap_auto_start", 0);
		    camera_auto_off = getInt(value, "camera_auto_off", 0);
		    auto_sync = getInt(value, "auto_sync", 0);
		    speaker_volume = getInt(value, "speaker_volume", 0);
		    // From here the keys switch to spaced display labels instead of the underscored keys
		    // above.
		    photo_setting = getString(value, "Photo settings");
			vedio_setting = getString(value, "Video settings");
			retroSave = getString(value, "RetroSave");
			car_loop_time = getString(value, "CAR DVR looping time");
			timmer = getString(value, "Timer");
			upside_down = getString(value, "Upside Down");
			// The lower-case key read earlier takes priority; the label read just below is
			// consulted only when that read produced null.
			Timelapse = getString(value, "Timelapse");
			// else the key of the Compass list
			if (timelapse_interval == null)
				timelapse_interval = getString(value, "Timelapse Interval");
			Timelapse_Duration = getString(value, "Timelapse Duration");
			photo_quality = getString(value, "Photo quality");
			video_quality = getString(value, "Video_quality");
			led = getString(value, "LED");
			camera_off = getString(value, "Camera OFF");
			Time_Stamp = getString(value, "Date/Time Stamp"); 
			// Unlike the labels above, "FOV" is the same key toJSONObject writes, so this value
			// comes back through a round trip.
			FOV=getString(value,"FOV");
			
		}
	}
	
	/**
	 * Keys written here differ from the constructor's for some fields. For example, "led" is
	 * written, but "LED" is read, so feeding this output back into the constructor leaves that
	 * field null. Fields from
	 * photo_setting on are never written. A null String value makes put drop the key. On
	 * JSONException the partly filled object is still returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("stream_out_type", stream_out_type);
		    obj.put("ap_password", ap_password);
		    // Int fields are written even when 0, so their keys are always present in the output;
		    // only String fields can go missing.
		    obj.put("video_resolution", video_resolution);
		    obj.put("photo_size", photo_size);
		    obj.put("timelapse_interval", timelapse_interval);
		    obj.put("timelapse_mode", timelapse_mode);
		    obj.put("key_sensitivity", key_sensitivity);
		    obj.put("led", led);
		    obj.put("ap_auto_start", ap_auto_start);
		    obj.put("camera_auto_off", camera_auto_off);
		    obj.put("auto_sync", auto_sync);
		    obj.put("speaker_volume", speaker_volume);
		    obj.put("FOV", FOV);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public String getFOV() {
		return FOV;
	}
	public void setFOV(String fOV) {
		FOV = fOV;
	}
	/**
	 * Stores the text as given, null included; the int overload further down is the one that
	 * converts.
	 */
	public void setTimelapse_interval(String timelapse_interval) {
		this.timelapse_interval = timelapse_interval;
	}
	public void setPhoto_setting(String photo_setting) {
		this.photo_setting = photo_setting;
	}
	public void setVedio_setting(String vedio_setting) {
		this.vedio_setting = vedio_setting;
	}
	public void setRetroSave(String retroSave) {
		this.retroSave = retroSave;
	}
	public void setCar_loop_time(String car_loop_time) {
		this.car_loop_time = car_loop_time;
	}
	public void setTimmer(String timmer) {
		this.timmer = timmer;
	}
	public void setUpside_down(String upside_down) {
		this.upside_down = upside_down;
	}
	public void setTimelapse(String timelapse) {
		Timelapse = timelapse;
	}
	public void setPhoto_quality(String photo_quality) {
		this.photo_quality = photo_quality;
	}
	public void setVideo_quality(String video_quality) {
		this.video_quality = video_quality;
	}
	public void setLed(String led) {
		this.led = led;
	}
	public void setCamera_off(String camera_off) {
		this.camera_off = camera_off;
	}
	public void setTime_Stamp(String time_Stamp) {
		Time_Stamp = time_Stamp;
	}
	public void setWifi_password(String wifi_password) {
		this.wifi_password = wifi_password;
	}
	public void setTimelapse_Duration(String timelapse_Duration) {
		Timelapse_Duration = timelapse_Duration;
	}
	/**
	 * Fields from here through Time_Stamp are read from label keys in the constructor, and each
	 * has a plain getter and setter.
	 */
	private String photo_setting;
	private String vedio_setting;
	private String retroSave;
	private String car_loop_time;
	private String timmer; 
	private String upside_down;
	private String Timelapse;
	private String Timelapse_Duration;
	private String photo_quality;
	private String video_quality;
    private String camera_off;
	private String Time_Stamp; 
	private String wifi_password;

	public String getPhoto_setting() {
		return photo_setting;
	}
	public String getVedio_setting() {
		return vedio_setting;
	}
	public String getRetroSave() {
		return retroSave;
	}
	public String getCar_loop_time() {
		return car_loop_time;
	}
	public String getTimmer() {
		return timmer;
	}
	public String getUpside_down() {
		return upside_down;
	}
	public String getTimelapse() {
		return Timelapse;
	}

	public String getPhoto_quality() {
		return photo_quality;
	}
	public String getVideo_quality() {
		return video_quality;
	}
	public String getLed() {
		return led;
	}
	public String getCamera_off() {
		return camera_off;
	}
	public String getTime_Stamp() {
		return Time_Stamp;
	}
	public String getWifi_password() {
		return wifi_password;
	}
	public String getTimelapse_Duration() {
		return Timelapse_Duration;
	}
	
	public String getStream_out_type() {
		return stream_out_type;
	}
	public void setStream_out_type(String stream_out_type) {
		this.stream_out_type = stream_out_type;
	}
	public int getVideo_resolution() {
		return video_resolution;
	}
	public void setVideo_resolution(int video_resolution) {
		this.video_resolution = video_resolution;
	}
	public int getPhoto_size() {
		return photo_size;
	}
	public void setPhoto_size(int photo_size) {
		this.photo_size = photo_size;
	}
	/**
	 * Null after the no-arg constructor or a null JSON argument; otherwise it holds the text from
	 * either key, or from whichever setter ran last.
	 */
	public String getTimelapse_interval() {
		return timelapse_interval;
	}
	/**
	 * Stores the decimal text of the number, so 30 is kept as "30" and getTimelapse_interval
	 * returns a String either way.
	 */
	public void setTimelapse_interval(int timelapse_interval) {
		this.timelapse_interval = String.valueOf(timelapse_interval);
	}
	public int getTimelapse_mode() {
		return timelapse_mode;
	}
	public void setTimelapse_mode(int timelapse_mode) {
		this.timelapse_mode = timelapse_mode;
	}
	public int getKey_sensitivity() {
		return key_sensitivity;
	}
	public void setKey_sensitivity(int key_sensitivity) {
		this.key_sensitivity = key_sensitivity;
	}
	public int getAp_auto_start() {
		return ap_auto_start;
	}
	public void setAp_auto_start(int ap_auto_start) {
		this.ap_auto_start = ap_auto_start;
	}
	public int getCamera_auto_off() {
		return camera_auto_off;
	}
	public void setCamera_auto_off(int camera_auto_off) {
		this.camera_auto_off = camera_auto_off;
	}
	public String getAp_password() {
		return ap_password;
	}
	public void setAp_password(String ap_password) {
		this.ap_password = ap_password;
	}
	public int getAuto_sync() {
		return auto_sync;
	}
	public void setAuto_sync(int auto_sync) {
		this.auto_sync = auto_sync;
	}
	public int getSpeaker_volume() {
		return speaker_volume;
	}
	public void setSpeaker_volume(int speaker_volume) {
		this.speaker_volume = speaker_volume;
	}
	
	
}
