/*
 * Turns upload requests into task rows and forwards every later change to a background service as
 * an intent, so nothing here transfers data or waits for a result. Each database call opens its
 * own UploadTaskDBManager and closes it in a finally block, so no connection outlives a call. The
 * service reads the command from cmd_type: enqueue sends 6 with the new id, continueTask 5,
 * pauseTask 3 and deleteTask 4. Both enqueue and continueTask then send 2 with id -1.
 */
package com.galdetec.upload.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.sqlite.UploadTaskDBManager;

import java.util.List;

/**
 * Front end of the upload tasks: enqueue writes a pending row in the task database, and every
 * command goes to TaskService (task_type 1), whose UploadTaskManager does the transfers.
 */
public class UploadManager implements TaskManager {
	/**
	 * Action shared by all commands; without the package set in sendCommand this would be an
	 * implicit intent.
	 */
	private static final String ACTION_SERVICE = "com.galdetec.download.services.IDownloadService";
	private static final int TASK_TYPE = 1;

	private final Context mContext;

	public UploadManager(Context context) {
		mContext = context;
	}

	/**
	 * The uri is the upload URL (empty until the manager asks the net disk for one); the
	 * destination uri names the local file to send.
	 */
	public static class Request {
		private final String mUri;
		private Uri mDestinationUri;
		private String mTitle;
		private String mDescription;
		private String mMimeType;
		private String mPostExtraData;

		public Request(String uri) {
			mUri = uri;
		}

		public Request setDestinationUri(Uri uri) {
			mDestinationUri = uri;
			return this;
		}

		public Request setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Request setDescription(String description) {
			mDescription = description;
			return this;
		}

		/** "post" makes the manager publish a post once the file is saved. */
		public Request setMimeType(String mimeType) {
			mMimeType = mimeType;
			return this;
		}

		/** Base64 of the serialized PostPublishExtraData of a "post" task. */
		public Request setPostExtraData(String postExtraData) {
			mPostExtraData = postExtraData;
			return this;
		}

		/**
		 * Builds the row of a brand-new task: status pending, both sizes 0 and the current time as
		 * last change, plus a showstatus column of "1" added outside TaskData.
		 */
		ContentValues toContentValues() {
			TaskData item = new TaskData();
			item.setUri(mUri);
			// A file: uri becomes its path; a bare path parsed as a uri is kept as written.
			if (mDestinationUri != null) {
				item.setLocal_uri("file".equals(mDestinationUri.getScheme()) ? mDestinationUri.getPath()
						: mDestinationUri.toString());
			}
			item.setTitle(mTitle);
			item.setDescription(mDescription);
			item.setMime_type(mMimeType);
			item.setPostExtraData(mPostExtraData);
			item.setStatus(STATUS_PENDING);
			item.setTotal_size(0);
			item.setBytes_so_far(0);
			item.setLast_modified_timestamp(System.currentTimeMillis());
			ContentValues values = item.toContentValues();
			values.put("showstatus", "1");
			return values;
		}
	}

	/**
	 * Stores the request as a pending task, hands it to the service and starts the service's
	 * manager. Returns the task id, or -1 when the row could not be written.
	 */
	public long enqueue(Request request) {
		UploadTaskDBManager db = new UploadTaskDBManager(mContext);
		long id;
		try {
			id = db.addTask(request.toContentValues());
		} finally {
			// Runs even when addTask throws, so the database is closed while the exception still
			// reaches the caller.
			db.closeDB();
		}
		// A failed insert sends no command, so the service is never told of an id without a row.
		if (id != -1) {
			sendCommand(6, id);
			sendCommand(2, -1);
		}
		return id;
	}

	@Override
	public List<TaskData> getTaskDatas() {
		UploadTaskDBManager db = new UploadTaskDBManager(mContext);
		try {
			// queryTasks has built the list before finally closes the database.
			return db.queryTasks();
		} finally {
			db.closeDB();
		}
	}

	@Override
	public List<TaskData> getTaskDatas(boolean isFinish) {
		UploadTaskDBManager db = new UploadTaskDBManager(mContext);
		try {
			return db.queryTasks(isFinish);
		} finally {
			db.closeDB();
		}
	}

	@Override
	public void pauseTask(long id) {
		sendCommand(3, id);
	}

	@Override
	public void deleteTask(long id) {
		sendCommand(4, id);
	}

	/** Requeues the task and makes sure the manager runs. */
	@Override
	public void continueTask(long id) {
		sendCommand(5, id);
		sendCommand(2, -1);
	}

	private void sendCommand(int cmdType, long taskid) {
		Intent intent = new Intent(ACTION_SERVICE);
		// startService rejects implicit service intents from Android 5.0 on, so the package makes
		// the intent explicit and keeps it inside this app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("task_type", TASK_TYPE);
		intent.putExtra("cmd_type", cmdType);
		// Commands that name no task carry -1 here.
		intent.putExtra("taskid", taskid);
		mContext.startService(intent);
	}
}
