/*
 * Shows one user's post list with a profile header and lets the viewer follow or unfollow that
 * user, open their follower lists and act on single posts through a popup menu (share, collect,
 * copy link, report, remove). onCreate reads the user id and name from the launching intent, then
 * after a short delay creates the post fragment and starts two cloud requests whose callbacks fill
 * the header. The header callbacks and the friend-list listener share mCurFriend; follow changes
 * are shown at once and reverted if the server refuses. A separate photo path lets the user take
 * or pick an image, crops it square, shrinks it and uploads it as an avatar in three chained
 * network steps. During that upload the loading dialog also serves as the cancel flag.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvirix.Edition.PostEdition;
import com.welvirix.Fragment.FragmentUserPosts;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserPostListHeaderBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the fragment's popup-menu callback, so a long press or menu tap on a post in the list
 * ends up in onPopupEditMenu here.
 */
public class UserPostsActivity extends WelvirixOnlineBaseActivity implements FragmentUserPosts.PopupEditMenu {
    /**
     * Log tag used by the pull-to-fly, gallery and upload log lines below.
     */
    private static final String TAG = "MyPostsActivity";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the gallery result from the camera result.
     */
    private static final int REQUEST_PIC_FROM_GALLERY = 0;
    private static final int REQUEST_PIC_FROM_CAMERA = 1;
    /**
     * Action ids for the post menu. The share items added by SocialShareUtil reach the default
     * branch of onEditMenuClick only if their ids differ from these values, because a matching id
     * would be taken by one of the named cases.
     */
    private static final int EDIT_MENU_COLLECT = 0;
    private static final int EDIT_MENU_LINK = 1;
    private static final int EDIT_MENU_REMOVAL = 2;
    private static final int EDIT_MENU_COMPLAIN = 4;

    private FragmentUserPosts mFragmentUserPosts;
    private PullToFlyFrameLayout mContentView;

    /**
     * Handles the relationship lookup started in initUserPostFragment. Only a result code of 1
     * with a non-empty list counts; the first entry then replaces the placeholder Friend and the
     * header is redrawn from it. Any other result leaves the placeholder in place.
     */
    NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {
        @Override
        public void onFetchFriendList(int code, List<Friend> friend_list, int paging) {
            if (code == 1 && friend_list.size() > 0) {
                mCurFriend = friend_list.get(0);
                mFragmentUserPosts.freshFriendInfo(mCurFriend);
            }
        }
    };

    /**
     * Display name taken from the "userName" extra and passed to the fragment as part of its base
     * UserInfo.
     */
    String UserName;

    /**
     * Id of the user whose posts are shown, from the "userId" extra. It drives the post filter,
     * the follow and unfollow calls, the lookups and the follower-list screens.
     */
    private int mUserId;
    /**
     * Public profile details, set only when queryPublicUserInfo returns code 1.
     */
    private UserInformation mUserDetailInfo;
    /**
     * Follow state and follower count shown in the header. It starts as an empty Friend in
     * initUserPostFragment and is replaced by the fetched record once that arrives.
     */
    private Friend mCurFriend;

