/*
 * Parses a GIF byte array once into a list of frame records. Each record holds the frame's
 * rectangle, colour table, disposal, transparency, delay and the offset of its LZW data. Frames
 * are then decoded on demand into one shared ARGB canvas. Playing in order draws each frame over
 * whatever the previous one left after its disposal; any other jump replays every frame from the
 * first. read must succeed before getNextFrame is called, and advance plus getNextFrame form the
 * playback loop.
 */
package com.welvirix.gifutil;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes an animated GIF (87a/89a) for GifImageView. read() parses the blocks and keeps where
 * each frame's LZW data is; getNextFrame() decodes the current frame onto the canvas left by the
 * frames before it (honouring their disposal), advance() moves to the next frame, wrapping at the
 * end, and getNextDelay() tells how long the frame just shown stays.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	/** Browsers show frames with no or a very short delay for 100 ms; so does this decoder. */
	private static final int DEFAULT_DELAY = 100;
	/**
	 * Threshold for the replacement: a stored 1 (10 ms) becomes 100 ms, while a stored 2 (20 ms)
	 * is kept.
	 */
	private static final int MIN_DELAY = 20;
	/**
	 * The largest LZW table, reached with 12-bit codes; it sizes the prefix, suffix and stack
	 * arrays in decodePixels.
	 */
	private static final int MAX_CODES = 4096;

	/**
	 * The graphic control fields (dispose, transparency, transIndex, delay) come from the
	 * extension before the image descriptor; they stay 0 or false when there is none.
	 */
	private static class Frame {
		int x, y, w, h;
		boolean interlace;
		int[] lct;
		int dispose;
		boolean transparency;
		int transIndex;
		int delay;
		/**
		 * Offset of the LZW minimum code size byte, where decodePixels starts reading.
		 */
		int dataStart;
	}

	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] gct;
	private final List<Frame> frames = new ArrayList<Frame>();
	/**
	 * Index of the frame the next getNextFrame draws.
	 */
	private int framePointer = 0;
	/**
	 * Last frame drawn on canvas, or -1 when nothing is drawn; getNextFrame compares it with
	 * framePointer to decide whether it can draw on top.
	 */
	private int renderedIndex = -1;
	private int lastDelay = DEFAULT_DELAY;
	/**
	 * width*height ARGB pixels, allocated by read and reused for every frame.
	 */
	private int[] canvas;
	/**
	 * Copy of the canvas taken before a disposal-3 frame draws, restored before the following
	 * frame.
	 */
	private int[] saved;

	/**
	 * Parses the GIF; STATUS_OK when it has at least one frame, STATUS_FORMAT_ERROR otherwise. A
	 * file cut short keeps the frames read before the cut.
	 */
	public int read(byte[] bytes) {
		data = bytes;
		pos = 0;
		frames.clear();
		framePointer = 0;
		renderedIndex = -1;
		// 13 bytes is the header plus the logical screen descriptor; only the "GIF" signature is
		// checked, not the version.
		if (bytes == null || bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F')
			return STATUS_FORMAT_ERROR;
		try {
			// Skips the six-byte signature and version.
			pos = 6;
			width = readShort();
			height = readShort();
			int packed = readByte();
			pos += 2; // background colour index and aspect ratio
			if ((packed & 0x80) != 0) {
				// The low three bits n give 2^(n+1) entries; e.g. n = 7 gives 2 << 7 = 256
				// colours.
				gct = readColorTable(2 << (packed & 7));
			}
			// Collects graphic control settings; an image descriptor takes it over, and a fresh
			// one starts for the next frame.
			Frame control = new Frame();
			boolean done = false;
			while (!done && pos < data.length) {
				int code = readByte();
				switch (code) {
				case 0x2C: {
					Frame f = control;
					control = new Frame();
					f.x = readShort();
					f.y = readShort();
					f.w = readShort();
					f.h = readShort();
					int p = readByte();
					f.interlace = (p & 0x40) != 0;
					if ((p & 0x80) != 0) {
						f.lct = readColorTable(2 << (p & 7));
					}
					// Only the offset is kept here; pixels are decoded later, one frame at a time.
					f.dataStart = pos;
					pos++; // LZW minimum code size
					skipBlocks();
					frames.add(f);
					break;
				}
				case 0x21: {
					int label = readByte();
					if (label == 0xF9) {
						pos++; // block size, always 4
						int p = readByte();
						// Bits 2-4 of the packed byte hold the disposal method.
						control.dispose = (p & 0x1C) >> 2;
						control.transparency = (p & 1) != 0;
						// The file stores hundredths of a second; e.g. 5 becomes 50 ms.
						control.delay = readShort() * 10;
						control.transIndex = readByte();
					}
					// For graphic control this reads just the terminator; for any other extension
					// it skips all of its sub-blocks.
					skipBlocks();
					break;
				}
				case 0x3B:
					done = true;
					break;
				// Stray zero bytes between blocks are passed over.
				case 0x00:
					break;
				// An unknown block code ends parsing, but the frames already found are kept.
				default:
					done = true;
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Truncated data: the complete frames read so far stay usable.
		}
		if (frames.isEmpty() || width <= 0 || height <= 0)
			return STATUS_FORMAT_ERROR;
		canvas = new int[width * height];
		return STATUS_OK;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public int getCurrentFrameIndex() {
		return framePointer;
	}

	public void advance() {
		if (!frames.isEmpty()) {
			// Wrapping to 0 makes the next getNextFrame rebuild from an empty canvas.
			framePointer = (framePointer + 1) % frames.size();
		}
	}

	/**
	 * How long (ms) the frame last returned by getNextFrame stays before the next one.
	 */
	public int getNextDelay() {
		return lastDelay;
	}

	/**
	 * The whole picture as it looks with the current frame drawn.
	 */
	public Bitmap getNextFrame() {
		if (frames.isEmpty())
			return null;
		// E.g. with frame 2 drawn and the pointer at 3, only frame 3 is drawn. With the pointer
		// back at 0, the canvas is cleared and nothing is replayed before frame 0.
		if (framePointer != renderedIndex + 1) {
			// Jumped (or wrapped to the first frame): rebuild from an empty canvas.
			Arrays.fill(canvas, 0);
			renderedIndex = -1;
			for (int i = 0; i < framePointer; i++) {
				render(i);
			}
		}
		render(framePointer);
		Frame f = frames.get(framePointer);
		lastDelay = f.delay < MIN_DELAY ? DEFAULT_DELAY : f.delay;
		// Each call builds a new bitmap from the canvas.
		return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Undoes the disposal of the frame drawn before: 2 clears its rectangle to transparent, 3
	 * restores the saved copy, and any other value leaves it. Then it draws this frame; pixels
	 * with the transparent index or an index past the colour table keep what lies beneath.
	 */
	private void render(int index) {
		if (renderedIndex >= 0) {
			Frame prev = frames.get(renderedIndex);
			if (prev.dispose == 2) {
				// Bounded by width and height, so a rectangle reaching past the screen is clipped.
				for (int y = prev.y; y < prev.y + prev.h && y < height; y++) {
					for (int x = prev.x; x < prev.x + prev.w && x < width; x++) {
						canvas[y * width + x] = 0;
					}
				}
			} else if (prev.dispose == 3 && saved != null) {
				System.arraycopy(saved, 0, canvas, 0, canvas.length);
			}
		} else {
			// With nothing drawn yet, it starts from a fully transparent canvas.
			Arrays.fill(canvas, 0);
		}
		Frame f = frames.get(index);
		if (f.dispose == 3) {
			// Taken before this frame draws, so the next frame sees the canvas as it was beneath
			// this one.
			saved = canvas.clone();
		}
		int[] ct = f.lct != null ? f.lct : gct;
		// A frame with neither a local nor a global table draws nothing.
		if (ct != null) {
			byte[] pixels = decodePixels(f);
			for (int i = 0; i < f.h; i++) {
				// Interlaced frames store their lines out of order; decoded line i is mapped to
				// its picture line.
				int y = f.y + (f.interlace ? interlacedLine(i, f.h) : i);
				if (y >= height)
					continue;
				for (int j = 0; j < f.w && f.x + j < width; j++) {
					int idx = pixels[i * f.w + j] & 0xff;
					if ((f.transparency && idx == f.transIndex) || idx >= ct.length)
						continue;
					canvas[y * width + f.x + j] = ct[idx];
				}
			}
		}
		renderedIndex = index;
	}

	/**
	 * The picture line of the i-th decoded line of an interlaced frame: every 8th line from 0,
	 * every 8th from 4, every 4th from 2, then every 2nd from 1.
	 */
	private static int interlacedLine(int i, int h) {
		// Each pass count is how many lines its start and step hit within h; e.g. h = 10 gives 2
		// (0, 8), then 1 (4), then 2 (2, 6), then 1, 3, 5, 7, 9.
		int pass1 = (h + 7) / 8;
		if (i < pass1)
			return i * 8;
		i -= pass1;
		int pass2 = (h + 3) / 8;
		if (i < pass2)
			return i * 8 + 4;
		i -= pass2;
		int pass3 = (h + 1) / 4;
		if (i < pass3)
			return i * 4 + 2;
		i -= pass3;
		return i * 2 + 1;
	}

	/**
	 * LZW-decodes the frame's colour indices (w x h, row by row); missing data leaves index 0.
	 */
	private byte[] decodePixels(Frame f) {
		int npix = f.w * f.h;
		byte[] pixels = new byte[npix];
		int p = f.dataStart;
		int dataSize = data[p++] & 0xff;
		// A minimum code size above 11 would need codes wider than 12 bits; such a frame stays all
		// index 0.
		if (dataSize > 11)
			return pixels;
		// E.g. with dataSize 8: clear is 256, end is 257, the first new code is 258, and codes
		// start 9 bits wide.
		int clear = 1 << dataSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int oldCode = -1;
		int first = 0;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// Codes below clear stand for themselves as single indices.
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int datum = 0;
		int bits = 0;
		int blockRemaining = 0;
		int pi = 0;
		while (pi < npix) {
			// Bits are gathered low-bit first from the sub-blocks, one byte per pass, until a
			// whole code is buffered.
			if (bits < codeSize) {
				if (p >= data.length)
					break;
				if (blockRemaining == 0) {
					blockRemaining = data[p++] & 0xff;
					// A zero-length sub-block ends the data.
					if (blockRemaining == 0 || p >= data.length)
						break;
				}
				datum |= (data[p++] & 0xff) << bits;
				bits += 8;
				blockRemaining--;
				continue;
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = dataSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			// A code beyond the next free slot cannot be decoded, so decoding stops there.
			if (code == endOfInfo || code > available)
				break;
			// The first code after a clear must be a literal; it is written directly and starts
			// the chain.
			if (oldCode == -1) {
				if (code >= clear)
					break;
				pixels[pi++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			// The code being defined is used at once; its string is the previous string plus that
			// string's first index.
			if (code == available) {
				stack[top++] = (byte) first;
				code = oldCode;
			}
			// Walks the prefix chain pushing suffixes, so the string comes off the stack in the
			// right order.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			// Once 4096 codes exist, the table stays frozen until the next clear code.
			if (available < MAX_CODES) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The width grows when the next free code needs another bit; e.g. at 9 bits,
				// reaching 512 makes the mask 511 + 512 = 1023, which is 10 bits.
				if ((available & codeMask) == 0 && available < MAX_CODES) {
					codeSize++;
					codeMask += available;
				}
			}
			oldCode = inCode;
			// Output is capped at npix, so surplus data cannot overrun the frame.
			while (top > 0 && pi < npix) {
				pixels[pi++] = stack[--top];
			}
		}
		return pixels;
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	/**
	 * GIF numbers are little-endian, low byte first.
	 */
	private int readShort() {
		int lo = readByte();
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			// Opaque ARGB: alpha FF, then red, green and blue.
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** Skips data sub-blocks up to and including the empty block that ends them. */
	private void skipBlocks() {
		int size;
		do {
			size = readByte();
			pos += size;
		} while (size > 0);
	}
}
