package com.welvirix.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small pop-up menu of ActionItems shown next to an anchor view (the PopupWindow counterpart of
 * QuickEditDialog). A click reports the item's position and action id, then closes the menu unless
 * the item is sticky.
 */
public class QuickAction {
	/** Items side by side, centred on the anchor. */
	public static final int HORIZONTAL = 0;
	/** Items stacked, centred on the anchor. */
	public static final int VERTICAL = 1;
	/** Items stacked, right edge lined up with the anchor's (drop-down of a title-bar button). */
	public static final int VERTICAL_RIGHT = 2;

	private Context mContext;
	private int mOrientation;
	private LinearLayout mTrack;
	private PopupWindow mWindow;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	public static interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context) {
		this(context, VERTICAL);
	}

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xEE333333);
		bg.setCornerRadius(dip(4));
		mTrack.setBackgroundDrawable(bg);
		mTrack.setPadding(dip(4), dip(4), dip(4), dip(4));
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for touches outside the menu to close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER);
		item.setPadding(dip(16), dip(10), dip(16), dip(10));
		Drawable icon = action.getIcon();
		if (icon != null) {
			item.setCompoundDrawablePadding(dip(4));
			if (mOrientation == HORIZONTAL) {
				item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			} else {
				item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
		}
		// Items are only appended, so pos is this item's index in actionItems.
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				if (!actionItems.get(pos).isSticky()) {
					dismiss();
				}
			}
		});
		mTrack.addView(item, mOrientation == HORIZONTAL ? ViewGroup.LayoutParams.WRAP_CONTENT
				: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the menu below the anchor, or above it when there is no room below, kept inside the
	 * screen's width.
	 */
	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int w = mTrack.getMeasuredWidth();
		int h = mTrack.getMeasuredHeight();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int x = mOrientation == VERTICAL_RIGHT ? loc[0] + anchor.getWidth() - w : loc[0] + (anchor.getWidth() - w) / 2;
		x = Math.max(0, Math.min(x, dm.widthPixels - w));
		int y = loc[1] + anchor.getHeight();
		if (y + h > dm.heightPixels) {
			y = Math.max(0, loc[1] - h);
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	private int dip(int dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
