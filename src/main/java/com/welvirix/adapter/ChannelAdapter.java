/*
 * Lists Channel rows with name and creation time, and marks the selected channel through its edit
 * icon's selected state. A row click reports the channel to OnFuncClickListener, then makes it the
 * selected one and redraws.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.cloud.model.Channel;
import com.perfectmemory.camera.R;

public class ChannelAdapter extends BaseFunctionAdapter<Channel> {

	public interface OnFuncClickListener {
		void onClickItem(View v, Channel pinfo);

		void onDeleteItem(View v, Channel pinfo);
	}

	/**
	 * lastSelect is the edit icon of the previously clicked row; curSelect is the last clicked row
	 * view.
	 */
	private View lastSelect;
	private View curSelect;
	private Channel selectedChannel;

	Context mContext = null;

	public ChannelAdapter(Context context) {
		super();
		mContext = context;
	}

	OnFuncClickListener mOnFuncClickListener;

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_create_time;

		ImageView iv_edit;

		ViewGroup rl_item_bg;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent,
			final Channel data, FastScrollSectionIndexer mIndexer, int position) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_channel, null);

			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.devicd_icon);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.device_item_name);

			viewHolder.tv_create_time = (TextView) convertView
					.findViewById(R.id.device_create_time);

			viewHolder.iv_edit = (ImageView) convertView
					.findViewById(R.id.deivce_edit);
			

			viewHolder.rl_item_bg = (ViewGroup) convertView
					.findViewById(R.id.rl_item_bg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_name.setText(data.getContent());
		viewHolder.tv_create_time.setText(data.getCreate_time());
		// Uses an identity comparison, so after a list of new Channel objects arrives, no row is
		// marked until one is clicked again.
		viewHolder.iv_edit.setSelected(data == selectedChannel);
		
		final ViewHolder holder = viewHolder;
		// Selection changes only when a listener is set, because every step sits inside the null
		// check.
		viewHolder.rl_item_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickItem(v, data);
					// The old icon is cleared and the new one set at once; notifyDataSetChanged
					// then rebinds every row from selectedChannel.
					if (lastSelect != null) {
						lastSelect.setSelected(false);
					}
					holder.iv_edit.setSelected(true);
					selectedChannel = data;
					notifyDataSetChanged();
					lastSelect = holder.iv_edit;
					curSelect = v;

				}

			}
		});

		return convertView;
	}

}
