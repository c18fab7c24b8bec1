/*
 * Base for playback screens: it inflates the shared playback layout and keeps its main container
 * and a back button that finishes the activity. Subclasses put their player view into the
 * container and may show the button.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.perfectmemory.camera.R;

public abstract class PlaybackVideoBaseActivity extends BaseActivity {
	private static final String TAG = "PlaybackFileBaseActivity";

	private ViewGroup rl_main;
	protected ImageView iv_back ;
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		View mContentView = LayoutInflater.from(this).inflate(R.layout.activity_playback_file, null);
		setContentView(mContentView);
		initView(mContentView);
	}

	protected View getContentView() {
		return rl_main;
	}

	protected void addMainContentView(View view) {
		// Index 0 makes the view the container's first child, so it is drawn beneath views already
		// in the layout. Subclasses must call super.onCreate first, because rl_main is only set in
		// initView.
		rl_main.addView(view, 0);
	}

	private void initView(View v) {
		rl_main = (ViewGroup) v.findViewById(R.id.rl_main);
		
		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		// Hidden by default; subclasses decide when to show it.
		iv_back.setVisibility(View.GONE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		
	}
}
