/*
 * Builds the rows of a grouped thumbnail grid of cloud-disk files. Each row is either a date
 * header with a toggle that selects the whole day, or a strip of file cells. getItemView inflates
 * a row once, with one cell per configured column, and tags each cell with a ViewHolder. On every
 * bind it either shows the header or passes each cell and its column index to initFileItemView.
 * initFileItemView sizes the cell from the screen width, fills it from the group's file and
 * selection lists or blanks it, and binds its thumbnail through the app-wide image loader. Bound
 * rows are collected for startGroupAnim, and one cell's window position is reported once to a
 * VideoViewListener.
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
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NetdiskFileAdapter extends GroupListBaseAdapter{
	private static final String TAG = "GroupListNetFileAdapter";
	private Context mContext;
	private ImageLoader imageloader;
	/**
	 * Modify-time strings must match this pattern in the default locale. Any other form throws
	 * ParseException, which initFileItemView catches, leaving the date null.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public NetdiskFileAdapter(Context ct) {
		super();
		mContext = ct;
		imageloader = WelvirixApp.getInstance().getImageLoader();
	}
	
	/**
	 * Gets the row view on every getItemView call, so a recycled row can appear more than once.
	 * The list is cleared once it holds over 100 entries, which bounds its growth.
	 */
	List<ViewGroup> groupAnimList = new ArrayList<ViewGroup>();
	
	/**
	 * 让所有格子都开始执行动画
	 */
	public void startGroupAnim() {
		// Each collected row replays the layout animation of its own children.
		if(groupAnimList != null) {
			for(ViewGroup iterable_element : groupAnimList) {
				iterable_element.startLayoutAnimation();
			}
		}
	}
	private SelecteTheDayListener mSelecteTheDayListener;
	/**
	 * Called from a header's choice toggle with the header item and its new selected state, after
	 * the item's flag has been updated.
	 */
	public interface SelecteTheDayListener{
		public void getTheDay(GroupViewItem postInfo,boolean isTheDaySelected);
	}
	public void setSelecteTheDayListener(SelecteTheDayListener ls){
		mSelecteTheDayListener=ls;
	}
	private VideoViewListener mVideoViewListener;
	/**
	 * mView and type come from the first file cell bound while a VideoViewListener is set.
	 * mViewState keeps them from being replaced later. mLoc[1] stays 0 until a position has been
	 * reported, which limits the report to one.
	 */
	View mView;
	int type=-1;
	boolean mViewState=false;
	int[] mLoc=new int[2];
	public interface VideoViewListener{
		public void getLoc(int[] loc, int type);
	}
	/**
	 * Stores the listener and returns nothing. While it is null, no position is tracked or
	 * reported.
	 */
	public void getVideoViewListener(VideoViewListener ls){
		mVideoViewListener=ls;
	}
	/**
	 * Binds one file cell. pos is both the column index and the index into fileView.files and
	 * fileView.selections, so the two lists must line up by position. isShow is not read here.
	 */
	private void initFileItemView(ViewHolder viewHolder,GroupViewItem fileView,int pos,boolean isShow) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int column_size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
		// Cell height is the screen width divided by the column count. For example, 1080 px over 3
		// columns gives 360 px for the image, its frame and its shadow.
		viewHolder.iv_iamge.getLayoutParams().height = screenWidth/column_size;
		viewHolder.iv_iamge_frame.getLayoutParams().height = screenWidth/column_size;
		viewHolder.iv_shadow.getLayoutParams().height = screenWidth/column_size;
		// Every column except the last gets a 5 px right gap. The last column gets 0 so the row
		// ends flush. The image's LayoutParams object is also set on the shadow, so both share the
		// margin.
		if(pos < column_size-1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
            params.rightMargin = 5;
            viewHolder.iv_iamge.setLayoutParams(params);
            viewHolder.iv_shadow.setLayoutParams(params);
		}else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
			params.rightMargin = 0;
            viewHolder.iv_iamge.setLayoutParams(params);
            viewHolder.iv_shadow.setLayoutParams(params);
		}
		
		// A group can hold fewer files than there are columns. Cells past the end go to the blank
		// branch below.
		if(fileView.files.size() > pos) {
			NetdiskFile data = (NetdiskFile) fileView.files.get(pos);
			boolean isSelect = fileView.selections.get(pos);
			
			viewHolder.iv_upload.setVisibility(View.GONE);
			viewHolder.iv_type.setVisibility(View.VISIBLE);
			// Status 0 shows the upload marker and the shadow overlay. The editing check below
			// then sets the checkbox visibility in either case.
			if(data.getStatus() == 0) {
				viewHolder.iv_upload.setVisibility(View.VISIBLE);
				viewHolder.iv_shadow.setVisibility(View.VISIBLE);
				viewHolder.cb_choice.setVisibility(View.GONE);
			}else {
				viewHolder.iv_upload.setVisibility(View.GONE);
				viewHolder.iv_shadow.setVisibility(View.GONE);
			}
			
			//开始设置类型
			if(data.getType() == 2) {
				viewHolder.ll_meta_data.setVisibility(View.VISIBLE);
				// The duration is multiplied by 1000 because generateTime expects milliseconds.
				// For example, 125 becomes 125000, which formats as "02:05".
				viewHolder.tv_duration.setText(""+ generateTime(data.getMediaDuration() * 1000));
			}else {
				viewHolder.ll_meta_data.setVisibility(View.GONE);
			}
			
			if(isIsEditing()) {
				viewHolder.cb_choice.setVisibility(View.VISIBLE);
				viewHolder.cb_choice.setChecked(isSelect);
			}else {
				viewHolder.cb_choice.setVisibility(View.GONE);
			}
			viewHolder.tv_title.setText(data.getFullName());
			Date date = null;
			try {
				date = format.parse(data.getModifyTimeStr());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.tv_date.setText(StringUtil2.getDateStr(mContext, date));
			// The default thumbnail stays as the background while the loader fetches the thumbnail
			// URL. The URL and cache id both come from NetdiskURLMaker for the same file.
			viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
			imageloader.bind(this, viewHolder.iv_iamge, NetdiskURLMaker.getPersonalFileThumb(data, 1), 
					R.drawable.shape_rect_trans0, -1, -1, NetdiskURLMaker.getPersonalFileThumbCacheId(data, 1), 
					false, true);
			
			// New click listeners are made on each bind, carrying the current group and position.
			// A recycled cell therefore acts on the file it now shows.
			viewHolder.iv_iamge.setOnClickListener(
					new GroupListBaseAdapter.OnPostClick(fileView, pos));
			viewHolder.iv_iamge.setOnLongClickListener(
					new GroupListBaseAdapter.OnPostLongClick(fileView, pos));
			viewHolder.tv_size.setText(StringUtil2.getSizeStr(data.getFullSize()));
			viewHolder.tv_title.setVisibility(View.GONE);
			viewHolder.tv_date.setVisibility(View.GONE);
			viewHolder.tv_size.setVisibility(View.GONE);
			// The cell is only recorded the first time. A 200 ms delayed read is still posted on
			// every bind, giving layout time to place the view before its window position is read.
			if(mVideoViewListener!=null){
				if(!mViewState){
					mView= viewHolder.iv_iamge;
					type=data.getType();
					mViewState=true;
				}
				if(mView!=null){
					// 延迟读取第一个格子在窗口中的位置，只上报一次
					mView.postDelayed(new Runnable() {
						@Override
						public void run() {
							int[] loc=new int[2];
							mView.getLocationInWindow(loc);
							mLoc[0]=0;
							// The listener fires only when the view has a positive y and no
							// position has been stored yet. After a report, mLoc[1] is positive,
							// so later runnables do nothing.
							if(loc[1]>0&&mLoc[1]==0){
								mLoc[1]=loc[1];
								mVideoViewListener.getLoc(loc, type);
							}
						}
					}, 200);
				}
			}
		} else {
			// A blank cell has its text, overlays and click listeners cleared. Unbinding the
			// loader keeps a pending thumbnail for the file the cell showed before from landing in
			// it.
			viewHolder.tv_title.setText("");
			viewHolder.iv_upload.setVisibility(View.GONE);
			viewHolder.iv_type.setVisibility(View.GONE);
			viewHolder.cb_choice.setVisibility(View.GONE);
			viewHolder.tv_date.setText("");
			viewHolder.iv_iamge.setImageResource(R.color.home_bg);
			viewHolder.iv_iamge.setBackgroundResource(R.drawable.shape_rect_trans0);
			viewHolder.iv_iamge.setOnClickListener(null);
			viewHolder.iv_iamge.setOnLongClickListener(null);
			viewHolder.tv_size.setText("");
			viewHolder.iv_shadow.setVisibility(View.GONE);
			viewHolder.ll_meta_data.setVisibility(View.GONE);
			imageloader.unbind(viewHolder.iv_iamge);
		}
	}
	
	public class ViewHolder  {
		public TextView tv_date;
		public TextView tv_size;
		public TextView tv_title;
		public ImageView iv_iamge;
		public ImageView iv_iamge_frame;
		public ImageView iv_upload;
		public ImageView iv_type;
		public ImageView iv_shadow;
		public CheckBox cb_choice;
		public ImageView iv_type_video;
		public ViewGroup ll_meta_data;
		public TextView tv_duration;
	}

	/**
	 * Groups carry type 1 for a header and any other value for content. On a content row, child
	 * views from index 1 on are file cells, and cell i shows the group's file at i - 1.
	 */
	@Override
	public View getItemView(View convertView, ViewGroup parent, final GroupViewItem data, FastScrollSectionIndexer mIndexer, int position) {
		boolean isShowIndexer = false;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int columnSize = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
		
		TextView tv_group_title;
		ViewGroup rl_group;
		TextView title_choice;
		final Drawable drawable_nor;
		final Drawable drawable_fcs;
		ViewGroup vp;
		
	
		// A new row gets one inflated cell per column, each holding its ViewHolder in its tag.
		// Width 0 with equal weights makes the cells split the row evenly, and the height matches
		// the height set in initFileItemView.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdiskfile1_group, null);
			tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
			title_choice=(TextView) convertView.findViewById(R.id.title_choice);
			
			drawable_nor = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_nor);
			drawable_fcs = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_fcs);
			vp = (ViewGroup) convertView;
			FontManager.changeFonts(vp);
			// 使用循环创建 子Item
            int column_size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
            for(int i = 0 ; i < column_size ; ++i) {
            	View childView = LayoutInflater.from(mContext).inflate(R.layout.item_netdiskfile_file, null);
            	ViewHolder viewHolder = new ViewHolder();
            	/**
    			 * 获取适合的holder
    			 */
            	viewHolder.iv_iamge_frame = (ImageView) childView.findViewById(R.id.iv_iamge_frame);
            	viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
            	viewHolder.iv_shadow = (ImageView) childView.findViewById(R.id.iv_shadow);
            	viewHolder.tv_date = (TextView) childView.findViewById(R.id.tv_date);
            	viewHolder.tv_size = (TextView) childView.findViewById(R.id.tv_size);
            	viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
            	viewHolder.iv_upload = (ImageView) childView.findViewById(R.id.iv_upload);
            	viewHolder.iv_type = (ImageView) childView.findViewById(R.id.iv_type);
            	viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);
            	viewHolder.iv_type_video = (ImageView) childView.findViewById(R.id.iv_type_video);
            	
            	viewHolder.tv_duration = (TextView) childView.findViewById(R.id.tv_duration);
            	viewHolder.ll_meta_data = (ViewGroup) childView.findViewById(R.id.ll_meta_data);
				
				childView.setTag(viewHolder);
            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            			0, screenWidth / columnSize, 3);
            	childView.setLayoutParams(layoutParams);
            	vp.addView(childView);
            }
		} else {
			vp = (ViewGroup) convertView;
			tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
			title_choice=(TextView) convertView.findViewById(R.id.title_choice);
			drawable_nor = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_nor);
			drawable_fcs = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_fcs);
		}
		
		// The row is recorded on every bind, recycled or new.
		if(groupAnimList.size() > 100) {
			groupAnimList.clear();
		}
		groupAnimList.add(vp);
		// A header row hides every file cell and shows the group's date with the day-selection
		// toggle.
		if(1 == data.type) {
			/**
			 * 头
			 */
			for(int i=1;i<vp.getChildCount();i++){//当类型为type头的时候隐藏child图片内容
				vp.getChildAt(i).setVisibility(View.GONE);
			}
			rl_group.setVisibility(View.VISIBLE);
			tv_group_title.setText(data.date);
			title_choice.setTag(data);
			
			// setCompoundDrawables draws nothing unless bounds are set, so each drawable gets
			// bounds of its minimum size before it is attached.
			title_choice.setSelected(data.isTheDateSelected);
			if(data.isTheDateSelected){
				drawable_fcs.setBounds(0, 0, drawable_fcs.getMinimumWidth(), drawable_fcs.getMinimumHeight());
				title_choice.setCompoundDrawables(null, null, drawable_fcs, null);
			}else{
				drawable_nor.setBounds(0, 0, drawable_nor.getMinimumWidth(), drawable_nor.getMinimumHeight());
				title_choice.setCompoundDrawables(null, null, drawable_nor, null);
			}
			// The toggle reads its item from the view's tag, set just above, so the handler acts
			// on the item currently bound to this recycled view.
			title_choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupViewItem data=(GroupViewItem) v.getTag();
					if(data.isTheDateSelected){
						v.setSelected(false);
						drawable_nor.setBounds(0, 0, drawable_nor.getMinimumWidth(), drawable_nor.getMinimumHeight());
						((TextView) v).setCompoundDrawables(null, null, drawable_nor, null);
						// The item's flag is set, and the listener called, only when a listener is
						// registered. Otherwise only the toggle's look changes.
						if(mSelecteTheDayListener!=null){
							data.setTheDateSelected(false);
							mSelecteTheDayListener.getTheDay(data,false);
						}
					}else{
						v.setSelected(true);
						drawable_fcs.setBounds(0, 0, drawable_fcs.getMinimumWidth(), drawable_fcs.getMinimumHeight());
						((TextView) v).setCompoundDrawables(null, null, drawable_fcs, null);
						if(mSelecteTheDayListener!=null){
							data.setTheDateSelected(true);
							mSelecteTheDayListener.getTheDay(data,true);
						}
					}
				}
			});
			
			// Outside editing mode the toggle is hidden and its selected state reset. The item's
			// isTheDateSelected flag is left unchanged.
			if(isIsEditing()){
				title_choice.setVisibility(View.VISIBLE);
			}else{
				title_choice.setSelected(false);
				title_choice.setVisibility(View.GONE);
			}
			
		} else {
			/**
			 * 内容
			 */
			for(int i=1;i<vp.getChildCount();i++){
				vp.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			
			rl_group.setVisibility(View.GONE);
			// Each cell is bound with its column index, and cells beyond the group's files are
			// blanked by initFileItemView.
			for(int i=1;i<vp.getChildCount();i++){//当类型为type内容的时候显示child图片内容
				View childView = vp.getChildAt(i);
				childView.setVisibility(View.VISIBLE);
				initFileItemView((ViewHolder)childView.getTag(), data, i-1, isShowIndexer);
			}
		}
	
		return convertView;
	}
	
	/**
	 * Turns milliseconds into "mm:ss", or into "hh:mm:ss" from one hour up. For example, 3725000
	 * ms is 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05".
	 */
	public String generateTime(long time) {
		 int totalSeconds = (int) (time / 1000);
		 int seconds = totalSeconds % 60;
		 int minutes = (totalSeconds / 60) % 60;
		 int hours = totalSeconds / 3600;
		 return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	 }
}
