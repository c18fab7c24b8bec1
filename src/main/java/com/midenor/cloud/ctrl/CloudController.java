/*
 * Client-side gateway to a cloud service covering users, cameras, a network disk, public cameras,
 * video clips and channels. Each request method builds a query map, whose "mod" and "do" entries
 * pick the server action, and a post map, which it signs with addPostCert when a session exists;
 * it then starts a CloudTask with an Integer array whose first element is a request code.
 * CloudTask reads or writes a per-user response cache through CloudDBManager, performs the HTTP
 * call through HttpRemote, and polls asyncGetResult when the request is marked async. It then
 * passes the code, the raw text and the listener to onReceiveData. onReceiveData switches on that
 * code, parses the JSON into model objects, updates the shared buffers and mLoginInfo, and calls
 * the listener cast to the interface that matches the code. Thumbnail requests instead wait in a
 * single-track queue that flushTask drains one at a time, and the queue slot is released only when
 * the thumbnail reply is handled.
 */
package com.midenor.cloud.ctrl;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.midenor.asynctask.BaseAsyncTask;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.SavedWifi;
import com.midenor.cloud.model.CamUpStatus;
import com.midenor.cloud.model.Channel;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.cloud.model.HostInfo;
import com.midenor.cloud.model.HostInfo2;
import com.midenor.cloud.model.LiveAddr;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.cloud.model.MovItem;
import com.midenor.cloud.model.OnLineCamFile;
import com.midenor.cloud.model.PeriodTime;
import com.midenor.cloud.model.PhotoItem;
import com.midenor.cloud.model.PublicLink;
import com.midenor.cloud.model.Relay;
import com.midenor.cloud.model.StreamDay;
import com.midenor.cloud.model.StreamInfo;
import com.midenor.cloud.model.ThirdPatryYUrl;
import com.midenor.cloud.model.UploadFile;
import com.midenor.cloud.model.UserInfo;
import com.midenor.cloud.model.VideoClipTaskAction;
import com.midenor.netdisk.model.AdvSearchResult;
import com.midenor.netdisk.model.ExchangeInfo;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.sqlite.CloudDBManager;
import com.midenor.sqlite.CloudData;
import com.welsalin.android.common.MD5;
import com.cysavo.xuanpan.remote.HttpRemote;
import com.cysavo.xuanpan.remote.HttpRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one session's login state, the cached camera lists and the task bookkeeping, and
 * implements CloudSenderAdapter by turning each call into a CloudTask. The constructor is private,
 * so instances come only from getInstance or getInstanceForService. Those two factories keep
 * separate objects, so login data, buffers and queues are never shared between them.
 */
public class CloudController implements CloudSenderAdapter {

    /**
     * Application context stored by the constructor through setContext. Both factories pass
     * getApplicationContext(), so an activity is held here only if setContext is later called with
     * one.
     */
    private Context context;


    /**
     * 先获取缓存，缓存不存在再获取服务器数据，异步
     */
    public static final int REQUEST_CACHE_OR_LATEST = 0;
    /**
     * 既获取缓存又获取服务器数据，异步
     */
    public static final int REQUEST_LATEST_CACHE_BOTH = 1;
    /**
     * 只获取缓存
     */
    public static final int REQUEST_CACHE_ONLY = 2;
    /**
     * 只获取服务器数据
     */
    public static final int REQUEST_LATEST_ONLY = 3;
    //分享摄像机状态
    public static final int STATUS_SHRRE_CAM_NOT_DEAL = 0;//未处理
    public static final int STATUS_SHRRE_CAM_APPCET = 1;//接受
    public static final int STATUS_SHRRE_CAM_REFUSE = 2;//拒绝

    private static final String TAG = "CloudController";

    /**
     * Created lazily by the first getInstance call; later calls ignore their context argument and
     * return this same object.
     */
    private static CloudController mInstance = null;
    /**
     * Second, independent controller returned by getInstanceForService. It has its own mLoginInfo,
     * buffers and task lists, so a login made through one controller does not sign the other's
     * requests.
     */
    private static CloudController mServiceInstance = null;


    /**
     * Fixed at construction as "android_" plus at most the last ten characters of the device id.
     * userLogin, thirdPartyCerLogin and both OAuth logins send it as clientType, and getClientType
     * returns it.
     */
    private final String mClientType;


    /**
     * Thumbnail request most recently taken off mSingleTrackTasks by flushTask, which stopAllTask
     * cancels. It is not cleared when the reply arrives, so it can refer to a request that has
     * already finished.
     */
    private Request curSingleTrackRequest = null;
    /**
     * Per-camera counts keyed by camera id and read by publicGetLiveFromBuff, which returns 0 for
     * a camera with no entry.
     */
    private HashMap<String, Integer> mViewsRecord = new HashMap<String, Integer>();
    /**
     * Per-camera counts keyed by camera id and read by publicGetCurrentLiveFromBuff and by
     * publicGetCurrentLive for its immediate return value.
     */
    private HashMap<String, Integer> mLivesRecord = new HashMap<String, Integer>();
    /**
     * Pending thumbnail requests. netdiskGetThumbnail pushes each new request at the front and
     * flushTask also takes from the front, so the most recently requested thumbnail is the next
     * one started.
     */
    private LinkedList<Request> mSingleTrackTasks = new LinkedList<Request>();

    /**
     * Every CloudTask adds itself here in its constructor and removes itself in onPostExecute,
     * which lets stopAllTask cancel anything still listed.
     */
    private LinkedList<CloudTask> mTasks = new LinkedList<CloudController.CloudTask>();

    /**
     * Current session. addPostCert reads its sid and token to sign requests, and getCache and
     * saveCache key cached replies by its username. Replies to codes 258, 277, 278 and 293 load
     * new data into this same object, while loadLoginInfo replaces the object. No method here ever
     * sets it to null.
     */
    private UserInfo mLoginInfo = new UserInfo();

    /**
     * Host data stored by loadHostInfo and returned by getHostInfo. Request hosts in this class
     * come from CloudDefine.getHost(), not from this field.
     */
    private HostInfo2 mHostInfo = null;

    private ThirdPatryYUrl mUrl = new ThirdPatryYUrl();

    /**
     * Off-line listeners stored as weak keys, so a listener that nothing else references drops out
     * of the map and is no longer called. The Integer value is only the map size at the time of
     * registration.
     */
    private WeakHashMap<OnUserOffLineListener, Integer>    mOnUserOffLineListener;
    /********************************
     * 相机列表缓存
     ********************************/

    private ArrayList<CloudCamListItem>    mCameraList = null;
    /**
     * Last public camera list parsed for code 1049. It is replaced only on success; otherwise the
     * listener gets the previous list, which may be null. camGetPublicCameralist and
     * getPublicCamBuffer return it directly.
     */
    private ArrayList<CloudCamListItem>    mPublicCamList = null;
    /**
     * Last favorite list parsed for code 533, replaced only on success. clearBuffer sets it to
     * null after camLogoff and camCancelFollow.
     */
    private ArrayList<CloudCamListItem>    mFavoriteList = null;
    /**
     * Last shared-to-me list from code 539, returned by camGetShareToMe. clearBuffer leaves it
     * untouched, so it survives camLogoff.
     */
    private ArrayList<CloudCamListItem>    mShareCamList = null;

    /**
     * Sent as appVersion by userFeedback; no method in this class assigns it, so the value set
     * here is what the server sees.
     */
    private String appVersion = "Android";

    /**
     * Response cache created in the constructor. CloudTask writes every non-null reply to it
     * through saveCache and reads it back through getCache. Entries are keyed by user, host and
     * request parameters and grouped by request code for removeCache.
     */
    CloudDBManager dbManger = null;

    /**
     * Receives every reply to code 776 (netdiskSendCmd) in place of the per-call listener, which
     * is only handed on to it as an argument. While this is null, those replies are dropped.
     */
    private OnNetdiskSendCmdListener mOnNetdiskSendCmdListener = null;
    /**
     * Receives replies to code 1044 (publicSendCmd), with the caller's iCmd and the per-call
     * listener passed on as arguments.
     */
    private OnPublicSendCmdListener mOnPublicSendCmdListener = null;


    public String getClientType() {
        return mClientType;
    }


    /**
     * Deletes the current user's cached replies in one group. saveCache stores the group as the
     * request code, or as the iCmd for codes 776 and 1044, so removeCache("521") drops the cached
     * camera list.
     */
    public void removeCache(String group_id) {
        dbManger.removeCache(mLoginInfo.getUsername(), group_id);
    }


    /**
     * Takes the group as a number. camLogoff uses removeCache(521) so that a stale camera list is
     * not served from cache after a camera is removed.
     */
    public void removeCache(int cacheId) {
        removeCache("" + cacheId);
    }


