/*
 * Shows a confirm dialog with an optional icon and message, a cancel button, a confirm button, and
 * a switch button inside a row whose visibility the caller sets. Values given before the dialog is
 * created are kept in fields and applied by initView during onCreate; the setters also update the
 * views directly once they exist. Confirm and switch both report to the same listener, which
 * receives the tapped view's id as its which argument. Every button closes the dialog.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

public class WelvirixSwitchtoCloudDialog extends Dialog {

    public final static int STYLE_ONE_BUTTON = 1;
    public final static int STYLE_TWO_BUTTONS = 2;
    public final static int STYLE_THREE_BUTTONS = 3;

    private ImageView iv_title = null;
    private TextView tv_title = null;
    private TextView tv_switch_button = null;
    private String mSwitchButtonText = null;
    private TextView tv_cancel_btn, tv_comfirm_btn;
    private String mText;
    private int mIconRes;
    private DialogInterface.OnClickListener mOnClickConfirmListener = null;
    private Activity mContext;
    private int mStyle;
    private int mSecondFade;
    private OnClick onclick;
    private ViewGroup ll_switch;
    /**
     * Starts at 0, which is View.VISIBLE. It is applied only in initView, so setSwitchBtnVis must
     * be called before the dialog is first shown to take effect.
     */
    private int vis=0;
    public interface OnClick {
        void onclick(int position);
    }

    public WelvirixSwitchtoCloudDialog(Activity context, int style) {
        super(context, R.style.no_bg_dialog);
        mStyle = style;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_foreamconfirm2);
        initView();
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Appear);
    }

    public void setSwitchBtnVis(int vis){
    	this.vis = vis;
    }
    
    private void initView() {
        iv_title = (ImageView) findViewById(R.id.iv_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel_btn = (TextView) findViewById(R.id.tv_cancel_btn);
        tv_comfirm_btn = (TextView) findViewById(R.id.tv_comfirm_btn);
        tv_switch_button = (TextView) findViewById(R.id.tv_switch_button);
        ll_switch = (ViewGroup) findViewById(R.id.ll_switch);
        ll_switch.setVisibility(vis);
        // An empty or missing text leaves the switch button label unchanged.
        if (!StringUtil.isNon(mSwitchButtonText)) {
            tv_switch_button.setText(mSwitchButtonText);
        }


        // Without a message the title text is hidden, and an icon of -1 hides the icon view.
        if (!StringUtil.isNon(mText)) {
            tv_title.setText(mText);
        }else {
        	tv_title.setVisibility(View.GONE);
        }

        if (mIconRes != -1) {
            iv_title.setImageResource(mIconRes);
        }else {
        	iv_title.setVisibility(View.GONE);
        }


        tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        tv_comfirm_btn.setOnClickListener(clickConfirmListener);
        tv_switch_button.setOnClickListener(clickConfirmListener);
    }

    private View.OnClickListener clickConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickConfirmListener != null) {
                // The view id tells the caller which of the two buttons was tapped; the dialog
                // closes afterward even when no listener is set.
                mOnClickConfirmListener.onClick(WelvirixSwitchtoCloudDialog.this, v.getId());
            }
            dismiss();
        }
    };

    public void setOneButtonText(int strRes) {
        setOneButtonText(getContext().getString(strRes));
    }

    public void setOneButtonText(String str) {
        mSwitchButtonText = str;
        if (tv_switch_button != null) {
            tv_switch_button.setText(str);
        }
    }

    public void setData(int iconRes, String message, DialogInterface.OnClickListener ls) {
        setData(iconRes, message, -1, ls);
    }

    /**
     * A buttonText of -1 keeps the current switch label; otherwise the string resource replaces
     * it, and it reaches the view only through initView.
     */
    public void setData(int iconRes, String message, int buttonText, DialogInterface.OnClickListener ls) {
        if (buttonText != -1) {
            mSwitchButtonText = getContext().getString(buttonText);
        }
        mText = message;
        if (tv_title != null) {
            tv_title.setText(mText);
        }
        mIconRes = iconRes;
        if (iv_title != null) {
            iv_title.setImageResource(mIconRes);
        }
        mOnClickConfirmListener = ls;
    }
    
    private String mRightButtonText = null;

    /**
     * Works like the four-argument form, and also stores the string for buttomRightText when it is
     * not -1.
     */
    public void setData(int iconRes, String message, int buttonText, int buttomRightText,DialogInterface.OnClickListener ls) {
        if (buttonText != -1) {
            mSwitchButtonText = getContext().getString(buttonText);
        }
        if (buttomRightText != -1) {
            mRightButtonText =  getContext().getString(buttomRightText);
        }
        mText = message;
        if (tv_title != null) {
            tv_title.setText(mText);
        }
        mIconRes = iconRes;
        if (iv_title != null) {
            iv_title.setImageResource(mIconRes);
        }
        mOnClickConfirmListener = ls;
    }

    @Override
    public void show() {
        // Skips showing while the owning activity is finishing.
        if (!mContext.isFinishing()) {
            super.show();
        }
    }

}
