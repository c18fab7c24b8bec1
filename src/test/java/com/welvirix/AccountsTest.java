/*
 * Exercises password login, sign-up by e-mail and by phone, and password recovery through the
 * screens against Servers.cloud. Each outcome is checked in the server's account records and in
 * the stored preferences. The last tests cover the screens' local field checks, the error-code
 * messages of AlertDialogHelper.showCloudError, and calls signed with the session token. Before
 * each test the shared CloudController's login is replaced with a blank UserInfo. Small helpers
 * type into views, click, check the next started activity's class and wait for a dialog's message;
 * logIn, confirmPassword and recover chain them into whole flows.
 */
package com.welvirix;

import static com.welvirix.Robo.finished;
import static com.welvirix.Robo.message;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.perfectmemory.camera.R;
import com.welsalin.android.common.MD5;
import com.welvirix.activity.ForgetPasswordActivity;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.PhoneNumberRegisterActivity;
import com.welvirix.activity.PhoneNumberRegisterPwdConfirmActivity;
import com.welvirix.activity.RegisterUserActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Accounts: password login, sign-up by e-mail and by phone, forgotten password, through the
 * screens against the online-service stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@BeforeClass
	public static void servers() throws Exception {
		// Started once for the class; the tests seed and read accounts through Servers.cloud.
		Servers.start();
	}

	/** CloudController is one per process: forget the sign-in of an earlier test. */
	@Before
	public void signedOut() {
		// A blank UserInfo replaces any signed-in user, so checks on getUserId or the session
		// never see an earlier test's login.
		WelvirixApp.getInstance().getCloudController().getLoginInfo().loadUserInfo(new UserInfo());
	}

	/** The text of the latest hint, fail or confirm dialog, or null. */
	private static String dialogText() {
		return message(ShadowDialog.getLatestDialog());
	}

	/** Waits for a dialog showing the text of res. */
	private static void waitForMessage(int res) {
		// Resolved once, in the locale that is current when the call is made.
		String text = RuntimeEnvironment.getApplication().getString(res);
		waitFor(() -> text.equals(dialogText()));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	private static Intent nextStarted(Activity a, Class<?> cls) {
		// Takes the next intent from the shadow's queue, so each call uses up one started
		// activity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Logs in on the login screen and checks that the app goes on to WelcomeActivity. */
	private static void logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.dt_username, name);
		type(login, R.id.dt_password, password);
		click(login, R.id.bt_login);
		// Waits for the login screen to finish, then requires WelcomeActivity to be the screen it
		// started.
		waitFor(() -> finished(login));
		nextStarted(login, WelcomeActivity.class);
	}

	@Test
	public void passwordLoginSavesTheSessionAndGoesOn() throws Exception {
		int id = Servers.cloud.addAccount("loginuser1", "login1@example.com", "", "secret1");
		// Logs in with the e-mail address rather than the user name.
		logIn("login1@example.com", "secret1");
		JSONObject session = new JSONObject(PreferenceUtil.getString("LoginSesion"));
		assertEquals(id, session.getInt("userId"));
		assertTrue(PreferenceUtil.getBoolean("autologin", false));
		assertEquals("login1@example.com", PreferenceUtil.getString("user"));
		// The password is stored as typed, under pw.
		assertEquals("secret1", PreferenceUtil.getString("pw"));
		assertEquals(id, WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId());
	}

	@Test
	public void loginRefusalsShowTheirErrors() {
		Servers.cloud.addAccount("loginuser2", "login2@example.com", "", "secret2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Paired by index with messages: a wrong password, an unknown name, an unknown e-mail, and
		// a five-character password that gets the length hint.
		String[][] cases = { { "loginuser2", "wrong22" }, { "nobody_here", "secret2" }, { "nobody@example.com", "secret2" },
				{ "loginuser2", "12345" } };
		int[] messages = { R.string.wrong_password, R.string.get_pwd_back_user_not_exist, R.string.email_not_register,
				R.string.password_len_hint };
		for (int i = 0; i < cases.length; i++) {
			type(login, R.id.dt_username, cases[i][0]);
			type(login, R.id.dt_password, cases[i][1]);
			click(login, R.id.bt_login);
			waitForMessage(messages[i]);
			ShadowDialog.getLatestDialog().dismiss();
		}
		// After all four refusals the screen is still open and no session was stored.
		assertFalse(finished(login));
		assertNull(PreferenceUtil.getString("LoginSesion"));
	}

	@Test
	public void signUpByEmailThenLogIn() {
		// The controller is kept so that the login screen can be paused now and resumed later.
		ActivityController<LoginActivity> loginCtl = Robolectric.buildActivity(LoginActivity.class).setup();
		click(loginCtl.get(), R.id.tv_register);
		RegisterUserActivity reg = Robolectric.buildActivity(RegisterUserActivity.class,
				nextStarted(loginCtl.get(), RegisterUserActivity.class)).setup().get();
		// Paused while the register screen is in front; the resume below then runs the login
		// screen's resume path.
		loginCtl.pause();
		// A taken account: the first attempt reuses its e-mail, the second its name.
		Servers.cloud.addAccount("takenname", "taken@example.com", "", "secret3");
		type(reg, R.id.dt_user_name, "newuser3");
		type(reg, R.id.dt_email, "taken@example.com");
		type(reg, R.id.dt_password, "secret3");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		click(reg, R.id.bt_register);
		waitForMessage(R.string.email_exist_hint);
		type(reg, R.id.dt_user_name, "takenname");
		type(reg, R.id.dt_email, "new3@example.com");
		click(reg, R.id.bt_register);
		waitForMessage(R.string.username_exist_hint);
		// Neither refusal created the account.
		assertEquals(-1, Servers.cloud.findUserId("new3@example.com"));

		type(reg, R.id.dt_user_name, "newuser3");
		click(reg, R.id.bt_register);
		waitForMessage(R.string.register_user_success);
		int id = Servers.cloud.findUserId("newuser3");
		assertEquals(id, Servers.cloud.findUserId("new3@example.com"));
		assertTrue(Servers.cloud.checkPassword(id, "secret3"));
		// The confirm button of the success dialog finishes the register screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm_btn).performClick();
		assertTrue(reg.isFinishing());

		// Back on the login screen the new account's e-mail and password are filled in.
		LoginActivity login = loginCtl.resume().get();
		assertEquals("new3@example.com", ((TextView) login.findViewById(R.id.dt_username)).getText().toString());
		// Logs in with the fields that were filled in on resume.
		click(login, R.id.bt_login);
		waitFor(() -> finished(login));
		nextStarted(login, WelcomeActivity.class);
		assertEquals("new3@example.com", PreferenceUtil.getString("user"));
	}

	@Test
	public void signUpByPhoneWithItsCodeLogsIn() throws Exception {
		// A Chinese-locale configuration, under which the register link is expected to open the
		// phone sign-up screen.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		PhoneNumberRegisterActivity phone = Robolectric.buildActivity(PhoneNumberRegisterActivity.class,
				nextStarted(login, PhoneNumberRegisterActivity.class)).setup().get();
		String number = "13800001111";
		Servers.cloud.addAccount("hasphone4", "", "13800004444", "secret4");
		type(phone, R.id.et_phone, "13800004444");
		click(phone, R.id.tv_GetCode);
		waitForMessage(R.string.phone_exist_hint);
		// No code was sent to the number that is already taken.
		assertNull(Servers.cloud.lastCode("13800004444"));

		type(phone, R.id.et_phone, number);
		click(phone, R.id.tv_GetCode);
		waitFor(() -> Servers.cloud.lastCode(number) != null);
		String code = Servers.cloud.lastCode(number);
		// A wrong code is any six digits other than the real one: 000000, unless that happens to
		// be the code, in which case 111111.
		confirmPassword(phone, code.equals("000000") ? "111111" : "000000");
		waitForMessage(R.string.invaild_verificationcode);
		// No account exists after the wrong code.
		assertEquals(-1, Servers.cloud.findUserId(number));

		// Repeats the step on the same phone screen, this time with the real code.
		PhoneNumberRegisterPwdConfirmActivity pwd = confirmPassword(phone, code);
		waitFor(() -> finished(pwd));
		nextStarted(pwd, WelcomeActivity.class);
		int id = Servers.cloud.findUserId(number);
		// secret4 is the password that confirmPassword sets.
		assertTrue(Servers.cloud.checkPassword(id, "secret4"));
		assertEquals(number, Servers.cloud.getMobileNumber(id));
		assertEquals(id, new JSONObject(PreferenceUtil.getString("LoginSesion")).getInt("userId"));
		assertEquals(number, PreferenceUtil.getString("user"));
	}

	/** Enters code on the phone sign-up screen, goes on and sets the password "secret4". */
	private static PhoneNumberRegisterPwdConfirmActivity confirmPassword(PhoneNumberRegisterActivity phone, String code) {
		type(phone, R.id.et_code, code);
		// bt_next starts the password screen without checking the code; the code is only judged
		// after bt_finish.
		click(phone, R.id.bt_next);
		PhoneNumberRegisterPwdConfirmActivity pwd = Robolectric.buildActivity(PhoneNumberRegisterPwdConfirmActivity.class,
				nextStarted(phone, PhoneNumberRegisterPwdConfirmActivity.class)).setup().get();
		type(pwd, R.id.et_pwd, "secret4");
		type(pwd, R.id.et_pwd_comfirm, "secret4");
		click(pwd, R.id.bt_finish);
		return pwd;
	}

	/** Runs the forgot-password steps for name (e-mail or phone) and checks the new password signs in. */
	private void recover(String name, int id) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget_pw);
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
				nextStarted(login, ForgetPasswordActivity.class)).setup().get();
		type(forget, R.id.et_input, name);
		click(forget, R.id.bt_next);
		// The code field appears only after the server has accepted the name and sent a code.
		waitFor(() -> forget.findViewById(R.id.et_code) != null);
		// lastCode is keyed by the name exactly as typed, whether e-mail or number.
		type(forget, R.id.et_code, Servers.cloud.lastCode(name));
		click(forget, R.id.bt_next);
		// The third step, with the new password fields, has begun once bt_finish exists.
		waitFor(() -> forget.findViewById(R.id.bt_finish) != null);
		type(forget, R.id.et_pwd, "renewed5");
		type(forget, R.id.et_pwd_comfirm, "renewed5");
		click(forget, R.id.bt_finish);
		waitFor(forget::isFinishing);
		assertTrue(Servers.cloud.checkPassword(id, "renewed5"));
		// The new password must also work for a full login.
		logIn(name, "renewed5");
	}

	@Test
	public void forgottenPasswordIsResetByEmailOrPhone() {
		int byMail = Servers.cloud.addAccount("forgetful5", "forget5@example.com", "", "secret5");
		recover("forget5@example.com", byMail);
		int byPhone = Servers.cloud.addAccount("forgetful6", "", "13900006666", "secret6");
		recover("13900006666", byPhone);
		// Restored (turned, or its process back), the screen starts again at its first step.
		ActivityController<ForgetPasswordActivity> restored = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		// recreate() runs the screen through a configuration change; afterwards the first step's
		// input field must be present again.
		restored.recreate();
		assertNotNull(restored.get().findViewById(R.id.et_input));
	}

	@Test
	public void screensRefuseEmptyOrBadFieldsBeforeAnyCall() {
		RegisterUserActivity reg = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		// The register button stays disabled until the agreement box is checked.
		assertFalse(reg.findViewById(R.id.bt_register).isEnabled());
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		// Each case breaks exactly one field: a two-letter name, a malformed e-mail, a
		// three-character password. Each message is checked right after the click, with no wait.
		String[][] cases = { { "ab", "a@b.com", "secret7" }, { "longname7", "not-an-email", "secret7" },
				{ "longname7", "a7@example.com", "123" } };
		int[] messages = { R.string.username_format_hint, R.string.email_format_hint, R.string.password_len_hint };
		for (int i = 0; i < cases.length; i++) {
			type(reg, R.id.dt_user_name, cases[i][0]);
			type(reg, R.id.dt_email, cases[i][1]);
			type(reg, R.id.dt_password, cases[i][2]);
			click(reg, R.id.bt_register);
			assertEquals(reg.getString(messages[i]), dialogText());
		}

		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		click(forget, R.id.bt_next);
		// Empty input gives not_empty, and 12345, which is neither a phone number nor an e-mail,
		// gives invalid_phone_or_email.
		assertEquals(forget.getString(R.string.not_empty), dialogText());
		type(forget, R.id.et_input, "12345");
		click(forget, R.id.bt_next);
		assertEquals(forget.getString(R.string.invalid_phone_or_email), dialogText());

		PhoneNumberRegisterActivity phone = Robolectric.buildActivity(PhoneNumberRegisterActivity.class).setup().get();
		type(phone, R.id.et_phone, "1380000");
		// With only seven digits, the get-code button stays disabled.
		assertFalse(phone.findViewById(R.id.tv_GetCode).isEnabled());
		PhoneNumberRegisterPwdConfirmActivity pwd = Robolectric.buildActivity(PhoneNumberRegisterPwdConfirmActivity.class,
				new Intent().putExtra("mobileNumber", "13800007777").putExtra("verifyCode", "123456")).setup().get();
		type(pwd, R.id.et_pwd, "secret7");
		type(pwd, R.id.et_pwd_comfirm, "secret8");
		click(pwd, R.id.bt_finish);
		assertEquals(pwd.getString(R.string.password_not_same), dialogText());
		// None of these refusals created an account.
		assertEquals(-1, Servers.cloud.findUserId("a7@example.com"));
	}

	@Test
	public void unknownEmailOrPhoneIsToldOnRecovery() {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.et_input, "stranger@example.com");
		click(forget, R.id.bt_next);
		waitForMessage(R.string.get_pwd_back_user_not_exist);
		assertNull(forget.findViewById(R.id.et_code));
	}

	@Test
	public void cloudErrorCodesHaveTheirMessages() {
		Activity a = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		// Each row maps a server error code to its message; -10000012 and -10000021 share one
		// message, and -100000 shows the network error.
		int[][] table = { { -10000010, R.string.wrong_password }, { -10000012, R.string.get_pwd_back_user_not_exist },
				{ -10000021, R.string.get_pwd_back_user_not_exist }, { -10000019, R.string.email_not_register },
				{ -10000001, R.string.username_exist_hint }, { -10000002, R.string.phone_exist_hint },
				{ -10000052, R.string.invaild_verificationcode }, { -10000070, R.string.get_pwd_back_too_frequently },
				{ -100000, R.string.network_error } };
		for (int[] row : table) {
			AlertDialogHelper.showCloudError(a, row[0]);
			assertEquals(a.getString(row[1]), dialogText());
		}
		// An unlisted code falls back to the err text, a colon and the code, for example err
		// followed by :-4242.
		AlertDialogHelper.showCloudError(a, -4242);
		assertEquals(a.getString(R.string.err) + ":-4242", dialogText());
	}

	/** Calls the signed changePassword and returns its result code. */
	private static int changePassword(String oldPassword, String newPassword) {
		int[] result = { 0 };
		// Both passwords are sent as MD5.Encode16 hashes. The wait ends on any non-zero code; the
		// tests expect 1, -10000 or -3001.
		WelvirixApp.getInstance().getCloudController().ModifyUserPwd(MD5.Encode16(oldPassword), MD5.Encode16(newPassword),
				code -> result[0] = code);
		waitFor(() -> result[0] != 0);
		return result[0];
	}

	@Test
	public void signedCallsNeedTheSessionTokenAndABadOneSignsOut() {
		int id = Servers.cloud.addAccount("signer9", "signer9@example.com", "", "secret9");
		logIn("signer9", "secret9");
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		int[] offline = { 0 };
		// Records the code that the controller reports when it forces a sign-out.
		CloudController.OnUserOffLineListener watcher = code -> offline[0] = code;
		cloud.setOnUserOffLister(watcher);
		// 1 means the server accepted the signed call and the password changed.
		assertEquals(1, changePassword("secret9", "secret10"));
		assertTrue(Servers.cloud.checkPassword(id, "secret10"));

		// mhash signs the fields with the session's token: signed with another, the call is refused.
		String token = cloud.getLoginInfo().getToken();
		// Appending "0" makes a token that differs from the session's.
		cloud.getLoginInfo().setToken(token + "0");
		assertEquals(-10000, changePassword("secret10", "secret11"));
		assertTrue(Servers.cloud.checkPassword(id, "secret10"));
		assertEquals(-10000, offline[0]);

		// A session the server does not know: -3001, also a forced sign-out.
		cloud.getLoginInfo().setToken(token);
		cloud.getLoginInfo().setSid(cloud.getLoginInfo().getSid() + "0");
		assertEquals(-3001, changePassword("secret10", "secret11"));
		assertEquals(-3001, offline[0]);
		assertTrue(Servers.cloud.checkPassword(id, "secret10"));
	}
}
