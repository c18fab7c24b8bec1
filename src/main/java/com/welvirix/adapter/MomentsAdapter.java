/*
 * Shows a list of string items as rows a third of the display tall. Each row has a thumbnail bound
 * through the app-wide ImageLoader from the path prefix plus the item, a spinner shown while that
 * bind reports loading, a share button and a selection overlay. The prefix comes from the second
 * constructor or SetPath, and is prepended to each item for the thumbnail strings and the shared
 * path. Tapping a thumbnail records that row as the single selected one in a position map and
 * refreshes the list, so getItemView shows the overlay on that row only.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.welvirix.app.WelvirixApp;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.SnapshotInfo;
import com.zenlaren.GoProController.HTMLFile;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MomentsAdapter extends BaseFunctionAdapter<String> {
    private ImageLoader imageloader;
    final LayoutInflater inflater;
    private final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private int itemWidth;
    int pos;
    private int prePos;
    /**
     * Selection state by row position. A missing key counts as not selected, and the thumbnail
     * click handler keeps at most one key set to true.
     */
    private HashMap<Integer, Boolean> mPosMap;
    private OnFuncClickListener mOnFuncClickListener;
    private Context mContext;
    private SnapshotInfo mInfo;
    NetDiskController mNetdisk;
    private View preView;
    private View curView;
    private int itemHeight;
    private String mVideoPath;

    public MomentsAdapter(Context ct) {
        this.mContext = ct;
        imageloader = WelvirixApp.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);
        mPosMap = new HashMap<Integer, Boolean>();
        WindowManager wm = (WindowManager) ct
                .getSystemService(Context.WINDOW_SERVICE);
        // Rows are a third of the display height, e.g. a 1920-pixel-tall display gives 640-pixel
        // rows. initItemViewForFile applies this to both the image and the overlay.
        itemHeight = wm.getDefaultDisplay().getHeight() / 3;
    }

    public MomentsAdapter(Context ct, HTMLFile file, int W, int H) {
        this.mContext = ct;
        imageloader = WelvirixApp.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);
        mPosMap = new HashMap<Integer, Boolean>();
        WindowManager wm = (WindowManager) ct
                .getSystemService(Context.WINDOW_SERVICE);
        itemHeight = wm.getDefaultDisplay().getHeight() / 3;
        // With the first constructor, mVideoPath stays null until SetPath runs, and Java string
        // concatenation would then start every path with the text null. This constructor takes the
        // prefix from the file instead.
        mVideoPath = file.getBigFileUrl();
    }

    public void setOnFuncClickListener(OnFuncClickListener ls) {
        mOnFuncClickListener = ls;
    }

    public interface OnFuncClickListener {
        /**
         * Share
         * 
         * @param path
         */
        void onSharePath(String path);
    }

    /**
     * Replaces the prefix for rows bound afterwards. It does not refresh the list, so visible rows
     * keep their old paths until the next notify or scroll.
     */
    public void SetPath(String path) {
        mVideoPath = path;
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent,
            final String data, FastScrollSectionIndexer mIndexer, final int position) {
        ViewHolder viewHolder = null;
        pos = position;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_moments, null);

            viewHolder.iv_iamge = (ImageView) convertView
                    .findViewById(R.id.iv_iamge);
            viewHolder.iv_media_loading = (ImageView) convertView
                    .findViewById(R.id.iv_media_loading);
            viewHolder.rl_selection = (ViewGroup) convertView
                    .findViewById(R.id.rl_selection);
            viewHolder.iv_focus = (ImageView) convertView
                    .findViewById(R.id.iv_focus);
            viewHolder.iv_share = (ImageView) convertView
                    .findViewById(R.id.iv_share);
            convertView.setTag(viewHolder);
        }
        final String postInfo = (String) data;
        initItemViewForFile(viewHolder, postInfo, position);

        // The null check comes first because unboxing a missing Boolean would throw.
        if (mPosMap.get(position) != null && mPosMap.get(position)) {
            viewHolder.rl_selection.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_selection.setVisibility(View.GONE);
        }

        viewHolder.iv_iamge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the old choice before marking the new one, so tapping the same row twice
                // writes false then true and it stays selected. E.g. with row 1 chosen, tapping
                // row 4 leaves {1: false, 4: true} and prePos 4; since prePos starts at 0, the
                // first tap also writes false for row 0.
                mPosMap.put(prePos, false);
                mPosMap.put(position, true);
                prePos = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Builds a new rotation about the view's center each call: one full turn per second at
     * constant speed, repeating until cleared.
     */
    private Animation anim() {
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        return mRotateAnimation;

    }

    private void initItemViewForFile(final ViewHolder viewHolder,
            final String data, final int pos) {

        viewHolder.iv_iamge.getLayoutParams().height = itemHeight;
        viewHolder.rl_selection.getLayoutParams().height = itemHeight;
        WelvirixApp
                .getInstance()
                .getImageLoader()
                .bind(this,
                        viewHolder.iv_iamge,
                        mVideoPath,
                        R.drawable.p_default_thumb,
                        mVideoPath + data + ".thum",
                        640,
                        360,
                        0,
                        mVideoPath + data,
                        false,
                        true,
                        new long[][] { { (Float.valueOf(data)).intValue() * pos
                                * 1000 * 1000L, pos } },
                        new ImageLoader.BindStateListener() {

                            @Override
                            public void bindState(ImageLoader.BindResult bindResult) {
                                // The spinner starts only if no animation is attached, so repeated
                                // loading callbacks do not restart its turn.
                                if (bindResult == ImageLoader.BindResult.LOADING) {
                                    if (viewHolder.iv_media_loading
                                            .getAnimation() == null) {
                                        viewHolder.iv_media_loading
                                                .startAnimation(anim());
                                    }
                                    viewHolder.iv_media_loading
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    // Any result other than loading hides the spinner and detaches
                                    // its animation, so a recycled row does not keep spinning.
                                    viewHolder.iv_media_loading
                                            .setVisibility(View.GONE);
                                    viewHolder.iv_media_loading
                                            .clearAnimation();
                                }
                            }
                        });

        viewHolder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a share tap does nothing. The path sent is the prefix plus
                // this row's item.
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onSharePath(mVideoPath + data);
                }
            }
        });

    }

    static private class ViewHolder {
        public ImageView iv_iamge;
        public ImageView iv_media_loading;
        public ViewGroup rl_selection;
        public ImageView iv_focus;
        public ImageView iv_share;
    }
}
