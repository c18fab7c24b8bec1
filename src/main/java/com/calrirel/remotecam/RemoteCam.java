/*
 * Keeps one JSON-lines command channel to the camera. Public calls build a request on the caller's
 * thread and queue it on a single sender thread, which connects on first use and writes the
 * requests in call order. Each connect starts a reader thread bound to that socket. The reader
 * parses every line into an event, wraps the known param objects and posts the event to the main
 * thread for the current listener. The socket and writer belong to the sender thread, and the
 * reader only ever closes its own socket.
 */
package com.calrirel.remotecam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brisavio.remotecam.model.DeviceInfo2;
import com.brisavio.remotecam.model.DeviceStatus;
import com.calrirel.remotecam.connectivity.IChannelListener;
import com.calrirel.remotecam.model.AllCurrentSettings1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event channel of the camera at 192.168.42.1: one TCP connection to port 7878 carrying
 * UTF-8 JSON objects, one per line ('\n' ends each). The host is the system property
 * camera.host without any ":port" it carries, and the port camera.channel.port, read at each
 * connect.
 * <p>
 * Phone to camera: {"cmd":NAME} with an optional "param" and "type":
 * start_session; stop_session; get_dev_info; get_camera_info with param "3" (all settings) or
 * "17" (device status); get_all_settings; set_setting with type the setting key and param its
 * value, both text without quotes; switch_mode with param 0 video, 1 photo, 2 photo timelapse,
 * 3 video timelapse; start_record; stop_record.
 * <p>
 * Camera to phone, as replies and unprompted: {"event":CODE,"rval":R,"param":{..},"args":[..]}
 * where CODE is an IChannelListener event code, R the result (0 success, the default), param an
 * optional object and args optional strings. param becomes the event's object for 0x1011
 * (DeviceInfo2: model, fw_ver, serial_number), 0x100A (AllCurrentSettings1) and 0x1029
 * (DeviceStatus: vres, pres, adapter, battery, available in KB, capacity, rec_status,
 * rec_timelapse, capture_mode); args become its strings, e.g. 0x1024 ["insert"] and 0x1027
 * ["75"]. A failed connect is reported as CMD_CHANNEL_ERROR_CONNECT and a connection that breaks
 * as CMD_CHANNEL_ERROR_BROKEN_CHANNEL, both with rval -1.
 * <p>
 * Commands connect on demand and are written in order on one background thread; a reader thread
 * takes the camera's lines. Events reach the listener on the main thread.
 */
public class RemoteCam {
	private static final String TAG = "RemoteCam";
	private static final int CONNECT_TIMEOUT = 5000;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One daemon thread runs every queued job in submission order, so commands leave in the order
	 * they were called and close() never runs during a write; being a daemon, it does not keep the
	 * process alive.
	 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	/**
	 * Volatile because setChannelListener may run on any thread while the main thread reads the
	 * field for each event.
	 */
	private volatile IChannelListener mListener;
	private int mConnectivity;
	private String mWifiSSID;
	/**
	 * Used only on the sender thread.
	 */
	private Socket mSocket;
	/**
	 * Created together with the socket in connect(); write() relies on isOpen() or connect()
	 * having just succeeded on the same sender thread.
	 */
	private Writer mWriter;

	/**
	 * No connection is made here; the first command or startSession makes it.
	 */
	public RemoteCam(Context context) {
	}

