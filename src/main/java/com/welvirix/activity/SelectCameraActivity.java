/*
 * Lets the user choose between two camera types before network selection. It remembers the choice
 * under "LIVE_CAMERA" and opens SelectNetworkActivity with the type in "EXTRA_CAMERA_TYPE". It
 * always passes the caller's "EXTRA_IS_FROM_SYNCFILE" flag through. When a type was stored
 * earlier, initData forwards at once and finishes, so the picker is never seen. onCreate must run
 * initView before initTitleBar, because the title bar attaches to a container that initView looks
 * up.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController;

import java.util.Locale;

public class SelectCameraActivity extends BaseActivity{
	public static String TAG = "SelectCameraActivity";
	/**
	 * The values stored in "LIVE_CAMERA" and sent as "EXTRA_CAMERA_TYPE"; the default of -1 in
	 * initData means nothing was chosen yet.
	 */
	public static int camera_type_x1=1,camera_type_campass=2;
	
	private ViewGroup rl_title_container;
	private ViewGroup ll_content3;
	private ViewGroup ll_content4;
	private TextView howUpgrade3;
	private TextView howUpgrade4;
	private TitleBar mTitleBar;
	protected CloudController mCloud = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(com.perfectmemory.camera.R.layout.activity_select_camera);
		initView();
		initTitleBar();
		initData();
	}
	
	// skip the choice when a camera type was picked before
	private void initData()
	{
		// Any stored value other than 1 or 2 leaves this screen open.
		int lastSelected = PreferenceUtil.getInt("LIVE_CAMERA", -1);
		if(lastSelected == camera_type_campass)
		{
			Intent i = new Intent(getActivity(), SelectNetworkActivity.class);
			i.putExtra("EXTRA_CAMERA_TYPE", camera_type_campass);
			i.putExtra("EXTRA_IS_FROM_SYNCFILE", getIntent().getBooleanExtra("EXTRA_IS_FROM_SYNCFILE", false));
			startActivity(i);
			
			finish();
		}else if(lastSelected == camera_type_x1)
		{
			Intent i = new Intent(getActivity(), SelectNetworkActivity.class);
			i.putExtra("EXTRA_IS_FROM_SYNCFILE", getIntent().getBooleanExtra("EXTRA_IS_FROM_SYNCFILE", false));
			i.putExtra("EXTRA_CAMERA_TYPE", camera_type_x1);
			startActivity(i);
			finish();
		}
	}

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {

			switch (titleOption) {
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

	private void initView() {
		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		ll_content3 = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.ll_content3);
		ll_content4 = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.ll_content4);
		howUpgrade3 = (TextView) findViewById(com.perfectmemory.camera.R.id.tv_how_upgrade3);
		howUpgrade4 = (TextView) findViewById(com.perfectmemory.camera.R.id.tv_how_upgrade4);
		ll_content3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the choice before opening the next screen, so the next launch skips the
				// picker. Unlike initData, this screen stays on the back stack.
				PreferenceUtil.putInt("LIVE_CAMERA", camera_type_x1);
				Intent i = new Intent(getActivity(), SelectNetworkActivity.class);
				i.putExtra("EXTRA_IS_FROM_SYNCFILE", getIntent().getBooleanExtra("EXTRA_IS_FROM_SYNCFILE", false));
				i.putExtra("EXTRA_CAMERA_TYPE", camera_type_x1);
				startActivity(i);
			}
		});
		ll_content4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceUtil.putInt("LIVE_CAMERA", camera_type_campass);
				Intent i = new Intent(getActivity(), SelectNetworkActivity.class);
				i.putExtra("EXTRA_CAMERA_TYPE", camera_type_campass);
				i.putExtra("EXTRA_IS_FROM_SYNCFILE", getIntent().getBooleanExtra("EXTRA_IS_FROM_SYNCFILE", false));
				startActivity(i);
			}
		});
		// Both upgrade links open the same instruction page.
		howUpgrade3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentInstruct();
			}
		});
		howUpgrade4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentInstruct();
			}
		});
		
	}
	   //开始操作向导
    public void intentInstruct(){
		Intent intent = new Intent(getActivity(), MenuRightCamSettingSetUrlItem.class);
		String url;
		// Only the language part of the locale is compared, so any Chinese-language locale gets
		// the Chinese page. All other languages get the English page.
		if (Locale.CHINESE.getLanguage().equals(getActivity().getResources().getConfiguration().locale.getLanguage())) {
			url = "file:///android_asset/camera_upgrade_instruction.html";
			
		} else {
			url = "file:///android_asset/camera_upgrade_instruction-en.html";
		}
		// Passes the page address, a background option of 1 and a localized title to the viewer
		// activity.
		intent.putExtra("URL", url);
		intent.putExtra("bgColor", 1);
		intent.putExtra("TITLE", getActivity().getString(com.perfectmemory.camera.R.string.instruction));
		startActivity(intent);
    
    }
    public void initTitleBar()
	{
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.select_live_camera,false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		mTitleBar.setRightText(com.perfectmemory.camera.R.string.no_comment);
        // Needs rl_title_container, which initView sets; before that it is null.
        mTitleBar.attachTitleBar(rl_title_container);
		// The runner only handles option 0, the back arrow.
		mTitleBar.setTitleBarRunner(runner);
	}
    
}
