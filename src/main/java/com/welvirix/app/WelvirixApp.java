package com.welvirix.app;

import android.app.Application;
import android.content.Intent;

import com.calrirel.remotecam.RemoteCam;
import com.welvirix.service.BackgroundService;
import com.welvirix.util.ActivityUtil;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.imageloader.DrawableFileCache;
import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.imageloader.ImageLoader;
import com.midenor.log.Log;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.thumbnail;
import com.midenor.sqlite.FeedbackDBManager;
import com.midenor.sqlite.NotifyDBManager;
import com.midenor.util.StorageOptions;
import com.galdetec.download.task.DownloadManager;
import com.galdetec.upload.task.UploadManager;

import java.util.HashMap;

/**
 * Application singleton. getInstance() returns null until onCreate has run, and most getters here
 * pass that instance on to what they build.
 */
public class WelvirixApp extends Application {
	private static final String TAG = "WelvirixApp";

	private static WelvirixApp instance = null;
	private ImageLoader imageloader = null;
	private CloudController mCloud = null;
	private NetDiskController mNetdiskCtrl = null;
	private HashMap<String, thumbnail> thumbMap = null;

	private FeedbackDBManager mFeedbackDBManager = null;
	private NotifyDBManager mNotifyDBManager = null;
	private RemoteCam remoteCam;
	private DownloadManager downloadManager = null;
	private UploadManager uploadManager = null;
	private boolean enFindNearbyCam = true;
	private boolean isUpgrade = false;

	private DeviceInfo mDevInfo;

	public void setRemoteCam(RemoteCam remoteCam) {
		this.remoteCam = remoteCam;
	}

	/**
	 * onCreate creates the first RemoteCam. This lazy path only builds a new one after
	 * setRemoteCam(null).
	 */
	public RemoteCam getRemoteCam() {
		if (remoteCam == null)
			remoteCam = new RemoteCam(instance);
		return remoteCam;
	}

	public boolean getEnableFindNearbyCam() {
		return enFindNearbyCam;
	}

	public boolean isUpgrade() {
		return isUpgrade;
	}

	public DeviceInfo getmDevInfo() {
		return mDevInfo;
	}

	public void setmDevInfo(DeviceInfo mDevInfo) {
		this.mDevInfo = mDevInfo;
	}

	public void setUpgrade(boolean isUpgrade) {
		this.isUpgrade = isUpgrade;
	}

	public void setEnableFindNearbyCam(boolean value) {
		enFindNearbyCam = value;
	}

	private static final String APP_RELEASE_MODULE_NAME = "Welvirix Connect";
	private static final String APP_DEBUG_MODULE_NAME = "Welvirix Connect Debug";

	public String getAppModuleName() {
		if (ActivityUtil.isDebugVersion() || ActivityUtil.isAlphaVersion())
			return APP_DEBUG_MODULE_NAME;
		else
			return APP_RELEASE_MODULE_NAME;
	}

	/**
	 * Any login name other than "anonymous" counts as logged in.
	 */
	public boolean isLogin() {
		return !WelvirixApp.getInstance().getCloudController().getLoginInfo()
				.getUsername().equals("anonymous");
	}

	/**
	 * Cancels image loading, both drawable file caches' tasks and cloud tasks. The download and
	 * upload managers are left running.
	 */
	public void stopInternetTask() {
		if (imageloader != null) {
			imageloader.cancelImageLoading();
		}
		GoproDrawableFileCache.killAllTask();
		if (mCloud != null)
			mCloud.stopAllTask();
		DrawableFileCache.killAllTask();
		
	}

	public NetDiskController getNetdiskController() {
		if (mNetdiskCtrl == null) {
			mNetdiskCtrl = new NetDiskController(getCloudController());
		}
		return mNetdiskCtrl;
	}

	public CloudController getCloudController() {
		if (mCloud == null) {
			mCloud = CloudController.getInstance(instance);
		}
		return mCloud;
	}

	/**
	 * The feedback database is tied to the cloud user id at creation. To switch users, close it
	 * first; the next getFeedbackDBManager() then opens one for whoever is logged in.
	 */
	public void initFeedbackDBManager() {
		mFeedbackDBManager = new FeedbackDBManager(getInstance(),
				getCloudController().getLoginInfo().getUserId());

		mFeedbackDBManager.openDB();
	}

	public void closeFeekbackDBManager() {
		if (mFeedbackDBManager != null) {
			mFeedbackDBManager.closeDB();
			mFeedbackDBManager = null;
		}
	}

	public FeedbackDBManager getFeedbackDBManager() {
		if (mFeedbackDBManager == null) {
			initFeedbackDBManager();
		}
		return mFeedbackDBManager;
	}
	
	
	/**
	 * Unlike the feedback database, this one is not per user, and openDB is not called here.
	 */
	public void initNotifyDBManager() {
		mNotifyDBManager = new NotifyDBManager(getInstance());
	}

	public void closeNotifyDBManager() {
		if (mNotifyDBManager != null) {
			mNotifyDBManager.closeDB();
			mNotifyDBManager = null;
		}
	}
	
	public NotifyDBManager getNotifyDBManager() {
		if (mNotifyDBManager == null) {
			initNotifyDBManager() ;
		}
		return mNotifyDBManager;
	}

	public static WelvirixApp getInstance() {
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageloader;
	}

	/**
	 * Android does not call onTerminate on production devices, so these closes cannot be relied on
	 * at process exit.
	 */
	@Override
	public void onTerminate() {
		closeFeekbackDBManager();
		closeNotifyDBManager();
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set first, because every manager created below is built with it, and the
		// lazy getters use it too.
		instance = this;
		if (com.midenor.log.Log.DEBUG_IMAGE_LOADING) {
			imageloader = new ImageLoader(1);
		} else {
			imageloader = new ImageLoader(3);
		}
		
		downloadManager = new DownloadManager(instance);
		uploadManager = new UploadManager(instance);
		GoproDrawableFileCache.initFileCache(this);
		
		mCloud = CloudController.getInstance(instance);
		
		remoteCam = new RemoteCam(instance);

		StorageOptions.determineStorageOptions(instance);
		startService(new Intent(this, BackgroundService.class));
	}

	public DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(instance);
		}
		return downloadManager;
	}

	public UploadManager getUploadManager() {
		if (uploadManager == null) {
			uploadManager = new UploadManager(instance);
		}
		return uploadManager;
	}

	private HashMap<String, thumbnail> getThumbcacheMap() {
		if (thumbMap == null)
			thumbMap = new HashMap<String, thumbnail>();
		return thumbMap;
	}

	/**
	 * The key joins type and id with a dot, e.g. "mp4" and "42" give "mp4.42". Nothing here
	 * removes entries.
	 */
	public void putThumbCache(String videoType, String fileId, thumbnail thumb) {
		getThumbcacheMap().put(videoType + "." + fileId, thumb);
	}

	public thumbnail getThumbcache(String videoType, String fileId) {
		return getThumbcacheMap().get(videoType + "." + fileId);
	}

}
