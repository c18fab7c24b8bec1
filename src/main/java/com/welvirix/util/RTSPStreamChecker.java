/*
 * Polls the camera for a stream by waiting for a UDP packet, turns the outcome into a STREAM_
 * state and reports only changes to a listener. Each check is an AsyncTask that sleeps 1.5 s,
 * opens a UDP socket with a 1.5 s timeout and tries one receive. onPostExecute maps the returned
 * text to a state and, while looping is on, starts the next task, so checks run back to back at up
 * to about 3 s each. stopCheckStream only clears the loop flag, so a running check still finishes
 * and reports. mURL must be set first, or every result maps to STREAM_UNKNOWN.
 */
package com.welvirix.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RTSPStreamChecker {
	private static final String TAG = "RTSPStreamChecker";
	public static final int STREAM_UNKNOWN = -1;
	public static final int STREAM_OFF = 0;
	public static final int STREAM_ON = 1;
	public static final int STREAM_NETWORK_ERROR = 2;

	private int mCurStream = STREAM_UNKNOWN;
	private int mNetworkErrCnt = 0;
	private boolean bLoopStreamChecking = false;
	/**
	 * Set from start to end of a task, so startCheckStream does not begin a second chain while one
	 * is in flight.
	 */
	private boolean bTaskisRunning = false;
	private String mURL;
	private OnStreamStateChangeListener mOnCheckM3u8Listener = null;

	private class LoadTask extends AsyncTask<String, Integer, String> {

		public LoadTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			DatagramSocket ds = null;
			byte []buf = new byte[100];
			int len = 0;
			try {
	            Thread.sleep(1500);
            } catch (InterruptedException e1) {
	            e1.printStackTrace();
            }
			try {
	            ds = new DatagramSocket();
	            ds.setSoTimeout(1500);
            } catch (BindException ex) {
            	android.util.Log.d(TAG, "UDP端口使用中...请重关闭程序启服务器");
            } catch (SocketException e) {
	            e.printStackTrace();
            }
			
			// Runs at most once, because the socket is closed and nulled after the receive attempt
			// on every path. receive waits at most the socket timeout for a packet.
			while (ds != null) {
				
				DatagramPacket dp = null;
                try {
	                dp = new DatagramPacket(buf, buf.length,InetAddress.getByName("192.168.42.1"), 554);
                } catch (UnknownHostException e1) {
	                e1.printStackTrace();
                }

				if (dp != null) {
					try {
						// On a timeout the catch breaks out of the loop after finally closes the
						// socket, leaving len at 0.
						ds.receive(dp);
						len = dp.getLength();
						android.util.Log.d(TAG, "收到数据包!"+buf);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					finally
					{
						ds.close();
						ds = null;
					}
				}
				else
				{
					ds.close();
					ds=null;
				}
			}
		

			// Returns the received data, or an empty string when nothing was received.
			String newCurStreamStr = new String(buf, 0, len);
			return newCurStreamStr;
		}

		@Override
		protected void onPreExecute() {
			bTaskisRunning = true;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A timeout gives an empty string and so STREAM_OFF, while any received bytes give
			// STREAM_ON.
			int newcurStream = STREAM_UNKNOWN;

			if (mURL == null) {
				android.util.Log.e(TAG,
						"URL is null.Can't detect Stream state.Please use setURL(String) to set.");
			} else if (result == null) {
				android.util.Log.d(TAG, "result is null");
				if (mNetworkErrCnt >= 80) {
					newcurStream = STREAM_NETWORK_ERROR;
				} else
					newcurStream = mCurStream;
			} else if (result.length() == 0) {
				android.util.Log.d(TAG, "result is 0");
				newcurStream = STREAM_OFF;
			} else {
				android.util.Log.d(TAG, "result is " + result.length());
				newcurStream = STREAM_ON;
			}

			// The listener hears only changes. startCheckStream resets the state to UNKNOWN, so
			// the first known state after a start is always reported.
			if (newcurStream != mCurStream) {
				android.util.Log.d(TAG, "State change to " + newcurStream);
				mCurStream = newcurStream;
				if (mOnCheckM3u8Listener != null) {
					mOnCheckM3u8Listener.onStreamStateChange(mCurStream);
				}
			}

			bTaskisRunning = false;
			// Chains the next check from the main thread; clearing bLoopStreamChecking ends the
			// chain after the current task.
			if (bLoopStreamChecking)
				runCheckStreamTask();
		}

	}

	public void runCheckStreamTask() {
		LoadTask mCheckHeaderTask = new LoadTask();
		mCheckHeaderTask.execute(mURL);
	}

	/**
	 * Start checking the connected camera's status. Should set the URL before
	 * check.Otherwise will not work
	 */
	public void startCheckStream() {
		mCurStream = STREAM_UNKNOWN;
		// check stream looply
		bLoopStreamChecking = true;
		// If a task is already running, its onPostExecute sees the loop flag set and continues the
		// chain.
		if (!bTaskisRunning)
			runCheckStreamTask();
	}

	public void setURL(String URL)
	{
		mURL = URL;
	}
	
	public void startCheckStream(String URL) {
		mURL = URL;
		startCheckStream();
	}

	/**
	 * Stop checking the connected camera's status
	 */
	public void stopCheckStream() {
		bLoopStreamChecking = false;
	}
	
	public void setOnStreamStatechangeListener(OnStreamStateChangeListener listener)
	{
		mOnCheckM3u8Listener = listener;
	}
	
	public interface OnStreamStateChangeListener {
		public void onStreamStateChange(int Stream);
	}
}
