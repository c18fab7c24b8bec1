/*
 * A LinearLayout that inflates a button layout holding an image and a label, then fills them from
 * the ImageViewWithText styled attributes. It sets the label's text colour to white.
 */
package com.welvirix.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class ImageViewWithText extends LinearLayout {
	private View view;
	private ImageView imageView;
	private TextView textView;
	private int image;
	private String text;
	private Paint paint;

	/**
	 * This constructor and the three-argument one inflate nothing, so imageView and textView stay
	 * null and the attributes are never read.
	 */
	public ImageViewWithText(Context context) {

		super(context);
		
	}

	public ImageViewWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.third_party_login_button, this);
		imageView = (ImageView) findViewById(R.id.iv_login);
		textView = (TextView) findViewById(R.id.tv_name);
		TypedArray typearray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageViewWithText);
		// Index 0 holds the image resource and falls back to R.color.red when missing. Index 1
		// holds the label and gives null when absent.
		image = typearray.getResourceId(0, R.color.red);
		text = typearray.getString(1);
		imageView.setImageResource(image);
		textView.setTextColor(this.getResources().getColor(R.color.white));
		textView.setText(text);
		// The TypedArray is recycled only after both attributes are read. Its values cannot be
		// used after this call.
		typearray.recycle();
	}

	@SuppressLint("NewApi")
	public ImageViewWithText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

}
