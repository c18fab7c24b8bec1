/*
 * Publishes a post from either a netdisk file (passed as JSON under "netdiskobject") or a local
 * file path (passed under "localobject"). For a netdisk file, publishPost asks the server to
 * create the post; on success it records a notification and may store reward values, and if there
 * is exactly one binding target it queues a share upload before finishing. For a local file,
 * publishPost stores the form values in fields, and the file is handed to
 * TaskUtil.publishLocalFile after an optional image re-save or a video trim. The video trim starts
 * in onCreate and may end before or after the user presses publish, so isTrimVideoFinish,
 * isEditFinish and the showing state of mCutLoadingDlg decide which side starts the upload.
 * onDestroy deletes a cache-dir output file unless a publish succeeded.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.TaskUtil;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.sqlite.NotifyDBManager;
import com.midenor.sqlite.NotifyData;
import com.midenor.util.BitmapUtil;
import com.midenor.util.FileUtil;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPostActivity extends PublishPostBaseActivity {

    private static final String TAG = "PublishPostActivity";

    /**
     * Trim bounds from the extras, defaulting to -1; when both stay -1 the video is used
     * untrimmed.
     */
    private int mStartTime = -1;
    private int mEndTime = -1;
    private String sizeStr = "";
    /**
     * True once mOutputPath holds the file to upload. It is set at once for images and untrimmed
     * videos, and otherwise by the trim callback, even when the trim failed.
     */
    private boolean isTrimVideoFinish = false;
    /**
     * Set when publishPost has stored the form values for a local file, which lets the trim
     * callback start the upload if the user is already waiting.
     */
    private boolean isEditFinish = false;

    /**
     * File to upload for a local post; it may point into the cache dir (a re-saved image or a
     * trimmed video), and onDestroy removes such a file if the post was not published.
     */
    private String mOutputPath = null;

    private String mTitle = "";
    private String mContent = "";
    private String[] mBindTo = null;
    private int mIsPublish = 0;
    private int mCategory = 700;
    private String mCoverImageSessionId;

    /**
     * Stays RESULT_CANCELED until a publish path sets RESULT_OK; onDestroy reads it to decide on
     * deleting the cache output.
     */
    private int mResult = RESULT_CANCELED;
    /**
     * Shown only while a publish waits for trimming. Because it is cancelable, backing out of it
     * makes isShowing() false, and the trim callback then does not upload.
     */
    private WelvirixLoadingDialog mCutLoadingDlg;
    private String columnId;
    public String ssid_name;
    private String space;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only paths containing the cache dir are deleted, so an original file chosen by the user
        // outside that dir is left in place.
        if (mResult != RESULT_OK) {
            if (mOutputPath != null
                    && mOutputPath.contains(FileUtil.getCacheDir(getActivity()))) {
                new File(mOutputPath).delete();
            }
        }
        // Unregisters mOnGlobalLayoutListener from ll_emoji_view; below API 16 only the older
        // method name removeGlobalOnLayoutListener exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.ll_emoji_view.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        } else {
            this.ll_emoji_view.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCutLoadingDlg = new WelvirixLoadingDialog(this, R.string.loading);
        mCutLoadingDlg.setCancelable(true);

        columnId = getIntent().getStringExtra("EXTRA_SPECIAL_COLUMNID");
        // getExtras() is used without a null check, so this activity must be started with extras.
        String extraData = getIntent().getExtras().getString(
                "netdiskobject");
        if (extraData != null) {
            try {
                mNetFile = new NetdiskFile(new JSONObject(extraData));
                // Netdisk files of type 6 hide the share row.
                if(mNetFile.getType() == 6){
                    rl_iv_share.setVisibility(View.GONE);
                }
                setInfo(mNetFile);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        extraData = getIntent().getExtras().getString("localobject");

        mStartTime = getIntent().getExtras().getInt("start_time", -1);
        mEndTime = getIntent().getExtras().getInt("end_time", -1);
        sizeStr = getIntent().getExtras().getString("size_str");

        if (extraData != null) {
            mLocalFile = new File(extraData);
            // Images, and videos with no trim range, are ready at once; otherwise trimming runs in
            // the background while the user fills in the form.
            if (isImageFile(mLocalFile)) {
                isTrimVideoFinish = true;
                mOutputPath = extraData;
            } else {
                if (mStartTime == -1 && mEndTime == -1) {
                    isTrimVideoFinish = true;
                    mOutputPath = extraData;
                } else {
                    trimVideoInBackground();
                }
            }
            setInfo(mLocalFile, sizeStr);
        }
    }

    /**
     * Saves a NotifyData row carrying the post id as its extra, type 2 and a 7000 display time,
     * then broadcasts "action_notification" so receivers of that action learn of the new row.
     */
    private void sendCreatePostSuccessNotificaiotn(int postId){
        //发推送通知
        NotifyData notifydata = new NotifyData(); //推送数据
        notifydata.setContent(getString(R.string.publish_post_successful));//推送内容
        notifydata.setIs_deal(0);//未处理
        notifydata.setTime_last(7000);//右边显示消失7s
        notifydata.setExtra(postId+"");
        notifydata.setNotify_type(2); //右边
        NotifyDBManager mNotifyDBManager = WelvirixApp.getInstance().getNotifyDBManager();
        mNotifyDBManager.updateNotifyData(notifydata); //保存到数据库
        sendBroadcast(new Intent("action_notification")); //发送通知类型的广播
    }

    @Override
    protected void publishPost(final String content, final String dt_title, final int category,
            final int isPublish, final String[] bindingTo, final String coverImageSessionId) {
        if (mNetFile != null) {
            final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(this, R.string.loading);
            loadingDlg.setCancelable(true);
            loadingDlg.show();
            // The fourth argument is the constant 1, not the isPublish parameter; the listener
            // reports an error code, the new post id and a bound space in bytes.
            mNetdisk.createFilePost(dt_title, content, category, 1, mNetFile.getId(), columnId, coverImageSessionId, new NetDiskController.onCommenResWithIntAndLongListener() {
                @Override
                public void onCommonRes(int errCode, int postId, long boundspace) {
                    loadingDlg.dismiss();
                    // errCode 1 is success; boundspace is formatted by StringUtil2.getSizeStr
                    // before it is stored.
                    if (errCode == 1) {
                        // 发推送通知 
                        space = StringUtil2.getSizeStr(boundspace);
                        sendCreatePostSuccessNotificaiotn(postId);
                        mResult = RESULT_OK;
                        // For type 2 files the size string and a true flag are saved under the
                        // PUBLISH_POST_FINISH_POP_REWARD_* preference keys.
                        if (mNetFile.getType() == 2) {
                            PreferenceUtil.putString("PUBLISH_POST_FINISH_POP_REWARD_SPACE", space);
                            PreferenceUtil.putBoolean("PUBLISH_POST_FINISH_POP_REWARD_ANIM", true);
                        }
                        setResult(mResult);
                        if (bindingTo != null) {
                            // Only a single binding target starts a share upload of the same file
                            // with emoji-filtered content; a non-null array of another length
                            // finishes straight away.
                            if (bindingTo.length == 1) {
                                final String str = bindingTo[0];
                                final String temCotent = "" + removeEmoji(content);
                                mNetdisk.addUploadTask(mNetFile.getId(), temCotent, str, "", "", new NetDiskController.addUploadTaskListener() {

                                    @Override
                                    public void OnAddUploadTaskRes(int uploadErrCode, int taskId) {
                                        if (uploadErrCode == 1) {
                                            finishActivity(true);
                                        } else if (uploadErrCode == -17002004 || uploadErrCode == -17003009) {//分享接口失败
                                            Intent intent = new Intent();
                                            intent.putExtra("UPLOAD_RETRY_EXTRA_FILE_TYPE", 1);
                                            intent.putExtra("UPLOAD_RETRY_EXTRA_FILE", mNetFile);
                                            intent.putExtra("UPLOAD_RETRY_CONTENT", temCotent);
                                            intent.putExtra("UPLOAD_RETRY_PLATFORM", str);
                                            AlertDialogHelper.showRetryDialog(getActivity(),
                                                    R.string.retry_title, R.string.retry_title_right,
                                                    intent, false, new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    });
                                        } else if (uploadErrCode == -17004001) {
                                            finishActivity(true);
                                        } else {
                                            AlertDialogHelper.showCloudError(PublishPostActivity.this, uploadErrCode);
                                        }

                                    }
                                });
                            } else {
                                finishActivity(true);
                            }
                        } else {
                            loadingDlg.dismiss();
                            finishActivity(true);
                        }

                    } else {
                        loadingDlg.dismiss();
                        AlertDialogHelper.showCloudError(PublishPostActivity.this, errCode);
                    }
                }
            });
        }

        if (mLocalFile != null) {
            // The values are kept in fields because the upload may start later, from the confirm
            // dialog or from the trim callback.
            mCategory = category;
            mIsPublish = isPublish;
            mTitle = dt_title;
            mContent = content;
            mBindTo = bindingTo;
            mCoverImageSessionId = coverImageSessionId;

            isEditFinish = true;

            final int networkType = NetworkUtil.getCurrentNetworkType(this);
            boolean firstPublishLargeFileIn3G = PreferenceUtil.getBoolean(
                    "PublishLargeFileIn3G", true);

            // ask once before uploading files larger than 3 MB over mobile data
            if (firstPublishLargeFileIn3G && networkType == 0
                    && mLocalFile.length() > (3 * 1024 * 1024)) {
                // Example: a 4 MB file is 4,194,304 bytes, above 3,145,728, so the dialog appears.
                // Yes clears the preference so later large files skip the prompt, while No does
                // nothing and leaves the form open.
                AlertDialogHelper.showConfirmDialog(this, getString(R.string.title_hint), getString(
                        R.string.mobile_network_hint), getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceUtil.putBoolean("PublishLargeFileIn3G", false);
                                trimAndPublishFile();
                            }
                        }, getString(R.string.no), null);
            } else {
                trimAndPublishFile();
            }
        }
    }

    private void trimAndPublishFile() {
        if (isImageFile(mLocalFile)) {
            scaleAndPublishImageFile();
        } else {
            trimAndPublishVideoFile();
        }
    }

    private void scaleAndPublishImageFile() {
        // With auto-compress on, the image is decoded and saved as a PNG in the cache dir under
        // the current time in milliseconds, and mOutputPath moves there so onDestroy's cache rule
        // covers it.
        if (isAutoCompress()) {
            String cachePath = FileUtil.getCacheDir(this) + "/"
                    + System.currentTimeMillis() + ".png";
            BitmapUtil.saveBitmap(BitmapUtil.loadBitmap(mLocalFile.getPath()), cachePath);
            mOutputPath = cachePath;
            _publishLocalPost(mOutputPath, mContent, mTitle, mCategory, mIsPublish, mBindTo, columnId,
                    mCoverImageSessionId);
        } else {
            _publishLocalPost(mOutputPath, mContent, mTitle, mCategory, mIsPublish, mBindTo, columnId,
                    mCoverImageSessionId);
        }
        Log.d(TAG, "mOutputPath:" + mOutputPath);
    }

    private void trimAndPublishVideoFile() {

        // While trimming is still running this only shows the dialog; trimVideoInBackground's
        // callback does the upload once the trim ends.
        if (isTrimVideoFinish) {
            _publishLocalPost(mOutputPath, mContent, mTitle, mCategory, mIsPublish, mBindTo,columnId,
                    mCoverImageSessionId);
        } else {
            mCutLoadingDlg.show();
        }
    }

    private void trimVideoInBackground() {
        TrimVideo trimVideo = new TrimVideo(getActivity());
        trimVideo.beginTrim(mLocalFile.getPath(), mStartTime, mEndTime, new TrimVideo.OnFinishListener() {

            @Override
            public void onFinish(String outputPath) {
                // If the activity is already finishing, any trimmed output is deleted and no state
                // changes.
                if (getActivity().isFinishing()) {
                    if (outputPath != null) {
                        new File(outputPath).delete();
                    }
                    return;
                }
                isTrimVideoFinish = true;
                mOutputPath = outputPath;
                // A null output means the trim failed; the alert's button closes the activity
                // through finishActivity(false).
                if (outputPath == null) {
                    mCutLoadingDlg.dismiss();
                    AlertDialogHelper.showAlertDialog(getActivity(), R.string.fail, R.string.fail,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishActivity(false);
                                }
                            });
                }else if(isEditFinish && mCutLoadingDlg.isShowing()){
                    mCutLoadingDlg.dismiss();
                    _publishLocalPost(mOutputPath, mContent, mTitle, mCategory, mIsPublish, mBindTo, columnId,
                            mCoverImageSessionId);
                }
            }
        });
    }

    private void _publishLocalPost(String file, String content, String dt_title,
            int category, int isPublish, String[] bindingTo, String columnId, String coverImageId) {
        // No callback is passed, so RESULT_OK is set and the activity finishes right after this
        // call returns.
        TaskUtil.publishLocalFile(this, new File(file), dt_title, content, category,
                isPublish, bindingTo, columnId, coverImageId);
        mResult = RESULT_OK;
        setResult(mResult);
        finishActivity(true);

    }
    /**
     * Builds a copy of u that keeps only the chars isEmoji accepts. Example: "hi" followed by 😀
     * (the surrogate pair 0xD83D 0xDE00) becomes "hi".
     */
    public static String removeEmoji(String u){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < u.length(); i++){
            char unicode = u.charAt(i);
            if(isEmoji(unicode)) {
                sb.append(unicode);
            }
        }
        return sb.toString();
    }
    /**
     * Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Because a char is never above
     * 0xFFFF, the last range never matches, so surrogate halves (and thus every character outside
     * the Basic Multilingual Plane) are rejected, along with 0xFFFE, 0xFFFF and the other control
     * chars.
     */
    private static boolean isEmoji(char codePoint) {  
        return codePoint == 0x0 ||  
                (codePoint == 0x9) ||  
                (codePoint == 0xA) ||  
                (codePoint == 0xD) ||  
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||  
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||  
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));  
    } 
}
