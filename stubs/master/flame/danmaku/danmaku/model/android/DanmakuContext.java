// Stand-in for DanmakuFlameMaster's DanmakuContext: the display settings the danmaku view reads,
// and the factory for new danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {
	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
	public int danmakuStyle = -1;
	public float[] styleValues;
	public boolean duplicateMergingEnabled;
	/** Scroll duration factor: 1 is 3.8 s across the screen, bigger is slower. */
	public float scrollSpeedFactor = 1f;
	public float scaleTextSize = 1f;
	public SpannedCacheStuffer cacheStuffer = new SpannedCacheStuffer();
	/** Lines per danmaku type; a type not listed uses every line that fits. */
	public Map<Integer, Integer> maximumLines;
	public Map<Integer, Boolean> overlappingEnabled;

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/** For DANMAKU_STYLE_STROKEN, values[0] is the stroke width in pixels. */
	public DanmakuContext setDanmakuStyle(int style, float... values) {
		// Only stores the values, unlike DanmakuFlameMaster, whose setters also notify the views
		// using this context that the configuration changed.
		danmakuStyle = style;
		styleValues = values;
		return this;
	}

	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		duplicateMergingEnabled = enabled;
		return this;
	}

	public DanmakuContext setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuContext setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	public DanmakuContext setCacheStuffer(SpannedCacheStuffer stuffer) {
		cacheStuffer = stuffer;
		return this;
	}

	public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
		maximumLines = pairs;
		return this;
	}

	public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
		overlappingEnabled = pairs;
		return this;
	}
}
