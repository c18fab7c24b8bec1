/*
 * Shared constants: the module names that ApiCompatible matches to choose an API level, the levels
 * it assigns, status codes for a frame-fetch flow, video packet types, default passwords and
 * gateway values.
 */
package com.midenor.util;

public class CommonDefine {

	/**
	 * This is the only API name for which ApiCompatible.getApiVersion(String) returns a non-zero
	 * level.
	 */
	public static final String API_DEL = "delete";
	
	public static final String MSG_DELETEFILE = "";
	
	/**
	 * setMoudleInfo assigns API_VERSION_3 to this module whatever its version.
	 */
	public static final String DriftGhostS = "Ghost S";
	
	public static final String DriftGhost4K = "GHOST 4K";
	
	public static final String DriftHDGhost = "Drift HD GHOST";
	
	/**
	 * API递减的版本
	 * */
	public static final int API_VERSION_1 = 20120806;

	/**
	 * Drift API版本放在以上这个版本
	 * */
	public static final int API_VERSION_1_5 = 20121101;
	
	/**
	 * The levels rise in the order API_VERSION_1 < API_VERSION_1_5 < API_VERSION_2 <
	 * API_VERSION_3, so a newer level always compares greater.
	 */
	public static final int API_VERSION_2 = 20130101;
	
	/**
	 * Ghost S
	 * */
	public static final int API_VERSION_3 = 20130601;
	
	/**
	 * Equal to what getApiVersion(String) returns for any name other than API_DEL.
	 */
	public static final int API_VERSION_UNKNOWN = 0;
	
	public static final String DEFAULT_PWD_COMPASS = "1234567890";
	
	public static final String DEFAULT_PWD_X1 = "foreamx1";
	
	/** 
	 * live取帧数目--正常
	 * */
	public static final int TAGNOMARL = 100;
	
	/**
	 * 准备取帧开始
	 * */
	public static final int TAGDOWNSTART = 0;
	
	/**
	 * 取帧结束--
	 * */
	public static final int TAGDOWNFINISH = 1;
	
	/**
	 * 需要刷二维码
	 * */
	public static final int TAGDOWNFRESH = 2;
	
	/**
	 * 准备取帧出错
	 * */
	public static final int TAGDOWNERROR = -1;
	
	/**
	 * 普通视频包
	 * */
	public static final int VIDEO_TYPE_NORMAL = 1;
	
	/**
	 * 直播包
	 * */
	public static final int VIDEO_TYPE_LIVE = 2;
	
	/**
	 * 回放包
	 * */
	public static final int VIDEO_TYPE_PLAYBACK = 3;
	
	/**
	 * 行车记录仪X1模块名
	 * */
	public static final String X1 = "";
	
	/**
	 * 行车记录仪XTC400模块名
	 * */
	public static final String XTC400 = "";
	
	public static final String GoggleCam = "";
	
	public static final String Compass = "Compass";
	
	public static final String CompassB = "CompassB";
	
	/** EGO运动头盔 **/
	public static final String EGO1 = "";
	public static final String EGO2 = "";
	/**
	 * isSupportGetCameraUpdateStatus compares this with equals, so the device's model name must
	 * match it exactly, letter case included.
	 */
	public static final String STEALTH_2 = "Stealth 2";
	public static final String HD_FINDER = "HD Finder";
	public static final String HD_SPIDER = "HD Spider";
	public static final String TOSHIBA_A10 = "Toshiba A10";
	
	/**
	 * A9相机的网关地址(整数形式)
	 * */
	public static final int A9_CAM = 18899466;
	
	/**
	 * A9相机连接的ip网关
	 * */
	public static final String A9_CAM_GATEWAY = "";
	
	/**
	 * FOREAM相机的网关地址(整数形式)
	 * */
	public static final int WELVIRIX_CAM = 19572928;
	
	/**
	 * FOREAM相机连接的ip网关
	 * */
	public static final String WELVIRIX_CAM_GATEWAY = "";
}
