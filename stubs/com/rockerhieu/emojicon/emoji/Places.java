// Stand-in for the emojicon library's Places page: vehicles, buildings and signs.
package com.rockerhieu.emojicon.emoji;

public class Places {
	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F680, 0x1F6C5, 0x1F3E0, 0x1F3F0);

	public static Emojicon[] getData(int start, int count) {
		return Emojicon.slice(DATA, start, count);
	}
}
