/*
 * Wraps a Vitamio VideoView, its media controller and a danmaku overlay in one inflated layout. It
 * drives them through a single player_status value, which the show and fresh helpers read to
 * decide what is visible. Playback starts in the private _playVideo, which picks a quality URL,
 * restores a saved position and starts a handler-driven 0–10% preloading ticker; the prepared,
 * info, buffering, error and completion listeners then move the status through buffering, playing,
 * error or complete and pass the events on to listeners set by the caller. Scrolling comments come
 * from a DanmuThread that asks the net-disk controller for comments once, or every 5 s in live
 * mode, and queues each one at an offset from the overlay's clock. mCurLiveType and mCurShift are
 * static, so all bar instances share one play mode, and isManualPause, set by manualPause and
 * manualPlay, decides whether a buffering end resumes playback.
 */
package com.welvirix.bar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.adapter.FlyPlayerAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.VideoRes;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.uihelper.HandlerInWeakRef.HandleMessageListener;
import com.welvirix.util.ClientLogUtil;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.QuickAction;
import com.midenor.cloud.model.Shift;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostComment;
import com.perfectmemory.camera.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.ForeamMediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

/**
 * Subclasses start playback through the protected _standByVideo, _playVideo and _playNoseekVideo
 * methods and can add their own views with addButton; the constructor inflates and wires
 * everything before a subclass constructor body runs.
 */
