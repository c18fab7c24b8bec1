/*
 * Runs the screen where a user sets up and starts a live channel from a cloud camera: naming it,
 * choosing who can see it, optionally uploading a cover image, then broadcasting with a comment
 * area below the player. The intent extras pick the entry path. A post means it is already
 * broadcasting. A camera means preview. With neither, the activity waits for UDP progress messages
 * from the camera; these move a progress bar, poll until DetectCamOnline supplies a camera,
 * publish it, and finally load the stream. Starting goes createChannel, then sharePost for partial
 * visibility, refresh, and connectChanel. Leaving goes through a confirm dialog, unpublish,
 * disconnect and then MainBGActivity.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.Fragment.FragmentPostComment;
import com.welvirix.adapter.SelectFriendBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.ChannelPlayerBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.bar.VideoPlayerBaseBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.DetectCamOnline;
import com.welvirix.util.UDPMsgReceiver;
import com.welvirix.util.UdpMsg;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.upload.task.UploadTask;
import com.galdetec.upload.task.UploadTaskListener;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 选择分享方式 ,创建live频道
 */
public class CreateLiveActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = "CreateLiveActivity";

	/**
	 * Values passed to setCamStatus; each one sets a different mix of player, icon and create-area
	 * visibility and a different activity result.
	 */
	public static final int STATUS_PREVIEW = 0;
	public static final int STATUS_BROADCASTING = 1;
	public static final int STATUS_IDLE = 2;

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult to tell
	 * gallery results from camera results.
	 */
	private static final int REQUEST_PIC_FROM_GALLERY = 0;
	private static final int REQUEST_PIC_FROM_CAMERA = 1;

	/**
	 * Visibility choices held in mSelected: TYPE_SECRET sends isPublish 0 to createChannel,
	 * TYPE_PART adds a sharePost step with the selected friends, and both of these show the locked
	 * icon.
	 */
	public static final int TYPE_PUBLIC = 1;
	public static final int TYPE_SECRET = 2;
	public static final int TYPE_PART = 3;

	private int mManualScreenOri;
	private CloudController mCloud;
	private PullToRefreshListView mListView;
	private NetDiskController mNetdisk;
	private FragmentPostComment mFragmentPostComment;
	/**
	 * Read from EXTRA_LIVE_TYPE, -1 when absent; -1 hides the status area in preview, and
	 * SelectNetworkActivity.TYPE_MOBILE_DATA starts the timed progress animation instead of
	 * waiting on real progress.
	 */
	private int mLiveType;
	private UDPMsgReceiver mUdpMsgReceiver;
	private ProgressBar pb_load_bar;
	private TextView tv_begin_live, tv_shot_custom, tv_living, tv_live_status;
	private ImageView iv_shot_custom, iv_lock, iv_load_bottom, iv_load_top,
			iv_broasting_icon;
	private FrameLayout fl_add_cover;
	private EditText dt_create_channel;
	private ViewGroup rl_player_container, rl_title_container;
	private RelativeLayout rl_comment_container;
	private LinearLayout ll_create_area, ll_status;
	private TitleBar mTitleBar;
	private WelvirixLoadingDialog fd;
	private Animation rotateAnimation = null;
	protected CloudCamListItem mCurCam = null;
	/**
	 * Public static, so it outlives this activity instance and is read again in onResume to
	 * refresh the lock icon whenever the screen comes back to the front.
	 */
	public static int mSelected = TYPE_PUBLIC;
	protected ChannelPlayerBar mCurVideoPlayer = null;
	private int mCamStatus = 0;
	private String mShotPath = null;
	private WelvirixLoadingDialog loadingDlg;
	/**
	 * Stays null until a cover upload finishes with result 1; it is then handed to createChannel
	 * so the new channel uses that cover.
	 */
	private String coverImageUploadSessionId = null;
	/**
	 * Becomes true once live starts (begin tapped or a post given); it decides whether the comment
	 * area shows in onResume and onConfigurationChanged, and which exit question onBackPress asks.
	 */
	private boolean is_in_chanal_play = false;
	private DetectCamOnline mDetectCamOnline;
	/**
	 * Last item tapped in the photo-source dialog; the initial -1 and item 0 both count as camera,
	 * because the enter button tests mSelId <= 0.
	 */
	private int mSelId = -1;
	/**
	 * Set before the publish request is sent, so repeated status-45 messages or poll ticks call
	 * camPublish at most once per activity instance.
	 */
	private boolean hasPushStream = false;
	private String[][] mSelectList;
	private Post mCurPost;
	private long cam_id;
	/**
	 * Highest UDP progress value seen so far, so the bar never moves backward when a lower status
	 * arrives later.
	 */
	private int preStatus = 0;
	private boolean hasReach45 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持点亮屏幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_create_live);
		initView();
		initTitleBar();
		initData();
	}

	public void initView() {

		// 禁止左滑关闭activity
		disAbleSwipeBack();

		tv_begin_live = (TextView) findViewById(R.id.tv_begin_live);
		tv_living = (TextView) findViewById(R.id.tv_living);
		tv_live_status = (TextView) findViewById(R.id.tv_live_status);
		iv_load_top = (ImageView) findViewById(R.id.iv_load_top);
		iv_load_bottom = (ImageView) findViewById(R.id.iv_load_bottom);
		pb_load_bar = (ProgressBar) findViewById(R.id.pb_load_bar);
		iv_lock = (ImageView) findViewById(R.id.iv_lock);
		iv_shot_custom = (ImageView) findViewById(R.id.iv_shot_custom);
		tv_shot_custom = (TextView) findViewById(R.id.tv_shot_custom);
		dt_create_channel = (EditText) findViewById(R.id.dt_create_channel);
		rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		rl_player_container = (ViewGroup) findViewById(R.id.rl_player_container);
		rl_comment_container = (RelativeLayout) findViewById(R.id.rl_comment_container);
		ll_create_area = (LinearLayout) findViewById(R.id.ll_create_area);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		fl_add_cover = (FrameLayout) findViewById(R.id.fl_add_cover);
		iv_broasting_icon = (ImageView) findViewById(R.id.iv_broasting_icon);

		// The player stays hidden behind the status area until a stream is prepared or progress
		// completes.
		rl_player_container.setVisibility(View.GONE);
		iv_broasting_icon.setVisibility(View.GONE);
		tv_living.setVisibility(View.GONE);
		ll_status.setVisibility(View.VISIBLE);

		iv_lock.setOnClickListener(this);
		tv_begin_live.setOnClickListener(this);
		fl_add_cover.setOnClickListener(this);
		tv_live_status.setOnClickListener(this);

		pb_load_bar.setProgress(10);
		dt_create_channel.setSelected(false);
		// Stays disabled until the player's OnLoadingCompletedListener, set in initData, reports
		// that loading finished.
		tv_begin_live.setEnabled(false);

		// The comment fragment's callbacks are forwarded to the player's danmu overlay; each one
		// is a no-op while no player exists.
		mFragmentPostComment = new FragmentPostComment(this);
		mFragmentPostComment
				.setLisenter(new FragmentPostComment.onAddCommentListener() {

					@Override
					public void onAddComment(String comment_text) {
						if (mCurVideoPlayer != null) {
							mCurVideoPlayer.addDanmuComment(comment_text);
						}
					}

					@Override
					public void onDanmuSwicher(boolean is_open) {
						if (mCurVideoPlayer != null) {
							mCurVideoPlayer.danmuSwitcher(is_open);
						}
					}

					@Override
					public void onAddCommentSuccess(long comment_id) {
						if (mCurVideoPlayer != null) {
							mCurVideoPlayer.setLastCommentId(comment_id);
						}
					}

				});
		rl_comment_container.addView(mFragmentPostComment.getView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Kept hidden until live starts; setCommentVisible or onResume shows it once
		// is_in_chanal_play is set.
		rl_comment_container.setVisibility(View.GONE);

		setPlayerSize();
		addTextSwitcher();
	}

	/**
	 * Sets the player height to 16:9 of the screen width with integer division, e.g. width 1080
	 * gives 1080*9/16 = 607; the width is left to the layout.
	 */
	public void setPlayerSize() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int playHeight = width * 9 / 16;
		ViewGroup.LayoutParams params = rl_player_container.getLayoutParams();
		params.height = playHeight;
		rl_player_container.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_add_cover:
			// Opens the camera or gallery chooser; the picked image is uploaded in SaveUserPhoto
			// before it becomes the cover.
			this.SelectPhotoSource();
			break;

		case R.id.iv_lock:
			Intent i = new Intent(getActivity(), SelectVisibleActivity.class);
			i.putExtra("extra_channal_visible_type", mSelected);
			startActivity(i);
			break;

		// 直播
		case R.id.tv_begin_live:
			// Set before the channel request returns, so the exit prompt speaks of stopping live
			// from this point on, whatever the request's outcome.
			is_in_chanal_play = true;

			ll_status.setVisibility(View.GONE);
			rl_player_container.setVisibility(View.VISIBLE);
			// mCurVideoPlayer is always created in initData during onCreate, so it exists by the
			// time this button can be pressed.
			mCurVideoPlayer.getDanmaFromServer();
			mFragmentPostComment.onResume();
			VideoPlayerBar.mCurLiveType = 2;

			String title = dt_create_channel.getText().toString();
			// When StringUtil.isNon reports the typed title, the default live string is used for
			// both the channel name and its description.
			if (StringUtil.isNon(title.toString())) {
				title = getResources().getString(R.string.live_default);
			}
			final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(
					getActivity(), R.string.loading);
			dlg.show();

			// Public and partial visibility both publish; only the secret type sends 0.
			int isPublish = 1;
			if (mSelected == TYPE_SECRET) {
				isPublish = 0;
			}

			// The loading dialog travels down the callback chain and is dismissed at whichever
			// step ends it: an error here, a sharePost error, or the refresh callback.
			mCloud.createChannel(title, title, 700, isPublish,
					coverImageUploadSessionId,
					new CloudController.OnCreateChannelListener() {
						@Override
						public void onCreateChannel(final int errCode,
								final int channelId, final int post_id) {
							if (errCode == 1) {
								startFlash();
								if (mSelected == TYPE_PART) {
									sharePost(post_id, dlg, channelId + "");
								} else {
									refresh(post_id, dlg, channelId + "");
								}
							} else {
								dlg.dismiss();
								AlertDialogHelper.showCloudError(getActivity(),
										errCode);
							}
						}
					});
			break;

		}

	}

	/**
	 * Result code 10 marks broadcasting, and 11 carries the current camera back to the caller
	 * under "cloudcamobject".
	 */
	protected void setCamStatus(int value) {
		mCamStatus = value;

		switch (value) {
		case STATUS_PREVIEW:// 直播开始前的状态

			iv_broasting_icon.clearAnimation();
			rl_player_container.setVisibility(View.VISIBLE);
			ll_create_area.setVisibility(View.VISIBLE);
			// With no live type from the intent, the status and progress area is not shown during
			// preview.
			if (mLiveType == -1) {
				ll_status.setVisibility(View.GONE);
			} else {
				ll_status.setVisibility(View.VISIBLE);
			}

			break;
		case STATUS_BROADCASTING:// 正在直播

			setResult(10);

			rl_player_container.setVisibility(View.VISIBLE);
			iv_broasting_icon.setVisibility(View.VISIBLE);
			tv_living.setVisibility(View.VISIBLE);
			ll_create_area.setVisibility(View.VISIBLE);
			ll_status.setVisibility(View.GONE);
			// Called after the create area is shown, so the comment area ends up replacing it.
			setCommentVisible();

			AnimationSet c = (AnimationSet) AnimationUtils.loadAnimation(this,
					R.anim.an_broadcasting);
			iv_broasting_icon.clearAnimation();
			iv_broasting_icon.startAnimation(c);
			break;

		case STATUS_IDLE:

			Intent intent = new Intent();
			intent.putExtra("cloudcamobject", mCurCam);
			setResult(11, intent);

			iv_broasting_icon.clearAnimation();
			iv_broasting_icon.setVisibility(View.GONE);
			tv_living.setVisibility(View.GONE);
			ll_create_area.setVisibility(View.VISIBLE);

			break;
		}

	}

	/**
	 * Order matters: the UDP listener is registered before startReceive may run, and the player is
	 * created before loadStream or any of its listeners are used.
	 */
	private void initData() {
		mCloud = WelvirixApp.getInstance().getCloudController();
		fd = new WelvirixLoadingDialog(getActivity(), R.string.loading);
		fd.setCancelable(true);
		fd.setCanceledOnTouchOutside(false);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mCurVideoPlayer = new ChannelPlayerBar(this);
		mUdpMsgReceiver = UDPMsgReceiver.getInstance();
		mUdpMsgReceiver.setOnReceiveUDPMsgListener(mOnReceiveUDPMsgListener);

		// Three extras choose the start path: "postobject" for a live post, "cloudcamobject" for a
		// known camera, and EXTRA_LIVE_TYPE for the progress style.
		mLiveType = getIntent().getIntExtra("EXTRA_LIVE_TYPE", -1);
		Serializable camData = getIntent().getSerializableExtra(
				"cloudcamobject");
		mCurPost = (Post) getIntent().getSerializableExtra("postobject");
		if (camData != null) {
			mCurCam = (CloudCamListItem) camData;
		}
		if (mCurVideoPlayer != null) {
			addMainContentView(mCurVideoPlayer.getView());
			mCurVideoPlayer.setOnClickBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPress();
				}
			});
		}

		// A post means the channel is already running, so the activity goes straight to
		// broadcasting with comments.
		if (mCurPost != null) {
			is_in_chanal_play = true;
			loadStream();
			setCamStatus(STATUS_BROADCASTING);
		} else if (mCurCam != null) {
			setCamStatus(STATUS_PREVIEW);
			loadStream();
		} else {
			// 等待相机通过UDP上报推流进度
			mUdpMsgReceiver.startReceive();
		}

		mCurVideoPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						ll_status.setVisibility(View.GONE);
						rl_player_container.setVisibility(View.VISIBLE);
					}
				});

		mCurVideoPlayer.setOnLoadingCompletedListener(new VideoPlayerBaseBar.OnLoadingCompletedListener() {

			@Override
			public void onLoadingCompleted() {
				tv_begin_live.setEnabled(true);
			}
		});

		mCurVideoPlayer.setLoadingHint();

		// loading
		if (mLiveType == SelectNetworkActivity.TYPE_MOBILE_DATA) {
			startMobileDataLoadStatus();
		}
		// Supplies mCurCam when a camera shows up online; the status-45 polling in myHandler waits
		// for exactly this before publishing. It is started in onResume.
		mDetectCamOnline = new DetectCamOnline(getActivity(),
				new DetectCamOnline.OnFindNewCamListener() {

					@Override
					public void OnFindNewCam(CloudCamListItem cam) {
						mCurCam = cam;
					}
				});
	}

	protected void addMainContentView(View view) {
		// Index 0 puts the player view beneath the container's other children, so overlays in the
		// layout stay on top.
		rl_player_container.addView(view, 0);
	}

	/**
	 * Needs initView first, because the bar attaches into rl_title_container.
	 */
	public void initTitleBar() {
		mTitleBar = new TitleBar(this.getActivity());
		mTitleBar.setTitle(R.string.select_who_can_see, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightText(R.string.no_comment);

		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setTitleBarRunner(runner);

	}

	/**
	 * Option 0 runs the same exit confirmation as back; the slide-out transition is requested at
	 * once, while the actual exit waits for the dialog's yes.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {

			switch (titleOption) {
			case 0:
				onBackPress();
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				break;

			}
		}
	};

	/**
	 * Each message's status text is split on "|" into a progress value and a string resource id,
	 * e.g. "60|id" moves the bar to 60 and shows that string. A parse failure leaves the defaults
	 * of 0, which update nothing.
	 */
	UDPMsgReceiver.OnReceiveUDPMsgListener mOnReceiveUDPMsgListener = new UDPMsgReceiver.OnReceiveUDPMsgListener() {
		@Override
		public void onReceiveUDPMsg(final UdpMsg msg) {

			Log.e(TAG, msg.getStatus(getActivity()));
			int status = 0;
			int msgId = 0;
			String[] result = msg
					.getStatus(getActivity()).split("\\|");

			try {
				status = Integer.valueOf(result[0]);
				msgId = Integer.valueOf(result[1]);
			} catch (Exception e) {
			}

			// Status -1 means a camera login error; yes closes the activity and no leaves it
			// waiting.
			if (status == -1) {
				
				AlertDialogHelper.showConfirmDialog(getActivity(), getString(R.string.camera_login_error), getString(R.string.camera_login_error), getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						finish();
					}
				}, getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
					}
				});
			}else {
				
				// Zero is skipped and lower values are ignored, e.g. after 60 a later 40 leaves
				// the bar at 60.
				if (status != 0 && status >= preStatus) {
					pb_load_bar.setProgress(status);
					preStatus = status;
				}
				if (msgId != 0) {
					// msgId is passed to setText(int), so it must be a valid string resource id.
					tv_live_status.setText(msgId);
				}

				// Status 45 starts polling for the camera to come online so it can be published;
				// 80 means the stream is ready, so playback and comments start.
				if (status == 45) {
					myHandler.sendEmptyMessage(msg_wait_camera_online);
				} else if (status == 80) {
					loadStream();
					mFragmentPostComment.onResume();
					ll_status.setVisibility(View.GONE);
					rl_player_container.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	/********* 以下所有动画机制，包括手机网络用到的界面 *********/
	public int status = 0;

	public void startMobileDataLoadStatus() {
		myHandler.sendEmptyMessage(msg_load_status);
	}

	public void startPushStream() {

		// Needs a camera; without one nothing is sent and hasPushStream stays false, so a later
		// poll can try again.
		if (mCurCam != null && hasPushStream == false) {
			hasPushStream = true;
			Log.e(TAG, "startPushStream");
			mCloud.camPublish(mCurCam.getCamera_id(),
					new CloudController.OnCamPublishListener() {

						@Override
						public void onCamPublish(int res) {
							if (res != 1) {
								AlertDialogHelper.showCloudError(getActivity(),
										res);
							}
						}

					});
		}
	}

	/**
	 * Shows the live badge and restarts its blinking animation; clearing first stops any earlier
	 * run from stacking.
	 */
	public void startFlash() {
		AnimationSet c = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.an_broadcasting);
		iv_broasting_icon.setVisibility(View.VISIBLE);
		tv_living.setVisibility(View.VISIBLE);
		iv_broasting_icon.clearAnimation();
		iv_broasting_icon.startAnimation(c);
	}

	public static int msg_load_status = 0x110;
	public static int msg_wait_camera_online = 0x111;

	/**
	 * msg_load_status adds 10 each second: the first tick is immediate, so the bar reaches 100
	 * after ten ticks, about nine seconds. The next tick is queued before the check, so
	 * removeMessages at 100 is what stops the loop.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == msg_load_status) {
				status += 10;

				myHandler.sendEmptyMessageDelayed(msg_load_status, 1000);
				Log.e(TAG, "mobile live status");
				pb_load_bar.setProgress(status);

				if (status == 100) {
					ll_status.setVisibility(View.GONE);
					rl_player_container.setVisibility(View.VISIBLE);
					myHandler.removeMessages(msg_load_status);
				}
			} else if (msg.what == msg_wait_camera_online) {
				// Polls every two seconds until mCurCam is set. Each status-45 message can start
				// another chain, and removeMessages drops every pending one once publishing
				// starts.
				if (mCurCam != null) {
					startPushStream();
					myHandler.removeMessages(msg_wait_camera_online);
				} else {
					myHandler.sendEmptyMessageDelayed(msg_wait_camera_online,
							2000);
				}
			}

		}
	};

	/********* 以下所有取频道数据需要的代码 ***********/
	private void loadStream() {
		// A known camera is played with playCam along with the current post, which may be null.
		// Without a camera, a post is put on standby over mobile data and played otherwise. With
		// neither, nothing happens.
		if (mCurVideoPlayer != null) {
			Log.e(TAG, "loadStream");
			if (mCurCam != null && mCurVideoPlayer instanceof ChannelPlayerBar) {
				final ChannelPlayerBar player = (ChannelPlayerBar) mCurVideoPlayer;
				if (NetworkUtil.checkMobileNetworkConnection(this)) {
					player.playCam(mCurCam, mCurPost);
				} else {
					player.playCam(mCurCam, mCurPost);
				}
			} else if (mCurPost != null) {
				if (NetworkUtil.checkMobileNetworkConnection(this)) {
					mCurVideoPlayer.standbyVideo(mCurPost);
				} else {
					mCurVideoPlayer.playVideo(mCurPost);
				}
			}
		}
	}

	private void sharePost(final long post_id, final WelvirixLoadingDialog dlg,
			final String channelId) {
		// With no friend selection, the chain stops here: the dialog closes and the channel is
		// neither refreshed nor connected.
		if (SelectFriendBaseAdapter.mSelectFriend == null) {
			dlg.dismiss();
		} else {
			// Copies the selected friends' ids into the int array sharePost expects, keeping the
			// list order.
			int userIdList[] = new int[SelectFriendBaseAdapter.mSelectFriend
					.size()];
			for (int i = 0; i < SelectFriendBaseAdapter.mSelectFriend.size(); i++) {
				userIdList[i] = SelectFriendBaseAdapter.mSelectFriend
						.get(i).getId();
			}
			mNetdisk.sharePost(post_id, userIdList, new CloudController.OnSharePostListener() {
				@Override
				public void onSharePost(final int errCode) {
					if (errCode == 1) {
						refresh(post_id, dlg, channelId);
					} else {
						dlg.dismiss();
						AlertDialogHelper
								.showCloudError(getActivity(), errCode);
					}
				}
			});
		}
	}

	/**
	 * Fetches the post list for post_id and uses its first entry as the channel's post; an error,
	 * or an empty or null list, shows a cloud error.
	 */
	private void refresh(final long post_id, final WelvirixLoadingDialog dlg,
			final String channelId) {
		mNetdisk.refreshMyPostList(post_id, new NetDiskController.OnFetchPostListListener() {
			@Override
			public void onFetchPostList(final int errCode,
					final List<Post> list, int totalPage) {
				dlg.dismiss();
				if (errCode == 1 && list != null
						&& list.size() > 0) {
					Post post = list.get(0);
					mCurVideoPlayer.setPostInfo(post);
					connectChanel(channelId, post);
				} else {
					AlertDialogHelper.showCloudError(getActivity(), errCode);
				}
			}
		});
	}

	/**
	 * 显示评论区
	 */
	public void setCommentVisible() {
		// Binds the comment fragment to mCurPost, so callers must set mCurPost before this runs,
		// as connectChanel does.
		mFragmentPostComment.setCurPost(mCurPost);
		CommonAnimation.popPushBottomView(rl_comment_container, true);
		ll_create_area.setVisibility(View.GONE);
		rl_comment_container.setVisibility(View.VISIBLE);
	}

	/**
	 * Links the camera to the new channel; only on success does the post become current, the
	 * comments open and the share sheet appear. Without a camera this does nothing.
	 */
	public void connectChanel(final String channelId, final Post post) {
		if (mCurCam != null) {
			mCloud.connectChannel(mCurCam.getCamera_id(), channelId + "", 1,
					new CloudController.OnCommonResListener() {
						@Override
						public void onCommonRes(final int errCode) {
							if (errCode == 1) {
								mCurPost = post;
								setCommentVisible();
								ActivityUtil.sharePost(getActivity(),
										mCurPost);
							} else {
								AlertDialogHelper.showCloudError(getActivity(),
										errCode);
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		// Restores comment visibility after returning from another screen, since onPause paused
		// the fragment.
		if (is_in_chanal_play) {
			rl_comment_container.setVisibility(View.VISIBLE);
			mFragmentPostComment.onResume();
		} else {
			rl_comment_container.setVisibility(View.GONE);
		}

		// Both partial and secret visibility use the lock icon; only public shows the open one.
		if (iv_lock != null) {
			if (mSelected == TYPE_PART) {
				iv_lock.setImageResource(R.drawable.p_icon_lock);
			} else if (mSelected == TYPE_PUBLIC) {
				iv_lock.setImageResource(R.drawable.p_icon_unlock);
			} else if (mSelected == TYPE_SECRET) {
				iv_lock.setImageResource(R.drawable.p_icon_lock);
			}
		}

		// Camera discovery runs only for a logged-in user whose name is neither empty nor
		// "anonymous".
		if (!WelvirixApp
				.getInstance()
				.getCloudController()
				.getLoginInfo()
				.getUsername()
				.equals("anonymous")
				&& WelvirixApp.getInstance().getCloudController()
						.getLoginInfo().getUsername().length() != 0) {
			if (mDetectCamOnline != null) {
				mDetectCamOnline.startWork();
			}
		}

		// Restarts playback every time, because onPause stops it.
		loadStream();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stopping playback here is undone by the loadStream call in onResume.
		super.onPause();
		mFragmentPostComment.onPause();
		if (mCurVideoPlayer != null) {
			mCurVideoPlayer.stopPlayback();
		}
	}

	public void onBackPress() {

		// Back first closes whichever loading dialog is showing, which also makes the cover upload
		// callbacks ignore their results; only when neither dialog is showing does it ask about
		// stopping.
		if (fd != null && fd.isShowing()) {
			fd.dismiss();
		} else if (loadingDlg != null && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		} else {

			String exitNotify ;
			if(is_in_chanal_play){
				exitNotify = getString(R.string.is_stop_live);
			}else{
				exitNotify = getString(R.string.is_stop_preview);
			}
			
			
			AlertDialogHelper.showConfirmDialog(getActivity(),
					getString(R.string.title_hint), exitNotify,
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
							stopPushStram();
						}
					}, getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
						}
					});
		}
	}

	/**
	 * Unpublishes, then disconnects the channel, using "-1" when no camera is known. Each outcome
	 * ends in intentMainActivity, with a cloud error shown first on failure.
	 */
	public void stopPushStram() {
		fd.show();
		mCloud.camUnpublish(
				(mCurCam == null ? "-1" : mCurCam.getCamera_id()),
				new CloudController.OnCamUnpublishListener() {

					@Override
					public void onCamUnpublish(final int res) {
						if (res == 1) {
							mCloud.disconnectChannel(
									(mCurCam == null ? "-1" : mCurCam
											.getCamera_id()),
									new CloudController.OnCommonResListener() {
										@Override
										public void onCommonRes(final int errCode) {
											fd.dismiss();
											if (errCode == 1) {
												intentMainActivity();
											} else {
												AlertDialogHelper.showCloudError(
														getActivity(), errCode);
												intentMainActivity();
											}
										}
									});
						} else {
							fd.dismiss();
							intentMainActivity();
							AlertDialogHelper.showCloudError(getActivity(),
									res);
						}
					}
				});
	}

	public void intentMainActivity() {
		// Opens the main screen and finishes this one, so back from there does not return here.
		Intent i = new Intent(getActivity(), MainBGActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		if (mCurVideoPlayer != null) {
			if (getCurOrientation() == 0) {
				ViewGroup.LayoutParams params = rl_player_container.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				rl_player_container.setLayoutParams(params);
				rl_comment_container.setVisibility(View.GONE);
			} else {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int playHeight = width * 9 / 16;

				ViewGroup.LayoutParams params = rl_player_container.getLayoutParams();
				params.height = playHeight;
				if (is_in_chanal_play) {
					rl_player_container.setLayoutParams(params);
					rl_comment_container.setVisibility(View.VISIBLE);
					mFragmentPostComment.onResume();
				}

			}
			mCurVideoPlayer.onConfigureChange();
		}
	}

	// 0: landscape, 1: portrait
	private int getCurOrientation() {
		Display display = this.getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		int ori = 0;
		if (height < width) {
			ori = 0;
		} else {
			ori = 1;
		}
		return ori;
	}

	@Override
	protected void onDestroy() {
		if (mUdpMsgReceiver != null) {
			mUdpMsgReceiver.stopReceive();
		}

		mDetectCamOnline.stopWork();
		super.onDestroy();
	}

	/**
	 * 选择获取图片手段
	 */
	private void SelectPhotoSource() {
		// Item 0 is the camera and item 1 the gallery, matching how the enter button reads mSelId.
		String items[] = new String[] {
				getResources().getString(R.string.from_camera),
				getResources().getString(R.string.from_local_pic) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sele_pic_source);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						mSelId = whichButton;
					}
				});
		builder.setNegativeButton(R.string.enter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mSelId <= 0) {
							getPicFromCamera();
						} else {
							getPicFromGallery();
						}
					}
				});
		builder.setPositiveButton(com.welvirix.allinone.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
					}
				});
		builder.create().show();
	}

	protected void getPicFromGallery() {
		// The chooser activity returns the file path in the "Image" extra, which onActivityResult
		// reads.
		Intent getAlbum = new Intent(this, SelectImageOfLocalFileActivity.class);
		startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);
	}

	protected void getPicFromCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is saved under "dlion" on external storage with a yyyyMMddHHmmss name, so two
		// shots in the same second get the same file.
		String strImgPath = Environment.getExternalStorageDirectory()
				.toString() + "/dlion/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale
				.getDefault()).format(new Date(System.currentTimeMillis()))
				+ ".jpg";
		System.out.println(fileName);
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;
		// Stored before the camera opens, because the camera result carries no path and
		// onActivityResult uploads from this field.
		mShotPath = strImgPath;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, REQUEST_PIC_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case -1:
			if (requestCode == REQUEST_PIC_FROM_GALLERY) {
				try {
					mShotPath = data.getStringExtra("Image");
					if (mShotPath != null) {
						SaveUserPhoto(mShotPath);
					}
				} catch (Exception e) {
				}
			} else if (requestCode == REQUEST_PIC_FROM_CAMERA) {
				SaveUserPhoto(mShotPath);
			}
			break;
		}
	}

	// 文字监听事件
	public void addTextSwitcher() {
		// Marks the field selected while it has text, so state-dependent drawables can style a
		// filled title differently from an empty one.
		dt_create_channel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					dt_create_channel.setSelected(true);
				} else {
					dt_create_channel.setSelected(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	// 保存图片
	@SuppressWarnings("deprecation")
	private void SaveUserPhoto(final String filePath) {
		loadingDlg = new WelvirixLoadingDialog(getActivity(),
				R.string.loading_addr);
		loadingDlg.setCancelable(true);
		loadingDlg.setCanceledOnTouchOutside(false);
		loadingDlg.show();

		final String small_file_path = filePath;
		File small_file = new File(small_file_path);
		final long file_len = small_file.length();

		mNetdisk.uploadPutFile("anyNameIsWork", file_len,
				new NetDiskController.OnUploadPutFileListener() {

					@Override
					public void onUploadPutFile(int errCode, String url,
							String uploadSessionID) {
						if (loadingDlg.isShowing()) {
							if (errCode == 1) {
								Log.d(TAG, "Step 1 success");

								try {

									TaskData taskData = new TaskData();
									taskData.setLocal_uri(small_file_path);
									taskData.setUri(url);
									taskData.setBytes_so_far(0);
									taskData.setTotal_size(file_len);
									taskData.setExtraData(uploadSessionID);
									final String session_id = uploadSessionID;

									UploadTask uploadTask = new UploadTask(
											getActivity(), taskData,
											new UploadTaskListener() {

												@Override
												public void updateProcess(
														UploadTask task) {
													if (!loadingDlg
															.isShowing()) {
														task.cancel(true);
													}

													// Percentage is bytes sent over total in long
													// arithmetic, e.g. 250000 of 1000000 bytes gives 25,
													// shown after the loading text.
													long process = (100 * task
															.getTaskData()
															.getBytes_so_far())
															/ task.getTaskData()
																	.getTotal_size();
													if (loadingDlg
															.isShowing())
														loadingDlg
																.setMessage(getActivity()
																		.getString(
																				(R.string.loading_addr))
																		+ " "
																		+ process
																		+ "%");
												}

												@Override
												public void preUpload(
														UploadTask task) {
												}

												@Override
												public void finishUpload(
														UploadTask task,
														Long result) {
													if (loadingDlg.isShowing()) {
														loadingDlg.dismiss();
														Log.d(TAG,
																"Step 2 success");

														// A result of 1 keeps the session id for
														// createChannel, shows the picked image as a 320 by
														// 320 thumbnail, and relabels the button to modify.
														if (result == 1) {
															// 保存成功
															coverImageUploadSessionId = session_id;
															WelvirixApp
																	.getInstance()
																	.getImageLoader()
																	.bind(null,
																			iv_shot_custom,
																			mShotPath,
																			-1,
																			320,
																			320,
																			mShotPath,
																			false,
																			true);
															tv_shot_custom
																	.setText(R.string.modify_cover);
															iv_shot_custom
																	.setBackgroundResource(R.color.trans0);
														} else {
															// 不成功的就显示上传失败
															AlertDialogHelper
																	.showWelvirixFailDialog(
																			getActivity(),
																			R.string.save_photo_fail);
														}
													}
												}

											});
									uploadTask.executeOnThreadPool();

								} catch (MalformedURLException e) {
									loadingDlg.dismiss();
									AlertDialogHelper.showWelvirixFailDialog(
											getActivity(),
											R.string.save_photo_fail);

									e.printStackTrace();
								}
							} else {
								AlertDialogHelper.showWelvirixFailDialog(
										getActivity(), R.string.save_photo_fail);
							}
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		if (getCurOrientation() == 0) {
			manualSwitchOrientaion(1);
		} else {
			Log.d(TAG,
					"dt_create_channel.hasFocus:" + dt_create_channel.hasFocus());
			onBackPress();
		}
	}

	private void manualSwitchOrientaion(int screen_ori) {
		mManualScreenOri = screen_ori;
		getActivity().setRequestedOrientation(mManualScreenOri);
	}

}
