/*
 * Sends commands to an A9 camera over HTTP and hands each reply to a caller-supplied callback.
 * Each request method builds a URL, either from a BossDefine template or from host(), and wraps it
 * in a LoadJsonTask tagged with a command id and a listener. The task is recorded in mTasks and
 * run on a thread pool. When the body has been fetched, the task removes itself from mTasks and
 * passes the text to onReceiveData. That method parses the text as JSON (the "code" field), or
 * else as XML, and picks the callback by command id. The shared OnDealtResponseListener then gets
 * the final code, and a missing reply first triggers OnNoResponseListener.
 */
package com.midenor.A9boss.ctrl;

import android.os.AsyncTask;
import android.util.Log;

import com.midenor.A9boss.model.A9CamSetting;
import com.midenor.A9boss.model.CamInfo;
import com.midenor.asynctask.BaseAsyncTask;
import com.midenor.boss.model.BossDefine;
import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.ResCommon;
import com.midenor.boss.model.RouterList;
import com.midenor.boss.model.SavedWifi;
import com.midenor.boss.model.SelfRegInfo;
import com.midenor.util.ApiCompatible;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The controller keeps no camera state of its own; the only shared state is the two global
 * listeners and the list of in-flight tasks.
 */
public class A9BossController{
	private static final String TAG = "BossController";

	/**
	 * Base URL of the A9 camera, http://10.98.32.1 unless the system property a9.host ("host" or
	 * "host:port") points it elsewhere; read on every call.
	 */
	public static String host() {
		return "http://" + System.getProperty("a9.host", "10.98.32.1");
	}
	
	/**
	 * Command ids tag each LoadJsonTask so onReceiveData knows how to parse the reply and which
	 * listener interface to cast to; they only need to be distinct, and 19 is not used.
	 */
	private static final int CMD_MODE_SET  		= 1,
							CMD_CAPTURE_PHOTO	= 2,
							CMD_GET_CAMERA_INFO	= 3,
							CMD_GET_CAMERA_STATUS= 4,
							
							CMD_SET_VIDEO_RES		= 5,
							CMD_SET_PHOTO_RES		= 6,
							CMD_SET_DZOOM			= 7,
							
							CMD_START_RECORD_VIDEO = 8,
							CMD_STOP_RECORD_VIDEO = 9,
							CMD_START_CON_SHOOT = 10,
							CMD_STOP_CON_SHOOT = 11,
							CMD_ENABLE_DLNA =12,
							CMD_GET_RECORD_STATUS = 13,
							CMD_GET_LATEST_MEDIA = 14,
							
							CMD_RESET_STREAM =15,
							CMD_SET_STREAM_BITRATE=16,
							CMD_SET_STREAM_MODE=17,
							CMD_SET_STREAM_GOP=18,
							CMD_SET_STREAM_ENCODE_CONFIG=20,
							CMD_SET_CAMERA_REGITER_INFO=21,
							CMD_REBOOT_CAMERA=22,
							CMD_SWITCH_WIFI_MODE = 23,
							CMD_SET_STREAM_RES = 24,
							CMD_SET_CAMERA_SETTING_1 = 25,
							CMD_GET_CAMERA_STATUS_CLOUD = 26,
								
							CMD_RESTORE_DEFAULT_SETTINGS = 27,
							CMD_GET_RECORD_STATUS_CLOUD = 28,
							CMD_SET_AP_SSID= 29,
							CMD_GET_CAMERA_REGISTER_INFO = 30,
							CMD_DEL_MULTI_MEDIA_FILES = 31,
							CMD_DEL_FILE = 32;
	
	/**
	 * 将相机时间设置为手机当前时间
	 */
	public static final int CMD_SET_GEN_DATE = 33;
	/**
	 * 校验url是否存在
	 */
	public static final int CMD_CHECK_M3U8 = 34;
	/**
	 * Handled in onReceiveData by building a ResCommon from the XML reply and reporting a boolean.
	 */
	public static final int CMD_CLEAR_LAST_REGISTER_ERRNO_FLAG = 35;
	private static final int CMD_SET_CAMERA_SELF_REGISTER_INFO = 36;
	private static final int CMD_GET_WIFI_ROUTER_LIST = 37;
	private static final int CMD_SET_WIFI_ROUTER_LIST = 38;
	private static final int CMD_GET_CAMERA_SELF_REGISTER_INFO = 39;
	private static final int CMD_GET_CAMERA_UPDATE_STATUS = 40;
	private static final int CMD_FORMAT_SD_CARD = 41;
	private static final int CMD_GET_SESSION = 42;
	private static final int CMD_GET_MOVFMT = 43;
	private static final int CMD_SET_MOVFMT = 44;
	private static final int CMD_GET_SETTING = 45;
	private static final int CMD_SET_SETTING = 46;
	private static final int CMD_SET_DATETIME = 47;
	private static final int CMD_GET_INFO = 48;
	
