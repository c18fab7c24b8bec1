// Stand-in for the A9 Wi-Fi camera device at 10.98.32.1: the JSON-over-HTTP camera that
// A9BossController, JsonFileListLoader and the A9 screens talk to, served on 127.0.0.1 with the
// JDK's HTTP server. Every reply is computed from the camera's own state (identity, clock, mode,
// recording, session, settings, DCIM folders and files).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class A9CameraServer {
	/**
	 * Each setting the app reads (A9WifiDirectHomeActivity, A9CamSettingListBar): key, value at
	 * start, then every value the camera accepts. Values are as the camera holds them, after URL
	 * decoding ("2704P30%20(1:1)" arrives as "2704P30 (1:1)").
	 */
	private static final String[][] SETTINGS = {
			{"movfmt", "1080P30", "4KP30", "4KP25", "4KP24", "2028P30", "2028P25", "1520P60", "1520P50",
					"1520P48", "1520P30", "1520P25", "1520P24", "1080P120", "1080P60", "1080P50", "1080P30",
					"1080P25", "720P60", "2704P30 (1:1)"},
			{"output_mode", "Off", "Off", "cvbs", "hdmi"},
			{"hdmi_mode", "34", "32", "33", "34", "60", "61", "62"},
			{"rec_timestamp", "Off", "Off", "Both"}};
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("y-M-d H:m:s");

	private final HttpServer mServer;
	private final String mSn = "A9C1704000123", mMac = "A0:98:32:01:00:23", mSw = "A9_V1.0.3";
	private final Map<String, String> mSettings = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> mOptions = new HashMap<String, List<String>>();
	/** Folder name under DCIM to its files (name to bytes), in name order. */
	private final Map<String, TreeMap<String, byte[]>> mFolders = new TreeMap<String, TreeMap<String, byte[]>>();
	private LocalDateTime mClock = LocalDateTime.now();
	private long mClockSetAt = System.currentTimeMillis();
	private String mMode = "rec";
	private boolean mRecording;
	private long mRecStart;
	private int mSession;
	private int mNextFile = 1;

	private A9CameraServer() throws IOException {
		for (String[] s : SETTINGS) {
			mSettings.put(s[0], s[1]);
			mOptions.put(s[0], Arrays.asList(s).subList(2, s.length));
		}
		mFolders.put("100MEDIA", new TreeMap<String, byte[]>());
		addFile("JPG", photo());
		addFile("MP4", video(5));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
	}

	/** Starts a camera on 127.0.0.1 at an ephemeral port. */
	public static A9CameraServer start() throws IOException {
		A9CameraServer camera = new A9CameraServer();
		camera.mServer.start();
		return camera;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** Points the app at this camera: sets the system property a9.host to "127.0.0.1:port". */
	public A9CameraServer setA9HostProperty() {
		System.setProperty("a9.host", "127.0.0.1:" + port());
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getSn() {
		return mSn;
	}

	public String getMac() {
		return mMac;
	}

	public String getSw() {
		return mSw;
	}

	public synchronized String getSetting(String key) {
		return mSettings.get(key);
	}

	/** "rec" or "cap". */
	public synchronized String getMode() {
		return mMode;
	}

	public synchronized boolean isRecording() {
		return mRecording;
	}

	/** How many /ctrl/session keep-alives arrived. */
	public synchronized int getSession() {
		return mSession;
	}

	/** The camera's clock now. */
	public synchronized LocalDateTime getDateTime() {
		return mClock.plus(Duration.ofMillis(System.currentTimeMillis() - mClockSetAt));
	}

	public synchronized List<String> getFiles(String folder) {
		return new ArrayList<String>(mFolders.get(folder).keySet());
	}

	public synchronized byte[] getFile(String folder, String name) {
		return mFolders.get(folder).get(name);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String action = q.get("action");
		if (path.equals("/datetime")) {
			try {
				mClock = LocalDateTime.parse(q.get("date") + " " + q.get("time"), CLOCK);
				mClockSetAt = System.currentTimeMillis();
				json(ex, 0, "");
			} catch (RuntimeException e) {
				json(ex, -1, "");
			}
		} else if (path.equals("/info")) {
			json(ex, 0, ",\"sn\":" + quote(mSn) + ",\"mac\":" + quote(mMac) + ",\"sw\":" + quote(mSw));
		} else if (path.equals("/ctrl/get")) {
			String key = q.get("k");
			if (mSettings.containsKey(key))
				json(ex, 0, ",\"key\":" + quote(key) + ",\"value\":" + quote(mSettings.get(key)));
			else
				json(ex, -1, "");
		} else if (path.equals("/ctrl/set")) {
			Map.Entry<String, String> kv = q.size() == 1 ? q.entrySet().iterator().next() : null;
			boolean ok = kv != null && mOptions.containsKey(kv.getKey()) && mOptions.get(kv.getKey()).contains(kv.getValue());
			if (ok)
				mSettings.put(kv.getKey(), kv.getValue());
			json(ex, ok ? 0 : -1, "");
		} else if (path.equals("/ctrl/rec") && "start".equals(action) && mMode.equals("rec") && !mRecording) {
			mRecording = true;
			mRecStart = System.currentTimeMillis();
			json(ex, 0, "");
		} else if (path.equals("/ctrl/rec") && "stop".equals(action) && mRecording) {
			mRecording = false;
			addFile("MP4", video((int) ((System.currentTimeMillis() - mRecStart) / 1000)));
			json(ex, 0, "");
		} else if (path.equals("/ctrl/still") && "cap".equals(action) && mMode.equals("cap") && !mRecording) {
			addFile("JPG", photo());
			json(ex, 0, "");
		} else if (path.equals("/ctrl/mode") && ("query".equals(action) || !mRecording
				&& ("to_rec".equals(action) || "to_cap".equals(action)))) {
			if (!action.equals("query"))
				mMode = action.substring(3);
			json(ex, 0, ",\"msg\":" + quote(mMode + "_" + (mRecording ? "busy" : "idle")));
		} else if (path.equals("/ctrl/session")) {
			mSession++;
			json(ex, 0, ",\"session\":" + mSession);
		} else if (path.equals("/ctrl/rec") || path.equals("/ctrl/still") || path.equals("/ctrl/mode")) {
			json(ex, -1, "");
		} else if (path.equals("/DCIM/")) {
			reply(ex, 200, "application/json", list(mFolders.keySet()));
		} else if (path.matches("/DCIM/[^/]+/") && mFolders.containsKey(path.substring(6, path.length() - 1))) {
			reply(ex, 200, "application/json", list(mFolders.get(path.substring(6, path.length() - 1)).keySet()));
		} else if (path.matches("/DCIM/[^/]+/[^/]+") && getFile(path.split("/")[2], path.split("/")[3]) != null) {
			reply(ex, 200, "application/octet-stream", getFile(path.split("/")[2], path.split("/")[3]));
		} else if (path.equals("/setting/cgi-bin/fd_control_client") && "fd_del_media_file".equals(q.get("func"))) {
			// BossController.deleteFileFromHtml, as the A9 files screen calls it: name is
			// "100MEDIA/A9CM0001.JPG" (the path after /DCIM/); the reply is BossController's XML.
			String[] name = q.getOrDefault("name", "").split("/");
			boolean ok = name.length == 2 && mFolders.containsKey(name[0]) && mFolders.get(name[0]).remove(name[1]) != null;
			reply(ex, 200, "text/xml", ("<Response><Status>" + (ok ? 1 : 0) + "</Status></Response>").getBytes(StandardCharsets.UTF_8));
		} else {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A9BossController reads "code" (0 = success) and "desc". */
	private void json(HttpExchange ex, int code, String fields) throws IOException {
		String body = "{\"code\":" + code + ",\"desc\":\"" + (code == 0 ? "ok" : "fail") + "\"" + fields + "}";
		reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] list(Iterable<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(sb.length() == 0 ? "" : ",").append(quote(name));
		return ("{\"files\":[" + sb + "]}").getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A new file A9CMnnnn.EXT in 100MEDIA, numbered on from the last one. */
	private void addFile(String ext, byte[] bytes) {
		mFolders.get("100MEDIA").put(String.format("A9CM%04d.%s", mNextFile++, ext), bytes);
	}

	/** A small real JPEG whose colour follows the file number. */
	private byte[] photo() {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(mNextFile * 0.15f, 0.6f, 0.9f));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Video bytes: 1 KB per recorded second (at least 1 KB), not a playable stream. */
	private byte[] video(int seconds) {
		byte[] bytes = new byte[1024 * Math.max(1, seconds)];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 31 + mNextFile);
		return bytes;
	}
}
