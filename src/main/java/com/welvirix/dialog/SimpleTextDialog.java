/*
 * Shows a fixed text layout in a shadowed dialog and lets a caller make the whole content view
 * clickable. The listener can be given before or after onCreate. It is kept in mOnClick and
 * attached when the view is inflated, or attached at once if the view already exists.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class SimpleTextDialog extends Dialog {
	private View mContentView;
	private TextView tv_text;
	private int strResId ;
	private View.OnClickListener  mOnClick = null;
	

	public SimpleTextDialog(Context context, int resId) {
		super(context, R.style.shadow_bg_dialog);
		strResId = resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.dialog_simpletext, null);
		setContentView(mContentView);
		// Attaches a listener that was registered before the content view existed.
		if (mOnClick !=null)
		{
			mContentView.setOnClickListener(mOnClick);
		}
		
	}
	
	public void onOnClickTextListener(View.OnClickListener ls) 
	{
		mOnClick = ls;
		// Before onCreate the view is still null. In that case the listener is only stored, and
		// onCreate attaches it later.
		if (mContentView != null){
			this.mContentView.setOnClickListener(ls);
		}
	}
}
