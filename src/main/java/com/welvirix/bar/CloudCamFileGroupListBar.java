/*
 * Shows a paged, date-grouped list of cloud camera files that supports selecting several files
 * while editing. A subclass fetches pages through absLoadRealData and hands each result back to
 * onFetchRealData. That method merges the page into the flat item list mData, rebuilds the grouped
 * rows with genUiList, rebuilds the fast-scroll indexer and publishes the rows to the base list.
 * Rows of type 1 carry a date and start a section. Rows of type 2 hold parallel files and
 * selections lists, which the selection methods walk and mSelectedNum counts. Turning editing on,
 * by long press or setIsEditing, first clears every selection.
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

public abstract class CloudCamFileGroupListBar<T> extends ListBar<GroupViewItem> implements ListEditController {
	private static final String TAG = "GroupListBar";
	
	protected GroupListBaseAdapter mFilesAdapter;
	/**
	 * Flat list of loaded items in page order; page n occupies indexes from (n-1)*PAGE_SIZE
	 * onward.
	 */
	private List<T> mData;
	/**
	 * Grouped rows built from mData by genUiList; it is replaced wholesale on each rebuild, and
	 * the selection flags live inside these row objects.
	 */
	private List<GroupViewItem> mUiData;
	/**
	 * Total item count reported by the fetch; the gap between it and mData.size() is published as
	 * extra rows so the list can ask for more.
	 */
	private int mTotalCount;
	/**
	 * Makes the next page-1 result replace mData and mUiData instead of merging into them.
	 */
	private boolean bRefreshAllData = false;
	
	/**
	 * The click and long-click listeners registered here are instance field initializers, which
	 * Java runs before this constructor body, so they are already set when handed to the adapter.
	 */
	public CloudCamFileGroupListBar(Context ct, GroupListBaseAdapter adapter) {
		super(ct);
        mFilesAdapter = adapter;
        mData = new ArrayList<T>();
        mUiData = new ArrayList<GroupViewItem>();
        lastUiData = new ArrayList<GroupViewItem>();
        setListAdapter(mFilesAdapter);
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
	 * Copied from the adapter at the end of each onFetchRealData; it is separate from
	 * mSelectedNum, which the click handlers keep.
	 */
	private int selectedCount = 0;

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Returns false only when lastUiData is null. After onFetchRealData, lastUiData is the same
	 * list object as mUiData, so clearing it also empties the current rows.
	 */
	public boolean clearLastUiData() {
		if (lastUiData != null) {
			lastUiData.clear();
			mAdapter.notifyDataSetChanged();
			return true;
		} else
			return false;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	public List<T> getListData() {
		return mData;
	}

	/**
	 * Lowers the total only by the number of items actually removed, matched with equals, so the
	 * count of unloaded rows stays the same. For example, total 200 with 120 loaded, removing 5
	 * present items leaves 115 loaded, total 195 and still 80 unloaded.
	 */
	public void removeDatas(Collection<T> list) {
		int preSize = mData.size();
		mData.removeAll(list);
		mTotalCount -= (preSize - mData.size());
		reloadDatas();
	}
	
	/**
	 * Rebuilds rows from mData without fetching and publishes them with code 1 and the same
	 * rows-plus-unloaded total as onFetchRealData; the existing indexer is reused, not rebuilt.
	 */
	public void reloadDatas() {
		List<GroupViewItem> newUiList = genUiList(mData);
        mUiData = newUiList;
        clearData();
        int dummyCount = mTotalCount - mData.size();
    	onFetchData(1, mUiData, 0, dummyCount + mUiData.size(), mIndexer);
    	notifyDataSetChanged();
	}
	
	/**
	 * Matches by reference, not equals, and replaces only the first match in each file row and in
	 * mData, so both lists point at the same new object.
	 */
	public void replaceItemInGroupList(T oldItem, T newItem) {
		for (GroupViewItem group : mUiData) {
			if (group.type == 2) {
				for (int i = 0; i < group.files.size(); i++) {
					if (oldItem == group.files.get(i)) {
						group.files.set(i, newItem);
						break;
					}
				}
			}
		}
		
		for (int i = 0; i < mData.size(); i++) {
			if (oldItem == mData.get(i)) {
				mData.set(i, newItem);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
    /**
     * offset is a 1-based page index. Only code 1 merges the list; any other code rebuilds the
     * indexer from the current rows and publishes them with the new total.
     */
    protected void onFetchRealData(int code, List<T> list, int offset, int total) {
        if (code == 1) {
        	// The reset happens only when page 1 arrives, so a result for a later page is merged
        	// into the old lists.
        	if (bRefreshAllData && offset == 1) {
        		bRefreshAllData = false;
                mData = new ArrayList<T>();
                mUiData = new ArrayList<GroupViewItem>();
        	}
        	
        	// Page 2 starts at index 60. Items overwrite already loaded positions or append at the
        	// end. A start past the end, such as page 3 with only 60 items loaded, can only happen
        	// on the first item, so the toast and return leave rows, total and indexer untouched.
        	int newDataOffset = (offset-1)*PAGE_SIZE;
            for(int i=0; i<list.size(); i++) {
            	T item = list.get(i);

            	int curOffset = i+newDataOffset;
            	if(curOffset < mData.size()){
            		mData.set(curOffset, item);
            	}else if(curOffset > mData.size()){
            		Toast.makeText(mContext, "onFetchRealData out of index:"+curOffset+","+mData.size(), Toast.LENGTH_SHORT).show();
            		return;
            	}else{
            		mData.add(item);
            	}
            }
            
            List<GroupViewItem> newUiList = genUiList(mData);
            
            // While editing, flags from the previous rows are copied position by position, so
            // selections made before the load carry over to the rebuilt rows.
            if(isEditing()){
            	copyOldListSelectionState(newUiList, lastUiData);
            }
            
            mUiData = newUiList;
        	// Kept for the next merge; it is the same object as mUiData until one of them is
        	// reassigned.
        	lastUiData = newUiList;
        }
        // Each type 1 row starts a section whose count includes the row itself, e.g. rows
        // 1,2,2,1,2 give sections of sizes 3 and 2. Rows of any other type move to the next
        // section index without counting. An exception, such as a type 2 row before any type 1
        // row, is only printed, and the previous indexer is kept.
        try{
        	if(mUiData!=null){
        		int groupCount = 0;
        		for(GroupViewItem data : mUiData){
        			if(data.type==1)
        				groupCount++;
        		}
        		String[] sections = new String[groupCount];
        		int[] counts = new int[sections.length];
        		groupCount = 0;
        		for(GroupViewItem data : mUiData){
        			if(data.type==1){
        				sections[groupCount] = data.date;
        				groupCount++;
        			}
        		}
        		
        		int i=0;
        		for(GroupViewItem data : mUiData){
        			if(data.type==1){
        				i++;
        				counts[i-1]++;
        			}else if(data.type==2){
        				counts[i-1]++;
        			}else{
        				i++;
        			}
        		}
        		mIndexer = new FastScrollSectionIndexer(sections, counts);
        	}
        }catch(Exception e) {
			e.printStackTrace();
			System.out.println("FastScrollSectionIndexer Error");
		}
        
        selectedCount = mFilesAdapter.getSelectedCount();
        mTotalCount = total;
        
        clearData();
        // Published row count is UI rows plus unloaded items, e.g. total 500 with 120 items loaded
        // in 130 rows gives 510.
        int dummyCount = total - mData.size();
    	onFetchData(code, mUiData, 0, dummyCount + mUiData.size(), mIndexer);
    }
    
	/**
	 * Stops at the first index where the two rows differ in type, and stops the whole copy if a
	 * new file row has fewer slots than the old row has files.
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
	 * Each file row's files and selections lists are indexed together by the selection code, so a
	 * slot in selections belongs to the file at the same index.
	 */
	public abstract List<GroupViewItem> genUiList(List<T> list);
	
    /**
     * Rebuilt in onFetchRealData and passed to the base list on each publish.
     */
    protected FastScrollSectionIndexer mIndexer;
    @Override
	protected final void absLoadData(int offset){
    	if(offset>mUiData.size()){
    		Toast.makeText(mContext, "absLoadData out of index:"+offset+","+mUiData.size(), Toast.LENGTH_SHORT).show();
    	}else{
    		
    		int realPageIndex;
    		if(offset == 0){
    			realPageIndex = 1;
    		}else{
    			int dataCnt = getRealItemCount(mUiData);
    			realPageIndex = dataCnt/PAGE_SIZE+1;
    		}
    		absLoadRealData(realPageIndex, PAGE_SIZE);
    	}
	}
	/**
	 * Subclasses fetch the given 1-based page and report back through onFetchRealData.
	 */
	protected abstract void absLoadRealData(int realPageOffset,int realPageSize);
    
	/**
	 * Selected-file count kept by the click, long-click, select-all and day handlers and reported
	 * by getSelectionNum.
	 */
	private int mSelectedNum = 0;

	@Override
	public void refreshAllData() {
		super.refreshAllData();
		bRefreshAllData = true;
	}
	
	/**
	 * Inflates the loading-more footer only when no recycled view is given; a recycled view is
	 * returned unchanged.
	 */
	private View initLoadingMoreUi(View convertView){
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
	}

	/**
	 * Receives only clicks made while not editing.
	 */
	private GroupListBaseAdapter.OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(GroupListBaseAdapter.OnItemClickListener ls) {
		mOnItemClickListener = ls;
	}

	public void setOnItemLongClickListener(GroupListBaseAdapter.OnItemLongClickListener ls) {
		mFilesAdapter.setOnItemLongClickListener(ls);
	}

	/**
	 * While editing, a click toggles selection; otherwise it goes to mOnItemClickListener.
	 */
	private GroupListBaseAdapter.OnItemClickListener mOnSelectMode = new GroupListBaseAdapter.OnItemClickListener() {
		
		public void switchSelectFile(GroupViewItem file, int position) {
			// Only a file with file_uploaded not 1 and thumbnail_uploaded 1 can be toggled. Any
			// other click still refreshes the view and notifies the listeners, and each item must
			// be an OnLineCamFile for the cast to work.
			if (((OnLineCamFile)file.files.get(position)).getFile_uploaded() != 1 && ((OnLineCamFile)file.files.get(position)).getThumbnail_uploaded() == 1) {	
				boolean bSelected = file.selections.get(position);
				if (bSelected) {
					mSelectedNum--;
				}
				else {
					mSelectedNum++;
				}
				file.selections.set(position, !bSelected);
			}
			
			mAdapter.notifyDataSetChanged();
			if (mEditionBar != null) {
				mEditionBar.onSelectionChange();
			}

			// The day listener may return a different row list, which replaces mUiData.
			if (mSetDaySelectionListener != null) {
				mUiData = mSetDaySelectionListener.makeTheDaySelected(file, mUiData, position);
			}

		}

		@Override
		public void onItemClick(GroupViewItem file, int position) {
			if (isEditing()) {
				switchSelectFile(file, position);
			}
			else {
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(file, position);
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
	 * Sets every slot of the type 2 rows that directly follow each row with the same date. The
	 * counter changes only for slots whose flag flips, so repeated calls don't push it off.
	 */
	protected void setTheDaySelection(GroupViewItem data, boolean select) {
		// This local list hides the mData field and collects rows, not items.
		List<GroupViewItem> mData = new ArrayList<GroupViewItem>();

		for (int i = 0; i < mUiData.size(); i++) {
			if (data.date.equals(mUiData.get(i).date)) {
				int position = i + 1;
				while (position < mUiData.size()) {
					if (2 == mUiData.get(position).type) {
						mData.add(mUiData.get(position));
					} else break;
					position++;
				}
			}
		}

		if (mData.size()==0) return;

		for (GroupViewItem group : mData) {
			for (int i = 0; i < group.selections.size(); i++) {
				boolean bSelected = group.selections.get(i);
				if (select) {
					if (!bSelected) {
						mSelectedNum++;
					}
				} else {
					if (bSelected) {
						mSelectedNum--;
					}
				}
				group.selections.set(i, select);
			}
		}

		mAdapter.notifyDataSetChanged();
		if (mEditionBar != null) {
			mEditionBar.onSelectionChange();
		}

	}

	/**
	 * Same as the two-argument form, but it leaves alone files with file_uploaded 1 or
	 * thumbnail_uploaded not 1.
	 */
	protected void setTheDaySelection(GroupViewItem data, boolean select, Object obj) {
		List<GroupViewItem> mData = new ArrayList<GroupViewItem>();

		for (int i = 0; i < mUiData.size(); i++) {
			if (data.date.equals(mUiData.get(i).date)) {
				int position = i + 1;
				while (position < mUiData.size()) {
					if (2 == mUiData.get(position).type) {
						mData.add(mUiData.get(position));
					} else break;
					position++;
				}
			}
		}

		if (mData.size()==0) return;

		for (GroupViewItem group : mData) {
			for (int i = 0; i < group.selections.size(); i++) {
				boolean bSelected = group.selections.get(i);
				if (((OnLineCamFile)group.files.get(i)).getFile_uploaded() != 
						1 && ((OnLineCamFile)group.files.get(i)).getThumbnail_uploaded() == 1) {
					if (select) {
						if (!bSelected) {
							mSelectedNum++;
						}
					} else {
						if (bSelected) {
							mSelectedNum--;
						}
					}
					group.selections.set(i, select);
				}
			}
		}

		mAdapter.notifyDataSetChanged();
		if (mEditionBar != null) {
			mEditionBar.onSelectionChange();
		}

	}

	protected void setItemSelection(GroupViewItem data, boolean select) {};

	/**
	 * Takes the day label from the first file's string form read as JSON createTime, with T
	 * replaced by a space before parsing as yyyy-MM-dd HH:mm:ss; any failure is swallowed. The
	 * matching row gets isTheDateSelected true only when every slot in that day's file rows is
	 * selected.
	 */
	protected void setTheDaySelection(GroupViewItem data) {
		int loc = 0;
		List<GroupViewItem> mData = new ArrayList<GroupViewItem>();
		String time="";
		try {
			time = data.files.get(0).toString();
			JSONObject json = new JSONObject(time);
			String createTime = json.getString("createTime");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			Date date = format.parse(createTime.replace("T", " "));
			time = StringUtil2.getDateStr(mContext, date);
		} catch (Exception e) {
		}

		// When several rows share the label, loc ends at the last one.
		for (int i = 0; i < mUiData.size(); i++) {
			if (time.equals(mUiData.get(i).date)) {
				loc = i;
				int position = i + 1;
				while (position < mUiData.size()) {
					if (2 == mUiData.get(position).type) {
						mData.add(mUiData.get(position));
					} else break;
					position++;
				}
			}
		}
		if (mData.size()==0) return;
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

		int total=0;
		for (int i = 0; i < isTheDaySelect.size(); i++) {
			total += isTheDaySelect.get(i);
		}

		if (isTheDaySelect.size()==0) return;
		if (total==isTheDaySelect.size())
			mUiData.get(loc).isTheDateSelected = true;
		else
			mUiData.get(loc).isTheDateSelected = false;

	}

	/**
	 * Same as the GroupViewItem form, but labels the day by the file's last-modified time.
	 */
	protected void setTheDaySelection(File data) {
		int loc = 0;
		List<GroupViewItem> mData = new ArrayList<GroupViewItem>();
		String time="";
		try {
			Date date = new Date(data.lastModified());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			time = StringUtil2.getDateStr(mContext, date);

		} catch (Exception e) {
		}

		for (int i = 0; i < mUiData.size(); i++) {
			if (time.equals(mUiData.get(i).date)) {
				loc = i;
				int position = i + 1;
				while (position < mUiData.size()) {
					if (2 == mUiData.get(position).type) {
						mData.add(mUiData.get(position));
					} else break;
					position++;
				}
			}
		}
		if (mData.size()==0) return;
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

		int total=0;
		for (int i = 0; i < isTheDaySelect.size(); i++) {
			total += isTheDaySelect.get(i);
		}

		if (isTheDaySelect.size()==0) return;
		if (total==isTheDaySelect.size())
			mUiData.get(loc).isTheDateSelected = true;
		else
			mUiData.get(loc).isTheDateSelected = false;

	}

	/**
	 * Counts items, not rows, by summing the files in each file row, so date rows don't shift the
	 * page math in absLoadData.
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
	 * Returns items in row order; the cast to T is unchecked.
	 */
	public List<T> getAllSelectedFiles() {
		List<T> list = new ArrayList<T>();
		for (GroupViewItem group : mUiData) {
			if (group.type == 2) {
				for (int i = 0; i < group.selections.size(); i++) {
					if (group.selections.get(i)) {
						list.add((T)group.files.get(i));
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * One shared array, so every getSelectionNum call returns the same object.
	 */
	private int[] mSelectedNumAndType = new int[2];

	/**
	 * Acts only when not editing. It turns editing on, which clears selections, selects the
	 * pressed file if eligible, asks the factory for an edition bar that then receives selection
	 * changes, and lets the day listener replace the rows.
	 */
	private GroupListBaseAdapter.OnItemLongClickListener onFileItemLongClick = new GroupListBaseAdapter.OnItemLongClickListener() {
		@Override
		public void onItemLongClick(GroupViewItem file, int position) {
			//当前页面进入编辑模式
			if (!isEditing()) {
				setIsEditing(true);

				//更新当前长按的item选中状态
				if (((OnLineCamFile) file.files.get(position)).getFile_uploaded() != 1 &&
						((OnLineCamFile) file.files.get(position)).getThumbnail_uploaded() == 1) {
					file.selections.set(position, true);
					mSelectedNum++;
				}
				notifyDataSetChanged();

				//传递item，展示编辑切换框
				if (mPopupEditBarFunc != null) {
					mEditionBar = mPopupEditBarFunc.makeEditionBarAndShow(file, position);
				}

				//选择当前天所有item
				if (mSetDaySelectionListener != null) {
					mUiData = mSetDaySelectionListener.makeTheDaySelected(file, mUiData, position);
				}
			}
		}
	};

	@Override
	public int[] getSelectionNum() {
		mSelectedNumAndType[0] = mSelectedNum;
		int type = -1;
		try {
			type = ((NetdiskFile) getAllSelectedFiles().get(0)).getType()==2?1:0;
		} catch (Exception e) {

		}
		mSelectedNumAndType[1] = type;
		return mSelectedNumAndType;
	}

	public void setPopEditBarFactory(PopupEditionBarFactory ls) {
		mPopupEditBarFunc = ls;
	}
	/**
	 * Builds and shows the edition bar on the long press that starts editing.
	 */
	PopupEditionBarFactory mPopupEditBarFunc;
	/**
	 * Told of each selection change; it is set directly or taken from the factory's result.
	 */
	private SelectionChangeListener mEditionBar;
	
	public interface PopupEditionBarFactory {
		public SelectionChangeListener makeEditionBarAndShow(GroupViewItem file, int position);
	}

	public void setOnSelectionChangelistener(SelectionChangeListener ls) {
		mEditionBar = ls;
	}

	public interface SelectionChangeListener {
		public void onSelectionChange();
	}

	/**
	 * Optional hook that may select a whole day; the row list it returns replaces mUiData.
	 */
	setDaySelectionListener mSetDaySelectionListener;
	public void setDaySelection(setDaySelectionListener ls) {
		mSetDaySelectionListener = ls;
	}
	
	public interface setDaySelectionListener {
		public List<GroupViewItem> makeTheDaySelected(GroupViewItem file, List<GroupViewItem> list, int position);
	}
	
	/**
	 * Items per page; absLoadData and onFetchRealData both base their page math on it.
	 */
	static final int PAGE_SIZE = 60;
	
	/**
	 * The previous rows, used to carry selections across page loads.
	 */
	private List<GroupViewItem> lastUiData;
	
	public GroupListBaseAdapter getAdapter() {
		return mFilesAdapter == null ? null : mFilesAdapter;
	}
	
	public void removeOnItemLongClickListener() {
		if (mFilesAdapter != null) {
			mFilesAdapter.removeOnItemLongClickListener();
		}
	}
	
}
