/*
 * Holds one binding between a local user and a third-party OAuth account, filled from a JSON
 * object through JSONObjectHelper's typed getters.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class OauthBindInfo extends JSONObjectHelper{
	public OauthBindInfo(){
		
	}
	/**
	 * The app and user ids are read with fallback -1 and the expiry timestamp with 0L; the no-arg
	 * constructor instead leaves every field at Java's default of 0 or null.
	 */
	public OauthBindInfo(JSONObject oauthJsObj) {
		this.oauthAppId = getInt(oauthJsObj, "oauthAppId", -1);
		this.oauthAppName = getString(oauthJsObj, "oauthAppName");
		this.userId = getInt(oauthJsObj, "userId", -1);
		this.thirdUserId = getString(oauthJsObj, "thirdUserId");
		this.thirdUsername = getString(oauthJsObj, "thirdUsername");
		this.strTokenExpireDate = getString(oauthJsObj, "strTokenExpireDate");
		this.tokenExpireDateInTimeStamp = getLong(oauthJsObj, "tokenExpireDateInTimeStamp",0L);
	}

	public int oauthAppId;
	public String oauthAppName;
	public int userId;
	public String thirdUserId;
	public String thirdUsername;
	public String strTokenExpireDate;
	/**
	 * The expiry is kept both as text and as a numeric timestamp; the two are set independently
	 * and nothing here keeps them in agreement.
	 */
	public long tokenExpireDateInTimeStamp;
	
	public int getOauthAppId() {
		return oauthAppId;
	}
	public void setOauthAppId(int oauthAppId) {
		this.oauthAppId = oauthAppId;
	}
	public String getOauthAppName() {
		return oauthAppName;
	}
	public void setOauthAppName(String oauthAppName) {
		this.oauthAppName = oauthAppName;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getThirdUserId() {
		return thirdUserId;
	}
	public void setThirdUserId(String thirdUserId) {
		this.thirdUserId = thirdUserId;
	}
	public String getThirdUsername() {
		return thirdUsername;
	}
	public void setThirdUsername(String thirdUsername) {
		this.thirdUsername = thirdUsername;
	}
	public String getStrTokenExpireDate() {
		return strTokenExpireDate;
	}
	public void setStrTokenExpireDate(String strTokenExpireDate) {
		this.strTokenExpireDate = strTokenExpireDate;
	}
	public long getTokenExpireDateInTimeStamp() {
		return tokenExpireDateInTimeStamp;
	}
	public void setTokenExpireDateInTimeStamp(long tokenExpireDateInTimeStamp) {
		this.tokenExpireDateInTimeStamp = tokenExpireDateInTimeStamp;
	}
}
