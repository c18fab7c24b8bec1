/*
 * Reads one comment into read-only fields. Nothing changes after construction.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One comment of a post (fetchPostCommentList). playedTime is the second of the video the comment
 * was written at (it places the comment as a danmaku); usernameToReplyTo is null unless the
 * comment replies to another one.
 */
public class PostComment extends JSONObjectHelper {
	/**
	 * A long id, unlike the int ids of writers, with -1 passed as the default when the reply lacks
	 * it.
	 */
	private final long id;
	private final String content;
	/**
	 * Counted in seconds of the video, with a default of 0, so a comment without playedTime
	 * belongs at the very start.
	 */
	private final int playedTime;
	private final String strCreateTime;
	private final String usernameToReplyTo;
	private final int writerId;
	private final String writerName;
	private final String writerAvatarPicHash;

	public PostComment(JSONObject obj) {
		id = getLong(obj, "id", -1);
		content = getString(obj, "content");
		playedTime = getInt(obj, "playedTime", 0);
		strCreateTime = getString(obj, "strCreateTime");
		usernameToReplyTo = getString(obj, "usernameToReplyTo");
		// -1 is the default passed when the reply has no writerId.
		writerId = getInt(obj, "writerId", -1);
		writerName = getString(obj, "writerName");
		writerAvatarPicHash = getString(obj, "writerAvatarPicHash");
	}

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getPlayedTime() {
		return playedTime;
	}

	public String getStrCreateTime() {
		return strCreateTime;
	}

	public String getUsernameToReplyTo() {
		return usernameToReplyTo;
	}

	public int getWriterId() {
		return writerId;
	}

	public String getWriterName() {
		return writerName;
	}

	public String getWriterAvatarPicHash() {
		return writerAvatarPicHash;
	}
}
