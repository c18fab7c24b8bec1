/*
 * Drives the settings screens of the real app inside Robolectric against the local cloud and
 * camera servers. Tests sign in through the login screen, open screens by clicking rows and
 * buttons, and check the intents the screens start, the dialogs they show, the preferences they
 * write and the state the server keeps. Server state outlasts each test, since Servers keeps one
 * set per sandbox, so every test makes accounts under its own names. The controller's sign-in is
 * cleared before each test, and the camera test closes its channel in finally. Rows are found
 * through the settings list's adapter by the string id of their label, then tapped or checked.
 */
package com.welvirix;

import static com.welvirix.Robo.finished;
import static com.welvirix.Robo.logIn;
import static com.welvirix.Robo.next;
import static com.welvirix.Robo.settle;
import static com.welvirix.Robo.texts;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;
import android.widget.Adapter;
import android.widget.TextView;

import com.midenor.boss.model.DeviceInfo;
import com.midenor.cloud.model.UserInfo;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.activity.AboutActivity;
import com.welvirix.activity.EditCamActivity;
import com.welvirix.activity.GenSettingActivity;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.MenuRightCamSettingSetUrlItem;
import com.welvirix.activity.MessageActivity;
import com.welvirix.activity.TestActivity;
import com.welvirix.activity.UserSettingHelpActivity;
import com.welvirix.activity.WifiDirectCamSettingNewActivity;
import com.welvirix.activity.WifiDirectHomeAllNewActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.model.SettingItem;
import com.welvirix.model.UserSettingItem;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.activity.UserPostsActivity;
import com.welvirix.activity.UserSettingActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.app.WelvirixApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Settings, help, about, update checks, moments and sharing, the test screen: through the screens
 * against the stand-ins; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs before the first test in this class creates the app.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	/** CloudController is one per process: forget the sign-in of an earlier test. */
	@Before
	public void signedOut() {
		WelvirixApp.getInstance().getCloudController().getLoginInfo().loadUserInfo(new UserInfo());
	}

	/** The user's own posts page, as ActivityUtil.startUserPostsActivity opens it. */
	private static UserPostsActivity ownPostsPage() {
		// Reads the user from the controller, so it needs a sign-in first to get a real id and
		// name.
		int id = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
		Intent intent = new Intent().putExtra("userName", WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername())
				.putExtra("userId", id);
		return Robolectric.buildActivity(UserPostsActivity.class, intent).setup().get();
	}

	/** The settings list's row of the label, scrolled into view. */
	private static View row(Activity a, int label) {
		// Searches the adapter's items rather than the views, since rows off screen have no view
		// yet; rowOf then scrolls the match into view.
		Adapter adapter = Robo.adapter(Robo.listView(a));
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// itemText holds a string resource id, so == on ints compares labels. Both item types
			// used by the screens are accepted.
			if (item instanceof UserSettingItem && ((UserSettingItem) item).itemText == label
					|| item instanceof SettingItem && ((SettingItem) item).itemText == label)
				return Robo.rowOf(a, item);
		}
		throw new AssertionError("no row " + a.getString(label));
	}

	/**
	 * Unlike row, only SettingItem rows count and nothing is scrolled; a missing row gives false
	 * instead of an error.
	 */
	private static boolean hasRow(Activity a, int label) {
		Adapter adapter = Robo.adapter(Robo.listView(a));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof SettingItem && ((SettingItem) adapter.getItem(i)).itemText == label)
				return true;
		return false;
	}

	/** Taps the settings row of the label. */
	private static void tap(Activity a, int label) {
		assertTrue(row(a, label).performClick());
	}

	/** The user settings screen, opened from the user's own posts page by its setting button. */
	private static UserSettingActivity userSettings() {
		UserPostsActivity posts = ownPostsPage();
		// Waits until the header's iv_more view is in the view tree.
		waitFor("the posts page header", () -> posts.findViewById(R.id.iv_more) != null);
		assertTrue(posts.findViewById(R.id.iv_more).performClick());
		UserSettingActivity settings = next(posts, UserSettingActivity.class);
		// settle gives the settings screen's requests time to be answered before its rows are
		// read.
		settle();
		return settings;
	}

	private static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert dialog; the dialog hands the press on through the looper. */
	private static void press(int button) {
		latestAlert().getButton(button).performClick();
		// One FRAME of clock runs the posted press handler before the test reads its effect.
		shadowOf(Looper.getMainLooper()).idleFor(Robo.FRAME);
	}

	@Test
	public void userSettingsRowsOpenTheirScreensAndLogOut() {
		// Each test uses its own account names, since the cloud server keeps accounts across tests
		// in the sandbox.
		int id = Servers.cloud.addAccount("setuser1", "set1@example.com", "", "secret1");
		logIn("setuser1", "secret1");
		assertTrue(Servers.cloud.signedIn(id));
		UserSettingActivity settings = userSettings();

		// Each tap's intent is taken off the queue before the next tap, so each assert reads that
		// row's own intent.
		tap(settings, R.string.setting_help);
		assertEquals(UserSettingHelpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		tap(settings, R.string.user_setting_history);
		Intent messages = shadowOf(settings).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
		assertEquals(10001, messages.getIntExtra("HISTORY", 0));
		tap(settings, R.string.fireware_upgrade);
		Intent firmware = shadowOf(settings).getNextStartedActivity();
		assertEquals(EditCamActivity.class.getName(), firmware.getComponent().getClassName());
		assertEquals("1", firmware.getStringExtra("type"));

		// Switching user asks for confirmation first; the positive button confirms it.
		tap(settings, R.string.switch_user);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(finished(settings));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(WelvirixApp.getInstance().isLogin());
		// The default is true, so a missing key fails the check and only a stored false passes.
		assertFalse(PreferenceUtil.getBoolean("autologin", true));
		// The signed-out user's id is kept, as a string, under lastLoginId.
		assertEquals(String.valueOf(id), PreferenceUtil.getString("lastLoginId"));
		// The server's logout comes after the screen has finished, so the test waits for it.
		waitFor("the service's logout", () -> !Servers.cloud.signedIn(id));
	}

	@Test
	public void signedOutTheRowsAskForALoginAndTheLastRowLogsIn() {
		// Loads the session from preferences while the controller is signed out, so the screen
		// starts without a user.
		LoginUtil.loadLoginSession();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settle();
		for (int label : new int[] { R.string.setting_help, R.string.user_setting_history, R.string.fireware_upgrade }) {
			tap(settings, label);
			// Each of these rows shows the please_login dialog and starts nothing; the null
			// confirms that no activity was queued.
			assertEquals(settings.getString(R.string.please_login), Robo.message(ShadowDialog.getLatestDialog()));
			assertEquals(null, shadowOf(settings).getNextStartedActivity());
		}
		tap(settings, R.string.login);
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Main", login.getStringExtra("intoMode"));
	}

	/** The online home, reached from the launcher's tutorial screen off a camera's Wi-Fi. */
	private static MainBGActivity onlineHome() {
		// WelcomeActivity starts the tutorial, and the tutorial's social button leads to
		// MainBGActivity.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		WifiDirectTutorialActivity tutorial = next(welcome, WifiDirectTutorialActivity.class);
		assertTrue(tutorial.findViewById(R.id.bt_social).performClick());
		return next(tutorial, MainBGActivity.class);
	}

	/** The version the server lists for the model, as the app kept it, or null. */
	private static String keptVersion(String model) {
		// Null until the app has stored a software list entry for the model.
		return UpdateCheckerNew.getLstFmVersion(RuntimeEnvironment.getApplication(), model);
	}

	@Test
	public void aNewerAppVersionOnTheServerIsOfferedFromTheVersionRow() throws Exception {
		// The app's own module name, under which its new version is published.
		String module = WelvirixApp.getInstance().getAppModuleName();
		Servers.cloud.publishSoftware(module, "1.3", "app 1.3".getBytes(), "Faster start");
		// Home Wi-Fi, so the app is not on a camera network when it opens the online home.
		Phone.join("home");
		int id = Servers.cloud.addAccount("setuser3", "set3@example.com", "", "secret3");
		logIn("setuser3", "secret3");
		onlineHome();
		// Opening the online home makes the app fetch the software list; the kept version shows
		// that the fetch is done.
		waitFor("the software list", () -> "1.3".equals(keptVersion(module)));

		UserSettingActivity settings = userSettings();
		tap(settings, R.string.version_info);
		// The offer is an alert whose title ends with the new version.
		AlertDialog offer = latestAlert();
		assertTrue(shadowOf(offer).getTitle().toString().endsWith("1.3"));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent opens the software URL served by the cloud server on this machine.
		assertEquals(UpdateCheckerNew.getLatestFirmwareInfo(module).getUrl(), view.getData().toString());
		assertTrue(view.getData().toString().startsWith("http://127.0.0.1:" + Servers.cloud.port() + "/software/"));
	}

	@Test
	public void theServersNewerFirmwareIsDownloadedAndMarkedOnTheFirmwareRow() throws Exception {
		byte[] firmware = "Compass firmware 2.1.0".getBytes();
		Servers.cloud.publishSoftware("Compass", "2.1.0", firmware, "Sharper video");
		// A connected camera of model Compass at 2.0.0, one release behind the published 2.1.0.
		DeviceInfo camera = new DeviceInfo(new JSONObject().put("ModelName", "Compass").put("Name", "Compass_77")
				.put("SerialNumber", "CP77").put("Version", "2.0.0"));
		UpdateCheckerNew.addConnectedCamModule(camera);
		Phone.join("home");
		int id = Servers.cloud.addAccount("setuser4", "set4@example.com", "", "secret4");
		logIn("setuser4", "secret4");
		onlineHome();
		waitFor("the software list", () -> "2.1.0".equals(keptVersion("Compass")));
		// isNeedUpgrade is false while only the list is kept, and it turns true below once the
		// file is downloaded.
		assertFalse(UpdateCheckerNew.isNeedUpgrade(camera));

		// The next time the online home opens, on Wi-Fi, the kept list leads to the download.
		onlineHome();
		// The download runs in TaskService, which Robolectric does not start by itself, so the
		// started intents are handed to it here.
		Robo.runStartedServices();
		// The name comes from the model and the version without its dots: 2.1.0 gives
		// Compass_210.zip.
		File zip = new File(FileUtil.getDownloadPath(), "Compass_210.zip");
		// The download is complete when the file's length reaches the size the server listed.
		waitFor("the firmware download", () -> zip.length() == UpdateCheckerNew.getLatestFirmwareInfo("Compass").getFilesize());
		// The download is a zip that holds Compass.bin with exactly the published bytes.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			assertEquals("Compass.bin", in.getNextEntry().getName());
			assertArrayEquals(firmware, in.readAllBytes());
		}
		assertTrue(UpdateCheckerNew.isNeedUpgrade(camera));
		UserSettingActivity settings = userSettings();
		// tv_new on the firmware row marks the downloaded upgrade.
		assertEquals(View.VISIBLE, row(settings, R.string.fireware_upgrade).findViewById(R.id.tv_new).getVisibility());
	}

	@Test
	public void onlyAHigherVersionThanTheOwnIsOffered() throws Exception {
		// Two releases of one model, of which 3.4.2 is the newer.
		Servers.cloud.publishSoftware("Rule Cam", "3.4.2", new byte[] { 1 }, "");
		Servers.cloud.publishSoftware("Rule Cam", "3.4.0", new byte[] { 2 }, "");
		Servers.cloud.publishSoftware("Other Cam", "1.0.1", new byte[] { 3 }, "");
		// Fetches the list directly, without any screen.
		UpdateCheckerNew.downloadUpdateInfo(RuntimeEnvironment.getApplication());
		// Waits on Other Cam's entry as the sign that the fetched list was kept.
		waitFor("the software list", () -> "1.0.1".equals(keptVersion("Other Cam")));
		// The server lists the newest release of each model only.
		assertEquals("3.4.2", keptVersion("Rule Cam"));
		Context context = RuntimeEnvironment.getApplication();
		// 3.4.1 is below 3.4.2, so a newer version exists.
		assertTrue(UpdateCheckerNew.checkExistNewVersion(context, "Rule Cam", "3.4.1"));
		// The model matches regardless of case, and an own version with a leading V still compares
		// as 3.3.9.
		assertTrue(UpdateCheckerNew.checkExistNewVersion(context, "rule cam", "V3.3.9"));
		// An equal or higher own version gets no offer, and neither does an unlisted or a null
		// model.
		assertFalse(UpdateCheckerNew.checkExistNewVersion(context, "Rule Cam", "3.4.2"));
		assertFalse(UpdateCheckerNew.checkExistNewVersion(context, "Rule Cam", "3.5.0"));
		assertFalse(UpdateCheckerNew.checkExistNewVersion(context, "Unknown Cam", "0.0.1"));
		assertFalse(UpdateCheckerNew.checkExistNewVersion(context, null, "0.0.1"));
	}

	@Test
	public void laterInTheUpgradeReminderIsKeptForThatVersion() {
		// A plain Activity is enough to host the popup.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(UpdateCheckerNew.isUserCheckUpgradeLater(context, "Later Cam", "1.2.0"));
		UpdateCheckerNew.upgradeMsgPopup(activity, "Later Cam", "Later Cam", "1.2.0", null);
		// The negative button is Later, and it closes the alert.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(latestAlert().isShowing());
		// Later is kept for 1.2.0 and any lower version, but not for 1.2.1.
		assertTrue(UpdateCheckerNew.isUserCheckUpgradeLater(context, "Later Cam", "1.2.0"));
		assertTrue(UpdateCheckerNew.isUserCheckUpgradeLater(context, "Later Cam", "1.1.9"));
		assertFalse(UpdateCheckerNew.isUserCheckUpgradeLater(context, "Later Cam", "1.2.1"));
	}

	/** The row of the online home's left menu whose tag is the option. */
	private static View menuRow(Activity home, int option) {
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.ll_menu_bg);
		// The loop starts at 1, so the menu's first child is never matched. Tags are compared as
		// strings, so a tag works whether it is an Integer or a String.
		for (int i = 1; i < menu.getChildCount(); i++)
			if (String.valueOf(option).equals(String.valueOf(menu.getChildAt(i).getTag())))
				return menu.getChildAt(i);
		throw new AssertionError("no menu row " + option);
	}

	/** Changes the name in the general settings' account page: taps the name, types, presses done. */
	private static void rename(GenSettingActivity settings, String name) {
		assertTrue(settings.findViewById(R.id.ll_info).performClick());
		// The name is typed into the latest dialog's dt_input, and rl_title_right submits it.
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.dt_input)).setText(name);
		assertTrue(input.findViewById(R.id.rl_title_right).performClick());
	}

	@Test
	public void generalSettingsKeepAChangedUsername() {
		int id = Servers.cloud.addAccount("setuser5", "set5@example.com", "", "secret5");
		// setuser6 holds the name that the second rename tries.
		Servers.cloud.addAccount("setuser6", "set6@example.com", "", "secret6");
		logIn("setuser5", "secret5");
		// Joined after login and before the online home opens.
		Phone.join("home");
		MainBGActivity home = onlineHome();
		// The general settings open from the left menu's row tagged MENU_SETTING.
		assertTrue(menuRow(home, MenuOption.MENU_SETTING).performClick());
		GenSettingActivity settings = next(home, GenSettingActivity.class);
		settle();

		rename(settings, "setuser5new");
		// The rename goes to the server, and the controller's username changes only after the
		// reply.
		waitFor("the new name", () -> "setuser5new".equals(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername()));
		assertEquals(id, Servers.cloud.findUserId("setuser5new"));
		// The server renamed the same account, which keeps its id.
		assertEquals(-1, Servers.cloud.findUserId("setuser5"));
		assertEquals("setuser5new", PreferenceUtil.getString("user"));
		// The stored session JSON carries the new name in quotes.
		assertTrue(PreferenceUtil.getString("LoginSesion").contains("\"setuser5new\""));
		assertEquals("setuser5new", ((TextView) settings.findViewById(R.id.tv_owner)).getText().toString());

		// A name another account holds is refused, and the own name stays.
		rename(settings, "setuser6");
		// The refusal is shown as the username_exist_hint dialog.
		String taken = settings.getString(R.string.username_exist_hint);
		waitFor("the refusal", () -> taken.equals(Robo.message(ShadowDialog.getLatestDialog())));
		assertEquals(id, Servers.cloud.findUserId("setuser5new"));
		// The controller keeps its name after the refusal.
		assertEquals("setuser5new", WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername());
	}

	/** Taps the help row, opens the page screen it starts and gives the page its web view loads. */
	private static String helpPage(Activity help, int label, String title) throws Exception {
		tap(help, label);
		MenuRightCamSettingSetUrlItem page = next(help, MenuRightCamSettingSetUrlItem.class);
		// The title plus a newline matches a whole line from texts, not part of a longer text.
		assertTrue(texts(page.getWindow().getDecorView()).contains(title + "\n"));
		String url = shadowOf((WebView) page.findViewById(R.id.wv_main)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/"));
		try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
			// Every help page asset is expected to contain an h1 heading.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>"));
		}
		return url;
	}

	@Test
	public void helpRowsOpenTheirPagesFromTheAppsAssets() throws Exception {
		Servers.cloud.addAccount("setuser7", "set7@example.com", "", "secret7");
		logIn("setuser7", "secret7");
		UserSettingActivity settings = userSettings();
		tap(settings, R.string.setting_help);
		// Opened through the settings row, so the help rows' intents come from this screen.
		UserSettingHelpActivity help = next(settings, UserSettingHelpActivity.class);
		settle();
		// Without a zh qualifier, the English pages, the ones named with _en, are loaded.
		assertEquals("file:///android_asset/directcam_help_en.html",
				helpPage(help, R.string.setting_help_wifi_direct, help.getString(R.string.menu_right_cam_setting_direct_connect)));
		assertEquals("file:///android_asset/cloudcam_help_en.html",
				helpPage(help, R.string.setting_help_bind_cam, help.getString(R.string.menu_right_cam_setting_register)));
	}

	@Test
	public void aChinesePhoneGetsTheChineseHelpPages() throws Exception {
		// With the zh qualifier, the pages without _en are loaded.
		RuntimeEnvironment.setQualifiers("zh");
		Servers.cloud.addAccount("setuser8", "set8@example.com", "", "secret8");
		logIn("setuser8", "secret8");
		// Built directly rather than through the settings screens, though a sign-in still comes
		// first.
		UserSettingHelpActivity help = Robolectric.buildActivity(UserSettingHelpActivity.class).setup().get();
		settle();
		assertEquals("file:///android_asset/directcam_help.html",
				helpPage(help, R.string.setting_help_wifi_direct, help.getString(R.string.menu_right_cam_setting_direct_connect)));
		assertEquals("file:///android_asset/cloudcam_help.html",
				helpPage(help, R.string.setting_help_bind_cam, help.getString(R.string.menu_right_cam_setting_register)));
	}

	@Test
	public void aboutShowsTheAppsAndTheCamerasVersions() {
		// The receiver from an earlier test's app would still hold that app's RemoteCam, so it is
		// dropped before this app's camera screens open.
		Robo.forgetRemoteCam();
		// Joins the camera's Wi-Fi, so the home screen talks to the camera server.
		Phone.join("camera");
		try {
			WifiDirectHomeAllNewActivity home = Robolectric.buildActivity(WifiDirectHomeAllNewActivity.class).setup().get();
			settle();
			assertTrue(home.findViewById(R.id.iv_setting).performClick());
			WifiDirectCamSettingNewActivity camSettings = next(home, WifiDirectCamSettingNewActivity.class);
			// The settings rows appear once the camera's settings arrive, so the test waits for
			// the about row.
			waitFor("the camera's settings", () -> hasRow(camSettings, R.string.about));
			tap(camSettings, R.string.about);
			AboutActivity about = next(camSettings, AboutActivity.class);
			// The app's version, followed by the version the camera server reports.
			assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
			assertEquals("3.0.2.0", ((TextView) about.findViewById(R.id.tv_dev_version)).getText().toString());
		} finally {
			// Runs even when an assert fails, so later tests get no events from this camera
			// channel.
			Robo.closeChannel();
		}
	}

	@Test
	public void theTestScreenPlaysItsStreamsInTurnFromThisMachine() {
		String host = "http://127.0.0.1:" + Servers.cloud.port() + "/";
		// Each new TestActivity plays the next stream; five runs cover four streams and then the
		// first again.
		String[] played = new String[5];
		for (int i = 0; i < played.length; i++) {
			TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
			// The VideoView is the content view's first child.
			VideoView video = (VideoView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
			played[i] = shadowOf(video).getVideoPath();
			assertTrue(played[i], played[i].startsWith(host));
		}
		assertTrue(played[0].endsWith("quality=0"));
		assertTrue(played[1].endsWith("quality=1"));
		assertTrue(played[2].endsWith("quality=2"));
		// The fourth stream is an HLS timeshift playlist.
		assertTrue(played[3].startsWith(host + "hls/timeshift/") && played[3].endsWith(".m3u8"));
		// The fifth run plays the first stream again, so the streams cycle with a period of four.
		assertEquals(played[0], played[4]);
	}
}
