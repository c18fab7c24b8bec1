/*
 * Builds each row of a cloud camera list from a CloudCamListItem, choosing icons, text, colors,
 * spinner animation and click targets from the item's status and file sync state. getItemView
 * inflates or reuses a row through a ViewHolder tag, then initItemViewForFile picks a branch;
 * status 1 and 2 rows go through setIdleStatus, which also runs a firmware check at most once per
 * camera id. Clicks go to the OnFuncClickListener, if one is set, and new firmware goes to the
 * OnFindNewFirmwareListener. Both are optional and are checked for null at click or check time, so
 * they can be set after rows exist.
 */
package com.welvirix.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Fragment.CacheIdUtil;
import com.welvirix.app.WelvirixApp;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CouldCamAdapter extends BaseFunctionAdapter<CloudCamListItem>{
	final LayoutInflater inflater;
	private Activity mContext;
	private OnFuncClickListener mOnFuncClickListener;
	/**
	 * Camera ids that have already had their firmware check in this adapter. Ids are only ever
	 * added, so each camera is checked at most once while the adapter lives.
	 */
	private Set<String> NotifyNewVersionCamIds;
	private OnFindNewFirmwareListener mOnFindNewFirmwareListener;
	
	/**
	 * Row click callbacks; each one receives the clicked view and the item that was bound to that
	 * row when the listener was set.
	 */
	public interface OnFuncClickListener {
		void onClickItem(View v,CloudCamListItem info);
		
		void onClickNotSynIcon(View v,CloudCamListItem info);
		
		void onClickSyncIcon(View v,CloudCamListItem info);

		void onClickShot(View v,CloudCamListItem info);
	}
	
	/**
	 * Called with the camera and the latest firmware version string when the check finds newer
	 * firmware.
	 */
	public interface OnFindNewFirmwareListener{
		void onFindNewFirmware(CloudCamListItem info,String mNewFmVersion);
	}
	
	public void setOnFindNewFirmwareListener(OnFindNewFirmwareListener ls){
		this.mOnFindNewFirmwareListener = ls;
	}
	
	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}
	
	public CouldCamAdapter(Activity context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		NotifyNewVersionCamIds = new HashSet<String>();
	}

	private class ViewHolder {
		public ImageView iv_camshot;
		public TextView tv_name;
		public ImageView iv_not_sync;
		public ViewGroup vp_background;
		public ImageView iv_sync;
		public TextView tv_descript;
		public ImageView iv_shot;
	}

	/**
	 * Idle row: a sync-start icon, the online text and the item click. The firmware check runs
	 * here, so it happens only for status 1 and 2 rows.
	 */
	private void setIdleStatus(ViewHolder viewHolder,final CloudCamListItem postInfo) {
		int txt_white = mContext.getResources().getColor(R.color.white);
		
		viewHolder.iv_not_sync.setVisibility(View.VISIBLE);
		viewHolder.iv_not_sync.setImageResource(R.drawable.p_sts_syncing);
		viewHolder.iv_sync.setVisibility(View.INVISIBLE);
		// Stops any spinner left on a reused row, since iv_sync is hidden in this state.
		viewHolder.iv_sync.clearAnimation();
		viewHolder.tv_descript.setText(R.string.cam_is_online);
		viewHolder.tv_name.setTextColor(txt_white);
		viewHolder.iv_camshot.setClickable(true);
		viewHolder.iv_not_sync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickNotSynIcon(v,postInfo);
				}
			}
		});
		viewHolder.vp_background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFuncClickListener != null) {
					mOnFuncClickListener.onClickItem(v,postInfo);
				}
			}
		});

		// Skips cameras already checked and cameras that are syncing (file sync 1). A syncing
		// camera is not added to the set, so it is checked on a later bind that has another sync
		// state.
		if(NotifyNewVersionCamIds.contains(postInfo.getCamera_id()) || postInfo.getFile_sync() ==1){
		}else{
			// The id is added before the check, so a camera with an empty model name, or with no
			// newer firmware, is not checked again.
			NotifyNewVersionCamIds.add(postInfo.getCamera_id());
			if(!StringUtil.isNon(postInfo.getModel_name())){
				if(UpdateCheckerNew.checkExistNewVersion(mContext, postInfo.getModel_name(), postInfo.getFw_ver())){
					if(mOnFindNewFirmwareListener != null){
						mOnFindNewFirmwareListener.onFindNewFirmware(postInfo, UpdateCheckerNew.getLstFmVersion(mContext, postInfo.getModel_name()));
					}
				}else{
					// When there is no newer firmware, a stored lastUpgradingCamId equal to this
					// camera is taken as a finished upgrade. The key is cleared first so the
					// success dialog shows only once, and the camera name is then formatted into
					// the message.
					final String lastUpgradingCamId = PreferenceUtil.getString("lastUpgradingCamId");
					if(!(StringUtil.isNon(lastUpgradingCamId))
							&&lastUpgradingCamId.equals(postInfo.getCamera_id())){
						PreferenceUtil.putString("lastUpgradingCamId", "");
						String str = mContext.getString(R.string.cam_upgrade_sccuess);
						str = String.format(Locale.getDefault(), str, postInfo.getCamera_name());
						AlertDialogHelper.showAlertDialog(mContext,mContext.getString(R.string.title_hint), str, null);
					}
				}
			}
		}
	}
	
	private void initItemViewForFile(ViewHolder viewHolder,final CloudCamListItem postInfo) {
		// Hidden on every bind; only the status 2 branch with channel data shows it again, so a
		// reused row never keeps another camera's snapshot.
		viewHolder.iv_shot.setVisibility(View.GONE);
		viewHolder.tv_name.setText(postInfo.getCamera_name());
		int txt_gray79 = mContext.getResources().getColor(R.color.gray_79);
		int txt_white = mContext.getResources().getColor(R.color.white);
		
		// Status 5 is the upgrade-in-progress state. The row is grayed, the snapshot is not
		// clickable, and both the row and the spinner only show a hint dialog.
		if (postInfo.getStatus() ==5){
			viewHolder.tv_descript.setText(R.string.cam_in_upgrade_process);
			viewHolder.iv_not_sync.setVisibility(View.INVISIBLE);
			viewHolder.iv_sync.setVisibility(View.VISIBLE);
			
			viewHolder.vp_background.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialogHelper.showWelvirixHintDialog(mContext, R.string.cam_in_upgrade_process);
				}
			});
			
			// One full turn every 2000 ms about the icon's center, linear and repeating without
			// end.
			RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setDuration(2000);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			
			// Starting only when no animation is attached keeps a spinner that is already running
			// from restarting on every rebind.
			if(viewHolder.iv_sync.getAnimation()==null){
				viewHolder.iv_sync.startAnimation(mRotateAnimation);
			}
			viewHolder.iv_sync.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialogHelper.showWelvirixHintDialog(mContext, R.string.cam_in_upgrade_process);
				}
			});
			
			viewHolder.tv_name.setTextColor(txt_gray79);
			viewHolder.iv_camshot.setClickable(false);
			return;
		}else if(postInfo.getStatus() == 2){
			// Channel data decides whether the snapshot is shown. The image loader binds the
			// snapshot with a black placeholder under a cache id derived from the item.
			if(postInfo.getCurrent_channel_data() != null){
				// The rest of the row is this camera's online row, whatever camera it showed before.
				setIdleStatus(viewHolder,postInfo);
				viewHolder.iv_shot.setVisibility(View.VISIBLE);
				WelvirixApp.getInstance().getImageLoader().bind(this,viewHolder.iv_shot, postInfo.getSnapshot(), R.color.black,-1,-1,CacheIdUtil.getCloudCamShotCacheId(postInfo), false, true);
				viewHolder.iv_shot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mOnFuncClickListener != null){
							mOnFuncClickListener.onClickShot(v,postInfo);
						}
					}
				});
			}else{
				setIdleStatus(viewHolder,postInfo);
			}
		}else if(postInfo.getStatus() == 1){
			setIdleStatus(viewHolder,postInfo);
		}else if(postInfo.getStatus() == 6){
			switch (postInfo.getFile_sync()) {
			case -1: {
				viewHolder.iv_not_sync.setVisibility(View.VISIBLE);
				viewHolder.iv_not_sync.setImageResource(R.drawable.p_sts_pause_sync);
				viewHolder.iv_sync.setVisibility(View.INVISIBLE);
				viewHolder.tv_descript.setText(R.string.file_pause);
				viewHolder.tv_name.setTextColor(txt_white);
				viewHolder.iv_camshot.setClickable(true);
			}
				break;
			case 0: {
				viewHolder.iv_not_sync.setVisibility(View.VISIBLE);
				viewHolder.iv_not_sync.setImageResource(R.drawable.p_sts_pause_sync);
				viewHolder.iv_sync.setVisibility(View.INVISIBLE);
				viewHolder.tv_descript.setText(R.string.cam_is_online);
				viewHolder.tv_name.setTextColor(txt_white);
				viewHolder.iv_camshot.setClickable(true);
			}
				break;
			case 1: {
				String format = mContext.getString(R.string.cam_description_hint) ;
				viewHolder.iv_not_sync.setVisibility(View.INVISIBLE);
				viewHolder.iv_sync.setVisibility(View.VISIBLE);
				// Finished and total are turned into strings before formatting; for example, 3 of
				// 10 fills the format with "3" and "10".
				viewHolder.tv_descript.setText(String.format(Locale.getDefault(), format,"" + postInfo.getFinished(),"" + postInfo.getTotal()));
				viewHolder.tv_name.setTextColor(txt_white);
				viewHolder.iv_camshot.setClickable(false);
			}
				break;
			case 2: { 
				viewHolder.iv_not_sync.setVisibility(View.VISIBLE);
				viewHolder.iv_not_sync.setImageResource(R.drawable.p_sts_syncing);
				viewHolder.iv_sync.setVisibility(View.INVISIBLE);
				viewHolder.tv_descript.setText(com.welvirix.allinone.R.string.finish);
				viewHolder.tv_name.setTextColor(txt_white);
				viewHolder.iv_camshot.setClickable(true);
			}
				break;
			case -2:{ 
				viewHolder.iv_not_sync.setVisibility(View.VISIBLE);
				viewHolder.iv_not_sync.setImageResource(R.drawable.p_sts_sync_fail);
				viewHolder.iv_sync.setVisibility(View.INVISIBLE);
				viewHolder.tv_descript.setText(R.string.fail);
				viewHolder.tv_name.setTextColor(txt_white);
				viewHolder.iv_camshot.setClickable(true);
			}
				break;
			}
		
			if(viewHolder.iv_sync.getVisibility()  == View.VISIBLE){
				// Ten turns over 20000 ms is the same 180 degrees per second as the 2000 ms
				// upgrade spinner. The getAnimation check below again avoids restarting one that
				// is already running.
				RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 360.0f *10,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setInterpolator(new LinearInterpolator());
				mRotateAnimation.setDuration(20 * 1000);
				mRotateAnimation.setRepeatCount(Animation.INFINITE);
				mRotateAnimation.setRepeatMode(Animation.RESTART);
				
				if(viewHolder.iv_sync.getAnimation()==null){
					viewHolder.iv_sync.startAnimation(mRotateAnimation);
				}
			}else{
				// Clears a spinner carried over from a syncing or upgrading row.
				viewHolder.iv_sync.clearAnimation();
			}
			
			// While syncing, a row click shows a fail dialog about the sync in progress instead of
			// opening the item.
			if(postInfo.getFile_sync() == 1){
				viewHolder.vp_background.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							AlertDialogHelper.showWelvirixFailDialog(mContext, R.string.cam_is_in_syncing_process);
					}
				});
			}else{
				viewHolder.vp_background.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnFuncClickListener != null) {
							mOnFuncClickListener.onClickItem(v,postInfo);
						}
					}
				});
			}
		
			// Both icon listeners are set on every status 6 row, whichever icon is visible.
			viewHolder.iv_sync.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnFuncClickListener != null) {
						mOnFuncClickListener.onClickSyncIcon(v,postInfo);
					}
				}
			});
			viewHolder.iv_not_sync.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnFuncClickListener != null) {
						mOnFuncClickListener.onClickNotSynIcon(v,postInfo);
					}
				}
			});
		}
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent,final CloudCamListItem data,FastScrollSectionIndexer mIndexer,final int position) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_cam, null);
			viewHolder.iv_camshot = (ImageView) convertView.findViewById(R.id.iv_camshot);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_descript = (TextView) convertView.findViewById(R.id.tv_descript);
			viewHolder.iv_not_sync = (ImageView) convertView.findViewById(R.id.iv_not_sync);
			viewHolder.iv_sync = (ImageView) convertView.findViewById(R.id.iv_sync);
			// The row root itself is the background click target.
			viewHolder.vp_background = (ViewGroup) convertView;
			viewHolder.iv_shot = (ImageView) convertView.findViewById(R.id.iv_shot);
			// The height is multiplied by 9 before the division by 16 in integer math, so a 300 px
			// wide drawable gives 2700 / 16 = 168 px, truncated.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.p_rightmenu_bg_mid);
			ViewGroup.LayoutParams params = viewHolder.iv_shot.getLayoutParams();
			// 16:9 snapshot sized from the menu background width
			params.height = drawable.getIntrinsicWidth() * 9/16;
			viewHolder.iv_shot.setLayoutParams(params);
			
			convertView.setTag(viewHolder);
		}

		initItemViewForFile(viewHolder, data);
		return convertView;
	}
}