	/**
	 * 返回的json中msg字段为切换后的模式
	 */
	public static final int CMD_MODE_SWITCH = 49;
	
	
	/**
	 * Set through setters. The dealt-response listener is called after every reply with the final
	 * code; the no-response listener is called when a task produced no body at all.
	 */
	OnDealtResponseListener mOnDealtResponseListener;
	OnNoResponseListener mOnNoResponseListener;
	/**
	 * Tasks are added before they start and removed in their own onPostExecute, so the list holds
	 * requests still in flight; cancelAllCommand drains it.
	 */
	private final LinkedList<AsyncTask<?,?,?>> mTasks = new LinkedList<AsyncTask<?,?,?>>();
	
	public A9BossController(){
		
	}
	
	public void setOnDealtResponseListener(OnDealtResponseListener ls){
		mOnDealtResponseListener = ls;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Reads an XML reply through ResCommon and reports success only when its status is exactly 1.
	 * Any exception while building it gives false, including a null root element when the reply
	 * was JSON or empty.
	 */
	private boolean getCommonResult(Element rootElement){
		boolean bSuccess = false;
		try{
			ResCommon res = new ResCommon(rootElement);
			if(res.getStatus() ==1){
				bSuccess = true;
			}else{
				bSuccess = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bSuccess;
	}
	/**
	 * With a null listener the reboot outcome reaches only the dealt-response listener.
	 */
	public void rebootCamera(){
		String path = BossDefine.REBOOT_CAMERA;
		LoadJsonTask task = new LoadJsonTask(CMD_REBOOT_CAMERA, null);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}

	/**
	 * poll removes each task as it is cancelled, so the list ends empty. Under the AsyncTask
	 * contract a cancelled task runs onCancelled instead of onPostExecute, so no callback fires
	 * for it. A later remove of an already-polled task does nothing.
	 */
	public void cancelAllCommand() {
		while(!mTasks.isEmpty()){
			AsyncTask<?,?,?> task = mTasks.poll();
			task.cancel(true);
		}
	}

	/**
	 * The template is filled with Locale.ENGLISH so the number is written with ASCII digits; the
	 * reply goes through the CMD_SET_STREAM_RES case, which forwards the JSON code.
	 */
	public void setStreamRes(int res, OnCommonResListener ls) {
		String path = String.format(Locale.ENGLISH, BossDefine.SET_STREAM_RES, res);
		LoadJsonTask task = new LoadJsonTask(CMD_SET_STREAM_RES, ls,res);
		mTasks.add(task);
		task.executeOnThreadPool(path);
		
	}

	/**
	 * The mode number is appended directly to the URL prefix; CMD_MODE_SET forwards the JSON code
	 * to ls.
	 */
	public void setPreviewMode(int mode, OnCommonResListener ls) {
		String path = BossDefine.URL_MODE_SET+mode;
		LoadJsonTask task = new LoadJsonTask(CMD_MODE_SET, ls,mode);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}


	public void setConShootMode(int config) {
		
	}

	/**
	 * The controller itself is stored as the listener. CMD_SET_VIDEO_RES has no case in
	 * onReceiveData, so the result reaches only the dealt-response listener.
	 */
	public void setVideoRes(int res) {
		String path = BossDefine.VIDEO_RES+res;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_VIDEO_RES, this,res);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void setPhotoRes(int res) {
		String path = BossDefine.PHOTO_RES+res;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_PHOTO_RES, this,res);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	public void getCameraInfo() {
		String path = BossDefine.GET_CAMERA_INFO;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_INFO, null);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	
	}
	/**
	 * Chooses the status URL by API version and module name. Version 20120806 with any module
	 * except "LIC Goggle Cam" (case ignored) uses GET_CAMERA_STATUS; every other version, or that
	 * module, uses GET_CAMERA_STATUS_2. Because of &&, getModule() is only consulted when the
	 * version matches.
	 */
	public void getCameraStatus() {
		String path ;
		if(ApiCompatible.getApiVersion() == 20120806 && 
				!ApiCompatible.getModule().equalsIgnoreCase("LIC Goggle Cam")){
			path = BossDefine.GET_CAMERA_STATUS;
		}else{
			path = BossDefine.GET_CAMERA_STATUS_2; 
		}
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_STATUS, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
		
	}

	//开始录像
	public void startRecordVideo(OnCommonResListener ls) {
		// Unlike the BossDefine-based commands, this URL is built from host(), so the a9.host
		// property redirects it. ls receives the JSON code: 0 on success, -1 when the reply is
		// missing or has no integer "code".
		String path = host() + "/ctrl/rec?action=start";
		LoadJsonTask task = new LoadJsonTask(CMD_START_RECORD_VIDEO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	public void getSession(OnCommonResListener ls){
		String path = host() + "/ctrl/session";
		LoadJsonTask task = new LoadJsonTask(CMD_GET_SESSION, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	
	
	public  void modeSwitch(String msg,OnCommonResWithStrListener ls){
		// msg is inserted into the query as is, so it must already be valid there. The reply's
		// "msg" field, the mode after switching, is read only when code is 0.
		String path = String.format(Locale.getDefault(),host() + "/ctrl/mode?action=%s",msg);
		LoadJsonTask task = new LoadJsonTask(CMD_MODE_SWITCH, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void getMovFmt(OnGetA9SettingListener ls){
		// Reads the movfmt key; the reply is handled exactly as in getSetting.
		String path = String.format(Locale.getDefault(),host() + "/ctrl/get?k=movfmt");
		LoadJsonTask task = new LoadJsonTask(CMD_GET_MOVFMT, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void setMovFmt(String value,OnCommonResListener ls){
		String path = String.format(Locale.getDefault(),host() + "/ctrl/set?movfmt=%s",value);
		LoadJsonTask task = new LoadJsonTask(CMD_SET_MOVFMT, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * On code 0 the whole JSON reply becomes an A9CamSetting; on any other code ls gets the code
	 * with a null setting.
	 */
	public void getSetting(String key,OnGetA9SettingListener ls){
		String path = String.format(Locale.getDefault(),host() + "/ctrl/get?k=%s",key);
		LoadJsonTask task = new LoadJsonTask(CMD_GET_SETTING, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	
	/**
	 * The deprecated Date getters count years from 1900 and months from 0, hence +1900 and +1. %d
	 * adds no leading zeros, so a time of seven past nine and three seconds is sent as 9:7:3.
	 */
	public void setDateTime(OnCommonResListener ls){
		Date nowDate = new Date(System.currentTimeMillis());
		String path = String.format(Locale.ENGLISH,host() + "/datetime?date=%d-%d-%d&time=%d:%d:%d",
						nowDate.getYear()+1900,nowDate.getMonth()+1,nowDate.getDate(),
						nowDate.getHours(),nowDate.getMinutes(),nowDate.getSeconds());
			LoadJsonTask task = new LoadJsonTask(CMD_SET_DATETIME, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	
	/**
	 * The CMD_GET_INFO case builds a CamInfo from any JSON reply, whatever its code, and passes
	 * null when the body was not JSON.
	 */
	public void getInfo(OnGetCamInfoListener ls){
		String path = String.format(Locale.getDefault(),host() + "/info");
		LoadJsonTask task = new LoadJsonTask(CMD_GET_INFO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * Sends a single key=value pair; neither part is encoded, so both must already be valid in a
	 * query string.
	 */
	public void setSetting(String key,String value,OnCommonResListener ls){
		String path =  String.format(Locale.getDefault(),host() + "/ctrl/set?%s=%s",key,value);
		LoadJsonTask task = new LoadJsonTask(CMD_SET_SETTING, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	public void stopRecordVideo(OnCommonResListener ls) {
		String path = host() + "/ctrl/rec?action=stop";
		LoadJsonTask task = new LoadJsonTask(CMD_STOP_RECORD_VIDEO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	

	public void startCapture(OnCommonResListener ls) {
		String path = host() + "/ctrl/still?action=cap";
		LoadJsonTask task = new LoadJsonTask(CMD_CAPTURE_PHOTO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}



	/**
	 * Appends 2 to the RECORD_2 prefix. CMD_START_CON_SHOOT has an empty case, so only the
	 * dealt-response listener sees the result.
	 */
	public void startConShoot() {
		String path = BossDefine.RECORD_2+2;
		LoadJsonTask task = new LoadJsonTask(CMD_START_CON_SHOOT, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}



	public void stopConShoot() {
		String path = BossDefine.RECORD_2+2;
		LoadJsonTask task = new LoadJsonTask(CMD_STOP_CON_SHOOT, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}



	/**
	 * Keeps only the text after the last '/'; "DCIM/100/IMG1.JPG" becomes "IMG1.JPG". Without a
	 * slash, lastIndexOf gives -1 and the whole string is used.
	 */
	public void deleteFile(String downloadPath) {
		int index =downloadPath.lastIndexOf("/");
		String filename = downloadPath.substring(index+1);
		
		String path = BossDefine.DELIMG_IP+filename;
		LoadJsonTask task = new LoadJsonTask(CMD_DEL_FILE, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}

	/**
	 * Clamps the zoom step into 0..9 before building the URL: -3 is sent as 0 and 12 as 9.
	 */
	public void setDZoom(int i) {
		if(i <0)i=0;
		if(i>9)i=9;
		String path = BossDefine.ZOOM+i;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_DZOOM, this,i);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}


	public void getRecordStatus() {
		
	}
	
	/**
	 * The value is stored in the task, but CMD_ENABLE_DLNA falls into the empty group of cases, so
	 * no per-command callback runs.
	 */
	public void enableDLNA(int enable){
		String path = BossDefine.ENABLE_DLNA+enable;
		LoadJsonTask task = new LoadJsonTask(CMD_ENABLE_DLNA, this,enable);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * type is appended to the URL as a number; the reply is reported only through the
	 * dealt-response listener.
	 */
	public void getLatestMedia(int type) {
		String path = BossDefine.GET_LATEST_MEDIA+type;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_LATEST_MEDIA, this,type);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}	
	public void resetStream() {
		String path = BossDefine.RESET_STREAM;
		LoadJsonTask task = new LoadJsonTask(CMD_RESET_STREAM, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * The stream setters that follow each append one integer to a BossDefine prefix and share the
	 * empty case in onReceiveData.
	 */
	public void setStreamBitRate(int bitRate){
		String path = BossDefine.SET_STREAM_BITRATE+bitRate;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_STREAM_BITRATE, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void setStreamMode(int mode){
		String path = BossDefine.SET_STREAM_MODE+mode;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_STREAM_MODE, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void setStreamGop(int gop){
		String path = BossDefine.SET_STREAM_GOP+gop;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_STREAM_GOP, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void getCameraCapacity(){
		
	}
	/**
	 * The template's placeholders are filled in the order res, frate, bitrate, gop, so the
	 * template must list them in that order.
	 */
	public void setStreamEncodeConfig(int res,int frate,int bitrate,int gop){
		String path = String.format(Locale.ENGLISH, BossDefine.SET_STREAM_ENCODE_CONFIG,res,frate,bitrate,gop);
		LoadJsonTask task = new LoadJsonTask(CMD_SET_STREAM_ENCODE_CONFIG, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}

	/**
	 * Runs on the main thread from onPostExecute. It parses the reply once, then switches on
	 * cmdType to cast ls to the callback interface expected by that command. value is carried
	 * through from the task.
	 */
	public void onReceiveData(int cmdType, String Response,int value,Object ls)
	{
		Element rootElement = null;
		boolean bSuccess = false;
		
		JSONObject jsonValue = null;
		
		int code = -1;
		// A null body means the background fetch failed. The no-response listener is told first,
		// then the empty string is parsed so that code stays -1.
		if(Response == null ){
			if(mOnNoResponseListener != null)
				mOnNoResponseListener.onNoResponse();
			Response="";
		}
		Log.d(TAG, "res:" + Response);
		// jsonValue is assigned before the field reads. A JSON object without "code" keeps code at
		// -1 but still counts as JSON, and a missing "desc" throws only after code is set.
		try {
			jsonValue = new JSONObject(Response);
			code = jsonValue.getInt("code");
			jsonValue.getString("desc");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// XML parsing is tried only when the text was not a JSON object, so rootElement is null
		// for every JSON reply. Cases that need it then fail inside their own try blocks.
		if(jsonValue == null){
			try {
				rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(Response))).getDocumentElement();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only a default; most cases below overwrite bSuccess from their own parsing.
		if(code == 0) bSuccess = true;
		
		
		switch(cmdType)
		{
		case CMD_START_RECORD_VIDEO:
			if(ls != null)
				((OnCommonResListener) ls).onCommonRes(code);
			break;
		case CMD_CAPTURE_PHOTO:
			if(ls != null)
				((OnCommonResListener) ls).onCommonRes(code);
			break;
		case CMD_STOP_RECORD_VIDEO:
			if(ls != null)
				((OnCommonResListener) ls).onCommonRes(code);
			break;
			//获取版本信息
		case CMD_GET_CAMERA_INFO:
			// Uses the first child of the XML root; a JSON or empty reply makes rootElement null,
			// and the resulting exception leaves bSuccess true from code 0 or false, with devInfo
			// null.
			DeviceInfo devInfo=null;
			
			try
			{
				Node XMLData = rootElement.getFirstChild();	
				devInfo = new DeviceInfo(XMLData);
				bSuccess = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(ls !=null){
				((OnGetCameraInfoListener) ls).onGetCameraInfo(bSuccess,devInfo);
			}
			
			break;
		case CMD_GET_CAMERA_REGISTER_INFO:
			CloudRegInfo regInfo = null;
			try
			{
				Node XMLData = rootElement.getFirstChild();	
				regInfo = new CloudRegInfo(XMLData);
				bSuccess = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(ls !=null){
				((OnGetCameraRegisterInfoListener) ls).onGetCameraRegisterInfo(bSuccess,regInfo);
			}
			
			break;
		// The boolean comes from the XML status field rather than from the JSON code.
		case CMD_CLEAR_LAST_REGISTER_ERRNO_FLAG:
			bSuccess = getCommonResult(rootElement);
			if(ls !=null){
				((OnClearLastRegisterErrnoFlagLitener)ls).onClearLastRegisterErrnoFlag(bSuccess);
			}
			break;
//			获取当前状态
		case CMD_GET_RECORD_STATUS:
			// Starts as an empty RecordStatus2 with bSuccess false. If parsing fails, the listener
			// gets the failure with a non-null default status.
			RecordStatus2 recStatus = new RecordStatus2();
			bSuccess = false;
			try
			{
				Node XMLData = rootElement.getFirstChild();	
				recStatus = new RecordStatus2(XMLData);
				bSuccess = true;
			}
			catch(Exception e)
			{
			}
			if(ls != null){
				((OnGetRecordStatusListener)ls).onGetRecordStatus(bSuccess,recStatus);
			}
			break;
//			设置注册信息
		case CMD_SET_CAMERA_REGITER_INFO:
			bSuccess = getCommonResult(rootElement);
			if(ls != null){
				((OnSetCameraRegisterInfoListener)ls).onSetCameraRegisterInfo(bSuccess);
			}
			break;
			//重启相机
		case CMD_REBOOT_CAMERA:
			bSuccess = getCommonResult(rootElement);
			if(ls !=null){
				((OnRebootCameraListener) ls).onReboosCamera(bSuccess);
			}
			break;
			//切换到直连模式或者在线模式
		case CMD_SWITCH_WIFI_MODE:
			bSuccess = getCommonResult(rootElement);
			if(ls !=null){
				((OnSwitchWifiModeListener)ls).onSwitchWifiMode(bSuccess);
			}
			break;
		// These commands get no per-command callback; their code still reaches the dealt-response
		// listener below.
		case CMD_GET_RECORD_STATUS_CLOUD:
		case CMD_GET_CAMERA_STATUS_CLOUD:
			break;
		case CMD_SET_STREAM_GOP:
		case CMD_RESET_STREAM:
		case CMD_SET_STREAM_ENCODE_CONFIG:
		case CMD_SET_STREAM_MODE:
		case CMD_SET_STREAM_BITRATE:
		case CMD_GET_LATEST_MEDIA:
		case CMD_ENABLE_DLNA:
		case CMD_SET_DZOOM:
			break;
		case CMD_START_CON_SHOOT:
			break;
		case CMD_STOP_CON_SHOOT:
			break;
		// The ResCommon result is computed and dropped; ls receives the JSON code, which stays -1
		// when the camera answered in XML.
		case CMD_SET_CAMERA_SELF_REGISTER_INFO:
			getCommonResult(rootElement);
			if(ls !=null){
				((OnCommonResListener)ls).onCommonRes(code);
			}
			break;
		// RouterList is built from the root element itself. Any exception, including a null root,
		// reports false with a null list and mtime 0.
		case CMD_GET_WIFI_ROUTER_LIST:
			try{
				rootElement.getFirstChild();
				RouterList routerList = new RouterList(rootElement);
				
				bSuccess = true;
				if(ls!=null){
					((OnGetWifiRouterListListener)ls).onGetWifiRouterList(true, routerList.getWifiList(), routerList.getMtime());
				}
			}catch(Exception e){
				if(ls!=null){
					((OnGetWifiRouterListListener)ls).onGetWifiRouterList(false, null,0);
				}
				e.printStackTrace();
			}
			break;
		case CMD_SET_WIFI_ROUTER_LIST:
			getCommonResult(rootElement);
			if(ls!=null){
				((OnCommonResListener)ls).onCommonRes(code);
			}
			break;
		case CMD_GET_CAMERA_SELF_REGISTER_INFO:
			SelfRegInfo selfRegInfo = null;
			try
			{
				Node XMLData = rootElement.getFirstChild();	
				selfRegInfo = new SelfRegInfo(XMLData);
				bSuccess = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(ls !=null){
				((OnGetCameraSelfRegisterInfoListener) ls).onGetCameraSelfRegisterInfo(bSuccess,selfRegInfo);
			}
			
			break;
		// Defaults are rec_status 0 and the current time. The reply must be XML with a root named
		// "Response" whose first child's text is a JSON string holding fs_update_time ("yyyy-MM-dd
		// HH:mm:ss") and rec_status.
		case CMD_GET_CAMERA_UPDATE_STATUS:
			int rec_status = 0;
			Date last_update = new Date(System.currentTimeMillis());
			bSuccess = false;
			if(rootElement != null){
				Node node = rootElement;
				String nodeName = node.getNodeName();
				if (nodeName.equals("Response")) {
					String jsonvalue = node.getFirstChild().getNodeValue();
					try {
						JSONObject obj = new JSONObject(jsonvalue);
						String updateTime = obj.getString("fs_update_time");
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// An unparsable timestamp keeps the current-time default without failing
						// the command; only a JSON error leaves bSuccess false.
						try {
							last_update = format.parse(updateTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						rec_status = obj.getInt("rec_status");
						bSuccess = true;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}
			if(ls!=null){
				((OnGetUpdateStatusListener)ls).onGetUpdateStatus(bSuccess, rec_status, last_update);
			}
			
			break;
		case CMD_FORMAT_SD_CARD:
			getCommonResult(rootElement);
			if(ls !=null){
				((OnCommonResListener)ls).onCommonRes(code);
			}
			break;
		// checkM3u8 accepts any caller URL, and only the JSON code is passed on; a body that is
		// not JSON, or a failed fetch, gives -1.
		case CMD_CHECK_M3U8:
			if(ls !=null){
				((OnCheckM3u8Listener) ls).onCheckM3u8(code);
			}
			break;
		case CMD_SET_STREAM_RES:
		case CMD_MODE_SET:
		case CMD_GET_SESSION:
			
			if(ls !=null){
				((OnCommonResListener) ls).onCommonRes(code);
			}
			break;
		// A code-0 reply without "msg" is downgraded to -1. The changed code also reaches the
		// dealt-response listener.
		case CMD_MODE_SWITCH:
			String msg = null;
			if(code == 0){
				try {
					msg = jsonValue.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
					code = -1;
				}
			}
			if(ls !=null){
				((OnCommonResWithStrListener) ls).onCommonRes(code,msg);
			}
			break;
		case CMD_GET_MOVFMT:
			A9CamSetting setting = null;
			if(code == 0){
				setting = new A9CamSetting(jsonValue);
			}
			if(ls !=null){
				((OnGetA9SettingListener) ls).onGetA9Setting(code,setting);
			}
			break;
		case CMD_SET_MOVFMT:
			if(ls !=null){
				((OnCommonResListener) ls).onCommonRes(code);
			}
			break;
		case CMD_GET_SETTING:
			// setting was declared in the CMD_GET_MOVFMT case; switch cases share one scope, so it
			// is in scope here but must be assigned before use.
			setting = null;
			if(code == 0){
				setting = new A9CamSetting(jsonValue);
			}
			if(ls !=null){
				((OnGetA9SettingListener) ls).onGetA9Setting(code,setting);
			}
			break;
		case CMD_SET_SETTING:
			if(ls !=null){
				((OnCommonResListener) ls).onCommonRes(code);
			}
			break;
		case CMD_SET_DATETIME:
			if(ls !=null){
				((OnCommonResListener) ls).onCommonRes(code);
			}
			break;
		case CMD_GET_INFO:
			CamInfo caminfo = null;
			if(jsonValue!=null){
				caminfo = new CamInfo(jsonValue);
			}
			if(ls != null){
				((OnGetCamInfoListener) ls).onGetCamInfo(caminfo);
			}
			break;
		}
		// Called for every command, including those with no case, after the per-command listener
		// has run.
		if(mOnDealtResponseListener != null){
			mOnDealtResponseListener.onDealtResponse(code);
		}
	}
	/**
	 * Same request as getCameraInfo(), but the reply reaches ls through OnGetCameraInfoListener.
	 */
	public void getCameraInfo(OnGetCameraInfoListener ls) {
		String path = BossDefine.GET_CAMERA_INFO;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_INFO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	
	}
	public void getCameraRegisterInfo(OnGetCameraRegisterInfoListener ls) {
		String path = BossDefine.GET_CAMERA_REGISTER_INFO;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_REGISTER_INFO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	public void getCameraSelfRegisterInfo(OnGetCameraSelfRegisterInfoListener ls) {
		String path = BossDefine.GET_CAMERA_SELF_REGISTER_INFO;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_SELF_REGISTER_INFO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void clearLastRegisterErrnoFlag(OnClearLastRegisterErrnoFlagLitener ls){
		String path = BossDefine.CLEAR_LAST_REGISTER_ERRNO_FLAG;
		LoadJsonTask task = new LoadJsonTask(CMD_CLEAR_LAST_REGISTER_ERRNO_FLAG, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	
	/**
	 * null passes through, so String.format then writes the text "null". Other values are
	 * form-encoded as UTF-8, for example "my cam" becomes "my+cam". UTF-8 is a required charset,
	 * so the "" fallback is only a formality.
	 */
	private static String encodeQueryValue(String value){
		if(value == null){
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Every string field is encoded and security is written as a number. The template must take
	 * its six placeholders in this order: dev_name, camera_key, server_url, ssid, security,
	 * password.
	 */
	public void setCameraRegisterInfo(String dev_name,String camera_key,String server_url,String ssid,int security,String password,OnSetCameraRegisterInfoListener ls){
		String path = String.format(Locale.getDefault(),BossDefine.SET_CAMERA_REGISTER_INFO,
				encodeQueryValue(dev_name),encodeQueryValue(camera_key),encodeQueryValue(server_url),
				encodeQueryValue(ssid),security,encodeQueryValue(password));
		LoadJsonTask task = new LoadJsonTask(CMD_SET_CAMERA_REGITER_INFO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void rebootCamera(OnRebootCameraListener ls){
		String path = BossDefine.REBOOT_CAMERA;
		LoadJsonTask task = new LoadJsonTask(CMD_REBOOT_CAMERA, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void setOnNoResponseListener(OnNoResponseListener ls){
		mOnNoResponseListener = ls;
	}
	/**
	 * mode is written with Locale.ENGLISH into the SWITCH_WIFI_MDOE template; the XML status
	 * becomes the boolean for ls.
	 */
	public void switchWifiMode(int mode,OnSwitchWifiModeListener ls){
		String path = String.format(Locale.ENGLISH,BossDefine.SWITCH_WIFI_MDOE,mode);
		
		LoadJsonTask task = new LoadJsonTask(CMD_SWITCH_WIFI_MODE, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * Pairs names with values by index. Names beyond the end of value are skipped, extra values
	 * are ignored, and a repeated name keeps its last value. Names {"a","b","c"} with values {1,2}
	 * give {"a":1,"b":2}.
	 */
	public void setCameraSetting1(String[] name, Integer[] value) {
		JSONObject obj = new JSONObject();
		for(int i=0;i<name.length;i++){
			String n = name[i];
			if(value.length> i){
				int v = value[i];
				try {
					obj.put(n,v);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The JSON text is substituted into the SET_CAMERA_SETTING_1 template without further
		// encoding.
		String path = String.format(Locale.getDefault(),BossDefine.SET_CAMERA_SETTING_1,obj.toString());
		LoadJsonTask task = new LoadJsonTask(CMD_SET_CAMERA_SETTING_1, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void getCameraStatusCloud() {
		String path = BossDefine.GET_CAMERA_STATUS_CLOUD;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_STATUS_CLOUD, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void restoreDefaultSetting() {
		String path = BossDefine.RESTORE_DEFAULT_SETTINGS;
		LoadJsonTask task = new LoadJsonTask(CMD_RESTORE_DEFAULT_SETTINGS, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void getRecordStatusCloud() {
		String path = BossDefine.GET_RECORD_STATUS_CLOUD;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_RECORD_STATUS_CLOUD, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * The SSID is UTF-8 form-encoded; if encoding fails, param stays "" and an empty SSID is sent.
	 */
	public void setApSSID(String SSID){
		String param = "";
		try {
			param = URLEncoder.encode(SSID, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String path = String.format(Locale.getDefault(), BossDefine.WIFI_MODE_AP,param);
		LoadJsonTask task = new LoadJsonTask(CMD_SET_AP_SSID, this);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * Runs one HTTP GET and remembers which command it served, the listener to call and an extra
	 * value, all fixed at construction.
	 */
	private class LoadJsonTask extends BaseAsyncTask<String, Integer, String>{
		
		private final int mCmdType,mValue;
		private final Object mListener;
		public LoadJsonTask(int cmdType,Object ls){
			this(cmdType,ls,0);
		}
		public LoadJsonTask(int cmdType,Object listener,int value){
			super();
			mListener = listener;
			mCmdType  = cmdType;
			mValue  = value;
		}
		private int rt;
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				Log.d(TAG, params[0]);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String temp = "";
				while((temp = br.readLine()) != null){
					sb.append(temp);
				}
				br.close();
				
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			mTasks.remove(this);
			onReceiveData(mCmdType, result,mValue,mListener);
			super.onPostExecute(result);
		}
	}



	/**
	 * matches tests the whole upper-cased string, so flag is 1 only when the path ends in JPG:
	 * "a.jpg" gives 1 and "a.mp4" gives 0. The path itself is inserted without encoding.
	 */
	public void deleteFileFromHtml(String filepath){
	
		int flag =0;
		if (filepath.toUpperCase(Locale.getDefault()).matches(".*JPG")) {
			flag = 1;
		}
		String url = String.format(Locale.ENGLISH, BossDefine.FILE_DEL, flag, filepath);
		LoadJsonTask task = new LoadJsonTask(CMD_DEL_FILE, this);
		mTasks.add(task);
		task.executeOnThreadPool(url);
	}
	/**
	 * filepath goes into the template as is; the CMD_DEL_MULTI_MEDIA_FILES reply has no case of
	 * its own.
	 */
	public void delMultiMediaFiles(String filepath) {
		String url = String.format(Locale.ENGLISH, BossDefine.DEL_MULTI_MEDIA_FILES, filepath);
		LoadJsonTask task = new LoadJsonTask(CMD_DEL_MULTI_MEDIA_FILES, this);
		mTasks.add(task);
		task.executeOnThreadPool(url);
	}
	
	//设置相机为当前手机时间
	public void setGenDate() {
		// Sends the time to minute precision with no seconds, using the same 1900 and zero-based
		// month offsets as setDateTime. The parameters are joined to SET_DATE_TME with '&', not
		// '?'.
		Calendar calendar = Calendar.getInstance();
		Date nowDate = new Date(calendar.getTimeInMillis());
		String params = String.format(Locale.ENGLISH,
				"year=%d&month=%d&day=%d&hour=%d&minute=%d", nowDate.getYear()+1900,
				nowDate.getMonth() + 1, nowDate.getDate(), nowDate.getHours(),
				nowDate.getMinutes());
		String url = BossDefine.SET_DATE_TME + "&" + params;
		LoadJsonTask task = new LoadJsonTask(CMD_SET_GEN_DATE, this);
		mTasks.add(task);
		task.executeOnThreadPool(url);
	}
	
	/**
	 * path is the complete URL to fetch; host() and BossDefine are not used.
	 */
	public void checkM3u8(String path ,OnCheckM3u8Listener ls){
		LoadJsonTask task = new LoadJsonTask(CMD_CHECK_M3U8, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
		
	}
	/**
	 * uid is sent as its decimal text; the other fields are encoded as in setCameraRegisterInfo.
	 */
	public void setCameraSelfRegisterInfo(int uid,String utoken,String server_url,String ssid,String password,OnCommonResListener ls) {
		String path = String.format(Locale.getDefault(), BossDefine.SET_CAMERA_SELF_REGISTER_INFO, ""+uid,
				encodeQueryValue(utoken),encodeQueryValue(server_url),encodeQueryValue(ssid),encodeQueryValue(password));
		LoadJsonTask task = new LoadJsonTask(CMD_SET_CAMERA_SELF_REGISTER_INFO, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void getWifiRouterList(OnGetWifiRouterListListener ls) {
		String path = BossDefine.GET_WIFI_ROUTER_LIST;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_WIFI_ROUTER_LIST, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * The list is serialized by RouterList.parseList, then URL-encoded, and mTime is written in
	 * decimal. If encoding fails, path stays null and that null is still passed to the task.
	 */
	public void setWifiRouterList(List<SavedWifi> list,long mTime,OnCommonResListener ls) {
		
		String path = null;
		try {
			path = String.format(Locale.getDefault(), BossDefine.SET_WIFI_ROUTER_LIST,URLEncoder.encode(RouterList.parseList(list),"utf-8"),""+mTime);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LoadJsonTask task = new LoadJsonTask(CMD_SET_WIFI_ROUTER_LIST, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void getCameraUpdateStatus(OnGetUpdateStatusListener ls){
		String path = BossDefine.GET_CAMERA_UPDATE_STATUS;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_CAMERA_UPDATE_STATUS, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	/**
	 * Sends CMD_GET_RECORD_STATUS, so the reply is parsed into a RecordStatus2 from the XML root's
	 * first child.
	 */
	public void getRecordStatus2(OnGetRecordStatusListener ls) {
		String path = BossDefine.GET_RECORD_STATUS;
		LoadJsonTask task = new LoadJsonTask(CMD_GET_RECORD_STATUS, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
	}
	public void formatSDCard(OnCommonResListener ls) {
		String path = BossDefine.FORMAT_SD_CARD;
		LoadJsonTask task = new LoadJsonTask(CMD_FORMAT_SD_CARD, ls);
		mTasks.add(task);
		task.executeOnThreadPool(path);
		
	}
	/**
	 * result is the JSON "code": 0 means success, and -1 means the reply was missing, not JSON, or
	 * had no integer code.
	 */
	public static interface OnCommonResListener{
		public void onCommonRes(int result);
	}
	public static interface OnCommonResWithStrListener{
		public void onCommonRes(int result,String msg);
	}
	/**
	 * Called with the XML status result of a reboot request.
	 */
	public static interface OnRebootCameraListener{
		public void onReboosCamera(boolean bSuccess);
	}
	public static interface OnSetCameraRegisterInfoListener{
		public void onSetCameraRegisterInfo(boolean bSuccess);
	}
	public static interface OnGetCameraInfoListener{
		public void onGetCameraInfo(boolean bSuccess,DeviceInfo cameraInfo);
	}
	public static interface OnGetCamInfoListener{
		public void onGetCamInfo(CamInfo cameraInfo);
	}
	public static interface OnGetA9SettingListener{
		public void onGetA9Setting(int code,A9CamSetting setting);
	}
	public static interface OnGetCameraSelfRegisterInfoListener{
		public void onGetCameraSelfRegisterInfo(boolean bSuccess,SelfRegInfo mSelfRegInfo);
	}
	public static interface OnGetRecordStatusListener{
		public void onGetRecordStatus(boolean bSuccess,RecordStatus2 recStatus);
	}
	/**
	 * On failure list is null and mtime is 0.
	 */
	public static interface OnGetWifiRouterListListener{
		public void onGetWifiRouterList(boolean bSuccess,List<SavedWifi> list,long mtime);
	}
	/**
	 * last_update falls back to the time the reply was handled when the camera's timestamp is
	 * missing or unparsable.
	 */
	public static interface OnGetUpdateStatusListener{
		public void onGetUpdateStatus(boolean bSuccess,int rec_status,Date last_update);
	}
	public static interface OnGetCameraRegisterInfoListener{
		public void onGetCameraRegisterInfo(boolean bSuccess,CloudRegInfo mRegInfo);
	}
	public static interface OnClearLastRegisterErrnoFlagLitener{
		public void onClearLastRegisterErrnoFlag(boolean bSuccess);
	}
	/**
	 * code is whatever onReceiveData ended with, after any downgrade such as the mode-switch case.
	 */
	public static interface OnDealtResponseListener{
		public void onDealtResponse(int code);
	}
	public static interface OnSwitchWifiModeListener{
		public void onSwitchWifiMode(boolean bSuccess);
	}
	/**
	 * Fires before the command's own listener, which still runs with code -1.
	 */
	public static interface OnNoResponseListener{
		public void onNoResponse();
	}
	public static interface OnCheckM3u8Listener{
		public void onCheckM3u8(int code);
	}
}
