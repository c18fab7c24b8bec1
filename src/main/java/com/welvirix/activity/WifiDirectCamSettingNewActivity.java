/*
 * Shows and edits the settings of a single camera in the Wi-Fi Direct flow. onCreate inflates the
 * layout, places a CamSettingNewListBar under a TitleBar and wires their listeners. onResume asks
 * a BossController for the camera's self-registration info and pushes it into the list bar. The
 * list bar reports edits through mSettingChange, which enables the title bar's right button;
 * pressing that button saves through the list bar.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brisavio.remotecam.model.DeviceInfo2;
import com.welvirix.bar.CamSettingNewListBar;
import com.welvirix.bar.TitleBar;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.SelfRegInfo;
import com.perfectmemory.camera.R;

public class WifiDirectCamSettingNewActivity extends WifiDirectBaseActivity {
	private static final String TAG = "DirectCamSettingActivity";

	protected DeviceInfo2 mCurCam;
	private ViewGroup mContentView, ll_main, ll_mainsub;

	private CamSettingNewListBar mCamSettingBar;
	private BossController mBoss ;
	private TitleBar mTitleBar;

	@Override
	public void onResume() {
		super.onResume();
		// mBoss is created in onCreate, which Android always runs before onResume, so it is set
		// here. The list bar is updated and refreshed only when ret is true; on failure it keeps
		// its current data.
		mBoss.getCameraSelfRegisterInfo(new BossListener.OnGetCameraSelfRegisterInfoListener() {
			@Override
			public void onGetCameraSelfRegisterInfo(boolean ret, SelfRegInfo selfRegInfo) {
				if(ret){
					mCamSettingBar.setSelfRegInfo(selfRegInfo);
					mCamSettingBar.refreshAllData();
				}

			}
		});

	}

	public void showLoading() {
		mTitleBar.showProgressBar();
	}

	public void hideLoading() {
		mTitleBar.hideProgressBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
		// The current camera is built locally with only a model name set, and it is the object
		// handed to the list bar below.
		mCurCam = new DeviceInfo2();
		mCurCam.setModelName("ParaShootPM");
		
		// Inflated with no parent, then set as the whole content view; the title bar goes into
		// ll_main and the settings list into ll_mainsub.
		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_directcam_setting, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		mCamSettingBar = new CamSettingNewListBar(this, mCurCam);
		ll_mainsub.addView(mCamSettingBar.getContentView());

		initTitleBar(ll_main);

		setContentView(mContentView);

		mCamSettingBar.setOnChangeSettingListener(mSettingChange);
		mBoss = new BossController();
		mBoss.setOnNoResponseListener(mOnNoResponseListener);
		mCamSettingBar.setOnNoResponseListener(mOnNoResponseListener);
	}

	protected void initTitleBar(ViewGroup vp) {
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(vp);
		mTitleBar.setTitle(R.string.cam_setting, false);
		mTitleBar.setRightText(R.string.no_comment);
		// The right button starts disabled. onDataChange enables it, and clicking it (func 2)
		// saves and disables it again.
		mTitleBar.setRightEnable(false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);

	}

	private void _goback() {
		// The camera status is returned as the result only when it has a model name; otherwise the
		// activity finishes without setting a result.
		if(mCamSettingBar.getCamerasStatus().getModel_name()!=null){
			setResult(Activity.RESULT_OK,new Intent().putExtra("CAM_SETTING_RESULT_CAMERASTATUS", mCamSettingBar.getCamerasStatus()));
		}

		finish();
		overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,R.anim.trans_out_right);
	}
	private boolean mIsGoBack = false;
	private boolean mIsModifiedData = false;
	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int func) {
			// Func 0 is the left icon and runs the normal back handling; 2 is the right button;
			// other codes are ignored.
			switch (func) {
			case 0:
                onBackPressed();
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
		mCamSettingBar.removeCamLs();
		super.onDestroy();
	};
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The toast appears only when the list bar reports a change since opening.
        if(mCamSettingBar.isSomethingChange()){
            Toast.makeText(getActivity(),"Settings confirmed",Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    CamSettingNewListBar.OnChangeSettingListener mSettingChange = new CamSettingNewListBar.OnChangeSettingListener() {
        @Override
        public void onSwitchToDirectMode() {
            // Leaving for direct mode goes through the same back handling, including the change
            // toast.
            onBackPressed();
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
            // Marks unsaved edits; onSaveData clears the flag after a save.
            mIsModifiedData = true;
        }

        @Override
        public void onSaveData() {

            mIsModifiedData = false;
        }

        @Override
        public void onUpgrading() {
        }
    };
}
