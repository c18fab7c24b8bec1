/*
 * Holds one status message parsed from a JSON object: its "sn" string and its integer "msg" code.
 * getStatus maps that code to a progress value and a string resource id. Progress and success
 * codes are small positive hex values grouped by stage, and failure codes are negative ints.
 */
package com.welvirix.util;

import android.content.Context;

import com.midenor.util.JSONObjectHelper;
import com.perfectmemory.camera.R;

import org.json.JSONObject;

public class UdpMsg extends JSONObjectHelper {
	public static final int UDPMSG_WIFI_CONNECTED = 0x1001;
	public static final int UDPMSG_LOGINING_WEBSERVER = 0x2002;
	public static final int UDPMSG_LOGINING_WEBSERVER_SUCCESS = 0x2003;
	public static final int UDPMSG_LOGINING_WEBSERVER_FAIL = 0xffffdffd;
	public static final int UDPMSG_CONNECTED_MSGSERVER = 0x3001;
	public static final int UDPMSG_CONNECT_MSGSERVER_FAIL = 0xffffcffd;
	public static final int UDPMSG_CONNECT_MSGSERVER_CONNECT_SUCCESS = 0x3004;
	public static final int UDPMSG_DISCONNECT_WITH_MSGSERVER = 0xffffcffe;

	public static final int UDPMSG_CONNECTING_STREAM_SERVER = 0x4004;
	public static final int UDPMSG_BEGIN_STREAM = 0x4006;
	public static final int UDPMSG_STOP_STREAM = 0x4007;
	public static final int UDPMSG_CONNECT_STREAM_SERVER_FAIL = 0xffffbffb;
	/**
	 * The positive counterpart of UDPMSG_CONNECT_STREAM_SERVER_FAIL (-0x4005), as the web server's
	 * success 0x2003 is of its failure -0x2003.
	 */
	public static final int UDPMSG_CONNECT_STREAM_SERVER_SUCCESS = 0x4005;
	public static final int UDPMSG_DISCONNECT_STREAM = 0xffffbff8;
	private String sn;
	private int msg = 0;

	/**
	 * getInt is given 0 as its default, so a message without "msg" keeps code 0, which getStatus
	 * turns into "0|0".
	 */
	public UdpMsg(JSONObject jsonObj) {
		this.sn = getString(jsonObj, "sn");
		this.msg = getInt(jsonObj, "msg", 0);
	}

	/**
	 * Status rises with each stage: 10 for Wi-Fi, 20–30 for web server login, 40–45 for the
	 * message server, 50–60 for the stream server and 80 for streaming. Login failure and stream
	 * disconnect give -1 with strid 0. Codes with no case, such as UDPMSG_STOP_STREAM or the
	 * message-server failures, leave both values at 0.
	 */
	public String getStatus(Context ctx) {

		int status = 0;
		int strid = 0;

		switch (this.msg) {
		case UDPMSG_WIFI_CONNECTED:
			status = 10;
			strid = R.string.UDPMSG_WIFI_CONNECTED;
			break;
		case UDPMSG_LOGINING_WEBSERVER:
			status = 20;
			strid = R.string.UDPMSG_LOGINING_WEBSERVER;
			break;
		case UDPMSG_LOGINING_WEBSERVER_SUCCESS:
			status = 30;
			strid = R.string.UDPMSG_LOGINING_WEBSERVER_SUCCESS;
			break;
		case UDPMSG_LOGINING_WEBSERVER_FAIL:
			status = -1;
			break;
		case UDPMSG_CONNECTED_MSGSERVER:
			status = 40;
			strid = R.string.UDPMSG_CONNECTED_MSGSERVER;
			break;
		case UDPMSG_CONNECT_MSGSERVER_CONNECT_SUCCESS:
			status = 45;
			strid = R.string.UDPMSG_CONNECT_MSGSERVER_CONNECT_SUCCESS;
			break;
		case UDPMSG_CONNECTING_STREAM_SERVER:
			status = 50;
			strid = R.string.UDPMSG_CONNECTING_STREAM_SERVER;
			break;
		case UDPMSG_CONNECT_STREAM_SERVER_SUCCESS:
			status = 60;
			strid = R.string.UDPMSG_CONNECTING_STREAM_SERVER;
			break;
		case UDPMSG_BEGIN_STREAM:
			status = 80;
			strid = R.string.UDPMSG_BEGIN_STREAM;
			break;
		case UDPMSG_DISCONNECT_STREAM:
			status = -1;
			break;
		}

		// The result is plain text that callers must split on "|"; for example,
		// UDPMSG_BEGIN_STREAM yields "80|" plus the decimal resource id, and a failure yields
		// "-1|0".
		return status + "|" + strid;
	}

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
