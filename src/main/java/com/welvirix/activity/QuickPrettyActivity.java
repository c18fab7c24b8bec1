/*
 * Shows a video given as a local path or a URL, gathers clip and grid selections from the base
 * class callbacks, and opens MixPrettyActivity with them. onCreate records the current Wi-Fi SSID
 * when the gateway address equals a fixed value. If that gateway is gone on resume, onResume shows
 * a non-cancelable dialog while NetworkController reconnects and then finishes the activity.
 * Thumbnails come from VideoThumbCreator one at a time, gated by isLoadSnapshot, which the finish
 * listener clears. The grid getSnapshot stores the adapter, list and view so that onfindShot3 can
 * later fill in the last grid item.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.welvirix.adapter.VideoAdapter;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.model.VideoGridViewItem;
import com.midenor.cloud.model.PeriodTime;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.SnapshotInfo;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;
import com.studioirregular.dragsortgridview.DragSortGridView;

import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;

public class QuickPrettyActivity extends QuickPrettyBaseActivity {

    private static final String TAG = "QuickPrettyActivity";

    private ArrayList<PeriodTime> mList = null;
    private ArrayList<VideoGridViewItem> mVideoList = null;
    private String videoFileId = null;

    private VideoThumbCreator mThumbCreator;
    /**
     * Maps whole seconds to the image views passed to getVideoThumbnail; a later view for the same
     * second replaces the earlier one.
     */
    private Map<Integer, ImageView> mImageViewBinding = null;

    /**
     * True while a thumbnail is being created; getSnapshot ignores new requests until
     * mOnFinishListener resets it.
     */
    private boolean isLoadSnapshot = false;
    private ArrayList<VideoGridViewItem> vgviList;
    protected NetworkController mNetCtrl;
    private String mConnectedCamSsid = null;

    private DragSortGridView dsGridView;
    /**
     * Whole seconds of the latest thumbnail request, passed to MixPrettyActivity as "second".
     */
    private int Second;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mImageViewBinding = new HashMap<Integer, ImageView>();
        mNetCtrl = new NetworkController();
        Intent intent = getIntent();
        if (intent != null) {
            // "localobject" wins; "EXTRA_URL" is used only when it is absent.
            String LocalFilePath = getIntent().getExtras().getString("localobject");
            String urlFilePath = getIntent().getExtras().getString(
                    "EXTRA_URL");
            if(LocalFilePath == null){
                LocalFilePath = urlFilePath;
            }
            setVideoUri(LocalFilePath);
            mThumbCreator = new VideoThumbCreator(this,LocalFilePath);
        }
        // remember the camera's Wi-Fi so it can be reconnected on resume
        if(NetworkUtil.getGatewayAddress(this) == 19572928){
            mConnectedCamSsid = NetworkUtil.getCurrentWifiSSID(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mNetCtrl.unRegisterMessageDetection(getActivity());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mNetCtrl.registerMessageDetection(getActivity(),null);
        // Runs only when an SSID was recorded and the gateway has changed; the activity finishes
        // after the attempt whatever the error code.
        if(mConnectedCamSsid != null && NetworkUtil.getGatewayAddress(this) != 19572928){
            final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.connect_to_camera);
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            mNetCtrl.addConnectConfiguredWiFiTask(2, mConnectedCamSsid, new NetworkController.OnModifyNetworkListener() {
                @Override
                public void onModifyNetwork(ErrCode errorCode, NetworkStatus status) {
                    dlg.dismiss();
                    finish();
                    if(errorCode == ErrCode.SUCCESS){
                       
                    }
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Passes on the child's result code, such as MixPrettyActivity's from request 9999, as
        // this activity's own result.
        setResult(resultCode);
    }

    @Override
    public void onSelectMusic(ImageView iv) {
        Intent intent = new Intent(this, MixPrettyActivity.class);
        Bundle bundle = new Bundle();
        iv.setDrawingCacheEnabled(true);
        iv.setDrawingCacheEnabled(false);
        bundle.putInt("second", Second);
        bundle.putSerializable("PeriodTime", mList);
        bundle.putSerializable("NewVideoTask", mVideoList);
        intent.putExtra("mix_video_bundle", bundle);
        startActivityForResult(intent, 9999);
    }

    @Override
    public void onBeginTask(ArrayList<PeriodTime> list) {
        mList = list;
        if (videoFileId != null) {
            if (list == null || list.size() != 0) {

            }
        }else {

        }
    }

    @Override
    void getVideoThumbnail(ImageView iv, int msec) {
        // Integer division drops the fraction, e.g. 2500 ms maps to key 2.
        int sec = msec/1000;
        mImageViewBinding.put(sec, iv);
    }

    @Override
    void getSnapshot(ImageView iv, long msec) {
        // Example: msec 3000 gives createThumb 3,000,000 and sets Second to 3.
        long sec = msec*1000;
        Second = (int) (msec / 1000);
        if (!isLoadSnapshot) {
            isLoadSnapshot = true;
            mThumbCreator.createThumb(iv, sec, -1, -1, mOnFinishListener);
        }
    }

    @Override
    public void onNewBeginTask(ArrayList<VideoGridViewItem> list) {
        mVideoList = list;
        if (videoFileId != null) {
            if (list == null || list.size() != 0) {

            }
        }else {
        }
    }
    VideoThumbCreator.OnFinishListener mOnFinishListener = new VideoThumbCreator.OnFinishListener() {
        
        @Override
        public void onFinish(ImageView iv, String outputPath) {
            isLoadSnapshot = false;
        }
    };
    int gridcursec=0;
    private VideoAdapter gridAdapter = null;

    @Override
    String getSnapshot(VideoAdapter adapter, int msec,
            ArrayList<VideoGridViewItem> vgviList, DragSortGridView mGridView) {
        // Only records the request and its targets for onfindShot3 and always returns null.
        int  sec = msec/1000;
        gridcursec = sec;
        gridAdapter = adapter;
        this.vgviList = vgviList;
        this.dsGridView = mGridView;
        return null;
    }

    /**
     * On success with a matching time, sets the last grid item's drawable to the download URL and
     * refreshes that item 200 ms later, posted on the grid view. Otherwise it calls getSnapshot
     * with gridcursec*1000, which again yields the same second (e.g. 4 gives 4000 gives 4) and
     * re-stores the same references.
     */
    NetDiskController.OnFindVideoSnapshotInfoListener onfindShot3 = new NetDiskController.OnFindVideoSnapshotInfoListener() {
        @Override
        public void onFindVideoSnapshotInfo(int errcode,
                final SnapshotInfo info) {
            isLoadSnapshot = false;
            if (errcode == 1) {
                int sec = info.getTime();
                if(sec==gridcursec){
                    // Requires vgviList to be non-empty; the snapshot always goes to its last
                    // item.
                    VideoGridViewItem item = vgviList.get(vgviList.size()-1);
                    System.out.println("vgviList.size"+vgviList.size());
                    info.getSnapshotType();
                    info.getDownloadUrl();
                     item.setDrawable(info.getDownloadUrl());
                     int position = vgviList.size()-1;
                     vgviList.set(position, item);
                     dsGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.updateItemView(vgviList.size()-1);
                        }
                    }, 200);

                  }else{
                    getSnapshot(gridAdapter,gridcursec*1000,
                            vgviList,dsGridView);
                  }
    
              } else {
                  getSnapshot(gridAdapter,gridcursec*1000,
                          vgviList,dsGridView);
              }
        }
    };

}