    /**
     * Rebuilds mLoginInfo from a saved JSON session string, restoring a login without a network
     * request. On a JSONException the old mLoginInfo is kept and false is returned.
     */
    public boolean loadLoginInfo(String loginSession) {
        try {
            mLoginInfo = new UserInfo(new JSONObject(loginSession));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only stores the object; nothing here applies it to newHttpRemote, which reads the host from
     * CloudDefine.
     */
    public void loadHostInfo(HostInfo2 hostinfo) {
        mHostInfo = hostinfo;
    }

    public HostInfo2 getHostInfo() {
        return mHostInfo;
    }

    /**
     * Notifies the off-line listeners with code -1, but only when the current username equals
     * "anonymous"; for any other user it does nothing.
     */
    public void setUserLoginout() {
        if (mLoginInfo != null) {
            if (mLoginInfo.getUsername().equals("anonymous")) {
                if (mOnUserOffLineListener != null) {
                    notifyLastMsg(-1);
                }
            }
        }
    }

    public UserInfo getLoginInfo() {
        return mLoginInfo;
    }

    public ArrayList<CloudCamListItem> getPublicCamBuffer() {
        return mPublicCamList;
    }

    /**
     * Sets the camera, public and favorite buffers to null, so their getters return null until
     * fresh replies arrive. mShareCamList is not cleared.
     */
    private void clearBuffer() {
        mCameraList = null;
        mPublicCamList = null;
        mFavoriteList = null;
    }

    public ArrayList<CloudCamListItem> getFavListBuffer() {
        return mFavoriteList;
    }


    /**
     * Registers an off-line listener once; a second call with the same object does nothing because
     * containsKey already finds it.
     */
    public void setOnUserOffLister(OnUserOffLineListener ls) {
        if (!mOnUserOffLineListener.containsKey(ls)) {
            mOnUserOffLineListener.put(ls, mOnUserOffLineListener.size());
        }
    }

    /**
     * Calls onUserOffLine(code) on every listener still in the weak map. The code is -1 from
     * setUserLoginout, or -10000, -10001 or -3001 from a failed request seen in onReceiveData.
     */
    public void notifyLastMsg(int code) {
        Set<OnUserOffLineListener> lsSets = mOnUserOffLineListener.keySet();
        for (OnUserOffLineListener item : lsSets){
            if(item!=null){
                item.onUserOffLine(code);
            }
        }
    }

    /**
     * Central dispatcher, called by CloudTask.publishResult for each delivered result. params[0]
     * is the request code chosen by the sending method and decides which interface ls is cast to.
     * params[1] and params[2], when present, are caller values echoed back unchanged. JSonValue is
     * the raw reply, or an error message when errCode is not 1, and camera_id is the request's
     * camera_id post value. A JSONException thrown by a branch that parses outside its own try
     * goes up to publishResult, which only prints it, so that listener is never called.
     */
    private void onReceiveData(Integer[] params, String JSonValue, int errCode, String camera_id, Object ls) throws JSONException {
        JSONObject value = null;
        String m3u8URL = null;

        // Off-line detection runs only for failures that carry text; a failure with a null message
        // skips it.
        if(errCode!=1&&JSonValue!=null) {
            if(!JSonValue.toString().equals("false")&&!JSonValue.toString().equals("")
                    &&!JSonValue.toString().equals("null")){
            }
            // These three codes are forwarded to every off-line listener, and the normal
            // per-request handling below still runs for the same reply.
            if(errCode==-10000
                    ||errCode==-10001
                    ||errCode==-3001){//校验失败，被迫下线
                if(mOnUserOffLineListener!=null){
                    notifyLastMsg(errCode);
                }
            }
        }
        // Each case pairs with the method that sends that code. A new request needs a case here
        // whose cast matches the listener type the sending method accepts, or the cast throws a
        // ClassCastException.
        switch(params[0])
        {
            case 257:
                if(ls!=null){
                    ((OnUserRegisterListener)ls).onUserRegister(errCode, value);
                }
                break;
            // Login reply. On success the returned JSON is loaded into the existing mLoginInfo,
            // which gives later addPostCert calls their sid and token. The listener always
            // receives a JSON string, "{}" when the login failed.
            case 258: {
                value = new JSONObject();
                if(JSonValue!=null)
                {
                    if(errCode==1) {
                        JSONObject jsons = new JSONObject(JSonValue);
                        value = jsons;
                        UserInfo loginfo = new UserInfo(value);
                        mLoginInfo.loadUserInfo(loginfo);
                    }
                }
                if(ls!=null){
                    ((OnUserLoginListener)ls).onUserLogin(errCode, value.toString());
                }
                break;
            }
            // Existence check. Example: a reply of {"userId":42} gives isExist 1 and uid 42. A
            // reply without userId makes getInt throw; that exception is caught, so uid stays -1
            // and isExist 0.
            case 264: {
                int uid=-1;
                if(JSonValue!=null)
                {
                    if(errCode==1) {
                        JSONObject jsons = new JSONObject(JSonValue);
                        try {
                            uid=jsons.getInt("userId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                int isExist=0;
                if(uid!=-1)
                    isExist=1;
                if(ls!=null){
                    ((OnUserExistListener)ls).onUserExist(errCode, isExist,uid);
                }
                break;
            }
            case 265:
                if (ls != null) {
                    ((OnUserModiPwdListener) ls).onUserModiPwd(errCode);
                }
                break;
            case 272:
                if (ls != null) {
                    ((OnUserForgotPwdListener) ls).onUserForgotPwd(errCode);
                }
                break;
            case 273:
                if (ls != null) {
                    ((OnUserActivateListener) ls).onUserActivate(errCode);
                }
                break;
            case 274:
                if(ls!=null)
                    ((OnCommonResListener)ls).onCommonRes(errCode);
                break;
            // The literal text "null" is treated as an empty list. A malformed element ends the
            // loop but keeps the entries parsed before it.
            case 275: {//获取用户保存的wifi列表
                ArrayList<SavedWifi> wifiList = new ArrayList<SavedWifi>();
                String last_modify = "";
                if(errCode==1&&JSonValue!=null)
                {
                    try {
                        if (!JSonValue.equals("null")) {
                            JSONArray jsons = new JSONArray(JSonValue);
                            for (int i = 0; i < jsons.length(); i++) {
                                try {
                                    JSONObject json = jsons.getJSONObject(i);
                                    wifiList.add(new SavedWifi(json));
                                    // Overwritten by every element, so after the loop it holds the
                                    // last parsed element's value, or "" when none parsed.
                                    // userSetUserWifiList takes a last_modify argument of the same
                                    // name.
                                    last_modify = json.getString("last_modify");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnUserGetWifiListListener)ls).onUserGetWifiList(errCode, last_modify, wifiList);
                break;
            }
            case 276:
            case 291:
                if(ls!=null)
                    ((OnCommonResListener)ls).onCommonRes(errCode);
                break;
            // Certificate login reply. Like case 258, it loads the returned user into mLoginInfo
            // on success and gives the listener the JSON text, or "{}" on failure.
            case 277: {
                value = new JSONObject();
                if(JSonValue!=null&&errCode==1)
                {
                    value = new JSONObject(JSonValue);
                    mLoginInfo.loadUserInfo(new UserInfo(value));
                }
                if(ls!=null)
                    ((OnThirdPartyCerLoginResListner)ls).onThirdPartyCerLoginRes(errCode, value.toString());
                break;
            }
            // Shared by loginByOAuthForApp (278) and loginByOAuthV1ForApp (293); both load the
            // session into mLoginInfo on success and report through the same listener type.
            case 278:
            case 293: {
                value = new JSONObject();
                if(JSonValue!=null&&errCode==1)
                {
                    value = new JSONObject(JSonValue);
                    mLoginInfo.loadUserInfo(new UserInfo(value));
                }
                if(ls!=null)
                    ((OnOauthAppResListner)ls).onOauthAppRes(errCode, value.toString());
                break;
            }
            case 279:
            case 289: {
                String vCode = "";
                if(JSonValue!=null&&errCode==1)
                {
                    try {
                        new JSONObject(JSonValue);
                    } catch (Exception e) {
                    }
                }
                if(ls!=null)
                    ((OnGetVerificationCodeResListener)ls).onCodeRes(vCode, errCode);
                break;
            }
            case 280: {
                value = new JSONObject();
                if(JSonValue!=null&&errCode==1)
                {
                    value = new JSONObject(JSonValue);
                }
                if(ls!=null){
                    ((OnMobileNumberRegResListener)ls).onRegRes(value.toString(),errCode);
                }
                break;
            }
            case 281:
                if (ls != null) {
                    ((OnUserForgotPwdListener) ls).onUserForgotPwd(errCode);
                }
                break;
            // Reply to forgotPwdByEmail. On success the code and the userId are read in that
            // order. If the first key is missing, both stay null; if only userId is missing, vCode
            // is still set.
            case 288: {
                String vCode = null;
                String userId = null;
                if(errCode==1){
                    JSONObject result = new JSONObject(JSonValue);
                    try {
                        vCode = result.getString("recoverPasswordVerifyCode");
                        userId = result.getString("userId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ls != null) {
                    ((OnUserForgotPwdGetCodeAndUserIdListener) ls).onUserForgotPwd(errCode, vCode, userId);
                }
                break;
            }
            // The invitation URL is the whole reply text, not JSON; on failure the listener gets
            // null.
            case 290: {
                String regUrl = null;
                if(errCode==1)
                    regUrl = JSonValue;
                if(ls!=null)
                    ((OnCommonResStringListener)ls).onCommonRes(errCode,regUrl);
                break;
            }
            // Relay list from getRelay. Any exception stops parsing, and the entries parsed so far
            // are still delivered.
            case 292: {
                ArrayList<Relay> listRelay = new ArrayList<Relay>();
                if(errCode==1&&JSonValue!=null)
                {
                    try {
                        JSONArray data = new JSONArray(JSonValue);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject itemd = data.getJSONObject(i);
                            Relay file = new Relay(itemd);
                            listRelay.add(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)    ((OnRelayListener)ls).onRelayListener(errCode,listRelay);
                break;
            }
            // Camera registration. Only for errCode -20000 is the reply text, which is then the
            // server's error message, passed as msg; every other result passes null.
            case 513:
                if(ls!=null){
                    String msg = null;
                    if(errCode==-20000){
                        msg = JSonValue.toString();
                    }
                    ((OnCamRegisterListener)ls).onCamRegister(errCode, msg);
                }
                break;
            case 517:
                if(ls!=null){
                    ((OnCamLogoffListener)ls).onCamLogoff(errCode);
                }
                break;
            // Result of camCtrl. The JSON is parsed only on success. params[1] and params[2] are
            // the secCmd and value that camCtrl put into the request array, handed back unchanged.
            case 518:
                if(JSonValue!=null&&errCode==1) {
                    if (!JSonValue.equals(null)) {
                        value = new JSONObject(JSonValue);
                    }
                }
                if(ls!=null){
                    ((OnCamCtrlListener)ls).onCamCtrl(errCode, params[1], params[2], value);
                }
                break;
            case 519:
                if(ls!=null){
                    ((OnCamPublishListener)ls).onCamPublish(errCode);
                }
                break;
            case 520:
                if(ls!=null){
                    ((OnCamUnpublishListener)ls).onCamUnpublish(errCode);
                }
                break;
            case 521://获取摄像机列表
                // The buffer is replaced on every reply, success or not, so a failure leaves an
                // empty list. With REQUEST_LATEST_CACHE_BOTH this runs twice, once for the cached
                // text and once for the server's. The listener receives the buffer object itself,
                // not a copy.
                mCameraList = new ArrayList<CloudCamListItem>();
                if(errCode==1&&JSonValue!=null)
                {
                    try {
                        JSONArray jsons = new JSONArray(JSonValue);
                        for (int i = 0; i < jsons.length(); i++) {
                            try {
                                JSONObject json = jsons.getJSONObject(i);
                                CloudCamListItem cam = new CloudCamListItem(json);
                                mCameraList.add(cam);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed element ends parsing; cameras before it stay in the
                                // list.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null){
                    ((OnCamGetCameralistListener)ls).onCamGetCameralist(errCode, mCameraList);
                }
                break;
            // Single camera status, sent as code 560 by camGetCameraStatus. camSts stays null
            // unless errCode is 1.
            case 522:
            case 560: {
                CloudCamListItem camSts = null;
                if (errCode == 1 && JSonValue != null) {
                    value = new JSONObject(JSonValue);
                    camSts = new CloudCamListItem(value);
                }
                if(ls!=null)
                    ((OnCamGetStsListener)ls).onCamGetSts(errCode, camSts);
                break;
            }
            case 523://摄像机基本信息设置
                if(ls!=null){
                    ((OnCamSettingListener)ls).onCamSetting(errCode, null);
                }
                break;
            case 524: {//获取播放地址
                LiveAddr adrr = null;
                // A LiveAddr is built only on success; on any failure the listener receives null.
                if (JSonValue != null&&errCode==1)
                {
                    value = new JSONObject(JSonValue);
                    adrr = new LiveAddr(value);
                }
                if(ls!=null){
                    ((OnCamLiveAddrListener)ls).onCamLiveAddr(errCode, adrr);
                }
                break;
            }
            case 525://获取卫星地图
                value = new JSONObject(JSonValue);
                if(ls!=null){
                    ((OnCamGetMapListener)ls).onCamGetMapListener(errCode, value);
                }
                break;
            case 526: {//获取录像地址
                LiveAddr moveUrl = null;
                if (JSonValue!=null&&errCode==1)
                {
                    value = new JSONObject(JSonValue);
                    moveUrl = new LiveAddr(value);
                }
                if(ls!=null){
                    ((OnCamGetMoveListener)ls).onCamGetMoveListener(errCode, moveUrl);
                }
                break;
            }
            case 527: {
                LiveAddr shiftAddr = null;
                if (JSonValue != null) {
                    value = new JSONObject(JSonValue);
                    shiftAddr = new LiveAddr(value);
                }
                if(ls!=null){
                    ((OnCamGetMoveListener)ls).onCamGetMoveListener(errCode, shiftAddr);
                }
                break;
            }
            case 528: {//获取录像区域
                ArrayList<StreamDay> daysArr = new ArrayList<StreamDay>();
                // Parsed whatever errCode says. Any exception, including one caused by an error
                // message that is not JSON, is printed, and the days parsed so far, possibly none,
                // are delivered.
                if (JSonValue != null) {
                    try {
                        JSONObject result = new JSONObject(JSonValue);
                        JSONArray days = result.getJSONArray("days");
                        for (int i = 0; i < days.length(); i++) {
                            JSONObject joson = days.getJSONObject(i) ;
                            daysArr.add(new StreamDay(joson));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null){
                    ((OnCamGetMoveAreaListener)ls).onCamGetMoveArea(errCode, daysArr);
                }
                break;
            }
            case 530: {//获取多人播放地址
                LiveAddr vlive = null;
                if (errCode==1&&JSonValue!=null)
                {
                    value = new JSONObject(JSonValue);
                    vlive = new LiveAddr(value);
                }
                if(ls!=null){
                    ((OnCamGetPublicSeeListener)ls).onCamGetPublicSee(errCode, vlive);
                }
                break;
            }
            case 531: {//获取缩略图
                String path = JSonValue.toString();
                if(ls!=null){
                    ((OnCamGetPhotoSmallListener)ls).OnCamGetPhotoSmall(errCode, path);
                }
                break;
            }
            case 532:
                if(ls!=null){
                    ((OnFavoritCameraListener)ls).onFavoritCamera(errCode);
                }
                break;
            case 533: {//获取关注相机列表
                // The favorite buffer is rebuilt only on success. On failure the listener gets the
                // previous mFavoriteList, which can be null. Each entry under "record" is marked
                // with setIsPublic(1).
                if(errCode==1) {
                    mFavoriteList = new ArrayList<CloudCamListItem>();
                    JSONObject result = new JSONObject(JSonValue.toString());
                    try {
                        result.getInt("listRows");
                        result.getInt("total");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (JSonValue != null) {
                        try {
                            JSONArray jsons = result.getJSONArray("record");
                            for (int i = 0; i < jsons.length(); i++) {
                                try {
                                    JSONObject json = jsons.getJSONObject(i);
                                    CloudCamListItem cam = new CloudCamListItem(json);
                                    cam.setIsPublic(1);
                                    mFavoriteList.add(cam);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if(ls!=null){
                    ((OnGetFavoriteListListener)ls).onGetFavoriteList(errCode, mFavoriteList);
                }
                break;
            }
            case 534://取消关注相机
                if (ls != null) {
                    ((OnCancelFavoriteListener) ls).onCancelFavoriteLisener(errCode);
                }
                break;
            case 535:
                if (ls != null) {
                    ((OnCamShareListener) ls).onCamShare(errCode);
                }
                break;
            case 536:
                if (ls != null) {
                    ((OnCamCancelShareListener) ls).onCamCancelShare(errCode);
                }
                break;
            case 537:
                if (ls != null) {
                    ((OnCamGetUserCameraIdsListener) ls).onCamGetUserCameraIds(errCode);
                }
                break;
            case 538:
                if (ls != null) {
                    ((OnCamAcceptShareListener) ls).onCamAcceptShare(errCode);
                }
                break;
            case 539: {
                // Parsed like the favorite list: entries under "record", each marked public, with
                // mShareCamList left as it was when errCode is not 1.
                if(errCode==1){
                    mShareCamList = new ArrayList<CloudCamListItem>();
                    JSONObject result = new JSONObject(JSonValue.toString());
                    try {
                        result.getInt("listRows");
                        result.getInt("total");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (JSonValue != null) {
                        try {
                            JSONArray jsons = result.getJSONArray("record");
                            for (int i = 0; i < jsons.length(); i++) {
                                try {
                                    JSONObject json = jsons.getJSONObject(i);
                                    CloudCamListItem cam = new CloudCamListItem(json);
                                    cam.setIsPublic(1);
                                    mShareCamList.add(cam);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (ls != null) {
                    ((OnCamGetShareToMeListener) ls).onCamGetShareToMe(errCode, mShareCamList);
                }
                break;
            }
            // Upload status. The listener also receives camera_id, which publishResult takes from
            // the request's post map, so replies can be matched to cameras.
            case 540: {
                CamUpStatus status = null;
                if(errCode==1){
                    try {
                        status = new CamUpStatus(new JSONObject(JSonValue.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ls != null) {
                    ((OnGetCameraUpStatusListener) ls).onGetCameraUpStatus(errCode, camera_id, status);
                }
                break;
            }
            // Flattens a two-level reply. Every element of "record" has a "times" array, and all
            // their entries go into one PeriodTime list in order. Example: two records with 2 and
            // 3 times give a list of 5.
            case 541: {
                ArrayList<PeriodTime> shiftDetailList = new ArrayList<PeriodTime>();
                if(JSonValue != null){
                    try {
                        JSONObject reslt = new JSONObject(JSonValue);
                        JSONArray records = reslt.getJSONArray("record");
                        for(int j=0; j<records.length(); j++){
                            JSONObject record = records.getJSONObject(j);
                            JSONArray resArr = record.getJSONArray("times");
                            for(int i=0; i<resArr.length(); i++){
                                shiftDetailList.add(new PeriodTime(resArr.getJSONObject(i)));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnCamGetShiftDetailListener)ls).onCamGetShiftDetail(errCode, shiftDetailList);
                break;
            }
            case 542:
                if(ls!=null){
                    ((OnCamPublicOneTimeAreaListener)ls).onCamPublicOneTimeArea(errCode);
                }
                break;
            case 543:
                if(ls!=null){
                    ((OnCamCancelOneTimeAreaListener)ls).onCamCancelOneTimeArea(errCode);
                }
                break;
            case 544:
                if(ls!=null){
                    ((OnCamDownloadToNetdiskListener)ls).onCamDownloadToNetdisk(errCode);
                }
                break;
            case 545: {
                PublicLink Vlink = null;
                if(JSonValue!=null){
                    value = new JSONObject(JSonValue);
                    Vlink = new PublicLink(value);
                }
                if(ls!=null){
                    ((OnCamCreatePublicLinkListener)ls).onCamCreatePublicLink(errCode, Vlink);
                }
                break;
            }
            case 546: {//获取录像列表
                ArrayList<MovItem> movList1 = new ArrayList<MovItem>();
                // Recording list. It stays empty on failure, and it holds the items before the
                // first one that fails to parse.
                if(errCode == 1 && JSonValue != null){
                    try {
                        JSONArray resArr = new JSONArray(JSonValue);
                        for(int i=0; i<resArr.length(); i++){
                            movList1.add(new MovItem(resArr.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnCameraGetMovListListener)ls).onCameraGetMovList(errCode, movList1);
                break;
            }
            // The playlist URL is the raw reply text, delivered only when errCode is 1.
            case 547:
                if(errCode==1)
                    m3u8URL = JSonValue.toString();
                if (ls != null) {
                    ((OnCamGetM3u8Listener) ls).onCamGetM3u8(errCode, m3u8URL);
                }
                break;
            // The share URL is read from the "url" key. If the key is missing, the URL stays null
            // while errCode is still 1.
            case 548: {
                String videoShareLink = null;
                if(errCode==1){
                    JSONObject result = new JSONObject(JSonValue);
                    try {
                        videoShareLink = result.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ls != null) {
                    ((OnCamMakeVideoShareLinkListener) ls).onCamMakeVideoShareLink(errCode,videoShareLink);
                }
                break;
            }
            case 549: {
                String camShareLink = null;
                if(errCode==1){
                    JSONObject result = new JSONObject(JSonValue);
                    try {
                        camShareLink = result.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ls != null) {
                    ((OnCamMakeShareLinkListener) ls).onCamMakeShareLink(errCode,camShareLink);
                }
                break;
            }
            case 550:
            case 553:
                if(ls!=null)
                    ((OnCommonResListener)ls).onCommonRes(errCode);
                break;
            // Files stored on the camera. Each entry gets type 1 when its path contains ".JPG" and
            // 0 otherwise. The test is case-sensitive: "A001.JPG" gives 1, "a001.jpg" gives 0.
            case 551: {
                ArrayList<OnLineCamFile>    mCamOnLineFilesList=new ArrayList<OnLineCamFile>();
                if(errCode==1)
                {
                    try {
                        JSONArray result = new JSONArray(JSonValue);
                        if (JSonValue != null) {
                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    JSONObject json = result.getJSONObject(i);
                                    OnLineCamFile cam = new OnLineCamFile(json);
                                    if(cam.getPath().indexOf(".JPG")> -1)
                                        cam.setType(1);
                                    else
                                        cam.setType(0);
                                    mCamOnLineFilesList.add(cam);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)    ((OnCamGetOnLineFileslistListener)ls).onCamGetFileslist(errCode,mCamOnLineFilesList);
                break;
            }
            case 552:
                if(ls!=null)    ((OnCamUnpublishListener)ls).onCamUnpublish(errCode);
                break;
            case 769://网络硬盘上传文件
                if (ls != null) {
                    ((OnNetdiskBeginUploadListener) ls).onNetdiskBeginUpload(errCode,value);
                }
                break;
            // Unlike most list cases, the list is null when the request failed and empty only when
            // the server returned an empty array.
            case 770: {//网络硬盘上传列表
                ArrayList<UploadFile>    map = null;
                if(errCode==1&&JSonValue!=null)
                {
                    map = new ArrayList<UploadFile>();
                    try {
                        JSONArray data = new JSONArray(JSonValue);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject itemd = data.getJSONObject(i);
                            UploadFile file = new UploadFile(itemd);
                            map.add(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ls != null) {
                    ((OnNetdiskListUploadListener) ls).onNetdiskListUpload(errCode,map);
                }
                break;
            }
            case 771://网络硬盘删除文件
                if (ls != null) {
                    ((OnNetdiskDeleteUploadListener) ls).onNetdiskDeleteUpload(errCode,value);
                }
                break;
            case 772://网络硬盘停止文件
                if (ls != null) {
                    ((OnNetdiskStopUploadListener) ls).onNetdiskStopUpload(errCode);
                }
                break;
            case 773://网络硬盘继续文件
                if (ls != null) {
                    ((OnNetdiskContinueUploadListener) ls).onNetdiskContinueUpload(errCode);
                }
                break;
            // Thumbnail reply from the single-track queue; params[1] is the pos given to
            // netdiskGetThumbnail.
            case 775: {
                String tnumburl = null;
                if(JSonValue!=null)
                    tnumburl = JSonValue.toString();
                if(ls!=null){
                    ((OnNetdiskGetThumbnailListener)ls).onNetdiskGetThumbnail(errCode, tnumburl,params[1]);
                }
                // Apart from stopAllTask, this is the only place the queue slot is released;
                // flushTask then starts the next waiting thumbnail. Without these two lines, the
                // queue would stall after the first thumbnail.
                mActiveTaskCount--;
                flushTask();
                break;
            }
            // All netdiskSendCmd replies go to the one registered listener, with the caller's iCmd
            // from params[1]. The per-call listener is passed along for that handler to use.
            case 776://网络硬盘发送命令
                if (mOnNetdiskSendCmdListener != null) {
                    mOnNetdiskSendCmdListener.onNetdiskSendCmd(params[1],errCode,JSonValue,ls);
                }
                break;
            case 777:
                if(ls!=null)
                    ((OnCommonResListener)ls).onCommonRes(errCode);
                break;
            case 1025:
                if(ls!=null)
                    ((OnPublicAddLiveListener)ls).onPublicAddLive(errCode);
                break;
            case 1026: {
                int counter = 0;
                if(errCode==1)
                    counter = Integer.valueOf(JSonValue.toString());
                if(ls!=null)
                    ((OnPublicGetLiveListener)ls).onPublicGetLive(camera_id, errCode,counter);
                break;
            }
            case 1027: {
                int counter2 = 0;
                if(errCode==1)
                    counter2 = Integer.valueOf(JSonValue.toString());
                if(ls!=null)
                    ((OnPublicGetCurrentLiveListener)ls).onPublicGetCurrentLive(errCode,counter2);
                break;
            }
            case 1031: {
                LiveAddr moveurl2 = null;
                if (JSonValue != null) {
                    value = new JSONObject(JSonValue);
                    moveurl2 = new LiveAddr(value);
                }
                if(ls!=null)
                    ((OnPublicGetMoveListener)ls).onPublicGetMove(errCode,moveurl2);
                break;
            }
            case 1032: {
                ArrayList<StreamDay> daysArr2 = new ArrayList<StreamDay>();
                if (JSonValue != null) {
                    try {
                        JSONObject result = new JSONObject(JSonValue);
                        JSONArray days = result.getJSONArray("days");
                        for (int i = 0; i < days.length(); i++) {
                            JSONObject joson = days.getJSONObject(i);
                            daysArr2.add(new StreamDay(joson));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnPublicGetMoveAreaListener)ls).onPublicGetMoveArea(errCode,daysArr2);
                break;
            }
            case 1040: {
                LiveAddr publicAddr = null;
                if (errCode == 1 && JSonValue != null) {
                    value = new JSONObject(JSonValue);
                    publicAddr = new LiveAddr(value);
                }
                if(ls!=null)
                    ((OnPublicGetPublicSeeListener)ls).onPublicGetPublicSee(errCode,publicAddr);
                break;
            }
            case 1041: {
                ArrayList<PeriodTime> publicShiftDetailList = new ArrayList<PeriodTime>();
                if(JSonValue != null){
                    try {
                        JSONObject reslt = new JSONObject(JSonValue);
                        JSONArray records = reslt.getJSONArray("record");
                        for(int j=0; j<records.length(); j++){
                            JSONObject record = records.getJSONObject(j);
                            JSONArray resArr = record.getJSONArray("times");
                            for(int i=0; i<resArr.length(); i++){
                                publicShiftDetailList.add(new PeriodTime(resArr.getJSONObject(i)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnPublicGetShiftDetailListener)ls).onPublicGetShiftDetail(errCode, publicShiftDetailList);
                break;
            }
            case 1042: {
                ArrayList<MovItem> movList = new ArrayList<MovItem>();
                if(errCode == 1 && JSonValue != null){
                    try {
                        JSONArray resArr = new JSONArray(JSonValue);
                        for(int i=0; i<resArr.length(); i++){
                            movList.add(new MovItem(resArr.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnPublicGetMovListListener)ls).onPublicGetMovList(errCode, movList);
                break;
            }
            case 1043: {
                UserInfo ownerInfo = null;
                if(errCode == 1 && JSonValue != null){
                    ownerInfo = new UserInfo(new JSONObject(JSonValue));
                }
                if(ls!=null)
                    ((OnPublicSeeCameraUserInfoListener)ls).onPublicSeeCameraUserInfo(errCode, ownerInfo);
                break;
            }
            // Public command replies go to mOnPublicSendCmdListener with the iCmd from params[1];
            // this branch runs only when a per-call listener was given.
            case 1044:
                if(ls!=null)
                    mOnPublicSendCmdListener.onPublicSendCmd(params[1],errCode,JSonValue,ls);
                break;
            case 1045: {
                PublicLink link = null;
                if(JSonValue != null){
                    link = new PublicLink(new JSONObject(JSonValue));
                }
                if(ls!=null)
                    ((OnPublicMakeShareLinkForCameraListener)ls).onPublicMakeShareLinkForCamera(errCode, link);
                break;
            }
            case 1046: {
                PublicLink link2 = null;
                if(JSonValue != null){
                    link2 = new PublicLink(new JSONObject(JSonValue));
                }
                if(ls!=null)
                    ((OnPublicMakeShareLinkForVideoListener)ls).onPublicMakeShareLinkForVideo(errCode, link2);
                break;
            }
            case 1048:
                m3u8URL = null;
                if(errCode==1)
                    m3u8URL = JSonValue.toString();
                if (ls != null) {
                    ((OnPublicGetM3u8Listener) ls).onPublicGetM3u8(errCode, m3u8URL);
                }
                break;
            // Public camera list: records under "record", each marked public. mPublicCamList is
            // rebuilt only on success.
            case 1049: {
                if(errCode==1){
                    mPublicCamList = new ArrayList<CloudCamListItem>();
                    JSONObject result = new JSONObject(JSonValue);
                    if (JSonValue != null) {
                        try {
                            JSONArray jsons = result.getJSONArray("record");
                            for (int i = 0; i < jsons.length(); i++) {
                                try {
                                    JSONObject jitem = jsons.getJSONObject(i);
                                    CloudCamListItem cam = new CloudCamListItem(jitem);
                                    cam.setIsPublic(1);
                                    mPublicCamList.add(cam);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(ls!=null)
                    ((OnCamGetPublicCameralistListener)ls).onCamGetPublicCameralist(errCode, mPublicCamList);
                break;
            }
            // Host reply from getAPIHost, built only on success and passed to the listener without
            // being stored.
            case 1050: {
                HostInfo hostInfo = null;
                if(errCode == 1){
                    hostInfo=new HostInfo(new JSONObject(JSonValue));
                }
                if(ls!=null)
                    ((OnGetAPIHostlistListener)ls).onGetAPIHost(errCode,hostInfo);
                break;
            }
            case 1051: {
                StreamInfo streamInfo = null;
                if(errCode==1)
                {
                    value = new JSONObject(JSonValue);
                    streamInfo= new StreamInfo(value);
                }
                if(ls!=null)
                    ((OnPublicGetStreamInfoListener)ls).onPublicGetStreamInfo(errCode,streamInfo);
                break;
            }
            case 1052:
                if(errCode==1)
                {
                    JSonValue.toString();
                }

                if(ls!=null)
                    ((OnAddCameraDirectInfoListener)ls).OnAddCameraDirectInfo(
                            errCode);

                break;

            case 1053: {
                PhotoItem item = null;
                if(errCode==1){
                    item=new PhotoItem(new JSONObject(JSonValue));
                }
                if(ls!=null){
                    ((OnCamGetAppStartListener)ls).OnCamGetAppStart(errCode, item);
                }
                break;
            }

            // Host reply from getServerHost, passed to the listener only; mHostInfo changes only
            // when loadHostInfo is called.
            case 1054: {
                HostInfo2 hostInfo2 = null;
                if(errCode == 1){
                    hostInfo2=new HostInfo2(new JSONObject(JSonValue));
                }
                if(ls!=null)
                    ((OnGetServerHostlistListener)ls).onGetServerHost(errCode,hostInfo2);
                break;
            }

            case 1055:
                if(ls!=null)
                    ((OnCommonResListener)ls).onCommonRes(errCode);
                break;

            case 1056:
                if(ls!=null)
                    ((OnTesturlStringListener)ls).onTesturlString(errCode,JSonValue);
                break;

            case 1281:
                if(ls!=null)
                    ((OnVideoStartTaskActionListener)ls).onVideoStartTaskAction(errCode);
                break;

            case 1282: {
                String actionid=null;
                if(errCode==1)
                    actionid=JSonValue.toString();
                if(ls!=null)
                    ((OnVideoAddTaskActionListener)ls).onVideoAddTaskAction(errCode,actionid);
                break;
            }

            case 1283: {
                String videotaskid=null;
                if(errCode==1)
                    videotaskid=JSonValue.toString();
                if(ls!=null)
                    ((OnVideoAddTaskListener)ls).onVideoAddTask(errCode,videotaskid);
                break;
            }

            // Background music list from the "list" array. It is null on failure and may be
            // partial if an entry fails to parse.
            case 1284: {
                ArrayList<NetdiskFile> list = null;
                if(errCode==1){
                    JSONObject tmp=new JSONObject(JSonValue);
                    list = new ArrayList<NetdiskFile>();
                    try {
                        JSONArray jsonArr=tmp.getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++)
                            list.add(new NetdiskFile(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(ls!=null){
                    ((OnVideoGetCommonBGMusicListener)ls).onVideoGetCommonBGMusic(errCode,list);
                }
                break;
            }

            // Same parsing as 1284, but the listener also gets a total: the number of parsed
            // entries, or 0 when the list is null.
            case 1285: {
                ArrayList<NetdiskFile> mybgmlist = null;
                if(errCode==1){
                    JSONObject tmp=new JSONObject(JSonValue);
                    mybgmlist = new ArrayList<NetdiskFile>();
                    try {
                        JSONArray jsonArr=tmp.getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++)
                            mybgmlist.add(new NetdiskFile(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int list_total = mybgmlist == null ? 0 : mybgmlist.size();
                if(ls!=null){
                    ((OnVideoGetMyBGMusicListener)ls).onVideoGetMyBGMusic(errCode,mybgmlist,list_total);
                }
                break;
            }

            // Snapshot list from videoGetSnapCover, parsed from "list" like the music lists.
            case 1286: {
                ArrayList<NetdiskFile> snaplist = null;
                if(errCode==1){
                    JSONObject tmp=new JSONObject(JSonValue);
                    snaplist = new ArrayList<NetdiskFile>();
                    try {
                        JSONArray jsonArr=tmp.getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++)
                            snaplist.add(new NetdiskFile(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null){
                    ((OnVideoGetSnapCoverListener)ls).onVideoGetSnapCover(errCode,snaplist);
                }
                break;
            }

            case 1537: {
                List<ModuleInfo>    listResult = null;
                int totalRecords=0;
                if(errCode==1)
                {
                    // The anonymous subclass supplies instanceObj, so each JSON entry becomes a
                    // ModuleInfo. The total record count comes from the same result object.
                    AdvSearchResult<ModuleInfo> result = new AdvSearchResult<ModuleInfo>(new JSONObject(JSonValue)) {
                        @Override
                        public ModuleInfo instanceObj(JSONObject obj) {
                            return new ModuleInfo(obj);
                        }
                    };
                    totalRecords = result.getTotalRecords();
                    listResult = result.getList();
                }
                if(ls!=null)    ((OnGetSoftListener)ls).onGetSoft(errCode,listResult,totalRecords);
                break;
            }

            case 1793: {
                ArrayList<Channel> channels = new ArrayList<Channel>();
                if(errCode==1){
                    try {
                        JSONArray resArr = new JSONArray(JSonValue);
                        for(int i=0; i<resArr.length(); i++){
                            channels.add(new Channel(resArr.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnGetMyChannelListener)ls).onGetMyChannel(errCode, channels);
                break;
            }

            // Both values come from one reply. If "post_id" is missing, the exception skips
            // reading "id", so both stay -1; if only "id" is missing, postId is set and channelId
            // stays -1.
            case 1794: {
                int channelId = -1;
                int postId = -1;
                if(errCode==1){
                    try {
                        postId = new JSONObject(JSonValue).getInt("post_id");
                        channelId = new JSONObject(JSonValue).getInt("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnCreateChannelListener)ls).onCreateChannel(errCode, channelId, postId);
                break;
            }

            case 1795:
            case 1796:
                if(ls!=null)
                    ((OnCommonResListener)ls).onCommonRes(errCode);
                break;

            // The post id is the whole reply text read as an integer; text that does not parse
            // leaves -1.
            case 1797: {
                int pid = -1;
                if(errCode==1){
                    try {
                        pid = Integer.parseInt(JSonValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(ls!=null)
                    ((OnPublishCameraPostListener)ls).onPublishCameraPost(errCode, pid);
                break;
            }

            // Reply to fetchExchangeList, which uses REQUEST_LATEST_CACHE_BOTH, so this can run
            // twice per request. The list is built only when a listener exists, is null on failure
            // and can be partial if an entry fails.
            case 2049:
                if(ls != null){
                    ArrayList<ExchangeInfo> listExchange = null;
                    if(errCode == 1){
                        try {
                            listExchange = new ArrayList<ExchangeInfo>();
                            JSONArray resArr = new JSONArray(JSonValue);
                            for(int i=0; i<resArr.length(); i++){
                                listExchange.add(new ExchangeInfo(resArr.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ((OnFetchExchangeListListener)ls).onFetchPointList(errCode,listExchange);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Creates the cache manager, the listener map and the client type, then stores the context.
     * getDeviceId needs Android's phone-state permission.
     */
    private CloudController(Context context) {
        dbManger = new CloudDBManager(context);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();
        if(id != null){
            try {
                // Ids longer than ten characters are cut to their last ten. Example:
                // "123456789012345" becomes "6789012345", giving mClientType "android_6789012345".
                if(id.length()>10){
                    id = id.substring(id.length()-10, id.length());
                }
            } catch (Exception e) {

            }
        }
        // Created here, before any use, so setOnUserOffLister and notifyLastMsg can use the map
        // without a null check.
        mOnUserOffLineListener=new WeakHashMap<OnUserOffLineListener, Integer>();
        // A null device id is joined as text, which gives "android_null".
        mClientType = "android_"+id;
        setContext(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared controller, creating it from the application context on first use, so the
     * context passed on later calls has no effect.
     */
    public static CloudController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CloudController(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Same lazy creation as getInstance, but stored in a separate field, so the service side gets
     * its own controller with its own session and queues.
     */
    public static CloudController getInstanceForService(Context context) {
        if (mServiceInstance == null) {
            mServiceInstance = new CloudController(context.getApplicationContext());
        }
        return mServiceInstance;
    }


    /**
     * Builds a new HttpRemote for every call, with the host and port from CloudDefine and the
     * timeouts and retry count set here. The host is read anew each time, so a host change applies
     * to the next request.
     */
    private HttpRemote newHttpRemote() {
        HttpRemote httpRemote = new HttpRemote();
        httpRemote.setHost(CloudDefine.getHost());
        httpRemote.setPort(CloudDefine.SETTING_PORT);
        httpRemote.setConnectionTimeout(10 * 1000);
        httpRemote.setReadTimeout(15 * 1000);
        httpRemote.setMaxRetryTimes(2);
        return httpRemote;
    }

    /**
     * Query map for the user module; callers add a "do" entry naming the action. The other
     * create*Params helpers differ only in the "mod" value, and each returns a new map, so no two
     * requests share one.
     */
    private HashMap<String, String> createUserModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "user");

        return getParams;
    }

    private HashMap<String, String> createExchangeModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "jifen");

        return getParams;
    }

    private HashMap<String, String> createCameraModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "camera");

        return getParams;
    }

    private HashMap<String, String> createNetDiskParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "netdisk");

        return getParams;
    }

    private HashMap<String, String> createPublicModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "public");

        return getParams;
    }

    private HashMap<String, String> createSoftwareModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "software");

        return getParams;
    }

    private HashMap<String, String> createVideoModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "video");
        return getParams;
    }

    private HashMap<String, String> createVideoClipModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "clip");
        return getParams;
    }

    private HashMap<String, String> createChannelModeParams() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        getParams.put("mod", "channel");
        return getParams;
    }



    /**
     * Signs a post map for the current session by adding sid, a time value t and mhash. It must
     * run after every other post value is set, because values added later are not covered by
     * mhash. Without a sid it adds nothing, and the request goes out unsigned.
     */
    private void addPostCert(Map<String, String> postParams) {
        Date date = new Date();
        // Keeps only the low eight bits of the millisecond clock, so t always lies between 0 and
        // 255.
        long timeStamp = date.getTime() & 0x00FF;

        if (mLoginInfo.getSid() == null || mLoginInfo.getSid().length() == 0) {
            return;
        }
        postParams.put("sid", mLoginInfo.getSid());
        postParams.put("t", String.valueOf(timeStamp));
        // mhash is computed after sid and t are in the map, so both values are part of what is
        // hashed.
        postParams.put("mhash", getMapHash(postParams));

    }
    /**
     * Copy of a post map without sid, t and mhash. Cache keys are built from this copy, because t
     * changes between calls and would otherwise make every lookup miss.
     */
    private Map<String, String> removePostCert(Map<String, String> postParams) {
        Map<String, String> result = new HashMap<String, String>();
        result.putAll(postParams);
        result.remove("sid");
        result.remove("t");
        result.remove("mhash");
        return result;
    }
    // 按键名排序拼接所有参数值，再加上token做MD5
    private String getMapHash(Map<String, String> map) {
        final Map<String, String> myMap = map;
        String merge = "";
        // Ordering uses plain String.compareTo, so it follows character codes and uppercase keys
        // sort before lowercase ones. Example: {camera_id: "c1", sid: "S", t: "42"} sorts to
        // camera_id, sid, t and joins to "c1S42", to which the token is added before hashing.
        ArrayList<String> keys = new ArrayList<String>(myMap.keySet());

        Comparator<String> comp = new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        };

        Collections.sort(keys, comp);


        for(String str : keys) {
            merge += myMap.get(str);
        }

        // A null token is appended as the text "null".
        merge += mLoginInfo.getToken();

        return MD5.Encode16(merge);
    }

    /**
     * Pairs a queued CloudTask with the Integer array it will be executed with, so flushTask can
     * start it later.
     */
    private class Request {

        public Request(CloudTask tsk, Integer[] prms) {
            task = tsk;
            params = prms;
        }

        public CloudTask task;
        public Integer[] params;
    }

    /**
     * Number of thumbnail requests started by flushTask and not yet answered. Only the 775 case
     * decrements it, and stopAllTask resets it to 0.
     */
    private int mActiveTaskCount = 0;
    /**
     * A limit of 1 makes thumbnail requests run strictly one at a time.
     */
    private int mMaxTaskCount = 1;
    /**
     * Running number used only in flushTask's log lines.
     */
    private int taskCntTest = 0;
    /**
     * Clears the thumbnail queue, resets its counter, and cancels the current thumbnail task and
     * every task still listed in mTasks. This method itself calls no listener.
     */
    public void stopAllTask() {
        mSingleTrackTasks.clear();
        mActiveTaskCount = 0;
        if(curSingleTrackRequest!=null){
            curSingleTrackRequest.task.cancel(true);
        }
        for (CloudTask task : mTasks) {
            if(task!=null)
                task.cancel(true);
        }
        mTasks.clear();
        Log.d(TAG, "stopAllTask");
    }

    /**
     * Starts the front thumbnail request when fewer than mMaxTaskCount are active, at most one per
     * call. Each later start comes from the 775 reply calling this method again.
     */
    private void flushTask() {
        if (mActiveTaskCount < mMaxTaskCount && !mSingleTrackTasks.isEmpty()) {
            mActiveTaskCount++;
            curSingleTrackRequest = mSingleTrackTasks.getFirst();

            // Logs the cmd value when the post map has one; otherwise it logs the whole post map.
            if (curSingleTrackRequest.task.postParams.get("cmd") != null) {
                Log.v(TAG, "Single-track Task(" + (taskCntTest++) + "):" + curSingleTrackRequest.task.postParams.get("cmd"));
            } else {
                Log.v(TAG, "Single-track Task(" + (taskCntTest++) + "):" + curSingleTrackRequest.task.postParams.toString());
            }

            // Taken off the queue before it runs, so the queue only ever holds requests that have
            // not started.
            mSingleTrackTasks.remove(curSingleTrackRequest);
            curSingleTrackRequest.task.executeOnThreadPool(curSingleTrackRequest.params);
        }
    }

    /**
     * Registers without a group; the -1 keeps groupId out of the request.
     */
    @Override
    public void userRegister(String username, String email, String password, OnUserRegisterListener ls) {
        userRegister(-1, username, email, password, ls);
    }
    public void userRegister(int groupId, String username, String email, String password, OnUserRegisterListener ls) {

        HashMap<String, String> postParams = new HashMap<String, String>();
        HashMap<String, String> getParams = createUserModeParams();

        getParams.put("do", "reg");
        if (groupId != -1) {
            postParams.put("groupId", ""+groupId);
        }
        // Only the MD5.Encode16 form of the password is sent. userLogin, mobileNumberReg and
        // resetPasswordByEmail apply the same function, so they must stay in step for stored and
        // sent values to match.
        postParams.put("password", MD5.Encode16(password));
        postParams.put("email", email);
        postParams.put("username", username);


        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                257 });
    }

    /**
     * Sends the login name and the hashed password with no signature. The 258 case then fills
     * mLoginInfo, which every later addPostCert call depends on.
     */
    @Override
    public void userLogin(String email, String password, OnUserLoginListener ls) {

        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();

        getParams.put("do", "login");
        postParams.put("password", MD5.Encode16(password));
        postParams.put("loginName", email);
        // Identifies this device with the value fixed in the constructor.
        postParams.put("clientType", mClientType);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);

        task.executeOnThreadPool(new Integer[] { 258 });

    }

    @Override
    public void userCerLogin(int code) {

    }

    /**
     * Signed logout with no listener. Code 260 has no case in onReceiveData, so the reply only
     * goes through the off-line check, and mLoginInfo is not cleared here.
     */
    @Override
    public void userLogout() {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "logout");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, null);
        task.executeOnThreadPool(new Integer[] {
                260 });
    }

    @Override
    public void userGetInfo() {

    }

    @Override
    public void userMdfInfo(int code, JSONObject obj) {

    }

    @Override
    public void userMdfPW(int code, JSONObject obj) {

    }

    @Override
    public void userExist(String email, OnUserExistListener ls) {

        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();

        getParams.put("do", "isExistUser");
        if(email.matches(".+@.+\\..+")){
            postParams.put("email", email);
        }else{
            postParams.put("username", email);
        }

        CloudTask task = new CloudTask(this, getParams, postParams, ls);

        task.executeOnThreadPool(new Integer[] { 264 });

    }
    /**
     * Same existence check by mobile number, answered by the same 264 case.
     */
    public void userPhoneExist(String mobileNumber, OnUserExistListener ls) {

        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();

        getParams.put("do", "isExistUser");
        postParams.put("mobileNumber", mobileNumber);

        CloudTask task = new CloudTask(this, getParams, postParams, ls);

        task.executeOnThreadPool(new Integer[] { 264 });

    }
    /**
     * Registers a camera for the signed-in user. On errCode -20000 the listener gets the server's
     * message text.
     */
    @Override
    public void camRegister(String camera_key, String camera_id, String camera_name, OnCamRegisterListener ls) {

        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "reg");
        postParams.put("camera_key", camera_key);
        postParams.put("camera_id", camera_id);
        postParams.put("camera_name", camera_name);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                513 });

    }

    @Override
    public void camSetSts(int code, JSONObject obj) {

    }

    @Override
    public void camLogin(int code, JSONObject obj) {

    }

    @Override
    public void camLogout(int code, JSONObject obj) {

    }

    /**
     * Cancels a camera. Right after starting the request, and before its reply arrives, it drops
     * the cached camera list group and the in-memory buffers, so the next camera list comes from
     * the server.
     */
    @Override
    public void camLogoff(String camera_id, OnCamLogoffListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "cancel");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                517 });
        removeCache(521);
        clearBuffer();
    }

    /**
     * Sends a command to a camera. secCmd and value are not sent; they travel in the request array
     * and come back in onCamCtrl.
     */
    @Override
    public void camCtrl(String camera_id, String cmd, int secCmd, int value, OnCamCtrlListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "sendcommand");
        postParams.put("camera_id", camera_id);
        postParams.put("cmd", cmd);
        // Every command except those containing fd_list_files is marked async. Its first reply is
        // then an invoke id that getHttpResponse polls through asyncGetResult, while fd_list_files
        // returns its result directly.
        if(!cmd.matches(".*fd_list_files.*")){
            postParams.put("async", "async");
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] { 518 ,secCmd,value});

    }

    /**
     * Marked async, so the reply is polled through asyncGetResult before onCamPublish is called.
     */
    @Override
    public void camPublish(String camera_id, OnCamPublishListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "publish");
        postParams.put("camera_id", camera_id);
        postParams.put("async", "async");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] { 519 });
    }

    @Override
    public void camUnpublish(String camera_id, OnCamUnpublishListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "unpublish");
        postParams.put("camera_id", camera_id);
        postParams.put("async", "async");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                520 });
    }

    //获取积分兑换列表
    public void fetchExchangeList(OnFetchExchangeListListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createExchangeModeParams();
        getParams.put("do", "myExchange");
        addPostCert(postParams);
        // Uses REQUEST_LATEST_CACHE_BOTH, so the listener can be called first with the cached list
        // and again with the server's.
        CloudTask task = new CloudTask(this, getParams, postParams,REQUEST_LATEST_CACHE_BOTH, ls);
        task.executeOnThreadPool(new Integer[] {
                2049 });
    }
    //获取摄像机列表缓存
    public ArrayList<CloudCamListItem> camgetCameraListBuff(){
        // Returns the live buffer, not a copy. It is null before the first camera list reply and
        // after clearBuffer.
        return mCameraList;
    }
    //获取摄像机列表
    public ArrayList<CloudCamListItem> camGetCameralist(OnCamGetCameralistListener ls) {
        return camGetCameralist(null, ls);
    }
    /**
     * Starts the request and returns at once with the buffer as it is now: the previous result, or
     * null. The new list reaches the listener, possibly twice (cache first, then server). A
     * non-null camera_id is added to the request.
     */
    @Override
    public ArrayList<CloudCamListItem> camGetCameralist(String camera_id, OnCamGetCameralistListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "cameralist");
        if (camera_id != null) {
            postParams.put("camera_id", camera_id);
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams,REQUEST_LATEST_CACHE_BOTH, ls);
        task.executeOnThreadPool(new Integer[] {
                521 });
        return mCameraList;
    }

    /**
     * Fetches one camera's status with cache-then-server delivery. The method returns mCameraList
     * as it is now; the status itself arrives through onCamGetSts.
     */
    public ArrayList<CloudCamListItem>  camGetCameraStatus(String camId,OnCamGetStsListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getStatus");
        postParams.put("camera_id", camId);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams,REQUEST_LATEST_CACHE_BOTH, ls);
        task.executeOnThreadPool(new Integer[] {
                560 });
        return mCameraList;
    }
    //获取公共摄像机列表
    @Override
    public ArrayList<CloudCamListItem> camGetPublicCameralist(OnCamGetPublicCameralistListener ls) {
        // A type of -1 leaves out type, page and listRows, so the 1 and 1000 given here are not
        // sent.
        return camGetPublicCameralist(-1,1,1000, null, ls);
    }
    /**
     * Same unpaged request with a keywords value added.
     */
    public ArrayList<CloudCamListItem> camSearchPublicCameralist(String keywords, OnCamGetPublicCameralistListener ls) {
        return camGetPublicCameralist(-1,1,1000, keywords, ls);
    }
    public ArrayList<CloudCamListItem> camGetPublicCameralist(int type,int page,int listRows, OnCamGetPublicCameralistListener ls) {
        return camGetPublicCameralist(type, page, listRows, null, ls);
    }
    /**
     * Unsigned, because there is no addPostCert call, so it works without a session. Paging is
     * sent only when type is not -1. It returns mPublicCamList as it was before this reply.
     */
    public ArrayList<CloudCamListItem> camGetPublicCameralist(int type,int page,int listRows,String keywords, OnCamGetPublicCameralistListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "publicCameralist");
        if (type != -1) {
            postParams.put("type", ""+type);
            postParams.put("page", ""+page);
            postParams.put("listRows", ""+listRows);
        }
        if(keywords!=null){
            postParams.put("keywords", keywords);
        }
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1049 });
        return mPublicCamList;
    }


    /**
     * Unsigned public request, answered by case 1053 with a PhotoItem on success.
     */
    public void getAPPStart(OnCamGetAppStartListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getAPPStart");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1053 });
    }


    /**
     * Signed favorite list request. It returns the current mFavoriteList at once, and the 533 case
     * replaces that list on success.
     */
    @Override
    public ArrayList<CloudCamListItem> GetFavoriteList(OnGetFavoriteListListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getFavorit");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                533 });
        return mFavoriteList;
    }

    /**
     * Live address request, answered by case 524, which builds a LiveAddr on success.
     */
    @Override
    public void camGetSee(String camera_id, OnCamLiveAddrListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();

        getParams.put("do", "see");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                524 });
    }

    /**
     * Starts uploading a camera file, with path, size and creation time taken from camFile. Marked
     * async, so the reply is polled before onNetdiskBeginUpload is called.
     */
    @Override
    public void netdiskBeginUpload(String camera_id, CamFile camFile, String pId, OnNetdiskBeginUploadListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        String path = camFile.getPath();
        getParams.put("do", "uploadToNetdisk");
        postParams.put("camera_id", camera_id);
        postParams.put("path", path);
        postParams.put("size", camFile.getSize());
        postParams.put("lastmodifytime", camFile.getCreateTime());
        postParams.put("pId",pId);
        postParams.put("async", "async");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                769 });
    }

    @Override
    public void netdiskListUpload(String camera_id, OnNetdiskListUploadListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();

        getParams.put("do", "listUpload");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                770 });
    }

    @Override
    public void netdiskDeleteUpload(String camera_id, String path, OnNetdiskDeleteUploadListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();

        getParams.put("do", "deleteUpload");
        postParams.put("camera_id", camera_id);
        postParams.put("path", path);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                771 });
    }

    /**
     * Stream relay query sent under the user module and answered by case 292.
     */
    public void getRelay(String stream_id, OnRelayListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "getRelay");
        postParams.put("stream_id", stream_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                292 });
    }
    @Override
    public void netdiskUploadNow(String camera_id, String path, OnNetdiskUploadNowListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        getParams.put("do", "uploadNow");
        postParams.put("camera_id", camera_id);
        postParams.put("path", path);
        postParams.put("async", "async");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                774 });
    }

    @Override
    public void netdiskStopUpload(String camera_id, String path, OnNetdiskStopUploadListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        getParams.put("do", "stopUpload");
        postParams.put("camera_id", camera_id);
        postParams.put("path", path);
        postParams.put("async", "async");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                772 });
    }

    @Override
    public void netdiskContinueUpload(String camera_id, String path, OnNetdiskContinueUploadListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        getParams.put("do", "UploadContinue");
        postParams.put("camera_id", camera_id);
        postParams.put("path", path);
        postParams.put("async", "async");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                773 });
    }

    // 缩略图请求排在单轨队列最前面，逐个执行
    @Override
    public void netdiskGetThumbnail(String camera_id, String path,String dirID, int pos, OnNetdiskGetThumbnailListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        getParams.put("do", "getThumbnail");
        postParams.put("camera_id", camera_id);
        postParams.put("path", path);
        postParams.put("thumbnail", dirID);
        addPostCert(postParams);
        // The task is built now but not executed; its constructor already adds it to mTasks, so
        // stopAllTask reaches it while it waits.
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        Integer[] params = {
                775,pos };
        // Inserted at index 0, so the newest request runs first. Example: while one thumbnail
        // runs, requests for pos 0, 1 and 2 queued in that order start as 2, 1, 0.
        mSingleTrackTasks.add(0, new Request(task, params));
        flushTask();
    }

    /**
     * Recording address at a given datetime, answered by case 526.
     */
    @Override
    public void camGetMove(String camera_id, String datetime, OnCamGetMoveListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();

        getParams.put("do", "getMove");
        postParams.put("camera_id", camera_id);
        postParams.put("datetime", datetime);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                526 });
    }

    /**
     * Default form that always asks the server and skips the cache read.
     */
    public void netdiskSendCmd(int iCmd, String cmd, String cmdParams, Object ls) {
        netdiskSendCmd(iCmd,cmd,cmdParams,REQUEST_LATEST_ONLY,ls);
    }
    /**
     * request_type lets the caller use the cache. saveCache files these replies under iCmd rather
     * than 776, so removeCache(iCmd) clears them.
     */
    @Override
    public void netdiskSendCmd(int iCmd, String cmd, String cmdParams, int request_type, Object ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        getParams.put("do", "sendcmd");
        postParams.put("cmd", cmd);
        if (cmdParams != null) {
            postParams.put("cmdparas", cmdParams);
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, request_type, ls);
        task.executeOnThreadPool(new Integer[] {
                776,iCmd });
    }

    @Override
    public void camGetMoveArea(String camera_id, OnCamGetMoveAreaListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getMoveArea");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                528 });
    }

    @Override
    public void camGetShiftTime(String camera_id, String day, OnCamGetShiftTimeListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getshifttime");
        postParams.put("camera_id", camera_id);
        postParams.put("day", day);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                527 });
    }

    /**
     * Sends all settings together, with ispublic and type as decimal text. The 523 case reports
     * only errCode, with a null result.
     */
    @Override
    public void camSetting(String camera_id, String camera_name,
                           int ispublic, int type, String description, OnCamSettingListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "setting");
        postParams.put("camera_id", camera_id);
        postParams.put("camera_name", camera_name);
        postParams.put("ispublic", ""+ispublic);
        postParams.put("description", description);
        postParams.put("type", ""+ type);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                523 });
    }
    /**
     * Sets the auto-sync flag; case 550 answers with the shared onCommonRes handler.
     */
    public void camSetAutoSyncStatus(String camera_id,int file_sync,OnCommonResListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "setAutoSyncStatus");
        postParams.put("camera_id", camera_id);
        postParams.put("file_sync", ""+file_sync);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                550 });

    }
    /**
     * Reads mViewsRecord without a request; returns 0 when the camera has no entry.
     */
    public int publicGetLiveFromBuff(String camera_id) {
        return mViewsRecord.get(camera_id)==null?0:mViewsRecord.get(camera_id);
    }

    /**
     * Reads mLivesRecord without a request; returns 0 when the camera has no entry.
     */
    public int publicGetCurrentLiveFromBuff(String camera_id) {
        return mLivesRecord.get(camera_id)==null?0:mLivesRecord.get(camera_id);
    }
    /**
     * Requests the count and returns the buffered value at once. The fresh count, read as an
     * integer from the reply text in case 1027, goes only to the listener.
     */
    @Override
    public int publicGetCurrentLive(String camera_id, OnPublicGetCurrentLiveListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getCurrentLive");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1027 });
        return publicGetCurrentLiveFromBuff(camera_id);
    }

    /**
     * Shares a camera with several users. The ids are joined with commas and the trailing comma is
     * cut off, so {"3","7"} becomes "3,7". With uids null, nothing is sent and the listener is
     * never called.
     */
    @Override
    public void camShare(String camera_id, String[] uids, String subject,
                         String content, OnCamShareListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        String userList="";
        if(uids!=null){
            for(String uid : uids){
                userList+=uid+",";
            }
            userList=userList.substring(0, userList.length()-1);
            getParams.put("do", "share");
            postParams.put("camera_id", camera_id);
            postParams.put("uids", userList);
            postParams.put("subject", subject);
            postParams.put("content", content);
            addPostCert(postParams);
            CloudTask task = new CloudTask(this, getParams, postParams, ls);
            task.executeOnThreadPool(new Integer[] {
                    535 });
        }
    }

    @Override
    public void camCancelShare(String camera_id, OnCamCancelShareListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "cancelCameraShare");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                536 });
    }

    @Override
    public void camGetFavoritCamera() {

    }

    @Override
    public void camGetUserCameraIds(OnCamGetUserCameraIdsListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getUserCameraIds");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                537 });

    }

    @Override
    public void camGetFavorit() {

    }

    /**
     * Unsigned: the owner info of a public camera is fetched without a session and answered by
     * case 1043.
     */
    @Override
    public void publicSeeCameraUserInfo(String camera_id, OnPublicSeeCameraUserInfoListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "publicSeeCameraUserInfo");
        postParams.put("camera_id", camera_id);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1043 });
    }

    @Override
    public void publicGetCameraMap(String camera_id) {

    }

    /**
     * Signed, unlike publicSeeCameraUserInfo, and answered by case 1040 with a LiveAddr on
     * success.
     */
    @Override
    public void publicPublicSee(String camera_id, OnPublicGetPublicSeeListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "publicSee");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1040 });

    }

    @Override
    public void publicGetGetShiftTime(String camera_id, String day) {

    }

    /**
     * Public-module form of camGetMove, answered by case 1031, which builds a LiveAddr whenever
     * text is present.
     */
    @Override
    public void publicGetMove(String camera_id, String datetime, OnPublicGetMoveListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getMove");
        postParams.put("camera_id", camera_id);
        postParams.put("datetime", datetime);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1031 });
    }

    @Override
    public void publicGetMoveArea(String camera_id, OnPublicGetMoveAreaListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getMoveArea");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1032 });
    }


    @Override
    public void publicCurrent(String camera_id) {

    }

    // 轮询异步命令的执行结果，最多10次
    private Object asyncGetResult(String camera_id,
                                  String invoke_id, int cmd) throws HttpRemoteException {

        // Holds the latest "result" text; for code 775 it is returned as it is.
        String result = null;
        JSONObject resultObj = null;
        // Up to 10 polls. A status 0 reply, a null reply or an unparsable reply each use one try,
        // and after the tenth the method throws -11003. An HttpRemoteException from a poll request
        // is not caught here and ends polling at once.
        int retry = 10;
        int status = 0;
        // The first wait is 1 ms and every later one 1000 ms, so ten polls take about nine seconds
        // plus the request times.
        long sleepInterval = 1;

        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getResult");
        postParams.put("camera_id", camera_id);
        postParams.put("invoke", invoke_id);
        // Signed once, outside the loop, so every poll sends the same t and mhash.
        addPostCert(postParams);
        do {
            retry--;
            try {
                Thread.sleep(sleepInterval);
                sleepInterval = 1000;
            } catch (InterruptedException e) {
            }
            Object obj = newHttpRemote().getJSONResult("/",
                    getParams, postParams);
            if (obj != null) {
                JSONObject jsonobj;
                try {
                    jsonobj = new JSONObject(obj.toString());
                    result = jsonobj.getString("result");
                    status = jsonobj.getInt("status");
                    // Status 0 makes the loop poll again. continue jumps to the while test, so it
                    // still uses up one try.
                    switch (status) {
                        case 0:
                            continue;
                        case -1:
                            // Status -1 ends polling at once; doInBackground turns the exception's
                            // return code into the task's errCode.
                            throw new HttpRemoteException(-1,
                                    "Error or Timeout");
                        default:
                            // Thumbnail polls return the result text unparsed, and the 775 case
                            // uses it as the URL string.
                            if(cmd==775){
                                return result;
                            }else{
                                // For other commands, result is itself JSON with its own Status
                                // and Result. A Status other than 1 is thrown as the error code,
                                // and a Result that is present must also be JSON.
                                JSONObject jsonobj1 = new JSONObject(result);
                                status = jsonobj1.getInt("Status");
                                result = null;
                                try {
                                    result = jsonobj1.getString("Result");
                                } catch (JSONException e) {

                                }
                                if(status != 1){
                                    throw new HttpRemoteException(status, "");
                                }
                                // A missing Result makes this return null, while getHttpResponse
                                // has already set errCode to 1.
                                resultObj = result == null ? null
                                        : new JSONObject(result);
                            }
                            return resultObj;
                    }

                } catch (JSONException e) {
                    // A parse failure is only printed and the loop polls again, so malformed
                    // replies also count against the 10 tries.
                    e.printStackTrace();
                }

            }
        } while (retry != 0);
        // Reached when every try ended without status 1 or -1; -11003 becomes the task's errCode.
        throw new HttpRemoteException(-11003, "No result from InokeID:"
                + invoke_id);
    }

    //修改用户密码
    @Override
    public void ModifyUserPwd(String old_pwd,String new_pwd,OnUserModiPwdListener ls){
        // Signed password change. Unlike userRegister and userLogin, this method sends both
        // passwords exactly as given, without applying MD5.Encode16.
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "changePassword");
        postParams.put("oldPassword", old_pwd);
        postParams.put("password", new_pwd);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                265 });
    }

    //获取忘记密码验证码
    public void forgotPwd(String email,OnUserForgotPwdListener ls){
        // Same server action as forgotPwdByEmail, but answered by case 272, whose listener
        // receives only errCode.
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "createRecoverPasswordVerifyCode");
        postParams.put("email", email);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                272 });
    }

