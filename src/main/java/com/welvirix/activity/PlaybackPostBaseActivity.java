/*
 * Shared base for post playback screens. It reads the Post and optional CloudCamListItem from
 * Intent extras and lays out a player container above a comment fragment. Subclasses insert their
 * view through addMainContentView and set mCurVideoPlayer, and comment events are forwarded to
 * that player as danmu calls. A broadcast strip reflects the camera's channel state, and its
 * buttons connect or disconnect the camera through mCloud and report the state with setResult.
 * Rotation gives the player a 16:9 height in portrait or the whole screen in landscape with
 * comments hidden; back in landscape requests portrait before finishing.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Fragment.FragmentPostComment;
import com.welvirix.adapter.FlyPlayerAdapter;
import com.welvirix.uihelper.DefaultListAsyncHelper;
import com.welvirix.uihelper.ListAsyncHelper;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudCamListItem;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import java.io.Serializable;

/**
 * 播放器
 * 1.播放器及其控制操作
 * 2.评论列表
 */
public abstract class PlaybackPostBaseActivity extends WelvirixOnlineBaseActivity
{
	private static final String	TAG					= "PlaybackPostBaseActivity2";
	private PullToFlyFrameLayout fl_main;
	private ViewGroup rl_player_container;
	private ViewGroup rl_comment_container;
	private FragmentPostComment mFragmentPostComment;
	private ViewGroup rl_broasting;
	private TextView tv_connect_channel;
	private ImageView iv_broasting_icon;


	/**
	 * Null until a subclass assigns it in its own onCreate; most callers here check for null
	 * before using it.
	 */
	protected FlyPlayerAdapter mCurVideoPlayer			= null;
	protected Post mCurPost=null;
	protected CloudCamListItem mCurCam=null;
	
	private Activity			mContext;
	private View mContentView;
	//内部定义的子类，实现特殊的ListAsyncHelper（比如不同的接口，不同的图标或不同的Message信息）
	protected ListAsyncHelper getAsyncHelper()
	{
		//根据自己情况修改，目前使用默认的
		DefaultListAsyncHelper lh = new DefaultListAsyncHelper(this,R.string.AsyncHelper_tips2);	
		 
		// Subclasses override this to supply a different ListAsyncHelper; the default shows the
		// AsyncHelper_tips2 message.
		return lh;
	}
	
	protected void updatePostInfo(Post post){
		mFragmentPostComment.setCurPost(post);
	
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The comment fragment is created with new and only its view is attached, so its pause and
		// resume are forwarded by hand from this activity's lifecycle.
		mFragmentPostComment.onPause();
	}
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		mContext=this;
		
		// Either extra may be absent, leaving mCurPost or mCurCam null; both must be parsed before
		// initView, which reads them to size the player and choose the strip state.
		Serializable postdata=getIntent().getSerializableExtra("postobject");
		Serializable camdata=getIntent().getSerializableExtra("cloudcamobject");
		if (null!=camdata) {
			mCurCam=(CloudCamListItem)camdata;
		}
		
		if (null!=postdata) {
			mCurPost=(Post)(Post)postdata;
		}
		
		mContentView=LayoutInflater.from(this).inflate(R.layout.activity_playback_post2, null);
		setContentView(mContentView);
		initView(mContentView);
		
