/*
 * Full-screen dialog for picking music, built in `onCreate` from a title bar and a music list bar
 * placed in the `dialog_task` layout. The back key, the Home key and the left title button all go
 * through `goBack()` to `dismiss()`. `dismiss()` also clears the keep-screen-on flag and stops the
 * shared `Player`, so playback does not outlive the dialog.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvirix.bar.SelectMusicListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.util.Player;
import com.perfectmemory.camera.R;

public class SelectMusicDialog extends Dialog {
	private static final String TAG = "TaskDialog";
	private static final int FILTER_PAUSE_ALL_TASKS = 0;
	private static final int FILTER_CONTINUE_ALL_TASKS = 1;
	private static final int FILTER_REMOVE_FINISHED_TASKS = 2;
	private static final int FILTER_REMOVE_RUNNING_TASKS = 3;
	public static final int DIALOG_TYPE_UPLOADLIST = 0;
	public static final int DIALOG_TYPE_DOWNLOADLIST = 1;
	private ViewGroup mContentView;
	private TitleBar mTitleBar;
	private SelectMusicListBar mSelectMusicBar;
	private int mDialogType;
	private Activity mActivity;
	ViewGroup ll_main, ll_mainsub;

	/**
	 * Returns null until `onCreate` has run, because the bar is created there.
	 */
	public SelectMusicListBar getSelectMusicListBar(){
		return mSelectMusicBar;
	}
	
	public SelectMusicDialog(Activity context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mActivity = context;
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			// Only option 0, the left arrow, is handled; the right text item does nothing here.
			switch (titleOption) {
			case 0:
				goBack();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_task, null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);

		mTitleBar = new TitleBar(getContext());
		mTitleBar.attachTitleBar(ll_main);
		mTitleBar.setTitle(R.string.video_edit_select_music, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.no_comment);
		mTitleBar.setTitleBarRunner(runner);

		// The list bar is given the Activity rather than the dialog context, and it loads its data
		// as soon as it is attached.
		mSelectMusicBar = new SelectMusicListBar(mActivity);
		ll_mainsub.addView(mSelectMusicBar.getContentView());
		mSelectMusicBar.refreshAllData();

		setContentView(mContentView);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Stops any track still playing when the dialog closes.
		Player.getInstance().stop();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home is handled like back, so either key closes the dialog.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
		}
		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {
		dismiss();
	}
}
