/*
 * Declares the requests a netdisk sender must handle: comments, public and private file lists,
 * file edits and removal, user info and avatar, space and flow quota, third-party login, and user
 * or system messages. Most calls take a listener type from NetDiskController, through which an
 * implementation reports the result, so callers depend on this contract rather than on a concrete
 * sender. Four message methods take no listener, so their outcome never comes back through this
 * interface.
 */
package com.midenor.netdisk.ctrl;

import com.midenor.netdisk.model.AdvQuery;
import com.midenor.netdisk.model.UserInformation;

import java.util.ArrayList;
import java.util.List;

public interface NetdiskSenderAdapter {
	void fetchCommentList(AdvQuery advQuery,NetDiskController.OnFetchCommentListListener listener);
	void submitComment(String objectId,String object_type,String content,String user_name,int score,int comment_type,NetDiskController.OnSubmitCommentListener listener);
	void getCommentCount(String objectId,String object_type,NetDiskController.OnGetCommentCountListener listener);
	void getUserFlowQuoteListener(NetDiskController.OnGetUserFlowQuotaListener listener);
	/**
	 * Takes a list of file ids. The result comes back through the private file list listener, the
	 * counterpart of PublicFilelist below.
	 */
	void cancelPublicFileList(ArrayList<Integer> arr, NetDiskController.OnPrivateFilelistListener listener);
	void PublicFilelist(ArrayList<Integer> arr, NetDiskController.OnPublicFilelistListener listener);
	void removeFile(ArrayList<Integer> array,NetDiskController.OnRemoveFileListener listener);
	void getThirdPartyLoginView(String loginType,NetDiskController.OnThirdPartyResListener listener);
	void getNetdiskSpaceListener(NetDiskController.OnGetNetDiskSpaceListener listener);
	void fetchPublicFileList(int pageIndex, int pageSize,String columnID,NetDiskController.OnFetchPublicFileListListener listener);
	/**
	 * Reuses the listener type of fetchPublicFileList, so search results arrive in the same form
	 * as a plain page fetch.
	 */
	void searchPublicFileList(int pageIndex, int pageSize,String objectId, String object_type,NetDiskController.OnFetchPublicFileListListener listener);
	void addFileViewCount(int fileId,NetDiskController.OnAddFileViewCountListener listener);
	void queryUserInfo(NetDiskController.OnQueryUserInfoListener listener);
	void findFileAllList(int page,NetDiskController.OnFindFileAllListListener listener);
	/**
	 * Here attitude is a String, while ModifyMoreFilesInfo takes it as an int, so callers must
	 * convert between the two.
	 */
	void ModifyFileInfo(int fileId,int permission, String declaration,int recommendation,
                        String attitude, NetDiskController.OnModifyFileInfoListener listener);
	void ModifyMoreFilesInfo(ArrayList<Integer> fileIds,String declaration,int recommendation,
                             int attitude, String tags, NetDiskController.OnModifyMoreFilesInfoListener listener);
	void sendUserMessage(String title,String content,int[] reciveUserIds,NetDiskController.OnSendUserMessageListener listener);
	/**
	 * This and the next three methods have no listener parameter.
	 */
	void sendSystemMessage(String title,String content,String[] reciveGroupId);
	void fetchSentMessageList(long startTime, long endTime);
	void fetchReceivedMessageList(long count,int page,int pageSize,long startTime,NetDiskController.OnFetchReceivedMessageListListener listener);
	/**
	 * Shares the listener type of fetchReceivedMessageList; the two differ only in taking an
	 * unread count instead of a total count.
	 */
	void advanceFetchReceivedMessageList(long unreadCount,int page,int pageSize,long startTime,NetDiskController.OnFetchReceivedMessageListListener listener);
	void getReceivedMessageCountByTime(long startTime);
	void deleteSentMessage(int[] messageIds);
	/**
	 * Takes a List of ids, while deleteSentMessage and markMessageAsRead take int arrays.
	 */
	void deleteReceivedMessage(List<Integer> messageIds,NetDiskController.OnDeleteReceivedMessageListener listener);
	void markMessageAsRead(int[] messageIds,NetDiskController.OnMarkMessageAsReadListener listener);
	void getNewReceivedMessageCount(int userId,NetDiskController.OnGetNewReceivedMessageCountListener listener);
	/**
	 * Reports through the same listener type as queryUserInfo.
	 */
	void saveUserInfoMessageListener(UserInformation userInformation,NetDiskController.OnQueryUserInfoListener listener);
	void saveUserAvatar(String avatarUrl,NetDiskController.OnSaveUserPhotoMessageListener listener);
}
