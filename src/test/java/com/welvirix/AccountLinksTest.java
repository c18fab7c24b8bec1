/*
 * Drives the sign-in and account-linking screens against the online service in Servers.cloud.
 * Outcomes are checked on screen, in that server's records (bound numbers, OAuth links, sent
 * codes) and in PreferenceUtil keys such as LoginSesion, autologin and user. All tests share the
 * process-wide CloudController from WelvirixApp and the server's accounts, so each test uses its
 * own names and numbers. Robolectric records started activities without starting them, so the
 * tests take each intent with next() and build the following screen from it. dialogSaying finds a
 * shown dialog by its message text.
 */
package com.welvirix;

import static com.welvirix.Robo.finished;
import static com.welvirix.Robo.message;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.perfectmemory.camera.R;
import com.welvirix.activity.BindPhoneActivity;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.PublishPostActivity;
import com.welvirix.activity.ThirdPartyLoginActivity;
import com.welvirix.activity.UserInfoSettingActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Accounts linked to a phone number or a third-party account, and the sign-in state the online
 * screens read: binding a phone, signing in with QQ or WeChat, binding a third-party account from
 * the publish screen, and the session the online home starts with.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLinksTest {

	@BeforeClass
	public static void servers() throws Exception {
		// Started once for the class; every test reads and seeds Servers.cloud.
		Servers.start();
	}

	private static CloudController cloud() {
		// The same controller serves the whole process; its login info is what the assertions
		// compare user ids and names against.
		return WelvirixApp.getInstance().getCloudController();
	}

	/** Signs in with a password and keeps the session as LoginActivity does. */
	private static void signIn(final String name, String password) throws InterruptedException {
		// Delegates to Robo.signIn; the tests then read the result from the preferences and the
		// controller.
		Robo.signIn(name, password);
	}

	/** The shown app dialog with this message, or null. */
	private static Dialog dialogSaying(int res) {
		// Searches every shown dialog, not just the latest one, since a screen may open another
		// dialog afterwards; the first match wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (text(res).equals(message(dialog)))
				return dialog;
		return null;
	}

	private static String text(int res) {
		return WelvirixApp.getInstance().getString(res);
	}

	private static Intent next(Activity activity) {
		// Fails at this point when nothing was started, rather than with a null later on.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	// ---- job 5: bind a phone number ----

	@Test
	public void bindPhoneSendsACodeAndBindsTheNumberToTheAccount() throws Exception {
		// An account with no mobile number (null), so the number can be bound to it.
		int id = Servers.cloud.addAccount("links-binder", "links-binder@example.com", null, "secret1");
		signIn("links-binder", "secret1");
		BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_input)).setText("13811115555");
		screen.findViewById(R.id.bt_next).performClick();
		// The code field appears once the first step has succeeded.
		waitFor(() -> screen.findViewById(R.id.et_code) != null);
		// The server keeps the last code it sent to each number, and the test types that code in.
		String code = Servers.cloud.lastCode("13811115555");
		assertNotNull(code);
		((EditText) screen.findViewById(R.id.et_code)).setText(code);
		screen.findViewById(R.id.bt_next).performClick();
		waitFor(screen::isFinishing);
		assertEquals(text(R.string.bind_phone_number_success), ShadowToast.getTextOfLatestToast());
		// The server now holds the number for this account.
		assertEquals("13811115555", Servers.cloud.getMobileNumber(id));
		// The number now signs in to the same account.
		signIn("13811115555", "secret1");
		// The same user id shows that the number signs in to the account it was bound to.
		assertEquals(id, cloud().getLoginInfo().getUserId());
	}

	@Test
	public void aNumberBoundToAnotherAccountGetsNoCode() throws Exception {
		// The number already belongs to links-owner.
		Servers.cloud.addAccount("links-owner", "", "13922220001", "secret1");
		Servers.cloud.addAccount("links-other", "", null, "secret1");
		signIn("links-other", "secret1");
		BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		EditText input = (EditText) screen.findViewById(R.id.et_input);
		// Seven digits: the screen refuses the number with the format message at once, which is
		// why no wait is needed.
		input.setText("1392222");
		screen.findViewById(R.id.bt_next).performClick();
		assertNotNull(dialogSaying(R.string.bind_phone_number_format_not_correct));
		input.setText("13922220001");
		screen.findViewById(R.id.bt_next).performClick();
		// The full number reaches the server, which reports it as bound, and no code is recorded
		// for it.
		waitFor(() -> dialogSaying(R.string.bind_phone_number_phone_has_bound) != null);
		assertEquals(null, Servers.cloud.lastCode("13922220001"));
	}

	// ---- job 6: third-party accounts ----

	@Test
	public void qqAndWechatButtonsSignInWithThePlatformAccount() throws Exception {
		// Stores a QQ user id and token in ShareSDK's platform record, which the QQ button's
		// sign-in then uses.
		ShareSDK.getPlatform(QQ.NAME).getDb().putUserId("qq-4711");
		ShareSDK.getPlatform(QQ.NAME).getDb().putToken("qq-token");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_qqlogin).performClick();
		// Waits until the login screen starts its next activity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(WelcomeActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(finished(login));
		// The server now has a user linked to qq-4711 under Tencent_app; an id above 0 shows that
		// the link exists.
		int qqUser = Servers.cloud.getOAuthUserId("Tencent_app", "qq-4711");
		assertTrue(qqUser > 0);
		// The same id appears in the stored session and in the controller, and autologin is
		// switched on.
		assertEquals(qqUser, new JSONObject(PreferenceUtil.getString("LoginSesion")).getInt("userId"));
		assertEquals(qqUser, cloud().getLoginInfo().getUserId());
		assertTrue(PreferenceUtil.getBoolean("autologin", false));

		// WeChat signs in with the unionid; one already linked opens its account.
		int wechatUser = Servers.cloud.addAccount("links-wechatter", "", null, "secret1");
		// Linked in advance, so the button must open this account rather than make a new one.
		Servers.cloud.linkOAuth("WeiXin_App", "union-9", wechatUser);
		ShareSDK.getPlatform(Wechat.NAME).getDb().putUserId("open-9");
		ShareSDK.getPlatform(Wechat.NAME).getDb().putToken("wx-token");
		ShareSDK.getPlatform(Wechat.NAME).getDb().put("unionid", "union-9");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.iv_wechatlogin).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(wechatUser, cloud().getLoginInfo().getUserId());
		// The stored user name is the linked account's name.
		assertEquals("links-wechatter", PreferenceUtil.getString("user"));
	}

	@Test
	public void publishScreenBindsAThirdPartyAccountThroughItsSignInPage() throws Exception {
		Phone.join("home");
		int id = Servers.cloud.addAccount("links-publisher", "", null, "secret1");
		signIn("links-publisher", "secret1");
		// The netdiskobject JSON describes the clip that the publish screen is opened with.
		Intent intent = new Intent(WelvirixApp.getInstance(), PublishPostActivity.class)
				.putExtra("netdiskobject", "{\"id\":5,\"name\":\"clip\",\"ext\":\"mp4\",\"type\":2,\"fullSize\":1000}");
		// Not made visible: in Robolectric's window (no status bar, no keyboard) the screen's
		// keyboard watcher sees equal heights and relayouts for ever.
		PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, intent).create().start().resume()
				.get();
		publish.findViewById(R.id.iv_share).performClick();
		// The share button starts ThirdPartyLoginActivity for a result, with the authorization URL
		// in TPurl.
		waitFor(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
		Intent web = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(ThirdPartyLoginActivity.class.getName(), web.getComponent().getClassName());

		// Built from the very intent that the publish screen asked to start.
		ThirdPartyLoginActivity bind = Robolectric.buildActivity(ThirdPartyLoginActivity.class, web).setup().get();
		WebView view = (WebView) bind.findViewById(R.id.wv_login);
		String authUrl = web.getStringExtra("TPurl");
		assertEquals(authUrl, shadowOf(view).getLastLoadedUrl());
		// The user allows access on the page; it redirects to the callback, which the WebView
		// loads and reports as finished.
		HttpURLConnection allow = (HttpURLConnection) new URL(authUrl + "&thirdUserId=youku-77").openConnection();
		// Redirects are not followed, so that the 302 and its Location header can be read;
		// thirdUserId names the account to be linked.
		allow.setInstanceFollowRedirects(false);
		assertEquals(302, allow.getResponseCode());
		// Location is resolved against authUrl, so a relative redirect still yields a full
		// callback URL.
		String callback = new URL(new URL(authUrl), allow.getHeaderField("Location")).toString();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Feeds the WebView client the page events in order: the auth page finishes, the callback
		// is offered for override, and then the callback finishes. The override check must return
		// true.
		client.onPageFinished(view, authUrl);
		assertTrue(client.shouldOverrideUrlLoading(view, callback));
		client.onPageFinished(view, callback);
		// Waits until a result is set; this flow expects result code 9, a finished screen, and the
		// link recorded for the signed-in id.
		waitFor(() -> shadowOf(bind).getResultCode() != Activity.RESULT_CANCELED);
		assertEquals(9, shadowOf(bind).getResultCode());
		assertTrue(finished(bind));
		assertEquals(id, Servers.cloud.getOAuthUserId("Youku", "youku-77"));

		// Hands the result back to the publish screen as the framework would; the share icon then
		// becomes selected and the success dialog appears.
		shadowOf(publish).receiveResult(web, shadowOf(bind).getResultCode(), null);
		assertTrue(publish.findViewById(R.id.iv_share).isSelected());
		assertNotNull(dialogSaying(R.string.title_register_success));
	}

	@Test
	public void theSignInPagesBridgeTakesASessionOnlyFromTheSignInPagesHost() throws Exception {
		String authUrl = "http://127.0.0.1:9/oauth/authorize?state=s1";
		ThirdPartyLoginActivity login = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				new Intent(WelvirixApp.getInstance(), ThirdPartyLoginActivity.class).putExtra("TPurl", authUrl)).setup().get();
		WebView view = (WebView) login.findViewById(R.id.wv_login);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The page-side object registered as local_obj; showSource is called by reflection, as the
		// page's script would call it.
		Object bridge = shadowOf(view).getJavascriptInterface("local_obj");
		Method showSource = bridge.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		String session = "{\"data\":{\"userId\":77,\"username\":\"bridged\",\"certificate\":\"cert-77\"}}";
		// The page text carries code c1, state s1 and the session JSON.
		String page = "signed in: code=c1&state=s1 " + session;
		// Cleared, so that any session present afterwards must have come from the bridge.
		PreferenceUtil.putString("LoginSesion", null);
		// A page a link led to, on another host, is not heard.
		client.onPageStarted(view, "http://elsewhere.example/page", null);
		showSource.invoke(bridge, page);
		assertNull(PreferenceUtil.getString("LoginSesion"));
		// The sign-in page's own host hands the session over.
		client.onPageStarted(view, authUrl + "&done=1", null);
		showSource.invoke(bridge, page);
		// The whole JSON is stored as LoginSesion, and its certificate is stored under cert.
		assertEquals(session, PreferenceUtil.getString("LoginSesion"));
		assertEquals("cert-77", PreferenceUtil.getString("cert"));
	}

	// ---- job 7: the session the online part starts with ----

	@Test
	public void withoutASessionTheOnlineHomeIsAnonymousAndItsMenuOpensLogin() throws Exception {
		Phone.join("home");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Each screen is built from the intent the previous one started: welcome, then the
		// tutorial, whose social button leads on.
		WifiDirectTutorialActivity tutorial = Robolectric.buildActivity(WifiDirectTutorialActivity.class, next(welcome))
				.setup().get();
		tutorial.findViewById(R.id.bt_social).performClick();
		// With no session stored, the controller's user is anonymous.
		assertEquals("anonymous", cloud().getLoginInfo().getUsername());
		MainBGActivity home = Robolectric.buildActivity(MainBGActivity.class, next(tutorial)).setup().get();
		View loginreg = home.findViewById(R.id.tv_loginreg);
		assertEquals(View.VISIBLE, loginreg.getVisibility());
		loginreg.performClick();
		// The visible login/register entry opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void theOnlineHomeStartsWithTheStoredSession() throws Exception {
		Servers.cloud.addAccount("links-returning", "", null, "secret1");
		signIn("links-returning", "secret1");
		// Kept, so that the same sid can be shown to come back from the preferences.
		String sid = cloud().getLoginInfo().getSid();
		// A new process: nothing signed in in memory, the session only in the preferences.
		cloud().getLoginInfo().loadUserInfo(new UserInfo());
		Phone.join("home");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		WifiDirectTutorialActivity tutorial = Robolectric.buildActivity(WifiDirectTutorialActivity.class, next(welcome))
				.setup().get();
		tutorial.findViewById(R.id.bt_social).performClick();
		assertEquals("links-returning", cloud().getLoginInfo().getUsername());
		assertEquals(sid, cloud().getLoginInfo().getSid());
		MainBGActivity home = Robolectric.buildActivity(MainBGActivity.class, next(tutorial)).setup().get();
		// With a session, the login entry is hidden and the side menu shows the user name.
		assertEquals(View.GONE, home.findViewById(R.id.tv_loginreg).getVisibility());
		assertEquals("links-returning", ((TextView) home.menuLeft.getView().findViewById(R.id.tv_username)).getText().toString());
		// The server still takes it: a signed call goes through.
		final int[] code = { 0 };
		// The callback stores its error code; the test waits for a non-zero code and expects 1 for
		// an accepted call.
		WelvirixApp.getInstance().getNetdiskController().findOAuthBindInfo((errCode, info) -> code[0] = errCode);
		waitFor(() -> code[0] != 0);
		assertEquals(1, code[0]);
	}

	// ---- the rules these rest on ----

	@Test
	public void aRejectedSessionSendsTheUserToLogin() throws Exception {
		Servers.cloud.addAccount("links-stale", "", null, "secret1");
		signIn("links-stale", "secret1");
		// The saved session JSON; each round replaces one field of it.
		String stored = PreferenceUtil.getString("LoginSesion");
		// The server no longer knows the stored session (-3001), or the token does not sign it (-10000).
		for (String[] change : new String[][] { { "sid", "0000" }, { "token", "ffff" } }) {
			// put overwrites that one field, and loadLoginSession loads the altered session into
			// the controller.
			PreferenceUtil.putString("LoginSesion", new JSONObject(stored).put(change[0], change[1]).toString());
			LoginUtil.loadLoginSession();
			// Reset, so that dialogSaying finds only this round's offline dialog.
			ShadowDialog.reset();
			UserInfoSettingActivity screen = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
			waitFor(() -> dialogSaying(R.string.offline) != null);
			dialogSaying(R.string.offline).findViewById(R.id.tv_comfirm_btn).performClick();
			assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
			// Finished, so that the next round starts with a new screen.
			screen.finish();
		}
	}

	@Test
	public void signingOutLeavesTheAnonymousUser() throws Exception {
		Servers.cloud.addAccount("links-leaver", "", null, "secret1");
		signIn("links-leaver", "secret1");
		// With autologin false, loadLoginSession returns the anonymous user, even though
		// LoginSesion is still stored.
		PreferenceUtil.putBoolean("autologin", false);
		UserInfo info = LoginUtil.loadLoginSession();
		assertEquals("anonymous", info.getUsername());
		assertEquals("anonymous", info.getSid());
		// Anonymous calls of the public commands go without a session and still work.
		final int[] code = { 0 };
		WelvirixApp.getInstance().getNetdiskController().sendMobVerifyCodeSMS("13733330002", "86",
				(verCode, errCode) -> code[0] = errCode);
		// Code 1, together with a code recorded on the server, shows that the anonymous call was
		// accepted.
		waitFor(() -> code[0] != 0);
		assertEquals(1, code[0]);
		assertNotNull(Servers.cloud.lastCode("13733330002"));
	}
}
