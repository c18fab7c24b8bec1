// Stand-in for the emojicon library's Objects page: celebration, sport and office things.
package com.rockerhieu.emojicon.emoji;

public class Objects {
	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F380, 0x1F393, 0x1F3A0, 0x1F3C4, 0x1F4BA, 0x1F4DA);

	public static Emojicon[] getData(int start, int count) {
		return Emojicon.slice(DATA, start, count);
	}
}
