/*
 * Adds share targets to a quick-edit menu and dispatches a chosen menu id to the matching
 * SocialShare method. The menu offers WeChat, Moments, QQ, QZone, Weibo and the system chooser on
 * Chinese-language devices, and Facebook, Twitter and the system chooser elsewhere. Before
 * dispatching, dealShareFilterMenu checks post status: posts not in status 0 are shared at once,
 * while status 0 posts must first be shared to third parties by their writer through the netdisk
 * controller, with the actual share running in that call's callback.
 */
package com.welvirix.share;

import android.app.Activity;
import android.content.Context;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.QuickEditDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.ActionItem;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class SocialShareUtil {
    
    /**
     * Menu action ids 14 to 21; they must stay distinct from any other ids added to the same
     * QuickEditDialog, since _dealShareFilterMenu switches on them.
     */
    public static final int EDIT_MENU_QQ = 14;
    public static final int EDIT_MENU_QZONE = 15;
    public static final int EDIT_MENU_WECHAT = 16;
    public static final int EDIT_MENU_WECHATMOMENT = 17;
    public static final int EDIT_MENU_WEIBO = 18;
    /**
     * The last three ids are private, so callers can only route them back through
     * dealShareFilterMenu.
     */
    private static final int EDIT_MENU_SHARE = 19; 
    private static final int EDIT_MENU_FACEBOOK = 20; 
    private static final int EDIT_MENU_TWITTER = 21; 
    
    public static void addShareFilterMenu(QuickEditDialog filterMenu) {
        
        Context context = filterMenu.getContext();
        
        // Compares only language codes: Locale.CHINESE gives "zh", so a device locale of zh_CN or
        // zh_TW both count as Chinese, while en_US does not.
        final String curLanguage = Locale.CHINESE.getLanguage();
        final String phoneLanguage = context.getResources().getConfiguration().locale.getLanguage();
        final boolean isChineseOS = curLanguage.equals(phoneLanguage);
        
        if (isChineseOS) {
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_WECHAT,
                    context.getString(R.string.wechat),
                    context.getResources().getDrawable(R.drawable.sl_edit_wechat)));
            
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_WECHATMOMENT,
                    context.getString(R.string.wechatmoments),
                    context.getResources().getDrawable(R.drawable.sl_edit_wechatmoment)));
            
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_QQ,
                    context.getString(R.string.qq),
                    context.getResources().getDrawable(R.drawable.sl_edit_qq)));
            
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_QZONE,
                    context.getString(R.string.qzone),
                    context.getResources().getDrawable(R.drawable.sl_edit_qzone)));

            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_WEIBO,
                    context.getString(R.string.sinaweibo),
                    context.getResources().getDrawable(R.drawable.sl_edit_weibo)));
            
            // The "more" entry uses the same id in both layouts and always leads to the system
            // share chooser.
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_SHARE,
                    context.getString(R.string.more),
                    context.getResources().getDrawable(R.drawable.sl_edit_share)));
        } else {
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_FACEBOOK,
                    context.getString(R.string.facebook),
                    context.getResources().getDrawable(R.drawable.sl_edit_facebook)));
            
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_TWITTER,
                    context.getString(R.string.twitter),
                    context.getResources().getDrawable(R.drawable.sl_edit_twitter)));
            
            filterMenu.addActionItem(new ActionItem(
                    EDIT_MENU_SHARE,
                    context.getString(R.string.more),
                    context.getResources().getDrawable(R.drawable.sl_edit_share)));
        }
    }
    
    /**
     * Maps an action id to one SocialShare call on a new instance; returns true when the id
     * matched a share target and false for any other id, e.g. 13 or 22.
     */
    private static boolean _dealShareFilterMenu(Context context, int actionId, Post post) {
        boolean result = true;
        
        switch (actionId) {
        case EDIT_MENU_WECHAT:
        {
            SocialShare share = new SocialShare();
            share.sharePostToWeChat(post);
        }
            break;
        case EDIT_MENU_WECHATMOMENT: {
            SocialShare share = new SocialShare();
            share.sharePostToWeChatMoments(post);
        }
            break;
        case EDIT_MENU_QQ: {
            SocialShare share = new SocialShare();
            share.sharePostToQQ(context, post);
        }
            break;
        case EDIT_MENU_QZONE: {
            SocialShare share = new SocialShare();
            share.sharePostToQZone(context, post);
        }
            break;
        case EDIT_MENU_WEIBO: {
            SocialShare share = new SocialShare();
            share.sharePostToWeibo(context, post);
        }
            break;
        case EDIT_MENU_FACEBOOK: {
            SocialShare share = new SocialShare();
            share.sharePostToFacebook(context, post);
        }
            break;
        case EDIT_MENU_TWITTER: {
            SocialShare share = new SocialShare();
            share.sharePostToTwitter(context, post);
        }
            break;
        case EDIT_MENU_SHARE: {
            SocialShare share = new SocialShare();
            share.sharePostToSystem(context, post);
        }
            break;
        // Unknown ids trigger no share.
        default:
            result = false;
            break;
        }
        return result;
    }
    
    /**
     * Returns true when a share was started or a third-party share request was sent; returns false
     * for unknown ids on shared posts and when a non-writer tries to share a status 0 post.
     */
    public static boolean dealShareFilterMenu(final Activity context, final int actionId, final Post post) {
            
        boolean result = false;

        // Posts with status 0 are first shared to third parties, which only the writer may do
        if (post.getStatus() != 0) {
            result = _dealShareFilterMenu(context, actionId, post);
        } else {
            // Only the logged-in user who wrote the post may request the third-party share.
            if (post.getWriterId() == WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()) {
                // The request is asynchronous; the share itself happens only inside the callback.
                WelvirixApp.getInstance().getNetdiskController().sharePostToThird(post.getId(), new NetDiskController.OnCommonResListener() {

                    @Override
                    public void onCommonRes(int errCode) {
                        // Error code 1 is treated as success and the share proceeds; any other
                        // code is shown as a cloud error and nothing is shared.
                        if (errCode == 1) {
                            _dealShareFilterMenu(context, actionId, post);
                        } else {
                            AlertDialogHelper.showCloudError(context, errCode);
                        }
                    }
                });
                // Set before the callback runs, so the result is true even if the request later
                // fails or the action id matches nothing.
                result = true;
            } else {
                // Non-writers see a no-permission hint and the method returns false.
                AlertDialogHelper.showWelvirixHintDialog(context, R.string.no_permission);
            }
        }
        return result;
    }
}
