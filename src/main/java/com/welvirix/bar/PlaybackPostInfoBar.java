/*
 * Binds a Post to an info bar: title, a description that can expand and collapse, counts, the
 * writer's portrait and follower count, friend add or remove buttons and a download button on the
 * writer's own posts. Every getView call finds the views again, reapplies the stored post and
 * favourite state and reloads the danmu switch state from preferences, which also reports that
 * state through onSwitcherClick. Taps go through the single onClick and are passed to the
 * OnClickFunc callback, except the danmu switch and the expand toggles, which are handled here.
 * Methods that touch views, such as showInput, need getView to have run first.
 */
package com.welvirix.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.PreferenceUtil;
import com.midenor.netdisk.model.Post;
import com.midenor.sqlite.FeedbackDBManager;
import com.midenor.sqlite.FeedbackData;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;
import com.rockerhieu.emojicon.TextViewGetLine;

import java.util.Locale;

public class PlaybackPostInfoBar implements View.OnClickListener {
	private ImageView iv_portrait,iv_post_isPublish;
	private TextView tv_title, tv_followers_count;
	private TextView tv_expand;
	private ImageView iv_expand;
	private ViewGroup rl_expand_head_bg;
	private LinearLayout rl_post_edit_bg;

	private RelativeLayout rl_owner_info_bg;
	private TextView tv_owner, tv_desc;
	private TextView tv_feedbacks_count, tv_share, tv_collections_count,  tv_views_count;
	 private RelativeLayout rl_danmu_switcher;
	
	 private FrameLayout  fl_danmu_close,fl_danmu_open;
	 private ViewGroup ll_input_comment_bg;
	private TextView tv_download_button;

	private TextView tv_remove_button;
	private TextView tv_add_button;

	private View mConvertView;
	private Context mContext;

	/**
	 * Shared by the two expand toggles in onClick, so tapping one flips the state the other sees.
	 */
	private boolean mExpand = false;
	private Post mPost;

	/**
	 * Kept so getView can reapply it to a new view.
	 */
	private boolean mIsFav = false;
	/**
	 * Takes the value of switch_status_close (2) at construction; initVideoInfoBar replaces it
	 * with the stored preference.
	 */
	public  int switch_status = switch_status_close;
	public static int switch_status_open = 1;
	public static int switch_status_close = 2;
	

	public interface OnClickFunc {
		void onClickFeedback(TextView tv);

		void onClickCollection(TextView tv);

		void onClickDownLoad();

		void onClickRemove(TextView tv);
		
		void onClickAdd(TextView tv);

		void onClickPortrait(ImageView iv);

		void onClickNoView();
		
		void onClickShare(View view);

		void onSwitcherClick(boolean isOpen);

	}

	

	
	private OnClickFunc mOnClickFunc;
	private FeedbackDBManager mFeedbackDBManager;

	public void setOnClickFunc(OnClickFunc onclickFunc) {
		this.mOnClickFunc = onclickFunc;
	}

	public PlaybackPostInfoBar(Context context) {
		mContext = context;
		mFeedbackDBManager = WelvirixApp.getInstance().getFeedbackDBManager();
	}

