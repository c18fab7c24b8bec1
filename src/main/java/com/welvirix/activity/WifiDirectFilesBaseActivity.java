/*
 * Base screen that inflates a file-list layout, puts an HTML file list bar inside it and a task
 * status bar at the bottom, and leaves the title bar and the selection edit bar to subclasses.
 * onCreate builds the views and wires their listeners. onResume reloads the list, updates the task
 * status and starts listening for task-update broadcasts. onPause stops the list refresh and the
 * listening. Tapping the status bar opens a task dialog.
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
import com.welvirix.bar.GroupListHTMLFileBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.bar.TaskStatusBar;
import com.welvirix.dialog.TaskDialog;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public abstract class WifiDirectFilesBaseActivity extends WifiDirectBaseActivity {
	private static final String TAG = "WifiDirectHomeBaseActivity";
	private ViewGroup ll_main;
	private ViewGroup ll_mainsub;
	private GroupListHTMLFileBar mHtmlFileBar;
	protected ViewGroup mContentView;
	ViewGroup rl_bottom_status;
	private TaskStatusBar mTaskStatusBar;
	private boolean mIsClickBackOnce;
	private TaskBroadcastReceiver taskReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskReceiver = new TaskBroadcastReceiver();
		// Inflated without a parent. The subviews are looked up and filled here before the tree
		// becomes the content view at the end of onCreate.
		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_wifidirect_files, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		rl_bottom_status = (ViewGroup) mContentView.findViewById(R.id.rl_bottom_status);
		
		mTaskStatusBar = new TaskStatusBar();
    	mTaskStatusBar.attachBar(rl_bottom_status, 0);
		mHtmlFileBar = new GroupListHTMLFileBar(this);
		ll_mainsub.addView(mHtmlFileBar.getContentView());
		mHtmlFileBar.setOnScrollListener(new OnScroll());
		// Ignores the chosen item and position, and asks the subclass for an edition bar that
		// spans the whole content view.
		mHtmlFileBar.setPopEditBarFactory(new GroupListBar.PopupEditionBarFactory() {
			@Override
			public GroupListBar.SelectionChangeListener makeEditionBarAndShow(GroupViewItem file, int pos) {
				return popupHTMLEditionBar(mHtmlFileBar, mContentView);
			}
		});
		mHtmlFileBar.setOnNoResponseListener(mOnNoResponseListener);
		// Runs after both bars exist, so subclasses can use them when building the title bar in
		// the outer container.
		initTitleBar(ll_main);
		setContentView(mContentView);
		
		mTaskStatusBar.setOnClickTaskStatusBarListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTaskDialog();
			}
		});
		
		// Starts hidden until onResume or a task-update broadcast refreshes it.
		mTaskStatusBar.hideTaskStatus();
	}
	
	protected GroupListHTMLFileBar getHTMLFileBar() {
		return mHtmlFileBar;
	}
	
	protected void showTaskDialog() {
		TaskDialog taskDlg = new TaskDialog(getActivity(), 1);
        taskDlg.setLockDialog(true);
        taskDlg.show();
	}
	
	protected void setPopEditBarFactory(GroupListBar.PopupEditionBarFactory ls) {
        mHtmlFileBar.setPopEditBarFactory(ls);
    }
	
	protected void setOnItemClickListener(GroupListBaseAdapter.OnItemClickListener ls) {
		mHtmlFileBar.setOnItemClickListener(ls);
    }
	
	@Override
    protected Activity getActivity() {
        return this;
    }
	
	// Tracks the scroll direction of the file list
	private class OnScroll implements AbsListView.OnScrollListener {
		int mPreFirstItem = 0;
		boolean haveCallScrollUp = false;
		boolean haveCallScrollDown = false;

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Only a change in the first visible index counts. For example, going from 5 to 3
			// calls onScrollDown and clears the scroll-up flag, while going from 3 to 5 does the
			// reverse.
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
			// Each flag is set once per run in one direction and cleared when the list moves the
			// other way.
			if (!haveCallScrollUp) {
				haveCallScrollUp = true;
			}
		}

		public void onScrollDown() {
			if (!haveCallScrollDown) {
				haveCallScrollDown = true;
			}
		}
	};
	
	protected abstract void initTitleBar(ViewGroup contentView);
	
	protected abstract SelectionBar popupHTMLEditionBar(GroupListHTMLFileBar htmlFileBar, ViewGroup grandContainer);
	
	@Override
	public void onResume() {
		super.onResume();
		mHtmlFileBar.refreshAllData();
		mTaskStatusBar.updateTaskStatus(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galdetec.download.taskupdate");
		// Registered on the application context, so onPause must unregister on that same context.
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is why registration stays paired with onResume/onPause.
		getActivity().getApplicationContext().registerReceiver(taskReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Halts any list loading before the screen leaves the foreground.
		mHtmlFileBar.forceStopRefreshing();
		getActivity().getApplicationContext().unregisterReceiver(taskReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class TaskBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galdetec.download.taskupdate")) {
                Log.d(TAG, "ACTION_TASK_UPDATE");
                // Guards against a broadcast arriving before onCreate has built the status bar.
                if (mTaskStatusBar != null) {
                	mTaskStatusBar.updateTaskStatus(context);
                }
            }
        }
    }
}
