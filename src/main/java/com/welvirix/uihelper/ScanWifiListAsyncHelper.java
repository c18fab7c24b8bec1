/*
 * Status panel for a Wi-Fi scan list, with a hidden ly_list_status layout whose result text has an
 * image above it. setAsyncStatus toggles the loading area and text. For an empty result it asks
 * WifiManager whether Wi-Fi is on and shows either a no-results message or a hint to enable it.
 * The caller shows the panel through setVisiable.
 */
package com.welvirix.uihelper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public class ScanWifiListAsyncHelper extends ListAsyncHelper {

	private ViewGroup  ly_list_status;
	private ViewGroup    ll_loading;
	private TextView       tv_result;
	
	
	private int mStatus ;
	private Context mContext;
	public ScanWifiListAsyncHelper(Context context){
		this(context,0);
	}
	
	public ScanWifiListAsyncHelper(Context context,int resId){
	    ly_list_status = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_list_status, null);
	    ll_loading = (ViewGroup)ly_list_status.findViewById(R.id.ll_loading);
	    tv_result = (TextView)ly_list_status.findViewById(R.id.tv_result);
	    // Custom text is replaced as soon as a fail or empty status arrives.
	    if(resId!=0){
	    	tv_result.setText(context.getResources().getString(resId));	
	    }
	    // The image stays above every later message, since setAsyncStatus changes only text and
	    // visibility.
	    tv_result.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.p_empty_gray2), null,null);
	    mStatus = STATUS_NOINITAIL;
		ly_list_status.setVisibility(View.GONE);
		
		// Kept for the empty case, which needs the Wi-Fi system service.
		mContext = context;
	}
	
	@Override
	public void setAsyncStatus(int status) {
		mStatus = status;
		
		switch (mStatus) {
		// Loading shows only the loading area, and success hides both children. Preload and
		// uninitialised values change nothing.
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
		// The Wi-Fi state is read each time the empty status arrives, so the message reflects the
		// state at that moment. If Wi-Fi is off, the empty list is explained by enable_wifi_hint
		// rather than no_comment.
		case AsyncHelper.STATUS_LOAD_EMPTY:
			   ll_loading.setVisibility(View.GONE);	
			   tv_result.setVisibility(View.VISIBLE);
			   WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);  
			   final boolean wifiEnabled = wifiManager.isWifiEnabled();
			   if(wifiEnabled)
			        tv_result.setText(R.string.no_comment);
			   else 
				   tv_result.setText(R.string.enable_wifi_hint);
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
