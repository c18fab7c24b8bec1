/*
 * Holds a list of saved networks as one serialized string plus a time value, filled from JSON or
 * from XML child elements. getWifiList parses that string into SavedWifi entries, and parseList
 * writes entries back into the same quoted form. The two round-trip for non-null values without
 * commas, colons, quotes or braces.
 */
package com.midenor.boss.model;

import android.util.Log;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RouterList extends JSONObjectHelper implements Serializable {
	private final static String TAG = "RouterList";
	private static final long serialVersionUID = 1605465179006602314L;
	private long mtime;
	private String ssidlist;

	public RouterList() {
	}

	/**
	 * A null object leaves mtime at 0 and ssidlist at null.
	 */
	public RouterList(String key, JSONObject obj) {
		if (obj != null) {
			mtime = getLong(obj, "mtime", 0);
			ssidlist = getString(obj, "ssidlist");
		}
	}

	/**
	 * Text and empty nodes are skipped by the child-count check. A non-numeric mtime throws
	 * NumberFormatException, and unknown tags are only logged.
	 */
	public RouterList(Node XMLDevInfo) {
		NodeList properties = XMLDevInfo.getChildNodes();

		for (int j = 0; j < properties.getLength(); j++) {
			Node property = properties.item(j);
			String nodeName = property.getNodeName();

			if (property.getChildNodes().getLength() == 0) {
				continue;
			}

			if (nodeName.equals("mtime")) {
				mtime = Long.valueOf(property.getFirstChild().getNodeValue());
			} else if (nodeName.equals("ssidlist")) {
				ssidlist = property.getFirstChild().getNodeValue();
			} else {
				Log.e(TAG, "Node(" + nodeName + ":"
						+ property.getFirstChild().getNodeValue()
						+ ") not recevie");
			}
		}
	}

	public RouterList(JSONObject value) {
		if (value != null) {
			mtime = getLong(value, "mtime", 0);
			ssidlist = getString(value, "ssidlist");
		}
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public String getSsidlist() {
		return ssidlist;
	}

	public void setSsidlist(String ssidlist) {
		this.ssidlist = ssidlist;
	}

	/**
	 * Requires ssidlist to be non-null. It strips braces and quotes, stores the stripped text back
	 * into ssidlist, then splits on commas and splits each entry on colons. Example:
	 * {"home":"pw1","lab":""} becomes home:pw1,lab:, giving home/pw1 and lab with a null password,
	 * since "lab:".split(":") yields one element.
	 */
	public List<SavedWifi> getWifiList() {
		ssidlist = ssidlist.replace("{", "").replace("}", "").replace("\"", "");
		List<SavedWifi> result = new ArrayList<SavedWifi>();

		String[] wifistrs = ssidlist.split(",");
		for (int i = 0; i < wifistrs.length; i++) {
			if (wifistrs[i].length() == 0) {
				continue;
			}
			String[] wifistr = wifistrs[i].split(":");
			SavedWifi wifi = new SavedWifi();
			// Entries with an empty name, such as ":x" or ":", are dropped.
			if (wifistr == null || wifistr.length <= 0
					|| wifistr[0].length() <= 0) {
				continue;
			}
			wifi.ssid = wifistr[0].trim();
			if (wifistr.length > 1) {
				wifi.password = wifistr[1].trim();
			}
			result.add(wifi);
		}

		return result;
	}
	
	 /**
	  * Builds the quoted form that getWifiList reads. An empty list gives {}, and entries a/1 and
	  * b/2 give {"a":"1","b":"2"}; a null password is written as the text null. The list itself
	  * must not be null.
	  */
	 public static String parseList(List<SavedWifi> list){
		 String listStr = "{";
		 if(list.size() > 0){
			 listStr += "\""+list.get(0).ssid+"\":\""+list.get(0).password+"\"";
		 }
		 
		 for(int i=1; i<list.size(); i++){
			 SavedWifi item = list.get(i);
			 listStr += ",";
			 listStr += "\""+item.ssid+"\":\""+item.password+"\"";
		 }
		 
		 listStr += "}";
		 return listStr;
	 }

}
