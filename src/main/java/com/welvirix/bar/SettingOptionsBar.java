/*
 * Shows the signed-in user's cloud cameras whose status is non-zero and can reload that list on a
 * timer. absLoadData fetches the list through the shared CloudController and hands the filtered
 * result to ListBar.onFetchData. Each fetch callback then calls updateCamList, which queues a
 * delayed message on mHandler. When that message reaches handleMessage and mLoopUpdate is still
 * true, refreshAllData is called, so startLoopUpdateList begins the cycle and stopLoopUpdateList
 * makes the next tick do nothing.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.CouldCamAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class SettingOptionsBar extends ListBar<CloudCamListItem> implements
        HandlerInWeakRef.HandleMessageListener {

    private static final int MSG_UPDATE_LIST = 1;

    private static final int PAGE_SIZE = 30;

    /**
     * Delay in milliseconds used whenever the update is rescheduled. Switching between
     * SHORT_INTENAL (5000) and LONG_INTENAL (30000) only affects the next scheduling, not a
     * message already queued.
     */
    private int mIntenal = LONG_INTENAL;

    public static final int SHORT_INTENAL = 5000;

    public static final int LONG_INTENAL = 30000;

    public static final int AFTER_CHANGE_STATUS_INTERNAL = 15000;

    /**
     * Read when the delayed message arrives. Clearing it does not remove a queued message; it only
     * makes handleMessage skip the refresh.
     */
    public boolean mLoopUpdate = true;

    /**
     * Built with this bar as its HandleMessageListener, so messages queued here are handled by
     * handleMessage below.
     */
    private final MyHandler mHandler = new MyHandler(this);

    static class MyHandler extends HandlerInWeakRef {
        public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
            super(obj);
        }
    }

    CloudController mCloud = WelvirixApp.getInstance().getCloudController();

    protected CouldCamAdapter mAdapter;

    public SettingOptionsBar(Activity ct) {
        super(ct, 0);
        mAdapter = new CouldCamAdapter(ct);
        setListAdapter(mAdapter);
        // Gives the adapter a callback that builds the loading-more row through initLoadingMoreUi.
        mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {

            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }

        });
    }

    public void startLoopUpdateList() {
        mLoopUpdate = true;
        // Schedules the first update after the current delay rather than refreshing at once.
        updateCamList(mIntenal);
    }

    public void stopLoopUpdateList() {
        mLoopUpdate = false;
    }

    public void setQuickUpdateList() {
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

    public void setFuncListner(CouldCamAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    public void cleanListCache() {
        mCloud.removeCache(521);
    }

    public void setOnFindNewFirmwareListener(CouldCamAdapter.OnFindNewFirmwareListener ls) {
        mAdapter.setOnFindNewFirmwareListener(ls);
    }

    @Override
    protected void absLoadData(final int offset) {
        // For the literal user name anonymous, an empty successful result is reported with no
        // camera-list request and no rescheduling, so the timed loop stops there.
        if (!mCloud.getLoginInfo().getUsername().equals("anonymous")) {
            mCloud.camGetCameralist(new CloudController.OnCamGetCameralistListener() {

                @Override
                public void onCamGetCameralist(int code, ArrayList<CloudCamListItem> obj) {
                    // only cameras with a non-zero status are listed
                    ArrayList<CloudCamListItem> onlineCams = new ArrayList<CloudCamListItem>();
                    // On any code other than 1 the list stays empty, but the code is still
                    // forwarded so onFetchData sees the failure.
                    if (code == 1) {
                        for (int i = 0; i < obj.size(); i++) {
                            CloudCamListItem item = obj.get(i);
                            if (item.getStatus() != 0) {
                                onlineCams.add(item);
                            }
                        }
                    }
                    // The offset is ignored: the whole filtered list goes in as one page at 0 with
                    // its own size as the total. For example, 5 cameras with 2 at status 0 give 3
                    // rows and a total of 3.
                    onFetchData(code, onlineCams, 0, onlineCams.size(), null);
                    // Rescheduling from the callback keeps the loop going after every fetch,
                    // whether it succeeded or not.
                    updateCamList(mIntenal);
                }
            });
        } else {
            onFetchData(1, new ArrayList<CloudCamListItem>(), 0, 0,
                    null);
        }
    }

    public void updateCamList(int millseconds) {
        // Removing first keeps at most one pending update, so repeated calls push the update back
        // instead of stacking refreshes.
        mHandler.removeMessages(MSG_UPDATE_LIST);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, millseconds);
    }

    private View initLoadingMoreUi(View convertView) {
        // The row is inflated and labelled only for a fresh view; a recycled view is returned as
        // is, already carrying the loading text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }
}
