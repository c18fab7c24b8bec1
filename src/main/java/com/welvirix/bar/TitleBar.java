/*
 * Builds a reusable title bar by inflating the bar_title layout, caching its child views and
 * exposing setters for texts, icons, backgrounds and visibility. Clicks are funnelled to one
 * TitleFunctionRunner as integer tags (TITLE_LEFT, TITLE_TEXT, TITLE_RIGHT, -1 for other views,
 * -1111 for a long click on the title, -111111 for an edit-box click), while the two option tabs
 * report 0 or 1 to an OptionTitleFunctionRunner. The edit box shows a delete icon only while it
 * holds text, and Enter in it acts as a click on the right area. Nothing is displayed until
 * attachTitleBar is called.
 */
package com.welvirix.bar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.activity.ViewWrapper;
import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.gifutil.GifDataDownloader;
import com.welvirix.gifutil.GifImageView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;

public class TitleBar{
	public static final int TITLE_TEXT = 1;
	public static final int TITLE_LEFT = 0;
	public static final int TITLE_RIGHT = 2;
	private ViewGroup ll_main_bg;
	private ViewGroup bar_fun_container;
	private ViewGroup bg;
	private TextView tv_title_text;
	private ImageView iv_title_left;
	private RelativeLayout rl_title_right;
	private TextView tv_title_right;
	private TextView tv_title_sub_right;
	private ImageView iv_camshot_bg;
	private ImageView iv_title_right_2;
	private ViewGroup rl_upload;
	private ViewGroup contentView;
	private SmoothProgressBar spb_gradient;
	private ImageView iv_title_arrow;
	private ImageView iv_search_del_icon;
	private Context mContext;
	private ViewGroup rl_option_title_bg;
	private TextView tv_option_title_1;
	private TextView tv_option_title_2;
	private ViewGroup rl_edit_title_bg;
	private EditText dt_title_edit;
	private TextView tv_cam_num;
	private ImageView iv_title_filemanager;
	private GifImageView gifImageView;
	/**
	 * Called once at the end of initView, so only a listener passed to the two-argument
	 * constructor is ever notified; one given later through setOnViewInited is stored after
	 * initView has already run.
	 */
	private ViewInited mViewInited;
	
	//动画控制相关
	private int rlOriginWidth;	//右边布局原始大小，宽
	/**
	 * Measured from rl_edit_title_bg only while still zero; after the first dtAnim it holds 300,
	 * so later calls never measure again.
	 */
	private int dtOriginWidth;	//输入框原始大小，宽
	private boolean hasMeasureOrigin = false;	//是否测量了原始高度，宽度
	
	public interface ViewInited {
		public void inited();
	}
	
	public TitleBar(Context ct) {
		mContext = ct;
		initView(ct);
	}

	public TitleBar(Context ct, ViewInited viewInitedLS) {
		mContext = ct;
		this.mViewInited = viewInitedLS;
		initView(ct);
	}

	public void setOnViewInited(ViewInited viewInited) {
		this.mViewInited = viewInited;
	}

