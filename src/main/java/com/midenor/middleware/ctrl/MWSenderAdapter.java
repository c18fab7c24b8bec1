/*
 * Lists the camera commands a controller can send. Most setters pass a single int value, the get
 * calls request data, and start and stop pairs bracket recording, continuous shooting and firmware
 * download. Only getRecordStatus returns a value; every other call is void.
 */
package com.midenor.middleware.ctrl;

import com.midenor.boss.model.RecordStatus2;

/**
 * Camera commands that MWController sends through the cloud. Replies arrive at the controller's
 * ReceiverAdapter.
 */
public interface MWSenderAdapter {
	public void cancelAllCommand();

	public void setPreviewMode(int mode);

	public void setConShootMode(int mode);

	public void setVideoRes(int res);

	public void setPhotoRes(int res);

	public void getCameraInfo();

	public void getCameraStatus();

	public void startRecordVideo();

	public void stopRecordVideo();

	public void startCapture();

	public void startConShoot();

	public void stopConShoot();

	public void deleteFile();

	public void setDZoom(int value);

	/**
	 * The one call with a direct result, a RecordStatus2, rather than a reply that arrives later.
	 */
	public RecordStatus2 getRecordStatus();

	public void enableDLNA(int enable);

	public void getLatestMedia(int mediaType);

	public void resetStream();

	public void setStreamBitRate(int value);

	public void setStreamMode(int value);

	public void setStreamGop(int value);

	public void getCameraCapacity();

	/**
	 * Sets resolution, frame rate, bitrate and GOP in one call, where the setStream methods each
	 * change one value.
	 */
	public void setStreamEncodeConfig(int res, int frate, int bitrate, int gop);

	public void listFile(int filetype);

	public void getLatestFileChangeTime();

	public void delMediaFile(int type, String filepath);

	public void delMultiMediaFiles(String filepath);

	public void setStreamRes(int res);

	public void getStreamSetting();

	public void setVideFramerate(int frate);

	public void setVideoFOV(int fov);

	public void setVideoAntiFlicker(int flicker);

	public void setPhotoConShooting(int internal);

	public void setPhotoAEMeter(int value);

	public void setPhotoWhiteBalance(int value);

	public void setPhotoContrast(int value);

	public void setPhotoSelftimer(int value);

	public void setGenMicSen(int value);

	public void setGenDate();

	public void setGenCameraOff(int value);

	public void setGenRotaingLens(int value);

	public void setLEDIndicator(int value);

	public void setBeep(int value);

	public void restoreCameraDefaultSetting();

	public void rebootCamera();

	/**
	 * Set_Cam_Settings passes a whole int array of settings at once, unlike the single-value
	 * setters above.
	 */
	public void Set_Cam_Settings(int[] setup);

	/**
	 * filesize and upzipsize are typed Object, so any boxed number or string compiles here.
	 */
	public void startFwDownload(String path, String filename, Object filesize, Object upzipsize);

	public void stopFwDownload();

	public void resetTsBuffer();
}
