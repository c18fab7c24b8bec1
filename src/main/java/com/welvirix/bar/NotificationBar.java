/*
 * Wraps an inflated notification strip whose background, left icon and sub-message depend on a
 * type code. The strip can fade itself out after a delay. The constructor inflates the view once
 * through getContentView, and the caller adds the returned view to its own layout.
 * showNotification styles the strip, makes it visible and schedules the fade. The close icon and
 * the whole strip each take their own click listener.
 */
package com.welvirix.bar;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.font.FontManager;
import com.welvirix.util.CommonAnimation;
import com.perfectmemory.camera.R;

public class NotificationBar {
	private Context context;
	TextView tv_message, tv_sub_message;
	ImageView iv_icon_left, iv_icon_right;
	ViewGroup contentView;

	public NotificationBar(Context ct) {
		context = ct;
		getContentView();
	}

	/**
	 * Inflates on the first call only, and every later call returns the cached view and its
	 * children.
	 */
	public View getContentView() {
		if (contentView != null)
			return contentView;
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bar_notification, null);
		iv_icon_left = (ImageView) contentView.findViewById(R.id.iv_icon_left);
		iv_icon_right = (ImageView) contentView.findViewById(R.id.iv_icon_right);
		tv_message = (TextView) contentView.findViewById(R.id.tv_message);
		tv_sub_message = (TextView) contentView.findViewById(R.id.tv_sub_message);
		FontManager.changeFonts(contentView);
		return contentView;
	}

	/**
	 * Holds the last delay that was requested. A pending fade checks this when it runs, so a later
	 * call with 0 or less stops an earlier scheduled fade.
	 */
	private int mSecToFade;
	
	/**
	 * A delay of zero or less schedules nothing, and the strip stays until it is hidden or faded
	 * by hand.
	 */
	private void fadeoutNotification(int millSecond){
		mSecToFade = millSecond;
		if (millSecond > 0)
			contentView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(mSecToFade>0)
					fadeoutNotification();
				}
			}, millSecond);
	}

	/**
	 * Type 1 hides the sub-message and types 2 and 4 show it, while type 0 sets its text without
	 * changing its visibility. Any other type, such as 3, keeps the previous style and updates
	 * only the message text.
	 */
	public void showNotification(int type, String message,int fadeoutMillSecond) {
		switch (type) {
			case 0:
				contentView.setBackgroundResource(R.drawable.p_bar_notification_red);
				iv_icon_left.setImageResource(R.drawable.p_bar_notification_mark);
				tv_sub_message.setText(context.getString(R.string.network_disconnect));
				break;
			case 1:
				contentView.setBackgroundResource(R.drawable.p_bar_notification_green);
				iv_icon_left.setImageResource(R.drawable.p_bar_notification_check);
				tv_sub_message.setVisibility(View.GONE);
				break;
			case 2:
				contentView.setBackgroundResource(R.drawable.p_bar_notification_blue);
				iv_icon_left.setImageResource(R.drawable.p_bar_notification_check);
				tv_sub_message.setVisibility(View.VISIBLE);
				tv_sub_message.setText(context.getString(R.string.bar_notification_touch_to_check));
				// Underlines the sub-message through its paint flags.
				tv_sub_message.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
				break;
			case 4:
				contentView.setBackgroundResource(R.drawable.p_bar_notification_blue);
				iv_icon_left.setImageResource(R.drawable.p_bar_notification_mark);
				tv_sub_message.setText(context.getString(R.string.bar_notification_touch_to_login));
				tv_sub_message.setVisibility(View.VISIBLE);
				break;
		}
		contentView.setVisibility(View.VISIBLE);
		tv_message.setText(message);
		fadeoutNotification(fadeoutMillSecond);
	}

	public void setOnClickCloseListener(View.OnClickListener ls) {
		iv_icon_right.setOnClickListener(ls);
	}

	public void setOnClickListener(View.OnClickListener ls) {
		contentView.setOnClickListener(ls);
	}

	public void fadeoutNotification() {
		CommonAnimation.fadeOutInView(contentView, false);
	}

	/**
	 * Hides the strip at once, with no animation.
	 */
	public void hideNotification() {
		contentView.setVisibility(View.GONE);
	}

}
