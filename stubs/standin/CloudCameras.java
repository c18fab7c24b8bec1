// Stand-in for the online service's cloud-camera calls (part of CloudServer): the cameras
// registered to accounts (mod=camera: cameralist, getStatus), with each camera's state kept here.
// The camera's own side of registration is not in the app: a camera in router mode reports itself
// with do=camOnline (uid, utoken, camera_id, camera_name, model_name, fw_ver, files) and
// do=camOffline (camera_id); standin.CameraServer sends them. The service then acts as the
// registered camera: asynchronous calls (async=async) answer an invoke id that camera/getResult
// resolves.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
	/** The salt the app mixes into the registration token: MD5.Encode16(userId + salt). */
	static final String REGISTER_SALT = "REGISTER_SALT_PLACEHOLDER";
	/** CloudCamListItem's status values. */
	static final int OFFLINE = 0, IDLE = 1, STREAMING = 2, UPLOADING = 3, RECORDING = 4;

	/** One file on a camera's card, as the camera reported it. */
	static final class CamFile {
		int id;
		String path;
		long size;
		long time;
		/** OnLineCamFile's upload_status: 0 none, 1 waiting, 2 uploading, 3 finished. */
		int uploadStatus;
	}

	/** One registered camera and the state the service keeps for it. */
	static final class Camera {
		String id, name, model = "", fwVer = "", description = "";
		int owner;
		int status = OFFLINE;
		int type, ispublic, fileSync;
		final List<Integer> sharedWith = new ArrayList<Integer>();
		final Map<String, CamFile> files = new LinkedHashMap<String, CamFile>();
		/** The channel the camera is connected to, or null. */
		String channelId;
		boolean streaming, recording;
	}

	/** An asynchronous command: the reply getResult gives once the camera has done it. */
	private static final class Invoke {
		String cameraId;
		/** Polls left answered "pending" (status 0) before the result. */
		int pending = 1;
		/** The camera's Status (1 = done) and its Result, a JSON text or null. */
		int status;
		String result;
	}

	private final CloudServer mServer;
	private final Map<String, Camera> mCameras = new LinkedHashMap<String, Camera>();
	private final Map<String, Invoke> mInvokes = new HashMap<String, Invoke>();
	private int mNextInvoke = 1, mNextFile = 1;

	CloudCameras(CloudServer server) {
		mServer = server;
		server.on("camera", "cameralist", this::cameralist);
		server.on("camera", "getStatus", this::getStatus);
		server.on("camera", "getResult", this::getResult);
		server.on("camera", "camOnline", this::camOnline);
		server.on("camera", "camOffline", this::camOffline);
	}

	// ---- for the other parts and the tests ----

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

	/** Queues the camera's answer to an asynchronous call; returns the invoke id the app polls with. */
	String invoke(Camera c, int status, JSONObject result) {
		Invoke i = new Invoke();
		i.cameraId = c.id;
		i.status = status;
		i.result = result == null ? null : result.toString();
		String id = String.valueOf(mNextInvoke++);
		mInvokes.put(id, i);
		return id;
	}

	/** The camera object the list parsers read (CloudCamListItem keys). */
	JSONObject toJson(Camera c) throws JSONException {
		int total = 0, finished = 0;
		CamFile latest = null;
		for (CamFile f : c.files.values()) {
			if (f.uploadStatus > 0)
				total++;
			if (f.uploadStatus == 3) {
				finished++;
				latest = f;
			}
		}
		JSONObject o = new JSONObject().put("camera_id", c.id).put("camera_name", c.name).put("status", String.valueOf(c.status))
				.put("type", c.type).put("ispublic", c.ispublic).put("description", c.description)
				.put("file_sync", c.fileSync).put("fw_ver", c.fwVer).put("model_name", c.model)
				.put("snapshot", "").put("this_sync_number", new JSONObject().put("total", total).put("finished", finished));
		if (latest != null)
			o.put("latest_finish", new JSONObject().put("id", latest.id).put("thumbnailUrl", fileUrl(c, latest, true)));
		return o;
	}

	String fileUrl(Camera c, CamFile f, boolean thumbnail) {
		return mServer.baseUrl() + "/camfile?camera_id=" + c.id + "&id=" + f.id + (thumbnail ? "&thumbnail=1" : "");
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
		if (i == null || !i.cameraId.equals(call.get("camera_id")) || c.status == OFFLINE)
			return new JSONObject().put("status", -1).put("result", "");
		if (i.pending > 0) {
			i.pending--;
			return new JSONObject().put("status", 0).put("result", "");
		}
		mInvokes.remove(call.get("invoke"));
		JSONObject result = new JSONObject().put("Status", i.status);
		if (i.result != null)
			result.put("Result", i.result);
		return new JSONObject().put("status", 1).put("result", result.toString());
	}

	// ---- the camera's own side ----

	/**
	 * A camera in router mode reports itself with the registration info the app gave it: the
	 * first report registers it to uid; a camera registered to another account stays with it.
	 */
	private Object camOnline(Call call) throws Fail, JSONException {
		int uid;
		try {
			uid = Integer.parseInt(call.need("uid"));
		} catch (NumberFormatException e) {
			throw new Fail(ERR_BAD_TOKEN, "bad uid");
		}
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
			mCameras.put(id, c);
		}
		c.model = call.get("model_name");
		c.fwVer = call.get("fw_ver");
		c.status = IDLE;
		c.recording = false;
		c.streaming = false;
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
		c.status = OFFLINE;
		c.streaming = false;
		return new JSONObject();
	}
}
