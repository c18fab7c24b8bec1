/*
 * Base activity that hosts a left and a right drawer menu, each three quarters of the screen wide,
 * and decides when each one may be swiped. Every lock change goes through setDrawerEnable, which
 * reads curRightMenuLockMode. That mode starts from two stored preference flags and is flipped by
 * a broadcast carrying a camera count, which also saves the new state. Landscape orientation locks
 * both drawers, and a screen-mode listener, registered in onResume and removed in onPause,
 * disables the drawer when its mode is positive. Subclasses pass the title resource through the
 * constructor and use the open and close helpers.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvirix.Fragment.FragmentFeatureMenuLeft;
import com.welvirix.Fragment.FragmentFeatureMenuRight;
import com.welvirix.broadcastreceiver.ScreenModeReceiver;
import com.welvirix.drawerlayout.DrawerLayout;
import com.welvirix.gifutil.SingleMediaScanner;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.swipbackhelper.SwipeBackHelper;
import com.perfectmemory.camera.R;

public class MainBGBaseActivity extends BaseActivity{

	private static final String TAG = "MainBGBaseActivity";
	/**
	 * Drawer width in pixels, set in onCreate to three quarters of the display width; for a
	 * display 1080 pixels wide, 1080*3/4 = 810.
	 */
	protected int mMenuWidth;
	private ViewGroup leftLayout,rightLayout;
	
	/**
	 * Stores the title resource that onCreate later passes to setTitle, so each subclass must
	 * supply it here.
	 */
	public MainBGBaseActivity(int titleRes){
		this.mTitleRes=titleRes;
	}
	
	
	
	protected ListFragment mFrag;

	private int mTitleRes;

	public FragmentFeatureMenuLeft menuLeft;
	public FragmentFeatureMenuRight menuRight;
	protected DrawerLayout drawerLayout;
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	private ScreenModeReceiver mScreenModeReceiver;

	private OnLineCamReceiver mOnLineCamReceiver;
	// drawer lock mode of the right menu: 0 unlocked, 1 locked closed
	protected int curRightMenuLockMode=0;

	/**
	 * Whether at least one camera has been reported; loaded from the IsHasCamOnClound preference
	 * in onCreate and kept in step with it by OnLineCamReceiver.
	 */
	boolean hasRegCamBefore;
	/**
	 * A mode above zero (split screen, per the inline note) disables the drawer entirely, and zero
	 * or below enables it again; both branches skip the call while drawerLayout is still null.
	 */
	private ScreenModeReceiver.OnSCreen_Mode_Listener mOnSCreen_Mode_Listener = new ScreenModeReceiver.OnSCreen_Mode_Listener() {
		@Override
		public void onMode(int mode) {
			if (mode > 0) {// 场景 分屏
				if(drawerLayout!=null)
					drawerLayout.setDisableDrawer(true);
			}else if(drawerLayout!=null){
				drawerLayout.setDisableDrawer(false);
			}
		}
	};
	
	/**
	 * The listener is registered here and removed in onPause, so it only acts while the activity
	 * is resumed; mScreenModeReceiver is created at the end of onCreate, so it is already set by
	 * the first onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mScreenModeReceiver != null) {
			mScreenModeReceiver.registerSlideDetection(getActivity(),
					mOnSCreen_Mode_Listener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScreenModeReceiver != null) {
			mScreenModeReceiver.unRegisterSlideDetection(getActivity());
		}
		
	}
	
	/**
	 * Pairs with the registerReceiver call in onCreate, so the camera-count receiver stays active
	 * from creation to destruction, including while paused.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mOnLineCamReceiver);
	}
	
	
	
	/**
	 * Reacts only to changes between having no cameras and having some. With hasRegCamBefore
	 * false, a count of 2 sets it true and unlocks the right drawer (mode 0); a later count of 0
	 * sets it false and locks it (mode 1). A repeated count on the same side, such as 3 while
	 * already true, changes nothing.
	 */
	private class OnLineCamReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// A missing extra yields -1, which the next check treats as no information and
	    	// ignores.
	    	int msgCnt = intent.getExtras().getInt("EXTRA_ALL_CAM_COUNT_VALUE",-1);
	    	if(msgCnt != -1){
	    		Log.d(TAG,"onReceive:"+msgCnt);
	    		if(!hasRegCamBefore && msgCnt>0){
	    			hasRegCamBefore = true;
	    			// Saving here keeps the next onCreate in step, because onCreate reloads
	    			// hasRegCamBefore from this key.
	    			PreferenceUtil.putBoolean("IsHasCamOnClound", hasRegCamBefore);
	    			//更新右侧侧滑为可侧滑
	    			curRightMenuLockMode=0;
	    			// Reapplies the lock modes so the new curRightMenuLockMode takes effect; this
	    			// also unlocks the left drawer.
	    			setDrawerEnable(true);
	    		}else if(hasRegCamBefore && msgCnt == 0){
	    			hasRegCamBefore = false;
	    			PreferenceUtil.putBoolean("IsHasCamOnClound", hasRegCamBefore);
	    			//更新右侧侧滑为不可侧滑
	    			curRightMenuLockMode=1;
	    			setDrawerEnable(true);
	    		}
	    	}
	    }
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape locks both drawers; portrait unlocks the left one and restores the right one's
		// stored mode.
		if(getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setDrawerEnable(false);
		}else{
			setDrawerEnable(true);
		}
	}
	
	/**
	 * Works out orientation from the display size rather than from the configuration. A 1920x1080
	 * display, whose height is below its width, counts as landscape, while a square display falls
	 * to portrait.
	 */
	protected int getCurOrientation() {
		Display currentDisplay = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;// 横屏
		if (dh < dw) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return orientation;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(mTitleRes);
		new SingleMediaScanner(this.getActivity());//监控图片处理
		
		SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false)
        .setSwipeEdgePercent(0.3f);
		
		// Registered before the layout exists; onReceive acts through setDrawerEnable, which
		// checks drawerLayout for null.
		mOnLineCamReceiver = new OnLineCamReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ALL_CAM_COUNT");
		registerReceiver(mOnLineCamReceiver, filter);
		
		Display display = getWindowManager().getDefaultDisplay(); 
        int screenWidth = display.getWidth(); 
        mMenuWidth = screenWidth*3/4;
		
		mContentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.activity_mainbg,null);
		setContentView(mContentView);
		
		drawerLayout = (DrawerLayout) mContentView.findViewById(R.id.drawerlayout);
        leftLayout = (ViewGroup) mContentView.findViewById(R.id.left);
        rightLayout = (ViewGroup) mContentView.findViewById(R.id.right); 
        // 手机设置侧滑栏的宽度
        leftLayout.getLayoutParams().width = mMenuWidth;
        rightLayout.getLayoutParams().width = mMenuWidth;
        //节目：左侧 编辑区
        menuLeft = new FragmentFeatureMenuLeft();
        // Each menu fragment replaces whatever sits in its drawer container, R.id.left or
        // R.id.right; commit schedules the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.left, menuLeft).commit(); 
        //相机：右侧 控制区
        menuRight = new FragmentFeatureMenuRight();
        getSupportFragmentManager().beginTransaction().replace(R.id.right,menuRight).commit();
        //判断是否有相机要进行锁定
        hasRegCamBefore = PreferenceUtil.getBoolean("IsHasCamOnClound",false);
        //对正在注册的相机进行限制
        boolean isRegisteringCam = PreferenceUtil.getBoolean("isRegisteringCam",false);
        // The right drawer starts unlocked if a camera was seen before or one is being registered;
        // otherwise it starts locked.
        if(hasRegCamBefore || isRegisteringCam){
        	curRightMenuLockMode=0;
        }else{
        	curRightMenuLockMode=1;
        }
        // Applies the initial lock modes now that drawerLayout has been found.
        setDrawerEnable(true);
        
        mScreenModeReceiver = new ScreenModeReceiver();
		
        
        
	}
	
	/**
	 * Passing false locks every drawer with mode 1. Passing true unlocks the left drawer and sets
	 * the right one to curRightMenuLockMode. Nothing happens before drawerLayout is found in
	 * onCreate.
	 */
	public void setDrawerEnable(boolean value){
		if(drawerLayout!=null){

	        if(!value){
	        	drawerLayout.setDrawerLockMode(1);
	        }else{
	        	//允许左侧栏可滑动
	        	drawerLayout.setDrawerLockMode(0, Gravity.LEFT); 
	        	//右侧栏只有在相机注册后才启用
	        	drawerLayout.setDrawerLockMode(curRightMenuLockMode, Gravity.RIGHT); 
	        }
		}
	}

	
	protected FragmentFeatureMenuLeft getMenuLeft() {
		return menuLeft;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Despite its name this toggles: it closes the left drawer if it is open and opens it
	 * otherwise.
	 */
	public void openLeftLayout(){
        if (drawerLayout != null && leftLayout != null) {
        	
            if(drawerLayout.isDrawerOpen(leftLayout))
            {
            	drawerLayout.closeDrawer(leftLayout);
            }
            else
            {
            	drawerLayout.openDrawer(leftLayout);
            }
        }
    }
    
    public void closeLeftLayout(){
        if (drawerLayout != null && leftLayout != null) {
        	drawerLayout.closeDrawer(leftLayout);
        }
    }
    
    public void closeRightLayout(){
        if (drawerLayout != null && rightLayout != null) {
        	drawerLayout.closeDrawer(rightLayout);
        }
    }
    
    
    /**
     * Toggles the right drawer the same way openLeftLayout toggles the left one.
     */
    public void openRightLayout(){
        if (rightLayout != null && rightLayout != null) {
        	
            if(drawerLayout.isDrawerOpen(rightLayout))
            {
            	drawerLayout.closeDrawer(rightLayout);
            }
            else
            {
            	drawerLayout.openDrawer(rightLayout);
            }
        }
    }
    
	
}
