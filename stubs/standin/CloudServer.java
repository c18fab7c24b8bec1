// Stand-in for the app's online service: the api host CloudController posts to
// ("/?do=X&mod=Y" with a UTF-8 form body, replies {"status","data","tips"}, status 1 = success, any
// other status the error code), served on 127.0.0.1 with the JDK's HTTP server. It keeps its own
// accounts and sessions and computes every reply from the request. A call carrying a sid is
// checked: unknown sid -3001, wrong mhash -10000 (both make the app sign out). Each (mod, do) pair,
// each net-disk command (mod=netdisk or public, do=sendcmd, cmd=...) and each other path is one
// handler method, registered with on, onCmd or onPage by the part it belongs to (CloudAccounts:
// the account calls and invitation links; CloudFiles: the net disk; CloudPosts: posts, comments,
// follows, reports, portal and their pictures; CloudCameras: cameras and channels; CloudPeople:
// messages, user lists, points, rank, PK). A part may also hook a call (after, afterCmd) to make
// the events it causes. An unknown request is logged and answered with status -1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
	static final int ERR_UNKNOWN = -1;
	static final int ERR_BAD_MHASH = -10000;
	static final int ERR_NO_SESSION = -3001;
	/** Certificates (for loginByCertificate) last 30 days. */
	private static final long CERT_LIFE_S = 30 * 24 * 3600L;

	/** One request: mod, do, form fields, cmdparas (sendcmd only) and the signed-in account. */
	static final class Call {
		final String mod, action;
		final Map<String, String> form;
		JSONObject params = new JSONObject();
		Account user;
		String sid;

		Call(String mod, String action, Map<String, String> form) {
			this.mod = mod;
			this.action = action;
			this.form = form;
		}

		/** A form field, or for sendcmd a cmdparas key; "" when absent. */
		String get(String key) {
			String v = form.containsKey(key) ? form.get(key) : params.optString(key, "");
			return v == null ? "" : v;
		}

		String need(String key) throws Fail {
			String v = get(key);
			if (v.isEmpty())
				throw new Fail(ERR_UNKNOWN, "missing " + key);
			return v;
		}

		Account user() throws Fail {
			if (user == null)
				throw new Fail(ERR_NO_SESSION, "not signed in");
			return user;
		}
	}

	/** A failed call: the reply's status and message. */
	static final class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Computes the data of a success reply, or throws Fail. */
	interface Handler {
		Object handle(Call call) throws Fail, JSONException;
	}

	/** Runs after a handler succeeded, with the call and the data of its reply (the events it causes). */
	interface Hook {
		void done(Call call, Object data) throws Fail, JSONException;
	}

	/** Answers a GET of another path; query holds the decoded query keys. */
	interface Page {
		void handle(HttpExchange ex, Map<String, String> query) throws IOException;
	}

	static final class Account {
		int id;
		String username = "", email = "", mobile = "", password = "", nickname = "", avatarPicHash = "";
		String certificate = "";
		long expire;
		int rank, vip, kol;
	}

	private static final class Session {
		Account account;
		String token;
	}

	private final HttpServer mServer;
	final Random mRandom = new Random();
	private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();
	private final Map<String, Handler> mCommands = new HashMap<String, Handler>();
	private final Map<String, Page> mPages = new HashMap<String, Page>();
	private final Map<String, List<Hook>> mHooks = new HashMap<String, List<Hook>>();
	private final Map<String, Integer> mCalls = new HashMap<String, Integer>();
	private final Map<Integer, Account> mAccounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	private final CloudAccounts mUsers;
	private final CloudFiles mFiles;
	private final CloudSoftware mSoftware;
	private final CloudPosts mPosts;
	private final CloudPeople mPeople;
	final CloudCameras mCameras;
	private int mNextId = 10001;

	private CloudServer() throws IOException {
		mUsers = new CloudAccounts(this);
		mFiles = new CloudFiles(this);
		mSoftware = new CloudSoftware(this);
		mPosts = new CloudPosts(this);
		new CloudVideo(this);
		mPeople = new CloudPeople(this);
		mCameras = new CloudCameras(this);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
	}

	/** Starts the service on 127.0.0.1 at an ephemeral port. */
	public static CloudServer start() throws IOException {
		CloudServer server = new CloudServer();
		server.mServer.start();
		return server;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/**
	 * Points the app at this server: cloud.host = "127.0.0.1", cloud.port = the port, and
	 * stream.http.port and stream.rtmp.port = CloudCameras' stream host. The app reads them once, when its classes
	 * load, so call this before the app first touches them.
	 */
	public CloudServer setCloudProperties() {
		System.setProperty("cloud.host", "127.0.0.1");
		System.setProperty("cloud.port", String.valueOf(port()));
		System.setProperty("stream.http.port", String.valueOf(mCameras.streamPort()));
		System.setProperty("stream.rtmp.port", String.valueOf(mCameras.rtmpPort()));
		return this;
	}

	public void stop() {
		mServer.stop(0);
		mCameras.stop();
	}

	/** Adds an account as the sign-up screens would (the password in plain text); returns its id. */
	public synchronized int addAccount(String username, String email, String mobileNumber, String password) {
		return newAccount(username, email, mobileNumber, md5(password)).id;
	}

	/** The id of the account with this username, e-mail or phone number, or -1. */
	public synchronized int findUserId(String loginName) {
		Account a = byLoginName(loginName);
		return a == null ? -1 : a.id;
	}

	public synchronized String getMobileNumber(int userId) {
		return mAccounts.containsKey(userId) ? mAccounts.get(userId).mobile : null;
	}

	/** True when password (plain text) is the account's password. */
	public synchronized boolean checkPassword(int userId, String password) {
		return mAccounts.containsKey(userId) && mAccounts.get(userId).password.equals(md5(password));
	}

	/** The last verification code sent to this phone number or e-mail and not yet used, or null. */
	public synchronized String lastCode(String mobileOrEmail) {
		return mUsers.lastCode(mobileOrEmail);
	}

	/** Links a third-party user (oauthAppName as the app sends it, e.g. "Tencent_app") to an account. */
	public synchronized void linkOAuth(String oauthAppName, String thirdUserId, int userId) {
		mUsers.link(oauthAppName, thirdUserId, userId);
	}

	/** The account linked to this third-party user, or -1. */
	public synchronized int getOAuthUserId(String oauthAppName, String thirdUserId) {
		Integer id = mUsers.linkedUser(oauthAppName, thirdUserId);
		return id == null ? -1 : id;
	}

	/** How many times mod=mod&do=action has been asked so far. */
	public synchronized int calls(String mod, String action) {
		return mCalls.getOrDefault(mod + "/" + action, 0);
	}

	/** The net disk: each user's files, quota and upload sessions. */
	public CloudFiles files() {
		return mFiles;
	}

	/** True while the account has a session that no logout has ended. */
	public synchronized boolean signedIn(int userId) {
		for (Session s : mSessions.values())
			if (s.account.id == userId)
				return true;
		return false;
	}

	/** Publishes a version of a model's software (the app's module or a camera's firmware); see CloudSoftware. */
	public synchronized void publishSoftware(String model, String version, byte[] content, String notes) throws IOException {
		mSoftware.publish(model, version, content, notes);
	}

	/** The social store: posts, comments, follows, portal items. */
	public CloudPosts posts() {
		return mPosts;
	}

	/** The people part: messages, notifications, points, PK. */
	public CloudPeople people() {
		return mPeople;
	}

	// ---- for the parts ----

	/** Adds a hook run after each successful mod=mod&do=action. */
	void after(String mod, String action, Hook hook) {
		mHooks.computeIfAbsent(mod + "/" + action, k -> new ArrayList<Hook>()).add(hook);
	}

	/** Adds a hook run after each successful net-disk command cmd. */
	void afterCmd(String cmd, Hook hook) {
		mHooks.computeIfAbsent("cmd/" + cmd, k -> new ArrayList<Hook>()).add(hook);
	}

	/** Registers the handler of mod=mod&do=action. */
	void on(String mod, String action, Handler handler) {
		mHandlers.put(mod + "/" + action, handler);
	}

	/** Registers the handler of a net-disk command (mod=netdisk or public, do=sendcmd). */
	void onCmd(String cmd, Handler handler) {
		mCommands.put(cmd, handler);
	}

	/** Registers the page served at path (any path but "/"). */
	void onPage(String path, Page page) {
		mPages.put(path, page);
	}

	String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	Account account(int userId) {
		return mAccounts.get(userId);
	}

	Collection<Account> accounts() {
		return mAccounts.values();
	}

	Account newAccount(String username, String email, String mobile, String passwordHash) {
		Account a = new Account();
		a.id = mNextId++;
		a.username = username;
		a.nickname = username;
		a.email = email == null ? "" : email;
		a.mobile = mobile == null ? "" : mobile;
		a.password = passwordHash;
		mAccounts.put(a.id, a);
		return a;
	}

	/** The account whose username, e-mail (any case) or phone number is name, or null. */
	Account byLoginName(String name) {
		for (Account a : mAccounts.values())
			if (a.username.equals(name) || !a.email.isEmpty() && a.email.equalsIgnoreCase(name)
					|| !a.mobile.isEmpty() && a.mobile.equals(name))
				return a;
		return null;
	}

	Account byEmail(String email) {
		for (Account a : mAccounts.values())
			if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	Account byMobile(String mobile) {
		for (Account a : mAccounts.values())
			if (!a.mobile.isEmpty() && a.mobile.equals(mobile))
				return a;
		return null;
	}

	/** Opens a session for the account; returns the reply the login parsers read (UserInfo keys). */
	JSONObject signIn(Account a) throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		if (a.certificate.isEmpty() || a.expire <= now) {
			a.certificate = randomHex(32);
			a.expire = now + CERT_LIFE_S;
		}
		Session s = new Session();
		s.account = a;
		s.token = randomHex(16);
		String sid = randomHex(32);
		mSessions.put(sid, s);
		return new JSONObject().put("userId", a.id).put("username", a.username).put("email", a.email)
				.put("mobileNumber", a.mobile).put("nickname", a.nickname).put("sid", sid).put("token", s.token)
				.put("certificate", a.certificate).put("expire", a.expire).put("rank", a.rank).put("vip", a.vip)
				.put("kol", a.kol).put("avatarPicHash", a.avatarPicHash).put("luckyUrl", baseUrl() + "/lucky")
				.put("netdisk", baseUrl() + "/netdisk");
	}

	void signOut(String sid) {
		mSessions.remove(sid);
	}

	String randomHex(int digits) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < digits)
			sb.append(Integer.toHexString(mRandom.nextInt(16)));
		return sb.toString();
	}

	/** The 16-digit MD5 the app uses: the middle 16 of the 32 lower-case hex digits. */
	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static void html(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (mPages.containsKey(path)) {
			mPages.get(path).handle(ex, query);
			return;
		}
		if (!path.equals("/")) {
			System.out.println("CloudServer: no page " + path);
			reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JSONObject out = new JSONObject();
		try {
			try {
				out.put("status", 1).put("data", dispatch(query.get("mod"), query.get("do"), fields)).put("tips", "");
			} catch (Fail f) {
				out.put("status", f.code).put("data", f.getMessage()).put("tips", f.getMessage());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object dispatch(String mod, String action, Map<String, String> fields) throws Fail {
		Call call = new Call(mod, action, fields);
		String sid = fields.get("sid");
		if (sid != null && !sid.isEmpty()) {
			Session s = mSessions.get(sid);
			if (s == null)
				throw new Fail(ERR_NO_SESSION, "session not found");
			// As the app signs: the values of all fields but mhash, in key order, then the token.
			Map<String, String> signed = new TreeMap<String, String>(fields);
			signed.remove("mhash");
			StringBuilder merge = new StringBuilder();
			for (String v : signed.values())
				merge.append(v);
			if (!md5(merge + s.token).equals(fields.get("mhash")))
				throw new Fail(ERR_BAD_MHASH, "bad mhash");
			call.user = s.account;
			call.sid = sid;
		}
		Handler h;
		String name, hooks;
		if ("sendcmd".equals(action) && ("netdisk".equals(mod) || "public".equals(mod))) {
			name = "mod=" + mod + " cmd=" + fields.get("cmd");
			h = mCommands.get(fields.get("cmd"));
			hooks = "cmd/" + fields.get("cmd");
		} else {
			name = "mod=" + mod + "&do=" + action;
			h = mHandlers.get(mod + "/" + action);
			hooks = mod + "/" + action;
		}
		if (h == null) {
			System.out.println("CloudServer: no handler for " + name);
			throw new Fail(ERR_UNKNOWN, "unknown request " + name);
		}
		try {
			// Commands without parameters may send an empty JSON array.
			if (fields.containsKey("cmdparas") && !fields.get("cmdparas").startsWith("["))
				call.params = new JSONObject(fields.get("cmdparas"));
			mCalls.merge(hooks, 1, Integer::sum);
			Object data = h.handle(call);
			for (Hook hook : mHooks.getOrDefault(hooks, new ArrayList<Hook>()))
				hook.done(call, data);
			return data;
		} catch (JSONException e) {
			throw new Fail(ERR_UNKNOWN, "bad request " + name + ": " + e.getMessage());
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}
}
