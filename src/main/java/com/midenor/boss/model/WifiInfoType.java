/*
 * Reads the camera's SSID from either an XML node or a JSON object. The XML constructor scans only
 * the node's direct children. The no-argument constructor and the setter let callers fill the
 * object by hand.
 */
package com.midenor.boss.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The camera's own Wi-Fi: the wifi_ssid tag of the WifiInfo element, or the wifi_ssid key of a
 * JSON reply.
 */
public class WifiInfoType extends JSONObjectHelper implements Serializable {
	private static final long serialVersionUID = -1502845391763328440L;
	private String wifi_ssid;

	public WifiInfoType() {
	}

	public WifiInfoType(Node XMLWifiInfo) {
		NodeList properties = XMLWifiInfo.getChildNodes();
		for (int j = 0; j < properties.getLength(); j++) {
			Node property = properties.item(j);
			// An empty <wifi_ssid/> tag has no child, so it is skipped and the field stays null.
			// If several tags appear, the last non-empty one wins.
			if (property.getNodeName().equals("wifi_ssid") && property.getChildNodes().getLength() != 0) {
				wifi_ssid = property.getFirstChild().getNodeValue();
			}
		}
	}

	public WifiInfoType(JSONObject value) {
		wifi_ssid = getString(value, "wifi_ssid");
	}

	public String getWifi_ssid() {
		return wifi_ssid;
	}

	public void setWifi_ssid(String wifi_ssid) {
		this.wifi_ssid = wifi_ssid;
	}
}
