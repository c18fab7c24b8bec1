// Stand-in for ShareSDK's cn.sharesdk.framework.authorize.AuthorizeAdapter: the hooks an app
// overrides to customise ShareSDK's authorisation page. This stand-in has no such page (see
// Platform), so nothing creates an adapter and the hooks do nothing by themselves.
package cn.sharesdk.framework.authorize;

import android.view.KeyEvent;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public void onDestroy() {
	}

	/** True when the adapter handled the page's closing itself. */
	public boolean onFinish() {
		return false;
	}

	/** True when the adapter consumed the key. */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void hideShareSDKLogo() {
	}

	public void disablePopUpAnimation() {
	}

	/** The NAME of the platform the page authorises; null, as there is no page. */
	public String getPlatformName() {
		return null;
	}
}
