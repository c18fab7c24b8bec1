/*
 * Shows a post's cover image in an overlay container above a post list, in three modes. In embed
 * mode the overlay is hidden; in top mode the image fills a 16:9 strip with the comment panel
 * below it; in fullscreen mode a zoomable PhotoView fills the screen. beginVideoPlayer rebuilds
 * the overlay's views for one post and enters the requested mode, animating the clicked list
 * thumbnail into place. onKeyBack steps back one mode using mPreUiMode, animating back to the
 * thumbnail when returning to the list. The layout-param casts assume fl_player_container and the
 * parent of fl_comment_container are FrameLayouts.
 */
package com.welvirix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvirix.Fragment.FragmentPostComment;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.broadcastreceiver.ScreenModeReceiver;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.CoverImage;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FlyPhotoPostUi {
	private static final String TAG = "FlyPostUi";

	public static final int UI_MODE_EMBED = 0;
	public static final int UI_MODE_FULLSCREEN = 1;
	public static final int UI_MODE_TOP = 2;

	private PostBaseListBar mListPostBar;

	private ViewGroup fl_player_container;
	private ViewGroup fl_comment_container;

	private ViewGroup.LayoutParams mBKParams = null;
	/**
	 * Both modes start as UI_MODE_EMBED; setUiMode keeps mPreUiMode one step behind mUiMode.
	 */
	private int mUiMode = 0;
	private int mPreUiMode = 0;
	private Activity mContext;
	private final int screenWidth;
	private final int screenHeight;
	/**
	 * Height of a 16:9 strip at full screen width, e.g. width 1080 gives 1080*9/16 = 607.5,
	 * truncated to 607.
	 */
	private final int defaultPreviewHeight;
	private PhotoView mVideoPlayerBar;
	private ImageView mPreviewImage;
	private ImageView mBackgroundView;
	private ViewGroup rl_list_container;
	private View mContentView;
	private final int mListOffsetY;

	FragmentPostComment mFragPostComment;

	private Post mCurPost = null;
	private Post resumePost = null;
	private boolean isRunning = false;

	/**
	 * Holds -1 until beginVideoPlayer stores the shown post's position.
	 */
	private int mCurPos = -1;

	public FlyPhotoPostUi(Activity context, PostBaseListBar postBaselistBar,
			ViewGroup player_container, ViewGroup comment_container,
			ViewGroup list_container, View contentView,
			FragmentPostComment fragmentPostComment) {
		mListPostBar = postBaselistBar;

		fl_player_container = player_container;
		fl_comment_container = comment_container;
		mContext = context;

		fl_comment_container.setVisibility(View.GONE);
		Display display = mContext.getWindow().getWindowManager()
				.getDefaultDisplay();// 得到屏幕属性
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		defaultPreviewHeight = (int) (screenWidth * 9.0f / 16.0f);
		rl_list_container = list_container;
		mContentView = contentView;

		mFragPostComment = fragmentPostComment;
		int[] srcLocationYX = new int[2];
		int[] listLocationYX = new int[2];
		list_container.getLocationOnScreen(listLocationYX);
		mContentView.getLocationOnScreen(srcLocationYX);
		mListOffsetY = srcLocationYX[1] - srcLocationYX[0];
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Has an effect only in top mode: true moves the comment panel up over the image (topMargin 0)
	 * and raises it above its siblings. false puts it back below the strip.
	 */
	public void onToggle(boolean bToggle) {
		if (mUiMode == UI_MODE_TOP) {
			FrameLayout.LayoutParams flparam = (FrameLayout.LayoutParams) fl_comment_container
					.getLayoutParams();
			if (bToggle) {
				flparam.topMargin = 0;
				fl_comment_container.bringToFront();
			} else
				flparam.topMargin = defaultPreviewHeight;
			fl_comment_container.setLayoutParams(flparam);
		}
	}

	public int getPreUiMode() {
		return mPreUiMode;
	}

	public int getUiMode() {
		return mUiMode;
	}

	/**
	 * Acts only on a real change, so repeating the current mode neither overwrites mPreUiMode nor
	 * sends another notification.
	 */
	public void setUiMode(int uiMode) {
		if (mUiMode != uiMode) {
			mPreUiMode = mUiMode;
			mUiMode = uiMode;
			ScreenModeReceiver.notifylideDirection(mContext, mUiMode);
		}
	}

	public void switchPostBar(PostBaseListBar postbar) {
		mListPostBar = postbar;
	}

	/**
	 * Scales with vertical distance, with 500 for a full screen height; moving 960 px on a 1920 px
	 * screen gives 250.
	 */
	private int getDuration(Rect oldRect, Rect newRect) {
		return Math.abs((oldRect.top - newRect.top) * 500 / screenHeight);
	}

	private ImageView iv_back;

	/**
	 * Every call discards the previous views and creates new ones. The image, position and mode
	 * state are replaced, so it can be called again for another post without removeVideoPlayer.
	 */
	public void beginVideoPlayer(Post item, int position, int uiMode) {
		isRunning = true;

		mCurPost = item;
		mCurPos = position;

		fl_player_container.setVisibility(View.VISIBLE);

		// Detaches the previous post's images from the old views before new views replace them.
		if (mVideoPlayerBar != null) {
			mVideoPlayerBar.setImageBitmap(null);
			mVideoPlayerBar.setBackgroundResource(R.color.trans0);
		}
		if (mPreviewImage != null)
			mPreviewImage.setImageResource(R.color.trans0);
		if (mBackgroundView != null)
			mBackgroundView.setImageResource(R.color.trans0);

		mVideoPlayerBar = new PhotoView(mContext);
		mPreviewImage = new ImageView(mContext);
		mBackgroundView = new ImageView(mContext);
		iv_back = new ImageView(mContext);
		iv_back.setPadding(10, 10, 0, 0);
		mPreviewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBackgroundView.setBackgroundResource(R.color.black);
		mVideoPlayerBar.setScaleType(ImageView.ScaleType.FIT_CENTER);
	 iv_back.setImageResource(R.drawable.sl_round_back);
		// Add order sets the z-order: black background at the bottom, then the preview, then the
		// PhotoView, with the back button on top.
		fl_player_container.removeAllViews();
		fl_player_container.addView(mBackgroundView, ViewGroup.LayoutParams.MATCH_PARENT,
				defaultPreviewHeight);
		fl_player_container.addView(mPreviewImage, ViewGroup.LayoutParams.MATCH_PARENT,
				defaultPreviewHeight);

		fl_player_container.addView(mVideoPlayerBar);
		fl_player_container.addView(iv_back,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		fl_player_container.setVisibility(View.VISIBLE);

		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onKeyBack();
			}
		});

		// bPath stays null unless the post has a cover image with non-zero height. Status 1 builds
		// the URL from the id alone, status 0 also passes the hash and expiry, and any other
		// status leaves it null. p_default_thumb is handed to the loader as its default resource.
		String bPath = null;

		CoverImage coverImage = item.getCoverImage();
		if (coverImage != null 	&& coverImage.getHeight() != 0) {
			if (item.getStatus() == 1)
				bPath = NetdiskURLMaker.findPostCoverImage(item.getId() + "");
			else if (item.getStatus() == 0)
				bPath = NetdiskURLMaker.findPostCoverImage(item.getId() + "",
						coverImage.getCoverImageHash(),
						coverImage.getCoverImageExpire());
		}
		WelvirixApp
				.getInstance()
				.getImageLoader()
				.bind(null, mVideoPlayerBar, bPath, R.drawable.p_default_thumb,
						-1, -1, bPath, false, true);
		WelvirixApp
				.getInstance()
				.getImageLoader()
				.bind(null, mPreviewImage, bPath, R.drawable.p_default_thumb,
						-1, -1, bPath, false, true);

		// The empty listener makes the background clickable, so taps on it are consumed there
		// instead of reaching the list beneath.
		mBackgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mPreviewImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUiMode == UI_MODE_TOP) {
					setFullscreenModePlayerUi();
					CommonAnimation.fadeOutInView(mVideoPlayerBar, true);
					setUiMode(UI_MODE_FULLSCREEN);
				}
			}
		});

		mVideoPlayerBar.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (mUiMode == UI_MODE_FULLSCREEN)
					onKeyBack();
			}
		});
		// The comment fragment gets the post before the mode changes, so the panel that fades in
		// below shows this post.
		mFragPostComment.setCurPost(mCurPost);
		setUiMode(uiMode);

		// The thumbnail's bounds are measured relative to mContentView and it is painted gray so
		// it looks vacated. The preview then flies from there to the strip computed by
		// setTopModePlayerUi, while the background and comments fade in over the same 500.
		if (mUiMode == UI_MODE_TOP) {
			Rect oldRect = new Rect();
			ImageView lastClickImageView = (ImageView) mListPostBar
					.getLastClickShotView();
			lastClickImageView.setImageResource(R.color.post_bg_gray);
			int[] srcLocationYX = new int[2];
			int[] listLocationYX = new int[2];
			lastClickImageView.getLocationOnScreen(srcLocationYX);
			mContentView.getLocationOnScreen(listLocationYX);
			oldRect.left = srcLocationYX[0] - listLocationYX[0];
			oldRect.right = oldRect.left + lastClickImageView.getWidth();
			oldRect.top = srcLocationYX[1] - listLocationYX[1];
			oldRect.bottom = oldRect.top + lastClickImageView.getHeight();
			Rect NewRect = setTopModePlayerUi();
			int duration = 500;
			CommonAnimation.fadeOutInView(mBackgroundView, true, duration);
			CommonAnimation.fadeOutInView(fl_comment_container, true, duration);
			mVideoPlayerBar.setBackgroundResource(R.color.post_bg_gray);
			viewMove(mPreviewImage, oldRect, NewRect, duration, null);
			
		} else if (mUiMode == UI_MODE_FULLSCREEN) {
			mPreviewImage.setVisibility(View.GONE);
			setFullscreenModePlayerUi();
			CommonAnimation.fadeOutInView(mVideoPlayerBar, true);
		}

	}

	/**
	 * Trace from the list: beginVideoPlayer(TOP) gives pre=EMBED, mode=TOP, and a preview tap
	 * gives pre=TOP, mode=FULLSCREEN. Back then takes the else branch: setUiMode(TOP) sets
	 * pre=FULLSCREEN, and pre is then forced to EMBED. Back again takes the first branch, flies
	 * the preview home and ends in EMBED. Always returns true.
	 */
	public boolean onKeyBack() {
		if (mPreUiMode == UI_MODE_EMBED) {
			if (mUiMode == UI_MODE_TOP) {
				Rect oldRect = new Rect();
				oldRect.left = mPreviewImage.getLeft();
				oldRect.right = mPreviewImage.getRight();
				oldRect.top = mPreviewImage.getTop();
				oldRect.bottom = mPreviewImage.getBottom();
				Rect NewRect = setEmbedModeVideoPlayerUI();
				int duration = 500;

				((ImageView) mListPostBar.getLastClickShotView())
						.setImageResource(R.color.home_bg_new);
				// Restores the thumbnail's color, and the list refresh plus hiding the overlay
				// wait until the flight ends, so the list's own image reappears only after the
				// preview lands.
				viewMove(mPreviewImage, oldRect, NewRect, duration,
						new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mListPostBar.notifyDataSetChanged();
								fl_player_container.setVisibility(View.GONE);
							}

						});
				CommonAnimation.fadeOutInView(mBackgroundView, false, duration);
				CommonAnimation
						.fadeOutInView(fl_comment_container, false, duration);
			} else if (mUiMode == UI_MODE_FULLSCREEN) {
				CommonAnimation.fadeOutInView(fl_player_container, false);
			}
			setUiMode(mPreUiMode);
		} else {
			if (mUiMode == UI_MODE_FULLSCREEN) {
				CommonAnimation.fadeOutInView(mVideoPlayerBar, false);
				setTopModePlayerUi();
			} else if (mUiMode == UI_MODE_TOP) {
			}
			setUiMode(mPreUiMode);
			mPreUiMode = UI_MODE_EMBED;
		}
		return true;
	}

	/**
	 * Keeps the clicked thumbnail's aspect ratio at strip height and centres it. With a 300x200
	 * thumbnail, a 607 strip and a 1080 screen, newWidth = 300*607/200 = 910 and leftMargin =
	 * (1080-910)/2 = 85. The PhotoView is hidden and unzoomable here, and the comment panel sits
	 * directly below the strip.
	 */
	private Rect setTopModePlayerUi() {

		Rect NewRect = new Rect();
		ImageView lastClickShotView = (ImageView) mListPostBar
				.getLastClickShotView();
		mVideoPlayerBar.setVisibility(View.GONE);
		mVideoPlayerBar.setZoomable(false);
		FrameLayout.LayoutParams PreviewImageParams = (FrameLayout.LayoutParams) mPreviewImage
				.getLayoutParams();
		int newWidth = (int) (((float) (lastClickShotView.getWidth()
				* defaultPreviewHeight)) / (lastClickShotView.getHeight()));
		PreviewImageParams.leftMargin = (screenWidth - newWidth) / 2;
		PreviewImageParams.width = newWidth;
		PreviewImageParams.topMargin = 0;
		PreviewImageParams.height = defaultPreviewHeight;
		mPreviewImage.setLayoutParams(PreviewImageParams);
		NewRect.left = PreviewImageParams.leftMargin;
		NewRect.right = PreviewImageParams.leftMargin + newWidth;
		NewRect.top = PreviewImageParams.topMargin;
		NewRect.bottom = defaultPreviewHeight;

		FrameLayout.LayoutParams flparam = (FrameLayout.LayoutParams) fl_comment_container
				.getLayoutParams();
		flparam.topMargin = defaultPreviewHeight;
		fl_comment_container.setLayoutParams(flparam);

		fl_comment_container.setVisibility(View.VISIBLE);
		return NewRect;
	}

	/**
	 * Raises the overlay above the comment panel and resets the PhotoView to scale 1 before
	 * zooming is enabled. Always returns null.
	 */
	private Rect setFullscreenModePlayerUi() {
		fl_player_container.bringToFront();
		mVideoPlayerBar.setScale(1.0f, screenWidth, screenHeight, false);
		mVideoPlayerBar.setVisibility(View.VISIBLE);
		mVideoPlayerBar.setZoomable(true);
		mVideoPlayerBar.setBackgroundResource(R.color.black);
		return null;
	}

	/**
	 * Sets the view's final layout first and then animates from the old rectangle: scale runs from
	 * the old/new size ratio to 1 and translation from the centre offset to 0. Example: old
	 * 100x100 at (0,500), new 400x200 at (100,0) gives zooms 0.25 and 0.5, xDirection 50-300 =
	 * -250 and yDirection 550-100 = 450. fillAfter is false because the layout already holds the
	 * end state.
	 */
	private void viewMove(View view, Rect oldRect, Rect NewRect, int duration,
			Animation.AnimationListener amLs) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(NewRect.left, NewRect.top, 0, 0);
		lp.width = NewRect.width();
		lp.height = NewRect.height();
		view.setLayoutParams(lp);

		AnimationSet animation = new AnimationSet(true);

		float widthZoom = ((float) oldRect.width()) / NewRect.width();
		float heightZoom = ((float) oldRect.height()) / NewRect.height();
		int xDirection = ((oldRect.left + oldRect.right) / 2)
				- ((NewRect.left + NewRect.right) / 2);
		int yDirection = ((oldRect.top + oldRect.bottom) / 2)
				- ((NewRect.top + NewRect.bottom) / 2);
		ScaleAnimation scaleAnimation = new ScaleAnimation(widthZoom, 1.0f,
				heightZoom, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(duration);

		animation.addAnimation(scaleAnimation);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, xDirection, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, yDirection,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(duration);

		animation.addAnimation(translateAnimation);

		animation.setFillAfter(false);

		view.startAnimation(animation);

		if (amLs != null)
			animation.setAnimationListener(amLs);
	}

	/**
	 * Clears the overlay's views and returns isRunning to false.
	 */
	public void removeVideoPlayer() {
		fl_player_container.removeAllViews();
		mCurPost = null;
		mVideoPlayerBar = null;
		isRunning = false;
	}

	/**
	 * Uses the same mContentView-relative coordinates as the start rectangle in beginVideoPlayer,
	 * so the preview returns to the spot it flew from.
	 */
	private Rect setEmbedModeVideoPlayerUI() {
		View view = mListPostBar.getLastClickShotView();
		int[] srcLocationYX = new int[2];
		int[] listLocationYX = new int[2];
		mContentView.getLocationOnScreen(listLocationYX);
		view.getLocationOnScreen(srcLocationYX);

		int new_x = srcLocationYX[0] - listLocationYX[0];
		int new_y = srcLocationYX[1] - listLocationYX[1];

		Rect result = new Rect();
		result.left = new_x;
		result.top = new_y;
		result.right = view.getWidth() + new_x;
		result.bottom = view.getHeight() + new_y;
		return result;
	}
}
