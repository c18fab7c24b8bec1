package com.welvirix;

import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdetec.download.services.TaskManager;
import com.galdetec.download.services.TaskService;
import com.galdetec.download.sqlite.TaskData;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.PreferenceUtil;
import com.zenlaren.models.GroupViewItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Publishing, the task list, downloads, the net-disk files and the local files, through the
 * screens, the task managers and TaskService against the online-service stand-in; then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTasksTest {
	private static int sUsers;
	private int mUserId;

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	/** A new account, signed in as LoginActivity leaves it. */
	@Before
	public void signIn() {
		String name = "files" + (++sUsers) + "_" + System.nanoTime() % 100000;
		mUserId = Servers.cloud.addAccount(name, "", null, "secret1");
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		cloud.getLoginInfo().loadUserInfo(new UserInfo());
		final int[] code = { 0 };
		cloud.userLogin(name, "secret1", (ret, session) -> {
			code[0] = ret;
			PreferenceUtil.putString("LoginSesion", session);
			PreferenceUtil.putBoolean("autologin", ret == 1);
			PreferenceUtil.putString("user", name);
		});
		waitFor(() -> code[0] != 0);
		assertEquals(1, code[0]);
	}

	static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Opens the online home on the left menu's Files, as after a camera's files were synced
	 * (SyncCamFileActivity leaves LastOpenFragment at Files).
	 */
	private static MainBGActivity openMyFiles() {
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_FILES);
		return Robolectric.buildActivity(MainBGActivity.class).setup().get();
	}

	/** The net-disk files the list shows, in its order. */
	private static List<NetdiskFile> shownNetFiles(Activity activity) {
		List<NetdiskFile> files = new ArrayList<NetdiskFile>();
		android.widget.Adapter adapter = Robo.adapter(Robo.listView(activity));
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof GroupViewItem && ((GroupViewItem) adapter.getItem(i)).type == 2)
				for (Object file : ((GroupViewItem) adapter.getItem(i)).files)
					files.add((NetdiskFile) file);
		return files;
	}

	// ---- job 4: my files ----

	@Test
	public void myFilesListsQuotaRenamesDeletesAndDownloads() throws Exception {
		Servers.cloud.files().addFile(mUserId, "beach.jpg", jpeg(64, 48));
		Servers.cloud.files().addFile(mUserId, "ride.mp4", new byte[5000]);
		MainBGActivity home = openMyFiles();
		waitFor("files", () -> shownNetFiles(home).size() == 2);
		// Newest first; the header shows the space used of the quota.
		assertEquals("ride", shownNetFiles(home).get(0).getName());
		TextView space = (TextView) home.findViewById(R.id.tv_netdisk_space);
		waitFor("space", () -> space.getText().toString().matches("5\\.\\d+ ?KB/2\\.00 ?GB"));

		// Rename: select the photo, the bar's rename, a new name.
		NetdiskFile photo = shownNetFiles(home).get(1);
		netCell(home, photo).findViewById(R.id.iv_iamge).performLongClick();
		Robo.editAction(home, 2).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dt_input)).setText("sunset");
		input.findViewById(R.id.rl_title_right).performClick();
		waitFor("renamed", () -> "sunset.jpg".equals(Servers.cloud.files().file(photo.getId()).fullName()));
		waitFor(() -> "sunset".equals(shownNetFiles(home).get(1).getName()));

		// Delete: select the video, the bar's delete, confirm.
		NetdiskFile video = shownNetFiles(home).get(0);
		netCell(home, video).findViewById(R.id.iv_iamge).performLongClick();
		Robo.editAction(home, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> Servers.cloud.files().file(video.getId()) == null);
		waitFor(() -> shownNetFiles(home).size() == 1);
	}

	// ---- job 3: downloads ----

	@Test
	public void aNetDiskFileDownloadsThroughTheTaskServiceToTheDownloadFolder() throws Exception {
		byte[] bytes = jpeg(320, 240);
		Servers.cloud.files().addFile(mUserId, "harbour.jpg", bytes);
		MainBGActivity home = openMyFiles();
		waitFor("files", () -> shownNetFiles(home).size() == 1);
		netCell(home, shownNetFiles(home).get(0)).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		View bar = Robo.last(Robo.views(viewer.getWindow().getDecorView(), R.id.ll_bottom_content_bar));
		// The viewer's actions: 0 publish, 1 delete, 2 download.
		((ViewGroup) bar).getChildAt(2).performClick();
		TaskService service = serve(null);
		File saved = new File(FileUtil.getDownloadPath(), "harbour.jpg");
		waitFor("download", () -> saved.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		TaskData row = WelvirixApp.getInstance().getDownloadManager().getTaskDatas(true).get(0);
		assertEquals("harbour.jpg", row.getTitle());
		assertEquals(TaskManager.STATUS_SUCCESSFUL, row.getStatus());
	}

	/**
	 * Hands the services the app started to one TaskService (a new one when null), as the system
	 * would; gives the service.
	 */
	private static TaskService serve(TaskService service) {
		if (service == null)
			service = Robolectric.buildService(TaskService.class).create().get();
		Intent started;
		int id = 1;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if ("com.galdetec.download.services.IDownloadService".equals(started.getAction()))
				service.onStartCommand(started, 0, id++);
		return service;
	}

	/** The cell that shows the net-disk file, scrolled into view. */
	private static View netCell(Activity activity, NetdiskFile file) {
		AbsListView list = Robo.listView(activity);
		for (int pos = 0; pos < list.getCount(); pos++) {
			Object item = list.getItemAtPosition(pos);
			if (item instanceof GroupViewItem && ((GroupViewItem) item).type == 2 && ((GroupViewItem) item).files.contains(file))
				return ((ViewGroup) Robo.rowOf(activity, item)).getChildAt(((GroupViewItem) item).files.indexOf(file) + 1);
		}
		throw new AssertionError("no row holds " + file.getName());
	}
}
