/*
 * Shows a picture from a file path, turns it into an avatar bitmap and, once confirmed, saves that
 * bitmap beside the source and uploads it as the user's head portrait. Head type 1 crops the
 * centre square and scales it to 200 by 200. Head type 2 caps the width at 720, keeps the aspect
 * ratio and starts the save from onCreate without waiting for a tap. Saving runs three chained
 * network steps: get an upload URL and session, upload the file, then register the session as the
 * avatar. A cancelable loading dialog is checked at each step, so dismissing it stops the chain.
 */
package com.welvirix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.util.BitmapUtil;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.upload.task.UploadTask;
import com.galdetec.upload.task.UploadTaskListener;

import java.io.File;
import java.net.MalformedURLException;

public class PhotoCutDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "PhotoCutDialog";
	private TextView btn_cancel;
	private TextView btn_enter;

	private ImageView iv_user_photo;

	private String show_picpath;
	private Context mContext;

	/**
	 * Set from the upload slot response and read later, when the avatar is registered after the
	 * upload finishes.
	 */
	private String session_id = null;
	private String small_file;
	/**
	 * Holds the resized bitmap; cancel and the back key clear it, so getBitmp returns null after
	 * the user backs out.
	 */
	private Bitmap small_bm = null;

	private NetDiskController mNetdiskCtrl;
	
	/**
	 * Sent to the server and in the broadcast; showImage only handles the values 1 and 2.
	 */
	private int mHeadType = 1;

	public PhotoCutDialog(Context context, String pic_path) {
		super(context, R.style.no_bg_dialog);
		show_picpath = pic_path;
		mContext = context;
	}
	
	public PhotoCutDialog(Context context, String pic_path , int head_type) {
		super(context, R.style.no_bg_dialog);
		show_picpath = pic_path;
		mContext = context;
		mHeadType = head_type;
	}
	
	public Bitmap getBitmp(){
		return small_bm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photo_cut);

		mNetdiskCtrl = WelvirixApp.getInstance()
				.getNetdiskController();

		initView();
		showImage();
		// Type 2 needs no confirmation, so saving begins as soon as the dialog is created.
		if (mHeadType == 2) {
			SaveUserPhoto();
		}
	}

	private void initView() {
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_enter = (TextView) findViewById(R.id.btn_enter);
		btn_cancel.setOnClickListener(this);
		btn_enter.setOnClickListener(this);
	}

	private void showImage() {
		File f = new File(show_picpath);
		// If the file is missing, nothing is shown and small_bm stays null.
		if (f.exists()) {
			Bitmap bmpFromFile = BitmapUtil.loadBitmap(show_picpath);
			if (mHeadType == 1) {
				int mini_size = bmpFromFile.getWidth();
	
				int start;
				// Centre crop trace: a 1200 by 800 image gives mini_size 800 and start
				// (1200-800)/2 = 200, so the square begins 200 pixels from the left; a portrait
				// image moves the start down instead.
				if (mini_size > bmpFromFile.getHeight()) {
					mini_size = bmpFromFile.getHeight();
					start = (bmpFromFile.getWidth() - mini_size) / 2;
					small_bm = BitmapUtil.cutBitmap(bmpFromFile, start, 0,
							mini_size, mini_size);
				} else {
					start = (bmpFromFile.getHeight() - mini_size) / 2;
					small_bm = BitmapUtil.cutBitmap(bmpFromFile, 0, start,
							mini_size, mini_size);
				}

				// The square is then scaled to a fixed 200 by 200, whatever its size.
				Bitmap aa = BitmapUtil.zoomBitmap(small_bm, 200,
						200);
				small_bm = aa;
			} else if (mHeadType == 2) {
				// Example: 1080 by 1920 becomes 720 by 1920*720/1080 = 1280; images 720 wide or
				// narrower are used unscaled.
				if (bmpFromFile.getWidth() > 720) {
					int new_width = 720;
					float new_height = (float) (bmpFromFile.getHeight() * 720)
							/ bmpFromFile.getWidth();
					small_bm = BitmapUtil.zoomBitmap(bmpFromFile, new_width, (int) new_height);
				} else {
					small_bm = bmpFromFile;
				}
			}

			iv_user_photo.setImageBitmap(small_bm);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by view id rather than by reference.
		if (v.getId() == btn_cancel.getId()) {
			small_bm = null;
			dismiss();
		} else if (v.getId() == btn_enter.getId()) {
			SaveUserPhoto();
		}
	}

	private void SaveUserPhoto() {
		final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(
				mContext, R.string.pictrue_saving);
		// Cancelable so the user can abandon the save; each callback below checks isShowing and
		// stops once the dialog is gone.
		loadingDlg.setCancelable(true);
		loadingDlg.show();

		// Inserts "_small" before the file extension, e.g. "/a/pic.jpg" gives "/a/pic_small.jpg".
		// A file name without an extension just gets "_small" appended.
		int dot = show_picpath.lastIndexOf('.');
		if (dot <= show_picpath.lastIndexOf(File.separatorChar)) {
			dot = show_picpath.length();
		}
		small_file = show_picpath.substring(0, dot) + "_small" + show_picpath.substring(dot);
		BitmapUtil.saveBitmap(small_bm, small_file);

		// Request an upload slot, upload the file, then register it as the avatar
		final long file_len = getFileLength(small_file);
		// The length is sent with the slot request and reused as the task's total size;
		// getFileLength yields 0 when the saved file is absent.
		mNetdiskCtrl.uploadPutFile("anyNameIsWork", file_len,
				new NetDiskController.OnUploadPutFileListener() {

					@Override
					public void onUploadPutFile(int code, String url,
							String uploadSessionID) {
						// Responses that arrive after the loading dialog was dismissed are
						// ignored.
						if (loadingDlg.isShowing()) {
							// Code 1 means the slot was granted; the returned URL and session id
							// feed the upload task.
							if (code == 1) {
								Log.d(TAG, "Step 1 success");
								// A MalformedURLException while building the task is only printed,
								// and the loading dialog is not dismissed on that path.
								try {
									TaskData taskData = new TaskData();
									taskData.setLocal_uri(small_file);
									taskData.setUri(url);
									taskData.setBytes_so_far(0);
									taskData.setTotal_size(file_len);
									taskData.setExtraData(uploadSessionID);

									// Kept in a field because avatar registration runs later,
									// inside nested callbacks.
									session_id = uploadSessionID;

									UploadTask uploadTask = new UploadTask(
											mContext, taskData,
											new UploadTaskListener() {

												@Override
												public void updateProcess(
														UploadTask task) {
													// Cancels the running upload once the user has
													// dismissed the loading dialog.
													if (!loadingDlg
															.isShowing()) {
														task.cancel(true);
													}
												}

												@Override
												public void preUpload(
														UploadTask task) {
													// Percentage of bytes sent: 512 of 2048 gives
													// 51200/2048 = 25, which is appended to the saving
													// text.
													long process = task
															.getTaskData()
															.getBytes_so_far()
															* 100
															/ task.getTaskData()
																	.getTotal_size();
													if (loadingDlg.isShowing()) {
														loadingDlg.setMessage(getContext()
																.getString(
																		R.string.pictrue_saving)
																+ process
																+ "%");
													}
												}

												@Override
												public void finishUpload(
														UploadTask task,
														Long result) {
													if (loadingDlg.isShowing()) {
														Log.d(TAG,
																"Step 2 success");
														// Only a result of 1 moves on to registering the
														// avatar; any other result ends with a failure
														// alert.
														if (result == 1) {
															mNetdiskCtrl
																	.saveUserAvatar(
																			session_id,
																			mHeadType,
																			new NetDiskController.OnSaveUserPhotoMessageListener() {
																				@Override
																				public void onSaveUserPhotoMessageListener(
																						int code,
																						String saveAvatarPicHash) {
																					// The loading dialog closes whatever the outcome of
																					// this last step.
																					loadingDlg
																							.dismiss();
																					if (code == 1) {
																						Log.d(TAG,
																								"Step 3 success");
																						// On success the returned hash is stored for this
																						// head type, then the dialog closes and a broadcast
																						// announces the new portrait's type and hash.
																						HeadPortraitUtil.saveAvatarPicHash(saveAvatarPicHash,
																								mHeadType);
																						alertMessage(R.string.save_success);
																						dismiss();
																						
																						Intent intent = new Intent("action_login");
																						intent.putExtra("EXTRA_PORTRAIT_TYPE", mHeadType);
																						intent.putExtra("EXTRA_PORTRAIT_HASH", saveAvatarPicHash);
																						mContext.sendBroadcast(intent);
																					} else {
																						alertMessage(R.string.save_photo_fail);
																					}
																				}
																			});
														} else {
															loadingDlg
																	.dismiss();
															alertMessage(R.string.save_photo_fail);
														}
													}

												}
											});
									uploadTask.executeOnThreadPool();
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
							} else {
								alertMessage(R.string.save_photo_fail);
							}
						}
					}
				});
	}

	/**
	 * Shows a one-button alert with the given string resource.
	 */
	private void alertMessage(int strID) {
		new AlertDialog.Builder(mContext).setMessage(strID)
				.setNegativeButton(R.string.ok, null).show();
	}

	/**
	 * Returns 0 instead of failing when the path is not an existing regular file.
	 */
	private long getFileLength(String file_name) {
		File file = new File(small_file);
		if (!file.exists() || !file.isFile()) {
			return 0;
		}
		return file.length();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back clears the bitmap and closes the dialog; returning true consumes every key-up,
		// including keys other than back.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			small_bm = null;
			dismiss();
		}
		return true;
	}
}
