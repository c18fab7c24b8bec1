/*
 * Shows the system notification message list under a title bar. onCreate builds the layout,
 * attaches a TitleBar and a SystemNotificationMsgListBar to their containers and calls initData
 * once. onResume calls refreshAllData every time the screen returns to the front, which works
 * because onCreate always creates the list bar first. Three exits close the screen with the same
 * slide-out-right transition: title option 0, the back key, and a pull in direction 1.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.bar.SystemNotificationMsgListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.font.FontManager;
import com.welvirix.foreamcloud.R;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;

public class SystemNotificationActivity extends WelvirixOnlineBaseActivity {
	private TitleBar mTitleBar;
	private SystemNotificationMsgListBar mUserSettingItemBar;
	ViewGroup rl_title_container;
	ViewGroup rl_main_container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Sent on every creation of this screen, including recreation, before any view is
        // inflated.
        sendBroadcast(new Intent("action_login"));
		// Inflated with a null parent so the root itself becomes the content view; the cast
		// requires the layout's root to be a PullToFlyLinearLayout.
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater
				.from(this).inflate(com.perfectmemory.camera.R.layout.activity_usersetting, null);
		setContentView(contentView);

		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		rl_main_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_main_container);

		mTitleBar = new TitleBar(getActivity());
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.notification_system_notification, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		mTitleBar.setRightIconRes(com.perfectmemory.camera.R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);

		// Runs before the list bar's view is added below, so that view is not yet part of the tree
		// passed here.
		FontManager.changeFonts(contentView);

		mUserSettingItemBar = new SystemNotificationMsgListBar(getActivity());
		rl_main_container.addView(mUserSettingItemBar.getContentView());
		mUserSettingItemBar.initData();

		contentView.setOnPullToFlyListener(new PullToFlyListener() {
			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean handled = false;
				// Only direction 1 closes the screen; any other direction returns false, reporting
				// the gesture as unhandled.
				if (direction == 1) {
					handled = true;
					finish();
					// The stay animation comes from the com.welvirix.foreamcloud resources and the
					// exit animation from com.perfectmemory.camera, so both resource classes must
					// define these ids.
					overridePendingTransition(R.anim.stay,
							com.perfectmemory.camera.R.anim.trans_out_right);
				}
				return handled;
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume, not only the first, so the list reflects changes made while
		// another screen was on top.
		mUserSettingItemBar.refreshAllData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ishandled = false;
		// The back key is consumed on key-up and finishes with the slide-out animation; all other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ishandled = true;
			finish();
			overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
		} else {
			ishandled = super.onKeyUp(keyCode, event);
		}
		return ishandled;
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			// Option 0 is the left arrow set above; the right icon is transparent and falls to the
			// default case, doing nothing.
			case 0:
				finish();
				overridePendingTransition(R.anim.stay,
						com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};

}
