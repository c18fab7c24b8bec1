/*
 * Fills each friend-selection row with the user name and a portrait, which the app-wide image
 * loader fetches from a public URL built from the friend's id and avatar hash, showing p_post_head
 * as the placeholder. Checkbox handling is inherited from SelectFriendBaseAdapter.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

public class SelectFriendFollowAdapter extends SelectFriendBaseAdapter {

    public SelectFriendFollowAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initItemViewForFile(View contentView, ViewHolder viewHolder, Friend friendInfo) {

        String portraitUrl = HeadPortraitUtil.getPublicURL(friendInfo.getId() + "",
                friendInfo.getAvatarPicHash());
        WelvirixApp
                .getInstance()
                .getImageLoader()
                .bind(this, viewHolder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1,
                        null, false, true);

        viewHolder.tv_username.setText(friendInfo.getUserName());
    }

}
