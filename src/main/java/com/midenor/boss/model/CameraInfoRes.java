/*
 * Wraps a single DeviceInfo, exposed through a getter and setter pair.
 */
package com.midenor.boss.model;

public class CameraInfoRes {
	private DeviceInfo DevInfo;

	public DeviceInfo getDevInfo() {
		return DevInfo;
	}

	public void setDevInfo(DeviceInfo devInfo) {
		DevInfo = devInfo;
	}

}
