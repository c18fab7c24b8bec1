/*
 * Builds settings-style rows from UserSettingItem objects, picking the layout by itemType. Type 0
 * is a title row, 5 and 6 are dividers, and any other type is an option row. Among option rows, 4
 * is an on/off switch, 2 is text with an optional arrow, 1 opens a single-choice dialog and 3 is a
 * centred action button. Taps go to OnItemClick, which may change the item's cur_position and then
 * calls onSetSomething to redraw the list and tell the change listener, before calling the item's
 * own callback. The constructor also gives the base adapter a view for the loading-more row.
 */
package com.welvirix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.bar.CamSettingListBar;
import com.welvirix.model.UserSettingItem;
import com.perfectmemory.camera.R;

/**
 * 用户设置列表适配
 * */
public class IntegralRuleAdapter extends BaseFunctionAdapter<UserSettingItem> {
	private static final String TAG = "SettingItemAdapter";
	private Context mContext;
	final LayoutInflater inflater;
	
	private CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;
	public void setOnChangeSettingListener(CamSettingListBar.OnChangeSettingListener ls){
		this.mOnChangeSettingListener = ls;
	}
	
	/**
	 * Runs after a switch is flipped or a dialog choice is confirmed: it redraws every row through
	 * notifyDataSetChanged, then notifies the listener if one is set.
	 */
	private void onSetSomething(UserSettingItem item){
		notifyDataSetChanged();
		if(mOnChangeSettingListener != null)
			mOnChangeSettingListener.onDataChange();
	}

	public IntegralRuleAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
		// The loading-more row is built by initLoadingMoreUi, which reuses the convertView it is
		// given.
		setLoadingMoreView(new OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView,ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}
	
	private int color_text2;
	private int color_text3;
	
	/**
	 * Takes colour resource ids. Zero keeps the default colour. They take effect at the next bind
	 * and override the uiFlag colours because they are applied after them.
	 */
	public  void setTextColor(int cor2,int cor3){
		color_text2 = cor2;
		color_text3 = cor3;
	}
	
	/**设置项回调*/
	public interface SettingCallBackListener {
		public void onSetSomething(UserSettingItem itemData);
	}
	
	/**
	 * The inflated view is stored as its own tag, so a recycled convertView gives back the same
	 * view. Its loading text is set only once, when it is inflated.
	 */
	private View initLoadingMoreUi(View convertView){
		View ll_loading_more = null;
		if(convertView != null){
			ll_loading_more =(View) convertView.getTag();
		}else{
			ll_loading_more =inflater.inflate(R.layout.item_loading_more_msg,null);
			TextView tv_loading_more = (TextView)ll_loading_more.findViewById(R.id.tv_loading_more);
			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
			ll_loading_more.setTag(ll_loading_more);
		}
		return ll_loading_more;
	}
	
