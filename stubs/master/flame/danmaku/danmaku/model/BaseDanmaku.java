// Stand-in for DanmakuFlameMaster's BaseDanmaku: one danmaku (a comment shown over the video) with
// the fields the player and the view set and read.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	public static final int TYPE_SCROLL_RL = 1;
	public static final int TYPE_FIX_TOP = 5;

	public final int type;
	/** When it appears, in ms on the danmaku view's clock. */
	public long time;
	public CharSequence text;
	public float textSize;
	public int textColor;
	public int textShadowColor;
	/** 0 means none. */
	public int underlineColor;
	public int padding;
	/** 1: always shown (sent from this phone); 0: may be filtered. */
	public byte priority;
	public boolean isLive;
	/** Measured size with padding, in pixels; 0 until measured. */
	public float paintWidth;
	public float paintHeight;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
