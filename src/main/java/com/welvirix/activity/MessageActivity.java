/*
 * Shows the user's messages in one of two modes: current (state 0) or history (state -1). The mode
 * comes from the launch intent and can be switched with the title bar's right button. A MsgListBar
 * holds the list and reloads it on every resume. Tapping an item goes through clickMsg, which
 * opens a screen or starts a network call depending on the message type, and in current mode
 * removes the item from the list. The last tapped message is kept so onPause can mark similar
 * messages as read, and accepted invitation ids are stored in a preference string set through the
 * static helpers.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.MessageAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.MsgListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.broadcastreceiver.NewMessageCntReceiver;
import com.welvirix.font.FontManager;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskMsg;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MessageActivity extends WelvirixOnlineBaseActivity {
	private TitleBar mTitleBar;
	private TextView tv_clean_msg;
	/**
	 * List mode, 0 for current messages and -1 for history; it matches the state given to
	 * mListMsgBar and decides in clickMsg whether a tapped item is removed.
	 */
	private int msgTYPE = 0;
	/**
	 * Last message tapped since the previous pause; onPause uses it and resets it to null, so each
	 * tap is marked at most once.
	 */
	private NetdiskMsg mLastReadMsg = null;
	private MsgListBar mListMsgBar = null;
	/**
	 * Binds the clean-all label to cleanAllMsg; the label is hidden later in history mode.
	 */
	private void initView(View contentView) {
		tv_clean_msg = (TextView) contentView.findViewById(R.id.tv_clean_msg);
		FontManager.changeFonts(contentView);
		tv_clean_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanAllMsg();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater
				.from(this).inflate(R.layout.activity_msg, null);
		setContentView(contentView);
		ViewGroup rl_list_container = (ViewGroup) this
				.findViewById(R.id.rl_list_container);
		initView(contentView);
		// An int extra "HISTORY" equal to 10001 opens history mode; a missing extra reads as 0 and
		// keeps current mode.
		try {
			if (10001 == this
					.getIntent().getIntExtra("HISTORY", 0)) {
				msgTYPE = -1;
			}
		} catch (Exception e) {
		}
		this.mTitleBar = new TitleBar(getActivity());
		this.mTitleBar.attachTitleBar(contentView);
		this.mTitleBar.setTitle(R.string.message, false);
		this.mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		this.mTitleBar.setRightIconRes(R.drawable.p_icon_history);
		this.mTitleBar.setTitleBarRunner(runner);
		mListMsgBar = new MsgListBar(MessageActivity.this);
		mListMsgBar.setMsgState(msgTYPE);// 0 current, -1 history
		// History mode changes the title, hides clean-all and clears the right icon, because there
		// is no other mode to switch to from here.
		if (msgTYPE == -1) {
			this.mTitleBar.setTitle(R.string.user_setting_history, false);
			tv_clean_msg.setVisibility(View.GONE);
			this.mTitleBar.setRightIconRes(0);

		}
		rl_list_container.addView(mListMsgBar.getContentView());
		mListMsgBar.setPostFuncListner(postFuncClick);
		// Pulling on page 1 closes the screen with a slide-out animation and reports the gesture
		// as handled; any other page returns false.
		contentView.setOnPullToFlyListener(new PullToFlyListener() {

			@Override
			public boolean onPullToFlylistener(int whichPage) {
				boolean processed = true;
				if (whichPage == 1) {
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
							R.anim.trans_out_right);
				} else {
					processed = false;
				}
				return processed;
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks as read, through the shared receiver, the messages similar to the one tapped last.
		if (mLastReadMsg != null) {
			NewMessageCntReceiver.getInstance().markSimilarMsgsAsRead(
					mLastReadMsg);
			mLastReadMsg = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a screen opened by clickMsg reloads the list.
		mListMsgBar.initData();
	}

	/**
	 * Title bar clicks: option 0 closes the screen and option 2 switches the mode; other options
	 * are ignored.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0: // left button
				finish();
				break;
			case 2: // right button
				// From current mode, switches to history, reloads, and hides clean-all and the
				// right icon; otherwise only sets the list state back to 0 and reloads, leaving
				// msgTYPE and the title unchanged.
				if (mListMsgBar.getMsgState() == 0) {
					msgTYPE = -1;
					mListMsgBar.setMsgState(msgTYPE);
					mListMsgBar.refreshAllData();
					mTitleBar.setTitle(R.string.user_setting_history,false);
					tv_clean_msg.setVisibility(View.GONE);
					mTitleBar.setRightIconRes(0);
				} else {
					mListMsgBar.setMsgState(0);
					mListMsgBar.refreshAllData();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Removes every listed message from the view at once, then sends all their ids in a single
	 * mark-as-read call. The view is emptied before the server answers, and the callback reloads
	 * the list whatever the result.
	 */
	protected void cleanAllMsg() {
		List<NetdiskMsg> list = mListMsgBar.getAllData();
		int[] msgIds = new int[list.size()];
		for (int i = 0; i < msgIds.length; i++) {
			msgIds[i] = list.get(i).getId();
			mListMsgBar.removeData(list.get(i));
		}

		mTitleBar.showProgressBar();
		// Code 1 shows a success hint and any other code goes to showCloudError; for example,
		// listed ids 5, 9 and 12 are sent as {5, 9, 12}.
		mNetdisk.markMessageAsRead(msgIds, new NetDiskController.OnMarkMessageAsReadListener() {

			@Override
			public void onMarkMessageAsRead(int code) {
				mTitleBar.hideProgressBar();
				if (code == 1) {
					AlertDialogHelper.showWelvirixHintDialog(MessageActivity.this, R.drawable.p_icon_success,
							R.string.success);
				}else {
					AlertDialogHelper.showCloudError(MessageActivity.this, code);
				}
				mListMsgBar.refreshAllData();
			}

		});

	}

	/**
	 * Forwards item taps from the adapter to clickMsg.
	 */
	MessageAdapter.OnFuncClickListener postFuncClick = new MessageAdapter.OnFuncClickListener() {

		@Override
		public void onClickMsg(View view, NetdiskMsg item) {
			clickMsg(item);
		}

	};

	/**
	 * Records the message for onPause, then branches on its type code; a type with no case opens
	 * nothing but still reaches the removal step at the end.
	 */
	protected void clickMsg(final NetdiskMsg msg) {
		mLastReadMsg = msg;
		Intent intent = null;
		switch (msg.getType()) {
		case 302: // camera assigned
			intent = new Intent(MessageActivity.this, EditCamActivity.class);
			startActivity(intent);
			break;
		case 304: // new fan
			ActivityUtil.startUserPostsActivity(getActivity(), msg.getContent()
					.getRegistered_username(), msg.getContent()
					.getRegistered_uid());

			break;
		case 208: // PK invitation
			// The event id is turned into a string to match the stored accepted ids; a match opens
			// the event directly.
			if (isExist(msg.getContent().getPkEventId() + "")) {
				long pkId = msg.getContent().getPkEventId();
				 intent = new Intent(getActivity(), PKActivity.class);
				intent.putExtra("EXTRA_PKENVENT_ID", pkId);
				startActivity(intent);
				// already accepted: open the PK and keep the message in the list
				return;
			} else {
				// For an invitation not yet accepted, shows an accept/reject dialog whose calls
				// run asynchronously; the message is removed from the current list as soon as the
				// dialog appears, not when it is answered.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(R.string.title_hint);
				dialog.setMessage(String.format(
						getActivity().getResources().getString(
								R.string.dialog_accept_confirm), msg
								.getContent().getInitiatorUsername()));
				dialog.setPositiveButton(R.string.dialog_accept,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTitleBar.showProgressBar();
								mNetdisk.acceptPK(msg.getContent()
										.getPkEventId(),
										new NetDiskController.OnAcceptPkListener() {

											@Override
											public void onCommonRes(int errCode) {
												mTitleBar.hideProgressBar();
												if (errCode == 1) {
													// Only a successful accept (code 1) stores the id,
													// so a later tap on the same invitation opens the
													// event instead of asking again.
													addAcceptedPKid(msg
															.getContent()
															.getPkEventId()
															+ "");
													AlertDialogHelper
															.showWelvirixHintDialog(
																	getActivity(),
																	R.drawable.p_icon_success,
																	R.string.success);
												} else {
													AlertDialogHelper.showCloudError(getActivity(), errCode);
												}
											}

										});
							}
						});
				dialog.setNegativeButton(R.string.dialog_reject,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTitleBar.showProgressBar();
								mNetdisk.rejectPK(msg.getContent()
										.getPkEventId(), new NetDiskController.OnRejectPkListener() {

									@Override
									public void onCommonRes(int errCode) {
										mTitleBar.hideProgressBar();
										if (errCode == 1) {
											AlertDialogHelper
													.showWelvirixHintDialog(
															getActivity(),
															R.drawable.p_icon_success,
															R.string.success);
										}else {
											AlertDialogHelper.showCloudError(getActivity(), errCode);
										}
									}

								});
								
							}
						});
				dialog.create().show();
			}
			break;
		case 209: // PK camera ready
				long pkId = msg.getContent().getPkEventId();
				 intent = new Intent(getActivity(), PKActivity.class);
				intent.putExtra("EXTRA_PKENVENT_ID", pkId);
				startActivity(intent);
			break;
		case 212: // PK credits gained
			// Only the winner goes to the credits rule screen; for anyone else the tap just
			// records and removes the message.
			if (msg.getContent()
					.getWinnerUserId() == WelvirixApp.getInstance()
					.getCloudController().getLoginInfo().getUserId()) {
				intent = new Intent(MessageActivity.this,
						IntegralRuleActivity.class);
				startActivity(intent);
			}
			break;
		case 203:
		case 201:
		case 202:
		case 205:
		case 206: // published post messages
			// A post id of -1 means no post is linked, so a hint is shown instead of a fetch.
			if(msg.getContent().getPostId()!=-1){
				mTitleBar.showProgressBar();
				mNetdisk.fetchPublishedPostList(msg.getContent().getPostId(), new NetDiskController.OnFetchPostListListener() {
	
					@Override
					public void onFetchPostList(int errCode, List<Post> publicfileList, int total) {
						mTitleBar.hideProgressBar();
						if(errCode == 1){
							// With code 1, the first post returned goes to playback as the
							// "postobject" extra; an empty result means the post no longer exists.
							if(publicfileList.size()>0){
								Intent intent = new Intent(MessageActivity.this,PlaybackPostActivity.class);
								intent.putExtra("postobject", publicfileList.get(0));
								startActivity(intent);
								
							}else{
								AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_fail, R.string.post_not_exist);
							}
						}else{
							AlertDialogHelper.showCloudError(MessageActivity.this, errCode);
						}

					}
					
				});
			}else{
				AlertDialogHelper.showWelvirixHintDialog(getActivity(), "Old msg, no post is related");
			}
			break;
		case 204: // favorite post
			// open the post owner's page
			ActivityUtil.startUserPostsActivity(getActivity(), msg.getContent()
					.getUsername(), msg.getContent().getUserId());

			break;
		case -1: // system notification
			intent = new Intent(this, SystemNotificationActivity.class);
			startActivity(intent);
			break;
		}
		// Only current mode removes the tapped item; the already-accepted invitation branch
		// returns before this point.
		if (msgTYPE == 0) {
			mListMsgBar.removeData(msg);
		}
	}

	/**
	 * Adds the id to the "has_accept_pkinvite_id" set if it is not already there, then writes the
	 * whole set back.
	 */
	public static void addAcceptedPKid(String info) {
		if (!isExist(info)) {
			Set<String> conntectedCamstr = PreferenceUtil
					.getStringSet("has_accept_pkinvite_id");
			conntectedCamstr.add(info.toString());
			PreferenceUtil.putStringSet("has_accept_pkinvite_id",
					conntectedCamstr);
		}
	}

	/**
	 * Scans the stored ids one by one using equals; returns false when none are stored.
	 */
	public static boolean isExist(String info) {
		boolean result = false;
		List<String> connectedCams = getAcceptedPkidPref();
		for (int i = 0; i < connectedCams.size(); i++) {
			String connectedCam = connectedCams.get(i);
			if (connectedCam.equals(info)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Copies the stored set into a list so isExist can scan it by index.
	 */
	private static List<String> getAcceptedPkidPref() {
		Set<String> camSet = PreferenceUtil
				.getStringSet("has_accept_pkinvite_id");
		List<String> result = new ArrayList<String>();
		for (String str : camSet) {
			try {
				result.add(str);
			} catch (Exception e) {
			}
		}
		return result;
	}


}
