/*
 * Scans nearby Wi-Fi networks, filters the results by one of four modes and feeds them to the list
 * through the ListBar load path. startUpdateWifiList starts a repeating MSG_UPDATE_WIFILIST
 * message, and its handler starts a new scan and refreshes the list; absLoadData then reads the
 * results through getWifi. In camera mode, getWifi also picks a network for the auto-connect
 * listener and looks for the SSID given to SetWifiConnectLS. It reports each result directly or
 * posts timeout messages back through the same handler. The picks, the found flag and the
 * listeners are state shared between passes.
 */
package com.welvirix.bar;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Log;

import com.welvirix.adapter.ScanWifiListAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.StringUtil2;
import com.midenor.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoConnectScanWifiListBar extends ListBar<ScanResult> implements HandlerInWeakRef.HandleMessageListener {
    protected ScanWifiListAdapter mAdapter;
    private final String TAG = "ScanWifiListBar";
    /**
     * Receives the result of looking for the SSID passed to SetWifiConnectLS. In camera mode,
     * onSetOne is called for each scan entry with that exact SSID, and onTimeOut is called after
     * each getWifi pass that had no such entry.
     */
    public static interface OnSetWiFiConnectListener {
        void onSetOne(ScanResult camWifi);
        void onTimeOut();
    }
    private OnSetWiFiConnectListener mOnSetWiFiConnectListener;
    private static final int PAGE_SIZE = 30;
    public static final int TYPE_NO_PASSWORD = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_WELVIRIX_CAM = 3;
    public static final int TYPE_NOT_WELVIRIX_CAM = 4;
    /**
     * Filter mode set once in the constructor and passed by absLoadData to getWifi. A value
     * outside 1 to 4 matches no case, so every network is dropped.
     */
    private int mWifiType = TYPE_ALL;

    private static final int MSG_UPDATE_WIFILIST = 0;
    /**
     * MSG_SCAN_ONE_NOTHING is posted with no delay, while MSG_SCAN_ALL_NOTHING waits
     * MSG_SCAN_ALL_NOTHING_TIMEOUT, which is 15000 ms.
     */
    private static final int MSG_SCAN_ALL_NOTHING = 6;
    private static final int MSG_SCAN_ONE_NOTHING = 5;
    private static final int MSG_SCAN_ONE_NOTHING_TIMEOUT = 15000;
    private static final int MSG_SCAN_ALL_NOTHING_TIMEOUT = 15000;
    /**
     * Built with this bar as its listener, so each message it carries ends up in handleMessage
     * below.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private GetAutoConnectWifi mgetAutoConnectWifi;
    /**
     * Auto-connect listener: onGetItem gets the network picked in camera mode, and onTimeOut fires
     * when no pick turns up within 15000 ms of the first empty pass.
     */
    public static interface GetAutoConnectWifi {
        void onGetItem(ScanResult suitSR);

        void onTimeOut();
    }

    static class MyHandler extends HandlerInWeakRef {
        public MyHandler(HandlerInWeakRef.HandleMessageListener listener) {
            super(listener);
        }
    }

    public AutoConnectScanWifiListBar(Context ct, int wifitype) {
        super(ct, 0);
        mWifiType = wifitype;
        mAdapter = new ScanWifiListAdapter(ct);
        setListAdapter(mAdapter);
    }

    /**
     * Set when a scan entry matches camSSID. It is cleared only in absLoadData before each load,
     * so a direct call to getWifi keeps a true value from an earlier pass.
     */
    boolean isFoundSuitableWifi = false;
	List<ScanResult> list = new ArrayList<ScanResult>();

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE_WIFILIST: {
            Log.d(TAG, "MSG_UPDATE_WIFILIST");

            // startScan returns before the new scan finishes, so the refresh that follows right
            // away reads the results of the last completed scan.
            WifiManager wifiManager = (WifiManager) WelvirixApp
                    .getInstance()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            refreshAllData();
            break;
        }
        case MSG_SCAN_ONE_NOTHING:
            if (mOnSetWiFiConnectListener != null) {
                mOnSetWiFiConnectListener.onTimeOut();
            }
            break;
        case MSG_SCAN_ALL_NOTHING:
            if (mgetAutoConnectWifi != null) {
                mgetAutoConnectWifi.onTimeOut();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Cancels both pending timeout messages so neither listener's onTimeOut fires afterwards.
     */
    public void removeTimeOutMSG() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SCAN_ALL_NOTHING);
            mHandler.removeMessages(MSG_SCAN_ONE_NOTHING);
        }
    }

    public void setOnFuncClickListener(ScanWifiListAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }
    
    public void setAutoConnectWifiLS(GetAutoConnectWifi  getAutoConnectWifi) {
        mgetAutoConnectWifi = getAutoConnectWifi;
    }
    
    private String camSSID;

    /**
     * camSSID is later compared with ScanResult.SSID by an exact, case-sensitive equals.
     */
    public void SetWifiConnectLS(OnSetWiFiConnectListener onSetWiFiConnectListener ,String ssid){
        mOnSetWiFiConnectListener = onSetWiFiConnectListener;
        camSSID = ssid;
    }
    
    public static interface OnGetItemCountListener {
        void onGetItem(int count);
    }
    OnGetItemCountListener mOnGetItemCountListener;
    
    public void setOnGetItemCountListener(OnGetItemCountListener ls) {
        mOnGetItemCountListener = ls;
    }

    public void stopUpdateWifiList() {
        mHandler.stopLoopMsg();
        mHandler.stopHandleMsg();
    }

    public void startUpdateWifiList() {
        mHandler.startHandleMsg();
        mHandler.beginLoopMsg(MSG_UPDATE_WIFILIST, 3000);
    }

    @Override
    protected void absLoadData(int offset) {
        isFoundSuitableWifi = false;
        list = getWifi(mContext, mWifiType);
        onFetchData(1, list, 0, list.size(), null);
    }

    public void setWifiList(List<ScanResult> list) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list from the latest scan results. In camera mode it also updates the
     * auto-connect picks and may call onSetOne; after the loop it posts timeout messages and
     * reports the count. A null scan result returns an empty list and skips all of that.
     */
    public List<ScanResult> getWifi(Context context, int mWifiType) {
        // 得到所有扫描到的WIFI信息
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> mScanResult = wifiManager.getScanResults();

        List<ScanResult> wifiList = new ArrayList<ScanResult>();
        if (mScanResult == null) {
            wifiList = new ArrayList<ScanResult>();
        } else {
            for (ScanResult sc : mScanResult) {
                // Any capabilities string containing WEP, WPA or PSK counts as protected. For
                // example, "[WPA2-PSK-CCMP][ESS]" is protected and "[ESS]" is open.
                boolean isWithPw = false;
                if (sc.capabilities.contains("WEP")
                        || sc.capabilities.contains("WPA")
                        || sc.capabilities.contains("PSK")) {
                    isWithPw = true;
                }
                boolean isWelvirixSSID = StringUtil2.isWelvirixCamSSid(sc.SSID);
                switch (mWifiType) {
                case TYPE_NO_PASSWORD:{
                    if (!isWithPw) {
                        wifiList.add(sc);
                    }
                    break;
                }
                case TYPE_ALL:
                    wifiList.add(sc);
                    break;
                case TYPE_WELVIRIX_CAM:
                    if (isWelvirixSSID) {
                        wifiList.add(sc);

                        if (mgetAutoConnectWifi != null) {
                            // With 5 levels, calculateSignalLevel returns 0 to 4, so only level 4
                            // qualifies. topLevelSC keeps the strongest such camera, and suiSC
                            // keeps the strongest one that is also configured. Example: a
                            // configured camera at -50 dBm and an unconfigured one at -45 dBm,
                            // both at level 4, make suiSC the -50 entry and topLevelSC the -45
                            // entry.
                            if (WifiManager.calculateSignalLevel(sc.level, 5) > 3) {
                                if (topLevelSC == null
                                        || sc.level > topLevelSC.level) {
                                    topLevelSC = sc;
                                }
                                if ((suiSC == null
                                        || sc.level > suiSC.level) && NetworkUtil
                                                .isConfiguredWifi(mContext,
                                                        sc.SSID)) {
                                    suiSC = sc;
                                }
                            }
                        }
                        
                        // Only TYPE_WELVIRIX_CAM passes can set isFoundSuitableWifi. In other modes
                        // a registered listener gets onTimeOut on every pass.
                        if(mOnSetWiFiConnectListener != null){
                        	// This runs inside the loop, so a camera SSID seen from several access
                        	// points calls onSetOne once for each entry.
                        	if(sc.SSID.equals(camSSID)){
                        		isFoundSuitableWifi = true;
	                        	mOnSetWiFiConnectListener.onSetOne(sc);
                        	}
                        }
                    }
                    break;
                case TYPE_NOT_WELVIRIX_CAM: {
                    // Only open Welvirix camera networks are dropped. Protected ones are kept.
                    if (!isWithPw && isWelvirixSSID) {
                        // open Welvirix camera networks are left out
                    } else {
                        wifiList.add(sc);
                    }
                    break;
                }

                }
            }

            // A pass with no camSSID match posts MSG_SCAN_ONE_NOTHING at once, so onTimeOut
            // arrives on the handler's next turn, once for each such pass.
            if (
            		!isFoundSuitableWifi && 
            		
            		mOnSetWiFiConnectListener != null) {
                mHandler.sendEmptyMessage(MSG_SCAN_ONE_NOTHING);
            }

            if (mgetAutoConnectWifi != null) {
                // A configured camera wins over one that is only strong. With a pick, any pending
                // timeout is cancelled and onGetItem is called. With none, a single 15000 ms
                // timeout is armed, and later empty passes do not restart it while it is pending.
                ScanResult chosen = suiSC != null ? suiSC : topLevelSC;
                if (chosen != null) {
                    mHandler.removeMessages(MSG_SCAN_ALL_NOTHING);
                    mgetAutoConnectWifi.onGetItem(chosen);
                } else if (!mHandler.hasMessages(MSG_SCAN_ALL_NOTHING)) {
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN_ALL_NOTHING,
                            MSG_SCAN_ALL_NOTHING_TIMEOUT);
                }
            }

            // The size of the filtered list is reported only when an auto-connect listener is also
            // set.
            if (mgetAutoConnectWifi != null) {
                if(mOnGetItemCountListener != null){
                    mOnGetItemCountListener.onGetItem(wifiList.size());
                }
            }

        }
        return wifiList;
    }
    
    /**
     * Both picks keep their values between passes and no method here resets them, so a pick from
     * an earlier scan is reported again until a stronger qualifying entry replaces it.
     */
    private ScanResult suiSC;
    private ScanResult topLevelSC;

    private int getItemCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }
}
