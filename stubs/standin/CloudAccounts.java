// Stand-in for the online service's account calls (part of CloudServer): sign-in by password,
// certificate or third-party id, sign-up by e-mail or phone, password recovery by e-mail or SMS,
// phone binding and third-party (OAuth) binding, with the service's verification codes (random,
// printed to the log as the mail or SMS that would carry them), its third-party sign-in page, and
// each user's invitation link to a sign-up page that names the inviter.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Account;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

final class CloudAccounts {
	static final int ERR_USER_EXIST = -10000001;
	static final int ERR_PHONE_EXIST = -10000002;
	static final int ERR_WRONG_PASSWORD = -10000010;
	static final int ERR_USER_NOT_EXIST = -10000012;
	static final int ERR_MOBILE_NUM = -10000016;
	static final int ERR_EMAIL_NOT_EXIST = -10000019;
	static final int ERR_CERT = -10000020;
	static final int ERR_PHONE_NOT_EXIST = -10000021;
	static final int ERR_CODE_EXPIRED = -10000050;
	static final int ERR_BAD_CODE = -10000052;
	/** Verification codes last 3 minutes, as the app's SMS text says. */
	private static final long CODE_LIFE_MS = 180 * 1000L;

	private static final class Code {
		String code;
		long expires;
	}

	/** A third-party sign-in started by buildAuthorizeUrlFor*: the app, and the account to bind (or null). */
	private static final class Grant {
		String app, state, thirdUserId;
		Account bindTo;
	}

	private final CloudServer mServer;
	/** Phone number or lower-case e-mail to its last unused verification code. */
	private final Map<String, Code> mCodes = new HashMap<String, Code>();
	/** "app/thirdUserId" to account id. */
	private final Map<String, Integer> mOAuth = new LinkedHashMap<String, Integer>();
	/** state to its sign-in; code to the sign-in it was granted for. */
	private final Map<String, Grant> mStates = new HashMap<String, Grant>();
	private final Map<String, Grant> mGrants = new HashMap<String, Grant>();

	CloudAccounts(CloudServer server) {
		mServer = server;
		server.on("user", "login", this::login);
		server.on("user", "loginByCertificate", this::loginByCertificate);
		server.on("user", "loginByOAuthForApp", this::loginByOAuthForApp);
		server.on("user", "logout", this::logout);
		server.on("user", "isExistUser", this::isExistUser);
		server.on("user", "reg", this::register);
		server.on("user", "createRecoverPasswordVerifyCode", this::createRecoverPasswordVerifyCode);
		server.on("user", "resetPasswordByVerifyCode", this::resetPasswordByVerifyCode);
		server.on("user", "bindMobile", this::bindMobile);
		server.on("user", "changePassword", this::changePassword);
		server.onCmd("sendMobVerifyCodeSMS", this::sendMobVerifyCodeSMS);
		server.onCmd("verifyMobileNumberByMob", this::verifyMobileNumberByMob);
		server.onCmd("quickMobilePhoneRegisterByMob", this::quickMobilePhoneRegisterByMob);
		server.onCmd("resetPasswordByMobSMS", this::resetPasswordByMobSMS);
		server.onCmd("buildAuthorizeUrlForLogin", this::buildAuthorizeUrlForLogin);
		server.onCmd("buildAuthorizeUrlForBind", this::buildAuthorizeUrlForBind);
		server.onCmd("bindToUserByOAuth", this::bindToUserByOAuth);
		server.onCmd("findOAuthBindInfo", this::findOAuthBindInfo);
		server.onPage("/oauth/authorize", this::authorizePage);
		server.onPage("/oauth/callback", this::callbackPage);
		server.on("user", "makeInvitionRegUrl", this::makeInvitionRegUrl);
		server.onPage("/invite", this::invitePage);
	}

	String lastCode(String target) {
		Code c = mCodes.get(target.toLowerCase());
		return c == null ? null : c.code;
	}

	void link(String app, String thirdUserId, int userId) {
		mOAuth.put(app + "/" + thirdUserId, userId);
	}

	Integer linkedUser(String app, String thirdUserId) {
		return mOAuth.get(app + "/" + thirdUserId);
	}

