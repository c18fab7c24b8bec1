// Stand-in for the online service's social store (part of CloudServer): the users' public
// profiles, posts, comments and replies, votes, favourites, view counts and view durations,
// follows (addFriend/removeFriend and the follow flags of each list), shares, the portal (banner)
// items and special columns, and the net-disk host's image paths for post covers, user avatars,
// special column and portal pictures (made from the post's, user's or column's own data). Every
// list is computed from the store with the request's paging, sortList, advSearch and searchKey;
// the caller's own follows, votes and favourites give the isWriterMyFriend / isMyFriend, isVoted
// and isFavourite flags. Comments, replies, favourites, follows and new posts are handed to the
// event sinks (the messages they cause belong to the message part, which adds its sink). It also
// keeps the users' reports of posts (mod=user&do=tousu).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Account;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

public final class CloudPosts {
	static final int ERR_NO_POST = -20000001;
	static final int ERR_NO_COMMENT = -20000002;
	static final int ERR_NO_USER = -10000012;
	static final int ERR_NOT_OWNER = -20000003;
	/** Message types of the events (NetdiskMsg). */
	static final int EVENT_POST_COMMENTED = 201, EVENT_COMMENT_REPLIED = 202, EVENT_POST_FAVOURED = 203,
			EVENT_FOLLOWED = 204, EVENT_NEW_POST_OF_FRIEND = 205;
	/** The post types (attachedObjectType). */
	public static final int TYPE_VIDEO = 2, TYPE_PHOTO = 6, TYPE_CHANNEL = 100, TYPE_URL = 101;

	/** An event that causes a message: type, sender, receiver, the post and comment it concerns. */
	public static final class Event {
		public final int type, senderId, receiverId, postId;
		public final long commentId;
		public final String text;

		Event(int type, int senderId, int receiverId, int postId, long commentId, String text) {
			this.type = type;
			this.senderId = senderId;
			this.receiverId = receiverId;
			this.postId = postId;
			this.commentId = commentId;
			this.text = text;
		}
	}

	public interface EventSink {
		void onEvent(Event event);
	}

	static final class Post {
		int id, writerId, attachedObjectType = -1, categoryId = -1, groupId = -1, specialColumnId = -1;
		int isPublish = 1, status = 1, viewCount, shareCount;
		long viewDuration;
		String title = "", content = "", attachedObjectName = "", attachedObjectReferenceId = "";
		JSONObject extraData = new JSONObject(), channel;
		long createTime, modifyTime;
		final Set<Integer> votes = new LinkedHashSet<Integer>();
		/** user id to the time the post was added to the user's favourites. */
		final Map<Integer, Long> favourites = new LinkedHashMap<Integer, Long>();
		/** users the post was shared to (sharePost): it shows in their followed users' posts. */
		final Set<Integer> sharedTo = new LinkedHashSet<Integer>();
		/** the reports of the post (tousu), oldest first. */
		final List<Report> reports = new ArrayList<Report>();
		byte[] cover;
		String coverHash = "";
	}

	static final class Comment {
		long id;
		int postId, writerId, playedTime;
		String title = "", content = "";
		long createTime;
		Comment replyTo;
	}

	/** A user's report of a post: who reported it and why. */
	static final class Report {
		int reporterId;
		String reason;
	}

	static final class PortalItem {
		int id, objectId, objectType, groupId = -1;
		String name = "", redirectUrl = "", description = "";
		byte[] picture;
		long modifyTime;
	}

	private final CloudServer mServer;
	private final Map<Integer, Post> mPosts = new LinkedHashMap<Integer, Post>();
	private final Map<Long, Comment> mComments = new LinkedHashMap<Long, Comment>();
	/** user id to the users it follows, with the time it started. */
	private final Map<Integer, Map<Integer, Long>> mFollows = new HashMap<Integer, Map<Integer, Long>>();
	/** user id to its group (writer.groupId, contentManagerGroupId). */
	private final Map<Integer, Integer> mGroups = new HashMap<Integer, Integer>();
	/** "userId/type" to the avatar picture the user saved. */
	private final Map<String, byte[]> mAvatars = new HashMap<String, byte[]>();
	private final List<PortalItem> mPortal = new ArrayList<PortalItem>();
	/** special column id to its name. */
	private final Map<Integer, String> mColumns = new LinkedHashMap<Integer, String>();
	private final List<EventSink> mSinks = new ArrayList<EventSink>();
	private int mNextPostId = 1;
	private long mNextCommentId = 1;
	private int mNextPortalId = 1;
	private long mLastTime;

