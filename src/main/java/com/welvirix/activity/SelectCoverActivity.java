/*
 * Lets the user pick a cover for a video. The screen hosts a title bar and a cover list bar, which
 * is built from the "video" bundle passed in the starting intent. Tapping a list entry splits its
 * string into a URL and an optional time, hands both back to the caller through setResult with
 * code 2, and closes the activity. Title option 0 closes the screen without setting any result.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.bar.GroupListAddVideoCoverBar;
import com.welvirix.bar.MusicExpandableList;
import com.welvirix.bar.TitleBarHor;
import com.welvirix.uihelper.NetdiskFileSelectListAsyncHelper;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public class SelectCoverActivity extends WelvirixOnlineBaseActivity {

	GroupListAddVideoCoverBar mGroupListAddVideoCoverBar;
	MusicExpandableList exp;
	private LinearLayout ll_progressbar;
	/**
	 * Holds the bundle read from the "video" intent extra in onCreate, and is handed to the cover
	 * list bar, so it must be assigned before initView runs.
	 */
	private Bundle mVideoBundle;

	private ViewGroup rl_title_container;
	private ViewGroup rl_list_container;

	private Intent intent;
	private TitleBarHor.TitleFunctionRunner runner = new TitleBarHor.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			// Leaving here never calls setResult, so the caller gets the activity's default
			// canceled result rather than a cover.
			case 0:
				finish();
				break;
			default:
				break;
			}
		}

	};
	private GroupListBaseAdapter.OnItemClickListener onNetFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(GroupViewItem data, int pos) {

			// Entries in files are cast to String here, so the cover bar must fill them with
			// strings in the URL,time form.
			String cover = (String) data.files.get(pos);
			returnCoverResult(cover);
		}


	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mVideoBundle = new Bundle();
		mVideoBundle = getIntent().getBundleExtra("video");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_select_cover, null);
		setContentView(view);

		initView();

	}

	private void initView() {
		rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		rl_list_container = (ViewGroup) findViewById(R.id.rl_list_container);
		// The progress bar is looked up inside the list container rather than the whole window, so
		// the layout must nest it there.
		ll_progressbar = (LinearLayout) rl_list_container.findViewById(R.id.ll_progressbar);
		
		TitleBarHor mTitleBar = new TitleBarHor();
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
		mTitleBar.setLeftIconRes(R.drawable.sl_pretty_title_round_back);
		mTitleBar.setTitle(R.string.select_cover, false);
		mTitleBar.setRightIconVisibility(View.GONE);
		
		mGroupListAddVideoCoverBar = new GroupListAddVideoCoverBar(
				getActivity(), mVideoBundle);
		mGroupListAddVideoCoverBar.initData();

		mGroupListAddVideoCoverBar.setOnItemClickListener(onNetFileItemClick);
		mGroupListAddVideoCoverBar.setOnItemLongClickListener(null);
		mGroupListAddVideoCoverBar
				.setAsyncHelper(new NetdiskFileSelectListAsyncHelper(this));


		rl_list_container.addView(mGroupListAddVideoCoverBar.getContentView());
	}

	// The selected item is "coverURL,coverTime"
	private void returnCoverResult(String file) {
		// For "a.jpg,1500" this yields coverURL "a.jpg" and coverTime "1500". A string with no
		// comma gives a single element, so only coverURL is sent.
		String[] s = file.split(",");
		intent = new Intent();
		if(s[0] != null){
			intent.putExtra("coverURL", s[0]);
		}
		if(s.length > 1 && s[1] != null){
			intent.putExtra("coverTime", s[1]);
		}
		
		setResult(2,intent);
		finish();
	}

}
