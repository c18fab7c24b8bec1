/*
 * Shows a portal item's posts in a FragmentAllPosts and acts on the per-post popup menu that the
 * fragment asks this activity to open. onCreate reads the portal item from the intent and inflates
 * a pull-to-fly layout. It adds the fragment 100 ms later, so until then mFragmentAllPosts is
 * null. When the fragment calls onPopupEditMenu, a QuickEditDialog is built with share entries
 * plus collect, link and report items, and onEditMenuClick dispatches the chosen action id.
 * Collect and report reply through listener callbacks that hide the gradient progress bar and show
 * a hint or a cloud error. Share actions show filterMenuLoadingDialog, which onResume dismisses.
 */
package com.welvirix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirix.Edition.PostEdition;
import com.welvirix.Fragment.FragmentAllPosts;
import com.welvirix.Fragment.FragmentUserPosts;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.SpecialColumnListBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.share.SocialShareUtil;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LocalFavList;
import com.welvirix.view.component.ActionItem;
import com.welvirix.view.component.PullToFlyFrameLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.PortalItem;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class AllPostsActivity extends WelvirixOnlineBaseActivity implements FragmentUserPosts.PopupEditMenu {

    private static final String TAG = "SpecialColumnPostsActivity";

    /**
     * Action ids of the popup menu items, matched in onEditMenuClick; any id not listed here falls
     * to the default branch and is handed to SocialShareUtil.
     */
    private static final int EDIT_MENU_COLLECT = 0;
    private static final int EDIT_MENU_LINK = 1;
    private static final int EDIT_MENU_REMOVAL = 2;
    private static final int EDIT_MENU_COMPLAIN = 4;

    private PullToFlyFrameLayout mContentView;

    SpecialColumnListBar mSpecialColumnListBar;

    private PortalItem mPortalItem;
    private SmoothProgressBar spb_gradient;
    private ViewGroup rl_bar_container;

    // Fragment
    private FragmentAllPosts mFragmentAllPosts;

    private String title;
    private int objectId;
    /**
     * Rebuilt on each popup while no earlier menu is showing, and kept so that a second tap while
     * one is open can be ignored.
     */
    private QuickEditDialog filterMenu;
    /**
     * Shown when dealShareFilterMenu accepts an action id and dismissed in onResume.
     */
    private WelvirixLoadingDialog filterMenuLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed on to the fragment in initPostFragment.
        mPortalItem = (PortalItem) getIntent().getSerializableExtra("EXTRA_PORTAL_ITEM");
        filterMenuLoadingDialog = new WelvirixLoadingDialog(getActivity(), R.string.loading);

        // The starting intent must carry extras, because getExtras() returns null when there are
        // none and this call would then throw.
        objectId = getIntent().getExtras().getInt("SpecialColumnObjectID");
        title = getIntent().getExtras().getString("SpecialColumnObjectTITLE");

        // Inflated with a null parent and then set as content, so the pull listener and the view
        // lookups below act on this exact root.
        mContentView = (PullToFlyFrameLayout) LayoutInflater.from(AllPostsActivity.this).inflate(R.layout.activity_all_posts, null);
        setContentView(mContentView);

        rl_bar_container = (ViewGroup) mContentView.findViewById(R.id.rl_bar_container);
        spb_gradient = (SmoothProgressBar) mContentView.findViewById(R.id.spb_gradient);

        // 延迟初始化Fragment
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The Handler is created on the main thread, so this runs on the main looper 100
                // ms after onCreate, once the content view exists.
                initPostFragment();
            }
        }, 100);

        mContentView.setOnPullToFlyListener(new PullToFlyListener() {

            @Override
            public boolean onPullToFlylistener(int direction) {
                Log.d(TAG, "onPullToFlylistener:" + direction);
                boolean ret = true;
                // Direction 1 closes the activity with a slide-out to the right and reports the
                // gesture handled; any other direction returns false.
                if (direction == 1) {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                } else {
                    ret = false;
                }
                return ret;
            }
        });
    }

    public void initPostFragment() {
        // Each call creates a new fragment and replaces whatever sits in R.id.ll_main. commit()
        // only schedules the transaction, so the setters below run before the fragment is
        // attached.
        mFragmentAllPosts = new FragmentAllPosts();

        mFragmentAllPosts.setPortalItem(mPortalItem);

        getSupportFragmentManager().beginTransaction().replace(R.id.ll_main, mFragmentAllPosts).commit();
        mFragmentAllPosts.setPopupEditMenu(AllPostsActivity.this);
        mFragmentAllPosts.setEnableAddPostButton(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends the loading dialog that the default branch of onEditMenuClick shows for share
        // actions, once this activity is resumed again.
        filterMenuLoadingDialog.dismiss();
    }

    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key-up is always reported as handled; other keys are passed to the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape, back only requests portrait and keeps the activity. In portrait the
            // fragment gets the key first, and the activity closes only if the fragment returns
            // false.
            if (getCurOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 横屏返回时竖屏显示
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (!mFragmentAllPosts.onKeyUp(keyCode, event)) {
                finish();
                overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Decides orientation from the current display size, not from the configuration. A height of
     * 1080 and a width of 1920 give landscape, while a square display (h == w) counts as portrait.
     */
    protected int getCurOrientation() {
        Display disp = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        int h = disp.getHeight();
        int w = disp.getWidth();
        if (h < w) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
    
    /**
     * Expects source to be the Post that onPopupEditMenu gave to the QuickEditDialog constructor.
     */
    private QuickEditDialog.OnActionItemClickListener onEditMenuClick = new QuickEditDialog.OnActionItemClickListener() {

        @Override
        public void onItemClick(final Object source, int pos, int actionId) {
            final Post post = (Post) source;
            switch (actionId) {
            case EDIT_MENU_COLLECT: {
                showProgressBar();
                // Collect: the success hint appears only if LocalFavList holds the post when the
                // callback runs; ret itself is not checked.
                new PostEdition().addFav(getActivity(), post, new NetDiskController.OnCommonResListener() {

                    @Override
                    public void onCommonRes(int ret) {
                        hideProgressBar();
                        if (LocalFavList.getInstance().isFavPost(post)) {
                            AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.added_to_collection);
                        }
                    }
                });
            }
                break;
            case EDIT_MENU_LINK: {
                // Link: attached types 2 and 6 both build the same public file URL from the
                // reference id. Any other type copies the literal "No URL" as plain text through
                // android.text.ClipboardManager.
                String url = "No URL";
                if (post.getAttachedObjectType() == 2) {
                    url = NetdiskURLMaker.getPublicFileUrl("" + post.getAttachedObjectReferenceId());
                } else if (post.getAttachedObjectType() == 6) {
                    url = NetdiskURLMaker.getPublicFileUrl("" + post.getAttachedObjectReferenceId());
                }
                ClipboardManager clipboard = (ClipboardManager) WelvirixApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(url);
                AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.copyed_to_clipboard);
            }
                break;
            // Removal: asks for confirmation, then removes a one-element id list. On ret 1 the
            // post is dropped from the fragment's list; otherwise the code goes to showCloudError.
            case EDIT_MENU_REMOVAL:
                AlertDialogHelper.showConfirmDialog(getActivity(), R.string.title_hint, R.string.are_you_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Post post = (Post) source;
                        ArrayList<Integer> postIds = new ArrayList<Integer>();
                        postIds.add(post.getId());
                        mNetdisk.removePost(postIds, new NetDiskController.OnCommonResListener() {

                            @Override
                            public void onCommonRes(int ret) {
                                Post post = (Post) source;
                                if (ret == 1) {
                                    AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.success);
                                    mFragmentAllPosts.removeData(post);
                                } else {
                                    AlertDialogHelper.showCloudError(getActivity(), ret);
                                }
                            }
                        });
                    }
                });
                break;
            case EDIT_MENU_COMPLAIN: {
                // Report: the text entered in the input dialog is sent along with the writer id as
                // a string and the attached reference id; ret 1 counts as success.
                AlertDialogHelper.showInputDialog(getActivity(), R.string.report, R.string.why_you_report_it, "", new OnChangeTextListener() {

                    @Override
                    public void onChangeText(String newText) {
                        showProgressBar();
                        Post post = (Post) source;
                        mCloud.userTousu("" + post.getWriterId(), post.getAttachedObjectReferenceId(), newText, new CloudController.OnCommonResListener() {

                            @Override
                            public void onCommonRes(int ret) {
                                hideProgressBar();
                                if (ret == 1) {
                                    AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success, R.string.report_post_success);
                                } else {
                                    AlertDialogHelper.showCloudError(getActivity(), ret);
                                }
                            }

                        });
                    }

                });
            }
                break;
            default:
                // Any other id goes to share handling, and the loading dialog shows only when
                // dealShareFilterMenu returns true.
                if (SocialShareUtil.dealShareFilterMenu(getActivity(), actionId, post)) {
                    filterMenuLoadingDialog.show();
                }
                break;
            }
        }
    };
    
    @Override
    public void onPopupEditMenu(View v, final Post post) {
        // A menu is built only when none exists or the previous one has closed, so taps while one
        // is showing do nothing. Share items are added first, then collect, link and report, and
        // the click listener is attached after show().
        if (filterMenu == null || !filterMenu.isShowing()) {
            filterMenu = new QuickEditDialog(getActivity(), post);
            SocialShareUtil.addShareFilterMenu(filterMenu);
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_COLLECT, getString(R.string.collect), getResources().getDrawable(R.drawable.sl_edit_collection)));
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_LINK, getString(R.string.link), getResources().getDrawable(R.drawable.sl_edit_link)));
            filterMenu.addActionItem(new ActionItem(EDIT_MENU_COMPLAIN, getString(R.string.report), getResources().getDrawable(R.drawable.sl_edit_report)));
            filterMenu.show(v);
            filterMenu.setOnActionItemClickListener(onEditMenuClick);
        }
    }
    
    /**
     * Collect and report show the bar before their requests and hide it in the result callback.
     */
    private void showProgressBar() {
        spb_gradient.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        spb_gradient.setVisibility(View.GONE);
    }
}
