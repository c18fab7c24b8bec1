/*
 * A ViewPager whose swiping can be switched off with setCanScoll. It is on by default; when off,
 * the pager neither handles touches nor intercepts them.
 */
package com.welvirix.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WifiCamViewPager extends ViewPager
{
	
	private boolean isCanScoll = true;
	
	public WifiCamViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WifiCamViewPager(Context context)
	{
		this(context, null);
	}
	
	public void setCanScoll(boolean isCanScoll)
	{
		this.isCanScoll = isCanScoll;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!isCanScoll)
		{
			return false;
		}
		else
		{
			return super.onTouchEvent(ev);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Returning false leaves the whole gesture to the children, so their own touch handling
		// still works while paging is off.
		if(!isCanScoll)
		{
			return false;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}
	
}
