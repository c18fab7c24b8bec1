/*
 * Presents four share-target buttons and reports which one was tapped as an index from 0 to 3
 * through DiaLogClickFun, then closes itself. The title text is replaced only when a non-zero
 * title resource was passed. show does nothing while the owning activity is finishing.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvirix.view.component.ImageViewWithText;
import com.perfectmemory.camera.R;

public class InviteFriendDialog extends Dialog{

	ImageViewWithText tv_wechat_moment;
	ImageViewWithText tv_wechat;
	ImageViewWithText tv_qq;
	ImageViewWithText tv_sina;
	public static final int BUTTON_WECHAT_MOMENT=0;
	public static final int BUTTON_WECHAT=1;
	public static final int BUTTON_QQ=2;
	public static final int BUTTON_SINA=3;
	private String mTitileStr;
	private TextView  tv_title;
	
	/**
	 * Optional; when null, taps only dismiss the dialog.
	 */
	DiaLogClickFun mDiaLogClickFun;
	/**
	 * 自定义弹出框回调接口
	 */
	public static interface DiaLogClickFun {
		public abstract void onClick(int index);
	}

	private Activity mContext;
	private int mTitleRes;



	/**
	 * Leaves mTitleRes at 0, so the layout's own title text is kept.
	 */
	public InviteFriendDialog(Activity context) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
	}
	public InviteFriendDialog(Activity context, int titleRes) {
		super(context, R.style.no_bg_dialog);
		mContext = context;
		mTitleRes=titleRes;
	}
	public void setClickFun(DiaLogClickFun diaLogClickFun) {
		this.mDiaLogClickFun = diaLogClickFun;
	}
	private DialogInterface.OnClickListener mOnClickConfirmListener = null;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_invite_friend);
		initView();
		getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Appear);
	}
	

	
	private void initView(){
		tv_wechat_moment = (ImageViewWithText) findViewById(R.id.tv_moment);
		tv_wechat = (ImageViewWithText) findViewById(R.id.tv_wechat);
		tv_qq = (ImageViewWithText) findViewById(R.id.tv_qq);
		tv_sina = (ImageViewWithText) findViewById(R.id.tv_sina);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_wechat_moment.setOnClickListener(clickConfirmListener);
		tv_sina.setOnClickListener(clickConfirmListener);
		tv_wechat.setOnClickListener(clickConfirmListener);
		tv_qq.setOnClickListener(clickConfirmListener);
		// 0 is the unset default left by the one-argument constructor.
		if (this.mTitleRes!=0) {
			tv_title.setText(getContext().getString(this.mTitleRes));
		}
	}
	
	public void show() {
		// Showing a dialog for an activity that is finishing can fail because its window is being
		// torn down, so the call is skipped then.
		if(!mContext.isFinishing()){
			super.show();
		}
	};

	/**
	 * One listener serves all four buttons and tells them apart by view id; after any click,
	 * mapped or not, the dialog is dismissed.
	 */
	private View.OnClickListener clickConfirmListener = new View.OnClickListener() {
		public void onClick(View v) {	
			switch (v.getId()) {
			case R.id.tv_moment:
				if (mDiaLogClickFun!=null) {
					mDiaLogClickFun.onClick(BUTTON_WECHAT_MOMENT);
				}
				break;
			case R.id.tv_wechat:
				if (mDiaLogClickFun!=null) {
					mDiaLogClickFun.onClick(BUTTON_WECHAT);
				}
				break;
			case R.id.tv_qq:
				if (mDiaLogClickFun!=null) {
					mDiaLogClickFun.onClick(BUTTON_QQ);
				}
				break;
			case R.id.tv_sina:
				if (mDiaLogClickFun!=null) {
					mDiaLogClickFun.onClick(BUTTON_SINA);
				}
				break;
			}
			dismiss();
		}
	};
}