	CloudPosts(CloudServer server) {
		mServer = server;
		for (String cmd : new String[] { "fetchPublishedPostList", "fetchTrendsPostList", "fetchFriendPostList",
				"fetchFavouritePostList", "fetchMyPostList" })
			server.onCmd(cmd, call -> postList(call, cmd));
		server.onCmd("fetchSpecialColumnPost", this::fetchSpecialColumnPost);
		server.onCmd("fetchPostCommentList", this::fetchPostCommentList);
		server.onCmd("createPostComment", this::createPostComment);
		server.onCmd("replyPostComment", this::replyPostComment);
		server.onCmd("removePostComment", this::removePostComment);
		server.onCmd("removePost", this::removePost);
		server.onCmd("addPostViewCount", this::addPostViewCount);
		server.onCmd("addPostVideoViewDurationLog", this::addPostVideoViewDurationLog);
		server.onCmd("addPostVote", this::addPostVote);
		server.onCmd("addPostToFavourite", this::addPostToFavourite);
		server.onCmd("removeFavouritePost", this::removeFavouritePost);
		server.onCmd("addFriend", this::addFriend);
		server.onCmd("removeFriend", this::removeFriend);
		server.onCmd("sharePost", this::sharePost);
		server.onCmd("sharePostToThird", this::sharePostToThird);
		server.onCmd("fetchUserList", this::fetchUserList);
		server.onCmd("findRecommandedUserList", this::findRecommandedUserList);
		server.onCmd("findPortalItemList", this::findPortalItemList);
		server.on("user", "tousu", this::tousu);
		server.onPage("/netdisk/iface/findPostCoverImage", this::coverImage);
		server.onPage("/netdisk/iface/findUserAvatar", this::avatarImage);
		server.onPage("/netdisk/iface/findSpecialColumnImage", this::columnImage);
		server.onPage("/netdisk/iface/findPortalItemImage", this::portalImage);
		server.onPage("/portal/page", this::portalPage);
	}

	// ---- for the other parts, the start and the tests ----

	/** Adds a receiver of the events that cause messages. */
	public void addEventSink(EventSink sink) {
		synchronized (mServer) {
			mSinks.add(sink);
		}
	}

	/** Puts a user in a group (writer.groupId, contentManagerGroupId). */
	public void setUserGroup(int userId, int groupId) {
		synchronized (mServer) {
			mGroups.put(userId, groupId);
		}
	}

	public void addSpecialColumn(int id, String name) {
		synchronized (mServer) {
			mColumns.put(id, name);
		}
	}

	/**
	 * Adds a portal item (banner) as the service's editors would: objectType 0 a special column, 1 a
	 * user's posts, 2 a web page (redirectUrl), 3 a category; in a portal group (the app asks for
	 * group 1 in Chinese, 2 otherwise); with a picture or without (null). A web page item without
	 * redirectUrl gets its own page on this server.
	 */
	public int addPortalItem(int groupId, String name, int objectType, int objectId, String redirectUrl,
			String description, byte[] picture) {
		synchronized (mServer) {
			PortalItem p = new PortalItem();
			p.id = mNextPortalId++;
			p.groupId = groupId;
			p.name = name;
			p.objectType = objectType;
			p.objectId = objectId;
			p.redirectUrl = redirectUrl != null ? redirectUrl : objectType == 2 ? mServer.baseUrl() + "/portal/page?id=" + p.id : "";
			p.description = description == null ? "" : description;
			p.picture = picture;
			p.modifyTime = now();
			mPortal.add(p);
			return p.id;
		}
	}

	/** Sets a post's cover picture (PNG or JPEG bytes). */
	public void setCover(int postId, byte[] picture) {
		synchronized (mServer) {
			Post p = mPosts.get(postId);
			p.cover = picture;
			p.coverHash = CloudServer.md5(postId + "/" + picture.length + "/" + now());
		}
	}

	/** The ids of the posts of a user, newest first. */
	public List<Integer> postsOf(int writerId) {
		synchronized (mServer) {
			List<Integer> ids = new ArrayList<Integer>();
			for (Post p : mPosts.values())
				if (p.writerId == writerId)
					ids.add(0, p.id);
			return ids;
		}
	}

	/** Saves a user's avatar (type 0 the portrait, 1 the background) and returns its hash. */
	String saveAvatar(Account a, int type, byte[] picture) {
		mAvatars.put(a.id + "/" + type, picture);
		String hash = CloudServer.md5(a.id + "/" + type + "/" + picture.length + "/" + now());
		if (type == 0)
			a.avatarPicHash = hash;
		return hash;
	}

	/**
	 * Publishes a post for a user as createPost does; params holds createPost's keys (title,
	 * content, categoryId or categories, extraData, isPublish, attachedObjectName,
	 * attachedObjectReferenceId, attachedObjectType, groupId, eventSpecialColumnId). Returns its id.
	 */
	public int publish(int writerId, JSONObject params) throws JSONException {
		synchronized (mServer) {
			Account writer = mServer.account(writerId);
			if (writer == null)
				throw new JSONException("no user " + writerId);
			return newPost(writer, params).id;
		}
	}

