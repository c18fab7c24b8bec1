/*
 * Holds the signed-in user's profile and credentials as one process-wide object and talks to the
 * netdisk service through a single HttpRemote. login, loginByCertificate and register check their
 * required fields, build a JSON request, clear the data key on the HttpRemote and send it. The two
 * login calls also reset its session and copy the returned profile and data key into the fields.
 * Every call returns 1 on success, -103 when required fields are missing and -101 when a JSON step
 * fails. A HttpRemoteException with code -100000 gives -102, and any other code is returned as is.
 * logout replaces the shared object, so callers must fetch it again through getInstance.
 */
package com.cysavo.xuanpan.remote;

import android.util.Log;

import com.welsalin.android.common.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
    private static final String TAG = "UserSession";
    private static final String LOGIN = "/netdisk/iface/login.action";
    private static final String LOGOUT = "/netdisk/iface/logout.action";
    private static final String REGISTER = "/netdisk/iface/register.action";
    private static final String LOGIN_BY_CERTIFICATE = "/netdisk/iface/loginByCertificate.action";
    private static final String CLIENT_TYPE = "ANDROID_XuanPan";
    
    /**
     * Created lazily by getInstance; logout swaps in a fresh object, which drops every field set
     * on the old one.
     */
    private static UserSession instance = null;
    /**
     * Checks for null without locking and enters the synchronized initInstance only when no
     * instance exists; the second check there keeps two racing first callers from building two
     * objects.
     */
    public static UserSession getInstance(){
        if(instance == null){
            initInstance();
        }
        return instance;
    }
    private synchronized static void initInstance(){
        if(instance == null){
            instance = new UserSession();
        }
    }
    /**
     * Field initializers run before this body, so httpRemote is already built here even though it
     * is declared below; both timeouts are 50000 and host and port come from Config.
     */
    private UserSession(){
        httpRemote.setConnectionTimeout(50000);
        httpRemote.setReadTimeout(50000);
        httpRemote.setHost(Config.host);
        httpRemote.setPort(Config.PORT);
    }
    
    private HttpRemote httpRemote = new HttpRemote();
    private String loginName;
	private String username;
    private String email;
    private String mobileNumber;
    private String nickname;
    private String userId;
    private String password;
    /**
     * Hashed password sent to the server; login recomputes it from password whenever password is
     * set, so a caller holding only the hash can set this and leave password null.
     */
    private String md5Password;
    /**
     * Returned by the login calls and handed to the HttpRemote only by logout; every other call
     * clears the HttpRemote's copy before sending.
     */
    private String dataKey;
    private String certificate;
    /**
     * loginByCertificate treats zero or less as absent, the same as a null certificate.
     */
    private long certificateExpireDate;
    
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public String getLoginName(){
        return loginName;
    }
    public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
        return username;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
    public String getMobileNumber() {
        return mobileNumber;
    }
    public String getUserId() {
        return userId;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getMd5Password() {
        return md5Password;
    }
    public void setMd5Password(String md5Password) {
        this.md5Password = md5Password;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getDataKey() {
        return dataKey;
    }
    
    public String getCertificate() {
        return certificate;
    }
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
    public long getCertificateExpireDate() {
        return certificateExpireDate;
    }
    public void setCertificateExpireDate(long certificateExpeireDate) {
        this.certificateExpireDate = certificateExpeireDate;
    }
    
    /**
     * Needs certificate, a positive expiry and loginName, as stored by an earlier login or the
     * setters. The certificate is sent through MD5.Encode16 rather than as stored. The reply's
     * profile fields and data key overwrite the stored ones, while certificate and expiry keep
     * their values.
     */
    public int loginByCertificate(){
        if(certificate == null || certificateExpireDate <= 0L || loginName == null){
            return -103;
        }
        
        int ret;
        try {
            JSONObject jsonRequsetParams = new JSONObject();
            jsonRequsetParams.put("loginName", loginName);
            String md5Certificate = MD5.Encode16(certificate);
            jsonRequsetParams.put("certificate", md5Certificate);
            jsonRequsetParams.put("expire", certificateExpireDate);
            jsonRequsetParams.put("clientType", CLIENT_TYPE);
            
            // The data key is cleared and the session reset before sending, so the request carries
            // nothing from a previous login.
            httpRemote.setDataKey(null);
            httpRemote.resetSession();
            JSONObject jsonResult = httpRemote.getJSONObjectResult(LOGIN_BY_CERTIFICATE, jsonRequsetParams);
            // getString throws JSONException when a key is absent, so a reply missing a later key
            // returns -101 after the earlier fields have already been overwritten.
            userId = jsonResult.getString("userId");
            email = jsonResult.getString("email");
            username = jsonResult.getString("username");
            mobileNumber = jsonResult.getString("mobileNumber");
            nickname = jsonResult.getString("nickname");
            dataKey = jsonResult.getString("dataKey");
            ret = 1;
        }catch (JSONException jsone) {
            Log.e(TAG, jsone.toString());
            jsone.printStackTrace();
            ret = -101;
        } catch (HttpRemoteException hre){
            if(hre.getReturnCode() == -100000){
                ret = -102;
            }else{
                ret = hre.getReturnCode();
            }
        }
        
        return ret;
    }
    
    /**
     * Works with either password or md5Password. With both set, the hash is recomputed from
     * password and replaces md5Password. On success the returned certificate and expiry are stored
     * so loginByCertificate can later sign in without the password.
     */
    public int login(){
        if(loginName == null || (password == null && md5Password== null)){
            return -103;
        }
        int ret;
        try {
            JSONObject jsonRequsetParams = new JSONObject();
            jsonRequsetParams.put("loginName", loginName);
            if(password != null){
                md5Password = MD5.Encode16(password);
            } 
            jsonRequsetParams.put("password", md5Password);
            jsonRequsetParams.put("loginMethod", "a");
            jsonRequsetParams.put("clientType", CLIENT_TYPE);
            
            httpRemote.setDataKey(null);
            httpRemote.resetSession();
            JSONObject jsonResult = httpRemote.getJSONObjectResult(LOGIN, jsonRequsetParams);
            userId = jsonResult.getString("userId");
            email = jsonResult.getString("email");
            username = jsonResult.getString("username");
            mobileNumber = jsonResult.getString("mobileNumber");
            nickname = jsonResult.getString("nickname");
            dataKey = jsonResult.getString("dataKey");
            certificate = jsonResult.getString("certificate");
            certificateExpireDate = jsonResult.getLong("expire");
            ret = 1;
        } catch (JSONException jsone) {
            Log.e(TAG, jsone.toString());
            jsone.printStackTrace();
            ret = -101;
        } catch (HttpRemoteException hre){
            if(hre.getReturnCode() == -100000){
                ret = -102;
            }else{
                ret = hre.getReturnCode();
            }
        }
        return ret;
    }
    
    /**
     * Needs a password and at least one of username, email or mobileNumber, and only the non-null
     * identifiers go into the request. The reply body is ignored and no field is updated, so
     * signing in still takes a separate login call.
     */
    public int register(){
        int ret;
        JSONObject jsonRequsetParams = new JSONObject();
        try {
            if((username == null && email == null && mobileNumber == null) || (password == null)){
                return -103;
            }
            if(username != null){
                jsonRequsetParams.put("username", username);
            }
            if(email != null){
                jsonRequsetParams.put("email", email);
            }
            if(mobileNumber != null){
                jsonRequsetParams.put("mobileNumber", mobileNumber);
            }
            if(nickname != null){
                jsonRequsetParams.put("nickname", nickname);
            }
            jsonRequsetParams.put("password", MD5.Encode16(password));
            httpRemote.setDataKey(null);
            httpRemote.getJSONObjectResult(REGISTER, jsonRequsetParams);
            ret = 1;
        } catch (JSONException e) {
            ret = -101;
        } catch (HttpRemoteException hre){
            if(hre.getReturnCode() == -100000){
                ret = -102;
            }else{
                ret = hre.getReturnCode();
            }
        }
        return ret;
    }
    
    public int logout(){
        int ret;
        JSONObject jsonRequsetParams = new JSONObject();
        try {
            jsonRequsetParams.put("clientType", CLIENT_TYPE);
            
            // Unlike the other calls, this sends the stored data key instead of clearing it.
            httpRemote.setDataKey(dataKey);
            httpRemote.getJSONObjectResult(LOGOUT, jsonRequsetParams);
            ret = 1;
        } catch (JSONException e) {
            ret = -101;
        } catch (HttpRemoteException hre){
            if(hre.getReturnCode() == -100000){
                ret = -102;
            }else{
                ret = hre.getReturnCode();
            }
        }
        // Runs whether the request succeeded or failed, so the local credentials are always
        // discarded; references still held to the old object keep its fields.
        instance = new UserSession();
        return ret;
    }
}
