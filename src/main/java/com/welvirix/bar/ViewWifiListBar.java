/*
 * Lists the Wi-Fi networks saved for the logged-in user. The constructor binds a SavedWiFiData to
 * the user id taken from the cloud controller's login info. Each load reads the full saved list
 * from preferences and hands it to ListBar as one batch.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.adapter.ViewWifiAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.SavedWiFiData;
import com.midenor.boss.model.SavedWifi;

import java.util.List;

public class ViewWifiListBar extends ListBar<SavedWifi> {
    protected ViewWifiAdapter mAdapter;
    SavedWiFiData mSavedWiFiData;

    public ViewWifiListBar(Context ct) {
        super(ct, 0);
        mAdapter = new ViewWifiAdapter(ct);
        setListAdapter(mAdapter);

        mSavedWiFiData = new SavedWiFiData(WelvirixApp.getInstance().getCloudController()
                                           .getLoginInfo()
                                           .getUserId());
    }

    @Override
    protected void absLoadData(int startOffset) {
        // startOffset is ignored; the complete stored list is returned on every load.
        List<SavedWifi> list = mSavedWiFiData.getListFromPref();
        onFetchData(1, list, 0, list.size(), null);
    }


}
