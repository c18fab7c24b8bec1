/*
 * Owns at most one bound DatagramSocket behind a lazily made singleton. startReceive binds the
 * socket and starts a daemon thread running receive; stopReceive closes it, which ends that
 * thread. Each datagram is decoded as UTF-8 JSON, wrapped in UdpMsg and posted to the main thread.
 * There, whichever listener is set at that moment receives it.
 */
package com.welvirix.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the progress messages a camera sends while it goes online: UDP datagrams to port
 * 7879 (system property camera.udp.port) of the phone, each one JSON object {"sn":..,"msg":..}.
 * Messages reach the listener on the main thread.
 */
public class UDPMsgReceiver {
	private static final String TAG = "UDPMsgReceiver";
	private static UDPMsgReceiver mInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because it is written on the caller's thread and read in each posted task. It is
	 * read at delivery time, so messages after it is set to null are dropped.
	 */
	private volatile OnReceiveUDPMsgListener mListener;
	/**
	 * Guarded by the synchronized start and stop; non-null from a successful bind until
	 * stopReceive.
	 */
	private DatagramSocket mSocket;

	public interface OnReceiveUDPMsgListener {
		void onReceiveUDPMsg(UdpMsg msg);
	}

	public static UDPMsgReceiver getInstance() {
		if (mInstance == null)
			mInstance = new UDPMsgReceiver();
		return mInstance;
	}

	private UDPMsgReceiver() {
	}

	public void setOnReceiveUDPMsgListener(OnReceiveUDPMsgListener ls) {
		mListener = ls;
	}

	/**
	 * Binds the port and receives on a background thread; does nothing while already receiving.
	 */
	public synchronized void startReceive() {
		if (mSocket != null) {
			return;
		}
		int port = Integer.getInteger("camera.udp.port", 7879);
		try {
			// If the port is taken, the bind fails and mSocket stays null, so a later startReceive
			// tries again.
			final DatagramSocket socket = new DatagramSocket(port);
			mSocket = socket;
			// The thread gets this socket rather than reading mSocket. After a stop and a new
			// start, the old thread still ends on its own closed socket.
			Thread thread = new Thread(() -> receive(socket), TAG);
			// Daemon, so it never keeps the process alive.
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot listen on UDP port " + port + ": " + e);
		}
	}

	public synchronized void stopReceive() {
		if (mSocket != null) {
			// Closing wakes a blocked receive with an exception, so the thread leaves its loop.
			mSocket.close();
			mSocket = null;
		}
	}

	private void receive(DatagramSocket socket) {
		// Reused for every packet; each one is decoded into a String before the next receive
		// overwrites it. Longer datagrams are cut at 2048 bytes, which usually makes the JSON fail
		// to parse.
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				final UdpMsg msg = new UdpMsg(new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8")));
				mHandler.post(() -> {
					OnReceiveUDPMsgListener ls = mListener;
					if (ls != null) {
						ls.onReceiveUDPMsg(msg);
					}
				});
			} catch (JSONException e) {
				// A bad message is logged and skipped, and the loop keeps listening.
				Log.e(TAG, "bad message: " + e);
			} catch (IOException e) {
				// Also reached on the close from stopReceive; the loop test then sees the socket
				// closed and stops.
				Log.d(TAG, "receive ended: " + e);
			}
		}
	}
}
