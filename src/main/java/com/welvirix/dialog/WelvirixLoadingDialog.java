/*
 * Shows a loading message with an optional formatted title line and a loading area that can be
 * hidden. The constructors store the message text, and initView applies it together with the title
 * during onCreate. setMessage updates the view directly once it exists. The last constructor also
 * positions the window with a gravity and a vertical offset.
 */
package com.welvirix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.perfectmemory.camera.R;

import java.util.Locale;

public class WelvirixLoadingDialog extends Dialog {

	private ProgressBar mProgressBar;
	private TextView tv_content = null;
	private TextView tv_title = null;
	private String mMsg;
	private String mTItleMsg;
	private boolean isShowProgress = false;
	private boolean isEnableLoading = true;
	private ViewGroup ll_loading;

	public WelvirixLoadingDialog(Context context, int msgId) {
		super(context, R.style.no_bg_dialog);
		mMsg = getContext().getString(msgId);
	}

	public WelvirixLoadingDialog(Context context, int msgId, boolean isShowProgress) {
		super(context, R.style.no_bg_dialog);
		mMsg = getContext().getString(msgId);
		this.isShowProgress = isShowProgress;
	}

	public WelvirixLoadingDialog(Context context, String titleId, int msgId) {
		super(context, R.style.no_bg_dialog);
		mMsg = getContext().getString(msgId);
		mTItleMsg = titleId;
	}

	public WelvirixLoadingDialog(Context context, String titleId, int msgId, int gravity, int yOffset,
	        boolean isEnableLoading) {
		super(context, R.style.no_bg_dialog);
		mMsg = getContext().getString(msgId);
		mTItleMsg = titleId;
		// The window already exists once the Dialog constructor returns, so its placement can be
		// set here before show.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = yOffset; // 新位置Y坐标
		getWindow().setAttributes(lp);
		getWindow().setGravity(gravity);
		this.isEnableLoading = isEnableLoading;
	}

	/**
	 * Before onCreate the text is only stored and initView shows it later; afterwards it is set on
	 * the view at once.
	 */
	public void setMessage(int resourceId) {
		mMsg = getContext().getString(resourceId);
		if (tv_content != null) {
			tv_content.setText(mMsg);
		}
	}

	public void setMessage(String str) {
		mMsg = str;
		if (tv_content != null) {
			tv_content.setText(str);
		}
	}

	/**
	 * Returns null until onCreate has run, because the bar is looked up in initView.
	 */
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_foreamloading);
		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(mMsg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_loading = (ViewGroup) findViewById(R.id.ll_loading);
		// The title string is inserted into the loading_connect format using the default locale.
		// Without a title the title row is hidden.
		if (mTItleMsg != null) {
			tv_title.setVisibility(View.VISIBLE);
			String msg = String.format(Locale.getDefault(), getContext().getString(R.string.loading_connect),
			        mTItleMsg);
			tv_title.setText(msg);
		} else {
			tv_title.setVisibility(View.GONE);
		}

		mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
		// isEnableLoading is true by default, and only the last constructor can turn it off, which
		// hides the whole ll_loading group.
		if (isEnableLoading) {
			ll_loading.setVisibility(View.VISIBLE);
		} else {
			ll_loading.setVisibility(View.GONE);
		}

	}
}
