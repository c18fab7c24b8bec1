/*
 * Runs actions on files in local storage: deleting, renaming, starting uploads, and opening
 * QuickPrettyActivity or PublishPostActivity with a file's path under the "localobject" extra.
 * Actions that take a listener store it in a field and call it when they finish. deleteFiles
 * reports only the files it removed, uploadFiles the whole input list, and renameFile the old and
 * new File only after a successful rename. Screens are started for a result with request code 1,
 * so results return to the calling Activity.
 */
package com.welvirix.Edition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvirix.activity.PublishPostActivity;
import com.welvirix.activity.QuickPrettyActivity;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.TaskUtil;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileEdition {
	
	public interface OnEditionDoneListener
	{
		void onEditionDone(List<File> resourcesData);
	}

	public interface OnEditionModifyDoneListener
	{
		void onEditionModifyDone(File oriData, File curData);
	}
	
	OnEditionDoneListener mOnUploadFilesListener;
	OnEditionDoneListener mOnRemoveFileSuccessListener;
	OnEditionModifyDoneListener mOnEditionModifyDoneListener;
	
	public void deleteFiles(Context ct, List<File> files, OnEditionDoneListener ls)
	{
		mOnRemoveFileSuccessListener = ls;
		List<File> result = new ArrayList<File>();
		WelvirixLoadingDialog loadingdlg = new WelvirixLoadingDialog(ct, R.string.deleting);
		// The loading dialog is shown only for two or more files, and dismiss below is still
		// called when it was never shown.
		if(files.size()>1){
			loadingdlg.show();
		}
		for(File file : files)
		{
			// Directories and absent paths are skipped, and a failed delete leaves the file out of
			// result, so the listener sees only real removals.
			if(file.isFile())
			{
				if(file.delete())
					result.add(file);
			}
		}
		loadingdlg.dismiss();
		if(mOnRemoveFileSuccessListener != null)
			mOnRemoveFileSuccessListener.onEditionDone(result);
	}
	
	public void quickPrettyFile(Activity ct, File file)
	{
		Intent intent = new Intent(ct, QuickPrettyActivity.class);
		intent.putExtra("localobject", file.getPath());
		ct.startActivityForResult(intent, 1);
	}
	
	public void publishFile(Activity ct, File file, String columnId)
	{
		Intent intent = new Intent(ct, PublishPostActivity.class);
		intent.putExtra("localobject", file.getPath());
		intent.putExtra("EXTRA_SPECIAL_COLUMNID", columnId);
		ct.startActivityForResult(intent, 1);
	}
	
	public void publishVideo(Activity ct, File file, int start_time, int end_time,String size_str,String columnId)
	{
		Intent intent = new Intent(ct, PublishPostActivity.class);
		intent.putExtra("localobject", file.getPath());
		intent.putExtra("start_time", start_time);
		intent.putExtra("end_time", end_time);
		intent.putExtra("size_str", size_str);
		intent.putExtra("EXTRA_SPECIAL_COLUMNID", columnId);
		ct.startActivityForResult(intent, 1);
	}
	
	public void uploadFiles(final Context ct, final List<File> files, OnEditionDoneListener ls)
	{
		mOnUploadFilesListener = ls;
		// The listener fires after this loop with files unchanged, whatever each upload call did.
		for(File file : files)
		{
			TaskUtil.uploadLocalFile(file);
		}
		if(mOnUploadFilesListener != null)
			mOnUploadFilesListener.onEditionDone(files);
	}
	
	
	public void renameFile(final Activity ct, final File data, OnEditionModifyDoneListener ls)
	{
		mOnEditionModifyDoneListener = ls;
		String filename = data.getName();
		// For "clip.mp4" the base is "clip"; for "a.b.jpg" it is "a.b", since only the last dot
		// counts.
		int extIndex = filename.lastIndexOf(".");
		// names without an extension are used whole
		final String fileNameWithoutExt = extIndex >= 0 ? filename.substring(0, extIndex) : filename;
		AlertDialogHelper.showInputDialog(ct, R.string.rename, R.string.no_comment, fileNameWithoutExt, new OnChangeTextListener() {
			
			@Override
			public void onChangeText(String newText) {
				
				// The new name is the old one with the base swapped for newText, so "clip.mp4"
				// renamed to "trip" becomes "trip.mp4" in the same folder.
				String newPath = data.getParentFile().getPath()+"/"+data.getName().replace(fileNameWithoutExt, newText);
				File newData = new File(newPath);
				// A name that is already taken is refused before renameTo runs, and the listener
				// is not called.
				if(newData.exists())
					AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_fail, R.string.filename_already_exist);
				else
				{
					// renameTo reports failure by returning false, which shows the fail hint
					// instead of calling the listener.
					if(data.renameTo(newData))
					{
						AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_success, R.string.success);
						
						if(mOnEditionModifyDoneListener != null)
							mOnEditionModifyDoneListener.onEditionModifyDone(data, newData);
					}
					else
					{
						AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_fail, R.string.fail);
					}
				}
			}
		});
	}
	
	
}
