/*
 * Declares the cloud calls that screens make through a controller. Each call passes the
 * identifiers the service needs, most often a camera_id, together with a listener type nested in
 * CloudController. Callers depend on this interface, so a new operation must be added both here
 * and in its implementation. A few calls carry their fields in a JSONObject with an int code
 * instead of a listener. Some take neither a code nor a listener, so they have no typed callback.
 */
package com.midenor.cloud.ctrl;

import com.midenor.boss.model.CamFile;
import com.midenor.cloud.model.CloudCamListItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Cloud service operations implemented by CloudController. Results arrive through the listener
 * passed to each call.
 */
public interface CloudSenderAdapter {
	/**
	 * The user calls come first. userRegister and userLogin report through their listeners, while
	 * userCerLogin takes only a code and userLogout and userGetInfo take nothing.
	 */
	void userRegister(String username, String email, String password, CloudController.OnUserRegisterListener ls);
	void userLogin(String email, String password, CloudController.OnUserLoginListener ls);
	void userCerLogin(int code);
	void userLogout();
	void userGetInfo();
	/**
	 * userMdfInfo and userMdfPW pass their fields in obj with an int code. ModifyUserPwd further
	 * down takes the old and new passwords and a listener instead.
	 */
	void userMdfInfo(int code, JSONObject obj);
	void userMdfPW(int code, JSONObject obj);
	void userExist(String email, CloudController.OnUserExistListener ls);
	void camRegister(String camera_key, String camera_id, String camera_name, CloudController.OnCamRegisterListener ls);
	void camSetSts(int code, JSONObject obj);
	void camLogin(int code, JSONObject obj);
	void camLogout(int code, JSONObject obj);
	void camLogoff(String camera_id, CloudController.OnCamLogoffListener ls);
	/**
	 * Besides the camera and the command name, camCtrl carries a secondary command secCmd and an
	 * int value.
	 */
	void camCtrl(String camera_id, String cmd, int secCmd, int value, CloudController.OnCamCtrlListener ls);
	void camPublish(String camera_id, CloudController.OnCamPublishListener ls);
	void camUnpublish(String camera_id, CloudController.OnCamUnpublishListener ls);
	/**
	 * Besides taking a listener, these list calls return an ArrayList of CloudCamListItem.
	 * camGetShareToMe further down has the same shape.
	 */
	ArrayList<CloudCamListItem> camGetCameralist(String camera_id, CloudController.OnCamGetCameralistListener ls);
	ArrayList<CloudCamListItem> camGetPublicCameralist(CloudController.OnCamGetPublicCameralistListener ls);
	ArrayList<CloudCamListItem> GetFavoriteList(CloudController.OnGetFavoriteListListener ls);
	void camGetSee(String camera_id, CloudController.OnCamLiveAddrListener ls);
	/**
	 * netdiskBeginUpload takes the CamFile itself plus pId. The other netdisk calls below refer to
	 * an upload by its path on the camera's disk.
	 */
	void netdiskBeginUpload(String camera_id, CamFile camFile, String pId, CloudController.OnNetdiskBeginUploadListener ls);
	void netdiskListUpload(String camera_id, CloudController.OnNetdiskListUploadListener ls);
	void netdiskDeleteUpload(String camera_id, String path, CloudController.OnNetdiskDeleteUploadListener ls);
	void netdiskUploadNow(String camera_id, String path, CloudController.OnNetdiskUploadNowListener ls);
	void netdiskStopUpload(String camera_id, String path, CloudController.OnNetdiskStopUploadListener ls);
	void netdiskContinueUpload(String camera_id, String path, CloudController.OnNetdiskContinueUploadListener ls);
	void netdiskGetThumbnail(String camera_id, String path, String dirID, int pos, CloudController.OnNetdiskGetThumbnailListener ls);
	void camGetMove(String camera_id, String datetime, CloudController.OnCamGetMoveListener ls);
	/**
	 * netdiskSendCmd and publicSendCmd are the untyped forms. They take a numeric iCmd, a command
	 * name, a parameter string and a request_type. Their listener is typed only as Object, so
	 * passing the wrong listener type is not caught at compile time.
	 */
	void netdiskSendCmd(int iCmd, String cmd, String cmdParams, int request_type, Object ls);
	void camGetMoveArea(String camera_id, CloudController.OnCamGetMoveAreaListener ls);
	void camGetShiftTime(String camera_id, String day, CloudController.OnCamGetShiftTimeListener ls);
	void camSetting(String camera_id, String camera_name, int ispublic, int type, String description, CloudController.OnCamSettingListener ls);
	/**
	 * publicGetCurrentLive is the only call here that returns an int as well as reporting through
	 * its listener.
	 */
	int publicGetCurrentLive(String camera_id, CloudController.OnPublicGetCurrentLiveListener ls);
	/**
	 * camShare sends one share to every uid in uids with a subject and content. camCancelShare
	 * needs only the camera, and camAcceptShare answers with a status.
	 */
	void camShare(String camera_id, String[] uids, String subject, String content, CloudController.OnCamShareListener ls);
	void camCancelShare(String camera_id, CloudController.OnCamCancelShareListener ls);
	void camGetFavoritCamera();
	void camGetUserCameraIds(CloudController.OnCamGetUserCameraIdsListener ls);
	void camGetFavorit();
	void publicSeeCameraUserInfo(String camera_id, CloudController.OnPublicSeeCameraUserInfoListener ls);
	/**
	 * publicGetCameraMap, publicGetGetShiftTime and publicCurrent take no listener, unlike their
	 * neighbours.
	 */
	void publicGetCameraMap(String camera_id);
	void publicPublicSee(String camera_id, CloudController.OnPublicGetPublicSeeListener ls);
	void publicGetGetShiftTime(String camera_id, String day);
	void publicGetMove(String camera_id, String datetime, CloudController.OnPublicGetMoveListener ls);
	void publicGetMoveArea(String camera_id, CloudController.OnPublicGetMoveAreaListener ls);
	void publicCurrent(String camera_id);
	void ModifyUserPwd(String old_pwd, String new_pwd, CloudController.OnUserModiPwdListener ls);
	void camFollow(String camera_id, CloudController.OnFavoritCameraListener ls);
	void camCancelFollow(String camera_id, CloudController.OnCancelFavoriteListener ls);
	void camAcceptShare(String camera_id, int status, CloudController.OnCamAcceptShareListener ls);
	ArrayList<CloudCamListItem> camGetShareToMe(int status, CloudController.OnCamGetShareToMeListener ls);
	void getCameraUpStatus(String camera_id, CloudController.OnGetCameraUpStatusListener ls);
	void publicSendCmd(int iCmd, String cmd, String cmdparas, int request_type, Object ls);
	void camCreatePublicLink(String camera_id, CloudController.OnCamCreatePublicLinkListener ls);
	/**
	 * The last two logins use other credentials: a username with a cert and its expire value, or a
	 * map of OAuth fields.
	 */
	void thirdPartyCerLogin(String username, String cert, int expire, CloudController.OnThirdPartyCerLoginResListner ls);
	void loginByOAuthForApp(HashMap<String, Object> map, CloudController.OnOauthAppResListner ls);
}
