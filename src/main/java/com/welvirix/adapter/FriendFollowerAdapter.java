/*
 * Fills one row of the follower list: it loads the avatar, shows the name and last post, picks a
 * follow or following button, and sends each tap to the mOnFuncClickListener inherited from
 * FriendBaseAdapter. The base adapter calls initItemViewForFile for each row with that row's
 * ViewHolder, so every widget the row shows is set again on each bind.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

public class FriendFollowerAdapter extends FriendBaseAdapter {

	public FriendFollowerAdapter(Context ct) {
		super(ct);
	}

	@Override
	protected void initItemViewForFile(final View view, ViewHolder viewHolder, final Friend friendInfo) {
		
		// The avatar URL is built from the friend id, turned into a string, plus the avatar hash;
		// p_post_head shows until the image loads.
		String url = HeadPortraitUtil.getPublicURL("" + friendInfo.getId(), friendInfo.getAvatarPicHash());

		WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_portrait, url, R.drawable.p_post_head, -1, -1, -1, null,
				false, true);

		viewHolder.tv_username.setText(friendInfo.getUserName());

		viewHolder.tv_createtime.setText(friendInfo.getLastPostContent());

		// Each branch sets both buttons, so a row reused for another friend never keeps a button
		// from its last binding. The logged-in user's own row gets no button at all.
		if (friendInfo.getId() == WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()) {
			viewHolder.tv_add_button.setVisibility(View.GONE);
			viewHolder.tv_remove_button.setVisibility(View.GONE);
		} else if (!friendInfo.isMyFriend()) {
			viewHolder.tv_add_button.setVisibility(View.VISIBLE);
			viewHolder.tv_add_button.setText(R.string.follow);
			viewHolder.tv_remove_button.setVisibility(View.GONE);
		} else {
			viewHolder.tv_remove_button.setVisibility(View.VISIBLE);
			viewHolder.tv_remove_button.setText(R.string.following);
			viewHolder.tv_add_button.setVisibility(View.GONE);
		}
		
		//Hint提示(小喇叭)
		viewHolder.iv_icon_hint.setVisibility(View.GONE);
		
		// The listeners capture this row's friendInfo and check mOnFuncClickListener only when
		// tapped, so a listener set after binding still gets the taps.
		viewHolder.iv_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickUserInfo(friendInfo);
				}
			}
		});

		viewHolder.rl_user_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickShotImage(friendInfo);
				}
			}
		});
		
		viewHolder.tv_add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickAdd(v, friendInfo);
				}
			}
		});
		
		viewHolder.tv_remove_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickRemove(v, friendInfo);
				}
			}
		});

		// The rank icon is filled last, from the same Friend.
		ViewUtil.initUserRank(viewHolder.iv_level, friendInfo);
	}
	
}
