/*
 * Lists strings of the form first,second as rows whose thumbnail comes from a snapshot lookup on
 * the net disk controller. Lookup results are cached by row position in mMap. A cached row binds
 * the snapshot's download URL through the ImageLoader at once, while an uncached row shows the
 * default thumbnail and requests the snapshot asynchronously. setList swaps the data and clears
 * that cache, since the positions then refer to new items.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.SnapshotInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicFileItemAdapter extends BaseAdapter {
	private ImageLoader imageloader;
	private LayoutInflater inflater;
	private String mUrl = null;
	private OnFuncClickListener mOnFuncClickListener;
	ArrayList<String> list;
	NetDiskController mNetdisk;
	private HashMap<Integer, SnapshotInfo> mMap;
	private SnapshotInfo mInfo;

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
		mMap.clear();
		notifyChanged();
	}

	public MusicFileItemAdapter(Context ct, ArrayList<String> list,
			MediaPlayer media) {
		this.list = list;
		inflater = LayoutInflater.from(ct);
		imageloader = WelvirixApp.getInstance().getImageLoader();
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mMap = new HashMap<Integer, SnapshotInfo>();
	}

	public void notifyChanged() {
		this.notifyDataSetChanged();
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public interface OnFuncClickListener {
		void onClickIitem(View v, NetdiskFile info);
	}

	@Override
	public int getCount() {
		return list.size();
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
		final String data = list.get(position);
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_music_file, null);
			viewHolder.iv_iamge = (ImageView) convertView
					.findViewById(R.id.image_item_iv_iamge);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.image_item_tv_date);
			viewHolder.iv_music_play = (ImageView) convertView
					.findViewById(R.id.iv_music_play);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.image_item_tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// An item without a comma throws on s[1], and a non-integer second part makes parseInt
		// throw. E.g. clip,12 passes clip and 12 to the lookup.
		String[] s = data.split(",");
		// The row's position is recorded before any request, so a late callback can check that
		// this view still shows the same row.
		viewHolder.boundPosition = position;
		if (mMap.get(position) != null) {
			imageloader.bind(this, viewHolder.iv_iamge, mMap.get(position)
					.getDownloadUrl(), R.drawable.p_default_thumb, -1, -1,
					mMap.get(position).getDownloadUrl(), false, true);
		} else {
			// Clearing the image keeps a recycled row from showing the previous item's picture
			// while the lookup runs.
			viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
			viewHolder.iv_iamge.setImageDrawable(null);
			final ViewHolder holder = viewHolder;
			mNetdisk.findVideoSnapshotInfo2(s[0], Integer.parseInt(s[1]),
					new NetDiskController.OnFindVideoSnapshotInfoListener() {
						@Override
						public void onFindVideoSnapshotInfo(int requestCode,
								SnapshotInfo info) {
							// Only request code 1 is cached. Any other code caches nothing, so the
							// row is looked up again on its next bind; a cached null info also
							// reads as missing and triggers the same repeat lookup.
							if (requestCode == 1) {
								mMap.put(position, info);
								// The bind is skipped when the holder has been recycled to another
								// position in the meantime. The cached info is still used when
								// that row is next shown.
								if (info != null && holder.boundPosition == position) {
									imageloader.bind(MusicFileItemAdapter.this,
											holder.iv_iamge,
											info.getDownloadUrl(),
											R.drawable.p_default_thumb, -1, -1,
											info.getDownloadUrl(), false, true);
								}
							}
						}
					});
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_iamge;
		public TextView tv_date;
		public ImageView iv_upload;
		public ImageView iv_music_play;
		public TextView tv_title;
		int boundPosition = -1;

	}

}
