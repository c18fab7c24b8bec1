/*
 * Shows the common background-music list from the cloud controller in a list bar, with a "loading"
 * row used by the adapter for loading more. Each load ignores its offset and requests the full
 * list. Whatever comes back is reported as one page at offset 0, with a total equal to its size.
 * Playback goes through the MediaPlayer handed to the adapter at construction.
 */
package com.welvirix.bar;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.MusicFileAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.model.NetdiskFile;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class MusicListBar extends ListBar<NetdiskFile> {
    protected MusicFileAdapter mAdapter;
    CloudController mCloud;
    ArrayList<NetdiskFile> list;
    private static final int PAGE_SIZE = 30;

    public void setPostFuncListner(MusicFileAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    public MusicListBar(Context ct, MediaPlayer mediaPlayer) {
        super(ct, 0);
        mCloud = WelvirixApp.getInstance().getCloudController();
        list=new ArrayList<NetdiskFile>();
        // The caller's MediaPlayer is shared with the adapter, so the caller owns its lifetime.
        mAdapter = new MusicFileAdapter(ct, mediaPlayer);
        setListAdapter(mAdapter);
        mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
    }

    public void cleanListCache() {

    }

    @Override
    protected void absLoadData(final int offset) {
        // Requests the whole list, so paging offsets never reach the controller.
        mCloud.videoGetCommonBGMusic(new CloudController.OnVideoGetCommonBGMusicListener() {
            @Override
            public void onVideoGetCommonBGMusic(int errCode, ArrayList<NetdiskFile> commonbgmlist) {
                // Calls size() on the list even when errCode reports an error, so the callback
                // needs a non-null list.
                onFetchData(errCode, commonbgmlist, 0, commonbgmlist.size(), null);
            }
        });

    }


    private View initLoadingMoreUi(View convertView) {
        // Inflates and sets the loading text only when no recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView
                    .findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }
}
