/*
 * Renders grouped grid rows like the local-file adapter, but each cell shows a remote music file
 * with artist, name, thumbnail and a play button, and drives one MediaPlayer handed in by the
 * caller. mUrl holds the download URL of the track being prepared or played; cells read it when
 * drawn, while the click handler and player callbacks write it. A tap calls playMusic, which
 * resets the player and starts asynchronous preparation. onPrepared starts playback and
 * onCompletion clears mUrl, and both refresh the list so every cell redraws its icon from mUrl and
 * the player state.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GroupListMusicAdapter extends GroupListBaseAdapter {
    /**
     * Player shared with the caller; the constructor replaces its prepared and completion
     * listeners with this adapter's.
     */
    private MediaPlayer mp;

    private Context mContext;
    /**
     * null means no track is current; otherwise the cell whose download URL matches shows the
     * loading or pause icon.
     */
    private String mUrl = null;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private ImageLoader imageloader;
    public boolean[] mChoices;
    private LayoutInflater inflater;

    public interface OnFuncClickListener {
        public void onClickIitem(View view, NetdiskFile data);
    }

    private OnFuncClickListener mOnFuncClickListener;

    public void setOnFuncClickListener(OnFuncClickListener listener) {
        mOnFuncClickListener = listener;
    }

    /**
     * initMediaPlayer runs here, before any cell can call playMusic, so preparation and completion
     * reach this adapter.
     */
    public GroupListMusicAdapter(Context context, MediaPlayer media) {
        mContext = context;
        mp = media;
        imageloader = WelvirixApp.getInstance().getImageLoader();
        initMediaPlayer();
    }

    /**
     * A URL equal to mUrl is ignored, so the current track is never restarted or resumed from
     * here. The stop path in the click handler, the end of a track and a failed start clear mUrl.
     */
    private void playMusic(String url) {
        if (mUrl == null || !mUrl.equals(url)) {
            // The URL is recorded before preparation ends so redrawn cells show the loading
            // animation for this track.
            mUrl = url;
            // reset returns the player to its idle state, which setDataSource needs after a
            // previous track, a stop or an error.
            mp.reset();
            // Failures are logged. A failed setDataSource makes prepareAsync throw, which is also
            // caught and clears mUrl so the track can be tried again.
            try {
                mp.setDataSource(url);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Returns at once; playback begins in onPrepared.
                mp.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mUrl = null;
                notifyDataSetChanged();
            }
        }
    }

    private void initMediaPlayer() {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // This only schedules a refresh; cells are redrawn on a later layout pass, after
                // start below has run, so the current cell shows the pause icon.
                GroupListMusicAdapter.this.notifyDataSetChanged();
                mp.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing mUrl makes the finished track show its play icon and lets a tap on it
                // pass playMusic's check and play it again from the start.
                mUrl = null;
                GroupListMusicAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * pos is both the column within the row and the index into fileView.files.
     */
    private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int column_size = mContext.getResources().getInteger(R.integer.num_cols);
        // 16:9 height from the column width, e.g. 720 pixels across 2 columns gives 360, then 360
        // * 9 / 16 = 202.
        viewHolder.iv_iamge.getLayoutParams().height = screenWidth / column_size * 9 / 16;
        // The first column has no right margin and the rest 5 pixels; both branches set it
        // explicitly.
        if (pos == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
            params.rightMargin = 0;
            viewHolder.iv_iamge.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
            params.rightMargin = 5;
            viewHolder.iv_iamge.setLayoutParams(params);
        }
        if (fileView.files.size() > pos) {
            final NetdiskFile data = (NetdiskFile) fileView.files.get(pos);

            fileView.selections.get(pos).booleanValue();
            // A missing artist may be null or the literal text "null"; either shows as empty.
            if (data.getArtist() != null && !data.getArtist().equals("null")) {
                viewHolder.tv_date.setText(data.getArtist());
            } else {
                viewHolder.tv_date.setText("");
            }
            viewHolder.tv_title.setText(data.getName());
            viewHolder.iv_music_play.setVisibility(View.VISIBLE);
            viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
            // The thumbnail is loaded at its own size (-1, -1) from the file's thumbnail URL and
            // cached under the matching cache id.
            imageloader.bind(this, viewHolder.iv_iamge, NetdiskURLMaker.getPersonalFileThumb(data, 1),
                    R.drawable.shape_rect_trans0, -1, -1,
                    NetdiskURLMaker.getPersonalFileThumbCacheId(data, 1), false, true);
            viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView, pos));
            viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(fileView, pos));
            // Current track: pause icon while playing, loading animation while preparing
            if (mUrl != null && data.getDownloadUrl().equals(mUrl)) {
                if (mp.isPlaying()) {
                    viewHolder.iv_music_play.setImageResource(io.vov.vitamio.R.drawable.sl_mediacontroller_pause);
                } else {
                    // Any non-playing state of the current URL lands here.
                    viewHolder.iv_music_play.setImageResource(R.anim.an_list_loading);
                    // Setting the loading drawable does not run it, so it is cast to Animatable
                    // and started.
                    Animatable anim = (Animatable) viewHolder.iv_music_play.getDrawable();
                    anim.start();
                }
            } else {
                // Cells of every other track show the play icon, which also resets a recycled cell
                // that showed pause or loading.
                viewHolder.iv_music_play.setImageResource(io.vov.vitamio.R.drawable.sl_mediacontroller_play);
            }

            viewHolder.iv_music_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    NetdiskFile image = data;
                    // Only a current track that is actually playing is stopped. A tap while it is
                    // still preparing goes to playMusic, which ignores the unchanged URL, so
                    // preparation continues and only the animation restarts.
                    if (mUrl != null && mUrl.equals(image.getDownloadUrl()) && mp.isPlaying()) {
                        // After stop the player sits in the stopped state; the next playMusic
                        // resets it before loading a source.
                        mp.stop();
                        mUrl = null;
                        iv.setImageResource(io.vov.vitamio.R.drawable.sl_mediacontroller_play);
                    } else {
                        playMusic(image.getDownloadUrl());
                        // The icon is changed directly so the tap shows feedback before any list
                        // refresh.
                        iv.setImageResource(R.anim.an_list_loading);
                        Animatable anim = (Animatable) iv.getDrawable();
                        anim.start();
                    }
                }
            });
        } else {
            // Cells past the last file are cleared, their play button hidden and their image
            // unbound from the loader.
            viewHolder.tv_title.setText("");
            viewHolder.tv_date.setText("");
            viewHolder.iv_iamge.setImageResource(R.color.home_bg);
            viewHolder.iv_iamge.setBackgroundResource(R.drawable.shape_rect_trans0);
            viewHolder.iv_iamge.setOnClickListener(null);
            viewHolder.iv_iamge.setOnLongClickListener(null);
            viewHolder.iv_music_play.setVisibility(View.GONE);
            imageloader.unbind(viewHolder.iv_iamge);
        }
    }

    /**
     * Builds a row on first use with num_cols music cells after the layout's own children; on
     * reuse it looks up the header views again and rebinds every cell.
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent, GroupViewItem data, FastScrollSectionIndexer mIndexer, int position) {
        TextView tv_group_title;
        ViewGroup rl_group;
        ViewGroup vp;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_group, null);
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
            vp = (ViewGroup) convertView;
            FontManager.changeFonts(vp);
            int column_size = mContext.getResources().getInteger(R.integer.num_cols);
            for (int i = 0; i < column_size; i++) {
                // Music cells use their own layout and view ids, unlike the file cells of the
                // local-file adapter.
                View childView = LayoutInflater.from(mContext).inflate(R.layout.item_select_music_file, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.image_item_iv_iamge);
                viewHolder.tv_date = (TextView) childView.findViewById(R.id.image_item_tv_date);
                viewHolder.iv_music_play = (ImageView) childView.findViewById(R.id.iv_music_play);
                viewHolder.tv_title = (TextView) childView.findViewById(R.id.image_item_tv_title);

                childView.setTag(viewHolder);
                childView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                vp.addView(childView);
            }
        } else {
            vp = (ViewGroup) convertView;
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
        }
        // Type 1 rows show only the group date header; other rows hide it and fill cells 1 to n
        // from files 0 to n - 1.
        if (1 == data.type) {
            for (int i = 1; i < vp.getChildCount(); i++) {
                View itemkView = vp.getChildAt(i);
                itemkView.setVisibility(View.GONE);
            }
            rl_group.setVisibility(View.VISIBLE);
            tv_group_title.setText(data.date);
        } else {
            for (int i = 1; i < vp.getChildCount(); i++) {
                View itemkView = vp.getChildAt(i);
                itemkView.setVisibility(View.INVISIBLE);
            }
            rl_group.setVisibility(View.GONE);
            for (int i = 1; i < vp.getChildCount(); i++) {
                View childView = vp.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
                initFileItemView((ViewHolder) childView.getTag(), data, i - 1);
            }
        }
        return convertView;
    }

    /**
     * Holds one music cell's views and is stored as that cell's tag for reuse.
     */
    public class ViewHolder {
        public ImageView iv_iamge;
        public ImageView iv_music_play;
        public TextView tv_title;
        public TextView tv_date;
    }
}
