/*
 * Binds Friend entries to ranking rows inflated from item_rank, reusing each row through a
 * ViewHolder kept in the view tag. getItemView overrides the base adapter's row hook and sets
 * every shown value on each call: name, monthly rating, a "No.N" label coloured by position, level
 * icon and avatar loaded through the app-wide ImageLoader. Which of the two action buttons is
 * visible depends on whether the friend is the logged-in user and on isMyFriend. Avatar, follow
 * and following taps go to the OnFuncClickListener given to setOnFuncClickListener; until one is
 * set those taps do nothing.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.RootMediaFileManagerBar;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RankListAdapter extends BaseFunctionAdapter<Friend> {
	private static final String TAG = "MusicFileAdapter";

	public boolean[] mChoices;
	private LayoutInflater inflater;
	private ImageLoader imageloader;
	private OnFuncClickListener mOnFuncClickListener;
    
	
	private String mUrl = null;
	private Context mContext = null;
	private int Rank = 0;
	/**
	 * Read once in the constructor in pixels from the display metrics and not refreshed
	 * afterwards.
	 */
	final int screenWidth;

	RootMediaFileManagerBar mRootMediaFileManagerBar;
	/**
	 * Holds the map passed to setFiles by reference, so later changes the caller makes to that map
	 * are seen here.
	 */
	HashMap<String, ArrayList<File>> dataSet;
	
	private RankListAdapter mMediaFileAdapter;
	
	public RootMediaFileManagerBar getmRootMediaFileManagerBar() {
		return mRootMediaFileManagerBar;
	}

	public void setmRootMediaFileManagerBar(RootMediaFileManagerBar mRootMediaFileManagerBar) {
		this.mRootMediaFileManagerBar = mRootMediaFileManagerBar;
	}

	public RankListAdapter getmMediaFileAdapter() {
		return mMediaFileAdapter;
	}

	public void setmMediaFileAdapter(RankListAdapter mMediaFileAdapter) {
		this.mMediaFileAdapter = mMediaFileAdapter;
	}

	/**
	 * The context must be non-null, and WelvirixApp.getInstance() must already hold an image
	 * loader, because both are read here and kept for the adapter's lifetime.
	 */
	public RankListAdapter(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		inflater = LayoutInflater.from(context);
		imageloader = WelvirixApp.getInstance().getImageLoader();
		this.mContext = context;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public void setFiles(HashMap<String, ArrayList<File>> datas) {
		this.dataSet = datas;
	}

	/**
	 * Rows are recycled, so every visible property (colour, texts, button visibility, listeners)
	 * is written on every call; a value set in only one branch would leak into the next friend
	 * shown in the same row.
	 */
	@Override
	public View getItemView(View convertView, ViewGroup parent, final Friend data, FastScrollSectionIndexer mIndexer,
			int position) {

		mContext.getResources().getInteger(R.integer.num_cols);
		final Friend image = data;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout_* attributes on the item_rank root are
			// not applied to the row.
			convertView = inflater.inflate(R.layout.item_rank, null);
			viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			viewHolder.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
			viewHolder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
			viewHolder.tv_rank = (TextView) convertView.findViewById(R.id.iv_rank);
			viewHolder.tv_follow = (TextView) convertView.findViewById(R.id.tv_add_button);
			viewHolder.tv_remove = (TextView) convertView.findViewById(R.id.tv_remove_button);
			viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This listener makes the whole row clickable, but its handler is empty, so a tap on the
		// row background does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		if (dataSet != null && dataSet.get(image) != null) {

		} else {

		}
		// Top three positions get the orange colour and every other position gets gray; for
		// example position 2 is orange and position 4 is gray.
		switch (image.getPosition()) {
		case 1:
			viewHolder.tv_rank.setTextColor(mContext.getResources().getColor(R.color.orang_f69420));
			break;
		case 2:
			viewHolder.tv_rank.setTextColor(mContext.getResources().getColor(R.color.orang_f69420));
			break;
		case 3:
			viewHolder.tv_rank.setTextColor(mContext.getResources().getColor(R.color.orang_f69420));
			break;

		default:
			viewHolder.tv_rank.setTextColor(mContext.getResources().getColor(R.color.txt_gray_2));
			break;
		}
		ViewUtil.initUserRank(viewHolder.iv_level, image);

		viewHolder.tv_owner.setText(image.getUserName());
		// With a rating of 120 the text is the membership_points label followed by ":  120".
		viewHolder.tv_points.setText(mContext.getResources().getString(R.string.membership_points) + ":  " + image.getMonthlyRating());

		// The avatar URL is built from the friend's id as a string plus the avatar hash, with
		// p_post_head passed as the default image.
		imageloader.bind(this, viewHolder.iv_portrait, HeadPortraitUtil.getPublicURL(image.getId() + "", image.getAvatarPicHash()), R.drawable.p_post_head, -1, -1,
				-1, null, false, true);

		// Position 7 shows as "No.7".
		viewHolder.tv_rank.setText("No." + image.getPosition());

		// If the entry is the logged-in user, both buttons are hidden. A non-friend shows only
		// follow, and a friend shows only the following (remove) button. INVISIBLE rather than
		// GONE keeps the buttons' space, so the row layout does not shift between cases.
		if (image.getId() == WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()) {
			viewHolder.tv_follow.setVisibility(View.INVISIBLE);
			viewHolder.tv_remove.setVisibility(View.INVISIBLE);
		} else if (!image.isMyFriend()) {
			if (image.getId() == WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()) {
				viewHolder.tv_follow.setVisibility(View.INVISIBLE);
				viewHolder.tv_remove.setVisibility(View.INVISIBLE);
			}
			viewHolder.tv_follow.setVisibility(View.VISIBLE);
			viewHolder.tv_follow.setText(R.string.follow);
			viewHolder.tv_remove.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.tv_remove.setVisibility(View.VISIBLE);
			viewHolder.tv_remove.setText(R.string.following);
			viewHolder.tv_follow.setVisibility(View.INVISIBLE);
		}

		// Each listener is replaced on every bind and captures this call's Friend, so a recycled
		// row reports the friend it currently shows.
		viewHolder.iv_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickShotImage(data);
				}
			}
		});

		viewHolder.tv_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickAdd(v, data);
				}
			}
		});

		viewHolder.tv_remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickRemove(v, data);
				}
			}
		});

		return convertView;
	}

	private void initData(File doc) {
		boolean isRoot = false;

		if (doc.getParent() == null) {
			isRoot = true;
		}
		ArrayList<File> files = new ArrayList<File>();

		if (!isRoot) {
			files.add(doc.getParentFile());
		}
		File[] filterFiles = doc.listFiles();
		if (filterFiles != null && filterFiles.length > 0) {
			for (File file : filterFiles) {
				files.add(file);
			}

		}

	}

	/**
	 * Caches the seven child views looked up once per inflated row.
	 */
	public class ViewHolder {
		public ImageView iv_portrait;
		public TextView tv_owner;
		public TextView tv_points;
		public TextView tv_rank;
		public TextView tv_follow;
		public TextView tv_remove;
		public ImageView iv_level;

	}

	/**
	 * getItemView sends avatar taps to onClickShotImage, follow taps to onClickAdd and following
	 * taps to onClickRemove, each with the bound Friend.
	 */
	public interface OnFuncClickListener {
		void onClickShotImage(Friend rm);

		void onClickIitem(Friend data);

		void onClickRemove(View v, Friend friend);

		void onClickAdd(View v, Friend friend);
	}

}
