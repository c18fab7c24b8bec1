/*
 * Lists local photos and videos from the MediaStore as a day-grouped grid, newest first.
 * absLoadRealData queries the video and image tables, keeps existing files with a supported
 * extension, sorts them by modification time and hands them to onFetchRealData; genUiList then
 * builds date headers and rows. In debug builds the constructor replaces the list's scroll bars
 * with a draggable thumb: scrolling the list moves the thumb (onIndexer), dragging the thumb
 * scrolls the list (onTouch then scrollTo), and the two Runnables hide the bar and the date
 * callout after a delay. mScrollCompleted links the two directions, so a drag triggers at most one
 * scrollTo per list scroll update.
 */
package com.welvirix.bar;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirix.adapter.GroupListLocalFileAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.font.FontManager;
import com.welvirix.uihelper.DefaultListAsyncHelperReverse;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.StringUtil2;
import com.zenlaren.models.GroupViewItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupListLocalFileBar extends GroupListBar<File> implements
		ListEditController, View.OnTouchListener {

	private final static String TAG = "GroupListLocalFileBar";
	int areaLeft;
	int areaRight;
	ViewGroup ll_msg_click_bg;
	private View.OnClickListener mOnClickHead;
	/**
	 * True between ACTION_DOWN and ACTION_UP on the thumb; while set, list scrolling leaves the
	 * thumb where the finger put it.
	 */
	private boolean isScrollBarTouch;
	private PullToRefreshListView lv_list;
	private ImageView iv_scroll_bar;
	private int mPreviousX;
	/**
	 * Thumb top margin derived from the list's scroll position in onIndexer.
	 */
	private int mThumbY;
	/**
	 * Set by each list scroll update and cleared by scrollTo, so thumb moves cannot queue a new
	 * scroll before the list has moved.
	 */
	private boolean mScrollCompleted;
	/**
	 * Number of indexer sections, cached on each scroll update.
	 */
	private int sectionscout;
	
	ScrollBarFade mScrollFade;
	DateFade mDateFade;
	private int mIndex;
	private String mSectionText;

	public GroupListLocalFileBar(Context ct) {
		super(ct, new GroupListLocalFileAdapter(ct));
		setAsyncHelper(new DefaultListAsyncHelperReverse(ct,
				R.string.AsyncHelper_tips1));
		// The custom thumb and indexer bar are only set up in debug builds; otherwise the list
		// keeps its default scroll behaviour and the onTouch fields stay null.
		if(ActivityUtil.isDebugVersion()){
			lv_list = getLv_list();
			lv_list.setVerticalScrollBarEnabled(false);
			lv_list.setHorizontalScrollBarEnabled(false);
			iv_scroll_bar = getIv_scroll_bar();
			rl_indexer_bar.setVisibility(View.VISIBLE);
			iv_scroll_bar.setOnTouchListener(this);
			mScrollFade = new ScrollBarFade();
			mDateFade = new DateFade();
			lv_list.setOnIndexerListener(new PullToRefreshListView.OnIndexerListener() {
				
				@Override
				public void onIndexer(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (view == null) {
						return;
					}
					if (mIndexer == null) {
						return;
					}
					// Nothing to scroll when all items fit; this also keeps the division below
					// from dividing by zero.
					if ((totalItemCount - visibleItemCount) <= 0) {
						return;
					}
					// Maps the first visible item into the track; e.g. list 1000 px, thumb 100 px,
					// first item 20, 110 items, 10 visible give 900*20/100 = 180 px. Multiplying
					// before dividing keeps the int result from truncating to 0.
					mThumbY = (int) ((lv_list.getHeight() - iv_scroll_bar
							.getHeight()) * (firstVisibleItem) / (totalItemCount - visibleItemCount));
					mScrollCompleted = true;
					
					sectionscout = mIndexer.getSections().length;
					int w = lv_list.getWidth();
					float wleft = iv_scroll_bar.getLeft();
					float ht = iv_scroll_bar.getTop();
					float wPi = iv_scroll_bar.getRight();
					float paBo = iv_scroll_bar.getBottom();

					// During a drag the thumb's current top is written back to its layout params,
					// so the next layout pass does not snap it back to the scroll-derived
					// position.
					if (isScrollBarTouch) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar
								.getLayoutParams();
						lp.topMargin = iv_scroll_bar.getTop();
						iv_scroll_bar.setLayoutParams(lp);
					} else {
						if (mThumbY != 0) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_scroll_bar
									.getLayoutParams();
							lp.topMargin = mThumbY;
							iv_scroll_bar.setLayoutParams(lp);
						}
					}
					
					// Get the current section
					int section = mIndexer
							.getSectionForPosition(firstVisibleItem);
					// An indexer bar hidden by ScrollBarFade is shown again with the slide
					// animation when scrolling resumes.
					if (rl_indexer_bar.getVisibility() == View.INVISIBLE) {
						rl_indexer_bar.setVisibility(View.VISIBLE);
						CommonAnimation.popPushRightView1(rl_indexer_bar, true);
					}
					if (isScrollBarTouch) {
						rl_indexer_bar.removeCallbacks(mScrollFade);
						rl_indexer_bar.postDelayed(mScrollFade, 1000);
						// Remove any pending date fade and post it again
						// so the date callout hides after the delay
						rl_indexer_bar.removeCallbacks(mDateFade);
						rl_indexer_bar.postDelayed(mDateFade, 800);
					}
					// Each scroll event restarts the 1000 ms timer, so the bar slides out one
					// second after the last scroll.
					rl_indexer_bar.removeCallbacks(mScrollFade);
					rl_indexer_bar.postDelayed(mScrollFade, 1000);
				}
			});
		}
	}
	
	

	/**
	 * Sorts newest first; the long difference is reduced to its sign rather than cast to int, so
	 * large gaps between timestamps cannot overflow the result.
	 */
	private void sortMediaListByDate(List<File> list) {
		Comparator<File> comp = new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				long result = rhs.lastModified() - lhs.lastModified();
				return result > 0 ? 1 : result < 0 ? -1 : 0;
			}
		};
		Collections.sort(list, comp);// 排序
	}

	/**
	 * Compares year, month and day of month in the default time zone; time of day is ignored and a
	 * null date gives false.
	 */
	private boolean isSameDay(Date left, Date right) {
		if (left != null && right != null && left.getYear() == right.getYear()
				&& left.getMonth() == right.getMonth()
				&& left.getDate() == right.getDate()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<GroupViewItem> genUiList(List<File> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		Date curDate = null;
		GroupViewItem curViewItemStacks = null;
		for (int i = 0; i < list.size(); i++) {
			File org_item = list.get(i);
			Date itemDate = new Date(org_item.lastModified());

			Calendar cal = Calendar.getInstance();
			cal.setTime(itemDate);
			if (curDate != null && itemDate != null
					&& isSameDay(itemDate, curDate)) { // 添加到当前的item
				int num_cols = mContext.getResources().getInteger(
						R.integer.num_cols);// 每行显示的图片个数
				if (curViewItemStacks.files.size() == num_cols) {
					// 每天的item已够，新建一个item
					newList.add(curViewItemStacks);
					curViewItemStacks = new GroupViewItem(org_item);
				} else {
					curViewItemStacks.addFile(org_item);
				}
			} else { // 先更新现有item使有，再新建一个item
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
		if (curViewItemStacks != null) {
			newList.add(curViewItemStacks);
		}
		return newList;
	}
	
	/**
	 * The whole lower-cased path must end in one of the five extensions, e.g. "DCIM/A.MP4" becomes
	 * "dcim/a.mp4" and matches; null gives false.
	 */
	private boolean isSupportFileType(String filePath){
		if(filePath != null){
			String matchPath = filePath.toLowerCase(Locale.getDefault());
			if( matchPath.matches(".*\\.mp4") 
					|| matchPath.matches(".*\\.jpg")
					|| matchPath.matches(".*\\.png")
					|| matchPath.matches(".*\\.mov")
					|| matchPath.matches(".*\\.bmp"))
				return true;
		}
		
		return false;
	}
	
	/** The size must be greater than 10000*/
	final static String SELECTION = "(_size > 10000)";
	/**
	 * Only the file path column is fetched, so getString(0) below reads the path.
	 */
	final static String[] PROJECTION = {MediaStore.Files.FileColumns.DATA};

	@Override
	protected void absLoadRealData(int cur_page, int page_size) {
		List<File> files_orglist = new ArrayList<File>();
        Cursor cur = mContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, SELECTION, null,
                MediaStore.Video.Media.DATE_MODIFIED);
        while (cur.moveToNext()) {
            String path = cur.getString(0);
            if(isSupportFileType(path)){                
                File file = new File(path);
                // Rows whose file no longer exists on disk, or is a directory, are skipped even
                // though the MediaStore still lists them.
                if (file.exists() && file.isFile()){
                	files_orglist.add(file);
                }
                Log.d(TAG, path);
            }
        }
        cur.close();
        
        cur = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, SELECTION, null,
                MediaStore.Images.Media.DATE_MODIFIED);
        while (cur.moveToNext()) {
            String path = cur.getString(0);
            if(isSupportFileType(path)){                
                File file = new File(path);
                if (file.exists() && file.isFile())
                	files_orglist.add(file);
                Log.d(TAG, path);
            }            
        }
        cur.close();
        
        sortMediaListByDate(files_orglist);
        onFetchRealData(1, files_orglist, cur_page, files_orglist.size());
	}
	
	/**
	 * The click listener is attached here if it was already set, and setOnClickHeadBarListener
	 * attaches it if the view exists first, so either call order works.
	 */
	private View initHeadView(){
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View convertView = layoutInflater.inflate(R.layout.bar_add_other_file, null);	
		FontManager.changeFonts(convertView);
		ll_msg_click_bg = (ViewGroup)convertView.findViewById(R.id.ll_msg_click_bg);
		if(mOnClickHead!=null)
			ll_msg_click_bg.setOnClickListener(mOnClickHead);

		return convertView;
	}
	
	public void setOnClickHeadBarListener(View.OnClickListener ls){
		mOnClickHead = ls;
		if(ll_msg_click_bg != null)
			ll_msg_click_bg.setOnClickListener(mOnClickHead);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float height = lv_list.getHeight();
		final int iMinY = 0;
		final float iMaxY = height - v.getHeight();
		int iCurrentX = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScrollBarTouch = true;
			mPreviousX = iCurrentX;
			v.setSelected(true);
			break;
		case MotionEvent.ACTION_UP:
			// On release the dropped position is copied into the layout params so the next layout
			// pass keeps the thumb there.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			lp.topMargin = v.getTop();
			v.setLayoutParams(lp);
			isScrollBarTouch = false;
			v.setSelected(false);
			break;
		case MotionEvent.ACTION_MOVE:
			int iLeft = v.getLeft();
			int iTop = v.getTop();
			int iDeltX = iCurrentX - mPreviousX;
			// A move that would push the top below 0 or past the list height is discarded,
			// freezing the thumb for that event.
			if (iTop + iDeltX > height || iTop + iDeltX < iMinY) {
				iDeltX = 0;
			}
			// layout() moves the thumb directly without a layout pass; ACTION_UP later makes the
			// position permanent.
			v.layout(iLeft, iTop + iDeltX, iLeft + v.getWidth(),
					iTop + v.getHeight() + iDeltX);

			int position = v.getTop() + 10;
			System.out.println(position + "," + event.getRawY() + ","
					+ v.getHeight());
			int y = (int) event.getY();
			// The scroll fraction is the thumb position over the track length; e.g. list 1000 px
			// and thumb 100 px give iMaxY 900, and a top of 440 gives position 450, fraction 0.5.
			int sectionPosition = (int) (position / iMaxY * sectionscout);
			if (mScrollCompleted) {
				scrollTo(position / iMaxY);
			}
			break;
		}
		return true;
	}
	/**
	 * Turns a 0..1 fraction into a list position through the indexer sections; e.g. 4 sections,
	 * fraction 0.6: section 2, prevIndex 30, nextIndex 50, fPrev 0.5, fNext 0.75, so index = 30 +
	 * 20*0.1/0.25 = 38. With fewer than two sections the fraction is scaled by the item count and
	 * the date callout is left unchanged.
	 */
	private void scrollTo(float position) {
		System.out.println("float position: "+position);

		int count = mIndexer.getmCount();
		mScrollCompleted = false;
		Object[] sections = mIndexer.getSections();
		int index = -1;
		int hitSection = -1;
		if (sections != null && sections.length > 1) {
			final int nSections = sections.length;
			int section = (int) (nSections * position);
			// A fraction of exactly 1.0 would give section nSections, one past the last.
			if (section >= nSections) {
				section = nSections - 1;
			}
			hitSection = section;
			int prevIndex = mIndexer.getPositionForSection(section);
			int prevSection = section;
			int nextIndex = count;
			int nextSection = section + 1;
			// Assume the next section is unique
			if (section < nSections - 1) {
				nextIndex = mIndexer.getPositionForSection(section + 1);
			}
			// Find the previous index if we're slapping up against the bottom of the list
			if (nextIndex == prevIndex) {
				// Walks back to the nearest earlier section whose start differs, so the
				// interpolation below spans a non-empty range.
				while (section > 0) {
					section--;
					prevIndex = mIndexer.getPositionForSection(section);
					if (prevIndex != nextIndex) {
						prevSection = section;
						hitSection = section;
						break;
					}
				}
			}
			// Find the next index, in case the assumed next index is not
			// unique. For instance, if there is no P, then request for P's
			// position actually returns Q's. So we need to look ahead to make
			// sure that there is really a Q at Q's position. If not, move
			// on to R.
			int nextNextSection = nextSection + 1;
			while (nextNextSection < nSections && mIndexer.getPositionForSection(nextNextSection) == nextIndex) {
				nextNextSection++;
				nextSection++;
			}
			// Get the fraction between the sections
			float fPrev = (float) prevSection / nSections;
			float fNext = (float) nextSection / nSections;
			index = prevIndex + (int) ((nextIndex - prevIndex) * (position - fPrev) / (fNext - fPrev));
			// Don't return a wrong index
			if (index > count - 1) {
				index = count - 1;
			}
			mIndex = index;
			lv_list.setIndexerSection(index);
		} else {
			index = (int) (count * position);
			lv_list.setIndexerSection(index);
		}
		// Update the small date callout
		if (hitSection >= 0) {
			// The callout shows the hit section's text; DateFade hides it again 800 ms after a
			// scroll update during a drag.
			mSectionText = sections[hitSection].toString();
			rl_indexer_container.setVisibility(View.VISIBLE);
			tv_indexer.setText("" + mSectionText);
		}
	}

	/**
	 * Slides the indexer bar out; posted 1000 ms after the latest scroll update.
	 */
	public class ScrollBarFade implements Runnable{

		@Override
		public void run() {
			CommonAnimation.popPushRightView1(rl_indexer_bar,false);
		}
		
	}
	
	/**
	 * Hides the date callout without animation.
	 */
	public class DateFade implements Runnable{
		@Override
		public void run() {
			rl_indexer_container.setVisibility(View.INVISIBLE);
		}
		
	}
}
