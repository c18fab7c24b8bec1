/*
 * Drives the app's A9 camera screens under Robolectric against the local camera server Servers.a9
 * and checks each job by reading that server's state after clicks: its files, mode, recording
 * flag, session count and settings. servers() starts the servers once and installs a JVM-wide
 * proxy selector. The selector records into sRequests every URI that the app's HttpURLConnection
 * requests resolve, and routes the two fixed camera hosts to a proxy address. After each test,
 * nothingWentToTheFixedAddresses fails if any logged URI named those hosts, then clears the log.
 * startHome joins the "a9" network and goes from WelcomeActivity to the home screen; each test
 * then reaches the next screen through next(...), and the last test feeds reply bodies to the
 * parsers directly.
 */
package com.welvirix;

import static com.welvirix.Robo.adapter;
import static com.welvirix.Robo.cell;
import static com.welvirix.Robo.editAction;
import static com.welvirix.Robo.last;
import static com.welvirix.Robo.listView;
import static com.welvirix.Robo.newest;
import static com.welvirix.Robo.next;
import static com.welvirix.Robo.rowOf;
import static com.welvirix.Robo.runStartedServices;
import static com.welvirix.Robo.select;
import static com.welvirix.Robo.settle;
import static com.welvirix.Robo.shownFiles;
import static com.welvirix.Robo.texts;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.A9boss.model.A9CamSetting;
import com.midenor.A9boss.model.CamInfo;
import com.midenor.boss.ctrl.BossController;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.welvirix.activity.A9WifiDirectBaseActivity;
import com.welvirix.activity.A9WifiDirectCamSettingActivity;
import com.welvirix.activity.A9WifiDirectFilesActivity;
import com.welvirix.activity.A9WifiDirectHomeActivity;
import com.welvirix.activity.A9WifiDirectShootActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.model.SettingItem;
import com.zenlaren.GoProController.HTMLFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The A9 camera's jobs from the program's start on its Wi-Fi: home and shooting, files, settings,
 * each against the stand-in camera (Servers.a9), and the reply rules they rest on. Every request
 * the app makes through HttpURLConnection is logged by a proxy selector, which also refuses the
 * camera's fixed addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class A9CameraTest {
	/**
	 * The proxy selector adds to this list from whatever thread opens a connection, while the test
	 * thread reads it. synchronizedList guards each single add, and every reader iterates over a
	 * copy made with new ArrayList rather than the live list.
	 */
	private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Kept so that restoreProxySelector can put the JVM-wide selector back after the class;
	 * otherwise later test classes would keep logging and rerouting through this one.
	 */
	private static ProxySelector sDefaultSelector;

	@BeforeClass
	public static void servers() throws Exception {
		// The servers are started once for the class; Servers.a9 supplies the camera port and the
		// state the tests assert on.
		Servers.start();
		sDefaultSelector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI is logged before the host check, rerouted or not, so both sent() and
				// the @After check see all of them.
				sRequests.add(uri.toString());
				if (uri.getHost().equals("192.168.42.1") || uri.getHost().equals("10.98.32.1"))
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			// Left empty: connection failures are not recorded, and only the URIs logged in select
			// are checked.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	@AfterClass
	public static void restoreProxySelector() {
		ProxySelector.setDefault(sDefaultSelector);
	}

	@After
	public void nothingWentToTheFixedAddresses() {
		// Clears the server address held by BossController so that the next test starts without
		// it.
		BossController.setServerIp(null);
		// Iterates over a copy because app threads may still be appending. The assertion message
		// is the offending URI.
		for (String request : new ArrayList<String>(sRequests))
			assertFalse(request, request.contains("//192.168.42.1") || request.contains("//10.98.32.1"));
		// Cleared after the check so that each test's sent() sees only its own requests.
		sRequests.clear();
	}

	@Test
	public void homeSetsTheClockReadsTheInfoAndShoots() throws Exception {
		// Puts the camera's clock years away from now before the app connects. The assertion after
		// startHome can then only pass if the home screen wrote the current time.
		camera("/datetime?date=2001-2-3&time=4:5:6");
		// Puts the camera in record mode before the app starts, so the shoot screen's mode query
		// finds it already in rec.
		camera("/ctrl/mode?action=to_rec");
		A9WifiDirectHomeActivity home = startHome();
		// A difference of under 60 seconds from the test's clock, in either direction, counts as
		// set; the 2001 date set above would miss by years.
		assertTrue(Duration.between(Servers.a9.getDateTime(), LocalDateTime.now()).abs().getSeconds() < 60);

		home.findViewById(R.id.rl_preview).performClick();
		A9WifiDirectShootActivity shoot = next(home, A9WifiDirectShootActivity.class);
		// The shoot screen asks for the mode when it starts; settle then lets the reply be handled
		// before any click.
		waitFor("mode query", () -> sent("/ctrl/mode?action=query"));
		settle();
		// Baseline count of files. Each recording or photo adds one file to 100MEDIA, so files + 1
		// and files + 2 below count them.
		int files = Servers.a9.getFiles("100MEDIA").size();

		// The query answered "rec_idle": the camera counts as in "rec", so recording starts at once.
		shoot.findViewById(R.id.newshoot_iv_record_start).performClick();
		waitFor("recording", () -> Servers.a9.isRecording());
		// No to_rec request may have been sent, because the camera was already in rec.
		assertFalse(sent("to_rec"));
		// Waits until the app shows the stop button before clicking it.
		waitFor("stop button", () -> shoot.findViewById(R.id.iv_btn_record_stop).getVisibility() == View.VISIBLE);
		shoot.findViewById(R.id.iv_btn_record_stop).performClick();
		waitFor("stopped", () -> !Servers.a9.isRecording());
		assertEquals(files + 1, Servers.a9.getFiles("100MEDIA").size());

		// A photo switches the camera to capture first; recording again switches it back.
		shoot.findViewById(R.id.newshoot_capture_photo).performClick();
		waitFor("photo", () -> Servers.a9.getFiles("100MEDIA").size() == files + 2);
		// The photo leaves the camera in cap mode, and the newest file in 100MEDIA is a JPG.
		assertEquals("cap", Servers.a9.getMode());
		assertTrue(last(Servers.a9.getFiles("100MEDIA")).endsWith(".JPG"));
		shoot.findViewById(R.id.newshoot_iv_record_start).performClick();
		// Both conditions must hold: the app has switched the mode back to rec and has started
		// recording.
		waitFor("recording again", () -> Servers.a9.isRecording() && Servers.a9.getMode().equals("rec"));
		shoot.findViewById(R.id.iv_btn_record_stop).performClick();
		waitFor("stopped again", () -> !Servers.a9.isRecording());

		// 50 s without a reply sends the keep-alive.
		int sessions = Servers.a9.getSession();
		// Advances the main looper's clock by 51 s, just past the 50 s keep-alive interval, so the
		// timer fires. A rising session count on the camera shows that the keep-alive was sent,
		// and the shoot screen must still be open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		waitFor("keep-alive", () -> Servers.a9.getSession() > sessions);
		assertFalse(shoot.isFinishing());
	}

	@Test
	public void filesAreListedShownDownloadedAndDeleted() throws Exception {
		A9WifiDirectHomeActivity home = startHome();
		home.findViewById(R.id.rl_files).performClick();
		A9WifiDirectFilesActivity files = next(home, A9WifiDirectFilesActivity.class);
		// The list counts as loaded once it shows as many entries as 100MEDIA holds.
		waitFor("list", () -> shownFiles(files).size() == Servers.a9.getFiles("100MEDIA").size());
		List<String> names = new ArrayList<String>();
		for (HTMLFile file : shownFiles(files))
			names.add(file.getNameWithExtend());
		// Sorted because the screen's order is not under test; the equality below requires
		// getFiles to return the names in the same sorted order.
		Collections.sort(names);
		assertEquals(Servers.a9.getFiles("100MEDIA"), names);
		// The newest photo's thumbnail is the camera's picture.
		HTMLFile photo = newest(files, 1);
		String name = photo.getNameWithExtend();
		// The camera's own bytes are the reference for both the thumbnail size and the downloaded
		// file.
		byte[] bytes = Servers.a9.getFile("100MEDIA", name);
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
		// Polled until the cell's drawable is a bitmap with the picture's exact width and height;
		// a placeholder of any other size or type keeps the wait going.
		waitFor("thumbnail", () -> {
			Drawable thumbnail = ((ImageView) cell(files, photo).findViewById(R.id.iv_iamge)).getDrawable();
			return thumbnail instanceof BitmapDrawable && ((BitmapDrawable) thumbnail).getBitmap().getWidth() == picture.getWidth()
					&& ((BitmapDrawable) thumbnail).getBitmap().getHeight() == picture.getHeight();
		});

		// Download it through the task service.
		select(files, photo);
		// Edit action 1 is the download here; action 0 below is the delete.
		editAction(files, 1).performClick();
		// Runs the service that the download action started; without this step the file is never
		// written.
		runStartedServices();
		File saved = new File(FileUtil.getDownloadPath(), name);
		// The download is complete when the saved file reaches the camera file's length; the byte
		// comparison then checks the content.
		waitFor("download", () -> saved.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

		// Delete it on the camera.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The photo is selected again before the delete action.
		select(files, photo);
		editAction(files, 0).performClick();
		// The delete request goes out only after the confirm dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> !Servers.a9.getFiles("100MEDIA").contains(name));
		waitFor("success", () -> texts(ShadowDialog.getLatestDialog()).contains(files.getString(R.string.success)));
		// After the camera deletes the file and success is shown, the entry is gone from the
		// screen's list.
		assertFalse(shownFiles(files).contains(photo));
	}

	@Test
	public void settingsAreReadChangedAndTheCameraIdentityShown() throws Exception {
		A9WifiDirectHomeActivity home = startHome();
		// The hidden production option (five taps on the title) shows sn, mac and sw.
		for (int i = 0; i < 5; i++)
			home.findViewById(R.id.tv_title_text).performClick();
		// Item 0 of the menu opened by the five taps shows the identity dialog; texts collects all
		// of its text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String identity = texts(ShadowDialog.getLatestDialog());
		assertTrue(identity, identity.contains(Servers.a9.getSn()) && identity.contains(Servers.a9.getMac())
				&& identity.contains(Servers.a9.getSw()));

		home.findViewById(R.id.rl_settings).performClick();
		A9WifiDirectCamSettingActivity settings = next(home, A9WifiDirectCamSettingActivity.class);
		AbsListView list = listView(settings);
		int shown = 0;
		SettingItem movfmt = null;
		// Walks the whole adapter, counting only ITEM_SETTING rows. Each of those must show the
		// camera's current value at its cur_position.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			Object item = adapter(list).getItem(i);
			if (item instanceof SettingItem && ((SettingItem) item).itemType == SettingItem.ITEM_SETTING) {
				SettingItem setting = (SettingItem) item;
				assertEquals(setting.jsonName, Servers.a9.getSetting(setting.jsonName), setting.seletion[setting.cur_position].value);
				shown++;
				if (setting.jsonName.equals("movfmt"))
					movfmt = setting;
			}
		}
		// Exactly four setting rows are expected.
		assertEquals(4, shown);
		// The version row carries the camera's software version.
		assertTrue(version(list).contains(Servers.a9.getSw()));

		// Pick another video format in its row's dialog: the camera takes it.
		int choice = movfmt.cur_position == 0 ? 1 : 0;
		String value = movfmt.seletion[choice].value;
		rowOf(settings, movfmt).performClick();
		// Chooses that entry in the row's dialog. The test then waits first for the camera's new
		// value and then for the save-success dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		waitFor("setting", () -> value.equals(Servers.a9.getSetting("movfmt")));
		waitFor("saved", () -> texts(ShadowDialog.getLatestDialog()).contains(settings.getString(R.string.setup_save_sucess)));
	}

	@Test
	public void homeStaysLockedWhenTheInfoFails() {
		// Saved so that the finally block can restore it and later tests reach the camera again.
		String host = System.getProperty("a9.host");
		// Points the app at port 1 on the loopback address, where the camera server is not
		// listening, so reading the camera info fails.
		System.setProperty("a9.host", "127.0.0.1:1");
		try {
			// startHome(false) skips the wait for the buttons, which never become enabled here.
			A9WifiDirectHomeActivity home = startHome(false);
			waitFor("fail dialog", () -> texts(ShadowDialog.getLatestDialog()).contains(home.getString(R.string.read_cam_info_fail)));
			// All three entry buttons stay disabled after the failure.
			assertFalse(home.findViewById(R.id.rl_preview).isEnabled());
			assertFalse(home.findViewById(R.id.rl_files).isEnabled());
			assertFalse(home.findViewById(R.id.rl_settings).isEnabled());
		} finally {
			System.setProperty("a9.host", host);
		}
	}

	@Test
	public void aSilentCamerasScanCheckAnswersOnceAndLetsItsReceiverGo() throws Exception {
		A9WifiDirectHomeActivity home = startHome();
		Intent scan = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The scan results are set to an empty list before the check runs.
		shadowOf((WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new ArrayList<ScanResult>());
		// The receiver count before the check, so that both the added receiver and its removal can
		// be measured.
		int listening = shadowOf(home.getApplication()).getReceiversForIntent(scan).size();
		// checkWifiDisturb is declared on A9WifiDirectBaseActivity and is not accessible from
		// here, so it is looked up on that class and opened with setAccessible.
		Method check = A9WifiDirectBaseActivity.class.getDeclaredMethod("checkWifiDisturb", int.class);
		check.setAccessible(true);
		check.invoke(home, R.string.error_cam_noresponse);
		// The check registers exactly one receiver for scan results.
		assertEquals(listening + 1, shadowOf(home.getApplication()).getReceiversForIntent(scan).size());
		home.sendBroadcast(scan);
		// Delivers the broadcast on the main looper. The receiver must show the message it was
		// given and unregister, bringing the count back to its earlier value.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(home.getString(R.string.error_cam_noresponse)));
		assertEquals(listening, shadowOf(home.getApplication()).getReceiversForIntent(scan).size());
	}

	@Test
	public void repliesAreCodeZeroOrFailure() throws Exception {
		// A controller built directly, with no screen involved.
		A9BossController boss = new A9BossController();
		List<Object> got = new ArrayList<Object>();
		// A refused request: code -1 and no setting.
		boss.getSetting("nosuch", (code, setting) -> {
			got.add(code);
			got.add(setting);
		});
		// The callback adds the code and then the setting, so two entries mean it has run.
		waitFor("reply", () -> got.size() == 2);
		assertEquals(-1, got.get(0));
		assertNull(got.get(1));

		// The mode is read only from a code-0 reply with a msg; a missing msg turns it into -1.
		List<String> modes = new ArrayList<String>();
		A9BossController.OnCommonResWithStrListener mode = (code, msg) -> modes.add(code + ":" + msg);
		// Raw reply bodies go straight to onReceiveData. Code 0 with a msg gives 0:cap_idle, and
		// code 0 without a msg gives -1:null. Code 2 keeps 2 but drops the msg, giving 2:null.
		// Text that does not parse gives -1:null.
		boss.onReceiveData(A9BossController.CMD_MODE_SWITCH, "{\"code\":0,\"desc\":\"ok\",\"msg\":\"cap_idle\"}", 0, mode);
		boss.onReceiveData(A9BossController.CMD_MODE_SWITCH, "{\"code\":0,\"desc\":\"ok\"}", 0, mode);
		boss.onReceiveData(A9BossController.CMD_MODE_SWITCH, "{\"code\":2,\"msg\":\"rec_idle\"}", 0, mode);
		boss.onReceiveData(A9BossController.CMD_MODE_SWITCH, "not json", 0, mode);
		assertEquals(Arrays.asList("0:cap_idle", "-1:null", "2:null", "-1:null"), modes);

		// Missing keys read as null.
		A9CamSetting setting = new A9CamSetting(new JSONObject("{\"code\":0,\"key\":\"movfmt\"}"));
		assertEquals("movfmt", setting.getKey());
		assertNull(setting.getValue());
		CamInfo info = new CamInfo(new JSONObject("{\"code\":0,\"sn\":\"S1\"}"));
		assertEquals("S1", info.getSn());
		assertNull(info.getMac());
	}

	private static A9WifiDirectHomeActivity startHome() {
		return startHome(true);
	}

	/** From the launcher on the A9 Wi-Fi to the A9 home, waiting for its buttons when asked. */
	private static A9WifiDirectHomeActivity startHome(boolean ready) {
		// Joins the "a9" network first, so that WelcomeActivity is expected to start the A9 home
		// screen.
		Phone.join("a9");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		A9WifiDirectHomeActivity home = next(welcome, A9WifiDirectHomeActivity.class);
		if (ready)
			waitFor("camera info", () -> home.findViewById(R.id.rl_settings).isEnabled());
		return home;
	}

	/**
	 * A substring search over a copy of the request log.
	 */
	private static boolean sent(String part) {
		for (String request : new ArrayList<String>(sRequests))
			if (request.contains(part))
				return true;
		return false;
	}

	/** A GET to the stand-in camera, as the camera's own protocol, to set it up for a test. */
	private static void camera(String path) throws IOException {
		// Proxy.NO_PROXY bypasses the installed selector, so these setup calls never enter
		// sRequests and cannot affect sent() or the @After check. The whole body is read so that
		// the request completes before the method returns.
		try (InputStream in = new URL("http://127.0.0.1:" + Servers.a9.port() + path).openConnection(Proxy.NO_PROXY).getInputStream()) {
			in.readAllBytes();
		}
	}

	/** The text of the settings list's version row. */
	private static String version(AbsListView list) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			Object item = adapter(list).getItem(i);
			if (item instanceof SettingItem && ((SettingItem) item).itemText == R.string.version)
				return ((SettingItem) item).info;
		}
		// Returns an empty string when no row carries the version text.
		return "";
	}
}
