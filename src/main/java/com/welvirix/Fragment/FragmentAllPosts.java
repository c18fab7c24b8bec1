/*
 * Shows the posts of one portal category. It builds an AllPostListBar filtered by the portal
 * item's object id, a title bar showing the portal's name with a back arrow, and a VideoPlayerBar.
 * Requests for an edit menu on a post are passed to an outside PopupEditMenu callback.
 */
package com.welvirix.Fragment;

import android.view.View;

import com.welvirix.bar.AllPostListBar;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.midenor.netdisk.model.PortalItem;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

public class FragmentAllPosts extends FragmentBasePost {
    private TitleBar mTitleBar;
    private AllPostListBar mPostListBar;
    private PortalItem mPortalItem;
    private FragmentUserPosts.PopupEditMenu mPopupEditMenuIf;

    /**
     * Must be called before CreateListBar, which reads the item's object id without a null check.
     */
    public void setPortalItem(PortalItem item) {
        mPortalItem = item;
    }

    public void setPopupEditMenu(FragmentUserPosts.PopupEditMenu ls) {
        mPopupEditMenuIf = ls;
    }

    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
        public void clickFunc(View v, int titleOption) {
            switch (titleOption) {
                // Option 0 is the left back-arrow icon; it finishes the hosting activity.
                case 0:
                    getActivity().finish();
                    break;

            }
        }
    };

    @Override
    PostBaseListBar CreateListBar() {
        mPostListBar = new AllPostListBar(getActivity());
        mPostListBar.shouldShowHeaderView(false);
        // Restricts the list to the portal item's category; a null mPortalItem fails here.
        mPostListBar.setCategoryId(mPortalItem.getObjectId());
        return mPostListBar;
    }

    @Override
    TitleBar CreateTitleBar() {
        mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitleBarRunner(runner);
        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
        mTitleBar.getRightTitle().setVisibility(View.INVISIBLE);
        if (mPortalItem != null) {
            mTitleBar.setTitle(mPortalItem.getName(), false);
        }
        return mTitleBar;
    }

    @Override
    VideoPlayerBar createVideoPlayerBar() {
        VideoPlayerBar mVideoPlayerBar = new VideoPlayerBar(getActivity(), 0);
        return mVideoPlayerBar;
    }

    /**
     * Delegates to the list bar, so it only works after CreateListBar has run.
     */
    public void removeData(Post source) {
        mPostListBar.removeData(source);
    }

    @Override
    void popupEditMenu(View view, Post item) {
        // With no callback set, the edit-menu request is silently ignored.
        if (mPopupEditMenuIf != null) {
            mPopupEditMenuIf.onPopupEditMenu(view, item);
        }
    }
}
