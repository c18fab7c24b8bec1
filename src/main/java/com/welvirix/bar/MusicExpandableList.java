/*
 * Builds a two-column grid of clip entries for a video passed in a Bundle, and exposes the
 * inflated view through getContentView. The constructor picks a random integer divisor from 10 to
 * 50. If the bundle holds "mNetFile", it makes ten "id,time" entries whose time grows by duration
 * divided by that divisor. The grid's adapter is created before the view is inflated, because
 * initView attaches it to the grid.
 */
package com.welvirix.bar;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.welvirix.adapter.MusicFileItemAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.model.NetdiskFile;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class MusicExpandableList {
    protected Context mContext;
    private Bundle mVideoBundle;
    private int videoMediaDuration;
    int random;
    ArrayList<String> mList;
    private String videoFileId;
    ArrayList<NetdiskFile> mybgmlist;
    private MediaPlayer mMediaPlayer;
    public static final int STYLE_SHOW_END_HINT = 1;
    public static final int STYLE_PULL_TO_REFRESH = 2;
    private TextView t;
    private ViewGroup rl_status_container;
    private View mContentView;
    private NetdiskFile mNetFile;
    int t1 = 0;
    CloudController mCloud;
    ArrayList<NetdiskFile> list;
    MusicFileItemAdapter mAdapter1;
    MusicFileItemAdapter mAdapter2;
    TextView headerText1;
    TextView headerText2;
    private ExpandableListView exp_list;
    private GridView mGridView;
    private GridView mMYBGMGridView;

    public MusicExpandableList(Context ct, Bundle b) {
        mCloud = WelvirixApp.getInstance().getCloudController();
        list = new ArrayList<>();
        mContext = ct;
        mVideoBundle = b;
        mList = new ArrayList<>();
        // Math.random() is in [0,1), so 10 + [0,41) truncates to an integer from 10 to 50.
        random = (int) (10 + Math.random() * (10 + 30 + 1));
        if (mVideoBundle.get("mNetFile") != null) {
            mNetFile = (NetdiskFile) mVideoBundle.get("mNetFile");
            videoFileId = mNetFile.getId() + "";
            videoMediaDuration = mNetFile.getMediaDuration();
            // Example: with duration 1000 and divisor 20 the step is 50, giving "id,50", "id,100"
            // through "id,500". Integer division means a duration below the divisor gives a step
            // of 0, so all ten times are 0.
            for (int i = 0; i < 10; i++) {
                t1 = t1 + videoMediaDuration / random;
                mList.add(videoFileId + "," + t1);
            }
        }
        // mMediaPlayer has not been assigned at this point, so the adapter receives null.
        mAdapter1 = new MusicFileItemAdapter(mContext, mList, mMediaPlayer);
        mContentView = initView();
    }

    public View getContentView() {
        return mContentView;
    }

    public void setPostFuncListner(MusicFileItemAdapter.OnFuncClickListener ls) {
        mAdapter1.setOnFuncClickListener(ls);
        // Guarded because mAdapter2 is not created anywhere in this class.
        if (mAdapter2 != null) {
            mAdapter2.setOnFuncClickListener(ls);
        }
    }

    private View initView() {
        // Inflated with no parent; the root view is returned as the content view.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.activity_music_expandable_list, null);
        mGridView = (GridView) contentView.findViewById(R.id.GridView_toolbar1);
        mGridView.setNumColumns(2);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setHorizontalSpacing(10);
        mGridView.setAdapter(mAdapter1);
        return contentView;
    }

    private void setAdapter() {
        mAdapter1.setList(mList);
    }

    private void setMyBGMAdapter() {
    }
}
