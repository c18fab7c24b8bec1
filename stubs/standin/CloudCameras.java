// Stand-in for the online service's cloud-camera calls (part of CloudServer): the cameras
// registered to accounts (mod=camera), their channels (mod=channel, each with a channel post in
// CloudPosts; each camera also has a private channel of its own and its connect history), the
// stream info and direct-connection records (mod=public) and the routers saved for an account
// (getUserWifiList, setUserWifiList), with each camera's state kept here.
// The camera's own side of registration is not in the app: a camera in router mode reports itself
// with do=camOnline (uid, utoken, camera_id, camera_name, model_name, fw_ver, files) and
// do=camOffline (camera_id); standin.CameraServer sends them. The service then acts as the
// registered camera: asynchronous calls (async=async) answer an invoke id that camera/getResult
// resolves. While a camera is on air its stream's video is made for real with Debian's ffmpeg (a
// test picture at the camera's stream resolution, as HLS segments on the stream host), served over
// rtmp too (an ffmpeg in rtmp listen mode, one player at a time), and a channel's time-shift plays
// that video back.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Account;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

final class CloudCameras {
	static final int ERR_NO_CAMERA = -20001;
	static final int ERR_NOT_OWNER = -20002;
	/** A camera already registered to another account (OnCamRegisterListener reads its message). */
	static final int ERR_REGISTERED = -20000;
	static final int ERR_BAD_TOKEN = -20003;
	static final int ERR_OFFLINE = -20004;
	static final int ERR_FILE = -20005;
	static final int ERR_NO_TASK = -20006;
	static final int ERR_NOT_STREAMING = -20007;
	static final int ERR_COMMAND = -20008;
	static final int ERR_UNKNOWN_VALUE = -20009;
	static final int ERR_NO_CHANNEL = -20010;
	static final int ERR_NO_STREAM = -20011;
	/** How long the camera takes to upload one file. */
	static final long UPLOAD_MS = 30000;
	/** The salt the app mixes into the registration token: MD5.Encode16(userId + salt). */
	static final String REGISTER_SALT = "REGISTER_SALT_PLACEHOLDER";
	/** CloudCamListItem's status values. */
	static final int OFFLINE = 0, IDLE = 1, STREAMING = 2, UPLOADING = 3, RECORDING = 4, SYNCING = 6;

	/** One file on a camera's card, as the camera reported it. */
	static final class CamFile {
		int id;
		String path;
		long size;
		long time;
		/** OnLineCamFile's upload_status: 0 none, 1 waiting, 2 uploading, 3 finished. */
		int uploadStatus;
		/** When a queued file's upload ends (ms). */
		long due;
	}

	/** One registered camera and the state the service keeps for it. */
	static final class Camera {
		String id, name, model = "", fwVer = "", description = "";
		int owner;
		boolean online;
		int type, ispublic, fileSync;
		final List<Integer> sharedWith = new ArrayList<Integer>();
		final Map<String, CamFile> files = new LinkedHashMap<String, CamFile>();
		/** DeviceInfo's keys as the camera reported them. */
		JSONObject info = new JSONObject();
		/** The camera's settings (CameraStatus tags) and those it reported at start, for a restore. */
		final Map<String, String> settings = new LinkedHashMap<String, String>();
		final Map<String, String> defaults = new LinkedHashMap<String, String>();
		/** The channel the camera is connected to, or null; its live stream's id while streaming. */
		Channel channel;
		/** The camera's own private channel (not published), made when it is registered. */
		Channel privateChannel;
		/** The channels the camera was connected to, by id, with the last connect time; the latest last. */
		final Map<Integer, Long> history = new LinkedHashMap<Integer, Long>();
		String streamId;
		int mode;
		long recStart;
	}

	/** A channel: a camera's live programme, with the post that shows it and its past broadcasts. */
	static final class Channel {
		int id, postId, uid, isPublish;
		String title = "", content = "", cameraId = "";
		long created, modified;
		/** The stream being broadcast to the channel and since when; null when none. */
		String streamId;
		long streamStart;
		final JSONArray shifts = new JSONArray();
	}

	/** An asynchronous command: the reply getResult gives once the camera has done it. */
	private static final class Invoke {
		String cameraId;
		/** Polls left answered "pending" (status 0) before the result. */
		int pending = 1;
		/** The camera's Status (1 = done) and its Result, a JSON text or null. */
		int status;
		String result;
		/** Runs once the result is fetched (the camera leaving the service after answering). */
		Runnable after;
	}

	private final CloudServer mServer;
	/** The stream host (stream.http.port): the HLS playlists of the streams on air. */
	private final HttpServer mStreams;
	private final Map<String, Camera> mCameras = new LinkedHashMap<String, Camera>();
	private final Map<String, Invoke> mInvokes = new HashMap<String, Invoke>();
	private final Map<String, Long> mStreamStarts = new HashMap<String, Long>();
	/** Each stream's camera, and the ffmpeg making the video of those on air. */
	private final Map<String, String> mStreamCameras = new HashMap<String, String>();
	private final Map<String, Process> mEncoders = new HashMap<String, Process>();
	/** The rtmp port of the stream host (stream.rtmp.port) and the ffmpeg listening there for each stream on air. */
	private final int mRtmpPort;
	private final Map<String, Process> mRelays = new HashMap<String, Process>();
	/** The streams' video: <streamid>.m3u8 and its one-second segments <streamid>-<n>.ts. */
	private final File mVideo;
	/** Past broadcasts (time-shifts) by name, <streamid>_<start s>: their span of the stream's video (ms from its start). */
	private final Map<String, long[]> mRecordings = new HashMap<String, long[]>();
	private final Map<Integer, Channel> mChannels = new LinkedHashMap<Integer, Channel>();
	/** Cameras first seen on the phone's own Wi-Fi: camera id to {model_name, mobile_name, first_connect_app_time}. */
	private final Map<String, JSONObject> mDirectInfo = new HashMap<String, JSONObject>();
	/** Each account's saved routers ([{ssid, password}]) and the list's change time. */
	private final Map<Integer, JSONArray> mWifi = new HashMap<Integer, JSONArray>();
	private final Map<Integer, String> mWifiTime = new HashMap<Integer, String>();
	private int mNextInvoke = 1, mNextFile = 1, mNextStream = 1, mNextChannel = 1;

