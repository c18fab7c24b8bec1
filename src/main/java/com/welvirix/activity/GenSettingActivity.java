/*
 * Hosts a two-page settings screen: page 0 is the user-settings list with a profile header, and
 * page 1 is the app-settings list, with the title bar's two tabs kept in step with the pager. The
 * launching intent's "setting_type" extra picks the first page, and each page's list reloads when
 * it is selected or the activity resumes. Tapping the header lets the user rename the account
 * through the net-disk controller, or pick a new portrait from the camera or gallery. The picked
 * image path lives in mShootPicPath, survives recreation through the saved state, and is handed to
 * a crop dialog. A successful rename or crop refreshes the header and broadcasts "action_login".
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.AppSettingListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserHeadBar;
import com.welvirix.bar.UserSettingListBar;
import com.welvirix.dialog.PhotoCutDialog;
import com.welvirix.font.FontManager;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GenSettingActivity extends WelvirixOnlineBaseActivity {
	/**
	 * Request code for a camera capture; onActivityResult uses these two codes to tell a capture
	 * from a gallery pick.
	 */
	private static final int REQUEST_PIC_FROM_CAMERA = 1;
	private static final int REQUEST_PIC_FROM_GALLERY = 0;

	private TitleBar mTitleBar;

	private AppSettingListBar mAppSettingListBar;
	private UserSettingListBar mUserSettingListBar;

	private UserHeadBar mUserHeadBar;

	/**
	 * Row chosen in the picture-source dialog. It is reset to -1 each time the dialog opens, so an
	 * untouched dialog leads to the camera.
	 */
	private int mSelId;
	/**
	 * Absolute path of the image to crop. It is set just before the camera starts or read from the
	 * gallery lookup, and onSaveInstanceState stores it so it outlives a recreation while the
	 * camera app is in front.
	 */
	private String mShootPicPath;
	private ViewPager vp_settings;

	/**
	 * Header callbacks: the name opens a rename dialog and the portrait opens the picture-source
	 * chooser.
	 */
	UserHeadBar.OnClickFunc mOnClickHead = new UserHeadBar.OnClickFunc() {

		@Override
		public void onClickUserName(View v) {

			// The old name is captured before the request so the local cache entry under it can be
			// renamed once the server accepts the change.
			final String oldUserName = mCloud.getLoginInfo().getUsername();
			AlertDialogHelper.showInputDialog(getActivity(), R.string.modify_username, R.string.modify_username,
					oldUserName, new OnChangeTextListener() {

						@Override
						public void onChangeText(final String newText) {
							// The spinner stays up until the server answers; errCode 1 is the only
							// code treated as success, and any other code is shown as a cloud
							// error.
							mTitleBar.showProgressBar();
							mNetdisk.setUsername(newText, new NetDiskController.OnCommonResListener() {
								@Override
								public void onCommonRes(int errCode) {
									mTitleBar.hideProgressBar();
									if (errCode == 1) {
										// Update local cache.
										LoginUtil.modifyLoginUserName(oldUserName, newText);

										// The header is rebuilt from the controller's current
										// login info, not from newText, so it shows whatever the
										// controller now holds.
										mUserHeadBar.setBaseInfo(WelvirixApp.getInstance().getCloudController()
												.getLoginInfo());
										sendBroadcast(new Intent("action_login"));	
									} else {
										AlertDialogHelper.showCloudError(getActivity(), errCode);
									}
								}
							});
						}
					});

		}

		@Override
		public void onClickPortrait(View view) {
			SelectPhotoSource();
		}
	};

	/**
	 * Only the two loading hooks do anything: they map the list's busy state to the title-bar
	 * spinner, and the remaining callbacks are empty.
	 */
	UserSettingListBar.OnChangeUserSettingListener onchangeusersetting = new UserSettingListBar.OnChangeUserSettingListener() {

		@Override
		public void showLoadingUi() {

			mTitleBar.showProgressBar();

		}

		@Override
		public void onSwitchToDirectMode() {

		}

		@Override
		public void onModifyCamName(String camName) {

		}

		@Override
		public void onDataChange() {

		}

		@Override
		public void hideLoadingUi() {

			mTitleBar.hideProgressBar();
		}
	};

	/**
	 * Tab taps switch the pager directly, because tab index and page index are the same (0
	 * account, 1 settings).
	 */
	private TitleBar.OptionTitleFunctionRunner optionRunner = new TitleBar.OptionTitleFunctionRunner() {

		@Override
		public void clickOption(View v, int titleOption) {

			vp_settings.setCurrentItem(titleOption);

		}
	};
	/**
	 * Keeps the highlighted tab in step with swipes and reloads the page just shown: index 0
	 * reloads user settings and any other index reloads app settings. The null checks cover a call
	 * before the bars exist.
	 */
	ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			mTitleBar.setCurOption(arg0);

			if (arg0 == 0) {

				if (mUserSettingListBar != null)
					mUserSettingListBar.initData();
			} else {
				if (mAppSettingListBar != null) {
					mAppSettingListBar.initData();
				}

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/**
	 * Serves exactly two pages whose views belong to the list bars created once in onCreate.
	 * instantiateItem adds the same view object again each time, and destroyItem detaches it from
	 * the container so it can be re-added later.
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key returned by instantiateItem is the page view itself, so a plain identity
			// check matches view and key.
			return arg0 == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View ContentView;
			if (position == 0) {

				ContentView = mUserSettingListBar.getContentView();
			} else {
				ContentView = mAppSettingListBar.getContentView();
			}

			// Each page fills the pager's width and wraps its content in height.
			container.addView(ContentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			return ContentView;

		}
	};

	/**
	 * Option 0 is the left arrow. It closes the screen with the same stay/slide-out-right
	 * animation used by the back key and the pull gesture.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};

	private void initView(View contentView) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path when the activity is rebuilt while a capture is still
		// pending.
		if (savedInstanceState != null) {
			mShootPicPath = savedInstanceState.getString("shoot_pic_path");
		}
		sendBroadcast(new Intent("action_login"));
		// The launching intent must carry an extras bundle; "setting_type" chooses the first page
		// (0 user settings, 1 app settings).
		int setting_type = getIntent().getExtras().getInt("setting_type");
		PullToFlyLinearLayout contentView =(PullToFlyLinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_gensetting,
				null);
		

		setContentView(contentView);

		ViewGroup rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		initView(contentView);
		vp_settings = (ViewPager) contentView.findViewById(R.id.vp_settings);
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.attachTitleBar(rl_title_container);
		// Two tabs whose order matches the pager pages: account first, settings second.
		mTitleBar.setOptionTitle(R.string.title_account, R.string.title_setting);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		// A transparent color is used as the right icon, so that slot shows nothing.
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.setOptionTitleFunctionRunner(optionRunner);

		// Both list bars must exist before the adapter is attached below, since instantiateItem
		// reads their content views.
		mAppSettingListBar = new AppSettingListBar(getActivity());
		mUserSettingListBar = new UserSettingListBar(getActivity());
		mUserSettingListBar.setOnChangeSettingListener(onchangeusersetting);
		mUserHeadBar = new UserHeadBar(getActivity());
		mUserHeadBar.setOnClickFunc(mOnClickHead);
		mUserHeadBar.setBaseInfo(WelvirixApp.getInstance().getCloudController().getLoginInfo());
		// The user head bar supplies the header row of the user-settings list, built from the
		// recycled view the list passes in.
		mUserSettingListBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {

				return mUserHeadBar.getView(convertView);
			}
		});
		vp_settings.setAdapter(mPagerAdater);
		vp_settings.setOnPageChangeListener(onPageChange);
		// The start page is applied only after the adapter and page listener are set, so the
		// requested page exists and tab state follows it.
		vp_settings.setCurrentItem(setting_type);
		FontManager.changeFonts(contentView);
		
		// The pull gesture closes the screen only for fromtype 1 while the first page shows, and
		// reports whether it finished. For example, the same pull on page 1 returns false and
		// leaves the screen open.
		contentView.setOnPullToFlyListener(new PullToFlyListener() {
			
			@Override
			public boolean onPullToFlylistener(int fromtype) {
				boolean finish = true;
				if(fromtype==1&&vp_settings.getCurrentItem()==0){
				
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				}else {
					finish = false;
				}
				return finish;
			}
		});

	}

	/**
	 * Use camera or local gallery to select picture.
	 */
	private void SelectPhotoSource() {
		String[] mItems = { getResources().getString(R.string.from_camera),
				getResources().getString(R.string.from_local_pic) };

		// setSingleChoiceItems pre-checks row 0 but only calls back on a tap, so with no tap
		// mSelId stays -1.
		mSelId = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sele_pic_source);
		builder.setSingleChoiceItems(mItems, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mSelId = whichButton;
			}
		});
		builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both -1 (no tap) and 0 choose the camera; 1 chooses the gallery.
				if (mSelId <= 0) {
					getPicFromCamera();
				} else {
					getPicFromGallery();
				}
			}
		});
		builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.create().show();
	}

	protected void getPicFromGallery() {
		// Lets any app that can return image content answer; the result returns under
		// REQUEST_PIC_FROM_GALLERY.
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);
	}

	protected void getPicFromCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Create a file to save the captured image.
		String strImgPath = Environment.getExternalStorageDirectory().toString() + "/dlion/";
		// The file name is a 14-digit year-to-second time stamp followed by ".jpg".
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System
				.currentTimeMillis())) + ".jpg";
		System.out.println(fileName);

		// The folder is created before launch so the camera app has somewhere to write the file.
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;

		// The path is stored before launch because the camera writes to the EXTRA_OUTPUT file, and
		// the result branch reads this field rather than the returned intent.
		mShootPicPath = strImgPath;

		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, REQUEST_PIC_FROM_CAMERA);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back.
		outState.putString("shoot_pic_path", mShootPicPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the page currently on screen is refreshed.
		if (vp_settings.getCurrentItem() == 0) {
			mUserSettingListBar.refreshAllData();
		} else {
			mAppSettingListBar.refreshAllData();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is handled on key-up: the screen closes with the slide animation and the event is
		// reported as consumed. Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PIC_FROM_GALLERY:
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					// Turns the returned content Uri into a file path through the media store's
					// DATA column. An exception anywhere in this lookup skips the crop dialog.
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					mShootPicPath = cursor.getString(column_index);

					showUploadPicDialog(mShootPicPath);
				} catch (Exception e) {
				}
				break;

			case REQUEST_PIC_FROM_CAMERA:
				// Uses the path set before the camera launched, which may have been restored from
				// saved state.
				showUploadPicDialog(mShootPicPath);
				break;

			default:
				break;
			}
		}
	}

	private void showUploadPicDialog(String filePath) {
		String pic_path = filePath;
		final PhotoCutDialog photoCut = new PhotoCutDialog(this, pic_path);
		photoCut.getWindow().setWindowAnimations(R.style.CustomDialog);
		photoCut.show();
		// On dismiss, a non-null bitmap means a crop was produced, so the header reloads from
		// login info and "action_login" is broadcast. A dismiss without a bitmap changes nothing.
		photoCut.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				PhotoCutDialog photoCut=(PhotoCutDialog) dialog;
				if(photoCut.getBitmp()!=null){
					mUserHeadBar.setBaseInfo(WelvirixApp.getInstance().getCloudController().getLoginInfo());
					sendBroadcast(new Intent("action_login"));	
				}

			}

		});
	}

}
