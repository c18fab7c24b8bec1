/*
 * Adds an editing flag to a list adapter; entering edit mode allocates a fresh all-false choice
 * array sized to the current item count.
 */
package com.welvirix.adapter;

import android.widget.BaseAdapter;

public abstract class ChoiceBaseAdapter extends BaseAdapter {

    public boolean mIsEditing = false;

    public boolean isIsEditing() {
        return mIsEditing;
    }

    public void setIsEditing(boolean isEditing) {
        mIsEditing = isEditing;
        if (mIsEditing) {
            mChoices = new boolean[getCount()];
        }
    }

    public boolean[] mChoices;
}
