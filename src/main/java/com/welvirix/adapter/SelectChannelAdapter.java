/*
 * Shows a list of Channel entries, one row per channel with its title, and reports a tap on a
 * row's background to a registered OnFuncClickListener along with that row's Channel. Rows are
 * recycled through a ViewHolder kept as the view's tag, so the title and click listener are bound
 * again on every getItemView call.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.cloud.model.Channel;
import com.perfectmemory.camera.R;

public class SelectChannelAdapter  extends BaseFunctionAdapter<Channel>{

    Context mContext = null;
    OnFuncClickListener mOnFuncClickListener;

    public SelectChannelAdapter(Context context) {
        mContext = context;
    }
    
    /**
     * Callback for row actions; the code here calls only onClickItem, from a tap on the row
     * background.
     */
    public interface OnFuncClickListener {
        void onClickItem(View v, Channel info);
        void onDeleteItem(View v, Channel info);
    }
    
    public void setOnFuncClickListener(OnFuncClickListener ls) {
        this.mOnFuncClickListener = ls;
    }
    

    public class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        ImageView iv_edit;
        TextView tv_create_time;
        
        ViewGroup item_bg;
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, final Channel data,
            FastScrollSectionIndexer mIndexer, int position) {
        ViewHolder mViewHolder;
        // A row is inflated and its views are cached in the tag only when no recycled view is
        // offered; later calls read the cached holder back from the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_list,null);

            mViewHolder.item_bg = (ViewGroup)convertView.findViewById(R.id.ll_bg);
            mViewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_channel_name);
            
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        // The listener is replaced on each bind, so a recycled row reports the Channel it now
        // shows, not the one it was built for; with no listener set, a tap does nothing.
        mViewHolder.item_bg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnFuncClickListener != null) mOnFuncClickListener.onClickItem(v, data);
            }
        });
        
        mViewHolder.tv_name.setText(data.getTitle());

        return convertView;
    }

}
