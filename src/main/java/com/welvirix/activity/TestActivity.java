/*
 * Plays one of four fixed video URLs in a full-screen VideoView and moves to the next URL each
 * time the activity is created. The position is kept in preferences under "testurl", so it
 * survives restarts. The host comes from system properties when they are set.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.welvirix.util.PreferenceUtil;

public class TestActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		// The settings cloud.host and cloud.port point both servers at the service's stand-in.
		String setting = System.getProperty("cloud.host");
		// With cloud.host set and cloud.port unset, both addresses become host:80; a set port
		// replaces 80 in both.
		String netdisk = setting != null ? setting + ":" + Integer.getInteger("cloud.port", 80) : "netdisk.example:80";
		String hls = setting != null ? setting + ":" + Integer.getInteger("cloud.port", 80) : "203.0.113.10:5080";
		String[] test = new String[]{
				"http://" + netdisk + "/netdisk/iface/downloadOpen?fileId=148949&isDownload=flase&quality=0",
				"http://" + netdisk + "/netdisk/iface/downloadOpen?fileId=148949&isDownload=flase&quality=1",
				"http://" + netdisk + "/netdisk/iface/downloadOpen?fileId=148949&isDownload=flase&quality=2",
				"http://" + hls + "/hls/timeshift/7qn58c89_1440489759000_1440490051000.m3u8"
		};
		// A missing key reads as -1, so the first run plays entry 0; with four entries the order
		// is 0, 1, 2, 3, then (3+1)%4 wraps back to 0.
		int value = PreferenceUtil.getInt("testurl", -1);
		value = (value+1)%test.length;
		video.setVideoPath(test[value]);
		// The index is saved after the path is set, so the next creation plays the following
		// entry.
		PreferenceUtil.putInt("testurl", value);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