	@Override
	public View getItemView(View convertView, ViewGroup parent,
			UserSettingItem item, FastScrollSectionIndexer mIndexer, int position) {
		// A new holder and a new view are made on every call and convertView is never used. The
		// per-type layout-param and background changes below therefore never carry over into
		// another row.
		ViewHolder viewHolder = new ViewHolder();
		View settings_view = null;
		if (item.itemType == 0) {
			settings_view = (ViewGroup)
						inflater.inflate(R.layout.item_membership_title,null);
			viewHolder.contentView = settings_view;
		} else if (item.itemType == 5) {// 细分割线
			settings_view = inflater.inflate(R.layout.divider_margin_usersetting, null);
		}else if (item.itemType ==6) {// 细分割线 
			settings_view = inflater.inflate(R.layout.divider_margin_usersetting_match_parent, null);
		}else {
			 settings_view = (ViewGroup) inflater.inflate(R.layout.item_usersetting_option, null);
		}
		viewHolder.contentView = settings_view;

		if (item.itemType == 0) {
			viewHolder.tv_item_title =(TextView)settings_view.findViewById(R.id.tv_item_title);
			viewHolder.tv_sub_title =(TextView)settings_view.findViewById(R.id.tv_sub_title);
			viewHolder.tv_item_title.setText(item.itemText);
			viewHolder.tv_sub_title.setText(item.right_item_text);
			viewHolder.tv_sub_title.setText(item.right_item_text);
		} else if (item.itemType != 5 && item.itemType != 6) {

			viewHolder.ll_content =settings_view.findViewById(R.id.ll_subbg);
			viewHolder.ll_subbg = settings_view.findViewById(R.id.ll_subbg);
			viewHolder.tv_lefttext =(TextView) settings_view.findViewById(R.id.tv_lefttext);
			viewHolder.tv_lefttext2 = (TextView) settings_view.findViewById(R.id.tv_item_title2);
			viewHolder.ll_rightinfo =(ViewGroup) settings_view.findViewById(R.id.ll_rightinfo);
			viewHolder.tv_righttext =(TextView)settings_view.findViewById(R.id.tv_righttext);
			viewHolder.iv_rightarrow = (ImageView) settings_view.findViewById(R.id.iv_rightarrow);
			viewHolder.rl_rightswitcher =(ViewGroup) settings_view.findViewById(R.id.rl_rightswitcher);
			viewHolder.iv_switcher_bg =(ImageView) settings_view.findViewById(R.id.iv_switcher_bg);
			viewHolder.iv_switcher_close =(ImageView)settings_view.findViewById(R.id.iv_switcher_close);
			viewHolder.iv_switcher_open = (ImageView) settings_view.findViewById(R.id.iv_switcher_open);
			viewHolder.iv_icon =  (ImageView) settings_view.findViewById(R.id.iv_icon);

			// Colours are applied in order and the last one wins: gray default, then lefttextCor,
			// then uiFlag, then the colours from setTextColor. For example, with uiFlag 2 and a
			// non-zero color_text3, the right text ends up in color_text3.
			viewHolder.tv_righttext.setTextColor(mContext.getResources().getColor(R.color.txt_gray_999999));
			if(item.lefttextCor != 0)
			    viewHolder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.txt_gray_2));
			
			
			if(1 ==item.uiFlag){
				viewHolder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.white));
			}else if(2 == item.uiFlag){
				viewHolder.tv_righttext.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			
			if(color_text2 != 0){
				viewHolder.tv_lefttext2.setTextColor(mContext.getResources().getColor(color_text2));
			}
			
			if(color_text3 != 0){
				viewHolder.tv_righttext.setTextColor(mContext.getResources().getColor(color_text3));
			}
			
			
			
			// itemImage is passed straight to setImageResource, so it must be a drawable resource
			// id.
			viewHolder.iv_icon.setImageResource(item.itemImage);
			viewHolder.tv_lefttext.setText(item.itemText);
			viewHolder.tv_lefttext2.setText(item.info2);
			if (item.itemType == 4) {// 开关
				viewHolder.rl_rightswitcher.setVisibility(View.VISIBLE);
				viewHolder.ll_rightinfo.setVisibility(View.GONE);
				
				// The switch reads column 1 of the selected row. For example, if cur_position is 1
				// and seletion[1][1] is 1, the open icon is shown. cur_position must be a valid
				// index into seletion.
				if (item.seletion[item.cur_position][1] == 1) {// open
					viewHolder.iv_switcher_close.setVisibility(View.GONE);
					viewHolder.iv_switcher_open.setVisibility(View.VISIBLE);
				} else {// close
					viewHolder.iv_switcher_close.setVisibility(View.VISIBLE);
					viewHolder.iv_switcher_open.setVisibility(View.GONE);
				}
				viewHolder.rl_rightswitcher.setOnClickListener(new OnItemClick(item));
			} else if(item.itemType == 2){//单纯文本 适合子标题
				viewHolder.rl_rightswitcher.setVisibility(View.GONE);
				viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
				// A type-2 row is tappable only when it has a callback; the arrow and the
				// pressed-state background show that it can be tapped.
				if(item.callback!=null){
					viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
					viewHolder.contentView.setOnClickListener(new OnItemClick(item));
					viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
				}else{
					viewHolder.iv_rightarrow.setVisibility(View.GONE);
				}
				// With the arrow hidden, the right margin is set to zero so the text sits at the
				// edge. This cast requires the layout to give tv_righttext LinearLayout params.
				if(viewHolder.iv_rightarrow.getVisibility() ==View.GONE){//隐藏箭头 设置折中的右边距
					LinearLayout.LayoutParams lp  =(LinearLayout.LayoutParams)viewHolder.tv_righttext.getLayoutParams();
					lp.rightMargin = 0;
					viewHolder.tv_righttext.setLayoutParams(lp);
				}

				viewHolder.tv_righttext.setText(item.info);
			}else if (item.itemType == 1) {//单选框
				viewHolder.rl_rightswitcher.setVisibility(View.GONE);
				viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
				viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
				// seletion[i][1] is used as a string resource id. If cur_position is out of range,
				// the text is left empty and no click listener is set, so the dialog cannot be
				// opened.
				if(item.seletion.length>item.cur_position){
					viewHolder.tv_righttext.setText(item.seletion[item.cur_position][1]);
					viewHolder.contentView.setOnClickListener(new OnItemClick(item));
				}else{
					viewHolder.tv_righttext.setText("");
				}
			}else if(item.itemType == 3){//回调用户控件显示
				viewHolder.rl_rightswitcher.setVisibility(View.GONE);
				viewHolder.ll_rightinfo.setVisibility(View.GONE);
				viewHolder.iv_icon.setVisibility(View.GONE);
				viewHolder.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.user_setting_bar_divider_style1));
				// A type-3 row becomes a centred button: its icon and right side are hidden, and
				// it gets 30-pixel side margins and a red/gray selector. The padding and margin
				// values are in pixels.
				RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)viewHolder.tv_lefttext.getLayoutParams();
				viewHolder.tv_lefttext.setPadding(0, 5, 0, 5);
				params.leftMargin = 0;
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				viewHolder.tv_lefttext.setLayoutParams(params);
				viewHolder.tv_lefttext.setText(item.itemText);
				viewHolder.contentView.setOnClickListener(new OnItemClick(item));
				RelativeLayout.LayoutParams rlp= (RelativeLayout.LayoutParams)viewHolder.ll_subbg.getLayoutParams();
				rlp.setMargins(30, 0, 30, 0);
				viewHolder.ll_subbg.setLayoutParams(rlp);
				viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_color_red_and_gray);
			}
		}
		return settings_view;
	}

	private class ViewHolder {
		ImageView iv_icon;
		ImageView iv_rightarrow;
		ImageView iv_switcher_bg;
		ImageView iv_switcher_close;
		ImageView iv_switcher_open;
		TextView tv_lefttext;
		TextView tv_lefttext2;
		ViewGroup ll_rightinfo;
		
		ViewGroup rl_rightswitcher;
		TextView tv_righttext;
		View contentView;
		View ll_subbg;
		View ll_content;
		
		TextView tv_item_title;
		TextView tv_sub_title;
	}

	private class OnItemClick implements View.OnClickListener {
		private UserSettingItem itemData;
		public OnItemClick(UserSettingItem item){
			this.itemData = item;
		}
		private int mCurSelection;
		@Override
		public void onClick(View v) {
			switch(itemData.itemType){
				case 4:
					// Toggles cur_position between 0 and 1; any value other than 0 becomes 0.
					if (itemData.cur_position == 0) {
						itemData.cur_position = 1;
					} else {
						itemData.cur_position = 0;
					}
					onSetSomething(itemData);
					if(itemData.callback != null)
						itemData.callback.onSetSomething(itemData);
					break;
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(itemData.itemText);
					// Dialog labels come from the string ids in column 1, and the item's current
					// cur_position is preselected.
					CharSequence[] choicesStr = new String[itemData.seletion.length];
					for(int i=0;i<itemData.seletion.length;i++){
						choicesStr[i] = mContext.getString(itemData.seletion[i][1]);
					}
					// mCurSelection holds the pending choice. It is reset each time the dialog
					// opens and is written back to the item only by the enter button, so closing
					// with cancel leaves the item unchanged.
					mCurSelection = itemData.cur_position;
					builder.setSingleChoiceItems(choicesStr, mCurSelection, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							 mCurSelection = whichButton;
			            }
				     });
					builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
				        	itemData.cur_position = mCurSelection;
				        	onSetSomething(itemData);
				        	if(itemData.callback != null)
								itemData.callback.onSetSomething(itemData);
						}
				     });
					builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	
				        }
				     });
					builder.create().show();
					break;
				// Types 2 and 3 only forward the tap to the item's callback; they neither change
				// the item nor redraw the list.
				case 3:
				case 2:
					 if( itemData.callback != null) {
						 itemData.callback.onSetSomething(itemData);
					 }
					
					break;
			}
		}
	}
	
}
