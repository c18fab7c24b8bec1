/*
 * Runs a floating video player over a post list and moves it between three placements, or removes
 * it: over the clicked post's thumbnail in the list, full width at the top with a comment panel
 * below, or as a small window in the bottom-right corner. beginVideoPlayer builds a player for a
 * post and picks the first placement. List scrolling (updateVideoViewPos), touch gestures, back
 * presses, playback completion and lifecycle calls then move it by rewriting the container's
 * FrameLayout margins and size and animating from the old bounds to the new ones. The placement is
 * kept in mUiMode and pushed to the player after each move; mCurPost, mCurPlayer and isRunning are
 * set together on start and cleared together on teardown, which also logs watched seconds. onPause
 * keeps the post and leaves mUiMode unchanged, so a following onResume can rebuild a full-width
 * player.
 */
package com.welvirix.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welvirix.Fragment.FragmentPostComment;
import com.welvirix.Fragment.FragmentPostCommentBase;
import com.welvirix.adapter.FlyPlayerAdapter;
import com.welvirix.adapter.PostAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.ChannelPlayerBar;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.bar.VideoPlayerBaseBar;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.Shift;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.thumbnail;
import com.midenor.util.NetworkUtil;
import com.perfectmemory.camera.R;

import io.vov.vitamio.MediaPlayer;

public class FlyVideoPostUi {
    private static final String TAG = "FlyPostUi";

    /**
     * Player whose view fills fl_player_container. It is replaced on every beginVideoPlayer and is
     * null before the first start and after _removeVideoPlayer.
     */
    private FlyPlayerAdapter mCurPlayer;

    /**
     * Supplies the last clicked shot view that the player is aligned to, and the visible range
     * that mCurPos is checked against. switchPostBar swaps it.
     */
    private PostBaseListBar mListPostBar;

    /**
     * Its FrameLayout margins, width and height define the player's placement in every mode. The
     * casts to FrameLayout.LayoutParams require it to sit inside a FrameLayout.
     */
    private ViewGroup fl_player_container = null;
    /**
     * Comment panel. It is hidden at construction and in landscape, and shown in portrait only
     * while mUiMode is 1.
     */
    private ViewGroup fl_comment_container = null;
    private Activity mContext = null;
    /**
     * Display size, read once in the constructor. Later rotations do not refresh it, yet the
     * layout and gesture code keeps using it.
     */
    private final int screenWidth, screenHeight;
    /**
     * List area. A shot view must lie strictly inside it vertically before the player is bound to
     * it, and it is hidden once a full-width switch finishes animating.
     */
    private ViewGroup rl_list_container;
    /**
     * Coordinate origin: shot-view screen positions are made relative to this view, and its size
     * sets the corner placement.
     */
    private View mContentView;
    FragmentPostComment mFragPostComment;

    // 0 = embedded in list, 1 = normal (full width), 2 = corner, 3 = no player
    private int mUiMode = 3;
    
    private OnMovePlayerListener mOnMovePlayerListener;
    OnDragPlayerInEmbedModeListener mDragPlayerInEmbedModeListener;

    /**
     * Hooks the comment fragment so that new danmu text, the danmu on/off switch and
     * comment-success ids go to whichever player is current when the event fires. Events that
     * arrive while no player exists are dropped.
     */
    public FlyVideoPostUi(Activity context, PostBaseListBar postBaselistBar,
            ViewGroup player_container, ViewGroup comment_container,
            ViewGroup list_container, View contentView,FragmentPostComment fragmentPostComment) {
        mListPostBar = postBaselistBar;
        fl_player_container = player_container;
        fl_comment_container = comment_container;
        mContext = context;
        // The panel starts hidden and appears only when a full-width switch makes it visible.
        fl_comment_container.setVisibility(View.GONE);
        Display currentDisplay = context.getWindow().getWindowManager()
                .getDefaultDisplay();
        screenWidth = currentDisplay.getWidth();
        screenHeight =  currentDisplay.getHeight();
        rl_list_container = list_container;
        mContentView = contentView;
        
        mFragPostComment = fragmentPostComment;
        mFragPostComment.setOnDownLoadReplayListener(onDownLoadReplayListener);
        mFragPostComment.setLisenter(new FragmentPostComment.onAddCommentListener() {
            @Override
            public void onAddComment(String word) {
                if (mCurPlayer != null) {
                    mCurPlayer.addDanmuComment(word);
                }
            }

            @Override
            public void onDanmuSwicher(boolean isOpen) {
                if (mCurPlayer != null) {
                    mCurPlayer.danmuSwitcher(isOpen);
                }
            }

            @Override
            public void onAddCommentSuccess(long messageId) {
                if (mCurPlayer != null) {
                    mCurPlayer.onCommentSuccess(messageId);
                }
            }
        });
    }

    public int getUiMode() {
        return mUiMode;
    }

    /**
     * Only changes where shot views and visible positions are read from. The running player is not
     * moved.
     */
    public void switchPostBar(PostBaseListBar listPostBar) {
        mListPostBar = listPostBar;
    }

    // 0 = landscape, 1 = portrait
    private int getCurOrientation() {
        Display currentDisplay = mContext.getWindow().getWindowManager()
                .getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        int dh = currentDisplay.getHeight();
        int orientation;
        // A square display counts as portrait, because only a strictly smaller height gives 0.
        if (dh < dw) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        return orientation;
    }

    /**
     * True from beginVideoPlayer until _removeVideoPlayer. updateVideoViewPos does nothing while
     * it is false.
     */
    private boolean isRunning = false;

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * List position of the playing post, -1 before any start. onResume reuses it when rebuilding
     * the player.
     */
    private int mCurPos = -1;

