/*
 * Holds one snapshot of a camera's settings as flat fields, nearly all int codes plus three
 * strings, and converts it to and from an org.json JSONObject. The JSON constructor pulls every
 * value through the inherited getString and getInt helpers, the setters let callers change single
 * values, and toJSONObject writes the fields back out under the same key names, so a parsed object
 * can be edited and written out again. Instances share no state with one another and need no
 * particular call order; they are plain mutable holders without synchronization. The mic
 * sensitivity value lives in one field but travels under two key spellings and two getter/setter
 * pairs.
 */
package com.brisavio.remotecam.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends JSONObjectHelper for its getString and getInt readers and implements Serializable, so a
 * settings snapshot made only of strings and ints can be written with Java serialization.
 */
public class AllCurrentSettings extends JSONObjectHelper implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -7669893977984233924L;
	/**
	 * Apart from date, these are the only String settings; they stay null when the object comes
	 * from the no-argument constructor or from a null JSON object.
	 */
	private String stream_out_type,ap_password;
	/**
	 * Int settings hold raw codes as received; nothing in this class checks their ranges, and each
	 * starts at 0 until the JSON constructor or a setter assigns it.
	 */
	private int video_resolution,photo_size,timelapse_interval,timelapse_mode,key_sensitivity,led,ap_auto_start;
	private int camera_auto_off,photo_timelapse_interval,auto_sync,speaker_volume,photo_size_timelapse,video_frame_rate;
	private int burst_resolution,burst_capture_rate,burst_duration,photo_burst_capture_rate;
	private int screen_saver,indication_lang,button_function,photo_size_burst,fov,timelapse_resolution;
	private int exposure,self_timer,video_quality,video_filter,iso,video_tagging,video_taggint_interval;
	private int car_dvr_loop_interval,car_dvr_mode,night_photo_mode,night_lapse,simultaneous_photo,simultaneous_photo_interval;
	private int microphone,video_stabilization,front_mic_sensitity,rear_mic_sensitity,led_indicator;
	private int led_indicator_timer,wifi,remote_control_pairing, stand_record,date_stamp,start_up_mode;
	private int language,camera_off,thumbnails,capture_mode,video_frame,photo_burst_duration;
	private int reset_settings, format_card,photo_resolution,timelapse_size,burst_size,burst_rate;
	/**
	 * mic_sensitivity and mic_sensitity are separate fields with separate keys and accessors; only
	 * the first is also reachable under the "mic_sensitivitiy" spelling.
	 */
	private int video_standard,mic_sensitivity,mic_sensitity;
	/**
	 * Kept as the raw string from the "date" key; no parsing or formatting happens here.
	 */
	private String date;

	/**
	 * Used when the object is filled through setters; every int starts at 0 and every String at
	 * null.
	 */
	public AllCurrentSettings() {
		super();
	}

	/**
	 * A null json gives the same all-default object as the no-argument constructor. Every int read
	 * passes 0 as its fallback, except the second mic sensitivity read, which falls back to the
	 * earlier value. Order only matters where one field is assigned twice; there the
	 * last read wins.
	 */
	public AllCurrentSettings(JSONObject json) {
		super();
		if(json != null){

			// Strings are read with no fallback argument, so their value when a key is missing
			// depends on the inherited getString helper.
			stream_out_type = getString(json, "stream_out_type");
			ap_password = getString(json, "ap_password");
			// Each int read names its JSON key explicitly; the key must match the one toJSONObject
			// writes for a toJSONObject-then-constructor round trip to restore the field.
			video_resolution = getInt(json, "video_resolution", 0);
			photo_size = getInt(json, "photo_size", 0);
			timelapse_interval = getInt(json, "timelapse_interval", 0);
			timelapse_mode = getInt(json, "timelapse_mode", 0);
			key_sensitivity = getInt(json, "key_sensitivity", 0);
			led = getInt(json, "led", 0);
			ap_auto_start = getInt(json, "ap_auto_start", 0);
			camera_auto_off = getInt(json, "camera_auto_off", 0);
			auto_sync = getInt(json, "auto_sync", 0);
			speaker_volume = getInt(json, "speaker_volume", 0);
			video_frame_rate = getInt(json, "video_frame_rate", 0);
			timelapse_resolution = getInt(json, "timelapse_resolution", 0);
			speaker_volume = getInt(json, "speaker_volume", 0);
			burst_resolution = getInt(json, "burst_resolution", 0);
			burst_capture_rate = getInt(json, "burst_capture_rate", 0);
			burst_duration = getInt(json, "burst_duration", 0);
			// This value is kept unless the "mic_sensitivitiy" key, read near the end of the
			// constructor, is present.
			mic_sensitivity = getInt(json, "mic_sensitivity", 0);
			screen_saver = getInt(json, "screen_saver", 0);
			indication_lang = getInt(json, "indication_lang", 0);
			button_function = getInt(json, "button_function", 0);
			photo_size_timelapse = getInt(json, "photo_size_timelapse", 0);
			photo_size_burst = getInt(json, "photo_size_burst", 0);
			photo_burst_capture_rate = getInt(json, "photo_burst_capture_rate", 0);
			fov = getInt(json, "fov", 0);
			exposure = getInt(json, "exposure", 0);
			self_timer = getInt(json, "self_timer", 0);
			video_quality = getInt(json, "video_quality", 0);
			video_filter = getInt(json, "video_filter", 0);
			iso = getInt(json, "iso", 0);
			video_tagging = getInt(json, "video_tagging", 0);
			video_taggint_interval = getInt(json, "video_taggint_interval", 0);
			car_dvr_mode = getInt(json, "car_dvr_mode", 0);
			car_dvr_loop_interval = getInt(json, "car_dvr_loop_interval", 0);
			night_photo_mode = getInt(json, "night_photo_mode", 0);
			night_lapse = getInt(json, "night_lapse", 0);
			simultaneous_photo = getInt(json, "simultaneous_photo", 0);
			simultaneous_photo_interval = getInt(json, "simultaneous_photo_interval", 0);
			video_stabilization = getInt(json, "video_stabilization", 0);
			microphone = getInt(json, "microphone", 0);
			front_mic_sensitity = getInt(json, "front_mic_sensitity", 0);
			rear_mic_sensitity = getInt(json, "rear_mic_sensitity", 0);
			led_indicator = getInt(json, "led_indicator", 0);
			led_indicator_timer = getInt(json, "led_indicator_timer", 0);
			wifi = getInt(json, "wifi", 0);
			remote_control_pairing = getInt(json, "remote_control_pairing", 0);
			
			stand_record = getInt(json, "stand_record", 0);
			
			// The date string is stored as given; date_stamp on the next line is a separate int
			// read from its own key.
			date = getString(json, "date");
			date_stamp = getInt(json, "date_stamp", 0);	
			// The JSON key uses a hyphen, "start-up_mode", while the field uses an underscore;
			// toJSONObject writes the same hyphenated key, so both directions match.
			start_up_mode = getInt(json, "start-up_mode", 0);	
			language = getInt(json, "language", 0);
			camera_off = getInt(json, "camera_off", 0);
			thumbnails = getInt(json, "thumbnails", 0);
			capture_mode = getInt(json, "capture_mode", 0);
			video_frame = getInt(json, "video_frame", 0);
			photo_burst_duration = getInt(json, "photo_burst_duration", 0);
			video_standard = getInt(json, "video_standard", 0);
			reset_settings = getInt(json, "reset_settings", 0);
			format_card = getInt(json, "format_card", 0);
			photo_resolution = getInt(json, "photo_resolution", 0);
			timelapse_size = getInt(json, "timelapse_size", 0);
			burst_size = getInt(json, "burst_size", 0);
			burst_rate = getInt(json, "burst_rate", 0);
			// The same field was already read from "mic_sensitivity"; this read comes later, so
			// the "mic_sensitivitiy" key wins when present, otherwise the earlier value stays.
			mic_sensitivity = getInt(json, "mic_sensitivitiy", mic_sensitivity);
			// Separate from mic_sensitivity and read with a fallback of 0, so neither of the
			// earlier mic keys affects it.
			mic_sensitity = getInt(json, "mic_sensitity", 0);
		}
	}

	/**
	 * Builds a fresh JSONObject on every call from the current field values, so changes to the
	 * returned object never reach this instance, and later setter calls do not show up in an
	 * object already returned.
	 */
	public JSONObject toJSONObject(){
		JSONObject json = new JSONObject();
		try{
			// With org.json, putting a null value removes the key, so a null stream_out_type,
			// ap_password or date leaves that key out of the output entirely.
			json.put("stream_out_type", stream_out_type); 
			json.put("ap_password", ap_password); 
			json.put("video_resolution", video_resolution);
			json.put("photo_size", photo_size);
			json.put("timelapse_interval", timelapse_interval);
			json.put("timelapse_mode", timelapse_mode); 
			json.put("key_sensitivity", key_sensitivity); 
			json.put("led", led); 
			json.put("ap_auto_start", ap_auto_start); 
			json.put("camera_auto_off", camera_auto_off); 
			json.put("auto_sync", auto_sync); 
			json.put("speaker_volume", speaker_volume); 
			json.put("video_frame_rate", video_frame_rate); 
			json.put("timelapse_resolution", timelapse_resolution); 
			json.put("burst_resolution", burst_resolution); 
			json.put("burst_capture_rate", burst_capture_rate); 
			json.put("burst_duration", burst_duration); 
			// mic_sensitivity is written here and again near the end under "mic_sensitivitiy", so
			// a reader that knows either spelling gets the same value.
			json.put("mic_sensitivity", mic_sensitivity); 
			json.put("screen_saver", screen_saver); 
			json.put("indication_lang", indication_lang); 
			json.put("button_function", button_function); 
			json.put("photo_timelapse_interval", photo_timelapse_interval); 
			json.put("photo_size_timelapse", photo_size_timelapse); 
			json.put("photo_size_burst", photo_size_burst); 
			json.put("photo_burst_capture_rate", photo_burst_capture_rate); 
			json.put("fov", fov); 
			json.put("exposure", exposure); 
			json.put("self_timer", self_timer); 
			json.put("video_quality", video_quality); 
			json.put("video_filter", video_filter); 
			json.put("iso", iso); 
			json.put("video_tagging", video_tagging); 
			json.put("video_taggint_interval", video_taggint_interval); 
			json.put("car_dvr_mode", car_dvr_mode); 
			json.put("car_dvr_loop_interval", car_dvr_loop_interval); 
			json.put("night_photo_mode", night_photo_mode); 
			json.put("night_lapse", night_lapse); 
			json.put("simultaneous_photo", simultaneous_photo); 
			json.put("simultaneous_photo_interval", simultaneous_photo_interval); 
			json.put("video_stabilization", video_stabilization); 
			json.put("microphone", microphone); 
			json.put("front_mic_sensitity", front_mic_sensitity); 
			json.put("rear_mic_sensitity", rear_mic_sensitity); 
			json.put("led_indicator", led_indicator); 
			json.put("led_indicator_timer", led_indicator_timer); 
			json.put("wifi", wifi); 
			json.put("remote_control_pairing", remote_control_pairing); 
			json.put("stand_record", stand_record); 
			json.put("date", date);
			json.put("date_stamp", date_stamp); 
			// Hyphenated key, matching the one the JSON constructor reads for start_up_mode.
			json.put("start-up_mode", start_up_mode); 
			json.put("language", language);
			json.put("camera_off", camera_off);
			json.put("thumbnails", thumbnails);
			json.put("capture_mode", capture_mode); 
			json.put("video_frame", video_frame);
			json.put("photo_burst_duration", photo_burst_duration);
			json.put("video_standard", video_standard);
			json.put("reset_settings", reset_settings);
			json.put("format_card", format_card);
			
			json.put("timelapse_size", timelapse_size);
			json.put("burst_size", burst_size);
			json.put("photo_resolution", photo_resolution);
			json.put("burst_rate", burst_rate);
			// Same field as the "mic_sensitivity" entry above; if the constructor reads this
			// output back, its later "mic_sensitivitiy" read restores the same number.
			json.put("mic_sensitivitiy", mic_sensitivity);
			json.put("mic_sensitity", mic_sensitity);		


		} catch (JSONException e) {
			// The JSONException is printed and swallowed, and the object is returned holding
			// whatever keys were put before the failing call.
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Plain accessor pairs follow; setters store any int without range checks, and the new value
	 * appears in the next toJSONObject call.
	 */
	public int getVideo_frame_rate() {
		return video_frame_rate;
	} 

	public int getTimelapse_resolution() {
		return timelapse_resolution;
	}

	public void setTimelapse_resolution(int timelapse_resolution) {
		this.timelapse_resolution = timelapse_resolution;
	}

	public int getBurst_resolution() {
		return burst_resolution;
	}

	public void setBurst_resolution(int burst_resolution) {
		this.burst_resolution = burst_resolution;
	}

	public int getBurst_capture_rate() {
		return burst_capture_rate;
	}

	public void setBurst_capture_rate(int burst_capture_rate) {
		this.burst_capture_rate = burst_capture_rate;
	}

	public int getBurst_duration() {
		return burst_duration;
	}

	public void setBurst_duration(int burst_duration) {
		this.burst_duration = burst_duration;
	}

	public int getMic_sensitivity() {
		return mic_sensitivity;
	}

	/**
	 * Also changes what getMic_sensitivitiy returns and the value written under both mic
	 * sensitivity keys in toJSONObject.
	 */
	public void setMic_sensitivity(int mic_sensitivity) {
		this.mic_sensitivity = mic_sensitivity;
	}

	public int getScreen_saver() {
		return screen_saver;
	}

	public void setScreen_saver(int screen_saver) {
		this.screen_saver = screen_saver;
	}

	public void setVideo_frame_rate(int video_frame_rate) {
		this.video_frame_rate = video_frame_rate;
	}

	public String getStream_out_type() {
		return stream_out_type;
	}

	/**
	 * A null here makes toJSONObject omit the "stream_out_type" key.
	 */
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

	public int getTimelapse_interval() {
		return timelapse_interval;
	}

	public void setTimelapse_interval(int timelapse_interval) {
		this.timelapse_interval = timelapse_interval;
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

	public int getLed() {
		return led;
	}

	public void setLed(int led) {
		this.led = led;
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

	/**
	 * Stored as given and written by toJSONObject under "ap_password" unchanged; null omits the
	 * key.
	 */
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

	public int getIndication_lang() {
		return indication_lang;
	}

	public void setIndication_lang(int indication_lang) {
		this.indication_lang = indication_lang;
	}

	public int getButton_function() {
		return button_function;
	}

	public void setButton_function(int button_function) {
		this.button_function = button_function;
	}

	public int getPhoto_size_timelapse() {
		return photo_size_timelapse;
	}

	public void setPhoto_size_timelapse(int photo_size_timelapse) {
		this.photo_size_timelapse = photo_size_timelapse;
	}

	public int getPhoto_timelapse_interval() {
		return photo_timelapse_interval;
	}

	public void setPhoto_timelapse_interval(int photo_timelapse_interval) {
		this.photo_timelapse_interval = photo_timelapse_interval;
	}

	public int getPhoto_size_burst() {
		return photo_size_burst;
	}

	public void setPhoto_size_burst(int photo_size_burst) {
		this.photo_size_burst = photo_size_burst;
	}

	public int getPhoto_burst_capture_rate() {
		return photo_burst_capture_rate;
	}

	public void setPhoto_burst_capture_rate(int photo_burst_capture_rate) {
		this.photo_burst_capture_rate = photo_burst_capture_rate;
	}

	public int getFov() {
		return fov;
	}

	public void setFov(int fov) {
		this.fov = fov;
	}

	public int getExposure() {
		return exposure;
	}

	public void setExposure(int exposure) {
		this.exposure = exposure;
	}

	public int getSelf_timer() {
		return self_timer;
	}

	public void setSelf_timer(int self_timer) {
		this.self_timer = self_timer;
	}

	public int getVideo_quality() {
		return video_quality;
	}

	public void setVideo_quality(int video_quality) {
		this.video_quality = video_quality;
	}

	public int getVideo_filter() {
		return video_filter;
	}

	public void setVideo_filter(int video_filter) {
		this.video_filter = video_filter;
	}

	public int getIso() {
		return iso;
	}

	public void setIso(int iso) {
		this.iso = iso;
	}

	public int getVideo_tagging() {
		return video_tagging;
	}

	public void setVideo_tagging(int video_tagging) {
		this.video_tagging = video_tagging;
	}

	public int getVideo_taggint_interval() {
		return video_taggint_interval;
	}

	public void setVideo_taggint_interval(int video_taggint_interval) {
		this.video_taggint_interval = video_taggint_interval;
	}

	public int getCar_dvr_mode() {
		return car_dvr_mode;
	}

	public void setCar_dvr_mode(int car_dvr_mode) {
		this.car_dvr_mode = car_dvr_mode;
	}

	public int getCar_dvr_loop_interval() {
		return car_dvr_loop_interval;
	}

	public void setCar_dvr_loop_interval(int car_dvr_loop_interval) {
		this.car_dvr_loop_interval = car_dvr_loop_interval;
	}

	public int getNight_photo_mode() {
		return night_photo_mode;
	}

	public void setNight_photo_mode(int night_photo_mode) {
		this.night_photo_mode = night_photo_mode;
	}

	public int getNight_lapse() {
		return night_lapse;
	}

	public void setNight_lapse(int night_lapse) {
		this.night_lapse = night_lapse;
	}

	public int getSimultaneous_photo() {
		return simultaneous_photo;
	}

	public void setSimultaneous_photo(int simultaneous_photo) {
		this.simultaneous_photo = simultaneous_photo;
	}

	public int getSimultaneous_photo_interval() {
		return simultaneous_photo_interval;
	}

	public void setSimultaneous_photo_interval(int simultaneous_photo_interval) {
		this.simultaneous_photo_interval = simultaneous_photo_interval;
	}

	public int getVideo_stabilization() {
		return video_stabilization;
	}

	public void setVideo_stabilization(int video_stabilization) {
		this.video_stabilization = video_stabilization;
	}

	public int getMicrophone() {
		return microphone;
	}

	public void setMicrophone(int microphone) {
		this.microphone = microphone;
	}

	public int getFront_mic_sensitity() {
		return front_mic_sensitity;
	}

	public void setFront_mic_sensitity(int front_mic_sensitity) {
		this.front_mic_sensitity = front_mic_sensitity;
	}

	public int getRear_mic_sensitity() {
		return rear_mic_sensitity;
	}

	public void setRear_mic_sensitity(int rear_mic_sensitity) {
		this.rear_mic_sensitity = rear_mic_sensitity;
	}

	public int getLed_indicator() {
		return led_indicator;
	}

	public void setLed_indicator(int led_indicator) {
		this.led_indicator = led_indicator;
	}

	public int getLed_indicator_timer() {
		return led_indicator_timer;
	}

	public void setLed_indicator_timer(int led_indicator_timer) {
		this.led_indicator_timer = led_indicator_timer;
	}

	public int getWifi() {
		return wifi;
	}

	public void setWifi(int wifi) {
		this.wifi = wifi;
	}

	public int getRemote_control_pairing() {
		return remote_control_pairing;
	}

	public void setRemote_control_pairing(int remote_control_pairing) {
		this.remote_control_pairing = remote_control_pairing;
	}

	public int getStand_record() {
		return stand_record;
	}

	public void setStand_record(int stand_record) {
		this.stand_record = stand_record;
	}

	public String getDate() {
		return date;
	}

	/**
	 * No format is checked; the string goes out unchanged under "date", and null omits that key.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public int getDate_stamp() {
		return date_stamp;
	}

	public void setDate_stamp(int date_stamp) {
		this.date_stamp = date_stamp;
	}

	public int getStart_up_mode() {
		return start_up_mode;
	}

	/**
	 * Written back under the hyphenated "start-up_mode" key.
	 */
	public void setStart_up_mode(int start_up_mode) {
		this.start_up_mode = start_up_mode;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getCamera_off() {
		return camera_off;
	}

	public void setCamera_off(int camera_off) {
		this.camera_off = camera_off;
	}

	public int getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(int thumbnails) {
		this.thumbnails = thumbnails;
	}

	public int getCapture_mode() {
		return capture_mode;
	}

	public void setCapture_mode(int capture_mode) {
		this.capture_mode = capture_mode;
	}

	public int getVideo_frame() {
		return video_frame;
	}

	public void setVideo_frame(int video_frame) {
		this.video_frame = video_frame;
	}

	public int getReset_settings() {
		return reset_settings;
	}

	/**
	 * Only stores the code; this class performs no reset itself and just carries the value into
	 * the JSON output.
	 */
	public void setReset_settings(int reset_settings) {
		this.reset_settings = reset_settings;
	}

	public int getVideo_standard() {
		return video_standard;
	}

	public void setVideo_standard(int video_standard) {
		this.video_standard = video_standard;
	}

	public int getPhoto_burst_duration() {
		return photo_burst_duration;
	}

	public void setPhoto_burst_duration(int photo_burst_duration) {
		this.photo_burst_duration = photo_burst_duration;
	}

	public int getFormat_card() {
		return format_card;
	}

	/**
	 * Likewise only a stored code that toJSONObject writes under "format_card".
	 */
	public void setFormat_card(int format_card) {
		this.format_card = format_card;
	}

	public int getPhoto_resolution() {
		return photo_resolution;
	}

	public void setPhoto_resolution(int photo_resolution) {
		this.photo_resolution = photo_resolution;
	}

	public int getTimelapse_size() {
		return timelapse_size;
	}

	public void setTimelapse_size(int timelapse_size) {
		this.timelapse_size = timelapse_size;
	}

	public int getBurst_size() {
		return burst_size;
	}

	public void setBurst_size(int burst_size) {
		this.burst_size = burst_size;
	}

	public int getBurst_rate() {
		return burst_rate;
	}

	public void setBurst_rate(int burst_rate) {
		this.burst_rate = burst_rate;
	}

	/**
	 * Alias of getMic_sensitivity: both read the same mic_sensitivity field.
	 */
	public int getMic_sensitivitiy() {
		return mic_sensitivity;
	}

	/**
	 * Writes mic_sensitivity, the field setMic_sensitivity also writes, so the later call wins;
	 * setMic_sensitivity(2) then setMic_sensitivitiy(3) leaves 3 under both output keys.
	 */
	public void setMic_sensitivitiy(int mic_sensitivitiy) {
		this.mic_sensitivity = mic_sensitivitiy;
	}

	/**
	 * Reads the separate mic_sensitity field, which the two mic_sensitivity aliases above never
	 * touch.
	 */
	public int getMic_sensitity() {
		return mic_sensitity;
	}

	public void setMic_sensitity(int mic_sensitity) {
		this.mic_sensitity = mic_sensitity;
	}

}
