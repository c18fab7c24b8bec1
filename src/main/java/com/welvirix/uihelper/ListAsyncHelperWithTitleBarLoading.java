/*
 * Status panel that shows loading through the title bar's progress indicator, not its own loading
 * area, which every handled status hides. Results still appear in the panel's text, with a message
 * for failure and for empty. Success, fail and empty each hide the title bar progress. The caller
 * shows the panel through setVisiable.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.perfectmemory.camera.R;

public class ListAsyncHelperWithTitleBarLoading extends ListAsyncHelper {

	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private TextView       tv_result;
	private TitleBar       mTitleBar;
	
	
	private int mStatus ;
	
	public ListAsyncHelperWithTitleBarLoading(Context context,TitleBar titlebar){
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_list_status, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    mStatus = STATUS_NOINITAIL;
		ly_list_status.setVisibility(View.GONE);
		
		// The title bar must be non-null, because loading, success, fail and empty all call it.
		mTitleBar = titlebar;
	}
	
	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
		switch (mStatus) {
		// Preload clears both children but leaves the title bar untouched, so progress already
		// shown keeps spinning.
		case AsyncHelper.STATUS_PRELOAD:
		   ll_loading.setVisibility(View.GONE);	
		   tv_result.setVisibility(View.GONE);
			break;
		// The panel's own loading area stays hidden; the title bar carries the loading indication.
		case AsyncHelper.STATUS_LOADING:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.GONE);
			   mTitleBar.showProgressBar();
				break;
		case AsyncHelper.STATUS_LOAD_SUCCESS:			
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.GONE);
			   mTitleBar.hideProgressBar();
				break;
				
		// Showing an error also stops the title bar progress, so it never spins beside a result.
		case AsyncHelper.STATUS_LOAD_FAIL:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.loading_fail);
			   mTitleBar.hideProgressBar();
				break;	
		case AsyncHelper.STATUS_LOAD_EMPTY:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.no_comment);
			   mTitleBar.hideProgressBar();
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
