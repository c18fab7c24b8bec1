package com.midenor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write to without a permission: its own folder on each mounted
 * external volume (the primary one first), or its internal files folder when none is mounted.
 * FileUtil builds the download and music folders on paths[0].
 */
public class StorageOptions {
	public static String[] paths = new String[0];
	public static int count = 0;

	public static void determineStorageOptions(Context context) {
		List<String> pathList = new ArrayList<String>();
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			File dir = dirs[i];
			if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
				pathList.add(dir.getPath());
			}
		}
		if (pathList.isEmpty()) {
			pathList.add(context.getFilesDir().getPath());
		}
		paths = pathList.toArray(new String[pathList.size()]);
		count = paths.length;
	}
}
