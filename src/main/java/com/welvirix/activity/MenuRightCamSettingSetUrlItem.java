/*
 * Displays a web page in a WebView under a title bar, taking the address, the title and an
 * optional background flag from the launching Intent's URL, TITLE and bgColor extras. The title
 * bar's progress indicator is shown when loading starts and hidden when the page finishes. The
 * title bar's left button and the back key both finish the activity with the same stay and
 * slide-out animation pair.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.midenor.util.FileUtil;

public class MenuRightCamSettingSetUrlItem extends BaseActivity {
    private RelativeLayout  rl_title_container;
    private String mURL="";
    private WebView  mWebView;
    private String title;
    private int bgColor;
    /**
     * Set true once a page finishes loading; it starts false, so the check in onCreate lets the
     * first load through.
     */
    private boolean loadUriFinished = false;
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:// left title button
				finish();
				overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};
    
	TitleBar mTitleBar;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(com.perfectmemory.camera.R.layout.item_menu_right_cam_setting);
		
		mWebView = (WebView) findViewById(com.perfectmemory.camera.R.id.wv_main);
		rl_title_container =(RelativeLayout) findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		
		Intent it = this.getIntent();
		mURL = it.getStringExtra("URL");
		title=it.getStringExtra("TITLE");
		bgColor = it.getIntExtra("bgColor", 0);
		// Any nonzero bgColor only makes the WebView background transparent; the value itself is
		// not applied.
		if(bgColor!=0){
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		}
		
	    mTitleBar=new TitleBar(this);
	  
	    mTitleBar.attachTitleBar(rl_title_container);
	    mTitleBar.setTitle(title, false);
	    mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_login_close);
	    mTitleBar.setRightIconRes(com.perfectmemory.camera.R.color.trans0);
	    mTitleBar.setTitleBarRunner(runner);
	    
        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptEnabled(true);
        // Pages that declare no charset are decoded as gbk.
        wSet.setDefaultTextEncodingName("gbk");
        wSet.setAppCachePath(FileUtil.getCacheDir(this
                .getActivity()));
        // The app cache is enabled with a path, but LOAD_NO_CACHE on the next line makes page
        // loads skip the cache and go to the network.
        wSet.setAppCacheEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
       
	    try {
			// TextUtils.isEmpty covers both a missing extra (null) and an empty string; in either
			// case nothing loads, no progress bar appears and no client is installed.
			if(!TextUtils.isEmpty(mURL)){
				if(!loadUriFinished){
					mTitleBar.showProgressBar();
					mWebView.loadUrl(mURL);
				}		
				// The client is installed after loadUrl; its onPageFinished marks the load done
				// and hides the progress bar shown above.
				mWebView.setWebViewClient(
						new WebViewClient(){//捕捉事件
							@Override
							public void onPageFinished(WebView view, String url) {
								loadUriFinished = true;
								mTitleBar.hideProgressBar();
							}
						} 
						); 
			}
		} catch (Exception e) {

		}
		

	}

	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handles back on key release and returns true so the default handling does not also run;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stay, com.perfectmemory.camera.R.anim.trans_out_right);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
