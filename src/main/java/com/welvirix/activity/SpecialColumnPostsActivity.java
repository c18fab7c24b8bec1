/*
 * Hosts FragmentSpecialColumnPosts for one special column, whose id and title arrive as intent
 * extras, and acts as the fragment's PopupEditMenu. When the fragment asks for a post's menu,
 * onPopupEditMenu builds a QuickEditDialog with share entries plus collect, link and report
 * entries. onEditMenuClick then carries out the chosen action through PostEdition,
 * AlertDialogHelper, mNetdisk or mCloud, showing the thin progress bar around some network calls.
 * The screen closes with a slide-out-right animation on a rightward pull of the content layout, or
 * on the back key when neither the orientation check nor the fragment consumes it.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.Edition.PostEdition;
import com.welvirix.Fragment.FragmentSpecialColumnPosts;
import com.welvirix.Fragment.FragmentUserPosts;
import com.welvirix.bar.SpecialColumnListBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LocalFavList;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class SpecialColumnPostsActivity extends WelvirixOnlineBaseActivity
		implements FragmentUserPosts.PopupEditMenu {
	private static final String TAG = "SpecialColumnPostsActivity";


	private FragmentSpecialColumnPosts mFragmentSpecialColumnPosts;
	private PullToFlyFrameLayout mContentView;
	private ViewGroup rl_bar_container;
	private SmoothProgressBar spb_gradient;

	private int objectId;
	private String title;
	SpecialColumnListBar mSpecialColumnListBar;

	private QuickEditDialog filterMenu;
	private WelvirixLoadingDialog filterMenuLoadingDialog;
	
	/**
	 * Action ids for the edit menu; they must differ from the ids
	 * SocialShareUtil.addShareFilterMenu adds, because any id not matched in onEditMenuClick is
	 * passed to the share handler.
	 */
	private static final int EDIT_MENU_COLLECT = 0;
	private static final int EDIT_MENU_LINK = 1;
	private static final int EDIT_MENU_REMOVAL = 2;
	private static final int EDIT_MENU_COMPLAIN = 4;

	/**
	 * Dispatches a chosen menu entry; source is the Post given to the QuickEditDialog constructor
	 * in onPopupEditMenu.
	 */
	private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {
		@Override
		public void onItemClick(final Object source, int pos, int actionId) {
			final Post post = (Post) source;
			switch (actionId) {
			case EDIT_MENU_COLLECT:
				showProgressBar();
				new PostEdition().addFav(SpecialColumnPostsActivity.this.getActivity(), post,
						new NetDiskController.OnCommonResListener() {

							@Override
							public void onCommonRes(int errCode) {
								hideProgressBar();
								// Success is shown only when the local favourite list contains the
								// post after the call; errCode itself is not checked.
								if (LocalFavList.getInstance().isFavPost(post)) {
									AlertDialogHelper
											.showWelvirixHintDialog(
													SpecialColumnPostsActivity.this.getActivity(),
													R.drawable.p_icon_success,
													R.string.added_to_collection);
								}
							}
						});
				break;
			case EDIT_MENU_LINK:
				new PostEdition().copyLink(SpecialColumnPostsActivity.this.getActivity(), post);
				break;
			case EDIT_MENU_REMOVAL:
				AlertDialogHelper.showConfirmDialog(SpecialColumnPostsActivity.this.getActivity(),
						R.string.title_hint, R.string.are_you_sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Post post = (Post) source;
								ArrayList<Integer> postIds = new ArrayList<Integer>();
								postIds.add(post.getId());
								// The removal call takes a list of ids, here holding only this
								// post's id, and runs after the user confirms the dialog.
								mNetdisk.removePost(postIds,
										new NetDiskController.OnCommonResListener() {

											@Override
											public void onCommonRes(
													int errCode) {
												Post post = (Post) source;
												// errCode 1 means success throughout this class;
												// only then is the post dropped from the fragment's
												// list, otherwise a cloud error dialog is shown.
												if (errCode == 1) {
													AlertDialogHelper
															.showWelvirixHintDialog(SpecialColumnPostsActivity.this.getActivity(),
																	R.drawable.p_icon_success,
																	R.string.success);
													mFragmentSpecialColumnPosts
															.removeData(post);
												} else {
													AlertDialogHelper
															.showCloudError(SpecialColumnPostsActivity.this.getActivity(),
																	errCode);
												}
											}
										});
							}
						});
				break;
			case EDIT_MENU_COMPLAIN:
				// The report flow asks for a reason in an input dialog that starts empty; the
				// typed text arrives as newText below.
				AlertDialogHelper.showInputDialog(
						SpecialColumnPostsActivity.this.getActivity(),
						R.string.report,
						R.string.why_you_report_it,
						"",
						new OnChangeTextListener() {

							@Override
							public void onChangeText(String newText) {
								showProgressBar();
								final Post post = (Post) source;
								// Sends the writer id as a string, the post's attached object
								// reference id and the typed reason; the progress bar shown just
								// before is hidden whatever the result.
								mCloud.userTousu("" + post.getWriterId(),
										post.getAttachedObjectReferenceId(),
										newText,
										new CloudController.OnCommonResListener() {

											@Override
											public void onCommonRes(int errCode) {
												hideProgressBar();
												if (errCode == 1) {
													AlertDialogHelper.showWelvirixHintDialog(SpecialColumnPostsActivity.this.getActivity(),
															R.drawable.p_icon_success,
															R.string.report_post_success);
												} else {
													AlertDialogHelper
															.showCloudError(SpecialColumnPostsActivity.this.getActivity(),
																	errCode);
												}
											}
										});
							}
						});
				break;
			default:
				// Any other id is treated as a share entry; when the share helper returns true the
				// loading dialog is shown, and onResume dismisses it.
				if (SocialShareUtil.dealShareFilterMenu(SpecialColumnPostsActivity.this.getActivity(), actionId, post)) {
					filterMenuLoadingDialog.show();
				}
				break;
			}
		}
	};
	
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built up front so both the share path and onResume can use it without a null check.
		filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(), R.string.loading);

		// getExtras() must be non-null here; a missing id yields 0 and a missing title yields
		// null.
		objectId = getIntent().getExtras().getInt("SpecialColumnObjectID");
		title = getIntent().getExtras().getString("SpecialColumnObjectTITLE");
		
		mContentView = (PullToFlyFrameLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_special_column_posts, null);
		setContentView(mContentView);
		
		rl_bar_container = (ViewGroup)mContentView.findViewById(R.id.rl_bar_container);
		spb_gradient = (SmoothProgressBar)mContentView.findViewById(R.id.spb_gradient);
		
				
		mFragmentSpecialColumnPosts = (FragmentSpecialColumnPosts) new FragmentSpecialColumnPosts();
		
		// commit() only schedules the transaction, so the setters below configure the fragment
		// instance before it is attached on the main thread.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_main, mFragmentSpecialColumnPosts).commit();
		mFragmentSpecialColumnPosts.setPopupEditMenu(this);
		mFragmentSpecialColumnPosts.setOID(objectId);
		mFragmentSpecialColumnPosts.setTitle(title);
		mFragmentSpecialColumnPosts.setEnableAddPostButton(false);
		
		mContentView.setOnPullToFlyListener(new PullToFlyListener() {
			@Override
			public boolean onPullToFlylistener(int direction) {
				Log.d(TAG, "onPullToFlylistener:"+direction);
				// direction 1: pulled to the right
				if (direction == 1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
							R.anim.trans_out_right);
					// Returning true tells the layout the pull was handled; other directions
					// return false and are left to it.
					return true;
				}
				return false;
			}
		});

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses the loading dialog shown for a share action when this activity comes back to
		// the foreground.
		filterMenuLoadingDialog.dismiss();
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back in landscape only rotates to portrait; in portrait the fragment gets the key first,
		// and the activity finishes only if the fragment does not consume it. The back key is
		// reported as handled in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				boolean isDisposed = mFragmentSpecialColumnPosts.onKeyUp(keyCode, event);
				if (!isDisposed) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				}
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Derives orientation from the display size rather than the configuration: 1920x1080 gives
	 * landscape, 1080x1920 gives portrait, and a square display counts as portrait.
	 */
	protected int getCurOrientation() {
		Display mDisplay = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		int mCurrentWidth = mDisplay.getWidth();
		int mCurrentHeight = mDisplay.getHeight();

		if (mCurrentHeight < mCurrentWidth) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	

	@Override
	public void onPopupEditMenu(View mMoreLayout,
			Post post) {
		// A new dialog is built only when none is showing, so taps while a menu is open are
		// ignored; a closed dialog is replaced rather than reused, which binds it to the new post.
		if (filterMenu == null || !filterMenu.isShowing()) {
			filterMenu = new QuickEditDialog(getActivity(), post);
			SocialShareUtil.addShareFilterMenu(filterMenu);
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT,
					getString(R.string.collect), getResources().getDrawable(R.drawable.sl_edit_collection)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK,
					getString(R.string.link), getResources().getDrawable(R.drawable.sl_edit_link)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN,
					getString(R.string.report), getResources().getDrawable(R.drawable.sl_edit_report)));
			filterMenu.show(mMoreLayout);
			// The click listener is attached after show(); onEditMenuClick then receives the post
			// passed to the constructor as its source.
			filterMenu.setOnActionItemClickListener(onEditMenuClick);
		}

	}


	private void showProgressBar() {
		spb_gradient.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		spb_gradient.setVisibility(View.GONE);
	}

}
