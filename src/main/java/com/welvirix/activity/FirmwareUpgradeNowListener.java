/*
 * Handles the upgrade-now button of the firmware dialog. It opens the camera firmware upgrade
 * screen with the flag EXTRA_ISFROM_INDIRECT set, then dismisses the dialog it was built with.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.BottomConfirmDialog;

class FirmwareUpgradeNowListener implements View.OnClickListener {
	/**
	 * Supplies the context, the device info and startActivity for the click.
	 */
	final WifiDirectHomeNewActivity activity;
	
	final BottomConfirmDialog confirmDialog;
	
	FirmwareUpgradeNowListener(WifiDirectHomeNewActivity activity, BottomConfirmDialog confirmDialog) {
		this.activity = activity;
		this.confirmDialog = confirmDialog;
	} 

	@Override
	public void onClick(View v) {//立即升级
		Intent intent = new Intent(activity.getActivity(), CamFirmwareUpgradeActivity.class);
		// This listener always sets the flag to true.
		intent.putExtra("EXTRA_ISFROM_INDIRECT", true);
		// The device info is stored in the app singleton before the upgrade screen starts, so that
		// screen can read it there.
		WelvirixApp.getInstance().setmDevInfo(activity.mDeviceInfo);
		activity.startActivity(intent);
        // Dismissed only after the upgrade screen has been started.
        confirmDialog.dismiss();
	}

}
