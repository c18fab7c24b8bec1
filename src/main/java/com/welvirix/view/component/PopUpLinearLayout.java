package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pop-up menu laid out as a LinearLayout: the last child is the menu button, every other child is a
 * menu item (position = child index). A click on the button reports the state before the click and
 * toggles the items; a click on an item reports its position and closes the menu.
 */
public class PopUpLinearLayout extends LinearLayout {
	private static final int DURATION = 400;

	public enum Status {
		OPEN, CLOSE
	}

	public interface OnPopMenuItemClickListener {
		void onClick(View view, Status state);
	}

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	private Status mStatus = Status.CLOSE;
	private View mButton;
	private OnPopMenuItemClickListener mOnPopMenuItemClickListener;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public PopUpLinearLayout(Context context) {
		super(context);
	}

	public PopUpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setButton();
		for (int i = 0; i < getChildCount() - 1; i++) {
			final int pos = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMenu(DURATION);
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.onClick(v, pos);
					}
				}
			});
		}
	}

	public void setOnPopMenuItemClickListener(OnPopMenuItemClickListener ls) {
		mOnPopMenuItemClickListener = ls;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener ls) {
		mOnMenuItemClickListener = ls;
	}

	public View getButton() {
		return mButton;
	}

	/**
	 * Takes the last child as the menu button and leaves the menu closed.
	 */
	public void setButton() {
		mButton = getChildAt(getChildCount() - 1);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPopMenuItemClickListener != null) {
					mOnPopMenuItemClickListener.onClick(v, mStatus);
				}
				toggleMenu(DURATION);
			}
		});
		clearButton();
	}

	/**
	 * Closes the menu at once, without animation, and turns the button back.
	 */
	public void clearButton() {
		for (int i = 0; i < getChildCount() - 1; i++) {
			View item = getChildAt(i);
			item.animate().cancel();
			item.setVisibility(View.GONE);
		}
		mButton.animate().cancel();
		mButton.setRotation(0);
		mStatus = Status.CLOSE;
	}

	/**
	 * Opens a closed menu or closes an open one; the items nearest the button move first and the
	 * button turns 45 degrees while open.
	 */
	public void toggleMenu(int duration) {
		final boolean open = mStatus == Status.CLOSE;
		int count = getChildCount() - 1;
		for (int i = 0; i < count; i++) {
			final View item = getChildAt(i);
			item.animate().cancel();
			if (open) {
				item.setVisibility(View.VISIBLE);
				item.setAlpha(0f);
				item.setScaleX(0f);
				item.setScaleY(0f);
			}
			item.animate().alpha(open ? 1f : 0f).scaleX(open ? 1f : 0f).scaleY(open ? 1f : 0f)
					.setStartDelay((count - 1 - i) * duration / (4 * count)).setDuration(duration)
					.withEndAction(open ? null : new Runnable() {
						@Override
						public void run() {
							item.setVisibility(View.GONE);
						}
					});
		}
		mButton.animate().rotation(open ? 45f : 0f).setDuration(duration);
		mStatus = open ? Status.OPEN : Status.CLOSE;
	}
}
