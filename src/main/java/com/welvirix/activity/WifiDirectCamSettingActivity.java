/*
 * Settings screen for a Wi-Fi direct camera, built around CamSettingListBar. onCreate reads the
 * camera from the intent, adds the list bar and the title bar to the layout, and connects both the
 * bar and a BossController to the base class's no-response handler. Each onResume refreshes the
 * bar with self-registration info fetched from the camera. Edits enable the save button; leaving
 * with unsaved edits asks whether to save first, and a save that completes while leaving finishes
 * the screen.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.bar.CamSettingListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.SelfRegInfo;
import com.perfectmemory.camera.R;

public class WifiDirectCamSettingActivity extends WifiDirectBaseActivity {

	private static final String TAG = "DirectCamSettingActivity";
	private ViewGroup mContentView;
	private CamSettingListBar mCamSettingBar;
	private ViewGroup ll_main;
	private ViewGroup ll_mainsub;
	private TitleBar mTitleBar;
	private BossController mBoss;
	/**
	 * Read from the intent extra in onCreate; initTitleBar calls getModelName on it, so the extra
	 * must be present.
	 */
	protected DeviceInfo mCurCam;

	public void showLoading() {
		mTitleBar.showProgressBar();
	}

	public void hideLoading() {
		mTitleBar.hideProgressBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCamSettingBar != null) {
			mCamSettingBar.onResume();
		}

		// mBoss is created in onCreate, which runs before this. On failure the bar keeps whatever
		// data it already had.
		mBoss.getCameraSelfRegisterInfo(new BossListener.OnGetCameraSelfRegisterInfoListener() {
			@Override
			public void onGetCameraSelfRegisterInfo(boolean success, SelfRegInfo selfNetworkInfo) {
				if (success) {
					mCamSettingBar.setSelfRegInfo(selfNetworkInfo);
					mCamSettingBar.refreshAllData();
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		mCurCam = (DeviceInfo) getIntent().getSerializableExtra("EXTRA_DIRECTCAM_INFO_OBJECT");
		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_directcam_setting, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		// The bar needs mCurCam, which is why the intent is read first; the title bar is attached
		// before setContentView installs the whole tree.
		mCamSettingBar = new CamSettingListBar(this, mCurCam);
		ll_mainsub.addView(mCamSettingBar.getContentView());
		initTitleBar(ll_main);
		setContentView(mContentView);
		mCamSettingBar.setOnChangeSettingListener(mSettingChange);

		mBoss = new BossController();
		mBoss.setOnNoResponseListener(mOnNoResponseListener);
		mCamSettingBar.setOnNoResponseListener(mOnNoResponseListener);
	}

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
			// Any edit enables the right title button and marks the data dirty for goBack.
			mIsModifiedData = true;
		}

		@Override
		public void onUpgrading() {
		}

		@Override
		public void onSaveData() {
			// Clears the dirty flag. If goBack has already run, the screen exits as soon as the
			// save finishes, which is how choosing yes in the confirm dialog completes the exit.
			mIsModifiedData = false;
			if (mIsGoBack)
				_goback();
		}

	};

	protected void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.cam_setting, false);
		// The right button's text depends on the model name, and it stays disabled until the first
		// edit.
		if (mCurCam.getModelName().equals("X1") || mCurCam.getModelName().equals("Compass")) {
			mTitleBar.setRightText(R.string.no_comment);
		} else {
			mTitleBar.setRightText(R.string.save);
		}
		mTitleBar.setRightEnable(false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
	}

	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			// Option 0 goes back through the unsaved-changes check; option 2 saves and disables
			// the button again until the next edit.
			switch (titleOption) {
			case 0:
				goBack();
				break;
			case 2:
				mCamSettingBar.saveSetting();
				mTitleBar.setRightEnable(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b;
		// The back key is consumed here, so it goes through goBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			b = true;
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		return b;
	}

	private boolean mIsGoBack = false;
	private boolean mIsModifiedData = false;

	/**
	 * Choosing yes only starts the save, and the exit follows in onSaveData; choosing no exits
	 * without saving.
	 */
	private void goBack() {
		mIsGoBack = true;
		if (mIsModifiedData) {
			AlertDialogHelper.showConfirmDialog(this, getString(R.string.title_hint), getString(R.string.save_modified_setting), getString(R.string.yes), new DialogInterface.OnClickListener() {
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
		// A result is returned only when the camera status carries a model name; finish then plays
		// a slide-out-to-the-right animation.
		if (null != mCamSettingBar.getCamerasStatus().getModel_name()) {
			setResult(RESULT_OK, new Intent().putExtra("CAM_SETTING_RESULT_CAMERASTATUS", mCamSettingBar.getCamerasStatus()));
		}
		finish();
		overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
	}
}
