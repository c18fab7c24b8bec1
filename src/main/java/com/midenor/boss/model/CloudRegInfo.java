/*
 * Holds a device's name, key, server URL, wifi credentials, security value and last error number.
 * It is filled either through setters or by the constructor that reads the child elements of a DOM
 * node.
 */
package com.midenor.boss.model;

import android.util.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudRegInfo {
	private static final String TAG = "CloudRegInfo";
	public static final int ERR_OK = 0;
	public static final int ERR_WIFI_NO_SSID_FOUND = 1;
	public static final int ERR_WIFI_WRONG_PASSWORD = 2;
	public static final int ERR_WIFI_CONNECT_ROUTER_FAIL = 3;
	public static final int ERR_LOGIN_UNREGISTER = 4;
	public static final int ERR_LOGIN_FAIL = 5;

	private String dev_name;
	private String camera_key;
	private String server_url;
	private String ssid;
	/**
	 * Stays 2 for an empty-built instance, or when the XML has no non-empty security element; a
	 * parsed value replaces it.
	 */
	private int security = 2;
	private String password;
	/**
	 * Stays 0, which equals ERR_OK, unless it is set or parsed.
	 */
	private int last_errno;

	public CloudRegInfo() {
	}

	/**
	 * Copies the text of each recognised child element into its field. Elements may come in any
	 * order, and if a name repeats, the last one wins.
	 */
	public CloudRegInfo(Node XMLDevInfo) {
		NodeList nodes = XMLDevInfo.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Skips children with no children of their own, such as whitespace text nodes or an
			// empty element like <ssid/>. Those fields keep their defaults, and getFirstChild
			// below never returns null.
			if (node.getChildNodes().getLength() != 0) {
				String nodeName = node.getNodeName();
				if (nodeName.equals("security")) {
					// Integer.valueOf throws NumberFormatException on non-numeric text such as
					// "abc", which aborts construction.
					security = Integer.valueOf(node.getFirstChild().getNodeValue());
				} else if (nodeName.equals("dev_name")) {
					dev_name = node.getFirstChild().getNodeValue();
				} else if (nodeName.equals("camera_key")) {
					camera_key = node.getFirstChild().getNodeValue();
				} else if (nodeName.equals("server_url")) {
					server_url = node.getFirstChild().getNodeValue();
				} else if (nodeName.equals("ssid")) {
					ssid = node.getFirstChild().getNodeValue();
				} else if (nodeName.equals("password")) {
					password = node.getFirstChild().getNodeValue();
				} else if (nodeName.equals("last_errno")) {
					last_errno = Integer.valueOf(node.getFirstChild().getNodeValue());
				} else {
					// An element with an unknown name is only logged and is otherwise ignored.
					Log.e(TAG, "Node(" + nodeName + ":" + node.getFirstChild().getNodeValue()
									+ ") not recevie");
				}
			}
		}
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public String getCamera_key() {
		return camera_key;
	}

	public void setCamera_key(String camera_key) {
		this.camera_key = camera_key;
	}

	public String getServer_url() {
		return server_url;
	}

	public void setServer_url(String server_url) {
		this.server_url = server_url;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLast_errno() {
		return last_errno;
	}

	public void setLast_errno(int last_errno) {
		this.last_errno = last_errno;
	}
}
