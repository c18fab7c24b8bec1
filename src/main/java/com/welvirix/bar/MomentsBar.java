/*
 * Shows six placeholder entries, the strings "0" through "5", and loads them only after a
 * thumbnail has been made from a video source. Both constructors create the adapter and the lists,
 * build the thumbnail helper from a remote URL or a local path, fill the entries and then attach
 * the adapter. On each load, the thumbnail's output path goes to the adapter. The optional
 * listener hears inited() when entries exist, and the whole list is reported as a single page.
 * refreshMomentsData rebuilds the entries, clears the adapter's path and asks the base bar for a
 * full reload.
 */
package com.welvirix.bar;

import android.content.Context;
import android.widget.ImageView;

import com.welvirix.adapter.MomentsAdapter;
import com.welvirix.util.VideoThumbCreatorUtil;
import com.midenor.netdisk.model.SnapshotInfo;
import com.zenlaren.GoProController.HTMLFile;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

public class MomentsBar extends ListBar<String> {
    private MomentsAdapter mMomentsAdapter;
    private VideoThumbCreatorUtil mVideoThumbCreatorUtil;
    private DataInitedListener mDataInitedListener;
    int imageW,imageH;
    private MediaMetadataRetriever retriever;
    private int videoMediaDuration = 1;
    int t = 0;
    private ArrayList<SnapshotInfo> snapList;
    private ArrayList<Integer> timeList;
    /**
     * Entries shown by the adapter; init fills it and absLoadData hands the whole list to
     * onFetchData.
     */
    private ArrayList<String> mList;
    int random;
    /**
     * View passed to createThumb on every load; setImageView should be called before the first
     * load so the thumbnail has a target.
     */
    ImageView iv;

    public interface DataInitedListener {
        void inited();

        void init();
    }

    public MomentsBar(Context ct, HTMLFile file) {
        super(ct);
        mMomentsAdapter = new MomentsAdapter(mContext);
        snapList = new ArrayList<SnapshotInfo>();
        timeList = new ArrayList<Integer>();
        mList = new ArrayList<String>();
        // Remote source: the thumbnail helper reads from the file's big-file URL.
        mVideoThumbCreatorUtil = new VideoThumbCreatorUtil(mContext, file.getBigFileUrl());
        init();
        setListAdapter(mMomentsAdapter);
    }

    public MomentsBar(Context ct, File file) {
        super(ct);
        mMomentsAdapter = new MomentsAdapter(mContext);
        snapList = new ArrayList<SnapshotInfo>();
        timeList = new ArrayList<Integer>();
        mList = new ArrayList<String>();
        // Local source: the thumbnail helper reads from the file's path on disk.
        mVideoThumbCreatorUtil = new VideoThumbCreatorUtil(mContext, file.getPath());
        init();
        setListAdapter(mMomentsAdapter);
    }

    public void setDataInitedListener(DataInitedListener dataInitedListener)
    {
        this.mDataInitedListener = dataInitedListener;
    }

    public  void setImageView(ImageView iv){
        this.iv=iv;
    }

    /**
     * Appends rather than replaces, so callers must start from an empty list; the constructors do,
     * and refreshMomentsData clears first.
     */
    private void init(){
        mList.addAll(random(null,videoMediaDuration));
    }

    public void refreshMomentsData(){
        // Without this clear, the following init would append a second set and leave twelve
        // entries.
        if(mList.size()>0){
            mList.clear();
        }
        init();
        if(mMomentsAdapter != null){
            // The empty path drops the old thumbnail from the adapter until the next load supplies
            // a new output path.
            mMomentsAdapter.SetPath("");
            mMomentsAdapter.notifyDataSetChanged();
        }
        refreshAllData();
    }

    /**
     * Returns a new list of the six strings "0" to "5"; neither argument changes the result.
     */
    private ArrayList<String> random(ArrayList<String> mlist, int timeLength) {
        ArrayList<String> list = new ArrayList<String>();
        int randomCount=(int)(10+Math.random()*(10+30+1));
        for (int i = 0; i < 6; i++) {
            list.add(i+"");
        }
        return list;
    }

    public void setOnFuncClickListener(MomentsAdapter.OnFuncClickListener ls) {
        mMomentsAdapter.setOnFuncClickListener(ls);
    }

    @Override
    protected void absLoadData(int offset) {
        // The offset is ignored; every load asks for a thumbnail at time 0 and publishes only once
        // the helper calls back.
        mVideoThumbCreatorUtil.createThumb(iv, 0, -1,-1,new VideoThumbCreatorUtil.OnFinishListener() {
            @Override
            public void onFinish(ImageView view, final String outputPath, final String duration, int w, int h) {
                if(null != mMomentsAdapter){
                    mMomentsAdapter.SetPath(outputPath);
                }
                if (mDataInitedListener != null) {
                    if (mList.size()>0) {
                        mDataInitedListener.inited();
                    }
                }
                // Reports code 1, offset 0 and a total equal to the list size, so the base bar
                // receives all six entries as one complete page whether or not a listener is set.
                onFetchData(1, mList, 0, mList.size(), null);
            }
        });
    }

    //获得时长
    private String getDuration(String path) {
        // Stays empty when setting the source or reading metadata throws, so callers get "" on
        // failure.
        String sIVideoDuration = "";
        if(retriever==null){
            retriever = new MediaMetadataRetriever(mContext);
        }
        try {
            retriever.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            retriever.release();
        }
        //得到时长
        try {
            sIVideoDuration = retriever.extractMetadata("duration");
            // As a side effect, width and height go into imageW and imageH. If parsing fails, the
            // catch keeps the duration already read and the earlier sizes.
            imageW=Integer.parseInt(retriever.extractMetadata("width"));
            imageH=Integer.parseInt(retriever.extractMetadata("height"));
        } catch (Exception e) {
            e.printStackTrace();
            retriever.release();
        }
        retriever.release();
        return sIVideoDuration;
    }

    /**
     * Parses both entries as integers and returns 1 when the first is larger and 0 otherwise; a
     * non-numeric entry throws NumberFormatException.
     */
    class SortList implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return Integer.parseInt(s1) > Integer.parseInt(s2)?1:0;
        }
    }
}
