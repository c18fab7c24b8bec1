/*
 * Holds media details for a post, parsed once from a JSON object: height, width, duration, byte
 * size, a download hash with its expiry string, a list of thumbnail entries and a list of
 * VideoMeta entries. The constructor copies each scalar through the JSONObjectHelper getters and
 * builds each list by wrapping each array element in its own type. getBiggestThumbnail then scans
 * the thumbnail list built here. The class is Serializable with a fixed serialVersionUID, so its
 * field set is part of its stored form.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostExtraData extends JSONObjectHelper implements Serializable {
    
    /**
     * Fixed so stored instances stay readable while the fields are unchanged; changing it makes
     * earlier stored forms fail to load.
     */
    private static final long serialVersionUID = -4500933355310336788L;
    
    private int mediaHeight;
    private int mediaWidth;
    private long fileSize;
    private int mediaDuration;
    private String downloadHash;
    private String downloadExpire;
    private List<thumbnail> thumbnailList;
    private List<VideoMeta> alernativeVideoSpec;

    /**
     * With a null obj nothing is read: the ints and the long stay 0, and the strings and both
     * lists stay null.
     */
    public PostExtraData(JSONObject obj) {
        super();
        if(obj != null) {
            // Height and width are looked up under the keys exactly as spelled here, meidaHeight
            // and meidaWidth.
            this.mediaHeight = getInt(obj, "meidaHeight",0);
            
            this.fileSize = getLong(obj, "fileSize",0);
            
            this.mediaWidth = getInt(obj, "meidaWidth",0);
            
            this.mediaDuration = getInt(obj, "mediaDuration",0);
            
            this.downloadExpire = getString(obj, "downloadExpire");
            
            this.downloadHash = getString(obj, "downloadHash");
            
            JSONArray jsonArr = getJSonArray(obj,"thumbnailList");
            
            // Created even when the array is absent, so for a non-null obj the list is empty
            // rather than null.
            this.thumbnailList = new ArrayList<thumbnail>();
            if(jsonArr != null)
                for (int i = 0; i < jsonArr.length(); i++) {
                    // An element that getJSONObject rejects is logged and skipped, so the list can
                    // be shorter than the array: three elements with the middle one not an object
                    // give two thumbnails.
                    try {
                        this.thumbnailList.add(new thumbnail(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            
            // The same variable is reused for the second array, read from the key
            // alernativeVideoSpec as spelled.
            jsonArr = getJSonArray(obj,"alernativeVideoSpec");
            this.alernativeVideoSpec = new ArrayList<VideoMeta>();
            if(jsonArr != null)
                for (int i = 0; i < jsonArr.length(); i++) {
                    try {
                        this.alernativeVideoSpec.add(new VideoMeta(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
    
    /**
     * Returns the thumbnail with the largest getType(); the comparison is strict, so ties keep the
     * first one seen, and an empty list gives null. With types 1, 3, 3, 2 the first entry of type
     * 3 is returned. A type of -1 or lower never beats the starting value, so a list holding only
     * such entries also gives null.
     */
    public thumbnail getBiggestThumbnail() {
        int biggestSize=-1;
        thumbnail biggestThumbnail=null;
        for(thumbnail th : this.thumbnailList){
            if(th.getType() > biggestSize) {
                biggestSize = th.getType();
                biggestThumbnail = th;
            }
        }
        return biggestThumbnail;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setDownloadHash(String downloadHash) {
        this.downloadHash = downloadHash;
    }

    public void setDownloadExpire(String downloadExpire) {
        this.downloadExpire = downloadExpire;
    }

    public String getDownloadHash() {
        return downloadHash;
    }

    public String getDownloadExpire() {
        return downloadExpire;
    }

    public List<thumbnail> getThumbnailList() {
        return thumbnailList;
    }

    public void setThumbnailList(List<thumbnail> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }

    public List<VideoMeta> getAlernativeVideoSpec() {
        return alernativeVideoSpec;
    }

    public void setAlernativeVideoSpec(List<VideoMeta> alernativeVideoSpec) {
        this.alernativeVideoSpec = alernativeVideoSpec;
    }

}
