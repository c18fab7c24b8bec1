/*
 * Loads two music lists, a common one and the user's own, in parallel from CloudController and
 * shows them as one grid under two section headings. absLoadRealData resets the shared fields.
 * Each callback then records its list, sets type and position, and calls fetchdata, which passes
 * the list chosen by type to onFetchRealData. genUiList uses position, the index of the last
 * common item, to decide where the user heading goes. It packs the files into rows of num_cols.
 */
package com.welvirix.bar;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvirix.adapter.GroupListMusicAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.NetdiskFileListAsyncHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAddMusicBar extends GroupListBar<NetdiskFile> implements ListEditController {
    NetDiskController mNetdisk;
    CloudController mCloud;
    /**
     * Selects what fetchdata delivers: 1 is common only, 2 is user only, 3 is the common files
     * followed by the user files, all in comlist.
     */
    private int type;
    private Context ct;
    /**
     * Index of the last common item in the delivered list; genUiList starts the user section at
     * position + 1.
     */
    private int position;
    /**
     * Counts failed requests in the current load, so the second failure can end it.
     */
    private int failures;
    ArrayList<NetdiskFile> mylist;
    ArrayList<NetdiskFile> comlist;
    private ViewGroup rl_status_container;
    private PullToRefreshListView lv_list;

    public GroupListAddMusicBar(final Context ct, LinearLayout bottomLayout, MediaPlayer mMediaPlayer) {
        super(ct, new GroupListMusicAdapter(ct,mMediaPlayer));
        this.ct = ct;
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mCloud = WelvirixApp.getInstance().getCloudController();
        mylist = new ArrayList<NetdiskFile>();
        comlist = new ArrayList<NetdiskFile>();
        setAsyncHelper(new NetdiskFileListAsyncHelper(ct));
    }

    
    @Override
    protected void absLoadRealData(final int cur_page, final int page_size) {
        // Both requests run at once and may finish in either order. Each callback checks whether
        // the other list has arrived. The later one appends the user's list after the common one
        // in comlist and sets type 3. When both fail, the second failure is delivered, so the
        // loading ends.
        mylist = new ArrayList<NetdiskFile>();
        comlist = new ArrayList<NetdiskFile>();
        failures = 0;
        mCloud.videoGetMyBGMusic(new CloudController.OnVideoGetMyBGMusicListener() {

            @Override
            public void onVideoGetMyBGMusic(int errCode, ArrayList<NetdiskFile> MusicList, int total) {
                // Only errCode 1 delivers music. Any other code delivers nothing for that request,
                // unless the other request failed too.
                if (errCode == 1) {
                    // The common list is already in, so the user files are appended to it.
                    // position is taken before addAll so it still marks the last common item: 4
                    // common and 3 user files give position 3 and a combined list of 7.
                    if (comlist.size() > 0) {
                        mylist = MusicList;
                        type = 3;
                        position = comlist.size() - 1;
                        comlist.addAll(mylist);
                        fetchdata(errCode, cur_page);
                    } else {
                        position = 0;
                        mylist = MusicList;
                        type = 2;
                        fetchdata(errCode, cur_page);
                    }
                } else if (++failures == 2) {
                    onFetchRealData(errCode, mylist, cur_page, 0);
                }
            }
        });

        mCloud.videoGetCommonBGMusic(new CloudController.OnVideoGetCommonBGMusicListener() {

            @Override
            public void onVideoGetCommonBGMusic(int errCode, ArrayList<NetdiskFile> commonMusicList) {
                if (errCode == 1) {
                    if (mylist.size() > 0) {
                        // Here the user list arrived first, so the common list becomes the head of
                        // comlist and the stored user files follow it.
                        comlist = commonMusicList;
                        type = 3;
                        position = commonMusicList.size() - 1;
                        comlist.addAll(mylist);
                        fetchdata(errCode, cur_page);
                    } else {
                        // With no user list yet, position is the last index, so position + 1 never
                        // matches in genUiList and no user heading appears. If the user list
                        // arrives later, its callback appends it and delivers again as type 3.
                        position = commonMusicList.size() - 1;
                        comlist = commonMusicList;
                        type = 1;
                        fetchdata(errCode, cur_page);
                    }

                } else if (++failures == 2) {
                    onFetchRealData(errCode, comlist, cur_page, 0);
                }
            }
        });
    }

    @Override
    public List<GroupViewItem> genUiList(List<NetdiskFile> list) {
        List<GroupViewItem> newList = new ArrayList<GroupViewItem>();

        GroupViewItem curViewItemStacks = null;

        for (int i = 0; i < list.size(); i++) {
            NetdiskFile org_item = list.get(i);

            // Each section heading is followed by a new row. With num_cols 3 and position 1, five
            // files give: common heading, [0,1], user heading, [2,3,4].
            if (i == 0 || i == position + 1) {
                if (curViewItemStacks != null) {
                    newList.add(curViewItemStacks);
                }
                if (i == 0) {
                    final GroupViewItem viewItem = new GroupViewItem();
                    viewItem.type = 1;
                    viewItem.date = mContext.getString(R.string.select_net_music);
                    newList.add(viewItem);
                }
                if (i == position + 1) {
                    final GroupViewItem viewItem = new GroupViewItem();
                    viewItem.type = 1;
                    viewItem.date = mContext.getString(R.string.select_net_user_music);
                    newList.add(viewItem);
                }

                curViewItemStacks = new GroupViewItem(org_item);
            } else {
                final int num_cols = mContext.getResources().getInteger(R.integer.num_cols);
                // A row is full once it holds num_cols files, so the current file opens the next
                // row.
                if (curViewItemStacks.files.size() == num_cols) {
                    newList.add(curViewItemStacks);
                    curViewItemStacks = new GroupViewItem(org_item);
                } else {
                    curViewItemStacks.addFile(org_item);
                }
            }
        }

        // Flushes the last row, which may be only partly filled.
        if (curViewItemStacks != null) {
            newList.add(curViewItemStacks);
        }
        return newList;

    }

    @Override
    public ViewGroup postView(ViewGroup v,Context ct) {
        return super.postView(v,ct);
    }

    /**
     * Types 1 and 3 both deliver comlist, because in type 3 it already holds the user files. The
     * total passed is the whole list size.
     */
    private void fetchdata(int errCode, final int cur_page) {
        switch (type) {
        case 1:
            onFetchRealData(errCode, comlist, cur_page, comlist.size());
            break;
        case 2:
            onFetchRealData(errCode, mylist, cur_page, mylist.size());
            break;
        case 3:
            onFetchRealData(errCode, comlist, cur_page, comlist.size());
            break;

        default:
            break;
        }
    }

}
