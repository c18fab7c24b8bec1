/*
 * Lists the current user's channels, fetched asynchronously from the app's CloudController, and
 * passes the result to the base list through onFetchData. An editing flag kept on the adapter is
 * toggled and read through setIsEditing and isEditing.
 */
package com.welvirix.bar;

import android.content.Context;

import com.welvirix.adapter.SelectChannelAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.Channel;

import java.util.ArrayList;

public class SelectChannelBar extends ListBar<Channel>
{
   public SelectChannelBar(Context context)
   {
      super(context, 0);
      mAdapter = new SelectChannelAdapter(context);
      this.setListAdapter(mAdapter);
      mContext = context;
      mCloud = WelvirixApp.getInstance().getCloudController();
   }

   protected SelectChannelAdapter mAdapter;
   private CloudController mCloud;

   @Override
   protected void absLoadData(final int cur_page)
   {
      mCloud.getMyChannels(new CloudController.OnGetMyChannelListener() {

         @Override
         public void onGetMyChannel(int errCode, ArrayList<Channel> channels)
         {
            // cur_page is not used; the callback's error code and channel list are forwarded as
            // they come.
            onFetchData(errCode, channels, 0, 10, null);
         }
      });
   }

   public void setFuncListner(SelectChannelAdapter.OnFuncClickListener ls)
   {
      mAdapter.setOnFuncClickListener(ls);
   }

   public void setIsEditing(boolean value)
   {
      // The flag is written directly on the adapter, so a redraw is needed for rows to pick it up.
      mAdapter.mIsEditing = value;
      mAdapter.notifyDataSetChanged();
   }

   public boolean isEditing()
   {
      return mAdapter.mIsEditing;
   }

}
