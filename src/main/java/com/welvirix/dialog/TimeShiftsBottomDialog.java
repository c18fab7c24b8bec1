/*
 * A bottom dialog where the user picks a recorded shift from a list of days and a list of times
 * for the chosen day, or chooses live. The constructor stores the full shift list and the current
 * shift. onCreate builds two TimeShiftListBar views, and initData fills the day list with one
 * shift per day. setCurTimeShift then fills the time list with the shifts from the current shift's
 * day. Picking a day only rebuilds the time list, while picking a time or live reports through
 * OnClickFuncListener and closes. Dates come from create_time, parsed as "yyyy-MM-dd HH:mm:ss" in
 * the default locale.
 */
package com.welvirix.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvirix.adapter.TimeShiftAdapter;
import com.welvirix.bar.TimeShiftListBar;
import com.midenor.cloud.model.Shift;
import com.perfectmemory.camera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeShiftsBottomDialog extends PopFromBottomBaseDialog {
	private View mContentView;
	private TextView tv_text, tv_live;
	private List<Shift> mDayShifts, mTimeShifts;
	private Shift mCurTimeShift = null;
	private TimeShiftListBar mDayShiftList, mTimeShiftList;

	private ViewGroup rl_day_container, rl_time_container;
	private boolean mIsLiveEnable = false;

	/**
	 * Reports the live choice, if a listener is set, and then closes. The button can only be
	 * clicked when isLiveEnable was true.
	 */
	View.OnClickListener mTvLiveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnClickFuncListener != null) {
				mOnClickFuncListener.onClickLive();
			}
			dismiss();
		}
	};

	/**
	 * The selection and current shift are updated before the caller is told, so getCurTimeShift
	 * returns the picked item even inside the callback.
	 */
	TimeShiftAdapter.OnFuncClickListener _mOnClickTimeListener = new TimeShiftAdapter.OnFuncClickListener() {
		@Override
		public void onClickText(View view, Shift item) {
			mCurTimeShift = item;
			mTimeShiftList.setSelection(item);
			if (mOnClickFuncListener != null) {
				mOnClickFuncListener.onClickShift(item);
			}
			dismiss();
		}
	};

	/**
	 * The time list is rebuilt only when the picked day differs from the current shift's day, or
	 * when either date fails to parse. Picking the same day leaves the current time selection as
	 * it is.
	 */
	TimeShiftAdapter.OnFuncClickListener mOnClickDayListener = new TimeShiftAdapter.OnFuncClickListener() {
		@Override
		public void onClickText(View view, Shift item) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date curDate = null, itemDate = null;
			try {
				curDate = dateFormat.parse(mCurTimeShift.getCreate_time());
				itemDate = dateFormat.parse(item.getCreate_time());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (curDate == null || itemDate == null
					|| !isSameDay(curDate, itemDate)) {
				setCurTimeShift(item);
			}
		}
	};

	public interface OnClickFuncListener {
		public void onClickShift(Shift item);

		public void onClickLive();
	}

	private OnClickFuncListener mOnClickFuncListener;

	public void setOnClickFuncListener(OnClickFuncListener ls) {
		mOnClickFuncListener = ls;
	}

	public TimeShiftsBottomDialog(Context context, View backstageView,
			List<Shift> timeShifts, Shift curShift, boolean isLiveEnable) {
		super(context, backstageView);

		mAllShifts = timeShifts;
		mCurTimeShift = curShift;
		mIsLiveEnable = isLiveEnable;
	}

	@Override
	public void show() {
		super.show();

		// The window height is set to two-thirds of the display height, rounded down by integer
		// math. For example, 1920 pixels gives 1280.
		int height = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		WindowManager.LayoutParams attr = this.getWindow().getAttributes();
		attr.height = height * 2 / 3;
		this.getWindow().setAttributes(attr);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentView = LayoutInflater.from(this.getContext()).inflate(
				R.layout.dialog_bottom_shifts, null);
		setContentView(mContentView);
		tv_text = (TextView) mContentView.findViewById(R.id.tv_text);
		tv_live = (TextView) mContentView.findViewById(R.id.tv_live);
		rl_day_container = (ViewGroup) mContentView
				.findViewById(R.id.rl_day_container);
		rl_time_container = (ViewGroup) mContentView
				.findViewById(R.id.rl_time_container);
		// 0: day list, 1: time list
		mDayShiftList = new TimeShiftListBar(this.getContext(), 0);
		mTimeShiftList = new TimeShiftListBar(this.getContext(), 1);

		rl_day_container.addView(mDayShiftList.getContentView());
		rl_time_container.addView(mTimeShiftList.getContentView());

		tv_live.setSelected(true);
		tv_live.setEnabled(mIsLiveEnable);
		tv_live.setOnClickListener(mTvLiveClick);

		mTimeShiftList.setSelection(mCurTimeShift);// default
		mDayShiftList.setSelection(mCurTimeShift);// default
		initData();
		mDayShiftList.setFuncListner(mOnClickDayListener);
		mTimeShiftList.setFuncListner(_mOnClickTimeListener);
	}

	public Shift getCurTimeShift() {
		return mCurTimeShift;
	}

	/**
	 * Makes shift current and rebuilds the time list from every shift in mAllShifts on the same
	 * day. Each match is inserted at index 0, so shifts A, B, C from one day are listed as C, B,
	 * A. A null shift is ignored. If the current time does not parse, the method returns before
	 * touching the lists, and a shift whose time does not parse gets a null date and is left out.
	 */
	public void setCurTimeShift(Shift shift) {
		if (shift == null)
			return;

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		this.mCurTimeShift = shift;
		Date curDate = null;
		try {
			curDate = dateFormat.parse(mCurTimeShift.getCreate_time());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		mTimeShifts = new ArrayList<Shift>();
		for (int i = 0; i < mAllShifts.size(); i++) {
			Shift item = mAllShifts.get(i);
			Date itemDate = null;
			try {
				itemDate = dateFormat.parse(item.getCreate_time());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (isSameDay(curDate, itemDate)) {
				mTimeShifts.add(0, item);
			}
		}
		mDayShiftList.setSelection(mCurTimeShift);
		mTimeShiftList.setListData(mTimeShifts);
		mTimeShiftList.setSelection(mCurTimeShift);
	}

	/**
	 * Compares year, month and day-of-month with the Date getters, which use the default time
	 * zone. The result is false if either date is null.
	 */
	private boolean isSameDay(Date left, Date right) {
		return left != null
				&& right != null
				&& left.getYear() == right.getYear()
				&& left.getMonth() == right.getMonth()
				&& left.getDate() == right.getDate();
	}

	private List<Shift> mAllShifts;

	/**
	 * A new day entry starts whenever a shift's date is not on the same day as comp, the first
	 * shift of the previous entry. Entries are inserted at the front, so dates D1, D1, D2 give
	 * [third shift, first shift]. A day that comes back after a different day gets a second entry.
	 * A shift whose time does not parse is added and makes comp null, so the next shift also
	 * starts a new entry.
	 */
	private void initData() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		mDayShifts = new ArrayList<Shift>();
		mTimeShifts = new ArrayList<Shift>();
		Date comp = null, itemDate = null;
		for (int i = 0; i < mAllShifts.size(); i++) {
			Shift item = mAllShifts.get(i);
			itemDate = null;
			try {
				itemDate = dateFormat.parse(item.getCreate_time());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (comp == null || !isSameDay(comp, itemDate)) {
				comp = itemDate;
				mDayShifts.add(0, item);
			}
		}
		// The day list is filled first. setCurTimeShift then selects the current day in it and
		// builds the time list.
		mDayShiftList.setListData(mDayShifts);
		setCurTimeShift(mCurTimeShift);
	}
}
