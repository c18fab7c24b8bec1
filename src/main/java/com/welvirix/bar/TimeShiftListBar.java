/*
 * Shows a list of Shift items through a TimeShiftAdapter built with the given show type; callers
 * replace the whole list with setListData, and each load hands that list back in one piece.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.adapter.TimeShiftAdapter;
import com.midenor.cloud.model.Shift;

import java.util.ArrayList;
import java.util.List;

public class TimeShiftListBar extends ListBar<Shift>{
	public static final int SHOW_DAY = 0;
	public static final int SHOW_HOUR = 1;
	protected TimeShiftAdapter mAdapter;
	private List<Shift> mShiftList;
	public void setFuncListner(TimeShiftAdapter.OnFuncClickListener ls){
		mAdapter.setOnFuncClickListener(ls);
	}
	public TimeShiftListBar(Context ct, int showtype) {
		super(ct, 0);
		mAdapter = new TimeShiftAdapter(ct, showtype);
		this.setListAdapter(mAdapter);
		mShiftList = new ArrayList<Shift>();
	}
	public void setSelection(Shift curShift){
		mAdapter.setSelection(curShift);
		mAdapter.notifyDataSetChanged();
	}
	public void setListData(List<Shift> list){
		mShiftList = list;
		refreshAllData();
	}
	@Override
	protected void absLoadData(int offset) {
		// The offset is ignored: every stored shift is reported in a single fetch, from index 0 up
		// to the list size.
		onFetchData(1, mShiftList, 0, mShiftList.size(), null);
	}
}
