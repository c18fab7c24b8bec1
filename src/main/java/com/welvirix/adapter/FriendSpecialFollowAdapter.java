/*
 * Fills one row of the special-follow list with the same avatar, name and last-post layout as the
 * follower list. Here the button pair shows the friend's special flag instead of the follow state.
 * Taps go to the inherited mOnFuncClickListener with the Friend this row was last bound to.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

public class FriendSpecialFollowAdapter extends FriendBaseAdapter {

	public FriendSpecialFollowAdapter(Context ct) {
		super(ct);
	}

	@Override
	protected void initItemViewForFile(View view, ViewHolder viewHolder, final Friend postInfo) {
		
		// The avatar URL is the id as a string plus the avatar hash, with p_post_head shown until
		// the image loads.
		String url = HeadPortraitUtil.getPublicURL("" + postInfo.getId(), postInfo.getAvatarPicHash());

		WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_portrait, url, R.drawable.p_post_head, -1, -1, -1, null,
				false, true);
		
		viewHolder.tv_username.setText(postInfo.getUserName());
		viewHolder.tv_createtime.setText(postInfo.getLastPostContent());
		// Zero means not special. The add button shows hint_off with its compound drawables
		// removed, and the hint icon is INVISIBLE so it keeps its space. Any nonzero value shows
		// the remove button with hint_on and makes the icon visible.
		if (postInfo.getIsSpecial() == 0) {
			viewHolder.tv_add_button.setVisibility(View.VISIBLE);
			viewHolder.tv_add_button.setText(R.string.hint_off);
			viewHolder.tv_add_button.setCompoundDrawables(null, null, null, null);
			viewHolder.tv_remove_button.setVisibility(View.GONE);
			viewHolder.iv_icon_hint.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.tv_remove_button.setVisibility(View.VISIBLE);
			viewHolder.tv_remove_button.setText(R.string.hint_on);
			viewHolder.tv_add_button.setVisibility(View.GONE);
			viewHolder.iv_icon_hint.setVisibility(View.VISIBLE);
		}
		
		// There is no own-account check here, so every row shows exactly one of the two buttons.
		ViewUtil.initUserRank(viewHolder.iv_level, postInfo);

		// Each listener checks for a null listener only at tap time and reports postInfo.
		viewHolder.iv_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickUserInfo(postInfo);
				}
			}
		});
		viewHolder.rl_user_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickShotImage(postInfo);
				}
			}
		});
		
		viewHolder.tv_add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickAdd(v, postInfo);
				}
			}
		});
		
		viewHolder.tv_remove_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickRemove(v, postInfo);
				}
			}
		});
	}
}
