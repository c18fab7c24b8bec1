/*
 * Lists saved Wi-Fi entries read from preferences through SavedWiFiData, keyed by the user id of
 * the login at construction time, with an extra add row at the bottom whose click goes to the
 * listener from setOnClickAddWifi. setIsEditing toggles the adapter's editing flag and redraws.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.SavedWifiAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.SavedWiFiData;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.SavedWifi;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

import java.util.List;

public class SavedWifiListBar extends ListBar<SavedWifi> {
	
	protected SavedWifiAdapter mAdapter;
	private ViewGroup vp_add_bg;
	private View.OnClickListener mOnClickAddWifi;

	SavedWiFiData mSavedWiFiData;
	
	public void setFuncListner(SavedWifiAdapter.OnFuncClickListener ls) {
		mAdapter.setOnFuncClickListener(ls);
	}

	public void setIsEditing(boolean value){
		mAdapter.mIsEditing = value;
		mAdapter.notifyDataSetChanged();
	}
	
	public boolean isEditing(){
		return mAdapter.mIsEditing;
	}
	
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	BossController mBoss = new BossController();

	public SavedWifiListBar(Context ct) {
		super(ct,0);
		mAdapter = new SavedWifiAdapter(ct);

		this.setListAdapter(mAdapter);

		addBottomView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				// The add row is inflated anew on each call, ignoring convertView, and vp_add_bg
				// always points to the latest one.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_savedwifi_add, null);
				vp_add_bg = (ViewGroup) convertView.findViewById(R.id.rl_item_bg);
				vp_add_bg.setOnClickListener(mOnClickAddWifi);
				return convertView;

			}
		});
		
		mSavedWiFiData = new SavedWiFiData(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId());

	}

	@Override
	protected void absLoadData(int offset) {
		List<SavedWifi> list = mSavedWiFiData.getListFromPref();
		// The offset is ignored: each load reports the whole stored list as one page with code 1.
		onFetchData(1, list, 0, list.size(), null);
	}
	
	public void setOnClickAddWifi(View.OnClickListener ls){
		mOnClickAddWifi = ls;
		// Also updates a row that was already inflated, so the listener takes effect whichever of
		// this call and the row's creation happens first.
		if(vp_add_bg!=null){
			vp_add_bg.setOnClickListener(ls);
		}
	}

}
