/*
 * Keeps only the content text of a notice object; every other key of the reply is dropped.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A notice from the service to the user (fetchNotificationListByUser); only its text is shown.
 */
public class StytemNotificationMsg extends JSONObjectHelper {
	private final String content;

	public StytemNotificationMsg(JSONObject obj) {
		content = getString(obj, "content");
	}

	public String getContent() {
		return content;
	}
}
