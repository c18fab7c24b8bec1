/*
 * Keeps one lazily built receiver that owns the app's RemoteCam session and passes its channel
 * events on to weakly held listeners. The private constructor installs a single forwarding
 * listener, sets connectivity and the current Wi-Fi SSID, then starts the session. Callers add or
 * remove listeners while it runs. unRegisterMessageDetection unregisters the receiver, drops every
 * listener and stops the session.
 */
package com.welvirix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.calrirel.remotecam.RemoteCam;
import com.calrirel.remotecam.connectivity.IChannelListener;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.midenor.util.NetworkUtil;

import java.util.Set;
import java.util.WeakHashMap;

public class RemoteCamReceiver extends BroadcastReceiver implements
		HandlerInWeakRef.HandleMessageListener {
	private static RemoteCamReceiver mInstance;
	/**
	 * Keys are weak, so a listener nothing else references can vanish without being removed; the
	 * Integer is only the map size at insertion.
	 */
	private WeakHashMap<IChannelListener, Integer> mChannelListener = new WeakHashMap<IChannelListener, Integer>();
	private RemoteCam mRemoteCam;
	/**
	 * Not synchronized; the first call also starts a camera session through the constructor.
	 */
	public static RemoteCamReceiver getInstance() {
		if (mInstance == null)
			mInstance = new RemoteCamReceiver();

		return mInstance;
	}

	public void removeChannelListener(IChannelListener ls) {
		if (mChannelListener.containsKey(ls))
			mChannelListener.remove(ls);
	}

	/**
	 * Passing null makes the next getInstance call build a fresh receiver and start a new session.
	 */
	public static void setmInstance(RemoteCamReceiver mInstance) {
		RemoteCamReceiver.mInstance = mInstance;
		WelvirixApp.getInstance().setRemoteCam(null);
	}

	private RemoteCamReceiver() {
		mRemoteCam = WelvirixApp.getInstance().getRemoteCam();
		// forward every channel event to all registered listeners
		mRemoteCam.setChannelListener(new IChannelListener() {

			@Override
			public void onChannelEvent(int rval, int type, Object param,
					String... array) {
				Set<IChannelListener> lsSets = mChannelListener.keySet();
				for (IChannelListener item : lsSets) {
					if (item != null)
						item.onChannelEvent(rval, type, param, array);
				}
			}
		})
				.setConnectivity(3)
				.setWifiSSID(NetworkUtil.getCurrentWifiSSID(WelvirixApp.getInstance()));
		// The session starts only after the forwarding listener is in place, so its first events
		// reach registered listeners.
		mRemoteCam.startSession();
	}

	public void setChannelListenerr(IChannelListener ls) {
		// Duplicates are ignored, so each listener gets each event once.
		if (!mChannelListener.containsKey(ls))
			mChannelListener.put(ls, mChannelListener.size());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * Throws IllegalArgumentException if this receiver was not registered with the given context.
	 */
	public void unRegisterMessageDetection(Context context) {
		context.unregisterReceiver(this);
		mChannelListener.clear();
		mRemoteCam.stopSession();
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
