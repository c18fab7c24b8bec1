/*
 * Runs actions on camera-side files: opening the publish screen for one file, deleting a list
 * after the user confirms, and starting a download for each file in a list. Each bulk action
 * stores its listener in a field and, after its loop, hands it the same list it was given,
 * whatever each per-file call did.
 */
package com.welvirix.Edition;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvirix.activity.PublishPostActivity;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.TaskUtil;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.CamFile;
import com.perfectmemory.camera.R;

import java.util.List;

public class CamFileEdition {
	
	public interface OnEditionDoneListener
	{
		void onEditionDone(List<CamFile> resourcesData);
	}

	public interface OnEditionModifyDoneListener
	{
		void onEditionModifyDone(CamFile oriData, CamFile curData);
	}
	
	OnEditionDoneListener mOnUploadFilesListener;
	OnEditionDoneListener mOnRemoveFileSuccessListener;
	OnEditionModifyDoneListener mOnEditionModifyDoneListener;
	public void publishFile(Context ct, CamFile file)
	{
		Intent intent = new Intent(ct, PublishPostActivity.class);
		intent.putExtra("netdiskobject", file.toString());
		ct.startActivity(intent);
	}
	
	public void deleteFiles(final Activity ct, final BossController mBoss, final List<CamFile> list, OnEditionDoneListener ls)
	{
		mOnRemoveFileSuccessListener = ls;
		// Nothing is deleted unless the user confirms, and the listener is stored before the
		// dialog opens, so it is in place when the click arrives.
		AlertDialogHelper.showConfirmDialog(ct, R.string.title_hint, R.string.sure_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				WelvirixLoadingDialog loadingdlg = new WelvirixLoadingDialog(ct, R.string.deleting);
				loadingdlg.show();
				for(int i =0; i< list.size(); i++)
				{
					CamFile image=list.get(i);
					// Files are removed by their download URL, one call each.
					mBoss.deleteFile(image.getDownLoadUrl());
				}
				loadingdlg.dismiss();
				AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_success, R.string.success);
				if(mOnRemoveFileSuccessListener != null)
					mOnRemoveFileSuccessListener.onEditionDone(list);
			}
		});
	}
	
	public void downloadFiles(final Context ct, final List<CamFile> files, OnEditionDoneListener ls)
	{
		mOnUploadFilesListener = ls;
		for(CamFile file : files)
		{
			TaskUtil.downloadCamFile(ct, file, true);
		}
		
		// Fires once, after every call has been issued, with the input list unchanged.
		if(mOnUploadFilesListener != null)
			mOnUploadFilesListener.onEditionDone(files);
	}
}