	/** Makes a code for a phone number or e-mail and "sends" it: prints it to the log. */
	private String sendCode(String target, String how) {
		Code c = new Code();
		c.code = target.contains("@") ? mServer.randomHex(6) : String.format("%06d", mServer.mRandom.nextInt(1000000));
		c.expires = System.currentTimeMillis() + CODE_LIFE_MS;
		mCodes.put(target.toLowerCase(), c);
		System.out.println("CloudServer: " + how + " to " + target + ": verification code " + c.code + " (valid 3 minutes)");
		return c.code;
	}

	/** Checks and uses up the code sent to target. */
	private void useCode(String target, String code) throws Fail {
		Code c = mCodes.get(target.toLowerCase());
		if (c == null || !c.code.equalsIgnoreCase(code))
			throw new Fail(ERR_BAD_CODE, "bad verification code");
		if (c.expires < System.currentTimeMillis())
			throw new Fail(ERR_CODE_EXPIRED, "verification code expired");
		mCodes.remove(target.toLowerCase());
	}

	private static String mobile(Call call, String key) throws Fail {
		String mobile = call.need(key);
		if (!mobile.matches("\\d{5,15}"))
			throw new Fail(ERR_MOBILE_NUM, "bad phone number");
		return mobile;
	}

	/** The not-registered code that fits the name's form (e-mail or not). */
	private static Fail notRegistered(String name) {
		return name.matches(".+@.+\\..+") ? new Fail(ERR_EMAIL_NOT_EXIST, "email not registered")
				: new Fail(ERR_USER_NOT_EXIST, "user not registered");
	}

	// ---- mod=user ----

	/** loginName is a username, e-mail or phone number; password is MD5.Encode16 of the text. */
	private Object login(Call call) throws Fail, JSONException {
		String name = call.need("loginName");
		Account a = mServer.byLoginName(name);
		if (a == null)
			throw notRegistered(name);
		if (!a.password.equals(call.get("password")))
			throw new Fail(ERR_WRONG_PASSWORD, "wrong password");
		return mServer.signIn(a);
	}

	/** Signs in again with the certificate of an earlier sign-in (no password stored). */
	private Object loginByCertificate(Call call) throws Fail, JSONException {
		String name = call.need("loginName");
		Account a = mServer.byLoginName(name);
		if (a == null)
			throw notRegistered(name);
		if (a.certificate.isEmpty() || !a.certificate.equals(call.get("certificate"))
				|| a.expire <= System.currentTimeMillis() / 1000)
			throw new Fail(ERR_CERT, "certificate not valid");
		return mServer.signIn(a);
	}

	/** Sign-in with a platform's user id (from ShareSDK); the first one creates the account. */
	private Object loginByOAuthForApp(Call call) throws Fail, JSONException {
		String app = call.need("oauthAppName"), third = call.need("thirdUserId");
		call.need("accessToken");
		Integer id = linkedUser(app, third);
		Account a = id == null ? null : mServer.account(id);
		if (a == null) {
			String name = (app + "_" + third).replaceAll("[^A-Za-z0-9_]", "_");
			a = mServer.newAccount(name, "", "", "");
			if (mServer.byLoginName(name) != a)
				a.username = a.nickname = name + "_" + a.id;
			link(app, third, a.id);
		}
		return mServer.signIn(a);
	}

	private Object logout(Call call) throws Fail {
		call.user();
		mServer.signOut(call.sid);
		return new JSONObject();
	}

	/** {"userId":N} when an account has this email, username or mobileNumber, {} when none. */
	private Object isExistUser(Call call) throws Fail, JSONException {
		Account a;
		if (!call.get("email").isEmpty())
			a = mServer.byEmail(call.get("email"));
		else if (!call.get("username").isEmpty())
			a = mServer.byLoginName(call.get("username"));
		else
			a = mServer.byMobile(call.need("mobileNumber"));
		return a == null ? new JSONObject() : new JSONObject().put("userId", a.id);
	}

	private Object register(Call call) throws Fail, JSONException {
		String username = call.need("username"), email = call.need("email"), password = call.need("password");
		if (mServer.byLoginName(username) != null || mServer.byEmail(email) != null)
			throw new Fail(ERR_USER_EXIST, "username or email already registered");
		Account a = mServer.newAccount(username, email, "", password);
		return new JSONObject().put("userId", a.id).put("username", a.username).put("email", a.email);
	}

