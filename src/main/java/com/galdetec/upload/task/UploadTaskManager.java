/*
 * Queues upload tasks stored in a local database and runs them one at a time through three network
 * steps, then optionally publishes a post for the uploaded file. Step one gets an upload session,
 * either new (uploadPutFile) or by resuming the stored one (resumeUpload). Step two runs the
 * transfer on the task's thread pool. Step three registers the file with saveFile. Each outcome
 * goes through dealUploadResult, which retries, remaps or reports the error, saves the status,
 * frees the task's slot and calls flushTasks to start the next queued task. The queue, the
 * in-progress list and isRunning are shared state, and startManage must run before flushTasks will
 * start anything.
 */
package com.galdetec.upload.task;

import Decoder.BASE64Decoder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welvirix.app.WelvirixApp;
import com.welvirix.model.PostPublishExtraData;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.ClientLogUtil;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SerializeUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.sqlite.NotifyDBManager;
import com.midenor.sqlite.NotifyData;
import com.midenor.util.FileUtil;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.sqlite.UploadTaskDBManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class UploadTaskManager {

	private static final String TAG = "UploadTaskManager";

	/**
	 * flushTasks starts a task only while fewer than this many are in mUploadingTasks, so with 1
	 * uploads run strictly one after another.
	 */
	private static final int MAX_UPLOAD_THREAD_COUNT = 1;

	private UploadTaskDBManager dbManager;

	private Context mContext;
	/**
	 * Waiting tasks: addTask appends at the tail, while reloadTask puts a retried task at the head
	 * so it runs before tasks that were already waiting.
	 */
	private LinkedList<UploadTask> mTaskQueue;
	/**
	 * Tasks that have been started; each must be removed (by dealUploadResult, reloadTask,
	 * pauseTask or deleteTask) before flushTasks can start another.
	 */
	private List<UploadTask> mUploadingTasks;
	/**
	 * flushTasks starts nothing while this is false, so tasks added before startManage only wait
	 * in the queue.
	 */
	private Boolean isRunning = false;

	private CloudController mCloud = null;
	private NetDiskController mNetdisk = null;


	public UploadTaskManager(Context context) {
		mContext = context;
		mTaskQueue = new LinkedList<UploadTask>();
		mUploadingTasks = new ArrayList<UploadTask>();
		dbManager = new UploadTaskDBManager(context);

		mCloud = CloudController.getInstanceForService(context);
		mNetdisk = new NetDiskController(mCloud);
	}

	/**
	 * The flag is set first because checkUncompleteTasks reaches flushTasks through addTask, and a
	 * false flag would leave the re-queued tasks waiting.
	 */
	public void startManage() {
		Log.d(TAG, "startManage");
		isRunning = true;
		checkUncompleteTasks();
		flushTasks();
	}

	/**
	 * Clearing the flag first means that any dealUploadResult still in progress cannot start a new
	 * task while everything is being paused.
	 */
	public void close() {
		Log.d(TAG, "close");
		isRunning = false;
		pauseAllTask();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void runUploadTask(final UploadTask uploadTask){
		Log.d(TAG, "Step 1");

		String localFileName = uploadTask.getTaskData().getLocal_uri();
		File localFile = new File(localFileName);

		// Status 2 is saved and broadcast before any network call, so if the process stops here,
		// checkUncompleteTasks re-queues the task on the next startManage.
		uploadTask.getTaskData().setStatus(2);
		commitStatus(uploadTask);

		// A nonzero progress means an earlier session exists, and its ID (kept in extraData) is
		// passed to resumeUpload instead of opening a new session.
		if(uploadTask.getTaskData().getBytes_so_far() != 0){
			mNetdisk.resumeUpload(uploadTask.getTaskData().getExtraData(), new NetDiskController.OnResumeUploadListener(){

				@Override
				public void onResumeUpload(int err_code,
						String relativeUri, long byteSoFar, long totalSize) {
					// A paused or deleted task has already been removed from mUploadingTasks, so
					// returning here avoids starting the transfer or removing it and flushing a
					// second time.
					if(uploadTask.isCancelled()){
						Log.e(TAG, "onUploadPutFile.Task has been canceled");
						return;
					}

					if(err_code == 1){
						Log.d(TAG, "Step 1 success.onResumeUpload");
						Log.d(TAG, "Step 2");

						// On resume the netdisk base from the login info is put in front of the
						// relative URI, whereas a new session stores relativeUri as it comes.
						uploadTask.getTaskData().setUri(mCloud.getLoginInfo().getNetdisk()+relativeUri);
						uploadTask.getTaskData().setBytes_so_far(byteSoFar);
						uploadTask.getTaskData().setTotal_size(totalSize);
						uploadTask.executeOnThreadPool();

					}else{
						uploadTask.getTaskData().setStatus(16);
						uploadTask.getTaskData().setReason(err_code);
						dealUploadResult(uploadTask);
					}

				}

			});
		} else {
			// A new session is sized by the current length of the local file, and its ID is saved
			// in extraData for a later resume and for saveFile.
			mNetdisk.uploadPutFile(localFileName, localFile.length(),  new NetDiskController.OnUploadPutFileListener(){
				@Override
				public void onUploadPutFile(int err_code,
						String relativeUri, String uploadSessionID) {
					if(uploadTask.isCancelled()){
						Log.e(TAG, "onUploadPutFile.Task has been canceled");
						return;
					}
					if(err_code == 1){
						Log.d(TAG, "Step 1 success.onUploadPutFile");
						Log.d(TAG, "Step 2");
						uploadTask.getTaskData().setUri(relativeUri);
						uploadTask.getTaskData().setExtraData(uploadSessionID);
						uploadTask.executeOnThreadPool();

					}else{
						Log.d(TAG, "Step 1 fail");
						uploadTask.getTaskData().setStatus(16);
						uploadTask.getTaskData().setReason(err_code);
						dealUploadResult(uploadTask);
					}
				}

			});
		}

		// The transfer started by executeOnThreadPool reports back through this listener, timing
		// from preUpload and saving progress on each update.
		uploadTask.setUploadTaskListener(new UploadTaskListener() {
			long startTime;
			@Override
			public void preUpload(UploadTask task) {
				startTime = System.currentTimeMillis();
			}

			@Override
			public void updateProcess(UploadTask task) {
				commitStatus(uploadTask);
			}

			@Override
			public void finishUpload(final UploadTask task,Long result) {
				File logFile = new File(task.getTaskData().getLocal_uri());
				// The upload log is sent only if the local file still exists, since its length is
				// part of the log.
				if(logFile.exists() && logFile.isFile()) {
					long costTime = System.currentTimeMillis() - startTime;
					ClientLogUtil.sendUploadFileLog(task.getTaskData().getExtraData(), logFile.length(), costTime, result, task.getTaskData().getReason());
				}
				if(result == 1){
					Log.d(TAG, "Step 2 success");
					Log.d(TAG, "Step 3");

					String filename = new File(task.getTaskData().getLocal_uri()).getName();
					// Step three registers the finished session under the given file name, with
					// "0" as the first argument.
					mNetdisk.saveFile("0", task.getTaskData().getExtraData(), filename, new NetDiskController.OnSaveFileListener(){

						@Override
						public void onSaveFile(int resCode, int fileId, int fileType) {
							if(resCode == 1){
								Log.d(TAG, "Step 3 success");

								String path = uploadTask.getTaskData().getLocal_uri();
								// Only files inside the app cache directory are deleted after a
								// successful save, so files elsewhere are kept.
								if (path.contains(FileUtil.getCacheDir(mContext))) {
									new File(path).delete();
								}

								uploadTask.getTaskData().setStatus(8);
								uploadTask.getTaskData().setLast_modified_timestamp(System.currentTimeMillis());
								String mimetype = uploadTask.getTaskData().getMime_type();
								// Mime type "post" marks an upload that also creates a post; its
								// options are a Base64 serialized PostPublishExtraData, and a
								// decode error leaves extraData null, so no post is made.
								if(mimetype != null && mimetype.equals("post")) {
									PostPublishExtraData extraData = null;
									try {
										extraData  = (PostPublishExtraData) SerializeUtil.readObject(new BASE64Decoder().decodeBuffer(uploadTask.getTaskData().getPostExtraData()));
									} catch (IOException e) {
										e.printStackTrace();
									}

									if(extraData != null) {
										createPost(uploadTask, fileId,extraData.category,extraData.isPublish,extraData.eventSpecialColumnId,extraData.coverImageId);
										if(extraData.bindingTo != null) {
											bindingToOpenPlatform(uploadTask.getTaskData(), fileId, extraData.bindingTo);
										}
									}
								}
							}else{
								Log.d(TAG, "Step 3 fail");
								uploadTask.getTaskData().setStatus(16);
								uploadTask.getTaskData().setReason(resCode);
							}

							// The success and failure branches both end here, so the slot is freed
							// and the next task starts either way.
							dealUploadResult(uploadTask);

						}
					});
				} else {
					Log.d(TAG, "Step 2 fail");
					uploadTask.getTaskData().setStatus(16);
					dealUploadResult(uploadTask);
				}
			}

		});

	}

	/**
	 * Sends one addUploadTask request per platform name for the saved file; their results are not
	 * read.
	 */
	private void bindingToOpenPlatform(TaskData taskdata,int fileid,String []bindingPlatforms) {
		for(String bindingPlatform : bindingPlatforms) {
			mNetdisk.addUploadTask(fileid, taskdata.getTitle(), bindingPlatform, "","", new NetDiskController.addUploadTaskListener(){

								@Override
								public void OnAddUploadTaskRes(int errcode, int taskID) {
								}

							});
		}

	}

	/**
	 * Creates the post with an empty title and the task description as its text; on success it
	 * stores a notification and broadcasts the new post ID.
	 */
	private void createPost(final UploadTask task,int fileid,int category,int isPublish,String columnId,String coverImageId) {

		String title = "";
		String content = task.getTaskData().getDescription();

		mNetdisk.createFilePost(title, content, category, isPublish, fileid,columnId,coverImageId, new NetDiskController.onCommenResWithIntAndLongListener() {
			@Override
			public void onCommonRes(int resCode, int id_post,long userRewardSpace) {
				if(resCode == 1) {
					NotifyData notifydata = new NotifyData();
					notifydata.setContent(mContext.getString(R.string.publish_post_successful));
					notifydata.setIs_deal(0);
					notifydata.setTime_last(7000);
					notifydata.setExtra(""+id_post);
					// The reward preferences are set only for video file extensions (see
					// isSupportFileType).
					if(isSupportFileType(task.getTaskData().getLocal_uri())) {
						PreferenceUtil.putString("PUBLISH_POST_FINISH_POP_REWARD_SPACE", StringUtil2.getSizeStr(userRewardSpace));
						PreferenceUtil.putBoolean("PUBLISH_POST_FINISH_POP_REWARD_ANIM", true);
					}

					notifydata.setNotify_type(2);
					NotifyDBManager mNotifyDBManager = WelvirixApp.getInstance().getNotifyDBManager();
					mNotifyDBManager.updateNotifyData(notifydata);

					Intent intent = new Intent("action_notification");
					intent.putExtra("EXTRA_POST_ID", id_post);
					mContext.sendBroadcast(intent);
				}

			}

		});

	}

	/**
	 * Builds a fresh task from the database row (newUploadTask resets its status to 1), puts it at
	 * the head of the queue, then frees the failed task's slot so that flushTasks can restart it
	 * at once.
	 */
	private void reloadTask(UploadTask failedTask){
		try {
			UploadTask newtask = newUploadTask(failedTask.getTaskData().get_id());
			mTaskQueue.offerFirst(newtask);

			mUploadingTasks.remove(failedTask);
			flushTasks();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Handles every failure or completion: some status 16 reasons are retried or remapped before
	 * the status is saved and the next task is started.
	 */
	private void dealUploadResult(UploadTask task) {
		int reason = task.getTaskData().getReason();
		if(16 == task.getTaskData().getStatus()){
			// The session ID is no longer valid, so progress and session are cleared before the
			// reload; for example bytes_so_far 5000 becomes 0, and runUploadTask then takes the
			// new-session path.
			if(reason == -50000042){
				//ERR_UPLOAD_SESSION_ID_NOT_EXIST.Resume task
				task.getTaskData().setBytes_so_far(0);
				task.getTaskData().setExtraData("");
				commitStatus(task);
				if(ActivityUtil.isDebugVersion()){
					Toast.makeText(mContext, "ERR_UPLOAD_SESSION_ID_NOT_EXIST.Resume task", Toast.LENGTH_SHORT).show();
				}
				reloadTask(task);
				return;
			}else if(reason == 1012){
				if(ActivityUtil.isDebugVersion()){
					//ERROR_PARTIAL_FILE_UPLOADED. Resume task
					Toast.makeText(mContext, "ERROR_PARTIAL_FILE_UPLOADED. Resume task", Toast.LENGTH_SHORT).show();
				}
				// Progress and session are kept here, so the reloaded task resumes from
				// bytes_so_far.
				reloadTask(task);
				return;
			}else if(reason == 1010){
				//ERROR_BLOCKED. Resume task
				if(ActivityUtil.isDebugVersion()){
					Toast.makeText(mContext, "ERROR_BLOCKED. Resume task", Toast.LENGTH_SHORT).show();
				}
				reloadTask(task);
				return;
			}else if(reason == 1011){
				// Reason 1011 becomes status 4, the pause status, and 1009 becomes status 8, the
				// success status; neither then shows the error toast below.
				task.getTaskData().setStatus(4);
			} else if(reason == 1009){
				task.getTaskData().setStatus(8);
				task.getTaskData().setLast_modified_timestamp(System.currentTimeMillis());
			}
		}

		// Checked again because the remapping above may have moved the status away from 16.
		if(16 == task.getTaskData().getStatus()){
			switch (task.getTaskData().getReason()) {
			case -20000016:
				Toast.makeText(mContext, mContext.getString(R.string.cloud_space_is_full), Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, "Upload Error("+task.getTaskData().getReason()+")", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		// The task is removed before flushTasks so that its slot counts as free.
		commitStatus(task);
		mUploadingTasks.remove(task);
		flushTasks();

	}

	private void commitStatus(UploadTask uploadTask){
		dbManager.updateTask(uploadTask.getTaskData());

		Intent updateIntent = new Intent("com.galdetec.download.taskupdate");
		updateIntent.putExtra("taskid", uploadTask.getTaskData().get_id());
		mContext.sendBroadcast(updateIntent);

	}

	/**
	 * Loads the saved login session into the shared CloudController; flushTasks does this before
	 * each task starts.
	 */
	public void loadLoginSession(){
		String loginSession = PreferenceUtil.getString("LoginSesion");
		CloudController.getInstanceForService(mContext).loadLoginInfo(loginSession);
	}

	public void flushTasks(){
		Log.d(TAG, "flushTasks");
		// Starts tasks in queue order until the service stops, the slots are full or the queue is
		// empty.
		while(isRunning & (mUploadingTasks.size() < MAX_UPLOAD_THREAD_COUNT) && (mTaskQueue.size() != 0)){
			loadLoginSession();
			LoginUtil.loadServerArea();
			UploadTask task = mTaskQueue.poll();
			mUploadingTasks.add(task);
			runUploadTask(task);
		}

	}


	/**
	 * A task ID that is already uploading or queued is ignored, with a toast only in debug builds,
	 * so an ID never runs twice at once.
	 */
	public void addTask(long taskID){
		Log.d(TAG, "addTask:" + taskID);

		// check upload thread
		for (UploadTask task : mUploadingTasks) {

			if (task.getTaskData().get_id() == taskID) {
				if(ActivityUtil.isDebugVersion()) {
					Toast.makeText(mContext, "任务已存在", Toast.LENGTH_LONG).show();
				}
				return;
			}

		}

		// check task queue
		for (UploadTask task : mTaskQueue) {

			if (task.getTaskData().get_id() == taskID) {
				if(ActivityUtil.isDebugVersion()) {
					Toast.makeText(mContext, "任务已存在", Toast.LENGTH_LONG).show();
				}
				return;
			}

		}

		try {
			addTask(newUploadTask(taskID));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the row straight from the database, whether or not the task is queued or running.
	 */
	public TaskData getUploadItem(long taskid){
		return dbManager.queryTask(taskid);
	}

	private void addTask(UploadTask task){
		mTaskQueue.offer(task);
		flushTasks();
	}

	/**
	 * Counts only waiting tasks, not running ones.
	 */
	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	public int getUploadingTaskCount() {
		return mUploadingTasks.size();
	}

	public int getTotalTaskCount() {

		return getQueueTaskCount()+getUploadingTaskCount();
	}

	/**
	 * Resume all interrupted task in db
	 */
	public void resumeAllTask()  {
		// Unlike checkUncompleteTasks, this also resumes tasks with status 4, so paused tasks
		// restart, and then broadcasts cmd_type 5.
		List<TaskData> allUmcompleteTask = dbManager.queryTasks(false);

		for (TaskData item : allUmcompleteTask) {
			if (item.getStatus() == 2
					|| item.getStatus() == 1
					|| item.getStatus() == 4) {
				addTask(item.get_id());
			}
		}

		Intent updateIntent = new Intent("com.galdetec.download.taskupdate");
		updateIntent.putExtra("cmd_type", 5);
		mContext.sendBroadcast(updateIntent);

	}

	/**
	 * Resume all interrupted task in db
	 */
	public void checkUncompleteTasks()  {
		// Status 4 is left out, so tasks the user paused stay paused when the manager starts.
		List<TaskData> allUmcompleteTask = dbManager.queryTasks(false);
		for (TaskData item : allUmcompleteTask) {
			if (item.getStatus() == 2
					|| item.getStatus() == 1) {
				addTask(item.get_id());
			}
		}
	}

	/**
	 * A running task is cancelled through the private pauseTask; a queued task is removed and
	 * saved with status 4 without a broadcast. Neither branch calls flushTasks.
	 */
	public synchronized void pauseTask(long taskid) {
		// check upload thread
		for (int i = 0; i < mUploadingTasks.size(); i++) {
			UploadTask task = mUploadingTasks.get(i);
			if (task != null && task.getTaskData().get_id() == taskid) {
				pauseTask(task);
				return;
			}

		}

		// check task queue
		for (int i = 0; i < mTaskQueue.size(); i++) {
			UploadTask task = mTaskQueue.get(i);
			if (task.getTaskData().get_id() == taskid) {
				mTaskQueue.remove(task);
				task.getTaskData().setStatus(4);
				dbManager.updateTask(task.getTaskData());
				return;
			}
		}

	}

	public synchronized void pauseAllTask() {
		Log.d(TAG, "pauseAllTask");
		// iterate backwards because tasks are removed while looping
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			UploadTask task = mTaskQueue.get(i);
			mTaskQueue.remove(task);
			task.getTaskData().setStatus(4);
			dbManager.updateTask(task.getTaskData());
		}

		// Walks backwards because pauseTask removes each task from mUploadingTasks.
		for (int i = mUploadingTasks.size() - 1; i >= 0; i--) {
			UploadTask task = mUploadingTasks.get(i);
			if (task != null) {
				pauseTask(task);
			}
		}

		// A single broadcast with cmd_type 3 covers all paused tasks, instead of one per task.
		Intent updateIntent = new Intent("com.galdetec.download.taskupdate");
		updateIntent.putExtra("cmd_type", 3);
		mContext.sendBroadcast(updateIntent);

	}

	/**
	 * The row is deleted and the deletion broadcast before the task is cancelled; a freed slot is
	 * filled only at the next flushTasks call.
	 */
	public synchronized void deleteTask(long taskid) {
		Log.d(TAG, "deleteTask");
		dbManager.deleteTask(taskid);

		Intent updateIntent = new Intent(
				"com.galdetec.download.taskupdate");
		updateIntent.putExtra("cmd_type", 4);
		updateIntent.putExtra("taskid", taskid);
		mContext.sendBroadcast(updateIntent);

		// check upload thread
		for (int i = 0; i < mUploadingTasks.size(); i++) {
			UploadTask task = mUploadingTasks.get(i);
			if (task != null && task.getTaskData().get_id() == taskid) {
				task.cancelByManual();
				mUploadingTasks.remove(task);
				return;
			}

		}

		// check task queue
		for (int i = 0; i < mTaskQueue.size(); i++) {
			UploadTask task = mTaskQueue.get(i);
			if (task != null && task.getTaskData().get_id() == taskid) {
				mTaskQueue.remove(task);
				return;
			}
		}

	}
	/**
	 * Goes through the same duplicate check as addTask, so continuing a task that is running or
	 * queued does nothing.
	 */
	public synchronized void continueTask(long taskid) {
		addTask(taskid);
	}

	// Private method
	private synchronized void pauseTask(UploadTask task) {
		if (task != null) {
			task.cancelByManual();
			Log.d(TAG, "pauseTask:" + task.getTaskData().get_id());
			task.getTaskData().setStatus(4);
			dbManager.updateTask(task.getTaskData());
			mUploadingTasks.remove(task);
		}
	}

	/**
	 * Marks the database row as status 1 and broadcasts it before the task is queued, so listeners
	 * see the task as waiting.
	 */
	private UploadTask newUploadTask(long taskid) throws MalformedURLException {
		TaskData item = dbManager.queryTask(taskid);
		item.setStatus(1);
		UploadTask task = new UploadTask(mContext, item,null);
		commitStatus(task);
		return task;
	}

	/**
	 * Matches the path's extension without regard to case, so "Clip.MP4" becomes "clip.mp4" and
	 * matches; a null path returns false.
	 */
	private boolean isSupportFileType(String filePath) {

		boolean isSupported = false;

		if (filePath != null) {
			String matchPath = filePath.toLowerCase(Locale.getDefault());

			isSupported = (matchPath.matches(".*\\.mp4")
					|| matchPath.matches(".*\\.mkv")
					|| matchPath.matches(".*\\.avi")
					|| matchPath.matches(".*\\.mov"));
		}

		return isSupported;
	}

}
