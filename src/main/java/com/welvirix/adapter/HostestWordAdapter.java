/*
 * Shows a list of words as rows, each with the word and a delete icon, and passes taps on either
 * one to a registered listener. receiveData hands the whole list and its size to the base
 * adapter's receiveList. getItemView builds a row only when no recycled view is given and
 * otherwise takes its view holder back from the view's tag.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.font.FontManager;
import com.perfectmemory.camera.R;

import java.util.List;

public class HostestWordAdapter extends BaseFunctionAdapter<String> {

	private static final String TAG = "HostestWordAdapter";

	Context mContext = null;

	public HostestWordAdapter(Context context) {
		mContext = context;
	}

	private OnFuncClickListener mOnFuncClickListener;

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		this.mOnFuncClickListener = ls;
	}

	public void receiveData(List<String> mList) {
		// A null list throws a NullPointerException here, at mList.size().
		this.receiveList(mList,mList.size(),null);
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, String data,FastScrollSectionIndexer mIndexer,int position) {
		final String item = data;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hotestword, null);
			viewHolder.tv_word = (TextView) convertView
					.findViewById(R.id.tv_word);
			viewHolder.iv_del = (ImageView) convertView
					.findViewById(R.id.iv_del);
			convertView.setTag(viewHolder);
			// Fonts are changed only when a row is first built; a recycled row already has them.
			FontManager.changeFonts(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_word.setText(item);
		// Both listeners are set again on every bind, so a recycled row reports its current word
		// and not the one it was first built for.
		viewHolder.tv_word.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if (mOnFuncClickListener != null)
					mOnFuncClickListener.onClickItem(data);
			}
		});
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null)
					mOnFuncClickListener.onClickDelItem(data);
			}
		});

		return convertView;
	}

	public interface OnFuncClickListener {
		public void onClickItem(String keyword);

		public void onClickDelItem(String keyword);
	}

	public class ViewHolder {
		TextView tv_word;
		ImageView iv_del;
	}

}
