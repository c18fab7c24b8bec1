// Stand-in for the Vitamio library's MediaPlayer. Preparing reads the source's real length and
// picture size with ffprobe (MediaMetadataRetriever.probe) off the main thread; a source it cannot
// read reports an error. A live stream (rtsp, rtmp, tcp, udp) prepares with no length and plays
// until stopped; an rtmp stream (the stream host's) is read as well, for its picture size, while
// the cameras' own previews over Wi-Fi (rtsp, tcp, udp), which no stand-in serves, prepare at 0x0.
// Playing is a clock on the main looper: the position runs from the last start or seek until the
// length, where the completion listener is called. Like Vitamio, it
// reports a filled buffer (MEDIA_INFO_BUFFERING_START, 100 %, MEDIA_INFO_BUFFERING_END) once the
// source is prepared, since callers start playback on BUFFERING_END. No picture is drawn.
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	public static final int VIDEOQUALITY_LOW = -16;
	public static final int VIDEOCHROMA_RGB565 = 0;
	private static final int MEDIA_ERROR_UNKNOWN = 1;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPath;
	private boolean mPrepared;
	private boolean mReleased;
	private boolean mPlaying;
	private long mDuration;
	private int mWidth;
	private int mHeight;
	/** The position at the last start, pause or seek, and the clock then. */
	private long mBasePos;
	private long mBaseClock;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	private final Runnable mCompletion = new Runnable() {
		@Override
		public void run() {
			mBasePos = mDuration;
			mPlaying = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(MediaPlayer.this);
			}
		}
	};

	public MediaPlayer(Context ctx) {
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		if (uri == null) {
			throw new IOException("no source");
		}
		mPath = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
	}

	public void setDisplay(SurfaceHolder sh) {
	}

	public void prepareAsync() {
		final String path = mPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> info = isLive(path) && !path.startsWith("rtmp:") ? new HashMap<String, String>()
						: MediaMetadataRetriever.probe(path);
				if (info != null && isLive(path)) {
					info.remove("duration");
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mReleased) {
							prepared(info);
						}
					}
				});
			}
		}, "MediaPlayer prepare").start();
	}

	/** A live stream (rtsp, rtmp, tcp, udp): no length. */
	private static boolean isLive(String path) {
		String scheme = Uri.parse(path).getScheme();
		return "rtsp".equals(scheme) || "rtmp".equals(scheme) || "tcp".equals(scheme) || "udp".equals(scheme);
	}

	private void prepared(Map<String, String> info) {
		if (info == null) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
		mPrepared = true;
		mDuration = info.containsKey("duration") ? Long.parseLong(info.get("duration")) : 0;
		mWidth = info.containsKey("width") ? Integer.parseInt(info.get("width")) : 0;
		mHeight = info.containsKey("height") ? Integer.parseInt(info.get("height")) : 0;
		if (mOnVideoSizeChangedListener != null && mWidth > 0) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, mWidth, mHeight);
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
		// The whole buffer is there once prepared: report it as filled.
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
		}
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
		}
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
		}
	}

	public void start() {
		if (!mPrepared || mPlaying) {
			return;
		}
		if (mDuration > 0 && mBasePos >= mDuration) {
			mBasePos = 0;
		}
		mPlaying = true;
		mBaseClock = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	private void scheduleCompletion() {
		mHandler.removeCallbacks(mCompletion);
		// A source without a length (a live stream) plays until stopped.
		if (mPlaying && mDuration > 0) {
			mHandler.postDelayed(mCompletion, mDuration - mBasePos);
		}
	}

	public void pause() {
		if (mPlaying) {
			mBasePos = getCurrentPosition();
			mPlaying = false;
			mHandler.removeCallbacks(mCompletion);
		}
	}

	public void stop() {
		pause();
		mBasePos = 0;
	}

	public void release() {
		stop();
		mReleased = true;
		mPrepared = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void seekTo(long msec) {
		if (!mPrepared) {
			return;
		}
		mBasePos = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
		mBaseClock = SystemClock.uptimeMillis();
		scheduleCompletion();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(MediaPlayer.this);
				}
			}
		});
	}

	public long getDuration() {
		return mDuration;
	}

	public long getCurrentPosition() {
		if (!mPlaying) {
			return mBasePos;
		}
		long pos = mBasePos + SystemClock.uptimeMillis() - mBaseClock;
		return mDuration > 0 ? Math.min(pos, mDuration) : pos;
	}

	public int getVideoWidth() {
		return mWidth;
	}

	public int getVideoHeight() {
		return mHeight;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}
}