    /**
     * Header button handlers, registered on the fragment in initUserPostFragment after mCurFriend
     * has been created. Several buttons have empty bodies here and do nothing.
     */
    private UserPostListHeaderBar.OnClickFunc onHeaderFunc = new UserPostListHeaderBar.OnClickFunc() {
        @Override
        public void onClickPortrait(View tv) {
        }

        @Override
        public void onClickLeftNum(TextView tv) {
            // Left counter opens the follow list with type 0, and the right counter below uses
            // type 1. Both pass the same user id, so the two screens differ only in that type
            // value.
            Intent intent = new Intent(getActivity(), UserFollowsActivity.class);
            intent.putExtra("EXTRA_FOLLOW_TYPE", 0);
            intent.putExtra("userId", mUserId);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
        }

        @Override
        public void onClickRightNum(TextView tv) {
            Intent intent = new Intent(getActivity(), UserFollowsActivity.class);
            intent.putExtra("EXTRA_FOLLOW_TYPE", 1);
            intent.putExtra("userId", mUserId);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
        }

        @Override
        public void onClickRemove(View v) {
            // Optimistic unfollow. For example, a count of 10 is shown as 9 before the request is
            // sent. If the server answers with anything but 1, the flag is set back and the count
            // goes back to 10.
            mCurFriend.setIsMyFriend(false);
            mCurFriend.setFollowersCount(mCurFriend.getFollowersCount() - 1);
            mFragmentUserPosts.freshFriendInfo(mCurFriend);

            // The thin progress bar stays visible until the server answers, whatever the result.
            showProgressBar();
            // update shown optimistically, roll back on failure
            mNetdisk.removeFriend(mUserId, new NetDiskController.OnCommonResListener() {
                @Override
                public void onCommonRes(int code) {
                    hideProgressBar();
                    if (code != 1) {
                        AlertDialogHelper.showCloudError(getActivity(), code);
                        mCurFriend.setIsMyFriend(true);
                        mCurFriend.setFollowersCount(mCurFriend.getFollowersCount() + 1);
                        mFragmentUserPosts.freshFriendInfo(mCurFriend);
                    }
                }
            });
        }

        @Override
        public void onClickStar(View v) {
        }

        @Override
        public void onClickBackground(View v) {
        }

        @Override
        public void onClickBack(View v) {
            finish();
        }

        @Override
        public void onClickMore(View v) {
            // Opens the settings screen with the same slide-in-from-right animation used by the
            // other forward navigations in this class.
            Intent intent = new Intent();
            intent = new Intent();
            intent.setClass(getActivity(), UserSettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
        }

        @Override
        public void onClickAdd(View v) {
            // Mirror of onClickRemove: marks the user as followed and adds one to the count right
            // away. A failed response restores both and shows the cloud error dialog.
            mCurFriend.setIsMyFriend(true);
            mCurFriend.setFollowersCount(mCurFriend.getFollowersCount() + 1);
            mFragmentUserPosts.freshFriendInfo(mCurFriend);

            showProgressBar();
            // update shown optimistically, roll back on failure
            mNetdisk.addFriend(mUserId, new NetDiskController.OnCommonResListener() {
                @Override
                public void onCommonRes(int code) {
                    hideProgressBar();

                    if (code != 1) {
                        AlertDialogHelper.showCloudError(getActivity(), code);
                        mCurFriend.setIsMyFriend(false);
                        mCurFriend.setFollowersCount(mCurFriend.getFollowersCount() - 1);
                        mFragmentUserPosts.freshFriendInfo(mCurFriend);
                    }
                }
            });
        }

        @Override
        public void onClickSignature(TextView v) {
        }
    };

    /**
     * Shows the progress bar declared at the top of the layout. Every network action in this class
     * pairs this call with hideProgressBar in its callback.
     */
    private void showProgressBar() {
        spb_gradient.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        spb_gradient.setVisibility(View.GONE);
    }

    /**
     * Bound in onCreate. It must be found before any header or menu action can call
     * showProgressBar.
     */
    private SmoothProgressBar spb_gradient;

    /**
     * Delegates straight to the platform finish. The slide-out animation is applied by the callers
     * after this returns.
     */
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because onResume, which always follows onCreate, dismisses
        // this dialog.
        filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(), R.string.loading);

        // The launching intent must carry extras; getInt falls back to 0 if "userId" is absent.
        Bundle bundle = getIntent().getExtras();
        UserName = bundle.getString("userName");
        mUserId = bundle.getInt("userId");

        // The root is inflated by hand so the pull-to-fly layout can be kept and given a listener
        // below.
        mContentView = (PullToFlyFrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_my_postlist, null);
        setContentView(mContentView);

        spb_gradient = (SmoothProgressBar) mContentView.findViewById(R.id.spb_gradient);

