/*
 * Lets the user pick friends from FriendListBar's list, while a horizontal strip shows the users
 * currently checked. Both views read the selection from the static list
 * SelectFriendBaseAdapter.mSelectFriend, which outlives this activity. Each check change and each
 * strip tap rebinds the strip from that list. initView must run before the title and friend bars
 * are set up, because they attach to the containers it looks up.
 */
package com.welvirix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welvirix.adapter.CheckedSelectUserAdapter;
import com.welvirix.adapter.SelectFriendBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.FriendListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.midenor.cloud.ctrl.CloudController;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meetme.android.horizontallistview.HorizontalListView;

public class SelectUsersActivity extends BaseActivity {

    public static String TAG = "SelectUsersActivity";

    private TitleBar mTitleBar;
    private PullToRefreshListView mPullToRefreshListView;
    private HorizontalListView mHorizonListView;

    protected CloudController mCloud = null;

    private CheckedSelectUserAdapter mCheckedAdapter;

    private FriendListBar mFriendListBar;

    private ViewGroup rl_title_container;
    private ViewGroup rl_list_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.perfectmemory.camera.R.layout.activity_select_users);

        initView();
        initTitleBar();
        initFriendListBar();
        disAbleSwipeBack();
    }

    private void initView() {

        rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
        rl_list_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_list_container);
        mHorizonListView = (HorizontalListView) findViewById(com.perfectmemory.camera.R.id.hlv_user_headview_list);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(com.perfectmemory.camera.R.id.lv_user_list);
        mCheckedAdapter = new CheckedSelectUserAdapter(this);
        // The shared selection may be null before any friend has been checked, and the strip then
        // starts empty.
        if (SelectFriendBaseAdapter.mSelectFriend != null) {
            mCheckedAdapter.setData(SelectFriendBaseAdapter.mSelectFriend);
        }
        mHorizonListView.setAdapter(mCheckedAdapter);
        // Tapping a user in the strip removes that position from the friend list's selection, then
        // rebinds the strip so the two views agree.
        mHorizonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mFriendListBar.getSelectAdapter().removeSelectData(position);
                mCheckedAdapter
                        .setData(SelectFriendBaseAdapter.mSelectFriend);
            }
        });


    }

    public void initTitleBar() {
        mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle(com.perfectmemory.camera.R.string.select_users, false);
        mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
        mTitleBar.setRightText(com.perfectmemory.camera.R.string.done);
        mTitleBar.attachTitleBar(rl_title_container);
        mTitleBar.setTitleBarRunner(runner);
    }

    /**
     * Option 0 (the left arrow) and option 2 (the Done text) both close the page with the same
     * slide-out. The selection is left in the shared static list.
     */
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        public void clickFunc(View v, int titleOption) {
            switch (titleOption) {
                case 0: {
                    finish();
                    overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
                    break;
                }
                case 2: {
                    finish();
                    overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void initFriendListBar() {
        // The friend list is built for the logged-in user's id from the cloud login info. The
        // check listener is set before initData so that no check change is missed.
        mFriendListBar = new FriendListBar(this.getActivity(), 5, WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId());
        rl_list_container.addView(mFriendListBar.getContentView());
        mFriendListBar.setSelectUserFuncListner(mOnClickFriendFunc);
        mFriendListBar.initData();
    }

    /**
     * Called when a friend is checked or unchecked; it rebinds the strip to the shared selection.
     */
    SelectFriendBaseAdapter.OnBaseFuncClickListener mOnClickFriendFunc = new SelectFriendBaseAdapter.OnBaseFuncClickListener() {

        @Override
        public void onClickCheck() {
            mCheckedAdapter
                    .setData(SelectFriendBaseAdapter.mSelectFriend);
        }
    };

}