	/**
	 * Mails a code to the account's e-mail; the reply carries the code and the account id too. An
	 * unknown e-mail is -10000021 here (not -10000019 as at login): the screen asking for the code
	 * reads that code as "user not found".
	 */
	private Object createRecoverPasswordVerifyCode(Call call) throws Fail, JSONException {
		Account a = mServer.byEmail(call.need("email"));
		if (a == null)
			throw new Fail(ERR_PHONE_NOT_EXIST, "user not registered");
		String code = sendCode(a.email, "mail");
		return new JSONObject().put("recoverPasswordVerifyCode", code).put("userId", String.valueOf(a.id));
	}

	private Object resetPasswordByVerifyCode(Call call) throws Fail {
		Account a;
		try {
			a = mServer.account(Integer.parseInt(call.need("userId")));
		} catch (NumberFormatException e) {
			a = null;
		}
		if (a == null)
			throw new Fail(ERR_USER_NOT_EXIST, "user not registered");
		useCode(a.email, call.need("recoverPasswordVerifyCode"));
		a.password = call.need("newPassword");
		return new JSONObject();
	}

	/** Step 1 of binding a phone to the signed-in account: texts a code (lang CN or EN). */
	private Object bindMobile(Call call) throws Fail {
		Account me = call.user();
		String mobile = mobile(call, "mobile");
		Account owner = mServer.byMobile(mobile);
		if (owner != null && owner != me)
			throw new Fail(ERR_PHONE_EXIST, "phone number already registered");
		sendCode(mobile, "CN".equals(call.get("lang")) ? "SMS (Chinese)" : "SMS (English)");
		return new JSONObject();
	}

	/** oldPassword and password are MD5.Encode16 of the texts. */
	private Object changePassword(Call call) throws Fail {
		Account me = call.user();
		if (!me.password.equals(call.get("oldPassword")))
			throw new Fail(ERR_WRONG_PASSWORD, "wrong password");
		me.password = call.need("password");
		return new JSONObject();
	}

	// ---- net-disk commands ----

	private Object sendMobVerifyCodeSMS(Call call) throws Fail {
		String mobile = mobile(call, "mobileNumber");
		sendCode(mobile, "SMS +" + call.get("zoneCode"));
		return new JSONObject();
	}

	/** Checks the code; with a signed-in account, binds the phone number to it. */
	private Object verifyMobileNumberByMob(Call call) throws Fail, JSONException {
		String mobile = mobile(call, "mobileNumber");
		Account owner = mServer.byMobile(mobile);
		if (call.user != null && owner != null && owner != call.user)
			throw new Fail(ERR_PHONE_EXIST, "phone number already registered");
		useCode(mobile, call.need("verifyCode"));
		if (call.user != null)
			call.user.mobile = mobile;
		return new JSONObject().put("isVerified", true);
	}

	/** Creates an account named by its phone number; password is already MD5.Encode16. */
	private Object quickMobilePhoneRegisterByMob(Call call) throws Fail, JSONException {
		String mobile = mobile(call, "mobileNumber");
		if (mServer.byMobile(mobile) != null)
			throw new Fail(ERR_PHONE_EXIST, "phone number already registered");
		String password = call.need("password");
		useCode(mobile, call.need("verifyCode"));
		Account a = mServer.newAccount(mobile, "", mobile, password);
		if (mServer.byLoginName(mobile) != a)
			a.username = a.nickname = "m" + mobile + "_" + a.id;
		return new JSONObject().put("userId", String.valueOf(a.id)).put("username", a.username);
	}

	private Object resetPasswordByMobSMS(Call call) throws Fail, JSONException {
		String mobile = mobile(call, "mobileNumber");
		Account a = mServer.byMobile(mobile);
		if (a == null)
			throw new Fail(ERR_PHONE_NOT_EXIST, "phone number not registered");
		String password = call.need("newPassword");
		useCode(mobile, call.need("verifyCode"));
		a.password = password;
		return new JSONObject().put("userId", String.valueOf(a.id)).put("username", a.username);
	}

	private Object buildAuthorizeUrlForLogin(Call call) throws Fail, JSONException {
		return authorizeUrl(call.need("oauthAppName"), null);
	}

	private Object buildAuthorizeUrlForBind(Call call) throws Fail, JSONException {
		return authorizeUrl(call.need("oauthAppName"), call.user());
	}

