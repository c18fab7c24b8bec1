// Stand-in for the Vitamio library's MediaMetadataRetriever: wraps
// android.media.MediaMetadataRetriever and answers Vitamio's metadata keys ("duration" in ms,
// "width", "height" in pixels).
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

public class MediaMetadataRetriever {
	private android.media.MediaMetadataRetriever mRetriever;

	public MediaMetadataRetriever(Context ctx) {
	}

	/** A new source after release() opens a new retriever. */
	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		if (mRetriever == null) {
			mRetriever = new android.media.MediaMetadataRetriever();
		}
		mRetriever.setDataSource(path);
	}

	public String extractMetadata(String key) {
		int k;
		if ("duration".equals(key)) {
			k = android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
		} else if ("width".equals(key)) {
			k = android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
		} else if ("height".equals(key)) {
			k = android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
		} else {
			return null;
		}
		return mRetriever.extractMetadata(k);
	}

	/** timeUs is in microseconds. */
	public Bitmap getFrameAtTime(long timeUs) {
		return mRetriever.getFrameAtTime(timeUs);
	}

	public void release() {
		if (mRetriever != null) {
			try {
				mRetriever.release();
			} catch (IOException e) {
				// nothing left to free
			}
			mRetriever = null;
		}
	}
}
