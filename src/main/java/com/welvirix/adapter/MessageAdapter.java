/*
 * Fills the rows of a message list from NetdiskMsg entries. getItemView reuses a recycled row when
 * its tag holds a ViewHolder, otherwise it inflates item_message. It then hands the holder to
 * initItemViewForFile, which picks the name text, message text and portrait visibility by the
 * message's type code. initItemViewForFile also binds the portrait image and a row click that
 * forwards to the registered OnFuncClickListener. Every row reads the logged-in user id from the
 * application's cloud controller, so login info must be available whenever rows are drawn.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.activity.MessageActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.netdisk.model.MessageContent;
import com.midenor.netdisk.model.NetdiskMsg;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class MessageAdapter extends BaseFunctionAdapter<NetdiskMsg> {
	private static final String TAG = "PostAdapter";
	private Context			mContext;

	final LayoutInflater	inflater;
	/**
	 * Optional receiver of row clicks. It is checked for null at click time, so it may be set
	 * after rows are drawn.
	 */
	private OnFuncClickListener	mOnFuncClickListener;

	public interface OnFuncClickListener {
		abstract void onClickMsg(View view, NetdiskMsg info);
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	public MessageAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		setLoadingMoreView(new OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}

	/**
	 * Each branch sets all three text views and the portrait visibility, because a recycled row
	 * would otherwise keep the previous message's values. The 20x codes show a person's name plus
	 * a message string. The 30x to 60x codes blank the name and format details such as a camera or
	 * file name into the message. Code -1 hides the portrait and fills only the system line, and
	 * unknown codes get a fixed fallback text.
	 */
	private void initItemViewForFile(ViewHolder viewHolder, final NetdiskMsg postInfo) {
		MessageContent content = postInfo.getContent();
		switch (postInfo.getType()) {
			case 201:
				viewHolder.tv_username.setText(content.getCommenterName());
				viewHolder.tv_message.setText(R.string.commented_your_post);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 202:
				viewHolder.tv_username.setText(content.getReplierName());
				viewHolder.tv_message.setText(R.string.replayed_your_comment);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 203:
				viewHolder.tv_username.setText(content.getFavouriteMarkerName());
				viewHolder.tv_message.setText(R.string.add_to_fav);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 204:
				viewHolder.tv_username.setText(content.getUsername());
				viewHolder.tv_message.setText(R.string.follow_you);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 205:
				viewHolder.tv_username.setText(content.getPostWriterName());
				viewHolder.tv_message.setText(R.string.has_publish_post);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 206:
				viewHolder.tv_username.setText(content.getPostWriterName());
				viewHolder.tv_message.setText(R.string.has_private_post);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 208:
				// Appends the accepted suffix when MessageActivity.isExist returns true for the
				// event id converted to a string.
				String message = mContext.getResources().getString(R.string.message_invate_pk);
				if(MessageActivity.isExist(content.getPkEventId()+"")){
					message += mContext.getResources().getString(R.string.pk_has_accepted);
				}
				viewHolder.tv_username.setText(content.getInitiatorUsername());
				viewHolder.tv_message.setText(message);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 209:
				String message2 = mContext.getResources().getString(R.string.accept_pk_invitation);
				viewHolder.tv_username.setText(content.getTargetUsername());
				viewHolder.tv_message.setText(message2);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 210:
				viewHolder.tv_username.setText(content.getTargetUsername());
				viewHolder.tv_message.setText(R.string.reject_pk_invitation);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 211:
				viewHolder.tv_username.setText(content.getTargetUsername());
				viewHolder.tv_message.setText(R.string.pk_expired);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 212:
				// Shows the other party: the target when the logged-in user is the initiator,
				// otherwise the initiator.
				int myUserid =  WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId();
				String userName = null;
				if(myUserid == content.getInitiatorUserId()){
					userName = content.getTargetUsername();
				}else {
					userName = content.getInitiatorUsername();
				}
				String message_finish = mContext.getResources().getString(R.string.pk_finish);
				// A draw is shown when both ids are null or equal. Otherwise the win or lose
				// suffix depends on which id matches the user. For example, winner 7 and loser 9
				// with user 7 gives the win suffix, while user 12 matches neither, so only the
				// finish text shows.
				if(content.getWinnerUserId() == null ? content.getLoserUserId() == null
						: content.getWinnerUserId().equals(content.getLoserUserId())){
					message_finish += mContext.getResources().getString(R.string.message_pk_draw);
				}else if(content.getWinnerUserId() != null && content.getWinnerUserId() == myUserid){
					message_finish += mContext.getResources().getString(R.string.message_pk_win);
				}else if(content.getLoserUserId() != null && content.getLoserUserId() == myUserid){
					message_finish += mContext.getResources().getString(R.string.message_pk_lose);
				}
				viewHolder.tv_username.setText(userName);
				viewHolder.tv_message.setText(message_finish);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 301:
				viewHolder.tv_username.setText("");
				// Shows the plain success text when the status is 1 or the logged-in user is the
				// registered one. Otherwise the registered username is formatted into the
				// registered template.
				if (content.getStatus() == 1 ||
						WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId() == content.getRegistered_uid()) {
					viewHolder.tv_message.setText(R.string.reg_ok);
				} else {
					String hint = String.format(Locale.getDefault(), mContext.getString(R.string.registered),
							content.getRegistered_username());
					viewHolder.tv_message.setText(hint);
				}
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 302:
				viewHolder.tv_username.setText("");
				// The template receives the registering username and then the camera name; the
				// next branch passes the registered username instead.
				String dup_cam_msg = mContext.getResources().getString(R.string.dup_cam_msg);
				dup_cam_msg = String.format(Locale.getDefault(), dup_cam_msg,
						content.getRegistering_username(), content.getCameraName());
				viewHolder.tv_message.setText(dup_cam_msg);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 304:
				viewHolder.tv_username.setText("");
				String dup_cam_msg2 = mContext.getResources().getString(R.string.dup_cam_msg2);
				dup_cam_msg2 = String.format(Locale.getDefault(), dup_cam_msg2,
						content.getRegistered_username(), content.getCameraName());
				viewHolder.tv_message.setText(dup_cam_msg2);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 401:
				viewHolder.tv_username.setText("");
				String upload_state = mContext.getResources().getString(R.string.upload_youku_task_failed);
				upload_state = String.format(Locale.getDefault(), upload_state,
						content.getFileName(), content.getRemoteSiteName());

				viewHolder.tv_message.setText(upload_state);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 501:
				viewHolder.tv_username.setText("");
				String edit_completed = mContext.getResources().getString(R.string.edit_completed);
				edit_completed = String.format(Locale.getDefault(), edit_completed, content.getFileName());
				viewHolder.tv_message.setText(edit_completed);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 601:
				viewHolder.tv_username.setText("");
				viewHolder.tv_message.setText(R.string.time_shift_download_success);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case 602:
				viewHolder.tv_username.setText("");
				viewHolder.tv_message.setText(R.string.time_shift_download_failed);
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
			case -1://系统通知
				viewHolder.tv_username.setText("");
				viewHolder.tv_message.setText("");
				viewHolder.tv_sys_message.setText(R.string.notification_system_notification);
				viewHolder.iv_portrait.setVisibility(View.GONE);
				break;
			default:
				viewHolder.tv_username.setText("");
				viewHolder.tv_message.setText("An Unknow message is received.");
				viewHolder.tv_sys_message.setText("");
				viewHolder.iv_portrait.setVisibility(View.VISIBLE);
				break;
		}

		// getMainlyUserId receives the logged-in id and returns the user whose portrait is shown.
		// On -1 the app icon is used; otherwise that user's public portrait URL is bound to the
		// view.
		int userId = postInfo.getMainlyUserId(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId());
		if (-1 != userId) {
			String url = HeadPortraitUtil.getPublicURL(userId + "", "");
			WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_portrait, url, R.drawable.p_post_head, -1, -1, -1, null, false, true);
		} else {
			viewHolder.iv_portrait.setImageResource(com.welvirix.allinone.R.drawable.ic_launcher);
		}

		// A new listener is set on each bind, so a recycled row forwards the message it now shows,
		// not the earlier one.
		viewHolder.vp_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mOnFuncClickListener) mOnFuncClickListener.onClickMsg(v, postInfo);
			}
		});
	}

	/**
	 * Builds the loading-more footer once. The view stores itself as its tag, so a recycled footer
	 * is returned unchanged.
	 */
	private View initLoadingMoreUi(View convertView) {
		View v = null;
		if (convertView != null) {
			v = (View) convertView.getTag();
		} else {
			v = inflater.inflate(R.layout.item_loading_more_msg, null);
			TextView tv_loading_more = (TextView) v.findViewById(R.id.tv_loading_more);
			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
			v.setTag(v);
		}
		return v;
	}

	/**
	 * Reuses convertView only when its tag is a ViewHolder. Otherwise it inflates a new
	 * item_message layout and stores the holder as that view's tag. The whole inflated root serves
	 * as the clickable background.
	 */
	@Override
	public View getItemView(View convertView, ViewGroup parent, NetdiskMsg data, FastScrollSectionIndexer mIndexer,
			int position) {
		ViewHolder viewHolder = null;
		View v;
		if (null != convertView) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.item_message, null);

			viewHolder.iv_portrait = (ImageView) v.findViewById(R.id.iv_portrait);
			viewHolder.tv_message = (TextView) v.findViewById(R.id.tv_message);
			viewHolder.tv_sys_message = (TextView) v.findViewById(R.id.tv_sys_message);
			viewHolder.tv_username = (TextView) v.findViewById(R.id.tv_username);
			viewHolder.vp_background = (ViewGroup) v;

			v.setTag(viewHolder);
		} else {
			v = convertView;
		}

		NetdiskMsg postInfo = data;
		initItemViewForFile(viewHolder, postInfo);

		return v;
	}

	/**
	 * Cached child views of one row, kept as the row's tag so the row can be reused.
	 */
	private class ViewHolder {
		public ViewGroup vp_background;
		public ImageView iv_portrait;
		public TextView tv_message, tv_username, tv_sys_message;
	}
}
