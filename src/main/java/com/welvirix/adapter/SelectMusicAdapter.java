/*
 * Lists music files grouped under date headers and lets the user pick one, recording the pick as
 * the file's local path in mSelectMusicPath, where an empty string means no music. A separate
 * header from getHeadView offers the no-music choice: tapping it clears the path and stops Player.
 * Tapping a file row stores that file's path and plays it through Player, and both taps then call
 * notifyDataSetChanged so rows recolour. getHeadView must run before rows are bound, because row
 * binding recolours the header's text view. onDestroy releases the adapter's MediaPlayer.
 */
package com.welvirix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.util.Player;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public class SelectMusicAdapter extends GroupListBaseAdapter {
    private static final String TAG = "PkAdapter";

    private OnFuncClickListener mOnFuncClickListener;

    private Context mContext;

    /**
     * Empty means the no-music choice is active; getSelectMusicPath returns this value to callers.
     */
    private String mSelectMusicPath = "";

    private View mHeadView;

    private TextView tv_no_muisic;

    final LayoutInflater inflater;

    public SelectMusicAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // for show loading more
        setLoadingMoreView(new OnGetViewListener() {

            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {

                return initLoadingMoreUi(convertView);
            }
        });

    }

    public void setOnFuncClickListener(OnFuncClickListener ls) {
        this.mOnFuncClickListener = ls;
    }

    public interface OnFuncClickListener {
        void onPkClickMsg(View v, Friend info);
    }

    /**
     * Inflates a new header on every call and repoints tv_no_muisic to it, so later binds recolour
     * only the most recently created header.
     */
    public View getHeadView() {
        View mHeadView = LayoutInflater.from(mContext).inflate(R.layout.item_select_music, null);
        tv_no_muisic = (TextView)mHeadView.findViewById(R.id.tv_music_name);
        ImageView iv_icon = (ImageView)mHeadView.findViewById(R.id.iv_music_name_icon);
        iv_icon.setVisibility(View.VISIBLE);
        tv_no_muisic.setText(R.string.select_music_no);
        View devider = mHeadView.findViewById(R.id.v_devider);
        devider.setVisibility(View.GONE);

        RelativeLayout rl = (RelativeLayout)mHeadView.findViewById(R.id.rl_item_select_music);

        rl.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                mSelectMusicPath = "";
                Player.getInstance().stop();
                tv_no_muisic.setTextColor(mContext.getResources().getColor(R.color.orang_f1890d));
                notifyDataSetChanged();

            }
        });
        return mHeadView;
    }

    private static class ViewHolder {
        public RelativeLayout rl_item_select_music;
        public View v_devider;

        public TextView tv_music_name;

    }

    /**
     * loopPosition indexes postInfo.files. A row turns orange when its local path equals the
     * selection, and the no-music header turns white while any path is chosen and orange when the
     * path is empty.
     */
    private void initItemViewForFile(ViewHolder viewHolder, GroupViewItem postInfo, int loopPosition) {
        final NetdiskFile netFile = (NetdiskFile)postInfo.files.get(loopPosition);
        String text = netFile.getName();

        viewHolder.tv_music_name.setText(text);
        if (mSelectMusicPath != null && mSelectMusicPath.equals(netFile.getLocalPath())) {
            viewHolder.tv_music_name.setTextColor(mContext.getResources().getColor(
                    R.color.orang_f1890d));
        }

        if(mSelectMusicPath != null && !mSelectMusicPath.equals("")){
        	tv_no_muisic.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
        	tv_no_muisic.setTextColor(mContext.getResources().getColor(R.color.orang_f1890d));
        }
        
        // Records the path and plays the file, then notifies so every row is bound again against
        // the new selection.
        viewHolder.rl_item_select_music.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                TextView music_name = (TextView)v.findViewById(R.id.tv_music_name);
                music_name.setTextColor(mContext.getResources().getColor(R.color.orang_f1890d));
                mSelectMusicPath = netFile.getLocalPath();
                tv_no_muisic.setTextColor(mContext.getResources().getColor(R.color.white));
                Player.getInstance().playUrl(netFile.getLocalPath());
                notifyDataSetChanged();

            }
        });

    }

    /**
     * The loading view stores itself as its own tag, so a recycled view is returned by reading
     * that tag back.
     */
    private View initLoadingMoreUi(View convertView) {
        View convertView2 = null;
        if (convertView != null) {
            convertView2 = (View)convertView.getTag();
        } else {
            convertView2 = inflater.inflate(R.layout.item_loading_more_msg, null);

            final TextView tv_loading_more = (TextView)convertView2
                    .findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
            convertView2.setTag(convertView2);
        }
        return convertView2;
    }

    public String getSelectMusicPath() {
        return mSelectMusicPath;
    }
    
    @SuppressLint("ResourceAsColor")
    @Override
    public View getItemView(View convertView, ViewGroup parent, GroupViewItem data,
            FastScrollSectionIndexer mIndexer, int position) {

        ViewHolder viewHolder = null;
        ViewGroup vp = null;
        TextView tv_group_title = null;
        ViewGroup rl_group = null;
        View v_devider = null;
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A fresh group view gets one item_select_music child appended after its existing
        // children. The child has zero width and weight 1 in a LinearLayout and keeps its
        // ViewHolder in its own tag.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_group, null);
            tv_group_title = (TextView)convertView.findViewById(R.id.tv_group_title);
            v_devider = convertView.findViewById(R.id.v_devider);
            rl_group = (ViewGroup)convertView.findViewById(R.id.rl_group);
            vp = (ViewGroup)convertView;
            rl_group.setBackgroundColor(R.color.home_black_bg);
            tv_group_title.setTextColor(R.color.gray);
            View childView = inflater.inflate(R.layout.item_select_music, null);
            viewHolder.tv_music_name = ((TextView)childView.findViewById(R.id.tv_music_name));
            viewHolder.rl_item_select_music = ((RelativeLayout)childView
                    .findViewById(R.id.rl_item_select_music));
            childView.setTag(viewHolder);

            childView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    1));

            vp.addView(childView);
        } else {
            vp = (ViewGroup)convertView;
            tv_group_title = (TextView)convertView.findViewById(R.id.tv_group_title);
        }

        // Type 1 marks a date header: every child from index 1 on is hidden, and rl_group shows
        // the date on the music_group_color background.
        if (1 == data.type) {
            // for group date
            for (int loop = 1; loop < vp.getChildCount(); loop++) {
                View childView = vp.getChildAt(loop);
                childView.setVisibility(View.GONE);
            }
            rl_group.setVisibility(View.VISIBLE);
            rl_group.setBackgroundColor(mContext.getResources().getColor(R.color.music_group_color));
            tv_group_title.setTextColor(mContext.getResources().getColor(R.color.gray));
            v_devider.setVisibility(View.GONE);
            tv_group_title.setText(data.date);
        } else {
            // For a file item, rl_group is hidden and each appended child at index loop is bound
            // to file loop - 1, so with one appended child the row shows files.get(0).
            for (int loop = 1; loop < vp.getChildCount(); loop++) {
                View childView = vp.getChildAt(loop);
                childView.setVisibility(View.INVISIBLE);
            }
            rl_group.setVisibility(View.GONE);
            for (int loop = 1; loop < vp.getChildCount(); loop++) {
                View childView = vp.getChildAt(loop);
                childView.setVisibility(View.VISIBLE);
                ViewHolder holder = (ViewHolder)childView.getTag();
                initItemViewForFile(holder, data, loop - 1);
            }

        }

        return convertView;
    }

    /**
     * Resets the player, opens songPath as an asset file descriptor and sets it as the source with
     * its offset and length. It then closes the descriptor and prepares synchronously; any
     * exception is only printed.
     */
    private void play1(String songPath) {
        try
        {
            mediaPlayer.reset();
            AssetFileDescriptor afd = mContext.getAssets().openFd(songPath);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Starts the adapter's MediaPlayer once that player reports it is prepared.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
        }
    }

    /**
     * Stops and releases the MediaPlayer; the player cannot be used again after this call.
     */
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

}
