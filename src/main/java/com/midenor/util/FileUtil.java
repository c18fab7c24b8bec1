/*
 * Builds the app's folder paths and copies streams into files. The download and music paths depend
 * on StorageOptions having been filled by determineStorageOptions, and each getter creates its
 * folder as a side effect. The cache paths come from the Context and fall back to internal
 * storage.
 */
package com.midenor.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders. Download and music live in the Welvirix folder of the storage StorageOptions
 * chose, where the local file lists look (they are null before determineStorageOptions ran or
 * without storage); cache paths end with "/".
 */
public class FileUtil {

	/** Where downloaded files (camera files, net-disk files, firmware) are kept. */
	public static String getDownloadPath() {
		return storageDir("Download");
	}

	/** Where downloaded music is kept. */
	public static String getMusicPath() {
		return storageDir("Music");
	}

	/** The app's cache folder, ending with "/". */
	public static String getCacheDir(Context context) {
		// getExternalCacheDir returns null when shared storage is not available, and the internal
		// cache folder is used then.
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getPath() + "/";
	}

	/** The folder for edited videos, inside the cache folder so unpublished results can go. */
	public static String getVideoProcessDir(Context context) {
		// getCacheDir already ends with "/", so plain concatenation gives ".../video".
		File dir = new File(getCacheDir(context) + "video");
		dir.mkdirs();
		// The returned path has no trailing "/", unlike getCacheDir's.
		return dir.getPath();
	}

	/** Writes the stream into the file at path (folders are created) and closes the stream. */
	public static void copyFile(String path, InputStream is) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		// Any existing file at path is overwritten from the start.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[16384];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even when a read or write throws; the IOException still
			// reaches the caller.
			out.close();
			is.close();
		}
	}

	private static String storageDir(String name) {
		// count is 0 until determineStorageOptions has run, so callers get null instead of a path.
		if (StorageOptions.count == 0)
			return null;
		// Always the first storage root; determineStorageOptions sets paths and count together.
		File dir = new File(StorageOptions.paths[0], "Welvirix/" + name);
		dir.mkdirs();
		return dir.getPath();
	}
}
