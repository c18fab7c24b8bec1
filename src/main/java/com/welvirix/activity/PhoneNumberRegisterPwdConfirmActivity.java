/*
 * Completes phone-number sign-up using the mobile number and verification code passed in the
 * launching Intent. The two typed passwords must match and pass the length rule before
 * registration goes to the net-disk controller. Only when registration returns code 1 with a
 * non-empty uid does it log in through the cloud controller. A successful login stores session and
 * credentials in preferences and records the number and password in the local "login" table. It
 * then broadcasts a finish-all action and opens WelcomeActivity, and any failing code goes to
 * AlertDialogHelper.showCloudError.
 */
package com.welvirix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.loginsqlite.DBHelper;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

public  class PhoneNumberRegisterPwdConfirmActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * mobileNumber and verifyCode are filled from Intent extras in onCreate and stay null if those
	 * extras are absent; pwd is set only after registration succeeds and is the value the login
	 * call and the database methods use.
	 */
	String mobileNumber;
	String pwd;
	String verifyCode;
	
	TextView bt_finish;
	EditText et_pwd;
	
	EditText et_pwd_comfirm;
	 private WelvirixLoadingDialog mDialog;
	
	ImageView iv_close;
	PullToFlyRelativeLayout contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The root is kept in a field so every later findViewById resolves against this inflated
		// layout.
		contentView = (PullToFlyRelativeLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.activity_phone_pwd_comfirm, null);
		
		setContentView(contentView);
		
		if (this.getIntent() != null) 
		{
			mobileNumber=getIntent().getStringExtra("mobileNumber");
			verifyCode=getIntent().getStringExtra("verifyCode");
		}
		
		 bt_finish = (TextView) contentView.findViewById(R.id.bt_finish);
		 et_pwd = (EditText)contentView.findViewById(R.id.et_pwd);
		 
		 et_pwd_comfirm = (EditText)contentView.findViewById(R.id.et_pwd_comfirm);
		 
		 iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
		 
		 // The loading dialog is shown just before registration and dismissed at the start of its
		 // callback, so it does not cover the following login call.
		 mDialog=new WelvirixLoadingDialog(this, R.string.loading);
		 
			bt_finish.setOnClickListener(this);
			iv_close.setOnClickListener(this);
			
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;
			
			case R.id.bt_finish:
				//注册
				if(checkPwd(et_pwd.getText().toString(), et_pwd_comfirm.getText().toString()))
				{
					mDialog.show();
				
					// The password sent is the untrimmed text, while checkPwd compared trimmed
					// values, so " abc123" passes the check and is sent with its leading space.
					WelvirixApp.getInstance().getNetdiskController().quickMobilePhoneRegisterByMob("86",mobileNumber, et_pwd.getText().toString(), verifyCode,
									new NetDiskController.quickMobilePhoneRegisterListener() {							
									@Override
									public void onRegisterRes(int iCode, String uid, String uname) {
										mDialog.dismiss();
										// Both conditions are needed: code 1 with an empty uid is
										// still routed to the error dialog with that code.
										if (iCode == 1 && !TextUtils.isEmpty(uid)) {

											Intent intent = new Intent();
											intent.putExtra("mobileNumber", mobileNumber);
											intent.putExtra("password", et_pwd.getText().toString());
											
											// Captured once here so the login call, the
											// preferences and SaveLoginInfoToDb all use the same
											// string even if the field is edited afterwards.
											pwd=et_pwd.getText().toString();

											WelvirixApp.getInstance().getCloudController().userLogin(mobileNumber, pwd,new CloudController.OnUserLoginListener() {
						
																	@Override
																	public void onUserLogin(int loginCode, String sessionID) {
																		if (loginCode == 1) {
																			// The preference keys are written before
																			// SaveLoginInfoToDb, the broadcast and the start of
																			// WelcomeActivity, so anything started after this
																			// point reads the new session and credentials.
																			PreferenceUtil.putBoolean(
																					"first_login_to_show_personal_info",
																					true);
																			PreferenceUtil.putString("LoginSesion", sessionID);
																		
																			PreferenceUtil.putBoolean("autologin", true);
																			PreferenceUtil.putString("user", mobileNumber);
																			PreferenceUtil.putString("pw", pwd);
																			
																			SaveLoginInfoToDb();
																			// Other activities registered for this action can
																			// close themselves; this one then opens
																			// WelcomeActivity and finishes, leaving the welcome
																			// screen on top.
																			sendBroadcast(new Intent(
																					"action_finish_all_activity"));
																		
																			Intent intent = new Intent(PhoneNumberRegisterPwdConfirmActivity.this,WelcomeActivity.class);
																			startActivity(intent);
																			finish();
																		} 
																		else
																		{
																			AlertDialogHelper.showCloudError(PhoneNumberRegisterPwdConfirmActivity.this, loginCode);
																		}
																	}
															});
											
 
										 } else {
											AlertDialogHelper.showCloudError(PhoneNumberRegisterPwdConfirmActivity.this, iCode);
										 }
									  }
								});
					}
		        break;

			default:
			 break;
			}
	}

	/**
	 * Rejects a mismatch first, so the length test only ever sees equal trimmed strings; the
	 * length rule then accepts only 6 to 32 characters after trimming, e.g. "abc12" (5) shows the
	 * length hint and "abc123" passes.
	 */
	private boolean checkPwd(String password, String passwordAgain) {
		String pwd = password.trim();
		String pwdAgain = passwordAgain.trim();
		if (!pwd.equals(pwdAgain)) {
			alertMessage(R.string.password_not_same);
			return false;
		}
		if ((pwd.trim().length() < 6 || pwdAgain.trim().length() > 32)
				&& (pwd.length() < 6 || pwdAgain.length() > 32)) {
			alertMessage(R.string.password_len_hint);

			return false;
		}

		return true;
	}

	TextWatcher pwdTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Shows the string resource strID in the app's failure dialog; callers return false right
	 * after.
	 */
	private void alertMessage(int strID) {
		 AlertDialogHelper.showWelvirixFailDialog(this,strID);
	}

	
	//----------验证信息是否保存到本机---------------
	
	
	
	 public void SaveLoginInfoToDb()
     {
     	// Scans every row of "login" for a name equal to mobileNumber; on the first match it
     	// rewrites pwd only if it differs, then returns, and when no row matches it falls through
     	// to InsertData, so this path adds at most one row per number.
     	String name=mobileNumber;

     	//检查登陆用户是否有变化，如果有变化存储到本机，提供往后自动登陆用。		
     	DBHelper dbh = new DBHelper(this, "user_data_db");
     	SQLiteDatabase db = dbh.getReadableDatabase();
 		Cursor cursor = db.query("login",
 									new String[] { "name",
 													"pwd" }, 
 									null, null, null, null, null);
 		
	    	 while (cursor.moveToNext()) 
	          	{
	              	String db_name = cursor.getString(cursor.getColumnIndex("name"));
	      			
	      			// compareTo is used as an equality test: any non-zero result means another
	      			// user's row and the scan moves on.
	      			if (db_name.compareTo(name) != 0)
	      				continue;
	      			
	      			//如果用户名存在，判断本地的密码与登陆的密码是否相等，
	  			  	String pwd=this.pwd;
	      			String db_pwd =cursor.getString(cursor.getColumnIndex("pwd")).toString();
	      			 
	      			//比较用户输入的密码和保存到本机的密码
	      			if (pwd.compareTo(db_pwd) == 0)
	      			{
	      				//密码相等
	      			}
	      			else
	      			{
	      				
	      				//数据库存密码
	      				DBHelper	dbh_update=new DBHelper(this, "user_data_db");
	            		db=dbh_update.getReadableDatabase();
	      				
	      				ContentValues value = new ContentValues();
	            		
	            		value.put("pwd", pwd);
	            	    
	            		// The update is keyed by name, so every row holding this number receives
	            		// the new password, not only the current cursor row.
	            		db.update("login", value, "name=?",new String[]{mobileNumber});
	            	  
	      			}
	      			 
	      			//关闭数据库
	                 db.close();
	      			// Returning here stops the scan at the first match and skips InsertData, which
	      			// runs only when no stored name equals the number.
	      			return;
	          	}

	    	 //关闭数据库
	         db.close();
	         
	         InsertData();
          
     }
     
    /**
     * Writes one new row of mobileNumber and pwd into the "login" table of "user_data_db" through
     * a writable handle and closes it; it is reached from SaveLoginInfoToDb only when the number
     * was not already stored.
     */
    public void InsertData()
    {
     	ContentValues values = new ContentValues();
  		values.put("name",mobileNumber);
        values.put("pwd",pwd);
        
        DBHelper dbhelper = new DBHelper(this, "user_data_db");
        SQLiteDatabase sqldb = dbhelper.getWritableDatabase();
        sqldb.insert("login", null, values);
        sqldb.close();
        
    }

		
}
