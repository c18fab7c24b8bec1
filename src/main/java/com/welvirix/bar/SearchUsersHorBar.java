/*
 * Builds a horizontal strip of user cards from a list of Friend objects, showing at most
 * num_simple_userinfo of them. Each card gets an equal share of the screen width. getView must run
 * before setUserList, because setUserList uses the child views that initDirectCamInfoView looks
 * up. Tapping a card reports that friend through OnClickFunc.onClickItem. Tapping the arrow or the
 * strip itself calls onClickExpand.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class SearchUsersHorBar implements View.OnClickListener
{
   private Context mContext;
   private View mConvertView;
   private ImageView iv_arrow_right;
   private ViewGroup ll_userinfo_bg;
   private TextView tv_empty;
   private OnClickFunc mOnClickFunc;
   /**
    * Replaced by an empty list when setUserList gets null or an empty list, so the loop below
    * never sees null.
    */
   List<Friend> mUserData;
   public interface OnClickFunc
   {
      public void onClickItem(Friend friend);
      public void onClickExpand();
   }
   public void setOnClickFunc(OnClickFunc onclickFunc)
   {
      mOnClickFunc = onclickFunc;
   }
   public void setUserList(List<Friend> list)
   {
      mUserData = list;
      // Old cards are cleared on every call, so calling again replaces the strip rather than
      // appending to it.
      ll_userinfo_bg.removeAllViews();
      mConvertView.setVisibility(View.VISIBLE);
      if (mUserData == null || mUserData.size() == 0) 
      {
         mUserData = new ArrayList<Friend>();
         tv_empty.setVisibility(View.VISIBLE);
      }
      else
      {
         tv_empty.setVisibility(View.GONE);
      }
      
      final int maxNum = mContext.getResources().getInteger(R.integer.num_simple_userinfo);
      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
      int screenWidth = wm.getDefaultDisplay().getWidth();
      // 45 px are kept back from the screen width. For example, a 1080 px screen with maxNum 4
      // gives (1080-45)/4 = 258 px per card and a 252 px portrait.
      int totalUseWidth = screenWidth - 20 - 10 - 15;
      int itemWidth = totalUseWidth/maxNum;
      for (int i = 0; i < mUserData.size(); i++)
      {
         // Friends past maxNum are not shown; the strip keeps only the first maxNum in list order.
         if (i >= maxNum) break;
         final Friend info = mUserData.get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_userinfo, null);
            ImageView iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
            TextView tv_owner = (TextView) view.findViewById(R.id.tv_owner);
            TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            ViewGroup.LayoutParams params2 = iv_portrait.getLayoutParams();
            params2.width = itemWidth - 6;
            iv_portrait.setLayoutParams(params2);
            // The numeric id is turned into a string by concatenation before the portrait URL is
            // built.
            String portraitUrl = HeadPortraitUtil.getPublicURL(""+info.getId(), info.getAvatarPicHash());
            WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, portraitUrl, R.drawable.p_post_head,
                  -1, -1, -1, null, false, true);
            
            tv_owner.setText(info.getUserName());
            tv_num.setText(mContext.getResources().getString(R.string.followers)+" "+info.getFollowersCount());
            // info is final and captured per iteration, so each card reports its own friend.
            view.setOnClickListener(new View.OnClickListener() {
               
               @Override
               public void onClick(View v)
               {
                  if (mOnClickFunc != null)
                  {
                     mOnClickFunc.onClickItem(info);
                  }
               }
            });
            ll_userinfo_bg.addView(view);
      }
      
   }
   
   public SearchUsersHorBar(Context context)
   {
      mContext = context;
   }

   /**
    * convertView is ignored. The layout is inflated and its fonts changed only once, then reused;
    * the child views are looked up again on every call.
    */
   public View getView(View convertView)
   {
      if (mConvertView == null)
      {
         mConvertView = LayoutInflater.from(mContext).inflate(R.layout.bar_search_users_hor, null);
         FontManager.changeFonts(mConvertView);
      }
      initDirectCamInfoView(mConvertView);
      
      return mConvertView;
   }

   private void initDirectCamInfoView(View view)
   {
      iv_arrow_right = (ImageView) view.findViewById(R.id.iv_arrow_right);
      ll_userinfo_bg = (ViewGroup) view.findViewById(R.id.ll_userinfo_bg);
      tv_empty = (TextView) view.findViewById(R.id.tv_empty);

      // Cards have their own click listeners and take their own taps, so only taps on the strip
      // outside the cards reach this handler.
      ll_userinfo_bg.setOnClickListener(this);
      iv_arrow_right.setOnClickListener(this);
   }

   @Override
   public void onClick(View v)
   {
      // Both ids lead to the same expand callback.
      switch (v.getId())
      {
         case R.id.ll_userinfo_bg:
         case R.id.iv_arrow_right:
            if (mOnClickFunc != null) mOnClickFunc.onClickExpand();
            break;
      }
   }
}
