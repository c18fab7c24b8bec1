/*
 * Runs as a sticky background Android service that reacts to network state changes, new-message
 * lists, and "stop_stream"/"reset_stream" broadcasts. Network changes become a notify record in
 * the notify database, followed by an "action_notification" broadcast. For new messages, the
 * highest message id is compared with the one kept in preferences. On a change, the user gets a
 * status-bar notification when the app is not in the foreground, or a vibration when it is. A stop
 * request schedules a delayed handler message per camera, a reset cancels it, and if it fires,
 * handleMessage unpublishes that camera through the cloud controller.
 */
package com.welvirix.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.welvirix.activity.MessageActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.netdisk.model.NetdiskMsg;
import com.midenor.sqlite.NotifyDBManager;
import com.midenor.sqlite.NotifyData;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackgroundService extends Service implements HandlerInWeakRef.HandleMessageListener{

	private static final String TAG = "BackgroundService";
	private static final String NOTIFY_CHANNEL_ID = "new_message";
	/**
	 * Passes this service as the listener, so delayed stop messages come back to handleMessage
	 * below.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	BroadcastReceiver mReceiver;
	private NewMessageCntReceiver mNewMessageCntReceiver;
	private NetworkController mNetController;	
	/**
	 * Milliseconds that sendMessageDelayed waits, giving a reset_stream broadcast a 100 ms window
	 * to cancel a pending unpublish.
	 */
	private static final int DELAY_STOP_CAM_TIMEOUT = 100;
	private CloudController mCloud;
	private NotifyDBManager mNotifyDBManager;
	/**
	 * Maps a camera id to the message code used for its delayed stop, so removeMessages(code)
	 * cancels only that camera's pending message.
	 */
	private Map<String, Integer> camMsgMap;
	
	NewMessageCntReceiver.OnNewMsgCntChangeListener mOnNewMsgCntChangeListener = new NewMessageCntReceiver.OnNewMsgCntChangeListener() {
		@Override
		public void onNewMessageCntChange(List<NetdiskMsg> lastMsg,
				int msgCnt) {
			// Starts at -1, so an empty list yields -1. That matches the default stored value and
			// gives no alert on a first run with no messages.
			int lasetestMsgId = -1;
			for(int i=0;i<lastMsg.size(); i++){
				NetdiskMsg msg = lastMsg.get(i);
				if(lasetestMsgId < msg.getId()){
					lasetestMsgId = msg.getId();
				}
			}
			int lastMsgId = PreferenceUtil.getInt("lastMsgId", -1);
			// Example: stored id 41, list ids 40 and 42, max 42, so 42 is saved and the user is
			// alerted. The same list delivered again alerts nobody.
			if(lasetestMsgId != lastMsgId){
				PreferenceUtil.putInt("lastMsgId", lasetestMsgId);
				if(!isRunningForeground(BackgroundService.this)){
					// Passes the list size, not msgCnt. showNotify returns early when the size is
					// zero.
					showNotify(lastMsg.size());
				}else{
					Vibrator vibrator = (Vibrator)BackgroundService.this.getSystemService(Context.VIBRATOR_SERVICE);
					// Waits 300 ms, then vibrates 500 ms. A repeat index of -1 plays the pattern
					// once.
					vibrator.vibrate(new long[]{300, 500}, -1);
				}
			}
		}
	};

	static class MyHandler extends HandlerInWeakRef{
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	NetworkController.OnNetworkStateChangeListener onNetworkChange = new NetworkController.OnNetworkStateChangeListener() {
		@Override
		public void onNetworkChange(NetworkStatus networkSts) {
			// Only events with MsgType 1 are written. All others are ignored.
			if(networkSts.MsgType == 1){
				int fadetime = 0;
				String message = null;
				// Disconnected gives the disconnect text with fadetime 0. Connected with NetType 0
				// gives the 3G warning with a 7000 ms fadetime. Any other state leaves message
				// null.
				if(networkSts.NetStatus == 0){
					message = WelvirixApp.getInstance().getString(R.string.network_disconnect);
					fadetime = 0;
				}else if(networkSts.NetStatus == 1 && networkSts.NetType == 0){
					message = WelvirixApp.getInstance().getString(R.string.warnning_3g_connect);
					fadetime = 7*1000;
				}

				NotifyData notifydata = new NotifyData();
	    		notifydata.setContent(message);
	    		// A null message is stored with is_deal 1 and a non-null one with is_deal 0. The
	    		// record is always written with notify type 0.
	    		if(message != null){
	    			notifydata.setIs_deal(0);
	    		}else{
	    			notifydata.setIs_deal(1);
	    		}
	    		notifydata.setTime_last(fadetime);
	    		notifydata.setNotify_type(0);
	    		mNotifyDBManager.updateNotifyData(notifydata);
	    		BackgroundService.this.sendBroadcast(new Intent("action_notification"));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");

		// Created before the receiver is registered, because the receiver reads and writes it.
		camMsgMap = new HashMap<String, Integer>();
		
		mNetController = new NetworkController();
		mNetController.registerMessageDetection(BackgroundService.this, onNetworkChange);

		mCloud = CloudController.getInstanceForService(this);

		mNewMessageCntReceiver = NewMessageCntReceiver.getInstance();
		mNewMessageCntReceiver.startDetectNewMessage();
		mNewMessageCntReceiver.setOnNewMsgCntChangeListener(mOnNewMsgCntChangeListener);
		
		mNotifyDBManager = WelvirixApp.getInstance().getNotifyDBManager();

		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(camMsgMap==null){
					Log.d(TAG, "msgMap has been clean to null");
				}
					
				if(intent.getAction().equals("stop_stream")){
					Log.d(TAG, "ACTION_STOP_STREAM");
					Bundle bundle = intent.getExtras();
					CloudCamListItem cam = (CloudCamListItem) bundle.get("cloudcamobject");
					// Example: with an empty map, a stop for camera "A" gets code 0 and camera "B"
					// then gets 1. A repeated stop for "A" removes its pending code-0 message and
					// posts a new one, restarting the 100 ms window.
					Integer value = camMsgMap.get(cam.getCamera_id());
					if(value !=null){
						mHandler.removeMessages(value);
					}else{
						// Using the map size as the next code keeps codes distinct, because
						// entries are never removed.
						value = camMsgMap.size();
						camMsgMap.put(cam.getCamera_id(), value);
					}
					// unpublish the camera after a short delay unless a reset arrives first
					Message msg = new Message();
					msg.obj = cam;
					msg.what = value;
					mHandler.sendMessageDelayed(msg, DELAY_STOP_CAM_TIMEOUT);
				}else if(intent.getAction().equals("reset_stream")){
					Log.d(TAG, "ACTION_RESET_STOP_STREAM");
					Bundle bundle = intent.getExtras();
					CloudCamListItem cam = (CloudCamListItem) bundle.get("cloudcamobject");
					Integer value = camMsgMap.get(cam.getCamera_id());
					// A reset only cancels the pending message. The map entry stays, so the camera
					// keeps its code for later stops.
					if(value !=null)
						mHandler.removeMessages(value);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("stop_stream");
		filter.addAction("reset_stream");
		// From Android 13, the receiver is registered as not exported, so broadcasts sent by other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		unregisterReceiver(mReceiver);

		// Network detection was registered with the service context but is unregistered here with
		// the application context.
		mNetController.unRegisterMessageDetection(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent == null) {
			Log.d(TAG, "onStartCommand:intent is null");
		}

		// START_STICKY asks the system to recreate the service after it is killed. The restart may
		// arrive with a null intent, which is only logged.
		return START_STICKY;
	}
	
	private void showNotify(int newMsgCount){
		if(newMsgCount == 0){
			return;
		}
		CharSequence tickerText = String.format(Locale.getDefault(), getString(R.string.new_message), newMsgCount);
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		// On Android 8.0 and later a notification needs a channel. The channel is created before
		// the builder is tied to its id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID,
					getString(com.welvirix.allinone.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.enableLights(true);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId(NOTIFY_CHANNEL_ID);
		}
		builder.setSmallIcon(com.welvirix.allinone.R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		builder.setWhen(System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, MessageActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT refreshes any existing pending intent. FLAG_IMMUTABLE is added only
		// on API 23 and later, where it exists.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		CharSequence contentTitle = getString(com.welvirix.allinone.R.string.app_name);
		builder.setTicker(tickerText);
		builder.setContentIntent(contentIntent);
		builder.setContentTitle(contentTitle);
		builder.setContentText(tickerText);
		Notification notification = builder.build();
		// The fixed id means each new notification replaces the previous one instead of stacking.
		int id = 1;
		notificationManager.notify(id, notification);
	}
	
	private boolean isRunningForeground (Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// True when a foreground process runs code of this package.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if(processes == null) {
			return false ;
		}
		for(ActivityManager.RunningAppProcessInfo info : processes) {
			// Skips processes that are not foreground or that list no packages.
			if(info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || info.pkgList == null) {
				continue;
			}
			for(String currentPackageName : info.pkgList) {
				if(!StringUtil.isNon(currentPackageName) && currentPackageName.equals(getPackageName())) {
					return true ;
				}
			}
		}
		return false ;
	}
	
	@Override
	public void handleMessage(Message msg) {
		CloudCamListItem cam = (CloudCamListItem) msg.obj;
		// Reloads the stored session before each unpublish, so the call uses the current login.
		mCloud.loadLoginInfo(PreferenceUtil.getString("LoginSesion"));
		mCloud.camUnpublish(cam.getCamera_id(), null);
		Log.d(TAG, "cam Unpublish");
	}
}