		//设置默认的摄像头连接状态，并根据情况切换
		if (mCurCam == null) 
		{
			setCamStatus(STATUS_NONE);
		}
		else if (mCurCam.getCurrent_channel_data() == null)
		{
			setCamStatus(STATUS_IDLE);
		}
		else
		{
			setCamStatus(STATUS_BROADCASTING);
		}

		
		// Each callback is ignored while no player has been set, so comments still work on a photo
		// post.
		mFragmentPostComment.setLisenter(new FragmentPostComment.onAddCommentListener() {
			
			@Override
			public void onDanmuSwicher(boolean isOpen) {
				if (mCurVideoPlayer!=null) {
					mCurVideoPlayer.danmuSwitcher(isOpen);
				}
			}
			
			@Override
			public void onAddCommentSuccess(long commentId) {
				if (mCurVideoPlayer!=null) {
					mCurVideoPlayer.onCommentSuccess(commentId);
				}
			}
			
			@Override
			public void onAddComment(String commentText) {
				if (mCurVideoPlayer!=null) {
					mCurVideoPlayer.addDanmuComment(commentText);
				}
			}
		});
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig); 
		
		if(null!=mCurVideoPlayer)
		{
			// -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so in landscape the player fills its
			// parent.
			int heightDp=-1;
			
			// 0: landscape, the player fills the screen
			if (0==getCurOrientation()) {
				heightDp=-1;
			}
			else {
				int w=getWindowManager().getDefaultDisplay().getWidth();
				
				// Width is in pixels from the display, so a 1080-pixel-wide portrait screen gives
				// 1080*9/16 = 607 with integer division.
				heightDp=w*9/16;
			}
			
			ViewGroup.LayoutParams lp=rl_player_container.getLayoutParams();
			lp.height=heightDp;
			rl_player_container.setLayoutParams(lp);
			// Comments are hidden exactly when the player takes the whole height, and shown again
			// on return to portrait.
			if (-1==heightDp) {
				rl_comment_container.setVisibility(View.GONE);
			}
			else {
				rl_comment_container.setVisibility(View.VISIBLE);
			}
			
			
			// The player is told after its container has been resized, so it can lay out against
			// the new height.
			mCurVideoPlayer.onConfigureChange();
		}		 
	}

	@Override
	public void onResume()
	{		
		super.onResume();
		mFragmentPostComment.onResume();
	}
	
	
	protected void addMainContentView(View v){
		// Index 0 puts the subclass's view behind any children already in the container from the
		// layout.
		rl_player_container.addView(v,0);
	}
	
	private void initView(View view) {
		mFragmentPostComment=new FragmentPostComment(this);
		
		fl_main=(PullToFlyFrameLayout)view.findViewById(R.id.fl_main);
		rl_player_container=(ViewGroup)view.findViewById(R.id.rl_player_container);
		rl_comment_container=(ViewGroup)view.findViewById(R.id.rl_comment_container);
		
		
		rl_broasting=(ViewGroup)view.findViewById(R.id.rl_broasting);
		tv_connect_channel=(TextView)view.findViewById(R.id.tv_connect_channel);
		iv_broasting_icon=(ImageView)view.findViewById(R.id.iv_broasting_icon);
		
		// 2: video, 100: channel
		if (null!=mCurPost) {
			// Only video and channel posts get the 16:9 height here; photo posts keep the height
			// set in the layout.
			if (mCurPost.getAttachedObjectType()==2 || mCurPost.getAttachedObjectType()==100) {
				
				int w=getWindowManager().getDefaultDisplay().getWidth();
				int heightDp=w*9/16;
				
				ViewGroup.LayoutParams lp=rl_player_container.getLayoutParams();
				lp.height=heightDp;
				rl_player_container.setLayoutParams(lp);
			}
		}
		fl_main.setOnPullToFlyListener(new PullToFlyListener() {
			
			@Override
			public boolean onPullToFlylistener(int direct) {
				
				// Only direction 1 finishes the screen with the slide-out animation and consumes
				// the gesture; other directions return false.
				if (direct==1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
					return true;
				}
				return false;
			}
		});
		// Both -1 arguments are MATCH_PARENT, so the fragment view fills the comment container.
		rl_comment_container.addView(mFragmentPostComment.getView(), -1, -1);
		
		// No camera gives STATUS_NONE, a camera without current channel data gives STATUS_IDLE,
		// otherwise STATUS_BROADCASTING; the strip is therefore hidden whenever mCurCam is null.
		if (mCurCam == null) 
		{
			setCamStatus(STATUS_NONE);
		}
		else if (mCurCam.getCurrent_channel_data() == null)
		{
			setCamStatus(STATUS_IDLE);
		}
		else
		{
			setCamStatus(STATUS_BROADCASTING);
		}
		mFragmentPostComment.setCurPost(mCurPost);
		
		tv_connect_channel.setOnClickListener(clickConnectChannelLs);
		iv_broasting_icon.setOnClickListener(clickDisconnectChannelLs);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/****************************************
	 * 摄像头连接状态
	 ***************************************/
	public static final int STATUS_NONE=0;
	public static final int STATUS_BROADCASTING=1;
	public static final int STATUS_IDLE=2;
	
	private int mCamStatus=STATUS_NONE;
	
	protected void setCamStatus(int status){
		mCamStatus=status;
		switch (status)
		{
		case STATUS_NONE:
		{			
			iv_broasting_icon.clearAnimation();			
			rl_broasting.setVisibility(View.GONE);
			break;
		}
		case STATUS_BROADCASTING:
		{
			// Result code 10 with no data tells the caller the camera is broadcasting.
			setResult(10);
			rl_broasting.setVisibility(View.VISIBLE);
			iv_broasting_icon.setVisibility(View.VISIBLE);
			tv_connect_channel.setVisibility(View.GONE);
			
			// The cast requires the an_broadcasting resource to have a set as its root element.
			AnimationSet an=(AnimationSet) AnimationUtils.loadAnimation(this, R.anim.an_broadcasting);
			
			iv_broasting_icon.clearAnimation();
			iv_broasting_icon.startAnimation(an);
			break;
		}

		case STATUS_IDLE:
			
			// Result code 11 returns the current camera object under "cloudcamobject" so the
			// caller receives it when this screen finishes idle.
			Intent intent=new Intent();
			intent.putExtra("cloudcamobject", mCurCam);
			setResult(11,intent);
			
			iv_broasting_icon.clearAnimation();			
			rl_broasting.setVisibility(View.VISIBLE);
			iv_broasting_icon.setVisibility(View.GONE);
			tv_connect_channel.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private View.OnClickListener clickDisconnectChannelLs =new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			// The button stays disabled until a result arrives, so repeated taps cannot send a
			// second request while one is pending; it is re-enabled whatever the code.
			v.setEnabled(false);
			// mCurCam is non-null here because the strip holding this icon is only visible in
			// states that require a camera.
			mCloud.disconnectChannel(mCurCam.getCamera_id(),new CloudController.OnCommonResListener(){
				@Override
				public void onCommonRes(int iCode) {
					v.setEnabled(true);
					if (iCode==1) {										
						setCamStatus(STATUS_IDLE);
					}
					else {						
						AlertDialogHelper.showCloudError(getActivity(), iCode);
					}
				}
			});
		}
	};
	
	private View.OnClickListener clickConnectChannelLs =new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			v.setEnabled(false);
			// Connects the camera to the post's attached object; success switches the strip to
			// broadcasting, any other code shows the cloud error.
			mCloud.connectChannel(mCurCam.getCamera_id(),mCurPost.getAttachedObjectReferenceId(),1,new CloudController.OnCommonResListener(){
				@Override
				public void onCommonRes(int iCode) {
					v.setEnabled(true);
					if (iCode==1) {							
						setCamStatus(STATUS_BROADCASTING);
					}
					else {						
						AlertDialogHelper.showCloudError(getActivity(), iCode);
					}
				}
			});
		}		
	};
	/****************************************
	 * 横竖屏切换的时候的布局
	 ***************************************/	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	private int	mManualScreenOri;
	// 0: landscape, 1: portrait
	private int getCurOrientation(){
		// A square display, where height equals width, counts as portrait (1).
		return 	(mContext.getWindow().getWindowManager().getDefaultDisplay().getHeight() < mContext.getWindow().getWindowManager().getDefaultDisplay().getWidth())?
				0:
				1;
	}
	
	private void manualSwitchOrientaion(int screen_ori)
	{		
		mManualScreenOri=screen_ori;
		
		// Called only with 1, which is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, and the request
		// stays in force after the rotation.
		mContext.setRequestedOrientation(mManualScreenOri);
	}
	private int activity_result;
	
	//发送一个Comment，以用来操作弹幕。
	public void sendComment(String mString){
		
		// Requires a player set by the subclass; there is no null check here, unlike the fragment
		// callbacks.
		mCurVideoPlayer.addDanmuComment(mString);
	}
	
	@Override	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{	
		boolean handled=true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// In landscape, back only forces portrait and the screen stays open; a second back
				// in portrait finishes it, and other keys go to the superclass.
				if (0==getCurOrientation()) {
					manualSwitchOrientaion(1);
				}
				else {
					finish();	
				}				
				break;
			default: 
				handled=super.onKeyUp(keyCode, event);
				break;
		}
		return handled;
	}			
}
