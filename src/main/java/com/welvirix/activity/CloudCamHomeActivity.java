/*
 * Shows the home screen for one cloud camera, passed in under the "cloudcamobject" extra, with
 * tiles for preview, files and settings. onCreate inflates the tile layout and hands it to a
 * WifiDirectBar as its header, then sets the bar layout as the content view. onWindowFocusChanged
 * sizes the tile area once the title bar has been measured. The preview tile publishes the camera
 * through the inherited mCloud before opening CreateLiveActivity, and stops an upload first if the
 * user agrees. Every child screen is started with request code 4, and onActivityResult either
 * finishes with the child's result or unpublishes the camera while the tiles are disabled.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.WifiDirectBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.perfectmemory.camera.R;

public class CloudCamHomeActivity extends WelvirixOnlineBaseActivity implements View.OnClickListener, HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "CloudCamHomeActivity";

	/**
	 * Message code checked in handleMessage, whose case for it has no body.
	 */
	private final static int MSG_GET_CAMERA_UPDATE_STATUS = 0;

	/**
	 * Camera shown by this screen, read from the intent in onCreate and passed on under the same
	 * extra to every child activity and broadcast.
	 */
	private CloudCamListItem mCurCam;

	boolean isPopupDevInfo = false;

	protected ViewGroup mBarView;
	protected ViewGroup mContentView;
	private ViewGroup wifi_direct_home_container;
	private ViewGroup rl_settings, rl_files, rl_preview;
	private TitleBar mTitleBar;
	private WifiDirectBar mWifiDirectBar;
	private ImageView iv_preview_bg, iv_setting_bg;
	/**
	 * Both values are recomputed on each focus change rather than kept between calls.
	 */
	int statusBarHeight, contentHeight;
	ViewGroup rl_title_container;
	private ViewGroup ll_content_container;

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs on every focus gain and loss, after layout, so rl_title_container already has a
	 * measured height. For example, a 1920-pixel display with a 72-pixel status bar and a
	 * 168-pixel title bar gives a content height of 1920 - 72 - 168 = 1680.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

		// Starts from the full display height in pixels; the status bar and title bar heights are
		// subtracted next.
		contentHeight = getWindowManager().getDefaultDisplay().getHeight();

		// content fills the screen below the status bar and the title bar
		contentHeight = contentHeight - statusBarHeight - rl_title_container.getMeasuredHeight();
		ll_content_container.getLayoutParams().height = contentHeight;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera must be present under "cloudcamobject", because each later step dereferences
		// mCurCam.
		mCurCam = (CloudCamListItem) getIntent().getSerializableExtra("cloudcamobject");
		// Registers the camera's device info with UpdateCheckerNew before any view is built.
		UpdateCheckerNew.addConnectedCamModule(mCurCam.getDevInfo());
		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_wifidirect_home2, null);
		ll_content_container = (ViewGroup) mContentView.findViewById(R.id.ll_content_container);
		rl_preview = (ViewGroup) mContentView.findViewById(R.id.rl_preview);
		rl_files = (ViewGroup) mContentView.findViewById(R.id.rl_files);
		rl_settings = (ViewGroup) mContentView.findViewById(R.id.rl_settings);
		iv_preview_bg = (ImageView) mContentView.findViewById(R.id.iv_preview_bg);
		iv_setting_bg = (ImageView) mContentView.findViewById(R.id.iv_setting_bg);
		rl_title_container = (ViewGroup) mContentView.findViewById(R.id.rl_title_container);

		// The title bar is attached inside the tile layout, so its measured height is what
		// onWindowFocusChanged subtracts.
		initTitleBar(rl_title_container);
		mBarView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bar_wifidirecthome, null);
		wifi_direct_home_container = (ViewGroup) mBarView.findViewById(R.id.wifi_direct_home_container);

		mWifiDirectBar = new WifiDirectBar(getActivity());
		mWifiDirectBar.initData();

		wifi_direct_home_container.addView(mWifiDirectBar.getContentView());
		// The header listener returns the same inflated mContentView for any position, so the
		// tiles are shown as the bar's header and not as a separate content view.
		mWifiDirectBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return mContentView;
			}
		});
		// The bar layout, not mContentView, becomes the activity's content; the tiles are
		// reachable only through the header.
		setContentView(mBarView);
		rl_preview.setOnClickListener(this);
		rl_settings.setOnClickListener(this);
		rl_files.setOnClickListener(this);
		// Background images are chosen by substring of the model name, tested in order, so a name
		// containing both strings takes the first branch. Other names keep the layout's default
		// images.
		String module_name = mCurCam.getModel_name();
		if (module_name.contains("X1")) {
			iv_preview_bg.setImageResource(R.drawable.p_preview_x1);
			iv_setting_bg.setImageResource(R.drawable.p_setting_x1);
		} else if (module_name.contains("Compass")) {
			iv_preview_bg.setImageResource(R.drawable.p_preview_compass);
			iv_setting_bg.setImageResource(R.drawable.p_setting_compass);
		}
	}

	private void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.cam_online, false);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left_white);
		mTitleBar.setTitleBarRunner(runner);
	}

	/**
	 * Title option 0 closes this screen; any other option is ignored.
	 */
	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Only request code 4 is handled, and every child this screen starts uses it. Result 10 is
	 * passed up and this screen closes. Result 11 is passed up with its data, the screen stays
	 * open and the camera is unpublished. The three tiles are disabled until the callback, so no
	 * child can be started while that call is pending.
	 */
	@Override
	protected void onActivityResult(int reqCode, int retCode, Intent data) {
		switch (reqCode) {
		case 4:
			switch (retCode) {
			case 10:
				setResult(retCode);
				finish();
				break;
			case 11:
				setResult(retCode, data);
				mTitleBar.showProgressBar();
				rl_preview.setClickable(false);
				rl_settings.setClickable(false);
				rl_files.setClickable(false);
				mCloud.camUnpublish(mCurCam.getCamera_id(), new CloudController.OnCamUnpublishListener() {
					@Override
					public void onCamUnpublish(int errCode) {
						mTitleBar.hideProgressBar();
						rl_preview.setClickable(true);
						rl_settings.setClickable(true);
						rl_files.setClickable(true);
						// The tiles are re-enabled whatever the outcome; an errCode of 1 counts as
						// success, and any other value shows the cloud error dialog.
						if (1 != errCode) {
							AlertDialogHelper.showCloudError(getActivity(), errCode);
						}
					}
				});
				Log.d(TAG, "cam Unpublish");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_preview:
			// Declared final so the publish callback can dismiss it when the reply arrives.
			final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
			dlg.show();
			mCloud.camPublish(mCurCam.getCamera_id(), new CloudController.OnCamPublishListener() {
				@Override
				public void onCamPublish(int errCode) {
					dlg.dismiss();
					// On errCode 1, a "reset_stream" broadcast carrying the camera is sent before
					// CreateLiveActivity is started with request code 4.
					if (1 == errCode) {
						Intent service = new Intent("reset_stream");
						service.putExtra("cloudcamobject", mCurCam);
						sendBroadcast(service);
						Intent intent = new Intent(getActivity(), CreateLiveActivity.class);
						intent.putExtra("cloudcamobject", mCurCam);
						CloudCamHomeActivity.this.startActivityForResult(intent, 4);

					} else {
						// Any other errCode asks whether to stop the camera's upload. Yes calls
						// CamStopUpload and, on success, repeats the broadcast-then-start steps;
						// the no handler is empty.
						AlertDialogHelper.showConfirmDialog(CloudCamHomeActivity.this, getString(R.string.title_hint), getString(R.string.camera_busy_wait_or_stop),
								getString(R.string.yes), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mCloud.CamStopUpload(mCurCam.getCamera_id(), new CloudController.OnCommonResListener() {
											@Override
											public void onCommonRes(int errCode) {
												if (1 == errCode) {
													Intent service = new Intent("reset_stream");
													service.putExtra("cloudcamobject", mCurCam);
													sendBroadcast(service);
													Intent intent = new Intent(getActivity(), CreateLiveActivity.class);
													intent.putExtra("cloudcamobject", mCurCam);
													CloudCamHomeActivity.this.startActivityForResult(intent, 4);

												} else {
													// Failure shows the err string, a colon and the
													// numeric code.
													AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail, getActivity().getResources()
															.getString(R.string.err)
															+ ":" + errCode);
												}
											}
										});

									}
								}, getString(R.string.no), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
					}
				}
			});

			break;
		case R.id.rl_files:
			// The files and settings screens open directly with request code 4, so their results
			// reach onActivityResult the same way as the live screen's.
			Intent intent = new Intent(getActivity(), SyncCamFileActivity.class);
			intent.putExtra("cloudcamobject", mCurCam);
			startActivityForResult(intent, 4);
			break;
		case R.id.rl_settings:
			Intent intent1 = new Intent(getActivity(), CloudCamSettingActivity.class);
			intent1.putExtra("cloudcamobject", mCurCam);
			startActivityForResult(intent1, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives messages delivered through mHandler; the only case has no body, so no message has
	 * any effect.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_CAMERA_UPDATE_STATUS:
			break;
		}
	}

	/**
	 * Passes the listener to HandlerInWeakRef; because the class is static, it holds no implicit
	 * reference to the enclosing activity.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	/**
	 * Built with this activity as its listener when the instance is constructed.
	 */
	private final MyHandler mHandler = new MyHandler(this);
}
