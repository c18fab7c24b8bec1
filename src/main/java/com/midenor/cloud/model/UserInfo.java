/*
 * Keeps a user's profile and session fields (id, contact data, token, sid, certificate, rank, vip
 * and kol levels, avatar hash), filled from a JSON object by the inherited getString and getInt
 * helpers. String fields start as empty strings and userId as -1. loadUserInfo copies another
 * instance field by field through its getters, and clone gives a shallow copy. Because the fields
 * hold ints and immutable strings, either copy can be changed without touching the source.
 */
package com.midenor.cloud.model;

import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.util.JSONObjectHelper;
import com.midenor.util.StringUtil;

import org.json.JSONObject;

public class UserInfo extends JSONObjectHelper implements Cloneable {
	private static final String CACHEID_HEAD_PORTRAIT = "head_portrait";
	public final static String ANONYMOUS = "anonymous";
	private int userId = -1;
	private String mobileNumber = "";
	private String email = "";
	private String username = "";
	private String nickname = "";
	private String token = "";
	private String sid = "";
	private String certificate = "";
	private String luckyUrl = "";
	private String avatarPicHash = "";
	private String netdisk;
	private int rank;
	private int expire;
	private int vip;
	private int kol;
	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getKol() {
		return kol;
	}

	public void setKol(int kol) {
		this.kol = kol;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getLuckyUrl() {
		return luckyUrl;
	}

	public void setLuckyUrl(String luckyUrl) {
		this.luckyUrl = luckyUrl;
	}

	public UserInfo(JSONObject json) {
		if (json != null) {
			netdisk = getString(json, "netdisk");
			// The third getInt argument is -1 for userId and 0 for the other ints, matching the
			// field defaults.
			userId = getInt(json, "userId", -1);
			email = getString(json, "email");
			username = getString(json, "username");
			// When StringUtil.isNon accepts the parsed username, the email is used in its place.
			if (StringUtil.isNon(username)) {
				username = email;
			}
			mobileNumber = getString(json, "mobileNumber");
			nickname = getString(json, "nickname");
			token = getString(json, "token");
			sid = getString(json, "sid");
			certificate = getString(json, "certificate");
			expire = getInt(json, "expire", 0);
			luckyUrl = getString(json, "luckyUrl");
			rank = getInt(json, "rank", 0);
			vip = getInt(json, "vip", 0);
			kol = getInt(json, "kol", 0);
			avatarPicHash = getString(json, "avatarPicHash");
		}
	}

	public UserInfo() {
	}

	/**
	 * Shallow copy through Object.clone; returns null if cloning is refused.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	public void loadUserInfo(UserInfo userInfo) {
		// netdisk and nickname are read through getters that have fallbacks. A null netdisk in the
		// source therefore arrives as the default host, and a null or "null" nickname arrives as
		// the email.
		netdisk = userInfo.getNetdisk();
		userId = userInfo.getUserId();
		email = userInfo.getEmail();
		username = userInfo.getUsername();
		mobileNumber = userInfo.getMobileNumber();
		nickname = userInfo.getNickname();
		token = userInfo.getToken();
		sid = userInfo.getSid();
		certificate = userInfo.getCertificate();
		expire = userInfo.getExpire();
		luckyUrl = userInfo.getLuckyUrl();
		rank =userInfo.getRank();
		vip = userInfo.getVip();
		kol = userInfo.getKol();
		avatarPicHash = userInfo.getAvatarPicHash();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getNickname() {
		// The literal text "null" is treated like a missing nickname, so either case returns the
		// email instead.
		if (null != nickname && !nickname.equals("null")) {
			return nickname;
		}
		return email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	@Deprecated
	public String getNetdisk() {
		// A null stored value falls back to NetdiskURLMaker.getNetdiskHost().
		return netdisk == null ? NetdiskURLMaker.getNetdiskHost() : netdisk;
	}

	public void setNetdisk(String netdisk) {
		this.netdisk = netdisk;
	}

	public String getHeadPortraitCacheId() {
		// Builds a per-user cache key: userId 42 gives head_portrait42, and the default -1 gives
		// head_portrait-1.
		return CACHEID_HEAD_PORTRAIT + userId;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public String getAvatarPicHash() {
		return avatarPicHash;
	}

	public void setAvatarPicHash(String avatarPicHash) {
		this.avatarPicHash = avatarPicHash;
	}

}
