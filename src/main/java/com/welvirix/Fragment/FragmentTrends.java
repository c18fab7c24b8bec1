/*
 * Shows a post feed under a title bar that either searches or names the feed, and lets the user
 * swap the feed between a fav list and the all-posts list from a filter popup. Each list bar it
 * builds is registered with NewMessageCntReceiver and wired to postFuncClick. A long press on a
 * post opens an edit dialog whose choice leads to a PostEdition call, and the title bar's progress
 * spinner spans that call. Title-bar buttons open side layouts, the WiFi tutorial, search or the
 * filter popup. Pre-draw snapshots of the list's top strip can be pushed into the title bar as its
 * background.
 */
package com.welvirix.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welvirix.Edition.PostEdition;
import com.welvirix.activity.SearchActivity;
import com.welvirix.activity.WifiDirectTutorialActivity;
import com.welvirix.bar.AllPostListBar;
import com.welvirix.bar.FavListBar;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.GBlurPic;
import com.welvirix.util.LocalFavList;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.QuickAction;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

/**
 * Feed fragment whose list and title bar depend on postBarType: -1 builds an AllPostListBar with a
 * plain "mosey around" title, and any other value is the type of the FavListBar it builds with a
 * search title (by default FavListBar.TYPE_TRENDS, the hot list).
 */
public class FragmentTrends extends FragmentBasePost {
	private static final String TAG = "FragmentMyFav2";

	/**
	 * Action ids for the per-post edit dialog; any other id that reaches the dialog listener is
	 * handed to SocialShareUtil as a share item.
	 */
	private static final int EDIT_MENU_COLLECT = 0;
	private static final int EDIT_MENU_LINK = 1;
	private static final int EDIT_MENU_REMOVAL = 2;
	private static final int EDIT_MENU_COMPLAIN = 4;

	/**
	 * Action ids for the filter popup, also stored in mFilterType to tell which list is on screen.
	 */
	public static final int FILTER_MENU_MY_FRIEND = 0;
	public static final int FILTER_MENU_MOSEY_AROUND = 1;
	/**
	 * Starts as MY_FRIEND, so choosing "hottest" first only retitles and does not rebuild the
	 * list.
	 */
	private int mFilterType = FILTER_MENU_MY_FRIEND;
	private boolean serverState = false;
	private int server = -1;
	private PostBaseListBar mListPostBar;
	private int postBarType = FavListBar.TYPE_TRENDS;

	public FragmentTrends() {
		super();
	}

	public FragmentTrends(int type) {
		super();
		postBarType = type;
	}

	public int getPostBarType() {
		return postBarType;
	}

	public void setPostBarType(int postBarType) {
		this.postBarType = postBarType;
	}

	/**
	 * Field reused by popupEditMenu to avoid stacking dialogs; popupFilterMenu builds its own
	 * local QuickAction instead.
	 */
	private QuickEditDialog filterMenu;

