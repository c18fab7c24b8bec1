/*
 * Shows the files of an A9 camera reached over a direct WiFi link and lets the user view, delete
 * or download them. The list itself lives in the base class's GroupListJsonFileBar. Tapping an
 * item opens an HTMLFileViewDialog on that file, and closing the dialog reloads or re-inits the
 * list. Deletion works as a queue: confirming copies the selected files into deletingList, shows
 * deletingdlg and calls loadDeltingProcess, which sends one delete through mBoss. The
 * onDelMediaFile callback on mMWReceiverAdapter then either advances the queue or ends it.
 * Downloads are handed to TaskUtil and tracked in the task dialog.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.GroupListJsonFileBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.HTMLFileViewDialog;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.util.TaskUtil;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.QuickAction;
import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.task.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fills in the base class's two hooks, initTitleBar and popupHTMLEditionBar, and installs the item
 * click listener and the camera controller in onCreate.
 */
public class A9WifiDirectFilesActivity extends A9WifiDirectFilesBaseActivity {

    private static final String TAG = "WifiDirectHomeActivity";
    /**
     * Action ids for the QuickAction menu built in popupFilterMenu. onFileterMenuClick switches on
     * these ids, so each must stay distinct.
     */
    private static final int FILTER_MENU_REG_CAM = 0;
    private static final int FILTER_MENU_EXIT = 1;
    private static final int FILTER_MENU_CAM_SETTING = 2;

    private DownloadManager downloadManager;
    TitleBar mTitleBar;

    private boolean bShowCamLoginFailWarnning;

    private BossController mBoss;
    private DeviceInfo mDeviceInfo;

    private HTMLFileViewDialog mPhotoViewBar;

    /**
     * Progress dialog for a deletion run. Whether it is showing is what lets loadDeltingProcess
     * keep going, so it also serves as the run's active flag.
     */
    WelvirixLoadingDialog deletingdlg;

    /**
     * Queue of files still to delete, with index 0 sent next. Each file is removed as soon as its
     * delete is sent, so the count shown in the dialog is the number of files not yet sent.
     */
    private List<HTMLFile> deletingList;

    private SavedWiFiData mSaveWifiData;

    /**
     * Opens the full-size viewer on the tapped file. The viewer gets the bar's whole flat list, so
     * the tapped file's index is found again in that list by matching getBigFileUrl. If no entry
     * matches, the viewer starts at 0.
     */
    private GroupListBaseAdapter.OnItemClickListener onHTMLFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {
		@Override
        public void onItemClick(GroupViewItem data, int pos) {
            HTMLFile file = (HTMLFile) data.files.get(pos);

            // Refreshing is stopped, as onPause does, before the current list is handed to the
            // viewer.
            getHTMLFileBar().forceStopRefreshing();

            // Only one viewer is kept: an open one is dismissed before mPhotoViewBar is replaced,
            // and its own dismiss listener still runs.
            if (mPhotoViewBar != null && mPhotoViewBar.isShowing()) {
                mPhotoViewBar.dismiss();
            }
            mPhotoViewBar = new HTMLFileViewDialog(getActivity());
            mPhotoViewBar.show();

            int postion = 0;

            List<HTMLFile> datas = getHTMLFileBar().getListData();
            // Example: if the tapped file is the third entry in the flat list, the loop breaks
            // with postion 2 and the viewer opens there.
            for (int i = 0; i < datas.size(); i++) {
                HTMLFile f = datas.get(i);
                if (f.getBigFileUrl().equals(file.getBigFileUrl())) {
                    postion = i;
                    break;
                }
            }

            mPhotoViewBar.playPhotos(getHTMLFileBar().getListData(), postion);
            mPhotoViewBar.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    HTMLFileViewDialog photoViewDlg = (HTMLFileViewDialog) dialog;
                    // A viewer that reports modified data forces a full reloadDatas; otherwise
                    // initData is called instead.
                    if (photoViewDlg.isModifiedData()) {
                        getHTMLFileBar().reloadDatas();
                    } else {
                        getHTMLFileBar().initData();
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        bShowCamLoginFailWarnning = true;

        // Created once here and reused for every deletion run.
        deletingdlg = new WelvirixLoadingDialog(this, R.string.deleting);
        deletingList = new ArrayList<HTMLFile>();

        downloadManager = WelvirixApp.getInstance().getDownloadManager();
        setOnItemClickListener(onHTMLFileItemClick);

        // The controller reports its replies to mMWReceiverAdapter, whose only non-empty callback
        // is onDelMediaFile.
        mBoss = new BossController(mMWReceiverAdapter);

        // Starts the download service by action name with task_type 0 and cmd_type 2 as extras;
        // setPackage limits the match to this app's own package.
        Intent service = new Intent("com.galdetec.download.services.IDownloadService");

        service.putExtra("task_type", 0);
        service.putExtra("cmd_type", 2);
        service.setPackage(getPackageName());
        startService(service);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void initTitleBar(ViewGroup vp) {
        mTitleBar = new TitleBar(this);
        mTitleBar.attachTitleBar(vp);
        mTitleBar.setTitle(R.string.cam_files, false);

        mTitleBar.setRightIconRes(R.color.trans0);
        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.trans0));
        mTitleBar.showUploadIcon();

        mTitleBar.setTitleBarRunner(runner);
    }

    /**
     * Handles title bar clicks with two independent checks that both run on every click:
     * titleOption 0 finishes the activity, and a view with id rl_upload opens the task dialog.
     */
    private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        @Override
        public void clickFunc(View v, int titleOption) {
            switch (titleOption) {
                case 0:
                    finish();
                    break;
            }
            switch (v.getId()) {
                case R.id.rl_upload:
                    showTaskDialog();
                    break;
            }
        }
    };

