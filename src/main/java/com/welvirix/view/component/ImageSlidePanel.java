package com.welvirix.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvirix.app.WelvirixApp;
import com.perfectmemory.camera.R;

/**
 * Panel of two stacked pictures: each new picture slides in from the right while the one shown
 * slides out to the left.
 */
public class ImageSlidePanel extends FrameLayout {
	private static final int DURATION = 500;
	private ImageView mFront, mBack;

	public ImageSlidePanel(Context context) {
		this(context, null);
	}

	public ImageSlidePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBack = newImageView(context);
		mFront = newImageView(context);
		mFront.setImageResource(R.drawable.p_default_thumb);
	}

	private ImageView newImageView(Context context) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return iv;
	}

	/**
	 * Loads the picture at url into the hidden layer and slides it over the current one. Nothing
	 * happens once the activity is finishing.
	 */
	public void loadImage(String url, Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		ImageView old = mFront;
		mFront = mBack;
		mBack = old;
		WelvirixApp.getInstance().getImageLoader().bind(null, mFront, url, R.drawable.p_default_thumb, -1, -1,
				url, false, true);
		mFront.bringToFront();
		mFront.startAnimation(slide(1f, 0f, 1f));
		mBack.startAnimation(slide(0f, -1f, 0f));
	}

	/**
	 * Brings the whole panel in from below, fading in.
	 */
	public void startInAnim() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(DURATION);
		startAnimation(set);
	}

	private Animation slide(float fromX, float toX, float toAlpha) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
		set.addAnimation(new AlphaAnimation(1f - toAlpha, toAlpha));
		set.setDuration(DURATION);
		// The outgoing picture stays off screen until the next swap.
		set.setFillAfter(true);
		return set;
	}
}
