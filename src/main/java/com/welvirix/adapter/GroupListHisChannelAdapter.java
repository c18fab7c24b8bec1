/*
 * Builds grouped rows of Post items that show channel snapshots, using the same layout scheme as
 * the file grid: a date header row or a row of cells. getItemView inflates item_netdiskfile1_group
 * once, appends his_channel_item_num_cols cells from item_his_channel, and on later binds either
 * shows the header or fills cell k from file index k-1 through initFileItemView. Thumbnails are
 * 16:9 and carry the post content as a title. Only posts whose attached object type equals 100 get
 * a snapshot image, and only a click handler is attached.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.midenor.cloud.model.InnerChannel;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.model.Post;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public class GroupListHisChannelAdapter extends GroupListBaseAdapter{

	private static final String TAG = "GroupListNetFileAdapter";

	private Context mContext;

	private ImageLoader imageloader;

	View mView;
	int type = -1;
	boolean mViewState = false;
	int mLoc[] = new int[2];

	public GroupListHisChannelAdapter(Context ct) {
		mContext = ct;
		imageloader = WelvirixApp.getInstance().getImageLoader();
	}
	/**
	 * 日期选择监听;
	 */
	private SelecteTheDayListener mSelecteTheDayListener;
	/**
	 * Receives the header item and its new selected state from the selector's click handler.
	 */
	public interface SelecteTheDayListener {
		public void getTheDay(GroupViewItem data, boolean isSelected);
	}
	
	/**
	 * 获取底部小视频图标所在View的地址信息;
	 */
	public interface VideoViewListener {
		public void getLoc(int loc[], int type);
	}
	
	/**
	 * Uses the same pos convention as getItemView: pos is the column within the row and the index
	 * into fileView.files.
	 */
	private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos,boolean isShow) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int column_size = this.mContext.getResources().getInteger(
				R.integer.his_channel_item_num_cols);
		// The height is a 16:9 frame over one column's width, with integer division at each step;
		// e.g. 1080 px and 2 columns give 1080*9 = 9720, then 4860, then 303 px.
		int heigth = (width*9/column_size)/16;
		viewHolder.iv_iamge.getLayoutParams().height = heigth;

		// The cast requires the thumbnail's parent in item_his_channel to be a LinearLayout. Every
		// column but the last gets a 5 px right gap.
		if (pos < column_size - 1) {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.iv_iamge
					.getLayoutParams();
			params.rightMargin = 5;
			viewHolder.iv_iamge.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.iv_iamge
					.getLayoutParams();
			params.rightMargin = 0;
			viewHolder.iv_iamge.setLayoutParams(params);
		}

		// Cells past the files in a short last row go to the else branch, which hides the title
		// and clears the image and handlers.
		if (fileView.files.size() > pos) {
			
			viewHolder.tv_title.setVisibility(View.VISIBLE);
			Post data = (Post) fileView.files.get(pos);

			viewHolder.tv_title.setText(data.getContent());
			// Only a post of attached object type 100 has its channel snapshot loaded, which
			// assumes getChannel() is non-null for it. Any other post is unbound and shown
			// transparent, so a recycled cell keeps no earlier image.
			if (data.getAttachedObjectType() == 100) {
				InnerChannel mInnerChannel = data.getChannel();
				WelvirixApp
				.getInstance()
				.getImageLoader()
				.bind(this, viewHolder.iv_iamge,mInnerChannel.getSnapshot(),
						R.drawable.shape_rect_trans0, -1, -1, 0, mInnerChannel.getSnapshot(),false,true);
			} else {
				imageloader.unbind(viewHolder.iv_iamge);
				viewHolder.iv_iamge.setImageResource(R.drawable.shape_rect_trans0);
			}

			// Only a click handler is set here; the empty-cell branch still clears any long-click
			// handler.
			viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView,
					pos));
		} else {
			viewHolder.tv_title.setVisibility(View.GONE);
			viewHolder.iv_iamge.setImageResource(R.color.home_bg);
			viewHolder.iv_iamge
					.setBackgroundResource(R.drawable.shape_rect_trans0);
			viewHolder.iv_iamge.setOnClickListener(null);
			viewHolder.iv_iamge.setOnLongClickListener(null);
			imageloader.unbind(viewHolder.iv_iamge);
		}
	}

	/**
	 * Returns the row view for one GroupViewItem, inflating cells once and rebinding them on
	 * reuse.
	 */
	@Override
	public View getItemView(View convertView, final ViewGroup parent,
			final GroupViewItem data, FastScrollSectionIndexer mIndexer,
			int position) {
		boolean isShowIndexer = false;

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int column_size = this.mContext.getResources().getInteger(
				R.integer.his_channel_item_num_cols);
		TextView tv_group_title;
		ViewGroup rl_group;
		TextView title_choice;
		Drawable drawable_nor;
		Drawable drawable_fcs;
		ViewGroup vp;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_netdiskfile1_group, null);

			tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
			title_choice = (TextView) convertView.findViewById(R.id.title_choice);
			drawable_nor = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_nor);
			drawable_fcs = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_fcs);
			
			vp = (ViewGroup) convertView;
			FontManager.changeFonts(vp);
			int column_size1 = this.mContext.getResources().getInteger(
					R.integer.his_channel_item_num_cols);
			for (int k = 0; k < column_size1; k++) {
				View childView = LayoutInflater.from(mContext).inflate(
						R.layout.item_his_channel, null);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.iv_iamge = (ImageView) childView
						.findViewById(R.id.iv_iamge);
				viewHolder.tv_title = (TextView) childView
						.findViewById(R.id.tv_title);
				
				childView.setTag(viewHolder);

				// Equal weights split the row width across cells, and WRAP_CONTENT lets the row
				// height follow the 16:9 thumbnail height set in initFileItemView.
				childView.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 3));


				vp.addView(childView);
			}

		} else {

			vp = (ViewGroup) convertView;
			tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
			title_choice = (TextView) convertView.findViewById(R.id.title_choice);
			drawable_nor = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_nor);
			drawable_fcs = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_fcs);
		}

		// Header rows hide every cell from child index 1 on and show the date title with its
		// selector icon.
		if (1 == data.type) {
			for (int k = 1; k < vp.getChildCount(); k++) {
				vp.getChildAt(k).setVisibility(View.GONE);
			}
			rl_group.setVisibility(View.VISIBLE);
			tv_group_title.setText(data.date);
			title_choice.setTag(data);
			title_choice.setSelected(data.isTheDateSelected);
			if (data.isTheDateSelected) {
				drawable_fcs.setBounds(0, 0, drawable_fcs.getMinimumWidth(), drawable_fcs.getMinimumHeight());
				title_choice.setCompoundDrawables(null, null, drawable_fcs, null);
			} else {
				drawable_nor.setBounds(0, 0, drawable_nor.getMinimumWidth(), drawable_nor.getMinimumHeight());
				title_choice.setCompoundDrawables(null, null, drawable_nor, null);
			}
			final Drawable drawable = drawable_nor;
			final Drawable drawable1 = drawable_fcs;
			// The icon and the data flag toggle on every click; the callback runs only when a
			// listener is set.
			title_choice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GroupViewItem data =  ((GroupViewItem) v.getTag());
					if (data.isTheDateSelected) {
						v.setSelected(false);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						((TextView)v).setCompoundDrawables(null, null, drawable, null);
						data.setTheDateSelected(false);
						if (mSelecteTheDayListener!=null) {
							mSelecteTheDayListener.getTheDay(data, false);
						}
					} else {
						v.setSelected(true);
						drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
						((TextView)v).setCompoundDrawables(null, null, drawable1, null);
						data.setTheDateSelected(true);
						if (mSelecteTheDayListener!=null) {
							mSelecteTheDayListener.getTheDay(data, true);
						}
					}
				}
			});

			// Outside edit mode the selector is hidden and its view state reset, while the item's
			// stored flag stays unchanged.
			if (isIsEditing()) {
				title_choice.setVisibility(View.VISIBLE);
			} else {
				title_choice.setSelected(false);
				title_choice.setVisibility(View.GONE);
			}
		} else {
			// Every cell ends up visible after this loop; cells with no matching post are blanked
			// by initFileItemView instead of being hidden.
			for (int k = 1; k < vp.getChildCount(); k++) {
				vp.getChildAt(k).setVisibility(View.INVISIBLE);
			}
			rl_group.setVisibility(View.GONE);
			for (int k = 1; k < vp.getChildCount(); k++) {

				View childView = vp.getChildAt(k);
				childView.setVisibility(View.VISIBLE);
				ViewHolder viewHolder = (ViewHolder) childView.getTag();

				initFileItemView(viewHolder, data, k - 1, isShowIndexer);

			}
		}

		return (View) convertView;

	}

	/**
	 * Formats milliseconds as "mm:ss", adding hours when there are any; e.g. 59999 ms truncates to
	 * 59 s and gives "00:59".
	 */
	public String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Cell view references stored as the cell's tag at inflation and read back when binding.
	 */
	public class ViewHolder {
		public ImageView iv_iamge;
		public TextView tv_title;

	}

}
