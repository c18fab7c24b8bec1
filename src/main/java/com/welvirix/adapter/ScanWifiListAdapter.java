/*
 * Lists Wi-Fi scan results in rows inflated from item_wifi_device and reused through a ViewHolder
 * in the view tag. Each row shows the SSID, a signal icon picked from
 * WifiManager.calculateSignalLevel with five levels, and either a lock or camera icon chosen from
 * the capabilities string and StringUtil2.isWelvirixCamSSid. Row taps are forwarded to
 * OnFuncClickListener.onClickItem with the ScanResult stored on the tapped view.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.util.StringUtil2;
import com.perfectmemory.camera.R;

public class ScanWifiListAdapter extends BaseFunctionAdapter<ScanResult> {
	public String specialSSID = null;
	Context mContext = null;
	OnFuncClickListener mOnFuncClickListener;

	public ScanWifiListAdapter(Context context) {
		mContext = context;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, ScanResult data, FastScrollSectionIndexer mIndexer, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_device, null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.devicd_icon);
			viewHolder.iv_wifi = (ImageView) convertView.findViewById(R.id.iv_wifi);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.device_item_name);
			viewHolder.rl_item_bg = (ViewGroup) convertView.findViewById(R.id.rl_item_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(data.SSID);
		// The tapped view's tag supplies the ScanResult, so a recycled row reports the result it
		// shows now rather than the one from its first binding.
		viewHolder.rl_item_bg.setTag(data);
		// With five levels the result lies in 0 to 4, from weakest to strongest signal, and each
		// value has its own icon; any other value falls back to the level-0 icon.
		switch (WifiManager.calculateSignalLevel(data.level, 5)) {
		case 0:
			viewHolder.iv_wifi.setImageResource(R.drawable.p_wifi_icon_level0);
			break;
		case 1:
			viewHolder.iv_wifi.setImageResource(R.drawable.p_wifi_icon_level1);
			break;
		case 2:
			viewHolder.iv_wifi.setImageResource(R.drawable.p_wifi_icon_level2);
			break;
		case 3:
			viewHolder.iv_wifi.setImageResource(R.drawable.p_wifi_icon_level3);
			break;
		case 4:
			viewHolder.iv_wifi.setImageResource(R.drawable.p_wifi_icon_level4);
			break;

		default:
			viewHolder.iv_wifi.setImageResource(R.drawable.p_wifi_icon_level0);
			break;
		}
		viewHolder.rl_item_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					// This reads the tag set at bind time rather than the method's data parameter.
					ScanResult data = (ScanResult) v.getTag();
					mOnFuncClickListener.onClickItem(v, data);
				}
			}
		});

		// The lock icon is used when the capabilities mention WEP, WPA or PSK, or when
		// StringUtil2.isWelvirixCamSSid rejects the SSID. Only an open network with a matching SSID
		// shows the camera icon.
		if (data.capabilities.contains("WEP") || data.capabilities.contains("WPA") || data.capabilities.contains("PSK") || !StringUtil2.isWelvirixCamSSid(data.SSID)) {
			viewHolder.iv_icon.setImageResource(R.drawable.p_icon_password_white);
		} else {
			viewHolder.iv_icon.setImageResource(R.drawable.sl_cam_item);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_icon;
		ImageView iv_wifi;// 信号强度
		TextView tv_name;
		ViewGroup rl_item_bg;
	}

	public interface OnFuncClickListener {
		void onClickItem(View v, ScanResult data);
	}

}
