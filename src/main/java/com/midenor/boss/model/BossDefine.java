package com.midenor.boss.model;

/**
 * Command URLs of the camera at 192.168.42.1 (or at the camera.host system property, see HOST).
 * Every command is one HTTP GET of its CGI with a func parameter, named like the cloud commands of
 * MWController; BossController swaps the HOST text for its serverIp once that is set, so each URL
 * must start with FILE_PATH.
 * Constants ending in "=" take the value appended; the others are String.format patterns.
 * Replies are XML under a Response root (see BossController); a plain command answers
 * <Response><Status>1</Status></Response> on success.
 */
public class BossDefine {
	/**
	 * The camera's address: the system property camera.host when set (a host or host:port, e.g.
	 * "127.0.0.1:8042" for a stand-in camera), else 192.168.42.1. Read once, when this class loads.
	 */
	public static final String HOST = System.getProperty("camera.host", "192.168.42.1");
	/**
	 * HOST without its port, for the stream URLs that name their own port.
	 */
	public static final String HOST_NAME = HOST.replaceFirst(":\\d+$", "");
	/**
	 * Base of the downloadable media paths the camera reports, e.g. FILE_PATH +
	 * "/DCIM/100MEDIA/ABCD0001.JPG".
	 */
	public static final String FILE_PATH = "http://" + HOST;
	private static final String CGI = FILE_PATH + "/setting/cgi-bin/fd_control_client?func=";

	/**
	 * Takes no parameters, so this URL is used as is; the same holds for every constant with
	 * neither a trailing "=" nor a % pattern.
	 */
	public static final String GET_CAMERA_INFO = CGI + "fd_get_camera_info";
	public static final String GET_CAMERA_STATUS = CGI + "fd_get_camera_status";
	/**
	 * Same reply as GET_CAMERA_STATUS; firmware of API version 20120806 only knows the older one.
	 */
	public static final String GET_CAMERA_STATUS_2 = CGI + "fd_get_camera_status_2";
	public static final String GET_CAMERA_STATUS_CLOUD = CGI + "fd_get_camera_status_cloud";
	public static final String GET_RECORD_STATUS = CGI + "fd_get_record_status";
	public static final String GET_RECORD_STATUS_CLOUD = CGI + "fd_get_record_status_cloud";
	public static final String GET_CAMERA_UPDATE_STATUS = CGI + "fd_get_camera_update_status";
	/**
	 * Ends in "type=", so the caller appends the type value; the same rule applies to the other
	 * "=" constants such as URL_MODE_SET and the stream bitrate, mode and GOP ones.
	 */
	public static final String GET_LATEST_MEDIA = CGI + "fd_get_latest_media_file&type=";
	public static final String URL_MODE_SET = CGI + "fd_set_capture_mode&data=";
	/**
	 * data: 0 stop recording, 1 record, 2 photo, 3 timelapse.
	 */
	public static final String RECORD_2 = CGI + "fd_record&data=";
	public static final String VIDEO_RES = CGI + "fd_set_video_resolution&data=";
	public static final String PHOTO_RES = CGI + "fd_set_photo_resolution&data=";
	public static final String ZOOM = CGI + "fd_dzoom&data=";
	public static final String ENABLE_DLNA = CGI + "fd_enable_dlna&data=";
	public static final String RESET_STREAM = CGI + "fd_reset_stream";
	public static final String SET_STREAM_BITRATE = CGI + "fd_set_stream_bitrate&data=";
	public static final String SET_STREAM_MODE = CGI + "fd_set_stream_mode&data=";
	public static final String SET_STREAM_GOP = CGI + "fd_set_stream_gop&data=";
	/**
	 * Unlike its stream neighbours, this one is a format pattern: String.format(SET_STREAM_RES, 2)
	 * ends in "data=2".
	 */
	public static final String SET_STREAM_RES = CGI + "fd_set_stream_resolution&data=%d";
	/**
	 * Four %d slots are filled in the order resolution, framerate, bitrate, gop; a non-integer
	 * argument makes String.format throw IllegalFormatConversionException.
	 */
	public static final String SET_STREAM_ENCODE_CONFIG = CGI
			+ "fd_set_stream_encode_config&resolution=%d&framerate=%d&bitrate=%d&gop=%d";
	/**
	 * setting is a JSON object of key/number pairs.
	 */
	public static final String SET_CAMERA_SETTING_1 = CGI + "fd_set_camera_setting_1&setting=%s";
	public static final String RESTORE_DEFAULT_SETTINGS = CGI + "fd_restore_camera_default_setting";
	/**
	 * Already holds the '?', so callers append "&year=..&month=..&day=..&hour=..&minute=..".
	 */
	public static final String SET_DATE_TME = CGI + "fd_set_time";
	/**
	 * The SSID goes in raw through %s, so an SSID holding & or spaces changes the query unless
	 * encoded first.
	 */
	public static final String WIFI_MODE_AP = CGI + "fd_set_ap_ssid&ssid=%s";
	public static final String WIFI_MODE_AP_WITH_PWD = CGI + "fd_set_ap_ssid&ssid=%s&password=%s";
	/**
	 * data: 0 access point (direct), 1 station (joins the saved router).
	 */
	public static final String SWITCH_WIFI_MDOE = CGI + "fd_switch_wifi_mode&data=%d";
	public static final String GET_WIFI_ROUTER_LIST = CGI + "fd_get_wifi_router_list";
	public static final String SET_WIFI_ROUTER_LIST = CGI + "fd_set_wifi_router_list&ssidlist=%s&mtime=%s";
	public static final String GET_CAMERA_REGISTER_INFO = CGI + "fd_get_camera_register_info";
	/**
	 * Takes six arguments in order; security is the only %d, so it must be an integer while the
	 * other five are text.
	 */
	public static final String SET_CAMERA_REGISTER_INFO = CGI
			+ "fd_set_camera_register_info&dev_name=%s&camera_key=%s&server_url=%s&ssid=%s&security=%d&password=%s";
	public static final String GET_CAMERA_SELF_REGISTER_INFO = CGI + "fd_get_camera_self_register_info";
	/**
	 * Takes five text arguments in the order of the query: uid, utoken, server_url, ssid,
	 * password.
	 */
	public static final String SET_CAMERA_SELF_REGISTER_INFO = CGI
			+ "fd_set_camera_self_register_info&uid=%s&utoken=%s&server_url=%s&ssid=%s&password=%s";
	public static final String CLEAR_LAST_REGISTER_ERRNO_FLAG = CGI + "fd_clear_last_register_errno_flag";
	public static final String REBOOT_CAMERA = CGI + "fd_reboot_camera";
	public static final String FORMAT_SD_CARD = CGI + "fd_format_sd_card";
	/**
	 * The zip uploaded to /setting/cgi-bin/fwupload: its name, size and unzipped size.
	 */
	public static final String SET_CAMERA_UPGRADE_ZIP = CGI
			+ "fd_set_camera_upgrade_zip&filename=%s&filesize=%s&unzipsize=%s";
	/**
	 * Deletes one photo by file name.
	 */
	public static final String DELIMG_IP = CGI + "fd_del_media_file&type=1&name=";
	/**
	 * type: 1 photo, 0 video; name: the file name.
	 */
	public static final String FILE_DEL = CGI + "fd_del_media_file&type=%d&name=%s";
	/**
	 * files is one %s slot, so the whole list is passed as a single preformatted string.
	 */
	public static final String DEL_MULTI_MEDIA_FILES = CGI + "fd_del_media_files&files=%s";
}
