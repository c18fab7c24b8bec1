/*
 * Shows the membership screen: a title bar that closes the activity with a slide-out animation,
 * and a membership list whose header is a user head bar filled from the cloud controller's login
 * info. Tapping the rank area of the header opens RankActivity, and tapping the level area shows a
 * dialog with the level-up text. Most resources come through the fully qualified
 * com.perfectmemory.camera.R because the imported R belongs to another package.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.MyMembershipBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.UserHeadBar;
import com.welvirix.foreamcloud.R;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.PullToFlyLinearLayout;

public class MembershipActivity extends BaseActivity {

	ViewGroup title_container;
	ViewGroup main_container;
	ViewGroup mainsub_container;
	private TitleBar mTitleBar;
	private UserHeadBar mUserHeadBar;
	ViewGroup head_container;
	MyMembershipBar mMyMembershipBar;
	TextView tv_points;

	/**
	 * Option 0, the left button, finishes the activity and plays the stay and slide-out animation
	 * pair; other options are ignored.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:// left title button
				finish();
				// The stay animation comes from the imported com.welvirix.foreamcloud R class. The
				// exit animation comes from com.perfectmemory.camera.R.
				overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Callbacks for the header's bottom area, wired to mUserHeadBar further down.
	 */
	UserHeadBar.OnBottomClickFunc mOnBottomClickFunc = new UserHeadBar.OnBottomClickFunc() {

		@Override
		public void onClickRank(View v) {
			Intent intent = new Intent();
			intent.setClass(MembershipActivity.this, RankActivity.class);
			startActivity(intent);

		}

		@Override
		public void onClickLevel(View tv) {
			// The string id is resolved to text inside alertMessage through
			// getResources().getString.
			alertMessage(com.perfectmemory.camera.R.string.membership_howtolevelup);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater
				.from(this).inflate(com.perfectmemory.camera.R.layout.activity_membership, null);
		setContentView(contentView);

		title_container = (ViewGroup) contentView
				.findViewById(com.perfectmemory.camera.R.id.ll_title_container);
		main_container = (ViewGroup) contentView
				.findViewById(com.perfectmemory.camera.R.id.rl_main_container);
		mainsub_container = (ViewGroup) contentView
				.findViewById(com.perfectmemory.camera.R.id.ll_mainsub);
		head_container = (ViewGroup) contentView
				.findViewById(com.perfectmemory.camera.R.id.ll_head_bar);
		tv_points = (TextView) contentView.findViewById(com.perfectmemory.camera.R.id.tv_points);

		mTitleBar = new TitleBar(this.getActivity());
		mTitleBar.attachTitleBar(title_container);
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.membership_membership, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		// The right icon is set to the trans0 color resource rather than to a drawable.
		mTitleBar.setRightIconRes(com.perfectmemory.camera.R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);

		mMyMembershipBar = new MyMembershipBar(this.getActivity());

		// style 1: membership head
		mUserHeadBar = new UserHeadBar(this.getActivity(),
				1);

		// Header content comes from the login info held by the app's cloud controller and is read
		// once, here at creation.
		mUserHeadBar.setBaseInfo(WelvirixApp.getInstance().getCloudController()
				.getLoginInfo());

		mUserHeadBar.setOnBottomClickFunc(mOnBottomClickFunc);

		// The membership list asks this listener for its header view; passing convertView lets the
		// head bar reuse an existing view.
		mMyMembershipBar
				.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

					@Override
					public View onGetView(int position, View convertView,
							ViewGroup parent) {
						return mUserHeadBar.getView(convertView);
					}
				});
		// The bar's view goes into the layout before initData loads its contents.
		mainsub_container.addView(mMyMembershipBar.getContentView());
		mMyMembershipBar.initData();
	}

	/**
	 * Passes the same resolved string as the first two text arguments, empty strings with null for
	 * the two following pairs, and 1 as the last argument.
	 */
	private void alertMessage(int strID) {

		AlertDialogHelper.showConfirmDialog(this,
				this.getResources().getString(strID),
				this.getResources().getString(strID), "", null, "", null,
				1);
	}

}