        // Builds the fragment about 100 ms after onCreate. Until this runs, mFragmentUserPosts and
        // mCurFriend are not yet set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initUserPostFragment();
            }
        }, 100);

        mContentView.setOnPullToFlyListener(new PullToFlyListener() {
            @Override
            public boolean onPullToFlylistener(int Direction) {
                Log.d(TAG, "onPullToFlylistener:" + Direction);
                if (Direction == 1) {
                    UserPostsActivity.this.finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                } else {
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Installs the post fragment in ll_main and configures it for one user: no own header view, no
     * add-post button, this activity as menu handler and a filter on mUserId. It then sends the
     * relationship lookup and the public-info query. Their callbacks write into the fragment,
     * which is why they are sent only after it exists.
     */
    public void initUserPostFragment() {
        mFragmentUserPosts = new FragmentUserPosts();
        mFragmentUserPosts.setShowHeaderView(false);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_main, mFragmentUserPosts)
                .commit();

        mFragmentUserPosts.setPopupEditMenu(this);
        mFragmentUserPosts.setUserIdFilter(mUserId);
        mFragmentUserPosts.setEnableAddPostButton(false);

        // Gives the fragment the name and id at once, so the header can show something before the
        // network replies arrive.
        UserInfo user_info = new UserInfo();
        user_info.setUsername(UserName);
        user_info.setUserId(mUserId);

        // Placeholder so the header callbacks have an object to change even if the relationship
        // lookup fails or returns an empty list.
        mCurFriend = new Friend();

        mFragmentUserPosts.setBaseInfo(user_info);
        mFragmentUserPosts.setOnClickHeaderFunc(onHeaderFunc);
        mNetdisk.fetchUserList(mUserId, 1, 1, mOnFetchFollowerListener);
        // The id is sent as a string. On failure the cloud error dialog is shown and
        // mUserDetailInfo stays unset.
        mNetdisk.queryPublicUserInfo("" + mUserId, new NetDiskController.OnQueryUserInfoListener() {
            @Override
            public void onGetUserInfoMessageListener(int result, UserInformation user_info) {
                if (result == 1) {

                    mUserDetailInfo = user_info;
                    mFragmentUserPosts.setDetailInfo(mUserDetailInfo);

                } else {
                    AlertDialogHelper.showCloudError(getActivity(), result);
                }
            }
        });
    }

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
        // Closes the loading dialog that the share branch of the post menu shows, once the user
        // returns from the share target.
        filterMenuLoadingDialog.dismiss();
    }


    /**
     * Opens the membership screen with the same forward slide animation.
     */
    private void startUserInfoActivity() {
        Intent intent = new Intent(getActivity(), MembershipActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
    }

    /**
     * Choice made in the photo-source dialog: 0 is camera, any other value is gallery.
     */
    private int mSelId;
    /**
     * Full path of the photo to upload. The camera branch sets it before launching the camera,
     * because onActivityResult reads it from here rather than from the returned Intent. The
     * gallery branch sets it from the resolved file path.
     */
    private String mShootPicPath;

    //选择照片来源
    private void SelectPhotoSource() {
        String[] mItems = new String[]{getResources().getString(R.string.from_camera), getResources().getString(R.string.from_local_pic)};
        // Reset on every call, so the dialog opens with the camera option preselected, matching
        // the initial index 0 passed to setSingleChoiceItems.
        mSelId = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sele_pic_source);
        builder.setSingleChoiceItems(mItems, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mSelId = whichButton;
            }
        });
        // The confirm button sits on the negative slot and cancel on the positive slot. Confirm
        // reads mSelId as last set by the radio list.
        builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mSelId == 0) {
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

    //从图库
    protected void getPicFromGallery() {
        // Lets any app that serves image content answer. The chosen item comes back as a content
        // URI, and onActivityResult turns it into a file path.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);
    }

    //拍照
    protected void getPicFromCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Photos go to a "welvirix" folder on external storage, which is created if absent.
        String strImgPath = Environment.getExternalStorageDirectory().toString() + "/welvirix/";
        // Names the file after the current time down to the second plus ".jpg", so two shots in
        // the same second would get the same name.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".jpg";//照片命名
        System.out.println(fileName);
        // The folder is created first because the camera app writes to the exact file URI given in
        // EXTRA_OUTPUT below.
        File out = new File(strImgPath);
        if (!out.exists()) {
            out.mkdirs();
        }

        File out1 = new File(strImgPath, fileName);
        strImgPath = strImgPath + fileName;//该照片的绝对路径
        mShootPicPath = strImgPath;
        Uri uri = Uri.fromFile(out1);

        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置了图片的清晰度为最高，越清晰，图片会越大
        startActivityForResult(imageCaptureIntent, REQUEST_PIC_FROM_CAMERA);
    }

    /**
     * Announces the avatar change with an "action_login" broadcast instead of updating views in
     * this activity.
     */
    void refreshHeadPortraitAndBackground() {
        sendBroadcast(new Intent("action_login"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored without any message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PIC_FROM_GALLERY) {
                try {
                    // Looks up the DATA column for the returned URI to get a file path, because
                    // SaveUserPhoto loads from a path. Any exception on the way, such as a null
                    // Intent, cursor or path, ends in the save-failed dialog.
                    Uri originalUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};

                    @SuppressWarnings("deprecation")
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    mShootPicPath = cursor.getString(column_index);

                    SaveUserPhoto(mShootPicPath);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to load picked picture", e);
                    AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
                }
            } else if (requestCode == REQUEST_PIC_FROM_CAMERA) {
                // Uses the path stored by getPicFromCamera before the camera was launched.
                SaveUserPhoto(mShootPicPath);
            }
        }
    }

    /**
     * Centre-crops the image to a square, scales it to at most 360 px wide and saves it next to
     * the source with a ".small" suffix. It then uploads that file in three chained steps: request
     * an upload slot, send the bytes, register the upload as the avatar. The cancelable loading
     * dialog is the shared cancel flag. Each later callback checks isShowing and stops silently
     * once the user has dismissed it.
     */
    private void SaveUserPhoto(String photo_path) {
        final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(getActivity(), R.string.pictrue_saving);
        loadingDlg.setCancelable(true);
        loadingDlg.show();

        Bitmap bmpFromFile = null;
        try {
            bmpFromFile = BitmapUtil.loadBitmap(photo_path);
        } catch (Exception e) {
            Log.e(TAG, "Failed to load bitmap", e);
        }
        // The loader may return null or throw; both cases end here with the failure dialog.
        if (bmpFromFile == null) {
            loadingDlg.dismiss();
            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
            return;
        }
        Bitmap small_bm;

        // Centre crop on the longer side. For example, 1600x1200 gives a side of 1200 and start
        // (1600-1200)/2 = 200, so columns 200 to 1399 are kept. A portrait 1200x1600 instead drops
        // 200 rows at the top and bottom.
        int mini_size = bmpFromFile.getWidth();
        if (mini_size > bmpFromFile.getHeight()) {
            mini_size = bmpFromFile.getHeight();
            int start = (bmpFromFile.getWidth() - mini_size) / 2;
            bmpFromFile = BitmapUtil.cutBitmap(bmpFromFile, start, 0, mini_size, mini_size);
        } else {
            int start = (bmpFromFile.getHeight() - mini_size) / 2;
            bmpFromFile = BitmapUtil.cutBitmap(bmpFromFile, 0, start, mini_size, mini_size);
        }

        // The bitmap is square by now, so the computed height also equals 360. For example,
        // 1200x1200 becomes 1200*360/1200 = 360 px high. Images 360 px or smaller are uploaded as
        // they are.
        if (bmpFromFile.getWidth() > 360) {
            int new_width = 360;
            float new_float = (float) (bmpFromFile.getHeight() * new_width) / bmpFromFile.getWidth();
            int new_hight = (int) new_float;
            small_bm = BitmapUtil.zoomBitmap(bmpFromFile, new_width, new_hight);
        } else {
            small_bm = bmpFromFile;
        }

        final String small_file_path = photo_path + ".small";
        BitmapUtil.saveBitmap(small_bm, small_file_path);

        final File small_file = new File(small_file_path);
        // Length of the saved small file. It is sent in step 1 and used as the total for the
        // progress percentage.
        final long file_len = small_file.length();
        // 1.get a put file
        mNetdisk.uploadPutFile("anyNameIsWork", file_len, new NetDiskController.OnUploadPutFileListener() {

            @Override
            public void onUploadPutFile(int result, String upload_url, String upload_id) {
                if (loadingDlg.isShowing() == true) {
                    if (result == 1) {
                        final String upload_session_id = upload_id;


                        Log.d(TAG, "Step 1 success");
                        // 2.upload small file
                        try {
                            // Describes the upload to the task: local file, target URL, starting
                            // offset 0, total size, and the upload id as extra data.
                            TaskData data = new TaskData();
                            data.setLocal_uri(small_file_path);
                            data.setUri(upload_url);
                            data.setBytes_so_far(0);
                            data.setTotal_size(file_len);
                            data.setExtraData(upload_id);

                            final String session_id = upload_session_id;

                            UploadTask task = new UploadTask(getActivity(), data, new UploadTaskListener() {

                                @Override
                                public void updateProcess(UploadTask task) {
                                    // A dismissed dialog cancels the running task, which is how
                                    // the user aborts step 2.
                                    if (loadingDlg.isShowing() == false) {
                                        task.cancel(true);
                                    }
                                    long alreadUpload = task.getTaskData()
                                            .getBytes_so_far();
                                    long total = task.getTaskData().getTotal_size();
                                    // Multiplies before dividing so integer division keeps whole
                                    // percent. For example, 30000 of 120000 bytes gives
                                    // 3000000/120000 = 25%.
                                    long result = 100 * alreadUpload / total;
                                    if (loadingDlg.isShowing()) {
                                        loadingDlg.setMessage(getActivity().getString(R.string.pictrue_saving) + " " + result + "%");
                                    }
                                }

                                @Override
                                public void preUpload(UploadTask task) {

                                }

                                @Override
                                public void finishUpload(UploadTask task, Long resultTask) {
                                    if (loadingDlg.isShowing()) {


                                        Log.d(TAG, "Step 2 success");
                                        // A task result of 1 means the bytes arrived. Only then is
                                        // step 3 started with the session id from step 1.
                                        if (resultTask == 1) {

                                            // 3.save user avatar to cloud
                                            mNetdisk.saveUserAvatar(session_id, 2, new NetDiskController.OnSaveUserPhotoMessageListener() {


                                                @Override
                                                public void onSaveUserPhotoMessageListener(int result,
                                                                                           String oss_url) {

                                                    // The dialog closes on the step-3 answer whether it
                                                    // succeeds or fails.
                                                    loadingDlg.dismiss();
                                                    if (result == 1) {


                                                        Log.d(TAG, "Step 3 success");
                                                        AlertDialogHelper
                                                                .showWelvirixSuccessDialog(
                                                                        getActivity(),
                                                                        R.string.save_success);

                                                        // After success, other screens are told through the
                                                        // broadcast to reload the avatar.
                                                        refreshHeadPortraitAndBackground();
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

                            task.executeOnThreadPool();

                        } catch (MalformedURLException e) {
                            loadingDlg.dismiss();
                            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
                            e.printStackTrace();
                        }

                    } else {
                        loadingDlg.dismiss();
                        AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed; every other key goes to the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 0 is the landscape constant returned by getCurOrientation. In landscape, Back first
            // turns the screen to portrait instead of leaving.
            if (getCurOrientation() == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // In portrait the fragment gets the key first. Only when it returns false does the
                // activity close with the slide-out animation.
                if (mFragmentUserPosts.onKeyUp(keyCode, event) == false) {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                }
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Compares the current display size rather than the configuration. For example, 1920 wide by
     * 1080 high reports landscape, and a square display reports portrait.
     */
    protected int getCurOrientation() {
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        return (height < width ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The post menu currently on screen, if any, kept so a second request while it is showing is
     * ignored.
     */
    private QuickEditDialog filterMenu;

    @Override
    public void onPopupEditMenu(View view, final Post p) {
        // A new menu is built only when none is showing, so repeated taps do not stack popups.
        if (filterMenu == null || !filterMenu.isShowing()) {
            // The post passed here comes back as the source argument of onEditMenuClick.
            filterMenu = new QuickEditDialog(getActivity(), p);

            // Share entries are added first, then collect, link and report.
            SocialShareUtil.addShareFilterMenu(filterMenu);
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(R.string.collect), getResources().getDrawable(R.drawable.sl_edit_collection)));
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(R.string.link), getResources().getDrawable(R.drawable.sl_edit_link)));
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN, getString(R.string.report), getResources().getDrawable(R.drawable.sl_edit_report)));

            filterMenu.show(view);
            // The listener is attached after show. It reads the clicked item and the post given to
            // the constructor.
            filterMenu.setOnActionItemClickListener(onEditMenuClick);
        }
    }

    private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {
        @Override
        public void onItemClick(final Object source, int pos, final int actionId) {
            // The source is the post the menu was built for, so the casts here and in the nested
            // callbacks are safe.
            final Post p = (Post) source;

            switch (actionId) {
                case EDIT_MENU_COLLECT:
                    showProgressBar();
                    // Success is judged from the local favourites list after the call, not from
                    // the result code. The hint appears only if the post is now listed there, and
                    // nothing is shown otherwise.
                    new PostEdition().addFav(getActivity(), p, new NetDiskController.OnCommonResListener() {
                        @Override
                        public void onCommonRes(int code) {
                            hideProgressBar();

                            if (LocalFavList.getInstance().isFavPost(p)) {
                                AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.added_to_collection);
                            }


                        }
                    });
                    break;
                case EDIT_MENU_LINK:
                    new PostEdition().copyLink(getActivity(), p);
                    break;
                case EDIT_MENU_COMPLAIN: {
                    // Asks for a reason. The report is sent with the post writer's id as a string,
                    // the post's attached object reference id and the entered text.
                    AlertDialogHelper.showInputDialog(getActivity(), R.string.report, R.string.why_you_report_it, "", new OnChangeTextListener() {
                        @Override
                        public void onChangeText(String text) {
                            showProgressBar();
                            mCloud.userTousu("" + p.getWriterId(), p.getAttachedObjectReferenceId(), text, new CloudController.OnCommonResListener() {
                                @Override
                                public void onCommonRes(int code) {
                                    hideProgressBar();

                                    if (code == 1) {
                                        AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.report_post_success);
                                    } else {
                                        AlertDialogHelper.showCloudError(getActivity(), code);
                                    }

                                }
                            });
                        }
                    });
                }
                break;
                case EDIT_MENU_REMOVAL:
                    // Removal runs only after confirmation and sends a one-element id list. The
                    // post leaves the fragment's list only after a result of 1.
                    AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.are_you_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Post p = (Post) source;
                            ArrayList<Integer> postIds = new ArrayList<Integer>();
                            postIds.add(p.getId());
                            mNetdisk.removePost(postIds, new NetDiskController.OnCommonResListener() {
                                @Override
                                public void onCommonRes(int code) {
                                    Post p = (Post) source;
                                    if (code == 1) {
                                        AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.success);
                                        mFragmentUserPosts.removeData(p);
                                    } else {
                                        AlertDialogHelper.showCloudError(getActivity(), code);
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    // Any other id is offered to the share helper. When it takes the action, the
                    // loading dialog stays up until onResume closes it on return.
                    if (SocialShareUtil.dealShareFilterMenu(getActivity(), actionId, p)) {
                        filterMenuLoadingDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Shown by the share branch of the post menu and dismissed in onResume.
     */
    private WelvirixLoadingDialog filterMenuLoadingDialog;

    /**
     * Title-bar handler: function 0 closes the screen with the slide-out animation, and all other
     * values are ignored.
     */
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        @Override
        public void clickFunc(View v, int q) {
            switch (q) {
                case 0:
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                    break;
                default:
                    break;
            }
        }
    };
}
