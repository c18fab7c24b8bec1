/*
 * Shows one PK event in a PkListBar under a title bar, inside a swipeable layout. onCreate sets
 * the static PkListBar.isHotUser flag, builds the title bar and list bar, and adds the bar's view
 * to ll_mainsub. It then loads the data in one of two ways. A nonzero event id from the intent is
 * fetched directly. Otherwise the logged-in user's events with status status_pking are searched
 * and the first one is shown.
 */
package com.welvirix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.PkListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.PkEventInfo;
import com.perfectmemory.camera.R;

import java.util.List;

public class PKActivity extends BaseActivity{

	private ViewGroup title_container, ll_mainsub;
	private TitleBar mTitleBar;
	private PkListBar mPkListBar;
	private NetDiskController mNetdisk;
	private long pkEventId = 0L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater
				.from(this).inflate(R.layout.activity_member_center, null);
		setContentView(contentView);
		// The flag is static, so setting it here before the bar is built also affects every other
		// PkListBar after this screen opens.
		PkListBar.isHotUser = true;
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		// A missing extra gives 0, and 0 selects the search path below instead of the direct
		// lookup.
		pkEventId = getIntent().getLongExtra("EXTRA_PKENVENT_ID", 0);
		
		title_container = (ViewGroup) contentView.findViewById(R.id.ll_title_container);
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setRightText(R.string.no_comment);
		mPkListBar = new PkListBar(this);
		// The bar loads its data before its view is attached to ll_mainsub.
		mPkListBar.initData();
		
		mTitleBar.setTitle(R.string.want_pk, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.attachTitleBar(title_container);
		
		ll_mainsub = (ViewGroup) contentView.findViewById(R.id.ll_mainsub);
		ll_mainsub.addView(mPkListBar.getContentView());
		
		if (pkEventId != 0)
			getPKEventInfo(); // 获取PK用户信息
		else
			searchPKEventInfo();
	}
	public TitleBar getTitleBar() {
		return mTitleBar;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			// Option 0 closes the screen; any other option falls through.
			switch (titleOption) {
			case 0:
				finish();
				break;
			}
			switch (v.getId()) {
			}
		}
	};
	/**
	 * 获取pk详细信息；
	 */
	private void getPKEventInfo(){
		mNetdisk.findPKEvent(pkEventId, new NetDiskController.OnPKeventInfoListener() {
			@Override
			public void onCommonRes(int errCode, PkEventInfo pkInfo) {
				// The event received is passed to the list bar whatever errCode is.
				mPkListBar.setPkUserInfo(pkInfo);
			}
		});
	}
	/**
	 * 搜索pk列表；
	 */
	private void searchPKEventInfo(){
		// The search depends on the user id from the cloud controller's login info, so it assumes
		// a user is logged in.
		mNetdisk.searchPKEventList(
				WelvirixApp.getInstance().getCloudController().getLoginInfo()
						.getUserId(), PkEventInfo.status_pking, new NetDiskController.OnSearchPKeventInfoListener() {
					@Override
					public void onCommonRes(int errCode, List<PkEventInfo> pkInfo) {
						// A null or empty result leaves the bar unchanged. Otherwise only index 0
						// is shown, so with three matching events only the first appears.
						if (pkInfo == null || pkInfo.size() == 0)
							return;
						mPkListBar.setPkUserInfo(pkInfo.get(0));
					}
				});
	}
}
