/*
 * Resumes or pauses every task the application's download manager returns, looking the manager up
 * through the app singleton on each call and acting on each task id in turn.
 */
package com.welvirix.downloadutil;

import com.welvirix.app.WelvirixApp;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.task.DownloadManager;

import java.util.List;

public class DownloadUtil {
	public static void resumeAllTask() {
		DownloadManager downloadManager = WelvirixApp.getInstance().getDownloadManager();
		List<TaskData> datas = downloadManager.getTaskDatas(false);
		for (TaskData task : datas) {
			downloadManager.continueTask(task.get_id());
		}
	}

	public static void pauseAllTask() {
		DownloadManager downloadManager = WelvirixApp.getInstance().getDownloadManager();
		List<TaskData> datas = downloadManager.getTaskDatas(false);
		for (TaskData task : datas) {
			downloadManager.pauseTask(task.get_id());
		}
	}
}
