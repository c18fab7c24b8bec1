// Stand-in for the Vitamio library's VideoView: a SurfaceView that plays one source through the
// io.vov.vitamio.MediaPlayer stand-in (ffprobe and a clock underneath). As in Vitamio, where the
// player opens once the surface exists, a source set is opened after the view is attached and laid
// out (a posted task), and the player gets the surface when it exists. Quality, chroma, buffer size and
// ffmpeg options are Vitamio decoder settings with no counterpart here; they are kept only.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends SurfaceView {
	private static final String TAG = "VideoView";
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	public static final int VIDEO_LAYOUT_FIT_PARENT = 4;

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	private long mSeekWhenPrepared;
	private int mBufferPercentage;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mVideoLayout = VIDEO_LAYOUT_SCALE;
	private float mAspectRatio;
	private int mVideoQuality;
	private int mVideoChroma;
	private int mBufferSize;
	private Map<String, String> mOptions;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(null);
				}
			}
		});
	}

	public void setVideoPath(String path) {
		setVideoURI(path == null ? null : Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		setVideoURI(uri, null);
	}

	/** options are Vitamio's ffmpeg options (e.g. analyzeduration); the stand-in keeps them only. */
	public void setVideoURI(Uri uri, Map<String, String> options) {
		release();
		mUri = uri;
		mOptions = options;
		mSeekWhenPrepared = 0;
		removeCallbacks(mOpen);
		if (uri != null) {
			post(mOpen);
		}
		requestLayout();
		invalidate();
	}

	private final Runnable mOpen = new Runnable() {
		@Override
		public void run() {
			openVideo();
		}
	};

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer(getContext());
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				setVideoLayout(mVideoLayout, mAspectRatio);
				if (mSeekWhenPrepared != 0) {
					mp.seekTo(mSeekWhenPrepared);
					mSeekWhenPrepared = 0;
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					mp.start();
					mStartWhenPrepared = false;
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mVideoWidth = width;
				mVideoHeight = height;
				setVideoLayout(mVideoLayout, mAspectRatio);
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "Error: " + what + "," + extra);
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferPercentage = percent;
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		try {
			mMediaPlayer.setDataSource(getContext(), mUri);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "Unable to open content: " + mUri, e);
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, 1, 0);
			}
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
		mBufferPercentage = 0;
	}

	public void stopPlayback() {
		if (mPrepared) {
			mMediaPlayer.stop();
		}
		removeCallbacks(mOpen);
		release();
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (mPrepared) {
			mMediaPlayer.pause();
		}
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void seekTo(long msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public long getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public long getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		return mBufferPercentage;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * Sizes the view for the video inside its parent (the screen if the parent is not laid out
	 * yet). aspectRatio 0 means the video's own ratio. Applied again once the video size is known.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (mVideoWidth == 0 || mVideoHeight == 0 || lp == null) {
			return;
		}
		View parent = (View) getParent();
		int pw = parent == null ? 0 : parent.getWidth();
		int ph = parent == null ? 0 : parent.getHeight();
		if (pw == 0 || ph == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			pw = dm.widthPixels;
			ph = dm.heightPixels;
		}
		float videoRatio = aspectRatio <= 0.01f ? (float) mVideoWidth / mVideoHeight : aspectRatio;
		float parentRatio = (float) pw / ph;
		if (layout == VIDEO_LAYOUT_ORIGIN && mVideoWidth < pw && mVideoHeight < ph) {
			lp.width = (int) (mVideoHeight * videoRatio);
			lp.height = mVideoHeight;
		} else if (layout == VIDEO_LAYOUT_STRETCH) {
			lp.width = pw;
			lp.height = ph;
		} else if (layout == VIDEO_LAYOUT_ZOOM) {
			lp.width = parentRatio > videoRatio ? pw : (int) (ph * videoRatio);
			lp.height = parentRatio < videoRatio ? ph : (int) (pw / videoRatio);
		} else {
			lp.width = parentRatio < videoRatio ? pw : (int) (ph * videoRatio);
			lp.height = parentRatio > videoRatio ? ph : (int) (pw / videoRatio);
		}
		setLayoutParams(lp);
		getHolder().setFixedSize(mVideoWidth, mVideoHeight);
	}

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
	}

	public void setVideoChroma(int chroma) {
		mVideoChroma = chroma;
	}

	public void setBufferSize(int bufSize) {
		mBufferSize = bufSize;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}
}
