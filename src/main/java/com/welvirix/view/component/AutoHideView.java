/*
 * A TextView that hides itself when its handler delivers a message. MyHandler is built with this
 * view as its HandleMessageListener, and handleMessage responds only to code 1.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvirix.uihelper.HandlerInWeakRef;

public class AutoHideView extends TextView implements HandlerInWeakRef.HandleMessageListener{
	private final MyHandler mHandler = new MyHandler(this);
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}

	}

	public AutoHideView(Context context) {
		super(context);
	}

	public AutoHideView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// Code 1 sets the view to GONE, which removes it from layout. Any other code is ignored.
		case 1:
			setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

}
