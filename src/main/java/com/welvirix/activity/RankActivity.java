/*
 * Shows the monthly ranking screen: the signed-in user's portrait, name, rank badge, points and
 * monthly position in a header, with a ranked list below that supports follow and unfollow.
 * onCreate binds the views, builds a transparent title bar, asks the netdisk controller for the
 * logged-in user's record and attaches a RankListBar whose row actions go to mOnClickFriendFunc.
 * Follow and unfollow update the row first, then call the server and undo the change if the result
 * code is not 1. The title bar's progress indicator is shown before each server call and hidden in
 * that call's callback.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.adapter.RankListAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.RankListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserHeadBar;
import com.perfectmemory.camera.R;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;

import java.util.List;

public class RankActivity extends BaseActivity {
    /****************** resource objects ********************/
    ViewGroup head_container, main_container, title_container, mainsub_container;

    TextView tv_name, tv_points, tv_rank;

    ImageView iv_rank, iv_portrait;

    /****************** ui objects ********************/
    private TitleBar mTitleBar;
    private UserHeadBar mUserHeadBar;
    RankListBar mRankListBar;

    /**
     * Option 0 closes the screen, keeping the current view still while this one slides out to the
     * right; every other option is ignored.
     */
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

        @Override
        public void clickFunc(View v, int option) {
            switch (option) {
                case 0:
                    RankActivity.this.finish();
                    RankActivity.this.overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Rank taps do nothing here; level taps explain how to level up.
     */
    UserHeadBar.OnBottomClickFunc mOnBottomClickFunc = new UserHeadBar.OnBottomClickFunc() {

        @Override
        public void onClickRank(View v) {

        }

        @Override
        public void onClickLevel(View v) {
            alertMessage(R.string.membership_howtolevelup);
        }

    };

    /**
     * Result code 1 means success throughout this class; only the first returned entry is used to
     * fill the header.
     */
    NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {

        @Override
        public void onFetchFriendList(int err, List<Friend> friendList, int totalRecord) {
            // The size check keeps get(0) from throwing on an empty result; on failure or an empty
            // list the header keeps whatever the layout shows.
            if (err == 1 && friendList.size()>0) {
                tv_name.setText(""+friendList.get(0).getUserName());
                ViewUtil.initUserRank(iv_rank, friendList.get(0));
                tv_points.setText(getResources().getString(R.string.membership_points) + ":  " + friendList.get(0).getMonthlyRating());
                tv_rank.setText(getResources().getString(R.string.membership_month_rank) + ":  " + friendList.get(0).getPosition());
            }
        }
    };

    RankListAdapter.OnFuncClickListener mOnClickFriendFunc = new RankListAdapter.OnFuncClickListener() {

        @Override
        public void onClickShotImage(final Friend data) {
            ActivityUtil.startUserPostsActivity(getActivity(), data
                    .getUserName(), data.getId());
        }

        // Updates the row before the server answers so the button changes at once; the callback
        // reverts it on failure.
        @Override
        public void onClickAdd(View v, final Friend data) {
            data.setIsMyFriend(true);
            mRankListBar.notifyDataSetChanged();
            mTitleBar.showProgressBar();
            WelvirixApp.getInstance().getNetdiskController().addFriend(data.getId(), new NetDiskController.OnCommonResListener() {

                @Override
                public void onCommonRes(int err) {
                    mTitleBar.hideProgressBar();
                    // Any code other than 1 is shown as a cloud error, and the flag goes back to
                    // false so the row again offers follow.
                    if (err != 1) {
                        AlertDialogHelper.showCloudError(getActivity(), err);
                        data.setIsMyFriend(false);
                        mRankListBar.notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public void onClickIitem(Friend data) {

        }

        // Unfollow waits for the confirmation dialog's listener, then follows the same
        // update-first, revert-on-error pattern as onClickAdd with the flag values swapped.
        @Override
        public void onClickRemove(View v, final Friend data) {
            AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.sure_to_unfollow,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            data.setIsMyFriend(false);
                            mRankListBar.notifyDataSetChanged();
                            mTitleBar.showProgressBar();
                            WelvirixApp.getInstance().getNetdiskController().removeFriend(data.getId(), new NetDiskController.OnCommonResListener() {

                                @Override
                                public void onCommonRes(int err) {
                                    mTitleBar.hideProgressBar();
                                    // On failure the row is marked as a friend again, so the list
                                    // matches the server's unchanged state.
                                    if (err != 1) {
                                        AlertDialogHelper.showCloudError(getActivity(), err);
                                        data.setIsMyFriend(true);
                                        mRankListBar.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the root of activity_rank to be a PullToFlyLinearLayout; any other
        // root type throws a ClassCastException here.
        PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_rank, null);
        setContentView(contentView);
        title_container = (ViewGroup) contentView.findViewById(R.id.ll_title_container);
        mainsub_container = (ViewGroup) contentView.findViewById(R.id.ll_mainsub);
        tv_name = (TextView)contentView.findViewById(R.id.tv_name);
        tv_points = (TextView)contentView.findViewById(R.id.tv_points);
        tv_rank = (TextView)contentView.findViewById(R.id.tv_rank);
        iv_rank = (ImageView)contentView.findViewById(R.id.iv_rank);
        iv_portrait = (ImageView)contentView.findViewById(R.id.iv_portrait);

        // Uses the same login info as the fetch below; both calls dereference it directly, so it
        // must be available before this screen opens.
        showPortrait(WelvirixApp.getInstance().getCloudController().getLoginInfo(), iv_portrait);

        // The title bar is attached to the title container and given the runner, which turns its
        // option 0 into closing the screen.
        mTitleBar = new TitleBar(getActivity());
        mTitleBar.attachTitleBar(title_container);
        mTitleBar.setTitle(R.string.membership_month_rank, false);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
        mTitleBar.setRightIconRes(R.color.trans0);
        mTitleBar.setTitleBarRunner(runner);

        mRankListBar = new RankListBar(getActivity());
        mRankListBar.setPostFuncListner(mOnClickFriendFunc);

        // The reply arrives in mOnFetchFollowerListener, which fills the name, badge, points and
        // rank views bound above, so those views must be found before this call.
        WelvirixApp.getInstance().getNetdiskController().fetchUserList(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId(),1,1, mOnFetchFollowerListener);

        // The list view is placed in the container before initData so the bar's content view is
        // already attached when its data loads.
        mainsub_container.addView(mRankListBar.getContentView());
        mRankListBar.initData();
    }

    /**
     * Shows informational text through the fail-dialog helper with just a string resource.
     */
    private void alertMessage(int strID) {
        AlertDialogHelper.showWelvirixFailDialog(this, strID);
    }


    /**
     * Builds the portrait URL from the user id and avatar hash and binds it with the default
     * portrait drawable, keying the image cache on the user id plus the suffix "rank".
     */
    private void showPortrait(UserInfo userInfo, ImageView iv_portrait){
        String url = HeadPortraitUtil.getPublicURL(userInfo.getUserId() + "",
                userInfo.getAvatarPicHash());
        WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, url,
                R.drawable.p_user_default_portrait, -1, -1,
                HeadPortraitUtil.getNewCacheId(userInfo.getUserId() + "rank"), false, true);
    }

}
