/*
 * Shows the device list from EditCamListBar under a title bar and turns item clicks into firmware
 * update steps. Each click is checked in a fixed order. If an upgrade is needed, the upgrade
 * dialog opens. Otherwise, if a download was started here, a notice is shown; otherwise, if
 * firmware must be downloaded, the download starts, after a confirmation when mobile data is on;
 * otherwise a "newest firmware" hint appears. The title's right action clears the list cache and
 * reloads, while resume and upgrade-dialog dismissal hand control back to the list bar.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.EditCamListAdapter;
import com.welvirix.bar.EditCamListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.TaskUtil;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.util.NetworkUtil;

public class EditCamActivity extends WelvirixOnlineBaseActivity {
	private String TAG = "EDITCAMACTIVITY";
	private TitleBar mTitleBar;
	private EditCamListBar mListBar;

	/** variables for views **/
	private ViewGroup ll_main;
	private ViewGroup rl_title_container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar = new TitleBar(getActivity());
		mListBar = new EditCamListBar(getActivity());
		mContentView = (ViewGroup) LayoutInflater.from(this)
				.inflate(com.perfectmemory.camera.R.layout.activity_editcam, null);

		setContentView(mContentView);

		// Both containers must be looked up before initTitleBar, which attaches the title bar to
		// rl_title_container and adds the list view to ll_main.
		ll_main = (ViewGroup) mContentView.findViewById(com.perfectmemory.camera.R.id.ll_main);
		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);

		initTitleBar();
		// Data is loaded once on create, and onResume then calls initData on top of that on every
		// resume.
		mListBar.refreshAllData();
		mListBar.setFuncListner(postFuncClick);
	}

	public void initTitleBar() {
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.fireware_upgrade, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		mTitleBar.setRightText(com.perfectmemory.camera.R.string.no_comment);
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitleBarRunner(runner);

		// The list view is added here rather than in onCreate, so initTitleBar must run only once
		// per activity or the view would be added twice.
		ll_main.addView(mListBar.getContentView());
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {

			switch (titleOption) {
			case 0:
				finish();
				overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			case 2:
				// The cache is emptied before the reload, so the reload starts from an empty
				// cache.
				mListBar.cleanListCache();
				mListBar.refreshAllData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and detaches the list bar's view from ll_main.
		ll_main.removeAllViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mListBar.initData();
	}

	@Override
	public void onUpgradeDialogDismiss() {
		// Called by the base class when the firmware upgrade dialog closes; the list bar gets its
		// own onResume so it can pick up again.
		mListBar.onResume();
	}

	EditCamListAdapter.OnFuncClickListener postFuncClick = new EditCamListAdapter.OnFuncClickListener() {

		@Override
		public void onClickDeleteItem(View view, final DeviceInfo item) {
			// The upgrade check comes before the download flag, so an item that needs upgrading
			// gets the upgrade dialog even after a download has started here.
			if (UpdateCheckerNew.isNeedUpgrade(item)) {
				showFirewareUpgradeDialog(item, UpdateCheckerNew.getUpgradeInfo(getActivity(), item));
			} else if (isDownload) {
				AlertDialogHelper.showAlertDialog(getActivity(), com.perfectmemory.camera.R.string.note,
						com.perfectmemory.camera.R.string.down_fireware_notify, null);
			} else if (UpdateCheckerNew.isNeedDownloadFireWare(item)) {
				new NetworkUtil();
				// With mobile data on, the download waits for the user to confirm, and "No" does
				// nothing. Otherwise it starts immediately.
				if (NetworkUtil.isOpenMobileData(getActivity())) {
					AlertDialogHelper.showConfirmDialog(getActivity(),
							getString(com.perfectmemory.camera.R.string.title_hint),
							getString(com.perfectmemory.camera.R.string.mobile_data_down_fireware_notify),
							getString(com.perfectmemory.camera.R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The URL comes from the module info looked up by the item's
									// model name, and the local file name is derived from the item
									// itself.
									TaskUtil.downloadFile(
											UpdateCheckerNew.getModuleInfo(item.getModelName()).getUrl(),
											UpdateCheckerNew.getDownloadFileName(item), false);
									AlertDialogHelper.showAlertDialog(getActivity(),
											com.perfectmemory.camera.R.string.note,
											com.perfectmemory.camera.R.string.down_fireware_notify, null);
									isDownload = true;
								}
							}, getString(com.perfectmemory.camera.R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
				} else {
					TaskUtil.downloadFile(UpdateCheckerNew.getModuleInfo(item.getModelName()).getUrl(),
							UpdateCheckerNew.getDownloadFileName(item), false);
					AlertDialogHelper.showAlertDialog(getActivity(), com.perfectmemory.camera.R.string.note,
							com.perfectmemory.camera.R.string.down_fireware_notify, null);
				}

			} else {
				AlertDialogHelper.showWelvirixHintDialog(getActivity(),
						com.perfectmemory.camera.R.string.fireware_is_newst);
			}
		}
	};
	/**
	 * Belongs to this activity instance, so it starts false again whenever the screen is
	 * recreated.
	 */
	private boolean isDownload = false;

}
