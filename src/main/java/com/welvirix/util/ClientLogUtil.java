/*
 * Builds one JSON record per event and hands it to the netdisk client-log call, together with the
 * user id, the phone's local IP and the platform "android". Both public methods fill fields and
 * then share send, so the record layout lives in the callers and the envelope in send.
 */
package com.welvirix.util;

import com.welvirix.app.WelvirixApp;
import com.midenor.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports upload and video-loading timings to the service through NetDiskController.addClientLog
 * (type "uploadFile" / "loadVideo", data a JSON object). The reply is not used.
 */
public class ClientLogUtil {

	/** sessionId is the upload session, result the task's result code, reason its error reason. */
	public static void sendUploadFileLog(String sessionId, long fileSize, long costTime, Long result, int reason) {
		JSONObject data = new JSONObject();
		try {
			data.put("uploadSessionId", sessionId);
			data.put("fileSize", fileSize);
			data.put("costTime", costTime);
			// result is boxed, so put(String, Object) is chosen, and a null result leaves the key
			// out of the record.
			data.put("result", result);
			data.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send("uploadFile", data);
	}

	/** Times in ms: getting the play address, then buffering until playback could start. */
	public static void sendLoadVideoLog(String url, long loadAddrCostTime, long loadBufferCostTime) {
		JSONObject data = new JSONObject();
		try {
			data.put("url", url);
			data.put("loadAddrCostTime", loadAddrCostTime);
			data.put("loadBufferCostTime", loadBufferCostTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send("loadVideo", data);
	}

	private static void send(String type, JSONObject data) {
		WelvirixApp app = WelvirixApp.getInstance();
		// The user id is read from the cloud controller's login info at send time, on the caller's
		// thread. The null last argument means no reply handler.
		app.getNetdiskController().addClientLog(app.getCloudController().getLoginInfo().getUserId(),
				NetworkUtil.getLocalIpAddress(), "android", type, data.toString(), null);
	}
}
