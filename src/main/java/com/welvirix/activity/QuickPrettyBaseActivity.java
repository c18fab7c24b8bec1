/*
 * Trims a video, optionally mutes it or adds music, and then publishes the result; subclasses
 * supply the frame snapshots. The first Vitamio prepare callback fixes the full time range, places
 * the two cut handles and fills the thumbnail strip. From then on, handle and seek-point pixel
 * positions map linearly to milliseconds through mAreaLeft..mAreaRight. Drags move views directly
 * and post debounced handler messages that recompute the cut times. "Next" in the title bar either
 * publishes the file unchanged or queues ffmpeg commands, which run one per finish broadcast. An
 * http URI is first downloaded, and its progress arrives through the same broadcast receiver.
 */
package com.welvirix.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.adapter.SelectMusicAdapter;
import com.welvirix.adapter.VideoAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBarHor;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.SelectMusicDialog;
import com.welvirix.model.VideoGridViewItem;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.TaskUtil;
import com.welvirix.view.component.AutoHideView;
import com.midenor.cloud.model.PeriodTime;
import com.midenor.util.FileUtil;
import com.midenor.util.MyDate;
import com.midenor.util.StringUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;
import com.studioirregular.dragsortgridview.DragSortGridView;
import com.galdetec.download.sqlite.TaskData;

import io.vov.vitamio.FFmpegNativeHelper;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.HashMap;

