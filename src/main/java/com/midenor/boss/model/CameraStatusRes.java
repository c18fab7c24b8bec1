/*
 * Mutable holder that pairs one camera status object with one wifi info object, each read and
 * written through plain getters and setters.
 */
package com.midenor.boss.model;

public class CameraStatusRes {
	private CameraStatus DevInfo;
	private WifiInfoType WifiInfo;
	public CameraStatusRes() {
	}
	public CameraStatus getDevInfo() {
		return DevInfo;
	}
	public void setDevInfo(CameraStatus devInfo) {
		DevInfo = devInfo;
	}
	public WifiInfoType getWifiInfo() {
		return WifiInfo;
	}
	public void setWifiInfo(WifiInfoType wifiInfo) {
		WifiInfo = wifiInfo;
	}
}
