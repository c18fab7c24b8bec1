/*
 * Package-private contract that hands a drawer layout untyped insets and a status-bar drawing
 * flag.
 */
package com.welvirix.drawerlayout;

abstract interface DrawerLayoutImpl {
    public void setChildInsets(Object insets, boolean drawStatusBar);
}