	private JSONObject authorizeUrl(String app, Account bindTo) throws JSONException {
		Grant g = new Grant();
		g.app = app;
		g.bindTo = bindTo;
		g.state = mServer.randomHex(16);
		mStates.put(g.state, g);
		return new JSONObject().put("authUrl", mServer.baseUrl() + "/oauth/authorize?state=" + g.state);
	}

	/** Links the third-party user the code was granted for to the signed-in account. */
	private Object bindToUserByOAuth(Call call) throws Fail, JSONException {
		Account me = call.user();
		Grant g = mGrants.get(call.need("code"));
		if (g == null || !g.state.equals(call.get("state")) || g.bindTo != null && g.bindTo != me)
			throw new Fail(CloudServer.ERR_UNKNOWN, "unknown authorisation code");
		Integer owner = linkedUser(g.app, g.thirdUserId);
		if (owner != null && owner != me.id)
			throw new Fail(CloudServer.ERR_UNKNOWN, "this " + g.app + " user is linked to another account");
		mGrants.remove(call.get("code"));
		link(g.app, g.thirdUserId, me.id);
		return bindInfo(g.app, g.thirdUserId, me.id);
	}

	/** The signed-in account's links, in the order they were made. */
	private Object findOAuthBindInfo(Call call) throws Fail, JSONException {
		Account me = call.user();
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> e : mOAuth.entrySet())
			if (e.getValue() == me.id) {
				String[] key = e.getKey().split("/", 2);
				list.put(bindInfo(key[0], key[1], me.id));
			}
		return new JSONObject().put("oauthBindInfoList", list);
	}

	private static JSONObject bindInfo(String app, String thirdUserId, int userId) throws JSONException {
		return new JSONObject().put("oauthAppName", app).put("thirdUserId", thirdUserId).put("thirdUsername", thirdUserId)
				.put("userId", userId);
	}

	// ---- the third party's sign-in page ----

	/**
	 * What an authUrl opens: a form asking for the user's id at the third party; sending it grants a
	 * code and goes on to /oauth/callback?code=..&state=.., the address ThirdPartyLoginActivity
	 * watches for.
	 */
	private void authorizePage(HttpExchange ex, Map<String, String> q) throws IOException {
		String state = q.get("state");
		Grant grant = state == null ? null : mStates.get(state);
		String user = q.get("thirdUserId");
		if (grant == null) {
			CloudServer.html(ex, 400, "<p>Unknown or used sign-in request.</p>");
		} else if (user == null || user.isEmpty()) {
			CloudServer.html(ex, 200, "<form action=\"/oauth/authorize\"><p>Sign in to " + CloudServer.escape(grant.app) + "</p>"
					+ "<input type=\"hidden\" name=\"state\" value=\"" + state + "\">"
					+ "<input name=\"thirdUserId\" placeholder=\"User id\"><button>Allow</button></form>");
		} else {
			mStates.remove(state);
			grant.thirdUserId = user;
			String code = mServer.randomHex(16);
			mGrants.put(code, grant);
			ex.getResponseHeaders().set("Location", "/oauth/callback?code=" + code + "&state=" + state
					+ "&oauthAppName=" + URLEncoder.encode(grant.app, StandardCharsets.UTF_8));
			CloudServer.reply(ex, 302, "text/plain", new byte[0]);
		}
	}

	private void callbackPage(HttpExchange ex, Map<String, String> q) throws IOException {
		CloudServer.html(ex, 200, "<p>Signed in at " + CloudServer.escape(q.get("oauthAppName")) + ". Going back to the app.</p>");
	}

	/** The caller's invitation link (the reply's data is the link itself). */
	private Object makeInvitionRegUrl(Call call) throws Fail {
		return mServer.baseUrl() + "/invite?inviter=" + call.user().id;
	}

	/** The sign-up page of an invitation link, naming the inviter. */
	private void invitePage(HttpExchange ex, Map<String, String> q) throws IOException {
		Account inviter = null;
		for (Account a : mServer.accounts())
			if (String.valueOf(a.id).equals(q.get("inviter")))
				inviter = a;
		if (inviter == null)
			CloudServer.html(ex, 404, "<p>Unknown invitation.</p>");
		else
			CloudServer.html(ex, 200, "<h1>Sign up</h1><p>" + CloudServer.escape(inviter.nickname) + " invites you.</p>");
	}
}
