// Stand-in for the Vitamio library's io.vov.vitamio.utils.FileUtils: the file copy the project's
// ffmpeg command builders call.
package io.vov.vitamio.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Copies srcPath to destPath. An existing destination is replaced only when overwrite is true.
	 * Returns whether the destination now holds the copy.
	 */
	public static boolean copyFile(String srcPath, String destPath, boolean overwrite) {
		File dest = new File(destPath);
		if (dest.exists() && !overwrite) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copyFile " + srcPath + " -> " + destPath, e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				Log.e(TAG, "copyFile close", e);
			}
		}
	}
}
