// Stand-in for the emojicon library's Nature page: animals, plants and sky.
package com.rockerhieu.emojicon.emoji;

public class Nature {
	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F400, 0x1F43E, 0x1F330, 0x1F344, 0x1F311, 0x1F31F);

	public static Emojicon[] getData(int start, int count) {
		return Emojicon.slice(DATA, start, count);
	}
}
