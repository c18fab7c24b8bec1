// Stand-in for the emojicon library's Symbols page: hearts, signs and arrows.
package com.rockerhieu.emojicon.emoji;

public class Symbols {
	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F493, 0x1F49F, 0x1F51F, 0x1F53D, 0x2795, 0x2797);

	public static Emojicon[] getData(int start, int count) {
		return Emojicon.slice(DATA, start, count);
	}
}
