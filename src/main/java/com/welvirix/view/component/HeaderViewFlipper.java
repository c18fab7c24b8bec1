/*
 * A ViewFlipper banner that shows its children in turn every 3000 ms. A finger down or moving
 * pauses flipping, and a delayed runnable restarts it 300 ms after the last touch event. All
 * touches go to a GestureDetector. A horizontal fling moves one page with 800 ms slide animations,
 * and a single tap reports the displayed child's index to an optional click listener.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.perfectmemory.camera.R;

public class HeaderViewFlipper extends ViewFlipper implements
		GestureDetector.OnGestureListener {
	private static int ANIMATION_DURATION = 800;
	Animation slideInLeftAnimation;
	Animation slideInRightAnimation;
	Animation slideOutLeftAnimation;
	Animation slideOutRightAnimation;
	private boolean isSet = false;
	private GestureDetector gestureDetector = null;
	final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
	/**
	 * A fling counts only if its horizontal travel exceeds the paging touch slop and its
	 * horizontal speed exceeds the minimum fling velocity. Both values are scaled for the screen
	 * density.
	 */
	final int SWIPE_MIN_DISTANCE =viewConfiguration.getScaledPagingTouchSlop();
	final int SWIPE_THRESHOLD_VELOCITY = viewConfiguration.getScaledMinimumFlingVelocity();
	final int swipeMaxOffPath = viewConfiguration.getScaledTouchSlop();
	private Context context;
	public HeaderViewFlipper(Context context) {
		this(context, null);
	}

	public HeaderViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
		this.context = context;
		startFlipping();
		setAutoStart(true);
		setFlipInterval(3000);
		// The default slide-in-right and slide-out-left pair matches swipeLeft, but it keeps the
		// animation files' own duration.
		Animation lInAnim = AnimationUtils.loadAnimation(context,
				R.anim.vf_slide_in_right);
		Animation lOutAnim = AnimationUtils.loadAnimation(context,
				R.anim.vf_slide_out_left);

		// Set the in and out animations for this ViewFlipper.
		setInAnimation(lInAnim);
		setOutAnimation(lOutAnim);
		setLongClickable(true);
	}
    /**
     * super is never called, so children and onTouchEvent get no touches. All input goes only to
     * the gesture detector. Flipping stops while a finger is down or moving.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            //当有手指接触屏幕时，禁止播放
            case MotionEvent.ACTION_DOWN:
                stopFlipping();
                break;
            //当手指离开屏幕时，开始播放
            case MotionEvent.ACTION_UP:
                // Lifting the finger does not restart flipping by itself. The restart comes from
                // mRun, which is posted below for every event.
                setAutoStart(true);
                break;
            case MotionEvent.ACTION_MOVE:
                stopFlipping();
                break;
        }
        // Removing first leaves a single pending mRun. Flipping starts again 300 ms after the last
        // touch event.
        removeCallbacks(mRun);
        postDelayed(mRun, 300);
        // The detector's result is this view's answer. Because onDown returns true, the down is
        // reported as consumed, so the rest of the gesture keeps arriving here.
        return  gestureDetector.onTouchEvent(ev);
        
    }
    /**
     * Restarts automatic flipping and sets the 3000 ms interval again. It runs only once touch
     * events have stopped for 300 ms.
     */
    Runnable mRun = new Runnable() {
        @Override
        public void run() {
            startFlipping();
            setFlipInterval(3000);
        }

    };
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	 return super.onTouchEvent(event);
    }
 
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true makes GestureDetector report the down as handled, which lets flings and
		// taps that follow be recognised.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		boolean result = false;
		// The sign of start minus end x picks the direction. For example, a start at x 300 and an
		// end at x 100 give +200; if that beats the slop and the speed passes, swipeLeft shows the
		// next child.
		if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			swipeLeft();
			result = true;
		} else if ((e1.getX() - e2.getX()) < -SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
			swipeRight();
			result = true;
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("onSingleTapUp");
		if(onFlipperClickListener!=null){
			// The index comes from getDisplayedChild, so it is the zero-based position of the
			// child visible when the tap ends.
			onFlipperClickListener.onFlipperClick(getDisplayedChild());
		}
		return true;
	}
	
	private OnFlipperClickListener onFlipperClickListener;
	
	public interface OnFlipperClickListener{
		void onFlipperClick(int position);
	}

	public  void setOnFlipperClickListener(OnFlipperClickListener onFlipperClickListener) {
		this.onFlipperClickListener = onFlipperClickListener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// isSet turns true only inside the loop. With no children at the first layout, the pass is
		// tried again on later layouts until children exist.
		if(isSet==false){
			for (int i = 0; i < this.getChildCount(); i++) {
				isSet = true;
				// Setting a click listener, even an empty one, marks each child clickable.
				this.getChildAt(i).setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}
	/**
	 * Fresh animations are loaded on each call with an 800 ms duration. They stay set after
	 * showNext, so automatic flips that follow also use them.
	 */
	public void swipeLeft() {
		slideInRightAnimation = AnimationUtils.loadAnimation(context,
				R.anim.vf_slide_in_right);
		slideOutLeftAnimation = AnimationUtils.loadAnimation(context,
				R.anim.vf_slide_out_left);
		slideInRightAnimation.setDuration(ANIMATION_DURATION);
		slideOutLeftAnimation.setDuration(ANIMATION_DURATION);
		setInAnimation(slideInRightAnimation);
		setOutAnimation(slideOutLeftAnimation);
		showNext();
	}

	// Swiping right, the next views data comes in from the left
	public void swipeRight() {
		// Like swipeLeft, the left-entering pair set here stays in place, so automatic flips after
		// this call slide the other way until the next swipe.
		slideInLeftAnimation = AnimationUtils.loadAnimation(context,
				R.anim.vf_slide_in_left);
		slideOutRightAnimation = AnimationUtils.loadAnimation(context,
				R.anim.vf_slide_out_right);
		slideInLeftAnimation.setDuration(ANIMATION_DURATION);
		slideOutRightAnimation.setDuration(ANIMATION_DURATION);
		setInAnimation(slideInLeftAnimation);
		setOutAnimation(slideOutRightAnimation);
		showPrevious();
	}
}
