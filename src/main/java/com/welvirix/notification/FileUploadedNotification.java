/*
 * Shows a one-off count of finished uploads once the upload queue has gone idle. While any task is
 * uploading or waiting, updateTask remembers the ids of every unfinished task. When none is, it
 * counts how many of those ids now appear among the finished tasks, posts that count through the
 * notification bar and forgets the ids.
 */
package com.welvirix.notification;

import com.welvirix.app.WelvirixApp;
import com.perfectmemory.camera.R;
import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.TaskData;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 实现上传文件结束提示
 */
public class FileUploadedNotification extends Notification {

	private TaskManager mTaskManager;
	private Set<String> mRunningTaskIdMap;
	private boolean mCleanMsg = true;

	public FileUploadedNotification() {
		super(Notification.TYPE_FILE_UPLOADED);
		mTaskManager = WelvirixApp.getInstance().getUploadManager();
		mRunningTaskIdMap = new HashSet<String>();
	}

	public void updateTask() {
		List<TaskData> datasRunning = mTaskManager.getTaskDatas(false);
		boolean isUploading = false;
		for (TaskData item : datasRunning) {
			// 2: uploading, 1: waiting
			if (item.getStatus() == 2
					|| item.getStatus() == 1) {
				isUploading = true;
				break;
			}
		}

		if (isUploading) {
			for (TaskData item : datasRunning) {
				// Ids are kept as strings and compared in the same form against the finished tasks
				// below.
				mRunningTaskIdMap.add(item.get_id() + "");
			}
		} else if (mRunningTaskIdMap.size() != 0) {
			int finishCnt = 0;
			List<TaskData> datasFinish = mTaskManager.getTaskDatas(true);
			if (datasFinish.size() != 0) {
				for (TaskData item : datasFinish) {
					if (mRunningTaskIdMap.contains(item.get_id() + "")) {
						finishCnt++;
					}
				}
			}

			if (finishCnt != 0) {
				String strtaskloaded = String.format(Locale.getDefault(),
						WelvirixApp.getInstance().getString(R.string._files_is_uploaded),
						finishCnt);
				// Clearing the set keeps the same tasks from being counted again on a later poll.
				mRunningTaskIdMap.clear();
				mCleanMsg = true;// 只能看到一次
				mNotificationBar.showNotification(
						FileUploadedNotification.TYPE_FILE_UPLOADED,
						strtaskloaded, 10000);
			}
		}
	}

	@Override
	public void loadNotify() {
		// Polls only while mCleanMsg is false; otherwise the bar is hidden.
		if (mCleanMsg) {
			mNotificationBar.hideNotification();
		} else {
			updateTask();
		}
	}

	@Override
	public void clearNotify() {
		mCleanMsg = true;
		mNotificationBar.hideNotification();
	}
}
