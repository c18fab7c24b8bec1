/*
 * Lets the user choose a file from two pages of a ViewPager, netdisk files and phone files. The
 * user switches pages by swiping or with the title bar's option titles, and the page-change
 * listener keeps the two in step. Each page's list bar reloads its data when its page is selected
 * and again on resume. Tapping a netdisk file passes it to NetFileEdition.publishFile with the
 * column id from the intent, and tapping a phone file passes it to
 * LocalFileEdition.quickPrettyFile. A RESULT_OK for request 1 is passed on to this activity's
 * caller before the screen closes.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.Edition.NetFileEdition;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.bar.GroupListLocalFileBar;
import com.welvirix.bar.GroupListNetFileBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.uihelper.NetdiskFileSelectListAsyncHelper;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;

public class SelectFileActivity extends WelvirixOnlineBaseActivity
{
	private static final String TAG = "SelectNetFileActivity";

	private PullToFlyRelativeLayout mContentView;
	private TitleBar mTitleBar;
	private ImageView iv_localfile;
	private TextView tv_indexer;
	/**
	 * Sets the page shown first. It defaults to 1, the phone files page, and the CURRENTITEM
	 * intent extra overrides it.
	 */
	private int curItem = 1;
	private ViewPager vp_list;

	private GroupListNetFileBar mNetFileBar;
	private GroupListLocalFileBar mLocalFileBar;

	private TitleBar.OptionTitleFunctionRunner optionRunner = new TitleBar.OptionTitleFunctionRunner() {

		@Override
		public void clickOption(View v, int titleOption) {
			// The option index is used directly as the page index, so the order of titles given to
			// setOptionTitle must match the page order: netdisk at 0, phone at 1.
			vp_list.setCurrentItem(titleOption);
		}

	};

	ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the highlighted title option in step when the page is changed by swiping
			// rather than by tapping a title.
			mTitleBar.setCurOption(position);
			// Only the bar of the newly selected page reloads. The other page keeps whatever it
			// loaded last.
			if (position == 0) {
				if (mNetFileBar != null)
					mNetFileBar.initData();
			} else {
				if (mLocalFileBar != null)
					mLocalFileBar.initData();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	// Page 0 shows the netdisk files, page 1 the phone files
	public PagerAdapter mPagerAdater = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object returned by instantiateItem is the bar's content view itself, so an
			// identity check is enough to match them.
			return arg0 == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View ContentView;
			if (position == 0) {
				ContentView = mNetFileBar.getContentView();
			} else {
				ContentView = mLocalFileBar.getContentView();
			}
			container.addView(ContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return ContentView;
		}

	};
	ViewGroup ll_main;
	ViewGroup ll_mainsub;

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private GroupListBaseAdapter.OnItemClickListener onNetFileItemClick = new GroupListBaseAdapter.OnItemClickListener(){

		@Override
		public void onItemClick(GroupViewItem data, int pos) {
			
			NetdiskFile file = (NetdiskFile) data.files.get(pos);

			// When the intent has no EXTRA_SPECIAL_COLUMNID extra, getStringExtra returns null,
			// and that null is what publishFile receives.
			new NetFileEdition().publishFile(getActivity(),
					file,
					getIntent().getStringExtra("EXTRA_SPECIAL_COLUMNID"));
		}
		
	};
	
	private GroupListBaseAdapter.OnItemClickListener onLocalFileItemClick=new GroupListBaseAdapter.OnItemClickListener(){

		@Override
		public void onItemClick(GroupViewItem data, int pos) {
			File file=(File) data.files.get(pos);
			new LocalFileEdition().quickPrettyFile(getActivity(),
					 file);
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		mContentView = (PullToFlyRelativeLayout) LayoutInflater.from(
				SelectFileActivity.this).inflate(R.layout.fragment_select_files,
				null);
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		vp_list = (ViewPager) mContentView.findViewById(R.id.vp_list);
		
		mTitleBar = new TitleBar(SelectFileActivity.this);

		// Both bars are created before setAdapter below because instantiateItem reads them
		// whenever the pager builds a page.
		mNetFileBar = new GroupListNetFileBar(getActivity());
		mLocalFileBar = new GroupListLocalFileBar(getActivity());

		
		vp_list.setAdapter(mPagerAdater);
		vp_list.setOnPageChangeListener(onPageChange);
		try {
			curItem = getIntent().getIntExtra("CURRENTITEM",
					1);
		} catch (Exception e) {
			
		}
		// This only chooses the page. onResume then loads the data for whichever page is current.
		vp_list.setCurrentItem(curItem);
		
		mNetFileBar.setOnItemClickListener(onNetFileItemClick);
		mNetFileBar.setOnItemLongClickListener(null);
		mNetFileBar
				.setAsyncHelper(new NetdiskFileSelectListAsyncHelper(this));

		mLocalFileBar.setOnItemClickListener(onLocalFileItemClick);
		mLocalFileBar.setOnItemLongClickListener(null);

		// The title bar is placed in ll_main, which onDestroy later empties.
		mTitleBar.attachTitleBar(ll_main);
		mTitleBar.setOptionTitle(R.string.netdisk_files,
				R.string.phone_files);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.setOptionTitleFunctionRunner(optionRunner);

		setContentView(mContentView);
		
		mContentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean ret = false;
				// A pull closes the screen only when its direction is 1 and the netdisk page is
				// showing. Any other pull returns false, so it is reported as not handled.
				if (direction == 1) {
					if (vp_list.getCurrentItem() == 0) {
						finish();
						// The transition is set right after finish so that it applies to this
						// activity's exit.
						overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
						ret = true;
					}
				}
				return ret;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only the page currently shown, so coming back from another screen refreshes that
		// page's list.
		if (vp_list.getCurrentItem() == 0) {
			mNetFileBar.initData();
		} else {
			mLocalFileBar.initData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
		switch (requestCode) {
		case 1:
			// A request 1 that returns RESULT_OK is passed on as RESULT_OK to this activity's
			// caller, and the screen closes. Any other request or result code leaves the screen
			// open.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				SelectFileActivity.this.finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the two containers and then the root view, in that order, after the base class
		// has done its own destroy handling.
		ll_main.removeAllViews();
		ll_mainsub.removeAllViews();
		mContentView.removeAllViews();
	}

}
