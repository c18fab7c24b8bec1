/*
 * Turns many kinds of video source into calls on the base bar's _playVideo and _standByVideo:
 * posts, netdisk files, camera files, URLs and local paths. For posts and netdisk files it sets
 * the name, path, post id and a default VideoRes first, because the load helpers read those
 * fields. It then builds one VideoRes per alternative spec, and falls back to the single default
 * when there are none. Camera, URL and local sources pass only a name and a path.
 */
package com.welvirix.bar;

import android.app.Activity;

import com.welvirix.model.VideoRes;
import com.midenor.boss.model.CamFile;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.VideoMeta;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerBar extends VideoPlayerBaseBar {
    private long mPostId;
    private String mVideoName;
    private String mVideoPath;
    private VideoRes mDefaultVideoRes;
    private static final String TAG = "VideoPlayerBar";
    /**
     * Handles an async spec lookup. A retCode of 1 builds the VideoRes list and plays it; any
     * other code shows the loading_fail hint.
     */
    private NetDiskController.OnFindAlerVideoSpecListener mOnFindAlerVideoSpecListener = new NetDiskController.OnFindAlerVideoSpecListener() {
        @Override
        public void onFindAlerVideoSpec(int retCode, ArrayList<VideoMeta> videoresList) {
            if (retCode == 1) {
                loadVideoResAndPlay(videoresList);
            } else {
                popupHint(R.string.loading_fail);
            }
        }
    };

    public VideoPlayerBar(Activity activity) {
        super(activity);
    }

    public VideoPlayerBar(Activity activity, int startType) {
        super(activity, startType);
    }

    /**
     * Relies on mVideoPath, mDefaultVideoRes, mVideoName and mPostId being set beforehand. For
     * example, two specs give two VideoRes entries and leave out the default, while a null or
     * empty list gives only the default.
     */
    private void loadVideoResAndPlay(List<VideoMeta> videoresList) {
        ArrayList<VideoRes> videoResList = new ArrayList<VideoRes>();
        if (videoresList != null && videoresList.size() != 0) {
            for (VideoMeta AlerVideoSpec : videoresList) {
                videoResList.add(VideoRes.parseVideoRes(mVideoPath, AlerVideoSpec));
            }
        } else {
            videoResList.add(mDefaultVideoRes);
        }
        _playVideo(mVideoName, mVideoPath, mPostId, videoResList);
    }

    /**
     * Builds the list the same way as loadVideoResAndPlay, but hands it to _standByVideo so the
     * video is prepared without starting.
     */
    private void loadVideoResAndStandBy(List<VideoMeta> videoresList) {
        ArrayList<VideoRes> videoResList = new ArrayList<VideoRes>();
        if (videoresList != null && videoresList.size() != 0) {
            for (VideoMeta AlerVideoSpec : videoresList) {
                videoResList.add(VideoRes.parseVideoRes(mVideoPath, AlerVideoSpec));
            }
        } else {
            videoResList.add(mDefaultVideoRes);
        }


        _standByVideo(mVideoName, mVideoPath, mPostId, videoResList);
    }

    @Override
    public void standbyVideo(Post file) {
        // The cover image URL comes from the post id, and the same URL is passed for both
        // standby-shot arguments.
        String bgISRC = NetdiskURLMaker.findPostCoverImage(file.getId() + "");
        setStandByShot(bgISRC, bgISRC);

        mPostInfo = file;
        mPostId = file.getId();
        // Posts carry no display name, so the name is left empty. The stream URL comes from the
        // post's attached object reference id.
        mVideoName = "";
        mVideoPath = NetdiskURLMaker.getPublicFileUrl(file.getAttachedObjectReferenceId());
        // The default resolution id comes from the post's media width and height, and it is used
        // only when no alternative spec is listed.
        mDefaultVideoRes = new VideoRes(mVideoPath, VideoRes.calVideoResId(file.getExtraData().getMediaWidth(), file.getExtraData().getMediaHeight()));
        List<VideoMeta> res = file.getExtraData().getAlernativeVideoSpec();
        loadVideoResAndStandBy(res);
    }

    @Override
    public void playVideo(Post feedInfo) {
        String bgISRC = NetdiskURLMaker.findPostCoverImage(feedInfo.getId() + "");
        setStandByShot(bgISRC, bgISRC);

        mPostId = feedInfo.getId();
        mPostInfo = feedInfo;
        mVideoName = "";
        mVideoPath = NetdiskURLMaker.getPublicFileUrl(feedInfo.getAttachedObjectReferenceId());
        mDefaultVideoRes = new VideoRes(mVideoPath, VideoRes.calVideoResId(feedInfo.getExtraData().getMediaWidth(), feedInfo.getExtraData().getMediaHeight()));
        List<VideoMeta> res = feedInfo.getExtraData().getAlernativeVideoSpec();
        loadVideoResAndPlay(res);
    }

    //播放网盘视频
    public void playVideo(NetdiskFile fileinfo) {
        // Leaves standby mode before setting fields, because this path plays at once.
        setStandbyUi(false);
        mVideoName = fileinfo.getName();
        mVideoPath = fileinfo.getDownloadUrl();
        mDefaultVideoRes = new VideoRes(mVideoPath, VideoRes.calVideoResId(fileinfo.getMediaWidth(), fileinfo.getMediaHeight()));
        List<VideoMeta> res = fileinfo.getAlernativeVideoSpecList();
        loadVideoResAndPlay(res);
    }

    //播放相机视频
    public void playVideo(HTMLFile file) {
        setStandbyUi(false);
        mVideoName = file.getName();
        // Uses the small file URL unless StringUtil.isNon flags it; in that case the big file URL
        // is used.
        if (!StringUtil.isNon(file.getSamllFileUrl())) {
            mVideoPath = file.getSamllFileUrl();
        } else {
            mVideoPath = file.getBigFileUrl();
        }
        _playVideo(mVideoName, mVideoPath);
    }

    //播放相机视频
    public void playVideo(CamFile file) {
        setStandbyUi(false);
        mVideoName = file.getName();
        mVideoPath = file.getPath();
        _playVideo(mVideoName, mVideoPath);
    }

    //播放网络视频
    public void playVideo(String videoname, String videoUrl) {
        setStandbyUi(false);
        _playVideo(videoname, videoUrl);
    }


    //本地视频播放
    public void playVideo(String localFilePath) {
        // Plays only when the path names an existing regular file. A missing file or a directory
        // does nothing and shows no hint.
        setStandbyUi(false);
        File file = new File(localFilePath);
        if (file.exists() && file.isFile()) {
            _playVideo(file.getName(), localFilePath);
        }
    }

    @Override
    public void addDanmuComment(String name) {
        addDanmaKuShowTextAndImage(name);

    }

    @Override
    public void danmuSwitcher(boolean open) {
        setDanmaVisible(open);
    }

    @Override
    public void onCommentSuccess(long cmStamp) {
        // Stores the timestamp of the successful comment as the last comment id.
        setLastCommentId(cmStamp);
    }

}
