/*
 * Turns connectivity broadcasts into NetworkStatus reports and drives Wi-Fi connect requests to an
 * outcome. Each broadcast converts the active network into a status, reports it at once to the
 * listener, and restarts an 800 ms wait. When no broadcast arrives during that wait, the status is
 * marked stable, checked against the single running task, and reported again. An add method starts
 * a task by setting a target status, arming a timeout and asking the system to join the network.
 * The task ends with SUCCESS on a stable match or with ERR_TIMEOUT. registerMessageDetection must
 * run first, since it stores the Context that the SSID lookup and the connect calls use.
 */
package com.welvirix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Message;
import android.util.Log;

import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.StringUtil2;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.midenor.util.WifiAdmin;

import java.util.List;

public class NetworkController extends BroadcastReceiver
        implements HandlerInWeakRef.HandleMessageListener {

    private static final String TAG = "NetworkController";

    private static final int MSG_WAIT_FOR_NETWORK_STABLE = 1;

    private static final int WAIT_STABLE_TIME = 800;
    private static final int MSG_TASK_TIMEOUT = 2;

    private static final int TASK_TIMEOUT = 20 * 1000;
    public static final int TASK_TIMEOUT_SHORT = 3 * 1000;
    private OnNetworkStateChangeListener mOnNetworkChange;

    private Context mContext;

    /**
     * Gates every state-listener call; set true by registerMessageDetection and set false only by
     * an unregister that did not throw.
     */
    private boolean mIsActive;

    /**
     * A pending connect request: the status the network must reach and the listener to tell; at
     * most one is held, in mRunningTask.
     */
    private class Task {
        NetworkStatus targetStatus;
        OnModifyNetworkListener listener;

        public Task(NetworkStatus status, OnModifyNetworkListener ls) {
            super();
            targetStatus = status;
            listener = ls;
        }

    }

    private Task mRunningTask = null;

    /**
     * Replaced by a new object on each broadcast; it is also what the timeout callback reports.
     */
    private NetworkStatus mCurStatus;

    /**
     * Starts at 20 s. The timeout overload of addConnectConfiguredWiFiTask uses its own value for
     * that task only.
     */
    private int timeout = TASK_TIMEOUT;

    /**
     * Until the first broadcast the status reads disconnected, 3G and stable, with a null SSID.
     */
    public NetworkController() {
        mCurStatus = new NetworkStatus(NetworkStatus.STATUS_DISCONNECT,
                NetworkStatus.CONNECT_TYPE_3G, NetworkStatus.MSGTYPE_STABLE);
    }

    public interface OnNetworkStateChangeListener {
        /**
         * This function will notify the network change event
         * 
         * @param status
         *            The current network status
         */
        void onNetworkChange(NetworkStatus status);
    }

    public interface OnModifyNetworkListener {

        void onModifyNetwork(ErrCode errCode, NetworkStatus curStatus);
    }

    private final MyHandler mHandler = new MyHandler(this);

    static class MyHandler extends HandlerInWeakRef {
        public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
            super(obj);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The target was not reached in time; the listener gets the latest status and the task
            // is dropped, so a later stable match reports nothing.
            case MSG_TASK_TIMEOUT:
                if (mRunningTask != null) {
                    if (mRunningTask.listener != null) {
                        mRunningTask.listener.onModifyNetwork(
                                ErrCode.ERR_TIMEOUT, mCurStatus);
                    }
                    mRunningTask = null;
                }
                break;
            case MSG_WAIT_FOR_NETWORK_STABLE:
                // Changes the same object that was already handed out as immediate, then lets the
                // task check run before the state listener hears the stable report.
                mCurStatus.MsgType = NetworkStatus.MSGTYPE_STABLE;
                dealTask(mCurStatus);
                if (mOnNetworkChange != null && mIsActive) {
                    mOnNetworkChange.onNetworkChange(mCurStatus);
                }
                break;
            default:
                break;
        }
    }

    public void registerMessageDetection(Context context,
            OnNetworkStateChangeListener ls) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        mOnNetworkChange = ls;
        mContext = context;
        mIsActive = true;

    }

    /**
     * If unregisterReceiver throws, for example when this receiver was never registered, the
     * exception is dropped and mIsActive keeps its value.
     */
    public void unRegisterMessageDetection(Context context) {
        try {
            context.unregisterReceiver(this);
            mIsActive = false;
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the status is disconnected with type -1 and a null SSID.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            Log.d(TAG, "No Active Network");
            mCurStatus = new NetworkStatus(NetworkStatus.STATUS_DISCONNECT, -1,
                    NetworkStatus.MSGTYPE_IMMEDIATELY);
        }
        else {
            Log.d(TAG, info.toString());
            mCurStatus = convertNetworkInfo(info,
                    NetworkStatus.MSGTYPE_IMMEDIATELY);
        }

        if (mOnNetworkChange != null && mIsActive) {
            mOnNetworkChange.onNetworkChange(mCurStatus);
        }

        sendWaitForNetworkStableMsg();
    }

    /**
     * Debounces broadcasts by removing and re-posting the stable message; with broadcasts at 0 ms
     * and 500 ms the stable step runs once, at 1300 ms.
     */
    private void sendWaitForNetworkStableMsg() {
        mHandler.removeMessages(MSG_WAIT_FOR_NETWORK_STABLE);
        mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_NETWORK_STABLE,
                WAIT_STABLE_TIME);
    }

    /**
     * Reads the timeout field at call time, which is why the timeout overload sets that field
     * before flushTask and restores it afterwards.
     */
    private void sendTaskTimeoutMsg() {
        mHandler.removeMessages(MSG_TASK_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_TASK_TIMEOUT, timeout);
    }

    /**
     * Only a CONNECTED state gets a type: mobile maps to 3G, Wi-Fi to WIFI or CAM, and any other
     * kind stays connected with type -1. The SSID stays an empty string except on Wi-Fi.
     */
    private NetworkStatus convertNetworkInfo(NetworkInfo info, int msgType) {
        int netStatus = 0;
        int connType = -1;
        String ssid = "";
        if (NetworkInfo.State.CONNECTED == info.getState()) {
            netStatus = NetworkStatus.STATUS_CONNECTED;
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    connType = NetworkStatus.CONNECT_TYPE_3G;
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    connType = NetworkStatus.CONNECT_TYPE_WIFI;

                    ssid = NetworkUtil.getCurrentWifiSSID(mContext);
                    // If the SSID lookup returns null, the type stays WIFI and the status SSID
                    // becomes null, which never equals a task's target SSID.
                    if (ssid != null) {
                        ssid = ssid.replace("\"", "");
                        // Camera gateways 192.168.42.1 and 10.98.32.1, as little-endian ints
                        if (NetworkUtil.getGatewayAddress(mContext) == 192 + 168 * 256 + 42 * 256 * 256 + 1 * 256 * 256 * 256
                                || NetworkUtil.getGatewayAddress(mContext) == 10 + 98 * 256 + 32 * 256 * 256 + 1 * 256 * 256 * 256)
                        {
                            connType = NetworkStatus.CONNECT_TYPE_CAM;
                        }
                        else {
                            connType = NetworkStatus.CONNECT_TYPE_WIFI;
                        }
                    }
                    break;
                default:
                    Log.d(TAG, "Other netowrk.Not deal with it");
                    break;
            }
        }
        else {
            connType = -1;
            netStatus = NetworkStatus.STATUS_DISCONNECT;
        }
        NetworkStatus status = new NetworkStatus(netStatus, connType, msgType);
        status.SSID = ssid;
        return status;
    }

    /**
     * Quotes are stripped so the target compares equal to the SSID that convertNetworkInfo
     * reports; ssid must not be null. A task already running is replaced without any callback.
     */
    public void addConnectWiFiTask(int connType, String ssid, String password,
            OnModifyNetworkListener ls) {
        ssid = ssid.replace("\"", "");
        flushTask(new Task(new NetworkStatus(connType, ssid), ls));
        // With an empty password the network is joined by name only; otherwise a configuration
        // built from ssid and password is added through WifiAdmin.
        if (StringUtil.isNon(password)) {
            NetworkUtil.connectWifi(mContext, ssid);
        }
        else {
            WifiAdmin wificon = new WifiAdmin(mContext);
            WifiConfiguration new_net = wificon.CreateWifiInfo(ssid,
                    password, 3);
            wificon.addNetwork(new_net);
        }
    }

    /**
     * Same task setup as addConnectWiFiTask, but it joins a network the device already has
     * configured.
     */
    public void addConnectConfiguredWiFiTask(int connType, String ssid,
            OnModifyNetworkListener ls) {
        ssid = ssid.replace("\"", "");
        flushTask(new Task(new NetworkStatus(connType, ssid), ls));
        NetworkUtil.connectConfiguredWifi(mContext, ssid);
    }

    /**
     * Auto connect to a Configured WiFi
     */
    public void addConnectConfiguredWiFiTask(int connType, String regex,
            String exceptRegex, OnModifyNetworkListener ls) {
        // A non-null regex is used as the SSID itself, exactly as in the two-argument overload.
        if (regex != null) {
            regex = regex.replace("\"", "");
            flushTask(new Task(new NetworkStatus(connType, regex), ls));
            NetworkUtil.connectConfiguredWifi(mContext, regex);
        }
        else {
            List<ScanResult> scanResult = NetworkUtil.getScanedWifi(mContext);
            ScanResult strongestWifi = null;
            // Picks the strongest scanned network that is configured and for which isWelvirixCamSSid
            // is false. If none qualifies, no task starts and ls is never called.
            for (ScanResult item : scanResult) {
                if (!StringUtil2.isWelvirixCamSSid(item.SSID)
                        && NetworkUtil.isConfiguredWifi(mContext, item.SSID)) {
                    if (strongestWifi == null) {
                        strongestWifi = item;
                    }
                    else if (item.level > strongestWifi.level) {
                        strongestWifi = item;
                    }
                }
            }
            if (strongestWifi != null) {
                flushTask(new Task(new NetworkStatus(connType,
                        strongestWifi.SSID), ls));
                NetworkUtil.connectConfiguredWifi(mContext, strongestWifi.SSID);
            }
        }
    }

    public void addConnectConfiguredWiFiTask(int connType, String ssid,
            int timeout, OnModifyNetworkListener ls) {
        ssid = ssid.replace("\"", "");
        // Example: passing TASK_TIMEOUT_SHORT arms a 3 s timer for this task only; the field is
        // back to 20 s before any later task is flushed, and the same value also goes to
        // connectConfiguredWifi.
        this.timeout = timeout;
        flushTask(new Task(new NetworkStatus(connType, ssid), ls));
        this.timeout = TASK_TIMEOUT;
        NetworkUtil.connectConfiguredWifi(mContext, ssid, timeout);
    }


    /**
     * Cancels the old task's timer without calling its listener, then installs the new task and
     * arms a fresh timer.
     */
    public void flushTask(Task task) {
        if (mRunningTask != null) {
            mHandler.removeMessages(MSG_TASK_TIMEOUT);
            if (mRunningTask.listener != null) {
            }
        }
        mRunningTask = task;
        sendTaskTimeoutMsg();
    }

    /**
     * Called only from the stable step, right after MsgType is set to stable, so that check always
     * passes here. A match needs connected state, the same type and the same SSID. For example, a
     * WIFI target reached on a network with a camera gateway reports CAM, so the task times out.
     */
    private void dealTask(NetworkStatus status) {
        if (mRunningTask != null) {
            NetworkStatus targetStatus = mRunningTask.targetStatus;
            OnModifyNetworkListener listener = mRunningTask.listener;
            if (targetStatus.NetStatus == status.NetStatus
                    && targetStatus.NetType == status.NetType
                    && targetStatus.SSID.equals(status.SSID)
                    && NetworkStatus.MSGTYPE_STABLE == status.MsgType)
            {
                mHandler.removeMessages(MSG_TASK_TIMEOUT);
                if (listener != null) {
                    listener.onModifyNetwork(ErrCode.SUCCESS, status);
                }
                mRunningTask = null;
            }
        }
    }
}
