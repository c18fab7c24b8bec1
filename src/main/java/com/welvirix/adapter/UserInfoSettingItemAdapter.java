package com.welvirix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.bar.CamSettingListBar;
import com.welvirix.model.UserSettingItem;
import com.perfectmemory.camera.R;

/**
 * Builds the rows of a user settings list from UserSettingItem entries, choosing the layout by
 * itemType: 0 is a section title, 5 a divider, and the rest are option rows behaving as a switch
 * (4), info line (2), choice list (1) or centred action (3). Option rows attach an OnItemClick,
 * which updates the item's cur_position where needed, calls onSetSomething to redraw the list and
 * tell the outer listener, and then invokes the item's own callback. Every row is inflated anew on
 * each getItemView call; the only view recycling is for the loading-more row.
 */
public class UserInfoSettingItemAdapter extends BaseFunctionAdapter<UserSettingItem> {
    private static final String TAG = "SettingItemAdapter";
    private Context mContext;
    final LayoutInflater inflater;
    /**
     * Optional; when null, changes still redraw the list but nothing outside the adapter is told.
     */
    private CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;

    /**
     * Callback shape receiving the item whose setting was changed or tapped.
     */
    public interface SettingCallBackListener {
        void onSetSomething(UserSettingItem item);
    }

 
    /**
     * Redraws every row so a changed cur_position shows up, then signals the outer listener;
     * OnItemClick calls it for choice and switch changes.
     */
    private void onSetSomething(UserSettingItem item) {
        notifyDataSetChanged();
        if (mOnChangeSettingListener != null)
            mOnChangeSettingListener.onDataChange();
    }

    public void setOnChangeSettingListener(CamSettingListBar.OnChangeSettingListener ls) {
        mOnChangeSettingListener = ls;
    }

    public UserInfoSettingItemAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Hands the base adapter a builder for its loading-more row.
        setLoadingMoreView(new OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
    }
    

    /**
     * The inflated row stores itself as its own tag, so a recycled view returns the same row with
     * its loading text already set and nothing is inflated again.
     */
    private View initLoadingMoreUi(View convertView) {
        View view = null;
        if (null != convertView) {
            view = (View) convertView.getTag();
        } else {
            view = inflater.inflate(R.layout.item_loading_more_msg, null);
            TextView tv_loading_more = (TextView) view.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
            view.setTag(view);
        }
        return view;
    }
    
