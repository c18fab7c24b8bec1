/*
 * A TextView that toggles between normal and doubled text on each click.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SelectToScale extends TextView implements View.OnClickListener {

	public SelectToScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectToScale(Context context) {
		this(context, null);
	}

	public SelectToScale(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Only constructors reaching this one register the click listener. Calling the
		// three-argument constructor directly gives a view that never toggles.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		enlarged = !enlarged;
		invalidate();
	}

	boolean enlarged = false;

	/**
	 * Each click flips enlarged and redraws. Enlarged text is drawn on a canvas scaled twice.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (enlarged) {
			// The scale is about the view's top-left corner, so the text grows right and down.
			// invalidate only redraws, so the view's size stays the same.
			canvas.scale(2, 2);
		}
		super.onDraw(canvas);
	}

}
