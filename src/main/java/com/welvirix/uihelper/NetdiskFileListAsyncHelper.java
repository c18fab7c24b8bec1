/*
 * Status panel built from ly_netdisk_list_status instead of the plain list layout. It expects the
 * same ll_loading and tv_result ids. It starts hidden, and setAsyncStatus switches between the
 * loading area and a result text with per-outcome messages.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class NetdiskFileListAsyncHelper extends ListAsyncHelper {

	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private TextView       tv_result;
	
	private int mStatus ;
	
	public NetdiskFileListAsyncHelper(Context context){
	    // If the layout lacks either id, findViewById returns null and the first status change
	    // throws.
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_netdisk_list_status, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    mStatus = STATUS_NOINITAIL;
	    
		ly_list_status.setVisibility(View.GONE);
	}

	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
		switch (mStatus) {
		// Loading shows only the loading area and success hides both children. STATUS_PRELOAD and
		// STATUS_NOINITAIL change nothing.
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
		// Empty shows empty_list_hint, which is what separates this helper from the selection
		// variant.
		case AsyncHelper.STATUS_LOAD_EMPTY:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.empty_list_hint);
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
