package com.welvirix;

import static com.welvirix.Robo.finished;
import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.UserInfo;
import com.perfectmemory.camera.R;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.RegisterCamActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WifilistDialog;
import com.welvirix.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
	public void signedOut() {
		WelvirixApp.getInstance().getCloudController().getLoginInfo().loadUserInfo(new UserInfo());
	}

	/** Signs in through the controller and keeps the session as the login screen does; gives the user id. */
	private static int signIn(String name) {
		if (Servers.cloud.findUserId(name) < 0)
			Servers.cloud.addAccount(name, name + "@example.com", "", "secret99");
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
		WelvirixApp.getInstance().getCloudController().camGetCameralist((code, list) -> {
			if (code == 1)
				got.add(new ArrayList<CloudCamListItem>(list));
		});
		waitFor(() -> !got.isEmpty());
		return Robo.last(got);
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
		List<android.view.View> rows = Robo.views(routers.getWindow().getDecorView(), R.id.rl_item_bg);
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
}
