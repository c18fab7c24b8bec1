// Stand-in for DanmakuFlameMaster's IDanmakuView: the danmaku (scrolling comment) view as the
// player drives it. Implemented by master.flame.danmaku.ui.widget.DanmakuView.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

	interface OnDanmakuClickListener {
		/** The topmost danmaku under the tap. */
		void onDanmakuClick(BaseDanmaku latest);

		/** All danmakus under the tap. */
		void onDanmakuClick(IDanmakus danmakus);
	}

	void setCallback(DrawHandler.Callback callback);

	void setOnDanmakuClickListener(OnDanmakuClickListener listener);

	/** Parses in the background, then calls Callback.prepared() from that thread. */
	void prepare(BaseDanmakuParser parser, DanmakuContext config);

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	/** Starts the view's clock at 0 and the drawing. */
	void start();

	void addDanmaku(BaseDanmaku item);

	void removeAllDanmakus();

	/** Milliseconds on the view's clock since start(), 0 before it. */
	long getCurrentTime();

	void setVisibility(int visibility);
}
