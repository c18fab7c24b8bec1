/*
 * Shows three tappable profile rows: address, occupation and description. The constructor only
 * allocates the three-slot arrays. getView inflates the layout on its first call, binds the rows
 * and applies any detail info stored earlier, so setDetailInfo works both before and after the
 * view exists. A tap on a row passes that row's text view and the stored info to OnClickFunc.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.UserInformation;
import com.perfectmemory.camera.R;

import java.util.List;

public class UserPostListIntroductionBar  implements View.OnClickListener{
	
	private OnClickFunc  mOnClickFunc;
	private Context  mContext;
	private View 	 mConvertView;
	
	private View      ll_all_view;

	
	private ViewGroup[]  item;
	private TextView[]  tv_info;
	private ImageView[]  iv_rightarrow;

	private static final int ITEM_NUM = 3;
	private UserInformation  mUserInfo;

	private List<Friend> mAlikeCorades;
	int  screenWidth;
	
	/**
	 * Arrows mark the rows as tappable. Before getView the slots are still null and are skipped
	 * here; initBar then hides the arrows only if no callback has been set by then.
	 */
	public void setOnClickFunc(OnClickFunc onclickFunc){
		if(  null != iv_rightarrow ){
			for( int i=0; i<iv_rightarrow.length; ++i){
				if( null != iv_rightarrow[i]){
					iv_rightarrow[i].setVisibility(View.VISIBLE);
				}
			}	
		}
	
		mOnClickFunc = onclickFunc;
	}
	
	public interface OnClickFunc{

		void onClickAddress(TextView tv, UserInformation info);
		void onCLickOccupation(TextView tv,UserInformation info);
		void onCLickIntroduction(TextView tv,UserInformation info);	
	}
	
	public UserPostListIntroductionBar(Context context){
		mContext = context;
		
	
		item = new ViewGroup[ITEM_NUM];
		tv_info = new TextView[ITEM_NUM];
		iv_rightarrow = new ImageView[ITEM_NUM];
		
	}
	
	public void setAlikeCorades(List<Friend> items) {
	}
	
	/**
	 * Rows are filled only when both the info and the view exist; otherwise the info waits in
	 * mUserInfo until getView applies it.
	 */
	public void setDetailInfo(UserInformation userInfo){
		mUserInfo = userInfo;
		if( null != mUserInfo && null != mConvertView ){
			tv_info[0].setText(userInfo.strAddress);
			tv_info[1].setText(userInfo.strOccupation);
			tv_info[2].setText(userInfo.description);
		}
	}
	
	/**
	 * Must follow getView, because ll_all_view is looked up there.
	 */
	public void setVisibility(int value){
		ll_all_view.setVisibility(value);
	}
	
	public View getView(View convertView){
		// Later calls return the cached view, so the layout is inflated and bound only once.
		if( null != mConvertView ){
			return mConvertView;
		}
		
		mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_postlist_introduction, null);
		initBar(mConvertView);
		setDetailInfo(mUserInfo);
		return mConvertView;
	}
	
	private void initBar(View view){
		
		item[0] = (ViewGroup)	view.findViewById(R.id.rl_item1);
		item[1] = (ViewGroup)   view.findViewById(R.id.rl_item2);
		item[2] = (ViewGroup)  view.findViewById(R.id.rl_item3);
		
		tv_info[0] = (TextView)  view.findViewById(R.id.tv_info1);
		tv_info[1] = (TextView)   view.findViewById(R.id.tv_info2);
		tv_info[2] = (TextView)  view.findViewById(R.id.tv_info3);
		
		iv_rightarrow[0] = (ImageView)   view.findViewById(R.id.iv_rightarrow1);
		iv_rightarrow[1] = (ImageView)   view.findViewById(R.id.iv_rightarrow2);
		iv_rightarrow[2] = (ImageView)   view.findViewById(R.id.iv_rightarrow3);
		
		if( null == mOnClickFunc ){
			iv_rightarrow[0].setVisibility(View.INVISIBLE);
			iv_rightarrow[1].setVisibility(View.INVISIBLE);
			iv_rightarrow[2].setVisibility(View.INVISIBLE);
		}
		
		ll_all_view = view.findViewById(R.id.ll_all_view);
		// The whole block starts hidden; callers show it through setVisibility.
		ll_all_view.setVisibility(View.GONE);
		
		item[0].setOnClickListener(this);
		item[1].setOnClickListener(this);
		item[2].setOnClickListener(this);

	}
	



	@Override
	public void onClick(View v) {
		
		switch( v.getId() ){
		
		case R.id.rl_item1:
			if( null != mOnClickFunc ){
				// mUserInfo may still be null here if setDetailInfo was never called.
				mOnClickFunc.onClickAddress(tv_info[0],mUserInfo);
			}
			break;
		case R.id.rl_item2:
			if( null != mOnClickFunc ){
				mOnClickFunc.onCLickOccupation(tv_info[1],mUserInfo);
			}
			break;
		case R.id.rl_item3:
			if( null != mOnClickFunc ){
				mOnClickFunc.onCLickIntroduction(tv_info[2],mUserInfo);
			}
			break;
		default:
			break;
		}
		
	}
	
}
