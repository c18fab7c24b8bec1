/*
 * Describes one suggested user parsed from a JSON object, plus a selection flag that the JSON does
 * not carry. Most fields are public and also have getters and setters, so callers can change the
 * same state either way. Counts, the last post id and the friend marker are kept as the strings
 * the helper returns, not turned into numbers or booleans.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class RecommandedUser extends JSONObjectHelper implements Cloneable {

	/**
	 * The constructor reads it with -1 as the fallback, but a null obj skips every read and leaves
	 * the Java default 0, so code checking for a missing id must allow for both values.
	 */
	public int id;
	public String username = null;
	public String nickname = null;
	public String friendsCount = null;
	public String followersCount = null;
	public String lastPostId = null;
	public String lastPostTitle = null;
	public String lastPostContent = null;
	/**
	 * Held as text exactly as the helper returns it; no boolean conversion happens here.
	 */
	public String isMyFriend = null;
	/**
	 * The only private instance field, so it is reached only through its getter and setter.
	 */
	private String avatarPicHash;
	/**
	 * Starts true for every instance and is never read from JSON; only setSelected or a direct
	 * write changes it.
	 */
	public boolean isSelected = true;

	public RecommandedUser(JSONObject obj) {
		if(obj != null) {
			this.id = getInt(obj, "id", -1);
			this.username = getString(obj, "username");
			this.nickname = getString(obj, "nickname");
			this.friendsCount = getString(obj, "friendsCount");
			this.followersCount = getString(obj, "followersCount");
			this.lastPostId = getString(obj, "lastPostId");
			this.lastPostTitle = getString(obj, "lastPostTitle");
			this.lastPostContent = getString(obj, "lastPostContent");
			this.isMyFriend = getString(obj, "isMyFriend");
			this.avatarPicHash = getString(obj, "avatarPicHash");
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(String friendsCount) {
		this.friendsCount = friendsCount;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getLastPostId() {
		return lastPostId;
	}

	public void setLastPostId(String lastPostId) {
		this.lastPostId = lastPostId;
	}

	public String getLastPostTitle() {
		return lastPostTitle;
	}

	public void setLastPostTitle(String lastPostTitle) {
		this.lastPostTitle = lastPostTitle;
	}

	public String getLastPostContent() {
		return lastPostContent;
	}

	public void setLastPostContent(String lastPostContent) {
		this.lastPostContent = lastPostContent;
	}

	public String getIsMyFriend() {
		return isMyFriend;
	}

	public void setIsMyFriend(String isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public String getAvatarPicHash() {
		return avatarPicHash;
	}

	public void setAvatarPicHash(String avatarPicHash) {
		this.avatarPicHash = avatarPicHash;
	}

}
