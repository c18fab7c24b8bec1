/*
 * Renders each camera entry (a Wi-Fi Direct camera, a cloud camera or an add-camera slot) into a
 * reused item_abscam row. The icon, name, status text and spinning ring are chosen from the
 * entry's type and, for cloud cameras, from their status and file-sync codes. BaseFunctionAdapter
 * calls getItemView for data rows, which builds or reuses a ViewHolder and hands it to
 * initItemViewForFile; that method in turn uses setCamStatusUi for the camera image and animation.
 * Row and snapshot clicks leave through OnFuncClickListener. A once-per-camera-id firmware check
 * runs during binding and either reports newer firmware through OnFindNewFirmwareListener or shows
 * an upgrade-success dialog, so that listener must be set before rows bind.
 */
package com.welvirix.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Fragment.CacheIdUtil;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.AbsCamData;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AbsCamAdapter extends BaseFunctionAdapter<AbsCamData> {
	private Activity mContext;
	final LayoutInflater inflater;
	private OnFuncClickListener mOnFuncClickListener;
	private OnFindNewFirmwareListener mOnFindNewFirmwareListener;


	/**
	 * Camera ids that have already gone through the firmware check in this adapter's lifetime. An
	 * id is added before the check runs, so each camera is checked at most once, even when nothing
	 * is found or no listener is set.
	 */
	private Set<String> NotifyNewVersionCamIds;

	public void setOnFindNewFirmwareListener(OnFindNewFirmwareListener ls) {
		mOnFindNewFirmwareListener = ls;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public AbsCamAdapter(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		NotifyNewVersionCamIds = new HashSet<String>();
	}

	/**
	 * Display states passed to setCamStatusUi. They are separate from the cloud status numbers,
	 * which initItemViewForFile maps onto them.
	 */
	private static final int STATUS_CAM_OFFLINE = 0;
	private static final int STATUS_CAM_ONLINE = 1;
	private static final int STATUS_CAM_RUNNING = 2;

	/**
	 * Caches the child views of one item_abscam row; it is stored as the row's tag so that a
	 * recycled row skips findViewById.
	 */
	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_descript;
		public ImageView iv_camtype;
		public ImageView iv_camshot;
		public ImageView iv_camshot_bg;
		public ViewGroup vp_background;
		public ImageView iv_shot;
	}

	/**
	 * Sets the camera image for a display state and keeps the background ring spinning only in the
	 * running state. An unknown status leaves the image as it was and only brings the animation in
	 * line with the ring's current visibility.
	 */
	private void setCamStatusUi(ViewHolder viewHolder, int status) {
		switch (status) {
		case STATUS_CAM_OFFLINE:
			viewHolder.iv_camshot_bg.setVisibility(View.GONE);
			viewHolder.iv_camshot.setImageResource(R.drawable.p_item_cam_nor);
			break;
		case STATUS_CAM_ONLINE:
			viewHolder.iv_camshot_bg.setVisibility(View.GONE);
			viewHolder.iv_camshot.setImageResource(R.drawable.p_cam_online);
			break;
		case STATUS_CAM_RUNNING:
			viewHolder.iv_camshot_bg.setVisibility(View.VISIBLE);
			viewHolder.iv_camshot.setImageResource(R.drawable.p_cam_running);
			break;
		default:
			break;
		}
		if(viewHolder.iv_camshot_bg.getVisibility() == View.VISIBLE){
			// 3600 degrees over 20000 ms is ten turns, one every two seconds, around the view's
			// centre. The linear interpolator and infinite restart make the spin look continuous.
			RotateAnimation mRotateAnimation=new RotateAnimation(0 , 3600 , 
					RotateAnimation.RELATIVE_TO_SELF , 0.5F , 
					RotateAnimation.RELATIVE_TO_SELF , 0.5F);
	            mRotateAnimation.setInterpolator(new LinearInterpolator());
	            mRotateAnimation.setDuration(1000 * 20);
	            mRotateAnimation.setRepeatCount(Animation.INFINITE);
	            mRotateAnimation.setRepeatMode(Animation.RESTART);
	            // The animation starts only when none is attached, so rebinding a row that is
	            // already spinning does not restart it from zero.
	            if(viewHolder.iv_camshot_bg.getAnimation()==null){
	                viewHolder.iv_camshot_bg.startAnimation(mRotateAnimation);
	            }
		}else{
			 // Offline and online rows may be recycled views that still carry the running
			 // animation, so it is stopped here.
			 viewHolder.iv_camshot_bg.clearAnimation();
		}
	}

	/**
	 * Fills a holder from one entry, branching on getType(): 0 is a Wi-Fi Direct camera, 1 a cloud
	 * camera, 3 the add-camera slot. Fields a branch may change are set again on each bind because
	 * the holder comes from a recycled row.
	 */
	private void initItemViewForFile(ViewHolder viewHolder, final AbsCamData absCam) {
		// Hidden by default; only a streaming cloud camera with channel data shows it again.
		viewHolder.iv_shot.setVisibility(View.GONE);
		// A row click reaches onClickItem for every type; a cloud camera in status 5 replaces this
		// listener further down.
		viewHolder.vp_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickItem(v, absCam);
				}
			}
		});
		viewHolder.tv_descript.setVisibility(View.VISIBLE);
		switch (absCam.getType()) {
			case 0: {
				viewHolder.iv_camtype.setImageResource(R.drawable.p_camtype_direct);
				ScanResult directCam = absCam.getWifiDirectCam();
				// Double-quote characters are removed from the SSID before it is shown.
				viewHolder.tv_name.setText(directCam.SSID.replace("\"", ""));
				// A Wi-Fi Direct camera from the scan is always shown as online.
				setCamStatusUi(viewHolder, STATUS_CAM_ONLINE);
				viewHolder.tv_descript.setText(R.string.cam_is_on_wifidirect);
			}
				break;
			case 1: {
				viewHolder.iv_camtype.setImageResource(R.drawable.p_camtype_cloud);
				final CloudCamListItem postInfo = absCam.getCloudCam();
				viewHolder.tv_name.setText(postInfo.getCamera_name());
				// Cloud status mapping as coded: 5 upgrading, 2 streaming, 0 offline, 1 online,
				// and 3 or 6 split further by the file-sync state.
				if (postInfo.getStatus() == 5) {
					setCamStatusUi(viewHolder, STATUS_CAM_RUNNING);
					viewHolder.tv_descript.setText(R.string.cam_in_upgrade_process);
					// While the camera is upgrading, a row click only shows a hint dialog and
					// never reaches onClickItem.
					viewHolder.vp_background.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialogHelper.showWelvirixHintDialog(mContext, R.string.cam_in_upgrade_process);
						}
					});
				} else if (postInfo.getStatus() == 2) {
					// Status 2 shows the streaming text, and also the snapshot image when channel
					// data exists.
					if (postInfo.getCurrent_channel_data() != null) {
						setCamStatusUi(viewHolder, STATUS_CAM_RUNNING);
						viewHolder.tv_descript.setText(R.string.cam_is_streaming);
						viewHolder.iv_shot.setVisibility(View.VISIBLE);
						// The snapshot loads through the app's image loader with a black
						// placeholder and a per-camera cache id from CacheIdUtil.
						WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_shot, postInfo.getSnapshot(),
								R.color.black, -1, -1, CacheIdUtil.getCloudCamShotCacheId(postInfo), false, true);
						viewHolder.iv_shot.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mOnFuncClickListener != null) {
									mOnFuncClickListener.onClickShot(v, postInfo);
								}
							}
						});
					} else {
						setCamStatusUi(viewHolder, STATUS_CAM_RUNNING);
						viewHolder.tv_descript.setText(R.string.cam_is_streaming);
					}
				} else if (postInfo.getStatus() == 0) {
					// For an offline camera, the offline icon replaces the cloud type icon set
					// above.
					viewHolder.iv_camtype.setImageResource(R.drawable.p_camtype_offline);
					setCamStatusUi(viewHolder, STATUS_CAM_OFFLINE);
					viewHolder.tv_descript.setText(R.string.offline);
				} else if (postInfo.getStatus() == 1) {
					setCamStatusUi(viewHolder, STATUS_CAM_ONLINE);
					viewHolder.tv_descript.setText(R.string.cam_is_online);
					
					// Runs only on the first online bind of a camera id, and only when file_sync
					// is not 1. The id is recorded at once, so later binds skip this block.
					if(!NotifyNewVersionCamIds.contains(postInfo.getCamera_id()) && postInfo.getFile_sync() != 1){
						NotifyNewVersionCamIds.add(postInfo.getCamera_id());
						if(!StringUtil.isNon(postInfo.getModel_name())){//check camera new version
							// When UpdateCheckerNew reports a newer firmware than fw_ver for this
							// model, the listener gets the camera and the latest version name. If
							// no listener is set at this moment, the notice is not repeated for
							// this camera in this adapter.
							if(UpdateCheckerNew.checkExistNewVersion(mContext, postInfo.getModel_name(), postInfo.getFw_ver())){
								if(mOnFindNewFirmwareListener != null){
									mOnFindNewFirmwareListener.onFindNewFirmware(absCam, UpdateCheckerNew.getLstFmVersion(mContext, postInfo.getModel_name()));
								}
							}else{//check last upgrading
								// With no newer firmware, a camera matching the stored
								// last-upgrading id is taken as upgraded. The stored id is cleared
								// and a success dialog formatted with the camera name is shown.
								String lastUpgradingCamId = PreferenceUtil.getString("lastUpgradingCamId");
								if(!StringUtil.isNon(lastUpgradingCamId) && lastUpgradingCamId.equals(postInfo.getCamera_id())){
									PreferenceUtil.putString("lastUpgradingCamId", "");
									String str = mContext.getString(R.string.cam_upgrade_sccuess);
									str = String.format(Locale.getDefault(), str, postInfo.getCamera_name());
									AlertDialogHelper.showAlertDialog(mContext, mContext.getString(R.string.title_hint), str, null);
								}
							}
						}
					}
				}else if (postInfo.getStatus() == 6 || postInfo.getStatus() == 3) {

					// file_sync 1 shows finished/total progress, e.g. 3 of 10 fills the hint with
					// "3" and "10"; 2 shows finished, -1 paused, -2 failed. For 0, status 3 shows
					// progress and status 6 shows plain online.
					switch (postInfo.getFile_sync()) {
						case 1: {
							String format = mContext.getString(R.string.cam_description_hint);
							setCamStatusUi(viewHolder, STATUS_CAM_RUNNING);
							viewHolder.tv_descript.setText(String.format(Locale.getDefault(), format, "" + postInfo.getFinished(), "" + postInfo.getTotal()));
						}
						break;
						case 2: {
							setCamStatusUi(viewHolder, STATUS_CAM_ONLINE);
							viewHolder.tv_descript.setText(com.welvirix.allinone.R.string.finish);
						}
						break;
						case -1: {
							setCamStatusUi(viewHolder, STATUS_CAM_ONLINE);
							viewHolder.tv_descript.setText(R.string.file_pause);
						}
						break;
						case -2: {
							setCamStatusUi(viewHolder, STATUS_CAM_ONLINE);
							viewHolder.tv_descript.setText(R.string.fail);
						}
						break;
						case 0: {
							if (postInfo.getStatus() == 3) {
								String format = mContext.getString(R.string.cam_description_hint);
								setCamStatusUi(viewHolder, STATUS_CAM_RUNNING);
								viewHolder.tv_descript.setText(String.format(Locale.getDefault(), format, "" + postInfo.getFinished(), "" + postInfo.getTotal()));
							} else {
								setCamStatusUi(viewHolder, STATUS_CAM_ONLINE);
								viewHolder.tv_descript.setText(R.string.cam_is_online);
							}
						}
						break;
					}
				}
			}
			break;
			// Add-camera slot: clears the type icon, stops the ring, shows the add image and hides
			// the description.
			case 3:
				viewHolder.iv_camtype.setImageResource(R.color.trans0);
				viewHolder.iv_camshot_bg.setVisibility(View.GONE);
				viewHolder.iv_camshot_bg.clearAnimation();
				viewHolder.iv_camshot.setImageResource(R.drawable.p_add_cam);
				viewHolder.tv_name.setText(R.string.add_camera);
				viewHolder.tv_descript.setVisibility(View.GONE);
				break;
			default:
				break;
	
		}
	}

	/**
	 * Reuses the holder tagged on convertView, or inflates a new row when there is none. The
	 * snapshot height is the intrinsic width of p_rightmenu_bg_mid times 9/16 for a 16:9 frame;
	 * e.g. a width of 320 gives 180 in integer math.
	 */
	@Override
	public View getItemView(View convertView, ViewGroup parent, AbsCamData postInfo, FastScrollSectionIndexer mIndexer, int position) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_abscam, null);
			viewHolder.iv_camshot = (ImageView) convertView.findViewById(R.id.iv_camshot);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_descript = (TextView) convertView.findViewById(R.id.tv_descript);
			viewHolder.iv_camtype = (ImageView) convertView.findViewById(R.id.iv_not_sync);
			viewHolder.iv_camshot_bg = (ImageView) convertView.findViewById(R.id.iv_camshot_bg);
			// The inflated root itself serves as the clickable background.
			viewHolder.vp_background = (ViewGroup) convertView;

			viewHolder.iv_shot = (ImageView) convertView.findViewById(R.id.iv_shot);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.p_rightmenu_bg_mid);
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) viewHolder.iv_shot.getLayoutParams();
			params.height = drawable.getIntrinsicWidth() * 9 / 16;
			viewHolder.iv_shot.setLayoutParams(params);
			convertView.setTag(viewHolder);
		}
		initItemViewForFile(viewHolder, postInfo);
		return convertView;
	}

	/**
	 * onClickShot fires from the snapshot image and onClickItem from the row background.
	 */
	public interface OnFuncClickListener {
		void onClickNotSynIcon(View v, CloudCamListItem postInfo);

		void onClickSyncIcon(View v, CloudCamListItem postInfo);

		void onClickShot(View v, CloudCamListItem postInfo);

		void onClickItem(View v, AbsCamData absCam);
	}
	
	/**
	 * Called from inside getItemView while a row is being bound, with the latest firmware version
	 * name.
	 */
	public interface OnFindNewFirmwareListener{
		void onFindNewFirmware(AbsCamData absCam, String newVersionName);
	}
}
