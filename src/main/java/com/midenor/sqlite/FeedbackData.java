/*
 * Immutable record of one vote: which user voted for which post, and the time value stored with
 * it. Only code in this package can create one, because the constructor is package-private.
 */
package com.midenor.sqlite;

/**
 * A positive vote the user has given a post, kept so the post shows as voted.
 */
public class FeedbackData {
	private final int userId;
	private final int postId;
	private final long time;

	FeedbackData(int userId, int postId, long time) {
		this.userId = userId;
		this.postId = postId;
		this.time = time;
	}

	public int getUserId() {
		return userId;
	}

	public int getPostId() {
		return postId;
	}

	public long getTime() {
		return time;
	}
}
