/*
 * Builds a header row that shows a user's avatar and forwards taps on the avatar or owner name to
 * a caller-supplied OnClickFunc. getView inflates bar_userinfo_head only when no view is passed
 * for reuse, binds the child views and then reapplies the last user given to setBaseInfo. Because
 * of this, setBaseInfo can be called before getView, when it only stores the user, or after it,
 * when it also loads the avatar.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.cloud.model.UserInfo;
import com.welsalin.android.common.MD5;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户头像
 */
public class UserInfoHeadBar implements View.OnClickListener {
	private Context mContext;
	private View mConvertView;

	private ImageView iv_portrait;
	private ImageView iv_rightarrow;
	private TextView tv_owner;

	private UserInfo mUserInfo;
	private int mLeftNum = -1;
	private int mRightNum = -1;

	public void setOnClickFunc(OnClickFunc onclickFunc) {
		this.mOnClickFunc = onclickFunc;
	}

	private OnClickFunc mOnClickFunc;

	public UserInfoHeadBar(Context context) {
		this.mContext = context;
	}

	public View getView(View convertView) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bar_userinfo_head, null);
		}
		initVideoInfoBar(convertView);
		// Reapplies the stored user, so info set before the view existed is shown now.
		setBaseInfo(mUserInfo);
		return convertView;
	}

	private void initVideoInfoBar(View view) {
		this.mConvertView = view;

		iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
		tv_owner = (TextView) view.findViewById(R.id.tv_owner);
		iv_rightarrow = (ImageView) view.findViewById(R.id.iv_rightarrow);

		iv_rightarrow.setVisibility(View.INVISIBLE);

		iv_portrait.setOnClickListener(this);
		tv_owner.setOnClickListener(this);
	}

	public void setBaseInfo(UserInfo userInfo) {
		this.mUserInfo = userInfo;

		// The user is stored before this check, so a call made before getView is not lost, because
		// getView replays it.
		if (mUserInfo == null || mConvertView == null)
			return;
		// The avatar URL is built from the user ID as a string plus the avatar hash. The default
		// portrait drawable is handed to the loader as the fallback image.
		String portraitUrl = HeadPortraitUtil.getPublicURL(""+userInfo.getUserId(), userInfo.getAvatarPicHash());
		WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait,
				portraitUrl, R.drawable.p_user_default_portrait, -1, -1, -1,
				null, false, true);
		HeadPortraitUtil.loadLatestCache(iv_portrait,""+userInfo.getUserId());
	}
	
	public void setBaseInfo(UserInfo userInfo,boolean isCache) {
		this.mUserInfo = userInfo;

		if (mUserInfo == null || mConvertView == null){
			return;
		}
		
		String portraitUrl = HeadPortraitUtil.getPublicURL(""+userInfo.getUserId(), userInfo.getAvatarPicHash());
		// Same as the one-argument form, except that bind receives the cache id from
		// HeadPortraitUtil.getNewCacheId and false as its last argument.
		WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait,
				portraitUrl, R.drawable.p_user_default_portrait, -1, -1, -1,
				HeadPortraitUtil.getNewCacheId(""+userInfo.getUserId()), false, false);
		
		HeadPortraitUtil.loadLatestCache(iv_portrait,""+userInfo.getUserId());
	}
	


	// 获取今天的幸运星
	public int getLuckyStar() {
		// 今天
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		// Hashes the username joined with today's date as yyyyMMdd, so the value holds for one
		// local day. The result (letter + 1) % 10 is always 0–9. A first character 'a' (code 97)
		// gives 98 % 10 = 8, and '0' (code 48) gives 9.
		char letter = MD5.Encode16(mUserInfo.getUsername() + fomat.format(date))
				.charAt(0);
		return (letter + 1) % 10;
	}
	
	public interface OnClickFunc {
		void onClickPortrait(View view);

		void onClickUserName(View view);
	}

	@Override
	public void onClick(View v) {
		// Taps are routed by view id and are dropped when no OnClickFunc is set.
		switch (v.getId()) {
		case R.id.iv_portrait:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickPortrait(v);
			}
			break;

		case R.id.tv_owner:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickUserName(v);
			}
			break;
			
		default:
			break;
		}

	}
}