    /**
     * Unsigned request for an e-mail verification code for the given user id, with
     * isVerifyNewEmail fixed to "true".
     */
    public void accountActivate(String user_id,OnUserActivateListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "createEmailVerifyCode");
        postParams.put("userId", user_id);
        postParams.put("isVerifyNewEmail", "true");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                273 });
    }

    //关注摄像机
    @Override
    public void camFollow(String camera_id,OnFavoritCameraListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "follow");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                532 });
    }

    //取消关注摄像机
    @Override
    public void camCancelFollow(String camera_id,OnCancelFavoriteListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "cancelFollow");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                534 });
        // The buffers are cleared as soon as the request starts, without waiting for the reply, so
        // camgetCameraListBuff, getPublicCamBuffer and getFavListBuffer return null until new
        // replies arrive.
        clearBuffer();
    }
    //分享接收
    @Override
    public void camAcceptShare(String camera_id,int status,OnCamAcceptShareListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "acceptShare");
        postParams.put("camera_id", camera_id);
        postParams.put("status", ""+status);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                538 });
    }
    //获取分享摄像机列表
    @Override
    public ArrayList<CloudCamListItem> camGetShareToMe(int status,OnCamGetShareToMeListener ls) {
        // Returns the buffer from the previous reply at once; the 539 case replaces it only on
        // success.
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();

        getParams.put("do", "getShareToMe");
        postParams.put("status", ""+status);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                539 });
        return mShareCamList;
    }

    /**
     * Answered by case 540, whose listener also gets back the camera_id sent here.
     */
    @Override
    public void getCameraUpStatus(String camera_id,OnGetCameraUpStatusListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getCameraUpStatus");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] { 540 });
    }


    /**
     * Only one netdisk command listener exists at a time: setting another replaces it, and setting
     * null stops delivery of 776 replies.
     */
    public void setmOnNetdiskSendCmdListener(OnNetdiskSendCmdListener mOnNetdiskSendCmdListener) {
        this.mOnNetdiskSendCmdListener = mOnNetdiskSendCmdListener;
    }

    /**
     * Default form that always asks the server and skips the cache read.
     */
    public void publicSendCmd(int iCmd,String cmd, String cmdparas,Object ls) {
        publicSendCmd(iCmd, cmd, cmdparas, REQUEST_LATEST_ONLY, ls);
    }
    // 已登录用户走netdisk接口并带认证，匿名用户走public接口
    @Override
    public void publicSendCmd(int iCmd,String cmd, String cmdparas,int request_type,Object ls) {
        // A user counts as logged in unless the username is exactly "anonymous".
        boolean isLogin = false;
        if(!mLoginInfo.getUsername().equals("anonymous")){
            isLogin = true;
        }else{
            isLogin = false;
        }
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = null;
        // Logged-in users go through the netdisk module with a signature, anonymous users through
        // the public module without one; both send the same cmd and cmdparas fields.
        if(isLogin){
            getParams = createNetDiskParams();
        }else{
            getParams = createPublicModeParams();
        }
        getParams.put("do", "sendcmd");
        postParams.put("cmd", cmd);
        if (cmdparas != null) {
            postParams.put("cmdparas", cmdparas);
        }
        if(isLogin){
            addPostCert(postParams);
        }
        CloudTask task = new CloudTask(this, getParams, postParams, request_type, ls);
        // Both paths use code 1044, so the reply always reaches mOnPublicSendCmdListener and the
        // cache files it under iCmd.
        task.executeOnThreadPool(new Integer[] { 1044 ,iCmd});
    }

    /**
     * One public command listener at a time; setting another replaces the previous one.
     */
    public void setmOnPublicSendCmdListener(OnPublicSendCmdListener mOnPublicSendCmdListener) {
        this.mOnPublicSendCmdListener = mOnPublicSendCmdListener;
    }

    @Override
    public void camCreatePublicLink(String camera_id,OnCamCreatePublicLinkListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "createPublicLink");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                545 });
    }
    /**
     * Unsigned share link for a camera, answered by case 1045 with a PublicLink whenever text is
     * present.
     */
    public void publicMakeShareLinkForCamera(String camera_id,OnPublicMakeShareLinkForCameraListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "makeShareLinkForCamera");
        postParams.put("camera_id", camera_id);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1045 });

    }
    /**
     * Unsigned share link for a file id, answered by case 1046.
     */
    public void publicMakeShareLinkForVideo(String fileId,OnPublicMakeShareLinkForVideoListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "makeShareLinkForVideo");
        postParams.put("fileId", fileId);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1046 });
    }
    public void camGetM3u8(String camera_id,String starttime,String endtime,OnCamGetM3u8Listener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getM3U8");
        postParams.put("camera_id", camera_id);

        // The time range is sent only when both ends are given; with either one null the request
        // carries no range.
        if (starttime != null && endtime != null) {
            postParams.put("starttime", starttime);
            postParams.put("endtime", endtime);
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] { 547 });
    }
    public void camMakeVideoShareLink(String fileId,boolean bNewURL,boolean bVideoOrPhoto,OnCamMakeVideoShareLinkListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "makeShareLinkForVideo");
        postParams.put("fileId", fileId);
        // new_url is "1" when bNewURL is true and "0" otherwise; file_type below is "2" for a true
        // bVideoOrPhoto and "1" otherwise.
        if(bNewURL)
            postParams.put("new_url", "1");
        else
            postParams.put("new_url", "0");

        if(bVideoOrPhoto)
            postParams.put("file_type", "2");
        else
            postParams.put("file_type", "1");

        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                548 });
    }
    /**
     * Camera share link with the same new_url rule as camMakeVideoShareLink; the URL is read from
     * "url" in case 549.
     */
    public void camMakeShareLink(String camera_id,boolean bNewURL,OnCamMakeShareLinkListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();

        getParams.put("do", "makeShareLinkForCamera");
        postParams.put("camera_id", camera_id);
        if(bNewURL)
            postParams.put("new_url", "1");
        else
            postParams.put("new_url", "0");

        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                549 });
    }
    /**
     * Always asks for page 1 with a limit of 31 entries; the reply is parsed from "list" by case
     * 1284.
     */
    public void videoGetCommonBGMusic(OnVideoGetCommonBGMusicListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createVideoModeParams();

        getParams.put("do", "getCommonBGMusic");
        postParams.put("currentPage", "1");
        postParams.put("limit", "31");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1284 ,1
        });
    }

    /**
     * Signed when a session exists and answered by case 1052, which reports only errCode.
     */
    public void addCameraDirectInfo(OnAddCameraDirectInfoListener ls,String camera_id,String mobile_name,String first_connect_app_time){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();

        getParams.put("do", "addCameraDirectInfo");
        postParams.put("camera_id", camera_id);
        postParams.put("model_name", mobile_name);
        postParams.put("mobile_name", Build.MODEL);
        postParams.put("first_connect_app_time", first_connect_app_time);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);

        task.executeOnThreadPool(new Integer[] {
                1052,0
        });
    }
    /**
     * Snapshot sizes. toString returns the value sent to the server ("2", "1" or "0") instead of
     * the constant name.
     */
    public enum SnapshotType{
        LARGE("2"),
        MID("1"),
        SAMLL("0");
        private String value;
        private SnapshotType(String type){
            value = type;
        }
        public String toString(){
            return value;
        }
    }
    //获取视频截图
    public void videoGetSnapCover(String fileId,int seekTo,OnVideoGetSnapCoverListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createVideoModeParams();
        getParams.put("do", "getSnap");
        postParams.put("fileId", fileId);
        // Always requests the MID size, with seekto fixed at "15".
        postParams.put("type", SnapshotType.MID.toString());
        postParams.put("seekto", "15");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1286
        });
    }

    // 添加视频剪辑任务，mark格式为"作者,片尾文字,封面"
    public void videoAddTask(String fileId,String newfilename,String mark,ArrayList<VideoClipTaskAction> actionlist,String musicFileId,OnVideoAddTaskListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createVideoClipModeParams();
        // Three slots for author, end text and cover, filled from mark. Example: "Tom,,3" gives
        // author "Tom" and cover "3" and sends no end_text, because empty parts are skipped. "Tom"
        // fills only author, and a mark of one character or less leaves all three null.
        String []s=new String[3];
        if(mark.length()>1) {
            String[] parts = mark.split(",");
            System.arraycopy(parts, 0, s, 0, Math.min(parts.length, s.length));
        }
        getParams.put("do", "addClipTask");
        // A null file id or new name, or a null or empty action list, means nothing is sent and
        // the listener is never called.
        if(fileId==null||newfilename==null||actionlist==null||actionlist.size()==0){}
        else{
            postParams.put("file_id", fileId);
            postParams.put("new_file_name", newfilename);
            if(musicFileId!=null)
                postParams.put("music_file_id",musicFileId);
            if(!TextUtils.isEmpty(s[0]))
                postParams.put("author", s[0]);
            if(!TextUtils.isEmpty(s[1]))
                postParams.put("end_text", s[1]);
            if(!TextUtils.isEmpty(s[2]))
                postParams.put("snapshot_set_cover", s[2]);
            JSONArray actions = new JSONArray();
            for(VideoClipTaskAction action:actionlist){
                // Each action becomes one element of a JSON array, sent as text under actions.
                actions.put(action.toJSonObject());
            }
            postParams.put("actions", actions.toString());
            addPostCert(postParams);
            CloudTask task = new CloudTask(this, getParams, postParams, ls);
            task.executeOnThreadPool(new Integer[] {
                    1283
            });
        }
    }
    /**
     * A null task id or file name is left out of the request rather than sent.
     */
    public void videoStartTaskAction(String videotaskid,String newfilename,OnVideoStartTaskActionListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createVideoModeParams();
        getParams.put("do", "startTask");
        if(videotaskid!=null)
            postParams.put("videotaskid", videotaskid);
        if(newfilename!=null)
            postParams.put("newfilename", newfilename);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1281
        });
    }

    /**
     * description is left out when it is null or empty.
     */
    public void userTousu(String uid, String post_id, String description, OnCommonResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "tousu");
        postParams.put("uid", uid);
        postParams.put("post_id", post_id);
        if (description != null && !"".equals(description)) {
            postParams.put("description", description);
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                274
        });
    }

    /**
     * Answered by case 275, which returns the list together with its last_modify value.
     */
    public void userGetUserWifiList(OnUserGetWifiListListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "getUserWifiList");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                275
        });
    }

    /**
     * Only the ssid and password of each SavedWifi are sent, as a JSON array under ssid_password;
     * an entry whose put fails is skipped.
     */
    public void userSetUserWifiList(String Last_modify, List<SavedWifi> list, OnCommonResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        JSONArray arr = new JSONArray();
        for (SavedWifi wifi : list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("ssid", wifi.ssid);
                obj.put("password", wifi.password);
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getParams.put("do", "setUserWifiList");
        postParams.put("last_modify", Last_modify);
        postParams.put("ssid_password", arr.toString());
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                276
        });
    }

    /**
     * Unsigned host query, answered by case 1050 with a HostInfo.
     */
    @Deprecated
    public void getAPIHost(OnGetAPIHostlistListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getAPIHost");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1050
        });
    }

    /**
     * Uses REQUEST_LATEST_CACHE_BOTH, so a cached host reply can reach the listener before the
     * server's. Storing it is left to loadHostInfo.
     */
    public void getServerHost(OnGetServerHostlistListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getServerHost");
        CloudTask task = new CloudTask(this, getParams, postParams, REQUEST_LATEST_CACHE_BOTH, ls);
        task.executeOnThreadPool(new Integer[] {
                1054
        });
    }

    /**
     * Unsigned software list, answered by case 1537 with the list and the total record count.
     */
    public void getSoft(OnGetSoftListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createSoftwareModeParams();
        getParams.put("do", "getSoft");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1537
        });
    }

    /**
     * Logs in with a certificate and no signature; clientType identifies the device as in
     * userLogin, and case 277 loads the session.
     */
    @Override
    public void thirdPartyCerLogin(String username, String cert, int expire, OnThirdPartyCerLoginResListner ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "loginByCertificate");
        postParams.put("certificate", cert);
        postParams.put("expire", String.valueOf(expire));
        postParams.put("loginName", username);
        postParams.put("clientType", mClientType);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                277
        });
    }

    /**
     * Builds an OAuth login from a map, sending every value through toString. Only the key set is
     * printed, not the values.
     */
    @Override
    public void loginByOAuthForApp(HashMap<String, Object> map,OnOauthAppResListner ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        System.out.println("loginByOAuthForApp:"+map.keySet().toString());
        getParams.put("do", "loginByOAuthForApp");
        postParams.put("oauthAppName", map.get("oauthAppName").toString());
        // A type of 1 adds openId; a missing type or any other value sends only thirdUserId.
        if((Integer)map.get("type")!=null  && ((Integer)map.get("type")).intValue()==1){
            postParams.put("thirdUserId", map.get("thirdUserId").toString());
            postParams.put("openId", map.get("openId").toString());
        }else{
            postParams.put("thirdUserId", map.get("thirdUserId").toString());
        }
        postParams.put("accessToken", map.get("accessToken").toString());
        postParams.put("clientType", mClientType);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] { 278 });
    }

    /**
     * OAuth 1 variant that sends token and tokenSecret; it is answered by the same handler type as
     * loginByOAuthForApp, through code 293.
     */
    public void loginByOAuthV1ForApp(HashMap<String, Object> map,OnOauthAppResListner ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        System.out.println("loginByOAuthV1ForApp:"+map.keySet().toString());
        getParams.put("do", "loginByOAuthV1ForApp");
        postParams.put("oauthAppName", map.get("oauthAppName").toString());
        postParams.put("thirdUserId", map.get("thirdUserId").toString());
        postParams.put("token", map.get("token").toString());
        postParams.put("tokenSecret", map.get("tokenSecret").toString());
        postParams.put("clientType", mClientType);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] { 293 });
    }

    public void videoGetMyBGMusic(OnVideoGetMyBGMusicListener ls){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createVideoModeParams();
        getParams.put("do", "getMyBGMusic");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1285,0
        });
    }

    /**
     * Defaults to is_publish 1.
     */
    public void getMyChannels(OnGetMyChannelListener ls) {
        getMyChannels(1, ls);
    }
    public void getMyChannels(int isPublish, OnGetMyChannelListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createChannelModeParams();
        getParams.put("do", "getChannels");
        // A value of -1 leaves the is_publish filter out of the request.
        if ( isPublish != -1 ) {
            postParams.put("is_publish", "" + isPublish );
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls );
        task.executeOnThreadPool(new Integer[]{
                1793,0
        });
    }

    /**
     * Passes category 700, isPublish -1 and no cover, so only title, content and categoryId are
     * sent.
     */
    public void createChannel( String title, String content, OnCreateChannelListener ls) {
        createChannel(title, content, 700, -1, null, ls);
    }

    /**
     * Optional values are left out when they are -1 or null; the reply gives a channel id and a
     * post id through case 1794.
     */
    @Deprecated
    public void createChannel( String title, String content, int category, int isPublish, String coverImageUploadSessionId, OnCreateChannelListener ls ) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createChannelModeParams();
        getParams.put("do", "createChannel");
        postParams.put("title", title);
        postParams.put("content", content);
        if ( isPublish != -1 ) {
            postParams.put("isPublish", "" + isPublish );
        }
        if ( category != -1 ) {
            postParams.put("categoryId", "" + category );
        }

        if ( coverImageUploadSessionId != null ) {
            postParams.put("coverImageUploadSessionId", coverImageUploadSessionId);
        }

        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1794
        });
    }

    /**
     * Each optional value is sent only when it is not null and not -1. The reply is a bare post
     * id, read as an integer by case 1797.
     */
    public void publishCameraPost( String camera_id,
                                   String relay_platform,
                                   String title,
                                   String content,
                                   int isPublish,
                                   String coverImageUploadSessionId,
                                   OnPublishCameraPostListener ls )
    {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createChannelModeParams();
        getParams.put("do", "publishCameraPost");

        if ( content != null ) {
            postParams.put("content", content);
        }

        if ( isPublish != -1 ) {
            postParams.put("isPublish", "" + isPublish );
        }

        if ( relay_platform != null ) {
            postParams.put("relay_platform", relay_platform );
        }

        if ( camera_id != null ) {
            postParams.put("camera_id", camera_id);
        }


        if ( coverImageUploadSessionId != null ) {
            postParams.put("coverImageUploadSessionId", coverImageUploadSessionId);
        }

        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls );
        task.executeOnThreadPool(new Integer[] {
                1797,
        });

    }

    // 把相机连接到频道，open_stream为1时同时开启推流
    public void connectChannel( String camera_id, String channel_id, OnCommonResListener ls ){
        // open_stream defaults to 0.
        connectChannel(camera_id, channel_id, 0, ls);
    }
    public void connectChannel( String camera_id, String channel_id, int open_stream, OnCommonResListener ls ){
        connectChannel( camera_id, channel_id, open_stream, null, ls );
    }

    /**
     * open_stream is always sent as decimal text; relay_platform only when it is given.
     */
    public void connectChannel( String camera_id, String channel_id, int open_stream, String relay_platform, OnCommonResListener ls ){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createChannelModeParams();
        getParams.put("do", "connectChannel");
        postParams.put("camera_id", camera_id );
        postParams.put("channel_id", channel_id);
        postParams.put("open_stream", "" + open_stream );
        if ( relay_platform != null ) {
            postParams.put("relay_platform", relay_platform );
        }
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);

        task.executeOnThreadPool(new Integer[] {
                1795
        });
    };

    /**
     * stop_stream defaults to 0.
     */
    public void disconnectChannel( String camera_id, OnCommonResListener ls ){
        disconnectChannel(camera_id, 0, ls);
    }
    /**
     * stop_stream is always sent, as decimal text.
     */
    public void disconnectChannel( String camera_id, int stop_stream, OnCommonResListener ls ){
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createChannelModeParams();
        getParams.put("do", "disconnectChannel");
        postParams.put("camera_id", camera_id );
        postParams.put("stop_stream", "" + stop_stream );
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1796
        });
    };

    // 发送手机号注册验证码短信，{%%}为验证码占位符
    public void getVerificationCode(String mobileNumber, OnGetVerificationCodeResListener ls) {
        String s = "验证码{%%}(有效期3分钟)。您正在使用手机号注册ExampleCam帐户。如非本人操作，请忽略本短信。【ExampleCam】";
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "sendMobileNumberVerifyCode");
        postParams.put("mobileNumber", mobileNumber);
        postParams.put("messageTemplet", s);
        // 180 matches the three-minute validity stated in the template text, so the two must
        // change together.
        postParams.put("expireIn", "180");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                279
        });
    }

    /**
     * Unsigned. The password is hashed with MD5.Encode16 as in userRegister, and the reply reaches
     * the listener as a JSON string through case 280.
     */
    public void mobileNumberReg(String mobileNumber, String password, String verifyCode, OnMobileNumberRegResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "mobileNumberReg");
        try {
            postParams.put("mobileNumber", mobileNumber);
            postParams.put("verifyCode", verifyCode);
            postParams.put("password", MD5.Encode16(password));
        } catch (Exception e) {
        }
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                280
        });
    }

    // 发送手机号重置密码验证码短信
    public void sendResetPasswordSMS(String mobileNumber, OnGetVerificationCodeResListener ls) {
        String s = "验证码{%%}(有效期3分钟)。您正在使用手机号重置密码。如非本人操作，请忽略本短信。【ExampleCam】";
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "sendResetPasswordSMS");
        postParams.put("mobileNumber", mobileNumber);
        postParams.put("messageTemplet", s);
        // Same 180 value as getVerificationCode, matching the validity stated in this template.
        postParams.put("expireIn", "180");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                289
        });
    }

    /**
     * Sets a new password using the code and userId that forgotPwdByEmail returned. The new
     * password is hashed as at login, and the reply goes to case 281.
     */
    public void resetPasswordByEmail(String mPWD, String mVerifyCode, String userId, OnUserForgotPwdListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "resetPasswordByVerifyCode");
        postParams.put("userId", userId);
        postParams.put("recoverPasswordVerifyCode", mVerifyCode);
        postParams.put("newPassword", MD5.Encode16(mPWD));
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                281
        });
    }

    /**
     * Answered by case 288, which extracts the recovery code and userId that resetPasswordByEmail
     * needs.
     */
    public void forgotPwdByEmail(String email, OnUserForgotPwdGetCodeAndUserIdListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "createRecoverPasswordVerifyCode");
        postParams.put("email", email);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                288
        });
    }

    /**
     * Unsigned stream info request; case 1051 builds a StreamInfo on success.
     */
    public void publicGetStreamInfo(String camera_id, String stream_id, OnPublicGetStreamInfoListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getStreamInfo");
        postParams.put("camera_id", camera_id);
        postParams.put("stream_id", stream_id);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1051
        });
    }

    /**
     * Signed listing of the files stored on the camera, typed by extension in case 551.
     */
    public void getOnLineCameraFiles(String camera_id, OnCamGetOnLineFileslistListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "getCameraFiles");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                551
        });
    }

    /**
     * fileIds is sent exactly as given; the reply goes through case 552 to an
     * OnCamUnpublishListener.
     */
    public void uploadOnLineCameraFiles(String camera_id, String fileIds, OnCamUnpublishListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "addCameraFilesToUpload");
        postParams.put("camera_id", camera_id);
        postParams.put("fileIds", fileIds);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                552
        });
    }

    public void CamStopUpload(String camera_id, OnCommonResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createCameraModeParams();
        getParams.put("do", "stopUpload");
        postParams.put("camera_id", camera_id);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                553
        });
    }

    /**
     * create_time and break_time are sent under the names starttime and endtime.
     */
    public void downloadShiftToNetdisk(String stream_id, String create_time, String break_time, OnCommonResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createNetDiskParams();
        getParams.put("do", "downloadShiftToNetdisk");
        postParams.put("stream_id", stream_id);
        postParams.put("starttime", create_time);
        postParams.put("endtime", break_time);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                777
        });
    }

    /**
     * The reply text is the URL itself; see case 290.
     */
    public void makeInvitionRegUrl(OnCommonResStringListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "makeInvitionRegUrl");
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                290
        });
    }

    public void bindMobile(String mobile, String lang, OnCommonResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createUserModeParams();
        getParams.put("do", "bindMobile");
        postParams.put("mobile", mobile);
        postParams.put("lang", lang);
        addPostCert(postParams);
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                291
        });
    }

    /**
     * Unsigned feedback carrying the fixed appVersion; description is sent only when it is not
     * null.
     */
    public void userFeedback(String cameraModel, String contact, String description, OnCommonResListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "addUserFeedback");
        postParams.put("appVersion", appVersion);
        postParams.put("cameraModel", cameraModel);
        postParams.put("contact", contact);
        if (description != null) {
            postParams.put("description", description);
        }
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1055
        });
    }

    /**
     * Unsigned; the raw reply text goes to onTesturlString unchanged.
     */
    public void getStreamUploadTestUrl(OnTesturlStringListener ls) {
        Map<String, String> postParams = new HashMap<String, String>();
        Map<String, String> getParams = createPublicModeParams();
        getParams.put("do", "getStreamUploadTestUrl");
        CloudTask task = new CloudTask(this, getParams, postParams, ls);
        task.executeOnThreadPool(new Integer[] {
                1056
        });
    }

    public static interface OnSharePostListener{
        void onSharePost( int errCode );
    }


    public interface OnCreateChannelListener {
        void onCreateChannel( int errCode, int channelId, int postId );
    }

    public interface OnGetMyChannelListener {
        void onGetMyChannel( int errCode, ArrayList<Channel> channels );
    }

    public interface OnPublishCameraPostListener {
        void onPublishCameraPost( int errCode, int postId );
    }


    public interface OnOauthAppResListner{
        void onOauthAppRes(int errCode, String result);
    }

    public interface OnThirdPartyCerLoginResListner{
        void onThirdPartyCerLoginRes(int errCode, String result);
    }

    public interface OnCommonResListener{
        void onCommonRes(int errCode);
    }
    public interface OnCommonResStringListener{
        void onCommonRes(int errCode,String url);
    }

    public interface OnVideoAddTaskActionListener{
        void onVideoAddTaskAction(int errCode, String taskid);
    }

    public interface OnVideoAddTaskListener{
        void onVideoAddTask(int errCode, String taskid);
    }

    public interface OnVideoStartTaskActionListener{
        void onVideoStartTaskAction(int errCode);
    }

    public interface OnVideoGetCommonBGMusicListener{
        void onVideoGetCommonBGMusic(int errCode, ArrayList<NetdiskFile> list);
    }

    public interface OnVideoGetMyBGMusicListener{
        void onVideoGetMyBGMusic(int errCode, ArrayList<NetdiskFile> list,int total);
    }

    public interface OnVideoetMyBGMusicListener{
        void onVideoGetCommonBGMusic(int errCode, ArrayList<NetdiskFile> list);
    }

    public interface OnVideoGetSnapCoverListener{
        void onVideoGetSnapCover(int errCode, ArrayList<NetdiskFile> list);
    }

    public interface OnGetSoftListener{
        void onGetSoft(int errCode,List<ModuleInfo> list,int total);
    }

    public interface OnRelayListener{
        void onRelayListener(int errCode, List<Relay> list);
    }

    public interface OnAddCameraDirectInfoListener{
        void OnAddCameraDirectInfo(int errCode);
    }

    public interface OnTesturlStringListener{
        void onTesturlString(int errCode,String url);
    }

    public interface OnCamShareListener {
        void onCamShare(int errCode);
    }

    public interface OnPublicGetPublicSeeListener {
        void onPublicGetPublicSee(int errCode,LiveAddr addr);
    }

    public interface OnUserActivateListener
    {
        void onUserActivate(int errCode);
    }

    public interface OnUserForgotPwdListener
    {
        void onUserForgotPwd(int errCode);
    }
    public interface OnUserForgotPwdGetCodeAndUserIdListener
    {
        void onUserForgotPwd(int errCode,String vCode,String userId);
    }
    public interface OnUserModiPwdListener
    {
        void onUserModiPwd(int errCode);
    }
    public interface OnFetchExchangeListListener {
        void onFetchPointList(int errCode,ArrayList<ExchangeInfo> list);
    }


    public interface OnCancelFavoriteListener {
        void onCancelFavoriteLisener(int errCode);
    }

    public interface OnGetFavoriteListListener {
        void onGetFavoriteList(int errCode,ArrayList<CloudCamListItem> list);
    }
    public interface OnFavoritCameraListener {
        void onFavoritCamera(int errCode);
    }
    public interface OnPublicCurrentListener {
        void onPublicCurrent(int errCode,int count);
    }
    public interface OnPublicGetMovListListener {
        void onPublicGetMovList(int errCode,ArrayList<MovItem> movList);
    }
    public interface OnCameraGetMovListListener {
        void onCameraGetMovList(int errCode,ArrayList<MovItem> movList);
    }
    public interface OnPublicGetShiftDetailListener {
        void onPublicGetShiftDetail(int errCode,ArrayList<PeriodTime> shiftDetailList);
    }
    public interface OnPublicGetMoveAreaListener {
        void onPublicGetMoveArea(int errCode,List<StreamDay> daysArr);
    }
    public interface OnPublicGetMoveListener {
        void onPublicGetMove(int errCode,LiveAddr moveUrl);
    }
    public interface OnCameraGetMovListener {
        void onCameraGetMov(int errCode,LiveAddr moveUrl);
    }
    public interface OnPublicGetGetShiftTimeListener {
        void onPublicGetGetShiftTime(int errCode,int value);
    }
    public interface OnPublicGetCameraMapListener {
        void onPublicGetCameraMap(int errCode,int value);
    }
    public interface OnPublicSeeCameraUserInfoListener {
        void onPublicSeeCameraUserInfo(int errCode,UserInfo ownerInfo);
    }

    public interface OnPublicGetCurrentLiveListener {
        void onPublicGetCurrentLive(int errCode,int counter);
    }
    public interface OnPublicGetLiveListener {
        void onPublicGetLive(String cameraId,int errCode,int counter);
    }
    public interface OnPublicAddLiveListener {
        void onPublicAddLive(int errCode);
    }
    public interface OnCamDownloadToNetdiskListener {
        void onCamDownloadToNetdisk(int errCode);
    }
    public interface OnCamCancelOneTimeAreaListener {
        void onCamCancelOneTimeArea(int errCode);
    }
    public interface OnCamPublicOneTimeAreaListener {
        void onCamPublicOneTimeArea(int errCode);
    }
    public interface OnCamGetShiftDetailListener {
        void onCamGetShiftDetail(int errCode,ArrayList<PeriodTime> shiftDetailList);
    }
    public interface OnCamGetPhotoSmallListener {
        void OnCamGetPhotoSmall(int errCode,String path);
    }
    public interface OnCamGetShiftTimeListener {
        void OnCamGetShiftTime(int errCode,String path);
    }
    public interface OnCamGetMoveAreaListener {
        void onCamGetMoveArea(int errCode,List<StreamDay> daysArr);
    }
    /**
     * pos is the value given to netdiskGetThumbnail, echoed back through the request array.
     */
    public interface OnNetdiskGetThumbnailListener {
        void onNetdiskGetThumbnail(int errCode,String thumbnailUrl,int pos);
    }
    public interface OnNetdiskUploadNowListener {
        void onNetdiskUploadNow(int errCode);
    }
    public interface OnNetdiskContinueUploadListener {
        void onNetdiskContinueUpload(int errCode);
    }
    public interface OnNetdiskStopUploadListener {
        void onNetdiskStopUpload(int errCode);
    }
    public interface OnNetdiskDeleteUploadListener {
        void onNetdiskDeleteUpload(int errCode,JSONObject value);
    }
    public interface OnNetdiskListUploadListener {
        void onNetdiskListUpload(int errCode,ArrayList<UploadFile> files);
    }

    public interface OnNetdiskBeginUploadListener {
        void onNetdiskBeginUpload(int errCode,JSONObject value);
    }
    /**
     * Implemented by the single registered handler for code 776. A JSONException it throws passes
     * through onReceiveData up to publishResult, which prints it.
     */
    public interface OnNetdiskSendCmdListener {
        void onNetdiskSendCmd(int iCmd, int errCode, String value, Object listener)  throws JSONException;
    }
    public interface OnPublicSendCmdListener {
        void onPublicSendCmd(int iCmd, int errCode, String value, Object listener)  throws JSONException;
    }
    public interface OnCamGetMoveListener {
        void onCamGetMoveListener(int errCode,LiveAddr moveUrl);
    }
    public interface OnCamGetMapListener {
        void onCamGetMapListener(int errCode,JSONObject value);
    }
    public interface OnCamLiveAddrListener {
        void onCamLiveAddr(int errCode,LiveAddr addr);
    }
    public interface OnGetCameraUpStatusListener {
        void onGetCameraUpStatus(int errCode,String cameraId,CamUpStatus status);
    }
    public interface OnCamGetShareToMeListener {
        void onCamGetShareToMe(int errCode,ArrayList<CloudCamListItem> camList);
    }

    public interface OnCamAcceptShareListener {
        void onCamAcceptShare(int errCode);
    }
    public interface OnCamGetUserCameraIdsListener {
        void onCamGetUserCameraIds(int errCode);
    }
    public interface OnCamCancelShareListener {
        void onCamCancelShare(int errCode);
    }

    /**
     * errCode is -1 from setUserLoginout, or -10000, -10001 or -3001 from a failed request.
     */
    public interface OnUserOffLineListener {
        void onUserOffLine(int errCode);
    }
    public interface OnPublicMakeShareLinkForVideoListener {
        void onPublicMakeShareLinkForVideo(int errCode,PublicLink link);
    }
    public interface OnPublicMakeShareLinkForCameraListener {
        void onPublicMakeShareLinkForCamera(int errCode,PublicLink link);
    }
    public interface OnCamGetM3u8Listener {
        void onCamGetM3u8(int errCode, String m3u8Url);
    }
    public interface OnPublicGetM3u8Listener {
        void onPublicGetM3u8(int errCode, String m3u8Url);
    }
    public interface OnPublicGetStreamInfoListener {
        void onPublicGetStreamInfo(int errCode,StreamInfo streamInfo);
    }

    public interface OnCamMakeVideoShareLinkListener{
        void onCamMakeVideoShareLink(int errCode, String url);
    }
    public interface OnCamMakeShareLinkListener{
        void onCamMakeShareLink(int errCode, String url);
    }
    public interface OnCamCreatePublicLinkListener{
        void onCamCreatePublicLink(int errCode, PublicLink link);
    }


    public interface OnUserLoginListener {
        void onUserLogin(int errCode, String result);
    }

    public interface OnUserRegisterListener
    {
        void onUserRegister(int errCode, JSONObject value);
    }
    public interface OnGetVerificationCodeResListener
    {
        void onCodeRes(String vCode,int errCode);
    }
    public interface OnMobileNumberRegResListener
    {
        void onRegRes(String result,int errCode);
    }
    /**
     * isExist is 1 and uid is the user id when the server returned one; otherwise they are 0 and
     * -1.
     */
    public interface OnUserExistListener {
        void onUserExist(int errCode, int isExist,int uid);
    }
    public interface OnUserCerLoginListener {
        void onUserCerLogin(int errCode, JSONObject result);
    }
    public interface OnUserLogoutListener {
        void onUserLogout(int errCode, JSONObject result);
    }
    public interface OnUserGetInfoListener {
        void onUserGetInfo(int errCode, JSONObject result);
    }
    public interface OnUserMdfInfoListener {
        void onUserMdfInfo(int errCode, JSONObject result);
    }
    public interface OnUserMdfPWListener {
        void onUserMdfPW(int errCode, JSONObject result);
    }

    public interface OnCamRegisterListener {
        void onCamRegister(int errCode, String msg);
    }
    public interface OnCamSetStsListener {
        void onCamSetSts(int errCode, JSONObject result);
    }
    public interface OnCamLoginListener {
        void onCamLogin(int errCode, JSONObject result);
    }
    public interface OnCamLogoutListener {
        void onCamLogout(int errCode, JSONObject result);
    }
    public interface OnCamLogoffListener {
        void onCamLogoff(int errCode);
    }
    /**
     * secCmd and value are those passed to camCtrl; result is null unless errCode is 1.
     */
    public interface OnCamCtrlListener {
        void onCamCtrl(int errCode, int secCmd, int value, JSONObject result);
    }
    public interface OnCamPublishListener {
        void onCamPublish(int errCode);
    }
    public interface OnCamUnpublishListener {
        void onCamUnpublish(int errCode);
    }
    public interface OnCamSettingListener {
        void onCamSetting(int errCode, JSONObject result);
    }
    /**
     * cameraList is the controller's own buffer, the one camgetCameraListBuff returns, so changes
     * made by the listener show there too.
     */
    public interface OnCamGetCameralistListener {
        void onCamGetCameralist(int errCode, ArrayList<CloudCamListItem> cameraList);
    }
    public interface OnCamGetStsListener {
        void onCamGetSts(int errCode, CloudCamListItem camSts);
    }
    public interface OnGetAPIHostlistListener {
        void onGetAPIHost(int errCode,HostInfo hostInfo);
    }
    public interface OnGetServerHostlistListener {
        void onGetServerHost(int errCode,HostInfo2 hostInfo);
    }
    public interface OnUserGetWifiListListener {
        void onUserGetWifiList(int errCode,String lastModify,ArrayList<SavedWifi> wifiList);
    }

    public interface OnCamGetPublicCameralistListener {
        void onCamGetPublicCameralist(int errCode, ArrayList<CloudCamListItem> camList);
    }

    public interface OnCamGetAppStartListener {
        void OnCamGetAppStart(int errCode, PhotoItem item);
    }
    public interface OnCamGetOnLineFileslistListener {
        void onCamGetFileslist(int errCode, ArrayList<OnLineCamFile> files);
    }
    public interface OnCamGetPublicSeeListener {
        void onCamGetPublicSee(int errCode, LiveAddr addr);
    }



    /**
     * One HTTP request with its cache policy. executeOnThreadPool receives the Integer array:
     * element 0 is the request code and later elements carry extra values. doInBackground resolves
     * the cache and the network, onProgressUpdate can deliver a cached copy early, and
     * onPostExecute removes the task from mTasks and sends the final result to onReceiveData.
     */
    public class CloudTask extends BaseAsyncTask<Integer, Integer, Object> {

        /**
         * Set at the start of doInBackground and read by publishResult, saveCache and
         * getHttpResponse, so it is null until the task runs.
         */
        private Integer[] mParams;
        private final Map<String, String> getParams;
        private final Map<String, String> postParams;


        /**
         * One of the REQUEST_* constants; the four-argument constructor uses REQUEST_LATEST_ONLY.
         */
        private final int            mRequestType;
        /**
         * Stays -1 unless a reply arrives or the cache answers (both 1), a cache-only lookup
         * misses (-800000000), an async request gets no invoke id (-11004), or an
         * HttpRemoteException supplies its own code.
         */
        private int                errCode = -1;
        private Object mListener = null;
        private final CloudController mController;
        /**
         * Cached reply text, looked up for every request type except REQUEST_LATEST_ONLY.
         */
        private String mCache = null;


        /**
         * Adds itself to mTasks on construction, before it runs, so stopAllTask also reaches tasks
         * still waiting in the thumbnail queue.
         */
        public CloudTask(CloudController controller,
                         Map<String, String> getparams, Map<String, String> postparams,
                         int request_type, Object ls) {
            mController = controller;
            getParams = getparams;
            postParams = postparams;
            mTasks.add(this);
            mRequestType=request_type;
            mListener = ls;
        }
        public CloudTask(CloudController controller,
                         Map<String, String> getparams, Map<String, String> postparams,
                         Object ls) {
            this(controller,getparams,postparams,REQUEST_LATEST_ONLY,ls);
        }

        /**
         * Progress value -1 is posted only under REQUEST_LATEST_CACHE_BOTH when a cached reply
         * exists. It delivers that cache as a success before the network reply, so the listener is
         * called twice for one request.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if(values[0]==-1){
                if(mCache!=null){
                    publishResult(1, mCache);
                }
            }
        }

        /**
         * Runs the HTTP call and, for async requests, the polling. errCode becomes 1 as soon as
         * any first reply arrives.
         */
        private Object getHttpResponse()
                throws HttpRemoteException {
            HttpRemote remote = newHttpRemote();
            Object obj = null;
            Log.i(TAG, "Get:" + getParams.toString());
            Log.i(TAG, "Post:" + postParams.keySet().toString());
            long Serial = System.currentTimeMillis();
            com.midenor.log.Log.d(TAG,Serial+"\tGet:"+getParams.toString()+"Post:" +postParams.keySet().toString());
            com.midenor.log.Log.pingTestThread(Serial);
            long time = System.currentTimeMillis();
            obj = remote.getJSONResult("/", getParams, postParams);
            com.midenor.log.Log.d(TAG, Serial +"\t"+"Time:" + (System.currentTimeMillis() - time));
            if(obj!=null)
            {
                errCode = 1;
            }
            // 异步命令返回的是调用ID，需要再轮询结果
            if (postParams.containsKey("async") || mParams[0]==775) {
                // Code 775 is always polled, even without the async flag. A null first reply means
                // there is no invoke id, and this is reported as -11004.
                if(obj!=null)
                {
                    // The first reply is used as the invoke id, and the camera_id from the same
                    // post map is sent with every poll.
                    String InvokeId = obj.toString();
                    obj = asyncGetResult(postParams.get("camera_id"),
                            InvokeId,mParams[0]);
                }else
                {
                    errCode=-11004;
                }
            }

            return obj;
        }
        /**
         * Cancels this task directly; unlike onPostExecute, it does not remove the task from
         * mTasks.
         */
        public void testCancelTask(){
            cancel(true);
        }
        /**
         * Looks up the cached reply for this exact request and user. The signature fields are
         * stripped first, so identical requests made at different times produce the same key.
         */
        private String getCache() {
            Map<String, String> noCertPostParams = removePostCert(postParams);
            String cmd = parseParams(getParams)+parseParams(noCertPostParams);
            CloudData data = dbManger.queryTask(mLoginInfo.getUsername(), CloudDefine.getHost(), cmd);
            return data==null?null:data.getResponse();
        }

        /**
         * Turns a map into "key:value," pairs in the map's iteration order. Example: {mod: camera,
         * do: see} may give "mod:camera,do:see,". The cache key is the query part followed by the
         * post part.
         */
        private String parseParams(Map<String, String> params){
            String result = "";
            Set<String> keys = params.keySet();
            for(String key : keys){
                result += key+":" +params.get(key)+",";
            }
            return result;
        }
        /**
         * Stores the reply under the key getCache builds, together with the user, the host, a
         * group id for removeCache and the current time, through replaceCache.
         */
        private void saveCache(String obj){

            if(dbManger!=null){
                CloudData data = new CloudData();
                Map<String, String> noCertPostParams = removePostCert(postParams);
                data.setCmd(parseParams(getParams)+parseParams(noCertPostParams));
                data.setHost(CloudDefine.getHost());
                data.setUser(mLoginInfo.getUsername());
                data.setResponse(obj);
                int cmd_id = -1;
                // Command requests 776 and 1044 are grouped by their iCmd in params[1]; all others
                // by the request code.
                if(mParams[0]==776||mParams[0]==1044){
                    cmd_id = mParams[1];
                }else{
                    cmd_id = mParams[0];
                }
                data.setGroupId(""+cmd_id);
                data.setStamp(""+System.currentTimeMillis());
                dbManger.replaceCache(data);
            }
        }

        /**
         * Applies the cache policy before the network. REQUEST_CACHE_OR_LATEST returns a cached
         * reply without a request, REQUEST_LATEST_CACHE_BOTH publishes the cache and still asks
         * the server, REQUEST_CACHE_ONLY never asks the server, and REQUEST_LATEST_ONLY skips the
         * cache read.
         */
        @Override
        protected Object doInBackground(Integer... params) {
            mParams = params;

            if(mRequestType!=REQUEST_LATEST_ONLY){
                mCache = getCache();
            }
            switch (mRequestType) {
                case REQUEST_CACHE_OR_LATEST:
                    if(mCache!=null){
                        errCode = 1;
                        return mCache;
                    }
                    break;
                case REQUEST_LATEST_CACHE_BOTH:
                    if(mCache!=null){
                        publishProgress(-1);
                    }
                    break;
                case REQUEST_CACHE_ONLY:
                    if(mCache==null){
                        // A cache miss on a cache-only request is reported as -800000000, with
                        // null text for the listener.
                        errCode = -800000000;
                    }else{
                        errCode = 1;
                    }
                    return mCache;
            }
            Object obj = null;
            try {
                // Every non-null reply is cached, whatever the request type, so later cache reads
                // can find it.
                obj = getHttpResponse();
                if(obj!=null){
                    saveCache(obj.toString());
                }
            } catch (HttpRemoteException e) {
                // The exception's message becomes the result text, so onReceiveData sees a failure
                // code together with text, which is what its off-line check needs.
                errCode = e.getReturnCode();
                obj = e.getErrorMessage();
                e.printStackTrace();
            }

            return obj;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The task leaves mTasks before its result is dispatched.
            mTasks.remove(this);
            if (result != null) {
                Log.i(TAG, "Result ErrCode:" + errCode);
                publishResult(errCode, result.toString());
            } else {
                Log.i(TAG, "ErrCode:" + errCode);
                publishResult(errCode, null);
            }
        }
        /**
         * Calls onReceiveData with this request's array, its camera_id post value and its
         * listener. A JSONException thrown there is printed, and this result reaches no listener.
         */
        private void publishResult(int err, String result){
            try {
                mController.onReceiveData(mParams, result, err,postParams.get("camera_id"), mListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
