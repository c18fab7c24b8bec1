/*
 * Runs the sign-up screen, which checks a new account's user name, e-mail and password and then
 * registers it with the cloud service. Clicking register validates the fields locally. It then
 * chains three asynchronous calls: e-mail existence check, user-name existence check, then
 * registration. Each callback starts the next step, and any failure closes the shared progress
 * dialog. The chosen server area is kept as an int under "network" in the "user_info" preferences
 * and applied to CloudDefine's host. After a confirmed success, the e-mail and password are
 * written to the same preferences and the screen closes.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.perfectmemory.camera.R;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudDefine;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class RegisterUserActivity extends Activity implements View.OnClickListener {
	private static final String TAG = RegisterUserActivity.class.getSimpleName();
	private EditText dt_username, dt_email, dt_password;
	private Button bt_register;
	private TextView tv_area;
	private ProgressDialog mDialog;
	private CloudController mCloud;
	private ImageView iv_icon_user, iv_icon_pwd, iv_icon_email;
	private TextView tv_term_of_use;
	private CheckBox cb_agree;
	ImageView iv_close;
	ImageView iv_portrait;
	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the layout's root to be a PullToFlyLinearLayout; it is inflated
		// without a parent so it can be used directly as the content view.
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_register_user, null);
		setContentView(contentView);
		// Must run before setNetworkMode and freshRegisterButton, because both dereference views
		// that initView looks up.
		initView();

		mCloud = WelvirixApp.getInstance().getCloudController();
		// Re-applies the stored server choice, which defaults to 0 when none was saved;
		// setNetworkMode also writes the value back.
		setNetworkMode(getNetworkMode());
		mDialog = new ProgressDialog(this);
		// Not cancelable, so it stays up until one of the cloud callbacks dismisses it.
		mDialog.setCancelable(false);

		freshRegisterButton();
		contentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean handled = true;
				// Only direction 1 closes the screen; other directions return false so the layout
				// treats them as unhandled.
				if (direction == 1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	private void initView() {
		dt_username = (EditText) findViewById(R.id.dt_user_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		dt_email = (EditText) findViewById(R.id.dt_email);
		dt_password = (EditText) findViewById(R.id.dt_password);
		bt_register = (Button) findViewById(R.id.bt_register);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		iv_icon_user = (ImageView) findViewById(R.id.iv_icon_user);
		iv_icon_pwd = (ImageView) findViewById(R.id.iv_icon_pwd);
		iv_icon_email = (ImageView) findViewById(R.id.iv_icon_email);
		tv_term_of_use = (TextView) findViewById(R.id.tv_term_of_use);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		ViewGroup rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		bt_register.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_term_of_use.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		dt_email.addTextChangedListener(onEmailTextChange);
		dt_username.addTextChangedListener(onUserTextChange);
		dt_password.addTextChangedListener(onPwdTextChange);
		cb_agree.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			finish();
			overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
		} else if (v.getId() == R.id.iv_portrait) {
			Intent mIntent = new Intent(this, SelectImageOfLocalFileActivity.class);
		}
		// This chain is separate from the close and portrait checks above, so every click is
		// tested against both chains.
		if (v.getId() == bt_register.getId()) {
			String username = dt_username.getText().toString();
			String email = dt_email.getText().toString();
			String password = dt_password.getText().toString();

			// If the encoding throws, len stays 0, so the length check below rejects the name.
			int len = 0;
			try {
				// The name is measured in bytes of the named encoding, not in characters, so the 8
				// and 40 limits are byte counts.
				len = username.getBytes("unicode").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (len < 8 || len > 40 || username.contains(" ")) {
				alertMessage(R.string.username_format_hint);
				return;
			}
			if (!email.matches(".+@.+\\..+")) {
				alertMessage(R.string.email_format_hint);
				return;
			}
			// Counted in chars: "abc12" (5) is rejected, "abc123" (6) accepted, and anything over
			// 32 rejected.
			if (password.length() < 6 || password.length() > 32) {
				alertMessage(R.string.password_len_hint);
				return;
			}
			if (!cb_agree.isChecked()) {
				alertMessage(R.string.not_agree_hint);
				return;
			}
			// Starts the chain. Registration is reached only if both the e-mail and the name
			// checks report statusCode 1 and isExist 0.
			mCloud.userExist(email, emailExistLs);

			mDialog.setMessage(getResources().getString(R.string.register_new_user));
			// Shown after the request is sent; whichever listener ends the chain dismisses it.
			mDialog.show();
		} else if (v.getId() == tv_area.getId()) {
			popupAreaServerDialog();
		} else if (v.getId() == tv_term_of_use.getId()) {
			// The terms page URL is the website host followed by the path from the string
			// resource, opened with ACTION_VIEW.
			Uri uri = Uri.parse("http://" + CloudDefine.getWebSiteHost()
					+ getString(R.string.termsofuse_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void alertMessage(int strID) {
		AlertDialogHelper.showWelvirixFailDialog(this, strID);
	}

	private EmailExistCodeListener emailExistLs = new EmailExistCodeListener();

	/**
	 * A statusCode other than 1 only dismisses the dialog, with no message to the user.
	 */
	private class EmailExistCodeListener implements CloudController.OnUserExistListener {
		@Override
		public void onUserExist(int statusCode, int isExist, int userID) {
			if (statusCode == 1) {
				if (isExist == 0) {
					// The name is read again from the field at callback time, so the value checked
					// is whatever the field holds now.
					String username = dt_username.getText().toString();
					mCloud.userExist(username, userExistLs);
				} else {
					mDialog.dismiss();
					alertMessage(R.string.email_exist_hint);
				}
			} else {
				mDialog.dismiss();
			}
		}
	}

	private class UserExistCodeListener implements CloudController.OnUserExistListener {
		@Override
		public void onUserExist(int statusCode, int isExist, int userID) {
			if (statusCode == 1) {
				if (isExist == 0) {
					String username = dt_username.getText().toString();
					String email = dt_email.getText().toString();
					String password = dt_password.getText().toString();
					// All three values are re-read from the fields here, not carried over from the
					// click that started the chain.
					mCloud.userRegister(username, email, password, userRegListener);
				} else {
					mDialog.dismiss();
					alertMessage(R.string.username_exist_hint);
				}
			} else {
				mDialog.dismiss();
			}
		}
	}
	private UserExistCodeListener userExistLs = new UserExistCodeListener();

	/**
	 * Stores the e-mail as "user" and the password as "pw", with "autologin" false. These go into
	 * the same "user_info" file that holds "network", each committed in its own edit.
	 */
	private void returnResultValue() {
		SharedPreferences shareInfo = getSharedPreferences("user_info", 0);
		shareInfo.edit().putBoolean("autologin", false).commit();
		shareInfo.edit().putString("user", dt_email.getText().toString()).commit();
		shareInfo.edit().putString("pw", dt_password.getText().toString()).commit();
		finish();
		overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
	}

	/**
	 * Dismisses the dialog before branching; code 1 counts as success, every other code as
	 * failure, and res is not read.
	 */
	private CloudController.OnUserRegisterListener userRegListener = new CloudController.OnUserRegisterListener() {
		@Override
		public void onUserRegister(int code, JSONObject res) {
			mDialog.dismiss();
			switch (code) {
			case 1:
				registerSuccess();
				break;
			default:
				registerFail();
				break;
			}
		}
	};
	/**
	 * Each field watcher marks its icon selected while the field is non-empty and re-evaluates the
	 * register button after every edit.
	 */
	TextWatcher onUserTextChange = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0)
				iv_icon_user.setSelected(true);
			else
				iv_icon_user.setSelected(false);

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			freshRegisterButton();
		}
	};
	TextWatcher onEmailTextChange = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0)
				iv_icon_email.setSelected(true);
			else
				iv_icon_email.setSelected(false);

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			freshRegisterButton();
		}
	};
	TextWatcher onPwdTextChange = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0)
				iv_icon_pwd.setSelected(true);
			else
				iv_icon_pwd.setSelected(false);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			freshRegisterButton();
		}
	};

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			freshRegisterButton();
		}
	};

	/**
	 * Title option 0 closes the screen with the same slide-out used elsewhere.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				break;
			}
		}

	};

	/**
	 * The screen closes only when the user confirms the success dialog, which calls
	 * returnResultValue.
	 */
	private void registerSuccess() {
		AlertDialogHelper.showWelvirixSuccessDialogWithConfirm(this, R.string.register_user_success, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				returnResultValue();
			}
		});

	}

	private void registerFail() {
		alertMessage(R.string.register_fail);
	}

	private int getNetworkMode() {
		return this.getSharedPreferences("user_info", 0).getInt("network", 0);
	}

	/**
	 * Values 0 to 3 set both the host and the area label. Any other value changes neither, but is
	 * still stored below.
	 */
	private void setNetworkMode(int num) {
		switch (num) {
		case 0:
			CloudDefine.setHost("api.vendor.example");
			tv_area.setText(R.string.china_server);
			break;
		case 1:
			CloudDefine.setHost("api.vendor.example");
			tv_area.setText(R.string.usa_server);
			break;
		case 2:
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
		// Persisting here is what lets getNetworkMode restore the choice on the next launch.
		SharedPreferences shareInfo = getSharedPreferences("user_info", 0);
		shareInfo.edit().putInt("network", num).commit();
	}

	int sele_id = 0;

	private void popupAreaServerDialog() {
		// Only indices 0 and 1 are offered, matching setNetworkMode's cases 0 and 1.
		final String[] mItems = { getResources().getString(R.string.china_server), getResources().getString(R.string.usa_server) };
		sele_id = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_server);
		// The preselection is inferred from the label text: the USA label gives 1, and any other
		// label, including the debug ones, gives 0.
		if (tv_area.getText().toString().equals(getResources().getString(R.string.usa_server))) {
			sele_id = 1;
		} else {
			sele_id = 0;
		}
		builder.setSingleChoiceItems(mItems, sele_id, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only records the radio choice. It takes effect only if the button wired to
				// setNetworkMode is pressed; the other button drops it.
				sele_id = whichButton;
			}
		});
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setNetworkMode(sele_id);
			}
		});
		builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	/**
	 * Enabled only when all three fields are non-empty and the box is checked; for example, filled
	 * fields with the box unchecked stay disabled. Formats are checked on click, not here.
	 */
	void freshRegisterButton() {
		boolean b = true;
		String username = dt_username.getText().toString();
		String email = dt_email.getText().toString();
		String password = dt_password.getText().toString();
		if (username.length() == 0) {
			b = false;
		}
		if (email.length() == 0) {
			b = false;
		}
		if (password.length() == 0) {
			b = false;
		}
		if (!cb_agree.isChecked()) {
			b = false;
		}
		bt_register.setEnabled(b);
	}
}
