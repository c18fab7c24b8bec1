/*
 * Shows two swipeable friend lists under a title bar: the friend list on page 0 and the special
 * list on page 1. The title bar's option tabs and the pager stay in step. Each list reports row
 * taps to its own listener object. That listener flips the friend's flag on screen at once and
 * asks the netdisk controller to make the change. If the reply code is anything but 1, it shows an
 * error dialog and undoes the flip. Selecting a page reloads that page's list, and the back key,
 * title option 0 and a pull in direction 1 all close the screen with the same slide-out animation.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.FriendBaseAdapter;
import com.welvirix.bar.FriendListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.font.FontManager;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

public class MyFollowsActivity extends WelvirixOnlineBaseActivity {

    private FriendListBar mSpecialFriendBar;
    private FriendListBar mFriendListBar;

    private ViewPager vp_settings;

    private TitleBar mTitleBar;

    /**
     * Handles row actions for the special list on page 1, where add and remove toggle isSpecial
     * between 1 and 0 before the server answers.
     */
    FriendBaseAdapter.OnFuncClickListener mOnClickSpecialFriendFunc = new FriendBaseAdapter.OnFuncClickListener() {

        @Override
        public void onClickUserInfo(final Friend item) {
            ActivityUtil.startUserPostsActivity(getActivity(), item.getUserName(), item.getId());
        }

        @Override
        public void onClickShotImage(Friend item) {
        }

        @Override
        public void onClickAdd(View view, final Friend item) {
            // The flag is set and the list redrawn before the request, so the row changes at once;
            // the callback below restores 0 if the reply is not code 1.
            item.setIsSpecial(1);
            mSpecialFriendBar.notifyDataSetChanged();
            mTitleBar.showProgressBar();
            mNetdisk.modifyFriendIsSpecial(item.getId(), 1, new NetDiskController.OnCommonResListener() {

                @Override
                public void onCommonRes(int errCode) {
                    // The progress bar shown before the request is hidden on every reply, success
                    // or not.
                    mTitleBar.hideProgressBar();
                    // Code 1 is the only success value, and the change already on screen is kept.
                    if (errCode == 1) {
                    } else {
                        AlertDialogHelper.showCloudError(getActivity(), errCode);
                        item.setIsSpecial(0);
                        mSpecialFriendBar.notifyDataSetChanged();
                    }
                }
            });

        }

        // Mirror of onClickAdd: clears the flag first and sets it back to 1 if the reply is
        // anything but 1.
        @Override
        public void onClickRemove(View view, final Friend item) {
            item.setIsSpecial(0);
            mSpecialFriendBar.notifyDataSetChanged();
            mTitleBar.showProgressBar();
            mNetdisk.modifyFriendIsSpecial(item.getId(), 0, new NetDiskController.OnCommonResListener() {

                @Override
                public void onCommonRes(int errCode) {
                    mTitleBar.hideProgressBar();
                    if (errCode == 1) {
                    } else {
                        AlertDialogHelper.showCloudError(getActivity(), errCode);
                        item.setIsSpecial(1);
                        mSpecialFriendBar.notifyDataSetChanged();
                    }
                }
            });

        }

    };


    /**
     * Handles row actions for the friend list on page 0; adding takes effect at once, while
     * removing asks for confirmation first.
     */
    FriendBaseAdapter.OnFuncClickListener mOnClickFriendFunc = new FriendBaseAdapter.OnFuncClickListener() {

        @Override
        public void onClickUserInfo(final Friend item) {
            ActivityUtil.startUserPostsActivity(getActivity(), item.getUserName(), item.getId());
        }

        @Override
        public void onClickShotImage(Friend item) {
        }

        // Same optimistic pattern as the special list, but through addFriend, with isMyFriend
        // reverted to false on a failing code.
        @Override
        public void onClickAdd(View view, final Friend item) {
            item.setIsMyFriend(true);
            mFriendListBar.notifyDataSetChanged();
            mTitleBar.showProgressBar();

            mNetdisk.addFriend(item.getId(), new NetDiskController.OnCommonResListener() {

                @Override
                public void onCommonRes(int errCode) {
                    mTitleBar.hideProgressBar();
                    if (errCode == 1) {
                    } else {
                        AlertDialogHelper.showCloudError(getActivity(), errCode);
                        item.setIsMyFriend(false);
                        mFriendListBar.notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public void onClickRemove(View view, final Friend item) {
            // Nothing changes until the confirmation dialog calls this listener; only then is the
            // friend unmarked and removeFriend sent.
            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    item.setIsMyFriend(false);
                    mFriendListBar.notifyDataSetChanged();
                    mTitleBar.showProgressBar();

                    mNetdisk.removeFriend(item.getId(), new NetDiskController.OnCommonResListener() {

                        @Override
                        public void onCommonRes(int errCode) {
                            mTitleBar.hideProgressBar();
                            if (errCode == 1) {
                            } else {
                                AlertDialogHelper.showCloudError(getActivity(), errCode);
                                // A failed removal marks the friend again so the row matches the
                                // server.
                                item.setIsMyFriend(true);
                                mFriendListBar.notifyDataSetChanged();
                            }
                        }
                    });

                }
            };

            AlertDialogHelper.showConfirmDialog(getActivity(),
                    R.string.title_hint, R.string.sure_to_unfollow,
                    buttonListener);
        }
    };

    /**
     * A tapped title option turns the pager to the page with the same index, so the option order
     * set in onCreate must match the page order.
     */
    private TitleBar.OptionTitleFunctionRunner optionRunner = new TitleBar.OptionTitleFunctionRunner() {

        @Override
        public void clickOption(View v, int titleOption) {
            vp_settings.setCurrentItem(titleOption);
        }
    };

    /**
     * Keeps the title option in step with swipes and reloads the newly shown list every time its
     * page is selected.
     */
    ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mTitleBar.setCurOption(position);
            if (position == 0) {
                if (mFriendListBar != null) {
                    mFriendListBar.initData();
                }
            } else {
                if (mSpecialFriendBar != null) {
                    mSpecialFriendBar.initData();
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Serves exactly two pages whose views come from the two bars: position 0 is the friend list,
     * and any other position is the special list.
     */
    public PagerAdapter mPagerAdater = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by their views, because instantiateItem returns the view itself as
            // the page object.
            return arg0 == arg1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View ContentView = null;
            if (position == 0) {
                ContentView = mFriendListBar.getContentView();
            } else {
                ContentView = mSpecialFriendBar.getContentView();
            }
            // The page fills the pager's width and wraps the bar's content in height.
            container.addView(ContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return ContentView;
        }
    };


    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

        @Override
        public void clickFunc(View v, int titleOption) {
            // Only option 0 does anything: it closes the screen with the slide-out animation.
            switch (titleOption) {
                case 0:
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater factory = LayoutInflater.from(this);
        PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) factory.inflate(
                R.layout.activity_myfollow, null);
        setContentView(contentView);
        // The title container is looked up only after setContentView, because findViewById
        // searches the content that has been set.
        ViewGroup rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
        initView(contentView);
        vp_settings = (ViewPager) contentView.findViewById(R.id.vp_settings);
        mTitleBar = new TitleBar(this);
        mTitleBar.attachTitleBar(rl_title_container);
        mTitleBar.setOptionTitle(R.string.following, R.string.message_hint);
        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
        mTitleBar.setRightIconRes(R.color.trans0);
        mTitleBar.setTitleBarRunner(runner);
        mTitleBar.setOptionTitleFunctionRunner(optionRunner);
        // Both bars must exist before setAdapter, since the adapter's instantiateItem reads their
        // content views.
        mSpecialFriendBar = new FriendListBar(getActivity(), 2, -1);
        mFriendListBar = new FriendListBar(getActivity(), 3, -1);
        vp_settings.setAdapter(mPagerAdater);
        vp_settings.setOnPageChangeListener(onPageChange);
        FontManager.changeFonts(contentView);
        mFriendListBar.setPostFuncListner(mOnClickFriendFunc);
        // ViewPager does not report onPageSelected for the page shown first, so page 0 loads here;
        // the special list first loads when its page is selected.
        mFriendListBar.initData();
        mSpecialFriendBar.setPostFuncListner(mOnClickSpecialFriendFunc);

        // Direction 1 closes the screen and consumes the gesture; any other direction returns
        // false and leaves it to the layout.
        contentView.setOnPullToFlyListener(new PullToFlyListener() {

            @Override
            public boolean onPullToFlylistener(int direction) {
                if (direction == 1) {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    private void initView(View contentView) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Back always closes the screen and reports the key as handled; every other key goes to the
     * base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                break;
            }
            default: {
                ret = super.onKeyUp(keyCode, event);
                break;
            }
        }
        return ret;
    }

}
