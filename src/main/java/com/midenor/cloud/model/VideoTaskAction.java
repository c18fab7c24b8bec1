/*
 * Describes one video editing step built through static factories, since the constructor is
 * private, with no transition or per-cut file id. toJSonObject writes every non-null field under
 * its own name, including the action code, and filters no values.
 */
package com.midenor.cloud.model;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTaskAction {
	public static final String ACTION_CUT_VIDEO = "1";
	public static final String ACTION_MERGE_VIDEO = "2";
	public static final String ACTION_ADD_MUSIC = "3";
	public static final String ACTION_VIDEO_PLAY_SPEED = "4";
	String action = null;
	String start = null;
	String duration = null;
	String mfileId = null;
	String play_speed = null;
	String author;

	SimpleDateFormat inputFormat = null;

	private VideoTaskAction(String act, String sta, String dur, String speed, String mfi) {
		action = act;
		start = sta;
		duration = dur;
		play_speed = speed;
		mfileId = mfi;
	}

	public static VideoTaskAction createActionMergeVideo() {
		VideoTaskAction actionL = new VideoTaskAction(ACTION_MERGE_VIDEO, null, null, null, null);
		return actionL;
	}

	public static VideoTaskAction createActionCutVideo(String start, String duration, String speed) {
		VideoTaskAction actionT = new VideoTaskAction(ACTION_CUT_VIDEO, start, duration, speed, null);
		return actionT;
	}

	public static VideoTaskAction createActionAddMusic(String fileid) {

		VideoTaskAction actionT = new VideoTaskAction(ACTION_ADD_MUSIC, null, null, null, fileid);
		return actionT;
	}

	public static VideoTaskAction createActionVideoSpeed(String speed) {

		VideoTaskAction actionT = new VideoTaskAction(ACTION_VIDEO_PLAY_SPEED, null, null, speed, null);
		return actionT;
	}

	public JSONObject toJSonObject() {
		JSONObject jaction = new JSONObject();
		try {
			// For example, createActionAddMusic("77") yields {"action":"3","mfileId":"77"}. A
			// speed of "1" would still be written here.
			if (action != null) {
				jaction.put("action", action);
			}
			if (start != null) {
				jaction.put("start", start);
			}
			if (duration != null) {
				jaction.put("duration", duration);
			}
			if (play_speed != null) {
				jaction.put("play_speed", play_speed);
			}
			if (mfileId != null) {
				jaction.put("mfileId", mfileId);
			}
		} catch (JSONException e) {
			// The keys put before the failure are kept, and that partial object is returned.
			e.printStackTrace();
		}
		return jaction;
	}

}
