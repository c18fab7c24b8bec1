// Stand-in for DanmakuFlameMaster's IDanmakus: a set of danmakus. Iterate while holding its lock.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
	void addItem(BaseDanmaku item);

	void clear();

	int size();
}
