/*
 * Builds a grouped list for picking music: recommended tracks first, then the phone's own tracks,
 * each group led by a title row. absLoadRealData gathers both lists from ScanMusic and stores the
 * recommended count in position. It then passes the combined flat list to onFetchRealData.
 * genUiList turns such a flat list into rows, placing the two title rows by comparing indexes with
 * position.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.SelectMusicAdapter;
import com.welvirix.adapter.TaskAdapter1;
import com.welvirix.util.ScanMusic;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicListBar extends GroupListBar<NetdiskFile>
{
   private static final int PAGE_SIZE = 30;
   List<NetdiskFile> musicList = new ArrayList<NetdiskFile>();
   private long taskId = -1;
   List<TaskData> tempList = new ArrayList<TaskData>();
   List<TaskData> recommandList = new ArrayList<TaskData>();
   List<TaskData> myMusicList = new ArrayList<TaskData>();
   /**
    * startP and endP start at -1 and are never changed in this class.
    */
   int startP = -1;
   int endP = -1;
   protected static SelectMusicAdapter mAdapter;
   public static final int DIALOG_TYPE_UPLOADLIST=0;
   public static final int DIALOG_TYPE_DOWNLOADLIST=1;
   private boolean mIsFinishTask;
   private int position;

   public SelectMusicListBar(Context context)
   {
      // The adapter is created inside the super() argument because instance fields cannot be used
      // before super returns; mAdapter is static, so assigning it there is allowed.
      super(context, mAdapter = new SelectMusicAdapter(context));
      // The header row is whatever view the adapter returns from getHeadView.
      addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {
         
         @Override
         public View onGetView(int position, View convertView, ViewGroup parent)
         {
            return mAdapter.getHeadView();
         }
      });
   }


   public void setPostFuncListner(TaskAdapter1.OnFuncClickListener ls)
   {
      
      // Works only when the bar's adapter is a TaskAdapter1; any other adapter makes this cast
      // throw ClassCastException.
      if (getAdapter() != null)
         ((TaskAdapter1) getAdapter()).setOnFuncClickListener(ls);
   }

   public void notifyRefresh()
   {
      if (getAdapter() != null)
      {
         ((TaskAdapter1) getAdapter()).notifyDataSetChanged();
      }
   }

   public void setTaskID(long taskid)
   {
      taskId = taskid;
   }

   /**
    * Inflates the loading row only when no view is passed in, and otherwise returns the given view
    * unchanged.
    */
   private View initLoadingMoreUi(View convertView)
   {
      if (convertView == null)
      {
         convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
         TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
         String items_loading = mContext.getString(R.string.loading);
         tv_loading_more.setText(items_loading);
      }
      return convertView;
   }

   @Override
   protected void absLoadRealData(int cur_page, int page_size)
   {
      // page_size is ignored; every load scans both sources and delivers the full combined list at
      // once.
      ScanMusic scanMusic = new ScanMusic();
      List<NetdiskFile> recommandList = scanMusic.getRecommandMusic();
      List<NetdiskFile> localList = scanMusic.getLocalMusic(mContext);
      // The recommended count: genUiList puts the my-music header before the item at this index,
      // the first of the phone's songs.
      position = recommandList.size();
      // Cleared first so a reload does not append a second copy of the tracks.
      musicList.clear();
      musicList.addAll(recommandList);
      musicList.addAll(localList);
      onFetchRealData(1, musicList, cur_page, musicList.size());
   }

   /**
    * Rows with type 1 are titles, and the title text goes in the date field. For example, with
    * position 2 and tracks a,b,c,d the result is [recommend, a, b, mymusic, c, d]. With position 0
    * it is [recommend, mymusic, a, b].
    */
   public List<GroupViewItem> genUiList(List<NetdiskFile> list)
   {
      List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
      GroupViewItem curViewItemStacks = null;
      // With no tracks at all, both title rows are still shown with nothing under them.
      if(list.size() == 0){
         GroupViewItem viewItem = new GroupViewItem();
         viewItem.date = mContext.getString(R.string.select_music_recommend);
         viewItem.type = 1;
         newList.add(viewItem);
         
         GroupViewItem viewItem1 = new GroupViewItem();
         viewItem1.type = 1; 
         viewItem1.date = mContext.getString(R.string.select_music_mymusic);
         newList.add(viewItem1);
      }else{
      for (int i = 0; i < list.size(); i++)
      {
         NetdiskFile org_item = list.get(i);
        //第一个或者第一个本地 
        if (i == 0 || i == position)
         {
            //新加入一个标题项
            if (curViewItemStacks != null && position - (i - 1)  > 0)
            {
               newList.add(curViewItemStacks);
               curViewItemStacks = null;
            }
            if( i == 0){
               GroupViewItem viewItem = new GroupViewItem();
               viewItem.type = 1;
               viewItem.date = mContext.getString(R.string.select_music_recommend);
               newList.add(viewItem);
            }
            // One recommended track and no local tracks: the track is added at once and org_item
            // is cleared, so the end-of-list check can put the my-music title after it.
            if(position == 1 && list.size() == 1){
               curViewItemStacks = new GroupViewItem(org_item);
               newList.add(curViewItemStacks);
               curViewItemStacks = null;
               org_item = null; 
            }
           // The first local track gets the my-music title before it.
           if(i == position){
              GroupViewItem viewItem = new GroupViewItem();
              viewItem.type = 1;
              viewItem.date = mContext.getString(R.string.select_music_mymusic);
              newList.add(viewItem);
           }
            if (curViewItemStacks != null)
            {
               newList.add(curViewItemStacks);
               curViewItemStacks = null;
            }
            if (org_item != null)
            {
               curViewItemStacks = new GroupViewItem(org_item);
            }
            if(i == 0 && position == 0){
            }
         }
         else
         {
            // Flushes the pending item left from the title branch, then adds this track at once.
            if (curViewItemStacks != null)
            {
               newList.add(curViewItemStacks);
            }
            if (org_item != null)
            {
               curViewItemStacks = new GroupViewItem(org_item);
               newList.add(curViewItemStacks);
               curViewItemStacks = null;
            }
         }
      }
      // No local tracks, so the my-music title goes at the very end. For position 2 with tracks
      // a,b this gives [recommend, a, b, mymusic].
      if(list.size()-position == 0){
         GroupViewItem viewItem = new GroupViewItem();
         viewItem.type = 1;
         viewItem.date = mContext.getString(R.string.select_music_mymusic);
         newList.add(viewItem);
      }
      // Adds the item still pending when the list ends on a title-branch index.
      if (curViewItemStacks != null)
      {
         newList.add(curViewItemStacks);
      }
      }
      return newList;
   }
   


}
