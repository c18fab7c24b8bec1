/*
 * Builds the rows of a grouped grid of camera HTMLFile items. Each row is either a date header
 * (data.type == 1) or a row of file cells. getItemView inflates a group layout once and appends
 * column_size cells, each tagged with a ViewHolder, and on reuse it only rebinds. Header rows hide
 * the cells, while file rows hide the header and fill cell k through initFileItemView with file
 * index k-1. initFileItemView sizes the thumbnail from the screen width, picks an image URL by
 * file type, binds it through the shared ImageLoader and attaches the base adapter's click
 * handlers. The two listeners receive header toggles and a one-time window location of a
 * thumbnail.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.StringUtil2;
import com.midenor.imageloader.ImageLoader;
import com.midenor.util.StringUtil;
import com.zenlaren.GoProController.HTMLFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupListHTMLFileAdapter extends GroupListBaseAdapter {

	private static final String TAG = "GroupListNetFileAdapter";
	private final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private Context mContext;

	private ImageLoader imageloader;

	/**
	 * The context is kept for the window service, resources and inflation, and the image loader is
	 * taken from the application instance.
	 */
	public GroupListHTMLFileAdapter(Context ct) {
		mContext = ct;
		imageloader = WelvirixApp.getInstance().getImageLoader();
	}

	/**
	 * Replays the layout animation on each group view recorded by getItemView; recycled views can
	 * appear in the list more than once.
	 */
	public void startGroupAnim() {
		if (groupAnimList!=null) {
			for (ViewGroup iterable_element : groupAnimList) {
				iterable_element.startLayoutAnimation();
			}
		}
		
	}
	/**
	 * 日期选择监听;
	 */
	private SelecteTheDayListener mSelecteTheDayListener;
	/**
	 * Called from the header selector's click handler with the header item and its new selected
	 * state.
	 */
	public interface SelecteTheDayListener {
		public void getTheDay(GroupViewItem data, boolean isSelected);
	}
	
	public void setSelecteTheDayListener(SelecteTheDayListener ls) {
		this.mSelecteTheDayListener = ls;
	}
	/**
	 * 获取底部小视频图标所在View的地址信息;
	 */
	private VideoViewListener mVideoViewListener;
	public interface VideoViewListener {
		public void getLoc(int loc[], int type);
	}
	
	/**
	 * Registering a listener turns on the location probe in initFileItemView.
	 */
	public void getVideoViewListener(VideoViewListener ls) {
		this.mVideoViewListener = ls;
	}
	
	/**
	 * pos is the cell's column within the row and also its index into fileView.files and
	 * fileView.selections.
	 */
	private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos,boolean isShow) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int column_size = this.mContext.getResources().getInteger(
				R.integer.netdisk_item_num_cols);
		// The tile height is one column's share of the screen width, e.g. 1080 px over 3 columns
		// gives 360 px, so with equally weighted cells the tiles come out roughly square.
		viewHolder.iv_iamge.getLayoutParams().height = (width / column_size);
		viewHolder.iv_iamge_frame.getLayoutParams().height = (width / column_size);
		viewHolder.iv_shadow.getLayoutParams().height = (width / column_size);

		// Every column but the last gets a 5 px right margin as a gap, e.g. with 3 columns pos 0
		// and 1 get 5 and pos 2 gets 0; the same params object is also set on the shadow view.
		if (pos < column_size - 1) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge
					.getLayoutParams();
			params.rightMargin = 5;
			viewHolder.iv_iamge.setLayoutParams(params);
			viewHolder.iv_shadow.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge
					.getLayoutParams();
			params.rightMargin = 0;
			viewHolder.iv_iamge.setLayoutParams(params);
			viewHolder.iv_shadow.setLayoutParams(params);
		}

		// The last row of a group can hold fewer files than columns; cells past files.size() go to
		// the else branch and are blanked.
		if (fileView.files.size() > pos) {

			 final HTMLFile data = (HTMLFile) fileView.files.get(pos);
			// selections is read in parallel with files, so both lists must have an entry at pos.
			boolean isSelect = fileView.selections.get(pos);

			viewHolder.ll_meta_data.setVisibility(View.GONE);
			viewHolder.iv_upload.setVisibility(View.GONE);
			viewHolder.iv_type.setVisibility(View.VISIBLE);
			String thm_url = null;
			boolean isFromMeta = false;
			// Type 1 uses the big file URL. Type 0 shows the size overlay and tries the thumbnail
			// URL, then the small URL, then the big one, and only the thumbnail choice is loaded
			// with isFromMeta false. Any other type leaves thm_url null.
			switch (data.getType()) {
			case 1:
				isFromMeta = true;
				thm_url = data.getBigFileUrl();
				break;
			case 0:
				viewHolder.ll_meta_data.setVisibility(View.VISIBLE);
				viewHolder.tv_duration.setText(StringUtil.getShortSizeString(data.getSize()));
				// 先尝试用视频的缩略图
				if (!StringUtil.isNon(data.getThmUrl())) {
					thm_url = data.getThmUrl();
					isFromMeta=false;
				} else if (!StringUtil.isNon(data.getSamllFileUrl())) {
					thm_url = data.getSamllFileUrl();
					isFromMeta=true;
				} else {
					thm_url = data.getBigFileUrl();
					isFromMeta=true;
				}
				break;
			default:
				break;
			}

			// The checkbox appears only in edit mode, and then it mirrors the stored selection for
			// this position.
			if (isIsEditing()) {
				viewHolder.cb_choice.setVisibility(View.VISIBLE);
				viewHolder.cb_choice.setChecked(isSelect);
			} else {
				viewHolder.cb_choice.setVisibility(View.GONE);
			}
			viewHolder.tv_title.setText(data.getNameWithExtend());

			Date date = new Date(data.getCreateTime());
			viewHolder.tv_date.setText(StringUtil2.getDateStr(mContext, date));

				viewHolder.iv_iamge
				.setBackgroundResource(R.drawable.p_wifi_cam_file_new);

			// The extra string argument joins URL, source flag and size, e.g. "a", true and 2048
			// give "a_true.2048", so the same URL with a different source or size yields a
			// different value.
			imageloader.bind(this, viewHolder.iv_iamge,
						thm_url,R.drawable.shape_rect_trans0, -1, -1, thm_url+"_"+isFromMeta+"."+data.getSize(), isFromMeta, true);

			// Click and long-click handlers come from the base adapter and carry the group item
			// and position, so they are rebuilt on each bind to match the current data.
			viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView,
					pos));
			viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(
					fileView, pos));
			viewHolder.tv_size
			.setText(StringUtil.getShortSizeString(data.getSize()));;
				viewHolder.tv_title.setVisibility(View.GONE);
				viewHolder.tv_date.setVisibility(View.GONE);
				viewHolder.tv_size.setVisibility(View.GONE);
				
				viewHolder.iv_shadow.setVisibility(View.GONE);
			// The first cell bound after a listener is set is kept in mView, and mViewState stops
			// it from being replaced. Each bind posts a 200 ms delayed read so layout has run
			// before getLocationInWindow. The callback fires only the first time a positive y is
			// seen, because mLoc[1] then stays non-zero.
			if (mVideoViewListener!=null) {
				if (!mViewState) {
					mView = viewHolder.iv_iamge;
					type = data.getType();
					mViewState = true;
				}
				if (mView!=null) {
					mView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							int loc[] = new int[2];
							mView.getLocationInWindow(loc);
							
							mLoc[0] = 0;
							if (loc[1]>0&&mLoc[1] == 0) {
								mLoc[1] = loc[1];
								
								mVideoViewListener.getLoc(loc, type);
							}
							
						}

					}, 200);
				}
			}
		} else {
			// Clears text, handlers and overlays and detaches the image view from the loader, so a
			// recycled cell shows no leftovers from the file it held before.
			viewHolder.tv_title.setText("");
			viewHolder.iv_upload.setVisibility(View.GONE);
			viewHolder.cb_choice.setVisibility(View.GONE);
			viewHolder.tv_date.setText("");

			viewHolder.iv_iamge.setImageResource(R.color.home_bg);
			viewHolder.iv_iamge
					.setBackgroundResource(R.drawable.shape_rect_trans0);
			viewHolder.iv_iamge.setOnClickListener(null);
			viewHolder.iv_iamge.setOnLongClickListener(null);
			viewHolder.tv_size.setText("");
			viewHolder.iv_shadow.setVisibility(View.GONE);
			viewHolder.ll_meta_data.setVisibility(View.GONE);
			viewHolder.iv_type.setVisibility(View.GONE);
			imageloader.unbind(viewHolder.iv_iamge);
		}
	}
	/**
	 * mView, type, mViewState and mLoc hold the state of the one-time location probe in
	 * initFileItemView.
	 */
	View mView;
	int type = -1;
	boolean mViewState = false;
	int mLoc[] = new int[2];
	/**
	 * Group views collected for startGroupAnim.
	 */
	List<ViewGroup> groupAnimList = new ArrayList<ViewGroup>();
	/**
	 * Returns the row view for one GroupViewItem, reusing convertView when given.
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
				R.integer.netdisk_item_num_cols);
		TextView tv_group_title;
		ViewGroup rl_group;
		TextView title_choice;
		Drawable drawable_nor;
		Drawable drawable_fcs;
		ViewGroup vp;
		// Cells are created only on first inflation, so a reused row keeps the column count it was
		// built with.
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
					R.integer.netdisk_item_num_cols);
			for (int k = 0; k < column_size1; k++) {
				View childView = LayoutInflater.from(mContext).inflate(
						R.layout.item_netdiskfile_file, null);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.iv_iamge_frame = (ImageView) childView.findViewById(R.id.iv_iamge_frame);
				viewHolder.iv_iamge = (ImageView) childView
						.findViewById(R.id.iv_iamge);
				viewHolder.iv_shadow = (ImageView) childView
						.findViewById(R.id.iv_shadow);
				viewHolder.tv_date = (TextView) childView
						.findViewById(R.id.tv_date);
				viewHolder.tv_size = (TextView) childView
						.findViewById(R.id.tv_size);
				viewHolder.tv_title = (TextView) childView
						.findViewById(R.id.tv_title);
				viewHolder.iv_upload = (ImageView) childView
						.findViewById(R.id.iv_upload);
				viewHolder.iv_type = (ImageView) childView
						.findViewById(R.id.iv_type);

				viewHolder.cb_choice = (CheckBox) childView
						.findViewById(R.id.iv_choice);

				viewHolder.iv_type_video = (ImageView) childView
						.findViewById(R.id.iv_type_video);
				viewHolder.tv_duration = (TextView) childView
						.findViewById(R.id.tv_duration);
				viewHolder.ll_meta_data = (ViewGroup) childView
						.findViewById(R.id.ll_meta_data);

				childView.setTag(viewHolder);

				// Width 0 with equal weight gives every cell the same share of the row, and the
				// height matches the tile height set in initFileItemView.
				childView.setLayoutParams(new LinearLayout.LayoutParams(0,
						(width / column_size), 3));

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
		// Capping the list at 100 entries keeps it from growing with every bind while scrolling.
		if (groupAnimList.size()>100) {
			groupAnimList.clear();
		}
		groupAnimList.add(vp);

		// Header rows hide every cell from child index 1 on and show only the date title and
		// selector.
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
			// Final copies let the click handler swap icons without reloading the drawables.
			final Drawable drawable = drawable_nor;
			final Drawable drawable1 = drawable_fcs;
			// The icon and view state flip on every click, but the item's isTheDateSelected flag
			// and the callback change only when a listener is set.
			title_choice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GroupViewItem data =  ((GroupViewItem) v.getTag());
					if (data.isTheDateSelected) {
						v.setSelected(false);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						((TextView)v).setCompoundDrawables(null, null, drawable, null);
						if (mSelecteTheDayListener!=null) {
							data.setTheDateSelected(false);
							mSelecteTheDayListener.getTheDay(data, false);
						}
					} else {
						v.setSelected(true);
						drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
						((TextView)v).setCompoundDrawables(null, null, drawable1, null);
						if (mSelecteTheDayListener!=null) {
							data.setTheDateSelected(true);
							mSelecteTheDayListener.getTheDay(data, true);
						}
					}
				}
			});

			// Outside edit mode the selector is hidden and its view state is cleared; the item's
			// flag is left as it is.
			if (isIsEditing()) {
				title_choice.setVisibility(View.VISIBLE);
			} else {
				title_choice.setVisibility(View.GONE);
				title_choice.setSelected(false);
			}
		} else {
			// The cells are first made invisible and then each is made visible and bound, so every
			// cell ends up visible, and cells past the file count are blanked by initFileItemView.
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
	 * Converts milliseconds to "mm:ss", or "hh:mm:ss" when at least an hour; e.g. 3725000 ms gives
	 * 3725 s and "01:02:05", and 65000 ms gives "01:05". Hours are not wrapped at 24.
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
	 * Per-cell view references, stored as the cell view's tag when the row is inflated and read
	 * back on every bind.
	 */
	public class ViewHolder {
		public ImageView iv_iamge;
		public TextView tv_date;
		public TextView tv_title;
		public CheckBox cb_choice;
		public TextView tv_size;
		public ImageView iv_upload;
		public ImageView iv_type;
		public ImageView iv_type_video;
		public TextView tv_duration;
		public ImageView iv_shadow;
		public ImageView iv_iamge_frame;

		public ViewGroup ll_meta_data;

	}

}