	/** Replaces a channel post's channel part (its camera, stream and time-shifts; CloudCameras keeps it). */
	public void setChannel(int postId, JSONObject channel) {
		synchronized (mServer) {
			Post p = mPosts.get(postId);
			if (p != null)
				p.channel = channel;
		}
	}

	/** Makes userId follow friendId, as addFriend does. */
	public void follow(int userId, int friendId) {
		synchronized (mServer) {
			follow(mServer.account(userId), friendId);
		}
	}

	public boolean follows(int userId, int friendId) {
		synchronized (mServer) {
			return following(userId).containsKey(friendId);
		}
	}

	/** Adds a comment of userId to a post, as createPostComment does; returns its id. */
	public long comment(int userId, int postId, String content) throws JSONException {
		synchronized (mServer) {
			try {
				Call call = new Call("netdisk", "sendcmd", new HashMap<String, String>());
				call.user = mServer.account(userId);
				call.params = new JSONObject().put("postId", postId).put("content", content);
				return ((JSONObject) createPostComment(call)).getLong("id");
			} catch (Fail f) {
				throw new JSONException(f.getMessage());
			}
		}
	}

	/** Removes a post as its writer's removePost does. */
	public void remove(int postId) throws JSONException {
		synchronized (mServer) {
			try {
				Call call = new Call("netdisk", "sendcmd", new HashMap<String, String>());
				call.user = mServer.account(post(postId).writerId);
				call.params = new JSONObject().put("postIdList", new JSONArray().put(postId));
				removePost(call);
			} catch (Fail f) {
				throw new JSONException(f.getMessage());
			}
		}
	}

	/** A post's counts: {viewCount, positiveVotes, favouriteCount, commentCount, shareCount, viewDuration}. */
	public JSONObject counts(int postId) throws JSONException {
		synchronized (mServer) {
			Post p = mPosts.get(postId);
			return new JSONObject().put("viewCount", p.viewCount).put("positiveVotes", p.votes.size())
					.put("favouriteCount", p.favourites.size()).put("commentCount", comments(postId).size())
					.put("shareCount", p.shareCount).put("viewDuration", p.viewDuration);
		}
	}

