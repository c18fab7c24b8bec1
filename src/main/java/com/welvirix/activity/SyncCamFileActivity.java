/*
 * Shows the auto-sync progress of one cloud camera passed in the "cloudcamobject" extra and lets
 * the user start or stop syncing. getCamInfo asks the cloud controller for the camera list, copies
 * the entry with the same camera id into mCloudCam, redraws through updateView and schedules
 * itself again after 3 seconds through mHandler, so the screen keeps polling while responses
 * succeed. The sync button sends camSetAutoSyncStatus and relies on the next poll to show the new
 * state, or opens MainBGActivity once all files are done. onDestroy sets mDestroyed and clears
 * pending polls so late callbacks do nothing.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.ImageSlidePanel;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;

import java.util.ArrayList;

public class SyncCamFileActivity extends BaseActivity {

	private ImageSlidePanel image_slide_panel;
	private ViewGroup rl_title_container;
	private TitleBar mTitleBar;
	private CloudCamListItem mCloudCam;
	private CloudController mCloud;
	/**
	 * Last thumbnail URL loaded; starts empty so the first non-empty URL received is loaded.
	 */
	private String latestThumbUrl = "";
	private boolean isSyncing = false;
	private boolean isCompleted = false;
	/**
	 * Set in onDestroy and checked by the list callback, which may arrive after the activity is
	 * gone.
	 */
	private boolean mDestroyed = false;
	
	private TextView tv_sync_count, tv_begin_sync, tv_look_had_upload;
	private ProgressBar pb_sync_status;

	private static int default_checked = 1;
	public static String TAG = "SYNCCAMFILEACTIVITY";
	public static int msg_get_cam_info =291;
	/**
	 * Each msg_get_cam_info message runs one more poll; getCamInfo posts the next one.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == msg_get_cam_info) {
				getCamInfo();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.perfectmemory.camera.R.layout.activity_sync_file);
		// Views must exist before initData, since its first poll may call updateView; initTitleBar
		// needs rl_title_container from initView.
		initView();

		initTitleBar();
		initData();
	}
	
	private void initData() {
		mCloud = WelvirixApp.getInstance().getCloudController();
		mCloudCam = (CloudCamListItem) getIntent().getSerializableExtra(
				"cloudcamobject");
		this.getCamInfo();
	}
	
	public void getCamInfo() {
		Log.e(TAG,"getCamInfo");
		// With no camera in the intent, nothing is fetched and no poll is ever scheduled.
		if (mCloudCam != null) {
			mCloud.camGetCameralist(mCloudCam.getCamera_id(), new CloudController.OnCamGetCameralistListener() {
				
				@Override
				public void onCamGetCameralist(int errCode,
						ArrayList<CloudCamListItem> obj) {
					if (mDestroyed) {
						return;
					}
					// Polling continues only after a successful response that contains this
					// camera; an error code or a list without it ends polling.
					if (errCode == 1) {
						for (int i = 0; i< obj.size();i++) {
							CloudCamListItem item = obj.get(i);
							if (item.getCamera_id().equals(mCloudCam.getCamera_id())) {
								mCloudCam = item;
								updateView();
								// poll the camera status again in 3 seconds
								mHandler.removeMessages(msg_get_cam_info);
								mHandler.sendEmptyMessageDelayed(msg_get_cam_info, 3000);
								break;
							}
						}
					}
					
				}
			});
		}
	}
	
	public void updateView() {
		//设置已同步的数量
		String formatStr = String.format(
				getResources().getString(com.perfectmemory.camera.R.string.has_sync_count),
				mCloudCam.getFinished() + "", mCloudCam.getTotal() + "");
		tv_sync_count.setText(formatStr);
		//设置即将同步的文件的缩略图
		String thumbUrl = mCloudCam.getThumbnailUrl();
		// The image panel reloads only when the URL changes, so repeated polls with the same
		// thumbnail do not reload it.
		if (thumbUrl != null && (!thumbUrl.equals(latestThumbUrl)) ) {
			latestThumbUrl = thumbUrl;
			image_slide_panel.loadImage(thumbUrl,this.getActivity());
		}
		//设置按钮状态
		if (mCloudCam.getStatus() == 6) {
			// Status 6 is the only value treated as syncing: the button then offers to stop and
			// the spinner shows; any other status offers to start.
			isSyncing = true;
			isCompleted = false;
			tv_begin_sync.setText(getResources().getString(com.perfectmemory.camera.R.string.cam_stop_syncing));
			pb_sync_status.setVisibility(View.VISIBLE);
			
		} else {
			isSyncing = false;
			isCompleted = false;
			tv_begin_sync.setText(getResources().getString(com.perfectmemory.camera.R.string.cam_will_sync));
			pb_sync_status.setVisibility(View.GONE);
		}
		// Checked last so it overrides either label; equal counts, including 0 of 0, mark the sync
		// complete and make the button open the uploaded files.
		if (mCloudCam.getTotal() == mCloudCam.getFinished()) {
			tv_begin_sync.setText(com.perfectmemory.camera.R.string.cam_sync_finished);
			isCompleted = true;
		}

	}
	
	@Override
	protected void onDestroy() {
		mDestroyed = true;
		if (mHandler != null) {
			mHandler.removeMessages(msg_get_cam_info);
		}
		super.onDestroy();
	}
	
	private void initView() {
		image_slide_panel = (ImageSlidePanel)findViewById(com.perfectmemory.camera.R.id.image_slide_panel);
		
		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		
		tv_sync_count = (TextView)findViewById(com.perfectmemory.camera.R.id.tv_sync_count);
		tv_begin_sync = (TextView)findViewById(com.perfectmemory.camera.R.id.tv_begin_sync);
		tv_look_had_upload = (TextView)findViewById(com.perfectmemory.camera.R.id.tv_look_had_upload);
		
		pb_sync_status = (ProgressBar)findViewById(com.perfectmemory.camera.R.id.pb_sync_status);
		tv_sync_count.setOnClickListener(mOnclickListener);
		tv_begin_sync.setOnClickListener(mOnclickListener);
		tv_look_had_upload.setOnClickListener(mOnclickListener);
		
		image_slide_panel.startInAnim();
	}

	
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case com.perfectmemory.camera.R.id.tv_look_had_upload:
				// Stores 3 under "LastOpenFragment" and then opens MainBGActivity; the
				// tv_begin_sync case does the same once syncing is complete.
				PreferenceUtil.putInt(
						"LastOpenFragment", 3);
				Intent i = new Intent(getActivity(),MainBGActivity.class);
				startActivity(i);
				
				break;
				
			case com.perfectmemory.camera.R.id.tv_begin_sync:
				if (isCompleted) {
					PreferenceUtil.putInt(
							"LastOpenFragment", 3);
					i = new Intent(getActivity(),MainBGActivity.class);
					startActivity(i);
					return ;
				}
				// The request is -1 to stop when the last poll showed syncing and 1 to start
				// otherwise; the label is not changed here, the next poll updates it, and only
				// failures are reported.
				mTitleBar.showProgressBar();
				//发送设置同步状态的指令
				mCloud.camSetAutoSyncStatus(mCloudCam.getCamera_id(), isSyncing ? -1 : 1, new CloudController.OnCommonResListener() {
					
					@Override
					public void onCommonRes(int errCode) {
						mTitleBar.hideProgressBar();
						if (errCode != 1) {
							AlertDialogHelper.showCloudError(getActivity(), errCode);
						}
					}
				});
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Option 0 closes the screen with a slide-out-right animation; other options are ignored.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				overridePendingTransition(R.anim.stay,
						com.perfectmemory.camera.R.anim.trans_out_right);
				break;

			default:
				break;

			}
		}
	};

	public void initTitleBar() {

		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.synced_files, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);

		mTitleBar.setRightText(com.perfectmemory.camera.R.string.no_comment);
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitleBarRunner(runner);

	}
}
