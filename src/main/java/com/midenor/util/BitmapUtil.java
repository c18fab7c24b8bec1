/*
 * Loads pictures from files and byte arrays at a reduced size, writes bitmaps to files, and crops
 * or scales them. File loads first read only the bounds (readBounds) and pick a power-of-two
 * sample. The sample comes either from a longest-side limit or from sampleSize. The file is then
 * decoded and rotated to its EXIF orientation (decode). Byte arrays take the same
 * bounds-then-decode path without rotation, and running out of memory while decoding is logged and
 * gives null.
 */
package com.midenor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Decoding, saving and cutting of bitmaps. Every decode is subsampled to the size asked for, so a
 * large camera photo never has to fit in memory at full size; an undecodable file gives null.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	/** Longest side of a picture loaded without a size. */
	private static final int DEFAULT_MAX_SIZE = 2048;
	/** Longest side of a picture loaded as a thumbnail. */
	private static final int THUMB_MAX_SIZE = 320;

	public static Bitmap loadBitmap(String path) {
		return loadBitmap(path, DEFAULT_MAX_SIZE);
	}

	/**
	 * A thumbnail (longest side at most 320 px, e.g. for a blurred background) or the normal
	 * picture.
	 */
	public static Bitmap loadBitmap(String path, boolean isThumb) {
		return loadBitmap(path, isThumb ? THUMB_MAX_SIZE : DEFAULT_MAX_SIZE);
	}

	/**
	 * The picture halved until its longest side is at most maxSize (0 or less means the default
	 * 2048), turned upright by its EXIF orientation.
	 */
	public static Bitmap loadBitmap(String path, int maxSize) {
		// readBounds gives null for a null path, a folder, a missing file or content that is no
		// picture, and that null is passed straight on.
		BitmapFactory.Options opts = readBounds(path);
		if (opts == null)
			return null;
		int max = maxSize > 0 ? maxSize : DEFAULT_MAX_SIZE;
		int sample = 1;
		// The integer-divided longest side is halved until it fits. For a 4000 x 3000 photo and
		// max 2048, sample 1 gives 4000 and sample 2 gives 2000, so about 2000 x 1500 is decoded.
		// As a thumbnail (320), 4000/8 = 500 is still too big and 4000/16 = 250 fits, so the
		// sample is 16.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > max) {
			sample *= 2;
		}
		return decode(path, sample);
	}

	/**
	 * The picture halved as long as both sides stay at least reqWidth x reqHeight, turned upright
	 * by its EXIF orientation.
	 */
	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = readBounds(path);
		if (opts == null)
			return null;
		// With both sizes 0 or less, sampleSize returns 1 and the picture is decoded at full size.
		return decode(path, sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight));
	}

	/**
	 * Reads a picture this app has written (a cache file) as it is.
	 */
	public static Bitmap readLocalImage2(String path) {
		if (path == null)
			return null;
		try {
			// Unlike loadBitmap, there is no subsampling and no EXIF rotation; decodeFile itself
			// returns null for a missing or undecodable file.
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory reading " + path);
			return null;
		}
	}

	/**
	 * Writes the bitmap to path (folders are created): PNG when the name ends in ".png", JPEG at
	 * quality 90 otherwise. Returns false for a null bitmap or a write error.
	 */
	public static boolean saveBitmap(Bitmap bmp, String path) {
		if (bmp == null || path == null)
			return false;
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// If the folders cannot be made, opening the stream throws FileNotFoundException, an
			// IOException, and the method returns false.
			dir.mkdirs();
		}
		// Locale.US keeps the lower-casing independent of the device language, so ".PNG" is always
		// recognised.
		boolean png = path.toLowerCase(Locale.US).endsWith(".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless and ignores the quality of 90; compress's own result is returned, so
			// false can also mean the encoder failed.
			return bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + path, e);
			return false;
		} finally {
			// The finally block runs after the return value is computed; a close failure is only
			// logged and does not change that value.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close " + path, e);
				}
			}
		}
	}

	/** The width x height part of bm whose top left corner is at (x, y). */
	public static Bitmap cutBitmap(Bitmap bm, int x, int y, int width, int height) {
		// createBitmap throws IllegalArgumentException when x + width or y + height goes past bm's
		// size.
		return Bitmap.createBitmap(bm, x, y, width, height);
	}

	/** bm scaled (filtered) to exactly width x height. */
	public static Bitmap zoomBitmap(Bitmap bm, int width, int height) {
		// The aspect ratio is not kept, so a 400 x 300 bitmap zoomed to 100 x 100 is squeezed;
		// filtering smooths the scaled pixels.
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * The largest power of two that keeps both sides at least reqWidth x reqHeight; a size of 0
	 * or less leaves that side free.
	 */
	public static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		// Worked example: 4000 x 3000 with 1000 x 1000. Sample 2 gives 2000 and 1500, both at
		// least 1000, so the sample becomes 2. Sample 4 gives 1000 and 750, and the height fails,
		// so 2 is returned. The last clause ends the loop at once when both sizes are free, since
		// the first two would always hold.
		while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth) && (reqHeight <= 0 || height / (sample * 2) >= reqHeight)
				&& (reqWidth > 0 || reqHeight > 0)) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Decodes bytes (e.g. a downloaded picture) halved as long as both sides stay at least
	 * reqWidth x reqHeight. Null when the bytes are no picture.
	 */
	public static Bitmap decodeBytes(byte[] data, int reqWidth, int reqHeight) {
		if (data == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight; no pixel memory is allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Bytes that are no picture leave the sizes unset, so the full decode is skipped.
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
		// The same Options object is reused, so this flag must be reset, or the second call would
		// again return no bitmap.
		opts.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory decoding " + data.length + " bytes");
			return null;
		}
	}

	private static BitmapFactory.Options readBounds(String path) {
		// Checking isFile first turns missing paths and folders into null without calling the
		// decoder.
		if (path == null || !new File(path).isFile())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds, decodeFile returns no bitmap but fills the sizes; the Options
		// object carries only those sizes back to the caller.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		return opts;
	}

	private static Bitmap decode(String path, int sample) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory decoding " + path);
			return null;
		}
		if (bm == null)
			return null;
		// Mirrored orientations and a missing tag (read as ORIENTATION_NORMAL) fall through the
		// switch and leave degrees at 0, so the bitmap is returned unrotated.
		int degrees = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			// No readable EXIF: the picture stays as decoded.
		}
		if (degrees == 0)
			return bm;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// The rotated copy is a new bitmap; for 90 and 270 degrees width and height swap, so 2000
		// x 1500 becomes 1500 x 2000.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
}
