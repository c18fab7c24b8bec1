/*
 * Keeps a device module name and numeric version in static fields, set by setMoudleInfo, and from
 * them picks the API level that getApiVersion reports afterwards. getVersionInt turns version
 * strings into integers, and the new-version check and the capability check also rely on it. All
 * state is static and shared, so every reader sees whatever the last setMoudleInfo call stored.
 * downloadUpdateFile separately refreshes a cached update XML file in the public Downloads folder.
 */
package com.midenor.util;

import android.content.Context;
import android.os.Environment;

import com.midenor.boss.model.DeviceInfo;

import java.io.File;
import java.io.IOException;

/**
 * 根据模块名和版本号确定相机应使用的API版本,以保持兼容性
 * 
 * */
public class ApiCompatible {

	/**
	 * 车机应用模块
	 * */
	private static String mModule = "";
	
	/**
	 * 版本号
	 * */
	private static int mVersion = 0;
	
	/**
	 * 当前版本号填写的默认值
	 * */
	private static int mApiVersion = 20120806;

	/**
	 * 软件从云平台下载更新文件过期时间
	 * */
	private static  long EXPIRE_TIME = 5 * 24 * 60 * 60 * 1000L;
	
	private static final String LIVE_UPDATE_URL = "https://www.camera-vendor.example/update_request.xml";
	
	/**
	 * The same name is used for the cached file and, with "tmp" appended, for the partial
	 * download.
	 */
	private static final String LIVE_UPDATE_XML = "update_request.xml";
	
	public ApiCompatible() {
		
	}
	
	/**
	 * 获取当前应用模块名
	 * @return  String
	 * */
	public static String getModule(){
		return mModule;
	}
	
	/**
	 * 检测是否存在新版本
	 * @param context 应用的上下文
	 *  @return boolean  true表示存在，false表示不存在
	 *  */
	public static boolean checkExistNewVersion(Context context){
		
		boolean isExists = false;
		// A version and a module must both have been set through setMoudleInfo, or the result is
		// false.
		if ( mVersion != 0 && !mModule.equals("")) {
			int oldVersion = ApiCompatible.getVersionInt(getLstFmVersion(context));
				
			int currentVersion = mVersion;
			/**
			 * 对这些模块比较时忽略版本号的百位
			 * */
			if( mModule.equalsIgnoreCase(CommonDefine.X1)
				|| mModule.equalsIgnoreCase(CommonDefine.XTC400)
				|| mModule.equalsIgnoreCase(CommonDefine.EGO1)
			){
				// Drops the hundreds digit, so 2345 becomes 2000 + 45 = 2045 and versions that
				// differ only there compare equal.
				oldVersion = oldVersion/1000 * 1000 + (oldVersion % 100) ;
				currentVersion = currentVersion/1000 * 1000 + (currentVersion % 100) ;
			}
			
			if(currentVersion < oldVersion){
				isExists = true;
			}
		}		
		return isExists;
	}
	
	/**
	 * 判断设备是否支持GetCameraUpdateStatus
	 * @param deviceInfo 设备信息
	 * 
	 * @return true 表示支持
	 * */
	public static boolean isSupportGetCameraUpdateStatus(DeviceInfo deviceInfo){
		return deviceInfo != null && deviceInfo.getModelName().equals(CommonDefine.STEALTH_2)  && deviceInfo.getVersionInt() >= 2120 ;
	}
	
	/**
	 * @param version 版本号
	 * @return  整数版本号，version为空时返回0
	 * */
	public static int getVersionInt(String version){
		// Removes every non-digit before parsing, so "2.1.20" becomes 2120; a string with no
		// digits leaves nothing to parse, and parseInt then throws NumberFormatException, as it
		// does for a digit run beyond int range.
		return version != null && version.length() != 0 ?
				Integer.parseInt(version.replaceAll("\\D", "")) : 0 ;
	}
	
