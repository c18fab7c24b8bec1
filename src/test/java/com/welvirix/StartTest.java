/*
 * Checks which activity WelcomeActivity starts for each network that Phone.join sets up. Servers
 * start once for the class. Each test then goes through startFrom, which builds the welcome screen
 * and hands back the intent it started.
 */
package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvirix.activity.A9WifiDirectHomeActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.activity.WifiDirectHomeNewActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.app.WelvirixApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher picks the next screen from the network the phone is on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	private Intent startFrom(String network) {
		Phone.join(network);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Fails unless the welcome screen finishes during setup. It must hand off at once rather
		// than stay open.
		assertTrue(welcome.isFinishing());
		// Returns null if nothing was started, and the callers' getComponent then throws.
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void offACameraWifiTheTutorialOpens() {
		// Confirms that Robolectric created the app's own application class, which the launcher
		// code runs against.
		assertTrue(RuntimeEnvironment.getApplication() instanceof WelvirixApp);
		Intent next = startFrom("none");
		assertEquals(WifiDirectTutorialActivity.class.getName(), next.getComponent().getClassName());
		// Builds the tutorial from the very intent the welcome screen sent, so its extras are the
		// ones used.
		WifiDirectTutorialActivity tutorial = Robolectric.buildActivity(WifiDirectTutorialActivity.class, next).setup().get();
		// Off any camera network, the tutorial has to stay open instead of forwarding elsewhere.
		assertTrue(!tutorial.isFinishing());
	}

	@Test
	public void onTheCameraWifiItsHomeOpens() {
		assertEquals(WifiDirectHomeNewActivity.class.getName(), startFrom("camera").getComponent().getClassName());
	}

	@Test
	public void onTheA9WifiItsHomeOpens() {
		assertEquals(A9WifiDirectHomeActivity.class.getName(), startFrom("a9").getComponent().getClassName());
	}
}
