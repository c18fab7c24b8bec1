/*
 * Fills a follow-list row for a Friend with a portrait, name, last post, level icon, and a follow
 * or following button that depends on the relationship. Each click target forwards to the
 * inherited optional OnFuncClickListener with the row's friend.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

public class FriendFollowAdapter extends FriendBaseAdapter{

	public FriendFollowAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initItemViewForFile(final View contentView,final ViewHolder viewHolder,
			final Friend friendInfo) {
		// The portrait address is built from the friend id as a string and the avatar hash, with
		// p_post_head as the placeholder.
		String portraitUrl = HeadPortraitUtil.getPublicURL(""+friendInfo.getId(),friendInfo.getAvatarPicHash());
		WelvirixApp.getInstance().getImageLoader().bind(this,viewHolder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1,-1, null, false, true);
		viewHolder.tv_username.setText(friendInfo.getUserName());
		// The last post content goes into the create-time text field.
		viewHolder.tv_createtime.setText(friendInfo.getLastPostContent());
		// On the logged-in user's own row both buttons are hidden. Otherwise a non-friend gets the
		// follow button and a friend gets the following button, and exactly one of the two is
		// visible.
		if(friendInfo.getId()==WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()){
			viewHolder.tv_add_button.setVisibility(View.GONE);
			viewHolder.tv_remove_button.setVisibility(View.GONE);
		}else{
			if(!friendInfo.isMyFriend()){
				viewHolder.tv_add_button.setVisibility(View.VISIBLE);
				viewHolder.tv_add_button.setText(R.string.follow);
				viewHolder.tv_remove_button.setVisibility(View.GONE);
			}else{
				viewHolder.tv_remove_button.setVisibility(View.VISIBLE);
				viewHolder.tv_remove_button.setText(R.string.following);
				viewHolder.tv_add_button.setVisibility(View.GONE);
			}
		}
		viewHolder.iv_icon_hint.setVisibility(View.GONE);
		// Listeners are set on every bind, so a reused row acts on the friend it now shows.
		viewHolder.iv_portrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickUserInfo(friendInfo);
				}
			}
		});
		viewHolder.rl_user_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickShotImage(friendInfo);
				}
			}
		});
		viewHolder.tv_add_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickAdd(v,friendInfo);
				}
			}
		});
		viewHolder.tv_remove_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickRemove(v,friendInfo);
				}
			}
		});
		
		ViewUtil.initUserRank(viewHolder.iv_level, friendInfo);
	}

}
