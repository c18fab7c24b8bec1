package com.welvirix;

import static com.welvirix.Robo.camera;
import static com.welvirix.Robo.closeChannel;
import static com.welvirix.Robo.forgetRemoteCam;
import static com.welvirix.Robo.next;
import static com.welvirix.Robo.nextController;
import static com.welvirix.Robo.settle;
import static com.welvirix.Robo.texts;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brisavio.remotecam.model.DeviceStatus;
import com.calrirel.remotecam.model.AllCurrentSettings1;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.welvirix.activity.CamFirmwareUpgradeActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.activity.WifiDirectHomeNewActivity;
import com.welvirix.activity.WifiDirectShootActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.activity.WifiDirectCamSettingNewActivity;
import com.welvirix.activity.WifiDirectHomeAllNewActivity;
import com.welvirix.activity.WifiOrSocialActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Element;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The camera at 192.168.42.1 (Servers.camera): its two homes with their shooting, the firmware
 * upgrade, and the reply rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHomeTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@Before
	public void newSession() {
		forgetRemoteCam();
	}

	@After
	public void idle() throws IOException {
		closeChannel();
		camera("fd_record&data=0");
		Servers.camera.setBattery(80);
		Servers.camera.setAdapter(false);
		Servers.camera.setCardInserted(true);
	}

	@Test
	public void olderHomeShowsTheCameraAndShootsThroughTheLiveView() throws Exception {
		camera("fd_set_capture_mode&data=1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("tcp://127.0.0.1:8001"), new MediaInfo(3600000, 0));
		Phone.join("camera");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		WifiDirectHomeNewActivity home = next(welcome, WifiDirectHomeNewActivity.class);
		waitFor("camera info", () -> home.findViewById(R.id.rl_preview).isEnabled());
		// The production option (five taps on the title) shows serial, firmware and battery.
		for (int i = 0; i < 5; i++)
			home.findViewById(R.id.tv_title_text).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String info = texts(ShadowDialog.getLatestDialog());
		assertTrue(info, info.contains("X1A1606000123") && info.contains("3.0.2.0") && info.contains(Servers.camera.getBattery() + "%"));

		// The live view plays the camera's stream (firmware 3000 and up: tcp port 8001).
		home.findViewById(R.id.rl_preview).performClick();
		WifiDirectShootActivity shoot = next(home, WifiDirectShootActivity.class);
		waitFor("live view", () -> shoot.findViewById(R.id.newshoot_pb_loading).getVisibility() == View.INVISIBLE);
		waitFor("photo mode", () -> shoot.findViewById(R.id.newshoot_capture_focus).getVisibility() == View.VISIBLE);

		int photos = count(".JPG"), videos = count(".MP4");
		shoot.findViewById(R.id.newshoot_capture_photo).performClick();
		waitFor("photo", () -> count(".JPG") == photos + 1);
		// No preview picture of it is made, so its capture view (the way to a gallery) stays hidden.
		assertFalse(shoot.findViewById(R.id.newshoot_iv_capture_view).isShown());

		// The next photo mode is the timelapse: recording in it runs until the shutter ends it.
		shoot.findViewById(R.id.newshoot_iv_con_shoot_setting).performClick();
		waitFor("timelapse mode", () -> Servers.camera.getMode() == 2);
		shoot.findViewById(R.id.newshoot_iv_record_start).performClick();
		waitFor("timelapse", () -> Servers.camera.isRecording());
		View stopTimelapse = shoot.findViewById(R.id.newshoot_stop_con_shoot);
		waitFor("timelapse stop button", () -> stopTimelapse.getVisibility() == View.VISIBLE);
		stopTimelapse.performClick();
		waitFor("timelapse stopped", () -> !Servers.camera.isRecording() && stopTimelapse.getVisibility() == View.GONE);

		// The switcher goes to video; recording shows its clock until stopped.
		shoot.findViewById(R.id.newshoot_rl_switcher_bg).performClick();
		waitFor("video mode", () -> Servers.camera.getMode() == 0);
		waitFor("video controls", () -> shoot.findViewById(R.id.newshoot_capture_focus).getVisibility() == View.GONE);
		shoot.findViewById(R.id.newshoot_iv_record_start).performClick();
		waitFor("recording", () -> Servers.camera.isRecording());
		waitFor("stop button", () -> shoot.findViewById(R.id.iv_btn_record_stop).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:00:02", ((TextView) shoot.findViewById(R.id.tv_rec_time)).getText().toString());
		shoot.findViewById(R.id.iv_btn_record_stop).performClick();
		waitFor("stopped", () -> !Servers.camera.isRecording());
		waitFor("record button", () -> shoot.findViewById(R.id.newshoot_iv_record_start).getVisibility() == View.VISIBLE);
		assertEquals(videos + 2, count(".MP4"));
		assertFalse(shoot.isFinishing());
	}

	@Test
	public void newHomeShowsTheCameraAndShootsOverTheChannel() throws Exception {
		camera("fd_set_capture_mode&data=0");
		ActivityController<WifiDirectHomeAllNewActivity> controller = startNewHomeController();
		WifiDirectHomeAllNewActivity home = controller.get();
		TextView space = (TextView) home.findViewById(R.id.tv_cam_space);
		TextView setting = (TextView) home.findViewById(R.id.tv_cam_setting);
		ImageView battery = (ImageView) home.findViewById(R.id.iv_battery_status);
		// Card space, battery and the X1's video resolution (1: 1080p 30 fps) come over the channel.
		String free = StringUtil2.getSizeStr(Servers.camera.getAvailableKB() * 1024);
		waitFor("status", () -> space.getText().toString().equals(home.getString(R.string.wifi_cam_card_space, free)));
		assertEquals(R.drawable.p_wifi_cam_battery2, shadowOf(battery.getDrawable()).getCreatedFromResId());
		waitFor("settings", () -> setting.getText().toString().equals("1080p\n30fps"));

		// Its settings screen shares the channel; back home, the camera's events still arrive.
		home.findViewById(R.id.iv_setting).performClick();
		controller.pause().stop();
		ActivityController<WifiDirectCamSettingNewActivity> settings = nextController(home, WifiDirectCamSettingNewActivity.class);
		settle();
		settings.pause();
		controller.restart().start().resume();
		settings.stop().destroy();
		Servers.camera.setBattery(15);
		waitFor("low battery", () -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.p_wifi_cam_battery0);

		int photos = count(".JPG"), videos = count(".MP4");
		home.findViewById(R.id.iv_start).performClick();
		waitFor("recording", () -> Servers.camera.isRecording() && home.findViewById(R.id.iv_recording).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.iv_recording).performClick();
		waitFor("stopped", () -> !Servers.camera.isRecording() && home.findViewById(R.id.iv_start).getVisibility() == View.VISIBLE);
		assertEquals(videos + 1, count(".MP4"));

		// The photo tab switches the camera's mode; the button then takes a photo.
		tab(home, R.id.tab_photo);
		waitFor("photo mode", () -> Servers.camera.getMode() == 1 && setting.getText().toString().equals("12MP"));
		home.findViewById(R.id.iv_start).performClick();
		waitFor("photo", () -> count(".JPG") == photos + 1);

		// The timelapse tab: pick 10 s; the camera keeps it and the home reads it back next time.
		tab(home, R.id.tab_time_lapse_photo);
		waitFor("timelapse mode", () -> Servers.camera.getMode() == 2);
		home.findViewById(R.id.rl_cam_setting).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker wheel = (NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class);
		wheel.setValue(3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String tenSeconds = home.getString(R.string.item_10s);
		waitFor("interval", () -> "4".equals(Servers.camera.getSetting("timelapse_interval"))
				&& setting.getText().toString().equals(tenSeconds));
		controller.pause().resume();
		setting.setText(null); // so that the wait below sees the label drawn from the camera's reply
		waitFor("interval read back", () -> setting.getText().toString().equals(tenSeconds));

		// Starting the timelapse asks first; the camera then shoots alone and the phone leaves its Wi-Fi.
		home.findViewById(R.id.iv_start).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("timelapse", () -> Servers.camera.isRecording());
		waitFor("leaving", () -> texts(ShadowDialog.getLatestDialog()).contains(home.getString(R.string.loading)));
		assertFalse(home.isFinishing());
	}

	@Test
	public void firmwareFromTheServiceIsUploadedAndApplied() throws Exception {
		byte[] zip = firmwareZip(4096);
		Phone.join("camera");
		File file = publishFirmware(zip);
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			WifiDirectHomeNewActivity home = next(welcome, WifiDirectHomeNewActivity.class);
			// The home offers the newer firmware with its notes; "upgrade" opens the upgrade screen.
			waitFor("upgrade offer", () -> texts(ShadowDialog.getLatestDialog()).contains("Better timelapse"));
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
			CamFirmwareUpgradeActivity upgrade = next(home, CamFirmwareUpgradeActivity.class);

			// Upload: the zip goes to the camera and the button turns into "start upgrade".
			TextView button = (TextView) upgrade.findViewById(R.id.tv_upload_firmware);
			button.performClick();
			waitFor("upload", () -> button.getText().toString().equals(upgrade.getString(R.string.start_upgrade)));
			assertEquals("X1.zip", Servers.camera.getFirmwareName());
			assertArrayEquals(zip, Servers.camera.getFirmware());

			// A refused apply (the phone's file no longer has the size uploaded) shows the failure and stays.
			Files.write(file.toPath(), Arrays.copyOf(zip, zip.length + 1));
			button.performClick();
			waitFor("refused", () -> texts(ShadowDialog.getLatestDialog()).contains(upgrade.getString(R.string.fail)));
			assertFalse(Servers.camera.isUpgrading());
			assertNull(shadowOf(upgrade).peekNextStartedActivity());
			ShadowDialog.getLatestDialog().dismiss();
			Files.write(file.toPath(), zip);

			// Apply: the camera is told the zip's name and size, then the phone leaves for the start.
			button.performClick();
			waitFor("applying", () -> Servers.camera.isUpgrading());
			waitFor("notice", () -> texts(ShadowDialog.getLatestDialog()).contains(upgrade.getString(R.string.cam_will_upgrade)));
			ShadowDialog.getLatestDialog().dismiss();
			next(upgrade, WelcomeActivity.class);
		} finally {
			file.delete();
		}
	}

	@Test
	public void newHomeOffersNewerFirmwareForTheConnectedCamera() throws Exception {
		Phone.join("camera");
		File file = publishFirmware(firmwareZip(4096));
		try {
			WifiDirectHomeAllNewActivity home = startNewHome();
			waitFor("upgrade offer", () -> texts(ShadowDialog.getLatestDialog()).contains("Better timelapse"));
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
			next(home, CamFirmwareUpgradeActivity.class);
		} finally {
			file.delete();
		}
	}

	/**
	 * The online service's module list (software getSoft, kept by UpdateCheckerNew under
	 * ModuleInfos_) names X1 3.1.0.0, and its zip has been downloaded as X1_3100.zip (on the
	 * phone's storage, mounted once it has joined a network).
	 */
	private static File publishFirmware(byte[] zip) throws Exception {
		PreferenceUtil.putString("ModuleInfos_", new JSONObject().put("modal_name", "X1").put("version", "3.1.0.0")
				.put("url", "http://example.invalid/X1_3100.zip").put("filename", "X1_3100.zip").put("filesize", zip.length)
				.put("unzipsize", 4096).put("desc_en", "Better timelapse").put("desc_cn", "Better timelapse").toString());
		File file = new File(FileUtil.getDownloadPath(), "X1_3100.zip");
		Files.write(file.toPath(), zip);
		return file;
	}

	@Test
	public void aRefusedRecordingShowsTheFailureAndARefusedPhotoGivesTheRecordButtonBack() throws Exception {
		camera("fd_set_capture_mode&data=0");
		WifiDirectShootActivity shoot = startOlderShoot();
		settle();
		// The camera's own button started a recording: the app's start gets Status 0.
		camera("fd_record&data=1");
		View record = shoot.findViewById(R.id.newshoot_iv_record_start);
		record.performClick();
		waitFor("failure", () -> texts(ShadowDialog.getLatestDialog()).contains(shoot.getString(R.string.camera_deal_command_fail)));
		// So does the app's photo.
		shoot.findViewById(R.id.newshoot_capture_photo).performClick();
		assertFalse(record.isEnabled());
		waitFor("record button back", () -> record.isEnabled());
	}

	@Test
	public void newHomeFollowsTheCardAndPowerEvents() throws Exception {
		WifiDirectHomeAllNewActivity home = startNewHome();
		TextView space = (TextView) home.findViewById(R.id.tv_cam_space);
		ImageView battery = (ImageView) home.findViewById(R.id.iv_battery_status);
		waitFor("status", () -> space.getText().toString().contains("GB"));

		// Card out: the space is blank and recording is refused on the phone.
		Servers.camera.setCardInserted(false);
		waitFor("card out", () -> home.getString(R.string.no_comment).equals(space.getText().toString()));
		assertEquals(home.getString(R.string.sd_card_removed), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.iv_start).performClick();
		assertEquals(home.getString(R.string.sdcard_is_null), ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(Servers.camera.isRecording());
		Servers.camera.setCardInserted(true);
		waitFor("card in", () -> home.getString(R.string.sd_card_inserted).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// Battery steps: under 20, 20 to 59, 60 to 89, 90 and up; the charger has its own icon.
		int[][] steps = {{19, R.drawable.p_wifi_cam_battery0}, {20, R.drawable.p_wifi_cam_battery1},
				{89, R.drawable.p_wifi_cam_battery2}, {90, R.drawable.p_wifi_cam_battery3}};
		for (int[] step : steps) {
			Servers.camera.setBattery(step[0]);
			waitFor("battery " + step[0], () -> shadowOf(battery.getDrawable()).getCreatedFromResId() == step[1]);
		}
		Servers.camera.setAdapter(true);
		waitFor("charger", () -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.p_wifi_cam_adapter);
	}

	@Test
	public void upgradeNeedsACardAndPower() throws Exception {
		// The upgrade offer of a screen off the camera leads to the tutorial in upgrade mode; on the
		// camera's Wi-Fi the home then opens the upgrade screen at once.
		Servers.camera.setCardInserted(false);
		Phone.join("none");
		Robolectric.buildActivity(WifiDirectTutorialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WifiDirectTutorialActivity.class).putExtra("isupgrade", true)).setup();
		Phone.join("camera");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		WifiDirectHomeNewActivity home = next(welcome, WifiDirectHomeNewActivity.class);
		CamFirmwareUpgradeActivity upgrade = next(home, CamFirmwareUpgradeActivity.class);
		assertFalse(WelvirixApp.getInstance().isUpgrade());
		// The screen reads the camera first; until then a tap does nothing.
		refused(upgrade, R.string.insert_sdcard);

		// With the card back but 25 % battery or less, the upload is refused too.
		Servers.camera.setCardInserted(true);
		Servers.camera.setBattery(25);
		CamFirmwareUpgradeActivity again = Robolectric.buildActivity(CamFirmwareUpgradeActivity.class).setup().get();
		refused(again, R.string.low_power_notify);
		assertTrue(again.findViewById(R.id.tv_upload_firmware).isEnabled());
	}

	@Test
	public void repliesAreReadByTheirRules() throws Exception {
		// Record status: the mode is read from capture_mode or from mode; memory stays text.
		RecordStatus2 status = new RecordStatus2(xml("<Response><RecordStatus><memory>812M</memory><mode>3</mode>"
				+ "<rec_status>1</rec_status><battery>55</battery><rec_timelapse>61</rec_timelapse></RecordStatus></Response>")
				.getFirstChild());
		assertEquals(3, status.getMode());
		assertEquals(1, status.getRec_status());
		assertEquals("812M", status.getMemory());
		assertEquals(61, status.getRecording_timelapse());

		// The channel's device status: older cameras send free and tl_int.
		DeviceStatus device = new DeviceStatus(new JSONObject("{\"free\":\"2048\",\"tl_int\":7,\"adapter\":1}"));
		assertEquals("2048", device.getAvailable());
		assertEquals(7, device.getRec_timelapse());
		assertEquals(1, device.getAdapter());

		// The timelapse interval is read under the key the app sets, else under the Compass key.
		assertEquals("4", new AllCurrentSettings1(new JSONObject("{\"timelapse_interval\":4,\"Timelapse Interval\":1}"))
				.getTimelapse_interval());
		assertEquals("2", new AllCurrentSettings1(new JSONObject("{\"Timelapse Interval\":\"2\"}")).getTimelapse_interval());

		// Card sizes in K, M or G become megabytes; no unit or no text is 0, which means no card.
		assertEquals(2f, CamFirmwareUpgradeActivity.getCameraSize("2048K"), 0);
		assertEquals(1536f, CamFirmwareUpgradeActivity.getCameraSize("1.5G"), 0);
		assertEquals(0f, CamFirmwareUpgradeActivity.getCameraSize(null), 0);

		// Power: a percentage from firmware 2000 on, five bars before; above 25 % is enough.
		DeviceInfo info = new DeviceInfo(new JSONObject("{\"ModelName\":\"X1\",\"Version\":\"1.9.0.0\",\"Battery\":\"2\"}"));
		assertTrue(UpdateCheckerNew.checkPowerEnable(info));
		info.setBattery("1");
		assertFalse(UpdateCheckerNew.checkPowerEnable(info));
		// Only X1 from firmware 3000 and the Compass upgrade; a blank info is no camera.
		assertFalse(UpdateCheckerNew.isDeviceSupportUpgrade(info));
		assertFalse(UpdateCheckerNew.isNeedUpgrade(new DeviceInfo()));
	}

	/** Taps a mode tab once the tab strip has finished sliding (it takes no taps while it slides). */
	private static void tab(Activity home, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		home.findViewById(id).performClick();
	}

	/** Taps the upload button until the screen answers with the message. */
	private static void refused(CamFirmwareUpgradeActivity upgrade, int message) {
		waitFor(upgrade.getString(message), () -> {
			upgrade.findViewById(R.id.tv_upload_firmware).performClick();
			return texts(ShadowDialog.getLatestDialog()).contains(upgrade.getString(message));
		});
	}

	private static WifiDirectShootActivity startOlderShoot() {
		Phone.join("camera");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		WifiDirectHomeNewActivity home = next(welcome, WifiDirectHomeNewActivity.class);
		waitFor("camera info", () -> home.findViewById(R.id.rl_preview).isEnabled());
		home.findViewById(R.id.rl_preview).performClick();
		return next(home, WifiDirectShootActivity.class);
	}

	/** From the choice screen on a camera network whose name has a "-" to the newer home. */
	private static WifiDirectHomeAllNewActivity startNewHome() {
		return startNewHomeController().get();
	}

	private static ActivityController<WifiDirectHomeAllNewActivity> startNewHomeController() {
		Phone.join("camera", "X1-00123");
		WifiOrSocialActivity choice = Robolectric.buildActivity(WifiOrSocialActivity.class).setup().get();
		choice.findViewById(R.id.bt_direct).performClick();
		return nextController(choice, WifiDirectHomeAllNewActivity.class);
	}

	private static Element xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}

	private static View find(View root, Class<? extends View> cls) {
		if (cls.isInstance(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A zip holding one firmware image of the given size. */
	private static byte[] firmwareZip(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("firmware.bin"));
			for (int i = 0; i < size; i++)
				zip.write(i * 7);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The camera's files of one kind, small previews left out. */
	private static int count(String extension) {
		int n = 0;
		for (String name : Servers.camera.getFiles())
			if (name.endsWith(extension) && !name.contains("_THM"))
				n++;
		return n;
	}
}
