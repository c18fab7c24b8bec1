/*
 * Launch screen that picks where the app goes next each time it resumes. onResume first requires
 * the Vitamio library check to pass. It then compares the connected Wi-Fi gateway against two
 * known values, opening either the Wi-Fi direct home or the A9 Wi-Fi direct home, and otherwise
 * opens the Wi-Fi direct tutorial; each of these three routes finishes this activity. The cloud
 * login listeners save the session on success, turn auto-login off on known failure codes, and
 * always continue to the online home, which chooses between a first-run selector and the main
 * screen.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.HandlerInWeakRef;
import io.vov.vitamio.widget.HandlerInWeakRef.HandleMessageListener;

/**
 * Implements HandleMessageListener so that messages posted through mHandler are delivered to
 * handleMessage below.
 */
public class WelcomeActivity extends Activity implements HandleMessageListener {

	private static final String TAG = "WelcomeActivity";

	private String mPostId = null;
	private View mContentView;
	private CloudController mCloud;

	private LinearLayout ll_progressbar;
	private ProgressBar progressbar;
	private final static int MSG_SHOW_LOADING = 1;
	private final MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandleMessageListener obj) {
			super(obj);
		}
	}

	/**
	 * Set when the activity instance is created; startMainActivity logs the time elapsed since
	 * then.
	 */
	private long beginTime = System.currentTimeMillis();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(this).inflate(R.layout.activity_welcome, null);
		setContentView(mContentView);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The extra is added to the intent that started this activity, not to any of the intents
		// built below.
		getIntent().putExtra("background_res_id", R.drawable.p_welcome_bg);
		// If the check returns false, onResume stops here without routing or finishing, so this
		// screen stays open.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// Gateway addresses are compared as little-endian IPv4 integers
		if (NetworkUtil.isConnected(this) && NetworkUtil.getCurrentNetworkType(this) == ConnectivityManager.TYPE_WIFI
				&& NetworkUtil.getGatewayAddress(this) == 19572928) {
			// The branches are tested in order and the first match wins; each one repeats the
			// connected and Wi-Fi checks before comparing the gateway.
			startupWifiDirectHome();
		} else if (NetworkUtil.isConnected(this) && NetworkUtil.getCurrentNetworkType(this) == ConnectivityManager.TYPE_WIFI
				&& NetworkUtil.getGatewayAddress(this) == 18899466) {
			startA9WifiDirectActivity();
		} else {
			// Fallback for no connection, a non-Wi-Fi network, or any other gateway value.
			Intent i = new Intent(WelcomeActivity.this, WifiDirectTutorialActivity.class);
			startActivity(i);
			// Finishing removes the welcome screen from the back stack, so pressing back does not
			// return to it.
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private CloudController.OnUserLoginListener onUserLoginListener = new CloudController.OnUserLoginListener() {
		@Override
		public void onUserLogin(int retCode, String loginInfoStr) {
			// Return code 1 means success: the session string is stored, and the SSID is recorded
			// only when the current network is Wi-Fi.
			if (retCode == 1) {
				PreferenceUtil.putString("LoginSesion", loginInfoStr);
				if (ConnectivityManager.TYPE_WIFI == NetworkUtil.getCurrentNetworkType(WelcomeActivity.this)) {
					PreferenceUtil.putString("lastWifiInLogin", NetworkUtil.getCurrentWifiSSID(WelcomeActivity.this));
				}
			} else if (retCode == -10000010) {
				Toast.makeText(WelcomeActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
				PreferenceUtil.putBoolean("autologin", false);
			} else if (retCode == -10000019) {
				Toast.makeText(WelcomeActivity.this, R.string.email_not_register, Toast.LENGTH_SHORT).show();
				PreferenceUtil.putBoolean("autologin", false);
			} else if (retCode == -10000012) {
				Toast.makeText(WelcomeActivity.this, R.string.user_not_register, Toast.LENGTH_SHORT).show();
				PreferenceUtil.putBoolean("autologin", false);
			}
			// Reached for every return code, so a failed login still leads into the app.
			startupOnlineHome();
		}
	};

	/**
	 * Handles certificate-login results with the same codes and the same steps as
	 * onUserLoginListener.
	 */
	private CloudController.OnThirdPartyCerLoginResListner onThirdPartyLoginListener = new CloudController.OnThirdPartyCerLoginResListner() {
		@Override
		public void onThirdPartyCerLoginRes(int retCode, String loginInfoStr) {
			if (retCode == 1) {
				PreferenceUtil.putString("LoginSesion", loginInfoStr);
				if (ConnectivityManager.TYPE_WIFI == NetworkUtil.getCurrentNetworkType(WelcomeActivity.this)) {
					PreferenceUtil.putString("lastWifiInLogin", NetworkUtil.getCurrentWifiSSID(WelcomeActivity.this));
				}
			} else if (retCode == -10000010) {
				Toast.makeText(WelcomeActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
				PreferenceUtil.putBoolean("autologin", false);
			} else if (retCode == -10000019) {
				Toast.makeText(WelcomeActivity.this, R.string.email_not_register, Toast.LENGTH_SHORT).show();
				PreferenceUtil.putBoolean("autologin", false);
			} else if (retCode == -10000012) {
				Toast.makeText(WelcomeActivity.this, R.string.user_not_register, Toast.LENGTH_SHORT).show();
				PreferenceUtil.putBoolean("autologin", false);
			}
			startupOnlineHome();
		}
	};

	/**
	 * With auto-login on, a non-empty stored password selects password login, and otherwise
	 * certificate login with the stored cert and expiry. Both listeners then end in
	 * startupOnlineHome. With auto-login off, the server is skipped entirely.
	 */
	private void loginToServer() {
		String userName = PreferenceUtil.getString("user");
		String passWord = PreferenceUtil.getString("pw");
		String cert = PreferenceUtil.getString("cert");
		int expire = PreferenceUtil.getInt("", 0);

		boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
		if (bAutoLogin) {
			if (!TextUtils.isEmpty(passWord)) {
				mCloud.userLogin(userName, passWord, onUserLoginListener);
			} else {
				mCloud.thirdPartyCerLogin(userName, cert, expire, onThirdPartyLoginListener);
			}
		} else {
			startupOnlineHome();
		}
	}

	private void startupWifiDirectHome() {
		startWifiDirectActivity();
	}

	private void startWifiDirectActivity() {
		Intent intent = new Intent(this, WifiDirectHomeNewActivity.class);
		String ssid = NetworkUtil.getCurrentWifiSSID(this);
		if (!ssid.contains("-") && ssid.contains("ParaShootPM")) {
			intent = new Intent(this, WifiDirectHomeNewActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void startA9WifiDirectActivity() {
		Intent intent = new Intent(this, A9WifiDirectHomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void startupOnlineHome() {
		startMainActivity();
	}

	/**
	 * The session is loaded before either screen starts. The first-run flag defaults to true, so
	 * WifiOrSocialActivity opens until something stores false under that key; after that,
	 * MainBGActivity opens and receives mPostId as it stands, null when unset.
	 */
	private void startMainActivity() {
		LoginUtil.loadLoginSession();
		if (PreferenceUtil.getBoolean("FirstLoginInSelectSocialOrWifiDirect", true)) {
			Intent intent = new Intent(WelcomeActivity.this, WifiOrSocialActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(WelcomeActivity.this, MainBGActivity.class);
			intent.putExtra("EXTRA_POST_ID", mPostId);
			startActivity(intent);
			finish();
		}
		// Elapsed milliseconds since the instance was created; for example, beginTime 1000 and a
		// current time of 1850 log 850.
		Log.d(TAG, "StartMainActivity cost Time:" + (System.currentTimeMillis() - beginTime));
	}

	// init progress bar
	private void initDialog() {
		// Both views are looked up by id and may be null, which is why each use below is
		// null-checked.
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		progressbar = (ProgressBar) findViewById(R.id.pb_status);
		if (ll_progressbar != null) {
			ll_progressbar.setVisibility(View.GONE);
		}
		// The bar starts hidden and appears 3000 ms later through handleMessage, so loading is
		// shown only if this screen is still up after three seconds.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 3000);
	}

	@Override
	public void handleMessage(Message msg) {
		// Message codes other than MSG_SHOW_LOADING are ignored.
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			if (ll_progressbar != null) {
				ll_progressbar.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
