/*
 * Serializable, so whole items can be written with Java serialization; that succeeds only if the
 * PeriodTime held is serializable too.
 */
package com.welvirix.model;

import com.midenor.cloud.model.PeriodTime;

import java.io.Serializable;

/**
 * One clip in the editors' clip grid: its label (the duration text), time span, snapshot and
 * playback speed. speed is a signed power of two: 0 normal, n > 0 means 2^n times faster, n < 0
 * 2^|n| times slower.
 */
public class VideoGridViewItem implements Serializable {

	private String text;
	private PeriodTime time;
	/**
	 * E.g. 2 means four times faster and -1 means half speed.
	 */
	private int speed;
	private String drawable;

	/**
	 * Only the label is set; time and drawable stay null and speed stays 0 (normal).
	 */
	public VideoGridViewItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public PeriodTime getTime() {
		return time;
	}

	public void setTime(PeriodTime time) {
		this.time = time;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/** Path or URL of the clip's snapshot. */
	public String getDrawable() {
		return drawable;
	}

	public void setDrawable(String drawable) {
		this.drawable = drawable;
	}
}
