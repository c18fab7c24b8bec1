/*
 * Dialog that appears full width at the bottom of the screen while shrinking a given background
 * view to 80 percent around its centre, then grows that view back on dismiss. The background view
 * may be null, and the shrink can be switched off.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.perfectmemory.camera.R;

public class PopFromBottomBaseDialog extends Dialog {
	private View mBackstageView;
	private boolean isDisableAnimation = false;
	
	public PopFromBottomBaseDialog(Context context, View backstageView) {
		super(context, R.style.shadow_bg_dialog);
		mBackstageView = backstageView;
	}

	public void show() {
		super.show();
		this.setBackstageAnimation(true);
		
		// Window attributes are set after super.show, once the window exists.
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.gravity = Gravity.BOTTOM;
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attr);
	}

	public void dismiss() {
		super.dismiss();
		this.setBackstageAnimation(false);
	}
	
	private void setBackstageAnimation(boolean isShowDialog) {
		if (mBackstageView != null) {
			// fillAfter keeps the view at its scaled size after the animation ends, so it stays
			// shrunk while the dialog is open.
			AnimationSet animation = new AnimationSet(true);
			ScaleAnimation translateAnimation;
			if (isShowDialog) {
				translateAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			} else {
				translateAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}
			// Both directions last the platform's long animation time.
			translateAnimation.setDuration(getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
			animation.addAnimation(translateAnimation);
			animation.setFillAfter(true);
			// With animation disabled the animation is still built but never started, so the view
			// keeps its size.
			if (!isDisableAnimation)
				mBackstageView.startAnimation(animation);
		}
	}
	
	public void backStageViewDisableAnimation(boolean state) {
		this.isDisableAnimation = state;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(com.perfectmemory.camera.R.style.anim_poppush_from_bottom);
	}
	
}
