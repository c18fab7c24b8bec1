/*
 * A dialog that lists scanned Wi-Fi networks through ScanWifiListBar and records the tapped
 * network for getSelectedWifi. onCreate builds the title bar and the list and starts list updates.
 * show starts a one-second loop that animates trailing dots on the title. dismiss stops the list
 * updates, and the dot loop ends on its next tick because isShowing() is then false. Title option
 * 0, a tap on the content view or a tap on a list item closes the dialog, and only the list item
 * sets a selection.
 */
package com.welvirix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.adapter.ScanWifiListAdapter;
import com.welvirix.bar.ScanWifiListBar;
import com.welvirix.bar.TitleBar;
import com.perfectmemory.camera.R;

/**
 * WifilistDialog show selecting wifi list
 */
public class WifilistDialog extends AlertDialog {
	private static final int REFRESH_DOT_INTENAL = 1000;

	@SuppressWarnings("unused")
	public static final String TAG = "WifilistDialog";
	private View mContentView;

	private ScanWifiListBar mListBar;
	private ScanResult selectedWifi = null;
	private TitleBar mTitleBar;
	private int mWifiType;
	private int mTitleId;
	private int dotCnt = 0;

	/**
	 * Reposts itself every REFRESH_DOT_INTENAL milliseconds while the dialog is showing. Once the
	 * dialog is hidden it stops without posting again.
	 */
	Runnable runDot = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				titleDotLoading();
				mContentView.postDelayed(runDot, REFRESH_DOT_INTENAL);
			}

		}
	};
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	public WifilistDialog(Context context, int wifiType, int titleResID) {
		super(context);
		mWifiType = wifiType;
		mTitleId = titleResID;
	}

	/**
	 * dotCnt cycles 1, 2, 3, 0, giving ".", "..", "..." and then no dots. The base title is read
	 * again from mTitleId on every tick, so the dots never pile up.
	 */
	private void titleDotLoading() {
		String strDot = "";
		dotCnt++;
		dotCnt %= 4;
		switch (dotCnt) {
		case 0:
			strDot = "";
			break;
		case 1:
			strDot = ".";
			break;
		case 2:
			strDot = "..";
			break;
		case 3:
			strDot = "...";
			break;
		default:
			break;
		}

		mTitleBar.setTitle(getContext().getResources().getString(mTitleId)
				+ strDot, false);
	}

	public ScanResult getSelectedWifi() {
		return selectedWifi;
	}

	@Override
	public void show() {
		super.show();
		// The first tick comes one second after show. mContentView is already set here because
		// Dialog runs onCreate during the first show.
		mContentView.postDelayed(runDot, REFRESH_DOT_INTENAL);
	}

	void initView(View view) {
		ViewGroup rl_title_container = (ViewGroup) view
				.findViewById(R.id.rl_title_container);
		ViewGroup rl_wifilist_container = (ViewGroup) view
				.findViewById(R.id.rl_wifilist_container);

		mTitleBar = new TitleBar(this.getContext());
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitle(mTitleId, false);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);

		mListBar = new ScanWifiListBar(this.getContext(), mWifiType);
		rl_wifilist_container.addView(mListBar.getContentView());

		mListBar.setOnFuncClickListener(new ScanWifiListAdapter.OnFuncClickListener() {

			@Override
			public void onClickItem(View view, ScanResult item) {
				// The network is recorded before closing. If the dialog closes any other way,
				// selectedWifi keeps its previous value, which is null until an item is first
				// tapped.
				selectedWifi = item;
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Stops the periodic scan that onCreate started.
		mListBar.stopUpdateWifiList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.dialog_wifilist, null);
		setContentView(mContentView);
		initView(mContentView);
		// The list is loaded once before periodic updates begin.
		mListBar.initData();
		mListBar.startUpdateWifiList();
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
