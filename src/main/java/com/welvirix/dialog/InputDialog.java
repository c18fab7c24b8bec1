/*
 * Shows a full-screen translucent dialog with a title bar, one text field, a clear button and an
 * optional hint line, and reports edited text to an OnChangeTextListener. The constructors only
 * store the title, hint, default text and flags. The views exist only after onCreate runs
 * initView, which happens during the first show. show then focuses the field and forces the soft
 * keyboard. Pressing the title bar's right text hands the field's content to the listener only
 * when it differs from the default text, and closes the dialog unless isDismiss is true.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.welvirix.uihelper.OnChangeTextListener;
import com.perfectmemory.camera.R;

public class InputDialog extends Dialog {
    private EditText   dt_input;
    private ImageView  iv_close;
    private ViewGroup  ll_title;
    private TextView tv_des;
    private TitleBar mTitleBar;
    private Context mContext;
    private int mTitleRes;
    private int mTitleRightRes;
    private int mInputHint;
    private String mDefaultText;
    private boolean isDismiss;
    public static final int TYPE_HOW_TO_OPEN_HELP = 0;
    @Override
    public void show() {
        // super.show triggers onCreate on the first call, and that is what assigns dt_input, so
        // the focus request must come after it.
        super.show();
        dt_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) dt_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(dt_input, InputMethodManager.SHOW_FORCED);
    }
    private OnChangeTextListener mOnChangeTextListener;
    /**
     * Leaves mTitleRightRes at 0 and isDismiss false, so the right text reads done and confirming
     * always closes the dialog.
     */
    public InputDialog(Context context,int titleRes,int inputHint,String default_text,OnChangeTextListener ls) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int size_x = winManager.getDefaultDisplay().getWidth();
        int size_y = winManager.getDefaultDisplay().getHeight();
        // Sizing the window to the full display width and height makes the dialog cover the whole
        // screen.
        getWindow().setLayout(size_x, size_y);
        
        mDefaultText = default_text;
        
        mTitleRes = titleRes;
        mDefaultText = default_text;
        mInputHint = inputHint;
        mOnChangeTextListener = ls;
        
        getWindow().setWindowAnimations(R.style.anim_poppush_from_right);
    }
    
    public InputDialog(Context context,int titleRes,int inputHint,String default_text,int title_right_text, boolean isDismiss, OnChangeTextListener ls) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int size_x = winManager.getDefaultDisplay().getWidth();
        int size_y = winManager.getDefaultDisplay().getHeight();
        getWindow().setLayout(size_x, size_y);
        this.isDismiss = isDismiss;
        mDefaultText = default_text;
        
        mTitleRes = titleRes;
        mDefaultText = default_text;
        mInputHint = inputHint;
        mTitleRightRes = title_right_text;
        mOnChangeTextListener = ls;
        
        getWindow().setWindowAnimations(R.style.anim_poppush_from_right);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, null);
        setContentView(contentView);
        initView();
    }
    
    private void initView(){
        ll_title = (ViewGroup)findViewById(R.id.ll_title);
        dt_input = (EditText)findViewById(R.id.dt_input);
        iv_close = (ImageView)findViewById(R.id.iv_close);
        tv_des = (TextView)findViewById(R.id.tv_des);
        // With isDismiss set, the description line shows the reset_wifi_pwd_to_use_hint string;
        // otherwise it is emptied.
        if(isDismiss){
            tv_des.setText(mContext.getResources().getString(R.string.reset_wifi_pwd_to_use_hint));
        }else{
            tv_des.setText("");
        }
        mTitleBar = new TitleBar(getContext());
        mTitleBar.setTitle(mTitleRes, false);
        mTitleBar.setLeftIconRes(R.drawable.p_white_arrow_left);
        // A right text resource of 0 means none was given, so the done string is used.
        if (mTitleRightRes == 0) {
			mTitleBar.setRightText(R.string.done);
		} else {
			mTitleBar.setRightText(mTitleRightRes);
		}
        mTitleBar.setTitleBarRunner(runner);
        mTitleBar.attachTitleBar(ll_title);
        // The default text is also the baseline that the confirm handler compares against.
        dt_input.setText(mDefaultText);
        dt_input.setHint(mInputHint);
        iv_close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dt_input.setText("");
            }
        });
    }
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

    	// Option 0 is the left arrow and option 2 the right text; other options are ignored.
    	// Example: the default text is "home" and the user leaves "home" and presses the right
    	// text, so the dialog closes with no callback; typing "office" instead fires
    	// onChangeText("office").
    	@Override
    	public void clickFunc(View v, int titleOption) {
    		switch (titleOption) {
    		case 0: // left icon
    			dismiss();
    			break;
    		case 2: // right text
    			if (isDismiss == false) {
    				dismiss();
				}
    			if (mOnChangeTextListener != null) {
    				String newText = dt_input.getText().toString();
    				if (!newText.equals(mDefaultText)) {
    					mOnChangeTextListener.onChangeText(newText);
    				}
    			}
    		default:
    			break;
    		}
    	}
    };

}
