/*
 * Implements the screen for trimming a video into clips. Two draggable handles on a time bar
 * choose a start and an end time. A save button either appends that range to a drag-sortable grid
 * of clips or overwrites the selected clip, and a drawer switches the grid between small and large
 * thumbnails. Handle pixel positions and times in milliseconds are converted both ways through
 * barStartTime, barEndTime and the bar's width; after a drag, delayed handler messages read the
 * handle positions back into curleftTime and curRightTime. onCreate must run params, initView,
 * initDialog and initVideoView in that order, and the bar's time range is set only once the player
 * reports it is prepared. Subclasses supply snapshots, thumbnails, music selection and the tasks
 * started by the title bar's next button.
 */
package com.welvirix.activity;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.adapter.VideoAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBarHor;
import com.welvirix.model.VideoGridViewItem;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.AutoHideView;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.cloud.model.PeriodTime;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;
import com.studioirregular.dragsortgridview.DragSortGridView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.HashMap;

/**
 * Abstract base: the subclass renders snapshots and thumbnails and reacts when the user moves on
 * with the chosen clips. Clicks on the play button, save button, drawer and pull-off area all
 * arrive in onClick, and the handler's messages arrive in handleMessage.
 */
public abstract class PrettyBaseActivity extends BaseActivity implements
		OnClickListener, HandlerInWeakRef.HandleMessageListener {
	/**
	 * Log tag for every Log call in this class.
	 */
	private static final String TAG = "BasePrettyActivity";
	/**
	 * Gates the Log.d calls in the playback timer, the cut-time update and the seek paths.
	 */
	protected static final boolean isDebug = true;

	/**
	 * Values for msg.what that are sent through mHandler; handleMessage switches on them, and a
	 * code without a case falls to default and does nothing.
	 */
	private static final int MSG_UPDATE_TIMELAPSE = 2;
	private static final int MSG_CLOSE_DELELT_DIALOG = 8;
	private static final int MSG_CLOSE_DELELT_DIALOG_BIG = 14;
	private static final int MSG_NEW_DELELT_DIALOG = 9;
	private static final int MSG_NEW_DELELT_DIALOG_BIG = 15;
	private static final int MSG_SHOW_FAST_FORWARD_TIME = 10;
	private static final int MSG_UPDATE_CUT_TIME = 7;
	private static final int MSG_UPDATE_CUT_RIGHT_TIME = 18;

	private static final int MSG_SHOW_BIG = 16;
	private static final int MSG_SHOW_SMALL = 17;

	/**
	 * Delay in milliseconds between play-position refreshes, so the play highlight and time label
	 * update once a second while the timer runs.
	 */
	private static final int TIMELAPSE_INTERNAL = 1000;
	private static final int MSG_SHOW_FAST_FORWARD_TIME1 = 11;

	private static final int MSG_SHOW_FAST_FORWARD_TIME2 = 12;
	private static final int MSG_SHOW_FAST_FORWARD_TIME3 = 13;
	/**
	 * True from startVideo until the next pauseVideo; the buffering-end callback restarts playback
	 * only when this is set, so buffering does not resume a video the user paused.
	 */
	private boolean mManaulPlaying = false;

	/**
	 * Display width in pixels, read once in onCreate; updatePlayTimeLine resets any play-bar width
	 * beyond it to 0.
	 */
	private float screenWidth;

	private LayoutInflater inflater;
	private EditText dt_video_title = null;
	private LinearLayout cur_ll_ivgrid;
	private LinearLayout cur_ll_group;
	PeriodTime mSelectedPeriod = null;
	/**
	 * Makes the onPrepared setup (bar range, handles, first snapshot) run once, even if the player
	 * prepares again.
	 */
	private boolean bFirstTime = true;
	/**
	 * Start and end in milliseconds of the range the time bar spans; onPrepared sets them to 0 and
	 * the video's duration, and both pixel/time conversions divide by their difference.
	 */
	private double barStartTime;
	private double barEndTime;

	/**
	 * Selected clip start and end in milliseconds; playback starts at curleftTime and the timer
	 * pauses once the position passes curRightTime.
	 */
	private double curleftTime;
	private double curRightTime;

	/**
	 * View picked through onclickPretty; newCurClickPrettyView is set only by a grid item click,
	 * and onSaveCut overwrites instead of appending exactly when it is non-null.
	 */
	private View curClickPrettyView = null;
	private View newCurClickPrettyView = null;
	private RelativeLayout rl_dtvideo_bar;
	/**
	 * Index in vgviList that onSaveCut overwrites; set by a grid click and moved to the last index
	 * after a drag-delete.
	 */
	private int curPosition;
	private int lastPosition;

	private Map<Integer, TextView> mTextViewBinding = null;
	private List<ViewGroup> list_del;
	private List<ViewGroup> list;
	/**
	 * Checked by the close-delete messages: once it exceeds 100, list_del is emptied and this is
	 * reset to 0.
	 */
	private int setDelKey = 0;
	private ArrayList<LinearLayout> ll_group_list;
	private ArrayList<LinearLayout> ll_ivgrid_list;
	private ImageView iv_cutthm_left;
	private ImageView iv_cutthm_right;

	/**
	 * Tells the touch listeners which handle a drag is moving; set on every touch event from the
	 * handle's selected state or the touched view's id.
	 */
	private boolean isRight = false;

	private boolean isClearView = false;

	private HorizontalScrollView hs_pretty_videos;

	private RelativeLayout rl_image_container;
	private int rl_pretty_videosHeight1 = 116;
	private int rl_pretty_videosHeight2 = 0;
	/**
	 * Drawer state: true while the grid shows large thumbnails. It decides the layout used for a
	 * newly saved clip, whether the delete button appears, and which way a vertical swipe toggles.
	 */
	private boolean isOpen = false;

	private LinearLayout ll_cutleft;
	private LinearLayout ll_cutright;
	private HorizontalScrollView hs_pretty_drag_grid;
	private double iDeltTime;
	private ViewGroup rl_title_container;
	private String videoSizeParam;

	private ImageView iv_screenshot;
	private RelativeLayout ll_ivgrid;
	private LinearLayout llgroup;

	private ViewGroup ll_pretty_drag_grid;
	private ImageView iv_play_center;
	/**
	 * Lets the global layout listener capture h1 only the first time the grid container is taller
	 * than 100 px.
	 */
	private boolean hasMeasured = false;
	private RelativeLayout full_view;
	private ImageView iv_menudrawer;
	private ImageView iv_left_handle;
	private TextView tv_fast_forward_time;

	private TextView tv_autohide;

	private TextView tv_timetitle;
	private LinearLayout ll_autohide;
	private View lastSelectView;
	private ViewGroup lastHideView;
	private View gridItemView;

	private ImageView iv_right_handle;

	private TextView tv_cut_lefttime;

	private TextView tv_cut_righttime;

	private View lastClickView;

	private RelativeLayout rl_pretty_drag_grid_bg;

	/**
	 * Clip list behind the grid; the same instance is handed to VideoAdapter and to the subclass
	 * hooks, so changes here show up in the grid after notifyChanged.
	 */
	private ArrayList<VideoGridViewItem> vgviList;

	/**
	 * Jumps both handles to a saved clip's times. Each handle is placed by timeToCutViewPos, the
	 * save button is centred between them, and the highlight runs from the left handle's centre
	 * with a width equal to the handles' distance. Example: left 100, right 300, handle width 40,
	 * save width 60 gives save at (100+300+40)/2-30 = 190, highlight at 120 with width 200.
	 */
	private void movToClip(int left, int right) {
		this.curleftTime = left;
		this.curRightTime = right;

		int newCutLeftPos = timeToCutViewPos((int) curleftTime);
		int newCutRigtPos = timeToCutViewPos((int) curRightTime);

		viewMoveH(ll_cutleft, newCutLeftPos);
		viewMoveH(ll_cutright, newCutRigtPos);
		// The time labels are refreshed right away, and these calls also clamp the new times into
		// the bar range.
		freshCutTimeLeft(true);
		freshCutTimeRight(true);
		// Handle widths are taken from ll_cutright for both sides, so the midpoint assumes both
		// handles are equally wide.
		int newCutSavePos = (newCutLeftPos + newCutRigtPos + ll_cutright
				.getWidth()) / 2 - iv_cut_save.getWidth() / 2;

		viewMoveH(iv_cut_save, newCutSavePos);

		int newTimeHlSize = newCutRigtPos - newCutLeftPos;
		int newTimeHlPos = newCutLeftPos + ll_cutright.getWidth() / 2;
		viewMoveAndScaleH(iv_time_hl, newTimeHlPos, newTimeHlSize);
	}

	/**
	 * Toggles a clip view's selection. Clicking a selected view clears every selection and asks
	 * the handler to close the delete controls, hiding them in large mode or removing them in
	 * small mode. Otherwise it selects v, deselects the previous view and moves the handles to the
	 * PeriodTime stored in v's tag.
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
				// A view without a PeriodTime tag is still selected, but the handles stay where
				// they are.
				if (time != null) {
					PrettyBaseActivity.this.movToClip((int) time.start, (int) time.end);
				}

			}
		}

	};
	/**
	 * Built with this activity as its listener, so the messages sent through it are dispatched by
	 * handleMessage.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	private int mPointId;

	/**
	 * Clears every selection marker, including the highlight's selected state, but leaves
	 * lastSelectView referenced; clearLastSelected also nulls it.
	 */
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
	 * Does nothing while dt_video_title is null.
	 */
	protected void setVideoTitle(String videoTitle) {
		if (dt_video_title != null) {
			dt_video_title.setText(videoTitle);
		}

	}

	/**
	 * Shows the music block and fills it. With a null album path it shows the default album
	 * drawable; otherwise the app image loader binds the path with that drawable, a 640 by 640
	 * size and a string joined from title, artist and duration.
	 */
	protected void setMusicInfo(String smallAlbumPath, String title,
			String artist, String duration) {
		ll_music_meta.setVisibility(View.VISIBLE);
		if (smallAlbumPath == null) {
			iv_music_album.setImageResource(R.drawable.p_album_bg);
		} else {
			WelvirixApp
					.getInstance()
					.getImageLoader()
					.bind(null, iv_music_album, smallAlbumPath,
							R.drawable.p_album_bg, 640, 640,
							title + artist + duration, false, true);

		}
		tv_music_title.setText(title);
		tv_music_artist.setText(artist);
		tv_music_duration.setText(duration);

	}

	/**
	 * Animates view to where anotherView sits on screen while fading it out. Example: view at
	 * (100, 500) and target at (40, 200) gives a move of (-60, -300). Only an animation is used,
	 * so the view returns to its place afterwards.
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

	/**
	 * Unlike setVideoTitle there is no null check, so dt_video_title must be set before this is
	 * called.
	 */
	protected String getVideoTitle() {
		return dt_video_title.getText().toString();
	}

	private void showDel(int i) {
		TextView tv_del = mTextViewBinding.get(i);
	}

	/**
	 * Saves [beginTime, endTime] as a clip. The save button flies to the slot that will show it,
	 * the clip list is updated, the grid is relaid, and the scroll view is moved to its right end.
	 * A new item is labelled with getDrurationStr and gets its thumbnail through the subclass's
	 * getSnapshot.
	 */
	private void onSaveCut(int beginTime, int endTime) {
		PeriodTime time = new PeriodTime(beginTime, endTime);
		this.pauseVideo();
		// A selected clip, the first one included, is overwritten in place; with none selected the
		// cut is appended.
		if (newCurClickPrettyView != null) {
			viewMoveToAntoherView(iv_cut_save, newCurClickPrettyView);
			VideoGridViewItem item = vgviList.get(curPosition);
			item.setText(getDrurationStr(beginTime, endTime));
			item.setTime(time);
			vgviList.set(curPosition, item);
			((VideoAdapter) mGridView.getAdapter()).notifyChanged();

		} else {
			// An empty grid has no child to aim at, so the button flies to the grid's container;
			// otherwise it flies to just right of the last visible child, where the new item
			// appears.
			if (mGridView.getChildCount() == 0) {
				viewMoveToAntoherView(iv_cut_save, ll_pretty_drag_grid);
			} else {
				View view = mGridView.getChildAt(mGridView.getChildCount() - 1);
				int[] orgLocate = new int[2];
				int[] orgLocate2 = new int[2];
				iv_cut_save.getLocationOnScreen(orgLocate);
				view.getLocationOnScreen(orgLocate2);

				int x = orgLocate2[0] - orgLocate[0] + view.getWidth();
				int y = orgLocate2[1] - orgLocate[1];
				viewMoveBy(iv_cut_save, x, y);
			}

			VideoGridViewItem item = new VideoGridViewItem(
					getDrurationStr(beginTime, endTime));
			item.setTime(time);
			vgviList.add(item);
			// The new column count must match the list size, and the large or small layout must
			// match the drawer state, or the grid shows the wrong number or size of cells.
			if (isOpen) {
				((VideoAdapter) mGridView.getAdapter()).setGridView(mGridView);
				((VideoAdapter) mGridView.getAdapter()).setBIG(true);
				setGridViewHor2(mGridView, vgviList.size());
			} else {
				((VideoAdapter) mGridView.getAdapter()).setGridView(mGridView);
				((VideoAdapter) mGridView.getAdapter()).setBIG(false);
				setGridViewHor(mGridView, vgviList.size());
			}
			((VideoAdapter) mGridView.getAdapter()).notifyChanged();
			getSnapshot((VideoAdapter) mGridView.getAdapter(), beginTime,
					vgviList, mGridView);
		}
		// Posted so the scroll runs after the relayout queued above, when the grid's new width is
		// known; scrolling at once would stop short of the new item.
		mGridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out
						.println("mGridView.getFirstVisiblePosition()"
								+ mGridView.getFirstVisiblePosition()
								+ "mGridView.getLastVisiblePosition()"
								+ mGridView.getLastVisiblePosition());

				hs_pretty_drag_grid.fullScroll(View.FOCUS_RIGHT);
			}
		}, 0);
		// Clearing the selection here makes the next save append rather than overwrite again.
		clearSelectPrettyView();
	}

	/**
	 * Dispatches this class's handler messages on the main thread.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// While playing, moves the play highlight and pauses once the position passes
		// curRightTime, so only the selected clip plays. The message reschedules itself every
		// second whether or not the video is playing, until stopUpdateTimelapseTimer removes it.
		case MSG_UPDATE_TIMELAPSE:
			if (mVideoView.isPlaying()) {
				updatePlayTimeLine();
				if (mVideoView.getCurrentPosition() > curRightTime) {
					this.pauseVideo();
				}
			}
			if (isDebug)
				Log.d(TAG,
						"curPos:" + mVideoView.getCurrentPosition() + ";Per:"
								+ mVideoView.getBufferPercentage());
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
					TIMELAPSE_INTERNAL);
			break;
		// Small mode removes the delete controls' children, while the large-mode variant below
		// only hides them.
		case MSG_CLOSE_DELELT_DIALOG:
			for (ViewGroup iterable_element : list_del) {
				iterable_element.removeAllViews();
			}
			if (setDelKey > 100) {
				list_del.clear();
				setDelKey = 0;
			}
			break;
		case MSG_CLOSE_DELELT_DIALOG_BIG:
			for (ViewGroup iterable_element : list_del) {
				iterable_element.setVisibility(View.INVISIBLE);
			}
			if (setDelKey > 100) {
				list_del.clear();
				setDelKey = 0;
			}
			break;

		case MSG_UPDATE_CUT_TIME:
			if (isDebug)
				Log.d(TAG, "MSG_UPDATE_CUT_TIME");
			// arg1 0 means the left handle (see sendUpdateCutTimeMsg); the handle's current left
			// edge is converted back to a time.
			if (msg.arg1 == 0) {
				curleftTime = CutViewPosToTime(ll_cutleft);
				freshCutTimeLeft(true);
			} else {
				curRightTime = CutViewPosToTime(ll_cutright);
				freshCutTimeRight(true);
			}
			break;
		case MSG_UPDATE_CUT_RIGHT_TIME:
			curRightTime = CutViewPosToTime(ll_cutright);
			freshCutTimeRight(true);
			break;
		case MSG_SHOW_FAST_FORWARD_TIME1:
			cur_ll_group.setVisibility(View.VISIBLE);
			break;
		// Simulates a grid tap on mToPosition, using a view freshly created by the adapter instead
		// of the one on screen.
		case MSG_SHOW_FAST_FORWARD_TIME3:
			mGridView.performItemClick(
					mGridView.getAdapter().getView(mToPosition, null, null),
					mToPosition, mGridView.getAdapter().getItemId(mToPosition));
			break;
		// Re-enables swipe toggling of the drawer; the gesture listener sets isSlide and schedules
		// this 800 ms later so one swipe toggles only once.
		case MSG_SHOW_BIG:
			isSlide = false;
			break;
		case MSG_SHOW_SMALL:
			isSlide = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Stretches the play highlight from the left handle's centre in proportion to how far playback
	 * is through the clip. Example: handle centres 100 and 500 (400 px), clip 10000 to 30000 ms,
	 * position 15000 gives 5000*400/20000 = 100 px.
	 */
	private void updatePlayTimeLine() {
		int time_pos_left2 = getCenterPoint(ll_cutleft);
		int time_pos_right2 = getCenterPoint(ll_cutright);
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) iv_playtime_hl
				.getLayoutParams();
		lp3.leftMargin = time_pos_left2;
		int prettyWidth = time_pos_right2 - time_pos_left2;
		long curPos = this.mVideoView.getCurrentPosition();
		// Computed in double: a zero-length clip gives NaN or infinity, which cast to 0 or
		// Integer.MAX_VALUE, and the check below resets the latter to 0.
		int playWidth = (int) ((curPos - curleftTime) * prettyWidth / (curRightTime - curleftTime));
		if (playWidth < 0 || playWidth > this.screenWidth)
			playWidth = 0;
		lp3.width = playWidth;
		iv_playtime_hl.setLayoutParams(lp3);

		// The label shows whole seconds only; the cast truncates the milliseconds.
		tv_playtime.setText(DateUtils.formatElapsedTime((int)curPos / 1000));
	}

	/**
	 * Maps a time to a handle's left edge. The usable span is the bar width minus one handle
	 * width, so a handle at the end time still lies inside the bar. Example: bar left 20, width
	 * 640, handle 40, range 0 to 60000 ms, t=30000 gives 30000*600/60000+20 = 320.
	 */
	private int timeToCutViewPos(int time) {
		int result = (int) ((time - barStartTime)
				* (rl_dtvideo_bar.getWidth() - ll_cutright.getWidth()) / (barEndTime - barStartTime) + rl_dtvideo_bar
				.getLeft());
		return result;
	}

	/**
	 * Inverse of timeToCutViewPos, using the view's current left edge. Example with the same bar:
	 * left 320 gives 60000*300/600 = 30000 ms.
	 */
	private int CutViewPosToTime(View view

	) {
		int result = (int) (barStartTime
				+ (barEndTime - barStartTime)
				* (view.getLeft() - rl_dtvideo_bar.getLeft())
				/ (rl_dtvideo_bar.getWidth() - ll_cutright.getWidth()));
		return result;
	}

	/**
	 * Throttles time updates during drags: while one update is pending, further calls are dropped,
	 * and the pending one fires 300 ms later and reads the handle's position at that moment. A
	 * pending request for one handle also swallows a request for the other.
	 */
	private void sendUpdateCutTimeMsg(boolean isLeft) {
		if (!mHandler.hasMessages(MSG_UPDATE_CUT_TIME)) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_CUT_TIME;
			if (isLeft) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;
			}

			mHandler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * Always updates the right handle whatever the argument; it has its own message code so it is
	 * not swallowed by a pending left-handle update.
	 */
	private void sendUpdateCutRightTimeMsg(boolean isLeft) {
		if (!mHandler.hasMessages(MSG_UPDATE_CUT_RIGHT_TIME)) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_CUT_RIGHT_TIME;
			mHandler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * Created in onCreate and fed by drawerTouch to turn vertical swipes on the drawer button into
	 * drawer toggles.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Only onScroll acts. It compares the current y with the y at the press, and a swipe upward
	 * while open or downward while closed toggles the drawer by clicking iv_menudrawer. Example:
	 * open, finger moved up 30 px, d=-30, so the drawer closes. isSlide blocks repeats within the
	 * same swipe.
	 */
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		int i = 0;

		/** 手指离开屏幕时的操作 */
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/** 手指按下屏幕时的操作 */

		public void onShowPress(MotionEvent e) {
		}

		@Override
		/** 手指滑动屏幕时的操作 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			float d = e2.getY() - e1.getY();
			System.out.println("d=====" + d);
			if (isOpen && d < 0) {
				if (!isSlide) {
					isSlide = true;
					iv_menudrawer.performClick();
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_BIG, 800);
				}
			} else if (!isOpen && d > 0) {
				if (!isSlide) {
					isSlide = true;
					iv_menudrawer.performClick();
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_BIG, 800);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			i = 0;
			return false;
		}
	};

	/**
	 * Returns false so the button's own touch handling, and with it its click listener, still
	 * receives every event.
	 */
	private OnTouchListener drawerTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			mGestureDetector.onTouchEvent(event);
			return false;
		}
	};

	/**
	 * Order matters: vgviList must exist before params and initView use it, params builds
	 * videoSizeParam for the adapter in initView, and initView finds the views that
	 * initVideoView's callbacks and pauseVideo use.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_pretty);

		inflater = LayoutInflater.from(this);
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		vgviList = new ArrayList<VideoGridViewItem>();
		mGestureDetector = new GestureDetector(this, mGestureListener);
		params();
		initView();
		initDialog();
		initVideoView();
	}

	/**
	 * Formats a range as whole seconds. Example: 65500 and 125000 ms give "01:05-02:05"; integer
	 * division drops the half second.
	 */
	private String getDrurationStr(int left, int right) {
		String leftTime = DateUtils.formatElapsedTime((left / 1000));
		String rightTime = DateUtils.formatElapsedTime(right / 1000);
		return leftTime + "-" + rightTime;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Stops the self-rescheduling play timer so it does not keep polling the player while the
	 * activity is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopUpdateTimelapseTimer();
	}

	/**
	 * Needs mVideoView, so call it only after onCreate has run initVideoView.
	 */
	protected void setVideoUri(String videoUri) {
		mVideoView.setVideoPath(videoUri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private VideoView mVideoView;

	private LinearLayout ll_progressbar;

	private ImageView iv_cut_save;
	private LinearLayout ll_videoview;
	private float density;
	private ImageView iv_time_bg;

	/**
	 * Wires the player callbacks. The first onPrepared defines the bar as 0 to the duration,
	 * selects the whole video, pauses, shows the handles, dismisses the dialog and loads a
	 * snapshot at 0. The seek-complete listener is installed only then and shows the play
	 * highlight after each seek.
	 */
	private void initVideoView() {
		mVideoView = (VideoView) findViewById(R.id.replay_surface);
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if (isDebug)
							Log.d(TAG, "onPrepared.Get Duration:" + mp.getDuration());

						if (bFirstTime) {
							bFirstTime = false;
							barEndTime = mp.getDuration();
							barStartTime = 0;
							curleftTime = barStartTime;
							curRightTime = barEndTime;
							pauseVideo();
							initCutTime();
							mDialog.dismiss();
							ll_progressbar.setVisibility(View.GONE);
							// The screenshot is sized to the video view so it can cover the video
							// while paused.
							iv_screenshot.getLayoutParams().width = mVideoView
									.getWidth();
							iv_screenshot.getLayoutParams().height = mVideoView
									.getHeight();
							getSnapshot(iv_screenshot, 0);
							mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
								@Override
								public void onSeekComplete(MediaPlayer mp) {

									long duration = mp.getDuration();
									iv_playtime_hl.setVisibility(View.VISIBLE);
									tv_playtime.setVisibility(View.VISIBLE);
									updatePlayTimeLine();

									if (isDebug)
										Log.d(TAG, "onSeekComplete");
								}

							});

						}
					}

				});
		// Any press on the video pauses it; returning true consumes every event on the video
		// surface.
		mVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					pauseVideo();
				}

				return true;
			}
		});
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start pauses the player directly, without pauseVideo, so
				// mManaulPlaying stays true and buffering end can resume.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mVideoView.pause();
					ll_buffering.setVisibility(View.VISIBLE);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					if (isDebug)
						Log.d(TAG, "MediaPlayer.MEDIA_INFO_BUFFERING_END 2..............");
					ll_buffering.setVisibility(View.INVISIBLE);
					if (mManaulPlaying) {
						mVideoView.start();
					}
				}

				return false;
			}

		});
	}

	/**
	 * Returns to editing mode: the screenshot covers the video, the timer stops, and the clip grid
	 * shows. The drawer backdrop and button return only once h1 is known, that is after the grid
	 * container has been measured.
	 */
	private void pauseVideo() {
		iv_play_center.setVisibility(View.VISIBLE);
		mVideoView.pause();
		ll_buffering.setVisibility(View.INVISIBLE);
		stopUpdateTimelapseTimer();
		iv_screenshot.setVisibility(View.VISIBLE);
		iv_playtime_hl.setVisibility(View.GONE);
		tv_playtime.setVisibility(View.GONE);
		rl_pretty_drag_grid.setVisibility(View.VISIBLE);
		if (h1 > 0) {
			rl_pretty_drag_grid_bg.setVisibility(View.VISIBLE);
			iv_menudrawer.setVisibility(View.VISIBLE);
	        ll_menudrawer.setVisibility(View.VISIBLE);
		}
		
		mManaulPlaying = false;
	}

	/**
	 * Always plays from the clip start; together with the timer's curRightTime check, this plays
	 * just the selected clip. The grid and drawer are hidden during playback.
	 */
	private void startVideo() {
		iv_screenshot.setVisibility(View.GONE);
		iv_play_center.setVisibility(View.INVISIBLE);
		mVideoView.seekTo((int) curleftTime);
		ll_buffering.setVisibility(View.VISIBLE);
		replay_tv_speed.setText("");
		tv_loading.setText("");
		mVideoView.start();
		startUpdateTimelapseTimer();
		rl_pretty_drag_grid.setVisibility(View.GONE);
		rl_pretty_drag_grid_bg.setVisibility(View.GONE);
		ll_menudrawer.setVisibility(View.GONE);
		iv_menudrawer.setVisibility(View.GONE);
		mManaulPlaying = true;
	}

	private ProgressDialog mDialog;

	/**
	 * The dialog is created here and dismissed by the first onPrepared; being cancelable, the user
	 * can also dismiss it by going back.
	 */
	private void initDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(true);
	}

	/**
	 * Positions the save button and highlight by writing layout params, which later layout passes
	 * keep. updateCutSaveViewPos does the same with layout() during a drag. Example: left handle's
	 * right edge 140, right handle's left 300, save width 60 gives (140+300-60)/2 = 190.
	 */
	private void refreshCutSaveViewPos() {
		int cut_pos2 = (ll_cutleft.getRight() + ll_cutright.getLeft() - iv_cut_save
				.getWidth()) / 2;
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) iv_cut_save
				.getLayoutParams();
		lp2.leftMargin = cut_pos2;
		iv_cut_save.setLayoutParams(lp2);

		int time_pos_left2 = getCenterPoint(ll_cutleft);
		int time_pos_right2 = getCenterPoint(ll_cutright);
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) iv_time_hl
				.getLayoutParams();
		lp3.leftMargin = time_pos_left2;
		lp3.width = time_pos_right2 - time_pos_left2;
		iv_time_hl.setLayoutParams(lp3);
	}

	/**
	 * Calls layout() directly for immediate feedback while dragging; the next layout pass replaces
	 * this from the layout params, so refreshCutSaveViewPos must run on release.
	 */
	private void updateCutSaveViewPos() {
		int cut_pos = (ll_cutleft.getRight() + ll_cutright.getLeft() - iv_cut_save
				.getWidth()) / 2;
		iv_cut_save.layout(cut_pos, iv_cut_save.getTop(),
				iv_cut_save.getWidth() + cut_pos, iv_cut_save.getBottom());

		int time_pos_left = getCenterPoint(ll_cutleft);
		int time_pos_right = getCenterPoint(ll_cutright);
		iv_time_hl.layout(time_pos_left, iv_time_hl.getTop(), time_pos_right,
				iv_time_hl.getBottom());
	}

	/**
	 * Horizontal centre in the parent's coordinates.
	 */
	private int getCenterPoint(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * Clamps only the lower bound, at barStartTime; freshCutTimeRight clamps only the upper bound.
	 */
	private void freshCutTimeLeft(boolean freshImage) {
		if (curleftTime < barStartTime) {
			this.curleftTime = barStartTime;
		}
		tv_cut_lefttime.setText(DateUtils.formatElapsedTime((int) curleftTime
				/ 1000));
	}

	private void freshCutTimeLeft() {
		freshCutTimeLeft(true);
	}

	private void freshCutTimeRight() {
		freshCutTimeRight(true);
	}

	private void freshCutTimeRight(boolean freshImage) {
		if (curRightTime > barEndTime) {
			curRightTime = barEndTime;
		}
		tv_cut_righttime.setText(DateUtils
				.formatElapsedTime((int) curRightTime / 1000));
	}

	/**
	 * Moves a view to left margin pos and width newSize, then animates from its old place and
	 * width to the new ones over 500 ms. The translation starts at the old left and the scale
	 * starts at old/new width around the left edge. Example: old width 100, new 200 gives a scale
	 * from 0.5 to 1.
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
		// view.getLeft() still gives the old position here, because the new layout params take
		// effect only on the next layout pass.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, (float) -(pos - view.getLeft()),
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1f, 1, 1f);
		scaleAnimation.setDuration(500);
		translateAnimation.setDuration(500);
		animation.addAnimation(scaleAnimation);
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(false);
		view.startAnimation(animation);
	}

	/**
	 * Slides the view by (x, y) while fading it to transparent over 500 ms; with fillAfter false
	 * it reappears unmoved and opaque afterwards.
	 */
	private void viewMoveBy(View view, int x, int y) {

		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				x, TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, y);
		translateAnimation.setDuration(500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(500);
		animation.addAnimation(translateAnimation);
		animation.addAnimation(alphaAnimation);
		animation.setFillAfter(false);
		view.startAnimation(animation);
	}

	/**
	 * Same as viewMoveAndScaleH without the width change: the layout moves at once and the
	 * animation starts from the old left edge.
	 */
	private void viewMoveH(View view, double pos) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.setMargins((int) pos, 0, 0, 0);
		view.setLayoutParams(lp);

		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, (float) -(pos - view.getLeft()),
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(false);
		view.startAnimation(animation);
	}

	private LinearLayout ll_buffering;

	private TextView tv_loading;

	private ProgressBar pb_loading;

	private TextView replay_tv_speed;

	private LinearLayout ll_menudrawer;

	private ImageView iv_time_hl;
	private ImageView iv_playtime_hl;
	private TextView tv_playtime;

	private LinearLayout ll_music_meta;
	private ImageView iv_music_album;
	private TextView tv_music_title;
	private TextView tv_music_artist;
	private TextView tv_music_duration;
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_cut_righttime = (TextView) findViewById(R.id.tv_cut_righttime);
		hs_pretty_videos = (HorizontalScrollView) findViewById(R.id.hs_pretty_videos);
		tv_cut_lefttime = (TextView) findViewById(R.id.tv_cut_lefttime);
		rl_image_container = (RelativeLayout) findViewById(R.id.rl_image_container);
		iv_play_center = (ImageView) findViewById(R.id.replay_iv_center_play);
		rl_dtvideo_bar = (RelativeLayout) findViewById(R.id.rl_dtvideo_bar);
		rl_pretty_drag_grid_bg = (RelativeLayout) findViewById(R.id.rl_pretty_drag_grid_bg);
		pb_loading = (ProgressBar) findViewById(R.id.replay_pb_loading);
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		tv_loading = (TextView) findViewById(R.id.replay_tv_loading);
		replay_tv_speed = (TextView) findViewById(R.id.replay_tv_speed);
		ll_buffering = (LinearLayout) findViewById(R.id.ll_buffering);
		iv_cutthm_right = (ImageView) findViewById(R.id.iv_cutthm_right);
		iv_cutthm_left = (ImageView) findViewById(R.id.iv_cutthm_left);
		ll_cutleft = (LinearLayout) findViewById(R.id.ll_cutleft);
		ll_cutright = (LinearLayout) findViewById(R.id.ll_cutright);
		iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
		// Created here before any close-delete message can iterate them.
		list_del = new ArrayList<ViewGroup>();
		tv_fast_forward_time = (TextView) findViewById(R.id.tv_fast_forward_time);
		list = new ArrayList<ViewGroup>();
		mGridView = (DragSortGridView) findViewById(R.id.grid);
		ll_group_list = new ArrayList<LinearLayout>();
		ll_ivgrid_list = new ArrayList<LinearLayout>();
		// videoSizeParam must already be built by params().
		VideoAdapter adapter = new VideoAdapter(this, vgviList, videoSizeParam);
		adapter.setGridView(mGridView);
		mGridView.setAdapter(adapter);
		// The grid starts with zero columns, because the list is still empty.
		setGridViewHor(mGridView, vgviList.size());
		mGridView.setOnReorderingListener(dragSortListener);
		mGridView.setOnDragDelListener(onDragDelListener);
		mGridView.setOnItemClickListener(gridviewClick);
		mTextViewBinding = new HashMap<Integer, TextView>();
		iv_cut_save = (ImageView) findViewById(R.id.iv_cut_save);
		iv_time_hl = (ImageView) findViewById(R.id.iv_time_hl);
		iv_time_bg = (ImageView) findViewById(R.id.iv_time_bg);
		iv_playtime_hl = (ImageView) findViewById(R.id.iv_playtime_hl);
		tv_playtime = (TextView) findViewById(R.id.tv_playtime);
		rl_click_to_pulloff = (RelativeLayout) findViewById(R.id.rl_click_to_pull_off);
		rl_click_to_pulloff.setOnClickListener(this);

		full_view = (RelativeLayout) findViewById(R.id.full_view);

		rl_title_container = (RelativeLayout) findViewById(R.id.rl_title_container);

		ll_videoview = (LinearLayout) findViewById(R.id.ll_videoview);

		rl_pretty_drag_grid = (PullToFlyRelativeLayout) findViewById(R.id.rl_pretty_drag_grid);
		// Reports the grid container's heights into h1 and h2, which the drawer backdrop needs.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		hs_pretty_drag_grid = (HorizontalScrollView) findViewById(R.id.hs_pretty_drag_grid);
		ll_pretty_drag_grid = (LinearLayout) findViewById(R.id.ll_pretty_drag_grid);
		ll_videoview.setOnClickListener(this);
		// videoViewTouch returns false on ACTION_DOWN, so the view's own handling, and thus this
		// click listener, still sees the press.
		ll_videoview.setOnTouchListener(videoViewTouch);

		iv_left_handle = (ImageView) findViewById(R.id.iv_left_handle);
		iv_right_handle = (ImageView) findViewById(R.id.iv_right_handle);
		iv_menudrawer = (ImageView) findViewById(R.id.iv_menudrawer);
		ll_menudrawer = (LinearLayout)findViewById(R.id.ll_menudrawer);
		ll_menudrawer.setVisibility(View.INVISIBLE);

		iv_time_hl.setOnTouchListener(timeBarOnTouchListener);
		iv_menudrawer.setOnClickListener(this);
		iv_menudrawer.setOnTouchListener(drawerTouch);
		ll_cutleft.setOnTouchListener(tvCutTouch);
		ll_cutright.setOnTouchListener(tvCutTouch);
		iv_cut_save.setOnClickListener(this);
		full_view.setOnClickListener(this);
		// Handles and save button stay hidden until onPrepared calls initCutTime.
		ll_cutleft.setVisibility(View.INVISIBLE);
		ll_cutright.setVisibility(View.INVISIBLE);
		iv_cut_save.setVisibility(View.INVISIBLE);

		iv_play_center.setVisibility(View.INVISIBLE);
		iv_play_center.setOnClickListener(this);
		// Pulls in direction 2 or 3 toggle the drawer. mDirection remembers the last one, so the
		// same direction twice in a row does nothing and reports false; other direction values are
		// ignored.
		rl_pretty_drag_grid
				.setOnPullToFlyListener(new PullToFlyListener() {

					@Override
					public boolean onPullToFlylistener(int direction) {

						boolean isFly = false;
						if (direction == 2) {

							if (mDirection != 2) {
								iv_menudrawer.performClick();
								mDirection = 2;
								isFly = true;
							}

						} else if (direction == 3) {
							if (mDirection != 3) {
								iv_menudrawer.performClick();
								mDirection = 3;
								isFly = true;
							}
						}
						return isFly;
					}
				});

		mTitleBar = new TitleBarHor();
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setLeftIconRes(R.drawable.sl_pretty_title_round_back);
		mTitleBar.setTitle("", false);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setPrettyVideosHor(new TextView(this));
		mTitleBar.setRightText(R.string.next,
				R.drawable.sl_pretty_title_round_next);
		// Option 0 closes the screen. Option 2 requires at least one clip, then passes an empty
		// PeriodTime list to onBeginTask, the clip list to onNewBeginTask, and the screenshot view
		// to onSelectMusic.
		mTitleBar.setTitleBarRunner(new TitleBarHor.TitleFunctionRunner() {

			@Override
			public void clickFunc(View v, int titleOption) {
				switch (titleOption) {

				case 0:
					finish();
					break;
				case 2:
					ArrayList<PeriodTime> times = new ArrayList<PeriodTime>();
					if (vgviList.size() == 0) {
						Toast.makeText(getApplicationContext(),
								R.string.select_video_first, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					onBeginTask(times);
					onNewBeginTask(vgviList);
					onSelectMusic(iv_screenshot);

					break;

				default:
					break;
				}

			}
		});
		// The guide is shown on the first run only, because the preference is set to false right
		// after.
		if (PreferenceUtil.getBoolean("first_use_video_pretty_step1", true)) {
			step();
			PreferenceUtil
					.putBoolean("first_use_video_pretty_step1", false);
		}

	}

	abstract void getVideoThumbnail(ImageView imageView, int curleftTime);

	abstract void getSnapshot(ImageView imageView, int curleftTime);

	/**
	 * -1 matches neither pull direction, so the first pull either way toggles.
	 */
	private int mDirection = -1;
	private RelativeLayout rl_click_to_pulloff;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Grid tap. A tap on a new item deselects the previous one, restores its title and hides its
	 * delete area; in small mode it swaps the tapped item's title for a delete button. It then
	 * moves the handles to the item's clip. Tapping the selected item again clears the selection
	 * and newCurClickPrettyView, so the next save appends.
	 */
	private AdapterView.OnItemClickListener gridviewClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			mVideoGridViewItem = vgviList.get(position);
			// Static adapter field read by VideoAdapter; kept equal to the tapped position.
			VideoAdapter.SELECTED = position;
			newCurClickPrettyView = view;
			curPosition = position;
			ll_ivgrid = (RelativeLayout) view
					.findViewById(R.id.ll_ivgrid);
			ll_autohide = (LinearLayout) view
					.findViewById(R.id.ll_autohide);
			tv_timetitle = (TextView) view
					.findViewById(R.id.tv_pretty_itemtitle);

			// lastPosition starts at 0, so the first tap ever on position 0 takes the second
			// branch only if something is already selected.
			if (lastPosition != position && lastSelectView != null) {
				lastSelectView.setSelected(false);
				lastClickView.setVisibility(View.VISIBLE);
				if (!isOpen) {
					lastHideView.setVisibility(View.GONE);
				}

			} else if (lastSelectView != null && lastSelectView.isSelected()) {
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
				tv_autohide = new AutoHideView(PrettyBaseActivity.this);
				tv_autohide
						.setBackgroundResource(R.drawable.p_pretty_delete);
				tv_autohide.setTextColor(getResources().getColor(
						R.color.white));

				tv_autohide.setGravity(android.view.Gravity.CENTER);

				tv_autohide.setText(R.string.delete);
				tv_autohide.setVisibility(View.VISIBLE);
				// Deletes the position captured when the item was tapped; an
				// IndexOutOfBoundsException from List.remove is caught and printed.
				tv_autohide.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							vgviList.remove(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
						clearSelectPrettyView();
						((View) ll_ivgrid).setSelected(false);
						((VideoAdapter) mGridView.getAdapter())
								.notifyChanged();
					}
				});

				ll_autohide.addView(tv_autohide);
				ll_autohide.setGravity(android.view.Gravity.CENTER);
				ll_autohide.setVisibility(View.VISIBLE);
			}

			((View) ll_ivgrid).setSelected(true);
			lastSelectView = ll_ivgrid;
			lastHideView = ll_autohide;
			lastClickView = tv_timetitle;
			lastPosition = position;

			// iv_time_hl is marked selected even for an item without a PeriodTime, whose handles
			// then stay put.
			PeriodTime time = mVideoGridViewItem.getTime();
			iv_time_hl.setSelected(true);
			if (time != null) {
				PrettyBaseActivity.this.movToClip(
						(int) time.start, (int) time.end);
			}

		}
	};

	/**
	 * True while a drawer toggle from a swipe is in progress; handleMessage clears it 800 ms
	 * later.
	 */
	private boolean isSlide = false;

	/**
	 * Dragging over the video area moves the active handle: the right handle if it is selected,
	 * otherwise the left, which gets selected. The video frame shifts with the finger while the
	 * handle steps one pixel per event, and release commits the handle position and reloads the
	 * snapshot at its new time.
	 */
	private OnTouchListener videoViewTouch = new OnTouchListener() {

		private float fPreviousX;

		private double mPreviousTime;
		private int mPreviousX;
		private int areaLeft;
		private int areaRight;
		private float mVelocityTrackerPreviousX;
		private boolean isclick;

		@Override
		// onTouch 即可以接受 View 的事件同时又可以拿到 MotionEvent
		public boolean onTouch(View v, MotionEvent event) {
			int iAction = event.getAction();
			// 手点上屏幕时的横坐标
			int iCurrentX = (int) event.getX();
			float fCurrentX = event.getX();
			View view;
			// The left handle is the default, so a drag here with no handle chosen adjusts the
			// start time.
			if (ll_cutright.isSelected()) {
				isRight = true;
				view = ll_cutright;
			} else {
				isRight = false;
				ll_cutleft.setSelected(true);
				view = ll_cutleft;
			}
			switch (iAction) {
			// 点击屏幕后离开。
			case MotionEvent.ACTION_UP:
				tv_fast_forward_time.setVisibility(View.GONE);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
						.getLayoutParams();

				// 获取在父布局中的边距，注意！不是在屏幕中的边距
				lp.leftMargin = view.getLeft();

				int[] locate = new int[2];

				view.getLocationInWindow(locate);

				/*
				 * 获取在当前窗口内的绝对坐标，注意！不是在屏幕中的绝对坐标 locate[0] 是 x 轴的值，locate[1]
				 * 是 y 轴的值
				 */

				view.setLayoutParams(lp);
				refreshCutSaveViewPos();
				if (isDebug)
					Log.d(TAG, "before seek");
				iv_screenshot.getLayoutParams().width = mVideoView
						.getWidth();
				iv_screenshot.getLayoutParams().height = mVideoView
						.getHeight();
				// Because the handle's position is committed to its margin just above, the time
				// read back here matches what stays on screen.
				if (view == ll_cutleft) {
					curleftTime = CutViewPosToTime(ll_cutleft);
					getSnapshot(iv_screenshot, (int) (curleftTime));
				} else if (view == ll_cutright) {
					curRightTime = CutViewPosToTime(ll_cutright);
					getSnapshot(iv_screenshot, (int) (curRightTime));
				}
				if (isDebug)
					Log.d(TAG, "after seek");
				break;
			// 进行中
			case MotionEvent.ACTION_MOVE:
				int iDeltX = iCurrentX - mPreviousX;
				float f = fCurrentX - fPreviousX;
				// the handle moves one pixel per event in the finger's direction,
				// the video view follows the full finger delta
				int iDeltX1;
				// A zero delta also yields -1, but the iDeltX != 0 check below then skips any
				// movement.
				if (iDeltX > 0) {
					iDeltX1 = 1;
				} else {
					iDeltX1 = -1;
				}
				tv_fast_forward_time.setVisibility(View.VISIBLE);
				double mTime;
				if (!isRight) {
					mTime = curleftTime - mPreviousTime;
				} else {
					mTime = curRightTime - mPreviousTime;
				}
				int iLeft = view.getLeft();
				int iTop = view.getTop();
				int ill_Left = ll_videoview.getLeft();
				int ill_Top = ll_videoview.getTop();
				// Keeps the handles ordered and inside the bar: the right one between the left
				// handle's left edge and areaRight, the left one between areaLeft and the right
				// handle's left edge. Example: left handle at areaLeft 20, step -1 gives 19 < 20,
				// so both deltas become 0.
				if (isRight) {
					if (iDeltX1 + iLeft > areaRight) {
						iDeltX = 0;
						iDeltX1 = 0;
					}
					if (iDeltX1 + iLeft < ll_cutleft.getLeft()) {
						iDeltX = 0;
						iDeltX1 = 0;
					}
				} else {
					if (iDeltX1 + iLeft > ll_cutright.getLeft()) {
						iDeltX = 0;
						iDeltX1 = 0;
					}
					if (iDeltX1 + iLeft < areaLeft) {
						iDeltX = 0;
						iDeltX1 = 0;
					}
				}
				if (iDeltX != 0) {
					view.layout(iLeft + iDeltX1, iTop, view.getWidth()
							+ iLeft + iDeltX1, view.getHeight() + iTop);
					ll_videoview.layout(ill_Left + iDeltX, ill_Top,
							ll_videoview.getWidth() + ill_Left + iDeltX,
							ll_videoview.getHeight() + ill_Top);
					updateCutSaveViewPos();
				}

				sendUpdateCutTimeMsg(view.getId() == ll_cutleft.getId());
				// Shows the shift from the time at press; curleftTime and curRightTime change only
				// when the delayed update fires, so the label can lag up to 300 ms. Example: 10000
				// at press, now 7500 gives -2.5 s, shown as "-00:02".
				if (mTime / 1000.0 < 0) {
					tv_fast_forward_time.setText("-"
							+ DateUtils.formatElapsedTime((int) Math
									.abs(mTime / 1000.0)));
				} else {
					// The cast applies before the division, so integer division drops the
					// fraction: 2500 ms shows "+00:02".
					tv_fast_forward_time.setText("+"
							+ DateUtils.formatElapsedTime((int) mTime / 1000));
				}
				break;

			// 开始移动
			case MotionEvent.ACTION_DOWN:
				// Records the press point and the drag limits; areaRight is the bar's right edge
				// minus a handle width, matching timeToCutViewPos's span.
				pauseVideo();
				mPreviousX = iCurrentX;
				fPreviousX = fCurrentX;
				mVelocityTrackerPreviousX = event.getX();
				if (!isRight) {
					mPreviousTime = curleftTime;
				} else {
					mPreviousTime = curRightTime;
				}
				areaLeft = rl_dtvideo_bar.getLeft();
				areaRight = rl_dtvideo_bar.getRight()
						- ll_cutright.getWidth();
				isclick = true;
				// Returning false on the press lets ll_videoview's click handling see it; every
				// other action is consumed.
				return false;
			}
			return true;
		}
	};

	/**
	 * Drags a handle directly. The touched handle becomes selected and the other is deselected, so
	 * later drags on the video area move the same handle. Because event x is relative to the
	 * handle, which moves by each delta, comparing with the x at press gives the movement since
	 * the last step. Example: pressed at x=15, moved to 25, so the handle shifts 10 and the finger
	 * is again at 15.
	 */
	private OnTouchListener tvCutTouch = new OnTouchListener() {

		private int mPreviousX;
		private double mPreviousTime;
		private int areaLeft;
		private int areaRight;

		@Override
		// onTouch 即可以接受 View 的事件同时又可以拿到 MotionEvent
		public boolean onTouch(View v, MotionEvent event) {
			View view = v;

			int iAction = event.getAction();
			// 手点上屏幕时的横坐标
			int iCurrentX = (int) event.getX();

			if (view.getId() == ll_cutright.getId()) {
				isRight = true;
				ll_cutleft.setSelected(false);
			} else {
				isRight = false;
				ll_cutright.setSelected(false);

			}
			view.setSelected(true);
			switch (iAction) {
			// 点击屏幕后离开。
			case MotionEvent.ACTION_UP:
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
						.getLayoutParams();

				// 获取在父布局中的边距，注意！不是在屏幕中的边距
				lp.leftMargin = view.getLeft();

				view.setLayoutParams(lp);
				refreshCutSaveViewPos();
				if (isDebug)
					Log.d(TAG, "before seek");
				iv_screenshot.getLayoutParams().width = mVideoView
						.getWidth();
				iv_screenshot.getLayoutParams().height = mVideoView
						.getHeight();
				if (view == ll_cutleft) {
					curleftTime = CutViewPosToTime(ll_cutleft);
					getSnapshot(iv_screenshot, (int) (curleftTime));
				} else if (view == ll_cutright) {
					curRightTime = CutViewPosToTime(ll_cutright);
					getSnapshot(iv_screenshot, (int) (curRightTime));
				}
				if (isDebug)
					Log.d(TAG, "after seek");
				break;
			// 进行中
			case MotionEvent.ACTION_MOVE:
				int iDeltX = iCurrentX - mPreviousX;
				int iLeft = view.getLeft();
				int iTop = view.getTop();
				// Same ordering and bar limits as videoViewTouch, but with the full finger delta
				// instead of one-pixel steps.
				if (isRight) {
					if (iDeltX + iLeft > areaRight) {
						iDeltX = 0;
					}
					if (iDeltX + iLeft < ll_cutleft.getLeft()) {
						iDeltX = 0;
					}
				} else {
					if (iDeltX + iLeft > ll_cutright.getLeft()) {
						iDeltX = 0;
					}
					if (iDeltX + iLeft < areaLeft) {
						iDeltX = 0;
					}
				}
				if (iDeltX != 0) {
					view.layout(iLeft + iDeltX, iTop, view.getWidth()
							+ iLeft + iDeltX, view.getHeight() + iTop);
					updateCutSaveViewPos();
				}

				sendUpdateCutTimeMsg(view.getId() == ll_cutleft.getId());
				break;
			// 开始移动
			case MotionEvent.ACTION_DOWN:
				pauseVideo();
				mPreviousX = iCurrentX;
				mPreviousTime = curleftTime;
				areaLeft = rl_dtvideo_bar.getLeft();
				areaRight = rl_dtvideo_bar.getRight()
						- ll_cutright.getWidth();
				break;
			}

			return true;
		}
	};
	private int mToPosition;
	private TextView tv_speed;
	/**
	 * Drags the highlighted range: the highlight and both handles shift by the same delta, so the
	 * clip keeps its length. The limits are the background bar's edges, which initIvTimeBg set to
	 * the handle centres over the full range. Release commits all three margins, recomputes both
	 * times and shows the snapshot at the new start.
	 */
	private OnTouchListener timeBarOnTouchListener = new OnTouchListener() {

		private int mPreviousX;
		private double mPreviousTime;
		private int areaLeft;
		private int areaRight;

		@Override
		// onTouch 即可以接受 View 的事件同时又可以拿到 MotionEvent
		public boolean onTouch(View v, MotionEvent event) {
			View view = v;

			int iAction = event.getAction();
			// 手点上屏幕时的横坐标
			int iCurrentX = (int) event.getX();

			switch (iAction) {
			// 点击屏幕后离开。
			case MotionEvent.ACTION_UP:
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
						.getLayoutParams();

				// 获取在父布局中的边距，注意！不是在屏幕中的边距
				lp.leftMargin = view.getLeft();

				view.setLayoutParams(lp);

				RelativeLayout.LayoutParams lpLeft = (RelativeLayout.LayoutParams) ll_cutleft
						.getLayoutParams();
				lpLeft.leftMargin = ll_cutleft.getLeft();

				ll_cutleft.setLayoutParams(lpLeft);

				RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) ll_cutright
						.getLayoutParams();
				lpRight.leftMargin = ll_cutright.getLeft();
				ll_cutright.setLayoutParams(lpRight);
				refreshCutSaveViewPos();
				if (isDebug)
					Log.d(TAG, "before seek");
				iv_screenshot.getLayoutParams().width = mVideoView
						.getWidth();
				iv_screenshot.getLayoutParams().height = mVideoView
						.getHeight();
				curleftTime = CutViewPosToTime(ll_cutleft);
				getSnapshot(iv_screenshot, (int) (curleftTime));
				curRightTime = CutViewPosToTime(ll_cutright);
				break;
			// 进行中
			case MotionEvent.ACTION_MOVE:
				int iDeltX = iCurrentX - mPreviousX;
				int iLeft = view.getLeft();
				int iRight = view.getRight();
				int iTop = view.getTop();
				// The move is refused outright when either edge of the highlight would leave the
				// background bar.
				if (iDeltX + iLeft < areaLeft
						|| iDeltX + iRight > areaRight) {
					iDeltX = 0;
				}
				if (iDeltX != 0) {
					view.layout(iLeft + iDeltX, iTop, view.getWidth()
							+ iLeft + iDeltX, view.getHeight() + iTop);
					ll_cutleft.layout(
							ll_cutleft.getLeft() + iDeltX,
							ll_cutleft.getTop(),
							ll_cutleft.getLeft()
									+ ll_cutleft.getWidth() + iDeltX,
							ll_cutleft.getTop()
									+ ll_cutleft.getHeight());
					ll_cutright.layout(
							ll_cutright.getLeft() + iDeltX,
							ll_cutright.getTop(),
							ll_cutright.getLeft()
									+ ll_cutright.getWidth() + iDeltX,
							ll_cutright.getTop()
									+ ll_cutright.getHeight());
					updateCutSaveViewPos();
				}

				// Two separate messages are needed: the left-handle message code is throttled on
				// its own and would drop a second request made for the right handle.
				sendUpdateCutTimeMsg(true);
				sendUpdateCutRightTimeMsg(false);
				break;
			// 开始移动
			case MotionEvent.ACTION_DOWN:
				pauseVideo();
				mPreviousX = iCurrentX;
				mPreviousTime = curleftTime;
				areaLeft = iv_time_bg.getLeft();
				areaRight = iv_time_bg.getRight();
				break;
			}

			return true;
		}
	};

	private int mHorizontalSpacingLarge;

	private int mHorizontalSpacingSmall;

	private VideoGridViewItem mVideoGridViewItem;

	private DragSortGridView mGridView;

	/**
	 * Forwards drag-reordering to the adapter, which reorders the items.
	 */
	private DragSortGridView.OnReorderingListener dragSortListener = new DragSortGridView.OnReorderingListener() {

		@Override
		public void onReordering(int fromPosition, int toPosition) {
			Log.w(TAG, "onReordering fromPosition:" + fromPosition + ",toPosition:"+toPosition);
			((VideoAdapter)mGridView.getAdapter()).reorder(fromPosition, toPosition);
		}
	};
	
	/**
	 * After the adapter deletes the item, curPosition points at the new last item, or 0 when the
	 * list is empty.
	 */
	private DragSortGridView.OnDragDelListener onDragDelListener = new DragSortGridView.OnDragDelListener() {

		@Override
		public void onDelete(int Position) {
			((VideoAdapter) mGridView.getAdapter()).deleteItem(Position);
			clearSelectPrettyView();
			if (vgviList.size() > 0) {
				curPosition = vgviList.size() -1;
			}else {
				curPosition = 0;
			}
		}
	};

	private boolean flag1 = false;

	/**
	 * Grid container heights for small (h1) and large (h2) mode, each captured once by the global
	 * layout listener; 0 means not yet measured, and then the backdrop animations are skipped.
	 */
	private int h1 = 0;

	private int h2 = 0;

	private int h1W;

	/**
	 * Runs on every global layout pass. The first container height above 100 px becomes h1 and
	 * animates the backdrop; the first later height larger than h1 becomes h2. hasMeasured and
	 * flag1 make each capture happen once.
	 */
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
	        Rect r = new Rect();
	        mGridView.getWindowVisibleDisplayFrame(r);
	        int screenHeight = full_view.getRootView()
	                .getHeight()- (r.bottom - r.top);
	        // Despite the name, this is the grid container's measured height.
	        int heightDifference = rl_pretty_drag_grid.getMeasuredHeight();
	        if (heightDifference > 100 && !hasMeasured) {
	            h1 = heightDifference;
	            h1W = rl_pretty_drag_grid.getMeasuredWidth();
	            hasMeasured = true;
	            bgAna(rl_pretty_drag_grid_bg, h1, 0.4f, 100);
	        }
	        if (heightDifference > h1 && h1 > 0
	        		&& !flag1) {
	        	h2 = heightDifference;
	        	flag1 = true;
	        	bgAna(rl_pretty_drag_grid_bg, h2, 0.4f, 300);
	        }
	    }
	};

	private PullToFlyRelativeLayout rl_pretty_drag_grid;

	// 按钮
	private ImageView iv_btn_grid;

	private ImageView iv_btn_grid2;

	private float fZoomBig;
	private float fZoomSmall;
	private int videoSizeSmallWidth;
	private int videoSizeLargeWidth;
	private int GridViewSmallWidth;
	private int GridViewLargeWidth;
	private TitleBarHor mTitleBar;
	private int videoSizeSmallHetght;
	private int videoSizeLargeHeight;

	/**
	 * 宽高度参数
	 */
	private void params() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		videoSizeSmallWidth = (int) (90 * density);
		videoSizeLargeWidth = (int) (200 * density);
		GridViewSmallWidth = (int) (vgviList.size() * 100 * density);
		GridViewLargeWidth = (int) (vgviList.size() * 220 * density);
		fZoomBig = (float) videoSizeSmallWidth / videoSizeLargeWidth;
		fZoomSmall = (float) videoSizeLargeWidth / videoSizeSmallWidth;
		videoSizeSmallHetght = videoSizeSmallWidth;
		videoSizeLargeHeight = videoSizeLargeWidth;
		mHorizontalSpacingSmall = (int) (10 * density);
		mHorizontalSpacingLarge = mHorizontalSpacingSmall * 2;
		videoSizeParam = videoSizeSmallWidth + "," + videoSizeSmallHetght
				+ "," + videoSizeLargeWidth + "," + videoSizeLargeHeight;
	}

	/**
	 * Called once the video is prepared. It shows the handles, replaces the right handle's
	 * align-right rule with an explicit left margin at its current position so later margin
	 * changes can move it, and then places the save button, highlight and background bar.
	 */
	private void initCutTime() {
		ll_cutleft.setVisibility(View.VISIBLE);
		ll_cutright.setVisibility(View.VISIBLE);
		ll_menudrawer.setVisibility(View.INVISIBLE);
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
	 * Sets the background bar to span the two handle centres; the range drag uses this span as its
	 * limits.
	 */
	private void initIvTimeBg() {
		int time_pos_left2 = getCenterPoint(ll_cutleft);
		int time_pos_right2 = getCenterPoint(ll_cutright);
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) iv_time_bg
				.getLayoutParams();
		lp3.leftMargin = time_pos_left2;
		lp3.width = time_pos_right2 - time_pos_left2;
		iv_time_bg.setLayoutParams(lp3);
	}

	/**
	 * Removing first keeps a single chain of timer messages; without it each start would add
	 * another chain that reschedules itself.
	 */
	private void startUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMELAPSE,
				TIMELAPSE_INTERNAL);
	}

	private void stopUpdateTimelapseTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIMELAPSE);
	}

	/**
	 * Handles the play, save, pull-off and drawer buttons; every path that breaks out of the
	 * switch ends with clearLastSelected.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.replay_iv_center_play:
			startVideo();
			break;
		case R.id.iv_cut_save:
			iv_time_hl.setSelected(false);
			// The clip must be at least one whole second: 800 ms gives (int)0.8 = 0, so the toast
			// shows and nothing is saved.
			if ((int) ((curRightTime - curleftTime) / 1000.0) <= 0) {
				Toast.makeText(getApplicationContext(),
						R.string.new_video_length, Toast.LENGTH_SHORT).show();
				return;
			}
			onSaveCut((int) curleftTime, (int) curRightTime);
			break;
		// Clears the adapter's state and any selection, then closes the drawer by re-entering
		// onClick through iv_menudrawer.
		case R.id.rl_click_to_pull_off:
			((VideoAdapter) mGridView.getAdapter()).clear(true);
			clearLastSelected();
			iv_menudrawer.performClick();
			break;
		// Toggles the drawer between large and small thumbnails and animates the backdrop to the
		// matching measured height. With an empty clip list it returns early, which also skips
		// clearLastSelected.
		case R.id.iv_menudrawer:
			if (vgviList.size() == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.select_video_first, Toast.LENGTH_SHORT).show();
				return;
			}
			if (isOpen) {
				rl_click_to_pulloff.setVisibility(View.GONE);
				emphasizeView2(mGridView, vgviList.size(), 1f);
				isOpen = false;
				if (h1 > 0) {
					bgAna(rl_pretty_drag_grid_bg, h1, 0.4f, 300);
				}
				break;
			}
			rl_click_to_pulloff.setVisibility(View.VISIBLE);
			emphasizeView1(mGridView, vgviList.size(), 1f);
			if (h2 > 0) {
				bgAna(rl_pretty_drag_grid_bg, h2, 0.4f, 300);
			}
			isOpen = true;
			break;
		case R.id.iv_del_pretty:
			if (curClickPrettyView != null) {
				curClickPrettyView = null;
			}
			break;
		default:
			break;
		}
		clearLastSelected();
	}

	/**
	 * Hides the last delete area and drops both references, then clears the other selections.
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

	/**
	 * Replaces v's params with full width and height h on a black background at alpha f, and
	 * centres rl_pretty_drag_grid_bg's children horizontally.
	 */
	private void setlay(View v, int h, float f) {
		v.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, h));
		v.setBackgroundColor(getResources().getColor(R.color.black));
		rl_pretty_drag_grid_bg.setGravity(RelativeLayout.CENTER_HORIZONTAL);
		v.setAlpha(f);
	}
	
	/**
	 * Switches the grid to large thumbnails. The 10000 px params are replaced at once by
	 * setGridViewHor2's width from the item count, and the grid then scales from fZoomBig to full
	 * size around its top-left corner over 300 ms. Example density 2: it grows from 0.45.
	 */
	public void emphasizeView1(final DragSortGridView view, final int w, float h) {
		view.setLayoutParams(new LinearLayout.LayoutParams(
				10000, videoSizeLargeWidth));
		((VideoAdapter) mGridView.getAdapter()).setBIG(true);
		setGridViewHor2(view, w);
		AnimationSet animation = new AnimationSet(true);
		ScaleAnimation translateAnimation = new ScaleAnimation(fZoomBig, 1f,
				fZoomBig, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(false);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
	}

	/**
	 * Switches back to small thumbnails. The params are set after setGridViewHor, so the grid is
	 * 10000 px wide with large-thumb height during the 300 ms shrink from fZoomSmall;
	 * onAnimationEnd reapplies setGridViewHor to restore the width from the item count.
	 */
	public void emphasizeView2(final DragSortGridView view, final int w, float h) {
		((VideoAdapter) mGridView.getAdapter()).setBIG(false);
		setGridViewHor(view, w);
		AnimationSet animation = new AnimationSet(true);
		ScaleAnimation translateAnimation = new ScaleAnimation(fZoomSmall, 1f,
				fZoomSmall, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				10000, videoSizeLargeWidth));
		animation.addAnimation(translateAnimation);
		animation.setFillAfter(false);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				((VideoAdapter) mGridView.getAdapter()).setBIG(false);
				setGridViewHor(view, w);
			}
		});
	}

	/**
	 * Shows the black backdrop at alpha f, animates its height to h+50 over duration ms, and
	 * brings the drawer button container in front so it draws above the backdrop.
	 */
	private void bgAna(View view, int h, float f, int duration) {
		view.setBackgroundColor(getResources().getColor(R.color.black));
        view.setVisibility(View.VISIBLE);
        view.setAlpha(f);
        performAnimate(view, h + 50, duration);
        ll_menudrawer.setVisibility(View.VISIBLE);
        ll_menudrawer.bringToFront();
	}

	/**
	 * One row with one column per clip: each item takes a 90 dp column plus spacing, 110 dp in
	 * total. Example: 3 clips at density 2 give 660 px. The large variant below uses 200 dp plus
	 * spacing, 220 dp.
	 */
	private void setGridViewHor(DragSortGridView gridView,int size) {
		((VideoAdapter) mGridView.getAdapter()).clear(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (size * 110 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(videoSizeSmallWidth);
		gridView.setHorizontalSpacing(mHorizontalSpacingLarge);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
	}
	
	private void setGridViewHor2(DragSortGridView gridView,int size) {
		((VideoAdapter) mGridView.getAdapter()).clear(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (size * 220 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(videoSizeLargeWidth);
		gridView.setHorizontalSpacing(mHorizontalSpacingLarge);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
	}

	/**
	 * Animates the wrapper's "height" property to start over end milliseconds; start is the target
	 * height and end the duration. ObjectAnimator finds the wrapper's setter by the property name,
	 * and with a single value reads the starting value through its getter.
	 */
	private void performAnimate(final View target, final int start,
			final int end) {
		final ViewWrapper wrapper = new ViewWrapper(target);
		ObjectAnimator.ofInt(wrapper, "height", start).setDuration(end)
				.start();
	}

	/**
	 * Prints v's layout width and height to standard out.
	 */
	private void getLayoutParams(ViewGroup v) {
		System.out.println(v.getLayoutParams().width + "/"
				+ v.getLayoutParams().height);
	}

	/**
	 * A static nested class holds no implicit reference to the activity; it gets the activity only
	 * as the listener passed to the constructor.
	 */
	static class MyHandler extends HandlerInWeakRef{
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	
	/**
	 * Hooks the title bar's next button calls in this order: onBeginTask, onNewBeginTask, then
	 * onSelectMusic. getSnapshot with an adapter is called for each newly saved clip, with the
	 * clip's start time.
	 */
	public abstract void onSelectMusic(ImageView iv_screenshot2);
	abstract String getSnapshot(VideoAdapter adapter, int beginTime,
			ArrayList<VideoGridViewItem> vgviList2,
			DragSortGridView mGridView);

	public abstract void onNewBeginTask(ArrayList<VideoGridViewItem> hoshList2);

	public abstract void onBeginTask(ArrayList<PeriodTime> times2);

	/**
	 * First-use guide: a Chinese system language gets one guide image and any other language the
	 * other, and tapping the image removes it and hides the container.
	 */
	private void step() {
		ImageView ima = new ImageView(getApplicationContext());
		if (Locale.CHINESE.getLanguage().equals(
				getResources().getConfiguration().locale.getLanguage())) {
			ima.setBackgroundResource(R.drawable.p_pretty_step1);
		} else {

			ima.setBackgroundResource(R.drawable.p_pretty_step1_en);
		}
		rl_image_container.addView(ima);
		ima.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_image_container.removeAllViews();
				rl_image_container.setVisibility(View.GONE);
			}
		});
	}

}
