/*
 * Builds and owns a pull-to-refresh list screen: it inflates bar_list, finds the list, status,
 * indexer and top-view containers, and sets up pulling according to the style flags. Subclasses
 * supply the adapter through setListAdapter, the status overlay through setAsyncHelper, and the
 * loading logic through the abstract refresh and paging methods, which the pull and last-item
 * listeners call. Scroll events go to an optional outside listener with positions shifted past the
 * adapter's header views. The constructor builds the view, so anything initView calls runs before
 * subclass fields are set.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.FastScrollSectionIndexer;
import com.welvirix.uihelper.ListAsyncHelper;
import com.welvirix.util.DensityUtil;
import com.welvirix.view.component.CustomFastScrollView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.perfectmemory.camera.R;

import java.util.List;

/**
 * 方便融合到listview中
 * 
 */
public abstract class ListBaseBar<T> {

	/**
	 * Bit flags combined with |; showListEndHint and initPullToRefreshView test them.
	 */
	public static final int STYLE_SHOW_END_HINT = 0x0001; // 显示列表结束
	public static final int STYLE_PULL_TO_REFRESH = 0x0002;

	private static final String TAG = "ListBaseBar";

	/** 加载一些基础的view **/
	private View mContentView;
	private PullToRefreshListView lv_list;
	protected RelativeLayout rl_indexer_bar;
	protected RelativeLayout rl_indexer_container;
	protected TextView tv_indexer;
	protected ImageView iv_scroll_bar;
	public PullToRefreshListView getLv_list() {
		return lv_list;
	}

	public void setLv_list(PullToRefreshListView lv_list) {
		this.lv_list = lv_list;
	}

	public ImageView getIv_scroll_bar() {
		return iv_scroll_bar;
	}

    
	
	/** 方便对列表数据内容进行覆盖 **/
	private ViewGroup rl_status_container;

	/** 列表滑动监听句柄 **/
	private AbsListView.OnScrollListener mOnScrollListener = null;

	private CustomFastScrollView fsl;

	/**
	 * Null until a subclass calls setListAdapter; methods that use it directly, such as
	 * notifyDataSetChanged and getItemData, need that call first.
	 */
	protected BaseFunctionAdapter<T> mAdapter;

	protected LinearLayout ll_topView;

	private long lastRefeshListStamp = 0;

	protected Context mContext;

	protected ListAsyncHelper asyncHelper = null;

	/***
	 * 设置style
	 **/
	private final int mStyleFlag;

	/**
	 * The toast appears only when STYLE_SHOW_END_HINT was passed to the constructor.
	 */
	protected void showListEndHint() {
		if ((mStyleFlag & STYLE_SHOW_END_HINT) != 0) {
			Toast.makeText(mContext, mContext.getString(R.string.list_end), Toast.LENGTH_SHORT).show();
		}
	}

	public void setSelection(int pos) {
		lv_list.getRefreshableView().setSelection(pos);
	}

	/**
	 * ListBar calls this after both success and failure, so the pull-to-refresh animation ends
	 * before the adapter receives the list and total.
	 */
	protected void receviceList(List<T> list, int postsCount, FastScrollSectionIndexer mIndexer) {
		lastRefeshListStamp = System.currentTimeMillis();
		lv_list.onRefreshComplete();
		mAdapter.receiveList(list, postsCount, mIndexer);
	}

	public void addHeaderView(BaseFunctionAdapter.OnGetViewListener ls) {
		if (mAdapter != null) {
			mAdapter.addHeaderView(ls);
		}
	}

	public void addBottomView(BaseFunctionAdapter.OnGetViewListener ls) {
		if (mAdapter != null) {
			mAdapter.addBottomView(ls);
		}
	}

	public T getItemData(int pos) {
		return mAdapter.getItem(pos);
	}

	public int getFirstVisiblePosition() {
		// Converts the ListView position to a data position by subtracting the adapter's header
		// count and one more; example: header count 2 and visible position 5 give 2.
		return lv_list.getRefreshableView().getFirstVisiblePosition() - mAdapter.getHeadViewCount() - 1;
	}

