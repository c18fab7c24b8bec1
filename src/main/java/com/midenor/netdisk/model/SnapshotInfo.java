/*
 * Reads one video still. Only downloadUrl has a setter, so a caller can replace the URL while the
 * size type and the time stay as received.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A still taken from a video (findVideoSnapshotInfo): the picture's download URL, the size type
 * asked for (0 small, 1 middle, 2 large) and the second of the video it shows.
 */
public class SnapshotInfo extends JSONObjectHelper {
	private String downloadUrl;
	private final int snapshotType;
	private final int time;

	public SnapshotInfo(JSONObject obj) {
		downloadUrl = getString(obj, "downloadUrl");
		snapshotType = getInt(obj, "snapshotType", 0);
		// time defaults to 0, the first second of the video, when the reply leaves it out.
		time = getInt(obj, "time", 0);
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getSnapshotType() {
		return snapshotType;
	}

	public int getTime() {
		return time;
	}
}
