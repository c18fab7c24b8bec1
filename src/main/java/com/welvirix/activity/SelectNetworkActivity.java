/*
 * Guides the user through connecting a camera before opening CreateLiveActivity: choosing mobile
 * data or Wi-Fi, entering Wi-Fi credentials, reading setup instructions and a QR-code screen, then
 * waiting until the camera is detected. The steps are inner Fragment classes that share the
 * activity's fields. Every move between them goes through switchFragment, which keeps a back
 * stack, records the network mode in mLiveType and, when the scan or wait step opens, starts one
 * of three detectors. In mobile-data mode a background thread polls the ARP table for a reachable
 * address, in sync-file mode DetectCamOnline watches for a cloud camera, and otherwise a UDP
 * receiver waits for a camera status message. Results reach the UI thread through myHandler or
 * listener callbacks, which start the next activity and finish this one.
 */
package com.welvirix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WifilistDialog;
import com.welvirix.foreamcloud.R;
import com.welvirix.gifutil.GifDataDownloader;
import com.welvirix.gifutil.GifImageView;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.DetectCamOnline;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.util.UDPMsgReceiver;
import com.welvirix.util.UdpMsg;
import com.welvirix.view.component.SoftKeyboardStateHelper;
import com.midenor.boss.model.SavedWifi;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.network.NetControler;
import com.midenor.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectNetworkActivity extends BaseActivity {

    /**
     * Log tag; getConnectedHotIP also logs each ARP address it reads under it.
     */
    public static String TAG = SelectNetworkActivity.class.getSimpleName();

    /**
     * Values of mLiveType. switchFragment sets TYPE_MOBILE_DATA on entering the network-choice
     * step and TYPE_WIFI_DATA on entering the Wi-Fi form. The scan and wait steps read it to
     * decide which camera detector to start.
     */
    public static int TYPE_MOBILE_DATA = 1;
    public static int TYPE_WIFI_DATA = 2;

    /**
     * Back stack of the steps shown. switchFragment pushes on each forward move and pops on back;
     * a back press with an empty stack finishes the activity.
     */
    private Stack<Fragment> mStack ;


    private Fragment scanFragment;
    private TitleBar mTitleBar;
    private LinearLayout mMObileLL;
    private LinearLayout mWifiLL;
    private CloudController mCloudController;

    private TextView tvLiveNetwork;
    private TextView tvLiveWifi;
/**
 * The step most recently placed in the container. The back logic compares its class with the
 * popped fragment, and onResume checks it to decide which polling to resume.
 */
private Fragment curFragment;

    private NetControler netControler;
    private ScanCodeInstructionFragment mInstructionFragment;
    private SelectNetWorkFragment mSelectNetFragment;
    private NotifyOpenNetworkFragment mNotifyFragment;
    private SetWiFiFragment mSetWifiFragment;

    private FragmentManager mFragmentManager;
    /**
     * Name passed to openHotPoint. Each click replaces its spaces with underscores, so a model
     * string "AB 12" is sent as "AB_12".
     */
    private String hotPointName = Build.MODEL;
    private String hotPointPwd = "12345678";
    /**
     * Results of the last openHotPoint callback. The notify step marks its rows with them, its
     * button opens Settings while either is false, and the msg_check_network poll reuses
     * isHotPointOpen as stored here.
     */
    private boolean isMObileDataOpen = false;
    private boolean isHotPointOpen = false;
    private boolean isSoftInputShow = false;

    /**
     * Created on first use by the QR step's next-step button and reused on later visits.
     */
    private WaitCamConnect mWaitCamConnect;
    /**
     * Written only by switchFragment and sent as EXTRA_LIVE_TYPE to CreateLiveActivity; see
     * TYPE_MOBILE_DATA.
     */
    private int mLiveType;
    /**
     * Camera type from EXTRA_CAMERA_TYPE, -1 when absent. Any value other than
     * camera_type_campass, -1 included, selects the x1 images and texts.
     */
    private int mCamType;
    /**
     * What-codes handled by myHandler; consecutive values starting at 0x110 keep the three
     * distinct.
     */
    public static int msg_set_bitmap = 0x110;
    public static int msg_find_cam = msg_set_bitmap + 1;
    public static int msg_check_network = msg_set_bitmap + 2;

    private ViewGroup rl_title_container;
    private ViewGroup ll_content_container;
    /**
     * Used only when the scan or wait step opens outside mobile-data and sync-file mode. onPause
     * stops it and onResume restarts it.
     */
    private UDPMsgReceiver mUdpMsgReceiver;
    private ImageView ivScanBg;
    private Bitmap mQrCodeBitmap;
    private DetectCamOnline mDetectCamOnline;
    private SavedWiFiData mSavedWiFiData;
    private SoftKeyboardStateHelper mSoftKeyboardStateHelper;
    /**
     * Transaction built by the latest switchFragment call; each call replaces it with a new one.
     */
    private FragmentTransaction transaction;

    /**
     * Fields of the Wi-Fi form, assigned when SetWiFiFragment builds its view. The UDP listener
     * reads them to save the credentials, and switchFragment uses the password field's window
     * token to hide the keyboard.
     */
    private EditText dt_ssid_name;
    private EditText dt_pwd_input;
    /**
     * Keys under which a successful switchToWifi stores the SSID and password in the "user_info"
     * preferences.
     */
    private String sp_dt_ssid_name = "sp_dt_ssid_name";
    private String sp_dt_pwd_input = "sp_dt_pwd_input";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its steps are inner fragments the framework cannot re-create, so a restored screen starts
        // again at its first step.
        super.onCreate(null);
        // Keeps the display from turning off for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(com.perfectmemory.camera.R.layout.activity_select_network);
        mStack = new Stack<Fragment>();

        // True when started for file syncing. The Wi-Fi form then hides its mobile-data link, the
        // first step is the Wi-Fi form, and the scan and wait steps use DetectCamOnline instead of
        // the UDP receiver.
        isFromSyncFile = getIntent().getBooleanExtra("EXTRA_IS_FROM_SYNCFILE", false);
        netControler = new NetControler(getActivity());

        // initView creates the step fragments and initTitleBar creates mTitleBar. Both must run
        // before the first switchFragment, which pushes one of those fragments and calls setTitle
        // on mTitleBar.
        initView();
        initTitleBar();

        // LIVE_WIFI_SELECTED becomes 1 only after a camera reported in through the Wi-Fi path, and
        // -1 when the mobile-data option is chosen. A stored 1, or a sync-file start, opens the
        // Wi-Fi form; anything else opens the network choice.
        if(PreferenceUtil.getInt("LIVE_WIFI_SELECTED", -1) != 1 && !isFromSyncFile)
            switchFragment(mSelectNetFragment);
        else
            switchFragment(mSetWifiFragment);

        disAbleSwipeBack();
        mCloudController = WelvirixApp.getInstance().getCloudController();
    }

    /**
     * Instruction step shown once the network is ready. It shows two numbered hints and an
     * animated GIF for the camera type, then leads on to the QR step, or back to camera selection.
     */
    public class ScanCodeInstructionFragment extends Fragment {
        @SuppressLint("ResourceAsColor")
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(com.perfectmemory.camera.R.layout.fragment_scan_code_instruction,null);
            RelativeLayout layout=(RelativeLayout)view.findViewById(com.perfectmemory.camera.R.id.rl_scan);
            TextView tvKnow=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_i_know);
            TextView tv_switch_cam=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_switch_cam);
            TextView tvScanStep1=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_scan_step1);
            TextView tvScanStep2=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_scan_step2);
            LinearLayout layout1=(LinearLayout)view.findViewById(com.perfectmemory.camera.R.id.fl_step_instruct);
            final GifImageView gifImageView = (GifImageView) view.findViewById(com.perfectmemory.camera.R.id.gifImageView);
            String step1,step2;
            if(mCamType ==  SelectCameraActivity.camera_type_campass){
                step1=getResources().getString(com.perfectmemory.camera.R.string.scan_campass_step1);
                step2=getResources().getString(com.perfectmemory.camera.R.string.scan_campass_step2);
                // replaceFirst wraps only the first "1" (or "2") of the string in an orange font
                // tag, which Html.fromHtml below renders as coloured text; for example "Step 1
                // ..." becomes "Step <font color='#f1890d'>1</font> ...".
                step1=step1.replaceFirst("1", "<font color='#f1890d'>1</font>");
                step2=step2.replaceFirst("2", "<font color='#f1890d'>2</font>");
                try {
                    // Reads the whole raw GIF resource into a byte array for the GIF view. A
                    // missing resource or a read error is only logged, and the view is left
                    // without image data.
                    gifImageView.setBytes(GifDataDownloader.ISToByte(getActivity().getResources().openRawResource(com.perfectmemory.camera.R.drawable.scan_compass)));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                step1=getResources().getString(com.perfectmemory.camera.R.string.scan_x1_step1);
                step2=getResources().getString(com.perfectmemory.camera.R.string.scan_x1_step2);
                step1=step1.replaceFirst("1", "<font color='#f1890d'>1</font>");
                step2=step2.replaceFirst("2", "<font color='#f1890d'>2</font>");
                try {
                    gifImageView.setBytes(GifDataDownloader.ISToByte(getActivity().getResources().openRawResource(com.perfectmemory.camera.R.drawable.scan_x1)));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            tvScanStep2.setText(Html.fromHtml(step2));
            tvScanStep1.setText(Html.fromHtml(step1));
            // The animation is started even when loading the bytes failed.
            gifImageView.startAnimation();
            tvKnow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // scanFragment is created once in initView, so every visit to the QR step
                    // reuses the same instance.
                    switchFragment(scanFragment);
                }
            });

            tv_switch_cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the stored camera choice to -1 before reopening SelectCameraActivity.
                    // finish() removes this activity so that back does not return to it.
                    PreferenceUtil.putInt("LIVE_CAMERA", -1);
                    Intent i = new Intent(getActivity(), SelectCameraActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            return view;
        }

        /**
         * The activity replaces the same fragment instances in and out of the container many
         * times. After each detach, this clears the support Fragment's private child
         * FragmentManager by reflection, so the next attach builds a new child manager instead of
         * keeping one bound to the earlier attachment. A failed field write is rethrown as an
         * unchecked exception.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                // a support library without nested fragments: no child manager to reset
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Shown when openHotPoint reports that mobile data or the hot point could not be enabled. Its
     * rows get OK or error icons from a delayed runnable in SelectNetWorkFragment, and onResume
     * polls msg_check_network while this step is current.
     */
    public class NotifyOpenNetworkFragment extends Fragment{
        /**
         * Same child-manager reset as ScanCodeInstructionFragment.onDetach, needed because this
         * instance is also reused.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                // a support library without nested fragments: no child manager to reset
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(com.perfectmemory.camera.R.layout.fragment_status_network,null);
            mMObileLL=(LinearLayout)view.findViewById(com.perfectmemory.camera.R.id.ll_mobile_data);
            mWifiLL=(LinearLayout)view.findViewById(com.perfectmemory.camera.R.id.ll_wifi_data);
            TextView tv_open_manu = (TextView) view.findViewById(com.perfectmemory.camera.R.id.tv_open_manu);

            tv_open_manu.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Both branches open the general Settings screen, and nothing happens once
                    // both flags are true. When the user returns, onResume starts the
                    // msg_check_network poll that moves on by itself once mobile data is on.
                    if(!isMObileDataOpen){
                        intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    } else if(!isHotPointOpen){
                        intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    }

                }
            });
                return view;
        }
    }

    /**
     * Network choice: tvLiveNetwork tries the mobile-data path through openHotPoint, and
     * tvLiveWifi moves to the Wi-Fi form.
     */
    public class SelectNetWorkFragment extends Fragment{
        /**
         * Same child-manager reset as the other steps' onDetach.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                // a support library without nested fragments: no child manager to reset
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view=inflater.inflate(com.perfectmemory.camera.R.layout.fragment_select_network, null);

            tvLiveNetwork=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_live_network);
            tvLiveWifi=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_live_wifi);

            tvLiveNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress bar stays visible until openHotPoint calls back.
                    mTitleBar.showProgressBar();
                    hotPointName  = hotPointName.replaceAll(" ", "_");
                    // Setting LIVE_WIFI_SELECTED to -1 makes the next onCreate start at this
                    // network choice rather than at the Wi-Fi form.
                    PreferenceUtil.putInt("LIVE_WIFI_SELECTED", -1);
                    netControler.openHotPoint(hotPointName, hotPointPwd, new NetControler.onHotPointOpenListener() {
                        @Override
                        public void onOpenListener(boolean mobileDataOpenSuccess, boolean hotPointOPenSuccess) {
                            mTitleBar.hideProgressBar();
                            isMObileDataOpen = mobileDataOpenSuccess;
                            isHotPointOpen = hotPointOPenSuccess;
                            // The flow goes straight to the instructions only when both mobile
                            // data and the hot point succeeded. Otherwise the notify step shows
                            // which of the two failed.
                            if(isMObileDataOpen &&isHotPointOpen){
                                if (mInstructionFragment == null) {
                                    mInstructionFragment = new ScanCodeInstructionFragment();
                                }
                                switchFragment(mInstructionFragment);
                            }else {
                                switchFragment(mNotifyFragment);
                                // switchFragment commits with commitAllowingStateLoss, which is
                                // carried out later, so the notify step's view does not exist yet
                                // at this point. The 100 ms delay lets the commit create it before
                                // getView() is called on it.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Drawable nav_up_ok = getResources().getDrawable(
                                                com.perfectmemory.camera.R.drawable.p_network_ok);
                                        Drawable nav_up_error = getResources().getDrawable(
                                                com.perfectmemory.camera.R.drawable.p_network_error);
                                        // setCompoundDrawables draws nothing for a drawable
                                        // without bounds, so each icon is first sized to its
                                        // minimum width and height.
                                        nav_up_ok.setBounds(0, 0, nav_up_ok.getMinimumWidth(),
                                                nav_up_ok.getMinimumHeight());
                                        nav_up_error.setBounds(0, 0, nav_up_error.getMinimumWidth(),
                                                nav_up_error.getMinimumHeight());
                                        ((TextView)mNotifyFragment.getView().findViewById(com.perfectmemory.camera.R.id.tv_mobile_data_open)).setCompoundDrawables(null, null, isMObileDataOpen?nav_up_ok:nav_up_error, null);
                                        ((TextView)mNotifyFragment.getView().findViewById(com.perfectmemory.camera.R.id.tv_wifi_data_open)).setCompoundDrawables(null, null, isHotPointOpen?nav_up_ok:nav_up_error, null);
                                    }
                                },100);
                            }
                        }
                    });
                }
            });

            tvLiveWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering the form also sets mLiveType to TYPE_WIFI_DATA inside
                    // switchFragment.
                    switchFragment(mSetWifiFragment);

                }
            });
            return view;
        }
    }


    /**
     * QR step: shows the code image and texts for the camera type. The first time for a type it
     * shows instruction text and an acknowledge button; later visits go straight to the next-step
     * button.
     */
    public class ScanCodeFragment extends Fragment {
        private ImageView iv_top,iv_bottom;
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Log.e("view position:","bootom:"+iv_bottom.getTop()+"top:"+iv_top.getBottom());
            Thread t=new Thread(){
                @Override
                public void run() {
                    super.run();
                }
            };
            t.start();
        }

        @SuppressLint("ResourceAsColor")
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view=inflater.inflate(com.perfectmemory.camera.R.layout.fragment_scan_code, null);
            RelativeLayout layout=(RelativeLayout)view.findViewById(com.perfectmemory.camera.R.id.rl_scan);
            LinearLayout ll_scan_bottom =(LinearLayout)view.findViewById(com.perfectmemory.camera.R.id.ll_scan_bottom);

            ImageView iv_scan_code=(ImageView)view.findViewById(com.perfectmemory.camera.R.id.iv_scan_code);
            TextView tv_next_step=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_next_step);
            TextView tvKnow=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_i_know);
            TextView tvScanStep1=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_scan_step1);
            ivScanBg=(ImageView)view.findViewById(com.perfectmemory.camera.R.id.iv_scan_bg);
            TextView tvNotify=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_next_step_str);
            TextView scanFailed=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_not_hear_didi);
            LinearLayout flStepInstruct =(LinearLayout)view.findViewById(com.perfectmemory.camera.R.id.fl_step_instruct);
            iv_top=(ImageView)view.findViewById(com.perfectmemory.camera.R.id.iv_top);
            iv_bottom = (ImageView)view.findViewById(com.perfectmemory.camera.R.id.iv_bottom);
            // Campass cameras get their own QR image and texts; every other type, including a
            // missing one, gets the x1 set.
            if (mCamType == SelectCameraActivity.camera_type_campass) {
                iv_scan_code.setImageResource(com.perfectmemory.camera.R.drawable.p_qr_campass);
                tvScanStep1.setText(com.perfectmemory.camera.R.string.scan_campass_step1);
                tvNotify.setText(com.perfectmemory.camera.R.string.live_next_step_text_compass);
                scanFailed.setText(com.perfectmemory.camera.R.string.live_not_listen_didi_compass);
            }
            else {
                iv_scan_code.setImageResource(com.perfectmemory.camera.R.drawable.p_qr_x1);
                tvScanStep1.setText(com.perfectmemory.camera.R.string.scan_x1_step1);
                tvNotify.setText(com.perfectmemory.camera.R.string.live_next_step_text_x1);
                scanFailed.setText(com.perfectmemory.camera.R.string.live_not_listen_didi_x1);
            }

            // Per-camera-type flag, so mCamType 2 uses the key "kown_2". A stored "1" means the
            // instructions were acknowledged, and the instruction block is hidden at once.
            final String sp_name = "kown_"+mCamType;
            if(PreferenceUtil.getString(sp_name, "0").equals("1")){

                // setTitle already hides the activity's title container for this step after
                // switchFragment showed it. The lines after this one change only this step's own
                // views.
                rl_title_container.setVisibility(View.GONE);
                flStepInstruct.setVisibility(View.GONE);
                ll_scan_bottom.setVisibility(View.VISIBLE);
                tvKnow.setVisibility(View.GONE);
                tv_next_step.setVisibility(View.VISIBLE);
            }
            // Acknowledging stores "1" under sp_name, so the next visit with the same camera type
            // skips the instructions.
            tvKnow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rl_title_container.setVisibility(View.GONE);
                    flStepInstruct.setVisibility(View.GONE);
                    ll_scan_bottom.setVisibility(View.VISIBLE);
                    tvKnow.setVisibility(View.GONE);
                    tv_next_step.setVisibility(View.VISIBLE);
                    PreferenceUtil.putString(sp_name, "1");
                }
            });

            scanFailed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String host;
                    Intent intent=new Intent(getActivity(),MenuRightCamSettingSetUrlItem.class);
                    // Picks the Chinese help page when the device language equals Locale.CHINESE's
                    // language code, and the English page otherwise.
                    if(Locale.CHINESE.getLanguage().equals(getActivity().getResources().getConfiguration().locale.getLanguage()))
                        host="file:///android_asset/QRcode_scan_instruction.html";
                    else
                        host="file:///android_asset/QRcode_scan_instruction-en.html";

                    intent.putExtra("URL",host);
                    intent.putExtra("bgColor",1);
                    intent.putExtra("TITLE",getActivity().getString(com.perfectmemory.camera.R.string.instruction));
                    startActivity(intent);
                    getActivity().overridePendingTransition(com.perfectmemory.camera.R.anim.trans_in_right, R.anim.stay);
                }
            });

            tv_next_step.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Created on first use and kept, so later visits reuse the same wait step.
                    if (mWaitCamConnect == null) {
                        mWaitCamConnect = new WaitCamConnect();
                    }
                    switchFragment(mWaitCamConnect);
                }
            });

            return view;
        }

        /**
         * Same child-manager reset as the other steps' onDetach.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                // a support library without nested fragments: no child manager to reset
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waiting step: plays the camera's frame animation and adds a cycling dot count to the status
     * text. It ends when the detector that switchFragment started opens the next activity.
     */
    public class WaitCamConnect extends Fragment {
        Runnable runDot;
        private TextView tv_wait_cam_connect;
        private int dotCnt = 0;
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(com.perfectmemory.camera.R.layout.fragment_wait_cam_coonect, null);
            ImageView iv_cam=(ImageView)view.findViewById(com.perfectmemory.camera.R.id.iv_cam);
            TextView tv_lamp_goout =(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_lamp_goout);
            // In mobile-data mode the link back to the Wi-Fi form is hidden. In Wi-Fi mode it
            // pushes the form as a new forward step, not a back step.
            if(mLiveType == TYPE_MOBILE_DATA)
                tv_lamp_goout.setVisibility(View.GONE);
            tv_lamp_goout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragment(mSetWifiFragment, false);
                }
            });
            if ( mCamType == SelectCameraActivity.camera_type_campass) {
                iv_cam.setBackgroundResource(com.perfectmemory.camera.R.drawable.imageview_animation_campass);
            }
            else {
                iv_cam.setBackgroundResource(com.perfectmemory.camera.R.drawable.imageview_animation_x1);
            }
            ((AnimationDrawable)iv_cam.getBackground()).start();
            tv_wait_cam_connect = (TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_wait_cam_connect);
            // runDot reposts itself on the view every second. It is built only when the field is
            // null, so a view created while a runnable still exists reuses that runnable.
            if(runDot == null)
                runDot = new Runnable() {
                    @Override
                    public void run() {
                        titleDotLoading();
                        view.postDelayed(runDot, 1000);
                    }
                };
            view.postDelayed(runDot, 1000);

            return view;
        }

        /**
         * dotCnt is incremented and then taken modulo 4, so starting from 0 the ticks show ".",
         * "..", "..." and then no dots, and the cycle repeats. The text is the
         * live_wait_cam_connect string followed by those dots.
         */
        private void titleDotLoading() {
            String strDot = "";
            dotCnt++;
            dotCnt = dotCnt%4;
            switch (dotCnt) {
                case 0:
                    strDot = "";
                    break;
                case 1:
                    strDot = ".";
                    break;
                case 2:
                    strDot = "..";
                    break;
                case 3:
                    strDot = "...";
                    break;
            }
            if(tv_wait_cam_connect != null)
                tv_wait_cam_connect.setText(SelectNetworkActivity.this.getResources().getString(com.perfectmemory.camera.R.string.live_wait_cam_connect)+strDot);
        }

        /**
         * Same child-manager reset as the other steps' onDetach.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                // a support library without nested fragments: no child manager to reset
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onViewCreated(View view,
                                  @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

        }

        @Override
        public void onPause() {
            super.onPause();
            // Clearing the field makes the next onCreateView build a new dot runnable.
            runDot = null;
        }
    }

    /**
     * Wi-Fi form: a prefilled SSID and saved password, a list of scanned networks, and a confirm
     * button that asks NetControler to join the entered network.
     */
    public class SetWiFiFragment extends Fragment{

        private void freshRegCamButtonStatus() {
            String dt = dt_ssid_name.getText().toString();
            String pw = dt_pwd_input.getText().toString();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Saved networks are kept per logged-in user, keyed by the cloud login's user id.
            mSavedWiFiData = new SavedWiFiData(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId());
            View view=inflater.inflate(com.perfectmemory.camera.R.layout.fragment_setwifi, null);
            final ImageView iv_expand_list=(ImageView)view.findViewById(com.perfectmemory.camera.R.id.iv_expand_list);
            final TextView tv_confirm=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_confirm);
            TextView tv_user_mobile_data=(TextView)view.findViewById(com.perfectmemory.camera.R.id.tv_user_mobile_data);
            final SharedPreferences shareInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);

            dt_ssid_name=(EditText)view.findViewById(com.perfectmemory.camera.R.id.dt_ssid_name);
            dt_pwd_input=(EditText)view.findViewById(com.perfectmemory.camera.R.id.dt_pwd_input);


            // Double quotes are stripped from the current SSID, so a value of "\"Home\"" becomes
            // Home, before it is looked up in the saved list and shown.
            String name =NetworkUtil.getCurrentWifiSSID(getActivity()).replace("\"", "");
            SavedWifi savedwifi = mSavedWiFiData.getSavedWifi(name);
            if(isFromSyncFile)
                tv_user_mobile_data.setVisibility(View.GONE);
            // With no saved entry, pwd stays null and the password field shows empty text.
            String pwd = null;
            if (null != savedwifi) {
                pwd = savedwifi.password;
            }

            dt_ssid_name.setText(name);
            dt_pwd_input.setText(pwd);
            tv_confirm.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // An empty SSID makes the button do nothing. Otherwise the button stays
                    // disabled until switchToWifi calls back, so a second tap cannot send another
                    // request meanwhile.
                    if(!dt_ssid_name.getText().toString().equals("")){
                        tv_confirm.setEnabled(false);
                        mTitleBar.showProgressBar();
                        netControler.switchToWifi(getActivity(), dt_ssid_name.getText().toString(), dt_pwd_input.getText().toString(), new NetControler.onSwitchToWifiListener() {
                            @Override
                            public void onSwitchWifi(int code) {
                                tv_confirm.setEnabled(true);
                                mTitleBar.hideProgressBar();
                                // Code 1 is the only value treated as success: the instructions
                                // open and the entered SSID and password are committed to
                                // "user_info". Any other code shows the fail dialog and leaves the
                                // form as it is.
                                if (code == 1){
                                    if(mInstructionFragment==null)
                                        mInstructionFragment=new ScanCodeInstructionFragment();
                                    switchFragment(mInstructionFragment);
                                    shareInfo.edit().putString(sp_dt_ssid_name, dt_ssid_name.getText().toString()).commit();
                                    shareInfo.edit().putString(sp_dt_pwd_input, dt_pwd_input.getText().toString()).commit();
                                }else {
                                    AlertDialogHelper.showWelvirixFailDialog(getActivity(), com.perfectmemory.camera.R.string.fail);
                                }
                            }
                        });
                    }
                }
            });

            iv_expand_list.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    final WifilistDialog wifiDialog = new WifilistDialog(getActivity(), 4, com.perfectmemory.camera.R.string.wifi_router);
                    wifiDialog.getWindow().setWindowAnimations(com.perfectmemory.camera.R.style.CustomDialog);
                    wifiDialog.show();
                    // Dismissing without a selection leaves the fields unchanged. With a selection
                    // the SSID replaces the text, but the password is replaced only when that
                    // network was saved; otherwise the earlier password text stays.
                    wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ScanResult mRouterSsid = wifiDialog.getSelectedWifi();
                            if (null != mRouterSsid) {
                                String wifiSsid = mRouterSsid.SSID.replace("\"", "");
                                dt_ssid_name.setText(wifiSsid);
                                SavedWifi savedwifi = mSavedWiFiData.getSavedWifi(wifiSsid);
                                if(null != savedwifi) {
                                    dt_pwd_input.setText(savedwifi.password);
                                }
                                freshRegCamButtonStatus();
                            }
                        }
                    });
                }
            });

            tv_user_mobile_data.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    switchFragment(mSelectNetFragment);
                }
            });
        return view;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A replace without a back-stack entry destroys the old fragment, so this runs again
            // on each new visit to the form, before its view is built.
            netControler.wifiSwitch(getActivity(), true);
        }

        /**
         * Same child-manager reset as the other steps' onDetach.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                // a support library without nested fragments: no child manager to reset
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads the camera type and creates the four steps the rest of the flow reuses; the
     * instruction and wait steps are created later, on first use.
     */
    private void initView(){
        mCamType=getIntent().getIntExtra("EXTRA_CAMERA_TYPE", -1);
        rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
        ll_content_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.ll_content_container);
        mSelectNetFragment=new SelectNetWorkFragment();
        mNotifyFragment = new NotifyOpenNetworkFragment();
        scanFragment=new ScanCodeFragment();
        mSetWifiFragment=new SetWiFiFragment();
    }

    /**
     * Forward move: the fragment is pushed onto mStack.
     */
    private void switchFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    /**
     * Back move: the target is taken from mStack instead of passed in.
     */
    private void switchFragment(boolean isBack) {
        switchFragment(null, isBack);
    }

    /**
     * Written on the UI thread and read by MyThread's loop, hence volatile. isFirstBack is set on
     * each forward move and not read in this activity.
     */
    public volatile boolean exitFlag = false;
    public boolean isFirstBack = false;
    /**
     * Marks the one poll thread allowed to act. A later switch clears exitFlag again for a new
     * thread, so an older thread still sleeping would miss the stop signal; this check makes it
     * stop anyway.
     */
    private volatile MyThread mPollThread;

    private void switchFragment(Fragment fragment,boolean isBack){
        rl_title_container.setVisibility(View.VISIBLE);
        // Every switch sets exitFlag, which ends MyThread's polling loop after its current sleep.
        // Only entering the scan or wait screen in mobile-data mode clears it again, and that also
        // starts a new loop. Every switch also stops the previous detector and the network check.
        exitFlag = true;
        if(mDetectCamOnline != null)
            mDetectCamOnline.stopWork();
        myHandler.removeMessages(msg_check_network);
        if (mFragmentManager == null){
            mFragmentManager = getSupportFragmentManager();
        }

        // Every forward move adds one entry, even when the same instance is shown again.
        if(!isBack) {
            mStack.push(fragment);
            isFirstBack = true;
        }
        else{
            // Trace: with stack [SelectNet, SetWiFi] and SetWiFi current, pop gives SetWiFi, which
            // matches curFragment's class. So SelectNet is popped, pushed back and shown, leaving
            // [SelectNet]. The next back pops SelectNet, which matches again, finds the stack
            // empty and finishes.
            if(mStack.empty()){
                finish();
                return;
            }else  fragment=mStack.pop();

            if (fragment.getClass() == curFragment.getClass()) {
                if(mStack.empty()){
                    finish();
                    return;
                }
                fragment=mStack.pop();
                mStack.push(fragment);
            }
        }

            // Forward moves slide the new step in from the right and the old one out to the left;
            // back moves use the opposite directions.
            if(!isBack)
                transaction = mFragmentManager.beginTransaction().setCustomAnimations(com.perfectmemory.camera.R.anim.trans_in_right, com.perfectmemory.camera.R.anim.trans_out_left,com.perfectmemory.camera.R.anim.trans_in_left,com.perfectmemory.camera.R.anim.trans_out_right);
            else
                transaction = mFragmentManager.beginTransaction().setCustomAnimations(com.perfectmemory.camera.R.anim.trans_in_left, com.perfectmemory.camera.R.anim.trans_out_right,com.perfectmemory.camera.R.anim.trans_in_right,com.perfectmemory.camera.R.anim.trans_out_right);

        // The step being entered sets mLiveType. The scan and wait steps keep the value left by
        // earlier steps, and that value picks the detector below.
        if (fragment instanceof SetWiFiFragment){
            mLiveType = TYPE_WIFI_DATA;
        } else if (fragment instanceof SelectNetWorkFragment){
            mLiveType = TYPE_MOBILE_DATA;
        } else if (fragment instanceof ScanCodeFragment || fragment instanceof WaitCamConnect){
            // Mobile-data mode: exitFlag is cleared and a new poll thread replaces mPollThread.
            // Any older thread then sees it is no longer current and stops.
            if(mLiveType == TYPE_MOBILE_DATA){
                exitFlag = false;
                MyThread thread = new MyThread();
                mPollThread = thread;
                thread.start();
            } else if(isFromSyncFile){
                // Sync-file mode: the first non-null camera found opens SyncCamFileActivity with
                // it, this activity finishes, and detection stops.
                mDetectCamOnline = new DetectCamOnline(getActivity(), new DetectCamOnline.OnFindNewCamListener() {
                    @Override
                    public void OnFindNewCam(CloudCamListItem cam) {
                        if(cam != null){
                            Intent i = new Intent(getActivity(), SyncCamFileActivity.class);
                            i.putExtra("cloudcamobject", cam);
                            startActivity(i);
                            finish();
                            mDetectCamOnline.stopWork();
                        }
                    }
                });
                mDetectCamOnline.startWork();
            } else {
                // Any earlier receiver is stopped first. The singleton is then started and given
                // the listener, so each entry to these steps starts one fresh receive.
                if(mUdpMsgReceiver!=null){
                    mUdpMsgReceiver.stopReceive();
                    mUdpMsgReceiver = null;
                }

                if(mUdpMsgReceiver == null) {
                    mUdpMsgReceiver = UDPMsgReceiver.getInstance();
                    mUdpMsgReceiver.startReceive();
                    mUdpMsgReceiver.setOnReceiveUDPMsgListener(mOnReceiveUDPMsgListener);
                }
            }
        }
        // Hides the keyboard when moving to any step other than the Wi-Fi form. dt_pwd_input is
        // null until that form has been built once.
        if(!(fragment instanceof  SetWiFiFragment) &&  dt_pwd_input!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dt_pwd_input.getWindowToken(),0);
        }
        // replace removes whichever step was in the container. curFragment is set here because the
        // back logic and onResume compare against it later.
        transaction.replace(com.perfectmemory.camera.R.id.ll_container, fragment) ;
        curFragment = fragment;
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            setTitle(fragment);
        }
    }

    /**
     * Sets the title for the step being shown. For the QR step it also hides the title container
     * that switchFragment made visible.
     */
    private void setTitle(Fragment fragment) {
        if (fragment instanceof SelectNetWorkFragment) {
            mTitleBar.setTitle(com.perfectmemory.camera.R.string.select_network);
        } else if (fragment instanceof NotifyOpenNetworkFragment) {
            mTitleBar.setTitle(com.perfectmemory.camera.R.string.network_setting);
        } else if (fragment instanceof ScanCodeFragment) {
            mTitleBar.setTitle(com.perfectmemory.camera.R.string.scan_code);
            rl_title_container.setVisibility(View.GONE);
        }else if (fragment instanceof SetWiFiFragment) {
            mTitleBar.setTitle(com.perfectmemory.camera.R.string.network_setting);
        }else if (fragment instanceof WaitCamConnect) {
            mTitleBar.setTitle(com.perfectmemory.camera.R.string.live_wait_title);
        }else if (fragment instanceof ScanCodeInstructionFragment) {
            mTitleBar.setTitle(com.perfectmemory.camera.R.string.scan_code);
        }

    }

    /**
     * Builds the title bar inside rl_title_container. Its left arrow reports option 0 to runner.
     */
    public void initTitleBar() {

        mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle(com.perfectmemory.camera.R.string.select_network, false);
        mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
        mTitleBar.setRightText(com.perfectmemory.camera.R.string.no_comment);
        mTitleBar.attachTitleBar(rl_title_container);
        mTitleBar.setTitleBarRunner( runner);

    }
    public boolean isFromSyncFile = false;
    /**
     * Option 0, the left arrow, takes the same back step as the system back key and then plays the
     * slide-out-right exit animation.
     */
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

        @Override
        public void clickFunc(View view, int titleOption) {
            switch(titleOption){
                case 0:
                    onBackPressed();
                    overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
                    break;
            }
        }
    };

    /**
     * Created in a field initializer, so it runs on the activity's main thread, and messages that
     * MyThread sends are handled on the UI thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows mQrCodeBitmap on the QR step's background view, but only once that view
            // exists.
            if (msg.what == msg_set_bitmap) {
                if(ivScanBg!=null)
                    ivScanBg.setImageBitmap(mQrCodeBitmap);
            } else if(msg.what == msg_find_cam){

                // Sent by MyThread when a reachable ARP address appears: opens CreateLiveActivity
                // with the current mLiveType and finishes this activity.
                Intent intent = new Intent(getActivity(), CreateLiveActivity.class);
                intent.putExtra("EXTRA_LIVE_TYPE", mLiveType);
                startActivity(intent);
                finish();
            } else if (msg.what == msg_check_network) {
                // The message reposts itself first, so the check repeats every second until it
                // passes. The check reads the mobile-data status anew but uses isHotPointOpen from
                // the last openHotPoint callback. When both hold, it moves to the instructions and
                // removes the pending repost.
                myHandler.sendEmptyMessageDelayed(msg_check_network, 1000);
                if(new NetControler(getActivity()).getMobileDataStatus("getMobileDataEnabled") == true && isHotPointOpen){
                    if (mInstructionFragment == null) {
                        mInstructionFragment = new ScanCodeInstructionFragment();
                    }
                    switchFragment(mInstructionFragment);
                    myHandler.removeMessages(msg_check_network);
                }
            }
        }
    };

    /**
     * The status is the integer before the first "|" of msg.getStatus, so "12|..." gives 12; a
     * message that does not parse leaves -1. Only values from 10 to 29 outside sync-file mode are
     * accepted.
     */
    UDPMsgReceiver.OnReceiveUDPMsgListener mOnReceiveUDPMsgListener = new UDPMsgReceiver.OnReceiveUDPMsgListener() {

        @Override
        public void onReceiveUDPMsg(UdpMsg msg) {
            int status = -1;
            try {
                status = Integer.valueOf(msg.getStatus(getActivity()).split("\\|")[0]);
            }catch (Exception e){}
            if(status >= 10 && status < 30 && !isFromSyncFile){
                // Saves the form's SSID and password to the user's saved list and sets
                // LIVE_WIFI_SELECTED to 1, so the next start opens the Wi-Fi form. Then it opens
                // CreateLiveActivity and finishes.
                SavedWifi data = new SavedWifi();
                data.ssid=dt_ssid_name.getText().toString();
                data.password=dt_pwd_input.getText().toString();
                mSavedWiFiData.addFav(data);
                mSavedWiFiData.saveListToPref();
                PreferenceUtil.putInt("LIVE_WIFI_SELECTED", 1);
                Intent intent = new Intent(getActivity(), CreateLiveActivity.class);
                intent.putExtra("EXTRA_LIVE_TYPE", mLiveType);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the step fragments held on the back stack.
        if(mStack!=null)
            mStack.clear();
    }




    /**
     * Checks both stop conditions again after each 5-second sleep, because a switch during the
     * sleep may have ended this thread's turn. When an ARP address answers, it posts msg_find_cam
     * once and exits. An interrupt is only logged, and the loop goes on.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!exitFlag && mPollThread == this) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!exitFlag && mPollThread == this && getConnectedHotIP()) {
                    myHandler.sendEmptyMessage(msg_find_cam);
                    break;
                }
            }
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        // The UDP receiver stops while the activity is paused. onResume restarts it only when the
        // scan or wait screen is current.
        if(mUdpMsgReceiver != null)
            mUdpMsgReceiver.stopReceive();
        myHandler.removeMessages(msg_check_network);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the network check when returning to the notify step, for example from Settings
        // opened by its button. Removing first keeps a single reposting chain.
        if(curFragment != null && curFragment instanceof NotifyOpenNetworkFragment){
            if(myHandler != null) {
                myHandler.removeMessages(msg_check_network);
                myHandler.sendEmptyMessage(msg_check_network);
            }
        }
        // Restarts the receiver that onPause stopped, only while the scan or wait step is current.
        if(curFragment != null && (curFragment instanceof ScanCodeFragment || curFragment instanceof WaitCamConnect)){
            if(mUdpMsgReceiver != null)
                mUdpMsgReceiver.startReceive();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through the stack logic in switchFragment, which finishes the
        // activity once the stack has nothing left to show.
        switchFragment(true);
    }

    /**
     * Reads the kernel's ARP table line by line and splits each line on runs of spaces. The header
     * row's first field is "IP", which isIP rejects on length. Each valid address is probed with a
     * 300 ms reachability test, and the first that answers returns true. An empty table, no
     * answer, or any exception such as an unreadable file gives false.
     */
    private boolean getConnectedHotIP(){
        boolean connected = false;
        try{
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    // Basic sanity check
                    String ip  =splitted[0];
                    Log.e(TAG, ip);
                    if (isIP(ip)) {
                        boolean isReachable=InetAddress.getByName(splitted[0]).isReachable(300);
                        if (isReachable) {
                            return true;
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return connected;
    }

    public  boolean isIP(String addr) {
        boolean find = false;
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(addr);
        find = mat.find();
        return find;
    }

}
