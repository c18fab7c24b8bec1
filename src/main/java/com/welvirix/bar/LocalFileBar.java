/*
 * Shows local photos and videos, found through the MediaStore, as a list grouped by day, with an
 * optional draggable scroll thumb. A background task queries video rows and then image rows. It
 * keeps files by extension and by an optional path substring, builds a folder-to-files map plus a
 * flat list sorted newest first, reports the map to a listener and passes the list to
 * onFetchRealData. genUiList turns such a list into day header rows and rows of up to a configured
 * number of files. Adapter selection events go to listeners, and a day callback works out whether
 * every file of that day is selected. In debug builds the thumb is wired up: onIndexer positions
 * it, and onTouch drags it and jumps the list through scrollTo.
 */
package com.welvirix.bar;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvirix.adapter.ListEditController;
import com.welvirix.adapter.LocalFileAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A grouped list of File items that also handles touches on its own scroll thumb.
 */
public class LocalFileBar extends GroupListBar<File> implements
		ListEditController, View.OnTouchListener {
	private static final String TAG = "LocalFileBar";

	/**
	 * The constructor's adapter, cast back from getAdapter so its listener setters can be reached.
	 */
	private LocalFileAdapter mLocalFileAdapter;
	private OnGetDataListener mOnGetDataListener;
	private SelectCountListener mSelectedCountListener;
	/**
	 * Maps each parent folder's absolute path to the files found in it; a load that queries
	 * MediaStore replaces it.
	 */
	HashMap<String, ArrayList<File>> map = new HashMap<String, ArrayList<File>>();
	/**
	 * The allFiles label comes first, then each parent folder path in the order first seen;
	 * isSameFile searches it linearly.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	/**
	 * Set once the first file has gone to GetBlurImageListener; nothing here resets it, so only
	 * one file is ever sent.
	 */
	boolean isGetImage = false;

	private GetBlurImageListener mGetBlurImageListener;

	ViewGroup ll_msg_click_bg;
	private View.OnClickListener mOnClickHead;
	
	private PullToRefreshListView lv_list;
	private String mSectionText;

	private ImageView iv_scroll_bar;
	int areaLeft, areaRight;
	/**
	 * Holds the Y coordinate from ACTION_DOWN; onTouch measures drag deltas against it.
	 */
	private int mPreviousX ;
	/**
	 * True from ACTION_DOWN to ACTION_UP on the thumb; while true, onIndexer leaves the thumb
	 * where the finger put it.
	 */
	private boolean isScrollBarTouch;
	

	private int mThumbY;
	/**
	 * Set by each onIndexer callback and cleared by scrollTo, so a drag jumps the list at most
	 * once per list scroll callback.
	 */
	private boolean mScrollCompleted;
	/**
	 * Section count cached in onIndexer; onTouch reads it.
	 */
	private int sectionscout;
	private int mIndex;
	
	
	public LocalFileBar(Context ct) {
		super(ct, new LocalFileAdapter(ct));
		allFiles = ct.getResources().getString(R.string.all_image_files);
		mLocalFileAdapter = (LocalFileAdapter) getAdapter();
		mLocalFileAdapter
				.setSelectedCountListener(new LocalFileAdapter.SelectedCountListener() {
					@Override
					public void getSelectedCount(int count) {
						if (mSelectedCountListener != null)
							mSelectedCountListener.getSelectedCount(count);
					}
				});
		mLocalFileAdapter
				.setSelecteTheDayListener(new LocalFileAdapter.SelecteTheDayListener() {

					@Override
					public void getTheDay(GroupViewItem data,boolean isSelect) {
						setTheDaySelection(data, isSelect);
					}
				});
		// Loading tips and paging are handled by this helper; the reverse variant is chosen here.
		setAsyncHelper(new DefaultListAsyncHelperReverse(ct,
				R.string.AsyncHelper_tips5));
		setDaySelection(new setDaySelectionListener() {
			
			@Override
			public List<GroupViewItem> makeTheDaySelected(GroupViewItem data,
					List<GroupViewItem> mUiData,int pos) {
				// Finds the day header whose date text matches the first file of the given row,
				// then collects the rows after it until one is not type 2.
				List<GroupViewItem> mData=new ArrayList<GroupViewItem>();
				int loc=0;
				String time = "";
				// If the row has no files, the exception is swallowed and time keeps its initial
				// value.
				try {
					File f = (File) data.files.get(0);
					Date date = new Date(f.lastModified());
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					time = StringUtil2.getDateStr(mContext, date);
				} catch (Exception e) {
				}

				// Every matching header is scanned, and loc ends at the last match.
				for (int i = 0; i < mUiData.size(); i++) {
					// collect the file rows (type 2) that follow this day's header
					if (time.equals(mUiData.get(i).date)) {
						loc=i;
						for(int position =i+1 ; position<mUiData.size() && 2 == mUiData.get(position).type ;position++){
							mData.add(mUiData.get(position));
						}
					}
				}

				// Returns null when no file rows follow the header or they hold no selection
				// flags. Otherwise the header is marked selected only if all flags are true: flags
				// true, true, false give total 2 of 3, so false.
				if (mData.size() == 0) {
					mUiData = null;
				} else {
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
						total += isTheDaySelect.get(i);
					}
					if (isTheDaySelect.size() == 0) {
						mUiData = null;
					} else {
						if (total == isTheDaySelect.size()) {
							mUiData.get(loc).isTheDateSelected = true;
						} else {
							mUiData.get(loc).isTheDateSelected = false;
						}
					}
				}
				return mUiData;
			};
		});
		
		
		// The custom thumb and indexer bar are set up only in debug builds; otherwise the list
		// keeps its default scroll bars.
		if (ActivityUtil.isDebugVersion()) {
			// 滑动条
			lv_list = getLv_list();
			lv_list.setVerticalScrollBarEnabled(false);
			lv_list.setHorizontalScrollBarEnabled(false);
			iv_scroll_bar = getIv_scroll_bar();
	
			// 强制显示indexer
			rl_indexer_bar.setVisibility(View.VISIBLE);
			iv_scroll_bar.setOnTouchListener(this);
			mScrollFade = new ScrollBarFade();
			mDateFade = new DateFade();
	
			lv_list.setOnIndexerListener(new PullToRefreshListView.OnIndexerListener() {
	
				@Override
				public void onIndexer(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
	
					if (view != null && mIndexer != null) {
						// Returns when every item is visible; this also prevents the division
						// below from dividing by zero.
						if (totalItemCount - visibleItemCount <= 0) {
							return;
						}
	
						// Maps the first visible item to a thumb offset in integer math: list
						// 1000px, thumb 100px, first 20, total 120, visible 20 gives 900*20/100 =
						// 180.
						mThumbY = ((lv_list.getHeight() - iv_scroll_bar
								.getHeight()) * firstVisibleItem)
								/ (totalItemCount - visibleItemCount);
						mScrollCompleted = true;
	
						sectionscout = mIndexer.getSections().length;
						lv_list.getWidth();
	
						iv_scroll_bar.getLeft();
						iv_scroll_bar.getTop();
						iv_scroll_bar.getRight();
						iv_scroll_bar.getBottom();
	
						// While dragging, the margin is pinned to the current top so the next
						// layout pass does not snap the thumb away from the finger.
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
	
						mIndexer.getSectionForPosition(firstVisibleItem);
	
						// Brings the indexer bar back with the slide animation if an earlier fade
						// hid it.
						if (rl_indexer_bar.getVisibility() == View.INVISIBLE) {
							rl_indexer_bar.setVisibility(View.VISIBLE);
							CommonAnimation.popPushRightView1(rl_indexer_bar,
									true);
						}
	
						// Each callback cancels and re-posts the fades, so the bar hides 1000 ms
						// and the date bubble 800 ms after the last scroll event.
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
			});
		}
	}

	public void setOnGetDataListener(OnGetDataListener ls) {
		this.mOnGetDataListener = ls;
	}

	public void setSelectCountListener(SelectCountListener ls) {
		this.mSelectedCountListener = ls;
	}

	public void setOnGetBlurImageListener(GetBlurImageListener ls) {
		mGetBlurImageListener = ls;
	}

	AsyncInitData mAsyncInitData;

	/**
	 * Asks the media scanner to index one path; the completion callback only logs.
	 */
	private void scanFile(Context ct, String path) {
		MediaScannerConnection.scanFile(ct, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("TAG", "Finished scanning " + path);
					}
				});
	}

	/**
	 * Scans every entry of the directory at path; path must be an existing directory, because the
	 * listFiles result is used directly.
	 */
	private void updateGallery(Context ct, String path) {
		File file = new File(path);
		String[] filename = new String[file.listFiles().length];
		for (int i = 0; i < file.listFiles().length; i++) {
			filename[i] = file.listFiles()[i].getAbsolutePath();
		}
		MediaScannerConnection.scanFile(ct, filename,
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}

	/**
	 * Sorts newest first by last-modified time. The long difference is reduced to its sign,
	 * because casting it to int could overflow and flip the order.
	 */
	private void sortMediaListByDate(List<File> list) {
		Comparator<File> comp = new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long result = rhs.lastModified() - lhs.lastModified();
				return result > 0 ? 1 : result < 0 ? -1 : 0;
			}
		};
		Collections.sort(list, comp);
	}

	/**
	 * Compares calendar day in the default time zone through the Date getters; a null argument
	 * gives false.
	 */
	private boolean isSameDay(Date left, Date right) {
		if (left == null || right == null) {
			return false;
		}
		return left.getYear() == right.getYear()
				&& left.getMonth() == right.getMonth()
				&& left.getDate() == right.getDate();
	}

	/**
	 * Input must be sorted newest first, so each day is contiguous. Example with 3 columns and
	 * files f1 to f5 on one day, then f6 on the day before: header A, [f1 f2 f3], [f4 f5], header
	 * B, [f6]. When a row is full, the next file starts a new row under the same header.
	 */
	@Override
	public List<GroupViewItem> genUiList(List<File> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		Date cur_date = null;

		GroupViewItem item_stacks = null;

		for (int i = 0; i < list.size(); i++) {
			File org_item = list.get(i);
			// Only the first file of the first list processed is handed to the blur listener.
			if (isGetImage == false && mGetBlurImageListener != null) {
				mGetBlurImageListener.getImage(org_item);
				isGetImage = true;
			}
			Date date = new Date(org_item.lastModified());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			if (cur_date != null && date != null && isSameDay(date, cur_date)) {
				int num_cols = mContext.getResources().getInteger(
						R.integer.netdisk_item_num_cols);

				if (item_stacks.files.size() == num_cols) {
					newList.add(item_stacks);
					item_stacks = new GroupViewItem(org_item);
				} else {

					item_stacks.addFile(org_item);
				}
			} else {
				if (item_stacks != null) {
					newList.add(item_stacks);
				}

				// Day header row: type 1, carrying only the date text that the day selection
				// callback matches against.
				GroupViewItem viewItem = new GroupViewItem();
				viewItem.type = 1;
				viewItem.date = StringUtil2.getDateStr(mContext, date);
				newList.add(viewItem);

				item_stacks = new GroupViewItem(org_item);
				cur_date = date;
			}
		}

		// The last open row is added after the loop; an empty input gives an empty list.
		if (item_stacks != null) {
			newList.add(item_stacks);
		}

		return newList;
	}

	/**
	 * Case-insensitive suffix match on the whole path: "DCIM/IMG.JPG" passes, "a.jpeg" does not;
	 * null gives false.
	 */
	private boolean isSupportFileType(String filePath) {
		if (filePath != null) {
			String matchPath = filePath.toLowerCase(Locale.getDefault());
			if (matchPath.matches(".*\\.mp4") || matchPath.matches(".*\\.jpg")
					|| matchPath.matches(".*\\.png")
					|| matchPath.matches(".*\\.mov")
					|| matchPath.matches(".*\\.bmp")) {
				return true;
			}
		}
		return false;
	}

	String allFiles;
	List<File> files_orglist;
	ContentObserver co;
	/**
	 * Only column 0, the file path, is read from each cursor row.
	 */
	static final String[] PROJECTION = new String[] { MediaStore.Video.Media.DATA };
	/**
	 * Keeps video rows whose size is over 10000 bytes.
	 */
	static final String SELECTION = "(" + MediaStore.Video.Media.SIZE + " > 10000)";
	/**
	 * Substring filter set through setPath: a row is kept only if its path contains it; when
	 * empty, no filter applies.
	 */
	private String filePath;

	private class AsyncInitData extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// If refreshNew supplied a list, both queries are skipped and only sorting happens;
			// map and fileName then keep their earlier contents.
			List<File> list = files_orglist;
			if (list == null) {
				list = new ArrayList<File>();
				files_orglist = list;
				map = new HashMap<String, ArrayList<File>>();
				fileName = new ArrayList<String>();
				fileName.add(allFiles);
				Cursor cur = null;

				// The cursor's sort order does not matter, as sortMediaListByDate reorders the
				// list afterwards.
				cur = mContext.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						PROJECTION, SELECTION, null,
						MediaStore.Video.Media.DATE_MODIFIED);
				while (cur.moveToNext()) {
					String path = cur.getString(0);
					if (isSupportFileType(path)) {
						if (!TextUtils.isEmpty(filePath)) {
							if (!path.contains(filePath))
								continue;
						}

						File file = new File(path);
						if (file != null && file.exists() && file.isFile()) {
							// The first file seen in a folder registers the folder in fileName and
							// map; later files from it are appended to its map entry.
							if (isSameFile(file.getParentFile()
									.getAbsolutePath()) == false) {
								fileName.add(file.getParentFile()
										.getAbsolutePath());
								ArrayList<File> temp = new ArrayList<File>();
								temp.add(file);
								map.put(file.getParentFile().getAbsolutePath(),
										temp);
							} else {
								if (map.get(file.getParentFile()
										.getAbsolutePath()) != null)
									map.get(file.getParentFile()
											.getAbsolutePath()).add(file);
							}
							list.add(file);
						}
						Log.d(TAG, path);
					}
				}
				cur.close();

				// Only index 0 is read, so the repeated and date columns are fetched but not used.
				String[] projection_image = {
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DATE_ADDED,
						MediaStore.Images.Media.DATE_MODIFIED,
						MediaStore.Images.Media.DATE_TAKEN };
				cur = mContext.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection_image, null, null,
						MediaStore.Video.Media.DATE_MODIFIED);
				while (cur.moveToNext()) {
					String path = cur.getString(0);
					if (isSupportFileType(path)) {
						if (!TextUtils.isEmpty(filePath)) {
							if (!path.contains(filePath))
								continue;
						}

						File file = new File(path);
						if (file != null && file.exists() && file.isFile()) {
							if (isSameFile(file.getParentFile()
									.getAbsolutePath()) == false) {
								fileName.add(file.getParentFile()
										.getAbsolutePath());
								ArrayList<File> temp = new ArrayList<File>();
								temp.add(file);
								map.put(file.getParentFile().getAbsolutePath(),
										temp);
							} else {
								if (map.get(file.getParentFile()
										.getAbsolutePath()) != null)
									map.get(file.getParentFile()
											.getAbsolutePath()).add(file);
							}
							list.add(file);
						}
						Log.d(TAG, path);
					}
				}
				cur.close();
			}

			if (list != null) {
				sortMediaListByDate(list);
			}
			// Passes through the page number given to execute, which onPostExecute reports back as
			// the result.
			return params[0];
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (mOnGetDataListener != null) {
				mOnGetDataListener.getData(fileName, map);
			}
			// Posted to the view's queue and passing the full list size as the total, so
			// everything loads as a single page. The run keeps this task's list, as a newer load
			// clears files_orglist meanwhile.
			final List<File> loaded = files_orglist;
			getContentView().post(new Runnable() {
				@Override
				public void run() {
					onFetchRealData(1, loaded,
							result, loaded.size());
				}
			});

		}
	}

	@Override
	protected void absLoadRealData(int cur_page, int page_size) {
		// Clears the list so the new task queries MediaStore again, and cancels any running task.
		// page_size is not used.
		files_orglist = null;
		if (mAsyncInitData != null)
			mAsyncInitData.cancel(true);
		mAsyncInitData = new AsyncInitData();
		mAsyncInitData.execute(cur_page);
	}

	public interface OnGetDataListener {
		public void getData(ArrayList<String> fileName,
				HashMap<String, ArrayList<File>> map);
	}

	public interface SelectCountListener {
		public void getSelectedCount(int count);
	}

	public interface GetBlurImageListener {
		public void getImage(File file);
	}

	/**
	 * Inflates the header bar and applies fonts. The click listener is attached here if already
	 * set, and setOnClickHeadBarListener covers the opposite order.
	 */
	private View initHeadView() {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.bar_add_other_file, null);
		FontManager.changeFonts(convertView);
		ll_msg_click_bg = (ViewGroup) convertView
				.findViewById(R.id.ll_msg_click_bg);
		if (mOnClickHead != null)
			ll_msg_click_bg.setOnClickListener(mOnClickHead);
		return convertView;
	}

	public void setOnClickHeadBarListener(View.OnClickListener ls) {
		this.mOnClickHead = ls;
		if (ll_msg_click_bg != null)
			ll_msg_click_bg.setOnClickListener(mOnClickHead);
	}

	

	/**
	 * Drags the thumb vertically. ACTION_DOWN records the start, ACTION_MOVE moves the view and
	 * may jump the list, and ACTION_UP fixes the position. Always returns true to consume the
	 * gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float totalHeight = lv_list.getHeight();
		RelativeLayout.LayoutParams lp;
		// Named X but holds the Y coordinate, relative to the thumb view.
		int iCurrentX = (int) event.getY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			isScrollBarTouch = true;
			mPreviousX = iCurrentX;
			v.setSelected(true);
			break;
		case MotionEvent.ACTION_UP:

			// v.layout alone is undone by the next layout pass; copying the top into the margin
			// keeps the thumb where it was dropped.
			lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			lp.topMargin = v.getTop();
			v.setLayoutParams(lp);
			isScrollBarTouch = false;
			v.setSelected(false);
			break;
		case MotionEvent.ACTION_MOVE:

			int iLeft = v.getLeft();
			int iTop = v.getTop();

			
			int iDeltX = iCurrentX - mPreviousX;

			// A move that would put the top above 0 or below the list height is dropped rather
			// than clamped.
			if (iTop + iDeltX > totalHeight || (iTop + iDeltX) < 0) // bar_line 滑动边界
				iDeltX = 0;

			v.layout(iLeft, iTop + iDeltX, iLeft + v.getWidth(),
					iTop + v.getHeight() + iDeltX);

			// Top plus 10px, taken as a fraction of the free track: list 1000px, thumb 100px, top
			// 440 gives 450/900 = 0.5.
			int position = v.getTop() + 10;
			final float y = event.getY();
			int sectionPosition = (int) (position / (totalHeight - v
					.getHeight()) * sectionscout);
			// The list is jumped only if onIndexer has run since the last jump.
			if (mScrollCompleted) {
				scrollTo(position / (totalHeight - v.getHeight()));

			}
			break;
		}
		return true;
	}

	/**
	 * Turns a track fraction into an item position through the indexer sections. Example: 4
	 * sections, position 0.6, section 2 starting at item 30 and section 3 at 45. fPrev is 0.5,
	 * fNext 0.75 and dp 15, so the target is 30 + 15*0.1/0.25 = 36.
	 */
	private void scrollTo(float position) {
		System.out.println("float position: "+position);
		final int count = mIndexer.getmCount();
		mScrollCompleted = false;
		final Object[] sections = mIndexer.getSections();
		int sectionIndex = -1;
		if (sections != null && sections.length > 1) {
			final int nSections = sections.length;
			// A fraction of 1 or more would index past the last section, so it is clamped.
			int section = (int) (nSections * position);
			if (section >= nSections) {
				section = nSections - 1;
			}
			
			sectionIndex = section;

			final int index = mIndexer.getPositionForSection(section);

			int nextIndex = count;
			int prevIndex = index;
			int prevSection = section;
			int nextSection = section + 1;
			if (section < nSections - 1) {
				nextIndex = mIndexer.getPositionForSection(section + 1);
			}

			// Find the previous index, in case the assigned section
			// has no items
			if (nextIndex == index) {
				for (int i = section - 1; i >= 0; i--) {
					prevIndex = mIndexer.getPositionForSection(i);
					if (prevIndex != index) {
						prevSection = i;
						sectionIndex = i;
						break;
					}
				}
			}

			// Find the next index, in case the assigned indexer belongs to
			// a
			// section with no items
			for (int i = nextSection + 1; i < nSections; i++) {
				if (mIndexer.getPositionForSection(i) != nextIndex) {
					break;
				}
				nextSection = i;
			}

			final float fPrev = (float) prevSection / nSections;
			final float fNext = (float) nextSection / nSections;

			final int dp = nextIndex - prevIndex;

			int scrollTo = prevIndex + (int) (dp * (position - fPrev) / (fNext - fPrev));
			// Clamped to the last item, since interpolation near the end can reach count.
			if (scrollTo > count - 1) {
				scrollTo = count - 1;
			}
			
			mIndex=scrollTo;
			lv_list.setIndexerSection(scrollTo);
		} else {
			// With fewer than two sections the position is plain proportion: 50 items at 0.5 gives
			// 25.
			int scrollTo = (int) (count * position);
			lv_list.setIndexerSection(scrollTo);
		}

		// Shows the section label bubble; DateFade hides it again.
		if (sectionIndex >= 0) {
			mSectionText = sections[sectionIndex].toString();

			rl_indexer_container.setVisibility(View.VISIBLE);
			tv_indexer.setText("" + mSectionText);
		}
	}

	ScrollBarFade mScrollFade;
	DateFade mDateFade;

	/**
	 * Posted from onIndexer to hide the section label bubble.
	 */
	public class DateFade implements Runnable {
		public void run() {
			rl_indexer_container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Posted from onIndexer to slide the indexer bar out.
	 */
	public class ScrollBarFade implements Runnable {
		public void run() {
			CommonAnimation.popPushRightView1(rl_indexer_bar, false);
		}
	}

	/**
	 * Linear search of folder paths seen so far; name must be non-null.
	 */
	private boolean isSameFile(String name) {
		for (int i = 0; i < fileName.size(); i++) {
			if (name.equals(fileName.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands over a ready list; if files_orglist is still set when AsyncInitData runs, the
	 * MediaStore queries are skipped.
	 */
	public void refreshNew(ArrayList<File> files) {
		files_orglist= files;
		refreshAllData();
	}

	/**
	 * Takes effect on the next load that queries MediaStore.
	 */
	public void setPath(String path) {
		filePath=path;
	}
}
