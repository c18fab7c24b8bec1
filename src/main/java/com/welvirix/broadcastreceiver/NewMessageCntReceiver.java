/*
 * Polls the server for the latest received messages and reports them to registered listeners.
 * Posting MSG_UPDATE_NEW_MESSAGE_COUNT fetches the first 50 messages. The reply is reduced to one
 * message per match key, the dropped duplicates are marked read, and the posts and comments behind
 * new post messages are preloaded. mPreLoadCnt counts those outstanding requests. At zero,
 * listeners are notified and, while polling is started, the next round is posted after
 * mUpadteInternal ms. A "msg_count_change" broadcast passes a bare count to the same listeners,
 * which must be added after registerMessageDetection because it clears them.
 */
package com.welvirix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.PreferenceUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskMsg;
import com.midenor.netdisk.model.Post;
import com.midenor.netdisk.model.PostComment;
import com.midenor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class NewMessageCntReceiver extends BroadcastReceiver implements
		HandlerInWeakRef.HandleMessageListener {
	private static final String TAG = "NewMessageCntReceiver";

	private static final int MSG_UPDATE_NEW_MESSAGE_COUNT = 0;

	/**
	 * 10 s and 30 s between rounds; the constructor picks the long one.
	 */
	private static final int MSG_UPDATE_SHORT_INTERNAL = 10 * 1000;
	private static final int MSG_UPDATE_LONG_INTERNAL = 3 * 10 * 1000;

	private static NewMessageCntReceiver mInstance;

	private int mUpadteInternal;
	
	private int mPreLoadCnt = 0;
	
	/**
	 * Every message already reported to listeners; it only grows, and a round with nothing outside
	 * it notifies no one.
	 */
	private Set<NetdiskMsg> mNotifiedMsgs;

	private boolean isStartUpdate;
	
	private List<NetdiskMsg> mLastMsgs;
	
	private List<NetdiskMsg> mLastFilterMsgs;
	
	/**
	 * Ids already preloaded, kept across rounds so each message's post and comments are fetched
	 * once.
	 */
	private Set<Integer> mLoadedMsgIds;

	private NewMessageCntReceiver() {
		mUpadteInternal = MSG_UPDATE_LONG_INTERNAL;
		isStartUpdate = false;
		mLastFilterMsgs = new ArrayList<NetdiskMsg>();
		mLastMsgs = new ArrayList<NetdiskMsg>();
		mLoadedMsgIds = new HashSet<Integer>();
		mNotifiedMsgs = new HashSet<NetdiskMsg>();
	}

	public void setUpdateLongInternal() {
		mUpadteInternal = MSG_UPDATE_LONG_INTERNAL;
	}

	public void setUpdateShortInternal() {
		mUpadteInternal = MSG_UPDATE_SHORT_INTERNAL;
	}

	public void setUpdateInternal(int time) {
		mUpadteInternal = time;
	}

	public interface OnNewMsgCntChangeListener {
		/**
		 * Notifies the latest messages and their count
		 */
		void onNewMessageCntChange(List<NetdiskMsg> msgArry, int count);
	}

	private final MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_UPDATE_NEW_MESSAGE_COUNT:
				int page = 1;
				int PAGE_SIZE = 50;
				CloudController mCloud = WelvirixApp.getInstance().getCloudController();
				// Anonymous users are not polled and no next round is posted, so polling stays
				// idle until detectNewMessage or startDetectNewMessage posts again.
				if (!mCloud.getLoginInfo().getUsername().equals("anonymous")) {
					// With no session id, the one saved under "LoginSesion" is loaded; if none is
					// saved the round ends the same way, without a next round.
					if (StringUtil.isNon(mCloud.getLoginInfo().getSid())) {
						String loginSession =
								PreferenceUtil.getString("LoginSesion");
						if (loginSession != null) {
							mCloud.loadLoginInfo(loginSession);
						}
						else {
							return;
						}
					}
					WelvirixApp.getInstance().getNetdiskController().advanceFetchReceivedMessageList(0, page, PAGE_SIZE,
							onGetReceivedMsgCnt);
				}
			break;
		}

	}
	
	public List<NetdiskMsg> getLastMsgs() {
		return mLastFilterMsgs;
	}
	
	public NetDiskController.OnFetchReceivedMessageListListener onGetReceivedMsgCnt = new NetDiskController.OnFetchReceivedMessageListListener() {
		@Override
		public void onFetchReceivedMessageList(int errCode,
				List<NetdiskMsg> listResult, int totalCount) {
			// Error code 1 is the success case; any other code skips processing and just schedules
			// the next round.
			if (errCode == 1) {
					// Reset each successful round; every preload request adds one and its callback
					// removes one.
					mPreLoadCnt = 0;
					//保存最新几条消息
					mLastMsgs = listResult;
					mLastFilterMsgs = new ArrayList<NetdiskMsg>();
					//声明一个过滤用的Set
					Set<String> keysSet = new HashSet<String>();
					List<Integer> similarMsgIds = new ArrayList<Integer>();
					// The first message for a key is kept and later ones become duplicates; two
					// 202 messages on post 55 keep the first and mark the second read.
					for (int i = 0 ; i < listResult.size() ; i ++) {
						NetdiskMsg item = listResult.get(i);
						String key = findMatchKeys(item);
						if (!keysSet.contains(key)) {
							mLastFilterMsgs.add(item);
							keysSet.add(key);
						}
						else {
							similarMsgIds.add(item.getId());
						}
					}
					if (similarMsgIds.size() > 0) {
						// The whole mark-as-read call counts as one pending request, however many
						// ids it carries.
						mPreLoadCnt ++;
						//处理一下相似消息
						int[] ids= new int[similarMsgIds.size()];
						for (int i = 0 ; i < ids.length ; i ++) {
							ids[i] = similarMsgIds.get(i);
						}
						WelvirixApp.getInstance().getNetdiskController().markMessageAsRead(ids, new NetDiskController.OnMarkMessageAsReadListener() {

							@Override
							public void onMarkMessageAsRead(int errId) {
								mPreLoadCnt --;
								checkPreLoadCntAndContinue();
							}
						});
					}
					//预加载Post
					for (final NetdiskMsg msg : mLastFilterMsgs) {
						if (!mLoadedMsgIds.contains(msg.getId())) {
							mLoadedMsgIds.add(msg.getId());
							switch (msg.getType()) {
							case 201:
							case 202:
							case 203:
							case 205:
								// Each post message adds two pending requests, one for the post
								// list and one for the comment list.
								mPreLoadCnt ++;
								final Long postId = msg.getContent().getPostId();
								WelvirixApp.getInstance().getNetdiskController().fetchPublishedPostList(postId,
										new NetDiskController.OnFetchPostListListener() {
									@Override
									public void onFetchPostList(int errCode, List<Post> postList, int totalCount) {
										mPreLoadCnt --;
										checkPreLoadCntAndContinue();
										if (postList != null && postList.size() > 0) {
											Log.d("NewMessageCntReceiver", "Load Post:" + String.valueOf(postId));
										}
									}
								});
								mPreLoadCnt ++;
								WelvirixApp.getInstance().getNetdiskController().fetchPostCommentList("" + postId,
										1, 30, 3,
										new NetDiskController.OnFetchPostCommentListListener() {
										@Override
										public void onFetchPostCommentList(
												int errCode,
												List<PostComment> commentList,
												int totalCount) {
											mPreLoadCnt --;
											checkPreLoadCntAndContinue();
											if (commentList != null && commentList.size() > 0) {
												Log.d("NewMessageCntReceiver", "Load Comment:" + String.valueOf(postId));
											}
										}
								});
								break;
							default:
								break;
							}
						}
					}
					// Finishes the round when no request was issued; otherwise the callback that
					// brings the count to zero does it.
					checkPreLoadCntAndContinue();
			}
			else {
				nextRoundDetectNewMessage();
			}
		}
	};
	
	void checkPreLoadCntAndContinue() {
		if (mPreLoadCnt == 0) {
			updateNewMsgCnt(mLastFilterMsgs, mLastFilterMsgs.size());
			nextRoundDetectNewMessage();
		}
	}
	
	/**
	 * A null list, as sent from onReceive, always notifies. A list notifies only when it holds a
	 * message not yet in mNotifiedMsgs, and those messages are added before listeners run.
	 */
	public void updateNewMsgCnt(List<NetdiskMsg> lastMsgs, int newCnt) {
		if (lastMsgs == null || !mNotifiedMsgs.containsAll(lastMsgs)) {
			if (lastMsgs != null) {
				mNotifiedMsgs.addAll(lastMsgs);
			}
			Set<OnNewMsgCntChangeListener> lsSets = mOnMsgCntChangeListener.keySet();
			for (OnNewMsgCntChangeListener item : lsSets) {
				if (item != null) {
					item.onNewMessageCntChange(lastMsgs, newCnt);
				}
			}
		}
	}

	/**
	 * Listeners are weak keys, so one no longer referenced elsewhere drops out; the Integer value
	 * is only the map size at insertion.
	 */
	private WeakHashMap<OnNewMsgCntChangeListener, Integer> mOnMsgCntChangeListener;

	/**
	 * Creates the single instance on first call, along with its listener map.
	 */
	public static NewMessageCntReceiver getInstance() {
		if (mInstance == null) {
			if (ActivityUtil.isDebugVersion()) {
				Log.d(TAG, "NewMessageCntReceiver");
			}
			mInstance = new NewMessageCntReceiver();
			mInstance.mOnMsgCntChangeListener = new WeakHashMap<OnNewMsgCntChangeListener, Integer>();
		}
		
		
		return mInstance;
	}

	/**
	 * Turns on repeating rounds and runs one now; detectNewMessage also runs one now but repeats
	 * only if polling was already started.
	 */
	public void startDetectNewMessage() {
		isStartUpdate = true;
		mHandler.removeMessages(MSG_UPDATE_NEW_MESSAGE_COUNT);
		mHandler.sendEmptyMessage(MSG_UPDATE_NEW_MESSAGE_COUNT);
	}
	
	public void detectNewMessage() {
		mHandler.removeMessages(MSG_UPDATE_NEW_MESSAGE_COUNT);
		mHandler.sendEmptyMessage(MSG_UPDATE_NEW_MESSAGE_COUNT);
	}

	private void nextRoundDetectNewMessage() {
		mHandler.removeMessages(MSG_UPDATE_NEW_MESSAGE_COUNT);
		if (isStartUpdate) {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_NEW_MESSAGE_COUNT, mUpadteInternal);
		}
	}
	
	/**
	 * A fetch still in flight completes, but its nextRoundDetectNewMessage posts nothing while the
	 * flag is off.
	 */
	public void stopDetectNewMessage() {
		isStartUpdate = false;
		mHandler.removeMessages(MSG_UPDATE_NEW_MESSAGE_COUNT);
	}

	/**
	 * Clears every listener, so setOnNewMsgCntChangeListener calls must come after this.
	 */
	public void registerMessageDetection(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("msg_count_change");
		context.registerReceiver(this, filter);
		if (mOnMsgCntChangeListener != null) {
			mOnMsgCntChangeListener.clear();
		}
	}

	/**
	 * Adding a listener that is already present keeps its first entry.
	 */
	public void setOnNewMsgCntChangeListener(OnNewMsgCntChangeListener ls) {
		if (!mOnMsgCntChangeListener.containsKey(ls)) {
			mOnMsgCntChangeListener.put(ls, mOnMsgCntChangeListener.size());
		}
	}
	
	/**
	 * Resends the cached filtered list without checking mNotifiedMsgs, so listeners get it even
	 * when nothing is new.
	 */
	public void notifyLastMsg() {
		Set<OnNewMsgCntChangeListener> lsSets = mOnMsgCntChangeListener.keySet();
		for (OnNewMsgCntChangeListener item : lsSets) {
			if (item != null) {
				item.onNewMessageCntChange(mLastFilterMsgs, mLastFilterMsgs.size());
			}
		}
	}

	public void unRegisterMessageDetection(Context context) {
		context.unregisterReceiver(this);
		mOnMsgCntChangeListener.clear();
	}

	/**
	 * A registered instance receiving this reports count to its listeners with a null message
	 * list.
	 */
	public static void notifyNewMsgCnt(Context mContext, int count) {
		Intent intent = new Intent("msg_count_change");
		intent.putExtra("msg_count_change_value", count);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("msg_count_change")) {
			// A missing count extra arrives as -1.
			int newCnt = intent.getExtras().getInt(
					"msg_count_change_value", -1);
			updateNewMsgCnt(null, newCnt);
		}
	}
	
	/**
	 * Returns the ids of every message in list that shares msg's match key, including msg's own id
	 * when msg is in list; an empty list gives an empty array.
	 */
	int[] findSimilarMsgs(List<NetdiskMsg> list, NetdiskMsg msg) {
		List<Integer> msgIds = new ArrayList<Integer>();
		String keys = findMatchKeys(msg);
		for (NetdiskMsg item : list) {
			String keysItem = findMatchKeys(item);
			if (keys.equals(keysItem)) {
				msgIds.add(item.getId());
			}
		}
		int[] result = new int[msgIds.size()]; 
		for (int i = 0 ; i < msgIds.size() ; i ++) {
			result[i] = msgIds.get(i);
		}
		return result;
	}

	/**
	 * Searches mLastMsgs, the unfiltered latest page, rather than the filtered list; the reply
	 * code is ignored.
	 */
	public void markSimilarMsgsAsRead(NetdiskMsg readedMsg) {
		WelvirixApp.getInstance().getNetdiskController().markMessageAsRead(findSimilarMsgs(mLastMsgs, readedMsg), new NetDiskController.OnMarkMessageAsReadListener(){
			@Override
			public void onMarkMessageAsRead(int errId) {
			}
		});
	}
	
	/**
	 * 找出消息的比较类型匹配的键值
	 * */
	String findMatchKeys(NetdiskMsg msg) {
		// Unlisted types get a key of their type and message id, so each of them survives
		// filtering. Type 204 with userId 7 gives "204|7".
		Long[] keys = new Long[2];
		keys[0] = (long) -1;
		keys[1] = (long) -1;
		switch (msg.getType()) {
			// post-related messages share one key per post
			case 201:
			case 202:
			case 203:
			case 205:
				// A type 203 message for post 55 gives "201|55", the same key as a 201, 202 or 205
				// message on that post.
				keys[0] = 201L;
				keys[1] = msg.getContent().getPostId();
				break;
			case 204:
				keys[0] = 204L;
				keys[1] = (long) msg.getContent().getUserId();
			break;
			case 302:
				keys[0] = 302L;
				keys[1] = msg.getContent().getRegistering_uid();
			break;
			case 304:
				keys[0] = 304L;
				keys[1] = (long) msg.getContent().getRegistered_uid();
			break;
			default:
				keys[0] = (long) msg.getType();
				keys[1] = (long) msg.getId();
				break;
		}
		return keys[0] + "|" + keys[1];
	}
}
