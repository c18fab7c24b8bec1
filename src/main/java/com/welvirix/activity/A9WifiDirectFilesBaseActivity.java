/*
 * Base screen for the WiFi direct file list. It inflates the layout, puts a GroupListJsonFileBar
 * in ll_mainsub and a TaskStatusBar in the bottom area, and leaves the title bar and the selection
 * bar to subclasses through two abstract hooks. The bar's edition factory calls
 * popupHTMLEditionBar with this bar and the content view. While resumed, the screen refreshes the
 * list and listens for download task update broadcasts to keep the status bar current; onPause
 * stops the refreshing and unregisters the listener.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.bar.GroupListBar;
import com.welvirix.bar.GroupListJsonFileBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.bar.TaskStatusBar;
import com.welvirix.dialog.TaskDialog;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public abstract class A9WifiDirectFilesBaseActivity extends BaseActivity {

    private static final String TAG = "WifiDirectHomeBaseActivity";
    private TaskStatusBar mTaskStatusBar;
    private TaskBroadcastReceiver taskReceiver;

    private GroupListJsonFileBar mHtmlFileBar;

    protected ViewGroup mContentView;

    ViewGroup rl_bottom_status;
    private ViewGroup ll_mainsub;
    private ViewGroup ll_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Made once here. onResume registers it and onPause unregisters it on the application
        // context, so these two calls must stay paired.
        taskReceiver = new TaskBroadcastReceiver();

        // Inflated with a null parent, so the root view gets its layout params only once
        // setContentView adds it.
        mContentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_wifidirect_files,
                null);

        ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
        ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
        rl_bottom_status = (ViewGroup) mContentView
                .findViewById(R.id.rl_bottom_status);
        mTaskStatusBar = new TaskStatusBar();
        mTaskStatusBar.attachBar(rl_bottom_status,
                0);

        mHtmlFileBar = new GroupListJsonFileBar(this);

        ll_mainsub.addView(mHtmlFileBar.getContentView());

        mHtmlFileBar.setOnScrollListener(new OnScroll());
        mHtmlFileBar
                .setPopEditBarFactory(new GroupListBar.PopupEditionBarFactory() {

                    @Override
                    public GroupListBar.SelectionChangeListener makeEditionBarAndShow(
                            GroupViewItem file, int pos) {

                        return popupHTMLEditionBar(mHtmlFileBar, mContentView);
                    }

                });

        // initTitleBar runs inside this onCreate, so any subclass field that is assigned after its
        // own super.onCreate call is not yet set when the hook runs.
        initTitleBar(ll_main);
        setContentView(mContentView);

        mTaskStatusBar.setOnClickTaskStatusBarListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showTaskDialog();
            }
        });

        // Starts hidden; updateTaskStatus in onResume decides what to show.
        mTaskStatusBar.hideTaskStatus();
    }

    protected abstract void initTitleBar(ViewGroup vp);

    protected abstract SelectionBar popupHTMLEditionBar(
            final GroupListJsonFileBar editCtrl, ViewGroup attachView);

    protected GroupListJsonFileBar getHTMLFileBar() {
        return mHtmlFileBar;
    }

    /**
     * Builds and shows a new locked TaskDialog, passing argument 1, on every call.
     */
    protected void showTaskDialog() {
        TaskDialog dlg = new TaskDialog(
                getActivity(), 1);
        dlg.setLockDialog(true);
        dlg.show();
    }

    protected void setPopEditBarFactory(GroupListBar.PopupEditionBarFactory ls) {
        mHtmlFileBar.setPopEditBarFactory(ls);
    }

    protected void setOnItemClickListener(
            GroupListBaseAdapter.OnItemClickListener ls) {
        mHtmlFileBar.setOnItemClickListener(ls);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Refreshes the list and status bar, then registers the receiver for task updates; onPause
     * undoes the registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHtmlFileBar.refreshAllData();
        mTaskStatusBar.updateTaskStatus(getActivity());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galdetec.download.taskupdate");
        getActivity().getApplicationContext().registerReceiver(
                taskReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHtmlFileBar.forceStopRefreshing();
        getActivity().getApplicationContext().unregisterReceiver(
                taskReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean mIsClickBackOnce;
    /**
     * Compares the first visible row with the row from the previous call to tell the scroll
     * direction: a smaller index calls onScrollDown and a larger one calls onScrollUp. Example: 5
     * then 3 is down, and 3 then 7 is up. Each flag is set on the first move in its direction and
     * cleared when the other direction starts.
     */
    private class OnScroll implements AbsListView.OnScrollListener {

        int mPreFirstItem = 0;
        boolean haveCallScrollUp = false;
        boolean haveCallScrollDown = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(
                AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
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

    private class TaskBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before the status bar is updated, and mTaskStatusBar is
            // checked for null first.
            if (intent.getAction().equals("com.galdetec.download.taskupdate")) {
                Log.d(TAG, "ACTION_TASK_UPDATE");

                if (mTaskStatusBar != null) {
                    mTaskStatusBar.updateTaskStatus(
                            context);
                }
            }
        }
    }

}
