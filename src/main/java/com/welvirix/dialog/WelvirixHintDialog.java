/*
 * Shows a short hint with an optional icon and message, and can dismiss itself after a delay.
 * setData must come before the first show, since initView reads its fields only once.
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

public class WelvirixHintDialog extends Dialog {

	private ImageView iv_title = null;
	private TextView tv_title = null;
	private int mIconRes;
	private int mSecondFade;
	private String mText;
	private Activity mContext;

	public WelvirixHintDialog(Activity context) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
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
		if (!StringUtil.isNon(mText)) {
			tv_title.setText(mText);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		if (mIconRes != -1) {
			iv_title.setImageResource(mIconRes);
		} else {
			iv_title.setVisibility(View.GONE);
		}
	}

	/**
	 * fadeout is a delay in milliseconds passed to postDelayed. A value of 0 keeps the dialog up
	 * until it is dismissed elsewhere.
	 */
	public void setData(int iconRes, String message, int fadeout) {
		mSecondFade = fadeout;
		mText = message;
		mIconRes = iconRes;
	}

	@Override
	public void show() {
		if (!mContext.isFinishing()) {
			super.show();
			// iv_title exists here because super.show runs onCreate on the first show. For
			// example, a fadeout of 2000 dismisses the dialog two seconds later, unless the
			// activity is finishing or the dialog was already closed.
			if (mSecondFade != 0) {
				iv_title.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mContext.isFinishing()) {
							if (isShowing()) {
								WelvirixHintDialog.this.dismiss();
							}
						}
					}
				}, mSecondFade);
			}
		}
	}
}
