/*
 * A full-screen translucent dialog that shows one formatted message in tv_pwd and passes taps on
 * tv_wifi to the caller's click listener. The constructor only stores its arguments and sizes the
 * window. The views are built in onCreate through initView, so those fields must already be set
 * when the dialog is first shown. Title option 0 and direct calls both end in dismiss, which hides
 * the dialog and then runs the OnDialogDiss callback.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class ShowResetPwdDialog extends Dialog {
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private ViewGroup ll_title;

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			// Only title option 0 closes the dialog. Every other option, including a tap on the
			// right-hand text, does nothing here.
			switch (titleOption) {
			case 0:
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	public interface OnDialogDiss {
		public void onDismiss();
	}

	/**
	 * Optional callback run after the dialog is hidden. It may be null, and dismiss checks for
	 * that before calling it.
	 */
	private OnDialogDiss mOnDialogDiss;
	private TextView tv_pwd, tv_wifi;
	private String mDefaultText;
	private int mInputHint, mTitleRes;

	public static final int TYPE_HOW_TO_OPEN_HELP = 0;

	@Override
	public void show() {

		super.show();
	}

	public ShowResetPwdDialog(Context context, int titleRes, int inputType,
			String default_text, View.OnClickListener ls,
			OnDialogDiss mOnDialogDiss) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		mContext = context;
		// The window is sized to the display's width and height in pixels, as read once at
		// construction. A later rotation does not resize it.
		WindowManager winManager = (WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int size_x = winManager.getDefaultDisplay().getWidth();
		int size_y = winManager.getDefaultDisplay().getHeight();
		this.getWindow().setLayout(size_x, size_y);
		mDefaultText = default_text;
		mTitleRes = titleRes;
		mDefaultText = default_text;
		mInputHint = inputType;
		this.mOnDialogDiss = mOnDialogDiss;
		mOnClickListener = ls;
		this.getWindow().setWindowAnimations(R.style.anim_poppush_from_right);
	}

	@Override
	public void dismiss() {
		// Closed once: a callback that closes the dialog again finds it gone and stops there.
		if (!isShowing()) {
			return;
		}
		// The dialog is hidden before the callback runs, so the callback already sees isShowing()
		// as false.
		super.dismiss();
		if (mOnDialogDiss != null) {
			mOnDialogDiss.onDismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mContentView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.dialog_reset_pwd_hint, null);
		setContentView(mContentView);
		initView();
	}

	private void initView() {
		ll_title = (ViewGroup) findViewById(R.id.ll_title);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);

		mTitleBar = new TitleBar(this.getContext());
		mTitleBar.setTitle(mTitleRes, false);
		mTitleBar.setLeftIconRes(R.drawable.p_white_arrow_left);
		mTitleBar.setRightText(R.string.no_comment);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.attachTitleBar(ll_title);

		// The format string settings_updated_restart_to_take_effect receives mDefaultText as its
		// only argument. String.format ignores extra arguments, so the text appears unchanged if
		// the resource has no placeholder.
		tv_pwd.setText(String.format(
				Locale.getDefault(),
				mContext.getResources().getString(
						R.string.settings_updated_restart_to_take_effect),
				mDefaultText));
		// The wrapper checks the listener for null on every tap, so a null listener passed to the
		// constructor simply makes taps do nothing.
		tv_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});
	}

	private TitleBar mTitleBar;
}
