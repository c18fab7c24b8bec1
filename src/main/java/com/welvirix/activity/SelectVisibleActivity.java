/*
 * Shows a list of visibility options parsed from a string array resource and marks the starting
 * choice, which comes from the "extra_channal_visible_type" intent extra. A tap records the row
 * position in the static mSelected fields of CreateLiveActivity and CloudChannelBaseActivity and
 * closes the screen. Row 3 also opens SelectUsersActivity before closing. The adapter takes option
 * names from the first row of the parsed table and descriptions from the second.
 */
package com.welvirix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirix.bar.TitleBar;
import com.welvirix.foreamcloud.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Lets the user pick one visibility option from a list and records the choice in
 * CreateLiveActivity.mSelected and CloudChannelBaseActivity.mSelected before closing.
 */
public class SelectVisibleActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ViewGroup rl_title_container;

	private PullToRefreshListView mListView;
	private String[][] mSelectList;
	/**
	 * Static, so a value read from one launch's intent becomes the fallback for a later launch
	 * that omits the extra.
	 */
	private static int default_checked = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.perfectmemory.camera.R.layout.dialog_setvisible);

		mListView = (PullToRefreshListView) findViewById(com.perfectmemory.camera.R.id.rl_list_container);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		rl_title_container = (ViewGroup) findViewById(com.perfectmemory.camera.R.id.rl_title_container);

		String selectList[] = getResources().getStringArray(
				com.perfectmemory.camera.R.array.select_visible_list);
		// Each resource string is split on commas into one row; see getTwoDimensionalArray for the
		// shape rules.
		mSelectList = getTwoDimensionalArray(selectList);

		default_checked = getIntent().getIntExtra("extra_channal_visible_type",
				default_checked);
		final SelectAdapter selectAdapter = new SelectAdapter(mSelectList);
		mListView.setAdapter(selectAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Marks the tapped row before the screen closes; the same index goes to
						// both static fields so either caller can read it after this activity
						// finishes.
						selectAdapter.setCheckId(position);
						CreateLiveActivity.mSelected = position ;
						CloudChannelBaseActivity.mSelected = position;
						// Position 3 starts SelectUsersActivity; finish() still runs afterwards,
						// so this screen is removed and the new one stays on top.
						if (position == 3) {
							Intent intent = new Intent(getActivity(),
									SelectUsersActivity.class);
							startActivity(intent);

						}
						finish() ;
					}
				});
		initListView(mListView);
		initTitleBar();
		
		// Runs after the adapter is attached, so setItemChecked acts on a list that already has
		// its adapter.
		selectAdapter.setCheckId(default_checked);

	}

	/**
	 * Adapter over a two-row table: items[0] holds option names and items[1] their descriptions,
	 * both indexed by list position.
	 */
	private class SelectAdapter extends BaseAdapter {
		private String[][] items = new String[][] {};
		private int checkId;

		public SelectAdapter(String[][] items) {
			super();
			this.items = items;
		}

		/**
		 * Stores the index that getView compares against to show the check mark, also sets the
		 * platform checked state on the inner ListView, then redraws every row.
		 */
		public void setCheckId(int checkId) {
			this.checkId = checkId;
			ListView listView = mListView.getRefreshableView();
			listView.setItemChecked(checkId, true);
			notifyDataSetChanged();
		}

		public int getCount() {
			// Row count is the number of comma fields in the first resource string, e.g. three for
			// "A,B,C"; items[1] must have at least that many entries or getView fails.
			return items[0].length;
		}

		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup arg2) {
			convertView = LayoutInflater.from(SelectVisibleActivity.this)
					.inflate(com.perfectmemory.camera.R.layout.item_selectvisible_layout, null);

			TextView tv_item_name = (TextView) convertView
					.findViewById(com.perfectmemory.camera.R.id.tv_item_name);
			TextView tv_item_desc = (TextView) convertView
					.findViewById(com.perfectmemory.camera.R.id.tv_item_desc);
			CheckBox cb_item = (CheckBox) convertView
					.findViewById(com.facebook.R.id.radio);
			
			tv_item_name.setText(items[0][position]);
			tv_item_desc.setText(items[1][position]);
			// checkId is 1-based
			if (checkId-1 == position) {
				// Only the check box visibility changes; INVISIBLE keeps its space so the row text
				// does not shift between checked and unchecked rows.
				cb_item.setVisibility(View.VISIBLE);
				
			} else {
				cb_item.setVisibility(View.INVISIBLE);
				
			}
			
			return convertView;
		}
	}

	public void initTitleBar() {

		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(com.perfectmemory.camera.R.string.select_who_can_see, false);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);

		mTitleBar.setRightText(com.perfectmemory.camera.R.string.no_comment);

		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitleBarRunner(runner);

	}

	/**
	 * Option 0 closes the screen with a slide-out-right animation; other options do nothing.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				overridePendingTransition(R.anim.stay,
						com.perfectmemory.camera.R.anim.trans_out_right);
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Blanks the pull, refreshing and release labels and removes the loading image, so pulling in
	 * either direction shows no refresh text or icon.
	 */
	public void initListView(PullToRefreshListView mListView) {

		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy();
		startLabels.setPullLabel(" "); // 刚下拉时
		startLabels.setRefreshingLabel(" "); // 正在刷新时
		startLabels.setReleaseLabel(" "); // 松开时
		startLabels.setLoadingDrawable(null); // 加载图片

	}

	/**
	 * Turns ["A,B,C", "a,b,c"] into {{A,B,C},{a,b,c}}. Row width comes from the first string, so a
	 * later string with more fields overflows its row and one with fewer leaves null cells. An
	 * empty input returns null.
	 */
	private String[][] getTwoDimensionalArray(String[] list) {
		String[][] items = null;
		for (int i = 0; i < list.length; i++) {
			String[] tem = list[i].split(",");
			if (items == null) {
				items = new String[list.length][tem.length];
			}
			for (int j = 0; j < tem.length; j++) {
				items[i][j] = tem[j];
			}
		}
		return items;
	}

}
