// Stand-in for DanmakuFlameMaster's BiliDanmukuParser: reads bilibili danmaku XML,
// <i><d p="time(s),type,size,color,...">text</d>...</i>, into danmakus.
package master.flame.danmaku.danmaku.parser.android;

import android.graphics.Color;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
	private static final String TAG = "BiliDanmukuParser";

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
			return result;
		}
		try {
			XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
			xml.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
				if (ev != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
					continue;
				}
				String[] p = xml.getAttributeValue(null, "p").split(",");
				BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
				String text = xml.nextText();
				if (item == null) {
					continue;
				}
				item.time = (long) (Float.parseFloat(p[0]) * 1000);
				item.textSize = Float.parseFloat(p[2]) * (mDisp.getDensity() - 0.6f);
				item.textColor = (int) (0xff000000L | Long.parseLong(p[3]));
				item.textShadowColor = item.textColor <= Color.BLACK ? Color.WHITE : Color.BLACK;
				// Special danmakus (type 7) keep their raw text here, unlike DanmakuFlameMaster's
				// parser, which reads that text's JSON array into position, alpha and motion
				// values.
				item.text = text;
				result.addItem(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "parse", e);
		}
		return result;
	}
}
