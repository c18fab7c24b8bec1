/*
 * Shows a full-screen menu of action items in three animated tracks over a blurred backdrop. Each
 * added item goes to one track, chosen by its index modulo 3. `show(View)` pads the tracks to
 * equal length and starts staggered slide-in animations. Every close path (back key, taps on the
 * root or close area, clicking a non-sticky item) goes through `fadeOut()`. `fadeOut()` plays the
 * exit animations and calls `dismiss()` only afterwards, because `dismiss()` refuses to run unless
 * a fade-out has begun.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvirix.blur.BlurDialogEngine;
import com.welvirix.util.CommonAnimation;
import com.welvirix.view.component.ActionItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class QuickEditDialog extends Dialog {
	private static final String TAG = "QuickEditMenu";
	/**
	 * Index in this list always equals the item's `mChildPos` at insertion, since both grow
	 * together in `addActionItem`; click handlers rely on this.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private ViewGroup rl_close;
	private ImageView iv_slogan;
	private ImageView iv_background;
	private int mDuration = 500;
	private ViewGroup mTrackHor1, mTrackHor2, mTrackHor3;
	private View mRootView;
	private LayoutInflater mInflater;
	private OnActionItemClickListener mItemClickListener;
	private int mChildPos;
	private int mInsertPos;
	private Object mObject;
	private boolean isFadingOut = false;
	private BlurDialogEngine mBlurEngine;
	PopupWindow mWindowBg;

	public static interface OnActionItemClickListener {
		public abstract void onItemClick(Object object, int pos, int actionId);
	}

	/**
	 * The blur engine follows the dialog's life: radius 12 here, `onResume` in `show(View)`,
	 * `onDismiss` when fading starts, `onDestroy` in `dismiss()`.
	 */
	public QuickEditDialog(Activity context, Object obj) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mObject = obj;
		mChildPos = 0;
		initView();
		mBlurEngine = new BlurDialogEngine(context);
		mBlurEngine.setBlurRadius(12);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	/**
	 * Only this overload pads the tracks and runs the entry animations. Example: with 4 items, 2
	 * placeholders (action id -1) are added to reach 6, so each track holds 2. After the first
	 * call the count is a multiple of 3, so later calls add nothing.
	 */
	public void show(View v) {
		super.show();
		mBlurEngine.onResume(true);
		Context ct = getContext();
		while (mChildPos % 3 != 0) {
			addActionItem(new ActionItem(-1, ct.getString(R.string.no_comment), ct.getResources().getDrawable(
					R.drawable.p_edit_none)), false);
		}
		// Track 2 starts at once, track 1 after 50 ms and track 3 after 100 ms, which gives the
		// staggered entry.
		setStartAnimation(mTrackHor1, 50);
		setStartAnimation(mTrackHor2, 0);
		setStartAnimation(mTrackHor3, 100);
		CommonAnimation.popPushBottomView(rl_close, true);
		CommonAnimation.fadeOutInView(iv_slogan, true); 
		CommonAnimation.fadeOutInView(iv_background, true);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mInflater = LayoutInflater.from(getContext());
		mRootView = mInflater.inflate(R.layout.popup_quickeditmenu, null);
		mTrackHor3 = (ViewGroup) mRootView.findViewById(R.id.tracks_hor3);
		mTrackHor1 = (ViewGroup) mRootView.findViewById(R.id.tracks_hor1);
		mTrackHor2 = (ViewGroup) mRootView.findViewById(R.id.tracks_hor2);
		rl_close = (ViewGroup) mRootView.findViewById(R.id.rl_close);
		iv_slogan = (ImageView) mRootView.findViewById(R.id.iv_slogan);
		iv_background = (ImageView) mRootView.findViewById(R.id.iv_background);
		rl_close.setOnClickListener(closeClick);
		mRootView.setOnClickListener(closeClick);
		setContentView(mRootView);
	}

	View.OnClickListener closeClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			fadeOut();
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			fadeOut();
			return true;
		default:
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void dismiss() {
		if (isFadingOut) {
			mBlurEngine.onDestroy();
			super.dismiss();
		} else {
			throw new NullPointerException("Please use fadeOut() instead of dismiss() in QuickEditMenu");
		}
	}

	/**
	 * Repeated calls are no-ops once fading has started. The dismiss delay is the animation length
	 * (500) plus the largest start offset (100), so 610 ms; by then every track has finished
	 * sliding out.
	 */
	public void fadeOut() {
		if (!isFadingOut) {
			isFadingOut = true;
			mBlurEngine.onDismiss();
			setEndAnimation(mTrackHor1, 50);
			setEndAnimation(mTrackHor2, 0);
			setEndAnimation(mTrackHor3, 100);
			CommonAnimation.popPushBottomView(rl_close, false);
			CommonAnimation.fadeOutInView(iv_slogan, false);
			CommonAnimation.fadeOutInView(iv_background, false);
			mRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, mDuration + 100 + 10);// 10 for safety
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(ActionItem action) {
		addActionItem(action, true);
	}

	/**
	 * Builds one item view, hiding the icon or title when either is null. Each view is one third
	 * of the screen width and goes on the track picked by `mChildPos % 3`.
	 */
	private void addActionItem(ActionItem action, boolean useAnim) {
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		actionItems.add(action);
		String title = action.getTitle();
		Drawable icon = action.getIcon();
		View container = mInflater.inflate(R.layout.item_quickeditmenu, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		// Captured per item so the click reports this item's own position; `getActionItem(pos)`
		// then reads its sticky flag to decide whether the menu stays open.
		final int pos = mChildPos;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(mObject, pos, actionId);
				}
				if (!getActionItem(pos).isSticky()) {
					fadeOut();
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		if (mChildPos % 3 == 0) {// track1:0,3,6,9
			mTrackHor1.addView(container, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if (mChildPos % 3 == 1) {
			mTrackHor2.addView(container, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			mTrackHor3.addView(container, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mChildPos++;
		mInsertPos++;
	}

	/**
	 * Slides the view up from one own-height below into place with an overshoot; the fill is not
	 * kept, so the view rests in its layout position.
	 */
	private void setStartAnimation(View view, int offset) {
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(mDuration);
		animation.setInterpolator(new OvershootInterpolator());
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(false);
		animation.setStartOffset(offset);
		view.startAnimation(animation);
	}

	/**
	 * Slides the view down by its own height; fill-after keeps it off-screen until the delayed
	 * dismiss removes the dialog.
	 */
	private void setEndAnimation(View view, int offset) {
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		translateAnimation.setDuration(mDuration);
		animation.setInterpolator(new AnticipateOvershootInterpolator());
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(true);
		animation.setStartOffset(offset);
		view.startAnimation(animation);
	}
}
