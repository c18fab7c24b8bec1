/*
 * Turns a list of SettingItem records into settings rows and writes user edits back into those
 * same records. getItemView chooses one of three layouts by itemType and fills in the title,
 * switcher, info, choice or message widgets. Rows that accept taps get an OnItemClick bound to
 * their item. A tap changes the item's cur_position in place, by a toggle or a dialog choice.
 * onSetSomething then redraws the list and notifies the CamSettingListBar listener before the
 * item's own callback runs.
 */
package com.welvirix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.bar.CamSettingListBar;
import com.welvirix.model.SettingItem;
import com.perfectmemory.camera.R;

public class SettingItemAdapter extends BaseFunctionAdapter<SettingItem> {
	/**
	 * Single-method callback that receives the SettingItem after it has changed.
	 */
	public interface SettingCallBackListener {
		void onSetSomething(SettingItem data);
	}

	private static final String TAG = "SettingItemAdapter";
	private Context mContext;
	final LayoutInflater inflater;
	private CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;
	/**
	 * Color resource id for title rows. 0 leaves the layout's own background; any other value is
	 * resolved with getColor each time a title row is built.
	 */
	private int titile_background_id;

	/**
	 * Shared step after any in-place edit. It redraws every row so switchers and choice text show
	 * the new cur_position, then notifies the optional bar listener; a null listener only skips
	 * that notification.
	 */
	private void onSetSomething(SettingItem data) {
		notifyDataSetChanged();
		if (mOnChangeSettingListener != null) {
			mOnChangeSettingListener.onDataChange();
		}
	}

	public void setOnChangeSettingListener(
			CamSettingListBar.OnChangeSettingListener ls) {
		this.mOnChangeSettingListener = ls;
	}

	/**
	 * Takes a color resource id, not a color value, and getItemView reads it whenever it builds a
	 * title row.
	 */
	public void setTitleCorId(int corId) {
		this.titile_background_id = corId;
	}