	/**
	 * Replaces the listener: one listener receives all events.
	 */
	public RemoteCam setChannelListener(IChannelListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * The link type the caller uses (3: Wi-Fi); only logged, as the channel is always TCP.
	 */
	public RemoteCam setConnectivity(int connectivity) {
		mConnectivity = connectivity;
		return this;
	}

	/**
	 * The camera network the phone is on; only logged.
	 */
	public RemoteCam setWifiSSID(String ssid) {
		mWifiSSID = ssid;
		return this;
	}

	public void startSession() {
		send("start_session", null, null);
	}

	public void stopSession() {
		// Only an open channel gets stop_session; a closed one is not reconnected just to end it.
		// Closing here leaves the reader's socket closed, so no broken-channel event follows.
		mSender.execute(() -> {
			if (isOpen()) {
				write(request("stop_session", null, null));
			}
			close();
		});
	}

	/**
	 * Drops the connection; the next command connects again.
	 */
	public void reset() {
		mSender.execute(this::close);
	}

	public void getDevInfo() {
		send("get_dev_info", null, null);
	}

	public void getCameraInfo(String type) {
		// The type text travels as param, e.g. "3", so the request carries param "3" and no type
		// key.
		send("get_camera_info", null, type);
	}

	public void getAllSettings() {
		send("get_all_settings", null, null);
	}

	/**
	 * Callers pass the key and value either bare or wrapped in double quotes; the quotes are
	 * dropped.
	 */
	public void setSetting(String key, String value) {
		send("set_setting", unquote(key), unquote(value));
	}

	public void switchMode(int mode) {
		// The Integer goes in as a JSON number: switchMode(1) sends cmd switch_mode with param 1,
		// not "1".
		send("switch_mode", null, mode);
	}

	public void startRecord() {
		send("start_record", null, null);
	}

	public void stopRecord() {
		send("stop_record", null, null);
	}

	private static String unquote(String s) {
		// One pair is stripped only when both ends are quotes: "\"on\"" becomes on, while a lone
		// quote character or "on\"" stays as given, and null passes through.
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	private static JSONObject request(String cmd, String type, Object param) {
		JSONObject req = new JSONObject();
		try {
			req.put("cmd", cmd);
			// putOpt skips a null value, so an absent type or param is left out of the request
			// rather than sent as null.
			req.putOpt("type", type);
			req.putOpt("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return req;
	}

	private void send(String cmd, String type, Object param) {
		// The request is built on the caller's thread and written later on the sender thread. When
		// connect fails, it has already posted CMD_CHANNEL_ERROR_CONNECT and this command is
		// dropped, not retried.
		final JSONObject req = request(cmd, type, param);
		mSender.execute(() -> {
			if (isOpen() || connect()) {
				write(req);
			}
		});
	}

	private boolean isOpen() {
		// A closed socket counts as not open, so after close() or a failed write the next command
		// reconnects.
		return mSocket != null && !mSocket.isClosed();
	}

	private boolean connect() {
		// camera.host may carry the HTTP port (host:port); the channel has its own port.
		String host = System.getProperty("camera.host", "192.168.42.1").replaceFirst(":\\d+$", "");
		// Read at every connect, so a changed property applies at the next connection; a value
		// that is not a number falls back to the default.
		int port = Integer.getInteger("camera.channel.port", 7878);
		try {
			final Socket socket = new Socket();
			// Waits at most CONNECT_TIMEOUT milliseconds; a timeout lands in the IOException
			// branch like any other failure.
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			mWriter = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// mSocket is set only after the writer exists, so isOpen() is never true without a
			// writer.
			mSocket = socket;
			// The reader gets this socket, not the field, so a reader left from an earlier
			// connection only closes and reports its own socket.
			Thread reader = new Thread(() -> read(socket), TAG + "Reader");
			reader.setDaemon(true);
			reader.start();
			Log.i(TAG, "connected to " + host + ":" + port + " (connectivity " + mConnectivity + ", ssid " + mWifiSSID + ")");
			return true;
		} catch (IOException e) {
			Log.e(TAG, "connect to " + host + ":" + port + " failed: " + e);
			post(IChannelListener.CMD_CHANNEL_ERROR_CONNECT, -1, null);
			return false;
		}
	}

	private void write(JSONObject req) {
		try {
			// The newline ends the message for the camera; flush sends it at once instead of
			// waiting for the buffer to fill.
			mWriter.write(req.toString() + "\n");
			mWriter.flush();
		} catch (IOException e) {
			Log.e(TAG, "send failed: " + e);
			// Closing before posting leaves the socket closed, so the reader thread, which also
			// ends now, does not report the same break a second time.
			close();
			post(IChannelListener.CMD_CHANNEL_ERROR_BROKEN_CHANNEL, -1, null);
		}
	}

	private void close() {
		// Does nothing when there is no socket, so a reset before any connect or a second close
		// has no effect.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing the field makes the next send connect afresh.
			mSocket = null;
		}
	}

	/**
	 * Runs on the reader thread until the socket ends. An end that close() did not cause is
	 * reported as a broken channel.
	 */
	private void read(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				dispatch(line);
			}
		} catch (IOException e) {
			Log.d(TAG, "read ended: " + e);
		}
		// Both the camera ending the stream (readLine returns null) and a read error reach this
		// point while the socket is still open.
		if (!socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			post(IChannelListener.CMD_CHANNEL_ERROR_BROKEN_CHANNEL, -1, null);
		}
	}

	private void dispatch(String line) {
		try {
			JSONObject msg = new JSONObject(line);
			// A line without an integer event field throws here and is only logged, so that line
			// is dropped.
			int event = msg.getInt("event");
			JSONObject param = msg.optJSONObject("param");
			JSONArray array = msg.optJSONArray("args");
			// args is never null: a missing "args" gives an empty array, and optString turns a
			// non-string entry into its text form.
			String[] args = new String[array == null ? 0 : array.length()];
			for (int i = 0; i < args.length; i++) {
				args[i] = array.optString(i);
			}
			Object result = null;
			// Only these three events get a wrapped object; any other event, or one without a
			// param object, carries a null result.
			if (param != null) {
				if (event == IChannelListener.CMD_CHANNEL_EVENT_GET_DEVINFO) {
					result = new DeviceInfo2(param);
				} else if (event == IChannelListener.CMD_CHANNEL_EVENT_GET_ALL_SETTINGS) {
					result = new AllCurrentSettings1(param);
				} else if (event == IChannelListener.CMD_CHANNEL_EVENT_GET_DEVICE_STATUS) {
					result = new DeviceStatus(param);
				}
			}
			post(event, msg.optInt("rval", 0), result, args);
		} catch (JSONException e) {
			Log.e(TAG, "bad message: " + line);
		}
	}

	private void post(final int event, final int rval, final Object result, final String... args) {
		mMainHandler.post(() -> {
			// Read once into a local, so the null check and the call see the same listener; with
			// none set, the event is dropped. The listener takes rval before event, the reverse of
			// post's parameter order.
			IChannelListener listener = mListener;
			if (listener != null) {
				listener.onChannelEvent(rval, event, result, args);
			}
		});
	}
}
