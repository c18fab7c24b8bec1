/*
 * Shows a confirm and cancel prompt that pops up from the bottom, with an optional camera name, a
 * remind-me check box and an upgrade layout. Values and listeners given before onCreate are kept
 * in fields and applied once the layout is inflated. Setters called later also push their values
 * straight to the views. When upgradeInfo is set, onCreate ends by switching the views to the
 * upgrade layout, which overrides the name and check box states applied just before it.
 */
package com.welvirix.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

public class BottomConfirmDialog extends PopFromBottomBaseDialog {

	private TextView tv_cancel;
	private TextView tv_confirm;
	private TextView tv_text;
	private TextView tv_info;
	private TextView tv_cam;
	private CheckBox cb_remind_me;
	private View mContentView;
	private View.OnClickListener mOnClick = null;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private View.OnClickListener mOnCancelClick = null;
	private String camName = null;

	private boolean showCheckBox = false;
	private String textStr;
	private Context ctx;
	private String upgradeInfo;

	/**
	 * Leaves upgradeInfo null, so onCreate keeps the plain text layout.
	 */
	public BottomConfirmDialog(Context context, String text, View parentView) {
		super(context, parentView);
		this.textStr = text;
		this.ctx = context;
	}
	public BottomConfirmDialog(Context context, String text, View parentView,String upgradeInfo) {
		super(context, parentView);
		this.textStr = text;
		this.ctx = context;
		this.upgradeInfo=upgradeInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_confirm,
				null);
		setContentView(mContentView);
		tv_text = (TextView) mContentView.findViewById(R.id.tv_text);
		tv_confirm = (TextView) mContentView.findViewById(R.id.tv_confirm);
		tv_info = (TextView) mContentView.findViewById(R.id.tv_info);
		tv_cancel = (TextView) mContentView.findViewById(R.id.tv_cancel);
		cb_remind_me = (CheckBox) mContentView.findViewById(R.id.cb_remind_me);
		tv_cam = (TextView) mContentView.findViewById(R.id.tv_cam);
		tv_info.setVisibility(View.GONE);
		if(textStr!=null)tv_text.setText(textStr);
		
		if (tv_confirm != null) {
			tv_confirm.setOnClickListener(mOnClick);
		}
		if (tv_cancel != null) {
			tv_cancel.setOnClickListener(mOnCancelClick);
		}
		// Replaces the listener set just above with a wrapper that always dismisses first, then
		// forwards to whatever mOnCancelClick holds at click time.
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if(mOnCancelClick!=null)
					mOnCancelClick.onClick(v);
			}
		});
		_freshCamName();
		_freshCheckBox();
		if(mOnCheckedChangeListener!=null)
			cb_remind_me.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Runs last so the upgrade layout wins over the name and check box visibility set by the
		// two refresh calls.
		if(upgradeInfo!=null){
			setCamUpgradeInfo();
		}
	}

	public void setCamName(String camname) {
		this.camName = camname;
		_freshCamName();
	}

	/**
	 * Works on the views directly, so onCreate must have run first. It puts textStr next to a
	 * camera icon in tv_cam and shows upgradeInfo, which replaces any camera name.
	 */
	public void setCamUpgradeInfo() {
		Drawable nav_up_left=ctx.getResources().getDrawable(R.drawable.p_icon_flat_cam);
		// setCompoundDrawables draws each drawable within its own bounds, so the bounds are set to
		// the drawable's minimum size first.
		nav_up_left.setBounds(0, 0, nav_up_left.getMinimumWidth(), nav_up_left.getMinimumHeight());//设置图片大小
		tv_info.setVisibility(View.VISIBLE);
		tv_info.setText(upgradeInfo==null?"":upgradeInfo);
		tv_cam.setCompoundDrawables(nav_up_left, null, null, null);
		tv_cam.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.GONE);
		cb_remind_me.setVisibility(View.GONE);
		tv_confirm.setText(R.string.upgrade);
		tv_cam.setText(textStr);
	}

	public void setCheckBoxVisiable(boolean isVisiable) {
		showCheckBox = isVisiable;
		_freshCheckBox();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener ls) {
		mOnCheckedChangeListener = ls;
		if (cb_remind_me != null)
			cb_remind_me.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	private void _freshCheckBox() {
		if (showCheckBox) {
			if (cb_remind_me != null) {
				cb_remind_me.setVisibility(View.VISIBLE);
			}
		} else {
			if (cb_remind_me != null) {
				cb_remind_me.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the name row when StringUtil.isNon accepts camName and otherwise shows camName. A null
	 * view is skipped, so setCamName can be called before onCreate and the value is applied there.
	 */
	private void _freshCamName() {
		if (StringUtil.isNon(camName)) {
			if (tv_cam != null)
				tv_cam.setVisibility(View.GONE);
		} else {
			if (tv_cam != null) {
				tv_cam.setVisibility(View.VISIBLE);
				tv_cam.setText(camName);
			}
		}
	}

	public void setOnConfirmListener(View.OnClickListener ls) {
		mOnClick = ls;
		if (tv_confirm != null)
			tv_confirm.setOnClickListener(mOnClick);
	}

	/**
	 * After onCreate this installs ls directly on the cancel view in place of the dismissing
	 * wrapper, so the dialog then stays open unless ls dismisses it.
	 */
	public void setOnConcellListener(View.OnClickListener ls) {
		mOnCancelClick = ls;
		if (tv_cancel != null)
			tv_cancel.setOnClickListener(mOnCancelClick);
	}

}
