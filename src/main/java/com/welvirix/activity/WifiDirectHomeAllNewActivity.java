/*
 * Runs the home screen for a camera reached over a direct Wi-Fi link. It shows the camera's live
 * TCP preview in a VideoView, lets the user switch among four shooting modes from a tab indicator,
 * pick a resolution or interval for the current mode, and start or stop recording or take a photo.
 * Camera events arrive through onChannelEvent, are wrapped as Messages and handled in
 * handleMessage on mHandler, which updates mType, mAllCurrentSettings1, mDeviceStatus and the
 * views. Commands leave through two paths, RemoteCam and BossController, and BossController's
 * replies come back on mMWReceiverAdapter. onResume opens the session and asks for device info,
 * whose reply starts the preview; onPause stops the preview and the polling.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener;
import com.calrirel.remotecam.RemoteCam;
import com.calrirel.remotecam.connectivity.IChannelListener;
import com.calrirel.remotecam.model.AllCurrentSettings1;
import com.brisavio.remotecam.model.DeviceInfo2;
import com.brisavio.remotecam.model.DeviceStatus;
import com.welvirix.Fragment.FragmentWifiCamVideoAndCapture;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.WifiDirectBar;
import com.welvirix.broadcastreceiver.RemoteCamReceiver;
import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.WelvirixSwitchtoCloudDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.uihelper.HandlerInWeakRef.HandleMessageListener;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.util.StringUtil2;
import com.welvirix.view.component.TabIcsIndicator;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.ctrl.BossListener.OnGetCameraRegisterInfoListener;
import com.midenor.boss.model.BossDefine;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.CloudRegInfo;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.middleware.ctrl.ReceiverAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;
import com.midenor.util.ApiCompatible;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnClickListener for the back, settings and files buttons, HandleMessageListener so
 * MyHandler can call back into handleMessage, and IChannelListener so the RemoteCamReceiver set up
 * in onCreate can deliver camera events here.
 */
public class WifiDirectHomeAllNewActivity extends WifiDirectBaseActivity implements OnClickListener, HandleMessageListener, IChannelListener {

    /**
     * Wait before MSG_DELAY_REFRESH_STREAM stops and restarts the preview, used after player
     * errors and after recording stops on some modules.
     */
    private static final int DELAY_REFRESH_STREAM_TIMEOUT = 3000;
    /**
     * Delay of the MSG_FADEOUT_MAINUI message posted in onResume; onPreClick removes it again when
     * the user presses a control.
     */
    private static final int FADEOUT_MAIN_UI_TIMEOUT = 7000;
    /**
     * Default delay, 5000 ms, used by delayUpdateRecordStatus() when it reschedules
     * MSG_GET_RECORD_STATUS.
     */
    private static final int RECORD_STATUS_UPDATE_INTERNAL = 1000 * 5;
    /**
     * Tick of the elapsed-time label; each MSG_UPDATE_TIMELAPSE adds one second and posts the next
     * tick this far ahead.
     */
    private static final int TIMELAPSE_INTERNAL = 1000 * 1;
    /**
     * Request code passed with startActivityForResult when the settings button opens
     * WifiDirectCamSettingNewActivity.
     */
    public static final int CAM_SETTING_RESULT = 0x112;

    private static final int SETTING_VIDO = 0x109;
    private static final int SETTING_CAPTURE = 0x110;
    private static final int SETTING_TIMELAPSE = 0x111;

    /**
     * These private codes (0x100 to 0x108, that is 256 to 264) share Message.what with the raw
     * channel event types that onChannelEvent forwards (132 and 4106 to 4137), so any new code
     * must avoid those values or handleMessage will mix them up.
     */
    private static final int MSG_GET_CAMERA_UPDATE_STATUS = 0x100;
    private static final int MSG_DELAY_REFRESH_STREAM = 0x101;
    private static final int MSG_GET_RECORD_STATUS = 0x102;
    private static final int MSG_FADEOUT_MAINUI = 0x103;
    private static final int MSG_DELAY_DISMISS_DIALOG = 0x104;
    private static final int MSG_UPDATE_TIMELAPSE = 0x105;
    private static final int MSG_START_REC = 0x106;
    private static final int MSG_STOP_REC = 0x107;
    private static final int MSG_SET_CAMESTATUS_UI = 0x108;
    private static final int DELAY_DISSMISS_DIALOG_TIMEOUT = 2000;
    /**
     * Taken from the application object in onCreate; mode switches, setting changes, start/stop
     * record and session start all go through it.
     */
    RemoteCam mRemoteCam;
    /**
     * Titles of the four modes in tab order: 0 video, 1 photo, 2 time-lapse photo, 3 time-lapse
     * video. The same positions are used for mType, setBtnLS and switchMode; CamFunAdapter takes
     * its page count from this array.
     */
    private static final int[] CONTENT = new int[]{R.string.mode_shoot_internal_video, R.string.mode_shoot_internal_photo,
            R.string.mode_shoot_internal_time_lapse_photo, R.string.mode_shoot_internal_time_lapse_video};

    /**
     * Labels run parallel to CAMVRESCMD_9972 by index, so picker row i sends CAMVRESCMD_9972[i].
     * For example, row 4 ("1080P25") sends command 0, which setCamSetting shows as "1080p\n25fps";
     * the two arrays must keep the same length and order.
     */
    private static final int[] CAMVRES_9972 = new int[]{R.string.item_720P25, R.string.item_720P30, R.string.item_720P50,
            R.string.item_720P60, R.string.item_1080P25, R.string.item_1080P30};

    private static final int[] CAMVRESCMD_9972 = new int[]{2, 3, 4, 5, 0, 1};

    /**
     * Parallel to CAMVRESCMD_9965: row 1 ("720P60") sends command 2, and setCamSetting's second
     * model branch shows command 2 as "720p\n60fps".
     */
    private static final int[] CAMVRES_9965 = new int[]{R.string.item_720P30, R.string.item_720P60, R.string.item_1080P30};

    private static final int[] CAMVRESCMD_9965 = new int[]{0, 2, 1};

    /**
     * Nine interval labels from 2 s to 60 min, parallel to commands 1 to 9 in TIMELAPSEINTERALCMD.
     * Command 0 (1 s) has a label in the tables of setCamSetting and freshCamSetting, but the
     * picker cannot send it.
     */
    private static final int[] TIMELAPSEINTERAL = new int[]{R.string.item_2s, R.string.item_3s, R.string.item_5s,
            R.string.item_10s, R.string.item_30s, R.string.item_1min, R.string.item_5min, R.string.item_10min,
            R.string.item_60min};

    private static final int[] TIMELAPSEINTERALCMD = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Listed from smallest to largest while the commands count down: 5MP sends 2, 8MP sends 1,
     * 12MP sends 0, which matches the labels in setCamSetting.
     */
    private static final int[] CAMPRES = new int[]{R.string.item_5MP, R.string.item_8MP, R.string.item_12MP};

    private static final int[] CAMPRESCMD = new int[]{2, 1, 0};

    int H;
    WifiDirectBar mWifiDirectBar;
    boolean hasMeasure = false;

    private boolean isWithStream;
    protected ViewGroup mContentView;
    protected ViewGroup mBarView;
    private ViewGroup wifi_direct_home_container;
    /**
     * When true, both initDirectCamInfo overloads register the connected camera with
     * UpdateCheckerNew.addConnectedCamModule.
     */
    boolean isPopupDevInfo = false;


    private ViewGroup rl_videoview_container;

    private FragmentWifiCamVideoAndCapture mCurrentFragment;
    int statusBarHeight;

    private MyHandler mHandler;

    private ImageView iv_settings;

    private TextView tv_preview;
    private TextView tv_cam_space;
    private TextView tv_cam_setting;
    private TextView tv_rec_time;
    private ImageView iv_preview;
    private ImageView iv_preview_bg;
    private ImageView iv_setting;
    private ImageView iv_setting_bg;

    private ImageView iv_start;
    private ImageView iv_recording;
    private ImageView iv_files;
    private ImageView iv_cam_file;
    private TextView tv_newshoot_speed;
    private ImageView iv_battery_status;
    private ImageView iv_back;
    private boolean bShowCamLoginFailWarnning;
    private boolean isLoopCameraUpdateStatus = false;
    /**
     * mRecStatus and mLastUpdate are written only by mOnGetUpdateStatusListener, and only on a
     * successful reply.
     */
    private int mRecStatus = -1;
    private Date mLastUpdate = null;
    private int mResVideo = 0;
    private int mResPhoto = 0;
    private int mBatValue = 0;
    /**
     * mTimelapse is the elapsed recording time in seconds, shown in tv_rec_time; SDString is the
     * camera's available-space value as a decimal string, and is empty when no card is reported.
     */
    private int mPhotoShootMode = 1;
    private String SDString = "";
    private int mTimelapse = 0;

