// Stand-in for the online service's people side (part of CloudServer): the received messages of
// each user (made by the events that cause them: follows, comments, replies, favourites, new posts
// of special friends, shares, PK events), the operators' system notifications, the user's profile
// (queryUserInfo, modifyUser, setUsername, saveUserAvatar), the friend lists (followings, followers,
// special follows) over CloudPosts' follows, the month's rank, the points ledger (with the jifen
// mod's exchange records) and PK events. Points go to the ledger as the service's rules award them;
// this month's points are a user's monthlyRating, which orders the rank (position); CloudPosts'
// user rows get these keys added.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Account;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

public final class CloudPeople {
	static final int ERR_NO_USER = -10000012;
	static final int ERR_NO_UPLOAD = -20000004;
	static final int ERR_NO_PK = -20000001;
	static final int ERR_PK_STATE = -20000002;
	static final int ERR_PK_SELF = -20000003;

	// Message types (the app's NetdiskMsg types).
	static final int MSG_POST_COMMENTED = 201, MSG_COMMENT_REPLIED = 202, MSG_POST_FAVOURED = 203, MSG_FOLLOWED = 204,
			MSG_SPECIAL_FRIEND_POST = 205, MSG_SHARE = 206, MSG_PK_INVITED = 208, MSG_PK_ACCEPTED = 209,
			MSG_PK_REJECTED = 210, MSG_PK_EXPIRED = 211, MSG_PK_FINISHED = 212;

	// Point transaction types (as the points screen names them) and the points each gives.
	static final int PT_VIDEO_POST = 1, PT_CHANNEL_POST = 2, PT_PHOTO_POST = 3, PT_COMMENT = 4, PT_GOT_COMMENT = 5,
			PT_FIRST_LOGIN = 203, PT_FIRST_POST = 204, PT_PK_WIN = 212, PT_EXCHANGE = 300;
	private static final Map<Integer, Integer> POINTS = Map.of(PT_VIDEO_POST, 10, PT_CHANNEL_POST, 10, PT_PHOTO_POST, 5,
			PT_COMMENT, 2, PT_GOT_COMMENT, 1, PT_FIRST_LOGIN, 20, PT_FIRST_POST, 15);

	// PK: status values of PkEventInfo; an invitation lasts a day, a PK 7 days; the winner gets 50.
	static final int PK_WAIT = 0, PK_ON = 1, PK_WON = 2, PK_DRAW = 3, PK_REJECTED = 4, PK_EXPIRED = 5;
	private static final long DAY_MS = 24 * 3600 * 1000L;
	private static final int PK_DAYS = 7, PK_REWARD = 50;

	private static final class Msg {
		int id, receiver, type, state;
		JSONObject content;
		long time;
	}

	private static final class Point {
		int user, type, value;
		long time;
	}

	private static final class Pk {
		long id;
		int initiator, target, status, winner;
		long createTime, startTime, endTime;
	}

	/** A user's counts of one month. */
	private static final class Tally {
		int commented, favoured, followed, votes, views;
	}

	private static final class Exchange {
		int user, points;
		String title, banner;
		long time;
	}

	private final CloudServer mServer;
	private final List<Msg> mMessages = new ArrayList<Msg>();
	private final List<String> mNotifications = new ArrayList<String>();
	private final List<Point> mPoints = new ArrayList<Point>();
	private final Map<Long, Pk> mPks = new LinkedHashMap<Long, Pk>();
	private final List<Exchange> mExchanges = new ArrayList<Exchange>();
	/** Profile fields set by modifyUser, per account. */
	private final Map<Integer, JSONObject> mProfiles = new HashMap<Integer, JSONObject>();
	/** "userId/friendId" of each special follow. */
	private final Set<String> mSpecial = new HashSet<String>();
	private final Map<String, Tally> mTallies = new HashMap<String, Tally>();
	/** post id to the time it was made. */
	private final Map<Integer, Long> mPostTimes = new HashMap<Integer, Long>();
	private int mNextMsgId = 1;
	private long mNextPkId = 1;

