/*
 * Pairs a video URL with a resolution id. The id is either given directly, taken from a VideoMeta
 * quality, or derived from the frame's pixel count into one of four tiers.
 */
package com.welvirix.model;

import com.midenor.netdisk.model.VideoMeta;

/**
 * 生成不同清晰度视频url以及对应清晰度id(resid)
 */
public class VideoRes {
	private String mDestPath;

	private int mResId;

	public VideoRes(String destPath, int resId) {
		mResId = resId;
		mDestPath = destPath;
	}
	
	public VideoRes(String destPath, int videoWidth, int videoHeight) {
		mDestPath = destPath;
		mResId = calVideoResId(videoWidth, videoHeight);
	}

	public int getResId() {
		return mResId;
	}

	public String getDestPath() {
		return mDestPath;
	}

	private static final int RES_P320 = 130560;
	private static final int RES_P480 = 640 * 360; // 230400
	private static final int RES_P720 = 1440 * 540; // 777600
	private static final int RES_P1080 = 1920 * 1080; // 2073600

	public static final int RESID_320P = 0;
	public static final int RESID_480P = 1;
	public static final int RESID_720P = 2;
	public static final int RESID_1080P = 3;

	/**
	  * 根据视频宽高，计算清晰度id（以相邻两档像素数的中间值为分界）
	  */
	public static int calVideoResId(int videoWidth, int videoHeight) {
		int resid;
		int totalMegaPixel = videoWidth * videoHeight;
		// The cut-offs are midpoints between adjacent tiers: 180480, 504000 and 1425600 pixels;
		// 1280x720 gives 921600, which falls in the third band and yields RESID_720P.
		if (totalMegaPixel < (RES_P320 + RES_P480) / 2) {
			resid = RESID_320P;
		} else if (totalMegaPixel < (RES_P480 + RES_P720) / 2) {
			resid = RESID_480P;
		} else if (totalMegaPixel < (RES_P720 + RES_P1080) / 2) {
			resid = RESID_720P;
		} else {
			resid = RESID_1080P;
		}

		return resid;
	}
	
	public static VideoRes parseVideoRes(String orgPath, VideoMeta meta) {
		// The quality value is appended to orgPath as a quality parameter and also used unchanged
		// as the res id, without going through calVideoResId.
		return new VideoRes(orgPath + "&quality=" + meta.getQuality(), meta.getQuality());
	}
}
