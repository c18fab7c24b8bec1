/*
 * Loads the posts of one special column, chosen by objectId, from the NetDiskController.
 * Successful results are recorded in LocalFavList, and every result is passed to
 * ListBar.onFetchData.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.LocalFavList;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;

import java.util.List;

public class SpecialColumnListBar extends PostBaseListBar {

    private static final int PAGE_SIZE = 15;

    Context ct;

    NetDiskController mNetdisk;

    /**
     * Column id sent with each fetch; it stays 0 until setOID or the two-argument constructor sets
     * it.
     */
    int objectId;

    public SpecialColumnListBar(Context ct) {
        super(ct);
        this.ct = ct;
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
    }

    public SpecialColumnListBar(Context ct, int favType) {
        super(ct);
        objectId = favType;
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
    }

    public void setOID(int id) {
        objectId = id;
    }

    @Override
    protected void absLoadData(final int offset) {
        // Integer division snaps the offset to a page of 15: offset 20 gives page 2, so the result
        // is placed at (2-1)*15 = 15.
        final int page = offset / PAGE_SIZE + 1;
        mNetdisk.fetchSpecialColumnPost(objectId, -1, new NetDiskController.OnFetchPostListListener() {
            @Override
            public void onFetchPostList(int code, List<Post> post, int totalRecords) {
                if (code == 1) {
                    // Only a successful result is added to LocalFavList and saved; the post list
                    // and code are forwarded in every case.
                    LocalFavList.getInstance().addList(post);
                    LocalFavList.getInstance().saveList();
                }
                onFetchData(code, post, (page - 1) * PAGE_SIZE, totalRecords, null);

            }
        });
    }

}
