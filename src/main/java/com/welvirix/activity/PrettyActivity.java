/*
 * Prepares a netdisk video for an editing screen and supplies that screen with snapshots. onCreate
 * parses the netdisk file from the intent. It then either refreshes an expired download URL or
 * asks for alternative video specs, and both paths end in loadVideoResAndPlay, which hands the
 * final URL to setVideoUri. The base screen calls back for thumbnails, a preview snapshot and grid
 * snapshots. Each request goes to the netdisk controller, and its listener binds the returned
 * image URL after matching the reply's time against the second last requested. The selected
 * periods, grid items, preview URL and second are passed to MixPrettyActivity, whose result brings
 * music info or closes this screen.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.welvirix.adapter.VideoAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.VideoGridViewItem;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.PeriodTime;
import com.midenor.cloud.model.VideoTaskAction;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.SnapshotInfo;
import com.midenor.netdisk.model.TempUrl;
import com.midenor.netdisk.model.VideoMeta;
import com.perfectmemory.camera.R;
import com.studioirregular.dragsortgridview.DragSortGridView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrettyActivity extends PrettyBaseActivity {
	private String musicFileId = null;
	private CloudController mCloud;
	private Intent mIntent;
	private ImageLoader mImageLoader;
	private NetdiskFile mNetFile;
	private NetDiskController mNetdisk;
	private static final String TAG = "PrettyActivity";

	private String blurPath;
	private int Second;
	private ArrayList<PeriodTime> mList = null;
	private ArrayList<VideoGridViewItem> mVideoList = null;
	String videoTitle = null;
	String videoFileId = null;

	private Bitmap mBitmap;

	private Map<Integer, ImageView> mImageViewBinding = null;

	/**
	 * Replies to findAlerVideoSpec; err 1 is success and passes the spec list on, and anything
	 * else shows a cloud error.
	 */
	private NetDiskController.OnFindAlerVideoSpecListener mOnFindAlerVideoSpecListener = new NetDiskController.OnFindAlerVideoSpecListener() {

		@Override
		public void onFindAlerVideoSpec(int err, ArrayList<VideoMeta> output) {
			if (err == 1) {
				loadVideoResAndPlay(output);
			} else {
				AlertDialogHelper.showCloudError(PrettyActivity.this, err);
			}
		}
	};

	private DragSortGridView dsGridView;
	private ArrayList<VideoGridViewItem> vgviList;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mImageViewBinding = new HashMap<Integer, ImageView>();

		Intent intent = getIntent();
		if (intent != null) {
			String netdiskData = getIntent().getExtras().getString(
					"netdiskobject");
			if (netdiskData != null) {
				try {
					mNetFile = new NetdiskFile(new JSONObject(netdiskData));
					videoTitle = mNetFile.getName();
					// Kept as a string for the snapshot queries; onCreate parses it back to an int
					// for findAlerVideoSpec.
					videoFileId = "" + mNetFile.getId();
				} catch (JSONException e) {
				}
			}

		}
		musicFileId = null;
		mImageLoader = WelvirixApp.getInstance().getImageLoader();
		mCloud = WelvirixApp.getInstance().getCloudController();
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();

		// Relies on the "netdiskobject" extra having been parsed into mNetFile above.
		String url = mNetFile.getDownloadUrl();
		if (ActivityUtil.isExpireOutOfDate(url)) {
			mNetdisk.generateTempUrlInfo(mNetFile.getId(), 3600,
					new NetDiskController.OnGenTempUrlInfoListener() {
						public void onGenTempUrlInfo(int err, TempUrl tempUrl) {

							if (err == 1) {
								String downloadUrl = mNetFile.getDownloadUrl();
								// Same expire and hash swap as the playback screen: only values
								// framed by & on both sides are replaced. After the refresh, the
								// file's own alternative spec list is used instead of querying the
								// controller again.
								downloadUrl = downloadUrl.replaceAll(
										"&expire=\\d*?&",
										"&expire=" + tempUrl.getTempExpire()
												+ "&");
								downloadUrl = downloadUrl.replaceAll(
										"&hash=\\w*?&", "&hash="
												+ tempUrl.getTempHash() + "&");
								mNetFile.setDownloadUrl(downloadUrl);
								loadVideoResAndPlay(mNetFile
										.getAlernativeVideoSpecList());
							} else {
								AlertDialogHelper.showCloudError(getActivity(),
										err);
							}
						}
					});
		} else {
			mNetdisk.findAlerVideoSpec(Integer.parseInt(videoFileId),
					mOnFindAlerVideoSpecListener);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK result is read as music info; a resultCode
		// of 3 closes this screen.
		if (resultCode == RESULT_OK) {

			String song = data.getStringExtra("song");
			String artist = data.getStringExtra("artist");
			String duration = data.getStringExtra("duration");
			String album = data.getStringExtra("album");
			// Stored for sendTask, which adds a music action when it is set.
			musicFileId = data.getStringExtra("fileid");
			setMusicInfo(album, song, artist, duration);

		}
		if (resultCode == 3) {
			finish();
		}

	}

	@Override
	public void onSelectMusic(ImageView btn) {

		// The result of request 9999 comes back through onActivityResult. blurPath and Second come
		// from the latest preview snapshot, and mList and mVideoList are whatever onBeginTask and
		// onNewBeginTask last stored, possibly null.
		Intent intent = new Intent(this, MixPrettyActivity.class);
		Bundle bundle = new Bundle();
		btn.setDrawingCacheEnabled(true);
		btn.setDrawingCacheEnabled(false);

		bundle.putString("blurPath", blurPath);

		bundle.putInt("second", Second);

		bundle.putSerializable("PeriodTime", mList);
		bundle.putSerializable("NewVideoTask", mVideoList);
		bundle.putSerializable("mNetFile", mNetFile);
		intent.putExtra("mix_video_bundle", bundle);
		startActivityForResult(intent, 9999);
	}

	private void loadVideoResAndPlay(List<VideoMeta> output) {
		String videoUrl = "";

		// Any non-empty spec list selects an explicit quality, e.g. "...&hash=ab12&t=1" becomes
		// "...&hash=ab12&t=1&quality=0"; with no specs the URL is used unchanged.
		if (output == null || output.size() == 0) {
			videoUrl = mNetFile.getDownloadUrl();

		} else {
			videoUrl = mNetFile.getDownloadUrl() + "&quality=0";

		}
		setVideoUri(videoUrl);

	}

	@Override
	public void onBeginTask(ArrayList<PeriodTime> list) {
		// Stored before the checks, so onSelectMusic sees the latest list even when an early
		// return is taken.
		mList = list;

		if (videoFileId == null) {
			return;
		}
		if (list != null && list.size() == 0) {

			return;
		}

	}

	private void sendTask() {
		ArrayList<VideoTaskAction> actionlist = new ArrayList<VideoTaskAction>();

		for (PeriodTime mItem : mList) {

		}
		// A merge action is added only when more than one action was collected, and the music
		// action goes after any merge.
		if (actionlist.size() > 1) {
			actionlist.add(VideoTaskAction.createActionMergeVideo());
		}

		if (musicFileId != null) {
			actionlist.add(VideoTaskAction.createActionAddMusic(musicFileId));
		}

	}

	@Override
	void getVideoThumbnail(ImageView iv, int time) {

		// Times arrive in milliseconds and are cut to whole seconds, e.g. 2500 becomes 2; the
		// reply's second is the key for finding the view.
		int sec = time / 1000;

		// A later request for the same second replaces the earlier view, so only the latest view
		// gets that snapshot.
		mImageViewBinding.put(sec, iv);
		mNetdisk.findVideoSnapshotInfo(videoFileId,
				NetDiskController.SnapshotType.LARGE, sec, onfindShot);
	}

	NetDiskController.OnFindVideoSnapshotInfoListener onfindShot = new NetDiskController.OnFindVideoSnapshotInfoListener() {

		@Override
		public void onFindVideoSnapshotInfo(int err, SnapshotInfo output) {

			if (err == 1) {
				int sec = output.getTime();
				ImageView iv = mImageViewBinding.get(sec);

				// The placeholder drawable's intrinsic size is passed to the loader as the target
				// size.
				if (iv != null) {
					int backgroundResId = R.drawable.p_notifi_cam_nor;
					output.getSnapshotType();
					Drawable thumVideoFrame = getResources().getDrawable(
							backgroundResId);

					mImageLoader
							.bind(null, iv, output.getDownloadUrl(),
									backgroundResId,
									thumVideoFrame.getIntrinsicWidth(),
									thumVideoFrame.getIntrinsicHeight(), true);

				} else {
					Log.e("PrettyActivity", "ImageView is null");
				}

			}

		}
	};

	/**
	 * Latest second asked for by the preview; a reply for any other second triggers a new request.
	 */
	int cursec = 0;

	@Override
	void getSnapshot(ImageView iv, int time) {
		// screenIv and cursec are updated on every call, even while a request is pending, so the
		// reply handler can tell a stale reply.
		screenIv = iv;
		int sec = time / 1000;
		this.Second = sec;
		cursec = sec;
		Log.d("PrettyActivity", "cursec" + cursec);

		// At most one preview request is in flight; calls made while it is pending only move
		// cursec.
		if (!isLoadSnapshot) {
			isLoadSnapshot = true;
			mNetdisk.findVideoSnapshotInfo2(videoFileId, sec, onfindShot2);
		}
	}

	private ImageView screenIv = null;
	private boolean isLoadSnapshot = false;
	NetDiskController.OnFindVideoSnapshotInfoListener onfindShot2 = new NetDiskController.OnFindVideoSnapshotInfoListener() {
		@Override
		public void onFindVideoSnapshotInfo(int err, SnapshotInfo output) {
			// Cleared first so the re-requests below can be sent. An error reply is only
			// logged.
			isLoadSnapshot = false;

			if (err == 1) {
				int sec = output.getTime();
				if (sec == cursec) {
					ImageView iv = screenIv;
					int backgroundResId = -1;
					output.getSnapshotType();
					
					// Kept for onSelectMusic, which sends it to MixPrettyActivity.
					blurPath = output.getDownloadUrl();
					mImageLoader
							.bind(null, iv, output.getDownloadUrl(),
									backgroundResId,
									4000, 4000, true);

				} else {
					// a newer position was requested while loading; fetch it now
					getSnapshot(screenIv, cursec * 1000);
				}

			} else {
				Log.e(TAG, "snapshot error " + err);
			}
		}
	};
	int gridcursec = 0;
	private VideoAdapter gridAdapter = null;

	@Override
	String getSnapshot(VideoAdapter gridAdapter, int time,
			ArrayList<VideoGridViewItem> vgviList, DragSortGridView mGridView) {
		// Grid requests are not gated. Only the reply whose time equals gridcursec updates the
		// list, and any other successful reply re-requests gridcursec.
		int sec = time / 1000;

		gridcursec = sec;

		// The adapter, list and grid are kept in fields because the reply handler needs them.
		this.gridAdapter = gridAdapter;
		this.vgviList = vgviList;
		this.dsGridView = mGridView;

		Log.d("PrettyActivity", "cursec" + cursec);

		mNetdisk.findVideoSnapshotInfo(videoFileId,
				NetDiskController.SnapshotType.SAMLL, sec, onfindShot3);
		return null;
	}

	NetDiskController.OnFindVideoSnapshotInfoListener onfindShot3 = new NetDiskController.OnFindVideoSnapshotInfoListener() {
		@Override
		public void onFindVideoSnapshotInfo(int err, SnapshotInfo output) {
			// Also clears the preview gate used by getSnapshot(ImageView, int).
			isLoadSnapshot = false;

			if (err == 1) {
				int sec = output.getTime();
				if (sec == gridcursec) {
					// Only the last item of the list gets the snapshot URL, so the list must hold
					// at least one item when a matching reply arrives.
					VideoGridViewItem vgvi = vgviList.get(vgviList.size() - 1);
					System.out.println("vgviList.size" + vgviList.size());
					String url = "";

					output.getSnapshotType();

					url = output.getDownloadUrl();

					vgvi.setDrawable(url);

					vgviList.set(vgviList.size() - 1, vgvi);
					// The item view is refreshed 200 ms later through the grid's message queue,
					// not at once.
					dsGridView.postDelayed(new Runnable() {

						@Override
						public void run() {
							gridAdapter.updateItemView(vgviList.size() - 1);
						}
					}, 200);

				} else {
					getSnapshot(gridAdapter, gridcursec * 1000, vgviList,
							dsGridView);
				}

			} else {
				Log.e(TAG, "grid snapshot error " + err);
			}
		}
	};

	@Override
	public void onNewBeginTask(ArrayList<VideoGridViewItem> list) {
		// Stored before the checks, for onSelectMusic to pass as the NewVideoTask extra.
		mVideoList = list;

		if (videoFileId == null) {
			return;
		}
		if (list != null && list.size() == 0) {

			return;
		}

	}

	private byte[] getByteByBitmap(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 100; the bytes are taken out before the stream is
		// closed.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	private Bitmap loadBitmap(int resource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for ARGB_8888 pixels instead of leaving the format to its default.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
				resource, options);
		return mBitmap;

	}

}
