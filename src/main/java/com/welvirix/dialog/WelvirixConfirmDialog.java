/*
 * setData only stores the icon, message, button text and listener, then calls freshViews, which
 * writes them to the views once onCreate has found them. onCreate calls freshViews too, so data
 * set before the first show is applied then.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

/**
 * Icon, message and a confirm button; STYLE_TWO_BUTTONS adds a cancel button that only dismisses.
 * The confirm button calls the listener (which = the button's view id) and then dismisses. setData
 * may be called again on a shown or reused dialog, as the Wi-Fi screens reuse one instance.
 */
public class WelvirixConfirmDialog extends Dialog {

	public final static int STYLE_ONE_BUTTON = 1;
	public final static int STYLE_TWO_BUTTONS = 2;

	private ImageView iv_title = null;
	private TextView tv_title = null;
	private TextView tv_cancel_btn, tv_comfirm_btn;
	private String mText;
	private int mIconRes = -1;
	private int mButtonText = -1;
	private DialogInterface.OnClickListener mOnClickConfirmListener = null;
	private Activity mContext;
	private int mStyle;

	public WelvirixConfirmDialog(Activity context, int style) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_foreamconfirm);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cancel_btn = (TextView) findViewById(R.id.tv_cancel_btn);
		tv_comfirm_btn = (TextView) findViewById(R.id.tv_comfirm_btn);
		// Any style other than STYLE_TWO_BUTTONS hides the cancel button.
		tv_cancel_btn.setVisibility(mStyle == STYLE_TWO_BUTTONS ? View.VISIBLE : View.GONE);
		tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickConfirmListener != null) {
					// which is the confirm view's id, not a DialogInterface button constant.
					mOnClickConfirmListener.onClick(WelvirixConfirmDialog.this, v.getId());
				}
				// Dismissed after the listener runs, and also when there is no listener.
				dismiss();
			}
		});
		freshViews();
		getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Appear);
	}

	private void freshViews() {
		if (tv_title == null) {
			return;
		}
		tv_title.setText(mText);
		// The message line is hidden when StringUtil.isNon holds for it, so an icon-only dialog
		// has no text row.
		tv_title.setVisibility(StringUtil.isNon(mText) ? View.GONE : View.VISIBLE);
		// -1 hides the icon.
		if (mIconRes != -1) {
			iv_title.setImageResource(mIconRes);
			iv_title.setVisibility(View.VISIBLE);
		} else {
			iv_title.setVisibility(View.GONE);
		}
		// Set again on every setData, so a reused dialog falls back to OK when the new call passes
		// -1.
		tv_comfirm_btn.setText(mButtonText != -1 ? mButtonText : R.string.ok);
	}

	public void setData(int iconRes, String message, DialogInterface.OnClickListener ls) {
		// Passes -1 for the button text, so this form also resets a custom button label.
		setData(iconRes, message, -1, ls);
	}

	/**
	 * buttonText is a string resource for the confirm button; -1 keeps the default "OK". The
	 * listener is replaced, so null removes it.
	 */
	public void setData(int iconRes, String message, int buttonText, DialogInterface.OnClickListener ls) {
		mIconRes = iconRes;
		mText = message;
		mButtonText = buttonText;
		mOnClickConfirmListener = ls;
		freshViews();
	}

	@Override
	public void show() {
		// Showing a dialog for a finishing activity can fail for lack of a valid window, so show
		// does nothing then.
		if (!mContext.isFinishing()) {
			super.show();
		}
	}
}
