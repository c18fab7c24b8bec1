/*
 * Shows a paged list of Friend records in one of six modes chosen at construction. Each mode fixes
 * both the row adapter and the NetDiskController request used to fetch pages. The ListBar base
 * asks absLoadData for an item offset; the method turns it into a 1-based page, calls the matching
 * fetch, and hands the reply back through onFetchData. Selection mode uses a separate adapter
 * type, so each of the two listener setters applies to only some modes. Search mode needs
 * setSearchKey before a load runs.
 */
package com.welvirix.bar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.activity.MessageActivity;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.FriendBaseAdapter;
import com.welvirix.adapter.FriendFollowAdapter;
import com.welvirix.adapter.FriendFollowerAdapter;
import com.welvirix.adapter.FriendSpecialFollowAdapter;
import com.welvirix.adapter.SelectFriendBaseAdapter;
import com.welvirix.adapter.SelectFriendFollowAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.List;

public class FriendListBar extends ListBar<Friend> {

    private static final String TAG = "FriendListBar";

    /**
     * Mode codes are used only as switch keys in the constructor and absLoadData; nothing compares
     * them by size, so their numeric order carries no meaning.
     */
    public static final int TYPE_FOLLOWS = 1;
    public static final int TYPE_MY_FOLLOWS = 3;
    public static final int TYPE_FOLLOWERS = 0;
    public static final int TYPE_MY_SPECIAL_FOLLOWS = 2;
    public static final int TYPE_SEARCH = 4;
    public static final int TYPE_SELECT_USERS = 5;

    /**
     * Items per request; absLoadData divides the incoming offset by this to get the page number.
     */
    public static final int PAGE_SIZE = 15;
    private int mFriendType = TYPE_FOLLOWS;
    /**
     * Read only by the follower and follow modes; the other modes call fetchMyFriendList, which
     * takes no user id.
     */
    private int mUserId;
    NetDiskController mNetdisk;
    protected FriendBaseAdapter mAdapter;
    protected SelectFriendBaseAdapter mSelectAdapter;

