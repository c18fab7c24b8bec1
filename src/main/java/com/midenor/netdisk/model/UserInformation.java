/*
 * Carries a user's profile, built either empty or from a JSON object, and is Serializable so it
 * can be stored or passed whole. The JSON constructor fills public fields from keys that often
 * differ from the field names, so renaming a field does not change the key it is read from. Only
 * the two avatar hashes are private with accessors; every other instance field is public and read
 * or written directly.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInformation extends JSONObjectHelper implements Serializable{

	public String strOccupation;
	public String strAddress;
	
	private static final long serialVersionUID = 4737721905069007409L;
    public String email = null;
    public String user_name = null;
    public String mobile_number = null;
    public String nick_name = null;
    public String login_method = null;
    public int user_id ;
    public String mood ;
    public boolean activation = false;
    public String birth_date = null;
    public String city = null;
    public String country = null;
    public int[] hobby;
    public String description = null;
    public int gender;
    public int profession ;
    public String province = null;
    public String real_name = null;
    public String photo_url = null;
    private String avatarPic1Hash;
    private String avatarPic2Hash;
    
    /**
     * Leaves every field at its Java default: strings and hobby null, ints 0 and activation false.
     */
    public UserInformation(){
    }
    public UserInformation(JSONObject value){
    	this.strOccupation = getString(value, "strOccupation");
    	this.strAddress = getString(value, "strAddress");
    	this.email=getString(value, "email");
    	// Several keys differ from their fields: username fills user_name, mobileNumber fills
    	// mobile_number, nickname fills nick_name, loginMethod fills login_method and userId fills
    	// user_id.
    	this.user_name=getString(value, "username");
    	this.mobile_number=getString(value, "mobileNumber");
    	this.nick_name=getString(value, "nickname");
    	this.login_method=getString(value, "loginMethod");
    	this.user_id=getInt(value, "userId", 0);
    	this.mood=getString(value,"mood");
		// Activation reflects the isMailVerified key; no key named activation is read.
		this.activation = getBoolean(value, "isMailVerified",false);
		this.birth_date = getString(value, "birthDate");
		this.city = getString(value, "city");
		this.country = getString(value, "country");
		JSONArray js_hobby = getJSonArray(value, "hobby");
		// Without a hobby array the field stays null rather than empty. With one, an element that
		// getInt rejects is logged and left at 0, so [3, "x", 5] gives {3, 0, 5}.
		if (js_hobby!=null)
		{
			hobby = new int[js_hobby.length()];
			for (int i =0;i < js_hobby.length();i++)
			{
				try {
					hobby[i] = js_hobby.getInt(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		this.description = getString(value, "description");
		this.gender = getInt(value, "gender", 0);
		// The key is read twice, and profession is assigned only for a non-zero value; otherwise
		// it keeps its default 0.
		if (getInt(value, "occupation",0)!=0)
			profession = getInt(value, "occupation",0);
		this.province = getString(value, "province");
		this.real_name = getString(value, "realName");
		// photo_url comes from avatarUrl, while the two avatar hashes are read from their own
		// keys.
		this.photo_url = getString(value, "avatarUrl");
		this.avatarPic1Hash = getString(value, "avatarPic1Hash");
		this.avatarPic2Hash = getString(value, "avatarPic2Hash");
    }
	public String getAvatarPic1Hash() {
		return avatarPic1Hash;
	}
	public void setAvatarPic1Hash(String avatarPic1Hash) {
		this.avatarPic1Hash = avatarPic1Hash;
	}
	public String getAvatarPic2Hash() {
		return avatarPic2Hash;
	}
	public void setAvatarPic2Hash(String avatarPic2Hash) {
		this.avatarPic2Hash = avatarPic2Hash;
	}
}
