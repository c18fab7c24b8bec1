/*
 * Shows one user's posts in a FragmentUserPosts, filtered by the user id and filter type taken
 * from the launching intent, and gives each post a popup menu of share, collect, copy-link and
 * report actions. onPopupEditMenu builds that menu, and onEditMenuClick carries out the chosen
 * action, showing the top progress bar while a server call runs. A second path lets the user pick
 * a camera or gallery picture, which onActivityResult hands to SaveUserPhoto. SaveUserPhoto crops
 * and shrinks the picture, then uploads it in three chained server steps behind one cancelable
 * loading dialog. The back key, the title bar and a pull gesture all close the screen with the
 * same slide-out animation.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.welvirix.Edition.PostEdition;
import com.welvirix.Fragment.FragmentUserPosts;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.foreamcloud.R;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LocalFavList;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.Post;
import com.midenor.util.BitmapUtil;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.upload.task.UploadTask;
import com.galdetec.upload.task.UploadTaskListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 简介：查看他人帖子
 * */
public class UserPostsFilterActivity extends WelvirixOnlineBaseActivity implements FragmentUserPosts.PopupEditMenu{

	/**
	 * Log tag for the pull-gesture and upload-step messages.
	 */
	private static final String	TAG	= "MyPostsActivity";

	/**
	 * onEditMenuClick switches on these ids, and any other id falls to the share handler. Ids
	 * added by SocialShareUtil.addShareFilterMenu must therefore differ from these, or they would
	 * run the collect, link or report branch instead.
	 */
	private static final int EDIT_MENU_COLLECT = 0;
	private static final int EDIT_MENU_LINK = 1;
	private static final int EDIT_MENU_REMOVAL = 2;
	private static final int EDIT_MENU_COMPLAIN = 4;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_PIC_FROM_GALLERY = 0;
	private static final int REQUEST_PIC_FROM_CAMERA 	= 1;
	/**
	 * Read from the "userName" extra in onCreate and passed to the fragment inside a UserInfo.
	 */
	String UserName;
	private int mUserId;

	/**
	 * Index picked in the photo source dialog: 0 is the camera, anything else is the gallery.
	 */
	private int mSelId;
	/**
	 * Set before the camera starts, because the camera writes to the EXTRA_OUTPUT file and returns
	 * no path. The gallery branch also sets it from the resolved file path.
	 */
	private String mShootPicPath;
	private FragmentUserPosts mFragmentUserPosts;
	/**
	 * Rebuilt whenever it is null or no longer showing, so a new post gets a fresh menu.
	 */
	private QuickEditDialog filterMenu;
	/**
	 * Shown when the share handler accepts an action and dismissed in onResume, i.e. on returning
	 * from the share target.
	 */
	private WelvirixLoadingDialog filterMenuLoadingDialog;
	private PullToFlyFrameLayout mContentView;
	private Friend mCurFriend;
	
