/*
 * Drives a networked camera over HTTP: command methods fill BossDefine URL templates, queue a
 * background task in mTasks, and each task's reply text comes back on completion to a handler
 * chosen by a CMD_ code. LoadXMLTask replies go through onReceiveData to the ReceiverAdapter,
 * while LoadXMLTask2 replies go through onReceiveData2 to the listener the issuing method stored
 * in an inherited field. Device info, camera status, Wi-Fi info and cloud registration replies
 * overwrite static fields shared by all instances and read by the static getters, and the static
 * serverIp can redirect task requests to another host. startUploadSoftWare is a separate, blocking
 * multipart POST.
 */
package com.midenor.boss.ctrl;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.midenor.asynctask.BaseSingleThreadAsyncTask;
import com.midenor.boss.model.BossDefine;
import com.midenor.boss.model.CameraInfoRes;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.LatestMediaRes;
import com.midenor.boss.model.MediaFile;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.ResCommon;
import com.midenor.boss.model.RouterList;
import com.midenor.boss.model.SavedWifi;
import com.midenor.boss.model.SelfRegInfo;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.util.ApiCompatible;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * 相机连接服务器的操作类，继承自BossListener
 */
public class BossController extends BossListener {
	private static final String TAG =  "BossController";
	/**
	 * Host, optionally with a port, that replaces the BossDefine.HOST text in task URLs; null or
	 * empty turns the swap off. It is written by setServerIp and by both getCameraInfo overloads
	 * that take an ip, and read by both task classes.
	 */
	private static String serverIp;
	/**
	 * Cloud registration info from the last CMD_GET_CAMERA_REGISTER_INFO reply that parsed; it
	 * stays null until one does and keeps its previous value when a later reply fails to parse.
	 */
	private static CloudRegInfo regInfo = null;
	/**
	 * Count of background fetches in progress across all instances; it is raised at the start of
	 * doInBackground, lowered on both the success and the exception path, and only logged.
	 */
	private static int runningTask = 0;
	/**
	 * Tasks issued by this instance that have not yet delivered a reply; each task removes itself
	 * in onPostExecute and cancelAllCommand drains whatever is left.
	 */
	private final LinkedList<AsyncTask<?, ?, ?>> mTasks;

	/**
	 * Command codes handed to the task classes and switched on by the reply handlers. Whether a
	 * code reaches onReceiveData or onReceiveData2 depends on which task class the sender used, so
	 * CMD_GET_CAMERA_INFO and CMD_GET_RECORD_STATUS have a branch in both, while CMD_REBOOT_CAMERA
	 * is handled only in onReceiveData2.
	 */
	private static final int CMD_MODE_SET = 1;									//设置预览模式
	private static final int CMD_CAPTURE_PHOTO = 2;								//拍照
	private static final int CMD_GET_CAMERA_INFO = 3;							//获取相机参数信息
	private static final int CMD_GET_CAMERA_STATUS = 4;							//获取相机状态
	private static final int CMD_SET_VIDEO_RES = 5;								//设置视频分辨率
	private static final int CMD_SET_PHOTO_RES = 6;								//设置拍照的分辨率
	private static final int CMD_SET_DZOOM = 7;									//设置变倍值
	private static final int CMD_START_RECORD_VIDEO = 8;						//开始录像
	private static final int CMD_STOP_RECORD_VIDEO = 9;							//停止录像
	private static final int CMD_START_CON_SHOOT = 10;							//开始连拍
	private static final int CMD_STOP_CON_SHOOT = 11;							//停止连拍
	private static final int CMD_ENABLE_DLNA = 12;								//使能DLNA
	private static final int CMD_GET_RECORD_STATUS = 13;						//获取录像相关的参数
	private static final int CMD_GET_LATEST_MEDIA = 14;							//获取最新拍摄的图片或视频的文件句柄
	private static final int CMD_RESET_STREAM = 15;								//重置RTSP流
	private static final int CMD_SET_STREAM_BITRATE = 16;						//设置RTSP流的速率
	private static final int CMD_SET_STREAM_MODE = 17;							//设置RTSP流的Profile
	private static final int CMD_SET_STREAM_GOP = 18;							//设置RTSP流的GOP
	private static final int CMD_SET_STREAM_ENCODE_CONFIG = 20;					//设置流的编码配置
	private static final int CMD_SET_CAMERA_REGITER_INFO = 21;					//设置云帐号信息
	private static final int CMD_REBOOT_CAMERA = 22;							//重启相机
	private static final int CMD_SWITCH_WIFI_MODE = 23;							//切换WIFI SoftAP/Station
	private static final int CMD_SET_STREAM_RES = 24;							//设置RTSP流的宽高
	private static final int CMD_SET_CAMERA_SETTING_1 = 25;						//设置相机参数
	private static final int CMD_GET_CAMERA_STATUS_CLOUD = 26;					//获取APP分享的
	private static final int CMD_RESTORE_DEFAULT_SETTINGS = 27;					//APP恢复相机设置
	private static final int CMD_GET_RECORD_STATUS_CLOUD = 28;					//获取APP录像分享状态
	private static final int CMD_SET_AP_SSID = 29;								//设置相机AP的SSID
	private static final int CMD_GET_CAMERA_REGISTER_INFO = 30;					//获取云帐号信息
	private static final int CMD_DEL_MULTI_MEDIA_FILES = 31;
	private static final int CMD_DEL_FILE = 32;
	public static final int CMD_SET_GEN_DATE = 33;
	public static final int CMD_CHECK_M3U8 = 34;
	public static final int CMD_CLEAR_LAST_REGISTER_ERRNO_FLAG = 35;
	private static final int CMD_SET_CAMERA_SELF_REGISTER_INFO = 36;
	private static final int CMD_GET_WIFI_ROUTER_LIST = 37;
	private static final int CMD_SET_WIFI_ROUTER_LIST = 38;
	private static final int CMD_GET_CAMERA_SELF_REGISTER_INFO = 39;
	private static final int CMD_GET_CAMERA_UPDATE_STATUS = 40;
	private static final int CMD_FORMAT_SD_CARD = 41;
	private static final int CMD_SET_CAMERA_UPGRADE_ZIP = 42;					//设置升级zip包路径
	/**
	 * Boundary text and suffix used by getTopstring and getBottomString; randomIDStr is appended
	 * directly after boundaryStr and is empty unless a caller assigns it. startUploadSoftWare uses
	 * its own local boundary instead of these fields.
	 */
	public static String boundaryStr = "-----------------------------7df296b50aea";
	public static String randomIDStr = "";
	public static String uploadID = "uploadFile";
	/**
	 * Device info from the last camera-info reply in either handler; the XStream path stores
	 * res.getDevInfo() as returned, so this can become null.
	 */
	private static DeviceInfo devInfo = new DeviceInfo();						//设备信息
	/**
	 * Camera status shared by all instances; status replies replace the object, while a successful
	 * setPreviewMode and syncRecCameraStatus change it in place. Every assignment comes from a
	 * constructor, so it is never null.
	 */
	private static CameraStatus cameraStatus = new CameraStatus();				//相机状态
	/**
	 * Wi-Fi info replaced by status replies; after a cloud status reply it is whatever
	 * cameraStatus.getmWifiInfo() returns.
	 */
	private static WifiInfoType wifiInfo = new WifiInfoType();
	
	
	/**
	 * Receiver for the onReceiveData callbacks; the no-argument constructor leaves it null, and
	 * onReceiveData2 only reaches it through the null-checked onDealtResponse call.
	 */
	private ReceiverAdapter mReceiver;

