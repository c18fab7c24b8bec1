package com.welvirix.activity;

import android.content.Intent;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.BottomConfirmDialog;

class WifiDirectHomeNewActivity$26 implements View.OnClickListener {
	final WifiDirectHomeNewActivity this$0;
	
	final BottomConfirmDialog val$confirmDialog;
	
	WifiDirectHomeNewActivity$26(WifiDirectHomeNewActivity this$0, BottomConfirmDialog confirmDialog) {
		this.this$0 = this$0;
		this.val$confirmDialog = confirmDialog;
	} 

	@Override
	public void onClick(View v) {//立即升级
		Intent intent = new Intent(this$0.getActivity(), CamFirmwareUpgradeActivity.class);
		intent.putExtra("EXTRA_ISFROM_INDIRECT", true);
		// The device info is stored in the app singleton before the upgrade screen starts, so that
		// screen can read it there.
		WelvirixApp.getInstance().setmDevInfo(this$0.mDeviceInfo);
		this$0.startActivity(intent);
        // Dismissed only after the upgrade screen has been started.
        val$confirmDialog.dismiss();
	}

}
