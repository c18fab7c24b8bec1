/*
 * Hosts a FragmentMyPosts list filtered by the FILTERTYPE integer from the launching intent, with
 * the add-post button and header turned off. When the fragment asks for an edit menu through
 * onPopupEditMenu, a QuickEditDialog is built with share targets plus collect, link and delete
 * items. Clicks on that menu come back to onEditMenuClick. Deleting runs through PostEdition,
 * showing the gradient progress bar while it works and dropping the post from the fragment on code
 * 1. A share that starts shows a loading dialog, which onResume dismisses when the user comes
 * back.
 */
package com.welvirix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.welvirix.Edition.PostEdition;
import com.welvirix.Fragment.FragmentMyPosts;
import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MyPostsFilterActivity extends WelvirixOnlineBaseActivity implements
        View.OnClickListener, FragmentMyPosts.PopupEditMenu {
    private static final String TAG = "MyPostsActivityFilter";
    private PullToFlyFrameLayout mContentView;

    private ImageView iv_back;

    private SmoothProgressBar spb_gradient;

    private QuickEditDialog filterMenu;
    private FragmentMyPosts mFragmentMyPosts;

    private WelvirixLoadingDialog filterMenuLoadingDialog;

    // Edit menu item click handler; unknown ids are share targets
    private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {

        @Override
        public void onItemClick(Object source, int pos, int actionId) {
            // The source is the Post passed to the QuickEditDialog constructor in popupEditMenu,
            // so the cast holds for menus built there.
            final Post post = (Post) source;
            switch (actionId) {
                // Collect only shows the success hint; this handler makes no request.
                case EDIT_MENU_COLLECT:
                    AlertDialogHelper
                            .showWelvirixHintDialog(getActivity(),
                                    R.drawable.p_icon_success,
                                    R.string.added_to_collection);
                    break;
                case EDIT_MENU_LINK:
                    // Posts whose attached type is neither 2 nor 6 copy the literal text No URL;
                    // both handled types build the public file URL from the reference id in the
                    // same way.
                    String url = "No URL";
                    if (post.getAttachedObjectType() == 2)
                        url = NetdiskURLMaker.getPublicFileUrl(""
                                + post.getAttachedObjectReferenceId());
                    else if (post.getAttachedObjectType() == 6)
                        url = NetdiskURLMaker.getPublicFileUrl(""
                                + post.getAttachedObjectReferenceId());
                    // This is the text-only ClipboardManager from android.text, whose setText
                    // replaces the clip with the URL string.
                    ClipboardManager clipboard = (ClipboardManager) WelvirixApp
                            .getInstance().getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                    clipboard.setText(url);
                    AlertDialogHelper
                            .showWelvirixHintDialog(getActivity(),
                                    R.drawable.p_icon_success,
                                    R.string.copyed_to_clipboard);
                    break;
                case EDIT_MENU_REMOVAL:
                    // onEditionBegin shows the progress bar and onEditionDone hides it whatever
                    // the result; the post leaves the list only on code 1.
                    new PostEdition().removeMyPost(getActivity(), post,
                            new PostEdition.OnEditionDoneListener() {

                        @Override
                        public void onEditionDone(int errCode) {
                            hideProgressBar();
                            if (errCode == 1) {
                                mFragmentMyPosts.removeData(post);
                            }
                        }

                        @Override
                        public void onEditionBegin() {
                            showProgressBar();
                        }
                    });
                    break;
                default:
                    // When the share helper reports it started a share, a loading dialog covers
                    // the wait until onResume dismisses it.
                    if (SocialShareUtil.dealShareFilterMenu(getActivity(), actionId, post)) {
                        filterMenuLoadingDialog.show();
                    }
                    break;
            }
        }

    };

    private void showProgressBar() {
        spb_gradient.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        spb_gradient.setVisibility(View.GONE);
    }

    /**
     * Ids for the menu's own items; they must not clash with the ids of the share items, since
     * onEditMenuClick treats any other id as a share.
     */
    private static final int EDIT_MENU_COLLECT = 0;
    private static final int EDIT_MENU_LINK = 1;
    private static final int EDIT_MENU_REMOVAL = 2;
    private static final int EDIT_MENU_COMPLAIN = 4;


    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Created up front so onResume can dismiss it on every resume, even when no share was
        // started.
        filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(), R.string.loading);
        mContentView = (PullToFlyFrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_mypost_filter, null);
        setContentView(mContentView);
        spb_gradient = (SmoothProgressBar) mContentView
                .findViewById(R.id.spb_gradient);
        iv_back = (ImageView) mContentView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // The back icon is hidden, so the screen closes through the back key or the pull gesture,
        // though onClick still handles the icon.
        iv_back.setVisibility(android.view.View.GONE);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Bundle.getInt yields 0 when FILTERTYPE is absent.
        int filter = extras.getInt("FILTERTYPE");

        mFragmentMyPosts = new FragmentMyPosts();
        // commit() runs the transaction later on the main thread, so the setters below are applied
        // before the fragment is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_post_main, mFragmentMyPosts).commit();
        mFragmentMyPosts.setEnableAddPostButton(false);
        mFragmentMyPosts.setPopupEditMenu(this);
        mFragmentMyPosts.setPostFilter(filter);
        mFragmentMyPosts.enableHeader(false);

        // Direction 1 closes the screen and consumes the gesture; other directions return false
        // and stay with the layout.
        mContentView.setOnPullToFlyListener(new PullToFlyListener() {

            @Override
            public boolean onPullToFlylistener(int direction) {
                Log.d(TAG, "onPullToFlylistener:" + direction);
                if (direction == 1) {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        filterMenuLoadingDialog.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void popupEditMenu(View v, Post post) {
        // A new menu is built only when none is showing, so a tap while the menu is open is
        // ignored; share items are added before the three edit items.
        if (filterMenu == null || !filterMenu.isShowing()) {
            filterMenu = new QuickEditDialog(getActivity(), post);
            SocialShareUtil.addShareFilterMenu(filterMenu);

            filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(R.string.collect),
                    getResources().getDrawable(R.drawable.sl_edit_collection)));
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(R.string.link),
                    getResources().getDrawable(R.drawable.sl_edit_link)));
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_REMOVAL, getString(R.string.delete),
                    getResources().getDrawable(R.drawable.sl_edit_delete)));

            filterMenu.show(v);
            filterMenu.setOnActionItemClickListener(onEditMenuClick);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // In landscape the first back press only forces portrait and consumes the key;
                // next the fragment may consume it, and only then does the screen close with ret
                // still true.
                if (getCurOrientation() == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                } else if (mFragmentMyPosts.onKeyUp(keyCode, event)) {
                    return true;
                } else {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                }
                break;
            }
            default: {
                ret = super.onKeyUp(keyCode, event);
                break;
            }
        }
        return ret;
    }

    // Returns 0 for landscape, 1 for portrait
    protected int getCurOrientation() {
        // Compares the default display's sides: 1920 wide by 1080 high gives h < w and so 0, while
        // a square display counts as portrait and gives 1.
        Display getOrient = this.getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();
        int orientation;
        int h = getOrient.getHeight();
        int w = getOrient.getWidth();
        if (h < w) {
            orientation = 0;

        } else {
            orientation = 1;
        }
        return orientation;
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; other view ids are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                break;
        }
    }

    /**
     * Called by the fragment, which was given this activity through setPopupEditMenu in onCreate.
     */
    @Override
    public void onPopupEditMenu(View v, Post post) {
        popupEditMenu(v, post);
    }


}
