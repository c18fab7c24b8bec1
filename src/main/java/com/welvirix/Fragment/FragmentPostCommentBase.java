/*
 * Builds a reusable comment panel for a post. It inflates one layout that holds a comment list
 * (with the post info bar as its header row), a floating add-comment button, and an input overlay
 * with a send button, a character counter and an emoji panel. Subclasses supply the post actions
 * through the abstract hooks. Opening the overlay (add button or tapping a comment) sets either
 * new-comment or reply mode, and send routes to addComment or replayComment. A global layout
 * listener measures the keyboard height so the emoji panel can be sized to take its place. The
 * constructor calls onResume to register the layout listeners, so each instance needs a matching
 * onPause to remove them.
 */
package com.welvirix.Fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.activity.ViewWrapper;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.CommentAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.CommentListBar;
import com.welvirix.bar.ListBar;
import com.welvirix.bar.PlaybackPostInfoBar;
import com.welvirix.uihelper.DefaultListAsyncHelper;
import com.welvirix.uihelper.ListAsyncHelper;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.CommonAnimation;
import com.welvirix.view.component.SoftKeyboardStateHelper;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostComment;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;
import com.rockerhieu.emojicon.EmojiconGridBar;
import com.rockerhieu.emojicon.EmojiconsBar;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Implements both emoji callbacks so the EmojiconsBar built in initView writes straight into
 * dt_input_comment.
 */
public abstract  class FragmentPostCommentBase implements EmojiconGridBar.OnEmojiconClickedListener, EmojiconsBar.OnEmojiconBackspaceClickedListener {
    private FragmentActivity mContext;
    private View mContentView;
    /**
     * freshUiMode only tells UI_MODE_NORMAL apart from the rest; every other mode hides the list
     * and the add button alike.
     */
    public static final int UI_MODE_EMBED = 0;
    public static final int UI_MODE_NORMAL = 1;
    public static final int UI_MODE_CONER = 2;
    public static final int UI_MODE_GONE = 3;

    private int mUiMode = UI_MODE_NORMAL;
    /**
     * Last orientation passed to manualSwitchOrientaion.
     */
    private int mManualScreenOri;

    private FrameLayout fl_main;
    private LinearLayout ll_mwbar_bg, ll_main;

    private ImageView iv_add_comment;

    private ViewGroup rl_list_container;

    private PlaybackPostInfoBar mVideoInfoBar;
    protected CommentListBar mCommentListBar;
    private LinearLayout ll_measure, ll_right_bar, ll_input_comment_bg;
    private RelativeLayout rl_input_comment_outtouch, rl_playback_bg, rl_title_bg;
    private EditText ed_measure, dt_input_comment;
    private TextView tv_send, tv_videores, tv_count;
    private SmoothProgressBar spb_gradient;
    private PostComment mPostComment;
    private EmojiconsBar eg;
    private ImageView iv_back, iv_emoji;
    protected SoftKeyboardStateHelper mSoftKeyboardStateHelper;

    /**
     * When true, send replies to mPostComment instead of posting a new comment; set by onClickItem
     * and cleared by the add button.
     */
    private boolean isRelay = false;
    /**
     * Mirrors the progress bar; while true, neither the add button nor a comment tap opens the
     * input bar.
     */
    private boolean isLoading = false;
    /**
     * Set by commentTextWatcher when the text is over 400 characters; send then shows a toast
     * instead of posting.
     */
    private boolean isLength = false;
    private boolean isEmoji = false;
    /**
     * False while the input bar is open, so list scrolling does not animate the add button then.
     */
    private boolean isShouldScroll = true;
    /**
     * h1 is the first measured gap between root height and visible frame (no keyboard); h2 is the
     * first larger gap seen. h2 - h1 is used as the keyboard height for the emoji panel.
     */
    private int h1 = 0;
    private int h2 = 0;
    /**
     * hasMeasured and flag1 make the h1 and h2 captures happen once each for the life of the
     * instance.
     */
    private boolean hasMeasured = false;
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;

