/*
 * Drives the download tasks of the task database. addTask loads a row, marks it pending and queues
 * a DownloadTask. flushTasks moves queued tasks into the running list up to the limit and starts
 * them. Each task's listener writes progress back, and on finish dealDownloadResult maps the
 * result and reason to a status, removes the task and flushes again. Pausing and deleting either
 * cancel a running task, which reports back through the same path, or take a queued task straight
 * off the queue.
 */
package com.galdetec.download.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.DownloadTaskDBManager;
import com.galdetec.download.sqlite.TaskData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the download tasks of the task database inside TaskService, the download twin of
 * UploadTaskManager: a queue, one transfer at a time, every change written to the row and
 * announced with the broadcast "com.galdetec.download.taskupdate" (cmd_type 1 when a download has
 * finished).
 */
public class DownloadTaskManager {

	private static final String TAG = "DownloadTaskManager";
	private static final String ACTION_TASK_UPDATE = "com.galdetec.download.taskupdate";

	/**
	 * With a limit of 1, the queued tasks run strictly one after another.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 1;

	private DownloadTaskDBManager dbManager;

	private Context mContext;
	private LinkedList<DownloadTask> mTaskQueue;
	private List<DownloadTask> mDownloadingTasks;
	private boolean isRunning = false;

	public DownloadTaskManager(Context context) {
		mContext = context;
		mTaskQueue = new LinkedList<DownloadTask>();
		mDownloadingTasks = new ArrayList<DownloadTask>();
		dbManager = new DownloadTaskDBManager(context);
	}

	/**
	 * isRunning must be true before checkUncompleteTasks, because flushTasks starts nothing while
	 * it is false.
	 */
	public void startManage() {
		Log.d(TAG, "startManage");
		isRunning = true;
		checkUncompleteTasks();
		flushTasks();
	}

