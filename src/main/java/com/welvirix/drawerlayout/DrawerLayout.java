/*
 * Each drawer's state lives in its LayoutParams: onScreen is the fraction shown from 0 to 1,
 * knownOpen the last settled state, and animator the running settle. Touch goes through onDown,
 * then checkDragStart, then setDrawerOffset while dragging, and settle on release. openDrawer,
 * closeDrawer and the lock modes also end in settle, which animates onScreen and reports opened or
 * closed only when it reaches an end. onLayout and setDrawerOffset place a drawer from onScreen
 * with the same formula, and drawChild dims the content from it.
 */
package com.welvirix.drawerlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Side-drawer container. The child without a horizontal layout_gravity is the content and fills
 * the layout; children with layout_gravity left/start or right/end are drawers that slide in over
 * the content, from a swipe at their edge or from openDrawer. An open drawer dims the content; a
 * tap on the dimmed content or a drag back closes it. Lock modes keep a drawer from being moved by
 * touch, and setDisableDrawer(true) turns every drawer gesture off.
 */
public class DrawerLayout extends ViewGroup implements DrawerLayoutImpl {
	/**
	 * Kept per edge in mLockModeLeft and mLockModeRight; both start at 0, unlocked.
	 */
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	/**
	 * Sent through onDrawerStateChanged: DRAGGING once a drag starts, SETTLING when an animation
	 * starts, and IDLE when one finishes.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	/**
	 * Converted to pixels in the constructor: at density 3 the edge strip is 60 px and the fling
	 * threshold 1200 px per second.
	 */
	private static final int EDGE_SIZE_DP = 20;
	private static final int MIN_FLING_DP = 400;
	/**
	 * Milliseconds for a full open or close. settle scales this by the distance, so going from 0.4
	 * to 1 takes 180 ms.
	 */
	private static final int MAX_SETTLE_DURATION = 300;
	/**
	 * Its alpha byte, 153, is the dimming at full open; drawChild scales it by how far the drawer
	 * is out.
	 */
	private static final int SCRIM_COLOR = 0x99000000;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	public static abstract class SimpleDrawerListener implements DrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}

	private DrawerListener mListener;
	private int mLockModeLeft, mLockModeRight;
	private boolean mDisableDrawer;
	/**
	 * Held as Object because setChildInsets passes it that way; onMeasure casts it to
	 * WindowInsets.
	 */
	private Object mLastInsets;
	private final Paint mScrimPaint = new Paint();
	private final int mEdgeSize, mTouchSlop;
	private final float mMinFling;
	/**
	 * Gesture state set by onDown: the drawer a drag would move, the touch point, and the drawer's
	 * onScreen when the drag began.
	 */
	private View mDragView;
	private float mDownX, mDownY, mDragStartOffset;
	/**
	 * mTapOnScrim marks a down beside an open drawer; if the gesture ends without a drag, it
	 * closes that drawer.
	 */
	private boolean mDragging, mTapOnScrim;
	private VelocityTracker mVelocityTracker;

	public DrawerLayout(Context context) {
		this(context, null);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5f rounds to the nearest pixel.
		mEdgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
		mMinFling = MIN_FLING_DP * density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScrimPaint.setColor(SCRIM_COLOR);
		setWillNotDraw(false);
		// Only a layout with fitsSystemWindows takes the insets itself. It stores them for its
		// children, consumes them, and asks to be laid out under the status bar.
		if (getFitsSystemWindows()) {
			setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					((DrawerLayoutImpl) v).setChildInsets(insets, insets.getSystemWindowInsetTop() > 0);
					return insets.consumeSystemWindowInsets();
				}
			});
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Keeps the window insets for onMeasure, which hands them to the children that fit system
	 * windows. No status bar background is drawn, so drawStatusBar changes nothing here.
	 */
	@Override
	public void setChildInsets(Object insets, boolean drawStatusBar) {
		mLastInsets = insets;
		requestLayout();
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	/**
	 * true turns off every touch on the drawers (edge swipes, drags, taps on the dimmed content);
	 * openDrawer and closeDrawer still work.
	 */
	public void setDisableDrawer(boolean disable) {
		mDisableDrawer = disable;
		// A drag under way is settled to its nearer end before touch is shut off.
		if (disable) {
			cancelDrag();
		}
	}

	public void setDrawerLockMode(int lockMode) {
		setDrawerLockMode(lockMode, Gravity.LEFT);
		setDrawerLockMode(lockMode, Gravity.RIGHT);
	}

	/**
	 * LOCK_MODE_LOCKED_CLOSED closes the drawer at that edge and LOCK_MODE_LOCKED_OPEN opens it;
	 * either way touch no longer moves it.
	 */
	public void setDrawerLockMode(int lockMode, int edgeGravity) {
		// start and end resolve to left or right from the layout direction; a gravity that is
		// neither stores no mode.
		int gravity = Gravity.getAbsoluteGravity(edgeGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (gravity == Gravity.LEFT) {
			mLockModeLeft = lockMode;
		} else if (gravity == Gravity.RIGHT) {
			mLockModeRight = lockMode;
		}
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			return;
		}
		// A drag on this drawer is ended first, so it does not keep moving the drawer during the
		// settle below.
		if (drawer == mDragView) {
			cancelDrag();
		}
		// LOCK_MODE_UNLOCKED leaves the drawer where it is.
		if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
			closeDrawer(drawer);
		} else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
			openDrawer(drawer);
		}
	}

	public boolean isDrawerOpen(View drawer) {
		// knownOpen changes only when a settle ends, so during a drag or an animation this reports
		// the last settled state.
		return ((LayoutParams) drawer.getLayoutParams()).knownOpen;
	}

	public void openDrawer(View drawer) {
		checkDrawer(drawer);
		settle(drawer, 1f);
	}

	public void closeDrawer(View drawer) {
		checkDrawer(drawer);
		settle(drawer, 0f);
	}

	private void checkDrawer(View drawer) {
		// The content child, which has no horizontal gravity, cannot be opened or closed.
		if (getDrawerGravity(drawer) == 0) {
			throw new IllegalArgumentException("View " + drawer + " is not a sliding drawer");
		}
	}

	private int getDrawerGravity(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		// Returns Gravity.LEFT or Gravity.RIGHT for a drawer, and 0 for a child with no horizontal
		// gravity. In a right-to-left layout, start resolves to RIGHT.
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK
				& (Gravity.LEFT | Gravity.RIGHT);
	}

	private View findDrawer(int gravity) {
		// Returns the first child with that gravity, so a second drawer on the same edge is never
		// found here.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getDrawerGravity(child) == gravity) {
				return child;
			}
		}
		return null;
	}

	private int getLockMode(View drawer) {
		// Any gravity other than LEFT uses the right edge's mode.
		return getDrawerGravity(drawer) == Gravity.LEFT ? mLockModeLeft : mLockModeRight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken as they are, whatever their mode, so this layout expects to be
		// given an exact size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Children that fit system windows get the stored insets again on each measure.
			if (mLastInsets != null && child.getFitsSystemWindows()) {
				child.dispatchApplyWindowInsets((WindowInsets) mLastInsets);
			}
			int heightSpec = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
			// The content fills the layout less its margins, while a drawer's width comes from its
			// own layout_width. Every child gets the full height less its margins.
			if (getDrawerGravity(child) == 0) {
				child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
						heightSpec);
			} else {
				child.measure(getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width), heightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int gravity = getDrawerGravity(child);
			int left;
			if (gravity == 0) {
				left = lp.leftMargin;
			} else {
				// Example: a 600 px left drawer at onScreen 0.25 sits at left -450, showing 150
				// px. A right drawer in a 1080 px layout at 0.25 starts at 930.
				left = gravity == Gravity.LEFT ? -w + (int) (w * lp.onScreen) : width - (int) (w * lp.onScreen);
				// A fully closed drawer is made invisible, so it is not drawn.
				child.setVisibility(lp.onScreen > 0 ? VISIBLE : INVISIBLE);
			}
			child.layout(left, lp.topMargin, left + w, lp.topMargin + child.getMeasuredHeight());
		}
	}

	private void setDrawerOffset(View drawer, float offset) {
		LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		// When the offset is unchanged, nothing moves and no slide is reported.
		if (offset == lp.onScreen) {
			return;
		}
		lp.onScreen = offset;
		int w = drawer.getWidth();
		int left = getDrawerGravity(drawer) == Gravity.LEFT ? -w + (int) (w * offset) : getWidth() - (int) (w * offset);
		// Moves the drawer by the difference without a layout pass, to the same position onLayout
		// would give.
		drawer.offsetLeftAndRight(left - drawer.getLeft());
		drawer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, offset);
		}
	}

	/**
	 * Animates the drawer to fully open (1) or closed (0) and reports the opened or closed state at
	 * the end.
	 */
	private void settle(final View drawer, final float target) {
		final LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		// A running settle is cancelled, and the new one starts from the current offset. The old
		// animation's canceled flag keeps it from reporting an end.
		if (lp.animator != null) {
			lp.animator.cancel();
		} else if (lp.onScreen == target) {
			updateOpenState(drawer, target == 1f);
			if (mDragging) {
				dispatchState(STATE_IDLE);
			}
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(lp.onScreen, target);
		animator.setDuration((long) (MAX_SETTLE_DURATION * Math.abs(target - lp.onScreen)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setDrawerOffset(drawer, (Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				lp.animator = null;
				// A cancelled run leaves the offset and the state to the settle or drag that
				// replaced it.
				if (!mCanceled) {
					setDrawerOffset(drawer, target);
					updateOpenState(drawer, target == 1f);
					dispatchState(STATE_IDLE);
				}
			}
		});
		lp.animator = animator;
		dispatchState(STATE_SETTLING);
		animator.start();
	}

	private void updateOpenState(View drawer, boolean open) {
		LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		// Listeners hear opened or closed only on a change, not on every settle.
		if (lp.knownOpen == open) {
			return;
		}
		lp.knownOpen = open;
		if (mListener != null) {
			if (open) {
				mListener.onDrawerOpened(drawer);
			} else {
				mListener.onDrawerClosed(drawer);
			}
		}
	}

	private void dispatchState(int state) {
		if (mListener != null) {
			mListener.onDrawerStateChanged(state);
		}
	}

	private View findOpenDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first drawer that is even partly out counts as open.
			if (getDrawerGravity(child) != 0 && ((LayoutParams) child.getLayoutParams()).onScreen > 0) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		View open = findOpenDrawer();
		// The scrim is drawn after the content itself, over the strip beside the drawer; at
		// onScreen 0.5 its alpha is 76.
		if (getDrawerGravity(child) == 0 && open != null) {
			// Dims the part of the content the drawer does not cover.
			float onScreen = ((LayoutParams) open.getLayoutParams()).onScreen;
			mScrimPaint.setAlpha((int) (((SCRIM_COLOR >>> 24) & 0xFF) * onScreen));
			if (getDrawerGravity(open) == Gravity.LEFT) {
				canvas.drawRect(open.getRight(), 0, getWidth(), getHeight(), mScrimPaint);
			} else {
				canvas.drawRect(0, 0, open.getLeft(), getHeight(), mScrimPaint);
			}
		}
		return result;
	}

	/**
	 * On a touch down, picks the drawer a drag would move: the open drawer, or a closed one whose
	 * edge was touched. A touch on the content beside an open drawer may become a tap that closes
	 * it.
	 */
	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mDragView = null;
		mTapOnScrim = false;
		// A tracker left from an earlier gesture is recycled before a new one is taken.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
		View open = findOpenDrawer();
		// An open drawer is always the one dragged, wherever the touch lands. A closed drawer
		// needs a down within mEdgeSize of its edge, and the left edge is checked first.
		if (open != null) {
			mDragView = open;
			// A down outside the open drawer's bounds is on the dimmed content.
			mTapOnScrim = mDownX < open.getLeft() || mDownX >= open.getRight();
		} else if (mDownX < mEdgeSize) {
			mDragView = findDrawer(Gravity.LEFT);
		} else if (mDownX >= getWidth() - mEdgeSize) {
			mDragView = findDrawer(Gravity.RIGHT);
		}
		// A locked drawer can be neither dragged nor closed by a tap on the scrim.
		if (mDragView != null && getLockMode(mDragView) != LOCK_MODE_UNLOCKED) {
			mDragView = null;
			mTapOnScrim = false;
		}
		if (mDragView != null) {
			mDragStartOffset = ((LayoutParams) mDragView.getLayoutParams()).onScreen;
		}
	}

	private boolean checkDragStart(MotionEvent ev) {
		if (!mDragging && mDragView != null) {
			float dx = ev.getX() - mDownX;
			// A closed drawer only starts a drag that pulls it out.
			boolean outward = getDrawerGravity(mDragView) == Gravity.LEFT ? dx > 0 : dx < 0;
			// A drag starts once the horizontal move passes the touch slop and is larger than the
			// vertical one. With slop 24, dx 30 and dy 10 start a drag; dx 30 and dy 40 do not.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mDragStartOffset > 0 || outward)) {
				mDragging = true;
				mTapOnScrim = false;
				LayoutParams lp = (LayoutParams) mDragView.getLayoutParams();
				if (lp.animator != null) {
					// A running settle is stopped, so the finger takes over from the current
					// offset.
					lp.animator.cancel();
				}
				// The start point moves here, so the drawer follows from this point instead of
				// jumping by the slop.
				mDownX = ev.getX();
				mDragStartOffset = lp.onScreen;
				dispatchState(STATE_DRAGGING);
			}
		}
		return mDragging;
	}

	private void cancelDrag() {
		if (mDragging && mDragView != null) {
			// Settles to whichever end is nearer.
			settle(mDragView, ((LayoutParams) mDragView.getLayoutParams()).onScreen > 0.5f ? 1f : 0f);
		}
		mDragging = false;
		mDragView = null;
		mTapOnScrim = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the drawers turned off, touches pass to the children unchanged.
		if (mDisableDrawer) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkDragStart(ev);
		}
		// Returning true takes the gesture from the children: once a drag starts, or from the down
		// itself when it lands on the scrim, so the content under the scrim never gets that tap.
		return mDragging || mTapOnScrim;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDisableDrawer) {
			return false;
		}
		// A down reaches here directly when no child took it, so the gesture state is set up here
		// too.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (checkDragStart(ev)) {
				float w = mDragView.getWidth();
				float dx = ev.getX() - mDownX;
				// For a right drawer a leftward move opens it, so the sign is flipped.
				if (getDrawerGravity(mDragView) == Gravity.RIGHT) {
					dx = -dx;
				}
				// Example: a 600 px drawer dragged 150 px outward from closed gets offset 0.25;
				// the value is clamped to 0..1.
				setDrawerOffset(mDragView, Math.max(0f, Math.min(1f, mDragStartOffset + dx / w)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// In pixels per second, with the sign made positive for the opening direction
				// below.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				if (getDrawerGravity(mDragView) == Gravity.RIGHT) {
					vx = -vx;
				}
				float offset = ((LayoutParams) mDragView.getLayoutParams()).onScreen;
				// A fast outward fling opens and a fast inward one closes; otherwise the nearer
				// end wins. With a 1200 px/s threshold, offset 0.3 at 1500 opens and offset 0.7 at
				// -1500 closes.
				boolean open = vx > mMinFling || (vx > -mMinFling && offset > 0.5f);
				settle(mDragView, open ? 1f : 0f);
				// Cleared only after settle, which reads mDragging to decide whether to send IDLE
				// itself.
				mDragging = false;
			} else if (mTapOnScrim) {
				// A tap beside an open drawer, with no drag, closes it.
				closeDrawer(mDragView);
			}
			mDragView = null;
			mTapOnScrim = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		// Keeps this gesture's events coming while a drawer is picked or being dragged.
		return mDragView != null || mDragging;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the layout and, having no gravity, count as content.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		private static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_gravity };
		/**
		 * Read from android:layout_gravity; NO_GRAVITY makes the child the content.
		 */
		public int gravity = Gravity.NO_GRAVITY;
		/**
		 * Fraction of the drawer on screen, from 0 closed to 1 open. Drags and settles change it,
		 * and layout and drawing read it.
		 */
		float onScreen;
		/**
		 * The last end a settle reached, which isDrawerOpen reports.
		 */
		boolean knownOpen;
		/**
		 * The running settle, or null.
		 */
		ValueAnimator animator;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
			gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
