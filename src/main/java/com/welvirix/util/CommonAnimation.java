/*
 * Builds view animations (translate, alpha, scale) with a shared 300 ms default and starts them on
 * the given view. The slide and fade pairs all go through start, which fixes the order of
 * visibility changes. The move-and-fade, scale and pulse methods start their animation directly
 * and never touch visibility. With fill-after, only the drawn result stays at the end state; the
 * view's layout position and bounds do not change.
 */
package com.welvirix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Show/hide animations for views. Showing makes the view VISIBLE and animates it in; hiding
 * animates it out and leaves it GONE (popPushRightView1: INVISIBLE, which the list indexer bars
 * test for). A view set invisible while its animation runs is still drawn until the animation ends.
 */
public class CommonAnimation {

	/**
	 * In ms.
	 */
	private static final int DURATION = 300;

	/** Slides in from below its own height, or out downwards. */
	public static void popPushBottomView(View v, boolean show) {
		popPushBottomView(v, show, DURATION);
	}

	public static void popPushBottomView(View v, boolean show, int duration) {
		// Hidden position (0, 1) is one own height below. Showing moves y from 1 to 0 and hiding
		// from 0 to 1, so a 200 px bar travels 200 px.
		slide(v, show, 0, 0, 1, 0, duration, View.GONE, null);
	}

	/** Slides in from above, or out upwards. */
	public static void popPushTopView(View v, boolean show) {
		popPushTopView(v, show, null);
	}

	public static void popPushTopView(View v, boolean show, Animation.AnimationListener ls) {
		// ls is attached to both the show and the hide animation, so it hears the end of either.
		slide(v, show, 0, 0, -1, 0, DURATION, View.GONE, ls);
	}

	/** Slides in from the right, or out to the right. */
	public static void popPushRightView(View v, boolean show) {
		slide(v, show, 1, 0, 0, 0, DURATION, View.GONE, null);
	}

	/** As popPushRightView, but hiding leaves the view INVISIBLE. */
	public static void popPushRightView1(View v, boolean show) {
		slide(v, show, 1, 0, 0, 0, DURATION, View.INVISIBLE, null);
	}

	/** Slides in from the left, or out to the left. */
	public static void popPushLeftView(View v, boolean show) {
		slide(v, show, -1, 0, 0, 0, DURATION, View.GONE, null);
	}

	/**
	 * (fromX, toX, fromY, toY) are the hidden position, in the view's own sizes; showing moves from
	 * it to (toX, toY), hiding moves back to it.
	 */
	private static void slide(View v, boolean show, float fromX, float toX, float fromY, float toY,
			int duration, int hiddenVisibility, Animation.AnimationListener ls) {
		// Hiding reuses the same four numbers with from and to swapped, so the hide path is the
		// show path played backwards.
		TranslateAnimation anim = show
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
						Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromX,
						Animation.RELATIVE_TO_SELF, toY, Animation.RELATIVE_TO_SELF, fromY);
		start(v, anim, show, duration, hiddenVisibility, ls);
	}

	/** Fades in, or out. */
	public static void fadeOutInView(View v, boolean show) {
		fadeOutInView(v, show, DURATION);
	}

	public static void fadeOutInView(View v, boolean show, int duration) {
		// Showing starts fully transparent, so a view that was GONE does not flash at full
		// opacity.
		start(v, show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f), show, duration, View.GONE, null);
	}

	private static void start(View v, Animation anim, boolean show, int duration, int hiddenVisibility,
			Animation.AnimationListener ls) {
		anim.setDuration(duration);
		if (ls != null) {
			anim.setAnimationListener(ls);
		}
		// Cancels any running animation first, so a quick show followed by a hide does not leave
		// two animations on the view.
		v.clearAnimation();
		// Set to VISIBLE even when hiding, since an animation on a GONE view is not drawn.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(anim);
		if (!show) {
			// Set at once rather than in an end callback, so a listener already sees the final
			// visibility and hiding needs no listener.
			v.setVisibility(hiddenVisibility);
		}
	}

	/**
	 * Moves v vertically from fromY to toY and fades it from fromAlpha to toAlpha (0 or 1), and
	 * keeps the end state. The Y values are multiples of the view's height, or of its parent's when
	 * relativeToParent is set.
	 */
	public static void ViewTransUp(View v, boolean relativeToParent, int fromY, int toY, int fromAlpha, int toAlpha,
			Animation.AnimationListener ls) {
		// For example, fromY 1 and toY 0 raise the view by the parent's full height with
		// RELATIVE_TO_PARENT, or by its own height otherwise.
		int type = relativeToParent ? Animation.RELATIVE_TO_PARENT : Animation.RELATIVE_TO_SELF;
		// true makes both children share one interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(type, 0, type, 0, type, fromY, type, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(DURATION);
		// Without fill-after, the view would jump back to its start position and alpha when the
		// set ends.
		set.setFillAfter(true);
		// ls may be null; the set then runs without callbacks.
		set.setAnimationListener(ls);
		v.startAnimation(set);
	}

	/**
	 * Grows v from nothing to (scaleX, scaleY) when show is set, or shrinks it back to nothing, and
	 * keeps the end state. The pivot is the centre.
	 */
	public static void scaleView(View v, boolean show, float scaleX, float scaleY) {
		scaleView(v, show, scaleX, scaleY, 0.5f, 0.5f);
	}

	/** pivotX and pivotY are fractions of the view's size, e.g. (0, 0.5) for the left middle. */
	public static void scaleView(View v, boolean show, float scaleX, float scaleY, float pivotX, float pivotY) {
		ScaleAnimation anim = show
				? new ScaleAnimation(0f, scaleX, 0f, scaleY, Animation.RELATIVE_TO_SELF, pivotX,
						Animation.RELATIVE_TO_SELF, pivotY)
				: new ScaleAnimation(scaleX, 0f, scaleY, 0f, Animation.RELATIVE_TO_SELF, pivotX,
						Animation.RELATIVE_TO_SELF, pivotY);
		anim.setDuration(DURATION);
		// Keeps the final scale. After a hide the view is drawn at zero size but keeps its
		// visibility, so it still takes layout space.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	/** A short pulse (grow by a third and back) to draw the eye, e.g. after a tap on "like". */
	public static void emphasizeView(View v) {
		ScaleAnimation anim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 150 ms out and, with one reverse repeat, 150 ms back: the pulse lasts 300 ms and ends at
		// normal size without fill-after.
		anim.setDuration(150);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		v.startAnimation(anim);
	}
}
