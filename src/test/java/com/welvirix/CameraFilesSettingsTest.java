package com.welvirix;

import static com.welvirix.Robo.adapter;
import static com.welvirix.Robo.camera;
import static com.welvirix.Robo.cell;
import static com.welvirix.Robo.closeChannel;
import static com.welvirix.Robo.editAction;
import static com.welvirix.Robo.forgetRemoteCam;
import static com.welvirix.Robo.last;
import static com.welvirix.Robo.listView;
import static com.welvirix.Robo.newest;
import static com.welvirix.Robo.recorder;
import static com.welvirix.Robo.next;
import static com.welvirix.Robo.rowOf;
import static com.welvirix.Robo.runStartedServices;
import static com.welvirix.Robo.select;
import static com.welvirix.Robo.settle;
import static com.welvirix.Robo.shownFiles;
import static com.welvirix.Robo.texts;
import static com.welvirix.Robo.views;
import static com.welvirix.Robo.waitForCall;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.ImageView;

import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.welvirix.activity.ComfirmResetWifiHintActivity;
import com.welvirix.activity.PlaybackVideoActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.activity.WifiDirectCamSettingActivity;
import com.welvirix.activity.WifiDirectCamSettingNewActivity;
import com.welvirix.activity.WifiDirectFilesActivity;
import com.welvirix.activity.WifiDirectFilesNewActivity;
import com.welvirix.activity.WifiDirectHomeAllNewActivity;
import com.welvirix.activity.WifiDirectHomeNewActivity;
import com.welvirix.bar.GroupListHTMLFileBar;
import com.welvirix.dialog.HTMLFileViewDialog;
import com.welvirix.model.SettingItem;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.GoProController.HtmlFileListLoader;
import com.zenlaren.models.GroupViewItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import standin.PhoneMedia;

