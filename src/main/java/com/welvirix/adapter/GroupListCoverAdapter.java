/*
 * Renders a grouped grid of video snapshots. Each list row is either a date header or a row of
 * num_cols thumbnail cells, which are built once and reused. getItemView fills each cell through
 * initFileItemView with its column index. A cell's item is a comma-separated string used to ask
 * NetDiskController for snapshot info. The returned download URL is cached in mMap1 and bound
 * through the shared ImageLoader, and the view's tag keeps a late result out of a reused cell.
 */
package com.welvirix.adapter;

import android.content.Context;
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
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.SnapshotInfo;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class GroupListCoverAdapter extends GroupListBaseAdapter {

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private ImageLoader imageloader;
	NetDiskController mNetdisk;
	private Context mContext;

	private HashMap<Integer, SnapshotInfo> mMap;
	private HashMap<String, String> mMap1;//key:name video_id, value: snapshot download URL
	private SnapshotInfo mInfo;
	
	/**
	 * Takes the shared image loader and netdisk controller from the application singleton. The
	 * context is kept for inflating layouts, reading num_cols and getting the window service.
	 */
	public GroupListCoverAdapter(Context ct) {
		mContext = ct;
		imageloader = WelvirixApp.getInstance().getImageLoader();
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mMap = new HashMap<Integer, SnapshotInfo>();
		mMap1 = new HashMap<String, String>();
	}

	private void initFileItemView(final ViewHolder viewHolder, GroupViewItem fileView, int pos) {

		// pos: column index within the row
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			int column_size = mContext.getResources().getInteger(R.integer.num_cols);
			// The height is a 16:9 share of one column, in integer math: a width of 1080 with 3
			// columns gives 1080 / 3 = 360, then 360 * 9 = 3240, then 3240 / 16 = 202 pixels.
			viewHolder.iv_iamge.getLayoutParams().height = screenWidth / column_size * 9 / 16;
			viewHolder.iv_iamge_frame.getLayoutParams().height = screenWidth / column_size * 9 / 16;
			viewHolder.iv_shadow.getLayoutParams().height = screenWidth / column_size * 9 / 16;

	
		// Column 0 gets no right margin and the other columns get 5. The same LayoutParams object
		// from iv_iamge is also set on iv_shadow.
		if(pos == 0){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
			params.rightMargin = 0;
			viewHolder.iv_iamge.setLayoutParams(params);
			viewHolder.iv_shadow.setLayoutParams(params);
		}else{
			RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
			params.rightMargin = 5;
			viewHolder.iv_iamge.setLayoutParams(params);
			viewHolder.iv_shadow.setLayoutParams(params);
		}
		// A row can hold fewer files than columns, and the else branch blanks the extra cells; 2
		// files with 3 columns blanks column 2.
		if (fileView.files.size() > pos ) {
			final String data = (String) fileView.files.get(pos);
			final boolean isSelect = fileView.selections.get(pos);
			viewHolder.iv_upload.setVisibility(View.GONE);
			viewHolder.iv_type.setVisibility(View.VISIBLE);

			if (isIsEditing()) {
				viewHolder.cb_choice.setVisibility(View.VISIBLE);
				viewHolder.cb_choice.setChecked(isSelect);
			} else {
				viewHolder.cb_choice.setVisibility(View.GONE);
			}
			// s[0] is passed as a string and s[1] is parsed as an int, so the item needs a comma
			// and a numeric second part: "abc,12" gives "abc" and 12.
			final String[] s = data.split(",");
			// A cached URL is bound at once and the tag is cleared, so a pending lookup for the
			// cell's previous item fails the tag check and cannot overwrite this image.
			if (mMap1.get(data) != null) {
				viewHolder.iv_iamge.setTag(null);
				imageloader.bind(GroupListCoverAdapter.this, viewHolder.iv_iamge, mMap1.get(data),
						R.drawable.p_default_thumb, -1, -1, mMap1.get(data), false, true);
			} else {
				
				viewHolder.iv_iamge.setImageResource(R.drawable.p_default_thumb);
				// The tag records which item this cell is waiting for. The callback binds only if
				// the tag still matches s[1], because the cell may have been reused by then.
				viewHolder.iv_iamge.setTag(s[1]);
				mNetdisk.findVideoSnapshotInfo3(s[0], Integer.parseInt(s[1]),
						new NetDiskController.OnFindVideoSnapshotInfoListener() {

							@Override
							public void onFindVideoSnapshotInfo(int code, SnapshotInfo info) {
								if (code == 1) {
									// On code 1 the URL is cached even if the cell has moved on,
									// so the next bind of this item takes the cached path.
									mMap1.put(data, info.getDownloadUrl());
									if (viewHolder.iv_iamge.getTag() !=null&&getString((String) viewHolder.iv_iamge.getTag()).equals(s[1]) && info != null) {
										imageloader.bind(GroupListCoverAdapter.this, viewHolder.iv_iamge, info.getDownloadUrl(),
												R.drawable.p_default_thumb, -1, -1, info.getDownloadUrl(), false, true);
									}
								}
							}
						});
			}

			viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView, pos));
			viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(fileView, pos));

		} else {
			// Blank cells show the home_bg color, lose their listeners so taps do nothing, and
			// hide the shadow and type icon.
			viewHolder.tv_title.setText("");
			viewHolder.iv_upload.setVisibility(View.GONE);
			viewHolder.cb_choice.setVisibility(View.GONE);
			viewHolder.tv_date.setText("");
			viewHolder.iv_iamge.setTag(null);
			viewHolder.iv_iamge.setImageResource(R.color.home_bg);

			viewHolder.iv_iamge.setOnClickListener(null);
			viewHolder.iv_iamge.setOnLongClickListener(null);
			viewHolder.tv_size.setText("");
			viewHolder.iv_shadow.setVisibility(View.GONE);
			viewHolder.iv_type.setVisibility(View.GONE);
		}
	}

	@Override
	public View getItemView(View rowView, ViewGroup parent, GroupViewItem viewItem,
			FastScrollSectionIndexer mIndexer, final int position) {
		ViewGroup rowContainer = null;
		TextView tv_group_title = null;
		ViewGroup rl_group = null;
		// On first use the group layout is inflated and one file cell is added per column. Each
		// cell has weight 1 so the cells share the width equally, and each cell's tag holds its
		// ViewHolder.
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_group, null);
			tv_group_title = (TextView) rowView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) rowView.findViewById(R.id.rl_group);
			rowContainer = (ViewGroup) rowView;
			FontManager.changeFonts(rowContainer);
			int column_size = mContext.getResources().getInteger(R.integer.num_cols);
			for (int i = 0; i < column_size; i++) {
				View childView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_file, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.iv_iamge_frame = (ImageView) childView.findViewById(R.id.iv_iamge_frame);
				viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
				viewHolder.iv_shadow = (ImageView) childView.findViewById(R.id.iv_shadow);
				viewHolder.tv_date = (TextView) childView.findViewById(R.id.tv_date);
				viewHolder.tv_date.setVisibility(View.GONE);
				viewHolder.tv_size = (TextView) childView.findViewById(R.id.tv_size);
				viewHolder.tv_size.setVisibility(View.GONE);
				viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
				viewHolder.tv_title.setVisibility(View.GONE);
				viewHolder.iv_upload = (ImageView) childView.findViewById(R.id.iv_upload);
				viewHolder.iv_type = (ImageView) childView.findViewById(R.id.iv_type);
				viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);
				
				childView.setTag(viewHolder);
				childView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				rowContainer.addView(childView);
			}

		} else {
			rowContainer = (ViewGroup) rowView;
			tv_group_title = (TextView) rowView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) rowView.findViewById(R.id.rl_group);
		}

		// Children from index 1 on are the file cells, so child i holds column i - 1. A header row
		// hides them and shows rl_group with the date.
		if (VIEWITEM_TITLE == viewItem.type) {
			for (int i = 1; i < rowContainer.getChildCount(); i++) {
				rowContainer.getChildAt(i).setVisibility(View.GONE);
			}
			rl_group.setVisibility(View.VISIBLE);
			tv_group_title.setText(viewItem.date);

		} else {
			for (int i = 1; i < rowContainer.getChildCount(); i++) {
				rowContainer.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			rl_group.setVisibility(View.GONE);

			// Every cell is made visible and filled, including columns with no file, which
			// initFileItemView then blanks.
			for (int i = 1; i < rowContainer.getChildCount(); i++) {
				View childView = rowContainer.getChildAt(i);
				childView.setVisibility(View.VISIBLE);
				initFileItemView((ViewHolder) childView.getTag(), viewItem, i - 1);
			}
		}

		return rowView;
	}
/**
 * Returns the text before the first comma, or the whole string if there is no comma.
 */
private String getString(String s){
	String[] parts = s.split(",");
	return parts[0];
}
	/**
	 * Returns the second comma-separated part; throws ArrayIndexOutOfBoundsException when s has no
	 * comma.
	 */
	private String getString2(String s){
		String[] parts = s.split(",");
		return parts[1];
	}

	/**
	 * Adds tv_size and iv_shadow. Inside this class the name ViewHolder means this class, not the
	 * one in GroupListBaseAdapter.
	 */
	public class ViewHolder {
		public TextView tv_title;
		public TextView tv_date;
		public TextView tv_size;
		public ImageView iv_iamge_frame;
		public ImageView iv_iamge;
		public ImageView iv_shadow;
		public ImageView iv_upload;
		public ImageView iv_type;
		public CheckBox cb_choice;

	}
}
