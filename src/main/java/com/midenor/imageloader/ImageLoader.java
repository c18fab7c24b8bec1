/*
 * Runs each bind as an AsyncTask on a fixed pool of daemon threads and records it in mBindings
 * under its view. The task reads the disk cache or the source off the main thread. Its main-thread
 * callbacks apply a result only while the task is still the view's current one. Finished bitmaps
 * go into a byte-sized LRU memory cache under a key made from the source, size, corner and frame
 * time. Disk misses are written back through GoproDrawableFileCache, which must be initialised
 * before any cacheId is used.
 */
package com.midenor.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midenor.util.BitmapUtil;
import com.midenor.util.HttpConnection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures into ImageViews on its own thread pool: from http(s) URLs, local picture files,
 * or frames of videos. Results are kept in memory (by cache id, or by URL without one) and, when
 * a cache id is given, on disk in GoproDrawableFileCache. Binding a view again cancels its earlier
 * load, so recycled list rows show the right picture.
 * <p>
 * Parameters of the bind overloads: adapter, the list adapter of the view (may be null; the view
 * itself is tracked); defRes, the picture shown while loading and on failure (-1: leave the view
 * as it is); thumbId, the cache id of a smaller picture shown while loading (may be null);
 * width/height, the size to decode for (-1: the screen size); corner, 0 for a plain picture, -1 for
 * a circle, more for rounded corners of that many dp; cacheId, the disk cache id (null: memory
 * only); fromMedia, the path may be a video whose frame is shown; useCache, false to load afresh
 * even when a cached picture exists; frames, {{time in microseconds, index}} of the video frame
 * to show.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	public enum BindResult {
		LOADING, SUCCESS, FAIL
	}

	public interface BindStateListener {
		public void bindState(BindResult bindResult);
	}

	private final ExecutorService mExecutor;
	/**
	 * Holds shaped bitmaps, so the same picture at another size or corner is a separate entry.
	 */
	private final LruCache<String, Bitmap> mMemCache;
	/** The load running for each bound view; touched on the main thread only. */
	private final Map<ImageView, LoadTask> mBindings = new WeakHashMap<ImageView, LoadTask>();

	public ImageLoader(int threads) {
		mExecutor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		});
		// An eighth of the heap, in bytes to match sizeOf: a 256 MB heap gives a 32 MB cache. The
		// min keeps the int cast from overflowing.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries in bytes, so the limit above is a byte budget rather than an
				// entry count.
				return value.getByteCount();
			}
		};
	}

	/**
	 * The shorter overloads fill in null thumbId, corner 0, no frames and no listener.
	 */
	public void bind(BaseAdapter adapter, ImageView iv, String url, int defRes, int width, int height, String cacheId,
			boolean fromMedia, boolean useCache) {
		bind(adapter, iv, url, defRes, null, width, height, 0, cacheId, fromMedia, useCache, null, null);
	}

	public void bind(BaseAdapter adapter, ImageView iv, String url, int defRes, int width, int height, int corner,
			String cacheId, boolean fromMedia, boolean useCache) {
		bind(adapter, iv, url, defRes, null, width, height, corner, cacheId, fromMedia, useCache, null, null);
	}

	public void bind(BaseAdapter adapter, ImageView iv, String url, int defRes, int width, int height, boolean useCache) {
		bind(adapter, iv, url, defRes, null, width, height, 0, null, false, useCache, null, null);
	}

	/**
	 * These two always read the cache and decode for the screen size.
	 */
	public void bind(ImageView iv, String url, int defRes, String thumbId, String cacheId, boolean fromMedia,
			BindStateListener ls) {
		bind(null, iv, url, defRes, thumbId, -1, -1, 0, cacheId, fromMedia, true, null, ls);
	}

	public void bind(ImageView iv, String url, int defRes, String cacheId, boolean fromMedia, BindStateListener ls) {
		bind(null, iv, url, defRes, null, -1, -1, 0, cacheId, fromMedia, true, null, ls);
	}

	public void bind(BaseAdapter adapter, ImageView iv, String url, int defRes, String thumbId, int width, int height,
			int corner, String cacheId, boolean fromMedia, boolean useCache) {
		bind(adapter, iv, url, defRes, thumbId, width, height, corner, cacheId, fromMedia, useCache, null, null);
	}

	/**
	 * A picture found in memory is shown at once (SUCCESS). Otherwise defRes is shown, the
	 * listener hears LOADING, and later SUCCESS or FAIL. A null url shows defRes and reports FAIL.
	 */
	public void bind(BaseAdapter adapter, ImageView iv, String url, int defRes, String thumbId, int width, int height,
			int corner, String cacheId, boolean fromMedia, boolean useCache, long[][] frames, BindStateListener ls) {
		if (iv == null)
			return;
		// Cancelling first means a recycled row never shows a picture that was meant for its
		// previous position.
		unbind(iv);
		if (url == null) {
			showDefault(iv, defRes);
			report(ls, BindResult.FAIL);
			return;
		}
		// Only frames[0][0], the time, takes part in loading and in the key.
		long frameTime = (frames != null && frames.length > 0 && frames[0].length > 0) ? frames[0][0] : -1;
		// Example: cacheId "t1", width and height -1, corner -1 and no frame give
		// "t1|-1x-1|-1|-1". The requested size goes into the key, not the screen size that
		// replaces -1 later.
		String key = (cacheId != null ? cacheId : url) + "|" + width + "x" + height + "|" + corner + "|" + frameTime;
		// useCache false skips both the memory and the disk reads. The fresh result still replaces
		// the memory entry, and it is saved to disk when a cacheId is set.
		if (useCache) {
			Bitmap bm = mMemCache.get(key);
			if (bm != null) {
				iv.setImageBitmap(bm);
				report(ls, BindResult.SUCCESS);
				return;
			}
		}
		// Shown before the load starts, so a reused view drops its old picture unless defRes is
		// -1.
		showDefault(iv, defRes);
		report(ls, BindResult.LOADING);
		LoadTask task = new LoadTask(iv, key, url, thumbId, width, height, corner, cacheId, fromMedia, useCache,
				frameTime, ls);
		// The callbacks compare against this entry, so it must be in place before the task can
		// finish.
		mBindings.put(iv, task);
		task.executeOnExecutor(mExecutor);
	}

	/**
	 * Cancels the load bound to the view, if any; the view keeps what it shows.
	 */
	public void unbind(ImageView iv) {
		// Removing the entry first means any late callback of the cancelled task finds it is no
		// longer bound and does nothing. Its listener hears nothing further, because onPostExecute
		// is skipped after cancel.
		LoadTask task = mBindings.remove(iv);
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Cancels every running load; their listeners hear FAIL.
	 */
	public void cancelImageLoading() {
		// Unlike unbind, this reports FAIL itself. The cancelled tasks then skip onPostExecute, so
		// no second report follows.
		for (LoadTask task : new ArrayList<LoadTask>(mBindings.values())) {
			task.cancel(true);
			report(task.mListener, BindResult.FAIL);
		}
		mBindings.clear();
	}

	private static void showDefault(ImageView iv, int defRes) {
		if (defRes != -1) {
			iv.setImageResource(defRes);
		}
	}

	private static void report(BindStateListener ls, BindResult result) {
		if (ls != null) {
			ls.bindState(result);
		}
	}

	/**
	 * One load for one view. The view is held weakly so that a closed screen's views can be
	 * collected while the load is still running.
	 */
	private class LoadTask extends AsyncTask<Void, Bitmap, Bitmap> {
		private final WeakReference<ImageView> mView;
		private final String mKey;
		private final String mUrl;
		private final String mThumbId;
		private final int mWidth;
		private final int mHeight;
		private final int mCorner;
		private final String mCacheId;
		private final boolean mFromMedia;
		private final boolean mUseCache;
		private final long mFrameTime;
		private final BindStateListener mListener;

		LoadTask(ImageView iv, String key, String url, String thumbId, int width, int height, int corner,
				String cacheId, boolean fromMedia, boolean useCache, long frameTime, BindStateListener ls) {
			mView = new WeakReference<ImageView>(iv);
			mKey = key;
			mUrl = url;
			mThumbId = thumbId;
			// A size of 0 or less stands for the screen. The system display metrics are used
			// because no context is available here.
			mWidth = width > 0 ? width : Resources.getSystem().getDisplayMetrics().widthPixels;
			mHeight = height > 0 ? height : Resources.getSystem().getDisplayMetrics().heightPixels;
			mCorner = corner;
			mCacheId = cacheId;
			mFromMedia = fromMedia;
			mUseCache = useCache;
			mFrameTime = frameTime;
			mListener = ls;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The thumbnail is sent as progress before the slow load, so it shows only until the
			// full picture arrives.
			if (mThumbId != null) {
				Bitmap thumb = BitmapUtil.readLocalImage2(GoproDrawableFileCache.getFileCachePath(mThumbId));
				if (thumb != null) {
					publishProgress(shape(thumb, mCorner));
				}
			}
			Bitmap bm = null;
			if (mUseCache && mCacheId != null) {
				bm = BitmapUtil.readLocalImage2(GoproDrawableFileCache.getFileCachePath(mCacheId));
			}
			if (bm == null) {
				bm = loadSource();
				// The unshaped bitmap is what gets saved, so the disk copy can serve any corner;
				// shaping is redone on every load. A cancelled load is not written.
				if (bm != null && mCacheId != null && !isCancelled()) {
					GoproDrawableFileCache.addFileCache(bm, mCacheId);
				}
			}
			// Cancellation can arrive during a long load, and shaping is then skipped.
			if (isCancelled())
				return null;
			return shape(bm, mCorner);
		}

		@Override
		protected void onProgressUpdate(Bitmap... thumb) {
			ImageView iv = mView.get();
			// Only the view's current task may draw, so a stale thumbnail never lands on a reused
			// view.
			if (iv != null && mBindings.get(iv) == this) {
				iv.setImageBitmap(thumb[0]);
			}
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			ImageView iv = mView.get();
			// A task replaced by a newer bind, or whose view was collected, drops its result
			// without caching it.
			if (iv == null || mBindings.get(iv) != this)
				return;
			mBindings.remove(iv);
			if (bm != null) {
				// Stored under the key computed at bind time, so the next bind with the same
				// arguments is served from memory.
				mMemCache.put(mKey, bm);
				iv.setImageBitmap(bm);
				report(mListener, BindResult.SUCCESS);
			} else {
				report(mListener, BindResult.FAIL);
			}
		}

		/**
		 * The frame of a video path marked as media or given a frame time, otherwise the picture;
		 * such a path that is no picture falls back to a video frame.
		 */
		private Bitmap loadSource() {
			// A path with a video extension goes straight to a frame when fromMedia is set or a
			// frame time is given.
			if ((mFromMedia || mFrameTime >= 0) && isVideo(mUrl))
				return videoFrame(mFrameTime);
			Bitmap bm;
			if (isHttp(mUrl)) {
				bm = HttpConnection.disposeImage(mUrl, mWidth, mHeight);
			} else {
				bm = BitmapUtil.loadBitmap(mUrl, mWidth, mHeight);
			}
			// Covers video sources without a known extension, such as a URL whose name has none.
			if (bm == null && (mFromMedia || mFrameTime >= 0))
				bm = videoFrame(mFrameTime);
			return bm;
		}

		/**
		 * The frame at timeUs (the video's representative frame for -1), scaled down to about the
		 * requested size.
		 */
		private Bitmap videoFrame(long timeUs) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				if (isHttp(mUrl)) {
					// The map form of setDataSource is the one that accepts a network URL. The
					// empty map adds no request headers.
					retriever.setDataSource(mUrl, new HashMap<String, String>());
				} else {
					retriever.setDataSource(mUrl);
				}
				// OPTION_CLOSEST_SYNC returns the key frame nearest the time, so the frame shown
				// can lie a little before or after timeUs.
				Bitmap bm = timeUs >= 0 ? retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
						: retriever.getFrameAtTime();
				if (bm == null)
					return null;
				// Example: a 1920x1080 frame for a 200x100 request gives scale max(0.104, 0.093) =
				// 0.104, so the frame is shrunk to 200x113. A scale of 0.5 or more keeps the frame
				// at its own size, and frames are never enlarged.
				float scale = Math.max((float) mWidth / bm.getWidth(), (float) mHeight / bm.getHeight());
				if (scale < 0.5f) {
					bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale),
							Math.round(bm.getHeight() * scale), true);
				}
				return bm;
			} catch (RuntimeException e) {
				Log.w(TAG, "no frame from " + mUrl + ": " + e);
				return null;
			} finally {
				try {
					// Runs on every path so the native retriever is always freed. release is
					// declared to throw IOException, which is why the catch is needed.
					retriever.release();
				} catch (IOException e) {
					Log.w(TAG, "release: " + e);
				}
			}
		}
	}

	private static boolean isHttp(String url) {
		// Locale.US keeps lower-casing the same in every locale, for example Turkish, where "I"
		// would otherwise not become "i".
		String u = url.toLowerCase(Locale.US);
		return u.startsWith("http://") || u.startsWith("https://");
	}

	private static boolean isVideo(String url) {
		String u = url.toLowerCase(Locale.US);
		// The query is cut off, so "clip.mp4?token=x" still counts as a video.
		int q = u.indexOf('?');
		if (q >= 0)
			u = u.substring(0, q);
		return u.endsWith(".mp4") || u.endsWith(".mov") || u.endsWith(".3gp") || u.endsWith(".avi")
				|| u.endsWith(".mkv") || u.endsWith(".ts") || u.endsWith(".m4v");
	}

	/**
	 * The picture as a circle (corner -1, cut to the centred square) or with rounded corners of
	 * corner dp; corner 0 leaves it as it is.
	 */
	private static Bitmap shape(Bitmap bm, int corner) {
		if (bm == null || corner == 0)
			return bm;
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (corner < 0) {
			// A circle is drawn in the centred square: 300x200 becomes 200x200.
			w = h = Math.min(w, h);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Shifts the source so its middle lands in the output. For 300x200 the shader moves the
		// picture 50 px left and 0 px up.
		m.setTranslate(-(bm.getWidth() - w) / 2f, -(bm.getHeight() - h) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		if (corner < 0) {
			canvas.drawCircle(w / 2f, h / 2f, w / 2f, paint);
		} else {
			// corner is in dp and is converted with the screen density: 8 at density 2 gives a 16
			// px radius.
			float r = corner * Resources.getSystem().getDisplayMetrics().density;
			canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		}
		return out;
	}
}
