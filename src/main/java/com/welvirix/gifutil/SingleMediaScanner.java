/*
 * Collects the plain files (not subfolders) directly in the download directory at construction. It
 * connects to the system media scanner only when there are some, asks it to scan each path once
 * connected, and disconnects when the count of completed scans reaches zero.
 */
package com.welvirix.gifutil;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.midenor.util.FileUtil;

import java.io.File;
import java.util.Arrays;

/**
 * Hands the files of the download folder (camera pictures and videos saved by the app) to the
 * media scanner, so the phone's gallery lists them. Creating it starts the scan; the connection
 * closes after the last file is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private static final String TAG = "SingleMediaScanner";
	private final MediaScannerConnection mConnection;
	private final String[] mPaths;
	/**
	 * Decremented under the object's lock in onScanCompleted.
	 */
	private int mRemaining;

	public SingleMediaScanner(Context context) {
		String dir = FileUtil.getDownloadPath();
		File[] files = dir == null ? null : new File(dir).listFiles();
		int n = 0;
		String[] paths = new String[files == null ? 0 : files.length];
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				paths[n++] = files[i].getPath();
			}
		}
		// Trims off the unused slots that subdirectories leave at the end.
		mPaths = Arrays.copyOf(paths, n);
		mRemaining = n;
		mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
		// With no files nothing connects, so no callbacks ever arrive.
		if (n > 0) {
			mConnection.connect();
		}
	}

	@Override
	public void onMediaScannerConnected() {
		for (String path : mPaths) {
			mConnection.scanFile(path, null);
		}
	}

	@Override
	public synchronized void onScanCompleted(String path, Uri uri) {
		Log.d(TAG, "scanned " + path + " -> " + uri);
		if (--mRemaining == 0) {
			mConnection.disconnect();
		}
	}
}
