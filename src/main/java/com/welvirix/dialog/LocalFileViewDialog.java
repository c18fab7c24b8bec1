/*
 * Pages through local image and video files in a photo viewer and offers per-file actions on an
 * EditionBar. instantiateItemView builds each page: .jpg and .png files become zoomable images,
 * and .mp4 and .mov files become a fixed thumbnail with a play button that opens
 * PlaybackVideoActivity. setMenuActions fills the action bar for the current file unless simple
 * mode is on; in simple mode a tap closes the dialog instead. Chosen actions arrive in
 * mFuncRunner, which deletes, uploads, renames or shares the file and updates the pager through
 * removeItem or replaceItem.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.activity.MomentsActivity;
import com.welvirix.activity.PlaybackVideoActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.EditionBar;
import com.welvirix.util.AlertDialogHelper;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LocalFileViewDialog extends PhotoViewBaseDialog<File> {
	private static final String TAG = LocalFileViewDialog.class.getSimpleName();

	/**
	 * Action ids passed to EditionBar.addAction and read back as titleOption in mFuncRunner.
	 */
	private static final int EDIT_DELETE = 0;
	private static final int EDIT_RENAME = 1;
	private static final int EDIT_UPLOAD = 2;
	private static final int EDIT_SHARE = 4;
	private static final int EDIT_CUT = 5;
        private static final int EDIT_IMAGE_SHARE = 6;
	/**
	 * Loading dialog opened by the share-to-moments action, kept in a field so closeLoading can
	 * close it later.
	 */
	private WelvirixLoadingDialog dlg;
	/**
	 * When true, no actions are set up and tapping a page dismisses the dialog.
	 */
	private final boolean mIsSimpleMode;
	
	/**
	 * Stays 0 unless set by the int constructor; only TYPE_WIFI_CAM_PHONE_FILES replaces the
	 * upload action with share actions.
	 */
	private int type;
	public static final int TYPE_WIFI_CAM_PHONE_FILES = 1;
	
	private Activity mContext;
	public LocalFileViewDialog(Activity context) {
		this(context, false);
	}

	public LocalFileViewDialog(Activity context, boolean isSimpleMode) {
		super(context);
		mIsSimpleMode = isSimpleMode;
		mContext = context;
	}
	public  LocalFileViewDialog(Activity context, int type) {
		this(context, false);
		mContext = context;
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Does nothing if no loading dialog was ever created.
	 */
	public void closeLoading() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	EditionBar.EditionFunctionRunner mFuncRunner = new EditionBar.EditionFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption, Object obj) {

			final File data = (File) obj;
			List<File> datas = null;
			switch (titleOption) {
			// The file is wrapped in a one-element list. A result list of exactly one file counts
			// as success and removes that page; any other result shows the failure hint.
			case EDIT_DELETE:
				datas = new ArrayList<File>();
				datas.add(data);
				new LocalFileEdition().deleteFiles(getContext(), datas,
						new LocalFileEdition.OnEditionDoneListener() {
							@Override
							public void onEditionDone(List<File> files) {
								if (files.size() == 1) {
									removeItem(files.get(0));
									AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_success, R.string.success);
								} else {
									AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_fail, R.string.fail);
								}
							}
						});
				break;
			// The success hint appears whatever the result list holds.
			case EDIT_UPLOAD:
				datas = new ArrayList<File>();
				datas.add(data);
				new LocalFileEdition().uploadFiles(getContext(), datas,
						new LocalFileEdition.OnEditionDoneListener() {
							@Override
							public void onEditionDone(List<File> files) {
								AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_success, R.string.added_upload_task);
							}
						});
				break;
			// A titleOption equal to this view id also leads to rename; the pager then swaps the
			// old file for the renamed one.
			case EDIT_RENAME:
			case R.id.tv_bottom_content_title:
				new LocalFileEdition().renameFile(mContext, data,
						new LocalFileEdition.OnEditionModifyDoneListener() {
							@Override
							public void onEditionModifyDone(File oldFile,
									File newFile) {
								replaceItem(oldFile, newFile);
							}
						});
				break;
				case EDIT_SHARE:
					// The loading dialog is cancelable and is left open here; closeLoading is the
					// only place in this class that dismisses it.
					dlg = new WelvirixLoadingDialog(mContext,R.string.loading);
					dlg.setCancelable(true);
					dlg.show();
					Intent intent = null;
					intent=new Intent(getContext(),MomentsActivity.class);					
					intent.putExtra("localfileobject", data);
					getContext().startActivity(intent);
					break;
				case EDIT_IMAGE_SHARE:
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					// Hands the image to any app that accepts ACTION_SEND for image types, through
					// the system chooser.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(data));
					mContext.startActivity(Intent.createChooser(shareIntent,
							mContext.getString(com.welvirix.allinone.R.string.share)));
					break;

					
			default:
				break;
			}
		}

		@Override
		public void clickBack(View v) {
			// The bar's back control closes the viewer, while clickRightTopButton is empty.
			dismiss();
		}

		@Override
		public void clickRightTopButton(View v, Object obj) {
		}
	};

	@Override
	protected void setMenuActions(EditionBar editionBar, File data) {
		if (mIsSimpleMode != true) {
			editionBar.setCurObj(data);
			editionBar.resetActions();
			editionBar.addAction(R.drawable.sl_action_delete,
					R.string.delete, 0);
			if (type == TYPE_WIFI_CAM_PHONE_FILES) {
				// Only the .mp4 suffix counts as video here; every other file, .mov included, gets
				// the image share action.
				if (data.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4")) {//Video
					editionBar.addAction(R.drawable.p_wifi_direct_cam_moments,
							R.string.wifi_direct_cam_moments, EDIT_SHARE);
						} else {//Image
							editionBar.addAction(R.drawable.p_share_nor, com.welvirix.allinone.R.string.share, EDIT_IMAGE_SHARE);
						}
			} else {
				editionBar.addAction(R.drawable.sl_action_upload,
						R.string.upload, 2);
			}
			
			editionBar.setFuncRunner(mFuncRunner);
			editionBar.setObjInfo(data.getName(), "", data.length());
		}
	}

	@Override
	protected View instantiateItemView(ViewGroup container, File value) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_photopager, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_view);
		ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);

		String path = value.getPath();
		// matches needs the whole lower-cased path to fit. photo.JPG counts as an image, while
		// photo.jpg.bak matches neither branch, gets no image bound and keeps the play button as
		// the layout inflated it.
		if (path.toLowerCase(Locale.getDefault()).matches(".*\\.jpg") ||
				path.toLowerCase(Locale.getDefault()).matches(".*\\.png")) {
			iv_play.setVisibility(View.GONE);
			photoView.setZoomable(true);

			WelvirixApp.getInstance()
					.getImageLoader()
					.bind(null, photoView, path, R.drawable.shape_rect_trans0,
							-1, -1, path + ".large", false, true);
		} else if (path.toLowerCase(Locale.getDefault()).matches(".*\\.mp4")||path.toLowerCase(Locale.getDefault()).matches(".*\\.mov")) {
			iv_play.setVisibility(View.VISIBLE);
			iv_play.setOnClickListener(new OnClickPlayListener(value));
			photoView.setZoomable(false);

			WelvirixApp.getInstance()
					.getImageLoader()
					.bind(null, photoView, path, R.drawable.shape_rect_trans0, -1,
							-1, path, true, true);
		}

		// Tapping any page closes the dialog in simple mode; otherwise it calls popPushMenu.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (mIsSimpleMode) {
					dismiss();
				} else {
					popPushMenu();
				}
			}
		});

		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	/**
	 * Captures the page's file so each play button opens its own video, passed by path under the
	 * localobject extra.
	 */
	private class OnClickPlayListener implements View.OnClickListener {
		File mFile;

		public OnClickPlayListener(File file) {
			mFile = file;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
			intent.putExtra("localobject", mFile.getPath());
			getContext().startActivity(intent);
		}
	}
}
