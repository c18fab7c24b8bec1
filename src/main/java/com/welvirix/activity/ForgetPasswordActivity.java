/*
 * Runs a three-step password reset. Step one takes a phone number or email and asks the server to
 * send a verification code, step two collects the code, and step three collects the new password
 * and submits the reset. Each step is an inner fragment that reads and writes the activity's
 * fields (mMobile, isEmail, mUserId, mStep2_VerifyCode, pwd), so the steps must run in order: the
 * flag and user id set in step one decide which service steps two and three call. Email requests
 * go to the cloud controller and phone requests to the net-disk controller, with replies arriving
 * through listener callbacks that close the loading dialog and advance the screen or show an
 * error.
 */
package com.welvirix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.loginsqlite.DBHelper;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController.OnUserForgotPwdGetCodeAndUserIdListener;
import com.midenor.cloud.ctrl.CloudController.OnUserForgotPwdListener;
import com.midenor.cloud.ctrl.CloudController.OnUserLoginListener;
import com.midenor.netdisk.ctrl.NetDiskController.OnGetVerificationCodeResListener;
import com.midenor.netdisk.ctrl.NetDiskController.quickMobilePhoneRegisterListener;
import com.perfectmemory.camera.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also registered as a click listener, but its own onClick handles no view ids; the close button
 * uses a separate anonymous listener.
 */
public class ForgetPasswordActivity extends FragmentActivity implements OnClickListener{
	
	Fragment firstFragment;
	FragmentManager mFragmentManager;
	ViewGroup f_container;
	TextView tv_1,tv_2,tv_3;
	
	TextView tv_title;
	ImageView iv_close;
	
	private WelvirixLoadingDialog mDialog;
	//用户名和新密码
	String userName, pwd;
	// viewgroup 对象
	private View mContentView;
	
	//手机号码
	String mMobile = "";
	//步骤二 描述内容
	String mStep2_content = "";
	//步骤二 验证码
	String mStep2_VerifyCode = "";
	//步骤三 密码
	String mStep3_PWD = "";
	// 用户id,邮箱找回密码使用
	String mUserId = "";
	// 判断是否是邮箱找回密码
	boolean isEmail = false;
	
	/**
	 * Countdown seconds for the resend button, held on the activity rather than the fragment, so a
	 * new SecondFragment continues from whatever value is left here.
	 */
	private int timeLen = 59;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Its steps are inner fragments the framework cannot re-create, so a restored screen starts
		// again at its first step.
		super.onCreate(null);
		mContentView = LayoutInflater.from(this).inflate(R.layout.activity_forget_password, null);
		setContentView(mContentView);
		f_container = (ViewGroup) findViewById(R.id.ll_frg_container);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		// Marks step one in the three-label step indicator; addFragment moves the selection for
		// later steps.
		tv_1.setSelected(true);
		
		// One loading dialog is shared by all three steps; each request shows it and each callback
		// dismisses it.
		mDialog = new WelvirixLoadingDialog(ForgetPasswordActivity.this,R.string.loading);
		
		firstFragment = new FirstFragment();
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// The first step slides in from the right while the outgoing view stays put; later steps
		// use the different animations set in addFragment.
		fragmentTransaction.setCustomAnimations(R.anim.trans_in_right,com.welvirix.foreamcloud.R.anim.stay,R.anim.trans_in_right,com.welvirix.foreamcloud.R.anim.stay);
		