    /**
     * Starts playing item at list_pos. A ui_mode of 1 opens the player full width; any other value
     * embeds it over the clicked shot view, or puts it in the corner when that view is not fully
     * inside the list.
     */
    public void beginVideoPlayer(Post item, int list_pos, int ui_mode) {
        bToggle = false;
        isRunning = true;
        mCurPost = item;
        mCurPos = list_pos;
        fl_player_container.setVisibility(View.VISIBLE);
        fl_player_container.setAlpha(1);
        // The old player is stopped before the container's children are replaced below.
        if (mCurPlayer != null) {
            mCurPlayer.stopPlayback();
        }
        // Attached type 100 gets a channel player; every other type gets the plain video player.
        if (mCurPost.getAttachedObjectType() == 100) {
            mCurPlayer = new ChannelPlayerBar(mContext);
        } else {
            mCurPlayer = new VideoPlayerBar(mContext);
        }
        
        fl_player_container.removeAllViews();
        fl_player_container.addView(mCurPlayer.getView());
        // On a mobile network a full-width start only readies the video through standbyVideo.
        // Embedded starts play in every case.
        if (NetworkUtil.checkMobileNetworkConnection(mContext) && ui_mode == 1) {
            mCurPlayer.standbyVideo(item);
        } else {
            mCurPlayer.playVideo(item);
        }
        // A tap on the container brings the player to full width. The corner gesture also triggers
        // this through performClick when the finger did not drag.
        fl_player_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNormalMode();
            }
        });
        // Drag gestures exist only when the container is a PullToFlyFrameLayout.
        if (fl_player_container instanceof PullToFlyFrameLayout) {
            PullToFlyFrameLayout fl_player_container2 = (PullToFlyFrameLayout) fl_player_container;
            fl_player_container2.setOnPullToFlyListener(mOnTouchPlayerListener);
        }
        // Only attached type 2 listens for completion, so only those videos close themselves at
        // the end of playback.
        if (mCurPost.getAttachedObjectType() == 2) {
            mCurPlayer.setOnCompletionListener(onCompletionListener);
        }
        mCurPlayer.setOnPreparedListener(onPreparedListener);
        
        // mUiMode still holds the previous placement here; the switch calls below replace it.
        mCurPlayer.setUiMode(mUiMode);

        mFragPostComment.setCurPost(mCurPost);
        if (mClickBackLs != null) {
            mCurPlayer.setOnClickBackListener(mClickBackLs);
        }
        // When no player was showing (mode 3), the container is first placed exactly over the
        // clicked shot, so the grow animation starts from the thumbnail. Otherwise the animation
        // starts from wherever the container is now.
        if (ui_mode == 1) {
            mListPostBar.getLastClickShotView();
            if (mUiMode == 3) {
                Rect rect = setEmbedModeVideoPlayerPosition();
                switchToNormalMode(true, rect);

            } else {

                switchToNormalMode();
            }
        } else {
            switchToEmbedmode(false, null);
        }

    }

    
    /**
     * Passed to each new player in beginVideoPlayer. Setting it later does not reach a player that
     * is already running.
     */
    private View.OnClickListener mClickBackLs = null;
    
    public void setOnClickBackListener(View.OnClickListener l){
    	mClickBackLs = l;
    }
    
    
    /**
     * Returns true when the press was handled. Landscape is first turned back to portrait. A
     * full-width player is then closed and the list restored. Embedded, corner or no player
     * returns false, so the caller handles back itself.
     */
    public boolean onKeyBack() {
        if (getCurOrientation() == 0) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        if (mUiMode == 1) {
            backFromNormalMode();
            removeVideoPlayer();
            fl_player_container.setVisibility(View.GONE);
            fl_comment_container.setVisibility(View.GONE);
            return true;

        }
        return false;
    }

    private View getBindingShotView() {
        View shotView = mListPostBar.getLastClickShotView();

        return shotView;
    }

    /**
     * Keeps an embedded player aligned with its shot while the list moves. It returns early in
     * landscape, when nothing is running, when the playing row lies outside the visible range, or
     * when there is no clicked shot view.
     */
    public void updateVideoViewPos() {
        if (getCurOrientation() == 0) {
            return;
        }

        if (isRunning() == false) {
            return;
        }

        if (mCurPos < mListPostBar.getFirstVisiblePosition() || mCurPos > mListPostBar.getLastVisiblePosition()) {
            return;
        }
        View bindingview = getBindingShotView();
        if (bindingview == null) {
            return;
        }
        boolean isBindingViewInParent = isBindingViewInParent(bindingview, rl_list_container);

        // Only embedded mode follows the list. A fully visible shot keeps the player glued to it.
        // Once the shot leaves the list area, a video the user paused is removed, while one still
        // playing shrinks to the corner.
        if (mUiMode == 0) {
            if (isBindingViewInParent) {
                bindVideoView(bindingview);
            } else {
                if (mCurPlayer.isManaulPause()) {
                    removeVideoPlayer();
                } else {
                    switchToCornerMode();
                }
            }
        }
    }

    
    public void switchToNormalMode() {
        switchToNormalMode(true, null);
    }

    /**
     * Lays the container out for full width and returns its target Rect. It also places the
     * comment panel below the player.
     */
    private Rect setNormalModePlayerPosition() {
        int new_video_width, new_video_height;
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) fl_player_container.getLayoutParams();
        // In landscape the player fills its parent, so the returned Rect carries the MATCH_PARENT
        // constant (-1) as its right and bottom values rather than pixel sizes.
        if (getCurOrientation() == 0) {
            layoutParams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.leftMargin = 0;
            layoutParams2.topMargin = 0;
            new_video_width = FrameLayout.LayoutParams.MATCH_PARENT;
            new_video_height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            // Portrait example: screenWidth 1080 with a suitable shot height of 608 gives the
            // container 1080x608 at (0,0) and the Rect (0,0,1080,608).
            new_video_width = screenWidth;
            new_video_height = PostAdapter.getSuitableShotHeight(mCurPost,
                    new_video_width);
            layoutParams2.width = screenWidth;
            layoutParams2.height = new_video_height;
            layoutParams2.leftMargin = 0;
            layoutParams2.topMargin = 0;
        }
        fl_player_container.setLayoutParams(layoutParams2);

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = new_video_width;
        rect.bottom = new_video_height;
        
        FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams) fl_comment_container.getLayoutParams();
        Log.d(TAG, "bToggle:"+bToggle);
        // Panel top margin: 0 while toggled (onToggle(true)); screenWidth when the height is
        // MATCH_PARENT; otherwise the video height, so in the example above the panel starts at
        // 608.
        if(bToggle){
        	layoutParams.topMargin = 0;
        }else if(new_video_height == FrameLayout.LayoutParams.MATCH_PARENT){
    		layoutParams.topMargin = screenWidth;
    	}else{
    		layoutParams.topMargin = new_video_height;
    	}
        Log.d(TAG, "topMargin:"+layoutParams.topMargin);
        
        fl_comment_container.setLayoutParams(layoutParams);
    	
        return rect;
    }

    /**
     * Sets mode 1 before any layout, so the callbacks below read the new mode. orignRect is where
     * the animation starts; null means the container's current layout bounds.
     */
    private void switchToNormalMode(boolean withAnimation, Rect orignRect) {
        Rect topRect = new Rect();
        int lastMode = mUiMode;
        mUiMode = 1;

        if (orignRect != null) {
            topRect = orignRect;
        } else {
            getLocalViewInParent(fl_player_container, topRect);
        }

        // The container already has its final layout after this call. The animation in viewMove
        // only makes it appear to travel there from topRect.
        Rect mNewRect = setNormalModePlayerPosition();

        fl_comment_container.setVisibility(View.VISIBLE);

        if (withAnimation) {
            // During the move the alpha is 0.99 and the player is flagged as animating. Both are
            // undone in onAnimationEnd.
            fl_player_container.setAlpha(0.99f);
            mCurPlayer.setOnAnimation(true);

            int time = 0;
            // The move takes 200 ms from embedded mode and 500 ms from corner or no player.
            if (lastMode == 0) {
                time = 200;
            } else {
                time = 500;
            }
            CommonAnimation.fadeOutInView(fl_comment_container, true, time);
            viewMove(fl_player_container, topRect, mNewRect, time, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                	
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mCurPlayer != null) {
                        mCurPlayer.setOnAnimation(false);
                    }

                    fl_player_container.setAlpha(1);
                    if (mCurPlayer != null) {
                        mCurPlayer.setUiMode(mUiMode);
                    }
                    // The list is hidden only when the move ends, so it stays visible behind the
                    // growing player. The non-animated branch leaves the list's visibility
                    // unchanged.
                    rl_list_container.setVisibility(View.GONE);
                }
            });
        } else {
            fl_player_container.setAlpha(1);
            if (mCurPlayer != null) {
                mCurPlayer.setUiMode(mUiMode);
            }

        }
    }

    /**
     * Places the player at 2/5 of the content width, 10 px from the right and bottom edges, with
     * the height the post's shot needs at that width. Example: content 1080x1920 and shot height
     * 243 give width 432, x = 1080-432-10 = 638, y = 1920-243-10 = 1667, and the Rect
     * (638,1667,1070,1910).
     */
    public Rect setCornerModeVideoPlayerPosition() {
        int contentViewHeight = mContentView.getHeight();
        int contentViewWidth = mContentView.getWidth();
        int new_video_width = contentViewWidth * 2 / 5;
        int new_video_height = PostAdapter.getSuitableShotHeight(mCurPost, new_video_width);
        int new_video_marginRight = 10;
        int new_video_marginBottom = 10;

        int new_x = contentViewWidth - new_video_width - new_video_marginRight;
        int new_y = contentViewHeight - new_video_height - new_video_marginBottom;// 10px

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fl_player_container
                .getLayoutParams();
        layoutParams.setMargins(new_x, new_y, 0, 0);
        layoutParams.width = new_video_width;
        layoutParams.height = new_video_height;
        fl_player_container.setLayoutParams(layoutParams);

        Rect rect = new Rect();
        rect.left = new_x;
        rect.top = new_y;
        rect.right = new_x + new_video_width;
        rect.bottom = new_y + new_video_height;
        return rect;
    }

    /**
     * Copies the view's layout bounds relative to its parent. Scale and translation set by
     * gestures are not included.
     */
    public void getLocalViewInParent(View child_view, Rect rect) {
        rect.left = child_view.getLeft();
        rect.right = child_view.getRight();
        rect.top = child_view.getTop();
        rect.bottom = child_view.getBottom();

    }


    /**
     * Does nothing when already in the corner. Otherwise it records the current bounds, re-lays
     * the container in the corner, tells the player the new mode, and animates the move over 500
     * ms.
     */
    public void switchToCornerMode() {

        if (mUiMode == 2) {
            return;
        }
        mUiMode = 2;
        Rect topRect = new Rect();
        getLocalViewInParent(fl_player_container, topRect);
        Rect mNewRect = setCornerModeVideoPlayerPosition();
        if (mCurPlayer != null) {
            mCurPlayer.setUiMode(mUiMode);
        }
        viewMove(fl_player_container, topRect, mNewRect,
                500, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, "onAnimationStart");
                        mCurPlayer.setOnAnimation(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mCurPlayer != null) {
                            mCurPlayer.setOnAnimation(false);
                        }
                        Log.d(TAG, "onAnimationEnd");
                    }
                });

    }

    /**
     * Copies the shot view's position relative to mContentView, and its size, onto the container.
     * This is skipped in landscape, in full-width mode and for a null view.
     */
    public void bindVideoView(View video_view) {
        if (video_view==null||getCurOrientation() == 0) {
            return;
        }
        if (mUiMode == 1) {

            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fl_player_container.getLayoutParams();
        
        int[] a = new int[2];
        int[] b = new int[2];
        boolean isBindingViewInParent = isBindingViewInParent(video_view, rl_list_container);
        // When the shot is not fully inside the list, the layout params stay unchanged, but they
        // are still reapplied below. The toast appears only in developing mode.
        if (isBindingViewInParent == false) {
            if(ActivityUtil.isDevelopingMode()){
                Toast.makeText(mContext, "The Video View in not full in screen.Dont bind View",
                        Toast.LENGTH_SHORT).show();

            }

        } else {
            mContentView.getLocationOnScreen(b);
            video_view.getLocationOnScreen(a);
            layoutParams.leftMargin = a[0] - b[0];
            layoutParams.topMargin = a[1] - b[1];
            layoutParams.width = video_view.getWidth();
            
            layoutParams.height = video_view.getHeight();
        }

        fl_player_container.setLayoutParams(layoutParams);

    }

    /**
     * Applies NewPos as the view's real layout at once, then animates it from oldPos to there. The
     * scale runs from the old/new size ratio down to 1 about the centre, and the translate runs
     * from the centre offset down to 0. Example: full width (0,0,1080,608) to corner
     * (638,1667,1070,1910) gives w_Zoom 1080/432 = 2.5, xDirection 540-854 = -314 and yDirection
     * 304-1788 = -1484.
     */
    private void viewMove(final View v, Rect oldPos, Rect NewPos, int duration,
            final Animation.AnimationListener amLs) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(NewPos.left, NewPos.top, 0, 0);
        layoutParams.width = NewPos.width();
        layoutParams.height = NewPos.height();
        v.setLayoutParams(layoutParams);

        AnimationSet animation = new AnimationSet(true);
        final float w_Zoom = oldPos.width() * 1.0f / NewPos.width();
        final float h_Zoom = oldPos.height() * 1.0f / NewPos.height();
        final int xDirection = (oldPos.left + oldPos.right) / 2
                - (NewPos.left + NewPos.right) / 2;
        final int yDirection = (oldPos.top + oldPos.bottom) / 2 - (NewPos.top + NewPos.bottom) / 2;
        ScaleAnimation scaleAnimation = new ScaleAnimation(w_Zoom, 1.0f, h_Zoom, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        animation.addAnimation(scaleAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, xDirection, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, yDirection, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(duration);

        animation.addAnimation(translateAnimation);
        // With fill-after off, the view rests at its new layout once the animation ends, and no
        // transform is left behind.
        animation.setFillAfter(false);
        v.startAnimation(animation);
        if (amLs != null) {
            animation.setAnimationListener(amLs);
        }
    }

    /**
     * Forces portrait. If the player was full width, onPause left mUiMode at 1, so the player is
     * rebuilt from resumePost at mCurPos and animates from the container's current bounds. The
     * black background set in onPause is replaced with the trans0 colour.
     */
    public void onResume() {
        if (getCurOrientation() == 0) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mUiMode == 1) {
            beginVideoPlayer(resumePost, mCurPos, mUiMode);
            fl_player_container.setBackgroundResource(R.color.trans0);
        }
    }

    /**
     * Post that was playing when onPause ran, so onResume can restart it.
     */
    private Post resumePost = null;

    /**
     * Tears the player down (logging watched time) and hides the container. mUiMode is left
     * unchanged. In full-width mode the container stays visible with a black background, so the
     * top area remains covered until onResume.
     */
    public void onPause() {
        resumePost = mCurPost;
        _removeVideoPlayer();
        fl_player_container.setVisibility(View.GONE);
        if (mUiMode == 1) {
            fl_player_container.setVisibility(View.VISIBLE);
            fl_player_container.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        }
    }
    
    /**
     * In landscape the container gets fresh fill-parent params, which drop its margins, and the
     * comment panel is hidden. In portrait the placement is recomputed for full-width and embedded
     * modes only, so the corner keeps its last layout. The player is told about the change in
     * every case.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (getCurOrientation() == 0) {
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.leftMargin = 0;
            layoutParams2.topMargin = 0;
            fl_player_container.setLayoutParams(layoutParams2);
            fl_comment_container.setVisibility(View.GONE);
        } else {
            fl_comment_container.setVisibility(mUiMode == 1 ? View.VISIBLE : View.GONE);
            if (mUiMode == 1) {
                setNormalModePlayerPosition();
           } else if (mUiMode == 0) {
                setEmbedModeVideoPlayerPosition();
            }
        }
        if (mCurPlayer != null) {
            mCurPlayer.onConfigureChange();
        }
    }

    /**
     * Public teardown: unlike _removeVideoPlayer it also sets mode 3 and hides the container.
     */
    public void removeVideoPlayer() {
        _removeVideoPlayer();
        mUiMode = 3;
        fl_player_container.setVisibility(View.GONE);
    }

    /**
     * When true, the comment panel sits at top margin 0 instead of below the player.
     * beginVideoPlayer resets it to false.
     */
    private boolean bToggle;

    /**
     * Reapplies the full-width layout right away. In other modes the flag only takes effect at the
     * next full-width layout.
     */
    public void onToggle(boolean b) {
        bToggle = b;
        if (mUiMode == 1) {
            setNormalModePlayerPosition();
        }
    }

    /**
     * Logs watched time, stops the player and empties the container. The span is (current position
     * - prePos) in ms, cut down to whole seconds, and it is logged only above 1 s. Example: 65400
     * - 60000 = 5400 gives 5 s, which is logged; 1999 ms gives 1, which is not. The log result is
     * ignored.
     */
    private void _removeVideoPlayer() {
        if (mCurPlayer != null) {
            long t = ((VideoPlayerBaseBar) mCurPlayer).getCurrentPosition()- prePos;
            t = t/1000;
            if(t>1){
                WelvirixApp
                .getInstance()
                .getNetdiskController()
                .addPostVideoViewDurationLog(
                        WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId(),
                        mCurPost.getId(),
                        t,
                        new NetDiskController.OnCommonResListener() {

                            @Override
                            public void onCommonRes(int errCode) {
                            }
                        });

            }
            mCurPlayer.stopPlayback();

            fl_player_container.removeAllViews();
            
        }
        // These are cleared even when no player existed, so the running state always ends up
        // false.
        mCurPost = null;
        mCurPlayer = null;

        isRunning = false;
    }
    
    public void switchToEmbedmode(){
        switchToEmbedmode(true,null);
    }
    /**
     * Checks containment on the vertical axis only, and strictly. Example: a container at y 200
     * with height 1500 spans 200-1700; a view at 300 with height 600 ends at 900, which is inside.
     * A view whose top is exactly 200 is rejected. A null view gives false, and horizontal
     * position is never checked.
     */
    private boolean isBindingViewInParent(View bindingview, View contentview) {
        if (bindingview != null) {
            int[] a = new int[2];
            int[] b = new int[2];
            contentview.getLocationOnScreen(b);
            bindingview.getLocationOnScreen(a);
            if (a[1] > b[1]) {
                if (a[1] + bindingview.getHeight() < b[1] + contentview.getHeight()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private Post mCurPost = null;

    /**
     * Puts the container exactly over the last clicked shot view, measured from mContentView, and
     * returns that Rect. The shot view is used without a null check, so it must exist.
     */
    private Rect setEmbedModeVideoPlayerPosition() {
        View bindingview = getBindingShotView();

        int[] a = new int[2];
        int[] b = new int[2];
        mContentView.getLocationOnScreen(b);
        bindingview.getLocationOnScreen(a);
        int new_x = a[0] - b[0];
        int new_y = a[1] - b[1];
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fl_player_container
                .getLayoutParams();
        layoutParams.setMargins(new_x, new_y, 0, 0);
        layoutParams.width = bindingview.getWidth();
        layoutParams.height = bindingview.getHeight();
        fl_player_container.setLayoutParams(layoutParams);

        Rect rect = new Rect();
        rect.left = new_x;
        rect.top = new_y;
        rect.right = new_x + bindingview.getWidth();
        rect.bottom = new_y + bindingview.getHeight();
        return rect;
    }

    /**
     * Stored playback offset read when the video is prepared. _removeVideoPlayer subtracts it from
     * the current position.
     */
    private long prePos;

    /**
     * Sets mode 0, snapshots the current bounds, and lays the container over the shot view before
     * checking that the shot fits. When it does not fit, switchToCornerMode takes over; it
     * proceeds because mode is now 0 rather than 2. In that case, and when withAnimation is false,
     * ls is never called.
     */
    public void switchToEmbedmode(boolean withAnimation, final Animation.AnimationListener ls) {
        int lastMode = mUiMode;
        Rect topRect = new Rect();
        mUiMode = 0;
        final View bindingview = getBindingShotView();
        getLocalViewInParent(fl_player_container, topRect);
        Rect mNewRect = setEmbedModeVideoPlayerPosition();
        boolean isBindingViewInParent = isBindingViewInParent(bindingview, rl_list_container);
        if (isBindingViewInParent == false) {
            if(ActivityUtil.isDevelopingMode()){
              Toast.makeText(mContext, "The Video View in not full in screen.Dont bind View",
                    Toast.LENGTH_SHORT).show();
            }
            switchToCornerMode();
        } else {

            mUiMode = 0;
            if (mCurPlayer != null) {
                mCurPlayer.setUiMode(mUiMode);
            }
            // The move takes 200 ms from full width and 300 ms from any other mode. The caller's
            // listener receives every animation event.
            if (withAnimation) {
                mCurPlayer.setOnAnimation(true);
                int time = 0;
                if (lastMode == 1) {
                    time = 200;
                } else {
                    time = 300;
                }
                viewMove(fl_player_container, topRect, mNewRect, time,
                        new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (ls != null) {
                                    ls.onAnimationStart(animation);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                if (ls != null) {
                                    ls.onAnimationRepeat(animation);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                mCurPlayer.setOnAnimation(false);
                                if (ls != null) {
                                    ls.onAnimationEnd(animation);
                                }
                            }
                        });
            }

        }

    }

    /**
     * Registered only for attached type 2. In portrait, an embedded or corner player removes
     * itself when playback finishes. In full-width mode, or in landscape, it stays on screen.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (getCurOrientation() != 0 && (mUiMode == 0 || mUiMode == 2)) {
                removeVideoPlayer();
                fl_player_container.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fades the comment panel out over 500 ms, shows the list, saves the fragment's state and
     * refreshes the list. It does not change mUiMode; onKeyBack follows it with removeVideoPlayer.
     */
    public void backFromNormalMode() {
        CommonAnimation.fadeOutInView(fl_comment_container, false,
                500);
        rl_list_container.setVisibility(View.VISIBLE);
        if(mFragPostComment!=null){
            mFragPostComment.saveState();
        }
        mListPostBar.notifyDataSetChanged();
    }

    /**
     * Caches the decoded video's real width and height under the post's type and attached
     * reference id, and refreshes the list. It then re-lays out the container for the current
     * mode, so sizes are recomputed after the cache update.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            thumbnail tmpThumb = new thumbnail();

            tmpThumb.setType(mCurPost.getAttachedObjectType());
            tmpThumb.setHeight(mp.getVideoHeight());
            tmpThumb.setWidth(mp.getVideoWidth());
            WelvirixApp
                    .getInstance()
                    .putThumbCache(tmpThumb.getType()+"",mCurPost.getAttachedObjectReferenceId(),tmpThumb);
            mListPostBar.notifyDataSetChanged();
            if (mUiMode == 1) {
                setNormalModePlayerPosition();
            } else if (mUiMode == 0) {
                setEmbedModeVideoPlayerPosition();
            } else if (mUiMode == 2) {
                setCornerModeVideoPlayerPosition();
            }
            // Reads the long stored under the player's original path plus ".lastpos", or 0 when
            // none is stored.
            prePos = PreferenceUtil.getLong(((VideoPlayerBaseBar)mCurPlayer).getmPathOrg()+".lastpos", 0L);
            System.out.println("getCurrentPosition()+prePos___"+prePos);
        }
    };

    /**
     * The only touch listener installed on the container. It passes events to the corner gesture
     * in mode 2 and intercepts nothing in other modes.
     */
    private PullToFlyListener mOnTouchPlayerListener = new PullToFlyListener() {

        @Override
        public boolean onPullToFlylistener(int direction) {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(View v, MotionEvent event) {
            boolean bRet = false;
            switch (mUiMode) {
                case 2:
                    bRet = mOnTouchConnerPlayerListener.onInterceptTouchEvent(v, event);
                    break;
                default:
                    break;
            }
            return bRet;
        }
    };


    /**
     * Vertical drag for embedded mode. Each move shifts the view by the vertical delta and reports
     * the negated delta to the drag listener. It is not set on any view here.
     */
    private PullToFlyListener mOnTouchEmbedPlayerListener = new PullToFlyListener() {
        private static final int NONE = 0;
        private static final int MOVE = 1;
        private int flyDirection = NONE;
        private int mPreviousX;
        private int mPreviousY;
        private int mOrgLeft, mOrgRight, mOrgTop, mOrgWidth,mContentHeight;

        private float pivotX;

        @Override
        public boolean onPullToFlylistener(int direction) {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(View v, MotionEvent event) {
            if (mUiMode != 0) {
                return false;
            }

            Log.d(TAG, "Action:" + event.getAction() + "(" + event.getX() + "," + event.getY()
                    + ")");

            final int iCurrentX = (int) event.getX();
            final int iCurrentY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    flyDirection = NONE;
                    if(mOnMovePlayerListener!=null){
                        mOnMovePlayerListener.onBeginMovePlayer();
                    }

                    mPreviousX = iCurrentX;
                    mPreviousY = iCurrentY;
                    mOrgLeft = v.getLeft();
                    mOrgTop = v.getTop();
                    mOrgWidth = v.getWidth();
                    mOrgRight = v.getRight();
                    
                    mContentHeight = mContentView.getHeight();
                    

                    int leftGap = screenWidth;
                    int viewWidth  = v.getWidth();
                    int rightGap =  screenWidth - v.getRight();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    int iDeltX = iCurrentX - mPreviousX;
                    int iDeltY = iCurrentY - mPreviousY;
                    int iLeft = v.getLeft();
                    int iTop = v.getTop();

                    Log.d(TAG, "iCurrentX:" + iCurrentX);
                    Log.d(TAG, "mPreviousX:" + mPreviousX);

                    if (iDeltY!= 0) {
                        if(mDragPlayerInEmbedModeListener!=null){
                            mDragPlayerInEmbedModeListener.onDragPlayerInEmbedMode(-iDeltY);
                        }

                        v.layout(v.getLeft(),iTop + iDeltY,  v.getLeft()+ v.getWidth(), v.getHeight()
                                + iTop + iDeltY);

                    }
                    // A move of 20 px or more on either axis marks the gesture as a drag, so
                    // ACTION_UP consumes it instead of letting it become a tap.
                    if(Math.abs(iDeltX) >= 20 || Math.abs(iDeltY) >= 20) {
                        flyDirection = MOVE;
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {

                    if (flyDirection == MOVE) {
                        return true;
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Corner-window gesture: a horizontal drag fades the window and can fling it away, and an
     * upward drag grows it toward full width. A press without a 20 px drag counts as a tap.
     */
    private PullToFlyListener mOnTouchConnerPlayerListener = new PullToFlyListener() {
        private static final int NONE = 0;
        private static final int FROM_RIGHT_TO_LEFT = 1;
        private static final int FROM_BUTTOM_TO_TOP = 2;

        private int flyDirection = NONE;
        private int mPreviousX;
        private int mPreviousY;
        private int mOrgLeft, mOrgRight, mOrgTop, mOrgWidth,mContentHeight;

        private float pivotX;
        
        @Override
        public boolean onPullToFlylistener(int direction) {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(final View v, MotionEvent event) {
            if (mUiMode != 2) {
                return false;
            }
            
            Log.d(TAG, "Action:" + event.getAction() + "(" + event.getX() + "," + event.getY()
                    + ")");

            final int iCurrentX = (int) event.getX();
            final int iCurrentY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The player is flagged as animating from touch-down until release.
                    mCurPlayer.setOnAnimation(true);
                    
                    flyDirection = NONE;
                    if(mOnMovePlayerListener!=null){
                        mOnMovePlayerListener.onBeginMovePlayer();
                    }

                    mPreviousX = iCurrentX;
                    mPreviousY = iCurrentY;
                    mOrgLeft = v.getLeft();
                    mOrgTop = v.getTop();
                    mOrgWidth = v.getWidth();
                    mOrgRight = v.getRight();
                    
                    mContentHeight = mContentView.getHeight();
                    

                    int leftGap = screenWidth;
                    int viewWidth  = v.getWidth();
                    int rightGap =  screenWidth - v.getRight();
                    
                    // The pivot is fixed at touch-down from the window's right gap; see getPivotX.
                    pivotX = getPivotX(v,viewWidth,screenWidth,rightGap);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    int iDeltX = iCurrentX - mPreviousX;
                    int iDeltY = iCurrentY - mPreviousY;
                    int iLeft = v.getLeft();
                    int iTop = v.getTop();

                    Log.d(TAG, "iCurrentX:" + iCurrentX);
                    Log.d(TAG, "mPreviousX:" + mPreviousX);

                    // The first movement of 20 px or more locks the direction. When both axes pass
                    // the threshold in the same event, vertical wins because it is checked second.
                    if (flyDirection == NONE) {
                        if (Math.abs(iDeltX) >= 20) {
                            flyDirection = FROM_RIGHT_TO_LEFT;
                        }
                        if (Math.abs(iDeltY) >= 20) {
                            flyDirection = FROM_BUTTOM_TO_TOP;
                        }
                    } else if (flyDirection == FROM_RIGHT_TO_LEFT) {
                        if (iDeltX != 0) {
                            v.layout(iLeft + iDeltX, iTop, v.getWidth() + iLeft + iDeltX, v
                                    .getHeight()
                                    + iTop);
                            // Alpha is the window's left position over its right-edge rest
                            // position. With screenWidth 1080 and width 432 the divisor is 648:
                            // left 638 gives about 0.98, left 324 gives 0.5, and left 0 gives 0.
                            v.setAlpha(v.getLeft()
                                    / (float) (screenWidth - v.getWidth()));
                        }
                    } else if(flyDirection == FROM_BUTTOM_TO_TOP){
                            if(iDeltY!=0){
                            // step is the fraction of the original top already travelled upward.
                            // The scale runs linearly from 1 at the start to screenWidth/width at
                            // the top. Example: width 432, top 1667 moved to 833 gives step about
                            // 0.5 and scale (432 + 648*0.5)/432 = 1.75, pinned at the top edge.
                            float step = (mOrgTop - v.getTop())*1.0f/mOrgTop;
                            v.layout(v.getLeft(),iTop + iDeltY,  v.getLeft()+ v.getWidth(), v.getHeight()
                                    + iTop + iDeltY);
                            float realScale = (mOrgWidth+(screenWidth-mOrgWidth)*step)/mOrgWidth;
                          
                            Log.d(TAG,"realScale:"+realScale);
                            v.setPivotX(pivotX);
                            v.setPivotY(0);
                            v.setScaleX(realScale);
                            v.setScaleY(realScale);
                            }
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                	
                    mCurPlayer.setOnAnimation(false);
                    Log.d(TAG,"ACTION_UP");
                    Rect oringinRect = new Rect();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
                            .getLayoutParams();
                    v.getPivotX();
                    // keep the on-screen position of the scaled view when resetting the scale
                    int marginLeft = (int) (v.getLeft() - (pivotX * v.getScaleX() - pivotX));
                    // Example: pivotX 425.33 at scale 2.5 from left 638 gives 638 - 425.33*1.5,
                    // about 0, and width 1080, so a window dragged to the top becomes a real
                    // full-width layout before the scale is reset to 1.
                    layoutParams.leftMargin = marginLeft;

                     layoutParams.topMargin = v.getTop();
                    layoutParams.width = (int) (v.getWidth() * v.getScaleX());
                    layoutParams.height = (int) (v.getHeight() * v.getScaleY());

                    oringinRect.left = layoutParams.leftMargin;
                    oringinRect.top = layoutParams.topMargin;
                    oringinRect.right = oringinRect.left + layoutParams.width;
                    oringinRect.bottom = oringinRect.top + layoutParams.height;

                    v.setLayoutParams(layoutParams);
                    v.setScaleY(1);
                    v.setScaleX(1);
                    if(mOnMovePlayerListener!=null){
                        mOnMovePlayerListener.onEndMovePlayer();
                    }
                    
                    // A horizontal release more than 100 px from the rest position (screenWidth -
                    // width) flings the window out; otherwise it slides back. Example: rest 648
                    // and left 500 give 148, so it flies out. A vertical release goes full width
                    // from the released Rect, and a press without a drag becomes a click. All
                    // three paths consume the event.
                    if (flyDirection == FROM_RIGHT_TO_LEFT) {
                        int k = Math.abs(v.getLeft() - (screenWidth - v.getWidth()));

                        if (k > 100) {
                            flyOutVideoView(v);
                        } else {
                            flyInVideoView(v);
                         }
                        return true;
                    }else if(flyDirection == FROM_BUTTOM_TO_TOP){
                    	
                    		switchToNormalMode(true,oringinRect);
                    		
                       return true;
                    }else{
                    	v.performClick();
                    	return true;
                    }
                }
            }
            return false;
        }

       
    };
    
    /**
     * Chooses the pivot so that scaling to screenWidth/viewWidth moves the left edge to 0 and the
     * right edge to screenWidth. Example: width 432, screen 1080, right gap 10 gives 432 -
     * 4320/648, about 425.33.
     */
    private float  getPivotX(View v,int viewWidth,int screenWidth,int rightGap){
        return viewWidth - (float) (viewWidth*(rightGap))/(screenWidth-viewWidth);
    }
    
    /**
     * Sets the final margin to -width (just off the left edge), then slides from the current
     * position and fades to 0 over 100 ms. The player is removed when the animation ends. Example:
     * width 432 at left 300 gives fromX 732, so drawing starts at 300.
     */
    private void flyOutVideoView(final View v) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        int lastPos = -v.getWidth();
        layoutParams.setMargins(lastPos, v.getTop(), 0, 0);
        v.setLayoutParams(layoutParams);
        AnimationSet animation = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                -(lastPos - v.getLeft()), Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(100);
        translateAnimation.setDuration(100);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);
        animation.setFillAfter(false);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeVideoPlayer();
            }
        });
        v.startAnimation(animation);

    }

    /**
     * Returns the window to its rest position 10 px from the right edge, sliding from where it was
     * released and fading from its current alpha to 1 over 100 ms. The view's alpha is set to 1 at
     * once, so the fade only affects drawing.
     */
    private void flyInVideoView(final View v) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        int lastPos = screenWidth - v.getWidth() - 10;
        layoutParams.setMargins(lastPos, v.getTop(), 0, 0);
        v.setLayoutParams(layoutParams);
        AnimationSet animation = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                -(lastPos - v.getLeft()), Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(v.getAlpha(), 1.0f);
        alphaAnimation.setDuration(100);
        translateAnimation.setDuration(100);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);
        animation.setFillAfter(false);
        v.startAnimation(animation);
        v.setAlpha(1);
    }

    public void setOnMovePlayerListener(OnMovePlayerListener listener){
        mOnMovePlayerListener = listener;
    }
    
    public void setOnDragPlayerInEmbedModeListener(OnDragPlayerInEmbedModeListener listener){
        mDragPlayerInEmbedModeListener = listener;
    }
    
    /**
     * Asks the cloud controller to copy the current channel shift to the net disk, using the
     * stream id of the channel's first shift and the create and break times of the player's
     * current shift. Any exception while building the request, including a player that is not a
     * ChannelPlayerBar, is caught and nothing is shown.
     */
    private FragmentPostCommentBase.OnDownLoadReplayListener onDownLoadReplayListener = new FragmentPostCommentBase.OnDownLoadReplayListener(){

    		@Override
    		public void onClick() {
    			try{
    				WelvirixApp
    				.getInstance()
    				.getCloudController()
    				.downloadShiftToNetdisk(((Shift)(mCurPost.getChannel().getShifts().get(0))).getStream_id(),
    						((ChannelPlayerBar)mCurPlayer).getCurShift().getCreate_time(),
    						((ChannelPlayerBar)mCurPlayer).getCurShift().getBreak_time(),new CloudController.OnCommonResListener(){

    				@Override
    				public void onCommonRes(int errCode) {
    					// Code 1 opens a confirm dialog, where choosing yes shows a please-wait
    					// toast. Every other code shows the generic error toast.
    					switch(errCode){
    					  case 1:
    						    AlertDialogHelper.showConfirmDialog(mContext,
    			                        mContext.getString(R.string.title_hint), mContext
    			                                .getString(R.string.download_repla_to_netdisk_to_check),
    			                        mContext.getString(R.string.yes),
    			                        new DialogInterface.OnClickListener() {
    			                            @Override
    			                            public void onClick(DialogInterface dialog, int which) {
    			                                Toast.makeText(mContext,
    			                                        R.string.download_repla_to_netdisk_please_wait_a_minute_to_check,
    			                                        Toast.LENGTH_SHORT).show();
    			                            }
    			                        }, mContext.getString(R.string.no),
    			                        new DialogInterface.OnClickListener() {
    			                            @Override
    			                            public void onClick(DialogInterface dialog, int which) {

    			                            }
    			                        });
    						
    						break;
    					  default:
    						 Toast.makeText(
    				                    mContext,
    				                    R.string.err,
    				                    Toast.LENGTH_SHORT).show(); 
    						  break;
    					}
    					
    				}});
    			}catch(Exception ex){
    				
    			}
    			
    		}
    		
    };

	/**
	 * Notified when a drag on the player starts (touch-down) and ends (release of the corner
	 * window).
	 */
	public interface OnMovePlayerListener{
        void onBeginMovePlayer();
        void onEndMovePlayer();
    }

	/**
	 * Receives the negated vertical delta of each move while the embedded player is dragged.
	 */
	public interface OnDragPlayerInEmbedModeListener{
	    void onDragPlayerInEmbedMode(int delta);
	}

}
