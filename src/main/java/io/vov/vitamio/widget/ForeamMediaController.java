/*
 * A video control strip built entirely in code: a file-name line above a row with back, played
 * time, a seek bar that takes the leftover width, total time, a resolution label and a full-screen
 * label. All timing runs through this view's own message queue. Every visibility change goes
 * through setVisibility, which keeps exactly one self-reposting progress Runnable alive while the
 * view is VISIBLE. A drag on the seek bar sets mDragging so those refreshes pause, previews the
 * target time, and on release seeks the player and notifies the seek listener. setMediaPlayer and
 * setParentActivity must be called first, or the refresh, seek, back and full-screen actions
 * silently do nothing.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The player's control strip. It sits in the layout over the video (mc_controller in bar_player),
 * so show and hide change its own visibility. It holds the file name, a back button, the played
 * time, a seek bar, the total time, the resolution button and a full-screen button. While visible
 * it refreshes the progress once a second.
 */
public class ForeamMediaController extends LinearLayout {

	/**
	 * Called after every drag of the seek bar ends, after the seek was sent to the player if one
	 * is set.
	 */
	public interface VideoSeekBarChangedListener {
		void onVideoSeekBarChanged();
	}

	/**
	 * Seek bar scale: progress 0..1000 maps linearly onto 0..duration, so each step is a
	 * thousandth of the clip; a 200 s clip gives 0.2 s per step.
	 */
	private static final int SEEK_MAX = 1000;
	/**
	 * Labels indexed by the id passed to setVideoRes, whose bounds check uses this array's length.
	 */
	private static final String[] RES_NAMES = { "320P", "480P", "720P", "1080P" };

	private VideoView mPlayer;
	private Activity mParentActivity;
	private TextView mFileName;
	private TextView mBack;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mRes;
	private TextView mZoom;
	private SeekBar mSeekBar;
	/**
	 * True between touch start and touch stop on the seek bar; setProgress returns early while it
	 * is set, so the periodic refresh cannot move the thumb under the finger.
	 */
	private boolean mDragging;
	private View.OnClickListener mOnClickResListener;
	private VideoSeekBarChangedListener mVideoSeekBarChangedListener;

	/**
	 * Runs, then posts itself again one second later, and stops on its own once the view is no
	 * longer visible. setVisibility removes any pending copy before posting, so two chains never
	 * run at once.
	 */
	private final Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				setProgress();
				postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Posted by show with its timeout; removed by a new show or by the start of a drag, so a drag
	 * keeps the strip up.
	 */
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public ForeamMediaController(Context context) {
		super(context);
		initView(context);
	}

