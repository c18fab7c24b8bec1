// Stand-in for DanmakuFlameMaster's Danmakus: a list of danmakus, safe to add to from any thread.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
	private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

	@Override
	public synchronized void addItem(BaseDanmaku item) {
		mItems.add(item);
	}

	@Override
	public synchronized void clear() {
		mItems.clear();
	}

	@Override
	public synchronized int size() {
		return mItems.size();
	}

	@Override
	public Iterator<BaseDanmaku> iterator() {
		return mItems.iterator();
	}
}