	public void showInput(){
		ll_input_comment_bg.setVisibility(View.VISIBLE);
	}
	public void hideInput(){
		// Uses INVISIBLE, which keeps the layout space, whereas initVideoInfoBar starts the input
		// area as GONE.
		ll_input_comment_bg.setVisibility(View.INVISIBLE);
	}
	private void setDanmuVisible(boolean visible){
		if(null!=rl_danmu_switcher){
			rl_danmu_switcher.setVisibility(visible?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * The parameter shadows the field; initVideoInfoBar stores the view into the field, which
	 * setBaseInfo and setIsFavCam check.
	 */
	public View getView(View mConvertView) {
		if (mConvertView == null) {
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_post_info, null);
		}
		initVideoInfoBar(mConvertView);
		
		setBaseInfo(mPost);
		
		setIsFavCam(mIsFav);
		return mConvertView;
	}

	/**
	 * Shows one of the two frames for the current status and reports it when a callback is set, so
	 * the callback hears the state on every bind as well as on each toggle.
	 */
	public void initSwicherStatus(){
		boolean isOpen = true;
		if(switch_status == switch_status_close)
		{
			isOpen = false;
			fl_danmu_close.setVisibility(View.VISIBLE);
			fl_danmu_open.setVisibility(View.GONE);
		}
		else 
		{
			isOpen = true;
			fl_danmu_close.setVisibility(View.GONE);
			fl_danmu_open.setVisibility(View.VISIBLE);
		}
		if (mOnClickFunc != null) {
			mOnClickFunc.onSwitcherClick(isOpen);
		}
	}
	private void initVideoInfoBar(View view) {
		mConvertView = view;
		
		rl_owner_info_bg = (RelativeLayout) view.findViewById(R.id.rl_owner_info_bg);
		rl_post_edit_bg = (LinearLayout) view.findViewById(R.id.rl_post_edit_bg);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_followers_count = (TextView) view.findViewById(R.id.tv_followers_count);
		iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
		tv_download_button = (TextView) view.findViewById(R.id.tv_download_button);
		tv_remove_button = (TextView) view.findViewById(R.id.tv_remove_button);
		tv_add_button = (TextView) view.findViewById(R.id.tv_add_button);
		

		iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
		tv_expand = (TextView) view.findViewById(R.id.tv_expand);
		rl_expand_head_bg = (ViewGroup) view.findViewById(R.id.rl_expand_head_bg);

		tv_owner = (TextView) view.findViewById(R.id.tv_owner);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_feedbacks_count = (TextView) view.findViewById(R.id.tv_feedbacks_count);
		tv_collections_count = (TextView) view.findViewById(R.id.tv_collections_count);
		tv_share = (TextView) view.findViewById(R.id.tv_share);
		tv_views_count = (TextView) view.findViewById(R.id.tv_views_count);
		ll_input_comment_bg = (ViewGroup) view.findViewById(R.id.ll_input_comment_bg);
        iv_post_isPublish = (ImageView) view.findViewById(R.id.iv_ispublish);
        
        fl_danmu_close = (FrameLayout) view.findViewById(R.id.fl_danmu_close);
        fl_danmu_open = (FrameLayout) view.findViewById(R.id.fl_danmu_open);
        
        rl_danmu_switcher=(RelativeLayout) view.findViewById(R.id.rl_switcher);

        rl_danmu_switcher.setOnClickListener(this);
		// The description starts collapsed to three lines; getLineRun shows the expand button
		// later if needed.
		tv_desc.setMaxLines(3);

		tv_expand.setOnClickListener(this);
		
		
		tv_download_button.setOnClickListener(this);

		tv_feedbacks_count.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_collections_count.setOnClickListener(this);

		
		ll_input_comment_bg.setOnClickListener(this);

		ll_input_comment_bg.setVisibility(View.GONE);

		iv_portrait.setOnClickListener(this);

		tv_remove_button.setOnClickListener(this);
		tv_add_button.setOnClickListener(this);
		
		mConvertView.setOnClickListener(this);
		
		// A missing preference falls back to closed.
		switch_status=PreferenceUtil.getInt("SP_DANMU_OPEN_STATUS", switch_status_close);
		initSwicherStatus();
	}

	
	public void setCanFav(boolean value) {
		tv_collections_count.setClickable(value);
	}

	/**
	 * Stored even before a view exists; the selection is applied only once a view is bound, and
	 * getView applies it again.
	 */
	public void setIsFavCam(boolean value) {
		mIsFav = value;
		if (mConvertView != null) {
			if (value) {
				tv_collections_count.setSelected(true);
			} else {
				tv_collections_count.setSelected(false);
			}
		}
	}

	public void setBaseInfo(Post curPost) {
		mPost = curPost;
		// With a null post or no bound view the post is only stored, and getView binds it later.
		if (curPost != null && mConvertView != null) {
			tv_title.setText(curPost.getTitle());

			if (StringUtil.isNon(curPost.getContent())) {
				tv_desc.setVisibility(View.GONE);
			} else {
				tv_desc.setVisibility(View.VISIBLE);
				tv_desc.setText(curPost.getContent());
			}
			
			// Attached object type 6 hides the danmu switcher; every other type shows it.
			if(6==curPost.getAttachedObjectType())
				setDanmuVisible(false);
			else
				setDanmuVisible(true);
			// The expand button is hidden first and any pending line check from an earlier bind is
			// removed, so only one check runs 300 ms after this bind; tv_desc must be a
			// TextViewGetLine or the cast throws.
			tv_expand.setVisibility(View.GONE);
			mTextViewGetLine=(TextViewGetLine)tv_desc;
			tv_desc.removeCallbacks(getLineRun);
			tv_desc.postDelayed(getLineRun, 300);
			tv_owner.setText(curPost.getWriterUsername());

			String _followers = mContext.getString(R.string._followers);
			tv_followers_count.setText(String.format(Locale.getDefault(), _followers, curPost.getWriterFollowersCount()+""));
			tv_collections_count.setText(curPost.getFavouriteCount() + "");
			tv_feedbacks_count.setText(curPost.getPositiveVotes() + "");
			tv_views_count.setText(curPost.getViewCount()+mContext.getString(R.string.views_));


			String portraitUrl = HeadPortraitUtil.getPublicURL(curPost.getWriterId()+"", curPost.getWriterAvatarPicHash());
			WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);
			// A locally stored feedback record for this post marks the count as selected.
			FeedbackData feedbackData = mFeedbackDBManager.getFeedbackData(curPost.getId());
			if (feedbackData != null) {
				tv_feedbacks_count.setSelected(true);
			} else {
				tv_feedbacks_count.setSelected(false);
			}
			// Status 1 hides the publish marker; any other status shows it.
			if(curPost.getStatus()==1){
				iv_post_isPublish.setVisibility(View.GONE);
			}else{
				iv_post_isPublish.setVisibility(View.VISIBLE);
			}

			// On the writer's own post the friend buttons are hidden and download shows only with
			// a channel, attached type 100 and at least one shift; on other posts remove or add is
			// shown by friendship and download is hidden.
			if (curPost.getWriterId() == WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()) {
				tv_remove_button.setVisibility(View.GONE);
				
				tv_add_button.setVisibility(View.GONE);

				if (curPost.getChannel() != null) {
					if (100 == curPost.getAttachedObjectType()) {
						if (curPost.getChannel().getShifts().size() > 0) {
							tv_download_button.setVisibility(View.VISIBLE);
						} else {
							tv_download_button.setVisibility(View.GONE);
						}
					} else {
						tv_download_button.setVisibility(View.GONE);
					}
				} else {
					tv_download_button.setVisibility(View.GONE);
				}
			} else {

				if (curPost.isWriterMyFriend()) {
					tv_remove_button.setVisibility(View.VISIBLE);
					
					tv_add_button.setVisibility(View.GONE);
				} else {
					tv_remove_button.setVisibility(View.GONE);
					
					tv_add_button.setVisibility(View.VISIBLE);
				}
				
				
				tv_download_button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expanded lets the description grow to 10000 lines and shows the owner info; collapsed goes
	 * back to three lines and hides it.
	 */
	private void updateExpandState() {
		if (mExpand == true) {
			iv_expand.setImageResource(R.drawable.p_post_uparrow);
			rl_owner_info_bg.setVisibility(View.VISIBLE);
			tv_desc.setMaxLines(10000);
		} else {
			iv_expand.setImageResource(R.drawable.p_post_downarrow);
			rl_owner_info_bg.setVisibility(View.GONE);
			tv_desc.setMaxLines(3);
		}
	}

	// 描述超过两行时显示展开按钮
	 Runnable getLineRun=new Runnable() {
			
			@Override
			public void run() {
				// Reads the view set in setBaseInfo; it only ever shows the button, and hiding is
				// left to setBaseInfo before the post.
				if(mTextViewGetLine.getTextmyLine()>2){
					tv_expand.setVisibility(View.VISIBLE);
				}
			}
		};
	 private TextViewGetLine mTextViewGetLine;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_portrait:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickPortrait(iv_portrait);
			}
			break;

		case R.id.video_info_bg:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickNoView();
			}
			break;
		case R.id.tv_remove_button:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickRemove(tv_remove_button);
			}
			break;
			
		case R.id.tv_add_button:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickAdd(tv_add_button);
			}
			break;
			
