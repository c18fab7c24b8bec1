/*
 * Relays screen-mode changes by broadcast. notifylideDirection sends ACTION_SCREEN_MODE with an
 * int mode extra. Each registered receiver hands that value to its one listener.
 */
package com.welvirix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvirix.define.Actions;

public class ScreenModeReceiver  extends BroadcastReceiver
{
	private final static String TAG = "SlideReceiver";
	private static int mMsgCnt = 0;
	public static  enum Direction
		{
			UI_MODE_EMBED,UI_MODE_FULLSCREEN,UI_MODE_TOP
		}		
	private static Direction mDir;
	private OnSCreen_Mode_Listener mOnSCreen_Mode_Listener;
	private static int _mode = 0;
	
	public interface OnSCreen_Mode_Listener  {
	    public void onMode(int mode);
	}
	
	public void updateNewScreenMode(int mode) {
		if (mOnSCreen_Mode_Listener != null) {
			mOnSCreen_Mode_Listener.onMode(mode);
		}
	}
	
	/**
	 * Call before broadcasts are expected; the listener is also told the stored static mode at
	 * once, which starts at 0.
	 */
	public void registerSlideDetection(Context context, OnSCreen_Mode_Listener ls) {
		IntentFilter filter = new IntentFilter(Actions.ACTION_SCREEN_MODE);
    	context.registerReceiver(this,filter);
    	// Replaces any earlier listener, so only the latest caller is notified.
    	mOnSCreen_Mode_Listener = ls;
    	if (mOnSCreen_Mode_Listener != null) {
			mOnSCreen_Mode_Listener.onMode(_mode);
		}
	}

	public void unRegisterSlideDetection(Context context) {
	    // Leaves the listener set, so a direct updateNewScreenMode call still reaches it.
	    context.unregisterReceiver(this);
	}
	
	public static void notifylideDirection(Context context, int count) {
		Intent intent = new Intent(Actions.ACTION_SCREEN_MODE);
	    intent.putExtra(Actions.EXTRA_NEW_ACTION_SCREEN_MODE, count);
	    context.sendBroadcast(intent);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Actions.ACTION_SCREEN_MODE)) {
			// A missing mode extra is read as 0, the embedded position in Direction order.
			int newMode = (int)intent.getExtras().getInt(Actions.EXTRA_NEW_ACTION_SCREEN_MODE,0);
			updateNewScreenMode(newMode);
		}
	}
	
}
