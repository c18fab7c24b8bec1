// Stand-in for the Android-PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshBase
// (the fork the app uses): a vertical layout holding the refreshable view. Dragging down from the
// top (or up from the bottom, as the Mode allows) past a set distance and letting go starts a
// refresh; the loading layouts show the pull, release and refreshing labels meanwhile, and
// onRefreshComplete ends it. XML attributes of the library (ptrMode and the like) are not read.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The finger travels this many times the pull distance. */
	private static final float FRICTION = 2f;

	protected final LoadingLayout mHeaderLayout;
	protected final LoadingLayout mFooterLayout;
	protected final T mRefreshableView;

	private final int mTouchSlop;
	private final int mRefreshDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the refreshable view; the loading layouts already exist. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Brings the start or end loading layout into view. */
	protected abstract void showLoadingLayout(Mode mode);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	/** Starts a refresh from code, as if the user had pulled. */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			setState(State.MANUAL_REFRESHING);
		}
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	/** The library's refresh by over-scrolling the list; this stand-in refreshes by dragging only. */
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	/** The library's pull indicator arrows; this stand-in has none. */
	public void setShowIndicator(boolean showIndicator) {
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** Sets labels on the start (top) and/or end (bottom) loading layout. */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart ? mHeaderLayout : null, includeEnd ? mFooterLayout : null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitialY = event.getY();
			mIsBeingDragged = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			float diff = event.getY() - mInitialY;
			if (diff > mTouchSlop && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (diff < -mTouchSlop && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float distance = Math.abs(event.getY() - mInitialY) / FRICTION;
			State state = distance >= mRefreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			if (state != mState) {
				setState(state);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
			break;
		}
		return true;
	}

	private void setState(State state) {
		mState = state;
		mHeaderLayout.setState(mCurrentMode == Mode.PULL_FROM_START ? state : State.RESET);
		mFooterLayout.setState(mCurrentMode == Mode.PULL_FROM_END ? state : State.RESET);
		if (state != State.RESET) {
			showLoadingLayout(mCurrentMode);
		}
		if (isRefreshing() && mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
		}
	}

	/** A loading layout: one label, hidden (no height) while the state is RESET. */
	protected static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final TextView mLabel;
		private State mState = State.RESET;
		/**
		 * These are fixed English defaults; the library takes its labels from string resources.
		 */
		private CharSequence mPullLabel = "Pull to refresh";
		private CharSequence mReleaseLabel = "Release to refresh";
		private CharSequence mRefreshingLabel = "Loading…";
		private CharSequence mLastUpdatedLabel;
		private Drawable mLoadingDrawable;

		LoadingLayout(Context context) {
			super(context);
			mLabel = new TextView(context);
			mLabel.setGravity(Gravity.CENTER);
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			mLabel.setPadding(padding, padding, padding, padding);
			mLabel.setVisibility(GONE);
			addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		void setState(State state) {
			mState = state;
			update();
		}

		private void update() {
			boolean refreshing = mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
			CharSequence label = refreshing ? mRefreshingLabel : mState == State.RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel;
			if (!TextUtils.isEmpty(mLastUpdatedLabel)) {
				label = TextUtils.concat(label == null ? "" : label, "\n", mLastUpdatedLabel);
			}
			mLabel.setText(label);
			mLabel.setCompoundDrawablesWithIntrinsicBounds(refreshing ? mLoadingDrawable : null, null, null, null);
			mLabel.setVisibility(mState == State.RESET ? GONE : VISIBLE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			update();
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mLoadingDrawable = drawable;
			update();
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			update();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			update();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			update();
		}

		@Override
		public void setTextColor(ColorStateList color) {
			mLabel.setTextColor(color);
		}
	}

	/** Passes each call on to the chosen loading layouts. */
	private static class LoadingLayoutProxy implements ILoadingLayout {

		private final LoadingLayout[] mLayouts;

		LoadingLayoutProxy(LoadingLayout start, LoadingLayout end) {
			mLayouts = new LoadingLayout[] { start, end };
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : mLayouts) {
				if (layout != null) {
					layout.setLastUpdatedLabel(label);
				}
			}
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout layout : mLayouts) {
				if (layout != null) {
					layout.setLoadingDrawable(drawable);
				}
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : mLayouts) {
				if (layout != null) {
					layout.setPullLabel(pullLabel);
				}
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : mLayouts) {
				if (layout != null) {
					layout.setRefreshingLabel(refreshingLabel);
				}
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : mLayouts) {
				if (layout != null) {
					layout.setReleaseLabel(releaseLabel);
				}
			}
		}

		@Override
		public void setTextColor(ColorStateList color) {
			for (LoadingLayout layout : mLayouts) {
				if (layout != null) {
					layout.setTextColor(color);
				}
			}
		}
	}
}
