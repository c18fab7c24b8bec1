/*
 * Works like the default list status panel: a hidden ly_list_status layout whose loading area and
 * result text are switched by setAsyncStatus. It differs in two ways. The result text gets an
 * image above it, and an empty result shows the no_comment string. The caller still controls the
 * panel's overall visibility through setVisiable.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class DefaultListAsyncHelperReverse extends ListAsyncHelper {

	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private TextView       tv_result;
	
	
	private int mStatus ;
	
	public DefaultListAsyncHelperReverse(Context context){
		this(context,0);
	}
	
	public DefaultListAsyncHelperReverse(Context context,int resId){
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_list_status, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    mStatus = STATUS_NOINITAIL;
		ly_list_status.setVisibility(View.GONE);
		
		// The custom text set here lasts only until a fail or empty status writes its own string.
		if(resId!=0){
	    	tv_result.setText(context.getResources().getString(resId));	
	    }
		// Draws p_empty_gray2 above the text. The image stays for every later message, including
		// the failure one, because setAsyncStatus only changes text and visibility.
		tv_result.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.p_empty_gray2), null,null);
	   
	}

	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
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
		// The empty state reuses the no_comment string with the image set in the constructor.
		case AsyncHelper.STATUS_LOAD_EMPTY:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.no_comment);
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
