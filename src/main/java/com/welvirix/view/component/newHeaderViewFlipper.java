/*
 * A ViewFlipper that moves to its next child every 3000 ms with left slide animations. It pauses
 * while a finger is down and resumes 300 ms after the finger lifts. Every touch event also goes to
 * a gesture detector, with this view as its listener. A horizontal drag of more than 50 px flips
 * once per gesture: a rightward drag shows the previous child and a leftward drag the next. A
 * single tap reports the shown child's index to the registered click listener.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.perfectmemory.camera.R;

public class newHeaderViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener{

	
	private boolean isSet = false;
	private boolean hasFlipped = false;
	private Context context;
	
	public newHeaderViewFlipper(Context context) {
		this(context, null);
	}
	
	private GestureDetector gestureDetector = null;
	
	public newHeaderViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,this);
		this.context = context;
		
		this.startFlipping();
		this.setAutoStart(true);
		this.setFlipInterval(3000);
		
		Animation lInAnim = AnimationUtils.loadAnimation(context,R.anim.flipper_left_in);  
        Animation lOutAnim = AnimationUtils.loadAnimation(context, R.anim.flipper_left_out);  
        this.setInAnimation(lInAnim);  
        this.setOutAnimation(lOutAnim);
	}
	
	/**
	 * Restarts automatic flipping; dispatchTouchEvent posts it on ACTION_UP.
	 */
	Runnable mRun = new Runnable() {
		@Override
		public void run() {
			startFlipping();
			setFlipInterval(3000);
		}
	};
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// DOWN stops flipping. MOVE cancels the pending restart, so it runs only 300 ms
		// after the last UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.stopFlipping();
			this.removeCallbacks(mRun);
			break;
		case MotionEvent.ACTION_MOVE:
			this.removeCallbacks(mRun);
			break;
		case MotionEvent.ACTION_UP:
			this.postDelayed(mRun, 300);
			break;
		}
		
		// The detector sees each event before the children do, whether or not a child later
		// consumes it.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private OnFlipperClickListener onFlipperClickListener;

	public void setOnFlipperClickListener(
			OnFlipperClickListener onFlipperClickListener) {
		this.onFlipperClickListener = onFlipperClickListener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Reset on each touch down so that onScroll flips at most once per gesture.
		hasFlipped = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Flips happen in onScroll as soon as the drag passes 50 px, so flings are ignored.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        // Example: a drag from x 100 to x 160 gives 60, which is over 50, so the previous child is
        // shown with the right animations. These animations stay set for later automatic flips
        // until a leftward drag sets the left ones back.
        if (hasFlipped) return true;
        if (e2.getX() - e1.getX() > 50) {
            Animation rInAnim = AnimationUtils.loadAnimation(context,R.anim.flipper_right_in);  
            Animation rOutAnim = AnimationUtils.loadAnimation(context, R.anim.flipper_right_out);  
            this.setInAnimation(rInAnim);  
            this.setOutAnimation(rOutAnim); 
            this.showPrevious();
            hasFlipped = true;
            return true;  
        } else if (e2.getX() - e1.getX() < -50) {   
        	 Animation lInAnim = AnimationUtils.loadAnimation(context,R.anim.flipper_left_in);  
             Animation lOutAnim = AnimationUtils.loadAnimation(context, R.anim.flipper_left_out);  
             this.setInAnimation(lInAnim);  
             this.setOutAnimation(lOutAnim); 
            this.showNext();
            hasFlipped = true;
        	return true;
       	}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * The detector calls this only for a touch that did not move past the touch slop, so a
	 * flipping drag is not also reported as a click.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (onFlipperClickListener != null) {
			onFlipperClickListener.onFlipperClick(this.getDisplayedChild());
		}
		return true;
	}

	public static interface OnFlipperClickListener {
		public void onFlipperClick(int position);
	}

	/**
	 * Once there are children, each gets an empty click listener, which makes it clickable so it
	 * consumes ACTION_DOWN. Without that, the rest of the gesture would not reach this view, and
	 * the detector would see no moves or ups.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!isSet) {
			for (int i = 0; i < getChildCount(); i++) {
				isSet = true;
				getChildAt(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

}