		case R.id.rl_switcher:
			// Flips between the two values, saves the choice under the same key initVideoInfoBar
			// reads, then updates the frames and notifies the callback.
			if(switch_status == switch_status_close)
				switch_status = switch_status_open;
			else 
				switch_status = switch_status_close;
			PreferenceUtil.putInt("SP_DANMU_OPEN_STATUS", switch_status);
			initSwicherStatus();
			break;
		case R.id.rl_expand_head_bg:
			mExpand = !mExpand;
			updateExpandState();
			break;
		// Toggles the same flag as the header area but changes only the arrow and the line limit,
		// not the owner info; setBounds is needed because setCompoundDrawables draws with the
		// drawable's existing bounds.
		case R.id.tv_expand:
			mExpand = !mExpand;
			if (mExpand) {
				Drawable dro = mContext.getResources().getDrawable(R.drawable.p_post_uparrow2);
				dro.setBounds(0, 0, dro.getMinimumWidth(), dro.getMinimumHeight());
				tv_expand.setCompoundDrawables(null, null, dro, null);
				tv_desc.setMaxLines(10000);
			} else {
				Drawable drd = mContext.getResources().getDrawable(R.drawable.p_post_downarrow2);
				drd.setBounds(0, 0, drd.getMinimumWidth(), drd.getMinimumHeight());
				tv_expand.setCompoundDrawables(null, null, drd, null);
				tv_desc.setMaxLines(3);
			}
			break;
		// The remaining cases pass the tapped view, or nothing for download, to the callback when
		// one is set.
		case R.id.tv_feedbacks_count:

			if (mOnClickFunc != null) {
				mOnClickFunc.onClickFeedback(tv_feedbacks_count);
			}
			break;

		case R.id.tv_collections_count:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickCollection(tv_collections_count);
			}
			break;
		case R.id.tv_download_button:
			if(mOnClickFunc != null){
				mOnClickFunc.onClickDownLoad();

			}
			break;
		case R.id.tv_share:
			if(mOnClickFunc != null){
				mOnClickFunc.onClickShare(tv_share);

			}
			break;
		
		}
	}
}
