/*
 * Shows an edit-mode overlay over a list: a top bar with cancel and select-all, and a bottom bar
 * of action buttons added through addAction. attachView adds the overlay to a parent and slides
 * both bars in. onSelectionChange then enables each action from the ListEditController's selection
 * counts and the action's selection type. An action tap, cancel or the back key ends editing and
 * calls dismiss. dismiss slides the bars out, removes the overlay when the top animation ends, and
 * calls the OnDismissListener.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.adapter.ListEditController;
import com.welvirix.util.CommonAnimation;
import com.perfectmemory.camera.R;

import java.util.HashMap;
import java.util.Map;

public class SelectionBar implements GroupListBar.SelectionChangeListener
{
   /**
    * Selection types: SINGLE_SELECTION is enabled only with exactly one item selected.
    * MULI_SELECTION is enabled with one or more. SELECTION_VIDEO is enabled only with exactly one
    * selected and getSelectionNum()[1] non-zero.
    */
   public static final int SINGLE_SELECTION = 0;
   public static final int MULI_SELECTION = 1;
   public static final int SELECTION_VIDEO = 2;
   private ViewGroup ll_bottom_bar;
   private ViewGroup rl_top_bar;
   private ViewGroup mAttachView;
   private boolean isSelectedAll = false;
   /**
    * Maps each action view to its selection type. onSelectionChange unboxes the result with ==, so
    * every child of ll_bottom_bar must be in this map or a NullPointerException follows.
    */
   private Map<View, Integer> selection_types;
   private ListEditController mCtrl;
   private Context mContext;
   private View contentView;
   private TextView tv_cancel;
   private TextView tv_select_all;
   TitleFunctionRunner mTitleFunctionRunner = null;
   OnDismissListener mOnDismissListener = null;

   /**
    * Set once by dismiss and never reset, so selection changes after dismissal are ignored.
    */
   private boolean bDimiss = false;

   public void addAction(int iconId, int strId, int option, int selection_type)
   {
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_selection_edit, null);
      TextView tv_func = (TextView) view.findViewById(R.id.tv_func);
      tv_func.setText(strId);
      tv_func.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
      // Zero width with weight 1 makes all actions share the bottom bar equally.
      ll_bottom_bar.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
      view.setOnClickListener(new OnItemClick(option));
      selection_types.put(view, selection_type);
   }

   @Override
   public void onSelectionChange()
   {
      if (!bDimiss)
      {
         // Index 0 of getSelectionNum is the count used to choose a branch; index 1 is checked
         // only by the video rule.
         int sel_num = mCtrl.getSelectionNum()[0];
         // Nothing selected, so every action is disabled whatever its type.
         if (sel_num == 0)
         {
            for (int i = 0; i < ll_bottom_bar.getChildCount(); i++)
            {
               View view = ll_bottom_bar.getChildAt(i);
               view.setEnabled(false);
            }
         }
         else
         {
            if (sel_num == 1)
            {
               for (int i = 0; i < ll_bottom_bar.getChildCount(); i++)
               {
                  View view = ll_bottom_bar.getChildAt(i);
                  if (selection_types.get(view) == SELECTION_VIDEO)
                  {
                     if (mCtrl.getSelectionNum()[1] == 0)
                     {
                        view.setEnabled(false);
                     }
                     else
                     {
                        view.setEnabled(true);
                     }
                  }
                  else
                  {
                     view.setEnabled(true);
                  }

               }
            }
            else
            {
               // Two or more selected: single-item and video actions are disabled and all others
               // are enabled.
               for (int i = 0; i < ll_bottom_bar.getChildCount(); i++)
               {
                  View view = ll_bottom_bar.getChildAt(i);
                  if (selection_types.get(view) == SINGLE_SELECTION || selection_types.get(view) == SELECTION_VIDEO)
                  {
                     view.setEnabled(false);
                  }
                  else
                  {
                     view.setEnabled(true);
                  }
               }
            }

         }
      }
   }

   public void setTitleBarRunner(TitleFunctionRunner runner)
   {
      mTitleFunctionRunner = runner;
   }

   public SelectionBar(Context ct, ListEditController ctrl)
   {
      mContext = ct;
      // initView runs before mCtrl is assigned; this works because its listeners read mCtrl only
      // when they fire later.
      initView(mContext);
      mCtrl = ctrl;
   }

   public void initView(Context ct)
   {
      contentView = LayoutInflater.from(ct).inflate(R.layout.bar_selection, null);
      ll_bottom_bar = (ViewGroup) contentView.findViewById(R.id.ll_bottom_bar);
      rl_top_bar = (ViewGroup) contentView.findViewById(R.id.rl_top_bar);
      tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
      tv_select_all = (TextView) contentView.findViewById(R.id.tv_select_all);
      // The bottom bar starts empty, so it only ever holds views from addAction and all of them
      // have map entries.
      ll_bottom_bar.removeAllViews();
      tv_cancel.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            mCtrl.setIsEditing(false);
            dismiss();
         }
      });
      // The overlay takes focus so its key listener receives the back key.
      contentView.setFocusableInTouchMode(true);
      contentView.setFocusable(true);
      contentView.requestFocus();
      contentView.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
              if (keyCode == KeyEvent.KEYCODE_BACK) {
                  // Only the key-down is consumed; the key-up returns false and passes on.
                  if (event.getAction() == KeyEvent.ACTION_DOWN) {
                      mCtrl.setIsEditing(false);
                      dismiss();
                      return true;
                  }
              }
              return false;
          }
      });
      tv_select_all.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            // A local toggle that does not follow selections made elsewhere. The first tap selects
            // everything and switches the label to deselect all.
            isSelectedAll = !isSelectedAll;
            mCtrl.setAllItemsSelection(isSelectedAll);
            if (!isSelectedAll)
            {
               tv_select_all.setText(R.string.select_all);
            }
            else
            {
               tv_select_all.setText(R.string.deselect_all);
            }
            // Updates the action buttons at once, since the label and selection state have just
            // changed.
            onSelectionChange();
         }
      });
      selection_types = new HashMap<View, Integer>();

   }

   private class OnItemClick implements View.OnClickListener
   {
      int mOption;

      public OnItemClick(int option)
      {
         mOption = option;
      }

      @Override
      public void onClick(View v)
      {
         // The action runs before editing is turned off and the overlay is dismissed.
         if (mTitleFunctionRunner != null) mTitleFunctionRunner.clickFunc(v, mOption);
         mCtrl.setIsEditing(false);
         dismiss();
      }
   }

   public interface TitleFunctionRunner
   {
      public void clickFunc(View v, int option);
   }

   public interface OnDismissListener
   {
      public void onDismiss();
   }

   public void setOnDimissListener(OnDismissListener ls)
   {
      mOnDismissListener = ls;
   }

   public void dismiss()
   {
      bDimiss = true;
      // Removal is hooked only to the top bar's animation end; the bottom bar's slide-out has no
      // listener.
      CommonAnimation.popPushTopView(rl_top_bar, false, new Animation.AnimationListener() {

         @Override
         public void onAnimationStart(Animation animation){}

         @Override
         public void onAnimationRepeat(Animation animation){}

         @Override
         public void onAnimationEnd(Animation animation)
         {
            // mAttachView is set in attachView, so dismiss must come after attachView.
            mAttachView.removeView(contentView);
            if (mOnDismissListener != null) mOnDismissListener.onDismiss();
         }
      });
      CommonAnimation.popPushBottomView(ll_bottom_bar, false);
   }

   public void attachView(ViewGroup attachView)
   {
      // In a vertical LinearLayout the bar would come after content that may fill the screen, so
      // it covers the window's content instead.
      if (attachView instanceof LinearLayout)
         attachView = (ViewGroup) attachView.getRootView().findViewById(android.R.id.content);
      // Remembered so dismiss removes the overlay from the same parent, including the substituted
      // content view.
      attachView.addView(contentView);
      mAttachView = attachView;
      CommonAnimation.popPushTopView(rl_top_bar, true);
      CommonAnimation.popPushBottomView(ll_bottom_bar, true);
      // Sets the initial enabled state of the actions from the current selection.
      onSelectionChange();
   }

}
