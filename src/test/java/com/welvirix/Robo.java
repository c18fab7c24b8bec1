package com.welvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.galdetec.download.services.TaskService;
import com.midenor.boss.ctrl.BossController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;
import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.RemoteCamReceiver;
import com.welvirix.util.PreferenceUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.models.GroupViewItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Robolectric helpers the tests share: waiting on the main looper, the next screen, started
 * services, dialog texts, the camera's channel and command, the file and settings lists, and a
 * ReceiverAdapter that records its callbacks.
 */
public final class Robo {
	private Robo() {
	}

	/** The time between two frames on the main looper's clock (Robolectric's own). */
	static final Duration FRAME = Duration.ofMillis(15);

	/**
	 * The frames of every test and the start (robolectric.properties names it). As Robolectric
	 * does, a frame comes at once and moves the clock on by a FRAME; but once frames that ask for
	 * the next one (an animation) have moved the clock on by CHAIN_MS since the last frame asked
	 * for from outside a frame (a layout, a click, a reply's data), the next waits until the clock
	 * reaches it. So an endless animation draws a bounded number of frames, and idle() and
	 * idleFor() come to an end, while screens lay out and short animations run as before.
	 */
	@Implements(className = "android.view.DisplayEventReceiver", isInAndroidSdk = false)
	public static class Frames extends ShadowDisplayEventReceiver {
		private static final long CHAIN_MS = 500;
		private static long sChainStart;

		@Implementation
		protected static void nativeScheduleVsync(long receiverPtr) {
			boolean inFrame;
			try {
				Choreographer.getInstance().getFrameTimeNanos();
				inFrame = true;
			} catch (IllegalStateException e) {
				inFrame = false;
			}
			if (!inFrame)
				sChainStart = SystemClock.uptimeMillis();
			ShadowChoreographer.setPaused(inFrame && SystemClock.uptimeMillis() - sChainStart >= CHAIN_MS);
			ShadowChoreographer.setFrameDelay(FRAME);
			ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
		}
	}

	/** Runs the main looper in 100 ms steps, giving the network real time, until done (10 s at most). */
	static void waitFor(String what, BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			if (done.getAsBoolean())
				return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** waitFor with the message "timed out". */
	static void waitFor(BooleanSupplier done) {
		waitFor("timed out", done);
	}

	/**
	 * Gives requests already sent half a second of real time to be answered and handled, the
	 * main looper's clock going along frame by frame.
	 */
	static void settle() {
		for (int i = 0; i < 25; i++) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The published post with the title, as the app's controller fetches it. */
	static Post published(String title) {
		List<Post> found = new ArrayList<Post>();
		WelvirixApp.getInstance().getNetdiskController().fetchPublishedPostList(-1, -1, title, 1, 10,
				(code, list, total) -> found.addAll(list));
		waitFor("the post " + title, () -> !found.isEmpty());
		return found.get(0);
	}

	/** Waits for from to start an activity, checks its class and creates it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return nextController(from, cls).get();
	}

	/** next, giving the activity's controller. */
	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
		Intent[] intent = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent[0]).setup();
		// a frame's time on the new screen, which lays it out even while another screen animates
		shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		return controller;
	}

	/**
	 * Whether finish() was called: BaseActivity's isFinishing() answers isDestroyed(), so read
	 * Activity's own flag.
	 */
	static boolean finished(Activity activity) {
		try {
			Field finished = Activity.class.getDeclaredField("mFinished");
			finished.setAccessible(true);
			return finished.getBoolean(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in on the login screen as a person would, and checks that the app goes on to WelcomeActivity. */
	static void logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.dt_username)).setText(name);
		((TextView) login.findViewById(R.id.dt_password)).setText(password);
		assertTrue(login.findViewById(R.id.bt_login).performClick());
		waitFor("login", () -> finished(login));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static int sUsers;

	/** A new account (its name from the prefix), signed in as LoginActivity leaves it; gives its id. */
	static int signInNewUser(String prefix) {
		String name = prefix + (++sUsers) + "_" + System.nanoTime() % 100000;
		int id = Servers.cloud.addAccount(name, "", null, "secret1");
		WelvirixApp.getInstance().getCloudController().getLoginInfo().loadUserInfo(new UserInfo());
		signIn(name, "secret1");
		return id;
	}

	/** Signs in with a password through the controller and keeps the session as LoginActivity does. */
	static void signIn(String name, String password) {
		final int[] code = { 0 };
		WelvirixApp.getInstance().getCloudController().userLogin(name, password, (ret, session) -> {
			code[0] = ret;
			PreferenceUtil.putString("LoginSesion", session);
			PreferenceUtil.putBoolean("autologin", ret == 1);
			PreferenceUtil.putString("user", name);
		});
		waitFor(() -> code[0] != 0);
		assertEquals(1, code[0]);
	}

	/** Hands the services the app started to TaskService, as the system would. */
	static void runStartedServices() {
		TaskService service = Robolectric.buildService(TaskService.class).create().get();
		Intent started;
		int id = 1;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if ("com.galdetec.download.services.IDownloadService".equals(started.getAction()))
				service.onStartCommand(started, 0, id++);
	}

	/**
	 * Drops the process-wide RemoteCamReceiver: it holds the RemoteCam of an earlier test's app,
	 * and each test has a new app.
	 */
	static void forgetRemoteCam() {
		RemoteCamReceiver.setmInstance(null);
	}

	/**
	 * Closes this app's camera channel, so that no later test's camera events reach its screens,
	 * and forgets the camera's address.
	 */
	static void closeChannel() {
		WelvirixApp.getInstance().getRemoteCam().stopSession();
		BossController.setServerIp(null);
	}

	/** Sends one fd_control_client command to Servers.camera directly, as a remote would; gives the reply. */
	static String camera(String command) throws IOException {
		URL url = new URL("http://127.0.0.1:" + Servers.camera.getHttpPort() + "/setting/cgi-bin/fd_control_client?func="
				+ command);
		try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The page at url, fetched directly (a stand-in's page), as text. */
	static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The text of the app dialog's message (its tv_title), or null. */
	static String message(Dialog dialog) {
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_title);
		return message == null ? null : message.getText().toString();
	}

	/** All the texts a dialog shows, a line each; "" for no dialog. */
	static String texts(Dialog dialog) {
		return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** All the texts under root, a line each. */
	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		if (root instanceof TextView)
			sb.append(((TextView) root).getText()).append('\n');
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				sb.append(texts(((ViewGroup) root).getChildAt(i)));
		return sb.toString();
	}

	/** The views under root (root included) with the id, in tree order. */
	static List<View> views(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getId() == id)
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
		return found;
	}

	/** The first view with the id in the activity's window that is shown. */
	static View shown(Activity activity, int id) {
		for (View v : views(activity.getWindow().getDecorView(), id))
			if (v.isShown())
				return v;
		throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
	}

	/** The list's last element. */
	static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** The first list view of the activity's window. */
	static AbsListView listView(Activity activity) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		collect(activity.getWindow().getDecorView(), lists);
		return lists.get(0);
	}

