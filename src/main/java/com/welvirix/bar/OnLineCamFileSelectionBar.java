/*
 * Shows a selection-mode overlay with a top bar (cancel, select all) and a bottom bar of action
 * buttons, working with a ListEditController that holds the selection. The caller adds actions
 * with addAction and then calls attachView, which adds the overlay, animates both bars in and runs
 * onSelectionChange to enable buttons by selection count. Selection changes arrive through
 * SelectionChangeListener. An action tap, cancel or the back key ends editing on the controller
 * and calls dismiss, which animates the bars out, removes the overlay on animation end and
 * notifies the OnDismissListener. attachView must come before dismiss, because dismiss removes the
 * view from the parent that attachView stores.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.adapter.ListEditController;
import com.welvirix.util.CommonAnimation;
import com.perfectmemory.camera.R;

import java.util.HashMap;
import java.util.Map;

public class OnLineCamFileSelectionBar implements CloudCamFileGroupListBar.SelectionChangeListener {

	private ViewGroup rl_top_bar, ll_bottom_bar;
	private TextView tv_select_all, tv_cancel;

	private boolean isSelectedAll = false;
	private ViewGroup mAttachView;

	private View contentView;
	private Context mContext;
	/**
	 * Maps each action view to its selection type. onSelectionChange looks up the bottom bar's
	 * children in this map.
	 */
	private Map<View, Integer> selection_types;
	private ListEditController mCtrl;

	/**
	 * Set by dismiss so that selection changes during the closing animation no longer toggle
	 * buttons. Nothing resets it.
	 */
	private boolean bDimiss = false;
	OnDismissListener mOnDismissListener = null;

	/**
	 * SINGLE_SELECTION actions are enabled only when exactly one item is selected. MULI_SELECTION
	 * actions are enabled for one or more. SELECTION_VIDEO actions need exactly one item and a
	 * nonzero second count.
	 */
	public static final int SINGLE_SELECTION = 0;
	public static final int MULI_SELECTION = 1;
	public static final int SELECTION_VIDEO = 2;

	public interface TitleFunctionRunner {
		public void clickFunc(View v, int option);
	}

	TitleFunctionRunner mTitleFunctionRunner = null;

	/**
	 * Width 0 with weight 1 gives every action an equal share of the bottom bar.
	 */
	public void addAction(int drawableId, int strId, int option, int selection_type) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_selection_edit, null);
		TextView tv_func = (TextView) view.findViewById(R.id.tv_func);
		tv_func.setText(strId);
		tv_func.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		ll_bottom_bar.addView(view, new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				1.0f));
		view.setOnClickListener(new OnItemClick(option));
		// initView empties the bottom bar, so every child comes from here and has an entry for the
		// unboxing compare in onSelectionChange.
		selection_types.put(view, selection_type);
	}

	@Override
	public void onSelectionChange() {
		if (!bDimiss) {
			// Element 0 of the controller's counts is the number selected, and element 1 gates the
			// video actions. With 1 selected and element 1 at 0, only video actions are off. With
			// 3 selected, single and video actions are off and multi actions are on.
			int sel_num = mCtrl.getSelectionNum()[0];
			if (sel_num == 0) {
				for (int i = 0; i < ll_bottom_bar.getChildCount(); i++) {
					View view = ll_bottom_bar.getChildAt(i);
					view.setEnabled(false);
				}
			} else if (sel_num == 1) {
				for (int i = 0; i < ll_bottom_bar.getChildCount(); i++) {
					View view = ll_bottom_bar.getChildAt(i);
					if (selection_types.get(view) == SELECTION_VIDEO) {
						if (mCtrl.getSelectionNum()[1] == 0)
							view.setEnabled(false);
						else
							view.setEnabled(true);
					} else {
						view.setEnabled(true);
					}
				}
			} else {
				for (int i = 0; i < ll_bottom_bar.getChildCount(); i++) {
					View view = ll_bottom_bar.getChildAt(i);
					if (selection_types.get(view) == SINGLE_SELECTION || selection_types.get(view) == SELECTION_VIDEO) {
						view.setEnabled(false);
					} else
						view.setEnabled(true);
				}
			}
		}

	}

	public void setTitleBarRunner(TitleFunctionRunner runner) {
		this.mTitleFunctionRunner = runner;
	}

	/**
	 * The runner is called before editing ends, so it still sees the controller's current
	 * selection.
	 */
	private class OnItemClick implements View.OnClickListener {

		int mOption;

		public OnItemClick(int option) {
			mOption = option;
		}

		@Override
		public void onClick(View v) {
			if (mTitleFunctionRunner != null)
				mTitleFunctionRunner.clickFunc(v, mOption);

			mCtrl.setIsEditing(false);
			dismiss();
		}

	}

	/**
	 * initView runs before mCtrl is set, which works because mCtrl is used only inside the
	 * listeners.
	 */
	public OnLineCamFileSelectionBar(Context ct, ListEditController ctrl) {
		this.mContext = ct;
		initView(mContext);
		mCtrl = ctrl;
	}

	public void initView(Context ct) {
		contentView = LayoutInflater.from(ct).inflate(R.layout.bar_selection, null);
		ll_bottom_bar = (ViewGroup) contentView.findViewById(R.id.ll_bottom_bar);
		rl_top_bar = (ViewGroup) contentView.findViewById(R.id.rl_top_bar);
		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		tv_select_all = (TextView) contentView.findViewById(R.id.tv_select_all);
		ll_bottom_bar.removeAllViews();

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCtrl.setIsEditing(false);
				dismiss();
			}
		});
		// Making the view focusable in touch mode and requesting focus lets the key listener
		// receive the back key.
		contentView.setFocusableInTouchMode(true);
		contentView.setFocusable(true);
		contentView.requestFocus();
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "back" button
				boolean bRet = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					mCtrl.setIsEditing(false);
					dismiss();
					bRet = true;
				}
				return bRet;
			}
		});
		tv_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips a local flag without reading the controller. The first tap selects all and
				// shows "deselect all", and the second tap clears the selection.
				isSelectedAll = !isSelectedAll;
				mCtrl.setAllItemsSelection(isSelectedAll);
				if (!isSelectedAll) {
					tv_select_all.setText(R.string.select_all);
				} else {
					tv_select_all.setText(R.string.deselect_all);
				}
				// Button states are updated straight after the bulk selection change.
				onSelectionChange();
			}
		});
		selection_types = new HashMap<View, Integer>();
	}

	public void setOnDimissListener(OnDismissListener ls) {
		mOnDismissListener = ls;
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	/**
	 * Both bars animate out, and only the top bar's animation end removes the overlay and calls
	 * the listener.
	 */
	public void dismiss() {
		bDimiss = true;
		CommonAnimation.popPushTopView(rl_top_bar, false, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal waits for the animation to end so the closing motion stays visible.
				mAttachView.removeView(contentView);
				if (mOnDismissListener != null)
					mOnDismissListener.onDismiss();
			}
		});
		CommonAnimation.popPushBottomView(ll_bottom_bar, false);
	}

	/**
	 * The parent is stored for dismiss. onSelectionChange runs here so the buttons match the
	 * selection as soon as the overlay appears.
	 */
	public void attachView(ViewGroup attachView) {
		attachView.addView(contentView);
		mAttachView = attachView;
		CommonAnimation.popPushTopView(rl_top_bar, true);
		CommonAnimation.popPushBottomView(ll_bottom_bar, true);
		onSelectionChange();
	}
}
