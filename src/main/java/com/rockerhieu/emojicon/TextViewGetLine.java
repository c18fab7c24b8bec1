/*
 * An emoji text view that, on each draw, estimates how many times its text overflows the screen
 * width and keeps that count for getTextmyLine.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

public class TextViewGetLine extends EmojiconTextView {
	private WindowManager wm = null;
	/**
	 * Full display width, read once in init; onDraw subtracts margins and padding from it.
	 */
	private int m_iTextWidth;
	private int mline;
	private Context mContext;
	public TextViewGetLine(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TextViewGetLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TextViewGetLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The layout params must be MarginLayoutParams or the cast throws.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
		int textWidth = m_iTextWidth - mlp.leftMargin - mlp.rightMargin
				- getPaddingLeft() - getPaddingRight();
		Paint pFont = new Paint();
		pFont.setTextSize(this.getTextSize());
		mline = 0;
		float count = 0;
		float widthLen = 0;
		// Character widths are summed, and each time the sum passes the width the counter grows
		// and the sum restarts at zero.
		for (int i = 0; i < this.getText().length(); i++) {
			widthLen = pFont.measureText("" + this.getText().charAt(i));
			count = count + widthLen;
			if (count > textWidth) {
				mline = mline + 1;
				count = 0;
			}
		}
	}

	private void init() {
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		m_iTextWidth = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Reflects the last draw; it is 0 before the view has drawn.
	 */
	public int getTextmyLine() {
		return mline;
	}
}
