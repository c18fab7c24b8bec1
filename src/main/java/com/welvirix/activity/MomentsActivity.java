/*
 * Shows a "moments" result for a camera clip and lets the user regenerate it or share it to one of
 * four social platforms. The clip comes from the intent as an HTMLFile or a local File. onCreate
 * takes the Wi-Fi SSID that is current at launch as the camera's network. initView then builds the
 * title bar and a MomentsBar whose load callbacks switch the title's right button off and on. The
 * back and change buttons act at once only on that network; otherwise connectCam rejoins it first.
 * Sharing may switch to the network saved under "lastWifiInLogin" before _share runs.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welvirix.adapter.MomentsAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.MomentsBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.InviteFriendDialog;
import com.welvirix.share.SocialShare;
import com.welvirix.util.ConnectCamUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.util.NetworkUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.HashMap;

public class MomentsActivity extends BaseActivity {

  private ViewGroup rl_title_container;
  private ViewGroup rl_list_container;

  private TitleBar mTitleBar;
  private MomentsBar mMomentsBar;
  private ImageView iv1;

  private View view;
  private HTMLFile mHTMLFile = null;
  private File mLocalFile;

  /**
   * Set by the title button before any reconnect: true makes a successful reconnect finish the
   * screen, false makes it refresh the moments.
   */
  private boolean isFinish = false;
  /**
   * SSID that was current when the screen opened, with quotes stripped; if it is null, isOnCamWifi
   * is false and connectCam finds no match.
   */
  private String cam_ssid;
  /**
   * True after a switch for sharing succeeds; false after that switch fails or after the camera
   * network is rejoined.
   */
  private boolean isConnectInternet = false;
  /**
   * Loading dialog for sharing; onResume dismisses it, so it closes when the user comes back from
   * the share screen or from Wi-Fi settings.
   */
  private WelvirixLoadingDialog dlg;

  /**
   * Scan entry whose SSID equals cam_ssid, handed to ConnectCamUtil.
   */
  private ScanResult mScanResult;
  /**
   * Registered in onResume and unregistered in onDestroy; it also runs the queued network switches
   * used by sharing.
   */
  protected NetworkController mNetStatusReceiver;
  private InviteFriendDialog mInviteFriendDialog;

  //监听网络状况
  private NetworkController.OnNetworkStateChangeListener onNetStatusChange = new NetworkController.OnNetworkStateChangeListener() {

    @Override
    public void onNetworkChange(NetworkStatus mNetStatus) {
    }
  };

  /**
   * Option 0 is the left back button and option 2 the right "change one" button; other options are
   * ignored.
   */
  private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

    @Override
    public void clickFunc(View v, int titleOption) {
      switch (titleOption) {
      case 0: // left: back
        isFinish = true;
        // Off the camera network, the reconnect's onSuccess does the finishing instead, because
        // isFinish was set to true just above.
        if (isOnCamWifi()) {           
          finish();
        } else {
          connectCam();
        }
        break;
      case 2: // right: change one
        isFinish = false;
        // Refreshes at once only on the camera network; otherwise onSuccess refreshes, because
        // isFinish is false.
        if (isOnCamWifi()) {           
          mMomentsBar.refreshMomentsData();
        } else {
          connectCam();
        }
        break;
      }
    }

  };

 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    view = LayoutInflater.from(this).inflate(R.layout.activity_select_cover,
        null);
    setContentView(view);

    // Both extras are read from the same bundle, so the intent must carry extras; at least one of
    // the two objects must be present for the MomentsBar calls below.
    mHTMLFile = (HTMLFile) this.getIntent().getExtras()
        .getSerializable("htmlfileobject");
    mLocalFile = (File) this.getIntent().getExtras()
        .getSerializable("localfileobject");

    // Android may report the SSID in quotes, so "\"CAM1\"" is stored as CAM1, the form isOnCamWifi
    // compares against.
    cam_ssid = NetworkUtil.getCurrentWifiSSID(this);
    if (cam_ssid != null) {
      cam_ssid = cam_ssid.replace("\"", "");
    }
    mNetStatusReceiver = new NetworkController();

    initView();

  }

  private void initView() {
    rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
    rl_list_container = (ViewGroup) findViewById(R.id.rl_list_container);
    iv1 = (ImageView) findViewById(R.id.iv1);

    mTitleBar = new TitleBar(this);
    mTitleBar.attachTitleBar(rl_title_container);
    mTitleBar.setTitleBarRunner(runner);
    mTitleBar.setLeftIconRes(R.drawable.sl_pretty_title_round_back);
    mTitleBar.setTitle(R.string.wifi_direct_cam_moments, false);
    mTitleBar.setRightText(R.string.wifi_direct_cam_moments_change_one);
    mTitleBar.setRightEnable(false);

    if (mHTMLFile != null) {
      mMomentsBar = new MomentsBar(getActivity(), mHTMLFile);
    }

    // When both extras are present, the local file wins because it is assigned second.
    if (mLocalFile != null) {
      mMomentsBar = new MomentsBar(getActivity(), mLocalFile);
    }

    mMomentsBar.setImageView(iv1);

    mMomentsBar.initData();
    // init turns the right button off while data loads and inited turns it back on, so "change
    // one" cannot be pressed during a load.
    mMomentsBar.setDataInitedListener(new MomentsBar.DataInitedListener() {
      @Override
      public void inited() {

        mTitleBar.setRightEnable(true);
      }

      @Override
      public void init() {
        mTitleBar.setRightEnable(false);
      }
    });

    mMomentsBar.setOnFuncClickListener(new MomentsAdapter.OnFuncClickListener() {
      @Override
      public void onSharePath(final String path) {

       mInviteFriendDialog = new InviteFriendDialog(MomentsActivity.this, R.string.wifi_direct_cam_share_moments);
       mInviteFriendDialog.show();
       mInviteFriendDialog.setClickFun(new InviteFriendDialog.DiaLogClickFun() {

         @Override
         public void onClick(final int pos) {
           // Shown before any network switch; onResume dismisses it after the share or settings
           // screen returns.
           dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
           dlg.setCancelable(true);
           dlg.show();
           String last_ssid = PreferenceUtil.getString("lastWifiInLogin");
           // Three paths: on a camera SSID, switch to the saved network first; on any other SSID,
           // share at once; with no SSID known, also switch first.
           if(NetworkUtil.getCurrentWifiSSID(MomentsActivity.this) != null ){
             if (StringUtil2.isWelvirixCamSSid(NetworkUtil.getCurrentWifiSSID(MomentsActivity.this))) {
               mNetStatusReceiver.addConnectConfiguredWiFiTask(1,  last_ssid, cam_ssid,
                 new NetworkController.OnModifyNetworkListener() {       
                   @Override
                   public void onModifyNetwork(ErrCode err, NetworkStatus status) {
                     // Only a successful switch shares; a failure opens the system Wi-Fi settings
                     // so the user can pick a network by hand.
                     if(err == ErrCode.SUCCESS){
                       isConnectInternet = true;
                       _share(path, pos);

                     }else{
                       isConnectInternet = false;
                       Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                       getActivity().startActivity(intent);    
                     }
                   }
                 });

             }else{
               _share(path, pos);
             }
           }else{
             mNetStatusReceiver.addConnectConfiguredWiFiTask(1,  last_ssid, cam_ssid,
                 new NetworkController.OnModifyNetworkListener() {       
                   @Override
                   public void onModifyNetwork(ErrCode err, NetworkStatus status) {
                     if(err == ErrCode.SUCCESS){
                       isConnectInternet = true;
                       _share(path, pos);
                       
                     }else{
                       isConnectInternet = false;
                       Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                       getActivity().startActivity(intent);               
                     }
                   }
                 });
             
           }       
         }
       });
      }
    });
    rl_list_container.addView(mMomentsBar.getContentView());

  }

  @Override
  protected void onResume() {
    super.onResume();

    // Registering in onResume pairs with the unregister in onDestroy.
    mNetStatusReceiver.registerMessageDetection(this,
        onNetStatusChange);
    
    if(dlg != null){
      dlg.dismiss();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    mNetStatusReceiver.unRegisterMessageDetection(this);

    // Makes a reconnect still running from the title's back finish rather than refresh the
    // moments.
    isFinish = true;
    if (isOnCamWifi()) {           
      finish();
    } else if (cam_ssid != null) {
      // The screen is gone and its receiver with it: the phone just goes back to the camera's
      // saved network, with no dialog or callback of this screen's.
      NetworkUtil.connectConfiguredWifi(getApplicationContext(), cam_ssid);
    }

  }

  /**
   * Strips quotes from the live SSID before comparing; for example, cam_ssid CAM1 and a current
   * "\"CAM1\"" give true.
   */
  private boolean isOnCamWifi() {
    String ssid = NetworkUtil.getCurrentWifiSSID(MomentsActivity.this);
    return cam_ssid != null && ssid != null && cam_ssid.equals(ssid.replace("\"", ""));
  }

  /**
   * Searches the latest scan list for the first entry whose SSID equals cam_ssid and stops there;
   * if none matches, nothing happens and no message is shown.
   */
  private void connectCam() {

    for (ScanResult item : NetworkUtil.getScanedWifi(getActivity())) {
      if (item.SSID.equals(cam_ssid)) {
        mScanResult = item;
        final ConnectCamUtil mConnectCamUtil = new ConnectCamUtil(getActivity(), mNetStatusReceiver, mScanResult);
        mConnectCamUtil.setStatusLs(new ConnectCamUtil.OnStatusRes() {

          @Override
          public void onSuccess() {

            // Once the camera network is back, the remote camera session is restarted before the
            // screen finishes or refreshes.
            isConnectInternet = false;

            WelvirixApp.getInstance().getRemoteCam().startSession();       

            if (isFinish) {
              finish();
            } else {
              mMomentsBar.refreshMomentsData();
         
            }
            // The loading dialog is closed only while the activity is not finishing; when isFinish
            // caused finish() above, it is left to go with the window.
            if(!getActivity().isFinishing()){
              mConnectCamUtil.closeLoadingDialog();
            }
          }

          @Override
          public void onFailed() {
            Toast.makeText(MomentsActivity.this.getActivity(), R.string.connect_camera_fail, Toast.LENGTH_SHORT).show();

            if(!getActivity().isFinishing()){
              mConnectCamUtil.closeLoadingDialog();
            }      
          }
        });

        break;
      }

    }
  }
  
  /**
   * Every callback is empty, so share results, errors and cancels are not reported to the user.
   */
  PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

    @Override
    public void onError(Platform platform, int action, Throwable t) {
    }
    
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {       
    }
    

    @Override
    public void onCancel(Platform platform, int action) {
    }
  };
  
  /**
   * Maps the dialog position to a platform: 0 is WechatMoments, 1 Wechat, 2 QZone and 3 SinaWeibo.
   * For example, pos 2 shares path to QZone.NAME; any other position shares nothing.
   */
  private void _share(String path, int pos) {

    switch (pos) {
    case 0:

      SocialShare ss = new SocialShare();
      ss.shareWifiDirectMomentsToPlatForm(getActivity(), path, WechatMoments.NAME, mPlatformActionListener);
      break;
    case 1:

      SocialShare ss1 = new SocialShare();
      ss1.shareWifiDirectMomentsToPlatForm(getActivity(), path, Wechat.NAME, mPlatformActionListener);
      break;
    case 2:

      SocialShare ss2 = new SocialShare();
      ss2.shareWifiDirectMomentsToPlatForm(getActivity(), path, QZone.NAME, mPlatformActionListener);
      break;
    case 3:

      SocialShare ss3 = new SocialShare();
      ss3.shareWifiDirectMomentsToPlatForm(getActivity(), path, SinaWeibo.NAME, mPlatformActionListener);
      break;

    }


  }
}