    @Override
    public View getItemView(View convertView, ViewGroup parent, final UserSettingItem item, FastScrollSectionIndexer mIndexer, int position) {
        // A new holder and a freshly inflated view are used on every call and convertView is
        // ignored, so colours, layout rules and listeners set below never carry over between rows.
        ViewHolder viewHolder = new ViewHolder();
        View settings_view = null;
        if(item.itemType ==0){
            settings_view = (ViewGroup) inflater.inflate(R.layout.item_usersetting_title, null);
            viewHolder.contentView = settings_view;
        }else if(item.itemType == 5){
            settings_view = inflater.inflate(R.layout.divider_margin_usersetting, null);
        }else{
            settings_view = (ViewGroup) inflater.inflate(R.layout.item_usersetting_option, null);
        }
        
        viewHolder.contentView = settings_view;
                
        if(item.itemType ==  0){
            viewHolder.tv_item_title = (TextView)settings_view.findViewById(R.id.tv_item_title);
            viewHolder.tv_item_title.setText(item.itemText);
        }else if(item.itemType !=  5){
            viewHolder.ll_subbg = settings_view.findViewById(R.id.ll_subbg);
            viewHolder.tv_lefttext = (TextView)settings_view.findViewById(R.id.tv_lefttext);
            viewHolder.ll_rightinfo =  (ViewGroup)settings_view.findViewById(R.id.ll_rightinfo);
            viewHolder.tv_righttext = (TextView)settings_view.findViewById(R.id.tv_righttext);
            viewHolder.iv_rightarrow = (ImageView)settings_view.findViewById(R.id.iv_rightarrow);
            
            viewHolder.rl_rightswitcher = (ViewGroup)settings_view.findViewById(R.id.rl_rightswitcher);
            viewHolder.iv_switcher_bg = (ImageView)settings_view.findViewById(R.id.iv_switcher_bg);
            viewHolder.iv_switcher_close = (ImageView)settings_view.findViewById(R.id.iv_switcher_close);
            viewHolder.iv_switcher_open = (ImageView)settings_view.findViewById(R.id.iv_switcher_open);
            
            viewHolder.iv_icon = (ImageView)settings_view.findViewById(R.id.iv_icon);


            
            // uiFlag 1 colours the left label orange and 2 colours the right text gray; other
            // values keep the layout colours.
            if(1 == item.uiFlag){
                viewHolder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.welvirix_orange));
            }else if(2 == item.uiFlag){
                viewHolder.tv_righttext.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
            viewHolder.iv_icon.setImageResource(item.itemImage);
            viewHolder.tv_lefttext.setText(item.itemText);
            // 4: switcher, 2: info, 1: choice list, 3: action
            if(item.itemType ==  4){
                viewHolder.rl_rightswitcher.setVisibility(View.VISIBLE);
                viewHolder.ll_rightinfo.setVisibility(View.GONE);
                // The second column of the current seletion entry decides which switch image
                // shows; for seletion {{a,0},{b,1}} with cur_position 1 the open image is visible.
                if(item.seletion[item.cur_position][1]==1){
                    viewHolder.iv_switcher_close.setVisibility(View.GONE);
                    viewHolder.iv_switcher_open.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.iv_switcher_close.setVisibility(View.VISIBLE);
                    viewHolder.iv_switcher_open.setVisibility(View.GONE);
                }
                // Only the switch area reacts to taps for this type, not the whole row.
                viewHolder.rl_rightswitcher.setOnClickListener(new OnItemClick(item));
                
            }else if(item.itemType ==  2){
                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
                // The arrow, row click and pressed background appear only when the item has a
                // callback, so info rows without one are inert.
                if(item.callback != null){
                    viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
                    viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                    viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
                }else{
                    viewHolder.iv_rightarrow.setVisibility(View.GONE);
                }
                viewHolder.tv_righttext.setText(item.info);
            }else if(item.itemType ==  1){
                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
                viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
                // The current choice is shown and the row made clickable only when cur_position
                // indexes into seletion; otherwise the right text is blank and taps do nothing.
                if(item.seletion.length > item.cur_position){
                    // The second column is passed as an int, so it is read as a string resource
                    // id, the same value the dialog resolves with getString.
                    viewHolder.tv_righttext.setText(item.seletion[item.cur_position][1]);
                    viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                }else{
                	viewHolder.tv_righttext.setText("");
                }
           

            }else if(item.itemType ==  3){
                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.GONE);
                // Action rows centre their label horizontally and hide both right-side areas,
                // leaving the whole row as the tap target.
                RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) viewHolder.tv_lefttext.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewHolder.tv_lefttext.setLayoutParams(params);
                viewHolder.tv_lefttext.setText(item.itemText);
                viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
            }
        }
        return settings_view;
    }
    
    private class OnItemClick implements View.OnClickListener{
        private UserSettingItem itemData;
        /**
         * Holds the choice highlighted in the open dialog; it is reset from cur_position each time
         * the dialog opens and copied back only on confirmation.
         */
        private int mCurSelection;
        public OnItemClick(UserSettingItem item){
            itemData = item;
        }
        
        @Override
        public void onClick(View v) {
            // Types without a case, such as titles and dividers, ignore taps.
            switch(itemData.itemType){
            case 1:{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(itemData.itemText);
                // One label per seletion entry, resolved from the string resource id in its second
                // column.
                CharSequence[] choicesStr = new String[itemData.seletion.length];
                for (int i = 0; i < itemData.seletion.length; i++) {
                    choicesStr[i] = mContext.getString(itemData.seletion[i][1]); 
                }
                mCurSelection = itemData.cur_position;
                builder.setSingleChoiceItems(choicesStr, mCurSelection, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCurSelection = whichButton;
                    }
                });
                
                // The button labelled enter is registered as the negative button; it commits the
                // pending choice, redraws the list and then runs the item's callback.
                builder.setNegativeButton(R.string.enter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	itemData.cur_position = mCurSelection;
                        onSetSomething(itemData);
                        if (itemData.callback != null) {
                            itemData.callback.onSetSomething(itemData);
                        }
                    }
                });
                
                // The button labelled cancel closes the dialog without touching cur_position, so
                // the item keeps its previous choice.
                builder.setPositiveButton(com.welvirix.allinone.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.create().show();
                break;
            }
            case 4:{
                // Toggles between 0 and 1: 0 becomes 1, while 1 or any other value becomes 0, and
                // the redraw then shows the matching switch image.
                if(itemData.cur_position==0){
                    itemData.cur_position = 1;
                }else{
                    itemData.cur_position = 0;
                }
                onSetSomething(itemData);
                if(itemData.callback!=null){
                    itemData.callback.onSetSomething(itemData);
                }
                break;
            }
            case 2:
            // Info and action rows carry no state of their own, so only the callback runs and the
            // list is not redrawn here.
            case 3:{
                if(itemData.callback!=null){
                    itemData.callback.onSetSomething(itemData);
                }
                break;
            }

            
            }
        }
        
    }
    
    /**
     * References to one option row's views, filled in getItemView and used only while that row is
     * being built.
     */
    private class ViewHolder {
        View contentView;

        View ll_subbg;

        TextView tv_item_title;

        TextView tv_lefttext;
        TextView tv_righttext;
        ViewGroup ll_rightinfo;
        ImageView iv_rightarrow;

        ViewGroup rl_rightswitcher;
        ImageView iv_switcher_bg;
        ImageView iv_switcher_open;
        ImageView iv_switcher_close;

        ImageView iv_icon;
    }
}
