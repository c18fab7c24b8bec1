/*
 * IntentService handles each start on its single worker thread, so commands from several starts
 * run strictly one after another. The finish broadcast is sent even when the intent holds no
 * command, and it is addressed to this app's package only.
 */
package com.welvirix.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import io.vov.vitamio.FFmpegNativeHelper;

/**
 * Runs one ffmpeg command line per start (FFmpegNativeHelper.startService puts it in
 * EXTRA_FFMPEG_CMD), one after the other on the service's worker thread, and broadcasts
 * "com.welvirix.finishcmd" when each has ended, so that the editors start their next command.
 */
public class RunFFmpegService extends IntentService {

	private static final String TAG = "RunFFmpegService";

	public RunFFmpegService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String cmd = intent == null ? null : intent.getStringExtra("EXTRA_FFMPEG_CMD");
		if (cmd != null) {
			// Blocks until ffmpeg ends; its return value is only logged, so broadcast receivers
			// cannot tell success from failure.
			int ret = FFmpegNativeHelper.getInstance().ffmpegRunCommand(this, cmd);
			Log.d(TAG, "ffmpeg returned " + ret + ": " + cmd);
		}
		Intent finish = new Intent("com.welvirix.finishcmd");
		finish.setPackage(getPackageName());
		sendBroadcast(finish);
	}
}
