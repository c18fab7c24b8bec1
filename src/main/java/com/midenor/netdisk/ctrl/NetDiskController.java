/*
 * Builds JSON request bodies for a cloud-disk and social-post service, hands them to a
 * CloudController, and turns the JSON replies into model objects for listeners the caller
 * supplies. Each request method encodes its arguments, often as AdvQuery search and sort terms. It
 * then calls netdiskSendCmd or publicSendCmd with a CMD_ id, the remote method name, the parameter
 * string and the listener. The two dispatcher fields registered in the constructor receive every
 * reply tagged with that same CMD_ id. They switch on it, cast the listener object to the matching
 * callback interface and call it with the result code, where 1 counts as success. Write operations
 * clear the controller's cached replies for the list commands they change, and a few fields hold
 * upload-cancel and progress state for callers.
 */
package com.midenor.netdisk.ctrl;

import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CommentItem;
import com.midenor.log.Log;
import com.midenor.netdisk.model.AdvQuery;
import com.midenor.netdisk.model.AdvSearchResult;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.HostestKeyword;
import com.midenor.netdisk.model.IntegralRule;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.NetdiskMsg;
import com.midenor.netdisk.model.OauthBindInfo;
import com.midenor.netdisk.model.PkEventInfo;
import com.midenor.netdisk.model.PortalItem;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostComment;
import com.midenor.netdisk.model.PublicFile;
import com.midenor.netdisk.model.RecommandedUser;
import com.midenor.netdisk.model.SnapshotInfo;
import com.midenor.netdisk.model.StytemNotificationMsg;
import com.midenor.netdisk.model.Tag;
import com.midenor.netdisk.model.TempUrl;
import com.midenor.netdisk.model.UserInformation;
import com.midenor.netdisk.model.VideoMeta;
import com.midenor.sqlite.FeedbackDBManager;
import com.midenor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener passed to any send method must implement the interface that the matching switch
 * case casts to. A mismatch shows up as a ClassCastException inside the reply callback, not at the
 * call site.
 */
public class NetDiskController implements NetdiskSenderAdapter {
    /**
     * Every request goes through this controller. It is set once in the constructor and also
     * supplies the login user id, the host info and the Android context used further down.
     */
    private CloudController mCloud = null;
    /**
     * Kept only for callers through getCurProgress and setCurProgress; no request or reply path in
     * this class reads or writes it.
     */
    private int curProgress = 0;

    /**
     * Registers both reply dispatchers on the cloud controller. Java runs instance field
     * initializers before the constructor body, so mCmdListner and mPublicCmdListener, declared
     * near the end of the class, are already built when they are passed here.
     */
    public NetDiskController(CloudController cloud) {
        mCloud = cloud;
        mCloud.setmOnNetdiskSendCmdListener(mCmdListner);
        mCloud.setmOnPublicSendCmdListener(mPublicCmdListener);
    }

    /**
     * Passes a CMD_ id straight to the controller's cache removal. The write methods below make
     * the same call for the list commands that their change makes stale.
     */
    public void removeCache(int commandId) {
        mCloud.removeCache(commandId);
    }

    /**
     * Sorts by createTime and delegates to the sortItem form, so page 0 or limit 0 leaves paging
     * out of the query.
     */
    public void findFileAllList(int currentPage, int limit, OnFindFileAllListListener ls) {
        findFileAllList("createTime", currentPage, limit, ls);
    }

    /**
     * Fetches one file type, or every type when type is KIND_ALL, through the unpaged sortItem
     * form. Unlike the paged forms, it does not pin the type to video and photo.
     */
    @Override
    public void findFileAllList(int type, OnFindFileAllListListener ls) {
        findFileAllList("createTime", type, ls);
    }

    /**
     * Lists video and photo files, sorted descending by sortItem. The type term is an 'in' over
     * KIND_VIDEO and KIND_PHOTO, so other kinds such as KIND_URL never appear here. Paging is set
     * only when both currentPage and limit are non-zero. For example, page 2 with limit 20 sends
     * currentPage 2, limit 20, the term type in [2,6] and the sort term, with request option 3.
     */
    public void findFileAllList(String sortItem, int currentPage, int limit, OnFindFileAllListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        JSONArray jsonArray = new JSONArray();
        if (currentPage != 0 && limit != 0) {
            advQuery.setCurrentPage(currentPage);
            advQuery.setLimit(limit);
        }
        jsonArray.put(KIND_VIDEO);
        jsonArray.put(KIND_PHOTO);
        advQuery.addAdvSearchTerm("type", jsonArray, "in");
        advQuery.addSortListTerm(sortItem, "desc");
        String cmdParams = advQuery.toString();
        // Option 1 goes with the first page and option 3 with every other page, including page 0,
        // which sends no paging at all.
        if (currentPage == 1) {
            mCloud.netdiskSendCmd(CMD_FIND_FILE_ALL_LIST, "fetchFileViewList", cmdParams, 1, ls);
        } else {
            mCloud.netdiskSendCmd(CMD_FIND_FILE_ALL_LIST, "fetchFileViewList", cmdParams, 3, ls);
        }
    }

    /**
     * Paged listing with a status filter, sorted by createTime; status KIND_ALL adds no status
     * term.
     */
    public void findFileAllList(int status, int currentPage, int limit, OnFindFileAllListListener ls) {
        findFileAllList("createTime", status, currentPage, limit, ls);
    }

    /**
     * Returns a new list without messages of type 301, 302 or 304, keeping the order; the input
     * list is left unchanged. For example, types [301, 303, 304, 500] give [303, 500]. An empty
     * input gives an empty list, and a null input throws NullPointerException from the for-each
     * loop.
     */
    public List<NetdiskMsg> filterMsg(List<NetdiskMsg> listMsg) {
        List<NetdiskMsg> rListMsg = new ArrayList<NetdiskMsg>();
        for (NetdiskMsg msg : listMsg) {
            if (msg.getType() != 304 && msg.getType() != 302 && msg.getType() != 301) {
                rListMsg.add(msg);
            }
        }
        return rListMsg;
    }

    /**
     * Builds the same video-and-photo query as the sortItem listing, plus a status term when
     * status is not KIND_ALL. The status value goes to addAdvSearchTerm as a string, so status 3
     * becomes the term status = "3". Request option 1 or 3 follows the same first-page rule.
     */
    public void findFileAllList(String sortItem, int status, int currentPage, int limit, OnFindFileAllListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        JSONArray jsonArray = new JSONArray();
        if (currentPage != 0 && limit != 0) {
            advQuery.setCurrentPage(currentPage);
            advQuery.setLimit(limit);
        }
        jsonArray.put(KIND_VIDEO);
        jsonArray.put(KIND_PHOTO);
        advQuery.addAdvSearchTerm("type", jsonArray, "in");
        // The KIND_ALL sentinel is the only way to ask for every status; any other value,
        // including 0, becomes an equality term.
        if (status != KIND_ALL) {
            advQuery.addAdvSearchTerm("status", "" + status, "=");
        }
        advQuery.addSortListTerm(sortItem, "desc");
        String cmdParams = advQuery.toString();
        if (currentPage == 1) {
            mCloud.netdiskSendCmd(CMD_FIND_FILE_ALL_LIST, "fetchFileViewList", cmdParams, 1, ls);
        } else {
            mCloud.netdiskSendCmd(CMD_FIND_FILE_ALL_LIST, "fetchFileViewList", cmdParams, 3, ls);
        }
    }

    /**
     * Unpaged listing with at most one equality term on type, always sent with request option 1.
     * Passing KIND_ALL (-1) sends only the sort term.
     */
    public void findFileAllList(String sortItem, int type, OnFindFileAllListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (type != KIND_ALL) {
            advQuery.addAdvSearchTerm("type", "" + type, "=");
        }
        advQuery.addSortListTerm(sortItem, "desc");
        String cmdParams = advQuery.toString();
        mCloud.netdiskSendCmd(CMD_FIND_FILE_ALL_LIST, "fetchFileViewList", cmdParams, 1, ls);
    }

    /**
     * Sends every id in fileIds as the 'id' array, so an empty list sends {"id":[]}. A null list
     * throws NullPointerException in the loop before anything is sent.
     */
    @Override
    public void removeFile(ArrayList<Integer> fileIds, OnRemoveFileListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonFileIdList = new JSONArray();
            for (int fileId : fileIds) {
                jsonFileIdList.put(fileId);
            }
            params.put("id", jsonFileIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_REMOVE_FILE, "removeFile", cmdParams, ls);
        // Cached file listings would still show the removed files, so they are cleared right after
        // the send call returns, without waiting for the listener.
        mCloud.removeCache(CMD_FIND_FILE_ALL_LIST);
    }

    /**
     * Sends subject, content and every receiver id as receiverIdList. A null receiverIdList throws
     * NullPointerException in the loop before anything is sent.
     */
    @Override
    public void sendUserMessage(String subject, String content, int[] receiverIdList, OnSendUserMessageListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonUserIdList = new JSONArray();
            for (int fileId : receiverIdList) {
                jsonUserIdList.put(fileId);
            }
            params.put("receiverIdList", jsonUserIdList);
            params.put("content", content);
            params.put("subject", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SEND_USER_MSG, "sendUserMessage", cmdParams, ls);
    }

    @Override
    public void sendSystemMessage(String subject, String content, String[] receiverIdList) {

    }

    /**
     * Builds a flat parameter object instead of an AdvQuery. id and createTime are left out when
     * -1, state and type are left out when KIND_ALL, and type travels under the key
     * 'message.type'. With every argument at its sentinel, the request is just {}.
     */
    @Override
    public void fetchReceivedMessageList(long id, int state, int type, long createTime,
                                         OnFetchReceivedMessageListListener ls) {
        JSONObject params = new JSONObject();
        try {
            if (id != -1L) {
                params.put("id", id);
            }
            if (state != KIND_ALL) {
                params.put("state", state);
            }
            if (type != KIND_ALL) {
                params.put("message.type", type);
            }
            if (createTime != -1L) {
                params.put("createTime", createTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_RECEIVED_MSG, "fetchReceivedMessageList", cmdParams, ls);
    }

    /**
     * Sends a fixed first page of 10 with one advSearch triple built by hand. For type 5 the body
     * carries currentPage 1, limit 10 and advSearch [["message.type",5,"="]].
     */
    @Override
    public void advanceFetchReceivedMessageList(long id, int state, int type, long createTime,
                                                OnFetchReceivedMessageListListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("currentPage", 1);
            params.put("limit", 10);
            JSONArray str = new JSONArray();
            str.put("message.type");
            str.put(type);
            str.put("=");
            JSONArray cmd = new JSONArray();
            cmd.put(str);
            params.put("advSearch", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_RECEIVED_MSG, "fetchReceivedMessageList", cmdParams, ls);
    }

    /**
     * Requests the user's notifications filtered by state, with request option 1. The
     * CMD_FETCH_NOTIFICATION_LIST_BY_USER case parses the reply into StytemNotificationMsg items
     * and their totalRecords.
     */
    public void fetchNotificationListByUser(int state, OnFetchSysNotificationListListener ls) {
        JSONObject objParams = new JSONObject();
        try {
            objParams.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_NOTIFICATION_LIST_BY_USER, "fetchNotificationListByUser", cmdParams, 1, ls);
    }

    /**
     * Pages through messages by state alone. id -1 and type -1 both fall through their filters, so
     * the null searchType is never used as an operator.
     */
    public void advanceFetchReceivedMessageList(int state, int currentPage, int limit, OnFetchReceivedMessageListListener ls) {
        advanceFetchReceivedMessageList(-1, null, state, -1, -1, currentPage, limit, ls);
    }

    /**
     * Uses '>' as the id operator, so a non-zero id adds the term id > id, together with the state
     * filter and paging.
     */
    public void advanceFetchReceivedMessageList(long id, int state, int currentPage, int limit,
                                                OnFetchReceivedMessageListListener ls) {
        advanceFetchReceivedMessageList(id, ">", state, -1, -1, currentPage, limit, ls);
    }

    /**
     * Lets the caller choose the id operator; type and createTime are passed as -1, so neither is
     * filtered.
     */
    public void advanceFetchReceivedMessageList(long id, String searchtype, int state, int currentPage, int limit,
                                                OnFetchReceivedMessageListListener ls) {
        advanceFetchReceivedMessageList(id, searchtype, state, -1, -1, currentPage, limit, ls);
    }

    /**
     * Fills createTime with -1, so no createTime term is added.
     */
    public void advanceFetchReceivedMessageList(long id, String searchtype, int state, int type, int currentPage,
                                                int limit, OnFetchReceivedMessageListListener ls) {
        advanceFetchReceivedMessageList(id, searchtype, state, type, -1, currentPage, limit, ls);
    }

    /**
     * Builds the full AdvQuery for received messages. id is skipped when -1 or 0, state and type
     * when KIND_ALL, createTime when -1, and paging when page or limit is 0. The id term uses
     * searchType as its operator, so a caller that passes a real id must also pass a non-null
     * operator.
     */
    public void advanceFetchReceivedMessageList(long id, String searchType, int state, int type, long createTime,
                                                int currentPage, int limit, OnFetchReceivedMessageListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        // An id of 0 is treated like -1 here, so it can never act as a lower bound.
        if (id != -1L && id != 0) {
            advQuery.addAdvSearchTerm("id", "" + id, searchType);
        }
        if (state != KIND_ALL) {
            advQuery.addAdvSearchTerm("state", "" + state, "=");
        }
        // Type filtering works from NetdiskMsg.getRelatedPost(), and the requested type only picks
        // the branch; its own value never enters the query. For TYPE_COMMENT, each related value
        // becomes an '=' term in a separate query. For any other type, each value becomes a '!='
        // term on the main query. With related values a and b, another type adds message.type != a
        // and message.type != b.
        if (type != KIND_ALL) {
            int[] values = NetdiskMsg.getRelatedPost();
            AdvQuery typeQuery = new AdvQuery();
            for (int i = 0; i < values.length; i++) {
                if (type == NetdiskMsg.TYPE_COMMENT) {
                    typeQuery.addAdvSearchTerm("message.type", "" + values[i], "=");
                } else {
                    advQuery.addAdvSearchTerm("message.type", "" + values[i], "!=");
                }
            }
            if (type == NetdiskMsg.TYPE_COMMENT) {
                // The nested '=' terms are added as one term with an empty field name, the inner
                // query's advSearch array as its value and 'or' as its operator.
                advQuery.addAdvSearchTerm("", typeQuery.getmAdvSearch(), "or");
            }
        }
        if (createTime != -1L) {
            advQuery.addAdvSearchTerm("createTime", "" + createTime, "=");
        }
        // Paging needs both values non-zero; either one at 0 leaves both out.
        if (currentPage != 0 && limit != 0) {
            advQuery.setCurrentPage(currentPage);
            advQuery.setLimit(limit);
        }
        JSONObject objParams = advQuery.getJSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_RECEIVED_MSG, "fetchReceivedMessageList", cmdParams, ls);
    }

    @Override
    public void fetchSentMessageList(long id, long createTime) {

    }

    /**
     * Sends the ids as messageIdList. A null array throws NullPointerException in the loop before
     * sending.
     */
    @Override
    public void markMessageAsRead(int[] messageIdList, OnMarkMessageAsReadListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray msgIdList = new JSONArray();
            for (int msgId : messageIdList) {
                msgIdList.put(msgId);
            }
            params.put("messageIdList", msgIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_MARK_MSG_AS_READ, "markMessageAsRead", cmdParams, ls);
        // Cached received-message replies carry the old read state, so they are cleared right
        // after sending.
        mCloud.removeCache(CMD_FETCH_RECEIVED_MSG);
    }

    @Override
    public void deleteSentMessage(int[] messageIdList) {

    }

    /**
     * Sends the ids as messageIdList; unlike markMessageAsRead, it leaves the received-message
     * cache as it is.
     */
    @Override
    public void deleteReceivedMessage(List<Integer> messageIdList, OnDeleteReceivedMessageListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray msgIdList = new JSONArray();
            for (int msgId : messageIdList) {
                msgIdList.put(msgId);
            }
            params.put("messageIdList", msgIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_DEL_RECEIVED_MSG, "deleteReceivedMessage", cmdParams, ls);
    }

    /**
     * Asks for the unread count of one message type. The reply case reads newMessageCount and
     * reports 0 when the code is not 1 or the field cannot be read as an int.
     */
    @Override
    public void getNewReceivedMessageCount(int type, OnGetNewReceivedMessageCountListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_NEW_RECEIVED_MSG_COUNT, "getNewReceivedMessageCount", cmdParams, ls);
    }

    @Override
    public void getReceivedMessageCountByTime(long time) {

    }

