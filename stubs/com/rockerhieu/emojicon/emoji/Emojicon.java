// Stand-in for the emojicon library's Emojicon: one emoji as the text it inserts.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
	private final String mEmoji;

	private Emojicon(String emoji) {
		mEmoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	/** One Emojicon per code point, for each inclusive range given as first, last pairs. */
	static Emojicon[] fromRanges(int... bounds) {
		int n = 0;
		for (int i = 0; i < bounds.length; i += 2) {
			n += bounds[i + 1] - bounds[i] + 1;
		}
		Emojicon[] result = new Emojicon[n];
		n = 0;
		for (int i = 0; i < bounds.length; i += 2) {
			for (int cp = bounds[i]; cp <= bounds[i + 1]; cp++) {
				result[n++] = fromCodePoint(cp);
			}
		}
		return result;
	}

	/** The entries from start, count of them. */
	static Emojicon[] slice(Emojicon[] data, int start, int count) {
		Emojicon[] result = new Emojicon[count];
		System.arraycopy(data, start, result, 0, count);
		return result;
	}

	public String getEmoji() {
		return mEmoji;
	}
}
