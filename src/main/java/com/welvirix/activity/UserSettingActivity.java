/*
 * Shows the user settings screen. onCreate sends an "action_login" broadcast, inflates a
 * pull-to-fly layout, attaches a TitleBar to the title container and places a UserSettingItemBar
 * in the main container. That bar's loading callbacks show and hide the title bar's progress
 * indicator. Pulling in direction 1, the back key and title option 0 each finish the screen with
 * the same slide-out-right animation. Tapping the portrait opens a camera-or-gallery chooser; the
 * chosen source is started for a result, and onActivityResult hands the image path to a
 * PhotoCutDialog, whose bitmap, if any, triggers a head-bar reload and another "action_login"
 * broadcast.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.AppSettingListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserHeadBar;
import com.welvirix.bar.UserSettingItemBar;
import com.welvirix.dialog.PhotoCutDialog;
import com.welvirix.font.FontManager;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.perfectmemory.camera.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserSettingActivity extends WelvirixOnlineBaseActivity{

	private UserHeadBar mUserHeadBar;
	private AppSettingListBar mAppSettingListBar;
	private UserSettingItemBar mUserSettingItemBar;
	ViewGroup rl_title_container;
	ViewGroup rl_main_container;
	private TitleBar mTitleBar;
	
	  /**
	   * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	   * gallery pick (0) from a camera shot (1).
	   */
	  private static final int REQUEST_PIC_FROM_GALLERY = 0;
	  private static final int REQUEST_PIC_FROM_CAMERA = 1;
	  /**
	   * Absolute path the camera is told to write to. It is set in getPicFromCamera before
	   * launching, and onActivityResult reads it from here rather than from the result intent.
	   */
	  private String mShootPicPath;
	  /**
	   * Index last tapped in the photo-source list, reset to -1 each time the chooser opens.
	   */
	  private int mSelId;
	  
	private void initView(View root) {
		
	}
	/**
	 * Head-bar callbacks: the name opens UserInfoSettingActivity sliding in from the right over a
	 * static screen, and the portrait opens the photo-source chooser.
	 */
	UserHeadBar.OnClickFunc mOnClickHead = new UserHeadBar.OnClickFunc() {
		
		@Override
		public void onClickUserName(View v) {
			Intent intent = new Intent(UserSettingActivity.this,UserInfoSettingActivity.class);
			startActivity(intent);
			UserSettingActivity.this.overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}
		
		@Override
		public void onClickPortrait(View tv) {
		  SelectPhotoSource();
		}
	};
	
	  /**
	   * Listener handed to the item bar in onCreate. Only the two loading callbacks act, toggling
	   * the title bar's progress indicator.
	   */
	  UserSettingItemBar.OnChangeUserSettingListener onchangeusersetting = new UserSettingItemBar.OnChangeUserSettingListener() {
		@Override
		public void showLoadingUi() {
			mTitleBar.showProgressBar();
		}
		
		@Override
		public void onSwitchToDirectMode() {
			
		}
		
		@Override
		public void onModifyCamName(String n) {
			
		}
		
		@Override
		public void onDataChange() {
			
		}
		
		@Override
		public void hideLoadingUi() {
			mTitleBar.hideProgressBar();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent before any view is built, each time the activity is created.
		sendBroadcast(new Intent("action_login"));
		
		  // Inflated without a parent and cast to PullToFlyLinearLayout, so the layout's root
		  // element must be that type or the cast throws.
		  PullToFlyLinearLayout root = (PullToFlyLinearLayout)LayoutInflater.from(this).inflate(R.layout.activity_usersetting, null);
		  setContentView(root);
		  rl_title_container=(ViewGroup)findViewById(R.id.rl_title_container);
		  rl_main_container=(ViewGroup)findViewById(R.id.rl_main_container);	
		  initView(root);
	

			mTitleBar = new TitleBar(getActivity());

			mTitleBar.attachTitleBar(rl_title_container);
			mTitleBar.setTitle(R.string.title_setting, false);
			mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);

			mTitleBar.setRightIconRes(R.color.trans0);
			mTitleBar.setTitleBarRunner(runner);

			mAppSettingListBar = new AppSettingListBar(getActivity());
			mUserSettingItemBar = new UserSettingItemBar(getActivity());
			mUserSettingItemBar.setOnChangeSettingListener(onchangeusersetting);
			FontManager.changeFonts(root);			
			rl_main_container.addView(mUserSettingItemBar.getContentView());
			
			 // initData runs once the content view is in the container; onResume later calls
			 // refreshAllData on the same bar.
			 mUserSettingItemBar.initData();
		 
		root.setOnPullToFlyListener(new PullToFlyListener() {
			
			@Override
			public boolean onPullToFlylistener(int pullToFlyDircetion) {
				// Only direction 1 closes the screen, returning true to mark the pull handled; any
				// other direction returns false and the screen stays.
				if(pullToFlyDircetion == 1)
				{
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
					return true;
				}
				return false;
			}
		});
	}
	
	private void SelectPhotoSource() {
	    // Item 0 is the camera entry and item 1 the local-picture entry; the confirm handler below
	    // depends on this order.
	    String[] mItems = {getResources().getString(R.string.from_camera),
	        getResources().getString(R.string.from_local_pic),};
	    mSelId = -1;

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.sele_pic_source);
	    // Row 0 is drawn checked, but mSelId changes only when a row is actually tapped.
	    builder.setSingleChoiceItems(mItems, 0, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	        mSelId = whichButton;
	      }

	    });

	    builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	          // mSelId <= 0 covers both a tap on row 0 and no tap at all (-1), so confirming
	          // without a choice starts the camera; only index 1 starts the gallery.
	          if (mSelId <= 0) {
	            getPicFromCamera();
	          } else {
	        	getPicFromGallery();
	          }
	        }
	    });
	    // The positive button carries the cancel label and does nothing beyond the dialog closing.
	    builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {

	      }
	    });
	    builder.create().show();
	  }

	  /**
	   * 启动图库程序，选择图库中的照片
	   */
	  protected void getPicFromGallery() {
	    // The picker is expected to return the chosen path as the "Image" string extra, which
	    // onActivityResult reads.
	    Intent getAlbum = new Intent(UserSettingActivity.this,SelectImageOfLocalFileActivity.class);
	    startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);

	  }

	  /**
	   * 启动照相程序，设着相照片
	   */
	  protected void getPicFromCamera() {
	    Intent imageCaptureIntent;
	    imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Photos go into a dlion folder at the external storage root, created with mkdirs if it
	    // does not exist yet.
	    String strImgPath = Environment.getExternalStorageDirectory().toString() + "/dlion/";
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
	        Locale.getDefault());
	    // The name is the current local time as 14 digits, year through second, plus ".jpg", so
	    // two shots within the same second get the same name.
	    String fileName = sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
	    System.out.println(fileName);
	    File out = new File(strImgPath);
	    if (!out.exists()) {
	      out.mkdirs();
	    }
	    out = new File(strImgPath, fileName);
	    strImgPath = strImgPath + fileName;
	    // Saved before launching because the camera writes to the EXTRA_OUTPUT file and the path
	    // is needed again when the result arrives.
	    mShootPicPath = strImgPath;
	    Uri uri = Uri.fromFile(out);

	    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    startActivityForResult(imageCaptureIntent, REQUEST_PIC_FROM_CAMERA);
	  
	  }

	
	public void onDestroy()
	{
		super.onDestroy();
	
	}
	public void onPause()
	{
		super.onPause();

	}
	 public void onResume() {
		 super.onResume();
		// Reloads the item bar each time the screen returns to the foreground, for example after
		// UserInfoSettingActivity closes.
		mUserSettingItemBar.refreshAllData();
		
	 }


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Back is handled on key release: finish with the slide-out animation and return true so
    	// the default handling does not also run.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
			overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
    		return true;
    	}
		return super.onKeyUp(keyCode, event);
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			// Option 0 closes the screen with the same animation as the back key and pull gesture;
			// other options are ignored.
			case 0:
				  finish();
				  overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};

	  /**
	   * Two-page adapter whose pages are the bars' own content views, so isViewFromObject compares
	   * by identity and destroyItem removes that same view from the container.
	   */
	  public PagerAdapter mPagerAdater = new PagerAdapter() {

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	      super.destroyItem(container, position, object);
	      container.removeView((View) object);
	    }

	    @Override
	    public int getCount() {
	      return 2;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	      return view == object;
	    }

	    @Override
	    public View instantiateItem(ViewGroup container, int position) {
	        View view;
	        // Position 0 shows the item bar; any other position, here only 1, shows the app
	        // setting list bar.
	        if (position == 0) {
	          view =  mUserSettingItemBar.getContentView();
	        } else {
	        	  view =  mAppSettingListBar.getContentView();
	        }
	        container.addView(view,ViewPager.LayoutParams.FILL_PARENT,
	            ViewPager.LayoutParams.WRAP_CONTENT);
	        return view;
	    }
	  };

	  ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

	    @Override
	    public void onPageSelected(int position) {
	      // Keeps the title bar's current option in step with the page, then reloads the selected
	      // page's bar if it exists.
	      mTitleBar.setCurOption(position);
	      if (position == 0) {
	        if (mUserSettingItemBar != null) {
	          mUserSettingItemBar.initData();
	        }
	      } else {
	        if (mAppSettingListBar != null) {
	          mAppSettingListBar.initData();
	        }
	      }
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {

	    }

	  };

	  private TitleBar.OptionTitleFunctionRunner optionRunner = new TitleBar.OptionTitleFunctionRunner() {

	    @Override
	    public void clickOption(View v, int optionTitleId) {
	    }
	  };
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Cancelled or failed results are ignored for both request codes.
	    if (resultCode == RESULT_OK) {
	      if (requestCode == REQUEST_PIC_FROM_GALLERY) {
	          // Any exception while reading the "Image" extra or opening the dialog, such as a
	          // null data intent, is caught and no dialog is shown.
	          try{
	        	  showUploadPicDialog(data.getStringExtra("Image"));
	          }catch(Exception ex){
	        	
	          }
	      } else if (requestCode == REQUEST_PIC_FROM_CAMERA) {
	    	// Uses the path saved just before the camera was launched.
	    	showUploadPicDialog(mShootPicPath);
	      }
	    }
	  }

	  private void showUploadPicDialog(String filePath) {
	    String pic_path = filePath;
	    final PhotoCutDialog photoCut = new PhotoCutDialog(this, pic_path);
	    photoCut.getWindow().setWindowAnimations(R.style.CustomDialog);
	    photoCut.show();
	  
	    photoCut.setOnDismissListener(new DialogInterface.OnDismissListener() {
	      @Override
	      public void onDismiss(DialogInterface dialog) {
	        PhotoCutDialog ph = (PhotoCutDialog) dialog;
	        // A non-null bitmap after dismissal means the dialog produced an image; only then is
	        // the head bar reloaded from the cloud controller's login info and the login broadcast
	        // sent again.
	        if (ph.getBitmp() != null) {
	          mUserHeadBar.setBaseInfo(WelvirixApp.getInstance().getCloudController().getLoginInfo(), false);
	          sendBroadcast(new Intent("action_login"));
	        }
	      }
	    });

	   
	  }
}
