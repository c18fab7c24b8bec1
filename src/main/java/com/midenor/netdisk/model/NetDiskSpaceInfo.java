/*
 * Reads the upload and download quota figures of a net disk from a JSON object into public long
 * fields.
 */
package com.midenor.netdisk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDiskSpaceInfo {
	//上传空间
	public long totalUploadSpace;
	public long usedUploadSpace;
	public int up_file_num;
	
	//下载空间
	public long totalDownloadSpace;
	public long usedDownloadSpace;
	public long currentTrafficQuota; //剩余流量额度
	public int down_file_num;
	public int down_dir_num;//下载相册个数
	
	/**
	 * org.json's getLong throws when a key is missing or not numeric, so values read before the
	 * failure are kept and later ones stay 0.
	 */
	public NetDiskSpaceInfo(JSONObject obj) {
		try {
			totalUploadSpace = obj.getLong("totalUploadSpace");
			totalDownloadSpace = obj.getLong("totalDownloadSpace");
			usedUploadSpace = obj.getLong("usedUploadSpace");
			usedDownloadSpace = obj.getLong("usedDownloadSpace");
			currentTrafficQuota = obj.getLong("currentTrafficQuota");//剩余流量额度
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
