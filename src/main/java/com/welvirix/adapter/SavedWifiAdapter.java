/*
 * Lists saved Wi-Fi entries by ssid in rows inflated from item_savedwifi_device and reused through
 * a ViewHolder in the view tag. In edit mode, read from the base adapter's isIsEditing, the
 * trailing icon becomes a delete button that calls onDeleteItem. Otherwise it shows an arrow with
 * no handler. Taps on the row background always go to onClickItem when a listener is set.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.boss.model.SavedWifi;
import com.perfectmemory.camera.R;

public class SavedWifiAdapter extends BaseFunctionAdapter<SavedWifi> {
	public String specialSSID = null;
	Context mContext = null;
	OnFuncClickListener mOnFuncClickListener;

	public SavedWifiAdapter(Context context) {
		mContext = context;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, final SavedWifi data, FastScrollSectionIndexer mIndexer, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_savedwifi_device, null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.devicd_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.device_item_name);
			viewHolder.iv_edit = (ImageView) convertView.findViewById(R.id.deivce_edit);
			viewHolder.rl_item_bg = (ViewGroup) convertView.findViewById(R.id.rl_item_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(data.ssid);
		viewHolder.rl_item_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickItem(v, data);
				}
			}
		});

		// The edit state is checked on every bind, so rows change mode only when they are rebound.
		if (isIsEditing()) {
			viewHolder.iv_edit.setImageResource(R.drawable.sl_edit_cam_delete);
			viewHolder.iv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mOnFuncClickListener != null) {
						mOnFuncClickListener.onDeleteItem(v, data);
					}
				}
			});
		} else {
			viewHolder.iv_edit.setImageResource(R.drawable.sl_userinfo_arrow);
			// Clearing the listener stops a recycled row from keeping the delete action once
			// editing ends.
			viewHolder.iv_edit.setOnClickListener(null);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		ImageView iv_edit;
		ViewGroup rl_item_bg;
	}

	public interface OnFuncClickListener {
		void onDeleteItem(View v, SavedWifi data);

		void onClickItem(View v, SavedWifi data);
	}

}
