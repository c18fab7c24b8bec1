/*
 * Shows netdisk files grouped by creation day. It fetches pages from the netdisk controller and
 * turns each page's flat list into date headers, each followed by rows of at most a resource-set
 * number of files. In debug builds it also adds a draggable thumb beside the list. The list's
 * indexer callback places the thumb and shows the indexer bar, the thumb's touch listener moves it
 * and turns its position into a fraction, and scrollTo maps that fraction through mIndexer to a
 * section and list position. mScrollCompleted is set by each indexer callback and cleared by
 * scrollTo, so a drag scrolls again only after the list has reported a scroll.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirix.adapter.GroupListNetFileAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.allinone.R;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.NetdiskFileListAsyncHelper;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.StringUtil2;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupListNetFileBar extends GroupListBar<NetdiskFile>
		implements ListEditController, View.OnTouchListener {

	int areaLeft;
	int areaRight;

	private boolean mDragging;
	/**
	 * Thumb top margin in pixels, recomputed from the scroll position on each indexer callback.
	 */
	private int mThumbY;
	private int mThumbW;

	private int mThumbH;

	private boolean mScrollCompleted;
	private PullToRefreshListView lv_list;
	private int mPreviousX;
	private int mVisibleItem;
	private String mSectionText;
	private ImageView iv_scroll_bar;

	/**
	 * True from ACTION_DOWN to ACTION_UP on the thumb; while set, the indexer callback keeps the
	 * thumb where the finger put it instead of recomputing it.
	 */
	private boolean isScrollBarTouch;

	private boolean mChangedBounds;

	/**
	 * Section count cached on each indexer callback.
	 */
	private int sectionscout;

	/**
	 * Shared by every genUiList call, so those calls must not run at the same time:
	 * SimpleDateFormat keeps parse state in the instance.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private int lastFirstVisibleItem = -1;
	private Animation mInAnimation = null;
	private Animation mOutAnimation = null;
	private int mOverlayScrollThumbWidth = 60;

	public GroupListNetFileBar(Context ct) {
		super(ct, new GroupListNetFileAdapter(ct));

		setAsyncHelper(new NetdiskFileListAsyncHelper(ct));
		if (ActivityUtil.isDebugVersion()) {

			lv_list = getLv_list();
			lv_list.setVerticalScrollBarEnabled(true);
			lv_list.setHorizontalScrollBarEnabled(true);

			iv_scroll_bar = getIv_scroll_bar();

			mInAnimation = AnimationUtils.loadAnimation(ct,
					R.anim.in_animation);

			mOutAnimation = AnimationUtils.loadAnimation(ct,
					R.anim.out_animation);

			rl_indexer_bar.setVisibility(View.VISIBLE);

			iv_scroll_bar.setOnTouchListener(this);
			// Get both the scroll bar and the overlay ready
			mScrollFade = new ScrollBarFade();
			mDateFade = new DateFade();

			lv_list.setOnIndexerListener(new PullToRefreshListView.OnIndexerListener() {

				@Override
				public void onIndexer(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

					if (view != null && mIndexer != null) {
						if (totalItemCount - visibleItemCount > 0) {

							// Free track length is scaled by how far the first visible item is
							// into the scrollable range, multiplied before the integer divide.
							// Example: list 1000, thumb 100, first item 20, total 110, visible 10
							// gives 900 * 20 / 100 = 180.
							mThumbY = (lv_list.getHeight() - iv_scroll_bar
									.getHeight())
									* firstVisibleItem
									/ (totalItemCount - visibleItemCount);

							System.out
									.println("totalItemCount - visibleItemCount"
											+ (totalItemCount - visibleItemCount));
							mScrollCompleted = true;
							sectionscout = mIndexer.getSections().length;
							lv_list.getWidth();

							iv_scroll_bar.getLeft();
							iv_scroll_bar.getTop();
							iv_scroll_bar.getRight();
							iv_scroll_bar.getBottom();
							if (isScrollBarTouch) {

								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar
										.getLayoutParams();
								// Copies the top set by layout() during the drag into the layout
								// params, so a later layout pass uses the dragged position rather
								// than the old margin.
								lp.topMargin = iv_scroll_bar.getTop();
								iv_scroll_bar.setLayoutParams(lp);
							} else {
								// At the top of the list mThumbY is 0, and the margin is then left
								// as it is.
								if (mThumbY != 0) {
									System.out.println("tttt"
											+ iv_scroll_bar.getTop() + "----"
											+ mThumbY);
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar
											.getLayoutParams();
									lp.topMargin = mThumbY;
									iv_scroll_bar.setLayoutParams(lp);
								}
							}

							int section = mIndexer
									.getSectionForPosition(firstVisibleItem);

							// A hidden indexer bar is made visible and animated in on the first
							// scroll that reaches here.
							if (rl_indexer_bar.getVisibility() == View.INVISIBLE) {
								rl_indexer_bar.setVisibility(View.VISIBLE);
								CommonAnimation.popPushRightView1(
										rl_indexer_bar, true);
							}

							if (isScrollBarTouch) {
								rl_indexer_bar.removeCallbacks(mScrollFade);
								rl_indexer_bar.postDelayed(mScrollFade, 1000);
								rl_indexer_bar.removeCallbacks(mDateFade);
								rl_indexer_bar.postDelayed(mDateFade, 800);
							}
							// Cancelling and reposting on every callback delays the fade until one
							// second after the last scroll; during a drag the section label is
							// also rescheduled to hide after 800 ms.
							rl_indexer_bar.removeCallbacks(mScrollFade);
							rl_indexer_bar.postDelayed(mScrollFade, 1000);

						}
					}
				}

			});
		}
	}

	/**
	 * Compares year, month and day through the Date getters, which use the default time zone. A
	 * null on either side gives false, so a file whose time did not parse never joins the current
	 * day.
	 */
	private boolean isSameDay(Date left, Date right) {
		if (left == null || right == null) {
			return false;
		}

		if (left.getYear() == right.getYear()
				&& left.getMonth() == right.getMonth()
				&& left.getDate() == right.getDate()) {
			return true;
		}

		return false;
	}

	@Override
	public List<GroupViewItem> genUiList(final List<NetdiskFile> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		Date curDate = null;
		GroupViewItem curViewItemStacks = null;
		Date itemDate;
		for (int i = 0; i < list.size(); i++) {
			NetdiskFile org_item = list.get(i);

			itemDate = null;
			try {
				// A failed parse leaves itemDate null, so this file and the one after it each
				// start a new header, with a null date passed to getDateStr.
				itemDate = format.parse(org_item.getCreateTimeStr());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			if (itemDate != null) {
				cal.setTime(itemDate);
			}

			if (curDate != null && itemDate != null
					&& isSameDay(itemDate, curDate)) {
				int num_cols = mContext.getResources().getInteger(
						com.perfectmemory.camera.R.integer.num_cols);
				// A full stack is emitted and a new one is started with this file.
				if (curViewItemStacks.files.size() == num_cols) { // Full
					// Add previous items
					newList.add(curViewItemStacks);
					curViewItemStacks = new GroupViewItem(org_item);// Create
																	// a new
																	// one
				} else {
					curViewItemStacks.addFile(org_item); // not full, add this
															// item
				}
			} else {
				// new day, add previous items
				if (curViewItemStacks != null) {
					newList.add(curViewItemStacks);
				}

				GroupViewItem viewItem = new GroupViewItem();
				viewItem.type = 1;
				viewItem.date = StringUtil2.getDateStr(mContext, itemDate);
				newList.add(viewItem);

				curViewItemStacks = new GroupViewItem(org_item);
				curDate = itemDate;
			}
		}

		if (curViewItemStacks != null) { // Must add this line to add the last
											// one
			newList.add(curViewItemStacks);
		}
		return newList;
	}

	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();

	@Override
	protected void absLoadRealData(final int cur_page, int page_size) {

		mNetdisk.findFileAllList(cur_page, page_size,
				new NetDiskController.OnFindFileAllListListener() {

					@Override
					public void onFindFileAllList(int code,
							List<NetdiskFile> list, int totalCnt) {
						onFetchRealData(code, list, cur_page, totalCnt);
					}
				});
	}

	@Override
	public boolean onTouch(View v, final MotionEvent event) {

		float barHeight = lv_list.getHeight();
		// Despite its name, this holds the touch's Y within the thumb view, so the drag is
		// vertical.
		int iCurrentX = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScrollBarTouch = true;
			mPreviousX = iCurrentX;
			v.setSelected(true);
			break;
		case MotionEvent.ACTION_UP:
			isScrollBarTouch = false;
			v.setSelected(false);
			break;
		case MotionEvent.ACTION_MOVE:
			int iLeft = v.getLeft();
			int iTop = v.getTop();
			int iDeltX = iCurrentX - mPreviousX;
			// A move that would take the thumb's top above 0 or past the list height is dropped
			// for this event rather than clamped.
			if ((iTop + iDeltX > barHeight) || (iTop + iDeltX < 0)) {
				iDeltX = 0;
			}
			v.layout(iLeft, iTop + iDeltX, iLeft + v.getWidth(),
					iTop + v.getHeight() + iDeltX);

			int i = 0;

			// The thumb's bottom edge, divided below by the free track length, gives the scroll
			// fraction. Example: list 1000, thumb 100, new top 350 gives 450 / 900 = 0.5. The
			// float height makes this a float divide.
			i = v.getTop() + v.getHeight();
			System.out.println("i-------" + i);

			System.out.println(i + "," + event.getRawY() + ","
					+ v.getHeight());
			int section = (int) ((i / (barHeight - v.getHeight())) * sectionscout);

			// Skips the scroll until the list has reported the previous one through the indexer
			// callback.
			if (mScrollCompleted) {

				scrollTo(i / (barHeight - v.getHeight()));
			}
			break;
		default:
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the move and up events coming to this
		// listener.
		return true;
	}

	ScrollBarFade mScrollFade;
	DateFade mDateFade;

	/**
	 * Posted on rl_indexer_bar, so it runs on the UI thread and slides the bar out.
	 */
	public class ScrollBarFade implements Runnable {
		@Override
		public void run() {
			CommonAnimation.popPushRightView1(rl_indexer_bar, false);
		}
	}

	/**
	 * Hides the section label container that scrollTo shows.
	 */
	public class DateFade implements Runnable {
		@Override
		public void run() {
			rl_indexer_container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With fewer than two sections, the fraction scales the indexer's item count directly: 0.25 of
	 * 200 gives position 50. Otherwise the fraction picks a section and is interpolated between
	 * that section's start and the next one's. Clearing mScrollCompleted makes onTouch wait for
	 * the list's next callback.
	 */
	private void scrollTo(float position) {

		int listViewHeight = mIndexer.getmCount();
		System.out.println("position:" + listViewHeight);

		mScrollCompleted = false;
		Object[] sections = mIndexer.getSections();
		int sectionIndex;

		if (sections == null || sections.length <= 1) {
			// Not enough sections to scroll between
			sectionIndex = -1;
			int index = (int) (listViewHeight * position);

			lv_list.setIndexerSection(index);
		} else {

			// Find the section to scroll to
			int nSections = sections.length;
			// Example: 26 sections and position 0.5 give section 13; a position of 1.0 gives 26,
			// which is clamped to 25.
			int section = (int) (nSections * position);
			if (section >= nSections) {
				section = nSections - 1;
			}
			sectionIndex = section;

			int index = mIndexer.getPositionForSection(section);
			int nextIndex = listViewHeight;
			int prevIndex = index;
			int prevSection = section;
			int nextSection = section + 1;

			// Find the next index, in case the assumed next index is not
			// unique. For instance, if there are three "L" entries, we want
			// to get the one after the "L" block.
			if (section < nSections - 1) {
				nextIndex = mIndexer.getPositionForSection(section + 1);
			}

			if (nextIndex == index) {
				// The assumed next index is not unique. Move back to
				// the previous section.
				while (section > 0) {
					section--;
					int tempIndex = mIndexer.getPositionForSection(section);
					if (tempIndex != index) {
						index = tempIndex;
						sectionIndex = section; // display that letter
						prevIndex = index;
						prevSection = section;
						break;
					}
				}
			}

			// Find the next index after the section index.
			int nextNextSection = nextSection + 1;
			// Skips later sections that start at the same position as the next one, so the
			// interpolation range covers all of them.
			while (nextNextSection < nSections
					&& mIndexer.getPositionForSection(nextNextSection) == nextIndex) {
				nextNextSection++;
				nextSection++;
			}

			// Compute the beginning and ending scroll range percentage of the
			// currently visible letter. This could be equal to or greater than
			// (1 / nSections).
			float fPrev = (float) prevSection / nSections;
			float fNext = (float) nextSection / nSections;

			// Example: prevIndex 40, nextIndex 60, 10 sections, prevSection 3, nextSection 4,
			// position 0.35 gives 40 + 20 * 0.05 / 0.1 = 50.
			index = prevIndex + (int) ((nextIndex - prevIndex)
					* (position - fPrev) / (fNext - fPrev));
			// Don't overflow
			if (index > listViewHeight - 1)
				index = listViewHeight - 1;

			lv_list.setIndexerSection(index);
		}

		// Only the multi-section branch sets sectionIndex, so the label changes only when several
		// sections exist.
		if (sectionIndex >= 0) {
			mSectionText = sections[sectionIndex].toString();
			rl_indexer_container.setVisibility(View.VISIBLE);

			tv_indexer.setText("" + mSectionText);
		}
	}
}