	public SettingItemAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		// Supplies the view for the loading-more row through the base adapter's hook.
		setLoadingMoreView(new OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}

		});
	}

	/**
	 * Builds the loading-more row once and tags the view with itself, so a recycled convertView is
	 * returned through its tag. This assumes any non-null convertView came from this method.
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
			final SettingItem item, FastScrollSectionIndexer mIndexer,
			int position) {
		View settings_view;
		// The holder only gathers lookups for this call and is never stored as a tag. convertView
		// is ignored, so each call inflates a fresh row.
		ViewHolder viewHolder = new ViewHolder();

		// item types: 0 title, 1 choice list, 2 info, 3 message, 4 switcher, 5 divider
		if (item.itemType == 0) {
			settings_view = (ViewGroup) inflater.inflate(
					R.layout.item_cam_setting_title, null);
			viewHolder.contentView = settings_view;
		} else if (item.itemType == 5) {
			settings_view = inflater.inflate(R.layout.divider_margin, null);
		} else {
			settings_view = (ViewGroup) inflater.inflate(
					R.layout.item_cam_setting_option, null);
		}
		viewHolder.contentView = settings_view;
		// Dividers (type 5) get no binding at all. Every type other than 0 and 5 shares the option
		// layout and the lookups below.
		if (item.itemType == 0) {
			viewHolder.tv_item_title = (TextView) settings_view
					.findViewById(R.id.tv_item_title);
			viewHolder.tv_item_title.setText(item.itemText);
			if (titile_background_id != 0) {
				settings_view.setBackgroundColor(mContext.getResources()
						.getColor(titile_background_id));
			}
		} else if (item.itemType != 5) {
			viewHolder.ll_subbg = settings_view.findViewById(R.id.ll_subbg);
			viewHolder.tv_new = (TextView) settings_view
					.findViewById(R.id.tv_new);
			viewHolder.tv_lefttext = (TextView) settings_view
					.findViewById(R.id.tv_lefttext);
			viewHolder.ll_rightinfo = (ViewGroup) settings_view
					.findViewById(R.id.ll_rightinfo);
			viewHolder.tv_righttext = (TextView) settings_view
					.findViewById(R.id.tv_righttext);
			viewHolder.iv_rightarrow = (ImageView) settings_view
					.findViewById(R.id.iv_rightarrow);

			viewHolder.rl_rightswitcher = (ViewGroup) settings_view
					.findViewById(R.id.rl_rightswitcher);
			viewHolder.iv_switcher_bg = (ImageView) settings_view
					.findViewById(R.id.iv_switcher_bg);
			viewHolder.iv_switcher_close = (ImageView) settings_view
					.findViewById(R.id.iv_switcher_close);
			viewHolder.iv_switcher_open = (ImageView) settings_view
					.findViewById(R.id.iv_switcher_open);

			// uiFlag 1 tints the left label orange and uiFlag 2 tints the right text; any other
			// value keeps the layout colors.
			if (1 == item.uiFlag) {
				viewHolder.tv_lefttext.setTextColor(mContext.getResources()
						.getColor(R.color.welvirix_orange));
			} else if (2 == item.uiFlag) {
				viewHolder.tv_righttext.setTextColor(mContext.getResources()
						.getColor(R.color.welvirix_orange));
			}

			viewHolder.tv_lefttext.setText(item.itemText);
			if (item.itemType == 4) {
				viewHolder.rl_rightswitcher.setVisibility(View.VISIBLE);
				viewHolder.ll_rightinfo.setVisibility(View.GONE);
				// The switcher is drawn "on" only when the current choice's strId equals 1. For
				// example, seletion {strId 0, strId 1} with cur_position 1 draws it on.
				// cur_position must be a valid index here, since nothing checks it.
				if (item.seletion[item.cur_position].strId == 1) {
					// 切换到开的状态
					viewHolder.iv_switcher_close.setVisibility(View.GONE);
					viewHolder.iv_switcher_open.setVisibility(View.VISIBLE);
					viewHolder.iv_switcher_bg
							.setImageResource(R.drawable.p_switcher_bg_green);

				} else {
					// 切换到关的状态
					viewHolder.iv_switcher_close.setVisibility(View.VISIBLE);
					viewHolder.iv_switcher_open.setVisibility(View.GONE);
					viewHolder.iv_switcher_bg
							.setImageResource(R.drawable.p_switcher_bg_white);
				}
				// For type 4 only the switcher area takes taps, not the whole row.
				viewHolder.rl_rightswitcher.setOnClickListener(new OnItemClick(
						item));
			} else if (item.itemType == 2) {
				viewHolder.rl_rightswitcher.setVisibility(View.GONE);
				viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
				// The upgrade flag swaps the right-hand text for the "new" marker.
				if (item.isNeedShowUpgrade) {
					viewHolder.tv_new.setVisibility(View.VISIBLE);
					viewHolder.tv_righttext.setVisibility(View.GONE);

				} else {
					viewHolder.tv_righttext.setVisibility(View.VISIBLE);
					viewHolder.tv_new.setVisibility(View.GONE);
				}

				// Without a callback, an info row shows no arrow, gets no click listener and keeps
				// its plain background.
				if (item.callback != null) {
					viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
					viewHolder.contentView.setOnClickListener(new OnItemClick(
							item));
					viewHolder.ll_subbg
							.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
				} else {
					viewHolder.iv_rightarrow.setVisibility(View.GONE);
				}

				viewHolder.tv_righttext.setText(item.info);

			} else if (item.itemType == 1) {
				viewHolder.rl_rightswitcher.setVisibility(View.GONE);
				viewHolder.ll_rightinfo.setVisibility(View.VISIBLE);
				viewHolder.iv_rightarrow.setVisibility(View.VISIBLE);
				// Guards the index. With 3 choices and cur_position 3, the right text is blank and
				// the row is not clickable. A valid index shows that choice's strId as a string
				// resource.
				if( item.seletion.length > item.cur_position )
				{
					viewHolder.tv_righttext
					.setText(item.seletion[item.cur_position].strId);
					viewHolder.contentView.setOnClickListener(new OnItemClick(item));

				}else{
					viewHolder.tv_righttext
					.setText("");
				}
			}else if (item.itemType == 3) {
				viewHolder.rl_rightswitcher.setVisibility(View.GONE);
				viewHolder.ll_rightinfo.setVisibility(View.GONE);
				// The cast requires tv_lefttext to sit in a RelativeLayout; the added rule centers
				// the message text.
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.tv_lefttext
						.getLayoutParams();

				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				viewHolder.tv_lefttext.setLayoutParams(params);
				viewHolder.tv_lefttext.setText(item.itemText);
				viewHolder.contentView.setOnClickListener(new OnItemClick(item));

				viewHolder.ll_subbg
						.setBackgroundResource(R.drawable.sl_color_trans_and_black_trans12);
			}

		}

		return settings_view;
	}

	private class ViewHolder {
		View contentView;
		TextView tv_item_title;
		View ll_subbg;
		TextView tv_new;
		TextView tv_lefttext;
		ViewGroup ll_rightinfo;
		TextView tv_righttext;
		ImageView iv_rightarrow;
		ViewGroup rl_rightswitcher;
		ImageView iv_switcher_bg;
		ImageView iv_switcher_close;
		ImageView iv_switcher_open;
	}

	/**
	 * Click handler tied to one SettingItem. It edits that item's cur_position directly, so the
	 * change is visible both to the adapter's data and to the item's callback.
	 */
	private class OnItemClick implements View.OnClickListener {
		private SettingItem itemData;
		/**
		 * Tracks the dialog's highlighted choice and is seeded from cur_position each time the
		 * dialog opens.
		 */
		private int mCurSelection;

		public OnItemClick(SettingItem itemData) {
			this.itemData = itemData;
		}

		@Override
		public void onClick(View v) {
			switch (itemData.itemType) {

			case 0:
				break;
			case 1:
				// 弹出详细的设置对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(itemData.itemText);
				// Each label is looked up from the choice's strId, so strId must be a string
				// resource id for type 1 items.
				CharSequence[] choicesStr = new String[itemData.seletion.length];
				for (int i = 0; i < itemData.seletion.length; i++) {
					choicesStr[i] = mContext
							.getString(itemData.seletion[i].strId);
				}

				mCurSelection = itemData.cur_position;
				builder.setSingleChoiceItems(choicesStr, mCurSelection,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The item is updated and the list redrawn before the item
								// callback runs, so the callback sees the new cur_position. The
								// dialog closes on the first pick, with no confirm button.
								mCurSelection = whichButton;
								itemData.cur_position = mCurSelection;
								// 刷新列表
								onSetSomething(itemData);
								if (itemData.callback != null)
									itemData.callback.onSetSomething(itemData);
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case 4:
				// Flips between 0 and 1; any nonzero value, such as 2, goes to 0.
				if (itemData.cur_position == 0) {
					itemData.cur_position = 1;
				} else {
					itemData.cur_position = 0;
				}

				// 刷新列表
				onSetSomething(itemData);
				if (itemData.callback != null)
					itemData.callback.onSetSomething(itemData);
				break;
			// Info and message rows change nothing locally and only pass the tap to the item
			// callback.
			case 2:
				if (itemData.callback != null)
					itemData.callback.onSetSomething(itemData);
				break;
			case 3:
				if (itemData.callback != null)
					itemData.callback.onSetSomething(itemData);
				break;
			}
		}
	}

}
