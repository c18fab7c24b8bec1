/*
 * Asks for a password in an EditText and hands it to a confirm listener, with an optional
 * formatted title, hint and button label. Fields set before onCreate are applied by initView,
 * which then calls the InitedLS callback so the caller knows the views exist. Confirming with
 * blank input only swaps the hint to an error text. Non-blank input is passed as the tag of the
 * clicked view and the dialog closes. The forget password link opens a WelvirixHintDialog2 on top.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class WelvirixInputPwdDialog extends Dialog {

	private OnClick onclick;
	private String hint;

	private View view;

	/**
	 * Needs the views built in onCreate, so it can run for example from the InitedLS callback. It
	 * fills the field and triggers the same confirm path as a user tap.
	 */
	public void SetPwd(String pwd) {
		tv_title.setText(pwd);
		tv_one_button.performClick();
	}

	public static final int STYLE_ONE_BUTTON = 1;
	public static final int STYLE_TWO_BUTTONS = 2;
	public static final int STYLE_THREE_BUTTONS = 3;

	private EditText tv_title = null;
	private TextView tv_main_title;
	private TextView tv_one_button;
	private TextView tv_forget_pwd;
	private int mIconRes;
	private int mSecondFade;
	private String mText;
	private String mOneButtonText = null;
	private String mRightButtonText = null;
	private View.OnClickListener mOnClickConfirmListener = null;
	private Activity mContext;
	private String mTitleStr;

	public WelvirixInputPwdDialog(Activity context) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
	}
	public WelvirixInputPwdDialog(Activity context, String hint) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
		this.hint = hint;
	}
	/**
	 * tag is not stored and only selects this overload. title is inserted into
	 * cam_connect_fail_title.
	 */
	public WelvirixInputPwdDialog(Activity context, String title, int tag) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
		mTitleStr = title;
	}

	public WelvirixInputPwdDialog(Activity context, String title, String hint) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
		mTitleStr = title;
		this.hint = hint;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_welvirix_input,
		        null);
		setContentView(view);
		initView();
		getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Appear);

	}

	/**
	 * Must be set before the dialog is first shown, because inited is called once, at the end of
	 * initView.
	 */
	private InitedLS mInitedLS;

	public void SetInitedLS(InitedLS initedLS) {
		mInitedLS = initedLS;
	}

	public void setAlp(float f) {
		view.setAlpha(f);
	}

	public void setViewVisibility(int vis) {
		view.setVisibility(vis);
	}

	private void initView() {
		tv_title = (EditText) findViewById(R.id.tv_title);
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_one_button = (TextView) findViewById(R.id.tv_one_button);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);	
		if (!StringUtil.isNon(mOneButtonText)) {
			tv_one_button.setText(mOneButtonText);
		}

		if (!StringUtil.isNon(hint)) {
			tv_title.setHint(hint);
		}
		if (mTitleStr != null) {
			tv_main_title.setVisibility(View.VISIBLE);
			String msg = String.format(Locale.getDefault(), getContext().getString(R.string.cam_connect_fail_title),
			        mTitleStr);
			tv_main_title.setText(msg);
		} else {
			tv_main_title.setVisibility(View.GONE);
		}

		tv_one_button.setOnClickListener(clickConfirmListener);
		tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelvirixHintDialog2 fhDialog = new WelvirixHintDialog2(mContext);
				fhDialog.show();
			}
		});
		if (mInitedLS!=null) {
			mInitedLS.inited();
		}
	}

	public void setOneButtonText(int strRes) {
		setOneButtonText(getContext().getString(strRes));
	}

	/**
	 * The text is only stored and reaches the button when initView runs, so a call after onCreate
	 * does not change the label.
	 */
	public void setOneButtonText(String str) {
		mOneButtonText = str;
	}

	/**
	 * A buttonText of -1 keeps the current label. message is put into the field at once if the
	 * view already exists.
	 */
	public void setData(int iconRes, String message, int buttonText, View.OnClickListener ls) {
		if (buttonText != -1) {
			mOneButtonText = getContext().getString(buttonText);
		}
		mText = message;
		if (tv_title != null) {
			tv_title.setText(mText);
		}
		mIconRes = iconRes;
		mOnClickConfirmListener = ls;
	}

	public void setData(View.OnClickListener ls) {
		mOnClickConfirmListener = ls;
	}

	private View.OnClickListener clickConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Blank means empty after trimming, for example three spaces, and the dialog then
			// stays open showing pwd_null as the hint. Otherwise the untrimmed text, such as " abc
			// ", is set as the view's tag before the listener runs.
			if (tv_title.getText().toString().trim().length() == 0) {
				tv_title.setHint(mContext.getResources().getString(R.string.pwd_null));
			} else {
				if (mOnClickConfirmListener != null) {
					v.setTag(tv_title.getText().toString());
					mOnClickConfirmListener.onClick(v);
				}
				dismiss();
			}

		}
	};

	@Override
	public void show() {
		super.show();
	}

	public interface OnClick {

		void onclick(int index);

	}

	public interface InitedLS {

		void inited();

	}
}
