/*
 * Shows a list of Friend entries as rows with avatar, user name and follower count, and passes the
 * tapped Friend to OnFunClicklistener. Data comes from the three-argument constructor or setData;
 * getView builds or reuses a ViewHolder per row and binds the item at that position.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class BannerFamousPeopleAdapter extends BaseAdapter {

	/**
	 * getView fills only view, iv_portrait, tv_owner and tv_num.
	 */
	protected class ViewHolder {
		View view;
		ImageView btn1, btn2;
		TextView tv;
		LinearLayout ll;
		LinearLayout ll_item_video;
		RelativeLayout ll_ivgrid;
		ImageView iv_portrait;
		TextView tv_owner;
		TextView tv_num;
	}

	private Context mContext;
	List<Friend> list = new ArrayList<Friend>();
	int width;

	/**
	 * Starts with an empty list, so getCount is 0 until setData is called.
	 */
	public BannerFamousPeopleAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public BannerFamousPeopleAdapter(Context ctx, List<Friend> list, int width) {
		this.list = list;
		this.mContext = ctx;
		this.width = width;
	}

	OnFunClicklistener mOnFunClicklistener;

	public void setOnFunClickListener(OnFunClicklistener ls) {

		mOnFunClicklistener = ls;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Replaces the list and width, then redraws.
	 */
	public void setData(List<Friend> list, int width) {
		this.list = list;
		this.width = width;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
	 * redraw.
	 */
	public void setData(List<Friend> list) {
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// With no items there is nothing to bind, and no view is returned.
		if (list.size() == 0) {
			return null;
		}

		final Friend item = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple_userinfo, null);
			holder.view = convertView;
			holder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			holder.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		holder.tv_owner.setText(item.getUserName());
		// The text is the followers label, a space and the count, e.g. the label followed by "
		// 12".
		holder.tv_num.setText(mContext.getResources().getString(R.string.followers) + " " + item.getFollowersCount());
		// The avatar URL is built from the friend's id as a string plus the avatar hash;
		// p_post_head is the placeholder.
		String portraitUrl = HeadPortraitUtil.getPublicURL("" + list.get(position).getId(), list.get(position).getAvatarPicHash());
		WelvirixApp.getInstance().getImageLoader().bind(null, holder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);
		// The listener is replaced on each bind so that a recycled row reports the friend it now
		// shows.
		holder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mOnFunClicklistener != null) {
					mOnFunClicklistener.onFunClick(item);
				}

			}
		});
		return convertView;

	}

	public interface OnFunClicklistener {
		void onFunClick(Friend bannerInfo);
	}
}
