/*
 * Lets a caller follow one UploadTask from start through progress to its result, with the task
 * itself passed to every callback.
 */
package com.galdetec.upload.task;

/**
 * Callbacks of an UploadTask, all on the main thread: before the transfer, on each progress step,
 * and at the end with 1 for success or -1 for failure or interruption.
 */
public interface UploadTaskListener {
	public void preUpload(UploadTask task);

	public void updateProcess(UploadTask task);

	public void finishUpload(UploadTask task, Long result);
}
