// Stand-in for the Vitamio library's LibsChecker. The real one sends the user to Vitamio's
// decoder set-up screen when its native libraries are missing; the stand-in player needs none,
// so the libraries count as present and the caller goes on.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
