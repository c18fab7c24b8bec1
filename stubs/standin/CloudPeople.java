// Stand-in for the online service's people side (part of CloudServer): the received messages of
// each user (made by the events that cause them: follows, comments, replies, favourites, new posts
// of special friends, shares, PK events), the operators' system notifications, the user's profile
// fields and the user lists (rank, search, the user himself), the points ledger (with the jifen
// mod's exchange records) and PK events. Points go to the ledger as the service's rules award them;
// a user's total and this month's points are his totalRating and monthlyRating, which order the rank.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Account;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

public final class CloudPeople {
	static final int ERR_NO_USER = -10000012;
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
		server.onCmd("fetchUserList", this::fetchUserList);
		server.onCmd("findTopUserList", this::findTopUserList);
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

	// ---- queries: advSearch terms, sorting, pages ----

	/** Whether the row (a JSON object with the searchable keys) passes every advSearch term. */
	static boolean matches(JSONObject row, JSONArray terms) throws JSONException {
		for (int i = 0; terms != null && i < terms.length(); i++) {
			JSONArray t = terms.getJSONArray(i);
			if (t.length() == 3 && "or".equals(t.getString(2))) {
				boolean any = false;
				JSONArray alternatives = t.getJSONArray(1);
				for (int j = 0; j < alternatives.length() && !any; j++)
					any = matches(row, new JSONArray().put(alternatives.getJSONArray(j)));
				if (!any)
					return false;
			} else if (!term(row.opt(t.getString(0)), t.get(1), t.getString(2)))
				return false;
		}
		return true;
	}

	private static boolean term(Object have, Object want, String op) throws JSONException {
		if ("in".equals(op)) {
			JSONArray list = (JSONArray) want;
			for (int i = 0; i < list.length(); i++)
				if (term(have, list.get(i), "="))
					return true;
			return false;
		}
		String a = String.valueOf(have), b = String.valueOf(want);
		if (a.matches("-?\\d+") && b.matches("-?\\d+")) {
			int c = Long.compare(Long.parseLong(a), Long.parseLong(b));
			switch (op) {
			case "=": return c == 0;
			case "!=": return c != 0;
			case ">": return c > 0;
			case "<=": return c <= 0;
			}
		}
		switch (op) {
		case "=": return a.equals(b);
		case "!=": return !a.equals(b);
		}
		throw new JSONException("bad term op " + op);
	}

	/** The page of rows that currentPage and limit ask for (all when no limit), as {totalRecords, list}. */
	static JSONObject page(Call call, List<JSONObject> rows) throws JSONException {
		int limit = call.params.optInt("limit", 0), page = Math.max(1, call.params.optInt("currentPage", 1));
		JSONArray list = new JSONArray();
		int from = limit > 0 ? (page - 1) * limit : 0, to = limit > 0 ? Math.min(rows.size(), from + limit) : rows.size();
		for (int i = from; i < to; i++)
			list.put(rows.get(i));
		return new JSONObject().put("totalRecords", rows.size()).put("list", list);
	}

	// ---- users ----

	/** The follow relations (issue9's posts store holds them). */
	List<Integer> following(int userId) {
		return new ArrayList<Integer>();
	}

	List<Integer> followers(int userId) {
		return new ArrayList<Integer>();
	}

	boolean isSpecial(int userId, int friendId) {
		return false;
	}

	/** The users ordered by this month's points (then by id): their rank positions. */
	private List<Account> byMonthlyRating() {
		long since = monthStart();
		List<Account> all = new ArrayList<Account>(mServer.accounts());
		all.sort(Comparator.comparingInt((Account a) -> -pointsSince(a.id, since)).thenComparingInt(a -> a.id));
		return all;
	}

