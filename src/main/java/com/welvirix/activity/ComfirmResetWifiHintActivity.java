/*
 * Builds the hint screen in onCreate: the password label from the intent, a confirm button and a
 * title bar, all of which end in restart. restart starts WelcomeActivity before it finishes this
 * one, so the next screen is already on its way when this one closes.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.perfectmemory.camera.R;

/**
 * Shown after the camera's Wi-Fi password was changed and the phone has left the camera's network:
 * it shows the new password (extra EXTRA_RESET_WIFI_PWD) to join the camera again with. Confirm,
 * the title's back arrow and the back key all start over from WelcomeActivity, which routes by the
 * network the phone is then on.
 */
public class ComfirmResetWifiHintActivity extends BaseActivity {

	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfirm_reset_wifi_hint);

		TextView tv_wifi_pwd = (TextView) findViewById(R.id.tv_wifi_pwd);
		// A missing extra gives null, which leaves the label empty.
		tv_wifi_pwd.setText(getIntent().getStringExtra("EXTRA_RESET_WIFI_PWD"));
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restart();
			}
		});

		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(R.string.reset_wifi_pwd, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.no_comment);
		mTitleBar.attachTitleBar((ViewGroup) findViewById(R.id.rl_title_container));
		mTitleBar.setTitleBarRunner(new TitleBar.TitleFunctionRunner() {
			@Override
			public void clickFunc(View v, int titleOption) {
				if (titleOption == TitleBar.TITLE_LEFT) {
					// Only the left icon is handled; other title taps do nothing.
					restart();
				}
			}
		});
	}

	private void restart() {
		// A plain intent without flags puts WelcomeActivity on top of whatever remains below this
		// screen.
		startActivity(new Intent(getActivity(), WelcomeActivity.class));
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so back restarts instead of returning to the previous
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restart();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
