/*
 * Base for list status panels. Subclasses supply the content view, and the visibility and click
 * helpers act directly on it.
 */
package com.welvirix.uihelper;

import android.view.View;

public abstract  class ListAsyncHelper implements AsyncHelper {
	
	protected View.OnClickListener mOnClickInFail = null;
	
	public abstract View getContentView();
	
	public void setVisiable(int visiable) {	
		getContentView().setVisibility(visiable);
	}
	
	/**
	 * The listener goes onto the whole panel, not only onto the failure text.
	 */
	public void setOnClickInFailListener(View.OnClickListener ls){
		 getContentView().setOnClickListener(ls);
	}
}
