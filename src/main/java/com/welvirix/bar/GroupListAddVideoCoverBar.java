/*
 * Offers cover choices for a video as a grid of strings, each joining the video's file id and a
 * time offset with a comma. The constructor reads a NetdiskFile from the Bundle under "mNetFile"
 * and builds ten offsets from its media duration. absLoadRealData then hands that fixed list to
 * the base as one result with code 1. genUiList packs the strings into rows of num_cols.
 */
package com.welvirix.bar;

import android.content.Context;
import android.os.Bundle;

import com.welvirix.adapter.GroupListCoverAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.NetdiskFileListAsyncHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.SnapshotInfo;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAddVideoCoverBar extends GroupListBar<String> implements ListEditController {

    NetDiskController mNetdisk;
    CloudController mCloud;
    private ArrayList<String> mList;
    private ArrayList<SnapshotInfo> snapList;
    private ArrayList<Integer> timeList;
    /**
     * Offsets accumulate across calls to random(), so each one builds on the previous one.
     */
    int timeOffset = 0;
    private NetdiskFile mNetFile;
    private String videoFileId;
    private int videoMediaDuration;
    int random;
    private Bundle mVideoBundle;
    private int mCode;
    private int pendingIndex;

    public GroupListAddVideoCoverBar(Context ct, Bundle bundle) {
        super(ct, new GroupListCoverAdapter(ct));
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mCloud = WelvirixApp.getInstance().getCloudController();
        mVideoBundle = bundle;
        snapList = new ArrayList<SnapshotInfo>();
        timeList = new ArrayList<Integer>();
        mList = new ArrayList<String>();
        // Math.random() * 41 + 10, cast to int, gives a value from 10 to 50 inclusive.
        random = (int) (Math.random() * 41 + 10);
        init();
        setAsyncHelper(new NetdiskFileListAsyncHelper(ct));
    }

    private void init() {
        // Without a "mNetFile" entry the list stays empty and the grid loads with no items.
        if (mVideoBundle.get("mNetFile") != null) {
            mNetFile = (NetdiskFile) mVideoBundle.get("mNetFile");
            videoFileId = "" + mNetFile.getId();
            videoMediaDuration = mNetFile.getMediaDuration();
            mList.addAll(random(null, videoMediaDuration));
        }
    }

    @Override
    protected void absLoadRealData(final int cur_page, final int page_size) {
        // Every load reports the same fixed list, whatever cur_page is, with its size as the
        // total.
        onFetchRealData(1, mList, cur_page, mList.size());
    }

    @Override
    public List<GroupViewItem> genUiList(List<String> list) {
        List<GroupViewItem> newList = new ArrayList<GroupViewItem>();

        GroupViewItem curViewItemStacks = null;

        for (int i = 0; i < list.size(); i++) {
            String org_item = list.get(i);

            // The first string opens the first row. Later strings fill that row up to num_cols
            // before a new row starts.
            if (i == 0) {
                if (curViewItemStacks != null) {
                    newList.add(curViewItemStacks);
                }
                curViewItemStacks = new GroupViewItem(org_item);
            } else {
                final int num_cols = mContext.getResources().getInteger(R.integer.num_cols);
                if (curViewItemStacks.files.size() == num_cols) {
                    newList.add(curViewItemStacks);
                    curViewItemStacks = new GroupViewItem(org_item);
                } else {
                    curViewItemStacks.addFile(org_item);
                }
            }
        }

        if (curViewItemStacks != null) {
            newList.add(curViewItemStacks);
        }
        return newList;

    }

    /**
     * Recurses before sending, so requests go out from index 5 down to the given index. timeList
     * must hold an entry at each of those indexes. Each reply appends its SnapshotInfo to snapList
     * and overwrites mCode, so snapList follows the order in which replies arrive.
     */
    private void fetchSnapshotInfo(int index) {
        if (index < 5) {
            fetchSnapshotInfo(index + 1);
        }
        mNetdisk.findVideoSnapshotInfo2(videoFileId,timeList.get(index),
                new NetDiskController.OnFindVideoSnapshotInfoListener() {
                    @Override
                    public void onFindVideoSnapshotInfo(int code, SnapshotInfo snapshotInfo) {
                        snapList.add(snapshotInfo);
                        mCode = code;
                    }
                });

    }

    /**
     * Splits the duration into r steps, with r from 10 to 50, and takes the first ten step ends.
     * With duration 1000 and r 20, each step is 50, giving offsets 50 to 500. Integer division
     * gives a step of 0 when the duration is below r.
     */
    private ArrayList<String> random(ArrayList<String> mlist, int timelengeh) {
        ArrayList<String> list = new ArrayList<String>();
        int r = (int) (Math.random() * 41 + 10);
        for (int i = 0; i < 10; i++) {
            timeOffset += timelengeh / r;
            list.add(videoFileId + "," + timeOffset);
        }
        return list;
    }

}
