/*
 * Shows the reset_x1_wifi_pw text with its tail drawn in the welvirix_orange colour. It closes
 * when the icon is tapped or, if a delay was given through setData, when that delay runs out.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class WelvirixHintDialog2 extends Dialog {

	private ImageView iv_title = null;
	private TextView tv_title = null;
	private int mIconRes;
	private int mSecondFade;
	private String mText;
	private Activity mContext;
	String content;

	public WelvirixHintDialog2(Activity context) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_foreamhint2);
		initView();
		getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Appear);

	}

	private void initView() {
		iv_title = (ImageView) findViewById(R.id.iv_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		content = mContext.getResources().getString(R.string.reset_x1_wifi_pw);
		// The span covers the indexes from length minus 8 up to length, so the string needs at
		// least eight characters or setSpan throws.
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// highlight the last 8 characters
		style.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
		                R.color.welvirix_orange)), content.length() - 8, content.length(),
				33);
		tv_title.setText(style);
		// Tapping the icon closes the dialog without waiting for any fade delay.
		iv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}

	public void setData(int iconRes, String message, int fadeout) {
		mSecondFade = fadeout;
		mText = message;
		mIconRes = iconRes;
	}

	@Override
	public void show() {
		if (!mContext.isFinishing()) {
			super.show();
			// A non-zero mSecondFade, in milliseconds, schedules one dismiss on the icon view. The
			// dismiss is skipped if the activity is finishing or the dialog is already closed. For
			// example, setData(0, null, 3000) closes the dialog three seconds after show.
			if (mSecondFade != 0) {
				iv_title.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mContext.isFinishing()) {
							if (isShowing()) {
								WelvirixHintDialog2.this.dismiss();
							}
						}
					}
				}, mSecondFade);
			}
		}
	}
}
