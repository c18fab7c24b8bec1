/*
 * Holds four integer stream settings (audio_enable, bitrate, framerate and resolution), read from
 * JSON keys with the same names; each one starts at 0.
 */
package com.midenor.middleware.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamConfig {
    private int audio_enable = 0;
    private int bitrate = 0;
    private int framerate = 0;
    private int resolution = 0;

    public StreamConfig(JSONObject jsonObject) {
    	// A null object leaves all four values at 0.
    	if(jsonObject!=null){
	        try {
	            // The keys are read in order, and the first missing or non-numeric key stops the
	            // rest. For example, a missing framerate keeps audio_enable and bitrate but leaves
	            // framerate and resolution at 0.
	            this.setAudio_enable(jsonObject.getInt("audio_enable"));
	            this.setBitrate(jsonObject.getInt("bitrate"));
	            this.setFramerate(jsonObject.getInt("framerate"));
	            this.setResolution(jsonObject.getInt("resolution"));
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
    	}
    }

	public int getAudio_enable() {
		return audio_enable;
	}

	public void setAudio_enable(int audio_enable) {
		this.audio_enable = audio_enable;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getFramerate() {
		return framerate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

}
