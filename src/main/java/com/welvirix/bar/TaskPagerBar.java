/*
 * Shows two swipeable pages of transfer tasks, page 0 for uploads and page 1 for downloads, each
 * backed by its own TaskListBar1 and reached by the two header tabs or by swiping. mDialogType and
 * mCurTaskListBar follow the selected page. Every bulk or single task action first picks the
 * upload or download TaskManager from mDialogType, then refreshes the current list. Once
 * registerReceiver is called, task-update broadcasts also refresh the current list. The
 * constructor builds the content view, and attachView must add it before deattchView can remove
 * it.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.activity.PlaybackVideoActivity;
import com.welvirix.adapter.TaskAdapter1;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.LocalFileViewDialog;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.perfectmemory.camera.R;
import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.TaskData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskPagerBar implements View.OnClickListener {
	private static final String TAG = "TaskListBar";
	/**
	 * These values double as page indexes: 0 is the upload page and 1 is the download page, as
	 * onPageSelected maps them.
	 */
	public static final int DIALOG_TYPE_UPLOADLIST = 0;
	public static final int DIALOG_TYPE_DOWNLOADLIST = 1;

	public static final int MSG_PREOPEN_DETAIL_ACTIVITY = 2;
	public static final int MSG_REFRESH_LIST = 3;
	private static final int REFRESH_DOWNLOADLIST_TIMEOUT = 2000;
	/**
	 * Holds the constructor argument at first, then tracks the selected page; the task action
	 * methods read it to choose which manager to act on.
	 */
	private int mDialogType = DIALOG_TYPE_DOWNLOADLIST;
	private Activity mActivity = null;
	private View mContentView;
	private ViewGroup mRootView;
	private ImageView iv_portrait;
	private TextView tv_running_task;
	private ImageView iv_running_task;
	private LinearLayout ll_running_task;
	private LinearLayout ll_finish_task;
	private TextView tv_finish_task;
	private ImageView iv_finish_task;
	private TextView tv_netdisk_info_value;
	private ViewGroup ll_buttom_bar;
	private SeekBar sb_space;
	private ViewPager vp_files;
	private ViewGroup ll_bar_container;

	public NetDiskController.OnGetUserFlowQuotaListener onGetUserFlowQuota = new NetDiskController.OnGetUserFlowQuotaListener() {
		@Override
		public void onGetUserFlowQuota(int resultCode, NetDiskSpaceInfo mDiskInfo) {
			// 1 means the quota was fetched successfully
			if (resultCode == 1) {
				String value = StringUtil2.getSizeStr(mDiskInfo.usedUploadSpace) + "/"
						+ StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
				tv_netdisk_info_value.setText(value);
				// Progress is used space in thousandths of the total, and multiplying by 1000L
				// keeps the product in long arithmetic before the division; e.g. 250 MB used of
				// 1000 MB gives 250.
				sb_space.setProgress((int) (mDiskInfo.usedUploadSpace * 1000L / mDiskInfo.totalUploadSpace));
				// The bottom bar starts GONE in initView and is only revealed here, after a
				// successful quota result.
				CommonAnimation.popPushBottomView(ll_buttom_bar, true);
			}
		}
	};
	private MyReceiver mReceiver;
	private TaskManager taskManager;
	/**
	 * One list per page; mCurTaskListBar points at the one on screen, and every refresh call goes
	 * through it.
	 */
	private TaskListBar1 mTaskListBar1, mTaskListBar2, mCurTaskListBar;
	/**
	 * Optional outside listener; the pager's own listener updates this class's state first and
	 * then forwards each page event here.
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener;

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener ls) {
		mOnPageChangeListener = ls;
	}

	public Context getContext() {
		return mActivity;
	}

	/**
	 * Deletes one task through the manager matching the current page, then refreshes the visible
	 * list at once rather than after a delay.
	 */
	public void deleteTask(TaskData td) {

		switch (mDialogType) {
		case DIALOG_TYPE_UPLOADLIST:
			taskManager = WelvirixApp.getInstance().getUploadManager();
			break;
		case DIALOG_TYPE_DOWNLOADLIST:
			taskManager = WelvirixApp.getInstance().getDownloadManager();
			break;
		default:
			break;
		}
		taskManager.deleteTask(td.get_id());
		freshCurList();
	}

	/**
	 * The whole view tree is built here, so act must be able to inflate layouts; the broadcast
	 * receiver is not registered until registerReceiver is called.
	 */
	public TaskPagerBar(Activity act, int dialogType) {
		mDialogType = dialogType;
		mActivity = act;
		createView();

	}

	/**
	 * Must be called for task updates to reach the list; pair it with unregisterReceiver.
	 */
	public void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galdetec.download.taskupdate");
		mActivity.registerReceiver(mReceiver, filter);
	}

	/**
	 * Clearing mActivity makes a second call a no-op; after this, getContext returns null.
	 */
	public void unregisterReceiver() {
		if(mActivity != null){
			mActivity.unregisterReceiver(mReceiver);
			mActivity = null;
		}
	}

	/**
	 * Runs from createView before the two TaskListBar1 objects exist, so only the listeners set
	 * here touch them, and only when page events fire later.
	 */
	void initView(View v) {
		vp_files = (ViewPager) v.findViewById(R.id.vp_files);
		vp_files.setAdapter(mPagerAdater);
		ll_bar_container=(ViewGroup) v.findViewById(R.id.ll_bar_container);
		tv_running_task = (TextView) v.findViewById(R.id.tv_downloading_task);
		iv_running_task = (ImageView) v.findViewById(R.id.iv_downloading_task);
		ll_running_task = (LinearLayout) v.findViewById(R.id.ll_downloading_task);
		ll_finish_task = (LinearLayout) v.findViewById(R.id.ll_finish_task);
		tv_finish_task = (TextView) v.findViewById(R.id.tv_finish_task);
		iv_finish_task = (ImageView) v.findViewById(R.id.iv_finish_task);
		tv_netdisk_info_value = (TextView) v.findViewById(R.id.tv_netdisk_info_value);
		iv_portrait = (ImageView) v.findViewById(R.id.iv_portrait);
		ll_buttom_bar = (ViewGroup) v.findViewById(R.id.ll_buttom_bar);
		sb_space = (SeekBar) v.findViewById(R.id.sb_space);
		sb_space.setEnabled(false);
		ll_buttom_bar.setVisibility(View.GONE);
		ll_running_task.setOnClickListener(this);
		ll_finish_task.setOnClickListener(this);
		// The first tab starts highlighted; createView may move to page 1 afterwards.
		tv_running_task.setSelected(true);
		// Keeps mCurTaskListBar, mDialogType, the tab highlight and the header background in step
		// with the visible page, reloads that page's data, then forwards the event.
		vp_files.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				if (pos == 0) {
					mCurTaskListBar = mTaskListBar1;
					mDialogType = DIALOG_TYPE_UPLOADLIST;
					tv_running_task.setSelected(true);
					ll_bar_container.setBackgroundResource(R.drawable.p_task_bar_select_left);
					tv_finish_task.setSelected(false);
					mCurTaskListBar.refreshAllData();
				} else {
					  mDialogType= DIALOG_TYPE_DOWNLOADLIST;
					   mCurTaskListBar = mTaskListBar2;
					   ll_bar_container.setBackgroundResource(R.drawable.p_task_bar_select_right);
					tv_running_task.setSelected(false);
					tv_finish_task.setSelected(true);
					mCurTaskListBar.refreshAllData();
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(pos);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(arg0, arg1, arg2);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(arg0);
				}
			}
		});
		String username = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUsername();
		int uid = WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
		// The avatar is loaded only for a non-"anonymous" login, using a URL built from the user
		// id and avatar hash.
		if (!username.equals("anonymous")) {
			String url = HeadPortraitUtil.getPublicURL("" + uid,WelvirixApp.getInstance().getCloudController().getLoginInfo().getAvatarPicHash());
			WelvirixApp.getInstance().getImageLoader()
					.bind(null, iv_portrait, url, -1, -1, -1, -1, null, false, true);
		}
	}

	/**
	 * Order matters: views first, then both lists with their own managers and initial data, then
	 * the starting page from mDialogType. For example, DIALOG_TYPE_DOWNLOADLIST jumps to page 1
	 * without animation and makes mTaskListBar2 current.
	 */
	private void createView() {
		mContentView = LayoutInflater.from(mActivity).inflate(R.layout.bar_task, null);
		initView(mContentView);
		mTaskListBar1 = new TaskListBar1(getContext(), WelvirixApp.getInstance().getUploadManager(), DIALOG_TYPE_UPLOADLIST);
		mTaskListBar2 = new TaskListBar1(getContext(), WelvirixApp.getInstance().getDownloadManager(), DIALOG_TYPE_DOWNLOADLIST);
		mTaskListBar1.initData();
		mTaskListBar2.initData();
		mCurTaskListBar=mTaskListBar1;
		if(mDialogType==DIALOG_TYPE_DOWNLOADLIST)
		{
			vp_files.setCurrentItem(1,false);
			mCurTaskListBar=mTaskListBar2;
		}else{
			vp_files.setCurrentItem(0,false);
			mCurTaskListBar=mTaskListBar1;			
		}
		// The starting list is refreshed explicitly here, whether or not a page change was
		// reported.
		mCurTaskListBar.refreshAllData();
	}

	public void freshCurList() {
		mCurTaskListBar.refreshAllData();
	}

	/**
	 * Only type 0 has an effect: it highlights the first tab and scrolls to page 0; other values
	 * do nothing.
	 */
	void switchTitleSelection(int dialog_type) {
		if (dialog_type == 0) {
			tv_running_task.setSelected(true);
			tv_finish_task.setSelected(false);
			vp_files.setCurrentItem(0, true);
		}

	}

	/**
	 * A tab tap scrolls only when its page is not already shown; onPageSelected then updates the
	 * rest of the state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_downloading_task:
			if (vp_files.getCurrentItem() != 0) {
				vp_files.setCurrentItem(0, true);
			}
			break;
		case R.id.ll_finish_task:
			if (vp_files.getCurrentItem() != 1) {
				vp_files.setCurrentItem(1, true);
			}
			break;
		}
	}

	/**
	 * Must run before deattchView, which removes the view from the group remembered here.
	 */
	public void attachView(ViewGroup vp) {
		vp.addView(mContentView);
		mRootView = vp;
	}

	public void deattchView() {
		mRootView.removeView(mContentView);
	}

	/**
	 * Serves exactly two pages whose views come from the two list bars; creating a page also sets
	 * that page's action listener.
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			Log.d(TAG, "instantiateItem:" + position);
			View v;
			if (position == 0) {
				v = mTaskListBar1.getContentView();
				mTaskListBar1.setPostFuncListner(mUploadTask);
			} else {
				v = mTaskListBar2.getContentView();
				mTaskListBar2.setPostFuncListner(mDownloadTask);
			}
			// -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height layout values.
			container.addView(v, -1, -2);

			return v;
		}
	};

	/**
	 * A single viewer is shared by all listeners; an open one is dismissed before a new one
	 * replaces it.
	 */
	LocalFileViewDialog mPhotoViewDialog;
	/**
	 * Actions for the upload page, each going to the upload manager.
	 */
	TaskAdapter1.OnFuncClickListener mUploadTask = new TaskAdapter1.OnFuncClickListener() {

		@Override
		public void onClickResume(TaskData td) {
			WelvirixApp.getInstance().getUploadManager().continueTask(td.get_id());
			// The local item is set to status 1 right after asking the manager to continue;
			// nothing is read back from the manager here.
			td.setStatus(1);
		}

		@Override
		public void onClickPause(TaskData td) {
			// Only items in status 1 or 2 are paused; other statuses are ignored.
			if (td.getStatus() == 1 || td.getStatus() == 2)
				WelvirixApp.getInstance().getUploadManager().pauseTask(td.get_id());
		}

		@Override
		public void onClickItem(TaskData item) {
			// Only status 8 items open. Video extensions start PlaybackVideoActivity with the
			// path, and image extensions open the viewer on a one-file list. Other extensions do
			// nothing, and any other status shows a toast.
			if (item.getStatus() == 8) {
				// The path is lower-cased before matching; the original path is what gets
				// passed on.
				String lp = item.getLocal_uri().toLowerCase(Locale.getDefault());
				// matches needs the whole string to fit, so ".*\\.mp4" means "ends with .mp4";
				// e.g. "/sdcard/A.MP4" lowercases to "/sdcard/a.mp4" and matches.
				if (lp.matches(".*\\.mp4")||lp.matches(".*\\.mov")||lp.matches(".*\\.3gp")) {

					Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
					intent.putExtra("localobject", item.getLocal_uri());
					getContext().startActivity(intent);
				} else if (lp.matches(".*\\.jpg")||lp.matches(".*\\.png")||lp.matches(".*\\.bmp")) {
					if (mPhotoViewDialog != null && mPhotoViewDialog.isShowing())
						mPhotoViewDialog.dismiss();
					mPhotoViewDialog = new LocalFileViewDialog(mActivity, true);
					List<File> filelist = new ArrayList<File>();
					filelist.add(new File(item.getLocal_uri()));
					// The dialog is shown first; playPhotos then starts it at index 0 of the
					// one-file list.
					mPhotoViewDialog.show();
					mPhotoViewDialog.playPhotos(filelist, 0);
				}
			} else {
				Toast.makeText(getContext(), R.string.task_task_success_to_check, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onClickDelete(TaskData td) {
			deleteTask(td);
		}
	};
	/**
	 * Actions for the download page, with the same status and extension rules as mUploadTask but
	 * using the download manager.
	 */
	TaskAdapter1.OnFuncClickListener mDownloadTask = new TaskAdapter1.OnFuncClickListener() {

		@Override
		public void onClickResume(TaskData td) {
			WelvirixApp.getInstance().getDownloadManager().continueTask(td.get_id());
			td.setStatus(1);
		}

		@Override
		public void onClickPause(TaskData td) {
			if (td.getStatus() == 1 || td.getStatus() == 2)
				WelvirixApp.getInstance().getDownloadManager().pauseTask(td.get_id());
		}

		@Override
		public void onClickItem(TaskData item) {
			if (item.getStatus() == 8) {
				String lp = item.getLocal_uri().toLowerCase(Locale.getDefault());
				if (lp.matches(".*\\.mp4")||lp.matches(".*\\.mov")||lp.matches(".*\\.3gp")) {

					Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
					intent.putExtra("localobject", item.getLocal_uri());
					getContext().startActivity(intent);
				} else if (lp.matches(".*\\.jpg")||lp.matches(".*\\.png")||lp.matches(".*\\.bmp")) {
					if (mPhotoViewDialog != null && mPhotoViewDialog.isShowing())
						mPhotoViewDialog.dismiss();
					mPhotoViewDialog = new LocalFileViewDialog(mActivity, true);
					List<File> filelist = new ArrayList<File>();
					filelist.add(new File(item.getLocal_uri()));
					mPhotoViewDialog.show();
					mPhotoViewDialog.playPhotos(filelist, 0);
				}
			} else {
				Toast.makeText(getContext(), R.string.task_task_success_to_check, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onClickDelete(TaskData td) {
			deleteTask(td);
		}
	};
	/**
	 * A variant whose resume and pause handlers are empty and whose item click opens files by
	 * extension whatever the task's status.
	 */
	TaskAdapter1.OnFuncClickListener mClickFinishTask = new TaskAdapter1.OnFuncClickListener() {

		@Override
		public void onClickResume(TaskData item) {
		}

		@Override
		public void onClickPause(TaskData item) {
		}

		@Override
		public void onClickItem(TaskData item) {
			String lp = item.getLocal_uri().toLowerCase(Locale.getDefault());
			if (lp.matches(".*\\.mp4")||lp.matches(".*\\.mov")||lp.matches(".*\\.3gp")) {

				Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
				intent.putExtra("localobject", lp);
				getContext().startActivity(intent);
			} else if (lp.matches(".*\\.jpg")||lp.matches(".*\\.png")||lp.matches(".*\\.bmp")) {
				if (mPhotoViewDialog != null && mPhotoViewDialog.isShowing())
					mPhotoViewDialog.dismiss();
				mPhotoViewDialog = new LocalFileViewDialog(mActivity, true);
				List<File> filelist = new ArrayList<File>();
				filelist.add(new File(lp));
				mPhotoViewDialog.show();
				mPhotoViewDialog.playPhotos(filelist, 0);
			}
		}

		@Override
		public void onClickDelete(TaskData item) {
			deleteTask(item);
		}
	};

	/**
	 * Reacts to "com.galdetec.download.taskupdate" by passing the broadcast's task id (-1 when
	 * absent) to the visible list and refreshing only that list.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null && intent.getAction().equals("com.galdetec.download.taskupdate")) {
				int cmd_type = intent.getIntExtra("cmd_type", -1);
				long taskid = intent.getLongExtra("taskid", -1);
				Log.d(TAG, "com.galdetec.download.taskupdate cmd_type:" + cmd_type + ",taskid:" + taskid);
				mCurTaskListBar.setTaskID(taskid);
				mCurTaskListBar.refreshAllData();
			}
		}

	}

	/**
	 * The refresh runs on the UI thread 300 ms later through the content view, after the batch of
	 * manager calls made by the caller.
	 */
	private void delayRefreshList() {
		mContentView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mCurTaskListBar.refreshAllData();
			}
		}, 300);
	}

	/**
	 * Pauses every task in status 1 or 2 from getTaskDatas(false) of the manager chosen by
	 * mDialogType, then schedules a delayed refresh.
	 */
	public void pauseAllTasks(int dialog_type) {

		switch (mDialogType) {
		case DIALOG_TYPE_UPLOADLIST:
			taskManager = WelvirixApp.getInstance().getUploadManager();
			break;
		case DIALOG_TYPE_DOWNLOADLIST:
			taskManager = WelvirixApp.getInstance().getDownloadManager();
			break;
		default:
			break;
		}
		List<TaskData> res = taskManager.getTaskDatas(false);
		for (int i = res.size() - 1; i >= 0; i--) {
			TaskData tad = res.get(i);

			if (tad.getStatus() == 1 || tad.getStatus() == 2)
				taskManager.pauseTask(tad.get_id());
		}
		delayRefreshList();
	}

	/**
	 * Resumes every task from getTaskDatas(false) whose status is neither 1 nor 2, the opposite
	 * set to the one pauseAllTasks pauses.
	 */
	public void continueAllTasks() {
		switch (mDialogType) {
		case DIALOG_TYPE_UPLOADLIST:
			taskManager = WelvirixApp.getInstance().getUploadManager();
			break;
		case DIALOG_TYPE_DOWNLOADLIST:
			taskManager = WelvirixApp.getInstance().getDownloadManager();
			break;
		default:
			break;
		}
		List<TaskData> res = taskManager.getTaskDatas(false);
		for (int i = 0; i < res.size(); i++) {
			TaskData tad = res.get(i);
			if (tad.getStatus() != 1 && tad.getStatus() != 2)
				taskManager.continueTask(tad.get_id());
		}
		delayRefreshList();
	}

	/**
	 * Deletes every task that getTaskDatas(true) returns for the current page's manager, then
	 * schedules a refresh.
	 */
	public void cleanFinishTasks() {
		switch (mDialogType) {
		case DIALOG_TYPE_UPLOADLIST:
			taskManager = WelvirixApp.getInstance().getUploadManager();
			break;
		case DIALOG_TYPE_DOWNLOADLIST:
			taskManager = WelvirixApp.getInstance().getDownloadManager();
			break;
		default:
			break;
		}
		List<TaskData> res = taskManager.getTaskDatas(true);
		// Walking from the last index down keeps the indexes still to visit valid if deleting
		// shrinks the returned list.
		for (int i = res.size() - 1; i >= 0; i--) {
			TaskData tad = res.get(i);
			taskManager.deleteTask(tad.get_id());
		}
		delayRefreshList();
	}

	/**
	 * Same as cleanFinishTasks, but deletes the tasks from getTaskDatas(false).
	 */
	public void cleanRunningTasks() {
		switch (mDialogType) {
		case DIALOG_TYPE_UPLOADLIST:
			taskManager = WelvirixApp.getInstance().getUploadManager();
			break;
		case DIALOG_TYPE_DOWNLOADLIST:
			taskManager = WelvirixApp.getInstance().getDownloadManager();
			break;
		default:
			break;
		}
		List<TaskData> res = taskManager.getTaskDatas(false);
		for (int i = res.size() - 1; i >= 0; i--) {
			TaskData tad = res.get(i);
			taskManager.deleteTask(tad.get_id());
		}
		delayRefreshList();
	}

}
