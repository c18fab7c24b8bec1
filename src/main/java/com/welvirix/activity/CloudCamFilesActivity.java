/*
 * Lists a cloud camera's online files in a grouped GroupListOnLineCamFileBar and lets the user
 * start or stop that camera's upload of them to the cloud. While the screen is resumed, MyHandler
 * repeats MSG_SCAN_CAM_FILES, and each message reaches handleMessage. There the camera status is
 * queried to show or hide the spinning stop indicator in the title bar, and the file list is
 * refreshed. Selecting files pops an OnLineCamFileSelectionBar whose upload action sends the
 * chosen file ids as a JSON array. The title bar's right action either stops a running upload or
 * resumes from an id list kept in preferences. onActivityResult also queues a picked local file
 * for upload when its extension is supported.
 */
package com.welvirix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.CloudCamFileGroupListBar;
import com.welvirix.bar.GroupListOnLineCamFileBar;
import com.welvirix.bar.OnLineCamFileSelectionBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.NetFileViewDialog;
import com.welvirix.dialog.TaskDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.TaskUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.cloud.model.OnLineCamFile;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/*
 * camera online files manage
 */

public class CloudCamFilesActivity extends WelvirixOnlineBaseActivity implements HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "CloudCamFilesActivity";
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;

	/**
	 * Messages come back to this activity's handleMessage through the HandleMessageListener it
	 * implements.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	static class MyHandler extends HandlerInWeakRef{

		public MyHandler(HandlerInWeakRef.HandleMessageListener listener) {
			super(listener);
		}
	};

	private static final int MSG_SCAN_CAM_FILES = 1;
	/**
	 * Interval argument passed to beginLoopMsg for the status/refresh loop.
	 */
	private static final int MSG_SCAN_CAM_FILES_INTERNAL = 10000;
	
	private TitleBar mTitleBar;
	private CloudCamListItem mCurCam;
	private NetDiskSpaceInfo mDiskInfo;
	private ViewGroup mContentView;

	private GroupListOnLineCamFileBar mNetFileBar;
	ImageView iv_blurbg,iv_titlebg;
	boolean isNeedToShowTuTorial=false;
	RotateAnimation mRotateAnimation;
	NetFileViewDialog mPhotoViewBar;
	NetFileViewDialog mViewBar;
	int[] viewLoc = new int[2];
	boolean isUpload = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Required extra: onCreate calls mCurCam.getCamera_id() right away, so a missing camera
        // throws here.
        mCurCam = (CloudCamListItem) getIntent().getSerializableExtra("cloudcamobject");
        
        mContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_camfile, null);
        setContentView(mContentView);
		iv_blurbg=(ImageView)mContentView.findViewById(R.id.iv_blurbg);
		iv_titlebg=(ImageView)mContentView.findViewById(R.id.iv_titlebg) ;
        ViewGroup ll_title_container = (ViewGroup) mContentView.findViewById(R.id.ll_title_container);
        ViewGroup rl_list_container = (ViewGroup) mContentView.findViewById(R.id.rl_list_container);

        mTitleBar =new TitleBar(getActivity());
		mTitleBar.attachTitleBar(ll_title_container);
		mTitleBar.setTitle(R.string.cam_files, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.stop);
		mTitleBar.setSubRightText(R.string.cam_start_task);
		// Right icon starts hidden; its visibility later serves as the "upload running" flag that
		// runner case 2 reads.
		mTitleBar.setRightIconVis(View.INVISIBLE);
		mTitleBar.setTitleBarRunner(runner);
		
		mNetFileBar = new GroupListOnLineCamFileBar(getActivity(),mCurCam.getCamera_id());
		rl_list_container.addView(mNetFileBar.getContentView());
		
		
		// 0 to 3600 degrees is ten turns over a 20000 ms duration, i.e. one turn every 2000 ms at
		// constant speed (linear interpolator), repeating forever around the view's centre.
		mRotateAnimation = new RotateAnimation(0,3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		  //设置插入器  
		  mRotateAnimation.setInterpolator(new LinearInterpolator());  
		  mRotateAnimation.setDuration(20000);  
		  mRotateAnimation.setRepeatCount(Animation.INFINITE);  
		  mRotateAnimation.setRepeatMode(Animation.RESTART);  
		 
        mNetFileBar.setOnItemClickListener(onNetFileItemClick);
        
        mNetFileBar.setPopEditBarFactory(new CloudCamFileGroupListBar.PopupEditionBarFactory() {
			
			@Override
			public OnLineCamFileSelectionBar makeEditionBarAndShow(GroupViewItem f,int i) {
				// A file of type 2 passes true to popupNetSelectionBar; every other type passes
				// false.
				if(((OnLineCamFile) f.files.get(i)).getType()==2)
				{
					return popupNetSelectionBar( mNetFileBar, mContentView,true);
				}
				else 
				{
					return popupNetSelectionBar( mNetFileBar, mContentView,false);
				}
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The list is reloaded on each resume before the polling loop starts.
        mNetFileBar.initData();
        
        mHandler.beginLoopMsg(MSG_SCAN_CAM_FILES, MSG_SCAN_CAM_FILES_INTERNAL);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        // Polling stops while paused, so no status queries run in the background; onResume starts
        // it again.
        mHandler.removeMessages(MSG_SCAN_CAM_FILES);
        mHandler.stopLoopMsg();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Request 1: on RESULT_OK, opens MyPostsActivity.
            case 1:
                if(resultCode == RESULT_OK) {
                    Intent intent = new Intent(getActivity(), MyPostsActivity.class);
                    startActivity(intent);
                }
                break;
            case 2: {
                if(resultCode == RESULT_OK) {
                    String path = null;
                    if(data != null) {
                        // file: URIs give the path directly. content: URIs are resolved from the
                        // MediaStore DATA column of the first row. Other schemes, or a missing
                        // column, leave path null.
                        Uri u = data.getData();
                        String uris = u.toString();
                        if(uris.startsWith("file")) {
                            path = u.getPath();
                        } else if(uris.startsWith("content")) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            Cursor cursor = getActivity().getContentResolver().query(u,
                                    filePathColumn, null, null, null);
                            if(cursor != null) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if(cursor.moveToFirst() && columnIndex >= 0) {
                                    path = cursor.getString(columnIndex);
                                }

                                cursor.close();
                            }
                        }
                        if(path != null) {
                        	
                        	// Lowercased so extensions match in any case. matches() must cover the
                        	// whole string, so ".*\\.mp4" means "ends with .mp4". For example
                        	// "/sdcard/DCIM/A.JPG" becomes "/sdcard/dcim/a.jpg" and is accepted.
                        	String fileToUpload = path.toLowerCase(Locale.getDefault());
                        	
                        	if ( fileToUpload.matches(".*\\.mp4") || fileToUpload.matches(".*\\.jpg") ||
                        			fileToUpload.matches(".*\\.png") || fileToUpload.matches(".*\\.mov") ||
									fileToUpload.matches(".*\\.bmp")) {
                    			TaskUtil.uploadLocalFile(new File(path));
                                AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.added_upload_task);
							} else 
								AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail, R.string.not_support_this_function);
                        	// After a path is handled, break falls through to
                        	// super.onActivityResult; when no path was found, the return below
                        	// skips the super call.
                        	break;
                        }
                    }
                    // nothing usable was picked
                    return;
                }
            } break;
            default:
                break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
    	super.onDestroy();
    	// Views are cleared, and the handler is stopped with all its callbacks and messages
    	// removed (a null token removes everything), so no tick reaches a destroyed activity.
    	mContentView.removeAllViews();
    	if (mHandler!=null) {
    		mHandler.stopHandleMsg();
			mHandler.removeCallbacksAndMessages(null);
		}
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        @Override
        public void clickFunc(View v, int titleOption) {
            switch(titleOption) {
                case 0:
                    finish();
                    break;

                case 2:
					// Visible right icon means an upload is thought to be running. The server
					// status is checked before stopping; otherwise the upload is resumed.
					if (mTitleBar.getRightIconVis()==View.VISIBLE)
					{
						mCloud.camGetCameraStatus(mCurCam.getCamera_id(), new CloudController.OnCamGetStsListener() {
							
							@Override
							public void onCamGetSts(int res,CloudCamListItem cameraSts) {
								if (res==1)
								{
									// Status 3 is treated as uploading; any other status is
									// reported as no task.
									if (cameraSts.getStatus()==3) {
										
										mCloud.CamStopUpload(mCurCam.getCamera_id(), new CloudController.OnCommonResListener() {
											
											@Override
											public void onCommonRes(int error_code) {
												if (error_code==1) {
													mTitleBar.setRightIconVis(View.INVISIBLE);
													mTitleBar.stopSubRightIconAnim();
													AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_warning, getResources().getString(R.string.cam_stop));
												}else {
													AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail, getActivity().getResources().getString(R.string.err)+":"+error_code);
												}
											}
										});
										
										
									}else {
										AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_warning, getResources().getString(R.string.cam_no_task));
									}
								}else {
									AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_warning, getResources().getString(R.string.err)+":"+res);
								}
								
								}
						});
					}
					else {
						
						// Resuming needs an id list stored under "CloudCamFileUploadList"; when
						// that key yields null, nothing is sent and no message is shown.
						if (PreferenceUtil.getString("CloudCamFileUploadList")!=null) {
							mCloud.uploadOnLineCameraFiles(mCurCam.getCamera_id(), PreferenceUtil.getString("CloudCamFileUploadList"), new CloudController.OnCamUnpublishListener() {
								
								@Override
								public void onCamUnpublish(int res) {	
									if (res==1) {
										mTitleBar.setRightIconVis(View.VISIBLE);
										mTitleBar.setSubRightIconAnim(mRotateAnimation);
										AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success,  R.string.coninue_all_tasks);
									}else {
										AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail,  R.string.err);
									}
								}
							});
							
						}
					}
        			
                	
                break;

                default:
                    break;
            }
            
            // Runs for every title click after the option switch; only a click on rl_upload opens
            // the task dialog.
            switch (v.getId()) {
            case R.id.rl_upload:
            	showTaskDialog();
            	break;

            default:
            	break;
            }

        }
    };
    private JSONArray array;
	OnLineCamFile mOnLineCamFile;
    
    private void showTaskDialog() {
        // The dialog is shown locked.
        TaskDialog taskDlg = new TaskDialog(getActivity(), 0);
        taskDlg.setLockDialog(true);
        taskDlg.show();
    }
    

    private OnLineCamFileSelectionBar popupNetSelectionBar(final ListEditController editCtrl,
                                                         ViewGroup attachView,boolean isEditType) {
        final OnLineCamFileSelectionBar selectionBar = new OnLineCamFileSelectionBar(getActivity(), editCtrl);
        
        selectionBar.addAction(R.drawable.sl_action_upload, R.string.upload, 0, 1);
        
        selectionBar.setTitleBarRunner(new OnLineCamFileSelectionBar.TitleFunctionRunner() {
            @Override
            public void clickFunc(View v, int titleOption) {
                // With no files selected, a hint is shown and no action runs.
                List<OnLineCamFile> list = mNetFileBar.getAllSelectedFiles();
                if(list.size() == 0) {
                    AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.please_select_file);
                    return;
                }
                switch(titleOption) { 
                    case 0:
         		      ArrayList<String> files=new ArrayList<>();
         		      // array is rebuilt on every upload. new JSONArray(files) turns ids "a" and
         		      // "b" into ["a","b"], which is sent as a string.
         		      array=null;
         			for (OnLineCamFile item : list) {
         				files.add(item.getFileId());
         			}
         			 try {
						array=new JSONArray(files);
					} catch (Exception e) {
					}
         			 
         			mCloud.uploadOnLineCameraFiles(mCurCam.getCamera_id(), array.toString(), new CloudController.OnCamUnpublishListener() {
												
						@Override
						public void onCamUnpublish(int res) {	
							if (res==1) {
								mTitleBar.setRightIconVis(View.VISIBLE);
								mTitleBar.setSubRightIconAnim(mRotateAnimation);
								// On success the polling loop is restarted from now, so the new
								// task's status is checked on the next tick.
								mHandler.removeMessages(MSG_SCAN_CAM_FILES);
								mHandler.beginLoopMsg(MSG_SCAN_CAM_FILES, MSG_SCAN_CAM_FILES_INTERNAL);
								AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success,  R.string.added_upload_task);
							}else {
								// Any result other than 1 is reported as the file missing or
								// already queued.
								AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail,  R.string.online_cam_err_file_not_exist_or_in_the_queue);
							}
						}
					});	
                        break;
       
                  
                    default:
                        break;
                }
            }
        });
        selectionBar.attachView(attachView);
        return selectionBar;
    }
    
    ImageView mToturial;
    /**
     * Opens a system chooser for any openable file type; the pick comes back as request 2 in
     * onActivityResult.
     */
    android.view.View.OnClickListener onClickSelectOtherFiles = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.select_a_file_to_upload)),
                        2);
            } catch (ActivityNotFoundException ex) {
                // Reached when no app can handle ACTION_GET_CONTENT.
                Toast.makeText(getActivity(), "Please install a File Manager", Toast.LENGTH_SHORT).show();
            }

        }
    };

   /**
    * Formats used/total upload space as "used/total" through StringUtil2.getSizeStr, or returns
    * null before disk info is set.
    */
   private String getCloudStorageInfo() {
       if(mDiskInfo == null)
           return null;
       else
           return StringUtil2.getSizeStr(mDiskInfo.usedUploadSpace) + "/" + StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
   }

   int screenWidth;
   int screenHeight;
 
   /**
    * File taps do nothing; selection goes through the edit bar factory instead.
    */
   private GroupListBaseAdapter.OnItemClickListener onNetFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {
       @Override
       public void onItemClick(GroupViewItem data, int oldidx) {
       }
   };

 	/**
 	 * Scans the upload and download managers' task lists; any task with status 2 sets isRunning.
 	 * The title arrow animation is then started, or cleared when no such task exists, including
 	 * when both lists are empty.
 	 */
 	private void updateTitleRightIcon2() {
		boolean isRunning=false;
		if (WelvirixApp.getInstance().getUploadManager()
				.getTaskDatas(false).size() != 0) {
			for (int i = 0; i <WelvirixApp.getInstance().getUploadManager()
					.getTaskDatas(false).size(); i++) {
				
				if (((TaskData) WelvirixApp.getInstance().getUploadManager()
						.getTaskDatas(false).get(i)).getStatus()==2) {
					isRunning=true;
					
				}
			}
		}
		
		if (WelvirixApp.getInstance().getDownloadManager()
				.getTaskDatas(false).size() != 0) {
			for (int i = 0; i <WelvirixApp.getInstance().getDownloadManager()
					.getTaskDatas(false).size(); i++) {
				
				if (((TaskData) WelvirixApp.getInstance().getDownloadManager()
						.getTaskDatas(false).get(i)).getStatus()==2) {
					isRunning=true;
				}
			}
		}
		
		if (!isRunning) {
			if(mTitleBar!=null)
				mTitleBar.clearAnimation();
		}else{
			
			if(mTitleBar!=null)
				mTitleBar.arrowStartAnimation(R.anim.trans_up_and_disappear);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
			// Called once per loop tick. Status 3 shows the stop icon and spins it; another status
			// hides it and stops the spin; a failed query only hides it.
			mCloud.camGetCameraStatus(mCurCam.getCamera_id(), new CloudController.OnCamGetStsListener() {
				
					@Override
					public void onCamGetSts(int res,CloudCamListItem cameraSts) {
						if (res==1)
						{
							if (cameraSts.getStatus()==3) {
								
								mTitleBar.setRightIconVis(View.VISIBLE);
								mTitleBar.setSubRightIconAnim(mRotateAnimation);
								
							}else {
								
								mTitleBar.setRightIconVis(View.INVISIBLE);
								mTitleBar.stopSubRightIconAnim();
							}
						}else {
							
							mTitleBar.setRightIconVis(View.INVISIBLE);
						}
						
						}
				});
				
			// The list refresh runs right away on each tick, independent of the asynchronous
			// status reply.
			if (mNetFileBar!=null)
				mNetFileBar.refreshAllData();
	}

}
