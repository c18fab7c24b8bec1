package com.welvirix.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTranstion extends ImageView {
	
	public void setOnGetCanvasListener(OnGetCanvasListener ls) {
		mOnGetCanvasListener=ls;
	}
	OnGetCanvasListener mOnGetCanvasListener;
	public 
	interface OnGetCanvasListener {
		void onGetCanvas(Canvas canvas);
	}
	
	public ImageViewTranstion(Context context) {
		this(context, null);
	}

	public ImageViewTranstion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewTranstion(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private Canvas canvas;
	/**
	 * Holds the canvas while drawing and passes it to the listener after the image is
	 * drawn, on every draw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas=canvas;
		if (mOnGetCanvasListener!=null) {
			mOnGetCanvasListener.onGetCanvas(canvas);
		}
		this.canvas=null;
		
	}
	/**
	 * Does nothing outside onDraw. During a draw (for example from the listener) it translates the
	 * canvas being drawn.
	 */
	public void transcanvas(int x, int y) {
		if (canvas!=null) {
			canvas.translate(x, y);
		}
	}

}
