/*
 * Shows posts from a FavListBar below a title bar whose left and right buttons open the side
 * layouts of the main activity. Tapping a post's menu builds a QuickEditDialog with share items
 * plus collect, link, and either remove or report, chosen by whether the logged-in user wrote the
 * post. Chosen items run through PostEdition, and the title bar's progress spinner brackets each
 * network action. Helper code can draw the list content into a bitmap and set it as the title bar
 * background from a pre-draw callback.
 */
package com.welvirix.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welvirix.Edition.PostEdition;
import com.welvirix.bar.FavListBar;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.GBlurPic;
import com.welvirix.util.LocalFavList;
import com.welvirix.view.component.ActionItem;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

public class FragmentPlaybackPost extends FragmentBasePost {

	private static final String TAG = "FragmentMyFav2";

	/**
	 * Filter menu choices; mFilterType starts at FILTER_MENU_MY_FRIEND.
	 */
	public static final int FILTER_MENU_MY_FRIEND = 0;
	public static final int FILTER_MENU_MOSEY_AROUND = 1;

	private PostBaseListBar mListPostBar;
	private QuickEditDialog filterMenu;
	/**
	 * Edit menu ID
	 */
	private static final int EDIT_MENU_COLLECT = 0;
	/**
	 * These ids arrive as actionId in onEditMenuClick; share items added by SocialShareUtil use
	 * other ids and reach the default branch.
	 */
	private static final int EDIT_MENU_LINK = 1;
	private static final int EDIT_MENU_REMOVAL = 2;
	private static final int EDIT_MENU_COMPLAIN = 4;

	private int mFilterType = FILTER_MENU_MY_FRIEND;
	private GBlurPic mGBlurPic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the base class from refreshing this list on its own when an upload finishes.
		setEnableAutoRefreshByUploadFinish(false);
	}

	@Override
	public void onResume() {
		super.onResume();		
	}

	/**
	 * Button type 0 opens the left layout and 2 the right one; any other type is ignored.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int btnType) {
			switch (btnType) {
			case 0:
				(mMainBGActivity).openLeftLayout();
				break;
			case 2:
				(mMainBGActivity).openRightLayout();
				break;
			default:
				break;
			}
		}
	};



	PostBaseListBar CreateListBar() {
		mListPostBar = new FavListBar(getActivity(), 1);
		mListPostBar.setFollowingEnable(true);
		mListPostBar.setPostFuncListner(postFuncClick);
		return mListPostBar;
	}

	TitleBar CreateTitleBar() {
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitle(R.string.menu_hottest, true);
		mTitleBar.setTitleBarRunner(runner);
		return mTitleBar;
	}

	/**
	 * Pop-up my photo list menu popup menu,
	 */
	void popupEditMenu(View entryView, final Post post) {
		// A new menu is built only when none is showing, so a second tap never stacks menus, and
		// each build is tied to the tapped post.
		if (filterMenu == null || !filterMenu.isShowing()) {
			filterMenu = new QuickEditDialog(getActivity(), post);
			SocialShareUtil.addShareFilterMenu(filterMenu);
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(R.string.collect), getResources()
					.getDrawable(R.drawable.sl_edit_collection)));
			filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(R.string.link), getResources()
					.getDrawable(R.drawable.sl_edit_link)));
			
			// Own posts get a remove item, anyone else's get a report item; the two never appear
			// together.
			if (mCloud.getLoginInfo().getUserId() == post.getWriterId())
				filterMenu.addActionItem(new ActionItem(EDIT_MENU_REMOVAL, getString(R.string.remove), getResources()
						.getDrawable(R.drawable.sl_edit_ignore)));
			else
				filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN, getString(R.string.report), getResources()
						.getDrawable(R.drawable.sl_edit_report)));

			filterMenu.show(entryView);
			filterMenu.setOnActionItemClickListener(onEditMenuClick);
		}
	}

	/**
	 * Menu item clicks listener
	 */
	private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {
		public void onItemClick(final Object object, int position, int actionId) {
			// The object is the post that was given to the QuickEditDialog constructor.
			final Post post = (Post) object;
			switch (actionId) {
			// Collect
			case EDIT_MENU_COLLECT:
				mTitleBar.showProgressBar();
				new PostEdition().addFav(getActivity(), post, new NetDiskController.OnCommonResListener() {
					
					@Override
					public void onCommonRes(int errCode) {
						// The spinner is hidden whatever errCode is; success is judged by whether
						// LocalFavList now holds the post, not by errCode.
						mTitleBar.hideProgressBar();
						if (LocalFavList.getInstance().isFavPost(post))
							AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.added_to_collection);
					}
				});
				break;
			case EDIT_MENU_LINK:
				new PostEdition().copyLink(getActivity(),post);
				break;

			case EDIT_MENU_REMOVAL:
				// The spinner is shown in onEditionBegin, and the row leaves the list only when
				// errCode is 1.
				new PostEdition().removeMyPost(getActivity(), (Post) object, new PostEdition.OnEditionDoneListener() {

					@Override
					public void onEditionDone(int errCode) {
						mTitleBar.hideProgressBar();
						if (errCode == 1)
							mListPostBar.removeData((Post) object);
					}

					@Override
					public void onEditionBegin() {
						mTitleBar.showProgressBar();
					}
				});

				break;
			case EDIT_MENU_COMPLAIN:
				// Reporting changes nothing in the list; its callbacks only show and hide the
				// spinner.
				new PostEdition().complain(getActivity(), post, new PostEdition.OnEditionDoneListener() {
					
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
				// Any other id is treated as a share action; the loading dialog appears only when
				// SocialShareUtil reports it handled the id.
				if (SocialShareUtil.dealShareFilterMenu(getActivity(), actionId, post)) 
					filterMenuLoadingDialog.show();
				break;
		
			}

		}
	};

	@Override
	VideoPlayerBar createVideoPlayerBar() {
		VideoPlayerBar mVideoPlayerBar = new VideoPlayerBar(getActivity(), 0);
		return mVideoPlayerBar;
	}

	private Bitmap blur(Bitmap bkg) {
		// Draws bkg shrunk by 4 into a 320 by 12 bitmap (1280/4 and 50/4, which truncates 12.5 to
		// 12); with ALPHA_8, only the alpha channel is kept.
		float scaleFactor = 4;

		Bitmap overlay = Bitmap.createBitmap((int) (1280 / scaleFactor), (int) (50 / scaleFactor), Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Enables bitmap filtering so the downscaled drawing is smoothed rather than sampled per
		// pixel.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(bkg, 0, 0, paint);

		return overlay;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Bitmap bitmap;
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		public void onGlobalLayout() {
			// The pre-draw listener is attached only once the list has a content view.
			if(mListPostBar.getContentView() != null){
				mListPostBar.getContentView().getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
			}
		}
	};

	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Before each draw, captures the top 50 pixels of the content view at its full width
			// and sets them as the title bar background, making a new bitmap every time; returning
			// true lets the draw go ahead.
			bitmap = convertViewToBitmap(mListPostBar.getContentView() , mListPostBar.getContentView().getWidth(), 50);
			mTitleBar.setMainBackgroundBitmap(bitmap);
			return true;
		}
	};
	
	public static Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {
		// Bitmap.createBitmap throws if either size is zero or negative; the view draws from its
		// own top-left, so anything beyond the given size is cut off.
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
	
}
