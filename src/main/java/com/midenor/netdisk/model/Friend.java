package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Friend ID and User ID is same thing. that meant they are user object.
 */

public class Friend extends JSONObjectHelper implements Serializable {

    /**
     * Kept fixed so that serialized Friend objects stay readable after the class changes. Altering
     * it makes previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5528129591959752979L;

    /**
     * FRIEND_NORMAL and FRIEND_SPECIAL are the two values held in isSpecial.
     */
    public static final int FRIEND_NORMAL = 0;
    /**
     * Special Contact, STAR
     */
    public static final int FRIEND_SPECIAL = 1;


    /**
     * This is -1 after JSON parsing when "id" is absent, but 0 from the no-arg constructor.
     */
    private int id; // userId
    private String username;
    /**
     * nickname, remark, friendGroupId, friendGroupName and isMutual have no setters, so they keep
     * whatever the JSON constructor read.
     */
    private String nickname;
    private String remark;
    private long friendGroupId;
    private String friendGroupName;
    private int isMutual;                   //0-not mutual，1-mutual
    private int isSpecial;                  //0-normal，1-specail，none is normal
    /**
     * Unlike isMutual and isSpecial, which are 0/1 ints, this is read as a JSON boolean and
     * defaults to false.
     */
    private boolean isMyFriend;

    private int friendsCount;
    private int followersCount;

    private long lastPostId;
    private String lastPostTitle;
    private String lastPostContent;
    private String avatarPicHash;                   //each user prove a specifice avatar as their PIC.

    /**
     * The field initializer and the JSON default are both 0, so position is 0 (无认证) whichever
     * constructor is used.
     */
    private int position = 0;               //每个人的角色0-无认证,1-设计师，2-制作人，3-制作公司，4-主管人员，5-管理人员，6-印刷公司
    private int rank;
    /**
     * An absent or null vip is read as 0, the same as not VIP.
     */
    private int vip;                        //vip, 0-not VIP,1-VIP, in some case, it is null.
    private int kol;                        //Key Opinion Leader


    private int totalPostGotPositiveVotedCount; //所有帖赞数
    private int totalPostGotCommentedCount;     //所有帖评论数
    private int totalPostGotFavouredCount;      //所有帖被珍藏数,已经被收藏次数,真实
    private int totalPostGotViewedCount;        //所有帖被浏览数
    private int totalPostCount;                 //总发帖数
    private int totalRating;                    //总评分

    private int monthlyPostGotFavouredCount;    //每月获得收藏数 虚假
    private int monthlyPostGotCommentedCount;   //每月评论数 虚假
    private int monthlyPostGotPositiveVotedCount;       //本月获得的点赞数
    private int monthlyPostGotViewedCount;    //每月浏览数 虚假
    private int monthlyPostCount;           //每月发帖数 真实
    private int monthlyGotFollowedCount;                 //本月的被关注数
    private int monthlyRating;              //每月评分

    private long createTimeInTimeStamp;


    /**
     * object goes to the helpers without a null check, unlike CoverImage and I18nName. Every
     * number except id defaults to 0, so a 0 count cannot be told apart from an absent key.
     */
    public Friend(JSONObject object) {
        this.id = getInt(object, "id", -1);
        this.username = getString(object, "username");
        this.nickname = getString(object, "nickname");
        this.remark = getString(object, "remark");
        // friendGroupId, lastPostId and createTimeInTimeStamp are read as longs. The other numbers
        // are read as ints.
        this.friendGroupId = getLong(object, "friendGroupId", 0);
        this.friendGroupName = getString(object, "friendGroupName");
        this.isMutual = getInt(object, "isMutual", 0);
        this.isSpecial = getInt(object, "isSpecial", 0);
        this.isMyFriend = getBoolean(object, "isMyFriend", false);
        this.friendsCount = getInt(object, "friendsCount", 0);
        this.followersCount = getInt(object, "followersCount", 0);

        this.lastPostId = getLong(object, "lastPostId", 0);
        this.lastPostTitle = getString(object, "lastPostTitle");
        this.lastPostContent = getString(object, "lastPostContent");

        this.position = getInt(object, "position", 0);
        this.rank = getInt(object, "rank", 0);
        this.vip = getInt(object, "vip", 0);
        this.kol = getInt(object, "kol", 0);
        this.totalPostGotPositiveVotedCount = getInt(object, "totalPostGotPositiveVotedCount", 0);
        this.totalPostGotCommentedCount = getInt(object, "totalPostGotCommentedCount", 0);
        this.totalPostGotFavouredCount = getInt(object, "totalPostGotFavouredCount", 0);
        this.totalPostGotViewedCount = getInt(object, "totalPostGotViewedCount", 0);
        this.totalPostCount = getInt(object, "totalPostCount", 0);
        this.totalRating = getInt(object, "totalRating", 0);

        this.monthlyPostGotPositiveVotedCount = getInt(object, "monthlyPostGotPositiveVotedCount", 0);
        this.monthlyPostGotFavouredCount = getInt(object, "monthlyPostGotFavouredCount", 0);
        this.monthlyPostGotCommentedCount = getInt(object, "monthlyPostGotCommentedCount", 0);
        this.monthlyGotFollowedCount = getInt(object, "monthlyGotFollowedCount", 0);
        this.monthlyPostGotViewedCount = getInt(object, "monthlyPostGotViewedCount", 0);
        this.monthlyPostCount = getInt(object, "monthlyPostCount", 0);
        this.monthlyRating = getInt(object, "monthlyRating", 0);

        this.createTimeInTimeStamp = getLong(object, "createTimeInTimeStamp", 0);
        this.avatarPicHash = getString(object, "avatarPicHash");
    }