	/**
	 * Zero selects the first tab and any other value selects the second; only the selected state
	 * changes, and the OptionTitleFunctionRunner is not called.
	 */
	public void setCurOption(int option){
		if (option == 0) {
			this.tv_option_title_1.setSelected(true);
			this.tv_option_title_2.setSelected(false);
		}else{
			this.tv_option_title_1.setSelected(false);
			this.tv_option_title_2.setSelected(true);
		}
	}
	/**
	 * Read back from the first tab's selected state, which initView sets, so this returns 0 until
	 * the second tab is chosen.
	 */
	public int getCurOption(){
		return this.tv_option_title_1.isSelected() ? 0:1;
	}
	/**
	 * 切换输入框
	 */
	public void toggleEditInput(boolean value){
		// Focus is requested before showSoftInput so the keyboard attaches to the edit box; hiding
		// goes through the edit box's window token.
		if (value) {
			this.dt_title_edit.requestFocus();
			InputMethodManager imm = (InputMethodManager) this.dt_title_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this.dt_title_edit, 0);
		}else{
			InputMethodManager imm = (InputMethodManager) this.dt_title_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.dt_title_edit.getWindowToken(), 0);
		}
	}
	
	public interface FocusChangeListener{
		public void onChanged(View v,boolean hasFocus);
	}
	FocusChangeListener mFocusChangeListener = null;
	public void setFocusChangeListener(FocusChangeListener runner){
		mFocusChangeListener = runner;
	}
	public interface OptionTitleFunctionRunner{
		public void clickOption(View v, int opType);
	}
	OptionTitleFunctionRunner mOptionTitleFunctionRunner = null;
	public void setOptionTitleFunctionRunner(OptionTitleFunctionRunner runner){
		mOptionTitleFunctionRunner = runner;
	}
	/**
	 * Keeps the two tabs mutually exclusive, then reports 0 for the first and 1 for the second,
	 * the same numbering getCurOption and setCurOption use.
	 */
	private View.OnClickListener onClickOptionTitle = new View.OnClickListener() {
		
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
			}
		}
	};
	public interface TitleFunctionRunner{
		public void clickFunc(View v,int tag);
	}
	TitleFunctionRunner mTitleFunctionRunner = null;
	public void setTitleBarRunner(TitleFunctionRunner runner){
		mTitleFunctionRunner = runner;
	}
	/**
	 * Maps the clicked view id to a tag for the runner; views without their own case, such as
	 * rl_upload, arrive with -1. When a runner is set, the right area also gets a Boolean true tag
	 * before the callback, including clicks forwarded from the Enter key.
	 */
	private View.OnClickListener onTitleClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_title_text:
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, TITLE_TEXT);
				}
				break;
			case R.id.rl_title_right:
				if (mTitleFunctionRunner != null) {
					v.setTag(true);
					mTitleFunctionRunner.clickFunc(v, TITLE_RIGHT);
				}
				break;
			case R.id.iv_title_left:
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, TITLE_LEFT);
				}
				break;
			default:
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, -1);
				}
				break;
			}
		}
	};
	/**
	 * Consumes the long click only when a runner is set, reporting tag -1111; with no runner it
	 * returns false and the event is not consumed.
	 */
	private View.OnLongClickListener mLongclick = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			boolean bResult = false;
			if (mTitleFunctionRunner != null) {
				bResult = true;
				mTitleFunctionRunner.clickFunc(v, -1111);
			}
			return bResult;
		}
	};
	public void showProgressBar() {
		this.spb_gradient.setVisibility(View.VISIBLE);
	}
	public SmoothProgressBar getProgressBar(){
		return this.spb_gradient;
	}
	public void hideProgressBar() {
		this.spb_gradient.setVisibility(View.GONE);
	}
	
	public void showRightIcon2(){
		iv_title_right_2.setVisibility(View.VISIBLE);
	}
	
	public void hideRightIcon2(){
		iv_title_right_2.setVisibility(View.GONE);
	}
	
	public void initRightIcon2(int iconRes,View.OnClickListener ls){
		iv_title_right_2.setImageResource(iconRes);
		iv_title_right_2.setOnClickListener(ls);
	}
	
	public void showUploadIcon(){
		rl_upload.setVisibility(View.VISIBLE);
	}
	public void hideUploadIcon(){
		rl_upload.setVisibility(View.GONE);
	}
	public void setOnClickUploadIcon(View.OnClickListener ls){
		rl_upload.setOnClickListener(ls);
	}
	public ViewGroup getBar_fun_container(){
		return bar_fun_container;
	}
	/**
	 * Inflated with no parent, so the bar appears only once attachTitleBar adds contentView to a
	 * container. Later methods use the cached fields without null checks, so each lookup here must
	 * find its view.
	 */
	private void initView(Context ct) {
		contentView = (ViewGroup)LayoutInflater.from(ct).inflate(R.layout.bar_title, null);
		ll_main_bg = (ViewGroup)contentView.findViewById(R.id.ll_main_bg);
		bar_fun_container = (ViewGroup)contentView.findViewById(R.id.bar_fun_container);
		bg = (ViewGroup)contentView.findViewById(R.id.bg);
		tv_title_text = (TextView)contentView.findViewById(R.id.tv_title_text);
		tv_cam_num = (TextView)contentView.findViewById(R.id.tv_cam_num);
		iv_title_left = (ImageView)contentView.findViewById(R.id.iv_title_left);
		iv_camshot_bg = (ImageView)contentView.findViewById(R.id.iv_camshot_bg);
		rl_title_right = (RelativeLayout)contentView.findViewById(R.id.rl_title_right);
		tv_title_right = (TextView)contentView.findViewById(R.id.tv_title_right);
		tv_title_sub_right = (TextView)contentView.findViewById(R.id.tv_title_sub_right);
		iv_title_right_2 = (ImageView)contentView.findViewById(R.id.iv_title_right_2);
		rl_upload = (ViewGroup)contentView.findViewById(R.id.rl_upload);
		spb_gradient = (SmoothProgressBar)contentView.findViewById(R.id.spb_gradient);
		iv_title_arrow = (ImageView)contentView.findViewById(R.id.iv_title_arrow);
		iv_search_del_icon = (ImageView)contentView.findViewById(R.id.iv_search_del_icon);
		
		rl_option_title_bg = (ViewGroup)contentView.findViewById(R.id.rl_option_title_bg);
		tv_option_title_1 = (TextView)contentView.findViewById(R.id.tv_option_title_1);
		tv_option_title_2 = (TextView)contentView.findViewById(R.id.tv_option_title_2);

		gifImageView = (GifImageView)contentView.findViewById(R.id.gifImageView);
		rl_edit_title_bg = (ViewGroup)contentView.findViewById(R.id.rl_edit_title_bg);
		dt_title_edit = (EditText)contentView.findViewById(R.id.dt_title_edit);
		iv_title_filemanager = (ImageView) contentView.findViewById(R.id.iv_title_filemanager);

		// The GIF is read into bytes from the raw resource and hidden until arrowStartAnimation;
		// if reading throws, the trace is printed and construction continues.
		try {
			gifImageView.setBytes(GifDataDownloader
					.ISToByte(ct.getResources().openRawResource(
							R.drawable.p_filemanager_run)));
			gifImageView.setVisibility(View.GONE);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Only the ACTION_DOWN of Enter is consumed and turned into a click on rl_title_right, so
		// submitting text goes through onTitleClick as TITLE_RIGHT; the matching ACTION_UP and all
		// other keys return false and reach the EditText.
		dt_title_edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(this.getClass().getName(),"onKey:"+keyCode+","+event.getAction());
				boolean bResult = false;
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					bResult = true;
					rl_title_right.performClick();
				}
				return bResult;
			}
		});
		tv_option_title_2.setOnClickListener(onClickOptionTitle);
		tv_option_title_1.setOnClickListener(onClickOptionTitle);
		// Default selection, so getCurOption starts at 0.
		tv_option_title_1.setSelected(true);
		spb_gradient.setVisibility(View.GONE);
		iv_search_del_icon.setVisibility(View.GONE);
		// rl_upload shares onTitleClick and therefore reports -1 unless setOnClickUploadIcon
		// replaces its listener.
		rl_upload.setOnClickListener(onTitleClick);
		tv_title_text.setOnClickListener(onTitleClick);
		tv_title_text.setOnLongClickListener(this.mLongclick);
		rl_title_right.setOnClickListener(onTitleClick);
		iv_title_left.setOnClickListener(onTitleClick);
		iv_search_del_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dt_title_edit != null) {
					dt_title_edit.setText("");
				}
			}
		});
		tv_cam_num.setVisibility(View.GONE);
		this.dt_title_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mFocusChangeListener != null) {
					mFocusChangeListener.onChanged(v, hasFocus);
				}
			}
		});
		// onTextChanged receives the whole new text, so the delete icon follows emptiness after
		// every edit, including clearing through the delete icon itself.
		this.dt_title_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
					iv_search_del_icon.setVisibility(View.GONE);
				}else{
					iv_search_del_icon.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Fonts are changed only after every view is found, and the ViewInited callback comes last
		// so its listener sees a fully wired bar.
		FontManager.changeFonts(contentView);
		if (this.mViewInited != null) {
			mViewInited.inited();
		}
	}
	
	public View getRightTitle(){
		return this.rl_title_right;
	}
	public void attachTitleBar(ViewGroup viewgroup){
		// Index 0 places the bar before the container's existing children.
		viewgroup.addView(contentView, 0);
	}

	/**
	 * Despite the parameter name, setBackgroundColor takes a color value, not a resource id; the
	 * two background-color setters below take the same kind of value.
	 */
	public void setMainBackgroundColor(int resId){
		ll_main_bg.setBackgroundColor(resId);
	}

	public void setBGBackgroundColor(int resId){
		bg.setBackgroundColor(resId);
	}

	@SuppressWarnings("deprecation")
	public void setMainBackgroundBitmap(Bitmap bitmap){

		// setBackground exists from API level 16; older releases fall back to the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT >= 16){

			ll_main_bg.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		} else {

			ll_main_bg.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}
	public void setBackgroundColor(int resId){
		contentView.setBackgroundColor(resId);
	}
	public void setLeftIconRes(int resId){
		iv_title_left.setImageResource(resId);
	}
	public void setRightIconRes(int resId){
		// The text is cleared so the background resource alone shows as the icon; setRightText
		// restores text and a trans0 background instead.
		tv_title_right.setText(""); 
		tv_title_right.setBackgroundResource(resId);
	}
	public void setSubRightIconRes(int resId) {
		tv_title_sub_right.setText("");
		tv_title_sub_right.setBackgroundResource(resId);
	}
	public void setSubRightIconAnim(Animation ani){
		// The view is made visible before starting, and startAnimation replaces any animation
		// already running on it; stopSubRightIconAnim hides it and clears the animation.
		iv_camshot_bg.setVisibility(View.VISIBLE);
		if (iv_camshot_bg.getAnimation() == null) {
			iv_camshot_bg.startAnimation(ani);
		}else{
			iv_camshot_bg.startAnimation(ani);
		}
		
	}
	public void stopSubRightIconAnim() {
		iv_camshot_bg.setVisibility(View.GONE);
		iv_camshot_bg.clearAnimation();
	}

	public void setSubRightIconVis(int vis){
		tv_title_sub_right.setVisibility(vis);
	}
	public int getSubRightIconVis(int vis){
		return tv_title_sub_right.getVisibility();
	}
	
	public void setRightIconVis(int vis){
		tv_title_right.setVisibility(vis);
	}
	public int getRightIconVis(){
		return tv_title_right.getVisibility() ;
	}
	/**
	 * corId is a color resource resolved through getColor, selId becomes the background, lr pads
	 * left and right and tb pads top and bottom.
	 */
	public void setRightIconSelAndCorAndPad(int selId,int corId,int lr,int tb){
		tv_title_right.setTextColor(mContext.getResources().getColor(corId));
		tv_title_right.setBackgroundResource(selId);
		tv_title_right.setPadding(lr,tb, lr, tb);
	}
	public void setRightEnable(boolean enabled){
		tv_title_right.setEnabled(enabled);
	}
	public void setRightText(int resId){
		tv_title_right.setText(resId); 
		tv_title_right.setBackgroundResource(R.color.trans0);

	}
	public void setSubRightText(int resId){
		tv_title_sub_right.setText(resId); 
		tv_title_sub_right.setBackgroundResource(R.color.trans0);

	}
	public void setRightText(int textId,int backgroundId){
		tv_title_right.setText(textId); 
		tv_title_right.setBackgroundResource(backgroundId);
	}
	public void setOptionTitle(int leftResId,int rightResId){
		tv_option_title_1.setText(leftResId);
		tv_option_title_2.setText(rightResId);
		rl_option_title_bg.setVisibility(View.VISIBLE);
	}
	public String getEditTitle(){
		return this.dt_title_edit.getText().toString();
	}
	/**
	 * With input type TYPE_NULL the field serves as a tap target: each click reaches the runner
	 * with tag -111111.
	 */
	public void setEditTitleFun(){
		dt_title_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTitleFunctionRunner != null) {
					mTitleFunctionRunner.clickFunc(v, -111111);
				}
			}
		});
		dt_title_edit.setInputType(InputType.TYPE_NULL);
	}
	public void setEditTitle(int inputText,int hint){
		dt_title_edit.setText(inputText);
		dt_title_edit.setHint(hint);
		rl_edit_title_bg.setVisibility(View.VISIBLE);
	}
	public void setEditTitle(String inputText){
		dt_title_edit.setText(inputText);
		rl_edit_title_bg.setVisibility(View.VISIBLE);
	}
	public void setTitle(int resId){
		tv_title_text.setText(resId);
		tv_title_text.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String title){
		tv_title_text.setText(title);
		tv_title_text.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The string is resolved through the application instance rather than mContext, then passed to
	 * the String overload.
	 */
	public void setTitle(int resId,boolean bPulldownMenu){
		this.setTitle(WelvirixApp.getInstance().getString(resId), bPulldownMenu);
		tv_title_text.setVisibility(View.VISIBLE);
	}
	/**
	 * False strips every compound drawable from the title; true leaves whatever drawables the
	 * layout or earlier calls set.
	 */
	public void setTitle(String str,boolean bPulldownMenu){
		this.setTitle(str);
		if (!bPulldownMenu) {
			tv_title_text.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * A count of 0 hides the badge; any other value, negative included, is shown as its decimal
	 * text.
	 */
	public void setCamNum(int count ){
		if (count == 0) {
			tv_cam_num.setVisibility(View.GONE);
		}else{
			tv_cam_num.setText(""+count);
			tv_cam_num.setVisibility(View.VISIBLE);
		}
	}

	//Animation manager for arrow
	public void arrowStartAnimation(int aniId){
		if (gifImageView != null) {
			iv_title_filemanager.setVisibility(View.GONE);
			gifImageView.setVisibility(View.VISIBLE);
			gifImageView.startAnimation();
		}
	}

	public void clearAnimation() {
		iv_title_filemanager.setVisibility(View.VISIBLE);
		gifImageView.setVisibility(View.GONE);
		gifImageView.stopAnimation();
	}

	/**
	 * Whatever is measured, rlOriginWidth ends as 44 and dtOriginWidth as 300, so each call
	 * animates rl_edit_title_bg toward a width of 300 - 44 = 256 over 100 ms; end is 0, so height
	 * is left alone.
	 */
	public void dtAnim(boolean isorigin){
		rlOriginWidth = gifImageView.getMeasuredWidth();
		rlOriginWidth = 44;
		
		if(dtOriginWidth == 0){
			dtOriginWidth = rl_edit_title_bg.getMeasuredWidth();
			hasMeasureOrigin = true;
		}
		dtOriginWidth = 300;
		performAnimate(rl_edit_title_bg, dtOriginWidth - rlOriginWidth, 0, 100);
	}
	
	/**
	 * Each non-zero value becomes the single target value of a nineoldandroids ObjectAnimator on
	 * the wrapped view; a zero skips that property.
	 */
	private void performAnimate(View target, int start, int end, int mDuration) {
		ViewWrapper wrapper = new ViewWrapper(target);
		if(end != 0){
			ObjectAnimator.ofInt(wrapper, "height", end).setDuration(mDuration).start();
		}
		if(start != 0){
			ObjectAnimator.ofInt(wrapper, "width", start).setDuration(mDuration).start();
		}
		// Right after the animators start, both the container's and the edit box's layout widths
		// are written to start, even when start is 0.
		target.getLayoutParams().width = start;
		dt_title_edit.getLayoutParams().width = start;
	}
}
