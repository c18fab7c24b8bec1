/*
 * Status panel built from ly_list_recommand_friends, which adds a friends container to the usual
 * loading area and result text. It starts hidden. setAsyncStatus switches the children and, on
 * empty or success, reports a status code back through an optional listener. The caller can use
 * that code to react beyond this panel.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.bar.RecommandFriendsBar;
import com.perfectmemory.camera.R;

public class RecommandUserListAsyncHelper extends ListAsyncHelper {
	private Context mContext;
	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private  ViewGroup  rl_friends_container;
	private TextView       tv_result;
	private RecommandFriendsBar mRecommandFriendsBar;
	
	private int mStatus ;
	
	/**
	 * Optional callback. Its int return value is ignored here.
	 */
	getAsyncStatusListener mgetAsyncStatusListener;
	public interface getAsyncStatusListener{
		int getStatus(int ret);
	}
	public void setGetAsyncStatusListener(getAsyncStatusListener ls){
		mgetAsyncStatusListener = ls;
	}
	
	public RecommandUserListAsyncHelper(Context context){
		this(context,0);
	}
	
	/**
	 * A non-zero resId sets the starting text, but empty and fail both replace it.
	 */
	public RecommandUserListAsyncHelper(Context context,int resId){
		mContext = context;
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_list_recommand_friends, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    rl_friends_container = (ViewGroup)ly_list_status.findViewById(R.id.rl_friends_container);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    mStatus = STATUS_NOINITAIL;
		if(resId!=0){
	    	tv_result.setText(mContext.getResources().getString(resId));	
	    }
		ly_list_status.setVisibility(View.GONE);
	}
	
	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
		switch (mStatus) {
		// Empty shows no_comment and reports STATUS_NOINITAIL to the listener, if one is set.
		case AsyncHelper.STATUS_LOAD_EMPTY:
		   ll_loading.setVisibility(View.GONE);	
		   tv_result.setVisibility(View.VISIBLE);
		   tv_result.setText(R.string.no_comment);
		   if (mgetAsyncStatusListener != null)
			   mgetAsyncStatusListener.getStatus(AsyncHelper.STATUS_NOINITAIL);
			break;
			
		// Failure shows the error text without notifying the listener.
		case AsyncHelper.STATUS_LOAD_FAIL:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   tv_result.setText(R.string.loading_fail);
				break;	
				
		// Success hides the friends container along with both status children and reports
		// STATUS_PRELOAD. No status in this switch shows the container again.
		case AsyncHelper.STATUS_LOAD_SUCCESS:
			   rl_friends_container.setVisibility(View.GONE);	
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.GONE);
			   if (mgetAsyncStatusListener != null)
			   mgetAsyncStatusListener.getStatus(AsyncHelper.STATUS_PRELOAD);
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
