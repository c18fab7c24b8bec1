/*
 * Picks the storage root and publishes it in two static fields that FileUtil reads.
 * determineStorageOptions must run before the download and music paths are asked for. Afterwards
 * there is exactly one path.
 */
package com.midenor.util;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage the app keeps its files on: the phone's external storage when it is mounted (the
 * media store lists the files there), or its internal files folder when it is not. FileUtil builds
 * the download and music folders on paths[0].
 */
public class StorageOptions {
	/**
	 * Starts empty, so a count of 0 means the storage has not been determined yet.
	 */
	public static String[] paths = new String[0];
	public static int count = 0;

	public static void determineStorageOptions(Context context) {
		List<String> pathList = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			pathList.add(Environment.getExternalStorageDirectory().getPath());
		}
		if (pathList.isEmpty()) {
			pathList.add(context.getFilesDir().getPath());
		}
		paths = pathList.toArray(new String[pathList.size()]);
		// count is taken from the new array, so a reader that sees count > 0 can index paths[0].
		count = paths.length;
	}
}
