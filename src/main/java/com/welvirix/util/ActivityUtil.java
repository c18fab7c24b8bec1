/*
 * Static helpers used across screens, several of them reading global state. That state includes
 * the app singleton's package info and cloud controller, the stored auto-login account and the
 * current Wi-Fi scan. Offline handling keeps one listener for the whole process, registered with
 * the cloud controller on first use, plus a weak reference to the screen that should show its
 * dialog. Screens call regOfflineListener when they come to the front and unregOfflineListener
 * when they leave.
 */
package com.welvirix.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.UserPostsActivity;
import com.welvirix.activity.WelcomeActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.share.SocialShareUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.model.Post;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide actions shared by the screens: build flags, restart, Wi-Fi switching back from a camera,
 * background login and the forced-offline dialog.
 */
public class ActivityUtil {

	private static final String TAG = "ActivityUtil";

	/** The screen in front that shows the forced-offline dialog; null while none is registered. */
	private static WeakReference<Activity> sOfflineActivity;
	/**
	 * Created once and kept for the process; later registrations only change the target screen.
	 */
	private static CloudController.OnUserOffLineListener sOfflineListener;

	/** True for a debuggable build. */
	public static boolean isDebugVersion() {
		return (WelvirixApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Developer hints (toasts about layout problems) are shown in debuggable builds. */
	public static boolean isDevelopingMode() {
		return isDebugVersion();
	}

	/** True when the version name says "alpha". */
	public static boolean isAlphaVersion() {
		// Locale.US keeps the lower-casing independent of the phone's language; e.g. "2.1-Alpha"
		// counts as alpha.
		return getVersionCode().toLowerCase(Locale.US).contains("alpha");
	}

	/** The version name of the app, e.g. "1.0"; used as the version to compare for updates. */
	public static String getVersionCode() {
		try {
			WelvirixApp app = WelvirixApp.getInstance();
			String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			// A package without a version name yields "", which is never alpha.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Whether a temporary net-disk link has run out: its "expire" parameter (Unix seconds) lies in
	 * the past. A link without one never runs out.
	 */
	public static boolean isExpireOutOfDate(String url) {
		if (url == null) {
			return false;
		}
		// Matches only a query key right after ? or &; e.g. "?a=1&expire=100" is out of date,
		// since second 100 is long past.
		Matcher m = Pattern.compile("[?&]expire=(\\d+)").matcher(url);
		if (!m.find()) {
			return false;
		}
		// A link that expires exactly now counts as out of date.
		return Long.parseLong(m.group(1)) <= System.currentTimeMillis() / 1000;
	}

	/**
	 * Why the camera stopped answering, as a string resource: error_wifi_disconnect when the phone
	 * is no longer on Wi-Fi, otherwise error_cam_noresponse.
	 */
	public static int checkNoResponseReason(Activity activity) {
		// Any network type other than TYPE_WIFI picks the Wi-Fi message.
		if (NetworkUtil.getCurrentNetworkType(activity) != ConnectivityManager.TYPE_WIFI) {
			return R.string.error_wifi_disconnect;
		}
		return R.string.error_cam_noresponse;
	}

	/**
	 * The saved Wi-Fi (not a camera's) to go back to from the camera's network: the strongest
	 * scanned network that is configured on the phone, other than the current one. Null if none.
	 */
	public static String getAppositeWifi(Activity activity) {
		// Excludes the current SSID, which is taken to be the camera's.
		return findAppositeWifi(activity, NetworkUtil.getCurrentWifiSSID(activity));
	}

	private static String findAppositeWifi(Context ctx, String exceptSsid) {
		List<ScanResult> results = NetworkUtil.getScanedWifi(ctx);
		ScanResult best = null;
		if (results != null) {
			for (ScanResult item : results) {
				// Skips hidden (empty-SSID) entries, the excluded network, camera networks and
				// networks with no saved configuration on the phone.
				if (TextUtils.isEmpty(item.SSID) || item.SSID.equals(exceptSsid)
						|| StringUtil2.isWelvirixCamSSid(item.SSID) || !NetworkUtil.isConfiguredWifi(ctx, item.SSID)) {
					continue;
				}
				// Keeps the strongest signal level; on a tie the earlier scan result stays.
				if (best == null || item.level > best.level) {
					best = item;
				}
			}
		}
		return best == null ? null : best.SSID;
	}

	/**
	 * Leaves the camera's Wi-Fi camSsid for the saved network getAppositeWifi would pick; with no
	 * such network the phone just disconnects from the camera.
	 */
	public static void connectAppositeWifi(Activity activity, String camSsid) {
		// Here the excluded SSID is the given camSsid, not the phone's current one.
		String ssid = findAppositeWifi(activity, camSsid);
		Log.d(TAG, "connectAppositeWifi from " + camSsid + " to " + ssid);
		if (ssid != null) {
			NetworkUtil.connectConfiguredWifi(activity, ssid);
		} else {
			WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wm.disconnect();
		}
	}

	/** Closes every screen and starts again at WelcomeActivity. */
	public static void restartApp(Activity activity) {
		// Open screens listening for this action close themselves; CLEAR_TOP also finishes screens
		// above an existing WelcomeActivity in this task.
		activity.sendBroadcast(new Intent("action_finish_all_activity"));
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// The calling screen finishes as well.
		activity.finish();
	}

	/** Opens the posts page of one user. */
	public static void startUserPostsActivity(Context ctx, String userName, int userId) {
		Intent intent = new Intent(ctx, UserPostsActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("userId", userId);
		ctx.startActivity(intent);
		// Transitions can be overridden only from an activity; other contexts start with the
		// default animation.
		if (ctx instanceof Activity) {
			((Activity) ctx).overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}
	}

	/** Pops up the share menu for a post; SocialShareUtil does the chosen share. */
	public static void sharePost(final Activity activity, final Post post) {
		// The menu is filled by addShareFilterMenu before the click handler is set and before it
		// is shown anchored to the window's decor view.
		QuickEditDialog menu = new QuickEditDialog(activity, post);
		SocialShareUtil.addShareFilterMenu(menu);
		menu.setOnActionItemClickListener(new QuickEditDialog.OnActionItemClickListener() {
			@Override
			public void onItemClick(Object object, int pos, int actionId) {
				SocialShareUtil.dealShareFilterMenu(activity, actionId, post);
			}
		});
		menu.show(activity.getWindow().getDecorView());
	}

	/**
	 * Logs in again with the stored account, as WelcomeActivity does at start, without any screen;
	 * used after the phone has gone back from a camera's Wi-Fi to the internet. A successful login
	 * is stored as the session.
	 */
	public static void loginInBackground() {
		CloudController cloud = WelvirixApp.getInstance().getCloudController();
		// Does nothing unless auto-login was turned on.
		if (!PreferenceUtil.getBoolean("autologin", false)) {
			return;
		}
		String userName = PreferenceUtil.getString("user");
		String passWord = PreferenceUtil.getString("pw");
		// A stored password means an account login. An empty one means a third-party sign-in, done
		// with the stored certificate.
		if (!TextUtils.isEmpty(passWord)) {
			cloud.userLogin(userName, passWord, new CloudController.OnUserLoginListener() {
				@Override
				public void onUserLogin(int errCode, String result) {
					saveSession(errCode, result);
				}
			});
		} else {
			cloud.thirdPartyCerLogin(userName, PreferenceUtil.getString("cert"), PreferenceUtil.getInt("", 0),
					new CloudController.OnThirdPartyCerLoginResListner() {
						@Override
						public void onThirdPartyCerLoginRes(int errCode, String result) {
							saveSession(errCode, result);
						}
					});
		}
	}

	private static void saveSession(int errCode, String session) {
		Log.d(TAG, "loginInBackground: " + errCode);
		// Only error code 1 counts as success; on any other code the previous session stays
		// stored.
		if (errCode == 1) {
			PreferenceUtil.putString("LoginSesion", session);
		}
	}

	/**
	 * While activity is in front, a forced logout reported by the cloud (session check failed)
	 * shows a dialog there that leads to the login screen.
	 */
	public static void regOfflineListener(Activity activity) {
		// Each call replaces the target, so the most recent caller gets the dialog.
		sOfflineActivity = new WeakReference<Activity>(activity);
		if (sOfflineListener == null) {
			// CloudController keeps its listeners weakly, so this one is held here.
			sOfflineListener = new CloudController.OnUserOffLineListener() {
				@Override
				public void onUserOffLine(int errCode) {
					// A screen that is gone or finishing drops the event.
					final Activity front = sOfflineActivity == null ? null : sOfflineActivity.get();
					if (front == null || front.isFinishing()) {
						return;
					}
					// The dialog is built on the UI thread, whatever thread delivers the callback.
					front.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogHelper.showAlertDialog(front, R.string.offline, R.string.offline,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The button opens the login screen with intoMode
											// "Main"; the screen showing the dialog is not
											// finished here.
											Intent intent = new Intent(front, LoginActivity.class);
											intent.putExtra("intoMode", "Main");
											front.startActivity(intent);
										}
									});
						}
					});
					// One dialog per registration: the next screen in front registers again.
					sOfflineActivity = null;
				}
			};
			// Registered only once, on the first call.
			WelvirixApp.getInstance().getCloudController().setOnUserOffLister(sOfflineListener);
		}
	}

	public static void unregOfflineListener() {
		// Clears only the target; the listener stays registered and ignores events until a screen
		// registers again.
		sOfflineActivity = null;
	}
}
