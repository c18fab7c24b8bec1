/*
 * Shows the signed-in user's settings screen. It has a title bar and a settings list whose header
 * displays the login info. The user can rename the account, which calls the net-disk controller
 * through an input dialog, or change the portrait by picking a camera shot or a gallery image and
 * passing its path to a crop dialog. The camera file path lives in mShootPicPath and is saved in
 * instance state, so it survives the activity being recreated while the camera app is open.
 * Successful changes refresh the views and broadcast "action_login". The title-bar left button,
 * the back key and pull-to-fly direction 1 all close the screen with the same slide-out animation.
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

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.AppSettingListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserInfoHeadBar;
import com.welvirix.bar.UserInfoSettingItemBar;
import com.welvirix.dialog.PhotoCutDialog;
import com.welvirix.font.FontManager;
import com.welvirix.foreamcloud.R;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**************************************************************************************
 *   user center
 *
 ***************************************************************************************/
public class UserInfoSettingActivity extends WelvirixOnlineBaseActivity {
	private UserInfoSettingItemBar mUserSettingItemBar;
	private AppSettingListBar mAppSettingListBar;
	private TitleBar mTitleBar;
	/**
	 * Index the user last tapped in the photo-source dialog; SelectPhotoSource resets it to -1
	 * each time the dialog opens.
	 */
	private int mSelId;
	/**
	 * Request codes that let onActivityResult tell a gallery pick (0) from a camera capture (1).
	 */
	private static final int REQUEST_PIC_FROM_GALLERY = 0;
	private static final int REQUEST_PIC_FROM_CAMERA = 1;
	private UserInfo mUserInfo;
	private UserInfoHeadBar mUserHeadBar;
	/**
	 * Absolute path the camera app is told to write to; set before the capture starts and read
	 * back when the result arrives.
	 */
	private String mShootPicPath;

	ViewGroup rl_title_container;
	ViewGroup rl_main_container;

	UserInfoHeadBar.OnClickFunc mOnClickHead = new UserInfoHeadBar.OnClickFunc() {
		@Override
		public void onClickUserName(View tv) {

		}

		@Override
		public void onClickPortrait(View v) {

			SelectPhotoSource();
		}
	};

	UserInfoSettingItemBar.OnChangeUserSettingListener onchangeusersetting = new UserInfoSettingItemBar.OnChangeUserSettingListener() {
		@Override
		public void showLoadingUi() {
			mTitleBar.showProgressBar();
		}

		@Override
		public void hideLoadingUi() {
			mTitleBar.hideProgressBar();
		}

		public void onSwitchToDirectMode() {

		}

		@Override
		public void onModifyCamName(String name) {

		}

		@Override
		public void onDataChange() {

		}

	};

	private TitleBar.OptionTitleFunctionRunner optionRunner = new TitleBar.OptionTitleFunctionRunner() {
		@Override
		public void clickOption(View v, int titleOption) {
		}
	};

