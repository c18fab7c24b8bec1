package com.welvirix;

import static com.welvirix.Robo.finished;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.SavedWifi;
import com.midenor.cloud.ctrl.CloudController;
import com.welsalin.android.common.MD5;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.LiveAddr;
import com.midenor.cloud.model.OnLineCamFile;
import com.midenor.middleware.ctrl.MWController;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.Post;
import com.midenor.cloud.model.Shift;
import com.midenor.cloud.model.UserInfo;
import com.perfectmemory.camera.R;
import com.welvirix.activity.CloudCamFilesActivity;
import com.welvirix.activity.CloudCamHomeActivity;
import com.welvirix.activity.CloudCamSettingActivity;
import com.welvirix.activity.CloudCamTutorialActivity;
import com.welvirix.activity.CloudVideoPlayActivity;
import com.welvirix.activity.ChannelActivity;
import com.welvirix.activity.ChannelManageActivity;
import com.welvirix.activity.CreateChannelActivity;
import com.welvirix.activity.CreateLiveActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.LiveviewActivity;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.RegisterCamActivity;
import com.welvirix.activity.SavedWifiListActivity;
import com.welvirix.activity.SelectUsersActivity;
import com.welvirix.activity.SelectVisibleActivity;
import com.welvirix.activity.SelectNetworkActivity;
import com.welvirix.activity.SyncCamFileActivity;
import com.welvirix.adapter.CouldCamAdapter;
import com.welvirix.adapter.SelectFriendBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.TimeShiftsBottomDialog;
import com.welvirix.dialog.WifilistDialog;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.model.SettingItem;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.zenlaren.models.GroupViewItem;

