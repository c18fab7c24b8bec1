/*
 * Shows a list of nearby Wi-Fi networks, filtered by one of four types chosen at construction.
 * startUpdateWifiList starts a message that repeats every 3000 ms. Each tick asks the system for a
 * new scan, asks the base list to refresh, and reports the adapter's item count. absLoadData reads
 * the latest scan results through getWifi. It either hands them to an OnFeachCamWifiListListener
 * or feeds them straight into the list; setWifiList lets a caller push a list in later.
 */
package com.welvirix.bar;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Log;

import com.welvirix.adapter.ScanWifiListAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;

public class ScanWifiListBar extends ListBar<ScanResult> implements HandlerInWeakRef.HandleMessageListener {
   private final static String TAG = "ScanWifiListBar";
   protected ScanWifiListAdapter mAdapter;
   private static final int PAGE_SIZE = 30;
   private static final int MSG_UPDATE_WIFILIST = 0;
   public final static int TYPE_NO_PASSWORD = 1;
   public final static int TYPE_ALL = 2;
   public final static int TYPE_WELVIRIX_CAM = 3;
   public final static int TYPE_NOT_WELVIRIX_CAM = 4;
   /**
    * One of the TYPE_ constants; for any other value getWifi adds no results at all.
    */
   private int mWifiType = TYPE_ALL;
   private final MyHandler mHandler = new MyHandler(this);
   public OnFeachCamWifiListListener mOnFeachWifiListener;
   /**
    * Holds the result of the most recent getWifi call and is replaced on every load.
    */
   List<ScanResult> list = new ArrayList<ScanResult>();
   
   static class MyHandler extends HandlerInWeakRef
   {
      public MyHandler(HandlerInWeakRef.HandleMessageListener obj)
      {
         super(obj);
      }
   }
   
   public interface OnFeachCamWifiListListener
   {
      public void onFeachCamWifi(List<ScanResult> wifiList);
   }
   
   public ScanWifiListBar(Context context, int wifiType)
   {
      super(context, 0);
      mWifiType = wifiType;
      mAdapter = new ScanWifiListAdapter(context);
      this.setListAdapter(mAdapter);
   }

   public void setListener(OnFeachCamWifiListListener ls)
   {
      mOnFeachWifiListener = ls;
   }

   /**
    * Runs on each repeat of MSG_UPDATE_WIFILIST. startScan only requests a scan, which finishes
    * later, so the refresh shows whatever results the system already holds and a new scan appears
    * on a later tick.
    */
   public void handleMessage(Message msg)
   {
      switch (msg.what)
      {
         case MSG_UPDATE_WIFILIST:
            Log.d(TAG, "MSG_UPDATE_WIFILIST");
            WifiManager wifiManager = (WifiManager) WelvirixApp.getInstance().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            refreshAllData();
            // The count is read from the adapter after the refresh, and is 0 while the adapter is
            // null.
            if (mOnGetItemCountListener != null)
            {
               mOnGetItemCountListener.onGetItem(getItemCount());
            }
            break;
      }
   }

   public void setOnFuncClickListener(ScanWifiListAdapter.OnFuncClickListener ls)
   {
      mAdapter.setOnFuncClickListener(ls);
   }

   public interface OnGetItemCountListener
   {
      public void onGetItem(int item_count);
   }

   OnGetItemCountListener mOnGetItemCountListener;

   public void setOnGetItemCountListener(OnGetItemCountListener ls)
   {
      mOnGetItemCountListener = ls;
   }

   public void stopUpdateWifiList()
   {
      // Stops the repeating message first, then stops handling, so no further tick reaches
      // handleMessage.
      mHandler.stopLoopMsg();
      mHandler.stopHandleMsg();
   }

   public void startUpdateWifiList()
   {
      mHandler.startHandleMsg();
      // Posts MSG_UPDATE_WIFILIST now and then every 3000 ms until stopUpdateWifiList.
      mHandler.beginLoopMsg(MSG_UPDATE_WIFILIST, 3000);
   }

   @Override
   protected void absLoadData(final int cur_page)
   {
      // cur_page is ignored; every load fetches the whole filtered scan list as one batch.
      list = getWifi(mContext, mWifiType);
      if (mOnFeachWifiListener != null)
      {
         // In this branch onFetchData is not called, so the list is not filled here; setWifiList
         // is the shown way to feed it afterwards.
         mOnFeachWifiListener.onFeachCamWifi(list);
      }
      else
      {
         // Passes the whole list as a single fetch whose count is list.size().
         onFetchData(1, list, 0, list.size(), null);
      }
   }
   
   /**
    * list must be non-null because its size is read; the adapter is redrawn right after the data
    * is set.
    */
   public void setWifiList(List<ScanResult> list)
   {
      onFetchData(1, list, 0, list.size(), null);
      mAdapter.notifyDataSetChanged();
   }

   /**
    * Static, so it can filter without a bar instance. For example, an open network whose SSID
    * passes isWelvirixCamSSid is kept for TYPE_NO_PASSWORD and TYPE_WELVIRIX_CAM but dropped for
    * TYPE_NOT_WELVIRIX_CAM.
    */
   public static List<ScanResult> getWifi(Context context, int wifiType)
   {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      List<ScanResult> resultList = wifiManager.getScanResults();
      List<ScanResult> wifiList = new ArrayList<ScanResult>();
      // A null scan result gives an empty list rather than null.
      if (resultList == null) wifiList = new ArrayList<ScanResult>();
      else
      {
         for (ScanResult result : resultList)
         {
            boolean isWithPw = false;
            // A substring check on the capabilities text: "[WPA2-PSK-CCMP][ESS]" counts as
            // protected, while "[ESS]" alone counts as open.
            if (result.capabilities.contains("WEP") || result.capabilities.contains("WPA") || result.capabilities.contains("PSK")) isWithPw = true;

            boolean isWelvirixSSID = StringUtil2.isWelvirixCamSSid(result.SSID);
            switch (wifiType)
            {
               case TYPE_NO_PASSWORD:
                  if (!isWithPw)
                  {
                     wifiList.add(result);
                  }
                  break;
               case TYPE_WELVIRIX_CAM:
                  if (isWelvirixSSID)
                  {
                     wifiList.add(result);
                  }
                  break;
               case TYPE_NOT_WELVIRIX_CAM:
                  // open Welvirix camera networks are left out
                  if (!(!isWithPw && isWelvirixSSID))
                  {
                     // A camera SSID with a password still passes, as does every non-camera
                     // network.
                     wifiList.add(result);
                  }
                  break;
               case TYPE_ALL:
                  wifiList.add(result);
                  break;
               // Unknown types fall through here and add nothing.
               default:
                  break;
            }
         }
      }
      return wifiList;
   }

   private int getItemCount()
   {
      return mAdapter == null?0:mAdapter.getCount();
   }
}
