/*
 * Builds and drives a horizontal title bar: attachTitleBar inflates the bar_hor_title layout,
 * keeps its child views in fields, wires the click listeners and inserts the bar as the first
 * child of a given container. The setters then change text, icons, backgrounds, sizes and
 * visibility on those kept views, so every other method needs attachTitleBar to have run first.
 * Clicks on the left icon, the centre text and the right area go to a TitleFunctionRunner with one
 * of the TITLE_ constants. The two option tabs act as a two-way toggle whose choice goes to an
 * OptionTitleFunctionRunner. The centre shows either the single title or the option pair, and each
 * setter hides the other.
 */
package com.welvirix.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.perfectmemory.camera.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class TitleBarHor {

	/**
	 * Values passed as the type argument of TitleFunctionRunner.clickFunc, so a single callback
	 * can tell the left icon, the centre text and the right area apart.
	 */
	public static final int TITLE_LEFT = 0;
	public static final int TITLE_TEXT = 1;
	public static final int TITLE_RIGHT = 2;

	private ViewGroup rl_pretty_videos_hor;
	private ViewGroup rl_option_title_bg;
    private TextView tv_option_title_1;
    private TextView tv_option_title_2;
	
	private ViewGroup contentView;
	private ViewGroup rl_mainbackground;
	private ViewGroup rl_background;
	private TextView tv_title_text;
	private ImageView iv_title_left;
	private RelativeLayout rl_title_right;
	private TextView tv_title_right;
	private SmoothProgressBar spb_gradient;
	
	/**
	 * Both runners start null; while a runner is null, clicks still update the view state but
	 * notify no one.
	 */
	TitleFunctionRunner mTitleFunctionRunner = null;
	OptionTitleFunctionRunner mOptionTitleFunctionRunner = null;
	
	/**
	 * Any id other than 0 selects the second tab, so 1, 5 and -1 all do the same. Unlike a tap,
	 * this does not call the OptionTitleFunctionRunner.
	 */
	public void setCurOption(int id) {
		if(id == 0){
			tv_option_title_1.setSelected(true);
			tv_option_title_2.setSelected(false);
		}else{
			tv_option_title_1.setSelected(false);
			tv_option_title_2.setSelected(true);
		}
	}
	
	public int getCurOption() {
		// The result depends only on the first tab's selected flag. Since every path selects
		// exactly one tab, 1 means the second tab.
		return tv_option_title_1.isSelected() ? 0 : 1;
	}
	
	public interface TitleFunctionRunner {
		/**
		 * @param type, such as TITLE_LEFT, TITLE_TEXT, TITLE_RIGHT
		 */
		public void clickFunc(View view, int type);
	}
	
	
	public interface OptionTitleFunctionRunner {
		/**
		 * @param index  0 or 1
		 */
		public void clickOption(View view, int index);
	}
	
	public void setOptionTitleFunctionRunner(OptionTitleFunctionRunner optionTitleFunctionRunner) {
		this.mOptionTitleFunctionRunner = optionTitleFunctionRunner;
	}
	
	public void setTitleBarRunner(TitleFunctionRunner run) {
		this.mTitleFunctionRunner = run;
	}
	
	public void showProgressBar(){
		spb_gradient.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar(){
		spb_gradient.setVisibility(View.GONE);
	}
	
	/**
	 * add Title bar to the page, should call this method before using this util
	 */
	@SuppressLint("InflateParams")
	public void attachTitleBar(ViewGroup viewgroup) {
		Context ctx = viewgroup.getContext();
		// With a null parent the inflated root gets no layout params from its parent, so the
		// container's own defaults apply once addView is called below.
		contentView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.bar_hor_title, null);
		rl_mainbackground = (ViewGroup) contentView.findViewById(R.id.rl_mainbackground);
		rl_background = (ViewGroup) contentView.findViewById(R.id.rl_background);
		tv_title_text = (TextView) contentView.findViewById(R.id.tv_title_text);
		iv_title_left = (ImageView) contentView.findViewById(R.id.iv_title_left_hor);
		rl_title_right = (RelativeLayout) contentView.findViewById(R.id.rl_title_right);
		tv_title_right = (TextView) contentView.findViewById(R.id.tv_title_right);
		spb_gradient = (SmoothProgressBar) contentView.findViewById(R.id.spb_gradient);
		rl_pretty_videos_hor = (ViewGroup) contentView.findViewById(R.id.rl_pretty_videos_hor);
		rl_option_title_bg = (ViewGroup) contentView.findViewById(R.id.rl_option_title_bg);
		tv_option_title_1 = (TextView) contentView.findViewById(R.id.tv_option_title_1);
		tv_option_title_2 = (TextView) contentView.findViewById(R.id.tv_option_title_2);
		
		// One listener serves both tabs and tells them apart by view id inside onClick.
		tv_option_title_2.setOnClickListener(onClickOptionTitle);
		tv_option_title_1.setOnClickListener(onClickOptionTitle);
		
		// The first tab starts selected, so getCurOption returns 0 until a tap or setCurOption
		// changes it.
		tv_option_title_1.setSelected(true);
		spb_gradient.setVisibility(View.GONE);
		
		tv_title_text.setOnClickListener(onTitleClick);
		rl_title_right.setOnClickListener(onTitleClick);
		iv_title_left.setOnClickListener(onTitleClick);
		// Fonts are applied to the whole inflated tree before it is attached, so every text view
		// in the bar gets the same treatment.
		FontManager.changeFonts(contentView);
		// Index 0 puts the bar before any children the container already has, so it sits first
		// rather than after the page content.
		viewgroup.addView(contentView, 0);
	}
	
	/**
	 * Selection is updated before the runner is told, so a runner that calls getCurOption already
	 * sees the new index, which is 0 for the first tab and 1 for the second.
	 */
	private android.view.View.OnClickListener onClickOptionTitle = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_option_title_1:
				tv_option_title_1.setSelected(true);
				tv_option_title_2.setSelected(false);
				if (mOptionTitleFunctionRunner != null) {
					mOptionTitleFunctionRunner.clickOption(v, 0);
				}
				break;
			case R.id.tv_option_title_2:
				tv_option_title_1.setSelected(false);
				tv_option_title_2.setSelected(true);
				if (mOptionTitleFunctionRunner != null) {
					mOptionTitleFunctionRunner.clickOption(v, 1);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Maps each clickable view id to its TITLE_ constant. Ids set on views other than these three
	 * fall through to the default and are ignored.
	 */
	private android.view.View.OnClickListener onTitleClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_title_left_hor:
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, TITLE_LEFT);
				}
				
				break;
			case R.id.tv_title_text:
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, TITLE_TEXT);
				}
				
				break;
			case R.id.rl_title_right:
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, TITLE_RIGHT);
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * set the contentView background
	 */
	public void setBackgroundColor(int res) {
		contentView.setBackgroundColor(res);
	}
	
	public void setRLBackgroundAlpha(float alpha) {
		rl_background.setAlpha(alpha);
	}
	
	public void setRLBackgroundRes(int res) {
		rl_background.setBackgroundResource(res);
	}

	public void setRLBackgroundColor(int res) {
		rl_background.setBackgroundColor(res);
	}
	
	/**
	 * The new params use the LinearLayout type and replace any existing ones, so earlier margins
	 * or weight on this view are lost. The width is always set to MATCH_PARENT and h is taken in
	 * pixels.
	 */
	public void setMainBackgroundHeight(int h){
		int dimens = h;
		rl_mainbackground.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens));
	}
	
	/**
	 * Same as setMainBackgroundHeight but with RelativeLayout params, so existing relative rules
	 * on this view are dropped along with its old params.
	 */
	public void setRLBackgroundHeight(int h){
		int dimens = h;
		rl_background.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens));
	}
	
	public void setRLVisibility(int Visibility){
		
		rl_background.setVisibility(Visibility);
	}
	
	/**
	 * the left title icon
	 */
	public void setLeftIconRes(int res) {
		iv_title_left.setImageResource(res);
	}
	/**
	 * Any earlier child is removed first, so the holder shows only the given view. Android's
	 * addView throws if tv already has another parent.
	 */
	public void setPrettyVideosHor(TextView tv){
		rl_pretty_videos_hor.removeAllViews();
		rl_pretty_videos_hor.addView(tv);
	}
	/**
	 * the right title icon
	 */
	public void setRightIconRes(int res) {
		// The text is cleared so that only the background drawable shows as the icon.
		tv_title_right.setText("");
		tv_title_right.setBackgroundResource(res);
	}
	
	/**
	 * whether the right icon can be clicked
	 */
	public void setRightEnable(boolean res) {
		// Both the text view and its clickable container are toggled, so a disabled right area
		// neither looks active nor reports TITLE_RIGHT clicks.
		tv_title_right.setEnabled(res);
		rl_title_right.setEnabled(res);
	}
	
	/**
	 * the right title text
	 */
	public void setRightText(int text) {
		tv_title_right.setText(text);
		// The background is reset to the trans0 color so that an icon set earlier by
		// setRightIconRes no longer shows behind the text.
		tv_title_right.setBackgroundResource(R.color.trans0);
	}
	
	/**
	 * the right arrow's textId and res 
	 */
	public void setRightText(int text, int res) {
		tv_title_right.setText(text);
		tv_title_right.setBackgroundResource(res);
	}
	
	public void setRightIconVisibility(int Visibility){
		
		tv_title_right.setVisibility(Visibility);
	}
	public void setOptionTitle(int text1, int text2) {
		tv_option_title_1.setText(text1);
		tv_option_title_2.setText(text2);
		// INVISIBLE rather than GONE keeps the title text's space in the layout while the option
		// pair is shown.
		tv_title_text.setVisibility(View.INVISIBLE);
		rl_option_title_bg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * the text in the center
	 */
	public void setTitle(int text) {
		tv_title_text.setText(text);
		// Setting a plain title hides the option tabs again, which undoes setOptionTitle.
		rl_option_title_bg.setVisibility(View.INVISIBLE);
	}
	
	public void setTitle(String textstr) {
		tv_title_text.setText(textstr);
		rl_option_title_bg.setVisibility(View.INVISIBLE);
	}
	
	public void setTitleColor(int id) {
		tv_title_text.setTextColor(id);
	}
	
	public void setTitle(int text, boolean bPulldownMenu) {
		// The resource id is resolved through the application instance's getString and then passed
		// to the String overload.
		setTitle(WelvirixApp.getInstance().getString(text), bPulldownMenu);
		rl_option_title_bg.setVisibility(View.INVISIBLE);
	}
	
	public void setTitle(String textstr, boolean bPulldownMenu) {
		setTitle(textstr);
		// When bPulldownMenu is true the text view keeps whatever compound drawables it already
		// has. When it is false they are all cleared.
		if (!bPulldownMenu) {
			tv_title_text.setCompoundDrawables(null,null, null, null);
		}
	}

}
