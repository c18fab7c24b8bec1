/*
 * Pages the received messages for the current state filter from the netdisk controller, thirty per
 * request, and shows them through a message adapter whose loading-more row is a "loading" text.
 * The first page gets a placeholder message of type -1 at its front, and the reported offsets and
 * totals are shifted to match. After a successful fetch, post-related messages cause their posts
 * to be refreshed, and camera registration messages are marked read in one batch.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.MessageAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskMsg;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListBar extends ListBar<NetdiskMsg> {
    protected MessageAdapter mAdapter;
    NetDiskController mNetdisk;
    private int msgState;
    private static final int PAGE_SIZE = 30;

    public MsgListBar(Context ct) {
        super(ct,2);
        // Default state filter; setMsgState changes it for the next load.
        msgState = 0;
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mAdapter = new MessageAdapter(ct);
        setListAdapter(mAdapter);
        mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
    }

    public void setPostFuncListner(MessageAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    public void cleanListCache(){
        mNetdisk.removeCache(4);
    }

    @Override
    protected void absLoadData(final int offset) {
        // Turns a row offset into a 1-based page: offset 0 gives page 1, and offsets 30 and 59
        // both give page 2.
        final int page = offset / PAGE_SIZE + 1;
        mNetdisk.advanceFetchReceivedMessageList(msgState, page, PAGE_SIZE, new NetDiskController.OnFetchReceivedMessageListListener() {

            @Override
            public void onFetchReceivedMessageList(int code, List<NetdiskMsg> netdiskFileList, int totalRecord) {
                try {
                    // The placeholder is added only for the first page and only when the list is
                    // non-null; a JSONException just leaves the page without it.
                    if(netdiskFileList != null && offset == 0){
                        netdiskFileList.add(0, new NetdiskMsg(new JSONObject().put("type", -1)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The total is raised by one to count that placeholder, and later pages start one
                // row further on (page 2 at 31), behind it.
                onFetchData(code, netdiskFileList, (page - 1) * PAGE_SIZE + (page > 1 ? 1 : 0), totalRecord + 1, null);
                // Refreshes and read-marking happen only when the fetch reports code 1.
                if(code == 1){
                    dealFetchedMessages(netdiskFileList);
                }
            }

        });
    }

    private void dealFetchedMessages(List<NetdiskMsg> netdiskFileList){
        List<Integer> regCamMsgs = new ArrayList<Integer>();
        for(NetdiskMsg msg:netdiskFileList){
            switch (msg.getType()) {
                // post-related messages: refresh the post
                case 201:
                case 202:
                case 203:
                case 205:
                    // A post id of -1 means the message has no post to refresh.
                    if(msg.getContent().getPostId()!=-1){
                        mNetdisk.refreshPublishedPost(msg.getContent().getPostId(), null);
                    }
                    break;
                case 301: // camera registration messages
                    regCamMsgs.add(msg.getId());
                    break;
                default:
                    break;
            }
        }
        // Sends all registration message ids in a single request, and sends nothing when there are
        // none.
        if(regCamMsgs.size()>0){
            int[] messageIds = new int[regCamMsgs.size()];
            for(int i=0; i<regCamMsgs.size(); i++){
                messageIds[i] = regCamMsgs.get(i);
            }
            mNetdisk.markMessageAsRead(messageIds, null);
        }
    }

    private View initLoadingMoreUi(View convertView) {
        // Inflates and sets the text only for a new row; a recycled view already carries the
        // loading text.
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

    /**
     * Only stores the filter; it does not reload, so the next absLoadData picks it up.
     */
    public void setMsgState(int state){
    	msgState = state;
    }

    public int getMsgState(){
    	return msgState;
    }
}
