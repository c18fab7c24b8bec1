/*
 * Full-screen pager that shows a list of items one per page, with an edition bar on top.
 * Subclasses build each page's view and set the bar's actions for the item in view. playPhotos
 * supplies the list, and replaceItem and removeItem edit it in place; each of these refreshes the
 * pager and the bar, and the two edits also mark the data as modified. The pager and its adapter
 * exist only after onCreate, so these calls need the dialog to be created first.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvirix.bar.EditionBar;
import com.welvirix.viewpager.HackyViewPager;
import com.perfectmemory.camera.R;

import java.util.List;

public abstract class PhotoViewBaseDialog<T> extends Dialog {
	@SuppressWarnings("unused")
	private static final String TAG = "PhotoViewBaseDialog";
	private HackyViewPager vp_pager;
	private Context mContext;
	private List<T> mFiles;
	private ProgressBar pb_loading;
	private EditionBar mEditionBar;
	private ViewGroup mContentView;
	/**
	 * Set by every replace or remove, so callers can check after dismissal whether the list
	 * changed.
	 */
	private boolean mIsModifiedData = false;

	public PhotoViewBaseDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;

		mEditionBar = new EditionBar(mContext);
	}
	
	protected void setRightTopButtonShow(int strId) {
		this.mEditionBar.setRightTopButton(strId);
	}

	public boolean isModifiedData() {
		return mIsModifiedData;
	}

	/**
	 * The bar is refreshed for newItem even when oldItem is not in the list.
	 */
	protected void replaceItem(T oldItem, T newItem) {
		int pos = mFiles.indexOf(oldItem);
		if (pos != -1) {
			mFiles.set(pos, newItem);
		}
		setMenuActions(mEditionBar, newItem);
		mIsModifiedData = true;
	}

	protected void removeItem(T item) {
		mFiles.remove(item);

		// Removing the last item closes the dialog instead of leaving an empty pager.
		if (mFiles.size() == 0) {
			dismiss();
		} else {
			vp_pager.getAdapter().notifyDataSetChanged();
		}
		
		mIsModifiedData = true;
		if (mFiles.size() > 0) {
			setMenuActions(mEditionBar, mFiles.get(vp_pager.getCurrentItem()));
		}
	}

	/**
	 * Regaining focus rebuilds every page, because the adapter reports all positions as changed.
	 */
	@Override
	public void onWindowFocusChanged(boolean bHasFocus) {
		super.onWindowFocusChanged(bHasFocus);
		if (bHasFocus) {
			if (vp_pager.getAdapter() != null)
				vp_pager.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * The caller's list is stored as is, so later removals and replacements change that same list.
	 */
	public void playPhotos(List<T> path, int pos) {
		mFiles = path;

		vp_pager.getAdapter().notifyDataSetChanged();
		// pos must be a valid index, because it also picks the item whose actions go on the bar.
		vp_pager.setCurrentItem(pos);

		setMenuActions(mEditionBar, path.get(pos));
	}

	ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the bar's actions in step with the page the user swipes to.
			setMenuActions(mEditionBar, mFiles.get(arg0));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow()
				.setWindowAnimations(R.style.anim_poppush_from_bottom);
		setContentView(getView());
	}

	private View getView() {
		mContentView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_photoview, null);

		vp_pager = (HackyViewPager) mContentView
				.findViewById(R.id.vp_pager);
		pb_loading = (ProgressBar) mContentView.findViewById(R.id.pb_loading);

		vp_pager.setAdapter(new SamplePagerAdapter());
		vp_pager.setOnPageChangeListener(onPageChange);

		mEditionBar.attachView(mContentView);
		mEditionBar.setOnClickBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoViewBaseDialog.this.dismiss();
			}
		});

		return mContentView;
	}

	/**
	 * The bar starts visible; popPushMenu flips this flag and passes it on.
	 */
	private boolean isMenuShowing = true;

	protected void popPushMenu() {
		isMenuShowing = !isMenuShowing;
		mEditionBar.popPush(isMenuShowing);
	}

	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mFiles == null ? 0 : mFiles.size();
		}

		/**
		 * The subclass must add the view it builds to the container; isViewFromObject then matches
		 * it by identity and destroyItem removes it.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			T value = mFiles.get(position);
			ViewGroup vp = (ViewGroup) instantiateItemView(container, value);

			return vp;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE makes each notifyDataSetChanged recreate all pages, which is how removals
		 * and replacements become visible.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	protected abstract View instantiateItemView(ViewGroup container, T item);

	protected abstract void setMenuActions(EditionBar editionBar, T data);

}
