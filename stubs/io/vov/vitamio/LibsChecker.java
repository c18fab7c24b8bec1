// Stand-in for the Vitamio library's LibsChecker. The real one has Vitamio unpack its native
// libraries from the package into the data directory's libs/ (through its set-up screen) before the
// caller goes on. The stand-in unpacks the ffmpeg stand-in libraries that the build makes from
// stubs/native (class-path folder vitamio/) into ContextUtils.getDataDir() + "libs/", where
// FFmpegNativeHelper loads them, and lets the caller go on.
package io.vov.vitamio;

import android.app.Activity;
import android.util.Log;

import io.vov.vitamio.utils.ContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibsChecker {
	private static final String TAG = "LibsChecker";
	private static final String[] LIBS = { "libffmpeg.so", "libffmpegjni.so" };

	/**
	 * ctx goes unused: Vitamio starts its set-up activity, finishes ctx and returns false while
	 * unready; here false only means unpacking failed.
	 */
	public static boolean checkVitamioLibs(Activity ctx) {
		File dir = new File(ContextUtils.getDataDir() + "libs");
		dir.mkdirs();
		for (String lib : LIBS) {
			File dest = new File(dir, lib);
			if (dest.exists()) {
				continue;
			}
			try (InputStream in = LibsChecker.class.getResourceAsStream("/vitamio/" + lib);
					OutputStream out = new FileOutputStream(dest)) {
				in.transferTo(out);
			} catch (IOException | NullPointerException e) {
				Log.e(TAG, "unpacking " + lib, e);
				dest.delete();
				return false;
			}
		}
		return true;
	}
}
