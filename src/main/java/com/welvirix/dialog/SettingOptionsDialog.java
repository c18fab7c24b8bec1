/*
 * Full-screen settings dialog that slides up from the bottom. In `onCreate` it sets the window to
 * match the parent, sets the animation, then builds the content view: a title bar with the given
 * title resource above a settings list bar. Only the title bar's left button (option 0) is
 * handled, and it dismisses the dialog.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.bar.SettingOptionsBar;
import com.welvirix.bar.TitleBar;
import com.perfectmemory.camera.R;

public class SettingOptionsDialog extends Dialog {
	 
	private static final String TAG = "PhotoViewBaseDialog";
	private TitleBar mTitleBar;
	private SettingOptionsBar mSettingOptionsBar;
	private ViewGroup mContentView;
	private ViewGroup rl_title_container;
	private ViewGroup rl_list_container;
	private Activity mContext;
	private final int mTitleRes;

	public SettingOptionsDialog(Activity context, int titleRes) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
		mTitleRes = titleRes;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window size and animation are set before the content view, so the dialog fills the
		// screen and uses the bottom slide when shown.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(R.style.anim_poppush_from_bottom);
		setContentView(getView());
	}

	private View getView() {
		mContentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_settingoptions, null);
		rl_title_container = (ViewGroup) mContentView.findViewById(R.id.rl_title_container);
		rl_list_container = (ViewGroup) mContentView.findViewById(R.id.rl_list_container);
		

		mTitleBar = new TitleBar(getContext());
		mTitleBar.setTitle(mTitleRes, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		// Passes a transparent color resource as the right icon, leaving no visible right button.
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.attachTitleBar(rl_title_container);
		
		mSettingOptionsBar = new SettingOptionsBar(mContext);
		rl_list_container.addView(mSettingOptionsBar.getContentView());
		
		return mContentView;
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				SettingOptionsDialog.this.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
