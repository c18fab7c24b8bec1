/*
 * Integer codes for kinds of media, container versus item, and local versus remote storage;
 * several of the codes share the same value.
 */
package com.zenlaren.models;

public class MediaType {

	public static int CONTAINER = 1;
	public static int ITEM = 2;

	public static int VIDEO = 0;
	public static int AUDIO = 1;
	public static int IMAGE = 2;
	public static int FILE = 3;

	public static int UPLOAD_LIST = 4;

	public static int LOCAL = 1;
	public static int REMOTE = 2;
}
