// Stand-in for StudioIrregular's com.studioirregular.dragsortgridview.DragSortGridView, as forked by
// the app with a drag-to-delete listener: a GridView whose items are moved by long-pressing one
// and dragging it. Dropping it on another item reports onReordering(from, to) (the adapter does
// the move); dropping it above or below the grid reports onDelete(from).
package com.studioirregular.dragsortgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class DragSortGridView extends GridView {

	public interface OnReorderingListener {
		void onReordering(int fromPosition, int toPosition);
	}

	public interface OnDragDelListener {
		void onDelete(int position);
	}

	private OnReorderingListener mOnReorderingListener;
	private OnDragDelListener mOnDragDelListener;
	private int mDragPosition = INVALID_POSITION;
	private View mDragView;
	private float mDownX;
	private float mDownY;

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPosition = position;
				mDragView = view;
				view.setAlpha(0.6f);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	public void setOnReorderingListener(OnReorderingListener listener) {
		mOnReorderingListener = listener;
	}

	public void setOnDragDelListener(OnDragDelListener listener) {
		mOnDragDelListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		}
		if (mDragView == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.setTranslationX(event.getX() - mDownX);
			mDragView.setTranslationY(event.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mDragPosition;
			int to = pointToPosition((int) event.getX(), (int) event.getY());
			boolean outside = event.getY() < 0 || event.getY() > getHeight();
			mDragView.setAlpha(1f);
			mDragView.setTranslationX(0);
			mDragView.setTranslationY(0);
			mDragView = null;
			mDragPosition = INVALID_POSITION;
			if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				break;
			}
			if (outside && mOnDragDelListener != null) {
				mOnDragDelListener.onDelete(from);
			} else if (to != INVALID_POSITION && to != from && mOnReorderingListener != null) {
				mOnReorderingListener.onReordering(from, to);
			}
			break;
		}
		return true;
	}
}
