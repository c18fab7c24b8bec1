/*
 * Builds a screen that shows one of two file lists in the same container: a remote HTML file list,
 * shown first, and a local file list rooted at the Welvirix folder on external storage, which
 * switchFile can swap in. onCreate wires both bars with their listeners and edition-bar factories,
 * and leaves the title bars and the HTML edition bar to subclasses. onResume reloads both lists,
 * refreshes the bottom task status bar and registers a receiver for task updates. onPause stops
 * HTML refreshing and unregisters that receiver, so the two calls must stay paired. Tapping a
 * local file opens a photo viewer, and selections on the local list are edited through a selection
 * bar offering delete, upload and rename.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.bar.GroupListBar;
import com.welvirix.bar.GroupListHTMLFileBar;
import com.welvirix.bar.LocalFileBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.bar.TaskStatusBar;
import com.welvirix.dialog.LocalFileViewDialog;
import com.welvirix.dialog.TaskDialog;
import com.welvirix.util.AlertDialogHelper;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base screen for browsing camera files over Wi-Fi Direct and local files under the Welvirix folder.
 * Subclasses supply the title bars and the HTML edition bar.
 */
public abstract class WifiDirectFilesNewBaseActivity extends WifiDirectBaseActivity {

    private static final String TAG = "WifiDirectHomeBaseActivity";

    ViewGroup rl_bottom_status;

    /**
     * Shows task progress at the bottom. It is hidden at creation, updated on resume and on each
     * task-update broadcast, and opens the task dialog when tapped.
     */
    private TaskStatusBar mTaskStatusBar;

    protected GroupListHTMLFileBar mHtmlFileBar;

    protected LocalFileBar mLocalFileBar;
    protected ViewGroup mContentView;
    private ViewGroup ll_main;
    /**
     * Holds one file list at a time, because switchFile clears it before adding the chosen bar.
     */
    private ViewGroup ll_mainsub;

    private boolean mIsClickBackOnce;

    /**
     * Kept so that a new tap can dismiss the previous viewer before another one opens.
     */
    private LocalFileViewDialog mLocalFilePhotoViewBar;

    private TaskBroadcastReceiver taskReceiver;

    /**
     * Starts true. It is cleared by dataListener once a local load includes a Welvirix path. Only
     * setForceRefresh(true) sets it again.
     */
    protected boolean isForceRefresh = true;

    /**
     * Re-arms dataListener so that the next local load can clear the flag again.
     */
    public void setForceRefresh(boolean isForceRefresh) {
        this.isForceRefresh = isForceRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskReceiver = new TaskBroadcastReceiver();
        // Inflated without a parent so it can be kept, passed to setContentView and used as the
        // anchor for the edition bars.
        mContentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_wifidirect_files, null);
        ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
        ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
        rl_bottom_status = (ViewGroup) mContentView.findViewById(R.id.rl_bottom_status);
        mTaskStatusBar = new TaskStatusBar();
        mTaskStatusBar.attachBar(rl_bottom_status, 0);

        mHtmlFileBar = new GroupListHTMLFileBar(this);
        // The HTML list is added first, so it is the list shown until switchFile is called.
        ll_mainsub.addView(mHtmlFileBar.getContentView());
        mHtmlFileBar.setOnScrollListener(new OnScroll());
        // Each edit request on the HTML list asks the subclass for its edition bar; the clicked
        // item and position are not passed on.
        mHtmlFileBar.setPopEditBarFactory(new GroupListBar.PopupEditionBarFactory() {
            @Override
            public GroupListBar.SelectionChangeListener makeEditionBarAndShow(
                    GroupViewItem file, int pos) {
                return popupHTMLEditionBar(mHtmlFileBar,
                        mContentView);
            }
        });
        mHtmlFileBar.setOnNoResponseListener(mOnNoResponseListener);

        mLocalFileBar = new LocalFileBar(getActivity());
        mLocalFileBar.setOnGetDataListener(dataListener);
        mLocalFileBar.setOnItemClickListener(onLocalFileItemClick);
        // Roots the local list at the Welvirix folder of external storage; dataListener watches
        // the loaded paths for this folder.
        mLocalFileBar.setPath(Environment.getExternalStorageDirectory()
                + "/Welvirix/");
        mLocalFileBar.setPopEditBarFactory(new GroupListBar.PopupEditionBarFactory() {

            @Override
            public SelectionBar makeEditionBarAndShow(GroupViewItem file,
                                                      int pos) {
                return popupLocalSelectionBar(mLocalFileBar,
                        mContentView);
            }
        });

