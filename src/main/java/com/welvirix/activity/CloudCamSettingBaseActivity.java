/*
 * Builds a settings screen for the cloud camera passed in the intent, with a title bar and camera
 * info bar stacked in the main layout and the setting list in the sub layout. The setting list
 * reports edits through a listener, which enables the title bar's save action and marks the data
 * as modified; a finished save clears that mark. Leaving through the title's left action or the
 * back key goes through goBack, which asks to save when there are unsaved edits. The screen then
 * closes only after the save reports back, or at once if the user declines. Subclasses fill and
 * wire the info bar through setDirectCamInfo and setOnClickCamInfoFUnc.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.bar.CamInfoBar;
import com.welvirix.bar.CamSettingListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.boss.model.CameraStatus;
import com.midenor.cloud.model.CloudCamListItem;
import com.perfectmemory.camera.R;

public abstract class CloudCamSettingBaseActivity extends WelvirixOnlineBaseActivity {
	private static final String TAG = "WifiDirectHomeBaseActivity";

	/** variables for views **/
	private ViewGroup ll_mainsub;
	private ViewGroup ll_main;
	ViewGroup rl_bottom_status;
	private TitleBar mTitleBar;
	/**
	 * Read from the "cloudcamobject" intent extra in onCreate, handed to the setting list, and
	 * checked by setDirectCamInfo for the broadcasting flag.
	 */
	protected CloudCamListItem mCurCam;
	private CamSettingListBar mCamSettingBar;
	private CamInfoBar mCamInfoBar;

	public void showLoading() {
		mTitleBar.showProgressBar();
	}

	public void hideLoading() {
		mTitleBar.hideProgressBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the list reloads when the user returns from
		// another screen.
		mCamSettingBar.initData();
	}

	private ViewGroup mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCurCam = (CloudCamListItem) getIntent().getSerializableExtra("cloudcamobject");

		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_wifidirect_home, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		rl_bottom_status = (ViewGroup) mContentView.findViewById(R.id.rl_bottom_status);

		// The setting list is built before the title bar and info bar, so its view is the first
		// child of ll_mainsub.
		mCamSettingBar = new CamSettingListBar(getActivity(), mCurCam);
		ll_mainsub.addView(mCamSettingBar.getContentView());

		initTitleBar(ll_main);

		// The info bar is added after setContentView; this still shows because ll_main already
		// belongs to the attached content view.
		setContentView(mContentView);

		mCamInfoBar = new CamInfoBar(this);
		// The camera bar sits under the title, above the setting list.
		ll_main.addView(mCamInfoBar.getView(null));
		mCamSettingBar.setOnChangeSettingListener(mSettingChange);

	}

	protected void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.cam_setting, false);
		mTitleBar.setRightText(R.string.save);
		// Save starts disabled and is enabled only by onDataChange; a save click disables it
		// again.
		mTitleBar.setRightEnable(false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
	}

	public void setDirectCamInfo(int moduleRes, String ssid, String mBatteryInfo, String mStorgeInfo) {
		// The camera counts as broadcasting whenever it carries current channel data, whatever
		// that data holds.
		final boolean isBroasting = mCurCam.getCurrent_channel_data() != null;
		mCamInfoBar.setDirectCamInfo(moduleRes, ssid, mBatteryInfo, mStorgeInfo, isBroasting);
	}

	public void setCamStatus(CameraStatus mCamStatus, CloudCamListItem mCurCam) {

	}

	protected void setOnClickCamInfoFUnc(CamInfoBar.OnClickFunc func) {
		mCamInfoBar.setOnClickFunc(func);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {

			switch (titleOption) {
			case 0:
				goBack();
				break;
			case 2:
				// A save click disables the button but leaves mIsModifiedData true until
				// onSaveData arrives, so a back press before then still prompts.
				mCamSettingBar.saveSetting();
				mTitleBar.setRightEnable(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set by onDataChange and cleared by onSaveData; goBack reads it to decide whether to ask
	 * before leaving.
	 */
	boolean mIsModifiedData = false;
	/**
	 * Set by goBack and not reset anywhere in this class, so once back has been pressed, any later
	 * onSaveData closes the screen.
	 */
	boolean mIsGoBack = false;

	CamSettingListBar.OnChangeSettingListener mSettingChange = new CamSettingListBar.OnChangeSettingListener() {

		@Override
		public void onSwitchToDirectMode() {
			finish();
		}

		@Override
		public void onModifyCamName(String newName) {
			mTitleBar.setTitle(newName);
		}

		@Override
		public void showLoadingUi() {
			showLoading();
		}

		@Override
		public void hideLoadingUi() {
			hideLoading();
		}

		@Override
		public void onDataChange() {
			mTitleBar.setRightEnable(true);
			mIsModifiedData = true;

		}

		@Override
		public void onUpgrading() {
			finish();
		}

		@Override
		public void onSaveData() {
			mIsModifiedData = false;
			if (mIsGoBack) {
				_goback();
			}

		}

	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and consumed by returning true, so the default finish does not
		// bypass the unsaved-changes prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {
		mIsGoBack = true;
		if (mIsModifiedData) {
			// "Yes" only starts the save, and closing waits for onSaveData because mIsGoBack is
			// already true; "No" closes at once and drops the edits.
			AlertDialogHelper.showConfirmDialog(this, getString(R.string.title_hint),
					getString(R.string.save_modified_setting), getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCamSettingBar.saveSetting();
						}
					}, getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_goback();
						}
					});
		} else {
			_goback();
		}
	}

	private void _goback() {
		finish();
		// Closes with the page sliding out to the right while the screen underneath stays in
		// place.
		overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
	}

}
