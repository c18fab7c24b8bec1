/*
 * Fetches a list of HTMLFile entries through an HtmlFileListLoader built with a path regex chosen
 * from the current Wi-Fi SSID, optionally keeps only one file type, and turns the result into
 * grouped rows for GroupListHTMLFileAdapter. absLoadRealData starts the fetch, and its callback
 * hands the files to onFetchRealData; genUiList then builds a date header row followed by rows of
 * at most netdisk_item_num_cols files. mForceStopRefreshing is reset by each load and set by
 * forceStopRefreshing, and it decides whether a late callback is dropped. A day-selection listener
 * marks a date header as selected when every selection flag in the rows below it is true.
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
import com.zenlaren.GoProController.HtmlFileListLoader;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupListHTMLFileBar extends GroupListBar<HTMLFile> implements ListEditController {

    private static final String TAG = "GroupListHTMLFileBar";
    /**
     * Values for fileType: HTMLFILE_ALL skips filtering, and the other values are compared with
     * HTMLFile.getType().
     */
    public static final int HTMLFILE_ALL = -1;
    public static final int HTMLFILE_VIDEO = 0;
    public static final int HTMLFILE_IMAGE = 1;
    private HtmlFileListLoader mListLoader;
    /**
     * Reused buffer for the filtered files; it is cleared at the start of every delivered
     * callback, so it only holds the latest fetch.
     */
    List<HTMLFile> mList = new ArrayList();

    private boolean mForceStopRefreshing = false;

    private GroupListHTMLFileAdapter mGroupListHTMLFileAdapter;
    private Activity mCt;
    private int fileType = HTMLFILE_ALL;

    /**
     * Takes effect on the next load only; rows already built are not filtered again.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public GroupListHTMLFileBar(Context ct) {
        super(ct, new GroupListHTMLFileAdapter(ct));
        mGroupListHTMLFileAdapter = (GroupListHTMLFileAdapter) this.getAdapter();
        // The SSID must not be null, because contains is called on it directly.
        String ssid= NetworkUtil.getCurrentWifiSSID(ct);
        String filter;
        if (ssid.contains("Ghost")||ssid.contains("Stealth")){
            filter=".*DRIFT/.*";
        }
        else{
             if (ssid.contains("X1")){
                filter=".*MEDIA/.*";
            }
            else {
                filter=".*MEDIA/.*";
            }
        }
        // The filter is fixed at construction, and nothing here changes it later.
        mListLoader = new HtmlFileListLoader(filter);
        setDaySelection(new setDaySelectionListener() {
            @Override
            public List<GroupViewItem> makeTheDaySelected(GroupViewItem data,
                                                          List<GroupViewItem> mUiData, int pos) {

                // Finds the header row whose date string matches the first file of data, then
                // checks the run of rows after it whose type is 2. The returned list is null when
                // that run is empty or carries no selection flags.
                List<GroupViewItem> mData = new ArrayList<GroupViewItem>();
                int loc = 0;
                String time = "";
                try {
                    // Any exception here is swallowed, and time keeps its initial value.
                    final HTMLFile mHTMLFile = (HTMLFile) data.files.get(0);
                    Date date = new Date(mHTMLFile.getCreateTime());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    time = StringUtil2.getDateStr(mContext, date);
                } catch (Exception e) {

                }
                for (int l = 0; l < mUiData.size(); l++) {
                    if (time.equals(mUiData.get(l).date)) {
                        // loc ends as the last matching header, and the rows after every matching
                        // header are collected.
                        loc = l;
                        // collect the item rows that follow this date header
                        for (int m = l + 1; m < mUiData.size(); m++) {
                            if (mUiData.get(m).type != 2) {
                                break;
                            }
                            mData.add(mUiData.get(m));

                        }
                    }
                }
                if (mData.size() == 0) {
                    mUiData = null;
                } else {
                    List<Integer> isTheDaySelect = new ArrayList<Integer>();
                    int selecte = 0;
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
                    // Sums the 0/1 flags; the sum equals the flag count only when all are true.
                    // For example, flags true, true, false give 2 of 3, so the header is cleared.
                    for (int i = 0; i < isTheDaySelect.size(); i++) {
                        selecte = selecte + isTheDaySelect.get(i);
                    }
                    if (isTheDaySelect.size() == 0) {
                        mUiData = null;
                    } else if (selecte == isTheDaySelect.size()) {
                        mUiData.get(loc).isTheDateSelected = true;
                    } else {
                        mUiData.get(loc).isTheDateSelected = false;
                    }


                }
                return mUiData;
            }
        });
        mGroupListHTMLFileAdapter.setSelecteTheDayListener(new GroupListHTMLFileAdapter.SelecteTheDayListener() {

            @Override
            public void getTheDay(GroupViewItem data, boolean bSelected) {
                // Forwards a header tap and its new checked state to setTheDaySelection.
                setTheDaySelection(data, bSelected);

            }
        });
    }

    /**
     * Compares local calendar year, month and day through the Date getters; a null argument on
     * either side gives false.
     */
    private boolean isSameDay(Date left, Date right) {
        return (left != null && right != null
                && left.getYear() == right.getYear()
                && left.getMonth() == right.getMonth()
                && left.getDate() == right.getDate());
    }

    @Override
    public List<GroupViewItem> genUiList(List<HTMLFile> list) {
        List<GroupViewItem> newList = new ArrayList<GroupViewItem>();

        Date curDate = null;
        GroupViewItem curViewItemStacks = null;
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            HTMLFile org_item = list.get(i);
            Date itemDate = new Date(org_item.getCreateTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(itemDate);

            if (curDate == null || !isSameDay(itemDate, curDate)) {
                if (curViewItemStacks != null) {
                    newList.add(curViewItemStacks);
                }
                GroupViewItem viewItem = new GroupViewItem();
                // Type 1 marks a date header row.
                viewItem.type = 1;
                viewItem.date = StringUtil2.getDateStr(mContext, itemDate);
                newList.add(viewItem);
                curViewItemStacks = new GroupViewItem(org_item);
                curDate = itemDate;
            } else {
                int num_cols = mContext.getResources()
                        .getInteger(R.integer.netdisk_item_num_cols);
                if (curViewItemStacks.files.size() == num_cols) {
                    newList.add(curViewItemStacks);
                    curViewItemStacks = new GroupViewItem(org_item);
                } else {
                    curViewItemStacks.addFile(org_item);
                }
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
        mListLoader.fetchHTMLFileList(new HtmlFileListLoader.OnGetFilelistListener() {

            @Override
            public void onGetFilelist(List<HTMLFile> list) {
                // A callback that arrives after forceStopRefreshing is dropped, so a cancelled
                // refresh cannot replace the list.
                if (!mForceStopRefreshing) {
                    mList.clear();
                    if (fileType == HTMLFILE_ALL) {
                        // The loader's list goes straight through; only the typed branch copies
                        // into mList.
                        onFetchRealData(1, list, 1, list.size());
                    } else {

                        for (HTMLFile hTMLFile : list) {
                            if (hTMLFile.getType() == fileType) {
                                mList.add(hTMLFile);
                            }
                        }
                        onFetchRealData(1, mList, 1, mList.size());
                    }

                }

            }
        });

    }

    public void forceStopRefreshing() {
        // The flag is set before cancelling, so a callback already on its way is still ignored.
        mForceStopRefreshing = true;
        mListLoader.cancelAllTask();
    }


    public void setOnNoResponseListener(BossListener.OnNoResponseListener ls) {
        // Registers ls on the loader rather than on this bar.
        mListLoader.setOnNoResponseListener(ls);
    }
    ArrayList<HTMLFile> mAllDataList;
    ArrayList<HTMLFile> mBufferData;
    CamInfoBar mDirectCamInfoBar;
}