	/**
	 * Builds a fresh two-item popup on each call and anchors it to the clicked view v.
	 */
	private void popupFilterMenu(View v) {
		QuickAction filterMenu = new QuickAction(getActivity());
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_MY_FRIEND,
				getString(R.string.menu_hottest)));
		filterMenu.addActionItem(new ActionItem(FILTER_MENU_MOSEY_AROUND,
				getString(R.string.mosey_around)));
		filterMenu.show(v);
		filterMenu.setOnActionItemClickListener(onFileterMenuClick);
	}

	/**
	 * Rebuilds the feed when the chosen filter differs from mFilterType.
	 */
	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			Log.d(TAG, "pos:" + pos);
			// The title follows the chosen item even when the filter is unchanged and no rebuild
			// follows.
			mTitleBar.setTitle(source.getActionItem(pos).getTitle());
			if (mFilterType == actionId)
				return;
			mFilterType = actionId;
			switch (mFilterType) {
			case FILTER_MENU_MY_FRIEND:
				// Runs before the listener is swapped, so it reaches whichever bar is still
				// registered.
				NewMessageCntReceiver.getInstance().notifyLastMsg();
				// Type 1 fav list with piazza on; uploads finishing do not refresh it, unlike the
				// mosey-around list.
				mListPostBar = new FavListBar(getActivity(),1);
				mListPostBar.shouldShowHeaderView(true);
				mListPostBar.isEnablePiazza(true);
				mListPostBar.refreshAllData();
				mListPostBar.setPostFuncListner(postFuncClick);

				swtichListPostBar(mListPostBar);
				setEnableAutoRefreshByUploadFinish(false);

				// The new bar replaces the old one as the count listener, and notifyLastMsg pushes
				// the last known count to it at once.
				NewMessageCntReceiver.getInstance().setOnNewMsgCntChangeListener(mListPostBar);
				NewMessageCntReceiver.getInstance().notifyLastMsg();

				break;
			case FILTER_MENU_MOSEY_AROUND:
				// The all-posts list turns auto-refresh on upload finish back on.
				mListPostBar = new AllPostListBar(getActivity());
				mListPostBar.shouldShowHeaderView(true);
				mListPostBar.refreshAllData();
				mListPostBar.isEnablePiazza(false);
				mListPostBar.setPostFuncListner(postFuncClick);

				swtichListPostBar(mListPostBar);
				setEnableAutoRefreshByUploadFinish(true);

				NewMessageCntReceiver.getInstance().setOnNewMsgCntChangeListener(mListPostBar);
				NewMessageCntReceiver.getInstance().notifyLastMsg();
				break;
			}
		}
	};

	/**
	 * Runs the chosen edit action on the Post passed as source; the title bar's progress spinner
	 * covers each network call.
	 */
	private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {
		@Override
		public void onItemClick(Object source, int pos, int actionId) {
			Post post = (Post) source;

			switch (actionId) {
			case EDIT_MENU_COLLECT:
				mTitleBar.showProgressBar();
				new PostEdition().addFav(getActivity(), post,
						new NetDiskController.OnCommonResListener() {
							@Override
							public void onCommonRes(int errCode) {
								// errCode is not read; the success hint shows only if LocalFavList
								// now holds the post, so a failed add shows nothing.
								mTitleBar.hideProgressBar();
								if (LocalFavList.getInstance().isFavPost(post)) {
									AlertDialogHelper.showWelvirixHintDialog(
											getActivity(),
											R.drawable.p_icon_success,
											R.string.added_to_collection);
								}
							}
						});
				break;
			case EDIT_MENU_LINK:
				new PostEdition().copyLink(getActivity(), post);
				break;
			case EDIT_MENU_REMOVAL:
				new PostEdition().removeMyPost(getActivity(), (Post) source,
						new PostEdition.OnEditionDoneListener() {
							@Override
							public void onEditionBegin() {
								mTitleBar.showProgressBar();
							}

							@Override
							public void onEditionDone(int errCode) {
								mTitleBar.hideProgressBar();
								// Only errCode 1 removes the post from the visible list; other
								// codes just hide the spinner.
								if (errCode == 1) {
									mListPostBar.removeData((Post) source);
								}
							}
						});
				break;
			case EDIT_MENU_COMPLAIN:
				new PostEdition().complain(getActivity(), post,

				new PostEdition.OnEditionDoneListener() {
					@Override
					public void onEditionDone(int errCode) {
						mTitleBar.hideProgressBar();
					}

					@Override
					public void onEditionBegin() {
						mTitleBar.showProgressBar();
					}
				});
				break;
			default:
				// Share ids come from the items SocialShareUtil added; the loading dialog shows
				// only when it reports the id as handled.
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
		// Starts with upload-driven auto-refresh off; the filter popup may later switch it on.
		setEnableAutoRefreshByUploadFinish(false);
		// Inherited flag that marks this fragment as the trends feed.
		isTrends = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	PostBaseListBar CreateListBar() {
		// -1 selects the all-posts list with following enabled; every other value is the fav list's
		// type.
		if(postBarType == -1){
			mListPostBar = new AllPostListBar(getActivity());
			((AllPostListBar) mListPostBar).setFollowingEnable(true);
			mListPostBar.isEnablePiazza(false);
		}else{
			mListPostBar = new FavListBar(getActivity(),postBarType);
			((FavListBar) mListPostBar).setFollowingEnable(true);
			mListPostBar.isEnablePiazza(true);
		}
		// Registering then notifying gives the new bar the current unread count before its first
		// draw.
		NewMessageCntReceiver.getInstance().setOnNewMsgCntChangeListener(mListPostBar);
		NewMessageCntReceiver.getInstance().notifyLastMsg();
		mListPostBar.setPostFuncListner(postFuncClick);
		return mListPostBar;
	}

	@Override
	TitleBar CreateTitleBar() {
		// Any type other than -1 gets an editable search title, with input hidden until toggled.
		if(postBarType !=-1){
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setEditTitle(R.string.no_comment, R.string.search1);
		mTitleBar.toggleEditInput(false);
		mTitleBar.setEditTitleFun();
		}else{
			mTitleBar = new TitleBar(getActivity());
			mTitleBar.setTitle(R.string.mosey_around, false);
		}
		
		// Both title variants share the same runner for button clicks.
		mTitleBar.setTitleBarRunner(runner);
		return mTitleBar;
	}

	/**
	 * Maps the title bar's option codes: 0 left layout, 1 filter popup, 2 camera/cloud flow,
	 * -111111 search.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				mMainBGActivity.openLeftLayout();
				break;
			case 2:
				// Without the stored cloud-camera flag, the user is sent to WiFi settings when
				// WiFi is off, or to the WiFi Direct tutorial when it is on; with the flag set the
				// right layout opens.
				if (!PreferenceUtil.getBoolean("IsHasCamOnClound", false)) {
					if (!NetworkUtil.isWiFiActive(getActivity())) {
						AlertDialogHelper.showConfirmDialog(getActivity(),
								getString(R.string.title_hint),
								getString(R.string.title_hint_wifi_noenable),
								getString(R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												android.provider.Settings.ACTION_WIFI_SETTINGS);
										getActivity().startActivity(intent);
									}
								}, getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
					} else {

						Intent intent = new Intent(getActivity(),
								WifiDirectTutorialActivity.class);
						startActivity(intent);
					}
				} else {
					mMainBGActivity.openRightLayout();
				}
			    break;
			case 1:
				popupFilterMenu(v);
				break;
			case -111111:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				System.out.println("SearchActivity");
				startActivity(intent);
				break;
			}
		}
	};
	@Override
	void popupEditMenu(View view, Post item) {
		
		// A new dialog is built only when none is showing, so repeated taps do not stack menus.
		if(filterMenu == null || !filterMenu.isShowing()){
			filterMenu = new QuickEditDialog(getActivity(), item);
			// Share items are added first, then collect and link, then one of remove or report.
			SocialShareUtil.addShareFilterMenu(filterMenu);
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(R.string.collect), getResources().getDrawable(R.drawable.sl_edit_collection)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(R.string.link), getResources().getDrawable(R.drawable.sl_edit_link)));
			// Only the post's own writer gets "remove"; everyone else gets "report".
			if (super.mCloud.getLoginInfo().getUserId() == item.getWriterId()) {
				filterMenu.addActionItem(new ActionItem(EDIT_MENU_REMOVAL, getString(R.string.remove),getResources().getDrawable(R.drawable.sl_edit_ignore)));
			} else {
				filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN, getString(R.string.report), getResources().getDrawable(R.drawable.sl_edit_report)));
			}
			
			filterMenu.show(view);
			filterMenu.setOnActionItemClickListener(onEditMenuClick);
		}
		
	}

	@Override
	VideoPlayerBar createVideoPlayerBar() {
		VideoPlayerBar mVideoPlayerBar = new VideoPlayerBar(getActivity(),0);
		return mVideoPlayerBar;
	}
	
	/**
	 * Draws bkg into a quarter-size alpha-only bitmap: 1280x50 becomes 320x12 (50/4 = 12.5,
	 * truncated), and the canvas scale of 0.25 shrinks bkg to fit from the origin.
	 */
	private Bitmap blur(Bitmap bkg) {
		float scaleFactor = 4f;
		Bitmap overlay = Bitmap.createBitmap((int) (1280 / scaleFactor),
				(int) (50 / scaleFactor), Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		return overlay;
	}	
	
	private GBlurPic mGBlurPic;

	private Bitmap bitmap;
	/**
	 * On every global layout, attaches the pre-draw snapshot listener to the list's content view
	 * once that view exists.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			if(mListPostBar.getContentView()!= null)
				mListPostBar.getContentView().getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
		}
	};
	
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		
		@Override
		public boolean onPreDraw() {
			// Captures a 50-pixel-high strip of the content view at its full width; a new bitmap
			// is allocated before each draw.
			bitmap = convertViewToBitmap(mListPostBar.getContentView(), mListPostBar.getContentView().getWidth(), 50);
			mTitleBar.setMainBackgroundBitmap(bitmap);
			// Returning true lets the pending draw go ahead.
			return true;
		}
	};
	/**
	 * Renders view into a new ARGB_8888 bitmap of the given size; content outside those bounds is
	 * clipped, and a zero width or height makes createBitmap throw.
	 */
	public static Bitmap convertViewToBitmap(View view, int bitmapWidth,
			int bitmapHeight) {
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reward animation cue 2002 fires for every result, before the result code is checked.
		if(onPopRewardListener != null)
			onPopRewardListener.onPopAnim(2002);
		if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK switches the host activity to content 1 before the base class handles the
			// result.
			mMainBGActivity.setContent(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
