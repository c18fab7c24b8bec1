// Stand-in for DanmakuFlameMaster's BiliDanmakuLoader: hands a bilibili XML stream to the parser
// (master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser) as its data source.
package master.flame.danmaku.danmaku.loader.android;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class BiliDanmakuLoader implements ILoader {
	private IDataSource<InputStream> mDataSource;

	@Override
	public void load(final InputStream in) throws IllegalDataException {
		if (in == null) {
			throw new IllegalDataException("no danmaku stream");
		}
		mDataSource = new IDataSource<InputStream>() {
			@Override
			public InputStream data() {
				return in;
			}

			@Override
			public void release() {
				try {
					in.close();
				} catch (IOException e) {
					// already closed
				}
			}
		};
	}

	@Override
	public IDataSource<InputStream> getDataSource() {
		return mDataSource;
	}
}