    /**
     * Exit reconnects WiFi through ActivityUtil.connectAppositeWifi, passing the SSID currently
     * joined, then opens WelcomeActivity and finishes this screen. The settings item passes
     * mDeviceInfo as the EXTRA_DIRECTCAM_INFO_OBJECT extra.
     */
    private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            switch (actionId) {
                case FILTER_MENU_REG_CAM:
                    gotoRegCam();
                    break;
                case FILTER_MENU_EXIT:
                    ActivityUtil.connectAppositeWifi(
                            A9WifiDirectFilesActivity.this,
                            NetworkUtil
                                    .getCurrentWifiSSID(A9WifiDirectFilesActivity.this));
                    Intent intent = new Intent(A9WifiDirectFilesActivity.this,
                            WelcomeActivity.class);
                    A9WifiDirectFilesActivity.this.startActivity(intent);
                    A9WifiDirectFilesActivity.this.finish();
                    break;
                case FILTER_MENU_CAM_SETTING:
                    Intent it = new Intent(getActivity(),
                            WifiDirectCamSettingActivity.class);
                    it.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mDeviceInfo);
                    A9WifiDirectFilesActivity.this.startActivity(it);
                    break;
            }
        }
    };

    /**
     * Items are added in the order register, settings, disconnect, but their ids, not their
     * positions, decide the action, so the order can change without touching the listener.
     */
    private void popupFilterMenu(View v) {
        QuickAction quickAction = new QuickAction(getActivity(),
                2);
        quickAction.addActionItem(new ActionItem(FILTER_MENU_REG_CAM,
                getString(R.string.register_camera)));
        quickAction.addActionItem(new ActionItem(FILTER_MENU_CAM_SETTING,
                getString(R.string.cam_setting)));
        quickAction.addActionItem(new ActionItem(FILTER_MENU_EXIT,
                getString(R.string.disconnect_cam)));
        quickAction.show(v);
        quickAction.setOnActionItemClickListener(onFileterMenuClick);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats the stop already done in the base onPause.
        getHTMLFileBar().forceStopRefreshing();

    }

    /**
     * Registration needs three checks to pass in order: auto-login stored in preferences, camera
     * info present in mDeviceInfo, and a model name from the fixed list. If any check fails, a
     * fail dialog is shown and the method returns.
     */
    private void gotoRegCam() {
        boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
        if (!bAutoLogin) {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(),
                    R.string.no_login_account);
            return;

        } else if (mDeviceInfo == null) {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(),
                    R.string.read_cam_info_fail);
            return;
        }

        String modulename = mDeviceInfo.getModelName();
        mDeviceInfo.getVersionInt();

        // Model names are compared exactly, with case, against this fixed list.
        if ((modulename.equals("Ghost S")
                || modulename.equals("Drift HD GHOST")
                || modulename.equals("Stealth 2")
                || modulename.equals("HD Spider")
                || modulename.equals("Toshiba A10") || modulename
                    .equals("X1"))) {

            Intent intent = new Intent(getActivity(), RegisterCamActivity.class);
            startActivity(intent);
        } else {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(),
                    R.string.not_support_this_function);
            return;
        }
    }

    /**
     * Listener given to mBoss. Every callback except onDelMediaFile is empty, so replies to other
     * commands are ignored by this screen.
     */
    private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter() {

        @Override
        public void onResponseError(int nError) {

        }

        @Override
        public void onStartRecordVideo(int ret) {

        }

        @Override
        public void onStopRecordVideo(boolean bSuccess) {

        }

        @Override
        public void onDealtResponse(boolean bSuccess) {

        }

        @Override
        public void onStartCapture(boolean bSuccess) {

        }

        @Override
        public void onStartConShoot(boolean bSuccess) {

        }

        @Override
        public void onStopConShoot(boolean bSuccess) {

        }

        @Override
        public void onEnableDLNA(boolean bSuccess, int err) {

        }

        @Override
        public void onListFile(int err, List<CamFile> list) {

        }

        // Called once for each delete sent from loadDeltingProcess, so files go to the camera
        // strictly one at a time. An err value of 1 counts as success.
        @Override
        public void onDelMediaFile(int err) {
            // a refused delete ends the run and reloads the list
            if (err != 1) {
                deletingdlg.dismiss();
                deletingList.clear();
                getHTMLFileBar().reloadDatas();
                return;
            }
            // continue with the next file in the deletion queue
            loadDeltingProcess();

        }

        @Override
        public void onDeleteFile(boolean bSuccess) {

        }

        @Override
        public void onSetGenMicSen(int err, int value) {

        }

        @Override
        public void onSetGenDate(int err) {

        }

        @Override
        public void onSetGenCameraOff(int err, int value) {

        }

        @Override
        public void onSetGenRotaingLens(int err, int value) {

        }

        @Override
        public void onSetGenLEDIndicator(int err, int value) {

        }

        @Override
        public void onSetGenBeep(int err, int value) {

        }

        @Override
        public void onRestoreCameraDefaultSetting(int err) {

        }

        @Override
        public void onGetLatestMedia(boolean bSuccess, int fileCount,
                                     LatestMedia latestVideo) {

        }

        @Override
        public void onGetLatestFileChangeTime(int err, String time) {

        }

        @Override
        public void onSetPreviewMode(boolean bSuccess, int value) {

        }

        @Override
        public void onSetVideoRes(boolean bSuccess, int value) {

        }

        @Override
        public void onSetVideFramerate(int err, int value) {

        }

        @Override
        public void onSetVideoFOV(int err, int value) {

        }

        @Override
        public void onSetVideoAntiFlicker(int err, int value) {

        }

        @Override
        public void onSetPhotoRes(boolean bSuccess, int value) {

        }

        @Override
        public void onSetConShootMode(boolean bSuccess, int value) {

        }

        @Override
        public void onSetPhotoConShooting(int err, int value) {

        }

        @Override
        public void onSetPhotoAEMeter(int err, int value) {

        }

        @Override
        public void onSetPhotoWhiteBalance(int err, int value) {

        }

        @Override
        public void onSetPhotoContrast(int err, int value) {

        }

        @Override
        public void onSetPhotoSelftimer(int err, int value) {

        }

        @Override
        public void onSetDZoom(boolean bSuccess, int value) {

        }

        @Override
        public void onResetStream(boolean bSuccess) {

        }

        @Override
        public void onSetStreamRes(int err, int value) {

        }

        @Override
        public void onGetStreamSetting(int err, StreamConfig settings) {

        }

        @Override
        public void onSetStreamBitRate(boolean bSuccess, int value) {

        }

        @Override
        public void onSetStreamMode(boolean bSuccess, int value) {

        }

        @Override
        public void onSetStreamGop(boolean bSuccess, int value) {

        }

        @Override
        public void onGetCameraInfo(boolean bSuccess, DeviceInfo info) {

        }

        @Override
        public void onGetCameraCapacity(boolean bSuccess) {

        }

        @Override
        public void onGetRecordStatus(boolean bSuccess, RecordStatus2 status) {

        }

        @Override
        public void onGetCameraStatus(boolean bSuccess, CameraStatus status,
                                      WifiInfoType wifiinfo) {

        }

        @Override
        public void onSetStreamEncodeConfig(boolean bSuccess) {

        }

        @Override
        public void onSetCameraRegisterInfo(boolean bSuccess) {

        }

        @Override
        public void onDelMultiMediaFiles(int err) {

        }

        @Override
        public void onRebootCamera(int err) {

        }

        @Override
        public void onStartFwDownload(int err) {

        }

        @Override
        public void onStopFwDownload(int err) {

        }

        @Override
        public void onResetTsBuffer(int err) {

        }

        @Override
        public void onSetCameraSetting1(boolean bSuccess) {

        }


        @Override
        public void onSet_Cam_Settings(int err) {

        }

        @Override
        public void onGetCameraStatusCloud(boolean bSuccess, CameraStatus cameraStatus, WifiInfoType wifiInfoType) {

        }

        @Override
        public void onSetApSSID(boolean bSuccess) {

        }

    };

    /**
     * Sends the delete for the head of deletingList, then removes that file from both the queue
     * and the visible list before the camera answers. onDelMediaFile calls back here for the next
     * file. When the queue is empty, the dialog closes and a success hint shows. If the dialog is
     * no longer showing, the rest of the queue is dropped instead of sent.
     */
    private void loadDeltingProcess() {

        if (deletingdlg.isShowing()) {
            if (deletingList.size() == 0) {
                deletingdlg.dismiss();
                AlertDialogHelper.showWelvirixHintDialog(this,
                        R.drawable.p_icon_success,
                        R.string.success);
                return;
            }

            // Example: with 3 files queued the message shows 3, and it shows 2 on the next call,
            // because the head is removed only after its delete is sent.
            String msg = String.format(Locale.getDefault(),
                    getString(R.string.deleting_files), deletingList.size());
            deletingdlg.setMessage(msg);

            HTMLFile file = deletingList.get(0);

            String deletePath = "";

            // The thumbnail URL is preferred as the delete path; the full-size URL is used only
            // when StringUtil.isNon holds for the thumbnail URL.
            if (StringUtil.isNon(file.getSamllFileUrl())) {
                deletePath = file.getBigFileUrl();

            } else {
                deletePath = file.getSamllFileUrl();
            }
            // Because .* is greedy, everything up to and including the last /DCIM/ is stripped: a
            // URL ending in /DCIM/100MEDIA/a.jpg becomes 100MEDIA/a.jpg. A URL without /DCIM/
            // passes through unchanged.
            deletePath = deletePath.replaceAll(".*/DCIM/", "");
            // The delete command is BossController's, built for 192.168.42.1: send it to this
            // A9 camera instead.
            BossController.setServerIp(Uri.parse(A9BossController.host()).getEncodedAuthority());
            mBoss.deleteFileFromHtml(deletePath);

            // The file leaves the list before the camera confirms, so after a refused delete only
            // the reloadDatas in onDelMediaFile brings it back.
            List<HTMLFile> deleteItem = new ArrayList<HTMLFile>();
            deleteItem.add(file);
            getHTMLFileBar().removeDatas(deleteItem);

            deletingList.remove(file);

        } else {
            deletingList.clear();
        }

    }

    /**
     * Builds the multi-select bar with a delete and a download action. The runner's titleOption
     * values 0 and 1 match the third arguments given to addAction.
     */
    @Override
    protected SelectionBar popupHTMLEditionBar(
            final GroupListJsonFileBar editCtrl, ViewGroup attachView) {

        SelectionBar editionBar = new SelectionBar(getActivity(), editCtrl);
        editionBar.addAction(R.drawable.sl_action_delete, R.string.delete,
                0, 1);
        editionBar.addAction(R.drawable.sl_action_download,
                R.string.download, 1, 1);
        editionBar
                .setTitleBarRunner(new SelectionBar.TitleFunctionRunner() {

                    @Override
                    public void clickFunc(View v, int titleOption) {
                        final List<HTMLFile> list = editCtrl
                                .getAllSelectedFiles();

                        // An empty selection stops both actions with a hint.
                        if (list.size() == 0) {
                            AlertDialogHelper.showWelvirixHintDialog(
                                    getActivity(), R.string.please_select_file);
                            return;
                        }

                        switch (titleOption) {
                            case 0:
                                AlertDialogHelper
                                        .showConfirmDialog(
                                                getActivity(),
                                                R.string.title_hint,
                                                R.string.sure_delete,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        // Files are queued only after confirmation. The
                                                        // dialog must be shown before loadDeltingProcess
                                                        // runs, because that method only clears the queue
                                                        // when the dialog is not showing.
                                                        deletingList.addAll(list);
                                                        deletingdlg.show();
                                                        loadDeltingProcess();
                                                    }
                                                });
                                break;
                            case 1:
                                // Each selected file becomes its own download task, and the task
                                // dialog then opens to show them.
                                for (HTMLFile file : list) {
                                    TaskUtil.downloadHTMLFile(A9WifiDirectFilesActivity.this,
                                            file);
                                }
                                showTaskDialog();
                                break;
                            default:
                                break;
                        }

                    }
                });
        editionBar.attachView(attachView);

        return editionBar;
    }

}
