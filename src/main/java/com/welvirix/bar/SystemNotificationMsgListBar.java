/*
 * Lists the current user's system notification messages in pages of 30. absLoadData asks the
 * shared NetDiskController for the messages and forwards the code, messages and total to
 * ListBar.onFetchData at a start position derived from the requested offset. The adapter's
 * loading-more row is built by initLoadingMoreUi, and msgState is a value held for callers that
 * loading does not read.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.SystemNotificationMessageAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.StytemNotificationMsg;
import com.perfectmemory.camera.R;

import java.util.List;

public class SystemNotificationMsgListBar extends ListBar<StytemNotificationMsg> {

    private static final int PAGE_SIZE = 30;

    private int msgState = 0;

    protected SystemNotificationMessageAdapter mAdapter;

    NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();

    public SystemNotificationMsgListBar(Context ct) {
        super(ct, 2);
        mAdapter = new SystemNotificationMessageAdapter(ct);
        setListAdapter(mAdapter);
        mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }

        });
    }

    public void setPostFuncListner(SystemNotificationMessageAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    /**
     * Asks the NetDiskController to remove one of its cache entries, chosen by a fixed key.
     */
    public void cleanListCache() {
        mNetdisk.removeCache(4);
    }

    @Override
    protected void absLoadData(final int offset) {
        // The offset is rounded down to a page of 30: offset 45 gives page 2, so the results are
        // placed at (2-1)*30 = 30.
        final int page = offset / PAGE_SIZE + 1;
        mNetdisk.fetchNotificationListByUser(2,
                new NetDiskController.OnFetchSysNotificationListListener() {

                    @Override
                    public void onFetchSysNotificationList(int code, List<StytemNotificationMsg> listResult,
                            int totalRecords) {
                        // The code is passed through unchecked, so failures are handled by
                        // onFetchData rather than here.
                        onFetchData(code, listResult, (page - 1) * PAGE_SIZE, totalRecords, null);
                    }
                });
    }

    private View initLoadingMoreUi(View convertView) {
        // The view is inflated and labelled only when none is recycled; a reused view already
        // shows the loading text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }

    public void setMsgState(int state) {
        msgState = state;
    }

    public int getMsgState() {
        return msgState;
    }

}
