/*
 * Shows the signed-in user's cloud file list inside the main screen, along with a title bar, a
 * bottom task-status bar, entry points for uploading and a one-time tutorial overlay. onCreate
 * builds the bars and fetches the cloud controller. onCreateView inflates the layout and attaches
 * the title and status bars. onViewCreated wires the list callbacks and adds the list content.
 * onResume registers a task-update broadcast receiver and onPause unregisters it. Upload progress
 * flows back through that receiver. The receiver compares the stored count of finished uploads
 * with the upload manager's current count to decide when the list is reloaded. Picking a list item
 * opens a viewer dialog, and long-press editing goes through a SelectionBar whose actions call
 * NetFileEdition.
 */
package com.welvirix.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.Edition.NetFileEdition;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.MyPostsActivity;
import com.welvirix.activity.SelectCameraActivity;
import com.welvirix.activity.SelectLocalFileActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.GroupListBar;
import com.welvirix.bar.NetdiskFileBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.bar.TaskStatusBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.blur.CreateBitmapUtil;
import com.welvirix.dialog.NetFileViewDialog;
import com.welvirix.dialog.TaskDialog;
import com.welvirix.gifutil.GifDataDownloader;
import com.welvirix.gifutil.GifImageView;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.TaskUtil;
import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.BitmapUtil;
import com.midenor.util.NetworkUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Bars and dialogs live in fields created in onCreate and survive view recreation, so each
 * onDestroyView must detach their views before the next onCreateView re-adds them.
 */
public class FragmentMyFiles extends BaseFragment {

    private NetdiskFileBar mNetFileBar;
    private TaskStatusBar mTaskStatusBar;
    /**
     * Filled by the quota callback only when rspCode is 1, and null until then, in which case
     * getCloudStorageInfo returns null.
     */
    private NetDiskSpaceInfo mDiskInfo;

    private ViewGroup rl_reward_container;
    private TextView tv_reward;

    /**
     * Created in onCreate, registered on the application context in onResume and unregistered in
     * onPause; the register and unregister calls must stay paired, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    TaskBroadcastReceiver taskReceiver = null;

    ViewGroup ll_mainsub;

    private ViewGroup mContentView;
    ImageView iv_blurbg, iv_localfile, iv_titlebg;
    GifImageView gifImageView;
    MainBGActivity mMainBGActivity;
    /**
     * Last file handed to the blur-image listener, passed as the "NetdiskFile" extra when
     * SelectLocalFileActivity is started; a null report keeps the earlier value.
     */
    NetdiskFile mNetdiskFile;
    ViewGroup rl_bottom_status;

    ViewGroup ll_main;
    ViewGroup rl_tutorial;
    ImageView mToturial;
    TextView tv_space;
    /**
     * Read once in onCreate from the default display; the tutorial overlay sizes its halo and
     * offsets to a third of this width.
     */
    int screenWidth;
    int screenHeight;
    
    /**
     * Set to true when the video-location callback reports type 2.
     */
    boolean isNeedToShowTuTorial = false;
    boolean isUpload = false;

    private static final String TAG = "FragmentMyFiles";


    /**
     * Baseline count of the upload manager's getTaskDatas(true) list; checkUploadedFileListChange
     * reloads the list only when the current count rises above it.
     */
    private int mUploadedFilesCnt = 0;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;

    private static final int FILTER_MENU_ALL = 0;
    private static final int FILTER_MENU_SYNCED_FILES = 1;
    private static final int FILTER_MENU_SYNCING_FILES = 2;

    /**
     * Points at the same dialog as mPhotoViewBar once a file has been opened from the list.
     */
    NetFileViewDialog mViewBar;
    NetDiskController mNetdisk;
    
    ViewGroup rl_notification_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Baseline taken before any view exists, so uploads finished while the fragment was away
        // are noticed on the first resume.
        mUploadedFilesCnt = WelvirixApp.getInstance().getUploadManager().getTaskDatas(true).size();

