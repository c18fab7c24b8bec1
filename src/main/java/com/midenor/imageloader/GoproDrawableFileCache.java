/*
 * Stores cached bitmaps as files in one directory, each named after a cleaned-up cache id.
 * initFileCache records the context, creates the directory and prunes it. addFileCache queues a
 * save on a single daemon thread and keeps its Future, which killAllTask can cancel. The path
 * lookups only build or test file names and never go through the writer.
 */
package com.midenor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.midenor.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The disk cache of the ImageLoader, twin of DrawableFileCache: images saved under a cache id
 * (thumbnails, portraits, video frames) in the app's external cache. Saving runs on one writer
 * thread; killAllTask drops the saves not yet started. initFileCache must run first.
 */
public class GoproDrawableFileCache {
	private static final String TAG_LOG = "GoproDrawableFileCache";
	private static final String CACHE_DIR = "/GoproFileCache/";
	/** Above this many files initFileCache deletes the older half. */
	private static final int MAX_FILE_COUNT = 500;

	/**
	 * Set by initFileCache and read by every path method. Calling any of them before init throws
	 * NullPointerException in getCacheDir.
	 */
	private static Context mContext;
	private static final ExecutorService mWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG_LOG);
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Handles of queued saves. Every access holds this list's monitor, so adding and cancelling
	 * cannot interleave.
	 */
	private static final List<Future<?>> mTasks = new ArrayList<Future<?>>();

	public static boolean initFileCache(Context context) {
		mContext = context;
		File myCacheDir = new File(getCacheDir());
		if (!myCacheDir.exists()) {
			myCacheDir.mkdirs();
		}
		File[] files = myCacheDir.listFiles();
		// listFiles returns null when the directory cannot be read, and pruning is then skipped.
		if (files != null && files.length > MAX_FILE_COUNT) {
			// Sorted oldest first, so the front half holds the least recently written files. With
			// 600 files, indices 0 to 299 are deleted and 300 remain.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (int i = 0; i < files.length / 2; i++) {
				files[i].delete();
			}
		}
		return true;
	}

	/**
	 * Saves bmp under the cache id on the writer thread.
	 */
	public static void addFileCache(final Bitmap bmp, String fileName) {
		// The path is built on the caller's thread, so the context must already be set even though
		// the write happens later.
		final String path = generateFileCachePath(fileName);
		if (bmp == null || path == null)
			return;
		synchronized (mTasks) {
			// Submitting inside the lock means killAllTask either sees this Future or runs
			// entirely before it is added.
			mTasks.add(mWriter.submit(new Runnable() {
				@Override
				public void run() {
					BitmapUtil.saveBitmap(bmp, path);
				}
			}));
			// Finished saves need no handle any more.
			for (int i = mTasks.size() - 1; i >= 0; i--) {
				if (mTasks.get(i).isDone())
					mTasks.remove(i);
			}
		}
	}

	/**
	 * Where the image of this cache id is (or would be) kept; null for a null id.
	 */
	public static String generateFileCachePath(String fileName) {
		if (fileName == null)
			return null;
		// No separator is added because CACHE_DIR already starts and ends with a slash.
		return getCacheDir() + getFileCacheID(fileName);
	}

	/**
	 * The cached file of this cache id, or null when there is none yet.
	 */
	public static String getFileCachePath(String fileName) {
		String path = generateFileCachePath(fileName);
		// Existence is tested now, so a save still queued on the writer reads as absent.
		if (path != null && new File(path).exists())
			return path;
		return null;
	}

	public static void killAllTask() {
		Log.d(TAG_LOG, "killAllTask");
		synchronized (mTasks) {
			for (Future<?> task : mTasks) {
				// cancel(false) lets a save that has already started run to the end; only queued
				// saves are dropped.
				task.cancel(false);
			}
			mTasks.clear();
		}
	}

	private static String getCacheDir() {
		// Falls back to internal cache storage when there is no external cache, so the directory
		// can differ from one run to the next.
		File dir = mContext.getExternalCacheDir();
		if (dir == null)
			dir = mContext.getCacheDir();
		return dir.getPath() + CACHE_DIR;
	}

	/**
	 * Keeps letters, digits, dots and parentheses, as DrawableFileCache does: "a/b c.jpg" becomes
	 * "abc.jpg". A name longer than 120 characters keeps its first 80 and last 30 around the hash
	 * of the id, so it stays a valid file name.
	 */
	private static String getFileCacheID(String strurl) {
		String id = strurl.replaceAll("[^(0-9a-zA-Z\\.)]", "");
		if (id.length() > 120) {
			// The hash is taken of the original string, not the cleaned one. Example: a
			// 150-character id becomes 80 characters, up to 8 hex digits and 30 characters, at
			// most 118 in all.
			id = id.substring(0, 80) + Integer.toHexString(strurl.hashCode()) + id.substring(id.length() - 30);
		}
		return id;
	}
}
