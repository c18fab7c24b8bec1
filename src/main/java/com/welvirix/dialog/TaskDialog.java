/*
 * A full-screen translucent dialog that lists upload or download tasks through a TaskPagerBar,
 * chosen by dialog_type. onCreate attaches a title bar and the task bar and registers the task
 * bar's receiver. dismiss undoes this by unregistering and detaching, so it depends on onCreate
 * having run. Title option 2 opens a menu of bulk task actions, while title option 0 and the back
 * and home keys go through goBack. In lock mode on the download list, goBack asks for confirmation
 * while any task has status 2, and dismiss pauses all tasks.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TaskPagerBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.QuickAction;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.util.List;

public class TaskDialog extends Dialog {
	public static final int DIALOG_TYPE_UPLOADLIST = 0;
	public static final int DIALOG_TYPE_DOWNLOADLIST = 1;
	/**
	 * Action ids for the menu items. QuickAction returns the id of the tapped item as actionId to
	 * onFileterMenuClick.
	 */
	private static final int FILTER_PAUSE_ALL_TASKS = 0;
	private static final int FILTER_CONTINUE_ALL_TASKS = 1;
	private static final int FILTER_REMOVE_FINISHED_TASKS = 2;
	private static final int FILTER_REMOVE_RUNNING_TASKS = 3;
	private ViewGroup mContentView, ll_main, ll_mainsub;
	/**
	 * Set through setLockDialog. When true, the menu also offers pause and continue, and on the
	 * download list it adds the confirm step on back and the pause on dismiss.
	 */
	private boolean mIsLockDialog;

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0: {
				goBack();
				break;
			}
			case 2: {
				popupFilterMenu(v);
				break;
			}

			default:
				break;
			}
		}
	};

	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// Each action is handed to the task bar. Only the pause action passes the dialog type
			// along.
			switch (actionId) {
			case FILTER_REMOVE_FINISHED_TASKS:
				mTaskBar.cleanFinishTasks();
				break;
			case FILTER_PAUSE_ALL_TASKS:
				mTaskBar.pauseAllTasks(mDialogType);
				break;
			case FILTER_CONTINUE_ALL_TASKS:
				mTaskBar.continueAllTasks();
				break;
			case FILTER_REMOVE_RUNNING_TASKS:
				mTaskBar.cleanRunningTasks();
				break;
			default:
				break;
			}
		}
	};
	private int mDialogType;
	TaskPagerBar mTaskBar;
	private static final String TAG = "TaskDialog";
	private TitleBar mTitleBar;
	private Activity mActivity;

	public TaskDialog(Activity context, int dialog_type) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mDialogType = dialog_type;
		mActivity = context;
	}

	public void setLockDialog(boolean value) {
		mIsLockDialog = value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = (ViewGroup) LayoutInflater.from(this.getContext())
				.inflate(R.layout.dialog_task, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);

		mTitleBar = new TitleBar(this.getContext());
		mTitleBar.attachTitleBar(ll_main);

		mTitleBar.setTitle(R.string.task_task_list, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.manage);
		mTitleBar.setTitleBarRunner(runner);

		// The receiver registered here is unregistered in dismiss.
		mTaskBar = new TaskPagerBar(mActivity, mDialogType);
		mTaskBar.attachView(ll_mainsub);
		mTaskBar.registerReceiver();

		// The content view is set only after the title bar and task bar have been built into the
		// inflated tree.
		setContentView(mContentView);
	}
	
	private void popupFilterMenu(View v) {
		// In lock mode the menu has four items: pause, continue, remove finished and remove
		// unfinished. Otherwise it has only the two remove items.
		QuickAction filterMenu = new QuickAction(getContext(), 2);
		if (mIsLockDialog) {
			filterMenu.addActionItem(new ActionItem(FILTER_PAUSE_ALL_TASKS,
					getContext().getString(R.string.pause_all_tasks)));
			filterMenu.addActionItem(new ActionItem(FILTER_CONTINUE_ALL_TASKS,
					getContext().getString(R.string.coninue_all_tasks)));
		}
		filterMenu.addActionItem(new ActionItem(FILTER_REMOVE_FINISHED_TASKS,
				getContext().getString(R.string.remove_finished_tasks)));
		filterMenu
				.addActionItem(new ActionItem(FILTER_REMOVE_RUNNING_TASKS,
						getContext().getString(
								R.string.remove_not_finished_tasks)));
		filterMenu.show(v);
		// The listener is set right after the menu is shown and handles any item tapped from then
		// on.
		filterMenu.setOnActionItemClickListener(onFileterMenuClick);
	}
	@Override
	public void dismiss() {
		// Tears down what onCreate set up, the receiver and the attached view, after clearing the
		// keep-screen-on flag. In lock mode on the download list it also pauses every task as the
		// list closes.
		super.dismiss();
		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mTaskBar.unregisterReceiver();
		mTaskBar.deattchView();
		if (mIsLockDialog && DIALOG_TYPE_DOWNLOADLIST == mDialogType) {
			mTaskBar.pauseAllTasks(mDialogType);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isPressed = false;
		// Back and home are consumed here (the method returns true) and routed to goBack. Every
		// other key falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			isPressed = true;
			goBack();
			break;
		default:
			isPressed = super.onKeyUp(keyCode, event);
			break;
		}
		return isPressed;
	}

	private void goBack() {

		if (mIsLockDialog
				&& DIALOG_TYPE_DOWNLOADLIST == mDialogType) {
			// Reads the task list from the download manager with false as the argument.
			List<TaskData> taskDatas = WelvirixApp.getInstance()
					.getDownloadManager().getTaskDatas(false);
			// The first task with status 2 shows the confirm dialog and returns, leaving this
			// dialog open until the user confirms. For example, statuses [4, 2] show the
			// confirmation at index 1. If no task matches, the loop ends and the dialog closes at
			// once.
			for (int i = 0; i < taskDatas.size(); i++) {
				TaskData taskData = taskDatas.get(i);
				// status 2: task is still downloading
				if (taskData.getStatus() == 2) {

					AlertDialogHelper.showConfirmDialog(mActivity,
							R.string.downlading_stop_all_task,
							R.string.downlading_stop_all_task,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismiss();
								}
							});

					return;
				}
			}
			dismiss();
		} else {
			dismiss();
		}
	}
}
