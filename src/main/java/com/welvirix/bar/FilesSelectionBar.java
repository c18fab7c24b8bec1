/*
 * A two-tab switcher between cloud files and phone files. It keeps the current selection and marks
 * the matching tab view as selected. It notifies the runner only when a tap changes the selection.
 * showBar and hideBar run the bottom slide animation only when the bar's visibility actually needs
 * to change.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvirix.font.FontManager;
import com.welvirix.util.CommonAnimation;
import com.perfectmemory.camera.R;

public class FilesSelectionBar {

	public interface BottomBarFunctionRunner {
		public void switchFiles(int itemId);
	}

	public static final int CLOUD_FILES = 0;
	public static final int PHONE_FILES = 1;

	private BottomBarFunctionRunner mFunctionRunner;
	/**
	 * Replaced by the constructor argument before any other use.
	 */
	private int mCurSelection = -1;
	private View mContentView;

	private TextView tv_phone_files;
	private TextView tv_cloud_files;

	public FilesSelectionBar(Context context, int selection) {
		mCurSelection = selection;
		mContentView = LayoutInflater.from(context).inflate(
				R.layout.bar_file_selection, null);

		tv_phone_files = (TextView) mContentView
				.findViewById(R.id.tv_phone_files);
		tv_cloud_files = (TextView) mContentView
				.findViewById(R.id.tv_cloud_files);

		FontManager.changeFonts(mContentView);

		// The initial selection is applied before the click listeners exist, and no runner is set
		// yet, so nothing is notified for it.
		setSelection(selection);

		tv_phone_files.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSelection(PHONE_FILES);
			}
		});

		tv_cloud_files.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSelection(CLOUD_FILES);
			}
		});

	}

	/**
	 * Any value other than CLOUD_FILES targets the phone tab.
	 */
	public void enableFilesSelection(int selection, boolean enabled) {
		if (selection == CLOUD_FILES) {
			tv_cloud_files.setEnabled(enabled);
		} else {
			tv_phone_files.setEnabled(enabled);
		}
	}

	private void clickSelection(int sel) {
		// Tapping the tab that is already selected is ignored, so the runner hears only real
		// changes.
		if (mCurSelection != sel) {
			setSelection(sel);
			if (mFunctionRunner != null) {
				mFunctionRunner.switchFiles(mCurSelection);
			}
		}
	}

	public void setSelection(int sel) {
		mCurSelection = sel;
		// A value other than the two constants is stored, but both tabs keep their previous
		// selected state.
		switch (sel) {
		case CLOUD_FILES:
			tv_phone_files.setSelected(false);
			tv_cloud_files.setSelected(true);
			break;
		case PHONE_FILES:
			tv_phone_files.setSelected(true);
			tv_cloud_files.setSelected(false);
			break;
		}
	}

	public View getContentView() {
		return mContentView;
	}

	public void setTitleBarRunner(BottomBarFunctionRunner runner) {
		mFunctionRunner = runner;
	}

	public void showBar() {
		// The visibility check avoids replaying the animation when the bar is already showing.
		if (this.mContentView.getVisibility() != View.VISIBLE) {
			CommonAnimation.popPushBottomView(mContentView, true);
		}
	}

	public void hideBar() {
		// Hides only a visible bar, so repeated calls do not restart the animation.
		if (this.mContentView.getVisibility() == View.VISIBLE) {
			CommonAnimation.popPushBottomView(mContentView, false);
		}
	}

}
