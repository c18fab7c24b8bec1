/*
 * Runs the sign-in screen. The user either types a name and password, or picks a third-party
 * platform. Credentials go through the shared cloud controller, and on success the session is
 * stored in preferences, the name and password are kept in a local SQLite "login" table, and the
 * welcome screen takes over. A server mode saved under "network" in the "user_info" preferences
 * picks the cloud host and decides whether the domestic or the foreign row of platform buttons is
 * shown; it is reapplied on every resume. Platform logins pass through ShareSDK authorization,
 * whose callbacks forward the token to the cloud controller and then follow the same success path.
 * When the signed-in user id differs from the stored "lastLoginId", all pending upload and
 * download tasks are deleted before moving on.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.loginsqlite.DBHelper;
import com.welvirix.model.AppInfo;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.ImageViewWithText;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.welvirix.view.component.QuickAction;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.mob.tools.utils.UIHandler;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks for all its own controls. It is also the ShareSDK action listener
 * and the Handler.Callback given to UIHandler, so platform results and the toasts they trigger all
 * come back to this class.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {

	/**
	 * Server modes saved as the "network" preference and passed to setNetworkMode. The title bar
	 * cycles through these three values, and loadAreaServer picks one of the first two as a
	 * default; setNetworkMode also accepts 3.
	 */
	public static final int SERVER_CHINA = 0;
	public static final int SERVER_USA = 1;
	public static final int SERVER_INNER = 2;

	private EditText dt_userPwd;
	private TextView tvLogin;
	private TextView tv_register;
	private TextView tvForgetPW;
	private AutoCompleteTextView userName;
	private TitleBar mTitleBar;
	private PackageManager pm;
	private WelvirixLoadingDialog mDialog;
	private AlertDialog mAlertDialog;
	private Context mContex;
	private String TAG = "LoginActivity";

	private CloudController mCloud;
	private NetDiskController mNetDisk;
	private ImageViewWithText iv_qqlogin;
	private ImageViewWithText iv_wechatlogin;
	private ImageViewWithText iv_sinalogin;
	private ImageViewWithText iv_fblogin;
	private ImageViewWithText iv_gllogin;
	private ImageView iv_icon_user;
	private ImageView iv_icon_password;

	private RelativeLayout ll_china;
	private RelativeLayout ll_foreign;
	private TextView tv_area;

	private LinearLayout ll_tpl;

	ImageView iv_close;
	ImageView iv_portrait;

	private boolean isActivityActive;

	/**
	 * Filled only by the OAuth result path in onComplete; password login parses its own UserInfo
	 * instead.
	 */
	private UserInfo mLoginInfo = new UserInfo();

	/**
	 * Codes for handleMessage, where each one maps to a toast; UIHandler delivers them back to
	 * this activity.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3, MSG_AUTH_ERROR = 4,
			MSG_AUTH_COMPLETE = 5;

	/**
	 * Platform key sent as oauthAppName with the access token. onClick sets it for each platform
	 * button, and onError and onComplete compare it with "WeiXin_App" to take the WeChat-specific
	 * branch. It starts as an empty string so those equals calls always have a receiver.
	 */
	private String oauthApp = "";

	private CloudController.OnUserLoginListener userLoginListener = new CloudController.OnUserLoginListener() {

		// Re-enables the login button and hides the dialog before looking at the code, so both
		// success and failure leave the screen usable again.
		@Override
		public void onUserLogin(int code, String loginSession) {
			tvLogin.setClickable(true);
			mDialog.dismiss();
			// Code 1 is success; every other code is passed to showCloudError for display.
			if (code == 1) {
				String id = PreferenceUtil.getString("lastLoginId");
				try {
					UserInfo info = new UserInfo(new JSONObject(loginSession));
					// The stored id is compared as a string with the new user's id, e.g. "42"
					// against "" + 42. A different user clears the queued transfers. A null stored
					// id, as on a first login, or a session that fails to parse skips the clear.
					if (id != null && !id.equals("" + info.getUserId())) {
						clearTask();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PreferenceUtil.putString("LoginSesion", loginSession);
				PreferenceUtil.putBoolean("autologin", true);
				PreferenceUtil.putString("user", userName.getText().toString());
				PreferenceUtil.putString("pw", dt_userPwd.getText().toString());
				// Must run before startWelcomeActivity, which finishes this screen, because it
				// reads the name and password from the fields' current text.
				SaveLoginInfoToDb();
				startWelcomeActivity();
			} else {
				AlertDialogHelper.showCloudError(LoginActivity.this, code);
			}
		}
	};

	private NetDiskController.OnThirdPartyResListener thirdPartyListener = new NetDiskController.OnThirdPartyResListener() {

		@Override
		public void OnThirdPartyRes(final String url) {

			mDialog.dismiss();
			if (url != null) {

				Intent intent = new Intent(LoginActivity.this,
						ThirdPartyLoginActivity.class);
				intent.putExtra("TPurl", url);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_in_right,
						com.welvirix.foreamcloud.R.anim.stay);
			} else {
				AlertDialogHelper.showCloudError(LoginActivity.this, -1);
			}
		}
	};

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			// Option 0 closes the screen. Option 1 cycles the mode 0→1→2→0, e.g. a stored 2
			// becomes (2+1)%3 = 0, and setNetworkMode both applies the new mode and saves it.
			switch (titleOption) {
			case 0:
				finish();
				break;
			case 1: {
				// switch to the next of the three server modes
				int network = getSharedPreferences("user_info", MODE_PRIVATE)
						.getInt("network", 0);
				network = (network + 1) % 3;
				setNetworkMode(network);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContex = this;
		// Both controllers come from the application singleton, so the login state they hold
		// outlives this activity.
		mCloud = WelvirixApp.getInstance().getCloudController();
		mNetDisk = WelvirixApp.getInstance().getNetdiskController();
		// Inflated by hand so the root view can be cast to PullToFlyRelativeLayout and given the
		// swipe listener below.
		PullToFlyRelativeLayout v = (PullToFlyRelativeLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.activity_login, null);
		setContentView(v);
		initView();
		initDialog();
		v.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean res = false;
				if (direction == 1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
							R.anim.trans_out_right);
					res = true;
				}
				return res;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1001 is treated as a return from registration, and both fields are cleared
		// so the old name and password are not reused. data must be non-null here, because
		// getStringExtra is called outside the try.
		if (resultCode == 1001) {
			System.out.println(data.getStringExtra("mobileNumber"));
			try {
				userName.setText("");
				dt_userPwd.setText("");
			} catch (Exception e) {

			}
		}

	}

	private void initDialog() {
		mDialog = new WelvirixLoadingDialog(this, R.string.loading);
		// Cancelable by default. userLogin and tplView switch it to non-cancelable while their
		// requests run.
		mDialog.setCancelable(true);
	}

	private void loadAreaServer() {

		SharedPreferences info = getSharedPreferences("user_info", MODE_PRIVATE);
		// -1 means no mode has been saved yet. The device language then picks the default: a
		// Chinese locale gives SERVER_CHINA and anything else gives SERVER_USA. setNetworkMode
		// saves the result, so this locale check only matters until the first save.
		int network = info.getInt("network", -1);

		if (network == -1) {
			if (Locale.CHINESE.getLanguage().equals(
					getResources().getConfiguration().locale.getLanguage())) {
				network = SERVER_CHINA;
			} else {
				network = SERVER_USA;
			}
		}

		setNetworkMode(network);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferenceInfo();

		// Any alert still open from earlier is cancelled when the screen returns. isActivityActive
		// tracks foreground state between here and onPause.
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
		}
		isActivityActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityActive = false;
	}

	private void loadPreferenceInfo() {
		SharedPreferences info = getSharedPreferences("user_info", MODE_PRIVATE);
		String preUserName = info.getString("user", "");
		String uiUserName = userName.getText().toString();
		// The name field is rewritten only when it differs, because setText fires
		// userNameTextWatcher and reloads the portrait; the password is always overwritten.
		// dismissDropDown then hides any suggestion list the name update opened.
		if (!preUserName.equals(uiUserName)) {
			userName.setText(info.getString("user", ""));
		}
		dt_userPwd.setText(info.getString("pw", ""));
		loadAreaServer();
		userName.dismissDropDown();
	}

	private void initView() {
		userName = (AutoCompleteTextView) findViewById(R.id.dt_username);
		dt_userPwd = (EditText) findViewById(R.id.dt_password);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tvLogin = (TextView) findViewById(R.id.bt_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tvForgetPW = (TextView) findViewById(R.id.tv_forget_pw);
		ViewGroup titleContainer = (ViewGroup) findViewById(R.id.rl_title_container);

		iv_qqlogin = (ImageViewWithText) findViewById(R.id.iv_qqlogin);
		iv_wechatlogin = (ImageViewWithText) findViewById(R.id.iv_wechatlogin);
		iv_sinalogin = (ImageViewWithText) findViewById(R.id.iv_sinalogin);
		iv_fblogin = (ImageViewWithText) findViewById(R.id.iv_fackbooklogin);
		iv_gllogin = (ImageViewWithText) findViewById(R.id.iv_googlelogin);
		ll_china = (RelativeLayout) findViewById(R.id.ll_china);
		ll_foreign = (RelativeLayout) findViewById(R.id.ll_foreign);
		iv_icon_user = (ImageView) findViewById(R.id.iv_icon_user);
		iv_icon_password = (ImageView) findViewById(R.id.iv_icon_pwd);

		ll_tpl = (LinearLayout) findViewById(R.id.ll_tpl);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);

		// Every clickable control routes to onClick, which tells them apart by view id. tv_area
		// also gets a long-press menu for picking a server directly.
		tv_register.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		iv_qqlogin.setOnClickListener(this);
		iv_fblogin.setOnClickListener(this);
		iv_wechatlogin.setOnClickListener(this);
		iv_sinalogin.setOnClickListener(this);
		iv_gllogin.setOnClickListener(this);
		tvForgetPW.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_area.setOnLongClickListener(longClick);
		LoadUserInfo();

		// userNameTextWatcher relies on save_text, which its own beforeTextChanged fills in before
		// each change.
		userName.addTextChangedListener(userNameTextWatcher);
		dt_userPwd.addTextChangedListener(userPwdTextWatcher);

		userName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	private void setNetworkMode(int value) {
		// Sets the CloudDefine host and the area label for the given mode. Only modes 0 and 1
		// choose which platform row is visible; modes 2 and 3 leave the rows as they were.
		switch (value) {
		case SERVER_CHINA:
			CloudDefine.setHost("api.cloud-service.example");
			tv_area.setText(R.string.china_server);
			ll_foreign.setVisibility(View.GONE);
			ll_china.setVisibility(View.VISIBLE);
			break;
		case SERVER_USA:
			CloudDefine.setHost("api.cloud-service.example");
			tv_area.setText(R.string.usa_server);
			ll_foreign.setVisibility(View.VISIBLE);
			ll_china.setVisibility(View.GONE);
			break;
		case SERVER_INNER:
			CloudDefine.setHost("192.168.3.7");
			tv_area.setText(R.string.debug_server);
			break;
		case 3:
			CloudDefine.setHost("203.0.113.10");
			tv_area.setText("七牛服务器");
			break;
		default:
			break;
		}
		// Every value is saved under "network", including unknown ones that fell through to
		// default, so the next loadAreaServer reapplies it. commit writes synchronously, so the
		// choice is stored before the title bar or the dialog reads it again.
		SharedPreferences info = getSharedPreferences("user_info", MODE_PRIVATE);
		info.edit().putInt("network", value).commit();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. Each platform branch sets oauthApp, which onComplete sends as
		// the app name; for WeChat it is assigned just after the authorize call.
		if (v.getId() == tvLogin.getId()) {
			userLogin(Boolean.FALSE);
		} else if (v.getId() == iv_qqlogin.getId()) {
			oauthApp = "Tencent_app";
			authorize(ShareSDK.getPlatform(QQ.NAME));
		} else if (v.getId() == iv_wechatlogin.getId()) {
			authorize(ShareSDK.getPlatform(Wechat.NAME));
			oauthApp = "WeiXin_App";
		} else if (v.getId() == iv_sinalogin.getId()) {
			oauthApp = "SinaWeibo_app";
			authorize(new SinaWeibo(this));
		} else if (v.getId() == iv_fblogin.getId()) {
			oauthApp = "Facebook";
			authorize(new Facebook(this));
		} else if (v.getId() == iv_gllogin.getId()) {
			oauthApp = "Google";
			authorize(new GooglePlus(this));
		} else if (v.getId() == userName.getId()) {
			DBHelper dbHelper = new DBHelper(this, "user_data_db");
		} else if (v.getId() == tvForgetPW.getId()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ForgetPasswordActivity.class);
			startActivity(intent);
		} else if (v.getId() == tv_area.getId()) {
			if (tv_area.getText().toString()
					.equals(getResources().getString(R.string.usa_server))) {
				sele_id = 0;
			} else {
				sele_id = 1;
			}
			popupAreaServerDialog();
		} else if (v.getId() == iv_close.getId()) {
			finish();
			overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
					R.anim.trans_out_right);
		} else if (v.getId() == tv_register.getId()) {
			// Non-Chinese locales register through the email form and Chinese locales through the
			// phone-number form. Both use request code 1, while onActivityResult only reacts to
			// result code 1001.
			if (!Locale.CHINESE.getLanguage().equals(
					getResources().getConfiguration().locale.getLanguage())) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterUserActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.trans_in_right,
						com.welvirix.foreamcloud.R.anim.stay);
			} else {
				Intent intent = new Intent(LoginActivity.this,
						PhoneNumberRegisterActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.trans_in_right,
						com.welvirix.foreamcloud.R.anim.stay);
			}
		}
	}

	private void alertMessage(final int strID) {
		AlertDialogHelper.showWelvirixFailDialog(this, strID);
	}

	/**
	 * Removes every carriage return, newline and plain space anywhere in the text, not just at the
	 * ends, e.g. " a b\n" becomes "ab". Tabs and other whitespace remain for the trim calls in
	 * userLogin.
	 */
	private String removeCtrlWord(String value) {
		String res = "";
		res = value.replace("\r", "");
		res = res.replace("\n", "");
		res = res.replace(" ", "");
		return res;
	}

	public void userLogin(Boolean bAutoLogin) {

		// Cleans both fields and writes the cleaned text back, because the preference and database
		// writes that follow a successful login read the fields, not these locals. The request
		// itself is asynchronous and its result arrives in userLoginListener.
		String email = removeCtrlWord(userName.getText().toString());
		String password = removeCtrlWord(dt_userPwd.getText().toString());
		email = email.trim();
		email = email.replace("\r", "");
		email = email.replace("\n", "");
		password = password.trim();
		password = password.replace("\r", "");
		password = password.replace("\n", "");

		userName.setText(email);
		dt_userPwd.setText(password);

		// The password must be 6 to 32 characters after cleaning. For example, "abc 12" becomes
		// "abc12", which is 5 characters, so it is rejected before any request is sent.
		if (password.length() < 6 || password.length() > 32) {
			alertMessage(R.string.password_len_hint);
			return;
		} else {
			// Disabling the button stops a second tap from starting a parallel login;
			// userLoginListener turns it back on. Auto-login skips the progress dialog.
			tvLogin.setClickable(false);

			if (!bAutoLogin) {
				mDialog.setMessage(getResources().getString(R.string.login));
				mDialog.setCancelable(false);
				mDialog.show();
			}

			String id = "android_" + (int) (Math.random() * 16384);
			mCloud.userLogin(email, password, userLoginListener);
		}

	}

	public void SaveLoginInfoToDb() {
		// Keeps one row per user name in the "login" table. It scans for an exact name match: a
		// match with the same password is left alone, a match with a different password gets its
		// pwd column updated, and no match falls through to InsertData. The return after a match
		// is what prevents a duplicate insert.
		String name = userName.getText().toString();
		SQLiteDatabase db;
		DBHelper dbHelper = new DBHelper(this, "user_data_db");
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("login", new String[] { "name", "pwd" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			String db_name = cursor.getString(cursor.getColumnIndex("name"));
			if (db_name.compareTo(name) == 0) {
				String pwd = dt_userPwd.getText().toString();
				String db_pwd = cursor.getString(cursor.getColumnIndex("pwd"))
						.toString();

				if (pwd.compareTo(db_pwd) == 0) {
					db.close();
				} else {
					dbHelper = new DBHelper(this, "user_data_db");
					db = dbHelper.getReadableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("pwd", dt_userPwd.getText().toString());
					db.update("login", cv, "name=?", new String[] { userName
							.getText().toString() });
					db.close();
				}
				return;
			}
		}
		db.close();
		InsertData();
	}

	public void InsertData() {
		// Adds a row from the current field text. It is reached from SaveLoginInfoToDb only when
		// no row with that name exists.
		ContentValues values = new ContentValues();
		SQLiteDatabase db;
		values.put("name", userName.getText().toString());
		values.put("pwd", dt_userPwd.getText().toString());
		DBHelper dbHelper = new DBHelper(this, "user_data_db");
		db = dbHelper.getWritableDatabase();
		db.insert("login", null, values);
		db.close();
	}

	public void LoadUserInfo() {
		// Builds the name field's drop-down from every name in the "login" table, in query order;
		// the password column is read but not used. An empty table gives an empty adapter, so no
		// suggestions appear.
		SQLiteDatabase db;
		ArrayList<String> list = new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(this, "user_data_db");
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("login", new String[] { "name", "pwd" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			list.add(name);
		}
		db.close();
		String[] str = new String[list.size()];
		list.toArray(str);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, str);
		userName.setAdapter(adapter);
	}

	/**
	 * Row chosen in popupAreaServerDialog: 0 for China and 1 for USA. This matches both the mItems
	 * order and SERVER_CHINA/SERVER_USA, so the value can be passed straight to setNetworkMode.
	 */
	int sele_id;

	private void popupAreaServerDialog() {
		String[] mItems = {
				getResources().getString(R.string.china_server),
				getResources().getString(R.string.usa_server) };
		sele_id = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_server);

		// Preselects the row that matches the current label. Tapping rows only updates sele_id;
		// the mode is applied when the OK button, placed in the negative slot, is pressed. Cancel,
		// in the positive slot, leaves the mode unchanged.
		if (tv_area.getText().toString()
				.equals(getResources().getString(R.string.usa_server))) {
			sele_id = 1;
		} else {
			sele_id = 0;
		}

		builder.setSingleChoiceItems(mItems, sele_id,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sele_id = whichButton;
					}
				});

		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				setNetworkMode(sele_id);
			}
		});
		builder.setPositiveButton(com.welvirix.allinone.R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		builder.create().show();
	}

	private TextWatcher userPwdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The password icon shows its selected state whenever the field has any text.
			if (s.length() > 0) {
				iv_icon_password.setSelected(true);
			} else {
				iv_icon_password.setSelected(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Name field text captured in beforeTextChanged and compared in onTextChanged to detect a real
	 * change.
	 */
	private String save_text;

	private TextWatcher userNameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				iv_icon_user.setSelected(true);
			} else {
				iv_icon_user.setSelected(false);
			}

			// Rebuilds the saved user from the "LoginSesion" preference on every keystroke. A
			// missing or unparseable session is caught and leaves url empty, so the image loader
			// receives an empty url.
			UserInfo mUserInfo = new UserInfo();
			String loginInfoStr = PreferenceUtil.getString("LoginSesion");
			String url = "";
			try {
				JSONObject obj = new JSONObject(loginInfoStr);
				mUserInfo.loadUserInfo(new UserInfo(obj));
				url = HeadPortraitUtil.getPublicURL(mUserInfo.getUserId()
						+ "", mUserInfo.getAvatarPicHash());

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mUserInfo != null) {
				// The saved avatar is shown when the typed text equals the saved user's name, id
				// or email; any other text shows the default portrait. The cache id comes from the
				// cloud controller's current login info, not from the session parsed above.
				if (s.toString().equals(mUserInfo.getUsername())) {
					WelvirixApp
							.getInstance()
							.getImageLoader()
							.bind(null,
									iv_portrait,
									url,
									R.drawable.p_user_default_portrait,
									-1,
									-1,
									-1,
									HeadPortraitUtil.getNewCacheId(WelvirixApp
											.getInstance().getCloudController()
											.getLoginInfo().getUserId()
											+ ""),
									false, true);
				} else if (s.toString().equals(mUserInfo.getUserId())) {
					WelvirixApp
							.getInstance()
							.getImageLoader()
							.bind(null,
									iv_portrait,
									url,
									R.drawable.p_user_default_portrait,
									-1,
									-1,
									-1,
									HeadPortraitUtil.getNewCacheId(WelvirixApp
											.getInstance().getCloudController()
											.getLoginInfo().getUserId()
											+ ""),
									false, true);
				} else if (s.toString().equals(mUserInfo.getEmail())) {
					WelvirixApp
							.getInstance()
							.getImageLoader()
							.bind(null,
									iv_portrait,
									url,
									R.drawable.p_user_default_portrait,
									-1,
									-1,
									-1,
									HeadPortraitUtil.getNewCacheId(WelvirixApp
											.getInstance().getCloudController()
											.getLoginInfo().getUserId()
											+ ""),
									false, true);
				} else {
					iv_portrait.setImageResource(R.drawable.p_user_default_portrait);
				}
			}

			// When the text really changed, whitespace is stripped into save_text and the cursor
			// is clamped without writing the cleaned text into the field. Example: "ab " with the
			// cursor at 3 cleans to "ab" (length 2), so the cursor is set to 2.
			if (save_text.equals(userName.getText().toString()) == false) {
				String str = userName.getText().toString();
				// \s* already covers tab, CR and LF, and the empty matches it also produces remove
				// nothing, so every whitespace character is dropped.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(str);
				String after_replace = m.replaceAll("");
				save_text = after_replace;
				int sele = userName.getSelectionStart();

				if (sele <= after_replace.length()) {
					userName.setSelection(sele);
				} else {
					userName.setSelection(sele - 1);
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			save_text = userName.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	DialogInterface.OnClickListener OnEnterListener = new DialogInterface.OnClickListener() {
		// Second step of RetrivePwd. It asks for the registered email and, on enter, passes it to
		// forgotPwd and shows a non-cancelable progress dialog that OnForgotPwd dismisses.
		public void onClick(DialogInterface dialog, int which) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					mContex);
			LayoutInflater factory = LayoutInflater.from(mContex);
			final View textEntryView = factory.inflate(R.layout.edit_dialog,
					null);
			builder.setTitle(R.string.input_reg_email);
			builder.setView(textEntryView);

			builder.setNegativeButton(R.string.enter,
					new AlertDialog.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							EditText edit_data = (EditText) textEntryView
									.findViewById(R.id.edit_text);

							mCloud.forgotPwd(edit_data.getText().toString(),
									OnForgotPwd);
							mDialog.setMessage(getString(R.string.sending_request));
							mDialog.setCancelable(false);
							mDialog.show();
						}
					});
			builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, null);
			builder.create().show();
		}
	};

	private CloudController.OnUserForgotPwdListener OnForgotPwd = new CloudController.OnUserForgotPwdListener() {

		@Override
		public void onUserForgotPwd(int errCode) {
			// errCode 1 means the reset mail was sent. Every other code is shown as the "email not
			// registered" message, whatever the actual cause.
			mDialog.dismiss();
			if (errCode == 1) {
				AlertDialogHelper.showConfirmDialog(LoginActivity.this,
						R.string.title_send_success, R.string.hint_send_success,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

			} else {
				AlertDialogHelper.showConfirmDialog(LoginActivity.this,
						R.string.title_email_not_register,
						R.string.hint_email_not_register,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
			}
		}
	};

	View.OnLongClickListener longClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			popupServerMenu(v);
			return false;
		}
	};

	private void RetrivePwd() {
		// Confirmation step before the email prompt; the enter button hands off to
		// OnEnterListener.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.forget_pw);

		builder.setMessage(R.string.are_you_find_pwd);

		builder.setNegativeButton(R.string.enter, OnEnterListener);
		builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, null);
		builder.setInverseBackgroundForced(true);
		builder.create();
		builder.show();
	}

	private void tplView(String type) {

		// Shows a non-cancelable progress dialog, then asks the net-disk controller for the login
		// page of the given type. thirdPartyListener dismisses the dialog and opens the page.
		mDialog.setMessage(getResources().getString(R.string.third_party_login));
		mDialog.setCancelable(false);
		mDialog.show();
		mNetDisk.getThirdPartyLoginView(type, thirdPartyListener);
	}

	private void getAppInfo() {
		// Lists installed packages sorted by display name and keeps user-installed apps plus
		// updated system apps. Each kept package name and intent is printed to standard output;
		// the list is not returned.
		pm = getPackageManager();

		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);// 获得所有的应用程序，默认应用，第三方应用

		Collections.sort(packages,
				new ApplicationInfo.DisplayNameComparator(pm));

		List<AppInfo> appInfoList = new ArrayList<AppInfo>();
		appInfoList.clear();

		for (ApplicationInfo info : packages) {
			// 获得第三方应用
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				appInfoList.add(getAppInfo(info));
			} else if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {

				appInfoList.add(getAppInfo(info));
			}

		}
		for (AppInfo appinfo : appInfoList) {
			System.out.println("appinfo>>>>>>>>>>---" + appinfo.getPkgName()
					+ "/" + appinfo.getIntent());
		}

	}

	private AppInfo getAppInfo(ApplicationInfo info) {
		// Copies label, icon and package name. loadLabel returns a CharSequence, which is cast to
		// String here.
		AppInfo appInfo = new AppInfo();
		appInfo.setAppLabel((String) info.loadLabel(pm));
		appInfo.setAppIcon(info.loadIcon(pm));
		appInfo.setPkgName(info.packageName);
		return appInfo;
	}

	/** 授权 */
	private void authorize(Platform plat) {
		// SSO is turned off, so authorization goes through the platform's web flow, with this
		// activity as the listener. The dialog is posted with runOnUiThread, so this works from
		// any thread, and results arrive in onComplete, onError or onCancel.
		plat.SSOSetting(false);
		plat.setPlatformActionListener(this);
		plat.authorize();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDialog.show();
			}
		});
	}

	/**
	 * Platform callbacks may run off the main thread, so all dialog and toast work is posted with
	 * runOnUiThread. A WeChat failure also dismisses the dialog and shows a hint; every failure
	 * shows the generic toast. Failures of user-info actions additionally queue MSG_AUTH_ERROR.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {

		if (oauthApp.equals("WeiXin_App")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					AlertDialogHelper.showWelvirixHintDialog(LoginActivity.this,
							R.drawable.p_icon_warning,
							R.string.wechat_login_error_hint);

				}
			});

		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.err, Toast.LENGTH_SHORT)
						.show();
			}
		});

		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only user-info actions post MSG_AUTH_CANCEL. Every cancel dismisses the progress dialog
		// and shows the cancel toast.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDialog.dismiss();
				Toast.makeText(getActivity(), com.welvirix.allinone.R.string.cancel,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Posts MSG_LOGIN with the platform name, so handleMessage shows a logging-in toast;
		// userId and userInfo are not read.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Builds the request for the cloud's OAuth login. accessToken and oauthAppName are always
		// sent. WeChat adds type 1, openId, and the unionid from the exported platform data as
		// thirdUserId; other platforms send type 0 and the platform user id as thirdUserId.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDialog.show();
			}
		});

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("accessToken", platform.getDb().getToken());
		map.put("oauthAppName", oauthApp);
		if (oauthApp.equals("WeiXin_App")) {
			map.put("openId", platform.getDb().getUserId());
			map.put("type", 1);
			try {
				// A missing unionid makes getString throw JSONException, which is caught here, so
				// the request goes out without thirdUserId.
				JSONObject obj = new JSONObject(platform.getDb().exportData());
				if (obj != null && obj.getString("unionid") != null)
					map.put("thirdUserId", obj.getString("unionid"));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else {
			map.put("thirdUserId", platform.getDb().getUserId());
			map.put("type", 0);

		}

		mCloud.loginByOAuthForApp(map,
				new CloudController.OnOauthAppResListner() {

					@Override
					public void onOauthAppRes(int errCode, String loginInfoStr) {
						// On code 1 the session is stored as in password login, along with expiry
						// and certificate. pw is set to null because there is no password. The
						// same user-change check and welcome transition then follow.
						mDialog.dismiss();
						JSONObject obj;
						try {
							obj = new JSONObject(loginInfoStr);
							if (errCode == 1) {
								mLoginInfo.loadUserInfo(new UserInfo(obj));
								if (mLoginInfo != null) {
									PreferenceUtil.putString("LoginSesion",
											loginInfoStr);
									PreferenceUtil.putBoolean("autologin",
											Boolean.TRUE);
									PreferenceUtil.putString("user",
											mLoginInfo.getUsername());
									PreferenceUtil.putInt("",
											mLoginInfo.getExpire());
									PreferenceUtil.putString("cert",
											mLoginInfo.getCertificate());
									PreferenceUtil.putString("pw", null);
									String id = PreferenceUtil
											.getString("lastLoginId");
									if (id != null
											&& !id.equals(""
													+ mLoginInfo.getUserId())) {
										clearTask();
									}
									startWelcomeActivity();
								}

							} else {
								AlertDialogHelper.showCloudError(
										LoginActivity.this, errCode);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
	}

	private void startWelcomeActivity() {
		// Opens the welcome screen and finishes this one. It then broadcasts
		// "action_finish_all_activity" so that receivers registered for that action can close
		// their own screens.
		Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
		startActivity(intent);
		finish();
		Intent intent2 = new Intent("action_finish_all_activity");
		sendBroadcast(intent2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Maps each MSG_* code to a toast; for MSG_LOGIN, msg.obj is the platform name formatted
		// into the string. It returns false in every case.
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		return false;
	}

	private void clearTask() {
		// Deletes every upload task, then every download task, by id. Walking from the last index
		// down keeps the remaining indexes valid even if deleteTask removes entries from the list
		// being walked.
		List<TaskData> datas = WelvirixApp.getInstance().getUploadManager()
				.getTaskDatas();
		for (int i = datas.size() - 1; i >= 0; i--) {
			TaskData taskData = datas.get(i);
			WelvirixApp.getInstance().getUploadManager()
					.deleteTask(taskData.get_id());
		}

		datas = WelvirixApp.getInstance().getDownloadManager().getTaskDatas();

		for (int i = datas.size() - 1; i >= 0; i--) {
			TaskData taskData = datas.get(i);
			WelvirixApp.getInstance().getDownloadManager()
					.deleteTask(taskData.get_id());
		}

	}

	private void popupServerMenu(View view) {
		QuickAction filterMenu = new QuickAction(getActivity());

		// Item ids equal the SERVER_* constants, and onSERVERMenuClick reads them back as
		// actionId.
		ActionItem sort_by_date = new ActionItem(SERVER_CHINA, "CHINA");
		ActionItem sort_by_size = new ActionItem(SERVER_USA, "USA");
		ActionItem sort_by_type = new ActionItem(SERVER_INNER, "INNER");

		filterMenu.addActionItem(sort_by_date);
		filterMenu.addActionItem(sort_by_size);
		filterMenu.addActionItem(sort_by_type);

		filterMenu.show(view);

		filterMenu.setOnActionItemClickListener(onSERVERMenuClick);

	}

	private QuickAction.OnActionItemClickListener onSERVERMenuClick = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(final QuickAction source, final int pos,
				final int actionId) {
			// Sets the host and saves actionId as the network mode. Unlike setNetworkMode, it
			// leaves the area label and the platform rows unchanged until loadAreaServer runs
			// again, for example on the next resume.
			switch (actionId) {
			case 0:
				CloudDefine.setHost("api.cloud-service.example");
				break;
			case 1:
				CloudDefine.setHost("api.cloud-service.example");
				break;
			case 2:
				CloudDefine.setHost("192.168.3.7");
				break;
			default:
				break;
			}

			SharedPreferences info = getActivity().getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			info.edit().putInt("network", actionId).commit();
		}
	};

}
