/*
 * Declares the operations a task manager offers on task rows (listing, pausing, deleting and
 * continuing by id), together with shared integer codes for errors, task status and pause reasons.
 */
package com.galdetec.download.services;

import com.galdetec.download.sqlite.TaskData;

import java.util.List;

public interface TaskManager{
	public List<TaskData> getTaskDatas();
	public List<TaskData> getTaskDatas(boolean isFinish);
	public void pauseTask(long id);
	public void deleteTask(long id);
	public void continueTask(long id);
	
	/**
	 * Error codes sit in the 1000 range, well apart from the small status and pause values below.
	 */
	public static final int    ERROR_UNKNOWN = 1000, ERROR_FILE_ERROR = 1001, ERROR_UNHANDLED_HTTP_CODE = 1002,
            ERROR_HTTP_DATA_ERROR = 1004,
            ERROR_TOO_MANY_REDIRECTS = 1005,
            ERROR_INSUFFICIENT_SPACE = 1006,
            ERROR_DEVICE_NOT_FOUND = 1007,
            ERROR_CANNOT_RESUME = 1008,
            ERROR_FILE_ALREADY_EXISTS = 1009,
            ERROR_FILE_NOT_EXISTS = 1010,
            ERROR_INTERRUPT = 1011,
            ERROR_PARTIAL_FILE_UPLOADED = 1012,
            ERROR_BLOCKED = 1010,
            ERROR_NETWORK_NOT_AVAILABLE = 1013;
    
    /**
     * Each status is its own bit, so statuses can be OR'd into a mask: STATUS_PENDING |
     * STATUS_RUNNING gives 3, and STATUS_SUCCESSFUL is 8.
     */
    public static final int    STATUS_PENDING = 1 << 0, STATUS_RUNNING = 1 << 1, STATUS_PAUSED = 1 << 2,
        STATUS_SUCCESSFUL = 1 << 3, STATUS_FAILED = 1 << 4;
	public static final int PAUSED_UNKNOWN = 4;
	public static final int PAUSED_QUEUED_FOR_WIFI = 3;
	public static final int PAUSED_WAITING_FOR_NETWORK = 2;
	public static final int PAUSED_WAITING_TO_RETRY = 1;
	
	
}