	public void close() {
		Log.d(TAG, "close");
		// Cleared before pausing, so the flushTasks call made for each stopped task starts nothing
		// new.
		isRunning = false;
		pauseAllTask();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void flushTasks() {
		Log.d(TAG, "flushTasks");
		// Tasks are taken from the head of the queue, so they start in the order they were added.
		while (isRunning && (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) && (mTaskQueue.size() != 0)) {
			DownloadTask task = mTaskQueue.poll();
			mDownloadingTasks.add(task);
			runDownloadTask(task);
		}
	}

	private void runDownloadTask(final DownloadTask downloadTask) {
		// Status 2 is stored before the transfer starts, so checkUncompleteTasks requeues the task
		// if the process dies meanwhile.
		downloadTask.getTaskData().setStatus(TaskManager.STATUS_RUNNING);
		commitStatus(downloadTask);
		// The task is replaced here because newDownloadTask creates it without a listener.
		downloadTask.setDownloadTaskListener(new DownloadTask.DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask task) {
				commitStatus(task);
			}

			@Override
			public void finishDownload(DownloadTask task, long result) {
				dealDownloadResult(task, result);
			}
		});
		downloadTask.executeOnThreadPool();
	}

	/**
	 * Success (or a file that was already complete, reason 1009) becomes status 8 and is announced
	 * with cmd_type 1. A manual stop (1011) becomes paused, a lost network (1013) too, so
	 * resumeAllTask picks it up again; anything else fails with status 16.
	 */
	private void dealDownloadResult(DownloadTask task, long result) {
		TaskData data = task.getTaskData();
		int reason = data.getReason();
		boolean finished = false;
		if (result == 1 || reason == TaskManager.ERROR_FILE_ALREADY_EXISTS) {
			data.setStatus(TaskManager.STATUS_SUCCESSFUL);
			data.setLast_modified_timestamp(System.currentTimeMillis());
			finished = true;
		} else if (reason == TaskManager.ERROR_INTERRUPT || reason == TaskManager.ERROR_NETWORK_NOT_AVAILABLE) {
			data.setStatus(TaskManager.STATUS_PAUSED);
		} else {
			data.setStatus(TaskManager.STATUS_FAILED);
			Toast.makeText(mContext, "Download Error(" + reason + ")", Toast.LENGTH_SHORT).show();
		}
		commitStatus(task);
		if (finished) {
			Intent intent = new Intent(ACTION_TASK_UPDATE);
			intent.putExtra("cmd_type", 1);
			intent.putExtra("taskid", data.get_id());
			mContext.sendBroadcast(intent);
		}
		// Removing the task frees its running slot, so flushTasks can start the next queued one.
		// cancelByManual calls this path synchronously, so a cancelled task has left the running
		// list before cancelByManual returns.
		mDownloadingTasks.remove(task);
		flushTasks();
	}

	/**
	 * The row is written before the broadcast, so receivers that read the database see the new
	 * state. A deleted row stays deleted (the update matches nothing).
	 */
	private void commitStatus(DownloadTask task) {
		dbManager.updateTask(task.getTaskData());

		Intent updateIntent = new Intent(ACTION_TASK_UPDATE);
		updateIntent.putExtra("taskid", task.getTaskData().get_id());
		mContext.sendBroadcast(updateIntent);
	}

	/**
	 * A task id already downloading or queued is ignored, so repeated calls queue it once. An id
	 * with no row is ignored too.
	 */
	public void addTask(long taskID) {
		Log.d(TAG, "addTask:" + taskID);
		for (DownloadTask task : mDownloadingTasks) {
			if (task.getTaskData().get_id() == taskID)
				return;
		}
		for (DownloadTask task : mTaskQueue) {
			if (task.getTaskData().get_id() == taskID)
				return;
		}
		DownloadTask task = newDownloadTask(taskID);
		if (task != null) {
			mTaskQueue.offer(task);
			// Starts the task at once when a slot is free and the manager is running.
			flushTasks();
		}
	}

	/**
	 * Requeues the unfinished tasks, including paused ones (status 4), and announces cmd_type 5.
	 */
	public void resumeAllTask() {
		for (TaskData item : dbManager.queryDownloadTask()) {
			int status = item.getStatus();
			if (status == TaskManager.STATUS_RUNNING || status == TaskManager.STATUS_PENDING
					|| status == TaskManager.STATUS_PAUSED) {
				addTask(item.get_id());
			}
		}
		Intent updateIntent = new Intent(ACTION_TASK_UPDATE);
		updateIntent.putExtra("cmd_type", 5);
		mContext.sendBroadcast(updateIntent);
	}

	/**
	 * Requeues tasks left pending or running; paused tasks stay paused.
	 */
	public void checkUncompleteTasks() {
		for (TaskData item : dbManager.queryDownloadTask()) {
			int status = item.getStatus();
			if (status == TaskManager.STATUS_RUNNING || status == TaskManager.STATUS_PENDING) {
				addTask(item.get_id());
			}
		}
	}

	public synchronized void pauseTask(long taskid) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task.getTaskData().get_id() == taskid) {
				Log.d(TAG, "pauseTask:" + taskid);
				// Reports through dealDownloadResult, which stores status 4 and starts the next.
				task.cancelByManual();
				return;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task.getTaskData().get_id() == taskid) {
				// A queued task has no transfer to stop, so it is removed and written as paused
				// directly. An id found in neither list changes nothing.
				mTaskQueue.remove(task);
				task.getTaskData().setStatus(TaskManager.STATUS_PAUSED);
				commitStatus(task);
				return;
			}
		}
	}

	/**
	 * Pauses the queue first, so stopping the running tasks starts nothing new; announces
	 * cmd_type 3.
	 */
	public synchronized void pauseAllTask() {
		Log.d(TAG, "pauseAllTask");
		// Walks backwards so remove(i) never shifts an element not yet visited; the rows are
		// written without one broadcast each, as the cmd_type 3 broadcast covers them all.
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			DownloadTask task = mTaskQueue.remove(i);
			task.getTaskData().setStatus(TaskManager.STATUS_PAUSED);
			dbManager.updateTask(task.getTaskData());
		}
		// Also walks backwards, because cancelByManual reaches dealDownloadResult at once, and
		// that removes the task from this list.
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			mDownloadingTasks.get(i).cancelByManual();
		}
		Intent updateIntent = new Intent(ACTION_TASK_UPDATE);
		updateIntent.putExtra("cmd_type", 3);
		mContext.sendBroadcast(updateIntent);
	}

	/**
	 * Removes the row and stops the task. The partial file of an unfinished download is deleted;
	 * a finished download keeps its file. Announces cmd_type 4 with the task id.
	 */
	public synchronized void deleteTask(long taskid) {
		Log.d(TAG, "deleteTask:" + taskid);
		// Read before the row is deleted, so the status and local path are still known for the
		// file cleanup below.
		TaskData data = dbManager.queryTask(taskid);
		// Deleted before the task is stopped, so the paused status that dealDownloadResult then
		// writes matches no row.
		dbManager.deleteTask(taskid);

		Intent updateIntent = new Intent(ACTION_TASK_UPDATE);
		updateIntent.putExtra("cmd_type", 4);
		updateIntent.putExtra("taskid", taskid);
		mContext.sendBroadcast(updateIntent);

		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task.getTaskData().get_id() == taskid) {
				task.cancelByManual();
				// Stops at the match; cancelByManual has already taken the task out of the list.
				break;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task.getTaskData().get_id() == taskid) {
				mTaskQueue.remove(task);
				break;
			}
		}
		// Runs only after the transfer has been stopped and the task dequeued, so nothing writes
		// to the file as it is deleted.
		if (data != null && data.getStatus() != TaskManager.STATUS_SUCCESSFUL && data.getLocal_uri() != null) {
			new File(data.getLocal_uri()).delete();
		}
	}

	public synchronized void continueTask(long taskid) {
		// A paused row is read again and requeued as pending; an id already queued or running is
		// left alone.
		addTask(taskid);
	}

	/**
	 * The row is set to status 1 and announced before the task is queued.
	 */
	private DownloadTask newDownloadTask(long taskid) {
		TaskData item = dbManager.queryTask(taskid);
		if (item == null)
			return null;
		item.setStatus(TaskManager.STATUS_PENDING);
		DownloadTask task = new DownloadTask(mContext, item, null);
		commitStatus(task);
		return task;
	}
}
