/*
 * Builds the day-grouped grid for a list of HTMLFile entries fetched by JsonFileListLoader. The
 * constructor picks a folder pattern from the current Wi-Fi SSID and wires two callbacks: the
 * adapter's day-header toggle goes to setTheDaySelection, and the day-selection listener works out
 * whether every file under a date header is selected. absLoadRealData starts an asynchronous fetch
 * whose result is passed to onFetchRealData, and genUiList turns that flat list into header and
 * row items. forceStopRefreshing sets a flag so that a fetch result still in flight is dropped,
 * and cancels the loader's tasks.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Context;

import com.welvirix.adapter.GroupListHTMLFileAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.util.StringUtil2;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.util.NetworkUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.GoProController.JsonFileListLoader;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupListJsonFileBar extends GroupListBar<HTMLFile> implements ListEditController {

	private final static String TAG = "GroupListHTMLFileBar";
	private Activity mCt;
	private JsonFileListLoader mListLoader;
	ArrayList<HTMLFile> mAllDataList;
	ArrayList<HTMLFile> mBufferData;
	CamInfoBar mDirectCamInfoBar;
	private boolean mForceStopRefreshing = false;
	/**
	 * Field initializers run after super(...) returns, so getAdapter() already yields the
	 * GroupListHTMLFileAdapter passed to super; the constructor body relies on this when it
	 * registers the day listener.
	 */
	private GroupListHTMLFileAdapter mGroupListHTMLFileAdapter = (GroupListHTMLFileAdapter) getAdapter();

	public GroupListJsonFileBar(Context ct) {
		super(ct, new GroupListHTMLFileAdapter(ct));
		String ssid = NetworkUtil
				.getCurrentWifiSSID(ct);
		String folderFilter = null;
		// The loader's folder regex is chosen from substrings of the SSID; any other network
		// leaves the filter null, and that null is passed to the loader as is.
		if (ssid.contains("Ghost") || ssid.contains("Stealth")) {
			folderFilter = ".*DRIFT/.*";
		} else if (ssid.contains("X1")) {
			folderFilter = ".*MEDIA/.*";
		}
		mListLoader = new JsonFileListLoader(folderFilter);
		setDaySelection(new GroupListBar.setDaySelectionListener() {

			@Override
			public List<GroupViewItem> makeTheDaySelected(GroupViewItem data,List<GroupViewItem> mUiData, int pos) {
				List<GroupViewItem> mData = new ArrayList<GroupViewItem>();  
				String time = "";
				try {
					HTMLFile mHTMLFile = (HTMLFile) data.files.get(0);
					Date date = new Date(mHTMLFile.getCreateTime());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					time = StringUtil2.getDateStr(mContext, date);
				} catch (Exception e) {

				}
				int loc = 0;
				// loc ends on the last header whose date matches; for that header, the rows after
				// it are gathered until an item whose type is not 2, such as the next header or
				// the end of the list.
				for (int i = 0; i < mUiData.size(); i++) {
					if (time.equals(mUiData.get(i).date)) {
						loc = i;
						// collect the rows (type 2) that follow the date header
						for (int j = (i + 1); j < mUiData.size()
								&& 2 == mUiData.get(j).type; j++) {
							mData.add(mUiData.get(j));
						}
					}
				}
				if (mData.size() == 0) {
					mUiData = null;
				} else {
					// The selection flags of all gathered rows are flattened into 1s and 0s so
					// that summing them counts the selected files.
					ArrayList<Integer> isTheDaySelect = new ArrayList<Integer>();
					for (GroupViewItem multi : mData) {
						for (int k = 0; k < multi.selections.size(); k++) {
							boolean bSelected = multi.selections.get(k);
							if (bSelected) {
								isTheDaySelect.add(1);
							} else {
								isTheDaySelect.add(0);
							}
						}
					}
					int total = 0;
					for (int k = 0; k < isTheDaySelect.size(); k++) {
						total = total + isTheDaySelect.get(k);
					}
					// Null is returned when the day has no rows or no flags; otherwise the header
					// is marked selected only if every flag is set, e.g. rows with flags
					// [true,true,true] and [true,false] give total 4 of 5, so false.
					if (isTheDaySelect.size() == 0) {
						mUiData = null;
					} else if (total == isTheDaySelect.size()) {
						mUiData.get(loc).isTheDateSelected = true;
					} else {
						mUiData.get(loc).isTheDateSelected = false;
					}
				}
				return mUiData;
			}
		});
		// A tap on a date header in the adapter selects or clears the whole day through the base
		// class.
		mGroupListHTMLFileAdapter.setSelecteTheDayListener(new GroupListHTMLFileAdapter.SelecteTheDayListener() {

			@Override
			public void getTheDay(GroupViewItem data, boolean isSelect) {
				GroupListJsonFileBar.this.setTheDaySelection(data, isSelect);
			}
		});
	}

	/**
	 * Compares year, month and day of month in the default time zone, ignoring time of day; a null
	 * date gives false.
	 */
	private boolean isSameDay(Date left, Date right) {
		if (left != null && right != null && left.getYear() == right.getYear() && left.getMonth() == right.getMonth()
				&& left.getDate() == right.getDate()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<GroupViewItem> genUiList(List<HTMLFile> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		Date curDate = null;
		GroupViewItem curViewItemStacks = null;
		for (int i = 0; i < list.size(); i++) {
			HTMLFile org_item = list.get(i);
			Date itemDate = new Date(org_item.getCreateTime());

			Calendar cal = Calendar.getInstance();
			cal.setTime(itemDate);
			if (curDate != null && itemDate != null && isSameDay(itemDate, curDate)) {
				int num_cols = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);// 每行显示的图片个数
				if (curViewItemStacks.files.size() == num_cols) {
					// 每天的item已够，新建一个item
					newList.add(curViewItemStacks);
					curViewItemStacks = new GroupViewItem(org_item);
				} else { // 添加到当前的item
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

	@Override
	protected void absLoadRealData(int cur_page, int page_size) {
		mForceStopRefreshing = false;
		mListLoader.fetchHTMLFileList(new JsonFileListLoader.OnGetFilelistListener() {
			
			@Override
			public void onGetFilelist(List<HTMLFile> list) {
				// A result arriving after forceStopRefreshing was called is dropped without
				// updating the list.
				if(!mForceStopRefreshing)
					onFetchRealData(1, list, 1, list.size());
			}
		});
	}
	
	/**
	 * Setting the flag first also covers a result that arrives after the cancel call.
	 */
	public void forceStopRefreshing(){		
		mForceStopRefreshing = true;
		mListLoader.cancelAllTask();
	}
	
	public void setOnNoResponseListener(BossListener.OnNoResponseListener ls){
		mListLoader.setOnNoResponseListener(ls);
	}
}
