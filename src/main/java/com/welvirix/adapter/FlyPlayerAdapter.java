/*
 * Contract for a video player view that prepares, plays and stops a Post, overlays danmu comments
 * and switches UI modes.
 */
package com.welvirix.adapter;

import android.view.View;

import com.midenor.netdisk.model.Post;

import io.vov.vitamio.MediaPlayer;

public interface FlyPlayerAdapter {
	public View getView();
	
	public void standbyVideo(Post post);

	public void setUiMode(int mode);

	public void playVideo(Post post);

	public void addDanmuComment(String comment);

	public void stopPlayback();

	public void onConfigureChange();

	public void onCommentSuccess(long commentID);

	public void setOnAnimation(boolean isAnimate);

	public void danmuSwitcher(boolean isOpen);

	public boolean isManaulPause();

	public void setOnTouchListener(View.OnTouchListener ls);

	/**
	 * The prepared and completion callbacks use Vitamio's MediaPlayer listener types, not
	 * android.media ones.
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener ls);

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener ls);
    
    public void setOnClickBackListener(View.OnClickListener ls);
}
