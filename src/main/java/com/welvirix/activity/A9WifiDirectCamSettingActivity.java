/*
 * A camera settings screen. It reads a settings list and camera info from the intent, shows them
 * in an A9CamSettingListBar under a TitleBar, and closes through goBack. The list bar reports back
 * through mSettingChange: a rename updates the title, loading toggles the title bar's progress
 * indicator, and a finished save clears the modified flag. Leaving the screen, by the back key or
 * the left title button, sets mIsGoBack. If data is marked modified, a dialog offers to save, and
 * the screen then closes from onSaveData once the save completes.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.bar.A9CamSettingListBar;
import com.welvirix.bar.CamSettingListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.A9boss.model.A9CamSetting;
import com.midenor.A9boss.model.CamInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class A9WifiDirectCamSettingActivity extends WifiDirectBaseActivity {

	private final static String TAG = "DirectCamSettingActivity";
	private ViewGroup mContentView;
	private A9CamSettingListBar mCamSettingBar;
	private ViewGroup ll_main;
	private ViewGroup ll_mainsub;
	private ArrayList<A9CamSetting> settings;
	private TitleBar mTitleBar;
	private A9BossController mBoss;
	private boolean mIsGoBack = false;
	private boolean mIsModifiedData = false;
	protected CamInfo mCurCam;

	CamSettingListBar.OnChangeSettingListener mSettingChange = new CamSettingListBar.OnChangeSettingListener() {

		@Override
		public void onSwitchToDirectMode() {
			finish();
		}

		@Override
		public void onDataChange() {
		}

		@Override
		public void onModifyCamName(String name) {
			mTitleBar.setTitle(name);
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
		public void onUpgrading() {
		}

		// Saving clears the modified flag. If the save was started from the exit dialog (mIsGoBack
		// is set), the screen finishes only after this callback arrives, not when the button is
		// pressed.
		@Override
		public void onSaveData() {
			 mIsModifiedData = false;
			 if(mIsGoBack)
			 {
				 _goback();
			 }
		}
	};

	public void showLoading() {
		mTitleBar.showProgressBar();
	}

	public void hideLoading() {
		mTitleBar.hideProgressBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// initData runs on every resume, so the bar must already exist from onCreate.
		mCamSettingBar.initData();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = this.getIntent();
		// The extra keys must match the ones the sender used. Both objects are unchecked casts of
		// serialized extras and are handed to the list bar as received.
		settings = (ArrayList<A9CamSetting>) intent
				.getSerializableExtra("EXTRA_A9CAM_SETTINGS");
		mCurCam = (CamInfo) intent
				.getSerializableExtra("EXTRA_A9CAM_INFO");

		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.activity_directcam_setting, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		// The bar is built and its view added before the title bar and setContentView. The change
		// listener is attached only afterwards.
		mCamSettingBar = new A9CamSettingListBar(this, settings, mCurCam);
		ll_mainsub.addView(mCamSettingBar.getContentView());
		initTitleBar(ll_main);
		setContentView(mContentView);

		mCamSettingBar.setOnChangeSettingListener(mSettingChange);
		mBoss = new A9BossController();
	}

	protected void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.cam_setting, false);
		mTitleBar.setRightEnable(false);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
	}

	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			// Option 0 (the left button) goes back. Option 2 saves and then disables the right
			// button again. Other options are ignored.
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
		boolean ret = false;
		// The back key is handled on key-up and the method returns true, so the superclass does
		// not also handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	private void goBack() {
		// Set before the dialog appears, so that a "yes" save later ends in _goback through
		// onSaveData.
		mIsGoBack = true;
		if(mIsModifiedData)
		{
			AlertDialogHelper.showConfirmDialog(this, getString(R.string.title_hint), getString(R.string.save_modified_setting),
					getString(R.string.yes), new DialogInterface.OnClickListener() {
						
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
		}else
		{
			_goback();
		}
	}
	private void _goback() {
		finish();
		// Replaces the default exit animation: the next screen stays in place while this one
		// slides out to the right. The stay animation comes from a different package's R class.
		this.overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
	}
}
