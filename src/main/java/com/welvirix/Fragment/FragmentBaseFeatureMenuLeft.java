/*
 * Builds a left-hand feature menu from MenuOption.menus and tracks which entry is selected. Each
 * row is inflated into ll_menu_bg and tagged with its position, and that tag is the option number
 * passed to the MenuFunctionRunner. Selecting an entry scales its icon and text and recolours the
 * text, and returns the previous entry to gray. Subclasses handle clicks on the login text, user
 * name and portrait, and fill those views through the protected setters.
 */
package com.welvirix.Fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.cloud.model.UserInfo;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

public abstract class FragmentBaseFeatureMenuLeft extends Fragment implements View.OnClickListener {
	private static final String TAG = "ColorMenuFragment";
	private ImageView iv_portrait;
	public ImageView iv_level;
	private LinearLayout ll_menu_bg;
	private TextView tv_loginreg, tv_username;
	private OnGetMenuGroupViewListener onGetMenuGroupViewListener;
    /**
     * The last option chosen through selectMenuOption; onCreateView uses it to re-highlight that
     * entry when the view is rebuilt.
     */
    private int mCurMenuOption;
    private View curSelectedView = null;
    private MenuOption.MenuFunctionRunner mMenuFunc = null;
	

	
	public LinearLayout getLl_menu_bg() {
		return ll_menu_bg;
	}
	public void setOnGetMenuGroupViewListener(
			OnGetMenuGroupViewListener onGetMenuItemViewListener) {
		FragmentBaseFeatureMenuLeft.this.onGetMenuGroupViewListener = onGetMenuItemViewListener;
	}
	
	protected void resetUserName() {
	    tv_username.setText("");
	    tv_loginreg.setVisibility(View.VISIBLE);
    }
	
	protected void setUserName(String userName) {
		// Leaves both views unchanged when StringUtil.isNon(userName) is true. Otherwise the name
		// replaces the login prompt.
		if (!StringUtil.isNon(userName)) {
			tv_username.setText(userName);
			tv_loginreg.setVisibility(View.GONE);
		}
	}
	
	
	protected void resetUserPortrait() {
		iv_portrait.setImageResource(R.drawable.p_user_default_portrait);
	}
	
	protected void setUserPortrait(int userId, String picHash) {
	    // The portrait URL is built from the user id as a string plus the picture hash. The
	    // default portrait is the placeholder.
	    String portraitUrl = HeadPortraitUtil.getPublicURL(""+userId, picHash);
		WelvirixApp.getInstance().getImageLoader()
		.bind(null,iv_portrait,portraitUrl,  R.drawable.p_user_default_portrait, null, -1,-1,-1,null,false,true);
	}
	protected void setUserPortrait(int userId,int type, String picHash) {
	    String portraitUrl = HeadPortraitUtil.getPublicURL(""+userId, picHash);
		WelvirixApp.getInstance().getImageLoader()
		.bind(null,iv_portrait,portraitUrl,  R.drawable.p_user_default_portrait, -1,-1,-1,null,false,false);
	}
	
	/**
	 * Highlights the matching row and then runs the menu function, like a click would, but from
	 * code.
	 */
	public void selectMenuOption(int menuOption) {
        mCurMenuOption = menuOption;
        setSelectView(menuOption);

        if (mMenuFunc != null) {
            mMenuFunc.clickFunc(menuOption);
        }
    }

    private void setSelectView(int menuOption) {
        View v = null;
        if (ll_menu_bg != null) {
            // Scans from child index 1 and compares each row's tag, parsed as an integer, with the
            // option. The first match wins.
            for (int i = 1; i < ll_menu_bg.getChildCount(); i++) {
                View item = ll_menu_bg.getChildAt(i);
                Object tag = item.getTag();
                if (tag != null
                        && Integer.valueOf(tag.toString()).intValue() == menuOption) {
                    v = item;
                    break;
                }
            }
        }
        if (v != null) {
            setSelectView(v);
        }
    }

    public void setMenuFuncRunner(MenuOption.MenuFunctionRunner mfr) {
        mMenuFunc = mfr;
    }
	
