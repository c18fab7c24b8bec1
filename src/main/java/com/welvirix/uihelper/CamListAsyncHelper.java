/*
 * Inflates ly_list_status, a status panel with a loading area and a result text, and keeps it
 * hidden until the caller calls setVisiable. setAsyncStatus then chooses which child shows, and
 * getContentView hands the panel to the hosting layout.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class CamListAsyncHelper extends ListAsyncHelper {

	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private TextView       tv_result;
	
	private int mStatus ;
	
	public CamListAsyncHelper(Context context){
		this(context,0);
	}
	
	public CamListAsyncHelper(Context context,int resId){
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_list_status, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    // Zero keeps the layout's own text. Any other id becomes the empty-state message, which
	    // the empty case shows without replacing it.
	    if(resId!=0){
	    	tv_result.setText(context.getResources().getString(resId));	
	    }
	    mStatus = STATUS_NOINITAIL;
		ly_list_status.setVisibility(View.GONE);
	}
	
	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
		// Only empty, fail and success change the views; loading and other values just record
		// mStatus. Fail overwrites the text, so a later empty status still shows the failure
		// message.
		switch (mStatus) {
		case AsyncHelper.STATUS_LOAD_EMPTY:
		   ll_loading.setVisibility(View.GONE);	
		   tv_result.setVisibility(View.VISIBLE);
			break;
		
		case AsyncHelper.STATUS_LOAD_FAIL:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.loading_fail);
				break;	
		case AsyncHelper.STATUS_LOAD_SUCCESS:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.GONE);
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
