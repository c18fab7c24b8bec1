/*
 * Calls finish on one activity when the "action_finish_all_activity" broadcast arrives. register
 * stores that activity and registers this receiver through it, so register must run before
 * unRegister, which unregisters through the same activity.
 */
package com.welvirix.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class GlobalReceiver extends BroadcastReceiver {
	private Activity mActivity;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("action_finish_all_activity")) {
			mActivity.finish();
		}
	}
	
	public void register(Activity aty) {
		mActivity = aty;
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_finish_all_activity");
		aty.registerReceiver(this, filter);
	}
	
	public void unRegister() {
		mActivity.unregisterReceiver(this);
	}
}
