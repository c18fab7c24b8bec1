/*
 * Shows a full-screen translucent hint with an image chosen by type and locale, and records that
 * the hint has been seen. isFirstUse reads a per-type preference that defaults to true, and show
 * sets it to false, so callers can show each hint once. A tap anywhere closes the dialog; a tap on
 * the highlighted area also forwards a click to the view passed in.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvirix.util.PreferenceUtil;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class HowToUseDialog extends Dialog implements View.OnClickListener {

    private ImageView iv_text_hint;
    private Context mContext;
    public static final int TYPE_HOW_TO_OPEN_HELP = 0;
    private int mTypeIndex;
    private int language;
    private View mPointView;

    public static boolean isFirstUse(int TypeIndex) {
        return PreferenceUtil.getBoolean(PreferenceUtil.FirstUse(TypeIndex), true);
    }

    @Override
    public void show() {
        super.show();
        PreferenceUtil.putBoolean(PreferenceUtil.FirstUse(mTypeIndex), false);
    }

    public HowToUseDialog(Context context, int TypeIndex, View pointView) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTypeIndex = TypeIndex;
        mContext = context;
        WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int size_x = winManager.getDefaultDisplay().getWidth();
        int size_y = winManager.getDefaultDisplay().getHeight();
        // Sizing the window to the display makes the overlay cover the whole screen.
        getWindow().setLayout(size_x, size_y);

        mPointView = pointView;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_howtouse, null);
        setContentView(contentView);

        View view = findViewById(R.id.iv_highline_area);
        view.setOnClickListener(this);
        contentView.setOnClickListener(this);
        initView();
    }

    private void initView() {

        // Any Chinese locale, whatever its region, picks the Chinese image; every other language
        // gets the English one.
        if (Locale.CHINESE.getLanguage().equals(mContext.getResources().getConfiguration().locale.getLanguage())) {
            language = 0;
        } else {
            language = 1;
        }

        iv_text_hint = (ImageView) findViewById(R.id.iv_text_hint);

        // Only TYPE_HOW_TO_OPEN_HELP sets an image; other types leave iv_text_hint unchanged.
        switch (mTypeIndex) {
            case TYPE_HOW_TO_OPEN_HELP:
                if (language == 0) {
                    iv_text_hint.setImageResource(R.drawable.p_open_help_hint_cn);
                } else {
                    iv_text_hint.setImageResource(R.drawable.p_open_help_hint_en);
                }
                break;

            default:

                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the click is forwarded, so the target view's handler runs
        // with this overlay already closing.
        dismiss();
        switch (v.getId()) {
            case R.id.iv_highline_area:
                mPointView.performClick();
                break;
        }
    }
}
