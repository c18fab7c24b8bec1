/*
 * Hosts a download task manager and an upload task manager inside an Android service and routes
 * commands to them. onCreate builds both managers and registers a network listener. onStart
 * decodes command intents carrying task_type, cmd_type and taskid extras and dispatches them. The
 * listener calls pauseAllTask or resumeAllTask on each manager as the network state changes, and a
 * bound client gets a binder whose calls all go to the download manager. Both managers live as
 * long as the service instance and are shared by these three paths.
 */
package com.galdetec.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.galdetec.download.task.DownloadTaskManager;
import com.galdetec.upload.task.UploadTaskManager;

public class TaskService extends Service {
    private static final String TAG = "DownloadService";
    private DownloadTaskManager mDownloadTaskManager;
    private UploadTaskManager mUploadTaskManager;
    private NetworkController mNetController;
    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadServiceImpl();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadTaskManager = new DownloadTaskManager(this);
        mUploadTaskManager = new UploadTaskManager(this);
        mNetController = new NetworkController();
        // onNetworkChange is set by a field initializer, so it is already assigned when onCreate
        // runs and registers it.
        mNetController.registerMessageDetection(this, onNetworkChange);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mNetController.unRegisterMessageDetection(getApplicationContext());
    }
    
    @Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent == null)
			return;
		// Null intents, intents without an action and intents with any other action are all
		// ignored.
		if(intent.getAction() == null)
			return;
		if(!intent.getAction().equals("com.galdetec.download.services.IDownloadService"))
			return;
		// Missing extras read as -1, so an intent without task_type matches neither case and does
		// nothing.
		int cmd_type = intent.getIntExtra("cmd_type", -1);
    	int task_type = intent.getIntExtra("task_type", -1);
    	long taskid = intent.getLongExtra("taskid", -1);
    	Log.d(TAG, "task_type:"+task_type+",Service GetCommnd:" + cmd_type+",task:"+taskid);
    	// task_type 0: download, 1: upload
    	// cmd_type 2: start/flush, 3: pause, 4: delete, 5: continue, 6: add, 7: close
    	switch (task_type) {
		case 0:
			switch (cmd_type) {
			case 2:
				// Start only when the manager is idle; a repeated start command calls flushTasks
				// on the running manager instead.
				if(!mDownloadTaskManager.isRunning()){
					mDownloadTaskManager.startManage();
				}else{
					mDownloadTaskManager.flushTasks();
				}
				break;
			case 3:
				// Pause, delete and continue are skipped when taskid is absent (-1), while add
				// below passes taskid through unchecked.
				if(taskid != -1)
					mDownloadTaskManager.pauseTask(taskid);
				break;
			case 4:
				if(taskid != -1)
					mDownloadTaskManager.deleteTask(taskid);
				break;
			case 5:
				if(taskid != -1)
					mDownloadTaskManager.continueTask(taskid);
				break;
			case 6:
				mDownloadTaskManager.addTask(taskid);
				break;
			case 7:
				mDownloadTaskManager.close();
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (cmd_type) {
			case 2:
				if(!mUploadTaskManager.isRunning()){
					mUploadTaskManager.startManage();
				}else{
					mUploadTaskManager.flushTasks();
				}
				break;
			case 3:
				if(taskid != -1)
					mUploadTaskManager.pauseTask(taskid);
				break;
			case 4:
				if(taskid != -1)
					mUploadTaskManager.deleteTask(taskid);
				break;
			case 5:
				if(taskid != -1)
					mUploadTaskManager.continueTask(taskid);
				break;
			case 6:
				mUploadTaskManager.addTask(taskid);
				break;
			case 7:
				mUploadTaskManager.close();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * On a network state message: upload tasks run only while network type 1 is up,
	 * download tasks only while network type 2 is up; otherwise they are paused.
	 */
	NetworkController.OnNetworkStateChangeListener onNetworkChange = new NetworkController.OnNetworkStateChangeListener() {
		@Override
		public void onNetworkChange(NetworkStatus msg) {
			// Only MsgType 1 is acted on. The two checks are independent, so at most one manager
			// resumes: NetStatus 1 with NetType 2 pauses uploads and resumes downloads, and any
			// NetStatus other than 1 pauses both.
			if(msg.MsgType == 1){
				if(msg.NetStatus == 1 &&
						msg.NetType == 1){
					mUploadTaskManager.resumeAllTask();
				}else{
					mUploadTaskManager.pauseAllTask();
				}
				
				if(msg.NetStatus == 1 &&
						msg.NetType == 2){
					mDownloadTaskManager.resumeAllTask();
				}else{
					mDownloadTaskManager.pauseAllTask();
				}
			}
		}
	};
	
    
    /**
     * Binder calls arrive on binder threads, not the main thread, and each one forwards to the
     * download manager only.
     */
    private class DownloadServiceImpl extends ITaskService.Stub {
        
		@Override
		public void startManage() throws RemoteException {
			mDownloadTaskManager.startManage();
		}

		@Override
		public void addTask(long taskid) throws RemoteException {
			mDownloadTaskManager.addTask(taskid);
		}

		@Override
		public void pauseTask(long id) throws RemoteException {
			mDownloadTaskManager.pauseTask(id);
		}

		@Override
		public void deleteTask(long id) throws RemoteException {
			mDownloadTaskManager.deleteTask(id);
		}

		@Override
		public void continueTask(long id) throws RemoteException {
			mDownloadTaskManager.continueTask(id);
		}
    }
    
    
    
}