    /**
     * Exactly one adapter is created: selection mode fills only mSelectAdapter and the other modes
     * only mAdapter, which is why every later use checks for null. A type outside the six codes
     * leaves both null.
     */
    public FriendListBar(Context ct, int favType, int userId) {
        super(ct, 0);
        mUserId = userId;
        mFriendType = favType;
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        switch (favType) {
        case TYPE_FOLLOWERS:
        case TYPE_MY_FOLLOWS:
            mAdapter = new FriendFollowerAdapter(ct);
            break;
        case TYPE_FOLLOWS:
        case TYPE_SEARCH:
            mAdapter = new FriendFollowAdapter(ct);
            break;
        case TYPE_MY_SPECIAL_FOLLOWS:
            mAdapter = new FriendSpecialFollowAdapter(ct);
            break;
        case TYPE_SELECT_USERS:
            mSelectAdapter = new SelectFriendFollowAdapter(ct);
            break;
        }
        // Selection mode leaves mAdapter null, so the select adapter must win here.
        if (mSelectAdapter != null) {
            this.setListAdapter(mSelectAdapter);
        } else {
            this.setListAdapter(mAdapter);
        }
        if (mAdapter != null) {
            // Both adapters get the same loading-more row builder, so paging looks the same in
            // every mode.
            mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
                @Override
                public View onGetView(int position, View convertView, ViewGroup parent) {
                    return initLoadingMoreUi(convertView);

                }
            });
        }
        if (mSelectAdapter != null) {
            mSelectAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
                @Override
                public View onGetView(int position, View convertView, ViewGroup parent) {
                    return initLoadingMoreUi(convertView);

                }
            });
        }
        // The header is inflated once and then reused, but initHeadView still runs on every
        // getView call, so the click listener and the hidden message background are reapplied each
        // time.
        this.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.bar_new_message_cnt, null);
                }
                initHeadView(convertView);
                return convertView;
            }
        });
    }

    /**
     * Has no effect in selection mode, where mAdapter is null.
     */
    public void setPostFuncListner(FriendBaseAdapter.OnFuncClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnFuncClickListener(listener);
        }
    }

    /**
     * Only selection mode has a select adapter; in the other modes the listener is dropped.
     */
    public void setSelectUserFuncListner(SelectFriendBaseAdapter.OnBaseFuncClickListener listener) {
        if (mSelectAdapter != null) {
            mSelectAdapter.setOnFuncClickListener(listener);
        }
    }

    /**
     * Null in every mode except selection.
     */
    public SelectFriendBaseAdapter getSelectAdapter() {
        return mSelectAdapter;
    }

    @Override
    protected void absLoadData(final int offset) {
        // Offsets map to 1-based pages: offset 0 gives page 1 and offset 30 gives page 3. The
        // offset passed back is the page start, so offset 20 gives page 2 and reports 15.
        final int page = offset / PAGE_SIZE + 1;
        switch (mFriendType) {
        case TYPE_FOLLOWERS:
            mNetdisk.fetchFollowerList(mUserId, page, PAGE_SIZE,
                    new NetDiskController.OnFetchFriendListListener() {
                        @Override
                        public void onFetchFriendList(int code, List<Friend> list,
                                int totalRecords) {
                            onFetchData(code, list, (page - 1) * PAGE_SIZE,
                                    totalRecords, null);
                        }
                    });
            break;
        case TYPE_FOLLOWS:
            mNetdisk.fetchFriendList(mUserId, page, PAGE_SIZE,
                    new NetDiskController.OnFetchFriendListListener() {
                        @Override
                        public void onFetchFriendList(int code, List<Friend> list,
                                int totalRecords) {
                            onFetchData(code, list, (page - 1) * PAGE_SIZE,
                                    totalRecords, null);
                        }
                    });
            break;
        // Both "my" modes send the same request without mUserId; only the adapter chosen in the
        // constructor differs.
        case TYPE_MY_SPECIAL_FOLLOWS:
        case TYPE_MY_FOLLOWS:
            mNetdisk.fetchMyFriendList(page, PAGE_SIZE, new NetDiskController.OnFetchFriendListListener() {
                @Override
                public void onFetchFriendList(int code, List<Friend> list, int totalRecords) {
                    onFetchData(code, list, (page - 1) * PAGE_SIZE, totalRecords, null);
                }
            });
            break;
        // Sends whatever mSearchKey holds, with no check, so setSearchKey must be called before
        // the first load.
        case TYPE_SEARCH:
            mNetdisk.fetchUserList(mSearchKey, page, PAGE_SIZE,
                    new NetDiskController.OnFetchFriendListListener() {
                        @Override
                        public void onFetchFriendList(int code, List<Friend> list,
                                int totalRecords) {
                            onFetchData(code, list, (page - 1) * PAGE_SIZE,
                                    totalRecords, null);
                        }
                    });
            break;
        // Same request as the "my" modes; selection differs only in using the select adapter.
        case TYPE_SELECT_USERS:
            mNetdisk.fetchMyFriendList(page, PAGE_SIZE, new NetDiskController.OnFetchFriendListListener() {
                @Override
                public void onFetchFriendList(int code, List<Friend> list, int totalRecords) {
                    onFetchData(code, list, (page - 1) * PAGE_SIZE, totalRecords, null);
                }
            });
            break;
        }
    }

    private String mSearchKey;

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }

    /**
     * These point at the header view bound most recently and are overwritten each time
     * initHeadView runs.
     */
    private TextView tv_message_count;
    private ViewGroup ll_msg_bg;

    private View initHeadView(View convertView) {

        FontManager.changeFonts(convertView);

        tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
        ll_msg_bg = (ViewGroup) convertView.findViewById(R.id.ll_msg_bg);
        tv_message_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        MessageActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The message background is hidden on every bind, whatever the header holds.
        ll_msg_bg.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Only a freshly inflated view gets its text set. A recycled convertView already carries the
     * text and is returned unchanged.
     */
    private View initLoadingMoreUi(View convertView) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }

}
