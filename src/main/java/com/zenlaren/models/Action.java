/*
 * String constants for action names: BASIC is a package-style prefix, and three of the names begin
 * with a dot, unlike STOP_DOWNLOAD.
 */
package com.zenlaren.models;

public class Action {

	public final static String DEL_VIDEO_SUCCEED = ".DEL_VIDEO_SUCCEED";
	public final static String DEL_IMAGE_SUCCEED = ".DEL_IMAGE_SUCCEED";
	public final static String MEDIA_FRESH = ".MEDIA_FRESH";

	public final static String STOP_DOWNLOAD = "STOP_DOWNLOAD";

	public final static String BASIC = "com.zenlaren";
}
