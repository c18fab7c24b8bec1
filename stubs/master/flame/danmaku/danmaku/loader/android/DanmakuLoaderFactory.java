// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: the loader for a source format.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	/** Only the bilibili XML format is known; other tags give null. */
	public static ILoader create(String tag) {
		if (TAG_BILI.equalsIgnoreCase(tag)) {
			// A new loader on each call here, unlike the library, which hands back one shared
			// BiliDanmakuLoader.
			return new BiliDanmakuLoader();
		}
		return null;
	}
}
