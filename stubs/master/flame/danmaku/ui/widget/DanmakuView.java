// Stand-in for DanmakuFlameMaster's DanmakuView: a plain View that keeps the danmakus and draws
// the ones due on its own clock (started by start()): scrolling ones cross right to left on a
// line each, top ones sit centred on a top line. Expired danmakus are dropped.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
	private static final long DURATION = 3800;

	private final Danmakus mDanmakus = new Danmakus();
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private DanmakuContext mConfig = DanmakuContext.create();
	private DrawHandler.Callback mCallback;
	private OnDanmakuClickListener mOnDanmakuClickListener;
	private long mStartTime = -1;

	private final IDisplayer mDisplayer = new IDisplayer() {
		@Override
		public float getDensity() {
			return getResources().getDisplayMetrics().density;
		}
	};

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
		mOnDanmakuClickListener = listener;
	}

	@Override
	public void prepare(final BaseDanmakuParser parser, DanmakuContext config) {
		mConfig = config;
		parser.setConfig(config).setDisplayer(mDisplayer);
		new Thread("DanmakuPrepare") {
			@Override
			public void run() {
				IDanmakus parsed = parser.getDanmakus();
				synchronized (parsed) {
					for (BaseDanmaku item : parsed) {
						mDanmakus.addItem(item);
					}
				}
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		}.start();
	}

	@Override
	public void showFPS(boolean show) {
		// no frame counter in the stand-in
	}

	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
		// the stand-in draws each danmaku directly, without a cache
	}

	@Override
	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		postInvalidate();
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		mDanmakus.addItem(item);
		postInvalidate();
	}

	@Override
	public void removeAllDanmakus() {
		mDanmakus.clear();
		postInvalidate();
	}

	@Override
	public long getCurrentTime() {
		return mStartTime < 0 ? 0 : SystemClock.uptimeMillis() - mStartTime;
	}

	/** Measures the danmaku and puts its box at time now into out; false when it is not due. */
	private boolean place(BaseDanmaku d, int line, long now, RectF out) {
		long duration = (long) (DURATION * mConfig.scrollSpeedFactor);
		if (now < d.time || now >= d.time + duration) {
			return false;
		}
		mPaint.setTextSize(d.textSize * mConfig.scaleTextSize);
		if (d.paintWidth == 0) {
			mConfig.cacheStuffer.measure(d, mPaint);
		}
		Integer maxLines = mConfig.maximumLines == null ? null : mConfig.maximumLines.get(d.type);
		int lines = Math.max(1, (int) (getHeight() / d.paintHeight));
		if (maxLines != null) {
			lines = Math.min(lines, maxLines);
		}
		// The line is the danmaku's rank among those due in this frame, so it can move between
		// frames, and overlappingEnabled and duplicateMergingEnabled are never read here; the
		// library keeps each danmaku on the line it was given and honours both settings.
		float top = (line % lines) * d.paintHeight;
		float left = d.type == BaseDanmaku.TYPE_FIX_TOP ? (getWidth() - d.paintWidth) / 2
				: getWidth() - (now - d.time) * (getWidth() + d.paintWidth) / duration;
		out.set(left, top, left + d.paintWidth, top + d.paintHeight);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStartTime < 0) {
			return;
		}
		long now = getCurrentTime();
		mTimer.currMillisecond = now;
		if (mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		float stroke = mConfig.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN && mConfig.styleValues != null
				&& mConfig.styleValues.length > 0 ? mConfig.styleValues[0] : 0;
		RectF box = new RectF();
		int line = 0;
		synchronized (mDanmakus) {
			for (Iterator<BaseDanmaku> it = mDanmakus.iterator(); it.hasNext();) {
				BaseDanmaku d = it.next();
				if (place(d, line, now, box)) {
					mConfig.cacheStuffer.drawDanmaku(d, canvas, box.left, box.top, mPaint, stroke);
					line++;
				} else if (now >= d.time + DURATION * mConfig.scrollSpeedFactor) {
					it.remove();
				}
			}
			if (mDanmakus.size() > 0) {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mOnDanmakuClickListener != null) {
			Danmakus hits = new Danmakus();
			BaseDanmaku latest = null;
			RectF box = new RectF();
			int line = 0;
			long now = getCurrentTime();
			synchronized (mDanmakus) {
				for (BaseDanmaku d : mDanmakus) {
					if (place(d, line, now, box)) {
						line++;
						if (box.contains(event.getX(), event.getY())) {
							hits.addItem(d);
							latest = d;
						}
					}
				}
			}
			if (latest != null) {
				mOnDanmakuClickListener.onDanmakuClick(latest);
				mOnDanmakuClickListener.onDanmakuClick(hits);
			}
		}
		return super.onTouchEvent(event);
	}
}
