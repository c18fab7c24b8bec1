/*
 * Lists friends as rows that show a portrait, a points total, a name and a button that picks the
 * friend. It also supplies the loading-more row to the base adapter. Picked friends are kept in
 * mListSelectedFriend and matched by id, not by object. Each time a row is bound, the button's
 * selected look is taken from that list. A click on the button adds the friend and notifies
 * OnFuncClickListener only the first time, and remove lets the same friend be picked again.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class PkAdapter extends BaseFunctionAdapter<Friend> {

	private static final String TAG = "PkAdapter";
	private Context mContext;

	final LayoutInflater inflater;
	private OnFuncClickListener mOnFuncClickListener;

	public interface OnFuncClickListener {
		void onPkClickMsg(View v, Friend friend);
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	/**
	 * Holds at most one entry per friend id, because addSelect checks isExist before adding.
	 */
	private List<Friend> mListSelectedFriend;

	public PkAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mListSelectedFriend = new ArrayList<Friend>();
		// The loading row is built by initLoadingMoreUi, which reuses convertView through the view
		// it stores in its own tag.
		setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}

	private static class ViewHolder {
		public ViewGroup vp_background;
		public ImageView iv_portrait;
		public ImageView iv_pk;
		public TextView tv_integration;
		public TextView tv_username;
	}

	private void initItemViewForFile(ViewHolder viewHolder, final Friend postInfo) {

		String portraitUrl = HeadPortraitUtil.getPublicURL("" + postInfo.getId(), postInfo.getAvatarPicHash());
		// The portrait URL is built from the friend's id and avatar hash. p_post_head is the
		// placeholder while the image loads.
		WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);

		setSelectedView(viewHolder.iv_pk, postInfo);
		viewHolder.iv_pk.setTag(postInfo);
		// A click does nothing when no listener is set or the friend is already picked. Otherwise
		// the friend is added and the listener is notified. The button's selected look is not
		// changed here; it updates the next time the row is bound.
		viewHolder.iv_pk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener == null || isExist(postInfo)) {
					return;
				}
				addSelect(postInfo);
				mOnFuncClickListener.onPkClickMsg(v, postInfo);
			}
		});
		// Shows the localized points label, then two spaces, then the friend's total rating.
		viewHolder.tv_integration.setText(mContext.getResources().getString(R.string.membership_points) + ":  " + postInfo.getTotalRating());
		viewHolder.tv_username.setText(postInfo.getUserName());
	}

	private void addSelect(Friend f) {
		boolean flag = isExist(f);
		if (!flag) {
			mListSelectedFriend.add(f);
		}

	}

	/**
	 * Removes the first entry with the same id. An id that is not in the list leaves the list
	 * unchanged.
	 */
	public void remove(Friend f) {
		int k = -1;
		for (int i = 0; i < mListSelectedFriend.size(); i++) {
			if (f.getId() == mListSelectedFriend.get(i).getId()) {
				k = i;
				break;
			}
		}
		if (k != -1) {
			mListSelectedFriend.remove(k);
		}
	}

	/**
	 * Selected exactly when isExist finds the friend's id. An empty list skips the loop and clears
	 * the selected state.
	 */
	public void setSelectedView(View v, Friend f) {
		for (int i = 0; i < mListSelectedFriend.size(); i++) {
			if (isExist(f)) {
				v.setSelected(true);
				return;
			}
		}
		v.setSelected(false);
	}

	private boolean isExist(Friend f) {
		boolean flag = false;
		for (int i = 0; i < mListSelectedFriend.size(); i++) {
			if (f.getId() == mListSelectedFriend.get(i).getId()) {
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	private View initLoadingMoreUi(View convertView) {
		View tag = null;

		// The inflated loading view stores itself as its tag, so a recycled convertView gives back
		// that same view.
		if (convertView != null) {
			tag = (View) convertView.getTag();
		} else {
			tag = inflater.inflate(R.layout.item_loading_more_msg, null);

			TextView tv_loading_more = (TextView) tag.findViewById(R.id.tv_loading_more);

			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);

			tag.setTag(tag);
		}
		return tag;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, Friend data, FastScrollSectionIndexer mIndexer, int position) {

		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A new row is inflated when there is no convertView or its tag holds no ViewHolder.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pk, null);
			viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			viewHolder.iv_pk = (ImageView) convertView.findViewById(R.id.iv_pk);
			viewHolder.tv_integration = (TextView) convertView.findViewById(R.id.tv_integration);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);

			viewHolder.vp_background = (ViewGroup) convertView;

			convertView.setTag(viewHolder);
		}

		final Friend postInfo = data;

		initItemViewForFile(viewHolder, postInfo);

		return convertView;
	}

}
