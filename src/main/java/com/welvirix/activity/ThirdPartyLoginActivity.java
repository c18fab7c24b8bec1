/*
 * Runs a third-party sign-in in a WebView, starting from the URL passed in the "TPurl" extra. Each
 * finished page URL goes to check, which pulls out the code and state query values and asks the
 * netdisk controller to bind the user. The result comes back through bindListener, which sets the
 * activity result and finishes. Pages can also call showSource through the "local_obj" bridge with
 * JSON user data; that path saves the session to preferences and opens WelcomeActivity. The bridge
 * answers only while mPageHost matches the host of the start URL.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/***
 * 用于做为第三方登录集成的基础
 * 
 *
 */
public class ThirdPartyLoginActivity extends BaseActivity implements
		HandlerInWeakRef.HandleMessageListener {
	private WebView wv_login;
	private String mUrl;
	private Intent mIntent;

	private TextView text;
	private PackageManager pm;
	private String code = "";
	private String state = "";
	private boolean isLogin = false;
	private UserInfo mLoginInfo = new UserInfo();
	/**
	 * Set after the first bind request, so later pages whose URL still carries code= do not send
	 * another bind.
	 */
	private boolean isBind;
	/** Host of the page being shown; the bridge answers only the sign-in page's own host. */
	private volatile String mPageHost;

	/**
	 * Lets showSource, which runs off the UI thread, hide the WebView by posting message 1 instead
	 * of touching the view directly.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Result code 1 is passed on as activity result 9; any other code is passed on unchanged. The
	 * activity finishes in both cases.
	 */
	NetDiskController.bindToUserByOauthListener bindListener = new NetDiskController.bindToUserByOauthListener() {
		@Override
		public void OnBindToUserByOauthRes(int errCode, String url) {
			if (errCode == 1) {
				setResult(9);
			} else {
				setResult(errCode);
			}
			finish();
		}
	};

	/**
	 * Built with the activity as its listener, which implements handleMessage.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener listener) {
			super(listener);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 1, sent from showSource, hides the WebView once the user data has been loaded.
		case 1:
			wv_login.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_party_login);
		mUrl = getIntent().getStringExtra("TPurl");
		pm = getPackageManager();
		wv_login = (WebView) findViewById(R.id.wv_login);
		// The bridge is registered before any page loads, so the start page can call
		// local_obj.showSource.
		wv_login.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		text = (TextView) findViewById(com.facebook.R.id.text);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		WebSettings webSettings = wv_login.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("gbk");
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_login.loadUrl(mUrl);

		wv_login.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays inside this WebView, so the redirect that carries code=
				// reaches onPageFinished.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded as each page starts, so the bridge host check is made against the page
				// now shown.
				mPageHost = Uri.parse(url).getHost();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				System.out.println(url);
				check(url);
			}
		});

	}

	private boolean isSuccess(String s) {
		if (s.indexOf("code=") > 0) {
			return true;
		} else {
			return false;
		}
	}

	private String replaceString(String s) {
		// Matches each "{"; for example, "{a{b" becomes "ab".
		String regEx = "\\{";
		// 编译正则表达式
		Pattern pat = Pattern.compile(regEx);
		// 替换
		Matcher mat = pat.matcher(s);
		return mat.replaceAll("");
	}

	private void check(String url) {
		try {
			if (isSuccess(url)) {
				String code = "";
				String state = "";
				// The code value runs up to the next '&' after "code=", or to the end of the URL.
				// For example, "...?code=ab&state=cd" gives code "ab" and state "cd".
				if (url.indexOf("&", url.indexOf("code=")) > -1) {
					code = url.substring(
							url.indexOf("code=") + "code=".length(),
							url.indexOf("&", url.indexOf("code=")));
				} else {
					code = url.substring(url.indexOf("code=")
							+ "code=".length());
				}
				if (url.indexOf("&", url.indexOf("state=")) > -1) {
					state = url.substring(url.indexOf("state=")
							+ "state=".length(),
							url.indexOf("&", url.indexOf("state=")));
				} else {
					state = url.substring(url.indexOf("state=")
							+ "state=".length());
				}
				
				// The isBind flag keeps this to a single bind request per activity.
				if (code != null && state != null && !isBind) {
					System.out.println(code + "|" + state);
					WelvirixApp
							.getInstance()
							.getNetdiskController()
							.bindToUserByOAuth(code, state, bindListener);
					// The page is hidden while the bind runs; bindListener then finishes the
					// activity.
					wv_login.setVisibility(View.INVISIBLE);
					isBind = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定义一个与JavaScript对象，作为JavaScript调用Java的通道。
	 * 
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			if (mPageHost == null || !mPageHost.equals(Uri.parse(mUrl).getHost())) {
				return;
			}
			try {
				if (isSuccess(html)) {
					// The code slice runs from "code=" through the last '&', and the state slice
					// runs from "state=" to the end. Both are only printed.
					String code = html.substring(html.indexOf("code="),
							html.lastIndexOf("&") + 1);
					String state = html.substring(html.indexOf("state="));
					System.out.println(code + "|" + state);
					// The JSON is taken from the first '{' to the last '}', and its "data" object
					// is loaded into mLoginInfo.
					String s = html.substring(html.indexOf("{"),
							html.lastIndexOf("}") + 1);
					JSONObject obj = new JSONObject(s);
					mLoginInfo.loadUserInfo(new UserInfo(obj
							.getJSONObject("data")));
					if (mLoginInfo != null) {
						mHandler.obtainMessage(1).sendToTarget();
						// These entries turn on auto login for the signed-in user and clear the
						// stored password.
						PreferenceUtil.putString("LoginSesion",
								s);
						PreferenceUtil.putBoolean(
								"autologin", true);
						PreferenceUtil.putString("user",
								mLoginInfo.getUsername());
						PreferenceUtil.putInt("", mLoginInfo.getExpire());
						PreferenceUtil.putString(
								"cert",
								mLoginInfo.getCertificate());
						PreferenceUtil.putString("pw",
								null);

						// Other activities are asked to close, then WelcomeActivity opens and this
						// one finishes.
						sendBroadcast(new Intent(
								"action_finish_all_activity"));
						Intent intent = new Intent(
								ThirdPartyLoginActivity.this,
								WelcomeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			} catch (Exception e) {
				// Any failure here, such as a missing brace or missing "data", is printed and the
				// page stays as it is.
				e.printStackTrace();
			}
		}
	}
}
