/*
 * Turns one post of a list reply into fields, including the nested PostExtraData, CoverImage and
 * InnerChannel models. The identity and writer fields are final. The friend flag and the four
 * counts have setters, so they can change after the post is read, and toString writes exactly
 * these back over the stored reply text mJson. A Post rebuilt from that text sees the updated
 * values. Because isWriterMyFriend is then present in the text, the rebuilt post keeps the flag
 * whatever writerMyFriend is passed.
 */
package com.midenor.netdisk.model;

import com.midenor.cloud.model.InnerChannel;
import com.midenor.util.JSONObjectHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A published post (the entries of the post lists). attachedObjectType says what it carries: 2 a
 * video and 6 a photo (attachedObjectReferenceId is the net-disk file id), 100 a channel
 * (getChannel), 101 a URL. status 1 means the file is open for download without a hash.
 * Posts are handed between screens as Serializable; toString gives the post as JSON, with the
 * counts and the friend flag as they are now.
 */
public class Post extends JSONObjectHelper {
	/**
	 * A fixed value lets a serialized post still read back after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	private final String mJson;
	private final int id;
	private final String title;
	private final String content;
	private final int status;
	private final int attachedObjectType;
	private final String attachedObjectReferenceId;
	private final String attachedObjectName;
	private final PostExtraData extraData;
	private final CoverImage coverImage;
	private final InnerChannel channel;
	private final int writerId;
	private final String writerUsername;
	private final String writerAvatarPicHash;
	private final int writerFollowersCount;
	private final int writerVip;
	private final int writerKol;
	private final int writerRank;
	private final String strModifyTime;
	private boolean writerMyFriend;
	private int commentCount;
	private int favouriteCount;
	private int positiveVotes;
	private int viewCount;

	/**
	 * Passes 0, so the friend flag is false when the reply has no isWriterMyFriend.
	 */
	public Post(JSONObject obj) {
		this(obj, 0);
	}

	/**
	 * Lists fetched without userIdToCheckKnownAsFriend (own posts) carry no
	 * isWriterMyFriend; writerMyFriend (non-zero for true) is used then.
	 */
	public Post(JSONObject obj, int writerMyFriend) {
		mJson = String.valueOf(obj);
		id = getInt(obj, "id", -1);
		title = getString(obj, "title");
		content = getString(obj, "content");
		status = getInt(obj, "status", 0);
		attachedObjectType = getInt(obj, "attachedObjectType", -1);
		attachedObjectReferenceId = getString(obj, "attachedObjectReferenceId");
		attachedObjectName = getString(obj, "attachedObjectName");
		// extraData and channel are built even from an absent object, while coverImage is null
		// when the reply has none. Only getCoverImage needs a null check.
		extraData = new PostExtraData(getJSonObject(obj, "extraData"));
		JSONObject cover = getJSonObject(obj, "coverImage");
		coverImage = cover == null ? null : new CoverImage(cover);
		channel = new InnerChannel(getJSonObject(obj, "channel"));
		writerId = getInt(obj, "writerId", -1);
		writerUsername = getString(obj, "writerUsername");
		writerAvatarPicHash = getString(obj, "writerAvatarPicHash");
		writerFollowersCount = getInt(obj, "writerFollowersCount", 0);
		writerVip = getInt(obj, "writerVip", 0);
		writerKol = getInt(obj, "writerKol", 0);
		writerRank = getInt(obj, "writerRank", 0);
		strModifyTime = getString(obj, "strModifyTime");
		// Example: new Post(obj, 1) on a reply without isWriterMyFriend gives true. If the reply
		// has "isWriterMyFriend": false, the result is false, because the reply's value wins over
		// the argument.
		this.writerMyFriend = getBoolean(obj, "isWriterMyFriend", writerMyFriend != 0);
		commentCount = getInt(obj, "commentCount", 0);
		favouriteCount = getInt(obj, "favouriteCount", 0);
		positiveVotes = getInt(obj, "positiveVotes", 0);
		viewCount = getInt(obj, "viewCount", 0);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public int getAttachedObjectType() {
		return attachedObjectType;
	}

	public String getAttachedObjectReferenceId() {
		return attachedObjectReferenceId;
	}

	public String getAttachedObjectName() {
		return attachedObjectName;
	}

	public PostExtraData getExtraData() {
		return extraData;
	}

	/** null when the post has no cover image. */
	public CoverImage getCoverImage() {
		return coverImage;
	}

	public InnerChannel getChannel() {
		return channel;
	}

	public int getWriterId() {
		return writerId;
	}

	public String getWriterUsername() {
		return writerUsername;
	}

	public String getWriterAvatarPicHash() {
		return writerAvatarPicHash;
	}

	public int getWriterFollowersCount() {
		return writerFollowersCount;
	}

	public int getWriterVip() {
		return writerVip;
	}

	public int getWriterKol() {
		return writerKol;
	}

	public int getWriterRank() {
		return writerRank;
	}

	public String getStrModifyTime() {
		return strModifyTime;
	}

	public boolean isWriterMyFriend() {
		return writerMyFriend;
	}

	public void setWriterMyFriend(boolean writerMyFriend) {
		this.writerMyFriend = writerMyFriend;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFavouriteCount() {
		return favouriteCount;
	}

	public void setFavouriteCount(int favouriteCount) {
		this.favouriteCount = favouriteCount;
	}

	public int getPositiveVotes() {
		return positiveVotes;
	}

	public void setPositiveVotes(int positiveVotes) {
		this.positiveVotes = positiveVotes;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	@Override
	public String toString() {
		try {
			// Only the flag and the counts are written back; title, content and the other final
			// fields come from the text as received.
			JSONObject obj = new JSONObject(mJson);
			obj.put("isWriterMyFriend", writerMyFriend);
			obj.put("commentCount", commentCount);
			obj.put("favouriteCount", favouriteCount);
			obj.put("positiveVotes", positiveVotes);
			obj.put("viewCount", viewCount);
			return obj.toString();
		} catch (JSONException e) {
			// Falls back to the text as received, so the flag and counts go back to their parsed
			// values.
			return mJson;
		}
	}
}
