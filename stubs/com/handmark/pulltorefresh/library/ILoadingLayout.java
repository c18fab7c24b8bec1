// Stand-in for the Android-PullToRefresh library's com.handmark.pulltorefresh.library.ILoadingLayout
// (the fork the app uses): the labels and look of a pull-to-refresh loading layout.
package com.handmark.pulltorefresh.library;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextColor(ColorStateList color);
}
