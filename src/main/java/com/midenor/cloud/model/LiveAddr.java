package com.midenor.cloud.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAddr implements Serializable {

    private static final long serialVersionUID = 1796572472100142071L;
    private static final String RTSP = "rtsp://";
    private static final String HTTP = "http://";
    /** The stream host's HTTP port; setting stream.http.port, default 5080. */
    private static final String HTTP_PORT = ":" + System.getProperty("stream.http.port", "5080");
    /** The stream host's RTMP port; setting stream.rtmp.port, default 1935. */
    private static final String RTMP_PORT = ":" + System.getProperty("stream.rtmp.port", "1935");
    private static final String PATH = "/livestream/";
    private static final String RTMP = "rtmp://";

    private String host = null;// 视频源服务器地址
    private String port = null;// 视频源服务器端口
    private String streamid = null;// 摄像视频库ID

    public LiveAddr() {
    }

    /**
     * All three keys share one try, in the order streamid, port, host. A missing "port" leaves
     * only the port null. A null value throws NullPointerException, which is not caught.
     */
    public LiveAddr(JSONObject value) {
        try {
            streamid = value.getString("streamid");
            port = value.optString("port", null);
            host = value.getString("host");
        } catch (JSONException e) {

        }
    }

    /**
     * Only the RTSP URL uses the parsed port. The other URLs use the stream host's RTMP port
     * (1935 unless set) and HTTP port (5080 unless set).
     */
    public String getRTSPUrl() {
        return RTSP + host + ":" + port + PATH + streamid;
    }

    /**
     * The stamp is yyyyMMddHHmmss in the default time zone, joined to streamid with no separator.
     */
    public String getMoveUrl(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String strDate = format.format(date);
        return RTMP + host + RTMP_PORT + PATH + streamid + strDate;
    }

    public String getTSUrl() {
        return HTTP + host + HTTP_PORT + PATH + streamid + ".ts";
    }

    public String getFlvUrl() {
        return HTTP + host + HTTP_PORT + PATH + streamid + ".flv";
    }
    public String getRTMP(){
    	return RTMP + host + RTMP_PORT + PATH + streamid ;
    }

    public String getM3u8Url() {
        return HTTP + host + HTTP_PORT + "/hls/" + streamid + ".m3u8";
    }

    public String getStreamid() {
        return streamid;
    }

    public void setStreamid(String streamid) {
        this.streamid = streamid;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getShiftSnapShot(Date date, int width, int height) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String url = HTTP + host + HTTP_PORT + "/api/timeshift/?do=snaptshot&stream=" + streamid + "&timestamp="
                + format.format(date) + "&size=" + width + "x" + height;
        return url;
    }
}