import io.vov.vitamio.widget.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cloud cameras: adding a camera to the account, saved Wi-Fi, the camera list and home, the
 * camera's files and settings over the cloud, channels and live, through the screens against the
 * camera and online-service stand-ins; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCamerasTest {
	/** The stand-in camera's serial number, its id on the service. */
	private static final String CAMERA = "X1A1606000123";

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@Before
	public void signedOut() throws Exception {
		// this sandbox's servers, after the going-live test's sandbox pointed the settings at its own
		Servers.start();
		WelvirixApp.getInstance().getCloudController().getLoginInfo().loadUserInfo(new UserInfo());
		// as a new process starts: a public live, no friends picked
		CreateLiveActivity.mSelected = CreateLiveActivity.TYPE_PUBLIC;
		SelectFriendBaseAdapter.mSelectFriend = null;
	}

	/** The shared service keeps no post of these tests: the camera owner removes the channel posts left. */
	@After
	public void removeChannelPosts() {
		int owner = Servers.cloud.findUserId("camowner");
		List<Integer> posts = owner < 0 ? new ArrayList<Integer>() : Servers.cloud.posts().postsOf(owner);
		if (posts.isEmpty())
			return;
		signIn("camowner");
		int[] removed = new int[1];
		WelvirixApp.getInstance().getNetdiskController().removePost(new ArrayList<Integer>(posts), code -> removed[0] = code);
		waitFor("posts removed", () -> removed[0] == 1);
	}

	/** Signs in through the controller and keeps the session as the login screen does; gives the user id. */
	private static int signIn(String name) {
		if (Servers.cloud.findUserId(name) < 0)
			Servers.cloud.addAccount(name, name + "@example.com", "", "secret99");
		// The user's posts are in the content group of the home's hot list.
		Servers.cloud.posts().setUserGroup(Servers.cloud.findUserId(name), 1);
		String[] session = new String[1];
		WelvirixApp.getInstance().getCloudController().userLogin(name, "secret99",
				(code, result) -> session[0] = code == 1 ? result : "");
		waitFor(() -> session[0] != null);
		PreferenceUtil.putString("LoginSesion", session[0]);
		PreferenceUtil.putBoolean("autologin", true);
		PreferenceUtil.putString("user", name);
		PreferenceUtil.putString("pw", "secret99");
		return Servers.cloud.findUserId(name);
	}

	/** The account's cameras as the service lists them to the app. */
	private static List<CloudCamListItem> cameraList() {
		List<List<CloudCamListItem>> got = new ArrayList<List<CloudCamListItem>>();
		// no cached list first: only the service's answer
		WelvirixApp.getInstance().getCloudController().removeCache(521);
		WelvirixApp.getInstance().getCloudController().camGetCameralist((code, list) -> {
			if (code == 1)
				got.add(new ArrayList<CloudCamListItem>(list));
		});
		waitFor(() -> !got.isEmpty());
		return Robo.last(got);
	}

	/**
	 * Registers the stand-in camera to the account as the camera does once on a router: the app's
	 * registration info set on the camera, then router mode; waits until the service lists it online.
	 */
	private static void cameraOnline(int uid) throws Exception {
		Robo.camera("fd_set_camera_self_register_info&uid=" + uid + "&utoken=" + MD5.Encode16(uid + "REGISTER_SALT_PLACEHOLDER")
				+ "&server_url=127.0.0.1:" + Servers.cloud.port() + "&ssid=HomeRouter&password=router123");
		Robo.camera("fd_switch_wifi_mode&data=1");
		waitFor("camera online", () -> camera() != null && camera().getStatus() == 1);
	}

	/** The stand-in camera as the service lists it to the signed-in account, or null. */
	private static CloudCamListItem camera() {
		for (CloudCamListItem cam : cameraList())
			if (cam.getCamera_id().equals(CAMERA))
				return cam;
		return null;
	}

	/** The account's saved routers on the service, as "ssid:password" texts in its order. */
	private static List<String> serviceRouters() {
		List<List<String>> got = new ArrayList<List<String>>();
		WelvirixApp.getInstance().getCloudController().userGetUserWifiList((code, time, list) -> {
			List<String> texts = new ArrayList<String>();
			for (SavedWifi wifi : list)
				texts.add(wifi.ssid + ":" + wifi.password);
			got.add(texts);
		});
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	/** Waits a second: saved-router lists are stamped in whole seconds, and an equal stamp syncs nothing. */
	private static void nextSecond() throws InterruptedException {
		Thread.sleep(1100);
	}

	private static void scan(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			r.capabilities = ssid.startsWith("ParaShoot") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
			r.level = -50;
			results.add(r);
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
	}

	@Test
	public void registeringTheCameraAddsItToTheAccountOnline() {
		int uid = signIn("camowner");
		Phone.join("camera");
		scan("HomeRouter", "ParaShootPM_1234");
		RegisterCamActivity reg = Robolectric.buildActivity(RegisterCamActivity.class).setup().get();
		// the router comes from the list of nearby networks
		reg.findViewById(R.id.iv_expand_list).performClick();
		Dialog routers = ShadowDialog.getLatestDialog();
		assertTrue(routers instanceof WifilistDialog);
		Robo.settle();
		List<View> rows = Robo.views(routers.getWindow().getDecorView(), R.id.rl_item_bg);
		assertEquals(1, rows.size());
		rows.get(0).performClick();
		Robo.settle();
		assertEquals("HomeRouter", ((TextView) reg.findViewById(R.id.dt_ssid_name)).getText().toString());
		((TextView) reg.findViewById(R.id.dt_pwd_input)).setText("router123");
		waitFor("camera info", () -> reg.findViewById(R.id.tv_regcam).isEnabled());
		reg.findViewById(R.id.tv_regcam).performClick();
		String hint = reg.getString(R.string.registering_cam_and_wait_mins);
		waitFor("registering hint", () -> hint.equals(Robo.message(ShadowDialog.getLatestDialog())));
		// the camera, now on the router, reports itself to the service with the account's info
		waitFor("camera online", () -> {
			for (CloudCamListItem cam : cameraList())
				if (cam.getCamera_id().equals(CAMERA) && cam.getStatus() == 1)
					return true;
			return false;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm_btn).performClick();
		assertTrue(finished(reg));
		assertEquals(MainBGActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals(CAMERA, PreferenceUtil.getString("lastRegisterCamId"));
		assertEquals(uid, PreferenceUtil.getInt("lastRegisterUserId", -1));
	}

	@Test
	public void savedRoutersAreAddedChangedAndDeletedWithTheService() throws Exception {
		signIn("wifiuser");
		Phone.join("home");
		// another phone of the account saved a router on the service a while ago
		WelvirixApp.getInstance().getCloudController().userSetUserWifiList("" + (System.currentTimeMillis() / 1000 - 100),
				Arrays.asList(router("CafeNet", "cafe1234")), code -> { });
		waitFor(() -> serviceRouters().size() == 1);
		SavedWifiListActivity saved = Robolectric.buildActivity(SavedWifiListActivity.class).setup().get();
		waitFor("service list shown", () -> Robo.texts(saved.getWindow().getDecorView()).contains("CafeNet"));
		// add
		nextSecond();
		Robo.last(Robo.views(saved.getWindow().getDecorView(), R.id.rl_item_bg)).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.dt_ssid_name)).setText("HomeRouter");
		((TextView) add.findViewById(R.id.dt_pwd_input)).setText("home5678");
		add.findViewById(R.id.tv_save).performClick();
		waitFor("added", () -> serviceRouters().equals(Arrays.asList("HomeRouter:home5678", "CafeNet:cafe1234")));
		// change
		nextSecond();
		Robo.views(saved.getWindow().getDecorView(), R.id.rl_item_bg).get(0).performClick();
		Dialog change = ShadowDialog.getLatestDialog();
		assertEquals("HomeRouter", ((TextView) change.findViewById(R.id.dt_ssid_name)).getText().toString());
		((TextView) change.findViewById(R.id.dt_pwd_input)).setText("home9999");
		change.findViewById(R.id.tv_save).performClick();
		waitFor("changed", () -> serviceRouters().equals(Arrays.asList("HomeRouter:home9999", "CafeNet:cafe1234")));
		// delete, in edit mode
		nextSecond();
		Robo.views(saved.getWindow().getDecorView(), R.id.rl_title_right).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		List<View> delete = Robo.views(saved.getWindow().getDecorView(), R.id.deivce_edit);
		assertEquals("CafeNet", Robo.texts((View) delete.get(1).getParent()).split("\n")[0]);
		delete.get(1).performClick();
		confirm();
		waitFor("deleted", () -> serviceRouters().equals(Arrays.asList("HomeRouter:home9999")));
	}

	/** Answers the latest yes/no question with yes. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.settle();
	}

	private static SavedWifi router(String ssid, String password) {
		SavedWifi wifi = new SavedWifi();
		wifi.ssid = ssid;
		wifi.password = password;
		return wifi;
	}

	@Test
	public void theRightMenuOpensTheCameraHomeWhichPublishesAndUnpublishes() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		String name = camera().getCamera_name();
		waitFor("camera in the menu", () -> row(main.menuRight.getView(), name) != null);
		assertTrue(Robo.texts(row(main.menuRight.getView(), name)).contains(main.getString(R.string.cam_is_online)));
		row(main.menuRight.getView(), name).performClick();
		CloudCamHomeActivity home = Robo.next(main, CloudCamHomeActivity.class);
		home.findViewById(R.id.rl_preview).performClick();
		waitFor("live screen", () -> started(home, CreateLiveActivity.class));
		assertEquals(CloudCamListItem.STATUS_STREAMING, camera().getStatus());
		// the live screen ends with result 11: the home unpublishes the camera
		shadowOf(home).receiveResult(new Intent(home, CreateLiveActivity.class), 11, new Intent());
		waitFor("unpublished", () -> camera().getStatus() == CloudCamListItem.STATUS_IDLE);
	}

	@Test
	public void aCameraWifiInRangeIsListedInTheRightMenuBesideTheAccountsCameras() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		ScanResult near = new ScanResult();
		near.SSID = "ParaShootPM_1234";
		near.capabilities = "[ESS]";
		near.level = -40;
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(List.of(near));
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("both cameras", () -> row(main.menuRight.getView(), camera().getCamera_name()) != null
				&& row(main.menuRight.getView(), "ParaShootPM_1234") != null);
		assertTrue(Robo.texts(row(main.menuRight.getView(), "ParaShootPM_1234"))
				.contains(main.getString(R.string.cam_is_on_wifidirect)));
	}

	/** The row of the list under root whose name is name, or null. */
	private static View row(View root, String name) {
		for (View v : Robo.views(root, R.id.tv_name))
			if (((TextView) v).getText().toString().equals(name)) {
				while (!(v.getParent() instanceof android.widget.AbsListView))
					v = (View) v.getParent();
				return v;
			}
		return null;
	}

	/** Whether from has started an activity of cls (taken off the started list). */
	private static boolean started(android.app.Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(cls.getName());
	}

	@Test
	public void cameraFilesAreUploadedOnRequestAndStopped() throws Exception {
		cameraOnline(signIn("camowner"));
		CloudCamFilesActivity files = Robolectric.buildActivity(CloudCamFilesActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		waitFor("files listed", () -> !shownCameraFiles(files).isEmpty());
		List<OnLineCamFile> shown = shownCameraFiles(files);
		Robo.select(files, shown.get(0));
		Robo.editAction(files, 0).performClick();
		waitFor("upload asked", () -> shown(files.getString(R.string.added_upload_task)));
		assertEquals(CloudCamListItem.STATUS_UPLOADING, camera().getStatus());
		// the spinning right icon stops the upload
		Robo.views(files.findViewById(R.id.ll_title_container), R.id.rl_title_right).get(0).performClick();
		waitFor("stopped", () -> shown(files.getString(R.string.cam_stop)));
		assertEquals(CloudCamListItem.STATUS_IDLE, camera().getStatus());
		// Another account is refused the camera's files: the list says it failed.
		CloudCamListItem cam = camera();
		signIn("camguest");
		CloudCamFilesActivity refused = Robolectric.buildActivity(CloudCamFilesActivity.class,
				new Intent().putExtra("cloudcamobject", cam)).setup().get();
		waitFor("failure", () -> Robo.texts(refused.getWindow().getDecorView()).contains(refused.getString(R.string.loading_fail)));
	}

	/** Whether a dialog showing the text has been shown. */
	private static boolean shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (Robo.texts(d).contains(text))
				return true;
		return false;
	}

	/** The camera files the list shows, in its order. */
	private static List<OnLineCamFile> shownCameraFiles(android.app.Activity activity) {
		List<OnLineCamFile> files = new ArrayList<OnLineCamFile>();
		android.widget.Adapter adapter = Robo.adapter(Robo.listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof GroupViewItem && ((GroupViewItem) adapter.getItem(i)).type == 2)
				for (Object file : ((GroupViewItem) adapter.getItem(i)).files)
					files.add((OnLineCamFile) file);
		return files;
	}

	@Test
	public void cloudSettingsAreReadChangedAndTheCameraDisconnected() throws Exception {
		cameraOnline(signIn("camowner"));
		CloudCamSettingActivity settings = Robolectric.buildActivity(CloudCamSettingActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		waitFor("settings", () -> setting(settings, "vres") != null);
		SettingItem vres = setting(settings, "vres");
		assertEquals(Servers.camera.getSetting("video_res"), vres.seletion[vres.cur_position].value);
		// another video resolution, saved: the camera has it, and the screen opened again shows it
		int choice = vres.cur_position == 0 ? 1 : 0;
		String picked = vres.seletion[choice].value;
		Robo.rowOf(settings, vres).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Robo.settle();
		Robo.views(settings.getWindow().getDecorView(), R.id.rl_title_right).get(0).performClick();
		waitFor("saved", () -> vres.pre_position == choice);
		CloudCamSettingActivity again = Robolectric.buildActivity(CloudCamSettingActivity.class, settings.getIntent()).setup().get();
		waitFor("shown again", () -> picked.equals(shownValue(again, "vres")));
		// disconnect: the camera goes back to its own Wi-Fi and leaves the service
		Robo.rowOf(again, row(again, R.string.disconnect_cam)).performClick();
		confirm();
		waitFor("disconnected", () -> finished(again));
		assertEquals(CloudCamListItem.STATUS_OFFLINE, camera().getStatus());
	}

	@Test
	public void theSettingsCameraBarShowsTheCameraAndOpensItsChannelScreen() throws Exception {
		cameraOnline(signIn("camowner"));
		CloudCamSettingActivity settings = Robolectric.buildActivity(CloudCamSettingActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		// the camera bar on the page, with the camera's battery; its picture opens the channel screen
		TextView battery = settings.findViewById(R.id.tv_battery);
		waitFor("camera info", () -> battery.isShown() && battery.getText().toString().endsWith("%"));
		// its title has no menu, so no arrow
		assertEquals(null, ((TextView) settings.findViewById(R.id.tv_title_text)).getCompoundDrawables()[2]);
		settings.findViewById(R.id.iv_shot).performClick();
		ChannelActivity channel = Robo.next(settings, ChannelActivity.class);
		assertEquals(CAMERA, ((CloudCamListItem) channel.getIntent().getSerializableExtra("cloudcamobject")).getCamera_id());
	}

	@Test
	public void theChannelScreenSwitchesConnectsAndDisconnectsTheCamera() throws Exception {
		cameraOnline(signIn("camowner"));
		for (String title : new String[] { "Ride A", "Ride B" }) {
			boolean[] made = new boolean[1];
			WelvirixApp.getInstance().getCloudController().createChannel(title, title, (code, id, postId) -> made[0] = code == 1);
			waitFor("made " + title, () -> made[0]);
		}
		ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		TextView permission = channel.findViewById(R.id.tv_permission);
		View connect = channel.findViewById(R.id.tv_connect_channel), broadcasting = channel.findViewById(R.id.rl_broasting);
		// it opens on Private with Connect
		assertEquals(channel.getString(R.string._private), permission.getText().toString());
		assertTrue(connect.isShown() && !broadcasting.isShown());
		// Public, Ride B picked from the channel row's list, connected
		permission.performClick();
		assertEquals(channel.getString(R.string._public), permission.getText().toString());
		channel.findViewById(R.id.ll_channel).performClick();
		waitFor("channels", () -> channelOption("Ride B") != null);
		channelOption("Ride B").performClick();
		connect.performClick();
		waitFor("connected", broadcasting::isShown);
		assertEquals("Ride B", camera().getCurrent_channel_data().getTitle());
		// while connected the switch does nothing
		permission.performClick();
		assertEquals(channel.getString(R.string._public), permission.getText().toString());
		// the broadcasting sign disconnects
		channel.findViewById(R.id.iv_broasting_icon).performClick();
		waitFor("disconnected", connect::isShown);
		assertEquals(null, camera().getCurrent_channel_data());
		// back to Private: the camera goes on its own private channel
		permission.performClick();
		connect.performClick();
		waitFor("on the private channel", broadcasting::isShown);
		CloudCamListItem cam = camera();
		assertEquals(cam.getPrivate_channel_data().getId(), cam.getCurrent_channel_data().getId());
		// opened again with the camera read from the service: Private, broadcasting; Public offers Ride B from the history
		ChannelActivity again = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("cloudcamobject", cam))
				.setup().get();
		TextView againPermission = again.findViewById(R.id.tv_permission);
		assertEquals(channel.getString(R.string._private), againPermission.getText().toString());
		assertTrue(again.findViewById(R.id.rl_broasting).isShown() && !again.findViewById(R.id.tv_connect_channel).isShown());
		again.findViewById(R.id.iv_broasting_icon).performClick();
		waitFor("disconnected again", again.findViewById(R.id.tv_connect_channel)::isShown);
		againPermission.performClick();
		assertEquals(channel.getString(R.string.current_channel) + "Ride B",
				((TextView) again.findViewById(R.id.tv_channel_name)).getText().toString());
	}

	/** The row of the channel row's pull-down list showing the title, or null. */
	private static View channelOption(String title) {
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (View row : Robo.views(list, R.id.ll_bg))
			if (Robo.texts(row).equals(title + "\n"))
				return row;
		return null;
	}

	@Test
	public void aChannelMadePublicOnTheChannelScreenIsPublished() throws Exception {
		cameraOnline(signIn("camowner"));
		CloudVideoPlayActivity channel = Robolectric.buildActivity(CloudVideoPlayActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		// the lock: the first choice is Public
		channel.findViewById(R.id.iv_lock).performClick();
		SelectVisibleActivity visible = Robo.next(channel, SelectVisibleActivity.class);
		android.widget.ListView choices = (android.widget.ListView) firstList(visible.getWindow().getDecorView());
		int first = choices.getHeaderViewsCount();
		choices.performItemClick(choices.getAdapter().getView(first, null, choices), first, 0);
		assertTrue(finished(visible));
		channel.findViewById(R.id.tv_create_channel).performClick();
		((TextView) channel.findViewById(R.id.dt_create_channel)).setText("Open ride");
		channel.findViewById(R.id.tv_title_create).performClick();
		waitFor("made", () -> channel.findViewById(R.id.rl_comment_container).isShown());
		// published: channel manage lists it
		List<String> listed = new ArrayList<String>();
		boolean[] got = new boolean[1];
		WelvirixApp.getInstance().getCloudController().getMyChannels((code, channels) -> {
			for (com.midenor.cloud.model.Channel ch : channels)
				listed.add(ch.getTitle());
			got[0] = true;
		});
		waitFor(() -> got[0]);
		assertTrue(listed.toString(), listed.contains("Open ride"));
	}

	/** The setting row showing the text. */
	private static SettingItem row(android.app.Activity activity, int text) {
		android.widget.Adapter adapter = Robo.adapter(Robo.listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof SettingItem && ((SettingItem) adapter.getItem(i)).itemText == text)
				return (SettingItem) adapter.getItem(i);
		throw new AssertionError("no row " + activity.getString(text));
	}

	/** The value the setting row of the key shows, or null. */
	private static String shownValue(android.app.Activity activity, String key) {
		SettingItem item = setting(activity, key);
		return item == null ? null : item.seletion[item.cur_position].value;
	}

	/** The setting row of the key shown on the activity's list, or null. */
	private static SettingItem setting(android.app.Activity activity, String key) {
		android.widget.Adapter adapter = Robo.adapter(Robo.listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof SettingItem && key.equals(((SettingItem) adapter.getItem(i)).jsonName))
				return (SettingItem) adapter.getItem(i);
		return null;
	}

	@Test
	public void channelsAreCreatedListedAndOpenTheirPost() throws Exception {
		cameraOnline(signIn("camowner"));
		ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		// the manager puts the camera on air
		waitFor("streaming", () -> camera().getStatus() == CloudCamListItem.STATUS_STREAMING);
		// the row that creates a channel (below the list of the account's channels)
		createRow(manage).performClick();
		CreateChannelActivity create = Robo.next(manage, CreateChannelActivity.class);
		// the name typed is the channel's title; the profile is its text
		((TextView) create.findViewById(R.id.et_name)).setText("Morning ride");
		((TextView) create.findViewById(R.id.et_profile)).setText("Along the coast");
		create.findViewById(R.id.tv_confirm).performClick();
		waitFor("created", () -> finished(create));
		shadowOf(manage).receiveResult(new Intent(manage, CreateChannelActivity.class), android.app.Activity.RESULT_OK, null);
		waitFor("listed", () -> channelRow(manage, "Morning ride") != null);
		channelRow(manage, "Morning ride").performClick();
		Intent[] next = new Intent[1];
		waitFor("channel post", () -> (next[0] = shadowOf(manage).getNextStartedActivity()) != null);
		assertEquals(PlaybackPostActivity.class.getName(), next[0].getComponent().getClassName());
		Post post = (Post) next[0].getSerializableExtra("postobject");
		assertEquals(100, post.getAttachedObjectType());
		assertEquals("Morning ride", post.getTitle());
		// the shared service keeps no published post of this test
		int[] removed = new int[1];
		WelvirixApp.getInstance().getNetdiskController().removePost(new ArrayList<Integer>(Arrays.asList(post.getId())),
				code -> removed[0] = code);
		waitFor("post removed", () -> removed[0] == 1);
	}

	/** The screen's own row rl_item_bg, the one outside its list of channels (rl_main_container). */
	private static View createRow(android.app.Activity activity) {
		List<View> listed = Robo.views(activity.findViewById(R.id.rl_main_container), R.id.rl_item_bg);
		for (View v : Robo.views(activity.getWindow().getDecorView(), R.id.rl_item_bg))
			if (!listed.contains(v))
				return v;
		throw new AssertionError("no create row");
	}

	/** The row of the channel list whose name is name, scrolled into view, or null. */
	private static View channelRow(android.app.Activity activity, String name) {
		android.widget.AbsListView list = firstList(activity.findViewById(R.id.rl_main_container));
		for (int pos = 0; list != null && pos < list.getCount(); pos++)
			if (list.getItemAtPosition(pos) instanceof com.midenor.cloud.model.Channel
					&& ((com.midenor.cloud.model.Channel) list.getItemAtPosition(pos)).getTitle().equals(name)) {
				list.setSelection(pos);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				View v = list.getChildAt(pos - list.getFirstVisiblePosition());
				return Robo.views(v, R.id.rl_item_bg).isEmpty() ? v : Robo.views(v, R.id.rl_item_bg).get(0);
			}
		return null;
	}

	@Test
	public void aReusedCameraRowOpensTheStreamingCameraItNowShows() throws Exception {
		CouldCamAdapter adapter = new CouldCamAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		List<String> opened = new ArrayList<String>();
		adapter.setOnFuncClickListener(new CouldCamAdapter.OnFuncClickListener() {
			public void onClickItem(View v, CloudCamListItem info) {
				opened.add(info.getCamera_id());
			}

			public void onClickNotSynIcon(View v, CloudCamListItem info) {
			}

			public void onClickSyncIcon(View v, CloudCamListItem info) {
			}

			public void onClickShot(View v, CloudCamListItem info) {
			}
		});
		CloudCamListItem idle = new CloudCamListItem(new JSONObject().put("camera_id", "idle-1").put("status", "1"));
		CloudCamListItem live = new CloudCamListItem(new JSONObject().put("camera_id", "live-2").put("status", "2").put("snapshot", "http://127.0.0.1:9/shot.jpg")
				.put("current_channel_data", new JSONObject().put("title", "On air")));
		View row = adapter.getItemView(adapter.getItemView(null, null, idle, null, 0), null, live, null, 0);
		row.performClick();
		assertEquals(List.of("live-2"), opened);
	}

	@Test
	public void liveViewOpensTheCamerasStreamAtTheServiceAddress() throws Exception {
		cameraOnline(signIn("camowner"));
		// Before the camera streams, the lookup fails once and is not asked again at once.
		int asked = Servers.cloud.calls("camera", "see");
		ActivityController<LiveviewActivity> early = Robolectric
				.buildActivity(LiveviewActivity.class, new Intent().putExtra("cam_id", CAMERA)).setup();
		waitFor("asked", () -> Servers.cloud.calls("camera", "see") > asked);
		Robo.settle();
		assertEquals(asked + 1, Servers.cloud.calls("camera", "see"));
		early.pause().stop().destroy();
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		int[] published = new int[1];
		cloud.camPublish(CAMERA, code -> published[0] = code);
		waitFor("published", () -> published[0] == 1);
		LiveAddr[] addr = new LiveAddr[1];
		cloud.camGetSee(CAMERA, (code, a) -> addr[0] = a);
		waitFor("address", () -> addr[0] != null);
		assertEquals("127.0.0.1", addr[0].getHost());
		LiveviewActivity live = Robolectric.buildActivity(LiveviewActivity.class, new Intent().putExtra("cam_id", CAMERA))
				.setup().get();
		VideoView video = (VideoView) live.findViewById(R.id.newshoot_surface);
		// the player opens the stream at the address the service gave
		java.lang.reflect.Field uri = VideoView.class.getDeclaredField("mUri");
		uri.setAccessible(true);
		waitFor("stream opened", () -> {
			try {
				return addr[0].getRTMP().equals(String.valueOf(uri.get(video)));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void cameraCommandsAnswerThroughGetResult() throws Exception {
		cameraOnline(signIn("camowner"));
		List<Object[]> calls = new ArrayList<Object[]>();
		MWController mw = new MWController(WelvirixApp.getInstance().getCloudController(), Robo.recorder(calls), CAMERA);
		// a result: the record status, from the camera's state
		mw.getRecordStatus();
		Object[] rec = Robo.waitForCall(calls, "onGetRecordStatus");
		assertEquals(true, rec[0]);
		assertEquals(Servers.camera.getBattery(), ((RecordStatus2) rec[1]).getBattery());
		assertEquals(0, ((RecordStatus2) rec[1]).getRec_status());
		// the stream configuration, after a change of its resolution
		mw.setStreamRes(4);
		assertEquals(1, Robo.waitForCall(calls, "onSetStreamRes")[0]);
		mw.getStreamSetting();
		Object[] stream = Robo.waitForCall(calls, "onGetStreamSetting");
		assertEquals(1, stream[0]);
		assertEquals(4, ((StreamConfig) stream[1]).getResolution());
		// the newest photo on the card
		mw.getLatestMedia(1);
		LatestMedia latest = (LatestMedia) Robo.waitForCall(calls, "onGetLatestMedia")[2];
		assertEquals(1, latest.getReady_flag());
		String newestPhoto = null;
		for (String name : Servers.camera.getFiles())
			if (name.endsWith(".JPG"))
				newestPhoto = name;
		assertEquals("/DCIM/100MEDIA/" + newestPhoto, latest.getPath());
		// the camera refuses (Status 0): a capture mode it has not
		mw.setPreviewMode(7);
		assertEquals(false, Robo.waitForCall(calls, "onSetPreviewMode")[0]);
		// the camera leaves while the app waits for its answer (status -1)
		mw.getRecordStatus();
		Robo.camera("fd_switch_wifi_mode&data=0");
		Object[] gone = Robo.waitForCall(calls, "onGetRecordStatus");
		assertEquals(false, gone[0]);
		// an offline camera takes no command
		mw.getCameraInfo();
		assertEquals(false, Robo.waitForCall(calls, "onGetCameraInfo")[0]);
	}

	@Test
	public void aBusyCameraIsStoppedBeforeGoingLiveAndItsSyncStartsAndStops() throws Exception {
		cameraOnline(signIn("camowner"));
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		List<OnLineCamFile> onCard = new ArrayList<OnLineCamFile>();
		cloud.getOnLineCameraFiles(CAMERA, (code, list) -> onCard.addAll(list));
		waitFor(() -> !onCard.isEmpty());
		cloud.uploadOnLineCameraFiles(CAMERA, "[\"" + onCard.get(0).getFileId() + "\"]", code -> { });
		waitFor("uploading", () -> camera().getStatus() == CloudCamListItem.STATUS_UPLOADING);
		// uploading (3), the camera refuses to go live; the user stops the upload and goes on
		CloudCamHomeActivity home = Robolectric.buildActivity(CloudCamHomeActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		home.findViewById(R.id.rl_preview).performClick();
		waitFor("busy question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		waitFor("live screen", () -> started(home, CreateLiveActivity.class));
		assertEquals(CloudCamListItem.STATUS_IDLE, camera().getStatus());
		// syncing (6): the sync screen starts and stops it
		SyncCamFileActivity sync = Robolectric.buildActivity(SyncCamFileActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		TextView button = (TextView) sync.findViewById(R.id.tv_begin_sync);
		waitFor("idle shown", () -> button.getText().toString().equals(sync.getString(R.string.cam_will_sync)));
		button.performClick();
		waitFor("syncing", () -> button.getText().toString().equals(sync.getString(R.string.cam_stop_syncing)));
		assertEquals(6, camera().getStatus());
		button.performClick();
		waitFor("sync stopped", () -> button.getText().toString().equals(sync.getString(R.string.cam_will_sync)));
		assertEquals(CloudCamListItem.STATUS_IDLE, camera().getStatus());
	}

	@Test
	public void theRouterListMergesWithTheCameraNewerSideWinning() throws Exception {
		int uid = signIn("camowner");
		cameraOnline(uid);
		Phone.join("camera");
		SavedWiFiData local = new SavedWiFiData(uid);
		long now = System.currentTimeMillis() / 1000;
		// the camera's list is newer: the phone takes it
		PreferenceUtil.putLong(PreferenceUtil.LastModifyTime(uid), now - 50);
		Robo.camera("fd_set_wifi_router_list&ssidlist={CamNet:cam12345}&mtime=" + (now - 10));
		assertEquals(1, sync(local));
		assertEquals("CamNet", local.getListFromPref().get(0).ssid);
		assertEquals(now - 10, local.getModifyTime());
		// the phone's list is newer: the camera takes it
		local.getListFromPref();
		local.addFav(router("PhoneNet", "phone123"));
		local.saveListToPref();
		assertEquals(1, sync(local));
		assertTrue(Robo.camera("fd_get_wifi_router_list").contains("PhoneNet:phone123"));
		assertTrue(Robo.camera("fd_get_wifi_router_list").contains("<mtime>" + local.getModifyTime() + "</mtime>"));
		// a camera registered to someone else is left alone
		assertEquals(-1, sync(new SavedWiFiData(uid + 1000)));
	}

	/** Syncs the saved routers with the camera; gives the result code. */
	private static int sync(SavedWiFiData data) {
		int[] code = new int[1];
		data.syncDataFromCam(new SavedWiFiData.OnSyncDataListener() {
			@Override
			public void beginSyncData() {
			}

			@Override
			public void syncResult(int retCode) {
				code[0] = retCode == 0 ? 99 : retCode;
			}
		});
		waitFor(() -> code[0] != 0);
		return code[0];
	}

	@Test
	public void theTutorialOpensTheCameraHomeOnceTheCameraIsOnline() throws Exception {
		int uid = signIn("camowner");
		cameraOnline(uid);
		Robo.camera("fd_switch_wifi_mode&data=0");
		waitFor("offline", () -> camera().getStatus() == CloudCamListItem.STATUS_OFFLINE);
		CloudCamTutorialActivity tutorial = Robolectric.buildActivity(CloudCamTutorialActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		Robo.settle();
		assertTrue(shadowOf(tutorial).getNextStartedActivity() == null);
		// the camera joins its router and reports itself; the tutorial's poll finds it online
		Robo.camera("fd_switch_wifi_mode&data=1");
		CloudCamHomeActivity home = Robo.next(tutorial, CloudCamHomeActivity.class);
		assertEquals(CAMERA, ((CloudCamListItem) home.getIntent().getSerializableExtra("cloudcamobject")).getCamera_id());
	}

	@Test
	public void theTutorialSetsTheCameraUpOnTheRouterAndGoesBackToItsFirstPage() throws Exception {
		cameraOnline(signIn("camowner"));
		Robo.camera("fd_switch_wifi_mode&data=0");
		waitFor("offline", () -> camera().getStatus() == CloudCamListItem.STATUS_OFFLINE);
		Phone.join("home");
		scan("HomeRouter", "ParaShootPM_0123");
		CloudCamTutorialActivity tutorial = Robolectric.buildActivity(CloudCamTutorialActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		// cloud mode, opened, it fails to connect, the router is not in the list: the nearby routers
		for (int id : new int[] {R.id.ll_content1, R.id.tv_opened, R.id.tv_connecting_fail, R.id.tv_exclude}) {
			Robo.shown(tutorial, id).performClick();
			Robo.settle();
		}
		waitFor("routers", () -> Robo.texts(tutorial.getWindow().getDecorView()).contains("HomeRouter"));
		for (View row : Robo.views(tutorial.getWindow().getDecorView(), R.id.rl_item_bg))
			if (row.getTag() instanceof ScanResult && "HomeRouter".equals(((ScanResult) row.getTag()).SSID) && row.isShown())
				row.performClick();
		Robo.settle();
		((TextView) Robo.shown(tutorial, R.id.dt_pwd_input)).setText("router123");
		Robo.shown(tutorial, R.id.tv_save).performClick();
		Robo.settle();
		Robo.shown(tutorial, R.id.tv_title3).performClick();
		// the scan finds the camera's Wi-Fi; the phone joins it, and the camera is set up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Phone.join("camera", "ParaShootPM_0123");
		tutorial.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("camera online", () -> camera().getStatus() == 1);
		Robo.settle();
		// the phone is back on its router: the tutorial is at its first page
		Phone.join("home");
		tutorial.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("first page", () -> tutorial.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertTrue(tutorial.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FUNC_CHOOSE").isVisible());
	}

	@Test
	public void goingLiveOverWifiWaitsForTheCamerasMessages() throws Exception {
		cameraOnline(signIn("camowner"));
		Robo.camera("fd_switch_wifi_mode&data=0");
		Phone.join("home");
		PreferenceUtil.putInt("LIVE_WIFI_SELECTED", 1);
		SelectNetworkActivity select = Robolectric.buildActivity(SelectNetworkActivity.class).setup().get();
		Robo.settle();
		// the router the phone is on, with its password
		assertEquals("HomeRouter", ((TextView) select.findViewById(R.id.dt_ssid_name)).getText().toString());
		((TextView) select.findViewById(R.id.dt_pwd_input)).setText("router123");
		select.findViewById(R.id.tv_confirm).performClick();
		waitFor("instructions", () -> select.findViewById(R.id.tv_i_know) != null && select.findViewById(R.id.tv_i_know).isShown());
		select.findViewById(R.id.tv_i_know).performClick();
		Robo.settle();
		// the camera reads the code, joins the router and tells the phone how it goes
		Robo.camera("fd_switch_wifi_mode&data=1");
		Intent[] next = new Intent[1];
		waitFor("live screen", () -> (next[0] = shadowOf(select).getNextStartedActivity()) != null);
		assertEquals(CreateLiveActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(finished(select));
		assertEquals("router123", new SavedWiFiData(Servers.cloud.findUserId("camowner")).getSavedWifi("HomeRouter").password);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void goingLiveMakesAChannelPostInTheFeedAndEndingItLeavesATimeShift() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		CloudCamHomeActivity home = Robolectric.buildActivity(CloudCamHomeActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		home.findViewById(R.id.rl_preview).performClick();
		CreateLiveActivity live = Robo.next(home, CreateLiveActivity.class);
		waitFor("preview playing", () -> live.findViewById(R.id.tv_begin_live).isEnabled());
		((TextView) live.findViewById(R.id.dt_create_channel)).setText("Harbour live");
		live.findViewById(R.id.tv_begin_live).performClick();
		// on air, with the broadcasting sign blinking, the channel's comments shown
		waitFor("on air", () -> live.findViewById(R.id.rl_comment_container).isShown() && camera().getCurrent_channel_data() != null);
		assertEquals(CloudCamListItem.STATUS_STREAMING, camera().getStatus());
		assertNotNull(live.findViewById(R.id.iv_broasting_icon).getAnimation());
		Thread.sleep(1000);
		// back, yes: the live ends and the app goes to its home, whose feed has the channel post
		live.onBackPressed();
		confirm();
		MainBGActivity main = Robo.next(live, MainBGActivity.class);
		assertEquals(CloudCamListItem.STATUS_IDLE, camera().getStatus());
		waitFor("channel post in the feed", () -> feedPost(main.getWindow().getDecorView(), "Harbour live") != null);
		Post post = feedPost(main.getWindow().getDecorView(), "Harbour live");
		assertEquals(100, post.getAttachedObjectType());
		assertEquals(1, post.getChannel().getShifts().size());
	}

	@Test
	public void aLiveSharedWithChosenFriendsMessagesOnlyThem() throws Exception {
		int owner = signIn("camowner");
		int[] pals = new int[3];
		for (int i = 0; i < 3; i++) {
			pals[i] = Servers.cloud.findUserId("pal" + i) < 0 ? Servers.cloud.addAccount("pal" + i, "", "", "secret99")
					: Servers.cloud.findUserId("pal" + i);
			Servers.cloud.posts().follow(owner, pals[i]);
		}
		cameraOnline(owner);
		Phone.join("home");
		CloudCamHomeActivity home = Robolectric.buildActivity(CloudCamHomeActivity.class,
				new Intent().putExtra("cloudcamobject", camera())).setup().get();
		home.findViewById(R.id.rl_preview).performClick();
		CreateLiveActivity live = Robo.next(home, CreateLiveActivity.class);
		// the lock: who can see it; the third choice picks friends
		live.findViewById(R.id.iv_lock).performClick();
		SelectVisibleActivity visible = Robo.next(live, SelectVisibleActivity.class);
		android.widget.ListView choices = (android.widget.ListView) firstList(visible.getWindow().getDecorView());
		int third = choices.getHeaderViewsCount() + 2;
		assertEquals("Selected friends", Robo.texts(choices.getAdapter().getView(third, null, choices)).split("\n")[0]);
		choices.performItemClick(choices.getAdapter().getView(third, null, choices), third, 0);
		assertTrue(finished(visible));
		SelectUsersActivity users = Robo.next(visible, SelectUsersActivity.class);
		waitFor("friends listed", () -> userRow(users, "pal2") != null);
		userRow(users, "pal0").performClick();
		userRow(users, "pal2").performClick();
		Robo.views(users.findViewById(R.id.rl_title_container), R.id.rl_title_right).get(0).performClick();
		assertTrue(finished(users));
		// on air, shared with the two
		waitFor("preview playing", () -> live.findViewById(R.id.tv_begin_live).isEnabled());
		((TextView) live.findViewById(R.id.dt_create_channel)).setText("For pals");
		live.findViewById(R.id.tv_begin_live).performClick();
		waitFor("on air", () -> live.findViewById(R.id.rl_comment_container).isShown() && camera().getCurrent_channel_data() != null);
		int post = Integer.parseInt(camera().getCurrent_channel_data().getPost_id());
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(shared("pal0", post), shared("pal1", post), shared("pal2", post)));
	}

	/** The row of the friend list showing the user, scrolled into view, or null. */
	private static View userRow(android.app.Activity activity, String name) {
		android.widget.AbsListView list = firstList(activity.findViewById(R.id.rl_list_container));
		for (int pos = 0; list != null && pos < list.getCount(); pos++)
			if (list.getItemAtPosition(pos) instanceof com.midenor.netdisk.model.Friend
					&& ((com.midenor.netdisk.model.Friend) list.getItemAtPosition(pos)).getUserName().equals(name)) {
				list.setSelection(pos);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return list.getChildAt(pos - list.getFirstVisiblePosition());
			}
		return null;
	}

	/** Whether the user has received the share of the post, as the app fetches the user's messages. */
	private static boolean shared(String user, int post) {
		signIn(user);
		List<Boolean> got = new ArrayList<Boolean>();
		WelvirixApp.getInstance().getNetdiskController().fetchReceivedMessageList(-1, -1, -1, -1, (code, list, total) -> {
			boolean found = false;
			for (com.midenor.netdisk.model.NetdiskMsg m : list)
				found |= m.getType() == 206 && m.getContentStr().contains("\"postId\":" + post);
			got.add(code == 1 && found);
		});
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void aChannelPostPlaysInTheFeedWithTheRealVideoOfItsBroadcast() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		// the camera streams at 480P (stream_resolution 3)
		assertEquals("3", Servers.camera.getSetting("stream_resolution"));
		broadcasts("Dock cam", 2000);
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		VideoView video = playInFeed(main, "Dock cam");
		waitFor("prepared", () -> video.getVideoWidth() > 0);
		assertEquals(854, video.getVideoWidth());
		assertEquals(480, video.getVideoHeight());
		assertTrue("length " + video.getDuration(), video.getDuration() >= 1000 && video.getDuration() <= 3000);
		// the player is laid out at the video's shape
		View player = main.findViewById(R.id.fl_player_container);
		assertEquals(player.getWidth() * 480 / 854, player.getLayoutParams().height);
	}

	@Test
	public void aChannelPostOnAirPlaysInTheFeedWithTheRealPictureOfItsStream() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		int[] channel = new int[1];
		cloud.createChannel("Live cam", "Live cam", 700, 1, null, (code, id, post) -> channel[0] = code == 1 ? id : -1);
		waitFor("channel", () -> channel[0] != 0);
		int[] onAir = new int[1];
		cloud.connectChannel(CAMERA, "" + channel[0], 1, code -> onAir[0] = code);
		waitFor("on air", () -> onAir[0] == 1);
		// the post plays the stream live over rtmp: its 480P picture, no length
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		VideoView video = openInFeed(main, "Live cam");
		waitFor("prepared", () -> video.getVideoWidth() > 0);
		assertEquals(854, video.getVideoWidth());
		assertEquals(480, video.getVideoHeight());
		assertEquals(0, video.getDuration());
		View player = main.findViewById(R.id.fl_player_container);
		assertEquals(player.getWidth() * 480 / 854, player.getLayoutParams().height);
	}

	@Test
	public void theChannelPostsShiftListPlaysTheChosenTimeShift() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		broadcasts("Pier cam", 1500, 3000);
		Post post = Robo.published("Pier cam");
		PlaybackPostActivity screen = Robolectric.buildActivity(PlaybackPostActivity.class,
				new Intent().putExtra("postobject", post)).setup().get();
		VideoView video = (VideoView) screen.findViewById(R.id.replay_surface);
		play(screen.getWindow().getDecorView());
		// the first broadcast plays first
		waitFor("first shift", () -> video.getDuration() > 0 && video.getDuration() < 2500);
		View replay = textView(screen.getWindow().getDecorView(), screen.getString(R.string.replay));
		waitFor("shifts loaded", () -> replay.isEnabled());
		replay.performClick();
		TimeShiftsBottomDialog shifts = (TimeShiftsBottomDialog) ShadowDialog.getLatestDialog();
		// the time list, newest first: the second broadcast
		android.widget.AbsListView times = firstList(shifts.findViewById(R.id.rl_time_container));
		List<Shift> listed = new ArrayList<Shift>();
		for (int i = 0; i < times.getCount(); i++)
			if (times.getItemAtPosition(i) instanceof Shift)
				listed.add((Shift) times.getItemAtPosition(i));
		assertEquals(2, listed.size());
		assertEquals(post.getChannel().getShifts().get(1).getM3u8(), listed.get(0).getM3u8());
		// its row on the list
		int at = 0;
		while (times.getItemAtPosition(at) != listed.get(0))
			at++;
		int row = at;
		waitFor("rows shown", () -> times.getChildCount() > row - times.getFirstVisiblePosition());
		times.getChildAt(row - times.getFirstVisiblePosition()).findViewById(R.id.tv_time).performClick();
		waitFor("second shift", () -> video.getDuration() >= 2500);
		assertTrue(video.getVideoWidth() > 0);
	}

	@Test
	public void theReplayIsDownloadedIntoTheNetDisk() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		broadcasts("Bay cam", 2000);
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		VideoView video = playInFeed(main, "Bay cam");
		waitFor("prepared", () -> video.getVideoWidth() > 0);
		// the post's download button: yes to checking the net disk
		View download = Robo.last(Robo.views(main.getWindow().getDecorView(), R.id.tv_download_button));
		assertTrue(download.isShown());
		download.performClick();
		String ask = main.getString(R.string.download_repla_to_netdisk_to_check);
		waitFor("asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ask.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		assertEquals(main.getString(R.string.download_repla_to_netdisk_please_wait_a_minute_to_check), ShadowToast.getTextOfLatestToast());
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_FILES);
		MainBGActivity files = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("in My Files", () -> Robo.shownFiles(files, NetdiskFile.class).stream().anyMatch(f -> f.getName().startsWith(
				((Shift) feedPost(main.getWindow().getDecorView(), "Bay cam").getChannel().getShifts().get(0)).getStream_id())));
	}

	@Test
	public void theReplayOfAStreamNoLongerOnTheAccountIsNotDownloaded() throws Exception {
		cameraOnline(signIn("camowner"));
		Phone.join("home");
		broadcasts("Gate cam", 1500);
		MainBGActivity main = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		VideoView video = playInFeed(main, "Gate cam");
		waitFor("prepared", () -> video.getVideoWidth() > 0);
		// the camera, and with it its streams, leaves the account
		int[] gone = new int[1];
		WelvirixApp.getInstance().getCloudController().camLogoff(CAMERA, code -> gone[0] = code);
		waitFor("logged off", () -> gone[0] == 1);
		int files = Servers.cloud.files().files(Servers.cloud.findUserId("camowner")).size();
		Robo.last(Robo.views(main.getWindow().getDecorView(), R.id.tv_download_button)).performClick();
		waitFor("error shown", () -> main.getString(R.string.err).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(files, Servers.cloud.files().files(Servers.cloud.findUserId("camowner")).size());
	}

	/** The first list view under root, or null. */
	private static android.widget.AbsListView firstList(View root) {
		if (root instanceof android.widget.AbsListView)
			return (android.widget.AbsListView) root;
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++)
			if (firstList(((android.view.ViewGroup) root).getChildAt(i)) != null)
				return firstList(((android.view.ViewGroup) root).getChildAt(i));
		return null;
	}

	/** The text view under root showing the text. */
	private static View textView(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++)
			if (textView(((android.view.ViewGroup) root).getChildAt(i), text) != null)
				return textView(((android.view.ViewGroup) root).getChildAt(i), text);
		return null;
	}

	/**
	 * A channel of the camera on the service with broadcasts of the lengths (ms), as the live
	 * screen makes each: the channel with its post, the camera connected with its stream on air,
	 * then unpublished and disconnected.
	 */
	private static void broadcasts(String title, long... lengths) throws InterruptedException {
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		int[] channel = new int[1];
		cloud.createChannel(title, title, 700, 1, null, (code, id, post) -> channel[0] = code == 1 ? id : -1);
		waitFor("channel", () -> channel[0] != 0);
		for (long ms : lengths) {
			int[] step = new int[1];
			cloud.connectChannel(CAMERA, "" + channel[0], 1, code -> step[0] = code);
			waitFor("on air", () -> step[0] == 1);
			Thread.sleep(ms);
			step[0] = 0;
			cloud.camUnpublish(CAMERA, code -> step[0] = code);
			waitFor("off air", () -> step[0] == 1);
			step[0] = 0;
			cloud.disconnectChannel(CAMERA, code -> step[0] = code);
			waitFor("disconnected", () -> step[0] == 1);
		}
	}

	/** Taps the picture of the post with the title in the feed of main and plays it there; gives the player. */
	private static VideoView playInFeed(MainBGActivity main, String title) {
		VideoView player = openInFeed(main, title);
		play(main.getWindow().getDecorView());
		return player;
	}

	/** Taps the picture of the post with the title in the feed of main; gives the player that opens. */
	private static VideoView openInFeed(MainBGActivity main, String title) {
		View root = main.getWindow().getDecorView();
		waitFor("in the feed", () -> listOf(root, title) != null);
		// a second on the screen, as a user looks at it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		android.widget.AbsListView list = listOf(root, title);
		int pos = 0;
		while (!(list.getItemAtPosition(pos) instanceof Post) || !((Post) list.getItemAtPosition(pos)).getTitle().equals(title))
			pos++;
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.iv_shot).performClick();
		List<View> players = new ArrayList<View>();
		waitFor("player", () -> {
			for (View v : Robo.views(root, R.id.replay_surface))
				if (v.isShown())
					players.add(v);
			return !players.isEmpty();
		});
		return (VideoView) players.get(0);
	}

	/**
	 * Plays the channel post's time-shift once its player has it (its controller names it
	 * "Shift"): with mobile data on the phone too, the player waits on the post's picture for a
	 * tap on its play sign.
	 */
	private static void play(View root) {
		waitFor("shift loaded", () -> textView(root, "Shift") != null);
		for (View play : Robo.views(root, R.id.iv_media_play))
			if (play.isShown())
				play.performClick();
	}

	/** The post with the title that a list under root holds, or null. */
	private static Post feedPost(View root, String title) {
		android.widget.AbsListView list = listOf(root, title);
		for (int i = 0; list != null && i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Post && ((Post) list.getItemAtPosition(i)).getTitle().equals(title))
				return (Post) list.getItemAtPosition(i);
		return null;
	}

	/** The list under root that holds a post with the title, or null. */
	private static android.widget.AbsListView listOf(View root, String title) {
		if (root instanceof android.widget.AbsListView)
			for (int i = 0; i < ((android.widget.AbsListView) root).getCount(); i++) {
				Object item = ((android.widget.AbsListView) root).getItemAtPosition(i);
				if (item instanceof Post && ((Post) item).getTitle().equals(title))
					return (android.widget.AbsListView) root;
			}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++)
			if (listOf(((android.view.ViewGroup) root).getChildAt(i), title) != null)
				return listOf(((android.view.ViewGroup) root).getChildAt(i), title);
		return null;
	}
}
