/*
 * Plain holder for one network state: int codes for connected or not, access type (3G, Wi-Fi or
 * camera Wi-Fi), and whether the report is immediate or stable, plus the Wi-Fi SSID.
 */
package com.welvirix.broadcastreceiver;

public class NetworkStatus {

    public static final int MSGTYPE_IMMEDIATELY = 0;
    public static final int MSGTYPE_STABLE = 1;

    public int MsgType;

    public static final int STATUS_DISCONNECT = 0;
    public static final int STATUS_CONNECTED = 1;

    public static final int CONNECT_TYPE_3G = 0;
    public static final int CONNECT_TYPE_WIFI = 1;
    public static final int CONNECT_TYPE_CAM = 2;
    /**
     * NetStatus Indicates whether the network is connected
     */
    public int NetStatus;

    /**
     * NetType Indicates what type of network access
     */
    public int NetType;

    /**
     * SSID Indicates which WiFi.
     */
    public String SSID;

    /**
     * SSID stays null unless set afterwards.
     */
    public NetworkStatus(int netsts, int nettype, int msgType) {
        super();
        this.NetStatus = netsts;
        this.NetType = nettype;
        this.MsgType = msgType;
    }

    /**
     * Builds a connect-task target that is always connected; MsgType keeps its default 0, which
     * task matching never compares.
     */
    public NetworkStatus(int nettype, String ssid) {
        this.NetStatus = STATUS_CONNECTED;
        this.NetType = nettype;
        this.SSID = ssid;
    }

}
