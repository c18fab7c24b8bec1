/*
 * Renders one row of a saved Wi-Fi list. getItemView inflates the row layout only for a new row
 * and keeps its child views in a ViewHolder stored as the view's tag; on every call it writes the
 * SSID and resets the edit icon and its listener.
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

public class ViewWifiAdapter extends BaseFunctionAdapter<SavedWifi> {

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		ViewGroup rl_item_bg;
		ImageView iv_edit;
	}

	public String specialSSID = null;
	
	Context mContext = null;
	public ViewWifiAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, SavedWifi data,
			FastScrollSectionIndexer mIndexer, final int position) {
		
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so inflation and the
		// findViewById lookups happen only when no view is passed in.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_savedwifi_device, null);
			viewHolder.iv_icon =  (ImageView) convertView.findViewById(R.id.devicd_icon);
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
			}
		});
		// Icon and listener are set on every bind, not only at inflation, so a recycled row always
		// ends up with the arrow icon and no edit click handler.
		viewHolder.iv_edit.setImageResource(R.drawable.sl_userinfo_arrow);
		viewHolder.iv_edit.setOnClickListener(null);

		return convertView;
	}
}
