/*
 * Declares one callback type per camera command and keeps the current listener of each in a
 * protected, unsynchronized field. Most callbacks take a success flag first, then any parsed
 * model. OnCheckM3u8Listener takes an int code instead, and UploadStatusListener takes a
 * percentage. Setting a field for a new request replaces the earlier listener, so two overlapping
 * requests of one kind both report to the second.
 */
package com.midenor.boss.ctrl;

import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.SavedWifi;
import com.midenor.boss.model.SelfRegInfo;

import java.util.Date;
import java.util.List;

/**
 * Listener interfaces of the camera commands, and the single-slot listener fields that
 * BossController and MWController fill per request. Each field holds the listener of the latest
 * request of its kind, so a reply always reaches the newest listener.
 */
public class BossListener {
	/**
	 * One slot serves every request kind, unlike the per-command fields below.
	 */
	protected OnNoResponseListener mOnNoResponseListener;
	protected OnGetCameraInfoListener mOnGetCameraInfoListener;
	protected OnGetCameraRegisterInfoListener mOnGetCameraRegisterInfoListener;
	protected OnSetCameraRegisterInfoListener mOnSetCameraRegisterInfoListener;
	protected OnGetCameraSelfRegisterInfoListener mOnGetCameraSelfRegisterInfoListener;
	/**
	 * Three fields use the plain success callback: this one, mOnSetWifiRouterListListener and
	 * mOnFormatSDCard. Each keeps its own slot, so the three replies never share a listener.
	 */
	protected OnCommonResListener mOnSetCameraSelfRegisterInfoListener;
	protected OnClearLastRegisterErrnoFlagLitener mOnClearLastRegisterErrnoFlagLitener;
	protected OnRebootCameraListener mOnrebootCameraListener;
	protected OnSwitchWifiModeListener mOnSwitchWifiModeListener;
	protected OnGetWifiRouterListListener mOnGetWifiRouterListListener;
	protected OnCommonResListener mOnSetWifiRouterListListener;
	protected OnGetRecordStatusListener mOnGetRecordStatusListener;
	protected OnGetUpdateStatusListener mOnGetUpdateStatusListener;
	protected OnCommonResListener mOnFormatSDCard;
	protected OnSetCameraUpgradeListener mOnSetCameraUpgradeListener;
	protected OnCheckM3u8Listener mOnCheckM3u8Listener;

	public static interface OnCommonResListener {
		public void onCommonRes(boolean bSuccess);
	}

	public static interface OnRebootCameraListener {
		public void onReboosCamera(boolean bSuccess);
	}

	public static interface OnSetCameraRegisterInfoListener {
		public void onSetCameraRegisterInfo(boolean bSuccess);
	}

	public static interface OnGetCameraInfoListener {
		public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo);
	}

	public static interface OnGetCameraSelfRegisterInfoListener {
		public void onGetCameraSelfRegisterInfo(boolean bSuccess, SelfRegInfo mSelfRegInfo);
	}

	public static interface OnGetRecordStatusListener {
		public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus);
	}

	public static interface OnGetWifiRouterListListener {
		/**
		 * mtime arrives with the list; SET_WIFI_ROUTER_LIST in BossDefine also takes an mtime
		 * beside the list.
		 */
		public void onGetWifiRouterList(boolean bSuccess, List<SavedWifi> list, long mtime);
	}

	public static interface OnGetUpdateStatusListener {
		/**
		 * Reports the status as a raw int code plus a Date instead of a parsed model.
		 */
		public void onGetUpdateStatus(boolean bSuccess, int rec_status, Date last_update);
	}

	public static interface OnGetCameraRegisterInfoListener {
		public void onGetCameraRegisterInfo(boolean bSuccess, CloudRegInfo mRegInfo);
	}

	public static interface OnClearLastRegisterErrnoFlagLitener {
		public void onClearLastRegisterErrnoFlag(boolean bSuccess);
	}

	public static interface OnSwitchWifiModeListener {
		public void onSwitchWifiMode(boolean bSuccess);
	}

	/**
	 * Called before the reply is parsed when a request got no body: network error, timeout or a
	 * bad URL.
	 */
	public static interface OnNoResponseListener {
		public void onNoResponse();
	}

	public static interface OnCheckM3u8Listener {
		/**
		 * code is a plain int result rather than a success flag.
		 */
		public void onCheckM3u8(int code);
	}

	public static interface OnSetCameraUpgradeListener {
		public void onSetCameraUpgradeListener(boolean bSuccess);
	}

	/**
	 * progress is the uploaded share of the file in percent, 0 to 100.
	 */
	public static interface UploadStatusListener {
		/**
		 * No field of this class holds this listener type.
		 */
		public void onUploadStatusChange(int progress);
	}
}
