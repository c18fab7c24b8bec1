/*
 * Shows a camera connection failure notice with an optional icon and message, plus one or two
 * action buttons that report back through OnBtnClick. setData must come before the first show,
 * because initView reads the icon, text and listener only once, during onCreate. show does nothing
 * while the owning activity is finishing.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

public class WelvirixConnectCamFailedDialog extends Dialog {

	private ImageView iv_title = null;
	private TextView tv_title = null;
	private TextView tv_wifi_setting = null;
	private TextView tv_enter_pwd = null;
	private int mIconRes;
	private int mSecondFade;
	private OnBtnClick mOnBtnClick;
	private String mText;
	private Activity mContext;
	private int btn_style = BTN_STYLE_ONE;
	public static final int BTN_STYLE_ONE = 0;
	public static final int BTN_STYLE_TWO = 1;

	public WelvirixConnectCamFailedDialog(Activity context, int btnStyle) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
		btn_style = btnStyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_foreamhint);
		initView();
		getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Appear);
	}

	private void initView() {
		iv_title = (ImageView) findViewById(R.id.iv_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_wifi_setting = (TextView) findViewById(R.id.tv_wifi_setting);
		tv_enter_pwd = (TextView) findViewById(R.id.tv_enter_pwd);
		// BTN_STYLE_ONE shows only the Wi-Fi settings button and BTN_STYLE_TWO shows both buttons.
		// Any other value leaves the visibility set by the layout.
		if (btn_style == BTN_STYLE_ONE) {
			tv_wifi_setting.setVisibility(View.VISIBLE);
			tv_enter_pwd.setVisibility(View.GONE);
		} else if (btn_style == BTN_STYLE_TWO) {
			tv_enter_pwd.setVisibility(View.VISIBLE);
			tv_wifi_setting.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isNon(mText)) {
			tv_title.setText(mText);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		// Only -1 hides the icon. Any other value goes to setImageResource, including the default
		// 0 when setData is never called.
		if (mIconRes != -1) {
			iv_title.setImageResource(mIconRes);
		} else {
			iv_title.setVisibility(View.GONE);
		}

		// The settings button leaves the dialog open, while the password button below dismisses
		// the dialog before calling back.
		tv_wifi_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnBtnClick != null) {
					mOnBtnClick.onSettings();
				}

			}
		});

		tv_enter_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnBtnClick != null) {
					mOnBtnClick.onPwdBtn();
				}
			}
		});

	}

	/**
	 * Only stores the values and does not refresh views that are already built.
	 */
	public void setData(int iconRes, String message, OnBtnClick mOnBtnClick) {
		this.mText = message;
		this.mIconRes = iconRes;
		this.mOnBtnClick = mOnBtnClick;
	}

	@Override
	public void show() {
		if (!mContext.isFinishing()) {
			super.show();
		}
	}

	public interface OnBtnClick {

		void onSettings();

		void onPwdBtn();

	}
}
