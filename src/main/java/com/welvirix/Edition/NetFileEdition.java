/*
 * Handles user actions on netdisk files from an Activity: publishing, opening PrettyActivity,
 * deleting, downloading and renaming. Most actions first check the file status and refuse status 0
 * with a warning hint, while delete only changes its confirmation text. Server calls go through
 * the app's NetDiskController with a loading dialog shown until the callback, where errCode 1
 * counts as success and any other code goes to showCloudError. Completion listeners are kept in
 * instance fields, so each call replaces the listener that an earlier call of the same action
 * stored.
 */
package com.welvirix.Edition;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvirix.activity.PrettyActivity;
import com.welvirix.activity.PublishPostActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.TaskUtil;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class NetFileEdition {

	/**
	 * Sends the file as its toString() text under "netdiskobject" along with the column id, and
	 * uses request code 1 so the result comes back to ct's onActivityResult.
	 */
	public void publishFile(Activity ct, NetdiskFile file,String columnId){
		if (file.getStatus() == 0){
			AlertDialogHelper.showWelvirixHintDialog(ct,R.drawable.p_icon_warning,R.string.file_has_not_been_synced);
		}else{
			Intent intent = new Intent(ct, PublishPostActivity.class);
			intent.putExtra("EXTRA_SPECIAL_COLUMNID",columnId);
			intent.putExtra("netdiskobject", file.toString());
			ct.startActivityForResult(intent, 1);
		}
	}
	/**
	 * Launches PrettyActivity the same way publishFile launches its screen; a status-0 file only
	 * gets the warning hint and nothing is started.
	 */
	public void prettyVideo(Activity ct,NetdiskFile file,String columnId){
		if (file.getStatus() == 0){
			AlertDialogHelper.showWelvirixHintDialog(ct,R.drawable.p_icon_warning,R.string.file_has_not_been_synced);
		}else{
			Intent intent = new Intent(ct, PrettyActivity.class);
			intent.putExtra("netdiskobject", file.toString());
			intent.putExtra("EXTRA_SPECIAL_COLUMNID", columnId);
			ct.startActivityForResult(intent, 1);		
		}	
	}
	public interface OnEditionDoneListener{
		void onEditionDone(List<NetdiskFile> files);
	}
	public interface OnEditionModifyDoneListener{
		void onEditionModifyDone(NetdiskFile oldFile,NetdiskFile newFile);
	}
	/**
	 * The removeFile callback reads this field when the reply arrives, so if two deletes overlap,
	 * the earlier reply notifies the listener stored by the later call.
	 */
	OnEditionDoneListener mOnRemoveFileSuccessListener;
	public void deleteFiles(final Activity ct,final List<NetdiskFile> list,OnEditionDoneListener ls){
		mOnRemoveFileSuccessListener = ls;
		// One status-0 file is enough to show the sure_delete2 text; otherwise sure_delete is
		// shown.
		boolean hasUploadingFile = false;
		for (int i = 0; i < list.size(); i++) {
			NetdiskFile item = list.get(i);
			if(item.getStatus() == 0){
				hasUploadingFile = true;
				break;
			}
		}
		int hintResId;
		if (hasUploadingFile){
			hintResId = R.string.sure_delete2;
		}else{
			hintResId = R.string.sure_delete;
		}
		
		AlertDialogHelper.showConfirmDialog(ct, R.string.title_hint,hintResId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ids are collected only after the user confirms, so the list must still hold the
				// same files at that point.
				ArrayList<Integer> fileIds = new ArrayList<Integer>();
				for (NetdiskFile item : list) {
					fileIds.add(item.getId());
				}
				final WelvirixLoadingDialog loadingdlg = new WelvirixLoadingDialog(ct, R.string.deleting);
				loadingdlg.show();
				WelvirixApp.getInstance().getNetdiskController()
						.removeFile(fileIds, new NetDiskController.OnRemoveFileListener() {
							@Override
							public void onRemoveFile(int errCode) {
								loadingdlg.dismiss();
								if (errCode == 1) {
									AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_success,R.string.success);
									// The listener gets the original NetdiskFile list, not the ids
									// sent to the server.
									if(mOnRemoveFileSuccessListener != null)
										mOnRemoveFileSuccessListener.onEditionDone(list);
								} else {
									AlertDialogHelper.showCloudError(ct, errCode);
								}
							}
						});
			}
		});
	}
	OnEditionDoneListener mOnUploadFilesListener;
	
	public void downloadFiles(final Activity ct,final NetdiskFile file, OnEditionDoneListener ls){
		if (file.getStatus() == 0){
			AlertDialogHelper.showWelvirixHintDialog(ct,R.drawable.p_icon_warning,R.string.file_has_not_been_synced);
		}else{
			// The listener is called as soon as downloadNetFile returns, with a one-element list,
			// without waiting for any download result.
			mOnUploadFilesListener = ls;
			TaskUtil.downloadNetFile(file);
			if(mOnUploadFilesListener != null){
				List<NetdiskFile> list  = new ArrayList<NetdiskFile>();
				list.add(file);
				mOnUploadFilesListener.onEditionDone(list);
			}
		}
	}
	
	OnEditionModifyDoneListener mOnEditionModifyDoneListener; 
	public void renameFile(final Activity ct, final NetdiskFile data, OnEditionModifyDoneListener ls) {
		mOnEditionModifyDoneListener = ls;
		if (data.getStatus() == 0){
			AlertDialogHelper.showWelvirixHintDialog(ct,R.drawable.p_icon_warning,R.string.file_has_not_been_synced);
		}else{
			AlertDialogHelper.showInputDialog(ct, R.string.rename,R.string.no_comment, data.getName(),
					new OnChangeTextListener() {
						@Override
						public void onChangeText(final String newText) {
							final WelvirixLoadingDialog loadingdlg = new WelvirixLoadingDialog(ct, R.string.loading);
							loadingdlg.show();
							// The dialog edits only the base name and the old extension is
							// appended again, so newText "trip" with ext "mp4" sends "trip.mp4".
							String newName = newText+"."+data.getExt();
							WelvirixApp.getInstance().getNetdiskController()
									.ModifyFileInfo(data.getId(), -1,newName, -1, null,
											new NetDiskController.OnModifyFileInfoListener() {
												@Override
												public void onOnModifyFileInfoListener(
														int errCode) {
													loadingdlg.dismiss();
													if (errCode == 1) {
														AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_success,R.string.success);
														if(mOnEditionModifyDoneListener != null){
															// The local object changes only when a listener is
															// set, and String.replace swaps every occurrence of
															// the old name in the full name.
															data.setFullName(data.getFullName().replace(data.getName(), newText));
															data.setName(newText);
															// The same updated object is passed as both the old
															// and the new file.
															mOnEditionModifyDoneListener.onEditionModifyDone(data, data);
														}
													} else {
														AlertDialogHelper.showCloudError(ct, errCode);
													}
												}
											});
						}
					});
		}
	}
}
