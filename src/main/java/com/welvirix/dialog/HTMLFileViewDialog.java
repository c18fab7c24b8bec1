/*
 * Shows camera media files in a swipeable full-screen pager, where each page is a zoomable photo
 * or a video thumbnail with a play button, and handles the edition bar's delete, download, edit
 * and share actions for the current item. instantiateItemView builds each page and setMenuActions
 * fills the bar for an item; the bar's taps arrive in mFuncRunner. Page building stores the latest
 * image key in mUrl, which the image share path later reads. The share paths reuse one loading
 * dialog, dlg, which is closed when this dialog starts or stops. Closing through dismiss first
 * tries to rejoin the camera network when the phone is not on it.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welvirix.activity.MomentsActivity;
import com.welvirix.activity.PlaybackVideoActivity;
import com.welvirix.activity.QuickPrettyActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.EditionBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.share.SocialShare;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.ConnectCamUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.TaskUtil;
import com.midenor.boss.ctrl.BossController;
import com.midenor.imageloader.ImageLoader;
import com.midenor.util.FileUtil;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class HTMLFileViewDialog extends PhotoViewBaseDialog<HTMLFile> {
    private Activity mContext;
    private WelvirixLoadingDialog dlg;
    /**
     * Set to true on each dismiss call; a successful camera reconnect checks it to decide whether
     * to run dismiss again.
     */
    private boolean isFinish = false;
    protected NetworkController mNetStatusReceiver;
    private Handler mHandler;
    private boolean isAutoLogin;

    private static final int EDIT_DELETE = 0;
    private static final int EDIT_PUBLISH = 1;
    private static final int EDIT_DOWNLOAD = 2;
    private static final int EDIT_RENAME = 3;
    private static final int EDIT_SHARE = 4;
    private static final int EDIT_CUT = 5;
    private static final int EDIT_IMAGE_SHARE = 6;

    public HTMLFileViewDialog(Activity context) {
        super(context);
        this.mContext = context;
        // Read once here, so a later change to the autologin preference does not change which
        // actions setMenuActions offers for this instance.
        isAutoLogin = PreferenceUtil.getBoolean("autologin", false);
    }

    public void setNetworkController(NetworkController mNetStatusReceiver) {
        this.mNetStatusReceiver = mNetStatusReceiver;
    }

    /**
     * SSID of the camera network to return to on close; while it is null, dismiss closes at once,
     * because connectCam finds no scan result equal to null.
     */
    private String cam_ssid;

    public void setCamSSID(String cam_ssid) {
        this.cam_ssid = cam_ssid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void closeLoading() {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    /**
     * Handles edition bar taps: titleOption is the action code given to addAction in
     * setMenuActions, and obj is the item passed to setCurObj, cast back to HTMLFile.
     */
    EditionBar.EditionFunctionRunner mFuncRunner = new EditionBar.EditionFunctionRunner() {

        @Override
        public void clickFunc(View v, int titleOption, Object obj) {
            final HTMLFile data = (HTMLFile) obj;
            // A one-item list, walked only by the download case.
            List<HTMLFile> list = new ArrayList<HTMLFile>();
            list.add(data);
            switch (titleOption) {
                case EDIT_DELETE:
                    AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint, R.string.sure_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The greedy pattern drops everything up to and including the
                                    // last "/DCIM/", so a big-file URL ending in
                                    // "/DCIM/100MEDIA/IMG1.JPG" yields the relative path
                                    // "100MEDIA/IMG1.JPG" that is sent to deleteFileFromHtml.
                                    String deletePath = data.getBigFileUrl().replaceAll(".*/" + "DCIM" + "/", "");
                                    mBoss.deleteFileFromHtml(deletePath);
                                    // The item is removed from the pager right after
                                    // deleteFileFromHtml returns.
                                    removeItem(data);
                                }
                            });

                    break;
                case EDIT_DOWNLOAD:
                    for (HTMLFile file : list) {
                        TaskUtil.downloadHTMLFile(getContext(), file);
                    }
                    // The success hint is shown right after downloadHTMLFile returns for each
                    // item.
                    AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_success,
                            R.string.added_download_task);
                    break;
                case EDIT_SHARE:
                    // The loading dialog is not closed in this case; it stays until closeLoading
                    // is called or this dialog's onStart or onStop runs.
                    dlg = new WelvirixLoadingDialog(mContext, R.string.loading);
                    dlg.setCancelable(true);
                    dlg.show();
                    Intent intent = new Intent(getContext(),MomentsActivity.class);
                    intent.putExtra("htmlfileobject",data);
                    mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivity(intent);
                            }
                        });
                    break;
                case EDIT_CUT:
                    String url = data.getSamllFileUrl();
                    Intent intent2 = new Intent(mContext, QuickPrettyActivity.class);
                    intent2.putExtra("EXTRA_URL", url);
                    getContext().startActivity(intent2);
                    break;
                case EDIT_IMAGE_SHARE:
                    // mUrl is set only by instantiateItemView, so before any page is built this
                    // action does nothing.
                    if(!TextUtils.isEmpty(mUrl)){
                    	// The invite dialog reports the chosen target as pos, which _share maps to
                    	// a platform.
                    	final InviteFriendDialog mInviteFriendDialog = new InviteFriendDialog(mContext, R.string.wifi_direct_cam_share_moments);
            	    	mInviteFriendDialog.show();
            			mInviteFriendDialog.setClickFun(new InviteFriendDialog.DiaLogClickFun() {

            				@Override
            				public void onClick(int pos) {
            				    dlg = new WelvirixLoadingDialog(mContext, R.string.loading);
            		            dlg.setCancelable(true);
            				    dlg.show();
            					String lastWifi = PreferenceUtil.getString("lastWifiInLogin");
            					// When the phone is on a Wi-Fi network that is not a camera SSID,
            					// sharing starts at once. When there is no SSID or it is a camera
            					// network, the phone first rejoins the network saved under
            					// lastWifiInLogin, and sharing happens only after that succeeds.
            					if (NetworkUtil.getCurrentWifiSSID(
            							mContext) != null
            							&& !StringUtil2
            									.isWelvirixCamSSid(NetworkUtil.getCurrentWifiSSID(
            											mContext))) {
            					    _share(mUrl,pos);
            					} else {
            						mNetStatusReceiver.addConnectConfiguredWiFiTask(1,
            								lastWifi, "",
            								new NetworkController.OnModifyNetworkListener() {

            									@Override
            									public void onModifyNetwork(ErrCode errorCode, NetworkStatus status) {
            									    // The loading dialog is dismissed only while the
            									    // activity is still running, before the result is
            									    // acted on.
            									    if(!mContext.isFinishing() && dlg != null){
            									        dlg.dismiss();
            									    }
            										if (errorCode == ErrCode.SUCCESS) {
            											_share(mUrl,pos);
            										} else {
            											AlertDialogHelper.showWelvirixConnectCamFailedDialog(
            													mContext,
            													R.drawable.p_icon_warning,
            													mContext.getResources().getString(R.string.connect_camera_fail_dialog_hint), 0,
            													new WelvirixConnectCamFailedDialog.OnBtnClick() {

            														@Override
            														public void onSettings() {
																
																		// Opens the system Wi-Fi settings so the user can
																		// join a network by hand.
																		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
																		mContext.startActivity(intent);
																	}

            														@Override
            														public void onPwdBtn() {
																	
            														}

            													});
            										}

            									}

            								});
            					}

            				}
            			});
                    }
                    break;
            }
        }

        @Override
        public void clickBack(View v) {
            // Back goes through this class's dismiss, so it too may start a camera reconnect
            // before the dialog closes.
            isFinish = true;
            dismiss();
        }

        @Override
        public void clickRightTopButton(View v, Object obj) {

        }
    };
    PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onCancel(Platform platform, int action) {

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {

        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }
    };
    private BossController mBoss = new BossController();

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any loading dialog left from a share flow whenever this dialog starts or stops.
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    @Override
    protected void setMenuActions(EditionBar editionBar, HTMLFile data) {
        // Actions are cleared before adding, so the bar shows only the ones chosen for this item.
        editionBar.resetActions();
        editionBar.setCurObj(data);
        editionBar.addAction(R.drawable.sl_action_delete, R.string.delete, EDIT_DELETE);
        editionBar.addAction(R.drawable.sl_action_download, R.string.download, EDIT_DOWNLOAD);
        // Edit is offered only for videos (type 0) that have a small-file URL, and only when
        // autologin was on at construction; delete and download are always offered.
        if (data.getType() == 0 && data.getSamllFileUrl() != null && isAutoLogin) {
            editionBar.addAction(R.drawable.sl_action_cut, R.string.title_edit, EDIT_CUT);
        }
        editionBar.setFuncRunner(mFuncRunner);
    }
    /**
     * Image key of the most recently built page, in the form url_flag.size; the image share path
     * passes it to _share.
     */
    private String mUrl;

    @Override
    protected View instantiateItemView(ViewGroup container, HTMLFile value) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_photopager, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_view);
        final ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);
        final ImageView iv_media_loading = (ImageView) view.findViewById(R.id.iv_media_loading);
        iv_media_loading.setVisibility(View.GONE);
        // Types other than 0 and 1 leave org_url null and the flag false, and change neither the
        // play button nor zoom.
        String org_url = null;
        boolean orgIsFromMeta = false;
        // type 0 is a video, type 1 a photo
        if (value.getType() == 0) {
            // A video prefers its thumbnail URL with the flag false, then its small-file URL, then
            // its big-file URL, both of the latter with the flag true.
            if (!StringUtil.isNon(value.getThmUrl())) {
                org_url = value.getThmUrl();
                orgIsFromMeta = false;
            } else if (!StringUtil.isNon(value.getSamllFileUrl())) {
                org_url = value.getSamllFileUrl();
                orgIsFromMeta = true;
            } else {
                org_url = value.getBigFileUrl();
                orgIsFromMeta = true;
            }
            iv_play.setVisibility(View.VISIBLE);
            iv_play.setOnClickListener(new OnClickPlayListener(value));
            photoView.setZoomable(false);

        } else if (value.getType() == 1) {
            // A photo uses its small-file URL, or its big-file URL when that is empty; the flag
            // stays false in both cases.
            if (!StringUtil.isNon(value.getSamllFileUrl())) {
                org_url = value.getSamllFileUrl();
                orgIsFromMeta = false;
            } else {
                org_url = value.getBigFileUrl();
                orgIsFromMeta = false;
            }

            String s = value.getBigFileUrl();
            s = s + "_" + "true";
			s = s + "." + value.getSize();
			
            iv_play.setVisibility(View.GONE);
            photoView.setZoomable(true);
        }
        
        // Example: a photo with small URL ".../s.jpg" and size 2048 gives ".../s.jpg_false.2048";
        // the same string is passed to bind as its fourth argument.
        mUrl = org_url + "_" + orgIsFromMeta + "." + value.getSize();
        
        WelvirixApp.getInstance().getImageLoader()
                .bind(photoView, org_url, R.drawable.shape_rect_trans0, org_url + "_" + orgIsFromMeta + "." + value.getSize(), true,
                        new ImageLoader.BindStateListener() {
                            @Override
                            public void bindState(ImageLoader.BindResult bindResult) {
                                if (bindResult == ImageLoader.BindResult.LOADING) {
                                    // The spinner is started only when no animation is attached,
                                    // so repeated LOADING reports do not restart it.
                                    if (iv_media_loading.getAnimation() == null) {
                                        iv_media_loading.startAnimation(anim());
                                    }
                                    iv_media_loading.setVisibility(View.VISIBLE);
                                } else {
                                    // Any non-LOADING result also shows the compress hint toast,
                                    // but only until the preference flag is saved as true right
                                    // after.
                                    if(!PreferenceUtil.getBoolean("FIRST_TO_SHOW_WIFI_DIRECT_IMAGE_COMPRESS_HINT",false)){
                                        Toast.makeText(mContext, R.string.wifi_direct_cam_image_compress_hint, Toast.LENGTH_SHORT).show();
                                        PreferenceUtil.putBoolean("FIRST_TO_SHOW_WIFI_DIRECT_IMAGE_COMPRESS_HINT",true);
                                    }
                                    
                                    iv_media_loading.setVisibility(View.GONE);
                                    iv_media_loading.clearAnimation();
                                }

                            }
                        });

        photoView.setVisibility(View.VISIBLE);
        // A tap on the image calls popPushMenu.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                popPushMenu();
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public void dismiss() {
        // Set first so that a later successful reconnect knows to retry closing.
        isFinish = true;
        // Android reports the SSID wrapped in quotes, so they are stripped before comparing. While
        // the SSIDs differ and the camera is in the scan list, the dialog stays open for the
        // reconnect; otherwise it closes.
        String curSsid = NetworkUtil.getCurrentWifiSSID(mContext);
        if (cam_ssid == null || curSsid == null
                || !cam_ssid.equals(curSsid
                        .replace("\"", ""))) {
            // A true result means a reconnect was started; the dialog then stays open until
            // onSuccess calls dismiss again or onFailed closes it.
            if (!connectCam()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }

    /**
     * Returns whether the camera SSID appeared in the scan list. Only the first match is used, and
     * dismiss closes at once without one.
     */
    private boolean connectCam() {
        List<ScanResult> scanedWifiList = NetworkUtil.getScanedWifi(mContext);
        boolean isFind = false;
        for (ScanResult item : scanedWifiList) {
            if (item.SSID.equals(cam_ssid)) {
                final ConnectCamUtil mConnectCamUtil = new ConnectCamUtil(
                        mContext, mNetStatusReceiver, item);
                mConnectCamUtil.setStatusLs(new ConnectCamUtil.OnStatusRes() {

                    @Override
                    public void onSuccess() {
                        mConnectCamUtil.closeLoadingDialog();
                        // Re-entering dismiss rechecks the SSID; once the phone is on the camera
                        // network, it falls to the else branch and closes.
                        if (isFinish) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailed() {
                        mConnectCamUtil.closeLoadingDialog();
                        // Calls the base dismiss directly, skipping this class's dismiss so that
                        // no new reconnect is started.
                        HTMLFileViewDialog.super.dismiss();
                    }
                });
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    private class OnClickPlayListener implements View.OnClickListener {
        HTMLFile mFile;

        public OnClickPlayListener(HTMLFile file) {
            mFile = file;
        }

        @Override
        public void onClick(View v) {
            // A copy already saved under the download path, named by generateSaveFileName, is
            // played from that local path; otherwise the HTMLFile itself is passed under
            // htmlfileobject.
            String downloadFilepath = FileUtil.getDownloadPath() + "/" + mFile.generateSaveFileName();
            File file = new File(downloadFilepath);
            if (file.exists() && file.isFile()) {
                Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
                intent.putExtra("localobject", downloadFilepath);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
                intent.putExtra("htmlfileobject", mFile);
                getContext().startActivity(intent);
            }
        }

    }

    private Animation anim() {
        // Turns once about the view's center every 1000 ms at constant speed, repeating until
        // clearAnimation is called.
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        return mRotateAnimation;
    }
    
    /**
     * pos 0 shares to WechatMoments, 1 to Wechat, 2 to QZone and 3 to SinaWeibo; any other value
     * does nothing. Results are reported to mPlatformActionListener.
     */
    private void _share(String path, int pos) {
    	switch (pos) {
		case 0:
			SocialShare ss = new SocialShare();
			ss.shareWifiDirectMomentsToPlatForm(
					mContext, path, WechatMoments.NAME,
					mPlatformActionListener);
			break;
		case 1:
			SocialShare ss3 = new SocialShare();
			ss3.shareWifiDirectMomentsToPlatForm(
					mContext, path, Wechat.NAME,
					mPlatformActionListener);
			break;
		case 2:
			SocialShare ss2 = new SocialShare();
			ss2.shareWifiDirectMomentsToPlatForm(
					mContext, path, QZone.NAME,
					mPlatformActionListener);
			break;
		case 3:
			SocialShare ss1 = new SocialShare();
			ss1.shareWifiDirectMomentsToPlatForm(
					mContext, path, SinaWeibo.NAME,
					mPlatformActionListener);
			break;
		default:
			break;
		}
    }
}
