/*
 * Builds the rows of a settings list from UserSettingItem entries, choosing a layout and behaviour
 * by each item's itemType: 0 title, 5 and 6 dividers, 1 drop-down choice, 2 label, 3 and 7 centred
 * buttons, 4 on/off switcher. getItemView binds a row and attaches an OnItemClick to the part that
 * reacts to taps. OnItemClick either forwards the tap to the item's own callback or changes
 * cur_position itself. When it changes the item, it first calls onSetSomething, which refreshes
 * the list and tells the registered change listener, and then calls the item's callback. Whether
 * the firmware row shows its "new" badge comes from a device check done once at construction.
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
import com.welvirix.upgrade.UpdateCheckerNew;
import com.midenor.boss.model.DeviceInfo;
import com.perfectmemory.camera.R;

import java.util.List;

public class UserSettingItemAdapter extends BaseFunctionAdapter<UserSettingItem> {

    private static final String TAG = "SettingItemAdapter";

    /**
     * Snapshot taken once in the constructor and not refreshed afterwards, so the firmware badge
     * reflects the stored devices as they were when the adapter was created.
     */
    private boolean isNeedUpgrade = false;

    private Context mContext;
    final LayoutInflater inflater;

    public UserSettingItemAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // Computed before any row is drawn, since getItemView reads it for the firmware-upgrade
        // row.
        isNeedUpgrade = isHaveUpgrade();

        // Gives the base adapter a factory for the loading-more row; convertView is handed
        // straight to initLoadingMoreUi.
        setLoadingMoreView(new OnGetViewListener() {

            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });

    }
    
    private CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;
    /**
     * Shared step after the adapter itself changes an item's cur_position (switcher toggle or
     * confirmed drop-down choice): refreshes the list so the new state is drawn, then notifies the
     * change listener if one is set.
     */
    private void onSetSomething(UserSettingItem item) {
        notifyDataSetChanged();
        if (mOnChangeSettingListener != null) {
            mOnChangeSettingListener.onDataChange();
        }
    }
    
    public void setOnChangeSettingListener(CamSettingListBar.OnChangeSettingListener ls) {
        mOnChangeSettingListener = ls;
    }

    /**
     * Per-item callback; OnItemClick passes the tapped item back so the receiver can read its
     * updated cur_position.
     */
    public interface SettingCallBackListener {
        public void onSetSomething(UserSettingItem item);

    }

    /**
     * Returns true at the first stored connected device that needs an upgrade, and false when none
     * does, including when the stored list is empty.
     */
    public boolean isHaveUpgrade() {
        List<DeviceInfo>  listDev = UpdateCheckerNew.getConnectedCamFromPref();
        for(final DeviceInfo dev:listDev){
            if (UpdateCheckerNew.isNeedUpgrade(dev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new loading row stores itself as its own tag, so a recycled convertView from here yields
     * the same view back from getTag and keeps its loading text.
     */
    private View initLoadingMoreUi(View convertView) {
        View v = null;

        if (convertView != null) {
            v = (View) convertView.getTag();
        } else {
            v = inflater.inflate(R.layout.item_loading_more_msg, null);
            TextView tv_loading_more = (TextView) v.findViewById(R.id.tv_loading_more);

            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
            v.setTag(v);
        }

        return v;
    }


    @Override
    public View getItemView(View convertView, ViewGroup parent, UserSettingItem item,
            FastScrollSectionIndexer mIndexer, int position) {
        // The holder lives only for this call and is never attached as a tag; every call inflates
        // a new row, so margins, colours or visibility set on an earlier row never carry over.
        ViewHolder viewHolder = new ViewHolder();

        View settings_view = null;
        if (item.itemType == 0) { // 标题
            settings_view = (ViewGroup) inflater.inflate(R.layout.item_usersetting_title, null);
            viewHolder.contentView = settings_view;
        } else if (item.itemType == 5){
            settings_view = inflater.inflate(R.layout.divider_margin_usersetting, null);
        } else if (item.itemType == 6){
            settings_view = inflater.inflate(R.layout.divider_margin_usersetting_match_parent, null);
        } else { // 默认选项
            settings_view = (ViewGroup) inflater.inflate(R.layout.item_usersetting_option, null);
        }
        // Overwrites the assignment made in the title branch, so every row type, dividers
        // included, gets its contentView.
        viewHolder.contentView = settings_view;
        if (item.itemType == 0) { // 标题
            viewHolder.tv_item_title = (TextView) settings_view.findViewById(R.id.tv_item_title);
            viewHolder.tv_item_title.setText(item.itemText);
        } else if (item.itemType == 6 || item.itemType == 5){
            // 分隔线，无需绑定内容
        } else {

            // Only option rows reach this point, so the sub-views looked up here are expected to
            // exist in item_usersetting_option.
            viewHolder.ll_content = (View) settings_view.findViewById(R.id.ll_subbg);
            viewHolder.ll_subbg = (View) settings_view.findViewById(R.id.ll_subbg);
            viewHolder.tv_new = (TextView) settings_view.findViewById(R.id.tv_new);
            viewHolder.tv_lefttext = (TextView) settings_view.findViewById(R.id.tv_lefttext);
            viewHolder.ll_rightinfo = (ViewGroup) settings_view.findViewById(R.id.ll_rightinfo);
            viewHolder.tv_righttext = (TextView) settings_view.findViewById(R.id.tv_righttext);
            viewHolder.iv_rightarrow = (ImageView) settings_view.findViewById(R.id.iv_rightarrow);
            viewHolder.rl_rightswitcher = (ViewGroup) settings_view.findViewById(R.id.rl_rightswitcher);
            viewHolder.iv_switcher_bg = (ImageView) settings_view.findViewById(R.id.iv_switcher_bg);
            viewHolder.iv_switcher_close = (ImageView) settings_view.findViewById(R.id.iv_switcher_close);
            viewHolder.iv_switcher_open = (ImageView) settings_view.findViewById(R.id.iv_switcher_open);
            viewHolder.iv_icon = (ImageView) settings_view.findViewById(R.id.iv_icon);

            // Order matters: the uiFlag check below runs after this, so uiFlag 1 makes the left
            // text white even when lefttextCor asked for gray.
            if (item.lefttextCor != 0) {
                viewHolder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.txt_gray_2));
            }

            if (1 == item.uiFlag) {
                viewHolder.tv_lefttext.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (2 == item.uiFlag) {
                viewHolder.tv_righttext.setTextColor(mContext.getResources().getColor(R.color.gray));
            }

            viewHolder.iv_icon.setImageResource(item.itemImage);

            viewHolder.tv_lefttext.setText(item.itemText); // 设置item标题

            // Only the firmware upgrade row can show the "new" badge, and only while isNeedUpgrade
            // is true; on every other row the badge is hidden.
            if (item.itemText == R.string.fireware_upgrade) {
                if (isNeedUpgrade) {
                    viewHolder.tv_new.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.tv_new.setVisibility(View.GONE);
            }

            if (item.itemType == 4) { // switcher
                                      // 选项
                viewHolder.rl_rightswitcher.setVisibility(View.VISIBLE);
                viewHolder.ll_rightinfo.setVisibility(View.GONE);

                // The second column of the current selection row decides the drawn state: a value
                // of 1 shows the open image, anything else the closed one. Tapping toggles
                // cur_position between 0 and 1, so moving from 0 to 1 shows open only if
                // seletion[1][1] is 1.
                if (item.seletion[item.cur_position][1] == 1) {
                    viewHolder.iv_switcher_close.setVisibility(View.GONE);
                    viewHolder.iv_switcher_open.setVisibility(View.VISIBLE);// 打开状态
                } else {
                    viewHolder.iv_switcher_close.setVisibility(View.VISIBLE);
                    viewHolder.iv_switcher_open.setVisibility(View.GONE);// 关闭状态
                }

                // On a switcher row only the switcher area reacts to taps, not the whole row.
                viewHolder.rl_rightswitcher.setOnClickListener(new OnItemClick(item));

            } else if (item.itemType == 2) { // label 选项

                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);

                // A label row is tappable, with an arrow and a pressed background, only when the
                // item has a callback; otherwise it is display-only.
                if (item.callback != null) {
                    viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
                    viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                    viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
                } else {
                    viewHolder.iv_rightarrow.setVisibility(View.GONE);
                }

                // With no arrow the right text loses its right margin so it sits at the edge; the
                // cast requires tv_righttext's parent to be a LinearLayout.
                if (viewHolder.iv_rightarrow.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_righttext.getLayoutParams();
                    lp.rightMargin = 0;
                    viewHolder.tv_righttext.setLayoutParams(lp);
                }

                // A literal "null" string in info is shown as empty text.
                if ("null".equals(item.info)) {
                    viewHolder.tv_righttext.setText("");
                } else {
                    viewHolder.tv_righttext.setText(item.info);
                }

            } else if (item.itemType == 1) { // 下拉列表
                                             // 选项

                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
                viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);

                // When cur_position is not below the number of choices, the value is blank and no
                // click listener is attached, so the drop-down cannot open from this row.
                if (item.seletion.length > item.cur_position) {
                    // The second column of each selection row holds a string resource id used as
                    // the displayed label.
                    viewHolder.tv_righttext.setText(item.seletion[item.cur_position][1]);
                    viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                } else {
                    viewHolder.tv_righttext.setText("");
                }
            } else if (item.itemType == 7) {// 单独的按钮
                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.GONE);
                viewHolder.iv_icon.setVisibility(View.GONE);

                // Rows of type 7 and 3 are laid out identically: no icon or right-hand parts,
                // centred text, 30 pixel side margins on the background; they differ only in the
                // background drawable.
                viewHolder.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.user_setting_bar_divider_style1));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tv_lefttext
                        .getLayoutParams();
                // Padding and margins here are raw pixel values, not density-independent units.
                viewHolder.tv_lefttext.setPadding(0, 5, 0, 5);
                params.leftMargin = 0;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewHolder.tv_lefttext.setLayoutParams(params);
                viewHolder.tv_lefttext.setText(item.itemText);

                viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewHolder.ll_subbg.getLayoutParams();
                rlp.setMargins(30, 0, 30, 0);
                viewHolder.ll_subbg.setLayoutParams(rlp);

                viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_login_btn_style2);

            } else if (item.itemType == 3) {// 红色按钮
                viewHolder.rl_rightswitcher.setVisibility(View.GONE);
                viewHolder.ll_rightinfo.setVisibility(View.GONE);
                viewHolder.iv_icon.setVisibility(View.GONE);

                viewHolder.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.user_setting_bar_divider_style1));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tv_lefttext
                        .getLayoutParams();
                viewHolder.tv_lefttext.setPadding(0, 5, 0, 5);
                params.leftMargin = 0;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewHolder.tv_lefttext.setLayoutParams(params);
                viewHolder.tv_lefttext.setText(item.itemText);

                viewHolder.contentView.setOnClickListener(new OnItemClick(item));
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewHolder.ll_subbg.getLayoutParams();
                rlp.setMargins(30, 0, 30, 0);
                viewHolder.ll_subbg.setLayoutParams(rlp);

                viewHolder.ll_subbg.setBackgroundResource(R.drawable.sl_color_red_and_gray);

            }
        }

        return settings_view;
    }

    private class ViewHolder {
        View contentView;
        View ll_content;
        View ll_subbg; // 背景
        ImageView iv_icon; // 图标
        TextView tv_new; // 新
        TextView tv_lefttext; // 标题

        ImageView iv_rightarrow;// 箭头
        ViewGroup ll_rightinfo;
        TextView tv_righttext;// 详细内容

        ViewGroup rl_rightswitcher; // 右侧开关
        ImageView iv_switcher_bg; // 开关背景
        ImageView iv_switcher_close; // 开关关闭状态
        ImageView iv_switcher_open; // 开关打开状态

        TextView tv_item_title;
    }

    /**
     * Click handler bound to one item; its behaviour is chosen by that item's itemType at click
     * time.
     */
    private class OnItemClick implements View.OnClickListener {

        private UserSettingItem itemData;
        /**
         * Holds the choice highlighted in the open dialog; it is copied into cur_position only
         * when the confirm button is pressed, so cancelling or dismissing leaves the item
         * unchanged.
         */
        private int mCurSelection;

        public OnItemClick(UserSettingItem item) {
            this.itemData = item;
        }

        public void onClick(View v) {

            switch (itemData.itemType) {
                // Label rows do not change the item here; the callback decides what happens.
                case 2:
                    if (itemData.callback != null) {
                        itemData.callback.onSetSomething(itemData);
                    }
                    break;
                case 1: // 下拉列表

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setTitle(itemData.itemText);

                    // Builds the dialog labels from the string resource ids in the second column
                    // of each selection row, in row order, so dialog index i matches seletion row
                    // i.
                    CharSequence[] choicesStr = new String[itemData.seletion.length];
                    for (int i = 0; i < itemData.seletion.length; i++) {
                        choicesStr[i] = mContext.getString(itemData.seletion[i][1]);
                    }
                    mCurSelection = itemData.cur_position;
                    builder.setSingleChoiceItems(
                            choicesStr,
                            mCurSelection,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    mCurSelection = whichButton;

                                }
                            });

                    // The confirm action is attached as the dialog's negative button and cancel as
                    // the positive one; confirm commits the selection, refreshes the list and
                    // notifies both the change listener and the item callback.
                    builder.setNegativeButton(R.string.enter,
                            new DialogInterface.OnClickListener() {// negative
                                                                   // button
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    itemData.cur_position = mCurSelection;

                                    onSetSomething(itemData);

                                    if (itemData.callback != null) {
                                        itemData.callback.onSetSomething(itemData);
                                    }

                                }
                            });

                    builder.setPositiveButton(com.welvirix.allinone.R.string.cancel,
                            new DialogInterface.OnClickListener() {// positive
                                                                   // button
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            });
                    builder.create().show();
                    break;

                // Button rows only forward the tap; any change is up to the callback.
                case 3:
                case 7:

                    if (itemData.callback != null) {
                        itemData.callback.onSetSomething(itemData);
                    }
                    break;
                case 4: // switcher
                    // Toggles between 0 and 1; any value other than 0 becomes 0.
                    if (itemData.cur_position == 0) itemData.cur_position = 1;
                    else    itemData.cur_position = 0;
                    // The refresh and change listener run before the item callback, so the
                    // callback sees the list already updated.
                    onSetSomething(itemData);
                    if (itemData.callback != null) {
                        itemData.callback.onSetSomething(itemData);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
