// Stand-in for the emojicon library's People page: faces, hands and people (Unicode emoticons block and neighbours).
package com.rockerhieu.emojicon.emoji;

public class People {
	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F600, 0x1F64F, 0x1F446, 0x1F450, 0x1F466, 0x1F469);

	public static Emojicon[] getData(int start, int count) {
		return Emojicon.slice(DATA, start, count);
	}
}