        // The subclass builds its title bar inside ll_main before the view becomes the content.
        // initTitledBar runs after setContentView, so views looked up through the activity already
        // exist.
        initTitleBar(ll_main);


        setContentView(mContentView);

        initTitledBar();

        mTaskStatusBar.setOnClickTaskStatusBarListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTaskDialog();
            }
        });
        // Starts hidden; onResume then updates it from the current task state.
        mTaskStatusBar.hideTaskStatus();

    }

    private LocalFileBar.OnGetDataListener dataListener = new LocalFileBar.OnGetDataListener() {

        @Override
        public void getData(ArrayList<String> pathList,
                            HashMap<String, ArrayList<File>> list) {
            // Both lists must be non-null and the flag still set. Any path containing "/Welvirix"
            // turns the flag off, and later loads leave it off.
            if (pathList != null && list != null && isForceRefresh) {
                for (String path : pathList) {
                    if (path.contains("/Welvirix")) {
                        isForceRefresh = false;
                        break;
                    }
                }
            }
        }
    };

    private GroupListBaseAdapter.OnItemClickListener onLocalFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(GroupViewItem data, int pos) {
            // The clicked file is taken from the group's own files by position and then found
            // again by path in the flat list the viewer plays. With a flat list of a.jpg, b.jpg,
            // c.jpg and a tap on b.jpg, position becomes 1; if no path matches, the viewer starts
            // at 0.
            File file = (File) data.files.get(pos);
            if (mLocalFilePhotoViewBar != null
                    && mLocalFilePhotoViewBar.isShowing())
                mLocalFilePhotoViewBar.dismiss();
            mLocalFilePhotoViewBar = new LocalFileViewDialog(getActivity(),
                    1);
            mLocalFilePhotoViewBar.show();
            int position = 0;
            List<File> list = mLocalFileBar.getListData();
            for (int i = 0; i < list.size(); i++) {
                File datafile = list.get(i);
                if (datafile.getPath().equals(file.getPath())) {
                    position = i;
                    break;
                }
            }
            mLocalFilePhotoViewBar.playPhotos(mLocalFileBar.getListData(),
                    position);
            // When the viewer closes after changing data, the local list is reloaded; otherwise it
            // is left as it is.
            mLocalFilePhotoViewBar.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    LocalFileViewDialog photoViewDlg = (LocalFileViewDialog) dialog;
                    if (photoViewDlg.isModifiedData()) {
                        mLocalFileBar.reloadDatas();
                    }

                }
            });
        }
    };

    /**
     * Refreshes the task status bar when the task-update action arrives. It is registered in
     * onResume and unregistered in onPause, so updates arrive only while the screen is resumed.
     */
    private class TaskBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.galdetec.download.taskupdate")) {
                Log.d(TAG, "ACTION_TASK_UPDATE");
                if (mTaskStatusBar != null)
                    mTaskStatusBar.updateTaskStatus(context);
            }
        }
    }

    protected GroupListHTMLFileBar getHTMLFileBar() {
        return mHtmlFileBar;
    }

    protected void showTaskDialog() {
        TaskDialog taskDlg = new TaskDialog(getActivity(),
                1);
        taskDlg.setLockDialog(true);
        taskDlg.show();
    }

    /**
     * Replaces the factory set in onCreate, so a subclass can supply its own way of building the
     * HTML edition bar.
     */
    protected void setPopEditBarFactory(GroupListBar.PopupEditionBarFactory ls) {
        mHtmlFileBar.setPopEditBarFactory(ls);
    }

    protected void setOnItemClickListener(GroupListBaseAdapter.OnItemClickListener ls) {
        mHtmlFileBar.setOnItemClickListener(ls);
    }

    protected abstract void initTitleBar(ViewGroup parentContentView);

    protected abstract void initTitledBar();

    protected abstract SelectionBar popupHTMLEditionBar(
            GroupListHTMLFileBar fileBar, ViewGroup parentContentView);

    /**
     * Tracks scroll direction from changes in the first visible row.
     */
    private class OnScroll implements AbsListView.OnScrollListener {
        int mPreFirstItem = 0;
        boolean haveCallScrollUp = false;
        boolean haveCallScrollDown = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Only a change in the first visible row counts as movement. For example, a previous
            // value of 5 and a new value of 3 calls onScrollDown and clears the up flag; 3 then 7
            // calls onScrollUp and clears the down flag.
            if (mPreFirstItem != firstVisibleItem) {
                if (mPreFirstItem > firstVisibleItem) {
                    onScrollDown();
                    haveCallScrollUp = false;
                } else {
                    onScrollUp();
                    haveCallScrollDown = false;
                }
            }
            mPreFirstItem = firstVisibleItem;

        }

        /**
         * Each direction flag is set on the first move that way and stays set until a move the
         * other way clears it.
         */
        public void onScrollUp() {
            if (!haveCallScrollUp) {
                haveCallScrollUp = true;
            }
        }

        public void onScrollDown() {
            if (!haveCallScrollDown) {
                haveCallScrollDown = true;
            }
        }

    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are reloaded on every resume, so returning from another screen shows current
        // data.
        mHtmlFileBar.refreshAllData();
        mLocalFileBar.initData();
        mTaskStatusBar.updateTaskStatus(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galdetec.download.taskupdate");
        // Registered on the application context, so onPause must unregister from that same
        // context.
        getActivity().getApplicationContext().registerReceiver(taskReceiver,
                filter);
    }

    /**
     * Type 0 shows the HTML list, and type 1 shows the local list after refreshing it; any other
     * value leaves the container unchanged.
     */
    protected void switchFile(int type) {
        switch (type) {
            case 0:
                ll_mainsub.removeAllViews();
                ll_mainsub.addView(mHtmlFileBar.getContentView());
                break;
            case 1:
                ll_mainsub.removeAllViews();
                mLocalFileBar.refreshAllData();
                ll_mainsub.addView(mLocalFileBar.getContentView());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any refresh in progress on the HTML list before the receiver is removed.
        mHtmlFileBar.forceStopRefreshing();
        getActivity().getApplicationContext().unregisterReceiver(taskReceiver);
    }

    @Override
    public void onDestroy() {


        super.onDestroy();

    }


    /**
     * Builds the selection bar for the local list with a delete action and routes each title
     * option to a file edition on the selected files.
     */
    private SelectionBar popupLocalSelectionBar(
            ListEditController editCtrl, View attachView) {
        SelectionBar editionBar = new SelectionBar(getActivity(), editCtrl);

        editionBar.addAction(R.drawable.sl_action_delete,
                R.string.delete, 0, 1);
        editionBar.setTitleBarRunner(new SelectionBar.TitleFunctionRunner() {

            @Override
            public void clickFunc(View v, int titleOption) {
                List<File> list = mLocalFileBar.getAllSelectedFiles();
                // With nothing selected, only a hint is shown and no edition runs.
                if (list.size() == 0)
                    AlertDialogHelper.showWelvirixHintDialog(getActivity(),
                            R.string.please_select_file);
                else {
                    switch (titleOption) {
                        case 0:// 删除
                            // After deletion, only the files reported back are removed from the
                            // list.
                            new LocalFileEdition().deleteFiles(getActivity(),
                                    list, new LocalFileEdition.OnEditionDoneListener() {

                                        @Override
                                        public void onEditionDone(List<File> list) {
                                            mLocalFileBar.removeDatas(list);
                                        }
                                    });
                            break;

                        case 1:// 上传
                            // Finishing an upload only shows a success hint and leaves the list
                            // unchanged.
                            new LocalFileEdition().uploadFiles(getActivity(),
                                    list, new LocalFileEdition.OnEditionDoneListener() {

                                        @Override
                                        public void onEditionDone(List<File> list) {
                                            AlertDialogHelper.showWelvirixHintDialog(
                                                    getActivity(),
                                                    R.drawable.p_icon_success,
                                                    R.string.added_upload_task);

                                        }
                                    });
                            break;
                        case 2:// 重命名
                            // Rename acts on the first selected file only and swaps the old item
                            // for the renamed one in place.
                            new LocalFileEdition().renameFile(getActivity(),
                                    list.get(0),
                                    new LocalFileEdition.OnEditionModifyDoneListener() {

                                        @Override
                                        public void onEditionModifyDone(File f_old,
                                                                        File f_new) {
                                            mLocalFileBar.replaceItemInGroupList(f_old,
                                                    f_new);
                                        }
                                    });
                            break;
                    }
                }
            }
        });
        // Attached to the screen's content view and returned to the factory that asked for it.
        editionBar.attachView(mContentView);
        return editionBar;
    }


}