public abstract class VideoPlayerBaseBar implements FlyPlayerAdapter,
		OnClickListener, HandleMessageListener {
	private static final String TAG = "VideoPlayerBar";
	/**
	 * UI modes passed to the constructor and setUiMode. Only normal mode lets showSeekBar show the
	 * controller, and corner mode also sets the controller view GONE and always hides the
	 * play/pause overlay.
	 */
	public static final int UI_MODE_EMBED = 0;
	public static final int UI_MODE_NORMAL = 1;
	public static final int UI_MODE_CONER = 2;
	/**
	 * Handler message codes: MSG_PRELOADING_UI advances the loading percentage, and
	 * MSG_FEATCH_DANMU starts a comment fetch from the handler.
	 */
	private static final int MSG_PRELOADING_UI = 1;
	private static final int MSG_FEATCH_DANMU = 2;
	/**
	 * Player states held in player_status; setPlayerStatus is the only writer, and
	 * showPlayPauseCtrl, freshPlayPauseCtrl, showSeekBar and freshIvBack branch on it.
	 */
	private static final int STATUS_NOT_INITAL = -1;
	private static final int STATUS_IDLE = 0;
	private static final int STATUS_LOADING_ADDR = 1;
	private static final int STATUS_LOADING_SEEK = 2;
	private static final int STATUS_BUFFERING = 3;
	private static final int STATUS_PLAYING = 4;
	private static final int STATUS_PAUSE = 5;
	private static final int STATUS_BUFFERING_AND_PLAYING = 6;
	private static final int STATUS_ERROR = 7;
	private static final int STATUS_COMPLETE = 8;
	/**
	 * The preloading ticker adds 1% every 500 ms up to MAX_PRELOADING_PERCENT, so with 10 it
	 * reaches 10% after 5 s and stops; buffering updates then rescale the real percentage into the
	 * 10–100 range.
	 */
	private static final long PRELAODING_INTERNAL = 500;
	/**
	 * Pause between comment fetches in DanmuThread, in milliseconds.
	 */
	private static final int TIME_FEATCH_DANMU_INTEVAL = 5 * 1000;
	private int mPreloadingPercent = 0;
	private int MAX_PRELOADING_PERCENT = 10;
	/**
	 * The video view of this bar. sLatestVideoView lets the static getPlayedTime read one without
	 * an instance. Every initView overwrites it, so it refers to the most recently built bar.
	 */
	private VideoView mVideoView;
	private static VideoView sLatestVideoView;
	private Activity mContext;
	protected Post mPostInfo;
	/**
	 * Quality variants of the current video; null or empty means mPathOrg is played as is.
	 * onPreparedInnerListener adds one entry built from the decoded size when none were given.
	 */
	private ArrayList<VideoRes> mVideoMetas = null;
	/**
	 * Resolution id of the playing variant, -1 until one is chosen; the quality menu uses the same
	 * number as its action id.
	 */
	private int curVideoRes = -1;
	private RelativeLayout contentView;

	private TextView tv_center_hint;

	private TextView tv_media_loading;
	private ImageView iv_media_loading;
	private ViewGroup rl_media_loading;
	private ImageView iv_media_pause;
	private ImageView iv_media_play;
	private ImageView iv_standby_shot;

	private ImageView iv_touch;
	private ViewGroup rl_media_ctrl;
	private ImageView iv_back;
	private ViewGroup ll_loading;
	private TextView tv_loading;
	private ProgressBar pb_loading;

	private MediaPlayer.OnErrorListener mOnErrorListenerCallback;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private OnLoadingCompletedListener mOnLoadingCompletedListener;
	private onVideoPlayStatusListener mOnVideoPlayStatusListener;

	private View.OnClickListener mOnClickBackListener;
	/**
	 * Load-log timing: address time runs from _playVideo to onPrepared, buffer time from
	 * onPrepared to the first buffering end, and logUrl is cleared after the single log for each
	 * started URL.
	 */
	private long startLoadAddrTime = 0;
	private long loadAddrCostTime = 0;
	private long startBufferingTime = 0;
	private long loadBufferCostTime = 0;
	private String logUrl = null;

	public interface OnLoadingCompletedListener {
		void onLoadingCompleted();
	}

	public interface OnClickFunc {
		public void onClickStandbyPlay();
	}

	public interface onVideoPlayStatusListener {
		public void onPause();

		public void onResume();

		public void onFinish();
	}

	/**
	 * isBufferFull becomes true only on a buffering-end info event and false on buffering start or
	 * a new _playVideo; manualPlay starts the video only while it is true. isLoadedPicture records
	 * that a frame has been buffered, so setUiMode can hide the standby shot.
	 */
	private boolean isBufferFull = false;
	private boolean isLoadedPicture = false;
	private int mUiMode = UI_MODE_NORMAL;
	private int player_status = STATUS_NOT_INITAL;
	/**
	 * Set by manualPause, stopPlayback and the loading click; it overrides the status in
	 * freshPlayPauseCtrl and keeps a buffering end from restarting the video.
	 */
	private boolean isManualPause = false;
	/**
	 * True while the next DanmuThread pass is the one-off fetch; the thread clears it, and
	 * getDanmaFromServer sets it again.
	 */
	public boolean isFirstLoadDanmuComments = true;
	private boolean toogleUI = false;
	private boolean isOnAnimation = false;
	private boolean isLiveFlag = false;
	private MediaPlayer.OnCompletionListener mOnCallbackCompeletion = null;
	private ForeamMediaController mMediaController = null;

	/**
	 * Visibility the standby shot should take once an animation ends; showShotView keeps it
	 * current even while setOnAnimation holds the shot visible.
	 */
	private int curShotState = View.VISIBLE;
	private long postId;
	private long mLastCommentId;
	/**
	 * Current comment fetch thread; volatile so a sleeping thread sees that it was replaced or
	 * cleared and exits after its sleep.
	 */
	private volatile DanmuThread mDanmuThread;
	private NetDiskController mNetDisk;

	public boolean backIconVisible = true;

	private String mPathOrg;
	private ImageView iv_live_flag;
	/**
	 * Holds this bar through HandlerInWeakRef; its messages arrive in handleMessage below.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	private DanmakuContext mDanmaContext;
	private IDanmakuView mDanmakuView;
	private BaseDanmakuParser mParser;

	static class MyHandler extends HandlerInWeakRef {

		public MyHandler(HandleMessageListener obj) {
			super(obj);
		}

	}

	@Override
	public void setOnAnimation(boolean value) {
		this.isOnAnimation = value;
		if (value) {
			if (iv_standby_shot != null) {
				curShotState = iv_standby_shot.getVisibility();
				iv_standby_shot.setVisibility(View.VISIBLE);
			}
		} else {
			if (iv_standby_shot != null) {
				iv_standby_shot.setVisibility(curShotState);
			}
			if (mVideoView != null) {
				mVideoView.setVideoLayout(4, 0);
			}
		}
	}

	@Override
	public void setUiMode(int value) {
		Log.d(TAG, "setUiMode:" + value);
		mUiMode = value;
		freshIvBack();
		freshMediaController();
		if (mUiMode == UI_MODE_CONER) {

		} else if (mUiMode == UI_MODE_EMBED) {
			manualPlay();
			showSeekBar(false);
			showPlayPauseCtrl(true);
			if (isLoadedPicture) {
				showShotView(false);
			} else {
				showShotView(true);
			}
		} else if (mUiMode == UI_MODE_NORMAL) {
			manualPlay();
			showSeekBar(false);
			// In normal mode the overlay is forced on only while loading the address or buffering,
			// so the spinner stays visible.
			if (player_status == STATUS_BUFFERING
					|| player_status == STATUS_LOADING_ADDR) {
				showPlayPauseCtrl(true);
			}
			if (isLoadedPicture) {
				showShotView(false);
			} else {
				showShotView(true);
			}
		}
	}

	private void freshMediaController() {
		if (mMediaController != null) {
			if ((mUiMode == UI_MODE_NORMAL) || (mUiMode == UI_MODE_EMBED)) {
				mMediaController.setVisibility(View.VISIBLE);
			} else {
				mMediaController.setVisibility(View.GONE);
			}
		}
	}

	private void freshIvBack() {
		// Does nothing once hidePlayBackIcon has cleared backIconVisible. In normal mode the icon
		// always shows in portrait, and in landscape only after an error or completion of a
		// non-live video; other modes hide it.
		if (backIconVisible) {
			if (mUiMode == UI_MODE_NORMAL) {
				if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					if (isLiveFlag
							|| (player_status != STATUS_ERROR && player_status != STATUS_COMPLETE)) {
						if (iv_back != null) {
							iv_back.setVisibility(View.GONE);
						}
					} else {
						if (iv_back != null) {
							iv_back.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (iv_back != null) {
						iv_back.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (iv_back != null) {
					iv_back.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void setOnClickBackListener(View.OnClickListener ls) {
		this.mOnClickBackListener = ls;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener ls) {
		iv_touch.setOnTouchListener(ls);
	}

	@Override
	public View getView() {
		return contentView;
	}

	public void initView() {
		// Inflates the layout and wires every view. The constructor calls it, so the listener
		// fields declared further down this class are already initialised, while any subclass
		// field initialisers have not run yet.
		contentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.bar_player, null);
		tv_center_hint = (TextView) contentView
				.findViewById(R.id.tv_center_hint);
		tv_media_loading = (TextView) contentView
				.findViewById(R.id.tv_media_loading);
		iv_media_loading = (ImageView) contentView
				.findViewById(R.id.iv_media_loading);
		rl_media_loading = (ViewGroup) contentView
				.findViewById(R.id.rl_media_loading);
		iv_media_play = (ImageView) contentView
				.findViewById(R.id.iv_media_play);
		iv_media_pause = (ImageView) contentView
				.findViewById(R.id.iv_media_pause);
		iv_standby_shot = (ImageView) contentView
				.findViewById(R.id.iv_standby_shot);
		iv_touch = (ImageView) contentView.findViewById(R.id.iv_touch);
		rl_media_ctrl = (ViewGroup) contentView
				.findViewById(R.id.rl_media_ctrl);
		iv_back = (ImageView) contentView.findViewById(R.id.iv_back);
		ll_loading = (ViewGroup) contentView.findViewById(R.id.ll_loading);
		tv_loading = (TextView) contentView.findViewById(R.id.tv_loading);
		pb_loading = (ProgressBar) contentView.findViewById(R.id.pb_loading);
		mDanmakuView = (IDanmakuView) contentView.findViewById(R.id.sv_danmaku);
		// The play/pause overlay starts hidden until showPlayPauseCtrl is called for a real
		// status.
		rl_media_ctrl.setVisibility(View.GONE);
		// 旋转动画效果 顺时针360 正常尺寸(中心点为自身的中心) 时间1000 毫秒
		RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(1000);
		// 设置重复次数
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		if (iv_media_loading.getAnimation() == null) {
			iv_media_loading.startAnimation(mRotateAnimation);
		}

		freshIvBack();
		iv_back.setOnClickListener(this);
		iv_touch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUiMode == UI_MODE_EMBED) {
					if (isManualPause) {
						iv_media_play.performClick();
					} else {
						iv_media_pause.performClick();
					}
					showPlayPauseCtrl(true);
				} else {
					if (mMediaController.isShowing()) {
						showSeekBar(false);
					} else {
						showSeekBar(true);
					}
					if (rl_media_ctrl.getVisibility() == View.VISIBLE) {
						showPlayPauseCtrl(false);
					} else {
						showPlayPauseCtrl(true);
					}
				}
			}
		});

		// The danmaku callbacks set below use mVideoView and mMediaController, which initVideoView
		// assigns.
		initVideoView(contentView);
		mNetDisk = WelvirixApp.getInstance().getNetdiskController();
		freshCurOrientation();
		setStandbyUi(false);
		rl_media_loading.setOnClickListener(mClickMediaLoading);
		iv_media_play.setOnClickListener(mClickMediaPlay);
		iv_media_pause.setOnClickListener(mClickMediaPause);

		// 设置最大显示行数
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
		// 设置是否禁止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

		mDanmakuView = (IDanmakuView) contentView.findViewById(R.id.sv_danmaku);
		// 弹幕的样式
		mDanmaContext = DanmakuContext.create();
		// Comments are stroked, scroll 1.2 times faster and draw 1.2 times larger, with duplicates
		// kept and the line and overlap limits from the two maps.
		mDanmaContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
				.setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
				.setScaleTextSize(1.2f).setCacheStuffer(new SpannedCacheStuffer())
				.setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);

		if (mDanmakuView != null) {
			// Seeds the overlay from the bundled raw comments resource; server comments are added
			// on top later.
			mParser = createParser(mContext.getResources().openRawResource(
					R.raw.comments));
			mDanmakuView.setCallback(new DrawHandler.Callback() {

				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					// Posting through mVideoView runs the show and start on the UI thread,
					// whatever thread calls prepared.
					mVideoView.post(new Runnable() {

						@Override
						public void run() {
							setDanmaVisible(true);
							mDanmakuView.start();
						}
					});
				}

				@Override
				public void drawingFinished() {
				}
			});
			mDanmakuView
					.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
						@Override
						public void onDanmakuClick(BaseDanmaku latest) {
							Log.d("DFM",
									"onDanmakuClick text:" + latest.text);
						}

						@Override
						public void onDanmakuClick(IDanmakus danmakus) {
							Log.d("DFM", "onDanmakuClick danmakus size:"
									+ danmakus.size());
						}
					});

			mDanmakuView.prepare(mParser, mDanmaContext);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
			((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mMediaController.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void setDanmaVisible(boolean visible) {
		// Uses INVISIBLE rather than GONE, so the overlay keeps its place in the layout;
		// mDanmakuView must be non-null here.
		if (!visible) {
			mDanmakuView.setVisibility(View.INVISIBLE);
		} else {
			mDanmakuView.setVisibility(View.VISIBLE);
		}
	}

	public void getDanmaFromServer() {
		// On-screen comments are cleared only after an earlier fetch consumed the first-load flag,
		// as after a seek or a resume. Setting the field to null first makes the null test always
		// pass, so every call starts a new DanmuThread; an older one returns at its next wake-up
		// because mDanmuThread no longer refers to it.
		if (!isFirstLoadDanmuComments && mDanmakuView != null) {
			mDanmakuView.removeAllDanmakus();
		}
		isFirstLoadDanmuComments = true;
		mDanmuThread = null;
		if (mDanmuThread == null) {
			mDanmuThread = new DanmuThread();
			mDanmuThread.start();
		}
	}

	protected void addDanmaku(PostComment danmuPostComment, boolean islive) {
		addDanmaku(danmuPostComment, islive, false);
	}

	// 1:点播 2:直播 3:直播回看
	public static int mCurLiveType = 1;
	/**
	 * getPlayedTime reports a time in mode 3 only when this is non-null.
	 */
	public static Shift mCurShift;
	protected void addDanmaku(PostComment danmuPostComment, boolean islive,
			boolean isMyComments) {

		// getTime gives the delay in ms from now; a negative delay drops the comment, otherwise
		// the delay is added to the overlay clock. Example: a comment at 12.5 s with the video at
		// 10000 ms and the overlay at 40000 ms gives 2500, then a danmaku time of 42500.
		BaseDanmaku danmaku = mDanmaContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);

		if ((danmaku != null) && (mDanmakuView != null)) {
			long time = getTime(danmuPostComment);
			if (time >= 0) {
				Log.e(TAG, "begin danmu " + (time / 1000) + "seconds");
				time += mDanmakuView.getCurrentTime();
				danmaku.text = danmuPostComment.getContent();

				danmaku.priority = 0; // 0:可能会被各种过滤器过滤并隐藏显示
				danmaku.isLive = islive;
				danmaku.time = time;
				// Scales with screen density: at density 2.0 the size is 25 * 1.4 = 35.
				danmaku.textSize = (25 * (mParser.getDisplayer().getDensity() - 0.6f));
				danmaku.textColor = Color.WHITE;
				danmaku.textShadowColor = Color.BLACK;
				mDanmakuView.addDanmaku(danmaku);
			}
		}
	}

	public long getTime(PostComment comment) {
		// For on-demand and live replay the delay is the comment's played time in seconds times
		// 1000 minus the video position; for live it is a random 0–4999 ms, which spreads a batch
		// of live comments over up to 5 s. Any other mode leaves -1, which addDanmaku skips. The
		// float is truncated to int.
		float intevalTime = -1;
		switch (mCurLiveType) {
		case 1: // 点播
			float playedTime = comment.getPlayedTime();
			intevalTime = playedTime * 1000 - mVideoView.getCurrentPosition();
			Log.e(TAG, "playedTime=" + playedTime + ":vedeoViewPlayedTime="
					+ mVideoView.getCurrentPosition());
			break;
		case 2: // 直播
			intevalTime = getIntevalTime();
			break;
		case 3: // 直播回看
			float playbackedTime = comment.getPlayedTime();
			intevalTime = playbackedTime * 1000
					- mVideoView.getCurrentPosition();
			Log.e(TAG, "playedTime=" + playbackedTime + ":vedeoViewPlayedTime="
					+ mVideoView.getCurrentPosition());
			break;
		}
		return (int) intevalTime;
	}

	public boolean isNumeric(String str) {
		// matches() requires the whole string to be the digits 0–9.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public int getIntevalTime() {
		return new Random().nextInt(5000);
	}

	protected void addDanmaKuShowTextAndImage(String sendText) {
		// Queues the text as a scrolling comment 1200 ms ahead of the overlay clock, with padding
		// 5 and a green underline.
		BaseDanmaku danmaku = mDanmaContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		danmaku.text = sendText;
		danmaku.padding = 5;
		danmaku.priority = 1; // 一定会显示, 一般用于本机发送的弹幕
		danmaku.isLive = true;
		danmaku.time = mDanmakuView.getCurrentTime() + 1200;
		danmaku.textSize = (25 * (mParser.getDisplayer().getDensity() - 0.6f));
		danmaku.textColor = Color.WHITE;
		danmaku.textShadowColor = Color.BLACK;
		danmaku.underlineColor = Color.GREEN;
		
		mDanmakuView.addDanmaku(danmaku);
	}

	private BaseDanmakuParser createParser(InputStream stream) {
		// A null stream gives a parser with no comments. Otherwise the stream is loaded in the
		// Bili format; an IllegalDataException is only printed, and the parser is still built from
		// whatever data source the loader holds.
		if (stream == null) {
			return new BaseDanmakuParser() {
				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}
		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);
		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	}

	public VideoPlayerBaseBar(Activity context) {
		this(context, VideoPlayerBaseBar.UI_MODE_NORMAL);
	}

	public VideoPlayerBaseBar(Activity context, int uiMode) {
		// Both fields are set before initView, which reads the activity and, through freshIvBack,
		// the mode.
		mContext = context;
		mUiMode = uiMode;
		initView();
	}

	protected void manualPause() {
		// The flag is set even when nothing is playing, so a later buffering end keeps the video
		// paused; status and danmaku change only if the view was actually playing.
		isManualPause = true;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			setDanmaVisible(false);
			setPlayerStatus(STATUS_PAUSE);
		}
		freshPlayPauseCtrl();
	}

	protected void manualPlay() {
		// Starts the video only after a buffering end has marked the buffer full; otherwise it
		// only clears the manual-pause flag, so the next buffering end resumes playback. Each
		// actual start also restarts comment fetching, and the resume listener is notified in both
		// cases.
		isManualPause = false;
		if (isBufferFull) {
			showShotView(false);
			mVideoView.start();
			setPlayerStatus(STATUS_PLAYING);
			setDanmaVisible(true);
			getDanmaFromServer();
		}
		freshPlayPauseCtrl();
		if (mUiMode == UI_MODE_EMBED) {
			showPlayPauseCtrl(false);
		}
		if (mOnVideoPlayStatusListener != null)
			mOnVideoPlayStatusListener.onResume();
	}

	@Override
	public boolean isManaulPause() {
		return isManualPause;
	}

	@Override
	public void onConfigureChange() {
		if (mVideoView != null) {
			mVideoView.setVideoLayout(1, 0);
		}
		showSeekBar(true);
		freshCurOrientation();
	}

	/**
	 * Landscape turns the window's fullscreen flag on, portrait turns it off.
	 */
	private void freshCurOrientation() {
		if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			toggleFullscreen(true);
		} else {
			toggleFullscreen(false);
		}
		freshIvBack();
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener ls) {
		mOnErrorListenerCallback = ls;
	}

	protected void setStandbyUi(boolean value) {
	}

	private void showShotView(boolean isshow) {
		// Hiding waits while an animation runs: curShotState records GONE and
		// setOnAnimation(false) applies it later.
		Log.d(TAG, "showShotView" + isshow);
		if (isshow) {
			curShotState = View.VISIBLE;
			iv_standby_shot.setVisibility(View.VISIBLE);
		} else {
			curShotState = View.GONE;
			if (!isOnAnimation) {
				iv_standby_shot.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener ls) {
		mOnCallbackCompeletion = ls;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener ls) {
		mOnInfoListener = ls;
	}

	// vitamio播放器
	private void initVideoView(View view) {
		// The internal listeners installed here pass events on to the caller's listeners, which
		// are kept in fields instead of being set on the view.
		mVideoView = (VideoView) view.findViewById(R.id.replay_surface);
		sLatestVideoView = mVideoView;
		mVideoView.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
		mVideoView.setOnBufferingUpdateListener(mBufflistener);
		mVideoView.setOnPreparedListener(onPreparedInnerListener);
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView
				.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// Buffering start stops the preloading ticker, pauses the video and shows
						// the loading row; clearing isBufferFull keeps manualPlay from starting
						// it.
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							stopPreloadingMsg();
							Log.d(TAG,
									"MediaPlayer.MEDIA_INFO_BUFFERING_START 2..............");
							isBufferFull = false;
							mVideoView.pause();
							if (ll_loading != null) {
								ll_loading.setVisibility(View.VISIBLE);
								Log.d(TAG, "ll_loading View.VISIBLE 1");
							}
						} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
							Log.d(TAG,
									"MediaPlayer.MEDIA_INFO_BUFFERING_END 2..............");
							// Logs the load times once per started URL; clearing logUrl stops
							// later buffering ends from logging again.
							if (logUrl != null) {
								loadBufferCostTime = System.currentTimeMillis()
										- startBufferingTime;
								ClientLogUtil.sendLoadVideoLog(logUrl,
										loadAddrCostTime, loadBufferCostTime);
								logUrl = null;
							}
							isBufferFull = true;
							isLoadedPicture = true;
							// Resumes only if the user has not paused; otherwise the status
							// becomes PAUSE so the play button shows.
							if (!isManualPause) {
								mVideoView.start();
								setPlayerStatus(STATUS_PLAYING);
								showShotView(false);
								showPlayPauseCtrl(false);
								showSeekBar(false);
							} else {
								setPlayerStatus(STATUS_PAUSE);
							}
							if (ll_loading != null) {
								Log.d(TAG, "ll_loading View.GONE 1");
								ll_loading.setVisibility(View.GONE);
							}
						}
						if (mOnInfoListener != null) {
							mOnInfoListener.onInfo(mp, what, extra);
						}
						return false;
					}
				});

		mMediaController = (ForeamMediaController) view
				.findViewById(R.id.mc_controller);
		// The controller drives mVideoView and stays hidden until showSeekBar shows it.
		mMediaController.setMediaPlayer(mVideoView);
		mMediaController.setAnchorView(mVideoView);
		mMediaController.setParentActivity(mContext);
		mMediaController.hide();
		mMediaController.setOnClickResListener(onClickRes);
		mMediaController
				.setVideoSeekBarChangedListener(new ForeamMediaController.VideoSeekBarChangedListener() {

					@Override
					public void onVideoSeekBarChanged() {
						// After a seek, comments are fetched again for the new position.
						getDanmaFromServer();
					}
				});
	}

	private void toggleFullscreen(boolean fullscreen) {
		WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		if (fullscreen)
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		else
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mContext.getWindow().setAttributes(params);
	}

	protected void popupHint(int resID) {
		// Shows a message resource in the centre; _playVideo hides it again.
		Log.d(TAG, "popupHint " + mContext.getString(resID));
		tv_center_hint.setText(resID);
		tv_center_hint.setVisibility(View.VISIBLE);
	}

	protected void _playVideo(String title, String path) {
		// Plays a single path with postId -1 and no quality variants.
		_playVideo(title, path, -1, null);
	}

	protected void addButton(View btn, RelativeLayout.LayoutParams lp) {
		// Adds a subclass-supplied view on top of the inflated layout.
		contentView.addView(btn, lp);
	}

	/** 清晰度选择OnItem点击监听器 */
	private View.OnClickListener onClickRes = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds the quality menu from mVideoMetas; ids 0–3 get labels, other ids get no item,
			// and a null or empty list shows nothing.
			QuickAction quickAction = new QuickAction(mContext, 1);
			if ((mVideoMetas == null) || (mVideoMetas.size() == 0)) {
				return;
			}
			for (VideoRes videoSpan : mVideoMetas) {
				switch (videoSpan.getResId()) {
				case 0:
					quickAction.addActionItem(new ActionItem(0, "320P"));
					break;
				case 1:
					quickAction.addActionItem(new ActionItem(1, "480P"));
					break;
				case 2:
					quickAction.addActionItem(new ActionItem(2, "720P"));
					break;
				case 3:
					quickAction.addActionItem(new ActionItem(3, "1080P"));
					break;
				}
			}
			quickAction.show(v);
			quickAction.setOnActionItemClickListener(onFileterMenuClick);
		}
	};

	private QuickAction.OnActionItemClickListener onFileterMenuClick = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			Log.d(TAG, "pos:" + pos);
			// 此actionId其实就是videoRes
			if (curVideoRes != actionId) {
				curVideoRes = actionId;
				long nowPos = mVideoView.getCurrentPosition();
				PreferenceUtil.putInt(
						"VideoRes",
						curVideoRes);
				mVideoView.stopPlayback();
				_playVideo(mPathOrg, curVideoRes, nowPos);
			}
		}
	};



	protected void _standByVideo(String title, String path, long postId,
			ArrayList<VideoRes> list) {
		setPlayerStatus(STATUS_IDLE);
		mMediaController.setFileName(title);
		mVideoMetas = list;
		mPathOrg = path;
		this.postId = postId;
		curVideoRes = getFixedVideoRes(list);
		isManualPause = false;
		showPlayPauseCtrl(true);
		showShotView(true);
		showSeekBar(false);
	}

	protected void _playNoseekVideo(String title, String path, long postId) {
		// Resets the saved position for this path to 0 so the following _playVideo starts at the
		// beginning; a null path does nothing.
		if (path != null) {
			PreferenceUtil.putLong(
					path + ".lastpos",
					0);
			_playVideo(title, path, postId, null);
		}
	}

	protected void _playVideo(String title, String path, long postId,
			ArrayList<VideoRes> list) {
		// Resumes from the position saved under path + ".lastpos", or 0 if none; a null path is
		// ignored and leaves the current state.
		if (path != null) {
			mMediaController.setFileName(title);
			mVideoMetas = list;
			mPathOrg = path;
			curVideoRes = getFixedVideoRes(list);
			this.postId = postId;
			long lastPos = PreferenceUtil.getLong(
					mPathOrg + ".lastpos", 0);
			_playVideo(path, curVideoRes, lastPos);
		}
	}

	private int getFixedVideoRes(List<VideoRes> videoMetas) {
		// Returns the saved preferred resolution id (default 0) if the list has it, otherwise the
		// first entry's id, and -1 for a null or empty list. Example: preference 2 with ids [1, 3]
		// gives 1.
		if ((videoMetas != null) && (videoMetas.size() != 0)) {
			int userVideoRes = PreferenceUtil.getInt(
					"VideoRes", 0);
			for (VideoRes videoRes : videoMetas) {
				if (videoRes.getResId() == userVideoRes) {
					return userVideoRes;
				}
			}
			return videoMetas.get(0).getResId();
		} else {
			return -1;
		}
	}

	private String getQualityUrl(int quality) {
		// Without variants the original path is used; with variants, an id not in the list throws
		// NullPointerException.
		String destPath;
		if ((mVideoMetas == null) || (mVideoMetas.size() == 0)) {
			destPath = mPathOrg;
		} else {
			for (VideoRes videoRes : mVideoMetas) {
				if (videoRes.getResId() == quality) {
					destPath = videoRes.getDestPath();
					return destPath;
				}
			}
			throw new NullPointerException("Should not reach here");
		}
		return destPath;
	}

	private void saveCurPos(long pos) {
		Log.d(TAG, "saveCurPos:" + pos);
		// One saved position per original path, read back by _playVideo.
		PreferenceUtil.putLong(mPathOrg + ".lastpos", pos);
	}

	public long getLastPos() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void stopPlayback() {
		// The position is saved before the view is stopped; clearing mDanmuThread and setting
		// isManualPause both make a sleeping DanmuThread return at its next check.
		saveCurPos(mVideoView.getCurrentPosition());
		mVideoView.stopPlayback();
		mVideoView.setVideoURI(null);
		setBufferingView(false);

		mDanmuThread = null;
		isManualPause = true;
	}

	private int getCurOrientation() {
		// Counts as landscape only when the width exceeds the height, so a square display is
		// portrait.
		Display display = mContext.getWindow().getWindowManager()
				.getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();
		int curOrientation = (h < w) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return curOrientation;
	}

	@SuppressLint("ResourceAsColor")
	private void _playVideo(String org_path, int videoRes, long pos) {
		Log.d(TAG, "org_path:" + org_path);
		Log.d(TAG, "curVideoRes:" + curVideoRes + " seekto:" + pos);
		String url = getQualityUrl(videoRes);
		
		mMediaController.setVideoRes(videoRes);
		if (isLiveFlag) {
			mVideoView.setBufferSize(200 * 1024);
		} else {
			mVideoView.setBufferSize(1024 * 1024);
		}
		
		mVideoView.setVideoPath(url);
		if (pos != 0) {
			mVideoView.seekTo(pos);
		}
		tv_center_hint.setVisibility(View.INVISIBLE);
		isLoadedPicture = false;
		isBufferFull = false;
		isManualPause = false;
		setPlayerStatus(STATUS_LOADING_ADDR);
		showPlayPauseCtrl(true);
		showShotView(true);
		showSeekBar(false);
		freshIvBack();

		beginPreloadingMsg();
		startLoadAddrTime = System.currentTimeMillis();
		logUrl = url;

		// Updates the static play mode from mPostInfo so comment timing follows this video.
		getPlayType();
	}

	private void getPlayType() {
		// Type 2 maps to mode 1; type 100 maps to 2 when the channel has a stream id, or to 3 when
		// it has none but has shifts. With no post, another type, or no stream id and no shifts,
		// the previous static mode is kept.
		if (mPostInfo != null) {
			if (2 == mPostInfo
					.getAttachedObjectType()) {
				mCurLiveType = 1;
			} else if (100 == mPostInfo
					.getAttachedObjectType()) {
				if (mPostInfo.getChannel().getStream_id() == null) {
					List<Shift> shifts = mPostInfo.getChannel().getShifts();
					if (shifts == null || shifts.size() == 0) {
						return;
					}
					mCurLiveType = 3;
				} else {
					mCurLiveType = 2;
				}
			}
		}
	}

	public String getmPathOrg() {
		return mPathOrg;
	}

	private MediaPlayer.OnPreparedListener onPreparedInnerListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// Ends the address timer and starts the buffering timer that the buffering-end info
			// event reads.
			loadAddrCostTime = System.currentTimeMillis() - startLoadAddrTime;
			startBufferingTime = System.currentTimeMillis();
			setPlayerStatus(STATUS_BUFFERING);

			showSeekBar(true);

			long duration = mVideoView.getDuration();
			Log.d(TAG, "getVideoWidth:" + mediaPlayer.getVideoWidth());
			Log.d(TAG, "getVideoHeight:" + mediaPlayer.getVideoHeight());
			Log.d(TAG, "duration:" + (duration / 1000) / 60);

			// Without given variants, one is built from the decoded width and height, so the
			// quality menu and curVideoRes have a valid entry.
			if ((mVideoMetas == null) || (mVideoMetas.size() == 0)) {
				if (mVideoMetas == null) {
					mVideoMetas = new ArrayList<VideoRes>();
				}
				VideoRes videoRes = new VideoRes(mPathOrg,
						mediaPlayer.getVideoWidth(),
						mediaPlayer.getVideoHeight());
				mVideoMetas.add(videoRes);
				mMediaController.setVideoRes(VideoRes.calVideoResId(
						mediaPlayer.getVideoWidth(),
						mediaPlayer.getVideoHeight()));
				curVideoRes = videoRes.getResId();
			}

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mediaPlayer);
			}
			// Comment fetching starts through the handler once the video is prepared.
			mHandler.sendEmptyMessage(MSG_FEATCH_DANMU);
		}
	};

	public long getCurrentPosition() {
		return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
	}

	private void beginPreloadingMsg() {
		// Resets the ticker to 0% and schedules the first tick 500 ms later.
		mPreloadingPercent = 0;
		tv_media_loading.setText(mPreloadingPercent + "%");
		mHandler.sendEmptyMessageDelayed(MSG_PRELOADING_UI, PRELAODING_INTERNAL);
	}

	private void stopPreloadingMsg() {
		mHandler.removeMessages(MSG_PRELOADING_UI);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PRELOADING_UI:
			if (mPreloadingPercent < MAX_PRELOADING_PERCENT) {
				mPreloadingPercent++;
				// Removing before sending again keeps at most one tick queued.
				mHandler.removeMessages(MSG_PRELOADING_UI);
				mHandler.sendEmptyMessageDelayed(MSG_PRELOADING_UI,
						PRELAODING_INTERNAL);
				tv_media_loading.setText(mPreloadingPercent + "%");
			} else {
				stopPreloadingMsg();
			}
			break;
		case MSG_FEATCH_DANMU:
			getDanmaFromServer();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (mOnClickBackListener != null) {
				mOnClickBackListener.onClick(v);
			}
			break;
		}
	}

	/**
	 * Maps buffer progress 0–100 onto 10–100 so it continues from the ticker's 10%: 50 gives 50 *
	 * 90 / 100 + 10 = 55. The small progress row shows only while the video is playing.
	 */
	private void setBufferingView(int progress) {
		tv_loading.setText(progress + "%");
		int offsetProgress = ((progress * 90 / 100) + 10);
		tv_media_loading.setText(offsetProgress + "%");
		if (mVideoView.isPlaying()) {
			setBufferingView(true);
		} else {
			setBufferingView(false);
		}
	}

	private void setBufferingView(boolean isView) {
		int value;
		if (isView) {
			value = View.VISIBLE;
		} else {
			value = View.INVISIBLE;
		}
		tv_loading.setVisibility(value);
		pb_loading.setVisibility(value);
	}

	private MediaPlayer.OnBufferingUpdateListener mBufflistener = new MediaPlayer.OnBufferingUpdateListener() {

		// Last reported percentage, so repeated reports of the same value are ignored.
		private int prePercent = 0;

		@Override
		public void onBufferingUpdate(MediaPlayer play, int BufferPercentage) {
			if (prePercent != BufferPercentage) {
				Log.d(TAG, "BufferPercentage:" + BufferPercentage);
				prePercent = BufferPercentage;
				// Each new percentage sets BUFFERING, which also refreshes the play/pause icons.
				setPlayerStatus(STATUS_BUFFERING);
				setBufferingView(prePercent);

				// Fires for each new value of 90 or above, so the listener can be called more than
				// once per load.
				if (BufferPercentage >= 90) {
					if (mOnLoadingCompletedListener != null) {
						mOnLoadingCompletedListener.onLoadingCompleted();
					}
				}
			}
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
			Log.d(TAG, "MediaPlayer error arg1,arg2:" + arg1 + "," + arg2);
			// Hides the progress row, marks ERROR so a play click restarts, and returns true to
			// report the error as handled.
			setBufferingView(false);
			setPlayerStatus(STATUS_ERROR);
			if (mOnErrorListenerCallback != null) {
				mOnErrorListenerCallback.onError(mediaPlayer, arg1, arg2);
			}
			return true;
		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Saving 0 makes the next start through _playVideo begin at the start.
			saveCurPos(0);
			setPlayerStatus(STATUS_COMPLETE);
			showPlayPauseCtrl(true);
			showShotView(true);
			showSeekBar(false);
			freshIvBack();
			if (mOnCallbackCompeletion != null) {
				mOnCallbackCompeletion.onCompletion(mp);
			}
		}
	};

	private void setPlayerStatus(int status) {
		// Only COMPLETE and PAUSE notify the status listener here; resume is reported by
		// manualPlay.
		player_status = status;
		freshPlayPauseCtrl();

		if (status == STATUS_COMPLETE) {
			if (mOnVideoPlayStatusListener != null)
				mOnVideoPlayStatusListener.onFinish();
		} else if (status == STATUS_PAUSE) {
			if (mOnVideoPlayStatusListener != null)
				mOnVideoPlayStatusListener.onPause();
		}
	}

	public void setPostInfo(Post post) {
		// post must be non-null; its id replaces any postId set earlier.
		this.mPostInfo = post;
		postId = mPostInfo.getId();
	}

	public void setLastCommentId(long lastcommentId) {
		// Negative ids are ignored and the previous one is kept.
		if (lastcommentId >= 0) {
			mLastCommentId = lastcommentId;
		}
	}

	class DanmuThread extends Thread {
		@Override
		public void run() {
			// Each fetch sends the post id, last comment id, current video position and mode. Each
			// batch moves mLastCommentId to its first comment's id, which the next live request
			// sends, and adds every comment as live.
			super.run();
			// 直播时循环拉取弹幕，其他情况只拉取一次
			while (mCurLiveType == 2
					|| isFirstLoadDanmuComments) {
				isFirstLoadDanmuComments = false;
				mNetDisk.fetchDanmuPostCommentList(postId + "", mLastCommentId
						+ "", "", mVideoView.getCurrentPosition(),
						mCurLiveType, new NetDiskController.OnFetchPostCommentListListener() {
							@Override
							public void onFetchPostCommentList(int code,
									List<PostComment> danmuPostCommentList,
									int total) {
								if (danmuPostCommentList != null
										&& danmuPostCommentList.size() != 0) {
									mLastCommentId = danmuPostCommentList
											.get(0).getId();
									for (int i = 0; i < danmuPostCommentList
											.size(); i++) {
										addDanmaku(danmuPostCommentList.get(i),
												true);
									}
								}
							}
						});
				try {
					Thread.sleep(TIME_FEATCH_DANMU_INTEVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked after the 5 s sleep. A live loop therefore fetches roughly every 5 s and
				// ends on the first wake-up after leaving live mode, a manual pause (including
				// the one set by stopPlayback), or being replaced by a newer thread.
				if (mCurLiveType != 2 || isManualPause || mDanmuThread != this) {
					return;
				}
			}
		}
	}

	/*
	 * 配置弹幕显示样式
	 */
	private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
		final Paint paint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint) {
			danmaku.padding = 10;
			super.measure(danmaku, paint);
		}

		// 单行绘制背景
		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas,
				float left, float top) {
			paint.setColor(0x8125309B);
			canvas.drawRect(left + 2, top + 2, left + danmaku.paintWidth - 2,
					top + danmaku.paintHeight - 2, paint);
		}

		// 多行绘制描边
		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText,
				Canvas canvas, float left, float top, Paint paint) {
		}
	}

	private void freshScreenShotUi() {
	}

	private void showPlayPauseCtrl(boolean isShow) {
		// isShow matters only in some states: normal mode forces the overlay on while loading and
		// after completion, and off on error or before initialisation. Embed mode ignores isShow
		// and goes by status alone, leaving idle unchanged, and corner mode always hides it.
		Log.d(TAG, "showPlayPauseCtrl:" + isShow + " mUiMode:" + mUiMode);
		if (mUiMode == UI_MODE_NORMAL) {
			switch (player_status) {
			case STATUS_IDLE:
				if (isShow) {
					rl_media_ctrl.setVisibility(View.VISIBLE);
				} else {
					rl_media_ctrl.setVisibility(View.GONE);
				}
				break;
			case STATUS_LOADING_ADDR:
			case STATUS_LOADING_SEEK:
				rl_media_ctrl.setVisibility(View.VISIBLE);
				break;
			case STATUS_BUFFERING:
			case STATUS_BUFFERING_AND_PLAYING:
			case STATUS_PLAYING:
			case STATUS_PAUSE:
				if (isShow) {
					rl_media_ctrl.setVisibility(View.VISIBLE);
				} else {
					rl_media_ctrl.setVisibility(View.GONE);
				}
				break;
			case STATUS_COMPLETE:
				rl_media_ctrl.setVisibility(View.VISIBLE);
				break;
			case STATUS_ERROR:
				rl_media_ctrl.setVisibility(View.GONE);
				break;
			case STATUS_NOT_INITAL:
				rl_media_ctrl.setVisibility(View.GONE);
				break;
			}
		} else if (mUiMode == UI_MODE_EMBED) {
			switch (player_status) {
			case STATUS_LOADING_ADDR:
			case STATUS_LOADING_SEEK:
			case STATUS_BUFFERING:
			case STATUS_PAUSE:
				rl_media_ctrl.setVisibility(View.VISIBLE);
				break;
			case STATUS_PLAYING:
			case STATUS_BUFFERING_AND_PLAYING:
				rl_media_ctrl.setVisibility(View.GONE);
				break;
			case STATUS_ERROR:
			case STATUS_COMPLETE:
				rl_media_ctrl.setVisibility(View.VISIBLE);
				break;
			}
		} else if (mUiMode == UI_MODE_CONER) {
			rl_media_ctrl.setVisibility(View.GONE);
		} else {
			if (isShow) {
				rl_media_ctrl.setVisibility(View.VISIBLE);
			} else {
				rl_media_ctrl.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 显示视频播放中...及其暂停按钮
	 */
	private void freshPlayPauseCtrl() {
		Log.d(TAG, "freshPlayPauseCtrl isManualPause:" + isManualPause
				+ " player_status:" + player_status);
		// A manual pause wins over the status and shows the play button. Otherwise idle and
		// complete show play, loading and buffering show the spinner, and any other status shows
		// pause; live video then hides both buttons, leaving at most the spinner.
		if (isManualPause) {
			rl_media_loading.setVisibility(View.GONE);
			iv_media_pause.setVisibility(View.GONE);
			iv_media_play.setVisibility(View.VISIBLE);
		} else {
			switch (player_status) {
			case STATUS_IDLE:
			case STATUS_COMPLETE:
				rl_media_loading.setVisibility(View.GONE);
				iv_media_pause.setVisibility(View.GONE);
				iv_media_play.setVisibility(View.VISIBLE);
				break;
			case STATUS_LOADING_ADDR:
			case STATUS_LOADING_SEEK:
			case STATUS_BUFFERING:
				iv_media_play.setVisibility(View.GONE);
				rl_media_loading.setVisibility(View.VISIBLE);
				iv_media_pause.setVisibility(View.GONE);
				break;
			default:
				iv_media_play.setVisibility(View.GONE);
				rl_media_loading.setVisibility(View.GONE);
				iv_media_pause.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		if (isLiveFlag) {
			iv_media_play.setVisibility(View.GONE);
			iv_media_pause.setVisibility(View.GONE);
		}
	}

	/*
	 * 显示视频进度条
	 */
	private void showSeekBar(boolean toogle) {
		// Live video and every mode but normal always hide the controller. In normal mode it is
		// hidden for idle, not-initialised, error and complete, follows the argument for playing,
		// paused, seeking and buffering, and is left as is while loading the address.
		if (isLiveFlag) {
			mMediaController.hide();
		} else {
			if (mUiMode == UI_MODE_NORMAL) {
				switch (player_status) {
				case STATUS_IDLE:
				case STATUS_NOT_INITAL:
				case STATUS_ERROR:
				case STATUS_COMPLETE:
					mMediaController.hide();
					break;
				case STATUS_PLAYING:
				case STATUS_PAUSE:
				case STATUS_LOADING_SEEK:
				case STATUS_BUFFERING_AND_PLAYING:
				case STATUS_BUFFERING:
					if (toogle) {
						mMediaController.show(0);
					} else {
						mMediaController.hide();
					}
					break;
				}
			} else {
				mMediaController.hide();
			}
		}
	}

	public void hidePlayBackIcon() {
		// Clearing backIconVisible also stops freshIvBack from showing the icon again.
		backIconVisible = false;
		iv_back.setVisibility(View.GONE);
	}

	OnClickListener mClickMediaLoading = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marks a manual pause and shows the play button without pausing the video view; if
			// buffering then ends, the video stays paused with status PAUSE.
			isManualPause = true;
			freshPlayPauseCtrl();
		}
	};

	OnClickListener mClickMediaPause = new OnClickListener() {

		@Override
		public void onClick(View v) {
			manualPause();
		}
	};
	OnClickListener mClickMediaPlay = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "mClickMediaPlay");
			// After idle, completion or an error the video restarts from position 0 at the current
			// resolution; otherwise playback resumes.
			if ((player_status == STATUS_IDLE)
					|| (player_status == STATUS_COMPLETE)
					|| (player_status == STATUS_ERROR)) {
				_playVideo(mPathOrg, curVideoRes, 0);
			} else {
				manualPlay();
			}
		}
	};

	public static long getPlayedTime() {
		// Whole seconds from the most recently built video view, truncated, so 83500 ms gives 83;
		// 0 in live mode, in mode 3 without mCurShift, or when no view was built.
		long time = 0;
		if (sLatestVideoView == null) {

		} else {
			if (mCurLiveType == 1) {
				time = sLatestVideoView.getCurrentPosition() / 1000;
			} else if (mCurLiveType == 3
					&& mCurShift != null) {
				time = sLatestVideoView.getCurrentPosition() / 1000;
			} 
		}
		return time;
	}

	public VideoView getVideoView() {
		return mVideoView;
	}
	
	protected void setLiveFlag(boolean isLive) {
		// Read by _playVideo for the buffer size and by the UI helpers, which hide play, pause and
		// the seek bar for live; it must be set before playback starts.
		this.isLiveFlag = isLive;
	}
	
	public boolean getLiveFlag() {
		return this.isLiveFlag;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener ls) {
		this.mOnPreparedListener = ls;
	}

	public void setOnLoadingCompletedListener(OnLoadingCompletedListener ls) {
		this.mOnLoadingCompletedListener = ls;
	}

	public void setOnVideoPlayStatusListener(onVideoPlayStatusListener ls) {
		mOnVideoPlayStatusListener = ls;
	}

	public void setStandByShot(String thumbPath, String fileName) {
		// Loads the thumbnail into the standby shot view through the app's image loader.
		WelvirixApp.getInstance().getImageLoader()
				.bind(null, iv_standby_shot, thumbPath, R.color.trans0, -1, -1, fileName, false, true);
	}
	
	public ForeamMediaController getMediaController() {
		return mMediaController;
	}
}