	CloudPeople(CloudServer server) {
		mServer = server;
		server.onCmd("fetchReceivedMessageList", this::fetchReceivedMessageList);
		server.onCmd("markMessageAsRead", this::markMessageAsRead);
		server.onCmd("fetchNotificationListByUser", this::fetchNotificationListByUser);
		server.onCmd("fetchPointTransactionList", this::fetchPointTransactionList);
		server.onCmd("findPointValueSum", this::findPointValueSum);
		server.on("jifen", "myExchange", this::myExchange);
		server.onCmd("invitePK", this::invitePK);
		server.onCmd("acceptPK", this::acceptPK);
		server.onCmd("rejectPK", this::rejectPK);
		server.onCmd("findPKEvent", this::findPKEvent);
		server.onCmd("fetchPKEventList", this::fetchPKEventList);
		server.after("user", "login", this::firstLogin);
		server.onCmd("queryUserInfo", this::queryUserInfo);
		server.onCmd("queryPublicUserInfo", this::queryPublicUserInfo);
		server.onCmd("modifyUser", this::modifyUser);
		server.onCmd("setUsername", this::setUsername);
		server.onCmd("saveUserAvatar", this::saveUserAvatar);
		server.onCmd("findTopUserList", this::findTopUserList);
		server.onCmd("fetchMyFriendList", this::fetchMyFriendList);
		server.onCmd("fetchFriendList", this::fetchFriendList);
		server.onCmd("fetchFollowerList", this::fetchFollowerList);
		server.onCmd("findFriendListOfFollower", this::findFriendListOfFollower);
		server.onCmd("modifyFriendIsSpecial", this::modifyFriendIsSpecial);
		server.afterCmd("fetchUserList", this::decorateUsers);
		server.afterCmd("sharePost", this::shared);
		server.afterCmd("createPost", this::posted);
		server.afterCmd("createFilePost", this::posted);
		server.afterCmd("addPostVote", this::voted);
		server.afterCmd("addPostViewCount", this::viewed);
		server.posts().addEventSink(this::onEvent);
	}

	// ---- for tests and the start: what the operators and the web shop do ----

	/** Publishes a system notification to every user, as the operators would. */
	public synchronized void addNotification(String content) {
		mNotifications.add(0, content);
	}

	/** Exchanges points for a product, as the web shop would; false when the points don't suffice. */
	public synchronized boolean exchange(int userId, String title, String banner, int points) {
		if (pointSum(userId) < points)
			return false;
		Exchange e = new Exchange();
		e.user = userId;
		e.title = title;
		e.banner = banner;
		e.points = points;
		e.time = System.currentTimeMillis();
		mExchanges.add(0, e);
		addPoints(userId, PT_EXCHANGE, -points);
		return true;
	}

	/** Moves a PK's end (and an invitation's expiry) into the past, as time passing would. */
	public synchronized void endPk(long pkEventId) {
		Pk pk = mPks.get(pkEventId);
		if (pk != null) {
			pk.createTime -= DAY_MS + 1;
			pk.endTime = Math.min(pk.endTime, System.currentTimeMillis());
		}
	}

	/** Whether userId marked friendId special. */
	public synchronized boolean specialFollow(int userId, int friendId) {
		return mSpecial.contains(userId + "/" + friendId);
	}

	/** The user's points in total. */
	public synchronized int pointSum(int userId) {
		int sum = 0;
		for (Point p : mPoints)
			if (p.user == userId)
				sum += p.value;
		return sum;
	}

	// ---- for the other parts ----

	/** Sends a message of the type to the receiver; content holds the MessageContent keys. */
	int message(int receiver, int type, JSONObject content) {
		Msg m = new Msg();
		m.id = mNextMsgId++;
		m.receiver = receiver;
		m.type = type;
		m.content = content;
		m.time = System.currentTimeMillis();
		mMessages.add(m);
		return m.id;
	}

