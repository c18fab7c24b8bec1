/*
 * Runs the first step of phone sign-up: entering a phone number and an SMS code. Get Code is
 * enabled only while the trimmed phone text is exactly 11 characters, and Next only while the code
 * field is not blank. Get Code first checks whether the number is already registered. Only an
 * unregistered number starts a 59-second countdown and an SMS request with country code "86". Next
 * opens the password screen with the number and code, and a 1001 result from that screen is passed
 * up before this one closes.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

public class PhoneNumberRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	TextView btn_next;
	EditText et_phone,et_code;
	TextView tv_GetCode;
	ImageView iv_close;
	PullToFlyRelativeLayout contentView;
	/**
	 * loc is 1 in all the code shown, so the listener always resets NO to "86" before sending the
	 * SMS.
	 */
	int loc = 1;
	String NO = "86";
	private static final int TIME_LENGTH = 59;
	private int timeLen = TIME_LENGTH;
	/**
	 * Each tick lowers timeLen, keeps the button disabled, shows the seconds left and schedules
	 * the next tick 1 s later. The first post happens at 59, so the first tick shows 58. On the
	 * tick where timeLen reaches 0, the button is enabled again and its label restored.
	 * removeCallbacks cancels the tick that was just scheduled, and timeLen is reset to 59 for the
	 * next request.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			timeLen--;
			tv_GetCode.setClickable(false);
			tv_GetCode.setEnabled(false);
			tv_GetCode.setText((timeLen) + "s"+ getResources().getString(R.string.second_to)+getResources().getString(R.string.get_verificationcode) );
			tv_GetCode.postDelayed(this, 1000);
			if(timeLen <= 0){
				tv_GetCode.setClickable(true);
				tv_GetCode.setEnabled(true);
				tv_GetCode.setText(""+ getResources().getString(R.string.get_verificationcode) );
				tv_GetCode.removeCallbacks(runnable);
				timeLen = TIME_LENGTH;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = (PullToFlyRelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.activity_phone_register, null);
		setContentView(contentView);
		btn_next = (TextView) contentView.findViewById(R.id.bt_next);
		et_phone = (EditText) contentView.findViewById(R.id.et_phone);
		tv_GetCode = (TextView) contentView.findViewById(R.id.tv_GetCode);
		et_code = (EditText) contentView.findViewById(R.id.et_code);
		iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
		btn_next.setOnClickListener(this);
		tv_GetCode.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		// The button starts disabled until the phone watcher sees 11 characters.
		tv_GetCode.setEnabled(false);
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only input counts as empty after trim and keeps Next disabled.
				if(s.toString().trim().length()>0){
					btn_next.setEnabled(true);
				}else{
					btn_next.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		// Next starts disabled until the code watcher sees non-blank text.
		btn_next.setEnabled(false);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only length is tested, not digits. 10 or 12 characters disable the button.
				if(s.toString().trim().length() ==11){
					tv_GetCode.setEnabled(true);
				}else{
					tv_GetCode.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This sees the text before the edit. onTextChanged runs after it with the new
				// text, so the final state follows the new text.
				if(s.toString().trim().length() ==11){
					tv_GetCode.setEnabled(true);
				}else{
					tv_GetCode.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1001 from the password screen is passed up with its data; the request code is not
		// checked.
		if(resultCode==1001){
			setResult(1001, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.tv_GetCode:
			// No SMS is sent here. The code is requested only in phoneExistLs, after the server
			// reports the number as free.
			WelvirixApp.getInstance().getCloudController()
					.userPhoneExist(et_phone.getText().toString().trim(), phoneExistLs);
			break;
		case R.id.bt_next:
			// Numbers shorter than 11 characters after trim are rejected. The extras below carry
			// the untrimmed text of both fields.
			if(et_phone.getText().toString().trim().length()<11){
				alertMessage(R.string.phone_format_err);
				return;
			}
			Intent intent = new Intent(this,PhoneNumberRegisterPwdConfirmActivity.class);
			intent.putExtra("mobileNumber", et_phone.getText().toString());
			intent.putExtra("verifyCode", et_code.getText().toString());
			// Request code 1. The password screen's answer comes back through onActivityResult.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.trans_in_right,com.welvirix.foreamcloud.R.anim.stay);
			break;
		}
	}
	private CloudController.OnUserExistListener phoneExistLs = new CloudController.OnUserExistListener() {
		@Override
		public void onUserExist(int errCode, int userExist, int userId) {
			// errCode 1 means the check succeeded. Any other code does nothing, and Get Code stays
			// enabled.
			if (errCode == 1) {
				if (userExist == 0) {
					// The countdown starts before the SMS result is known. If sending fails, the
					// "too frequently" alert appears while the countdown keeps running.
					tv_GetCode.postDelayed(runnable, 1000);
					if(loc==1){
						NO="86";
					}
					WelvirixApp.getInstance().getNetdiskController()
					.sendMobVerifyCodeSMS(et_phone.getText().toString(), NO,new NetDiskController.OnGetVerificationCodeResListener() {
						
						@Override
						public void onCodeRes(String verificationCode, int errCode) {
							if (errCode != 1) {
								alertMessage(R.string.get_pwd_back_too_frequently);
							}
							
						}
					});
				} else {
					alertMessage(R.string.phone_exist_hint);
				}
			}
		}
	};
/**
 * Shows a failure dialog with the given string resource.
 */
private void alertMessage(int strID) {
		
		AlertDialogHelper.showWelvirixFailDialog(this, strID);
	}
}