    /**
     * Shared by all menu rows. It highlights the clicked row, then passes its position tag to the
     * menu function.
     */
    private View.OnClickListener onClickMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelectView(v);
            if (mMenuFunc != null) {
                mMenuFunc.clickFunc(Integer.valueOf(v.getTag().toString()));
            }
        }
    };
	private void initView(View contentView) {
		ll_menu_bg = (LinearLayout) contentView.findViewById(R.id.ll_menu_bg);
		tv_loginreg = (TextView) contentView.findViewById(R.id.tv_loginreg);
		tv_username = (TextView) contentView.findViewById(R.id.tv_username);
		iv_portrait = (ImageView) contentView.findViewById(R.id.iv_portrait);
		iv_level = (ImageView) contentView.findViewById(R.id.iv_level);
		int i = 0;
		// Each entry holds an icon drawable at index 0 and a string resource at index 1. Here i is
		// the row position that becomes the option number.
		for (int[] items : MenuOption.menus) {
	        int key = items[1];
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu, null);
            TextView tv_menu_item = (TextView) view.findViewById(com.facebook.R.id.text);
            TextView tv_menu_image = (TextView) view.findViewById(com.facebook.R.id.image);
            Drawable arrow = getResources().getDrawable(items[0]);
            // Compound drawables need explicit bounds to show; the drawable's minimum size is
            // used.
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            tv_menu_image.setCompoundDrawables(arrow, null, null, null);
            tv_menu_item.setText(items[1]);
            // The position tag is what both setSelectView overloads and onClickMenu parse back
            // into an option number.
            view.setTag(i);
            // Also stores the row under its string resource id as a keyed tag.
            view.setTag(key, view);
            view.setOnClickListener(onClickMenu);
            ll_menu_bg.addView(view);
            i++;
        }
		// Runs after all rows are added, so the listener sees the full menu group.
		if (onGetMenuGroupViewListener != null) {
			onGetMenuGroupViewListener.onGetView(ll_menu_bg);
		}
		tv_loginreg.setOnClickListener(this);
		tv_username.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		if(contentView instanceof ViewGroup) {
		    FontManager.changeFonts((ViewGroup)contentView);
		}
	}

	public void initIVLevel() {
		if(iv_level != null) {
			UserInfo userInfo = WelvirixApp.getInstance().getCloudController().getLoginInfo();
			// Hides the level badge when logged out. Otherwise it shows the login info's vip, kol
			// and rank values.
			if(!WelvirixApp.getInstance().isLogin()) {
				iv_level.setVisibility(View.GONE);
			} else {
				ViewUtil.initUserRank(iv_level, userInfo.getVip(), userInfo.getKol(), userInfo.getRank());
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so the badge follows login changes.
		initIVLevel();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View contentView = inflater.inflate(R.layout.fragment_menu_feature_left, null);
		initView(contentView);
        // Re-applies the stored selection to the newly inflated rows.
        setSelectView(mCurMenuOption);
        // consume clicks so they don't reach the views behind the menu
        contentView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}
	
	public interface OnGetMenuGroupViewListener {
		void onGetView(ViewGroup v);
	}
	
	private void setSelectView(View view) {
        int menuOption = Integer.valueOf(view.getTag().toString());
        // Options 4 and 5 leave the current highlight unchanged. For example, clicking option 5
        // still runs the menu function but changes no colours.
        if (menuOption == 5) {
            return;
        }
        if (menuOption == 4) {
            return;
        }
        int color = 0;
        switch (menuOption) {
            case 0:
                color = R.color.menu_orange;
                break;
            case 1:
                color = R.color.menu_green;
                break;
            case 2:
                color = R.color.menu_dark_orange;
                break;
            case 3:
                color = R.color.menu_yellow;
                break;
            case 4:
                color = R.color.menu_blue;
                break;
        }
        // Only the previously selected row is reset: its animations are cleared and its text goes
        // back to gray.
        if (curSelectedView != null) {
            TextView t = (TextView) curSelectedView.findViewById(com.facebook.R.id.text);
            TextView i = (TextView) curSelectedView.findViewById(com.facebook.R.id.image);
            t.clearAnimation();
            i.clearAnimation();
            t.setTextColor(getResources().getColor(R.color.gray_96));
            curSelectedView.clearAnimation();
        }
        TextView t = (TextView) view.findViewById(com.facebook.R.id.text);
        TextView i = (TextView) view.findViewById(com.facebook.R.id.image);
        // The text and icon scale animations start before the new colour is set. This row then
        // becomes the one reset on the next selection.
        CommonAnimation.scaleView(t, true, 1, 1, 0f, 0.5f);
        CommonAnimation.scaleView(i, true, 1, 1);
        t.setTextColor(getResources().getColor(color));

        curSelectedView = view;
    
    }
}