	/** The comments of a post, oldest first, as fetchPostCommentList gives them. */
	public List<JSONObject> commentsOf(int postId) throws JSONException {
		synchronized (mServer) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Comment c : comments(postId))
				list.add(commentJson(c));
			return list;
		}
	}

	/** The reports of a post, oldest first: {reporterId, reason}. */
	public List<JSONObject> reportsOf(int postId) throws JSONException {
		synchronized (mServer) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Report r : mPosts.get(postId).reports)
				list.add(new JSONObject().put("reporterId", r.reporterId).put("reason", r.reason));
			return list;
		}
	}

	/** The public profile of a user as the user lists give it (Friend keys), seen by viewer (or -1). */
	JSONObject userJson(Account a, int viewerId) throws JSONException {
		int posts = 0, votes = 0, comments = 0, favoured = 0, views = 0;
		Post last = null;
		for (Post p : mPosts.values()) {
			if (p.writerId != a.id)
				continue;
			posts++;
			votes += p.votes.size();
			comments += comments(p.id).size();
			favoured += p.favourites.size();
			views += p.viewCount;
			last = p;
		}
		int followers = followers(a.id).size();
		Long since = following(viewerId).get(a.id);
		JSONObject o = new JSONObject().put("id", a.id).put("username", a.username).put("nickname", a.nickname)
				.put("avatarPicHash", a.avatarPicHash).put("rank", a.rank).put("vip", a.vip).put("kol", a.kol)
				.put("friendsCount", following(a.id).size()).put("followersCount", followers)
				.put("isMyFriend", since != null).put("isMutual", since != null && follows(a.id, viewerId) ? 1 : 0)
				.put("totalPostCount", posts).put("totalPostGotPositiveVotedCount", votes)
				.put("totalPostGotCommentedCount", comments).put("totalPostGotFavouredCount", favoured)
				.put("totalPostGotViewedCount", views).put("totalRating", rating(votes, comments, favoured, views, followers))
				.put("groupId", mGroups.containsKey(a.id) ? mGroups.get(a.id) : -1);
		if (last != null)
			o.put("lastPostId", last.id).put("lastPostTitle", last.title).put("lastPostContent", last.content);
		return o;
	}

	/** The users following userId. */
	List<Integer> followers(int userId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Map<Integer, Long>> e : mFollows.entrySet())
			if (e.getValue().containsKey(userId))
				ids.add(e.getKey());
		return ids;
	}

	/** A user's rating: each vote, comment and favourite of the user's posts, each follower, and views by ten. */
	static int rating(int votes, int comments, int favoured, int views, int followers) {
		return 3 * votes + 2 * comments + 2 * favoured + 5 * followers + views / 10;
	}

	// ---- posts ----

	private Post newPost(Account writer, JSONObject params) throws JSONException {
		Post p = new Post();
		p.id = mNextPostId++;
		p.writerId = writer.id;
		p.title = params.optString("title", "");
		p.content = params.optString("content", "");
		p.categoryId = params.optInt("categoryId", -1);
		JSONArray categories = params.optJSONArray("categories");
		if (p.categoryId == -1 && categories != null && categories.length() > 0)
			p.categoryId = categories.getInt(0);
		if (params.has("extraData"))
			p.extraData = new JSONObject(params.get("extraData").toString());
		p.isPublish = params.optInt("isPublish", 1);
		p.attachedObjectName = params.optString("attachedObjectName", "");
		p.attachedObjectReferenceId = params.optString("attachedObjectReferenceId", "");
		p.attachedObjectType = params.optInt("attachedObjectType", -1);
		p.groupId = params.optInt("groupId", -1);
		p.specialColumnId = params.optInt("eventSpecialColumnId", -1);
		if (params.has("channel"))
			p.channel = new JSONObject(params.get("channel").toString());
		p.createTime = p.modifyTime = now();
		mPosts.put(p.id, p);
		for (int follower : followers(writer.id))
			event(EVENT_NEW_POST_OF_FRIEND, writer.id, follower, p.id, 0, p.title);
		return p;
	}

	/** The post as the post lists give it (Post keys); isWriterMyFriend only when the caller asks to know it. */
	private JSONObject postJson(Post p, int viewerId, boolean withFriendFlag) throws JSONException {
		Account w = mServer.account(p.writerId);
		JSONObject o = new JSONObject().put("id", p.id).put("title", p.title).put("content", p.content)
				.put("status", p.status).put("isPublish", p.isPublish).put("attachedObjectType", p.attachedObjectType)
				.put("attachedObjectReferenceId", p.attachedObjectReferenceId)
				.put("attachedObjectName", p.attachedObjectName).put("extraData", p.extraData)
				.put("categoryId", p.categoryId).put("writerId", p.writerId).put("writerUsername", w.username)
				.put("writerAvatarPicHash", w.avatarPicHash)
				.put("writerFollowersCount", followers(w.id).size()).put("writerVip", w.vip).put("writerKol", w.kol)
				.put("writerRank", w.rank).put("writer.groupId", mGroups.containsKey(w.id) ? mGroups.get(w.id) : -1)
				.put("createTime", p.createTime).put("strCreateTime", time(p.createTime))
				.put("strModifyTime", time(p.modifyTime)).put("commentCount", comments(p.id).size())
				.put("favouriteCount", p.favourites.size()).put("positiveVotes", p.votes.size())
				.put("viewCount", p.viewCount)
				.put("isVoted", p.votes.contains(viewerId)).put("isFavourite", p.favourites.containsKey(viewerId));
		if (p.cover != null)
			o.put("coverImage", new JSONObject().put("coverImageHash", p.coverHash)
					.put("coverImageExpire", p.modifyTime / 1000 + 24 * 3600).put("size", p.cover.length));
		if (p.channel != null)
			o.put("channel", p.channel);
		if (p.specialColumnId != -1)
			o.put("specialColumnId", p.specialColumnId);
		if (withFriendFlag)
			o.put("isWriterMyFriend", follows(viewerId, p.writerId));
		return o;
	}

	/** True when group is -1 (any) or the post, or its writer, belongs to the content group. */
	private boolean inGroup(Post p, int group) {
		return group == -1 || p.groupId == group || mGroups.containsKey(p.writerId) && mGroups.get(p.writerId) == group;
	}

	/** Hot posts come first: votes, comments and favourites weigh more than views. */
	private int hotness(Post p) {
		return 3 * p.votes.size() + 2 * comments(p.id).size() + 2 * p.favourites.size() + p.viewCount;
	}

	private Object postList(Call call, String cmd) throws Fail, JSONException {
		int viewerId = viewer(call);
		List<Post> posts = new ArrayList<Post>();
		Account me = "fetchPublishedPostList".equals(cmd) || "fetchTrendsPostList".equals(cmd) ? null : call.user();
		final Map<Integer, Long> order = new HashMap<Integer, Long>();
		for (Post p : mPosts.values()) {
			boolean in;
			if ("fetchFriendPostList".equals(cmd))
				in = p.isPublish == 1 && (follows(me.id, p.writerId) || p.sharedTo.contains(me.id));
			else if ("fetchFavouritePostList".equals(cmd))
				in = p.favourites.containsKey(me.id);
			else if ("fetchMyPostList".equals(cmd))
				in = p.writerId == me.id;
			else if ("fetchTrendsPostList".equals(cmd))
				in = p.isPublish == 1 && p.attachedObjectType != TYPE_URL && inGroup(p, call.params.optInt("contentManagerGroupId", -1));
			else
				in = p.isPublish == 1;
			if (in)
				posts.add(p);
			if ("fetchFavouritePostList".equals(cmd) && in)
				order.put(p.id, p.favourites.get(me.id));
		}
		Comparator<Post> byDefault;
		if ("fetchTrendsPostList".equals(cmd))
			byDefault = Comparator.comparingInt((Post p) -> hotness(p)).reversed()
					.thenComparing(Comparator.comparingLong((Post p) -> p.createTime).reversed());
		else if ("fetchFavouritePostList".equals(cmd))
			byDefault = Comparator.comparingLong((Post p) -> order.get(p.id)).reversed();
		else
			byDefault = Comparator.comparingLong((Post p) -> p.createTime).reversed();
		Collections.sort(posts, byDefault);
		boolean flag = call.params.has("userIdToCheckKnownAsFriend");
		return page(call, posts, p -> postJson(p, viewerId, flag), p -> p.title + "\n" + p.content + "\n"
				+ mServer.account(p.writerId).username + "\n" + mServer.account(p.writerId).nickname);
	}

	private Object fetchSpecialColumnPost(Call call) throws Fail, JSONException {
		int column = Integer.parseInt(call.need("specialColumnId"));
		List<Post> posts = new ArrayList<Post>();
		for (Post p : mPosts.values())
			if (p.specialColumnId == column && p.isPublish == 1)
				posts.add(0, p);
		boolean flag = call.params.has("userIdToCheckKnownAsFriend");
		int viewerId = viewer(call);
		return page(call, posts, p -> postJson(p, viewerId, flag), p -> p.title + "\n" + p.content);
	}

	private Object removePost(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray ids = call.params.getJSONArray("postIdList");
		for (int i = 0; i < ids.length(); i++) {
			Post p = post(ids.getInt(i));
			if (p.writerId != me.id)
				throw new Fail(ERR_NOT_OWNER, "not your post " + p.id);
		}
		for (int i = 0; i < ids.length(); i++) {
			mPosts.remove(ids.getInt(i));
			for (Comment c : comments(ids.getInt(i)))
				mComments.remove(c.id);
		}
		return new JSONObject();
	}

	/**
	 * The caller reports a post of the writer uid; post_id is what the post menus send, the post's
	 * attachedObjectReferenceId. A post not held fails with ERR_NO_POST.
	 */
	private Object tousu(Call call) throws Fail, JSONException {
		Account me = call.user();
		int writerId = parse(call.need("uid"));
		String ref = call.need("post_id");
		for (Post p : mPosts.values())
			if (p.writerId == writerId && p.attachedObjectReferenceId.equals(ref)) {
				Report r = new Report();
				r.reporterId = me.id;
				r.reason = call.get("description");
				p.reports.add(r);
				return new JSONObject();
			}
		throw new Fail(ERR_NO_POST, "no post " + ref + " of user " + writerId);
	}

	private Object addPostViewCount(Call call) throws Fail, JSONException {
		Post p = post(Integer.parseInt(call.need("postId")));
		p.viewCount++;
		return new JSONObject().put("postViewCount", p.viewCount);
	}

	private Object addPostVideoViewDurationLog(Call call) throws Fail, JSONException {
		Post p = post(Integer.parseInt(call.need("postId")));
		long duration = Long.parseLong(call.need("viewDuration"));
		if (duration < 0)
			throw new Fail(CloudServer.ERR_UNKNOWN, "bad viewDuration");
		p.viewDuration += duration;
		return new JSONObject();
	}

	/** One positive vote per user and post; a second vote of the same user counts once. */
	private Object addPostVote(Call call) throws Fail, JSONException {
		Account me = call.user();
		Post p = post(Integer.parseInt(call.need("postId")));
		if (call.params.optInt("isPositive", 1) == 1)
			p.votes.add(me.id);
		else
			p.votes.remove(me.id);
		return new JSONObject().put("postVoteCount", p.votes.size());
	}

	private Object addPostToFavourite(Call call) throws Fail, JSONException {
		Account me = call.user();
		Post p = post(Integer.parseInt(call.need("postId")));
		if (!p.favourites.containsKey(me.id)) {
			p.favourites.put(me.id, now());
			if (p.writerId != me.id)
				event(EVENT_POST_FAVOURED, me.id, p.writerId, p.id, 0, p.title);
		}
		return new JSONObject();
	}

	private Object removeFavouritePost(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray ids = call.params.getJSONArray("postIdList");
		for (int i = 0; i < ids.length(); i++)
			post(ids.getInt(i)).favourites.remove(me.id);
		return new JSONObject();
	}

	private Object sharePost(Call call) throws Fail, JSONException {
		call.user();
		Post p = post(Integer.parseInt(call.need("postId")));
		JSONArray ids = call.params.getJSONArray("userIdList");
		for (int i = 0; i < ids.length(); i++) {
			if (mServer.account(ids.getInt(i)) == null)
				throw new Fail(ERR_NO_USER, "no user " + ids.getInt(i));
			p.sharedTo.add(ids.getInt(i));
		}
		return new JSONObject();
	}

	private Object sharePostToThird(Call call) throws Fail, JSONException {
		call.user();
		Post p = post(Integer.parseInt(call.need("postId")));
		p.shareCount++;
		return new JSONObject().put("shareCount", p.shareCount);
	}

	// ---- comments ----

	/** The comments of a post, oldest first (none for a post that is not there). */
	private Object fetchPostCommentList(Call call) throws Fail, JSONException {
		return page(call, comments(Integer.parseInt(call.need("postId"))), this::commentJson, c -> c.content);
	}

	private Object createPostComment(Call call) throws Fail, JSONException {
		Account me = call.user();
		Post p = post(Integer.parseInt(call.need("postId")));
		Comment c = newComment(me, p, call);
		if (p.writerId != me.id)
			event(EVENT_POST_COMMENTED, me.id, p.writerId, p.id, c.id, c.content);
		return new JSONObject().put("id", c.id);
	}

	/** A reply is a comment of the same post whose target is the comment replied to. */
	private Object replyPostComment(Call call) throws Fail, JSONException {
		Account me = call.user();
		Comment target = mComments.get(Long.parseLong(call.need("postCommentId")));
		if (target == null)
			throw new Fail(ERR_NO_COMMENT, "no comment " + call.get("postCommentId"));
		Comment c = newComment(me, post(target.postId), call);
		c.replyTo = target;
		if (target.writerId != me.id)
			event(EVENT_COMMENT_REPLIED, me.id, target.writerId, target.postId, c.id, c.content);
		return new JSONObject().put("id", c.id);
	}

	/** Removes the caller's own comments (one id or a list); the writer of the post may remove any of its comments. */
	private Object removePostComment(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray ids = call.params.optJSONArray("postCommentId");
		if (ids == null)
			ids = new JSONArray().put(Long.parseLong(call.need("postCommentId")));
		for (int i = 0; i < ids.length(); i++) {
			Comment c = mComments.get(ids.getLong(i));
			if (c == null)
				throw new Fail(ERR_NO_COMMENT, "no comment " + ids.get(i));
			Post p = mPosts.get(c.postId);
			if (c.writerId != me.id && (p == null || p.writerId != me.id))
				throw new Fail(ERR_NOT_OWNER, "not your comment " + c.id);
		}
		for (int i = 0; i < ids.length(); i++)
			mComments.remove(ids.getLong(i));
		return new JSONObject();
	}

	private Comment newComment(Account me, Post p, Call call) throws Fail {
		Comment c = new Comment();
		c.id = mNextCommentId++;
		c.postId = p.id;
		c.writerId = me.id;
		c.title = call.get("title");
		c.content = call.need("content");
		c.playedTime = call.params.optInt("playedTime", 0);
		c.createTime = now();
		mComments.put(c.id, c);
		return c;
	}

	private JSONObject commentJson(Comment c) throws JSONException {
		Account w = mServer.account(c.writerId);
		JSONObject o = new JSONObject().put("id", c.id).put("postId", c.postId).put("title", c.title)
				.put("content", c.content).put("playedTime", c.playedTime).put("createTime", c.createTime)
				.put("strCreateTime", time(c.createTime)).put("writerId", c.writerId).put("writerName", w.username)
				.put("writerAvatarPicHash", w.avatarPicHash);
		if (c.replyTo != null)
			o.put("postCommentIdToReplyTo", c.replyTo.id)
					.put("usernameToReplyTo", mServer.account(c.replyTo.writerId).username);
		return o;
	}

	private List<Comment> comments(int postId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : mComments.values())
			if (c.postId == postId)
				list.add(c);
		return list;
	}

	// ---- follows and users ----

	private Map<Integer, Long> following(int userId) {
		Map<Integer, Long> m = mFollows.get(userId);
		return m == null ? Collections.<Integer, Long>emptyMap() : m;
	}

	/** The users userId follows, most recent first. */
	List<Integer> followedBy(int userId) {
		List<Integer> ids = new ArrayList<Integer>(following(userId).keySet());
		Collections.reverse(ids);
		return ids;
	}

	private void follow(Account me, int friendId) {
		Map<Integer, Long> m = mFollows.get(me.id);
		if (m == null)
			mFollows.put(me.id, m = new LinkedHashMap<Integer, Long>());
		if (!m.containsKey(friendId)) {
			m.put(friendId, now());
			event(EVENT_FOLLOWED, me.id, friendId, 0, 0, me.username);
		}
	}

	private Object addFriend(Call call) throws Fail, JSONException {
		Account me = call.user();
		int friendId = Integer.parseInt(call.need("friendId"));
		if (mServer.account(friendId) == null)
			throw new Fail(ERR_NO_USER, "no user " + friendId);
		if (friendId == me.id)
			throw new Fail(CloudServer.ERR_UNKNOWN, "cannot follow oneself");
		follow(me, friendId);
		return new JSONObject();
	}

	private Object removeFriend(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray ids = call.params.getJSONArray("friendIdList");
		Map<Integer, Long> m = mFollows.get(me.id);
		for (int i = 0; m != null && i < ids.length(); i++)
			m.remove(ids.getInt(i));
		return new JSONObject();
	}

	private Object fetchUserList(Call call) throws Fail, JSONException {
		int viewerId = viewer(call);
		List<Account> users = new ArrayList<Account>(mServer.accounts());
		return page(call, users, a -> userJson(a, viewerId), a -> a.username + "\n" + a.nickname);
	}

	/** Users the caller does not follow yet (all users for a guest), best rated first, at most 10. */
	private Object findRecommandedUserList(Call call) throws Fail, JSONException {
		int viewerId = viewer(call);
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (Account a : mServer.accounts())
			if (a.id != viewerId && !follows(viewerId, a.id))
				users.add(userJson(a, viewerId));
		users.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("totalRating")).reversed());
		JSONArray list = new JSONArray();
		for (int i = 0; i < users.size() && i < 10; i++)
			list.put(users.get(i));
		return new JSONObject().put("list", list);
	}

	// ---- portal, categories, pictures ----

	private Object findPortalItemList(Call call) throws JSONException {
		boolean onlyWithThumbnail = call.params.optBoolean("onlyShowWithThumbnail", false);
		int group = call.params.optInt("groupId", -1);
		JSONArray list = new JSONArray();
		for (PortalItem p : mPortal) {
			if (onlyWithThumbnail && p.picture == null || group != -1 && p.groupId != group)
				continue;
			JSONObject o = new JSONObject().put("id", p.id).put("name", p.name).put("objectId", p.objectId)
					.put("objectType", p.objectType).put("redirectUrl", p.redirectUrl)
					.put("description", p.description).put("modifyTimeInTimeStamp", p.modifyTime);
			if (p.picture != null)
				o.put("thumbnailUrl", "/iface/findPortalItemImage?id=" + p.id + "&t=" + p.modifyTime);
			list.put(o);
		}
		return new JSONObject().put("list", list);
	}

	private void coverImage(HttpExchange ex, Map<String, String> query) throws IOException {
		Post p = mPosts.get(parse(query.get("postId")));
		if (p == null)
			notFound(ex);
		else
			CloudServer.reply(ex, 200, "image/png", p.cover != null ? p.cover : picture(p.id * 7919, 320, 180, p.title));
	}

	private void avatarImage(HttpExchange ex, Map<String, String> query) throws IOException {
		int userId = parse(query.get("avatarUserId"));
		String type = query.containsKey("type") ? query.get("type") : "0";
		Account a = mServer.account(userId);
		byte[] saved = mAvatars.get(userId + "/" + type);
		if (a == null)
			notFound(ex);
		else
			CloudServer.reply(ex, 200, "image/png", saved != null ? saved : picture(userId * 31 + parse(type), 96, 96,
					a.username.isEmpty() ? "?" : a.username.substring(0, 1).toUpperCase(Locale.ROOT)));
	}

	private void columnImage(HttpExchange ex, Map<String, String> query) throws IOException {
		int id = parse(query.get("specialColumnId"));
		String name = mColumns.get(id);
		if (name == null)
			notFound(ex);
		else
			CloudServer.reply(ex, 200, "image/png", picture(id * 131, 320, 120, name));
	}

	private void portalImage(HttpExchange ex, Map<String, String> query) throws IOException {
		int id = parse(query.get("id"));
		byte[] picture = null;
		for (PortalItem p : mPortal)
			if (p.id == id)
				picture = p.picture;
		if (picture == null)
			notFound(ex);
		else
			CloudServer.reply(ex, 200, "image/png", picture);
	}

	/** The web page of a portal item: its name and description. */
	private void portalPage(HttpExchange ex, Map<String, String> query) throws IOException {
		int id = parse(query.get("id"));
		for (PortalItem p : mPortal)
			if (p.id == id) {
				CloudServer.html(ex, 200, "<h1>" + CloudServer.escape(p.name) + "</h1><p>" + CloudServer.escape(p.description) + "</p>");
				return;
			}
		notFound(ex);
	}

	/** A PNG of the given size in a colour made from seed, with a label. */
	public static byte[] picture(int seed, int width, int height, String label) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((seed * 0.618034f) % 1f, 0.5f, 0.8f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 4)));
		g.drawString(label == null ? "" : label, width / 10, height * 3 / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void notFound(HttpExchange ex) throws IOException {
		CloudServer.reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- paged queries ----

	interface Json<T> {
		JSONObject of(T item) throws JSONException;
	}

	/**
	 * One page of items (already in their default order) as {totalRecords, list}: the items whose
	 * JSON passes every advSearch term and whose text holds searchKey, sorted by sortList, then
	 * page currentPage (from 1) of limit items (all when no limit).
	 */
	static <T> JSONObject page(Call call, List<T> items, Json<T> json, Function<T, String> text) throws JSONException {
		JSONArray terms = call.params.optJSONArray("advSearch");
		String key = call.params.optString("searchKey", "").trim().toLowerCase(Locale.ROOT);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (T item : items) {
			JSONObject row = json.of(item);
			if ((terms == null || all(row, terms)) && (key.isEmpty() || text.apply(item).toLowerCase(Locale.ROOT).contains(key)))
				rows.add(row);
		}
		JSONArray sorts = call.params.optJSONArray("sortList");
		for (int i = sorts == null ? -1 : sorts.length() - 1; i >= 0; i--) {
			final String field = sorts.getJSONObject(i).optString("sort");
			final boolean desc = "desc".equalsIgnoreCase(sorts.getJSONObject(i).optString("order"));
			Comparator<JSONObject> c = (a, b) -> compare(a.opt(field), b.opt(field));
			rows.sort(desc ? c.reversed() : c);
		}
		int limit = call.params.optInt("limit", 0);
		int pageNo = Math.max(1, call.params.optInt("currentPage", 1));
		JSONArray list = new JSONArray();
		int from = limit > 0 ? (pageNo - 1) * limit : 0;
		int to = limit > 0 ? Math.min(rows.size(), from + limit) : rows.size();
		for (int i = from; i < to; i++)
			list.put(rows.get(i));
		return new JSONObject().put("totalRecords", rows.size()).put("list", list);
	}

	/** True when the row passes every term: [key, value, op] or ["", [terms], "or"] or [[terms]]. */
	static boolean all(JSONObject row, JSONArray terms) throws JSONException {
		for (int i = 0; i < terms.length(); i++)
			if (!term(row, terms.getJSONArray(i)))
				return false;
		return true;
	}

	static boolean term(JSONObject row, JSONArray t) throws JSONException {
		if (t.length() == 1 && t.opt(0) instanceof JSONArray)
			return all(row, t.getJSONArray(0));
		String op = t.optString(2, "=");
		if ("or".equalsIgnoreCase(op) || "and".equalsIgnoreCase(op)) {
			JSONArray inner = t.getJSONArray(1);
			for (int i = 0; i < inner.length(); i++)
				if (term(row, inner.getJSONArray(i)) == "or".equalsIgnoreCase(op))
					return "or".equalsIgnoreCase(op);
			return !"or".equalsIgnoreCase(op);
		}
		Object have = row.opt(t.getString(0));
		Object want = t.opt(1);
		switch (op) {
		case "=":
			return compare(have, want) == 0;
		case "!=":
			return compare(have, want) != 0;
		case ">":
			return compare(have, want) > 0;
		case "<=":
			return compare(have, want) <= 0;
		case "in":
			JSONArray values = want instanceof JSONArray ? (JSONArray) want : new JSONArray(String.valueOf(want));
			for (int i = 0; i < values.length(); i++)
				if (compare(have, values.get(i)) == 0)
					return true;
			return false;
		default:
			throw new JSONException("unknown op " + op);
		}
	}

	/** Numbers (or numeric strings) by value, anything else by text; a missing value is "". */
	static int compare(Object a, Object b) {
		String sa = a == null || a == JSONObject.NULL ? "" : String.valueOf(a);
		String sb = b == null || b == JSONObject.NULL ? "" : String.valueOf(b);
		try {
			return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
		} catch (NumberFormatException e) {
			return sa.compareTo(sb);
		}
	}

	// ---- helpers ----

	private Post post(int id) throws Fail {
		Post p = mPosts.get(id);
		if (p == null)
			throw new Fail(ERR_NO_POST, "no post " + id);
		return p;
	}

	/** The caller: the signed-in account, else userIdToCheckKnownAsFriend, else -1. */
	private static int viewer(Call call) {
		return call.user != null ? call.user.id : call.params.optInt("userIdToCheckKnownAsFriend", -1);
	}

	private void event(int type, int senderId, int receiverId, int postId, long commentId, String text) {
		Event e = new Event(type, senderId, receiverId, postId, commentId, text);
		for (EventSink sink : mSinks)
			sink.onEvent(e);
	}

	/** Now in ms, strictly increasing, so items made in one ms keep their order. */
	private long now() {
		mLastTime = Math.max(mLastTime + 1, System.currentTimeMillis());
		return mLastTime;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}
}
