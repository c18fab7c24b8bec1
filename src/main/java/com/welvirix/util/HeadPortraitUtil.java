/*
 * Builds avatar image URLs on the netdisk host, stores a new portrait hash in the saved login
 * session, and manages numbered on-disk cache entries for each user and head type. Cache ids take
 * the form userId.type.index.public, and a preference for each user and type remembers the last
 * index that loaded. getNewCacheId picks the first free index after the stored one.
 * loadLatestCache walks forward to the newest existing file, shows it, stores its index and
 * deletes the entry two steps older.
 */
package com.welvirix.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.midenor.cloud.model.CloudDefine;
import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.util.BitmapUtil;
import com.perfectmemory.camera.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadPortraitUtil {
	private static final String TAG = "HeadPortraitUtil";
	/**
	 * These type values go into the URL's type parameter and into the middle part of each cache
	 * id.
	 */
	public final static int TYPE_HEAD_PORTRAIT = 1;
	public final static int TYPE_HEAD_BACKGROUND = 2;
	public final static int TYPE_HEAD_REVERSE = 3;

	/**
	 * get the avatar picture url.
	 * 
	 * @param userId
	 * @param type
	 *            TYPE_HEAD_PORTRAIT or TYPE_HEAD_BACKGROUND
	 * @param avatarPicHash
	 */
	public static String getPublicURL(final String userId, int type,
			String avatarPicHash) {
		if (avatarPicHash == null) {
			avatarPicHash = null;
		}
		// Example: userId "u1", type 1 and hash "abc" give host +
		// "/iface/findUserAvatar?avatarUserId=u1&type=1&picHash=abc"; a null hash is concatenated
		// as the text "null".
		String PIC_URL = CloudDefine.getNetdiskHost()
				+ "/iface/findUserAvatar?avatarUserId=" + userId + "&type="
				+ type + "&picHash=" + avatarPicHash;
		android.util.Log.e("HeadPortraitUtil", PIC_URL);
		return PIC_URL;
	}

	/***
	 * save avatar at server's hash
	 * 
	 * @param picHash
	 */
	public static void saveAvatarPicHash(String picHash, int type) {
		android.util.Log.d(TAG, "saveAvatarPicHash type:"+type);
		// Only TYPE_HEAD_PORTRAIT changes anything; other types are only logged.
		switch (type) {
		case TYPE_HEAD_PORTRAIT:
			String sessionString = PreferenceUtil.getString("LoginSesion");
			JSONObject json;
			try {
				// If the stored session is not valid JSON, the exception skips both the write and
				// the reload.
				json = new JSONObject(sessionString);
				json.put("avatarPicHash", picHash);
				PreferenceUtil.putString("LoginSesion", json.toString());
				// Reloads so that the in-memory login info picks up the new hash.
				LoginUtil.loadLoginSession();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	public static String getPublicURL(final String userId, String avatarPicHash) {
		return getPublicURL(userId, TYPE_HEAD_PORTRAIT, avatarPicHash);
	}

	/**
	 * get image cache ID.we need save them in PreferenceUtil.
	 * 
	 * @param userId
	 * @param head_type
	 */
	public static String getNewCacheId(String userId, int head_type) {
		// get CachePref Index
		int cacheIndex = PreferenceUtil.getInt(
				PreferenceUtil.CacheIndex(userId, head_type), -1);
		// The stored index defaults to -1, so a user with no record starts at 0. With a stored 2
		// and cached files at 3 and 4, the result is 5.
		cacheIndex = cacheIndex + 1;
		while (GoproDrawableFileCache.getFileCachePath(genCacheId(userId,
				head_type, cacheIndex)) != null) {
			cacheIndex++;
		}
		android.util.Log.d(TAG, "newCacheID "
				+ genCacheId(userId, head_type, cacheIndex));
		// cacheID include CacheIndex
		return genCacheId(userId, head_type, cacheIndex);
	}

	public static String getNewCacheId(String userId) {
		return getNewCacheId(userId, TYPE_HEAD_PORTRAIT);
	}

	/**
	 * Returns the id for the stored index without checking that a file exists; with no record it
	 * uses index 0.
	 */
	public static String getAvailableCacheId(String userId, int head_type) {
		// get CachePref Index
		int cacheIndex = PreferenceUtil.getInt(
				PreferenceUtil.CacheIndex(userId, head_type), 0);
		return genCacheId(userId, head_type, cacheIndex);
	}

	public static String getAvailableCacheId1(String userId) {
		return getAvailableCacheId(userId, TYPE_HEAD_PORTRAIT);
	}

	/**
	 * load ImageView's drawable through PrefJson saved CachePrefence Id
	 * 
	 * @param imageview
	 * @param userId
	 */
	public static void loadLatestCache(ImageView imageview, String userId,
			int head_type) {
		// get CachePref Index
		int cacheIndex = PreferenceUtil.getInt(
				PreferenceUtil.CacheIndex(userId, head_type), 0);
		// Moves past every consecutive index that has a cached file. With a stored 3 and files at
		// 3 and 4, the loop stops at 5.
		while (GoproDrawableFileCache.getFileCachePath(genCacheId(userId,
				head_type, cacheIndex)) != null) {
			cacheIndex++;
		}
		// Steps back to the last existing file, 4 in that example. If the stored index has no
		// file, a nonzero index still drops by one, so a stored 3 tries 2.
		if (cacheIndex != 0) {
			cacheIndex -= 1;
		}
		String fileCachePath = GoproDrawableFileCache
				.generateFileCachePath(genCacheId(userId, head_type, cacheIndex));
		;
		File file = new File(fileCachePath);
		if (file != null && file.exists()) {
			// Decodes the file, passing the view's current width to the loader.
			Bitmap bmp = BitmapUtil.loadBitmap(fileCachePath,
					imageview.getWidth());
			System.gc();
			if (bmp != null) {
				android.util.Log.d(TAG,
						"loadLatestCache bmp "
								+ genCacheId(userId, head_type,
										cacheIndex));
				imageview.setImageBitmap(bmp);
				// Stores the index that loaded, so the next scan starts from it.
				PreferenceUtil.putInt(
						PreferenceUtil.CacheIndex(userId, head_type),
						cacheIndex);
				// Keeps the current entry and the one before it and deletes the older one: index 4
				// deletes 2, while indices 0 and 1 delete nothing.
				int otherIndex = cacheIndex - 2;
				if(otherIndex>=0)
				{
					String cachePath = GoproDrawableFileCache
							.generateFileCachePath(genCacheId(userId,
									head_type, otherIndex));
					File fileClean = new File(cachePath);
					if (fileClean != null && fileClean.exists()) {
						fileClean.delete();
					}
				}
			} else {
				android.util.Log.d(TAG,
						"loadLatestCache bmp fail."
								+ genCacheId(userId, head_type,
										cacheIndex));
				// A file that fails to decode leaves a plain colour in the view.
				imageview.setImageResource(R.color.home_bg_new);
			}
		} else {
			android.util.Log.d(TAG,
					"loadLatestCache file not exist."
							+ genCacheId(userId, head_type,
									cacheIndex));
		}
	}

	public static void loadLatestCache(ImageView imageview, String userId) {
		loadLatestCache(imageview, userId, TYPE_HEAD_PORTRAIT);
	}

	/**
	 * Example: "u1", 1, 3 gives "u1.1.3.public".
	 */
	private static String genCacheId(String userId, int type,
			int index) {
		return userId + "." + type + "." + index + ".public";
	}

}