	CloudCameras(CloudServer server) throws IOException {
		mServer = server;
		mVideo = Files.createTempDirectory("streams").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
		mStreams = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mStreams.createContext("/hls/", this::hls);
		mStreams.start();
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			mRtmpPort = free.getLocalPort();
		}
		server.on("camera", "cameralist", this::cameralist);
		server.on("camera", "getStatus", this::getStatus);
		server.on("camera", "getResult", this::getResult);
		server.on("camera", "camOnline", this::camOnline);
		server.on("camera", "camOffline", this::camOffline);
		server.on("camera", "sendcommand", this::sendcommand);
		server.on("camera", "publish", this::publish);
		server.on("camera", "unpublish", this::unpublish);
		server.on("camera", "see", this::see);
		server.on("camera", "setting", this::setting);
		server.on("camera", "setAutoSyncStatus", this::setAutoSyncStatus);
		server.on("camera", "getCameraFiles", this::getCameraFiles);
		server.on("camera", "addCameraFilesToUpload", this::addCameraFilesToUpload);
		server.on("camera", "stopUpload", this::stopUpload);
		server.on("camera", "cancel", this::cancel);
		server.on("channel", "getChannels", this::getChannels);
		server.on("channel", "createChannel", this::createChannel);
		server.on("channel", "connectChannel", this::connectChannel);
		server.on("channel", "disconnectChannel", this::disconnectChannel);
		server.on("channel", "publishCameraPost", this::publishCameraPost);
		server.on("public", "getStreamInfo", this::getStreamInfo);
		server.on("public", "addCameraDirectInfo", this::addCameraDirectInfo);
		server.on("user", "getUserWifiList", this::getUserWifiList);
		server.on("user", "setUserWifiList", this::setUserWifiList);
	}

	// ---- for the other parts and the tests ----

	int streamPort() {
		return mStreams.getAddress().getPort();
	}

	int rtmpPort() {
		return mRtmpPort;
	}

	/** Stops the stream host and the streams' ffmpeg, and deletes their video. */
	void stop() {
		mStreams.stop(0);
		List<Process> all;
		synchronized (mServer) {
			all = new ArrayList<Process>(mRelays.values());
			all.addAll(mEncoders.values());
			mRelays.clear();
			mEncoders.clear();
		}
		for (Process p : all)
			end(p);
		for (File f : mVideo.listFiles() == null ? new File[0] : mVideo.listFiles())
			f.delete();
		mVideo.delete();
	}

	/**
	 * The stream host's /hls/<name>.m3u8: for a stream on air ffmpeg's live playlist (segments
	 * added as they are made), for a stream that has stopped an empty answer, for a past broadcast
	 * (<streamid>_<start s>, a channel's time-shift) the segments of its span with an end mark;
	 * /hls/<segment>.ts the segments; 404 for anything else.
	 */
	private void hls(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().substring("/hls/".length());
		String name = file.replaceFirst("\\.m3u8$", "");
		synchronized (mServer) {
			if (file.endsWith(".ts") && !file.contains("/") && new File(mVideo, file).isFile()) {
				CloudServer.reply(ex, 200, "video/mp2t", Files.readAllBytes(new File(mVideo, file).toPath()));
				return;
			}
			StringBuilder list = new StringBuilder();
			Camera onAir = null;
			for (Camera c : mCameras.values())
				if (c.online && name.equals(c.streamId))
					onAir = c;
			if (onAir != null) {
				File live = new File(mVideo, name + ".m3u8");
				list.append(live.isFile() ? new String(Files.readAllBytes(live.toPath()), StandardCharsets.UTF_8) : "#EXTM3U\n");
			} else if (mRecordings.containsKey(name)) {
				long[] span = mRecordings.get(name);
				list.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
				for (String[] seg : segments(name.substring(0, name.lastIndexOf('_'))))
					if (Long.parseLong(seg[1]) + Long.parseLong(seg[2]) > span[0] && Long.parseLong(seg[1]) < span[1])
						list.append("#EXTINF:").append(Long.parseLong(seg[2]) / 1000.0).append(",\n").append(seg[0]).append('\n');
				list.append("#EXT-X-ENDLIST\n");
			} else if (!file.endsWith(".m3u8") || !mStreamStarts.containsKey(name)) {
				CloudServer.reply(ex, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
				return;
			}
			CloudServer.reply(ex, 200, "application/vnd.apple.mpegurl", list.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The segments of the stream's video so far: {file, start ms, length ms}, from ffmpeg's playlist. */
	private List<String[]> segments(String streamId) throws IOException {
		List<String[]> segments = new ArrayList<String[]>();
		File list = new File(mVideo, streamId + ".m3u8");
		long at = 0, length = -1;
		for (String line : list.isFile() ? Files.readAllLines(list.toPath()) : new ArrayList<String>())
			if (line.startsWith("#EXTINF:"))
				length = Math.round(Double.parseDouble(line.substring(8).replaceFirst(",.*", "")) * 1000);
			else if (!line.startsWith("#") && !line.isEmpty() && length >= 0) {
				segments.add(new String[] { line, String.valueOf(at), String.valueOf(length) });
				at += length;
				length = -1;
			}
		return segments;
	}

	/**
	 * The video of the caller's camera's stream between the wall-clock times from and to (ms), as
	 * an MP4 cut by ffmpeg from the stream's segments; Fail for a stream that is not of the
	 * caller's cameras or has no video then.
	 */
	byte[] streamVideo(Account a, String streamId, long from, long to) throws Fail {
		Camera c = mCameras.get(mStreamCameras.get(streamId));
		if (c == null || c.owner != a.id || to <= from)
			throw new Fail(ERR_NO_STREAM, "no such stream of yours");
		long start = mStreamStarts.get(streamId);
		try {
			File out = File.createTempFile("shift", ".mp4", mVideo);
			try {
				Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", seconds(Math.max(0, from - start)), "-i",
						new File(mVideo, streamId + ".m3u8").getPath(), "-t", seconds(to - Math.max(from, start)), "-c", "copy",
						out.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0 || out.length() == 0)
					throw new Fail(ERR_NO_STREAM, "no video of " + streamId + " then");
				return Files.readAllBytes(out.toPath());
			} finally {
				out.delete();
			}
		} catch (IOException | InterruptedException e) {
			throw new Fail(ERR_NO_STREAM, "video of " + streamId + ": " + e.getMessage());
		}
	}

	private static String seconds(long ms) {
		return String.format(Locale.US, "%.3f", ms / 1000.0);
	}

	/**
	 * A new stream id for the camera, remembered with its start; ffmpeg makes its video from now
	 * on, in real time, at the camera's stream resolution (the app's choices 0 240P, 3 480P, 4 720P).
	 */
	private String newStream(Camera c) {
		String id = "live" + c.id + "_" + mNextStream++;
		mStreamStarts.put(id, System.currentTimeMillis());
		mStreamCameras.put(id, c.id);
		int height = num(c, "stream_resolution") == 4 ? 720 : num(c, "stream_resolution") == 3 ? 480 : 240;
		try {
			mEncoders.put(id, new ProcessBuilder("ffmpeg", "-v", "error", "-re", "-f", "lavfi", "-i",
					"testsrc=size=" + (height * 16 / 9 + 1) / 2 * 2 + "x" + height + ":rate=10", "-c:v", "libx264", "-preset",
					"ultrafast", "-g", "10", "-pix_fmt", "yuv420p", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
					"-hls_segment_filename", new File(mVideo, id + "-%d.ts").getPath(), new File(mVideo, id + ".m3u8").getPath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
		} catch (IOException e) {
			throw new IllegalStateException("ffmpeg for " + id, e);
		}
		relay(id);
		return id;
	}

	/**
	 * While the stream is on air, an ffmpeg serves its video over rtmp on the rtmp port
	 * (rtmp://127.0.0.1:<port>/livestream/<id>), reading the live HLS playlist: it listens for one
	 * player and ends when that player leaves; then (or when the playlist is not made yet) another
	 * listens. With several streams on air they share the port: the one listening serves.
	 */
	private void relay(String id) {
		new Thread(() -> {
			try {
				while (true) {
					Process p;
					synchronized (mServer) {
						if (!mEncoders.containsKey(id))
							return;
						p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", new File(mVideo, id + ".m3u8").getPath(), "-c",
								"copy", "-f", "flv", "-listen", "1", "rtmp://127.0.0.1:" + mRtmpPort + "/livestream/" + id)
								.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
						mRelays.put(id, p);
					}
					p.waitFor();
					Thread.sleep(200);
				}
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("rtmp of " + id, e);
			}
		}, "rtmp " + id).start();
	}

	/** The camera's stream goes off air: ffmpeg ends its video and closes its playlist; its rtmp ends. */
	private void endStream(Camera c) {
		if (c.streamId != null) {
			end(mRelays.remove(c.streamId));
			end(mEncoders.remove(c.streamId));
		}
		c.streamId = null;
	}

	/** Ends an ffmpeg (null: none), giving it 5 s to close its output. */
	private static void end(Process p) {
		if (p == null)
			return;
		p.destroy();
		try {
			p.waitFor(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			p.destroyForcibly();
		}
	}

	Camera camera(String id) {
		return mCameras.get(id);
	}

	/** The camera with this id that the caller owns or has been shared; else Fail. */
	Camera mine(Call call) throws Fail {
		Account a = call.user();
		Camera c = mCameras.get(call.need("camera_id"));
		if (c == null)
			throw new Fail(ERR_NO_CAMERA, "no such camera");
		if (c.owner != a.id && !c.sharedWith.contains(a.id))
			throw new Fail(ERR_NOT_OWNER, "not your camera");
		return c;
	}

	/** As mine, but the caller must own it. */
	Camera owned(Call call) throws Fail {
		Camera c = mine(call);
		if (c.owner != call.user().id)
			throw new Fail(ERR_NOT_OWNER, "not your camera");
		return c;
	}

	/** As mine, but the camera must be online to act. */
	Camera online(Call call) throws Fail {
		Camera c = mine(call);
		if (!c.online)
			throw new Fail(ERR_OFFLINE, "camera offline");
		return c;
	}

	/** Queues the camera's answer to an asynchronous call; returns the invoke id the app polls with. */
	String invoke(Camera c, int status, JSONObject result) {
		Invoke i = new Invoke();
		i.cameraId = c.id;
		i.status = status;
		i.result = result == null ? null : result.toString();
		String id = String.valueOf(mNextInvoke++);
		mInvokes.put(id, i);
		lastInvoke = i;
		return id;
	}

	private Invoke lastInvoke;

	/**
	 * CloudCamListItem's status, from the camera's state: 0 offline, 6 syncing its files, 3
	 * uploading chosen files, 2 streaming, 4 recording, else 1 idle.
	 */
	int status(Camera c) {
		if (!c.online)
			return OFFLINE;
		boolean uploading = false;
		for (CamFile f : progress(c))
			uploading |= f.uploadStatus == 1 || f.uploadStatus == 2;
		return uploading ? (c.fileSync == 1 ? SYNCING : UPLOADING) : c.streamId != null ? STREAMING
				: c.recStart != 0 ? RECORDING : IDLE;
	}

	/** Ends the uploads whose time has come; the first one still queued is the one uploading. */
	private List<CamFile> progress(Camera c) {
		long now = System.currentTimeMillis();
		boolean first = true;
		for (CamFile f : c.files.values())
			if (f.uploadStatus == 1 || f.uploadStatus == 2) {
				if (f.due <= now)
					f.uploadStatus = 3;
				else if (first) {
					f.uploadStatus = 2;
					first = false;
				}
			}
		if (c.fileSync == 1 && first)
			c.fileSync = 2;
		return new ArrayList<CamFile>(c.files.values());
	}

	/** Queues a file for upload after those already queued. */
	private void queue(Camera c, CamFile f) {
		long last = System.currentTimeMillis();
		for (CamFile q : c.files.values())
			if (q.uploadStatus == 1 || q.uploadStatus == 2)
				last = Math.max(last, q.due);
		f.uploadStatus = 1;
		f.due = last + UPLOAD_MS;
	}

	/** The camera object the list parsers read (CloudCamListItem keys). */
	JSONObject toJson(Camera c) throws JSONException {
		int total = 0, finished = 0;
		CamFile latest = null;
		// this sync's numbers: the card's files, and those already uploaded
		for (CamFile f : progress(c)) {
			total++;
			if (f.uploadStatus == 3) {
				finished++;
				latest = f;
			}
		}
		JSONObject o = new JSONObject().put("camera_id", c.id).put("camera_name", c.name).put("status", String.valueOf(status(c)))
				.put("type", c.type).put("ispublic", c.ispublic).put("description", c.description)
				.put("file_sync", c.fileSync).put("fw_ver", c.fwVer).put("model_name", c.model)
				.put("snapshot", "").put("this_sync_number", new JSONObject().put("total", total).put("finished", finished));
		if (latest != null)
			o.put("latest_finish", new JSONObject().put("id", latest.id).put("thumbnailUrl", ""));
		if (c.channel != null)
			o.put("current_channel_data", toJson(c.channel));
		o.put("private_channel_data", toJson(c.privateChannel));
		JSONArray history = new JSONArray();
		for (Map.Entry<Integer, Long> e : c.history.entrySet()) {
			Channel ch = mChannels.get(e.getKey());
			history.put(new JSONObject().put("channel_id", String.valueOf(ch.id)).put("title", ch.title).put("content", ch.content)
					.put("post_id", String.valueOf(ch.postId)).put("is_publish", String.valueOf(ch.isPublish))
					.put("last_connected_time", time(e.getValue())).put("current_use", c.channel == ch ? 1 : 0));
		}
		return o.put("connect_history", history);
	}

	JSONObject toJson(Channel ch) throws JSONException {
		return new JSONObject().put("id", String.valueOf(ch.id)).put("title", ch.title).put("content", ch.content)
				.put("uid", String.valueOf(ch.uid)).put("camera_id", ch.cameraId).put("remark", "")
				.put("create_time", time(ch.created)).put("last_modify", time(ch.modified))
				.put("is_publish", String.valueOf(ch.isPublish)).put("post_id", String.valueOf(ch.postId));
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	// ---- mod=camera ----

	/** The caller's cameras and those shared with the caller; camera_id picks one. */
	private Object cameralist(Call call) throws Fail, JSONException {
		Account a = call.user();
		JSONArray list = new JSONArray();
		for (Camera c : mCameras.values())
			if ((c.owner == a.id || c.sharedWith.contains(a.id))
					&& (call.get("camera_id").isEmpty() || call.get("camera_id").equals(c.id)))
				list.put(toJson(c));
		return list;
	}

	private Object getStatus(Call call) throws Fail, JSONException {
		return toJson(mine(call));
	}

	/**
	 * {"status":0 pending | -1 error | 1 done, "result":"{\"Status\":N,\"Result\":\"...\"}"}: an
	 * unknown invoke or a camera gone offline is an error.
	 */
	private Object getResult(Call call) throws Fail, JSONException {
		mine(call);
		Invoke i = mInvokes.get(call.need("invoke"));
		Camera c = i == null ? null : mCameras.get(i.cameraId);
		if (i == null || !i.cameraId.equals(call.get("camera_id")) || !c.online)
			return new JSONObject().put("status", -1).put("result", "");
		if (i.pending > 0) {
			i.pending--;
			return new JSONObject().put("status", 0).put("result", "");
		}
		mInvokes.remove(call.get("invoke"));
		if (i.after != null)
			i.after.run();
		JSONObject result = new JSONObject().put("Status", i.status);
		if (i.result != null)
			result.put("Result", i.result);
		return new JSONObject().put("status", 1).put("result", result.toString());
	}

	/**
	 * A command for the camera (cmd = "func=fd_...&data=N&..."), which the service answers as the
	 * camera: with async an invoke id, else the result itself (fd_list_files).
	 */
	private Object sendcommand(Call call) throws Fail, JSONException {
		Camera c = online(call);
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : call.need("cmd").split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		JSONObject[] result = new JSONObject[1];
		int status = command(c, q, result);
		if (call.get("async").isEmpty()) {
			if (status != 1)
				throw new Fail(ERR_COMMAND, "the camera refused " + q.get("func"));
			return result[0] == null ? new JSONObject() : result[0];
		}
		String id = invoke(c, status, result[0]);
		if ("fd_switch_wifi_mode".equals(q.get("func")) && status == 1)
			lastInvoke.after = () -> goOffline(c);
		return id;
	}

	/** Does one camera command on the camera's state; returns its Status and puts its Result. */
	private int command(Camera c, Map<String, String> q, JSONObject[] result) throws JSONException {
		String func = String.valueOf(q.get("func")), data = q.get("data");
		boolean number = data != null && data.matches("-?\\d+");
		switch (func) {
		case "fd_get_camera_info":
			result[0] = new JSONObject(c.info.toString()).put("Name", c.name);
			return 1;
		case "fd_get_camera_status":
		case "fd_get_camera_status_cloud":
			JSONObject st = new JSONObject(c.settings);
			st.put("model_name", c.model).put("version", c.fwVer).put("time", time(System.currentTimeMillis()))
					.put("available", c.info.optString("Available")).put("capacity", c.info.optString("Capacity"))
					.put("app_type", String.valueOf(c.mode)).put("rec_status", c.recStart != 0 ? "1" : "0")
					.put("battery", c.info.optString("Battery")).put("wifi_ssid", c.name);
			result[0] = st;
			return 1;
		case "fd_get_record_status":
			result[0] = new JSONObject().put("dzoom_step", num(c, "dzoom_step")).put("capture_mode", c.mode)
					.put("rec_timelapse", c.recStart == 0 ? 0 : (System.currentTimeMillis() - c.recStart) / 1000)
					.put("rec_status", c.recStart != 0 ? 1 : 0).put("photo_res", num(c, "photo_res"))
					.put("battery", c.info.optInt("Battery")).put("memory", c.info.optString("Available"))
					.put("video_res", num(c, "video_res")).put("file_uploading", status(c) == UPLOADING ? 1 : 0)
					.put("streaming", c.streamId != null ? 1 : 0).put("stream_resolution", num(c, "stream_resolution"));
			return 1;
		case "fd_get_stream_setting":
			result[0] = new JSONObject().put("audio_enable", num(c, "stream_audio")).put("bitrate", num(c, "stream_bitrate"))
					.put("framerate", num(c, "stream_framerate")).put("resolution", num(c, "stream_resolution"));
			return 1;
		case "fd_get_latest_media_file":
			String ext = "1".equals(q.get("type")) ? ".JPG" : ".MP4", path = "";
			for (CamFile f : c.files.values())
				if (f.path.endsWith(ext))
					path = f.path;
			result[0] = new JSONObject().put("Ready_flag", path.isEmpty() ? 0 : 1).put("Path", path);
			return 1;
		case "fd_list_files":
			JSONObject files = new JSONObject();
			for (CamFile f : progress(c))
				files.put(f.path.substring(f.path.lastIndexOf('/') + 1), new JSONObject().put("Path", f.path)
						.put("CreateTime", time(f.time)).put("Size", String.valueOf(f.size)).put("hash", String.valueOf(f.id))
						.put("status", f.uploadStatus).put("thumbnail", "").put("downLoadUrl", ""));
			result[0] = new JSONObject().put("File", files);
			return 1;
		case "fd_set_camera_setting_1":
			try {
				JSONObject set = new JSONObject(String.valueOf(q.get("setting")));
				for (String key : keys(set))
					c.settings.put(CameraServer.statusTag(key), set.getString(key));
				return 1;
			} catch (JSONException e) {
				return 0;
			}
		case "fd_set_capture_mode":
			// 0 video, 1 photo, 2 photo timelapse, 3 video timelapse
			if (data == null || !data.matches("[0-3]") || c.recStart != 0)
				return 0;
			c.mode = Integer.parseInt(data);
			return 1;
		case "fd_record":
			if ("1".equals(data) && c.recStart == 0)
				c.recStart = System.currentTimeMillis();
			else if ("0".equals(data) && c.recStart != 0)
				c.recStart = 0;
			else if (!"2".equals(data) || c.recStart != 0)
				return 0;
			return 1;
		case "fd_restore_camera_default_setting":
			c.settings.clear();
			c.settings.putAll(c.defaults);
			return 1;
		case "fd_switch_wifi_mode":
			// 0 back to its own access point: the camera answers, then leaves the service
			return "0".equals(data) ? 1 : 0;
		case "fd_reboot_camera":
			return 1;
		default:
			// fd_set_<name>&data=N keeps the value under <name>; anything else the camera refuses
			if (func.startsWith("fd_set_") && number) {
				c.settings.put(func.substring(7), data);
				return 1;
			}
			return 0;
		}
	}

	private static int num(Camera c, String key) {
		try {
			return Integer.parseInt(c.settings.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext(); )
			keys.add(it.next());
		return keys;
	}

	/** The camera starts its live stream to the service; a camera busy uploading refuses (Status 0). */
	private Object publish(Call call) throws Fail, JSONException {
		Camera c = online(call);
		int st = status(c);
		if (st == UPLOADING || st == SYNCING)
			return invoke(c, 0, null);
		if (c.streamId == null)
			c.streamId = newStream(c);
		if (c.channel != null && c.channel.streamId == null) {
			c.channel.streamId = c.streamId;
			c.channel.streamStart = System.currentTimeMillis();
			updatePost(c.channel);
		}
		return invoke(c, 1, null);
	}

	private Object unpublish(Call call) throws Fail, JSONException {
		Camera c = online(call);
		if (c.channel != null) {
			endBroadcast(c.channel);
			updatePost(c.channel);
		}
		endStream(c);
		return invoke(c, 1, null);
	}

	/** The live address {streamid, port, host} of a streaming camera (the stream host: this machine). */
	private Object see(Call call) throws Fail, JSONException {
		Camera c = mine(call);
		if (!c.online || c.streamId == null)
			throw new Fail(ERR_NOT_STREAMING, "camera not streaming");
		return new JSONObject().put("streamid", c.streamId).put("port", "554").put("host", "127.0.0.1");
	}

	private Object setting(Call call) throws Fail, JSONException {
		Camera c = owned(call);
		if (!call.get("camera_name").isEmpty())
			c.name = call.get("camera_name");
		c.ispublic = parse(call.get("ispublic"), c.ispublic);
		c.type = parse(call.get("type"), c.type);
		c.description = call.get("description");
		return new JSONObject();
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** file_sync 1 queues every file not yet uploaded; -1 pauses the sync (queued files wait again). */
	private Object setAutoSyncStatus(Call call) throws Fail, JSONException {
		Camera c = online(call);
		String sync = call.need("file_sync");
		if ("1".equals(sync)) {
			for (CamFile f : progress(c))
				if (f.uploadStatus == 0)
					queue(c, f);
			c.fileSync = 1;
		} else if ("-1".equals(sync)) {
			stop(c);
			c.fileSync = -1;
		} else
			throw new Fail(ERR_UNKNOWN_VALUE, "bad file_sync");
		return new JSONObject();
	}

	private static void stop(Camera c) {
		for (CamFile f : c.files.values())
			if (f.uploadStatus == 1 || f.uploadStatus == 2)
				f.uploadStatus = 0;
	}

	private Object getCameraFiles(Call call) throws Fail, JSONException {
		Camera c = mine(call);
		JSONArray list = new JSONArray();
		for (CamFile f : progress(c))
			list.put(new JSONObject().put("fileId", String.valueOf(f.id)).put("id", f.id).put("Path", f.path)
					.put("Size", f.size).put("CreateTime", time(f.time)).put("create_time", time(f.time))
					.put("last_modify", time(f.time)).put("upload_status", f.uploadStatus)
					.put("file_uploaded", f.uploadStatus == 3 ? 1 : 0).put("has_thumbnail", 1).put("thumbnail_uploaded", 1)
					.put("thumbnail_url", "").put("download_url", ""));
		return list;
	}

	/** fileIds: a JSON array of file ids; each must be on the card and not queued or uploaded yet. */
	private Object addCameraFilesToUpload(Call call) throws Fail, JSONException {
		Camera c = online(call);
		JSONArray ids = new JSONArray(call.need("fileIds"));
		List<CamFile> chosen = new ArrayList<CamFile>();
		for (int n = 0; n < ids.length(); n++) {
			CamFile found = null;
			for (CamFile f : progress(c))
				if (String.valueOf(f.id).equals(ids.getString(n)) && f.uploadStatus == 0)
					found = f;
			if (found == null)
				throw new Fail(ERR_FILE, "file " + ids.getString(n) + " not on the card or already queued");
			chosen.add(found);
		}
		for (CamFile f : chosen)
			queue(c, f);
		return new JSONObject();
	}

	private Object stopUpload(Call call) throws Fail, JSONException {
		Camera c = online(call);
		int st = status(c);
		if (st != UPLOADING && st != SYNCING)
			throw new Fail(ERR_NO_TASK, "no upload running");
		stop(c);
		if (c.fileSync == 1)
			c.fileSync = -1;
		return new JSONObject();
	}

	/** Removes the camera from its owner's account. */
	private Object cancel(Call call) throws Fail, JSONException {
		mCameras.remove(owned(call).id);
		return new JSONObject();
	}

	// ---- mod=channel and the public stream info ----

	private Object getChannels(Call call) throws Fail, JSONException {
		Account a = call.user();
		JSONArray list = new JSONArray();
		for (Channel ch : mChannels.values())
			if (ch.uid == a.id && (call.get("is_publish").isEmpty() || call.get("is_publish").equals(String.valueOf(ch.isPublish))))
				list.put(toJson(ch));
		return list;
	}

	/** A channel and its post (a channel post, attachedObjectType 100, in the posts store): {id, post_id}. */
	private Object createChannel(Call call) throws Fail, JSONException {
		Channel ch = newChannel(call.user(), call.get("title"), call.need("content"), parse(call.get("isPublish"), 1),
				parse(call.get("categoryId"), -1));
		return new JSONObject().put("id", ch.id).put("post_id", ch.postId);
	}

	private Channel newChannel(Account a, String title, String content, int isPublish, int category) throws JSONException {
		Channel ch = new Channel();
		ch.id = mNextChannel++;
		ch.uid = a.id;
		ch.title = title.isEmpty() ? content : title;
		ch.content = content;
		ch.isPublish = isPublish;
		ch.created = ch.modified = System.currentTimeMillis();
		JSONObject post = new JSONObject().put("title", ch.title).put("content", content).put("isPublish", isPublish)
				.put("attachedObjectType", CloudPosts.TYPE_CHANNEL).put("attachedObjectReferenceId", String.valueOf(ch.id))
				.put("attachedObjectName", ch.title).put("channel", postChannel(ch));
		if (category != -1)
			post.put("categoryId", category);
		ch.postId = mServer.posts().publish(a.id, post);
		mChannels.put(ch.id, ch);
		return ch;
	}

	/** A camera's private channel: its owner's, not published, with no post of its own. */
	private Channel privateChannel(Camera c) {
		Channel ch = new Channel();
		ch.id = mNextChannel++;
		ch.uid = c.owner;
		ch.title = ch.content = c.name;
		ch.cameraId = c.id;
		ch.isPublish = 0;
		ch.created = ch.modified = System.currentTimeMillis();
		mChannels.put(ch.id, ch);
		return ch;
	}

	/** The channel part of the channel's post (InnerChannel keys): its camera and stream, its past broadcasts. */
	private JSONObject postChannel(Channel ch) throws JSONException {
		Camera c = mCameras.get(ch.cameraId);
		JSONObject cam = new JSONObject().put("camera_id", ch.cameraId).put("streamid", ch.streamId == null ? JSONObject.NULL : ch.streamId)
				.put("stream_host", "127.0.0.1").put("status", c == null ? OFFLINE : status(c));
		return new JSONObject().put("current_rel_camera", cam)
				.put("channel_info", new JSONObject().put("channel_id", ch.id).put("snapshot", "").put("snapshot_en", ""))
				.put("shifts", ch.shifts);
	}

	private void updatePost(Channel ch) throws JSONException {
		ch.modified = System.currentTimeMillis();
		mServer.posts().setChannel(ch.postId, postChannel(ch));
	}

	/** The caller's channel of channel_id; else Fail. */
	private Channel channel(Call call) throws Fail {
		Channel ch = mChannels.get(parse(call.need("channel_id"), -1));
		if (ch == null || ch.uid != call.user().id)
			throw new Fail(ERR_NO_CHANNEL, "no such channel");
		return ch;
	}

	/** Connects the camera to the channel (leaving any other); open_stream 1 starts its broadcast there. */
	private Object connectChannel(Call call) throws Fail, JSONException {
		Camera c = owned(call);
		Channel ch = channel(call);
		if (c.channel != null && c.channel != ch)
			leave(c, false);
		c.channel = ch;
		ch.cameraId = c.id;
		c.history.remove(ch.id);
		c.history.put(ch.id, System.currentTimeMillis());
		if ("1".equals(call.get("open_stream"))) {
			if (!c.online)
				throw new Fail(ERR_OFFLINE, "camera offline");
			if (c.streamId == null)
				c.streamId = newStream(c);
		}
		if (c.streamId != null && ch.streamId == null) {
			ch.streamId = c.streamId;
			ch.streamStart = System.currentTimeMillis();
		}
		updatePost(ch);
		return new JSONObject();
	}

	private Object disconnectChannel(Call call) throws Fail, JSONException {
		Camera c = owned(call);
		if (c.channel == null)
			throw new Fail(ERR_NO_CHANNEL, "camera not on a channel");
		leave(c, "1".equals(call.get("stop_stream")));
		return new JSONObject();
	}

	/** The camera leaves its channel, ending its broadcast there; stopStream also ends its stream. */
	private void leave(Camera c, boolean stopStream) throws JSONException {
		Channel ch = c.channel;
		endBroadcast(ch);
		c.channel = null;
		if (stopStream)
			endStream(c);
		updatePost(ch);
	}

	/** A broadcast that ends becomes one of the channel's time-shifts (its recording on the stream host). */
	private void endBroadcast(Channel ch) throws JSONException {
		if (ch.streamId == null)
			return;
		Camera c = mCameras.get(ch.cameraId);
		long end = System.currentTimeMillis();
		String recording = ch.streamId + "_" + ch.streamStart / 1000;
		long start = mStreamStarts.get(ch.streamId);
		mRecordings.put(recording, new long[] { ch.streamStart - start, end - start });
		ch.shifts.put(new JSONObject().put("camera_id", ch.cameraId).put("camera_name", c == null ? "" : c.name)
				.put("stream_id", ch.streamId).put("create_time", time(ch.streamStart)).put("break_time", time(end))
				.put("m3u8", "http://127.0.0.1:" + streamPort() + "/hls/" + recording + ".m3u8"));
		ch.streamId = null;
	}

	/** A channel with its post for the camera, connected and broadcasting; gives the post id. */
	private Object publishCameraPost(Call call) throws Fail, JSONException {
		Camera c = owned(call);
		if (!c.online)
			throw new Fail(ERR_OFFLINE, "camera offline");
		String content = call.get("content").isEmpty() ? c.name : call.get("content");
		Channel ch = newChannel(call.user(), "", content, parse(call.get("isPublish"), 1), -1);
		if (c.channel != null)
			leave(c, false);
		if (c.streamId == null)
			c.streamId = newStream(c);
		c.channel = ch;
		ch.cameraId = c.id;
		c.history.remove(ch.id);
		c.history.put(ch.id, System.currentTimeMillis());
		ch.streamId = c.streamId;
		ch.streamStart = System.currentTimeMillis();
		updatePost(ch);
		return ch.postId;
	}

	/**
	 * {actual_bitrate}: what the camera sends on the stream, in kbit/s from its stream bitrate
	 * setting (step n is n * 512); 0 when that stream is not on air.
	 */
	private Object getStreamInfo(Call call) throws Fail, JSONException {
		Camera c = mCameras.get(call.need("camera_id"));
		boolean onAir = c != null && c.online && call.need("stream_id").equals(c.streamId);
		return new JSONObject().put("actual_bitrate", onAir ? Math.max(1, num(c, "stream_bitrate")) * 512 : 0)
				.put("stream_id", call.get("stream_id"));
	}

	/** The first time a phone met a camera on the camera's own Wi-Fi; later calls keep the first record. */
	private Object addCameraDirectInfo(Call call) throws Fail, JSONException {
		String id = call.need("camera_id");
		if (!mDirectInfo.containsKey(id))
			mDirectInfo.put(id, new JSONObject().put("model_name", call.get("model_name")).put("mobile_name", call.get("mobile_name"))
					.put("first_connect_app_time", call.get("first_connect_app_time")));
		return new JSONObject().put("camera_id", id).put("first_connect_app_time",
				mDirectInfo.get(id).getString("first_connect_app_time"));
	}

	// ---- mod=user: the routers saved for the account ----

	/** [{ssid, password, last_modify}], the change time of the whole list on each entry. */
	private Object getUserWifiList(Call call) throws Fail, JSONException {
		Account a = call.user();
		JSONArray list = new JSONArray();
		JSONArray saved = mWifi.containsKey(a.id) ? mWifi.get(a.id) : new JSONArray();
		for (int n = 0; n < saved.length(); n++)
			list.put(new JSONObject(saved.getJSONObject(n).toString()).put("last_modify", mWifiTime.get(a.id)));
		return list;
	}

	/** last_modify and ssid_password ([{ssid, password}]) replace the account's list. */
	private Object setUserWifiList(Call call) throws Fail, JSONException {
		Account a = call.user();
		JSONArray list = new JSONArray(call.need("ssid_password"));
		for (int n = 0; n < list.length(); n++)
			if (list.getJSONObject(n).optString("ssid").isEmpty())
				throw new Fail(ERR_UNKNOWN_VALUE, "router without ssid");
		mWifi.put(a.id, list);
		mWifiTime.put(a.id, call.need("last_modify"));
		return new JSONObject();
	}

	// ---- the camera's own side ----

	/**
	 * A camera in router mode reports itself with the registration info the app gave it: the
	 * first report registers it to uid; a camera registered to another account stays with it.
	 * info holds DeviceInfo's keys, settings its CameraStatus tags, files its card's media.
	 */
	private Object camOnline(Call call) throws Fail, JSONException {
		int uid = parse(call.need("uid"), -1);
		Account a = mServer.account(uid);
		if (a == null || !CloudServer.md5(uid + REGISTER_SALT).equals(call.get("utoken")))
			throw new Fail(ERR_BAD_TOKEN, "bad registration token");
		String id = call.need("camera_id");
		Camera c = mCameras.get(id);
		if (c != null && c.owner != uid)
			throw new Fail(ERR_REGISTERED, mServer.account(c.owner).username);
		if (c == null) {
			c = new Camera();
			c.id = id;
			c.owner = uid;
			c.name = call.get("camera_name");
			c.privateChannel = privateChannel(c);
			mCameras.put(id, c);
		}
		c.model = call.get("model_name");
		c.fwVer = call.get("fw_ver");
		c.online = true;
		c.recStart = 0;
		endStream(c);
		c.info = call.get("info").isEmpty() ? new JSONObject() : new JSONObject(call.get("info"));
		JSONObject settings = call.get("settings").isEmpty() ? new JSONObject() : new JSONObject(call.get("settings"));
		c.settings.clear();
		c.defaults.clear();
		for (String key : keys(settings)) {
			c.settings.put(key, settings.getString(key));
			c.defaults.put(key, settings.getString(key));
		}
		// the card as the camera reports it: files keep their ids and upload states
		Map<String, CamFile> old = new HashMap<String, CamFile>(c.files);
		c.files.clear();
		JSONArray files = call.get("files").isEmpty() ? new JSONArray() : new JSONArray(call.get("files"));
		for (int n = 0; n < files.length(); n++) {
			JSONObject f = files.getJSONObject(n);
			CamFile file = old.get(f.getString("path"));
			if (file == null) {
				file = new CamFile();
				file.id = mNextFile++;
				file.path = f.getString("path");
			}
			file.size = f.getLong("size");
			file.time = f.getLong("time");
			c.files.put(file.path, file);
		}
		return new JSONObject().put("camera_id", id).put("uid", c.owner);
	}

	private Object camOffline(Call call) throws Fail, JSONException {
		Camera c = mCameras.get(call.need("camera_id"));
		if (c == null)
			throw new Fail(ERR_NO_CAMERA, "no such camera");
		goOffline(c);
		return new JSONObject();
	}

	/** The camera leaves the service: its broadcast ends, its uploads stop. */
	private void goOffline(Camera c) {
		if (c.channel != null) {
			try {
				endBroadcast(c.channel);
				updatePost(c.channel);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		c.online = false;
		endStream(c);
		c.recStart = 0;
		stop(c);
	}
}
