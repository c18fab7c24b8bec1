/*
 * Customises the share library's authorization page. On creation it hides the library logo and
 * turns off the pop-up animation. It prints the platform name, every key event and each completed
 * platform action to standard output, and leaves key handling and finishing to the base class.
 * Cancelled and failed actions are ignored.
 */
package com.welvirix.adapter;

import android.view.KeyEvent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import java.util.HashMap;

public class MyAuthorizeAdapter extends AuthorizeAdapter implements PlatformActionListener {

	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
		disablePopUpAnimation();
		System.out.println(getPlatformName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onFinish() {
		return super.onFinish();
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		System.out.println("keyCode"+keyCode+"/"+event.getKeyCode()+"/"+event.toString());
		return super.onKeyEvent(keyCode, event);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		System.out.println("MyAuthorizeAdapter:___"+platform.toString()+"/"+action+"/"+res);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
	}

}
