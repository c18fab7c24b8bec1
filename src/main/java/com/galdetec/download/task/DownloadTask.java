/*
 * Runs one download in the background. download() checks the network, the paths and the free
 * space, then opens the request through an AndroidHttpClient. It chooses to append, restart or
 * finish from the status code, then copies the body while updating the item's byte count and
 * publishing progress about once a second. Every failure sets a TaskManager reason on the item
 * before throwing, and doInBackground turns exceptions into -1. cancelByManual may run on another
 * thread; it shares this object's lock with the code that creates the client.
 */
package com.galdetec.download.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.welvirix.util.Log;
import com.galdetec.download.error.FileAlreadyExistException;
import com.galdetec.download.error.NoMemoryException;
import com.galdetec.download.http.AndroidHttpClient;
import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.utils.NetworkUtils;
import com.midenor.asynctask.BaseAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Downloads the item's URI into the file at its local URI with one HTTP GET, resuming with a
 * Range request from the bytes already in the file. The result is 1 on success and -1 on failure
 * or interruption; the failure reason is stored on the item.
 */
public class DownloadTask extends BaseAsyncTask<Void, Integer, Long> {
	private static final String TAG = "DownloadTask";
	private static final String USER_AGENT = "WelsaLinDownloadAgent";
	/**
	 * Each read takes up to 16 KB; PROGRESS_INTERVAL is in milliseconds.
	 */
	private static final int BUFFER_SIZE = 16384;
	private static final long PROGRESS_INTERVAL = 1000;

	public interface DownloadTaskListener {
		public void updateProcess(DownloadTask task);

		public void finishDownload(DownloadTask task, long result);
	}

	private final Context mContext;
	private final TaskData item;
	private DownloadTaskListener listener;
	private AndroidHttpClient client;
	/**
	 * Volatile because cancelByManual sets it on the controlling thread while the copy loop reads
	 * it on the worker thread.
	 */
	private volatile boolean interrupt = false;

	public DownloadTask(Context context, TaskData downloaditem, DownloadTaskListener ls) {
		mContext = context;
		item = downloaditem;
		listener = ls;
	}

	public void setDownloadTaskListener(DownloadTaskListener ls) {
		listener = ls;
	}

	public TaskData getTaskData() {
		return item;
	}

	@Override
	protected void onPreExecute() {
		// Clears the reason left by a previous run before this one starts.
		item.setReason(0);
	}

	@Override
	protected Long doInBackground(Void... params) {
		long result = -1;
		try {
			result = download();
		} catch (FileAlreadyExistException e) {
			// The result stays -1, but the reason ERROR_FILE_ALREADY_EXISTS set in download() lets
			// the manager count this as success.
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			if (!interrupt) {
				// A reason set inside download() is kept; only failures without one get a generic
				// reason by exception type. After an interrupt, the reason stays ERROR_INTERRUPT
				// and the error caused by closing the connection is not logged.
				if (item.getReason() == 0) {
					item.setReason(e instanceof IOException ? TaskManager.ERROR_HTTP_DATA_ERROR : TaskManager.ERROR_UNKNOWN);
				}
				Log.printStackTrace(TAG, e);
			}
		} finally {
			// The client is closed whatever happened; the lock keeps this close and the one in
			// cancelByManual from interleaving with the client's creation.
			synchronized (this) {
				if (client != null) {
					client.close();
				}
			}
		}
		return interrupt ? -1 : result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// The progress value itself is unused; the listener reads the item's byte counts instead.
		if (listener != null && !interrupt) {
			listener.updateProcess(this);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		// An interrupted task has already been reported by cancelByManual.
		if (!interrupt && listener != null) {
			listener.finishDownload(this, result);
		}
	}

	/**
	 * Stops the transfer at once (the open connection is closed under the reading thread) and
	 * reports -1 with reason ERROR_INTERRUPT; onPostExecute then reports nothing more.
	 */
	public void cancelByManual() {
		// The flag is raised before the connection closes, so the read error that follows is taken
		// as an interrupt, not a failure.
		interrupt = true;
		item.setReason(TaskManager.ERROR_INTERRUPT);
		cancel(true);
		synchronized (this) {
			if (client != null) {
				client.close();
			}
		}
		// The listener runs on the thread that called this method.
		if (listener != null) {
			listener.finishDownload(this, -1);
		}
	}

	private long download() throws Exception {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			item.setReason(TaskManager.ERROR_NETWORK_NOT_AVAILABLE);
			throw new NetworkErrorException("Network blocked.");
		}
		if (item.getLocal_uri() == null || item.getUri() == null) {
			item.setReason(TaskManager.ERROR_FILE_ERROR);
			throw new IOException("task without uri or local uri");
		}
		File file = new File(item.getLocal_uri());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			item.setReason(TaskManager.ERROR_DEVICE_NOT_FOUND);
			throw new IOException("cannot create " + dir);
		}
		// Resume only a task that has already received bytes; a new task whose file exists is
		// checked against the server's length below.
		long startPos = (item.getBytes_so_far() > 0 && file.exists()) ? file.length() : 0;

