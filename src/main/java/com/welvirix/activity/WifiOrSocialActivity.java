/*
 * Shows a choice between a direct camera connection and a social path. Any click first shows a
 * cancelable loading dialog and stores false under the first-login preference key. The direct
 * button then checks the current network: on Wi-Fi with the expected gateway it picks one of three
 * home screens by the Wi-Fi SSID, and otherwise it opens the tutorial. The social button opens
 * MainBGActivity. Each route finishes this activity, so back does not return to it.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.PreferenceUtil;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

public class WifiOrSocialActivity extends BaseActivity implements View.OnClickListener {

    private TextView bt_direct;
    private TextView bt_social;
    private ViewGroup ll_container;
    private ViewGroup ll_wifi;
    private ViewGroup ll_social;
    private ScanResult mScanResult;
    FragmentManager mFragmentManager;

    private View mView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_wifiorsocial, null);
        setContentView(mView);

        mFragmentManager = getSupportFragmentManager();
        ll_container = (ViewGroup) mView.findViewById(R.id.ll_container);
        ll_wifi = (ViewGroup) mView.findViewById(R.id.ll_wifi);
        bt_direct = (TextView) mView.findViewById(R.id.bt_direct);
        bt_social = (TextView) mView.findViewById(R.id.bt_social);
        bt_direct.setOnClickListener(this);
        bt_social.setOnClickListener(this);
        ll_social = (ViewGroup) findViewById(R.id.ll_social);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // The dialog and the preference write happen for any clicked view, before its id is
        // checked.
        WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(),
                R.string.loading);
        dlg.setCancelable(true);
        dlg.show();
        PreferenceUtil.putBoolean("FirstLoginInSelectSocialOrWifiDirect",
                false);

        switch (v.getId()) {

            case R.id.bt_direct:

                // camera access point gateway 192.168.42.1
                if (NetworkUtil.isConnected(this)
                        && NetworkUtil.getCurrentNetworkType(this) == ConnectivityManager.TYPE_WIFI
                        && NetworkUtil.getGatewayAddress(this) == 0x12aa8c0) {
                    Intent intent;
                    // The SSID is read once for each test. A "-" is checked first and takes
                    // precedence over the second substring, and any other name falls back to
                    // WifiDirectHomeActivity.
                    if (NetworkUtil.getCurrentWifiSSID(getActivity()).contains("-")) {
                        intent = new Intent(getActivity(),
                                WifiDirectHomeAllNewActivity.class);
                    } else if(NetworkUtil.getCurrentWifiSSID(getActivity()).contains("Compass")) {
                        intent = new Intent(getActivity(),
                                WifiDirectHomeNewActivity.class);
                    } else
                        intent = new Intent(getActivity(),
                                WifiDirectHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Being disconnected, off Wi-Fi or behind a different gateway all lead to the
                    // tutorial.
                    Intent intent = new Intent(this, WifiDirectTutorialActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;

            case R.id.bt_social:
                Intent intent = new Intent(this, MainBGActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

}
