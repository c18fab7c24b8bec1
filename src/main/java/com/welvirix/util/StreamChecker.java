/*
 * Polls a URL on background tasks and reports a coarse stream state to one listener whenever it
 * changes. startCheckStream sets a loop flag and starts a LoadTask unless one is running. Each
 * task waits 1.5 s, reads the whole response, and its onPostExecute classifies the result and
 * starts the next task while the flag stays set, so one chain runs at a time. stopCheckStream only
 * clears the flag, so the task in flight still finishes and may notify once more.
 */
package com.welvirix.util;

import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.app.WelvirixApp;
import com.midenor.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class StreamChecker {
    public static final int STREAM_UNKNOWN = -1;
    public static final int STREAM_OFF = 0;
    public static final int STREAM_ON = 1;
    public static final int STREAM_NETWORK_ERROR = 2;


    private static final String TAG = "StreamChecker";
    private String mURL;
    /**
     * Last reported state; each start resets it to STREAM_UNKNOWN so the first definite result is
     * reported again.
     */
    private int mCurStream = STREAM_UNKNOWN;
    /**
     * Count of consecutive failed fetches; any successful read resets it to 0.
     */
    private int mNetworkErrCnt = 0;
    private boolean bLoopStreamChecking = false;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so a start call during a running chain
     * only re-arms the loop flag.
     */
    private boolean bTaskisRunning = false;

    public interface OnStreamStateChangeListener {
        public void onStreamStateChange(int state);
    }

    private OnStreamStateChangeListener mOnCheckM3u8Listener = null;

    public void runCheckStreamTask() {
        // The task receives mURL as it is now; a later setURL takes effect from the next task on.
        LoadTask task = new LoadTask();
        task.execute(mURL);
    }

    public void startCheckStream() {
        mCurStream = STREAM_UNKNOWN;
        bLoopStreamChecking = true;
        if (!bTaskisRunning) {
            runCheckStreamTask();
        }
    }

    public void setURL(String url) {
        mURL = url;
    }

    public void startCheckStream(String URL) {
        mURL = URL;
        startCheckStream();
    }

    public void stopCheckStream() {
        bLoopStreamChecking = false;
    }

    public void setOnStreamStatechangeListener(OnStreamStateChangeListener ls) {
        mOnCheckM3u8Listener = ls;
    }

    private class LoadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            bTaskisRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // This wait spaces out the polls, since each finished task immediately schedules
                // the next one.
                Thread.sleep(1500);
                Log.d(TAG, "Checking URL:" + params[0]);
                URL url = new URL(params[0]);
                InputStream ips = url.openStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(ips));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine drops line breaks, so a body made only of newlines yields an empty
                // string and is reported as STREAM_OFF.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                mNetworkErrCnt = 0;
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                mNetworkErrCnt++;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, "Checking End");
            int newState = STREAM_UNKNOWN;
            if (mURL == null) {
                Log.e(TAG, "URL is null.Can't detect Stream state.Please use setURL(String) to set.");
            } else {
                if (result == null) {
                    Log.d(TAG, "result is null");
                    // Up to four failures in a row keep the previous state; from the fifth on,
                    // connectivity decides: a connected device gives STREAM_OFF, and no connection
                    // gives STREAM_NETWORK_ERROR.
                    if (mNetworkErrCnt >= 5) {
                        boolean bNetConnected = NetworkUtil.checkNetworkConnection(WelvirixApp.getInstance());
                        if (bNetConnected)
                            newState = STREAM_OFF;
                        else
                            newState = STREAM_NETWORK_ERROR;
                    } else {
                        newState = mCurStream;
                    }
                } else if (result.length() == 0) {
                    Log.d(TAG, "result is 0");
                    newState = STREAM_OFF;
                } else {
                    Log.d(TAG, "result is " + result.length());
                    newState = STREAM_ON;
                }
            }

            // The listener hears only changes, so repeated identical results produce no callbacks.
            if (newState != mCurStream) {
                Log.d(TAG, "State change to " + newState);
                mCurStream = newState;
                if (mOnCheckM3u8Listener != null) {
                    mOnCheckM3u8Listener.onStreamStateChange(mCurStream);
                }
            }
            // Cleared before rescheduling, and execute runs onPreExecute at once, which sets it
            // again for the next task.
            bTaskisRunning = false;
            if (bLoopStreamChecking) {
                runCheckStreamTask();
            }
        }
    }
}