	/**
	 * Returns the shared registration info, which is null before the first parsed register-info
	 * reply.
	 */
	public static CloudRegInfo getGlobalCloudRegInfo() {
		return regInfo;
	}

	/**
	 * 获取BOSS录制状态
	 * @return RecordStatus2
	 */
	public static RecordStatus2 getGlobalRecordStatus() {
		// Builds a new RecordStatus2 on each call from the shared camera status: mode comes from
		// app_type and memory from available, the reverse of the mapping in syncRecCameraStatus.
		// Photo size is copied here although syncRecCameraStatus never sets it, so after a cloud
		// record-status reply photo_size still holds what the last full status reply set.
		RecordStatus2 recStatus = new RecordStatus2();
		recStatus.setMode(cameraStatus.getApp_type());
		recStatus.setBattery(cameraStatus.getBattery());
		recStatus.setMemory(cameraStatus.getAvailable());
		recStatus.setDzoom_step(cameraStatus.getDzoom_step());
		recStatus.setNtc(cameraStatus.getNTC());
		recStatus.setPhoto_size(cameraStatus.getPhoto_res());
		recStatus.setRec_status(cameraStatus.getRec_status());
		recStatus.setVideo_res(cameraStatus.getVideo_res());
		return recStatus;
	}

	/**
	 * 获取BOSSWiFi的信息
	 * @return WifiInfoType
	 */
	public static WifiInfoType getGlobalWifiInfo()
	{
		// Returns the shared object itself; a later status reply replaces it rather than updating
		// it, so a held result is only a snapshot.
		return wifiInfo;
	}

	
	/**
	 * Fills gaps in the shared status from the last device info: capacity is copied only when the
	 * status has none, and available only when it is null or empty, so a value the status reply
	 * did provide is never overwritten. Called after each local status reply.
	 */
	private static void syncDeviceInfoValue(){
		if(cameraStatus.getCapacity() == null){
			if(devInfo.getCapacity() != null)
				cameraStatus.setCapacity(devInfo.getCapacity());
		}

		if((cameraStatus.getAvailable() == null) || cameraStatus.getAvailable().equals("") ){
			if(devInfo.getAvailable() != null)
				cameraStatus.setAvailable(devInfo.getAvailable());
		}
	}
	/**
	 * 获取BOSS相机的状态信息
	 * 
	 * @return CameraStatus
	 */
	public static CameraStatus getGlobalCameraStatus(){
		// Returns the live shared instance, not a copy; setPreviewMode and cloud record-status
		// replies change its fields in place.
		return cameraStatus;
	}
	
	/**
	 * 获取BOSS设备信息
	 * @return DeviceInfo
	 */
	public static DeviceInfo getGlobalDeviceInfo(){
		// Returns the last stored device info, an empty DeviceInfo until a camera-info reply
		// arrives, and null if the XStream path stored a null res.getDevInfo().
		return devInfo;
	}

