/*
 * Shows a user's portrait, name and a second text line in a reusable header view. In rank mode
 * (type 1) it also shows a bottom bar with the membership level and position. getView inflates or
 * reuses the view, keeps its children in fields and reapplies the stored UserInfo. setBaseInfo
 * stores the user first, so it can be called before or after getView. In rank mode the second line
 * and the bottom bar are filled asynchronously from fetchUserList. Clicks on the portrait and the
 * name go to OnClickFunc, clicks on the two bottom areas go to OnBottomClickFunc, and either
 * callback may be left unset.
 */
package com.welvirix.bar;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.ViewUtil;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.welsalin.android.common.MD5;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserHeadBar implements View.OnClickListener {
	
	private OnClickFunc mOnClickFunc;
	
	public void setOnClickFunc(OnClickFunc onclickFunc){
		this.mOnClickFunc = onclickFunc;
	}
	
	private OnBottomClickFunc mOnBottomClickFunc;
	
	public void setOnBottomClickFunc(OnBottomClickFunc onBottomClickFunc){
		this.mOnBottomClickFunc = onBottomClickFunc;
	}
	
	private ImageView iv_portrait;
	private View ll_info;
	private TextView tv_owner;
	private TextView tv_email;
	private ViewGroup bottom_bar;
	private ImageView bottom_main_level;
	private ImageView iv_arrow;
	private ImageView iv_rank;
	private ViewGroup bottom_sub_container;
	private ViewGroup bottom_sub_rank_container;
	private ViewGroup ll_rank_container;
	private ViewGroup ll_no_rank_container;
	private ViewGroup bottom_main_container;
	private ImageView bottom_sub_img;
	private TextView bottom_sub_tv;
	
	private UserInfo mUserInfo;
	private View mConvertView;
	private Context mContext;
	/**
	 * Both start at -1 and nothing in this class writes them afterwards.
	 */
	private int mLeftNum = -1;
	private int mRightNum = -1;
	private int type = 0;//0 prettyTab ,1 rankTab
	public UserHeadBar(Context context) {
		this.mContext = context;
	}
	
	public UserHeadBar(Context context,int type) {
		this.mContext = context;
		this.type = type;
	}
	
	/**
	 * A passed-in convertView is reused as is, so it must come from the same bar_user_head layout,
	 * or the lookups in initVideoInfoBar find nothing.
	 */
	public View getView(View convertView){
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bar_user_head,
					null);
		}
		initVideoInfoBar(convertView);
		// Applies any user stored by an earlier setBaseInfo call that returned early because no
		// view existed yet.
		setBaseInfo(mUserInfo);
		return convertView;
		
	}
	
	private void initVideoInfoBar(View view) {
		this.mConvertView = view;
		iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
		ll_info = view.findViewById(R.id.ll_info);
		tv_owner = (TextView) view.findViewById(R.id.tv_owner);
		tv_email = (TextView) view.findViewById(R.id.tv_mail);
		bottom_bar = (ViewGroup)view.findViewById(R.id.bottom_bar);
		bottom_main_level = (ImageView)view.findViewById(R.id.bottom_main_level);
		iv_arrow = (ImageView)view.findViewById(R.id.iv_arrow);
		iv_rank = (ImageView)view.findViewById(R.id.iv_rank);
		bottom_sub_container = (ViewGroup)view.findViewById(R.id.bottom_sub_container);
		bottom_sub_rank_container = (ViewGroup)view.findViewById(R.id.bottom_sub_rank_container);
		ll_rank_container = (ViewGroup)view.findViewById(R.id.ll_rank_container);
		ll_no_rank_container = (ViewGroup)view.findViewById(R.id.ll_no_rank_container);
		bottom_main_container = (ViewGroup)view.findViewById(R.id.bottom_main_container);
		bottom_sub_img = (ImageView)view.findViewById(R.id.bottom_sub_img);
		bottom_sub_tv = (TextView)view.findViewById(R.id.bottom_sub_tv);
		
		// Only rank mode shows the bottom bar, listens on its two containers and restyles the name
		// and second line. Otherwise the layout's own styles stay.
		if(type==1){
			bottom_bar.setVisibility(View.VISIBLE);
			bottom_sub_container.setOnClickListener(this);
			bottom_main_container.setOnClickListener(this);
			tv_owner.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
			tv_owner.setTextColor(mContext.getResources().getColor(R.color.home_user_post_comtent));
			tv_email.setTextColor(mContext.getResources().getColor(R.color.txt_gray_999999));
			tv_email.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			iv_arrow.setVisibility(View.GONE);
		}
		iv_portrait.setOnClickListener(this);
		ll_info.setOnClickListener(this);
	}
	
	public void setBaseInfo(UserInfo userInfo) {
		this.mUserInfo = userInfo;
		
		// The user is stored before this check, so a call made before getView still takes effect
		// later, when getView calls setBaseInfo again.
		if (mUserInfo == null || mConvertView == null){
			return;
		}
		tv_owner.setText(mUserInfo.getUsername());
		//同意pretty视频中心不显示邮箱
		if(type!=1){
			if(mUserInfo.getEmail() == null){
				tv_email.setText("");
				tv_email.setVisibility(View.GONE);
			}else{
				tv_email.setText(""+mUserInfo.getEmail());
			}
		}
		// The user id is made a String by concatenating it with an empty string, for building the
		// portrait URL.
		String imgUrl = HeadPortraitUtil.getPublicURL(""+userInfo.getUserId(), userInfo.getAvatarPicHash());
		
		WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, imgUrl, R.drawable.p_user_default_portrait, -1, -1, -1, null, false, true);
		// Runs after bind on the same ImageView, so a locally cached portrait for this user id may
		// replace what bind showed.
		HeadPortraitUtil.loadLatestCache(iv_portrait, ""+userInfo.getUserId());
		if(type==1){
			// In rank mode the second line is set later, from the callback of the rank request,
			// instead of showing the email.
			getRankLevel();
		}
	}
	
	public void setBaseInfo(UserInfo userInfo,boolean isCache) {
		this.mUserInfo = userInfo;
		
		if (mUserInfo == null || mConvertView == null){
			return;
		}
		String imgUrl = HeadPortraitUtil.getPublicURL(""+userInfo.getUserId(), userInfo.getAvatarPicHash());
		
		// Unlike the single-argument overload, this skips loadLatestCache, passes false as the
		// final bind argument and sets the email without a null check.
		WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, imgUrl, R.drawable.p_user_default_portrait, -1, -1, -1, null, false, false);
		tv_owner.setText(mUserInfo.getUsername());
		if(type!=1){
			tv_email.setText(""+mUserInfo.getEmail());
		}
		if(type==1){
			getRankLevel();
		}
	}

	public interface OnClickFunc{
		public void onClickPortrait(View v);
		public void onClickUserName(View v);
	}
	
	public interface OnBottomClickFunc{
		public void onClickLevel(View v);
		public void onClickRank(View v);
	}
	
	/**
	 * 获取幸运星
	 */
	public int getLuckyStar(){
		// The result depends on the user name, the current date and the default locale, so it
		// changes once a day. mUserInfo must already be set.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		char letter = MD5.Encode16(mUserInfo.getUsername() + fomat.format(date)).charAt(0);
		// The first character's numeric code plus one, mod 10, gives a value from 0 to 9. For
		// example, 'a' (code 97) gives 98 % 10 = 8.
		return (letter + 1) % 10;
	}
	
	private void getRankLevel() {
		if(mUserInfo != null){
			// Asks for a single record for this user id; the first element of the result gives
			// both the rank and the position.
			WelvirixApp.getInstance().getNetdiskController().fetchUserList(mUserInfo.getUserId(), 1,1,new NetDiskController.OnFetchFriendListListener() {
				
				@Override
				public void onFetchFriendList(int code, List<Friend> list,int totalRecords) {
					if(code == 1){
						// Reached only when code is 1, and it then reads element 0, so a
						// successful reply must contain at least one entry.
						setImage(list.get(0),list.get(0).getPosition());
						
						
						// If formatting the creation time throws, the exception is caught and time
						// stays empty, so the line still shows the label followed by ": ".
						String time = "";
						try {
							Date date = new Date(list.get(0).getCreateTimeInTimeStamp());
							time = StringUtil2.getDateStr(mContext, date);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(type==1){
							tv_email.setText(mContext.getResources().getString(R.string.membership_register_day)+ ": "+time);
						}
					}
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_portrait:
			if(mOnClickFunc!=null){
				mOnClickFunc.onClickPortrait(v);
			}
			break;
		case R.id.ll_info:
			if(mOnClickFunc!=null){
				mOnClickFunc.onClickUserName(v);
			}
			break;
		case R.id.bottom_main_container:
			if(mOnBottomClickFunc!=null){
				mOnBottomClickFunc.onClickLevel(v);
			}
			break;
		case R.id.bottom_sub_container:
			if(mOnBottomClickFunc!=null){
				mOnBottomClickFunc.onClickRank(v);
			}
			break;
		}
	}
	
	private float sp2pixel(int sp) {
		Resources r = mContext.getResources();
		// Scales by the display's font scaling. With a scale of 2, 14 sp becomes 28 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
		return px;
   }
	
	private void setImage(Friend userItem,int position) {
		ViewUtil.initUserRank(iv_rank,userItem);
		int rank = userItem.getRank();
		// Ranks 1 to 5 each get their own level image. Any other value hides the rank icon, clears
		// its image and shows level 0.
		switch(rank){
		case 1:
			bottom_main_level.setImageResource(R.drawable.p_membership_level1);
			break;
		case 2:
			bottom_main_level.setImageResource(R.drawable.p_membership_level2);
			break;
		case 3:
			bottom_main_level.setImageResource(R.drawable.p_membership_level3);
			break;
		case 4:
			bottom_main_level.setImageResource(R.drawable.p_membership_level4);
			break;
		case 5:
			bottom_main_level.setImageResource(R.drawable.p_membership_level5);
			break;
		default:
			iv_rank.setVisibility(View.GONE);
			iv_rank.setImageResource(0);
			bottom_main_level.setImageResource(R.drawable.p_membership_level0);
			break;
		}
		
		bottom_sub_tv.setText(position + "");
		// The no-rank container is hidden first and shown again only when position is 0, so every
		// other position ends with it hidden.
		ll_no_rank_container.setVisibility(View.GONE);
		if (position == 0) {
			bottom_sub_img.setVisibility(View.GONE);
			ll_rank_container.setVisibility(View.GONE);
			ll_no_rank_container.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			bottom_sub_img.setImageResource(R.drawable.p_membership_top_level);
		} else if (position == 2) {
			bottom_sub_img.setImageResource(R.drawable.p_membership_second_level);
		} else if (position == 3) {
			bottom_sub_img.setImageResource(R.drawable.p_membership_third_level);
		} else if(position>3 && position<21) {
			bottom_sub_img.setImageResource(R.drawable.p_membership_4to20);
		} else {
			bottom_sub_img.setImageResource(R.drawable.p_membership_below20);
		} 
	}
	
}
