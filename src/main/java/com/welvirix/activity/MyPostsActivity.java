/*
 * Shows the logged-in user's own posts in a FragmentMyPosts and routes that fragment's header,
 * introduction bar and per-post menu events back to handlers here. onCreate inflates the layout,
 * creates the fragment 100 ms later and registers a receiver for login and logout broadcasts. The
 * user info fetched from the netdisk controller is then passed to the fragment. Profile text edits
 * update the view at once and put the old text back if the save fails. A picture picked through
 * the header's background click goes from a camera-or-gallery chooser through onActivityResult to
 * SaveUserPhoto. That method crops and shrinks it, uploads it in three steps, and broadcasts
 * "action_login" so the receiver refreshes the fragment.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.Edition.PostEdition;
import com.welvirix.Fragment.FragmentMyPosts;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserPostListHeaderBar;
import com.welvirix.bar.UserPostListIntroductionBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.dialog.SimpleTextDialog;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LocalFavList;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.UserInformation;
import com.midenor.util.BitmapUtil;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.upload.task.UploadTask;
import com.galdetec.upload.task.UploadTaskListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Implements PopupEditMenu so the fragment can ask this activity to build and show the action menu
 * for one post through onPopupEditMenu.
 */
public class MyPostsActivity extends WelvirixOnlineBaseActivity implements FragmentMyPosts.PopupEditMenu {

	private final static String TAG = "MyPostsActivity";

	/**
	 * Request codes that onActivityResult compares against to tell a gallery pick from a camera
	 * shot.
	 */
	private final static int REQUEST_PIC_FROM_GALLERY = 0;
	private final static int REQUEST_PIC_FROM_CAMERA = 1;

	private FragmentMyPosts mFragmentMyPosts;

	/**
	 * Set only when queryUserInfo in initPostFragment returns code 1, and stays null otherwise;
	 * the mood handler and the login receiver both check for null before using it.
	 */
	private UserInformation mUserDetailInfo;
	/**
	 * Kept between calls so onPopupEditMenu can skip building a second menu while one is still
	 * showing.
	 */
	private QuickEditDialog filterMenu;
	/**
	 * Shown when a share action reports that it started, and dismissed in onResume when the user
	 * comes back to this activity.
	 */
	private WelvirixLoadingDialog filterMenuLoadingDialog;

	private PullToFlyFrameLayout mContentView;

	/**
	 * Header bar callbacks, handed to the fragment in initPostFragment.
	 */
	private UserPostListHeaderBar.OnClickFunc onHeaderFunc = new UserPostListHeaderBar.OnClickFunc() {

		@Override
		public void onClickPortrait(View tv) {
			startUserInfoActivity();

		}

		@Override
		public void onClickLeftNum(TextView tv) {
			Intent intent = new Intent(getActivity(), MyFollowsActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}

		@Override
		public void onClickRightNum(TextView tv) {
			Intent intent = new Intent(getActivity(), UserFollowsActivity.class);
			intent.putExtra("EXTRA_FOLLOW_TYPE", 1);
			// The follow list is opened for the logged-in user's id, with follow type 1 as an
			// extra.
			intent.putExtra("userId", mCloud.getLoginInfo().getUserId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}

		@Override
		public void onClickStar(View v) {
		}

		public void onClickAdd(View v) {
		};

		public void onClickRemove(View v) {
		};

		@Override
		public void onClickBackground(View v) {
			// The user has to acknowledge the read_and_agree text first; only a click on that text
			// closes the dialog and opens the photo source chooser.
			final SimpleTextDialog simTxtDlg = new SimpleTextDialog(getActivity(), R.string.read_and_agree);
			simTxtDlg.show();
			simTxtDlg.onOnClickTextListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					simTxtDlg.dismiss();
					SelectPhotoSource();
				}
			});
		}

		@Override
		public void onClickBack(View v) {
			finish();
		}

