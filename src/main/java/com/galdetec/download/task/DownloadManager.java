/*
 * Writes a new download request as a pending database row, then drives the download service with
 * intents that carry task_type 0, a cmd_type and a task id. Queries read the task table directly.
 * Every database use opens its own DownloadTaskDBManager and closes it in finally. Every command
 * is a separate startService call to this app's own package.
 */
package com.galdetec.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.DownloadTaskDBManager;
import com.galdetec.download.sqlite.TaskData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Front end of the download tasks: enqueue writes a pending row in the task database, and every
 * command goes to TaskService (task_type 0), whose DownloadTaskManager does the transfers.
 */
public class DownloadManager implements TaskManager {
	private static final String ACTION_SERVICE = "com.galdetec.download.services.IDownloadService";
	private static final int TASK_TYPE = 0;

	private final Context mContext;

	public DownloadManager(Context context) {
		mContext = context;
	}

	/**
	 * What to download (the uri) and where to (the destination); the request headers travel in
	 * the row's extra_data as "Name: value" lines.
	 */
	public static class Request {
		private final Uri mUri;
		private Uri mDestinationUri;
		private String mTitle;
		private boolean mVisibleInDownloadsUi = true;
		/**
		 * LinkedHashMap keeps the headers in the order added; adding the same name again replaces
		 * its value.
		 */
		private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

		public Request(Uri uri) {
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

		/** A hidden task (showstatus "0") is left out of the task lists. */
		public Request setVisibleInDownloadsUi(boolean isVisible) {
			mVisibleInDownloadsUi = isVisible;
			return this;
		}

		/**
		 * The task tables have no column for this and the task manager posts no notification;
		 * progress shows in the task lists and the task status bar instead.
		 */
		public Request setShowRunningNotification(boolean show) {
			return this;
		}

		public Request addRequestHeader(String header, String value) {
			mHeaders.put(header, value);
			return this;
		}

		ContentValues toContentValues() {
			TaskData item = new TaskData();
			// mUri must not be null, or this call throws.
			item.setUri(mUri.toString());
			item.setLocal_uri(uriToPath(mDestinationUri));
			item.setTitle(mTitle);
			StringBuilder headers = new StringBuilder();
			for (Map.Entry<String, String> h : mHeaders.entrySet()) {
				// Example: Cookie with a=b becomes the line "Cookie: a=b" plus a newline;
				// DownloadTask.parseHeaders splits it back at the first colon.
				headers.append(h.getKey()).append(": ").append(h.getValue()).append("\n");
			}
			item.setExtraData(headers.toString());
			item.setStatus(STATUS_PENDING);
			// With zero bytes so far, DownloadTask does not resume; it compares an existing file
			// with the server's length instead.
			item.setTotal_size(0);
			item.setBytes_so_far(0);
			item.setLast_modified_timestamp(System.currentTimeMillis());
			ContentValues values = item.toContentValues();
			// Stored as the text "1" or "0", not as a boolean.
			values.put("showstatus", mVisibleInDownloadsUi ? "1" : "0");
			return values;
		}
	}

	/**
	 * A file: uri becomes its path; anything else (a bare path parsed as a uri) is kept as written.
	 */
	static String uriToPath(Uri uri) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		return uri.toString();
	}

	/**
	 * Stores the request as a pending task, hands it to the service and starts the service's
	 * manager. Returns the task id, or -1 when the row could not be written.
	 */
	public long enqueue(Request request) {
		DownloadTaskDBManager db = new DownloadTaskDBManager(mContext);
		long id;
		try {
			id = db.addTask(request.toContentValues());
		} finally {
			// The database is closed even when the insert throws.
			db.closeDB();
		}
		if (id != -1) {
			// The service first gets cmd_type 6 with the new id, then cmd_type 2 with -1, since
			// that command names no task.
			sendCommand(6, id);
			sendCommand(2, -1);
		}
		return id;
	}

	@Override
	public List<TaskData> getTaskDatas() {
		DownloadTaskDBManager db = new DownloadTaskDBManager(mContext);
		try {
			// The list is complete before finally closes the database.
			return db.queryDownloadTask();
		} finally {
			db.closeDB();
		}
	}

	@Override
	public List<TaskData> getTaskDatas(boolean isFinish) {
		DownloadTaskDBManager db = new DownloadTaskDBManager(mContext);
		try {
			return db.queryDownloadTask(isFinish);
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
		// Limiting the intent to this package keeps it aimed at this app's own service.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("task_type", TASK_TYPE);
		intent.putExtra("cmd_type", cmdType);
		intent.putExtra("taskid", taskid);
		mContext.startService(intent);
	}
}