	private static void collect(View root, List<AbsListView> lists) {
		if (root instanceof AbsListView)
			lists.add((AbsListView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				collect(((ViewGroup) root).getChildAt(i), lists);
	}

	/** The list's own adapter, without the header wrapper. */
	static Adapter adapter(AbsListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The files the list shows, in its order. */
	static List<HTMLFile> shownFiles(Activity activity) {
		return shownFiles(activity, HTMLFile.class);
	}

	/** The files of the type (camera, local or net-disk files) the grouped list shows, in its order. */
	static <T> List<T> shownFiles(Activity activity, Class<T> type) {
		List<T> files = new ArrayList<T>();
		Adapter adapter = adapter(listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof GroupViewItem && ((GroupViewItem) adapter.getItem(i)).type == 2)
				for (Object file : ((GroupViewItem) adapter.getItem(i)).files)
					files.add(type.cast(file));
		return files;
	}

	/** The first file of the type (0 video, 1 photo) the list shows, which is the newest. */
	static HTMLFile newest(Activity activity, int type) {
		for (HTMLFile file : shownFiles(activity))
			if (file.getType() == type)
				return file;
		throw new AssertionError("none of type " + type + " shown");
	}

	/** The cell that shows the file (its row's child after the date header), scrolled into view. */
	static View cell(Activity activity, Object file) {
		AbsListView list = listView(activity);
		for (int pos = 0; pos < list.getCount(); pos++) {
			Object item = list.getItemAtPosition(pos);
			if (item instanceof GroupViewItem && ((GroupViewItem) item).type == 2 && ((GroupViewItem) item).files.contains(file))
				return ((ViewGroup) scrollTo(list, pos)).getChildAt(((GroupViewItem) item).files.indexOf(file) + 1);
		}
		throw new AssertionError("no row holds " + (file instanceof HTMLFile ? ((HTMLFile) file).getNameWithExtend() : file));
	}

	/** The view of the list item, scrolled into view. */
	static View rowOf(Activity activity, Object item) {
		AbsListView list = listView(activity);
		for (int pos = 0; pos < list.getCount(); pos++)
			if (list.getItemAtPosition(pos) == item)
				return scrollTo(list, pos);
		throw new AssertionError("item not in the list");
	}

	private static View scrollTo(AbsListView list, int pos) {
		if (pos < list.getFirstVisiblePosition() || pos >= list.getFirstVisiblePosition() + list.getChildCount()) {
			list.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Long-presses the file's picture, which selects it and opens the edit bar. */
	static void select(Activity activity, Object file) {
		cell(activity, file).findViewById(R.id.iv_iamge).performLongClick();
	}

	/** The edit bar's action at index (0 delete, 1 download). */
	static View editAction(Activity activity, int index) {
		return ((ViewGroup) last(views(activity.getWindow().getDecorView(), R.id.ll_bottom_bar))).getChildAt(index);
	}

	/** A ReceiverAdapter that records each callback as {name, arguments...}. */
	static ReceiverAdapter recorder(List<Object[]> calls) {
		return (ReceiverAdapter) java.lang.reflect.Proxy.newProxyInstance(ReceiverAdapter.class.getClassLoader(),
				new Class<?>[] {ReceiverAdapter.class}, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
					List<Object> call = new ArrayList<Object>();
					call.add(method.getName());
					if (args != null)
						call.addAll(Arrays.asList(args));
					calls.add(call.toArray());
					return null;
				});
	}

	/** Waits for the callback and takes it (its arguments) out of the record. */
	static Object[] waitForCall(List<Object[]> calls, String name) {
		Object[][] found = new Object[1][];
		waitFor(name, () -> {
			for (Object[] call : calls)
				if (call[0].equals(name)) {
					calls.remove(call);
					found[0] = Arrays.copyOfRange(call, 1, call.length);
					return true;
				}
			return false;
		});
		return found[0];
	}
}
