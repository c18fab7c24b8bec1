// Stand-in for DanmakuFlameMaster's IDisplayer: the style constants and the screen density the
// danmaku sizes are scaled by.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	int DANMAKU_STYLE_STROKEN = 2;

	float getDensity();
}
