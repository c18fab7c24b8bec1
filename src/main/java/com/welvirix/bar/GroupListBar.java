/*
 * Shows paged file lists grouped into date sections with multi-selection. Subclasses fetch pages
 * through absLoadRealData and hand results back to onFetchRealData, which stores them in the flat
 * mData list. It then rebuilds the row list mUiData through genUiList, builds a fast-scroll
 * section index and passes everything to the base class through clearData and onFetchData. Rows of
 * type 1 carry a date and start a section; rows of type 2 hold files with a parallel selections
 * list. Selection state lives in those lists and in the mSelectedNum counter, which the click,
 * long-click and day-selection methods all keep in step.
 */
package com.welvirix.bar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.FastScrollSectionIndexer;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.util.StringUtil2;
import com.midenor.cloud.model.OnLineCamFile;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class GroupListBar<T> extends ListBar<GroupViewItem>
        implements ListEditController {
    private final static String TAG = "GroupListBar";

    /**
     * Used both as the requested page length and to turn a page number into its start offset in
     * mData, so both uses must agree.
     */
    static final int PAGE_SIZE = 60;

    protected GroupListBaseAdapter mFilesAdapter;

    private GroupListBaseAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Rows built by genUiList from mData. Selection flags live here, so every rebuild loses them
     * unless they are copied over.
     */
    private List<GroupViewItem> mUiData;

    protected FastScrollSectionIndexer mIndexer;

    /**
     * Loaded items in server order; page p fills indices (p-1)*PAGE_SIZE up to p*PAGE_SIZE-1.
     */
    private List<T> mData;

    /**
     * Set by refreshAllData and cleared by the next successful page-1 fetch, which then starts
     * mData and mUiData afresh.
     */
    private boolean bRefreshAllData = false;

    /**
     * Copied from the adapter after each fetch; the click handlers keep their own count in
     * mSelectedNum.
     */
    private int selectedCount = 0;

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public List<T> getListData() {
        return mData;
    }

    /**
     * removeAll matches by equals, and mTotalCount drops only by the number of items really
     * removed. For example, 100 total with 3 of 5 given items found leaves 97.
     */
    public void removeDatas(Collection<T> list) {
        int preSize = mData.size();
        mData.removeAll(list);
        mTotalCount -= (preSize - mData.size());
        reloadDatas();
    }

    /**
     * Rebuilds rows from the current mData without fetching. The section indexer is reused as it
     * was last built, so it can lag behind the new rows.
     */
    public void reloadDatas() {
        List<GroupViewItem> newUiList = genUiList(mData);
        mUiData = newUiList;
        clearData();
        onFetchData(1, mUiData, 0, mTotalCount - mData.size() + mUiData.size(), mIndexer);
        notifyDataSetChanged();
    }

    /**
     * Matches by reference (==), not equals, and replaces only the first hit in each type-2 row
     * and in mData. Both lists must change, or the next genUiList call would restore the old item.
     */
    public void replaceItemInGroupList(T oldItem, T newItme) {
        for (GroupViewItem group : mUiData) {
            if (group.type == 2) {
                for (int i = 0; i < group.files.size(); i++) {
                    Object object = group.files.get(i);
                    if (oldItem == object) {
                        group.files.set(i, newItme);
                        break;
                    }
                }
            }
        }
        // 更新第一次从云端获取的数据列表
        for (int i = 0; i < mData.size(); i++) {
            T data = mData.get(i);
            if (oldItem == data) {
                mData.set(i, newItme);
                break;
            }
        }
        notifyDataSetChanged();
    }

    protected abstract void absLoadRealData(final int page, int pageSize);

    /**
     * Only code 1 merges the new list; any other code skips straight to rebuilding the indexer and
     * reporting the current rows with that code.
     */
    protected void onFetchRealData(int code, List<T> list, int page, int totalCnt) {
        if (code == 1) {
            // The reset happens only when page 1 arrives. A refresh answered by another page first
            // merges into the old data.
            if (bRefreshAllData && page == 1) {
                bRefreshAllData = false;
                mData = new ArrayList<>();
                mUiData = new ArrayList<>();
            }
            // For example, page 3 starts at index 120. Items whose offset already exists
            // overwrite, the next offset appends, and a gap aborts the whole merge.
            int newDataOffset = (page - 1) * PAGE_SIZE;

            for (int i = 0; i < list.size(); i++) {
                T item = list.get(i);

                int curOffset = i + newDataOffset;
                if (curOffset < mData.size()) {
                    mData.set(curOffset, item);
                } else if (curOffset > mData.size()) {
                    Toast.makeText(mContext, "onFetchRealData out of index:" + curOffset + "," + mData.size(),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mData.add(item);
                }
            }

            List<GroupViewItem> newUiList = genUiList(mData);

            // New rows start unselected, so selections made while editing are copied across by
            // position.
            if (isEditing()) {
                copyOldListSelectionState(newUiList, mUiData);
            }

            mUiData = newUiList;
        }
        try {
            // Each section's count is its header row plus every type-2 row after it. For example,
            // rows H,R,R,H,R give sections of 3 and 2. Rows of other types only advance p.
            if (null != mUiData) {
                int size = 0;
                for (GroupViewItem gvi : mUiData) {
                    if (gvi.type == 1) {
                        size++;
                    }
                }

                String[] sections = new String[size];
                int[] counts = new int[sections.length];
                int p = 0;
                for (GroupViewItem gvi : mUiData) {
                    if (gvi.type == 1) {
                        sections[p] = gvi.date;
                        p++;
                    }
                }
                p = 0;
                // A type-2 row before any header makes counts[p - 1] index -1. The exception is
                // caught below, and mIndexer keeps its previous value.
                for (GroupViewItem gvi : mUiData) {
                    if (gvi.type == 1) {
                        p++;
                        counts[p - 1]++;
                    } else if (gvi.type == 2) {
                        counts[p - 1]++;
                    } else {
                        p++;
                    }
                }

                mIndexer = new FastScrollSectionIndexer(sections, counts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("FastScrollSectionIndexer Error");
        }

        // mTotalCount must be set before the total below is computed.
        selectedCount = mFilesAdapter.getSelectedCount();
        mTotalCount = totalCnt;

        clearData();
        // Converts the file total into a row total. For example, 200 files on the server with 60
        // loaded into 15 rows gives 200 - 60 + 15 = 155.
        onFetchData(code, mUiData, 0, mTotalCount - mData.size() + mUiData.size(), mIndexer);
    }

    protected final void absLoadData(int offset) {
        // offset is a row index, compared with the row count, but the page is derived from the
        // number of loaded files.
        if (offset > mUiData.size()) {
            Toast.makeText(mContext, "absLoadData out of index:" + offset + "," + mUiData.size(),
                    Toast.LENGTH_SHORT).show();
        } else {
            int page;
            if (offset == 0) {
                page = 1;
            } else {
                // For example, 120 loaded files request page 3. 130 files also request page 3,
                // which overwrites indices 120 to 129 before appending.
                int dataCnt = getRealItemCount(mUiData);
                page = dataCnt / PAGE_SIZE + 1;
            }
            absLoadRealData(page, PAGE_SIZE);
        }
    }

    @Override
    public void refreshAllData() {
        // The flag is set after the base refresh, so the next page-1 result replaces the data.
        super.refreshAllData();
        bRefreshAllData = true;
    }

    public abstract List<GroupViewItem> genUiList(List<T> data);

    /**
     * The adapter is shared with the base class through setListAdapter. Its plain clicks go to
     * mOnSelectMode, which either toggles selection or forwards to the listener set by
     * setOnItemClickListener.
     */
    public GroupListBar(Context ct, GroupListBaseAdapter mCloudCamItemAdapter) {
        super(ct);

        mFilesAdapter = mCloudCamItemAdapter;
        mData = new ArrayList<>();
        mUiData = new ArrayList<>();

        setListAdapter(mFilesAdapter);

        // Supplies the footer view the adapter shows while more data is loading.
        mFilesAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
        mFilesAdapter.setOnItemClickListener(mOnSelectMode);
        mFilesAdapter.setOnItemLongClickListener(onFileItemLongClick);
    }

    /**
     * Copies flags index by index. It stops at the first row whose type differs, and returns as
     * soon as a new row has fewer files than the old one; flags copied before that point stay.
     */
    private void copyOldListSelectionState(List<GroupViewItem> newUiList, List<GroupViewItem> oldUiList) {
        for (int i = 0; i < oldUiList.size() && i < newUiList.size(); i++) {
            GroupViewItem newGroup = newUiList.get(i);
            GroupViewItem oldGroup = oldUiList.get(i);
            if (newGroup.type != oldGroup.type) {
                Log.e(TAG, "list group has been update");
                break;
            }

            if (newGroup.type == 2) {
                for (int j = 0; j < oldGroup.files.size(); j++) {
                    if (newGroup.selections.size() <= j) {
                        Log.e(TAG, "list group has been update");
                        return;
                    }

                    newGroup.selections.set(j, oldGroup.selections.get(j));
                }
            }
        }
    }

    /**
     * A new layout is inflated and labelled only when no view is recycled; a recycled view is
     * returned as it is.
     */
    private View initLoadingMoreUi(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView
                    .findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }

    public void setOnItemClickListener(GroupListBaseAdapter.OnItemClickListener ls) {
        mOnItemClickListener = ls;
    }

    public void setOnItemLongClickListener(GroupListBaseAdapter.OnItemLongClickListener ls) {
        mFilesAdapter.setOnItemLongClickListener(ls);
    }

    private int mTotalCount;

    private GroupListBaseAdapter.OnItemClickListener mOnSelectMode
            = new GroupListBaseAdapter.OnItemClickListener() {
        // Flips one file's flag and moves mSelectedNum by one to match. The day listener may then
        // return a replacement row list, which becomes mUiData.
        public void switchSelectFile(GroupViewItem data, int pos) {
            boolean bSelected = data.selections.get(pos);

            if (bSelected) {
                mSelectedNum--;
            } else {
                mSelectedNum++;
            }
            data.selections.set(pos, !bSelected);
            mAdapter.notifyDataSetChanged();
            if (mEditionBar != null) {
                mEditionBar.onSelectionChange();
            }
            // The listener receives the current rows and its return value replaces mUiData, so it
            // must not return null.
            if (mSetDaySelectionListener != null) {
                mUiData = mSetDaySelectionListener.makeTheDaySelected(data, mUiData, pos);
            }
        }

        @Override
        public void onItemClick(GroupViewItem data, int pos) {
            if (isEditing()) {
                switchSelectFile(data, pos);
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(data, pos);
                }
            }
        }
    };

    public boolean isEditing() {
        return mAdapter.isIsEditing();
    }

    @Override
    public void setIsEditing(boolean value) {
        mAdapter.setIsEditing(value);
        setAllItemsSelection(false);
    }

    @Override
    public void setAllItemsSelection(boolean select) {
        // Recounts from zero, so mSelectedNum ends equal to the number of selected flags;
        // selecting all counts every file in every type-2 row.
        mSelectedNum = 0;
        for (GroupViewItem group : mUiData) {
            if (group.type == 2) {
                for (int i = 0; i < group.selections.size(); i++) {
                    group.selections.set(i, select);
                    if (select) {
                        mSelectedNum++;
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Affects the type-2 rows that follow any row whose date equals grp.date, up to the next row
     * of another type. The counter moves only for flags that actually change.
     */
    protected void setTheDaySelection(GroupViewItem grp, boolean select) {
        // This local list shadows the field of the same name; the field is untouched.
        List<GroupViewItem> mData = new ArrayList<>();
        for (int i = 0; i < mUiData.size(); i++) {
            if (grp.date.equals(mUiData.get(i).date)) {
                int position = i + 1;
                while (position < mUiData.size() && 2 == mUiData.get(position).type) {
                    mData.add(mUiData.get(position));
                    position = position + 1;
                }
            }
        }

        if (mData.size() != 0) {
            for (GroupViewItem data : mData) {
                for (int i = 0; i < data.selections.size(); i++) {
                    boolean bSelected = data.selections.get(i);
                    if (select) {
                        if (!bSelected) {
                            mSelectedNum++;
                        }
                    } else {
                        if (bSelected) {
                            mSelectedNum--;
                        }
                    }
                    data.selections.set(i, select);
                }
            }

            mAdapter.notifyDataSetChanged();
            if (mEditionBar != null) {
                mEditionBar.onSelectionChange();
            }
        }
    }

    /**
     * Same as the two-argument form, except that files whose getFile_uploaded() is 1 keep their
     * flag and do not move the counter. Every file in the matched rows must be an OnLineCamFile or
     * the cast throws.
     */
    protected void setTheDaySelection(GroupViewItem grp, boolean select, Object obj) {
        List<GroupViewItem> mData = new ArrayList<>();
        for (int i = 0; i < mUiData.size(); i++) {
            if (grp.date.equals(mUiData.get(i).date)) {
                int position = i + 1;
                while (position < mUiData.size() && 2 == mUiData.get(position).type) {
                    mData.add(mUiData.get(position));
                    position = position + 1;
                }
            }
        }

        if (mData.size() != 0) {
            for (GroupViewItem data : mData) {
                for (int i = 0; i < data.selections.size(); i++) {
                    boolean bSelected = data.selections.get(i);

                    // Files already uploaded keep their selection state
                    if (((OnLineCamFile) data.files.get(i)).getFile_uploaded() != 1) {
                        if (select) {
                            if (!bSelected) {
                                mSelectedNum++;
                            }
                        } else {
                            if (bSelected) {
                                mSelectedNum--;
                            }
                        }
                        data.selections.set(i, select);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            if (mEditionBar != null) {
                mEditionBar.onSelectionChange();
            }
        }
    }

    protected void setItemSelection(GroupViewItem grp, boolean select) {
    }

    /**
     * Marks the day header as selected when all files in its rows are selected and clears it
     * otherwise. The day comes from the createTime field of the first file's JSON text, with 'T'
     * replaced by a space before parsing.
     */
    protected void setTheDaySelection(GroupViewItem grp) {
        List<GroupViewItem> mData = new ArrayList<>();
        int loc = 0;
        String time = "";
        try {
            // If any step throws, time keeps the last value assigned to it, and the lookup below
            // then matches only a row whose date is that text.
            time = grp.files.get(0).toString();
            String createTime = new JSONObject(time).getString("createTime");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = format.parse(createTime.replace("T", " "));
            time = StringUtil2.getDateStr(mContext, date);
        } catch (Exception e) {
        }
        // When several rows match, loc ends at the last one, so only that header's flag is
        // updated.
        for (int i = 0; i < mUiData.size(); i++) {
            if (time.equals(mUiData.get(i).date)) {
                int position = i + 1;
                loc = i;
                while (position < mUiData.size() && 2 == mUiData.get(position).type) {
                    mData.add(mUiData.get(position));
                    position = position + 1;
                }
            }
        }

        if (mData.size() != 0) {
            ArrayList<Integer> isTheDaySelect = new ArrayList<>();
            for (GroupViewItem data : mData) {
                for (int i = 0; i < data.selections.size(); i++) {
                    boolean bSelected = data.selections.get(i);
                    if (bSelected) {
                        isTheDaySelect.add(1);
                    } else {
                        isTheDaySelect.add(0);
                    }
                }
            }
            int total = 0;
            for (int i = 0; i < isTheDaySelect.size(); i++) {
                total = total + isTheDaySelect.get(i);
            }
            // For example, flags true,true,false give a total of 2 out of 3, so the header is
            // cleared. Days with no files leave the header unchanged.
            if (isTheDaySelect.size() != 0) {
                if (total == isTheDaySelect.size()) {
                    mUiData.get(loc).isTheDateSelected = true;
                } else {
                    mUiData.get(loc).isTheDateSelected = false;
                }
            }
        }
    }

    /**
     * Same header check as the form above, but the day is taken from the file's last-modified
     * time.
     */
    protected void setTheDaySelection(File files) {
        List<GroupViewItem> mData = new ArrayList<>();
        int loc = 0;
        String time = "";
        try {
            Date date = new Date(files.lastModified());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            time = StringUtil2.getDateStr(mContext, date);
        } catch (Exception e) {
        }
        for (int i = 0; i < mUiData.size(); i++) {
            if (time.equals(mUiData.get(i).date)) {
                int position = i + 1;
                loc = i;
                while (position < mUiData.size() && 2 == mUiData.get(position).type) {
                    mData.add(mUiData.get(position));
                    position = position + 1;
                }
            }
        }

        if (mData.size() != 0) {
            ArrayList<Integer> isTheDaySelect = new ArrayList<>();
            for (GroupViewItem data : mData) {
                for (int i = 0; i < data.selections.size(); i++) {
                    boolean bSelected = data.selections.get(i);
                    if (bSelected) {
                        isTheDaySelect.add(1);
                    } else {
                        isTheDaySelect.add(0);
                    }
                }
            }
            int total = 0;
            for (int i = 0; i < isTheDaySelect.size(); i++) {
                total = total + isTheDaySelect.get(i);
            }
            if (isTheDaySelect.size() != 0) {
                if (total == isTheDaySelect.size()) {
                    mUiData.get(loc).isTheDateSelected = true;
                } else {
                    mUiData.get(loc).isTheDateSelected = false;
                }
            }
        }
    }

    /**
     * Counts files, not rows, for use in page arithmetic.
     */
    private int getRealItemCount(List<GroupViewItem> list) {
        int cnt = 0;
        for (GroupViewItem data : list) {
            if (data.type == 2) {
                cnt += data.files.size();
            }
        }
        return cnt;
    }

    /**
     * Walks the rows in order, so files come back in display order. The unchecked cast assumes
     * every row holds items of type T.
     */
    public List<T> getAllSelectedFiles() {
        List<T> list = new ArrayList<>();
        for (GroupViewItem group : mUiData) {
            if (group.type == 2) {
                for (int i = 0; i < group.selections.size(); i++) {
                    if (group.selections.get(i)) {
                        list.add((T) group.files.get(i));
                    }
                }
            }
        }
        return list;
    }

    private int mSelectedNum = 0;
    private int[] mSelectedNumAndType = new int[2];

    /**
     * Returns the same array on every call, so a caller that keeps it sees later updates. Slot 0
     * is the counter and slot 1 is the kind of the first selected file.
     */
    @Override
    public int[] getSelectionNum() {
        mSelectedNumAndType[0] = mSelectedNum;

        // Stays -1 when nothing is selected or the first selection is not a NetdiskFile, because
        // the exception is swallowed. Otherwise it is 1 when that file's type is 2 and 0 for any
        // other type.
        int type = -1;
        try {
            if (((NetdiskFile) (getAllSelectedFiles().get(0))).getType() == 2) {
                type = 1;
            } else {
                type = 0;
            }
        } catch (Exception e) {
        }
        mSelectedNumAndType[1] = type;

        return mSelectedNumAndType;
    }

    public interface PopupEditionBarFactory {
        public SelectionChangeListener makeEditionBarAndShow(GroupViewItem obj, int mode);
    }

    public interface SelectionChangeListener {
        public void onSelectionChange();
    }

    /**
     * Implementations receive the current rows and return the list that replaces mUiData.
     */
    public interface setDaySelectionListener {
        public List<GroupViewItem> makeTheDaySelected(GroupViewItem data, List<GroupViewItem> mUiData, int mode);
    }

    setDaySelectionListener mSetDaySelectionListener;
    PopupEditionBarFactory mPopupEditBarFunc;
    private SelectionChangeListener mEditionBar;

    public void setPopEditBarFactory(PopupEditionBarFactory ls) {
        mPopupEditBarFunc = ls;
    }

    public void setOnSelectionChangelistener(SelectionChangeListener ls) {
        mEditionBar = ls;
    }

    public void setDaySelection(setDaySelectionListener ls) {
        mSetDaySelectionListener = ls;
    }

    private GroupListBaseAdapter.OnItemLongClickListener onFileItemLongClick
            = new GroupListBaseAdapter.OnItemLongClickListener() {

        // Ignored while already editing. setIsEditing clears all flags and zeroes the counter
        // first, so the pressed file becomes the only selection and the counter ends at 1.
        @Override
        public void onItemLongClick(GroupViewItem data, int pos) {
            if (!isEditing()) {
                setIsEditing(true);
                data.selections.set(pos, true);
                mSelectedNum++;
                notifyDataSetChanged();
                if (mPopupEditBarFunc != null) {
                    // The factory's returned listener becomes the one notified on later selection
                    // changes.
                    mEditionBar = mPopupEditBarFunc.makeEditionBarAndShow(data, pos);
                }
                if (mSetDaySelectionListener != null) {
                    mUiData = mSetDaySelectionListener.makeTheDaySelected(data, mUiData, pos);
                }
            }
        }
    };

    public GroupListBaseAdapter getAdapter() {
        return mFilesAdapter != null ? mFilesAdapter : null;
    }

    /**
     * Only affects the adapter; the long-click handler installed by the constructor is dropped
     * with it.
     */
    public void removeOnItemLongClickListener() {
        if (mFilesAdapter != null) {
            mFilesAdapter.removeOnItemLongClickListener();
        }
    }

}
