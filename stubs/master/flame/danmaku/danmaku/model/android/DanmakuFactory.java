// Stand-in for DanmakuFlameMaster's DanmakuFactory: makes danmakus of the types the view draws.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
	/** Scrolling right to left, or fixed at the top; other types give null. */
	public BaseDanmaku createDanmaku(int type) {
		// Types 4 and 6 give null here, unlike the library's factory, which makes both.
		if (type == BaseDanmaku.TYPE_SCROLL_RL || type == BaseDanmaku.TYPE_FIX_TOP) {
			return new BaseDanmaku(type);
		}
		return null;
	}
}
