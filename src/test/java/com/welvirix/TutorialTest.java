/*
 * Drives WifiDirectTutorialActivity down its two exits. In the first, a scan result and an "auto"
 * extra name a camera network. The phone is then switched onto that network and a connectivity
 * broadcast is sent, after which the tutorial must open WifiDirectHomeActivity. In the second,
 * pressing bt_social must open MainBGActivity. Phone.join sets the network each test starts on.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.WifiDirectHomeActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.app.WelvirixApp;
import com.perfectmemory.camera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * The tutorial joins the camera's Wi-Fi it is asked for and opens that camera's home, or leads
 * into the online home.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@Test
	public void joinsTheNamedCameraWifiAndOpensItsHome() {
		// Starts off the camera network so that the tutorial has to switch over.
		Phone.join("home");
		Context app = RuntimeEnvironment.getApplication();
		// One open network ("[ESS]" has no security) at -40 dBm, named as in the "auto" extra, is
		// the only scan result the WifiManager returns.
		ScanResult cam = new ScanResult();
		cam.SSID = "ParaShootPM_1234";
		cam.capabilities = "[ESS]";
		cam.level = -40;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(cam));
		Intent intent = new Intent(app, WifiDirectTutorialActivity.class)
				.putExtra("auto", "ParaShootPM_1234").putExtra("isupgrade", true);
		WifiDirectTutorialActivity tutorial = Robolectric.buildActivity(WifiDirectTutorialActivity.class, intent).setup().get();
		// The "isupgrade" extra has to have reached the application object during setup.
		assertTrue(WelvirixApp.getInstance().isUpgrade());
		// Four seconds of main-clock time run the tutorial's delayed work before the network
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The phone joins the camera's network, and the system says so.
		Phone.join("camera");
		// The tutorial learns of the switch only through this broadcast. Changing the network
		// without it would leave nothing started.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The expected screen is WifiDirectHomeActivity, not the WifiDirectHomeNewActivity that
		// StartTest expects on "camera".
		assertEquals(WifiDirectHomeActivity.class.getName(),
				shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leadsIntoTheOnlineHome() {
		Phone.join("none");
		// Built without an intent, so there are no "auto" or "isupgrade" extras.
		WifiDirectTutorialActivity tutorial = Robolectric.buildActivity(WifiDirectTutorialActivity.class).setup().get();
		tutorial.findViewById(R.id.bt_social).performClick();
		assertEquals(MainBGActivity.class.getName(),
				shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}
}