	/**
	 * Leaves mReceiver null, so this form suits the listener-based methods that use LoadXMLTask2;
	 * methods whose replies go through onReceiveData need the adapter constructor.
	 */
	public BossController() {
		mTasks = new LinkedList<AsyncTask<?, ?, ?>>();
	}
	
	
	/**
	 * Reads the status field of a common reply through ResCommon and returns it, or 0 when
	 * constructing or reading ResCommon throws. Callers count only 1 as success, so a status of 0
	 * and an unreadable reply look the same.
	 */
	private int getCommonResult(Element rootElement ){
		int errorcode = 0;
		ResCommon res;
		try {
			res = new ResCommon(rootElement);
			errorcode = res.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorcode;
	}
	
	/**
	 * Uses LoadXMLTask, so the reply goes to onReceiveData, which has no CMD_REBOOT_CAMERA branch;
	 * the only callback is onDealtResponse(false). rebootCamera(OnRebootCameraListener) reports
	 * the actual result.
	 */
	public void rebootCamera(){
		String cmd = BossDefine.REBOOT_CAMERA;
		final LoadXMLTask task = new LoadXMLTask(CMD_REBOOT_CAMERA, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * Constructor
	 * 
	 * @param adapter
	 *            ReceiverAdapter
	 */
	public BossController(ReceiverAdapter adapter) {
		mReceiver = adapter;
		mTasks = new LinkedList<AsyncTask<?, ?, ?>>();
	}
	
	
	/**
	 * Fetches one URL's reply body on a background thread and, back on the UI thread, passes it
	 * with its command code and echo value to onReceiveData. Connect and read timeouts are 15
	 * seconds each, and any failure becomes a null result.
	 */
	private class LoadXMLTask extends BaseSingleThreadAsyncTask<String, Integer, String> {
		private final int mCmdType;
		/**
		 * Value echoed to the reply handler, such as the requested mode or resolution, so the
		 * receiver learns which request the reply belongs to.
		 */
		private final int mValue;
		
		public LoadXMLTask(int cmdType, BossController bossCtrller) {
			this(cmdType, bossCtrller, 0);
		}

		public LoadXMLTask(int cmdType, BossController bossCtrller, int value) {
			mCmdType = cmdType;
			mValue = value;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Incremented before the try and decremented in both the return and catch paths, so
			// the count stays balanced whether the fetch succeeds or throws.
			runningTask++;
			Log.d(TAG, "runningTask:"+runningTask);
			try {
				URL url;
				if(serverIp != null && !serverIp.equals("")){
					// Commands are built against BossDefine.HOST. Once serverIp is set to a
					// non-empty value, that host text is swapped for it in every request URL.
					// serverIp is static, so the swap applies to every controller instance.
					url = new URL(params[0].replace(BossDefine.HOST, serverIp));
				}else{
					url = new URL(params[0]);
				}
				// Logs the command URL as built, before any serverIp swap.
				Log.d(TAG, params[0]);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// For HTTP connections getInputStream throws on an error status code, which lands
				// in the catch and yields null, the same as a timeout.
				BufferedReader br = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line;
				// readLine drops line terminators, so a body such as "<a>\n<b/>" is handled as
				// "<a><b/>"; XML parsing is unaffected and the positional child lookups in the
				// status handlers see no newline text nodes.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				runningTask--;
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				runningTask--;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Removing the task before dispatch keeps cancelAllCommand from cancelling a task
			// whose reply is already being handled; super.onPostExecute runs after the handler.
			mTasks.remove(this);
			onReceiveData(mCmdType, result, mValue);
			super.onPostExecute(result);
		}

	}

	/*  Reply handlers begin  */
	public void onReceiveData(int cmdType, String response, int value) {
		// Handles LoadXMLTask replies: a null body is first reported to the no-response listener,
		// the text is parsed into a DOM root when possible, and the branch for cmdType reports
		// success or parsed data to mReceiver. Most setters count success only when the common
		// status is 1, and the get commands update the shared static fields before reporting.
		if(response != null)
			Log.i(TAG, response);
		else
			Log.i(TAG, "response is null");
		
		// XStream starts from no allowed types and then admits null, primitives, String,
		// collections and classes under com.midenor.boss.model, so fromXML only builds objects of
		// those types. Only the camera-info and latest-media branches call fromXML.
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { "com.midenor.boss.model.**" });
		boolean bSuccess = false;
		// Default for branches that report an int code: unless a branch sets it, -1 reaches the
		// receiver, so those branches report 1 for success and -1 for failure.
		// CMD_START_RECORD_VIDEO instead passes the raw status, which is 0 when the reply cannot
		// be read.
		int errorcode = -1;
		if (response != null)
			Log.i(TAG, response);

		// Replacing null with "" lets getBytes run; parsing "" then throws, so rootElement stays
		// null for the branches below.
		if (response == null) {
			if (mOnNoResponseListener != null)
				mOnNoResponseListener.onNoResponse();
			response = "";
		}

		Element rootElement = null; 

		try {
			InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入
			try {
				// Turns off DOCTYPE declarations; a parser that rejects this feature only logs the
				// exception, and parsing proceeds without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			// Any parse failure is printed and leaves rootElement null; the branches here that
			// dereference it do so inside a try, so they end in their failure path instead of
			// throwing.
			Document doc = builder.parse(is);
			rootElement = doc.getDocumentElement();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		switch (cmdType) {
		case CMD_MODE_SET:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
				
			if (bSuccess) {
				// Only a confirmed change updates app_type, which getGlobalRecordStatus reports as
				// the mode.
				cameraStatus.setApp_type(value);
			}
			mReceiver.onSetPreviewMode(bSuccess, value);
			break;
		case CMD_CAPTURE_PHOTO:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			mReceiver.onStartCapture(bSuccess);
			break;
		case CMD_GET_CAMERA_INFO:			
			// The aliases map the reply's Response root to CameraInfoRes and its DeviceInfo
			// element to DeviceInfo; devInfo is replaced before the receiver is called, so the
			// static getter already returns the new value inside the callback.
			xstream.alias("Response", CameraInfoRes.class);
			xstream.alias("DeviceInfo", DeviceInfo.class);
			try {
				CameraInfoRes res = (CameraInfoRes) xstream
						.fromXML(response);
				BossController.devInfo = res.getDevInfo();
				bSuccess = true;
				mReceiver.onGetCameraInfo(bSuccess,
						res.getDevInfo());
			} catch (Exception e) {
				mReceiver.onGetCameraInfo(false, null);
				e.printStackTrace();
			}
			break;
		case CMD_GET_CAMERA_STATUS:	
			try{
				
				// Sections are taken by position: child 0 becomes the camera status and child 1
				// the Wi-Fi info, so any other node in those slots, such as indentation text, is
				// passed to the constructors instead.
				Node XMLData;
				Node XMLData2;
				NodeList nodeList = rootElement.getChildNodes();
				Log.d(TAG, "nodeList Len:" + nodeList.getLength());
				
				XMLData = rootElement.getChildNodes().item(0);
				XMLData2 = rootElement.getChildNodes().item(1);
				
				// If WifiInfoType throws, cameraStatus has already been replaced while wifiInfo
				// keeps the old object, and the receiver gets both with false.
				cameraStatus = new CameraStatus(XMLData);
				wifiInfo = new WifiInfoType(XMLData2);
				cameraStatus.setmWifiInfo(wifiInfo);
				
				// Runs after the new status is built so missing capacity and free space are filled
				// from the last device info.
				syncDeviceInfoValue();
				bSuccess = true;
			}catch(Exception e){
				e.printStackTrace();
			}

			mReceiver.onGetCameraStatus(bSuccess, cameraStatus, wifiInfo);
			break;
		case CMD_SET_VIDEO_RES:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onSetVideoRes(bSuccess, value);
			break;
		case CMD_SET_PHOTO_RES:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onSetPhotoRes(bSuccess, value);
			break;
		case CMD_SET_DZOOM:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onSetDZoom(bSuccess, value);
			break;
		case CMD_START_RECORD_VIDEO:				
			// Passes the raw status code rather than a boolean, letting the receiver tell failure
			// codes apart; bSuccess stays false, so onDealtResponse reports false for this
			// command.
			errorcode = getCommonResult(rootElement);
					
			mReceiver.onStartRecordVideo(errorcode);
			break;
		case CMD_STOP_RECORD_VIDEO:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onStopRecordVideo(bSuccess);
			break;
		case CMD_START_CON_SHOOT:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
						
			mReceiver.onStartConShoot(bSuccess);
			break;
		case CMD_STOP_CON_SHOOT:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;

			mReceiver.onStopConShoot(bSuccess);
			break;
		case CMD_ENABLE_DLNA:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;

			mReceiver.onEnableDLNA(bSuccess, value);
			break;
		case CMD_GET_RECORD_STATUS:	

			// bSuccess is set before parsing, so only an exception caught below turns the report
			// into false with a null status; unlike the cloud branch, this one leaves cameraStatus
			// untouched.
			bSuccess = true;

			try{
				Node XMLData;
				XMLData = rootElement.getFirstChild();
				RecordStatus2 recStatus = new RecordStatus2(XMLData);
				
				mReceiver.onGetRecordStatus(bSuccess, recStatus);
			} catch (Exception e) {
				mReceiver.onGetRecordStatus(false, null);
				e.printStackTrace();
			}

			break;
		case CMD_GET_LATEST_MEDIA:			
			// Only the first File entry of the reply is used and only its path is copied into
			// LatestMedia; an empty list reports false with null media, and the requested type is
			// echoed as value.
			xstream.alias("Response", LatestMediaRes.class);
			xstream.alias("File", MediaFile.class);
			try {
				LatestMediaRes latestmedias = (LatestMediaRes) xstream
						.fromXML(response);
				ArrayList<MediaFile> media = latestmedias.getFiles();
				
				if (media.size() != 0) {
					MediaFile file = media.get(0);
					bSuccess = true;
					
					LatestMedia latestMedia = new LatestMedia();
					latestMedia.setPath(file.getPath());
					
					mReceiver.onGetLatestMedia(bSuccess, value, latestMedia);
				} else {
					mReceiver.onGetLatestMedia(false, value, null);
				}
			} catch (Exception e) {
				mReceiver.onGetLatestMedia(false, value, null);
				e.printStackTrace();
			}
				
			break;
		case CMD_RESET_STREAM:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onResetStream(bSuccess);
			break;
		case CMD_SET_STREAM_BITRATE:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;

			mReceiver.onSetStreamBitRate(bSuccess, value);
			break;
		case CMD_SET_STREAM_MODE:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onSetStreamMode(bSuccess, value);
			break;
		case CMD_SET_STREAM_GOP:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onSetStreamGop(bSuccess, value);
			break;
		case CMD_SET_STREAM_ENCODE_CONFIG:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			xstream.alias("Response", ResCommon.class);
			mReceiver.onSetStreamEncodeConfig(bSuccess);
			break;
		case CMD_SET_STREAM_RES:	
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			// Converts the boolean into the int code the receiver expects: 1 on success, otherwise
			// the default -1.
			if(bSuccess){
				errorcode = 1;
			}
			
			mReceiver.onSetStreamRes(errorcode, value);
			break;
		case CMD_SET_CAMERA_SETTING_1:	
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			mReceiver.onSetCameraSetting1(bSuccess);
			break;
		case CMD_GET_CAMERA_STATUS_CLOUD:
			try{
				
				Node XMLData;
				NodeList nodeList = rootElement.getChildNodes();
				Log.d(TAG, "nodeList Len:" + nodeList.getLength());
				// The cloud reply carries a single section, so the Wi-Fi info is taken from inside
				// the parsed camera status instead of from a second child.
				XMLData = rootElement.getChildNodes().item(0);
				cameraStatus = new CameraStatus(XMLData);
				wifiInfo = cameraStatus.getmWifiInfo();
				bSuccess = true;
			}catch(Exception e){
				e.printStackTrace();
			}

			mReceiver.onGetCameraStatusCloud(bSuccess, cameraStatus, wifiInfo);
			break;
		case CMD_RESTORE_DEFAULT_SETTINGS:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			if(bSuccess){
				errorcode = 1;
			}
			mReceiver.onRestoreCameraDefaultSetting(errorcode);
			break;
		case CMD_GET_RECORD_STATUS_CLOUD:
			try{
				Node XMLData;
				XMLData = rootElement.getFirstChild();
				RecordStatus2 recStatus = new RecordStatus2(XMLData);
				
				// Copies the record fields into the shared camera status before notifying, so
				// getGlobalCameraStatus matches the reported record status; the receiver method is
				// the same one the local record-status branch uses.
				syncRecCameraStatus(recStatus);
				
				bSuccess = true;

				
				mReceiver.onGetRecordStatus(bSuccess, recStatus);
			} catch (Exception e) {
				mReceiver.onGetRecordStatus(false, null);
				e.printStackTrace();
			}

			
			break;
			
		case CMD_SET_AP_SSID:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			mReceiver.onSetApSSID(bSuccess);
			break;
		case CMD_DEL_MULTI_MEDIA_FILES:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			// The 1 / -1 code convention of CMD_SET_STREAM_RES applies here and in the two
			// branches below.
			if (bSuccess) {
				errorcode = 1;
			}
			mReceiver.onDelMultiMediaFiles(errorcode);
			break;
		case CMD_DEL_FILE:
			if (getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			if (bSuccess) {
				errorcode = 1;
			}
			if (mReceiver != null) {
				mReceiver.onDelMediaFile(errorcode);
			}
			break;			
		case CMD_SET_GEN_DATE:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			if (bSuccess) {
				errorcode = 1;
			}
			mReceiver.onSetGenDate(errorcode);
			break;			
		default:
			break;
		}
		// After the switch, a set mReceiver also gets onDealtResponse with the same bSuccess,
		// including false for command codes with no branch here.
		if (mReceiver != null) {
			mReceiver.onDealtResponse(bSuccess);
		}
	}
	/*  Reply handlers end  */

	/*  Commands method begin  */
	/**
	 * 取消所有的UI命令
	 */
	public void cancelAllCommand() {
		// poll removes each task before cancel(true) interrupts it; a cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so its reply handler and callbacks never run.
		while (!mTasks.isEmpty()) {
			mTasks.poll().cancel(true);
		}
	}

	/**
	 * Copies a record status into the shared camera status, mapping mode to app_type and memory to
	 * available; photo size is not copied, so the status keeps its previous photo resolution.
	 */
	private void syncRecCameraStatus(RecordStatus2 recStatus){
		cameraStatus.setApp_type(recStatus.getMode());
		cameraStatus.setBattery(recStatus.getBattery());
		cameraStatus.setAvailable(recStatus.getMemory());
		cameraStatus.setDzoom_step(recStatus.getDzoom_step());
		cameraStatus.setNTC(recStatus.getNtc());
		cameraStatus.setRec_status(recStatus.getRec_status());
		cameraStatus.setVideo_res(recStatus.getVideo_res());
	}
	
	/**
	 * 设置流媒体分辨率.
	 * @param res 分辨率
	 */
	public void setStreamRes(int res){
		// The resolution fills the integer slot of the SET_STREAM_RES template and is also echoed
		// to onSetStreamRes.
		String cmd = String.format(Locale.ENGLISH, BossDefine.SET_STREAM_RES, res);
		LoadXMLTask task = new LoadXMLTask(CMD_SET_STREAM_RES,
				this, res);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 设置预览模式
	 * 
	 * @param mode
	 *            模式
	 */
	public void setPreviewMode(int mode) {
		// The mode is appended to the URL prefix as decimal text, so mode 2 gives URL_MODE_SET +
		// "2", and it is echoed so onSetPreviewMode and app_type get the requested value.
		String cmd = BossDefine.URL_MODE_SET + mode;
		LoadXMLTask task = new LoadXMLTask(CMD_MODE_SET, this,
				mode);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 设置连拍方式
	 * 
	 * @param mode
	 */
	public void setConShootMode(int mode) {

	}

	/**
	 * 设置视频分辨率
	 * 
	 * @param res
	 *            分辨率参数
	 */
	public void setVideoRes(int res) {
		String cmd = BossDefine.VIDEO_RES + res;
		LoadXMLTask task = new LoadXMLTask(CMD_SET_VIDEO_RES, this,
				res);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 设置照片分辨率
	 * 
	 * @param res
	 *            分辨率参数
	 */
	public void setPhotoRes(int res) {
		String cmd = BossDefine.PHOTO_RES + res;
		LoadXMLTask task = new LoadXMLTask(CMD_SET_PHOTO_RES, this,
				res);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 获取相机参数信息
	 */
	public void getCameraInfo() {
		String cmd = BossDefine.GET_CAMERA_INFO;
		LoadXMLTask task = new LoadXMLTask(CMD_GET_CAMERA_INFO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/** Sends every later request to ip ("host" or "host:port") in place of BossDefine.HOST. */
	public static void setServerIp(String ip) {
		serverIp = ip;
	}

	/**
	 * Unlike the listener overload, this assigns serverIp unconditionally, so passing null or ""
	 * switches later requests back to BossDefine.HOST. The reply goes through onReceiveData and
	 * its XStream parser.
	 */
	public void getCameraInfo(String ip){
		serverIp = ip;
		String cmd = BossDefine.GET_CAMERA_INFO;
		LoadXMLTask task = new LoadXMLTask(CMD_GET_CAMERA_INFO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 获取相机状态信息
	 */
	public void getCameraStatus() {
		String cmd = null;
		// GET_CAMERA_STATUS is used only when ApiCompatible reports exactly this version and the
		// module name differs, ignoring case, from the named module; any other device gets
		// GET_CAMERA_STATUS_2. Both replies go to the same handler.
		if ((ApiCompatible.getApiVersion() == 20120806)
			&& !ApiCompatible.getModule().equalsIgnoreCase("LIC Goggle Cam")) {
			cmd = BossDefine.GET_CAMERA_STATUS;
		} else {
			cmd = BossDefine.GET_CAMERA_STATUS_2;
		}
		LoadXMLTask task = new LoadXMLTask(
				CMD_GET_CAMERA_STATUS, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 开始录像
	 */
	public void startRecordVideo() {
		// The RECORD_2 suffix selects the action: startRecordVideo sends "1", stopRecordVideo "0",
		// and startCapture, startConShoot and stopConShoot all send "2", differing only in the
		// command code and so in the receiver callback.
		String cmd = BossDefine.RECORD_2 + "1";
		LoadXMLTask task = new LoadXMLTask(
				CMD_START_RECORD_VIDEO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}


	public void startRecordVideo(int type) {
		// Appends any integer as the suffix; the reply is still handled as a start-record reply
		// with its raw status code.
		String cmd = BossDefine.RECORD_2 + type;
		LoadXMLTask task = new LoadXMLTask(
				CMD_START_RECORD_VIDEO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 停止录像
	 */
	public void stopRecordVideo() {
		String cmd = BossDefine.RECORD_2 + "0";
		LoadXMLTask task = new LoadXMLTask(
				CMD_STOP_RECORD_VIDEO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 拍照.
	 */
	public void startCapture() {
		String cmd = BossDefine.RECORD_2 + "2";
		LoadXMLTask task = new LoadXMLTask(
				CMD_CAPTURE_PHOTO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 开始连拍
	 */
	public void startConShoot() {
		String cmd = BossDefine.RECORD_2 + "2";
		LoadXMLTask task = new LoadXMLTask(
				CMD_START_CON_SHOOT, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 停止连拍
	 */
	public void stopConShoot() {
		String cmd = BossDefine.RECORD_2 + "2";
		LoadXMLTask task = new LoadXMLTask(
				CMD_STOP_CON_SHOOT, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 删除照片
	 * 
	 * @param path
	 *            文件路径
	 */
	public void deleteFile(String path) {
		String cmd = path;
		// Only the name after the last '/' is sent, so "/DCIM/a.jpg" becomes "a.jpg"; with no '/',
		// lastIndexOf gives -1 and the whole string is used.
		String jpgName = path.substring(path.lastIndexOf("/") + 1);
		cmd = BossDefine.DELIMG_IP + jpgName;
		LoadXMLTask task = new LoadXMLTask(CMD_DEL_FILE, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 设置循环变焦的步长
	 * 
	 * @param step
	 *            步长，限制在0～9之间
	 */
	public void setDZoom(int step) {
		// Steps are clamped to 0..9 before sending, so -3 sends 0 and 12 sends 9, and the clamped
		// value is what onSetDZoom receives.
		if (step < 0) step = 0;
		if (step > 9) step = 9;
		String cmd = BossDefine.ZOOM + step;
		LoadXMLTask task = new LoadXMLTask(
				CMD_SET_DZOOM, this, step);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 获取录制状态
	 */
	public void getRecordStatus() {
		String cmd = BossDefine.GET_RECORD_STATUS;
		LoadXMLTask task = new LoadXMLTask(CMD_GET_RECORD_STATUS, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 启用DLNA
	 * 
	 * @param use
	 *            是否启用
	 */
	public void enableDLNA(int use) {
		// The flag is appended as given and echoed to onEnableDLNA.
		String cmd = BossDefine.ENABLE_DLNA + use;
		LoadXMLTask task = new LoadXMLTask(
				CMD_ENABLE_DLNA, this, use);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 获取最新的媒体文件.
	 * 
	 * @param type
	 *            类型，图片还是视频
	 */
	public void getLatestMedia(int type) {
		// The type is appended to the URL and echoed, so onGetLatestMedia can tell which kind of
		// file was asked for.
		String cmd = BossDefine.GET_LATEST_MEDIA + type;
		LoadXMLTask task = new LoadXMLTask(
				CMD_GET_LATEST_MEDIA, this, type);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 重置RTSP流
	 */
	public void resetStream() {
		String cmd = BossDefine.RESET_STREAM;
		LoadXMLTask task = new LoadXMLTask(
				CMD_RESET_STREAM, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 设置RTSP流的速率
	 * 
	 * @param rate
	 *            速率
	 */
	public void setStreamBitRate(int rate) {
		String cmd = BossDefine.SET_STREAM_BITRATE + rate;
		LoadXMLTask task = new LoadXMLTask(
				CMD_SET_STREAM_BITRATE, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 设置RTSP流的Profile
	 * 
	 * @param mode
	 *            模式
	 */
	public void setStreamMode(int mode) {
		String cmd = BossDefine.SET_STREAM_MODE + mode;
		LoadXMLTask task = new LoadXMLTask(
				CMD_SET_STREAM_MODE, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 设置RTSP流的GOP
	 * 
	 * @param gop
	 *            GOP
	 */
	public void setStreamGop(int gop) {
		String cmd = BossDefine.SET_STREAM_GOP + gop;
		LoadXMLTask task = new LoadXMLTask(
				CMD_SET_STREAM_GOP, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 获取相机容量
	 */
	public void getCameraCapacity() {
		
	}
	
	/**
	 * 设置流编码参数
	 * 
	 * @param res 分辨率
	 * @param frate 帧率
	 * @param bitrate 码率
	 * @param gop gop值
	 */
	public void setStreamEncodeConfig(int res, int frate, int bitrate, int gop){
		String cmd = null;
		// The four integers fill the template in the order resolution, frame rate, bitrate, gop;
		// the reply reports only success, with no echo value.
		cmd = String.format(Locale.ENGLISH, BossDefine.SET_STREAM_ENCODE_CONFIG,
					res, frate, bitrate, gop);
		LoadXMLTask task = new LoadXMLTask(CMD_SET_STREAM_ENCODE_CONFIG,
				this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	/*  Commands method end  */

	/**
	 * 将返回的请求数据通知给相应的Listener
	 * 
	 * @param cmdType 命令类型，即对应的CMD值
	 * @param response 返回的数据
	 * @param value 相关参数，0或无效为默认
	 */
	public void onReceiveData2(int cmdType, String response, int value) {
		// Handles LoadXMLTask2 replies with the same null handling and DOM parsing as
		// onReceiveData, but reports each result to the listener the issuing method stored,
		// skipping it when that field is null. A listener field holds one listener, so two
		// overlapping requests of the same kind both reply to the one set last.
		if(response != null)
			Log.i(TAG, response);
		else
			Log.i(TAG, "response is null");
		
		boolean bSuccess = false;
		
		if (response == null) {
			if (mOnNoResponseListener != null)
				mOnNoResponseListener.onNoResponse();
			response = "";
		}

		Element rootElement = null; 

		try {
			InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			rootElement = doc.getDocumentElement();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
		switch (cmdType) {
		case CMD_CHECK_M3U8:
			// The playlist is fetched as text, not XML: code 1 when it came back, 0 when not.
			if (mOnCheckM3u8Listener != null) {
				mOnCheckM3u8Listener.onCheckM3u8(response.length() > 0 ? 1 : 0);
			}
			break;
		case CMD_GET_CAMERA_REGISTER_INFO: {				
			try {
				// On failure regInfo keeps its previous value, so the listener can receive false
				// together with older, non-null info.
				Node XMLData = rootElement.getFirstChild();
				regInfo = new CloudRegInfo(XMLData);
				bSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mOnGetCameraRegisterInfoListener != null) {
				mOnGetCameraRegisterInfoListener.onGetCameraRegisterInfo(bSuccess, regInfo);
			}
			break;
		}
		case CMD_GET_CAMERA_SELF_REGISTER_INFO:
			// Starts null and is not stored statically, so a failed parse reports false with null.
			SelfRegInfo selfRegInfo = null;
			try {
				Node XMLData = rootElement.getFirstChild();
				selfRegInfo = new SelfRegInfo(XMLData);
				bSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (mOnGetCameraSelfRegisterInfoListener != null) {
				mOnGetCameraSelfRegisterInfoListener.onGetCameraSelfRegisterInfo(bSuccess, selfRegInfo);
			}
			break;
		case CMD_SET_CAMERA_SELF_REGISTER_INFO:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			if (mOnSetCameraSelfRegisterInfoListener != null) {
				mOnSetCameraSelfRegisterInfoListener.onCommonRes( bSuccess);
			}
			break;
			
		case CMD_SET_CAMERA_REGITER_INFO: {		
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;			
			if (mOnSetCameraRegisterInfoListener != null) {
				mOnSetCameraRegisterInfoListener.onSetCameraRegisterInfo(bSuccess);
			}
			break;
		}
		case CMD_CLEAR_LAST_REGISTER_ERRNO_FLAG:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			if (mOnClearLastRegisterErrnoFlagLitener != null) {
				mOnClearLastRegisterErrnoFlagLitener.onClearLastRegisterErrnoFlag(bSuccess);
			}
			break;
		case CMD_GET_CAMERA_INFO:			
			try{
				
				// This path builds DeviceInfo from the DOM rather than XStream and writes the same
				// static field; on failure the previous devInfo is reported with false.
				Node XMLData = rootElement.getFirstChild();
				devInfo = new DeviceInfo(XMLData);
				bSuccess = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		
			if (mOnGetCameraInfoListener != null) {
				mOnGetCameraInfoListener.onGetCameraInfo(bSuccess, devInfo);
			}
			break;		
		case CMD_REBOOT_CAMERA:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			if (mOnrebootCameraListener != null){
				mOnrebootCameraListener.onReboosCamera(bSuccess);
			}
			break;
		case CMD_SWITCH_WIFI_MODE:				
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			if (mOnSwitchWifiModeListener != null){
				mOnSwitchWifiModeListener.onSwitchWifiMode(bSuccess);
			}
			break;

		case CMD_GET_WIFI_ROUTER_LIST:
			try {
				rootElement.getFirstChild();
				// RouterList reads the whole root element, supplying both the saved Wi-Fi list and
				// its mtime; any failure, including a null root, reports false, a null list and
				// mtime 0.
				RouterList routerList = new RouterList(rootElement);
				bSuccess = true;
				if (mOnGetWifiRouterListListener != null){
					mOnGetWifiRouterListListener.onGetWifiRouterList(bSuccess, routerList.getWifiList(), routerList.getMtime());
				}
			} catch (Exception e) {
				if (mOnGetWifiRouterListListener != null){
					mOnGetWifiRouterListListener.onGetWifiRouterList(false, null, 0L);
				}
				e.printStackTrace();
			}
			break;
		case CMD_SET_WIFI_ROUTER_LIST:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			if (mOnSetWifiRouterListListener != null) {
				mOnSetWifiRouterListListener.onCommonRes(bSuccess);
			}
			break;
			
		case CMD_GET_RECORD_STATUS:	
			// Starts as an empty RecordStatus2, so the listener always gets a non-null status,
			// left empty when parsing fails.
			RecordStatus2 recStatus = new RecordStatus2();
			bSuccess = false;
			try {
				Node XMLData;
				XMLData = rootElement.getFirstChild();
				recStatus = new RecordStatus2(XMLData);
				bSuccess = true;
			} catch (Exception e) {								
				e.printStackTrace();
			}			
			if (mOnGetRecordStatusListener != null) {
				mOnGetRecordStatusListener.onGetRecordStatus(bSuccess, recStatus);
			}		
			break;
		case CMD_GET_CAMERA_UPDATE_STATUS:
			bSuccess = false;
			// Defaults are the current time and 0, reported unchanged when the reply is not
			// usable. The root must be named Response, and its first child's text is read as JSON
			// holding fs_update_time and rec_status.
			Date last_update = new Date(System.currentTimeMillis());
			int rec_status = 0;
			if(rootElement != null){
				Node property = (Node)rootElement;
				String nodeName = property.getNodeName();
			    if (nodeName.equals("Response")) {
					Node valueNode = property.getFirstChild();
			    	String jsonvalue = valueNode.getNodeValue();
					try {
						JSONObject obj = new JSONObject(jsonvalue);
						jsonvalue = obj.getString("fs_update_time");
						try {
							// The time text is read as "yyyy-MM-dd HH:mm:ss" in the default time
							// zone; if it does not parse, last_update stays at the current time,
							// yet bSuccess can still become true once rec_status reads.
							SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							last_update = date.parse(jsonvalue);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						rec_status = obj.getInt("rec_status");
						// Success needs valid JSON and both keys; a missing key throws
						// JSONException and leaves bSuccess false.
						bSuccess = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
			}	
			
			if(mOnGetUpdateStatusListener != null){
				mOnGetUpdateStatusListener.onGetUpdateStatus(bSuccess, rec_status, last_update);
			}
			break;
		case CMD_FORMAT_SD_CARD:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			if (mOnFormatSDCard != null)
			{
				mOnFormatSDCard.onCommonRes( bSuccess);
			}
			
			break;
		case CMD_SET_CAMERA_UPGRADE_ZIP:
			if(getCommonResult(rootElement) == 1)
				bSuccess = true;
			else
				bSuccess = false;
			
			if (mOnSetCameraUpgradeListener != null){
				mOnSetCameraUpgradeListener.onSetCameraUpgradeListener(bSuccess);
			}
			break;
		default:
			break;
		}
		// As in onReceiveData, a set mReceiver is told the outcome of listener-based commands too.
		if (mReceiver != null) {
			mReceiver.onDealtResponse(bSuccess);
		}
	}

	/**
	 * 获取BOSS相机信息
	 * 
	 * @param ls 新的接口回调 @see OnGetCameraInfoListener
	 */
	public void getCameraInfo( OnGetCameraInfoListener ls){
		// Passing null keeps the current serverIp.
		getCameraInfo( null, ls);
	}

	/**
	 * 获取BOSS相机信息
	 * @param ip 非空时更新静态的服务器地址
	 * @param ls 新的接口回调  
	 */
	public void getCameraInfo( String ip, OnGetCameraInfoListener ls){
		// Only a non-empty ip replaces serverIp, so any earlier redirection stays in force
		// otherwise.
		if(ip != null && !ip.equals("")){
			serverIp = ip;
		}
		// The listener is stored before the request starts; a later call replaces it, and the
		// reply is delivered to whichever listener the field holds when it arrives.
		mOnGetCameraInfoListener = ls;
		String cmd = BossDefine.GET_CAMERA_INFO;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_GET_CAMERA_INFO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 获取BOSS设备的云帐号信息
	 * @param ls 新的接口回调 @see OnGetCameraRegisterInfoListener
	 */
	public void getCameraRegisterInfo(OnGetCameraRegisterInfoListener ls) {
		mOnGetCameraRegisterInfoListener = ls;
		String cmd = BossDefine.GET_CAMERA_REGISTER_INFO;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_GET_CAMERA_REGISTER_INFO,
				this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 获取BOSS设备的自设置云帐号信息
	 * @param ls 新的接口回调 
	 */
	public void getCameraSelfRegisterInfo(OnGetCameraSelfRegisterInfoListener ls) {
		mOnGetCameraSelfRegisterInfoListener = ls;
		String cmd = BossDefine.GET_CAMERA_SELF_REGISTER_INFO;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_GET_CAMERA_SELF_REGISTER_INFO,
				this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 清除上一次注册错误
	 * @param ls
	 */
	public void clearLastRegisterErrnoFlag(OnClearLastRegisterErrnoFlagLitener ls) {
		mOnClearLastRegisterErrnoFlagLitener = ls;
		String cmd = BossDefine.CLEAR_LAST_REGISTER_ERRNO_FLAG;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_CLEAR_LAST_REGISTER_ERRNO_FLAG,
				this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 设置BOSS设备云帐号信息
	 * @param dev_name 设备帐号
	 * @param camera_key 密码
	 * @param server_url 服务器地址
	 * @param ssid WiFi名称
	 * @param encrypt_mode WiFi加密方式
	 * @param wifi_key WiFi密码
	 */
	public void setCameraRegisterInfo(String dev_name, String camera_key, String server_url, String ssid, int encrypt_mode, String wifi_key, OnSetCameraRegisterInfoListener ls) {
		mOnSetCameraRegisterInfoListener = ls;
		// The six values fill the template in parameter order, with encrypt_mode as the only
		// integer; the strings are inserted as given.
		String cmd = String.format(Locale.ENGLISH, BossDefine.SET_CAMERA_REGISTER_INFO, 
				dev_name, camera_key, server_url, ssid, encrypt_mode, wifi_key);
		LoadXMLTask2 task = new LoadXMLTask2(CMD_SET_CAMERA_REGITER_INFO,
				this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void setCamreaUpgradeCmd(String name, String zipsize, String unzipsize, OnSetCameraUpgradeListener ls){
		mOnSetCameraUpgradeListener = ls;
		String cmd = null;
		try {
			// Each value is URL-encoded as UTF-8 before it fills the template; the reply goes to
			// the stored upgrade listener.
			cmd = String.format(Locale.getDefault(), BossDefine.SET_CAMERA_UPGRADE_ZIP, 
					URLEncoder.encode(name,"utf-8"), URLEncoder.encode(zipsize,"utf-8"), URLEncoder.encode(unzipsize,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LoadXMLTask2 task = new LoadXMLTask2(CMD_SET_CAMERA_UPGRADE_ZIP,
				this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	/**
	 * 重启相机
	 * @param ls @see OnRebootCameraListener
	 */
	public void rebootCamera(OnRebootCameraListener ls){
		mOnrebootCameraListener = ls;
		String cmd = BossDefine.REBOOT_CAMERA;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_REBOOT_CAMERA, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 当BOSS设备无响应时使用
	 * @param ls @see OnNoResponseListener
	 */
	public void setOnNoResponseListener(OnNoResponseListener ls){
		mOnNoResponseListener = ls;
		
	}
	
	/**
	 * 切换wifi direct或station
	 * @param mode BOSS mode value
	 * @param ls @see OnSwitchWifiModeListener
	 */
	public void switchWifiMode(int mode, OnSwitchWifiModeListener ls){
		mOnSwitchWifiModeListener = ls;
		// Formatting with Locale.ENGLISH keeps the mode digits ASCII whatever the device locale.
		String cmd = String.format(Locale.ENGLISH, BossDefine.SWITCH_WIFI_MDOE, mode);
		LoadXMLTask2 task = new LoadXMLTask2(CMD_SWITCH_WIFI_MODE, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 设置相机参数
	 * @param keys 参数名
	 * @param values 参数值
	 */
	public void setCameraSetting1(String keys[], Integer values[]){
		// Keys and values are paired by index into one JSON object: extra keys without a value are
		// dropped, extra values are ignored and a repeated key keeps its last value. For example
		// keys {"a","b","a"} with values {1,2,3} give {"a":3,"b":2}. The JSON text fills the
		// template as is, and the reply goes to mReceiver.onSetCameraSetting1.
		JSONObject obj = new JSONObject();
		for(int i=0; i<keys.length;i++){
			String key = keys[i];
			if (values.length>i){
				int value = values[i];
				try {
					obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		String cmd = String.format(Locale.getDefault(), BossDefine.SET_CAMERA_SETTING_1, obj.toString());
		LoadXMLTask task = new LoadXMLTask(CMD_SET_CAMERA_SETTING_1, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 获取APP状态
	 */
	public void getCameraStatusCloud(){
		String cmd = BossDefine.GET_CAMERA_STATUS_CLOUD;
		LoadXMLTask task = new LoadXMLTask(
				CMD_GET_CAMERA_STATUS_CLOUD, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 恢复参数默认设置
	 */
	public void restoreDefaultSetting(){
		String cmd = BossDefine.RESTORE_DEFAULT_SETTINGS;
		LoadXMLTask task = new LoadXMLTask(
				CMD_RESTORE_DEFAULT_SETTINGS, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * 获取录制状态 - 云端透传接口.
	 */
	public void getRecordStatusCloud() {
		String cmd = BossDefine.GET_RECORD_STATUS_CLOUD;
		LoadXMLTask task = new LoadXMLTask(CMD_GET_RECORD_STATUS_CLOUD, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 设置相机在AP模式下的名称
	 * 
	 * @param txt
	 *            文本
	 */
	public void setApSSID(String txt) {
		// The SSID is URL-encoded as UTF-8 before it fills the template, so spaces and symbols
		// survive in the query; if encoding threw, an empty name would be sent.
		String s = "";
		try {
			s = URLEncoder.encode(txt, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String cmd = String.format(Locale.getDefault(), BossDefine.WIFI_MODE_AP, s);
		LoadXMLTask task = new LoadXMLTask(CMD_SET_AP_SSID, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	/**
	 * Same as the one-argument form with the password encoded too; both replies are handled as
	 * CMD_SET_AP_SSID.
	 */
	public void setApSSID(String txt, String pwd) {
		String s = "";
		try {
			s = URLEncoder.encode(txt, "utf-8");
			pwd = URLEncoder.encode(pwd, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String cmd = String.format(Locale.getDefault(), BossDefine.WIFI_MODE_AP_WITH_PWD, s, pwd);
		LoadXMLTask task = new LoadXMLTask(CMD_SET_AP_SSID, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

	
	/**
	 * 删除照片通过图片文件的名称跟全路径都可以
	 * 
	 * @param imgname
	 *            文件路径
	 */
	public void deleteFileFromHtml(String imgname) {
		int n = 0;
		// n is 1 when the upper-cased name ends in JPG, so "a.jpg" gives 1 while "a.jpeg" and
		// "b.mp4" give 0; n and the name fill the FILE_DEL template, and the reply is handled like
		// deleteFile.
		if (imgname.toUpperCase(Locale.getDefault()).matches(".*JPG")) n=1;
		String cmd = String.format(Locale.ENGLISH, BossDefine.FILE_DEL,
								n, imgname);
		LoadXMLTask task = new LoadXMLTask(CMD_DEL_FILE, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void delMultiMediaFiles(String filenames){
		// The file-name text is inserted as given; onDelMultiMediaFiles receives 1 on success,
		// otherwise -1.
		String cmd = String.format(Locale.ENGLISH, BossDefine.DEL_MULTI_MEDIA_FILES, filenames);
		LoadXMLTask task = new LoadXMLTask(CMD_DEL_MULTI_MEDIA_FILES, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void setGenDate(){
		// Local calendar time to the minute, read through the deprecated Date getters: getYear
		// counts from 1900 and getMonth from 0, hence the +1900 and +1, so January's 0 becomes
		// month=1. Seconds are not sent, and the fields are joined to SET_DATE_TME with "&".
		Calendar cal = Calendar.getInstance();
		Date date = new Date(cal.getTimeInMillis());

		String pstrParam = "";
		String cmd;
		pstrParam = String.format(Locale.ENGLISH, "year=%d&month=%d&day=%d&hour=%d&minute=%d",
				date.getYear()+1900,  date.getMonth()+ 1, date.getDate(), date.getHours(), date.getMinutes());
		cmd = BossDefine.SET_DATE_TME + "&" + pstrParam;
		LoadXMLTask task = new LoadXMLTask(CMD_SET_GEN_DATE, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void checkM3u8(String url, OnCheckM3u8Listener ls){
		mOnCheckM3u8Listener = ls;
		String cmd;
		// The URL is used as given, but the serverIp swap still applies if it contains
		// BossDefine.HOST; the reply body is checked only for being non-empty.
		cmd = url;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_CHECK_M3U8, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	
	/**
	 * 设置云平台帐号信息
	 */
	public void setCameraSelfRegisterInfo(int uid, String utoken, String server_url , String ssid, String wifi_key, OnCommonResListener ls)
	{
		mOnSetCameraSelfRegisterInfoListener = ls;
		String cmd;
		// All five values, uid converted to text, fill the template in order and are inserted as
		// given.
		cmd = String.format(Locale.getDefault(), BossDefine.SET_CAMERA_SELF_REGISTER_INFO,
			uid + "",utoken,server_url, ssid, wifi_key
		);
		LoadXMLTask2 task = new LoadXMLTask2(CMD_SET_CAMERA_SELF_REGISTER_INFO, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
		
	}
	
	/**
	 * 获取已保存wifi列表
	 */
	public void getWifiRouterList(OnGetWifiRouterListListener ls)
	{
		String cmd = BossDefine.GET_WIFI_ROUTER_LIST;
		mOnGetWifiRouterListListener = ls;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_GET_WIFI_ROUTER_LIST, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void setWifiRouterList(List<SavedWifi> list, long mtime, OnCommonResListener ls)
	{
		mOnSetWifiRouterListListener = ls;
		String cmd = null;
		try {
			// The list is serialized by RouterList.parseList and URL-encoded, and mtime is passed
			// as decimal text.
			cmd = String.format(Locale.getDefault(), BossDefine.SET_WIFI_ROUTER_LIST,
				URLEncoder.encode(RouterList.parseList(list),"utf-8"), "" + mtime
			);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LoadXMLTask2 task = new LoadXMLTask2(CMD_SET_WIFI_ROUTER_LIST, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void getCameraUpdateStatus(OnGetUpdateStatusListener ls)
	{
		mOnGetUpdateStatusListener = ls;
		String cmd = BossDefine.GET_CAMERA_UPDATE_STATUS;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_GET_CAMERA_UPDATE_STATUS, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	/**
	 * 获取录制状态
	 * @param ls
	 */
	public void getRecordStatus2(OnGetRecordStatusListener ls)
	{
		// Unlike getRecordStatus, the reply goes to the listener and leaves cameraStatus
		// untouched.
		mOnGetRecordStatusListener = ls;
		String cmd = BossDefine.GET_RECORD_STATUS;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_GET_RECORD_STATUS, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}
	
	public void formatSDCard(OnCommonResListener ls)
	{
		mOnFormatSDCard = ls;
		String cmd = BossDefine.FORMAT_SD_CARD;
		LoadXMLTask2 task = new LoadXMLTask2(CMD_FORMAT_SD_CARD, this);
		mTasks.add(task);
		task.executeOnThreadPool(cmd);
	}

    /**
     * Streams the file as one multipart/form-data POST and reports progress in percent to
     * mListener. Any exception is only printed, so the listener hears of no failure, and the
     * method returns nothing.
     */
    @SuppressLint("NewApi")
	public void startUploadSoftWare(File fil,String name, UploadStatusListener mListener) {

		// This URL is on BossDefine.HOST and does not go through the serverIp swap. The whole upload
		// blocks the calling thread, so it must not run on the Android main thread.
		String RequestURL = BossDefine.FILE_PATH + "/setting/cgi-bin/fwupload";

		DataOutputStream ds;
		String end = "\r\n";
		String boundary = "-----------------------------7df296b50aea";
		final String path = fil.getPath();
		StringBuffer sb = new StringBuffer();

		try {
			URL url = new URL(RequestURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			con.setRequestProperty("Connection", "Keep-Alive");

			con.setRequestProperty("Charset", "UTF-8");

			con.setRequestProperty("Content-Type",
					String.format("multipart/form-data; boundary=%s", boundary));

			// Spaces in the name become underscores and ".zip" is appended, so "fw v2" is sent as
			// "fw_v2.zip".
			String filename = name.replaceAll(" ", "_") + ".zip";

			StringBuilder tmpph = new StringBuilder();
			tmpph.append("Content-Disposition:form-data;name=\"");
			tmpph.append(fil.length());
			tmpph.append("\";filename=\"");
			tmpph.append(filename);
			tmpph.append("\"");
			tmpph.append("\r\n");

			// The part header uses the file length in bytes as the form field name, followed by
			// the file name; endbound closes the file part, adds a submit field and ends with the
			// closing "--boundary--" delimiter.
			String beginbound = "--" + boundary + end
					+ "Content-Disposition: form-data; name="
					+ fil.length() + "; filename=\"" + filename + "\"" + end
					+ "Content-Type: image/jpeg" + end + end;
			String endbound = end + "--" + boundary + end
					+ "Content-Disposition: form-data; name=\"submit\"" + end
					+ end + "Submit" + end + "--" + boundary + "--" + end;

			// Fixed-length mode needs the exact body size up front: writeBytes emits one byte per
			// char, so the two strings' lengths equal their byte counts and, added to the file
			// length, match what is written.
			con.setFixedLengthStreamingMode((int) (fil.length()
					+ beginbound.length() + endbound.length()));
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(beginbound);
			FileInputStream fis = new FileInputStream(fil);
			int len = 1024;
			byte[] buffer = new byte[len];
			int length = 0;
			long totalSize = fil.length();
			long currentSize = 0;
			// Progress is recomputed after every chunk of up to 1024 bytes as currentSize * 100 /
			// totalSize, so a 4096-byte file reports 25, 50, 75 and 100; a further 100 follows
			// once the reply is read.
			while ((length = fis.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
				currentSize += length;
				if (mListener != null)
					mListener.onUploadStatusChange((int) (((float) (currentSize * 100))/(float)totalSize));

				Log.e(TAG,"已经长传:"+(int) (((float) (currentSize * 100))/(float)totalSize)+"%");
			}
			ds.writeBytes(endbound);
			// The reply is requested only after the closing boundary is written, since
			// fixed-length mode needs the full body first.
			InputStream is = con.getInputStream();
			fis.close();
			ds.flush();
			int ch;
			while ((ch = is.read()) != -1) {
				sb.append((char) ch);
			}

			ds.close();
			if (mListener != null)
				mListener.onUploadStatusChange(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Builds an opening multipart header: the boundary with randomIDStr appended, a
     * Content-Disposition naming the field by the length and giving the file name, the content
     * type, then a blank line. For example length 10 and name "a.zip" give name="10";
     * filename="a.zip".
     */
    public String getTopstring(String type, String name, long length) {
        String topstring = String.format("%s%s\r\n", boundaryStr,randomIDStr)
    			+ String.format(
    			"Content-Disposition: form-data; name=\"%d\"; filename=\"%s\"\r\n",
    			length, name)
    			+ String.format("Content-Type: %s\r\n\r\n", type);
    	return topstring;
    }

	/**
	 * Closing delimiter for the same boundary: a CRLF, boundaryStr plus randomIDStr, then "--" and
	 * a final CRLF.
	 */
	public String getBottomString(){
		String bottomString = String.format("\r\n%s%s--\r\n", boundaryStr,randomIDStr).
				toString();
		return bottomString;
	}

	/**
	 * Same fetch as LoadXMLTask except for 10-second timeouts and no URL logging, and its replies
	 * go to onReceiveData2 for the listener-based commands.
	 */
	private class LoadXMLTask2 extends BaseSingleThreadAsyncTask<String, Integer, String> {
		private final int mCmdType;
		private final int mValue;

		public LoadXMLTask2(int cmdType, BossController Ctrller) {
			this(cmdType, Ctrller, 0);
		}

		public LoadXMLTask2(int cmdType, BossController Ctrller, int value) {
			mCmdType = cmdType;
			mValue = value;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			runningTask++;
			Log.d(TAG, "runningTask:"+runningTask);
			try {
				URL url;
				if(serverIp != null && !serverIp.equals("")){
					url = new URL(params[0].replace(BossDefine.HOST, serverIp));
				}else{
					url = new URL(params[0]);
				}
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				runningTask--;
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				runningTask--;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Removal before dispatch matches LoadXMLTask; the echo value is 0 for every command
			// this file sends through this class.
			mTasks.remove(this);
			onReceiveData2(mCmdType, result, mValue);
			super.onPostExecute(result);
		}

	}

}