    private LinearLayout ll_emoji_pan;
    /**
     * Shows the emoji panel and animates it in from the bottom by the keyboard height; posted 100
     * ms after the keyboard is asked to hide, so the panel takes the keyboard's place.
     */
    Runnable emoji_run = new Runnable() {
        @Override
        public void run() {
            ll_emoji_pan.setVisibility(View.VISIBLE);
            CommonAnimation.popPushBottomView(ll_emoji_pan, true, h2 - h1);
        }
    };
    /**
     * Reopens the keyboard for the input field when the emoji toggle is switched off.
     */
    Runnable ed_run = new Runnable() {
        @Override
        public void run() {
            InputMethodManager inputManager = (InputMethodManager) dt_input_comment.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(dt_input_comment, 0);
        }
    };

    /**
     * Returns false, so touches on the root view are never consumed and still reach other
     * handlers.
     */
    private View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    /**
     * Routes each info bar click to an abstract hook, except "no view", which clears the comment
     * list, and download, which goes to onDownLoadReplayListener only when one is set.
     */
    private PlaybackPostInfoBar.OnClickFunc onClickVideoBarFunc = new PlaybackPostInfoBar.OnClickFunc() {
        @Override
        public void onClickShare(View tv) {
            share();
        }

        @Override
        public void onClickFeedback(TextView tv) {
            feedback(tv);
        }

        @Override
        public void onClickCollection(TextView tv) {
            clickCollection(tv);
        }

        @Override
        public void onClickPortrait(ImageView iv) {
            userPortrait(iv);
        }

        @Override
        public void onClickRemove(TextView tv) {
            unfollow(tv);
        }

        @Override
        public void onClickAdd(TextView tv) {
            follow(tv);
        }

        @Override
        public void onClickNoView() {
            if (mCommentListBar != null) {
                mCommentListBar.cleanView();
            }
        }

        @Override
        public void onClickDownLoad() {
            if (onDownLoadReplayListener != null) {
                onDownLoadReplayListener.onClick();
            }
        }

        @Override
        public void onSwitcherClick(boolean open) {
            danmuSwitcher(open);
        }
    };

    abstract void share();

    abstract void follow(TextView v);

    abstract void unfollow(TextView v);

    abstract void feedback(TextView v);

    abstract void clickCollection(TextView v);

    abstract void userPortrait(ImageView v);

    abstract void danmuSwitcher(boolean open);

    public View getView() {
        return mContentView;
    }

    public interface OnToggleListener {
        void onToggle(boolean isOpen);
    }

    protected OnToggleListener onToggleListener;

    public void setOnToggleListener(OnToggleListener onToggleItemListener) {
        this.onToggleListener = onToggleItemListener;
    }

    public interface OnDownLoadReplayListener {
        void onClick();
    }

    protected OnDownLoadReplayListener onDownLoadReplayListener;

    public void setOnDownLoadReplayListener(OnDownLoadReplayListener listener) {
        this.onDownLoadReplayListener = listener;
    }

