/*
 * Maps a drawable name to its id by reflecting on R.drawable, giving 0 on any failure.
 */
package com.cyrilor;

import com.welvirix.allinone.R;

/**
 * Finds emoji images among the app's drawables by resource name.
 */
public class MyImageGetter {

	/**
	 * The id of R.drawable.name, or 0 when there is no such drawable.
	 */
	public static int getResourceId(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