	/** Awards points of a transaction type by the service's rules. */
	void award(int userId, int type) {
		addPoints(userId, type, POINTS.get(type));
	}

	boolean hasPoints(int userId, int type) {
		for (Point p : mPoints)
			if (p.user == userId && p.type == type)
				return true;
		return false;
	}

	private void addPoints(int userId, int type, int value) {
		Point p = new Point();
		p.user = userId;
		p.type = type;
		p.value = value;
		p.time = System.currentTimeMillis();
		mPoints.add(p);
	}

	/** Points earned since the time (only gains count). */
	int pointsSince(int userId, long since) {
		int sum = 0;
		for (Point p : mPoints)
			if (p.user == userId && p.time >= since && p.value > 0)
				sum += p.value;
		return sum;
	}

	static String dateTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	static long monthStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// ---- users ----

	/** The user's profile as the user lists give it (CloudPosts' Friend keys and ours), seen by viewer. */
	JSONObject friendJson(Account a, int viewer) throws JSONException {
		return decorate(mServer.posts().userJson(a, viewer), viewer);
	}

	/**
	 * Adds our keys to a user row: isSpecial (the viewer's special follow), this month's points
	 * (monthlyRating) and rank position, and this month's counts of the user.
	 */
	private JSONObject decorate(JSONObject row, int viewer) throws JSONException {
		int id = row.getInt("id");
		Tally t = mTallies.getOrDefault(id + "/" + monthStart(), new Tally());
		int posts = 0;
		for (int post : mServer.posts().postsOf(id))
			if (mPostTimes.getOrDefault(post, 0L) >= monthStart())
				posts++;
		return row.put("isSpecial", mSpecial.contains(viewer + "/" + id) ? 1 : 0)
				.put("monthlyRating", pointsSince(id, monthStart())).put("position", byMonthlyRating().indexOf(id) + 1)
				.put("monthlyPostCount", posts).put("monthlyPostGotCommentedCount", t.commented)
				.put("monthlyPostGotFavouredCount", t.favoured).put("monthlyGotFollowedCount", t.followed)
				.put("monthlyPostGotPositiveVotedCount", t.votes).put("monthlyPostGotViewedCount", t.views);
	}

	/** The user ids ordered by this month's points (then by id): their rank positions. */
	private List<Integer> byMonthlyRating() {
		long since = monthStart();
		List<Integer> all = new ArrayList<Integer>();
		for (Account a : mServer.accounts())
			all.add(a.id);
		all.sort(Comparator.comparingInt((Integer id) -> -pointsSince(id, since)).thenComparingInt(id -> id));
		return all;
	}

	/** This month's tally of a user ("id/month start"). */
	private Tally tally(int userId) {
		return mTallies.computeIfAbsent(userId + "/" + monthStart(), k -> new Tally());
	}

	/** The writer of a post, or 0. */
	private int writerOf(int postId) {
		for (Account a : mServer.accounts())
			if (mServer.posts().postsOf(a.id).contains(postId))
				return a.id;
		return 0;
	}

	/** The viewer of a list: userIdToCheckKnownAsFriend, else the signed-in user, else -1. */
	private static int viewer(Call call) {
		return call.params.optInt("userIdToCheckKnownAsFriend", call.user != null ? call.user.id : -1);
	}

	/** A page of users (ids in their order) as the friend lists give them. */
	private JSONObject users(Call call, List<Integer> ids, int viewer) throws JSONException {
		List<Account> users = new ArrayList<Account>();
		for (int id : ids)
			users.add(mServer.account(id));
		return CloudPosts.page(call, users, a -> friendJson(a, viewer), a -> a.username + "\n" + a.nickname);
	}

