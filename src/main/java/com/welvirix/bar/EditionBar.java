/*
 * Builds an editing overlay from one inflated layout. It has a top bar with a back button and an
 * optional right button, and a bottom bar with a content title, a size label and a row of action
 * buttons added through addAction. Clicks on the actions, the title and the right button go to the
 * EditionFunctionRunner together with the object set by setCurObj. attachView adds the overlay to
 * a container and animates both bars. Adding the action labelled title_edit while a preference
 * flag is set shows a one-time tutorial highlight over the bar.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.util.CommonAnimation;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.StringUtil2;
import com.perfectmemory.camera.R;

public class EditionBar {

	private boolean bDimiss = false;

	private Context mContext;
	private ViewGroup mAttachView;

	TextView mHand;
	ImageView mToturial;

	public interface OnGetEditionBarViewListener {
		public void GetView(View view);
	}

	public interface EditionFunctionRunner {
		public void clickBack(View view);

		public void clickFunc(View view, int itemId, Object data);

		public void clickRightTopButton(View view, Object data);
	}

	/**
	 * Set by both setFuncRunner and setTitleBarRunner, and the last call wins. While it is null,
	 * clicks are ignored.
	 */
	EditionFunctionRunner mTitleFunctionRunner=null;
	OnGetEditionBarViewListener mOnGetEditionBarViewListener=null;

	public EditionBar(Context ct) {
		mContext = ct;
		initView(mContext);
	}

	public void setFuncRunner(EditionFunctionRunner ls) {
		mTitleFunctionRunner = ls;
	}

	/**
	 * Call this before adding a new set of actions, because addAction only appends and buttons
	 * would otherwise pile up.
	 */
	public void resetActions() {
		ll_bottom_content_bar.removeAllViews();
	}

	/**
	 * Each action gets width 0 and weight 1, so N actions split the bar into N equal parts. The
	 * option value is passed back unchanged as the itemId of clickFunc.
	 */
	public void addAction(int iconId, int strId, int option) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_edition, null);
		TextView tv_func = (TextView) view.findViewById(R.id.tv_func);
		tv_func.setText(strId);
		tv_func.setCompoundDrawablesWithIntrinsicBounds(0,
				iconId == -1 ? 0 : iconId, 0, 0);

		ll_bottom_content_bar.addView(view, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		view.setOnClickListener(new OnItemClick(option));

		if (R.string.title_edit == strId) {
			// 首次启动时给掌握渲染视频教政
			if(PreferenceUtil.getBoolean("need_to_show_video_pretty_tutorial", false)) {
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The one-second delay lets layout measure the container first. Its
						// measured width is kept and its height is set to 150 pixels.
						rl_tutorial_container.setLayoutParams(new LinearLayout.LayoutParams(rl_tutorial_container.getMeasuredWidth(), 150));
						// The three children each have width 0 and weight 1, so they share the row
						// equally: two dimmed fillers and then the halo image in the last third.
						int width = 0;
						TextView tv = new TextView(mContext);
						tv.setBackgroundColor(mContext.getResources().getColor(R.color.black_trans60));
						rl_tutorial_container.addView(tv, new LinearLayout.LayoutParams(width,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
						TextView tv2 = new TextView(mContext);
						tv2.setBackgroundColor(mContext.getResources().getColor(R.color.black_trans60));
						rl_tutorial_container.addView(tv2, new LinearLayout.LayoutParams(width,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
						ImageView tv_func = new ImageView(mContext);
						tv_func.setImageResource(R.drawable.p_yellow_halo_small);
						tv_func.setScaleType(ImageView.ScaleType.FIT_XY);
						rl_tutorial_container.addView(tv_func, new LinearLayout.LayoutParams(width,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
						tv_hand.setVisibility(View.VISIBLE);
						rl_tutorial.setVisibility(View.VISIBLE);
						rl_tutorial.setOnClickListener(tutorialListener);
						// The content bar stays dimmed while the tutorial shows. tutorialListener
						// sets it back to full opacity.
						ll_content_bar.setAlpha(0.4f);
					}
				}, 1000);
				PreferenceUtil.putBoolean("need_to_show_video_pretty_tutorial", false);
			}
        }
	}
	
	View.OnClickListener tutorialListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides every tutorial part and restores the content bar. Any action click also runs
			// this through performClick.
			rl_tutorial_container.setVisibility(View.GONE);
			rl_tutorial.setVisibility(View.GONE);
			tv_hand.setVisibility(View.GONE);
			ll_content_bar.setAlpha(1.0f);
		}
	};
	
	View mView;

	public void setOnGetEditionBarViewListener(OnGetEditionBarViewListener ls) {
		mOnGetEditionBarViewListener = ls;
	}

	public void setTitleBarRunner(EditionFunctionRunner runner) {
		mTitleFunctionRunner = runner;
	}

	public void setOnClickBackListener(View.OnClickListener ls) {
		// iv_back is assigned in initView, which the constructor runs, so this is usable right
		// after construction.
		iv_back.setOnClickListener(ls);
	}

	private View contentView;

	private ViewGroup ll_bottom_bar;
	private ViewGroup ll_bottom_content_bar;
	private ViewGroup rl_top_bar;
	private ViewGroup ll_content_bar;
	private ViewGroup rl_tutorial;
	private ViewGroup rl_tutorial_container;
	private ImageView iv_back;
	private TextView tv_right_top;
	private TextView tv_bottom_content_title;
	private TextView tv_bottom_content_size;
	private TextView tv_hand;

	public void setRightTopButton(int id) {
		tv_right_top.setVisibility(View.VISIBLE);
		tv_right_top.setText(id);
	}

	/**
	 * This is called by the constructor. Calling it again inflates a new layout and points every
	 * field at it, which drops the actions already added and detaches the overlay from what
	 * attachView attached.
	 */
	public void initView(Context ct) {
		contentView = LayoutInflater.from(ct).inflate(R.layout.bar_edition,
				null);
		mView = contentView;

		ll_bottom_bar = (ViewGroup) contentView
				.findViewById(R.id.ll_bottom_bar);
		ll_content_bar = (ViewGroup) contentView
				.findViewById(R.id.ll_content_bar);

		tv_hand = (TextView) contentView.findViewById(R.id.tv_hand);
		rl_tutorial = (ViewGroup) contentView
				.findViewById(R.id.rl_tutorial);
		rl_tutorial_container = (ViewGroup) contentView
				.findViewById(R.id.rl_tutorial_container);

		ll_bottom_content_bar = (ViewGroup) contentView
				.findViewById(R.id.ll_bottom_content_bar);

		rl_top_bar = (ViewGroup) contentView.findViewById(R.id.rl_top_bar);
		iv_back = (ImageView) contentView.findViewById(R.id.iv_back);
		tv_right_top = (TextView) contentView.findViewById(R.id.tv_right_top);

		tv_bottom_content_title = (TextView) contentView
				.findViewById(R.id.tv_bottom_content_title);
		tv_bottom_content_size = (TextView) contentView
				.findViewById(R.id.tv_bottom_content_size);

		// Clears whatever children the layout declares, so the row holds only buttons added
		// through addAction.
		ll_bottom_content_bar.removeAllViews();

		tv_bottom_content_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTitleFunctionRunner != null) {
					// The title passes its own view id as itemId, not an option value from
					// addAction.
					mTitleFunctionRunner.clickFunc(v, v.getId(), curObj);
				}
			}
		});

		tv_right_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickRightTopButton(v, curObj);
				}
			}
		});
	}

	public void setOnDimissListener(OnDismissListener ls) {
		mOnDismissListener = ls;
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	OnDismissListener mOnDismissListener=null;

	/**
	 * The same value is applied to both bars so they animate together.
	 */
	public void popPush(boolean value) {
		CommonAnimation.popPushTopView(rl_top_bar, value);
		CommonAnimation.popPushBottomView(ll_bottom_bar, value);
	}

	public void attachView(ViewGroup attachView) {
		// A view can have only one parent in Android, so attaching the same overlay twice without
		// removing it first throws.
		attachView.addView(contentView);
		mAttachView = attachView;
		CommonAnimation.popPushTopView(rl_top_bar, true);
		CommonAnimation.popPushBottomView(ll_bottom_bar, true);
	}

	private class OnItemClick implements View.OnClickListener {

		int mOption;

		public OnItemClick(int option) {
			mOption = option;
		}

		@Override
		public void onClick(View v) {
			// performClick dismisses the tutorial only once the tutorial runnable has set
			// tutorialListener. Without a listener the click does nothing.
			rl_tutorial.performClick();
			if (mTitleFunctionRunner != null) {
				mTitleFunctionRunner.clickFunc(v, mOption, curObj);
			}
		}

	}

	private Object curObj;

	public Object getCurObj() {
		return curObj;
	}

	public void setCurObj(Object curObj) {
		this.curObj = curObj;
	}

	/**
	 * With type "mp4" and name "clip", the title becomes "clip.mp4". An empty type shows the name
	 * alone, and a null type throws on length().
	 */
	public void setObjInfo(String contentName, String type, long contentSize) {
		if (tv_bottom_content_title != null) {
			if (type.length() > 0) {
				tv_bottom_content_title.setText(contentName + "." + type);
			} else {
				tv_bottom_content_title.setText("" + contentName);
			}
		}
		if (tv_bottom_content_size != null) {
			tv_bottom_content_size.setText("" + StringUtil2.getSizeStr(contentSize));
		}
	}

	public View getView() {
		return mView;
	}

}
