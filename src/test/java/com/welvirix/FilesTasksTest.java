/*
 * Drives the app's publishing, task-list, download and file screens end to end under Robolectric,
 * against an online service that is started once for the class. Each test writes photos onto the
 * emulated phone storage or files into the service's store, then opens activities and clicks their
 * views. It then hands the service intents the app queued to a TaskService through serve, and
 * waits on the service's records, the task database or what the lists show. signIn creates a fresh
 * account before every test, so that user's files, posts and task rows start empty. The last two
 * tests seed upload rows directly to check how an upload resumes, starts over or fails.
 */
package com.welvirix;

import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdetec.download.services.TaskManager;
import com.galdetec.download.services.TaskService;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.sqlite.UploadTaskDBManager;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.Post;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.activity.LocalFileActivity;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.PublishPostActivity;
import com.welvirix.activity.SelectImageOfLocalFileActivity;
import com.welvirix.activity.SelectLocalFileActivity;
import com.welvirix.dialog.TaskDialog;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.TaskUtil;
import com.zenlaren.models.GroupViewItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.CloudFiles;
import standin.PhoneMedia;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing, the task list, downloads, the net-disk files and the local files, through the
 * screens, the task managers and TaskService against the online-service stand-in; then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTasksTest {
	private static int sUsers;
	/**
	 * The id of the account signIn created; tests use it to read that user's files and posts from
	 * Servers.cloud.
	 */
	private int mUserId;

	@BeforeClass
	public static void servers() throws Exception {
		// Runs once for the whole class, so every test shares one service; tests stay apart only
		// through the new account each signIn makes.
		Servers.start();
	}

	/** A new account, signed in as LoginActivity leaves it; the phone at home, its media store. */
	@Before
	public void signIn() {
		Phone.join("home");
		// Registers PhoneMedia under the media store authority, so the activities' MediaStore
		// queries reach a provider in this test.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		mUserId = Robo.signInNewUser("files");
	}

	/**
	 * Encodes an all-black w by h RGB image as JPEG in memory; tests compare these bytes for
	 * equality with what was uploaded or downloaded, so only the bytes matter, not the picture.
	 */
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
		// Written before buildActivity, so the value is already stored when setup() runs the
		// activity's creation.
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_FILES);
		return Robolectric.buildActivity(MainBGActivity.class).setup().get();
	}


	// ---- job 1: publishing ----

	@Test
	public void aLocalPhotoIsPublishedThroughTheUploadTaskAndShowsInTheFeed() throws Exception {
		// Photos go under DCIM/Camera on the emulated external storage, where the local-file
		// screens list them.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		byte[] bytes = jpeg(240, 180);
		Files.write(new File(camera, "IMG_0100.jpg").toPath(), bytes);
		// The feed's "phone files" entry (FragmentBasePost) opens LocalFileActivity.
		LocalFileActivity local = Robolectric
				.buildActivity(LocalFileActivity.class,
						new Intent(RuntimeEnvironment.getApplication(), LocalFileActivity.class).putExtra("CURRENTITEM", 0))
				.setup().get();
		// The list fills after setup, so the test waits for exactly one shown file before it looks
		// for that file's cell.
		waitFor("local files", () -> shownLocalNames(local).size() == 1);
		// On this screen a plain click on the thumbnail starts PublishPostActivity, which
		// Robo.next then picks up.
		Robo.cell(local, new File(camera, "IMG_0100.jpg")).findViewById(R.id.iv_iamge).performClick();
		PublishPostActivity publish = Robo.next(local, PublishPostActivity.class);
		((EditText) publish.findViewById(R.id.dt_content)).setText("Morning at the harbour");
		// The publish button finishes the activity at once; the upload behind it waits in the
		// service intents the click queued, which serve(null) then hands to a new TaskService.
		publish.findViewById(R.id.rl_title_right).performClick();
		assertTrue(Robo.finished(publish));
		serve(null);
		// The post appears only once its upload has gone through, so waiting on the post count
		// also waits on the upload.
		waitFor("published", () -> Servers.cloud.posts().postsOf(mUserId).size() == 1);
		CloudFiles.NetFile uploaded = Servers.cloud.files().files(mUserId).get(0);
		// The user's only file on the service must hold exactly the photo's bytes.
		assertArrayEquals(bytes, uploaded.data());

		// The feed of the user's posts (fetchPublishedPostList by writer) shows it.
		List<Post> feed = new ArrayList<Post>();
		// Asks for the writer's posts, page 1 of size 10; the callback adds the list into feed,
		// and waitFor polls its size.
		WelvirixApp.getInstance().getNetdiskController().fetchPublishedPostList(mUserId, -1, null, 1, 10,
				(code, list, total) -> feed.addAll(list));
		waitFor("feed", () -> feed.size() == 1);
		assertEquals("Morning at the harbour", feed.get(0).getContent());
		// The post refers to the uploaded file by its id, as a string.
		assertEquals(String.valueOf(uploaded.id()), feed.get(0).getAttachedObjectReferenceId());
	}

	@Test
	public void aNetDiskVideoIsPublishedWithACoverFromThePhone() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		byte[] cover = jpeg(160, 90);
		Files.write(new File(camera, "IMG_0300.jpg").toPath(), cover);
		// The video exists only in the service's store, as 20000 zero bytes; its id is kept to
		// match the post's reference and to fetch the file at the end.
		int fileId = Servers.cloud.files().addFile(mUserId, "dive.mp4", new byte[20000]);
		MainBGActivity home = openMyFiles();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 1);
		// Select the video; the selection bar's publish (1).
		Robo.cell(home, Robo.shownFiles(home, NetdiskFile.class).get(0)).findViewById(R.id.iv_iamge).performLongClick();
		Robo.editAction(home, 1).performClick();
		PublishPostActivity publish = Robo.next(home, PublishPostActivity.class);

		// The cover: a photo of the phone, uploaded into an upload session of its own.
		publish.findViewById(R.id.tv_shot_custom).performClick();
		// Robolectric does not launch started activities, so the picker is built by hand from the
		// intent publish started for a result.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		SelectImageOfLocalFileActivity gallery = Robolectric.buildActivity(SelectImageOfLocalFileActivity.class, pick)
				.setup().get();
		waitFor("photos", () -> shownLocalNames(gallery).size() == 1);
		Robo.cell(gallery, new File(camera, "IMG_0300.jpg")).findViewById(R.id.iv_iamge).performClick();
		assertTrue(Robo.finished(gallery));
		// Feeds the picker's result back to publish as the system would on return, which starts
		// the cover upload.
		shadowOf(publish).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		Dialog loading = ShadowDialog.getLatestDialog();
		// The latest dialog just after the result is the loading dialog; waiting for it to hide
		// means the cover upload has ended before publishing.
		waitFor("cover uploaded", () -> !loading.isShowing());

		((EditText) publish.findViewById(R.id.dt_content)).setText("Down to the wreck");
		publish.findViewById(R.id.rl_title_right).performClick();
		// There is no serve call before this wait: the file is already on the service, and the
		// test only waits for the activity to finish.
		waitFor("published", () -> Robo.finished(publish));
		List<Integer> posts = Servers.cloud.posts().postsOf(mUserId);
		assertEquals(1, posts.size());

		List<Post> feed = new ArrayList<Post>();
		WelvirixApp.getInstance().getNetdiskController().fetchPublishedPostList(mUserId, -1, null, 1, 10,
				(code, list, total) -> feed.addAll(list));
		waitFor("feed", () -> feed.size() == 1);
		assertEquals("Down to the wreck", feed.get(0).getContent());
		assertEquals(String.valueOf(fileId), feed.get(0).getAttachedObjectReferenceId());
		assertTrue(feed.get(0).getCoverImage() != null);
		// The cover fetched by post id must be exactly the chosen phone photo's bytes.
		assertArrayEquals(cover, get("/netdisk/iface/findPostCoverImage?postId=" + posts.get(0)));
		// The published file opens to anyone.
		assertEquals(20000, get("/netdisk/iface/downloadOpen?fileId=" + fileId).length);
	}

	/** The bytes of a GET of the online service's path. */
	private static byte[] get(String path) throws Exception {
		// Loopback on the service's port. NO_PROXY keeps a system proxy setting from routing the
		// request elsewhere. An HTTP error status makes getInputStream throw, which fails the
		// test.
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + Servers.cloud.port() + path);
		try (java.io.InputStream in = url.openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
			return in.readAllBytes();
		}
	}

	// ---- job 4: my files ----

	@Test
	public void myFilesListsQuotaRenamesDeletesAndDownloads() throws Exception {
		Servers.cloud.files().addFile(mUserId, "beach.jpg", jpeg(64, 48));
		// Added in this order: the list is expected to put ride first, newest first.
		Servers.cloud.files().addFile(mUserId, "ride.mp4", new byte[5000]);
		MainBGActivity home = openMyFiles();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 2);
		// Newest first; the header shows the space used of the quota.
		assertEquals("ride", Robo.shownFiles(home, NetdiskFile.class).get(0).getName());
		TextView space = (TextView) home.findViewById(R.id.tv_netdisk_space);
		// The pattern fixes only the leading 5, the units and the 2.00 GB quota, so the exact
		// decimals of 5000 bytes plus the small photo do not matter.
		waitFor("space", () -> space.getText().toString().matches("5\\.\\d+ ?KB/2\\.00 ?GB"));

		// Rename: select the photo, the bar's rename, a new name.
		NetdiskFile photo = Robo.shownFiles(home, NetdiskFile.class).get(1);
		Robo.cell(home, photo).findViewById(R.id.iv_iamge).performLongClick();
		// Selection bar action 2 is rename; its input dialog is the latest dialog.
		Robo.editAction(home, 2).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dt_input)).setText("sunset");
		input.findViewById(R.id.rl_title_right).performClick();
		// Only the base name was typed, yet the service's full name becomes sunset.jpg, so the
		// extension is kept.
		waitFor("renamed", () -> "sunset.jpg".equals(Servers.cloud.files().file(photo.getId()).fullName()));
		// The list shows names without their extension.
		waitFor(() -> "sunset".equals(Robo.shownFiles(home, NetdiskFile.class).get(1).getName()));

		// Delete: select the video, the bar's delete, confirm.
		NetdiskFile video = Robo.shownFiles(home, NetdiskFile.class).get(0);
		Robo.cell(home, video).findViewById(R.id.iv_iamge).performLongClick();
		// Selection bar action 0 is delete, which asks for confirmation through an alert dialog.
		Robo.editAction(home, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// file(id) gives null once the service has removed the file.
		waitFor("deleted", () -> Servers.cloud.files().file(video.getId()) == null);
		waitFor(() -> Robo.shownFiles(home, NetdiskFile.class).size() == 1);
	}

	// ---- job 2: the task list ----

	@Test
	public void theTaskListPausesContinuesAndDeletesATaskKeptAcrossARestart() throws Exception {
		// A tall screen, so the task list's page has room below the placeholder bars.
		RuntimeEnvironment.setQualifiers("h1600dp");
		byte[] bytes = new byte[300000];
		// A fixed seed makes the 300000 bytes the same on every run, so the saved file can be
		// compared with them.
		new java.util.Random(7).nextBytes(bytes);
		Servers.cloud.files().addFile(mUserId, "film.mp4", bytes);
		MainBGActivity home = openMyFiles();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 1);
		Robo.cell(home, Robo.shownFiles(home, NetdiskFile.class).get(0)).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		((ViewGroup) Robo.last(Robo.views(viewer.getWindow().getDecorView(), R.id.ll_bottom_content_bar))).getChildAt(2)
				.performClick();
		viewer.dismiss();
		File saved = new File(FileUtil.getDownloadPath(), "film.mp4");
		TaskDialog tasks;
		TaskService service;
		// The service stalls (its lock held): the download runs and waits for its bytes.
		synchronized (Servers.cloud) {
			// While this thread holds the monitor of Servers.cloud the service is stalled, so the
			// task reaches running and stays there until pause is clicked.
			service = serve(null);
			waitFor("running", () -> downloadRow().getStatus() == TaskManager.STATUS_RUNNING);
			tasks = openTaskList(home);
			View pause = taskButton(tasks, R.id.iv_running);
			pause.performClick();
			// The pause click queues a service intent; serving it to the same service instance
			// lets that service's running task be paused.
			serve(service);
			waitFor("paused", () -> downloadRow().getStatus() == TaskManager.STATUS_PAUSED);
		}
		tasks.dismiss();

		// A restart: a new service starts its managers; the paused task stays paused.
		service = Robolectric.buildService(TaskService.class).create().get();
		service.onStartCommand(new Intent("com.galdetec.download.services.IDownloadService").putExtra("task_type", 0)
				.putExtra("cmd_type", 2), 0, 1);
		// After settling, the row read from the database still says paused, so starting the
		// managers did not resume it.
		Robo.settle();
		assertEquals(TaskManager.STATUS_PAUSED, downloadRow().getStatus());
		tasks = openTaskList(home);
		assertTrue(Robo.texts(tasks).contains(home.getString(R.string.file_pause)));
		// The paused row shows iv_pending; clicking it and serving the queued intent continues the
		// download.
		taskButton(tasks, R.id.iv_pending).performClick();
		serve(service);
		waitFor("done", () -> downloadRow().getStatus() == TaskManager.STATUS_SUCCESSFUL);
		// The saved file must equal all 300000 bytes after the pause and the continue.
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		// Copied into a final local so the lambda below can use it.
		TaskDialog shown = tasks;
		waitFor("shown done", () -> Robo.texts(shown).contains(home.getString(R.string.done)));

		// Delete: the row goes, the finished file stays.
		taskButton(tasks, R.id.iv_uploadlist_item_delete).performClick();
		serve(service);
		waitFor("deleted", () -> WelvirixApp.getInstance().getDownloadManager().getTaskDatas().isEmpty());
		assertTrue(saved.exists());
	}

	/** The only download task's row in the task database. */
	private static TaskData downloadRow() {
		// Asserts exactly one row, so a stray extra task fails here rather than giving a wrong
		// row.
		List<TaskData> rows = WelvirixApp.getInstance().getDownloadManager().getTaskDatas();
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** My files' title bar opens the task list; its second page holds the downloads. */
	private static TaskDialog openTaskList(Activity home) {
		// Several views can carry rl_upload, and the last one found is clicked.
		Robo.last(Robo.views(home.getWindow().getDecorView(), R.id.rl_upload)).performClick();
		TaskDialog tasks = (TaskDialog) ShadowDialog.getLatestDialog();
		// ll_finish_task switches the dialog to its downloads page; settle lets that page lay out
		// before buttons are searched.
		tasks.findViewById(R.id.ll_finish_task).performClick();
		Robo.settle();
		return tasks;
	}

	/** The shown button (by id) of the task list's download page. */
	private static View taskButton(TaskDialog tasks, int id) {
		// Each task row or page can hold a view with this id; only one that isShown is on screen,
		// and the first such view is returned.
		for (View v : Robo.views(tasks.getWindow().getDecorView(), id))
			if (v.isShown())
				return v;
		// The error names the id by its resource entry, so a failing test says which button was
		// missing.
		throw new AssertionError("no shown button " + tasks.getContext().getResources().getResourceEntryName(id));
	}

	// ---- job 3: downloads ----

	@Test
	public void aNetDiskFileDownloadsThroughTheTaskServiceToTheDownloadFolderAndShowsInLocalFiles() throws Exception {
		byte[] bytes = jpeg(320, 240);
		Servers.cloud.files().addFile(mUserId, "harbour.jpg", bytes);
		MainBGActivity home = openMyFiles();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 1);
		Robo.cell(home, Robo.shownFiles(home, NetdiskFile.class).get(0)).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		View bar = Robo.last(Robo.views(viewer.getWindow().getDecorView(), R.id.ll_bottom_content_bar));
		// The viewer's actions: 0 publish, 1 delete, 2 download.
		((ViewGroup) bar).getChildAt(2).performClick();
		// The viewer's download click only queued a service intent; the transfer runs once serve
		// hands it to a TaskService.
		TaskService service = serve(null);
		File saved = new File(FileUtil.getDownloadPath(), "harbour.jpg");
		// Waits for both the full file length and a row in getTaskDatas(true), which this test
		// then finds marked successful.
		waitFor("download", () -> saved.length() == bytes.length
				&& !WelvirixApp.getInstance().getDownloadManager().getTaskDatas(true).isEmpty());
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		TaskData row = WelvirixApp.getInstance().getDownloadManager().getTaskDatas(true).get(0);
		assertEquals("harbour.jpg", row.getTitle());
		assertEquals(TaskManager.STATUS_SUCCESSFUL, row.getStatus());

		// The download folder is on the phone's storage: My files' local files list the photo.
		viewer.dismiss();
		// iv_localfile opens a chooser dialog whose select_from_gallery starts
		// SelectLocalFileActivity.
		home.findViewById(R.id.iv_localfile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_gallery).performClick();
		SelectLocalFileActivity local = Robo.next(home, SelectLocalFileActivity.class);
		// Uses contains rather than a count, since the download folder's listing may show other
		// files too.
		waitFor("local files", () -> shownLocalNames(local).contains("harbour.jpg"));
	}

	// ---- job 5: local files ----

	@Test
	public void localFilesAreBrowsedRenamedDeletedAndUploaded() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		byte[] bytes = jpeg(200, 150);
		Files.write(new File(camera, "IMG_0001.jpg").toPath(), bytes);
		Files.write(new File(camera, "IMG_0002.jpg").toPath(), jpeg(100, 100));
		Files.write(new File(camera, "IMG_0003.jpg").toPath(), jpeg(120, 90));
		MainBGActivity home = openMyFiles();
		home.findViewById(R.id.iv_localfile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_gallery).performClick();
		SelectLocalFileActivity local = Robo.next(home, SelectLocalFileActivity.class);
		// All three photos must be listed before any cell is looked up.
		waitFor("local files", () -> shownLocalNames(local).size() == 3);

		// Rename the first photo: the selection bar's rename (2).
		File first = new File(camera, "IMG_0001.jpg");
		Robo.cell(local, first).findViewById(R.id.iv_iamge).performLongClick();
		Robo.editAction(local, 2).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dt_input)).setText("pier");
		input.findViewById(R.id.rl_title_right).performClick();
		File renamed = new File(camera, "pier.jpg");
		// Rename happens on disk before the click returns, so the new file is asserted at once;
		// the list updates later.
		assertTrue(renamed.exists());
		waitFor(() -> shownLocalNames(local).contains("pier.jpg"));

		// Open the renamed photo and upload it from the viewer (actions: 0 delete, 1 upload).
		Robo.cell(local, renamed).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		// The viewer shows the new name, so it opened on the renamed file.
		assertTrue(Robo.texts(viewer).contains("pier.jpg"));
		View bar = Robo.last(Robo.views(viewer.getWindow().getDecorView(), R.id.ll_bottom_content_bar));
		((ViewGroup) bar).getChildAt(1).performClick();
		viewer.dismiss();

		// Delete the second: select it, the bar's delete (0).
		File second = new File(camera, "IMG_0002.jpg");
		Robo.cell(local, second).findViewById(R.id.iv_iamge).performLongClick();
		Robo.editAction(local, 0).performClick();
		// Local delete asks for no confirmation and removes the file before the click returns.
		assertFalse(second.exists());
		waitFor(() -> !shownLocalNames(local).contains("IMG_0002.jpg"));

		// Only now does a service receive the queued upload, so the deleted second photo plays no
		// part in it.
		serve(null);
		waitFor("uploaded", () -> Servers.cloud.files().files(mUserId).size() == 1);
		CloudFiles.NetFile uploaded = Servers.cloud.files().files(mUserId).get(0);
		assertEquals("pier.jpg", uploaded.fullName());
		assertArrayEquals(bytes, uploaded.data());
		// The upload manager ends with one finished row.
		waitFor("task done", () -> WelvirixApp.getInstance().getUploadManager().getTaskDatas(true).size() == 1);
	}

	// ---- the rules these rest on ----

	@Test
	public void anInterruptedUploadGoesOnFromWhatTheServiceHolds() throws Exception {
		byte[] bytes = new byte[100000];
		new java.util.Random(3).nextBytes(bytes);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/MOV_0001.mp4");
		file.getParentFile().mkdirs();
		// 100000 seeded random bytes, so a wrongly placed chunk would change the content.
		Files.write(file.toPath(), bytes);
		// An earlier run opened a session and lost the connection after 40000 bytes.
		String[] session = new String[2];
		// uploadPutFile opens an upload session for the whole length; its callback gives the
		// upload address and the session id.
		WelvirixApp.getInstance().getNetdiskController().uploadPutFile(file.getPath(), bytes.length,
				(code, url, id) -> { session[0] = url; session[1] = id; });
		waitFor("session", () -> session[1] != null);
		// Sends 40000 of the 100000 bytes and then drops the connection, leaving 60000 bytes for
		// the task to send.
		putPart(session[0], bytes, 40000);
		long[] held = { -1 };
		// resumeUpload reports how many bytes the service holds for the session; it must be the
		// 40000 sent.
		WelvirixApp.getInstance().getNetdiskController().resumeUpload(session[1], (code, url, length, total) -> held[0] = length);
		waitFor("held", () -> held[0] == 40000);
		// Its task row recorded the offset before the last chunk it wrote, and the session.
		TaskUtil.uploadLocalFile(file);
		TaskData row = WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).get(0);
		// The row claims 32768 bytes, fewer than the 40000 held. The file must still come out
		// equal to bytes when the upload goes on from what the service reports.
		row.setBytes_so_far(32768);
		row.setExtraData(session[1]);
		new UploadTaskDBManager(RuntimeEnvironment.getApplication()).updateTask(row);

		serve(null);
		waitFor("saved", () -> Servers.cloud.files().files(mUserId).size() == 1);
		assertArrayEquals(bytes, Servers.cloud.files().files(mUserId).get(0).data());
		waitFor(() -> WelvirixApp.getInstance().getUploadManager().getTaskDatas(true).size() == 1);
	}

	@Test
	public void aStaleSessionStartsOverAndAFullSpaceStopsTheUpload() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		byte[] bytes = jpeg(300, 200);
		File photo = new File(dir, "IMG_0200.jpg");
		Files.write(photo.toPath(), bytes);
		// A row left with a session the service no longer knows (-50000042): it starts over.
		TaskUtil.uploadLocalFile(photo);
		TaskData row = WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).get(0);
		row.setBytes_so_far(1000);
		// A session id the service has never issued; the upload must start over from the beginning
		// and still save exactly the photo's bytes.
		row.setExtraData("0123456789abcdef0123456789abcdef");
		new UploadTaskDBManager(RuntimeEnvironment.getApplication()).updateTask(row);
		TaskService service = serve(null);
		waitFor("saved", () -> Servers.cloud.files().files(mUserId).size() == 1);
		assertArrayEquals(bytes, Servers.cloud.files().files(mUserId).get(0).data());

		// The space holds 1000 bytes more: the next photo's upload fails at its start.
		Servers.cloud.files().setUploadSpace(mUserId, bytes.length + 1000);
		File big = new File(dir, "IMG_0201.jpg");
		Files.write(big.toPath(), jpeg(640, 480));
		TaskUtil.uploadLocalFile(big);
		serve(service);
		// Waits for a row to exist before reading its status, since the list can be empty while
		// the task is being added.
		waitFor("failed", () -> !WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).isEmpty()
				&& WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).get(0).getStatus() == TaskManager.STATUS_FAILED);
		// The failure reason the service's refusal is expected to leave on the row.
		assertEquals(-20000016, WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).get(0).getReason());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_space_is_full),
				ShadowToast.getTextOfLatestToast());
		// The refused upload must not add a file to the service.
		assertEquals(1, Servers.cloud.files().files(mUserId).size());
	}

	/** Sends the first n bytes of a PUT to the upload address, as the app does, then drops the connection. */
	private static void putPart(String address, byte[] bytes, int n) throws Exception {
		java.net.URL url = new java.net.URL(address);
		// A raw socket lets the body stop part way, which an HTTP client would not do; closing the
		// socket at the end of the try drops the connection.
		try (java.net.Socket socket = new java.net.Socket(url.getHost(), url.getPort())) {
			java.io.OutputStream out = socket.getOutputStream();
			// The header declares the full length while only n bytes follow, so the service sees
			// an unfinished body.
			out.write(("PUT " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getHost() + ":" + url.getPort()
					+ "\r\nContent-Length:" + bytes.length + "\r\nWelsalin-Upload: progress\r\n\r\n").getBytes("UTF-8"));
			out.write(bytes, 0, n);
			out.flush();
		}
	}

	/** The names of the local files the list shows. */
	private static List<String> shownLocalNames(Activity activity) {
		List<String> names = new ArrayList<String>();
		android.widget.Adapter adapter = Robo.adapter(Robo.listView(activity));
		// Only adapter items that are GroupViewItem with type 2 carry files; every file in them is
		// added by name, and other items are skipped.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof GroupViewItem && ((GroupViewItem) adapter.getItem(i)).type == 2)
				for (Object file : ((GroupViewItem) adapter.getItem(i)).files)
					names.add(((File) file).getName());
		return names;
	}


	/**
	 * Hands the services the app started to one TaskService (a new one when null), as the system
	 * would; gives the service.
	 */
	private static TaskService serve(TaskService service) {
		// With null a new service is created; passing one back keeps the same instance, and with
		// it the state of its managers, across calls.
		if (service == null)
			service = Robolectric.buildService(TaskService.class).create().get();
		Intent started;
		int id = 1;
		// Drains every service start the app queued; only intents with this action reach
		// onStartCommand, and start ids count from 1 on each call.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if ("com.galdetec.download.services.IDownloadService".equals(started.getAction()))
				service.onStartCommand(started, 0, id++);
		return service;
	}

}
