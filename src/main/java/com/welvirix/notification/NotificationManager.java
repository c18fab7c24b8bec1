/*
 * Rebuilds a container of notification bars from the notification database whenever an
 * action_notification broadcast arrives or loadNotifications is called. Each pending record
 * becomes a NotificationBar, and most known types are marked as dealt with as soon as they are
 * shown. Clicking or closing a bar also marks its record and hides the bar, and a click hands it
 * to the registered click listener. One instance is shared, created on first request.
 */
package com.welvirix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.NotificationBar;
import com.midenor.sqlite.NotifyDBManager;
import com.midenor.sqlite.NotifyData;

import java.util.List;

/**
 * 通知栏信息管理
 */
public class NotificationManager extends BroadcastReceiver {

	private OnClickNotifyBarListener mOnClickNotifyBarListener;
	private OnLoadNotificationListener mOnLoadNotificationListener;

	public void setOnLoadNotificationListener(
			OnLoadNotificationListener mOnLoadNotificationListener) {
		this.mOnLoadNotificationListener = mOnLoadNotificationListener;
	}

	public void setOnClickNotifyBarListener(
			OnClickNotifyBarListener mOnClickNotifyBarListener) {
		this.mOnClickNotifyBarListener = mOnClickNotifyBarListener;
	}

	private static NotificationManager instance = null;

	private NotifyDBManager mNotifyDbManager;

	private ViewGroup mViewGroup;

	private Context mContext;

	public boolean isExistNotificaions() {
		return false;
	}

	public static NotificationManager getInstance(Context ct) {
		if (instance == null) {
			// Keeps the application context so the shared instance does not hold on to an
			// Activity.
			instance = new NotificationManager(ct.getApplicationContext());
		}
		return instance;
	}

	private NotificationManager(Context ct) {
		this.mContext = ct;
	}

	/**
	 * Marks the record as dealt with and saves it, so the next load skips it; mNotifyDbManager is
	 * only set in loadNotifications, which must run first.
	 */
	private void dealNotification(NotificationBar bar, NotifyData item) {
		item.setIs_deal(1);
		mNotifyDbManager.updateNotifyData(item);
	}

	public void setNotificationBarContaioner(ViewGroup vp) {
		this.mViewGroup = vp;
	}

	public void loadNotifications() {
		// Does nothing until a container has been set.
		if (mViewGroup != null) {
			// Clearing first lets a reload replace the bars rather than append duplicates.
			mViewGroup.removeAllViews();
			mNotifyDbManager = WelvirixApp.getInstance().getNotifyDBManager();
			// 0: notifications not yet dealt with
			List<NotifyData> list = this.mNotifyDbManager
					.getNotifyDatas(0);
			for (int i = 0; i < list.size(); i++) {
				final NotifyData item = list.get(i);
				final NotificationBar bar = new NotificationBar(mContext);
				switch (item.getNotify_type()) {
				case Notification.TYPE_NETWORK:
					bar.showNotification(Notification.TYPE_NETWORK,
							item.getContent(), item.getTime_last());
					// A network record with time_last 0 is shown but stays pending, so it
					// reappears on the next load until it is clicked or closed.
					if (item.getTime_last() != 0) {
						dealNotification(bar, item);
					}
					break;
				case Notification.TYPE_FILE_UPLOADED:
					bar.showNotification(Notification.TYPE_FILE_UPLOADED,
							item.getContent(), item.getTime_last());
					dealNotification(bar, item);
					break;
				case Notification.TYPE_CAM_SYNC_FILES:
					bar.showNotification(Notification.TYPE_CAM_SYNC_FILES,
							item.getContent(), item.getTime_last());
					dealNotification(bar, item);
					break;
				case Notification.TYPE_CAM_ONLINE:
					bar.showNotification(Notification.TYPE_CAM_ONLINE,
							item.getContent(), item.getTime_last());
					dealNotification(bar, item);
					break;
				// Records of type 3, 5 or any other code match no case: their bar is neither shown
				// nor marked, yet it still gets listeners and is added below.
				case 6:
					bar.showNotification(6,
							item.getContent(), item.getTime_last());
					dealNotification(bar, item);
					break;
				}
				bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dealNotification(bar, item);
						bar.hideNotification();
						if (mOnClickNotifyBarListener != null) {
							mOnClickNotifyBarListener.onClickNotifyBar(bar,
									item);
						}
					}
				});
				// Closing marks and hides the bar like a click but does not notify the click
				// listener.
				bar.setOnClickCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dealNotification(bar, item);
						bar.hideNotification();
					}
				});
				mViewGroup.addView(bar.getContentView());
				bar.getContentView().setLayoutParams(
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
				if (mOnLoadNotificationListener != null) {
					mOnLoadNotificationListener.onLoadNotifyBar(bar, item);
				}
			}
		}
	}

	/**
	 * Each matching broadcast triggers a full reload through onReceive; unregister must later be
	 * called on the same context.
	 */
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notification");
		context.registerReceiver(this, filter);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		loadNotifications();
	}

	public interface OnLoadNotificationListener {
		public void onLoadNotifyBar(NotificationBar bar, NotifyData item);
	}

	public interface OnClickNotifyBarListener {
		public void onClickNotifyBar(NotificationBar bar, NotifyData item);
	}
}