        // mMainBGActivity stays null for other hosts, yet the title runner and the toggle listener
        // in onViewCreated call it directly.
        if (getActivity() instanceof MainBGActivity) {
            mMainBGActivity = (MainBGActivity) getActivity();
        }

        mTitleBar = new TitleBar(getActivity());
        mNetFileBar = new NetdiskFileBar(getActivity());
        mTaskStatusBar = new TaskStatusBar();
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();

        taskReceiver = new TaskBroadcastReceiver();
        
        // Measured once, so later display changes do not update the tutorial geometry.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mViewBar is set only after a file has been opened from the list, so on a first attach
        // this block is skipped.
        if (mViewBar != null) {
            View view = mViewBar.getView();
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            System.out.println("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the list loads, so uploads that finished while paused trigger a full
        // refresh.
        checkUploadedFileListChange();
        
        // Posted through ll_main's handler so initData runs on the UI thread at least 128 ms after
        // resume.
        ll_main.postDelayed(new Runnable(){

            @Override
            public void run() {
                mNetFileBar.initData();
            }
            
        }, 128);

        // register the receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galdetec.download.taskupdate");
        // Registered on the application context, so onPause must unregister from the same context.
        getActivity().getApplicationContext().registerReceiver(taskReceiver, filter);

        if (mTaskStatusBar != null) {
            mTaskStatusBar.updateTaskStatus(getActivity());
        }
        // Refreshes the user's account info on every resume.
        mNetdisk.queryUserInfo(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // and unregister
        getActivity().getApplicationContext().unregisterReceiver(taskReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result regardless of request code, whenever a listener is set: the flag
        // is stored and the pop animation is requested with code 2002.
        if (onPopRewardListener != null) {
            PreferenceUtil.putBoolean("PUBLISH_POST_FINISH_POP_REWARD_ANIM", true);
            onPopRewardListener.onPopAnim(2002);
        }
        switch (requestCode) {
            // Request code 1 is the one showDialog uses when launching SelectLocalFileActivity; a
            // successful result then opens MyPostsActivity.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), MyPostsActivity.class);
                    startActivity(intent);
                }
                break;
            // Request code 2 comes from the chooser started by onClickSelectOtherFiles.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage;
                    String picturePath = null;

                    // With no data, or a URI whose scheme is neither file nor content, picturePath
                    // stays null and the method returns without a hint and without calling super.
                    if (data != null) {
                        selectedImage = data.getData();

                        // File URIs are uploaded using their path, without the scheme. Content
                        // URIs are resolved to a path through the MediaStore DATA column.
                        String str = selectedImage.toString();
                        if (str.startsWith("file")) {
                            picturePath = selectedImage.getPath();
                        } else if (str.startsWith("content")) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            // The resolver may return null; the finally block closes the cursor
                            // even if moveToFirst or getString throws.
                            if (cursor != null) {
                                try {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    // getColumnIndex gives -1 when the provider has no DATA
                                    // column, which leaves picturePath null.
                                    if (cursor.moveToFirst() && columnIndex >= 0) {
                                        picturePath = cursor.getString(columnIndex);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                        }

                        if (picturePath != null) {
							// Lower-casing lets upper-case extensions pass. For example,
							// "/sdcard/DCIM/A.MP4" becomes "/sdcard/dcim/a.mp4" and matches
							// ".*\\.mp4". matches() needs the whole string, so "clip.mp4.tmp" is
							// rejected.
							String matchPath = picturePath.toLowerCase(Locale.getDefault());
							
							if (matchPath.matches(".*\\.mp4")
									|| matchPath.matches(".*\\.jpg")
									|| matchPath.matches(".*\\.png")
									|| matchPath.matches(".*\\.mov")
									|| matchPath.matches(".*\\.bmp")
									) {
							
	                            // The file is queued first so that the following status-bar
	                            // refresh already counts the new task.
	                            TaskUtil.uploadLocalFile(new File(picturePath));

	                            mTaskStatusBar.updateTaskStatus(getActivity());
	                            AlertDialogHelper.showWelvirixHintDialog(getActivity(),
	                                    R.drawable.p_icon_success, R.string.added_upload_task);
	                            // Either break leaves the switch, so after a resolved path
	                            // super.onActivityResult still runs.
	                            break;
							} else {
	                            AlertDialogHelper.showWelvirixHintDialog(getActivity(),
	                                    R.drawable.p_icon_fail, R.string.not_support_this_function);
	                            break;
							}
                        }
                    }
                    return;
                }
                break;
            default:

                break;
        }

        // Reached for unknown codes, non-OK results, and request 2 after a path was resolved.
        super.onActivityResult(requestCode, resultCode, data);
    }

    View headerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated once per view creation; the header listener below returns this same view for
        // every header request, and tv_space inside it shows the quota text.
        headerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.item_header_text, null);
        tv_space = (TextView) headerView.findViewById(R.id.tv_netdisk_space);
        mTitleBar.setTitleBarRunner(runner);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.setTitle(R.string.netdisk_files, false);
        mTitleBar.setOptionTitleFunctionRunner(optionRunner);
        mTitleBar.showUploadIcon();

        mNetFileBar.setOnItemClickListener(onNetFileItemClick);
        // Given a file, decodes its cached thumbnail on a worker thread, blurs it and posts the
        // result to the background ImageViews.
        mNetFileBar.setOnGetBlurImageListener(new NetdiskFileBar.GetBlurImageListener() {

            @Override
            public void getImage(final NetdiskFile netdiskFile) {
                // A null file keeps the previously remembered file in mNetdiskFile.
                if (netdiskFile != null) {
                    mNetdiskFile = netdiskFile;
                }
                // Decoding and blurring stay off the UI thread; every exception is caught, so a
                // missing cache file just leaves the background unchanged.
                new Thread() {
                    public void run() {
                        try {
                            Bitmap bitmap = BitmapUtil.loadBitmap(
                                    GoproDrawableFileCache.getFileCachePath(NetdiskURLMaker
                                            .getPersonalFileThumbCacheId(netdiskFile, 1)), true);
                            if (bitmap != null) {
                                final Bitmap blurBitmap = CreateBitmapUtil.creatBitmap(bitmap,
                                        iv_blurbg, true, getActivity());
                                // The ImageView updates must happen on the UI thread, so they are
                                // posted back here.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_blurbg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        iv_blurbg.setImageBitmap(blurBitmap);
                                        iv_titlebg.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    };
                }.start();
            }
        });
        mNetFileBar.setPopEditBarFactory(new GroupListBar.PopupEditionBarFactory() {

            @Override
            public SelectionBar makeEditionBarAndShow(GroupViewItem file, int pos) {
                // The tapped item's file type chooses the flag: type 2 passes true as
                // isSupportEdit, and every other type passes false.
                if (((NetdiskFile) (file.files.get(pos))).getType() == 2)
                    return popupNetSelectionBar(mNetFileBar, mContentView, true);
                else
                    return popupNetSelectionBar(mNetFileBar, mContentView, false);
            }
        });

        mTaskStatusBar.setOnClickTaskStatusBarListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTaskDialog();
            }
        });

        mNetFileBar.setOnScrollListener(new OnScroll());
        // A response code of 1 is treated as success: the info is stored and the header shows
        // "used/total".
        mNetdisk.getUserFlowQuoteListener(new NetDiskController.OnGetUserFlowQuotaListener() {
            @Override
            public void onGetUserFlowQuota(int rspCode, NetDiskSpaceInfo result) {
                if (rspCode == 1) {
                    mDiskInfo = result;
                    tv_space.setText("" + getCloudStorageInfo());
                }
            }
        });

        mNetFileBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return headerView;
            }
        });

        // The preference defaults to true and is cleared right after the listener is installed, so
        // the tutorial hook is set up only on the first view creation ever; it stays active for
        // that view's lifetime.
        if (PreferenceUtil.getBoolean("first_use_video_pretty", true)) {
            mNetFileBar.setGetVideoViewLocListener(new NetdiskFileBar.VideoViewLocListener() {
                @Override
                public void getLoc(int[] loc, final int type) {
                    // x is forced to 0, and y moves to 50 above a reported y only when that report
                    // is below the stored one. For example, a first report of 400 stores 350, and
                    // a later report of 300 is ignored because 300 ≤ 350.
                    viewLoc[0] = 0;
                    if (loc[1] > viewLoc[1]) {
                        viewLoc[1] = loc[1] - 50;
                    }
                    if (type == 2) {
                        isNeedToShowTuTorial = true;
                        // After 200 ms builds the overlay from viewLoc. With screenWidth 1080 and
                        // y 350 this gives a 360×360 halo at (0,350), a top mask 353 tall, a right
                        // mask from (360,353) that is 350 tall, a bottom mask from y 700, and the
                        // hand at (360,710).
                        rl_tutorial.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mToturial = new ImageView(getActivity());
                                mToturial.setImageResource(R.drawable.p_yellow_halo_big);
                                mToturial.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        screenWidth / 3, screenWidth / 3);
                                params.setMargins(viewLoc[0], viewLoc[1], 0, 0);
                                mToturial.setLayoutParams(params);
                                // Clearing first keeps repeated type-2 reports from stacking
                                // several overlays.
                                rl_tutorial.removeAllViews();
                                rl_tutorial.addView(mToturial);
                                // top
                                ImageView mTutorialTopMask = new ImageView(getActivity());
                                mTutorialTopMask.setImageResource(R.color.black_trans60);
                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-1, viewLoc[1] + 3);
                                params1.setMargins(0, 0, 0, 0);
                                mTutorialTopMask.setLayoutParams(params1);
                                // Each mask dismisses the whole tutorial when tapped; the halo and
                                // the hand have no click handler.
                                mTutorialTopMask.setOnClickListener(outTutorialClick);
                                rl_tutorial.addView(mTutorialTopMask);
                                // right
                                ImageView mTutorialRightMask = new ImageView(getActivity());
                                mTutorialRightMask.setImageResource(R.color.black_trans60);
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, viewLoc[1]);
                                params2.setMargins(screenWidth / 3, viewLoc[1] + 3, 0, 0);
                                mTutorialRightMask.setLayoutParams(params2);
                                mTutorialRightMask.setOnClickListener(outTutorialClick);
                                rl_tutorial.addView(mTutorialRightMask);
                                // bottom
                                ImageView mTutorialBottomMask = new ImageView(getActivity());
                                mTutorialBottomMask.setImageResource(R.color.black_trans60);
                                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(-1, -1);
                                params3.setMargins(0, viewLoc[1] * 2, 0, 0);
                                mTutorialBottomMask.setLayoutParams(params3);
                                mTutorialBottomMask.setOnClickListener(outTutorialClick);
                                rl_tutorial.addView(mTutorialBottomMask);
                                // hand
                                ImageView mHand = new ImageView(getActivity());
                                mHand.setImageResource(R.drawable.p_hand_point_left);
                                RelativeLayout.LayoutParams paramsHand = new RelativeLayout.LayoutParams(-2, -2);
                                paramsHand
                                        .setMargins(screenWidth / 3, viewLoc[1] + screenWidth / 3,
                                                0, 0);
                                mHand.setLayoutParams(paramsHand);
                                rl_tutorial.addView(mHand);
                            }
                        }, 200);
                    }
                }
            });
            PreferenceUtil.putBoolean("first_use_video_pretty", false);
        }

        // The list view goes into ll_mainsub, below the title bar that onCreateView attached to
        // ll_main.
        ll_mainsub.addView(mNetFileBar.getContentView());

        mMainBGActivity.setOnGetToggleListener(new MainBGActivity.GetToggleListener() {

            @Override
            public void getToggleMenuState(int status) {
                // 2: menu bar opened
                if (status == 2 && mNetFileBar != null) {
                    mNetFileBar.startAnim(getActivity());
                }
            }
        });
    }

    private void showTaskDialog() {
        // Shared by the status-bar click and the rl_upload title click.
        TaskDialog taskDlg = new TaskDialog(getActivity(), 0);
        taskDlg.setLockDialog(true);
        taskDlg.show();
    }

    /**
     * Builds the long-press action bar. The third addAction argument is the option id later
     * delivered to clickFunc: 0 delete, 1 publish, 3 rename and 2 video edit.
     */
    private SelectionBar popupNetSelectionBar(ListEditController editCtrl, ViewGroup attachView,
            boolean isSupportEdit) {
        SelectionBar selectionBar = new SelectionBar(getActivity(), editCtrl);
        selectionBar.addAction(R.drawable.sl_action_delete, R.string.delete,
                0, 1);
        selectionBar.addAction(R.drawable.sl_action_publish, R.string.publish_post,
                1, 0);
        selectionBar.addAction(R.drawable.sl_action_rename, R.string.rename, 3,
                0);
        selectionBar.addAction(R.drawable.sl_action_cut, R.string.title_edit,
                2, 2);
        selectionBar.setTitleBarRunner(new SelectionBar.TitleFunctionRunner() {

            @Override
            public void clickFunc(View v, int titleOption) {
                // An empty selection only shows a hint. Publish, video edit and rename act on the
                // first selected file only, while delete takes the whole list.
                List<NetdiskFile> list = mNetFileBar.getAllSelectedFiles();
                if (list.size() == 0) {
                    AlertDialogHelper
                            .showWelvirixHintDialog(getActivity(), R.string.please_select_file);
                    return;
                }

                switch (titleOption) {
                    case 0: // delete
                        NetFileEdition fileEdition2 = new NetFileEdition();
                        fileEdition2.deleteFiles(getActivity(), list,
                                new NetFileEdition.OnEditionDoneListener() {

                                    @Override
                                    public void onEditionDone(List<NetdiskFile> files) {
                                        // Deleted items are removed locally, and then more data is
                                        // requested to refill the list.
                                        mNetFileBar.removeDatas(files);
                                        mNetFileBar.requestMoreData();
                                    }
                                });
                        break;
                    case 1: // publish
                        NetFileEdition fileEdition3 = new NetFileEdition();
                        fileEdition3.publishFile(getActivity(), list.get(0), null);
                        break;
                    case 2: // edit video
                        NetFileEdition fileEdition4 = new NetFileEdition();
                        fileEdition4.prettyVideo(getActivity(), list.get(0), null);
                        break;
                    case 3: // rename
                        NetFileEdition fileEdition = new NetFileEdition();
                        fileEdition.renameFile(getActivity(), list.get(0),
                                new NetFileEdition.OnEditionModifyDoneListener() {

                                    @Override
                                    public void onEditionModifyDone(NetdiskFile oldFile,
                                            NetdiskFile newFile) {
                                        // The renamed file replaces the old entry in place instead
                                        // of reloading the list.
                                        mNetFileBar.replaceItemInGroupList(oldFile, newFile);
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }

        });
        // Attached to the fragment's root view and returned to the popup factory, which hands it
        // to the list bar.
        selectionBar.attachView(attachView);
        return selectionBar;
    }

    NetFileViewDialog mPhotoViewBar;
    private TitleBar.OptionTitleFunctionRunner optionRunner = new TitleBar.OptionTitleFunctionRunner() {

        @Override
        public void clickOption(View v, int titleOption) {
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rl_bottom_status.removeAllViews();
        ll_main.removeAllViews();
        ll_mainsub.removeAllViews();
        mContentView.removeAllViews();
    }

    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

        @Override
        public void clickFunc(View v, int titleOption) {
            // titleOption 0 breaks into the view-id switch below. Option 2 always returns before
            // it, so the rl_upload check only runs for option 0 and for other options.
            switch (titleOption) {
            	case 0: // menu icon
	                mMainBGActivity.openLeftLayout();
	                break;
                case 2: // upload icon
	                // When the camera-on-cloud preference is true, the right layout opens and the
	                // Wi-Fi check is skipped.
	                if (PreferenceUtil.getBoolean("IsHasCamOnClound", false)) {
	                    mMainBGActivity.openRightLayout();
	                    break;
	                }
	
	                // Without active Wi-Fi, a confirm dialog offers the Wi-Fi settings screen;
	                // "no" does nothing, and the tutorial activity is not opened either way.
	                if (!NetworkUtil.isWiFiActive(getActivity())) {
	                    AlertDialogHelper.showConfirmDialog(getActivity(), getString(R.string.title_hint),
	                            getString(R.string.title_hint_wifi_noenable), getString(R.string.yes),
	                            new DialogInterface.OnClickListener() {
	
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	                                    getActivity().startActivity(intent);
	                                }
	                            }, getString(R.string.no), new DialogInterface.OnClickListener() {
	
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                }
	                            });
	                    return;
	                }
	                Intent intent = new Intent(getActivity(), WifiDirectTutorialActivity.class);
	                startActivity(intent);
	                return;
                default:
					break;
            }
            switch (v.getId()) {
                case R.id.rl_upload:
                    showTaskDialog();
                    break;
            }
        }
    };
    private GroupListBaseAdapter.OnItemClickListener onNetFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(GroupViewItem data, int pos) {

            // Any list tap also hides the tutorial overlay.
            rl_tutorial.setVisibility(View.GONE);

            NetdiskFile file = (NetdiskFile) data.files.get(pos);
            // Files with status 0 only get the not-synced warning; every other status opens the
            // viewer.
            if (file.getStatus() != 0) {

                // An open viewer is dismissed first, so only one is ever shown.
                if (mPhotoViewBar != null && mPhotoViewBar.isShowing()) {
                    mPhotoViewBar.dismiss();
                }

                mPhotoViewBar = new NetFileViewDialog(getActivity());
                mViewBar = mPhotoViewBar;
                mPhotoViewBar.show();
                int position = 0;
                List<NetdiskFile> netFiles = mNetFileBar.getListData();
                // Linear search by id through the whole list; if the file is not found, position
                // stays 0 and playback starts at the first file.
                for (int i = 0; i < netFiles.size(); i++) {
                    NetdiskFile item = (NetdiskFile) netFiles.get(i);
                    if (item.getId() == file.getId()) {
                        position = i;
                        break;
                    }
                }
                mPhotoViewBar.playPhotos(netFiles, position);
                mPhotoViewBar.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        NetFileViewDialog photoViewDlg = (NetFileViewDialog) dialog;
                        // The list is reloaded only when the viewer reports that it changed data.
                        if (photoViewDlg.isModifiedData()) {
                            mNetFileBar.reloadDatas();
                        }
                    }

                });
            } else {
                AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_warning,
                        R.string.file_has_not_been_synced);
            }

        }

    };
    /**
     * Shared between the location callback and the delayed overlay runnable; it starts at (0,0).
     */
    int[] viewLoc = new int[2];
    View.OnClickListener outTutorialClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            rl_tutorial.setVisibility(View.GONE);
        }
    };

    private class TaskBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is checked against the only action registered in onResume.
            if (intent.getAction().equals("com.galdetec.download.taskupdate")) {
                Log.d(TAG, "ACTION_TASK_UPDATE");
                // On each update, the title arrow animation is refreshed, finished uploads are
                // checked and the status bar is redrawn.
                updateTitleRightIcon2();
                checkUploadedFileListChange();

                if (mTaskStatusBar != null) {
                    mTaskStatusBar.updateTaskStatus(context);
                }
            }
        }

    }

    /**
     * Hides the status bar when the first visible row changes, at most once per direction run.
     * Trace: 0→3 calls onScrollUp, which hides the bar and sets haveCallScrollUp; 3→5 is skipped;
     * 5→4 calls onScrollDown, which hides it again and resets haveCallScrollUp.
     */
    private class OnScroll implements AbsListView.OnScrollListener {
        int mPreFirstItem = 0;
        boolean haveCallScrollUp = false;
        boolean haveCallScrollDown = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (mPreFirstItem != firstVisibleItem) {
                if (mPreFirstItem > firstVisibleItem) {
                    // ScrollUp
                    onScrollDown();
                    haveCallScrollUp = false;
                } else {
                    // ScrollDown
                    onScrollUp();
                    haveCallScrollDown = false;

                }
            }

            // Stored after the comparison, so the next call compares against this position.
            mPreFirstItem = firstVisibleItem;
        }

        public void onScrollUp() {

            if (!haveCallScrollUp) {
                mTaskStatusBar.hideTaskStatus();
                haveCallScrollUp = true;
            }
        }

        public void onScrollDown() {

            if (!haveCallScrollDown) {
                mTaskStatusBar.hideTaskStatus();
                haveCallScrollDown = true;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView");

        // Inflated with a null root, so the view is not attached here and the host adds the
        // returned view.
        mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_myfile, null);
        iv_blurbg = (ImageView) mContentView.findViewById(R.id.iv_blurbg);
        iv_titlebg = (ImageView) mContentView.findViewById(R.id.iv_titlebg);
        ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
        rl_reward_container = (ViewGroup) mContentView.findViewById(R.id.rl_reward_container);
        gifImageView = (GifImageView) mContentView.findViewById(R.id.gifImageView);
        tv_reward = (TextView) mContentView.findViewById(R.id.tv_reward);
        ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
        rl_tutorial = (ViewGroup) mContentView.findViewById(R.id.rl_tutorial);
        rl_bottom_status = (ViewGroup) mContentView.findViewById(R.id.rl_bottom_status);
        rl_notification_container = (ViewGroup) mContentView.findViewById(R.id.rl_notification_container);
        iv_localfile = (ImageView) mContentView.findViewById(R.id.iv_localfile);
        iv_localfile.setOnClickListener(onOpenLocalFile);
        // The status bar is attached and then hidden until something makes it visible.
        mTaskStatusBar.attachBar(rl_bottom_status, 1);
        mTitleBar.attachTitleBar(ll_main);
        rl_bottom_status.setVisibility(View.GONE);

        // Set again without the second argument; onViewCreated later overrides it with the false
        // variant.
        mTitleBar.setTitle(R.string.netdisk_files);

        return mContentView;
    }

    private View.OnClickListener onOpenLocalFile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The username "anonymous" gets a login hint; any other user gets the source chooser
            // dialog.
            if (mCloud.getLoginInfo().getUsername().equals("anonymous")) {
                AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail,
                        R.string.please_login);
            } else {
                showDialog();
            }

        }
    };

	@Override
	ViewGroup getNotificationContainer() {
		return rl_notification_container;
	}

    @Override
    void refreshListData() {
    	mNetFileBar.refreshAllData();
    }

    /**
     * Opens a system chooser for any MIME type that can be opened; the result comes back as
     * request code 2 in onActivityResult.
     */
    private View.OnClickListener onClickSelectOtherFiles = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(
                        Intent.createChooser(intent,
                                getString(R.string.select_a_file_to_upload)), 2);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "Please install a File Manager", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Shows a full-width chooser with gallery, camera and cancel buttons; each button dismisses
     * the dialog before acting.
     */
    private void showDialog() {

        View view = (View) getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog,
                null);
        final Dialog dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button selectFromLocal = (Button) view.findViewById(R.id.select_from_gallery);
        Button selectFromCamera = (Button) view.findViewById(R.id.select_from_camera);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        selectFromLocal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Started through the host activity with request code 1, and carries mNetdiskFile,
                // which may still be null.
                final Intent intent = new Intent(getActivity().getApplicationContext(),
                        SelectLocalFileActivity.class);
                intent.putExtra("NetdiskFile", mNetdiskFile);
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.trans_in_right,
                        com.welvirix.foreamcloud.R.anim.stay);
            }
        });
        selectFromCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(getActivity(), SelectCameraActivity.class);
                // The extra is set to true when the camera picker is opened from this screen.
                i.putExtra("EXTRA_IS_FROM_SYNCFILE", true);
                startActivity(i);
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The attributes set x to 0 and y to the display height, with full width and wrap-content
        // height; onWindowAttributesChanged applies them before show.
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Joins getSizeStr of used space and of total space with "/".
     */
    private String getCloudStorageInfo() {
        if (mDiskInfo == null)
            return null;

        return StringUtil2.getSizeStr(mDiskInfo.usedUploadSpace) + "/"
                + StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
    }

    /**
     * Scans the unfinished upload and download tasks. If any has status 2, the title arrow
     * animation starts; otherwise any animation is cleared.
     */
    private void updateTitleRightIcon2() {
        boolean isRunning = false;
        // status 2: task is running
        if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() != 0) {
            // getTaskDatas is fetched again for each bound check and each element, and both loops
            // keep scanning after a match.
            for (int i = 0; i < WelvirixApp.getInstance().getUploadManager()
                    .getTaskDatas(false).size(); i++) {
                if (((TaskData) WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).get(i)).getStatus() == 2) {
                    isRunning = true;
                }
            }
        }

        if (WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size() != 0) {
            for (int i = 0; i < WelvirixApp.getInstance().getDownloadManager()
                    .getTaskDatas(false).size(); i++) {
                if (((TaskData) WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).get(i)).getStatus() == 2) {
                    isRunning = true;
                }
            }
        }

        if (!isRunning) {
            if (mTitleBar != null) {
                mTitleBar.clearAnimation();
            }

        } else {
            if (mTitleBar != null) {
                mTitleBar.arrowStartAnimation(R.anim.trans_up_and_disappear);
            }

        }
    }

    /**
     * Reloads only when the upload manager's getTaskDatas(false) list is empty and the
     * getTaskDatas(true) count rose above the baseline. For example, a baseline of 3 and a current
     * count of 5 triggers a refresh and stores 5. If the count drops, the baseline stays, so a
     * baseline of 5, then 2, then 4 triggers nothing.
     */
    private void checkUploadedFileListChange() {

        if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() == 0) {
            int finishedFiles = WelvirixApp.getInstance().getUploadManager().getTaskDatas(true)
                    .size();
            if (mUploadedFilesCnt < finishedFiles) {
                mNetFileBar.refreshAllData();
                mUploadedFilesCnt = finishedFiles;
            }
        }
    }

    /**
     * Returns a darker ARGB_4444 copy: the matrix's fifth column subtracts 120 from red, green and
     * blue, and results are clamped at 0. For example, red 200 becomes 80, red 100 becomes 0, and
     * alpha is unchanged.
     */
    private Bitmap ImageCrop(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        Bitmap tBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

        float brightness = -120;

        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] {
                1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0,
                1, 0
        });

        Paint paint = new Paint();

        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

        Canvas canvas = new Canvas(tBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return tBitmap;
    }
    
    /**
     * Shows the reward container and plays the GIF from a raw resource on hardware layers. The
     * label becomes the reward string followed by the stored
     * "PUBLISH_POST_FINISH_POP_REWARD_SPACE" value. Load errors are printed, but the end-of-play
     * listener is still installed.
     */
    public void popRewardAnimation() {
        rl_reward_container.setVisibility(View.VISIBLE);
        rl_reward_container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        gifImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        try {
            gifImageView.setBytes(GifDataDownloader.ISToByte(getResources().openRawResource(
                    R.drawable.p_reward_animation)));
            gifImageView.startAnimation();

            if (PreferenceUtil.getString("PUBLISH_POST_FINISH_POP_REWARD_SPACE") != null
                    && !TextUtils.isEmpty(PreferenceUtil
                            .getString("PUBLISH_POST_FINISH_POP_REWARD_SPACE"))) {
            }
            tv_reward.setText(getResources().getString(R.string.post_publish_reward)
                    + PreferenceUtil.getString("PUBLISH_POST_FINISH_POP_REWARD_SPACE"));
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        gifImageView.setOnPlayOnce(new GifImageView.OnPlayOnce() {

            @Override
            public void onPlayOnce(int totalFrame, int currentFrame) {
                // The last frame index is totalFrame - 1, so a 24-frame GIF stops at frame 23 and
                // the container hides 300 ms later.
                if (totalFrame - 1 == currentFrame) {
                    gifImageView.stopAnimation();
                    rl_reward_container.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rl_reward_container.setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        });
    }

}