    /**
     * A null activity returns at once, leaving every view field null and getView returning null.
     * The remaining steps must run in this order: initView creates the views that freshUiMode,
     * initData and onResume use.
     */
    public FragmentPostCommentBase(FragmentActivity ct) {
        if (ct == null)
            return;
        mContext = ct;
        mContentView = LayoutInflater.from(ct).inflate(R.layout.fragment_playback_post, null);
        initView(mContentView);
        mContentView.setOnTouchListener(touch);
        freshUiMode();
        // If the layout shows the emoji panel from the start, the keyboard is hidden after 300 ms
        // so both are not open together.
        if (ll_emoji_pan.getVisibility() == View.VISIBLE) {
            ll_emoji_pan.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dt_input_comment.getWindowToken(), 0);
                }
            }, 300);
        }
        mCommentListBar.initData();
        // Registers the layout listeners; the caller owns the matching onPause.
        onResume();
    }

    ;

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(dt_input_comment);

    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(dt_input_comment, emojicon);
    }

    /**
     * Pair with hideProgressBar; freshComment calls it when the refresh finishes.
     */
    public void showProgressBar() {
        isLoading = true;
        spb_gradient.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        isLoading = false;
        spb_gradient.setVisibility(View.GONE);
    }

    /**
     * Counts against a 400-character limit. At 420 the counter shows -20 in red and blocks
     * sending. At 380 it shows 20 in gray. At 200 it is hidden. At exactly 350 no branch runs, so
     * the counter keeps its last state (deleting from 351 to 350 leaves "50" showing).
     */
    private TextWatcher commentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = dt_input_comment.getText().length();
            if (400 - len < 0) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setTextColor(mContext.getResources().getColor(R.color.red));
                tv_count.setText("" + (400 - len));
                isLength = true;
            } else if (len > 350) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setTextColor(mContext.getResources().getColor(R.color.gray));

                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText("" + (400 - len));
                isLength = false;
            } else if (len < 350) {
                tv_count.setVisibility(View.GONE);
                isLength = false;
            }
        }


    };

    /**
     * Returns a new helper on each call, bound to the activity and a tip string.
     */
    protected ListAsyncHelper getAsyncHelper() {
        ListAsyncHelper helper = new DefaultListAsyncHelper(mContext,
                R.string.AsyncHelper_tips2);

        return helper;

    }

    protected void cleanOldData() {
        mCommentListBar.cleanData();
    }

    /**
     * The listener scrolls the list to the top before the refresh and hides the progress bar after
     * it, ending a showProgressBar call.
     */
    protected void freshComment() {
        mCommentListBar.refreshAllData();
        mCommentListBar.setOnRefreshAllDataListener(new ListBar.OnRefreshAllDataListener() {

            @Override
            public void beforeRefreshAllData() {
                mCommentListBar.setSelection(0);
            }

            @Override
            public void afterRefreshAllData() {
                hideProgressBar();
            }
        });
    }

    protected void setBaseInfo(Post curFile) {
        mVideoInfoBar.setBaseInfo(curFile);
    }

    protected void setIsFavCam(boolean value) {
        mVideoInfoBar.setIsFavCam(value);
    }

    public PlaybackPostInfoBar getPlaybackPostInfoBar() {
        return mVideoInfoBar;
    }

    /**
     * Sets the ui display mode and refreshes the views.
     *
     * @param mode ui mode
     */
    public void setUiMode(int mode) {
        mUiMode = mode;
        freshUiMode();

    }

    public int getUiMode() {
        return mUiMode;
    }

    /**
     * The null checks let this run whether or not initView has set the views. The input overlay is
     * hidden in every mode.
     */
    protected void freshUiMode() {

        if (mUiMode != UI_MODE_NORMAL) {
            if (rl_input_comment_outtouch != null)
                rl_input_comment_outtouch.setVisibility(View.GONE);
            if (iv_add_comment != null)
                iv_add_comment.setVisibility(View.GONE);
            if (rl_list_container != null)
                rl_list_container.setVisibility(View.GONE);
        } else {
            if (rl_input_comment_outtouch != null)
                rl_input_comment_outtouch.setVisibility(View.GONE);
            if (iv_add_comment != null)
                iv_add_comment.setVisibility(View.VISIBLE);
            if (rl_list_container != null)
                rl_list_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening disables scroll animation, shows the overlay, focuses the field, clears the emoji
     * toggle, shows the keyboard and hides the add button. The emoji panel is shown only once a
     * keyboard height (h2 > h1) is known, so it reserves that space. Closing reverses each step
     * except the emoji panel, which onSoftKeyboardClosed hides. Either way onToggleListener gets
     * the same flag.
     */
    public void toggleInputBar(boolean isVisible) {
        if (isVisible) {
            isShouldScroll = false;
            rl_input_comment_outtouch.setVisibility(View.VISIBLE);
            dt_input_comment.requestFocus();
            iv_emoji.setSelected(false);
            if (h2 - h1 > 0)
                ll_emoji_pan.setVisibility(View.VISIBLE);
            InputMethodManager inputManager = (InputMethodManager) dt_input_comment.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(dt_input_comment, 0);
            iv_add_comment.setVisibility(View.GONE);
        } else {
            isShouldScroll = true;
            rl_input_comment_outtouch.setVisibility(View.GONE);
            InputMethodManager inputManager = (InputMethodManager) dt_input_comment.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(dt_input_comment.getWindowToken(), 0);
            iv_add_comment.setVisibility(View.VISIBLE);
        }
        if (onToggleListener != null)
            onToggleListener.onToggle(isVisible);
    }

    /**
     * getCurOrientation returns 0 for landscape, which only hides the add button. Portrait closes
     * the input bar, which makes the button visible again.
     */
    public void onConfigurationChanged(Configuration config) {
        if (getCurOrientation() == 0)
            iv_add_comment.setVisibility(View.GONE);
        else {
            toggleInputBar(false);
        }
    }

    /**
     * Index 0 puts the subclass's view ahead of everything already in ll_main.
     */
    protected void addMainContentView(View view) {
        ll_main.addView(view, 0);
    }

    private void initView(View view) {
        fl_main = (FrameLayout) view.findViewById(R.id.fl_main);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        ll_input_comment_bg = (LinearLayout) view.findViewById(R.id.ll_input_comment_bg);
        rl_input_comment_outtouch = (RelativeLayout) view.findViewById(R.id.rl_input_comment_outtouch);
        iv_add_comment = (ImageView) view.findViewById(R.id.iv_add_comment);
        ed_measure = (EditText) view.findViewById(R.id.ed_measure);

        dt_input_comment = (EditText) view.findViewById(R.id.dt_input_comment);
        spb_gradient = (SmoothProgressBar) view.findViewById(R.id.spb_gradient);

        tv_send = (TextView) view.findViewById(R.id.tv_send);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        // commentTextWatcher and the other listener fields are set before this runs, because field
        // initializers run before the constructor body.
        dt_input_comment.addTextChangedListener(commentTextWatcher);

        rl_list_container = (ViewGroup) view.findViewById(R.id.rl_list_container);

        // The helper watches the overlay; onResume adds it as a layout listener so it can report
        // keyboard open and close.
        mSoftKeyboardStateHelper = new SoftKeyboardStateHelper(rl_input_comment_outtouch);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_emoji = (ImageView) view.findViewById(R.id.iv_emoji);
        ll_emoji_pan = (LinearLayout) view.findViewById(R.id.ll_emoji_pan);
        // This object is both the emoji click and the backspace listener.
        eg = new EmojiconsBar(mContext, this);
        eg.setOnEmojiconBackspaceClickedListener(this);
        ll_emoji_pan.addView(eg.getView());

        mVideoInfoBar = new PlaybackPostInfoBar(mContext);
        mVideoInfoBar.setOnClickFunc(onClickVideoBarFunc);
        spb_gradient.setVisibility(View.GONE);
        mCommentListBar = new CommentListBar(mContext, -1);
        rl_list_container.addView(mCommentListBar.getContentView());
        // The info bar renders the list's header row, so it scrolls with the comments.
        mCommentListBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {


            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return mVideoInfoBar.getView(convertView);
            }
        });

        mCommentListBar.setOnScrollListener(new OnScroll());

        mCommentListBar.setPostFuncListner(mOnFuncClickListener);

        // Starts hidden; only toggleInputBar(true) shows it.
        rl_input_comment_outtouch.setVisibility(View.GONE);
        // Tapping the dimmed area outside the input background closes the input bar.
        rl_input_comment_outtouch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleInputBar(false);
            }
        });
        // Back is handled on key up and consumed, so it closes the input bar instead of reaching
        // the activity.
        dt_input_comment.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(getClass().getName(), "onKey:" + keyCode + "," + event.getAction());
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        toggleInputBar(false);
                        return true;
                    }
                }
                return false;
            }

        });
        // Over-length text shows a toast. Blank or whitespace-only text does nothing. Otherwise
        // reply mode calls replayComment with the tapped comment's id, and new-comment mode calls
        // sendComment and then addComment. The field is passed to the subclass rather than cleared
        // here.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLength) {
                    Toast.makeText(mContext, R.string.words_length, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dt_input_comment.getText().toString().trim().length() == 0) {
                    return;
                }

                if (!isRelay) {
                    sendComment(dt_input_comment.getText().toString());
                    addComment(dt_input_comment, dt_input_comment.getText().toString());
                } else {
                    replayComment(dt_input_comment, mPostComment.getId(), dt_input_comment.getText().toString());
                }

                toggleInputBar(false);
            }
        });

        // Resets to new-comment mode with the default hint; ignored while loading.
        iv_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_emoji.setSelected(false);
                if (!isLoading) {
                    isRelay = false;
                    dt_input_comment.setHint(R.string.write_comment);
                    toggleInputBar(true);
                }
            }
        });
        // An empty click listener makes the input background consume taps, so they never reach the
        // overlay's close handler.
        ll_input_comment_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Selected means the emoji panel replaces the keyboard. Switching off shows the keyboard
        // again after 100 ms. Switching on hides the keyboard, then shows the panel after 100 ms.
        iv_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    ll_emoji_pan.postDelayed(ed_run, 100);
                } else {
                    v.setSelected(true);
                    InputMethodManager imm = (InputMethodManager) dt_input_comment.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dt_input_comment.getWindowToken(), 0);
                    ll_emoji_pan.postDelayed(emoji_run, 100);
                }
            }
        });
        // Tapping the field returns to keyboard mode and sizes the panel to the keyboard height.
        // Before a keyboard has been measured, h2 - h1 is 0 and the panel gets zero height.
        dt_input_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_emoji.setSelected(false);
                if (h2 - h1 > 0) {
                    ll_emoji_pan.setVisibility(View.VISIBLE);
                }
                setLayoutHeight(ll_emoji_pan, h2 - h1);
            }
        });
    }

    /**
     * Callbacks from the comment rows, set on the list in initView.
     */
    CommentAdapter.OnFuncClickListener mOnFuncClickListener = new CommentAdapter.OnFuncClickListener() {

        @Override
        public void onLongClickText(final PostComment item) {
        }

        // Enters reply mode for the tapped comment with an "@name" hint, then scrolls to that
        // comment 300 ms after the input bar opens. Null items and taps while loading are ignored.
        @Override
        public void onClickItem(final PostComment item) {
            if (isLoading || item == null)
                return;
            mPostComment = item;
            isRelay = true;
            dt_input_comment.setHint("@" + mPostComment.getWriterName());
            toggleInputBar(true);
            dt_input_comment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCommentListBar.setSelection(item);
                }
            }, 300);

        }

        @Override
        public void onClickShotImage(PostComment item) {
            ActivityUtil.startUserPostsActivity(mContext, item.getWriterName(), item.getWriterId());
        }

        // Puts the text on the system clipboard as plain text with a null label.
        @Override
        public void onTextCopy(String item) {
            Toast.makeText(mContext, R.string.comment_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, item);
            cm.setPrimaryClip(clip);
        }

        // The comment is removed from the list only when the controller reports 1; any other
        // result leaves it shown.
        @Override
        public void onTextDel(final PostComment item) {
            WelvirixApp.getInstance().getNetdiskController().removePostComment(Long.valueOf(item.getId()),
                    new NetDiskController.OnCommonResListener() {

                        @Override
                        public void onCommonRes(int result) {
                            if (result == 1) {
                                mCommentListBar.removeData(item);
                            }
                        }
                    });
        }
    };

    /**
     * Both layout listeners go on the overlay's tree observer; each call should be matched by one
     * onPause.
     */
    public void onResume() {
        rl_input_comment_outtouch.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mSoftKeyboardStateHelper.addSoftKeyboardStateListener(mSoftKeyboardStateListener);
        rl_input_comment_outtouch.getViewTreeObserver().addOnGlobalLayoutListener(mSoftKeyboardStateHelper);
    }

    /**
     * removeGlobalOnLayoutListener is the name before Jelly Bean; the newer
     * removeOnGlobalLayoutListener is used from that version on.
     */
    public void onPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rl_input_comment_outtouch.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
            rl_input_comment_outtouch.getViewTreeObserver().removeGlobalOnLayoutListener(mSoftKeyboardStateHelper);
        } else {
            rl_input_comment_outtouch.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            rl_input_comment_outtouch.getViewTreeObserver().removeOnGlobalLayoutListener(mSoftKeyboardStateHelper);
        }
    }

    /**
     * When the keyboard closes, the emoji panel is hidden unless the emoji toggle is on, since it
     * then stands in for the keyboard.
     */
    protected SoftKeyboardStateHelper.SoftKeyboardStateListener mSoftKeyboardStateListener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        }

        @Override
        public void onSoftKeyboardClosed() {
            if (!iv_emoji.isSelected())
                ll_emoji_pan.setVisibility(View.GONE);
        }
    };

    /**
     * The gap is root height minus visible frame height. With root 1920 and frame 60..1920 the gap
     * is 60, stored as h1. When the keyboard opens and the frame becomes 60..1100, the gap is 880,
     * stored as h2, and the panel is set to 820. Later keyboard height changes are not captured.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rl_input_comment_outtouch.getWindowVisibleDisplayFrame(r);
            int screenHeight = rl_input_comment_outtouch.getRootView().getHeight();
            int heightDifference = screenHeight - (r.bottom - r.top);
            if (!hasMeasured) {
                h1 = heightDifference;
                hasMeasured = true;
            }

            if (heightDifference > h1 && flag1 == false) {
                h2 = heightDifference;
                flag1 = true;
                ll_emoji_pan.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performAnimate();
                    }
                }, 0);
            }
        }
    };


    /**
     * A zero-duration ObjectAnimator on the wrapper's "height" property sets the panel height to
     * h2 - h1 at once.
     */
    private void performAnimate() {
        ViewWrapper wrapper = new ViewWrapper(ll_emoji_pan);
        ObjectAnimator.ofInt(wrapper, "height", new int[]{h2 - h1}).setDuration(0).start();
    }

    /**
     * Same immediate resize, for any view, to the keyboard height.
     */
    private void performAnimate(View view) {
        ViewWrapper wrapper = new ViewWrapper(view);
        ObjectAnimator.ofInt(wrapper, "height", new int[]{h2 - h1}).setDuration(0).start();
    }

    /**
     * Same immediate resize, to a given height.
     */
    private void performAnimate(View view, int height) {
        ViewWrapper wrapper = new ViewWrapper(view);
        ObjectAnimator.ofInt(wrapper, "height", new int[]{height}).setDuration(0).start();
    }

    public void onCommentClick() {
        toggleInputBar(true);
    }


    /**
     * Changes the view's own LayoutParams and sets them back so the new height is laid out; the
     * view must already have params.
     */
    private void setLayoutHeight(View v, int h) {
        android.view.ViewGroup.LayoutParams vl = v.getLayoutParams();
        vl.height = h;
        v.setLayoutParams(vl);
    }

    @SuppressLint("NewApi")
    public static void setLayout(View view, int x, int y) {
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(view.getLayoutParams());
        margin.setMargins(margin.leftMargin, y, margin.width + x, margin.height + y);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    //手动切换屏幕方向
    private void manualSwitchOrientaion(int screen_ori) {
        // The value goes straight to the activity's setRequestedOrientation.
        mManualScreenOri = screen_ori;
        mContext.setRequestedOrientation(mManualScreenOri);
        if (mManualScreenOri == 0) {
        }
    }

    //获取当前的屏幕方向
    private int getCurOrientation() {
        // Returns 0 when the display is wider than tall, and 1 otherwise, including a square
        // display.
        Display mDisplay = mContext.getWindow().getWindowManager().getDefaultDisplay();
        int mDisplayHeight = mDisplay.getHeight();
        int mDisplayWidth = mDisplay.getWidth();
        if (mDisplayHeight < mDisplayWidth)
            return 0;
        else
            return 1;
    }

    /**
     * 评论
     *
     * @param commentEditView
     * @param input
     */
    abstract void addComment(EditText commentEditView, String input);

    abstract void addCommentSuccess(long commentId);

    /**
     * 回复评论
     *
     * @param commentEditView
     * @param comentId
     * @param input
     */
    abstract void replayComment(EditText commentEditView, long comentId, String input);

    /**
     * Empty hook called just before addComment for new comments; subclasses may override it.
     */
    public void sendComment(String content) {

    }

    /**
     * Turns list scrolling into show and hide calls for the add button by comparing the first
     * visible row with the previous one.
     */
    private class OnScroll implements AbsListView.OnScrollListener {
        int mPreFirstItem = 0;
        boolean haveCallScrollUp = false;
        boolean haveCallScrollDown = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: the first row goes 2→3→4, giving one up call; then 4→3 gives a down call
            // and re-arms the up call. An unchanged first row calls nothing.
            if (mPreFirstItem != firstVisibleItem) {
                if (mPreFirstItem > firstVisibleItem) {
                    onScrollDown();
                    haveCallScrollUp = false;
                } else {
                    onScrollUp();
                    haveCallScrollDown = false;
                }
            }
            mPreFirstItem = firstVisibleItem;
        }


        public void onScrollUp() {
            // While the input bar is open nothing runs, and the flag stays unset, so the animation
            // fires on the first scroll after the bar closes.
            if (!haveCallScrollUp && isShouldScroll) {
                CommonAnimation.popPushBottomView(iv_add_comment, false);
                haveCallScrollUp = true;
            }
        }

        public void onScrollDown() {

            if (!haveCallScrollDown && isShouldScroll) {
                // Each direction animates once until the opposite direction resets its flag.
                CommonAnimation.popPushBottomView(iv_add_comment, true);
                haveCallScrollDown = true;
            }
        }
    }

}