/**
 * The files and settings jobs of the camera at 192.168.42.1 against the stand-in camera
 * (Servers.camera): its DCIM files listed, downloaded, played and deleted; its settings read and
 * changed, its Wi-Fi password and card; and the reply rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesSettingsTest {
	private static String sSsid, sPassword;

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
		sSsid = Servers.camera.getSsid();
		sPassword = Servers.camera.getPassword();
	}

	@Before
	public void newProcess() {
		forgetRemoteCam();
	}

	/** Closes this app's channel and gives the camera back its defaults, Wi-Fi and media. */
	@After
	public void restoreCamera() throws IOException {
		closeChannel();
		camera("fd_restore_camera_default_setting");
		camera("fd_set_ap_ssid&ssid=" + sSsid + "&password=" + sPassword);
		haveVideoAndPhoto();
	}

	@Test
	public void filesAreListedDownloadedPlayedAndDeleted() throws Exception {
		haveVideoAndPhoto();
		WifiDirectHomeNewActivity home = startHome();
		home.findViewById(R.id.rl_files).performClick();
		WifiDirectFilesActivity files = next(home, WifiDirectFilesActivity.class);
		waitFor("list", () -> names(shownFiles(files)).equals(media()));
		HTMLFile video = newest(files, 0), photo = newest(files, 1);
		// The video's cell shows the camera's .THM picture.
		byte[] thm = Servers.camera.getFile(video.getName() + ".THM");
		int thmWidth = ImageIO.read(new ByteArrayInputStream(thm)).getWidth();
		waitFor("thumbnail", () -> {
			Drawable d = ((ImageView) cell(files, video).findViewById(R.id.iv_iamge)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == thmWidth;
		});

		// Download the photo through the edit bar and the task service.
		select(files, photo);
		editAction(files, 1).performClick();
		runStartedServices();
		byte[] bytes = Servers.camera.getFile(photo.getNameWithExtend());
		File saved = new File(FileUtil.getDownloadPath(), photo.getNameWithExtend());
		waitFor("download", () -> saved.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		ShadowDialog.getLatestDialog().dismiss();

		// Open the video in the viewer and play it.
		cell(files, video).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer instanceof HTMLFileViewDialog);
		waitFor("play button", () -> shown(views(viewer.getWindow().getDecorView(), R.id.iv_play)) != null);
		shown(views(viewer.getWindow().getDecorView(), R.id.iv_play)).performClick();
		PlaybackVideoActivity player = next(files, PlaybackVideoActivity.class);
		assertEquals(video.getBigFileUrl(), ((HTMLFile) player.getIntent().getSerializableExtra("htmlfileobject")).getBigFileUrl());
		settle();
		assertFalse(player.isFinishing());
		// Off the camera's Wi-Fi, with the camera out of range, the viewer still closes.
		Phone.join("home");
		shadowOf((WifiManager) files.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new ArrayList<ScanResult>());
		viewer.dismiss();
		assertFalse(viewer.isShowing());
		Phone.join("camera");

		// Delete the video: its whole group leaves the card.
		select(files, video);
		editAction(files, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> Servers.camera.getFile(video.getNameWithExtend()) == null);
		assertFalse(Servers.camera.getFiles().toString().contains(video.getName()));
		waitFor("success", () -> texts(ShadowDialog.getLatestDialog()).contains(files.getString(R.string.success)));
		assertFalse(shownFiles(files).contains(video));
	}

	@Test
	public void aDeleteTheCameraRefusesEndsWithoutSuccessAndReloadsTheList() throws Exception {
		haveVideoAndPhoto();
		WifiDirectHomeNewActivity home = startHome();
		home.findViewById(R.id.rl_files).performClick();
		WifiDirectFilesActivity files = next(home, WifiDirectFilesActivity.class);
		waitFor("list", () -> names(shownFiles(files)).equals(media()));
		HTMLFile photo = newest(files, 1);
		// The photo leaves the card on the camera's side first: the app's delete is refused.
		camera("fd_del_media_file&type=1&name=" + photo.getNameWithExtend());
		select(files, photo);
		editAction(files, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog deleting = ShadowDialog.getLatestDialog();
		waitFor("refused", () -> !deleting.isShowing());
		settle();
		assertFalse(texts(ShadowDialog.getLatestDialog()).contains(files.getString(R.string.success)));
		waitFor("reloaded", () -> names(shownFiles(files)).equals(media()));
	}

	@Test
	public void newFilesScreenDownloadsAndDeletesFromTheViewerAndListsTheDownloadLocally() throws Exception {
		haveVideoAndPhoto();
		WifiDirectHomeAllNewActivity home = startNewHome();
		home.findViewById(R.id.iv_cam_file).performClick();
		WifiDirectFilesNewActivity files = next(home, WifiDirectFilesNewActivity.class);
		waitFor("list", () -> names(shownFiles(files)).equals(media()));
		HTMLFile photo = newest(files, 1);

		cell(files, photo).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		View bar = last(views(viewer.getWindow().getDecorView(), R.id.ll_bottom_content_bar));
		// The viewer's actions: 0 delete, 1 download.
		((ViewGroup) bar).getChildAt(1).performClick();
		runStartedServices();
		File saved = new File(FileUtil.getDownloadPath(), photo.getNameWithExtend());
		byte[] bytes = Servers.camera.getFile(photo.getNameWithExtend());
		waitFor("download", () -> saved.length() == bytes.length);

		((ViewGroup) bar).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> Servers.camera.getFile(photo.getNameWithExtend()) == null);
		assertFalse(Servers.camera.getFiles().contains(photo.getName() + ".THM"));

		// The downloaded photo is on the phone's storage: the screen's local tab lists it.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		viewer.dismiss();
		files.findViewById(R.id.ll_btn_video).performClick();
		waitFor("local tab", () -> shownFiles(files, File.class).contains(saved));
	}

	@Test
	public void settingsAreReadAndChangedTheWifiPasswordResetAndTheCardFormatted() throws Exception {
		haveVideoAndPhoto();
		WifiDirectHomeNewActivity home = startHome();
		home.findViewById(R.id.rl_settings).performClick();
		WifiDirectCamSettingActivity settings = next(home, WifiDirectCamSettingActivity.class);
		waitFor("settings", () -> setting(settings, "vres") != null);
		// Each row shows the camera's value: the key a row sends is reported under a status tag.
		assertEquals(Servers.camera.getSetting("video_res"), value(setting(settings, "vres")));
		assertEquals(Servers.camera.getSetting("photo_res"), value(setting(settings, "pres")));
		assertEquals(Servers.camera.getSetting("led_indicator"), value(setting(settings, "led")));

		// Pick another video resolution in its row's dialog: the camera takes it, and the screen
		// opened again shows it.
		SettingItem vres = setting(settings, "vres");
		int choice = vres.cur_position == 0 ? 1 : 0;
		String picked = vres.seletion[choice].value;
		rowOf(settings, vres).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		waitFor("setting", () -> picked.equals(Servers.camera.getSetting("video_res")));
		WifiDirectCamSettingActivity again = Robolectric.buildActivity(WifiDirectCamSettingActivity.class, settings.getIntent()).setup().get();
		waitFor("settings again", () -> setting(again, "vres") != null);
		assertEquals(picked, value(setting(again, "vres")));

		// A new Wi-Fi password: the camera keeps its network name (the phone's network) with it.
		rowOf(settings, row(settings, R.string.reset_wifi_pwd)).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dt_input)).setText("camera2024");
		input.findViewById(R.id.rl_title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ComfirmResetWifiHintActivity hint = next(settings, ComfirmResetWifiHintActivity.class);
		assertEquals("camera2024", hint.getIntent().getStringExtra("EXTRA_RESET_WIFI_PWD"));
		assertEquals("camera2024", Servers.camera.getPassword());
		assertEquals("ParaShootPM_1234", Servers.camera.getSsid());

		// Format the card.
		rowOf(settings, row(settings, R.string.format_card)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("formatted", () -> Servers.camera.getFiles().isEmpty());
		waitFor("success", () -> texts(ShadowDialog.getLatestDialog()).contains(settings.getString(R.string.success)));
	}

	@Test
	public void newSettingsScreenReadsAndChangesSettingsOverTheChannel() throws Exception {
		WifiDirectHomeAllNewActivity home = startNewHome();
		home.findViewById(R.id.iv_setting).performClick();
		WifiDirectCamSettingNewActivity settings = next(home, WifiDirectCamSettingNewActivity.class);
		waitFor("settings", () -> setting(settings, "FOV") != null);
		SettingItem fov = setting(settings, "FOV");
		int choice = fov.cur_position == 0 ? 1 : 0;
		String picked = settings.getString(fov.seletion[choice].strId);
		rowOf(settings, fov).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		// The camera takes the option's text; the list read again shows it.
		waitFor("setting", () -> picked.equals(Servers.camera.getSetting("FOV")));
		waitFor("list read again", () -> setting(settings, "FOV") != fov && setting(settings, "FOV").cur_position == choice);
	}

	@Test
	public void filePagesAreParsedIntoFilesNewestFirstAndGroupedByDay() throws Exception {
		String dir = "http://cam/DCIM/100MEDIA/";
		String page = "<table><tr><th>Name</th><th>Size</th><th>Date</th></tr>"
				+ row("ABCD0001.MP4", "12.5", "M", "01-Mar-2016 10:00") + row("ABCD0001.THM", "8.0", "K", "01-Mar-2016 10:00")
				// a row may span lines
				+ row("ABCD0001_THM.MP4", "1.0", "M", "01-Mar-2016 10:00").replace("<td>", "\r\n\t<td>")
				+ row("ABCD0002.JPG", "2.0", "M", "02-Mar-2016 09:30") + row("ABCD0004.MOV", "1.5", "G", "01-Mar-2016 11:00")
				// a lone thumbnail and a name that is no camera file are left out
				+ row("ABCD0003.THM", "8.0", "K", "01-Mar-2016 10:00") + row("README.TXT", "1.0", "K", "01-Mar-2016 10:00")
				+ "</table>";
		List<HTMLFile> files = new HtmlFileListLoader(".*MEDIA/.*").onReceiveData(Arrays.asList(page),
				Arrays.asList(dir));
		List<String> names = new ArrayList<String>();
		for (HTMLFile file : files)
			names.add(file.getNameWithExtend());
		assertEquals(Arrays.asList("ABCD0002.JPG", "ABCD0004.MOV", "ABCD0001.MP4"), names);
		HTMLFile photo = files.get(0), big = files.get(1), video = files.get(2);
		assertEquals(1, photo.getType());
		assertEquals(2 * 1024 * 1024, photo.getSize());
		assertEquals(0, video.getType());
		assertEquals(13107200, video.getSize());
		assertEquals((long) (1.5 * 1024 * 1024 * 1024), big.getSize());
		assertEquals(dir + "ABCD0001.MP4", video.getBigFileUrl());
		assertEquals(dir + "ABCD0001.THM", video.getThmUrl());
		assertEquals(dir + "ABCD0001_THM.MP4", video.getSamllFileUrl());
		SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
		assertEquals(date.parse("01-Mar-2016 10:00").getTime(), video.getCreateTime());

		// Grouped by day: a date header, then rows of up to three files.
		Phone.join("camera");
		GroupListHTMLFileBar bar = new GroupListHTMLFileBar(RuntimeEnvironment.getApplication());
		List<GroupViewItem> rows = bar.genUiList(files);
		assertEquals(4, rows.size());
		assertEquals(Arrays.asList(1, 2, 1, 2), Arrays.asList(rows.get(0).type, rows.get(1).type,
				rows.get(2).type, rows.get(3).type));
		assertEquals(Arrays.asList(big, video), rows.get(3).files);
	}

	@Test
	public void settingRepliesErrorRepliesAndTheValueShown() throws Exception {
		List<Object[]> calls = new ArrayList<Object[]>();
		BossController boss = new BossController(recorder(calls));
		boolean[] noResponse = new boolean[1];
		boss.setOnNoResponseListener(() -> noResponse[0] = true);

		// The status: identity, settings under their tags, the Wi-Fi name.
		boss.getCameraStatusCloud();
		Object[] status = waitForCall(calls, "onGetCameraStatusCloud");
		assertEquals(true, status[0]);
		assertEquals("X1", ((CameraStatus) status[1]).getModel_name());
		assertEquals(Servers.camera.getSetting("video_res"), String.valueOf(((CameraStatus) status[1]).getVideo_res()));
		assertEquals(Servers.camera.getSsid(), ((WifiInfoType) status[2]).getWifi_ssid());

		// A setting sent under its short key comes back under its tag; a restore undoes it.
		boss.setCameraSetting1(new String[] {"stamp"}, new Integer[] {1});
		assertEquals(true, waitForCall(calls, "onSetCameraSetting1")[0]);
		boss.getCameraStatusCloud();
		assertEquals(1, ((CameraStatus) waitForCall(calls, "onGetCameraStatusCloud")[1]).getTime_stamp());
		boss.restoreDefaultSetting();
		assertEquals(1, waitForCall(calls, "onRestoreCameraDefaultSetting")[0]);
		assertEquals("0", Servers.camera.getSetting("time_stamp"));

		// A refusal (Status 0: a password under 8 characters) is a failure; the camera keeps its Wi-Fi.
		String ssid = Servers.camera.getSsid();
		boss.setApSSID("Other", "short");
		assertEquals(false, waitForCall(calls, "onSetApSSID")[0]);
		assertEquals(ssid, Servers.camera.getSsid());

		// No reply at all: the no-response listener hears it and the command fails.
		BossController.setServerIp("127.0.0.1:1");
		boss.setCameraSetting1(new String[] {"vres"}, new Integer[] {0});
		assertEquals(false, waitForCall(calls, "onSetCameraSetting1")[0]);
		assertTrue(noResponse[0]);

		// A row shows the option whose value the camera reports; a switcher is on for value 1.
		int[][] options = {{0, R.string.item_720P30}, {2, R.string.item_720P60}, {1, R.string.item_1080P30}};
		assertEquals(2, new SettingItem("vres", R.string.video_res, options, 1, 1, null).cur_position);
		assertEquals(0, new SettingItem("vres", R.string.video_res, options, 7, 1, null).cur_position);
		assertEquals(1, new SettingItem("led", R.string.led, new int[][] {{0, 0}, {1, 1}}, 1, 4, null).cur_position);
	}

	// ---------------------------------------------------------------------------------------

	private static String row(String name, String size, String unit, String date) {
		return "<tr><td><a class=\"link\" href=\"" + name + "\">" + name + "</a></td><td><span class=\"size\">" + size
				+ "</span><span class=\"unit\">" + unit + "</span></td><td><span class=\"date\">" + date + "</span></td></tr>";
	}

	/** The camera records a video and takes a photo when it lacks one, through its own protocol. */
	private static void haveVideoAndPhoto() throws IOException {
		if (!Servers.camera.getFiles().toString().contains(".MP4")) {
			camera("fd_record&data=1");
			camera("fd_record&data=0");
		}
		if (!Servers.camera.getFiles().toString().contains(".JPG"))
			camera("fd_record&data=2");
	}

	/** The camera's media files, without thumbnails and small previews. */
	private static TreeSet<String> media() {
		TreeSet<String> media = new TreeSet<String>();
		for (String name : Servers.camera.getFiles())
			if (!name.endsWith(".THM") && !name.contains("_THM"))
				media.add(name);
		return media;
	}

	private static TreeSet<String> names(List<HTMLFile> files) {
		TreeSet<String> names = new TreeSet<String>();
		for (HTMLFile file : files)
			names.add(file.getNameWithExtend());
		return names;
	}

	/** From the launcher on the camera's Wi-Fi to its home, once the camera info has enabled it. */
	private static WifiDirectHomeNewActivity startHome() {
		Phone.join("camera");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		WifiDirectHomeNewActivity home = next(welcome, WifiDirectHomeNewActivity.class);
		waitFor("camera info", () -> home.findViewById(R.id.rl_files).isEnabled());
		return home;
	}

	/** The newer camera home (the one the Wi-Fi tutorial opens), built on the camera's Wi-Fi. */
	private static WifiDirectHomeAllNewActivity startNewHome() {
		Phone.join("camera");
		WifiDirectHomeAllNewActivity home = Robolectric.buildActivity(WifiDirectHomeAllNewActivity.class).setup().get();
		settle();
		return home;
	}

	private static View shown(List<View> views) {
		for (View v : views)
			if (v.getVisibility() == View.VISIBLE)
				return v;
		return null;
	}

	/** The settings row with the key, or null before the list is built. */
	private static SettingItem setting(Activity activity, String key) {
		Adapter adapter = adapter(listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof SettingItem && key.equals(((SettingItem) adapter.getItem(i)).jsonName))
				return (SettingItem) adapter.getItem(i);
		return null;
	}

	private static SettingItem row(Activity activity, int text) {
		Adapter adapter = adapter(listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof SettingItem && ((SettingItem) adapter.getItem(i)).itemText == text)
				return (SettingItem) adapter.getItem(i);
		throw new AssertionError("no row " + activity.getString(text));
	}

	private static String value(SettingItem item) {
		return item.seletion[item.cur_position].value;
	}
}
