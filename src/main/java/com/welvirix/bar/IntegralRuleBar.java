/*
 * Shows a points history as a fixed-shape list: a header row, then a row plus a follow-up row for
 * each recognised transaction type, then a summed row for all other types, then closing rows. Each
 * load first pushes a placeholder list built from no transactions. It then asks the shared
 * NetDiskController for the point transactions. A successful, non-empty reply rebuilds the whole
 * list and hands it to ListBar.onFetchData at offset 0. Rows are UserSettingItem objects drawn by
 * IntegralRuleAdapter, which the constructor installs as the list adapter.
 */
package com.welvirix.bar;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.welvirix.adapter.IntegralRuleAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.UserSettingItem;
import com.welvirix.util.StringUtil2;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.IntegralRule;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Date;

public class IntegralRuleBar extends ListBar<UserSettingItem> {
	
	OnDataChangeSettingListener mOnDataChangeSettingListener;
	

	IntegralRule mIntegralRule = null;

	/**
	 * Only a reply with code 1 and at least one entry rebuilds the rows; any other reply leaves
	 * the placeholder rows from absLoadData on screen.
	 */
	NetDiskController.OnFetchPointTransactionListListener mOnFetchFollowerListener = new NetDiskController.OnFetchPointTransactionListListener() {

		@Override
		public void onFetchPointList(int code, ArrayList<IntegralRule> list, int totalRecords) {
			if (code == 1 && list.size() > 0) {
				initListItemCommon(list);
			}
		}
	};
	
	/**
	 * Shadows ListBaseBar.mAdapter; the constructor's setListAdapter call stores the same non-null
	 * object in the base field, so both names refer to one adapter.
	 */
	protected IntegralRuleAdapter mAdapter;
	private ArrayList<UserSettingItem> mAllSettings;
	
	/**
	 * Shadows the Context field of ListBaseBar with the Activity; getDate formats dates with it.
	 */
	Activity mContext;
	NetDiskController mNetdisk = WelvirixApp.getInstance().getNetdiskController();
	private NetDiskSpaceInfo mDiskInfo;
	
	@SuppressLint("ResourceAsColor") public IntegralRuleBar(Activity context) {
		// Style flag 0 leaves out STYLE_SHOW_END_HINT and STYLE_PULL_TO_REFRESH, so the
		// end-of-list toast never shows and a pull in either direction completes at once without
		// reloading; the super constructor has already inflated the list, so the adapter can be
		// attached right after.
		super(context, 0);
		mAdapter = new IntegralRuleAdapter(context);
		mAdapter.setTextColor(R.color.gray_96,R.color.green_28dc89);
		setListAdapter(mAdapter);
		mContext = context;
		mAllSettings = new ArrayList<UserSettingItem>();
	}

	public void setOnChangeSettingListener(OnDataChangeSettingListener ls){
		mOnDataChangeSettingListener = ls;
	}
	
	/**
	 * Builds mAllSettings from scratch and delivers it as the complete data set, with a total
	 * equal to its size, so requestMoreData finds nothing more to load. Example: two type-9
	 * entries give 1 header + 2×2 rows + 4 closing rows = 9 items; an empty list gives 5.
	 */
	private void initListItemCommon(ArrayList<IntegralRule> list) {
		mAllSettings = new ArrayList<UserSettingItem>();
		int others = 0;
		long pTime = 0;
		long cTime = 0;
		
		mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_active, 0, "", new int[][] { null }, 0, 0, 0, null));
		// Only indices 0 to 6 are examined, so at most seven transactions are shown or summed; a
		// 10-entry list ignores entries 7 to 9.
		for (int i = 0; i < list.size() && i != 7; i++) {
			IntegralRule info = list.get(i);
			// Each recognised type adds a row with its own label string, the entry's formatted
			// date and "+" plus the point value, followed by a row using R.string.no_comment; the
			// label is the only thing that differs between these cases.
			switch (info.getType()) {
			case 9:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_invite_friend_to_regist, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
			case 3:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_create_photo_post, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
			case 1:

				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_create_video_post, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
			case 2:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_create_channel_post, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
				
			case 4:

				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_create_post_comment, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));

				break;
			case 5:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_get_post_comment, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));

				break;
			case 203:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_login_first_time, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
			case 204:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_post_first_time, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));

				break;
			case 205:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_live_first_time, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
			case 10:
				mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_share_to_third_party, getDate(info.getCreateTimeInTimeStamp()), "+" + info.getPointValue(), 2, 0, R.color.green_28dc89, null));
				mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
				break;
			

			default:
				// Other types count only when the point value parses to a non-negative integer,
				// which is added to others; example: unlisted entries worth 5, -2 and 3 give
				// others = 8. A value that is not an integer string makes Integer.parseInt throw
				// NumberFormatException out of this method.
				if(Integer.parseInt(info.getPointValue())>=0){
					others += Integer.parseInt(info.getPointValue());
					if(pTime>info.getCreateTimeInTimeStamp()){
						cTime = pTime;
					}else{
						cTime =info.getCreateTimeInTimeStamp();
					}
				}
				break;
			}
			
		}
		// The summary row is added even when no unlisted entry was seen, then showing "+0" and the
		// date formatted from cTime, which stays 0 if nothing set it.
		mAllSettings.add(new UserSettingItem("", 0, R.string.integral_rule_others, getDate(cTime), "+" + others, 2, 0, R.color.green_28dc89, null));
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 5, null));
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 6, null));
		mAllSettings.add(new UserSettingItem("", 0, R.string.no_comment, new int[][] { null }, 0, 0, null));
		// Offset 0 makes ListBar overwrite its existing rows in place and append any extra, so a
		// 9-row rebuild replaces the 5 placeholder rows and adds 4.
		onFetchData(1, mAllSettings, 0, mAllSettings.size(), null);
	}

	@Override
	protected void absLoadData(int offset) {
		if (mIntegralRule == null) {
			initListItemCommon(new ArrayList<IntegralRule>());
		}
		mNetdisk.fetchPointTransactionList(mOnFetchFollowerListener);
	}

	public interface OnDataChangeSettingListener {
		void onDataChange(Friend friend);
	}

	/**
	 * Formats a millisecond timestamp with StringUtil2.getDateStr; any exception is printed and
	 * yields an empty string instead of propagating.
	 */
	private String getDate(long sDate) {
		Date date;
		String dataStr = "";
		try {
			date = new Date(sDate);
			dataStr = StringUtil2.getDateStr(mContext, date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataStr;
	}
}
