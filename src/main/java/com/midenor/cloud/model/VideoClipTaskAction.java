/*
 * Describes one video editing step (cut, merge, add music or playback speed). Steps are built only
 * through the static factories, because the constructor is private. Each factory fills just the
 * fields its step uses and leaves the rest null. toJSonObject writes start, duration as "end",
 * speed, file id as "join_file_id" and transition, skipping nulls and some fixed values; the
 * action code itself is not written.
 */
package com.midenor.cloud.model;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClipTaskAction {
	public static final String ACTION_CUT_VIDEO = "1";
	public static final String ACTION_MERGE_VIDEO = "2";
	public static final String ACTION_ADD_MUSIC = "3";
	public static final String ACTION_VIDEO_PLAY_SPEED = "4";
	String action = null;
	String start = null;
	String duration = null;
	String mfileId = null;
	String play_speed = null;
	String transition = null;
	String author;

	SimpleDateFormat inputFormat = null;

	private VideoClipTaskAction(String act, String sta, String dur, String speed, String mfi, String transi) {
		action = act;
		start = sta;
		duration = dur;
		play_speed = speed;
		mfileId = mfi;
		transition = transi;
	}

	public static VideoClipTaskAction createActionMergeVideo() {
		VideoClipTaskAction actionL = new VideoClipTaskAction(ACTION_MERGE_VIDEO, null, null, null, null, null);
		return actionL;
	}

	public static VideoClipTaskAction createActionCutVideo(String start, String duration, String speed) {
		VideoClipTaskAction actionT = new VideoClipTaskAction(ACTION_CUT_VIDEO, start, duration, speed, null, null);
		return actionT;
	}

	/**
	 * Mind the argument order: this overload takes the transition last, while the five-argument
	 * one below takes the file id first.
	 */
	public static VideoClipTaskAction createActionCutVideo(String start, String duration, String speed, String trans) {
		VideoClipTaskAction actionT = new VideoClipTaskAction(ACTION_CUT_VIDEO, start, duration, speed, null, trans);
		return actionT;
	}

	public static VideoClipTaskAction createActionCutVideo(String fileid, String start, String duration, String speed, String trans) {
		VideoClipTaskAction actionT = new VideoClipTaskAction(ACTION_CUT_VIDEO, start, duration, speed, fileid, trans);
		return actionT;
	}

	public static VideoClipTaskAction createActionAddMusic(String fileid) {

		VideoClipTaskAction actionT = new VideoClipTaskAction(ACTION_ADD_MUSIC, null, null, null, fileid, null);
		return actionT;
	}

	public static VideoClipTaskAction createActionVideoSpeed(String speed) {

		VideoClipTaskAction actionT = new VideoClipTaskAction(ACTION_VIDEO_PLAY_SPEED, null, null, speed, null, null);
		return actionT;
	}

	public JSONObject toJSonObject() {
		JSONObject jaction = new JSONObject();
		try {
			if (start != null) {
				jaction.put("start", start);
			}
			if (duration != null) {
				jaction.put("end", duration);
			}
			if (play_speed != null) {
				// Speeds "0" and "1" are left out. For example, createActionCutVideo("5", "10",
				// "1") serialises to {"start":"5","end":"10"} with no speed key.
				if (!play_speed.equals("0") && !play_speed.equals("1")) {
					jaction.put("speed", play_speed);

				}
			}
			if (mfileId != null) {
				// A file id of "0" is not written.
				if (!mfileId.equals("0")) {
					jaction.put("join_file_id", mfileId);
				}
			}
			if (transition != null) {
				// An empty transition is skipped, so "" and null give the same output.
				if (!transition.equals("")) {
					jaction.put("transition", transition);
				}
			}
		} catch (JSONException e) {
			// The keys put before the failure are kept, and that partial object is returned.
			e.printStackTrace();
		}
		return jaction;
	}

}
