/*
 * Callback contract through which the replies to camera commands reach the app: one method per
 * command, carrying the outcome and, for setters, the value involved, or for getters the parsed
 * model. The interface declares no default methods, so every implementer must override every
 * method. Adding a method here therefore means changing each implementer as well.
 */
package com.midenor.middleware.ctrl;

import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;

import java.util.List;

/**
 * Replies of the camera commands sent through BossController (direct Wi-Fi) or MWController
 * (through the cloud). Boolean results mean success; int results are the raw code, where 1 means
 * success. onDealtResponse follows every reply, onResponseError replaces it on an MWController
 * error code.
 */
public interface ReceiverAdapter {
	/**
	 * Setter replies pair the outcome with an int that is named after the setting, such as mode,
	 * res, step or rate.
	 */
	public void onSetPreviewMode(boolean bSuccess, int mode);

	public void onSetConShootMode(boolean bSuccess, int mode);

	public void onSetVideoRes(boolean bSuccess, int res);

	public void onSetPhotoRes(boolean bSuccess, int res);

	public void onGetCameraInfo(boolean bSuccess, DeviceInfo devInfo);

	/**
	 * onGetCameraStatusCloud has the same parameters, so an implementer can tell which route a
	 * status reply took only by which of the two methods is called.
	 */
	public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo);

	public void onGetCameraStatusCloud(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo);

	/**
	 * Unlike onStopRecordVideo, the start reply is an int code. A check must compare it with 1
	 * rather than test a boolean.
	 */
	public void onStartRecordVideo(int errCode);

	public void onStopRecordVideo(boolean bSuccess);

	public void onStartCapture(boolean bSuccess);

	public void onStartConShoot(boolean bSuccess);

	public void onStopConShoot(boolean bSuccess);

	public void onDeleteFile(boolean bSuccess);

	public void onSetDZoom(boolean bSuccess, int step);

	public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus);

	public void onEnableDLNA(boolean bSuccess, int enable);

	public void onGetLatestMedia(boolean bSuccess, int mediaType, LatestMedia path);

	public void onResetStream(boolean bSuccess);

	public void onSetStreamBitRate(boolean bSuccess, int rate);

	public void onSetStreamMode(boolean bSuccess, int mode);

	public void onSetStreamGop(boolean bSuccess, int gop);

	public void onGetCameraCapacity(boolean bSuccess);

	public void onSetStreamEncodeConfig(boolean bSuccess);

	public void onSetCameraRegisterInfo(boolean bSuccess);

	/**
	 * From here down most replies switch from a boolean to the raw int code, so the success test
	 * depends on the method.
	 */
	public void onListFile(int errCode, List<CamFile> files);

	public void onGetLatestFileChangeTime(int errCode, String time);

	public void onDelMediaFile(int errCode);

	public void onDelMultiMediaFiles(int errCode);

	public void onSetStreamRes(int errCode, int res);

	public void onGetStreamSetting(int errCode, StreamConfig config);

	public void onSetVideFramerate(int errCode, int frate);

	public void onSetVideoFOV(int errCode, int fov);

	public void onSetVideoAntiFlicker(int errCode, int flicker);

	public void onSetPhotoConShooting(int errCode, int interval);

	public void onSetPhotoAEMeter(int errCode, int value);

	public void onSetPhotoWhiteBalance(int errCode, int value);

	public void onSetPhotoContrast(int errCode, int value);

	public void onSetPhotoSelftimer(int errCode, int value);

	public void onSetGenMicSen(int errCode, int value);

	public void onSetGenDate(int errCode);

	public void onSetGenCameraOff(int errCode, int value);

	public void onSetGenRotaingLens(int errCode, int value);

	public void onSetGenLEDIndicator(int errCode, int value);

	public void onSetGenBeep(int errCode, int value);

	public void onRestoreCameraDefaultSetting(int errCode);

	public void onRebootCamera(int errCode);

	public void onSet_Cam_Settings(int errCode);

	public void onSetCameraSetting1(boolean bSuccess);

	public void onSetApSSID(boolean bSuccess);

	public void onStartFwDownload(int errCode);

	public void onStopFwDownload(int errCode);

	public void onResetTsBuffer(int errCode);

	public void onResponseError(int errCode);

	public void onDealtResponse(boolean bSuccess);
}
