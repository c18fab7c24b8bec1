/*
 * Lists one camera's cloud-stored files grouped by day, optionally limited to one file type.
 * absLoadRealData fetches the camera's whole file list in one reply and sorts it newest first. It
 * passes the list on as a single page, and genUiList turns it into date headers and rows of at
 * most a resource-set column count. forceStopRefreshing makes a reply that arrives later be
 * dropped, and the next load clears that flag. Day selections made in the adapter are passed on to
 * setTheDaySelection.
 */
package com.welvirix.bar;

import android.app.Activity;
import android.content.Context;

import com.welvirix.adapter.GroupListOnLineCamFileAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.StringUtil2;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.OnLineCamFile;
import com.midenor.util.NetworkUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupListOnLineCamFileBar extends CloudCamFileGroupListBar<OnLineCamFile>
		implements ListEditController {

	private static final String TAG = "GroupListHTMLFileBar";

	private GroupListOnLineCamFileAdapter mGroupListHTMLFileAdapter;

	private CloudController mCloudController;

	ArrayList<HTMLFile> mAllDataList;

	ArrayList<HTMLFile> mBufferData;

	private Activity mCt;

	CamInfoBar mDirectCamInfoBar;

	/**
	 * Set by forceStopRefreshing and cleared at the start of each load; while set, the cloud reply
	 * is ignored.
	 */
	private boolean mForceStopRefreshing = false;

	/**
	 * Compared with each file's getType in genUiList; -1 keeps every file. A change applies the
	 * next time genUiList runs.
	 */
	public int fileType = -1;

	private String cam_ID;
	
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_PHOTO = 1;

	public GroupListOnLineCamFileBar(Context ct,String cam_ID) {
		
		super(ct, new GroupListOnLineCamFileAdapter(ct));
		this.cam_ID=cam_ID;

		mGroupListHTMLFileAdapter = (GroupListOnLineCamFileAdapter) getAdapter();

		String ssid = NetworkUtil.getCurrentWifiSSID(ct);
		if (!ssid.contains("Ghost") && !ssid.contains("Stealth") && ssid.contains("X1")) {
		}
		
		mCloudController= WelvirixApp.getInstance()
				.getCloudController();

		mGroupListHTMLFileAdapter.setSelecteTheDayListener(new GroupListOnLineCamFileAdapter.SelecteTheDayListener() {

			@Override
			public void getTheDay(GroupViewItem data, boolean isSelect) {
				
				setTheDaySelection(data, isSelect, Integer.valueOf(1));
				
			}
		});
		
	}

	public void setFileType(int i) {
		fileType = i;

	}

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
	public List<GroupViewItem> genUiList(final List<OnLineCamFile> list) {
		List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
		Date curDate = null;
		GroupViewItem curViewItemStacks = null;
		Date itemDate;
		for (int i = 0; i < list.size(); i++) {
			OnLineCamFile org_item = list.get(i);

			if (fileType == -1 || fileType == org_item.getType()) {

				itemDate = null;

				// A new formatter per file, so genUiList shares no parse state across calls.
				final SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// A missing or malformed time leaves itemDate null: the file opens a day of its own.
				try {
					itemDate = format.parse(org_item.getCreateTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Calendar cal = Calendar.getInstance();
				if (itemDate != null) {
					cal.setTime(itemDate);
				}

				if (curDate != null && itemDate != null
						&& isSameDay(itemDate, curDate)) {
					int num_cols = mContext.getResources().getInteger(
							R.integer.netdisk_item_num_cols);
					if (curViewItemStacks.files.size() == num_cols) { // Full,
																			// add
																			// previous
																			// items
						newList.add(curViewItemStacks);
						curViewItemStacks = new GroupViewItem(org_item);// Create
																		// a
																		// new
																		// one
					} else {
						curViewItemStacks.addFile(org_item); // not full, add
																// this item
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
		}

		if (curViewItemStacks != null) { // Must add this line to add the last
															// one
			newList.add(curViewItemStacks);
		}
		return newList;
	}

	@Override
	protected void absLoadRealData(final int cur_page, int page_size) {
		mForceStopRefreshing = false;
		mCloudController.getOnLineCameraFiles("" + cam_ID,
				new CloudController.OnCamGetOnLineFileslistListener() {

					@Override
					public void onCamGetFileslist(int code, ArrayList<OnLineCamFile> list) {
						if (!mForceStopRefreshing) {

							if (list != null) {

								// Sorting newest first puts same-day files next to each other,
								// which genUiList needs in order to group them.
								sortMediaListByDate(list);
							}

							  // The whole list comes in one reply, so it is reported as page 1
							  // with the reply's code. The total is the list size, or 0 for null.
							  onFetchRealData(code, list, 1, list == null ? 0 : list.size()); 

						}

					}

				});

	}

	public void forceStopRefreshing() {

		mForceStopRefreshing = true;

	}

	public void setOnNoResponseListener(BossListener.OnNoResponseListener ls) {
	}

	/**
	 * Sorts in place, latest time first; a null list is left untouched. Each comparison parses
	 * both times with a new formatter.
	 */
	void sortMediaListByDate(List<OnLineCamFile> list) {
		Comparator<OnLineCamFile> comp = new Comparator<OnLineCamFile>() {
			@Override
			public int compare(OnLineCamFile lhs, OnLineCamFile rhs) {

				Date lhsDate = null;
				Date rhsDate = null;
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				try {
					lhsDate = format.parse(lhs.getCreateTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					rhsDate = format.parse(rhs.getCreateTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A time that doesn't parse counts as the oldest.
				long lhsTime = lhsDate == null ? 0 : lhsDate.getTime();
				long rhsTime = rhsDate == null ? 0 : rhsDate.getTime();

				// Comparing rather than subtracting the longs keeps a large time gap from giving
				// the wrong sign. A later lhs gives -1, so it sorts first.
				return (rhsTime > lhsTime ? 1
						: ((rhsTime == lhsTime) ? 0 : -1));
			}
		};
		if (list != null) {
			Collections.sort(list, comp);
		}
	}

}
