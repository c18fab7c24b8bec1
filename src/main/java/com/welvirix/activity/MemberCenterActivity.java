/*
 * Shows the member centre screen. It inflates the pull-to-fly layout, builds a title bar whose
 * left button closes the activity, and places the exchange records bar's view inside the
 * ll_mainsub container.
 */
package com.welvirix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.bar.ExchangeRecordsBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.perfectmemory.camera.R;

public class MemberCenterActivity extends BaseActivity {

	
	ViewGroup title_container;
	private TitleBar mTitleBar;
	ExchangeRecordsBar mExchangeRecorderBar;
	ViewGroup ll_mainsub;
	
	/**
	 * Only option 0, the left button, does anything; every other option, and every view id in the
	 * second switch, leads to no action.
	 */
	private TitleBar.TitleFunctionRunner runner= new TitleBar.TitleFunctionRunner() {
		
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:// left title button
				finish();
				break;
			default:
				break;
			}
			
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_member_center, null);
		setContentView(contentView);

		title_container = (ViewGroup)contentView.findViewById(R.id.ll_title_container);
		mTitleBar=new TitleBar(this.getActivity());
		mTitleBar.setRightText(R.string.no_comment);
		
		// initData runs before the bar's view is attached to ll_mainsub further down.
		mExchangeRecorderBar=new ExchangeRecordsBar(this);
		mExchangeRecorderBar.initData();
		
		mTitleBar.setTitle(R.string.member_centre, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
		

		// Title text, icon and runner are all set before the bar is attached to title_container.
		mTitleBar.attachTitleBar(title_container);

		ll_mainsub = (ViewGroup)contentView.findViewById(R.id.ll_mainsub);
		ll_mainsub.addView(mExchangeRecorderBar.getContentView());
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
}
