/*
 * Lists the current user's exchange records below a header that summarises the user. The
 * constructor builds the header first and registers it as the list header. Three asynchronous
 * requests fill it in: a user lookup for the name, points label and rank icon, a points request
 * whose total goes into tv_rank, and an image load for the portrait. absLoadData shows an empty
 * list while mIntegralRule is null and then requests the exchange list. A successful, non-empty
 * reply replaces the shown rows.
 */
package com.welvirix.bar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.MemberExchangeAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.ViewUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.ExchangeInfo;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.IntegralRule;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExchangeRecordsBar extends ListBar<ExchangeInfo> {

	public interface OnDataChangeSettingListener {
		public void onDataChange(Friend friend);
	}

	OnDataChangeSettingListener mOnDataChangeSettingListener;
	Activity mContext;
	CloudController mCloud;


	protected MemberExchangeAdapter mAdapter;
	/**
	 * Replaced by a new list on every delivery, so it holds only the latest batch.
	 */
	private ArrayList<ExchangeInfo> mAllSettings;
	private NetDiskSpaceInfo mDiskInfo;

	@SuppressLint("ResourceAsColor")
	public ExchangeRecordsBar(Activity context) {
		super(context, 0);

		mContext = context;
		mCloud = WelvirixApp.getInstance().getCloudController();
		mAdapter = new MemberExchangeAdapter(mContext);
		setListAdapter(mAdapter);

		mContext = context;
		mAllSettings = new ArrayList<ExchangeInfo>();

		// This must run before addHeaderView, because the header callback returns the headView
		// field that this call fills in.
		initHeadView();


		// Returns the same header view for every call, whatever the position or convertView.
		addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {
				return headView;
			}

		});
	}

	public void setOnChangeSettingListener(OnDataChangeSettingListener ls) {
		mOnDataChangeSettingListener = ls;
	}

	View headView;
	TextView tv_rank;
	TextView tv_name;
	TextView tv_points;
	ImageView iv_portrait;
	ImageView iv_rank;

	private void initHeadView() {
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_user_info, null);
		tv_rank = (TextView) viewGroup.findViewById(R.id.tv_rank);
		tv_name = (TextView) viewGroup.findViewById(R.id.tv_name);
		tv_points = (TextView) viewGroup.findViewById(R.id.tv_points);
		iv_portrait = (ImageView) viewGroup.findViewById(R.id.iv_portrait);
		iv_rank = (ImageView) viewGroup.findViewById(R.id.iv_rank);
		TextView tv_item_title = (TextView) viewGroup.findViewById(R.id.tv_item_title);
		TextView tv_sub_title = (TextView) viewGroup.findViewById(R.id.tv_sub_title);
		tv_item_title.setText(R.string.exchange_recorders);
		tv_sub_title.setText(R.string.no_comment);

		// Uses the logged-in user's id. mOnFetchFollowerListener reads only the first entry of the
		// reply.
		WelvirixApp
				.getInstance()
				.getNetdiskController()
				.fetchUserList(
						WelvirixApp.getInstance().getCloudController()
								.getLoginInfo().getUserId(), 1, 1, mOnFetchFollowerListener);


		WelvirixApp
				.getInstance()
				.getNetdiskController()
				.findPointValueSum(
						new NetDiskController.OnFetchPointTransactionListListener() {

							@Override
							public void onFetchPointList(int code,
														 ArrayList<IntegralRule> publicfileList,
														 int totalRecords) {
								// Code 1 is treated as success, and the returned record total is
								// shown as text. Any other code leaves tv_rank unchanged.
								if (code == 1) {
									tv_rank.setText(totalRecords + "");
								}
							}
						});

		showPortrait(WelvirixApp
				.getInstance()
				.getCloudController()
				.getLoginInfo(), iv_portrait);
		headView = viewGroup;
	}

	private void showPortrait(UserInfo userInfo, ImageView iv_portrait) {

		// The URL is built from the user id and avatar hash. The cache id is derived from the user
		// id with a "rank" suffix.
		String portraitUrl = HeadPortraitUtil.getPublicURL(
				userInfo.getUserId() + "", userInfo.getAvatarPicHash());

		WelvirixApp
				.getInstance()
				.getImageLoader()
				.bind(null, iv_portrait, portraitUrl,
						R.drawable.p_user_default_portrait, -1, -1,
						HeadPortraitUtil.getNewCacheId(userInfo.getUserId() + "rank"), false, true);
	}

	NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {

		@Override
		public void onFetchFriendList(int code, List<Friend> publicfileList,
				int count) {
			// Needs code 1 and at least one entry, otherwise the header fields stay empty. The
			// points label is set to the label text, a colon and spaces, with no value.
			if (code == 1 && publicfileList.size() > 0) {
				tv_name.setText(publicfileList.get(0).getUserName() + "");
				tv_points.setText(mContext.getResources().getString(R.string.membership_points)
						+ ":  ");
				ViewUtil.initUserRank(iv_rank, publicfileList.get(0).getVip(),
						publicfileList.get(0).getKol(), publicfileList
								.get(0).getRank());
			}
		}
	};

	private void initListItemCommon(ArrayList<ExchangeInfo> list) {

		// Copies the caller's list into a fresh one, so later changes to the passed list do not
		// reach the shown data.
		mAllSettings = new ArrayList<ExchangeInfo>();
		mAllSettings.addAll(list);

		if (mAllSettings != null) {
			// The whole list goes in one batch at offset 0, with its size as the total, so there
			// is no paging.
			onFetchData(1, mAllSettings, 0, mAllSettings.size(),null);
		}
	}
	
	IntegralRule mIntegralRule=null;

	@Override
	protected void absLoadData(int offset) {
		// An empty batch is shown first, so the list is empty until the network reply arrives.
		if(mIntegralRule==null) {
			initListItemCommon(new ArrayList<ExchangeInfo>());
		}
		
		// The offset is not used, and each load fetches the full exchange list.
		mCloud.fetchExchangeList(mOnFetchExchangeListListener);
	}

	private String getDate(long sDate) {
		String dateStr = "";
		// The timestamp is in milliseconds. If formatting throws, the method returns an empty
		// string.
		try {
			Date date = new Date(sDate);
			 dateStr = StringUtil2.getDateStr(mContext, date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	CloudController.OnFetchExchangeListListener mOnFetchExchangeListListener = new CloudController.OnFetchExchangeListListener() {

		@Override
		public void onFetchPointList(int code,
				ArrayList<ExchangeInfo> publicfileList) {
			// Only a successful, non-empty reply replaces the rows. An empty or failed reply keeps
			// the empty list set by absLoadData.
			if (code == 1) {
				if (publicfileList.size() > 0) {
					initListItemCommon(publicfileList);
				}
			}
		}
	};
}
