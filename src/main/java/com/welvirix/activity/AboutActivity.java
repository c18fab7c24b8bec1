/*
 * Shows the about screen with the app version, the device version and a title bar. The title's
 * left arrow and the back key both close the screen with a slide-out-to-the-right animation.
 * Everything is set up in onCreate after the layout is inflated, because the labels and the title
 * container come from that layout.
 */
package com.welvirix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.welvirix.util.ActivityUtil;
import com.perfectmemory.camera.R;

/**
 * About screen of a directly connected camera: the app's version and the camera's firmware version
 * (extra devversion).
 */
public class AboutActivity extends BaseActivity {

	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below; a missing devversion extra
		// is null and leaves its label empty.
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.tv_app_version)).setText(ActivityUtil.getVersionCode());
		((TextView) findViewById(R.id.tv_dev_version)).setText(getIntent().getStringExtra("devversion"));

		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(R.string.about, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.no_comment);
		mTitleBar.attachTitleBar((ViewGroup) findViewById(R.id.rl_title_container));
		mTitleBar.setTitleBarRunner(new TitleBar.TitleFunctionRunner() {
			@Override
			public void clickFunc(View v, int titleOption) {
				// Only the left option is handled; other title taps do nothing.
				if (titleOption == TitleBar.TITLE_LEFT) {
					back();
				}
			}
		});
	}

	private void back() {
		finish();
		// This runs right after finish, so the exit animation applies to this closing screen; the
		// first argument animates the screen that comes back underneath.
		overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handling the key on its release and returning true stops the default back handling, so
		// the back key closes with the same animation as the arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
