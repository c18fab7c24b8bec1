/*
 * Binds Post objects to list rows, one row per post. getItemView reuses a row and its ViewHolder,
 * or inflates a new row and caches its subviews, then hands the row to initItemViewForFile. That
 * method sizes the image frame with getSuitableShotHeight, loads the avatar and the cover or
 * channel image through the app's image loader, and sets text, badges and visibility. It also
 * wires click listeners that forward to an OnFuncClickListener. Some clicks first record the post
 * and its shot view, which callers read through the getters and reset with clearLastData.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.StringUtil2;
import com.welvirix.util.ViewUtil;
import com.midenor.cloud.model.InnerChannel;
import com.midenor.cloud.model.Shift;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.CoverImage;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostExtraData;
import com.midenor.netdisk.model.thumbnail;
import com.midenor.sqlite.FeedbackDBManager;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PostAdapter extends BaseFunctionAdapter<Post>{

	private Context mContext;
	final LayoutInflater inflater;

	private OnFuncClickListener mOnFuncClickListener;
	/**
	 * Set only by the shot, comment-count, main-area, bottom-bar and play-icon clicks. The like,
	 * username, avatar, edit, share and follow clicks leave it unchanged.
	 */
	private Post mLastClickPost=null;
	private View mLastClickShotView=null;
	/**
	 * Checked on each bind: a stored feedback record for the post id marks the like count as
	 * selected.
	 */
	private FeedbackDBManager mFeedbackDBManager;
	/**
	 * When false, the follow button is hidden for every post, whatever the friend or login state.
	 */
	private boolean mIsFollowingEnable=false;//关注按钮可显示的状态
	
	/**
	 * After this call both getters return null until one of the recording clicks fires again.
	 */
	public void clearLastData(){
		mLastClickShotView=null;
		mLastClickPost=null;
	}
	
	public View getLastClickShotView(){
		return mLastClickShotView;
	}
	
	public Post getLastClickPost(){
		return mLastClickPost;
	}
	
	public void setFollowingEnable(boolean isFollowingEnable){
		this.mIsFollowingEnable=isFollowingEnable;
	}
	
	public void setOnFuncClickListener(OnFuncClickListener ls){
		mOnFuncClickListener=ls;
	}



	/**
	 * The context is later used for the window service and for string resources. The feedback
	 * database comes from the app singleton.
	 */
	public PostAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mFeedbackDBManager=WelvirixApp.getInstance().getFeedbackDBManager();
	}

	/**
	 * Starts from a 16:9 frame: width 720 gives 720*9/16 = 405. The frame then follows the
	 * thumbnail's aspect when one is found. Integer division truncates every result.
	 */
	public static int getSuitableShotHeight(Post post, int shotwidth) {
		if (post == null) {
			return 0;
		}
		int height = shotwidth * 9 / 16;
		// A thumbnail cached by object type and reference id comes first. The post's biggest
		// listed thumbnail is used only when the cache has none and the list is non-null.
		thumbnail thumb = WelvirixApp.getInstance().getThumbcache(post.getAttachedObjectType() + "", post.getAttachedObjectReferenceId() + "");

		WindowManager wm = (WindowManager) WelvirixApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();

		if (thumb == null) {
			PostExtraData extraData = post.getExtraData();
			if (extraData.getThumbnailList() != null) {
				thumb = extraData.getBiggestThumbnail();
			}
		}

		// Type 6 scales to the thumbnail's aspect, but the frame takes the screen height when the
		// thumbnail's own pixel height exceeds it. For example, a 720x1280 thumbnail on a
		// 1920-high screen at width 720 gives 1280. Other types become square when the thumbnail
		// is portrait (720x1280 at width 720 gives 720). Otherwise they scale: 1280x720 gives
		// 720*720/1280 = 405.
		if (thumb != null) {
			if (post.getAttachedObjectType() == 6) {
				if (thumb.getHeight() > screenHeight){
					height = screenHeight;
				} else {
					height = (thumb.getHeight() * shotwidth / thumb.getWidth());
				}
			} else {
				if ((thumb.getHeight()) > (thumb.getWidth())) {
					height = shotwidth;
				} else {
					height = (thumb.getHeight() * shotwidth / thumb.getWidth());
				}
			}
		}
		return height;
	}


	/** 列表行的View */
	private void initItemViewForFile(View convertView, final ViewHolder viewHolder, final Post postInfo) {

		// The avatar URL is built from the writer id and avatar hash. The loader shows the default
		// head drawable until the image arrives.
		final String portraitUrl = HeadPortraitUtil.getPublicURL(postInfo.getWriterId() + "", postInfo.getWriterAvatarPicHash());
		//头像
		WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);


		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screen_width = wm.getDefaultDisplay().getWidth();
		int screen_height = wm.getDefaultDisplay().getHeight();

		// Measuring the row at exact screen size gives fl_shot_bg a measured width even on a
		// freshly inflated row that has not been laid out. The shot height below is derived from
		// that width.
		convertView.measure(View.MeasureSpec.makeMeasureSpec(screen_width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen_height, View.MeasureSpec.EXACTLY));

		int shotwidth = viewHolder.fl_shot_bg.getMeasuredWidth();
		viewHolder.fl_shot_bg.getLayoutParams().height = getSuitableShotHeight(postInfo, shotwidth);

		// For type 100 posts, a cover image with nonzero height is shown. Status 1 builds its URL
		// from the post id alone, and status 0 adds the cover hash and expiry. Any other status
		// leaves the URL empty. Without a usable cover, the channel snapshot is shown instead.
		if (postInfo.getAttachedObjectType() == 100) {
			InnerChannel channel = postInfo.getChannel();
			CoverImage coverImage = postInfo.getCoverImage();
			//有封面图片，显示封面图片
			if(coverImage!=null && coverImage.getHeight()!=0){
				String thumbUrl = "";
				if (postInfo.getStatus() == 1) {
					thumbUrl = NetdiskURLMaker.findPostCoverImage(postInfo.getId() + "");
				} else if (postInfo.getStatus() == 0) {
					thumbUrl = NetdiskURLMaker.findPostCoverImage(postInfo.getId() + "", coverImage.getCoverImageHash(), coverImage.getCoverImageExpire());
				}
				WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_shot, thumbUrl, R.drawable.shape_rect_trans0, -1, -1, 0, thumbUrl, false, true);
			}else{
				//没有封面图片，显示频道缩略图
				WelvirixApp.getInstance().getImageLoader().bind(this,viewHolder.iv_shot, channel.getSnapshot(),  R.drawable.shape_rect_trans0, -1, -1, 0, channel.getSnapshot(), false, true);
			}
		} else {
			// Clears the image a recycled row may still hold, so the old post's picture does not
			// show while the new one loads.
			viewHolder.iv_shot.setImageDrawable(null);
			postInfo.getExtraData();
			
			CoverImage coverImage = postInfo.getCoverImage();
			if(coverImage!=null && coverImage.getHeight()!=0){
				String thumbUrl = "";
				if (postInfo.getStatus() == 1) {
					thumbUrl = NetdiskURLMaker.findPostCoverImage(postInfo.getId() + "");
				} else if (postInfo.getStatus() == 0) {
					thumbUrl = NetdiskURLMaker.findPostCoverImage(postInfo.getId() + "", coverImage.getCoverImageHash(), coverImage.getCoverImageExpire());
				}
				WelvirixApp.getInstance().getImageLoader().bind(this,viewHolder.iv_shot,thumbUrl,R.drawable.shape_rect_trans0,-1,-1,0,thumbUrl, false, true);
			}else{
				// Without a cover, the shot shows the transparent placeholder drawable.
				viewHolder.iv_shot.setImageResource(R.drawable.shape_rect_trans0);
			}
			
			
		}
		
		// The rank badge is chosen from the writer's VIP, KOL and rank values.
		ViewUtil.initUserRank(viewHolder.iv_level, postInfo.getWriterVip(), postInfo.getWriterKol(), postInfo.getWriterRank());
		//不是自己的并且不是自己的好友，显示添加关注按钮（通过开关隐藏）
		if(mIsFollowingEnable){
			UserInfo userInfo =  WelvirixApp.getInstance().getCloudController().getLoginInfo();
			// "Not own" is decided by comparing the logged-in user's id with the writer id.
			if(!postInfo.isWriterMyFriend() && userInfo.getUserId()!=postInfo.getWriterId())
				viewHolder.ll_add_button.setVisibility(View.VISIBLE);
			else
				viewHolder.ll_add_button.setVisibility(View.GONE);
		}else{
			viewHolder.ll_add_button.setVisibility(View.GONE);
		}
		
		viewHolder.tv_username.setText(postInfo.getWriterUsername());
		// Empty content hides the description. Otherwise the text is shown with two leading
		// spaces.
		if (StringUtil.isNon(postInfo.getContent())) {
			viewHolder.tv_desc.setVisibility(View.GONE);
		} else {
			viewHolder.tv_desc.setVisibility(View.VISIBLE);
			viewHolder.tv_desc.setText("  " + postInfo.getContent());
		}

		//右上角显示视频长度、直播或回看的图标
		if (6 == postInfo.getAttachedObjectType()) {
			viewHolder.tv_topright.setVisibility(View.GONE);
		} else if (2 == postInfo.getAttachedObjectType()) {
			viewHolder.tv_topright.setVisibility(View.VISIBLE);
			// The media duration is multiplied by 1000 before being passed on, because
			// generateTime expects milliseconds.
			viewHolder.tv_topright.setText(generateTime(postInfo.getExtraData().getMediaDuration()*1000));

		} else if (100 == postInfo.getAttachedObjectType()) {
			viewHolder.tv_topright.setVisibility(View.VISIBLE);
			// A null stream id means the channel is not live. It shows the replay badge when
			// shifts exist. Otherwise the text is blanked and the background made transparent, so
			// a recycled row loses a replay or live badge from its previous post.
			if (postInfo.getChannel().getStream_id() == null){
				List<Shift> shifts = postInfo.getChannel().getShifts();
				if (shifts!=null && shifts.size()!=0) {
					viewHolder.tv_topright.setBackgroundResource(R.drawable.p_home_post_replay_bg);
					viewHolder.tv_topright.setText(mContext.getString(R.string.replay));
					viewHolder.tv_topright.setGravity(Gravity.CENTER);
				}else{
					viewHolder.tv_topright.setText("");
	    			viewHolder.tv_topright.setBackgroundResource(R.color.trans0);
				}
				
			}else {
				viewHolder.tv_topright.setBackgroundResource(R.drawable.p_home_post_live_bg);
				viewHolder.tv_topright.setText(mContext.getString(R.string.live));
				viewHolder.tv_topright.setGravity(Gravity.CENTER);
			}
		} else {
			viewHolder.tv_topright.setVisibility(View.GONE);
		}
		
		
		// Status 1 hides the iv_ispublish icon; every other status shows it.
		if(postInfo.getStatus() == 1){
			viewHolder.iv_post_isPublish.setVisibility(View.GONE);
		}else {
			viewHolder.iv_post_isPublish.setVisibility(View.VISIBLE);
		}
		
		viewHolder.tv_right.setText("" + postInfo.getCommentCount());

		// The modify time is parsed with the yyyy-MM-dd HH:mm:ss pattern and turned into relative
		// text by StringUtil2.
		String timeStr=StringUtil2.getPreTimeStr(mContext, postInfo.getStrModifyTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
		viewHolder.tv_createtime.setText(timeStr);
		viewHolder.tv_left.setText("" + postInfo.getPositiveVotes());
		
		if(mFeedbackDBManager.getFeedbackData(postInfo.getId())!=null)
			viewHolder.tv_left.setSelected(true);
		else
			viewHolder.tv_left.setSelected(false);
		

		// Listeners are replaced on every bind so each one captures the post currently shown,
		// because rows are reused across positions. Each handler does nothing while no
		// OnFuncClickListener is set.
		viewHolder.tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickBottomLeftIcon(viewHolder.tv_left, postInfo);
				}
			}
		});
		
		viewHolder.tv_username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickUserInfo(postInfo);
				}
			}
		});
		
		
		viewHolder.tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post and shot view are recorded before the callback runs, so
				// getLastClickPost already returns this post inside it. The callback receives the
				// shot image view, not the comment view.
				mLastClickPost=postInfo;
				mLastClickShotView=viewHolder.iv_shot;
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickBottomRightIcon(viewHolder.iv_shot, postInfo);
				}
			}
		});
		
		viewHolder.iv_portrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickUserInfo(postInfo);
				}
			}
		});
		
		
		viewHolder.iv_edit_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickEdit(v, postInfo);
				}
			}
		});
		
		// Share goes to the same onClickEdit callback as the edit button. The two can be told
		// apart only by the view passed as v.
		viewHolder.tv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickEdit(v, postInfo);
				}
			}
		});
		
		viewHolder.iv_shot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLastClickPost=postInfo;
				mLastClickShotView=viewHolder.iv_shot;
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickShotImage(viewHolder.iv_shot, postInfo);
				}
			}
		});
		
		// The main area and the bottom bar both forward to onClickBG with the shot view.
		viewHolder.ll_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLastClickPost=postInfo;
				mLastClickShotView=viewHolder.iv_shot;
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickBG(viewHolder.iv_shot, postInfo);
				}
			}
		});

		viewHolder.rl_bottom_bar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLastClickPost=postInfo;
				mLastClickShotView=viewHolder.iv_shot;
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickBG(viewHolder.iv_shot, postInfo);
				}
			}
		});
		viewHolder.ll_add_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnFuncClickListener!=null){
					mOnFuncClickListener.onClickFollowingIcon(viewHolder.ll_add_button, postInfo);
				}
			}
		});
		
		// Only type 2 posts show the play icon and get a play listener. Other types just hide the
		// icon.
		if (postInfo.getAttachedObjectType() == 2) {
			viewHolder.iv_standby_play.setVisibility(View.VISIBLE);
			viewHolder.iv_standby_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mLastClickPost=postInfo;
					mLastClickShotView=viewHolder.iv_shot;
					if(mOnFuncClickListener!=null){
						mOnFuncClickListener.onClickPlayIcon(viewHolder.iv_shot, postInfo);
					}
				}
			});
		} else {
			viewHolder.iv_standby_play.setVisibility(View.GONE);
		}

	}


	/**
	 * Converts milliseconds to mm:ss, adding an hours field only when hours > 0. For example,
	 * 3,725,000 ms is 3725 s, giving 01:02:05, and 65,000 ms gives 01:05.
	 */
	public String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, final Post data, FastScrollSectionIndexer mIndexer, final int position) {
		// A reused row keeps the ViewHolder stored as its tag. When there is no row, or no holder
		// in its tag, a new item_post row is inflated with a null parent and its subviews are
		// cached.
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_post, null);
			//拍摄图片
			viewHolder.iv_shot=(ImageView)convertView.findViewById(R.id.iv_shot);
			//左上头像
			viewHolder.iv_portrait=(ImageView)convertView.findViewById(R.id.iv_portrait);
			//右下角按钮，名字所在的View
			viewHolder.rl_bottom_bar=(RelativeLayout)convertView.findViewById(R.id.rl_bottom_bar);
			//底部时间
			viewHolder.tv_createtime=(TextView)convertView.findViewById(R.id.tv_createtime);
			//描述
			viewHolder.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
			//底部 右   评论按钮
			viewHolder.tv_right = (TextView)convertView.findViewById(R.id.tv_right);
			viewHolder.tv_share = (TextView)convertView.findViewById(R.id.tv_share);
			//视频时间长度、直播标志
			viewHolder.tv_topright = (TextView)convertView.findViewById(R.id.tv_topright);
			//底部 左    点赞按钮
			viewHolder.tv_left = (TextView)convertView.findViewById(R.id.tv_left);
			//用户名
			viewHolder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
			//图片背景
			viewHolder.fl_shot_bg=(FrameLayout)convertView.findViewById(R.id.fl_shot_bg);
			//可编辑图标
			viewHolder.iv_edit_button=(ImageView)convertView.findViewById(R.id.iv_edit_button);
			//底部背景
			viewHolder.rl_user_bg=(RelativeLayout)convertView.findViewById(R.id.rl_user_bg);
			//图片上播放项目
			viewHolder.iv_standby_play=(ImageView)convertView.findViewById(R.id.iv_media_play);
			//添加关注
			viewHolder.ll_add_button=(ViewGroup)convertView.findViewById(R.id.ll_add_button);
			viewHolder.ll_main=(ViewGroup)convertView.findViewById(R.id.ll_main);
			
			viewHolder.iv_post_isPublish=(ImageView)convertView.findViewById(R.id.iv_ispublish);
			viewHolder.iv_level=(ImageView)convertView.findViewById(R.id.iv_level);
			
			convertView.setTag(viewHolder);
			// Fonts are applied only when a row is created; reused rows keep the fonts set then.
			FontManager.changeFonts(convertView);
		}

		initItemViewForFile(convertView, viewHolder, data);
		return convertView;
	}

	/**
	 * Caches a row's subviews so findViewById runs once per inflated row, not on every bind. The
	 * private fields are still reachable from the enclosing adapter.
	 */
	public class ViewHolder {
		public ImageView iv_shot;
		public ImageView iv_portrait;

		public RelativeLayout rl_bottom_bar;
		public TextView tv_createtime;
		public TextView tv_desc;
		public TextView tv_right;
		public TextView tv_left;
		public TextView tv_share;
		public TextView tv_username;
		public TextView tv_topright;
		public FrameLayout fl_shot_bg;
		public ImageView iv_edit_button;
		public RelativeLayout rl_user_bg;
		public ImageView iv_standby_play;
		public ViewGroup ll_add_button;
		public ViewGroup ll_main;
		private ImageView iv_post_isPublish;
		private ImageView iv_level;
	}


	/**
	 * Callbacks for row interactions, each given the bound post. Several of them receive the shot
	 * image view as v rather than the view that was clicked.
	 */
	public interface OnFuncClickListener{
		/**
		 * 访问用户信息
		 */
		public void onClickUserInfo(Post postInfo);
		/**
		 * 视频访问按钮
		 */
		public void onClickPlayIcon(View v,Post postInfo);
		/**
		 * 关注事件
		 */
		public void onClickFollowingIcon(View v,Post postInfo);
		/**
		 * 喜欢事件，点赞
		 */
		public void onClickBottomLeftIcon(TextView v,Post postInfo);
		/**
		 * 评论事件
		 */
		public void onClickBottomRightIcon(View v,Post postInfo);
		/**
		 * 编辑事件
		 */
		public void onClickEdit(View v,Post postInfo);
		/**
		 * 点击图片显示大图
		 */
		public void onClickShotImage(View v,Post postInfo);
		/**
		 * 点击背景
		 */
		public void onClickBG(View v,Post postInfo);
	}
	
}
