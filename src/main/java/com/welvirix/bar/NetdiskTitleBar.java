/*
 * Builds a title bar from an inflated layout and lets the caller attach it to a parent, then set
 * its title, icons, backgrounds, progress bar and counter. Taps on the left icon, the title text
 * and the right area go through one shared listener to a TitleFunctionRunner, each tagged with a
 * position constant. The two option tabs are kept so that exactly one is selected, and a tap on
 * either is reported to an OptionTitleFunctionRunner as 0 or 1. Pressing Enter in the edit field
 * acts as a tap on the right area. The constructor finds every view, so setters may be called at
 * once, but the bar only shows after attachTitleBar.
 */
package com.welvirix.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.perfectmemory.camera.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class NetdiskTitleBar {

	private ImageView iv_title_left, iv_title_right_2;
	private RelativeLayout rl_title_right;
	private TextView tv_title_text, tv_title_right, tv_cam_num, tv_option_title_1, tv_option_title_2;
	private SmoothProgressBar spb_gradient;
	private ViewGroup bg;
	private ViewGroup contentView;
	private ViewGroup rl_edit_title_bg, rl_option_title_bg, ll_main_bg;
	private Context mContext;
	private EditText dt_title_edit;
	/**
	 * Gets the tapped view and one of TITLE_LEFT, TITLE_TEXT or TITLE_RIGHT.
	 */
	public static interface TitleFunctionRunner {
		void clickFunc(View v, int position);
	}

	/**
	 * Gets the tapped tab and 0 for the first tab or 1 for the second.
	 */
	public static interface OptionTitleFunctionRunner {
		void clickOption(View v, int position);
	}

	/**
	 * Stays null until setTitleBarRunner is called, and taps are dropped while it is null.
	 */
	TitleFunctionRunner mTitleFunctionRunner = null;
	OptionTitleFunctionRunner mOptionTitleFunctionRunner = null;

	public static final int TITLE_LEFT = 0;
	public static final int TITLE_TEXT = 1;
	public static final int TITLE_RIGHT = 2;

	/**
	 * Only 0 selects the first tab, and any other value, such as 1, -1 or 5, selects the second.
	 * Unlike a tap, this does not call the option runner.
	 */
	public void setCurOption(int curOption) {
		if (curOption == 0) {
			tv_option_title_1.setSelected(true);
			tv_option_title_2.setSelected(false);
		} else {
			tv_option_title_1.setSelected(false);
			tv_option_title_2.setSelected(true);
		}
	}

	/**
	 * Reads the answer from the first tab's selection state. Because initView selects that tab,
	 * this gives 0 until something else changes it.
	 */
	public int getCurOption() {
		return tv_option_title_1.isSelected() ? 0 : 1;
	}

	/**
	 * True focuses the edit field and asks the input method to show the keyboard. False hides the
	 * keyboard using the field's window token, which needs the bar to be attached to a window.
	 */
	public void toggleEditInput(boolean bToggle) {
		if (bToggle) {
			dt_title_edit.requestFocus();
			InputMethodManager imm = (InputMethodManager) dt_title_edit.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(dt_title_edit, 0);
		} else {
			InputMethodManager imm = (InputMethodManager) dt_title_edit.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(dt_title_edit.getWindowToken(), 0);
		}

	}

	/**
	 * Both tabs share this listener. The selection is changed before the runner is called, so
	 * getCurOption called inside the callback already gives the new tab.
	 */
	private View.OnClickListener onClickOptionTitle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_option_title_1:
					tv_option_title_1.setSelected(true);
					tv_option_title_2.setSelected(false);
					if (mOptionTitleFunctionRunner != null)
						mOptionTitleFunctionRunner.clickOption(v, 0);
					break;
				case R.id.tv_option_title_2:
					tv_option_title_1.setSelected(false);
					tv_option_title_2.setSelected(true);
					if (mOptionTitleFunctionRunner != null)
						mOptionTitleFunctionRunner.clickOption(v, 1);
					break;
			}
		}

	};

	/**
	 * The context is kept for the resource lookups in setMainBackgroundBitmap and setRightText.
	 */
	public NetdiskTitleBar(Context ct) {
		mContext = ct;
		initView(ct);
	}

	public void setOptionTitleFunctionRunner(OptionTitleFunctionRunner runner) {
		this.mOptionTitleFunctionRunner = runner;
	}

	public void setTitleBarRunner(TitleFunctionRunner runner) {
		this.mTitleFunctionRunner = runner;
	}

	/**
	 * Dispatches on the view id. The right-hand case is the rl_title_right container, not the
	 * tv_title_right text inside it, so both a tap and the Enter key reach TITLE_RIGHT.
	 */
	private View.OnClickListener onTitleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_title_text:
					if (mTitleFunctionRunner != null)
						mTitleFunctionRunner.clickFunc(v, TITLE_TEXT);
					break;
				case R.id.rl_title_right:
					if (mTitleFunctionRunner != null)
						mTitleFunctionRunner.clickFunc(v, TITLE_RIGHT);
					break;
				case R.id.iv_title_left:
					if (mTitleFunctionRunner != null)
						mTitleFunctionRunner.clickFunc(v, TITLE_LEFT);
					break;
			}
		}
	};

	public void showProgressBar() {
		spb_gradient.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		spb_gradient.setVisibility(View.GONE);
	}
	
	public void showRightIcon2() {
		iv_title_right_2.setVisibility(View.VISIBLE);
	}
	
	public void hideRightIcon2(){
		iv_title_right_2.setVisibility(View.GONE);
	}
	
	/**
	 * The listener is set directly on the icon, so its taps never reach the TitleFunctionRunner.
	 * The icon's visibility is left as the layout has it until showRightIcon2 is called.
	 */
	public void initRightIcon2(int iResId,View.OnClickListener ls){
		iv_title_right_2.setImageResource(iResId);
		iv_title_right_2.setOnClickListener(ls);
	}

	private void initView(Context ct) {
		// The layout is inflated with no parent and gets one only in attachTitleBar.
		contentView = (ViewGroup) LayoutInflater.from(ct).inflate(R.layout.netdisk_file_bar_title, null);

		ll_main_bg = (ViewGroup) contentView.findViewById(R.id.ll_main_bg);
		bg = (ViewGroup) contentView.findViewById(R.id.bg);
		tv_title_text = (TextView) contentView.findViewById(R.id.tv_title_text);
		tv_cam_num = (TextView) contentView.findViewById(R.id.tv_cam_num);
		iv_title_left = (ImageView) contentView.findViewById(R.id.iv_title_left);
		rl_title_right = (RelativeLayout) contentView.findViewById(R.id.rl_title_right);
		tv_title_right = (TextView) contentView.findViewById(R.id.tv_title_right);
		iv_title_right_2 = (ImageView)contentView.findViewById(R.id.iv_title_right_2);
		spb_gradient = (SmoothProgressBar) contentView.findViewById(R.id.spb_gradient);
		rl_option_title_bg = (ViewGroup) contentView.findViewById(R.id.rl_option_title_bg);
		tv_option_title_1 = (TextView) contentView.findViewById(R.id.tv_option_title_1);
		tv_option_title_2 = (TextView) contentView.findViewById(R.id.tv_option_title_2);

		rl_edit_title_bg = (ViewGroup) contentView.findViewById(R.id.rl_edit_title_bg);
		dt_title_edit = (EditText) contentView.findViewById(R.id.dt_title_edit);
		// Enter on key-down calls performClick on the right area, so the runner sees TITLE_RIGHT
		// just as it would for a tap. Returning true consumes that event, while key-up and other
		// keys return false and pass through.
		dt_title_edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				Log.d(this.getClass().getName(), "onKey:" + keyCode + "," + event.getAction());
				if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					rl_title_right.performClick();

					return true;
				}
				return false;
			}

		});
		tv_option_title_2.setOnClickListener(onClickOptionTitle);
		tv_option_title_1.setOnClickListener(onClickOptionTitle);
		// The first tab starts selected, so getCurOption gives 0 until the user or setCurOption
		// changes it.
		tv_option_title_1.setSelected(true);

		// The progress bar stays hidden until showProgressBar is called.
		spb_gradient.setVisibility(View.GONE);

		tv_title_text.setOnClickListener(onTitleClick);
		rl_title_right.setOnClickListener(onTitleClick);
		iv_title_left.setOnClickListener(onTitleClick);
		// The counter stays hidden until setCamNum is called with a value other than zero.
		tv_cam_num.setVisibility(View.GONE);

		// Fonts are applied to the whole inflated tree after every lookup is done.
		FontManager.changeFonts(contentView);
	}

	public View getRightTitle() {
		return rl_title_right;
	}

	/**
	 * Index 0 makes the bar the first child of the given parent.
	 */
	public void attachTitleBar(ViewGroup viewgroup) {
		viewgroup.addView(contentView, 0);
	}

	/**
	 * The int goes straight to setBackgroundColor, which uses it as a color value.
	 */
	public void setMainBackgroundColor(int resId) {
		ll_main_bg.setBackgroundColor(resId);
	}

	public void setBGBackgroundColor(int resId) {
		bg.setBackgroundColor(resId);
	}

	@SuppressWarnings("deprecation")
	public void setMainBackgroundBitmap(Bitmap bitmap) {
		// setBackground exists from Jelly Bean on, and older versions use setBackgroundDrawable.
		// Both get a BitmapDrawable built with the context's resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ll_main_bg.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		} else {
			ll_main_bg.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	public void setBackgroundColor(int resId) {
		contentView.setBackgroundColor(resId);
	}

	public void setLeftIconRes(int resId) {
		iv_title_left.setImageResource(resId);
	}

	/**
	 * The text is cleared so that only the background image shows as the icon.
	 */
	public void setRightIconRes(int resId) {

		tv_title_right.setText("");
		tv_title_right.setBackgroundResource(resId);
	}

	public void setRightEnable(boolean bEnabled) {
		tv_title_right.setEnabled(bEnabled);
	}

	/**
	 * The transparent background removes any icon set earlier by setRightIconRes.
	 */
	public void setRightText(int resId) {
		tv_title_right.setText(resId);
		tv_title_right.setBackgroundResource(R.color.trans0);
	}

	/**
	 * Forces white text. Padding is symmetric, so (text, bg, 8, 16) gives left 16, top 8, right 16
	 * and bottom 8.
	 */
	public void setRightText(String strText, int iColorId, int paddingTnB, int paddingLnR) {
		tv_title_right.setBackgroundResource(iColorId);
		tv_title_right.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_title_right.setText(strText);
		tv_title_right.setPadding(paddingLnR, paddingTnB, paddingLnR, paddingTnB);
	}

	public void setRightText(int resId, int iBackgroundId) {
		tv_title_right.setText(resId);
		tv_title_right.setBackgroundResource(iBackgroundId);
	}

	/**
	 * The option row is shown only after this call.
	 */
	public void setOptionTitle(int iOption1StrRid, int iOption2StrRid) {
		tv_option_title_1.setText(iOption1StrRid);
		tv_option_title_2.setText(iOption2StrRid);
		rl_option_title_bg.setVisibility(View.VISIBLE);
	}

	public String getEditTitle() {
		return dt_title_edit.getText().toString();
	}

	/**
	 * Fills the field and its hint, then shows the edit row.
	 */
	public void setEditTitle(int resId, int hintId) {
		dt_title_edit.setText(resId);
		dt_title_edit.setHint(hintId);
		rl_edit_title_bg.setVisibility(View.VISIBLE);
	}

	public void setEditTitle(String strText) {
		dt_title_edit.setText(strText);
		rl_edit_title_bg.setVisibility(View.VISIBLE);
	}

	public void setTitle(int resId) {
		tv_title_text.setText(resId);
		tv_title_text.setVisibility(View.VISIBLE);
	}

	public void setTitle(String strTitle) {
		tv_title_text.setText(strTitle);
		tv_title_text.setVisibility(View.VISIBLE);
	}

	/**
	 * The string is resolved through the WelvirixApp singleton, not mContext, and then passed to
	 * the String overload.
	 */
	public void setTitle(int resId, boolean bFunction) {
		setTitle(WelvirixApp.getInstance().getString(resId), bFunction);
		tv_title_text.setVisibility(View.VISIBLE);
	}

	/**
	 * When bFunction is false, every compound drawable on the title is removed. When it is true,
	 * they are left as they are.
	 */
	public void setTitle(String strTitle, boolean bFunction) {
		setTitle(strTitle);
		if (!bFunction) {
			tv_title_text.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Zero hides the counter. Any other value, negative included, is shown as text, so 5 shows "5"
	 * and -3 shows "-3".
	 */
	public void setCamNum(int num) {
		if (num == 0) {
			tv_cam_num.setVisibility(View.GONE);
		} else {
			tv_cam_num.setText(num + "");
			tv_cam_num.setVisibility(View.VISIBLE);
		}
	}

}