    /**
     * Created once in initDialog and dismissed from several callbacks (onSetCameraSetting1,
     * MSG_DELAY_DISMISS_DIALOG, stopREC); cancelling it cancels every queued BossController
     * command.
     */
    private ProgressDialog mDialog;
    private TabIcsIndicator icsindicator;
    private int indicatorHeight = 0;
    private boolean isRecordingState;
    /**
     * Current mode position 0 to 3, matching the tab positions. It starts at the int default 0 and
     * changes through TABLS or setIndicator. Listeners branch on it at click time, so it must be
     * updated before the next click.
     */
    private int mType;
    private int settingtype;
    private int mTimelapseType = 0;
    private boolean isTimelapse = false;
    /**
     * Set once the user picks from the picker; a camera confirmation (onSetCameraSetting1 or event
     * 4108) applies camCmd to the label only while this is true. switchMode clears it for modes 2
     * and 3.
     */
    private boolean isItemSelect = false;
    /**
     * Last full settings set received from the camera (event 4106). setCamSetting writes single
     * fields back into it after a confirmed change.
     */
    private AllCurrentSettings1 mAllCurrentSettings1 = new AllCurrentSettings1();
    private OptionsPickerView mOptionsPickerView;
    private ViewGroup ll_content_container;
    private ViewGroup rl_cam_setting;
    private ViewGroup fl_blur_container;
    /**
     * Command value last sent with setSetting; it reaches the label through setCamSetting only
     * after the camera confirms.
     */
    private int camCmd;
    private ViewGroup rl_title_container;
    private ViewGroup rl_files;
    private ViewGroup rl_preview;
    private ViewGroup ll_stream;
    private ViewGroup rl_settings;
    private ViewGroup rl_cam_video_fun;
    private SavedWiFiData mSaveWifiData;
    private ViewGroup fl_fun_container;
    private ViewGroup ll_cam_status_container;
    private ViewGroup fl_low_light_container;
    /**
     * Last record status. UpdateRecordStatus compares it with the next one, and checkCardFull,
     * checkCardEmpty and setRecordUI read from it.
     */
    private DeviceStatus mDeviceStatus = new DeviceStatus();
    private DeviceInfo2 mNewDeviceInfo = new DeviceInfo2();
    private ViewGroup rl_camsetting_container;

    private VideoView mVideoView;

