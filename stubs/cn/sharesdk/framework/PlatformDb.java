// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account store of one platform
// (user id, token and any other field the platform returned, e.g. WeChat's "unionid"). There is
// no platform to sign in to here, so the store holds what a test puts in it with put, putToken and
// putUserId; it is kept in memory per platform name and is empty by default.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> mData = new HashMap<String, String>();

	public synchronized void put(String key, String value) {
		mData.put(key, value);
	}

	public synchronized String get(String key) {
		return mData.get(key);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void putUserId(String userId) {
		put("userID", userId);
	}

	public String getUserId() {
		return get("userID");
	}

	/** True when the store holds both a user id and a token. */
	public boolean isValid() {
		return getUserId() != null && getToken() != null;
	}

	/** All stored fields as a JSON object string. */
	public synchronized String exportData() {
		return new JSONObject(mData).toString();
	}

	public synchronized void removeAccount() {
		mData.clear();
	}
}
