/*
 * Progress dialog with a title, a number and a text line. Values set before `onCreate` are cached
 * and applied when the views exist; after that they go straight to the views. `isCancel()` reports
 * whether the dialog was cancelled or dismissed since the last `show()`.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class ScheduleDialog extends Dialog{
	
	private Context mContext;
	private String mTitleText;
	private TextView sche_num = null;
	private TextView sche_text = null;
	private TextView title = null;
	private String mScheNum;
	/**
	 * A value of 0 means no text resource was set, so `initView` leaves the text untouched.
	 */
	private int mTexIndex;
	private boolean mIsCancel = false;

	private String text;
	public ScheduleDialog(Context context, String title) {
		super(context, R.style.shadow_bg_dialog);
		mContext = context;
		mTitleText = title;
	}
	
	public void cancel(){
		super.cancel();
		mIsCancel = true;
	}

	@Override
	public void show() {
		super.show();
		mIsCancel = false;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mIsCancel = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_schedule);
		initView();
	}
	
	private void initView(){
		sche_num = (TextView)findViewById(R.id.sche_num);
		sche_text = (TextView)findViewById(R.id.sche_text);
		title = (TextView)findViewById(com.facebook.R.id.title);
		title.setText(mTitleText);
		if(mScheNum != null){
			sche_num.setText(mScheNum);
		}
		if(mTexIndex != 0){
			sche_text.setText(mTexIndex);
		}
	}
	
	/**
	 * Before `onCreate` the view is null, so the resource id is stored for `initView` to apply.
	 */
	public void setScheTextIndex(int index){
		if(sche_text != null){
			sche_text.setText(index);
		}else{
			mTexIndex = index;
		}
	}
	
	public void setSchedule(String sche, int index){
		setScheNumText(sche);
		setScheTextIndex(index);
	}
	
	/**
	 * Same caching as `setScheTextIndex`: the string is kept until the view exists.
	 */
	public void setScheNumText(String text){
		if(sche_num != null){
			sche_num.setText(text);
		}else{
			mScheNum = text;
		}
	}
	
	public boolean isCancel(){
		return mIsCancel;
	}
	
}
