/*
 * Builds share requests for posts and links and hands them to ShareSDK platforms such as WeChat,
 * QQ, QZone, Weibo, Twitter and Facebook, or to the Android share chooser. Each post method
 * branches on the post's attached object type (2, 6 or 100), fills a Platform.ShareParams with
 * text, a public post URL and an image, then looks up the platform by name and calls share. Post
 * thumbnails come from the local drawable file cache or from netdisk URLs. The link methods build
 * the image URL from the logged-in user's id or a netdisk path. A single no-op listener instance
 * is shared by most calls.
 */
package com.welvirix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welvirix.activity.BlankActivity;
import com.welvirix.allinone.R;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.cloud.model.InnerChannel;
import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostExtraData;
import com.midenor.netdisk.model.thumbnail;

import java.io.File;
import java.util.HashMap;

public class SocialShare {
    
    /**
     * Callback attached to every ShareSDK share in this class except
     * shareWifiDirectMomentsToPlatForm, which takes the caller's listener; all three callbacks
     * have empty bodies, so completion, error and cancel leave no trace here.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }
        
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        }
        
        @Override
        public void onCancel(Platform platform, int action) {
        }
    };
    
    public void sharePostToWeChatMoments(Post post) {
        _sharePostToWeChat(post, WechatMoments.NAME);
    }
    
    public void sharePostToWeChat(Post post) {
        _sharePostToWeChat(post, Wechat.NAME);
    }
    
    /**
     * Both WeChat entry points differ only in the platform name passed here; posts whose type is
     * not 2, 6 or 100 fall through with empty ShareParams and are still shared.
     */
    private void _sharePostToWeChat(Post post, String platform) {
        Platform.ShareParams sp = new Platform.ShareParams();    
        // Type 2 sends title plus link with an empty text and the locally cached cover image as
        // the preview.
        if (post.getAttachedObjectType() == 2) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = this.getPostThumbCachePath(post);
            String show_text = post.getContent();
            sp.setTitle(show_text);
            sp.setText("");
            sp.setShareType(6);
            sp.setUrl(downURL);
            sp.setImagePath(thumbPath);
        } else if (post.getAttachedObjectType() == 6) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = this.getPostThumbCachePath(post);
            String show_text = post.getContent();
            sp.setText(show_text);
            sp.setShareType(2);
            sp.setImagePath(thumbPath);
            sp.setComment(downURL);
        } else if (post.getAttachedObjectType() == 100) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            // The channel snapshot URL is mapped to its cached file; if that returns null the
            // branch below falls back to the remote snapshot URL instead.
            String thumbPath = GoproDrawableFileCache.getFileCachePath(post.getChannel().getSnapshot());
            String show_text = post.getContent();
            sp.setShareType(6);
            sp.setUrl(downURL);
            if (thumbPath != null) {
                sp.setImagePath(thumbPath);
            } else {
                sp.setImageUrl(post.getChannel().getSnapshot());
            }
            sp.setTitle(show_text);
            sp.setText("");
        }
        // The platform is resolved from its registered name, so an unknown name depends entirely
        // on ShareSDK's lookup behaviour.
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        plat.share(sp);
    }
    
    public void sharePostToQZone(Context context, Post post) {
        this._sharePostToQQPlatform(context, post, QZone.NAME);
    }
    
    public void sharePostToQQ(Context context, Post post) {
        this._sharePostToQQPlatform(context, post, QQ.NAME);
    }
    
    /**
     * Chooses a remote image URL for QQ/QZone: type 100 uses the channel snapshot, every other
     * type uses the biggest thumbnail's public netdisk URL or a fixed site image when no thumbnail
     * exists.
     */
    private String getPostShot(Post postInfo) {
        
        String snapshot = null;
        
        if (postInfo.getAttachedObjectType() == 100) {
            
            InnerChannel channel = postInfo.getChannel();
            snapshot = channel.getSnapshot();
        } else {
            PostExtraData extraData = postInfo.getExtraData();
            thumbnail thumb = null;
            // getBiggestThumbnail is only consulted when a thumbnail list exists; otherwise thumb
            // stays null and the fallback image is used.
            if (extraData.getThumbnailList() != null) {
                thumb = extraData.getBiggestThumbnail();
            }
            
            if (thumb != null) {
                // The thumbnail URL is keyed by the attached object's reference id, not the post
                // id, plus the chosen thumbnail's type.
                snapshot = NetdiskURLMaker.getPublicThumbUrl(postInfo.getAttachedObjectReferenceId(), thumb.getType());
            } else {
                snapshot = "http://www.lumivo-global.example/public/good/img/home/brand.jpg";
            }
        }
        return snapshot;
    }
    
    /**
     * QQ and QZone share the same parameter layout: title is the post content, title URL is the
     * public post link, text is a single space, and the image is always a remote URL from
     * getPostShot rather than a cached file.
     */
    private void _sharePostToQQPlatform(Context context, Post post, String platform) {
        
        Platform.ShareParams sp = new Platform.ShareParams();
        if (post.getAttachedObjectType() == 2
                || post.getAttachedObjectType() == 6) {
            
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = this.getPostThumbCachePath(post);
            String show_text = post.getContent();
            sp.setTitle(show_text);
            sp.setTitleUrl(downURL);
            // Text is set to one space rather than an empty string.
            sp.setText(" ");
            sp.setImageUrl(this.getPostShot(post));
            // Site name comes from the app_name resource and the site URL is a fixed address.
            sp.setSite(context.getString(R.string.app_name));
            sp.setSiteUrl("http://www.lumivo.example");
        } else if (post.getAttachedObjectType() == 100) {
            
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = GoproDrawableFileCache.getFileCachePath(post.getChannel().getSnapshot());
            String show_text = post.getContent();
            sp.setTitle(show_text);
            sp.setTitleUrl(downURL);
            sp.setText(" ");
            sp.setImageUrl(this.getPostShot(post));
            sp.setSite(context.getString(R.string.app_name));
            sp.setSiteUrl("http://www.lumivo.example");
        }
        
        Platform qzone = ShareSDK.getPlatform(platform);
        qzone.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        qzone.share(sp);
    }
    
    /**
     * Weibo gets a single text with the post URL placed directly before the content, no separator:
     * URL "U" and content "hi" give "Uhi"; the image is a local cached file path in both branches.
     */
    public void sharePostToWeibo(Context context, Post post) {
        Platform.ShareParams sp = new Platform.ShareParams();
        if (post.getAttachedObjectType() == 2
                || post.getAttachedObjectType() == 6) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = this.getPostThumbCachePath(post);
            String show_text = post.getContent();
            sp.setText(downURL + show_text);
            sp.setImagePath(thumbPath);
        } else if (post.getAttachedObjectType() == 100) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = GoproDrawableFileCache.getFileCachePath(post.getChannel().getSnapshot());
            String show_text = post.getContent();
            sp.setText(downURL + show_text);
            sp.setImagePath(thumbPath);
        }
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        sinaWeibo.share(sp);
    }

    /**
     * For types 2 and 6 the text is content, a space, then the URL ("hi U"); for type 100 it is
     * URL then content with no space ("Uhi"). Images are remote URLs, not cached files.
     */
    public void sharePostToTwitter(Context context, Post post) {
        Platform.ShareParams sp = new Platform.ShareParams();
        if (post.getAttachedObjectType() == 2
                || post.getAttachedObjectType() == 6) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            // Uses the remote cover image URL directly, unlike the WeChat and Weibo paths which
            // resolve it to a cached file.
            String thumbPath = NetdiskURLMaker.findPostCoverImage("" + post.getId());
            String show_text = post.getContent();
            sp.setText(show_text + " " + downURL);
            sp.setImageUrl(thumbPath);
        } else if (post.getAttachedObjectType() == 100) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = post.getChannel().getSnapshot();
            String show_text = post.getContent();
            sp.setText(downURL + show_text);
            sp.setImageUrl(thumbPath);
        }
        Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
        twitter.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        twitter.share(sp);

        // Runs right after share() returns, without waiting for the listener: a toast from the
        // camera module's resources is shown and BlankActivity is started from the given context.
        Toast.makeText(context, context.getString(com.perfectmemory.camera.R.string.share_it_in_background), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, BlankActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Same parameter layout as Twitter, but with no toast or extra activity afterwards.
     */
    public void sharePostToFacebook(Context context, Post post) {
        Platform.ShareParams sp = new Platform.ShareParams();
        if (post.getAttachedObjectType() == 2
                || post.getAttachedObjectType() == 6) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = NetdiskURLMaker.findPostCoverImage("" + post.getId());
            String show_text = post.getContent();
            sp.setText(show_text + " " + downURL);
            sp.setImageUrl(thumbPath);
        } else if (post.getAttachedObjectType() == 100) {
            String downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            String thumbPath = post.getChannel().getSnapshot();
            String show_text = post.getContent();
            sp.setText(downURL + show_text);
            sp.setImageUrl(thumbPath);
        }
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        facebook.share(sp);
    }
    
    /**
     * Collects URL, cached thumbnail path and content by type, then passes them to the system
     * chooser; for any type other than 2, 6 or 100 the switch matches no case and nothing is
     * shared.
     */
    public void sharePostToSystem(Context context, Post post) {
        String downURL = null;
        String thumbPath = null;
        String show_text = null;
        if (post.getAttachedObjectType() == 2
                || post.getAttachedObjectType() == 6) {
            downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            thumbPath = this.getPostThumbCachePath(post);
            show_text = post.getContent();
        } else if (post.getAttachedObjectType() == 100) {
            downURL = CloudDefine.getPublicPostUrl("" + post.getId());
            thumbPath = GoproDrawableFileCache.getFileCachePath(post.getChannel().getSnapshot());
            show_text = post.getContent();
        }
        // Only type 6 passes its cached cover image; types 2 and 100 share text only, as "URL
        // content", e.g. "U hi".
        switch (post.getAttachedObjectType()) {
        case 2:
        case 100: {
            this._systemShare(context, downURL + " " + show_text, null);
        }

            break;
        case 6: {
            this._systemShare(context, downURL + " " + show_text, thumbPath);
        }
            break;
        }
    }
    
    /**
     * Resolves the post's cover image URL from its id, then maps that URL to its path in the local
     * drawable file cache.
     */
    private String getPostThumbCachePath(Post post) {
        return GoproDrawableFileCache.getFileCachePath(NetdiskURLMaker.findPostCoverImage("" + post.getId()));
    }
    
    private void _systemShare(Context context, String shareContent, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*"); // 纯文本

        // Null or empty paths skip the image entirely and the share carries only subject and text.
        if (imgPath != null && !imgPath.equals("")) {
            File imageFile = new File(imgPath);
            if (imageFile != null
                    && imageFile.exists()
                    && imageFile.isFile()) {

                // Every image share reuses the same fixed file name shareImg.jpg in the public
                // Downloads directory.
                File sharedImageFile = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/shareImg.jpg");
                // renameTo moves the file, so after success the cached copy no longer exists at
                // imgPath; if the move fails the intent silently stays text-only.
                if (imageFile.renameTo(sharedImageFile)) {
                    intent.setType("image/*");
                    Uri imageUri = Uri.fromFile(sharedImageFile);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
            }
        } else {
            intent.setType("text/*");
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; the grant
        // flags apply to the attached file URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent,
                context.getString(com.perfectmemory.camera.R.string.choose_share_app)));
    }
    
    /**
     * wifidirect 图片分享朋友圈专用
     * @param link
     * @param platform
     * @param platformActionListener
     */
    public void shareWifiDirectMomentsToPlatForm(Context context, String link, String platform, PlatformActionListener platformActionListener) {
        // Shares a single cached image for the given link URL; for platforms other than WeChat,
        // WeChat Moments, QZone and Weibo only the empty title and text are set.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("");
        sp.setText("");
        // The link is treated as an image URL and mapped to its file in the drawable cache; the
        // result is used as a path for every platform branch.
        String fileCachePath = GoproDrawableFileCache.getFileCachePath(link);
        if(platform.equals(WechatMoments.NAME) || platform.equals(Wechat.NAME)){
            sp.setShareType(2);
            sp.setImagePath(fileCachePath);
        }else if(platform.equals(QZone.NAME)){
            sp.setTitle("http://www.lumivo.example");
            sp.setTitleUrl("http://www.lumivo.example"); //网友点进链接后，可以看到分享的详情
            sp.setText("http://www.lumivo.example");
            sp.setImageUrl(fileCachePath);
            sp.setImagePath(fileCachePath);
            sp.setSite(fileCachePath);
            sp.setSiteUrl("http://www.lumivo.example");
        }else if(platform.equals(SinaWeibo.NAME)){
            sp.setText("");
            sp.setImagePath(fileCachePath);
        }
        
        // Unlike the other methods, outcome callbacks go to the listener the caller supplied.
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        plat.share(sp);
    }
    
    /**
     * Shares an invitation link with fixed Chinese title and text; the image is the logged-in
     * user's public head portrait URL, so a login must exist before calling.
     */
    public void shareLinkToPlatForm(Context context, String link, String platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        String headUri = HeadPortraitUtil.getPublicURL(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()+"","");
        sp.setTitle("快来注册抽奖了！");
        sp.setText("赶快点击注册并下载Lumivo App看酷炫视频抽惊喜大奖咯");
        // WeChat and Moments use share type 4 with the link as the URL; other platforms outside
        // these three branches get only the fixed title and text.
        if(platform.equals(WechatMoments.NAME) || platform.equals(Wechat.NAME)){
            sp.setShareType(4);
            sp.setImageUrl(headUri);
            sp.setUrl(link);
        }else if(platform.equals(QZone.NAME)){
            sp.setTitleUrl(link); //网友点进链接后，可以看到分享的详情
            sp.setImageUrl(headUri);
            sp.setSite(context.getString(R.string.app_name));
            sp.setSiteUrl("http://www.lumivo.example");
        }else if(platform.equals(SinaWeibo.NAME)){
            // Weibo has no separate link field here, so the link is appended to the text after a
            // newline.
            sp.setText("赶快点击注册并下载Lumivo App看酷炫视频抽惊喜大奖咯\n" + link);
            sp.setImageUrl(headUri);
        }
        
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        plat.share(sp);
    }
    
    /**
     * Same as the fixed-text overload, but with caller-supplied description des used as text, as
     * the WeChat title, and on Weibo as "des\nlink".
     */
    public void shareLinkToPlatForm(Context context, String link, String des, String platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        String headUri = HeadPortraitUtil.getPublicURL(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId()+"","");
        // Title defaults to empty; only the WeChat branch overrides it with des.
        sp.setTitle("");
        sp.setText(des);
        if(platform.equals(WechatMoments.NAME) || platform.equals(Wechat.NAME)){
            sp.setTitle(des);
            sp.setText(des);
            sp.setShareType(4);
            sp.setImageUrl(headUri);
            sp.setUrl(link);
        }else if(platform.equals(QZone.NAME)){
            sp.setTitleUrl(link); //网友点进链接后，可以看到分享的详情
            sp.setImageUrl(headUri);
            sp.setSite(context.getString(R.string.app_name));
            sp.setSiteUrl("http://www.lumivo.example");
        }else if(platform.equals(SinaWeibo.NAME)){
            sp.setText(des + "\n" + link);
            sp.setImageUrl(headUri);
        }
        
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        plat.share(sp);
    }
    
    /**
     * Like the des overload, but the image comes from a netdisk thumbnail path instead of the
     * user's head portrait.
     */
    public void shareLinkToPlatForm1(Context context, String link, String thumbnailUrl, String des, String platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // The image URL is plain concatenation of the netdisk host and thumbnailUrl, so
        // thumbnailUrl must be a path that joins correctly onto that host string.
        String headUri = CloudDefine.getNetdiskHost() + thumbnailUrl;
        sp.setTitle("");
        sp.setText(des);
        if(platform.equals(WechatMoments.NAME) || platform.equals(Wechat.NAME)){
            sp.setTitle(des);
            sp.setText(des);
            sp.setShareType(4);
            sp.setImageUrl(headUri);
            sp.setUrl(link);
        }else if(platform.equals(QZone.NAME)){
            sp.setTitleUrl(link); //网友点进链接后，可以看到分享的详情
            sp.setImageUrl(headUri);
            sp.setSite(context.getString(R.string.app_name));
            sp.setSiteUrl("http://www.lumivo.example");
        }else if(platform.equals(SinaWeibo.NAME)){
            sp.setText(des + "\n" + link);
            sp.setImageUrl(headUri);
        }
        
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
        plat.share(sp);
    }
}