	/**
	 * 根据模块名和版本号设置API版本
	 * */
	public static void setMoudleInfo(String module,String version){	
		// A null argument only resets the API level to API_VERSION_1, and the stored module and
		// version keep their previous values.
		if(module == null || version == null){
			mApiVersion = CommonDefine.API_VERSION_1;
		}else{
			mModule = module;
			mVersion =  ApiCompatible.getVersionInt(version);
			// One module/version pair is remapped from 3280 to 1280 before the thresholds below
			// are applied.
			if(mModule.equalsIgnoreCase("") && mVersion == 3280){
				mVersion = 1280;
			}
			
			// The branches are tested in order and the first equal name wins; a module that
			// matches none leaves mApiVersion at its previous value. Example: "2.1.0" for the HD
			// Ghost module parses to 2100, which is not below 2000, so it gets API_VERSION_2.
			if(mModule.equals(CommonDefine.XTC400)){
				if(mVersion < 3000){
					mApiVersion = CommonDefine.API_VERSION_1;
				}else{
					mApiVersion = CommonDefine.API_VERSION_2;
				}
			}else if(mModule.equals("")){
				mApiVersion = CommonDefine.API_VERSION_2;
			}else if(mModule.equals(CommonDefine.DriftHDGhost)){
				if(mVersion < 2000){
					mApiVersion = CommonDefine.API_VERSION_1_5;
				}else{
					mApiVersion = CommonDefine.API_VERSION_2;
				}
			}else if(mModule.equals(CommonDefine.DriftGhostS)){
				mApiVersion = CommonDefine.API_VERSION_3;
			}else if(mModule.equals(CommonDefine.EGO1)){
				if(mVersion < 2200){
					mApiVersion = CommonDefine.API_VERSION_1;
				}else{
					mApiVersion = CommonDefine.API_VERSION_2;
				}
			}else if(mModule.equals(CommonDefine.EGO2)){
				if(mVersion < 2000){
					mApiVersion = CommonDefine.API_VERSION_1;
				}else{
					mApiVersion = CommonDefine.API_VERSION_2;
				}
			}else if(mModule.equals(CommonDefine.TOSHIBA_A10)){
				mApiVersion = CommonDefine.API_VERSION_3;
			}
		}
	}
	
	/**
	 * Starts at the same value as API_VERSION_1 and changes only in setMoudleInfo.
	 */
	public static int getApiVersion(){
		return mApiVersion;
	}
	
	/**
	 * "delete" returns the current level and any other name returns 0; a null name throws, because
	 * equals is called on it.
	 */
	public static int getApiVersion(String API_name){
		int apiVersion = 0 ;
		if(API_name.equals(CommonDefine.API_DEL)){
			apiVersion = mApiVersion;
		}
		return apiVersion;
	}
	
	/** 
	 * 本地更新文件不存在或已过期时重新下载
	 */
	public static void downloadUpdateFile(){

		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
			
				String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + LIVE_UPDATE_XML;
				String filePathTmp = filePath+"tmp";
				File tmpfile = new File(filePathTmp);
				File file = new File(filePath);
				// File.lastModified gives 0 for a missing file, which makes the age huge, and the
				// exists() check covers that case as well. EXPIRE_TIME is 5 days, or 432,000,000
				// ms.
				long expiredTime = System.currentTimeMillis() - file.lastModified();
				if(!file.exists() || expiredTime > EXPIRE_TIME ){
					try {
						// The download goes to a separate tmp file and is renamed only on success,
						// so a failed or partial download does not replace the cached file.
						tmpfile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(HttpConnection.downloadFile(LIVE_UPDATE_URL,tmpfile)){
						tmpfile.renameTo(file);
					}
				}

			}
		};
		
		// run() is called directly, not on a new Thread, so the check and the download happen on
		// the caller's thread and the method returns only after they finish.
		runnable.run();
	}
	
	/**
	 * 获取最新固件版本，当前总是返回null
	 * @param context 应用上下文
	 * */
	private static String getLstFmVersion(Context context) {
		return null;
	}
}
