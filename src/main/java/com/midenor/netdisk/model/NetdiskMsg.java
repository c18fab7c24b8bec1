/*
 * Represents one message-center entry, stored by ORMLite in table tb_msg and built either from a
 * server JSON object or from database rows. The payload is persisted as the JSON string
 * contentStr, while the parsed MessageContent lives only in memory and is rebuilt from that string
 * by setContentStr and by every call to getContent. The type codes declared as constants drive
 * getMainlyUserId, which picks the id of the other user a message is mainly about, and
 * isRelatedPost, which groups the post-related social types.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tb_msg")
public class NetdiskMsg extends JSONObjectHelper {
    /**
     * Local key generated by the database, separate from the server id below, which is declared
     * unique so one server message cannot be stored twice.
     */
    @DatabaseField(generatedId = true)
    private int localid;
    /**帐号*/
    @DatabaseField
    private String acount;

    public static int flag_read = 1;
    public static int flag_unRead = 0;
    public static int TYPE_COMMENT = 0;
    public static int TYPE_NOTIFY = 1;
    @DatabaseField(canBeNull = false, unique = true)
    private int id;
    @DatabaseField
    private int state;
    @DatabaseField
    private int type;
    @DatabaseField
    private String contentStr;
    /**
     * Not a database column, so it is rebuilt from contentStr on demand rather than loaded from
     * the row.
     */
    private MessageContent content;
    @DatabaseField
    private String senderAvatarUrl;
    @DatabaseField
    private String dateTime;
    /**
     * Starts as unread, but the JSON constructor overwrites it with the status carried inside the
     * content payload.
     */
    @DatabaseField
    private int status = flag_unRead;
    @DatabaseField
    private int messageId;//后台给定的messageId

    public static final int MEESAGE_TYPE_CAMERA_REGISTER = 301;//用户收到的指定女孩注册成功的消息
    public static final int MEESAGE_TYPE_CAMERA_REGISTER_BY_OTHER = 302;//注册了自己女孩的用户收到的别人注册了该女孩的消息

    public static final int MESSAGE_TYPE_CAMERA_REGISTERED_BY_OTHER = 304;//监听通道已被占用
    //消息中心,社区消息的type
    public static final int MESSAGE_TYPE_SOCIAL_POST_IS_COMMENTED = 201;//动态添加评论消息
    public static final int MESSAGE_TYPE_SOCIAL_COMMENT_IS_REPLIED = 202;//评论添加回复消息
    public static final int MESSAGE_TYPE_SOCIAL_POST_IS_ADDED_TO_FAVOURITE = 203;//动态被添加到收藏
    public static final int MEESAGE_TYPE_SOCIAL_BE_ADDED_AS_FRIEND = 204;//用户被添加为好友(A 关注了 B,A 被加为好友会收到这条消息)
    public static final int MEESAGE_TYPE_SOCIAL_NEW_POST_OF_SPECIAL_FRIEND = 205;//被关注人发布了新动态
    public static final int MEESAGE_TYPE_PRIVATE_SHARE = 206;//女友分享了录像给他
    public static final int MEESAGE_TYPE_SOCIAL_PK_INVITATION = 208;//用户收到PK邀请
    public static final int MEESAGE_TYPE_SOCIAL_ACCEPT_PK_INVITATION = 209;//已发起者收到PK接受的通知
    public static final int MEESAGE_TYPE_TARGET_REJECT_PK_INVITATION = 210;//已发起者收到PK被拒绝的通知
    public static final int MEESAGE_TYPE_PK_EXPIRED = 211;//PK过期
    public static final int MEESAGE_TYPE_PK_FINISHED = 212;//PK结束，通知双方
    //视频编辑
    public static final int MEESAGE_TYPE_VIDEO_EDIT_COMPLETED = 501;//视频编辑完成
    //上传任务失败消息
    public static final int MEESAGE_UPLOAD_TASK_FAILED = 401;
    //时移点播下载的消息
    public static final int MEESAGE_TYPE_TIME_SHIFT_DOWNLOAD_COMPLETED = 601;
    public static final int MEESAGE_TYPE_TIME_SHIFT_DOWNLOAD_FAILED = 602;

    public NetdiskMsg() {

    }

    public NetdiskMsg(JSONObject jsonObj) {
        try {
            id = getInt(jsonObj, "id", 0);
            state = getInt(jsonObj, "state", 0);
            type = getInt(jsonObj, "type", 0);
            // JSONObject.getString throws when the key is missing, and the catch below then skips
            // every later step, leaving those fields unset.
            contentStr = jsonObj.getString("content");
            dateTime = jsonObj.getString("dateTime");
            // Parsed here so that the next line can copy the status out of the payload.
            content = new MessageContent(contentStr);
            status = content.getStatus();
            senderAvatarUrl = getString(jsonObj, "senderAvatarUrl");
            JSONArray jsonArray = jsonObj.getJSONArray("receiverIdList");
            int[] receiverIdList = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
                receiverIdList[i] = jsonArray.getInt(i);

            jsonArray = jsonObj.getJSONArray("receiverNameList");
            String[] receiverNameList = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
                receiverNameList[i] = jsonArray.getString(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
        this.content = new MessageContent(contentStr);
    }

    public String getContentStr() {
        return contentStr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageContent getContent() {
        //每次都重新解析
        if (null != contentStr) {
            this.content = new MessageContent(contentStr);
        }
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public static int[] getRelatedPost() {
        return new int[]{MEESAGE_TYPE_SOCIAL_NEW_POST_OF_SPECIAL_FRIEND, MESSAGE_TYPE_SOCIAL_POST_IS_ADDED_TO_FAVOURITE,
                MESSAGE_TYPE_SOCIAL_POST_IS_COMMENTED, MESSAGE_TYPE_SOCIAL_COMMENT_IS_REPLIED};
    }

    /**
     * Takes a long, so an int type is widened before the compare; e.g. isRelatedPost(201) returns
     * true and isRelatedPost(204) returns false.
     */
    public static boolean isRelatedPost(long type) {
        for (int i = 0; i < getRelatedPost().length; i++) {
            if (type == getRelatedPost()[i]) {
                return true;
            }
        }
        return false;
    }

    //获取该条消息主要user是哪一个
    public int getMainlyUserId(int userId) {
        // Stays -1 for any type the switch does not list, such as 206 or the 3xx to 6xx codes.
        int mainlyUserId = -1;
        // Reads the content through getContent(), so it is parsed from contentStr when set.
        MessageContent content = getContent();
        switch (getType()) {
            case NetdiskMsg.MEESAGE_TYPE_SOCIAL_NEW_POST_OF_SPECIAL_FRIEND://被关注人发布了新动态
                mainlyUserId = content.getPostWriterId();
                break;
            case NetdiskMsg.MESSAGE_TYPE_SOCIAL_POST_IS_ADDED_TO_FAVOURITE://动态被添加到收藏
                mainlyUserId = content.getFavouriteMarkerId();
                break;
            case NetdiskMsg.MESSAGE_TYPE_SOCIAL_POST_IS_COMMENTED://动态添加评论消息
                mainlyUserId = content.getCommenterId();
                break;
            case NetdiskMsg.MESSAGE_TYPE_SOCIAL_COMMENT_IS_REPLIED://评论添加回复消息
                mainlyUserId = content.getReplierId();
                break;
            case NetdiskMsg.MEESAGE_TYPE_PK_EXPIRED://PK过期
            case NetdiskMsg.MEESAGE_TYPE_PK_FINISHED://PK结束，通知双方
                // 取PK的另一方
                if (userId == content.getInitiatorUserId()) {
                    mainlyUserId = content.getTargetUserId();
                } else {
                    // The cast keeps only the low 32 bits, so an initiator id outside the int
                    // range comes back altered.
                    mainlyUserId = (int) content.getInitiatorUserId();
                }
                break;
            case NetdiskMsg.MEESAGE_TYPE_SOCIAL_PK_INVITATION://用户收到PK邀请
                mainlyUserId = (int) content.getInitiatorUserId();
                break;
            case NetdiskMsg.MEESAGE_TYPE_SOCIAL_ACCEPT_PK_INVITATION://已发起者收到PK接受的通知
            case NetdiskMsg.MEESAGE_TYPE_TARGET_REJECT_PK_INVITATION://已发起者收到PK被拒绝的通知
                mainlyUserId = content.getTargetUserId();
                break;
            case NetdiskMsg.MEESAGE_TYPE_SOCIAL_BE_ADDED_AS_FRIEND://用户被添加为好友(A 关注了 B,A 被加为好友会收到这条消息)
                mainlyUserId = content.getUserId();
                break;
        }
        return mainlyUserId;
    }
}
