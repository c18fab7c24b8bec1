/*
 * Shows a list of selected Friend objects as avatar-only rows. The adapter owns its ArrayList:
 * setData replaces the list's contents and notifies observers, and getData returns that same list.
 * Each row is inflated once and its ImageView cached in a ViewHolder tag. On every bind, the
 * friend's id and avatar hash become a portrait URL, which the app-wide image loader binds into
 * the view with a default head drawable.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CheckedSelectUserAdapter extends BaseAdapter {
    private ArrayList<Friend> data;
    private Context ct;

    public ArrayList<Friend> getData() {
        return data;
    }

    public CheckedSelectUserAdapter(Context ct) {
        this.ct = ct;
        // data is never set before the constructor runs, so this always creates the list and
        // getData never returns null.
        if (data == null) {
            data = new ArrayList<Friend>();
        }
    }

    public void setData(List<Friend> selectData) {
        data.clear();
        // The argument is cast to ArrayList, so callers must pass one; after clear, the list holds
        // exactly the new items.
        data.addAll((ArrayList<Friend>) selectData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Friend friend = data.get(position);
        String portraitUrl = HeadPortraitUtil.getPublicURL("" + friend.getId(), friend.getAvatarPicHash());
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.checked_user_selected_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.contactitem_touxiang);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WelvirixApp.getInstance()
                .getImageLoader()
                .bind(this, viewHolder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1
                        , -1, null, false, true);
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_portrait;
        String id;
    }
}