	/** A user as the user lists give him (the app's Friend keys), seen by viewer (0: nobody). */
	JSONObject friendJson(Account a, int viewer) throws JSONException {
		List<Integer> following = following(a.id), followers = followers(a.id);
		boolean mine = viewer != 0 && followers.contains(viewer);
		return new JSONObject().put("id", a.id).put("username", a.username).put("nickname", a.nickname)
				.put("avatarPicHash", a.avatarPicHash).put("rank", a.rank).put("vip", a.vip).put("kol", a.kol)
				.put("friendsCount", following.size()).put("followersCount", followers.size())
				.put("isMyFriend", mine).put("isSpecial", mine && isSpecial(viewer, a.id) ? 1 : 0)
				.put("isMutual", mine && following.contains(viewer) ? 1 : 0)
				.put("totalRating", pointSum(a.id)).put("monthlyRating", pointsSince(a.id, monthStart()))
				.put("position", byMonthlyRating().indexOf(a) + 1);
	}

	/** The user's profile (the app's UserInformation keys). */
	private JSONObject userInformation(Account a) throws JSONException {
		JSONObject o = new JSONObject(mProfiles.getOrDefault(a.id, new JSONObject()).toString());
		return o.put("userId", a.id).put("username", a.username).put("nickname", a.nickname).put("email", a.email)
				.put("mobileNumber", a.mobile).put("avatarPicHash", a.avatarPicHash)
				.put("avatarUrl", mServer.baseUrl() + "/netdisk/iface/findUserAvatar?userId=" + a.id);
	}

	private Object queryUserInfo(Call call) throws Fail, JSONException {
		return userInformation(call.user());
	}

	private Object queryPublicUserInfo(Call call) throws Fail, JSONException {
		Account a = mServer.account(Integer.parseInt(call.need("userId")));
		if (a == null)
			throw new Fail(ERR_NO_USER, "user not found");
		JSONObject o = userInformation(a);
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
	 * Users by advSearch (id), searchKey (in the username or nickname) and sortList (totalRating,
	 * else by id), seen by userIdToCheckKnownAsFriend; paged.
	 */
	private Object fetchUserList(Call call) throws Fail, JSONException {
		int viewer = call.params.optInt("userIdToCheckKnownAsFriend", 0);
		String key = call.params.optString("searchKey", "").toLowerCase(Locale.ROOT);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Account a : mServer.accounts()) {
			JSONObject row = friendJson(a, viewer);
			if (matches(row, call.params.optJSONArray("advSearch"))
					&& (a.username.toLowerCase(Locale.ROOT).contains(key) || a.nickname.toLowerCase(Locale.ROOT).contains(key)))
				rows.add(row);
		}
		JSONArray sort = call.params.optJSONArray("sortList");
		if (sort != null && sort.length() > 0 && "totalRating".equals(sort.getJSONObject(0).optString("sort")))
			rows.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("totalRating")).thenComparingInt(o -> o.optInt("id")));
		return page(call, rows);
	}

	/** The month's top users (by this month's points), at most 20. */
	private Object findTopUserList(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray list = new JSONArray();
		for (Account a : byMonthlyRating())
			if (list.length() < 20)
				list.put(friendJson(a, me.id));
		return new JSONObject().put("list", list);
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
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = mMessages.size() - 1; i >= 0; i--) {
			Msg m = mMessages.get(i);
			if (m.receiver != me.id)
				continue;
			JSONObject row = messageJson(m);
			boolean pass = matches(row, call.params.optJSONArray("advSearch"));
			for (String key : new String[] { "id", "state", "message.type", "createTime" })
				if (call.params.has(key) && !term(row.opt(key), call.params.get(key), "="))
					pass = false;
			if (pass)
				rows.add(row);
		}
		for (JSONObject row : rows)
			row.remove("message.type");
		return page(call, rows);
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
		return page(call, rows);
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
		return page(call, rows);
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
		for (Pk pk : all) {
			JSONObject row = pkJson(pk);
			if (matches(row, call.params.optJSONArray("advSearch")))
				rows.add(row);
		}
		for (JSONObject row : rows)
			row.remove("target.id");
		return page(call, rows);
	}
}
