package com.welvirix.Fragment;

import android.net.Uri;

import com.midenor.cloud.model.CloudCamListItem;

public class CacheIdUtil {
    /**
     * The cache id is the snapshot URL with its time parameter rounded down. The URL is used
     * unchanged when that parameter is absent or empty.
     */
    public static String getCloudCamShotCacheId(CloudCamListItem postInfo) {
        Uri snapshotUri = Uri.parse(postInfo.getSnapshot());
        String cacheId = null;
        String cutStr = snapshotUri.getQueryParameter("snaptshot");
        if (cutStr != null && cutStr.length() > 0) {
            // round the snapshot time down to a multiple of 256 so close snapshots share one cache id
            long newCutTime = (Long.parseLong(cutStr) >> 8) << 8;
            // replace swaps every occurrence of that digit string in the URL, not only the
            // parameter.
            cacheId = postInfo.getSnapshot().replace(cutStr, "" + newCutTime);
        } else {
            cacheId = postInfo.getSnapshot();
        }
        return cacheId;
    }
}
