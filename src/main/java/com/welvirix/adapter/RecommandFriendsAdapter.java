/*
 * Shows recommended users as a grid built from list rows: each GroupViewItem is either a title row
 * (type 1) showing its date text as a heading, or an item row whose cells show users from its
 * files list. On first inflate a row gets one cell per netdisk_item_num_cols column, appended
 * after the layout's own child at index 0. Child i then displays files[i - 1]. Checkbox changes
 * are stored on the RecommandedUser and reported to CheckSelectedListener, while isHot, set
 * through setHosttest, hides checkboxes and can show the title icon. Every bound row is also
 * collected in groupAnimList so startGroupAnim can replay layout animations on them.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.HeadPortraitUtil;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.model.RecommandedUser;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommandFriendsAdapter extends GroupListBaseAdapter {
	private static final String TAG = "GroupListNetFileAdapter";
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * When true, cell checkboxes are hidden and title rows show iv_title_icon; it is only applied
	 * while rows bind.
	 */
	private boolean isHot;
	OnFuncClickListener mOnFuncClickListener;
	private Context mContext;
	/**
	 * A recycled row is added again on each bind, so the list can hold duplicates; it is cleared
	 * once it exceeds 100 entries to keep it from growing without end.
	 */
	List<ViewGroup> groupAnimList = new ArrayList<ViewGroup>();
	private ImageLoader imageloader;
	

	public RecommandFriendsAdapter(Context ct) {
		mContext = ct;
		imageloader = WelvirixApp.getInstance().getImageLoader();
	}

	/**
	 * Calls startLayoutAnimation on each collected row, once per entry, duplicates included.
	 */
	public void startGroupAnim() {
		if (groupAnimList != null) {
			for (ViewGroup iterable_element : groupAnimList) {
				iterable_element.startLayoutAnimation();
			}

		}
	}

	public void setCheckSelectedListener(CheckSelectedListener ls) {
		mCheckSelectedListener = ls;
	}

	public void setOnFuncClickListener(OnFuncClickListener ls) {
		mOnFuncClickListener = ls;
	}

	/**
	 * Set this before the list binds its rows; already bound rows change only after they are
	 * rebound.
	 */
	public void setHosttest(boolean isHot) {
		this.isHot = isHot;
	}

	@Override
	public View getItemView(View convertView, ViewGroup parent, GroupViewItem data, FastScrollSectionIndexer mIndexer, int position) {
		boolean isShowIndexer = false;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);

		TextView tv_group_title;
		ImageView iv_title_icon;

		ViewGroup rl_group;

		CheckBox title_choice;

		ViewGroup vp;

		// Cells are created only on first inflate, so the column count is fixed for the life of
		// the row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommand_friends_group, null);

			tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			iv_title_icon = (ImageView) convertView.findViewById(R.id.iv_title_icon);
			rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);

			title_choice = (CheckBox) convertView.findViewById(R.id.title_choice);

			vp = (ViewGroup) convertView;
			// Runs before the cells are appended, so the cells added below are not in the tree it
			// receives.
			FontManager.changeFonts(vp);
			int column_size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);

			for (int i = 0; i < column_size; i++) {
				View childView = LayoutInflater.from(mContext).inflate(R.layout.item_recommand_friends, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.view = childView;
				viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
				viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
				viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);
				childView.setTag(viewHolder);
				// Zero width with equal weight 3 makes the cells share the row width evenly; with
				// 3 columns each takes a third.
				childView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
				vp.addView(childView);
			}
		} else {
			vp = ((ViewGroup) convertView);
			tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
			title_choice = (CheckBox) convertView.findViewById(R.id.title_choice);
			iv_title_icon = (ImageView) convertView.findViewById(R.id.iv_title_icon);

		}
		// Clearing the whole list here drops rows that are still on screen from startGroupAnim
		// until they are bound again.
		if (groupAnimList.size() > 100) {
			groupAnimList.clear();
		}
		groupAnimList.add(vp);

		// type 1 is a group title row
		if (1 == data.type) {
			for (int i = 1; i < vp.getChildCount(); i++) {
				vp.getChildAt(i).setVisibility(View.GONE);
			}

			rl_group.setVisibility(View.VISIBLE);
			tv_group_title.setTextColor(mContext.getResources().getColor(R.color.txt_gray_2));
			tv_group_title.setPadding(0, 15, 0, 15);
			tv_group_title.setText(data.date);
			if (isHot) {
				iv_title_icon.setVisibility(View.VISIBLE);
			}
			title_choice.setVisibility(View.GONE);
		} else {

			for (int i = 1; i < vp.getChildCount(); i++) {
				vp.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			rl_group.setVisibility(View.GONE);
			for (int i = 1; i < vp.getChildCount(); i++) {
				View childView = vp.getChildAt(i);
				childView.setVisibility(View.VISIBLE);
				initFileItemView((ViewHolder) childView.getTag(), data, i - 1, isShowIndexer);
			}

		}
		return convertView;
	}

	private CheckSelectedListener mCheckSelectedListener;

	/**
	 * pos is the column index, starting at 0. Every column except the last gets a 5-pixel right
	 * margin; with 3 columns, pos 0 and 1 get 5 and pos 2 gets 0.
	 */
	private void initFileItemView(final ViewHolder viewHolder, GroupViewItem fileView, final int pos, boolean isShow) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		final int size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
		if (pos < size - 1) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.view.getLayoutParams();
			params.rightMargin = 5;
			viewHolder.view.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.view.getLayoutParams();
			params.rightMargin = 0;
			viewHolder.view.setLayoutParams(params);
		}
		// Columns past the end of files are cleared rather than left showing a user from the row's
		// earlier binding.
		if (fileView.files.size() > pos) {
			final RecommandedUser data = (RecommandedUser) fileView.files.get(pos);
			((Boolean) fileView.selections.get(pos)).booleanValue();

			if (isHot) {
				viewHolder.cb_choice.setVisibility(View.GONE);
			} else {
				viewHolder.cb_choice.setVisibility(View.VISIBLE);
				// Removing the old listener before setChecked stops the recycled checkbox from
				// firing the previous user's callback while its state is reset.
				viewHolder.cb_choice.setOnCheckedChangeListener(null);
				viewHolder.cb_choice.setChecked(data.isSelected());
				viewHolder.cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The selection is stored on the user only when a CheckSelectedListener is
						// set. notifyDataSetChanged runs after every toggle in either case,
						// rebinding visible rows.
						if (isChecked) {
							if (mCheckSelectedListener != null) {
								data.setSelected(true);
								mCheckSelectedListener.getSelected(data, true);
							}
						} else {
							if (mCheckSelectedListener != null) {
								data.setSelected(false);
								mCheckSelectedListener.getSelected(data, false);
							}
						}
						notifyDataSetChanged();
					}
				});
			}

			viewHolder.tv_title.setVisibility(View.VISIBLE);
			viewHolder.tv_title.setText(""+data.getUsername());
			String portraitUrl = HeadPortraitUtil.getPublicURL(data.getId() + "", data.getAvatarPicHash());
			WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_iamge, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);
			
			viewHolder.iv_iamge.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnFuncClickListener != null) {
						mOnFuncClickListener.onClickPortraitImage(data);
					}
				}
			});
			// The long-click handler receives the whole row item and this column's index.
			viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(fileView, pos));

		} else {
			// An empty cell clears its text, checkbox, image and both listeners, and unbinds the
			// view from the loader, so nothing from a recycled binding remains.
			viewHolder.tv_title.setText("");
			viewHolder.cb_choice.setVisibility(View.GONE);
			viewHolder.iv_iamge.setImageResource(R.color.home_bg);
			viewHolder.iv_iamge.setOnClickListener(null);
			viewHolder.iv_iamge.setOnLongClickListener(null);
			imageloader.unbind(viewHolder.iv_iamge);
		}

	}

	public interface OnFuncClickListener {
		void onClickPortraitImage(RecommandedUser data);
	}

	public class ViewHolder {
		public View view;
		public ImageView iv_iamge;
		public TextView tv_title;
		public CheckBox cb_choice;
	}

	/**
	 * Called with the user and its new state each time a checkbox changes, as long as a listener
	 * is set.
	 */
	public interface CheckSelectedListener {
		void getSelected(RecommandedUser rm, boolean isSelected);
	}
	
}
