// Stand-in for ShareSDK's cn.sharesdk.google.GooglePlus platform (Google+); see cn.sharesdk.framework.Platform.
package cn.sharesdk.google;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {

	public static final String NAME = "GooglePlus";

	public GooglePlus(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}
}
