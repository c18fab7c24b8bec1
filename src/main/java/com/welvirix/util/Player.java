/*
 * Keeps at most one MediaPlayer behind a lazily made singleton. mPrepared records whether that
 * player has finished its asynchronous preparation, and play, pause and stop check it before
 * touching the player. playUrl always calls stop first, so the previous player is released before
 * a new one is made.
 */
package com.welvirix.util;

import android.media.MediaPlayer;

/**
 * The one music player of the app (music preview and the music under an edited video), around
 * android.media.MediaPlayer. playUrl starts a new track as soon as it is prepared; pause, play and
 * stop act on the current one.
 */
public class Player {

	private static final String TAG = "Player";
	private static Player sInstance;
	private MediaPlayer mMediaPlayer;
	/**
	 * False from playUrl until onPrepared; pausing before then would be an illegal MediaPlayer
	 * state.
	 */
	private boolean mPrepared;

	public static synchronized Player getInstance() {
		if (sInstance == null) {
			sInstance = new Player();
		}
		return sInstance;
	}

	/** Plays a local path or URL from the start, replacing what was playing. */
	public void playUrl(String url) {
		stop();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set before start so that pause and stop work from the first moment of playback.
				mPrepared = true;
				mp.start();
			}
		});
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
			// On a bad path or URL, the half-made player is released and mPrepared stays false.
			stop();
		}
	}

	/** Resumes after pause. */
	public void play() {
		// After a track ends, the player stays prepared, so start plays it again from the
		// beginning.
		if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/** Stops and frees the current track; play() does nothing until the next playUrl. */
	public void stop() {
		if (mMediaPlayer != null) {
			// A player still preparing skips stop; release alone frees it.
			if (mPrepared) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}
}