	private Account user(String id) throws Fail {
		Account a = mServer.account(Integer.parseInt(id));
		if (a == null)
			throw new Fail(ERR_NO_USER, "user not found");
		return a;
	}

	/** The users the signed-in user follows, latest first. */
	private Object fetchMyFriendList(Call call) throws Fail, JSONException {
		Account me = call.user();
		return users(call, mServer.posts().followedBy(me.id), me.id);
	}

	/** The users a user follows, latest first. */
	private Object fetchFriendList(Call call) throws Fail, JSONException {
		Account a = user(call.need("userId"));
		return users(call, mServer.posts().followedBy(a.id), viewer(call));
	}

	/** The users following a user. */
	private Object fetchFollowerList(Call call) throws Fail, JSONException {
		Account a = user(call.need("userId"));
		return users(call, mServer.posts().followers(a.id), viewer(call));
	}

	/** Users the followers of a user also follow (most shared first), the user and his followers left out; at most 10. */
	private Object findFriendListOfFollower(Call call) throws Fail, JSONException {
		Account a = user(call.need("userId"));
		List<Integer> followers = mServer.posts().followers(a.id);
		Map<Integer, Integer> shared = new LinkedHashMap<Integer, Integer>();
		for (int f : followers)
			for (int other : mServer.posts().followedBy(f))
				if (other != a.id && !followers.contains(other))
					shared.merge(other, 1, Integer::sum);
		List<Integer> ids = new ArrayList<Integer>(shared.keySet());
		ids.sort(Comparator.comparingInt((Integer id) -> -shared.get(id)));
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.size() && i < 10; i++)
			list.put(friendJson(mServer.account(ids.get(i)), viewer(call)));
		return new JSONObject().put("list", list);
	}

	/** Marks a followed user special (1) or not (0): his new posts then bring a message. */
	private Object modifyFriendIsSpecial(Call call) throws Fail, JSONException {
		Account me = call.user();
		Account friend = user(call.need("friendId"));
		if (!mServer.posts().follows(me.id, friend.id))
			throw new Fail(CloudServer.ERR_UNKNOWN, "not following " + friend.id);
		if ("1".equals(call.need("isSpecial")))
			mSpecial.add(me.id + "/" + friend.id);
		else
			mSpecial.remove(me.id + "/" + friend.id);
		return new JSONObject();
	}

	/** Adds our keys to the rows of CloudPosts' fetchUserList. */
	private void decorateUsers(Call call, Object data) throws JSONException {
		JSONArray list = ((JSONObject) data).getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			decorate(list.getJSONObject(i), viewer(call));
	}

	/** The user's profile (the app's UserInformation keys). */
	private JSONObject userInformation(Account a) throws JSONException {
		JSONObject o = new JSONObject(mProfiles.getOrDefault(a.id, new JSONObject()).toString());
		return o.put("userId", a.id).put("username", a.username).put("nickname", a.nickname).put("email", a.email)
				.put("mobileNumber", a.mobile).put("avatarPicHash", a.avatarPicHash)
				.put("avatarUrl", mServer.baseUrl() + "/netdisk/iface/findUserAvatar?avatarUserId=" + a.id);
	}

	private Object queryUserInfo(Call call) throws Fail, JSONException {
		return userInformation(call.user());
	}

	private Object queryPublicUserInfo(Call call) throws Fail, JSONException {
		JSONObject o = userInformation(user(call.need("userId")));
		o.remove("email");
		o.remove("mobileNumber");
		return o;
	}

	/** Sets the profile fields sent (nickname on the account, the others in the profile). */
	private Object modifyUser(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONObject profile = mProfiles.computeIfAbsent(me.id, k -> new JSONObject());
		for (Iterator<String> keys = call.params.keys(); keys.hasNext();) {
			String key = keys.next();
			if (key.equals("nickname"))
				me.nickname = call.params.getString(key);
			else if (key.matches("description|strOccupation|mood|strAddress|birthDate|city|country|gender|hobby|occupation|realName|province"))
				profile.put(key, call.params.get(key));
		}
		return new JSONObject();
	}

	/** Sets a new username, which no other account may have. */
	private Object setUsername(Call call) throws Fail, JSONException {
		Account me = call.user();
		String name = call.need("username");
		Account other = mServer.byLoginName(name);
		if (other != null && other != me)
			throw new Fail(CloudAccounts.ERR_USER_EXIST, "username taken");
		me.username = name;
		return new JSONObject();
	}

	/**
	 * Saves the picture uploaded in the session as the user's avatar of the type (1 the portrait,
	 * 2 the background); gives its hash.
	 */
	private Object saveUserAvatar(Call call) throws Fail, JSONException {
		Account me = call.user();
		byte[] picture = mServer.files().uploaded(me.id, call.need("uploadSessionID"));
		if (picture == null)
			throw new Fail(ERR_NO_UPLOAD, "no finished upload " + call.get("uploadSessionID"));
		int type = call.params.optInt("type", 1);
		String hash = mServer.posts().saveAvatar(me, type, picture);
		if (type == 1)
			me.avatarPicHash = hash;
		mProfiles.computeIfAbsent(me.id, k -> new JSONObject()).put("avatarPic" + type + "Hash", hash);
		return new JSONObject().put("avatarPicHash", hash);
	}

	/** The month's top users (by this month's points), at most 20. */
	private Object findTopUserList(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray list = new JSONArray();
		for (int id : byMonthlyRating())
			if (list.length() < 20)
				list.put(friendJson(mServer.account(id), me.id));
		return new JSONObject().put("list", list);
	}

	// ---- events: the messages (and points and tallies) they cause ----

	private void onEvent(CloudPosts.Event e) {
		try {
			Account sender = mServer.account(e.senderId);
			JSONObject c = new JSONObject().put("senderId", sender.id).put("postId", e.postId);
			switch (e.type) {
			case MSG_POST_COMMENTED:
				c.put("commentId", e.commentId).put("commenterId", sender.id).put("commenterName", sender.username);
				award(sender.id, PT_COMMENT);
				award(e.receiverId, PT_GOT_COMMENT);
				tally(e.receiverId).commented++;
				break;
			case MSG_COMMENT_REPLIED:
				c.put("replyCommentId", e.commentId).put("replierId", sender.id).put("replierName", sender.username);
				break;
			case MSG_POST_FAVOURED:
				c.put("favouriteMarkerId", sender.id).put("favouriteMarkerName", sender.username);
				tally(e.receiverId).favoured++;
				break;
			case MSG_FOLLOWED:
				c.remove("postId");
				c.put("userId", sender.id).put("username", sender.username);
				tally(e.receiverId).followed++;
				break;
			case MSG_SPECIAL_FRIEND_POST:
				// Only the followers who marked the writer special hear of his new posts.
				if (!mSpecial.contains(e.receiverId + "/" + sender.id))
					return;
				c.put("postWriterId", sender.id).put("postWriterName", sender.username).put("title", e.text);
				break;
			default:
				return;
			}
			message(e.receiverId, e.type, c);
		} catch (JSONException x) {
			throw new IllegalStateException(x);
		}
	}

	/** A post shared to chosen users: each gets a message pointing to it. */
	private void shared(Call call, Object data) throws Fail, JSONException {
		int postId = Integer.parseInt(call.need("postId")), writer = writerOf(postId);
		JSONArray ids = call.params.getJSONArray("userIdList");
		for (int i = 0; i < ids.length(); i++)
			message(ids.getInt(i), MSG_SHARE, new JSONObject().put("senderId", call.user().id).put("postId", postId)
					.put("postWriterId", writer).put("postWriterName", mServer.account(writer).username)
					.put("username", call.user().username));
	}

	/** A new post: points by its type, and once for the first post. */
	private void posted(Call call, Object data) throws Fail, JSONException {
		int id = call.user().id;
		mPostTimes.put(((JSONObject) data).getInt("id"), System.currentTimeMillis());
		int type = call.params.optInt("attachedObjectType", -1);
		if (type == CloudPosts.TYPE_VIDEO || type == CloudPosts.TYPE_PHOTO || type == CloudPosts.TYPE_CHANNEL)
			award(id, type == CloudPosts.TYPE_VIDEO ? PT_VIDEO_POST : type == CloudPosts.TYPE_PHOTO ? PT_PHOTO_POST : PT_CHANNEL_POST);
		if (!hasPoints(id, PT_FIRST_POST))
			award(id, PT_FIRST_POST);
	}

	/** A vote or a view of a post counts for its writer's month. */
	private void voted(Call call, Object data) throws Fail {
		int writer = writerOf(Integer.parseInt(call.need("postId")));
		if (writer != 0)
			tally(writer).votes++;
	}

	private void viewed(Call call, Object data) throws Fail {
		int writer = writerOf(Integer.parseInt(call.need("postId")));
		if (writer != 0)
			tally(writer).views++;
	}

	// ---- messages ----

	private JSONObject messageJson(Msg m) throws JSONException {
		Account receiver = mServer.account(m.receiver);
		int sender = m.content.optInt("senderId", 0);
		return new JSONObject().put("id", m.id).put("state", m.state).put("type", m.type).put("message.type", m.type)
				.put("content", m.content.toString()).put("dateTime", dateTime(m.time)).put("createTime", m.time)
				.put("senderAvatarUrl", sender == 0 ? "" : mServer.baseUrl() + "/netdisk/iface/findUserAvatar?userId=" + sender)
				.put("receiverIdList", new JSONArray().put(m.receiver))
				.put("receiverNameList", new JSONArray().put(receiver == null ? "" : receiver.username));
	}

	/**
	 * The user's received messages, newest first: the plain keys (id, state, message.type,
	 * createTime) or advSearch terms filter them; currentPage and limit page them.
	 */
	private Object fetchReceivedMessageList(Call call) throws Fail, JSONException {
		Account me = call.user();
		for (Pk pk : mPks.values())
			settle(pk);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = mMessages.size() - 1; i >= 0; i--) {
			Msg m = mMessages.get(i);
			if (m.receiver != me.id)
				continue;
			JSONObject row = messageJson(m);
			boolean pass = true;
			for (String key : new String[] { "id", "state", "message.type", "createTime" })
				if (call.params.has(key) && CloudPosts.compare(row.opt(key), call.params.get(key)) != 0)
					pass = false;
			if (pass)
				rows.add(row);
		}
		JSONObject page = CloudPosts.page(call, rows, row -> row, row -> "");
		for (int i = 0; i < page.getJSONArray("list").length(); i++)
			page.getJSONArray("list").getJSONObject(i).remove("message.type");
		return page;
	}

	private Object markMessageAsRead(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray ids = call.params.getJSONArray("messageIdList");
		for (int i = 0; i < ids.length(); i++)
			for (Msg m : mMessages)
				if (m.id == ids.getInt(i) && m.receiver == me.id)
					m.state = 1;
		return new JSONObject();
	}

	/** The operators' notifications, newest first. */
	private Object fetchNotificationListByUser(Call call) throws Fail, JSONException {
		call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String n : mNotifications)
			rows.add(new JSONObject().put("content", n));
		return CloudPosts.page(call, rows, row -> row, row -> "");
	}

	// ---- points and the jifen mod ----

	/** The first sign-in of an account earns points once. */
	private void firstLogin(Call call, Object data) throws JSONException {
		int id = ((JSONObject) data).getInt("userId");
		if (!hasPoints(id, PT_FIRST_LOGIN))
			award(id, PT_FIRST_LOGIN);
	}

	private Object fetchPointTransactionList(Call call) throws Fail, JSONException {
		Account me = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = mPoints.size() - 1; i >= 0; i--) {
			Point p = mPoints.get(i);
			if (p.user == me.id)
				rows.add(new JSONObject().put("type", p.type).put("pointValue", String.valueOf(p.value))
						.put("createTimeInTimeStamp", p.time));
		}
		return CloudPosts.page(call, rows, row -> row, row -> "");
	}

	private Object findPointValueSum(Call call) throws Fail, JSONException {
		return new JSONObject().put("pointValueSum", pointSum(call.user().id));
	}

	/** mod=jifen&do=myExchange: the user's exchanges, newest first, each with its product. */
	private Object myExchange(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray list = new JSONArray();
		for (Exchange e : mExchanges)
			if (e.user == me.id)
				list.put(new JSONObject().put("points", e.points).put("exchangeTime", e.time)
						.put("product_info", new JSONObject().put("title", e.title).put("banner", e.banner)));
		return list;
	}

	// ---- PK ----

	/** Settles a PK whose time is over: an invitation expires, a running PK finishes. */
	private void settle(Pk pk) throws JSONException {
		long now = System.currentTimeMillis();
		if (pk.status == PK_WAIT && now - pk.createTime > DAY_MS) {
			pk.status = PK_EXPIRED;
			message(pk.initiator, MSG_PK_EXPIRED, pkContent(pk));
		} else if (pk.status == PK_ON && now >= pk.endTime) {
			int a = pkPoints(pk, pk.initiator), b = pkPoints(pk, pk.target);
			pk.status = a == b ? PK_DRAW : PK_WON;
			if (a != b) {
				pk.winner = a > b ? pk.initiator : pk.target;
				addPoints(pk.winner, PT_PK_WIN, PK_REWARD);
			}
			message(pk.initiator, MSG_PK_FINISHED, pkContent(pk));
			message(pk.target, MSG_PK_FINISHED, pkContent(pk));
		}
	}

	/** The points the user earned during the PK (so far). */
	private int pkPoints(Pk pk, int userId) {
		return pk.status == PK_WAIT ? 0 : pointsSince(userId, pk.startTime) - (userId == pk.winner ? PK_REWARD : 0);
	}

	private JSONObject pkContent(Pk pk) throws JSONException {
		Account i = mServer.account(pk.initiator), t = mServer.account(pk.target);
		JSONObject c = new JSONObject().put("pkEventId", pk.id).put("initiatorUserId", i.id)
				.put("initiatorUsername", i.username).put("targetUserId", t.id).put("targetUsername", t.username)
				.put("senderId", i.id);
		if (pk.winner != 0) {
			Account w = mServer.account(pk.winner), l = mServer.account(pk.winner == i.id ? t.id : i.id);
			c.put("winnerUserId", w.id).put("winnerUsername", w.username).put("loserUserId", l.id)
					.put("loserUsername", l.username).put("winnerRewardPoint", PK_REWARD);
		}
		return c;
	}

	private JSONObject pkJson(Pk pk) throws JSONException {
		settle(pk);
		Account i = mServer.account(pk.initiator), t = mServer.account(pk.target);
		JSONObject o = new JSONObject().put("id", pk.id).put("initiator", userRef(i)).put("target", userRef(t))
				.put("status", pk.status).put("strCreateTime", dateTime(pk.createTime))
				.put("duration", PK_DAYS).put("winnerRewardPoint", PK_REWARD)
				.put("initiatorUserCurrentPoint", pkPoints(pk, pk.initiator))
				.put("targetUserCurrentPoint", pkPoints(pk, pk.target)).put("target.id", t.id);
		if (pk.startTime != 0)
			o.put("strStartTime", dateTime(pk.startTime)).put("startTimeInTimeStamp", pk.startTime)
					.put("strEndTime", dateTime(pk.endTime)).put("endTimeInTimeStamp", pk.endTime);
		if (pk.winner != 0)
			o.put("winner", userRef(mServer.account(pk.winner)));
		return o;
	}

	private static JSONObject userRef(Account a) throws JSONException {
		return new JSONObject().put("id", a.id).put("username", a.username).put("nickname", a.nickname)
				.put("avatarPicHash", a.avatarPicHash).put("rank", a.rank).put("vip", a.vip).put("kol", a.kol);
	}

	/** The PK of the id that the signed-in user takes part in. */
	private Pk pk(Call call, Account me) throws Fail, JSONException {
		Pk pk = mPks.get(Long.parseLong(call.need("pkEventId")));
		if (pk == null || pk.initiator != me.id && pk.target != me.id)
			throw new Fail(ERR_NO_PK, "no such PK event");
		settle(pk);
		return pk;
	}

	/** Invites the target to a PK: the target gets a 208 message. */
	private Object invitePK(Call call) throws Fail, JSONException {
		Account me = call.user();
		Account target = mServer.account(Integer.parseInt(call.need("targetUserId")));
		if (target == null)
			throw new Fail(ERR_NO_USER, "user not found");
		if (target.id == me.id)
			throw new Fail(ERR_PK_SELF, "cannot PK oneself");
		for (Pk other : mPks.values()) {
			settle(other);
			if ((other.status == PK_WAIT || other.status == PK_ON) && (other.initiator == me.id && other.target == target.id
					|| other.initiator == target.id && other.target == me.id))
				throw new Fail(ERR_PK_STATE, "a PK between the two is open");
		}
		Pk pk = new Pk();
		pk.id = mNextPkId++;
		pk.initiator = me.id;
		pk.target = target.id;
		pk.createTime = System.currentTimeMillis();
		mPks.put(pk.id, pk);
		message(target.id, MSG_PK_INVITED, pkContent(pk));
		return new JSONObject().put("pkEventId", pk.id);
	}

	/** The target accepts: the PK runs 7 days from now; the initiator gets a 209 message. */
	private Object acceptPK(Call call) throws Fail, JSONException {
		Account me = call.user();
		Pk pk = pk(call, me);
		if (pk.target != me.id || pk.status != PK_WAIT)
			throw new Fail(ERR_PK_STATE, "PK not waiting for this user");
		pk.status = PK_ON;
		pk.startTime = System.currentTimeMillis();
		pk.endTime = pk.startTime + PK_DAYS * DAY_MS;
		message(pk.initiator, MSG_PK_ACCEPTED, pkContent(pk).put("senderId", me.id));
		return new JSONObject();
	}

	/** The target rejects: the PK is off; the initiator gets a 210 message. */
	private Object rejectPK(Call call) throws Fail, JSONException {
		Account me = call.user();
		Pk pk = pk(call, me);
		if (pk.target != me.id || pk.status != PK_WAIT)
			throw new Fail(ERR_PK_STATE, "PK not waiting for this user");
		pk.status = PK_REJECTED;
		message(pk.initiator, MSG_PK_REJECTED, pkContent(pk).put("senderId", me.id));
		return new JSONObject();
	}

	private Object findPKEvent(Call call) throws Fail, JSONException {
		return new JSONObject().put("pkEvent", pkJson(pk(call, call.user())));
	}

	/** PK events filtered by advSearch (target.id, status, id), newest first, paged. */
	private Object fetchPKEventList(Call call) throws Fail, JSONException {
		call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<Pk> all = new ArrayList<Pk>(mPks.values());
		all.sort(Comparator.comparingLong((Pk p) -> p.id).reversed());
		for (Pk pk : all)
			rows.add(pkJson(pk));
		JSONObject page = CloudPosts.page(call, rows, row -> row, row -> "");
		for (int i = 0; i < page.getJSONArray("list").length(); i++)
			page.getJSONArray("list").getJSONObject(i).remove("target.id");
		return page;
	}
}
