/*
 * Routes tasks to a private executor instead of AsyncTask's own ones.
 */
package com.midenor.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * AsyncTask whose tasks run one after another on one thread shared by all its subclasses.
 */
public abstract class BaseSingleThreadAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Static, so all subclasses and instances queue behind one thread; daemon, so that thread
	 * never keeps the JVM alive.
	 */
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "BaseSingleThreadAsyncTask");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Despite its name, this runs on SERIAL_EXECUTOR, not a pool.
	 */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}
}
