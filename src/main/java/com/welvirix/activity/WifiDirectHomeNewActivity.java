package com.welvirix.activity;

import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.util.PreferenceUtil;
import com.perfectmemory.camera.R;

/**
 * Home of the camera at 192.168.42.1 that WelcomeActivity opens. It is WifiDirectHomeActivity
 * with the upgrade dialog's buttons handled by WifiDirectHomeNewActivity$26 (upgrade now) and
 * WifiDirectHomeNewActivity$27 (remind later).
 */
public class WifiDirectHomeNewActivity extends WifiDirectHomeActivity {

	@Override
	public void showFirewareUpgradeDialog(String upgradeInfo) {
		if (!PreferenceUtil.getString("ISCLICKCANCEL" + mDeviceInfo.getVersion(), "0").equals("1")) {
			String name = String.format(getString(R.string.has_new_fireware), mDeviceInfo.getName());
			BottomConfirmDialog bcd = new BottomConfirmDialog(getActivity(), name, mContentView, upgradeInfo);
			bcd.setOnConfirmListener(new WifiDirectHomeNewActivity$26(this, bcd));
			bcd.setOnConcellListener(new WifiDirectHomeNewActivity$27(this, bcd));
			bcd.show();
		}
	}
}
