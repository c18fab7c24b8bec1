/*
 * Serves as a base for screens that need a logged-in cloud session. On create it takes the app's
 * cloud and net-disk controllers. On each resume it wires notification bars into a container if a
 * subclass supplied one, finishes when the login username is empty, and registers an offline
 * listener that onPause unregisters. Clicks on notification bars are routed by type: 0 opens the
 * system Wi-Fi settings, 2 fetches a post by the id in the extra and opens playback, and 4 opens
 * login. Other types do nothing.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.NotificationBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.notification.NotificationManager;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.sqlite.NotifyData;
import com.perfectmemory.camera.R;

import java.util.List;

public class WelvirixOnlineBaseActivity extends BaseActivity {
	/**
	 * Set in onCreate; onResume relies on it being non-null when it checks the login name.
	 */
	protected CloudController mCloud = null;
	protected NetDiskController mNetdisk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCloud = WelvirixApp.getInstance().getCloudController();
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no container set, the notification setup is skipped entirely, but the login check
		// and the offline listener still run.
		if (NotificationContainer != null) {
			final NotificationManager mNotificationManager = NotificationManager.getInstance(getActivity()
					.getApplicationContext());

			mNotificationManager.register(getActivity().getApplicationContext());

			mNotificationManager.setNotificationBarContaioner(NotificationContainer);
			mNotificationManager.setOnLoadNotificationListener(new NotificationManager.OnLoadNotificationListener() {

				@Override
				public void onLoadNotifyBar(NotificationBar bar, NotifyData item) {
					switch (item.getNotify_type()) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					}

					// After the built-in handling, each loaded bar is forwarded to the subclass
					// listener, if one was set.
					if (mOnLoadNotificationListener != null) {
						mOnLoadNotificationListener.onLoadNotifyBar(bar, item);
					}
				}
			});

			mNotificationManager.setOnClickNotifyBarListener(new NotificationManager.OnClickNotifyBarListener() {

				@Override
				public void onClickNotifyBar(NotificationBar bar, final NotifyData item) {
					switch (item.getNotify_type()) {
					case 0:
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
						break;
					case 1:
						break;
					case 2:
						// fetch the post named by the notification and open it
						long postid = Long.parseLong(item.getExtra());
						final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
						dlg.show();
						WelvirixApp.getInstance().getNetdiskController()
								.refreshMyPostList(postid, new NetDiskController.OnFetchPostListListener() {

									@Override
									public void onFetchPostList(int code, List<Post> postList, int total) {
										dlg.dismiss();
										if (code == 1) {
											// Code 1 with an empty list means the post is gone, so
											// the fail dialog is shown. Otherwise only the first
											// returned post is opened.
											if (postList.size() == 0) {
												AlertDialogHelper.showWelvirixFailDialog(getActivity(),
														R.string.post_not_exist);
											} else {
												Post value = postList.get(0);
												Intent intent = new Intent(getActivity(), PlaybackPostActivity.class);
												intent.putExtra("postobject", value);
												startActivity(intent);
												getActivity().overridePendingTransition(
														com.perfectmemory.camera.R.anim.trans_in_right,
														com.welvirix.foreamcloud.R.anim.stay);
											}
										} else {
											AlertDialogHelper.showCloudError(getActivity(), code);
										}

									}
								});
						break;

					case 3:

						break;
					case 4:
						Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
						intentLogin.putExtra("intoMode", "Main");
						startActivity(intentLogin);
						getActivity().overridePendingTransition(
								com.perfectmemory.camera.R.anim.trans_in_right,
								com.welvirix.foreamcloud.R.anim.stay);
						break;
					}
				}
			});

			// Loading runs after both listeners are installed, so every bar it produces passes
			// through them.
			mNotificationManager.loadNotifications();
		}

		// An empty username finishes the screen, but execution continues, so the offline listener
		// is still registered and then released in onPause as the activity goes away.
		if (mCloud.getLoginInfo().getUsername().length() == 0) {
			finish();
		}
		ActivityUtil.regOfflineListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration at the end of onResume, so the listener is held only while
		// the screen is in the foreground.
		ActivityUtil.unregOfflineListener();
	}

	/**
	 * Takes effect only if called before onResume, for example from a subclass's onCreate;
	 * otherwise notifications are not wired for that resume.
	 */
	public void setNotificationContainer(ViewGroup _container) {
		this.NotificationContainer = _container;
	}

	private ViewGroup NotificationContainer;
	private NotificationManager.OnLoadNotificationListener mOnLoadNotificationListener;

	/**
	 * Receives every notification bar as it loads, after the built-in type handling.
	 */
	public void setOnLoadNotificationListener(NotificationManager.OnLoadNotificationListener l) {
		mOnLoadNotificationListener = l;
	}
}
