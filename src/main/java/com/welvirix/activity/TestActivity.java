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
		String[] test = new String[]{
				"http://netdisk.example:80/netdisk/iface/downloadOpen?fileId=148949&isDownload=flase&quality=0",
				"http://netdisk.example:80/netdisk/iface/downloadOpen?fileId=148949&isDownload=flase&quality=1",
				"http://netdisk.example:80/netdisk/iface/downloadOpen?fileId=148949&isDownload=flase&quality=2",
				"http://203.0.113.10:5080/hls/timeshift/7qn58c89_1440489759000_1440490051000.m3u8"
		};
		int value = PreferenceUtil.getInt("testurl", -1);
		value = (value+1)%test.length;
		video.setVideoPath(test[value]);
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