	public int getLastVisiblePosition() {
		return lv_list.getRefreshableView().getLastVisiblePosition() - mAdapter.getHeadViewCount() - 1;
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Hook called from initView with the inflated root, before pull-to-refresh setup; its return
	 * value is ignored. Because it runs inside this constructor, an override sees subclass fields
	 * that are not yet initialised.
	 */
	public ViewGroup postView(ViewGroup v, Context ct) {
		return v;
	}

	public ListBaseBar(Context ct, int styleFlag) {
		mStyleFlag = styleFlag;
		mContext = ct;
		// initView must run first because it assigns lv_list, which the next line uses.
		mContentView = initView();
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null)
					mOnScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null)
					mOnScrollListener.onScroll(view, firstVisibleItem - mAdapter.getHeadViewCount() - 1, visibleItemCount, totalItemCount - mAdapter.getHeadViewCount());

			}
		});
	}

	protected void setRefreshingStatus() {
		lv_list.setRefreshing();
	}

	public View getContentView() {
		return mContentView;
	}

	private View initView() {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.bar_list, null);
		lv_list = (PullToRefreshListView) contentView.findViewById(R.id.lv_list);
		rl_status_container = (ViewGroup) contentView.findViewById(R.id.rl_status_container);
		rl_indexer_container = (RelativeLayout) contentView.findViewById(R.id.rl_indexer_container);
		rl_indexer_bar = (RelativeLayout) contentView.findViewById(R.id.rl_indexer_bar);
		tv_indexer = (TextView) contentView.findViewById(R.id.tv_indexer);
		iv_scroll_bar = (ImageView) contentView.findViewById(R.id.iv_scroll_bar);
		ll_topView = (LinearLayout) contentView.findViewById(R.id.ll_topview);
		postView(contentView, mContext);
		initPullToRefreshView(lv_list);
		return contentView;
	}

	public void setTopView(PkSortNavigationBar pkSortNavBar) {
		setTopView(pkSortNavBar.getView(null));
	}

	/**
	 * Replaces the scroll listener set in the constructor with one that also shows the top view
	 * once the first visible index reaches 2; each call adds another view to ll_topView.
	 */
	public void setTopView(View view) {
		ll_topView.addView(view);
		ll_topView.setVisibility(View.GONE);
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 2) {
					ll_topView.setVisibility(View.VISIBLE);
				} else {
					ll_topView.setVisibility(View.GONE);
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem - mAdapter.getHeadViewCount() - 1, visibleItemCount, totalItemCount - mAdapter.getHeadViewCount());
				}
			}
		});
	}

	public boolean isViewInScreenScope() {
		// Looks at the third visible child; returns false when there is no such child or its top
		// is exactly 0, true otherwise.
		View f =lv_list.getRefreshableView().getChildAt(2);
		return f==null?false:(f.getTop()==0?false:true);
	}
	
	/**
	 * Estimates the scroll distance as minus the second child's top, plus the first visible
	 * position times the pk_listview_height dimension, plus the list height once that position is
	 * at least 2. Example: position 3, top -40, dimension 100 px, height 800 give 40 + 300 + 800 =
	 * 1140; with no second child it returns 0.
	 */
	public int getScrollY() {
		View c = lv_list.getRefreshableView().getChildAt(1);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = lv_list.getRefreshableView().getFirstVisiblePosition();
		int top = c.getTop();
		return (int) (-top + firstVisiblePosition * mContext.getResources().getDimension(R.dimen.pk_listview_height) + (firstVisiblePosition >= 2?lv_list.getHeight():0));
	}

	public void setTopViewVisible(boolean isShown) {
		ll_topView.setVisibility(isShown?View.VISIBLE:View.GONE);
	}
	/**
	 * 设置list是否显示正在加载，或者出现异常的界面
	 * 
	 * @param helper
	 */
	public void setAsyncHelper(ListAsyncHelper helper) {
		// Detaches the previous helper's view so only one overlay sits in the status container;
		// passing null just removes it.
		if (asyncHelper != null) {
			rl_status_container.removeView(asyncHelper.getContentView());
		}
		asyncHelper = helper;
		if (helper != null) {
			rl_status_container.addView(helper.getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Tapping the overlay after a failure reloads everything through refreshAllData.
			asyncHelper.setOnClickInFailListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshAllData();
				}
			});
		}
	}

	/**
	 * 设定adapter
	 * 
	 * @param adapter
	 */
	protected void setListAdapter(BaseFunctionAdapter<T> adapter) {
		// A null adapter is ignored and the previous one stays.
		if (adapter != null) {
			this.mAdapter = adapter;
			lv_list.setAdapter(adapter);
		}

	}

	/**
	 * 设定list滚动监听器
	 * 
	 * @param ls
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener ls) {
		mOnScrollListener = ls;
	}

	/**
	 * 按指定的dp值滚动列表
	 * 
	 * @param y
	 */
	public void scrollListBy(int y) {
		// y is converted from dp to pixels with the list's context before being passed to
		// smoothScrollByOffset.
		lv_list.getRefreshableView().smoothScrollByOffset(DensityUtil.dip2px(lv_list.getContext(), y));
	}

	private void initPullToRefreshView(PullToRefreshListView lv_list) {
		lv_list.setPullToRefreshOverScrollEnabled(false);
		lv_list.setShowIndicator(false);
		ListView listView = lv_list.getRefreshableView();
		listView.setDivider(null);
		// With STYLE_PULL_TO_REFRESH, a pull from the start reloads data through onPullEvent;
		// onRefresh only clears the last-updated label.
		if ((mStyleFlag & STYLE_PULL_TO_REFRESH) == STYLE_PULL_TO_REFRESH) {
			lv_list.getLoadingLayoutProxy().setTextColor(mContext.getResources().getColorStateList(R.color.gray));
			lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// 清除上次更新时间标签
					refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(null);
				}
			});
			lv_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					requestMoreData();
				}
			});
			lv_list.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
					if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
						if (state == PullToRefreshBase.State.REFRESHING) {
							// Reaching REFRESHING while pulling from the start schedules
							// refreshListByManualPull after 500 ms.
							delayRefreshList();
						}
					} else {
						if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
							if (state == PullToRefreshBase.State.REFRESHING) {
							}
						}
					}
				}
			});

			// The arguments false, true select the end loading layout, whose drawable and all
			// labels are cleared.
			ILoadingLayout loadingLayout = lv_list.getLoadingLayoutProxy(false, true);
			loadingLayout.setLoadingDrawable(null);
			loadingLayout.setPullLabel(null);
			loadingLayout.setReleaseLabel(null);
			loadingLayout.setRefreshingLabel(null);
			loadingLayout.setLastUpdatedLabel(null);
		} else {
			// Without the flag, both pull directions are enabled, but nothing reloads data on a
			// pull: the refresh completes at once and the list springs back.
			lv_list.setMode(PullToRefreshBase.Mode.BOTH);
			lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshView.onRefreshComplete();
				}
			});
			// Here the proxy covers both ends, and only the drawable and the pull and release
			// labels are cleared.
			ILoadingLayout loadingLayout = lv_list.getLoadingLayoutProxy();
			loadingLayout.setLoadingDrawable(null);
			loadingLayout.setPullLabel(null);
			loadingLayout.setReleaseLabel(null);
			// Scrolling to the last item still asks for the next page in this mode.
			lv_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					requestMoreData();
				}
			});
		}
	}

	/**
	 * Posts to the content view's message queue, so the reload runs on the UI thread 500 ms later;
	 * each pull that reaches REFRESHING schedules its own run.
	 */
	private void delayRefreshList() {
		mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshListByManualPull();
			}
		}, 500);
	}

	/**
	 * ListBar implements this by calling refreshAllData.
	 */
	protected abstract void refreshListByManualPull();

	/**
	 * Called whenever the last item becomes visible, in either pull mode.
	 */
	protected abstract void requestMoreData();

	/**
	 * 此方法要根据其他需要来决定是否需要刷新数据
	 */
	public abstract void refreshAllData();

}