		@Override
		public void onClickMore(View v) {
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), UserInfoSettingActivity.class);
			MyPostsActivity.this.startActivity(mIntent);
			MyPostsActivity.this.overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
		}

		@Override
		public void onClickSignature(final TextView v) {
			// Captured before the input dialog opens so that a failed save can restore exactly
			// what was shown.
			final String oldStr = v.getText().toString();
			AlertDialogHelper.showInputDialog(getActivity(), R.string.mood, R.string.mood, oldStr,
					new OnChangeTextListener() {

						@Override
						public void onChangeText(String newText) {
							// Edits are dropped until user info has loaded, because the save call
							// needs the info object to send.
							if (mUserDetailInfo == null) {
								return;
							}
							// The view and the model are both changed before the server answers;
							// on any result code other than 1, only the view text is set back to
							// oldStr.
							v.setText(newText);
							mUserDetailInfo.mood = newText;
							mNetdisk.saveUserInfoMessageListener(mUserDetailInfo,
									new NetDiskController.OnSaveUserInfoMessageListener() {

										@Override
										public void onSaveUserInfoMessageListener(int code) {
											if (code != 1) { // save failed, restore the old text
												v.setText(oldStr);
												AlertDialogHelper.showCloudError(getActivity(), code);
											}
										}

									});
						}
					});
		}
	};

	/**
	 * Title bar option 0 closes the page with the slide-out animation; every other option does
	 * nothing.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0: {
				finish();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				break;
			}
			default:
				break;
			}

		}
	};

	ViewGroup rl_notification_container;
	private SmoothProgressBar spb_gradient;
	/**
	 * Ids 0, 1 and 2 have their own cases in onEditMenuClick; any other action id falls to the
	 * default branch and is treated as a share action.
	 */
	private static final int EDIT_MENU_COLLECT = 0;
	private static final int EDIT_MENU_LINK = 1;
	private static final int EDIT_MENU_REMOVAL = 2;
	private static final int EDIT_MENU_COMPLAIN = 4;

	private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {
		public void onItemClick(final Object source, int pos, int actionId) {
			// source is the Post that onPopupEditMenu passed to the QuickEditDialog constructor.
			final Post post = (Post) source;
			switch (actionId) {
			case EDIT_MENU_COLLECT: {
				showProgressBar();
				PostEdition mCollect = new PostEdition();
				mCollect.addFav(getActivity(), post, new NetDiskController.OnCommonResListener() {
					@Override
					public void onCommonRes(int errCode) {
						hideProgressBar();
						// The success hint depends on the local favourites list rather than on
						// errCode: it appears only if LocalFavList now holds the post.
						if (LocalFavList.getInstance().isFavPost(post)) {
							AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success,
									R.string.added_to_collection);
						}
					}
				});
			}
				break;
			case EDIT_MENU_LINK: { // 复制链接到剪贴板
				String url = "No URL";
				// Attachment types 2 and 6 both build a public file URL from the attached object's
				// reference id; any other type copies the literal "No URL".
				if (post.getAttachedObjectType() == 2) {
					url = NetdiskURLMaker.getPublicFileUrl(post.getAttachedObjectReferenceId() + "");
				} else if (post.getAttachedObjectType() == 6) {
					url = NetdiskURLMaker.getPublicFileUrl(post.getAttachedObjectReferenceId() + "");
				}
				ClipboardManager clipboard = (ClipboardManager) WelvirixApp.getInstance().getSystemService(
						Context.CLIPBOARD_SERVICE);
				clipboard.setText(url);
				AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success,
						R.string.copyed_to_clipboard);
			}
				break;
			case EDIT_MENU_REMOVAL: { // 删除
				PostEdition mEdition = new PostEdition();
				// Here the progress bar is shown from onEditionBegin instead of before the call.
				// The post leaves the fragment's list only when errCode is 1; otherwise the list
				// is left unchanged.
				mEdition.removeMyPost(getActivity(), (Post) source, new PostEdition.OnEditionDoneListener() {
					@Override
					public void onEditionBegin() {
						showProgressBar();
					}

					@Override
					public void onEditionDone(int errCode) {
						hideProgressBar();
						if (errCode == 1) {
							mFragmentMyPosts.removeData((Post) source);
						}
					}
				});
			}
				break;
			default:// 分享
				// The loading dialog appears only when dealShareFilterMenu returns true; onResume
				// hides it again.
				if (SocialShareUtil.dealShareFilterMenu(getActivity(), actionId, post)) {
					filterMenuLoadingDialog.show();
				}
				break;
			}
		}
	};

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched by suffix. The filter set up in onCreate only admits
			// "action_login" and "action_logout".
			if (intent.getAction().endsWith("action_login")) {
				mFragmentMyPosts.loadInfo();
				if (intent.getExtras() != null) {
					// SaveUserPhoto sends type 2 with the new hash. Type 2 updates the pic2 hash
					// and type 1 the pic1 hash, while a missing type (-1) changes neither. In
					// every case, info is then pushed to the fragment again and re-queried with no
					// listener.
					int type = intent.getExtras().getInt("EXTRA_PORTRAIT_TYPE", -1);
					String hash = intent.getExtras().getString("EXTRA_PORTRAIT_HASH");
					if (type == 2 && mUserDetailInfo != null) {
						mUserDetailInfo.setAvatarPic2Hash(hash);
					} else if (type == 1 && mUserDetailInfo != null) {
						mUserDetailInfo.setAvatarPic1Hash(hash);
					}
					mFragmentMyPosts.setDetailInfo(mUserDetailInfo);
					mNetdisk.queryUserInfo(null);

				}
				// The list is refreshed on every login broadcast, with or without extras.
				mFragmentMyPosts.refreshListData();
			} else if (intent.getAction().endsWith("action_logout")) {
				finish();
			}
		}
	};
	/**
	 * Path of the camera output file or of the gallery image. It is saved in onSaveInstanceState
	 * and restored in onCreate, so a camera result can still find its file after the activity is
	 * recreated.
	 */
	private String mShootPicPath;
	/**
	 * Index chosen in the photo source dialog; SelectPhotoSource resets it to 0 (camera) each time
	 * the dialog opens.
	 */
	private int mSelId;

	/**
	 * Same edit-then-rollback pattern as the mood edit, but each handler writes into the
	 * UserInformation given by the bar, with no null check.
	 */
	private UserPostListIntroductionBar.OnClickFunc mOnClickIntro = new UserPostListIntroductionBar.OnClickFunc() {

		@Override
		public void onClickAddress(final TextView v, final UserInformation userInfo) {
			final String oldStr = v.getText().toString();
			AlertDialogHelper.showInputDialog(getActivity(), R.string.user_addrss_view, R.string.user_addrss_view,
					oldStr, new OnChangeTextListener() {

						@Override
						public void onChangeText(String newText) {
							v.setText(newText);
							userInfo.strAddress = newText;
							mNetdisk.saveUserInfoMessageListener(userInfo, new NetDiskController.OnSaveUserInfoMessageListener() {

								@Override
								public void onSaveUserInfoMessageListener(int code) {
									if (code != 1) { // save failed, restore the old text
										v.setText(oldStr);
										AlertDialogHelper.showCloudError(getActivity(), code);
									}
								}

							});
						}
					});
		}

		@Override
		public void onCLickIntroduction(final TextView v, final UserInformation userInfo) {
			final String oldStr = v.getText().toString();
			AlertDialogHelper.showInputDialog(getActivity(), R.string.intruduction, R.string.intruduction, oldStr,
					new OnChangeTextListener() {

						@Override
						public void onChangeText(String newText) {
							v.setText(newText);
							userInfo.description = newText;
							mNetdisk.saveUserInfoMessageListener(userInfo, new NetDiskController.OnSaveUserInfoMessageListener() {

								@Override
								public void onSaveUserInfoMessageListener(int code) {
									if (code != 1) { // save failed, restore the old text
										v.setText(oldStr);
										AlertDialogHelper.showCloudError(getActivity(), code);
									}
								}

							});
						}
					});

		}

		@Override
		public void onCLickOccupation(final TextView v, final UserInformation userInfo) {
			final String oldStr = v.getText().toString();
			AlertDialogHelper.showInputDialog(getActivity(), R.string.profession, R.string.profession, oldStr,
					new OnChangeTextListener() {

						@Override
						public void onChangeText(String newText) {
							v.setText(newText);
							userInfo.strOccupation = newText;
							mNetdisk.saveUserInfoMessageListener(userInfo, new NetDiskController.OnSaveUserInfoMessageListener() {

								@Override
								public void onSaveUserInfoMessageListener(int code) {
									if (code != 1) { // save failed, restore the old text
										v.setText(oldStr);
										AlertDialogHelper.showCloudError(getActivity(), code);
									}
								}

							});
						}
					});

		}
	};

	private void showProgressBar() {
		spb_gradient.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		spb_gradient.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path so onActivityResult can still load the file after a
		// recreate.
		if (savedInstanceState != null) {
			mShootPicPath = savedInstanceState.getString("mShootPicPath");
		}
		long currentTimeMillis = System.currentTimeMillis();
		filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(), R.string.loading);
		mContentView = (PullToFlyFrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_my_postlist, null);
		setContentView(mContentView);
		spb_gradient = (SmoothProgressBar) mContentView.findViewById(R.id.spb_gradient);
		rl_notification_container = (ViewGroup) mContentView.findViewById(R.id.rl_notification_container);
		setNotificationContainer(rl_notification_container);

		// Fragment setup is posted 100 ms later on this thread's looper, so mFragmentMyPosts stays
		// null until that runnable has run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initPostFragment();
			}
		}, 100);
		// This registration pairs with the unregisterReceiver call in onDestroy; both have to
		// stay.
		IntentFilter filter = new IntentFilter("action_logout");
		filter.addAction("action_login");
		getActivity().registerReceiver(loginReceiver, filter);

		mContentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int viewNum) {
				// viewNum 1 closes the activity and consumes the pull; any other value returns
				// false and is left to the layout.
				boolean consume = true;
				Log.d(TAG, "onPullToFlylistener:" + viewNum);
				if (viewNum == 1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				} else {
					consume = false;
				}
				return consume;
			}

		});
		// The timing covers only onCreate itself, not the fragment setup deferred above.
		long currentTimeMillis2 = System.currentTimeMillis();
		Log.e(TAG, "use time =" + (currentTimeMillis2 - currentTimeMillis));
	}

	public void initPostFragment() {
		mFragmentMyPosts = new FragmentMyPosts();
		// The fragment replaces whatever is in ll_main. commit is asynchronous, so the listeners
		// below are set on the instance before it attaches.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_main, mFragmentMyPosts).commit();
		mFragmentMyPosts.setOnClickHeaderFunc(onHeaderFunc);
		mFragmentMyPosts.SetOnClickIntroductionFunc(mOnClickIntro);
		mFragmentMyPosts.setEnableAddPostButton(false);
		mFragmentMyPosts.setPopupEditMenu(MyPostsActivity.this);
		// User info is queried each time the fragment is created; code 1 counts as success, and
		// any other code shows a cloud error.
		mNetdisk.queryUserInfo(new NetDiskController.OnQueryUserInfoListener() {
			@Override
			public void onGetUserInfoMessageListener(int code, UserInformation userInfo) {
				if (code == 1) {
					mUserDetailInfo = userInfo;
					mFragmentMyPosts.setDetailInfo(mUserDetailInfo);
				} else {
					AlertDialogHelper.showCloudError(getActivity(), code);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		getActivity().unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mShootPicPath", mShootPicPath);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses the share loading dialog when the user returns from a share target.
		filterMenuLoadingDialog.dismiss();
	}

	/**
	 * Called from the header portrait click; it opens IntegralRuleActivity with the slide-in
	 * animation.
	 */
	private void startUserInfoActivity() {
		Intent intent = new Intent(getActivity(), IntegralRuleActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
	}

	private void SelectPhotoSource() {
		// The item order matters: index 0 is the camera and index 1 the gallery, matching the
		// mSelId test in the confirm handler.
		final String[] mItems = { getResources().getString(R.string.from_camera),
				getResources().getString(R.string.from_local_pic) };
		mSelId = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sele_pic_source);
		builder.setSingleChoiceItems(mItems, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mSelId = whichButton;
			}
		});
		// The negative button acts as confirm and reads mSelId; the positive button, labelled
		// cancel, just closes the dialog.
		builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mSelId == 0) {
					getPicFromCamera();
				} else {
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

	protected void getPicFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PIC_FROM_GALLERY);
	}

	protected void getPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = Environment.getExternalStorageDirectory().toString() + "/welvirix/";
		// The name is the capture time as 14 digits plus ".jpg", placed under "/welvirix/" on
		// external storage.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String fileName = sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
		System.out.println(fileName);
		// Creates the folder under external storage if it does not exist yet, before the camera is
		// told to write there.
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;
		// The path is stored in a field before the camera starts, because onActivityResult reads
		// it from mShootPicPath rather than from the result intent.
		mShootPicPath = strImgPath;
		Uri uri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, REQUEST_PIC_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no upload starts.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PIC_FROM_GALLERY) {
				Uri originalUri;
				// Any failure, such as null data or a URI without a DATA column, ends in the catch,
				// which shows a failure message with no upload.
				try {
					originalUri = data.getData(); // get source uri
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the content URI to a file path through its DATA column, which
					// SaveUserPhoto needs in order to decode the bitmap.
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					mShootPicPath = cursor.getString(column_index);
					SaveUserPhoto(mShootPicPath);
				} catch (Exception e) {
					Log.e(TAG, "load picture from gallery failed", e);
					AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
				}
			} else if (requestCode == REQUEST_PIC_FROM_CAMERA) {
				// The camera wrote to the EXTRA_OUTPUT file, whose path was stored in
				// mShootPicPath before launch.
				SaveUserPhoto(mShootPicPath);
			}
		}
	}

	/**
	 * Runs decoding, cropping, scaling and saving on the calling thread. Only the upload steps are
	 * asynchronous.
	 */
	private void SaveUserPhoto(final String path) {
		final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(getActivity(), R.string.pictrue_saving);
		loadingDlg.setCancelable(true);
		loadingDlg.show();
		Bitmap bmpFromFile = BitmapUtil.loadBitmap(path);
		if (bmpFromFile == null) {
			loadingDlg.dismiss();
			AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
			return;
		}

		// Crops the centre square of the image. For 4000x3000, mini_size is 3000 and start is
		// (4000-3000)/2 = 500, so x runs from 500 to 3500. For 3000x4000 the else branch uses y =
		// 500.
		int mini_size = bmpFromFile.getWidth();
		if (mini_size > bmpFromFile.getHeight()) {
			mini_size = bmpFromFile.getHeight();
			int start = (bmpFromFile.getWidth() - mini_size) / 2;
			bmpFromFile = BitmapUtil.cutBitmap(bmpFromFile, start, 0, mini_size, mini_size);

		} else {
			int start = (bmpFromFile.getHeight() - mini_size) / 2;
			bmpFromFile = BitmapUtil.cutBitmap(bmpFromFile, 0, start, mini_size, mini_size);
		}

		Bitmap small_bm;
		// After the square crop, height equals width, so a 3000 square becomes 360*3000/3000 = 360
		// square. Squares of 360 or smaller are kept unscaled.
		if (bmpFromFile.getWidth() > 360) {
			int new_width = 360;
			float new_height = (float) (bmpFromFile.getHeight() * 360) / bmpFromFile.getWidth();
			small_bm = BitmapUtil.zoomBitmap(bmpFromFile, new_width, (int) new_height);

		} else {
			small_bm = bmpFromFile;
		}
		// The reduced copy is written next to the source with ".small" appended, for example
		// "a.jpg" becomes "a.jpg.small".
		final String small_file_path = path + ".small";
		BitmapUtil.saveBitmap(small_bm, small_file_path);
		final File small_file = new File(small_file_path);
		final long file_len = small_file.length();
		// Step 1 asks the server for an upload slot of file_len bytes under a fixed name; the
		// callback returns the upload url and a session id.
		mNetdisk.uploadPutFile("anyNameIsWork", file_len, new NetDiskController.OnUploadPutFileListener() {

			@Override
			public void onUploadPutFile(final int code, String url, String sessionId) {
				// The loading dialog is cancelable, so every stage checks isShowing. Once the user
				// cancels, later callbacks do nothing and a running upload cancels its task.
				if (loadingDlg.isShowing()) {
					if (code == 1) {
						Log.d(TAG, "Step 1 success");
						try {
							final String session_id = sessionId;

							// Describes the upload of the small file from byte 0 up to file_len,
							// with the session id carried as extra data.
							TaskData taskData = new TaskData();
							taskData.setLocal_uri(small_file_path);
							taskData.setUri(url);
							taskData.setBytes_so_far(0);
							taskData.setTotal_size(file_len);
							taskData.setExtraData(sessionId);

							UploadTask uploadTask = new UploadTask(getActivity(), taskData, new UploadTaskListener() {

								@Override
								public void preUpload(UploadTask task) {

								}

								@Override
								public void updateProcess(UploadTask task) {
									if (!loadingDlg.isShowing()) {
										task.cancel(true);
									}
									// Multiplying before dividing keeps precision in long
									// arithmetic. For example, 45000 of 90000 bytes gives
									// 100*45000/90000 = 50.
									long process = 100 * task.getTaskData().getBytes_so_far()
											/ task.getTaskData().getTotal_size();

									if (loadingDlg.isShowing())

										loadingDlg.setMessage(getActivity().getString(R.string.pictrue_saving) + " "
												+ process + "%");
								}

								@Override
								public void finishUpload(UploadTask task, Long result) {
									if (loadingDlg.isShowing()) {
										Log.d(TAG, "Step 2 success");
										// A result of 1 means the upload finished. Step 3 then
										// saves the uploaded file as avatar slot 2 under the step
										// 1 session id.
										if (result == 1) {
											mNetdisk.saveUserAvatar(session_id, 2, new NetDiskController.OnSaveUserPhotoMessageListener() {

												@Override
												public void onSaveUserPhotoMessageListener(int code, String avatarPicHash) {
													loadingDlg.dismiss();
													if (code == 1) {
														Log.d(TAG, "Step 3 success");
														AlertDialogHelper.showWelvirixSuccessDialog(getActivity(),
																R.string.save_success);
														// Uses the same action as a login so loginReceiver
														// stores the new slot 2 hash and refreshes the
														// fragment.
														Intent intent = new Intent("action_login");
														intent.putExtra("EXTRA_PORTRAIT_TYPE", 2);
														intent.putExtra("EXTRA_PORTRAIT_HASH", avatarPicHash);
														sendBroadcast(intent);
													} else {
														AlertDialogHelper.showWelvirixFailDialog(getActivity(),
																R.string.save_photo_fail);
													}
												}
											});
										} else {
											loadingDlg.dismiss();
											AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
										}
									}
								}
							});
							uploadTask.executeOnThreadPool();

						} catch (MalformedURLException e) {
							loadingDlg.dismiss();
							AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
							e.printStackTrace();
						}

					} else
						AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
				}
			}

		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back key handling goes in order: landscape is first switched to portrait, then the
		// fragment may consume the key, and otherwise the activity closes. In all three cases the
		// key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish the activity
			if (getCurOrientation() == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ret = true;
			} else if (mFragmentMyPosts.onKeyUp(keyCode, event)) {
				ret = true;
			} else {
				finish();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				ret = true;
			}
		} else {
			// Every other key goes to the default handling.
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	// 0 for landscape, 1 for portrait
	@SuppressWarnings("deprecation")
	protected int getCurOrientation() {
		Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();
		// Equal height and width counts as portrait and returns 1.
		return h < w ? 0 : 1;
	}

	@Override
	public void onPopupEditMenu(View v, Post post) {
		// A new menu is built only when none is showing. Each build is for the given post and adds
		// the share items first, then collect, link and delete.
		if (filterMenu == null || !filterMenu.isShowing()) {
			filterMenu = new QuickEditDialog(getActivity(), post);

			SocialShareUtil.addShareFilterMenu(filterMenu);
			// 2.收藏
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(R.string.collect), getResources()
					.getDrawable(R.drawable.sl_edit_collection)));
			// 3.链接
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(R.string.link), getResources().getDrawable(
					R.drawable.sl_edit_link)));
			// 4.删除
			filterMenu
					.addActionItem(new ActionItem(EDIT_MENU_REMOVAL, getString(R.string.delete), getResources().getDrawable(
							R.drawable.sl_edit_delete)));

			filterMenu.show(v);
			// The click listener is attached after the menu is shown; it dispatches on the ids
			// added above.
			filterMenu.setOnActionItemClickListener(onEditMenuClick);
		}
	}
}
