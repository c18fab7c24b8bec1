/*
 * Shows one row per string key from a map of key to file list, with the key as title, the list
 * size as a count and the first file's thumbnail. getItemView reuses a ViewHolder kept in the
 * row's tag, reads the map given through setFiles, and forwards row clicks with the key to the
 * OnFuncClickListener. A play icon in each row switches to a loading animation when tapped.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.RootMediaFileManagerBar;
import com.midenor.imageloader.ImageLoader;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MediaFileAdapter extends BaseFunctionAdapter<String> {

	private static final String TAG = "MusicFileAdapter";
	private String mUrl = null;
	public boolean[] mChoices;
	private Context mContext = null;
	private MediaFileAdapter mMediaFileAdapter;
	private OnFuncClickListener mOnFuncClickListener;
	HashMap<String, ArrayList<File>> dataSet;

	final int screenWidth;

	private ImageLoader imageloader;
	RootMediaFileManagerBar mRootMediaFileManagerBar;

	private LayoutInflater inflater;
	
	public MediaFileAdapter(Context context) {
		super();

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		inflater = LayoutInflater.from(context);
		imageloader = WelvirixApp.getInstance().getImageLoader();

		mContext = context;
	}

	public RootMediaFileManagerBar getmRootMediaFileManagerBar() {
		return mRootMediaFileManagerBar;
	}

	public void setmRootMediaFileManagerBar(
			RootMediaFileManagerBar mRootMediaFileManagerBar) {
		this.mRootMediaFileManagerBar = mRootMediaFileManagerBar;
	}

	public MediaFileAdapter getmMediaFileAdapter() {
		return mMediaFileAdapter;
	}

	public void setmMediaFileAdapter(MediaFileAdapter mFileAdapter) {
		this.mMediaFileAdapter = mFileAdapter;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	/**
	 * Keeps the given map by reference and does not refresh the list itself.
	 */
	public void setFiles(HashMap<String, ArrayList<File>> files) {
		dataSet = files;
	}

	/**
	 * A new click listener is attached on every bind so it carries this row's key.
	 */
	@Override
	public View getItemView(View convertView, ViewGroup parent,
			final String data, FastScrollSectionIndexer mIndexer,
			int position) {

		int column_size = mContext.getResources().getInteger(R.integer.num_cols);
		
		final String image = data;
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_root_media_file, null);
			viewHolder.iv_iamge = (ImageView) convertView.findViewById(R.id.image_item_iv_iamge);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.image_item_tv_date);
			viewHolder.iv_music_play = (ImageView) convertView.findViewById(R.id.iv_music_play);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.image_item_tv_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mOnFuncClickListener) {
					mOnFuncClickListener.onClickIitem(data);
				}
			}
		});
		viewHolder.tv_title.setText(image);
		// Three cases: no map clears the image and hides the count; a key missing from the map
		// binds a null path and hides the count; otherwise the count and the first file's
		// thumbnail show. A mapped list must hold at least one file, since its first element is
		// always read.
		if (dataSet != null) {
			if (dataSet.get(image) != null) {
				viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
				viewHolder.tv_date.setText(dataSet.get(image).size()+"");
				viewHolder.tv_date.setVisibility(View.VISIBLE);
				
				// Video detection uses a case-insensitive .mp4, .mov or .3gp suffix on the first
				// file. Both branches pass -1 for the sizes; videos use the bare path and true for
				// the first flag, other files the path plus ".thumb2" and false.
				if(dataSet.get(image).get(0).getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4")
						|| dataSet.get(image).get(0).getPath().toLowerCase(Locale.getDefault()).endsWith(".mov")
						|| dataSet.get(image).get(0).getPath().toLowerCase(Locale.getDefault()).endsWith(".3gp")
						){
					imageloader.bind(this,
							viewHolder.iv_iamge,
							dataSet.get(image).get(0).getPath(),
							R.drawable.shape_rect_trans0, -1, -1,
							dataSet.get(image).get(0).getPath(), true, true);
				}else{
					imageloader.bind(this,
							viewHolder.iv_iamge,
							dataSet.get(image).get(0).getPath(),
							R.drawable.shape_rect_trans0, -1, -1,
							dataSet.get(image).get(0).getPath()+".thumb2", false, true);
				}
				
				
			}else{
				imageloader.bind(this,
						viewHolder.iv_iamge,
						null,
						R.drawable.shape_rect_trans0, -1, -1,
						null, false, true);
				viewHolder.tv_date.setVisibility(View.GONE);
			}
		}else{
			viewHolder.iv_iamge.setBackgroundResource(R.drawable.shape_rect_trans0);
			imageloader.unbind(viewHolder.iv_iamge);
			viewHolder.tv_date.setVisibility(View.GONE);
		}
		 
		final ViewHolder finalViewHolder = viewHolder;
		// Tapping the play icon replaces its image with the loading animation and starts it; the
		// cast requires that resource to inflate to an Animatable drawable.
		viewHolder.iv_music_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finalViewHolder.iv_music_play
						.setImageResource(R.anim.an_list_loading);
				Animatable animationDrawable = (Animatable) finalViewHolder.iv_music_play
						.getDrawable();
				animationDrawable.start();
			}
		});
		
		return convertView;
	}

	/**
	 * Collects the parent of curFile, skipped when getParent is null at a root, followed by its
	 * entries; listFiles returns null when curFile is not a readable directory, which leaves only
	 * the parent.
	 */
	private void initData(File curFile) {
		boolean bIsRoot = false;
		if (curFile.getParent() == null)
			bIsRoot = true;
		ArrayList<File> files = new ArrayList<File>();
		if (!bIsRoot)
			files.add(curFile.getParentFile());
		final File[] filterFiles = curFile.listFiles();
		if (filterFiles != null && filterFiles.length > 0) {
			for (File file : filterFiles) {
				files.add(file);
			}
		}
	}

	public class ViewHolder {
		public ImageView iv_iamge;
		public TextView tv_date;
		public TextView tv_title;
		public ImageView iv_upload;
		public ImageView iv_music_play;
	}

	/**
	 * Receives the key of the tapped row.
	 */
	public interface OnFuncClickListener {
		public void onClickIitem(String item);
	}
}
