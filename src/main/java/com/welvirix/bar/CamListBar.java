/*
 * Shows one list of cameras: nearby camera networks found in the Wi-Fi scan first, then cameras
 * from the cloud account, refreshed on a timer. absLoadData rebuilds the direct part from the
 * scan. For a logged-in user it then fetches the cloud list asynchronously, merges the two parts
 * and schedules the next refresh using the current interval. The refresh is a delayed
 * MSG_UPDATE_LIST on the handler, and handleMessage reloads only while mLoopUpdate is true.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.AbsCamAdapter;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.AbsCamData;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CamListBar extends ListBar<AbsCamData> implements HandlerInWeakRef.HandleMessageListener {

    private static final String TAG = "CamListBar";
    public static final int SHORT_INTENAL = 5000;
    public static final int LONG_INTENAL = 30000;
    public static final int AFTER_CHANGE_STATUS_INTERNAL = 15000;
    /**
     * Delay used for the next scheduled refresh: LONG_INTENAL (30000 ms) by default, or
     * SHORT_INTENAL (5000 ms) after setQuickUpdateList.
     */
    private int mIntenal = LONG_INTENAL;

    protected AbsCamAdapter mAdapter;
    CloudController mCloud;
    private static final int PAGE_SIZE = 30;
    /**
     * Checked when the refresh message arrives, not when it is posted.
     */
    public boolean mLoopUpdate = true;
    private final MyHandler mHandler;
    private static final int MSG_UPDATE_LIST = 1;
    /**
     * Assigned only in the cloud callback; the anonymous path reuses whatever it already holds.
     */
    private List<AbsCamData> mCloudCams;
    private List<AbsCamData> mDirectCams;

    public CamListBar(Activity ct) {
        super(ct, 0);
        mHandler = new MyHandler(this);
        mCloud = WelvirixApp.getInstance().getCloudController();
        mAdapter = new AbsCamAdapter(ct);
        setListAdapter(mAdapter);

        // The adapter builds its loading-more row through initLoadingMoreUi.
        mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {

            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
    }

    /**
     * Schedules one refresh after the current interval; each logged-in load then schedules the
     * next.
     */
    public void startLoopUpdateList() {
        mLoopUpdate = true;
        updateCamList(mIntenal);
    }

    public void stopLoopUpdateList() {
        // Only clears the flag. A refresh already posted stays queued, but handleMessage skips it
        // and nothing reschedules, so the loop ends there.
        mLoopUpdate = false;
    }

    public void setQuickUpdateList() {
        // Affects only the next scheduling; a refresh already queued keeps its old delay.
        mIntenal = SHORT_INTENAL;
    }

    public void setLongUpdateList() {
        mIntenal = LONG_INTENAL;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE_LIST:
            if (mLoopUpdate) {
                refreshAllData();
            }
            break;
        }
    }

    public void setFuncListner(AbsCamAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    /**
     * Returns a new list, so later clearData calls do not touch the cached cloud list. It holds
     * only the scanned direct cameras before the first cloud response.
     */
    private List<AbsCamData> getAbsCamList() {
        List<AbsCamData> value = new ArrayList<AbsCamData>();
        if (mDirectCams != null) {
            value.addAll(mDirectCams);
        }
        if (mCloudCams != null) {
            value.addAll(mCloudCams);
        }
        return value;
    }

    public void cleanListCache() {
        mCloud.removeCache(521);
    }

    public void setOnFindNewFirmwareListener(AbsCamAdapter.OnFindNewFirmwareListener ls) {
        mAdapter.setOnFindNewFirmwareListener(ls);
    }

    private void checkUpgradeVersion(final CloudCamListItem cci) {
    }

    @Override
    protected void absLoadData(int offset) {
        // Only scan entries at signal level 3 or 4, out of 0 to 4, become direct cameras and are
        // built with type 0. Cloud cameras are built with type 1.
        List<ScanResult> results = ScanWifiListBar.getWifi(mContext, 3);
        List<AbsCamData> directCams = new ArrayList<AbsCamData>();
        for (int i = 0; i < results.size(); i++) {
            ScanResult item = results.get(i);
            if (android.net.wifi.WifiManager.calculateSignalLevel(item.level, 5) > 2) {
                directCams.add(new AbsCamData(0, item));
            }

        }
        mDirectCams = directCams;

        // Anonymous users skip the cloud call and get only direct cameras, and this path schedules
        // no next refresh.
        if (!mCloud.getLoginInfo().getUsername().equals("anonymous")) {
            mCloud.camGetCameralist(new CloudController.OnCamGetCameralistListener() {

                @Override
                public void onCamGetCameralist(final int code, final ArrayList<CloudCamListItem> items) {
                    final ArrayList<AbsCamData> allCloudCams = new ArrayList<AbsCamData>();
                    // Only code 1 fills the cloud list and sends the broadcasts. Any other code
                    // leaves allCloudCams empty, which drops earlier cloud cameras from the list,
                    // and that code is still passed on to onFetchData.
                    if (code == 1) {
                    	int onLineCamCnt=0;
                        for (int i = 0; i < items.size(); i++) {
                            CloudCamListItem item = items.get(i);
                            // Any status other than 0 counts as online. Example: statuses 0, 2 and
                            // 1 give an online count of 2 and an all-camera count of 3.
                            if (item.getStatus() != 0) {
                                onLineCamCnt++;
                                checkUpgradeVersion(item);
                            }
                            allCloudCams.add(new AbsCamData(1, item));
                        }

                		// Both counts are broadcast on every successful response, even when they
                		// have not changed.
                		Intent intent = new Intent("ACTION_NEW_ONLINE_CAM");
                		intent.putExtra("EXTRA_NEW_ONLINE_CAM_VALUE", onLineCamCnt);
                		WelvirixApp.getInstance().sendBroadcast(intent);
                		
                		int allCamCnt = items.size();
                		Intent intent2 = new Intent("ACTION_ALL_CAM_COUNT");
                		intent2.putExtra("EXTRA_ALL_CAM_COUNT_VALUE", allCamCnt);
                		WelvirixApp.getInstance().sendBroadcast(intent2);
                    }

                    mCloudCams = allCloudCams;

                    // The merged list is built before clearData, and the next refresh is queued
                    // only after the data has been delivered.
                    final List<AbsCamData> allCams = getAbsCamList();
                    clearData();
                    onFetchData(code, allCams, 0, allCams.size(), null);

                    updateCamList(mIntenal);

                }
            });

        } else {
            clearData();
            final List<AbsCamData> allCams = getAbsCamList();
            onFetchData(1, allCams, 0, allCams.size(), null);

        }

    }

    public void updateCamList(int millseconds) {
        // Removing first keeps at most one refresh queued, so repeated calls push the refresh
        // later instead of stacking it.
        mHandler.removeMessages(MSG_UPDATE_LIST);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, millseconds);
    }

    private View initLoadingMoreUi(View convertView) {
        // Inflated once per row view; a recycled row keeps its loading text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }

    static class MyHandler extends HandlerInWeakRef {
        public MyHandler(HandlerInWeakRef.HandleMessageListener listener) {
            super(listener);
        }
    }
}
