/*
 * Lists music files as rows with title, artist and album thumbnail, and plays a row's download URL
 * through a MediaPlayer supplied by the caller. mUrl holds the URL whose data source was accepted.
 * getItemView compares each row's URL with it to show pause while playing, a loading animation
 * while the URL is set but not yet playing, and play otherwise. A play tap either stops the
 * current track or hands the URL to playMusic, which resets the player and prepares it
 * asynchronously. The prepared listener from initMediaPlayer then refreshes the rows and starts
 * playback.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.model.NetdiskFile;
import com.perfectmemory.camera.R;

import java.io.IOException;

public class MusicFileAdapter extends BaseFunctionAdapter<NetdiskFile> {
	private static final String TAG = "MusicFileAdapter";

	private ImageLoader imageloader;
	private LayoutInflater inflater;
	private MediaPlayer mp;
	public boolean[] mChoices;
	private String mUrl = null;
	private OnFuncClickListener mOnFuncClickListener;
	final int screenWidth;
	private Context mContext = null;

	/**
	 * The player is shared with the caller: initMediaPlayer replaces its prepared listener, and
	 * playMusic resets it.
	 */
	public MusicFileAdapter(Context context, MediaPlayer media) {
		this.mp = media;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		inflater = LayoutInflater.from(context);
		imageloader = WelvirixApp.getInstance().getImageLoader();
		initMediaPlayer();
		mContext = context;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public interface OnFuncClickListener {
		void onClickIitem(View v, NetdiskFile info);
	}

	private void playMusic(String url) {
		// Tapping again on the URL already set, for example while it is still preparing, changes
		// nothing here.
		if (mUrl == null || !mUrl.equals(url)) {
			// mUrl is set only once setDataSource takes the URL.
			mUrl = null;
			mp.reset();
			try {
				mp.setDataSource(url);
				mUrl = url;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mUrl == null) {
				// The refused URL's row shows play again, and a later tap retries it.
				notifyDataSetChanged();
				return;
			}

			try {
				// Preparation runs in the background. Playback starts in the prepared listener,
				// not here.
				mp.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void initMediaPlayer() {
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Redraws the rows so the playing row can switch from the loading animation to the
				// pause icon once playback starts.
				MusicFileAdapter.this.notifyDataSetChanged();
				mp.start();
			}
		});
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent,
			final NetdiskFile data, FastScrollSectionIndexer mIndexer,
			int position) {
		mContext.getResources().getInteger(R.integer.num_cols);
		final NetdiskFile image = (NetdiskFile) data;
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

		// An artist given as the text null is treated like a missing one and shown blank.
		if (image.getArtist()!= null && !image.getArtist().equals("null")) {
			viewHolder.tv_date.setText(image.getArtist());
		} else {
			viewHolder.tv_date.setText("");
		}

		viewHolder.tv_title.setText(image.getName());

		imageloader.bind(this, viewHolder.iv_iamge, image.getThumbnailUrl(),
				R.drawable.p_album_bg, 640, 640, image.getFullName()
						+ image.getCreateTime() + image.getFullSize(), false,
				true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickIitem(v, data);
				}
			}
		});

		// A set URL that is not yet playing means preparation is pending, so the row shows the
		// animated loading drawable.
		if (mUrl != null && image.getDownloadUrl().equals(mUrl)) {
			if (mp.isPlaying()) {
				viewHolder.iv_music_play
						.setImageResource(io.vov.vitamio.R.drawable.sl_mediacontroller_pause);
			} else {
				viewHolder.iv_music_play.setImageResource(R.anim.an_list_loading);
				Animatable anim = (Animatable) viewHolder.iv_music_play
						.getDrawable();
				anim.start();
			}

		} else {
			viewHolder.iv_music_play
					.setImageResource(io.vov.vitamio.R.drawable.sl_mediacontroller_play);
		}

		viewHolder.iv_music_play.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				ImageView iv = (ImageView) v;
				NetdiskFile image = data;

				// Tapping the playing row stops it and clears mUrl, so its next tap starts again
				// from a reset. A matching URL that is not playing falls through to playMusic,
				// which ignores it.
				if (mUrl != null && mUrl.equals(image.getDownloadUrl())) {
					if (mp.isPlaying()) {
						mp.stop();
						mUrl = null;
						iv.setImageResource(io.vov.vitamio.R.drawable.sl_mediacontroller_play);
						return;
					}
				}
				playMusic(image.getDownloadUrl());
				iv.setImageResource(R.anim.an_list_loading);
				Animatable anim = (Animatable) iv.getDrawable();
				anim.start();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_iamge;
		public TextView tv_date;
		public ImageView iv_upload;
		public ImageView iv_music_play;
		public TextView tv_title;

	}

}
