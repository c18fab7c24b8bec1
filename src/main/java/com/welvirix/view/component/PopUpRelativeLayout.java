package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout holder of the post screen's pop menu (popRLMenu); the menu logic itself is in
 * PopUpLinearLayout.
 */
public class PopUpRelativeLayout extends RelativeLayout {

	public PopUpRelativeLayout(Context context) {
		super(context);
	}

	public PopUpRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
