/*
 * Holds host names, API and base paths and a default thumbnail link, and builds a public share
 * link for a post. The no-argument constructor keeps the built-in values. The JSON constructor
 * overwrites every one of them with whatever getString returns, so a key absent from the object
 * does not fall back to its built-in value in this class.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class HostInfo2 extends JSONObjectHelper{
	private  String NETDISK_HOST="netdisk.vendor.example";
	private  String DEFAULT_THUMBNAIL="http://social.vendor.example//public//good//img//thumbnail.png";
	private  String WELVIRIX_HOST="www.vendor.example";
	private  String DRIFTLIFE_HOST="social.vendor.example";
	private  String SHARE_HOST = "share.vendor.example";
	private  String NETDISK_API = "netdisk.vendor.example/netdisk/iface";
	
	private  long CURRENT_STAMP=0;
	private  String NETDISK_BASE="netdisk.vendor.example/netdisk";
	
	public HostInfo2(){
		
	}
	public  HostInfo2(JSONObject obj) {

		NETDISK_HOST=getString(obj, "NETDISK_HOST");
		DEFAULT_THUMBNAIL=getString(obj, "DEFAULT_THUMBNAIL");
		WELVIRIX_HOST=getString(obj, "WELVIRIX_HOST");
		DRIFTLIFE_HOST=getString(obj, "DRIFTLIFE_HOST");
		CURRENT_STAMP=getLong(obj, "CURRENT_STAMP",0);
		SHARE_HOST=getString(obj, "SHARE_HOST");
		NETDISK_API=getString(obj, "NETDISK_API");
		NETDISK_BASE=getString(obj, "NETDISK_BASE");
	}
	public  String getDEFAULT_THUMBNAIL() {
		return DEFAULT_THUMBNAIL;
	}
	public  String getWELVIRIX_HOST() {
		return WELVIRIX_HOST;
	}

	public  long getCURRENT_STAMP() {
		return CURRENT_STAMP;
	}
	public  String getDRIFTLIFE_HOST() {
		return DRIFTLIFE_HOST;
	}
	public  String getSHARE_HOST() {
		return SHARE_HOST;
	}
	public  String getNETDISK_API() {
		return NETDISK_API;
	}
	public  String getNETDISK_BASE() {
		return NETDISK_BASE;
	}
	
	public String getPublicSharePostUrl(String postId){
		return "http://"+SHARE_HOST+"/openlink/post/id/"+postId+".html";
	}
	

}