public abstract class QuickPrettyBaseActivity extends BaseActivity implements
		View.OnClickListener, HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "BasePrettyActivity";
	private int h1W;
	private HorizontalScrollView hs_pretty_videos;
	private RelativeLayout ll_ivgrid;
	private LinearLayout cur_ll_ivgrid;
	private LinearLayout cur_ll_group;

	private ArrayList<LinearLayout> ll_ivgrid_list;
	private ArrayList<LinearLayout> ll_group_list;
	private List<ViewGroup> list;
	private View lastSelectView;
	private View lastClickView;
	private List<ViewGroup> list_del;

	private int h1;
	private int h2;
	private ViewGroup lastHideView;
	private int mToPosition;
	private int curPosition;
	private ViewGroup cl_cen;
	private float screenWidth;
	private RelativeLayout rl_dtvideo_bar;

	private ImageView iv_right_handle;
	private ImageView iv_left_handle;
	private ViewGroup ll_shot_container;
	private ImageView iv_screenshot;
	private ImageView iv_seek_point;
	private ViewGroup rl_title_container;
	private RelativeLayout full_view;
	private ImageView iv_time_bg;
	private ImageView iv_playtime_hl;
	private ImageView iv_time_hl;
	private ImageView iv_cut_save;
	private TextView tv_playtime;
	private TextView tv_orgin_video_info;
	private TextView tv_edit_video_info;

	protected static final boolean isDebug = true;

	private TextView tv_fast_forward_time;
	private boolean isRight = false;
	private LayoutInflater inflater;
	private DragSortGridView tsgridView;
	private TextView tv_cut_lefttime;
	private TextView tv_cut_righttime;

	private ImageView iv_shadow_left;
	private ImageView iv_shadow_right;
	private RelativeLayout rl_image_container;
	private ArrayList<VideoGridViewItem> vgviList;
	private VideoGridViewItem mVideoGridViewItem;
	private VelocityTracker mVelocityTracker;
	private boolean isClearView = false;
	private float density;
	private int videoSizeLargeWidth;
	private String videoSizeParam;
	private int videoSizeSmallWidth;
	private int mHorizontalSpacingSmall;
	private int mHorizontalSpacingLarge;
	private LinearLayout ll_cutright;
	private LinearLayout ll_cutleft;
	private float fZoomBig;
	private int videoSizeSmallHetght;
	private LinearLayout llgroup;
	private int rl_pretty_videosHeight1 = 116;
	private int rl_pretty_videosHeight2 = 0;
	private int GridViewSmallWidth;
	private int videoSizeLargeHeight;
	private int GridViewLargeWidth;
	private boolean isOpen = false;
	private int lastPosition;
	private boolean hasMeasured = false;
	private boolean flag1 = false;
	private boolean isSlide = false;
	private int mDirection = -1;

	private float fZoomSmall;

	/**
	 * Pixel x of the left and right handle centres, captured once in initIvTimeBg; they are the
	 * fixed ends of the pixel-to-time mapping.
	 */
	private int mAreaLeft = 0;
	private int mAreaRight = 0;
	private TextView tv_autohide;
	private LinearLayout ll_autohide;
	private ImageView iv_video_edit_audio;
	private ImageView iv_video_edit_music;
	private TextView tv_timetitle;
	private TextView tv_speed;
	private TitleBarHor mTitleBar;
	private int setDelKey = 0;

	private ImageView iv_music_album;
	private TextView tv_music_title;
	private TextView tv_music_artist;
	private TextView tv_music_duration;
	private ImageView iv_btn_grid;
	private LinearLayout ll_music_meta;
	private ImageView iv_btn_grid2;

	private View gridItemView;
	private int gridViewHeight;
	private int gridViewWidth;
	private String mInputVideoPath;

	/**
	 * Playback tick: handleMessage reposts it every TIMELAPSE_INTERNAL (1000 ms) until
	 * stopUpdateTimelapseTimer removes it.
	 */
	private static final int MSG_UPDATE_TIMELAPSE = 2;
	private static final int TIMELAPSE_INTERNAL = 1000;

	/**
	 * arg1 picks the source: 0 is the left handle, 1 the right handle, any other value the seek
	 * point.
	 */
	private static final int MSG_UPDATE_CUT_TIME = 7;

	private static final int MSG_CLOSE_DELELT_DIALOG = 8;
	private static final int MSG_NEW_DELELT_DIALOG = 9;
	private static final int MSG_SHOW_FAST_FORWARD_TIME = 10;
	private static final int MSG_SHOW_FAST_FORWARD_TIME1 = 11;
	private static final int MSG_SHOW_FAST_FORWARD_TIME2 = 12;
	private static final int MSG_SHOW_FAST_FORWARD_TIME3 = 13;
	private static final int MSG_CLOSE_DELELT_DIALOG_BIG = 14;
	private static final int MSG_NEW_DELELT_DIALOG_BIG = 15;
	private static final int MSG_SHOW_BIG = 16;
	private static final int MSG_SHOW_SMALL = 17;
	private static final int MSG_UPDATE_CUT_RIGHT_TIME = 18;

	/**
	 * Full duration in ms from the first onPrepared; it stays -1 until then, and the size
	 * estimates divide by it.
	 */
	private long mDuration = -1;
	/**
	 * True only between startVideo and pauseVideo; the buffering-end callback resumes playback
	 * only while it is set.
	 */
	private boolean mManaulPlaying = false;

	private EditText dt_video_title = null;

	PeriodTime mSelectedPeriod = null;
	/**
	 * startVideo calls setVideoPath again after a completion, which fires onPrepared again; this
	 * flag limits the range and strip setup to the first prepare.
	 */
	private boolean bFirstTime = true;
	private LinearLayout ll_videoview;

	private View curClickPrettyView = null;
	private View newCurClickPrettyView = null;
	private GestureDetector mGestureDetector;

	/**
	 * Built with this activity as its HandleMessageListener, so the timer and cut messages posted
	 * here arrive at handleMessage below.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Option 0 closes the screen and option 2 starts publishing; any other option does nothing.
	 */
	private TitleBarHor.TitleFunctionRunner runner = new TitleBarHor.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				break;
			case 2:
				// Playback is released here, so isPlayComplete makes a later startVideo reload the
				// path first.
				mVideoView.stopPlayback();
				isPlayComplete = true;

				String uri = mUri;
				// Remote video: download it first, publishing continues once the download completes
				if (uri.startsWith("http://")) {
					mDownloadingDialog = new WelvirixLoadingDialog(
							QuickPrettyBaseActivity.this, R.string.loading);
					mDownloadingDialog.show();
					// Cancelling the loading dialog removes the first download task whose URI
					// matches mUri.
					mDownloadingDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									List<TaskData> list = WelvirixApp
											.getInstance().getDownloadManager()
											.getTaskDatas();
									Iterator<TaskData> iterator = list
											.iterator();
									while (iterator.hasNext()) {
										TaskData taskData = iterator.next();
										String item_uri = taskData.getUri();
										if (item_uri.equals(mUri)) {
											WelvirixApp
													.getInstance()
													.getDownloadManager()
													.deleteTask(
															taskData.get_id());
											break;
										}
									}
								}

							});
					// Every earlier task for this URI is removed and its local file deleted, so
					// the download below starts from nothing; unlike the cancel handler there is
					// no break.
					List<TaskData> list = WelvirixApp.getInstance()
							.getDownloadManager().getTaskDatas();
					Iterator<TaskData> iterator = list.iterator();
					while (iterator.hasNext()) {
						TaskData taskData = iterator.next();
						String item_uri = taskData.getUri();
						if (item_uri.equals(mUri)) {
							WelvirixApp.getInstance().getDownloadManager()
									.deleteTask(taskData.get_id());

							File file = new File(taskData.getLocal_uri());
							if (file.exists()) {
								file.delete();
							}
						}
					}

					Uri download_uri = Uri.parse(uri);
					String filename = download_uri.getLastPathSegment();
					// The result comes back through the taskupdate broadcast, which switches mUri
					// to the local file and calls startPublishVideo.
					TaskUtil.downloadFile(uri, filename, false);

					break;
				} else {
					startPublishVideo();
				}
				break;
			}
		}
	};
	/**
	 * Selected range in milliseconds; each is clamped to the bar range by freshCutTimeLeft or
	 * freshCutTimeRight.
	 */
	private double curleftTime;
	private double curRightTime;
	/**
	 * barStartTime and barEndTime are set to 0 and the duration on the first prepare; both
	 * pixel/time conversions scale over this span.
	 */
	private double barStartTime, barEndTime, iDeltTime;
	private WelvirixLoadingDialog mDownloadingDialog;
	private TaskBroadcastReceiver taskReceiver;
	/**
	 * Last left-cut time a snapshot was requested for, so repeated drag messages at the same time
	 * do not ask again.
	 */
	private double preCutSec = -1;
	private ProgressBar pb_loading;
	private LinearLayout ll_progressbar;
	private LinearLayout ll_buffering;
	private TextView tv_loading;
	private TextView replay_tv_speed;
	private VideoView mVideoView;
	private ImageView replay_iv_center_play;
	private String mUri;
	/**
	 * When set, startVideo calls setVideoPath before seeking, because stopPlayback has released
	 * the player.
	 */
	private boolean isPlayComplete = false;

	private SelectMusicDialog mSelectMusicDialog;
	/**
	 * Filled when the music dialog is dismissed; an empty string means no music, and processVideo
	 * branches on that.
	 */
	private String mSelectMusicPath = "";
	private boolean haveMusic = false;
	private int mPointId;
	/**
	 * Toggled by the audio button; when false, ffmpeg output has the original sound track dropped
	 * or not mixed in.
	 */
	private boolean haveOrigAudio = true;


	/**
	 * The order matters: vgviList must exist before params reads its size, and initView must find
	 * the views that initVideoView's listeners and pauseVideo use. setVideoUri only works after
	 * initVideoView.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.activity_quick_pretty);
		inflater = LayoutInflater.from(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		vgviList = new ArrayList<VideoGridViewItem>();
		mGestureDetector = new GestureDetector(this, mGestureListener);
		params();
		disAbleSwipeBack();
		initView();
		initDialog();
		initVideoView();
		initReciver();



	}

	/**
	 * Listens for ffmpeg step completion and download progress; onDestroy unregisters it.
	 */
	public void initReciver() {
		taskReceiver = new TaskBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galdetec.download.taskupdate");
		filter.addAction("com.welvirix.finishcmd");
		registerReceiver(taskReceiver, filter);
	}

	/**
	 * Formats a ms range as elapsed-time text, e.g. left 65000 and right 130000 give "01:05-02:10"
	 * through DateUtils.formatElapsedTime(65) and (130).
	 */
	private String getDrurationStr(int left, int right) {
		String durStr = "";

		String ileft = DateUtils.formatElapsedTime(left / 1000);
		String iright = DateUtils.formatElapsedTime(right / 1000);
		durStr = ileft + "-" + iright;
		return durStr;
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * mUri is also the ffmpeg input, the source for size estimates and the key used to match
	 * download tasks.
	 */
	protected void setVideoUri(String uri) {
		mUri = uri;

		mVideoView.setVideoPath(uri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The video is paused and the timer stopped before the player is released, so no tick
		// touches a released VideoView.
		pauseVideo();
		stopUpdateTimelapseTimer();
		mVideoView.stopPlayback();
		isPlayComplete = true;

		unregisterReceiver(taskReceiver);

	}

	private void initVideoView() {
		mVideoView = (VideoView) findViewById(R.id.replay_surface);
		// Vitamio renders frames in RGB565.
		mVideoView.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);





		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.d(TAG,
								"onPrepared.Get Duration:" + mp.getDuration());

						if (bFirstTime) {
							// Shows the first frame as a still until playback starts.
							getSnapshot(iv_screenshot, 0);

							mDuration = mp.getDuration();
							int getScreenWidth = getWindowManager()
									.getDefaultDisplay().getWidth();

							bFirstTime = false;

							barEndTime = mp.getDuration();
							barStartTime = 0;

							curleftTime = barStartTime;
							curRightTime = barEndTime;

							pauseVideo();
							// initCutTime must run before loadVideoShots: it sets mAreaLeft and
							// mAreaRight, which size the thumbnail strip.
							initCutTime();
							loadVideoShots(mp.getVideoWidth(),
									mp.getVideoHeight());

							// mDialog is created in initDialog; it is dismissed here once the
							// video is ready.
							mDialog.dismiss();
							ll_progressbar.setVisibility(View.GONE);

							// The preview box is scaled to screen width at the video's aspect
							// ratio, e.g. 1080 px wide with a 1920x1080 video gives 1080*1080/1920
							// = 607 px.
							ViewGroup.LayoutParams params = cl_cen
									.getLayoutParams();
							params.height = getScreenWidth * mp.getVideoHeight()
									/ mp.getVideoWidth();
							cl_cen.setLayoutParams(params);

							// The edited-video line starts out equal to the original, because the
							// whole range is selected.
							tv_orgin_video_info.setText(String.format(
									Locale.getDefault(),
									getString(R.string.origin_video_info),
									StringUtil.getDuration(mp.getDuration()),
									StringUtil.getShortSizeString(new File(
											mUri).length())));
							tv_edit_video_info.setText(tv_orgin_video_info
									.getText());

							// Once a seek lands, the current-time label is shown again.
							mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

								@Override
								public void onSeekComplete(MediaPlayer mp) {
									mp.getDuration();
									tv_playtime.setVisibility(View.VISIBLE);

									Log.d(TAG, "onSeekComplete");

								}
							});

						}

					}
				});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the video pauses it; returning false lets the event continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pauseVideo();
				}
				return false;
			}
		});

		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// When buffering starts, playback is paused and the spinner shown; when it ends,
				// playback resumes only if the user had started it.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mVideoView.pause();
					ll_buffering.setVisibility(View.VISIBLE);

				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					Log.d(TAG,
							"MediaPlayer.MEDIA_INFO_BUFFERING_END 2..............");

					ll_buffering.setVisibility(View.INVISIBLE);
					if (mManaulPlaying == true) {
						mVideoView.start();
					}

				}
				return false;
			}
		});
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// The next startVideo then reloads the path before seeking.
						isPlayComplete = true;
					}
				});
	}

	/**
	 * Returns the UI to its paused state: play button and snapshot visible, cursor label hidden,
	 * tick timer stopped.
	 */
	private void pauseVideo() {
		replay_iv_center_play.setVisibility(View.VISIBLE);
		mVideoView.pause();
		ll_buffering.setVisibility(View.INVISIBLE);
		stopUpdateTimelapseTimer();

		iv_screenshot.setVisibility(View.VISIBLE);
		iv_playtime_hl.setVisibility(View.GONE);
		tv_playtime.setVisibility(View.GONE);

		mManaulPlaying = false;
	}

	/**
	 * Starts from the seek point unless it is within 2 s of the right cut, then from the left cut;
	 * e.g. right 60000 with seek 59000 gives 1000 < 2000, so playback starts at curleftTime. The
	 * tick in handleMessage stops it at curRightTime.
	 */
	private void startVideo() {
		iv_screenshot.setVisibility(View.GONE);
		replay_iv_center_play.setVisibility(View.INVISIBLE);
		ll_buffering.setVisibility(View.VISIBLE);
		replay_tv_speed.setText("");
		tv_loading.setText("");

		long curSeekTime = CutViewPosToTime(iv_seek_point);


		if (isPlayComplete) {
			mVideoView.setVideoPath(mUri);

			if (!(curRightTime - curSeekTime < 2000)) {
				mVideoView.seekTo((int) curSeekTime);
			} else {
				mVideoView.seekTo((int) curleftTime);
			}

			isPlayComplete = false;
			mVideoView.start();
		} else {

			if (!(curRightTime - curSeekTime < 2000)) {
				mVideoView.seekTo((int) curSeekTime);
			} else {
				mVideoView.seekTo((int) curleftTime);
			}

			mVideoView.start();
		}

		startUpdateTimelapseTimer();

		mManaulPlaying = true;
	}

	private void initDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(true);

		// On dismiss the chosen path is read back from the dialog's adapter, and the music icon
		// reflects whether one was picked.
		mSelectMusicDialog = new SelectMusicDialog(getActivity());
		mSelectMusicDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						mSelectMusicPath = ((SelectMusicAdapter) mSelectMusicDialog
								.getSelectMusicListBar().getAdapter())
								.getSelectMusicPath();
						haveMusic = !mSelectMusicPath.equals("");
						if (haveMusic) {
							iv_video_edit_music
									.setImageResource(R.drawable.p_video_edit_music_have);
						} else {
							iv_video_edit_music
									.setImageResource(R.drawable.p_video_edit_music_no);
						}
					}
				});
	}

	private ProgressDialog mDialog;

	/**
	 * Builds the ffmpeg command queue for crop, mute or music and starts it. The crop output name
	 * holds the current time and the range in whole seconds, e.g. left 5000 and right 65000 give
	 * "_5-65.mp4". The crop command gets its start and length as dates from MyDate and the length
	 * in seconds.
	 */
	public void processVideo() {
		showLoadingDialog(R.string.video_edit_crop);

		String rootPath = FileUtil.getVideoProcessDir(this);
		FFmpegNativeHelper mFFmpegHelper = FFmpegNativeHelper.getInstance();

		String outputPath1 = rootPath
				+ "/"
				+ String.format(MyDate.getCurTime() + "_%d-%d.mp4",
						(int) curleftTime / 1000, (int) curRightTime / 1000);

		String cmdStr = mFFmpegHelper.getCropVideoCmd(getActivity(), mUri,
				outputPath1, MyDate.convertSencondToDate((long) curleftTime
						/ 1000),
				MyDate.convertSencondToDate((long) (curRightTime - curleftTime)
						/ 1000), (int) (curRightTime - curleftTime) / 1000);
		String inputPath = mUri;
		List<Integer> cmdList = new ArrayList<Integer>();
		cmdQueue = new LinkedList<String>();

		// When the full range is kept, nothing is cropped and the music step reads the original
		// file.
		if (curleftTime == barStartTime && curRightTime == barEndTime) {
			inputPath = mUri;
		} else {
			cmdQueue.offer(cmdStr);
			inputPath = outputPath1;
		}

		// Without music the crop output is final. processVideo is reached only when a crop, music
		// or muting is needed. Muting without music crops the kept range with no audio (-an), so
		// outputPath1 is produced in each case.
		if (mSelectMusicPath.equals("")) {
			mOutputPath = outputPath1;
			if (!haveOrigAudio) {
				cmdQueue.clear();
				cmdQueue.offer(cmdStr.replace("-acodec copy", "-an"));
			}
		} else {
			// With music the final file is a second output; cmd_vedio_add_music appends its
			// commands to the same queue after any crop, reading from inputPath.
			String outputPath2 = rootPath + "/" + MyDate.getCurTime() + ".mp4";
			mOutputPath = outputPath2;

			mFFmpegHelper.cmd_vedio_add_music(cmdQueue, haveOrigAudio,
					mSelectMusicPath, inputPath, outputPath2,
					FileUtil.getCacheDir(getActivity()), cmdList,
					(int) (curRightTime - curleftTime) / 1000);
		}

		runCmd();

	}

	/**
	 * Created fresh by each processVideo call; runCmd and the finish broadcast consume it.
	 */
	private Queue<String> cmdQueue;
	private String mOutputPath;

	/**
	 * Runs queued ffmpeg commands one at a time. Each "com.welvirix.finishcmd" broadcast calls this
	 * again for the next one. When the queue is empty, the result is published if the output file
	 * exists, and the activity finishes. cmdQueue is created by processVideo.
	 */
	public void runCmd() {
		// poll gives null once the queue is empty, which leads to the publish step.
		String cmdStr = cmdQueue.poll();
		if (cmdStr != null) {
			FFmpegNativeHelper.getInstance().startService(getActivity(),
					cmdStr);
		} else {
			hideLoadingDialog();
			// If the output file is not there, the dialog is hidden and the activity stays open.
			File file = new File(mOutputPath);
			if (file.exists()) {
				hideLoadingDialog();
				new LocalFileEdition().publishVideo(getActivity(), new File(
						mOutputPath), -1, -1, "", null);

				finish();
			}
		}
	}

	/**
	 * Null or empty paths are ignored, and a file that does not exist is left alone.
	 */
	public void deleteCacheVideo(String path) {
		if (path == null || path.equals("")) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Lays out the highlight, the save button and both shadows from the handle centres through
	 * layout params, so the positions survive the next layout pass. E.g. centres 100 and 500 on a
	 * 1080 px screen give highlight 100..500, left shadow 0..100, right shadow 500..1080.
	 */
	private void refreshCutSaveViewPos() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int time_pos_left = getCenterPoint(ll_cutleft);
		int time_pos_right = getCenterPoint(ll_cutright);

		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) iv_time_hl
				.getLayoutParams();
		lp3.leftMargin = time_pos_left;
		lp3.width = time_pos_right - time_pos_left;
		iv_time_hl.setLayoutParams(lp3);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) iv_cut_save
				.getLayoutParams();
		lp2.leftMargin = time_pos_left;
		lp2.width = time_pos_right - time_pos_left;
		iv_cut_save.setLayoutParams(lp2);

		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) iv_shadow_left
				.getLayoutParams();
		lp4.leftMargin = 0;
		lp4.width = time_pos_left;
		iv_shadow_left.setLayoutParams(lp4);

		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) iv_shadow_right
				.getLayoutParams();
		lp5.leftMargin = time_pos_right;
		lp5.width = screenWidth - time_pos_right;
		iv_shadow_right.setLayoutParams(lp5);
	}

	/**
	 * Per-frame drag version: it calls layout() directly for speed. The next layout pass restores
	 * the layout params, which is why ACTION_UP calls refreshCutSaveViewPos.
	 */
	private void updateCutSaveViewPos() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int time_pos_left = getCenterPoint(ll_cutleft);
		int time_pos_right = getCenterPoint(ll_cutright);

		iv_time_hl.layout(time_pos_left,
				iv_time_hl.getTop(), time_pos_right, iv_time_hl.getBottom());


		iv_cut_save.layout(time_pos_left,
				iv_cut_save.getTop(), time_pos_right, iv_cut_save.getBottom());

		iv_shadow_right.layout(time_pos_right, iv_shadow_right.getTop(),
				screenWidth, iv_shadow_right.getBottom());
		iv_shadow_left.layout(0, iv_shadow_left.getTop(), time_pos_left,
				iv_shadow_left.getBottom());
	}

	/**
	 * Estimates the trimmed size in proportion to time, e.g. a 100 MB file of 120000 ms cut to
	 * 30000 ms shows "~25 MB"-style text; mDuration must already be set.
	 */
	private void updateCutDurationStr() {
		double curTime = curRightTime - curleftTime;
		String edit_video_str = String.format(Locale.getDefault(),
				getString(R.string.origin_video_info),
				"~" + StringUtil.getDuration((long) curTime),
				"~"
						+ StringUtil.getShortSizeString((long) (new File(mUri)
								.length() * curTime / mDuration)));
		tv_edit_video_info.setText(edit_video_str);
	}

	private int getCenterPoint(View view) {
		return view.getLeft() + (int) (view.getWidth() / 2);
	}

	private void freshCutTimeLeft() {
		freshCutTimeLeft(true);
	}

	/**
	 * Clamps the left time to barStartTime before showing it as elapsed seconds.
	 */
	private void freshCutTimeLeft(boolean freshImage) {
		if (curleftTime < barStartTime) {
			curleftTime = barStartTime;
		}
		String strLeftTime = DateUtils.formatElapsedTime((int) curleftTime / 1000);
		tv_cut_lefttime.setText(strLeftTime);
	}

	private void freshCutTimeRight() {
		freshCutTimeRight(true);
	}

	/**
	 * Clamps the right time to barEndTime before display.
	 */
	private void freshCutTimeRight(boolean freshImage) {
		if (curRightTime > barEndTime) {
			curRightTime = barEndTime;
		}
		String strRightTime = DateUtils.formatElapsedTime((int) curRightTime / 1000);
		tv_cut_righttime.setText(strRightTime);
	}

	/**
	 * Writes the final margin and width at once, then animates from the old place and size. The
	 * translate starts at the old left offset, and the scale runs from old/new width to 1, e.g.
	 * 200 px to 400 px scales from 0.5. fillAfter false leaves the view at its new layout.
	 */
	private void viewMoveAndScaleH(View view, double pos, int newSize) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.setMargins((int) pos, 0, 0, 0);

		float oldSize = view.getWidth();
		float scale = oldSize / newSize;
		lp.width = newSize;
		view.setLayoutParams(lp);

		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, (float) (-(pos - view.getLeft())),
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);

		ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1, 1, 1);

		scaleAnimation.setDuration(500);
		translateAnimation.setDuration(500);
		animation.addAnimation(scaleAnimation);
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(false);
		view.startAnimation(animation);
	}

	/**
	 * Slides the view by x,y while fading it out over 500 ms; because fillAfter is false, it shows
	 * at its layout position again afterwards.
	 */
	private void viewMoveBy(View view, int x, int y) {
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, x,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y);
		translateAnimation.setDuration(500);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(500);

		animation.addAnimation(translateAnimation);
		animation.addAnimation(alphaAnimation);

		animation.setFillAfter(false);

		view.startAnimation(animation);
	}

	/**
	 * Same as viewMoveAndScaleH without the width change: new margin now, then a 500 ms slide from
	 * the old left.
	 */
	private void viewMoveH(View view, double pos) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.setMargins((int) pos, 0, 0, 0);

		view.setLayoutParams(lp);

		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, (float) (-(pos - view.getLeft())),
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);

		translateAnimation.setDuration(500);

		animation.addAnimation(translateAnimation);

		animation.setFillAfter(false);

		view.startAnimation(animation);
	}

	protected void setVideoTitle(String title) {
		if (dt_video_title != null)
			dt_video_title.setText(title);
	}

	protected String getVideoTitle() {
		return dt_video_title.getText().toString();
	}

	/**
	 * The cut handles and save button start invisible; initCutTime shows them after the first
	 * prepare.
	 */
	private void initView() {
		cl_cen = (ViewGroup) findViewById(R.id.cl_cen);
		tv_orgin_video_info = (TextView) findViewById(R.id.tv_orgin_video_info);
		tv_edit_video_info = (TextView) findViewById(R.id.tv_edit_video_info);
		iv_shadow_left = (ImageView) findViewById(R.id.iv_shadow_left);
		iv_shadow_right = (ImageView) findViewById(R.id.iv_shadow_right);
		ll_shot_container = (ViewGroup) findViewById(R.id.ll_shot_container);
		tv_cut_righttime = (TextView) findViewById(R.id.tv_cut_righttime);
		hs_pretty_videos = (HorizontalScrollView) findViewById(R.id.hs_pretty_videos);
		tv_cut_lefttime = (TextView) findViewById(R.id.tv_cut_lefttime);
		rl_image_container = (RelativeLayout) findViewById(R.id.rl_image_container);
		replay_iv_center_play = (ImageView) findViewById(R.id.replay_iv_center_play);

		rl_dtvideo_bar = (RelativeLayout) findViewById(R.id.rl_dtvideo_bar);

		pb_loading = (ProgressBar) findViewById(R.id.replay_pb_loading);
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		tv_loading = (TextView) findViewById(R.id.replay_tv_loading);
		replay_tv_speed = (TextView) findViewById(R.id.replay_tv_speed);
		ll_buffering = (LinearLayout) findViewById(R.id.ll_buffering);
		ll_cutleft = (LinearLayout) findViewById(R.id.ll_cutleft);
		ll_cutright = (LinearLayout) findViewById(R.id.ll_cutright);
		iv_video_edit_music = (ImageView) findViewById(R.id.iv_video_edit_music);
		iv_video_edit_audio = (ImageView) findViewById(R.id.iv_video_edit_audio);
		iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
		list_del = new ArrayList<ViewGroup>();
		tv_fast_forward_time = (TextView) findViewById(R.id.tv_fast_forward_time);
		list = new ArrayList<ViewGroup>();
		ll_group_list = new ArrayList<LinearLayout>();
		ll_ivgrid_list = new ArrayList<LinearLayout>();
		mTextViewBinding = new HashMap<Integer, TextView>();
		iv_cut_save = (ImageView) findViewById(R.id.iv_cut_save);
		iv_time_hl = (ImageView) findViewById(R.id.iv_time_hl);
		iv_time_bg = (ImageView) findViewById(R.id.iv_time_bg);

		iv_playtime_hl = (ImageView) findViewById(R.id.iv_playtime_hl);
		tv_playtime = (TextView) findViewById(R.id.tv_playtime);
		full_view = (RelativeLayout) findViewById(R.id.full_view);
		rl_title_container = (RelativeLayout) findViewById(R.id.rl_title_container);
		iv_seek_point = (ImageView) findViewById(R.id.iv_seek_point);
		ll_videoview = (LinearLayout) findViewById(R.id.ll_videoview);
		iv_left_handle = (ImageView) findViewById(R.id.iv_left_handle);
		iv_right_handle = (ImageView) findViewById(R.id.iv_right_handle);


		ll_cutleft.setOnTouchListener(tvCutTouch);
		ll_cutright.setOnTouchListener(tvCutTouch);
		iv_cut_save.setOnClickListener(this);
		iv_video_edit_music.setOnClickListener(this);
		iv_video_edit_audio.setOnClickListener(this);
		full_view.setOnClickListener(this);
		ll_cutleft.setVisibility(View.INVISIBLE);
		ll_cutright.setVisibility(View.INVISIBLE);
		iv_cut_save.setVisibility(View.INVISIBLE);
		replay_iv_center_play.setVisibility(View.INVISIBLE);

		replay_iv_center_play.setOnClickListener(this);
		mTitleBar = new TitleBarHor();
		mTitleBar.attachTitleBar(rl_title_container);

		mTitleBar.setLeftIconRes(R.drawable.sl_pretty_title_round_back);
		mTitleBar.setTitle("", false);
		mTitleBar.setRightIconRes(R.color.trans0);

		mTitleBar.setPrettyVideosHor(new TextView(this));
		mTitleBar.setRightText(R.string.next,
				R.drawable.sl_pretty_title_round_next);
		mTitleBar.setTitleBarRunner(runner);

		// The step-one guide image is shown once, only in debug builds, and the preference flag
		// then stops it from showing again.
		if (ActivityUtil.isDebugVersion()
				&& PreferenceUtil.getBoolean(
						"first_use_video_pretty_step1",
						true)) {
			step();
			PreferenceUtil.putBoolean(
					"first_use_video_pretty_step1", false);
		}
		tv_orgin_video_info.setText("");
		tv_edit_video_info.setText("");


		// The seek point is dragged by ivSeekPointTouch within the handles.
		iv_seek_point.setOnTouchListener(ivSeekPointTouch);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The size text is an estimate proportional to the kept duration; it is passed only on the
	 * direct-publish path.
	 */
	private void startPublishVideo() {
		String sizeStr = "";

		sizeStr = "~"
				+ StringUtil.getShortSizeString((long) (new File(mUri)
						.length() * (curRightTime - curleftTime) / mDuration));

		// With the full range kept, no music selected and the original audio on, the original file
		// is published as it is, without ffmpeg.
		if (curleftTime == barStartTime && curRightTime == barEndTime
				&& !haveMusic && haveOrigAudio) {
			new LocalFileEdition().publishVideo(getActivity(), new File(mUri),
					-1, -1, sizeStr, null);

		} else {
			processVideo();
		}
	}

	private void trimVideoInBackground1() {
	}

	/**
	 * A null albumPath shows the p_album_bg placeholder; otherwise the image loader binds the art
	 * at 640x640 with that placeholder.
	 */
	protected void setMusicInfo(String albumPath, String song, String artist,
			String duration) {
		ll_music_meta.setVisibility(View.VISIBLE);
		if (albumPath == null) {
			iv_music_album.setImageResource(R.drawable.p_album_bg);
		} else {
			WelvirixApp.getInstance()
					.getImageLoader()
					.bind(null, iv_music_album, albumPath,
							R.drawable.p_album_bg, 640, 640,
							song + artist + duration, false, true);
		}
		tv_music_title.setText(song);
		tv_music_artist.setText(artist);
		tv_music_duration.setText(duration);
	}


	/**
	 * The right handle is switched from ALIGN_PARENT_RIGHT to an explicit leftMargin equal to its
	 * current left, because drags and ACTION_UP work through leftMargin.
	 */
	private void initCutTime() {
		ll_cutleft.setVisibility(View.VISIBLE);
		ll_cutright.setVisibility(View.VISIBLE);
		iv_cut_save.setVisibility(View.VISIBLE);

		freshCutTimeLeft();
		freshCutTimeRight();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_cutright
				.getLayoutParams();
		params.leftMargin = ll_cutright.getLeft();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		ll_cutright.setLayoutParams(params);

		refreshCutSaveViewPos();

		initIvTimeBg();
	}


	/**
	 * The handle centres at setup become the fixed pixel ends of the time bar; after this, moving
	 * the handles never changes them.
	 */
	private void initIvTimeBg() {
		int time_pos_left2 = getCenterPoint(ll_cutleft);
		int time_pos_right2 = getCenterPoint(ll_cutright);

		mAreaLeft = time_pos_left2;
		mAreaRight = time_pos_right2;
	}

	/**
	 * Removing first keeps at most one tick pending however often playback starts.
	 */
	private void startUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
				TIMELAPSE_INTERNAL);
	}

	private void stopUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
	}

	@Override
	public void onClick(View view) {
		// Every click, handled or not, ends in clearLastSelected below.
		switch (view.getId()) {

		case R.id.replay_iv_center_play:
			startVideo();
			break;

		case R.id.iv_video_edit_audio:
			// Toggles the original sound track and tells the user; processVideo reads
			// haveOrigAudio.
			if (haveOrigAudio) {
				iv_video_edit_audio.setImageResource(R.drawable.p_video_edit_audio_no);
				haveOrigAudio = false;
				AlertDialogHelper.showWelvirixHintDialog(getActivity(),
						R.string.cut_video_close_audio);
			} else {
				iv_video_edit_audio
						.setImageResource(R.drawable.p_video_edit_audio_have);
				AlertDialogHelper.showWelvirixHintDialog(getActivity(),
						R.string.cut_video_open_audio);
				haveOrigAudio = true;
			}

			break;

		case R.id.iv_video_edit_music:
			mSelectMusicDialog.show();
			break;

		case R.id.iv_del_pretty:
			if (curClickPrettyView != null) {
				curClickPrettyView = null;
			}
			break;

		}

		clearLastSelected();

	}


	/**
	 * Runs a nineoldandroids ObjectAnimator on the wrapper's "height" property up to the given
	 * height.
	 */
	private void performAnimate(View v, int height, int duration) {
		ViewWrapper wrapper = new ViewWrapper(v);

		ObjectAnimator.ofInt(wrapper, "height", height)
				.setDuration(duration).start();
	}

	private void getLayoutParams(ViewGroup v) {
		System.out.println(v.getLayoutParams().width + "/"
				+ v.getLayoutParams().height);
	}

	/**
	 * Turns dp sizes into pixels, e.g. density 2 gives small 180 px and large 400 px, zoom factors
	 * 0.45 and about 2.22, and spacing 20 and 40 px. The grid widths scale with vgviList.size(),
	 * which is 0 when onCreate calls this.
	 */
	private void params() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		videoSizeSmallWidth = (int) (90 * density);
		videoSizeLargeWidth = (int) (200 * density);
		GridViewSmallWidth = (int) ((vgviList.size() * 100) * density);
		GridViewLargeWidth = (int) ((vgviList.size() * 220) * density);
		fZoomBig = ((float) videoSizeSmallWidth / videoSizeLargeWidth);
		fZoomSmall = ((float) videoSizeLargeWidth / videoSizeSmallWidth);
		videoSizeSmallHetght = videoSizeSmallWidth;
		videoSizeLargeHeight = videoSizeLargeWidth;
		mHorizontalSpacingSmall = (int) (10 * density);
		mHorizontalSpacingLarge = mHorizontalSpacingSmall * 2;
		videoSizeParam = videoSizeSmallWidth + "," + videoSizeSmallHetght + ","
				+ videoSizeLargeWidth + "," + videoSizeLargeHeight;
	}

	/**
	 * Hides the last revealed delete view and clears every selection, including the time
	 * highlight.
	 */
	private void clearLastSelected() {
		if (lastHideView != null) {
			lastHideView.setVisibility(View.GONE);
		}
		lastHideView = null;
		if (lastSelectView != null) {
			lastSelectView.setSelected(false);
		}
		lastSelectView = null;
		clearSelectPrettyView();

	}

	private void clearSelectPrettyView() {
		iv_time_hl.setSelected(false);
		if (curClickPrettyView != null) {
			curClickPrettyView.setSelected(false);
		}
		curClickPrettyView = null;
		if (newCurClickPrettyView != null) {
			newCurClickPrettyView.setSelected(false);
		}
		newCurClickPrettyView = null;

		if (lastSelectView != null) {
			lastSelectView.setSelected(false);
		}
	}

	/**
	 * Fills the strip between the handle centres with thumbnails that are as tall as iv_cut_save
	 * and keep the video's aspect. E.g. an 800 px span, height 60 and 16:9 video give width 106,
	 * 800/106 = 7 steps, so a 70000 ms clip gets 8 thumbs every 10000 ms. Times above the duration
	 * are pulled back, and each is scaled by 1000 for createThumb.
	 */
	private void loadVideoShots(int mVideoWidth, int mVideoHeight) {
		int iv_height = iv_cut_save.getHeight();
		int iv_width = iv_height * mVideoWidth / mVideoHeight;

		ll_shot_container.removeAllViews();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_shot_container
				.getLayoutParams();
		params.leftMargin = mAreaLeft;
		params.width = mAreaRight - mAreaLeft;
		ll_shot_container.setLayoutParams(params);

		VideoThumbCreator creator = new VideoThumbCreator(this, mUri);
		long cutTime = mDuration / ((mAreaRight - mAreaLeft) / iv_width);
		for (int i = 0; i < (mAreaRight - mAreaLeft) / iv_width + 1; i++) {
			ImageView shot = new ImageView(this);
			ll_shot_container.addView(shot, iv_width, iv_height);

			long time = i * cutTime;
			if (time > mDuration) {
				time = mDuration - 1;
			}

			time = time * 1000;

			creator.createThumb(shot, time, iv_width, iv_height, null);
		}
	}

	/**
	 * Makes the view visible and black at the given alpha, then animates its height to height +
	 * 50.
	 */
	private void bgAna(View v, int height, float value, int duration) {
		v.setBackgroundColor(getResources().getColor(R.color.black));
		v.setVisibility(View.VISIBLE);
		v.setAlpha(value);
		performAnimate(v, height + 50, duration);
	}

	/**
	 * A tap on the overlay image removes it and hides its container.
	 */
	private void step() {
		ImageView ima = new ImageView(getApplicationContext());
		ima.setBackgroundResource(R.drawable.p_pretty_step1);
		rl_image_container.addView(ima);
		ima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_image_container.removeAllViews();
				rl_image_container.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Vertical drags toggle isSlide: d is current minus down y, so it is positive when the finger
	 * moves down. The delayed MSG_SHOW_BIG or MSG_SHOW_SMALL flips isSlide back after 800 ms.
	 */
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

		int i = 0;

		@Override
		public boolean onDown(MotionEvent e) {
			i = 0;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent RealtimeLocation,
				MotionEvent CurrentLocation, float DistanceX, float DistanceY) {

			float d = CurrentLocation.getY() - RealtimeLocation.getY();

			System.out.println("d=====" + d);
			if (isOpen && d < 0) {
				if (isSlide) {
					isSlide = false;

					mHandler.sendEmptyMessageDelayed(MSG_SHOW_SMALL, 800);

				}
			} else if (!isOpen && d > 0) {
				if (!isSlide) {
					isSlide = true;
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_BIG, 800);
				}
			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

	};

	/**
	 * Passes touches to the gesture detector; returning false leaves the view's own handling in
	 * place.
	 */
	private View.OnTouchListener drawerTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
			return false;
		}
	};

	/**
	 * Selects a grid clip, reveals its delete control when not open, and moves the cut handles to
	 * the clip's period. Tapping the selected item again deselects it and returns early.
	 */
	private AdapterView.OnItemClickListener gridviewClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			mVideoGridViewItem = vgviList.get(position);
			VideoAdapter.SELECTED = position;
			newCurClickPrettyView = view;
			curPosition = position;
			ll_ivgrid = (RelativeLayout) view.findViewById(R.id.ll_ivgrid);
			ll_autohide = (LinearLayout) view.findViewById(R.id.ll_autohide);
			tv_timetitle = (TextView) view
					.findViewById(R.id.tv_pretty_itemtitle);

			// Switching to another item unselects the previous one and shows its title again.
			if (lastPosition != position && lastSelectView != null) {
				lastSelectView.setSelected(false);
				lastClickView.setVisibility(View.VISIBLE);
				if (!isOpen) {
					lastHideView.setVisibility(View.GONE);
				}
			} else if (lastSelectView != null && lastSelectView.isSelected()) {
				// Clicking the selected item again deselects it
				lastSelectView.setSelected(false);
				if (!isOpen) {
					lastHideView.setVisibility(View.GONE);
				}
				tv_timetitle.setVisibility(View.VISIBLE);
				clearSelectPrettyView();
				newCurClickPrettyView = null;
				return;
			}

			if (!isOpen) {
				tv_timetitle.setVisibility(View.GONE);
				ll_autohide.removeAllViews();
				tv_autohide = new AutoHideView(QuickPrettyBaseActivity.this);
				tv_autohide.setBackgroundResource(R.drawable.p_pretty_delete);
				tv_autohide.setTextColor(getResources().getColor(
						R.color.white));
				tv_autohide.setGravity(Gravity.CENTER);
				tv_autohide.setText(R.string.delete);
				tv_autohide.setVisibility(View.VISIBLE);
				tv_autohide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The click listener removes the index captured when the item was
							// tapped; any exception from remove is caught and printed.
							vgviList.remove(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
						clearSelectPrettyView();
						ll_ivgrid.setSelected(false);
					}
				});
				ll_autohide.addView(tv_autohide);
				ll_autohide.setGravity(Gravity.CENTER);
				ll_autohide.setVisibility(View.VISIBLE);
			}

			ll_ivgrid.setSelected(true);
			lastSelectView = ll_ivgrid;
			lastHideView = ll_autohide;
			lastClickView = tv_timetitle;
			lastPosition = position;

			PeriodTime time = mVideoGridViewItem.getTime();
			iv_time_hl.setSelected(true);
			// Items without a period keep the current cut range.
			if (time != null) {
				movToClip((int) time.start, (int) time.end);
			}
		}
	};


	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// While playing, each tick moves the cursor and stops at the right cut. Playback is
		// released and marked complete, so the next start reloads the path. The tick is reposted
		// even when paused.
		case MSG_UPDATE_TIMELAPSE:
			if (mVideoView.isPlaying()) {
				updatePlayCursor();

				if (mVideoView.getCurrentPosition() >= curRightTime) {
					pauseVideo();
					mVideoView.stopPlayback();
					isPlayComplete = true;
				}

			}

			Log.d(TAG, "curPos:" + mVideoView.getCurrentPosition() + ";Per:"
					+ mVideoView.getBufferPercentage());

			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
					TIMELAPSE_INTERNAL);

			break;
		// Times are read from view positions when the message is handled, not when it was posted,
		// so the debounce still uses the latest drag.
		case MSG_UPDATE_CUT_TIME:
			Log.d(TAG, "MSG_UPDATE_CUT_TIME");
			if (msg.arg1 == 0) {
				curleftTime = CutViewPosToTime(ll_cutleft);
				freshCutTimeLeft();
				updateCutDurationStr();

				// A snapshot is requested only when the left time has changed since the last one.
				if (curleftTime != preCutSec) {
					preCutSec = curleftTime;
					getSnapshot(iv_screenshot, (int) curleftTime);
				}
			} else if (msg.arg1 == 1) {
				curRightTime = CutViewPosToTime(ll_cutright);
				updateCutDurationStr();
				freshCutTimeRight();
			} else {
				long seekTime = CutViewPosToTime(iv_seek_point);
				// The seek-point snapshot is skipped when the seek time equals the left cut time.
				if (curleftTime != seekTime) {
					preCutSec = seekTime;
					getSnapshot(iv_screenshot, (int) seekTime);
				}
			}
			break;

		case MSG_CLOSE_DELELT_DIALOG_BIG:
			Iterator<ViewGroup> it2 = list_del.iterator();
			while (it2.hasNext())
			{
				ViewGroup v = it2.next();
				v.setVisibility(View.INVISIBLE);
			}
			// Both close cases clear list_del and reset setDelKey only after setDelKey goes above
			// 100.
			if (setDelKey > 100) {
				list_del.clear();
				setDelKey = 0;
			}
			break;

		case MSG_CLOSE_DELELT_DIALOG:
			Iterator<ViewGroup> it = list_del.iterator();
			while (it.hasNext())
			{
				ViewGroup v = it.next();
				v.removeAllViews();
			}
			if (setDelKey > 100) {
				list_del.clear();
				setDelKey = 0;
			}

			break;
		case MSG_SHOW_FAST_FORWARD_TIME1:
			cur_ll_group.setVisibility(View.VISIBLE);
			break;
		case MSG_SHOW_BIG:
			isSlide = false;
			break;
		case MSG_SHOW_SMALL:
			isSlide = true;
			break;
		case MSG_UPDATE_CUT_RIGHT_TIME:
			curRightTime = CutViewPosToTime(ll_cutright);
			freshCutTimeRight();
			break;
		}
	}

	/**
	 * Places the cursor in proportion to playback, e.g. area 100..900 at 30000 of 120000 ms gives
	 * playWidth 200 and leftMargin 300 minus half the cursor width. A width below 0 or beyond the
	 * screen is reset to 0.
	 */
	private void updatePlayCursor() {
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) iv_seek_point
				.getLayoutParams();

		int durationWidth = mAreaRight - mAreaLeft;

		long curPos = mVideoView.getCurrentPosition();
		int playWidth = (int) (durationWidth * curPos / mVideoView
				.getDuration());

		
		if (playWidth < 0 || playWidth > screenWidth) {
			playWidth = 0;
		}

		lp3.leftMargin = mAreaLeft + playWidth - iv_seek_point.getWidth() / 2;
		iv_seek_point.setLayoutParams(lp3);
		
		Log.d(TAG, "leftMargin:" + lp3.leftMargin);

		tv_playtime.setText(DateUtils.formatElapsedTime((int) curPos / 1000));
		tv_playtime.setVisibility(View.VISIBLE);
	}

	/**
	 * Linear time to pixel conversion, e.g. bar 0..120000 ms over area 100..900 gives 30000 -> 100
	 * + 30000*800/120000 = 300.
	 */
	private int timeToCutViewPos(int time) {
		int result = (int) (mAreaLeft + (time - barStartTime)
				* (mAreaRight - mAreaLeft) / (barEndTime - barStartTime));

		return result;
	}

	/**
	 * Inverse of timeToCutViewPos using the view's centre, e.g. centre 500 over area 100..900 and
	 * bar 0..120000 gives 60000 ms.
	 */
	private int CutViewPosToTime(View view) {
		int result = (int) (barStartTime + (barEndTime - barStartTime)
				* (getCenterPoint(view) - mAreaLeft) / (mAreaRight - mAreaLeft));
		return result;
	}

	/**
	 * Tapping a selected view clears the selection and posts the close message for the current
	 * mode. Tapping another view moves the selection to it and jumps the handles to the PeriodTime
	 * in its tag.
	 */
	private View.OnClickListener onclickPretty = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.isSelected()) {
				clearSelectPrettyView();
				if (isOpen) {
					mHandler.sendEmptyMessage(MSG_CLOSE_DELELT_DIALOG_BIG);
				} else {
					mHandler.sendEmptyMessage(MSG_CLOSE_DELELT_DIALOG);
				}
			} else {

				if (curClickPrettyView != null) {
					curClickPrettyView.setSelected(false);
					curClickPrettyView = null;
				}
				v.setSelected(true);
				curClickPrettyView = v;

				int[] loc = new int[2];
				v.getLocationOnScreen(loc);

				v.postInvalidate();

				PeriodTime time = (PeriodTime) v.getTag();
				if (time != null) {
					movToClip((int) time.start, (int) time.end);
				}
			}

		}

	};

	/**
	 * Subclass hooks; getSnapshot(ImageView, long) is called here with a time in ms to show the
	 * preview frame.
	 */
	abstract String getSnapshot(VideoAdapter adapter, int position,
			ArrayList<VideoGridViewItem> items, DragSortGridView gridView);

	abstract void getSnapshot(ImageView imageView, long time);

	abstract void getVideoThumbnail(ImageView imageView, int position);

	public abstract void onBeginTask(ArrayList<PeriodTime> periodlist);

	public abstract void onNewBeginTask(
			ArrayList<VideoGridViewItem> vgviList2);

	public abstract void onSelectMusic(ImageView imageview);

	/**
	 * Sets the range and animates both handles to it. The save button is centred over the span
	 * plus one handle width, and the highlight starts half a handle right of the left handle, with
	 * width equal to the handle distance. E.g. positions 100 and 500 with 40 px handles put the
	 * highlight at 120, width 400.
	 */
	private void movToClip(int start, int end) {

		curleftTime = start;
		curRightTime = end;

		final int newCutLeftPos = timeToCutViewPos((int) curleftTime);
		final int newCutRigtPos = timeToCutViewPos((int) curRightTime);

		viewMoveH(ll_cutleft, newCutLeftPos);
		viewMoveH(ll_cutright, newCutRigtPos);

		freshCutTimeLeft(true);
		freshCutTimeRight(true);

		int newCutSavePos = (newCutLeftPos + newCutRigtPos + ll_cutright
				.getWidth()) / 2 - iv_cut_save.getWidth() / 2;

		viewMoveH(iv_cut_save, newCutSavePos);

		int newTimeHlSize = newCutRigtPos - newCutLeftPos;

		int newTimeHlPos = newCutLeftPos + ll_cutright.getWidth() / 2;
		viewMoveAndScaleH(iv_time_hl, newTimeHlPos, newTimeHlSize);
	}

	/**
	 * Slides the view by the gap between the two on-screen positions while fading it, then lets it
	 * snap back.
	 */
	private void viewMoveToAntoherView(View view, View anotherView) {
		int[] orgLocate = new int[2];
		int[] orgLocate2 = new int[2];
		view.getLocationOnScreen(orgLocate);
		anotherView.getLocationOnScreen(orgLocate2);
		int x = orgLocate2[0] - orgLocate[0];
		int y = orgLocate2[1] - orgLocate[1];
		viewMoveBy(view, x, y);
	}

	private void showDel(int position) {
		mTextViewBinding.get(position);
	}

	private Map<Integer, TextView> mTextViewBinding = null;

	private void onSaveCut(int startSec, int endSec) {

		PeriodTime pt = new PeriodTime(startSec, endSec);
		pauseVideo();
	}

	/**
	 * One receiver for both flows: a finish broadcast runs the next ffmpeg command. A download
	 * update looks for the first task matching mUri.
	 */
	private class TaskBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.welvirix.finishcmd")) {
				runCmd();
			} else if (intent.getAction()
					.equals("com.galdetec.download.taskupdate")) {

				Log.d(TAG, "ACTION_TASK_UPDATE");

				List<TaskData> list = WelvirixApp.getInstance()
						.getDownloadManager().getTaskDatas();
				Iterator<TaskData> iterator = list.iterator();
				while (iterator.hasNext()) {
					TaskData taskData = iterator.next();
					if (taskData.getUri().equals(mUri)) {
						// Status 8 takes the publish path with the local file; any other status
						// shows progress, e.g. 3000000 of 12000000 bytes gives 25%, and a total of
						// 0 shows 0%.
						if (taskData.getStatus() == 8) {
							mDownloadingDialog.dismiss();

							mUri = taskData.getLocal_uri();
							startPublishVideo();
						} else {
							long percent = 0;
							if (taskData.getTotal_size() > 0) {
								percent = (taskData.getBytes_so_far() * 100)
										/ taskData.getTotal_size();
							}

							String loadingStr = getString(R.string.loading)
									+ percent + "%";
							mDownloadingDialog.setMessage(loadingStr);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Drags either cut handle by laying it out directly on each move, then commits the position to
	 * leftMargin on release. The touched handle becomes selected and the other unselected.
	 */
	private View.OnTouchListener tvCutTouch = new View.OnTouchListener() {

		private int mPreviousX;
		private double mPreviousTime;
		private int areaLeft;
		private int areaRight;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int iAction = event.getAction();
			final int iCurrentX = (int) event.getX();

			if (v.getId() == ll_cutright.getId()) {
				isRight = true;
				ll_cutleft.setSelected(false);
			} else {
				isRight = false;
				ll_cutright.setSelected(false);
			}

			v.setSelected(true);
			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				pauseVideo();

				mPreviousX = iCurrentX;
				mPreviousTime = curleftTime;

				areaLeft = rl_dtvideo_bar.getLeft();
				// The right limit subtracts a handle width, so a handle's left edge keeps the
				// whole handle inside the bar.
				areaRight = rl_dtvideo_bar.getRight() - ll_cutright.getWidth();

				break;
			case MotionEvent.ACTION_MOVE:

				// getX is relative to the handle, and the handle is moved by each delta, so the
				// current x minus the down x gives the finger's movement since the last layout.
				int iDeltX = iCurrentX - mPreviousX;
				int iLeft = v.getLeft();
				int iTop = v.getTop();

				// Keep the handles inside the bar and from crossing each other
				if (isRight) {
					if ((iDeltX + iLeft) > areaRight) {
						iDeltX = areaRight - iLeft;
					}
					if ((iDeltX + iLeft) < ll_cutleft.getLeft()) {
						iDeltX = 0;
					}
				} else {
					if ((iDeltX + iLeft) > ll_cutright.getLeft()) {
						iDeltX = 0;
					}
					if ((iDeltX + iLeft) < areaLeft) {
						iDeltX = areaLeft - iLeft;
					}

				}
				if (iDeltX != 0) {
					v.layout(iLeft + iDeltX,
							iTop, iLeft + iDeltX + v.getWidth(),
							iTop + v.getHeight());

					updateCutSaveViewPos();
				}
				int arg = 1;
				// Dragging the left handle carries the seek point to its centre, so playback
				// starts from the new left cut.
				if (v.getId() == ll_cutleft.getId()) {
					arg = 0;
					int leftPos = getCenterPoint(ll_cutleft)
							- iv_seek_point.getWidth() / 2;
					iv_seek_point.layout(leftPos, iv_seek_point.getTop(),
							leftPos + iv_seek_point.getWidth(),
							iv_seek_point.getBottom());

				}

				sendUpdateCutTimeMsg(arg);

				break;
			case MotionEvent.ACTION_UP:

				// layout() positions are lost at the next layout pass, so the final spot is
				// written into leftMargin for both the handle and the seek point.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				lp.leftMargin = v.getLeft();
				v.setLayoutParams(lp);

				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) iv_seek_point
						.getLayoutParams();
				lp2.leftMargin = iv_seek_point.getLeft();

				iv_seek_point.setLayoutParams(lp2);

				refreshCutSaveViewPos();

				Log.d(TAG, "before seek");
				if (v == ll_cutleft) {
					curleftTime = CutViewPosToTime(ll_cutleft);
					getSnapshot(iv_screenshot, (int) curleftTime);
				} else if (v == ll_cutright) {
					curRightTime = CutViewPosToTime(ll_cutright);
				}
				updateCutDurationStr();
				Log.d(TAG, "after seek");
				break;
			}

			return true;
		}

	};

	/**
	 * Debounce: while one update is pending, later calls are dropped, including their arg. A
	 * seek-point drag right after a left-handle drag can therefore be handled as arg 0.
	 */
	private void sendUpdateCutTimeMsg(int arg) {
		if (!mHandler.hasMessages(MSG_UPDATE_CUT_TIME)) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_CUT_TIME;
			msg.arg1 = arg;
			mHandler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * Same 300 ms debounce for the right-time-only update.
	 */
	private void sendUpdateCutRightTimeMsg(boolean isLeft) {
		if (!mHandler.hasMessages(MSG_UPDATE_CUT_RIGHT_TIME)) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_CUT_RIGHT_TIME;
			mHandler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * Drags the seek point between the two handle centres, offset by half its width, and requests
	 * a snapshot at the released spot.
	 */
	private View.OnTouchListener ivSeekPointTouch = new View.OnTouchListener() {
		private int mPreviousX;
		private int areaLeft;
		private int areaRight;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			final int iAction = event.getAction();
			final int iCurrentX = (int) event.getX();
			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				pauseVideo();

				mPreviousX = iCurrentX;
				areaLeft = getCenterPoint(ll_cutleft) - iv_seek_point.getWidth() / 2;
				areaRight = getCenterPoint(ll_cutright) - iv_seek_point.getWidth() / 2;
				break;
			case MotionEvent.ACTION_MOVE:
				int iDeltX = iCurrentX - mPreviousX;
				int iLeft = v.getLeft();
				int iTop = v.getTop();

				if ((iDeltX + iLeft) > areaRight) {
					iDeltX = areaRight - iLeft;
				}
				if ((iDeltX + iLeft) < areaLeft) {
					iDeltX = areaLeft - iLeft;
				}

				if (iDeltX != 0) {
					v.layout(iLeft + iDeltX,
							iTop, iLeft + iDeltX + v.getWidth(),
							iTop + v.getHeight());

					sendUpdateCutTimeMsg(2);
				}

				break;

			case MotionEvent.ACTION_UP:
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				lp.leftMargin = v.getLeft();
				v.setLayoutParams(lp);


				long seekTime    = CutViewPosToTime(iv_seek_point);
				getSnapshot(iv_screenshot, (int) seekTime);
				break;
			}

			return true;
		}
	};

	/**
	 * Keeps no state of its own; it hands the activity to HandlerInWeakRef as the listener for
	 * handleMessage.
	 */
	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

}