		// Uses add rather than replace because the container is still empty at this point.
		fragmentTransaction.add(R.id.ll_frg_container, firstFragment);
		fragmentTransaction.commit();
		
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
		
	}




	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so every click routed here is ignored.
		switch (v.getId()) {
		default:
			break;
		}
	}
	/**
	 * Step one: reads the phone number or email and requests a code, moving on to step two only
	 * when the request reports success.
	 */
	public class FirstFragment extends Fragment{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_forget_password_step1, container,false);
			final TextView btn = (TextView) v.findViewById(R.id.bt_next);
			final EditText et_input = (EditText) v.findViewById(R.id.et_input);
			
			btn.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same field holds either a phone number or an email; isEmail records
					// which one it was.
					mMobile = et_input.getText().toString().trim();
					if(TextUtils.isEmpty(mMobile)){
						alertMessage(R.string.not_empty);
						return;
					}else{
						// Copied into userName because the local login database code keys its rows
						// on userName, not mMobile.
						userName = mMobile;

						// The email test runs first, so input that matches both patterns takes the
						// email path.
						if (isEmail(mMobile)) {
							mDialog.show();
							isEmail = true ;
							// Set before the request so step two can show the right sentence as
							// soon as it is created.
							mStep2_content = ForgetPasswordActivity.this.getResources().getString(R.string.email_verification_code_has_been_sent_to_your_email);
							WelvirixApp.getInstance().getCloudController().forgotPwdByEmail(mMobile, new OnUserForgotPwdGetCodeAndUserIdListener() {
								
								@Override
								public void onUserForgotPwd(int code, String vCode, String userId) {
									mDialog.dismiss();
									// A code of 1 is success; mUserId from the reply is needed
									// later by resetPasswordByEmail. Any code not listed here only
									// dismisses the dialog and shows nothing.
									if (code == 1) {
										mUserId = userId ;
										addFragment(new SecondFragment(),R.string.send_verification_code,2);
									}else if (code == -10000021) {
										// 用户名不存在
										alertMessage(R.string.get_pwd_back_user_not_exist);
									}else if (code == -10000049){
										// 操作太频繁
										alertMessage(R.string.get_pwd_back_too_frequently);
									}
								}
							});
						}else if (verifyPhone(mMobile)) {
							mDialog.show();
							mStep2_content = ForgetPasswordActivity.this.getResources().getString(R.string.phone_verification_code_has_been_sent_to_your_phone);
							WelvirixApp.getInstance().getNetdiskController().sendMobVerifyCodeSMS(mMobile, "86", new OnGetVerificationCodeResListener() {
								@Override
								public void onCodeRes(String verificationCode, int errCode) {
									mDialog.dismiss();
									if (errCode == 1) {
										addFragment(new SecondFragment(),R.string.send_verification_code,2);
									}else if (errCode == -1) {
										alertMessage(getResources().getString(R.string.get_pwd_unkonwn_err) + " :" + getResources().getString(R.string.invalid_phone_or_email));
									}
									else {
										alertMessage(R.string.get_pwd_back_too_frequently);
									}
								}
							});
						}else {
							alertMessage(R.string.invalid_phone_or_email);
						}
					}
				}
			});
			return v;
		}
		
	}
	private boolean isEmail(String username){
		if (username.matches(".+@.+\\..+")) {
			return true;
		}else {
			return false;
		}
	}
	private boolean verifyPhone(String phoneNumber){
		// Accepts exactly eleven digits starting with 1, because matches() needs the whole string:
		// "12345678901" passes, while a ten-digit string or one with a plus sign fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}
	
	private void alertMessage(int strID){
		AlertDialogHelper.showWelvirixFailDialog(ForgetPasswordActivity.this, strID);
	}
	private void alertMessage(String str){
		AlertDialogHelper.showWelvirixFailDialog(ForgetPasswordActivity.this, str);
	}
	/**
	 * Step two: shows where the code was sent, offers a resend button with a countdown and stores
	 * the entered code for step three.
	 */
	public class SecondFragment extends Fragment{
		TextView tv_GetCode;
		Runnable runnable;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_forget_password_step2, container,false);
			TextView btn = (TextView) v.findViewById(R.id.bt_next);
			TextView tv_case = (TextView) v.findViewById(R.id.tv_case);//邮箱找回密码
			TextView tv_content_title = (TextView) v.findViewById(R.id.tv_content_title);
			TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
			final EditText et_code = (EditText) v.findViewById(R.id.et_code);
			tv_GetCode = (TextView) v.findViewById(R.id.tv_GetCode);
			
			tv_content_title.setText(mStep2_content);
			tv_content.setText(mMobile);
			// Email codes may contain letters, so the field switches to text input and an
			// email-specific note is shown.
			if (isEmail) {
				tv_case.setVisibility(View.VISIBLE);
				et_code.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			tv_GetCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEmail){
						// An email resend that succeeds replaces this step with a fresh
						// SecondFragment, whose onCreateView restarts the countdown.
						WelvirixApp.getInstance().getCloudController().forgotPwdByEmail(mMobile, new OnUserForgotPwdGetCodeAndUserIdListener() {
							
							@Override
							public void onUserForgotPwd(int code, String vCode, String userId) {
								if (code == 1 ) {
									mUserId = userId ;
									addFragment(new SecondFragment(),R.string.send_verification_code,2);
								}else {
									alertMessage(R.string.title_email_not_register);
								}
							}
						});
					}else{
						WelvirixApp.getInstance().getNetdiskController().sendMobVerifyCodeSMS(mMobile, "86", new OnGetVerificationCodeResListener() {
							@Override
							public void onCodeRes(String VerificationCode, int errCode) {
								if (errCode == 1) {
									// A phone resend restarts the countdown on this same view; the
									// button is disabled while counting, so this only runs after a
									// countdown has finished.
									tv_GetCode.postDelayed(runnable, 1000);
									alertMessage(R.string.get_pwd_back_has_been_sent);
								}else {
									alertMessage(R.string.get_pwd_back_too_frequently);
								}
							}
						});
					}
					
				}
			});
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only checks that the code is not blank; the code itself is checked by the
					// server in step three.
					if(TextUtils.isEmpty(et_code.getText().toString().trim())){
						alertMessage(R.string.get_pwd_back_code_not_null);
					}
					else{
						mStep2_VerifyCode = et_code.getText().toString().trim();
						addFragment(new ThirdFragment(),R.string.set_new_pwd, 3);
					}
				}
			});
			// Each tick lowers timeLen by one and reposts itself a second later. For example, 59
			// becomes 58 after the first second, and after 59 ticks it reaches 0. At that point
			// the just-posted repeat is removed, the button is re-enabled and timeLen goes back to
			// 59.
			runnable = new Runnable() {
				
				@Override
				public void run() {
					timeLen--;
					tv_GetCode.setClickable(false);
					tv_GetCode.setEnabled(false);
					tv_GetCode.setText(timeLen + "s" + ForgetPasswordActivity.this.getResources().getString(R.string.second_to) +ForgetPasswordActivity.this.getResources().getString(R.string.get_verificationcode));
					tv_GetCode.postDelayed(runnable,1000);
					if (timeLen <= 0) {
						tv_GetCode.setClickable(true);
						tv_GetCode.setEnabled(true);
						tv_GetCode.setText("" + ForgetPasswordActivity.this.getResources().getString(R.string.get_verificationcode));
						tv_GetCode.removeCallbacks(runnable);
						timeLen = 59 ;
					}
				}
			};
			// The countdown starts at once because entering this step means a code was just sent.
			tv_GetCode.postDelayed(runnable, 1000);
			
			return v;
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		@Override
		public void onStop() {
			super.onStop();
		}
	}
	/**
	 * Step three: checks the two password entries and submits the reset through the service
	 * matching isEmail.
	 */
	public class ThirdFragment extends Fragment{
		EditText et_pwd_comfirm ;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_forget_password_step3, container,false);
			final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
			et_pwd_comfirm = (EditText) v.findViewById(R.id.et_pwd_comfirm);
			TextView bt_finish = (TextView) v.findViewById(R.id.bt_finish);
			bt_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the untrimmed text, which is what gets sent, while checkPwd compares
					// trimmed copies; " abcdef" passes as six characters and is submitted with its
					// leading space.
					pwd = et_pwd.getText().toString();
					if (checkPwd(et_pwd.getText().toString(), et_pwd_comfirm.getText().toString()) ) {
						mDialog.show();
						if (isEmail) {
							// The email reset is identified by the code from step two and the user
							// id returned in step one, not by the address.
							WelvirixApp.getInstance().getCloudController().resetPasswordByEmail(et_pwd.getText().toString(), mStep2_VerifyCode, mUserId, new OnUserForgotPwdListener() {
								@Override
								public void onUserForgotPwd(int code) {
									mDialog.dismiss();
									// On success this branch calls finish() right away and also
									// posts a second finish one second later.
									if (code == 1) {
										alertMessage(R.string.success);
										mContentView.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												finish();
											}
										}, 1000);
										finish();
									}else if (code == -10000052) {
										alertMessage(R.string.invaild_verificationcode);
									}
									else {
										alertMessage(getResources().getString(R.string.err) + ":"+code);
									}
								}
							});
						}else {
							// The phone reset passes the number, the same fixed region argument as
							// the code request, the step-two code and the new password.
							WelvirixApp.getInstance().getNetdiskController().resetPasswordByMobSMS(mMobile,"86" ,mStep2_VerifyCode, et_pwd.getText().toString(), new quickMobilePhoneRegisterListener() {
								@Override
								public void onRegisterRes(int code, String userId, String useName) {
									mDialog.dismiss();
									if (code == 1) {
										alertMessage(R.string.success);
										// Delays finish() by one second so the success dialog is
										// briefly visible.
										mContentView.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												finish();
											}
										}, 1000);
									}else if (code == -10000052) {
										alertMessage(R.string.invaild_verificationcode);
									}else if(code == -10000021) {
										alertMessage(R.string.get_pwd_back_user_not_exist);
									}else if (code == -10000070) {
										alertMessage(R.string.get_pwd_back_too_frequently);
									}else {
										alertMessage(getResources().getString(R.string.err) + ":"+code);
									}
								}
							});
						}
					}
				}
			});
			
			return v;
		}
	}
	/**
	 * Sets the title, highlights the step label that matches step (1 to 3; other values change no
	 * label), and replaces the container's fragment.
	 */
	private void addFragment(Fragment fragment,int title,int step){
		tv_title.setText(getResources().getString(title));
		switch (step) {
		case 1:
			tv_1.setSelected(true);
			tv_3.setSelected(false);
			tv_2.setSelected(false);
			break;
		case 2:
			tv_2.setSelected(true);
			tv_1.setSelected(false);
			tv_3.setSelected(false);
			break;
		case 3:
			tv_3.setSelected(true);
			tv_1.setSelected(false);
			tv_2.setSelected(false);
			break;
		default:
			break;
		}
		// Re-fetches the manager if the field is null, because this method can be reached from
		// asynchronous callbacks.
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.trans_in_right,R.anim.alpha0,R.anim.trans_in_left,R.anim.alpha0);
		
		// No back-stack entry is added, so the Back key leaves the activity instead of returning
		// to an earlier step.
		fragmentTransaction.replace(R.id.ll_frg_container, fragment);
		// Allows state loss because a network callback can arrive after the activity has saved its
		// state, when a plain commit() would throw.
		fragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Returns true only when the trimmed entries are equal and their length is between 6 and 32.
	 * For example, "abc" twice fails on length, and "abcdef" with "abcdeg" fails as not matching;
	 * each failure shows its own dialog.
	 */
	private boolean checkPwd(String strPwd, String strNewPwd) {
		boolean result = false;
		String pwd = strPwd.trim();
		String newPwd = strNewPwd.trim();

		if (!pwd.equals(newPwd)) {
			alertMessage(R.string.password_not_same);
		} else if (pwd.trim().length() < 6 || newPwd.trim().length() > 32) {
			if (pwd.length() < 6 || newPwd.length() > 32) {
				alertMessage(R.string.password_len_hint);
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}
	/**
	 * On success it stores the session and credentials in preferences, saves them to the local
	 * database, broadcasts a finish-all action, then opens WelcomeActivity and closes this screen.
	 */
	private void autoLogin(final String name,final String pwd){
		WelvirixApp.getInstance().getCloudController().userLogin(name, pwd, new OnUserLoginListener() {
			@Override
			public void onUserLogin(int err, String session) {
				
				if(err ==1){
					PreferenceUtil.putString("LoginSesion", session);
					PreferenceUtil.putBoolean("autologin", true);
					PreferenceUtil.putString("user",name);
					PreferenceUtil.putString("pw",pwd);
					// 在这添加登陆成功后保存内容到数据库
					SaveLoginInfoToDb();
					Intent intent = new Intent("action_finish_all_activity");
					sendBroadcast(intent);
					Intent welvirixService = new Intent(ForgetPasswordActivity.this,WelcomeActivity.class);
					startActivity(welvirixService);
					finish();
					
				}else{
					alertMessage(getResources().getString(R.string.err)+":"+err);
				}
				
			}
		});
	}
	
	/**
	 * Scans every row of the login table for userName. An equal stored password leaves the table
	 * as it is, a different one is overwritten with the pwd field, and if no row matches a new row
	 * is inserted.
	 */
	public void SaveLoginInfoToDb() {
		String name = userName;
		DBHelper helper = new DBHelper(this, "user_data_db");
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = db.query("login", new String[] { "name",
				"pwd" }, null, null, null, null, null);
		while (c.moveToNext()) {
			String str_name = c.getString(c.getColumnIndex("name"));
			// compareTo is case-sensitive, so names differing only in letter case count as
			// different users.
			if (str_name.compareTo(name) == 0) {
				String np = pwd;
				String spw = c.getString(c.getColumnIndex("pwd"))
						.toString();
				if (np.compareTo(spw) == 0) {
					db.close();
					return;
				} else {
					DBHelper helperupdate = new DBHelper(this, "user_data_db");
					db = helperupdate.getReadableDatabase();

					ContentValues cvvalues = new ContentValues();
					cvvalues.put("pwd", np);
					db.update("login", cvvalues, "name" + "=?",
							new String[] { userName });
					db.close();
					return;
				}
			}
		}
		db.close();
		// Runs only after the whole table was scanned with no name match, including when the table
		// is empty.
		InsertData();
	}
	
	/**
	 * 插入新数据
	 */
	public void InsertData() {
		// Takes name and password from the activity fields, so it must run after userName and pwd
		// are set.
		ContentValues values = new ContentValues();
		values.put("name", userName);
		values.put("pwd", pwd);
		DBHelper helperinsert = new DBHelper(this, "user_data_db");
		SQLiteDatabase db = helperinsert.getWritableDatabase();
		db.insert("login", null, values);
		db.close();
	}
}
