/*
 * Edits a Wi-Fi router's SSID and password in a dialog, for either a new entry or an existing
 * SavedWifi. Passing a SavedWifi to the constructor puts the dialog in modify mode: the SSID is
 * locked, the scan-list button is hidden and Save stays enabled. With null it is in add mode,
 * where text watchers keep mRouterSsid and mRouterPassword current and re-run
 * freshRegCamButtonStatus to gate Save. Pressing Save checks the SSID for non-ASCII characters and
 * asks for confirmation when the password is empty. Only after that does it set bClickSave and
 * dismiss, so getModifiedWifi yields a result only after a completed save.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.boss.model.SavedWifi;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

public class ModifyWifiDialog extends Dialog implements View.OnClickListener  {

    /**
     * The SSID field is filled by typing, by the clear icon, or by picking from WifilistDialog in
     * add mode.
     */
    private EditText dt_ssid_name, dt_pwd_input;
    private TextView tv_save,tv_cancel;
    private ViewGroup rl_title_container;
    private ImageView iv_clear_name,iv_clear_pw,iv_expand_list;

    private TitleBar mTitleBar;

    /**
     * These hold the latest field text and stay null until a text watcher first fires.
     */
    private String mRouterSsid = null;
    private String mRouterPassword = null;

    /**
     * Set only on a confirmed save; getModifiedWifi returns null while it is false, so cancel,
     * back and the title arrow all read as no change.
     */
    private boolean bClickSave = false;
    private Activity mContext;
    /**
     * A non-null value selects modify mode throughout the class; null selects add mode.
     */
    private SavedWifi mPreWifi;

    public ModifyWifiDialog(Activity context, SavedWifi savedWifi) {
        super(context, R.style.shadow_bg_dialog);
        mPreWifi =savedWifi;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initView looks them up. The watchers are added inside initView,
        // so the setText calls below already fire them and fill mRouterSsid and mRouterPassword.
        setContentView(R.layout.dialog_modifywifi);

        initView();

        if(mPreWifi != null) {
            dt_ssid_name.setText(mPreWifi.ssid);
            dt_pwd_input.setText(mPreWifi.password);
        }

        // Runs once more so Save starts in the right state even when no watcher fired, as in add
        // mode with empty fields.
        freshRegCamButtonStatus();
    }

    private void initView() {

        dt_ssid_name = (EditText) findViewById(R.id.dt_ssid_name);
        dt_pwd_input = (EditText) findViewById(R.id.dt_pwd_input);
        tv_save = (TextView)findViewById(R.id.tv_save);
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);
        rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);

        iv_clear_name = (ImageView)findViewById(R.id.iv_clear_name);
        iv_expand_list=(ImageView)findViewById(R.id.iv_expand_list);
        iv_clear_pw = (ImageView)findViewById(R.id.iv_clear_pw);

        // Modify mode keeps the stored SSID fixed, so the scan picker and SSID clear icon are
        // hidden and the field is disabled.
        if (mPreWifi!= null) {
            iv_expand_list.setVisibility(View.GONE);
            dt_ssid_name.setEnabled(false);
            iv_clear_name.setVisibility(View.GONE);
        }

        // Both clear icons start hidden; the watchers show them again once their field holds text.
        iv_clear_pw.setVisibility(View.GONE);
        iv_clear_name.setVisibility(View.GONE);

        dt_pwd_input.addTextChangedListener(editPwdListerner);
        dt_ssid_name.addTextChangedListener(editWifiSSidListerner);

        iv_clear_pw.setOnClickListener(this);
        iv_clear_name.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_expand_list.setOnClickListener(this);

        mTitleBar = new TitleBar(getContext());
        mTitleBar.attachTitleBar(rl_title_container);
        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
        if (mPreWifi ==null) {
            mTitleBar.setTitle(R.string.add,false);
        }else{
            mTitleBar.setTitle(R.string.modify_router,false);

        }
        // A transparent color as the right icon leaves no visible right-hand button.
        mTitleBar.setRightIconRes(R.color.trans0);
        mTitleBar.setTitleBarRunner(runner);
    }





    /**
     * Modify mode always enables Save. In add mode, an SSID that StringUtil.isNon rejects, or a
     * password of 1 to 7 characters, disables it. For example, SSID "Home" with password "abc"
     * (length 3) is disabled, while "Home" with an empty password is enabled and confirmed later
     * on save.
     */
    private void freshRegCamButtonStatus() {
        if(mPreWifi!=null){
            tv_save.setEnabled(true);
        }else {

            if (StringUtil.isNon(mRouterSsid)) {
                tv_save.setEnabled(false);
            } else if (!StringUtil.isNon(mRouterPassword) && mRouterPassword.length() < 8) {
                tv_save.setEnabled(false);
            } else {
                tv_save.setEnabled(true);
            }
        }
    }

    TextWatcher editWifiSSidListerner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mRouterSsid = s.toString();
            if(s.length()==0){
                iv_clear_name.setVisibility(View.GONE);
            }else{
                // In modify mode the SSID clear icon stays hidden even when the field has text.
                if(mPreWifi==null) {
                    iv_clear_name.setVisibility(View.VISIBLE);
                }
            }
            freshRegCamButtonStatus();
        }
    };

    TextWatcher editPwdListerner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mRouterPassword = s.toString();
            if(mRouterPassword.length()==0){
                iv_clear_pw.setVisibility(View.GONE);
            }else{
                iv_clear_pw.setVisibility(View.VISIBLE);
            }

            freshRegCamButtonStatus();
        }
    };

    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner(){

        @Override
        public void clickFunc(View v, int titleOption) {
            // Option 0 is handled here as the dismiss action; any other option does nothing.
            switch (titleOption) {
                case 0:
                    dismiss();
                    break;
                default:
            }
        }
    };

    /**
     * Builds a new SavedWifi from the current field text, with every double quote removed. For
     * example, "\"Home\"" becomes Home.
     */
    public SavedWifi getModifiedWifi() {
        if(!bClickSave) return null;

        SavedWifi wifi = new SavedWifi();
        wifi.ssid = dt_ssid_name.getText().toString().replace("\"", "");
        wifi.password = dt_pwd_input.getText().toString().replace("\"", "");
        return wifi;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_name:
                dt_ssid_name.setText("");
                break;
            case R.id.iv_expand_list:
                // pick the SSID from a list of scanned routers
                if (this.mPreWifi ==null) {
                    final WifilistDialog wifiDialog = new WifilistDialog(getContext(), 4, R.string.wifi_router);
                    wifiDialog.getWindow().setWindowAnimations(R.style.CustomDialog);
                    wifiDialog.show();
                    // The selection is read when the list closes. setText fires the SSID watcher,
                    // and the explicit refresh also covers a dismiss with nothing selected.
                    wifiDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ScanResult router = wifiDialog.getSelectedWifi();
                            if (router != null) {
                                String wifiSsid = router.SSID.replace("\"", "");
                                dt_ssid_name.setText(wifiSsid);
                            }
                            freshRegCamButtonStatus();
                        }
                    });
                }
                break;
            case R.id.iv_clear_pw:
                dt_pwd_input.setText("");
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_save:
                String ssidCheck = dt_ssid_name.getText().toString();
                // Any char above 127, for example 'é' (233), shows an alert and returns before
                // bClickSave is set, so the dialog stays open for editing.
                for (int i = 0; i < ssidCheck.length(); i++) {
                    if (ssidCheck.charAt(i) > 127) {
                        AlertDialogHelper.showAlertDialog(mContext, R.string.title_hint , R.string.only_support_english_set,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        return;
                    }
                }

                // An empty password needs a second confirmation; bClickSave is set only from the
                // confirm button's handler.
                if(StringUtil.isNon(dt_pwd_input.getText().toString())) {
                    AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint , R.string.sure_the_router_has_no_password,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bClickSave = true;
                                    dismiss();
                                }
                            });
                }else {
                    bClickSave = true;
                    dismiss();
                }
                break;
        }
    }
}
