/*
 * Builds the rows of a settings-style list of UserSettingItem entries, picking a layout by
 * itemType: header rows, two divider layouts, and option rows that act as a switch, a
 * single-choice picker, an action or a centered button. getItemView inflates and fills each row
 * and attaches an OnItemClick to its interactive parts. OnItemClick changes the item's
 * cur_position, directly for switches and through a single-choice dialog for pickers. It then
 * calls onSetSomething, which refreshes the list and notifies the registered change listener
 * before the item's own callback runs. The loading-more footer is supplied through the base
 * adapter's setLoadingMoreView hook.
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

public class MembershipItemAdapter extends BaseFunctionAdapter<UserSettingItem> {
	private final static String TAG = "SettingItemAdapter";
	private Context mContext;
	final LayoutInflater inflater;

	/**
	 * Callback contract that receives the item whose value changed or whose row was clicked.
	 */
	public interface SettingCallBackListener {
		public void onSetSomething(UserSettingItem itemData);
	}

	/**
	 * Optional listener, notified after each change made through OnItemClick; it may stay null.
	 */
	private CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;

	/**
	 * Redraws all rows so the new cur_position shows, then notifies the optional listener.
	 * OnItemClick calls this before the item's own callback, so that callback sees an already
	 * refreshed list.
	 */
	private void onSetSomething(UserSettingItem itemData) {
		notifyDataSetChanged();
		if (mOnChangeSettingListener != null){
			mOnChangeSettingListener.onDataChange();
		}
	}


	public void setOnChangeSettingListener(CamSettingListBar.OnChangeSettingListener ls){
		mOnChangeSettingListener = ls;
	}


	/**
	 * Registers the footer builder with the base adapter; the inflater is kept for the rows built
	 * later.
	 */
	public MembershipItemAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);

        setLoadingMoreView(new OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
	}

    /**
     * Builds the loading-more footer once. The created view stores itself as its tag, so a
     * recycled footer is returned as is, without setting its text again.
     */
    private View initLoadingMoreUi(View convertView) {
        View v = null;
        if(convertView != null){
            v = (View) convertView.getTag();
        }else{
            v = inflater.inflate(R.layout.item_loading_more_msg, null);
            TextView tv_loading_more = (TextView) v.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
            v.setTag(v);
        }
        return v;
    }

	/**
	 * Inflates a new layout on each call and ignores convertView, so the visibility, margins and
	 * listeners set for one item never carry over to another row. The holder only groups view
	 * lookups for this call. Type 0 uses the header layout, types 5 and 6 use the divider layouts,
	 * and all other types use the option layout.
	 */
	@Override
	public View getItemView(View convertView, ViewGroup parent,	final UserSettingItem itemData, FastScrollSectionIndexer mIndexer,
			int position) {
		ViewHolder holder = new ViewHolder();
		View v ;
		if(itemData.itemType == 0){ // ListView的子项的标题
			v = (ViewGroup) inflater.inflate(R.layout.item_membership_title, null);
			holder.contentView = v;
		}else if(itemData.itemType == 5) { // 分割线
			v = inflater.inflate(R.layout.divider_margin_usersetting, null);
		} else if (itemData.itemType == 6) { // 分割线 - match_parent一个单行布局
			v = inflater.inflate(R.layout.divider_margin_usersetting_match_parent, null);
		} else {
			v = (ViewGroup) inflater.inflate(R.layout.item_usersetting_option, null);
		}

		holder.contentView = v;
		// Header rows show itemText as the title and right_item_text as the subtitle.
		if(itemData.itemType == 0){
			holder.tv_item_title = (TextView) v.findViewById(R.id.tv_item_title);
			holder.tv_sub_title = (TextView) v.findViewById(R.id.tv_sub_title);
			holder.tv_item_title.setText(itemData.itemText);
			holder.tv_sub_title.setText(itemData.right_item_text);
			holder.tv_sub_title.setText(itemData.right_item_text);
		}else if(itemData.itemType != 5 && itemData.itemType != 6){ // 判断不为分割线
			holder.ll_content = v.findViewById(R.id.ll_subbg);
			holder.ll_subbg = v.findViewById(R.id.ll_subbg);
			holder.tv_lefttext = (TextView) v.findViewById(R.id.tv_lefttext);
			holder.ll_rightinfo = (ViewGroup) v.findViewById(R.id.ll_rightinfo);
			holder.tv_righttext = (TextView) v.findViewById(R.id.tv_righttext);
			holder.iv_rightarrow = (ImageView) v.findViewById(R.id.iv_rightarrow);
			holder.rl_rightswitcher = (ViewGroup) v.findViewById(R.id.rl_rightswitcher);
			holder.iv_switcher_bg = (ImageView) v.findViewById(R.id.iv_switcher_bg);
			holder.iv_switcher_close = (ImageView) v.findViewById(R.id.iv_switcher_close);
			holder.iv_switcher_open = (ImageView) v.findViewById(R.id.iv_switcher_open);
			holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);

			/* 初始化ui数据 */
			holder.tv_righttext.setTextColor(mContext.getResources().getColor(R.color.txt_gray_999999));
			// The right text is first reset to light gray, and a nonzero lefttextCor darkens the
			// left text. uiFlag is checked afterwards, so uiFlag 1 (white left text) overrides
			// lefttextCor, while uiFlag 2 grays the right text.
			if (itemData.lefttextCor != 0){
				holder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.txt_gray_2));
			}
			if (1 == itemData.uiFlag){
				holder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.white));
			}else if (2 == itemData.uiFlag){
				holder.tv_righttext.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			holder.iv_icon.setImageResource(itemData.itemImage);
			holder.tv_lefttext.setText(itemData.itemText);

			// For a switch row, column 1 of the selection row at cur_position decides which image
			// shows. For example, seletion {{a,0},{b,1}} with cur_position 1 shows the open image.
			// Only the switcher area is clickable.
			if(itemData.itemType ==4){// 开关
				holder.rl_rightswitcher.setVisibility(View.VISIBLE);
				holder.ll_rightinfo.setVisibility(View.GONE);

				if(itemData.seletion[itemData.cur_position][1]==1){// 开
					holder.iv_switcher_close.setVisibility(View.GONE);
					holder.iv_switcher_open.setVisibility(View.VISIBLE);
				}else{ // 关
					holder.iv_switcher_close.setVisibility(View.VISIBLE);
					holder.iv_switcher_open.setVisibility(View.GONE);
				}

				holder.rl_rightswitcher.setOnClickListener(new OnItemClick(itemData));
			}else if(itemData.itemType ==2){// 执行事件
				holder.rl_rightswitcher.setVisibility(View.GONE);
				holder.ll_rightinfo.setVisibility(View.VISIBLE);

				// The arrow, the click listener and the pressed-state background are added only
				// when a callback exists, so rows without a callback are display-only.
				if(itemData.callback!=null){
					holder.iv_rightarrow.setVisibility(View.VISIBLE);
					holder.contentView.setOnClickListener(new OnItemClick(itemData));
					holder.ll_subbg.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
				}else{
					holder.iv_rightarrow.setVisibility(View.GONE);
				}
				// Without the arrow, the right margin of the right text is set to zero so the text
				// ends at the row edge.
				if(holder.iv_rightarrow.getVisibility()==View.GONE){
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_righttext.getLayoutParams();
					lp.rightMargin = 0;
					holder.tv_righttext.setLayoutParams(lp);
				}
				holder.tv_righttext.setText(itemData.info);
			}else if(itemData.itemType ==1){// 单选
				holder.rl_rightswitcher.setVisibility(View.GONE);
				holder.ll_rightinfo.setVisibility(View.VISIBLE);
				holder.iv_rightarrow.setVisibility(View.VISIBLE);
				// Column 1 of each selection row is a string resource id. When cur_position is out
				// of range (for example 3 for a three-row seletion), the value is blank and the
				// row gets no click listener.
				if(itemData.seletion.length>itemData.cur_position){
					holder.tv_righttext.setText(itemData.seletion[itemData.cur_position][1]);
					holder.contentView.setOnClickListener(new OnItemClick(itemData));
				}else{
					holder.tv_righttext.setText("");
				}
			}else if(itemData.itemType ==3){// 标题
				holder.rl_rightswitcher.setVisibility(View.GONE);
				holder.ll_rightinfo.setVisibility(View.GONE);
				holder.iv_icon.setVisibility(View.GONE);
				holder.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.user_setting_bar_divider_style1));

				// For a centered button row, the icon and right side are hidden and the text is
				// centered with 5 px vertical padding. The background is inset by 30 px on each
				// side. These are raw pixels, because setPadding and setMargins take pixels.
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.tv_lefttext.getLayoutParams();
				holder.tv_lefttext.setPadding(0, 5, 0, 5);
				params.leftMargin = 0;
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.tv_lefttext.setLayoutParams(params);

				holder.tv_lefttext.setText(itemData.itemText);
				// 点击事件
				holder.contentView.setOnClickListener(new OnItemClick(itemData));
				android.widget.RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.ll_subbg.getLayoutParams();
				rlp.setMargins(30, 0, 30, 0);
				holder.ll_subbg.setLayoutParams(rlp);

				holder.ll_subbg.setBackgroundResource(R.drawable.sl_color_red_and_gray);
			}
		}
		return v;
	}


	/**
	 * Groups the views found in one inflated row. It is never stored as a tag, so it lives only
	 * for one getItemView call.
	 */
	private class ViewHolder {
		View contentView;
		View ll_subbg, ll_content;
		TextView tv_item_title, tv_sub_title, tv_lefttext, tv_righttext;
		ImageView iv_rightarrow, iv_switcher_bg, iv_switcher_close, iv_switcher_open, iv_icon;
		ViewGroup ll_rightinfo, rl_rightswitcher;
	}

	/**
	 * Handles clicks for rows of types 1 to 4 and holds the item whose fields it changes.
	 */
	private class OnItemClick implements View.OnClickListener {
		UserSettingItem itemData;
		/**
		 * Pending picker choice. It is set from cur_position when the dialog opens and copied back
		 * only when the confirm button is pressed.
		 */
		private int		mCurSelection;
		/* 构造 */
		public OnItemClick(UserSettingItem itemData) {
			this.itemData = itemData;
		}

		public void onClick(View v) {
			switch(itemData.itemType){
				case 1:// 单选
					// Builds the choices from column 1 of each selection row and preselects the
					// current one. cur_position stays untouched until confirm, and the cancel
					// button only closes the dialog.
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(itemData.itemText );
					final CharSequence choicesStr[] = new String[itemData.seletion.length];
					for(int i=0;i<itemData.seletion.length;i++){
						choicesStr[i] = mContext.getString(itemData.seletion[i][1]);
					}
					mCurSelection = itemData.cur_position;
					builder.setSingleChoiceItems(choicesStr,mCurSelection, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mCurSelection = whichButton;
						}
					});
					builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* 关键代码 ，修改当前标记，更新列表 */
							itemData.cur_position = mCurSelection;
							onSetSomething(itemData);
							if(itemData.callback!=null){ // 继续回调执行后续操作
								itemData.callback.onSetSomething(itemData);
							}
						}
					});
					builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
					builder.create().show();
					break;
				// Flips cur_position between 0 and 1, and any other nonzero value becomes 0. For
				// example, 1 becomes 0, and the list refresh then shows whichever image
				// seletion[0][1] selects.
				case 4:// 开关
					/* 关键代码 ，修改当前标记，更新列表 */
					if (itemData.cur_position == 0) {
						itemData.cur_position = 1;
					} else {
						itemData.cur_position = 0;
					}
					onSetSomething(itemData);
					if(itemData.callback!=null){
						itemData.callback.onSetSomething(itemData);
					}
					break;
				// Action and centered button rows change no field and only forward the click to
				// the item callback, if one is set.
				case 2: // 执行事件
				case 3: // 标题
					if(itemData.callback!=null){
						itemData.callback.onSetSomething(itemData);
					}
					break;
			}
		}
	}
}