    /**
     * Leaves every field at its Java default. id is 0 here rather than -1, all strings are null
     * and isMyFriend is false.
     */
    public Friend() {
    }

    /**
     * @return the vip
     */
    public int getVip() {
        return vip;
    }

    /**
     * @param vip the vip to set
     */
    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * @return the kol
     */
    public int getKol() {
        return kol;
    }

    /**
     * @param kol the kol to set
     */
    public void setKol(int kol) {
        this.kol = kol;
    }


    /**
     * @return the userid
     */
    public int getId() {
        return id;
    }

    /**
     * @param userid the userid to set
     */
    public void setId(int userid) {
        this.id = userid;
    }


    /**
     * The accessors are spelled UserName while the field and the JSON key are "username". Keep
     * this in mind when matching by name.
     */
    public void setUserName(String value) {
        this.username = value;
    }

    public String getUserName() {
        return this.username;
    }


    public String getNickname() {
        return this.nickname;
    }


    public String getRemark() {
        return this.remark;
    }


    public long getFriendGroupId() {
        return this.friendGroupId;
    }


    public String getFriendGroupName() {
        return this.friendGroupName;
    }


    public int getIsMutual() {
        return this.isMutual;
    }


    public int getIsSpecial() {
        return this.isSpecial;
    }

    /**
     * Expects FRIEND_NORMAL or FRIEND_SPECIAL. No other value is checked against them here.
     */
    public void setIsSpecial(int value) {
        this.isSpecial = value;
    }

    /**
     * @return the isMyFriend
     */
    public boolean isMyFriend() {
        return isMyFriend;
    }

    /**
     * @param isMyFriend the isMyFriend to set
     */
    public void setIsMyFriend(boolean isMyFriend) {
        this.isMyFriend = isMyFriend;
    }

    /**
     * @return the friendsCount
     */
    public int getFriendsCount() {
        return friendsCount;
    }

    /**
     * @param friendsCount the friendsCount to set
     */
    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    /**
     * @return the followersCount
     */
    public int getFollowersCount() {
        return followersCount;
    }

    /**
     * @param followersCount the followersCount to set
     */
    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    /**
     * @return the lastPostId
     */
    public long getLastPostId() {
        return lastPostId;
    }

    /**
     * @param lastPostId the lastPostId to set
     */
    public void setLastPostId(long lastPostId) {
        this.lastPostId = lastPostId;
    }

    /**
     * @return the lastPostTitle
     */
    public String getLastPostTitle() {
        return lastPostTitle;
    }

    /**
     * @param lastPostTitle the lastPostTitle to set
     */
    public void setLastPostTitle(String lastPostTitle) {
        this.lastPostTitle = lastPostTitle;
    }

    /**
     * @return the lastPostContent
     */
    public String getLastPostContent() {
        return lastPostContent;
    }

    /**
     * @param lastPostContent the lastPostContent to set
     */
    public void setLastPostContent(String lastPostContent) {
        this.lastPostContent = lastPostContent;
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * @param rank the rank to set
     */
    public void setRank(int rank) {
        this.rank = rank;
    }


    /**
     * @return the totalPostGotPositiveVotedCount
     */
    public int getTotalPostGotPositiveVotedCount() {
        return totalPostGotPositiveVotedCount;
    }

    /**
     * @param totalPostGotPositiveVotedCount the totalPostGotPositiveVotedCount to set
     */
    public void setTotalPostGotPositiveVotedCount(int totalPostGotPositiveVotedCount) {
        this.totalPostGotPositiveVotedCount = totalPostGotPositiveVotedCount;
    }

    /**
     * @return the totalPostGotCommentedCount
     */
    public int getTotalPostGotCommentedCount() {
        return totalPostGotCommentedCount;
    }

    /**
     * @param totalPostGotCommentedCount the totalPostGotCommentedCount to set
     */
    public void setTotalPostGotCommentedCount(int totalPostGotCommentedCount) {
        this.totalPostGotCommentedCount = totalPostGotCommentedCount;
    }

    /**
     * @return the totalPostGotFavouredCount
     */
    public int getTotalPostGotFavouredCount() {
        return totalPostGotFavouredCount;
    }

    /**
     * @param totalPostGotFavouredCount the totalPostGotFavouredCount to set
     */
    public void setTotalPostGotFavouredCount(int totalPostGotFavouredCount) {
        this.totalPostGotFavouredCount = totalPostGotFavouredCount;
    }

    /**
     * @return the totalPostGotViewedCount
     */
    public int getTotalPostGotViewedCount() {
        return totalPostGotViewedCount;
    }

    /**
     * @param totalPostGotViewedCount the totalPostGotViewedCount to set
     */
    public void setTotalPostGotViewedCount(int totalPostGotViewedCount) {
        this.totalPostGotViewedCount = totalPostGotViewedCount;
    }

    /**
     * @return the totalPostCount
     */
    public int getTotalPostCount() {
        return totalPostCount;
    }

    /**
     * @param totalPostCount the totalPostCount to set
     */
    public void setTotalPostCount(int totalPostCount) {
        this.totalPostCount = totalPostCount;
    }


    /**
     * @return the totalRating
     */
    public int getTotalRating() {
        return totalRating;
    }

    /**
     * @param totalRating the totalRating to set
     */
    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }


