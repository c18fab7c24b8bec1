// Stand-in for the Vitamio library's io.vov.vitamio.utils.ContextUtils: the app's data directory,
// where Vitamio keeps its decoder libraries under libs/.
package io.vov.vitamio.utils;

import android.content.Context;

public class ContextUtils {
	/**
	 * The running application's data directory with a trailing '/', e.g.
	 * "/data/data/com.perfectmemory.camera/". Taken from the process's current application.
	 */
	public static String getDataDir() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return app.getApplicationInfo().dataDir + "/";
		} catch (Exception e) {
			throw new IllegalStateException("no current application", e);
		}
	}
}
