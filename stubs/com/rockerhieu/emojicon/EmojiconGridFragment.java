// Stand-in for the emojicon library's EmojiconGridFragment: only its click listener, which the
// activity holding an EmojiconsFragment implements.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
