/*
 * Takes a frame from the video at workingPath on a background AsyncTask, scales it down, saves it
 * to a cache file and reports the path and video metadata through an OnFinishListener. createThumb
 * stores the listener on the outer object and starts a TrimmVideo. doInBackground fills the task's
 * image, duration and size fields, then onPostExecute, on the UI thread, writes the bitmap and
 * calls back. The listener is one shared field, so a later createThumb call replaces the listener
 * that an earlier running task will notify.
 */
package com.welvirix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.util.BitmapUtil;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.IOException;
import java.util.concurrent.Executors;

public class VideoThumbCreatorUtil {
	public static final String TAG = "MP4PARSER";
	private Context context;
	private String workingPath;
	OnFinishListener mOnFinishListener;

	public VideoThumbCreatorUtil(Context context, String workingPath) {
		this.context = context;
		this.workingPath = workingPath;
	}

	public void createThumb(ImageView view, long time, int width, int height,
			OnFinishListener ls) {
		mOnFinishListener = ls;
		TrimmVideo trimmVideo = new TrimmVideo(view, time, width, height);
		// Each call creates a new cached thread pool to run this one task.
		trimmVideo.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private class TrimmVideo extends AsyncTask<Void, Void, Void> {

		private ImageView view;
		private long time;
		private Bitmap image = null;
		private String duration;
		private int videoW, videoH;
		private int width, height;

		private TrimmVideo(ImageView view, long time, int width, int height) {
			this.view = view;
			this.time = time;
			this.width = width;
			this.height = height;
		}

		/**
		 * Takes the ceiling of the larger of the height and width ratios, then raises it to the
		 * smallest power of two whose multiple of one million covers the frame's pixel count. For
		 * a 1920x1080 frame and a 320x240 target, the ratios are 4.5 and 6, giving 6; 2,073,600
		 * pixels need minzoom 4, and 6 already exceeds that, so 6 is returned. A target width or
		 * height of 0 or less returns 1.
		 */
		private int calSampleSize(int org_width, int org_height, int width,
				int height) {
			int nsample = 1;
			if ((width > 0) && (height > 0)) {
				float be = 1.0F;
				float f1 = (float) org_height / height;
				float f2 = (float) org_width / width;
				if (f1 <= f2) {
					be = (float) org_width / width;
				} else {
					be = (float) org_height / height;
				}
				// The ratio is zero or negative only when a frame dimension is, and it is then
				// clamped to 1.
				if (be <= 0.0F) {
					be = 1.0F;
				}
				nsample = (int) Math.ceil(be);

				// keep the decoded image at or below about one megapixel
				float maxPixcels = 1000000;
				int minzoom = 1;
				float nowPixcels = org_width * org_height;

				while (minzoom * maxPixcels < nowPixcels) {
					minzoom = minzoom << 1;
				}
				if (nsample < minzoom)
					nsample = minzoom;
			}
			return nsample;
		}

		/**
		 * Errors from setDataSource are only logged, and extraction runs anyway. Any exception
		 * after that, such as an unparsable duration or size, is logged too, leaving the bitmap
		 * and fields as they were. The duration is kept as its raw string for the callback.
		 */
		public Bitmap createVideoThumbnailFromVimatio(Context ct,
				String filePath, long timeFactor) {
			Bitmap bitmap = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever(ct);
			try {
				retriever.setDataSource(filePath);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				duration = retriever
						.extractMetadata("duration");
				long time = Long.valueOf(duration);
				// grab a frame at a random position in the video
				double ttime = Math.random();
				ttime = ttime * time ;
				// The cast binds to ttime before the multiplication, so the random position is
				// truncated to a whole number and then multiplied by 1000; a duration of 5000 and
				// a random value of 0.25 request 1250000.
				bitmap = retriever.getFrameAtTime((long) ttime * 1000);
				String w = retriever
						.extractMetadata("width");
				String h = retriever
						.extractMetadata("height");
				// The stored size comes from the metadata, not from the bitmap, and stays 0 if
				// parsing fails.
				videoW = Integer.parseInt(w);
				videoH = Integer.parseInt(h);

			} catch (Exception e) {
				e.printStackTrace();
			}
			retriever.release();
			return bitmap;
		}

		public void getVideoThumb(String filepath, ImageView view, long time,
				int width, int height) {
			Bitmap bmp = createVideoThumbnailFromVimatio(context, filepath,
					time);

			if (bmp == null) {
				image = null;
				return;
			}

			int width_org = bmp.getWidth();
			int height_org = bmp.getHeight();

			// When scale exceeds 1, a copy is made at width/scale by height/scale and the original
			// is recycled, so only the scaled bitmap is kept; for example, 1920x1080 at scale 6
			// becomes 320x180.
			int scale = calSampleSize(width_org, height_org, width, height);
			if (scale > 1) {
				Bitmap tmpbitmap = Bitmap.createScaledBitmap(bmp, width_org
						/ scale, height_org / scale, true);
				bmp.recycle();
				bmp = tmpbitmap;
			}

			image = bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getVideoThumb(workingPath, view, time, width, height);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			long timestamp = System.currentTimeMillis();

			// The cache key is the current time in milliseconds, which generateFileCachePath turns
			// into the file path.
			String filepath = "" + timestamp;
			filepath = "" + filepath;
			filepath = GoproDrawableFileCache.generateFileCachePath(filepath);
			// With no frame, nothing is saved and the listener is never called.
			if (image != null) {
				BitmapUtil.saveBitmap(image, filepath);
				if (mOnFinishListener != null) {
					mOnFinishListener.onFinish(view, filepath, duration,
							videoW, videoH);
				}
			}
		}
	}

	public interface OnFinishListener {
		public void onFinish(ImageView view, String filepath, String duration,
				int w, int h);
	}
}