    /**
     * Cancelling the progress dialog with back drops every pending BossController command, so no
     * late reply acts on a request the user abandoned.
     */
    private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mBoss.cancelAllCommand();
        }
    };

    /**
     * Set on fl_blur_container; giving the overlay a click listener makes it clickable, so it
     * absorbs taps instead of letting them reach the views behind it.
     */
    private OnClickListener nullLS = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Shutter action in mode 2. The card-full check runs before the empty check; checkCardFull
     * returns false for an empty value, so a missing card falls through to the second branch.
     */
    private OnClickListener IvBtnConShootClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkCardFull()) {
                showMemCardFullWarning();
            } else if (checkCardEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.sdcard_is_null), Toast.LENGTH_SHORT).show();
            } else {
                AlertDialogHelper.showConfirmDialog(getActivity(),
                        getString(R.string.mode_shoot_internal_open_to_shut_dowm_wifi),
                        getString(R.string.mode_shoot_internal_open_to_shut_dowm_wifi),
                        getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag must be set before the command so that, on success,
                                // onStartRecordVideo takes the SwitchToOnLine path instead of the
                                // normal recording UI.
                                isTimelapse = true;
                                mBoss.startRecordVideo(3);
                            }
                        }, getString(R.string.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        }
    };
    /**
     * Shared by modes 0 and 3 and branching on mType when clicked; any other mType value does
     * nothing.
     */
    private OnClickListener IvBtnRecordStartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mType) {
                case 0:
                    // Only the mode 0 path calls onPreClick, which restarts the status poll and
                    // cancels the fade-out.
                    onPreClick(v);
                    if (checkCardFull()) {
                        showMemCardFullWarning();
                    } else if (checkCardEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.sdcard_is_null), Toast.LENGTH_SHORT).show();
                    } else {
                        // The recording UI is switched by startREC, which handleMessage runs for
                        // channel event type 4128, not here.
                        mRemoteCam.startRecord();
                    }
                    break;
                case 3:
                    if (checkCardFull()) {
                        showMemCardFullWarning();
                    } else if (checkCardEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.sdcard_is_null), Toast.LENGTH_SHORT).show();
                    } else {
                        // Mode 3 uses the same confirmation and BossController command as the mode
                        // 2 shutter; a "no" answer leaves everything unchanged.
                        AlertDialogHelper.showConfirmDialog(getActivity(),
                                getString(R.string.mode_shoot_internal_open_to_shut_dowm_wifi),
                                getString(R.string.mode_shoot_internal_open_to_shut_dowm_wifi),
                                getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        isTimelapse = true;
                                        mBoss.startRecordVideo(3);
                                    }
                                }, getString(R.string.no), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }
                    break;
            }
        }
    };
    /**
     * Builds a fresh picker from the resolution list of the connected model; if the model name
     * matches neither check, the list stays empty.
     */
    private OnClickListener camVRESSetting = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionsPickerView = new OptionsPickerView(getActivity());
            ArrayList<String> vRES = new ArrayList<String>();
            if (mNewDeviceInfo.getModelName().equals("Compass")) {
                for (int str : CAMVRES_9972) {
                    vRES.add(getResources().getString(str));
                }
            } else if (mNewDeviceInfo.getModelName().equals("X1")) {
                for (int str : CAMVRES_9965) {
                    vRES.add(getResources().getString(str));
                }
            }
            mOptionsPickerView.setPicker(vRES);
            mOptionsPickerView.setCyclic(false);
            mOptionsPickerView.setOnoptionsSelectListener(mOnOptionsSelectListener);
            mOptionsPickerView.show();
        }
    };
    /**
     * Photo-size picker; the rows keep CAMPRES order, so the selection index lines up with
     * CAMPRESCMD.
     */
    private OnClickListener camCAPSSetting = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionsPickerView = new OptionsPickerView(getActivity());
            ArrayList<String> pRES = new ArrayList<String>();
            for (int str : CAMPRES) {
                pRES.add(getResources().getString(str));
            }
            mOptionsPickerView.setPicker(pRES);
            mOptionsPickerView.setCyclic(false);
            mOptionsPickerView.setOnoptionsSelectListener(mOnOptionsSelectListener);
            mOptionsPickerView.show();
        }
    };
    /**
     * Attached to rl_cam_setting. Each click creates a new OptionsPickerView and fills it by
     * mType: video resolutions per model, photo sizes, or intervals shared by modes 2 and 3. mType
     * -1 gives an empty list.
     */
    private OnClickListener camSettingLS = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionsPickerView = new OptionsPickerView(getActivity());
            ArrayList<String> settingRES = new ArrayList<String>();
            switch (mType) {
                case -1:
                    break;
                case 0:
                    if (mNewDeviceInfo.getModelName().equals("Compass")) {
                        for (int str : CAMVRES_9972) {
                            settingRES.add(getResources().getString(str));
                        }
                    } else if (mNewDeviceInfo.getModelName().equals("X1")) {
                        for (int str : CAMVRES_9965) {
                            settingRES.add(getResources().getString(str));
                        }
                    }
                    break;
                case 1:
                    for (int str : CAMPRES) {
                        settingRES.add(getResources().getString(str));
                    }
                    break;
                case 2:
                case 3:
                    for (int str : TIMELAPSEINTERAL) {
                        settingRES.add(getResources().getString(str));
                    }
                    break;
            }
            mOptionsPickerView.setPicker(settingRES);
            mOptionsPickerView.setCyclic(false);
            mOptionsPickerView.setOnoptionsSelectListener(mOnOptionsSelectListener);
            mOptionsPickerView.show();
        }
    };
    /**
     * options1 indexes the same array used to fill the picker, so each command array must stay
     * parallel to its label array. The value goes out as a quoted string, the same value is kept
     * in camCmd and isItemSelect is set; the label changes only once the camera confirms.
     */
    private OnOptionsSelectListener mOnOptionsSelectListener = new OnOptionsSelectListener() {

        @Override
        public void onOptionsSelect(int options1, int option2, int options3) {
            switch (mType) {
                case -1:
                    break;
                case 0:
                    if (mNewDeviceInfo.getModelName().equals("Compass")) {
                        // Example: with CAMVRESCMD_9972, picking row 0 (720P25) sends "2" for the
                        // quoted key video_resolution and stores camCmd 2.
                        mRemoteCam.setSetting("\"video_resolution\"", "\"" + CAMVRESCMD_9972[options1] + "\"");
                        camCmd = CAMVRESCMD_9972[options1];
                    } else if (mNewDeviceInfo.getModelName().equals("X1")) {
                        mRemoteCam.setSetting("\"video_resolution\"", "\"" + CAMVRESCMD_9965[options1] + "\"");
                        camCmd = CAMVRESCMD_9965[options1];
                    }
                    isItemSelect = true;
                    break;
                case 1:
                    mRemoteCam.setSetting("\"photo_size\"", "\"" + CAMPRESCMD[options1] + "\"");
                    camCmd = CAMPRESCMD[options1];
                    isItemSelect = true;
                    break;
                case 2:
                case 3:
                    // Both time-lapse modes share one interval setting; picking row 0 (2 s) sends
                    // "1", which setCamSetting maps back to item_2s.
                    mRemoteCam.setSetting("\"timelapse_interval\"", "\"" + TIMELAPSEINTERALCMD[options1] + "\"");
                    camCmd = TIMELAPSEINTERALCMD[options1];
                    isItemSelect = true;
                    break;
            }

        }
    };
    /**
     * The ticker and the status poll are stopped before stopRecord, so neither can redraw the
     * recording state while the stop is in flight; the UI itself is reset in stopREC on event
     * 4129.
     */
    private OnClickListener ivBtnRecordStopClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onPreClick(v);
            stopUpdateTimelapseTimer();
            stopUpdateRecordStatus();
            mRemoteCam.stopRecord();
        }
    };
    /**
     * Shutter action in photo mode, with the same card checks as the recording path before
     * BossController.startCapture.
     */
    private OnClickListener IvBtnCapturePhotoClickListner = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onPreClick(v);
            if (checkCardFull()) {
                showMemCardFullWarning();
            } else if (checkCardEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.sdcard_is_null), Toast.LENGTH_SHORT).show();
            } else {
                // The shutter stays disabled until onStartCapture reports back, which blocks
                // repeated captures.
                iv_start.setEnabled(false);
                mBoss.startCapture();
            }
        }
    };
    /**
     * While true, each processed BossController reply re-arms the record-status poll through
     * onDealtResponse; stopUpdateRecordStatus and stopREC clear it.
     */
    private boolean mIsUpdateRecordStatus = true;
    /** Get camera update status */
    BossListener.OnGetUpdateStatusListener mOnGetUpdateStatusListener = new BossListener
            .OnGetUpdateStatusListener() {

        @Override
        public void onGetUpdateStatus(boolean success, int rec_status, Date last_update) {

            if (success) {

                mRecStatus = rec_status;
                mLastUpdate = last_update;

            }

        }

    };
    /**
     * Pauses playback when the player starts buffering and resumes it when buffering ends, so a
     * stalled stream does not play stuttering frames.
     */
    OnInfoListener mOnInfoListener = new OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mp.pause();
                // The compression hint is shown only the first time buffering happens; the
                // preference flag then stays true, so later buffering is silent.
                if (PreferenceUtil.getBoolean("FIRST_TO_SHOW_WIFI_DIRECT_STREAM_COMPRESS_HINT", false) == false) {
                    Toast.makeText(getActivity(), R.string.wifi_direct_cam_stream_compress_hint, Toast.LENGTH_SHORT)
                            .show();
                    PreferenceUtil.putBoolean("FIRST_TO_SHOW_WIFI_DIRECT_STREAM_COMPRESS_HINT", true);
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // video started
                mVideoView.start();
            }

            // Returning true reports every info event as handled.
            return true;
        }
    };
    /**
     * Either schedules a stream reconnect or, for older devices and some error codes, shows a
     * no-response message and does not retry.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Because of how the parentheses group, this is true when the version is at least 3000
            // and the model is one of two names, or when the model is the third name at any
            // version; those devices always retry after DELAY_REFRESH_STREAM_TIMEOUT.
            if (mNewDeviceInfo != null && (mNewDeviceInfo.getVersionInt() >= 3000 && (mNewDeviceInfo.getModelName()
                    .equals("X1") || mNewDeviceInfo.getModelName().equals("Ghost S")) || mNewDeviceInfo
                    .getModelName().equals("Compass"))) {
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM, DELAY_REFRESH_STREAM_TIMEOUT);
            } else {
                // For other devices, error codes -111 and 1 show the no-response reason and stop
                // there; any other code retries after 3 s, like the branch above.
                switch (what) {
                    case -111:
                        showNoResponseReason(R.string.error_cam_noresponse);
                        break;
                    case 1:
                        showNoResponseReason(R.string.error_cam_noresponse);
                        break;
                    default:
                        mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM, DELAY_REFRESH_STREAM_TIMEOUT);
                        break;
                }
            }
            // Returning true reports the error as handled to the player.
            return true;
        }
    };
    private OnCompletionListener onCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When ApiCompatible reports one of the listed module names, the end of the live
            // stream triggers a stop and restart instead of leaving the view idle.
            if (ApiCompatible.getModule().equals("Drift HD GHOST") || ApiCompatible.getModule().equals("Toshiba " +
                    "A10") || ApiCompatible.getModule().equals("Ghost S") || ApiCompatible.getModule().equals("X1") ||
                    ApiCompatible.getModule().equals("Compass")) {
                refreshRTSPStream();
            }
        }
    };

    /**
     * Largest video height seen so far; onPrepared resizes the status area only when a taller
     * frame arrives.
     */
    int vh = 0;
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Example: if the container measures 900 px and the stream is 480 px tall, the status
            // container's height parameter becomes 420 px, filling the space below the video.
            if (vh < mediaPlayer.getVideoHeight()) {
                vh = mediaPlayer.getVideoHeight();
                ViewGroup.LayoutParams layoutParams = ll_cam_status_container.getLayoutParams();
                layoutParams.height = rl_videoview_container.getMeasuredHeight() - mediaPlayer.getVideoHeight();
            }
        }
    };
    /** 弹出获取，设置与注册相机信息回调 */
    private OnGetCameraRegisterInfoListener onGetDirectCamRegInfoLS = new OnGetCameraRegisterInfoListener() {

        @Override
        public void onGetCameraRegisterInfo(boolean success, CloudRegInfo info) {
            if (success) {
                bShowCamLoginFailWarnning = false;
                if (info.getLast_errno() != 0 && bShowCamLoginFailWarnning) {
                    bShowCamLoginFailWarnning = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(WifiDirectHomeAllNewActivity.this);
                    builder.setTitle(R.string.info);
                    switch (info.getLast_errno()) {
                        case 1:
                            builder.setMessage(R.string.wifi_no_ssid_found);
                            break;

                        case 2:
                            builder.setMessage(R.string.wifi_wrong_password);
                            break;

                        case 3:
                            builder.setMessage(R.string.wifi_connect_router_fail);
                            break;

                        case 4:
                            builder.setMessage(R.string.login_unregister);
                            break;

                        case 5:
                            builder.setMessage(R.string.login_unknow_fail);
                            break;
                    }

                    builder.setNeutralButton(R.string.known, null);
                    builder.setNegativeButton(R.string.dont_remind, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBoss.clearLastRegisterErrnoFlag(null);
                        }
                    });
                    builder.show();
                } else if (StringUtil.isNon(info.getSsid()) && !mNewDeviceInfo.getModelName().equals("X1") && !mNewDeviceInfo.getModelName().equals("Compass")) {
                    boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
                    boolean bRemindRegNextTime = PreferenceUtil.getBoolean("RemindRegNextTime", true);
                    if (bAutoLogin && bRemindRegNextTime) {
                        // 弹出对话框提醒注册直播相机
                        String str = getString(R.string.new_camera_hint);
                        final BottomConfirmDialog dialog = new BottomConfirmDialog(getActivity(), str,
                                mContentView);
                        dialog.show();
                        dialog.setCamName(NetworkUtil.getCurrentWifiSSID(getActivity()));
                        dialog.setCheckBoxVisiable(true);
                        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The checkbox's checked state is stored directly under
                                // RemindRegNextTime, which the condition above reads the next time
                                // this callback runs.
                                PreferenceUtil.putBoolean("RemindRegNextTime", isChecked);
                            }
                        });
                        dialog.setOnConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The dialog is dismissed first; gotoRegCam then repeats the login
                                // and model checks before opening RegisterCamActivity.
                                gotoRegCam();
                            }
                        });
                    }
                }
            }
        }
    };
    private MediaPlayer.OnBufferingUpdateListener mBufflistener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int BufferPercentage) {
            // BufferPercentage 缓存百分比
            if (BufferPercentage >= 3) {
                // Playback starts once at least 3 percent is buffered, and only if it is not
                // already playing, so repeated buffering updates do not restart it.
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                    if (ApiCompatible.getModule().equals("Drift HD GHOST") || ApiCompatible.getModule()
                            .equals("Ghost S") || ApiCompatible.getModule().equals("X1")) {
                    } else if (ApiCompatible.getModule().equals("Compass")) {
                    }
                }
            }
        }
    };
    /**
     * Ignores a tap on the tab that is already active. Otherwise it tells the camera to switch
     * mode, rebinds the shutter, records the new mode, hides the blur overlay and queues a label
     * refresh.
     */
    private TabIcsIndicator.OnTabselectedListener TABLS = new TabIcsIndicator.OnTabselectedListener() {
        @Override
        public void onTabselected(int pos) {

            if (mType != pos) {
                switch (pos) {
                    case 0:
                        switchMode(pos);
                        break;
                    case 1:
                        switchMode(pos);
                        break;
                    case 2:
                        switchMode(pos);
                        break;
                    case 3:
                        switchMode(pos);
                        break;
                }
                setBtnLS(pos);
                mType = pos;
                fl_blur_container.setVisibility(View.GONE);
                // The message is queued, so freshCamSetting runs on a later handler turn and
                // already sees the new mType.
                mHandler.sendEmptyMessage(MSG_SET_CAMESTATUS_UI);
            }
        }
    };
    /**
     * Receives BossController replies; only the callbacks below with bodies act, and the rest are
     * deliberately empty.
     */
    private ReceiverAdapter mMWReceiverAdapter = new ReceiverAdapter() {

        @Override
        public void onGetRecordStatus(boolean bSuccess, RecordStatus2 recStatus) {
        }

        @Override
        public void onDelMediaFile(int bSuccess) {
        }

        @Override
        public void onListFile(int bSuccess, List<CamFile> files) {
        }

        @Override
        public void onStopFwDownload(int bSuccess) {

        }

        @Override
        public void onStartFwDownload(int bSuccess) {

        }

        @Override
        public void onDelMultiMediaFiles(int bSuccess) {

        }

        @Override
        public void onSet_Cam_Settings(int bSuccess) {

        }

        /** Response Error */
        @Override
        public void onResponseError(int cmdID) {
        }

        @Override
        public void onDealtResponse(boolean bSuccess) {
            // Each processed reply pushes the next record-status poll
            // RECORD_STATUS_UPDATE_INTERNAL ahead while polling is enabled.
            if (mIsUpdateRecordStatus)
                delayUpdateRecordStatus();
        }

        @Override
        public void onGetLatestMedia(boolean bSuccess, int start, LatestMedia list) {

        }

        @Override
        public void onGetLatestFileChangeTime(int bSuccess, String time) {

        }

        @Override
        public void onDeleteFile(boolean bSuccess) {
        }

        // Result codes 1 and 2 count as success. When the time-lapse confirmation set isTimelapse,
        // success hands off to SwitchToOnLine and the UI is left as it is.
        @Override
        public void onStartRecordVideo(int bSuccess) {
            if ((bSuccess == 1 || bSuccess == 2) && isTimelapse) {
                SwitchToOnLine();
            } else {
                // The flag is cleared so that a later normal recording does not take the hand-off
                // path.
                isTimelapse = false;
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_DISMISS_DIALOG, DELAY_DISSMISS_DIALOG_TIMEOUT);
                tv_newshoot_speed.setText("");
                if (bSuccess == 1 || bSuccess == 2) {
                    // Code 2 always stops the preview; code 1 stops it except for the module names
                    // listed, which keep previewing while recording.
                    if (bSuccess == 2) {
                        stopRTSPStream();
                    } else if (!ApiCompatible.getModule().equals("Toshiba A10") && !ApiCompatible.getModule()
                            .equals("Ghost S") && !ApiCompatible.getModule().equals("X1") &&
                            !ApiCompatible.getModule().equals("Compass")) {
                        stopRTSPStream();
                    }
                    // For the one module name checked here the activity finishes instead of
                    // switching to the recording UI.
                    if (ApiCompatible.getModule().equals("EGO")) {
                        finish();
                    } else {
                        switchToRecordingVideo();
                    }
                } else {
                    AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string
                            .camera_deal_command_fail);
                }
            }
        }

        // After a successful stop, one module refreshes the stream after a 3 s delay; the others
        // start the stream right away if it is not already playing.
        @Override
        public void onStopRecordVideo(boolean bSuccess) {
            if (bSuccess) {
                stopUpdateTimelapseTimer();
                if (ApiCompatible.getModule().equals("Toshiba A10")) {
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM, 3000);
                } else {
                    if (!mVideoView.isPlaying()) {
                        startRTSPStream();
                    }

                }
            }
        }

        @Override
        public void onStartCapture(boolean bSuccess) {
            iv_start.setEnabled(true);
            if (bSuccess) {
                shootSound();
            }
        }

        // Plays the system camera-click sound only when the notification stream volume is non-zero
        // and the sound file exists; a new player is created on each call.
        public void shootSound() {
            Context context = getApplicationContext();
            AudioManager meng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (volume != 0) {
                android.media.MediaPlayer shootMP = null;
                if (shootMP == null) {
                    File file = new File("/system/media/audio/ui/camera_click.ogg");
                    if (file.exists()) {
                        shootMP = android.media.MediaPlayer.create(context, Uri.parse("/system/media/audio/ui/camera_click.ogg"));
                        shootMP.setVolume(1, 1);
                    }
                }

                if (shootMP != null) {
                    shootMP.start();
                }
            }
        }

        @Override
        public void onGetCameraInfo(boolean bSuccess, DeviceInfo cameraInfo) {
        }

        @Override
        public void onGetCameraStatus(boolean bSuccess, CameraStatus camStatus, WifiInfoType wifiInfo) {

        }

        @Override
        public void onGetCameraStatusCloud(boolean success, CameraStatus camStatus, WifiInfoType wifiInfoType) {
        }

        @Override
        public void onSetPreviewMode(boolean bSuccess, int mode) {
            if (icsindicator != null) {
                icsindicator.setScollstate(false);
            }
        }

        @Override
        public void onSetConShootMode(boolean bSuccess, int mode) {
        }

        @Override
        public void onSetDZoom(boolean bSuccess, int value) {
        }

        @Override
        public void onStartConShoot(boolean bSuccess) {
        }

        @Override
        public void onStopConShoot(boolean bSuccess) {
        }

        @Override
        public void onEnableDLNA(boolean bSuccess, int enable) {
        }

        @Override
        public void onRebootCamera(int bSuccess) {
        }

        @Override
        public void onSetVideoRes(boolean bSuccess, int res) {

        }

        @Override
        public void onSetVideFramerate(int errorCode, int framerate) {

        }

        @Override
        public void onSetVideoFOV(int errorCode, int fov) {

        }

        @Override
        public void onSetVideoAntiFlicker(int errorCode, int filker) {

        }

        @Override
        public void onSetPhotoRes(boolean bSuccess, int res) {

        }

        @Override
        public void onSetPhotoConShooting(int errorCode, int frequency) {

        }

        @Override
        public void onSetPhotoAEMeter(int errorCode, int value) {

        }

        @Override
        public void onSetPhotoWhiteBalance(int errorCode, int value) {

        }

        @Override
        public void onSetPhotoContrast(int errorCode, int value) {

        }

        @Override
        public void onSetPhotoSelftimer(int errorCode, int seconds) {

        }

        @Override
        public void onSetGenMicSen(int errCode, int value) {

        }

        /** Set Date Callback */
        @Override
        public void onSetGenDate(int errorCode) {
            // After the camera's date is set, the no-argument initDirectCamInfo runs again on the
            // cached device info.
            initDirectCamInfo();
        }

        @Override
        public void onSetGenCameraOff(int errorCode, int value) {

        }

        @Override
        public void onSetGenRotaingLens(int errorCode, int value) {

        }

        @Override
        public void onSetGenLEDIndicator(int errorCode, int value) {

        }

        @Override
        public void onSetGenBeep(int errorCode, int beep) {

        }

        @Override
        public void onRestoreCameraDefaultSetting(int errorCode) {

        }

        @Override
        public void onGetStreamSetting(int errorCode, StreamConfig config) {

        }

        @Override
        public void onResetStream(boolean bSuccess) {
        }

        @Override
        public void onSetStreamRes(int errorCode, int width) {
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
        public void onGetCameraCapacity(boolean bSuccess) {

        }

        @Override
        public void onSetStreamEncodeConfig(boolean bSuccess) {

        }

        @Override
        public void onSetCameraRegisterInfo(boolean bSuccess) {

        }

        @Override
        public void onResetTsBuffer(int errorCode) {

        }

        @Override
        public void onSetApSSID(boolean bSuccess) {
        }

        // On confirmation of a setting change, it dismisses the progress dialog, unlocks the tab
        // indicator's scrolling, and updates the label from camCmd only if the change came from
        // the picker.
        @Override
        public void onSetCameraSetting1(boolean bSuccess) {
            mDialog.dismiss();
            if (icsindicator != null) {
                icsindicator.setScollstate(false);
            }
            if (bSuccess && isItemSelect) {
                setCamSetting(camCmd);
            }
        }

    };
    /**
     * Handles title-bar actions: option 0 opens the same disconnect dialog as the back button, and
     * option 2 opens camera settings without a request code.
     */
    private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        @Override
        public void clickFunc(View v, int titleOption) {
            switch (titleOption) {
                case 0:
                    WelvirixSwitchtoCloudDialog confirmDlg = new WelvirixSwitchtoCloudDialog(getActivity(), 3);
                    if (mNewDeviceInfo != null) {
                        if (mNewDeviceInfo.getModelName().equals("Compass") || mNewDeviceInfo.getModelName().equals("X1")) {
                            confirmDlg.setSwitchBtnVis(View.GONE);
                        } else {
                            confirmDlg.setSwitchBtnVis(View.VISIBLE);
                        }
                    }
                    confirmDlg.setData(R.drawable.p_icon_warning, getResources().getString(R.string.no_comment)
                        , R.string.disconnect_cam_to_cloud, -1, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case R.id.tv_comfirm_btn:
                                    setAutoRestartIfDisconnect(true);
                                    // This confirm path reconnects at once through ActivityUtil
                                    // and shows a loading dialog, unlike the back button's confirm
                                    // path, which opens the system Wi-Fi settings.
                                    ActivityUtil.connectAppositeWifi(WifiDirectHomeAllNewActivity.this, NetworkUtil.getCurrentWifiSSID(WifiDirectHomeAllNewActivity.this));
                                    WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
                                    dlg.show();
                                    break;
                                case R.id.tv_switch_button:
                                    mBoss.switchWifiMode(1, new BossListener
                                            .OnSwitchWifiModeListener() {
                                        @Override
                                        public void onSwitchWifiMode(boolean success) {
                                            setAutoRestartIfDisconnect(true);
                                            ActivityUtil.connectAppositeWifi(WifiDirectHomeAllNewActivity.this, NetworkUtil.getCurrentWifiSSID(WifiDirectHomeAllNewActivity.this));
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    confirmDlg.show();
                    break;
                case 2:
                    Intent intent = new Intent(getActivity(), WifiDirectCamSettingNewActivity.class);
                    intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mNewDeviceInfo);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the battery percentage to one of four icons, or to the adapter icon when external power
     * is reported.
     */
    private void freshIvBattery(boolean isConnectAdapter) {
        int tmpBattery = 0;

        int[] batIconRes = new int[]{R.drawable.p_wifi_cam_battery0, R.drawable.p_wifi_cam_battery1,
                R.drawable.p_wifi_cam_battery2, R.drawable.p_wifi_cam_battery3, R.drawable.p_wifi_cam_adapter};

        // Bands: below 20 is icon 0, 20 to 59 is 1, 60 to 89 is 2, 90 and up is 3; for example,
        // mBatValue 75 selects index 2. The last branch covers every remaining value, so the index
        // is always set.
        if (!isConnectAdapter) {
            if (mBatValue < 20) {
                tmpBattery = 0;
            } else if (mBatValue < 60) {
                tmpBattery = 1;
            } else if (mBatValue < 90) {
                tmpBattery = 2;
            } else if (mBatValue > 89) {
                tmpBattery = 3;
            }
        } else {
            tmpBattery = 4;
        }
        iv_battery_status.setImageResource(batIconRes[tmpBattery]);
    }

    /**
     * Reports the card as full when its free space, once formatted, is in megabytes and below 50.
     * An empty value returns false, which leaves the no-card case to checkCardEmpty.
     */
    private boolean checkCardFull() {
        String available = mDeviceStatus.getAvailable();
        // no card or unknown space: nothing to parse
        if (TextUtils.isEmpty(available)) {
            return false;
        }
        // The raw value is multiplied by 1024 before StringUtil2.getSizeStr formats it.
        // Long.parseLong throws NumberFormatException if the camera sends anything other than
        // digits.
        available = StringUtil2.getSizeStr(Long.parseLong(available) * 1024);
        // Only a string with "M" after its first character is checked; any other unit returns
        // false. The last two characters are dropped as the unit, and the rest is parsed as a
        // float and compared with 50.
        if (!TextUtils.isEmpty(available) && available.indexOf("M") > 0) {
            available = available.substring(0, available.length() - 2);
            System.out.println("available:" + available);
            if (Float.parseFloat(available) < 50) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null available value is treated as no card inserted.
     */
    private boolean checkCardEmpty() {
        String available = mDeviceStatus.getAvailable();
        return TextUtils.isEmpty(available);
    }

    private void showMemCardFullWarning() {
        AlertDialogHelper.showAlertDialog(getActivity(), R.string.card_full, R.string.card_full,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Looks up the VideoView and registers every player listener once; startRTSPStream later only
     * sets the URI and buffer size.
     */
    private void initVideoView() {
        mVideoView = (VideoView) findViewById(R.id.newshoot_surface);
        mVideoView.setVideoChroma(0);

        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
        // This 100 KB buffer is only the initial value; startRTSPStream sets 1 KB before each
        // connection.
        mVideoView.setBufferSize(100 * 1024);
        mVideoView.setOnBufferingUpdateListener(mBufflistener);
        mVideoView.setOnPreparedListener(onPreparedListener);
        //播放完成回调
        mVideoView.setOnCompletionListener(onCompletionListener);
        //设置播放错误监听回调
        mVideoView.setOnErrorListener(onErrorListener);
        //设置缓冲监听回调
        mVideoView.setOnInfoListener(mOnInfoListener);
    }

    /**
     * Runs both the private timer and stream messages and the channel event types forwarded by
     * onChannelEvent, which carry their payload in obj and their string arguments in the "ARRAY"
     * bundle entry.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_CAMESTATUS_UI:
                freshCamSetting(mAllCurrentSettings1);
                break;
            // Channel events 4129 and 4128 drive the stop-record and start-record UI changes.
            case 4129:
                stopREC();
                break;
            case 4128:
                startREC();
                break;
            // Self-rescheduling tick: each run adds one second and posts the next one, and it
            // continues until stopUpdateTimelapseTimer removes the pending message.
            case MSG_UPDATE_TIMELAPSE:
                updateVideoRecTimelapse(mTimelapse + 1);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE, TIMELAPSE_INTERNAL);
                break;
            case MSG_DELAY_DISMISS_DIALOG:
                mDialog.dismiss();
                break;
            case MSG_GET_CAMERA_UPDATE_STATUS:
                mBoss.getCameraUpdateStatus(mOnGetUpdateStatusListener);
                break;
            case 4106:
                // Replaces the cached settings with the camera's full settings set before
                // refreshing the label for the current mode.
                mAllCurrentSettings1 = (AllCurrentSettings1) msg.obj;
                if (mAllCurrentSettings1 != null) {
                    freshCamSetting(mAllCurrentSettings1);
                }
                break;
            case 4137:
                DeviceStatus deviceStatus = (DeviceStatus) msg.obj;
                if (deviceStatus != null) {
                    UpdateRecordStatus(deviceStatus, false);
                }
                break;
            case 4113:
                // Device info arrives here after onResume requests it; initDirectCamInfo then
                // checks for upgrades and starts the preview stream.
                mNewDeviceInfo = (DeviceInfo2) msg.obj;
                if (mNewDeviceInfo != null) {
                    initDirectCamInfo(mNewDeviceInfo);
                }
                break;
            // Mode events map to tab positions: 4130 is 0, 4131 is 1, 4133 is 2 and 4136 is 3.
            case 4130:
                setIndicator(0);
                break;
            case 4131:
                setIndicator(1);
                break;
            case 4133:
                setIndicator(2);
                break;
            case 4136:
                setIndicator(3);
                break;
            case 4134:
                freshIvBattery(true);
                break;
            case 4135:
                // The battery level is the first string argument; Integer.parseInt throws if it is
                // not a decimal integer.
                mBatValue = Integer.parseInt(msg.getData().getStringArray("ARRAY")[0]);
                freshIvBattery(false);
                break;
            case 4132:
                if (msg.getData().getStringArray("ARRAY").toString() != null) {
                    String sdState = msg.getData().getStringArray("ARRAY")[0];
                    // Any state other than the exact string "insert" counts as removal. It clears
                    // SDString and the stored available value, so checkCardEmpty reports true
                    // until a new status arrives.
                    if (!"insert".equals(sdState)) {
                        Toast.makeText(getActivity(), getString(R.string.sd_card_removed), Toast.LENGTH_SHORT).show();
                        SDString = "";
                        freshTvSD();
                        mDeviceStatus.setAvailable("");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sd_card_inserted), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4108:
                // Same rule as onSetCameraSetting1: the label changes only when the pending
                // command came from the picker.
                if (isItemSelect) {
                    setCamSetting(camCmd);
                }
                break;
            case 132:
                if (mRemoteCam != null) {
                    mRemoteCam.reset();
                }
                break;
            case MSG_DELAY_REFRESH_STREAM:
                refreshRTSPStream();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_wifidirect_home_new, null);
        setContentView(mContentView);
        // Registers this activity as the receiver's channel listener; onDestroy later passes null
        // to RemoteCamReceiver.setmInstance.
        RemoteCamReceiver receiver = RemoteCamReceiver.getInstance();
        receiver.setChannelListenerr(this);
        mRemoteCam = WelvirixApp.getInstance().getRemoteCam();
        mHandler = new MyHandler(this);
        icsindicator = (TabIcsIndicator) findViewById(R.id.icsindicator);
        icsindicator.setOnTabselectedListener(TABLS);
        // Half of the display height, read once here and used by the measure callback below.
        final int screenHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
        icsindicator.setViewInitListener(new TabIcsIndicator.OnViewInitListener() {
            @Override
            public void onMeasureHeight(int h) {
                indicatorHeight = h;
                Rect outRect = new Rect();
                getActivity().getWindow().findViewById(android.R.id.content).getDrawingRect(outRect);
                // Example: a 1920 px display gives 960; with a 120 px indicator the function area
                // gets 960 - 120 - 50 = 790 px.
                fl_fun_container.getLayoutParams().height = screenHeight - indicatorHeight - 50;
            }
        });
        icsindicator.setVisibility(View.VISIBLE);
        disAbleSwipeBack();
        rl_title_container = (ViewGroup) mContentView.findViewById(R.id.rl_title_container);
        ll_cam_status_container = (ViewGroup) mContentView.findViewById(R.id.ll_cam_status_container);
        // BossController is created before the widgets are wired, so its reply callbacks go to
        // mMWReceiverAdapter from the start.
        mBoss = new BossController(mMWReceiverAdapter);
        mBoss.setOnNoResponseListener(mOnNoResponseListener);
        initWidget();
        initVideoView();
        // initDialog must run here, because later callbacks call mDialog.dismiss() without a null
        // check.
        initDialog();
        bShowCamLoginFailWarnning = true;
    }

    private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(dialogCancelListener);
    }

    /**
     * Looks up the views and wires the fixed listeners. The shutter starts on the record listener,
     * which matches the default mode 0, until setBtnLS rebinds it.
     */
    private void initWidget() {

        // =========直播流=============
        ll_stream = (ViewGroup) findViewById(R.id.ll_stream);
        rl_videoview_container = (ViewGroup) findViewById(R.id.rl_videoview_container);

        tv_newshoot_speed = (TextView) findViewById(R.id.tv_newshoot_speed);
        iv_battery_status = (ImageView) findViewById(R.id.iv_battery_status);
        tv_cam_space = (TextView) findViewById(R.id.tv_cam_space);
        // ===========================

        fl_fun_container = (ViewGroup) mContentView.findViewById(R.id.fl_fun_container);
        fl_blur_container = (ViewGroup) mContentView.findViewById(R.id.fl_blur_container);
        fl_low_light_container = (ViewGroup) mContentView.findViewById(R.id.fl_low_light_container);

        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_setting.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        fl_blur_container.setOnClickListener(nullLS);
        rl_cam_video_fun = (ViewGroup) mContentView.findViewById(R.id.rl_cam_video_fun);
        rl_cam_setting = (ViewGroup) mContentView.findViewById(R.id.rl_cam_setting);
        rl_camsetting_container = (ViewGroup) mContentView.findViewById(R.id.rl_camsetting_container);

        iv_start = (ImageView) mContentView.findViewById(R.id.iv_start);
        iv_recording = (ImageView) mContentView.findViewById(R.id.iv_recording);
        iv_cam_file = (ImageView) mContentView.findViewById(R.id.iv_cam_file);
        tv_cam_setting = (TextView) mContentView.findViewById(R.id.tv_cam_setting);
        tv_rec_time = (TextView) findViewById(R.id.tv_rec_time);

        iv_start.setOnClickListener(IvBtnRecordStartClickListener);
        iv_recording.setOnClickListener(ivBtnRecordStopClickListener);
        iv_cam_file.setOnClickListener(this);
        rl_cam_setting.setOnClickListener(camSettingLS);
    }

    /**
     * Shows seconds as hh:mm:ss and stores the value so the next tick counts on from it; for
     * example, 65 shows "00:01:05".
     */
    private void updateVideoRecTimelapse(int timelapse) {
        tv_rec_time.setText(getDuration(timelapse * 1000L));
        mTimelapse = timelapse;
        tv_rec_time.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device info request's reply arrives as channel event 4113, and handling it starts
        // the preview stream.
        mRemoteCam.startSession();
        mRemoteCam.getDevInfo();
        delayUpdateRecordStatus();
        mHandler.sendEmptyMessageDelayed(MSG_FADEOUT_MAINUI, FADEOUT_MAIN_UI_TIMEOUT);
    }

    /**
     * Formats milliseconds as zero-padded hours, minutes and seconds; hours are not wrapped. For
     * example, 3725000 ms gives 3725 s and "01:02:05".
     */
    public String getDuration(long millisecond) {
        DecimalFormat df = new DecimalFormat("00");

        long second = millisecond / 1000;
        return df.format((second) / 3600) + ":" + df.format((second / 60) % 60) + ":" + df.format(second % 60);
    }

    /**
     * Updates card and battery views on every status. It switches between preview and recording
     * controls only when rec_status changes or a refresh is forced, then stores the new status as
     * the baseline.
     */
    private void UpdateRecordStatus(DeviceStatus recStatus, boolean bForceRefresh) {
        freshDeviceStatus(recStatus);
        // 状态不一样才刷新录制状态界面元素
        if (mDeviceStatus.getRec_status() != recStatus.getRec_status() || bForceRefresh) {
            if (recStatus.getRec_status() == 1) {
                // On API versions below the threshold, recording stops the preview; on newer ones,
                // only the one listed module schedules a delayed stream refresh.
                if (ApiCompatible.getApiVersion() < 20130601) {
                    stopRTSPStream();
                } else {
                    if (ApiCompatible.getModule().equals("Toshiba A10")) {
                        mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM, DELAY_REFRESH_STREAM_TIMEOUT);
                    }
                }
                // 切换录像模式
                switchToRecordingMode();
            } else {
                if (!mVideoView.isPlaying()) {
                    startRTSPStream();
                }
                // 切换为预览模式
                switchPreviewMode();
            }
            if (recStatus.getRec_status() == 1) {
                // The label shows the camera's reported elapsed time plus two seconds; for
                // example, a rec_timelapse of 10 shows "00:00:12".
                updateVideoRecTimelapse(recStatus.getRec_timelapse() + 2);
            } else {
                stopUpdateTimelapseTimer();
            }
        }
        // Runs on every status while recording, so the label resyncs to the camera's count and the
        // ticker is re-armed even when the state has not changed.
        if (recStatus.getRec_status() == 1) {
            updateVideoRecTimelapse(recStatus.getRec_timelapse() + 2);
            startUpdateTimelapseTimer();
        }
        mDeviceStatus = recStatus;
    }

    /**
     * Removing any pending tick first keeps only one ticker running; two would make the label
     * advance two seconds per second.
     */
    private void startUpdateTimelapseTimer() {
        mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE, TIMELAPSE_INTERNAL);
    }

    private void freshIvVideoRes() {
        switch (mResVideo) {
            default:
                break;
        }
    }

    private void freshIvPhotoRes() {
        switch (mResPhoto) {
            default:
                break;
        }
    }

    /**
     * Shows a placeholder when no space is known; otherwise it formats the value times 1024 with
     * StringUtil2.getSizeStr, for example "2048" becomes 2097152 before formatting.
     */
    private void freshTvSD() {
        if (TextUtils.isEmpty(SDString))
            tv_cam_space.setText(R.string.no_comment);
        else
            tv_cam_space.setText(String.format(Locale.getDefault(), getString(R.string
                    .wifi_cam_card_space), StringUtil2.getSizeStr(Long
                    .parseLong(SDString) * 1024)));

    }

    private void switchPreviewMode() {
        iv_start.setVisibility(View.VISIBLE);
        iv_recording.setVisibility(View.GONE);
    }

    private void switchToRecordingMode() {
        switchToRecordingVideo();
    }

    /**
     * Swaps the shutter for the stop button and restarts the elapsed count from zero; the next
     * status update corrects it to the camera's own count.
     */
    private void switchToRecordingVideo() {
        iv_start.setVisibility(View.GONE);
        iv_recording.setVisibility(View.VISIBLE);
        updateVideoRecTimelapse(0);
        startUpdateTimelapseTimer();
    }

    /**
     * Stops the stream and both polling chains so no handler message touches the camera while the
     * screen is hidden; onResume restarts the session and the poll.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRTSPStream();
        stopLoopCameraUpdateStatus();
        stopUpdateRecordStatus();
    }

    /**
     * Any press on a control pushes the next status poll back and cancels the pending fade-out.
     */
    private void onPreClick(View v) {
        delayUpdateRecordStatus();
        mHandler.removeMessages(MSG_FADEOUT_MAINUI);
    }

    /**
     * Clears the flag as well as the pending message, so onDealtResponse does not re-arm the poll
     * afterwards.
     */
    private void stopUpdateRecordStatus() {
        mIsUpdateRecordStatus = false;
        mHandler.removeMessages(MSG_GET_RECORD_STATUS);
    }

    private void delayUpdateRecordStatus() {
        delayUpdateRecordStatus(RECORD_STATUS_UPDATE_INTERNAL);
    }

    /**
     * Sets the flag and replaces any pending poll, so only one MSG_GET_RECORD_STATUS is ever
     * queued.
     */
    private void delayUpdateRecordStatus(int delay_time) {
        mIsUpdateRecordStatus = true;
        mHandler.removeMessages(MSG_GET_RECORD_STATUS);
        mHandler.sendEmptyMessageDelayed(MSG_GET_RECORD_STATUS, delay_time);
    }

    private void loopCameraUpdateStatus(boolean delay) {
        int i = 3;
        if (i != 3) {
            isLoopCameraUpdateStatus = true;
            mHandler.removeMessages(MSG_GET_CAMERA_UPDATE_STATUS);
            if (delay)
                mHandler.sendEmptyMessageDelayed(MSG_GET_CAMERA_UPDATE_STATUS, 5000);
            else
                mHandler.sendEmptyMessage(MSG_GET_CAMERA_UPDATE_STATUS);

        }
    }

    /**
     * Clears the flag and any pending update-status message.
     */
    private void stopLoopCameraUpdateStatus() {
        isLoopCameraUpdateStatus = false;
        mHandler.removeMessages(MSG_GET_CAMERA_UPDATE_STATUS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoteCamReceiver.setmInstance(null);
    }

    /**
     * Handles the back, settings and files buttons; the back button opens a disconnect dialog
     * instead of leaving directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                WelvirixSwitchtoCloudDialog confirmDlg = new WelvirixSwitchtoCloudDialog(getActivity(), 3);
                if (mNewDeviceInfo != null) {
                    // The switch-to-cloud button is hidden for the two model names checked here;
                    // with no device info the dialog keeps its default visibility.
                    if (mNewDeviceInfo.getModelName().equals("Compass") || mNewDeviceInfo.getModelName().equals("X1")) {
                        confirmDlg.setSwitchBtnVis(View.GONE);
                    } else {
                        confirmDlg.setSwitchBtnVis(View.VISIBLE);
                    }
                }
                confirmDlg.setData(R.drawable.p_icon_warning, getResources().getString(R.string.no_comment)
                    , R.string.disconnect_cam_to_cloud, -1, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.tv_comfirm_btn:
                                setAutoRestartIfDisconnect(true);
                                // Opens the system Wi-Fi settings after marking that the app
                                // should restart if the link drops.
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                break;
                            case R.id.tv_switch_button:
                                mBoss.switchWifiMode(1, new BossListener
                                        .OnSwitchWifiModeListener() {
                                    @Override
                                    public void onSwitchWifiMode(boolean success) {
                                        setAutoRestartIfDisconnect(true);
                                        ActivityUtil.connectAppositeWifi(WifiDirectHomeAllNewActivity.this, NetworkUtil.getCurrentWifiSSID(WifiDirectHomeAllNewActivity.this));
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
                confirmDlg.show();
                break;
            case R.id.iv_setting:
                Intent intent = new Intent(getActivity(), WifiDirectCamSettingNewActivity.class);
                intent.putExtra("EXTRA_DIRECTCAM_INFO_OBJECT", mNewDeviceInfo);
                // Passes the cached device info to the settings screen under
                // EXTRA_DIRECTCAM_INFO_OBJECT, with CAM_SETTING_RESULT as request code.
                startActivityForResult(intent, CAM_SETTING_RESULT);
                break;
            case R.id.iv_cam_file:
                intent = new Intent(getActivity(), WifiDirectFilesNewActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Back goes through the same disconnect dialog as the back icon, so the hardware key never
     * finishes the activity directly.
     */
    @Override
    public void onBackPressed() {
        iv_back.performClick();
    }

    /**
     * Runs when the camera's device info arrives. It converts the info together with the last
     * status for the upgrade check, records the module, starts the preview and requests two
     * further info items by id.
     */
    private void initDirectCamInfo(DeviceInfo2 deviceInfo) {

        // Both the upgrade check and the upgrade text are built from the connected camera's info.
        DeviceInfo camInfo = deviceInfo.toDevInfo(deviceInfo, mDeviceStatus);
        // The upgrade prompt is skipped while the app reports an upgrade already in progress.
        if (UpdateCheckerNew.isNeedUpgrade(camInfo)
                && (!WelvirixApp.getInstance().isUpgrade())) {
            String upgradeInfo = UpdateCheckerNew.getUpgradeInfo(getActivity(), camInfo);
            // 固件升级对话框，点击“是”，跳转到“固件升级”界面；点击“否”取消对话框
            showFirewareUpgradeDialog(upgradeInfo);
        }
        String ssid = NetworkUtil.getCurrentWifiSSID(this);
        if (ssid != null) {
            ssid = ssid.replace("\"", "");
        }

        ApiCompatible.setMoudleInfo(deviceInfo.getModelName(), deviceInfo.getVersion());
        // This is where the preview starts after connecting; startRTSPStream does nothing if the
        // stream is already playing.
        startRTSPStream();
        if (isPopupDevInfo) {
            UpdateCheckerNew.addConnectedCamModule(camInfo);
        }
        ApiCompatible.setMoudleInfo(deviceInfo.getModelName(), deviceInfo.getVersion());

        enableViews(true);
        mRemoteCam.getCameraInfo("17");
        mRemoteCam.getCameraInfo("3");
    }

    /**
     * Runs again after the camera date is set, using the cached mNewDeviceInfo. Unlike the other
     * overload, it cancels pending BossController commands first, does not start the stream, and
     * loads the login session at the end.
     */
    private void initDirectCamInfo() {

        mBoss.cancelAllCommand();
        // 固件升级检查
        DeviceInfo camInfo = mNewDeviceInfo.toDevInfo(mNewDeviceInfo, mDeviceStatus);
        if (UpdateCheckerNew.isNeedUpgrade(camInfo)
                && (!WelvirixApp.getInstance().isUpgrade())) {
            String upgradeInfo = UpdateCheckerNew.getUpgradeInfo(getActivity(), camInfo);
            // 固件升级对话框，点击“是”，跳转到“固件升级”界面；点击“否”取消对话框
            showFirewareUpgradeDialog(upgradeInfo);
        }
        String ssid = NetworkUtil.getCurrentWifiSSID(this);
        if (ssid != null) {
            ssid = ssid.replace("\"", "");
        }

        if (isPopupDevInfo) {
            UpdateCheckerNew.addConnectedCamModule(camInfo);
        }
        ApiCompatible.setMoudleInfo(mNewDeviceInfo.getModelName(), mNewDeviceInfo.getVersion());

        enableViews(true);

        LoginUtil.loadLoginSession();
        WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
    }

    /**
     * Only the root view's enabled flag changes; ViewGroup.setEnabled does not pass the value on
     * to child views.
     */
    private void enableViews(boolean value) {
        mContentView.setEnabled(value);
    }

    /**
     * The stop must come first, because startRTSPStream does nothing while the view is still
     * playing.
     */
    private void refreshRTSPStream() {
        stopRTSPStream();
        startRTSPStream();
    }

    private void stopRTSPStream() {
        mVideoView.stopPlayback();
    }

    /**
     * Connects only when nothing is playing. It sets a 1 KB buffer and the analyzeduration header,
     * then points the view at port 8001 over TCP on BossDefine.HOST_NAME.
     */
    private void startRTSPStream() {
        if (!mVideoView.isPlaying()) {

            Map<String, String> mHeaders = new HashMap<String, String>();
            //低延时设置
            mHeaders.put("analyzeduration", "200000");
            mVideoView.setBufferSize(1 * 1024);
            mVideoView.setVideoURI(Uri.parse("tcp://" + BossDefine.HOST_NAME + ":8001"), mHeaders);
        }
    }

    /**
     * Writes a confirmed command back into the cached settings and shows its label for the current
     * mode. The numbers are the camera's command values, not picker rows; for example, photo
     * command 0 shows "12MP".
     */
    private void setCamSetting(int cmd) {
        switch (mType) {
            case 0:
                mAllCurrentSettings1.setVideo_resolution(cmd);
                if (mNewDeviceInfo.getModelName().equals("Compass")) {
                    // Command numbers here match CAMVRESCMD_9972 and the labels of CAMVRES_9972;
                    // for example, command 2 is the row labelled 720P25.
                    switch (cmd) {
                        case 0:
                            tv_cam_setting.setText("1080p\n25fps");
                            break;
                        case 1:
                            tv_cam_setting.setText("1080p\n30fps");
                            break;
                        case 2:
                            tv_cam_setting.setText("720p\n25fps");
                            break;
                        case 3:
                            tv_cam_setting.setText("720p\n30fps");
                            break;
                        case 4:
                            tv_cam_setting.setText("720p\n50fps");
                            break;
                        case 5:
                            tv_cam_setting.setText("720p\n60fps");
                            break;
                    }
                } else if (mNewDeviceInfo.getModelName().equals("X1")) {
                    switch (cmd) {
                        case 0:
                            tv_cam_setting.setText("720p\n30fps");
                            break;
                        case 1:
                            tv_cam_setting.setText("1080p\n30fps");
                            break;
                        case 2:
                            tv_cam_setting.setText("720p\n60fps");
                            break;
                    }
                }
                break;
            case 1:
                mAllCurrentSettings1.setPhoto_size(cmd);
                switch (cmd) {
                    case 0:
                        tv_cam_setting.setText("12MP");
                        break;
                    case 1:
                        tv_cam_setting.setText("8MP");
                        break;
                    case 2:
                        tv_cam_setting.setText("5MP");
                        break;
                }
                break;
            case 2:
            case 3:
                // Looks the command up in a table of command-to-label pairs that also holds 0 (1
                // s); the last matching entry wins.
                mAllCurrentSettings1.setTimelapse_interval(cmd);
                int[][] time = {{0, R.string.item_1s}, {1, R.string.item_2s}, {2, R.string.item_3s}, {3, R.string.item_5s}, {4, R.string.item_10s}, {5, R.string.item_30s},
                        {6, R.string.item_1min}, {7, R.string.item_5min}, {8, R.string.item_10min}, {9, R.string.item_60min},};
                int stringResID = 0;
                for (int i = 0; i < time.length; i++) {
                    if (time[i][0] == cmd) {
                        stringResID = time[i][1];
                    }
                }
                tv_cam_setting.setText(getResources().getString(stringResID));
                break;
        }
    }

    /**
     * Sends the tab position as the mode number. Modes 2 and 3 also clear isItemSelect, so a
     * confirmation that arrives later does not apply a command picked in another mode.
     */
    private void switchMode(int pos) {
        switch (pos) {
            case 0:
                mRemoteCam.switchMode(0);
                break;
            case 1:
                mRemoteCam.switchMode(1);
                break;
            case 2:
                mRemoteCam.switchMode(2);
                isItemSelect = false;
                break;
            case 3:
                mRemoteCam.switchMode(3);
                isItemSelect = false;
        }
    }

    /**
     * Stops the ticker, hides the elapsed-time label and shows the controls again, so every caller
     * that stops the timer also restores the preview controls.
     */
    private void stopUpdateTimelapseTimer() {
        mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
        tv_rec_time.setVisibility(View.GONE);
        setRecordUI(View.VISIBLE);
    }

    /**
     * Registration is offered only when auto-login is enabled, device info is present and the
     * model name is in the accepted list; each failed check shows its own message.
     */
    private void gotoRegCam() {
        boolean bAutoLogin = PreferenceUtil.getBoolean("autologin", false);
        if (!bAutoLogin) {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.no_login_account);
        } else if (mNewDeviceInfo == null) {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.read_cam_info_fail);
        } else {
            String modulename = mNewDeviceInfo.getModelName();
            mNewDeviceInfo.getVersionInt();
            if (modulename.equals("Ghost S") || modulename.equals("Drift HD GHOST") || modulename.equals("Stealth " +
                    "2") || modulename.equals("HD Spider") || modulename.equals("Toshiba A10") || modulename.equals
                    ("X1") || modulename.equals("Compass")) {
                Intent intent = new Intent(getActivity(), RegisterCamActivity.class);
                startActivity(intent);
            } else {
                AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.not_support_this_function);
            }
        }
    }

    /**
     * 弹出固件升级对话框，点击“是”，跳转到“固件升级”界面，点击“否”，取消对话框
     */
    public void showFirewareUpgradeDialog(String upgradeInfo) {
        // 对话框提示暂不手动更新，但是再次打开不会再加载提示更新界面
        if (PreferenceUtil.getString("ISCLICKCANCEL" + mNewDeviceInfo.getVersion(), "0").equals("1")) {

        } else {
            // Skipped when the preference "ISCLICKCANCEL" plus the firmware version is "1". The
            // cancel button writes that value, so declining suppresses the prompt only for that
            // firmware version, and a camera reporting a new version prompts again.
            String name = "";
            final BottomConfirmDialog bcd = new BottomConfirmDialog(getActivity(), name, mContentView, upgradeInfo);
            bcd.backStageViewDisableAnimation(true);
            bcd.setOnConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upgrade screen is told with EXTRA_ISFROM_INDIRECT that it was opened
                    // from this direct-connection screen.
                    Intent i = new Intent(getActivity(), CamFirmwareUpgradeActivity.class);
                    i.putExtra("EXTRA_ISFROM_INDIRECT", true);
                    startActivity(i);
                    bcd.dismiss();
                }
            });
            bcd.setOnConcellListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 被取消后的版本号记录下来，当再次打开app，就不再提示更新界面
                    PreferenceUtil.putString("ISCLICKCANCEL" + mNewDeviceInfo.getVersion(), "1");
                    bcd.dismiss();
                }
            });
            bcd.show();
        }
    }

    /**
     * Rebinds the shutter for mType, then shows the current mode's value from the settings set and
     * hides the blur overlay. setIndicator and the tab listener both depend on mType being updated
     * before this runs.
     */
    public void freshCamSetting(AllCurrentSettings1 camSetting) {
        setBtnLS(mType);
        switch (mType) {
            case 0:
                if (mNewDeviceInfo.getModelName().equals("Compass")) {
                    switch (camSetting.getVideo_resolution()) {
                        case 0:
                            tv_cam_setting.setText("1080p\n25fps");
                            break;
                        case 1:
                            tv_cam_setting.setText("1080p\n30fps");
                            break;
                        case 2:
                            tv_cam_setting.setText("720p\n25fps");
                            break;
                        case 3:
                            tv_cam_setting.setText("720p\n30fps");
                            break;
                        case 4:
                            tv_cam_setting.setText("720p\n50fps");
                            break;
                        case 5:
                            tv_cam_setting.setText("720p\n60fps");
                            break;
                    }
                } else if (mNewDeviceInfo.getModelName().equals("X1")) {
                    switch (camSetting.getVideo_resolution()) {
                        case 0:
                            tv_cam_setting.setText("720p\n30fps");
                            break;
                        case 1:
                            tv_cam_setting.setText("1080p\n30fps");
                            break;
                        case 2:
                            tv_cam_setting.setText("720p\n60fps");
                            break;
                    }
                }
                break;
            case 1:
                switch (camSetting.getPhoto_size()) {
                    case 0:
                        tv_cam_setting.setText("12MP");
                        break;
                    case 1:
                        tv_cam_setting.setText("8MP");
                        break;
                    case 2:
                        tv_cam_setting.setText("5MP");
                        break;
                }
                break;
            case 2:
            case 3:
                int stringResID = 0;
                int[][] time = {{0, R.string.item_1s}, {1, R.string.item_2s}, {2, R.string.item_3s}, {3, R.string.item_5s}, {4, R.string.item_10s}, {5, R.string.item_30s},
                        {6, R.string.item_1min}, {7, R.string.item_5min}, {8, R.string.item_10min}, {9, R.string.item_60min},};
                for (int i = 0; i < time.length; i++) {
                    // The interval is compared in its decimal string form, so a stored "3" matches
                    // entry 3 and shows item_5s.
                    if (String.valueOf(time[i][0]).equals(camSetting.getTimelapse_interval())) {
                        stringResID = time[i][1];
                    }
                }
                tv_cam_setting.setText(getResources().getString(stringResID));
                break;
        }
        fl_blur_container.setVisibility(View.GONE);
    }

    /**
     * Wraps each channel event as a Message, with type as what, param as obj and the strings under
     * "ARRAY", and posts it to mHandler, so the handling runs on the handler's thread rather than
     * the caller's. rval is not forwarded.
     */
    @Override
    public void onChannelEvent(int rval, int type, Object param, String... array) {

        Message msg = new Message();
        msg.what = type;
        msg.obj = param;
        Bundle bundle = new Bundle();
        bundle.putStringArray("ARRAY", array);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Shows or hides the files, setting, space, settings-button and tab controls together. When
     * hiding, the low-light overlay appears and the preview stops only for video_res values 4 and
     * 5.
     */
    private void setRecordUI(int vis) {
        iv_cam_file.setVisibility(vis);
        tv_cam_setting.setVisibility(vis);
        tv_cam_space.setVisibility(vis);
        iv_setting.setVisibility(vis);
        icsindicator.setVisibility(vis);
        if (vis == View.GONE) {
            if (mDeviceStatus.getVideo_res() != 4 && mDeviceStatus.getVideo_res() != 5) {
                fl_low_light_container.setVisibility(View.GONE);
            } else {
                fl_low_light_container.setVisibility(View.VISIBLE);
                stopRTSPStream();
            }
        } else {
            fl_low_light_container.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to recording when channel event 4128 arrives. The preview is stopped unless
     * ApiCompatible reports one of the listed module names.
     */
    private void startREC() {
        int bSuccess = 1;
        tv_newshoot_speed.setText("");
        if (bSuccess == 1 || bSuccess == 2) {
            if (bSuccess == 2) {
                stopRTSPStream();
            } else if (!ApiCompatible.getModule().equals("Toshiba A10") && !ApiCompatible.getModule()
                    .equals("Ghost S") && !ApiCompatible.getModule().equals("X1") && !ApiCompatible
                    .getModule().equals("Compass")) {
                stopRTSPStream();
            }
            if (ApiCompatible.getModule().equals("EGO")) {
                finish();
            } else {
                // Setting rec_status to 1 here means the next status showing recording is not seen
                // as a change, so UpdateRecordStatus does not switch the UI a second time.
                mDeviceStatus.setRec_status(1);
                switchToRecordingVideo();
            }

            mIsUpdateRecordStatus = true;
            // Hides the mode controls while recording; setRecordUI may also stop the stream for
            // video_res 4 or 5.
            setRecordUI(View.GONE);

        } else {
            AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string
                    .camera_deal_command_fail);
        }
    }

    /**
     * Resets to preview when channel event 4129 arrives: one status poll after 1.5 s, rec_status
     * 0, ticker stopped, controls restored, then the stream restarted at once or, for one module,
     * after a delay.
     */
    private void stopREC() {
        mDialog.dismiss();
        delayUpdateRecordStatus(1000 * 1 + 500);
        mDeviceStatus.setRec_status(0);
        stopUpdateTimelapseTimer();
        // This runs after delayUpdateRecordStatus set the flag to true, so the single poll already
        // queued still fires but onDealtResponse will not re-arm it.
        mIsUpdateRecordStatus = false;
        setRecordUI(View.VISIBLE);
        switchPreviewMode();
        if (ApiCompatible.getModule().equals("Toshiba A10")) {
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH_STREAM, DELAY_REFRESH_STREAM_TIMEOUT);
        } else {
            if (!mVideoView.isPlaying()) {
                startRTSPStream();
            }
        }
    }

    /**
     * mType is updated before freshCamSetting, which reads it to pick the label and rebind the
     * shutter.
     */
    private void setIndicator(int pos) {
        mType = pos;
        freshCamSetting(mAllCurrentSettings1);
        if (icsindicator != null) {
            icsindicator.setCurrentItem(pos);
        }
    }

    private BossController mBoss;

    /**
     * Marks the app to restart if the link drops, reconnects Wi-Fi using the current SSID and
     * shows a loading dialog; used after a successful time-lapse start.
     */
    private void SwitchToOnLine() {
        setAutoRestartIfDisconnect(true);
        ActivityUtil.connectAppositeWifi(this, NetworkUtil.getCurrentWifiSSID(this));
        WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
        dlg.show();
    }

    /**
     * Binds the shutter to the action for the mode: record for 0 and 3, capture for 1, time-lapse
     * confirmation for 2; other values keep the current listener.
     */
    private void setBtnLS(int pos) {

        switch (pos) {
            case 0:
                iv_start.setOnClickListener(IvBtnRecordStartClickListener);
                break;
            case 1:
                iv_start.setOnClickListener(IvBtnCapturePhotoClickListner);
                break;
            case 2:
                iv_start.setOnClickListener(IvBtnConShootClickListener);
                break;
            case 3:
                iv_start.setOnClickListener(IvBtnRecordStartClickListener);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Pager adapter with one FragmentWifiCamVideoAndCapture per mode title in CONTENT.
     */
    class CamFunAdapter extends FragmentPagerAdapter {

        public CamFunAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentWifiCamVideoAndCapture.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside CONTENT's four titles.
            return getString(CONTENT[position % CONTENT.length]);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    /**
     * Passes the activity, as HandleMessageListener, to HandlerInWeakRef, which dispatches its
     * messages to handleMessage.
     */
    static class MyHandler extends HandlerInWeakRef {

        public MyHandler(HandleMessageListener obj) {
            super(obj);
        }
    }

    /**
     * Refreshes the space label and battery icon from a status. With the adapter flag at 1 the
     * adapter icon is shown and mBatValue is left unchanged.
     */
    private void freshDeviceStatus(DeviceStatus deviceStatus) {
        SDString = deviceStatus.getAvailable();
        freshTvSD();
        System.out.println("deviceStatus.getAdapter()" + deviceStatus.getAdapter());
        if (deviceStatus.getAdapter() == 1) {
            freshIvBattery(true);
        } else {
            mBatValue = deviceStatus.getBattery();
            freshIvBattery(false);
        }
    }
}
