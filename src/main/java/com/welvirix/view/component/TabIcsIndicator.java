/*
 * Lays out its children as one horizontal row of tabs with the first tab centered on the screen.
 * It scrolls the row by the distance between the previous and the new tab's centers. A tab is
 * selected by a click, by a fling, or by a drag whose horizontal travel passes the paging touch
 * slop. Every one of these ends in setCurrentItem, which marks the chosen child and posts the
 * scroll. They all share the isScolling flag: setCurrentItem and computeScroll set it, and a
 * delayed handler message or a finished scroller clears it. While it is set, clicks, flings and
 * drags are ignored.
 */
package com.welvirix.view.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class TabIcsIndicator extends RelativeLayout implements  View.OnTouchListener{

	/**
	 * The handler gets this message code to clear isScolling. Any pending one is removed before a
	 * new one is sent, so only the latest selection's delay counts.
	 */
	private static final int MSG_ENABLE_SCOLL = 0;
	/**
	 * Delay in milliseconds after setCurrentItem before that message clears isScolling.
	 */
	private static final int MSG_DISABLE_SCOLL_TIME = 300;
	
	private int mPrePosition = 0;
	private int mCurPosition=0;
	
	protected Scroller mScroller;
	protected int mCurrentX;
	protected int mNextX;
	
	private int mSelectedTabIndex;
	
	private Runnable mTabSelector;
	
	private Handler mHandler;
	
	/**
	 * Index of the tab the row was last centered on; the scroll distance is measured from this
	 * tab's center.
	 */
	private int prePos;
	
	
	/**
	 * Field initializers run after the RelativeLayout constructor, so getContext() already returns
	 * the view's context here.
	 */
	final ViewConfiguration vc = ViewConfiguration.get(getContext());  
	/**
	 * Horizontal travel that a fling or a drag must exceed to change tabs.
	 */
	final int SWIPE_MIN_DISTANCE = vc.getScaledPagingTouchSlop();  
	final int SWIPE_THRESHOLD_VELOCITY = vc.getScaledMinimumFlingVelocity();  
	final int swipeMaxOffPath = vc.getScaledTouchSlop();
	
	
	private GestureDetector mGesture = null;
	
	boolean isScolling = false;
	
	private int startx = 0;
	
	private int TabCount;
	
	/**
	 * Set once the first layout pass with children has placed them; later passes skip placement
	 * and keep those positions.
	 */
	private boolean isLayout = false;
	

	
	public static interface OnTabselectedListener {
		public void onTabselected(int position);
	}
	
	private OnTabselectedListener mTabselectedListener;

	public int getmCurPosition() {
		return mCurPosition;
	}
	public void setmCurPosition(int mCurPosition) {
		this.mCurPosition = mCurPosition;
	}
	public TabIcsIndicator(Context context) {
		this(context, null);
	}
	
	public TabIcsIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	public void setScollstate(boolean state)
	{
		this.isScolling = state;
	}
	
	private int screenwidth;
	private int screenwidthmiddle;
	/**
	 * The context must be an Activity, since it is cast to read the display width; half of that
	 * width is used to center the first tab.
	 */
	public TabIcsIndicator(Context context,AttributeSet attrs, int defStyle){
		super(context, attrs,defStyle);
		
		screenwidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		screenwidthmiddle = screenwidth/2;
		
		initGesture();	
	}
	
	public void setOnTabselectedListener(OnTabselectedListener listener)
	{
		mTabselectedListener = listener;
	}
	
	private OnViewInitListener viewInitLS;
	
	public interface OnViewInitListener
	{
		void onMeasureHeight(int height);
	}
	
	
	public void setViewInitListener(OnViewInitListener ls)
	{
		viewInitLS = ls;
	}
	
	

	/**
	 * On the first pass that has children, places them left to right on one row at top 0, and
	 * gives each its index and the click listener. Example: with a screen 1080 wide and a first
	 * child 200 wide, the first child sits at 440 plus its left margin. The next child starts at
	 * 640 plus its own left margin, and each later child moves the cursor on by its width and both
	 * margins.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!isLayout){
			int left = 0;
			int top = 0;
			int lineHeight = 0;
			TabCount = getChildCount();
			// With no children, isLayout stays false so the next pass tries again.
			if(TabCount==0)return;
			for(int i = 0;i<getChildCount();i++){
				View child = getChildAt(i);			
				
				LayoutParams layoutParams =  (LayoutParams) child.getLayoutParams();		
				
				MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
				
				if(i==0){
					// first tab is centered on the screen
					left =screenwidth/2-child.getMeasuredWidth()/2;
					int cLeft = left+mlp.leftMargin;
					int cTop = top+mlp.topMargin;
					int cRight = cLeft+child.getMeasuredWidth();
					int cBottom = cTop+child.getMeasuredHeight();
					child.layout(cLeft, cTop, cRight, cBottom);
					left=screenwidth/2+child.getMeasuredWidth()/2;
				}else{
					int cLeft = left+mlp.leftMargin;
					int cTop = top+mlp.topMargin;
					int cRight = cLeft + child.getMeasuredWidth();
					int cBottom = cTop + child.getMeasuredHeight();
					child.layout(cLeft, cTop, cRight, cBottom);
					left=left+child.getMeasuredWidth()+mlp.leftMargin+mlp.rightMargin;
					top = top + lineHeight;
				}
				
				// The index is stored with the child's own id as key, and the click listener reads
				// it back with the same key.
				getChildAt(i).setTag(getChildAt(i).getId(), i);
				getChildAt(i).setOnClickListener(mTabClickListener);				
				isLayout=true;
					
			}
			// Selects the first tab; prePos is still 0 here, so the scroll distance is 0.
			this.setCurrentItem(0);
		}
		
		// Registered on every pass so that onTouch receives drags on the row itself.
		this.setOnTouchListener(this);
				
	}
	
	 
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return super.generateLayoutParams(p);
	}
	
	private synchronized void initGesture()
	{
		mCurrentX = 0;
		mNextX = 0;
		
		mScroller = new Scroller(getContext());
		
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case MSG_ENABLE_SCOLL:
					isScolling = false;
					break;
				}
			}};
			
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}
	
	/**
	 * Ignores clicks while isScolling is set or on the tab already selected. Otherwise the
	 * listener is told before setCurrentItem runs, the reverse of the order the swipe methods use.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {  
        public void onClick(View view) {  
        	if (!isScolling) {
        		int oldSelected = getmCurPosition();
        		prePos = oldSelected;
        		int newSelected = (Integer) view.getTag(view.getId());    
        		
        		System.out.println("oldSelected:"+oldSelected+"newSelected:"+newSelected);
        		if (oldSelected != newSelected) {   
        			if (mTabselectedListener != null)
        			{
        				mTabselectedListener.onTabselected(newSelected);
        			}
        			setCurrentItem(newSelected);    
        		}  
			}
        }  
    };
   
    /**
     * Selects the next tab unless the last one is already selected; prePos is saved first so the
     * scroll starts from the old tab.
     */
    public void swipeLeft(){
		int oldSelected = getmCurPosition();
		prePos = oldSelected;
		if(oldSelected < TabCount-1) {
			oldSelected++;
			setCurrentItem(oldSelected);
			if(mTabselectedListener!=null)mTabselectedListener.onTabselected(oldSelected);
		}
    }

    /**
     * Mirror of swipeLeft: selects the previous tab unless the first one is already selected.
     */
    public void swipeRight(){
    	int oldSelected = getmCurPosition();
    	prePos = oldSelected;
		if(oldSelected>0) {
			oldSelected--;
			setCurrentItem(oldSelected);
			if(mTabselectedListener!=null)mTabselectedListener.onTabselected(oldSelected);
		}
    }

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener(){
		
		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {		
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			synchronized (TabIcsIndicator.this) {
				// A positive start-minus-end X means the finger moved left, which selects the next
				// tab.
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE){
					
					if(isScolling) return false;
					swipeLeft();
					return true;
				}
				if(e1.getX() - e2.getX() < -SWIPE_MIN_DISTANCE){
					if(isScolling) return false;
					swipeRight();
					return true;
		       	}
		       // Flings too short to change tabs are still reported as handled.
		       return true;
			}
		}
	};
	
	/**
	 * Applies the same direction rule as onFling to the X recorded on ACTION_DOWN and the current
	 * move X.
	 */
	public void swipeDirection(float preX,float curX){
		System.out.println("preX - curX :"+(preX - curX));
		synchronized (this) {
	        if(preX - curX > SWIPE_MIN_DISTANCE){
	        	
	        	if(isScolling) return ;
	            swipeLeft();
	            return ;
	        }
	        if(preX - curX < -SWIPE_MIN_DISTANCE){
	        	if(isScolling) return ;
	        	swipeRight();
	        	return ;
	        }
		}
        return ;
    }
	
	/**
	 * Every child's selected state is reset, and only the child at item starts the scroll. An item
	 * outside 0 to childCount-1 leaves no tab selected and scrolls nothing.
	 */
	public void setCurrentItem(int item){
		
        final int tabCount = getChildCount();
		isScolling = true;
        mSelectedTabIndex = item; 
        setmCurPosition(item);
        for (int i = 0; i < tabCount; i++) {  
            final View child = getChildAt(i);  
            final boolean isSelected = (i == item);  
            child.setSelected(isSelected);  
            if (isSelected) {  
                animateToTab(item);
            }  
        } 
                
        // Replaces any earlier pending clear, so the flag stays set for 300 ms after the latest
        // selection.
        mHandler.removeMessages(MSG_ENABLE_SCOLL);
        mHandler.sendEmptyMessageDelayed(MSG_ENABLE_SCOLL, MSG_DISABLE_SCOLL_TIME);
    }
	
	/**
	 * Cancels a scroll still waiting to run so only the latest selection animates. It then posts
	 * one that scrolls by the gap between the two tab centers over 400 ms.
	 */
	private void animateToTab(final int position){
		
		final View tabView = getChildAt(position);
		final View  preTabView = getChildAt(prePos);
		
		if (mTabSelector != null) {  
            removeCallbacks(mTabSelector);  
        }  
		
        mTabSelector = new Runnable() {  
            public void run() {  
                mTabSelector = null;	
               
                System.out.println("startx"+ (preTabView.getLeft()+preTabView.getMeasuredWidth()/2)+"/dx"
                		+((tabView.getLeft()+tabView.getMeasuredWidth()/2)-(preTabView.getLeft()+preTabView.getMeasuredWidth()/2))+"/");
				// Starting from getFinalX rather than the current X keeps the distances adding up
				// even when a scroll is cut short. Example: old center 540, new tab at left 660
				// and 200 wide, so its center is 760 and dx is 220.
				mScroller.startScroll(mScroller.getFinalX(), 0,
						((tabView.getLeft()+tabView.getMeasuredWidth()/2)-(preTabView.getLeft()+preTabView.getMeasuredWidth()/2)), 0, 400);
                invalidate();  
                // The new tab becomes the origin for the next scroll.
                prePos = position;
            }  
        };  
       
        post(mTabSelector);  
 
	}
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
		boolean flag = super.dispatchTouchEvent(ev);
        // The non-short-circuit | hands every event to the gesture detector even when a child
        // consumed it.
        return flag|mGesture.onTouchEvent(ev);  
    }  

	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
		
        
        return super.onInterceptTouchEvent(ev); 
    }  
	
	/**
	 * Applies the scroller's position on each frame and keeps isScolling set until the scroller
	 * finishes.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {  
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());  
            isScolling = true;
            postInvalidate();
        } else {  
        	isScolling = false;
        }  
		super.computeScroll();
	}
	
	float preX;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false while scrolling, so a drag started during a scroll is not tracked.
		if(isScolling)return false;
      
		switch (event.getAction()) {  
    	   case MotionEvent.ACTION_DOWN:  
    		    preX = event.getX();
    		    break;
    	   case MotionEvent.ACTION_UP:  
    		   break; 
    	   case MotionEvent.ACTION_MOVE: 
    		   // Each move is checked against the down X, so the tab changes as soon as the drag
    		   // passes the slop, without waiting for ACTION_UP.
    		   swipeDirection(preX,event.getX());
    		   break;
        }    
		
		return true;
	}

}
