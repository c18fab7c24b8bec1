/*
 * Base for typed notifications shown in a NotificationBar. Attaching a bar calls the subclass's
 * loadNotify at once, so the bar must be usable from that moment. Per-type extra data is read
 * lazily from preferences under a key derived from the type, cached, and written through by
 * saveExtraData.
 */
package com.welvirix.notification;

import com.welvirix.bar.NotificationBar;
import com.welvirix.util.PreferenceUtil;

/**
 * 通知提醒
 */
public abstract class Notification {

	public final static int TYPE_NETWORK = 0;
	public final static int TYPE_FILE_UPLOADED = 1;
	public final static int TYPE_CAM_SYNC_FILES = 2;
	public final static int TYPE_CAM_SYNC_FINISH = 3;
	public final static int TYPE_CAM_ONLINE = 4;
	public final static int TYPE_CAM_MEET_PROBLEM = 5;

	protected NotificationBar mNotificationBar = null;
	private int type;
	private String extraData;

	public Notification(int TYPE) {
		type = TYPE;
	}

	public void setNotificationBar(NotificationBar bar) {
		this.mNotificationBar = bar;
		loadNotify();
	}

	public int getType() {
		return type;
	}

	public String getExtraData() {
		// Read once, then served from the field until saveExtraData replaces it.
		if (extraData == null) {
			extraData = PreferenceUtil.getString(PreferenceUtil
					.NotificationType(type));
		}

		return extraData;
	}

	public void saveExtraData(String extradata) {
		extraData = extradata;
		PreferenceUtil.putString(PreferenceUtil.NotificationType(type),
				extraData);
	}

	public abstract void loadNotify();

	public abstract void clearNotify();
}
