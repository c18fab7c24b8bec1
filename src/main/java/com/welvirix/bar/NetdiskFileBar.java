/*
 * Turns a paged list of netdisk files into a day-grouped grid list and adds a draggable scroll
 * thumb. absLoadRealData asks the controller for a page, and its results reach onFetchRealData.
 * genUiList then walks the files in order, adding a header item (type 1) whenever the day changes
 * and packing same-day files into rows of at most num_cols. The constructor connects the adapter's
 * day toggles to setTheDaySelection and supplies a callback that decides whether every file of a
 * day is selected. In debug builds, scroll events place the thumb and schedule fade runnables, and
 * onTouch drags the thumb while scrollTo maps its fraction to a list index through the section
 * indexer.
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

import com.welvirix.adapter.ListEditController;
import com.welvirix.adapter.NetdiskFileAdapter;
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

import org.json.JSONObject;

public class NetdiskFileBar extends GroupListBar<NetdiskFile> implements ListEditController, View.OnTouchListener{
	/**
	 * Parses getCreateTimeStr in genUiList; a string that does not match this pattern leaves the
	 * item's date null, which forces a new header for it.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private NetdiskFileAdapter mNetdiskFileAdapter;
	private GetBlurImageListener mGetBlurImageListener;
	private VideoViewLocListener mVideoViewLocListener;
	private int lastFirstVisibleItem = -1;
	private PullToRefreshListView lv_list;
	private ImageView iv_scroll_bar;
	private Animation mInAnimation = null;
	private Animation mOutAnimation = null;
	private int mThumbH;
	private int mThumbW;
	private int mOverlayScrollThumbWidth = 60;
	private boolean mChangedBounds;
	private int mPreviousX;
	private int mThumbY;
	private boolean isScrollBarTouch;
	private boolean mDragging;
	private int mVisibleItem;
	private boolean mScrollCompleted;
	private int sectionscout;
	int areaLeft,areaRight;
	private String mSectionText;
	/**
	 * Set once the first processed file has been handed to the blur-image listener, so later
	 * genUiList calls skip that listener.
	 */
	boolean isGetImage = false;
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	ScrollBarFade mScrollFade;
	DateFade mDateFade;
	
	public interface VideoViewLocListener{
		public void getLoc(int[] loc,int array);
	}
	public void setOnGetBlurImageListener(GetBlurImageListener ls){
		mGetBlurImageListener = ls;
	}
	public void setGetVideoViewLocListener(VideoViewLocListener ls){
		mVideoViewLocListener = ls;
	}
	public interface GetBlurImageListener{
		public void getImage(NetdiskFile file);
	}
	
	public NetdiskFileBar(final Context ct) {
		super(ct, new NetdiskFileAdapter(ct));
		mNetdiskFileAdapter = (NetdiskFileAdapter) getAdapter();
		setAsyncHelper(new NetdiskFileListAsyncHelper(ct));
		setDaySelection(new setDaySelectionListener() {
			@Override
			public List<GroupViewItem> makeTheDaySelected(
					GroupViewItem data,
					List<GroupViewItem> mUiData, int pos) {
				// Collects the row items (type 2) that directly follow the header whose date
				// matches this group's day.
				List<GroupViewItem> mData = new ArrayList<GroupViewItem>();
				String time = "";
				int loc = 0;
				try {
					// The group's first file is read back as JSON for its createTime, and a T
					// separator is replaced by a space so the space-separated pattern can parse
					// it; on any failure time keeps its last value, the empty string or the raw
					// JSON text.
					time = data.files.get(0).toString();
					String createTime = new JSONObject(time).getString("createTime");
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date date = format.parse(createTime.replace("T", " "));
					time = StringUtil2.getDateStr(mContext, date);
				} catch (Exception e) {
				}
				// If several headers match, loc ends at the last one while mData holds the rows of
				// every match.
				for (int i = 0; i < mUiData.size(); i++) {
					if (time.equals(mUiData.get(i).date)) {
						loc = i;
						int position = i + 1;
						while (position < mUiData.size()
								&& 2 == mUiData.get(position).type) {
							mData.add(mUiData.get(position));
							position++;
						}
					}
				}
				// Returning null tells the caller there is nothing to update for this day.
				if (mData.size() == 0) {
					mUiData = null;
				} else {
					// Flattens every selection flag into 0 or 1, so the sum equals the count only
					// when all are selected; flags true, true, false give total 2 against size 3,
					// so the day is marked unselected.
					ArrayList<Integer> isTheDaySelect = new ArrayList<Integer>();
					for (GroupViewItem group : mData) {
						for (int i = 0; i < group.selections.size(); i++) {
							boolean bSelected = group.selections.get(i);
							if (bSelected) {
								isTheDaySelect.add(1);
							} else {
								isTheDaySelect.add(0);
							}
						}
					}
					int total = 0;
					for (int i = 0; i < isTheDaySelect.size(); i++) {
						total+=isTheDaySelect.get(i);
					}
					if(isTheDaySelect.size() == 0){
						mUiData = null;
					}else if(total == isTheDaySelect.size()){
						mUiData.get(loc).isTheDateSelected = true;
					}else {
						mUiData.get(loc).isTheDateSelected = false;
					}
				}
				return mUiData;
			}
		});
		mNetdiskFileAdapter.setSelecteTheDayListener(new NetdiskFileAdapter.SelecteTheDayListener() {
			@Override
			public void getTheDay(GroupViewItem data,boolean isSelect) {
				setTheDaySelection(data,isSelect);
			}
		});
		// Passes the adapter's video view location on to the outside listener, if one is set.
		mNetdiskFileAdapter.getVideoViewListener(new NetdiskFileAdapter.VideoViewListener() {
			@Override
			public void getLoc(int[] loc,int count) {
				if(mVideoViewLocListener != null){
					mVideoViewLocListener.getLoc(loc,count);
				}
			}
		});
		
		/*
		 * Indexer functions.
		 */
		if (ActivityUtil.isDebugVersion()) {
			// The overlay indexer and thumb are only set up in debug builds; in other builds
			// lv_list, iv_scroll_bar and the fade runnables stay null.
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
			mScrollFade = new ScrollBarFade();
			mDateFade = new DateFade();
			lv_list.setOnIndexerListener(new PullToRefreshListView.OnIndexerListener() {
				@Override
				public void onIndexer(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (view != null &&
							mIndexer != null) {
						// Guards the division below, which would be by zero when every item fits
						// on screen.
						if (totalItemCount - visibleItemCount > 0) {
							// Thumb top is proportional to scroll progress: list height 1000,
							// thumb 100, first item 10, total 60, visible 10 gives 900 × 10 / 50 =
							// 180.
							mThumbY = ((lv_list
									.getHeight() - iv_scroll_bar
									.getHeight()) * firstVisibleItem)
									/ (totalItemCount - visibleItemCount);
							mScrollCompleted = true;
							sectionscout = mIndexer.getSections().length;
							/*
							 * Handle touch event in case of started touching at
							 * first.
							 */
							lv_list.getWidth();
							iv_scroll_bar.getLeft();
							iv_scroll_bar.getTop();
							iv_scroll_bar.getRight();
							iv_scroll_bar.getBottom();
							// While the finger holds the thumb, its margin is pinned to where the
							// drag put it so the computed position does not pull it away.
							if (isScrollBarTouch) {
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar
										.getLayoutParams();
								lp.topMargin = iv_scroll_bar.getTop();
								iv_scroll_bar
										.setLayoutParams(lp);
							}
							/*
							 * Move overlay scroll bar position along the y axis
							 * of a list view.
							 */
							else if (mThumbY != 0) {
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar
										.getLayoutParams();
								lp.topMargin = mThumbY;
								iv_scroll_bar
										.setLayoutParams(lp);
							}
							/*
							 * Section of the first visible item, from our
							 * custom indexer.
							 */
							int position = firstVisibleItem;
							int section = mIndexer
									.getSectionForPosition(position);
							// Brings the indexer bar back with its slide-in animation if a fade
							// had hidden it.
							if (rl_indexer_bar.getVisibility() == View.INVISIBLE) {
								rl_indexer_bar.setVisibility(View.VISIBLE);
								CommonAnimation.popPushRightView1(rl_indexer_bar, true);
							}
							// Reposting on every event means the bar hides one second after the
							// last scroll event, and during a drag the date label hides 800 ms
							// after it.
							if (isScrollBarTouch) {
								lv_list.removeCallbacks(mScrollFade);
								lv_list.postDelayed(mScrollFade, 1000);
								lv_list.removeCallbacks(mDateFade);
								lv_list.postDelayed(mDateFade, 800);
							}
							lv_list.removeCallbacks(mScrollFade);
							lv_list.postDelayed(mScrollFade, 1000);
						}

					}
				}

			});
		}
	}
	
	/**
	 * Compares year, month and day of month through the Date getters in the default time zone; a
	 * null on either side counts as a different day.
	 */
	private boolean isSameDay(Date left, Date right) {
		return (left != null && right != null
				&& left.getYear() == right.getYear()
				&& left.getMonth() == right.getMonth() && left.getDate() == right
				.getDate());
	}
	
	@Override
	public List<GroupViewItem> genUiList(List<NetdiskFile> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		Date curDate = null;
		GroupViewItem curViewItemStacks = null;
		// Input is expected in day order: with num_cols 3 and five files from one day the output
		// is header, [a,b,c], [d,e], while a day that shows up again later gets a second header.
		for (int i = 0; i < list.size(); ++i) {
			NetdiskFile org_item = list.get(i);
			if(isGetImage == false){
				if(mGetBlurImageListener != null){
					mGetBlurImageListener.getImage(org_item);
				}
				isGetImage = true;
			}
			Date itemDate = null;
			try {
				itemDate = format.parse(org_item.getCreateTimeStr());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			if (itemDate != null) {
				cal.setTime(itemDate);
			}
			// A file whose date failed to parse always starts a new header, built from a null
			// date.
			if (curDate != null && itemDate != null
					&& isSameDay(itemDate, curDate)) {
				// add the item to current stack
				int num_cols = mContext.getResources().getInteger(
						com.perfectmemory.camera.R.integer.netdisk_item_num_cols);
				// A full row is pushed and a new one is started with the current file, so rows
				// hold at most num_cols files.
				if (curViewItemStacks.files.size() == num_cols) {
					// create a new stack
					newList.add(curViewItemStacks);
					curViewItemStacks = new GroupViewItem(org_item);
				} else {
					// add to current stack
					curViewItemStacks.addFile(org_item);
				}
			} else {
				if (null != curViewItemStacks) {
					newList.add(curViewItemStacks);
				}

				// create a new header
				GroupViewItem viewItem = new GroupViewItem();
				viewItem.type = 1;
				viewItem.date = StringUtil2.getDateStr(mContext, itemDate);
				newList.add(viewItem);
				curViewItemStacks = new GroupViewItem(org_item);
				curDate = itemDate;
			}
		}
		// Flushes the last open row, which the loop only pushes when a later file needs a new row
		// or header.
		if (null != curViewItemStacks) {
			newList.add(curViewItemStacks);
		}
		return newList;
	}
	
	@Override
	protected void absLoadRealData(final int cur_page, final int page_size) {
		// Each page result is handed to onFetchRealData together with the page it was asked for.
		mNetdisk.findFileAllList(1, cur_page, page_size, new NetDiskController.OnFindFileAllListListener() {
			
			@Override
			public void onFindFileAllList(int code, List<NetdiskFile> list, int totalCnt) {
				onFetchRealData(code, list, cur_page, totalCnt);
			}
		});
	}
	
	/**
	 * Posted with a delay by the scroll callback to slide the indexer bar out.
	 */
	public class ScrollBarFade implements Runnable {
		public void run() {
			CommonAnimation.popPushRightView1(rl_indexer_bar, false);
		}
	}

	/**
	 * Posted with a delay to hide the section label after a drag.
	 */
	public class DateFade implements Runnable {
		public void run() {
			rl_indexer_container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses y values despite the X names; getY is relative to the thumb, so the delta is how far
	 * the finger has moved from the point it grabbed, and moving the thumb by that amount keeps
	 * that point under the finger.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		float barHeight = lv_list.getHeight();
		int iCurrentX = (int) event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isScrollBarTouch = true;
			mPreviousX = iCurrentX;
			v.setSelected(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int iPreviousX = v.getLeft();
			int iTop = v.getTop();
			int iDeltX = iCurrentX - mPreviousX;
			// A move that would put the top above zero or past the list height is dropped, so the
			// thumb stays inside the list.
			if ((iTop + iDeltX) > barHeight || (iTop + iDeltX) < 0) {
				iDeltX = 0;
			}
			v.layout(iPreviousX, iTop + iDeltX, v.getWidth() + iPreviousX,
					v.getHeight() + iTop + iDeltX);
			/*
			 * Map the bottom edge of the thumb to a relative list position.
			 */
			int iNewPosY = v.getTop() + v.getHeight();
			int sectionPosition = (int) (iNewPosY
					/(barHeight-v.getHeight())*sectionscout);
			// mScrollCompleted is set by the scroll callback and cleared by scrollTo, so there is
			// at most one jump per scroll event.
			if (mScrollCompleted) {
				scrollTo(iNewPosY/(barHeight-v.getHeight()));
			}
			break;
		case MotionEvent.ACTION_UP:
			isScrollBarTouch = false;
			v.setSelected(false);
			break;
		}
		// Consumes every event so the list under the thumb does not react to the drag.
		return true;
	}
	
	/**
	 * Interpolates inside the target section: starts 0, 10, 20, 30, nCount 40 and position 0.6
	 * give section 2 spanning 20 to 30 over fractions 0.5 to 0.75, so index 20 + 10 × 0.1 / 0.25 =
	 * 24.
	 */
	private void scrollTo(float position) {
		int index = 0;
		int section = 0;
		int nPrevSection = 0;
		int nPrevPos = 0;
		int nNextSecPosition = 0;
		int nNextSection = 0;
		int nNextPos = 0;
		float fPrev = 0, fNext = 0;
		int nCount = mIndexer.getmCount();
		mScrollCompleted = false;
		Object[] sections = mIndexer.getSections();
		if (sections != null && sections.length > 1) {

			/*
			 * Get section & positon between exact section.
			 */
			int nSections = sections.length;
			section = (int) (nSections * position);
			// The bottom-edge fraction can go past 1, so the section is clamped to the last one.
			if (section >= nSections) {
				section = nSections - 1;
			}
			int nSecPosition = mIndexer.getPositionForSection(section);
			nPrevPos = nSecPosition;
			nPrevSection = section;
			nNextPos = nCount;
			nNextSection = section + 1;
			if (section < nSections - 1) {
				nNextSecPosition = mIndexer.getPositionForSection(section + 1);
				nNextPos = nNextSecPosition;
			}
			// An empty section shares its start with the next one, so the search walks back to the
			// nearest section that starts elsewhere and uses it as the lower bound.
			if (nNextPos == nSecPosition) {
				// look back for the nearest section with a different position
				int nPrev = section;
				while (nPrev > 0) {
					nPrev--;
					int nPos = mIndexer.getPositionForSection(nPrev);
					if (nPos != nSecPosition) {
						nPrevPos = nPos;
						nPrevSection = nPrev;
						section = nPrev;
						break;
					}
				}
			}
			// Skips later sections that start at the same position as the next section, so fNext
			// marks the last of them.
			for (index = nNextSection + 1; index < nSections; index++) {
				int nPos = mIndexer.getPositionForSection(index);
				if (nPos != nNextPos) {
					break;
				}
				nNextSection++;
			}
			fPrev = (float) nPrevSection / nSections;
			fNext = (float) nNextSection / nSections;
			index = nPrevPos + (int) ((nNextPos - nPrevPos) * (position - fPrev) / (fNext - fPrev));
			if (index > nCount - 1) {
				index = nCount - 1;
			}
			lv_list.setIndexerSection(index);
		} else {
			index = (int) (nCount * position);
			section = -1;
			lv_list.setIndexerSection(index);
		}

		// The label is only shown when a real section was chosen; the single-section path sets
		// section to -1.
		if (section >= 0) {

			mSectionText = sections[section].toString();
			rl_indexer_container.setVisibility(View.VISIBLE);
			tv_indexer.setText("" + mSectionText);
		}

	}
	/**
	 * Starts the adapter's group animation if the adapter exists.
	 */
	public void startAnim(Context mContext) {
		if(mNetdiskFileAdapter != null){
			mNetdiskFileAdapter.startGroupAnim();
		}
	}
}
