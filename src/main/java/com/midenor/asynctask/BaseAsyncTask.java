/*
 * Adds a launcher that runs tasks on AsyncTask's shared thread pool instead of the serial executor
 * that plain execute uses.
 */
package com.midenor.asynctask;

import android.os.AsyncTask;

/**
 * AsyncTask whose tasks run in parallel on the shared thread pool.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
