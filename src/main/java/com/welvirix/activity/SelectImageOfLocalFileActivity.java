/*
 * Shows the phone's local media files grouped by folder and lets the user pick one image, whose
 * path goes back to the caller as the "Image" extra. onCreate builds the views and wires them to
 * LocalFileBar. LocalFileBar reports folder names and a folder-to-files map through dataListener.
 * That map is kept in dataSet and fed to RootMediaFileManagerBar, and a folder tap there sends
 * that folder's files back to LocalFileBar. onResume reloads the data each time the screen
 * returns. A header tap opens the system chooser instead, and onActivityResult queues the chosen
 * media file for upload.
 */
package com.welvirix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.LocalFileBar;
import com.welvirix.bar.NetdiskTitleBar;
import com.welvirix.bar.RootMediaFileManagerBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.blur.CreateBitmapUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.TaskUtil;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.util.BitmapUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectImageOfLocalFileActivity extends WelvirixOnlineBaseActivity{
	private NetdiskTitleBar mTitleBar;
	
	private LocalFileBar mLocalFileBar;
	/**
	 * Starts empty and is replaced by the map LocalFileBar delivers, so folder taps read whatever
	 * map was delivered last.
	 */
	HashMap<String, ArrayList<File>> dataSet = new HashMap<String , ArrayList<File>>();
	RootMediaFileManagerBar mRootMediaFileManagerBar;
	View headerView;
	
	TextView tv_space;
	ViewGroup rl_folder_container,ll_main,ll_mainsub;
	private PullToFlyRelativeLayout mContentView;
	ImageView iv_localfile,iv_blurbg;
	TextView tv_all_files;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent and only passed to setContentView after every child bar has
		// been attached to it.
		mContentView = (PullToFlyRelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_select_local_files, null);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		ll_main=(ViewGroup) mContentView.findViewById(R.id.ll_main);
		iv_blurbg=(ImageView) mContentView.findViewById(R.id.iv_blurbg);
		ll_mainsub=(ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		rl_folder_container=(ViewGroup) mContentView.findViewById(R.id.rl_folder_container);
		iv_localfile=(ImageView) mContentView.findViewById(R.id.iv_localfile);
		tv_all_files=(TextView) mContentView.findViewById(R.id.iv_more_folder);
		tv_all_files.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works as a toggle: GONE becomes VISIBLE, and any other state, including
				// INVISIBLE, becomes GONE.
				if(rl_folder_container.getVisibility()==View.GONE){
					rl_folder_container.setVisibility(View.VISIBLE);
				}
				else{
					rl_folder_container.setVisibility(View.GONE);
				}
				
			}
			
		});
		iv_localfile.setOnClickListener(onOpenLocalFile);
		iv_localfile.setVisibility(View.GONE);
		mTitleBar=new NetdiskTitleBar(this);
		mLocalFileBar=new LocalFileBar(getActivity());
		mRootMediaFileManagerBar=new RootMediaFileManagerBar(this);
		mLocalFileBar.setOnItemClickListener(onLocalFileItemClick);
		mTitleBar.attachTitleBar(ll_main);
		mTitleBar.setTitle(R.string.phone_files, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left_white);
		// title icon setting
		mTitleBar.setRightIconRes(0);
		headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_header_text, null);
		tv_space = (TextView)headerView.findViewById(R.id.tv_netdisk_space);
		
		
		// The runner ends the activity on title option 0, which is the left arrow set just above.
		mTitleBar.setTitleBarRunner(runner);
		mLocalFileBar.setOnGetBlurImageListener(new LocalFileBar.GetBlurImageListener() {
			
			@Override
			public void getImage(File file) {
				// A null file leaves the current background in place.
				if(file!=null){
					mFile=file;
					// Decoding and blurring run on a worker thread so the UI thread is not
					// blocked. Only the final setImageBitmap is posted back, because views may
					// only be changed on the UI thread.
					new Thread(){
						public void run(){
							try{
								// A null bitmap, or any exception while loading or blurring, is
								// swallowed and leaves the background unchanged.
								Bitmap bitmap = BitmapUtil.loadBitmap(mFile.getPath(), true);	
								if (bitmap != null) {
									final Bitmap blurBitmap = CreateBitmapUtil.creatBitmap(bitmap,iv_blurbg, true, getActivity());
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											iv_blurbg.setScaleType(ImageView.ScaleType.CENTER_CROP);
											iv_blurbg.setImageBitmap(blurBitmap);
										}
									});
								}
							}catch(Exception e){
								 
							}
						
						
						}
					}.start();
					
					
				}
			}
		});
	
		mLocalFileBar.setOnClickHeadBarListener(onClickSelectOtherFiles);
		mLocalFileBar.setOnGetDataListener(dataListener);
		ll_mainsub.addView(mLocalFileBar.getContentView());
		mRootMediaFileManagerBar.setOnGetItemClickListener(new RootMediaFileManagerBar.OnGetItemClickListener() {
			
			@Override
			public void getData(String folderName) {
				// Swaps the list to the chosen folder's files from dataSet and hides the folder
				// panel, so the panel closes after each pick.
				mLocalFileBar.refreshNew(dataSet.get(folderName));
				rl_folder_container.setVisibility(View.GONE);
			}
		});
		rl_folder_container.addView(mRootMediaFileManagerBar.getContentView());
		setContentView(mContentView);
		mContentView.setOnPullToFlyListener(new PullToFlyListener() {
			
			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean r = false;
				if (direction == 1) {
					SelectImageOfLocalFileActivity.this.finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
					r = true;
				}
				return r;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading on every resume refreshes the list after the user comes back from another
		// screen. The new folder data arrives through dataListener.
		mLocalFileBar.initData();
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	private LocalFileBar.OnGetDataListener dataListener = new LocalFileBar.OnGetDataListener() {
		
		
		@Override
		public void getData(ArrayList<String> foldername,
				HashMap<String, ArrayList<File>> dataSet) {
			// Both the folder panel and the stored map get the same delivery, so folder names
			// shown and files looked up stay in step.
			mRootMediaFileManagerBar.setFileName(foldername,dataSet);
			SelectImageOfLocalFileActivity.this.dataSet=dataSet;
		}
	};
	View.OnClickListener onClickSelectOtherFiles = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any MIME type and only openable content are requested. The chooser result comes back
			// under request code 2, handled in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
			intent.setType("*/*");//设置类型，这里是任意类型 
			intent.addCategory(Intent.CATEGORY_OPENABLE); 

			try { 
			    startActivityForResult( Intent.createChooser(intent,getString(R.string.select_a_file_to_upload)), 2); 
			} catch (ActivityNotFoundException ex) { 
			    // Shown when no app can handle ACTION_GET_CONTENT, so the tap does nothing else.
			    Toast.makeText(getActivity(), "Please install a File Manager",  Toast.LENGTH_SHORT).show(); 
			} 
		}
	};
	
	private View.OnClickListener onOpenLocalFile = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		}
	};
	
	File mFile;
	
	/**
	 * Only option 0 has an action, and any other option value is ignored.
	 */
	NetdiskTitleBar.TitleFunctionRunner runner = new NetdiskTitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				break;
			}
		}
	};
	
	private NetdiskTitleBar.OptionTitleFunctionRunner optionRunner = new NetdiskTitleBar.OptionTitleFunctionRunner() {			
		@Override
		public void clickOption(View v, int titleOption) {
		}

	};
	
	
	private GroupListBaseAdapter.OnItemClickListener onLocalFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {		
		@Override
		public void onItemClick(GroupViewItem data, int pos) {
			// The cast expects the group's files list to hold File objects at index pos. The path
			// is returned with RESULT_OK and the screen closes at once.
			File file = (File) data.files.get(pos);
			Intent intent = new Intent();
			
			intent.putExtra("Image", file.getPath());
			setResult(RESULT_OK,intent);
			finish();
		}
	};
	
	/**
	 * Builds a bar with three actions whose ids 0, 1 and 2 map to delete, upload and rename in the
	 * runner below. It then attaches the bar to the root view.
	 */
	private SelectionBar popupLocalSelectionBar(ListEditController editCtrl, View attachView) {
		SelectionBar editionBar = new SelectionBar(getActivity(), editCtrl);
		editionBar.addAction(R.drawable.sl_action_delete, R.string.delete,0, 1);
		editionBar.addAction(R.drawable.sl_action_upload, R.string.upload,1, 1);
		editionBar.addAction(R.drawable.sl_action_rename, R.string.rename,2, 0);
		
		editionBar.setTitleBarRunner(new SelectionBar.TitleFunctionRunner() {			
			@Override
			public void clickFunc(View v, int titleOption) {
				List<File> selectedFiles = mLocalFileBar.getAllSelectedFiles();
				// Every action first requires a selection. An empty one shows a hint and runs
				// nothing.
				if (selectedFiles.size() == 0) {
					AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.please_select_file);
					return;
				}
				switch (titleOption) {
				case 0:
					LocalFileEdition localFileEdition0 = new LocalFileEdition();
					localFileEdition0.deleteFiles(getActivity(), selectedFiles, new LocalFileEdition.OnEditionDoneListener() {
						@Override
						public void onEditionDone(List<File> files) {
							// Only the files the deletion reports as done are removed from the
							// list.
							mLocalFileBar.removeDatas(files);
						}
					});
					break;
				case 1:
					LocalFileEdition localFileEdition = new LocalFileEdition();
					localFileEdition.uploadFiles(getActivity(), selectedFiles, new LocalFileEdition.OnEditionDoneListener() {
						@Override
						public void onEditionDone(List<File> files) {
							AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.added_upload_task);
						}
					});
					break;
				case 2:
					LocalFileEdition localFileEdition2 = new LocalFileEdition();
					// Rename acts on the first selected file only, and the list entry is swapped
					// for the renamed file afterwards.
					localFileEdition2.renameFile(getActivity(), selectedFiles.get(0), new LocalFileEdition.OnEditionModifyDoneListener() {
						@Override
						public void onEditionModifyDone(File oldFile,File newFile) {
							mLocalFileBar.replaceItemInGroupList(oldFile, newFile);
						}
					});
					break;
				}
			}
		});
		editionBar.attachView(mContentView);
		return editionBar;
	}
	
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        switch(requestCode) {
	        // Request code 1 opens MyPostsActivity when the result is OK.
	        case 1:
	            if (resultCode == RESULT_OK) {
	                Intent i = new Intent(getActivity(), MyPostsActivity.class);
	                startActivity(i);
	            }
	            break;
	        case 2:
	        	if (resultCode == RESULT_OK) {
					String tmpPath = null;
					if (intent != null) {
						Uri mImageUri = intent.getData();
						
						// A "file" URI gives its path, without the scheme. Only a
						// "content" URI is resolved to a path through the MediaStore DATA column
						// of the first row.
						String uristr = mImageUri.toString(); 
						if (uristr.startsWith("file")) 
							tmpPath = mImageUri.getPath();
						else if (uristr.startsWith("content")) {
							String[] filePathColumn = { MediaStore.Images.Media.DATA };  
						  
							Cursor cursor = getActivity().getContentResolver().query(mImageUri, filePathColumn, null, null, null); 
						  
							if (cursor != null) { 
						  
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
							// An empty cursor makes moveToFirst false, and a missing DATA column
							// gives index -1. Either way tmpPath stays null.
							if (cursor.moveToFirst() && columnIndex >= 0)
						    	tmpPath = cursor.getString(columnIndex); 
						    cursor.close(); 
							}
						}
					    
					    if (tmpPath != null) {
					    	// Lower-casing makes the check case-insensitive: "IMG.JPG" becomes
					    	// "img.jpg" and matches. matches tests the whole string, so "a.jpg"
					    	// passes while "a.jpg.txt" does not.
					    	String fileName = tmpPath.toLowerCase(Locale.getDefault());
						    if(fileName.matches(".*\\.mp4") || fileName.matches(".*\\.jpg") || fileName.matches(".*\\.png") || fileName.matches(".*\\.mov") || fileName.matches(".*\\.bmp")){
						    	TaskUtil.uploadLocalFile(new File(tmpPath));
						    	
						    	AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.added_upload_task);
						    	// Either branch breaks out of the switch, so
						    	// super.onActivityResult still runs after the hint dialog.
						    	break;
						    }else{
						    	AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail, R.string.not_support_this_function);
						    	break;
						    }
					    }
					}
					// Reached when there is no intent or no path could be resolved. Returning here
					// skips super.onActivityResult.
					return;
				}
	        	break;
	        }
	        
	        // Runs for every other request code, for any non-OK result, and for code 2 once a path
	        // has been accepted or rejected.
	        super.onActivityResult(requestCode, resultCode, intent);
	    }
	 // darkens every colour channel of the bitmap by 120
	 private Bitmap ImageCrop(Bitmap bitmap) {
         //拿到图片的宽和高
         int w = bitmap.getWidth();
         int h = bitmap.getHeight();
         // The copy is always ARGB_4444 at the source's width and height, whatever the source's
         // own config was.
         Bitmap.Config config = Bitmap.Config.ARGB_4444;
         Bitmap bmpTemp = Bitmap.createBitmap(w, h, config);
         //产生一个同样大小的画布
         Canvas canvas = new Canvas(bmpTemp);
         ColorMatrix cMatrix = new ColorMatrix();
         // Each of red, green and blue loses 120, and alpha is kept. Results are clamped to
         // 0..255, so a red of 200 becomes 80 and a red of 100 becomes 0.
         cMatrix.set(new float[] {
         1, 0, 0, 0, -120, 
                 0, 1, 0, 0, -120, 
                 0, 0, 1, 0, -120, 
                 0, 0, 0, 1,0 });
         Paint paint  = new Paint();
         paint.setColorFilter(new  ColorMatrixColorFilter(cMatrix)); 
         canvas.drawBitmap(bitmap, 0, 0, paint);
		return bmpTemp;
     }
}
