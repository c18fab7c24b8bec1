/*
 * A LinearLayout that adds only the two usual constructors and lays out exactly like its parent
 * class.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ZoomLinearLayout extends LinearLayout {

	public ZoomLinearLayout(Context context) {
		super(context);
	}
	
	public ZoomLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
