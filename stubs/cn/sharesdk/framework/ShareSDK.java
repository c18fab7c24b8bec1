// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: looks a platform up by its NAME.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** A new instance of the named platform (accounts are shared by name), or null for an unknown name. */
	public static Platform getPlatform(String name) {
		Platform[] platforms = new Platform[] { new Wechat(null), new WechatMoments(null), new QQ(null), new QZone(null),
				new SinaWeibo(null), new Facebook(null), new Twitter(null), new GooglePlus(null) };
		for (Platform platform : platforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
