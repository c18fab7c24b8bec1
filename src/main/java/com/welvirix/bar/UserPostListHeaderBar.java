/*
 * Builds the profile header of a user's post list: background, portrait, name, mood line, two
 * counters, a friend add/remove button and five stars. The constructor inflates the layout and
 * caches every child view. After that, setBaseInfo, setDetailInfo, setLeftRightNum and setIsFriend
 * each store their value and redraw only the views they own. setBaseInfo should run before
 * setDetailInfo, because the image URLs are built from the base user's id. Every tap goes through
 * one onClick switch to OnClickFunc and is dropped while no callback is set.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.UserInformation;
import com.midenor.util.StringUtil;
import com.welsalin.android.common.MD5;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserPostListHeaderBar  implements View.OnClickListener{

	private OnClickFunc  mOnClickFunc;
	private Context  mContext;
	private View 	 mConvertView;
	
	public void setOnClickFunc(OnClickFunc onclickFunc){
		mOnClickFunc = onclickFunc;
	}
	
	/**
	 * The signature and counter callbacks receive the TextView itself, so the receiver can read or
	 * change its text.
	 */
	public interface OnClickFunc{
		void onClickBack(View v);
		void onClickPortrait(View v);
		void onClickRemove(View v);
		void onClickAdd(View v);
		void onClickMore(View v);
		void onClickStar(View v);
		void onClickBackground(View v);
		void onClickSignature(TextView v);
		void onClickLeftNum(TextView v);
		void onClickRightNum(TextView v);
	}
	
	private ImageView  iv_back;
	private ImageView  iv_user_background;
	private ImageView  iv_portrait;
	private ImageView  iv_more;
	private ImageView  iv_level;
	private ViewGroup  rl_notification_container;

	
	private TextView   tv_owner;
	private TextView  tv_signature;
	private TextView   tv_left_num;
	private TextView   tv_right_num;
	
	private ViewGroup  ll_left_bg;
	private ViewGroup  ll_right_bg;
	
	private TextView  tv_add_button;
	private TextView  tv_remove_button;
	
	
	private ImageView[] iv_starts;
	
	private UserInfo  mUserInfo;
	private UserInformation  mUserDetailInfo;
	
	/**
	 * -1 means not yet known: a counter at -1 shows blank text, and mIsFriend uses -1 for unknown,
	 * 0 for not a friend and 1 for friend.
	 */
	private int  mLeftNum = -1;
	private int  mRightNum = -1;
	private int  mIsFriend = -1;
	

	
	public UserPostListHeaderBar(Context context){
		mContext = context;
		mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_postlist_header, null);
		initVideoInfoBar(mConvertView);
		// The fields still hold their defaults here, so these calls only blank the counters; name,
		// stars and friend buttons are left as the layout has them.
		setBaseInfo(mUserInfo);
		setLeftRightNum(mLeftNum,mRightNum);
		if( mIsFriend == 0 ){
			this.setIsFriend(false);
		}else if( mIsFriend == 1 ){
			this.setIsFriend(true);
		}
	
		mConvertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if( null != mOnClickFunc ){
					mOnClickFunc.onClickBackground(v);
				}
			}
			
		});
	}
	
	public void setDetailInfo(UserInformation userInfo){
		mUserDetailInfo = userInfo;
		if( null != tv_signature ){
			if (!StringUtil.isNon(mUserDetailInfo.mood)) {
			    tv_signature.setText(mUserDetailInfo.mood);
			} else {
			    tv_signature.setText(R.string.no_mood);
			}
			// Drawables beside the mood are cleared only when the profile is not the logged-in
			// user's own.
			if( userInfo.user_id != WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId() ){
				tv_signature.setCompoundDrawables(null, null,null, null);
			}
		}
		
		String url;
		// Both images need mUserInfo for the id in the URL, so if setBaseInfo has not run yet,
		// neither loads; the second argument pairs with the hash, 2 with pic2 here and 1 with pic1
		// for the portrait.
		if( null != iv_user_background && null != mUserInfo ){
			url  =  HeadPortraitUtil.getPublicURL(""+mUserInfo.getUserId(),2, userInfo.getAvatarPic2Hash());
			WelvirixApp.getInstance().getImageLoader().bind(null,
					iv_user_background,url,
					-1, -1,-1, 0, url,false,true);
		}
		
		if( null != iv_portrait  && null != mUserInfo){
			url = HeadPortraitUtil.getPublicURL(""+mUserInfo.getUserId(),1, userInfo.getAvatarPic1Hash());
			WelvirixApp.getInstance().getImageLoader().bind(null,
					iv_portrait,url,
					-1, -1,-1, -1, url,false,true);
		}
	}
	
	/**
	 * Returns the view built in the constructor; convertView is ignored.
	 */
	public View getView(View convertView){
		if( null != mConvertView ){
			return mConvertView;
		}
		
		mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_postlist_header, null);
		setLuckyStar( getLuckyStar());
		return mConvertView;
	}
	
	/**
	 * A layout missing any listed id leaves a null field that fails at the setOnClickListener
	 * calls below.
	 */
	private void initVideoInfoBar(View view) {
		
		tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		iv_more   = (ImageView) view.findViewById(R.id.iv_more);
		iv_back  = (ImageView) view.findViewById(R.id.iv_back);
		iv_user_background = (ImageView) view.findViewById(R.id.iv_user_background);
		iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
		iv_level = (ImageView) view.findViewById(R.id.iv_level);
		tv_owner = (TextView) view.findViewById(R.id.tv_owner);
		tv_left_num = (TextView) view.findViewById(R.id.tv_left_num);
		tv_right_num = (TextView) view.findViewById(R.id.tv_right_num);

		ll_left_bg = (ViewGroup) view.findViewById(R.id.ll_left_bg);
		ll_right_bg = (ViewGroup) view.findViewById(R.id.ll_right_bg);
		
		tv_add_button = (TextView) view.findViewById(R.id.tv_add_button);
		tv_remove_button = (TextView) view.findViewById(R.id.tv_remove_button);
		rl_notification_container = (ViewGroup) view.findViewById(R.id.rl_notification_container);
		
		if( null != mUserDetailInfo ){
			if (!StringUtil.isNon(mUserDetailInfo.mood)) {
			    tv_signature.setText(mUserDetailInfo.mood);
			} else {
			    tv_signature.setText(R.string.no_mood);
			}
			if( mUserDetailInfo.user_id != WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId() ){
				tv_signature.setCompoundDrawables(null, null,null, null);
			}
		}
		
		tv_left_num.setText("");
		tv_right_num.setText("");
		
		
		iv_starts = new ImageView[5];
		iv_starts[0]  = (ImageView) view.findViewById(R.id.iv_start1);
		iv_starts[1]  = (ImageView) view.findViewById(R.id.iv_start2);
		iv_starts[2]  = (ImageView) view.findViewById(R.id.iv_start3);
		iv_starts[3]  = (ImageView) view.findViewById(R.id.iv_start4);
		iv_starts[4]  = (ImageView) view.findViewById(R.id.iv_start5);
		
		for( ImageView iv : iv_starts ){
			iv.setOnClickListener(this);
		}
		iv_portrait.setOnClickListener(this);
		tv_left_num.setOnClickListener(this);
		tv_right_num.setOnClickListener(this);
		ll_right_bg.setOnClickListener(this);
		ll_left_bg.setOnClickListener(this);
		tv_owner.setOnClickListener(this);
		tv_add_button.setOnClickListener(this);
		tv_remove_button.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		tv_signature.setOnClickListener(this);

	}
	
	/**
	 * Draws value as half-stars on a five-star scale after clamping it to 1..10. value/2 full
	 * stars fill from the left, then one half star if value is odd. For 7 that gives full stars in
	 * slots 0-2 and a half star in slot 3. Since 9 puts its half star in slot 4 and 10 has none,
	 * no value in range reaches past the array.
	 */
	private void setLuckyStar(int value){
		
		if( value < 1 ) {
			value = 1;
		}
		if( value > 10 ){
			value = 10;
		}
		
		int full_num = value/2;
		int half_num = value%2;
		
	
		//hide all
		for( ImageView iv : iv_starts){
			iv.setVisibility(View.GONE);
		}
		
		
		for( int i=0; i<full_num; ++i ){
			iv_starts[i].setImageResource(R.drawable.p_start_full);
			iv_starts[i].setVisibility(View.VISIBLE);
		}
		
		if( half_num != 0 ){

			
			iv_starts[full_num].setVisibility(View.VISIBLE);
			iv_starts[full_num].setImageResource(R.drawable.p_start_half);
		}
	
	}
	
	/**
	 * Once the view exists, this hides the more icon and shows exactly one of add or remove;
	 * INVISIBLE keeps the hidden button's space, so the layout does not shift.
	 */
	public void setIsFriend(boolean value){
		if( value ){
			mIsFriend = 1;
		}else{
			mIsFriend = 0;
		}
		
		if( null != mConvertView ){
			iv_more.setVisibility(View.GONE);
			if( mIsFriend == 1){
				tv_add_button.setVisibility(View.INVISIBLE);
				tv_remove_button.setVisibility(View.VISIBLE);
			}else if (mIsFriend == 0){
				tv_add_button.setVisibility(View.VISIBLE);
				tv_remove_button.setVisibility(View.INVISIBLE);
			}
		}
		

	}
	
	/**
	 * Only -1 renders blank; any other value, including 0 or negatives, is shown as its decimal
	 * string.
	 */
	public void setLeftRightNum(int leftNum, int rightNum){
		mLeftNum = leftNum;
		mRightNum = rightNum;
		
		if( null != mConvertView ){
			if( mLeftNum == -1){
				tv_left_num.setText("");
			}else{
				tv_left_num.setText(""+mLeftNum);
			}
			
			if( mRightNum == -1){
				tv_right_num.setText("");
			}else{
				tv_right_num.setText(""+mRightNum);
			}
		}
	}

	/**
	 * A null user is stored too, but only a non-null one updates the name and recomputes the
	 * stars.
	 */
	public void setBaseInfo(UserInfo userInfo){
		mUserInfo = userInfo;
		if( null != mUserInfo ){
			if( null != mConvertView ){
				tv_owner.setText(mUserInfo.getUsername());
				setLuckyStar( getLuckyStar());
			}
			
		}
	}
	
	
	public void setUserLevel(Friend friend){
		ViewUtil.initUserRank(iv_level, friend);
	}
	
	
	/**
	 * Takes the MD5 of the username followed by today's date as yyyyMMdd, so the score holds for a
	 * user through a day and changes the next. The first character's code plus one, modulo 10,
	 * gives 0..9. For example, '7' (code 55) yields 6, which is three full stars. setLuckyStar
	 * raises 0 to 1. Needs mUserInfo set.
	 */
	public int getLuckyStar(){

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		char ch = MD5.Encode16(mUserInfo.getUsername()+fomat.format(date)).charAt(0);
		int lucky = (ch+1)%10;
		return lucky;
	
	}



	@Override
	public void onClick(View v) {
		// Each case forwards only when a callback is set; ids with no case, such as the owner name
		// that also listens here, fall to default and do nothing.
		switch( v.getId() ){
		
		case R.id.iv_back:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickBack(v);
			}
			break;
		case R.id.iv_portrait:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickPortrait(v);
			}
			break;
		case R.id.tv_remove_button:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickRemove(v);
			}
			break;
		case R.id.tv_add_button:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickAdd(v);
			}
			break;
		case R.id.iv_more:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickMore(v);
			}
			break;
		case R.id.iv_start1:
		case R.id.iv_start2:
		case R.id.iv_start3:
		case R.id.iv_start4:
		case R.id.iv_start5:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickStar(v);
			}
			break;
		// The container and its text lead to one callback, which always gets the text view,
		// whichever of the two was tapped.
		case R.id.ll_left_bg:
		case R.id.tv_left_num:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickLeftNum(tv_left_num);
			}
			break;
		case R.id.ll_right_bg:
		case R.id.tv_right_num:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickRightNum(tv_right_num);
			}
			break;
		case R.id.tv_signature:
			if( null != mOnClickFunc ){
				mOnClickFunc.onClickSignature(tv_signature);
			}
			break;
		default:
			break;
		}
	}
	
	public ViewGroup  getNotificationContainer(){
		return rl_notification_container;
	}
	
}
