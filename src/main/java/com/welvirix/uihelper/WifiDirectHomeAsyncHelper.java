/*
 * Status helper with no behaviour: status and progress calls are ignored and getContentView
 * returns null.
 */
package com.welvirix.uihelper;

import android.view.View;

public class WifiDirectHomeAsyncHelper extends ListAsyncHelper {
	
	@Override
	public void setAsyncStatus(int status) {
		
	}

	@Override
	public void publishProgress(int progress) {
		
	}

	@Override
	public View getContentView() {
		return null;
	}
}
