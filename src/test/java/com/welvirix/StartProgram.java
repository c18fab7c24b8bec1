package com.welvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.perfectmemory.camera.R;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start with Robolectric as the host: `StartProgram [none|home|camera|a9]` starts
 * the stand-in devices and servers of stubs/standin on 127.0.0.1 and points the app's fixed hosts
 * at them, puts the phone on that network, creates WelcomeActivity with the real WelvirixApp, follows each activity
 * that a screen starts, prints each screen's class and saves a PNG of it under target/screens/.
 * On "home" the phone has signed in to the online service (seeded by Servers.seedFeed) and the
 * tutorial's "Online service" button is pressed, which leads to the online home and its feed.
 */
public class StartProgram {

	public static void main(String[] args) {
		System.setProperty("start.network", args.length > 0 ? args[0] : "none");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@BeforeClass
		public static void servers() throws Exception {
			Servers.start();
		}

		@Test
		public void start() throws Exception {
			String network = System.getProperty("start.network");
			Phone.join(network);
			Activity screen;
			if (!network.equals("home")) {
				screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			} else {
				// At home the phone has signed in to the online service, which has a few users and
				// posts: the login screen leads to the start again.
				Servers.seedFeed();
				screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
				((TextView) screen.findViewById(R.id.dt_username)).setText("demo");
				((TextView) screen.findViewById(R.id.dt_password)).setText("demo1234");
				screen.findViewById(R.id.bt_login).performClick();
				Activity login = screen;
				Robo.waitFor("signed in", () -> Robo.finished(login));
			}
			for (int i = 0; screen != null && i < 6; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				Robo.settle();
				Robo.settle();
				System.out.println("screen " + i + ": " + screen.getClass().getName());
				save(screen, new File("target/screens/" + i + "-" + screen.getClass().getSimpleName() + ".png"));
				if (screen instanceof WifiDirectTutorialActivity && network.equals("home"))
					screen.findViewById(R.id.bt_social).performClick();
				Intent next = shadowOf(screen).getNextStartedActivity();
				screen = next == null ? null : (Activity) Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
	}

	static void save(Activity screen, File file) throws Exception {
		View view = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
