/*
 * Runs a two-step phone-binding flow. The first step checks the typed mobile number locally, asks
 * the cloud service whether it is already bound, and if not requests binding. The second step
 * collects the SMS verification code and confirms it. Steps are fragments swapped into one
 * container by addFragment, which also updates the title and the two step indicators. Fragments
 * share state through activity fields (mMobile, mStep2_content, mStep2_VerifyCode, userName, pwd),
 * so each step reads what the one before wrote; a password-reset step and autoLogin keep
 * credentials in preferences and in a local SQLite "login" table.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.loginsqlite.DBHelper;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneActivity extends FragmentActivity implements View.OnClickListener {

	private static final int TIME_LENGTH = 59;

	FragmentManager mFragmentManager;

	TextView tv_title;
	TextView tv_1;
	TextView tv_2;

	ImageView iv_close;

	ViewGroup f_container;

	Fragment f1;

	/**
	 * Trimmed number typed in the first step. The second step reads it for display, the SMS resend
	 * and verification, and the SMS password reset sends it too.
	 */
	String mMobile = "";
	/**
	 * Heading text for the second step, filled in by phoneExistLs just before that step is added.
	 */
	String mStep2_content = "";
	/**
	 * Code stored when the second step's confirm button passes its empty check; both
	 * password-reset calls send it again.
	 */
	String mStep2_VerifyCode = "";
	String mStep3_PWD = "";

	private View mContentView;
	private WelvirixLoadingDialog mDialog;

	String mUserId = "";
	/**
	 * When true, the second step shows tv_case and accepts plain-text codes, and the reset step
	 * uses the email route instead of SMS.
	 */
	boolean isEmail = false;
	private String lang;
	/**
	 * userName is set to the mobile number in the first step and pwd in the reset step;
	 * SaveLoginInfoToDb and InsertData write both to the "login" table.
	 */
	String userName;
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Its steps are inner fragments the framework cannot re-create, so a restored screen starts
		// again at its first step.
		super.onCreate(null);
		// The inflated root is kept in mContentView so the reset step can post delayed finish()
		// calls on it.
		mContentView = LayoutInflater.from(this).inflate(R.layout.activity_bind_phone, null);
		setContentView(mContentView);
		f_container = (ViewGroup) findViewById(R.id.ll_frg_container);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.bind_phone_number);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		// tv_1 marked selected shows step one as active before any addFragment call changes the
		// indicators.
		tv_1.setSelected(true);
		mDialog = new WelvirixLoadingDialog(this, R.string.loading);
		f1 = new FirstFragment();
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay,
				R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		// 设置容器和显示的fragment
		fragmentTransaction.add(R.id.ll_frg_container, f1);
		fragmentTransaction.commit();
		// Closing leaves the flow at once; nothing entered so far is saved.
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Indicator value i: 1 selects tv_1, 2 selects tv_2, 3 clears both, any other value leaves
	 * them as they are. The step uses replace and no back stack, so Back closes the activity
	 * instead of returning to the previous step.
	 */
	private void addFragment(Fragment added, int title, int i) {
		tv_title.setText(getResources().getString(title));
		switch (i) {
		case 1:
			tv_1.setSelected(true);
			tv_2.setSelected(false);
			break;
		case 2:
			tv_2.setSelected(true);
			tv_1.setSelected(false);
			break;
		case 3:

			tv_1.setSelected(false);
			tv_2.setSelected(false);
			break;

		default:
			break;
		}
		// Re-fetches the manager in case this runs before onCreate has assigned it.
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.trans_in_right, R.anim.alpha0, R.anim.trans_in_left, R.anim.alpha0);
		// 设置容器和显示的fragment
		fragmentTransaction.replace(R.id.ll_frg_container, added);
		fragmentTransaction.commit();
	}

	/**
	 * Checks for an 11-digit mobile number starting with 1.
	 */
	private boolean verifyPhone(String phone) {
		// matches() needs the whole string to fit. For example, "13800138000" passes, while
		// "+8613800138000" and the ten-digit "1380013800" both fail.
		Pattern p = Pattern.compile("1[0-9]{10}");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	private boolean isEmail(String input) {
		String s = ".+@.+\\..+";
		return input.matches(s);
	}

	/**
	 * Both overloads show the same failure dialog, one from a string resource and one from
	 * ready-made text.
	 */
	private void alertMessage(int strID) {
		AlertDialogHelper.showWelvirixFailDialog(this, strID);
	}

	private void alertMessage(String str) {
		AlertDialogHelper.showWelvirixFailDialog(this, str);
	}

		/**
		 * Static, so it reaches shared state only through getActivity(), which the click handler
		 * casts. It therefore works only when hosted by BindPhoneActivity.
		 */
		public static class FirstFragment extends Fragment {

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View v = inflater.inflate(R.layout.fragment_forget_password_step1, container, false);
				TextView btn = (TextView) v.findViewById(R.id.bt_next);
				final EditText et_input = (EditText) v.findViewById(R.id.et_input);
				et_input.setHint(R.string.bind_phone_number_phone_hint);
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

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final BindPhoneActivity a = (BindPhoneActivity) getActivity();
						a.mMobile = et_input.getText().toString().trim();
						// An empty entry stops here, before the format check, with its own
						// message.
						if (TextUtils.isEmpty(a.mMobile)) {
							a.alertMessage(R.string.not_empty);
							return;
						}
						//如果是手机
						a.userName = a.mMobile;
						if (a.verifyPhone(a.mMobile)) {
							// This dialog stays up until phoneExistLs dismisses it on one of its
							// branches.
							a.mDialog.show();
							WelvirixApp.getInstance().getCloudController().userPhoneExist(a.mMobile, a.phoneExistLs);
						} else {
							a.alertMessage(R.string.bind_phone_number_format_not_correct);
						}
					}

				});

				return v;
			}
		}


	/**
	 * errID 1 means the lookup succeeded, and isExist 0 means no account holds the number yet.
	 * Only then is bindMobile called, and its callback dismisses the dialog. Every other path
	 * dismisses it directly.
	 */
	private CloudController.OnUserExistListener phoneExistLs = new CloudController.OnUserExistListener() {
		@Override
		public void onUserExist(final int errID, int isExist, int user_id) {

			if (errID == 1) {
				if (isExist == 0) {
					mStep2_content = getResources().getString(R.string.phone_verification_code_has_been_sent_to_your_phone);
					// The device language picks the message language. Any Chinese locale, for
					// example zh_TW, gives "CN"; every other language gives "EN".
					if(Locale.CHINESE.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())){
						lang = "CN";
					}else{
						lang = "EN";
					}
					WelvirixApp.getInstance().getCloudController().bindMobile(mMobile, lang, new CloudController.OnCommonResListener() {
						
						@Override
						public void onCommonRes(int res) {
							mDialog.dismiss();
							// res 1 moves to the second step with tv_2 selected. res -1 shows the
							// unknown-error text plus the invalid-number text. Any other value is
							// reported as requesting too often.
							if (res == 1) {
								addFragment(new SecondFragment(), R.string.send_verification_code, 2);
							} else if (res == -1) {
								alertMessage(getResources().getString(R.string.get_pwd_unkonwn_err) + " :"
										+ getResources().getString(R.string.invalid_phone_or_email));
							} else {
								alertMessage(R.string.get_pwd_back_too_frequently);
							}
						}
					});
				} else {
					mDialog.dismiss();
	                // isExist is non-zero here: the number is already bound, so the flow stops on
	                // this step.
	                alertMessage(R.string.bind_phone_number_phone_has_bound);
				}
			} else {
				mDialog.dismiss();
				alertMessage(getResources().getString(R.string.get_pwd_unkonwn_err));
			}
		}
	};

	/**
	 * Remaining countdown seconds. It is held by the activity, so it outlives the fragment's view,
	 * and the runnable resets it to 59 when the count ends.
	 */
	private int timeLen = 59;

	/**
	 * Inner (non-static) class, so it reads and writes the activity's fields and calls its helpers
	 * directly.
	 */
	public class SecondFragment extends Fragment {
		Runnable runnable;

		TextView tv_GetCode;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_forget_password_step2, container, false);
			TextView btn = (TextView) v.findViewById(R.id.bt_next);
			TextView tv_case = (TextView) v.findViewById(R.id.tv_case);
			TextView tv_content_title = (TextView) v.findViewById(R.id.tv_content_title);
			TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
			btn.setText(R.string.confirm);
			/**
			 * 验证码输入框
			 */
			final EditText et_code = (EditText) v.findViewById(R.id.et_code);

			tv_GetCode = (TextView) v.findViewById(R.id.tv_GetCode);
			// Shows the text phoneExistLs chose and the number the code went to.
			tv_content_title.setText(mStep2_content);
			tv_content.setText(mMobile);
			if (isEmail) {
				tv_case.setVisibility(View.VISIBLE);
				et_code.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			tv_GetCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The country code is fixed at "86". On success the countdown is posted again,
					// which disables this button for another round.
					WelvirixApp.getInstance().getNetdiskController().sendMobVerifyCodeSMS(mMobile, "86",new NetDiskController.OnGetVerificationCodeResListener(){
						public void onCodeRes(String verCode, int errCode) {
							if (errCode == 1) {
								tv_GetCode.postDelayed(runnable, 1000);
								alertMessage(R.string.get_pwd_back_has_been_sent);
							} else {
								alertMessage(R.string.get_pwd_back_too_frequently);
							}

						}
					});
				}
			});
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					
					// Only a non-empty trimmed code is stored and sent for verification.
					if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
						alertMessage(R.string.get_pwd_back_code_not_null);
					} else {
						mStep2_VerifyCode = et_code.getText().toString().trim();
						WelvirixApp.getInstance().getNetdiskController().verifyMobileNumberByMob("86",mMobile,mStep2_VerifyCode,new NetDiskController.verifyMobileNumberListener() {
							public void isVerified(int errCode, boolean isVerified) {
								// Success needs errCode 1 together with isVerified. The three
								// listed negative codes each map to a message, and any other code
								// shows nothing.
								if(errCode == 1){
									if(isVerified){
										Toast.makeText(getApplicationContext(), R.string.bind_phone_number_success, Toast.LENGTH_SHORT).show();
										finish();
							  		}else{
							  			alertMessage(R.string.invaild_verificationcode);
							  		}
								}else if (errCode == -10000052) {
				    				alertMessage(R.string.invaild_verificationcode);
			        			} else if (errCode == -10000050) {
			        				alertMessage(R.string.expire_verificationcode);
			        			}else if( errCode == -10000002) {
			        				alertMessage(R.string.phone_exist);
			        			}
							}
						});
					}
				}
			});
			
			// Each tick, one second apart, lowers timeLen and shows the remainder: starting from
			// 59, the first tick shows 58. The tick reposts itself before the check, so at 0
			// removeCallbacks cancels that pending post and the button is re-enabled after 59
			// ticks.
			runnable = new Runnable() {
				@Override
				public void run() {
					timeLen--;
					tv_GetCode.setClickable(false);
					tv_GetCode.setEnabled(false);
					tv_GetCode.setText(timeLen + "s" + BindPhoneActivity.this.getResources().getString(R.string.second_to) + BindPhoneActivity.this.getResources().getString(R.string.get_verificationcode));

					tv_GetCode.postDelayed(runnable, 1000);
					if (timeLen <= 0) {
						tv_GetCode.setClickable(true);
						tv_GetCode.setEnabled(true);
						tv_GetCode.setText("" + BindPhoneActivity.this.getResources().getString(R.string.get_verificationcode));
						tv_GetCode.removeCallbacks(runnable);
						timeLen = 59;
					}
				}
			};
			// Starts the countdown as soon as the step appears, keeping the resend button disabled
			// for the first 59 seconds.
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
	 * Collects a new password twice. pwd keeps the raw first entry, and checkPwd must pass before
	 * the dialog opens and either reset call is made.
	 */
	public class ThirdFragment extends Fragment {

		EditText et_pwd_comfirm;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_forget_password_step3, container, false);
			final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
			et_pwd_comfirm = (EditText) v.findViewById(R.id.et_pwd_comfirm);
			TextView bt_finish = (TextView) v.findViewById(R.id.bt_finish);
			bt_finish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pwd = et_pwd.getText().toString();
					if (checkPwd(et_pwd.getText().toString(), et_pwd_comfirm.getText().toString())) {
						mDialog.show();
						// isEmail selects reset by email with mUserId; otherwise reset goes by SMS
						// with mMobile and country code "86".
						if (isEmail) {
							WelvirixApp.getInstance().getCloudController()
									.resetPasswordByEmail(et_pwd.getText().toString(), mStep2_VerifyCode, mUserId,
											new CloudController.OnUserForgotPwdListener() {
												@Override
												public void onUserForgotPwd(int ret) {
													mDialog.dismiss();
													if (ret == 1) {
														alertMessage(R.string.success);
														mContentView.postDelayed(new Runnable() {
															@Override
															public void run() {
																finish();
															}
														}, 1000);
														finish();
													} else if (ret == -10000052) {
														alertMessage(R.string.invaild_verificationcode);
													}else{
														alertMessage(getResources().getString(R.string.err)+":"+ret);
													}

												}
											});
						} else {
							WelvirixApp.getInstance().getNetdiskController().resetPasswordByMobSMS(mMobile, "86", mStep2_VerifyCode, et_pwd.getText().toString(),new NetDiskController.quickMobilePhoneRegisterListener(){
								 public void onRegisterRes(int errCode, String verCode,
				                            String phone) {
									 // The dialog is dismissed before any result is handled.
									 // Success closes the screen one second after showing the
									 // message, and each known negative code maps to its own text.
									 mDialog.dismiss();
									 if (errCode == 1) {
										 alertMessage(R.string.success);
											mContentView.postDelayed(new Runnable() {
												@Override
												public void run() {
													finish();
												}
											}, 1000);
									 } 
									 else {
										 if (errCode == -10000052) {
											alertMessage(R.string.invaild_verificationcode);
										} else if (errCode == -10000021) {
											alertMessage(R.string.get_pwd_back_user_not_exist);
										} else if (errCode == -10000070) {
											alertMessage(R.string.get_pwd_back_too_frequently);
										}else{
											alertMessage(getResources().getString(R.string.err)+":"+errCode);
										}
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
	 * Both inputs are trimmed before comparing. Different values report a mismatch; equal values
	 * must be 6 to 32 characters long. For example, " abc123 " typed twice passes at length 6,
	 * while "abc12" fails. Because the strings are equal here, both sides of the condition test
	 * the same lengths.
	 */
	private boolean checkPwd(String pwd, String confirm_pwd) {
		boolean bRet = false;
		String newPass = pwd.trim();
		String newPass2 = confirm_pwd.trim();
		if (!newPass.equals(newPass2)) {
			bRet = false;
			alertMessage(R.string.password_not_same);
		} else {
			if ((newPass.trim().length() >= 6 && newPass2.trim().length() <= 32)
					|| (newPass.length() >= 6 && newPass2.length() <= 32)) {
				bRet = true;
			} else {
				bRet = false;
				alertMessage(R.string.password_len_hint);
			}
		}
		return bRet;
	}

	/**
	 * On ret 1 the session, auto-login flag, name and password are stored before the broadcast.
	 * Any activity listening for "action_finish_all_activity" can then close, and WelcomeActivity
	 * opens with the stored values in place.
	 */
	private void autoLogin(final String name, final String pwd) {
		WelvirixApp.getInstance().getCloudController().userLogin(name, pwd, new CloudController.OnUserLoginListener() {
			@Override
			public void onUserLogin(int ret, String loginSession) {
				if (ret == 1) {
					PreferenceUtil.putString("LoginSesion", loginSession);
					PreferenceUtil.putBoolean("autologin", true);
					PreferenceUtil.putString("user", name);
					PreferenceUtil.putString("pw", pwd);
					SaveLoginInfoToDb();
					Intent intent = new Intent("action_finish_all_activity");
					sendBroadcast(intent);
					intent = new Intent(BindPhoneActivity.this, WelcomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					alertMessage(getResources().getString(R.string.err)+":"+ret);
				}
			}
		});
	}

	/**
	 * Walks every row of "login" looking for a name equal to userName. A row with the same
	 * password means nothing to do, and a different password is updated in place. If no row
	 * matches, InsertData adds one.
	 */
	public void SaveLoginInfoToDb() {
		String name = userName;
		DBHelper login_Databasehelper = new DBHelper(this, "user_data_db");
		SQLiteDatabase db = login_Databasehelper.getReadableDatabase();
		Cursor cursor = db.query("login", new String[] { "name", "pwd" }, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			String db_name = cursor.getString(cursor.getColumnIndex("name"));

			if (db_name.compareTo(name) == 0) {
				// 存有Username， 比較密碼
				String new_password = pwd;
				String db_password = cursor.getString(cursor.getColumnIndex("pwd")).toString();
				if (new_password.compareTo(db_password) == 0) {
					// 密碼相同
					db.close();
					return;
				} else {
					// 密碼不同
					DBHelper login_Databasehelper2 = new DBHelper(this, "user_data_db");
					db = login_Databasehelper2.getReadableDatabase();
					ContentValues cv_update = new ContentValues();
					cv_update.put("pwd", new_password);
					db.update("login", cv_update, "name" + "=?",
							new String[] { userName });
					db.close();
					return;
				}
			}
		}
		// Reached only when no row's name matched userName.
		db.close();
		InsertData();
	}

	/**
	 * Inserts without checking for an existing name, so callers rely on SaveLoginInfoToDb having
	 * found no match first.
	 */
	public void InsertData() {
		ContentValues cv = new ContentValues();
		cv.put("name", userName);
		cv.put("pwd", pwd);

		DBHelper login_Databasehelper = new DBHelper(this, "user_data_db");
		SQLiteDatabase db = login_Databasehelper.getWritableDatabase();

		db.insert("login", null, cv);
		db.close();
	}

}
