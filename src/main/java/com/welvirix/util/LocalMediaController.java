/*
 * Lists files in the download directory whose names contain a given text, off the main thread, and
 * passes the list to a listener on the main thread. Each scan replaces the stored listener, so a
 * scan that is still running reports to the newest listener.
 */
package com.welvirix.util;

import android.os.AsyncTask;

import com.midenor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaController {

	private OnScanLocalMediaListener mOnScanLocalMediaListener = null;

	public void scanMedia(String mediaType, OnScanLocalMediaListener ls) {
		mOnScanLocalMediaListener = ls;

		ScanMediaTask task = new ScanMediaTask();
		task.execute(mediaType);

	}

	private class ScanMediaTask extends AsyncTask<String, Integer, List<File>> {

		@Override
		protected List<File> doInBackground(String... params) {

			String ext = params[0];

			List<File> result = new ArrayList<File>();

			File file = new File(FileUtil.getDownloadPath());

			if (file != null && file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null) {
					// Null means the directory is missing or could not be listed; an empty list
					// means no name matched.
					return null;
				}

				for (File child : files) {
					// This is a substring match anywhere in the name, so ".mp4" also matches
					// "a.mp4.tmp".
					if (child.getName().contains(ext)) {
						result.add(child);
					}

				}

			} else {
				return null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<File> result) {
			super.onPostExecute(result);

			if (mOnScanLocalMediaListener != null) {
				mOnScanLocalMediaListener.onScanLocalMedia(result);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	public interface OnScanLocalMediaListener {

		public void onScanLocalMedia(List<File> nodes);

	}

}
