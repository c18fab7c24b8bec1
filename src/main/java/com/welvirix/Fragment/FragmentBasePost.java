/*
 * An abstract home-style post feed fragment: a list bar from a subclass fills the list container,
 * and the same screen hosts overlays for inline video, photo viewing, comments, a pop-up add menu
 * with a blur backdrop, a lucky-draw layer and a reward animation. onCreateView is final and runs
 * a fixed sequence: it inflates the layout, builds the title and list bars, then after 100 ms the
 * comment fragment, then after 200 ms the video and photo UIs that need it. Row clicks reach
 * postFuncClick, which starts one of the two UIs and removes the other. Two broadcast receivers
 * are paired with lifecycle calls: upload-task updates run from onResume to onPause, and
 * post-modify events run from onCreate to onDestroy. The back key unwinds the video UI, then the
 * photo UI, then the open pop-up menu.
 */
package com.welvirix.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Edition.PostEdition;
import com.welvirix.activity.LocalFileActivity;
import com.welvirix.activity.MainBGActivity;
import com.welvirix.activity.NetdiskFileActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.activity.SelectCameraActivity;
import com.welvirix.activity.SelectFileActivity;
import com.welvirix.activity.WebPageActivity;
import com.welvirix.adapter.PostAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.ListBar;
import com.welvirix.bar.NotificationBar;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.TaskDialog;
import com.welvirix.font.FontManager;
import com.welvirix.gifutil.GifDataDownloader;
import com.welvirix.gifutil.GifImageView;
import com.welvirix.notification.NotificationManager;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.FlyPhotoPostUi;
import com.welvirix.util.FlyVideoPostUi;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.PopUpLinearLayout;
import com.welvirix.view.component.PopUpRelativeLayout;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.sqlite.NotifyData;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class FragmentBasePost extends BaseFragment  {

    @SuppressWarnings("unused")
	private final static String TAG = "FragmentBasePost";
    /**
     * The inner blur view, handed once to OnPopBlurListener from initAllBar so a host can draw
     * into or capture it.
     */
    protected View blur_container;
    protected WelvirixLoadingDialog filterMenuLoadingDialog;

    private ViewGroup mContentView;
    private ViewGroup ll_main;

    protected ViewGroup fl_blur_container;

    private ImageView iv_add_post;
    /**
     * Gates every path that shows the add-post button; initView applies it if it was set before
     * the view existed, and setEnableAddPostButton applies it afterwards.
     */
    private boolean mEnableAddPost = true;
    /**
     * When false, an upload-finished notification no longer refreshes the list, although the
     * reward pop still fires.
     */
    private boolean mAutoRefreshByUploadFinish = true;
    ViewGroup fl_player_container;
    ViewGroup fl_photo_container;
    ViewGroup rl_title_container;
    ViewGroup rl_list_container;
    ViewGroup rl_notification_container;
    
    // 幸运
    private ImageView iv_lucky_draw_btn;
    private ViewGroup rl_lucky_draw;
    
    ViewGroup fl_comment_container;
    FragmentPostComment mFragmentPostComment;
    ImageView iv_pop_btn;
    PopUpLinearLayout popMenu;
    PopUpRelativeLayout popRLMenu;
    /*Reward*/
    private ImageView iv_add_post1;
    private ImageView iv_add_post2;
    private ImageView iv_add_post3;
    private ImageView iv_add_post4;
    private ImageView home_post_live;
    private ImageView home_post_phone;
    private	ImageView home_post_say;
    private   ViewGroup rl_reward;
    private	   ViewGroup rl_reward_container;
    private	   TextView tv_reward;
    GifImageView gifImageView;

    //和flyPostBar有关的操作
    private PostBaseListBar mListPostBar;
    //视频控制类   photo 视频和图片展示不能同时存在
    private FlyVideoPostUi mFlyVideoPostUi;
    private FlyPhotoPostUi mFlyPhotoPostUi;

    CloudController mCloud;

    //标记当前操作的帖子
    private Post mCurPost;
    /**
     * Index of mCurPost in the list bar's data as found by getCurPostPos, or -1 when the post is
     * not in the list; passed on to the video and photo UIs.
     */
    private int mCurPosition;
    /**
     * Read only once, in initAllBar during onCreateView, so it must be set before the view is
     * created to receive blur_container.
     */
    private OnPopBlurListener onPopBlurListener;
    //监听打开一个drawerlayout
    MainBGActivity mMainBGActivity;

    private boolean isPopAnim = false;
    int mMsgCnt = 0;
    /**
     * When true, updateTitleRightIcon2 leaves the upload icon untouched whatever the task count.
     */
    protected boolean isTrends = false;
    int offset = 0;

    /**
     * Callback that receives the blur view once the bars are built.
     */
    public interface OnPopBlurListener {
        void onGetView(View v);
    }

    public View getBlur_container() {
        return blur_container;
    }


    public void setOnPopBlurListener(OnPopBlurListener onPopBlurListener) {
        this.onPopBlurListener = onPopBlurListener;
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();

    	// Empties the inflated root when the fragment's view is torn down; mContentView itself
    	// stays referenced by the field.
    	mContentView.removeAllViews();
    }
    
    @Override
    protected ViewGroup getNotificationContainer() {
    	return rl_notification_container;
    }

    /**
     * Given to the video UI as its back action, so its on-screen back control goes through the
     * same unwinding as the hardware back key.
     */
    View.OnClickListener mClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onKeyBack();
        }
    };

    //播放时拖动,列表跟着动
    FlyVideoPostUi.OnDragPlayerInEmbedModeListener mOnDragPlayerInEmbedModeListener = new FlyVideoPostUi.OnDragPlayerInEmbedModeListener() {
        // While the player is dragged in embed mode, the list is scrolled by the same y offset so
        // the rows stay aligned with the player.
        @Override
        public void onDragPlayerInEmbedMode(int y) {
            mListPostBar.scrollListBy(y);
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped when the fragment is not resumed; mFlyVideoPostUi and mFragmentPostComment are
        // created only after delays, and no null check guards them here.
        if(isResumed()) {
            if (getCurOrientation() == 0) { //横屏
            	iv_add_post.setVisibility(View.GONE);
            }
            mFlyVideoPostUi.onConfigurationChanged(newConfig);
            //响应横竖屏切换
            mFragmentPostComment.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Disabling also hides the button at once if it exists; enabling does not show it, which is
     * left to the scroll-down handler.
     */
    public void setEnableAddPostButton(boolean value){

        mEnableAddPost = value;
        if (!mEnableAddPost && iv_add_post != null)
            iv_add_post.setVisibility(View.GONE);
    }

    public void setEnableAutoRefreshByUploadFinish(boolean value){

        mAutoRefreshByUploadFinish = value;
    }

    /**
     * Passing true hides the button and false shows it; nothing happens before initView has found
     * the button.
     */
    protected void showAddPostButton(boolean state){

        if(iv_add_post != null) {
            if (state) {
                iv_add_post.setVisibility(View.GONE);
            } else {
                iv_add_post.setVisibility(View.VISIBLE);
            }
        }
    }

    // 0 横屏, 1 竖屏
    private int getCurOrientation() {
        // Compares the default display's height and width: 1080 wide by 1920 high gives 1
        // (portrait), 1920 by 1080 gives 0; a square display also counts as portrait.
        Display dm = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();
        int h = dm.getHeight();
        int w = dm.getWidth();
        return h < w ? 0 : 1;
    }


    @Override
    public void refreshListData() {

        // Delegates to whichever list bar is current, which may be one installed by
        // swtichListPostBar.
        mListPostBar.refreshAllData();
    }

    /**
     * Before each full refresh both players are removed; the null checks matter because the two
     * UIs are created 200 ms after the list bar that can trigger this.
     */
    ListBar.OnRefreshAllDataListener mOnRefreshAllDataListener = new ListBar.OnRefreshAllDataListener() {

        @Override
        public void beforeRefreshAllData() {
            //全部下拉刷新删除播放器

            if (mFlyVideoPostUi != null){

                mFlyVideoPostUi.removeVideoPlayer();
            }
            if(mFlyPhotoPostUi != null){
                mFlyPhotoPostUi.removeVideoPlayer();
            }
        }

        @Override
        public void afterRefreshAllData() {

        }
    };

    /**
     * Replaces the list bar in place: its view replaces all children of the list container, it
     * reloads, it gets a fresh scroll tracker and the refresh hook, and both player UIs drop their
     * player and rebind to it. A null bar is ignored. Calling this before the 200 ms delay in
     * initAllBar has run reaches null UIs.
     */
    public void swtichListPostBar(final PostBaseListBar bar){

        if(bar != null){
            mListPostBar = bar;
            rl_list_container.removeAllViews();
            rl_list_container.addView(mListPostBar.getContentView());
            mListPostBar.refreshAllData();
            mListPostBar.setOnScrollListener(new OnScroll());
            mListPostBar.setOnRefreshAllDataListener(mOnRefreshAllDataListener);
            mFlyVideoPostUi.removeVideoPlayer();
            mFlyVideoPostUi.switchPostBar(mListPostBar);
            mFlyPhotoPostUi.removeVideoPlayer();
            mFlyPhotoPostUi.switchPostBar(mListPostBar);
        }
    }

    /**
     * Final so subclasses cannot reorder the setup; they customise only through the abstract
     * factories and popupEditMenu.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(),R.string.loading);
        Log.d("FragmentBasePost", "onCreateView");
        initView(inflater);
        // The comment fragment is built after 100 ms, and the player UIs in initAllBar after 200
        // ms, so they receive a non-null mFragmentPostComment; the delays must keep this order.
        mContentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                initCommentFragment();
            }
        }, 100);

        // Must follow initView because the bars attach into containers that initView looks up.
        initAllBar();
        if(mListPostBar != null) {
        	mListPostBar.setPostFuncListner(postFuncClick);
        }
        
        
        return mContentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Keeps only tasks whose mime type is exactly "post", in their original order; each task must
     * have a non-null mime type, since equals is called on it.
     */
    private List<TaskData> postsTaskfilter(List<TaskData> list){

        ArrayList<TaskData> result = new ArrayList<TaskData>();
        for (int i = 0;i < list.size() ; i++){
            TaskData item = list.get(i);
            if(item.getMime_type().equals("post")){
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Factories supplied by subclasses; CreateListBar must not return null, since initAllBar calls
     * methods on its result without a check.
     */
    abstract TitleBar CreateTitleBar();

    abstract PostBaseListBar CreateListBar();

    abstract VideoPlayerBar createVideoPlayerBar();

    /**
     * Builds the bars in order: title bar first, the blur view handed out, the list bar
     * initialised and added to the list container, fonts applied across the whole content view,
     * then the two player UIs after a delay.
     */
    public void initAllBar() {
        mTitleBar = CreateTitleBar();
        // The listener is read only here, during onCreateView.
        if (onPopBlurListener != null) {
            onPopBlurListener.onGetView(blur_container);
        }
        if (mTitleBar != null) {
            ((TitleBar) mTitleBar).attachTitleBar((ViewGroup) rl_title_container);
        }

        if(mTitleBar != null){

            ((TitleBar)mTitleBar).initRightIcon2(R.drawable.p_icon_upload, onClickRightIcon2);
        }

        if(mTitleBar != null){

            ((TitleBar)mTitleBar).setOnClickUploadIcon(onClickRightIcon2);
        }

        // The list bar gets its scroll tracker and refresh hook before initData so the first load
        // already reports through them.
        mListPostBar = CreateListBar();
        mListPostBar.setOnScrollListener(new OnScroll());
        mListPostBar.setOnRefreshAllDataListener(mOnRefreshAllDataListener);
        mListPostBar.initData();
        rl_list_container.addView(mListPostBar.getContentView());

        FontManager.changeFonts(mContentView);
        // Both UIs share the list bar and the same containers; the photo UI is built last, so any
        // code path that touches mFlyPhotoPostUi needs this runnable to have run.
        rl_list_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlyVideoPostUi = new FlyVideoPostUi(getActivity(), mListPostBar, fl_player_container, fl_comment_container, rl_list_container, mContentView, mFragmentPostComment);
                mFlyVideoPostUi.setOnClickBackListener(mClickBack);
                mFlyVideoPostUi.setOnDragPlayerInEmbedModeListener(mOnDragPlayerInEmbedModeListener);
                mFlyPhotoPostUi = new FlyPhotoPostUi(getActivity(), mListPostBar, fl_photo_container, fl_comment_container, rl_list_container, mContentView, mFragmentPostComment);

            }
        }, 200);
    }

    /**
     * Registered in onResume and unregistered in onPause; each matching broadcast re-checks the
     * upload queue and updates the upload icon.
     */
    private class TaskBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.galdetec.download.taskupdate")) {
                Log.d(TAG, "ACTION_TASK_UPDATE");
                updateTitleRightIcon2();
            }
        }
    }

    /**
     * Used for both the second right icon and the upload icon; opens a TaskDialog created with 0
     * and locked before it is shown.
     */
    View.OnClickListener onClickRightIcon2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskDialog taskDlg = new TaskDialog(getActivity(), 0);
            taskDlg.setLockDialog(true);
            taskDlg.show();
        }
    };


    /**
     * Looks at the upload manager's task list: with zero tasks the upload icon is hidden and its
     * animation cleared, otherwise it is shown and started with the trans_up_and_disappear
     * animation.
     */
    private void updateTitleRightIcon2() {

        if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() == 0) {
            if (mTitleBar != null && !isTrends) {
                ((TitleBar) mTitleBar).hideUploadIcon();
                ((TitleBar) mTitleBar).clearAnimation();
            }

        } else {
            if (mTitleBar != null && !isTrends) {
                ((TitleBar) mTitleBar).showUploadIcon();
                ((TitleBar)mTitleBar).arrowStartAnimation(R.anim.trans_up_and_disappear);
            }
        }
    }

    /**
     * Same count check as above, but toggles the second right icon and ignores isTrends.
     */
    private void updateTitleRightIcon2(int i) {

        if (WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size() == 0) {
            if (mTitleBar != null){
                ((TitleBar) mTitleBar).hideRightIcon2();
            }

        } else {
            if (mTitleBar != null){
                ((TitleBar) mTitleBar).showRightIcon2();
            }
        }
    }

    public void initView(LayoutInflater inflater) {

        // Inflated with no parent, so the root has no parent layout parameters; onCreateView
        // returns it as the fragment's view.
        mContentView = (ViewGroup) inflater.inflate(
                R.layout.fragment_home, null);
        ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
        rl_lucky_draw = (ViewGroup) mContentView.findViewById(R.id.rl_lucky_draw);
        // An empty click listener still makes the lucky-draw layer clickable, so taps on it do not
        // reach the views beneath it.
        rl_lucky_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_lucky_draw_btn = (ImageView) mContentView.findViewById(R.id.iv_lucky_draw_btn);
        rl_list_container = (ViewGroup) mContentView.findViewById(R.id.rl_list_container);
        rl_reward_container=(ViewGroup) mContentView.findViewById(R.id.rl_reward_container);
        rl_reward=(ViewGroup) mContentView.findViewById(R.id.rl_reward);
        tv_reward=(TextView) mContentView.findViewById(R.id.tv_reward);
        gifImageView=(GifImageView)mContentView.findViewById(R.id.gifImageView);
        iv_add_post1 = (ImageView) mContentView.findViewById(R.id.iv_add_post1);
        iv_add_post2 = (ImageView) mContentView.findViewById(R.id.iv_add_post2);
        iv_add_post3 = (ImageView) mContentView.findViewById(R.id.iv_add_post3);
        iv_add_post4 = (ImageView) mContentView.findViewById(R.id.iv_add_post4);
        home_post_live = (ImageView) mContentView.findViewById(R.id.home_post_live);
        home_post_phone = (ImageView) mContentView.findViewById(R.id.home_post_phone);
        home_post_say = (ImageView) mContentView.findViewById(R.id.home_post_say);
        rl_notification_container =(ViewGroup) mContentView.findViewById(R.id.rl_notification_container);
        rl_title_container = (ViewGroup) mContentView.findViewById(R.id.rl_title_container);
        fl_player_container = (PullToFlyFrameLayout) mContentView.findViewById(R.id.fl_player_container);
        fl_photo_container = (ViewGroup) mContentView.findViewById(R.id.fl_photo_container);
        fl_comment_container = (ViewGroup) mContentView.findViewById(R.id.fl_comment_container);
        fl_blur_container = (ViewGroup) mContentView.findViewById(R.id.fl_blur_container);
        blur_container =  mContentView.findViewById(R.id.fl_blur_container_sub);
        fl_blur_container.setOnClickListener(onBlurToogle);
        /*popMenu*/
        popMenu = (PopUpLinearLayout) mContentView.findViewById(R.id.popMenu);
        popRLMenu = (PopUpRelativeLayout) mContentView.findViewById(R.id.popRLMenu);

        popMenu.setOnPopMenuItemClickListener(onPopBlur);
        popMenu.setOnMenuItemClickListener(onMenuItem);
        // The add-post button belongs to popMenu, so popMenu must be found before this line.
        iv_add_post = (ImageView) popMenu.getButton();
        if(!mEnableAddPost)
            iv_add_post.setVisibility(View.GONE);
        //幸运抽奖
        iv_lucky_draw_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lucky-draw layer is hidden before the web page opens, so it does not show
                // again on return.
                rl_lucky_draw.setVisibility(View.GONE);
                final Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("EXTRA_TITLE",FragmentBasePost.this.getResources().getString(R.string.regist_and_get_reward));
                // The URL suffix is chosen by locale language: a Chinese-language locale gets the
                // lucky URL plus "/lang/cn", and any other language gets "/lang/en".
                if(Locale.CHINESE.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
                    intent.putExtra("EXTRA_URL", WelvirixApp.getInstance().getCloudController().getLoginInfo().getLuckyUrl()+"/lang/cn");
                } else {
                    intent.putExtra("EXTRA_URL", WelvirixApp.getInstance().getCloudController().getLoginInfo().getLuckyUrl()+"/lang/en");
                }
                startActivity(intent);
            }
        });
    }


    /**
     * Runs from the 100 ms delayed task in onCreateView; it creates the comment fragment and fills
     * the comment container with its view.
     */
    public void initCommentFragment() {

        mFragmentPostComment = new FragmentPostComment(getActivity());

        // When the input bar opens, the container stops its parents from intercepting touches, and
        // a tap on the container hands touch handling back and closes the input bar. A false
        // toggle changes nothing here.
        mFragmentPostComment.setOnToggleListener(new FragmentPostCommentBase.OnToggleListener() {

            @Override
            public void onToggle(boolean state) {

                if (state) {
                    fl_comment_container.requestDisallowInterceptTouchEvent(true);
                    fl_comment_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //手指失去控制
                            fl_comment_container.requestDisallowInterceptTouchEvent(false);
                            mFragmentPostComment.toggleInputBar(false);
                        }
                    });
                }
            }
        });

        // Both sizes are -1, which is ViewGroup.LayoutParams.MATCH_PARENT, so the comment view
        // fills the container.
        fl_comment_container.addView(mFragmentPostComment.getView(), -1, -1);


    }


    /**
     * Returns true when the back press was used. It checks in order: the video UI in mode 1, then
     * the photo UI in any mode but 0, then an open pop-up menu. Nothing is consumed before
     * mFlyVideoPostUi exists.
     */
    private boolean onKeyBack() {

        boolean result = false;
        if (mFlyVideoPostUi != null) {

            // Leaving the video UI hides the add button and its menu state, and gives back the
            // drawer that was disabled when playback started.
            if (mFlyVideoPostUi != null && mFlyVideoPostUi.getUiMode() == 1) {

            	iv_add_post.setVisibility(View.GONE);
                popMenu.clearButton();
                if(mMainBGActivity != null){
                    mMainBGActivity.setDrawerEnable(true);
                }
            	
            	mFlyVideoPostUi.onKeyBack();
                result = true;
            }else if(mFlyVideoPostUi != null && mFlyPhotoPostUi.getUiMode() != 0){

                // The photo UI may step back one level at a time, so the add button and drawer are
                // restored only once it reports mode 0.
                mFlyPhotoPostUi.onKeyBack();
                if(mFlyPhotoPostUi.getUiMode() == 0) {
                	iv_add_post.setVisibility(View.GONE);
                    popMenu.clearButton();
                    if(mMainBGActivity != null){
                        mMainBGActivity.setDrawerEnable(true);
                    }
                }
                result = true;
            }else if (fl_blur_container.getVisibility() == View.VISIBLE) {

                // Reuses the overlay's own click handler, onBlurToogle, so the menu closes exactly
                // as when the backdrop is tapped.
                fl_blur_container.performClick();
                result =  true;
            }
        }
        return result;
    }

    View.OnClickListener onNavigateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };


    /**
     * Tapping the backdrop hides it and toggles the pop-up menu with the argument 400.
     */
    View.OnClickListener onBlurToogle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            fl_blur_container.setVisibility(View.GONE);
            popMenu.toggleMenu(400);

        }
    };

    PopUpLinearLayout.OnPopMenuItemClickListener onPopBlur = new PopUpLinearLayout.OnPopMenuItemClickListener() {

        @Override
        public void onClick(View view, PopUpLinearLayout.Status state) {


            // The overlay follows the menu: a reported CLOSE status means the menu is opening from
            // closed, so the backdrop is shown; any other status hides it.
            if (state == PopUpLinearLayout.Status.CLOSE) {

                //toogle to popup
                fl_blur_container.setVisibility(View.VISIBLE);

            } else {
                //toogle to close
                fl_blur_container.setVisibility(View.GONE);
            }

        }
    };
    
    PopUpLinearLayout.OnMenuItemClickListener onMenuItem = new PopUpLinearLayout.OnMenuItemClickListener() {

        @Override
        public void onClick(View view, final int pos) {

            // The backdrop is hidden before the login check, so it also goes away when an
            // anonymous user is turned back.
            fl_blur_container.setVisibility(View.GONE);
            //匿名用户弹出登录提示
            if(mCloud.getLoginInfo().getUsername().equals("anonymous")) {
                AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail, R.string.please_login);
                return;
            }
            // Positions 0, 1 and 2 open the local file, netdisk file and camera pickers under
            // request code 1, and onActivityResult then refreshes the list; any other position
            // opens nothing.
            Intent intent = new Intent();

            switch (pos) {
                case 0:
                    intent = new Intent(getActivity(), LocalFileActivity.class);
                    intent.putExtra("CURRENTITEM",0);
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                    intent = new Intent(getActivity(), NetdiskFileActivity.class);
                    startActivityForResult(intent, 1);
                    break;
				case 2:
					intent = new Intent(getActivity(), SelectCameraActivity.class);
					startActivityForResult(intent, 1);
					break;
            }
        }
    };

    /**
     * Returns the list container, or null if initView has not run yet.
     */
    protected ViewGroup getContainer() {

        return rl_list_container != null ? rl_list_container : null;
    }

    View.OnClickListener onAddPost = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), SelectFileActivity.class);
            startActivityForResult(intent, 1);
        }
    };


    /**
     * Only RESULT_OK results are handled; the base class is called for every result afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 1: {

                    // Request code 1 comes from the add menu and the add-post click; the list is
                    // reloaded so new posts appear.
                    mListPostBar.refreshAllData();
                    break;
                }

                case 3: {
                    // Request code 3 expects the edited post under "postobject" and swaps it in
                    // for mCurPost; this needs a non-null intent, and mCurPost must still be the
                    // post that was opened.
                    Serializable wrapper = data.getSerializableExtra("postobject");
                    if (wrapper != null) {
                        Post post = (Post) wrapper;
                        mListPostBar.replaceItem(mCurPost, post);
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer can be toggled only when the host is MainBGActivity; elsewhere the field
        // stays null and the drawer calls are skipped.
        if(getActivity() instanceof MainBGActivity){
            mMainBGActivity = (MainBGActivity)getActivity();
        }else{
            mMainBGActivity = null;
        }

        mCloud = WelvirixApp.getInstance().getCloudController();
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();

        IntentFilter followModifyFilter = new IntentFilter();
        followModifyFilter.addAction("action_modify_post");
        // Registered on the application context and unregistered in onDestroy on that same
        // context, so the pair must keep using the same context.
        getActivity().getApplicationContext().registerReceiver(followModifyReceiver, followModifyFilter);

        // Hooks this fragment into the notification loading set up by the base class.
        setOnLoadNotificationListener(mOnLoadNotificationListener);
    }

    //响应同步数据
    NotificationManager.OnLoadNotificationListener mOnLoadNotificationListener = new NotificationManager.OnLoadNotificationListener() {
        // Only notify type 2 is handled: it refreshes the list when auto-refresh is enabled, then
        // asks the reward listener, if set, to pop with 2000.
        @Override
        public void onLoadNotifyBar(NotificationBar bar, NotifyData item) {

            switch (item.getNotify_type()) {

                case 2:

                    if(mAutoRefreshByUploadFinish) {
                        mListPostBar.refreshAllData();
                    }
                    if (onPopRewardListener != null) {
                        onPopRewardListener.onPopAnim(2000);
                    }
                    break;
            }
        }
    };

    /**
     * Receives the "action_modify_post" broadcasts that onClickFollowingIcon sends, from this
     * fragment or any other instance. Every listed post by the same writer takes the friend flag
     * from the broadcast post. For example, following one post's author also updates that author's
     * other rows.
     */
    BroadcastReceiver followModifyReceiver = new BroadcastReceiver(){

        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {

            Bundle bundle = paramAnonymousIntent.getExtras();
            Post modifyPost = (Post)bundle.getSerializable("postobject");
            boolean state = modifyPost.isWriterMyFriend();
            List<Post> items = mListPostBar.getAllData();
            for(int i = 0; i < items.size(); i++) {

                Post  post = items.get(i);
                if(post.getWriterId() == modifyPost.getWriterId()) {
                    post.setWriterMyFriend(state);
                }
            }

            mListPostBar.notifyDataSetChanged();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Handles clicks from post rows. The video and photo UIs are never left running together:
     * starting one removes the other's player. Opening either also disables the drawer and hides
     * the add button.
     */
    PostAdapter.OnFuncClickListener postFuncClick = new PostAdapter.OnFuncClickListener() {

		@Override
		public void onClickEdit(final View view, final Post item) {
            // Left to the subclass, which receives the clicked view and post.
            popupEditMenu(view, item);
		}

        @Override
        public void onClickUserInfo(final Post item) {

            ActivityUtil.startUserPostsActivity(getActivity(), item.getWriterUsername(), item.getWriterId());
        }

        @Override
        public void onClickShotImage(View view, final Post item) {

            // The previous post is kept so a second click on the same running video can switch its
            // mode instead of restarting it.
            Post prePost = mCurPost;
            mCurPost = item;
            //判断是多图片还是多视频
        	if(item.getAttachedObjectType() == 6){
                // Type 6 posts open in the photo UI in mode 1 at the post's list index.
                mCurPosition = getCurPostPos(item);
                mFlyPhotoPostUi.beginVideoPlayer(item, mCurPosition, 1);
                if(mMainBGActivity != null){
                    mMainBGActivity.setDrawerEnable(false);
                }
                iv_add_post.setVisibility(View.GONE);
                popMenu.clearButton();
                
                // The video player is removed after the photo UI starts, so only one viewer stays
                // on screen.
                mFlyVideoPostUi.removeVideoPlayer();
        	}else if(item.getAttachedObjectType() == 2
        			|| item.getAttachedObjectType() == 100){

	            // Types 2 and 100 use the video UI: a click on the post that is already playing
	            // switches it to normal mode, while any other post starts a new player in mode 1.
	            if (mFlyVideoPostUi.isRunning() && prePost.getId() == item.getId()) {
	                mFlyVideoPostUi.switchToNormalMode();
	            } else {
	
	                // On API level 19 and below the post plays in PlaybackPostActivity instead,
	                // passed as the "postobject" extra.
	                if(isVersionBigger19()){
	
	                    //android kitKat以上支持
	                    mCurPosition = getCurPostPos(item);
	                    mFlyVideoPostUi.beginVideoPlayer(item, mCurPosition, 1);
	                }else{
	                    Intent i = new Intent(getActivity(), PlaybackPostActivity.class);
	                    i.putExtra("postobject", item);
	                    startActivity(i);
	                }
	            }
	            if(mMainBGActivity != null) {
	            	mMainBGActivity.setDrawerEnable(false);
	            }
	            iv_add_post.setVisibility(View.GONE);
	            popMenu.clearButton();
	            mFlyPhotoPostUi.removeVideoPlayer();
        	}

        }

        @Override
        public void onClickBottomLeftIcon(final TextView imgView, final Post item) {
            PostEdition postEdition = new PostEdition();
            postEdition.addFeedback(getActivity(), item, imgView);
        }

        @Override
        public void onClickPlayIcon(final View view, final Post item) {

            // The same rule as onClickShotImage, but mode 0: a repeat click on the running post
            // switches to embed mode, and a new post starts inline after the photo player is
            // removed.
            Post prePost = mCurPost;
            mCurPost = item;
            if (mFlyVideoPostUi.isRunning() && prePost.getId() == item.getId()) {

                mFlyVideoPostUi.switchToEmbedmode();
            } else {

                if(isVersionBigger19()) {
                    mCurPosition = getCurPostPos(item);
                    mFlyPhotoPostUi.removeVideoPlayer();
                    mFlyVideoPostUi.beginVideoPlayer(item, mCurPosition, 0);
                }else{
                    Intent i = new Intent(getActivity(), PlaybackPostActivity.class);
                    i.putExtra("postobject", item);
                    startActivity(i);
                }
            }

        }

        @Override
        public void onClickBG(View view, final Post item) {

            // A background tap on a type 6 post opens the photo UI in mode 2; any other type is
            // handled as a shot-image click.
            if(item.getAttachedObjectType() == 6){

                mCurPost = item;
                mCurPosition = getCurPostPos(item);
                mFlyPhotoPostUi.beginVideoPlayer(item, mCurPosition, 2);
                if(mMainBGActivity != null){
                    mMainBGActivity.setDrawerEnable(false);
                }
                iv_add_post.setVisibility(View.GONE);
                popMenu.clearButton();

                mFlyVideoPostUi.removeVideoPlayer();

            }else{

                this.onClickShotImage(view,item);
            }
        }

        @Override
        public void onClickBottomRightIcon(View view,final Post item) {

            // Opens the post as a background tap would, then asks the comment fragment to act on a
            // comment click.
            this.onClickBG(view,item);
            mFragmentPostComment.onCommentClick();
        }

        @Override
        public void onClickFollowingIcon(final View view, final Post item) {

            if(mTitleBar != null) {
                ((TitleBar) mTitleBar).showProgressBar();
            }

            // The follow button stays disabled and the title progress bar shows until the server
            // answers, so repeated taps cannot send duplicate requests.
            view.setEnabled(false);
            mNetdisk.addFriend(item.getWriterId(), new NetDiskController.OnCommonResListener() {

                @Override
                public void onCommonRes(int errCode) {
                	
                    if(mTitleBar != null) {
                        ((TitleBar) mTitleBar).hideProgressBar();
                    }
                    view.setEnabled(true);
                    // errCode 1 counts as success; any other code goes to the cloud error dialog.
                    // On success the post is marked as a friend's, the list is redrawn, and the
                    // post is broadcast so followModifyReceiver can update the author's other
                    // rows.
                    if (errCode == 1) {

                        item.setWriterMyFriend(true);
                        mListPostBar.notifyDataSetChanged();
                        Intent i = new Intent("action_modify_post");
                        i.putExtra("postobject", item);

                        getActivity().sendBroadcast(i);
                        AlertDialogHelper.showWelvirixSuccessDialog(getActivity(),R.string.following);
                    } else {
                    	
                        AlertDialogHelper.showCloudError(getActivity(), errCode);
                    }
                }
            });

        }
    };

    private boolean isVersionBigger19() {

        int sdk_version = Build.VERSION.SDK_INT;

        // The comparison is strict, so API level 19 itself returns false and takes the
        // separate-activity path.
        if (sdk_version > 19) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Matches by id against the current list bar's data and returns the first index found; a null
     * post or one not in the list gives -1.
     */
    private int getCurPostPos(Post curPost){

        if(curPost != null){

            List<Post> list = mListPostBar.getAllData();
            for(int i = 0; i < list.size(); i++){

                if(curPost.getId() == list.get(i).getId()){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true only when the view lies strictly inside the parent vertically on screen. For
     * example, with the parent at top 100 and height 500 and the view at top 150 and height 200:
     * 150 > 100 and 350 < 600 give true. Touching either edge gives false, and so does a null
     * view.
     */
    private boolean isViewInParent(View view,View parent){
        boolean hide = false;
        if(view != null){

            int[] parent_location = new int[2];
            int[] child_location = new int[2];

            parent.getLocationOnScreen(parent_location);
            view.getLocationOnScreen(child_location);

            if(child_location[1] > parent_location[1]
                    && (child_location[1] + view.getHeight() < (parent_location[1] + parent.getHeight()) )){

                hide = true;
            }
        }
        return hide;
    }

    /**
     * The subclass supplies the edit pop-up for a post; it is called from onClickEdit with the
     * clicked view.
     */
    abstract void popupEditMenu(final View popMenu,final Post item);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the application context.
        getActivity().getApplicationContext().unregisterReceiver(followModifyReceiver);
    }

    @Override
    public void onPause() {
         super.onPause();
        
         // Pairs with the receiver created and registered in each onResume.
         getActivity().getApplicationContext().unregisterReceiver(taskReceiver);

        if (mFlyVideoPostUi != null)
        	mFlyVideoPostUi.onPause();
        if (mFragmentPostComment != null)
            mFragmentPostComment.onPause();

    }



    /**
     * A new receiver is created in each onResume, so the one unregistered in onPause is always the
     * one that was last registered.
     */
    TaskBroadcastReceiver taskReceiver = null;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onresume:"+TAG);

        // Closes any loading dialog still open when the fragment returns to the foreground.
        filterMenuLoadingDialog.dismiss();

        //开始监听上传结果
        taskReceiver = new TaskBroadcastReceiver();
        // The filter must match the action that TaskBroadcastReceiver checks, or updates would
        // arrive and be ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galdetec.download.taskupdate");
        getActivity().getApplicationContext().registerReceiver(taskReceiver, intentFilter);

        //观察是否存在本地文件上传
        updateTitleRightIcon2();
        
        // The current list bar becomes the new-message-count listener before notifyLastMsg is
        // called, so that call reaches this bar.
        NewMessageCntReceiver.getInstance().setOnNewMsgCntChangeListener(mListPostBar);

        NewMessageCntReceiver.getInstance().notifyLastMsg();
        
        if(mFlyVideoPostUi != null)
        	mFlyVideoPostUi.onResume();

        if(mFragmentPostComment != null){
            mFragmentPostComment.onResume();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = false;
        switch (keyCode){

            // If onKeyBack does not use the key, the case falls through to default and the base
            // class handles the back key.
            case KeyEvent.KEYCODE_BACK:

                if (this.onKeyBack()) {
                    result = true;
                    break;
                }
            default:
                result = super.onKeyUp(keyCode,event);
        }
        return result;
    }

    /**
     * Changes only the height of the view's existing layout parameters; the view must already have
     * layout parameters.
     */
    private void setLayoutHeight(View v,int h){
        ViewGroup.LayoutParams vl = (ViewGroup.LayoutParams)v.getLayoutParams();
        vl.height = h;
        v.setLayoutParams(vl);
    }

    /**
     * A new tracker is made for each list bar, so its state starts fresh. Scroll direction is
     * taken from changes in the first visible index, and each direction's handler runs once until
     * the direction reverses.
     */
    private class OnScroll implements AbsListView.OnScrollListener {
        /**
         * The last first-visible index seen; it starts at 0, so the first callback at index 0
         * reports no move.
         */
        int mPreFirstItem = 0;
        boolean haveCallScrollUp = false;
        boolean haveCallScrollDown = false;
        private int mScrollState = -1;
        private int mFirstVisibleItem = -1;
        private int mVisibleItemCount = 0;



        //滚动状态改变时调用
        @Override
        public void onScrollStateChanged(final AbsListView view, int scrollState) {

            // The video player is repositioned on every state change as well as every scroll, so
            // it stays over its row.
            mScrollState = scrollState;

            if (mFlyVideoPostUi != null)
                mFlyVideoPostUi.updateVideoViewPos();
        }

        @Override
        public void onScroll(final AbsListView view,
                             final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {

            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;

            // For example, the first index going from 3 to 5 calls onScrollUp and re-arms
            // onScrollDown; going back from 5 to 4 then calls onScrollDown once.
            if (mPreFirstItem != firstVisibleItem) {

                if (mPreFirstItem > firstVisibleItem) {
                    onScrollDown();
                    haveCallScrollUp = false;
                } else {
                    onScrollUp();
                    haveCallScrollDown = false;
                }

            }

            //不是普通模式或者现在播放或拍照模式的时候,按钮一直是隐藏
            if (mFlyVideoPostUi != null && mFlyVideoPostUi.isRunning() && mFlyVideoPostUi.getUiMode() == 2) {

            	iv_add_post.setVisibility(View.GONE);
                popMenu.clearButton();
            }

            // Stored after the direction check, so the next callback compares against this frame.
            mPreFirstItem =  firstVisibleItem;
            if (mFlyVideoPostUi != null)
                mFlyVideoPostUi.updateVideoViewPos();
        }

        ///列表上滚动隐藏添加按钮
        public void onScrollUp() {

            //触发一次
            if (!haveCallScrollUp) {

                //读图模式的时候,按钮是一直隐藏的
                if (mFlyVideoPostUi != null && mFlyVideoPostUi != null && (!mFlyVideoPostUi.isRunning() || mFlyVideoPostUi.getUiMode() != 2)) {

                    // Hides the add button with an animation unless the video UI is running in
                    // mode 2; the once-per-direction flag is set even when the button is left
                    // alone.
                    CommonAnimation.popPushBottomView(iv_add_post, false);
                    popMenu.clearButton();
                }
                haveCallScrollUp = true;
            }

        }

        ///列表下滚动显示添加按钮
        public void onScrollDown() {

            //触发一次
            if (!haveCallScrollDown) {

                // Shows the button only when add-post is enabled and the video UI is not running
                // in mode 2; it does nothing before the video UI exists.
                if (mFlyVideoPostUi != null
                        && (!mFlyVideoPostUi.isRunning() || mFlyVideoPostUi.getUiMode() != 2) && mEnableAddPost) {

                	CommonAnimation.popPushBottomView(iv_add_post, true);
                    popMenu.setButton();

                }
                haveCallScrollDown = true;
            }
        }
    }
    
    /**
     * Shows the reward layer, plays the bundled reward GIF and sets the reward text; the layer
     * hides itself 300 ms after the last frame.
     */
    public void popRewardAnimation() {
        rl_reward_container.setVisibility(View.VISIBLE);
        // Hardware layers are set on both the container and the GIF view before playback starts.
        rl_reward_container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        gifImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        try {
            gifImageView.setBytes(GifDataDownloader.ISToByte(getResources()
    				.openRawResource(R.drawable.p_reward_animation)));
            gifImageView.startAnimation();
            if(PreferenceUtil.getString("PUBLISH_POST_FINISH_POP_REWARD_SPACE") == null || TextUtils.isEmpty(PreferenceUtil.getString("PUBLISH_POST_FINISH_POP_REWARD_SPACE"))){
            }
            // The text is the publish-reward string followed by the value stored under
            // PUBLISH_POST_FINISH_POP_REWARD_SPACE.
            tv_reward.setText(getResources().getString(R.string.post_publish_reward) + PreferenceUtil.getString("PUBLISH_POST_FINISH_POP_REWARD_SPACE"));
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The end-of-play listener is set even when loading the GIF failed and its exception was
        // only logged.
        gifImageView.setOnPlayOnce(new GifImageView.OnPlayOnce() {
            @Override
            public void onPlayOnce(int frameCount, int curFrame) {
                // 减1 // 因为是从零开始的
                if (frameCount - 1 == curFrame) {
                    // The last frame index is frameCount - 1; for example, a 24-frame GIF stops at
                    // frame 23, and the layer is hidden 300 ms later.
                    gifImageView.stopAnimation();
                    rl_reward_container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_reward_container.setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        });
    }
}