    /**
     * Sends an empty object with request option 1. The reply becomes a UserInformation, or null
     * when the code is not 1.
     */
    @Override
    public void queryUserInfo(OnQueryUserInfoListener ls) {
        JSONObject params = new JSONObject();
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_USER_INFO, "queryUserInfo", cmdParams, 1, ls);
    }

    /**
     * Sends a modifyUser request with only the profile fields that carry a value. Each string is
     * left out when StringUtil.isNon returns true for it, and profession is left out when 0.
     * Several keys differ from the field names: nick_name goes out as nickname, birth_date as
     * birthDate, profession as occupation and real_name as realName. A null mSaveInfo throws
     * NullPointerException at the first field.
     */
    public void saveUserInfoMessageListener(UserInformation mSaveInfo, OnSaveUserInfoMessageListener ls) {
        JSONObject params = new JSONObject();
        try {
            if (!StringUtil.isNon(mSaveInfo.description)) {
                params.put("description", mSaveInfo.description);
            }
            if (!StringUtil.isNon(mSaveInfo.strOccupation)) {
                params.put("strOccupation", mSaveInfo.strOccupation);
            }
            if (!StringUtil.isNon(mSaveInfo.mood)) {
                params.put("mood", mSaveInfo.mood);
            }
            if (!StringUtil.isNon(mSaveInfo.strAddress)) {
                params.put("strAddress", mSaveInfo.strAddress);
            }
            if (!StringUtil.isNon(mSaveInfo.nick_name)) {
                params.put("nickname", mSaveInfo.nick_name);
            }
            if (!StringUtil.isNon(mSaveInfo.birth_date)) {
                params.put("birthDate", mSaveInfo.birth_date);
            }
            if (!StringUtil.isNon(mSaveInfo.city)) {
                params.put("city", mSaveInfo.city);
            }
            if (!StringUtil.isNon(mSaveInfo.country)) {
                params.put("country", mSaveInfo.country);
            }
            // gender has no sentinel and is sent on every call, so the stored gender is
            // overwritten each time.
            params.put("gender", mSaveInfo.gender);

            JSONArray hobbyArr = new JSONArray();
            int i = 0;
            if (mSaveInfo.hobby != null) {
                for (i = 0; i < mSaveInfo.hobby.length; i++) {
                    hobbyArr.put(mSaveInfo.hobby[i]);
                }
                // i equals hobby.length after the loop, so an empty hobby array leaves the hobby
                // key out, just as a null one does.
                if (i > 0) {
                    params.put("hobby", hobbyArr);
                }
            }
            // profession is sent under occupation, and strOccupation keeps its own key; 0 means no
            // change.
            if (mSaveInfo.profession != 0) {
                params.put("occupation", mSaveInfo.profession);
            }
            if (!StringUtil.isNon(mSaveInfo.real_name)) {
                params.put("realName", mSaveInfo.real_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SAVE_USER_INFO, "modifyUser", cmdParams, ls);
    }

    @Override
    public void saveUserInfoMessageListener(UserInformation mSaveInfo, OnQueryUserInfoListener ls) {

    }

    /**
     * Asks for the avatar URL of the logged-in user, reading the id from the controller's login
     * info at call time. The reply's avatarPicUrl field is avatarUrl, passed on as null on
     * failure.
     */
    public void getUserPhotoMessageListener(OnGetUserPhotoMessageListener ls) {
        JSONObject params = new JSONObject();
        int user_id = mCloud.getLoginInfo().getUserId();

        try {
            params.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_USER_PHOTO, "findUserAvatarUrl", cmdParams, ls);
    }

    /**
     * Requests an upload URL for file_size bytes under a fixed name string. The CMD_GET_PUT_URL
     * case returns the url and uploadSessionID that saveUserAvatar and saveFile take.
     */
    public void getPutUrlMessageListener(OnGetPutUrlMessageListener ls, long file_size) {
        JSONObject params = new JSONObject();
        try {
            params.put("size", file_size);
            params.put("name", "aabbcc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_PUT_URL, "uploadPutFile", cmdParams, ls);
    }

    /**
     * Defaults the avatar type to 1.
     */
    @Override
    public void saveUserAvatar(String sessionID, OnSaveUserPhotoMessageListener ls) {
        saveUserAvatar(sessionID, 1, ls);
    }

    /**
     * Saves the upload under sessionID as the avatar; a type of 0 or less leaves the type key out.
     * The reply's avatarPicHash reaches the listener, or null when the code is not 1.
     */
    public void saveUserAvatar(String sessionID, int type, OnSaveUserPhotoMessageListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("uploadSessionID", sessionID);
            if (type > 0) {
                params.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SAVE_USER_PHOTO, "saveUserAvatar", cmdParams, ls);
    }

    /**
     * Sends objectId, objectType and content. title is left out when null, and rating and
     * quotedCommentId are left out when -1. The reply case reads the new id, but the listener
     * receives only the result code.
     */
    @Override
    public void submitComment(String objectId, String objectType, String title, String content, int rating,
                              int quotedCommentId, OnSubmitCommentListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("objectId", objectId);
            params.put("objectType", objectType);
            if (title != null) {
                params.put("title", title);
            }
            params.put("content", content);
            if (rating != -1) {
                params.put("rating", rating);
            }
            if (quotedCommentId != -1) {
                params.put("quotedCommentId", quotedCommentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SUBMIT_COMMENT, "submitComment", cmdParams, ls);
    }

    /**
     * The reply case reads commentCount, reporting 0 when the code is not 1 or the field is
     * missing.
     */
    @Override
    public void getCommentCount(String objectId, String objectType, OnGetCommentCountListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("objectId", objectId);
            params.put("objectType", objectType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_COMMENT_COUNT, "getCommentCount", cmdParams, ls);
    }

    /**
     * Sends the caller's AdvQuery unchanged over the public channel. The reply's list entries
     * become CommentItem objects.
     */
    @Override
    public void fetchCommentList(AdvQuery term, OnFetchCommentListListener ls) {
        String cmdParams = term.toString();
        mCloud.publicSendCmd(CMD_FETCH_COMMENT_LIST, "fetchCommentList", cmdParams, ls);
    }

    /**
     * Unpaged search: page and limit 0 skip paging, and isShowHottest false adds the two zero
     * flags.
     */
    @Override
    public void searchPublicFileList(int categoryId, int kind, String sortItem, String keyWord,
                                     OnFetchPublicFileListListener ls) {
        searchPublicFileList(categoryId, kind, sortItem, keyWord, 0, 0, false, ls);
    }

    /**
     * Searches public files. categoryId is filtered only when not KIND_ALL, sortItem and keyWord
     * only when non-null, and paging only when page and limit are both non-zero.
     */
    public void searchPublicFileList(int categoryId, int kind, String sortItem, String keyWord, int page, int limit,
                                     boolean isShowHottest, OnFetchPublicFileListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (categoryId != KIND_ALL) {
            advQuery.addAdvSearchTerm("categoryId", "" + categoryId, "=");
        }
        if (sortItem != null) {
            advQuery.addSortListTerm(sortItem, "desc");
        }
        // The type = kind term has no sentinel check, so kind KIND_ALL still sends type = "-1".
        advQuery.addAdvSearchTerm("type", "" + kind, "=");
        if (keyWord != null) {
            advQuery.setSearchKey(keyWord);
        }
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        JSONObject objParams = advQuery.getJSONObject();
        // When isShowHottest is false the body also gets isShowHottest 0 and thumbnailType 0; when
        // it is true, neither key is sent.
        if (!isShowHottest) {
            try {
                objParams.put("isShowHottest", 0);
                objParams.put("thumbnailType", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_PUBLIC_FILE_LIST, "fetchPublicFileList", cmdParams, 1, ls);
    }

    /**
     * Fixed to the first page of 100, with no keyword and the two zero flags.
     */
    @Override
    public void fetchPublicFileList(int categoryId, int kind, String sortItem, OnFetchPublicFileListListener ls) {
        searchPublicFileList(categoryId, kind, sortItem, null, 1, 100, false, ls);
    }

    /**
     * Asks findDiskInfo for space figures. The reply becomes a NetDiskSpaceInfo, or null when the
     * code is not 1.
     */
    @Override
    public void getNetdiskSpaceListener(OnGetNetDiskSpaceListener ls) {
        JSONObject params = new JSONObject();
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_NETDISK_SPACE, "findDiskInfo", cmdParams, ls);
    }

    /**
     * Makes the listed files public. The reply case maps each returned fileId to its webUrl.
     */
    @Override
    public void PublicFilelist(ArrayList<Integer> file_list, OnPublicFilelistListener ls) {
        JSONObject params = new JSONObject();
        JSONArray fileArr = new JSONArray();
        int i = 0;
        for (i = 0; i < file_list.size(); i++) {
            fileArr.put(file_list.get(i));
        }
        // i ends equal to the list size, so an empty list leaves fileId out and sends {}.
        if (i > 0) {
            try {
                params.put("fileId", fileArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_PUBLIC_FILE, "publicFile", cmdParams, ls);
    }

    /**
     * Same request shape as PublicFilelist, for cancelPublicFile; an empty list sends {}. The
     * listener gets the result code and a null list.
     */
    @Override
    public void cancelPublicFileList(ArrayList<Integer> file_list, OnPrivateFilelistListener ls) {
        JSONObject params = new JSONObject();
        JSONArray fileArr = new JSONArray();
        int i = 0;
        for (i = 0; i < file_list.size(); i++) {
            fileArr.put(file_list.get(i));
        }
        if (i > 0) {
            try {
                params.put("fileId", fileArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_CANCEL_PUBLIC_FILE, "cancelPublicFile", cmdParams, ls);
    }

    /**
     * @param file_id     文件id
     * @param type        文件分类，-1表示不修改
     * @param file_name   文件名称，null表示不修改
     * @param file_pub    文件公私有化，-1表示不修改
     * @param descript    文件描述，null表示不修改
     * @param ls
     */
    @Override
    public void ModifyFileInfo(int file_id, int type, String file_name, int file_pub, String descript,
                               OnModifyFileInfoListener ls) {
        // Builds the request under the javadoc's sentinel rules. fileId is the only key present on
        // every call, and type travels as categoryId.
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", file_id);
            if (type != -1) {
                params.put("categoryId", type);
            }
            if (file_name != null) {
                params.put("fileName", file_name);
            }
            if (file_pub != -1) {
                params.put("isPublic", file_pub);
            }
            if (descript != null) {
                params.put("description", descript);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_MODIFY_FILE_INFO, "modifyFileInfo", cmdParams, ls);
        // Cached file listings carry the name, category and visibility that this call changes, so
        // they are cleared right after sending.
        mCloud.removeCache(CMD_FIND_FILE_ALL_LIST);
    }

    /**
     * Batch edit with its own sentinel rules. type and file_pub are left out when negative, not
     * only at -1. file_name is put even when null, and org.json's put removes the key for a null
     * value. descript must not be null, because trim() is called on it.
     */
    @Override
    public void ModifyMoreFilesInfo(ArrayList<Integer> file_list, String file_name, int type, int file_pub,
                                    String descript, OnModifyMoreFilesInfoListener ls) {
        JSONObject params = new JSONObject();
        JSONArray file_arry = new JSONArray();
        for (int i = 0; i < file_list.size(); i++) {
            file_arry.put(file_list.get(i));
        }
        try {
            params.put("fileId", file_arry);
            if (type >= 0) {
                params.put("categoryId", type);
            }
            params.put("fileName", file_name);
            if (file_pub >= 0) {
                params.put("isPublic", file_pub);
            }
            // Whitespace-only descriptions count as empty; for example "  " trims to length 0 and
            // the key is left out.
            if (descript.trim().length() != 0) {
                params.put("description", descript);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_MODIFY_MORE_FILES_INFO, "batchModifyFileInfo", cmdParams, ls);
    }

    /**
     * The reply case reads the new count from fileViewCount, reporting 0 when the code is not 1 or
     * the field is missing.
     */
    @Override
    public void addFileViewCount(int file_id, OnAddFileViewCountListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", file_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_ADD_FILE_VIEW_COUNT, "addFileViewCount", cmdParams, ls);
    }

    /**
     * Sends an empty object. The reply is parsed into the same NetDiskSpaceInfo type as the
     * disk-space request.
     */
    @Override
    public void getUserFlowQuoteListener(OnGetUserFlowQuotaListener ls) {
        JSONObject params = new JSONObject();
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GET_USER_FLOW_QUOTA, "findUserQuota", cmdParams, ls);
    }

    /**
     * Sends newEmailAddress; the listener receives only the result code.
     */
    public void modifyUserMail(String email, OnModifyUserEmailListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("newEmailAddress", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_USR_MODIFY_EMAIL, "modifyEmailAddress", cmdParams, ls);
    }

    /**
     * An empty file_list leaves fileId out and sends {}, as in PublicFilelist.
     */
    public void shareFile(ArrayList<Integer> file_list, OnShareFileListener ls) {
        JSONObject params = new JSONObject();
        JSONArray fileArr = new JSONArray();
        int i = 0;
        for (i = 0; i < file_list.size(); i++) {
            fileArr.put(file_list.get(i));
        }
        if (i > 0) {
            try {
                params.put("fileId", fileArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SHARE_FILE, "shareFile", cmdParams, ls);
    }

    /**
     * Same shape as shareFile, sent as cancelShareFile; an empty list sends {}.
     */
    public void cancelShareFile(ArrayList<Integer> file_list, OnCancelShareFileListener ls) {
        JSONObject params = new JSONObject();
        JSONArray fileArr = new JSONArray();
        int i = 0;
        for (i = 0; i < file_list.size(); i++) {
            fileArr.put(file_list.get(i));
        }
        if (i > 0) {
            try {
                params.put("fileId", fileArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_CANCEL_SHARE_FILE, "cancelShareFile", cmdParams, ls);
    }

    /**
     * Starts an upload of size bytes under name. The reply gives the PUT url and an
     * uploadSessionID, the id that resumeUpload and saveFile take.
     */
    public void uploadPutFile(String name, long size, OnUploadPutFileListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_UPLOAD_PUTFILE, "uploadPutFile", cmdParams, ls);
    }

    /**
     * The reply case reads url, length and totalLength. Fields it cannot read stay null or -1, and
     * fields read before the failing one keep their values.
     */
    public void resumeUpload(String uploadSessionID, OnResumeUploadListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("uploadSessionID", uploadSessionID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_RESUME_UPLOAD, "resumeUpload", cmdParams, ls);
    }

    /**
     * Turns an uploadSessionID into a stored file under pId. The reply gives the new file id and
     * its fileType, both 0 when unreadable.
     */
    public void saveFile(String pId, String uploadSessionID, String fileName, OnSaveFileListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("pId", pId);
            params.put("uploadSessionID", uploadSessionID);
            params.put("fileName", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SAVE_FILE, "saveFile", cmdParams, ls);
    }

    /**
     * Private and set only by cancelUpload. Nothing in this class sets it back to false, so once
     * set it stays true for the life of this controller.
     */
    private boolean isCancelUpload = false;

    /**
     * Only raises the flag; it sends no request, so callers polling getIsCancelUpload decide what
     * stopping means.
     */
    public void cancelUpload() {
        isCancelUpload = true;
    }

    public boolean getIsCancelUpload() {
        return isCancelUpload;
    }

    /**
     * Returns whatever setCurProgress last stored, starting from 0.
     */
    public int getCurProgress() {
        return curProgress;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
    }

    /**
     * Public request with request option 3. The reply's list of VideoMeta is never null: it is
     * empty when the code is not 1 or parsing fails.
     */
    public void findAlerVideoSpec(Integer fileId, OnFindAlerVideoSpecListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", fileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_FIND_ALERVIDEO_SPEC, "findFileAlernativeVideoSpec", cmdParams, 3, ls);
    }

    /**
     * Public request with request option 1. The reply case counts the returned list and passes its
     * length as the total.
     */
    public void findHottestVideoList(OnFindHottestVideoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", 234);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_FIND_HOTTEST_VIDEO_LIST, "findHottestVideoList", cmdParams, 1, ls);
    }

    /**
     * Builds a URL locally without sending anything. The host starts the format string with no
     * separator added, so it must end with '/' and contain no '%'. For example, host H/, fileId
     * "7" and LARGE give H/findHottestVideoPic?fileId=7&index=1.
     */
    public String getHottestVideoThumb(String netdiskHost, String fileId, ThumbnailType type) {
        String format = netdiskHost + "findHottestVideoPic?fileId=%s&index=%s";
        String url = String.format(Locale.getDefault(), format, fileId, type.toString());
        return url;
    }

    /**
     * Builds a snapshot URL that carries the session id as a ;jsessionid path parameter; unlike
     * getHottestVideoThumb, it appends "/iface/" itself. For example, session S, file 7, MID and
     * second 30 give the host followed by
     * /iface/findVideoSnapshot;jsessionid=S?fileId=7&snapshotType=1&seekTo=30.
     */
    public String findVideoSnapshot(String netdiskHost, String sesionid, String fileId, SnapshotType type, int second) {
        String format = netdiskHost + "/iface/findVideoSnapshot;jsessionid=%s?fileId=%s&snapshotType=%s&seekTo=%d";
        String url = String.format(Locale.getDefault(), format, sesionid, fileId, type.toString(), second);
        return url;
    }

    /**
     * Sends snapshotType as its string value, "2", "1" or "0". The reply case prefixes
     * NETDISK_BASE to the returned downloadUrl before delivery.
     */
    public void findVideoSnapshotInfo(String fileId, SnapshotType snapshotType, int seekTo,
                                      OnFindVideoSnapshotInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", fileId);
            params.put("snapshotType", snapshotType.toString());
            params.put("seekTo", seekTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_FIND_VIDEO_SNAPSHOT_INFO, "findVideoSnapshotInfo", cmdParams, ls);
    }

    /**
     * Fixed MID variant with its own command id. All four snapshot ids share one reply case, so
     * only the id tags the request.
     */
    public void findVideoSnapshotInfo2(String fileId, int seekTo, OnFindVideoSnapshotInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", fileId);
            params.put("snapshotType", SnapshotType.MID.toString());
            params.put("seekTo", seekTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_FIND_VIDEO_SNAPSHOT_INFO2, "findVideoSnapshotInfo", cmdParams, ls);
    }

    /**
     * Fixed LARGE variant under CMD_FIND_VIDEO_SNAPSHOT_INFO3, with reply handling identical to
     * the other three.
     */
    public void findVideoSnapshotInfo3(String fileId, int seekTo, OnFindVideoSnapshotInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", fileId);
            params.put("snapshotType", SnapshotType.LARGE.toString());
            params.put("seekTo", seekTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_FIND_VIDEO_SNAPSHOT_INFO3, "findVideoSnapshotInfo", cmdParams, ls);
    }

    /**
     * Fixed SAMLL variant under CMD_FIND_VIDEO_SNAPSHOT_INFO4, with reply handling identical to
     * the other three.
     */
    public void findVideoSnapshotInfo4(String fileId, int seekTo, OnFindVideoSnapshotInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", fileId);
            params.put("snapshotType", SnapshotType.SAMLL.toString());
            params.put("seekTo", seekTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_FIND_VIDEO_SNAPSHOT_INFO4, "findVideoSnapshotInfo", cmdParams, ls);
    }

    /**
     * Published posts by writer and attached type across all groups and categories. -1 for
     * writerId or attachedObjectType skips that filter, and request option 1 is used.
     */
    public void fetchPublishedPostList(int writerId, int attachedObjectType, String searchKey, int page, int limit,
                                       OnFetchPostListListener ls) {
        fetchPublishedPostList(-1, -1, writerId, null, attachedObjectType, null, null, null, searchKey, -1, page, limit,
                1, ls);
    }

    /**
     * Same as above with a category filter, skipped when categoryId is -1.
     */
    public void fetchPublishedPostList(int writerId, int attachedObjectType, String searchKey, int categoryId, int page,
                                       int limit, OnFetchPostListListener ls) {
        fetchPublishedPostList(-1, -1, writerId, null, attachedObjectType, null, null, null, searchKey, categoryId,
                page, limit, 1, ls);
    }

    /**
     * Adds a group filter on writer.groupId, skipped when groudId is -1.
     */
    public void fetchPublishedPostList(int groudId, int writerId, int attachedObjectType, String searchKey,
                                       int categoryId, int page, int limit, OnFetchPostListListener ls) {
        fetchPublishedPostList(groudId, -1, writerId, null, attachedObjectType, null, null, null, searchKey,
                categoryId, page, limit, 1, ls);
    }

    /**
     * Fetches the single post postId with page 1, limit 10 and request option 3.
     */
    public void refreshPublishedPost(long postId, OnFetchPostListListener ls) {
        fetchPublishedPostList(-1, postId, -1, null, -1, null, null, null, null, -1, 1, 10,
                3, ls);
    }

    /**
     * Same single-post query as refreshPublishedPost, but with request option 0.
     */
    public void fetchPublishedPostList(long postId, OnFetchPostListListener ls) {
        fetchPublishedPostList(-1, postId, -1, null, -1, null, null, null, null, -1, 1, 10, 0,
                ls);
    }

    /**
     * Builds the published-post query. groudId, postid, writerId, attachedObjectType and
     * categoryId are each filtered only when not -1, and the search key only when non-null.
     * Results sort by createTime descending. The reply goes through the public dispatcher's
     * post-list case with the given request option.
     */
    public void fetchPublishedPostList(int groudId, long postid, int writerId, String writerName,
                                       int attachedObjectType, String title, String content, String createTime, String searchKey, int categoryId,
                                       int page, int limit, int requstOption, OnFetchPostListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int user_id = mCloud.getLoginInfo().getUserId();
        if (groudId != -1) {
            advQuery.addAdvSearchTerm("writer.groupId", "" + groudId, "=");
        }
        if (postid != -1) {
            advQuery.addAdvSearchTerm("id", "" + postid, "=");
        }
        if (writerId != -1) {
            advQuery.addAdvSearchTerm("writerId", "" + writerId, "=");
        }
        if (attachedObjectType != -1) {
            advQuery.addAdvSearchTerm("attachedObjectType", "" + attachedObjectType, "=");
        }
        // Added on every call, so asking for attachedObjectType 101 produces both '= 101' and '!=
        // 101' terms.
        advQuery.addAdvSearchTerm("attachedObjectType", "101", "!=");
        if (categoryId != -1) {
            advQuery.addAdvSearchTerm("categoryId", "" + categoryId, "=");
        }
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addSortListTerm("createTime", "desc");
        if (searchKey != null) {
            advQuery.setSearchKey(searchKey);
        }
        JSONObject objParams = advQuery.getJSONObject();
        // The logged-in id is sent as userIdToCheckKnownAsFriend only when it is not -1.
        if (user_id != -1) {
            try {
                objParams.put("userIdToCheckKnownAsFriend", user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_PUBLISHED_POST_LIST, "fetchPublishedPostList", cmdParams, requstOption, ls);
    }

    /**
     * Public request with request option 1. The reply gives postViewCount, 0 when the code is not
     * 1 or the field is missing.
     */
    public void addPostViewCount(String postId, OnAddPostViewCountListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_ADD_POST_VIEW_COUNT, "addPostViewCount", cmdParams, 1,
                ls);
    }

    /**
     * Defaults to a positive vote, isPositive 1.
     */
    public void addPostVote(String postId, OnAddPostVoteListener ls) {
        addPostVote(postId, 1, ls);
    }

    /**
     * Sends postId and isPositive through the netdisk channel with request option 1. The reply
     * gives postVoteCount, 0 when unreadable.
     */
    public void addPostVote(String postId, int isPositive, OnAddPostVoteListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postId", postId);
            params.put("isPositive", isPositive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // The post id is recorded in the local feedback database for the logged-in user before the
        // vote is sent, so the record exists whatever the server answers. postId must parse as an
        // int: Integer.valueOf throws NumberFormatException, and then nothing is sent.
        FeedbackDBManager mFeedbackDBManager = new FeedbackDBManager(mCloud.getContext(), mCloud.getLoginInfo()
                .getUserId());
        mFeedbackDBManager.openDB();
        mFeedbackDBManager.addFeedbackData(Integer.valueOf(postId));
        mFeedbackDBManager.closeDB();
        mCloud.netdiskSendCmd(CMD_ADD_POST_VOTE, "addPostVote", cmdParams, 1, ls);
    }

    /**
     * Passes groupId -1, which keeps groupId out of the request.
     */
    public void createFilePost(String title, String content, int[] categories, int isPublish, int fileId,
                               String columnId, String coverImageUploadSessionId, onCommenResWithIntAndLongListener ls) {
        createFilePost(-1, title, content, categories, isPublish, fileId, columnId, coverImageUploadSessionId, ls);
    }

    /**
     * Wraps the single categoryId into a one-element categories array.
     */
    public void createFilePost(String title, String content, int categoryId, int isPublish, int fileId, String columnId,
                               String coverImageUploadSessionId, onCommenResWithIntAndLongListener ls) {
        int[] categories = {categoryId};
        createFilePost(-1, title, content, categories, isPublish, fileId, columnId, coverImageUploadSessionId, ls);
    }

    /**
     * Each optional field follows its sentinel: groupId, isPublish and fileId are left out when
     * -1, and the strings and categories when null. columnId goes out as eventSpecialColumnId. The
     * reply gives the new post id and addedBonusSpace through onCommenResWithIntAndLongListener.
     */
    public void createFilePost(int groupId, String title, String content, int[] categories, int isPublish, int fileId,
                               String columnId, String coverImageUploadSessionId, onCommenResWithIntAndLongListener ls) {
        JSONObject params = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            if (groupId != -1) {
                params.put("groupId", groupId);
            }
            if (title != null) {
                params.put("title", title);
            }
            if (content != null) {
                params.put("content", content);
            }
            if (categories != null) {
                for (int i = 0; i < categories.length; i++) {
                    arr.put(categories[i]);
                }
                params.put("categories", arr);
            }
            if (isPublish != -1) {
                params.put("isPublish", isPublish);
            }
            if (fileId != -1) {
                params.put("fileId", fileId);
            }
            if (columnId != null) {
                params.put("eventSpecialColumnId", columnId);
            }
            if (coverImageUploadSessionId != null) {
                params.put("coverImageUploadSessionId", coverImageUploadSessionId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_CREATE_FILE_POST, "createFilePost", cmdParams, ls);
    }

    /**
     * Sends with request option 3, then clears the cached favourite-post list, which would
     * otherwise lack the new entry.
     */
    public void addPostToFavourite(long postId, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_ADD_POST_TO_FAV, "addPostToFavourite", cmdParams, 3, ls);
        mCloud.removeCache(CMD_FETCH_FAV_POST_LIST);
    }

    /**
     * Wraps the single id into a postIdList array and, like addPostToFavourite, clears the
     * favourite-list cache.
     */
    public void removeFavouritePost(long postId, OnCommonResListener ls) {

        JSONObject params = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(postId);
        try {
            params.put("postIdList", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();

        mCloud.netdiskSendCmd(CMD_REMOVE_FAV_POST, "removeFavouritePost", cmdParams,
                3, ls);
        mCloud.removeCache(CMD_FETCH_FAV_POST_LIST);
    }

    // =======pk创建===================

    public void invitePK(long targetUserId, OnInvitePkListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("targetUserId", targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // The reply case reads pkEventId as an int and widens it to long for OnInvitePkListener.
        mCloud.netdiskSendCmd(CMD_INVITE_USER_PK, "invitePK", cmdParams, 3, ls);
    }

    // ==========接受pk===================
    public void acceptPK(long pkEventId, OnAcceptPkListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("pkEventId", pkEventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // The listener receives only the result code; the same holds for rejectPK.
        mCloud.netdiskSendCmd(CMD_ACCEPT_USER_PK, "acceptPK", cmdParams, 3, ls);
    }

    // =======拒绝pk===========
    public void rejectPK(long pkEventId, OnRejectPkListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("pkEventId", pkEventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_REJECT_USER_PK, "rejectPK", cmdParams, 3, ls);
    }

    // =========查找pk事件信息===============
    public void findPKEvent(long pkEventId, OnPKeventInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("pkEventId", pkEventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // The reply's pkEvent object becomes a PkEventInfo. A reply without it throws
        // JSONException out of the callback.
        mCloud.netdiskSendCmd(CMD_PKEVENT_INFO, "findPKEvent", cmdParams, 3, ls);
    }

    // ===========搜索pk事件信息===========
    public void searchPKEventList(long userId, int status, OnSearchPKeventInfoListener ls) {
        // Returns the first 10 PK events whose target.id is userId and whose status matches. There
        // is no sentinel, so status is filtered on every call.
        AdvQuery advQuery = new AdvQuery();
        advQuery.addAdvSearchTerm("target.id", "" + userId, "=");
        advQuery.addAdvSearchTerm("status", "" + status, "=");
        advQuery.setCurrentPage(1);
        advQuery.setLimit(10);
        JSONObject objParams = advQuery.getJSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_SEARCH_PKEVENT_INFO, "fetchPKEventList", cmdParams,
                3, ls);
    }

    /**
     * Friend posts with no excluded id.
     */
    public void fetchFriendPostList(int page, int limit, OnFetchPostListListener ls) {
        fetchFriendPostList(-1, page, limit, ls);
    }

    /**
     * Fetches the single post id among friend posts, page 1 of 10, with request option 3.
     */
    public void refreshFriendPostList(long id, OnFetchPostListListener ls) {
        fetchFriendPostList(-1, id, 1, 10, 3, ls);
    }

    /**
     * First page of 10, leaving out the post excude_id.
     */
    public void fetchFriendPostList(long excude_id, OnFetchPostListListener ls) {
        fetchFriendPostList(excude_id, 1, 10, ls);
    }

    /**
     * Passes id -1 and request option 1, so only the exclusion and paging apply.
     */
    public void fetchFriendPostList(long excude_id, int page, int limit, OnFetchPostListListener ls) {
        fetchFriendPostList(excude_id, -1, page, limit, 1, ls);
    }

    /**
     * Lists friend posts newest first, excluding attachedObjectType 101.
     * userIdToCheckKnownAsFriend is set to the logged-in id on every call, even when that id is
     * -1.
     */
    public void fetchFriendPostList(long excude_id, long id, int page, int limit, int request,
                                    OnFetchPostListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        // Any excude_id of 0 or more adds id != excude_id, and a separate id adds id = id; both
        // can apply in one query.
        if (excude_id > -1) {
            advQuery.addAdvSearchTerm("id", "" + excude_id, "!=");
        }
        if (id != -1) {
            advQuery.addAdvSearchTerm("id", "" + id, "=");
        }
        advQuery.addSortListTerm("createTime", "desc");
        advQuery.addAdvSearchTerm("attachedObjectType", "101", "!=");
        JSONObject objParams = advQuery.getJSONObject();
        try {
            objParams.put("userIdToCheckKnownAsFriend", mCloud.getLoginInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_FRIEND_POST_LIST, "fetchFriendPostList", cmdParams, request, ls);
    }

    /**
     * contentManagerGroupId -1 leaves the group key out.
     */
    public void fetchTrendsPostList(int page, int limit, OnFetchPostListListener ls) {
        fetchTrendsPostList(page, limit, -1, ls);
    }

    /**
     * The trends query has paging only, with no sort or search terms. The user id and group id are
     * added as top-level keys outside advSearch, each only when not -1.
     */
    public void fetchTrendsPostList(int page, int limit, int contentManagerGroupId, OnFetchPostListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int user_id = mCloud.getLoginInfo().getUserId();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        JSONObject objParams = advQuery.getJSONObject();
        try {
            if (user_id != -1) {
                objParams.put("userIdToCheckKnownAsFriend", user_id);
            }
            if (contentManagerGroupId != -1) {
                objParams.put("contentManagerGroupId", contentManagerGroupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_TRENDS_POST_LIST, "fetchTrendsPostList", cmdParams,
                1, ls);
    }

    /**
     * Favourite posts with request option 1, excluding attachedObjectType 101. The user id is sent
     * even when -1. addPostToFavourite and removeFavouritePost clear this command's cache.
     */
    public void fetchFavouritePostList(int page, int limit, OnFetchPostListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addAdvSearchTerm("attachedObjectType", "101", "!=");
        JSONObject objParams = advQuery.getJSONObject();
        try {
            objParams.put("userIdToCheckKnownAsFriend", mCloud.getLoginInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_FAV_POST_LIST, "fetchFavouritePostList", cmdParams,
                1, ls);
    }

    /**
     * Every post type, no post id, request option 1.
     */
    public void fetchMyPostList(int page, int limit, OnFetchPostListListener ls) {
        fetchMyPostList(-1, -1, page, limit, 1, ls);
    }

    public void fetchMyPostList(int attachedObjectType, int page, int limit, OnFetchPostListListener ls) {
        fetchMyPostList(-1, attachedObjectType, page, limit, 1, ls);
    }

    /**
     * Fetches the single post postid from the user's own posts, page 1 of 10, with request option
     * 3.
     */
    public void refreshMyPostList(long postid, OnFetchPostListListener ls) {
        fetchMyPostList(postid, -1, 1, 10, 3, ls);
    }

    /**
     * Lists the user's own posts newest first; attachedObjectType and postid filter with '=' when
     * not -1. removePost clears this command's cache.
     */
    public void fetchMyPostList(long postid, int attachedObjectType, int page, int limit, int request,
                                OnFetchPostListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        if (attachedObjectType != -1) {
            advQuery.addAdvSearchTerm("attachedObjectType", "" + attachedObjectType, "=");
        }
        if (postid != -1) {
            advQuery.addAdvSearchTerm("id", "" + postid, "=");
        }
        advQuery.addSortListTerm("createTime", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_MY_POST_LIST, "fetchMyPostList", cmdParams, request, ls);
    }

    /**
     * Same query as fetchMyPostList, except that attachedObjectType filters with '!=' and so
     * excludes that type. It shares CMD_FETCH_MY_POST_LIST, so removeCache for that id and its
     * reply case cover both.
     */
    public void fetchMyPostListExceptChannel(long postid, int attachedObjectType, int page, int limit, int request,
                                             OnFetchPostListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        if (attachedObjectType != -1) {
            advQuery.addAdvSearchTerm("attachedObjectType", "" + attachedObjectType, "!=");
        }
        if (postid != -1) {
            advQuery.addAdvSearchTerm("id", "" + postid, "=");
        }
        advQuery.addSortListTerm("createTime", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_MY_POST_LIST, "fetchMyPostList", cmdParams, request, ls);
    }

    /**
     * Sends postId, content, title and playedTime without a request option. The reply's id reaches
     * onCommentSuccess as its long argument.
     */
    public void createPostComment(long postId, String title, String content, int playedTime, OnCommentListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postId", postId);
            params.put("content", content);
            params.put("title", title);
            params.put("playedTime", playedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_CREATE_POST_COMMENT, "createPostComment", cmdParams, ls);
        // Cached comment lists lack the new comment, so they are cleared right after sending;
        // replyPostComment does the same.
        mCloud.removeCache(CMD_FETCH_POST_COMMENT_LIST);
    }

    /**
     * Same shape as createPostComment, but it targets postCommentId and uses request option 3.
     */
    public void replyPostComment(long postCommentId, String title, String content, int playedTime, OnCommentListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postCommentId", postCommentId);
            params.put("content", content);
            params.put("title", title);
            params.put("playedTime", playedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_REPLAY_POST_COMMENT, "replyPostComment", cmdParams, 3,
                ls);
        mCloud.removeCache(CMD_FETCH_POST_COMMENT_LIST);
    }

    /**
     * Pages comments with request option 1 and no playedTime filter.
     */
    public void fetchPostCommentList(String postId, int page, int limit, OnFetchPostCommentListListener ls) {
        fetchPostCommentList(postId, -1, null, -1, null, null, null, page, limit, 1, -1, ls);
    }

    /**
     * Filters by playedTime and sends request option 3.
     */
    public void fetchPostCommentList(String postId, int page, int limit, long playedTime, int request_type,
                                     OnFetchPostCommentListListener ls) {
        fetchPostCommentList(postId, -1, null, -1, null, null, null, page, limit, 3,
                playedTime, ls);
    }

    /**
     * Pages comments with the caller's request option and no playedTime filter.
     */
    public void fetchPostCommentList(String postId, int page, int limit, int request_type,
                                     OnFetchPostCommentListListener ls) {
        fetchPostCommentList(postId, -1, null, -1, null, null, null, page, limit, request_type, -1, ls);
    }

    /**
     * attachedObjectType and playedTime are filtered when not -1. The public dispatcher parses the
     * reply into PostComment items with totalRecords as the total.
     */
    public void fetchPostCommentList(String postId, int writerId, String writerName, int attachedObjectType,
                                     String title, String content, String createTime, int page, int limit, int request_type, long playedTime,
                                     OnFetchPostCommentListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (attachedObjectType != -1) {
            advQuery.addAdvSearchTerm("attachedObjectType", "" + attachedObjectType, "=");
        }
        if (playedTime != -1) {
            advQuery.addAdvSearchTerm("playedTime", "" + playedTime, "=");
        }

        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        JSONObject objParams = advQuery.getJSONObject();
        try {
            // postId goes in as a top-level key, not as an advSearch term.
            objParams.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_POST_COMMENT_LIST, "fetchPostCommentList", cmdParams, request_type, ls);
    }

    // 弹幕
    public void fetchDanmuPostCommentList(String postId, String commentId, String createTime, long playedTime,
                                          int videoType, OnFetchPostCommentListListener ls) {
        // Builds the danmu query from videoType alone. 1 and 3 set a limit of 1000; 2 also adds id
        // > commentId; any other value sends no limit and no term. No current page is set. For
        // example, videoType 2 with commentId "57" asks postId for up to 1000 comments with id >
        // 57, using request option 3.
        AdvQuery advQuery = new AdvQuery();
        switch (videoType) {
            case 1:
                advQuery.setLimit(1000);
                break;
            case 2:
                advQuery.setLimit(1000);
                advQuery.addAdvSearchTerm("id", "" + commentId, ">");
                break;
            case 3:
                advQuery.setLimit(1000);
                break;
            default:
                break;
        }

        JSONObject objParams = advQuery.getJSONObject();
        try {
            objParams.put("postId", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_POST_COMMENT_LIST, "fetchPostCommentList", cmdParams,
                3, ls);
    }

    /**
     * Forwards with no cover-image session.
     */
    public void createPost(String title, String content, int categoryId, JSONObject extraData, int isPublish,
                           String attachedObjectName, int attachedObjectReferenceId, int attachedObjectType, onCommenResWithIntAndLongListener ls) {
        createPost(title, content, categoryId, extraData, isPublish, attachedObjectName, attachedObjectReferenceId,
                attachedObjectType, null, ls);
    }

    /**
     * Each optional field follows its sentinel: ints are left out at -1 and objects and strings
     * when null. extraData is nested as a JSON object, not a string. The reply gives the new post
     * id and addedBonusSpace.
     */
    public void createPost(String title, String content, int categoryId, JSONObject extraData, int isPublish,
                           String attachedObjectName, int attachedObjectReferenceId, int attachedObjectType,
                           String coverImageUploadSessionId, onCommenResWithIntAndLongListener ls) {
        JSONObject params = new JSONObject();
        try {
            if (title != null) {
                params.put("title", title);
            }
            if (content != null) {
                params.put("content", content);
            }
            if (categoryId != -1) {
                params.put("categoryId", categoryId);
            }
            if (extraData != null) {
                params.put("extraData", extraData);
            }
            if (isPublish != -1) {
                params.put("isPublish", isPublish);
            }
            if (attachedObjectName != null) {
                params.put("attachedObjectName", attachedObjectName);
            }
            if (attachedObjectReferenceId != -1) {
                params.put("attachedObjectReferenceId", attachedObjectReferenceId);
            }
            if (attachedObjectType != -1) {
                params.put("attachedObjectType", attachedObjectType);
            }
            if (coverImageUploadSessionId != null) {
                params.put("coverImageUploadSessionId", coverImageUploadSessionId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_CREATE_POST, "createPost", cmdParams, ls);
    }

    /**
     * Sends postIdList and clears cached my-post lists; other post lists, such as favourites, keep
     * their cache.
     */
    public void removePost(ArrayList<Integer> postIds, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonFileIdList = new JSONArray();
            for (int fileId : postIds) {
                jsonFileIdList.put(fileId);
            }
            params.put("postIdList", jsonFileIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_REMOVE_POST, "removePost", cmdParams, ls);
        mCloud.removeCache(CMD_FETCH_MY_POST_LIST);
    }

    /**
     * Sends an empty JSON array, "[]", as the parameter string. The reply's list becomes Tag
     * objects, and the list is empty rather than null on failure.
     */
    public void findPostCategoryList(OnFindPostCategoryListener ls) {
        JSONArray params = new JSONArray();
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_POST_CATEGORY_LIST, "findPostCategoryList", cmdParams, ls);
    }

    /**
     * A null logList sends {}.
     */
    public void batchAddCommonClientLog(JSONArray logList, OnBatchAddCommonClientLogListener ls) {
        JSONObject params = new JSONObject();
        if (logList != null) {
            try {
                params.put("logList", logList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_ADD_COMMON_CLIENT_LOG, "batchAddCommonClientLog", cmdParams, ls);
    }

    /**
     * Sends with request option 3. The cache cleared is CMD_FETCH_FRIEND_LIST, while replies held
     * for CMD_FETCH_MY_FRIEND_LIST stay as they are.
     */
    public void addFriend(int friendId, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_ADD_FRIEND, "addFriend", cmdParams, 3, ls);
        // 清除好友列表缓存
        mCloud.removeCache(CMD_FETCH_FRIEND_LIST);
    }

    /**
     * Delegates with a one-element list.
     */
    public void removeFriend(int friendId, OnCommonResListener ls) {
        List<Integer> friends = new ArrayList<Integer>();
        friends.add(friendId);
        removeFriends(friends, ls);
    }

    /**
     * JSONArray is built straight from the list, so the ids go out in list order and sent with
     * request option 3.
     */
    public void removeFriends(List<Integer> friendIdList, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray arr = new JSONArray(friendIdList);
            params.put("friendIdList", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_REMOVE_FRIEND, "removeFriend", cmdParams, 3, ls);
        // 清除好友列表缓存
        mCloud.removeCache(CMD_FETCH_FRIEND_LIST);
    }

    /**
     * Lists the user's own friends, newest first. The reply case marks every returned Friend as a
     * friend of the user.
     */
    public void fetchMyFriendList(int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addSortListTerm("createTime", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_MY_FRIEND_LIST, "fetchMyFriendList", cmdParams,
                1, ls);
    }

    /**
     * Lists another user's friends over the public channel. The logged-in id is added as
     * userIdToCheckKnownAsFriend when it is not -1.
     */
    public void fetchFriendList(int userId, int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int loginId = mCloud.getLoginInfo().getUserId();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addSortListTerm("createTime", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        try {
            objParams.put("userId", userId);
            if (loginId != -1) {
                objParams.put("userIdToCheckKnownAsFriend", loginId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_FRIEND_LIST, "fetchFriendList", cmdParams, 1,
                ls);
    }

    /**
     * Same command and reply handling as fetchMyFriendList, sorted by totalRating instead of
     * createTime.
     */
    public void fetchMyFriendListByRate(int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addSortListTerm("totalRating", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FETCH_MY_FRIEND_LIST, "fetchMyFriendList", cmdParams,
                1, ls);
    }

    /**
     * Followers of userId over the public channel, with the same friend-check key rule as
     * fetchFriendList.
     */
    public void fetchFollowerList(int userId, int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int loginId = mCloud.getLoginInfo().getUserId();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addSortListTerm("createTime", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        try {
            objParams.put("userId", userId);
            if (loginId != -1) {
                objParams.put("userIdToCheckKnownAsFriend", loginId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_FOLLOWER_LIST, "fetchFollowerList", cmdParams, 1,
                ls);
    }

    public void fetchUserList(int id, int page, int limit, OnFetchFriendListListener ls) {
        fetchUserList(id, null, page, limit, ls);
    }

    public void fetchUserList(String searchKey, int page, int limit, OnFetchFriendListListener ls) {
        fetchUserList(-1, searchKey, page, limit, ls);
    }

    /**
     * Either filter may apply: searchKey when non-null and id when not -1. The logged-in id is
     * added for friend checks when it is not -1.
     */
    public void fetchUserList(int id, String searchKey, int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int loginId = mCloud.getLoginInfo().getUserId();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        if (searchKey != null) {
            advQuery.setSearchKey(searchKey);
        }
        if (id != -1) {
            // Here the id goes to addAdvSearchTerm as an int rather than the string form used
            // elsewhere.
            advQuery.addAdvSearchTerm("id", id, "=");
        }
        JSONObject objParams = advQuery.getJSONObject();
        if (loginId != -1) {
            try {
                objParams.put("userIdToCheckKnownAsFriend", loginId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_USER_LIST, "fetchUserList", cmdParams, 1, ls);
    }

    /**
     * Calls the fetchFriendList remote method under CMD_FETCH_USER_LIST, so its reply takes the
     * same Friend parsing as user searches.
     */
    public void fetchFriendListByRate(int id, int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int loginId = mCloud.getLoginInfo().getUserId();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        advQuery.addSortListTerm("totalRating", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        try {
            objParams.put("userId", id);
            if (loginId != -1) {
                objParams.put("userIdToCheckKnownAsFriend", loginId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_USER_LIST, "fetchFriendList", cmdParams, 1, ls);
    }

    /**
     * Searches users by key, sorted by totalRating descending, under CMD_FETCH_USER_LIST.
     */
    public void fetchHotUserListByTotalRate(String searchKey, int page, int limit, OnFetchFriendListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        int loginId = mCloud.getLoginInfo().getUserId();
        if (page != 0 && limit != 0) {
            advQuery.setCurrentPage(page);
            advQuery.setLimit(limit);
        }
        if (searchKey != null) {
            advQuery.setSearchKey(searchKey);
        }
        advQuery.addSortListTerm("totalRating", "desc");
        JSONObject objParams = advQuery.getJSONObject();
        if (loginId != -1) {
            try {
                objParams.put("userIdToCheckKnownAsFriend", loginId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = objParams.toString();
        mCloud.publicSendCmd(CMD_FETCH_USER_LIST, "fetchUserList", cmdParams, 1, ls);
    }

    /**
     * Sends friendId and isSpecial; the reply reaches OnCommonResListener with the code only.
     */
    public void modifyFriendIsSpecial(int friendId, int isSpecial, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("friendId", friendId);
            params.put("isSpecial", isSpecial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_MODIFY_FRIEND_SPECIAL, "modifyFriendIsSpecial", cmdParams, ls);
    }

    /**
     * Sends the new username; the listener receives only the result code.
     */
    public void setUsername(String username, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SET_USERNAME, "setUsername", cmdParams, ls);
    }

    /**
     * Sends a one-element id array with the expire value. The reply case builds a TempUrl only
     * when exactly one entry comes back.
     */
    public void generateTempUrlInfo(int fileId, int expire, OnGenTempUrlInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray jsonFileIdList = new JSONArray();
            jsonFileIdList.put(fileId);
            params.put("id", jsonFileIdList);
            params.put("expire", expire);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_GENERATE_TEMP_URL, "generateTempUrlInfo", cmdParams, ls);
    }

    /**
     * Sends clientType android on every call; oauthAppName is left out when null. The reply's
     * authUrl reaches OnThirdPartyRes without the code.
     */
    @Override
    public void getThirdPartyLoginView(String oauthAppName, OnThirdPartyResListener ls) {
        System.out.println("------getThirdPartyLoginView------");
        JSONObject params = new JSONObject();
        try {
            if (oauthAppName != null) {
                params.put("oauthAppName", oauthAppName);
            }
            params.put("clientType", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        System.out.println(cmdParams + "---------");
        mCloud.publicSendCmd(CMD_USR_THIRD_PARTY_LOGIN, "buildAuthorizeUrlForLogin", cmdParams, ls);
    }

    // 热搜词
    public void findHottestKeywordList(OnFindHottestKeywordListListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("maxResultCount", 6);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // Public request with request option 1. Replies become HostestKeyword entries, at most
        // maxResultCount as asked.
        mCloud.publicSendCmd(CMD_FIND_HOSTEST_KEYWORD_LIST, "findHottestKeywordList", cmdParams,
                1, ls);
    }

    public void findOAuthBindInfo(OnFindOauthInfoListener ls) {
        System.out.println("------findOAuthBindInfo------");
        JSONObject params = new JSONObject();
        String cmdParams = params.toString();
        // Sends the literal "{}" as parameters. The reply case hands the listener the last entry
        // of oauthBindInfoList.
        mCloud.netdiskSendCmd(CMD_FIND_OAUTH_BIND_INFO, "findOAuthBindInfo", "{}", ls);
    }

    /**
     * oauthAppName is left out when null. The reply gives authUrl, or null on failure.
     */
    public void buildAuthorizeUrlForBindTP(String oauthAppName, buildAuthorizeUrlForBindTPListener ls) {
        JSONObject params = new JSONObject();
        if (oauthAppName != null) {
            try {
                params.put("oauthAppName", oauthAppName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_AUTHORIZE_BIND_URL, "buildAuthorizeUrlForBind", cmdParams, ls);
    }

    /**
     * code and state are left out when null. The reply case passes an empty string as the
     * listener's second argument whatever the reply holds.
     */
    public void bindToUserByOAuth(String code, String state, bindToUserByOauthListener ls) {
        JSONObject params = new JSONObject();
        try {
            if (code != null) {
                params.put("code", code);
            }
            if (state != null) {
                params.put("state", state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_BIND_TO_USER_BY_OAUTH, "bindToUserByOAuth", cmdParams, ls);
    }

    /**
     * fileId is sent on every call; title, remoteSiteName, description and tags are left out when
     * null. The reply's taskId is 0 when unreadable.
     */
    public void addUploadTask(int fileId, String title, String remoteSiteName, String description, String tags,
                              addUploadTaskListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileId", fileId);
            if (title != null) {
                params.put("title", title);
            }
            if (remoteSiteName != null) {
                params.put("remoteSiteName", remoteSiteName);
            }
            if (description != null) {
                params.put("description", description);
            }
            if (tags != null) {
                params.put("tags", tags);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_ADD_UPLOAD_TASK, "addUploadTask", cmdParams, ls);
    }

    /**
     * isLogin picks the channel. Both dispatchers handle CMD_RECOMMAND_USER_LIST identically, so
     * the listener sees the same result shape either way.
     */
    public void findRecommandedUserList(boolean isLogin, findRecommandedUserListListener ls) {
        if (isLogin) {
            mCloud.netdiskSendCmd(CMD_RECOMMAND_USER_LIST, "findRecommandedUserList", "{}", ls);
        } else {
            mCloud.publicSendCmd(CMD_RECOMMAND_USER_LIST, "findRecommandedUserList", "{}", ls);
        }
    }

    /**
     * Sends friendIdList in list order and clears the public friend-list cache, as addFriend does.
     */
    public void addFriendList(ArrayList<Integer> list, addFriendListListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray arr = new JSONArray(list);
            params.put("friendIdList", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_ADD_RECOMMAND_USER_LIST, "addFriendList", cmdParams, ls);
        // 清除好友列表缓存
        mCloud.removeCache(CMD_FETCH_FRIEND_LIST);
    }

    /**
     * Sends every field as given over the public channel; the listener receives only the code.
     */
    public void addClientLog(int userId, String clientIp, String clientType, String type, String data,
                             OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("clientIp", clientIp);
            params.put("clientType", clientType);
            params.put("type", type);
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_ADD_CLIENT_LOG, "addClientLog", cmdParams, ls);
    }

    // mobileNumber // 手机号
    // verifyCode // 验证码
    public void verifyMobileNumber(String mobileNumber, String verifyCode, verifyMobileNumberListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmdParams = params.toString();
        // The reply's isVerified flag reaches verifyMobileNumberListener, false when the body
        // cannot be read.
        mCloud.publicSendCmd(CMD_ON_CODE_VERIFY, "verifyMobileNumber", cmdParams, ls);

    }

    // mobileNumber 手机号
    // verifyCode 验证码
    public void verifyForQuickMobilePhoneRegister(String mobileNumber, String verifyCode,
                                                  verifyForQuickMobilePhoneRegister ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // The reply body, re-serialized, reaches isCodeRes, or "" when it is not valid JSON.
        mCloud.publicSendCmd(CMD_VERIFY_MOBILE_QUICK_REGISTER, "verifyForQuickMobilePhoneRegister", cmdParams, ls);
    }

    /**
     * Only the Encode16 MD5 form of the password leaves this method. The reply case reads userId
     * and username for the listener, empty strings when unreadable.
     */
    public void quickMobilePhoneRegister(String mobileNumber, String password, String verifyCode,
                                         quickMobilePhoneRegisterListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("password", com.welsalin.android.common.MD5.Encode16(password)); // MD5(password) 实际密码的md5
            params.put("verifyCode", verifyCode); // 验证码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_MOBILE_QUICK_REGISTER, "quickMobilePhoneRegister", cmdParams, ls);
    }

    /**
     * Hashes the new password the same way and reuses CMD_MOBILE_QUICK_REGISTER, so the reply
     * arrives as userId and username through quickMobilePhoneRegisterListener.
     */
    public void resetPasswordBySMS(String mobileNumber, String password, String verifyCode,
                                   quickMobilePhoneRegisterListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("newPassword", com.welsalin.android.common.MD5.Encode16(password));
            params.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_MOBILE_QUICK_REGISTER, "resetPasswordBySMS", cmdParams, ls);
    }

    /**
     * Sends {} with request option 1. The reply case passes the list with a totalCount of 0.
     */
    public void findTopUserList(int count, OnFetchFriendListListener ls) {
        JSONObject objParams = new JSONObject();
        String cmdParams = objParams.toString();
        mCloud.netdiskSendCmd(CMD_FIND_TOP_USER_LIST, "findTopUserList", cmdParams, 1,
                ls);
    }

    /**
     * Sends one id as a scalar postCommentId; the list overload sends an array under the same key.
     */
    public void removePostComment(Long commentId, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postCommentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_REMOVE_POST_COMMENT, "removePostComment", cmdParams, ls);
    }

    /*
     * { "postCommentId": [ 4,8,178,118 ] }
     */
    public void removePostComment(List<Long> commentList, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            JSONArray arr = new JSONArray(commentList);
            params.put("postCommentId", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // Same command id as the single-id form, so both share the OnCommonResListener reply.
        mCloud.netdiskSendCmd(CMD_REMOVE_POST_COMMENT, "removePostComment", cmdParams, ls);
    }

    // mobileNumber 手机号
    // zoneCode 区号
    public void sendMobVerifyCodeSMS(String mobileNumber, String zoneCode, OnGetVerificationCodeResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("zoneCode", zoneCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmdParams = params.toString();
        // The listener receives an empty string and the code; nothing from the reply body is
        // passed on.
        mCloud.publicSendCmd(CMD_SEND_MOB_VERIFY_CODE, "sendMobVerifyCodeSMS", cmdParams, ls);
    }

    // zoneCode // 区号
    // mobileNumber // 手机号
    // verifyCode // 验证码
    public void verifyMobileNumberByMob(String zoneCode, String mobileNumber, String verifyCode,
                                        verifyMobileNumberListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("zoneCode", zoneCode);
            params.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmdParams = params.toString();
        // Shares the verify reply case with verifyMobileNumber, so the listener gets the
        // isVerified flag.
        mCloud.publicSendCmd(CMD_VERIFY_MOBILE_NUMBER_BY_MOB, "verifyMobileNumberByMob", cmdParams, ls);

    }

    /**
     * Used by both verifyMobileNumber and verifyMobileNumberByMob. verified is false when the
     * reply cannot be read, whatever the code.
     */
    public interface verifyMobileNumberListener {
        /*
         * verified //成功或者失败
         */
        public void isVerified(int resultCode, boolean verified);

    }

    // onlyShowWithThumbnail: true/false // 仅显示有缩略图的 groupId: 11111 // 栏目id
    public void findPortalItemList(boolean OnlyShowWithThumbnail, int groupId, OnFindPortalItemListListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("onlyShowWithThumbnail", OnlyShowWithThumbnail);
            // groupId -1 leaves the key out, which is what the two-argument overload sends.
            if (groupId != -1) {

                params.put("groupId", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_FIND_PORTAL_ITEM_LIST, "findPortalItemList", cmdParams,
                1, ls);
    }

    public void findPortalItemList(boolean OnlyShowWithThumbnail, OnFindPortalItemListListener ls) {
        findPortalItemList(OnlyShowWithThumbnail, -1, ls);
    }

    /**
     * list is null when the code is not 1.
     */
    public interface OnFindPortalItemListListener {
        public void onListRes(int resultCode, ArrayList<PortalItem> list);

    }

    /**
     * The friend-check id is sent only when positive. The reply is parsed like other post lists,
     * with totalRecords as the total.
     */
    public void fetchSpecialColumnPost(int specialColumnId, int userIdToCheckKnownAsFriend, OnFetchPostListListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("specialColumnId", specialColumnId);
            if (userIdToCheckKnownAsFriend > 0) {
                params.put("userIdToCheckKnownAsFriend", userIdToCheckKnownAsFriend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_FETCH_SPEC_COL_POST, "fetchSpecialColumnPost", cmdParams, ls);

    }

    /**
     * Hashes newPassword with Encode16 before sending. The reply takes the register case, so the
     * listener receives userId and username.
     */
    public void resetPasswordByMobSMS(String mobileNumber, String zoneCode, String verifyCode, String newPassword,
                                      quickMobilePhoneRegisterListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", mobileNumber);
            params.put("zoneCode", zoneCode);
            params.put("verifyCode", verifyCode);
            params.put("newPassword", com.welsalin.android.common.MD5.Encode16(newPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_RESET_PWD_BY_MOB_SMS, "resetPasswordByMobSMS", cmdParams, ls);
    }

    /**
     * userId is sent as a string. The reply case reports the size of the parsed list as the total
     * count.
     */
    public void findFriendListOfFollower(String userId, OnFetchFriendListListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_FIND_FRIENDLIST_OF_FOLLOWER, "findFriendListOfFollower", cmdParams, ls);

    }

    /**
     * Public counterpart of queryUserInfo; it shares OnQueryUserInfoListener and the
     * UserInformation parsing.
     */
    public void queryPublicUserInfo(String userId, OnQueryUserInfoListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_QUERY_PUBLIC_USER_INFO, "queryPublicUserInfo", cmdParams, ls);
    }

    // zoneCode //区号
    // mobileNumber //手机号
    // password //MD5(password) 实际密码的md5
    // verifyCode //验证码
    public void quickMobilePhoneRegisterByMob(String zoneCode, String mobileNumber, String password, String verifyCode,
                                              quickMobilePhoneRegisterListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("zoneCode", zoneCode);
            params.put("mobileNumber", mobileNumber);
            params.put("password", com.welsalin.android.common.MD5.Encode16(password));
            params.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // Shares CMD_MOBILE_QUICK_REGISTER with the other register and reset-by-SMS calls.
        mCloud.publicSendCmd(CMD_MOBILE_QUICK_REGISTER, "quickMobilePhoneRegisterByMob", cmdParams, ls);
    }

    /**
     * Public counterpart of bindToUserByOAuth. Here the listener receives the raw reply body on
     * success and "" otherwise.
     */
    public void loginByOAuth(String code, String state, bindToUserByOauthListener ls) {
        JSONObject params = new JSONObject();
        try {
            if (code != null) {
                params.put("code", code);
            }
            if (state != null) {
                params.put("state", state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.publicSendCmd(CMD_LOGIN_BY_OAUTH, "loginByOAuth", cmdParams, ls);
    }

    // 查找积分交易记录列表
    // {}
    public void fetchPointTransactionList(OnFetchPointTransactionListListener ls) {
        AdvQuery advQuery = new AdvQuery();
        JSONArray jsonArray = new JSONArray();
        String cmdParams = jsonArray.toString();
        // The parameter string is an empty JSON array. The reply's totalRecords arrives in the
        // listener's pointSum argument.
        mCloud.netdiskSendCmd(CMD_FETCH_POINT_TRANSACTION_LIST, "fetchPointTransactionList", cmdParams, ls);
    }

    /**
     * Serves two replies. For the transaction list, the third argument is totalRecords; for
     * findPointValueSum, the list is null and the third argument is pointValueSum.
     */
    public interface OnFetchPointTransactionListListener {
        public void onFetchPointList(int resultCode, ArrayList<IntegralRule> list, int pointSum);
    }

    public void findPointValueSum(OnFetchPointTransactionListListener ls) {
        JSONArray jsonArray = new JSONArray();
        String cmdParams = jsonArray.toString();
        // Also sends "[]". The reply's pointValueSum reaches the same interface, with a null list.
        mCloud.netdiskSendCmd(CMD_FIND_POINT_VALUE_SUM, "findPointValueSum", cmdParams, ls);
    }

    // 分享文章到第三方平台
    // {
    // "postId":54
    // }
    public void sharePostToThird(long postId, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postId", postId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        // Sends only postId; the listener receives the code.
        mCloud.netdiskSendCmd(CMD_SHARE_POST_TO_THIRD, "sharePostToThird", cmdParams, ls);
    }

    // 分享文章到查看列表
    // {"postId": "2", "userIdList": [10000, 10001, 10002, 10003]} 把postId为2的文章,,分享到userIdList里的人的动态的查看列表中.
    public void sharePost(long postId, int[] userIdList, CloudController.OnSharePostListener ls) {
        JSONObject params = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            // postId goes out as a string while the user ids stay numbers. Any exception here is
            // caught without logging, and the request is still sent with whatever keys were added
            // before it.
            params.put("postId", "" + postId);
            for (int i = 0; i < userIdList.length; i++) {
                arr.put(userIdList[i]);
            }
            params.put("userIdList", arr);
        } catch (Exception e) {
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_SHARE_USER, "sharePost", cmdParams, ls);
    }

    // 自动加手机通讯录中好友
    public void autoMatchFriendByMobileNumberList(String[] mobileNumbers, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        JSONArray arr = new JSONArray();
        // Each number is hashed with Encode16, so only digests are sent. A null array throws
        // NullPointerException before anything is sent.
        for (String item : mobileNumbers) {
            arr.put(com.welsalin.android.common.MD5.Encode16(item));
        }
        try {
            params.put("mobileNumberMD5List", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        mCloud.netdiskSendCmd(CMD_AUTO_MATCH_FRIEND_BY_MOBILE, "autoMatchFriendByMobileNumberList", cmdParams, ls);
    }

    /**
     * userId only picks the channel, public for -1 and netdisk otherwise; it is not put in the
     * body. Both dispatchers handle CMD_ADD_VIEW_DURATION_LOG.
     */
    public void addPostVideoViewDurationLog(int userId, int postId, long duration, OnCommonResListener ls) {
        JSONObject params = new JSONObject();
        try {
            params.put("postId", postId);
            params.put("viewDuration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmdParams = params.toString();
        if (userId == -1) {
            mCloud.publicSendCmd(CMD_ADD_VIEW_DURATION_LOG, "addPostVideoViewDurationLog", cmdParams, ls);
        } else {
            mCloud.netdiskSendCmd(CMD_ADD_VIEW_DURATION_LOG, "addPostVideoViewDurationLog", cmdParams, ls);
        }
    }

    /**
     * Command ids tie each send call to its reply case in mCmdListner or mPublicCmdListener and to
     * removeCache, so each must stay unique across both dispatchers.
     */
    public static final int CMD_FIND_FILE_ALL_LIST = 0;
    public static final int CMD_REMOVE_FILE = 1;
    public static final int CMD_SEND_USER_MSG = 2;
    public static final int CMD_SEND_SYSTEM_MSG = 3;
    public static final int CMD_FETCH_RECEIVED_MSG = 4;
    public static final int CMD_FETCH_SENT_MSG = 5;
    public static final int CMD_MARK_MSG_AS_READ = 6;
    public static final int CMD_DEL_SENT_MSG = 7;
    public static final int CMD_DEL_RECEIVED_MSG = 8;
    public static final int CMD_GET_NEW_RECEIVED_MSG_COUNT = 9;
    public static final int CMD_GET_RECEVIED_MSG_COUNT_BY_TIME = 10;
    public static final int CMD_GET_USER_INFO = 11;
    public static final int CMD_SAVE_USER_INFO = 12;
    public static final int CMD_GET_USER_PHOTO = 13;
    public static final int CMD_GET_PUT_URL = 14;
    public static final int CMD_SAVE_USER_PHOTO = 15;
    public static final int CMD_SUBMIT_COMMENT = 16;
    public static final int CMD_GET_COMMENT_COUNT = 17;
    public static final int CMD_FETCH_COMMENT_LIST = 18;
    public static final int CMD_FETCH_PUBLIC_FILE_LIST = 19;
    public static final int CMD_GET_NETDISK_SPACE = 20;
    public static final int CMD_PUBLIC_FILE = 21;
    public static final int CMD_MODIFY_FILE_INFO = 22;
    public static final int CMD_CANCEL_PUBLIC_FILE = 23;
    public static final int CMD_ADD_FILE_VIEW_COUNT = 24;
    public static final int CMD_MODIFY_MORE_FILES_INFO = 25;
    public static final int CMD_GET_USER_FLOW_QUOTA = 26;
    public static final int CMD_USR_MODIFY_EMAIL = 27;
    public static final int CMD_SHARE_FILE = 28;
    public static final int CMD_CANCEL_SHARE_FILE = 29;
    public static final int CMD_UPLOAD_PUTFILE = 30;
    public static final int CMD_SAVE_FILE = 31;
    public static final int CMD_FIND_ALERVIDEO_SPEC = 32;
    public static final int CMD_FIND_HOTTEST_VIDEO_LIST = 33;
    public static final int CMD_FIND_VIDEO_SNAPSHOT_INFO = 34;
    public static final int CMD_FIND_VIDEO_SNAPSHOT_INFO2 = 35;
    public static final int CMD_RESUME_UPLOAD = 36;
    public static final int CMD_FETCH_PUBLISHED_POST_LIST = 37;
    public static final int CMD_ADD_POST_VIEW_COUNT = 38;
    public static final int CMD_ADD_POST_VOTE = 39;
    public static final int CMD_FETCH_POST_COMMENT_LIST = 40;
    public static final int CMD_CREATE_POST_COMMENT = 41;
    public static final int CMD_REPLAY_POST_COMMENT = 42;
    public static final int CMD_CREATE_POST = 43;
    public static final int CMD_CREATE_FILE_POST = 44;
    public static final int CMD_ADD_POST_TO_FAV = 45;
    public static final int CMD_REMOVE_FAV_POST = 46;
    public static final int CMD_FETCH_FAV_POST_LIST = 47;
    public static final int CMD_FETCH_MY_POST_LIST = 48;
    public static final int CMD_REMOVE_POST = 49;
    public static final int CMD_FETCH_TRENDS_POST_LIST = 50;
    public static final int CMD_FETCH_FRIEND_POST_LIST = 51;
    public static final int CMD_ADD_FRIEND = 52;
    public static final int CMD_REMOVE_FRIEND = 53;
    public static final int CMD_FETCH_MY_FRIEND_LIST = 54;
    public static final int CMD_MODIFY_FRIEND_SPECIAL = 55;
    public static final int CMD_SET_USERNAME = 56;
    public static final int CMD_FETCH_USER_LIST = 57;
    public static final int CMD_FETCH_FRIEND_LIST = 58;
    public static final int CMD_FETCH_FOLLOWER_LIST = 59;
    public static final int CMD_GENERATE_TEMP_URL = 60;
    public static final int CMD_USR_THIRD_PARTY_LOGIN = 61;
    public static final int CMD_FIND_HOSTEST_KEYWORD_LIST = 62;
    public static final int CMD_FIND_VIDEO_SNAPSHOT_INFO3 = 63;
    public static final int CMD_FIND_VIDEO_SNAPSHOT_INFO4 = 64;
    public static final int CMD_FIND_OAUTH_BIND_INFO = 70;
    public static final int CMD_AUTHORIZE_BIND_URL = 71;
    public static final int CMD_BIND_TO_USER_BY_OAUTH = 72;
    public static final int CMD_ADD_UPLOAD_TASK = 73;
    public static final int CMD_RECOMMAND_USER_LIST = 74;
    public static final int CMD_ADD_RECOMMAND_USER_LIST = 75;
    public static final int CMD_ADD_CLIENT_LOG = 76;
    public static final int CMD_ON_CODE_VERIFY = 77;
    public static final int CMD_MOBILE_QUICK_REGISTER = 78;
    public static final int CMD_VERIFY_MOBILE_QUICK_REGISTER = 79;
    public static final int CMD_FIND_TOP_USER_LIST = 80;
    public static final int CMD_FETCH_USERID_TO_GET_INFO = 81;
    public static final int CMD_REMOVE_POST_COMMENT = 82;
    public static final int CMD_SEND_MOB_VERIFY_CODE = 83;
    public static final int CMD_FIND_PORTAL_ITEM_LIST = 84;
    public static final int CMD_FETCH_SPEC_COL_POST = 85;
    public static final int CMD_RESET_PWD_BY_MOB_SMS = 86;
    public static final int CMD_FIND_FRIENDLIST_OF_FOLLOWER = 87;
    public static final int CMD_QUERY_PUBLIC_USER_INFO = 88;
    public static final int CMD_LOGIN_BY_OAUTH = 89;
    public static final int CMD_FETCH_POINT_TRANSACTION_LIST = 90;
    public static final int CMD_FIND_POINT_VALUE_SUM = 91;
    public static final int CMD_AUTO_MATCH_FRIEND_BY_MOBILE = 92;
    public static final int CMD_SHARE_POST_TO_THIRD = 94;
    public static final int CMD_VERIFY_MOBILE_NUMBER_BY_MOB = 95;
    public static final int CMD_SHARE_USER = 96;
    public static final int CMD_FETCH_NOTIFICATION_LIST_BY_USER = 97;
    public static final int CMD_INVITE_USER_PK = 98;
    public static final int CMD_ACCEPT_USER_PK = 99;
    public static final int CMD_REJECT_USER_PK = 100;
    public static final int CMD_PKEVENT_INFO = 101;
    public static final int CMD_SEARCH_PKEVENT_INFO = 102;
    public static final int CMD_ADD_VIEW_DURATION_LOG = 103;
    public static final int CMD_POST_CATEGORY_LIST = 104;
    public static final int CMD_ADD_COMMON_CLIENT_LOG = 105;
    /**
     * The ids are not in numeric order: this one is 93 and is declared after 105.
     */
    public static final int CMD_FIND_SPECIAL_COLUMN_IMAGE = 93;

    /**
     * -1 doubles as the 'no filter' sentinel for the type, state, status and categoryId arguments
     * of the request builders.
     */
    public static final int KIND_ALL = -1;
    /**
     * KIND_PHOTO and KIND_VIDEO are the two types the paged file listing asks for.
     */
    public static final int KIND_PHOTO = 6;
    /**
     * Has the same value as the attachedObjectType "101" that the post-list queries exclude.
     */
    public static final int KIND_URL = 101;
    public static final int KIND_VIDEO = 2;
    public static final int KIND_CHANNEL = 100;

    public static final String OBJTYPE_NETDISKFILE = "NetDiskFile";
    public static final String OBJTYPE_CAM = "Camera";

    /**
     * Dispatches replies to netdiskSendCmd requests. Most cases parse obj only when code is 1 and
     * otherwise pass null, 0 or -1 defaults. Each calls the listener only when ls is non-null. A
     * JSONException from a JSONObject built outside a try block propagates out of the callback.
     */
    private CloudController.OnNetdiskSendCmdListener mCmdListner = new CloudController.OnNetdiskSendCmdListener() {

        @SuppressWarnings("rawtypes")
        @Override
        public void onNetdiskSendCmd(int iCmd, int code, String obj, Object ls) throws JSONException {
            // Shared by the post-list and point-transaction cases; it stays 0 when totalRecords
            // cannot be read.
            int totalCount = 0;
            Log.d("tag", totalCount + "woshishui ");
            switch (iCmd) {
                case CMD_GET_USER_INFO: {
                    UserInformation mUserInfo = null;
                    // Only code 1 is parsed; any other code gives the listener a null
                    // UserInformation.
                    if (code == 1) {

                        JSONObject jsonObj = new JSONObject(obj);
                        mUserInfo = new UserInformation(jsonObj);

                    }
                    if (ls != null) {
                        OnQueryUserInfoListener listener = (OnQueryUserInfoListener) ls;
                        listener.onGetUserInfoMessageListener(code, mUserInfo);
                    }
                    break;
                }
                case CMD_SAVE_USER_INFO: {
                    if (ls != null) {
                        OnSaveUserInfoMessageListener listener = (OnSaveUserInfoMessageListener) ls;
                        listener.onSaveUserInfoMessageListener(code);
                    }
                    break;
                }
                case CMD_GET_NEW_RECEIVED_MSG_COUNT: {
                    int count = 0;
                    if (code == 1) {
                        JSONObject jsonObj = new JSONObject(obj);
                        try {
                            count = jsonObj.getInt("newMessageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (ls != null) {
                        OnGetNewReceivedMessageCountListener listener = (OnGetNewReceivedMessageCountListener) ls;
                        listener.onGetNewReceivedMessageCount(code, count);
                    }
                    break;
                }
                case CMD_FETCH_RECEIVED_MSG: {
                    List<NetdiskMsg> listResult = null;
                    int totalRecords = 0;
                    AdvSearchResult<NetdiskMsg> result = null;
                    if (code == 1) {
                        // The anonymous subclass supplies instanceObj so AdvSearchResult can build
                        // NetdiskMsg items. totalRecords and the list stay 0 and null on failure.
                        result = new AdvSearchResult<NetdiskMsg>(new JSONObject(obj)) {
                            @Override
                            public NetdiskMsg instanceObj(JSONObject obj) {
                                return new NetdiskMsg(obj);
                            }
                        };
                        totalRecords = result.getTotalRecords();
                        listResult = result.getList();

                    }
                    if (ls != null) {
                        OnFetchReceivedMessageListListener listener = (OnFetchReceivedMessageListListener) ls;
                        listener.onFetchReceivedMessageList(code, listResult, totalRecords);
                    }
                    break;
                }
                case CMD_FETCH_NOTIFICATION_LIST_BY_USER: {
                    List<StytemNotificationMsg> listSysNotification = null;
                    AdvSearchResult<StytemNotificationMsg> result = null;
                    int totalNotificationRecords = 0;
                    if (code == 1) {
                        // Same pattern with StytemNotificationMsg as the item type.
                        result = new AdvSearchResult<StytemNotificationMsg>(new JSONObject(obj)) {
                            @Override
                            public StytemNotificationMsg instanceObj(JSONObject obj) {
                                return new StytemNotificationMsg(obj);
                            }
                        };
                        totalNotificationRecords = result.getTotalRecords();
                        listSysNotification = result.getList();
                    }
                    if (ls != null) {
                        OnFetchSysNotificationListListener listener = (OnFetchSysNotificationListListener) ls;
                        listener.onFetchSysNotificationList(code, listSysNotification, totalNotificationRecords);
                    }
                    break;
                }
                // Friend, favourite and my-post replies share one parser. If parsing stops part
                // way, the posts read so far are still delivered.
                case CMD_FETCH_FRIEND_POST_LIST:
                case CMD_FETCH_FAV_POST_LIST:
                case CMD_FETCH_MY_POST_LIST: {

                    List<Post> publishedPostList = null;
                    if (code == 1) {

                        publishedPostList = new ArrayList<Post>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            totalCount = tmp.getInt("totalRecords");
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                // Uses the Post(JSONObject, int) constructor with 0, while the
                                // public dispatcher's post cases use Post(JSONObject).
                                publishedPostList.add(new Post(jsonArr.getJSONObject(i), 0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPostListListener listener = (OnFetchPostListListener) ls;
                        listener.onFetchPostList(code, publishedPostList, totalCount);
                    }
                    break;
                }
                case CMD_MARK_MSG_AS_READ: {
                    if (ls != null) {
                        OnMarkMessageAsReadListener listener = (OnMarkMessageAsReadListener) ls;
                        listener.onMarkMessageAsRead(code);
                    }
                    break;
                }
                case CMD_DEL_RECEIVED_MSG: {
                    if (ls != null) {
                        OnDeleteReceivedMessageListener listener = (OnDeleteReceivedMessageListener) ls;
                        listener.onDeleteReceivedMessage(code);
                    }
                    break;
                }
                case CMD_SEND_USER_MSG: {
                    if (ls != null) {
                        OnSendUserMessageListener listener = (OnSendUserMessageListener) ls;
                        listener.onSendUserMessage(code);
                    }
                    break;
                }
                case CMD_GET_USER_PHOTO: {
                    String photo_url = null;
                    if (code == 1) {

                        JSONObject jsonObj = new JSONObject(obj);
                        try {
                            photo_url = jsonObj.getString("avatarUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnGetUserPhotoMessageListener listener = (OnGetUserPhotoMessageListener) ls;
                        listener.onGetUserPhotoMessageListener(code, photo_url);
                    }
                    break;
                }
                case CMD_GET_PUT_URL: {
                    String put_url = null;
                    String session_id = null;
                    // Unlike most cases, the body is parsed whatever the code. A missing url or
                    // uploadSessionID leaves it null, and an unparsable body throws out of the
                    // callback.
                    JSONObject jsonObj = new JSONObject(obj);
                    try {
                        put_url = jsonObj.getString("url");
                        session_id = jsonObj.getString("uploadSessionID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ls != null) {
                        OnGetPutUrlMessageListener listener = (OnGetPutUrlMessageListener) ls;
                        listener.onGetPutUrlMessageListener(code, put_url, session_id);
                    }
                    break;
                }
                case CMD_SAVE_USER_PHOTO: {
                    String avatarPicHash = null;
                    if (code == 1) {

                        JSONObject jsonObj = new JSONObject(obj);
                        try {
                            avatarPicHash = jsonObj.getString("avatarPicHash");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnSaveUserPhotoMessageListener listener = (OnSaveUserPhotoMessageListener) ls;
                        listener.onSaveUserPhotoMessageListener(code, avatarPicHash);
                    }
                    break;
                }
                case CMD_SUBMIT_COMMENT: {
                    if (code == 1) {

                        JSONObject jsonObj = new JSONObject(obj);
                        try {
                            // The id is read but not kept; the listener receives only the code.
                            jsonObj.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnSubmitCommentListener listener = (OnSubmitCommentListener) ls;
                        listener.onSubmitComment(code);
                    }
                    break;
                }
                case CMD_GET_COMMENT_COUNT: {
                    int commentCount = 0;
                    if (code == 1) {
                        JSONObject jsonObj = new JSONObject(obj);
                        try {
                            commentCount = jsonObj.getInt("commentCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnGetCommentCountListener listener = (OnGetCommentCountListener) ls;
                        listener.onGetCommentCount(code, commentCount);
                    }
                    break;
                }
                case CMD_GET_NETDISK_SPACE: {
                    NetDiskSpaceInfo mDiskInfo = null;
                    if (code == 1) {
                        JSONObject jsonObj = new JSONObject(obj);

                        mDiskInfo = new NetDiskSpaceInfo(jsonObj);

                    }
                    if (ls != null) {
                        OnGetNetDiskSpaceListener listener = (OnGetNetDiskSpaceListener) ls;
                        listener.onGetNetDiskSpaceListener(code, mDiskInfo);
                    }
                    break;
                }
                case CMD_PUBLIC_FILE: {

                    HashMap<String, String> filemap = null;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        filemap = new HashMap<String, String>();
                        try {
                            // The map is built from fileId to webUrl. A failing entry stops the
                            // loop, so earlier entries stay in the map and later ones are dropped.
                            JSONArray arr = jsobj.getJSONArray("publicFile");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                String fileId = item.getString("fileId");
                                String webUrl = item.getString("webUrl");
                                filemap.put(fileId, webUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (ls != null) {
                        OnPublicFilelistListener listener = (OnPublicFilelistListener) ls;
                        listener.onPublicFilelistListener(code, filemap);
                    }
                    break;
                }
                case CMD_MODIFY_FILE_INFO: {
                    if (ls != null) {
                        OnModifyFileInfoListener listener = (OnModifyFileInfoListener) ls;
                        listener.onOnModifyFileInfoListener(code);
                    }
                    break;
                }
                case CMD_CANCEL_PUBLIC_FILE: {
                    if (ls != null) {
                        OnPrivateFilelistListener listener = (OnPrivateFilelistListener) ls;
                        // This reply carries no list, so null is passed.
                        listener.onPrivateFilelistListener(code, null);
                    }
                    break;
                }
                case CMD_ADD_FILE_VIEW_COUNT: {
                    int viewCount = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            viewCount = jsobj.getInt("fileViewCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnAddFileViewCountListener listener = (OnAddFileViewCountListener) ls;
                        listener.onAddFileViewCount(code, viewCount);
                    }
                    break;
                }
                case CMD_MODIFY_MORE_FILES_INFO: {
                    if (ls != null) {
                        OnModifyMoreFilesInfoListener listener = (OnModifyMoreFilesInfoListener) ls;
                        listener.onOnModefyMoreFilesInfoListernet(code);
                    }
                    break;
                }
                case CMD_GET_USER_FLOW_QUOTA: {
                    NetDiskSpaceInfo mDiskInfo = null;
                    if (code == 1) {
                        JSONObject jsonObj = new JSONObject(obj);

                        mDiskInfo = new NetDiskSpaceInfo(jsonObj);
                    }
                    if (ls != null) {
                        OnGetUserFlowQuotaListener listener = (OnGetUserFlowQuotaListener) ls;
                        listener.onGetUserFlowQuota(code, mDiskInfo);
                    }
                    break;
                }
                case CMD_USR_MODIFY_EMAIL: {
                    if (ls != null) {
                        OnModifyUserEmailListener listener = (OnModifyUserEmailListener) ls;
                        listener.onModifyUserEmail(code);
                    }
                    break;
                }
                case CMD_SHARE_FILE: {
                    if (ls != null) {
                        OnShareFileListener listener = (OnShareFileListener) ls;
                        listener.onShareFile(code);
                    }
                    break;
                }
                case CMD_CANCEL_SHARE_FILE: {
                    if (ls != null) {
                        OnCancelShareFileListener listener = (OnCancelShareFileListener) ls;
                        listener.onCancelShareFile(code);
                    }
                    break;
                }
                case CMD_UPLOAD_PUTFILE: {
                    String url = null;
                    String uploadSessionID = null;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            url = jsobj.getString("url");
                            uploadSessionID = jsobj.getString("uploadSessionID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnUploadPutFileListener listener = (OnUploadPutFileListener) ls;
                        listener.onUploadPutFile(code, url, uploadSessionID);
                    }
                    break;
                }
                case CMD_SAVE_FILE: {
                    int netfileId = 0;
                    int netfileType = 0;
                    if (code == 1) {
                        try {
                            JSONObject jsobj = new JSONObject(obj);
                            // If id parses but fileType does not, the listener gets the real id
                            // and fileType 0.
                            netfileId = jsobj.getInt("id");
                            netfileType = jsobj.getInt("fileType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnSaveFileListener listener = (OnSaveFileListener) ls;
                        listener.onSaveFile(code, netfileId, netfileType);
                    }
                    break;
                }
                case CMD_RESUME_UPLOAD: {
                    String url = null;
                    // -1 marks a length or totalLength that could not be read.
                    long length = -1;
                    long totalLength = -1;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            url = jsobj.getString("url");
                            length = jsobj.getLong("length");
                            totalLength = jsobj.getLong("totalLength");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnResumeUploadListener listener = (OnResumeUploadListener) ls;
                        listener.onResumeUpload(code, url, length, totalLength);
                    }
                    break;
                }
                case CMD_ADD_POST_VOTE: {
                    int voteCount = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            voteCount = jsobj.getInt("postVoteCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnAddPostVoteListener listener = (OnAddPostVoteListener) ls;
                        listener.onAddPostVote(code, voteCount);
                    }
                    break;
                }
                case CMD_CREATE_POST_COMMENT: {
                    int commentId = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            commentId = jsobj.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnCommentListener listener = (OnCommentListener) ls;
                        listener.onCommentSuccess(code, commentId);
                    }
                    break;
                }
                case CMD_REPLAY_POST_COMMENT: {
                    int recommentId = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            recommentId = jsobj.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnCommentListener listener = (OnCommentListener) ls;
                        listener.onCommentSuccess(code, recommentId);
                    }
                    break;
                }
                case CMD_CREATE_POST:
                case CMD_CREATE_FILE_POST: {
                    int postid = 0;
                    long addedBonusSpace = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            // If id is read but addedBonusSpace is missing, the listener still
                            // gets the post id, with a bonus of 0.
                            postid = jsobj.getInt("id");
                            addedBonusSpace = jsobj.getLong("addedBonusSpace");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        onCommenResWithIntAndLongListener listener = (onCommenResWithIntAndLongListener) ls;
                        listener.onCommonRes(code, postid, addedBonusSpace);
                    }
                    break;
                }
                case CMD_ADD_POST_TO_FAV:
                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                case CMD_REMOVE_FAV_POST: {
                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                }
                case CMD_REMOVE_POST:
                case CMD_REMOVE_POST_COMMENT:
                case CMD_ADD_FRIEND:
                case CMD_REMOVE_FRIEND:
                case CMD_MODIFY_FRIEND_SPECIAL:
                case CMD_SET_USERNAME: {
                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                }
                case CMD_FETCH_MY_FRIEND_LIST: {
                    List<Friend> listResult = null;
                    int totalRecords = 0;
                    AdvSearchResult<Friend> result = null;
                    if (code == 1) {
                        result = new AdvSearchResult<Friend>(new JSONObject(obj)) {
                            @Override
                            public Friend instanceObj(JSONObject obj) {
                                return new Friend(obj);
                            }
                        };
                        totalRecords = result.getTotalRecords();
                        listResult = result.getList();
                    }
                    if (ls != null) {
                        // Every entry is flagged with setIsMyFriend(true) before delivery, because
                        // this command is the fetchMyFriendList call.
                        if (listResult != null) {
                            for (Friend item : listResult) {
                                item.setIsMyFriend(true);
                            }
                        }
                        OnFetchFriendListListener listener = (OnFetchFriendListListener) ls;
                        listener.onFetchFriendList(code, listResult, totalRecords);
                    }
                    break;
                }
                case CMD_FETCH_USERID_TO_GET_INFO: {
                    List<Friend> listResult = null;
                    int totalRecords = 0;
                    // Only the list is read; totalRecords stays 0.
                    if (code == 1) {
                        listResult = new ArrayList<Friend>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                listResult.add(new Friend(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchFriendListListener listener = (OnFetchFriendListListener) ls;
                        listener.onFetchFriendList(code, listResult, totalRecords);
                    }
                    break;
                }
                case CMD_FIND_FILE_ALL_LIST: {
                    List<NetdiskFile> listResult = null;
                    int totalRecords = 0;
                    AdvSearchResult<NetdiskFile> result = null;
                    if (code == 1) {
                        result = new AdvSearchResult<NetdiskFile>(new JSONObject(obj)) {
                            @Override
                            public NetdiskFile instanceObj(JSONObject obj) {
                                return new NetdiskFile(obj);
                            }
                        };
                        totalRecords = result.getTotalRecords();
                        listResult = result.getList();
                    }
                    if (ls != null) {
                        OnFindFileAllListListener listener = (OnFindFileAllListListener) ls;
                        listener.onFindFileAllList(code, listResult, totalRecords);
                    }
                    break;
                }
                case CMD_REMOVE_FILE:
                    if (ls != null) {
                        OnRemoveFileListener listener = (OnRemoveFileListener) ls;
                        listener.onRemoveFile(code);
                    }
                    break;
                case CMD_GENERATE_TEMP_URL: {
                    TempUrl url = null;
                    if (code == 1) {
                        JSONObject jsonresult = new JSONObject(obj);
                        JSONArray jsonArr = jsonresult.getJSONArray("list");
                        // A TempUrl is built only when exactly one entry comes back; zero or
                        // several leave it null. getJSONArray sits outside a try, so a reply
                        // without list throws out of the callback.
                        if (jsonArr.length() == 1) {
                            url = new TempUrl(jsonArr.getJSONObject(0));
                        }
                    }
                    if (ls != null) {
                        OnGenTempUrlInfoListener listener = (OnGenTempUrlInfoListener) ls;
                        listener.onGenTempUrlInfo(code, url);
                    }
                    break;
                }
                case CMD_FIND_OAUTH_BIND_INFO: {
                    OauthBindInfo oinfo = null;
                    if (code == 1) {
                        JSONObject jsobj;
                        try {
                            jsobj = new JSONObject(obj);
                            JSONArray jsonArr;
                            try {
                                jsonArr = jsobj.getJSONArray("oauthBindInfoList");
                                // Each entry replaces the previous one, so the listener gets the
                                // last bind info in the array, or null for an empty array.
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    oinfo = new OauthBindInfo(jsonArr.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    if (ls != null) {
                        OnFindOauthInfoListener listener = (OnFindOauthInfoListener) ls;
                        listener.OnFindOauthInfoRes(code, oinfo);
                    }
                    break;
                }
                case CMD_AUTHORIZE_BIND_URL: {
                    String aUrl = null;
                    if (code == 1) {
                        JSONObject jsobj;
                        try {
                            jsobj = new JSONObject(obj);
                            aUrl = jsobj.getString("authUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        buildAuthorizeUrlForBindTPListener listener = (buildAuthorizeUrlForBindTPListener) ls;
                        listener.OnAuthorizeUrlForBindRes(code, aUrl);
                    }
                    break;
                }
                case CMD_BIND_TO_USER_BY_OAUTH: {
                    if (code == 1) {
                        try {
                            new JSONObject(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        bindToUserByOauthListener listener = (bindToUserByOauthListener) ls;
                        // The reply body is checked as JSON but not passed on; the listener always
                        // gets "".
                        listener.OnBindToUserByOauthRes(code, "");
                    }
                    break;
                }
                case CMD_ADD_UPLOAD_TASK: {
                    int taskId = 0;
                    if (code == 1) {
                        JSONObject jsobj;
                        try {
                            jsobj = new JSONObject(obj);
                            taskId = jsobj.getInt("taskId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        addUploadTaskListener listener = (addUploadTaskListener) ls;
                        listener.OnAddUploadTaskRes(code, taskId);
                    }
                    break;
                }
                case CMD_RECOMMAND_USER_LIST: {
                    ArrayList<RecommandedUser> userlist = null;
                    if (code == 1) {
                        userlist = new ArrayList<RecommandedUser>();
                        JSONObject jsobj;
                        try {
                            jsobj = new JSONObject(obj);
                            JSONArray jsonArr = jsobj.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                userlist.add(new RecommandedUser(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        findRecommandedUserListListener listener = (findRecommandedUserListListener) ls;
                        listener.UserList(code, userlist);
                    }
                    break;
                }
                case CMD_ADD_RECOMMAND_USER_LIST: {
                    if (ls != null) {
                        addFriendListListener listener = (addFriendListListener) ls;
                        listener.addUserList(code);
                    }
                    break;
                }
                case CMD_FIND_TOP_USER_LIST: {
                    List<Friend> listResult = null;
                    int totalRecords = 0;
                    if (code == 1) {
                        listResult = new ArrayList<Friend>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                listResult.add(new Friend(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchFriendListListener listener = (OnFetchFriendListListener) ls;
                        listener.onFetchFriendList(code, listResult, totalRecords);
                    }
                    break;
                }
                case CMD_INVITE_USER_PK: {
                    long pkEventId = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            // The getInt result is widened to long.
                            pkEventId = jsobj.getInt("pkEventId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnInvitePkListener listener = (OnInvitePkListener) ls;
                        listener.onCommonRes(code, pkEventId);
                    }
                    break;
                }
                case CMD_ACCEPT_USER_PK: {
                    if (ls != null) {
                        OnAcceptPkListener listener = (OnAcceptPkListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                }
                case CMD_REJECT_USER_PK: {
                    if (ls != null) {
                        OnRejectPkListener listener = (OnRejectPkListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                }
                case CMD_PKEVENT_INFO: {
                    PkEventInfo pkEnvent = null;
                    if (code == 1) {
                        JSONObject jso = new JSONObject(obj);
                        // pkEvent is read outside a try, so a reply without it throws
                        // JSONException out of the callback.
                        pkEnvent = new PkEventInfo(jso.getJSONObject("pkEvent"));
                    }
                    if (ls != null) {
                        OnPKeventInfoListener list = (OnPKeventInfoListener) ls;
                        list.onCommonRes(code, pkEnvent);
                    }
                    break;
                }
                case CMD_SEARCH_PKEVENT_INFO: {
                    ArrayList<PkEventInfo> eventlist = null;
                    if (code == 1) {
                        eventlist = new ArrayList<PkEventInfo>();
                        JSONObject jsobj;
                        try {
                            jsobj = new JSONObject(obj);
                            JSONArray jsonArr = jsobj.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                eventlist.add(new PkEventInfo(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnSearchPKeventInfoListener listener = (OnSearchPKeventInfoListener) ls;
                        listener.onCommonRes(code, eventlist);
                    }
                    break;
                }
                case CMD_AUTO_MATCH_FRIEND_BY_MOBILE:
                case CMD_ADD_VIEW_DURATION_LOG: {
                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                }
                case CMD_FIND_VIDEO_SNAPSHOT_INFO3:
                case CMD_FIND_VIDEO_SNAPSHOT_INFO4:
                case CMD_FIND_VIDEO_SNAPSHOT_INFO2:
                case CMD_FIND_VIDEO_SNAPSHOT_INFO: {
                    SnapshotInfo info = null;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        info = new SnapshotInfo(jsobj);
                        // Prefixes the controller's NETDISK_BASE to the reply's downloadUrl, so
                        // callers receive the host followed by the returned path.
                        info.setDownloadUrl(mCloud.getHostInfo().getNETDISK_BASE() + info.getDownloadUrl());
                    }
                    if (ls != null) {
                        OnFindVideoSnapshotInfoListener listener = (OnFindVideoSnapshotInfoListener) ls;
                        listener.onFindVideoSnapshotInfo(code, info);
                    }
                    break;
                }
                case CMD_FETCH_POINT_TRANSACTION_LIST: {
                    ArrayList<IntegralRule> integralRuleList = null;
                    if (code == 1) {
                        integralRuleList = new ArrayList<IntegralRule>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            // totalRecords goes into totalCount, which the listener receives as
                            // its pointSum argument.
                            totalCount = tmp.getInt("totalRecords");
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                integralRuleList.add(new IntegralRule(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPointTransactionListListener listener = (OnFetchPointTransactionListListener) ls;
                        listener.onFetchPointList(code, integralRuleList, totalCount);
                    }
                    break;
                }
                case CMD_FIND_POINT_VALUE_SUM: {
                    int pointSum = 0;
                    if (code == 1) {
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            // Reports pointValueSum through the same interface as the transaction
                            // list, with a null list.
                            pointSum = tmp.getInt("pointValueSum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPointTransactionListListener listener = (OnFetchPointTransactionListListener) ls;
                        listener.onFetchPointList(code, null, pointSum);
                    }
                    break;
                }
                case CMD_SHARE_POST_TO_THIRD: {
                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;
                }
                case CMD_SHARE_USER: {
                    if (ls != null) {
                        CloudController.OnSharePostListener listener = (CloudController.OnSharePostListener) ls;
                        listener.onSharePost(code);
                    }
                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Dispatches replies to publicSendCmd requests in the same way as mCmdListner.
     * CMD_RECOMMAND_USER_LIST and CMD_ADD_VIEW_DURATION_LOG appear in both dispatchers because
     * their senders choose the channel at run time.
     */
    private CloudController.OnPublicSendCmdListener mPublicCmdListener = new CloudController.OnPublicSendCmdListener() {
        @SuppressWarnings("rawtypes")
        @Override
        public void onPublicSendCmd(int iCmd, int code, String obj, Object ls) throws JSONException {

            // totalCount and publicFileList are shared by the file-list, hottest-video, post and
            // comment cases.
            int totalCount = 0;
            ArrayList<PublicFile> publicFileList = null;
            switch (iCmd) {
                case CMD_FIND_SPECIAL_COLUMN_IMAGE:
                    String special_img_uri = "";
                    if (code == 1) {
                        // Passes the whole reply body as the string, "" on failure.
                        special_img_uri = new String(obj);
                    }
                    if (ls != null) {
                        OnCommonResWithStrListener listener = (OnCommonResWithStrListener) ls;
                        listener.onCommonRes(code, special_img_uri);
                    }
                    break;
                case CMD_FETCH_COMMENT_LIST: {
                    ArrayList<CommentItem> commentList = null;
                    if (code == 1) {
                        commentList = new ArrayList<CommentItem>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            // A parse error is caught without logging, and the items read before
                            // it are delivered.
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                commentList.add(new CommentItem(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {

                        }
                    }
                    if (ls != null) {
                        OnFetchCommentListListener listener = (OnFetchCommentListListener) ls;
                        listener.oFetchCommentList(code, commentList);
                    }
                    break;
                }
                case CMD_FETCH_PUBLIC_FILE_LIST:
                    if (code == 1) {
                        publicFileList = new ArrayList<PublicFile>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            totalCount = tmp.getInt("totalRecords");
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                publicFileList.add(new PublicFile(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPublicFileListListener listener = (OnFetchPublicFileListListener) ls;
                        listener.oFetchPublicFileList(code, publicFileList, totalCount);
                    }
                    break;
                case CMD_FIND_ALERVIDEO_SPEC:

                    // Created before the code check, so this listener gets an empty list rather
                    // than null on failure.
                    ArrayList<VideoMeta> videoMetas = new ArrayList<VideoMeta>();
                    if (code == 1) {

                        try {
                            JSONObject jsonobj = new JSONObject(obj);
                            JSONArray jarray = jsonobj.getJSONArray("list");
                            for (int i = 0; i < jarray.length(); i++) {
                                videoMetas.add(new VideoMeta(jarray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (ls != null) {
                        OnFindAlerVideoSpecListener listener = (OnFindAlerVideoSpecListener) ls;
                        listener.onFindAlerVideoSpec(code, videoMetas);
                    }
                    break;

                case CMD_FIND_HOTTEST_VIDEO_LIST: {
                    if (code == 1) {
                        publicFileList = new ArrayList<PublicFile>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            // The total is the array length, not a totalRecords field.
                            totalCount = jsonArr.length();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                publicFileList.add(new PublicFile(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFindHottestVideoListener listener = (OnFindHottestVideoListener) ls;
                        listener.onFIndHottestVideo(code, publicFileList, totalCount);
                    }
                    break;
                }
                case CMD_ADD_CLIENT_LOG: {
                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;

                }

                case CMD_FETCH_TRENDS_POST_LIST:
                case CMD_FETCH_PUBLISHED_POST_LIST: {
                    List<Post> publishedPostList = null;
                    if (code == 1) {
                        publishedPostList = new ArrayList<Post>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            totalCount = tmp.getInt("totalRecords");
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                // Trends, published-post and special-column replies use the
                                // one-argument Post constructor.
                                publishedPostList.add(new Post(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPostListListener listener = (OnFetchPostListListener) ls;
                        listener.onFetchPostList(code, publishedPostList, totalCount);
                    }
                    break;
                }
                case CMD_FETCH_SPEC_COL_POST: {
                    List<Post> specialColumnPostList = null;
                    if (code == 1) {
                        specialColumnPostList = new ArrayList<Post>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            totalCount = tmp.getInt("totalRecords");
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                specialColumnPostList.add(new Post(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPostListListener listener = (OnFetchPostListListener) ls;
                        listener.onFetchPostList(code, specialColumnPostList, totalCount);
                    }
                    break;
                }
                case CMD_ADD_POST_VIEW_COUNT: {
                    int viewCount = 0;
                    if (code == 1) {
                        JSONObject jsobj = new JSONObject(obj);
                        try {
                            viewCount = jsobj.getInt("postViewCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnAddPostViewCountListener listener = (OnAddPostViewCountListener) ls;
                        listener.onAddPostViewCount(code, viewCount);
                    }
                    break;
                }
                case CMD_USR_THIRD_PARTY_LOGIN: {
                    String tpUrl = null;
                    if (code == 1) {
                        try {
                            JSONObject jsobj = new JSONObject(obj);
                            // Only the URL reaches OnThirdPartyRes. The code is not passed on, so
                            // a null URL is the only failure signal.
                            tpUrl = jsobj.getString("authUrl");
                            System.out.println(tpUrl + "authUrl-------------");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (ls != null) {
                        OnThirdPartyResListener listener = (OnThirdPartyResListener) ls;
                        listener.OnThirdPartyRes(tpUrl);
                    }
                    break;
                }
                case CMD_FIND_HOSTEST_KEYWORD_LIST: {
                    List<HostestKeyword> listResult = null;
                    if (code == 1) {
                        listResult = new ArrayList<HostestKeyword>();
                        JSONObject jsonObj = new JSONObject(obj);

                        // getJSONArray sits outside a try, so a reply without list throws out of
                        // the callback.
                        JSONArray list = jsonObj.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            listResult.add(new HostestKeyword(list.getJSONObject(i)));
                        }
                    }
                    if (ls != null) {
                        OnFindHottestKeywordListListener listener = (OnFindHottestKeywordListListener) ls;
                        listener.onFindHottestKeywordList(code, listResult);
                    }
                    break;
                }
                case CMD_LOGIN_BY_OAUTH: {
                    String loginStr = "";
                    if (code == 1) {
                        try {
                            // On success the raw body becomes the login info; otherwise it stays
                            // "".
                            loginStr = obj.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        bindToUserByOauthListener listener = (bindToUserByOauthListener) ls;
                        listener.OnBindToUserByOauthRes(code, loginStr);
                    }
                    break;

                }
                case CMD_FETCH_POST_COMMENT_LIST: {
                    List<PostComment> postCommentList = null;
                    if (code == 1) {
                        postCommentList = new ArrayList<PostComment>();
                        JSONObject tmp = new JSONObject(obj);
                        try {
                            totalCount = tmp.getInt("totalRecords");
                            JSONArray jsonArr = tmp.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                postCommentList.add(new PostComment(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        OnFetchPostCommentListListener listener = (OnFetchPostCommentListListener) ls;
                        listener.onFetchPostCommentList(code, postCommentList, totalCount);
                    }
                    break;
                }
                case CMD_FETCH_USER_LIST:
                case CMD_FETCH_FRIEND_LIST:
                case CMD_FETCH_FOLLOWER_LIST: {
                    List<Friend> listResult = null;
                    int totalRecords = 0;
                    AdvSearchResult<Friend> result = null;
                    if (code == 1) {
                        result = new AdvSearchResult<Friend>(new JSONObject(obj)) {
                            @Override
                            public Friend instanceObj(JSONObject obj) {
                                return new Friend(obj);
                            }
                        };
                        totalRecords = result.getTotalRecords();
                        listResult = result.getList();
                    }
                    if (ls != null) {
                        OnFetchFriendListListener listener = (OnFetchFriendListListener) ls;
                        listener.onFetchFriendList(code, listResult, totalRecords);
                    }
                    break;
                }
                case CMD_RECOMMAND_USER_LIST: {
                    ArrayList<RecommandedUser> userlist = null;
                    if (code == 1) {
                        userlist = new ArrayList<RecommandedUser>();
                        JSONObject jsobj;
                        try {
                            jsobj = new JSONObject(obj);
                            JSONArray jsonArr = jsobj.getJSONArray("list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                userlist.add(new RecommandedUser(jsonArr.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ls != null) {
                        findRecommandedUserListListener listener = (findRecommandedUserListListener) ls;
                        listener.UserList(code, userlist);
                    }
                    break;
                }
                case CMD_ADD_COMMON_CLIENT_LOG: {
                    if (ls != null) {
                        OnBatchAddCommonClientLogListener listener = (OnBatchAddCommonClientLogListener) ls;
                        listener.OnBatchAddCommonClientLog(code);
                    }
                    break;
                }
                case CMD_POST_CATEGORY_LIST: {
                    // Created before the code check, so failures deliver an empty list.
                    List<Tag> listCategory = new ArrayList<Tag>();
                    if (code == 1) {
                        JSONObject jsonObj = new JSONObject(obj);
                        JSONArray a = jsonObj.getJSONArray("list");
                        for (int i = 0; i < a.length(); i++) {
                            JSONObject arr = a.getJSONObject(i);
                            Tag tag = new Tag(arr);
                            listCategory.add(tag);
                        }
                    }
                    if (ls != null) {
                        OnFindPostCategoryListener listener = (OnFindPostCategoryListener) ls;
                        listener.onFindPostCategory(code, listCategory);
                    }
                    break;
                }
                case CMD_ON_CODE_VERIFY:
                case CMD_VERIFY_MOBILE_NUMBER_BY_MOB: {

                    boolean isVerified = false;

                    // Parsed whatever the code. A missing or unreadable isVerified leaves false,
                    // and the exception is discarded.
                    try {
                        JSONObject jsonObj = new JSONObject(obj);
                        isVerified = jsonObj.getBoolean("isVerified");
                    } catch (Exception e) {

                    }
                    if (ls != null) {
                        verifyMobileNumberListener listener = (verifyMobileNumberListener) ls;
                        listener.isVerified(code, isVerified);
                    }
                    break;

                }
                case CMD_FIND_PORTAL_ITEM_LIST: {
                    ArrayList<PortalItem> listPortalItem = null;
                    if (code == 1) {
                        listPortalItem = new ArrayList<PortalItem>();
                        JSONObject jsonObj = new JSONObject(obj);
                        JSONArray list = jsonObj.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            listPortalItem.add(new PortalItem(list.getJSONObject(i)));
                        }
                    }
                    if (ls != null) {
                        OnFindPortalItemListListener listener = (OnFindPortalItemListListener) ls;
                        listener.onListRes(code, listPortalItem);
                    }
                    break;
                }
                case CMD_MOBILE_QUICK_REGISTER:
                case CMD_RESET_PWD_BY_MOB_SMS: {

                    String mobileRegisterUserId = "";
                    String mobileRegisterUserName = "";
                    // Parsed whatever the code. Both strings stay "" if userId cannot be read; if
                    // userId is read but username is not, only username stays empty.
                    try {
                        JSONObject jsonObj = new JSONObject(obj);
                        mobileRegisterUserId = jsonObj.getString("userId");
                        mobileRegisterUserName = jsonObj.getString("username");
                    } catch (Exception e) {

                    }
                    if (ls != null) {
                        quickMobilePhoneRegisterListener listener = (quickMobilePhoneRegisterListener) ls;
                        listener.onRegisterRes(code, mobileRegisterUserId, mobileRegisterUserName);
                    }
                    break;

                }
                case CMD_VERIFY_MOBILE_QUICK_REGISTER: {
                    String mobileRes = "";

                    try {
                        JSONObject jsonObj = new JSONObject(obj);
                        // Passes the reply body as re-serialized by JSONObject, or "" when it is
                        // not valid JSON.
                        mobileRes = jsonObj.toString();
                    } catch (Exception e) {

                    }
                    if (ls != null) {
                        verifyForQuickMobilePhoneRegister listener = (verifyForQuickMobilePhoneRegister) ls;
                        listener.isCodeRes(code, mobileRes);
                    }
                    break;

                }
                case CMD_FIND_FRIENDLIST_OF_FOLLOWER: {

                    List<Friend> listResult = new ArrayList<Friend>();

                    if (code == 1) {
                        JSONObject jsonObj = new JSONObject(obj);
                        JSONArray list = jsonObj.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            listResult.add(new Friend(list.getJSONObject(i)));
                        }
                    }
                    if (ls != null) {
                        OnFetchFriendListListener listener = (OnFetchFriendListListener) ls;
                        // The total is the size of the list actually parsed, 0 on failure.
                        listener.onFetchFriendList(code, listResult, listResult.size());
                    }
                    break;
                }
                case CMD_QUERY_PUBLIC_USER_INFO: {

                    UserInformation mUserInfo = null;
                    if (code == 1) {

                        JSONObject jsonObj = new JSONObject(obj);
                        mUserInfo = new UserInformation(jsonObj);

                    }
                    if (ls != null) {
                        OnQueryUserInfoListener listener = (OnQueryUserInfoListener) ls;
                        listener.onGetUserInfoMessageListener(code, mUserInfo);
                    }
                    break;
                }
                case CMD_SEND_MOB_VERIFY_CODE: {
                    String mobMobileRes = "";

                    try {
                        JSONObject jsonObj = new JSONObject(obj);
                        // The parsed body is not kept; the listener always receives "" as res.
                        jsonObj.toString();
                    } catch (Exception e) {

                    }
                    if (ls != null) {
                        OnGetVerificationCodeResListener listener = (OnGetVerificationCodeResListener) ls;
                        listener.onCodeRes(mobMobileRes, code);
                    }
                    break;

                }
                case CMD_ADD_VIEW_DURATION_LOG: {

                    if (ls != null) {
                        OnCommonResListener listener = (OnCommonResListener) ls;
                        listener.onCommonRes(code);
                    }
                    break;

                }
                default:
                    break;

            }
        }

    };

    /**
     * imguri carries the raw reply body of CMD_FIND_SPECIAL_COLUMN_IMAGE, or "" on failure.
     */
    public interface OnCommonResWithStrListener {
        void onCommonRes(int code, String imguri);
    }

    /**
     * userlist is null when the code is not 1, and may be partial when an entry fails to parse.
     */
    public interface findRecommandedUserListListener {
        void UserList(int code, ArrayList<RecommandedUser> userlist);

    }

    /**
     * The argument order is the reverse of the other callbacks: the string comes first and the
     * code second.
     */
    public interface OnGetVerificationCodeResListener {
        void onCodeRes(String res, int code);

    }

    /**
     * Shared by register, reset-password and register-by-mob replies; userId and username are ""
     * when unreadable.
     */
    public interface quickMobilePhoneRegisterListener {
        public void onRegisterRes(int resultCode, String userId, String username);
    }

    public interface addFriendListListener {
        void addUserList(int code);

    }

    /**
     * isCodeRes is the re-serialized reply body, or "" when it is not valid JSON.
     */
    public interface verifyForQuickMobilePhoneRegister {
        /*
         * isCode //成功或者失败
         */
        public void isCodeRes(int resultCode, String isCodeRes);

    }

    /**
     * Shared by bindToUserByOAuth, which always receives "", and loginByOAuth, which receives the
     * raw body on success.
     */
    public interface bindToUserByOauthListener {
        /*
         * loginInfo //登录信息,出错则为空字符串
         */
        public void OnBindToUserByOauthRes(int resultCode, String loginInfo);
    }

    public interface buildAuthorizeUrlForBindTPListener {
        /*
         * authUrl //返回用户绑定的授权URL
         */
        public void OnAuthorizeUrlForBindRes(int resultCode, String authurl);
    }

    public interface addUploadTaskListener {
        /*
         * response //{"taskId":1} response: //文件上传任务id
         */
        public void OnAddUploadTaskRes(int resultCode, int taskId);
    }

    /**
     * list is null when the code is not 1, and holds at most the 10 events that searchPKEventList
     * asks for.
     */
    public interface OnSearchPKeventInfoListener {
        public void onCommonRes(int resultCode, List<PkEventInfo> list);

    }

    public interface OnPKeventInfoListener {
        public void onCommonRes(int resultCode, PkEventInfo pkEventInfo);

    }

    public interface OnBatchAddCommonClientLogListener {
        public void OnBatchAddCommonClientLog(int resultCode);

    }

    /**
     * oauthinfo is the last entry of the reply's oauthBindInfoList, or null.
     */
    public interface OnFindOauthInfoListener {
        public void OnFindOauthInfoRes(int resultCode, OauthBindInfo oauthinfo);
    }

    public interface OnFetchSysNotificationListListener {

        public void onFetchSysNotificationList(int resultCode, List<StytemNotificationMsg> notifications,
                                               int totalCount);
    }

    public interface OnThirdPartyResListener {
        public void OnThirdPartyRes(String authUrl);

    }

    public interface OnFindFileAllListListener {

        public void onFindFileAllList(int resultCode, List<NetdiskFile> netdiskFileList, int totalCount);
    }

    public interface OnFindHottestKeywordListListener {
        public void onFindHottestKeywordList(int resultCode, List<HostestKeyword> list);

    }

    public interface OnRemoveFileListener {

        public void onRemoveFile(int resultCode);
    }

    public interface OnFetchReceivedMessageListListener {

        public void onFetchReceivedMessageList(int resultCode, List<NetdiskMsg> netdiskMsgList, int totalCount);
    }

    public interface OnSendUserMessageListener {

        public void onSendUserMessage(int resultCode);
    }

    public interface OnSendSystemMessageListener {

        public void onSendSystemMessage(int resultCode);
    }

    public interface OnFetchSentMessageListListener {

        public void onFetchSentMessageList(int resultCode);
    }

    public interface OnMarkMessageAsReadListener {

        public void onMarkMessageAsRead(int resultCode);
    }

    public interface OnDeleteReceivedMessageListener {

        public void onDeleteReceivedMessage(int resultCode);
    }

    public interface OnGetNewReceivedMessageCountListener {

        public void onGetNewReceivedMessageCount(int resultCode, int count);
    }

    public interface OnGetReceivedMessageCountByTimeListener {

        public void onGetReceivedMessageCountByTime(int resultCode);
    }

    /**
     * Shared by queryUserInfo and queryPublicUserInfo; mGetInfo is null when the code is not 1.
     */
    public interface OnQueryUserInfoListener {

        public void onGetUserInfoMessageListener(int resultCode, UserInformation mGetInfo);
    }

    public interface OnSaveUserInfoMessageListener {
        public void onSaveUserInfoMessageListener(int resultCode);
    }

    public interface OnGetUserPhotoMessageListener {

        public void onGetUserPhotoMessageListener(int resultCode, String photo_url);
    }

    public interface OnGetPutUrlMessageListener {

        public void onGetPutUrlMessageListener(int resultCode, String puturl, String uploadSessionId);
    }

    public interface OnSaveUserPhotoMessageListener {

        public void onSaveUserPhotoMessageListener(int resultCode, String photoHash);
    }

    public interface OnSubmitCommentListener {

        public void onSubmitComment(int resultCode);
    }

    public interface OnGetCommentCountListener {

        public void onGetCommentCount(int resultCode, int count);
    }

    public interface OnFetchCommentListListener {
        public void oFetchCommentList(int resultCode, ArrayList<CommentItem> commentList);
    }

    /**
     * publicFileList is null when the code is not 1; totalCount comes from totalRecords.
     */
    public interface OnFetchPublicFileListListener {
        public void oFetchPublicFileList(int resultCode, ArrayList<PublicFile> publicFileList, int totalCount);
    }

    public interface OnFindHottestVideoListener {
        public void onFIndHottestVideo(int resultCode, ArrayList<PublicFile> publicFileList, int totalCount);
    }

    public interface OnFindVideoSnapshotInfoListener {
        public void onFindVideoSnapshotInfo(int resultCode, SnapshotInfo info);
    }

    public interface OnGetNetDiskSpaceListener {
        public void onGetNetDiskSpaceListener(int resultCode, NetDiskSpaceInfo info);
    }

    /**
     * filemap keys are fileId strings and values are webUrl strings.
     */
    public interface OnPublicFilelistListener {
        public void onPublicFilelistListener(int resultCode, Map<String, String> filemap);
    }

    /**
     * The dispatcher always passes null for file_list.
     */
    public interface OnPrivateFilelistListener {
        public void onPrivateFilelistListener(int resultCode, ArrayList<Integer> file_list);
    }

    public interface OnModifyFileInfoListener {
        public void onOnModifyFileInfoListener(int resultCode);
    }

    public interface OnModifyMoreFilesInfoListener {
        public void onOnModefyMoreFilesInfoListernet(int resultCode);
    }

    public interface OnAddFileViewCountListener {
        public void onAddFileViewCount(int resultCode, int viewCount);
    }

    public interface OnGetUserFlowQuotaListener {
        public void onGetUserFlowQuota(int resultCode, NetDiskSpaceInfo info);
    }

    public interface OnModifyUserEmailListener {
        public void onModifyUserEmail(int resultCode);
    }

    public interface OnShareFileListener {
        public void onShareFile(int resultCode);
    }

    public interface OnCancelShareFileListener {
        public void onCancelShareFile(int resultCode);
    }

    public interface OnUploadPutFileListener {
        public void onUploadPutFile(int resultCode, String url, String uploadSessionId);
    }

    public interface OnResumeUploadListener {
        public void onResumeUpload(int resultCode, String url, long length, long totalLength);
    }

    public interface OnSaveFileListener {
        public void onSaveFile(int resultCode, int id, int fileType);
    }

    public interface OnFindAlerVideoSpecListener {
        public void onFindAlerVideoSpec(int resultCode, ArrayList<VideoMeta> metas);
    }

    /**
     * Used by every post-list command. list is null when the code is not 1, and totalCount comes
     * from totalRecords.
     */
    public interface OnFetchPostListListener {
        public void onFetchPostList(int resultCode, List<Post> list, int totalCount);
    }

    public interface OnAddPostViewCountListener {
        public void onAddPostViewCount(int resultCode, int viewCount);
    }

    public interface OnAddPostVoteListener {
        public void onAddPostVote(int resultCode, int voteCount);
    }

    /**
     * The count argument receives the id of the created comment or reply, 0 when unreadable.
     */
    public interface OnCommentListener {
        public void onCommentSuccess(int resultCode, long count);
    }

    public interface OnFetchPostCommentListListener {
        public void onFetchPostCommentList(int resultCode, List<PostComment> list, int totalCount);
    }

    public interface OnCommonResListener {
        public void onCommonRes(int resultCode);
    }

    public interface onCommenResWithIntListener {
        public void onCommonRes(int resultCode, int postId);
    }

    /**
     * postId is the new post's id and count is its addedBonusSpace, both 0 when unreadable.
     */
    public interface onCommenResWithIntAndLongListener {
        public void onCommonRes(int resultCode, int postId, long count);
    }

    /**
     * pkEventId comes from an int field widened to long.
     */
    public interface OnInvitePkListener {
        public void onCommonRes(int resultCode, long pkEventId);
    }

    public interface OnAcceptPkListener {
        public void onCommonRes(int resultCode);
    }

    public interface OnRejectPkListener {
        public void onCommonRes(int resultCode);
    }

    /**
     * totalCount is 0 for the top-user and user-id replies, which read only the list.
     */
    public interface OnFetchFriendListListener {
        public void onFetchFriendList(int resultCode, List<Friend> list, int totalCount);
    }

    public interface OnFindPostCategoryListener {
        public void onFindPostCategory(int resultCode, List<Tag> list);
    }

    public interface OnGenTempUrlInfoListener {
        public void onGenTempUrlInfo(int resultCode, TempUrl info);
    }

    /**
     * toString returns the value sent on the wire, so LARGE, MID and SAMLL send "2", "1" and "0"
     * in snapshotType parameters and URLs.
     */
    public enum SnapshotType {
        LARGE("2"), MID("1"), SAMLL("0");
        private String value;

        private SnapshotType(String type) {
            this.value = type;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * toString gives the index used by getHottestVideoThumb: LARGE is "1" and SAMLL is "2". These
     * values do not match SnapshotType's values for the same names.
     */
    public enum ThumbnailType {
        LARGE("1"), SAMLL("2");
        private String value;

        private ThumbnailType(String type) {
            this.value = type;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
