// Stand-in for the online service's video work (part of CloudServer): the clip mod's addClipTask,
// which cuts the clips the actions name from the user's net-disk video with ffmpeg (speed changed
// where asked), joins them, lays the net-disk music under them when given and stores the result in
// the user's net disk under the new name, its thumbnail the frame at the chosen cover second
// (snapshot_set_cover); the video mod's background music lists (getMyBGMusic:
// the user's own net-disk music; getCommonBGMusic: music any user made public); the net-disk
// commands findVideoSnapshotInfo (a frame of a net-disk video at a second, served as a JPEG under
// /netdisk/iface/snapshot, small, mid or large) and findFileAlernativeVideoSpec (the qualities up
// to the video's own, from its picture size; CloudFiles lists them with each file); and public
// getServerHost, the hosts the app builds net-disk links from, all on this server. The clip
// transitions (luma) are joined as plain cuts.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudFiles.NetFile;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

public final class CloudVideo {
	private static final List<String> MUSIC_EXTS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");
	/** Snapshot widths by snapshotType: 0 small, 1 mid, 2 large. */
	private static final int[] SNAPSHOT_WIDTHS = { 160, 320, 640 };
	/** The pixel counts at which the qualities 1, 2 and 3 begin (the app's VideoRes tiers). */
	private static final int[] QUALITY_PIXELS = { 180480, 504000, 1425600 };

	private final CloudServer mServer;
	private int mNextTask = 1;

	CloudVideo(CloudServer server) {
		mServer = server;
		server.on("clip", "addClipTask", this::addClipTask);
		server.on("video", "getMyBGMusic", this::getMyBGMusic);
		server.on("video", "getCommonBGMusic", this::getCommonBGMusic);
		server.on("public", "getServerHost", this::getServerHost);
		server.onCmd("findVideoSnapshotInfo", this::findVideoSnapshotInfo);
		server.onCmd("findFileAlernativeVideoSpec", this::findFileAlernativeVideoSpec);
		server.onPage("/netdisk/iface/snapshot", this::snapshotPage);
	}

	private NetFile video(String fileId) throws Fail {
		NetFile f;
		try {
			f = mServer.files().file(Integer.parseInt(fileId));
		} catch (NumberFormatException e) {
			f = null;
		}
		if (f == null || f.type != CloudFiles.KIND_VIDEO)
			throw new Fail(CloudFiles.ERR_NO_FILE, "no video " + fileId);
		return f;
	}

	// ---- clip and video mods ----

