/*
 * Inflates a layout only to call finish in the same onCreate, so the screen never takes input.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Empty screen that closes itself at once. SocialShare starts it after handing a share to the
 * share service, which brings the app's own task back to the front.
 */
public class BlankActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.perfectmemory.camera.R.layout.activity_blank);
		finish();
	}
}
