package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a list that the list bars may hold for fast scrolling (ListBaseBar keeps a field of
 * this type but does not use it yet).
 */
public class CustomFastScrollView extends FrameLayout {

	public CustomFastScrollView(Context context) {
		super(context);
	}

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
