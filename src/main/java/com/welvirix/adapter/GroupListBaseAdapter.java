/*
 * Base for grid lists of GroupViewItem rows. It defines the row types, holds the click and
 * long-click callbacks, and provides small View listeners. Each listener captures an item and its
 * position when a cell is bound and forwards them to a callback when tapped. Subclasses build the
 * rows and attach OnPostClick and OnPostLongClick to each cell.
 */
package com.welvirix.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaren.models.GroupViewItem;

public abstract class GroupListBaseAdapter extends BaseFunctionAdapter<GroupViewItem> {

	private final static String TAG = "NetDiskFileAdapter";

	/**
	 * Compared with GroupViewItem.type; GroupListCoverAdapter treats 1 as a date header row and
	 * any other value as a row of cells.
	 */
	public static final int VIEWITEM_TITLE = 1;
	public static final int VIEWITEM_STACKS = 2;

	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private OnTickClicklistener mOnTickClicklistener;

	/**
	 * Only stored here. Nothing in this class changes it, so callers must keep it in step with the
	 * selections.
	 */
	private int selectedCount = 0;

	public int getSelectedCount() {
		return selectedCount;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	public void setOnItemClickListener(OnItemClickListener ls) {
		mOnItemClickListener = ls;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener ls) {
		mOnItemLongClickListener = ls;
	}

	/**
	 * Once cleared, long presses are still consumed by OnPostLongClick but reach no callback.
	 */
	public void removeOnItemLongClickListener() {
		mOnItemLongClickListener = null;
	}

	public interface OnItemClickListener {
		public void onItemClick(GroupViewItem data, int pos);
	}

	public interface OnTickClicklistener {
		public void onItemClick(GroupViewItem data, int pos);
	}

	public interface OnItemLongClickListener {

		public void onItemLongClick(GroupViewItem data, int pos);
	}

	public class OnTickClick implements View.OnClickListener {

		GroupViewItem mData;
		int mPos;

		public OnTickClick(GroupViewItem data, int pos) {
			mData = data;
			mPos = pos;
		}

		@Override
		public void onClick(View v) {
			// Like OnPostClick, this reports the captured item and position to the item click
			// listener.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(mData, mPos);
			}
		}
	}

	public class OnPostClick implements View.OnClickListener {
		GroupViewItem mData;
		int mPos;

		public OnPostClick(GroupViewItem data, int pos) {
			mData = data;
			mPos = pos;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(mData, mPos);
			}
		}
	}

	/**
	 * Reports the editing flag inherited from BaseFunctionAdapter.
	 */
	public boolean ismIsEditing() {
		return mIsEditing;
	}

	public class OnPostLongClick implements View.OnLongClickListener {
		GroupViewItem mData;
		int mPos;

		public OnPostLongClick(GroupViewItem data, int pos) {
			mData = data;
			mPos = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onItemLongClick(mData, mPos);
			}
			// Returns true even with no listener set, so the long press is always consumed and no
			// ordinary click follows it.
			return true;
		}
	}

	public class ViewHolder {
		public TextView tv_title;
		public TextView tv_date;
		public ImageView iv_iamge_frame;
		public ImageView iv_iamge;
		public ImageView iv_upload;
		public ImageView iv_type;
		public CheckBox cb_choice;

	}

}
