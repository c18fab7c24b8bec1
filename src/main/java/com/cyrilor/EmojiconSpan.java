/*
 * Draws a resource image, looked up by name through MyImageGetter, in place of text; the image is
 * loaded on the first getDrawable call and cached.
 */
package com.cyrilor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.welvirix.allinone.R;

/**
 *  This span draw an emojicon instead of the text. 
 */
class EmojiconSpan extends DynamicDrawableSpan {
    private Drawable mDrawable;
    private final Context mContext;
    private final int mResourceId;
    
    public EmojiconSpan(Context context, String name) {
        mContext = context;
        mResourceId = MyImageGetter.getResourceId(name);
    }

    @Override
    public Drawable getDrawable() {
        // The image is loaded only once; if loading throws, mDrawable stays null, and the next
        // call tries again.
        if (mDrawable == null) {
           
            try {
              //修改表情图片的大小
                mDrawable = mContext.getResources().getDrawable(mResourceId);
                zoomDrwable(mDrawable);
            } catch (Exception e) {
               
            }
        }
        return mDrawable;
    }
    
    public void zoomDrwable(Drawable  drawable) {
        // The image becomes a square whose side is the emoji_normal dimension in pixels, whatever
        // the image's own size.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.emoji_normal);
        drawable.setBounds(0, 0,width,width);
    }
}
