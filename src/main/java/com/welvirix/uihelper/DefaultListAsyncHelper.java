/*
 * Inflates ly_list_status as a hidden status panel and switches its loading area and result text
 * by load status. The caller shows the panel through setVisiable, places it via getContentView and
 * reports progress through setAsyncStatus. Each outcome has a fixed message.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class DefaultListAsyncHelper extends ListAsyncHelper {

	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private TextView       tv_result;
	
	
	private int mStatus ;
	
	public DefaultListAsyncHelper(Context context){
		this(context,0);
	}
	
	public DefaultListAsyncHelper(Context context,int resId){
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_list_status, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    mStatus = STATUS_NOINITAIL;
	    // A non-zero resId only sets the starting text, because the fail and empty cases each
	    // replace it with their own string.
	    if(resId!=0){
	    	tv_result.setText(context.getResources().getString(resId));	
	    }
		ly_list_status.setVisibility(View.GONE);
	}
	
	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
		// Loading shows only the loading area and success hides both children. Fail and empty show
		// the text with a fixed message. STATUS_PRELOAD and STATUS_NOINITAIL leave the views as
		// they are.
		switch (mStatus) {
		case AsyncHelper.STATUS_LOADING:
		   ll_loading.setVisibility(View.VISIBLE);	
		   tv_result.setVisibility(View.GONE);
			break;
		
		case AsyncHelper.STATUS_LOAD_SUCCESS:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.GONE);
				break;
				
		case AsyncHelper.STATUS_LOAD_FAIL:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.loading_fail);
				break;	
		case AsyncHelper.STATUS_LOAD_EMPTY:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.AsyncHelper_tips4);
				break;		
				
		}
		
	}

	@Override
	public void publishProgress(int progress) {
		
	}

	@Override
	public View getContentView() {
		return ly_list_status;
	}

}
