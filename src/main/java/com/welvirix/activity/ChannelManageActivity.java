/*
 * Shows the channels of the camera passed in the "cloudcamobject" extra inside a ChannelManageBar,
 * with a row that opens CreateChannelActivity to add one. Tapping a channel fetches its post list
 * through mNetdisk and opens PlaybackPostActivity with the first post and the camera. Results from
 * that screen (request 4) are passed on to this activity's own caller. Because onCreate already
 * sets result 11 with the camera, backing straight out still returns it.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.ChannelAdapter;
import com.welvirix.bar.ChannelManageBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.foreamcloud.R;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.cloud.model.Channel;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;

import java.util.List;

public class ChannelManageActivity extends WelvirixOnlineBaseActivity {
	private CloudCamListItem mCurCam;
	/**
	 * Request code for CreateChannelActivity; a RESULT_OK reply reloads the channel list.
	 */
	private static final int REQUEST_IF_DATA_CHANGE = 1;
	/**
	 * Tracks the result code last given to setResult: -1 until onCreate sets 11, then 11 or 10 as
	 * forwarded from the playback screen.
	 */
	private int activity_result = -1;
	private TitleBar mTitleBar;
	private ViewGroup rl_title_container;
	private ViewGroup ll_main;
	private ViewGroup rl_main_container,rl_item_bg;
	private ChannelManageBar mChannelManageBar;
	private TextView tv_create_channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(com.perfectmemory.camera.R.layout.activity_channelmanage, null);
		setContentView(view);

		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		rl_main_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_main_container);
		tv_create_channel = (TextView) findViewById(com.perfectmemory.camera.R.id.device_item_name);

		rl_item_bg = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_item_bg);

		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.channel_manage, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);

		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.setRightIconRes(0);

		mChannelManageBar = new ChannelManageBar(getActivity());
		mChannelManageBar.setFuncListner(postFuncClick);
		mChannelManageBar.initData();
		rl_main_container.addView(mChannelManageBar.getContentView());


		rl_item_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
				startActivityForResult(intent, REQUEST_IF_DATA_CHANGE);
			}
		});

		// The caller must supply this extra, because onResume calls mCurCam.getCamera_id() without
		// a null check.
		mCurCam = (CloudCamListItem) getIntent().getSerializableExtra("cloudcamobject");

		// hand the camera back to the caller by default
		activity_result = 11;
		Intent it = new Intent();
		it.putExtra("cloudcamobject", mCurCam);
		setResult(activity_result, it);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including returns from CreateChannelActivity and playback; the
		// null listener means the outcome is not observed.
		mCloud.camPublish(mCurCam.getCamera_id(), null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	   
	}

	ChannelAdapter.OnFuncClickListener postFuncClick = new ChannelAdapter.OnFuncClickListener() {

		@Override
		public void onDeleteItem(View view, final Channel item) {

		}

		@Override
		public void onClickItem(View view, Channel channel) {

			// The dialog is built with the start_broast text and switched to open_broast_post
			// before the fetch; the callback dismisses it whatever the result.
			final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(ChannelManageActivity.this.getActivity(),
			        com.perfectmemory.camera.R.string.start_broast);
			loadingDlg.show();
			loadingDlg.setMessage(com.perfectmemory.camera.R.string.open_broast_post);

			// The post id is stored as a string; Long.parseLong throws NumberFormatException on a
			// null or non-numeric value before any request is sent.
			mNetdisk.refreshMyPostList(Long.parseLong(channel.getPost_id()), new NetDiskController.OnFetchPostListListener() {

				@Override
				public void onFetchPostList(int resultype, List<Post> postList,int totalPic) {
					loadingDlg.dismiss();
					// Result 1 counts as success, and an empty list then does nothing; any other
					// code is shown through showCloudError.
					if (resultype == 1) {
						if (postList!=null && postList.size()>0) {
							// Only the first post of the list is played.
							Post item=postList.get(0);
							Intent intent = new Intent(ChannelManageActivity.this, PlaybackPostActivity.class);
							intent.putExtra("postobject", item);
							intent.putExtra("cloudcamobject", mCurCam);
							ChannelManageActivity.this.startActivityForResult(intent, 4);
						}

					}else {

						AlertDialogHelper.showCloudError(ChannelManageActivity.this.getActivity(),resultype);
					}
				}
			});

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_IF_DATA_CHANGE:
			if(resultCode == RESULT_OK){
				mChannelManageBar.refreshAllData() ;
			}
			break;
			
		case 4:
			
			// 11 forwards the playback screen's data intent upward and keeps this screen open; 10
			// forwards the code without data and closes this screen as well, so the caller sees
			// 10.
			if(11==resultCode){
				activity_result = resultCode;
				setResult(resultCode, data);
			}
			if(10==resultCode){
				activity_result = resultCode;
				setResult(resultCode);
				finish();
			}
			break;
		

		default:
			break;
		}


	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			// Option 0 closes the screen; overridePendingTransition is called after finish so the
			// exit uses the stay / slide-out-right pair.
			case 0:
				finish();
				overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				break;

			default:
				break;
			}

		}
	};
}
