/*
 * Lets the user set up a cloud video-clip task for one netdisk video and submit it. onCreate reads
 * the "mix_video_bundle" extra; initView then requests a cover snapshot for that video and
 * registers a layout listener that blurs a cached image into the page background once the views
 * have been measured. The music picker and the cover picker return through onActivityResult, which
 * tells them apart by result code and updates musicFileId, mCoverTime and the cover view. The
 * title bar's submit option calls onBeginTask, which builds one cut action per VideoGridViewItem
 * and sends them, with the watermark, profile text and cover time, to
 * CloudController.videoAddTask. On success it finishes with result code 3.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBarHor;
import com.welvirix.blur.BlurDialogEngine;
import com.welvirix.blur.CreateBitmapUtil;
import com.welvirix.model.VideoGridViewItem;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.GBlurPic;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.PeriodTime;
import com.midenor.cloud.model.VideoClipTaskAction;
import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.SnapshotInfo;
import com.midenor.util.BitmapUtil;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.HashMap;

public class MixPrettyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MixPrettyActivity";

	private CheckBox cb_welvirix_mark;
	private ImageView iv_video_cover;
	private TextView tv_modify_cover;
	private EditText et_video_profile;
	private TextView tv_modify_music;
	private RelativeLayout rl_bg;
	private TextView tv_video_playtime;
	private TextView tv_video_path;
	private TextView tv_video_size;
	private TextView tv_music_playtime;
	private ImageView iv_music_cover;
	private TextView tv_music_tittle;
	private TextView tv_music_name;
	private TextView tv_music_artist;
	private ViewGroup rl_title_container;
	private LinearLayout ll_main;
	private BlurDialogEngine mBlurEngine;
	private int titleHeight;
	private int mainHeight;
	private Intent intent;
	private EditText et_video_name;
	private GBlurPic mGBlurPic;
	private GBlurPic mGBlurPic2;
	private RelativeLayout rl_image_container;
	private Bundle mVideoBundle;
	private Bundle mMusicBundle;
	private String videoFileId = null;
	private String musicFileId = null;
	/**
	 * Maps a requested snapshot time to the ImageView waiting for that snapshot. getVideoThumbnail
	 * fills it and onfindShot reads it using the time the server reports, so a reply whose time
	 * differs from the requested key finds no view and is only logged.
	 */
	private Map<Integer, ImageView> mImageViewBinding = null;
	private ImageLoader mImageLoader;
	private ProgressDialog mDialog = null;
	private CloudController mCloud;
	int cursec = 0;
	String videoTitle = null;
	private ImageView screenIv = null;
	private NetDiskController mNetdisk;
	private boolean isLoadSnapshot = false;
	private ArrayList<PeriodTime> mList = null;
	/**
	 * Cover time as a string, in the same unit passed to findVideoSnapshotInfo4. initView sets it
	 * to half the media duration and the cover picker can replace it; it becomes the third field
	 * of videoExtra.
	 */
	private String mCoverTime;
	private ArrayList<VideoGridViewItem> mVideoList = null;
	/**
	 * Holds the logged-in username while the watermark box is checked and null otherwise. String
	 * concatenation in sendTask then writes the literal "null" as the first field.
	 */
	private String video_mark;
	private String videoExtra;
	/**
	 * flag1 and flag2 make the global layout listener record each height once, even though the
	 * listener fires on every layout pass.
	 */
	private boolean flag1 = false, flag2 = false, isUp = false;
	/**
	 * Copy of the cover view's drawing cache, taken after the user picks a new cover; setBG blurs
	 * it into the background.
	 */
	private Bitmap fBitmap;
	private byte[] blurCover;
	private NetdiskFile mNetFile;
	/**
	 * Bitmap loaded from the cache entry named by "blurPath". The layout listener hands it to
	 * setBG once the main area has a height.
	 */
	private Bitmap mBitmap1;
	private Bitmap mBitmap2;
	private int screenWidth;
	private int screenHeight;
	private String blurPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mixpretty);
		mVideoBundle = new Bundle();
		mMusicBundle = new Bundle();

		// Display size in pixels; screenHeight is the divisor for the band fraction in the
		// three-argument ImageCrop.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Replaces the empty bundle created above. initView dereferences it without a null check,
		// so the launching intent has to carry this extra.
		mVideoBundle = getIntent().getBundleExtra("mix_video_bundle");
		mDialog = new ProgressDialog(this);
		mImageLoader = WelvirixApp.getInstance().getImageLoader();
		mCloud = WelvirixApp.getInstance().getCloudController();
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mImageViewBinding = new HashMap<Integer, ImageView>();
		mGBlurPic = new GBlurPic(this);
		this.initView();
	}

	/**
	 * Binds views and wires the listeners, shows the first-use guide, and configures the title
	 * bar. If the bundle holds "mNetFile", it requests the cover snapshot; it then registers the
	 * layout listener that triggers background blurring.
	 */
	private void initView() {
		mBlurEngine = new BlurDialogEngine(this);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		rl_bg.setBackgroundColor(getResources().getColor(R.color.black));

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		et_video_profile = (EditText) findViewById(R.id.et_video_profile);

		iv_video_cover = (ImageView) findViewById(R.id.iv_video_cover);
		iv_video_cover.setOnClickListener(this);
		tv_video_playtime = (TextView) findViewById(R.id.tv_video_playtime);
		tv_video_path = (TextView) findViewById(R.id.tv_video_path);
		tv_video_size = (TextView) findViewById(R.id.tv_video_size);

		iv_music_cover = (ImageView) findViewById(R.id.iv_music_cover);
		tv_music_tittle = (TextView) findViewById(R.id.tv_music_tittle);
		tv_music_name = (TextView) findViewById(R.id.tv_music_name);
		tv_music_artist = (TextView) findViewById(R.id.tv_music_artist);
		tv_music_playtime = (TextView) findViewById(R.id.tv_music_playtime);
		rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		cb_welvirix_mark = (CheckBox) findViewById(R.id.cb_welvirix_mark);
		tv_modify_cover = (TextView) findViewById(R.id.tv_modify_cover);
		tv_modify_music = (TextView) findViewById(R.id.tv_modify_music);

		rl_image_container = (RelativeLayout) findViewById(R.id.rl_image_container);
		// The preference defaults to true and is set to false right after the guide is shown, so
		// later launches skip it.
		if (PreferenceUtil.getBoolean("first_use_video_pretty_step2",
				true)) {
			step();
			PreferenceUtil.putBoolean("first_use_video_pretty_step2",
					false);
		}

		tv_modify_cover.setOnClickListener(this);
		tv_modify_music.setOnClickListener(this);

		// Takes the checkbox state from the layout, so video_mark is correct even if the user
		// never toggles the box.
		if (cb_welvirix_mark.isChecked()) {
			video_mark = mCloud.getLoginInfo().getUsername();

		}

		cb_welvirix_mark
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Calling setChecked with the value the box already has does not notify
						// the listener again, so these calls do not recurse.
						if (isChecked) {
							video_mark = mCloud.getLoginInfo().getUsername();
							cb_welvirix_mark.setChecked(true);
						} else {
							cb_welvirix_mark.setChecked(false);
							video_mark = null;
						}

					}
				});

		TitleBarHor mTitleBar = new TitleBarHor();
		// To bind a TitleBar on current activity , container must call
		// attachTitleBar method.
		mTitleBar.attachTitleBar(this.rl_title_container);
		mTitleBar.setTitleBarRunner(this.runner);
		mTitleBar.setLeftIconRes(R.drawable.sl_pretty_title_round_back);
		mTitleBar.setTitleColor(getResources().getColor(R.color.white));
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setRightText(R.string.mix,
				R.drawable.sl_pretty_title_round_next);
		mTitleBar.setTitle(R.string.new_video_editor, false);

		iv_music_cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MixPrettyActivity.this,
						MusicFilesActivity.class);
				// Request code 0. onActivityResult ignores request codes and treats RESULT_OK as a
				// returned song.
				startActivityForResult(intent, 0);

			}
		});

		if (mVideoBundle.get("mNetFile") != null) {
			mNetFile = (NetdiskFile) mVideoBundle.get("mNetFile");
			mVideoList = (ArrayList<VideoGridViewItem>) mVideoBundle
					.get("NewVideoTask");
			// onBeginTask returns without doing anything while this is null, so a bundle without
			// "mNetFile" cannot be submitted.
			videoFileId = "" + mNetFile.getId();

			// An explicit "second" picks the frame; otherwise the midpoint is used, for example
			// duration 120 gives 60.
			if (mVideoBundle.get("second") != null) {
				getVideoThumbnail(iv_video_cover,
						(Integer) mVideoBundle.get("second"));

			} else {
				getVideoThumbnail(iv_video_cover,
						mNetFile.getMediaDuration() / 2);
			}
			iv_video_cover.setBackgroundDrawable(new BitmapDrawable(
					mBitmap1));
			// Integer division, so a duration of 91 gives "45". This default does not follow a
			// "second" value passed in the bundle.
			mCoverTime = "" + mNetFile.getMediaDuration() / 2;
			videoTitle = mNetFile.getName();
		}

		// The loaded bitmap only takes effect when the layout listener calls setBG. Layout passes
		// run after onCreate returns, so loading it here comes in time.
		if (mVideoBundle.get("blurPath") != null) {
			blurPath = (String) mVideoBundle.get("blurPath");
			if (blurPath != null)
				mBitmap1 = BitmapUtil.loadBitmap(GoproDrawableFileCache
						.getFileCachePath(blurPath), true);

		}

		// The listener is never removed; flag1 and flag2 make its work one-shot.
		rl_title_container.getViewTreeObserver().addOnGlobalLayoutListener(
				mOnGlobalLayoutListener);

	}

	/**
	 * Dispatches on resultCode only: RESULT_OK carries a song from MusicFilesActivity and 2
	 * carries a cover from the cover picker. data is dereferenced directly in both branches.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			final String title = data.getStringExtra("song");
			final String artist = data.getStringExtra("artist");
			final String duration = data.getStringExtra("duration");
			final String album = data.getStringExtra("album");
			// Stays null until a song is picked and is passed to videoAddTask as it stands.
			musicFileId = data.getStringExtra("fileid");
			setMusicInfo(album, title, artist, duration);
		} else if (resultCode == 2) {
			final String url = data.getStringExtra("coverURL");
			// Parsed with Integer.parseInt below, so a non-numeric cover time throws
			// NumberFormatException.
			mCoverTime = data.getStringExtra("coverTime");
			if (url == null) {
				iv_video_cover.setImageResource(R.drawable.p_online_cam_fcs);
			} else {
				mNetdisk.findVideoSnapshotInfo4(url,
						Integer.parseInt(mCoverTime),
						new NetDiskController.OnFindVideoSnapshotInfoListener() {
							@Override
							public void onFindVideoSnapshotInfo(int flag,
									SnapshotInfo snapshotInfo) {
								if (flag == 1) {
									WelvirixApp
											.getInstance()
											.getImageLoader()
											.bind(null,
													iv_video_cover,
													snapshotInfo
															.getDownloadUrl(),
													R.drawable.p_online_cam_fcs,
													iv_video_cover.getWidth(),
													iv_video_cover.getHeight(),
													snapshotInfo
															.getDownloadUrl(),
													false, true);
									// Waits 2000 ms so the loader has had time to draw the new
									// cover, then captures whatever the view shows at that moment
									// and blurs it into the background.
									final ImageView iv = iv_video_cover;
									iv.postDelayed(new Runnable() {

										@Override
										public void run() {
											// 允许获取截屏

											iv.setDrawingCacheEnabled(true);

											// createBitmap copies the cache, so turning the
											// drawing cache off on the next line does not
											// invalidate fBitmap.
											fBitmap = Bitmap.createBitmap(iv
													.getDrawingCache());
											iv.setDrawingCacheEnabled(false);
											// 设置背景
											try {
												setBG(fBitmap);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}, 2000);

								}
							}
						});
			}
		}
	}

	/**
	 * A null album path shows the default album art. Otherwise the cover is bound at 640x640, with
	 * title, artist and time concatenated in the argument where the cover-snapshot call repeats
	 * its URL.
	 */
	protected void setMusicInfo(String albumPath, String title, String artist,
			String time) {
		if (albumPath == null) {
			iv_music_cover.setImageResource(R.drawable.p_album_bg);
		} else {
			WelvirixApp
					.getInstance()
					.getImageLoader()
					.bind(null, iv_music_cover, albumPath, R.drawable.p_album_bg,
							640, 640, title + artist + time, false, true);
		}

		tv_music_name.setText(title);
		tv_music_artist.setText(artist);
		// The duration string is shown exactly as the picker returned it, after the localized
		// label and " : ".
		tv_music_playtime.setText(getString(R.string.play_time) + " : " + time);
	}

	/**
	 * The value is used unchanged as the snapshot time and as the map key, so the callback can
	 * find this view again.
	 */
	void getVideoThumbnail(ImageView iv, int msec) {
		int sec = msec;
		mImageViewBinding.put(sec, iv);
		mNetdisk.findVideoSnapshotInfo4(videoFileId, sec, onfindShot);

	}

	public void onBeginTask(ArrayList<VideoGridViewItem> mList) {

		// Returns silently without a dialog when there is no video id or no clips.
		if (videoFileId == null || mList == null || (mList.size() == 0)) {
			return;
		}

		// A fresh, non-cancelable dialog replaces the one from onCreate; only the videoAddTask
		// callback dismisses it.
		mDialog = new ProgressDialog(MixPrettyActivity.this);
		mDialog.setCancelable(false);
		mDialog.setMessage(getString(R.string.processing));
		mDialog.show();

		sendTask();

	}

	private void sendTask() {
		// Three comma-joined fields, for example "user1,Beach day,45"; with the box unchecked this
		// becomes "null,Beach day,45". Commas inside the profile text produce extra fields.
		videoExtra = video_mark + "," + et_video_profile.getText().toString()
				+ "," + mCoverTime;
		ArrayList<VideoClipTaskAction> actionlist = new ArrayList<VideoClipTaskAction>();
		// Each clip becomes one cut action over its start and end. Speed is sent as a signed power
		// of two: speed 2 gives "4", speed -3 gives "-8", and speed 0 sends null.
		for (int i = 0; i < mVideoList.size(); i++) {
			VideoGridViewItem item = mVideoList.get(i);
			// The first clip uses the three-argument form; every later clip also passes "luma" as
			// a fourth argument.
			if (i == 0) {
				if (item.getSpeed() > 0) {
					actionlist.add(VideoClipTaskAction.createActionCutVideo(""
							+ item.getTime().start, "" + item.getTime().end, ""
							+ ((int) Math.pow(2, item.getSpeed()))));

				} else if (item.getSpeed() < 0) {

					actionlist
							.add(VideoClipTaskAction.createActionCutVideo(""
									+ item.getTime().start, ""
									+ item.getTime().end, ""
									+ ((int) -Math.pow(2,
											Math.abs(item.getSpeed())))));
				} else if (item.getSpeed() == 0) {
					actionlist.add(VideoClipTaskAction.createActionCutVideo(""
							+ item.getTime().start, "" + item.getTime().end,
							null));
				}

			} else {
				if (item.getSpeed() > 0) {
					actionlist.add(VideoClipTaskAction.createActionCutVideo(""
							+ item.getTime().start, "" + item.getTime().end, ""
							+ ((int) Math.pow(2, item.getSpeed())), "luma"));

				} else if (item.getSpeed() < 0) {

					actionlist
							.add(VideoClipTaskAction.createActionCutVideo(""
									+ item.getTime().start, ""
									+ item.getTime().end, ""
									+ ((int) -Math.pow(2,
											Math.abs(item.getSpeed()))), "luma"));
				} else if (item.getSpeed() == 0) {
					actionlist.add(VideoClipTaskAction.createActionCutVideo(""
							+ item.getTime().start, "" + item.getTime().end,
							null, "luma"));
				}
			}

		}

		mCloud.videoAddTask(this.videoFileId, videoTitle, videoExtra,
				actionlist, musicFileId, new CloudController.OnVideoAddTaskListener() {
					@Override
					public void onVideoAddTask(int flag, String taskId) {
						// Dismissed before the result is checked, so the dialog closes on success
						// and on error alike.
						mDialog.dismiss();
						if (flag == 1) {
							alertMessageAndFinish(R.string.send_video_task_success);
						} else {
							AlertDialogHelper.showCloudError(
									MixPrettyActivity.this, flag);
						}
					}

				});

	}

	/**
	 * The same string resource serves as both title and message. Tapping the button sets result
	 * code 3 and then finishes.
	 */
	private void alertMessageAndFinish(int str) {

		AlertDialogHelper.showAlertDialog(this, str, str,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(3);
						
						finish();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1; the result arrives with resultCode 2 and is handled in onActivityResult.
		case R.id.iv_video_cover:
			Intent intent = new Intent(this, SelectCoverActivity.class);
			intent.putExtra("video", mVideoBundle);
			startActivityForResult(intent, 1);

			break;
		case R.id.tv_modify_cover:
			// The text labels forward to the image views' click handlers, so each action has a
			// single entry point.
			iv_video_cover.performClick();
			break;
		case R.id.tv_modify_music:
			iv_music_cover.performClick();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds the background bitmap with CreateBitmapUtil on a worker thread, then applies it to
	 * rl_bg on the UI thread. A null bitmap does nothing, and any exception is swallowed.
	 */
	private void setBG(final Bitmap bitmap) {
		new Thread() {
			public void run() {
				try {
					if (bitmap != null) {
						final Bitmap bitmap3 = CreateBitmapUtil.creatBitmap(
								bitmap, rl_bg, true, MixPrettyActivity.this);
						MixPrettyActivity.this.runOnUiThread(new Runnable() {
							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								// setBackground exists from API 16; older devices use
								// setBackgroundDrawable.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
									rl_bg.setBackground(new BitmapDrawable(
											getResources(), bitmap3));
								} else {
									rl_bg.setBackgroundDrawable(new BitmapDrawable(
											getResources(), bitmap3));
								}
							}
						});
					}
				} catch (Exception e) {
				}
			};
		}.start();

	}

	/**
	 * Darkens and crops the top band of bitmap1 to the title height and the bottom band of bitmap2
	 * to the main height, blurs each with radius 19, and sets the results as the title and main
	 * backgrounds. Failures are printed and leave the backgrounds as they were.
	 */
	private void applyBlurBackgrounds(Bitmap bitmap1, Bitmap bitmap2) {
		try {
			final Bitmap mBitmap1 = ImageCrop(bitmap1, titleHeight, true);
			if(mBitmap1 != null){
				final Bitmap mBitmap2 = mGBlurPic.gBlurBitmap(mBitmap1, 19);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					rl_title_container.setBackground(new BitmapDrawable(
							getResources(), mBitmap2));
				} else {
					rl_title_container.setBackgroundDrawable(new BitmapDrawable(
							getResources(), mBitmap2));
				}
			}
			final Bitmap bitmap4 = ImageCrop(bitmap2, mainHeight, false);
			if(bitmap4 != null){
				Bitmap mBitmap4 = mGBlurPic2.gBlurBitmap(bitmap4, 19);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					ll_main.setBackground(new BitmapDrawable(getResources(),
							mBitmap4));
				} else {
					ll_main.setBackgroundDrawable(new BitmapDrawable(
							getResources(), mBitmap4));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();

		ColorMatrix cMatrix = new ColorMatrix();
		Matrix transMatrix = new Matrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, -100, 0, 1, 0, 0, -100, 0, 0, 1,
				0, -100, 0, 0, 0, 1, 0 });

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		Canvas canvas = new Canvas(bitmap.copy(Bitmap.Config.ARGB_4444, true));
		canvas.drawBitmap(bitmap, (float) 0, (float) 0, paint);

		Bitmap newbmp = null;
		try {
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newbmp;
	}

	/**
	 * Draws the source through a darkening filter into a new bitmap, then keeps a band that is
	 * height/screenHeight of it, from the top if isUp and from the bottom otherwise, scaled to one
	 * tenth. Example: height 150, screenHeight 1920, h 1920 keeps 150 rows; the bottom band starts
	 * at row 1770, giving a result of about w/10 by 15.
	 */
	private Bitmap ImageCrop(Bitmap bitmap, int height, boolean isUp) {
		double x = height;
		double y = screenHeight;
		double ander = x / y;
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		Bitmap tBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		ColorMatrix cMatrix = new ColorMatrix();
		// Subtracts 100 from each of red, green and blue and leaves alpha unchanged; results below
		// 0 clamp to 0.
		cMatrix.set(new float[] { 1, 0, 0, 0, -100, 0, 1, 0, 0, -100, 0, 0, 1,
				0, -100, 0, 0, 0, 1, 0 });

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		Canvas canvas = new Canvas(tBitmap);
		canvas.drawBitmap(bitmap, (float) 0, (float) 0, paint);
		Bitmap newbmp = null;
		Matrix matrix = new Matrix();
		matrix.postScale(0.1f, 0.1f); // 长和宽放大缩小的比例
		try {
			if (isUp)
				newbmp = Bitmap.createBitmap(tBitmap, 0, 0, w, (int) (h * ander), matrix,true);
			else
				newbmp = Bitmap.createBitmap(tBitmap, 0,
						(int) (h - h * ander), w, (int) (h * ander), matrix,
						true);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				return newbmp;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	}

	/**
	 * Records each container's measured height the first time it is positive. Once the main area
	 * has a height, it hands mBitmap1 to setBG a single time.
	 */
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			if (rl_title_container.getMeasuredHeight() > 0) {
				if (!flag1) {
					titleHeight = rl_title_container.getMeasuredHeight();
					flag1 = true;
				}
			}
			if (ll_main.getMeasuredHeight() > 0) {
				if (!flag2) {
					mainHeight = ll_main.getMeasuredHeight();
					flag2 = true;
					try {
						setBG(mBitmap1);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * On code 1, finds the waiting view by the time the server reports and binds the snapshot's
	 * download URL at the view's current size, with a placeholder image.
	 */
	NetDiskController.OnFindVideoSnapshotInfoListener onfindShot = new NetDiskController.OnFindVideoSnapshotInfoListener() {
		@Override
		public void onFindVideoSnapshotInfo(int errorCode,
				SnapshotInfo snapshotInfo) {
			if (errorCode == 1) {
				int sec = snapshotInfo.getTime();
				ImageView iv = mImageViewBinding.get(sec);
				if (iv != null) {
					int defaultImg = R.drawable.p_notifi_cam_nor;

					snapshotInfo.getSnapshotType();

					getResources().getDrawable(defaultImg);

					mImageLoader.bind(null, iv, snapshotInfo.getDownloadUrl(),
							defaultImg, iv.getWidth(), iv.getHeight(), true);
				} else {
					Log.e(TAG, "ImageView is null");
				}
			}
		}
	};

	// 新手引导,点击其他事件
	private void step() {
		// Picks the Chinese guide image when the locale's language is Chinese and the English one
		// otherwise. Tapping the image clears and hides the container.
		ImageView ima = new ImageView(getApplicationContext());
		if (Locale.CHINESE.getLanguage().equals(
				getResources().getConfiguration().locale.getLanguage())) {
			ima.setBackgroundResource(R.drawable.p_pretty_step2);
		} else {
			ima.setBackgroundResource(R.drawable.p_pretty_step2_en);
		}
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
	 * Option 0 closes the screen and option 2 submits the current clip list; other options are
	 * ignored.
	 */
	private TitleBarHor.TitleFunctionRunner runner = new TitleBarHor.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				break;

			case 2:

				onBeginTask(mVideoList);

				break;
			default:
				break;
			}
		}
	};

}