	/**
	 * Title bar callback: code 0 closes the screen with the slide-out animation, and every other
	 * code is ignored.
	 */
	TitleBar.TitleFunctionRunner runner=new TitleBar.TitleFunctionRunner(){
		@Override
		public void clickFunc(View v, int code) {
			switch (code) {
				case 0:
					finish();
					overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
					break;
				default:
					break;
			}
		}

	};
	/**
	 * spb_gradient is assigned in onCreate, so these two helpers only work after that.
	 */
	private void showProgressBar() {
		spb_gradient.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		spb_gradient.setVisibility(View.GONE);
	}
    private SmoothProgressBar spb_gradient;
	/**
	 * 编辑按钮点击事件
	 */
	private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {
		
		@Override
		public void onItemClick(final Object source, int pos, int actionId) {
			final Post post = (Post) source;
			switch (actionId) {
			case EDIT_MENU_COLLECT:
				showProgressBar();
				// resCode is not read here. The success hint appears only if the local favourite
				// list contains the post once the call returns.
				new PostEdition().addFav(getActivity(), post, new NetDiskController.OnCommonResListener() {

					@Override
					public void onCommonRes(int resCode) {
						hideProgressBar();
						if (LocalFavList.getInstance().isFavPost(post)) {
							AlertDialogHelper.showWelvirixHintDialog(getActivity(),
									com.perfectmemory.camera.R.drawable.p_icon_success, com.perfectmemory.camera.R.string.added_to_collection);
						}
					}
				});
				break;
			case EDIT_MENU_LINK:
				new PostEdition().copyLink(getActivity(), post);
				break;
			case EDIT_MENU_REMOVAL:
				// Removal asks for confirmation first. Only resCode 1 counts as success, and then
				// the fragment drops the post from its own list without reloading.
				AlertDialogHelper.showConfirmDialog(getActivity(), com.perfectmemory.camera.R.string.title_hint,
						com.perfectmemory.camera.R.string.are_you_sure, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Post post = (Post) source;
								ArrayList<Integer> postIds = new ArrayList<Integer>();
								postIds.add(post.getId());
								mNetdisk.removePost(postIds, new NetDiskController.OnCommonResListener() {
									@Override
									public void onCommonRes(int resCode) {
										Post post = (Post) source;
										if (resCode == 1) {
									
											AlertDialogHelper.showWelvirixHintDialog(getActivity(), com.perfectmemory.camera.R.drawable.p_icon_success, com.perfectmemory.camera.R.string.success);
											mFragmentUserPosts.removeData(post);
										}else {
											AlertDialogHelper.showCloudError(getActivity(), resCode);
										}
									}
								});
							}
						});
				break;
				
			case EDIT_MENU_COMPLAIN:
				// The text typed into the input dialog becomes the report reason. The post's
				// writer id is sent as a string, together with its attached object reference id.
				AlertDialogHelper.showInputDialog(getActivity(), com.perfectmemory.camera.R.string.report, com.perfectmemory.camera.R.string.why_you_report_it, "",
						new OnChangeTextListener() {

							@Override
							public void onChangeText(String newText) {
								showProgressBar();
								Post post = (Post) source;
								mCloud.userTousu(post.getWriterId() + "",
										post.getAttachedObjectReferenceId(), newText,
										new CloudController.OnCommonResListener() {

											@Override
											public void onCommonRes(int resCode) {
												hideProgressBar();
												if (resCode == 1) {
													AlertDialogHelper.showWelvirixHintDialog(getActivity(),
															com.perfectmemory.camera.R.drawable.p_icon_success, com.perfectmemory.camera.R.string.report_post_success);
												} else {
													AlertDialogHelper.showCloudError(getActivity(), resCode);
												}
											}
										});
							}

						});
				break;
			default:
				// Share actions go here. The loading dialog is shown only when the helper returns
				// true, and onResume takes it down.
				if (SocialShareUtil.dealShareFilterMenu(getActivity(), actionId, post)) {
					filterMenuLoadingDialog.show();
				}
				break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(),
				com.perfectmemory.camera.R.string.loading);
		
