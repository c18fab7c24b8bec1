/*
 * Represents one shared file entry parsed from a JSON object: name, extension, size, category,
 * owner details, feedback, view and comment counts, creation time and media duration. The
 * constructor reads each field from the key of the same name, except thumbnailURL, which comes
 * from pic2Url. Two getters compute a value instead of only returning the field. getFileUrl builds
 * a download path from fileId when no URL was stored, and getThumbnailURL derives a thumbnail
 * address from the stored file URL when no thumbnail was stored. Setters overwrite fields one at a
 * time, and nothing keeps related pairs such as size and size text in step.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class PublicFile extends JSONObjectHelper  {

    private String fileExt;
    private int categoryId;
    private String fileName;
    private long fileSize;
    /**
     * Null means no thumbnail address was supplied, and getThumbnailURL then derives one rather
     * than returning null.
     */
    private String thumbnailURL;
    private String fileUrl;
    private String description;
    /**
     * Display text stored apart from fileSize; neither value is ever computed from the other, so a
     * setter that changes one leaves the other as it was.
     */
    private String humanReadableFileSize;
    private int positiveFeedbackCount;
    private int negativeFeedbackCount;
    private int viewCount;
    private long createTimeStamp;
    /**
     * Stored beside createTimeStamp as separate text; the two are not converted into each other
     * here.
     */
    private String createTimeString;
    private int ownerUserId;
    private String ownerNickName;
    private String ownerEmail;
    private String ownerUsername;
    private int commentCount;
    private int mediaDuration = 0;

    private String fullFileName;
    private int fileId;
    
    /**
     * The obj is passed to the helper getters with no null check of its own, unlike PostExtraData.
     */
    public PublicFile(JSONObject obj) {
        thumbnailURL = null;
        this.fileExt = getString(obj,"fileExt");
        this.categoryId = getInt(obj,"categoryId",0);
        this.fileName = getString(obj,"fileName");
        this.fileSize = getLong(obj,"fileSize",0);
        this.fileUrl = getString(obj,"fileUrl");
        this.description = getString(obj,"description");
        this.humanReadableFileSize = getString(obj,"humanReadableFileSize");
        this.positiveFeedbackCount = getInt(obj,"positiveFeedbackCount",0);
        this.negativeFeedbackCount = getInt(obj,"negativeFeedbackCount",0);
        this.viewCount = getInt(obj,"viewCount",0);
        this.createTimeStamp = getLong(obj,"createTimeStamp",0);
        this.ownerUserId = getInt(obj,"ownerUserId",0);
        this.ownerNickName = getString(obj,"ownerNickName");
        this.ownerEmail = getString(obj,"ownerEmail");
        this.ownerUsername = getString(obj,"ownerUsername");
        this.fullFileName = getString(obj,"fullFileName");
        this.fileId = getInt(obj,"fileId",0);
        this.createTimeString = getString(obj,"createTimeString");
        this.commentCount = getInt(obj,"commentCount",0);
        // Replaces the null set at the start, so after construction the thumbnail address comes
        // only from pic2Url.
        thumbnailURL = getString(obj,"pic2Url");
        mediaDuration = getInt(obj, "mediaDuration", 0);
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFullFileName() {
        return fullFileName;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getThumbnailURL() {
        // The fallback uses the raw fileUrl field, not getFileUrl, and appends a thumbnail query
        // parameter: a fileUrl of /d?id=7 gives /d?id=7&thumbnailType=1.
        return thumbnailURL == null ? fileUrl + "&thumbnailType=1": thumbnailURL;
    }

    /**
     * Passing null brings back the derived fallback in getThumbnailURL.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailURL = thumbnailUrl;
    }

    public String getFileUrl() {
        // With no stored URL, the path is built from fileId: fileId 42 gives
        // /iface/downloadOpen?fileId=42. A fileId left at 0 still gives a path, ending in
        // fileId=0.
        return fileUrl != null ? fileUrl : "/iface/downloadOpen?fileId="+fileId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHumanReadableFileSize() {
        return humanReadableFileSize;
    }

    public void setHumanReadableFileSize(String humanReadableFileSize) {
        this.humanReadableFileSize = humanReadableFileSize;
    }

    public int getPositiveFeedbackCount() {
        return positiveFeedbackCount;
    }

    public void setPositiveFeedbackCount(int positiveFeedbackCount) {
        this.positiveFeedbackCount = positiveFeedbackCount;
    }

    public int getNegativeFeedbackCount() {
        return negativeFeedbackCount;
    }

    public void setNegativeFeedbackCount(int negativeFeedbackCount) {
        this.negativeFeedbackCount = negativeFeedbackCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public String getCreateTimeString() {
        return createTimeString;
    }

    public void setCreateTimeString(String createTimeString) {
        this.createTimeString = createTimeString;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public void setOwnerNickName(String ownerNickName) {
        this.ownerNickName = ownerNickName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }


    public int getMediaDuration() {
        return mediaDuration;
    }


    public void setMediaDuration(int mediaDuration) {
        this.mediaDuration = mediaDuration;
    }
    
}
