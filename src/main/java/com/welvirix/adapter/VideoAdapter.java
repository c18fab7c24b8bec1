/*
 * Feeds a drag-sortable grid of video thumbnails, each cell showing an image, a title and a
 * playback-speed value with two buttons that step that speed down or up. Cell sizes come from the
 * comma-separated size string: entry 0 for the normal grid and entry 2 when isBIG is set. The item
 * list passed in is edited in place by reorder and deleteItem, which then refresh the grid.
 * updateItemView and updateSpeedView patch an on-screen cell directly and need setGridView to have
 * been called first.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.activity.ViewWrapper;
import com.welvirix.app.WelvirixApp;
import com.welvirix.model.VideoGridViewItem;
import com.midenor.imageloader.ImageLoader;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;
import com.studioirregular.dragsortgridview.DragSortGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Static, so every instance shares one array and each new adapter replaces it with its own
	 * split size string.
	 */
	static String[] params;
    public static int SELECTED=0;
    private GridView gv;
    private boolean isBIG;
    private LinearLayout llgroup;
	private VideoMenuListener mListener;
	private Context mContext;
	private List<VideoGridViewItem> mItems;
	final LayoutInflater inflater;
	private int mActivePosition = -1;
	private int mToPosition = -1;
	private int mFromPosition = -1;
	private String sizeParam;
	private int textPosition = -1;
	private ImageLoader mImageLoader;
	private boolean isClearAll = false;
	private int playSpeed;
	private TextView tv_speed;
	//拖动速度的集合
	ArrayList<Integer> playSpeeds = new ArrayList<Integer>(Arrays.asList(-4,-2,1,2,4));
	GridClickListener mGridClickListener = null;
	
	public interface VideoMenuListener {
		public void onActiveViewChanged(View v);
	}

	public interface GridClickListener {
		public void click(View v, int position);
	}

	public void setClickListener(VideoMenuListener listener) {
		this.mListener = listener;
	}

	public void setActivePosition(int position) {
		mActivePosition = position;
	}

	public void setGridClickListener(GridClickListener ls) {
		mGridClickListener = ls;
	}

	// 传入数据列表和以逗号分隔的尺寸参数
	public VideoAdapter(Context context, List<VideoGridViewItem> mItems, String sizeParam) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.mItems = mItems;
		this.sizeParam = sizeParam;
		// A size string such as "120,0,240" gives 120-pixel cells normally and 240 when big;
		// Integer.parseInt in getView throws if the needed entry is missing or not a number.
		params =sizeParam.split(",");
		mImageLoader = WelvirixApp.getInstance().getImageLoader();
	}
	private DragSortGridView gridView;
	public void setGridView(DragSortGridView gridView) {
		this.gridView=gridView;
	}
	
	
	public boolean isBIG() {
		return isBIG;
	}
	public void setBIG(boolean isBIG) {
		this.isBIG = isBIG;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private int mCurPosition = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		final VideoGridViewItem item = (VideoGridViewItem) getItem(position);
		mCurPosition = position; 
		
		playSpeed = item.getSpeed();
		ViewHolder viewHolder = null;
		// When clear(true) has been set, recycled cells are discarded so each cell is inflated and
		// sized again; this is the only way a change of isBIG reaches cells already created, since
		// size is applied only at inflation.
		if (isClear) {
			convertView = null;
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_pretty_video, null);
			viewHolder.ll_item_video = (LinearLayout) convertView
					.findViewById(R.id.item_video);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv_videoshot);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.tv_pretty_itemtitle);
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll_autohide);
			viewHolder.ll_ivgrid = (RelativeLayout) convertView
					.findViewById(R.id.ll_ivgrid);
			
			viewHolder.speed = (TextView) convertView.findViewById(R.id.tv_speed);
			viewHolder.btn1 = (ImageView) convertView
					.findViewById(R.id.btn_grid);
			viewHolder.btn2 = (ImageView) convertView
					.findViewById(R.id.btn_grid2);



			if (isBIG) {
				
				viewHolder.ll.setVisibility(View.VISIBLE);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						Integer.parseInt(params[2]), Integer.parseInt(params[2]));
				
				convertView.setLayoutParams(param);
			} else {
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						Integer.parseInt(params[0]), Integer.parseInt(params[0]));
				
				convertView.setLayoutParams(param);
			
			}
			llgroup = viewHolder.ll;
			textPosition = position;
			convertView.setTag(viewHolder);
		
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
			
			
		}
		
		if (isBIG) {
			viewHolder.ll.setVisibility(View.VISIBLE);
		}
		
		ViewHolder viewHolder2 = (ViewHolder) convertView.getTag();
		
		// Both buttons are re-bound on every getView so they act on the item now shown in the
		// recycled cell. Minus stops acting below -2, so the speed goes no lower than -3.
		viewHolder.btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(item.getSpeed()>=-2){
					
					item.setSpeed(item.getSpeed()-1);
					notifyDataSetChanged();
					showToast(mContext,item.getSpeed()+"");
				}
			}
		});
		viewHolder.btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plus only acts up to 2, so the speed tops out at 3; the toast shows the raw
				// step, not the displayed multiplier.
				if(item.getSpeed()<=2){
					
					item.setSpeed(item.getSpeed()+1);
					notifyDataSetChanged();
					showToast(mContext,item.getSpeed()+"");
				}
				
			}
		});
		
		// These tags use id keys, so they sit alongside the plain tag holding the ViewHolder,
		// which updateSpeedView and updateItemView read.
		convertView.setTag(R.id.iv_videoshot, viewHolder.iv);
		convertView.setTag(R.id.ll_autohide, viewHolder.ll);
		convertView.setTag(R.id.tag_ll_ivgrid, viewHolder.ll_ivgrid);

		int backgroundResId = R.drawable.p_default_thumb;
		Drawable drawable = mContext.getResources().getDrawable(
				backgroundResId);

		// The image is bound only when the item has a source; the default thumbnail's resource id
		// and its intrinsic width and height are passed along.
		if (item.getDrawable() != null) {
			mImageLoader.bind(null, viewHolder.iv, item.getDrawable(),
					backgroundResId, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), true);
		}

		viewHolder.tv.setText(item.getText() + "");
		
		// Speed steps are shown as powers of two keeping the sign: 3 shows "8", -2 shows "-4", and
		// 0 shows "0".
		if (item.getSpeed()>0) {
			viewHolder.speed.setText(""+(int)Math.pow(2.0, item.getSpeed()));
		} else if(item.getSpeed()<0){
			viewHolder.speed.setText(""+-(int)Math.pow(2.0, Math.abs(item.getSpeed())));
		}else{
			viewHolder.speed.setText(""+item.getSpeed());
		}

		return convertView;

	}

	protected class ViewHolder {
		RelativeLayout ll_ivgrid;
		LinearLayout ll;
		ImageView iv;
		TextView tv;
		TextView speed;
		ImageView btn1,btn2;
		LinearLayout ll_item_video;
		
	}
	
	


	/**
	 * To：目标位置, From:起始位置
	 * **/
	public void reorder(int from, int to) {

		// Moves one item: for [A,B,C,D], reorder(0,2) removes A giving [B,C,D] and inserts it at 2
		// giving [B,C,A,D]. Equal positions change nothing and do not refresh.
		if (from != to) {
			
			VideoGridViewItem item = mItems.remove(from);
			mItems.add(to, item);
			this.mToPosition = to;
			this.mFromPosition = from;
			notifyDataSetChanged();
		}

	}

	/**
	 * 删除Item
	 * 
	 * @param index
	 */
	public void deleteItem(int index) {
		// Indices outside the list are ignored without refreshing.
		if (index >= 0 && index <= mItems.size() - 1) {
			mItems.remove(index);
			notifyDataSetChanged();
		}

	}
	
	
    public void notifyChanged(){
    	this.notifyDataSetChanged();
    	
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	  
	}


	/**
	 * t 为 true 时刷新
	 * 
	 * */
	private boolean isClear;
	/**
	 * Refreshes only when t is true; the second argument is stored in isClearAll, while getView
	 * reads isClear, which only clear sets.
	 */
	public void notify(boolean t, boolean isClear) {
		if (t) {
			this.notifyDataSetChanged();
			this.isClearAll = isClear;
		}
	}

	public void clear(boolean t) {
		isClear = t;
	}

	public void clearAll(boolean t) {
		isClearAll = t;
	}

	/**
	 * Returns false, so the touch is not consumed and normal click handling still runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
	
		case R.id.btn_grid2:
			
			System.out.println("btn_grid2");
			break;

		default:
			break;
		}
		return false;
	}
	
	
	@SuppressWarnings("unused")
	private void performAnimate(View view, int targetHeight) {
		ViewWrapper mViewWrapper= new ViewWrapper(view);
		ObjectAnimator.ofInt(mViewWrapper, "height",targetHeight ).start();
	}
	
	private View.OnClickListener ls = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			System.out.println("-------"+v.isSelected());
		}
	};

	private void updateSpeedView(int selectedPosition) {
		int p = selectedPosition;
		int visiblePos = gridView.getFirstVisiblePosition();
		// Maps the adapter position to a child of the grid: with first visible position 4 and
		// position 6 the child index is 2; positions off screen are skipped because they have no
		// child.
		int offset = p - visiblePos;
		if (offset >= 0 && offset < gridView.getChildCount()) {
			View vd = gridView.getChildAt(offset);
			ViewHolder viewHolder =(ViewHolder) vd.getTag();
			VideoGridViewItem item = mItems.get(p);
			if (item.getSpeed() > 0) {
				viewHolder.speed.setText("" + (int) Math.pow(2.0, item.getSpeed()));
			} else if(item.getSpeed()<0){
				viewHolder.speed.setText("" + -(int) Math.pow(2.0, Math.abs(item.getSpeed())));
			} else {
				viewHolder.speed.setText("" + item.getSpeed());
			}
		}
	}
	
	/**
	 * Rebinds only the thumbnail of a visible cell, leaving title and speed as they are.
	 */
	public void updateItemView(int selected){
		
		int p = selected;
		int visiblePos = gridView.getFirstVisiblePosition();
		int offset = p - visiblePos;
		if (offset >= 0 && offset < gridView.getChildCount()) {
			View vd = gridView.getChildAt(offset);
			ViewHolder viewHolder =(ViewHolder) vd.getTag();
			VideoGridViewItem item = mItems.get(p);
			int backgroundResId = R.drawable.p_default_thumb;
			Drawable drawable = mContext.getResources().getDrawable(
					backgroundResId);

			if (item.getDrawable() != null) {
				mImageLoader.bind(null, viewHolder.iv, item.getDrawable(),
						backgroundResId, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), true);
			}
		}
	
	}
	/**
	 * The shown text is the modify_video_speed string followed directly by the given value.
	 */
	public static void showToast(Context context,String per) {
		String toast=context.getString(R.string.modify_video_speed);
		Toast.makeText(context, toast+per, Toast.LENGTH_SHORT).show();
	}
	
}
