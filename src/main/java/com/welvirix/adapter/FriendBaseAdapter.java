/*
 * Shared row building for friend lists: getItemView inflates or reuses an item_friend row through
 * a ViewHolder tag, and each subclass fills the row in initItemViewForFile. Subclasses use the
 * protected ViewHolder and mOnFuncClickListener to bind data and wire clicks, so the listener set
 * here reaches their handlers.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.font.FontManager;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

public abstract class FriendBaseAdapter extends BaseFunctionAdapter<Friend> {

	final LayoutInflater inflater;

	private Context mContext;

	protected OnFuncClickListener mOnFuncClickListener;

	/**
	 * Callbacks that a subclass may forward row clicks to; each one receives the Friend bound to
	 * that row.
	 */
	public interface OnFuncClickListener {

		void onClickRemove(View v, Friend mInfo);
		void onClickAdd(View v, Friend mInfo);
		void onClickShotImage(Friend mInfo);

		void onClickUserInfo(Friend mInfo);
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public FriendBaseAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	protected class ViewHolder {
		public ImageView iv_portrait;
		public ImageView iv_level;
		public TextView tv_username;
		public TextView tv_createtime;
		public TextView tv_add_button;
		public TextView tv_remove_button;
		public ImageView iv_icon_hint;
		public RelativeLayout rl_user_bg;

	}

	/**
	 * Called on every bind with the row, its holder and the item. It has to set every view state
	 * it uses, since rows are reused for other friends.
	 */
	protected abstract void initItemViewForFile(View contentView,ViewHolder viewHolder,
			Friend friendInfo);

	@Override
	public View getItemView(View convertView, ViewGroup parent,
			final Friend data, FastScrollSectionIndexer mIndexer,
			final int position) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_friend, null);
			viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			viewHolder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tv_add_button = (TextView) convertView.findViewById(R.id.tv_add_button);
			viewHolder.tv_remove_button = (TextView) convertView.findViewById(R.id.tv_remove_button);
			viewHolder.iv_icon_hint = (ImageView) convertView.findViewById(R.id.iv_icon_hint);
			viewHolder.rl_user_bg = (RelativeLayout) convertView.findViewById(R.id.rl_user_bg);
			convertView.setTag(viewHolder);
			
			// Fonts are applied once, when the row is inflated; reused rows keep them.
			FontManager.changeFonts(convertView);
		}

		initItemViewForFile(convertView,viewHolder, data);
		
		
		return convertView;
	}

}
