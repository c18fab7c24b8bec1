/*
 * Loads the user's cloud channels into the list and keeps the editing mode as a flag on the
 * channel adapter.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.adapter.ChannelAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.Channel;

import java.util.ArrayList;

public class ChannelManageBar extends ListBar<Channel> {

    protected ChannelAdapter mAdapter;
    private CloudController mCloud;
    /**
     * Declared here as well, so it hides the mContext inherited from ListBar; the constructor
     * assigns it after calling super.
     */
    Context mContext;

    public ChannelManageBar(Context context) {
        super(context, 0);
        mAdapter = new ChannelAdapter(context);
        setListAdapter(mAdapter);
        mContext = context;
        mCloud = WelvirixApp.getInstance().getCloudController();
    }

    @Override
    protected void absLoadData(int offset) {

        // The offset is ignored: each load requests the full channel list and passes on the error
        // code and channels as one result starting at 0.
        mCloud.getMyChannels(new CloudController.OnGetMyChannelListener() {

            @Override
            public void onGetMyChannel(int errCode, ArrayList<Channel> channels) {
                onFetchData(errCode, channels, 0, channels.size(), null);
            }
        });

    }

    public void setFuncListner(ChannelAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    /**
     * The flag is stored on the adapter, and the redraw lets the rows pick up the new mode.
     */
    public void setIsEditing(boolean value) {
        mAdapter.mIsEditing = value;
        mAdapter.notifyDataSetChanged();
    }

    public boolean isEditing() {
        return mAdapter.mIsEditing;
    }
}
