/*
 * Lists media files stored on the phone, grouped by folder, and lets the user pick one to edit or
 * publish. onCreate inflates the layout by hand, attaches a title bar, the file list
 * (LocalFileBar) and a folder picker (RootMediaFileManagerBar), then calls initData on the list.
 * The list reports folder names and a folder-to-files map through dataListener; the map is kept in
 * dataSet and the names feed the folder picker, whose selection refreshes the list from dataSet.
 * The list also supplies an image that is blurred on a worker thread into the title background. A
 * successful result for request code 1 closes this screen with RESULT_OK.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.LocalFileBar;
import com.welvirix.bar.NetdiskTitleBar;
import com.welvirix.bar.RootMediaFileManagerBar;
import com.welvirix.blur.CreateBitmapUtil;
import com.welvirix.uihelper.DefaultListAsyncHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.util.BitmapUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LocalFileActivity extends WelvirixOnlineBaseActivity {

    private static final String TAG = "LocalFileActivity";

    private NetdiskTitleBar mTitleBar;

    private LocalFileBar mLocalFileBar;
    RootMediaFileManagerBar mRootMediaFileManagerBar;
    ViewGroup ll_main;
    ViewGroup ll_mainsub;
    ViewGroup rl_folder_container;
    ViewGroup rl_lose_focus_container;
    ViewGroup rl_bottom_bar;

    ImageView iv_localfile;
    ImageView iv_titlebg;
    ImageView iv_blurbg;

    TextView tv_all_files;

    TextView tv_space;


    /**
     * Folder name to files map from the last complete delivery of dataListener; it starts empty,
     * so a folder looked up before any delivery maps to null.
     */
    HashMap<String, ArrayList<File>> dataSet = new HashMap<String, ArrayList<File>>();
    View headerView;

    private PullToFlyRelativeLayout mContentView;
    File mFile;
    NetdiskTitleBar.TitleFunctionRunner runner;
    /**
     * Ignores a delivery where either argument is null, keeping the previous names in the picker
     * and the previous map in dataSet.
     */
    private LocalFileBar.OnGetDataListener dataListener = new LocalFileBar.OnGetDataListener() {
        @Override
        public void getData(ArrayList<String> fileNames, HashMap<String, ArrayList<File>> dataSet) {
            if (fileNames != null && dataSet != null) {
                mRootMediaFileManagerBar.setFileName(fileNames, dataSet);
                LocalFileActivity.this.dataSet = dataSet;
            }
        }
    };
    private View.OnClickListener onOpenLocalFile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private GroupListBaseAdapter.OnItemClickListener onLocalFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(GroupViewItem data, int pos) {
            // data.files holds the group's entries as File objects, and pos indexes into it.
            File file = (File) data.files.get(pos);
            // Lower-cased with the default locale so upper-case extensions match too:
            // "/DCIM/CLIP.MOV" becomes "/dcim/clip.mov".
            String str = file.getPath().toLowerCase(Locale.getDefault());
            //视频文件直接快速处理
            if (str.matches(".*\\.mp4") || str.matches(".*\\.mov")) {
                new LocalFileEdition().quickPrettyFile(getActivity(), file);
            } else {
                // Every other file is published with the column id the caller put in
                // EXTRA_SPECIAL_COLUMNID; getStringExtra gives null if the caller set none.
                new LocalFileEdition().publishFile(getActivity(), file, getIntent().getStringExtra("EXTRA_SPECIAL_COLUMNID"));

            }
        }
    };

    private NetdiskTitleBar.OptionTitleFunctionRunner optionRunner = new NetdiskTitleBar.OptionTitleFunctionRunner() {
        @Override
        public void clickOption(View v, int titleOption) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated manually so views can be looked up on mContentView before it is
        // installed as the content view at the end of setup.
        mContentView = (PullToFlyRelativeLayout) (LayoutInflater.from(this).inflate(R.layout.fragment_netdisk_files, null));
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
        ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
        rl_folder_container = (ViewGroup) mContentView.findViewById(R.id.rl_folder_container);
        rl_lose_focus_container = (ViewGroup) mContentView.findViewById(R.id.rl_lose_focus_container);
        rl_bottom_bar = (ViewGroup) mContentView.findViewById(R.id.rl_bottom_bar);
        iv_localfile = (ImageView) mContentView.findViewById(R.id.iv_localfile);
        iv_titlebg = (ImageView) mContentView.findViewById(R.id.iv_titlebg);
        iv_blurbg = (ImageView) mContentView.findViewById(R.id.iv_blurbg);
        // tv_all_files is bound to the iv_more_folder view, and its clicks toggle the folder
        // picker.
        tv_all_files = (TextView) mContentView.findViewById(R.id.iv_more_folder);
        iv_localfile.setVisibility(View.GONE);
        rl_bottom_bar.setVisibility(View.VISIBLE);
        mTitleBar = new NetdiskTitleBar(this);
        mLocalFileBar = new LocalFileBar(getActivity());
        mRootMediaFileManagerBar = new RootMediaFileManagerBar(this);

        mLocalFileBar.setOnItemClickListener(onLocalFileItemClick);
        // The list keeps item clicks but drops long-click handling.
        mLocalFileBar.removeOnItemLongClickListener();

        mLocalFileBar.setAsyncHelper(new DefaultListAsyncHelper(this,
                R.string.AsyncHelper_tips1));

        mTitleBar.attachTitleBar(ll_main);

        mTitleBar.setTitle(R.string.phone_files, false);
        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left_white);
        mTitleBar.setRightIconRes(0);
        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_header_text, null);
        tv_space = (TextView) headerView.findViewById(R.id.tv_netdisk_space);

        // Title option 0 closes the screen; all other options are ignored.
        runner = new NetdiskTitleBar.TitleFunctionRunner() {
            @Override
            public void clickFunc(View view, int option) {
                switch (option) {
                    case 0:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };

        mTitleBar.setTitleBarRunner(runner);

        // Registered before initData, so data delivered during initData reaches dataListener.
        mLocalFileBar.setOnGetDataListener(dataListener);
        ll_mainsub.addView(mLocalFileBar.getContentView());
        mLocalFileBar.initData();

        // Installed only after the list is attached and loading has begun.
        setContentView(mContentView);

        mContentView.setOnPullToFlyListener(new PullToFlyListener() {
            @Override
            public boolean onPullToFlylistener(int pullDirectory) {
                // Direction 1 closes with the slide-out-right animation and returns true to mark
                // the gesture consumed; any other direction returns false.
                if (pullDirectory == 1) {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                    return true;
                }
                return false;
            }
        });
        //模糊处理
        mLocalFileBar.setOnGetBlurImageListener(new LocalFileBar.GetBlurImageListener() {
            @Override
            public void getImage(File file) {
                if (file != null) {
                    // The file is kept in mFile, and the worker thread reads its path from that
                    // field when it runs.
                    mFile = file;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Decoding and blurring run off the main thread; only the finished
                                // bitmap is handed to the views through runOnUiThread, because
                                // views must be changed on the main thread.
                                final Bitmap b = BitmapUtil.loadBitmap(mFile.getPath(), true);
                                // A null decode leaves the current background unchanged, and an
                                // exception is swallowed by the catch below with the same result.
                                if (b != null) {
                                    final Bitmap blurBitmap = CreateBitmapUtil.creatBitmap(b, iv_blurbg, true, getActivity());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_blurbg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            iv_blurbg.setImageBitmap(blurBitmap);
                                            // The title background is shown only once a blurred
                                            // image is in place.
                                            iv_titlebg.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }


                            } catch (Exception e) {

                            }
                        }
                    }.start();

                }
            }
        });

        mRootMediaFileManagerBar.setOnGetItemClickListener(new RootMediaFileManagerBar.OnGetItemClickListener() {
            @Override
            public void getData(String folder) {
                // Shows the chosen folder's files from dataSet, then hides the picker and the
                // dimming container together.
                mLocalFileBar.refreshNew(dataSet.get(folder));
                rl_folder_container.setVisibility(View.GONE);
                rl_lose_focus_container.setVisibility(View.GONE);
            }
        });
        rl_folder_container.addView(mRootMediaFileManagerBar.getContentView());
        tv_all_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker counts as hidden when INVISIBLE or GONE; then it is opened, otherwise
                // closed, and rl_lose_focus_container is shown or hidden to match.
                boolean isShow = rl_folder_container.getVisibility() == View.INVISIBLE || rl_folder_container.getVisibility() == View.GONE ? true : false;
                if (isShow) {
                    rl_lose_focus_container.setVisibility(View.VISIBLE);
                    CommonAnimation.popPushBottomView(rl_folder_container, isShow);
                } else {
                    rl_lose_focus_container.setVisibility(View.GONE);
                    CommonAnimation.popPushBottomView(rl_folder_container, isShow);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);

        switch (requestCode) {
            case 1:
                // A result for request code 1 with RESULT_OK is passed on as this screen's own
                // RESULT_OK and closes it; other codes and results leave it open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
