// Stand-in for ShareSDK's cn.sharesdk.twitter.Twitter platform (Twitter); see cn.sharesdk.framework.Platform.
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

	public static final String NAME = "Twitter";

	public Twitter(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}
}
