/*
 * Constants passed between screens: intent extra keys, list and setting type codes, activity
 * request codes and broadcasting result codes. Senders and receivers must use the same constant,
 * since several string values differ from their constant names.
 */
package com.welvirix.define;

public class Intents {

	/**
	 * Friend list types 0 to 2; they share their numbers with the setting types, so the receiving
	 * side must know which key carried them.
	 */
	public static final int FRIENDLIST_TYPE_FOLLOWS = 0;
	public static final int FRIENDLIST_TYPE_FOLLOWERS = 1;
	public static final int FRIENDLIST_TYPE_SEARCH = 2;

	public static final int SETTING_TYPE_USER = 0;
	/**
	 * A string key placed between the setting type numbers.
	 */
	public static final String INTO_MODE = "main";
	public static final int SETTING_TYPE_APP = 1;	
	
	public static final String EXTRA_POST_ID = "EXTRA_POST_ID";

	/**
	 * The string is spelled differently from the constant name, so retyping the name will not
	 * match.
	 */
	public static final String EXTRA_PKEVENT_ID = "EXTRA_PKENVENT_ID";
		
	public static final String EXTRA_LIVE_TYPE = "EXTRA_LIVE_TYPE";
	
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_URL = "EXTRA_URL";
	// special column
	public static final String EXTRA_SPECIAL_COLUMNID = "EXTRA_SPECIAL_COLUMNID";
	/**
	 * These two keys use mixed-case values, unlike the upper-case keys nearby.
	 */
	public static final String EXTRA_SPECIAL_COLUMN_OBJECTID = "SpecialColumnObjectID";
	public static final String EXTRA_SPECIAL_COLUMN_OBJECTTITLE = "SpecialColumnObjectTITLE";
	// portal
	public static final String EXTRA_PORTAL_ITEM = "EXTRA_PORTAL_ITEM";
	//cloud cam
	public static final String EXTRA_CLOUD_CAM_OBJECT = "cloudcamobject";
	/**
	 * Names say cloud cam; values are short lower-case strings distinct from the object key above.
	 */
	public static final String EXTRA_CLOUD_CAM_ID = "cloudcamobID";

	/**
	 * The value says REGISTERED while the name says REGISTERING; only the constant is guaranteed
	 * to match.
	 */
	public static final String EXTRA_IS_REGISTERING_A_CAM = "EXTRA_IS_REGISTERED_A_CAM";

	public static final String EXTRA_START_TIME = "start_time";
	public static final String EXTRA_END_TIME ="end_time";
	public static final String EXTRA_SIZE_STRING ="size_str";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_USER_NAME = "userName";

	public static final String EXTRA_IS_SHOW_MENU_RIGHT = "isshowmenuright";
	
	/**
	 * Path and time keys for a video, both sharing the same prefix in name and value.
	 */
	public static final String EXTRA_VIEDE_PATH = "EXTRA_VIEDE_PATH";
	public static final String EXTRA_VIEDE_TIME = "EXTRA_VIEDE_TIME";
	
	/**
	 * Object keys with lower-case values, each distinct so several can ride on one intent.
	 */
	public static final String EXTRA_POST_OBJECT = "postobject";
	public static final String EXTRA_HTML_FILE_OBJECT = "htmlfileobject";
	public static final String EXTRA_DIRECTCAM_FILE_OBJECT = "directcamfileobject";
	
	public static final String EXTRA_LOCAL_OBJECT = "localobject";

	public static final String EXTRA_NETDISK_OBJECT = "netdiskobject";

	public static final String EXTRA_CAMERA_TYPE = "EXTRA_CAMERA_TYPE";

	public static final String EXTRA_CHANNAL_VISIBLE_TYPE = "extra_channal_visible_type";
	
	public static final String EXTRA_USER_SEARCHKEY = "searchkey";

	public static final String EXTRA_SETTING_TYPE = "setting_type";

	public static final String EXTRA_POST_FILTER = "FILTERTYPE";

	public static final String EXTRA_DIRECTCAM_INFO_OBJECT = "EXTRA_DIRECTCAM_INFO_OBJECT";
	
	/**
	 * Request codes 1 to 4 are distinct, so onActivityResult can tell which request returned.
	 */
	public static final int REQUESTCODE_CREATE_POST = 1;
	public static final int REQUESTCODE_FILE_SELECT = 2;
	public static final int REQUESTCODE_POST_MODIFIED = 3;
	
	public static final int REQUESTCODE_BROAST_RESULT = 4;

	//for broadcasting
	public static final int RESULT_BROADCASTING = 0x0a;
	public static final int RESULT_IDLE = 0x0b;
	
	//broadcast retry
	public static final String UPLOAD_RETRY_CONTENT = "UPLOAD_RETRY_CONTENT";
	public static final String UPLOAD_RETRY_PLATFORM = "UPLOAD_RETRY_PLATFORM";
	public static final String UPLOAD_RETRY_EXTRA_FILE_TYPE = "UPLOAD_RETRY_EXTRA_FILE_TYPE";
	public static final String UPLOAD_RETRY_EXTRA_FILE = "UPLOAD_RETRY_EXTRA_FILE";
	public static final String UPLOAD_RETRY_FILEID = "UPLOAD_RETRY_FILEID";
	public static final String UPLOAD_RETRY_FILE_COVER_URL = "UPLOAD_RETRY_FILE_COVER_URL";
	
	public static final String EXTRA_FFMPEG_CMD = "EXTRA_FFMPEG_CMD";
	
	public static final String EXTRA_IS_FROM_SYNCFILE = "EXTRA_IS_FROM_SYNCFILE";
	
	/**
	 * Banner share keys; the second and third extend the first with suffixes.
	 */
	public static final String EXTRA_BANNER_NEED_SHARE = "EXTRA_BANNER_NEED_SHARE";
	public static final String EXTRA_BANNER_NEED_SHARE_THUM = "EXTRA_BANNER_NEED_SHARE_THUM";
	public static final String EXTRA_BANNER_NEED_SHARE_DES = "EXTRA_BANNER_NEED_SHARE_DES";
	
	public static final String EXTRA_IS_SUPPORT_GETCAMERAUPDATESTATUS = "EXTRA_IS_SUPPORT_GETCAMERAUPDATESTATUS";
	public static final String EXTRA_ISFROM_INDIRECT = "EXTRA_ISFROM_INDIRECT";
	
	public static final String EXTRA_RESET_WIFI_PWD = "EXTRA_RESET_WIFI_PWD";

	public static final String EXTRA_A9CAM_SETTINGS = "EXTRA_A9CAM_SETTINGS";

	public static final String EXTRA_A9CAM_INFO = "EXTRA_A9CAM_INFO";	
	
		
}
