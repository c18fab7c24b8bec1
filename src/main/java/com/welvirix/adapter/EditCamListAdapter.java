/*
 * Shows DeviceInfo rows for camera editing, each with the device name and either its version or an
 * orange upgrade notice. getItemView inflates or reuses an item_edit_cam row through a ViewHolder
 * tag and binds it with initItemViewForFile. A click anywhere on the row goes to the optional
 * OnFuncClickListener as onClickDeleteItem.
 */
package com.welvirix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.upgrade.UpdateCheckerNew;
import com.midenor.boss.model.DeviceInfo;
import com.perfectmemory.camera.R;

public class EditCamListAdapter extends BaseFunctionAdapter<DeviceInfo>{
	final LayoutInflater inflater;
	private Context mContext;
	private OnFuncClickListener mOnFuncClickListener;

	public interface OnFuncClickListener {
		void onClickDeleteItem(View v,DeviceInfo info);
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public EditCamListAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {
		public TextView tv_name;
		public ImageView iv_icon;
		public ImageView iv_device_delete;
		public TextView tv_version;
		public ViewGroup rl_item_bg;
	}
	
	@SuppressLint("ResourceAsColor")
	private void initItemViewForFile(ViewHolder viewHolder,DeviceInfo cloudInfo) {
		viewHolder.tv_name.setText(cloudInfo.getName());
		// UpdateCheckerNew.isNeedUpgrade decides between the two texts; the version string itself
		// is shown only when no upgrade is needed.
		if(UpdateCheckerNew.isNeedUpgrade(cloudInfo)){
			viewHolder.tv_version.setText(R.string.can_upgrade);
			viewHolder.tv_version.setTextColor(mContext.getResources().getColor(R.color.orang_f1890d));
		}else{
			viewHolder.tv_version.setText(cloudInfo.getVersion());
		}
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, final DeviceInfo data,FastScrollSectionIndexer mIndexer,	final int position) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_edit_cam, null);
			viewHolder.rl_item_bg = (ViewGroup) convertView.findViewById(R.id.rl_item_bg);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_device_item_name);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
			viewHolder.iv_device_delete = (ImageView) convertView.findViewById(R.id.iv_device_delete);
			viewHolder.tv_version = (TextView) convertView.findViewById(R.id.tv_version);
			convertView.setTag(viewHolder);
		}
		initItemViewForFile(viewHolder, data);
		// The listener is set on every bind rather than at inflation, so a reused row reports the
		// item it now shows, not the one it was created for.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickDeleteItem(v,data);
				}
			}
		});
		return convertView;
	}
}
