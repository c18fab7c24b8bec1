/*
 * Builds a camera-setup help screen whose buttons lead to help content, with a live list of
 * scanned Wi-Fi networks embedded below them. Three buttons play a help video in an overlay
 * player. Three others open MenuRightCamSettingSetUrlItem with a help-page URL built from the host
 * and region string resources. Two buttons open other activities, and one fetches a published
 * post. The scan list bar reports its item count, which drives an animation that reveals or hides
 * the list and its title. Tapping a scanned network asks for confirmation and then has the
 * NetworkController connect to it with an empty password while a loading dialog is shown.
 */
package com.welvirix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.adapter.ScanWifiListAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.ScanWifiListBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.uihelper.ScanWifiListAsyncHelper;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import java.util.List;

/**
 * Acts as the single click listener for every menu button and the close icon, and as a handler
 * listener whose handleMessage requests a Wi-Fi scan for MSG_SCAN_DIRECTCAM.
 */
public class CamSettingActivity extends WelvirixOnlineBaseActivity implements
        View.OnClickListener, HandlerInWeakRef.HandleMessageListener {

    private static final String TAG = "FragmentCamSetting";
    private ViewGroup mContentView;

    private ImageView tv_direct_connect;
    private ImageView tv_register;
    private ImageView tv_online;
    private ImageView tv_live;
    private ImageView tv_file_trans;
    private ImageView tv_auto_sync;
    private ImageView tv_manage;
    private ImageView tv_wifi;
    private ImageView tv_more;

    private TextView tv_direct_title;
    private ImageView iv_close;

    private ViewGroup rl_list_container;
    private ViewGroup rl_cam_list_container;
    private TextView rl_logo;

    private String region = "en-us";
    private int screenHeight;

    private ViewGroup rl_player_bg;
    private ViewGroup rl_player_container;
    private ViewGroup rl_player_pos_fixer;
    private VideoPlayerBar mVideoPlayerBar;
    private ScanWifiListBar mListScanWifiBar;
    private ViewGroup rl_notification_container;

    /**
     * Last non-zero count reported by the scan list; it is only written for counts above zero, so
     * a later zero report is compared against the previous non-empty size.
     */
    private int mItemCount = 0;
    /**
     * This flag and animDownState are set only in the animation end callbacks, where each is set
     * true and the other false, so repeated reports in the same direction do not restart a
     * finished animation.
     */
    private boolean animUpState = false;
    private boolean animDownState = false;

    private int wifiLevel = 0;
    private boolean isDestroy = false;

    /**
     * Created and registered in onCreate with the application context, used to queue the connect
     * task for a tapped network, and unregistered in onDestroy with the same context.
     */
    protected NetworkController mNetCtrl;

    /**
     * Making rl_player_bg visible also acts as the "video open" flag that onKeyUp checks before
     * deciding whether back closes the video.
     */
    private void playHelpVideo(String title, String videoId) {
        rl_player_bg.setVisibility(View.VISIBLE);
        mVideoPlayerBar.playVideo(title, videoId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (null != mVideoPlayerBar)
            mVideoPlayerBar.onConfigureChange();

        // getCurOrientation measures the display rather than reading newConfig, and the position
        // fixer is hidden in landscape and shown again in portrait.
        if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            rl_player_pos_fixer.setVisibility(View.GONE);
        else
            rl_player_pos_fixer.setVisibility(View.VISIBLE);
    }

    /**
     * Only ever returns portrait or landscape; the comparison is strict, so a square display
     * counts as portrait, and a 1080x1920 display (width 1080, height 1920) gives portrait.
     */
    private int getCurOrientation() {
        Display display = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();
        int ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (display.getHeight() < display.getWidth())
            ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return ori;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns the app-wide find-nearby-camera flag off on the singleton before this screen is
        // built.
        WelvirixApp.getInstance().setEnableFindNearbyCam(false);

        // Inflated without a parent, so mContentView itself becomes the content root and every
        // later findViewById goes through it.
        mContentView = (ViewGroup) LayoutInflater.from(CamSettingActivity.this).inflate(
                R.layout.activity_menuright_cam_setting, null);
        setContentView(mContentView);

        screenHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();

        tv_direct_connect = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_connect);
        tv_register = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_register);
        rl_notification_container = (ViewGroup) mContentView
                .findViewById(R.id.rl_notification_container);
        tv_online = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_online);
        tv_live = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_live);
        tv_file_trans = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_file_trans);
        tv_auto_sync = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_auto_sync);
        tv_manage = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_manage);
        tv_wifi = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_wifi);
        tv_more = (ImageView) mContentView
                .findViewById(R.id.menu_right_cam_setting_direct_more);
        tv_direct_title = (TextView) mContentView.findViewById(R.id.tv_direct_title);
        iv_close = (ImageView) mContentView.findViewById(R.id.iv_close);
        rl_list_container = (ViewGroup) mContentView.findViewById(R.id.rl_list_container);
        rl_cam_list_container = (ViewGroup) mContentView.findViewById(R.id.rl_cam_list_container);
        rl_logo = (TextView) mContentView.findViewById(R.id.rl_logo);
        rl_player_bg = (ViewGroup) mContentView.findViewById(R.id.rl_player_bg);

        rl_player_container = (ViewGroup) mContentView
                .findViewById(R.id.rl_player_container);
        rl_player_pos_fixer = (ViewGroup) mContentView
                .findViewById(R.id.rl_player_pos_fixer);

        mNetCtrl = new NetworkController();
        // Registration has to happen before any connect task is queued through mNetCtrl in the
        // list item callback.
        mNetCtrl.registerMessageDetection(getActivity().getApplicationContext(), null);

        mListScanWifiBar = new ScanWifiListBar(getActivity(), 3);

        // The scan list is attached to its inner container, but the outer rl_list_container starts
        // hidden, and only the item-count listener reveals it once networks are reported.
        rl_cam_list_container.addView(mListScanWifiBar.getContentView());

        rl_list_container.setVisibility(View.GONE);

        mListScanWifiBar.setAsyncHelper(new ScanWifiListAsyncHelper(getActivity()));

        mListScanWifiBar.setOnGetItemCountListener(mOnGetItemCountListener);

        iv_close.setOnClickListener(this);
        tv_direct_connect.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_online.setOnClickListener(this);
        tv_live.setOnClickListener(this);
        tv_file_trans.setOnClickListener(this);
        tv_auto_sync.setOnClickListener(this);
        tv_manage.setOnClickListener(this);
        tv_wifi.setOnClickListener(this);
        tv_more.setOnClickListener(this);

        // Connecting to a tapped network takes three steps: a confirmation dialog, then a loading
        // dialog, then the connect task whose callback closes the loading dialog.
        mListScanWifiBar.setOnFuncClickListener(new ScanWifiListAdapter.OnFuncClickListener() {

            @Override
            public void onClickItem(View view, final ScanResult item) {
                AlertDialogHelper.showConfirmDialog(
                        getActivity(),
                        R.string.title_hint,
                        R.string.to_direct_discon_inter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(
                                        getActivity(), R.string.loading);
                                // Because the loading dialog is cancelable, the user can dismiss
                                // it before the connect result arrives.
                                dlg.setCancelable(true);
                                dlg.show();

                                // connect to the camera's open access point
                                mNetCtrl
                                        .addConnectWiFiTask(
                                                2,
                                                item.SSID,
                                                "",
                                                new NetworkController.OnModifyNetworkListener() {

                                                    @Override
                                                    public void onModifyNetwork(
                                                            ErrCode errorCode,
                                                            NetworkStatus networkStatus) {
                                                        // If the user has already dismissed the loading
                                                        // dialog, the result is ignored, so a failure after
                                                        // cancelling shows no error.
                                                        if (dlg.isShowing()) {
                                                            dlg.dismiss();
                                                            // Success only closes the loading dialog; any other
                                                            // error code shows the camera-connect failure
                                                            // dialog.
                                                            if (errorCode != ErrCode.SUCCESS) {
                                                                AlertDialogHelper
                                                                        .showWelvirixFailDialog(
                                                                                getActivity(),
                                                                                R.string.connect_camera_fail);
                                                            }

                                                        }

                                                    }
                                                });
                            }
                        });
            }

        });

        // The player view is sized to fill rl_player_container, and its own back button routes to
        // stopHelpVideo, the same path used by the back key.
        mVideoPlayerBar = new VideoPlayerBar(getActivity(), 1);
        rl_player_container.addView(mVideoPlayerBar.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mVideoPlayerBar.setOnClickBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopHelpVideo();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping here hides the overlay and halts playback, so a video does not keep playing
        // while the screen is in the background.
        stopHelpVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the application context, matching the context used at registration in
        // onCreate.
        mNetCtrl.unRegisterMessageDetection(getActivity().getApplicationContext());
    }

    /**
     * Handles back in a fixed order: landscape is forced to portrait first, then an open video is
     * closed, and only then does the default handling run. For example, back pressed during a
     * landscape video first rotates, a second press closes the video, and a third goes to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);
        if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        if (rl_player_bg.getVisibility() == View.VISIBLE) {
            stopHelpVideo();
            return true;
        }

        return super.onKeyUp(keyCode, event);

    }

    /**
     * Shared by the player's back button, onPause and the back key; it hides the overlay and also
     * stops playback.
     */
    private void stopHelpVideo() {
        rl_player_bg.setVisibility(View.GONE);
        mVideoPlayerBar.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        String host;
        String REGION;

        // By default the intent targets the URL page; the wifi and manage cases retarget it with
        // setClass, so no URL or TITLE extra is set in those cases.
        Intent intent = new Intent(getActivity(), MenuRightCamSettingSetUrlItem.class);
        host = getString(R.string.menu_right_cam_setting_host);
        REGION = getString(R.string.menu_right_cam_setting_region);
        switch (v.getId()) {

        case R.id.menu_right_cam_setting_direct_connect:

            playHelpVideo(getString(R.string.menu_right_cam_setting_direct_connect),
                    getString(R.string.direct_connect_help_video));

            break;

        case R.id.menu_right_cam_setting_direct_register:
            playHelpVideo(getString(R.string.menu_right_cam_setting_register),
                    getString(R.string.cam_reg_help_video));

            break;
        case R.id.menu_right_cam_setting_direct_live:
            playHelpVideo(getString(R.string.menu_right_cam_setting_live),
                    getString(R.string.cam_live_help_video));
            break;
        case R.id.menu_right_cam_setting_direct_online:
            // With host "H" and region "R", the URL becomes
            // "H/support/course.html?type=online&l=R"; the other two help pages differ only in the
            // type value.
            intent.putExtra("URL", host + "/support/course.html?type=online&l="
                    + REGION);
            intent.putExtra("TITLE",
                    getString(R.string.menu_right_cam_setting_online));

            startActivity(intent);
            // Slides the new screen in from the right while the current one stays in place; the
            // close case plays the reverse pair.
            getActivity().overridePendingTransition(R.anim.trans_in_right,
                    com.welvirix.foreamcloud.R.anim.stay);
            break;

        case R.id.menu_right_cam_setting_direct_file_trans:
            intent.putExtra("URL", host + "/support/course.html?type=directFileTransfer&l="
                    + REGION);
            intent.putExtra("TITLE",
                    getString(R.string.menu_right_cam_setting_file_trans));

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in_right,
                    com.welvirix.foreamcloud.R.anim.stay);
            break;

        case R.id.menu_right_cam_setting_direct_auto_sync:
            intent.putExtra("URL", host + "/support/course.html?type=fileSynchronization&l="
                    + REGION);
            intent.putExtra("TITLE",
                    getString(R.string.menu_right_cam_setting_auto_asyn));

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in_right,
                    com.welvirix.foreamcloud.R.anim.stay);
            break;

        case R.id.menu_right_cam_setting_direct_wifi:
            intent.setClass(getActivity(), SavedWifiListActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in_right,
                    com.welvirix.foreamcloud.R.anim.stay);
            break;

        case R.id.menu_right_cam_setting_direct_manage:
            intent.setClass(getActivity(), EditCamActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in_right,
                    com.welvirix.foreamcloud.R.anim.stay);
            break;

        case R.id.menu_right_cam_setting_direct_more:
            // mNetdisk is inherited from the base class. A result code of 1 with at least one post
            // opens the first post; any other code, or code 1 with an empty list, goes to
            // showCloudError with that code.
            mNetdisk.fetchPublishedPostList(2735L,
                    new NetDiskController.OnFetchPostListListener() {

                        @Override
                        public void onFetchPostList(int code, List<Post> publicfileList, int total) {
                            // The size check keeps get(0) from running on an empty list.
                            if (code == 1
                                    && publicfileList.size() > 0) {

                                Intent intent = new Intent(getActivity(),
                                        PlaybackPostActivity.class);
                                intent.putExtra("postobject", publicfileList.get(0));
                                startActivity(intent);

                            } else {
                                AlertDialogHelper.showCloudError(getActivity(),
                                        code);
                            }
                        }
                    });

            break;

        case R.id.iv_close:
            // Finishes with the stay/slide-out-right pair, the mirror of the slide-in used when
            // opening pages from this screen.
            finish();
            getActivity().overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
                    R.anim.trans_out_right);
            break;

        default:
            break;
        }
    }

    /**
     * The message id handled in handleMessage to trigger a Wi-Fi scan.
     */
    private static final int MSG_SCAN_DIRECTCAM = 11102;
    private static final int MSG_SCAN_DIRECTCAM_INTERNAL = 30000;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SCAN_DIRECTCAM:
            // The scan is only requested while isDestroy is false.
            if (!isDestroy) {
                WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
                        Context.WIFI_SERVICE);
                // startScan only requests a scan; WifiManager delivers the results asynchronously
                // by system broadcast, not through this method.
                wifiManager.startScan();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shows or hides the network list according to scan results. Example: a report of 3 stores 3
     * and, with animUpState false, runs the reveal animation, which sets animUpState. A later
     * report of 5 stores 5 but starts nothing. A report of 0 then sees mItemCount 5 and
     * animDownState false, so it runs the hide animation. mItemCount stays 5 after that, so later
     * zeros are blocked only by animDownState.
     */
    ScanWifiListBar.OnGetItemCountListener mOnGetItemCountListener = new ScanWifiListBar.OnGetItemCountListener() {

        @Override
        public void onGetItem(int itemCount) {

            if (itemCount == 0) {
                if (mItemCount != 0) {
                    if (false == animDownState && 0 != mItemCount) {
                        // Runs the same ViewTransUp on rl_logo as the reveal path but with the
                        // numeric arguments swapped; the list and title stay visible until the
                        // animation ends.
                        CommonAnimation.ViewTransUp(rl_logo, false, -2, 0, 0, 1,
                                new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Setting both flags here lets the next non-zero report
                                        // run the reveal animation again.
                                        animDownState = true;
                                        animUpState = false;
                                        rl_list_container.setVisibility(View.GONE);
                                        tv_direct_title.setVisibility(View.GONE);

                                    }
                                });
                    }
                }
            } else {
                // The count is stored before the guard, so a later zero report compares against
                // the newest non-empty size even when no animation starts.
                mItemCount = itemCount;
                if (0 != mItemCount && false == animUpState) {
                    CommonAnimation.ViewTransUp(rl_logo, false, 0, -2, 1, 0, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Setting both flags here lets a later zero report run the hide
                            // animation.
                            animUpState = true;
                            animDownState = false;
                            rl_list_container.setVisibility(View.VISIBLE);
                            tv_direct_title.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }
    };
}
