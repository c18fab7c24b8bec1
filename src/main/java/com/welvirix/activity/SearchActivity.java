/*
 * Runs a search screen that looks up posts and users by keyword and keeps the last five search
 * terms as a history list. The history lives in two places: five preference slots stored oldest
 * first, and the in-memory `searchHistoryList` kept newest first. `onCreate`, `beginSearch` and
 * the delete and clear handlers each convert between these two orders. Before a search, the
 * history list and recommended friends are visible and the results container is hidden.
 * `beginSearch` swaps them, feeds the keyword to the post list bar, and hands matching users to a
 * header row shown above the posts. Post rows and the per-post edit menu route to playback, user
 * pages, removal, reporting and sharing.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvirix.Edition.PostEdition;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.HostestWordAdapter;
import com.welvirix.adapter.PostAdapter;
import com.welvirix.adapter.RecommandFriendsAdapter;
import com.welvirix.bar.AllPostListBar;
import com.welvirix.bar.RecommandFriendsBar;
import com.welvirix.bar.SearchUsersHorBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.foreamcloud.R;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.RecommandedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends WelvirixOnlineBaseActivity {

	private PullToFlyLinearLayout mContentView;
	private ViewGroup rl, rl_notification_container;

	private TitleBar mTitleBar;
	private AllPostListBar mPostBar;
	private SearchUsersHorBar mHeaderBar;
	private ViewGroup rl_list_container, rl_hotest_list_container;
	private ListView mhostestWordListView;
	private HostestWordAdapter mHostestAdapter;
	private TextView tv_clear;
	/**
	 * Newest-first history backing the history adapter; holds at most ITEM_LENGTH entries.
	 */
	ArrayList<String> searchHistoryList = new ArrayList<String>();

	private QuickEditDialog filterMenu;
	private WelvirixLoadingDialog filterMenuLoadingDialog;

	private String temp;

	/**
	 * Sets both the history capacity and the number of "SEARCHHISTORYLISTITEM" preference slots,
	 * numbered 0 to 4.
	 */
	private static final int ITEM_LENGTH = 5;
	private RecommandFriendsBar mRecommandFriendsBar;
	private ViewGroup rl_hotest_rec_container;

	/**
	 * Handles taps on the matched-users row. A single user opens that user's posts; expanding
	 * opens the full follow list filtered by the current search text.
	 */
	private SearchUsersHorBar.OnClickFunc onHeaderFunc = new SearchUsersHorBar.OnClickFunc() {

		public void onClickItem(Friend item) {
			ActivityUtil.startUserPostsActivity(getActivity(),
					item.getUserName(), item.getId());
		}

		public void onClickExpand() {

			Intent intent = new Intent(getActivity(), UserFollowsActivity.class);
			intent.putExtra("searchkey", mTitleBar.getEditTitle());
			// Passes follow type 2 together with the search key and the logged-in user's id.
			intent.putExtra("EXTRA_FOLLOW_TYPE", 2);
			intent.putExtra("userId", mCloud.getLoginInfo().getUserId());
			startActivity(intent);
		}
	};
	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Blanks every slot instead of removing keys, because the loading loop in onCreate
			// skips empty values.
			for (int i = 0; i < ITEM_LENGTH; i++)
				PreferenceUtil.putString("SEARCHHISTORYLISTITEM"
						+ i, "");

			searchHistoryList.clear();
			mHostestAdapter.notifyDataSetChanged();
			if (searchHistoryList.size() == 0) {
				tv_clear.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Title bar actions: option 2 searches for the current edit text, and option 0 closes the
	 * screen with the slide-out animation.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {

			switch (titleOption) {
			case 2: {
				String searchKey = mTitleBar.getEditTitle();
				beginSearch(searchKey);
			}
				break;
			case 0:
				finish();
				overridePendingTransition(R.anim.stay,
						com.perfectmemory.camera.R.anim.trans_out_right);
				break;
			default:
				break;
			}

			switch (v.getId()) {
			}
		}
	};

	/**
	 * Shot image, play icon, background and bottom-right icon all end in the same action: opening
	 * PlaybackPostActivity with the post under "postobject". The bottom-right icon reaches it
	 * through onClickBG.
	 */
	PostAdapter.OnFuncClickListener postFuncClick = new PostAdapter.OnFuncClickListener() {

		public void onClickEdit(View view, Post item) {
			popupEditMenu(view, item);
		}

		public void onClickShotImage(View view, Post item) {
			Intent intent = new Intent(getActivity(), PlaybackPostActivity.class);
			intent.putExtra("postobject", item);
			startActivity(intent);
		}

		public void onClickFollowingIcon(View view, Post item) {
		}

		public void onClickBottomLeftIcon(TextView view, Post item) {
			new PostEdition().addFeedback(getActivity(), item, view);
		}

		public void onClickPlayIcon(View view, Post item) {
			Intent intent = new Intent(getActivity(), PlaybackPostActivity.class);
			intent.putExtra("postobject", item);
			startActivity(intent);
		}

		public void onClickUserInfo(Post item) {
			ActivityUtil.startUserPostsActivity(getActivity(),
					item.getWriterUsername(), item.getWriterId());
		}

		public void onClickBottomRightIcon(View view, Post item) {
			onClickBG(view, item);
		}

		public void onClickBG(View view, Post item) {
			onClickShotImage(view, item);
		}
	};

	/**
	 * Runs the edit-menu choice for the post passed in as `source`. The fixed ids go first, and
	 * any other id is treated as a share target.
	 */
	private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {

		public void onItemClick(Object source, int pos, int actionId) {
			Post post = (Post) source;
			switch (actionId) {
			case EDIT_MENU_COLLECT: {
				AlertDialogHelper.showWelvirixHintDialog(getActivity(),
						com.perfectmemory.camera.R.drawable.p_icon_success,
						com.perfectmemory.camera.R.string.added_to_collection);
			}

				break;
			case EDIT_MENU_LINK:
				new PostEdition().copyLink(getActivity(), post);
				break;
			case EDIT_MENU_REMOVAL: // 删除播文
				// Asks for confirmation first; the post is removed only after the server call
				// returns.
				AlertDialogHelper.showConfirmDialog(getActivity(),
						com.perfectmemory.camera.R.string.title_hint,
						com.perfectmemory.camera.R.string.are_you_sure,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								Post post = (Post) source;
								ArrayList<Integer> postIds = new ArrayList<Integer>();
								postIds.add(post.getId());
								// Sends a one-element id list. An errCode of 1 counts as success
								// and also drops the post from the visible list; any other code
								// goes to the cloud error dialog.
								mNetdisk.removePost(postIds,
										new NetDiskController.OnCommonResListener() {

											public void onCommonRes(int errCode) {
												Post post = (Post) source;
												if (errCode == 1) {
													AlertDialogHelper
															.showWelvirixHintDialog(
																	getActivity(),
																	com.perfectmemory.camera.R.drawable.p_icon_success,
																	com.perfectmemory.camera.R.string.success);
													mPostBar.removeData(post);
												} else {
													AlertDialogHelper
															.showCloudError(
																	getActivity(),
																	errCode);
												}
											}
										});

							}
						});

				break;
			// The literal 4 equals EDIT_MENU_COMPLAIN, the id the report item is given in
			// popupEditMenu.
			case 4:// 举报
				AlertDialogHelper.showInputDialog(getActivity(),
						com.perfectmemory.camera.R.string.report,
						com.perfectmemory.camera.R.string.why_you_report_it, "",
						new OnChangeTextListener() {

							public void onChangeText(String newText) {
								// The progress bar stays visible from submitting the reason until
								// the callback hides it, whatever the result.
								mTitleBar.showProgressBar();
								Post post = (Post) source;
								mCloud.userTousu("" + post.getWriterId(), post
										.getAttachedObjectReferenceId(),
										newText, new CloudController.OnCommonResListener() {

											public void onCommonRes(int errCode) {
												mTitleBar.hideProgressBar();
												if (errCode == 1) {
													AlertDialogHelper
															.showWelvirixHintDialog(
																	getActivity(),
																	com.perfectmemory.camera.R.drawable.p_icon_success,
																	com.perfectmemory.camera.R.string.report_post_success);
												} else {
													AlertDialogHelper
															.showCloudError(
																	getActivity(),
																	errCode);
												}
											}
										});

							}
						});
				break;
			default:
				// If the share helper reports it handled the id, a loading dialog is shown;
				// onResume dismisses it when the user comes back.
				if (SocialShareUtil.dealShareFilterMenu(getActivity(),
						actionId, post)) {
					filterMenuLoadingDialog.show();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(),
				com.perfectmemory.camera.R.string.loading);
		mTitleBar = new TitleBar(this);
		mPostBar = new AllPostListBar(getActivity());
		mHeaderBar = new SearchUsersHorBar(getActivity());

		// stored history is oldest first, the list shows newest first
		for (int i = 4; i > -1; i--) {
			// Example: if slots 0, 1 and 2 hold a, b and c, slots 4 and 3 are empty, so the loop
			// adds c, b, a in that order.
			temp = PreferenceUtil
					.getString("SEARCHHISTORYLISTITEM" + i);

			if (!TextUtils.isEmpty(temp)) {
				searchHistoryList.add(temp);
			}
		}

		mContentView = (PullToFlyLinearLayout) LayoutInflater.from(this)
				.inflate(com.perfectmemory.camera.R.layout.activity_search, null);
		setContentView(mContentView);

		ViewGroup rl_title_container = (ViewGroup) mContentView
				.findViewById(com.perfectmemory.camera.R.id.rl_title_container);
		rl_notification_container = (ViewGroup) mContentView
				.findViewById(com.perfectmemory.camera.R.id.rl_notification_container);
		// Gives the base activity the container it uses for notifications.
		setNotificationContainer(rl_notification_container);

		rl_list_container = (ViewGroup) mContentView
				.findViewById(com.perfectmemory.camera.R.id.rl_list_container);
		rl = (ViewGroup) mContentView.findViewById(com.perfectmemory.camera.R.id.rl);
		rl_hotest_list_container = (ViewGroup) mContentView
				.findViewById(com.perfectmemory.camera.R.id.rl_hotest_list_container);
		rl_hotest_rec_container = (ViewGroup) mContentView
				.findViewById(com.perfectmemory.camera.R.id.rl_hotest_rec_container);
		tv_clear = (TextView) mContentView.findViewById(com.perfectmemory.camera.R.id.tv_clear);
		tv_clear.setOnClickListener(clearListener);

		rl_list_container.addView(mPostBar.getContentView());

		mhostestWordListView = new ListView(getActivity());
		mhostestWordListView.setDivider(null);
		mHostestAdapter = new HostestWordAdapter(getActivity());
		mRecommandFriendsBar = new RecommandFriendsBar(getActivity());
		// Recommended users shown here open that user's posts when their portrait is tapped.
		mRecommandFriendsBar.setHosttest(true);
		mRecommandFriendsBar.setPostFuncListner(new RecommandFriendsAdapter.OnFuncClickListener() {

			@Override
			public void onClickPortraitImage(RecommandedUser userInfo) {
				ActivityUtil.startUserPostsActivity(getActivity(),
						userInfo.getUsername(), userInfo.getId());
			}
		});
		mRecommandFriendsBar.initData();
		mhostestWordListView.setAdapter(mHostestAdapter);
		rl_hotest_list_container.addView(mhostestWordListView);
		rl_hotest_rec_container
				.addView(mRecommandFriendsBar.getContentView());

		mTitleBar.attachTitleBar(rl_title_container);

		// The adapter gets the history before any search, so the list shows the stored terms on
		// open.
		mHostestAdapter.receiveData(searchHistoryList);
		mTitleBar.setEditTitle(com.perfectmemory.camera.R.string.no_comment,
				com.perfectmemory.camera.R.string.search);
		mTitleBar.setLeftIconRes(com.perfectmemory.camera.R.drawable.p_arrow_left);
		mTitleBar.setRightText(com.perfectmemory.camera.R.string.search);
		mTitleBar.setTitleBarRunner(runner);
		// The history list becomes visible again whenever the search field gains focus, even after
		// results are showing.
		mTitleBar
				.setFocusChangeListener(new TitleBar.FocusChangeListener() {

					public void onChanged(View v, boolean hasChanged) {
						if (v.isFocused()) {

							rl_hotest_list_container
									.setVisibility(View.VISIBLE);
						}
					}
				});
		mTitleBar.toggleEditInput(false);

		mPostBar.setPostFuncListner(postFuncClick);

		// Hides the matched-users header until a search fills it; the post bar places this same
		// view as its header through the listener below.
		mHeaderBar.getView(null).setVisibility(View.GONE);

		mPostBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

			public View onGetView(int position, View convertView,
					ViewGroup parent) {
				convertView = mHeaderBar.getView(convertView);
				return convertView;
			}
		});
		// Results stay hidden until beginSearch shows them.
		rl_list_container.setVisibility(View.GONE);

		mHeaderBar.setOnClickFunc(onHeaderFunc);
		// The clear link only appears when there is history to clear.
		if (searchHistoryList.size() == 0) {
			tv_clear.setVisibility(View.GONE);
		}
		mHostestAdapter
				.setOnFuncClickListener(new HostestWordAdapter.OnFuncClickListener() {

					public void onClickDelItem(String word) {
						if (searchHistoryList != null
								&& searchHistoryList.size() > 0) {
							// Matches on trimmed text, so entries that differ only by surrounding
							// spaces count as equal.
							for (int i = 0; i < searchHistoryList.size(); i++) {
								if (word.trim().equals(
										searchHistoryList.get(i).trim())) {

									searchHistoryList.remove(i);
									mHostestAdapter.notifyDataSetChanged();
									// Rewrites every slot from the list, oldest first, and clears
									// the slots left over.
									for (int j = 0; j < ITEM_LENGTH; j++)
										PreferenceUtil.putString(
												"SEARCHHISTORYLISTITEM" + j,
												j < searchHistoryList.size() ? searchHistoryList
														.get(searchHistoryList.size() - 1 - j) : "");
								}
							}
						}
					}

					public void onClickItem(String word) {
						// Picking a history word fills the search field with it and searches,
						// which also moves that word into the newest slot.
						String searchKey = word;
						mTitleBar.setEditTitle(searchKey);
						beginSearch(searchKey);
					}
				});
		mContentView.setOnPullToFlyListener(new PullToFlyListener() {

			// Only direction 1 closes the screen; every other direction returns false.
			public boolean onPullToFlylistener(int direction) {
				boolean ret = true;

				if (direction == 1) {
					finish();
					overridePendingTransition(R.anim.stay,
							com.perfectmemory.camera.R.anim.trans_out_right);
				} else {
					ret = false;
				}

				return ret;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContentView.removeAllViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Closes the share loading dialog opened from the edit menu once the screen is visible
		// again.
		filterMenuLoadingDialog.dismiss();
	}

	private void beginSearch(String searchKey) {
		if (searchHistoryList != null) {
			// Flips the list to oldest first so that index 0 is the entry to drop and index i maps
			// to slot i. Example: [c,b,a] plus d becomes [a,b,c,d], is written to slots 0 to 3,
			// then flips back to [d,c,b,a]. With five entries [e,d,c,b,a], searching f drops a and
			// stores [b,c,d,e,f].
			Collections.reverse(searchHistoryList);
			if (searchHistoryList.size() >= ITEM_LENGTH) {

				searchHistoryList.remove(0);

				searchHistoryList.add(searchKey);

			} else {

				searchHistoryList.add(searchKey);
			}
			for (int i = 0; i < searchHistoryList.size(); i++) {

				PreferenceUtil.putString("SEARCHHISTORYLISTITEM"
						+ i, searchHistoryList.get(i));
			}
			// Restores newest-first order for the adapter. The entries already on screen are not
			// refreshed here.
			Collections.reverse(searchHistoryList);
		}
		// Shows the results, collapses the input, and hides the pre-search panel.
		rl_list_container.setVisibility(View.VISIBLE);
		mTitleBar.toggleEditInput(false);
		rl.setVisibility(View.GONE);
		mPostBar.search(searchKey);
		// The matched users go to the header row; the result code and total are not checked.
		mNetdisk.fetchUserList(searchKey, 1, 15,
				new NetDiskController.OnFetchFriendListListener() {

					public void onFetchFriendList(int code,
							List<Friend> friendList, int totalRecords) {

						mHeaderBar.setUserList(friendList);
					}
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key closes with the same slide-out animation as the title back button and
		// returns true, so the base class never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stay,
					com.perfectmemory.camera.R.anim.trans_out_right);
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	private void popupEditMenu(View v, Post post) {
		// A fresh menu is built for each post. Taps made while a menu is still showing are
		// ignored.
		if (filterMenu == null || !filterMenu.isShowing()) {
			filterMenu = new QuickEditDialog(getActivity(), post);
			// Share targets are added first, followed by collect, link and report.
			SocialShareUtil.addShareFilterMenu(filterMenu);

			filterMenu
					.addActionItem(new ActionItem(
							EDIT_MENU_COLLECT,
							getString(com.perfectmemory.camera.R.string.collect),
							getResources().getDrawable(
									com.perfectmemory.camera.R.drawable.sl_edit_collection)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK,
					getString(com.perfectmemory.camera.R.string.link), getResources().getDrawable(
							com.perfectmemory.camera.R.drawable.sl_edit_link)));

			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN,
					getString(com.perfectmemory.camera.R.string.report), getResources().getDrawable(
							com.perfectmemory.camera.R.drawable.sl_edit_report)));
			filterMenu.show(v);
			filterMenu.setOnActionItemClickListener(onEditMenuClick);
		}
	}

	/**
	 * Action ids read in onEditMenuClick; share ids are anything else, handled in its default
	 * branch.
	 */
	private static final int EDIT_MENU_COLLECT = 0;
	private static final int EDIT_MENU_LINK = 1;
	private static final int EDIT_MENU_REMOVAL = 2;
	private static final int EDIT_MENU_COMPLAIN = 4;

}