	private Object addClipTask(Call call) throws Fail, JSONException {
		int user = call.user().id;
		NetFile src = video(call.need("file_id"));
		if (src.owner != user)
			throw new Fail(CloudFiles.ERR_NO_FILE, "not the user's file");
		String name = call.need("new_file_name");
		JSONArray actions = new JSONArray(call.need("actions"));
		NetFile music = null;
		if (!call.get("music_file_id").isEmpty()) {
			music = mServer.files().file(Integer.parseInt(call.get("music_file_id")));
			if (music == null)
				throw new Fail(CloudFiles.ERR_NO_FILE, "no music " + call.get("music_file_id"));
		}
		File dir = null;
		try {
			dir = Files.createTempDirectory("clip").toFile();
			File in = new File(dir, "in." + src.ext);
			Files.write(in.toPath(), src.data);
			StringBuilder list = new StringBuilder();
			int parts = 0;
			for (int i = 0; i < actions.length(); i++) {
				JSONObject a = actions.getJSONObject(i);
				if (!a.has("start") || !a.has("end"))
					continue;
				File part = new File(dir, "part" + parts++ + ".mp4");
				cut(in, a.getLong("start"), a.getLong("end"), a.optInt("speed", 1), part);
				list.append("file '").append(part.getPath()).append("'\n");
			}
			if (parts == 0)
				throw new Fail(CloudServer.ERR_UNKNOWN, "no clips");
			Files.write(new File(dir, "list.txt").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
			File joined = new File(dir, "joined.mp4");
			run("ffmpeg", "-f", "concat", "-safe", "0", "-i", new File(dir, "list.txt").getPath(), "-c", "copy",
					joined.getPath());
			File out = joined;
			if (music != null) {
				File m = new File(dir, "music." + music.ext);
				Files.write(m.toPath(), music.data);
				out = new File(dir, "out.mp4");
				run("ffmpeg", "-i", joined.getPath(), "-i", m.getPath(), "-map", "0:v", "-map", "1:a", "-c:v", "copy",
						"-c:a", "aac", "-shortest", out.getPath());
			}
			int id = mServer.files().addFile(user, name + ".mp4", Files.readAllBytes(out.toPath()));
			mServer.files().file(id).cover = Math.max(0, parse(call.get("snapshot_set_cover"), 0));
			return "task" + mNextTask++;
		} catch (IOException e) {
			throw new Fail(CloudServer.ERR_UNKNOWN, "clip task: " + e.getMessage());
		} finally {
			delete(dir);
		}
	}

	/**
	 * Cuts start..end (ms) of in into out, played speed times faster (a negative speed -k: k times
	 * slower), in one encoding so that the parts join without re-encoding.
	 */
	private static void cut(File in, long start, long end, int speed, File out) throws IOException {
		double factor = speed > 1 ? speed : speed < -1 ? -1.0 / speed : 1;
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-ss", seconds(start), "-i", in.getPath(),
				"-t", seconds(end - start), "-vf", "setpts=PTS/" + factor));
		StringBuilder tempo = new StringBuilder();
		for (double f = factor; Math.abs(f - 1) > 1e-6; ) {
			double step = Math.max(0.5, Math.min(2, f));
			tempo.append(tempo.length() == 0 ? "" : ",").append("atempo=").append(step);
			f /= step;
		}
		if (tempo.length() > 0)
			cmd.addAll(Arrays.asList("-af", tempo.toString()));
		cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-r", "25", "-c:a",
				"aac", "-ar", "44100", "-ac", "2", out.getPath()));
		run(cmd.toArray(new String[0]));
	}

	private static String seconds(long ms) {
		return String.format(Locale.US, "%.3f", ms / 1000.0);
	}

	private Object getMyBGMusic(Call call) throws Fail, JSONException {
		JSONArray list = new JSONArray();
		for (NetFile f : mServer.files().files(call.user().id))
			if (MUSIC_EXTS.contains(f.ext.toLowerCase(Locale.US)))
				list.put(mServer.files().json(f));
		return new JSONObject().put("list", list).put("totalRecords", list.length());
	}

	/** Public music of all users, a page of "limit" (currentPage from 1). */
	private Object getCommonBGMusic(Call call) throws Fail, JSONException {
		int page = Math.max(1, parse(call.get("currentPage"), 1));
		int limit = Math.max(1, parse(call.get("limit"), 30));
		List<NetFile> music = new ArrayList<NetFile>();
		for (CloudServer.Account a : mServer.accounts())
			for (NetFile f : mServer.files().files(a.id))
				if (f.isPublic && MUSIC_EXTS.contains(f.ext.toLowerCase(Locale.US)))
					music.add(f);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(music.size(), page * limit); i++)
			list.put(mServer.files().json(music.get(i)));
		return new JSONObject().put("list", list).put("totalRecords", music.size());
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private Object getServerHost(Call call) throws JSONException {
		String host = mServer.baseUrl().substring("http://".length());
		return new JSONObject().put("NETDISK_HOST", host).put("DEFAULT_THUMBNAIL", mServer.baseUrl() + "/thumbnail.png")
				.put("WELVIRIX_HOST", host).put("DRIFTLIFE_HOST", host).put("SHARE_HOST", host)
				.put("NETDISK_API", mServer.baseUrl() + "/netdisk/iface").put("NETDISK_BASE", mServer.baseUrl() + "/netdisk")
				.put("CURRENT_STAMP", System.currentTimeMillis() / 1000);
	}

	// ---- net-disk commands ----

	/** The still at seekTo seconds: its link relative to NETDISK_BASE, its type and second. */
	private Object findVideoSnapshotInfo(Call call) throws Fail, JSONException {
		NetFile f = video(call.need("fileId"));
		int type = Math.max(0, Math.min(2, parse(call.get("snapshotType"), 0)));
		int second = parse(call.get("seekTo"), 0);
		return new JSONObject().put("downloadUrl", "/iface/snapshot?fileId=" + f.id + "&seekTo=" + second
				+ "&snapshotType=" + type).put("snapshotType", type).put("time", second);
	}

	private Object findFileAlernativeVideoSpec(Call call) throws Fail, JSONException {
		return new JSONObject().put("list", specs(video(call.need("fileId"))));
	}

	/** A video's qualities: every one from 0 up to that of its picture size; none for other files. */
	static JSONArray specs(NetFile f) throws JSONException {
		JSONArray list = new JSONArray();
		if (f.type != CloudFiles.KIND_VIDEO)
			return list;
		int quality = 0;
		while (quality < QUALITY_PIXELS.length && f.width * f.height >= QUALITY_PIXELS[quality])
			quality++;
		for (int q = 0; q <= quality; q++)
			list.put(new JSONObject().put("quality", q));
		return list;
	}

	private void snapshotPage(HttpExchange ex, Map<String, String> query) throws IOException {
		NetFile f;
		try {
			f = video(query.getOrDefault("fileId", ""));
		} catch (Fail e) {
			CloudServer.reply(ex, 404, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
			return;
		}
		int type = Math.max(0, Math.min(2, parse(query.get("snapshotType"), 0)));
		int second = Math.max(0, parse(query.get("seekTo"), 0));
		File dir = Files.createTempDirectory("snap").toFile();
		try {
			File in = new File(dir, "in." + f.ext), out = new File(dir, "snap.jpg");
			Files.write(in.toPath(), f.data);
			// A second at or past the end (whole seconds) gives the last frame.
			List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg"));
			cmd.addAll(second >= f.duration ? Arrays.asList("-sseof", "-0.1") : Arrays.asList("-ss", String.valueOf(second)));
			cmd.addAll(Arrays.asList("-i", in.getPath(), "-frames:v", "1", "-vf", "scale=" + SNAPSHOT_WIDTHS[type] + ":-2",
					out.getPath()));
			run(cmd.toArray(new String[0]));
			CloudServer.reply(ex, 200, "image/jpeg", Files.readAllBytes(out.toPath()));
		} finally {
			delete(dir);
		}
	}

	// ---- ffmpeg ----

	/** Runs an ffmpeg program (overwriting, quiet, a minute at most); IOException when it fails. */
	private static void run(String... cmd) throws IOException {
		List<String> args = new ArrayList<String>(Arrays.asList(cmd));
		args.addAll(1, Arrays.asList("-v", "error", "-y"));
		Process p = new ProcessBuilder(args).redirectErrorStream(true)
				.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
				throw new IOException(String.join(" ", cmd) + ": " + out);
		} catch (InterruptedException e) {
			p.destroyForcibly();
			throw new IOException(e);
		}
	}

	private static void delete(File f) {
		if (f == null)
			return;
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
