/*
 * Holds one portal entry read from its JSON object, with some fields public and some behind
 * getters. objectType, together with objectId or redirectUrl, decides what a tap opens.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * A banner or entry of the portal (findPortalItemList). objectType says what a tap opens: 0 the
 * special column objectId, 1 the posts of user objectId, 2 the web page redirectUrl, 3 the posts
 * of category objectId.
 * thumbnailUrl is a path on the net-disk host.
 */
public class PortalItem extends JSONObjectHelper {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public int objectId;
	public String thumbnailUrl;
	public long modifyTimeInTimeStamp;
	private int objectType;
	private String redirectUrl;
	private String description;

	/**
	 * Leaves every field at its Java default of 0 or null. objectType is therefore 0 here, not the
	 * -1 default that the JSON constructor passes.
	 */
	public PortalItem() {
	}

	public PortalItem(JSONObject obj) {
		id = getInt(obj, "id", -1);
		name = getString(obj, "name");
		objectId = getInt(obj, "objectId", -1);
		thumbnailUrl = getString(obj, "thumbnailUrl");
		modifyTimeInTimeStamp = getLong(obj, "modifyTimeInTimeStamp", 0);
		// -1 is not one of the listed types, so an entry without objectType matches none of them.
		objectType = getInt(obj, "objectType", -1);
		redirectUrl = getString(obj, "redirectUrl");
		description = getString(obj, "description");
	}

	public String getName() {
		return name;
	}

	public int getObjectId() {
		return objectId;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getObjectType() {
		return objectType;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getDescription() {
		return description;
	}
}