    /**
     * @return the monthlyPostGotFavouredCount
     */
    public int getMonthlyPostGotFavouredCount() {
        return monthlyPostGotFavouredCount;
    }

    /**
     * @param monthlyPostGotFavouredCount the monthlyPostGotFavouredCount to set
     */
    public void setMonthlyPostGotFavouredCount(int monthlyPostGotFavouredCount) {
        this.monthlyPostGotFavouredCount = monthlyPostGotFavouredCount;
    }

    /**
     * @return the monthlyPostGotCommentedCount
     */
    public int getMonthlyPostGotCommentedCount() {
        return monthlyPostGotCommentedCount;
    }

    /**
     * @param monthlyPostGotCommentedCount the monthlyPostGotCommentedCount to set
     */
    public void setMonthlyPostGotCommentedCount(int monthlyPostGotCommentedCount) {
        this.monthlyPostGotCommentedCount = monthlyPostGotCommentedCount;
    }


    /**
     * @return the monthlyPostGotPositiveVotedCount
     */
    public int getMonthlyPostGotPositiveVotedCount() {
        return monthlyPostGotPositiveVotedCount;
    }

    /**
     * @param monthlyPostGotPositiveVotedCount the monthlyPostGotPositiveVotedCount to set
     */
    public void setMonthlyPostGotPositiveVotedCount(int monthlyPostGotPositiveVotedCount) {
        this.monthlyPostGotPositiveVotedCount = monthlyPostGotPositiveVotedCount;
    }

    /**
     * @return the monthlyPostGotViewedCount
     */
    public int getMonthlyPostGotViewedCount() {
        return monthlyPostGotViewedCount;
    }

    /**
     * @param monthlyPostGotViewedCount the monthlyPostGotViewedCount to set
     */
    public void setMonthlyPostGotViewedCount(int monthlyPostGotViewedCount) {
        this.monthlyPostGotViewedCount = monthlyPostGotViewedCount;
    }

    /**
     * @return the monthlyPostCount
     */
    public int getMonthlyPostCount() {
        return monthlyPostCount;
    }

    /**
     * @param monthlyPostCount the monthlyPostCount to set
     */
    public void setMonthlyPostCount(int monthlyPostCount) {
        this.monthlyPostCount = monthlyPostCount;
    }

    /**
     * @return the monthlyGotFollowedCount
     */
    public int getMonthlyGotFollowedCount() {
        return monthlyGotFollowedCount;
    }

    /**
     * @param monthlyGotFollowedCount the monthlyGotFollowedCount to set
     */
    public void setMonthlyGotFollowedCount(int monthlyGotFollowedCount) {
        this.monthlyGotFollowedCount = monthlyGotFollowedCount;
    }

    /**
     * @return the monthlyRating
     */
    public int getMonthlyRating() {
        return monthlyRating;
    }

    /**
     * @param monthlyRating the monthlyRating to set
     */
    public void setMonthlyRating(int monthlyRating) {
        this.monthlyRating = monthlyRating;
    }

    /**
     * @return the createTimeInTimeStamp
     */
    public long getCreateTimeInTimeStamp() {
        return createTimeInTimeStamp;
    }

    /**
     * @param createTimeInTimeStamp the createTimeInTimeStamp to set
     */
    public void setCreateTimeInTimeStamp(long createTimeInTimeStamp) {
        this.createTimeInTimeStamp = createTimeInTimeStamp;
    }

    /**
     * @return the avatarPicHash
     */
    public String getAvatarPicHash() {
        return avatarPicHash;
    }

    /**
     * @param avatarPicHash the avatarPicHash to set
     */
    public void setAvatarPicHash(String avatarPicHash) {
        this.avatarPicHash = avatarPicHash;
    }
}
