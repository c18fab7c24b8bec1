/*
 * Holds registration results read from XML child elements or JSON: an id, a token, a server
 * address, a last error number, a time value and a saved-network string. Its network list uses an
 * unquoted form, unlike RouterList. parseList writes {a:1,b:2}, and getWifiList strips only the
 * braces before splitting, so any quotes inside the string stay in the parsed names and passwords.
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

public class SelfRegInfo extends JSONObjectHelper implements Serializable {
	private final static String TAG = "RouterList";
	private static final long serialVersionUID = 1605465179006602314L;
	private long mtime;
	private String ssidlist;
	private int uid;
	private String utoken;
	private String server_url;
	private int last_errno;
	
    public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUtoken() {
		return utoken;
	}

	public void setUtoken(String utoken) {
		this.utoken = utoken;
	}

	public String getServer_url() {
		return server_url;
	}

	public void setServer_url(String server_url) {
		this.server_url = server_url;
	}

	public int getLast_errno() {
		return last_errno;
	}

	public void setLast_errno(int last_errno) {
		this.last_errno = last_errno;
	}

	public SelfRegInfo() {
	}

	/**
	 * Uses the same scheme as the other XML parsers: childless nodes are skipped and the last
	 * duplicate tag wins. A non-numeric mtime, uid or last_errno throws NumberFormatException, and
	 * unknown tags are logged.
	 */
	public SelfRegInfo(Node XMLDevInfo) {
		NodeList properties = XMLDevInfo.getChildNodes();

		for (int j = 0; j < properties.getLength(); j++) {
			Node property = properties.item(j);
			String nodeName = property.getNodeName();

			if (property.getChildNodes().getLength() == 0) {
				continue;
			}

			if(nodeName.equals("mtime")){
				mtime = Long.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("ssidlist")){
				ssidlist = property.getFirstChild().getNodeValue();
			}
			else if(nodeName.equals("uid")){
				uid = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else if(nodeName.equals("utoken")){
				utoken = property.getFirstChild().getNodeValue();
			}
			else if(nodeName.equals("server_url")){
				server_url = property.getFirstChild().getNodeValue();
			}
			else if(nodeName.equals("last_errno")){
				last_errno = Integer.valueOf(property.getFirstChild().getNodeValue());
			}
			else{
				Log.e(TAG, "Node("+nodeName+":"+property.getFirstChild().getNodeValue()+") not recevie");
			}
		}
	}

	/**
	 * A null object leaves every field at its Java default.
	 */
	public SelfRegInfo(JSONObject value) {
		if (value != null) {
			mtime = getLong(value, "mtime", 0);
			ssidlist = getString(value, "ssidlist");
			uid = getInt(value, "uid", 0);
			utoken = getString(value, "utoken");
			server_url = getString(value, "server_url");
			last_errno = getInt(value, "last_errno", 0);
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
	 * Requires a non-null ssidlist and overwrites it with the brace-free text. Example:
	 * {home:pw1,lab} yields home/pw1 and lab with a null password. An input like {"home":"pw1"}
	 * keeps its quotes, so the parsed name includes the quote marks.
	 */
	public List<SavedWifi> getWifiList() {
		ssidlist = ssidlist.replace("{","").replace("}","");
		List<SavedWifi> result = new ArrayList<SavedWifi>();

		String[] wifistrs = ssidlist.split(",");
		for (int i = 0; i < wifistrs.length; i++) {
			if (wifistrs[i].length() == 0) {
				continue;
			}
			String[] wifistr = wifistrs[i].split(":");
			SavedWifi wifi = new SavedWifi();
			// Entries with an empty name, such as :x, are skipped.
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
	  * Writes name:password pairs without quotes. For example, entries a/1 and b/2 give {a:1,b:2},
	  * and an empty list gives {}; a null password is written as null. Values holding commas or
	  * colons will not split back the same way in getWifiList.
	  */
	 public static String parseList(List<SavedWifi> list){
		 String listStr = "{";
		 if(list.size() > 0){
			 listStr += list.get(0).ssid+":"+list.get(0).password;
		 }
		 
		 for(int i=1; i<list.size(); i++){
			 SavedWifi item = list.get(i);
			 listStr += ",";
			 listStr += item.ssid+":"+item.password;
		 }
		 
		 listStr += "}";
		 return listStr;
	 }

}
