/*
 * Action and extra key strings for broadcasts, shared so sender and receiver match on the same
 * text.
 */
package com.welvirix.define;

public class Actions {
	// about account
	public static final String ACTION_LOGIN = "action_login";
	public static final String ACTION_LOGOUT = "action_logout";
	/**
	 * The string differs from the constant name, so match on the constant, never the name.
	 */
	public static final String ACTION_FOLLOW_FRIEND = "action_modify_post";

	public static final String ACTION_NOTIFIICATION = "action_notification";
	
	public static final String ACTION_SLIDE_DIRECTION = "action_slide_direction";
	public static final String EXTRA_NEW_ACTION_SLIDE_DIRECTION = "extra_new_action_slide_direction";

	/**
	 * ScreenModeReceiver filters on this and reads the int mode under the extra key below.
	 */
	public static final String ACTION_SCREEN_MODE = "action_screen_mode";
	public static final String EXTRA_NEW_ACTION_SCREEN_MODE = "extra_new_action_screen_mode";
	
	public static final String ACTION_FINISH_ALL_ACTIVITY = "action_finish_all_activity";

	public static final String ACTION_NEW_MESSAGE_COUNT_CHANGE = "msg_count_change";
	public static final String EXTRA_NEW_MESSAGE_COUNT_VALUE = "msg_count_change_value";
	
	/**
	 * Unlike most actions here, its string is the upper-case constant name.
	 */
	public static final String ACTION_FINISH_FFMPEG_CMD = "ACTION_FINISH_FFMPEG_CMD";
	
	public static final String ACTION_STOP_STREAM = "stop_stream";
	public static final String ACTION_RESET_STOP_STREAM = "reset_stream";
	
	public static final String ACTION_NEW_ONLINE_CAM = "ACTION_NEW_ONLINE_CAM";
	public static final String EXTRA_NEW_ONLINE_CAM_VALUE = "EXTRA_NEW_ONLINE_CAM_VALUE";
	
	public static final String ACTION_ALL_CAM_COUNT = "ACTION_ALL_CAM_COUNT";
	public static final String EXTRA_ALL_CAM_COUNT_VALUE = "EXTRA_ALL_CAM_COUNT_VALUE";
	
	/**
	 * These extras have no matching action constant and ride on other intents.
	 */
	public static final String EXTRA_PORTRAIT_HASH = "EXTRA_PORTRAIT_HASH";
	public static final String EXTRA_PORTRAIT_TYPE = "EXTRA_PORTRAIT_TYPE";

}
