/*
 * Handles the remind-later button of the firmware dialog: it stores a mark for this version in
 * preferences, then dismisses the dialog. The version is read from the activity's mDeviceInfo at
 * click time, so mDeviceInfo must be set while the dialog is showing.
 */
package com.welvirix.activity;

import android.view.View;

import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.util.PreferenceUtil;

class FirmwareRemindLaterListener implements View.OnClickListener {
	final WifiDirectHomeNewActivity activity;
	
	final BottomConfirmDialog confirmDialog;
	
	FirmwareRemindLaterListener(WifiDirectHomeNewActivity activity, BottomConfirmDialog confirmDialog) {
		this.activity = activity;
		this.confirmDialog = confirmDialog;
	}

	@Override
	public void onClick(View v) {//稍后提醒
		// The key includes the firmware version, so the "remind later" mark holds only for this
		// version. A new version uses a new key.
		PreferenceUtil.putString("ISCLICKCANCEL" + activity.mDeviceInfo.getVersion(), "1");
        confirmDialog.dismiss();
	} 

}
