package com.welvirix.activity;

import android.view.View;

import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.util.PreferenceUtil;

class WifiDirectHomeNewActivity$27 implements View.OnClickListener {
	final WifiDirectHomeNewActivity this$0;
	
	final BottomConfirmDialog val$confirmDialog;
	
	WifiDirectHomeNewActivity$27(WifiDirectHomeNewActivity this$0, BottomConfirmDialog confirmDialog) {
		this.this$0 = this$0;
		this.val$confirmDialog = confirmDialog;
	}

	@Override
	public void onClick(View v) {//稍后提醒
		// The key includes the firmware version, so the "remind later" mark holds only for this
		// version. A new version uses a new key.
		PreferenceUtil.putString("ISCLICKCANCEL" + this$0.mDeviceInfo.getVersion(), "1");
        val$confirmDialog.dismiss();
	} 

}
