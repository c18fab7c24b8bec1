/*
 * Draws three tabs for a user's post list and keeps exactly one marked selected through
 * View.setSelected. The constructor inflates and binds the tabs with the image tab selected.
 * initBar can preselect another tab without firing callbacks, while a tap moves the selection and
 * then reports the tab to OnClickFunc.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.perfectmemory.camera.R;

public class UserPostListNavigationBar  implements View.OnClickListener{
	
	private OnClickFunc  mOnClickFunc;
	private Context  mContext;
	private View 	 mConvertView;
	
	public void setOnClickFunc(OnClickFunc onclickFunc){
		mOnClickFunc = onclickFunc;
	}
	
	public interface OnClickFunc{
		
		void onClickIntroduction(View v);
		void onClickPost(View v);
		void onClickLive(View v);
	}
	
	private ViewGroup ui_video;
	private ViewGroup ui_image;
	private ViewGroup ui_channel;


	
	private View selectedView;

	
	
	public UserPostListNavigationBar(Context context){
		mContext = context;
		mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_postlist_navigation, null);
		initVideoInfoBar(mConvertView);

	}
	
	
	/**
	 * Returns the view built in the constructor; convertView is ignored.
	 */
	public View getView(View convertView){
		if( null != mConvertView ){
			return mConvertView;
		}
		
		mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_postlist_navigation, null);
		return mConvertView;
	}
	
	private void initVideoInfoBar(View view) {
		
		ui_video  = (ViewGroup) view.findViewById(R.id.ui_video);
		ui_image  = (ViewGroup) view.findViewById(R.id.ui_image);
		ui_channel  = (ViewGroup) view.findViewById(R.id.ui_channel);
		
		ui_video.setOnClickListener(this);
		ui_image.setOnClickListener(this);
		ui_channel.setOnClickListener(this);
		
		selectedView = ui_image;
		selectedView.setSelected(true);
		
	}
	
	/**
	 * Tab 1 is video, 2 image and 3 channel; any other number leaves the selection and
	 * selectedView unchanged.
	 */
	public void initBar(int tab){
		if( tab == 1){
			ui_video.setSelected(true);
			ui_image.setSelected(false);
			ui_channel.setSelected(false);
			selectedView = ui_video;
		}else if( tab == 2 ){
			ui_video.setSelected(false);
			ui_image.setSelected(true);
			ui_channel.setSelected(false);
			selectedView = ui_image;
			
		}else if( tab == 3) {
			ui_video.setSelected(false);
			ui_image.setSelected(false);
			ui_channel.setSelected(true);
			selectedView = ui_channel;
		}
	}


	/**
	 * The selection moves before dispatch, even with no callback set, so the highlighted tab
	 * always follows the last tap. Video calls onClickIntroduction, image onClickPost and channel
	 * onClickLive.
	 */
	@Override
	public void onClick(View v) {
		
		if( null != selectedView ){
			selectedView.setSelected(false);
		}
		selectedView = v;
		selectedView.setSelected(true);
		
		switch( v.getId() ){

		case R.id.ui_video:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickIntroduction(v);
			}
			break;
		case R.id.ui_image:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickPost(v);
			}
			break;
		case R.id.ui_channel:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickLive(v);
			}
			break;
		default:
			break;
		}
	}
	

}
