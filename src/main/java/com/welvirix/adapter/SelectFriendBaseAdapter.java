/*
 * Base for list adapters that let the user tick friends, keeping the ticked Friend objects in one
 * static list shared by every instance. getItemView inflates or recycles a row and sets its
 * checkbox from whether the friend's id is in that list. It also wires a row tap that flips the
 * checkbox, updates the list through changeSelect and then notifies an optional
 * OnBaseFuncClickListener. Subclasses fill in the portrait and name through initItemViewForFile.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.font.FontManager;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectFriendBaseAdapter extends BaseFunctionAdapter<Friend> {


    /**
     * Static, so the selection outlives any one adapter; the constructor creates the list only
     * while it is null and never clears it. Entries are matched by getId().
     */
    public static List<Friend> mSelectFriend = null;


    protected class ViewHolder {
        public ImageView iv_portrait;
        public RelativeLayout rl_user_bg;
        public TextView tv_username;
        public CheckBox cb_select;
    }
    
    /**
     * pos indexes the selection list, not the displayed rows; a pos outside that list makes
     * List.remove throw.
     */
    public  void removeSelectData(int pos){//删除mSelectfriend 刷新adapter
    	mSelectFriend.remove(pos);
    	notifyDataSetChanged();
    }

    public interface OnBaseFuncClickListener {
        void onClickCheck();
    }

    protected OnBaseFuncClickListener mOnFuncClickListener;

    private Context mContext;
    final LayoutInflater  inflater;

    public SelectFriendBaseAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        if (mSelectFriend == null) {
            mSelectFriend = new ArrayList<Friend>();
        }
    }

    public void setOnFuncClickListener(OnBaseFuncClickListener ls) {
        this.mOnFuncClickListener = ls;
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, final Friend data,
            FastScrollSectionIndexer mIndexer, int position) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A recycled view without a ViewHolder tag is handled like no view at all and replaced by
        // a newly inflated row.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_select_friend, null);

            viewHolder.iv_portrait = (ImageView)convertView.findViewById(R.id.iv_portrait);
            viewHolder.tv_username = (TextView)convertView.findViewById(R.id.tv_username);
            viewHolder.cb_select = (CheckBox)convertView.findViewById(R.id.cb_user_select);

            convertView.setTag(viewHolder);

            FontManager.changeFonts(convertView);
        }

        final Friend postInfo = data;
        // The checkbox carries the row's Friend, so the click handler reads the data the row
        // currently shows instead of the one captured when the listener was made.
        viewHolder.cb_select.setTag(data);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v.findViewById(R.id.cb_user_select);
                if (cb.isChecked()){
                    cb.setChecked(false);
                }else{
                    cb.setChecked(true);
                }
                Friend friend = (Friend)cb.getTag();
                // isCheck is the opposite of the box's new state. For example, an unchecked box
                // becomes checked, isCheck is false, and an absent friend is added; a checked box
                // becomes unchecked, isCheck is true, and a present friend is removed.
                changeSelect(friend, cb.isChecked() ? false : true);
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onClickCheck();
                }
            }
        });

        // The tick is recomputed from the shared list on every bind, so a recycled row does not
        // keep the previous friend's state.
        if (isExist(data)) {
            viewHolder.cb_select.setChecked(true);
        } else {
            viewHolder.cb_select.setChecked(false);
        }

        initItemViewForFile(convertView, viewHolder, postInfo);

        return convertView;
    }

    /**
     * The isExist check stops a friend being added twice; the other combinations leave the list as
     * it is.
     */
    private void changeSelect(Friend friend, boolean isCheck) {
        boolean bSelect = isExist(friend);
        if ((!bSelect) && (!isCheck)) {
            mSelectFriend.add(friend);
        } else if ((bSelect) && (isCheck)) {
            remove(friend);
        }
    }

    /**
     * Removes only the first entry whose id matches; nothing changes when no entry matches.
     */
    public void remove(Friend friend) {
        int k = -1;
        for (int i = 0; i < mSelectFriend.size(); i++) {
            if (friend.getId() == mSelectFriend.get(i).getId()) {
                k = i;
                break;
            }
        }
        if (k != -1) {
            mSelectFriend.remove(k);
        }
    }

    private boolean isExist(Friend friend) {
        boolean bExist = false;
        for (int i = 0; i < mSelectFriend.size(); i++) {
            if (friend.getId() == mSelectFriend.get(i).getId()) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    protected abstract void initItemViewForFile(View contentView, ViewHolder viewHolder,
            Friend friend);

}
