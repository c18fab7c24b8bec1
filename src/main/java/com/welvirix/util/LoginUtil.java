/*
 * Helpers around the login session, which is stored as JSON under the "LoginSesion" preference.
 * They pick the cloud host from a saved network choice, update single session fields, reload the
 * session into the cloud controller's login info, rename the user, send anonymous users to the
 * login screen and read phone contacts. A write to the session is followed by a reload, so the
 * in-memory login info matches preferences. The anonymous state is a username and sid both set to
 * "anonymous", the username that checkIsLoginAndPopupLoginActivity tests.
 */
package com.welvirix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.welvirix.activity.LoginActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.ContactsInfo;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.cloud.model.UserInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

	
	public static void loadServerArea()
	{
		int item = PreferenceUtil.getInt("network", 0);
		loadServerArea(item);
	}

	
	
	private static void loadServerArea(int item)
	{
		// Choices 0 and 1 set the same host; any value outside 0 to 3 leaves the current host
		// unchanged.
		switch(item)
		{
		case 0:
			CloudDefine.setHost("api.cloud.example");
			break;
		case 1:
			CloudDefine.setHost("api.cloud.example");
			break;
		case 2:
			CloudDefine.setHost("192.168.3.7");
			break;
		case 3:
			CloudDefine.setHost("203.0.113.10");
			break;
		}
	}
	

	public  static void modifyUserBg(String picHash)
	{
		saveNewUserInfo("avatarPic3Hash", picHash);
	}

	
	/**
	 * A parse failure skips the write, but the session is still reloaded.
	 */
	private static void saveNewUserInfo(String column, String value)
	{
		String sessionString = PreferenceUtil.getString("LoginSesion");
        JSONObject json;
        try {
      	  	json = new JSONObject(sessionString);
	        json.put(column, value);
	        String newSession = json.toString();
	        PreferenceUtil.putString("LoginSesion", newSession);
        } catch (JSONException e) {
	        e.printStackTrace();
        }
        loadLoginSession();
	}

	public static UserInfo loadLoginSession()
	{
		String sessionString = PreferenceUtil.getString("LoginSesion");
		
		
    	// Without autologin the stored session is not loaded, and the user becomes anonymous even
    	// when a session is saved.
    	boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
    	if(bAutoLogin)                                       /////////auto login
    		WelvirixApp.getInstance().getCloudController().loadLoginInfo(sessionString);
    	else
    	{
    		WelvirixApp.getInstance().getCloudController().getLoginInfo().setUsername("anonymous");
    		WelvirixApp.getInstance().getCloudController().getLoginInfo().setSid("anonymous");
    	}
    	
    	return WelvirixApp.getInstance().getCloudController().getLoginInfo();
	}
	
	public static void modifyLoginUserName(String oldName, String newName)
	{
		String userName = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername();
		String prefUserName = PreferenceUtil.getString("user");
		
		// Acts only when the renamed user is the one logged in; the "user" preference changes only
		// if it also held the old name.
		if(userName.equals(oldName))
		{
			if(prefUserName.equals(oldName))
				PreferenceUtil.putString("user", newName);
			String sessionString = PreferenceUtil.getString("LoginSesion");
			// The replace works on the raw JSON text, so every occurrence of the old name in any
			// field changes, not just the username.
			sessionString = sessionString.replace(oldName, newName);
			PreferenceUtil.putString("LoginSesion", sessionString);
			WelvirixApp.getInstance().getCloudController().loadLoginInfo(sessionString);
		}
	}
	
    public static boolean checkIsLoginAndPopupLoginActivity(Activity context)
    {
    	// Returns true for a logged-in user; the anonymous user gets LoginActivity and false.
    	if(!WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername().equals("anonymous")) {
    		return true;
    	}
    	else {
    		Intent intent = new Intent(WelvirixApp.getInstance(), LoginActivity.class);
			context.startActivity(intent);
			// Called right after startActivity so that the login screen uses these enter and exit
			// animations.
			context.overridePendingTransition(R.anim.trans_in_right,
					com.welvirix.foreamcloud.R.anim.stay);
    		return false;
    	}
    }
    
	public static List<ContactsInfo> getLocalContactsInfos(Context context) {
		List<ContactsInfo> localList = new ArrayList<ContactsInfo>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
		// Queries the phone table for name and number only. That table has one row per number, so
		// a contact with two numbers gives two entries.
		Cursor cur = cr.query(Phone.CONTENT_URI, projection,null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				ContactsInfo contactsInfo = new ContactsInfo();
				contactsInfo.setContactsPhone(cur.getString(cur.getColumnIndex(Phone.NUMBER)));
				contactsInfo.setContactsName(cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
				localList.add(contactsInfo);
			}
			cur.close();
		}
		return localList;
	}
}
