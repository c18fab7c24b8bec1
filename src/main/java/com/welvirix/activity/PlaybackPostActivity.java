/*
 * Concrete playback screen: after the base class parses the post and camera, it picks a view by
 * the post's attached object type. Photos get an image preview, videos a VideoPlayerBar and
 * channels a ChannelPlayerBar. Playback starts in onResume and stops in onPause; on a connection
 * the network check reports as mobile, the player is only put in standby. Tapping the image opens
 * a PublicFileViewDialog for that single photo.
 */
package com.welvirix.activity;

import android.os.Bundle;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.ChannelPlayerBar;
import com.welvirix.bar.ImagePreviewBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.dialog.PublicFileViewDialog;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaybackPostActivity extends PlaybackPostBaseActivity {
	private static final String TAG = "PlaybackPostActivity";
	private PublicFileViewDialog mPhotoViewBar;
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	private ImagePreviewBar mImagePreviewBar;
	@Override
	public void onCreate(Bundle bundle) {
		// Must run first: the base onCreate fills mCurPost and mCurCam and builds the container
		// that addMainContentView writes into.
		super.onCreate(bundle);		
		
		// The base class's connect and disconnect handlers call mCloud, so it is set here before
		// any of them can be clicked.
		mCloud=WelvirixApp.getInstance().getCloudController();
		
		if (null!=mCurPost) {
			// 6: photo, 2: video, 100: channel
			if (mCurPost.getAttachedObjectType()==6) {
				mImagePreviewBar=new ImagePreviewBar(this);
				mImagePreviewBar.setBaseInfo(mCurPost);
				mImagePreviewBar.setOnClickFunc(onImagePreviewFunc);
				addMainContentView(mImagePreviewBar.getView(null));				
			}
			else if(mCurPost.getAttachedObjectType()==2){
				mCurVideoPlayer=new VideoPlayerBar(this);
			}
			else if (mCurPost.getAttachedObjectType()==100) {
				mCurVideoPlayer=new ChannelPlayerBar(this);
			}
			
			// Only types 2 and 100 create a player; a photo post or any other type leaves it null,
			// so the lifecycle methods below skip playback.
			if (null!=mCurVideoPlayer) {
				addMainContentView(mCurVideoPlayer.getView());
				mCurVideoPlayer.setOnClickBackListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						finish();
					}

				});				
			}			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (null!=mCurVideoPlayer) {
			// A ChannelPlayerBar without a camera falls through to the generic video calls in the
			// else branch.
			if (null!=mCurCam && mCurVideoPlayer instanceof ChannelPlayerBar) {
				ChannelPlayerBar cpb=(ChannelPlayerBar)mCurVideoPlayer;
				if (NetworkUtil.checkMobileNetworkConnection(this)) {
					cpb.standbyCam(mCurCam,mCurPost);
				}
				else {
					cpb.playCam(mCurCam, mCurPost);
				}
			}
			else{
				if (NetworkUtil.checkMobileNetworkConnection(this)) {
					mCurVideoPlayer.standbyVideo(mCurPost);
				}
				else {
					mCurVideoPlayer.playVideo(mCurPost);
				}
			}
		}
	}	
	
	@Override
	public void onPause(){
		super.onPause();	
		if (null!=mCurVideoPlayer) {
			// Stopping on every pause pairs with onResume restarting playback, so returning to the
			// screen plays or stands by again.
			mCurVideoPlayer.stopPlayback();
		}				
	}
	
	private ImagePreviewBar.OnClickFunc onImagePreviewFunc=new ImagePreviewBar.OnClickFunc(){
		@Override
		public void onClickImage(View iv) {
			NetdiskURLMaker.getPublicThumbUrl(mCurPost.getAttachedObjectReferenceId(), 1);
			
			// Dismissing the previous dialog keeps at most one photo viewer open when the image is
			// tapped repeatedly.
			if (null!=mPhotoViewBar && mPhotoViewBar.isShowing()) {
				mPhotoViewBar.dismiss();
			}
			
			mPhotoViewBar=new PublicFileViewDialog(PlaybackPostActivity.this);				
			mPhotoViewBar.show();
			List<String> objectReferenceIds=new ArrayList<String>();
			objectReferenceIds.add(mCurPost.getAttachedObjectReferenceId());
			// The list holds only this post's photo, and index 0 starts the viewer on it.
			mPhotoViewBar.playPhotos(objectReferenceIds, 0);
		}
		
		@Override
		public void onClickBack(View iv) {
			finish();
		}
	};
}
