/*
 * Exposes static native entry points for a Wi-Fi stream opened from a URL and for a stream fed
 * from Bluetooth buffers, and passes playback status codes back to Java through one shared static
 * listener.
 */
package com.brisavio.streamview;

import java.nio.ByteBuffer;

public class AmbaStreamSource {
    private static final String TAG = "AmbaStreamSource";
    static public AmbaStreamListener listener = null;

    static public void setListener(AmbaStreamListener in) {
        listener = in;
    }

    /**
     * Events are dropped while no listener is set, and each setListener call replaces the previous
     * listener.
     */
    static public void onPlaybackEvent(int status) {
        if(listener != null) {
            listener.onStreamViewEvent(status);
        }
    }

    public static native int startWifi(String url);
    public static native int stopWifi();
    public static native void recvFromBT(ByteBuffer buf, int len,
                                            int trackId, int nalState, long pts);
    public static native void startBT();
    public static native void stopBT();
    public static native void setTimeBase(long nowUs);

}
