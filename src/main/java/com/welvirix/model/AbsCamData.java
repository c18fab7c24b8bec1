/*
 * Wraps one camera record, either a Wi-Fi Direct ScanResult or a cloud CloudCamListItem, with an
 * int type code so both kinds can share one list; each getter picks the payload by its runtime
 * class, not by the type code, and returns null when the payload is the other kind.
 */
package com.welvirix.model;

import android.net.wifi.ScanResult;

import com.midenor.cloud.model.CloudCamListItem;

/**
 * 主要作为一个通用包装类，来包装从WifiDirect和云端获取到的设备信息
 */
public class AbsCamData {

    public static final int TYPE_WIFIDIRECT_CAM = 0;
    public static final int TYPE_CLOUD_CAM = 1;
    public static final int TYPE_REGISTING_CAM = 2;
    public static final int TYPE_ADD_CAM = 3;
    private Object mData;
    private int mType;

    public AbsCamData(int type, Object data) {
        this.mData = data;
        this.mType = type;
    }

    public CloudCamListItem getCloudCam() {
        return mData instanceof CloudCamListItem ? (CloudCamListItem) mData : null;
    }

    public ScanResult getWifiDirectCam() {
        return mData instanceof ScanResult ? (ScanResult) mData : null;
    }

    public int getType() {
        return mType;
    }
}