		Map<String, String> headers = parseHeaders(item.getExtraData());
		// Example: a stored count of 500 with an 800-byte file resumes from 800, the file's own
		// length, and asks for Range bytes=800-.
		if (startPos > 0) {
			// The range counts stored bytes, so a resumed body must come unencoded.
			headers.remove("Accept-Encoding");
			headers.put("Range", "bytes=" + startPos + "-");
		}
		HttpURLConnection conn;
		synchronized (this) {
			// Checked under the lock: if cancelByManual ran first, nothing is opened; otherwise
			// the client exists before cancelByManual can close it.
			if (interrupt)
				return -1;
			client = AndroidHttpClient.newInstance(USER_AGENT);
			conn = client.open(item.getUri(), headers);
		}
		// The request is sent here; a connect or read timeout throws IOException.
		int code = conn.getResponseCode();
		Log.d(TAG, "GET " + item.getUri() + " from " + startPos + ": " + code);
		// -1 when the server sends no length.
		long length = conn.getContentLengthLong();
		boolean append;
		// 206 is accepted only for a resume; a 206 to a request without a range falls through to
		// the last branch.
		if (code == HttpURLConnection.HTTP_PARTIAL && startPos > 0) {
			append = true;
		} else if (code == 416 && startPos > 0) {
			// Nothing is left after startPos: the file already holds the whole content.
			item.setTotal_size(startPos);
			item.setBytes_so_far(startPos);
			return 1;
		} else if (code == HttpURLConnection.HTTP_OK) {
			append = false;
			startPos = 0;
			// Example: a new task (0 bytes so far), an existing 1000-byte file and a length of
			// 1000 end as already downloaded, with nothing transferred.
			if (file.exists() && length > 0 && file.length() == length && item.getBytes_so_far() == 0) {
				item.setTotal_size(length);
				item.setBytes_so_far(length);
				item.setReason(TaskManager.ERROR_FILE_ALREADY_EXISTS);
				throw new FileAlreadyExistException(file.getPath() + " already downloaded");
			}
		} else {
			item.setReason(TaskManager.ERROR_UNHANDLED_HTTP_CODE);
			throw new NetworkErrorException("HTTP " + code);
		}

		InputStream in = conn.getInputStream();
		boolean gzip = "gzip".equalsIgnoreCase(conn.getContentEncoding());
		if (gzip) {
			in = new GZIPInputStream(in);
		}
		// A gzip body's length is the compressed one, so the total stays unknown (0) then.
		long total = (length >= 0 && !gzip) ? startPos + length : 0;
		// Example: resuming at 800 with a length of 200 gives a total of 1000, and the space check
		// asks only for the remaining 200.
		item.setTotal_size(total);
		if (total > 0 && dir != null && dir.getUsableSpace() < total - startPos) {
			item.setReason(TaskManager.ERROR_INSUFFICIENT_SPACE);
			throw new NoMemoryException("not enough space for " + file.getPath());
		}

		// With append false, any existing file is truncated.
		FileOutputStream out = new FileOutputStream(file, append);
		long done = startPos;
		long lastPublish = 0;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			// The flag is checked after each read, so a cancel stops the copy by the next block at
			// the latest; closing the connection usually makes the read fail at once.
			while ((n = in.read(buffer)) != -1) {
				if (interrupt) {
					throw new IOException("interrupt by user");
				}
				out.write(buffer, 0, n);
				done += n;
				item.setBytes_so_far(done);
				long now = System.currentTimeMillis();
				if (now - lastPublish >= PROGRESS_INTERVAL) {
					lastPublish = now;
					// The percent is computed in long arithmetic: 800 of 1000 gives 80.
					// lastPublish starts at 0, so the first block always publishes.
					publishProgress(total > 0 ? (int) (done * 100 / total) : 0);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		// A body shorter than announced counts as a failure; the bytes already written remain for
		// the next resume.
		if (total > 0 && done < total) {
			item.setReason(TaskManager.ERROR_HTTP_DATA_ERROR);
			throw new IOException("connection closed at " + done + " of " + total);
		}
		// This records the real size, the only size known for a gzip body or one without a length.
		item.setTotal_size(done);
		Log.d(TAG, "download completed: " + file.getPath() + " (" + done + " bytes)");
		return 1;
	}

	/**
	 * Reads the "Name: value" lines that DownloadManager.Request stores in extra_data.
	 */
	private static Map<String, String> parseHeaders(String extra) {
		Map<String, String> headers = new HashMap<String, String>();
		if (extra != null) {
			// split drops trailing empty strings, so the final newline adds no entry.
			for (String line : extra.split("\n")) {
				int colon = line.indexOf(':');
				// Splits at the first colon, so a value may itself contain colons. Lines with no
				// name before a colon are skipped, and a repeated name keeps its last value.
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		return headers;
	}
}
