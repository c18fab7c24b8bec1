/*
 * Builds the GridView for one emoji page. An ArrayAdapter draws each Emojicon as a centred text
 * cell. Item clicks are mapped back through the same array to the listener. Because one array
 * backs both the adapter and the click handler, a position means the same emoji in each.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * One page of the EmojiconsBar pager: a grid of 7 columns (3 rows for a full page of 21) that
 * reports the tapped emoji to the listener.
 */
public class EmojiconGridBar {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private Emojicon[] mData;
	private OnEmojiconClickedListener mOnEmojiconClickedListener;

	public EmojiconGridBar(Emojicon[] data, OnEmojiconClickedListener ls) {
		mData = data;
		mOnEmojiconClickedListener = ls;
	}

	/** attrs may be null. */
	public View createView(AttributeSet attrs, Context context) {
		// Each call builds a new grid and adapter; the view is not kept by this object.
		GridView grid = new GridView(context, attrs);
		grid.setNumColumns(7);
		// The resource id 0 is never inflated, because getView is overridden and does not call the
		// superclass.
		grid.setAdapter(new ArrayAdapter<Emojicon>(context, 0, mData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused when it is a TextView; otherwise a new
				// EmojiconTextView is made. Text and style are set on every call, so a reused cell
				// shows the emoji of its new position.
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new EmojiconTextView(getContext());
				tv.setText(getItem(position).getEmoji());
				// setTextSize(float) takes sp, so 26 follows the user's font scale.
				tv.setTextSize(26);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener, taps do nothing.
				if (mOnEmojiconClickedListener != null) {
					mOnEmojiconClickedListener.onEmojiconClicked(mData[position]);
				}
			}
		});
		return grid;
	}
}
