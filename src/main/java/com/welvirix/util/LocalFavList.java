/*
 * Keeps the logged-in user's favourite posts in memory and under the preference "FavList" plus
 * username, as a JSON array of post JSON strings. getInstance rebuilds the singleton whenever the
 * current username differs from the one it was loaded for, null included. A list and an id set
 * change together: the set answers membership and blocks duplicates, and the list keeps order with
 * the newest first. Changes stay in memory until saveList writes them.
 */
package com.welvirix.util;

import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.model.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local storage for post. Now only support fav post ; all posts are in the
 * FavList
 * 
 */
public class LocalFavList {

	private static LocalFavList instance = null;

	private List<Post> mFavs = new ArrayList<Post>();
	private Set<Integer> mIds = new HashSet<Integer>();

	private String mUser;

	public static LocalFavList getInstance() {
		String user = WelvirixApp.getInstance().getCloudController()
				.getLoginInfo().getUsername();
		// Also rebuilds when one of the two usernames is null and the other is not.
		if (instance == null || (user == null ? instance.mUser != null
				: !user.equals(instance.mUser))) {
			instance = new LocalFavList();
		}
		return instance;
	}

	private LocalFavList() {

		mUser = WelvirixApp.getInstance().getCloudController().getLoginInfo()
				.getUsername();
		try {
			String strlist = PreferenceUtil.getString("FavList"
					+ WelvirixApp.getInstance().getCloudController()
							.getLoginInfo().getUsername());
			// With no stored preference the list starts empty. A parse error stops loading partway
			// and keeps the posts read so far.
			if (strlist != null) {
				JSONArray arr = new JSONArray(strlist);
				for (int i = 0; i < arr.length(); i++) {
					Post post = new Post(new JSONObject(arr.getString(i)));
					mFavs.add(post);
					mIds.add(post.getId());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveList() {
		// Each post as its JSON text, the form the constructor reads back.
		JSONArray arr = new JSONArray();
		for (Post post : mFavs) {
			arr.put(post.toString());
		}
		PreferenceUtil.putString("FavList"
				+ WelvirixApp.getInstance().getCloudController().getLoginInfo()
						.getUsername(), arr.toString());

	}

	public void addList(List<Post> favs) {

		// Each new post goes to the front, so the last new post in the batch ends up first; ids
		// already held are skipped.
		for (Post item : favs) {
			if (!mIds.contains(item.getId())) {
				mFavs.add(0, item);
				mIds.add(item.getId());
			}
		}

	}

	public void addFav(Post fav) {

		if (!mIds.contains(fav.getId())) {
			mFavs.add(0, fav);
			mIds.add(fav.getId());
		}

	}

	public void removeFav(Post fav) {

		if (mIds.contains(fav.getId())) {
			// Removes only the first post with a matching id. The break ends the loop right after
			// the list is changed.
			for (Post post : mFavs) {
				if (post.getId() == fav.getId()) {
					mFavs.remove(post);
					break;
				}
			}
			mIds.remove(fav.getId());
		}

	}

	public boolean isFavPost(Post post) {
		return mIds.contains(post.getId());
	}

}
