/*
 * Builds upload and download requests and hands them to the upload and download managers held by
 * WelvirixApp. Each download resolves a destination under the download or music folder and checks
 * it with isInsideFolder first. If the canonical path falls outside that folder, the method
 * returns without queuing anything. The two downloadFile overloads first ask isTaskExits for a
 * matching task and resume it rather than create a new one. Publishing packs the post settings
 * into a PostPublishExtraData, serialises and Base64-encodes it onto the upload request, and
 * stores the file size in preferences before queuing.
 */
package com.welvirix.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.welvirix.app.WelvirixApp;
import com.welvirix.model.PostPublishExtraData;
import com.midenor.boss.model.CamFile;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.FileUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.thoughtworks.xstream.core.util.Base64Encoder;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.task.DownloadManager;
import com.galdetec.upload.task.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TaskUtil {

	/**
	 * Queues a plain upload: the local path goes into the request's destination URI, the file name
	 * becomes its title, and the Request is built with an empty string argument.
	 */
	public static void uploadLocalFile(File file) {
		UploadManager.Request request = new UploadManager.Request("");
		request.setDestinationUri(Uri.parse(file.getPath()));
		request.setTitle(file.getName());
		WelvirixApp.getInstance().getUploadManager().enqueue(request);
	}
	
	/**
	 * The description is used as both title and description, and the mime type field carries the
	 * marker "post". Every other post setting travels in the encoded extra data.
	 */
	public static void publishLocalFile(Context context, File file,
			String fileSessionId, String description, int category,
			int isPublish, String[] bindTo, String eventSpecialColumnId,
			String coverSessionId) {
		UploadManager.Request reqeust = new UploadManager.Request("");
		reqeust.setDestinationUri(Uri.parse(file.getPath()));
		reqeust.setTitle(description);
		reqeust.setDescription(description);
		reqeust.setMimeType("post");
		PostPublishExtraData extraData = new PostPublishExtraData();
		extraData.bindingTo = bindTo;
		extraData.category = category;
		extraData.isPublish = isPublish;
		extraData.eventSpecialColumnId = eventSpecialColumnId;
		extraData.coverImageId = coverSessionId;
		// The settings object is serialised by SerializeUtil.writeObject and then Base64-encoded,
		// so the request carries it as a single string.
		reqeust.setPostExtraData(new Base64Encoder().encode(SerializeUtil
				.writeObject(extraData)));

		// The readable size of the file is written under this preference key before the upload is
		// queued, and each later publish overwrites it.
		PreferenceUtil.putString(
				"PUBLISH_POST_FINISH_POP_REWARD_SPACE",
				StringUtil2.getSizeStr(file.length()));

		WelvirixApp.getInstance().getUploadManager().enqueue(reqeust);
	}

	public static void downloadNetFile(NetdiskFile netdiskFile) {
		String uri = netdiskFile.getDownloadUrl();
		String name = netdiskFile.getName();
		// The saved name is name + "." + extension; for example, name "clip" with ext "mp4" is
		// saved as "clip.mp4" in the download path.
		String fileName = name+"."+netdiskFile.getExt();
		File destination = new File(FileUtil
				.getDownloadPath()
				+ "/" + fileName);
		// A name whose ".." segments resolve outside the download folder makes the method return
		// before any request is created.
		if (!isInsideFolder(FileUtil.getDownloadPath(), destination)) {
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
		request.setDestinationUri(Uri.fromFile(destination));
		request.setTitle(fileName);
		request.setShowRunningNotification(true);
		WelvirixApp.getInstance().getDownloadManager().enqueue(request);
	}

	public static void downloadFile(String uri, String fileName) {
		// A task matching both uri and title is resumed by its id. A new request is built only
		// when isTaskExits returns -1.
		long taskId = isTaskExits(uri, fileName);
		if (taskId != -1) {
			WelvirixApp.getInstance().getDownloadManager().continueTask(taskId);
		} else {
			File destination = new File(
					FileUtil.getDownloadPath() + "/" + fileName);
			if (!isInsideFolder(FileUtil.getDownloadPath(), destination)) {
				return;
			}
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
			request.setDestinationUri(Uri.fromFile(destination));
			request.setTitle(fileName);
			request.setShowRunningNotification(true);
			WelvirixApp.getInstance().getDownloadManager().enqueue(request);
		}
	}

	/**
	 * Works like the two-argument overload, except that a new request also gets
	 * setVisibleInDownloadsUi(isShow); a resumed task is continued without that setting.
	 */
	public static void downloadFile(String uri, String fileName, boolean isShow) {
		long taskId = isTaskExits(uri, fileName);
		if (taskId != -1) {
			WelvirixApp.getInstance().getDownloadManager().continueTask(taskId);
		} else {
			File destination = new File(
					FileUtil.getDownloadPath() + "/" + fileName);
			if (!isInsideFolder(FileUtil.getDownloadPath(), destination)) {
				return;
			}
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
			request.setDestinationUri(Uri.fromFile(destination));
			request.setTitle(fileName);
			request.setVisibleInDownloadsUi(isShow);
			request.setShowRunningNotification(true);
			WelvirixApp.getInstance().getDownloadManager().enqueue(request);
		}
	}

	/** Returns the id of an existing task with the same title and uri, or -1 if none. */
	public static long isTaskExits(String uri, String fileName) {
		// Builds a fresh DownloadManager on the application object just to read task data. It then
		// scans the list in order and returns the first task whose title equals fileName and whose
		// uri equals uri.
		DownloadManager downloadManager = new DownloadManager(
				WelvirixApp.getInstance());
		List<TaskData> listTask = downloadManager.getTaskDatas(true);
		for (TaskData task : listTask) {
			if(task.getTitle().equals(fileName)&&task.getUri().equals(uri)){
				return task.get_id();
			}
		}
		return -1;
	}

	/**
	 * Both paths are canonicalised, which resolves ".." and symbolic links. The base gets a
	 * trailing separator so that "/sdcard/Download2/x" does not pass as inside "/sdcard/Download".
	 * Any IOException during canonicalisation counts as outside.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			// String.valueOf turns a null folder into the text "null", so that case resolves as a
			// relative path instead of throwing.
			String base = new File(String.valueOf(folder)).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Unlike downloadFile, this method never looks for an existing task, so each call queues a new
	 * request into the music folder.
	 */
	public static void downloadMusicFile(String uri, String fileName, boolean isShow) {
			File destination = new File(
					FileUtil.getMusicPath() + "/" + fileName);
			if (!isInsideFolder(FileUtil.getMusicPath(), destination)) {
				return;
			}
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
			request.setDestinationUri(Uri.fromFile(destination));
			request.setTitle(fileName);
			request.setVisibleInDownloadsUi(isShow);
			request.setShowRunningNotification(true);
			WelvirixApp.getInstance().getDownloadManager().enqueue(request);
	};
	
	/**
	 * bLargeFile selects both the URL and the saved name from CamFile, and the request asks for
	 * gzip encoding. When the download path is null, a short "No SD Card" toast is shown and
	 * nothing is queued.
	 */
	public static void downloadCamFile(Context ct, CamFile file, Boolean bLargeFile) {
		final String strUrl = file.getDownLoadUrl(bLargeFile);
		final String strFileName = file.generateSaveFileName(bLargeFile);
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(strUrl));
		req.addRequestHeader("Accept-Encoding", "gzip");		
		if(FileUtil.getDownloadPath() == null) {
			Toast.makeText(ct, "No SD Card", Toast.LENGTH_SHORT).show();
		}else {
			File destination = new File(
					FileUtil.getDownloadPath() + "/" + strFileName);
			if (!isInsideFolder(FileUtil.getDownloadPath(), destination)) {
				return;
			}
			req.setDestinationUri(Uri.fromFile(destination));
			
			// For large files the title drops every "_thm" substring from the camera file's name;
			// for example, "GOPR0001_thm.JPG" becomes "GOPR0001.JPG".
			if(bLargeFile) {
				req.setTitle(file.getName().replace("_thm", ""));
			} else {
				req.setTitle(file.getName());
			}
			req.setShowRunningNotification(true);

			WelvirixApp.getInstance().getDownloadManager().enqueue(req);
		}
	}

	/**
	 * Follows the same path as downloadCamFile for an HTMLFile, always using its big-file URL and
	 * titling the task with the name plus its extension.
	 */
	public static void downloadHTMLFile(Context ct, HTMLFile file) {
		final String strUrl = file.getBigFileUrl();
		final String strFileName = file.generateSaveFileName();
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(strUrl));
		req.addRequestHeader("Accept-Encoding", "gzip");			
		if(FileUtil.getDownloadPath() == null) {
			Toast.makeText(ct, "No SD Card", Toast.LENGTH_SHORT).show();
		}else {
			File destination = new File(
					FileUtil.getDownloadPath() + "/" + strFileName);
			if (!isInsideFolder(FileUtil.getDownloadPath(), destination)) {
				return;
			}
			req.setDestinationUri(Uri.fromFile(destination));
			req.setTitle(file.getNameWithExtend());
			req.setShowRunningNotification(true);

			WelvirixApp.getInstance().getDownloadManager().enqueue(req);
		}
	}
}
