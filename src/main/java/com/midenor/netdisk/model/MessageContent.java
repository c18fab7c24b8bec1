/*
 * Holds the fields of one message payload, parsed from a JSON string and marked as ORMLite
 * columns. The constructor hands the string to JSONObjectHelper2 and then fills every field except
 * registering_uid through that helper's typed getters, each called with a fallback value. File,
 * camera, registration, social post/comment/reply/favourite and PK challenge fields all share this
 * one flat object, and which of them carry data depends on the kind of message. NetdiskMsg builds
 * one from its stored content string and reads it in getMainlyUserId to pick the user a message is
 * about.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper2;
import com.j256.ormlite.field.DatabaseField;

public class MessageContent extends JSONObjectHelper2 {
	/**
	 * The constructor does not read this field, so it stays 0 until setRegistering_uid is called;
	 * it is a long, unlike registered_uid, which is an int.
	 */
	@DatabaseField
	public long registering_uid;
	
	@DatabaseField
	public String fileId;
	@DatabaseField
	public String fileName;
	@DatabaseField
	public int status;
	@DatabaseField
	public String cameraId;
	@DatabaseField
	public String cameraName;
	@DatabaseField
	public int cause;
	@DatabaseField
	public String registered_username;
	@DatabaseField
	public int registered_uid;
	
	/**
	 * The post, comment and reply ids are boxed Long, so besides the -1 fallback the constructor
	 * writes, a setter can store null, which callers must check for before unboxing.
	 */
	@DatabaseField
	public Long postId;
	@DatabaseField
	public Long commentId;
	@DatabaseField
	public int commenterId;
	@DatabaseField
	public String commenterName;
	@DatabaseField
	public Long replyCommentId;
	@DatabaseField
	public int replierId;
	@DatabaseField
	public String replierName;
	@DatabaseField
	public int favouriteMarkerId;
	@DatabaseField
	public String favouriteMarkerName;
	@DatabaseField
	public int userId;
	@DatabaseField
	public String username;
	@DatabaseField
	public String postWriterName;
	@DatabaseField
	public int postWriterId;
	@DatabaseField
	public String registering_username;
	@DatabaseField
	public String remoteSiteName;
	@DatabaseField
	public String title;//相册名
	@DatabaseField
	public int errorCode;
	
    /**
     * The PK challenge fields below come from the same payload; their ids use 0 as the fallback,
     * not the -1 used for the social ids above.
     */
    @DatabaseField
    public Long pkEventId;

    @DatabaseField
    public Long initiatorUserId;

    @DatabaseField
    public String initiatorUsername;

    @DatabaseField
    public Long winnerUserId;

    @DatabaseField
    public String winnerUsername;

    @DatabaseField
    public Long loserUserId;

    @DatabaseField
    public String loserUsername;

    @DatabaseField
    public int winnerRewardPoint;

    @DatabaseField
    public int targetUserId;

    @DatabaseField
    public String targetUsername;

	/**
	 * Every getter call reads from the JSON held by the superclass, so super(jsonStr) must run
	 * before any field is filled, which Java enforces by requiring it first.
	 */
	public MessageContent(String jsonStr) {
		super(jsonStr);
		fileId = getString("fileId");
		fileName = getString("fileName");
		status = getInt("status", 0);
		cameraId = getString("cameraId");
		cameraName = getString("cameraName");
		cause = getInt("cause", 0);
		registered_username = getString("registered_username");
		registered_uid = getInt("registered_uid", 0);
		
		// -1 is passed as the fallback for the post, comment, reply and favourite-marker ids,
		// whereas userId, postWriterId and the PK ids use 0, so code testing for a missing value
		// must compare each group against its own sentinel.
		postId = getLong("postId", (long) -1);
		commentId = getLong("commentId", (long) -1);
		commenterId = getInt("commenterId", -1);
		commenterName = getString("commenterName");
		replyCommentId = getLong("replyCommentId", (long) -1);
		replierId = getInt("replierId", -1);
		replierName = getString("replierName");
		favouriteMarkerId = getInt("favouriteMarkerId", -1);
		favouriteMarkerName = getString("favouriteMarkerName");
		userId = getInt("userId", 0);
		username = getString("username");
		postWriterName = getString("postWriterName");
		postWriterId = getInt("postWriterId", 0);
		registering_username = getString("registering_username");
		remoteSiteName = getString("remoteSiteName");
		title = getString("title");
		errorCode = getInt("errorCode", 0);
        // The (long) casts make the fallback a long, so the getLong overload with a long default
        // is chosen; its result is then boxed into the Long field.
        pkEventId = getLong("pkEventId", (long)0);
        initiatorUserId = getLong("initiatorUserId", (long)0);
        initiatorUsername = getString("initiatorUsername");
        winnerUserId = getLong("winnerUserId", (long)0);
        winnerUsername = getString("winnerUsername");
        loserUserId = getLong("loserUserId", (long)0);
        loserUsername = getString("loserUsername");
        // winnerRewardPoint and targetUserId are plain ints even though the other PK user ids are
        // Long, which is why getMainlyUserId mixes int and long values.
        winnerRewardPoint = getInt("winnerRewardPoint", 0);
        targetUserId = getInt("targetUserId", 0);
        targetUsername = getString("targetUsername");
	}

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatus() {
        return status;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public int getCause() {
        return cause;
    }

    public String getRegistered_username() {
        return registered_username;
    }

    public int getRegistered_uid() {
        return registered_uid;
    }

    public Long getPostId() {
        return postId;
    }

    public Long getCommentId() {
        return commentId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public int getCommenterId() {
        return commenterId;
    }

    public Long getReplyCommentId() {
        return replyCommentId;
    }

    public int getReplierId() {
        return replierId;
    }

    public String getReplierName() {
        return replierName;
    }

    public int getFavouriteMarkerId() {
        return favouriteMarkerId;
    }

    public String getFavouriteMarkerName() {
        return favouriteMarkerName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPostWriterName() {
        return postWriterName;
    }
    public int getPostWriterId() {
        return postWriterId;
    }

    public String getRegistering_username() {
        return registering_username;
    }

    public long getRegistering_uid() {
        return registering_uid;
    }

    public String getRemoteSiteName() {
        return remoteSiteName;
    }

    public String getTitle() {
        return title;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Unlike getInitiatorUserId, this getter and the winner and loser id getters return the boxed
     * Long, so a null stored by a setter passes through to the caller.
     */
    public Long getPkEventId() {
        return pkEventId;
    }

    /**
     * Returns a primitive long by unboxing the Long field, so it throws NullPointerException if
     * setInitiatorUserId was given null; getMainlyUserId calls this getter for PK messages.
     */
    public long getInitiatorUserId() {
        return initiatorUserId;
    }

    public String getInitiatorUsername() {
        return initiatorUsername;
    }

    public Long getWinnerUserId() {
        return winnerUserId;
    }

    public String getWinnerUsername() {
        return winnerUsername;
    }

    public Long getLoserUserId() {
        return loserUserId;
    }

    public String getLoserUsername() {
        return loserUsername;
    }

    public int getWinnerRewardPoint() {
        return winnerRewardPoint;
    }
    public int getTargetUserId() {
        return targetUserId;
    }
    public String getTargetUsername() {
        return targetUsername;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public void setRegistered_username(String registered_username) {
        this.registered_username = registered_username;
    }

    public void setRegistered_uid(int registered_uid) {
        this.registered_uid = registered_uid;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public void setCommenterId(int commenterId) {
        this.commenterId = commenterId;
    }

    public void setReplyCommentId(Long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setReplierId(int replierId) {
        this.replierId = replierId;
    }

    public void setReplierName(String replierName) {
        this.replierName = replierName;
    }

    public void setFavouriteMarkerId(int favouriteMarkerId) {
        this.favouriteMarkerId = favouriteMarkerId;
    }

    public void setFavouriteMarkerName(String favouriteMarkerName) {
        this.favouriteMarkerName = favouriteMarkerName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPostWriterName(String postWriterName) {
        this.postWriterName = postWriterName;
    }

    public void setPostWriterId(int postWriterId) {
        this.postWriterId = postWriterId;
    }

    public void setRegistering_username(String registering_username) {
        this.registering_username = registering_username;
    }

    /**
     * Takes an int and widens it into the long field, so ids beyond the int range cannot be set
     * through this method.
     */
    public void setRegistering_uid(int registering_uid) {
        this.registering_uid = registering_uid;
    }

    public void setRemoteSiteName(String remoteSiteName) {
        this.remoteSiteName = remoteSiteName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public void setPkEventId(Long pkEventId) {
        this.pkEventId = pkEventId;
    }
    /**
     * May store null; see getInitiatorUserId for what happens when it is read back.
     */
    public void setInitiatorUserId(Long initiatorUserId) {
        this.initiatorUserId = initiatorUserId;
    }
    public void setInitiatorUsername(String initiatorUsername) {
        this.initiatorUsername = initiatorUsername;
    }
    public void setWinnerUserId(Long winnerUserId) {
        this.winnerUserId = winnerUserId;
    }
    public void setWinnerUsername(String winnerUsername) {
        this.winnerUsername = winnerUsername;
    }
    public void setLoserUserId(Long loserUserId) {
        this.loserUserId = loserUserId;
    }
    public void setLoserUsername(String loserUsername) {
        this.loserUsername = loserUsername;
    }
    public void setWinnerRewardPoint(int winnerRewardPoint) {
        this.winnerRewardPoint = winnerRewardPoint;
    }
    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }
    public void setTargetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
    }
}
