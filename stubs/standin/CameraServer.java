// Stand-in for the Wi-Fi camera device at 192.168.42.1: its HTTP side (the fd_control_client
// commands of BossController with their XML replies, the DCIM pages and files that
// HtmlFileListLoader and the downloads read, the firmware upload to /setting/cgi-bin/fwupload)
// and RemoteCam's event channel (JSON lines over TCP), both served on 127.0.0.1. Every reply is
// computed from the camera's own state (identity, battery, adapter, card, clock, mode, recording,
// settings, Wi-Fi, cloud registration, saved routers, files in DCIM/100MEDIA, uploaded firmware).
// There is no live video.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraServer {
	private static final String FOLDER = "100MEDIA";
	/** switch_mode 0 video, 1 photo, 2 photo timelapse, 3 video timelapse: the events that answer it. */
	private static final int[] MODE_EVENTS = {0x1022, 0x1023, 0x1025, 0x1028};
	private static final long CAPACITY_KB = 30535680;
	/**
	 * Settings at start and after a restore: the status tags of BossController's CameraStatus and
	 * the keys of RemoteCam's AllCurrentSettings1, in one map. Values are text; any key the app
	 * sets is kept.
	 */
	private static final String[] DEFAULTS = {"video_res", "1", "photo_res", "0", "dzoom_step", "0", "ntc", "0",
			"speaker", "1", "time_stamp", "0", "timelapse_mode", "0", "stream_resolution", "3", "stream_bitrate", "4",
			"stream_framerate", "30", "anti_flicker", "0", "stream_out_type", "rtsp", "video_resolution", "1",
			"photo_size", "0", "Timelapse Interval", "1", "key_sensitivity", "0", "ap_auto_start", "1",
			"camera_auto_off", "0", "auto_sync", "0", "speaker_volume", "1", "LED", "1", "continue_shooting", "1",
			"led_indicator", "1", "beep_indicator", "1", "white_balance", "1", "contrast", "1",
			"auto_shutdown_threshold", "0"};
	/**
	 * fd_set_camera_setting_1 takes a setting under its short key and the status reports it under
	 * a tag: the pairs of the app's setting rows (the key a row sends, the CameraStatus value it
	 * shows, e.g. vres and video_res, which the app also mirrors itself after a save). Other keys
	 * are kept as sent.
	 */
	private static final String[] SETTING_TAGS = {"vres", "video_res", "pres", "photo_res", "tl_interval",
			"continue_shooting", "stamp", "time_stamp", "led", "led_indicator", "beep", "beep_indicator", "off",
			"auto_shutdown_threshold", "sres", "stream_resolution", "sbr", "stream_bitrate", "vbr", "video_bitrate",
			"vfr", "video_framerate", "vflk", "flicker", "vfov", "video_fov", "vrotate", "video_rotation", "ae",
			"meter_mode", "wb", "white_balance", "cntrst", "contrast", "mic", "mic_sensitivity", "scene", "scene_mode",
			"cardv", "cardv_enable", "dirstream", "direct_streaming", "dircloud", "direct_cloud", "indication_lang",
			"ntc", "ap_auto_start", "white_balance", "key_sensitivity", "contrast"};
	/** The self-registration tags BossController's SelfRegInfo reads besides mtime and ssidlist. */
	private static final String[] SELF_REG_TAGS = {"uid", "utoken", "server_url", "last_errno"};

	private final HttpServer mHttp;
	/** The public HTTP port: it mends each request line and hands the connection to mHttp. */
	private final ServerSocket mFront;
	private final ServerSocket mChannel;
	private final List<Writer> mClients = new CopyOnWriteArrayList<Writer>();

	private final String mModel = "X1", mSerial = "X1A1606000123", mMac = "00:1A:2B:42:00:01";
	private String mVersion = "3.0.2.0";
	private int mBattery = 80;
	private boolean mAdapter, mCard = true;
	private int mMode, mWifiMode;
	/** Camera clock time recording started; 0 while idle. */
	private long mRecStart;
	private boolean mRecTimelapse;
	private final Map<String, String> mSettings = new LinkedHashMap<String, String>();
	private String mSsid = "X1_00123", mPassword = "foreamx1";
	private final Map<String, String> mRegInfo = new LinkedHashMap<String, String>();
	private final Map<String, String> mSelfReg = new LinkedHashMap<String, String>();
	/** Saved routers as {ssid:password,...}, without quotes, and their change time in seconds. */
	private String mRouters = "{}";
	private long mRoutersMtime;
	private final TreeMap<String, Media> mFiles = new TreeMap<String, Media>();
	private int mNextFile = 1;
	private long mClockOffset, mFsUpdate, mFirstConnect;
	private String mFirmwareName;
	private byte[] mFirmware;
	private boolean mUpgrading;

	private static final class Media {
		final byte[] data;
		final long time;

		Media(byte[] data, long time) {
			this.data = data;
			this.time = time;
		}
	}

	private CameraServer() throws IOException {
		restoreDefaults();
		mRegInfo.put("last_errno", "0");
		mSelfReg.put("uid", "0");
		mSelfReg.put("last_errno", "0");
		mRecStart = now() - 12000;
		stopRecord();
		capture();
		// the video and the photo on the card at start were made three and two days ago
		for (Map.Entry<String, Media> e : mFiles.entrySet()) {
			e.setValue(new Media(e.getValue().data, now() - (e.getKey().startsWith("FRAM0001") ? 3 : 2) * 86400000L));
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		mHttp = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		mHttp.createContext("/", this::handle);
		mFront = new ServerSocket(0, 50, lo);
		mChannel = new ServerSocket(0, 50, lo);
	}

	/** Starts a camera on 127.0.0.1: HTTP and the channel on ephemeral ports. */
	public static CameraServer start() throws IOException {
		final CameraServer camera = new CameraServer();
		camera.mHttp.start();
		daemon(() -> camera.accept(camera.mFront, false));
		daemon(() -> camera.accept(camera.mChannel, true));
		return camera;
	}

	public int getHttpPort() {
		return mFront.getLocalPort();
	}

	public int getChannelPort() {
		return mChannel.getLocalPort();
	}

	/**
	 * Points the app at this camera: camera.host "127.0.0.1:httpPort" (read by BossDefine when it
	 * loads, and by RemoteCam without the port), camera.channel.port, and camera.udp.port (a free
	 * port for the phone's UDPMsgReceiver).
	 */
	public CameraServer setCameraProperties() {
		System.setProperty("camera.host", "127.0.0.1:" + getHttpPort());
		System.setProperty("camera.channel.port", String.valueOf(getChannelPort()));
		// a free port for the phone's UDPMsgReceiver, which the camera sends its progress to
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			System.setProperty("camera.udp.port", String.valueOf(free.getLocalPort()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public void stop() {
		mHttp.stop(0);
		close(mFront);
		close(mChannel);
	}

	public synchronized List<String> getFiles() {
		return mCard ? new ArrayList<String>(mFiles.keySet()) : new ArrayList<String>();
	}

	/** Puts a file on the card as the camera would have recorded it (e.g. a real video for the player). */
	public synchronized void putFile(String name, byte[] data) {
		addFile(name, data);
	}

	public synchronized byte[] getFile(String name) {
		Media m = mCard ? mFiles.get(name) : null;
		return m == null ? null : m.data;
	}

	public synchronized String getSetting(String key) {
		return mSettings.get(key);
	}

	/** 0 video, 1 photo, 2 photo timelapse, 3 video timelapse. */
	public synchronized int getMode() {
		return mMode;
	}

	public synchronized boolean isRecording() {
		return mRecStart != 0;
	}

	public synchronized String getSsid() {
		return mSsid;
	}

	public synchronized String getPassword() {
		return mPassword;
	}

	public synchronized int getBattery() {
		return mBattery;
	}

	public synchronized long getAvailableKB() {
		return availableKB();
	}

	/** The zip's name from the last firmware upload, or null. */
	public synchronized String getFirmwareName() {
		return mFirmwareName;
	}

	public synchronized byte[] getFirmware() {
		return mFirmware;
	}

	/** True once fd_set_camera_upgrade_zip named the uploaded zip with its size. */
	public synchronized boolean isUpgrading() {
		return mUpgrading;
	}

	/** The camera's clock now, in milliseconds. */
	public synchronized long getCameraTime() {
		return now();
	}

	/** A battery change the camera reports on the channel (0x1027, args [percent]). */
	public synchronized void setBattery(int percent) {
		mBattery = percent;
		broadcast(event(0x1027, 0, null, String.valueOf(percent)));
	}

	/** The charger plugged in or out, reported on the channel (0x1026, args ["1"] or ["0"]). */
	public synchronized void setAdapter(boolean plugged) {
		mAdapter = plugged;
		broadcast(event(0x1026, 0, null, plugged ? "1" : "0"));
	}

	/** The card put in or taken out, reported on the channel (0x1024, args ["insert"] or ["remove"]). */
	public synchronized void setCardInserted(boolean inserted) {
		mCard = inserted;
		if (!inserted && mRecStart != 0) {
			mRecStart = 0;
		}
		broadcast(event(0x1024, 0, null, inserted ? "insert" : "remove"));
	}

	private void restoreDefaults() {
		mSettings.clear();
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			mSettings.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
	}

	private long now() {
		return System.currentTimeMillis() + mClockOffset;
	}

	private long capacityKB() {
		return mCard ? CAPACITY_KB : 0;
	}

	private long availableKB() {
		long used = 0;
		for (Media m : mFiles.values()) {
			used += m.data.length;
		}
		return mCard ? CAPACITY_KB - used / 1024 : 0;
	}

	/** Recording time so far in seconds. */
	private long elapsed() {
		return mRecStart == 0 ? 0 : (now() - mRecStart) / 1000;
	}

	private boolean startRecord(boolean timelapse) {
		if (mRecStart != 0 || availableKB() < 1024) {
			return false;
		}
		mRecStart = now();
		mRecTimelapse = timelapse;
		return true;
	}

	/** Ends the recording into a video, its .THM thumbnail and its _THM.MP4 small preview. */
	private boolean stopRecord() {
		if (mRecStart == 0) {
			return false;
		}
		int seconds = (int) Math.max(1, elapsed());
		mRecStart = 0;
		String stem = String.format(Locale.US, "FRAM%04d", mNextFile++);
		addFile(stem + ".MP4", video(seconds, 16));
		addFile(stem + ".THM", jpeg(160, 120));
		addFile(stem + "_THM.MP4", video(seconds, 2));
		return true;
	}

	private boolean capture() {
		if (mRecStart != 0 || availableKB() < 1024) {
			return false;
		}
		String stem = String.format(Locale.US, "FRAM%04d", mNextFile++);
		addFile(stem + ".JPG", jpeg(640, 480));
		addFile(stem + ".THM", jpeg(160, 120));
		return true;
	}

	private void addFile(String name, byte[] data) {
		mFiles.put(name, new Media(data, now()));
		mFsUpdate = now();
	}

	/**
	 * Deletes a file by name or by "100MEDIA/name" with the rest of its group: the files sharing
	 * its first eight characters (the media, its .THM thumbnail and its _THM.MP4 small preview).
	 * The app's file screens name a video by its small preview, so any member deletes the group.
	 */
	private boolean delete(String name) {
		name = name.substring(name.lastIndexOf('/') + 1);
		if (!mCard || !mFiles.containsKey(name)) {
			return false;
		}
		String stem = name.substring(0, Math.min(8, name.length()));
		mFiles.keySet().removeIf(file -> file.startsWith(stem));
		mFsUpdate = now();
		return true;
	}

	/** The newest photo (type 1) or video (type 0), or null. */
	private String latest(String type) {
		String ext = "1".equals(type) ? ".JPG" : ".MP4";
		for (String name : mFiles.descendingKeySet()) {
			if (mCard && name.endsWith(ext) && !name.contains("_THM")) {
				return name;
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String dir = "/DCIM/" + FOLDER + "/";
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.equals("/setting/cgi-bin/fd_control_client")) {
			reply(ex, 200, "text/xml", command(q).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/setting/cgi-bin/fwupload") && ex.getRequestMethod().equals("POST")) {
			reply(ex, 200, "text/xml", status(upload(ex)).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/DCIM/")) {
			String folders = mCard ? "<tr><td><a href=\"" + FOLDER + "/\">" + FOLDER + "</a></td></tr>" : "";
			reply(ex, 200, "text/html", page("/DCIM/", folders));
		} else if (path.equals(dir) && mCard) {
			reply(ex, 200, "text/html", page(path, listing()));
		} else if (path.startsWith(dir) && getFile(path.substring(dir.length())) != null) {
			file(ex, path.substring(dir.length()));
		} else {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The reply to one fd_control_client request, from its func and parameters. */
	private String command(Map<String, String> q) {
		String func = String.valueOf(q.get("func"));
		String data = q.get("data");
		switch (func) {
		case "fd_get_camera_info":
			if (mFirstConnect == 0) {
				mFirstConnect = now();
			}
			return "<Response><DevInfo>" + tag("ModelName", mModel) + tag("Name", mModel) + tag("SerialNumber", mSerial)
					+ tag("Version", mVersion) + tag("MACAddress", mMac) + tag("Battery", mBattery)
					+ tag("Capacity", capacityKB() / 1024 + "M") + tag("Available", availableKB() / 1024 + "M")
					+ tag("Adapter", mAdapter ? 1 : 0) + tag("First_connect_app_time", time(mFirstConnect))
					+ tag("Anti_flicker", mSettings.get("anti_flicker")) + "</DevInfo></Response>";
		case "fd_get_camera_status":
		case "fd_get_camera_status_2":
			return "<Response><DevInfo>" + cameraStatus() + "</DevInfo>" + wifiInfo() + "</Response>";
		case "fd_get_camera_status_cloud":
			return "<Response><DevInfo>" + cameraStatus() + wifiInfo() + "</DevInfo></Response>";
		case "fd_get_record_status":
		case "fd_get_record_status_cloud":
			return "<Response><RecordStatus>" + tag("memory", availableKB() / 1024 + "M") + tag("capture_mode", mMode)
					+ tag("dzoom_step", mSettings.get("dzoom_step")) + tag("rec_status", mRecStart != 0 ? 1 : 0)
					+ tag("battery", mBattery) + tag("video_res", mSettings.get("video_res"))
					+ tag("photo_res", mSettings.get("photo_res")) + tag("ntc", mSettings.get("ntc"))
					+ tag("rec_timelapse", elapsed()) + tag("streaming", 0)
					+ tag("stream_resolution", mSettings.get("stream_resolution")) + tag("file_uploading", 0)
					+ tag("fw_upgrading", mUpgrading ? 1 : 0) + "</RecordStatus></Response>";
		case "fd_get_camera_update_status":
			return "<Response>" + esc("{\"fs_update_time\":\"" + time(mFsUpdate) + "\",\"rec_status\":"
					+ (mRecStart != 0 ? 1 : 0) + "}") + "</Response>";
		case "fd_get_latest_media_file":
			String name = latest(q.get("type"));
			return "<Response><Files>" + (name == null ? "" : "<File>" + tag("Path", "/DCIM/" + FOLDER + "/" + name)
					+ "</File>") + "</Files></Response>";
		case "fd_set_capture_mode":
			boolean mode = mRecStart == 0 && data != null && data.matches("[0-3]");
			if (mode) {
				mMode = Integer.parseInt(data);
			}
			return status(mode);
		case "fd_record":
			// 1 records as the mode says (a timelapse in modes 2 and 3); the shutter (2) takes a photo,
			// or ends a running timelapse (BossController's stopConShoot)
			return status("0".equals(data) ? stopRecord() : "1".equals(data) ? startRecord(mMode >= 2)
					: "2".equals(data) ? (mRecStart != 0 && mRecTimelapse ? stopRecord() : capture())
					: "3".equals(data) && startRecord(true));
		case "fd_set_video_resolution":
			return status(put("video_res", data));
		case "fd_set_photo_resolution":
			return status(put("photo_res", data));
		case "fd_dzoom":
			return status(put("dzoom_step", data));
		case "fd_enable_dlna":
			return status(put("dlna", data));
		case "fd_set_stream_bitrate":
			return status(put("stream_bitrate", data));
		case "fd_set_stream_mode":
			return status(put("stream_mode", data));
		case "fd_set_stream_gop":
			return status(put("stream_gop", data));
		case "fd_set_stream_resolution":
			return status(put("stream_resolution", data));
		case "fd_set_stream_encode_config":
			return status(put("stream_resolution", q.get("resolution")) & put("stream_framerate", q.get("framerate"))
					& put("stream_bitrate", q.get("bitrate")) & put("stream_gop", q.get("gop")));
		case "fd_reset_stream":
			return status(true);
		case "fd_set_camera_setting_1":
			try {
				JSONObject setting = new JSONObject(String.valueOf(q.get("setting")));
				for (String key : keys(setting)) {
					mSettings.put(statusTag(key), setting.getString(key));
				}
				return status(true);
			} catch (JSONException e) {
				return status(false);
			}
		case "fd_restore_camera_default_setting":
			restoreDefaults();
			return status(true);
		case "fd_set_time":
			try {
				Calendar cal = Calendar.getInstance();
				cal.set(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")) - 1,
						Integer.parseInt(q.get("day")), Integer.parseInt(q.get("hour")), Integer.parseInt(q.get("minute")), 0);
				mClockOffset = cal.getTimeInMillis() - System.currentTimeMillis();
				return status(true);
			} catch (RuntimeException e) {
				return status(false);
			}
		case "fd_set_ap_ssid":
			String ssid = q.get("ssid"), pwd = q.get("password");
			boolean ap = ssid != null && !ssid.isEmpty() && (pwd == null || pwd.length() >= 8);
			if (ap) {
				mSsid = ssid;
				mPassword = pwd == null ? mPassword : pwd;
			}
			return status(ap);
		case "fd_switch_wifi_mode":
			boolean wifi = data != null && data.matches("[01]");
			if (wifi) {
				mWifiMode = Integer.parseInt(data);
				reportToCloud();
			}
			return status(wifi);
		case "fd_get_wifi_router_list":
			return "<Response>" + tag("mtime", mRoutersMtime) + tag("ssidlist", mRouters) + "</Response>";
		case "fd_set_wifi_router_list":
			try {
				mRoutersMtime = Long.parseLong(q.get("mtime"));
				mRouters = q.get("ssidlist").replace("\"", "");
				return status(true);
			} catch (RuntimeException e) {
				return status(false);
			}
		case "fd_get_camera_register_info":
			return "<Response><RegInfo>" + tags(mRegInfo, mRegInfo.keySet()) + "</RegInfo></Response>";
		case "fd_set_camera_register_info":
			boolean reg = q.get("security") != null && q.get("security").matches("\\d+");
			if (reg) {
				mRegInfo.putAll(q);
				mRegInfo.remove("func");
				mRegInfo.put("last_errno", "0");
			}
			return status(reg);
		case "fd_get_camera_self_register_info":
			return "<Response><SelfRegInfo>" + tags(mSelfReg, Arrays.asList(SELF_REG_TAGS)) + tag("mtime", mRoutersMtime)
					+ tag("ssidlist", mRouters) + "</SelfRegInfo></Response>";
		case "fd_set_camera_self_register_info":
			boolean self = q.get("uid") != null && q.get("uid").matches("\\d+");
			if (self) {
				mSelfReg.putAll(q);
				mSelfReg.put("last_errno", "0");
			}
			return status(self);
		case "fd_clear_last_register_errno_flag":
			mRegInfo.put("last_errno", "0");
			mSelfReg.put("last_errno", "0");
			return status(true);
		case "fd_reboot_camera":
			stopRecord();
			return status(true);
		case "fd_format_sd_card":
			boolean format = mCard && mRecStart == 0;
			if (format) {
				mFiles.clear();
				mFsUpdate = now();
			}
			return status(format);
		case "fd_set_camera_upgrade_zip":
			mUpgrading = mFirmware != null && String.valueOf(q.get("filename")).equals(mFirmwareName)
					&& String.valueOf(mFirmware.length).equals(q.get("filesize"));
			return status(mUpgrading);
		case "fd_del_media_file":
			return status(q.get("name") != null && delete(q.get("name")));
		case "fd_del_media_files":
			boolean all = q.get("files") != null;
			for (String file : all ? q.get("files").split(",") : new String[0]) {
				all &= delete(file.trim());
			}
			return status(all);
		default:
			return status(false);
		}
	}

	/**
	 * Registration's camera side: in router mode (wifi mode 1) with the self-registration info the
	 * app set, the camera reports itself to that info's server_url (camOnline with uid, utoken, its
	 * identity, settings and its card's media files) and, once taken, sends the phone its UDP
	 * progress messages; back in access-point mode it reports going offline.
	 */
	private void reportToCloud() {
		String server = mSelfReg.get("server_url");
		if (server == null || "0".equals(mSelfReg.get("uid")))
			return;
		StringBuilder form = new StringBuilder("camera_id=" + enc(mSerial));
		if (mWifiMode == 1) {
			JSONArray files = new JSONArray();
			for (Map.Entry<String, Media> e : mCard ? mFiles.entrySet() : new TreeMap<String, Media>().entrySet()) {
				if (!e.getKey().endsWith(".THM") && !e.getKey().contains("_THM")) {
					files.put(new JSONObject(Map.of("path", "/DCIM/" + FOLDER + "/" + e.getKey(), "size",
							e.getValue().data.length, "time", e.getValue().time)));
				}
			}
			form.append("&uid=").append(enc(mSelfReg.get("uid"))).append("&utoken=").append(enc(mSelfReg.get("utoken")))
					.append("&camera_name=").append(enc(mSsid)).append("&model_name=").append(enc(mModel))
					.append("&fw_ver=").append(enc(mVersion)).append("&files=").append(enc(files.toString()))
					.append("&settings=").append(enc(new JSONObject(mSettings).toString())).append("&info=")
					.append(enc(new JSONObject(Map.of("ModelName", mModel, "SerialNumber", mSerial, "Version", mVersion,
							"MACAddress", mMac, "Battery", String.valueOf(mBattery), "Capacity", capacityKB() / 1024 + "M",
							"Available", availableKB() / 1024 + "M", "Adapter", mAdapter ? 1 : 0)).toString()));
		}
		final String url = "http://" + server + "/?mod=camera&do=" + (mWifiMode == 1 ? "camOnline" : "camOffline");
		final byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
		daemon(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(body);
				String reply = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
				System.out.println("CameraServer: " + url + " -> " + reply);
				if (mWifiMode == 1 && new JSONObject(reply).optInt("status") == 1) {
					// tell the phone on the network how going online went: Wi-Fi joined, logging in, logged in
					for (int msg : new int[] {0x1001, 0x2002, 0x2003}) {
						udp(new JSONObject().put("sn", mSerial).put("msg", msg).toString());
					}
				}
			} catch (IOException | JSONException e) {
				System.out.println("CameraServer: cannot reach " + url + ": " + e);
			}
		});
	}

	/** One progress message to the phone's UDP port (camera.udp.port, the app's UDPMsgReceiver). */
	private static void udp(String message) throws IOException {
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(),
					Integer.getInteger("camera.udp.port", 7879)));
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
	}

	static String statusTag(String key) {
		for (int i = 0; i < SETTING_TAGS.length; i += 2) {
			if (SETTING_TAGS[i].equals(key)) {
				return SETTING_TAGS[i + 1];
			}
		}
		return key;
	}

	/** Sets a numeric setting from a command's value. */
	private boolean put(String key, String value) {
		boolean ok = value != null && value.matches("-?\\d+");
		if (ok) {
			mSettings.put(key, value);
		}
		return ok;
	}

	/** The status element's children: identity, clock, card, mode, record state and settings. */
	private String cameraStatus() {
		StringBuilder sb = new StringBuilder();
		sb.append(tag("model_name", mModel)).append(tag("version", mVersion)).append(tag("time", time(now())))
				.append(tag("available", availableKB() / 1024 + "M")).append(tag("capacity", capacityKB() / 1024 + "M"))
				.append(tag("app_type", mMode)).append(tag("rec_status", mRecStart != 0 ? 1 : 0))
				.append(tag("battery", mBattery));
		for (Map.Entry<String, String> e : mSettings.entrySet()) {
			if (e.getKey().matches("[A-Za-z_]\\w*")) {
				sb.append(tag(e.getKey(), e.getValue()));
			}
		}
		return sb.toString();
	}

	private String wifiInfo() {
		return "<WifiInfo>" + tag("wifi_ssid", mSsid) + "</WifiInfo>";
	}

	/** One table row per file: a "link" anchor, then "size" and "unit" spans, then a "date" span. */
	private String listing() {
		SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
		StringBuilder sb = new StringBuilder("<tr><th>Name</th><th>Size</th><th>Date</th></tr>");
		for (Map.Entry<String, Media> e : mFiles.entrySet()) {
			double kb = e.getValue().data.length / 1024.0;
			String[] size = kb < 1024 ? new String[] {String.format(Locale.US, "%.1f", kb), "K"}
					: kb < 1024 * 1024 ? new String[] {String.format(Locale.US, "%.1f", kb / 1024), "M"}
					: new String[] {String.format(Locale.US, "%.1f", kb / 1024 / 1024), "G"};
			sb.append("<tr><td><a class=\"link\" href=\"").append(e.getKey()).append("\">").append(e.getKey())
					.append("</a></td><td><span class=\"size\">").append(size[0]).append("</span><span class=\"unit\">")
					.append(size[1]).append("</span></td><td><span class=\"date\">")
					.append(date.format(new Date(e.getValue().time))).append("</span></td></tr>");
		}
		return sb.toString();
	}

	private static byte[] page(String path, String rows) {
		return ("<html><head><title>Index of " + path + "</title></head><body><table>" + rows + "</table></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A file's bytes, or the part a "Range: bytes=N-" header asks for. */
	private void file(HttpExchange ex, String name) throws IOException {
		byte[] data = getFile(name);
		String type = name.endsWith(".MP4") ? "video/mp4" : name.endsWith(".JPG") || name.endsWith(".THM") ? "image/jpeg"
				: "application/octet-stream";
		Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (!range.find()) {
			reply(ex, 200, type, data);
		} else if (Long.parseLong(range.group(1)) >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			reply(ex, 416, type, new byte[0]);
		} else {
			int from = Integer.parseInt(range.group(1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			reply(ex, 206, type, Arrays.copyOfRange(data, from, data.length));
		}
	}

	/** Keeps the zip of BossController's multipart POST: its filename and the part's bytes. */
	private boolean upload(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
		int start = text.indexOf("\r\n\r\n");
		int end = boundary.find() && start >= 0 ? text.indexOf("\r\n--" + boundary.group(1), start) : -1;
		if (!filename.find() || end < 0) {
			return false;
		}
		mFirmwareName = filename.group(1);
		mFirmware = Arrays.copyOfRange(body, start + 4, end);
		mUpgrading = false;
		return true;
	}

	private void accept(ServerSocket server, boolean channel) {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				daemon(channel ? () -> serveChannel(socket) : () -> relay(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * The app sends some query values unencoded (setCameraSetting1's JSON, self-registration
	 * fields), which the JDK's HTTP server refuses as a bad URI. This percent-encodes such
	 * characters in the request line, asks for the connection to close after the one exchange,
	 * and passes the rest through to mHttp unchanged.
	 */
	private void relay(Socket client) {
		try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), mHttp.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) {
				line.write(ch);
			}
			String request = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
			int s1 = request.indexOf(' '), s2 = request.lastIndexOf(' ');
			if (s1 > 0 && s2 > s1) {
				request = request.substring(0, s1 + 1) + escape(request.substring(s1 + 1, s2)) + request.substring(s2);
			}
			final OutputStream out = back.getOutputStream();
			out.write((request + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			daemon(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			back.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String escape(String uri) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < uri.length(); i++) {
			char ch = uri.charAt(i);
			boolean escaped = uri.length() > i + 2 && uri.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}");
			if (ch <= ' ' || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0 || ch == '%' && !escaped) {
				sb.append(String.format("%%%02X", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** One RemoteCam connection: a JSON request per line, answered by at most one event line. */
	private void serveChannel(Socket socket) {
		Writer out = null;
		try (Socket s = socket) {
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			mClients.add(out);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				JSONObject reply;
				try {
					reply = channel(new JSONObject(line));
				} catch (JSONException e) {
					reply = null;
				}
				if (reply != null) {
					send(out, reply);
				}
			}
		} catch (IOException e) {
			// the phone went away
		}
		mClients.remove(out);
	}

	private synchronized JSONObject channel(JSONObject req) throws JSONException {
		String cmd = req.optString("cmd"), type = req.optString("type"), param = req.optString("param");
		switch (cmd) {
		case "start_session":
			return event(0x1017, 0, null);
		case "get_dev_info":
			return event(0x1011, 0, new JSONObject().put("model", mModel).put("fw_ver", mVersion).put("serial_number", mSerial));
		case "get_camera_info":
			if (param.equals("17")) {
				return event(0x1029, 0, new JSONObject().put("vres", num(mSettings.get("video_resolution")))
						.put("pres", num(mSettings.get("photo_size"))).put("adapter", mAdapter ? 1 : 0)
						.put("battery", mBattery).put("available", mCard ? String.valueOf(availableKB()) : "")
						.put("capacity", mCard ? String.valueOf(capacityKB()) : "").put("rec_status", mRecStart != 0 ? 1 : 0)
						.put("rec_timelapse", elapsed()).put("capture_mode", mMode));
			}
			return param.equals("3") ? allSettings() : event(0x1008, -1, null);
		case "get_all_settings":
			return allSettings();
		case "set_setting":
			if (!type.isEmpty() && req.has("param")) {
				mSettings.put(type, param);
			}
			return event(0x100C, type.isEmpty() || !req.has("param") ? -1 : 0, null);
		case "switch_mode":
			int mode = req.optInt("param", -1);
			boolean ok = mRecStart == 0 && mode >= 0 && mode < MODE_EVENTS.length;
			if (ok) {
				mMode = mode;
			}
			return event(MODE_EVENTS[mMode], ok ? 0 : -1, null);
		case "start_record":
			return event(0x1020, mMode != 1 && startRecord(mMode >= 2) ? 0 : -1, null);
		case "stop_record":
			return event(0x1021, stopRecord() ? 0 : -1, null);
		default:
			// stop_session needs no answer: the phone closes the connection
			return null;
		}
	}

	private JSONObject allSettings() throws JSONException {
		JSONObject settings = new JSONObject();
		for (Map.Entry<String, String> e : mSettings.entrySet()) {
			settings.put(e.getKey(), e.getValue().matches("-?\\d{1,9}") ? (Object) Integer.valueOf(e.getValue()) : e.getValue());
		}
		return event(0x100A, 0, settings.put("ap_password", mPassword));
	}

	private static JSONObject event(int code, int rval, JSONObject param, String... args) {
		try {
			JSONObject msg = new JSONObject().put("event", code).put("rval", rval).putOpt("param", param);
			return args.length == 0 ? msg : msg.put("args", new JSONArray(Arrays.asList(args)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void broadcast(JSONObject msg) {
		for (Writer out : mClients) {
			send(out, msg);
		}
	}

	private static void send(Writer out, JSONObject msg) {
		synchronized (out) {
			try {
				out.write(msg + "\n");
				out.flush();
			} catch (IOException e) {
				// the phone went away; its reader ends too
			}
		}
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static List<String> keys(JSONObject obj) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		return keys;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			int eq = part.indexOf('=');
			q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return s;
		}
	}

	private static String status(boolean ok) {
		return "<Response><Status>" + (ok ? 1 : 0) + "</Status></Response>";
	}

	private static String tag(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value == null ? "" : value)) + "</" + name + ">";
	}

	private static String tags(Map<String, String> values, Iterable<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(tag(name, values.get(name)));
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	/** A real JPEG of one colour that follows the file number. */
	private byte[] jpeg(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(mNextFile * 0.15f, 0.6f, 0.9f));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Video bytes: an MP4 ftyp box, then filler of kbPerSecond KB per second; nothing plays. */
	private byte[] video(int seconds, int kbPerSecond) {
		byte[] bytes = new byte[1024 * kbPerSecond * seconds];
		byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = i < ftyp.length ? ftyp[i] : (byte) (i * 31 + mNextFile);
		}
		return bytes;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "CameraServer");
		t.setDaemon(true);
		t.start();
	}

	private static void close(ServerSocket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