		UserName = getIntent().getExtras().getString(
				"userName");
		mUserId = getIntent().getExtras().getInt(
				"userId");
		int FilterType = getIntent().getExtras().getInt(
				"FILTERTYPE");
		mContentView = (PullToFlyFrameLayout) LayoutInflater
				.from(UserPostsFilterActivity.this).inflate(
						com.perfectmemory.camera.R.layout.activity_my_postlist, null);
		setContentView(mContentView);
		spb_gradient = (SmoothProgressBar) mContentView.findViewById(com.perfectmemory.camera.R.id.spb_gradient);
		mFragmentUserPosts = new FragmentUserPosts();
   		// commit() only schedules the transaction, so the setters below run on the fragment before
   		// it is attached.
   		getSupportFragmentManager().beginTransaction()
   			.replace(com.perfectmemory.camera.R.id.ll_main, mFragmentUserPosts)
   			.commit();
   		mFragmentUserPosts.setPopupEditMenu(this);
   		mFragmentUserPosts.setUserIdFilter(mUserId);
   		mFragmentUserPosts.setEnableAddPostButton(false);
   		mFragmentUserPosts.setPostFilter(FilterType);
		mFragmentUserPosts.enableHeader(false);
		// Only gesture type 1 closes the screen and is reported as consumed by returning true.
		// Other types return false.
		mContentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int type) {
				Log.d(TAG, "onPullToFlylistener:" + type);
				if (type == 1) {
					finish();
					overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
					return true;
				}
				return false;
			}
		});
		// The header info is built only from the intent extras, with no server lookup here.
		UserInfo userInfo = new UserInfo();
		userInfo.setUsername(UserName);
		userInfo.setUserId(mUserId);
		mCurFriend = new Friend();
		mFragmentUserPosts.setBaseInfo(userInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from a share target lands here, which clears the share loading dialog.
		filterMenuLoadingDialog.dismiss();
	}

	

	/**
	 * Opens MembershipActivity, sliding it in from the right.
	 */
	private void startUserInfoActivity() {
			Intent intent = new Intent(getActivity(), MembershipActivity.class);
			startActivity(intent);
		    getActivity().overridePendingTransition(com.perfectmemory.camera.R.anim.trans_in_right, R.anim.stay);
		
	}

	/**
	 * Item 0 (camera) is preselected, so mSelId is reset to 0 to match it each time the dialog
	 * opens. The confirm action sits in the negative-button slot and cancel in the positive slot.
	 * Only confirm acts, and it reads mSelId.
	 */
	private void SelectPhotoSource(){
		final String[] mItems = {  
	            getResources().getString(com.perfectmemory.camera.R.string.from_camera),  
	            getResources().getString(com.perfectmemory.camera.R.string.from_local_pic)
	        };
		mSelId = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setTitle(com.perfectmemory.camera.R.string.sele_pic_source);
	    builder.setSingleChoiceItems(mItems, 0, new DialogInterface.OnClickListener(){  
	        public void onClick(DialogInterface dialog, int whichButton){
	        	mSelId = whichButton;
	        }
	    });
	    builder.setNegativeButton(com.perfectmemory.camera.R.string.enter, new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int whichButton) {
				if (mSelId == 0) {
					getPicFromCamera();
				}else {
					getPicFromGallery();
				}
	    	}  
	    });
	    builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    });
	    builder.create().show();
	}
		
	/**
	 * 调用手机相册获取图片
	 */
	protected void getPicFromGallery() {
		// The result comes back to onActivityResult as a content Uri in the returned intent.
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);
	}

	/**
	 * 调用相机获得图像
	 */
	protected void getPicFromCamera() {
		// Builds a path in a folder under external storage, creating the folder if needed. The
		// file name follows the pattern yyyyMMddHHmmss.jpg, so it changes once per second.
		Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");   
		String strImgPath = Environment.getExternalStorageDirectory().toString() + "/welvirix/";  
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(new Date(System.currentTimeMillis()))+".jpg";  
        System.out.println(fileName);   
        File out = new File(strImgPath);
        if(!out.exists()) {   
        	out.mkdirs();   
        }   
        out = new File(strImgPath, fileName);   
        strImgPath = strImgPath+fileName;//该照片的绝对路径   
        mShootPicPath = strImgPath;
        Uri uri = Uri.fromFile(out);
           
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);   
        imageCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);//设置相机图像的质量等级为高画质
		startActivityForResult(imageCaptureIntent, REQUEST_PIC_FROM_CAMERA); 
	}
	
	void refreshHeadPortraitAndBackground(){
		// Sends the "action_login" broadcast so receivers elsewhere can reload the user's
		// pictures.
		sendBroadcast(new Intent("action_login"));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PIC_FROM_GALLERY) {
				try {
					Uri originalUri = data.getData();
				    String[] proj = {MediaStore.Images.Media.DATA};
				    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				    cursor.moveToFirst();  
				    mShootPicPath = cursor.getString(column_index); 
				    SaveUserPhoto(mShootPicPath);
				} catch (Exception e) {
				}
			}else if(requestCode == REQUEST_PIC_FROM_CAMERA){
				SaveUserPhoto(mShootPicPath);
			}
		}
	}
	
	/**
	 * Crops the centre square on the shorter side, then scales it down to 360 pixels wide if it is
	 * wider. For example, 800x600 gives a side of 600 and an x offset of (800-600)/2 = 100, and
	 * scaling then yields 360x360. The result is saved next to the source with a ".small" suffix,
	 * and that file's length drives the upload.
	 */
	private void SaveUserPhoto(String file_path){
		final String mFilePath = file_path;
		final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(getActivity(), com.perfectmemory.camera.R.string.pictrue_saving);
		loadingDlg.setCancelable(true);
    	loadingDlg.show();
    	Bitmap bm = BitmapUtil.loadBitmap(mFilePath);
    	
    	int mini_size = bm.getWidth();
		if(mini_size > bm.getHeight()){
			mini_size = bm.getHeight();
			bm = BitmapUtil.cutBitmap(bm, (bm.getWidth() - mini_size)/2, 0, mini_size, mini_size);
		}else{
			bm = BitmapUtil.cutBitmap(bm, 0, (bm.getHeight() - mini_size)/2, mini_size, mini_size);
		}
		Bitmap small_bm = null;
		int new_width = 360;
		if(bm.getWidth() > new_width){
			float new_height = (float) (bm.getHeight() * new_width) / bm.getWidth();
			small_bm = BitmapUtil.zoomBitmap(bm, new_width, (int)new_height);
		}else{
			small_bm = bm;
		}
		
		final String small_file_path = mFilePath + ".small";
		BitmapUtil.saveBitmap(small_bm, small_file_path);
		File small_file = new File(small_file_path);
		final long file_len = small_file.length();
		// Step 1 asks the server for an upload path and a session id for a file of this length;
		// the name argument is fixed. Every later callback first checks whether the loading dialog
		// is still showing. Because the dialog is cancelable, dismissing it is what abandons the
		// chain.
		mNetdisk.uploadPutFile("anyNameIsWork",
				file_len, new NetDiskController.OnUploadPutFileListener() {

					@Override
					public void onUploadPutFile(int resCode, String upload_path, String session_id) {
						if(loadingDlg.isShowing() == false){
							return;
						}
						if (resCode == 1) {
							Log.d(TAG, "Step 1 success");
							// 开始上传
							try {
								// The task starts at byte 0 of the small file, and the session id
								// from step 1 is stored as extra data.
								TaskData taskData = new TaskData();
								taskData.setLocal_uri(small_file_path);
								taskData.setUri(upload_path);
								taskData.setBytes_so_far(0);
								taskData.setTotal_size(file_len);
								taskData.setExtraData(session_id);
								final String session_id_f = session_id; 
								UploadTask uploadTask = new UploadTask(getActivity(), taskData, new UploadTaskListener() {

									@Override
									public void updateProcess(UploadTask task) {
										if(loadingDlg.isShowing() == false){
											// A dismissed dialog cancels the upload task. The
											// percentage below is still computed, but it is no
											// longer displayed.
											task.cancel(true);
										}
										// Integer percent done: 45000 of 180000 bytes gives
										// 4500000 / 180000 = 25.
										long process = 100L * task
												.getTaskData().getBytes_so_far()
												/ task.getTaskData().getTotal_size();
										if(loadingDlg.isShowing()){
											loadingDlg.setMessage(getActivity().getString(com.perfectmemory.camera.R.string.pictrue_saving) + " "+ process + "%");
										}
									}

									@Override
									public void preUpload(UploadTask task) {
									
									}

									@Override
									public void finishUpload(UploadTask task, Long result) {
										if(loadingDlg.isShowing() == false){
											return;
										}
										//结束上传
										Log.d(TAG, "Step 2 success");
										// Only a result of 1 moves on to step 3. Any other value
										// shows the failure dialog.
										if (result == 1) {
											// Step 3 registers the uploaded file as the avatar
											// through the step 1 session id. The dialog closes
											// before either outcome is shown, and success also
											// triggers the refresh broadcast.
											mNetdisk.saveUserAvatar(session_id_f, 2,
													new NetDiskController.OnSaveUserPhotoMessageListener() {
														
														@Override
														public void onSaveUserPhotoMessageListener(int resCode, String mUrl) {
															loadingDlg.dismiss();
															if (resCode == 1) {
																Log.d(TAG, "Step 3 success");
																AlertDialogHelper.showWelvirixSuccessDialog(getActivity(), com.perfectmemory.camera.R.string.save_success);
																refreshHeadPortraitAndBackground();
															}else{
																AlertDialogHelper.showWelvirixFailDialog(getActivity(), com.perfectmemory.camera.R.string.save_photo_fail);
															}
														}
													});
											
										}else{
											loadingDlg.dismiss();
											AlertDialogHelper.showWelvirixFailDialog(getActivity(), com.perfectmemory.camera.R.string.save_photo_fail);
										}
									}
								});
								uploadTask.executeOnThreadPool();
							} catch (MalformedURLException e) {
								loadingDlg.dismiss();
								AlertDialogHelper.showWelvirixFailDialog(getActivity(), com.perfectmemory.camera.R.string.save_photo_fail);
								e.printStackTrace();
							}
						}else{
							loadingDlg.dismiss();
							AlertDialogHelper.showWelvirixFailDialog(getActivity(), com.perfectmemory.camera.R.string.save_photo_fail);
						}
					}
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumeEvent = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (mFragmentUserPosts.onKeyUp(keyCode, event)) {
				} else {
					this.finish();
					overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				}
			}
		} else {
			consumeEvent = super.onKeyUp(keyCode, event);
		}
		return consumeEvent;
	}
	
	/**
	 * Orientation is judged by comparing the display's height and width, so a square display
	 * counts as portrait.
	 */
	protected int getCurOrientation() {
		Display display = this.getActivity().getWindow().getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();

		if (h < w) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	@Override
	public void onPopupEditMenu(View anchor, Post post) {
		if (filterMenu == null || !filterMenu.isShowing()) {
			filterMenu = new QuickEditDialog(getActivity(), post);
			SocialShareUtil.addShareFilterMenu(filterMenu);
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(com.perfectmemory.camera.R.string.collect), 
					getResources().getDrawable(com.perfectmemory.camera.R.drawable.sl_edit_collection)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(com.perfectmemory.camera.R.string.link),
					getResources().getDrawable(com.perfectmemory.camera.R.drawable.sl_edit_link)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN, getString(com.perfectmemory.camera.R.string.report),
					getResources().getDrawable(com.perfectmemory.camera.R.drawable.sl_edit_report)));
			filterMenu.show(anchor);
			filterMenu.setOnActionItemClickListener(onEditMenuClick);
		}
	}

	
}
