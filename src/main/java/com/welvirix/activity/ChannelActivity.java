/*
 * Activity whose onCreate only calls ChannelBaseActivity's onCreate.
 */
package com.welvirix.activity;

import android.os.Bundle;

public class ChannelActivity extends ChannelBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
