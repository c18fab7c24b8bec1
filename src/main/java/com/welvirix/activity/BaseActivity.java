/*
 * Base for the app's fragment activities: it wires up swipe-back paging, a GlobalReceiver and a
 * download-update receiver in onCreate and undoes them in onDestroy. Swipe back is enabled only in
 * portrait unless disAbleSwipeBack has been called, and this is re-checked on each configuration
 * change. When a download-update broadcast carries cmd_type 1 and its task title maps to a camera
 * model stored as connected, it offers a firmware upgrade dialog built on mContentView. It also
 * provides a shared loading dialog and an isDestroyed that falls back to isFinishing below API 17.
 */
package com.welvirix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.broadcastreceiver.GlobalReceiver;
import com.welvirix.dialog.BottomConfirmDialog;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.view.swipbackhelper.SwipeBackHelper;
import com.midenor.boss.model.DeviceInfo;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.DownloadTaskDBManager;
import com.galdetec.download.sqlite.TaskData;

import java.util.List;

public class BaseActivity extends FragmentActivity {

	private MyReceiver mReceiver;
	public View mContentView;
	GlobalReceiver mGlobalReceiver;
	private WelvirixLoadingDialog mLoadingDlg;

	/**
	 * Set by disAbleSwipeBack and never cleared, so judgeConfiguration stops re-enabling swipe
	 * back for the rest of the activity's life.
	 */
	boolean isDisable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGlobalReceiver = new GlobalReceiver();
		mGlobalReceiver.register(this);

		SwipeBackHelper.onCreate(this);
		SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true)
				.setSwipeEdgePercent(1.0f).setSwipeSensitivity(0.5f)
				.setClosePercent(0.5f).setSwipeRelateEnable(false)
				.setSwipeSensitivity(1.0f);
		// Applies the orientation rule at once, so a page created in landscape starts with swipe
		// back off.
		judgeConfiguration(this.getResources().getConfiguration());
		registerReceiver();
	}

	public void showLoadingDialog(int msgId) {
		// The dialog is created once with the first msgId and reused afterwards, so later calls
		// with a different msgId keep the first text. Back can cancel it, but touching outside
		// cannot.
		if (mLoadingDlg == null) {
			mLoadingDlg = new WelvirixLoadingDialog(getActivity(), msgId);
			mLoadingDlg.setCancelable(true);
			mLoadingDlg.setCanceledOnTouchOutside(false);
		}
		mLoadingDlg.show();
	}

	public void hideLoadingDialog() {
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		SwipeBackHelper.onPostCreate(this);
	}

	public void disAbleSwipeBack() {
		SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
		isDisable = true;
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();
		// Every pause of any page calls stopInternetTask on the application.
		WelvirixApp.getInstance().stopInternetTask();
	}

	private String TAG = "BASEACTIVITY";

	/**
	 * Listens for the download module's task-update action; it is paired with unregisterReceiver
	 * in onDestroy.
	 */
	public void registerReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galdetec.download.taskupdate");
		registerReceiver(mReceiver, filter);
	}

	public void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if ((intent != null)
					&& (intent.getAction()
							.equals("com.galdetec.download.taskupdate"))) {
				// Missing extras default to -1, so only an explicit cmd_type 1 triggers the
				// upgrade check.
				int type = intent.getIntExtra("cmd_type", -1);
				long taskid = intent.getLongExtra("taskid", -1L);
				Log.d(TAG, "com.galdetec.download.taskupdate cmd_type:" + type + ","
						+ "taskid:" + taskid);

				switch (type) {
				case 1:
					DownloadTaskDBManager mgr = new DownloadTaskDBManager(
							getActivity());
					// The task is looked up by id in the download database, and its title is used
					// as the download file name for the model match.
					TaskData data = mgr.queryTask(taskid);
					if (BaseActivity.this.isFirewareDownloaded(data.getTitle())) {
						DeviceInfo dev = UpdateCheckerNew
								.getDevInfoByDownloadName(data.getTitle());
						if (dev != null) {
							BaseActivity.this.showFirewareUpgradeDialog(dev,
									UpdateCheckerNew.getUpgradeInfo(getActivity(), dev));
						}

					}
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGlobalReceiver.unRegister();
		unregisterReceiver();
		SwipeBackHelper.onDestroy(this);
	}

	protected Activity getActivity() {
		return this;
	}

	@Override
	public boolean isFinishing() {
		// Also reports finishing once the activity is destroyed.
		return super.isFinishing() || _isDestory();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean isDestroyed() {
		return _isDestory();
	}

	private boolean _isDestory() {
		// Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older releases fall back
		// to super.isFinishing.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? super
				.isFinishing() : super.isDestroyed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		judgeConfiguration(newConfig);
	}

	public void judgeConfiguration(Configuration newConfig) {
		// In portrait, and when not disabled, swipe back is turned on, except for
		// MainBGBaseActivity subclasses, whose setting is left as it is. Any other orientation, or
		// a disabled page, turns it off.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				&& !isDisable) {
			if (!(this instanceof MainBGBaseActivity)) {
				SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true);
			}

		} else {
			SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
		}
	}

	public void showFirewareUpgradeDialog(final DeviceInfo devInfo,
			String upgradeInfo) {
		// Nothing is shown while mContentView is null; the device name fills the format argument
		// of has_new_fireware.
		if (mContentView != null) {
			String name = String.format(
					this.getString(R.string.has_new_fireware), devInfo.getName());
			final BottomConfirmDialog bcd = new BottomConfirmDialog(getActivity(),
					name, mContentView, upgradeInfo);

			bcd.setOnConfirmListener(new View.OnClickListener() {
				// Confirm opens WifiDirectTutorialActivity with the device name, the model name,
				// isupgrade set to true and the DeviceInfo itself, then closes the dialog.
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this.getActivity(),
							WifiDirectTutorialActivity.class);
					intent.putExtra("auto", devInfo.getName());
					intent.putExtra("auto_model", devInfo.getModelName());
					intent.putExtra("isupgrade", true);
					intent.putExtra("cloudcamobject", devInfo);
					BaseActivity.this.startActivity(intent);
					bcd.dismiss();
				}
			});

			bcd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Every dismissal, including the one after confirm, calls
					// onUpgradeDialogDismiss; it is empty here and subclasses can override it.
					onUpgradeDialogDismiss();
				}
			});
			bcd.show();
		}
	}

	public void onUpgradeDialogDismiss() {
	}

	/**
	 * Maps the download file name to a module name and returns true on the first camera saved in
	 * preferences whose model name equals it; an empty list gives false.
	 */
	public boolean isFirewareDownloaded(String name) {
		List<DeviceInfo> listDev = UpdateCheckerNew
				.getConnectedCamFromPref();

		for (DeviceInfo info : listDev) {
			if (info.getModelName().equals(
					UpdateCheckerNew.getModuleNameByDownloadFile(name)))
				return true;
		}
		return false;
	}

}
