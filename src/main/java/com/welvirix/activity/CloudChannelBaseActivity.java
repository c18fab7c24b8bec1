/*
 * Hosts a cloud camera's live player with a channel panel beneath it: the user either picks one of
 * their past channels from a history list or creates a new one, and then sees that channel post's
 * comments. onCreate reads the camera from the "cloudcamobject" extra, builds the views in iniView
 * and asks the cloud controller to publish the camera; once that callback has run, loadStream
 * starts or readies playback, and onResume repeats it after onPause has stopped it. Choosing,
 * creating or default-creating a channel all end by setting mCurPost, handing it to the comment
 * fragment and removing the creation panel. Connect and disconnect calls switch setCamStatus,
 * which also sets the activity result.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.Fragment.FragmentPostComment;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.SelectFriendBaseAdapter;
import com.welvirix.bar.ChannelPlayerBar;
import com.welvirix.bar.GroupListHisChannelBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.DefaultListAsyncHelper;
import com.welvirix.uihelper.ListAsyncHelper;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.Serializable;
import java.util.List;

public abstract class CloudChannelBaseActivity extends WelvirixOnlineBaseActivity {

    private static final String TAG = "NewChannelBaseActivity";


    /**
     * Player bar placed at index 0 of the player container; onPause stops it and loadStream
     * restarts it.
     */
    protected ChannelPlayerBar mCurVideoPlayer = null;
    /**
     * Channel post currently shown; stays null until a channel is picked, created or
     * default-created, and connect uses it to choose between the default-channel flow and a direct
     * connect.
     */
    protected Post mCurPost = null;
    /**
     * Camera passed in by the caller; when it is null the broadcast row stays hidden and no
     * publish request is made.
     */
    protected CloudCamListItem mCurCam = null;

    /**
     * History list of past channels; set to null once a channel is chosen, so the null check in
     * onResume stops it from reloading.
     */
    private GroupListHisChannelBar mGroupListHisChannelBar;

    private Activity mContext;

    /**
     * Orientation last requested by the back key while in landscape.
     */
    private int mManualScreenOri;
    private View mContentView;

    private ViewGroup rl_comment_container, rl_broasting, rl_top, rl_createchl_container;
    private ViewGroup rl_oldchl_list_container, rl_input_title_container;
    private ViewGroup rl_player_container;

    private ImageView iv_broasting_icon;
    private TextView tv_connect_channel;

    private ViewGroup ll_options;
    private ImageView iv_lock;
    private TextView tv_cat, tv_sliding_up, tv_sliding_down;

    private EditText dt_create_channel;
    private TextView tv_create_channel, tv_title_cancel, tv_title_create;

    private PullToFlyRelativeLayout fl_main;

    private FragmentPostComment mFragmentPostComment;

    /**
     * Static visibility choice, one of the TYPE_ values; onCreate resets it to TYPE_SECRET and
     * onResume reads it again to refresh the lock icon after the visibility screen returns.
     */
    public static int mSelected = 1;
    /**
     * Visibility types: public publishes the new channel, secret creates it unpublished, and part
     * publishes it and then shares it with the selected friends.
     */
    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_SECRET = 2;
    public static final int TYPE_PART = 3;

    /**
     * Current broadcast state as last passed to setCamStatus.
     */
    private int mCamStatus = STATUS_NONE;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_BROADCASTING = 1;
    public static final int STATUS_IDLE = 2;

    protected void updatePostInfo(Post post) {
        this.mFragmentPostComment.setCurPost(post);
    }

    /**
     * Loading helper built with this activity and a fixed hint string.
     */
    protected ListAsyncHelper getAsyncHelper() {
        return new DefaultListAsyncHelper(this, R.string.AsyncHelper_tips2);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        mContext = this;
        // Starts each new screen as secret, whatever an earlier instance left in the static field.
        mSelected = TYPE_SECRET;

        Serializable camdata = this.getIntent().getSerializableExtra("cloudcamobject");
        if (camdata != null) {
            mCurCam = (CloudCamListItem) camdata;
        }

        // The root view is inflated by hand and kept, because iniView and addMainContentView work
        // on its children.
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_newchannel, null);
        this.setContentView(mContentView);

        iniView(mContentView);

        // A camera with current channel data is already live; a camera without it is idle.
        if (mCurCam == null) {
            setCamStatus(STATUS_NONE);
        } else {
            if (mCurCam.getCurrent_channel_data() == null) {
                setCamStatus(STATUS_IDLE);
            } else {
                setCamStatus(STATUS_BROADCASTING);
            }

            // Playback waits for this publish callback: havePublishCam gates loadStream, so a
            // loadStream from onResume that runs before the callback does nothing. The result code
            // is not checked.
            mCloud.camPublish(mCurCam.getCamera_id(), new CloudController.OnCamPublishListener() {
                @Override
                public void onCamPublish(int ret) {
                    havePublishCam = true;
                    loadStream();
                }
            });
        }

        mGroupListHisChannelBar = new GroupListHisChannelBar(getActivity());
        mGroupListHisChannelBar.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "firstVisibleItem:" + firstVisibleItem);
            }
        });
        // The history list fills its container in both directions.
        this.rl_oldchl_list_container.addView(mGroupListHisChannelBar.getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGroupListHisChannelBar.setOnItemClickListener(new GroupListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GroupViewItem item, int position) {
                // The clicked entry's file at the given position is taken as the channel post.
                Post channelPostData = (Post) item.files.get(position);
                mCurPost = channelPostData;
                // Picking a channel shows the top bar and comments, then clears both creation
                // containers and drops the history list, so the choice cannot be made twice.
                if (mCurPost != null) {
                    mFragmentPostComment.setCurPost(mCurPost);
                    rl_top.setVisibility(View.VISIBLE);
                    rl_input_title_container.setVisibility(View.GONE);
                    CommonAnimation.popPushBottomView(rl_comment_container, true);
                    rl_createchl_container.setVisibility(View.GONE);
                    rl_input_title_container.removeAllViews();
                    rl_createchl_container.removeAllViews();
                    mGroupListHisChannelBar = null;

                }
            }
        });

        // Player bar is added as the first child of the player container, under the other overlays
        // there.
        mCurVideoPlayer = new ChannelPlayerBar(this);

        if (mCurVideoPlayer != null) {
            addMainContentView(mCurVideoPlayer.getView());
            mCurVideoPlayer.setOnClickBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Shows the loading hint until loadStream has a published camera to play.
        mCurVideoPlayer.setLoadingHint();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Landscape gives the whole height to the player and hides comments; portrait restores the
        // 16:9 height, e.g. width 1080 gives 1080*9/16 = 607 pixels with integer division.
        if (mCurVideoPlayer != null) {
            if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ViewGroup.LayoutParams params = rl_player_container.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rl_player_container.setLayoutParams(params);
                rl_comment_container.setVisibility(View.GONE);

            } else {
                int ow = getWindowManager().getDefaultDisplay().getWidth();
                int h = ow * 9 / 16;

                ViewGroup.LayoutParams params = rl_player_container.getLayoutParams();
                params.height = h;
                rl_player_container.setLayoutParams(params);

                rl_comment_container.setVisibility(View.VISIBLE);
            }

            // Lets the player adjust its own controls after the container is resized.
            mCurVideoPlayer.onConfigureChange();
        }
    }

    /**
     * Set only by the publish callback; until it is true loadStream returns without touching the
     * player.
     */
    private boolean havePublishCam = false;

    /**
     * Runs from both the publish callback and onResume, so whichever comes later starts the
     * stream. With a camera it uses the camera methods, otherwise the video of mCurPost.
     */
    private void loadStream() {
        if (mCurVideoPlayer != null && havePublishCam) {
            if (mCurCam != null && mCurVideoPlayer instanceof ChannelPlayerBar) {
                ChannelPlayerBar player = ((ChannelPlayerBar) mCurVideoPlayer);
                // On mobile data only stand by instead of starting playback
                if (NetworkUtil.checkMobileNetworkConnection(this)) {
                    player.standbyCam(mCurCam, mCurPost);
                } else {
                    player.playCam(mCurCam, mCurPost);
                }
            } else {
                if (NetworkUtil.checkMobileNetworkConnection(this)) {
                    mCurVideoPlayer.standbyVideo(mCurPost);
                } else {
                    mCurVideoPlayer.playVideo(mCurPost);
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The comment fragment is not attached through a fragment manager, so its lifecycle calls
        // are passed on by hand here and in onPause.
        this.mFragmentPostComment.onResume();

        // Reloads past channels only while no channel has been chosen yet.
        if (mGroupListHisChannelBar != null) {
            mGroupListHisChannelBar.initData();
        }

        // TYPE_PART leaves the icon as it was.
        if (iv_lock != null) {
            if (mSelected == TYPE_PUBLIC) {
                iv_lock.setImageResource(R.drawable.p_icon_unlock);
            } else if (mSelected == TYPE_SECRET) {
                iv_lock.setImageResource(R.drawable.p_icon_lock);
            }
        }

        super.onResume();
        // Restarts the stream that onPause stopped.
        loadStream();
    }

    /**
     * Index 0 places the view behind every child already in the player container.
     */
    protected void addMainContentView(View contentView) {
        rl_player_container.addView(contentView, 0);
    }

    private void iniView(View view) {

        // The fragment is built before the views because its view is added to the comment
        // container further down.
        mFragmentPostComment = new FragmentPostComment(this);

        fl_main = (PullToFlyRelativeLayout) view.findViewById(R.id.fl_main);
        // Pull type 1 closes the screen with a slide-out-right transition and returns true to mark
        // the gesture handled; other types return false.
        fl_main.setOnPullToFlyListener(new PullToFlyListener() {
            @Override
            public boolean onPullToFlylistener(int type) {
                boolean ret = false;
                if (type == 1) {
                    ret = true;
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                }
                return ret;
            }
        });

        rl_player_container = (ViewGroup) view.findViewById(R.id.rl_player_container);

        rl_comment_container = (ViewGroup) view.findViewById(R.id.rl_comment_container);

        rl_broasting = (ViewGroup) view.findViewById(R.id.rl_broasting);

        tv_connect_channel = (TextView) view.findViewById(R.id.tv_connect_channel);
        iv_broasting_icon = (ImageView) view.findViewById(R.id.iv_broasting_icon);

        dt_create_channel = (EditText) view.findViewById(R.id.dt_create_channel);

        tv_create_channel = (TextView) view.findViewById(R.id.tv_create_channel);

        rl_top = (ViewGroup) view.findViewById(R.id.rl_top);
        rl_createchl_container = (ViewGroup) view.findViewById(R.id.rl_createchl_container);
        rl_input_title_container = (ViewGroup) view.findViewById(R.id.rl_input_title_container);
        tv_title_cancel = (TextView) view.findViewById(R.id.tv_title_cancel);
        tv_title_create = (TextView) view.findViewById(R.id.tv_title_create);

        rl_oldchl_list_container = (ViewGroup) view.findViewById(R.id.rl_oldchl_list_container);

        ll_options = (ViewGroup) view.findViewById(R.id.ll_options);
        tv_cat = (TextView) view.findViewById(R.id.tv_cat);
        iv_lock = (ImageView) view.findViewById(R.id.iv_lock);

        // Category and visibility options stay hidden until input mode opens.
        ll_options.setVisibility(View.GONE);
        iv_lock.setSelected(true);

        tv_sliding_up = (TextView) view.findViewById(R.id.tv_sliding_up);
        tv_sliding_down = (TextView) view.findViewById(R.id.tv_sliding_down);

        // INVISIBLE rather than GONE keeps the title bar in the layout while it is hidden.
        rl_input_title_container.setVisibility(View.INVISIBLE);
        // The order of these calls leaves rl_top drawn above the title bar and the title bar above
        // the creation panel.
        rl_createchl_container.bringToFront();
        rl_input_title_container.bringToFront();
        rl_top.bringToFront();

        tv_sliding_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_sliding_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Display size in pixels at creation time, used to lay out the player and the creation
        // panel.
        int ow = getWindowManager().getDefaultDisplay().getWidth();
        int oh = getWindowManager().getDefaultDisplay().getHeight();

        // Player keeps a 16:9 frame
        int h = ow * 9 / 16;
        ViewGroup.LayoutParams fl_player_container_params = rl_player_container.getLayoutParams();
        fl_player_container_params.height = h;
        rl_player_container.setLayoutParams(fl_player_container_params);

        // The creation panel starts right below the player. Its height is the screen height minus
        // a quarter of it, minus the player and 20 pixels: for 1080x1920, 1920 - 480 - 607 - 20 =
        // 813.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_createchl_container.getLayoutParams();
        params.topMargin = h;
        params.height = oh - oh * 4 / 16 - h - 20;
        rl_createchl_container.setLayoutParams(params);

        rl_comment_container.addView(mFragmentPostComment.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Comments stay hidden until a channel post is chosen.
        rl_comment_container.setVisibility(View.GONE);

        if (mCurCam == null) {
            setCamStatus(STATUS_NONE);
        } else {
            if (mCurCam.getCurrent_channel_data() != null) {
                setCamStatus(STATUS_BROADCASTING);
            } else {
                setCamStatus(STATUS_IDLE);
            }
        }

        // mCurPost is null at this point on first creation, so this only matters if a subclass
        // sets it earlier.
        if (mCurPost != null) {
            mFragmentPostComment.setCurPost(mCurPost);
        }

        // The connect text handles connecting and the broadcasting icon handles disconnecting;
        // setCamStatus shows only one of them.
        tv_connect_channel.setOnClickListener(clickConnectChannelLs);
        iv_broasting_icon.setOnClickListener(clickDisconnectChannelLs);
        tv_create_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInputText(true);
            }
        });

        tv_title_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInputText(false);
            }
        });

        tv_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String strCat = getString(R.string.category);
                builder.setTitle(strCat);
                // Labels and codes are matched by index: picking the third label stores 300 in
                // mCategory. The default 700 matches the last label.
                final CharSequence[] choicesStr = {getString(R.string.drone), getString(R.string.journey), getString(R.string.pets), getString(R.string.emotions), getString(R.string.fasion), getString(R.string.sports), getString(R.string.others),};
                // -1 on first use leaves no item checked.
                int selItem = mCurCatSelect;
                final int[] choicesInt = {100, 200, 300, 400, 500, 600, 700,};

                builder.setSingleChoiceItems(choicesStr, selItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCurCatSelect = whichButton;
                        mCategory = choicesInt[mCurCatSelect];
                        tv_cat.setText(choicesStr[mCurCatSelect]);
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        iv_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current visibility type goes to the selection screen; the lock icon is
                // refreshed in onResume when this screen comes back.
                Intent intent = new Intent(CloudChannelBaseActivity.this, SelectVisibleActivity.class);
                intent.putExtra("extra_channal_visible_type", mSelected);
                startActivity(intent);

            }
        });

        tv_title_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title shows a hint and sends no request.
                if (StringUtil.isNon(dt_create_channel.getText().toString())) {

                    AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.descript_cant_empty);
                    return;
                }

                final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
                dlg.show();

                String title = dt_create_channel.getText().toString();
                // Only a secret channel is created unpublished; public and part are both
                // published.
                int isPublish = 1;
                if (mSelected == TYPE_SECRET)
                    isPublish = 0;

                // The title is sent as both name and description. Result 1 means success, and any
                // other value is shown as a cloud error.
                mCloud.createChannel(title, title, mCategory, isPublish, "", new CloudController.OnCreateChannelListener() {
                    @Override
                    public void onCreateChannel(int ret, int channel_id, int post_id) {

                        if (ret == 1) {

                            // Part visibility first shares the new post with the selected friends,
                            // and refresh then runs from the share callback.
                            if (mSelected == TYPE_PART) {
                                sharePost(post_id, dlg);
                            } else {
                                refresh(post_id, dlg);
                            }

                        } else {
                            dlg.dismiss();
                            AlertDialogHelper.showCloudError(getActivity(), ret);
                        }
                    }
                });
            }
        });

    }

    /**
     * Turns the selected friend list into an array of user ids and shares the post with them. With
     * no list it only closes the loading dialog, so the new channel is not shown.
     */
    private void sharePost(final long postId, final WelvirixLoadingDialog dlg) {
        if (SelectFriendBaseAdapter.mSelectFriend == null) {

            dlg.dismiss();
            return;
        }

        int[] users = new int[SelectFriendBaseAdapter.mSelectFriend.size()];
        for (int i = 0; i < SelectFriendBaseAdapter.mSelectFriend.size(); i++) {
            users[i] = SelectFriendBaseAdapter.mSelectFriend.get(i).getId();
        }

        // A result of 1 means the share succeeded and the new post is fetched. Anything else
        // closes the dialog and shows the error.
        mNetdisk.sharePost(postId, users, new CloudController.OnSharePostListener() {
            @Override
            public void onSharePost(int err) {
                if (err == 1) {

                    refresh(postId, dlg);

                } else {

                    dlg.dismiss();
                    AlertDialogHelper.showCloudError(getActivity(), err);

                }
            }
        });
    }

    /**
     * Fetches the list for the new post and takes its first entry as the current channel, then
     * shows comments and removes the creation panel as the history click does. An empty or failed
     * fetch shows an error and leaves mCurPost unchanged.
     */
    private void refresh(long post_id, final WelvirixLoadingDialog dlg) {
        mNetdisk.refreshMyPostList(post_id, new NetDiskController.OnFetchPostListListener() {
            @Override
            public void onFetchPostList(int ret, List<Post> postList, int total) {
                // The dialog closes first in every outcome.
                dlg.dismiss();
                if (ret == 1 && postList != null && postList.size() > 0) {
                    mCurPost = postList.get(0);

                    rl_top.setVisibility(View.VISIBLE);
                    rl_input_title_container.setVisibility(View.GONE);
                    CommonAnimation.popPushBottomView(rl_comment_container, true);
                    rl_createchl_container.setVisibility(View.GONE);
                    mFragmentPostComment.setCurPost(mCurPost);
                    rl_input_title_container.removeAllViews();
                    rl_createchl_container.removeAllViews();
                    mGroupListHisChannelBar = null;

                } else {
                    AlertDialogHelper.showCloudError(getActivity(), ret);
                }
            }
        });
    }


    @Override
    public void onPause() {

        super.onPause();

        // Stops playback whenever the screen leaves the foreground; onResume starts it again.
        this.mFragmentPostComment.onPause();
        if (mCurVideoPlayer != null) {
            mCurVideoPlayer.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Broadcasting and idle both report a result to the caller: 10 on its own, or 11 carrying the
     * camera. Idle also shows the connect text, and none hides the whole broadcast row.
     */
    protected void setCamStatus(int status) {

        mCamStatus = status;
        switch (status) {
            case STATUS_BROADCASTING: {

                this.setResult(10);
                rl_broasting.setVisibility(View.VISIBLE);
                iv_broasting_icon.setVisibility(View.VISIBLE);
                tv_connect_channel.setVisibility(View.GONE);

                // The broadcasting animation is cleared and started again, so repeated calls do
                // not leave an earlier animation running.
                AnimationSet c = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.an_broadcasting);

                iv_broasting_icon.clearAnimation();
                iv_broasting_icon.startAnimation(c);

            }
            break;
            case STATUS_IDLE: {

                Intent intent = new Intent();
                intent.putExtra("cloudcamobject", mCurCam);
                this.setResult(11, intent);

                iv_broasting_icon.clearAnimation();
                rl_broasting.setVisibility(View.VISIBLE);
                iv_broasting_icon.setVisibility(View.GONE);
                tv_connect_channel.setVisibility(View.VISIBLE);


            }
            break;
            case STATUS_NONE: {
                iv_broasting_icon.clearAnimation();
                rl_broasting.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Stores the requested orientation and applies it to the activity.
     */
    private void manualSwitchOrientaion(int screen_ori) {
        mManualScreenOri = screen_ori;
        mContext.setRequestedOrientation(mManualScreenOri);
    }

    // A display wider than tall counts as landscape
    private int getCurOrientation() {
        Display dis = mContext.getWindow().getWindowManager().getDefaultDisplay();
        int h = dis.getHeight();
        int w = dis.getWidth();
        int ori = 0;
        if (h < w) {
            ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return ori;

    }

    /**
     * The button is disabled while the request runs and enabled again whatever the result. Success
     * moves the camera to idle.
     */
    private View.OnClickListener clickDisconnectChannelLs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is captured so each callback can enable it again.
            v.setEnabled(false);
            mCloud.disconnectChannel(mCurCam.getCamera_id(), new CloudController.OnCommonResListener() {
                @Override
                public void onCommonRes(int ret) {
                    v.setEnabled(true);
                    if (ret == 1) {

                        setCamStatus(STATUS_IDLE);

                    } else {
                        AlertDialogHelper.showCloudError(getActivity(), ret);
                    }
                }
            });
        }
    };

    private View.OnClickListener clickConnectChannelLs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The default channel is created unpublished and named after the camera plus the live
            // label. It is then fetched and connected by its channel id as a string. Each failure
            // enables the button again and shows the error.
            if (mCurPost == null)//--No channel chosen: confirm, then create a default one and connect it
            {
                AlertDialogHelper.showConfirmDialog(getActivity(), R.string.use_default_channel_hint, R.string.use_default_channel_hint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.setEnabled(false);

                        String descript = mCurCam.getCamera_name() + " " + getString(R.string.live);
                        mCloud.createChannel(descript, descript, mCategory, 0, "", new CloudController.OnCreateChannelListener() {
                            @Override
                            public void onCreateChannel(int ret, final int channel_id, final int post_id) {
                                if (ret == 1) {
                                    mNetdisk.refreshMyPostList(post_id, new NetDiskController.OnFetchPostListListener() {
                                        @Override
                                        public void onFetchPostList(int ret, List<Post> postList, int total) {
                                            if (ret == 1 && postList != null && postList.size() > 0) {
                                                mCloud.connectChannel(mCurCam.getCamera_id(), "" + channel_id, 1, new CloudController.OnCommonResListener() {
                                                    @Override
                                                    public void onCommonRes(int ret) {
                                                        v.setEnabled(true);

                                                        if (ret == 1) {

                                                            // The post is taken only after the connect succeeds,
                                                            // so a failed connect leaves mCurPost null and the
                                                            // next click goes through this flow again.
                                                            mCurPost = postList.get(0);

                                                            mFragmentPostComment.setCurPost(mCurPost);
                                                            CommonAnimation.popPushBottomView(rl_comment_container, true);
                                                            rl_createchl_container.setVisibility(View.GONE);
                                                            setCamStatus(STATUS_BROADCASTING);
                                                            rl_input_title_container.removeAllViews();
                                                            rl_createchl_container.removeAllViews();
                                                            mGroupListHisChannelBar = null;

                                                            rl_input_title_container.setVisibility(View.GONE);

                                                        } else {
                                                            AlertDialogHelper.showCloudError(getActivity(), ret);
                                                        }
                                                    }
                                                });
                                            } else {
                                                v.setEnabled(true);
                                                AlertDialogHelper.showCloudError(getActivity(), ret);
                                            }
                                        }
                                    });

                                } else {
                                    v.setEnabled(true);
                                    AlertDialogHelper.showCloudError(getActivity(), ret);
                                }
                            }
                        });
                    }
                });
            } else {
                // With a chosen post, the camera connects to the post's attached reference id
                // directly.
                v.setEnabled(false);
                mCloud.connectChannel(mCurCam.getCamera_id(), mCurPost.getAttachedObjectReferenceId(), 1, new CloudController.OnCommonResListener() {
                    @Override
                    public void onCommonRes(int ret) {
                        v.setEnabled(true);
                        if (ret == 1) {
                            setCamStatus(STATUS_BROADCASTING);
                        } else {
                            AlertDialogHelper.showCloudError(getActivity(), ret);
                        }
                    }
                });
            }
        }
    };

    /**
     * Category code sent when a channel is created; 700 until a category is picked.
     */
    private int mCategory = 700;
    /**
     * Index checked in the category dialog; -1 checks nothing.
     */
    private int mCurCatSelect = -1;

    /**
     * True opens input mode: it shows the title field and options, slides in the title bar, hides
     * rl_top, moves the creation panel below the title bar and shows the keyboard. False undoes
     * each of these and hides the keyboard.
     */
    private void toggleInputText(boolean isInputChannel) {

        this.isInputChannel = isInputChannel;
        if (!isInputChannel) {

            dt_create_channel.clearFocus();
            dt_create_channel.setVisibility(View.GONE);
            ll_options.setVisibility(View.GONE);
            tv_create_channel.setVisibility(View.VISIBLE);

            rl_input_title_container.setVisibility(View.GONE);
            rl_top.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_createchl_container.getLayoutParams();
            // Uses the measured top bar height to place the panel right under it.
            params.topMargin = rl_top.getMeasuredHeight();
            rl_createchl_container.setLayoutParams(params);

            InputMethodManager imm = (InputMethodManager) getSystemService(CloudVideoPlayActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dt_create_channel.getWindowToken(), 0);
        } else {

            dt_create_channel.requestFocus();
            dt_create_channel.setVisibility(View.VISIBLE);
            ll_options.setVisibility(View.VISIBLE);
            tv_create_channel.setVisibility(View.GONE);

            CommonAnimation.popPushTopView(rl_input_title_container, true);
            rl_top.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_createchl_container.getLayoutParams();
            // The title bar is already laid out because it was only INVISIBLE, so its height can
            // be read here.
            params.topMargin = rl_input_title_container.getHeight();
            rl_createchl_container.setLayoutParams(params);

            InputMethodManager imm = (InputMethodManager) getSystemService(CloudVideoPlayActivity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(dt_create_channel, 0);
        }
    }

    /**
     * Tracks input mode so the back key closes the title input before it finishes the screen.
     */
    private boolean isInputChannel = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back in landscape switches to portrait; in portrait it leaves input mode if open,
            // otherwise it finishes. Either way the key is consumed.
            case KeyEvent.KEYCODE_BACK: {

                int curOrientaion = getCurOrientation();
                if (curOrientaion == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    manualSwitchOrientaion(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    Log.d(TAG, "dt_create_channel.hasFocus:" + dt_create_channel.hasFocus());

                    if (isInputChannel) {

                        toggleInputText(false);

                    } else {
                        finish();
                    }

                }
            }
            break;
            default:
                // Other keys go to the default handling, and their result is returned as is.
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

}