	public ForeamMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		// ARGB with alpha 0x99 (153 of 255, about 60% opaque black), so the video stays visible
		// under the controls.
		setBackgroundColor(0x99000000);
		mFileName = newText(context, "");
		addView(mFileName);

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mBack = newText(context, "Back");
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no parent activity set, the back label does nothing.
				if (mParentActivity != null) {
					mParentActivity.onBackPressed();
				}
			}
		});
		bar.addView(mBack);
		mCurrentTime = newText(context, DateUtils.formatElapsedTime(0));
		bar.addView(mCurrentTime);
		mSeekBar = new SeekBar(context);
		mSeekBar.setMax(SEEK_MAX);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mEndTime = newText(context, DateUtils.formatElapsedTime(0));
		bar.addView(mEndTime);
		mRes = newText(context, "");
		mRes.setVisibility(View.GONE);
		mRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickResListener != null) {
					mOnClickResListener.onClick(v);
				}
			}
		});
		bar.addView(mRes);
		mZoom = newText(context, "Full");
		mZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Full screen is the landscape orientation; the activity's configuration change
				// then lays the player out again.
				if (mParentActivity != null) {
					boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
					// Toggles: landscape requests portrait and anything else requests landscape. A
					// fixed requested orientation also stops the sensor from rotating the screen
					// afterwards.
					mParentActivity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		});
		bar.addView(mZoom);
		addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(10, 6, 10, 6);
		return tv;
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && mPlayer != null) {
				// Only user drags change the label, and the player is not touched until release.
				// Preview seconds are duration in ms times progress over 1000, then divided by
				// 1000: a 120000 ms clip at progress 250 shows 0:30. Multiplying first keeps the
				// fraction from being truncated away.
				mCurrentTime.setText(DateUtils.formatElapsedTime(mPlayer.getDuration() * progress / SEEK_MAX / 1000));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mDragging = true;
			// Cancels a pending hide so the strip cannot vanish mid-drag; release posts no new
			// hide, so it then stays until the next show or hide.
			removeCallbacks(mHide);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mDragging = false;
			if (mPlayer != null) {
				// Same mapping as the preview: progress 500 on a 90000 ms clip seeks to 45000 ms.
				mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / SEEK_MAX);
			}
			// Notified even when no player is set.
			if (mVideoSeekBarChangedListener != null) {
				mVideoSeekBarChangedListener.onVideoSeekBarChanged();
			}
		}
	};

	/**
	 * Copies player state into the widgets; only mUpdateProgress calls it.
	 */
	private void setProgress() {
		if (mPlayer == null || mDragging) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		// With a zero or unknown duration the bar and total time keep their old values, which also
		// avoids a division by zero; played time and buffer still update.
		if (duration > 0) {
			// position is a long, so SEEK_MAX * position cannot overflow an int: 30000 ms of
			// 120000 ms gives 1000 * 30000 / 120000 = 250.
			mSeekBar.setProgress((int) (SEEK_MAX * position / duration));
			mEndTime.setText(DateUtils.formatElapsedTime(duration / 1000));
		}
		// Buffer percent 0..100 scaled onto the bar's 0..1000: 40% gives 400.
		mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_MAX / 100);
		mCurrentTime.setText(DateUtils.formatElapsedTime(position / 1000));
	}

	public void setMediaPlayer(VideoView player) {
		// Until this is called, progress refreshes, previews and seeks do nothing.
		mPlayer = player;
	}

	/** Nothing to attach: the controller is already placed over the anchor in the layout. */
	public void setAnchorView(View view) {
	}

	public void setParentActivity(Activity activity) {
		mParentActivity = activity;
	}

	public void setOnClickResListener(View.OnClickListener ls) {
		mOnClickResListener = ls;
	}

	public void setVideoSeekBarChangedListener(VideoSeekBarChangedListener ls) {
		mVideoSeekBarChangedListener = ls;
	}

	public void setFileName(String name) {
		mFileName.setText(name);
	}

	/** Shows the resolution id (0..3, see VideoRes) on the resolution button; others hide it. */
	public void setVideoRes(int resId) {
		if (resId >= 0 && resId < RES_NAMES.length) {
			mRes.setText(RES_NAMES[resId]);
			mRes.setVisibility(View.VISIBLE);
		} else {
			mRes.setVisibility(View.GONE);
		}
	}

	public void hidePlayBackIcon() {
		mBack.setVisibility(View.GONE);
	}

	public void hideZoomIcon() {
		mZoom.setVisibility(View.GONE);
	}

	/** A timeout of 0 keeps it shown until hide. */
	public void show(int timeout) {
		setVisibility(View.VISIBLE);
		// Drops an earlier pending hide so the new timeout replaces it rather than an older one
		// firing first.
		removeCallbacks(mHide);
		if (timeout != 0) {
			postDelayed(mHide, timeout);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void setVisibility(int visibility) {
		// show and hide both land here. The refresh chain is always stopped, then restarted at
		// once only for VISIBLE. INVISIBLE stops it too, because isShowing counts only VISIBLE.
		super.setVisibility(visibility);
		removeCallbacks(mUpdateProgress);
		if (visibility == View.VISIBLE) {
			post(mUpdateProgress);
		}
	}
}
