/*
 * Pages the user's own posts from the netdisk controller, fifteen per request, filtered by
 * attached object type, which starts at -1. isExceptChannel chooses the plain fetch when it is 0
 * and the except-channel fetch when it is 1; any other value sends no request. Loading can be
 * switched off, which clears the list and makes each later load clear it again and return.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;

import java.util.List;

public class MyPostListBar extends PostBaseListBar {
	NetDiskController mNetdisk;
    private int mAttachedObjectTypeFilter;
    private static final int PAGE_SIZE = 15;

    private int isExceptChannel;
    private boolean mEnableLoadData;

    public int getIsExceptChannel() {
        return isExceptChannel;
    }

    /**
     * Only stores the mode; it applies from the next load.
     */
    public void setIsExceptChannel(int isExceptChannel) {
        this.isExceptChannel = isExceptChannel;
    }

    public MyPostListBar(Context ct) {
        super(ct);
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mAttachedObjectTypeFilter = -1;
        isExceptChannel = 0;
        mEnableLoadData = true;
    }

    public void setObjectTypeFilter(int type){
        mAttachedObjectTypeFilter = type;
        // Old rows are cleared before the reload, so posts from the previous filter do not stay in
        // the list.
        super.clearData();
        this.refreshAllData();
    }

    public void enableLoadData(boolean value){
        mEnableLoadData = value;
        if(!mEnableLoadData){
            // Disabling clears the list at once; re-enabling does not reload by itself.
            super.clearData();
        }
    }

    @Override
    protected void absLoadData(final int offset) {
        if(!mEnableLoadData){
            super.clearData();
            return;
        }
        // Offset 0 gives page 1, and offsets 15 to 29 give page 2.
        final int page = offset / PAGE_SIZE + 1;
        if (isExceptChannel == 0) {
            mNetdisk.fetchMyPostList(mAttachedObjectTypeFilter, page, PAGE_SIZE, new NetDiskController.OnFetchPostListListener() {

                        @Override
                        public void onFetchPostList(int code, List<Post> publicfileList,
                                                    int totalRecord) {
                            // Reports the start of the page rather than the requested offset:
                            // offset 20 is page 2, reported as 15.
                            onFetchData(code, publicfileList, (page - 1) * PAGE_SIZE,
                                    totalRecord, null);
                        }
                    });
        } else if(isExceptChannel == 1){
            mNetdisk.fetchMyPostListExceptChannel(new Long(-1), mAttachedObjectTypeFilter,
                    page, PAGE_SIZE, 1, new NetDiskController.OnFetchPostListListener() {

                        @Override
                        public void onFetchPostList(int code, List<Post> publicfileList,
                                                    int totalRecord) {
                            onFetchData(code, publicfileList, (page - 1) * PAGE_SIZE,
                                    totalRecord, null);
                        }
                    });
        }


    }
}
