/*
 * Wraps one RecordStatus2 device status behind a getter and setter.
 */
package com.midenor.boss.model;

public class RecordStatus2Res {
	private RecordStatus2 DevInfo;

	public RecordStatus2 getDevInfo() {
		return DevInfo;
	}

	public void setDevInfo(RecordStatus2 devInfo) {
		DevInfo = devInfo;
	}
	
}
