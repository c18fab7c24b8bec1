/*
 * Base fragment activity that registers a GlobalReceiver for its lifetime and runs caller-supplied
 * TaskCallbacks through an AsyncTask. setTaskCallBack stores the callbacks and view and starts a
 * task. Each AsyncTask stage forwards to the matching callback only while mCallbacks is non-null.
 * onDestroy clears mCallbacks, so stages that finish after destruction are dropped.
 */
package com.welvirix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.GlobalReceiver;

/**
 * 页面基类，任务采用异步方式回调
 */
public class BaseTaskActivity extends FragmentActivity {

	private ActivityTask mActivityTask;
	private TaskCallbacks mCallbacks;
	private View view;
	GlobalReceiver mGlobalReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGlobalReceiver = new GlobalReceiver();
		mGlobalReceiver.register(this);
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing() || _isDestory();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean isDestroyed() {
		return _isDestory();
	}

	private boolean _isDestory() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isFinishing() : super.isDestroyed();
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();
		WelvirixApp.getInstance().stopInternetTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGlobalReceiver.unRegister();
		mCallbacks = null;

	}

	protected Activity getActivity() {
		return this;
	}

	interface TaskCallbacks {

		void onPreExecute();

		void onDoInBackground(View view);

		void onProgressUpdate(int percent);

		void onCancelled();

		void onPostExecute(Object result);  
	}

	/**
	 * A task starts only when both view and callbacks are non-null. Every such call starts a new
	 * task, and mActivityTask keeps only the latest one.
	 */
	void setTaskCallBack(TaskCallbacks callbacks, View view) {
		mCallbacks = callbacks;
		this.view = view;
		if (view != null && mCallbacks != null) {
			mActivityTask = new ActivityTask();
			mActivityTask.execute(view);
		}
	}

	private class ActivityTask extends AsyncTask<View, Object, Object> {

		@Override
		protected void onPreExecute() {
			if (mCallbacks != null) {
				mCallbacks.onPreExecute();
			}
		}

		@Override
		protected Void doInBackground(View... params) {
			// Runs on a background thread, so onDoInBackground must not touch views directly; the
			// null return means onPostExecute always receives null.
			if (mCallbacks != null) {
				mCallbacks.onDoInBackground(params[0]);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... bmp) {
			if (mCallbacks != null) {
				// Expects the first progress value to be an Integer percent; any other type throws
				// ClassCastException.
				mCallbacks.onProgressUpdate((Integer) bmp[0]);
			}
		}

		@Override
		protected void onCancelled() {
			if (mCallbacks != null) {
				mCallbacks.onCancelled();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mCallbacks != null) {
				mCallbacks.onPostExecute(result);
			}
		}
	}

}
