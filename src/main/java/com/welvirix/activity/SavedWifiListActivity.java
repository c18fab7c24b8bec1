/*
 * Shows and edits the logged-in user's saved Wi-Fi routers. The list is loaded from local
 * preferences, then synced either with the camera (when on its direct Wi-Fi) or with the server,
 * and the title bar shows progress during the sync. Adding, editing or deleting an entry updates
 * SavedWiFiData, saves it locally, refreshes the list and syncs again. The title bar's right
 * button and the back key toggle an edit mode that enables deleting and blocks item editing.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.SavedWifiAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.SavedWifiListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.ModifyWifiDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.SavedWiFiData;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.boss.model.SavedWifi;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

public class SavedWifiListActivity extends BaseActivity {
	private SavedWifiListBar mListBar;
	private TitleBar mTitleBar;
	private SavedWiFiData mSavedWifiData;
	
	private ViewGroup ll_main;
	private PullToFlyRelativeLayout mContentView;
	private View bottomHint;
	private boolean isSyncFile = false;

	SavedWiFiData.OnSyncDataListener mOnSyncData =new SavedWiFiData.OnSyncDataListener() {
		
		@Override
		public void syncResult(int errCode) {
			mTitleBar.hideProgressBar();
			if(errCode==1){
				mListBar.refreshAllData();
			}
		}
		
		@Override
		public void beginSyncData() {
			mTitleBar.showProgressBar();
		}
	};
	
	private boolean checkWifiDirectMode(){
		// gateway 192.168.42.1 as a little-endian int means the phone is on the camera's own Wi-Fi
		if(NetworkUtil.isConnected(this)&&NetworkUtil.getGatewayAddress(this)==19572928){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * The source is chosen anew on every call, so each change is pushed to whichever side is
	 * reachable at that moment.
	 */
	private void syncDataFromRemote(){
		if(checkWifiDirectMode()){
			mSavedWifiData.syncDataFromCam(mOnSyncData);
		}
		else{
			mSavedWifiData.syncDataFromServer(mOnSyncData);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar = new TitleBar(this);
		mListBar = new SavedWifiListBar(getActivity());

		mContentView = (PullToFlyRelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_savedwifilist, null);
		setContentView(mContentView);
		
		ll_main=(ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_main.addView(mListBar.getContentView());

		mTitleBar.attachTitleBar(ll_main);
		mTitleBar.setTitle(R.string.saved_wifi_list, false);
		mTitleBar.setLeftIconRes(R.drawable.p_white_arrow_left);
		mTitleBar.setRightText(R.string.title_edit);
		mTitleBar.setRightIconSelAndCorAndPad(R.drawable.shape_rect_gray96_and_black, R.color.white,
				10, 8);
		mTitleBar.setTitleBarRunner(runner);

		mListBar.setFuncListner(postFuncClick);
		mListBar.setOnClickAddWifi(mOnAddWifi);
		// Keyed by the logged-in user's id, so login info must already exist when this screen
		// opens.
		mSavedWifiData = new SavedWiFiData(WelvirixApp.getInstance().getCloudController()
				.getLoginInfo().getUserId());
		// Local data is loaded before the remote sync is started, so there is content to show
		// while the sync runs.
		mSavedWifiData.getListFromPref();
		syncDataFromRemote();
		mListBar.initData();
		bottomHint = (View) LayoutInflater.from(this).inflate(R.layout.ll_bottom_hint, null);
		// Every call returns the same bottomHint instance rather than inflating a new view.
		mListBar.addBottomView(new BaseFunctionAdapter.OnGetViewListener() {
			
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return bottomHint;
			}
		});
		mContentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean handled = true;
				if (direction == 1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
							R.anim.trans_out_right);
				} else {
					handled = false;
				}
				return handled;
			}
		});
		// Set by the caller; it must run after bottomHint is inflated, since it rewrites that
		// view's text and the title.
		isSyncFile=getIntent().getBooleanExtra("EXTRA_IS_FROM_SYNCFILE", false);
		if(isSyncFile){
			mTitleBar.setTitle(R.string.saved_wifi_sync_file);
			((TextView)bottomHint.findViewById(R.id.tv_hint)).setText(R.string.saved_wifi_instruction_sync_file);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ll_main.removeAllViews();
		mContentView.removeAllViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A null item opens the dialog for a new entry, as mOnAddWifi does.
	 */
	private void modifyWifi(final SavedWifi item) {
		final ModifyWifiDialog mDialogModifyWifi = new ModifyWifiDialog(this, item);
		mDialogModifyWifi.show();
		mDialogModifyWifi.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SavedWifi saveWifi = mDialogModifyWifi.getModifiedWifi();
				// A null result means the dialog produced no change, so nothing is saved or
				// synced.
				if (saveWifi != null) {
					mSavedWifiData.addFav(saveWifi);
					mSavedWifiData.saveListToPref();
					mListBar.refreshAllData();
					syncDataFromRemote();
				}
			}
		});
	}

	View.OnClickListener mOnAddWifi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Capped at five saved routers: with 5 already stored the add is refused, with 4 the
			// dialog opens.
			if (mSavedWifiData.getListFromPref().size() >= 5) {
				AlertDialogHelper.showWelvirixFailDialog(SavedWifiListActivity.this,
						R.string.max_router_hint);
			} else {
				modifyWifi(null);
			}
		}
	};

	SavedWifiAdapter.OnFuncClickListener postFuncClick = new SavedWifiAdapter.OnFuncClickListener() {

		@Override
		public void onClickItem(View view, final SavedWifi item) {
			// Taps are ignored in edit mode, so an item cannot be edited while deletion is active.
			if(!mListBar.isEditing()){
				modifyWifi(item);
			}
		}

		@Override
		public void onDeleteItem(View view, final SavedWifi item) {
			AlertDialogHelper.showConfirmDialog(SavedWifiListActivity.this, R.string.title_hint,
					R.string.sure_delete, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deleting also leaves edit mode and resets the right button text
							// before refreshing and syncing.
							mSavedWifiData.removeFav(item);
							mSavedWifiData.saveListToPref();
							mTitleBar.setRightText(R.string.title_edit);
							mListBar.setIsEditing(false);
							mListBar.refreshAllData();
							syncDataFromRemote();
						}
					});
		}

	};

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
						R.anim.trans_out_right);
				break;
			// Option 2 is the right title button: it toggles edit mode and swaps its text between
			// edit and cancel.
			case 2:
				if(mListBar.isEditing()){
					mTitleBar.setRightText(R.string.title_edit);
					mTitleBar.setRightIconSelAndCorAndPad(R.drawable.shape_rect_gray96_and_black, R.color.white,
							10, 8);
					mListBar.setIsEditing(false);
				}
				else{
					mTitleBar.setRightText(com.welvirix.allinone.R.string.cancel);
					mTitleBar.setRightIconSelAndCorAndPad(R.drawable.shape_rect_gray96_and_black, R.color.white,
							10, 8);
					mListBar.setIsEditing(true);
				}
				
				break;
			}
		}

	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in edit mode only leaves edit mode; a second back closes the screen.
			if(mListBar.isEditing()){
				mTitleBar.setRightText(R.string.title_edit);
				mListBar.setIsEditing(false);
			}
			else{
				finish();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
						R.anim.trans_out_right);
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

}
