// Stand-in for the emojicon library's EmojiconTextView. The library swaps emoji characters for its
// own images; the stand-in is a plain TextView and the system font draws the emoji.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
