/*
 * setIsEditing turns edit mode on or off, and setAllItemsSelection selects or clears every item at
 * once.
 */
package com.welvirix.adapter;

/** A list whose items can be selected in an edit mode, driven by the selection bars. */
public interface ListEditController {

	void setIsEditing(boolean value);

	void setAllItemsSelection(boolean select);

	/** [0] the number of selected items; [1] nonzero when the (first) selection is a video, which video-only actions need. */
	int[] getSelectionNum();
}
