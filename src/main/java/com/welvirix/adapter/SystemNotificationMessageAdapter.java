/*
 * Shows system notification messages as rows of the item_message layout and reports taps on a row
 * to an optional OnFuncClickListener. getItemView reuses a row whose tag was set here, or else
 * inflates and tags a new one. initItemViewForFile then fills the row with the message content,
 * blanks the user name and hides the portrait. initLoadingMoreUi builds the loading-more row
 * separately.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.netdisk.model.StytemNotificationMsg;
import com.perfectmemory.camera.R;

public class SystemNotificationMessageAdapter extends
		BaseFunctionAdapter<StytemNotificationMsg> {
	public interface OnFuncClickListener {
		void onClickMsg(View view, StytemNotificationMsg postInfo);
	}

	private static final String TAG = "PostAdapter";
	private Context mContext;
	final LayoutInflater inflater;

	private OnFuncClickListener mOnFuncClickListener;

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		this.mOnFuncClickListener = ls;
	}

	public SystemNotificationMessageAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);

		setLoadingMoreView(new OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}

		});
	}

	/**
	 * Rebinds the text and the click listener on every call, so a recycled row never keeps the
	 * previous message. Concatenating with "" turns null content into the text "null".
	 */
	private void initItemViewForFile(ViewHolder viewHolder,
			final StytemNotificationMsg postInfo) {
		viewHolder.tv_username.setText("");
		viewHolder.tv_message.setText("" + postInfo.getContent());
		viewHolder.iv_portrait.setVisibility(View.GONE);

		viewHolder.vp_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener field is read at tap time, so a listener set after binding still
				// receives clicks.
				if (mOnFuncClickListener != null)
					mOnFuncClickListener.onClickMsg(v, postInfo);
			}

		});
	}

	/**
	 * Inflates the loading row once and makes the view its own tag, so a recycled loading row
	 * comes back through getTag.
	 */
	private View initLoadingMoreUi(View convertView) {
		View tag;
		TextView tv_loading_more;
		String items_loading;
		if (convertView != null) {
			tag = (View) convertView.getTag();
		} else {
			tag = inflater.inflate(R.layout.item_loading_more_msg, null);
			tv_loading_more = (TextView) tag.findViewById(R.id.tv_loading_more);
			items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
			tag.setTag(tag);
		}
		return tag;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent,
			StytemNotificationMsg data, FastScrollSectionIndexer mIndexer,
			int position) {
		ViewHolder viewHolder = null;
		if (convertView != null)
			viewHolder = (ViewHolder) convertView.getTag();
		// A convertView without a tag falls through to a fresh inflate.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			viewHolder.iv_portrait = (ImageView) convertView
					.findViewById(R.id.iv_portrait);
			viewHolder.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			// The whole inflated row is the click target, so a tap anywhere on it reports the
			// message.
			viewHolder.vp_background = (ViewGroup) convertView;
			convertView.setTag(viewHolder);
		}
		final StytemNotificationMsg postInfo = data;

		initItemViewForFile(viewHolder, postInfo);
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_message;
		public TextView tv_username;
		public ImageView iv_portrait;
		public ViewGroup vp_background;
	}
}
