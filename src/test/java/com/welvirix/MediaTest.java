package com.welvirix;

import static com.welvirix.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.perfectmemory.camera.R;
import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.MixPrettyActivity;
import com.welvirix.activity.MomentsActivity;
import com.welvirix.activity.MusicFilesActivity;
import com.welvirix.activity.PlaybackVideoActivity;
import com.welvirix.activity.PrettyActivity;
import com.welvirix.activity.PublishPostActivity;
import com.welvirix.activity.QuickPrettyActivity;
import com.welvirix.activity.SelectCoverActivity;
import com.welvirix.activity.SelectFileActivity;
import com.welvirix.activity.VideoEditActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.activity.WifiDirectFilesActivity;
import com.welvirix.activity.WifiDirectHomeNewActivity;
import com.welvirix.adapter.SelectMusicAdapter;
import com.welvirix.dialog.SelectMusicDialog;
import com.zenlaren.GoProController.HTMLFile;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.FileUtil;
import com.welvirix.Fragment.MenuOption;
import com.welvirix.gifutil.GifDataDownloader;
import com.welvirix.gifutil.GifImageView;
import com.welvirix.model.VideoGridViewItem;
import com.welvirix.util.GBlurPic;
import com.welvirix.util.ScanMusic;
import com.welvirix.util.PreferenceUtil;
import com.zenlaren.models.GroupViewItem;
import com.welvirix.service.RunFFmpegService;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import io.vov.vitamio.FFmpegNativeHelper;
import io.vov.vitamio.LibsChecker;
import standin.CloudFiles;
import standin.PhoneMedia;
import io.vov.vitamio.widget.ForeamMediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * The media jobs: playing a video, the music lists, the pretty editor, the quick and video
 * editors with ffmpeg (through the native stand-in and RunFFmpegService), and the image helpers;
 * then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	/** A clip made by ffmpeg: a test picture with a key frame every 5 frames and stereo sound. */
	private File clip(String name, int seconds) throws Exception {
		return clip(name, seconds, "160x120");
	}

	private File clip(String name, int seconds, String size) throws Exception {
		File f = new File(tmp.getRoot(), name);
		assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25", "-f", "lavfi",
				"-i", "sine=frequency=440:sample_rate=44100", "-ac", "2", "-t", String.valueOf(seconds), "-c:v", "libx264",
				"-g", "5", "-pix_fmt", "yuv420p", "-c:a", "aac", f.getPath()));
		return f;
	}

	private static int run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
		p.getInputStream().readAllBytes();
		return p.waitFor();
	}

	/** The length of a media file in ms, read by ffprobe. */
	private static long length(File f) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath())
				.redirectInput(new File("/dev/null")).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
		p.waitFor();
		return Math.round(Double.parseDouble(out) * 1000);
	}

	/** Hands the ffmpeg commands the app started to RunFFmpegService, as the system would; gives them. */
	private static List<String> runFFmpegServices() {
		List<String> cmds = new ArrayList<String>();
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if ("com.welvirix.service.RunFFmpegService".equals(started.getAction())) {
				cmds.add(started.getStringExtra("EXTRA_FFMPEG_CMD"));
				Robolectric.buildService(RunFFmpegService.class, started).create().startCommand(0, cmds.size());
			}
		}
		return cmds;
	}

	/** Drags a handle of the cut bar by dx pixels, as a finger would. */
	private static void drag(View handle, int dx) {
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
	}

	/**
	 * Gives the quick editor's cut bar the sizes its drawn layout would (the placeholder layout
	 * wraps empty views): the bar across the screen, the handles 40 px wide at its ends, the cut
	 * strip 60 px high. Called before the video is prepared, when the editor measures the bar.
	 */
	private static void cutBar(Activity editor) {
		size(editor.findViewById(R.id.rl_dtvideo_bar), ViewGroup.LayoutParams.MATCH_PARENT, 60, -1);
		size(editor.findViewById(R.id.ll_cutleft), 40, 60, RelativeLayout.ALIGN_PARENT_LEFT);
		size(editor.findViewById(R.id.ll_cutright), 40, 60, RelativeLayout.ALIGN_PARENT_RIGHT);
		size(editor.findViewById(R.id.iv_cut_save), 40, 60, -1);
	}

	private static void size(View v, int w, int h, int rule) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = w;
		lp.height = h;
		if (lp instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.BELOW);
			if (rule >= 0)
				((RelativeLayout.LayoutParams) lp).addRule(rule);
		}
		v.setLayoutParams(lp);
	}

	/** Waits for from to start cls and creates it, calling before between creating and showing it. */
	private static <T extends Activity> T next(Activity from, Class<T> cls, java.util.function.Consumer<T> before) {
		Intent[] intent = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent[0]).create();
		before.accept(c.get());
		return c.start().postCreate(null).resume().visible().get();
	}

	@Test
	public void quickEditTrimsALocalVideoWithFfmpegAndPublishesIt() throws Exception {
		File video = clip("trip.mp4", 4);
		Phone.join("home");
		QuickPrettyActivity editor = quickEditor(video);
		// The strip under the cut bar shows frames of the video (VideoThumbCreator).
		ViewGroup shots = editor.findViewById(R.id.ll_shot_container);
		assertTrue(shots.getChildCount() > 1);
		waitFor("thumbnails", () -> ((ImageView) shots.getChildAt(shots.getChildCount() - 1)).getDrawable() instanceof BitmapDrawable);
		drag(editor.findViewById(R.id.ll_cutright), -editor.findViewById(R.id.rl_dtvideo_bar).getWidth() / 2);
		editor.findViewById(R.id.rl_title_right).performClick();

		List<String> cmds = new ArrayList<String>();
		File out = published(editor, cmds);
		assertEquals(1, cmds.size());
		assertTrue(cmds.get(0), cmds.get(0).startsWith("ffmpeg -y -ss 00:00:00 -t 00:00:0"));
		long len = length(out);
		assertTrue("length " + len, len >= 1000 && len < 3500);
	}

	@Test
	public void quickEditWithTheOriginalSoundOffPublishesTheVideoWithoutIt() throws Exception {
		Phone.join("home");
		QuickPrettyActivity editor = quickEditor(clip("trip.mp4", 2));
		editor.findViewById(R.id.iv_video_edit_audio).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		editor.findViewById(R.id.rl_title_right).performClick();
		File out = published(editor, new ArrayList<String>());
		assertEquals("video", streams(out));
		assertEquals(2000, length(out), 200);
	}

	/** The quick editor opened on a local video from the phone's files, its video prepared. */
	private static QuickPrettyActivity quickEditor(File video) {
		SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
		assertTrue(LibsChecker.checkVitamioLibs(select));
		new LocalFileEdition().quickPrettyFile(select, video);
		QuickPrettyActivity editor = next(select, QuickPrettyActivity.class, MediaTest::cutBar);
		TextView info = editor.findViewById(R.id.tv_orgin_video_info);
		String before = info.getText().toString();
		waitFor("prepared", () -> !info.getText().toString().equals(before));
		return editor;
	}

	/** Taps the row of the music dialog that shows the name, then closes the dialog. */
	private static void pickMusic(Dialog dialog, String name) {
		waitFor("music", () -> Robo.texts(dialog).contains(name + "\n"));
		Robo.views(dialog.getWindow().getDecorView(), R.id.rl_item_select_music).stream()
				.filter(v -> Robo.texts(v).equals(name + "\n")).findFirst().get().performClick();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idleFor(Robo.FRAME);
	}

	@Test
	public void aSongOnThePhoneIsOfferedInTheQuickEditorAndPicked() throws Exception {
		Phone.join("home");
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		File phoneSong = song(new File(Environment.getExternalStorageDirectory(), "Music"), "sunrise.mp3", 2);
		song(new File(Environment.getExternalStorageDirectory(), "Music"), "wave.mp3", 1);
		// The editors' own song in the app's cache is none of the phone's.
		song(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp.mp3", 1);
		QuickPrettyActivity editor = quickEditor(clip("trip.mp4", 2));
		// No recommended song: both of the phone's songs are under my music.
		editor.findViewById(R.id.iv_video_edit_music).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("music", () -> Robo.texts(dialog).contains("wave\n"));
		assertSections(Robo.texts(dialog), editor, "", "sunrise", "wave");
		dialog.dismiss();
		// The app's own song is recommended; the phone's songs are under my music, the app's not again.
		song(new File(FileUtil.getMusicPath()), "tune.mp3", 2);
		editor = quickEditor(clip("trip.mp4", 2));
		editor.findViewById(R.id.iv_video_edit_music).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		waitFor("music", () -> Robo.texts(again).contains("tune\n"));
		assertSections(Robo.texts(again), editor, "tune", "sunrise", "wave");
		pickMusic(again, "sunrise");
		assertEquals(phoneSong.getPath(), ((SelectMusicAdapter) ((SelectMusicDialog) again).getSelectMusicListBar().getAdapter())
				.getSelectMusicPath());
	}

	/** The music dialog's rows: the recommended header, its song, the my-music header, the phone's songs in any order. */
	private static void assertSections(String shown, Activity activity, String recommended, String... mine) {
		List<String> rows = new ArrayList<String>(Arrays.asList(shown.substring(shown.indexOf(
				activity.getString(R.string.select_music_recommend))).replaceAll("\n+", "\n").split("\n")));
		List<String> expected = new ArrayList<String>(Arrays.asList(activity.getString(R.string.select_music_recommend), recommended,
				activity.getString(R.string.select_music_mymusic)));
		expected.remove("");
		java.util.Collections.sort(rows.subList(expected.size(), rows.size()));
		expected.addAll(Arrays.asList(mine));
		assertEquals(expected, rows);
	}

	@Test
	public void quickEditLaysMusicUnderTheOriginalSound() throws Exception {
		Phone.join("home");
		song(new File(FileUtil.getMusicPath()), "tune.mp3", 6);
		QuickPrettyActivity editor = quickEditor(clip("trip.mp4", 4));
		editor.findViewById(R.id.iv_video_edit_music).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		pickMusic(dialog, "tune");
		// The original sound is kept (the editor's default): the music is mixed with it.
		editor.findViewById(R.id.rl_title_right).performClick();
		List<String> cmds = new ArrayList<String>();
		File out = published(editor, cmds);
		assertTrue(cmds.toString(), cmds.size() == 1 && cmds.get(0).contains("amerge,pan=stereo:c0<c0+c2:c1<c1+c3"));
		assertEquals("video\naudio", streams(out));
		assertEquals(4000, length(out), 200);
	}

	/** Song made by ffmpeg: a tone as mp3. */
	private static File song(File dir, String name, int seconds) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:sample_rate=44100", "-ac", "2",
				"-t", String.valueOf(seconds), f.getPath()));
		return f;
	}

	/** Runs the ffmpeg commands the editor starts until it publishes; gives the published file. */
	private static File published(Activity editor, List<String> cmds) {
		Intent[] publish = new Intent[1];
		waitFor("published", () -> {
			cmds.addAll(runFFmpegServices());
			return (publish[0] = shadowOf(editor).getNextStartedActivity()) != null;
		});
		assertEquals(PublishPostActivity.class.getName(), publish[0].getComponent().getClassName());
		return new File(publish[0].getStringExtra("localobject"));
	}

	@Test
	public void videoEditAddsPickedMusicAndPublishes() throws Exception {
		File video = clip("ride.mp4", 3);
		File music = song(new File(FileUtil.getMusicPath()), "tune.mp3", 5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
		intent.putExtra("EXTRA_VIEDE_PATH", video.getPath());
		intent.putExtra("EXTRA_VIEDE_TIME", 3);
		VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
		assertTrue(LibsChecker.checkVitamioLibs(editor));

		// Pick the song from the music folder in the music dialog.
		editor.findViewById(R.id.iv_video_edit_music).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("music", () -> Robo.texts(dialog).contains("tune"));
		View row = Robo.views(dialog.getWindow().getDecorView(), R.id.rl_item_select_music).stream()
				.filter(v -> Robo.texts(v).contains("tune")).findFirst().get();
		row.performClick();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idleFor(Robo.FRAME);

		editor.findViewById(R.id.rl_title_right).performClick();
		List<String> cmds = new ArrayList<String>();
		File out = published(editor, cmds);
		assertTrue(cmds.toString(), cmds.get(1).contains(FileUtil.getCacheDir(editor) + "temp.mp3"));
		assertEquals(3000, length(out), 200);
		assertTrue(streams(out).contains("audio"));
	}

	/** The kinds of the streams in a media file, read by ffprobe ("video", "audio"). */
	private static String streams(File f) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", f.getPath())
				.redirectInput(new File("/dev/null")).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
		p.waitFor();
		return out;
	}

	/** The first view of the class under root, or null. */
	private static <T> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Touches the seek bar at fraction of its width, as a finger would. */
	private static void touch(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void localVideoPlaysPausesAndSeeks() throws Exception {
		File video = clip("walk.mp4", 4);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackVideoActivity.class);
		intent.putExtra("localobject", video.getPath());
		PlaybackVideoActivity player = Robolectric.buildActivity(PlaybackVideoActivity.class, intent).setup().get();
		View root = player.getWindow().getDecorView();
		VideoView view = find(root, VideoView.class);
		ForeamMediaController controller = find(root, ForeamMediaController.class);
		waitFor("playing", view::isPlaying);
		assertEquals(4000, view.getDuration());
		// A tap on the picture shows the seek bar with the length.
		if (!controller.isShowing())
			player.findViewById(R.id.iv_touch).performClick();
		waitFor("length shown", () -> Robo.texts(controller).contains("00:04"));

		player.findViewById(R.id.iv_media_pause).performClick();
		assertFalse(view.isPlaying());
		touch(find(controller, SeekBar.class), 0.75f);
		assertEquals(3000, view.getCurrentPosition(), 100);
		player.findViewById(R.id.iv_media_play).performClick();
		assertTrue(view.isPlaying());
		// It plays on to the end from the seek.
		waitFor("complete", () -> !view.isPlaying());
		assertEquals(4000, view.getCurrentPosition());
	}




	@Test
	public void aVideosMomentsShowTheStillTakenFromIt() throws Exception {
		File video = clip("moment.mp4", 3);
		Phone.join("camera");
		ActivityController<MomentsActivity> screen = Robolectric.buildActivity(MomentsActivity.class,
				new Intent().putExtra("localfileobject", video)).setup();
		MomentsActivity moments = screen.get();
		// each cell shows the still, a picture of the video's size, not the placeholder
		waitFor("stills", () -> {
			List<View> cells = Robo.views(moments.getWindow().getDecorView(), R.id.iv_iamge);
			return !cells.isEmpty() && cells.stream().allMatch(v -> ((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 160);
		});
		// Left off the camera's Wi-Fi, with the camera in range: the closed screen shows no reconnect dialog.
		Phone.join("home");
		ScanResult camera = new ScanResult();
		camera.SSID = "ParaShootPM_1234";
		shadowOf((WifiManager) moments.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(camera));
		Dialog shown = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	/** The user's net-disk video trip.mp4 (4 s) in the pretty editor from My Files, kept whole as one clip: the Mix screen. */
	private MixPrettyActivity prettyMix(int user) throws Exception {
		PrettyActivity pretty = prettyEditor(user);
		// Save the whole video as one clip, then the next step.
		pretty.findViewById(R.id.iv_cut_save).performClick();
		pretty.findViewById(R.id.rl_title_right).performClick();
		return next(pretty, MixPrettyActivity.class, a -> { });
	}

	/** The user's net-disk video trip.mp4 (4 s) in the pretty editor from My Files, prepared. */
	private PrettyActivity prettyEditor(int user) throws Exception {
		Servers.cloud.files().addFile(user, "trip.mp4", Files.readAllBytes(clip("trip.mp4", 4).toPath()));
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_FILES);
		MainBGActivity home = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 1);
		Robo.cell(home, Robo.shownFiles(home, NetdiskFile.class).get(0)).findViewById(R.id.iv_iamge).performLongClick();
		Robo.editAction(home, 3).performClick();
		PrettyActivity pretty = next(home, PrettyActivity.class, MediaTest::cutBar);
		ImageView shot = pretty.findViewById(R.id.iv_screenshot);
		// The service's still of second 0 shows once the video is prepared.
		waitFor("snapshot", () -> shot.getDrawable() instanceof BitmapDrawable);
		return pretty;
	}

	@Test
	public void theFirstClipSelectedAndCutAgainIsChangedInPlace() throws Exception {
		PrettyActivity pretty = prettyEditor(Robo.signInNewUser("clips"));
		GridView clips = pretty.findViewById(R.id.grid);
		pretty.findViewById(R.id.iv_cut_save).performClick();
		Robo.settle();
		String whole = ((VideoGridViewItem) clips.getAdapter().getItem(0)).getText();
		clips.performItemClick(clips.getChildAt(0), 0, 0);
		drag(pretty.findViewById(R.id.ll_cutright), -pretty.findViewById(R.id.rl_dtvideo_bar).getWidth() / 2);
		pretty.findViewById(R.id.iv_cut_save).performClick();
		Robo.settle();
		assertEquals(1, clips.getAdapter().getCount());
		assertNotEquals(whole, ((VideoGridViewItem) clips.getAdapter().getItem(0)).getText());
	}

	@Test
	public void prettyEditorSendsClipsAndTheServiceMakesTheVideo() throws Exception {
		int user = Robo.signInNewUser("media");
		MixPrettyActivity mix = prettyMix(user);

		// Cover: a still of the video picked from the service's stills shows on the cover.
		mix.findViewById(R.id.iv_video_cover).performClick();
		SelectCoverActivity covers = Robo.next(mix, SelectCoverActivity.class);
		Object[] row = new Object[1];
		waitFor("stills", () -> {
			AbsListView list = Robo.listView(covers);
			for (int pos = 0; pos < list.getCount(); pos++)
				if (list.getItemAtPosition(pos) instanceof GroupViewItem && ((GroupViewItem) list.getItemAtPosition(pos)).type == 2)
					return (row[0] = list.getItemAtPosition(pos)) != null;
			return false;
		});
		((ViewGroup) Robo.rowOf(covers, row[0])).getChildAt(1).findViewById(R.id.iv_iamge).performClick();
		assertTrue(Robo.finished(covers));
		assertEquals(2, shadowOf(covers).getResultCode());
		ImageView cover = mix.findViewById(R.id.iv_video_cover);
		shadowOf(mix).receiveResult(new Intent(mix, SelectCoverActivity.class), 2, shadowOf(covers).getResultIntent());
		waitFor("cover", () -> cover.getDrawable() instanceof BitmapDrawable);

		// Music: the user's own net-disk music is offered (another user's private music is not).
		Servers.cloud.files().addFile(user, "tune.mp3", Files.readAllBytes(song(tmp.getRoot(), "tune.mp3", 6).toPath()));
		Servers.cloud.files().addFile(Servers.cloud.addAccount("other" + user, "", null, "secret1"), "hum.mp3",
				Files.readAllBytes(song(tmp.getRoot(), "hum.mp3", 2).toPath()));
		mix.findViewById(R.id.iv_music_cover).performClick();
		MusicFilesActivity music = Robo.next(mix, MusicFilesActivity.class);
		waitFor("music", () -> Robo.shownFiles(music, NetdiskFile.class).size() == 1);
		assertEquals("tune", Robo.shownFiles(music, NetdiskFile.class).get(0).getName());
		Robo.cell(music, Robo.shownFiles(music, NetdiskFile.class).get(0)).findViewById(R.id.image_item_iv_iamge).performClick();
		assertTrue(Robo.finished(music));
		shadowOf(mix).receiveResult(new Intent(mix, MusicFilesActivity.class), shadowOf(music).getResultCode(),
				shadowOf(music).getResultIntent());

		mix.findViewById(R.id.rl_title_right).performClick();
		waitFor("task", () -> Servers.cloud.files().files(user).size() == 3);
		CloudFiles.NetFile made = Servers.cloud.files().files(user).get(2);
		assertEquals("trip.mp4", made.fullName());
		File out = tmp.newFile("made.mp4");
		Files.write(out.toPath(), made.data());
		assertEquals(4000, length(out), 200);
		assertEquals("video\naudio", streams(out));
	}

	@Test
	public void aClipsChosenCoverIsItsPictureInMyFiles() throws Exception {
		int user = Robo.signInNewUser("cover");
		MixPrettyActivity mix = prettyMix(user);
		// the cover SelectCoverActivity gives: the video's still at second 3
		mix.findViewById(R.id.iv_video_cover).performClick();
		String source = String.valueOf(Servers.cloud.files().files(user).get(0).id());
		shadowOf(mix).receiveResult(new Intent(mix, SelectCoverActivity.class), 2,
				new Intent().putExtra("coverURL", source).putExtra("coverTime", "3"));
		mix.findViewById(R.id.rl_title_right).performClick();
		waitFor("task", () -> Servers.cloud.files().files(user).size() == 2);
		int made = Servers.cloud.files().files(user).get(1).id();
		// the picture My Files shows for the new file is its frame at second 3, not its first
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_FILES);
		MainBGActivity home = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 2);
		NetdiskFile shown = Robo.shownFiles(home, NetdiskFile.class).stream().filter(f -> f.getId() == made).findFirst().get();
		java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.net.URL(
				com.midenor.netdisk.ctrl.NetdiskURLMaker.getPersonalFileThumb(shown, 1)).openStream());
		File video = tmp.newFile("made.mp4");
		Files.write(video.toPath(), Servers.cloud.files().file(made).data());
		assertTrue(difference(picture, frame(video, 3)) < difference(picture, frame(video, 0)));
	}

	/** The video's frame at the second, 160 pixels wide, made by ffmpeg. */
	private java.awt.image.BufferedImage frame(File video, int second) throws Exception {
		File png = new File(tmp.getRoot(), "frame" + second + ".png");
		assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v", "1",
				"-vf", "scale=160:-2", png.getPath()));
		return javax.imageio.ImageIO.read(png);
	}

	/** The mean difference of two pictures of one size, over their pixels' colour channels. */
	private static double difference(java.awt.image.BufferedImage a, java.awt.image.BufferedImage b) {
		long sum = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				for (int shift = 0; shift < 24; shift += 8)
					sum += Math.abs((a.getRGB(x, y) >> shift & 0xff) - (b.getRGB(x, y) >> shift & 0xff));
		return sum / (3.0 * a.getWidth() * a.getHeight());
	}

	@Test
	public void gifPlaysItsFramesAndBlurSmoothsEdges() throws Exception {
		// An animated GIF made by ffmpeg: 4 frames of 32x24.
		File gif = new File(tmp.getRoot(), "moving.gif");
		assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=32x24:rate=4", "-t", "1", gif.getPath()));
		GifImageView view = new GifImageView(RuntimeEnvironment.getApplication());
		List<Integer> frames = new ArrayList<Integer>();
		view.setOnPlayOnce((total, index) -> frames.add(index));
		view.setBytes(GifDataDownloader.ISToByte(new java.io.FileInputStream(gif)));
		view.startAnimation();
		waitFor("frames", () -> frames.containsAll(Arrays.asList(0, 1, 2, 3)));
		view.stopAnimation();
		assertEquals(32, view.getGifWidth());
		waitFor("shown", () -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(24, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

		// Blur: a black half beside a white half turns grey at the edge, stays white far from it,
		// and the original is left as it was.
		Bitmap sharp = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 10; y++)
				sharp.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
		Bitmap soft = new GBlurPic(RuntimeEnvironment.getApplication()).gBlurBitmap(sharp, 6);
		int edge = Color.red(soft.getPixel(20, 5));
		assertTrue("edge " + edge, edge > 40 && edge < 215);
		assertEquals(Color.WHITE, soft.getPixel(39, 5));
		assertEquals(Color.BLACK, soft.getPixel(0, 5));
		assertEquals(Color.WHITE, sharp.getPixel(20, 5));
	}

	@Test
	public void editorCommandLinesAndTheirNativeRun() throws Exception {
		Activity host = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
		assertTrue(LibsChecker.checkVitamioLibs(host));
		FFmpegNativeHelper helper = FFmpegNativeHelper.getInstance();
		// The trim copies the streams from a seek, capped at whole seconds.
		assertEquals("ffmpeg -y -ss 00:00:01 -t 00:00:02 -i in.mp4 -vcodec copy -acodec copy -t 2 out.mp4",
				helper.getCropVideoCmd(host, "in.mp4", "out.mp4", "00:00:01", "00:00:02", 2));

		// Music over the original sound mixes both; without it the music replaces the sound, capped
		// at the video's length; a colour list adds the sepia pass over the mixed video, kept in the
		// cache. The music is copied to the cache.
		String cache = FileUtil.getCacheDir(host);
		File music = song(tmp.getRoot(), "m.mp3", 1);
		Queue<String> q = new LinkedList<String>();
		helper.cmd_vedio_add_music(q, true, music.getPath(), "v.mp4", "o.mp4", cache, null, 5);
		assertEquals(1, q.size());
		assertTrue(q.peek(), q.peek().startsWith("ffmpeg -i " + cache + "temp.mp3 -i v.mp4 -filter_complex [0:a][1:a]amerge"));
		assertTrue(new File(cache + "temp.mp3").length() == music.length());
		q.clear();
		helper.cmd_vedio_add_music(q, false, music.getPath(), "v.mp4", "o.mp4", cache, Arrays.asList(1), 5);
		assertEquals(Arrays.asList("ffmpeg -i " + cache + "temp.mp3 -i v.mp4 -c:v libx264 -c copy -aspect 16:9 -r 30 -t 5 " + cache
				+ "temp_mix.mp4", "ffmpeg -y -i " + cache + "temp_mix.mp4 -vf colorchannelmixer=.3588:.7044:.1368:0:.2990:.5870:.1140:0:.2392:.4696:.0912 -strict -2 -t 5 o.mp4"),
				new ArrayList<String>(q));

		// The native run gives ffmpeg's exit code; an empty command never reaches it.
		assertEquals(1, helper.ffmpegRunCommand(host, ""));
		assertTrue(helper.ffmpegRunCommand(host, "ffmpeg -v error -i " + tmp.getRoot() + "/missing.mp4 " + tmp.getRoot() + "/x.mp4") != 0);
		File made = new File(tmp.getRoot(), "made.mp3");
		assertEquals(0, helper.ffmpegRunCommand(host, "ffmpeg -v error -i " + music.getPath() + " -t 0.5 " + made.getPath()));
		assertEquals(500, length(made), 100);
	}

	/** The phone's media store of music: three songs, one in the app's own folder. */
	public static class Songs extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DATA });
			c.addRow(new Object[] { "Sunrise", "Ann", "/sdcard/Music/sunrise.mp3" });
			c.addRow(new Object[] { "Made here", "App", "/sdcard/welvirix/music/made.mp3" });
			c.addRow(new Object[] { "Rain", "Bo", "/sdcard/Download/rain.ogg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void musicScanFilters() throws Exception {
		// The app's music folder offers the files whose names hold "mp3", without the extension.
		File dir = new File(FileUtil.getMusicPath());
		dir.mkdirs();
		for (String name : new String[] { "beat.mp3", "calm.wav", "notes.mp3.txt" })
			new File(dir, name).createNewFile();
		List<String> offered = new ArrayList<String>();
		for (NetdiskFile f : new ScanMusic().getRecommandMusic())
			offered.add(f.getName() + "=" + f.getLocalPath());
		java.util.Collections.sort(offered);
		assertEquals(Arrays.asList("beat=" + dir + "/beat.mp3", "notes.txt=" + dir + "/notes.mp3.txt"), offered);

		// The phone's music leaves out the app's own folder.
		Robolectric.setupContentProvider(Songs.class, "media");
		List<String> local = new ArrayList<String>();
		for (NetdiskFile f : new ScanMusic().getLocalMusic(RuntimeEnvironment.getApplication()))
			local.add(f.getName() + "=" + f.getLocalPath());
		assertEquals(Arrays.asList("Sunrise=/sdcard/Music/sunrise.mp3", "Rain=/sdcard/Download/rain.ogg"), local);
	}

	@Test
	public void netDiskVideoPlaysAndSwitchesResolution() throws Exception {
		int user = Robo.signInNewUser("media");
		Servers.cloud.files().addFile(user, "sea.mp4", Files.readAllBytes(clip("sea.mp4", 3, "640x360").toPath()));
		PreferenceUtil.putInt("LastOpenFragment", MenuOption.MENU_FILES);
		MainBGActivity home = Robolectric.buildActivity(MainBGActivity.class).setup().get();
		waitFor("files", () -> Robo.shownFiles(home, NetdiskFile.class).size() == 1);
		Robo.cell(home, Robo.shownFiles(home, NetdiskFile.class).get(0)).findViewById(R.id.iv_iamge).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		waitFor("play button", () -> Robo.views(viewer.getWindow().getDecorView(), R.id.iv_play).stream().anyMatch(View::isShown));
		Robo.views(viewer.getWindow().getDecorView(), R.id.iv_play).stream().filter(View::isShown).findFirst().get().performClick();
		PlaybackVideoActivity player = Robo.next(home, PlaybackVideoActivity.class);
		View root = player.getWindow().getDecorView();
		VideoView view = find(root, VideoView.class);
		ForeamMediaController controller = find(root, ForeamMediaController.class);
		// Played from the service at the lowest of its qualities (the picture is 480P).
		waitFor("playing", view::isPlaying);
		assertEquals(3000, view.getDuration());
		assertTrue(Robo.texts(controller).contains("320P"));

		// A tap on the picture shows the controls; the resolution menu offers 320P and 480P, and
		// 480P plays on from the same spot.
		player.findViewById(R.id.iv_touch).performClick();
		Robo.settle();
		TextView res = Robo.views(controller, View.NO_ID).stream().filter(v -> v instanceof TextView
				&& "320P".equals(((TextView) v).getText().toString())).map(v -> (TextView) v).findFirst().get();
		res.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("320P\n480P\n", Robo.texts(menu.getContentView()));
		Robo.views(menu.getContentView(), View.NO_ID).stream().filter(v -> v instanceof TextView
				&& "480P".equals(((TextView) v).getText().toString())).findFirst().get().performClick();
		waitFor("480P", () -> "480P".equals(res.getText().toString()) && view.isPlaying());
		assertEquals(1, PreferenceUtil.getInt("VideoRes", 0));
		// The controls hide once it plays; shown again, its seek bar seeks.
		player.findViewById(R.id.iv_touch).performClick();
		Robo.settle();
		touch(find(controller, SeekBar.class), 0.5f);
		assertEquals(1500, view.getCurrentPosition(), 100);
	}

	@Test
	public void cameraVideoPlaysAndIsTrimmedFromTheViewerAfterItsDownload() throws Exception {
		// A real video on the camera's card with its thumbnail and small preview.
		byte[] video = Files.readAllBytes(clip("cam.mp4", 3).toPath());
		Servers.camera.putFile("FRAM9901.MP4", video);
		Servers.camera.putFile("FRAM9901_THM.MP4", video);
		File thm = new File(tmp.getRoot(), "cam.jpg");
		assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1", thm.getPath()));
		Servers.camera.putFile("FRAM9901.THM", Files.readAllBytes(thm.toPath()));
		try {
			// Signed in: the viewer offers editing only then.
			Robo.signInNewUser("media");
			Robo.forgetRemoteCam();
			Phone.join("camera");
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			WifiDirectHomeNewActivity home = Robo.next(welcome, WifiDirectHomeNewActivity.class);
			waitFor("camera info", () -> home.findViewById(R.id.rl_files).isEnabled());
			home.findViewById(R.id.rl_files).performClick();
			WifiDirectFilesActivity files = Robo.next(home, WifiDirectFilesActivity.class);
			waitFor("list", () -> Robo.shownFiles(files).stream().anyMatch(f -> f.getName().equals("FRAM9901")));
			HTMLFile clip = Robo.shownFiles(files).stream().filter(f -> f.getName().equals("FRAM9901")).findFirst().get();
			Robo.cell(files, clip).findViewById(R.id.iv_iamge).performClick();
			Dialog viewer = ShadowDialog.getLatestDialog();
			// It plays from the camera with its length.
			waitFor("play button", () -> Robo.views(viewer.getWindow().getDecorView(), R.id.iv_play).stream().anyMatch(View::isShown));
			Robo.views(viewer.getWindow().getDecorView(), R.id.iv_play).stream().filter(View::isShown).findFirst().get().performClick();
			PlaybackVideoActivity player = Robo.next(files, PlaybackVideoActivity.class);
			VideoView playing = find(player.getWindow().getDecorView(), VideoView.class);
			waitFor("playing", playing::isPlaying);
			assertEquals(3000, playing.getDuration());
			player.finish();

			View bar = Robo.last(Robo.views(viewer.getWindow().getDecorView(), R.id.ll_bottom_content_bar));
			// The viewer's actions: 0 delete, 1 download, 2 edit.
			((ViewGroup) bar).getChildAt(2).performClick();
			QuickPrettyActivity editor = next(files, QuickPrettyActivity.class, MediaTest::cutBar);
			assertEquals(clip.getSamllFileUrl(), editor.getIntent().getStringExtra("EXTRA_URL"));
			android.widget.TextView info = editor.findViewById(R.id.tv_orgin_video_info);
			String before = info.getText().toString();
			waitFor("prepared", () -> !info.getText().toString().equals(before));

			// Next: the camera's video is downloaded first, then published as it is.
			editor.findViewById(R.id.rl_title_right).performClick();
			Intent[] publish = new Intent[1];
			waitFor("published", () -> {
				Robo.runStartedServices();
				return (publish[0] = shadowOf(editor).getNextStartedActivity()) != null;
			});
			assertEquals(PublishPostActivity.class.getName(), publish[0].getComponent().getClassName());
			File local = new File(publish[0].getStringExtra("localobject"));
			assertEquals(video.length, local.length());
			assertEquals(3000, length(local), 100);
		} finally {
			Robo.closeChannel();
			Robo.camera("fd_del_media_file&name=FRAM9901.MP4");
		}
	}
}
