// Stand-in for the emojicon library's EmojiconsFragment: an emoji keyboard (one grid of the People,
// Nature, Objects, Places and Symbols emoji under a backspace key) that reports to its activity,
// which implements EmojiconGridFragment.OnEmojiconClickedListener and
// OnEmojiconBackspaceClickedListener; plus the helpers that type into an EditText.
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	private EmojiconGridFragment.OnEmojiconClickedListener mOnEmojiconClickedListener;
	private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
			mOnEmojiconClickedListener = (EmojiconGridFragment.OnEmojiconClickedListener) activity;
		}
		if (activity instanceof OnEmojiconBackspaceClickedListener) {
			mOnEmojiconBackspaceClickedListener = (OnEmojiconBackspaceClickedListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView backspace = new TextView(getActivity());
		backspace.setText("\u232B");
		backspace.setTextSize(24);
		backspace.setGravity(Gravity.END);
		backspace.setPadding(16, 8, 16, 8);
		// The library repeats the backspace while the key is held down; here each click sends
		// exactly one.
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnEmojiconBackspaceClickedListener != null) {
					mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		root.addView(backspace);

		final List<Emojicon> all = new ArrayList<Emojicon>();
		for (Emojicon[] page : new Emojicon[][] { People.DATA, Nature.DATA, Objects.DATA, Places.DATA, Symbols.DATA }) {
			all.addAll(Arrays.asList(page));
		}
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), 0, all) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				tv.setText(getItem(position).getEmoji());
				tv.setTextSize(26);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnEmojiconClickedListener != null) {
					mOnEmojiconClickedListener.onEmojiconClicked(all.get(position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** Replaces the selection (or appends) with the emoji. */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			Editable editable = editText.getText();
			editable.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
					emojicon.getEmoji().length());
		}
	}

	/** Sends a delete key to the EditText. */
	public static void backspace(EditText editText) {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
		editText.dispatchKeyEvent(event);
	}
}
