/*
 * Loads bitmaps for NetdiskFile items into image views on background AsyncTasks and keeps the
 * decoded results as files in a folder under the app's external cache directory. initFileCache
 * must run first, because every cache path is built from the Context it stores. bindImage puts a
 * LoadFileTask at the head of a shared static queue, and flushTask starts tasks only while the
 * active count is below its limit of one, so requests run one at a time, newest first. Each task
 * reads the cached file or loads the image from its source, saves fresh results, updates the
 * views, then frees its slot and starts the next queued task.
 */
package com.midenor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.BitmapUtil;
import com.midenor.util.HttpConnection;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class DrawableFileCache {
	private static final String TAG_LOG = "DrawableFileCache";
	private static Context mContext;
	private static final String CACHE_DIR = "/FileCache/";

	/**
	 * Holds tasks waiting to start. flushTask removes a task as soon as it executes it, so only
	 * pending tasks remain here.
	 */
	private static final LinkedList<LoadFileTask> mTasks = new LinkedList<LoadFileTask>();
	/**
	 * Counts tasks that have started but not finished. flushTask raises it and onPostExecute
	 * lowers it.
	 */
	private static int mActiveTaskCount = 0;
	/**
	 * A limit of one makes flushTask run tasks strictly one after another.
	 */
	private static int mMaxTaskCount =1;
	/**
	 * 加入图片缓存
	 * 
	 * @param bmp
	 * @param filename
	 */
	public static void addFileCache(Bitmap bmp,String filename) {
		BitmapUtil.saveBitmap(bmp, getCacheDir()+getFileCacheID(filename));
	}

	/**
	 * 获得缓存图片的地址
	 * 
	 * @param fileName
	 */
	public static String getFileCachePath(String fileName) {
		String fileCachePath = null;
		if (fileName != null) {
			// Looks for the sanitised name inside the cache folder. It returns null for a null
			// name or when no such file exists.
			File f = new File(getCacheDir() + getFileCacheID(fileName));
			if (f.exists()) {
				fileCachePath = f.getPath();
			}
		}
		return fileCachePath;
	}

	/**
	 * 初始化缓存，传入当前的context
	 */
	public static boolean initFileCache(Context context) {
		// getCacheDir reads this, so every other cache method depends on this call having run.
		mContext = context;
		boolean isDelete = false;
		File myCacheDir = new File(getCacheDir());
		if(!myCacheDir.exists()){
			myCacheDir.mkdir();
		}
		File[] files = myCacheDir.listFiles();

		// Pruning starts above 100 entries of any kind. isDelete flips on each .jpg or .JPG name,
		// so the 2nd, 4th, 6th and later such files in listing order are removed, which is about
		// half of them.
		if (files.length > 100) {
			for (File f : files) {
				String filename = f.getName();
				if (filename.matches(".*\\.jpg") || filename.matches(".*\\.JPG")) {
					if (isDelete) {
						f.delete();
					}
					if (!isDelete) {
						isDelete = true;
					} else {
						isDelete = false;
					}
				}
			}
		}
		return true;
	}

	private static String getCacheDir() {
		String cacheDir = mContext.getExternalCacheDir().getPath()+CACHE_DIR;
		return cacheDir;
	}

	public static void killAllTask() {
		Log.d(TAG_LOG,"killAllTask");
		// Only tasks that have not started are in mTasks, so this drops pending work. The count is
		// then forced back to zero.
		while (!mTasks.isEmpty()) {
			LoadFileTask lt = mTasks.poll();
			lt.cancel(true);
		}
		mActiveTaskCount = 0;
	}

	/**
	 * Represents one load request. It holds weak references to its views so a closed screen can
	 * still be collected, plus the cache name and the source location taken from the NetdiskFile.
	 */
	private static class LoadFileTask extends AsyncTask<String, Integer, Bitmap> {
		private final WeakReference<ImageView> mView;
		private final WeakReference<ProgressBar> mProgress;
		private final WeakReference<ImageView> mMyView;
		private final LinkedList<WeakReference<View>> mExtraViews = new LinkedList<WeakReference<View>>();
		private final String uniqueName;
		private final String mediaItemsData;

		public LoadFileTask(NetdiskFile image, ImageView view, ImageView myview, ProgressBar progress, View[] extraView) {
			mView = new WeakReference<ImageView>(view);
			mProgress = new WeakReference<ProgressBar>(progress);
			mMyView = new WeakReference<ImageView>(myview);
			if (extraView != null) {
				for (View v : extraView) {
					mExtraViews.add(new WeakReference<View>(v));
				}
			}
			// The cache name joins the full name, size and creation time, then strips other
			// characters. For example, "my pic.jpg", 2048 and 77 give "mypic.jpg204877".
			uniqueName = getFileCacheID(image.getFullName() + image.getFullSize() + image.getCreateTime());
			mediaItemsData = image.getDownloadUrl();
		}

		@Override
		protected void onPreExecute() {
			// The progress bar is shown and the extra views are disabled only while the bound view
			// is still alive.
			if (mMyView.get() != null) {
				if (mProgress.get() != null) {
					mProgress.get().setVisibility(View.VISIBLE);
				}
				for(WeakReference<View> ref:mExtraViews){
					View temp = ref.get();
					if(temp!=null){
						temp.setEnabled(false);
					}
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			String cachePath = getFileCachePath(uniqueName);
			boolean bHaveCache = false;
			// A cached file counts only if it decodes to a bitmap with positive width and height.
			// An OutOfMemoryError falls through to loading the image again.
			if (cachePath != null) {
				try {
					bm = BitmapUtil.readLocalImage2(cachePath);
					if (bm != null) {
						int mImageWidth = bm.getWidth();
						int mImageHeight = bm.getHeight();
						if (mImageWidth > 0 && mImageHeight > 0) {
							bHaveCache = true;
						}
					}
				} catch (OutOfMemoryError e) {
					Log.e(TAG_LOG, "out of memory.free-up now.");
					System.gc();
				}
			}

			if (!bHaveCache) {
				
				try {
					// Any location containing "http" goes through HttpConnection; anything else is
					// read as a local path by BitmapUtil.
					if (mediaItemsData.contains("http")) {
						bm = HttpConnection.disposeImage(mediaItemsData,960, 720);
					} else {
						bm = BitmapUtil.loadBitmap(mediaItemsData, 1920);
					}
				} catch (OutOfMemoryError e) {
					Log.e(TAG_LOG, "out of memory.free-up now.");
					System.gc();
				}
				// Only a valid, freshly loaded bitmap is written back, so a cache hit is never
				// rewritten.
				if (bm != null) {
					int mImageWidth = bm.getWidth();
					int mImageHeight = bm.getHeight();
					if (mImageWidth > 0 && mImageHeight > 0) {
						addFileCache(bm, uniqueName);
					}
				}
			}
			return bm;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// Progress and extra views are restored whether or not a bitmap arrived.
			if (mProgress.get() != null) {
				mProgress.get().setVisibility(View.INVISIBLE);
			}
			for(WeakReference<View> ref:mExtraViews){
				View tempView = ref.get();
				if(tempView!=null){
					tempView.setEnabled(true);
				}
			}
			// The optional view and the bound view both get the same bitmap. bindImage passes null
			// for the first, so its reference yields null.
			if (bmp != null) {
				if (mView.get() != null) {
					mView.get().setImageBitmap(bmp);
				}
				if (mMyView.get() != null) {
					mMyView.get().setImageBitmap(bmp);
				}
				super.onPostExecute(bmp);
			}
			// Release the slot even if loading failed so queued tasks still run
			mActiveTaskCount--;
			flushTask();
		}

	}

	private static String getFileCacheID(String strurl) {
		String ID = null;
		if (strurl != null) {
			// Keeps letters, digits, dots and parentheses and drops everything else, so "a
			// b/c-1.jpg" becomes "abc1.jpg". Applying it again changes nothing, so names stay
			// stable across calls.
			ID = strurl.replaceAll("[^(0-9a-zA-Z\\.)]", "");
		}
		return ID;
	}

	public static void bindImage(ImageView myview,
		ProgressBar progress, NetdiskFile image, View[] extraView) {
		String cachePath = "";
		boolean bHaveCache = false;
		if (cachePath != null) {
			try {
				Bitmap bm = BitmapUtil.readLocalImage2(cachePath);
				if (bm != null) {
					int mImageWidth = bm.getWidth();
					int mImageHeight = bm.getHeight();
					if (mImageWidth > 0 && mImageHeight > 0) {
						myview.setImageBitmap(bm);
						progress.setVisibility(View.INVISIBLE);
						bHaveCache = true;
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e("Imageloader2", "out of memory.free-up now.");
				System.gc();
			}
		}

		// When no bitmap was shown, a task is built and inserted at the head of the queue, so the
		// latest request starts before older ones.
		if (!bHaveCache) {
			LoadFileTask lf = new LoadFileTask(image, null,	myview, progress, extraView);
			mTasks.add(0, lf);
			flushTask();
		}
	}

	private static void flushTask() {
		// Starts at most one task per call. A refused task stays queued until a finishing task
		// calls this again.
		if (mActiveTaskCount < mMaxTaskCount && !mTasks.isEmpty()) {
			mActiveTaskCount++;
			LoadFileTask lt = mTasks.getFirst();
			lt.execute("");
			mTasks.removeFirst();
		}
	}
}
