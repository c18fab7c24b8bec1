/*
 * Declares callbacks for swipe progress with an edge flag, for closing, and for edge touches.
 */
package com.welvirix.view.swipbackhelper;

public interface SwipeListener {
    /**
     * 实现滑动返回效果时调用
     */
    void onScroll(float percent, int edgeFlag);

    /**
     * 实现关闭上一个activity的效果时调用
     */
    void onScrollToClose();

    void onEdgeTouch();
}
