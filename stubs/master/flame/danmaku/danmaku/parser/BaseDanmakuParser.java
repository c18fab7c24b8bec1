// Stand-in for DanmakuFlameMaster's BaseDanmakuParser: turns a data source into danmakus once,
// using the context's factory and the displayer's density that the danmaku view sets on prepare.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	protected DanmakuContext mContext;
	protected IDisplayer mDisp;
	private IDanmakus mDanmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setConfig(DanmakuContext config) {
		mContext = config;
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer disp) {
		mDisp = disp;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	/** Parsed on the first call; the data source is released after. */
	public IDanmakus getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
			if (mDataSource != null) {
				mDataSource.release();
				mDataSource = null;
			}
		}
		return mDanmakus;
	}

	protected abstract IDanmakus parse();
}