	/**
	 * Keeps the title bar's selected option in step with the page and reloads that page's data:
	 * position 0 reloads the user settings, any other position reloads the app settings.
	 */
	ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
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
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Exactly two pages, each backed by a bar's content view; because instantiateItem returns the
	 * view itself as the page key, isViewFromObject is an identity check.
	 */
	public PagerAdapter mPagerAdater = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The page view is added directly to the container, so it must be removed here too, or
			// re-instantiating the page would add a view that already has a parent.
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
			View ContentView;
			if (position == 0) {
				ContentView = mUserSettingItemBar.getContentView();
			} else {
				ContentView = mAppSettingListBar.getContentView();
			}
			container.addView(ContentView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			return ContentView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera path so a capture result delivered after recreation can
		// still be opened for cropping.
		if (savedInstanceState != null) {
			mShootPicPath = savedInstanceState.getString("shoot_pic_path");
		}

		sendBroadcast(new Intent("action_login"));
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater
				.from(this).inflate(com.perfectmemory.camera.R.layout.activity_usersetting, null);

		setContentView(contentView);

		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		rl_main_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_main_container);
		initView(contentView);
		// 头部标题
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.info, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		mTitleBar.setRightIconRes(com.perfectmemory.camera.R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
		mAppSettingListBar = new AppSettingListBar(getActivity());
		mUserSettingItemBar = new UserInfoSettingItemBar(getActivity());
		mUserSettingItemBar.setOnChangeSettingListener(onchangeusersetting);
		mUserSettingItemBar.setOnInfoSettingListener(mOnInfoSettingListener);

		mUserHeadBar = new UserInfoHeadBar(getActivity());
		mUserHeadBar.setOnClickFunc(mOnClickHead);
		mUserHeadBar.setBaseInfo(WelvirixApp.getInstance().getCloudController()
				.getLoginInfo());
		// Supplies the head bar's view, reusing convertView, as the list header so the portrait
		// and name scroll with the settings.
		mUserSettingItemBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {
				return mUserHeadBar.getView(convertView);
			}
		});
		FontManager.changeFonts(contentView);
		// Only the user-setting list is placed in the main container here; its data is loaded once
		// now and again on every onResume.
		rl_main_container.addView(mUserSettingItemBar.getContentView());
		mUserSettingItemBar.initData();
		contentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int direction) {
				// Direction 1 closes the screen and consumes the gesture; any other direction
				// returns false so the layout handles it itself.
				boolean isConsumer = true;
				if (direction == 1) {
					finish();
					overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				} else {
					isConsumer = false;
				}
				return isConsumer;
			}
		});
	}

	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			// Option 0 is the left arrow set above; it closes with the same slide-right exit as
			// the back key.
			case 0:
				finish();
				overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			}
		}
	};

	UserInfoSettingItemBar.OnInfoSettingListener mOnInfoSettingListener = new UserInfoSettingItemBar.OnInfoSettingListener() {

		@Override
		public void onUserNameChange() {
			// The old name is read before the dialog opens because LoginUtil needs both the old
			// and the new name to update the stored login entry after the server accepts the
			// change.
			final String oldUserName = WelvirixApp.getInstance()
					.getCloudController().getLoginInfo()
					.getUsername();
			AlertDialogHelper.showInputDialog(getActivity(),
					com.perfectmemory.camera.R.string.modify_username,
					com.perfectmemory.camera.R.string.modify_username,
					oldUserName, new OnChangeTextListener() {
						@Override
						public void onChangeText(final String newText) {
							mTitleBar.showProgressBar();
							mNetdisk.setUsername(newText,
									new NetDiskController.OnCommonResListener() {
										@Override
										public void onCommonRes(int errCode) {
											// The progress bar is hidden whatever the result,
											// because onCommonRes is the single completion
											// callback for the request.
											mTitleBar.hideProgressBar();
											// Here errCode 1 is the success path: the local login
											// record is renamed, the list is reloaded and
											// listeners are told via "action_login"; any other
											// code opens the cloud error dialog.
											if (errCode == 1) {
												LoginUtil.modifyLoginUserName(
														oldUserName, newText);
												mUserSettingItemBar
														.refreshAllData();
												sendBroadcast(new Intent(
														"action_login"));
											} else {
												AlertDialogHelper
														.showCloudError(
																getActivity(),
																errCode);
											}
										}
									});

						}
					});
		}

	};

	private void SelectPhotoSource() {
		// Item order matters: index 0 is camera and index 1 is local gallery, which matches the
		// mSelId test in the confirm handler.
		String[] mItems = { getResources().getString(com.perfectmemory.camera.R.string.from_camera),
				getResources().getString(com.perfectmemory.camera.R.string.from_local_pic) };
		mSelId = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.perfectmemory.camera.R.string.sele_pic_source);
		builder.setSingleChoiceItems(mItems, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mSelId = whichButton;

					}
				});
		// The confirm action is wired to the negative button and cancel to the positive one, so
		// their on-screen positions follow the platform's button layout.
		builder.setNegativeButton(com.perfectmemory.camera.R.string.enter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// no selection made (-1) or the first item both mean camera
						if (mSelId <= 0) {
							getPicFromCamera();
						} else {
							getPicFromGallery();
						}
					}
				});
		builder.setPositiveButton(com.welvirix.allinone.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create().show();
	}

	protected void getPicFromGallery() {
		Intent getAlbum = new Intent(UserInfoSettingActivity.this,
				SelectImageOfLocalFileActivity.class);
		UserInfoSettingActivity.this.startActivityForResult(getAlbum,
				REQUEST_PIC_FROM_GALLERY);
	}

	protected void getPicFromCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// Captures go into a "dlion" folder on external storage with a name built from the current
		// time, e.g. pattern yyyyMMddHHmmss gives 14 digits plus ".jpg". Two shots in the same
		// second get the same name.
		String strImgPath = Environment.getExternalStorageDirectory()
				.toString() + "/dlion/";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String fileName = sdf.format(new Date(System.currentTimeMillis()))
				+ ".jpg";

		System.out.println(fileName);
		File out = new File(strImgPath);
		// mkdirs creates the folder and any missing parents; without it the camera app would have
		// nowhere to write the output file.
		if (!out.exists()) {
			out.mkdirs();
		}
		File out1 = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;

		// Stored before launching because the camera result only signals completion; the image
		// itself is found through this path.
		mShootPicPath = strImgPath;

		Uri uri = Uri.fromFile(out1);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);
		this.startActivityForResult(imageCaptureIntent,
				REQUEST_PIC_FROM_CAMERA);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore it if the activity is destroyed while the camera app
		// is in front.
		outState.putString("shoot_pic_path", mShootPicPath);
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
		// Reloads the settings every time the screen comes back to the front, for example after
		// returning from the camera or the gallery picker.
		mUserSettingItemBar.refreshAllData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up so it can use the custom exit animation; other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled or failed picks are ignored and no crop dialog
		// appears.
		if (resultCode == -1) {
			if (requestCode == REQUEST_PIC_FROM_GALLERY) {

				try {
					// The gallery picker returns the chosen file path in the "Image" extra; any
					// exception, such as a null data intent, is caught so that no dialog opens.
					String filePath = data.getStringExtra("Image");
					showUploadPicDialog(filePath);
				} catch (Exception e) {
				}
			} else if (requestCode == REQUEST_PIC_FROM_CAMERA) {
				// The camera result carries no path, so the one stored before the capture is used.
				showUploadPicDialog(mShootPicPath);
			}

		}
	}

	private void showUploadPicDialog(String filePath) {

		String pic_path = filePath;
		// Opens the crop dialog on the chosen image with the CustomDialog window animation.
		PhotoCutDialog photoCut = new PhotoCutDialog(this, pic_path);
		photoCut.getWindow().setWindowAnimations(com.perfectmemory.camera.R.style.CustomDialog);
		photoCut.show();
		photoCut.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				PhotoCutDialog photoCut = (PhotoCutDialog) dialog;
				// A non-null bitmap means the crop produced an image, so the header reloads the
				// login info from the cloud controller and "action_login" is broadcast; dismissing
				// without a bitmap changes nothing.
				if (photoCut.getBitmp() != null) {
					mUserHeadBar.setBaseInfo(WelvirixApp.getInstance()
							.getCloudController().getLoginInfo());
					sendBroadcast(new Intent("action_login"));
				}
			}
		});
	}

	private void initView(View contentView) {
	}
}
