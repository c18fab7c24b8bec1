/*
 * Overrides only the dialog step. It shows the upgrade dialog unless the preference for this
 * firmware version holds "1", and gives each button its listener together with the dialog, so the
 * listener can dismiss it.
 */
package com.welvirix.activity;

import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.util.PreferenceUtil;
import com.perfectmemory.camera.R;

/**
 * Home of the camera at 192.168.42.1 that WelcomeActivity opens. It is WifiDirectHomeActivity
 * with the upgrade dialog's buttons handled by FirmwareUpgradeNowListener (upgrade now) and
 * FirmwareRemindLaterListener (remind later).
 */
public class WifiDirectHomeNewActivity extends WifiDirectHomeActivity {

	@Override
	public void showFirewareUpgradeDialog(String upgradeInfo) {
		// The key includes the device's version string, so each new version starts at the default
		// "0" and shows the dialog again.
		if (!PreferenceUtil.getString("ISCLICKCANCEL" + mDeviceInfo.getVersion(), "0").equals("1")) {
			String name = String.format(getString(R.string.has_new_fireware), mDeviceInfo.getName());
			BottomConfirmDialog bcd = new BottomConfirmDialog(getActivity(), name, mContentView, upgradeInfo);
			bcd.setOnConfirmListener(new FirmwareUpgradeNowListener(this, bcd));
			bcd.setOnConcellListener(new FirmwareRemindLaterListener(this, bcd));
			bcd.show();
		}
	}
}
